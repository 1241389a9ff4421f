package jet.util;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

/** Makes new temporary files of one kind in a folder; they are deleted when the VM exits. */
public class TempFile {
	private String dir;
	private String prefix;
	private String suffix;

	/**
	 * @param dir the folder, the system's temporary folder when null or empty
	 */
	public TempFile(String dir, String prefix, String suffix) {
		this.dir = dir;
		this.prefix = prefix;
		this.suffix = suffix;
	}

	public TempFile(String dir, String prefix) {
		// The suffix gets a dot in front, so files end in ".tmp".
		this(dir, prefix, "tmp");
	}

	/** @return a new empty file */
	public File createTempFile() {
		File folder = dir == null || dir.length() == 0 ? null : new File(dir);
		// A short prefix is padded with underscores, "ab" becoming "ab_"; a longer prefix, such as
		// "report", stays whole.
		try {
			// File.createTempFile wants a prefix of at least three chars
			File f = File.createTempFile((prefix + "___").substring(0, Math.max(3, prefix.length())), "." + suffix, folder);
			// Files that are never deleted by hand are still removed when the VM exits.
			f.deleteOnExit();
			return f;
		} catch (IOException e) {
			// The checked IOException is wrapped, so callers need not declare it.
			throw new UncheckedIOException("Can not create a temporary file in " + (folder == null ? "the temporary folder" : dir), e);
		}
	}
}
