package app.repository;

import at.evterel.br.AppApplication;

import app.feed.Brand;
import app.feed.JsonForm;
import app.feed.NavItem;
import app.feed.PostItem;
import app.session.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

/**
 * Holds what the loaders fetched. The tab and slide menus are also kept in SessionManager's
 * preferences, so a restored screen finds them after the process was gone; companies, forms and
 * push messages are loaded anew each time and live in memory only.
 */
public class MenuRepository {

    private static MenuRepository instance;

    private ArrayList<Brand> companies = new ArrayList<>();
    private ArrayList<NavItem> tabMenus = null;
    private ArrayList<NavItem> menuGroups = null;
    private HashMap<String, JsonForm> forms = new HashMap<>();
    private JsonForm currentForm = null;
    private ArrayList<PostItem> pushMessages = new ArrayList<>();

    private MenuRepository() {
    }

    public static MenuRepository getInstance() {
        if (instance == null) {
            synchronized (MenuRepository.class) {
                if (instance == null) {
                    instance = new MenuRepository();
                }
            }
        }
        return instance;
    }

    /**
     * The menus are read back through SessionManager, which needs the application.
     */
    public void init(AppApplication application) {
        SessionManager.getInstance().setApplication(application);
    }

    public void saveCompanies(ArrayList<Brand> companies) {
        this.companies = new ArrayList<>(companies);
    }

    public ArrayList<Brand> getCompanyList() {
        return companies;
    }

    /**
     * Items of the tab menu get the subsite "tab", those of the slide menu "slide".
     */
    private static ArrayList<NavItem> parseMenu(JSONArray menu, String subsite) {
        ArrayList<NavItem> items = new ArrayList<>();
        if (menu != null) {
            for (int i = 0; i < menu.length(); i++) {
                items.add(new NavItem(menu.optJSONObject(i), subsite));
            }
        }
        return items;
    }

    public void saveTabMenu(JSONArray menu) {
        tabMenus = parseMenu(menu, "tab");
        SessionManager.getInstance().setTabMenu(menu);
    }

    public void saveMenu(JSONArray menu) {
        saveTabMenu(menu);
    }

    public void saveSlideMenu(JSONArray menu) {
        menuGroups = parseMenu(menu, "slide");
        SessionManager.getInstance().setSlideMenu(menu);
    }

    /**
     * The same list on every call, so changes made to its items stay until the next save.
     */
    public ArrayList<NavItem> getTabMenus() {
        if (tabMenus == null) {
            tabMenus = parseMenu(SessionManager.getInstance().getTabMenu(), "tab");
        }
        return tabMenus;
    }

    public ArrayList<NavItem> getNavItems() {
        return getTabMenus();
    }

    public ArrayList<NavItem> getMenuItems() {
        return getTabMenus();
    }

    public ArrayList<NavItem> getMenuGroups() {
        if (menuGroups == null) {
            menuGroups = parseMenu(SessionManager.getInstance().getSlideMenu(), "slide");
        }
        return menuGroups;
    }

    public ArrayList<NavItem> getSections() {
        return getMenuGroups();
    }

    public void saveForm(JsonForm form) {
        forms.put(form.getId(), form);
    }

    public JsonForm getForm(String id) {
        return forms.get(id);
    }

    public JsonForm getFormById(String id) {
        return getForm(id);
    }

    public void clearForm(String id) {
        forms.remove(id);
    }

    public JsonForm getForm() {
        return currentForm;
    }

    public JsonForm getCurrentForm() {
        return getForm();
    }

    public void setForm(JsonForm form) {
        currentForm = form;
    }

    public void setCurrentForm(JsonForm form) {
        setForm(form);
    }

    /**
     * Adds to the stored messages. A new list is built, so a screen going through the old one is
     * not disturbed.
     */
    public void savePushMessages(List<PostItem> messages) {
        ArrayList<PostItem> all = new ArrayList<>(pushMessages);
        all.addAll(messages);
        pushMessages = all;
    }

    public ArrayList<PostItem> getPushMessages() {
        return pushMessages;
    }

    public ArrayList<PostItem> getPostItems() {
        return getPushMessages();
    }

    public void clearPushMessages() {
        pushMessages = new ArrayList<>();
    }
}
