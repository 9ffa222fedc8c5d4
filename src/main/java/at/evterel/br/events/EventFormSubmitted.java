/*
 * Reports a form id string alongside the inherited code and message strings.
 */
package at.evterel.br.events;

import at.evterel.br.events.base.EventBase;

public class EventFormSubmitted extends EventBase {
  public String formId;

  public EventFormSubmitted(String code, String message, String formId) {
    super(code, message);
    this.formId = formId;
  }
}
