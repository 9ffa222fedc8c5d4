/*
 * Carries the result of a menu content load: a navigation item, a post item with its SingleType, a
 * form id, a view id and three flags, plus the inherited code and message.
 */
package at.evterel.br.events;

import at.evterel.br.events.base.EventBase;

import types.SingleType;

import app.feed.NavItem;
import app.feed.PostItem;

public class EventMenuContentLoaded extends EventBase {
    public NavItem menu;
    public SingleType singleType;
    public String formId;
    public PostItem jsonContent;
    public boolean fromMainView;
    public boolean showInSameView;
    public boolean isReplace;
    public String viewId;

    /**
     * Argument order differs from field order. viewId comes third, right after message, and the
     * three booleans come last as fromMainView, showInSameView, isReplace, so callers passing
     * positional literals must match this sequence.
     */
    public EventMenuContentLoaded(String code, String message, String viewId, NavItem menu, PostItem jsonContent, SingleType singleType, String formId, boolean fromMainView, boolean showInSameView, boolean isReplace) {
        super(code, message);
        this.menu = menu;
        this.singleType = singleType;
        this.formId = formId;
        this.jsonContent = jsonContent;
        this.fromMainView = fromMainView;
        this.showInSameView = showInSameView;
        this.isReplace = isReplace;
        this.viewId = viewId;
    }
}
