package jet.datastream;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import jet.controls.JetVector;
import jet.naming.EnumerationConstant;

import chart.ChartPropertyValues;
import chart.data.ChartDataFilter;
import chart.graphics.ChartColorPattern;
import chart.graphics.ChartCustomizedPattern;
import chart.graphics.ChartFillPattern;
import chart.graphics.ChartGradientPattern;
import chart.graphics.ChartTexturePattern;

/**
 * Turns the values of chart properties of a report (texts and lists of texts) into the objects
 * of the chart and back.
 * <p>
 * A fill pattern is written as its kind, its settings and three digits of transparency in
 * percent: "c0xRRGGBB050" a color, "t" style ":" fore ":" back a texture, "g" style ":" start ":"
 * end a gradient, "i" file an image, "n" no fill. For example "c0x3366cc000" is an opaque blue.
 * <p>
 * The *_INTEGERS tables give the name of each value of an enumerated chart property, by the
 * value as an Integer.
 */
public class JetChartPropertyValues extends ChartPropertyValues {

	private static final String LIST_DELIM = ",";

	/** the nine places of a text in its box, row by row */
	public static final String[] ALIGNMENT_9_POSITION_ENUMERATIONS = EnumerationConstant.CHART_TEXT_ALIGNMENT_NAMES;

	/**
	 * Each table is built once, when the class loads. An id with no names gives an empty table, so
	 * lookups in it return null.
	 */
	public static final Hashtable ALIGNMENT_9_POSITION_INTEGERS = table(1);
	public static final Hashtable ALIGNMENT_8_POSITION_INTEGERS = table(45);
	public static final Hashtable ICON_STYLE_INTEGERS = table(47);
	public static final Hashtable LABEL_TYPE_INTEGERS = table(27);
	public static final Hashtable LEGEND_PLACEMENT_INTEGERS = table(55);
	public static final Hashtable LEGEND_FILTERSOURCE_INTEGERS = table(51);
	public static final Hashtable LEGEND_SUBPLACEMENT_INTEGERS = table(26);
	public static final Hashtable GRAPH_POSITION_INTEGERS = table(15);
	public static final Hashtable LINENODE_STYLE_INTEGERS = table(59);
	public static final Hashtable ARROW_STYLE_INTEGERS = table(9);
	public static final Hashtable GAUGE_DIAL_LINESTYLE_INTEGERS = table(62);
	public static final Hashtable GAUGE_DIAL_CURVESTYLE_INTEGERS = table(42);
	public static final Hashtable GAUGE_BAR_LAYOUT_INTEGERS = table(41);
	public static final Hashtable THRESHOLDLINE_STYLE_INTEGERS = table(63);
	public static final Hashtable MEANLINE_TYPE_INTEGERS = table(16);
	public static final Hashtable VALUELABEL_TYPE_INTEGERS = table(102);

	/** the names of the enumeration of the id by their values; empty when the id has no names */
	private static Hashtable table(int enumId) {
		return table(EnumerationConstant.getEnumeration(enumId));
	}

	private static Hashtable table(String[] names) {
		Hashtable t = new Hashtable();
		if (names != null) {
			for (int i = 0; i < names.length; i++) {
				// Keys are positions in the names array as Integers; names[2] is found under new
				// Integer(2).
				t.put(new Integer(i), names[i]);
			}
		}
		return t;
	}

	// ---- fill patterns ----

	private static String hex(Color c) {
		// The color's own alpha is dropped and only RGB is kept, padded to six digits:
		// Color(0x0000ff) gives "0x0000ff".
		String s = Integer.toHexString(c.getRGB() & 0xffffff);
		while (s.length() < 6) {
			s = "0" + s;
		}
		return "0x" + s;
	}

	private static Color color(String s) {
		s = s.trim();
		// The prefix is optional and may be either case. A body that is not hex makes parseInt
		// throw, which mapFillPattern(String) turns into null.
		if (s.startsWith("0x") || s.startsWith("0X")) {
			s = s.substring(2);
		}
		// The color made here is always opaque. Transparency goes in the pattern's alpha.
		return new Color(Integer.parseInt(s, 16));
	}

