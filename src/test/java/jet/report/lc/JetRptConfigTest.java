/*
 * Checks that JetRptConfig, built from an LCConfiguration and a width, copies each border side's
 * width and color into that side's own field and keeps the width it was given.
 */
package jet.report.lc;

import static org.junit.Assert.assertEquals;

import java.awt.Color;

import jet.controls.JetColor;
import jet.controls.JetUnitNumber;
import jet.lc.LCConfiguration;

import org.junit.Test;

public class JetRptConfigTest {

	/** Each side of the configuration part keeps its own border width and color in the report. */
	@Test
	public void bordersAreCopiedSideBySide() {
		LCConfiguration lc = new LCConfiguration();
		String[] sides = {"Top", "Right", "Bottom", "Left"};
		Color[] colors = {Color.red, Color.green, Color.blue, Color.gray};
		// Each side gets a distinct width and color, so a mix-up between sides shows: Right, at i
		// = 1, gets width 20 and green.
		for (int i = 0; i < 4; i++) {
			((JetUnitNumber) lc.nameToProperty(sides[i] + "BorderWidth")).setUnitValue(10 * (i + 1));
			((JetColor) lc.nameToProperty(sides[i] + "BorderColor")).set(colors[i]);
		}
		// The 5000 passed here is expected back unchanged from config.width.
		JetRptConfig config = new JetRptConfig(lc, 5000);
		assertEquals(5000, config.width.getUnit());
		int[] widths = {config.topBorderWidth.getUnit(), config.rightBorderWidth.getUnit(),
				config.bottomBorderWidth.getUnit(), config.leftBorderWidth.getUnit()};
		assertEquals("[10, 20, 30, 40]", java.util.Arrays.toString(widths));
		assertEquals(Color.green, config.rightBorderColor.get());
		assertEquals(Color.gray, config.leftBorderColor.get());
	}
}
