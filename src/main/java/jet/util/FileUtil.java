package jet.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Vector;

/** Copies files, replacing the files of the same name at the destination. */
public class FileUtil {
	public static void copy(File from, File to) throws IOException {
		// An existing file at the destination is replaced. A missing source throws.
		Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/** copies the named file of one folder into another folder */
	public static void copyFile(String fromFolder, String toFolder, String name) throws IOException {
		copy(new File(fromFolder, name), new File(toFolder, name));
	}

	/** copies the files of the given paths into the folder */
	public static void copyFiles(Vector paths, String toFolder) throws IOException {
		for (int i = 0; i < paths.size(); i++) {
			File from = new File((String) paths.elementAt(i));
			// Only the file name is kept. Two paths with one name leave the later copy.
			copy(from, new File(toFolder, from.getName()));
		}
	}

	/** copies the named files, names relative to the first folder, into the same names under the other */
	public static void copyFiles(String fromFolder, String toFolder, Vector names) throws IOException {
		for (int i = 0; i < names.size(); i++) {
			String name = (String) names.elementAt(i);
			File to = new File(toFolder, name);
			// Names may hold subfolders, so their folders are made at the destination first.
			if (to.getParentFile() != null)
				to.getParentFile().mkdirs();
			// A failed copy stops the loop. The files copied before it stay.
			copy(new File(fromFolder, name), to);
		}
	}
}
