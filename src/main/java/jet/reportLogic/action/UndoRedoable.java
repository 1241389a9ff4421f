package jet.reportLogic.action;

/**
 * An action that can be taken back and done again.
 */
public interface UndoRedoable {

	Object undo();

	Object redo();

	/**
	 * The action that undoes this one, or null when undo does it.
	 */
	AtomicAction getConverse();

	/**
	 * CrosstableAction and PropertyAction set it after edit or redo and clear it after undo.
	 */
	boolean isUndoable();

	boolean isRedoable();
}
