/*
 * Carries two post items, one stored as menu and one as jsonContent, and a SingleType, on top of
 * the inherited code and message. The constructor takes jsonContent before singleType.
 */
package at.evterel.br.events;

import at.evterel.br.events.base.EventBase;

import types.SingleType;

import app.feed.PostItem;

public class EventContentContentLoaded extends EventBase {
  public PostItem menu;
  public SingleType singleType;
  public PostItem jsonContent;

  public EventContentContentLoaded(String code, String message, PostItem menu, PostItem jsonContent, SingleType singleType) {
    super(code, message);
    this.menu = menu;
    this.singleType = singleType;
    this.jsonContent = jsonContent;
  }
}
