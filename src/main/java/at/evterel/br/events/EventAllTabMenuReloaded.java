/*
 * Event object with only the inherited code and message, no payload.
 */
package at.evterel.br.events;

import at.evterel.br.events.base.EventBase;

public class EventAllTabMenuReloaded extends EventBase {
  public EventAllTabMenuReloaded(String code, String message) {
    super(code, message);
  }
}
