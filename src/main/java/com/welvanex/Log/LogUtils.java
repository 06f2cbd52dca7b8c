/*
 * Formats bytes as uppercase hexadecimal text, either a single byte as exactly two characters or
 * up to max bytes of an array with optional spaces and line breaks.
 */
package com.welvanex.Log;

public class LogUtils {
	static final String HEXES = "0123456789ABCDEF";

	public static String getHex(byte[] bytes, int max, boolean spaces,
			int bytesInLine) {
		if (bytes == null) {
			return null;
		}
		int numLines = 0;
		if (bytesInLine > 0)
			numLines = max / bytesInLine;
		// Capacity is sized for max bytes plus one newline per full line, e.g. max 2, spaces,
		// bytesInLine 2 gives 2*3+1 = 7, which "1F A0 \n" fills exactly.
		StringBuilder buffer = new StringBuilder((spaces ? max * 3 : max * 2)
				+ numLines);
		int bytesInCurrentLine = 0;
		for (final byte b : bytes) {
			// Stops after max bytes; an array shorter than max is printed whole.
			if (max-- == 0)
				break;
			buffer.append(HEXES.charAt((b & 0xF0) >> 4));
			buffer.append(HEXES.charAt((b & 0x0F)));
			if (spaces)
				buffer.append(' ');
			bytesInCurrentLine++;
			// With bytesInLine of zero or less the counter never matches, so no line breaks are
			// written.
			if (bytesInCurrentLine == bytesInLine) {
				buffer.append('\n');
				bytesInCurrentLine = 0;
			}
		}
		return buffer.toString();
	}

	public static String getHex(byte in) {
		StringBuilder buffer = new StringBuilder(2);
		buffer.append(HEXES.charAt((in & 0xF0) >> 4));
		buffer.append(HEXES.charAt((in & 0x0F)));
		return buffer.toString();
	}

}
