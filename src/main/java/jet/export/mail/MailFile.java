package jet.export.mail;

import java.util.Vector;

/**
 * The files and text a mail carries: the files attached, the text files making its body, the
 * suffixes of the pictures of HTML files shown in it, its comment, and whether the
 * attachments are zipped.
 */
public interface MailFile {

	/**
	 * These are raw Vectors; what they hold is up to each implementation.
	 */
	Vector getAttachFile();

	Vector getCommentFile();

	Vector getHtmlImageExp();

	String getComment();

	boolean compressAttachFile();

	/** drops the files and the report kept for the mail; one that keeps nothing has nothing to drop */
	default void clear() {
	}
}
