package jet.reportLogic.builder;

import java.util.Hashtable;

import jet.report.JRObjectTemplate;

/**
 * Resizes a crosstab by a scale, the objects inside it with it.
 */
public class ResizeCrosstableBuilder extends ResizeObjectsActionBuilder {

	public ResizeCrosstableBuilder(Object report, JRObjectTemplate obj, int actionMode, double widthScale,
			double heightScale, boolean deep) {
		// A fresh done table, so no object is skipped because of an earlier build.
		super(report, single(obj), new Hashtable(), actionMode, widthScale, heightScale, deep);
	}
}
