package jet.swingviewer;

import java.awt.Component;
import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import jet.cs.ui.schedule.CheckListSelectionListener;

/**
 * A scrolling list of check boxes over CheckData entries (given as objects). Clicking an entry's box, or pressing
 * space on the selected entry, checks or unchecks it and tells the item listeners (the event's
 * item is the CheckData); selecting an entry tells the selection listeners.
 */
public class CheckList extends JScrollPane implements ItemSelectable {
	private JList list;
	private Vector itemListeners = new Vector();
	private Vector selectionListeners = new Vector();

	/**
	 * Every element must be a CheckData: the renderer, toggle and getSelectedObjects cast to it
	 * and throw ClassCastException otherwise.
	 */
	public CheckList(Object[] data) {
		list = new JList(data);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setCellRenderer(new CheckRenderer());
		list.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				// locationToIndex gives the nearest cell, even for a point below the last; the
				// bounds check stops that toggling it. It is -1 for an empty list.
				int index = list.locationToIndex(e.getPoint());
				// Only a click on the box itself toggles it; a click on the label selects.
				if (index >= 0 && list.getCellBounds(index, index).contains(e.getPoint())
						&& e.getX() < new JCheckBox().getPreferredSize().width)
					toggle(index);
			}
		});
		list.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				// Toggles without changing which entry is selected.
				if (e.getKeyCode() == KeyEvent.VK_SPACE && list.getSelectedIndex() >= 0)
					toggle(list.getSelectedIndex());
			}
		});
		list.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Skips the events of a drag in progress, so listeners hear once per final
				// selection; the value is null when nothing is selected.
				if (!e.getValueIsAdjusting())
					fireSelectionChanged(list.getSelectedValue());
			}
		});
		setViewportView(list);
	}

	/** The entry at the index. */
	public Object getValue(int index) {
		return list.getModel().getElementAt(index);
	}

	private void toggle(int index) {
		CheckData data = (CheckData) getValue(index);
		data.setSelected(!data.isSelected());
		// The model does not change when an entry is toggled, so the JList would not repaint the
		// cell itself.
		list.repaint(list.getCellBounds(index, index));
		// The state is read after the toggle, so SELECTED means the entry is now checked.
		ItemEvent event = new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, data,
				data.isSelected() ? ItemEvent.SELECTED : ItemEvent.DESELECTED);
		// Listeners are called in the order added; one added twice is called twice.
		for (int i = 0; i < itemListeners.size(); i++)
			((ItemListener) itemListeners.elementAt(i)).itemStateChanged(event);
	}

	private void fireSelectionChanged(Object value) {
		for (int i = 0; i < selectionListeners.size(); i++)
			((CheckListSelectionListener) selectionListeners.elementAt(i)).checkListValueChanged(value);
	}

	public void addCheckItemListener(ItemListener listener) {
		// Same list as addItemListener.
		addItemListener(listener);
	}

	public void addCheckListSelectionListener(CheckListSelectionListener listener) {
		selectionListeners.addElement(listener);
	}

	public void addItemListener(ItemListener listener) {
		itemListeners.addElement(listener);
	}

	public void removeItemListener(ItemListener listener) {
		itemListeners.removeElement(listener);
	}

	/** The checked entries. */
	public Object[] getSelectedObjects() {
		Vector checked = new Vector();
		for (int i = 0; i < list.getModel().getSize(); i++) {
			CheckData data = (CheckData) getValue(i);
			if (data.isSelected())
				checked.addElement(data);
		}
		// In list order; an empty array when none is checked.
		return checked.toArray();
	}

	/** Shows an entry as a check box with its label. */
	private static class CheckRenderer extends JCheckBox implements ListCellRenderer {
		/**
		 * One component serves every cell, so each property is set on every call.
		 */
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
				boolean cellHasFocus) {
			CheckData data = (CheckData) value;
			setText(data.getLabel());
			setSelected(data.isSelected());
			setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
			setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
			setFont(list.getFont());
			setEnabled(list.isEnabled());
			return this;
		}
	}
}
