/*
 * Holds one navigation item, without the EventBase code and message.
 */
package at.evterel.br.events;

import app.feed.NavItem;

public class EventMenuContentAllRead {
  public NavItem menu;

  public EventMenuContentAllRead(NavItem menu) {
    this.menu = menu;
  }
}
