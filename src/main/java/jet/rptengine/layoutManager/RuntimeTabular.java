package jet.rptengine.layoutManager;

import java.util.Vector;

import jet.util.IntKeyHashtable;
import jet.util.IntVector;

/**
 * The grid of a tabular while it is laid out: the row heights and column widths (grown when the
 * tabular sizes itself to its content), the cells with the grid positions they cover, the page
 * breaks its groups ask for, and the chunks already printed. A tabular that runs over pages is
 * printed in chunks, one per page, indexed from 0: down the rows when it is a vertical report,
 * across the columns otherwise. Positions are in the units of the grid sizes; spacing goes
 * before every row (column) and after the last one.
 */
public class RuntimeTabular
{
	/** Template cells (JetRptTabularCell) by cell index. */
	public IntKeyHashtable jetCells = new IntKeyHashtable();
	/** Grid rows (columns) a page break goes before. */
	public IntVector pagebreakAtBegin = new IntVector();
	/** Grid rows (columns) a page break goes after. */
	public IntVector pagebreakAtEnd = new IntVector();
	public IntVector curPagebreakAtBegin = new IntVector();
	public IntVector curPagebreakAtEnd = new IntVector();
	/** int[2] {first, last} grid ranges that may not be split over pages. */
	public Vector canCrossPage = new Vector();
	public Vector curCanCrossPage = new Vector();
	/**
	 * The cells printed in each chunk: chunk index to an IntKeyHashtable of cell index to
	 * {x, y, width, height} in the chunk.
	 */
	public IntKeyHashtable dsTabular = new IntKeyHashtable();

	private int rowNumber;
	private int columnNumber;
	private IntKeyHashtable cells = new IntKeyHashtable();
	/**
	 * Cell indexes are handed out as 0, 1, 2, … and never reused.
	 */
	private int nextIndex = 0;
	private IntVector heightList;
	private IntVector widthList;
	private IntVector initHeightList;
	private IntVector initWidthList;
	private int vSpacing;
	private int hSpacing;
	private boolean vReport = true;
	private boolean vAutoSize;
	private boolean hAutoSize;
	/**
	 * -1 means no chunk is printed yet, so the chunk being laid out is 0.
	 */
	private int processedMaxTabularIndex = -1;
	// chunk index to {width, height}
	private IntKeyHashtable dsSizes = new IntKeyHashtable();

	public RuntimeTabular(int rowNumber, int columnNumber)
	{
		this.rowNumber = rowNumber;
		this.columnNumber = columnNumber;
		heightList = new IntVector(rowNumber);
		widthList = new IntVector(columnNumber);
	}

	public void setVSpacing(int vSpacing)
	{
		this.vSpacing = vSpacing;
	}

	public void setHSpacing(int hSpacing)
	{
		this.hSpacing = hSpacing;
	}

	public void setHeightList(IntVector heightList)
	{
		this.heightList = heightList;
	}

	public void setWidthList(IntVector widthList)
	{
		this.widthList = widthList;
	}

	public void setInitHeightList(IntVector initHeightList)
	{
		this.initHeightList = initHeightList;
	}

	public void setInitWidthList(IntVector initWidthList)
	{
		this.initWidthList = initWidthList;
	}

	/**
	 * True when the tabular runs down over pages (chunks of rows), false across (chunks of
	 * columns).
	 */
	public void setVReport(boolean vReport)
	{
		this.vReport = vReport;
	}

	public void setVAutoSize(boolean vAutoSize)
	{
		this.vAutoSize = vAutoSize;
	}

	public void setHAutoSize(boolean hAutoSize)
	{
		this.hAutoSize = hAutoSize;
	}

	public int generateCellIndex()
	{
		return nextIndex++;
	}

	public void addTabularCell(RuntimeTabularCell cell)
	{
		cells.put(cell.getIndex(), cell);
	}

	/**
	 * The index of the cell of a template cell, -1 when it is none of this tabular's.
	 */
	public int getCellIndex(Object template)
	{
		// Templates are matched by identity, not equals(). This is a linear scan of all cells.
		IntVector keys = jetCells.keys();
		for (int i = 0; i < keys.size(); i++)
			if (jetCells.get(keys.elementAt(i)) == template)
				return keys.elementAt(i);
		return -1;
	}

	/**
	 * The index of the cell covering column x, row y; -1 when none does.
	 */
	public int findTabularCellByGridCell(int x, int y)
	{
		IntVector keys = cells.keys();
		// A linear scan over all cells. -1 when no cell covers the grid position.
		for (int i = 0; i < keys.size(); i++)
			if (((RuntimeTabularCell) cells.get(keys.elementAt(i))).contains(x, y))
				return keys.elementAt(i);
		return -1;
	}

