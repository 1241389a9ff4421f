package jet.export.rtf.api;

/**
 * Makes the document of an RTF export and its pages.
 */
public interface ObjectFactory {
	/** the document, the same one on every call */
	RTFDoc getDoc();

	/** a new page of the document, on paper of the page info */
	DocPage createPage(PageInfo pageInfo);
}
