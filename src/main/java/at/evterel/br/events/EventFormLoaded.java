/*
 * Pairs a navigation item with a JsonForm, plus the inherited code and message, all as public
 * fields set by the constructor.
 */
package at.evterel.br.events;

import at.evterel.br.events.base.EventBase;

import app.feed.JsonForm;
import app.feed.NavItem;

public class EventFormLoaded extends EventBase {
    public NavItem menu;
    public JsonForm jsonForm;

    public EventFormLoaded(String code, String message, NavItem menu, JsonForm jsonForm) {
        super(code, message);
        this.menu = menu;
        this.jsonForm = jsonForm;
    }

}