	private static String percent(float alpha) {
		// Alpha from 0 to 1 becomes a whole percent padded to three digits: 0.5 gives "050" and 1
		// gives "100".
		String s = String.valueOf(Math.round(alpha * 100));
		while (s.length() < 3) {
			s = "0" + s;
		}
		return s;
	}

	/** The text of a fill pattern; null gives the text of no fill. */
	public static String mapFillPattern(ChartFillPattern f) {
		if (f == null) {
			// No pattern is written as no fill with alpha 000.
			return "n000";
		}
		String alpha = percent(f.getAlpha());
		if (f instanceof ChartColorPattern) {
			ChartColorPattern c = (ChartColorPattern) f;
			// A color pattern marked no fill, or one without a color, is written as no fill but
			// keeps its alpha.
			if (c.getNoFill() || c.getColor() == null) {
				return "n" + alpha;
			}
			return "c" + hex(c.getColor()) + alpha;
		}
		if (f instanceof ChartTexturePattern) {
			ChartTexturePattern t = (ChartTexturePattern) f;
			// Style number, then the two colors, joined by ':'. For example
			// "t3:0xff0000:0xffffff050".
			return "t" + t.getPattern() + ":" + hex(t.getForeground().getColor()) + ":"
					+ hex(t.getBackground().getColor()) + alpha;
		}
		if (f instanceof ChartGradientPattern) {
			ChartGradientPattern g = (ChartGradientPattern) f;
			return "g" + g.getPattern() + ":" + hex(g.getStartColor().getColor()) + ":"
					+ hex(g.getEndColor().getColor()) + alpha;
		}
		if (f instanceof ChartCustomizedPattern) {
			// The file name is written as it is. The reader takes everything between the kind
			// letter and the last three digits, so ':' in a name is kept.
			return "i" + ((ChartCustomizedPattern) f).getFileName() + alpha;
		}
		// Any other pattern class is written as no fill, and its settings are lost.
		return "n" + alpha;
	}

	/**
	 * The fill pattern of a text; a text that is too short or not of a known kind gives null.
	 * A gradient runs from the top left to the bottom right, an image fills the area.
	 */
	public static ChartFillPattern mapFillPattern(String s) {
		// The kind letter plus three alpha digits make four characters, so "n000" is the shortest
		// text accepted.
		if (s == null || s.length() < 4) {
			return null;
		}
		char kind = s.charAt(0);
		// The body lies between the kind and the alpha: "c0x3366cc050" gives body "0x3366cc" and
		// alpha 0.5.
		String body = s.substring(1, s.length() - 3);
		float alpha;
		try {
			alpha = Integer.parseInt(s.substring(s.length() - 3)) / 100f;
		} catch (NumberFormatException e) {
			return null;
		}
		ChartFillPattern f;
		// Any RuntimeException while building, such as a bad number or a missing part, gives null,
		// just as an unknown kind does.
		try {
			switch (kind) {
				case 'c':
					f = new ChartColorPattern(color(body));
					break;
				case 'n':
					ChartColorPattern none = new ChartColorPattern();
					none.setNoFill(true);
					f = none;
					break;
				case 't': {
					// StringTokenizer drops empty parts, so "t1::0xff0000050" has two parts, and
					// p[2] throws and is caught below.
					String[] p = split(body, ":");
					f = new ChartTexturePattern(Integer.parseInt(p[0]), new ChartColorPattern(color(p[1])),
							new ChartColorPattern(color(p[2])));
					break;
				}
				case 'g': {
					String[] p = split(body, ":");
					ChartGradientPattern g = new ChartGradientPattern(Integer.parseInt(p[0]));
					g.setStartColor(new ChartColorPattern(color(p[1])));
					g.setEndColor(new ChartColorPattern(color(p[2])));
					g.setStartPoint(new Point2D.Float(0, 0));
					g.setEndPoint(new Point2D.Float(1, 1));
					f = g;
					break;
				}
				case 'i':
					// An image takes its alpha through the constructor, so it returns before
					// setAlpha.
					return new ChartCustomizedPattern(body, new Rectangle2D.Float(0, 0, 1, 1), 0, alpha);
				default:
					return null;
			}
		} catch (RuntimeException e) {
			// a malformed number or a missing part
			return null;
		}
		f.setAlpha(alpha);
		return f;
	}

