package html;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Reads an HTML page into a tree of nodes. It is forgiving, as browsers are: an end tag closes
 * the nearest open element of its name, a paragraph or list item closes the one before it, empty
 * elements (br, hr, img ...) have no content, and the content of script and style is dropped.
 * The title is kept on the page node; a base element sets the browser's base location.
 */
public class HTMLParser {
	private static final String[] EMPTY = { "br", "hr", "img", "meta", "link", "input", "basefont", "base",
			"area", "col", "param", "frame", "wbr" };
	/** Elements that close an open element of the same name. */
	private static final String[] SELF_CLOSING = { "p", "li", "dt", "dd", "tr", "td", "th", "option" };

	private HTMLBrowser browser;

	public HTMLParser(HTMLBrowser browser) {
		this.browser = browser;
	}

	public HTMLBaseFont parse(URL url, InputStream in) throws IOException {
		// The page is always read as UTF-8, whatever it declares.
		Reader reader = new InputStreamReader(in, "UTF-8");
		StringBuffer sb = new StringBuffer();
		char[] buf = new char[4096];
		int n;
		try {
			while ((n = reader.read(buf)) > 0)
				sb.append(buf, 0, n);
		} finally {
			// The stream is closed even when reading fails.
			in.close();
		}
		HTMLBaseFont page = parse(sb.toString());
		if (browser != null && page.getAttribute("base") != null) {
			try {
				// Resolved against the page's own URL, so a relative base works.
				browser.baseUrl = new URL(url, page.getAttribute("base"));
			} catch (MalformedURLException e) {
				// a base location that cannot be read leaves the page's own location as base
			}
		}
		return page;
	}

	/** The tree of the page text. */
	HTMLBaseFont parse(String s) {
		HTMLBaseFont page = new HTMLBaseFont();
		HTMLBaseFont current = page;
		int i = 0;
		int len = s.length();
		while (i < len) {
			char c = s.charAt(i);
			if (c == '<' && s.startsWith("<!--", i)) {
				int end = s.indexOf("-->", i + 4);
				// An unterminated comment hides the rest of the page.
				i = end < 0 ? len : end + 3;
			} else if (c == '<' && i + 1 < len && (s.charAt(i + 1) == '!' || s.charAt(i + 1) == '?')) {
				int end = s.indexOf('>', i);
				i = end < 0 ? len : end + 1;
			} else if (c == '<' && i + 1 < len && s.charAt(i + 1) == '/') {
				int end = s.indexOf('>', i);
				String name = s.substring(i + 2, end < 0 ? len : end).trim().toLowerCase();
				i = end < 0 ? len : end + 1;
				// Closes the nearest open element of the name and everything inside it; an end tag
				// with no open match is ignored, and the page is never closed.
				for (HTMLBaseFont open = current; open != page; open = open.parent) {
					if (name.equals(open.tag)) {
						current = open.parent;
						break;
					}
				}
			} else if (c == '<' && i + 1 < len && Character.isLetter(s.charAt(i + 1))) {
				int end = tagEnd(s, i);
				HTMLBaseFont element = readTag(s.substring(i + 1, end < 0 ? len : end));
				i = end < 0 ? len : end + 1;
				String name = element.tag;
				if (name.equals("script") || name.equals("style") || name.equals("title")) {
					// The content is not parsed and ends at the first case-insensitive "</name";
					// the element itself is not added to the tree.
					int close = indexOfIgnoreCase(s, "</" + name, i);
					String content = s.substring(i, close < 0 ? len : close);
					if (name.equals("title"))
						page.title = decode(content).trim();
					int gt = close < 0 ? -1 : s.indexOf('>', close);
					i = gt < 0 ? len : gt + 1;
					continue;
				}
				// base stays out of the tree; only its href is kept on the page node for
				// parse(URL, InputStream).
				if (name.equals("base")) {
					String href = element.getAttribute("href");
					if (href != null)
						page.attributes.put("base", href);
					continue;
				}
				if (contains(SELF_CLOSING, name)) {
					for (HTMLBaseFont open = current; open != page; open = open.parent) {
						if (name.equals(open.tag)) {
							current = open.parent;
							break;
						}
						// a list item does not close one of an outer list, nor a cell one of an
						// outer table
						if (open.tag.equals("ul") || open.tag.equals("ol") || open.tag.equals("table"))
							break;
					}
				}
				current.add(element);
				// Empty elements never become the current element, so the text after them is their
				// sibling.
				if (!contains(EMPTY, name))
					current = element;
			} else {
				// Searching from i + 1 always moves past a '<' that began no tag.
				int next = s.indexOf('<', i + 1);
				if (next < 0)
					next = len;
				current.add(HTMLBaseFont.textNode(decode(s.substring(i, next))));
				i = next;
			}
		}
		return page;
	}

