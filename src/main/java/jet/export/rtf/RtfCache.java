package jet.export.rtf;

import java.io.File;

import jet.export.util.ExportCache;

/**
 * The cache of an RTF export, its temporary files in the export's temporary folder.
 */
class RtfCache extends ExportCache {
	RtfCache(File tmpDir, String format) {
		// A null folder passes a null path to ExportCache.
		super(tmpDir == null ? null : tmpDir.getPath(), format);
	}
}
