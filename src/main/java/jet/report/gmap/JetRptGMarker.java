package jet.report.gmap;

import jet.controls.JetBoolean;
import jet.controls.JetString;
import jet.controls.JetUnitNumber;
import jet.report.JetRptGroupPanel;

/**
 * A marker of a map: a group of the map's records, one marker per group value, placed at its
 * Location (a place name, or a column bound at run time; the group value when empty). A marker
 * may hold a marker of the next group level.
 */
public class JetRptGMarker extends JetRptGroupPanel {

	public static final int MARKER_TYPE = 33554466;

	public JetString location;
	public JetUnitNumber x, y, width, height;
	public JetBoolean invisible;

	public JetRptGMarker() {
		location = new JetString(this, "Location", "");
		x = new JetUnitNumber(this, "X");
		y = new JetUnitNumber(this, "Y");
		width = new JetUnitNumber(this, "Width");
		height = new JetUnitNumber(this, "Height");
		// A marker is visible by default. Location starts empty, so the group value places the
		// marker.
		invisible = new JetBoolean(this, "Invisible", false);
	}

	public int getObjectType() {
		// This always reports the marker type, whatever object type has been stored.
		return MARKER_TYPE;
	}

	public String getInstancePrefix() {
		return "GMarker";
	}
}
