package jet.reportLogic.objectInfo;

import java.util.List;
import java.util.Vector;

/**
 * The info of a text in a map area: the area's name (type 320) or the value of a column (type
 * 321), with its place, its properties and the lines drawn from it.
 */
public class AreaTextInfo extends PropertiesInfo {

	private int textInfoType;
	private String dbColumnText;
	private DisplayFieldInfo basedDisplayFieldInfo;
	private List geometryInfos = new Vector();

	public AreaTextInfo(int textInfoType, String dbColumnText) {
		this.textInfoType = textInfoType;
		this.dbColumnText = dbColumnText;
	}

	public int getTextInfoType() {
		return textInfoType;
	}

	/**
	 * The column a type 321 text shows.
	 */
	public String getDbColumnText() {
		return dbColumnText;
	}

	/**
	 * The text shown, or, when changeBy is set, what the text is taken from.
	 */
	public void setTexture(String text, boolean changeBy) {
		setProperty("Text", text, changeBy);
	}

	public void setLocation(int x, int y) {
		// Stored as decimal text, as setSize does with the sizes.
		setProperty("X", String.valueOf(x), false);
		setProperty("Y", String.valueOf(y), false);
	}

	public void setSize(int width, int height) {
		setProperty("Width", String.valueOf(width), false);
		setProperty("Height", String.valueOf(height), false);
	}

	/**
	 * The info of the map field the text is based on.
	 */
	public void setBasedDislayFieldInfo(DisplayFieldInfo basedDisplayFieldInfo) {
		this.basedDisplayFieldInfo = basedDisplayFieldInfo;
	}

	public List getGeometryInfos() {
		return geometryInfos;
	}

	public void setGeometryInfos(List geometryInfos) {
		// Null is stored as an empty list, so getGeometryInfos never returns null.
		this.geometryInfos = geometryInfos == null ? new Vector() : geometryInfos;
	}
}
