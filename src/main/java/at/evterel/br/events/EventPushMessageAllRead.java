/*
 * Empty marker event with no fields; only its type carries meaning.
 */
package at.evterel.br.events;

public class EventPushMessageAllRead {
}
