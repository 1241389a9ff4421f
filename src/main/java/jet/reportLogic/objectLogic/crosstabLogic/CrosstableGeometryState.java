package jet.reportLogic.objectLogic.crosstabLogic;

import java.util.Vector;

import jet.report.JetRptCTAggField;
import jet.report.JetRptCTCrossTab;
import jet.report.JetRptCTHdDBField;
import jet.report.JetRptCTHdLabelField;
import jet.report.JetRptCTHdTextField;
import jet.util.IntKeyHashtable;

/**
 * The sizes of the cells of a crosstab as the designer lays it out, in units. The crosstab is a
 * grid: the row header columns (one a row depth) and the column groups (one a column depth, the
 * deepest the details, the others totals), each as wide as its summaries side by side (one above
 * the other in the vertical layout); likewise the column header rows and the row groups. A header
 * field spans the groups below its depth, a total text the headers from its depth on. The sizes
 * held are the row header widths, column header heights, summary widths (by column depth and
 * summary) and heights (by row depth and summary) and the summary titles; the others follow.
 */
public class CrosstableGeometryState {
	/**
	 * The grid's dimensions come from the children. Each depth count is the deepest header depth
	 * plus one, and aggCount is the highest index plus one over the summaries and summary titles.
	 */
	private int colDepth, rowDepth, aggCount;
	private boolean vertical;
	private int[] colHeaderHeight;
	private int[] rowHeaderWidth;
	// sizes of the total texts where there is no header of that depth (no column or row group)
	private IntKeyHashtable colTextHeight = new IntKeyHashtable();
	private IntKeyHashtable rowTextWidth = new IntKeyHashtable();
	private int[][] aggWidth;
	private int[][] aggHeight;
	private int[] vTitleWidth;
	private int[] hTitleHeight;

	public CrosstableGeometryState(JetRptCTCrossTab crosstab) {
		vertical = crosstab.verticalLayout.get();
		Vector children = crosstab.getChildren();
		for (int i = 0; i < children.size(); i++) {
			Object o = children.elementAt(i);
			if (o instanceof JetRptCTHdDBField) {
				JetRptCTHdDBField f = (JetRptCTHdDBField) o;
				if (f.isXheader.get())
					colDepth = Math.max(colDepth, f.depth.get() + 1);
				else
					rowDepth = Math.max(rowDepth, f.depth.get() + 1);
			} else if (o instanceof JetRptCTAggField) {
				aggCount = Math.max(aggCount, ((JetRptCTAggField) o).index.get() + 1);
			} else if (o instanceof JetRptCTHdLabelField) {
				aggCount = Math.max(aggCount, ((JetRptCTHdLabelField) o).index.get() + 1);
			}
		}
		colHeaderHeight = new int[colDepth];
		rowHeaderWidth = new int[rowDepth];
		// There is one row for each column group, so colDepth + 1 rows. Row colDepth holds the
		// detail summaries and lower rows hold totals; two header depths (0 and 1) give three
		// groups.
		aggWidth = new int[colDepth + 1][aggCount];
		aggHeight = new int[rowDepth + 1][aggCount];
		vTitleWidth = new int[aggCount];
		hTitleHeight = new int[aggCount];

		// the first field of a place gives its size; a field added since takes it
		for (int i = 0; i < children.size(); i++) {
			Object o = children.elementAt(i);
			if (o instanceof JetRptCTHdDBField) {
				JetRptCTHdDBField f = (JetRptCTHdDBField) o;
				int d = f.depth.get();
				if (f.isXheader.get())
					colHeaderHeight[d] = first(colHeaderHeight[d], f.height.getUnit());
				else
					rowHeaderWidth[d] = first(rowHeaderWidth[d], f.width.getUnit());
			} else if (o instanceof JetRptCTAggField) {
				JetRptCTAggField f = (JetRptCTAggField) o;
				int x = f.xdepth.get(), y = f.ydepth.get(), k = f.index.get();
				// A summary deeper than the header depths has no group, so it is skipped.
				if (x <= colDepth)
					aggWidth[x][k] = first(aggWidth[x][k], f.width.getUnit());
				if (y <= rowDepth)
					aggHeight[y][k] = first(aggHeight[y][k], f.height.getUnit());
			} else if (o instanceof JetRptCTHdLabelField) {
				JetRptCTHdLabelField f = (JetRptCTHdLabelField) o;
				int k = f.index.get();
				vTitleWidth[k] = first(vTitleWidth[k], f.width.getUnit());
				hTitleHeight[k] = first(hTitleHeight[k], f.height.getUnit());
			} else if (o.getClass() == JetRptCTHdTextField.class) {
				JetRptCTHdTextField f = (JetRptCTHdTextField) o;
				int d = f.depth.get();
				IntKeyHashtable t = f.isXheader.get() ? colTextHeight : rowTextWidth;
				// Only the first total text of a depth gives the size; later ones leave it.
				if (t.get(d) == null)
					t.put(d, new Integer(f.isXheader.get() ? f.height.getUnit() : f.width.getUnit()));
			}
		}
		// a summary without size at a depth takes the size of another summary of that depth
		fill(aggWidth);
		fill(aggHeight);
	}

