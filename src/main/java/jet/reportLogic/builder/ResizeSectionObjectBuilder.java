package jet.reportLogic.builder;

import java.util.Hashtable;

import jet.report.JRObjectTemplate;

/**
 * Resizes a banded object by a scale, the objects inside it with it.
 */
public class ResizeSectionObjectBuilder extends ResizeObjectsActionBuilder {

	public ResizeSectionObjectBuilder(Object report, JRObjectTemplate obj, int actionMode, double widthScale,
			double heightScale, boolean deep) {
		// A fresh done table, so no object is skipped because of an earlier build.
		super(report, single(obj), new Hashtable(), actionMode, widthScale, heightScale, deep);
	}
}
