package jet.thinviewer;

import java.awt.Image;

import jet.datastream.DSGMap;

/**
 * STAND-IN for the web map of a result page. Its picture comes from an outside map service that
 * the browser asks at view time; no such service is reached here, so there is no image to give
 * and exports leave the web map out.
 */
public class JReportGoogleMap {
	/** Always null: the web map has no picture without the map service. */
	public Image getMapImage(DSGMap map) {
		return null;
	}
}
