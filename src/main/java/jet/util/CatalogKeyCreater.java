package jet.util;

import java.io.File;

import com.mirevo.api.objectmanager.CatalogKey;

/** Makes the key of a catalog file from its path and modification time. */
public class CatalogKeyCreater {
	public static CatalogKey createCatalogKey(String fullFileName) {
		File f = new File(fullFileName);
		// The absolute path lets relative names of one file give one key. A changed file gets a
		// new key through its time.
		return new CatalogKey(f.getAbsolutePath(), f.lastModified(), 0);
	}
}
