package jet.export.rtf.api.writer;

import jet.export.rtf.api.Paragraph;

/**
 * A paragraph of an RTF page that gives its RTF text.
 */
public interface ParagraphWriter extends Paragraph {
	/**
	 * Unlike the other writers, giving the text cannot throw IOException.
	 */
	String getContents();
}
