package jet.export.relayout.table.imp;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import jet.datastream.DSGroup;
import jet.datastream.DSTableCell;
import jet.datastream.DSTableObject;
import jet.datastream.DSTableRow;
import jet.datastream.JRObjectResult;
import jet.export.relayout.table.LogicGroup;
import jet.export.relayout.table.Tool;
import jet.export.util.CCUtil;
import jet.export.util.Cache;
import jet.export.util.ExportUtil;

/**
 * Lays a table of a result page out again for export: its visible rows with their visible cells,
 * and the marks of its groups, in the order of the table.
 */
public class TableRows {

	private TableRows() {
	}

	/**
	 * @return the rows (LogicRow) and group marks (LogicGroup) of the table. Rows or cells that
	 *         are "Invisible" or of no height (rows) or size (cells) are left out. With
	 *         forDrawing the rows are RowLayouts, whose cells are turned into RectCells.
	 */
	public static List build(DSTableObject table, Cache cache, Tool tool, boolean forDrawing) {
		// Group marks and kept rows go in together, so each mark stays at its place among the
		// rows.
		List ret = new ArrayList();
		Vector children = table.getChildren();
		for (int i = 0; i < children.size(); i++) {
			JRObjectResult obj = ExportUtil.getRealObject((JRObjectResult) children.elementAt(i));
			if (obj instanceof DSGroup) {
				ret.add(new GroupMark((DSGroup) obj));
			} else if (obj instanceof DSTableRow) {
				DSTableRow row = (DSTableRow) obj;
				// A hidden row or one with no height is left out with all its cells.
				if (row.getHeight() <= 0 || CCUtil.getBooleanPropertyByName(row, "Invisible"))
					continue;
				// Both kinds share RowContainerImp, so the filling below serves both.
				RowContainerImp r = forDrawing ? (RowContainerImp) new RowLayoutImp(cache, tool) : new LogicRowImp();
				r.setRow(row);
				setLook(r, row);
				Vector cells = row.getChildren();
				for (int j = 0; j < cells.size(); j++) {
					JRObjectResult c = ExportUtil.getRealObject((JRObjectResult) cells.elementAt(j));
					// Children that are not table cells are skipped.
					if (!(c instanceof DSTableCell))
						continue;
					DSTableCell cell = (DSTableCell) c;
					if (CCUtil.getBooleanPropertyByName(cell, "Invisible"))
						continue;
					CellWrapper w = new CellWrapper(cell.getX(), cell.getY(), cell.getWidth(), cell.getHeight(), tool);
					w.setCell(cell);
					// A cell with no size in either direction is left out.
					if (w.isZeroSize(true) || w.isZeroSize(false))
						continue;
					w.setChildren(cell.getChildren());
					w.setRowSpan(cell.getRowSpan());
					// Every cell counts as one column here. Its row span comes from the cell.
					w.setColSpan(1);
					setLook(w, cell);
					r.addCell(w);
				}
				// This runs only after every cell of the row is added, since autoexpand lets
				// objects reach into the empty cells beside theirs.
				if (forDrawing)
					((RowLayoutImp) r).produceCells(true);
				ret.add(r);
			}
		}
		return ret;
	}

	/** borders ("TopLine" ... style, "BorderWidth", "BorderColor"), background and shadow */
	private static void setLook(RectInfo rect, JRObjectResult obj) {
		// A missing or zero width becomes 1. All four sides share this width and colour.
		int width = Math.max(1, CCUtil.getIntPropertyByName(obj, "BorderWidth"));
		Color color = CCUtil.getColorPropertyByName(obj, "BorderColor");
		if (color == null)
			color = Color.black;
		int style = CCUtil.getIntPropertyByName(obj, "TopLine");
		// A side is set only when its style is not 0.
		if (style != 0)
			rect.setTopBorder(style, width, color);
		style = CCUtil.getIntPropertyByName(obj, "LeftLine");
		if (style != 0)
			rect.setLeftBorder(style, width, color);
		style = CCUtil.getIntPropertyByName(obj, "BottomLine");
		if (style != 0)
			rect.setBottomBorder(style, width, color);
		style = CCUtil.getIntPropertyByName(obj, "RightLine");
		if (style != 0)
			rect.setRightBorder(style, width, color);
		// The background is set even when null.
		rect.setBackground(CCUtil.getColorPropertyByName(obj, "Background"));
		if (CCUtil.getBooleanPropertyByName(obj, "Shadow")) {
			rect.setShadow(true);
			// The shadow colour may be null.
			rect.setShadowColor(CCUtil.getColorPropertyByName(obj, "ShadowColor"));
		}
	}

	/**
	 * Marks the place of a group among the rows of a table.
	 */
	static class GroupMark implements LogicGroup {
		private DSGroup group;

		GroupMark(DSGroup group) {
			this.group = group;
		}

		public int getType() {
			return GROUP;
		}

		public DSGroup getGroup() {
			return group;
		}
	}
}
