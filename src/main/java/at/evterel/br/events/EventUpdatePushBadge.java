/*
 * Carries a single boolean, isAllRead, and no code or message.
 */
package at.evterel.br.events;

public class EventUpdatePushBadge {
  public boolean isAllRead;

  public EventUpdatePushBadge(boolean isAllRead) {
    this.isAllRead = isAllRead;
  }
}
