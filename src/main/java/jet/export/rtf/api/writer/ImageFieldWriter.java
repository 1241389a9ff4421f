package jet.export.rtf.api.writer;

import java.io.IOException;

import jet.export.rtf.api.Field;

/**
 * A image field of an RTF page that gives its RTF text.
 */
public interface ImageFieldWriter extends Field {
	/**
	 * The text is RTF, to be placed inside the document's group.
	 */
	String getContents() throws IOException;
}
