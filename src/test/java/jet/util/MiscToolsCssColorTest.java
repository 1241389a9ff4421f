package jet.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.Color;

import org.junit.Test;

public class MiscToolsCssColorTest {

	/**
	 * Style sheet colors: #RRGGBB, #RGB and rgb() (numbers or percentages); Transparent and bad
	 * text are no color.
	 */
	@Test
	public void styleSheetColorsAreRead() {
		assertEquals(new Color(0x12, 0xab, 0xef), MiscTools._mapStringToColor("#12ABef"));
		// Each digit is doubled: f to ff, 0 to 00, c to cc.
		assertEquals(new Color(0xff, 0x00, 0xcc), MiscTools._mapStringToColor("#f0c"));
		// 300 is out of range and is clamped to 255.
		assertEquals(new Color(1, 2, 255), MiscTools._mapStringToColor("rgb(1, 2, 300)"));
		// 50% of 255 is 127.5, which comes out as 128.
		assertEquals(new Color(255, 128, 0), MiscTools._mapStringToColor("rgb(100%, 50%, 0%)"));
		assertNull(MiscTools._mapStringToColor("Transparent"));
		// Five digits is neither three nor six, so this is no color.
		assertNull(MiscTools._mapStringToColor("#12345"));
		assertNull(MiscTools._mapStringToColor("rgb(1, 2)"));
		assertNull(MiscTools._mapStringToColor("#zzzzzz"));
	}
}
