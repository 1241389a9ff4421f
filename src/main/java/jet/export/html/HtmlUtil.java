package jet.export.html;

import java.awt.Color;
import java.io.File;

/**
 * Names and colours as the HTML exporters write them.
 */
public class HtmlUtil
{
	/** the name of the file without its extension, the start of the names of the files it links to */
	public static String getHtmlFileNameHeader(File file)
	{
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		// With dot > 0, a name that only starts with a dot stays whole. "a.b.html" gives "a.b",
		// and ".html" stays ".html".
		return dot > 0 ? name.substring(0, dot) : name;
	}

	/** the colour as six hexadecimal digits, RRGGBB; null for no colour */
	public static String getColorString(Color color)
	{
		if (color == null)
			return null;
		// The mask drops the alpha. Padding keeps six digits, so blue (0,0,255) gives "FF", which
		// is padded to "0000FF".
		String hex = Integer.toHexString(color.getRGB() & 0xFFFFFF).toUpperCase();
		while (hex.length() < 6)
			hex = "0" + hex;
		return hex;
	}

	/** the style setting the background colour, empty for no colour */
	public static String getHtmlBgColorTags(Color color)
	{
		return color == null ? "" : "background-color:#" + getColorString(color) + ";";
	}
}
