/*
 * Watches a player for the end-of-media event, then stops the owner's media box and fires a
 * MediaEnd event on it.
 */
package app.ui;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

class MediaEndListener implements PlayerListener {
  private final MediaStarter owner;
  
  MediaEndListener(MediaStarter owner) {
    this.owner=owner;
  }

  public void playerUpdate(Player player,String event,Object eventData) {
    if ("endOfMedia".equals(event)) {
      owner.mediaBox.stop();
      owner.mediaBox.fireEvent("MediaEnd");
    }
  }               
}
