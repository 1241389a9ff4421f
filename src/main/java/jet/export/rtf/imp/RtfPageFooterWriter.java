package jet.export.rtf.imp;

import java.util.Vector;

import jet.export.rtf.api.PageFooter;
import jet.export.rtf.api.PageInfo;
import jet.export.rtf.api.flow.FlowObj;

/**
 * The footer of an RTF page as RTF text: a footer group holding its flow content.
 */
class RtfPageFooterWriter implements PageFooter {
	private int position;
	private Vector flows = new Vector();
	private PageInfo pageInfo;

	RtfPageFooterWriter(int position) {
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

	String getContents() {
		// Uses the header's layout, so footer and header are written alike: one paragraph holding
		// every flow.
		return RtfPageHeaderWriter.group("footer", flows);
	}
}
