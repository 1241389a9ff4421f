package jet.util.nls;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;

/**
 * The localized texts, formats and fonts of a report for one locale. Texts are kept by group:
 * 0 texts, 1 column names and tips, 2 formats, 5 parameter prompts, 6 labels, 7 titles,
 * 8 descriptions; each maps the original text to the localized one. Fonts map a face at a size
 * (in points) to another face and size. As properties each entry is keyed by the name of its
 * group, a dot and the original text: "Text.Total=Summe", "Font.Arial,10=Tahoma,9".
 */
public class NLSBundle {
	/**
	 * The index of a name is the group number, and the name starts the property key. "Group3" and
	 * "Group4" keep groups 3 and 4 in place, so reordering or renaming changes what stored
	 * properties read back.
	 */
	public static final String[] GROUP_NAMES = {"Text", "Tip", "Format", "Group3", "Group4", "Prompt", "Label", "Title", "Description"};
	public static final String FONT_PREFIX = "Font.";

	private Locale locale;
	/**
	 * Every table is made in the constructor, so texts[group] is never null for groups 0 to 8; any
	 * other number throws ArrayIndexOutOfBoundsException.
	 */
	protected Hashtable[] texts = new Hashtable[GROUP_NAMES.length];
	/** "face,size" to NLSFontValue */
	protected Hashtable fonts = new Hashtable();

	public NLSBundle(Locale locale) {
		this.locale = locale;
		for (int i = 0; i < texts.length; i++)
			texts[i] = new Hashtable();
	}

	public Locale getLocale() {
		return locale;
	}

	protected void setLocale(Locale locale) {
		this.locale = locale;
	}

	/** the priority of the values of this bundle */
	protected int priority() {
		// Taken at each set, so a later setLocale changes only the values added after it.
		return NLSToolKit.parsePrority(locale);
	}

	/** records the localized text of a text of the group; null texts are left out */
	public void setText(int group, String key, String value) {
		if (key != null && value != null)
			texts[group].put(key, new NLSValue(value, priority()));
	}

	/** @return the localized text, an empty value if there is none */
	public NLSValue getText(int group, String key) {
		NLSValue v = key == null ? null : (NLSValue) texts[group].get(key);
		return v != null ? v : NLSValue.empty();
	}

	public void setFormat(String key, String value) {
		setText(2, key, value);
	}

	public NLSValue getFormat(String key) {
		return getText(2, key);
	}

	/** records the face and size (points) a face at a size is shown with */
	public void setFont(String name, double size, String newName, double newSize) {
		if (name != null && newName != null)
			fonts.put(fontKey(name, size), new NLSFontValue(newName, newSize, priority()));
	}

	/** @return the localized font, an empty value if there is none */
	public NLSFontValue getFont(String name, double size) {
		NLSFontValue v = name == null ? null : (NLSFontValue) fonts.get(fontKey(name, size));
		return v != null ? v : NLSFontValue.emptyFont();
	}

	public boolean isEmpty() {
		for (int i = 0; i < texts.length; i++)
			if (!texts[i].isEmpty())
				return false;
		return fonts.isEmpty();
	}

	protected static String fontKey(String name, double size) {
		return name + "," + sizeText(size);
	}

	protected static String sizeText(double size) {
		// US symbols keep the decimal point a '.', which the ',' between face and size relies on:
		// 10.5 gives "10.5", 10 gives "10" and 10.12345 gives "10.123".
		return new DecimalFormat("0.###", DecimalFormatSymbols.getInstance(Locale.US)).format(size);
	}

	/**
	 * Reads the entries of properties as written by toProperties, with the priority of this
	 * bundle's locale; an entry of an unknown group is passed over.
	 */
	public void addProperties(Properties props) {
		for (Enumeration e = props.keys(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			String value = props.getProperty(key);
			if (key.startsWith(FONT_PREFIX)) {
				// The last commas are used, so a face name holding a comma still parses; a value
				// without a comma keeps the original size.
				int c1 = key.lastIndexOf(',');
				int c2 = value.lastIndexOf(',');
				try {
					// A key with no comma, or a size that is not a number, throws here and is
					// skipped.
					double size = Double.parseDouble(key.substring(c1 + 1));
					double newSize = c2 < 0 ? size : Double.parseDouble(value.substring(c2 + 1));
					setFont(key.substring(FONT_PREFIX.length(), c1), size, c2 < 0 ? value : value.substring(0, c2), newSize);
				} catch (RuntimeException ex) {
					// not a font entry
				}
				continue;
			}
			// The first dot is used, so the text may hold dots: "Text.a.b" is the text "a.b" of
			// group 0.
			int dot = key.indexOf('.');
			if (dot < 0)
				continue;
			String group = key.substring(0, dot);
			for (int i = 0; i < GROUP_NAMES.length; i++) {
				if (GROUP_NAMES[i].equals(group)) {
					setText(i, key.substring(dot + 1), value);
					break;
				}
			}
		}
	}

	/** @return the entries as properties */
	public Properties toProperties() {
		Properties props = new Properties();
		for (int i = 0; i < texts.length; i++) {
			for (Enumeration e = texts[i].keys(); e.hasMoreElements();) {
				String key = (String) e.nextElement();
				// The priority is not written; when read back, entries get the priority of the
				// reading bundle's locale.
				props.setProperty(GROUP_NAMES[i] + "." + key, ((NLSValue) texts[i].get(key)).getStringValue());
			}
		}
		for (Enumeration e = fonts.keys(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			NLSFontValue v = (NLSFontValue) fonts.get(key);
			props.setProperty(FONT_PREFIX + key, v.getFontName() + "," + sizeText(v.getFontSize()));
		}
		return props;
	}
}
