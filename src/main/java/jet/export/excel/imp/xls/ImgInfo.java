package jet.export.excel.imp.xls;

import java.awt.Color;
import java.awt.Image;

import jet.export.excel.api.ExcelImageInfo;
import jet.export.excel.api.HyperLink;
import jet.export.excel.api.LineStyle;

/**
 * A picture for a BIFF sheet: the image, its link, and the colour, weight (points) and dash
 * style of its border. The sheet marks it free to be reused once it has been written or
 * copied.
 */
public class ImgInfo implements ExcelImageInfo
{
	private Image img;
	private HLink link;
	private Color bColor;
	private double bWeight;
	private short bStyle;
	/** the picture's property flags in the drawing, 0 for the default */
	short pictureFlags;
	private boolean canBeReuse;

	public ImgInfo(Image img)
	{
		this.img = img;
	}

	public Image getImg()
	{
		return img;
	}

	public void setLink(HyperLink link)
	{
		// A HyperLink of another class is rebuilt as an HLink from its text and type, and its tip
		// is not carried over.
		if (link == null || link instanceof HLink)
			this.link = (HLink)link;
		else
			this.link = new HLink(link.getLinkString(), null, link.getType());
	}

	public HLink getLink()
	{
		return link;
	}

	/** a line without a colour leaves the picture without a border */
	public void setBorderStyle(LineStyle lineStyle)
	{
		// Only LineStyleImp is accepted here, and any other implementation throws
		// ClassCastException.
		LineStyleImp line = (LineStyleImp)lineStyle;
		bColor = line.getColor();
		if (bColor == null) {
			bWeight = 0;
			bStyle = 0;
		} else {
			bWeight = line.getWidth();
			bStyle = line.getStyle();
		}
	}

	public Color getBColor()
	{
		return bColor;
	}

	public double getBWeight()
	{
		return bWeight;
	}

	public short getBStyle()
	{
		return bStyle;
	}

	/** a copy kept by a sheet that writes the picture later, so this one can be reused */
	ImgInfo copy()
	{
		// The copy shares the same HLink object, and its canBeReuse stays false.
		ImgInfo info = new ImgInfo(img);
		info.link = link;
		info.bColor = bColor;
		info.bWeight = bWeight;
		info.bStyle = bStyle;
		info.pictureFlags = pictureFlags;
		return info;
	}

	public boolean isCanBeReuse()
	{
		return canBeReuse;
	}

	public void setCanBeReuse(boolean canBeReuse)
	{
		this.canBeReuse = canBeReuse;
	}
}
