/*
 * Callbacks reporting how an HTTP request ended: failure with its cause, success with the body
 * bytes, or cancellation.
 */
package app.ui;

public interface ResponseListener {
    void onFailure(HttpRequest request, Throwable ex);

    void onSuccess(HttpRequest request, byte[] data);

    void onCancel(HttpRequest request);
}
