package jet.report.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.File;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import org.junit.Test;

import chart.graphics.ChartColorPattern;
import chart.graphics.ChartCustomizedPattern;
import chart.graphics.ChartGradientPattern;
import chart.graphics.ChartLineStyle;
import chart.graphics.ChartPenStyle;
import chart.graphics.ChartTextStyle;
import chart.properties.ChartMessageProperties;
import chart.properties.ChartPlatformProperties;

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

	/** An image fill from a folder of its own is read back from that folder. */
	@Test
	public void imageFillKeepsItsFolder() {
		JetRptChartLabel label = new JetRptChartLabel();
		String file = new File("pictures", "fill.png").getAbsolutePath();
		label.iconFillPattern.setChartFillPattern(new ChartCustomizedPattern(file, null, 0, 1f));
		assertEquals(file, ((ChartCustomizedPattern) label.iconFillPattern.getChartFillPattern()).getFileName());
	}

	/** Each bound line keeps its own style through the chart's properties. */
	@Test
	public void boundLineStylesAreKeptPerLine() {
		JetRptChartPlatform chart = new JetRptChartPlatform();
		ChartPlatformProperties properties = chart.getChartPlatformProperties();
		Map styles = new Hashtable();
		styles.put("East", new ChartLineStyle(1, 2, 3));
		styles.put("West", new ChartLineStyle(2, 4, 3));
		properties.setBindedLineStyles(styles);
		chart.setChartPlatformProperties(properties);
		Map read = chart.getChartPlatformProperties().getBindedLineStyles();
		assertEquals(2, read.size());
		assertEquals(4, ((ChartLineStyle) read.get("West")).getPenStyleType());
		assertEquals(1, ((ChartLineStyle) read.get("East")).getCureType());
	}

	/** Value messages set in the chart's properties are kept by the chart. */
	@Test
	public void valueMessagesAreWrittenBack() {
		JetRptChartPlatform chart = new JetRptChartPlatform();
		ChartPlatformProperties properties = chart.getChartPlatformProperties();
		Vector messages = new Vector();
		messages.add(new ChartMessageProperties(7, new Vector()));
		properties.setValueMessage(messages);
		chart.setChartPlatformProperties(properties);
		assertEquals(messages, chart.getChartPlatformProperties().getValueMessage());
	}
}
