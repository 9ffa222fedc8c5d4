/*
 * Carries a feed response of push messages, an int offset and a fromMainView flag with the
 * inherited code and message. The constructor takes the flag before the feed and the offset.
 */
package at.evterel.br.events;

import at.evterel.br.events.base.EventBase;

import app.feed.FeedResponse;

public class EventPushMessagesLoaded extends EventBase {
  public FeedResponse pushMessages;
  public int offset;
  public boolean fromMainView;

  public EventPushMessagesLoaded(String code, String message, boolean fromMainView, FeedResponse pushMessages, int offset) {
    super(code, message);
    this.pushMessages = pushMessages;
    this.offset = offset;
    this.fromMainView = fromMainView;
  }
}
