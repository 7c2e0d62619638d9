/*
 * Returns the ui field of a Displayable, reached from inside the lcdui package.
 */
package javax.microedition.lcdui;

import org.microemu.device.ui.DisplayableUI;

public class DisplayUtils {

    public static DisplayableUI getDisplayableUI(Displayable d) {
        return d.ui;
    }

}
