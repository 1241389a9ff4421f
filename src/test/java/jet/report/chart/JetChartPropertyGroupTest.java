package jet.report.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;

import org.junit.Test;

import chart.graphics.ChartColorPattern;
import chart.graphics.ChartGradientPattern;
import chart.graphics.ChartPenStyle;
import chart.graphics.ChartTextStyle;

public class JetChartPropertyGroupTest {

	/**
	 * A label's text style becomes the renderer's text style (degrees to radians, percent to
	 * fraction), and the renderer's style is read back into the same properties.
	 */
	@Test
	public void textStyleRoundTrip() {
		JetRptChartLabel label = new JetRptChartLabel();
		label.textStyle.rotation.set(90);
		label.textStyle.shearing.set(20);
		label.textStyle.pattern.type.set("Color");
		label.textStyle.pattern.color.set(Color.red);
		ChartTextStyle s = label.textStyle.getChartTextStyle();
		assertEquals(Math.PI / 2, s.getRotation(), 1e-9);
		assertEquals(0.2f, s.getShearing(), 1e-6);
		assertEquals(Color.red, ((ChartColorPattern) s.getFontColor()).getColor());
		assertEquals(ChartPenStyle.NULL_PEN, s.getFontPen().getDashPattern());

		JetRptChartLabel other = new JetRptChartLabel();
		other.textStyle.setChartTextStyle(s);
		assertEquals(90, other.textStyle.rotation.intValue());
		assertEquals("LabelTextRotation", other.textStyle.rotation.getName());
	}

	/**
	 * A fill of type none gives no pattern; a gradient keeps its points, y counted from the
	 * bottom in the properties and from the top in the pattern.
	 */
	@Test
	public void fillPatternKinds() {
		JetRptChartLabel label = new JetRptChartLabel();
		label.iconFillPattern.type.set("None");
		assertNull(label.iconFillPattern.getChartFillPattern());
		label.iconFillPattern.type.set("Gradient");
		label.iconFillPattern.gradientStartY.set(100);
		ChartGradientPattern g = (ChartGradientPattern) label.iconFillPattern.getChartFillPattern();
		assertNotNull(g);
		assertEquals(0.0, g.getStartPoint().getY(), 1e-6);
		assertTrue(label.nameToProperty("IconFillPatternGradientStartY") == label.iconFillPattern.gradientStartY);
	}
}
