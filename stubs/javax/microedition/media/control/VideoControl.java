/*
 * Stand-in for javax.microedition.media.control.VideoControl of JSR-135
 * (Mobile Media API), which MicroEmulator 2.0.4 does not ship.
 * Only the members the application uses are declared. MicroEmulator's
 * players never hand out a VideoControl, so at run time this type only
 * lets the application compile and link.
 */
package javax.microedition.media.control;

import javax.microedition.media.MediaException;

public interface VideoControl extends GUIControl {

	int USE_DIRECT_VIDEO = 1;

	void setDisplayLocation(int x, int y);

	void setDisplaySize(int width, int height) throws MediaException;

	void setVisible(boolean visible);
}
