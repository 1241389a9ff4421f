package jet.export.util;

/**
 * How the borders of an object meet at its corners ("BorderJoint": 0 square, 1 round) and the
 * radius of round corners in pixels of the resolution asked for.
 */
public class BorderProperties {
	public static final int BORDERJOINT_NONE = 0;
	public static final int BORDERJOINT_ROUND = 1;

	/**
	 * Square corners until set; the radius stays 0 until set and is given in pixels at the
	 * resolution the adapter was asked for.
	 */
	private int borderJoint = BORDERJOINT_NONE;
	private int roundJointRadius;

	public int getBorderJoint() {
		return borderJoint;
	}

	public void setBorderJoint(int borderJoint) {
		this.borderJoint = borderJoint;
	}

	public int getRoundJointRadius() {
		return roundJointRadius;
	}

	public void setRoundJointRadius(int roundJointRadius) {
		this.roundJointRadius = roundJointRadius;
	}
}
