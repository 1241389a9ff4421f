package jet.export.util;

import java.awt.Canvas;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.datastream.Communicator;
import jet.datastream.DSContainable;
import jet.datastream.DSReference;
import jet.datastream.JRObjectResult;
import jet.report.JetRptReportBody;
import jet.report.JetRptSection;

/**
 * What the exporters of every format share: stopping when the engine is stopped, waiting for
 * images, and walking the result objects of a page.
 */
public class ExportUtil {
	/**
	 * MediaTracker needs a component; this one is only used to track loading and is never shown.
	 */
	private static final Canvas observer = new Canvas();

	/** Throws when the engine making the report has been asked to stop. */
	public static void checkStop(Communicator commu) throws JRStopEngineException {
		if (commu != null && commu.isBeStopping())
			throw new JRStopEngineException();
	}

	/** Blocks until the image is loaded, so its size and pixels can be read. */
	public static void waitImage(Image image) {
		// A BufferedImage already holds its pixels, so there is nothing to wait for.
		if (image == null || image instanceof BufferedImage)
			return;
		MediaTracker tracker = new MediaTracker(observer);
		tracker.addImage(image, 0);
		try {
			tracker.waitForID(0);
		} catch (InterruptedException e) {
			// The interrupt is kept set for the caller; the image may then be only partly loaded.
			Thread.currentThread().interrupt();
		}
		tracker.removeImage(image, 0);
	}

	/** The result objects in a page or container, in their order; empty when it has none. */
	public static List getContainerChildren(DSContainable container) {
		Vector children = container.getChildren();
		// A new empty list when there are none, so callers can loop without a null check;
		// otherwise the container's own Vector is returned.
		return children == null ? new Vector() : children;
	}

	/**
	 * Gives the section or report body a container was made from the column layout (the row and
	 * column of each object) the columned exports place its objects by, when it has objects and
	 * none of them a place yet, as a report built without the designer's column layout has none.
	 */
	public static void layOutColumns(JRObjectResult container) {
		Object template = container.getTemplate();
		// A section is laid out only when it has children and is not yet defined; a report body is
		// laid out again on every call.
		if (template instanceof JetRptSection && ((JetRptSection) template).getChildren().size() > 0
				&& !((JetRptSection) template).isDefined())
			((JetRptSection) template).updateCor();
		else if (template instanceof JetRptReportBody)
			((JetRptReportBody) template).updateCor();
	}

	/** Follows references (object type 8192) to the object they stand for. */
	public static JRObjectResult getRealObject(JRObjectResult result) {
		// Loops, so a reference to a reference is followed to the end; null gives null.
		while (result != null && result.getObjectType() == 8192)
			result = ((DSReference) result).getRefData();
		return result;
	}
}
