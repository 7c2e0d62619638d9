package app.ui;

public interface ContentListener {
  void onError(int code, Throwable error);

  void onStart(Task task);

  void onTaskError(Task task, Throwable error);

  void onComplete(Task task);

  void onStatus(int status);

  void onCancel(Task task);

  void onProgress(int value);
}
