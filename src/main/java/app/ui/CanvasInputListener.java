package app.ui;

/**
 * <p>Listener for pointer input events ({@link #handleInput(int, int, int, long, AppCanvas.PointerOwner)})
 * and key state events ({@link #handleKeyState(int, int, boolean)}).</p>
 */
public interface CanvasInputListener{
  public boolean handleInput(int code, int x, int y, long data, AppCanvas.PointerOwner source);
  public boolean handleKeyState(int code, int key, boolean state);
}
