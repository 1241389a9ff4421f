package jet.export.excel.v7x.xlsAffix;

import java.awt.Image;

import jet.export.excel.api.CellStyle;
import jet.export.excel.api.HyperLink;
import jet.export.excel.api.LocInfo;

/**
 * An image drawn for an object (a chart, a map, a field shown as a picture) with its size in
 * report units, its link, the style of the cells under it and, once placed, its area of the
 * sheet.
 */
public class ImageLink {
	public Image img;
	public int width;
	public int height;
	private HyperLink link;
	private CellStyle style;
	private LocInfo loc;

	/**
	 * The style and loc start null, and loc is only set once the image is placed, so a null loc
	 * means it is not on the sheet yet.
	 */
	public ImageLink(Image img, int width, int height, HyperLink link) {
		this.img = img;
		this.width = width;
		this.height = height;
		this.link = link;
	}

	public HyperLink getLink() {
		return link;
	}

	public CellStyle getStyle() {
		return style;
	}

	public void setStyle(CellStyle style) {
		this.style = style;
	}

	public LocInfo getLoc() {
		return loc;
	}

	public void setLoc(LocInfo loc) {
		this.loc = loc;
	}
}
