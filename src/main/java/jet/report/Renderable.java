package jet.report;

import jet.report.mode.common.RptRenderer;

/**
 * A report object that a report mode can draw with one of several renderers: the render types
 * it can be drawn with, and the renderer its mode uses now (null outside a mode).
 */
public interface Renderable {

	/**
	 * The render types a report mode may choose from for this object.
	 */
	public int[] getCanUsedRenderTypes();

	public RptRenderer getCurrentUsedRenderer();
}
