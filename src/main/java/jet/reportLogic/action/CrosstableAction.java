/*
 * Switches the layout of one crosstab and keeps what it needs to take the switch back.
 * prepareToSetVerticalLayout must run first: it records a root and a position path, and every
 * later step finds the crosstab again through them rather than holding a reference. edit saves the
 * current layout before applying the new one, undo applies the saved layout, and redo runs edit
 * again. The undoable and redoable flags flip with each step.
 */
package jet.reportLogic.action;

import jet.controls.JetObject;
import jet.report.JetRptCTCrossTab;
import jet.reportLogic.objectLogic.ObjectLogicFactory;

/**
 * Switches a crosstab between the horizontal and the vertical layout of its summaries, and can undo
 * it. The crosstab's size follows the layout.
 */
public class CrosstableAction extends AtomicAction implements Editable, UndoRedoable {
	private static final int SET_VERTICAL_LAYOUT = 0;

	private JetObject root;
	private int[] pos;
	private boolean vertical;
	private boolean oldVertical;
	private boolean undoable, redoable;

	public CrosstableAction() {
		super(SET_VERTICAL_LAYOUT);
	}

	public void prepareToSetVerticalLayout(JetObject crosstab, boolean vertical) {
		root = getCheckPosRoot(crosstab);
		pos = checkPos(root, crosstab);
		this.vertical = vertical;
	}

	private JetRptCTCrossTab crosstab() {
		// When no position was recorded, or the object there is not a crosstab, this yields null
		// and edit and undo leave the tree alone.
		JetObject o = pos == null ? null : getObjAtPos(root, pos);
		return o instanceof JetRptCTCrossTab ? (JetRptCTCrossTab) o : null;
	}

	protected Object doAtomicAction() {
		edit();
		return crosstab();
	}

	public void edit() {
		JetRptCTCrossTab ct = crosstab();
		if (ct == null)
			return;
		// Read before apply, so after a redo this holds the layout just before that redo.
		oldVertical = ct.verticalLayout.get();
		apply(ct, vertical);
		undoable = true;
		redoable = false;
	}

	private static void apply(JetRptCTCrossTab ct, boolean vertical) {
		ct.verticalLayout.set(vertical);
		// the sizes of the crosstab follow its layout
		ObjectLogicFactory.getCrosstabLogic().setRepeatAggregation(ct, ct.repeatAgg.get());
	}

	public Object undo() {
		JetRptCTCrossTab ct = crosstab();
		if (ct != null)
			apply(ct, oldVertical);
		undoable = false;
		redoable = true;
		return ct;
	}

	public Object redo() {
		edit();
		return crosstab();
	}

	public AtomicAction getConverse() {
		CrosstableAction back = new CrosstableAction();
		// The converse sets the layout back to the one saved by the last edit.
		back.prepareToSetVerticalLayout(crosstab(), oldVertical);
		return back;
	}

	public boolean isUndoable() {
		return undoable;
	}

	public boolean isRedoable() {
		return redoable;
	}
}
