package jet.export.excel.type1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Vector;

import jet.export.excel.ExcelToolkit;
import jet.export.util.IntArrayList;
import jet.export.util.IntHashtable;

import org.junit.Test;

public class ExcelEditableLayoutManagerTest {

	// two objects side by side become two slots; a picture over both is placed with offsets
	@Test
	public void objectsBecomeSlotsAndPicturesGetOffsets() {
		ExcelEditableLayoutManager layout = new ExcelEditableLayoutManager(false);
		layout.setMaxGap(10);
		layout.add(0, 100, 0);
		layout.add(100, 50, 0);
		layout.addImage(20, 110);
		layout.calculate();
		assertArrayEquals(new int[] {100, 50}, layout.getDeltas());
		Long second = layout.getSlot(100, 50);
		assertEquals(1, ExcelToolkit.getFactor1FromKey(second.longValue()));
		assertEquals(0, ExcelToolkit.getFactor2FromKey(second.longValue()));
		assertArrayEquals(new int[] {0, 20, 1, 30}, (int[]) layout.getImageInfo().elementAt(0));
	}

	// edges closer than the largest gap are merged into one
	@Test
	public void closeEdgesAreMerged() {
		ExcelEditableLayoutManager layout = new ExcelEditableLayoutManager(false);
		layout.setMaxGap(10);
		layout.add(0, 100, 0);
		layout.add(0, 104, 0);
		layout.calculate();
		assertEquals(1, layout.getDeltas().length);
	}

	// a picture reaching past the last edge adds an edge there, so it has a slot
	@Test
	public void pictureBeyondTheEdgesAddsAnEdge() {
		IntArrayList bounds = new IntArrayList();
		bounds.add(0);
		bounds.add(100);
		IntArrayList positions = new IntArrayList();
		positions.add(0);
		positions.add(100);
		IntHashtable map = new IntHashtable();
		map.put(0, 0);
		map.put(100, 100);
		Vector images = new Vector();
		images.add(new int[] {50, 100});
		ImageLocMaker maker = new ImageLocMaker(images, bounds, positions, map);
		maker.makeImageLocation();
		assertEquals(3, maker.getListXY().size());
		assertArrayEquals(new int[] {0, 50, 1, 50}, (int[]) maker.getImageInfo().elementAt(0));
	}
}
