/*
 * Builds one navigation entry, and recursively its whole subtree, from a JSON object. Each child
 * under "items" becomes another NavItem with the parent's subsite, and getChildren exposes the
 * children to the TreeNode tree. The icon name is normalised and mapped once in the constructor to
 * a mipmap resource, so later code only reads getIconRes. Unread state can still change afterwards
 * through setNewCount, setNewIds and removeNewId.
 */
package app.feed;

import android.text.TextUtils;

import at.evterel.br.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.session.SessionManager;
import app.tree.TreeNode;

public class NavItem implements TreeNode<NavItem> {
    /**
     * Child entries, filled in JSON order by the constructor; getChildren hands out this same
     * list, so changes made through it alter the tree.
     */
    private ArrayList<NavItem> items = new ArrayList<>();
    private String objectId = "";
    private String navItemId = "";
    private String objectType = "";
    private String subsite = "";
    private String title = "";
    private String selfLink = "";
    private String link = "";
    private String icon = "";
    private int iconRes = R.mipmap.icon_default_tab_icon_active;

    FeedResponse parent;
    private int totalCount = 0;
    private int newCount = 0;
    private ArrayList<String> newIds = new ArrayList<>();

    /**
     * The item must be non-null, because every field is read from it straight away; missing keys
     * fall back to empty strings or zero.
     */
    public NavItem(JSONObject item, String subsite) {
        this.subsite = subsite;
        navItemId = item.optString("nav_item_id", "");
        objectId = item.optString("object_id", "");
        objectType = item.optString("object_type", "");
        title = item.optString("title", "");
        icon = item.optString("icon", "");
        // Names are stored with the prefix so the switch needs only one form: "news" becomes
        // "icon_news", "icon_news" is kept, and an absent icon turns into "icon_", which takes the
        // default resource.
        if(!icon.startsWith("icon_")) {
            icon = "icon_" + icon;
        }
        link = item.optString("link", "");

        // When "_links" is missing or its "self" is empty, the self URL is built from the selected
        // company's base URL, the single-item path and objectId; with an empty objectId the URL
        // ends at the path.
        JSONObject links = item.optJSONObject("_links");
        if(links != null) {
            selfLink = links.optString("self", "");
            if(TextUtils.isEmpty(selfLink)) {
                selfLink = SessionManager.getInstance().getSelectedCompany().getUrl() + "/wp-json/meinbr/v2/single/" + objectId;
            }
        } else {
            selfLink = SessionManager.getInstance().getSelectedCompany().getUrl() + "/wp-json/meinbr/v2/single/" + objectId;
        }

        // Counts are taken as the server sends them; unlike setNewCount, this step does not clamp
        // them at zero. A missing "count" object leaves both counts at 0 and newIds empty.
        JSONObject count = item.optJSONObject("count");
        if(count != null) {
            totalCount = count.optInt("total", 0);
            newCount = count.optInt("new", 0);
            JSONArray newArray = count.optJSONArray("new_ids");
            if(newArray != null) {
                int arrayLength = newArray.length();
                for(int i = 0;i < arrayLength;i++) {
                    newIds.add(newArray.optString(i));
                }
            }
        }

        JSONArray childItems = item.optJSONArray("items");
        if(childItems != null) {
            int arrayLength = childItems.length();
            for(int i = 0;i < arrayLength;i++) {
                // Each array element must be a JSON object, because it is passed on as the child's
                // item; the recursion stops at entries that have no "items" array.
                items.add(new NavItem(childItems.optJSONObject(i), subsite));
            }
        }

        // Symbol aussuchen
        switch(icon) {
            case "icon_services":
                iconRes = R.mipmap.icon_services;
                break;
            case "icon_data_protection":
                iconRes = R.mipmap.icon_data_protection;
                break;
            case "icon_home":
                iconRes = R.mipmap.icon_home;
                break;
            case "icon_info":
                iconRes = R.mipmap.icon_info;
                break;
            case "icon_more":
                iconRes = R.mipmap.icon_more;
                break;
            case "icon_news":
                iconRes = R.mipmap.icon_news;
                break;
            case "icon_team":
                iconRes = R.mipmap.icon_team;
                break;
            case "icon_events":
                iconRes = R.mipmap.icon_events;
                break;
            case "icon_faq":
                iconRes = R.mipmap.icon_faq;
                break;
            case "icon_member":
                iconRes = R.mipmap.icon_member;
                break;
            case "icon_survey":
                iconRes = R.mipmap.icon_survey;
                break;
            case "icon_legal":
                iconRes = R.mipmap.icon_legal;
                break;
            case "icon_voucher":
                iconRes = R.mipmap.icon_voucher;
                break;
            case "icon_contact":
                iconRes = R.mipmap.icon_contact;
                break;
            case "icon_message":
                iconRes = R.mipmap.icon_message;
                break;
            case "icon_imprint":
                iconRes = R.mipmap.icon_imprint;
                break;
            case "icon_facebook":
                iconRes = R.mipmap.icon_facebook;
                break;
            default:
                iconRes = R.mipmap.icon_default_tab_icon_active;
                break;
        }
    }

    @Override
    public boolean isLeaf() {
        return false;
    }

    @Override
    public List<NavItem> getChildren() {
        return items;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getNavItemId() {
        return navItemId;
    }

    public String getSubsite() {
        return subsite;
    }

    public String getObjectType() {
        return objectType;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getSelfLink() {
        return selfLink;
    }

    public String getTitle() {
        return title;
    }

    public int getNewCount() {
        return newCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    /**
     * Returns the live list, so removals by a caller also change this item's state.
     */
    public ArrayList<String> getNewIds() {
        return newIds;
    }

    public String getLink() {
        return link;
    }

    /**
     * Removes the first matching ID, if there is one; newCount is not changed here and has to be
     * set separately.
     */
    public void removeNewId(String id) {
        newIds.remove(id);
    }

    public void setParent(FeedResponse parent) {
        this.parent = parent;
    }

    /**
     * Negative counts are clamped: setNewCount(-2) stores 0, while setNewCount(3) stores 3.
     */
    public void setNewCount(int count) {
        this.newCount = Math.max(count, 0);
    }

    public void setNewIds(ArrayList<String> newIds) {
        this.newIds = newIds;
    }
}