	/** The index of the '>' that ends the tag at start, quoted values skipped. */
	private static int tagEnd(String s, int start) {
		char quote = 0;
		for (int i = start + 1; i < s.length(); i++) {
			char c = s.charAt(i);
			if (quote != 0) {
				if (c == quote)
					quote = 0;
			} else if (c == '"' || c == '\'') {
				quote = c;
			} else if (c == '>') {
				return i;
			}
		}
		return -1;
	}

	/** An element from the text between '<' and '>': its name, then name=value attributes. */
	private static HTMLBaseFont readTag(String t) {
		// Drops the '/' of "<br/>" so it does not stick to the name.
		if (t.endsWith("/"))
			t = t.substring(0, t.length() - 1);
		int i = 0;
		int len = t.length();
		while (i < len && !Character.isWhitespace(t.charAt(i)))
			i++;
		HTMLBaseFont element = new HTMLBaseFont(t.substring(0, i).toLowerCase());
		while (i < len) {
			while (i < len && Character.isWhitespace(t.charAt(i)))
				i++;
			int nameStart = i;
			while (i < len && t.charAt(i) != '=' && !Character.isWhitespace(t.charAt(i)))
				i++;
			String name = t.substring(nameStart, i).toLowerCase();
			while (i < len && Character.isWhitespace(t.charAt(i)))
				i++;
			// An attribute without a value, such as "checked", gets the empty string.
			String value = "";
			if (i < len && t.charAt(i) == '=') {
				i++;
				while (i < len && Character.isWhitespace(t.charAt(i)))
					i++;
				if (i < len && (t.charAt(i) == '"' || t.charAt(i) == '\'')) {
					char quote = t.charAt(i++);
					int end = t.indexOf(quote, i);
					// An unclosed quote takes the value to the end of the tag.
					value = t.substring(i, end < 0 ? len : end);
					i = end < 0 ? len : end + 1;
				} else {
					int start = i;
					while (i < len && !Character.isWhitespace(t.charAt(i)))
						i++;
					value = t.substring(start, i);
				}
			}
			// Names are lower-case and values decoded; a repeated attribute keeps its last value.
			if (name.length() > 0)
				element.attributes.put(name, decode(value));
		}
		return element;
	}

	/** The text with its character references (&amp; &#65; &#x41; ...) replaced. */
	static String decode(String s) {
		int amp = s.indexOf('&');
		if (amp < 0)
			return s;
		StringBuffer sb = new StringBuffer(s.length());
		int i = 0;
		while (amp >= 0) {
			sb.append(s.substring(i, amp));
			int semi = s.indexOf(';', amp);
			// A reference longer than 10 characters, or with no ';', is kept as written.
			String entity = semi < 0 || semi - amp > 10 ? null : s.substring(amp + 1, semi);
			String ch = entity == null ? null : entity(entity);
			if (ch == null) {
				// An unknown reference keeps its '&' and the text after it, so "&foo;" stays as it
				// is.
				sb.append('&');
				i = amp + 1;
			} else {
				sb.append(ch);
				i = semi + 1;
			}
			amp = s.indexOf('&', i);
		}
		sb.append(s.substring(i));
		return sb.toString();
	}

	private static String entity(String name) {
		if (name.startsWith("#")) {
			try {
				// "&#65;" and "&#x41;" both give "A".
				int code = name.startsWith("#x") || name.startsWith("#X") ? Integer.parseInt(name.substring(2), 16)
						: Integer.parseInt(name.substring(1));
				return String.valueOf((char) code);
			} catch (NumberFormatException e) {
				return null;
			}
		}
		if (name.equals("amp"))
			return "&";
		if (name.equals("lt"))
			return "<";
		if (name.equals("gt"))
			return ">";
		if (name.equals("quot"))
			return "\"";
		if (name.equals("apos"))
			return "'";
		if (name.equals("nbsp"))
			return "\u00a0";
		if (name.equals("copy"))
			return "\u00a9";
		return null;
	}

	private static boolean contains(String[] names, String name) {
		for (int i = 0; i < names.length; i++) {
			if (names[i].equals(name))
				return true;
		}
		return false;
	}

	private static int indexOfIgnoreCase(String s, String sub, int from) {
		return s.toLowerCase().indexOf(sub.toLowerCase(), from);
	}
}
