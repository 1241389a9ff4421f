package jet.export.util;

import guitools.toolkit.Unit;
import jet.datastream.JRVisiableResult;

/**
 * Reads the border joint of a result for drawing at a resolution.
 */
public class DrawBorderAdapter {
	private DrawBorderAdapter() {
	}

	/**
	 * @param resolution the dots per inch the radius is given in
	 */
	public static BorderProperties ConvertBorderProperties(JRVisiableResult result, int resolution) {
		BorderProperties p = new BorderProperties();
		p.setBorderJoint(CCUtil.getIntPropertyByName(result, "BorderJoint"));
		// The radius is rounded to whole report units before it is turned into pixels, so
		// fractions of a unit are lost.
		p.setRoundJointRadius(Unit.convertUnitToPixel(Math.round(CCUtil.getFloatPropertyByName(result, "RoundJointRadius")), resolution));
		return p;
	}
}
