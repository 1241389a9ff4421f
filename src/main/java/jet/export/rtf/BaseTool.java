package jet.export.rtf;

import com.mirevo.util.JRLog;

import java.awt.Color;

import jet.datastream.DSContainer;
import jet.datastream.DSPage;
import jet.datastream.JRObjectResult;
import jet.datastream.JRVisiableResult;
import jet.util.Propertiable;

/**
 * Reading the properties and places of results, for the RTF export and its layout of tables.
 */
public class BaseTool {

	/** the number of the property, 0 when it is missing */
	protected int getIntProperty(JRObjectResult result, String name) {
		Propertiable property = result.getPropertyByName(name);
		Object value = property == null ? null : property.getObject();
		// A value that is not a Number throws ClassCastException.
		return value == null ? 0 : ((Number) value).intValue();
	}

	/** the colour of the property, null when it is missing */
	protected Color getColorProperty(JRObjectResult result, String name) {
		Propertiable property = result.getPropertyByName(name);
		return property == null ? null : (Color) property.getObject();
	}

	/** the number of a property the result must have */
	protected int getNewIntProperty(JRVisiableResult result, String name) {
		// Throws NullPointerException when the property is missing.
		return ((Number) result.getPropertyByName(name).getObject()).intValue();
	}

	/** the colour of a property the result must have */
	protected Color getNewColorProperty(JRVisiableResult result, String name) {
		return (Color) result.getPropertyByName(name).getObject();
	}

	/**
	 * The y of a container relative to the start position of what holds it; on a page its own
	 * y.
	 */
	protected int getY(DSContainer container, int startYPos) {
		// Only a container placed directly on a page keeps its own y.
		if (container.getParent() instanceof DSPage)
			return container.getY();
		// For example, y 500 in a holder starting at 200 gives 300.
		return container.getY() - startYPos;
	}

	/** Logs that the report at the index of the list is missing, so nothing is exported for it. */
	protected void logCommunicatorNullInfo(int index) {
		// Logs only when error level 2 is on.
		if (JRLog.isError(2))
			JRLog.error(2, "The report " + index + " of the export is missing and is skipped");
	}
}
