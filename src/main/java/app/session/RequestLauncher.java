/*
 * Gives the rest of the app one entry point for starting network loads and submissions: each
 * method builds a fresh loader or request object around the stored application and passes its
 * arguments straight through. A single process-wide instance comes from getInstance, and
 * setApplication has to be called on it first; until then every method except submitForm returns
 * without doing anything. No loader outlives the call that made it, so nothing here tracks
 * requests in flight.
 */
package app.session;

import at.evterel.br.AppApplication;

import java.util.Map;

import app.feed.NavItem;
import app.formdata.FormData;

import app.menu.CompanyListLoader;
import app.menu.FormLoader;
import app.menu.FormSubmitRequest;
import app.menu.MenuCategoryLoader;
import app.menu.MenuContentLoader;
import app.menu.NavigationMenuLoader;
import app.menu.NavigationMenuRequest;
import app.menu.PushMessagesLoader;
import app.menu.TabMenuReloader;
import app.menu.WorkCouncilCountRequest;
import app.menu.WorkCouncilTokenRequest;

import types.SingleType;

public class RequestLauncher {


    /**
     * Created lazily on the first getInstance call; the inner check under the lock keeps a thread
     * that waited on it from building a second instance.
     */
    private static RequestLauncher instance;

    /**
     * Null until setApplication runs; isApplicationSet reads it to guard the calls below.
     */
    private AppApplication application = null;

    private RequestLauncher() {
        // Private constructor to prevent instantiation from outside
    }

    public static RequestLauncher getInstance() {
        if (instance == null) {
            synchronized (RequestLauncher.class) {
                if (instance == null) {
                    instance = new RequestLauncher();
                }
            }
        }
        return instance;
    }

    private boolean isApplicationSet(){
        return this.application != null;
    }

    public void setApplication(AppApplication application) {
        this.application = application;
    }

    public void loadCategoryPage(NavItem menu, String url, int offset){
        if(!this.isApplicationSet()){
            return;
        }
        new MenuCategoryLoader(this.application).loadCategoryPage(menu, url, offset);
    }

    public void loadCompanyList(){
        if(!this.isApplicationSet()){
            return;
        }
        new CompanyListLoader(this.application).loadCompanies();
    }

    public void loadForm(NavItem menu, String url){
        if(!this.isApplicationSet()){
            return;
        }
        new FormLoader(this.application).loadForm(menu, url);
    }


    /**
     * Passes viewId through unchanged; the overload below supplies an empty string for it.
     */
    public void loadMenuContent(NavItem menu, String url, String viewId, boolean fromMainView, boolean showInSameView, boolean isReplace){
        if(!this.isApplicationSet()){
            return;
        }
        new MenuContentLoader(this.application).requestMenu(menu, url, viewId, fromMainView, showInSameView, isReplace);
    }

    public void loadMenuContent(NavItem menu, String url, boolean fromMainView, boolean showInSameView, boolean isReplace){
        if(!this.isApplicationSet()){
            return;
        }
        // Same as the loadMenuContent above with an empty view id.
        new MenuContentLoader(this.application).requestMenu(menu, url, "", fromMainView, showInSameView, isReplace);
    }


    /**
     * Starts NavigationMenuLoader with no tab argument, whereas reloadMenu hands a specific tab to
     * NavigationMenuRequest.
     */
    public void loadMenu(){
        if(!this.isApplicationSet()){
            return;
        }
        new NavigationMenuLoader(this.application).requestNavigation();
    }

    public void loadPushMessages(int offset, boolean fromMainView){
        if(!this.isApplicationSet()){
            return;
        }
        new PushMessagesLoader(this.application).requestPage(offset, fromMainView);
    }

    public void reloadTabMenu(){
        if(!this.isApplicationSet()){
            return;
        }
        new TabMenuReloader(this.application).requestTabMenu();
    }

    public void reloadMenu(NavItem menuTab){
        if(!this.isApplicationSet()){
            return;
        }
        new NavigationMenuRequest(this.application).load(menuTab);
    }


    /**
     * Changes no state in this class; it only hands the old and new company ids to
     * WorkCouncilCountRequest.sendCount.
     */
    public void switchCompany(String oldCompanyId, String newCompanyId){
        if(!this.isApplicationSet()){
            return;
        }
        new WorkCouncilCountRequest(this.application).sendCount(oldCompanyId, newCompanyId);
    }

    /**
     * A token passed before setApplication has run is dropped, because nothing is queued for a
     * later retry.
     */
    public void sendPushToken(String companyId, String token){
        if(!this.isApplicationSet()){
            return;
        }
        new WorkCouncilTokenRequest(this.application).sendToken(companyId, token);
    }

    /**
     * Builds FormSubmitRequest with the stored application as it stands, even if setApplication
     * has not yet run.
     */
    public void submitForm(String url, String formId, SingleType type, Map<String, FormData> formData){
        new FormSubmitRequest(this.application).submit(url,
                formId,
                type,
                formData);
    }



}
