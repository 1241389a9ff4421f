package jet.export.excel.v7x.xlsAffix;

import jet.export.excel.api.HyperLink;
import jet.export.excel.api.LocInfo;

/**
 * An object of a page placed on the grid of a sheet: its kind (0 text, 1 chart, 2 image, 4 image
 * of a field, 5 title), its place and the size of its grid area (report units), the size of the
 * object itself (oWidth, oHeight) for images, the result it stands for, and, once placed, its
 * link and cell area.
 */
public class Cell {
	public int type;
	public int x, y, width, height;
	public int oWidth, oHeight;
	public Object obj;
	/** whether the object is a field of a database column */
	public boolean isDBField;
	/**
	 * The link, the cell area and the text stay null until set; an empty cell also has a null obj
	 * and zero sizes.
	 */
	private HyperLink hyperLink;
	private LocInfo loc;
	private String value;

	/** an empty cell */
	public Cell() {
	}

	public Cell(int type, int x, int y, int width, int height, Object obj) {
		// Without an object size, the object fills its whole grid area.
		this(type, x, y, width, height, width, height, obj);
	}

	public Cell(int type, int x, int y, int width, int height, int oWidth, int oHeight, Object obj) {
		this.type = type;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.oWidth = oWidth;
		this.oHeight = oHeight;
		this.obj = obj;
	}

	public HyperLink getHyperLink() {
		return hyperLink;
	}

	public void setHyperLink(HyperLink hyperLink) {
		this.hyperLink = hyperLink;
	}

	public LocInfo getLoc() {
		return loc;
	}

	public void setLoc(LocInfo loc) {
		this.loc = loc;
	}

	/** the text of the cell, when it was given one */
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
