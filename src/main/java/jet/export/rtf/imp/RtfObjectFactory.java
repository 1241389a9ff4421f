package jet.export.rtf.imp;

import jet.export.rtf.api.DocPage;
import jet.export.rtf.api.ObjectFactory;
import jet.export.rtf.api.PageInfo;
import jet.export.rtf.api.RTFDoc;
import jet.export.util.Cache;

/**
 * Makes an RTF document (RTFDocWriter) in the encoding and its pages (PageWriter); the first page
 * also writes the settings of the whole document.
 */
public class RtfObjectFactory implements ObjectFactory {
	private RTFDocWriter doc;
	private boolean firstPage = true;

	public RtfObjectFactory(Cache cache, String encoding) {
		doc = new RTFDocWriter(cache, encoding);
	}

	public RTFDoc getDoc() {
		return doc;
	}

	public DocPage createPage(PageInfo pageInfo) {
		// Only the first page this factory makes gets true, so only that page writes the settings
		// of the whole document. All pages share the one global doc.
		DocPage page = new PageWriter(pageInfo, doc.getGlobalDoc(), firstPage);
		firstPage = false;
		return page;
	}
}
