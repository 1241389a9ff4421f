/*
 * Keeps a laid-out cell's box, its data-stream cell and its content cells in the order they were
 * added. hasMoreChild and nextChild walk them with one cursor that nothing resets, so the contents
 * can be walked only once.
 */
package jet.export.relayout.table.imp;

import java.util.ArrayList;
import java.util.List;

import jet.datastream.DSTableCell;
import jet.export.relayout.table.ContentCell;
import jet.export.relayout.table.RectCell;

/**
 * A cell laid out for drawing, with the content cells of its objects.
 */
class RectCellImp extends RectInfo implements RectCell {
	private DSTableCell cell;
	private List contents = new ArrayList();
	private int next = 0;

	RectCellImp(int x, int y, int w, int h) {
		super(x, y, w, h);
	}

	void setCell(DSTableCell cell) {
		this.cell = cell;
	}

	public DSTableCell getDSCell() {
		return cell;
	}

	void addContentCell(ContentCell content) {
		// The content is given this cell as its parent before it is listed.
		content.setParent(this);
		contents.add(content);
	}

	public boolean hasMoreChild() {
		return next < contents.size();
	}

	public ContentCell nextChild() {
		return (ContentCell) contents.get(next++);
	}
}
