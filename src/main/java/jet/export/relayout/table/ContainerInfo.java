package jet.export.relayout.table;

import java.awt.Color;

/**
 * The box of a row or cell of a table laid out for drawing: its place, borders (each side set or
 * not, with style, width in report units and color), background and shadow.
 */
public interface ContainerInfo extends Constants {
	public int getX();

	public int getY();

	public int getWidth();

	public int getHeight();

	/**
	 * A side's style, width and color count only where its has...Border method is true.
	 */
	public boolean hasTopBorder();

	public int getTopBorderStyle();

	public int getTopBorderWidth();

	public Color getTopBorderColor();

	public boolean hasLeftBorder();

	public int getLeftBorderStyle();

	public int getLeftBorderWidth();

	public Color getLeftBorderColor();

	public boolean hasBottomBorder();

	public int getBottomBorderStyle();

	public int getBottomBorderWidth();

	public Color getBottomBorderColor();

	public boolean hasRightBorder();

	public int getRightBorderStyle();

	public int getRightBorderWidth();

	public Color getRightBorderColor();

	public Color getBackground();

	/**
	 * The shadow color counts only when hasShadow is true.
	 */
	public boolean hasShadow();

	public Color getShadowColor();
}