	private RuntimeTabularCell getCell(int index)
	{
		return (RuntimeTabularCell) cells.get(index);
	}

	public int getMinX(int index)
	{
		return getCell(index).getMinX();
	}

	public int getMinY(int index)
	{
		return getCell(index).getMinY();
	}

	public int getMaxX(int index)
	{
		return getCell(index).getMaxX();
	}

	public int getMaxY(int index)
	{
		return getCell(index).getMaxY();
	}

	private static int start(IntVector sizes, int spacing, int i)
	{
		// Leading spacing plus each earlier size and its spacing. Example: sizes {20, 30} with
		// spacing 2 start at 2 and 24, and the whole length is 56. Indexes past the list stop at
		// its end.
		int pos = spacing;
		for (int k = 0; k < i && k < sizes.size(); k++)
			pos += sizes.elementAt(k) + spacing;
		return pos;
	}

	private static int span(IntVector sizes, int spacing, int first, int last)
	{
		int size = 0;
		for (int k = first; k <= last && k < sizes.size(); k++)
			size += sizes.elementAt(k);
		// Spacing counts only between the spanned rows (columns), not around them. Example: {20,
		// 30} with spacing 2 spanning 0..1 gives 52.
		return size + (last - first) * spacing;
	}

	/**
	 * The grid index holding the position. A start position belongs to the row (column) it
	 * begins, an end position to the one it closes.
	 */
	private static int indexAt(IntVector sizes, int spacing, int pos, boolean isStart)
	{
		int end = spacing;
		for (int k = 0; k < sizes.size(); k++)
		{
			end += sizes.elementAt(k) + spacing;
			// Each index ends after its trailing spacing. Example: with {20, 30} and spacing 2,
			// row 0 ends at 24, so start 24 is row 1 and end 24 is row 0.
			if (isStart ? pos < end : pos <= end)
				return k;
		}
		// Positions past the end map to the last index. With an empty list this is -1.
		return sizes.size() - 1;
	}

	public int getRowIndex(int y, boolean isStart)
	{
		return indexAt(heightList, vSpacing, y, isStart);
	}

	public int getColumnIndex(int x, boolean isStart)
	{
		return indexAt(widthList, hSpacing, x, isStart);
	}

	public int getCellX(int index)
	{
		return start(widthList, hSpacing, getMinX(index));
	}

	public int getCellY(int index)
	{
		return start(heightList, vSpacing, getMinY(index));
	}

	public int getCellWidth(int index)
	{
		return span(widthList, hSpacing, getMinX(index), getMaxX(index));
	}

	public int getCellHeight(int index)
	{
		return span(heightList, vSpacing, getMinY(index), getMaxY(index));
	}

	public int getTabularWidth()
	{
		// Includes the spacing after the last column.
		return start(widthList, hSpacing, widthList.size());
	}

	public int getTabularHeight()
	{
		return start(heightList, vSpacing, heightList.size());
	}

	/**
	 * Grows a cell to the width and height (-1 leaves one as it is) by growing its last column
	 * and last row. The cells already laid out (cellIndexes) take their places from the grid
	 * sizes, so they follow the change.
	 */
	public void changeTabularCellWidthHeight(int index, int width, int height, IntVector cellIndexes)
	{
		if (width >= 0)
		{
			int diff = width - getCellWidth(index);
			// Only growth is applied, so a cell never shrinks here. The growth goes into its last
			// column (row). Every cell covering that column widens, and the cells after it move.
			if (diff > 0)
			{
				int col = getMaxX(index);
				widthList.setElementAt(widthList.elementAt(col) + diff, col);
			}
		}
		if (height >= 0)
		{
			int diff = height - getCellHeight(index);
			if (diff > 0)
			{
				int row = getMaxY(index);
				heightList.setElementAt(heightList.elementAt(row) + diff, row);
			}
		}
	}

	public void setProcessedMaxTabularIndex(int index)
	{
		this.processedMaxTabularIndex = index;
	}

	public int getProcessedMaxTabularIndex()
	{
		return processedMaxTabularIndex;
	}

	/**
	 * Keeps the size of a printed chunk.
	 */
	public void setDsTabularWidthHeight(int tabularIndex, int width, int height)
	{
		// Keyed by chunk index. Storing the same chunk again replaces its size.
		dsSizes.put(tabularIndex, new int[] { width, height });
	}

	/**
	 * Where the chunk starts in the whole tabular, down the rows: the heights of the chunks
	 * before it.
	 */
	public int getDsTabularY(int tabularIndex)
	{
		// Sums the heights of the chunks before it. Example: chunks 100 and 80 high put chunk 2 at
		// y 180.
		int y = 0;
		for (int i = 0; i < tabularIndex; i++)
		{
			int[] size = (int[]) dsSizes.get(i);
			if (size != null)
				y += size[1];
		}
		return y;
	}