	private static String[] split(String s, String delim) {
		// Each character of delim separates, and empty tokens are dropped: split("a,,b", ",")
		// gives {"a", "b"}.
		StringTokenizer st = new StringTokenizer(s, delim);
		String[] ret = new String[st.countTokens()];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = st.nextToken();
		}
		return ret;
	}

	/** The fill patterns of a list of pattern texts; texts that are no pattern are left out. */
	public static ChartFillPattern[] mapPatterns(Vector v) {
		Vector ret = new Vector();
		if (v != null) {
			for (int i = 0; i < v.size(); i++) {
				Object o = v.elementAt(i);
				// Null items and texts that are no pattern are dropped, so the result can be
				// shorter than v and later items move up.
				ChartFillPattern f = o == null ? null : mapFillPattern(o.toString());
				if (f != null) {
					ret.addElement(f);
				}
			}
		}
		ChartFillPattern[] a = new ChartFillPattern[ret.size()];
		ret.copyInto(a);
		return a;
	}

	/** The fill patterns of a pattern list property; an empty list gives an empty array. */
	public static ChartFillPattern[] mapPatterns(JetVector v) {
		return mapPatterns(v == null ? null : v.get());
	}

	/** The texts of fill patterns, as a pattern list property takes them. */
	public static Vector mapPatternList(ChartFillPattern[] patterns) {
		Vector v = new Vector();
		if (patterns != null) {
			for (int i = 0; i < patterns.length; i++) {
				// One item per pattern. A null pattern becomes "n000", so the item count matches
				// the array length.
				v.addElement(mapFillPattern(patterns[i]));
			}
		}
		return v;
	}

	/** The default colors, opaque, as one text of a pattern list property. */
	public static String getDefaultPatternString() {
		return colorList(DEFAULTCOLORS);
	}

	private static String colorList(int[] colors) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < colors.length; i++) {
			if (i > 0) {
				// Items are joined by JetVector.DELIM, the item separator of a pattern list
				// property.
				sb.append(JetVector.DELIM);
			}
			// "000" is the alpha part, as in the opaque example of the class comment.
			sb.append("c").append(hex(new Color(colors[i]))).append("000");
		}
		return sb.toString();
	}

	/** The areas take the default colors. */
	public static String getDefaultAreaPatternString() {
		return getDefaultPatternString();
	}

	/** A solid line (style 0) for each default color. */
	public static String getDefaultLineSyleList() {
		// COLORLENGTH zeros; with three default colors the result is "0,0,0".
		int[] styles = new int[COLORLENGTH];
		return mapIconStyleList(styles);
	}

	/**
	 * The split size of a bullet chart is a list of counts, "actual,comparative,ranges"; a count
	 * that is missing or no number is 0.
	 */
	private static int splitCount(String dataSplitSize, int index) {
		if (dataSplitSize == null) {
			return 0;
		}
		// Commas and semicolons both separate: "1;2,3" gives counts 1, 2 and 3. A negative count
		// becomes 0.
		String[] parts = split(dataSplitSize, LIST_DELIM + ";");
		if (index >= parts.length) {
			return 0;
		}
		try {
			return Math.max(0, Integer.parseInt(parts[index].trim()));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** One default color for each comparative measure of a bullet chart. */
	public static String getDefaultComparativeMeasureColorListPatternString(String dataSplitSize) {
		int n = splitCount(dataSplitSize, 1);
		int[] colors = new int[n];
		for (int i = 0; i < n; i++) {
			// Colors wrap around when there are more measures than defaults, so index COLORLENGTH
			// takes the first again.
			colors[i] = DEFAULTCOLORS[i % COLORLENGTH];
		}
		return colorList(colors);
	}

	/** Grays from dark to light, one for each qualitative range of a bullet chart. */
	public static String getDefaultQualitativeRangesColorListString(String dataSplitSize) {
		int n = splitCount(dataSplitSize, 2);
		int[] colors = new int[n];
		for (int i = 0; i < n; i++) {
			// Grays are spread evenly from 0x66 to 0xdd by integer division. For three ranges this
			// gives 0x66, 0xa1 and 0xdd; one range gets 0xcc, and zero ranges give "".
			int g = n == 1 ? 0xcc : 0x66 + (0xdd - 0x66) * i / (n - 1);
			// The same level goes into red, green and blue, which makes a gray.
			colors[i] = (g << 16) | (g << 8) | g;
		}
		return colorList(colors);
	}

	// ---- filters ----

	/**
	 * The filter of a list property: an item with text shows that text instead of the name at
	 * its place, an empty item keeps the name.
	 */
	public static ChartDataFilter mapChartDataFilter(JetVector v) {
		Vector filters = new Vector();
		Vector items = v == null ? null : v.get();
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				Object o = items.elementAt(i);
				// A null item counts as empty and keeps the name.
				String s = o == null ? "" : o.toString();
				if (s.length() == 0) {
					filters.addElement(new Object[] {new Integer(ChartDataFilter.KEEP), null});
				} else {
					filters.addElement(new Object[] {new Integer(ChartDataFilter.REPLACE), s});
				}
			}
		}
		return new ChartDataFilter(filters);
	}

	/** The items of a list property for a filter, the reverse of mapChartDataFilter. */
	public static Vector mapFilterString(ChartDataFilter filter) {
		Vector v = new Vector();
		if (filter != null) {
			Vector filters = filter.getFilters();
			for (int i = 0; i < filters.size(); i++) {
				Object[] f = (Object[]) filters.elementAt(i);
				// Only a REPLACE entry with a text gives that text. Any other entry gives "", so
				// the item count matches mapChartDataFilter's input.
				boolean replace = f != null && f[0] instanceof Integer
						&& ((Integer) f[0]).intValue() == ChartDataFilter.REPLACE && f[1] != null;
				v.addElement(replace ? f[1].toString() : "");
			}
		}
		return v;
	}

	// ---- lists of numbers ----

	/** The numbers as one text, separated by commas. */
	public static String mapIconStyleList(int[] styles) {
		StringBuffer sb = new StringBuffer();
		if (styles != null) {
			for (int i = 0; i < styles.length; i++) {
				if (i > 0) {
					sb.append(LIST_DELIM);
				}
				sb.append(styles[i]);
			}
		}
		return sb.toString();
	}

	/** The numbers of a text separated by commas; an item that is no number is 0. */
	public static int[] mapIconStyles(String s) {
		if (s == null) {
			// A null text gives an empty array, never null.
			return new int[0];
		}
		String[] parts = split(s, LIST_DELIM);
		int[] ret = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			try {
				// Items are trimmed, so "1, 2" gives 1 and 2. Empty items are dropped by split, so
				// "1,,2" gives two numbers.
				ret[i] = Integer.parseInt(parts[i].trim());
			} catch (NumberFormatException e) {
				ret[i] = 0;
			}
		}
		return ret;
	}

	public static String mapValueLabelPositionList(int[] positions) {
		return mapIconStyleList(positions);
	}

	public static int[] mapValueLabelPositions(String s) {
		return mapIconStyles(s);
	}

	/** The items of a rotation matrix property, one number each. */
	public static Vector mapRotationMatrixList(float[] matrix) {
		Vector v = new Vector();
		if (matrix != null) {
			for (int i = 0; i < matrix.length; i++) {
				// Each float is written by String.valueOf, so 1f becomes "1.0".
				v.addElement(String.valueOf(matrix[i]));
			}
		}
		return v;
	}
}
