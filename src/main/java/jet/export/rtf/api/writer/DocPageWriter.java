package jet.export.rtf.api.writer;

import java.io.IOException;

import jet.export.rtf.api.DocPage;

/**
 * A page of an RTF document that gives its RTF text.
 */
public interface DocPageWriter extends DocPage {
	/**
	 * The text is RTF, to be placed inside the document's group.
	 */
	String getContents() throws IOException;
}
