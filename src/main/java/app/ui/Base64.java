/*
 * Converts between bytes and standard Base64 text with '=' padding, using an alphabet and a
 * reverse lookup table built once in the static block. Encoding maps each group of up to three
 * bytes to four characters, and decoding strips trailing '=' and maps each four characters back to
 * up to three bytes. The String helpers wrap both directions with default-charset conversions.
 */
package app.ui;

public class Base64 {
	/**
	 * Position is the 6-bit value, filled in order from 'A' as 0 to '/' as 63.
	 */
	private static char ALPHABET[] = new char[64];
	private static byte DECODE_TABLE[];
	
	static {
		int j = 0;

		  for(char i = 'A'; i <= 'Z'; i++) {
		      ALPHABET[j++] = i;
		  }
		  for(char i = 'a'; i <= 'z'; i++) {
		      ALPHABET[j++] = i;
		  }
		  for(char i = '0'; i <= '9'; i++) {
		      ALPHABET[j++] = i;
		  }
		  ALPHABET[j++] = '+';
		  ALPHABET[j++] = '/';
		  // The 128 slots cover ASCII; each non-alphabet slot stays -1 so decodeChars can reject
		  // it.
		  DECODE_TABLE = new byte[128];
		  for (int i = 0; i < DECODE_TABLE.length; i++) {
		     DECODE_TABLE[i] = -1;
		  }
		  for (int i = 0; i < 64; i++)
		  {
		     DECODE_TABLE[ALPHABET[i]] = (byte)i;
		  }
	}
	
	public static String encodeText(String s) {
		return new String(encode(s.getBytes()));
	}
	
	public static String encode(byte bytes[]) {
		return new String(encodeToChars(bytes, bytes.length));
	}
	
	public static char[] encodeToChars(byte buff[], int length) {
		// outlen counts the characters that carry data, and later positions in the last quad
		// become '='. For 4 bytes, outlen is (16+2)/3 = 6 and chunklen is 2, so there are 8 chars
		// with positions 6 and 7 padded.
		int outlen = (4 * length + 2) / 3;
		int chunklen = (length + 2) / 3;
		char[] outBuff = new char[chunklen * 4];
		int inIndex = 0, outIndex = 0;
		while(inIndex < length) {
			
			int i0 = buff[inIndex++] & 0xff;
		    // Missing trailing bytes read as 0 so the bit split still works, and their characters
		    // are replaced by '='.
		    int i1 = (inIndex < length ? (buff[inIndex++] & 0xff) : 0);
		    int i2 = (inIndex < length ? (buff[inIndex++] & 0xff) : 0);
		    int o0 = i0 >>> 2;
		    int o1 = ((i0 & 3) << 4) | (i1 >>> 4);
		    int o2 = ((i1 & 0xf) << 2) | (i2 >>> 6);
		    int o3 = i2 & 0x3f;
		    outBuff[outIndex++] = ALPHABET[o0];
		    outBuff[outIndex++] = ALPHABET[o1];
		    outBuff[outIndex] = outIndex < outlen ? ALPHABET[o2] : '=';
		    outIndex++;
		    outBuff[outIndex] = outIndex < outlen ? ALPHABET[o3] : '=';
		    outIndex++;
		}
		return outBuff;
	}
	
	public static String decodeText(String s) {
		return new String(decode(s));
	}
	
	public static byte[] decode(String s) {
		 return decodeChars(s.toCharArray());
	}
	
	public static byte[] decodeChars(char[] b64Data) {	
		 int inLen = b64Data.length;
		 // This is checked before padding is stripped, so padded input must still form whole
		 // quads.
		 if (inLen % 4 != 0) {
		  throw new IllegalArgumentException ("Length of Base64 encoded input string is not a multiple of 4.");
		 }
		 while (inLen > 0 && b64Data[inLen-1] == '=') {
			 inLen--;
		 	}
		 int outLen = (inLen*3) / 4;
		 byte[] out = new byte[outLen];
		 int inIndex = 0, outIndex = 0;
		 while (inIndex < inLen) {
		    char s0 = b64Data[inIndex++];
		    char s1 = b64Data[inIndex++];
		    // A short final quad is filled with 'A' (value 0), and the outLen checks drop the
		    // bytes those fillers would make. Two data characters give outLen 6/4 = 1.
		    char s2 = inIndex < inLen ? b64Data[inIndex++] : 'A';
		    char s3 = inIndex < inLen ? b64Data[inIndex++] : 'A';
		    if (s0 > 0x7f || s1 > 0x7f || s2 > 0x7f || s3 > 0x7f) {
		     throw new IllegalArgumentException ("Illegal character in Base64 encoded data.");
		    }
		    int i0 = DECODE_TABLE[s0];
		    int i1 = DECODE_TABLE[s1];
		    int i2 = DECODE_TABLE[s2];
		    int i3 = DECODE_TABLE[s3];
		    if (i0 < 0 || i1 < 0 || i2 < 0 || i3 < 0) {
		    	throw new IllegalArgumentException ("Illegal character in Base64 encoded data.");
		    }
		    int o0 = ( i0 <<2) | (i1>>>4);
		    int o1 = ((i1 & 0xf)<<4) | (i2>>>2);
		    int o2 = ((i2 & 3)<<6) | i3;
		    out[outIndex++] = (byte) o0;
		    if (outIndex < outLen) {
		    	out[outIndex++] = (byte) o1;
		    }
		    if (outIndex < outLen) {
		    	out[outIndex++] = (byte) o2;
		    }
		}
		 return out;
	}
	private Base64() {
	}


}
