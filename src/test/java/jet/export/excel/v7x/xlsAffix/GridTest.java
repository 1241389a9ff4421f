package jet.export.excel.v7x.xlsAffix;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Font;

import jet.export.excel.api.ExcelFactory;
import jet.export.excel.imp.xls.objWrapper.LabelCellObj;

import org.junit.Test;

public class GridTest {

	/** the gathering lists keep the topmost cell first in a row list and the leftmost first in a column list */
	@Test
	public void insertKeepsOrder() {
		CellRow rows = new CellRow(1);
		CellCol cols = new CellCol(1);
		// Rows order by the third argument (0, 500, 500) and columns by the second (100, 200,
		// 300).
		Cell a = new Cell(0, 300, 500, 100, 200, null);
		Cell b = new Cell(0, 100, 0, 50, 400, null);
		Cell c = new Cell(0, 200, 500, 80, 100, null);
		Cell[] all = {a, b, c};
		for (int i = 0; i < all.length; i++) {
			rows.insert(all[i]);
			cols.insert(all[i]);
		}
		assertEquals(3, rows.length);
		assertSame(b, rows.getCell(0));
		// same y: the order they came in
		assertSame(a, rows.getCell(1));
		assertSame(c, rows.getCell(2));
		// 400 is the largest of the fifth arguments, and 50 below is the smallest of the fourth.
		assertEquals(400, rows.height);
		assertSame(b, cols.col[0]);
		assertSame(c, cols.col[1]);
		assertSame(a, cols.col[2]);
		assertEquals(50, cols.minWidth);

		rows.delete(0);
		assertEquals(2, rows.length);
		assertSame(a, rows.getCell(0));
		// Deleting shifts the rest up and clears the slot left free at the end.
		assertNull(rows.row[2]);
	}

	/** a text made by the export becomes a label cell at the row and column */
	@Test
	public void readyTextGivesLabel() {
		ExcelFactory factory = ExcelFactory.createXlsFactory(System.getProperty("java.io.tmpdir"), 10);
		ReadyTextCell title = new ReadyTextCell("Title", new Font("Dialog", Font.BOLD, 12), 0, false, Color.white, Color.black);
		Column column = new Column(3, 0, title, null, -1, null, true, null);
		// The cell takes row 7 from the call and column 3 from the column.
		Object cell = column.getField(7, factory);
		assertTrue(cell instanceof LabelCellObj);
		assertEquals("Title", ((LabelCellObj) cell).getValue());
		assertEquals(7, ((LabelCellObj) cell).getRow());
		assertEquals(3, ((LabelCellObj) cell).getCol());
	}
}
