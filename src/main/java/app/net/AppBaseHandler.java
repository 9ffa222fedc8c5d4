package app.net;

import at.evterel.br.AppApplication;

/**
 * Base for handlers that read app string resources. apiPath and defaultMessage start empty.
 */
public abstract class AppBaseHandler extends AbstractResponseCallback {

    protected String apiPath = "";
    protected String defaultMessage = "";
    protected AppApplication app;

    public AppBaseHandler(AppApplication app) {
        this.app=app;
    }

    protected String getStringRes(int resId) {
        return app.getApplicationContext().getString(resId);
    }


}
