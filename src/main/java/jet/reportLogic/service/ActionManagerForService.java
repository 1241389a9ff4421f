package jet.reportLogic.service;

import java.util.Vector;

import jet.reportLogic.action.Action;
import jet.reportLogic.action.AtomicAction;
import jet.reportLogic.action.UndoRedoable;

/**
 * The undo and redo stacks of the actions done on a report through the service, each stack holding
 * at most its size of actions (the oldest dropped first).
 */
public class ActionManagerForService {
	private int undoSize, redoSize;
	private Vector undoStack = new Vector();
	private Vector redoStack = new Vector();

	public ActionManagerForService(int undoSize, int redoSize) {
		this.undoSize = undoSize;
		this.redoSize = redoSize;
	}

	/** Records an action done; the actions undone can no longer be redone. */
	public void push(Action action) {
		undoStack.addElement(action);
		// Drops from the front so the oldest action goes first; a size of zero or less keeps
		// nothing.
		while (undoStack.size() > undoSize)
			undoStack.removeElementAt(0);
		// A new action ends the redo history.
		redoStack.removeAllElements();
	}

	/** Undoes the last action done, its atomic actions last first; false when there is none. */
	public boolean undo() {
		if (undoStack.isEmpty())
			return false;
		Action action = (Action) undoStack.remove(undoStack.size() - 1);
		// Walks the atomic actions from last to first so each is reversed after those done after
		// it. Steps that are not UndoRedoable, or not undoable now, are skipped, yet the action
		// still moves to the redo stack.
		for (int i = action.getAtomicActionCount() - 1; i >= 0; i--) {
			AtomicAction a = action.getAtomicAction(i);
			if (a instanceof UndoRedoable && ((UndoRedoable) a).isUndoable())
				((UndoRedoable) a).undo();
		}
		redoStack.addElement(action);
		while (redoStack.size() > redoSize)
			redoStack.removeElementAt(0);
		return true;
	}

	/** Redoes the last action undone; false when there is none. */
	public boolean redo() {
		if (redoStack.isEmpty())
			return false;
		Action action = (Action) redoStack.remove(redoStack.size() - 1);
		for (int i = 0; i < action.getAtomicActionCount(); i++) {
			AtomicAction a = action.getAtomicAction(i);
			if (a instanceof UndoRedoable && ((UndoRedoable) a).isRedoable())
				((UndoRedoable) a).redo();
		}
		// Unlike push, this neither trims the undo stack to its size nor clears the redo stack.
		undoStack.addElement(action);
		return true;
	}

	/** The number of actions that can be undone. */
	public int getStackSize() {
		return undoStack.size();
	}

	public void clearStack() {
		undoStack.removeAllElements();
		redoStack.removeAllElements();
	}
}
