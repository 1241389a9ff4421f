package jet.export.excel.imp.xls;

/**
 * A shape waiting to be written, with the place it goes.
 */
class ShapeStore
{
	/**
	 * Holds the two references as given; nothing here checks them for null.
	 */
	private ShapesInfo shapeInfo;
	private LocInfoImp locInfo;

	ShapeStore(ShapesInfo shapeInfo, LocInfoImp locInfo)
	{
		this.shapeInfo = shapeInfo;
		this.locInfo = locInfo;
	}

	ShapesInfo getShapeInfo()
	{
		return shapeInfo;
	}

	LocInfoImp getLocInfo()
	{
		return locInfo;
	}
}
