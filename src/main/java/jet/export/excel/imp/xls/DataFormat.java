package jet.export.excel.imp.xls;

/**
 * The built-in number formats of Excel, which need no FORMAT record.
 */
public class DataFormat
{
	/**
	 * The array position is the built-in index. The nulls hold places 23 to 36, which never match;
	 * "@" is 49.
	 */
	private static final String[] BUILTIN = {
		"General", "0", "0.00", "#,##0", "#,##0.00",
		"\"$\"#,##0_);\\(\"$\"#,##0\\)", "\"$\"#,##0_);[Red]\\(\"$\"#,##0\\)",
		"\"$\"#,##0.00_);\\(\"$\"#,##0.00\\)", "\"$\"#,##0.00_);[Red]\\(\"$\"#,##0.00\\)",
		"0%", "0.00%", "0.00E+00", "# ?/?", "# ??/??", "m/d/yy", "d-mmm-yy", "d-mmm", "mmm-yy",
		"h:mm AM/PM", "h:mm:ss AM/PM", "h:mm", "h:mm:ss", "m/d/yy h:mm",
		null, null, null, null, null, null, null, null, null, null, null, null, null, null,
		"#,##0_);(#,##0)", "#,##0_);[Red](#,##0)", "#,##0.00_);(#,##0.00)",
		"#,##0.00_);[Red](#,##0.00)", "_(* #,##0_);_(* \\(#,##0\\);_(* \"-\"_);_(@_)",
		"_(\"$\"* #,##0_);_(\"$\"* \\(#,##0\\);_(\"$\"* \"-\"_);_(@_)",
		"_(* #,##0.00_);_(* \\(#,##0.00\\);_(* \"-\"??_);_(@_)",
		"_(\"$\"* #,##0.00_);_(\"$\"* \\(#,##0.00\\);_(\"$\"* \"-\"??_);_(@_)",
		"mm:ss", "[h]:mm:ss", "mm:ss.0", "##0.0E+0", "@"
	};

	/**
	 * Returns the built-in index of format, or -1 when it is not built in.
	 */
	public static short getFormat(String format)
	{
		// A null format is never built in.
		if (format == null)
			return -1;
		for (int i = 0; i < BUILTIN.length; i++)
			if (format.equals(BUILTIN[i]))
				return (short)i;
		return -1;
	}
}
