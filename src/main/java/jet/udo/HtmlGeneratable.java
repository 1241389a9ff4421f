package jet.udo;

/**
 * A result that links to pages, as the PDF and HTML exports write them.
 */
public interface HtmlGeneratable {

	/**
	 * The URLs the result links to, the main one first.
	 */
	public String[] getHyperLinks();
}
