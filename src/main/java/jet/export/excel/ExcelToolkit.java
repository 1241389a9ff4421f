package jet.export.excel;

/**
 * Small helpers of the Excel exports: two ints packed into one long key (the first in the high
 * half, the second in the low half, so keys sort by the first), and the trimming of text.
 */
public class ExcelToolkit {
	private ExcelToolkit() {
	}

	public static long createKey(int factor1, int factor2) {
		// The mask keeps a negative second value from filling the high half with ones:
		// createKey(1, -1) is 0x1FFFFFFFF.
		return ((long) factor1 << 32) | (factor2 & 0xffffffffL);
	}

	public static int getFactor1FromKey(long key) {
		// The arithmetic shift brings back the first value with its sign.
		return (int) (key >> 32);
	}

	public static int getFactor2FromKey(long key) {
		// The cast keeps the low 32 bits, the second value with its sign.
		return (int) key;
	}

	/** the text without white space (spaces, tabs, no-break spaces) at its ends; null stays null */
	public static String trimSpace(String s) {
		if (s == null)
			return null;
		int start = 0;
		int end = s.length();
		// Character.isWhitespace is false for U+00A0, so it is checked on its own.
		while (start < end && (Character.isWhitespace(s.charAt(start)) || s.charAt(start) == '\u00a0'))
			start++;
		while (end > start && (Character.isWhitespace(s.charAt(end - 1)) || s.charAt(end - 1) == '\u00a0'))
			end--;
		return s.substring(start, end);
	}
}
