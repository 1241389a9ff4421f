package jet.reportLogic.objectInfo;

import java.util.Vector;

/**
 * The info of a header band: the table header or a group header.
 */
public class HeaderInfo extends RowInfo {

	// 0 is a header that shows the group name.
	private int headerType = 0;
	/**
	 * False, the default, puts the header above the detail.
	 */
	private boolean verticalToDetail = false;

	public HeaderInfo(Vector displayInfos) {
		super(displayInfos);
	}

	public HeaderInfo(Vector displayInfos, int width, int height) {
		super(displayInfos, width, height);
	}

	public int getHeaderType() {
		return headerType;
	}

	/**
	 * True for a header shown beside the detail rather than above it (an inline header).
	 */
	public boolean isVerticalToDetail() {
		return verticalToDetail;
	}

	public void setVerticalToDetail(boolean verticalToDetail) {
		this.verticalToDetail = verticalToDetail;
	}
}
