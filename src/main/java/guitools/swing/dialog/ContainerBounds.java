package guitools.swing.dialog;

import java.awt.Container;

/** A dialog that keeps its place and size from one opening to the next. */
public interface ContainerBounds {
	/**
	 * Stores the container's place and size for the next loadBounds.
	 */
	public void saveBounds(Container container);

	public void loadBounds(Container container);
}
