/*
 * Receives a request's raw body on success, or an error code and message.
 */
package app.net;

public interface ResponseCallback {
    void onSuccess(String result);
    void onError(String errorCode, String errorMessage);
}
