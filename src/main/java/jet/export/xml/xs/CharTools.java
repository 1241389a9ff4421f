package jet.export.xml.xs;

/**
 * Element and attribute names of XML: a name starts with a letter or '_' and goes on with
 * letters, digits, '.', '-' and '_'.
 */
public class CharTools
{
	public static boolean isValidName(String name)
	{
		// Null and empty names are invalid; ':' is not a name character, so a qualified name never
		// passes.
		if (name == null || name.length() == 0 || !isNameStart(name.charAt(0)))
			return false;
		for (int i = 1; i < name.length(); i++)
			if (!isNameChar(name.charAt(i)))
				return false;
		return true;
	}

	/**
	 * The name with every character a name can not hold replaced by '_', and '_' put before a
	 * first character that can not start one; an empty name becomes "_".
	 */
	public static String getValidName(String name)
	{
		if (name == null || name.length() == 0)
			return "_";
		// One extra place for the '_' that may be put in front.
		StringBuffer buf = new StringBuffer(name.length() + 1);
		// Every start character is also a name character, so the result always passes isValidName;
		// for example "1 a" becomes "_1_a".
		if (!isNameStart(name.charAt(0)))
			buf.append('_');
		for (int i = 0; i < name.length(); i++)
		{
			char c = name.charAt(i);
			buf.append(isNameChar(c) ? c : '_');
		}
		return buf.toString();
	}

	private static boolean isNameStart(char c)
	{
		return Character.isLetter(c) || c == '_';
	}

	private static boolean isNameChar(char c)
	{
		return Character.isLetterOrDigit(c) || c == '.' || c == '-' || c == '_';
	}
}
