package jet.export.rtf.api;

import java.awt.Color;

/**
 * What the pages of an RTF document share: the font and color tables, and the ids and stacking
 * order of its shapes.
 */
public interface GlobalDoc {
	/** @return a new id for a shape of the document */
	int getNewShapeId();

	/** @return the place of the next shape in the stacking order */
	int getZorder();

	/** @return the index of the font in the font table, added when new */
	int getFontIndex(String fontName);

	/** @return the index of the color in the color table (from 1), added when new */
	int getColorIndex(Color color);
}
