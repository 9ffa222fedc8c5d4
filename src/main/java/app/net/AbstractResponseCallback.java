/*
 * Abstract ResponseCallback with no members, leaving both of its methods to subclasses.
 */
package app.net;

public abstract class AbstractResponseCallback implements ResponseCallback {
}
