/*
 * Carries only a form id string, without the EventBase code and message.
 */
package at.evterel.br.events;

public class EventReloadedForm {
  public String formId;

  public EventReloadedForm(String formId) {
    this.formId = formId;
  }
}
