/*
 * Tests CheckList with two entries. Selecting a row in its inner JList passes that entry's
 * CheckData to the selection listeners. A mouse press on the first row's check box checks the
 * entry and sends an ItemEvent to the item listeners.
 */
package jet.swingviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JList;

import jet.cs.ui.schedule.CheckListSelectionListener;

import org.junit.Test;

public class CheckListTest {
	@Test
	public void selectingTellsTheEntryAndClickingTheBoxChecksIt() {
		final Vector selected = new Vector();
		final Vector changed = new Vector();
		CheckList list = new CheckList(new CheckData[] { new CheckData("HTML"), new CheckData("PDF") });
		list.addCheckListSelectionListener(new CheckListSelectionListener() {
			public void checkListValueChanged(Object value) {
				selected.addElement(value);
			}
		});
		list.addCheckItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				changed.addElement(e);
			}
		});
		// The JList is the viewport's view, so events are driven on it directly.
		JList view = (JList) list.getViewport().getView();
		view.setSelectedIndex(1);
		assertEquals(1, selected.size());
		assertEquals("PDF", ((CheckData) selected.elementAt(0)).getLabel());

		// a click on the box of the first entry checks it
		view.setSize(110, 100);
		// A single press with click count 1 and no popup trigger.
		view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_PRESSED, 0, 0, 3, 3, 1, false));
		assertEquals(1, changed.size());
		ItemEvent e = (ItemEvent) changed.elementAt(0);
		// The event's item is the CheckData entry itself, and its state is SELECTED.
		assertSame(list.getValue(0), e.getItem());
		assertEquals(ItemEvent.SELECTED, e.getStateChange());
		assertTrue(((CheckData) list.getValue(0)).isSelected());
		assertEquals(1, list.getSelectedObjects().length);
	}
}
