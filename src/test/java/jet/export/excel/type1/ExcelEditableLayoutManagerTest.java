package jet.export.excel.type1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import jet.export.excel.ExcelToolkit;

import org.junit.Test;

public class ExcelEditableLayoutManagerTest {

	// two objects side by side become two slots; the edges of a picture over both and past them
	// become edges of the slots it covers
	@Test
	public void objectsBecomeSlotsAndPicturesAddTheirEdges() {
		ExcelEditableLayoutManager layout = new ExcelEditableLayoutManager(false);
		layout.setMaxGap(10);
		layout.add(0, 100, 0);
		layout.add(100, 50, 0);
		layout.addImage(20, 140);
		layout.calculate();
		// The picture runs from 20 to 160, past the second object's end at 150, so the edges are
		// 0, 20, 100, 150 and 160, giving widths 20, 80, 50 and 10.
		assertArrayEquals(new int[] {20, 80, 50, 10}, layout.getDeltas());
		Long second = layout.getSlot(100, 50);
		assertEquals(2, ExcelToolkit.getFactor1FromKey(second.longValue()));
		assertEquals(0, ExcelToolkit.getFactor2FromKey(second.longValue()));
		// The picture starts at slot 1 and ends at edge 4, the slot boundary at 160.
		assertArrayEquals(new int[] {1, 0, 4, 0}, (int[]) layout.getImageInfo().elementAt(0));
	}

	// edges closer than the largest gap are merged into one
	@Test
	public void closeEdgesAreMerged() {
		ExcelEditableLayoutManager layout = new ExcelEditableLayoutManager(false);
		layout.setMaxGap(10);
		layout.add(0, 100, 0);
		// This object ends at 104, only 4 from the first one's end at 100, which is within the gap
		// of 10.
		layout.add(0, 104, 0);
		layout.calculate();
		assertEquals(1, layout.getDeltas().length);
	}
}
