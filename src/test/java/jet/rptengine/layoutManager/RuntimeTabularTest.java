/*
 * Checks RuntimeTabular's geometry on a 3 by 2 grid with spanning cells. The test covers where
 * cells sit with spacing, how chunks split across pages carry over the rest of a cell, how growing
 * a cell resizes its rows, and how much room auto-sized cells can claim. The numbers show that
 * spacing comes before each row and column and after the last.
 */
package jet.rptengine.layoutManager;

import static org.junit.Assert.*;

import jet.util.IntKeyHashtable;
import jet.util.IntVector;

import org.junit.Test;

public class RuntimeTabularTest {

	private static final Object[] CELLS = { "cell0", "cell1", "cell2" };

	/**
	 * 3 rows of 20, 30, 40 and 2 columns of 100, 50, spacing 2; cell 0 spans both columns of
	 * row 0, cell 1 covers rows 1 and 2 of column 0, cell 2 the same in column 1.
	 */
	private RuntimeTabular grid() {
		RuntimeTabular t = new RuntimeTabular(3, 2);
		IntVector heights = new IntVector();
		heights.addElement(20);
		heights.addElement(30);
		heights.addElement(40);
		IntVector widths = new IntVector();
		widths.addElement(100);
		widths.addElement(50);
		t.setHeightList(heights);
		t.setWidthList(widths);
		t.setVSpacing(2);
		t.setHSpacing(2);
		int[][] spans = { { 0, 0, 2, 1 }, { 0, 1, 1, 2 }, { 1, 1, 1, 2 } };
		for (int i = 0; i < spans.length; i++) {
			// Indexes come out as 0, 1 and 2 in turn, and jetCells maps each one to its object so
			// that getCellIndex can find it.
			int index = t.generateCellIndex();
			RuntimeTabularCell cell = new RuntimeTabularCell(index);
			for (int x = 0; x < spans[i][2]; x++)
				for (int y = 0; y < spans[i][3]; y++)
					cell.addCell(new RuntimeGridCell(spans[i][0] + x, spans[i][1] + y));
			t.jetCells.put(index, CELLS[i]);
			t.addTabularCell(cell);
		}
		return t;
	}

	@Test
	public void cellsTakeTheirPlaceAndSizeFromTheGridAndSpacing() {
		RuntimeTabular t = grid();
		assertEquals(2, t.findTabularCellByGridCell(1, 2));
		assertEquals(-1, t.findTabularCellByGridCell(2, 0));
		assertEquals(1, t.getCellIndex(CELLS[1]));
		// Cell 0 spans both columns: 100 + 2 + 50 = 152. Cell 1 starts at 2 + 20 + 2 = 24 and
		// spans 30 + 2 + 40 = 72. Cell 2 starts at x 2 + 100 + 2 = 104.
		assertEquals(152, t.getCellWidth(0));
		assertEquals(24, t.getCellY(1));
		assertEquals(72, t.getCellHeight(1));
		assertEquals(104, t.getCellX(2));
		// The height is 2 + 20 + 2 + 30 + 2 + 40 + 2 = 98.
		assertEquals(98, t.getTabularHeight());
		// y 24 starts row 1, y 24 as an end closes row 0
		assertEquals(1, t.getRowIndex(24, true));
		assertEquals(0, t.getRowIndex(24, false));
	}

	@Test
	public void aLaterChunkGetsWhatIsLeftOfACellRunningOverPages() {
		RuntimeTabular t = grid();
		t.setVReport(true);
		IntKeyHashtable done = new IntKeyHashtable();
		done.put(1, new int[] { 2, 24, 100, 30 });
		t.dsTabular.put(0, done);
		t.setDsTabularWidthHeight(0, 156, 54);
		// Chunk 0 is 54 high, so chunk 1 starts there, and 156 is the full width 2 + 100 + 2 + 50
		// + 2.
		assertEquals(54, t.getDsTabularY(1));
		assertEquals(30, t.getProHeight(1, 1));
		assertEquals(0, t.getDsCellY(1, 1));
		// Chunk 0 recorded 30 of cell 1's 72, so the next chunk gets 72 - 30 = 42 from its top.
		// The limit of 500 does not cut it.
		assertEquals(42, t.getDsCellHeight(1, 1));
		assertEquals(42, t.getCurDsCellHeight(1, CELLS[1], 500));
	}

	@Test
	public void growingACellGrowsItsLastRowAndMovesTheCellsBelow() {
		RuntimeTabular t = grid();
		t.changeTabularCellWidthHeight(1, -1, 100, new IntVector());
		// Only the last row of cell 1 grows, from 40 to 68, making 30 + 2 + 68 = 100. Cell 2 spans
		// the same rows and grows with it, and the table grows by 28.
		assertEquals(100, t.getCellHeight(1));
		assertEquals(100, t.getCellHeight(2));
		assertEquals(126, t.getTabularHeight());
		// smaller sizes change nothing
		t.changeTabularCellWidthHeight(0, 10, -1, new IntVector());
		assertEquals(152, t.getCellWidth(0));
	}

	@Test
	public void autoSizedCellsMayTakeTheRoomLeftOnThePage() {
		RuntimeTabular t = grid();
		t.setVAutoSize(true);
		int[] space = t.getMaxRuntimeCellSpace(0, 1, 600, 300);
		assertEquals(100, space[0]);
		// The room of 276 is 300 less the cell's top at 24, and the width stays at column 0's 100.
		assertEquals(276, space[1]);
	}
}
