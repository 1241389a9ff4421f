package jet.export.excel.api;

/**
 * The fill of a shape or a chart part: a plain colour, a pattern or a gradient.
 */
public interface FillInfo
{
	/** true for a fill of one colour (a ColorFillInfo) */
	boolean isColorFill();
}