	/**
	 * A held size of zero or less counts as unset. For example, held 0 with value 300 gives 300,
	 * but held 200 with value 300 stays 200.
	 */
	private static int first(int held, int value) {
		return held > 0 ? held : value;
	}

	/**
	 * For example, the widths [0, 400, 250] of one depth become [400, 400, 250]. A depth where
	 * every size is unset stays at 0.
	 */
	private static void fill(int[][] sizes) {
		for (int d = 0; d < sizes.length; d++) {
			int known = 0;
			for (int k = 0; k < sizes[d].length; k++)
				known = Math.max(known, sizes[d][k]);
			for (int k = 0; k < sizes[d].length; k++)
				if (sizes[d][k] <= 0)
					sizes[d][k] = known;
		}
	}

	// width of the column group of the depth: its summaries side by side, or the widest
	private int groupWidth(int xdepth) {
		int w = 0;
		for (int k = 0; k < aggCount; k++)
			w = vertical ? Math.max(w, aggWidth[xdepth][k]) : w + aggWidth[xdepth][k];
		return w;
	}

	// height of the row group of the depth: its summaries one above the other, or the tallest
	private int groupHeight(int ydepth) {
		int h = 0;
		for (int k = 0; k < aggCount; k++)
			h = vertical ? h + aggHeight[ydepth][k] : Math.max(h, aggHeight[ydepth][k]);
		return h;
	}

	private static int max(int[] v) {
		int m = 0;
		for (int i = 0; i < v.length; i++)
			m = Math.max(m, v[i]);
		return m;
	}

	private int text(IntKeyHashtable t, int depth) {
		Integer v = (Integer) t.get(depth);
		return v == null ? 0 : v.intValue();
	}

	public int getCrosstabWidth() {
		// The vertical layout adds a column of summary titles as wide as the widest title; the
		// horizontal one adds a title row to the height instead.
		int w = vertical ? max(vTitleWidth) : 0;
		for (int d = 0; d < rowDepth; d++)
			w += rowHeaderWidth[d];
		// With no row headers, the row total text at depth 0 takes the place of the header column.
		if (rowDepth == 0)
			w += text(rowTextWidth, 0);
		for (int x = 0; x <= colDepth; x++)
			w += groupWidth(x);
		return w;
	}

	public int getCrosstabHeight() {
		int h = vertical ? 0 : max(hTitleHeight);
		for (int d = 0; d < colDepth; d++)
			h += colHeaderHeight[d];
		if (colDepth == 0)
			h += text(colTextHeight, 0);
		for (int y = 0; y <= rowDepth; y++)
			h += groupHeight(y);
		return h;
	}

	/** Height of the column header fields of the depth. */
	public int getColCTDBFieldHeight(int depth) {
		return depth < colDepth ? colHeaderHeight[depth] : 0;
	}

	/** Width of a column header field of the depth: the groups of the deeper depths. */
	public int getColCTDBFieldWidth(int depth) {
		int w = 0;
		for (int x = depth + 1; x <= colDepth; x++)
			w += groupWidth(x);
		return w;
	}

	public int getRowCTDBFieldWidth(int depth) {
		return depth < rowDepth ? rowHeaderWidth[depth] : 0;
	}

	public int getRowCTDBFieldHeight(int depth) {
		int h = 0;
		for (int y = depth + 1; y <= rowDepth; y++)
			h += groupHeight(y);
		return h;
	}

