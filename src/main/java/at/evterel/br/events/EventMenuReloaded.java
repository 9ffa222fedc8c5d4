/*
 * Carries a navigation item together with the inherited code and message strings.
 */
package at.evterel.br.events;

import at.evterel.br.events.base.EventBase;

import app.feed.NavItem;

public class EventMenuReloaded extends EventBase {
  public NavItem menu;

  public EventMenuReloaded(String code, String message, NavItem menu) {
    super(code, message);
    this.menu = menu;
  }
}
