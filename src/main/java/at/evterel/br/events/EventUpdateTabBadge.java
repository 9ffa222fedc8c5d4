/*
 * Pairs a navigation item with an int count; it has no EventBase code or message.
 */
package at.evterel.br.events;

import app.feed.NavItem;

public class EventUpdateTabBadge {
  public NavItem menu;
  public int count;

  public EventUpdateTabBadge(NavItem menu, int count) {
    this.menu = menu;
    this.count = count;
  }
}
