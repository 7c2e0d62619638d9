/*
 * Maps a few negative device key codes to Canvas game actions; any other code maps to 0.
 */
package app.ui;

import javax.microedition.lcdui.Canvas;

public final class KeyMapper {
	public static int getGameAction(int keyCode) {
		int action = 0;
		switch(keyCode) {
		    case -10: action = Canvas.FIRE; break;
		    case -2: action = Canvas.DOWN; break;
		    case -1: action = Canvas.UP; break;
		    case -3: action = Canvas.LEFT; break;
		    case -4: action = Canvas.RIGHT; break;
		}
		return action;
	}
}
