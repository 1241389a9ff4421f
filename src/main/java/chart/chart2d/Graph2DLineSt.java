/*
 * Draws a line chart from raw values: init fills lines with untransformed x, y pairs, one block of
 * getItemCount() entries per series, with a null item drawn at 0. locate then transforms them into
 * tLines and builds per-series segment shapes, a marker per non-null item, and through
 * buildSeriesArea a filled area between a zero baseline and each series. init must run before
 * locate, since locate only reads lines.
 */
package chart.chart2d;

import chart.data.Chart1DDataSet;
import chart.data.ChartDataSet;

import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;

public class Graph2DLineSt extends Graph2DLine {

	private float currentValue;

	Graph2DLineSt(ChartDataSet dataset, Chart2DPaper paper, Chart2DLayer layer) {
		super(dataset, paper, layer);
	}

	Graph2DLineSt(ChartDataSet dataset, Chart2DPaper paper, Chart2DLayer layer, int dimension) {
		super(dataset, paper, layer, dimension);
	}

	@Override
	public void init() {
		super.init();
		int datalist = getItemCount();
		for (int i = 0; i < row; i++) {
			currentValue = 0f;
			for (int j = 0; j < datalist; j++) {
				if (((Chart1DDataSet) dataset).getValue(i, j) == null)
					currentValue = 0f;
				else
					currentValue = value[i][j];
				// Flat series-major index: with 4 items, series 1 item 2 is entry 4 * 1 + 2 = 6.
				lines[datalist * i + j][0] = startX + j * unitX;
				// The value goes to availableValue without any per-category divisor before scaling
				// by unitY.
				lines[datalist * i + j][1] = unitY * layer.availableValue(currentValue);
			}
		}
	}

	@Override
	public void locate() {
		super.locate();
		int datalist = getItemCount();
		layer.transform(lines, tLines);
		for (int i = 0; i < row; i++) {
			depthPath.reset();
			// Runs datalist - 1 times, one segment from item j to j + 1; a single-item series gets
			// no segment.
			for (int j = 0; j < datalist - 1; j++) {
				noDepthPath.reset();
				// Paths are reused per segment, so they are reset here, and append with false
				// keeps each segment a separate subpath.
				depthPath.reset();
				if (layer.isDepth()) {
					depthPath.moveTo(tLines[datalist * i + j][0] - startOffsetW,
							tLines[datalist * i + j][1] + startOffsetH);
					depthPath.lineTo(
							tLines[datalist * i + j + 1][0] - startOffsetW,
							tLines[datalist * i + j + 1][1] + startOffsetH);
					// The back edge repeats the segment shifted further by offsetW and offsetH,
					// closing a four-corner depth band.
					depthPath.lineTo(tLines[datalist * i + j + 1][0] - startOffsetW
							- offsetW, tLines[datalist * i + j + 1][1] + startOffsetH
							+ offsetH);
					depthPath.lineTo(tLines[datalist * i + j][0] - startOffsetW
							- offsetW, tLines[datalist * i + j][1] + startOffsetH
							+ offsetH);
					((GeneralPath) seriesShapes[i]).append(depthPath, false);
				} else {
					noDepthPath.moveTo(tLines[datalist * i + j][0],
							tLines[datalist * i + j][1]);
					noDepthPath.lineTo(tLines[datalist * i + j + 1][0],
							tLines[datalist * i + j + 1][1]);
					((GeneralPath) seriesShapes[i]).append(noDepthPath, false);
				}
			}
			// Series 0 is built first in this loop, which fills the baseline reused by later
			// series.
			buildSeriesArea(i);
		}// build item shapes
		for (int i = 0; i < row; i++) {
			for (int j = 0; j < datalist; j++) {
				// Null items get no marker or depth line.
				if (((Chart1DDataSet) dataset).getValue(i, j) != null) {
					float x = tLines[datalist * i + j][0];
					float y = tLines[datalist * i + j][1];
					// The marker is a square of half-width gap around the point; in depth mode its
					// outline also reaches back by the depth offsets.
					if (layer.isDepth()) {
						((GeneralPath) itemShapes[i][j]).moveTo(x - gap,
								y + gap);
						((GeneralPath) itemShapes[i][j]).lineTo(x - gap
								- startOffsetW - offsetW, y + gap + startOffsetH
								+ offsetH);
						((GeneralPath) itemShapes[i][j]).lineTo(x + gap
								- startOffsetW - offsetW, y + gap + startOffsetH
								+ offsetH);
						((GeneralPath) itemShapes[i][j]).lineTo(x + gap,
								y + gap);
						((GeneralPath) itemShapes[i][j]).lineTo(x + gap,
								y - gap);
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
						depthlines[i][j].setLine(x - startOffsetW, y + startOffsetH
								, x - startOffsetW - offsetW, y + startOffsetH
								+ offsetH);
					} else {
						((GeneralPath) itemShapes[i][j]).moveTo(x - gap, y
								+ gap);
						((GeneralPath) itemShapes[i][j]).lineTo(x + gap, y
								+ gap);
						((GeneralPath) itemShapes[i][j]).lineTo(x + gap, y
								- gap);
						((GeneralPath) itemShapes[i][j]).lineTo(x - gap, y
								- gap);
						((GeneralPath) itemShapes[i][j]).lineTo(x - gap, y
								+ gap);
					}
				}
			}// end for (int j = 0; j < datalist ; j++)
		}// end for (int i = 0; i < row; i++)
	}// end locate()

	/**
	 * Outline runs from the last baseline point back to the first, forward across the series
	 * points, then back to the last baseline point.
	 */
	void buildSeriesArea(int seriesCount) {
		int datalist = getItemCount();
		// Only series 0 computes and transforms the baseline at value 0; tlastpoint is reused as
		// is for every later series.
		if (seriesCount == 0) { // if the 0 series append lines
			for (int i = 0; i < datalist; i++) {
				lastpoint[i][0] = startX + i * unitX;
				lastpoint[i][1] = layer.availableValue(0f) * unitY;
			}
			layer.transform(lastpoint, tlastpoint);
		}// end if (seriesCount == 0)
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
			// Reads value directly instead of the y already stored in lines.
			point[i][1] = unitY * layer.availableValue(value[seriesCount][i]);
		}
		layer.transform(point, tpoint);
		for (int i = 0; i < datalist; i++) {
			((GeneralPath) seriesAreaShapes[seriesCount]).lineTo(tpoint[i][0], tpoint[i][1]);
		}
		// Guards the index datalist - 1; with no items nothing is added.
		if (datalist > 0)
			((GeneralPath) seriesAreaShapes[seriesCount]).lineTo(tlastpoint[datalist
					- 1][0], tlastpoint[datalist - 1][1]);
	}
}
