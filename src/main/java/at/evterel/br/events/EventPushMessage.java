/*
 * Holds a push api link, read through getApiLink, beside the inherited fields; the messaging
 * service fills code with the push title.
 */
package at.evterel.br.events;

import at.evterel.br.events.base.EventBase;

public class EventPushMessage extends EventBase {
  final String apiLink;

  public EventPushMessage(String code, String message, String apiLink) {
    super(code, message);
    this.apiLink = apiLink;
  }

  public String getApiLink() {
    return apiLink;
  }
}
