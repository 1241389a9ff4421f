package jet.export.rtf.api;

import java.io.BufferedOutputStream;
import java.io.IOException;

/**
 * An RTF document being built: its shared tables (the global doc), its properties and its pages,
 * written out in order by output.
 */
public interface RTFDoc {
	/**
	 * The global doc hands out the font and color indexes, shape ids and stacking order that the
	 * pages use.
	 */
	GlobalDoc getGlobalDoc();

	void setAuthor(String author);

	void setCompany(String company);

	/** the text printed at the top of every page, null for none */
	void setPrintPageHeader(String printPageHeader);

	/** the text printed at the bottom of every page, null for none */
	void setPrintPageFooter(String printPageFooter);

	void addPage(DocPage page) throws IOException;

	/** writes the whole document and lets go of its pages */
	void output(BufferedOutputStream out) throws IOException;

	void free();
}
