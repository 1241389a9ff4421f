package jet.util;

import com.mirevo.util.JRLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;

import jet.util.nls.NLSToolKit;

/**
 * The localized texts of data values of a run. A field names a data mapping file, a properties
 * file of value=localized text pairs (FILE_language_COUNTRY.properties, falling back to the
 * language and to FILE.properties); mappings that the run makes itself come first.
 */
public class JFieldValueNLSManager {
	private String folder;
	private Locale locale;
	private Hashtable selfDefined = new Hashtable();
	/** mapping file name to its Properties */
	private Hashtable files = new Hashtable();

	/**
	 * @param folder the folder of the data mapping files given by name
	 */
	public JFieldValueNLSManager(String folder, Locale locale) {
		this.folder = folder;
		this.locale = locale;
	}

	/** records the localized text of a value, for the fields that show it */
	public synchronized void putSelfDefinedMapping(String value, String mapped) {
		if (value != null && mapped != null)
			selfDefined.put(value, mapped);
	}

	/** @return the localized text of the value, null if there is none */
	public synchronized String getFieldBindNLSValue(String mappingFile, String value) {
		if (value == null)
			return null;
		// Self-defined mappings win over every mapping file, and one is returned even when the
		// field names no file.
		String mapped = (String) selfDefined.get(value);
		if (mapped != null || mappingFile == null || mappingFile.length() == 0)
			return mapped;
		Properties props = (Properties) files.get(mappingFile);
		if (props == null) {
			props = load(mappingFile);
			// The Properties are cached even when no file of the chain exists, so each file name
			// is looked up on disk only once per manager.
			files.put(mappingFile, props);
		}
		return props.getProperty(value);
	}

	private Properties load(String mappingFile) {
		// A name given with ".properties" is cut to its base, so "codes.properties" and "codes"
		// reach the same locale files.
		String base = mappingFile.endsWith(NLSResourceBundle.PROPS_FILE_EXTENSION) ? mappingFile.substring(0, mappingFile.length() - NLSResourceBundle.PROPS_FILE_EXTENSION.length()) : mappingFile;
		if (!new File(base).isAbsolute() && folder != null)
			base = new File(folder, base).getPath();
		Properties result = new Properties();
		Locale[] chain = NLSToolKit.fallbacks(locale);
		// least specific first, so that the more specific mappings replace them
		for (int i = chain.length - 1; i >= 0; i--) {
			// A null chain entry stands for the file without a locale; with fr_CA, base
			// "map/codes" gives map/codes_fr_CA.properties.
			File f = new File(base + (chain[i] == null ? "" : NLSResourceBundle.FILENAME_CONCAT_CHAR + chain[i]) + NLSResourceBundle.PROPS_FILE_EXTENSION);
			if (!f.isFile())
				continue;
			try {
				InputStream in = new FileInputStream(f);
				try {
					result.load(in);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				// An unreadable file is logged and skipped, so the other files of the chain still
				// apply.
				if (JRLog.isError(2))
					JRLog.error(2, "Can not read the data mapping file " + f, e);
			}
		}
		return result;
	}
}