	/**
	 * Where the chunk starts in the whole tabular, across the columns.
	 */
	public int getDsTabularX(int tabularIndex)
	{
		int x = 0;
		for (int i = 0; i < tabularIndex; i++)
		{
			int[] size = (int[]) dsSizes.get(i);
			if (size != null)
				x += size[0];
		}
		return x;
	}

	/**
	 * The height of the tabular printed up to and with the chunk.
	 */
	public int getProcessedTabularHeight(int tabularIndex)
	{
		// tabularIndex + 1, so the chunk itself is included.
		return getDsTabularY(tabularIndex + 1);
	}

	public int getProcessedTabularWidth(int tabularIndex)
	{
		return getDsTabularX(tabularIndex + 1);
	}

	/**
	 * The height of the cell printed in the chunks before this one.
	 */
	public int getProHeight(int tabularIndex, int index)
	{
		// 3 and 2 are the height and width slots of the {x, y, width, height} entries.
		return processed(tabularIndex, index, 3);
	}

	public int getProWidth(int tabularIndex, int index)
	{
		return processed(tabularIndex, index, 2);
	}

	private int processed(int tabularIndex, int index, int which)
	{
		int done = 0;
		for (int i = 0; i < tabularIndex; i++)
		{
			IntKeyHashtable chunk = (IntKeyHashtable) dsTabular.get(i);
			if (chunk == null)
				continue;
			int[] size = (int[]) chunk.get(index);
			if (size != null)
				done += size[which];
		}
		return done;
	}

	/**
	 * The cell's x in the chunk.
	 */
	public int getDsCellX(int tabularIndex, int index)
	{
		if (vReport)
			return getCellX(index);
		// Across chunks, x is measured from the chunk's start. A cell that began in an earlier
		// chunk is clamped to 0. Example: x 150 in a chunk starting at 100 gives 50.
		return Math.max(0, getCellX(index) - getDsTabularX(tabularIndex));
	}

	public int getDsCellY(int tabularIndex, int index)
	{
		if (!vReport)
			return getCellY(index);
		// Down chunks only split rows, so y alone is shifted. A cell begun in an earlier chunk
		// starts at 0.
		return Math.max(0, getCellY(index) - getDsTabularY(tabularIndex));
	}

	/**
	 * The cell's width left for the chunk: all of it, less what earlier chunks printed when the
	 * chunks go across.
	 */
	public int getDsCellWidth(int tabularIndex, int index)
	{
		if (vReport)
			return getCellWidth(index);
		// Example: a 120-wide cell with 70 printed in earlier chunks has 50 left.
		return getCellWidth(index) - getProWidth(tabularIndex, index);
	}

	public int getDsCellHeight(int tabularIndex, int index)
	{
		if (!vReport)
			return getCellHeight(index);
		return getCellHeight(index) - getProHeight(tabularIndex, index);
	}

	/**
	 * The width the cell of a template takes in the chunk; max when the template is none of
	 * this tabular's cells.
	 */
	public int getCurDsCellWidth(int tabularIndex, Object template, int max)
	{
		int index = getCellIndex(template);
		return index < 0 ? max : getDsCellWidth(tabularIndex, index);
	}

	public int getCurDsCellHeight(int tabularIndex, Object template, int max)
	{
		int index = getCellIndex(template);
		return index < 0 ? max : getDsCellHeight(tabularIndex, index);
	}

	/**
	 * As above, in the chunk being laid out (the one after the last one processed).
	 */
	public int getCurDsCellWidth(Object template, int max)
	{
		// The chunk being laid out is the one after the last one processed, which is 0 while none
		// is processed.
		return getCurDsCellWidth(processedMaxTabularIndex + 1, template, max);
	}

	public int getCurDsCellHeight(Object template, int max)
	{
		return getCurDsCellHeight(processedMaxTabularIndex + 1, template, max);
	}

	/**
	 * {width, height} the content of a cell may take in the chunk: up to the page edge in a
	 * direction the tabular sizes itself in, else the cell's own size left.
	 */
	public int[] getMaxRuntimeCellSpace(int tabularIndex, int index, int pageWidth, int pageHeight)
	{
		// In an autosized direction, content may reach the page edge from the cell's start.
		// Example: a page 500 wide with the cell at x 420 allows 80. Negative results are clamped
		// to 0.
		int width = hAutoSize ? pageWidth - getDsCellX(tabularIndex, index)
				: getDsCellWidth(tabularIndex, index);
		int height = vAutoSize ? pageHeight - getDsCellY(tabularIndex, index)
				: getDsCellHeight(tabularIndex, index);
		return new int[] { Math.max(0, width), Math.max(0, height) };
	}
}
