package jet.dataengine.api.datasource.xml;

/**
 * The built-in simple types of XML Schema, by their local names.
 */
public class XSDTypes {
	private static final String[] TYPES = { "string", "normalizedString", "token", "language", "Name", "NCName",
			"ID", "IDREF", "IDREFS", "ENTITY", "ENTITIES", "NMTOKEN", "NMTOKENS", "QName", "NOTATION", "anyURI",
			"boolean", "base64Binary", "hexBinary", "float", "double", "decimal", "integer", "nonPositiveInteger",
			"negativeInteger", "long", "int", "short", "byte", "nonNegativeInteger", "unsignedLong", "unsignedInt",
			"unsignedShort", "unsignedByte", "positiveInteger", "duration", "dateTime", "time", "date",
			"gYearMonth", "gYear", "gMonthDay", "gDay", "gMonth", "anySimpleType" };

	/** The types whose text is read with a date or time pattern. */
	private static final String[] PATTERN_TYPES = { "dateTime", "time", "date", "gYearMonth", "gYear",
			"gMonthDay", "gDay", "gMonth" };

	/** True for the local name of a built-in simple type (names are case sensitive). */
	public static boolean isValidType(String type) {
		return indexOf(TYPES, type) >= 0;
	}

	/** True for a date or time type, whose values need a pattern to be read. */
	public static boolean isNeedPattern(String type) {
		return indexOf(PATTERN_TYPES, type) >= 0;
	}

	/**
	 * Gives -1 for a null type, so isValidType(null) and isNeedPattern(null) are false rather than
	 * throwing.
	 */
	private static int indexOf(String[] names, String type) {
		if (type != null) {
			for (int i = 0; i < names.length; i++) {
				// The match is exact and case sensitive: "DateTime" is not a type, "dateTime" is.
				if (names[i].equals(type))
					return i;
			}
		}
		return -1;
	}
}
