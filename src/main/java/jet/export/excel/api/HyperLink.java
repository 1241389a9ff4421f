package jet.export.excel.api;

/**
 * A link of a cell or a picture. Type 8 jumps to a place in the workbook (such as
 * Sheet2!3:5); the other types open a URL, a mail address or a file.
 */
public interface HyperLink
{
	/**
	 * For type 8 a place such as Sheet2!3:5; otherwise the URL, mail address or file.
	 */
	String getLinkString();

	int getType();
}
