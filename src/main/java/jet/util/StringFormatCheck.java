package jet.util;

/**
 * Checks text against the string format of a parameter, a mask of the same length as the text:
 * X stands for any char, # for a digit, A for a letter, any other char for itself. No format
 * accepts any text.
 */
public class StringFormatCheck {
	public static boolean checkString(String format, String value) {
		if (format == null || format.length() == 0)
			return true;
		// The mask fixes the length: "###-AA" accepts "123-ab" but not "12-ab" or "1234-ab". A
		// null value fails whenever there is a mask.
		if (value == null || value.length() != format.length())
			return false;
		for (int i = 0; i < format.length(); i++) {
			char f = format.charAt(i);
			char c = value.charAt(i);
			switch (f) {
			case 'X':
				break;
			case '#':
				if (!Character.isDigit(c))
					return false;
				break;
			case 'A':
				if (!Character.isLetter(c))
					return false;
				break;
			default:
				if (c != f)
					return false;
			}
		}
		return true;
	}
}
