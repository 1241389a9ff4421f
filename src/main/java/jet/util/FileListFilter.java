package jet.util;

import java.io.File;
import java.io.FileFilter;

/** Accepts the files named prefix...extension, such as the temporary files made under a prefix. */
public class FileListFilter implements FileFilter {
	private String prefix;
	private String extension;

	public FileListFilter(String prefix, String extension) {
		this.prefix = prefix;
		// The dot is added here. Prefix "tmp" with extension "htm" accepts "tmp12.htm".
		this.extension = "." + extension;
	}

	public boolean accept(File file) {
		String name = file.getName();
		return file.isFile() && name.startsWith(prefix) && name.endsWith(extension);
	}
}
