package jet.util;

import java.awt.Desktop;
import java.io.File;

import com.mirevo.util.JRLog;

import jet.Env;

/**
 * Opens the help of a topic in the browser: the page of the topic number in the help folder of
 * the report home (help/<number>.htm).
 */
public class JHelp {
	/** @return the help page of the topic */
	private static File helpFile(int topic) {
		// Env.homePath is joined without a separator, so it has to end with one; without a home
		// the folder is relative to the working directory.
		return new File(Env.homePath == null ? "help" : Env.homePath + "help", topic + ".htm");
	}

	/** shows the help page of the topic; a missing page or browser is only logged */
	public static void helpLink(int topic) {
		File page = helpFile(topic);
		try {
			if (!page.isFile())
				throw new java.io.FileNotFoundException(page.getAbsolutePath());
			if (!Desktop.isDesktopSupported())
				throw new UnsupportedOperationException("no browser to show " + page);
			Desktop.getDesktop().browse(page.toURI());
		} catch (Exception e) {
			// Every failure ends here, so callers never get an exception.
			JRLog.error(2, "Can not show the help of topic " + topic, e);
		}
	}
}
