package jet.export.excel.imp.xls;

/**
 * A picture waiting to be written, with the place it goes and its index in the drawing group.
 */
class ImageStore
{
	private ImgInfo imgInfo;
	private LocInfoImp locInfo;
	private int index;

	ImageStore(ImgInfo imgInfo, LocInfoImp locInfo, int index)
	{
		this.imgInfo = imgInfo;
		this.locInfo = locInfo;
		this.index = index;
	}

	ImgInfo getImgInfo()
	{
		return imgInfo;
	}

	LocInfoImp getLocInfo()
	{
		return locInfo;
	}

	int getIndex()
	{
		return index;
	}
}
