/*
 * Collects flow content for a page header in the order it is added and renders it as one RTF
 * header group; position and page info are only stored and handed back, and the footer writer
 * reuses group with the name footer.
 */
package jet.export.rtf.imp;

import java.util.Vector;

import jet.export.rtf.api.PageHeader;
import jet.export.rtf.api.PageInfo;
import jet.export.rtf.api.flow.FlowObj;

/**
 * The header of an RTF page as RTF text: a header group holding its flow content.
 */
class RtfPageHeaderWriter implements PageHeader {
	private int position;
	private Vector flows = new Vector();
	private PageInfo pageInfo;

	RtfPageHeaderWriter(int position) {
		this.position = position;
	}

	public int getPosition() {
		return position;
	}

	public void addFlowObject(FlowObj flowObj) {
		flows.addElement(flowObj);
	}

	void setPageInfo(PageInfo pageInfo) {
		this.pageInfo = pageInfo;
	}

	PageInfo getPageInfo() {
		return pageInfo;
	}

	String getContents() {
		return group("header", flows);
	}

	/**
	 * Each element must be a FlowObj or the cast throws; with no flows the result is an empty
	 * paragraph, "{\header \pard\plain \par}" and a newline.
	 */
	static String group(String name, Vector flows) {
		StringBuffer sb = new StringBuffer("{\\").append(name).append(" \\pard\\plain ");
		for (int i = 0; i < flows.size(); i++)
			sb.append(((FlowObj) flows.elementAt(i)).getContents()).append('\n');
		return sb.append("\\par}\n").toString();
	}
}
