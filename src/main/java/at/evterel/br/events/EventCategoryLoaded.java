/*
 * Bundles a navigation item, its category feed response and an int offset with the inherited code
 * and message, all as public fields.
 */
package at.evterel.br.events;

import at.evterel.br.events.base.EventBase;

import app.feed.FeedResponse;
import app.feed.NavItem;

public class EventCategoryLoaded extends EventBase {
  public NavItem menu;
  public FeedResponse jsonCategory;
  public int offset;

  public EventCategoryLoaded(String code, String message, NavItem menu, FeedResponse jsonCategory, int offset) {
    super(code, message);
    this.menu = menu;
    this.jsonCategory = jsonCategory;
    this.offset = offset;
  }
}
