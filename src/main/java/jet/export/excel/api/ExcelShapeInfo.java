package jet.export.excel.api;

/**
 * A shape to put on a sheet (a line, a rectangle, an oval, a round box), made by the factory
 * from its type and border, with its fill.
 */
public interface ExcelShapeInfo
{
	/**
	 * The fill may be a plain colour, a pattern or a gradient; see FillInfo.
	 */
	void setFill(FillInfo fill);

	/** the corner of a round box, in inches */
	void setRoundBoxCorner(double corner);
}
