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

/**
 * Starts loaders and requests. Each call builds a fresh loader, so no state carries over from one
 * request to the next.
 */
public class RequestLauncher {


    private static RequestLauncher instance;

    private AppApplication application = null;

    private RequestLauncher() {
        // Private constructor to prevent instantiation from outside
    }

    /**
     * Created lazily. The second null check inside the lock stops two threads that both saw null
     * from each creating one.
     */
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

    /**
     * Methods that check this return without doing anything until setApplication runs, so calls
     * made that early are dropped, not queued.
     */
    private boolean isApplicationSet(){
        return this.application != null;
    }

    public void setApplication(AppApplication application) {
        this.application = application;
    }

    public void executeWithIndex(NavItem settings, String url, int index){
        if(!this.isApplicationSet()){
            return;
        }
        new MenuCategoryLoader(this.application).loadCategories(settings, url, index);
    }

    public void executeBasic(){
        if(!this.isApplicationSet()){
            return;
        }
        new CompanyListLoader(this.application).loadCompanies();
    }

    public void executeWithName(NavItem settings, String formName){
        if(!this.isApplicationSet()){
            return;
        }
        new FormLoader(this.application).loadForm(settings, formName);
    }


    public void executeWithFlags(NavItem settings, String formName, String path, boolean handleRefresh, boolean ignoreCache, boolean historyJump){
        if(!this.isApplicationSet()){
            return;
        }
        new MenuContentLoader(this.application).requestMenu(settings, formName, path, handleRefresh, ignoreCache, historyJump);
    }

    public void executeWithDefaultName(NavItem settings, String formName, boolean handleRefresh, boolean ignoreCache, boolean historyJump){
        if(!this.isApplicationSet()){
            return;
        }
        // Same as executeWithFlags with an empty path.
        new MenuContentLoader(this.application).requestMenu(settings, formName, "", handleRefresh, ignoreCache, historyJump);
    }


    public void executeDefault(){
        if(!this.isApplicationSet()){
            return;
        }
        new NavigationMenuLoader(this.application).requestNavigation();
    }

    public void executeWithCount(int currentPage, boolean read){
        if(!this.isApplicationSet()){
            return;
        }
        new PushMessagesLoader(this.application).requestPage(currentPage, read);
    }

    public void executeSimple(){
        if(!this.isApplicationSet()){
            return;
        }
        new TabMenuReloader(this.application).requestTabMenu();
    }

    public void executeWithCallback(NavItem settings){
        if(!this.isApplicationSet()){
            return;
        }
        new NavigationMenuRequest(this.application).load(settings);
    }


    public void executeWithPair(String msg, String access){
        if(!this.isApplicationSet()){
            return;
        }
        new WorkCouncilCountRequest(this.application).sendCount(msg, access);
    }

    public void executePairAlt(String msg, String access){
        if(!this.isApplicationSet()){
            return;
        }
        new WorkCouncilTokenRequest(this.application).sendToken(msg, access);
    }

    public void executeWithMap(String access, String msg, SingleType type, Map<String, FormData> params){
        new FormSubmitRequest(this.application).submit(access,
                msg,
                type,
                params);
    }



}
