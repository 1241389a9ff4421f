package jet.report.gmap;

import java.util.HashMap;
import java.util.Vector;

import jet.controls.JetString;
import jet.report.JetRptDataContainer;

/**
 * A geographic map: the places of a geographic data file (an XML file, found in the GIS folder
 * or beside the report) with markers that group the records by place.
 */
public class JetRptGMap extends JetRptDataContainer {

	/** the name of the geographic data file; ".xml" may be left out */
	public JetString geographicData;

	public JetRptGMap() {
		geographicData = new JetString(this, "GeographicData", "");
		// This is the map type. Its markers report 33554466 as their own type.
		setObjectType(33554465);
	}

	public String getInstancePrefix() {
		return "GMap";
	}

	public String getGeographicdata() {
		return geographicData.get();
	}

	/** The markers of the map, the groups of its records, in a new vector. */
	public Vector getGroupMarkers() {
		Vector markers = new Vector();
		Vector children = getChildren();
		// Only direct children are collected, not markers held inside other markers.
		for (int i = 0; i < children.size(); i++) {
			if (children.elementAt(i) instanceof JetRptGMarker) {
				markers.addElement(children.elementAt(i));
			}
		}
		return markers;
	}

	private static HashMap indecialMapCache = null;

	public HashMap getIndecialMap() {
		if (indecialMapCache == null) {
			synchronized (getClass()) {
				if (indecialMapCache == null) {
					HashMap map = new HashMap();
					HashMap superMap = super.getIndecialMap();
					map.putAll(superMap);
					// The new property takes the inherited entry count as its index. With 40
					// inherited entries, GeographicData gets 40.
					map.put("GeographicData", new Integer(superMap.size()));
					indecialMapCache = map;
				}
			}
		}
		return indecialMapCache;
	}
}
