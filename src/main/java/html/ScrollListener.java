package html;

/**
 * Told when the page of a browser panel is scrolled to another position.
 */
public interface ScrollListener {
	/**
	 * Carries no position; it only tells that the position changed.
	 */
	void scrolled();
}
