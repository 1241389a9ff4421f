package jet.controls.editor;

/** Is told after each action that can be undone, with how many steps can be undone and redone. */
public interface UndoRedoListener {
	/**
	 * Zero for either count means nothing is left to undo or to redo.
	 */
	public void afterDoAction(int undoCount, int redoCount);
}
