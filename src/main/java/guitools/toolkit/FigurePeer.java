package guitools.toolkit;

import java.awt.Graphics;

/** A component drawn as a figure: first its interior, then its shape over it. */
public interface FigurePeer {
	public void paintInterior(Graphics g);

	/**
	 * Called after paintInterior, so the shape lies over the interior.
	 */
	public void paintShape(Graphics g);
}
