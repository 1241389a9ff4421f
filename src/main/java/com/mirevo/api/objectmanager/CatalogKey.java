package com.mirevo.api.objectmanager;

/**
 * Identifies one state of a catalog file: its path, the time it was last modified and a
 * version number raised each time the catalog is registered again. Keys of the same path,
 * time and version are equal.
 */
public class CatalogKey implements java.io.Serializable {
	private String path;
	private long lastModified;
	private int versionNumber;

	public CatalogKey(String path, long lastModified, int versionNumber) {
		this.path = path;
		this.lastModified = lastModified;
		this.versionNumber = versionNumber;
	}

	public String getPath() {
		return path;
	}

	public long getLastModified() {
		return lastModified;
	}

	public int getVersionNumber() {
		return versionNumber;
	}

	public boolean equals(Object o) {
		if (!(o instanceof CatalogKey))
			return false;
		CatalogKey k = (CatalogKey) o;
		// The path may be null; two null paths are equal.
		return lastModified == k.lastModified && versionNumber == k.versionNumber
				&& (path == null ? k.path == null : path.equals(k.path));
	}

	public int hashCode() {
		// (int) keeps only the low 32 bits of lastModified, which is enough because equal keys
		// still hash alike.
		return (path == null ? 0 : path.hashCode()) ^ (int) lastModified ^ versionNumber;
	}

	public String toString() {
		return path + "@" + lastModified + "#" + versionNumber;
	}
}
