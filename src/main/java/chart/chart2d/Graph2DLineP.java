/*
 * Draws a line chart in which each point is divided by its category's total, so a series shows its
 * share of each category rather than the raw value. init fills lines with untransformed x, y
 * pairs, one block of getItemCount() entries per series; locate passes them through
 * layer.transform into tLines and builds segment shapes per series, a marker per non-null item,
 * and through buildSeriesArea a filled area down to a zero baseline. init must run before locate,
 * and buildSeriesArea needs series 0 handled first.
 */
package chart.chart2d;

import chart.data.Chart1DDataSet;
import chart.data.ChartDataSet;

import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;

public class Graph2DLineP extends Graph2DLine {

	private float currentValue;
	private float[] categorySums;

	Graph2DLineP(ChartDataSet dataset, Chart2DPaper paper, Chart2DLayer layer) {
		super(dataset, paper, layer);
	}

	Graph2DLineP(ChartDataSet dataset, Chart2DPaper paper, Chart2DLayer layer, int dimension) {
		super(dataset, paper, layer, dimension);
	}

	@Override
	public void init() {
		super.init();
		int datalist = getItemCount();
		categorySums = new float[col];
		// absolute sum of each category, 1 where that sum is zero
		for (int i = 0; i < col; i++)
			categorySums[i] = ((float) ((Chart1DDataSet) dataset)
					.getAbsoluteValueSumOfCategory(i) == 0f) ? 1f : (float) ((Chart1DDataSet) dataset)
					.getAbsoluteValueSumOfCategory(i);
		if (!paper.isScrollChart()) {
			for (int i = 0; i < row; i++) {
				currentValue = 0f;
				for (int j = 0; j < datalist; j++) {
					// A null item is drawn at value 0, so the line keeps one point per category
					// without a gap.
					if (((Chart1DDataSet) dataset).getValue(i, j) == null)
						currentValue = 0f;
					else
						currentValue = value[i][j];
					// lines is flat and series-major: with 5 items, series 2 item 3 sits at 5 * 2
					// + 3 = 13; x steps by unitX from startX.
					lines[datalist * i + j][0] = startX + j * unitX;
					// Example: value 3 in a category whose divisor is 4 gives 0.75, which
					// availableValue maps before scaling by unitY; a divisor of 1 leaves the value
					// unchanged.
					lines[datalist * i + j][1] = unitY
							* layer.availableValue(currentValue / categorySums[j]);
				}
			}
		} else {
			// When scrolling, only the visible window is stored in value. Its item n belongs to
			// category n + i, so categorySums is read at that offset.
			int i = paper.scrollBar.showScrollLabelStart();
			for (int m = 0; m < row; m++) {
				currentValue = 0f;
				for (int n = 0; n < datalist; n++) {
					currentValue = value[m][n];
					lines[datalist * m + n][0] = startX + n * unitX;
					lines[datalist * m + n][1] = unitY
							* layer.availableValue(currentValue / categorySums[n + i]);
				}
			}
		}
	}

