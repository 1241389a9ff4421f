package jet.reportLogic.objectInfo;

import java.util.Vector;

/**
 * The info of a line or shape drawn in a map: its kind (5 a line, 4 a box, 3 an arc, 6 an oval,
 * 7 a round box, 322 a poly line) and its points, each maybe attached to an object.
 */
public class GeometryObjInfo extends PropertiesInfo {

	/**
	 * One point of the shape.
	 */
	public static class GPointInfo {

		private Object attachedObj;
		private int[] coordinate;

		GPointInfo(Object attachedObj, int x, int y) {
			this.attachedObj = attachedObj;
			// The array is kept and handed out as is, so a caller that writes into it moves the
			// point.
			this.coordinate = new int[] { x, y };
		}

		/**
		 * The object the point is attached to, or null.
		 */
		public Object getAttachedObj() {
			return attachedObj;
		}

		/**
		 * x and y.
		 */
		public int[] getCoordinate() {
			return coordinate;
		}
	}

	private int geometryType;
	private Vector points = new Vector();

	public GeometryObjInfo(int geometryType) {
		this.geometryType = geometryType;
	}

	public int getGeometryType() {
		return geometryType;
	}

	/**
	 * Adds a point after those there are.
	 */
	public void appendAttachPos(Object attachedObj, int x, int y) {
		// Points keep the order they were appended in, so index 0 is always the first point given.
		points.addElement(new GPointInfo(attachedObj, x, y));
	}

	public int getGPointInfoCount() {
		return points.size();
	}

	public GPointInfo getGPointInfoAt(int index) {
		// An index outside 0 to getGPointInfoCount() - 1 throws ArrayIndexOutOfBoundsException.
		return (GPointInfo) points.elementAt(index);
	}
}
