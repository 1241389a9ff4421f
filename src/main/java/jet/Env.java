package jet;

import java.io.File;

/**
 * The report home and the folders below it. checkEnv must run before the paths are read.
 */
public class Env {
	/**
	 * All paths stay null until checkEnv succeeds.
	 */
	public static String homePath = null;
	public static String binPath = null;
	public static String libPath = null;
	public static String stylePath = null;
	public static String fontPath = null;
	public static String temporaryPath = null;
	public static String templatePath = null;
	public static String gisinfoPath = null;
	public static String firstCat = null;
	/** shows the records of a data mart even when an auto-stop limit is set */
	public static boolean alwaysShowDMRecord = false;

	public static final int CATALOG = 1;
	public static final int REPORT = 6;
	/** file extension of each kind of file, by kind number */
	private static final String[] EXTENSIONS = {null, ".cat", null, null, null, null, ".cls"};
	private static final String XML_EXT = ".xml";

	/**
	 * Sets the report home and its paths. A null home is taken from the reporthome system
	 * property.
	 * @return null when the home is usable, otherwise the error message
	 */
	public static String checkEnv(String home) {
		// A blank parameter falls back to the property as well.
		if (home == null || home.trim().length() == 0)
			home = System.getProperty("reporthome");
		if (home == null || home.trim().length() == 0)
			return "The report home is not set: give it as a parameter or by -Dreporthome=<path>.";
		File dir = new File(home.trim());
		if (!dir.isDirectory())
			return "The report home " + dir.getAbsolutePath() + " does not exist or is not a folder.";
		// Ends with a separator so the folder names can be appended directly.
		homePath = dir.getAbsolutePath();
		if (!homePath.endsWith(File.separator))
			homePath = homePath + File.separator;
		binPath = homePath + "bin" + File.separator;
		libPath = homePath + "lib" + File.separator;
		stylePath = homePath + "style" + File.separator;
		fontPath = homePath + "font" + File.separator;
		templatePath = homePath + "template" + File.separator;
		gisinfoPath = homePath + "gisinfo" + File.separator;
		temporaryPath = homePath + "temp" + File.separator;
		// Only the temporary folder is created; the other folders are not checked. When this
		// fails, the paths are already set.
		File temp = new File(temporaryPath);
		if (!temp.isDirectory() && !temp.mkdirs())
			return "The temporary folder " + temporaryPath + " can not be created.";
		return null;
	}

	public static String getFontPath() {
		return fontPath;
	}

	/**
	 * @return the name without the extension of the given kind of file, null if the name is not
	 *         of that kind. A trailing ".xml" is ignored.
	 */
	public static String getFileName(String name, int kind) {
		if (name == null || kind < 0 || kind >= EXTENSIONS.length || EXTENSIONS[kind] == null)
			return null;
		String base = delXMLExt(name);
		String ext = EXTENSIONS[kind];
		// The case is ignored, and a name that is only the extension gives null: "Sales.CAT.xml"
		// with kind 1 gives "Sales", while ".cat" gives null.
		if (base.length() > ext.length() && base.toLowerCase().endsWith(ext))
			return base.substring(0, base.length() - ext.length());
		return null;
	}

	/** removes a trailing ".xml" of the file name */
	public static String delXMLExt(String name) {
		// The extension is matched in any case.
		if (name != null && name.toLowerCase().endsWith(XML_EXT))
			return name.substring(0, name.length() - XML_EXT.length());
		return name;
	}
}
