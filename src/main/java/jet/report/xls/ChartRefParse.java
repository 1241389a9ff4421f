package jet.report.xls;

/**
 * Turns a chart reference such as Sheet2!$A$1:$A$5 into its parsed formula: a 3D cell reference
 * (ptgRef3d, 7 bytes) or a 3D area (ptgArea3d, 11 bytes). A SheetN name refers to the Nth entry
 * of EXTERNSHEET, which lists the sheets in order; a reference without a sheet uses the first.
 */
public class ChartRefParse
{
	private static final byte PTGREF3D = 0x3A;
	private static final byte PTGAREA3D = 0x3B;

	public byte[] parse(String ref) throws Exception
	{
		String text = ref.trim();
		if (text.startsWith("="))
			text = text.substring(1);
		int sheet = 0;
		int bang = text.lastIndexOf('!');
		if (bang >= 0)
		{
			sheet = sheetIndex(text.substring(0, bang));
			text = text.substring(bang + 1);
		}
		int colon = text.indexOf(':');
		int[] first = parseCell(colon < 0 ? text : text.substring(0, colon), ref);
		if (colon < 0)
		{
			byte[] ptg = new byte[7];
			ptg[0] = PTGREF3D;
			put(ptg, 1, sheet);
			put(ptg, 3, first[0]);
			put(ptg, 5, first[1]);
			return ptg;
		}
		int[] last = parseCell(text.substring(colon + 1), ref);
		byte[] ptg = new byte[11];
		ptg[0] = PTGAREA3D;
		put(ptg, 1, sheet);
		put(ptg, 3, first[0]);
		put(ptg, 5, last[0]);
		put(ptg, 7, first[1]);
		put(ptg, 9, last[1]);
		return ptg;
	}

	private int sheetIndex(String name) throws Exception
	{
		name = name.trim();
		if (name.length() > 1 && name.charAt(0) == '\'' && name.charAt(name.length() - 1) == '\'')
			name = name.substring(1, name.length() - 1);
		if (name.regionMatches(true, 0, "Sheet", 0, 5))
		{
			try
			{
				int n = Integer.parseInt(name.substring(5));
				if (n > 0)
					return n - 1;
			}
			catch (NumberFormatException e)
			{
			}
		}
		throw new Exception("unknown sheet in chart reference: " + name);
	}

	/**
	 * Returns the zero-based row and the column word, which carries bit 15 for a relative row and
	 * bit 14 for a relative column.
	 */
	private int[] parseCell(String cell, String ref) throws Exception
	{
		int i = 0;
		int n = cell.length();
		boolean colAbsolute = i < n && cell.charAt(i) == '$';
		if (colAbsolute)
			i++;
		int col = 0;
		int start = i;
		while (i < n && Character.isLetter(cell.charAt(i)))
			col = col * 26 + (Character.toUpperCase(cell.charAt(i++)) - 'A' + 1);
		boolean rowAbsolute = i < n && cell.charAt(i) == '$';
		if (rowAbsolute)
			i++;
		int rowStart = i;
		while (i < n && Character.isDigit(cell.charAt(i)))
			i++;
		if (i == start || rowStart == i || i != n || col > 256)
			throw new Exception("bad chart reference: " + ref);
		int row = Integer.parseInt(cell.substring(rowStart, i)) - 1;
		int colWord = (col - 1) | (colAbsolute ? 0 : 0x4000) | (rowAbsolute ? 0 : 0x8000);
		return new int[] { row, colWord };
	}

	private static void put(byte[] bytes, int offset, int value)
	{
		bytes[offset] = (byte)value;
		bytes[offset + 1] = (byte)(value >> 8);
	}
}
