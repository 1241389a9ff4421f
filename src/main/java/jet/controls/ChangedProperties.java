package jet.controls;

import java.util.Hashtable;

/**
 * Properties renamed since older report versions, by class: old name to an array whose first
 * element is the current name.
 */
public class ChangedProperties {
	/**
	 * Only the references are final; the tables themselves are shared and start empty.
	 */
	public static final Hashtable htJetRptChartPlatform = new Hashtable();
	public static final Hashtable htJetRptChartCoordinatepaper = new Hashtable();
}
