package jet.udo;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;

/**
 * The user defined objects known to the engine, registered from an ini file: a section a
 * object, named like the object, with the keys Template, Creator, Result and Render giving the
 * classes, as
 * <pre>
 * [JHyperLink]
 * Template=jet.udos.JHyperLinkTmpl
 * Creator=jet.udos.JHyperLinkCrtr
 * Result=jet.udos.JHyperLinkRslt
 * Render=jet.udos.JHyperLinkRndr
 * </pre>
 * Lines starting with ';' or '#' are comments.
 */
public class UDOManager {
	private static Hashtable udos = new Hashtable();

	/**
	 * Registers the objects of the ini file; an object registered before under the same name is
	 * replaced.
	 */
	public static synchronized void RegisterUDO(String iniFile) throws IOException {
		BufferedReader in = new BufferedReader(new FileReader(iniFile));
		try {
			String name = null;
			Hashtable keys = null;
			String line;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith(";") || line.startsWith("#"))
					continue;
				// A new header first registers the section before it, so each set of keys stays
				// with its own name.
				if (line.startsWith("[") && line.endsWith("]")) {
					register(name, keys);
					name = line.substring(1, line.length() - 1).trim();
					keys = new Hashtable();
				} else if (keys != null && line.indexOf('=') > 0) {
					int i = line.indexOf('=');
					keys.put(line.substring(0, i).trim().toLowerCase(), line.substring(i + 1).trim());
				}
			}
			// The last section has no header after it, so it is registered here.
			register(name, keys);
		} finally {
			// Closed even when reading fails; sections already registered stay.
			in.close();
		}
	}

	private static void register(String name, Hashtable keys) {
		// Skips the empty state before the first header, and a "[]" header.
		if (name == null || name.length() == 0)
			return;
		udos.put(name, new UDODesc(name, (String) keys.get("template"), (String) keys.get("creator"),
				(String) keys.get("result"), (String) keys.get("render")));
	}

	/** The object of the name, or null when none is registered. */
	public static UDODesc getUDO(String name) {
		return name == null ? null : (UDODesc) udos.get(name);
	}
}
