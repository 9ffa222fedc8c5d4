/*
 * Pairs a navigation item with a content id string; it has no EventBase code or message.
 */
package at.evterel.br.events;

import app.feed.NavItem;

public class EventMenuContentRead {
  public NavItem menu;
  public String contentId;

  public EventMenuContentRead(NavItem menu, String contentId) {
    this.menu = menu;
    this.contentId = contentId;
  }
}
