/*
 * Callbacks an SMS operation fires: coded errors, per-message start, failure, load and item
 * events, status and progress.
 */
package app.ui;

public interface SmsListener {
  void onError(int code, Throwable error);

  void onStarted(SmsMessage message);

  void onFailed(SmsMessage message, Throwable error);

  void onLoaded(SmsMessage message);

  void onStatus(int status);

  void onItem(SmsMessage message);

  void onProgress(int value);
}
