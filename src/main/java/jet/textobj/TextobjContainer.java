package jet.textobj;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Toolkit;

/**
 * The component a text obj is edited in. The holder tells it about the changes of the text, the
 * caret and the fields, and asks it to repaint.
 */
public interface TextobjContainer {
	public void setCursor(Cursor cursor);

	public Toolkit getToolkit();

	/** Paints the text obj now. */
	public void paint();

	public void repaint();

	/** The look of the text obj changed; it is painted again when the container gets to it. */
	public void needRefresh();

	/** The size of the text obj changed. */
	public void needResize();

	/**
	 * Called on any change of the text; markChanged also tells what made the change.
	 */
	public void textChanged();

	/**
	 * The text was changed.
	 * @param byKey true when a key action or an undo made the change, false for an insert
	 */
	public void markChanged(boolean byKey);

	/** The background image of the text obj must be made again. */
	public void refreshBackImage();

	/** Paints the buffered image of the text obj again. */
	public void repaintImage();

	/**
	 * Called with the caret once it has moved.
	 */
	public void caretMoved(Caret caret);

	/** A new rtf was set into the holder. */
	public void rtfDestChanged(RtfDest rtf);

	/** @param value the background as the property value of the document format */
	public void backgroundChanged(Color color, String value);

	/**
	 * Called when a field is added; fieldChanged tells when the caret enters or leaves one.
	 */
	public void fieldAdded(FieldDest field);

	/** The caret entered the field (null when it left every field). */
	public void fieldChanged(FieldDest field);

	/** A property of the field's text changed. */
	public void fieldChanged(FieldDest field, Obj chgObj, String propName);
}
