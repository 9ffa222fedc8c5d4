/*
 * Wraps a JsonForm together with the inherited code and message; the constructor sets every public
 * field.
 */
package at.evterel.br.events;

import at.evterel.br.events.base.EventBase;

import app.feed.JsonForm;

public class EventFormContentLoaded extends EventBase {
  public JsonForm jsonForm;

  public EventFormContentLoaded(String code, String message, JsonForm jsonForm) {
    super(code, message);
    this.jsonForm = jsonForm;
  }
}
