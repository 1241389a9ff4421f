package chart.axis;

import static org.junit.Assert.assertEquals;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import chart.ChartLabelBase;
import chart.properties.ChartAxisProperties;

public class ChartAxisLabelsTest {

	private static ChartCategoryAxis bottomAxis(ChartAxisProperties p, String[] labels) {
		ChartCategoryAxis axis = new ChartCategoryAxis(p);
		axis.setLabels(labels);
		axis.init();
		axis.setAxisPosition(ChartAxis.POSITION_BOTTOM);
		// The axis runs 300 pixels, from x 10 to 310, as three units of 100.
		axis.setAxisPoint(new float[][] {{10, 100}, {310, 100}});
		float[][] ticks = new float[labels.length][];
		for (int i = 0; i < ticks.length; i++)
			ticks[i] = new float[] {60 + 100 * i, 100};
		axis.setMajorTickMarkPoint(ticks);
		axis.setLabelPoint(ticks);
		axis.setUnitWidth(100);
		return axis;
	}

	/** Measuring the labels wraps them at the unit width on the axis' own copy of the style. */
	@Test
	public void measuringLeavesThePropertiesStyle() {
		ChartAxisProperties p = new ChartAxisProperties();
		p.getLabelTextStyle().setWordWrapper(true);
		p.getLabelTextStyle().setWordWrap(500);
		ChartCategoryAxis axis = bottomAxis(p, new String[] {"North", "South", "East"});
		axis.getMaxDimensionOfLabels();
		axis.getMaxDimensionOfLabelsFor3D();
		// The axis wraps at the unit width of 100, but the style in the properties keeps its 500.
		assertEquals(500, p.getLabelTextStyle().getWordWrap(), 0);
	}

	/** An axis whose labels are all missing, or that has none, is laid out without labels. */
	@Test
	public void axisWithoutLabelsIsLaidOut() {
		ChartCategoryAxis axis = bottomAxis(new ChartAxisProperties(), new String[] {"A", "B", "C"});
		// Three null labels: every label is missing, and locate must lay the axis out without
		// failing.
		axis.paintingLabels = new chart.ChartLabelBase[3];
		axis.locate();
		// No labels at all must lay out too.
		bottomAxis(new ChartAxisProperties(), new String[0]).locate();
	}

	/** Paints the axis and gives the labels that were drawn, in order. */
	private static List drawnLabels(ChartAxisProperties p, String[] texts, int spacing) {
		ChartCategoryAxis axis = new ChartCategoryAxis(p);
		final List drawn = new ArrayList();
		ChartLabelBase[] labels = new ChartLabelBase[texts.length];
		for (int i = 0; i < texts.length; i++)
			labels[i] = new ChartLabelBase(texts[i], p.getLabelTextStyle()) {
				public void paintTextNoRotation(Graphics2D g2d, float x, float y) {
					drawn.add(getLabelText());
				}

				public void paint(Graphics2D g2d, float x, float y) {
					drawn.add(getLabelText());
				}
			};
		axis.paintingLabels = labels;
		axis.init();
		axis.setAxisPosition(ChartAxis.POSITION_BOTTOM);
		axis.setAxisPoint(new float[][] {{0, 100}, {spacing * texts.length, 100}});
		float[][] ticks = new float[texts.length][];
		for (int i = 0; i < ticks.length; i++)
			ticks[i] = new float[] {spacing / 2 + spacing * i, 100};
		axis.setMajorTickMarkPoint(ticks);
		axis.setLabelPoint(ticks);
		axis.setUnitWidth(spacing);
		// The image is as wide as the axis, so every label has room to be drawn.
		Graphics2D g = new BufferedImage(spacing * texts.length, 140, BufferedImage.TYPE_INT_ARGB).createGraphics();
		axis.paint(g);
		g.dispose();
		return drawn;
	}

	/**
	 * Labels are thinned: every n-th tick's label is drawn, and with best effort (the default) a
	 * label that would overlap the last one drawn is left out.
	 */
	@Test
	public void labelsAreThinned() {
		String[] texts = {"L0", "L1", "L2", "L3", "L4"};
		ChartAxisProperties p = new ChartAxisProperties();
		p.setLabelEveryNTickMarks(2);
		// At 60 pixels the short labels do not overlap, so only the every-second-tick rule thins
		// them.
		assertEquals(java.util.Arrays.asList(new String[] {"L0", "L2", "L4"}), drawnLabels(p, texts, 60));

		String[] wide = {"A long label", "B long label", "C long label", "D long label"};
		List drawn = drawnLabels(new ChartAxisProperties(), wide, 40);
		assertEquals("A long label", drawn.get(0));
		// At 40 pixels a long label overlaps the next, so some are left out; the first is always
		// drawn, and the exact count depends on font metrics.
		assertEquals(true, drawn.size() > 1 && drawn.size() < 4);
		p = new ChartAxisProperties();
		p.setBestEffort(false);
		// With best effort off, every label is drawn, overlapping or not.
		assertEquals(4, drawnLabels(p, wide, 40).size());
	}
}
