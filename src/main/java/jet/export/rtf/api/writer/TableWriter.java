package jet.export.rtf.api.writer;

import java.io.IOException;

import jet.export.rtf.api.Table;

/**
 * A table of an RTF page that gives its RTF text.
 */
public interface TableWriter extends Table {
	/**
	 * The text is RTF, to be placed inside the document's group.
	 */
	String getContents() throws IOException;
}
