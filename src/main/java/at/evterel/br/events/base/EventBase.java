/*
 * Abstract base holding a public code and message string. Every subclass must pass both through
 * this constructor, since there is no no-argument one.
 */
package at.evterel.br.events.base;

public abstract class EventBase {
    public String code;
    public String message;

    public EventBase(String code, String message) {
        this.code = code;
        this.message = message;
    }
}
