package jet.util;

import java.io.File;
import java.io.FilenameFilter;

/** Accepts the files of a folder whose names end with a suffix, case ignored. */
public class Filter implements FilenameFilter {
	private File folder;
	private String suffix;

	public Filter(File folder, String suffix) {
		this.folder = folder;
		// Lower-cased once here, so accept() only lower-cases the name.
		this.suffix = suffix.toLowerCase();
	}

	public boolean accept(File dir, String name) {
		// Files of other folders, and folders named with the suffix, are turned away.
		return dir.equals(folder) && name.toLowerCase().endsWith(suffix) && new File(dir, name).isFile();
	}
}
