package jet.export.excel.imp.xls.objWrapper;

import jet.export.excel.api.BlankCell;
import jet.export.excel.api.CellStyle;
import jet.export.excel.api.HyperLink;
import jet.export.excel.imp.xls.HLink;

/**
 * A cell handed to the BIFF sheet: its place, span, style with the index of the XF record the
 * style was registered as, and link. The sheet copies the values into records, then marks the
 * object as free to be reused for the next cell.
 */
public class BlankCellObj implements BlankCell
{
	protected int row;
	protected int col;
	/**
	 * A span of 1 covers only this cell.
	 */
	protected int rowSpan = 1;
	protected int colSpan = 1;
	protected CellStyle cellStyle;
	protected short xfIdx;
	protected HLink link;
	/**
	 * This is false until the sheet has copied the values. reset clears it, so the object is not
	 * handed out again while holding a cell not yet copied.
	 */
	protected boolean canBeReuse;

	public BlankCellObj(int row, int col)
	{
		this.row = row;
		this.col = col;
	}

	/** places the object at another cell and clears what the former cell set */
	public void reset(int row, int col)
	{
		this.row = row;
		this.col = col;
		rowSpan = 1;
		colSpan = 1;
		cellStyle = null;
		xfIdx = 0;
		link = null;
		canBeReuse = false;
	}

	public int getRow()
	{
		return row;
	}

	public int getCol()
	{
		return col;
	}

	public byte getCellType()
	{
		// The cell types are 0 for blank, 1 for number, 2 for label, 3 for formula and 4 for
		// boolean or error.
		return 0;
	}

	public CellStyle getCellStyle()
	{
		return cellStyle;
	}

	public void setCellStyle(CellStyle cellStyle)
	{
		this.cellStyle = cellStyle;
	}

	/** the index of the XF record of the style, 0 for the default format */
	public short getXfIdx()
	{
		return xfIdx;
	}

	public void setXfIdx(short xfIdx)
	{
		this.xfIdx = xfIdx;
	}

	public HyperLink getHyperLink()
	{
		return link;
	}

	/** a link made by another writer is taken over by its text, tip-less */
	public void setHyperLink(HyperLink link)
	{
		// A null link clears the link, and an HLink is kept as given.
		if (link == null || link instanceof HLink)
			this.link = (HLink) link;
		else
			this.link = new HLink(link.getLinkString(), null, link.getType());
	}

	public HLink getLink()
	{
		return link;
	}

	public int getRowSpan()
	{
		return rowSpan;
	}

	public void setRowSpan(int rowSpan)
	{
		this.rowSpan = rowSpan;
	}

	public int getColSpan()
	{
		return colSpan;
	}

	public void setColSpan(int colSpan)
	{
		this.colSpan = colSpan;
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
