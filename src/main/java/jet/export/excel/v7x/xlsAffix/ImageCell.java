package jet.export.excel.v7x.xlsAffix;

import java.awt.Image;

import jet.datastream.DSPicture;
import jet.export.excel.api.LocInfo;

/**
 * A picture or a ready image held back until the cells of its rows are written, with the area of
 * the sheet it covers.
 */
public class ImageCell {
	public LocInfo picLoc;
	/** whether image holds a ready image rather than cell a picture */
	public boolean isImage;
	public Image image;
	public DSPicture cell;

	public ImageCell(LocInfo picLoc, Image image) {
		this.picLoc = picLoc;
		this.image = image;
		this.isImage = true;
	}

	/**
	 * isImage stays false and image stays null here, so readers must check isImage before choosing
	 * between image and cell.
	 */
	public ImageCell(LocInfo picLoc, DSPicture cell) {
		this.picLoc = picLoc;
		this.cell = cell;
	}
}
