/*
 * Same shape as EventPushMessage: a final api link with a getter, plus the inherited code and
 * message strings.
 */
package at.evterel.br.events;

import at.evterel.br.events.base.EventBase;

public class EventShowPushMessageDetails extends EventBase {
  final String apiLink;

  public EventShowPushMessageDetails(String code, String message, String apiLink) {
    super(code, message);
    this.apiLink = apiLink;
  }

  public String getApiLink() {
    return apiLink;
  }
}
