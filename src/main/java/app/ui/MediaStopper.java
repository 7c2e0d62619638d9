/*
 * Input listener that stops media on the first key or pointer event, unregistering itself from the
 * app canvas before sending the stop command.
 */
package app.ui;

import ir.belvovik.toolkit.parser.media.MediaCommand;

import belvovik.AmuzeshAshpaziV1;

public class MediaStopper implements CanvasInputListener {
  private final MediaCommand command;
  
  public MediaStopper(MediaCommand command) {
    this.command = command;
  }

  @Override
  public boolean handleKeyState(int type,int keyCode,boolean virtual) {
    finish();
    return false;
  }

  @Override
  public boolean handleInput(int type,int x,int y,long timeMillis,AppCanvas.PointerOwner owner) {
    finish();
    return false;
  }
  
  void finish() {
    // Removed first so later input cannot invoke stop again.
    AmuzeshAshpaziV1.instance.getCanvas().removeInputListener(this);
    command.invoke("stop", new String[]{});
  }
}
