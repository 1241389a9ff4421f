package guitools.toolkit;

import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A panel with a horizontal (0) and a vertical (1) scroll bar along its right and bottom edges.
 * The panel does not move its content: a subclass is told the new value of a bar in
 * horizontalScroll and verticalScroll and moves it, and tells the panel the extent of the
 * content with setMaximum. Bars are shown as needed, always or never. Dragging the mouse over
 * the panel selects the area from where it was pressed (see select).
 */
public class ScrollPanel extends Panel implements AdjustmentListener {
	public static final int SCROLLBARS_AS_NEEDED = 0;
	public static final int SCROLLBARS_ALWAYS = 1;
	public static final int SCROLLBARS_NEVER = 2;

	private Scrollbar[] bars = {new Scrollbar(Scrollbar.HORIZONTAL), new Scrollbar(Scrollbar.VERTICAL)};
	private int policy;
	private int pressX, pressY;

	public ScrollPanel() {
		this(null, SCROLLBARS_AS_NEEDED);
	}

	public ScrollPanel(LayoutManager layout) {
		this(layout, SCROLLBARS_AS_NEEDED);
	}

	public ScrollPanel(int scrollbarDisplayPolicy) {
		this(null, scrollbarDisplayPolicy);
	}

	public ScrollPanel(LayoutManager layout, int scrollbarDisplayPolicy) {
		super(layout);
		policy = scrollbarDisplayPolicy;
		for (int i = 0; i < 2; i++) {
			bars[i].setMinimum(0);
			// A maximum of 0 keeps bars shown as needed hidden until setMaximum gives the
			// content's extent.
			bars[i].setMaximum(0);
			bars[i].setVisible(policy == SCROLLBARS_ALWAYS);
			bars[i].addAdjustmentListener(this);
			add(bars[i]);
		}
		MouseAdapter dragger = new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				pressX = e.getX();
				pressY = e.getY();
			}

			public void mouseDragged(MouseEvent e) {
				select(pressX, pressY, e.getX(), e.getY());
			}
		};
		addMouseListener(dragger);
		addMouseMotionListener(dragger);
	}

	/** the mouse was dragged from (startX, startY) to (endX, endY) of the panel */
	public void select(int startX, int startY, int endX, int endY) {
	}

	/** @param orientation 0 for the horizontal bar, 1 for the vertical bar */
	public int getValue(int orientation) {
		return bars[orientation].getValue();
	}

	/** moves the bar, and the content with it */
	public void setValue(int orientation, int value) {
		bars[orientation].setValue(value);
		// Passes on the value the bar holds, which AWT has clamped into the bar's range, not the
		// value asked for.
		scrolled(orientation, bars[orientation].getValue());
	}

	/** @param max the extent of the content along the bar */
	public void setMaximum(int orientation, int max) {
		bars[orientation].setMaximum(max);
		doLayout();
	}

	public void setUnitIncrement(int orientation, int increment) {
		bars[orientation].setUnitIncrement(increment);
	}

	/** @return the size of the area the content shows in, without the bars */
	public Dimension getClientSize() {
		Dimension size = getSize();
		if (bars[1].isVisible())
			size.width -= bars[1].getPreferredSize().width;
		if (bars[0].isVisible())
			size.height -= bars[0].getPreferredSize().height;
		return size;
	}

	/** the horizontal bar moved to the value; the content is to move to -value */
	public void horizontalScroll(int value) {
	}

	/** the vertical bar moved to the value; the content is to move to -value */
	public void verticalScroll(int value) {
	}

	public void adjustmentValueChanged(AdjustmentEvent e) {
		// The panel listens only to its own two bars, so anything that is not the horizontal bar
		// counts as vertical.
		scrolled(e.getAdjustable() == bars[0] ? 0 : 1, e.getValue());
	}

	private void scrolled(int orientation, int value) {
		if (orientation == 0)
			horizontalScroll(value);
		else
			verticalScroll(value);
	}

	/** lays out the content, then the bars along the edges */
	public void doLayout() {
		// The content is laid out first so that the bar bounds set below win over anything a
		// layout manager gave the bars, which are children too.
		super.doLayout();
		Dimension size = getSize();
		int vw = bars[1].getPreferredSize().width;
		int hh = bars[0].getPreferredSize().height;
		boolean[] show = new boolean[2];
		// Two rounds are needed because a bar shown in the first round narrows the area the other
		// bar is tested against. For example, in a 100x100 panel with 16-pixel bars and content 90
		// wide and 120 high, only the vertical bar shows after round one; round two tests 90
		// against 84, so the horizontal bar shows too.
		for (int round = 0; round < 2; round++) {
			int clientW = size.width - (show[1] ? vw : 0);
			int clientH = size.height - (show[0] ? hh : 0);
			show[0] = policy == SCROLLBARS_ALWAYS || (policy == SCROLLBARS_AS_NEEDED && bars[0].getMaximum() > clientW);
			show[1] = policy == SCROLLBARS_ALWAYS || (policy == SCROLLBARS_AS_NEEDED && bars[1].getMaximum() > clientH);
		}
		int clientW = Math.max(0, size.width - (show[1] ? vw : 0));
		int clientH = Math.max(0, size.height - (show[0] ? hh : 0));
		bars[0].setBounds(0, clientH, clientW, hh);
		bars[1].setBounds(clientW, 0, vw, clientH);
		int[] extent = {clientW, clientH};
		for (int i = 0; i < 2; i++) {
			bars[i].setVisible(show[i]);
			// The visible amount lies between 1 and the maximum, so the bar never gets an empty or
			// oversized thumb.
			bars[i].setVisibleAmount(Math.max(1, Math.min(extent[i], bars[i].getMaximum())));
			bars[i].setBlockIncrement(Math.max(1, extent[i]));
			// A hidden bar is scrolled back to 0 through setValue, so the subclass moves the
			// content back; otherwise content left scrolled could not be reached.
			if (!show[i] && bars[i].getValue() != 0)
				setValue(i, 0);
		}
	}
}
