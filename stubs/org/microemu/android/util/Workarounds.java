/*
 * Stand-in for org.microemu.android.util.Workarounds of MicroEmulator's
 * Android port (microemu-android), which is not available here.
 * Only parseLong is used by the application.
 */
package org.microemu.android.util;

public final class Workarounds {

	private Workarounds() {
	}

	/**
	 * Parses a signed decimal number made of ASCII digits only, as
	 * Long.parseLong(s) does on CLDC. Anything else (null, empty text, white
	 * space, a plus sign, other characters, a value outside the long range)
	 * throws NumberFormatException.
	 */
	public static long parseLong(String s) throws NumberFormatException {
		if (s == null) {
			throw new NumberFormatException("null");
		}
		int length = s.length();
		int i = 0;
		boolean negative = false;
		if (length > 0 && s.charAt(0) == '-') {
			negative = true;
			i = 1;
		}
		if (i >= length) {
			throw new NumberFormatException(s);
		}
		long limit = negative ? Long.MIN_VALUE : -Long.MAX_VALUE;
		long result = 0;
		for (; i < length; i++) {
			char c = s.charAt(i);
			if (c < '0' || c > '9') {
				throw new NumberFormatException(s);
			}
			int digit = c - '0';
			if (result < limit / 10) {
				throw new NumberFormatException(s);
			}
			result *= 10;
			if (result < limit + digit) {
				throw new NumberFormatException(s);
			}
			result -= digit;
		}
		return negative ? result : -result;
	}
}
