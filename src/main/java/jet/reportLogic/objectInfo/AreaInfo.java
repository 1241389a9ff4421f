package jet.reportLogic.objectInfo;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import jet.controls.JetProperty;
import jet.report.JetRptArea;

/**
 * The info of an area of a map: its shape (type and coordinates), its properties and its texts.
 * The area of type 0 is the default area, whose settings the other areas may use.
 */
public class AreaInfo extends PropertiesInfo implements FormattedInfo {

	public static final int AREATYPE_DEFAULT = 0;

	private List areaTextInfos = new Vector();

	public AreaInfo() {
	}

	public AreaInfo(int areaType, String coordinates) {
		// Stored as text; getAreaType reads it back as a number.
		setProperty("Type", String.valueOf(areaType), false);
		setProperty("Coordinates", coordinates, false);
	}

	/**
	 * The values a new area has for the properties the default area controls.
	 */
	public static Hashtable getConditionDefault() {
		Hashtable defaults = new Hashtable();
		// A fresh area supplies the built-in values of the properties the default area controls.
		JetRptArea area = new JetRptArea();
		List names = JetRptArea.getUseDefaultCtrlPropNames();
		for (int i = 0; i < names.size(); i++) {
			JetProperty property = area.nameToProperty((String) names.get(i));
			// Properties that are missing or have no unit string are left out of the result.
			if (property != null && property.toUnitString() != null) {
				defaults.put(names.get(i), property.toUnitString());
			}
		}
		return defaults;
	}

	/**
	 * 0 the default area; the others are shapes (1 a rectangle, 2 a circle, 3 and 4 polygons).
	 */
	public int getAreaType() {
		// AREATYPE_DEFAULT is the fallback passed, so an area without a usable type counts as the
		// default area.
		return intProperty("Type", AREATYPE_DEFAULT);
	}

	public String getCoordinates() {
		return getPropertyVal("Coordinates");
	}

	/**
	 * Where each part of a shape of several parts starts in its coordinates.
	 */
	public String getCoordinateParts() {
		String parts = getPropertyVal("CoordParts");
		// Without CoordParts the shape has a single part that starts at 0.
		return parts == null ? "0" : parts;
	}

	public boolean isDefaultArea() {
		return getAreaType() == AREATYPE_DEFAULT;
	}

	/**
	 * True when the area's shape comes from a database rather than from its coordinates.
	 */
	public boolean isFromDataBase() {
		// Only "true", in any case, gives true; a missing value gives false.
		return Boolean.valueOf(getPropertyVal("FromDatabase")).booleanValue();
	}

	public List getAreaTextInfos() {
		return areaTextInfos;
	}

	public void setAreaTextInfo(List areaTextInfos) {
		// Null is stored as an empty list, so getAreaTextInfos never returns null.
		this.areaTextInfos = areaTextInfos == null ? new Vector() : areaTextInfos;
	}

	/**
	 * The texts of the area among the children read.
	 */
	public void setXMLChildren(List children) {
		// Replaces any earlier texts, and children of other kinds are ignored.
		areaTextInfos = new Vector();
		for (int i = 0; i < children.size(); i++) {
			if (children.get(i) instanceof AreaTextInfo) {
				areaTextInfos.add(children.get(i));
			}
		}
	}
}