	@Override
	public void locate() {
		super.locate();
		// transform the line points
		layer.transform(lines, tLines);
		int datalist = getItemCount();
		for (int i = 0; i < row; i++) {
			depthPath.reset();
			// Only datalist - 1 segments run from item j to j + 1, so a series with one item gets
			// no segment shape.
			for (int j = 0; j < datalist - 1; j++) {
				noDepthPath.reset();
				// Both paths are reused for every segment, so each is reset before being filled,
				// and append with false keeps each segment a separate subpath.
				depthPath.reset();
				if (layer.isDepth()) {
					// In depth mode each segment becomes a four-corner band: the segment shifted
					// by the start offsets, then the same segment pushed back by offsetW and
					// offsetH.
					depthPath.moveTo(tLines[datalist * i + j][0] - startOffsetW,
							tLines[datalist * i + j][1] + startOffsetH);
					depthPath.lineTo(
							tLines[datalist * i + j + 1][0] - startOffsetW,
							tLines[datalist * i + j + 1][1] + startOffsetH);
					depthPath.lineTo(tLines[datalist * i + j + 1][0]
							- startOffsetW - offsetW, tLines[datalist * i + j
							+ 1][1]
							+ startOffsetH + offsetH);
					depthPath.lineTo(tLines[datalist * i + j][0]
							- startOffsetW - offsetW, tLines[datalist * i + j][1]
							+ startOffsetH + offsetH);
					((GeneralPath) seriesShapes[i])
							.append(depthPath, false);
				} else {
					noDepthPath.moveTo(tLines[datalist * i + j][0],
							tLines[datalist * i + j][1]);
					noDepthPath.lineTo(tLines[datalist * i + j + 1][0],
							tLines[datalist * i + j + 1][1]);
					((GeneralPath) seriesShapes[i])
							.append(noDepthPath, false);
				}
			}
			// Called inside the series loop, so series 0 runs first and fills the baseline that
			// later series reuse.
			buildSeriesArea(i);
		}
		for (int i = 0; i < row; i++) {
			for (int j = 0; j < datalist; j++) {
				// Null items get no marker and no depth line, so those entries stay as they were.
				if (((Chart1DDataSet) dataset).getValue(i, j) != null) {
					float x = tLines[datalist * i + j][0];
					float y = tLines[datalist * i + j][1];
					if (layer.isDepth()) {
						((GeneralPath) itemShapes[i][j]).moveTo(x - gap, y
								+ gap);
						((GeneralPath) itemShapes[i][j]).lineTo(x - gap
								- startOffsetW - offsetW, y + gap + startOffsetH
								+ offsetH);
						((GeneralPath) itemShapes[i][j]).lineTo(x + gap
								- startOffsetW - offsetW, y + gap + startOffsetH
								+ offsetH);
						((GeneralPath) itemShapes[i][j])
								.lineTo(x + gap, y + gap);
						((GeneralPath) itemShapes[i][j])
								.lineTo(x + gap, y - gap);
						((GeneralPath) itemShapes[i][j]).lineTo(x + gap
								- startOffsetW - offsetW, y - gap + startOffsetH
								+ offsetH);
						((GeneralPath) itemShapes[i][j]).lineTo(x - gap
								- startOffsetW - offsetW, y - gap + startOffsetH
								+ offsetH);
						((GeneralPath) itemShapes[i][j]).lineTo(x - gap, y
								- gap);
						((GeneralPath) itemShapes[i][j]).lineTo(x - gap, y
								+ gap);
						depthlines[i][j] = new Line2D.Float();
						depthlines[i][j].setLine(x - startOffsetW, y
								+ startOffsetH, x - startOffsetW - offsetW, y
								+ startOffsetH + offsetH);
					} else {
						((GeneralPath) itemShapes[i][j]).moveTo(x - gap, y
								+ gap);
						((GeneralPath) itemShapes[i][j])
								.lineTo(x + gap, y + gap);
						((GeneralPath) itemShapes[i][j])
								.lineTo(x + gap, y - gap);
						((GeneralPath) itemShapes[i][j])
								.lineTo(x - gap, y - gap);
						((GeneralPath) itemShapes[i][j])
								.lineTo(x - gap, y + gap);
					}
				}
			}// end for (int j = 0; j < datalist ; j++)
		}
	}

	/**
	 * Builds one series' outline: from the last baseline point back along the baseline to the
	 * first, forward across the series points, then back to the last baseline point.
	 */
	void buildSeriesArea(int seriesCount) {
		int datalist = getItemCount();
		// The baseline is transformed only for series 0; tlastpoint is then reused unchanged for
		// every later series.
		if (seriesCount == 0) { // if the 0 series append lines
			for (int i = 0; i < datalist; i++) {
				lastpoint[i][0] = startX + i * unitX;
				lastpoint[i][1] = layer.availableValue(0f) * unitY;
			}
			layer.transform(lastpoint, tlastpoint);
		}// end if (seriesCount == 0) {
		for (int i = datalist - 1; i >= 0; i--) {
			if (i == datalist - 1)
				((GeneralPath) seriesAreaShapes[seriesCount]).moveTo(
						tlastpoint[i][0], tlastpoint[i][1]);
			else
				((GeneralPath) seriesAreaShapes[seriesCount]).lineTo(
						tlastpoint[i][0], tlastpoint[i][1]);
		}
		for (int i = 0; i < datalist; i++) {
			point[i][0] = startX + i * unitX;
			// Uses the same category share as the line points.
			point[i][1] = lines[datalist * seriesCount + i][1];
		}
		layer.transform(point, tpoint);
		for (int i = 0; i < datalist; i++) {
			((GeneralPath) seriesAreaShapes[seriesCount]).lineTo(tpoint[i][0], tpoint[i][1]);
		}
		// Guards the index datalist - 1; with no items the outline stays empty.
		if (datalist > 0)
			((GeneralPath) seriesAreaShapes[seriesCount]).lineTo(tlastpoint[datalist - 1][0],
					tlastpoint[datalist - 1][1]);
	}
}
