/*
 * Recognises two devices from substrings of the platform name, the second also needing a 320 by
 * 240 screen. For either one it remaps key type -5 to -8 and reports full-screen only.
 */
package app.ui;

/**
 * Platform specific key map.
 *
 */
public class DeviceKeyMap extends PlatformDetector {

    private int platformType = 0;


    @Override
    public boolean isPlatform(String name) {
		if (name.indexOf("lg") > -1) {
			if (name.indexOf("t300") > -1) {
				platformType = 257;
				return true;
			}
		} else if (name.indexOf("mozilla") > -1) {
			if (createSize().getWidth() == 320 &&
				createSize().getHeight() == 240)
			{
				platformType = 258;
				return true;
			}
		}
		return super.isPlatform(name);
	}
    @Override
    public int getKeyCode(int keyType) {
		switch (keyType) {
			case -5:
				switch (platformType) {
					case 257:
					case 258:
						return -8;
				}
			break;
		}
		return super.getKeyCode(keyType);
	}
    @Override
    public boolean isFullScreenOnly() {
		// 257 is 0x101 and 258 is 0x102, so masking with 0x103 gives true for either code and
		// false for the initial 0.
		return (platformType & 0x103) != 0;
	}
}
