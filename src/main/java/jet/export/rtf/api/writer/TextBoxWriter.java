package jet.export.rtf.api.writer;

import java.io.IOException;

import jet.export.rtf.api.TextBox;

/**
 * A text box of an RTF page that gives its RTF text.
 */
public interface TextBoxWriter extends TextBox {
	/**
	 * The text is RTF, to be placed inside the document's group.
	 */
	String getContents() throws IOException;
}
