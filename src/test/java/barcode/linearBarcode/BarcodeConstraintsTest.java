/*
 * Checks the preferred size that BarcodeConstraints gives a Code 128 barcode: its width in modules
 * for different messages, and how the quiet zone, narrow bar width, rotation and shown text change
 * it.
 */
package barcode.linearBarcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.awt.Font;

import org.junit.Test;

public class BarcodeConstraintsTest {

	/**
	 * Shown text is off and the height is fixed at 40, so the width depends only on the message.
	 */
	private static BarcodeConstraints code128(String message, int type) {
		BarcodeConstraints c = new BarcodeConstraints();
		c.setBarSymbology(BarcodeConstraints.CODE128);
		c.setBar128Type(type);
		c.setBarMessage(message);
		c.setBarHRDisplay(false);
		c.setBarHeight((short) 40);
		return c;
	}

	@Test
	public void code128PacksAnEvenRunOfDigits() {
		// 4 digits in 2 symbols: 11 * (2 + 2) + 13 modules
		assertEquals(new Dimension(57, 40), code128("1234", BarcodeConstraints.CODE128_AUTO).getPreferredSize());
		// letters take a symbol each: 11 * (4 + 2) + 13
		assertEquals(79, code128("AB12", BarcodeConstraints.CODE128_AUTO).getPreferredSize().width);
		// an odd run of digits is not packed
		assertEquals(68, code128("123", BarcodeConstraints.CODE128_AUTO).getPreferredSize().width);
	}

	@Test
	public void quietZoneNarrowWidthAndTurn() {
		// The expected size reads as the 57 modules plus 10 on each side, times the narrow width
		// of 2, which is 154. The 90 degree turn swaps it to width 40 and height 154.
		BarcodeConstraints c = code128("1234", BarcodeConstraints.CODE128_AUTO);
		c.setBarNarrowWidth((short) 2);
		c.setBarQuietZone((short) 10);
		c.setBarOrientation(90);
		assertEquals(new Dimension(40, (57 + 20) * 2), c.getPreferredSize());
	}

	@Test
	public void shownTextAddsItsHeight() {
		BarcodeConstraints c = code128("1234", BarcodeConstraints.CODE128_AUTO);
		c.setBarHRDisplay(true);
		c.setBarHRFont(new Font("Dialog", Font.PLAIN, 12));
		assertTrue(c.getPreferredSize().height > 40);
	}
}