	/** Height of the column total text of the depth: the header rows from the depth on. */
	public int getColHeaderTextHeight(int depth) {
		// With no header rows, the stored total text size is the only size there is.
		if (colDepth == 0)
			return text(colTextHeight, depth);
		int h = 0;
		for (int d = depth; d < colDepth; d++)
			h += colHeaderHeight[d];
		return h;
	}

	/** Width of the column total text of the depth: its column group. */
	public int getColCTTextFieldWidth(int depth) {
		return depth <= colDepth ? groupWidth(depth) : 0;
	}

	public int getRowHeaderTextWidth(int depth) {
		if (rowDepth == 0)
			return text(rowTextWidth, depth);
		int w = 0;
		for (int d = depth; d < rowDepth; d++)
			w += rowHeaderWidth[d];
		return w;
	}

	public int getRowCTTextFieldHeight(int depth) {
		return depth <= rowDepth ? groupHeight(depth) : 0;
	}

	public int getAggFieldWidth(int xdepth, int index) {
		return xdepth <= colDepth && index < aggCount ? aggWidth[xdepth][index] : 0;
	}

	public int getAggFieldHeight(int ydepth, int index) {
		return ydepth <= rowDepth && index < aggCount ? aggHeight[ydepth][index] : 0;
	}

	public int getVerticalAggTitleWidth(int index) {
		return index < aggCount ? vTitleWidth[index] : 0;
	}

	public int getHorizontalAggTitleHeight(int index) {
		return index < aggCount ? hTitleHeight[index] : 0;
	}

	/** Gives the change of width to the detail summaries (the deepest column group). */
	public void setCrosstableWidth(int width) {
		// The delta is measured against every part of the grid, but only the detail summaries
		// absorb it.
		int delta = width - getCrosstabWidth();
		if (aggCount == 0 || delta == 0)
			return;
		int[] w = aggWidth[colDepth];
		if (vertical) {
			// Stacked summaries share the width, so each one takes the whole delta.
			for (int k = 0; k < aggCount; k++)
				w[k] = Math.max(1, w[k] + delta);
		} else {
			// Side by side, the delta is split and the last summary takes the remainder: 10 over 3
			// gives 3, 3 and 4, and -10 gives -3, -3 and -4. The floor of 1 can leave the total
			// above the requested width.
			for (int k = 0; k < aggCount; k++)
				w[k] = Math.max(1, w[k] + delta / aggCount + (k == aggCount - 1 ? delta % aggCount : 0));
		}
	}

	/** Gives the change of height to the detail summaries (the deepest row group). */
	public void setCrosstableHeight(int height) {
		int delta = height - getCrosstabHeight();
		if (aggCount == 0 || delta == 0)
			return;
		int[] h = aggHeight[rowDepth];
		if (!vertical) {
			for (int k = 0; k < aggCount; k++)
				h[k] = Math.max(1, h[k] + delta);
		} else {
			for (int k = 0; k < aggCount; k++)
				h[k] = Math.max(1, h[k] + delta / aggCount + (k == aggCount - 1 ? delta % aggCount : 0));
		}
	}

	/** Sets the width of the summaries of the column depth; they all share it. */
	public void setAggFieldWidth(int xdepth, int width, int className) {
		// A depth beyond the column groups is ignored.
		if (xdepth <= colDepth)
			for (int k = 0; k < aggCount; k++)
				aggWidth[xdepth][k] = width;
	}

	/** Sets the height of the summaries of the row depth; they all share it. */
	public void setAggFieldHeight(int ydepth, int height, int className) {
		if (ydepth <= rowDepth)
			for (int k = 0; k < aggCount; k++)
				aggHeight[ydepth][k] = height;
	}

	public void setColCTDBFieldHeight(int depth, int height) {
		// A depth without a header row is kept as a total text size instead. It is read back only
		// while there are no column headers.
		if (depth < colDepth)
			colHeaderHeight[depth] = height;
		else
			colTextHeight.put(depth, new Integer(height));
	}

	public void setRowCTDBFieldWidth(int depth, int width) {
		if (depth < rowDepth)
			rowHeaderWidth[depth] = width;
		else
			rowTextWidth.put(depth, new Integer(width));
	}

	public void setHorizontalAggTitleHeight(int index, int height) {
		if (index < aggCount)
			hTitleHeight[index] = height;
	}

	public void setVerticalAggTitleWidht(int index, int width) {
		if (index < aggCount)
			vTitleWidth[index] = width;
	}
}
