package jet.export.relayout.table;

import jet.datastream.JRObjectResult;

/**
 * The part of one object of a cell that is drawn: the place of the part in the cell, its size,
 * and the offset of the object in the part (contentX, contentY; negative when the object starts
 * before the part). An expanded content cell reaches into empty cells beside its own and is
 * drawn without the cell's clip.
 */
public interface ContentCell {
	public int getX();

	public int getY();

	public int getWidth();

	public int getHeight();

	/**
	 * Negative when the object starts before the part; -50 means the part begins 50 units into the
	 * object.
	 */
	public int getContentX();

	public int getContentY();

	public JRObjectResult getSimpleObject();

	/**
	 * An expanded cell is drawn without its cell's clip, so it may cover empty cells beside it.
	 */
	public boolean isExpand();

	public RectCell getParent();

	public void setParent(RectCell parent);
}
