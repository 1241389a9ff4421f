/*
 * Gives the position, size, layout modes, background and visibility of an object that fills a page
 * rectangle, each as a property object, plus an int kind code.
 */
package jet.controls;

/** An object that takes a rectangle on the page. */
public interface VisualRectangle {

	public JetUnitNumber getX();

	public JetUnitNumber getY();

	public JetUnitNumber getWidth();

	public JetUnitNumber getHeight();

	public JetEnumeration getDisplay();

	public JetEnumeration getPosition();

	public JetEnumeration getFloat();

	public JetEnumeration getClear();

	public JetBoolean getSuppressed();

	public JetColor getBackground();

	public JetBoolean getInvisible();

	public int getVisualObjType();
}
