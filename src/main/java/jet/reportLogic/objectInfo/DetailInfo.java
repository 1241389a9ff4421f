package jet.reportLogic.objectInfo;

import java.util.Vector;

/**
 * The info of a detail band and of how its records are laid out.
 */
public class DetailInfo extends RowInfo {

	private boolean parallel;
	private boolean tileDetail;
	private boolean tileHorizontal;
	private String objectInstName;
	// Space kept between the fields and the edges of the band.
	private int horizontalGap = 0;
	private int verticalGap = 0;

	/**
	 * The size is left to the one-argument RowInfo constructor; the next constructor passes width
	 * and height. objectInstName stays null until set.
	 */
	public DetailInfo(Vector displayInfos, boolean parallel, boolean tileDetail, boolean tileHorizontal) {
		super(displayInfos);
		this.parallel = parallel;
		this.tileDetail = tileDetail;
		this.tileHorizontal = tileHorizontal;
	}

	public DetailInfo(Vector displayInfos, int width, int height, boolean parallel, boolean tileDetail,
			boolean tileHorizontal) {
		super(displayInfos, width, height);
		this.parallel = parallel;
		this.tileDetail = tileDetail;
		this.tileHorizontal = tileHorizontal;
	}

	public boolean isParallel() {
		return parallel;
	}

	/**
	 * True when the records are tiled across the band instead of listed one below the other.
	 */
	public boolean isTileDetail() {
		return tileDetail;
	}

	public boolean isTileHorizontal() {
		return tileHorizontal;
	}

	/**
	 * The instance name of the detail panel this info was made from.
	 */
	public String getObjectInstName() {
		return objectInstName;
	}

	public void setObjectInstName(String objectInstName) {
		this.objectInstName = objectInstName;
	}

	public int getHorizontalGap() {
		return horizontalGap;
	}

	public int getVerticalGap() {
		return verticalGap;
	}
}
