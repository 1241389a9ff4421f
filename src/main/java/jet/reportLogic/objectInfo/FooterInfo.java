package jet.reportLogic.objectInfo;

import java.util.Vector;

/**
 * The info of a footer band: the table footer or a group footer.
 */
public class FooterInfo extends RowInfo {

	// 0 is a footer that shows the group name.
	private int footerType = 0;

	/**
	 * The band keeps its fields in a vector of its own and becomes the parent of each field info.
	 */
	public FooterInfo(Vector displayInfos) {
		super(displayInfos);
	}

	public FooterInfo(Vector displayInfos, int width, int height) {
		super(displayInfos, width, height);
	}

	public int getFooterType() {
		return footerType;
	}
}
