/*
 * Stand-in for javax.microedition.media.control.GUIControl of JSR-135
 * (Mobile Media API), which MicroEmulator 2.0.4 does not ship.
 * Only the members the application uses are declared.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface GUIControl extends Control {

	int USE_GUI_PRIMITIVE = 0;

	Object initDisplayMode(int mode, Object arg);
}
