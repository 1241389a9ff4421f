/*
 * Lays out, paints and hit-tests one chart axis: its line, major and minor tick marks, and tick
 * labels. Callers must first assign the labels, because init() reads their count and allocates
 * per-label arrays from it. Callers also supply the axis end points, tick points, label anchor
 * points and a position code. paint() calls locate(), which runs layoutLabels() and placeLabel()
 * to fill labelCoords and labelCorners; it then draws the axis, labels and ticks. The label
 * corners then serve overlap skipping, getAxisShapes() and searchAxisLabel(). Layout shares a
 * working clone of the label style plus the offsets xOffset, yOffset and shearOffset across
 * labels.
 */
package chart.axis;

import chart.ChartLabelBase;
import chart.ChartObject;
import chart.data.ChartDataFilter;
import chart.graphics.ChartPenStyle;
import chart.graphics.ChartTextStyle;
import chart.properties.ChartAxisProperties;
import chart.properties.ChartNumericAxisProperties;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Instances of ChartCategoryAxis and ChartNumericAxis are detected with instanceof to change arrow
 * drawing, tick counting and label offsets.
 */
public class ChartAxis extends ChartObject {
	/**
	 * Tick type codes read by drawTickMark: 1 draws toward the positive normal, 2 toward the
	 * negative normal, 3 across the axis, and 0 makes paint skip the tick entirely.
	 */
	public static final int TICK_TYPE_NONE = 0;

	public static final int TICK_TYPE_OUTSIDE = 1;

	public static final int TICK_TYPE_INSIDE = 2;

	public static final int TICK_TYPE_CROSS = 3;

	/**
	 * Position codes: 1 to 4 give axisDirection a fixed angle, and 0 makes paint and locate return
	 * early.
	 */
	public static final int POSITION_NONE = 0;

	public static final int POSITION_TOP = 1;

	public static final int POSITION_LEFT = 2;

	public static final int POSITION_BOTTOM = 3;

	public static final int POSITION_RIGHT = 4;

	/**
	 * For rotated labels, placeLabel always uses rotateLabel at this position, even when the tick
	 * count differs from the label count.
	 */
	public static final int POSITION_3D_AUTO = 5;

	/**
	 * Compared with getLabelPosition(): at 1, getMaxDimensionOfLabels reserves no space and
	 * placeLabel may call calculateAxisOffset.
	 */
	public static final int LABEL_TYPE_OUTSIDE = 0;

	public static final int LABEL_TYPE_INSIDE = 1;

	/**
	 * Holds the start and end points as [point][x or y]. Direction, length, reversal checks and
	 * the axis line are all derived from them.
	 */
	protected float[][] axisPoint;

	/**
	 * One [x, y] per major tick. When its length differs from visibleCount, placeLabel positions
	 * labels relative to the ticks instead of the label points.
	 */
	protected float[][] majorTickMarkPoint;

	/**
	 * paint draws numOfTicks - 1 of these points, so the array needs at least that many entries.
	 */
	private float[][] minorTickMarkPoint;

	/**
	 * Anchor point per label, indexed like paintingLabels; layoutLabels reads one for every
	 * stepped visible index.
	 */
	protected float[][] labelPoint;

	/**
	 * Integer draw position per label, truncated from the floats computed in placeLabel and read
	 * by paintLabel.
	 */
	private int[][] labelCoords;

	/**
	 * A non-zero value draws an arrow at the axis end for non-category axes. init resets it to 0,
	 * so setRadarArrowStyle must be called after init.
	 */
	private int radarArrowStyle;

	/**
	 * -1 means unset. Word-wrap widths are applied only while this is positive.
	 */
	private int unitWidth = -1;

	/**
	 * Direction cached by layoutLabels for use in rotateLabel and shearPosition.
	 */
	private double axisAngle;

	private int axisPosition;

	/**
	 * Created in init and updated on each drawAxis, so hit testing uses the last painted segment.
	 */
	private Line2D.Float axisLine;

	/**
	 * Width difference between the sheared and unsheared label, set per label in placeLabel and
	 * consumed by shearPosition.
	 */
	private float shearOffset;

	protected ChartAxisProperties properties;

	protected ChartDataFilter filter;

	protected ChartLabelBase[] paintingLabels;

	/**
	 * Working copy of the properties' label style. Layout mutates its rotation, shear and wrap
	 * width freely, and applyStyle hands this one instance to every label.
	 */
	private ChartTextStyle labelStyle;

	private boolean shown;

	/**
	 * Four corner points per label, forming the polygon used for overlap checks, shapes and point
	 * search.
	 */
	private Point2D.Double[][] labelCorners;

	/**
	 * Only every labelStep-th label is laid out and painted; init clamps it to at least 1.
	 */
	private int labelStep;

	/**
	 * Number of label slots laid out and drawn, capped by the configured label count and, on
	 * numeric axes, by the tick count.
	 */
	private int visibleCount;

	protected int numOfTicks;

	private int labelCount;

	private int labelsDrawn;

	/**
	 * Extra shift from calculateAxisOffset. xOffset is added and yOffset subtracted in placeLabel;
	 * init resets both to 0.
	 */
	private float xOffset;

	private float yOffset;

	/**
	 * When true, placeLabel skips calculateAxisOffset.
	 */
	protected boolean isDepth = false;

	/**
	 * Rotation before normalization, so its sign survives; calculateAxisOffset and offsetLabel
	 * read that sign.
	 */
	protected double orignRotate = 0.0D;

	public static final int POSITION_AXIS_BETWEEN_TICKMARKS = 1;

	public static final int POSITION_AXIS_ON_TICKMARKS = 0;

	/**
	 * Stores the properties only; other state is built by init.
	 */
	ChartAxis(ChartAxisProperties properties) {
		this.properties = properties;
	}

	/**
	 * Requires paintingLabels to be set. labelCoords and labelCorners are allocated only when tick
	 * labels are shown, and layout and drawing touch them only in that case.
	 */
	public void init() {
		this.labelCount = this.paintingLabels.length;

		this.radarArrowStyle = 0;

		this.labelStyle = ((ChartTextStyle) this.properties.getLabelTextStyle().clone());

		this.axisLine = new Line2D.Float();

		this.axisPoint = new float[2][2];

		this.xOffset = 0.0F;
		this.yOffset = 0.0F;

		if (this.properties.isShowTickMarkLabels()) {
			this.labelCoords = new int[this.labelCount][2];

			this.labelCorners = new Point2D.Double[this.labelCount][4];

			this.labelStep = this.properties.getLabelEveryNTickMarks();

			// Clamps a zero or negative step to 1 so the stepped loops always advance.
			this.labelStep = (this.labelStep > 1 ? this.labelStep : 1);

			// The raw value is kept because formatAngle loses the sign, for example turning -π/4
			// into 7π/4.
			this.orignRotate = this.labelStyle.getRotation();

			double rotation = formatAngle(this.labelStyle.getRotation());

			this.labelStyle.setRotation(rotation);

			// Rotated labels are never wrapped. Wrapping is switched off in the properties style
			// too, because paintLabel tests the properties style rather than the working one.
			if ((rotation != 0.0D) && (this.labelStyle.getWordWrapper())) {
				this.labelStyle.setWordWrapper(false);
				this.properties.getLabelTextStyle().setWordWrapper(false);
			}
		}
	}

	/**
	 * Wrap width is recomputed on every paint. Label layout runs only when labels are shown and
	 * the axis has a position.
	 */
	public void locate() {
		setWrapWidth();
		if ((!this.properties.isShowTickMarkLabels()) || (this.axisPosition == 0)) {
			return;
		}
		layoutLabels();
	}

	/**
	 * A wrapped label may span the slots of the labels that stepping skips; for example, step 3
	 * with unit width 40 gives a wrap width of 120.
	 */
	public void setWrapWidth() {
		if ((this.labelStyle.getWordWrapper()) && (this.unitWidth > 0))
			this.labelStyle.setWordWrap(this.labelStep > 1 ? (float) (this.labelStep * this.unitWidth) : this.unitWidth);
	}

	/**
	 * Measures the label with the most characters, which is not necessarily the widest. Resetting
	 * the style discards init's normalized rotation and any earlier wrap width, and the fresh
	 * style is given to every label.
	 */
	public Dimension getMaxDimensionOfLabelsFor3D() {
		// Replaces the working style with a fresh clone of the properties style.
		resetLabelStyle();

		applyStyle(this.labelStyle);

		Dimension dim = new Dimension();

		if (this.paintingLabels != null) {
			if ((this.labelStyle.getWordWrapper()) && (this.unitWidth > 0)) {
				this.labelStyle.setWordWrap(this.unitWidth);
			}
			float[] maxSize = longestLabelSize();
			dim.width = ((int) maxSize[0]);
			dim.height = ((int) maxSize[1]);
		}
		return dim;
	}

	/**
	 * Same measurement as the 3D variant, except label position 1 yields 0 by 0 so the layout
	 * reserves no room for labels.
	 */
	public Dimension getMaxDimensionOfLabels() {
		resetLabelStyle();

		applyStyle(this.labelStyle);

		Dimension dim = new Dimension();

		if (this.paintingLabels != null) {
			if ((this.labelStyle.getWordWrapper()) && (this.unitWidth > 0)) {
				this.labelStyle.setWordWrap(this.unitWidth);
			}
			if (this.properties.getLabelPosition() == 1) {
				dim.width = 0;
				dim.height = 0;
				return dim;
			}

			float[] maxSize = longestLabelSize();
			dim.width = ((int) maxSize[0]);
			dim.height = ((int) maxSize[1]);
		}
		return dim;
	}

	/**
	 * Measures the first label with the current working style, so at least one label must exist.
	 */
	public double getAxisFristLabelWidht() {
		return this.labelStyle.getDimension(this.paintingLabels[0].getLabelText()).getWidth();
	}

	/**
	 * For rotated labels, returns 0 when rotation lies in (0, π/2] or [π, 3π/2), and twice the
	 * width otherwise; for example, 3π/4 gives 2w.
	 */
	public double getBottomAxisFristLabelWidht() {
		double w = this.labelStyle.getDimension(this.paintingLabels[0].getLabelText()).getWidth();

		double rotation = formatAngle(this.labelStyle.getRotation());
		if (rotation != 0.0D) {
			if (((rotation <= 0.0D) || (rotation > Math.PI / 2.0D)) && ((rotation < Math.PI) || (rotation >= Math.PI * 1.5D)))

				return w * 2.0D;
			return 0.0D;
		}

		getAxisLength();

		return w;
	}

	/**
	 * Returns 0 with no labels or a single one, so a lone label is not counted as both first and
	 * last.
	 */
	public double getAxisLastLabelWidht() {
		if ((this.paintingLabels != null) && (this.paintingLabels.length != 1)) {
			return this.labelStyle.getDimension(this.paintingLabels[(this.paintingLabels.length - 1)].getLabelText()).getWidth();
		}

		return 0.0D;
	}

	/**
	 * Mirror of the first-label rule: a rotation in [π/2, π) or [3π/2, 2π) gives 0, and any other
	 * non-zero rotation gives twice the width; for example, π/4 gives 2w.
	 */
	public double getBottomAxisLastLabelWidht() {
		if ((this.paintingLabels != null) && (this.paintingLabels.length != 1)) {
			double w = this.labelStyle.getDimension(this.paintingLabels[(this.paintingLabels.length - 1)].getLabelText()).getWidth();

			double rotation = formatAngle(this.labelStyle.getRotation());
			if (rotation != 0.0D) {
				if (((rotation >= Math.PI / 2.0D) && (rotation < Math.PI)) || ((rotation >= Math.PI * 1.5D) && (rotation < Math.PI * 2.0D))) {
					return 0.0D;
				}
				return w * 2.0D;
			}

			return w;
		}

		return 0.0D;
	}

	public void paint(Graphics2D g2d) {
		if (this.axisPosition == 0) {
			return;
		}

		// Layout runs before drawing so labelCoords and labelCorners match the current geometry.
		locate();

		drawAxis(g2d, this.axisPoint);

		if (this.properties.isShowTickMarkLabels()) {
			drawLabels(g2d);
		}
		if (this.properties.getTickMarkType() != 0)
			drawTickMark(g2d, this.properties.getTickMarkPen(), this.majorTickMarkPoint, this.properties.getTickMarkLength(), this.properties.getTickMarkType(), this.numOfTicks);
		if (this.properties.getMinorTickMarkType() != 0) {
			// Minor ticks are drawn one fewer than major ticks, at the major tick length count
			// minus one.
			drawTickMark(g2d, this.properties.getTickMarkPen(), this.minorTickMarkPoint, this.properties.getMinorTickMarkLength(), this.properties.getMinorTickMarkType(), this.numOfTicks - 1);
		}
	}

	/**
	 * Besides stroking the segment, records it in axisLine for searchSelectedAxis and
	 * getAxisAreaPath. The arrow points along the axis at the end point, with the angle shifted by
	 * a quarter turn to suit the arrow's drawing convention.
	 */
	protected void drawAxis(Graphics2D g2d, float[][] points) {
		GeneralPath line = new GeneralPath();
		line.reset();
		line.moveTo(points[0][0], points[0][1]);
		line.lineTo(points[1][0], points[1][1]);
		this.properties.getAxisPen().draw(g2d, line);

		this.axisLine.setLine(points[0][0], points[0][1], points[1][0], points[1][1]);
		if ((!(this instanceof ChartCategoryAxis)) && (this.radarArrowStyle != 0)) {
			double angle = angleOf(points[1][1] - points[0][1], points[1][0] - points[0][0]) - Math.PI / 2.0D;

			ChartAxisArrowStyle arrow = new ChartAxisArrowStyle(this.radarArrowStyle);

			arrow.draw(g2d, (int) points[1][0], (int) points[1][1], angle);
		}
	}

	/**
	 * Each tick runs along the axis normal, direction + π/2. Screen y grows downward, so the sine
	 * is subtracted for type 1. Example: a bottom axis has direction π, so the normal is 3π/2,
	 * giving rx ≈ 0 and ry = -1; a type 1 tick of length 5 then runs from y + 5 to the tick point.
	 * nNumOfTicks must not exceed the array length.
	 */
	protected void drawTickMark(Graphics2D g2d, ChartPenStyle pen, float[][] tickMarkPoint, float tickMarkLength, int tickMarkType, int nNumOfTicks) {
		if ((tickMarkPoint == null) || (tickMarkPoint.length == 0)) {
			return;
		}

		GeneralPath line = new GeneralPath();

		float rx = 0.0F;
		float ry = 0.0F;
		float sx = 0.0F;
		float sy = 0.0F;

		float[] pt = new float[2];

		float angle = (float) (axisDirection() + Math.PI / 2.0D);

		angle = (float) (angle - (angle > Math.PI * 2.0D ? Math.PI * 2.0D : 0.0D));
		rx = (float) Math.cos(angle);

		ry = (float) Math.sin(angle);

		for (int i = 0; i < nNumOfTicks; i++) {
			pt[0] = tickMarkPoint[i][0];

			pt[1] = tickMarkPoint[i][1];

			line.reset();

			switch (tickMarkType) {
			case 1:
				line.moveTo(pt[0] + Math.round(rx * tickMarkLength), pt[1] - Math.round(ry * tickMarkLength));

				line.lineTo(pt[0], pt[1]);
				break;
			case 2:
				line.moveTo(pt[0] - Math.round(rx * tickMarkLength), pt[1] + Math.round(ry * tickMarkLength));

				line.lineTo(pt[0], pt[1]);
				break;
			case 3: {
				// Type 3 centres a line of length + 1 on the tick point, half on each side.
				sx = pt[0] - Math.round(rx * (tickMarkLength + 1.0F) / 2.0F);

				sy = pt[1] + Math.round(ry * (tickMarkLength + 1.0F) / 2.0F);

				float ex = pt[0] + Math.round(rx * (tickMarkLength + 1.0F) / 2.0F);

				float ey = pt[1] - Math.round(ry * (tickMarkLength + 1.0F) / 2.0F);

				line.moveTo(sx, sy);
				line.lineTo(ex, ey);
				break;
			}
			}

			pen.draw(g2d, line);
		}
	}

	/**
	 * Tests the four corners of each quad, plus the midpoint of corners 0 and 2, against the other
	 * quad's polygon in both directions. The midpoint catches cases where no corner of either quad
	 * falls inside the other.
	 */
	private boolean labelsOverlap(int prevIdx, int idx, Point2D.Double[] prevP, Point2D.Double[] currP) {
		Point2D.Double[] prevK = new Point2D.Double[5];
		prevK[0] = new Point2D.Double(prevP[0].x, prevP[0].y);
		prevK[1] = new Point2D.Double(prevP[1].x, prevP[1].y);
		prevK[2] = new Point2D.Double(prevP[2].x, prevP[2].y);
		prevK[3] = new Point2D.Double(prevP[3].x, prevP[3].y);
		prevK[4] = new Point2D.Double((prevP[0].x + prevP[2].x) / 2.0D, (prevP[0].y + prevP[2].y) / 2.0D);

		Point2D.Double[] currK = new Point2D.Double[5];
		currK[0] = new Point2D.Double(currP[0].x, currP[0].y);
		currK[1] = new Point2D.Double(currP[1].x, currP[1].y);
		currK[2] = new Point2D.Double(currP[2].x, currP[2].y);
		currK[3] = new Point2D.Double(currP[3].x, currP[3].y);
		currK[4] = new Point2D.Double((currP[0].x + currP[2].x) / 2.0D, (currP[0].y + currP[2].y) / 2.0D);

		GeneralPath pp = new GeneralPath();

		pp.moveTo((float) this.labelCorners[idx][0].x, (float) this.labelCorners[idx][0].y);

		pp.lineTo((float) this.labelCorners[idx][1].x, (float) this.labelCorners[idx][1].y);
		pp.lineTo((float) this.labelCorners[idx][2].x, (float) this.labelCorners[idx][2].y);
		pp.lineTo((float) this.labelCorners[idx][3].x, (float) this.labelCorners[idx][3].y);
		pp.closePath();
		for (int i = 0; i < prevK.length; i++) {
			if (pp.contains(prevK[i])) {
				return true;
			}
		}

		pp.reset();

		pp.moveTo((float) this.labelCorners[prevIdx][0].x, (float) this.labelCorners[prevIdx][0].y);

		pp.lineTo((float) this.labelCorners[prevIdx][1].x, (float) this.labelCorners[prevIdx][1].y);
		pp.lineTo((float) this.labelCorners[prevIdx][2].x, (float) this.labelCorners[prevIdx][2].y);
		pp.lineTo((float) this.labelCorners[prevIdx][3].x, (float) this.labelCorners[prevIdx][3].y);
		pp.closePath();
		for (int i = 0; i < currK.length; i++) {
			if (pp.contains(currK[i]))
				return true;
		}
		return false;
	}

	/**
	 * In best-effort mode, each stepped label is compared only with the last label actually
	 * painted, and prevIdx advances only on paint. Example: if label 1 overlaps label 0 it is
	 * skipped, and label 2 is then compared with label 0.
	 */
	protected void drawLabels(Graphics2D g2d) {
		int prevIdx = 0;
		for (int i = 0; i < this.visibleCount; i += this.labelStep) {
			if (this.paintingLabels[i] != null) {
				if (this.properties.isBestEffort()) {
					boolean overlaps = false;

					if (i > 0)
						overlaps = labelsOverlap(prevIdx, i, this.labelCorners[prevIdx], this.labelCorners[i]);
					if (!overlaps) {
						prevIdx = i;
						paintLabel(g2d, i);
					}
				} else {
					paintLabel(g2d, i);
				}
			}
		}
	}

	/**
	 * Java evaluates the test as (rotation % π) * 2, so the unrotated path is taken when the
	 * properties rotation is an exact multiple of π and wrapping is off. The label's cached size
	 * is cleared after each paint.
	 */
	private void paintLabel(Graphics2D g2d, int i) {
		this.paintingLabels[i].locate();
		if ((this.properties.getLabelTextStyle().getRotation()) % Math.PI * 2.0D == 0.0D && !this.properties.getLabelTextStyle().getWordWrapper()) {
			this.paintingLabels[i].paintTextNoRotation(g2d, this.labelCoords[i][0], this.labelCoords[i][1]);
		} else {
			this.paintingLabels[i].paint(g2d, this.labelCoords[i][0], this.labelCoords[i][1]);
		}

		this.paintingLabels[i].clearLabelBaseDimension();
	}

	/**
	 * Sets visibleCount to the smaller of the configured label count and labelCount. A negative
	 * configured count keeps all labels: with 10 labels, 4 gives 4 and -1 gives 10.
	 */
	private void layoutLabels() {
		float angle = axisDirection();

		this.axisAngle = angle;

		float cos = (float) Math.cos(angle);

		float sin = (float) Math.sin(angle);

		int numOfLabels = this.properties.getNumOfLabels();
		this.visibleCount = this.labelCount;

		numOfLabels = numOfLabels > this.visibleCount ? this.visibleCount : numOfLabels;
		this.visibleCount = numOfLabels > -1 ? numOfLabels : this.visibleCount;

		// A numeric axis with N tick marks has N + 1 tick positions, capped at the label count.
		// For example, N = 5 with 10 labels gives 6 ticks and 6 visible labels.
		if (((this instanceof ChartNumericAxis)) && (((ChartNumericAxisProperties) this.properties).getNumOfTickMarks() > 0)) {
			this.numOfTicks = (((ChartNumericAxisProperties) this.properties).getNumOfTickMarks() + 1);

			this.numOfTicks = (this.numOfTicks > this.labelCount ? this.labelCount : this.numOfTicks);

			this.visibleCount = (this.visibleCount > this.numOfTicks ? this.numOfTicks : this.visibleCount);
		}

		float labelHeight = 0.0F;
		int max = 0;
		int index = 0;
		int strLen = 0;

		// Finds the stepped label with the most characters, with ties going to the later index.
		// Its height is used as the common line height for every unwrapped label so their
		// baselines align.
		for (int i = 0; i < this.labelCount; i += this.labelStep) {
			if (this.paintingLabels[i] != null) {
				strLen = this.paintingLabels[i].getLabelText().length();

				index = max > strLen ? index : i;

				max = max > strLen ? max : strLen;
			}

		}

		// Nothing to place when there is no label or every stepped label is null.
		if (this.labelCount == 0 || this.paintingLabels[index] == null)
			return;
		labelHeight = (float) this.labelStyle.getDimension(this.paintingLabels[index].getLabelText()).getHeight();

		// Only stepped, visible, non-null labels get coordinates; other indices keep their earlier
		// or default values.
		for (int i = 0; i < this.visibleCount; i += this.labelStep) {
			if (this.paintingLabels[i] != null) {
				placeLabel(this.paintingLabels[i], this.labelPoint[i], cos, sin, i, labelHeight);
			}
		}
	}

	/**
	 * Computes the draw point and corners for one label. The local named angle carries the x
	 * coordinate, and labelWidth briefly carries y before labelHeight takes the final y.
	 */
	private void placeLabel(ChartLabelBase label, float[] pt, float cos, float sin, int nIdx, float fHeight) {
		float labelWidth = 0.0F;

		float labelHeight = 0.0F;

		float angle = 0.0F;

		float offset = 0.0F;

		float labelOffset = properties.getLabelAxisGap();

		// The tick's outward reach pushes the label away: the full length for type 1, half for
		// type 3, and nothing for types 2 and 0.
		switch (this.properties.getTickMarkType()) {
		case 1:
			offset = this.properties.getTickMarkLength();
			break;
		case 2:
			offset = 0.0F;
			break;
		case 3:
			offset = this.properties.getTickMarkLength() / 2.0F;
		}

		double rotation = formatAngle(this.labelStyle.getRotation());

		Rectangle2D.Float d = (Rectangle2D.Float) this.labelStyle.getDimension(label.getLabelText());

		float shearing = this.labelStyle.getShearing();

		// Measures the unsheared width to derive shearOffset. A rotation that is an exact non-zero
		// multiple of π/2 is nudged by a small fixed amount, so rotateLabel then takes its general
		// branch for sheared labels.
		if (shearing != 0.0F) {
			this.labelStyle.setRotation(0.0D);

			float orignWidth = d.width;
			this.labelStyle.setShearing(0.0F);
			label.setChartTextStyle(this.labelStyle);
			this.shearOffset = (orignWidth - (float) this.labelStyle.getDimension(label.getLabelText()).getWidth());

			this.labelStyle.setShearing(shearing);

			if ((rotation != 0.0D) && (rotation % (Math.PI / 2.0D) == 0.0D)) {
				rotation -= 0.008726646259971648D;
			}
			this.labelStyle.setRotation(rotation);

			label.setChartTextStyle(this.labelStyle);
		}

		switch (this.properties.getLabelPosition()) {
		case 1:
			// calculateAxisOffset runs only for label position 1 on a non-depth axis whose tick
			// count equals visibleCount; otherwise the offsets keep their previous values.
			if ((isDepth) || (this.majorTickMarkPoint == null) || (this.majorTickMarkPoint.length != this.visibleCount))

				break;
			calculateAxisOffset(label);

			break;
		default:
			break;
		}

		if ((rotation == 0.0D) || (this.majorTickMarkPoint == null)) {
			// Example for a bottom axis (direction π, so sin ≈ 0 and cos = -1): x = pt.x -
			// width/2, centring the label. y starts at pt.y + gap + tick offset, and the unwrapped
			// case then adds one full label height.
			labelWidth = (sin + 1.0F) / 2.0F * d.width + sin * offset;

			angle = pt[0] - Math.round(sin * labelOffset) - labelWidth + this.xOffset;

			labelWidth = pt[1] - cos * labelOffset - cos * offset - this.yOffset;

			if (!this.properties.getLabelTextStyle().getWordWrapper())
				labelHeight = labelWidth - (cos - 1.0F) / 2.0F * fHeight;
			else {
				labelHeight = labelWidth - (cos + 1.0F) / 2.0F * d.height;
			}

			// When tick and label counts differ and label position is non-zero, labelOffset flips
			// the label to the other side of the axis.
			if ((this.majorTickMarkPoint != null) && (this.majorTickMarkPoint.length != this.visibleCount)) {
				if (this.properties.getLabelPosition() != 0) {
					offset = this.properties.getTickMarkType() != 3 ? this.properties.getTickMarkLength() : this.properties.getTickMarkLength() / 2;

					float[] tmpPoint = labelOffset(d.width, d.height, labelOffset, offset);

					angle += tmpPoint[0];

					labelHeight += tmpPoint[1];
				}

			}

		} else if ((this.majorTickMarkPoint == null) || (this.majorTickMarkPoint.length == this.visibleCount) || (this.axisPosition == 5)) {
			float[] tmpPoint = rotateLabel(pt, labelWidth, labelHeight, angle, rotation, sin, cos, offset, label.getLabelText(), d);

			angle = tmpPoint[0] + this.xOffset;

			labelHeight = tmpPoint[1] - this.yOffset;
		} else {
			// Labels are laid out between ticks from the tick point itself; this branch stores its
			// result and returns without the quadrant adjustment.
			offset = this.properties.getTickMarkType() != 3 ? this.properties.getTickMarkLength() : this.properties.getTickMarkLength() / 2;

			float[] tmpPoint = offsetLabel(this.majorTickMarkPoint[nIdx], d.width, d.height, offset, labelOffset, this.orignRotate, this.properties.getLabelPosition(), Math.sin(rotation));

			angle = tmpPoint[0];

			labelHeight = tmpPoint[1];

			angle = angle + this.xOffset;

			labelHeight -= this.yOffset;

			setLabelCorners(nIdx, angle, labelHeight, label, d);

			this.labelCoords[nIdx][0] = ((int) angle);
			this.labelCoords[nIdx][1] = ((int) labelHeight);
			return;
		}

		// Rotated labels are moved by their width and/or height according to the rotation's
		// quadrant.
		if (rotation > 0.0D) {
			float[] tmpPoint = adjustForQuadrant(rotation, angle, labelHeight, d.width, d.height);

			angle = tmpPoint[0];

			labelHeight = tmpPoint[1];
		}

		setLabelCorners(nIdx, angle, labelHeight, label, d);

		this.labelCoords[nIdx][0] = ((int) angle);
		this.labelCoords[nIdx][1] = ((int) labelHeight);
	}

	/**
	 * Moves the point across the axis by the label's extent plus twice the tick offset and twice
	 * the gap. Example: at position 3 with height 12, offset 5 and gap 3, y decreases by 28.
	 * Position 0 or 5 returns (0, 0).
	 */
	float[] labelOffset(float width, float height, float labelOffset, float offset) {
		float[] ptOffset = { 0.0F, 0.0F };
		switch (axisPosition) {
		case 1:
			ptOffset[1] += +(height + 2.0F * offset + 2.0F * labelOffset);

			break;
		case 2:
			ptOffset[0] += +(width + 2.0F * offset + 2.0F * labelOffset);

			break;
		case 3:
			ptOffset[1] -= height + 2.0F * offset + 2.0F * labelOffset;

			break;
		case 4:
			ptOffset[0] -= width + 2.0F * offset + 2.0F * labelOffset;

			break;
		default:
			break;
		}

		return ptOffset;
	}

	/**
	 * Has three cases: rotations that are multiples of π, multiples of π/2, and everything else.
	 * sx and sy are the signs of cos and sin, or 0 when exactly zero. Only when rotation plus axis
	 * angle, normalized, is below π does the general case shift by one full width and height, with
	 * sheared labels further corrected by shearPosition.
	 */
	private float[] rotateLabel(float[] pt, float labelWidth, float labelHeight, float angle, double rotation, float sin, float cos, float offset, String sLabel, Rectangle2D.Float d) {
		float labelOffset = properties.getLabelAxisGap();

		float[] tmpPoint = new float[2];

		double PI = Math.PI;

		float sx = 0.0F;
		float sy = 0.0F;
		sx = Math.cos(rotation) == 0.0D ? 0 : (float) (Math.cos(rotation) / Math.abs(Math.cos(rotation)));

		sy = Math.sin(rotation) == 0.0D ? 0 : (float) (Math.sin(rotation) / Math.abs(Math.sin(rotation)));

		boolean bMultipleOfPi = rotation % PI == 0.0D;

		boolean bMultipleOfHalfPi = false;

		if (!bMultipleOfPi) {
			bMultipleOfHalfPi = rotation % (PI / 2.0D) == 0.0D;
		}
		if (bMultipleOfPi) {
			labelWidth = (sin - 1.0F) * (d.width / 2.0F) + sin * offset;

			labelHeight = pt[1] - Math.round(cos * (labelOffset + offset)) + d.height * (cos - 1.0F) / 2.0F;
		} else if (bMultipleOfHalfPi) {
			labelWidth = sin * offset + sy * (sin * sy + 1.0F) / 4.0F * d.width;

			labelHeight = pt[1] - Math.round(cos * (labelOffset + offset)) + sy * d.height * (cos - 1.0F) / 2.0F - cos * (sy + 1.0F) / 2.0F * d.height;
		} else {
			labelWidth = sin * offset;

			labelHeight = pt[1] - Math.round(cos * (labelOffset + offset));
		}

		double angle2 = formatAngle(rotation + this.axisAngle);

		angle = pt[0] - Math.round(sin * labelOffset) - labelWidth;

		if (angle2 < PI) {
			if ((!bMultipleOfPi) && (!bMultipleOfHalfPi)) {
				angle -= sx * d.width;

				labelHeight -= sy * d.height;
			}

			if (this.labelStyle.getShearing() != 0.0F) {
				tmpPoint = shearPosition(angle, labelHeight, d.width, d.height, angle2, this.axisAngle);

				angle = tmpPoint[0];

				labelHeight = tmpPoint[1];
			}
		}

		tmpPoint[0] = angle;
		tmpPoint[1] = labelHeight;

		return tmpPoint;
	}

	/**
	 * Screen y grows downward, so a smaller end y than start y means the axis runs upward; false
	 * unless exactly two points exist.
	 */
	private boolean isYReversed() {
		if ((this.axisPoint == null) || (this.axisPoint.length != 2)) {
			return false;
		}

		return this.axisPoint[1][1] < this.axisPoint[0][1];
	}

	private boolean isXReversed() {
		if ((this.axisPoint == null) || (this.axisPoint.length != 2)) {
			return false;
		}

		return this.axisPoint[1][0] < this.axisPoint[0][0];
	}

	/**
	 * Holds tick spacing rather than full length. -1 means not yet computed; only
	 * computeTickSpacing writes it, so later layouts reuse the first value.
	 */
	private float cachedAxisLength = -1.0F;

	/**
	 * Uses the horizontal extent unless it is zero, then the vertical one, divided by
	 * visibleCount. Example: x from 50 to 350 with 6 visible labels gives 50.
	 */
	private float computeTickSpacing() {
		if (this.axisPoint == null) {
			return 0.0F;
		}

		float spacing = 0.0F;

		if (this.axisPoint[0][0] - this.axisPoint[1][0] != 0.0F) {
			spacing = Math.abs(this.axisPoint[0][0] - this.axisPoint[1][0]);
		} else {
			spacing = Math.abs(this.axisPoint[0][1] - this.axisPoint[1][1]);
		}
		spacing /= this.visibleCount;

		this.cachedAxisLength = spacing;

		return spacing;
	}

	/**
	 * Starts at the tick point and moves per axis position and label side (0 or not). Example for
	 * a bottom axis: tick (100, 300), spacing 50, side 0, offset 5, gap 3 and non-negative sine
	 * give (125, 308). A negative sine then shifts left by the label width.
	 */
	private float[] offsetLabel(float[] pt, float labelWidth, float labelHeight, float offset, float labelOffset, double rotate, int labelPosition, double sinRotation) {
		float[] tmpPoint = new float[2];

		tmpPoint[0] = pt[0];
		tmpPoint[1] = pt[1];

		float axisLength = this.cachedAxisLength < 0.0F ? computeTickSpacing() : this.cachedAxisLength;

		switch (this.axisPosition) {
		case 1:
			tmpPoint[0] += (axisLength - labelWidth) / 2.0F;
			if (labelPosition == 0)
				tmpPoint[1] -= labelHeight + offset + labelOffset;
			else
				tmpPoint[1] += offset + labelOffset;
			break;
		case 2:
			if (labelPosition == 0) {
				tmpPoint[0] -= labelWidth + offset + labelOffset;
				if (sinRotation < 0) {
					tmpPoint[1] -= axisLength;
				} else {
					tmpPoint[1] -= labelHeight;

				}
				if (!isYReversed()) {
					tmpPoint[1] += axisLength;
				}

			} else {
				tmpPoint[0] += offset + labelOffset;
				if (sinRotation < 0) {
					tmpPoint[1] -= labelHeight;
				} else {
					tmpPoint[1] -= axisLength;

				}
				if (!isYReversed()) {
					tmpPoint[1] += axisLength;
				}
			}
			break;
		case 3:
			// 如果当X坐标逆序的时候,调整到下一个类值所在位置
			if (isXReversed()) {
				tmpPoint[0] -= axisLength;
			}
			if (labelPosition == 0) {
				tmpPoint[1] += offset + labelOffset;
				tmpPoint[0] += axisLength / 2;
				if (sinRotation < 0) {
					tmpPoint[0] -= labelWidth;
				}

			} else {
				tmpPoint[1] -= labelHeight + offset + labelOffset;
				tmpPoint[0] += axisLength / 2;
			}

			break;
		case 4:

			if (labelPosition == 0) {
				// 当Y坐标逆序的时候
				if (isYReversed()) {
					tmpPoint[1] -= labelHeight;
				}
				tmpPoint[0] += offset + labelOffset;
			} else {
				tmpPoint[0] -= labelWidth + offset + labelOffset;
				if (isYReversed()) {
					tmpPoint[1] -= axisLength;
				}

			}
		}

		return tmpPoint;
	}

	/**
	 * Same computation as the ten-argument overload, but measures the label with the working style
	 * instead of receiving its size.
	 */
	private float[] rotateLabel(float[] pt, float labelWidth, float labelHeight, float angle, double rotation, float sin, float cos, float offset, String sLabel) {
		float labelOffset = properties.getLabelAxisGap();

		float[] tmpPoint = new float[2];

		double PI = Math.PI;

		Rectangle2D.Float d = (Rectangle2D.Float) this.labelStyle.getDimension(sLabel);

		float sx = 0.0F;
		float sy = 0.0F;
		sx = Math.cos(rotation) == 0.0D ? 0 : (float) (Math.cos(rotation) / Math.abs(Math.cos(rotation)));

		sy = Math.sin(rotation) == 0.0D ? 0 : (float) (Math.sin(rotation) / Math.abs(Math.sin(rotation)));

		boolean bMultipleOfPi = rotation % PI == 0.0D;

		boolean bMultipleOfHalfPi = false;

		if (!bMultipleOfPi) {
			bMultipleOfHalfPi = rotation % (PI / 2.0D) == 0.0D;
		}
		if (bMultipleOfPi) {
			labelWidth = (sin - 1.0F) * (d.width / 2.0F) + sin * offset;

			labelHeight = pt[1] - Math.round(cos * (labelOffset + offset)) + d.height * (cos - 1.0F) / 2.0F;
		} else if (bMultipleOfHalfPi) {
			labelWidth = sin * offset + sy * (sin * sy + 1.0F) / 4.0F * d.width;

			labelHeight = pt[1] - Math.round(cos * (labelOffset + offset)) + sy * d.height * (cos - 1.0F) / 2.0F - cos * (sy + 1.0F) / 2.0F * d.height;
		} else {
			labelWidth = sin * offset;

			labelHeight = pt[1] - Math.round(cos * (labelOffset + offset));
		}

		double angle2 = formatAngle(rotation + this.axisAngle);

		angle = pt[0] - Math.round(sin * labelOffset) - labelWidth;

		if (angle2 < PI) {
			if ((!bMultipleOfPi) && (!bMultipleOfHalfPi)) {
				angle -= sx * d.width;

				labelHeight -= sy * d.height;
			}

			if (this.labelStyle.getShearing() != 0.0F) {
				tmpPoint = shearPosition(angle, labelHeight, d.width, d.height, angle2, this.axisAngle);

				angle = tmpPoint[0];

				labelHeight = tmpPoint[1];
			}
		}

		tmpPoint[0] = angle;
		tmpPoint[1] = labelHeight;

		return tmpPoint;
	}

	/**
	 * Corrects x for shear according to the axis direction and the shear sign, and uses half of
	 * shearOffset to compensate for the extra width. Example for a bottom axis (cos = -1, sin ≈ 0)
	 * with positive shear and a combined angle up to π/2: the width term vanishes and x decreases
	 * by shearOffset / 2. Combined angles above π/2 also move y by sin × height.
	 */
	private float[] shearPosition(float x, float y, float labelWidth, float labelHeight, double angle2, double axisAngle) {
		float[] tmpPoints = new float[2];

		double PI = Math.PI;

		float cosAngle = (float) Math.cos(axisAngle);

		float sinAngle = (float) Math.sin(axisAngle);

		float shearing = this.labelStyle.getShearing();

		if (angle2 <= 0.5D * PI) {
			if (shearing > 0.0F) {
				x -= (cosAngle + 1.0F - sinAngle * 2.0F) * labelWidth - cosAngle * this.shearOffset / 2.0F;
			} else {
				x += (cosAngle - 1.0F + sinAngle) * labelWidth - cosAngle * this.shearOffset / 2.0F;
			}

		} else if (shearing > 0.0F) {
			x -= (cosAngle - 1.0F + sinAngle) * labelWidth - cosAngle * this.shearOffset / 2.0F;

			y += sinAngle * labelHeight;
		} else {
			x -= (cosAngle + 1.0F - sinAngle * 2.0F) * labelWidth - cosAngle * this.shearOffset / 2.0F;

			y += sinAngle * labelHeight;
		}

		tmpPoints[0] = x;
		tmpPoints[1] = y;

		return tmpPoints;
	}

	/**
	 * Maps an angle into [0, 2π): -π/2 becomes 3π/2, and 5π/2 becomes π/2. An exact negative
	 * multiple of 2π yields 2π, not 0.
	 */
	public double formatAngle(double angle) {
		return angle < 0.0D ? Math.PI * 2.0D + angle % (Math.PI * 2.0D) : angle % (Math.PI * 2.0D);
	}

	/**
	 * Returns the mathematical angle in [0, 2π) after flipping screen y. Example: dx = 0 and dy =
	 * -10 (up on screen) gives π/2, and dx = -1 with dy = 0 gives π. A zero vector gives 3π/2.
	 */
	private float angleOf(double dy, double dx) {
		float angle = 0.0F;

		float PI = (float) Math.PI;

		dy *= -1.0D;

		if (dx == 0.0D) {
			angle = dy > 0.0D ? PI / 2.0F : 3.0F * PI / 2.0F;
		} else {
			float arctan = (float) Math.atan(dy / dx);

			if (dx > 0.0D) {
				angle = dy >= 0.0D ? arctan : 2.0F * PI + arctan;
			} else {
				angle = PI + arctan;
			}
		}

		return angle;
	}

	/**
	 * Chooses the label with the most characters, with ties going to the later index, and returns
	 * its width, height and index as a float. Every label must be non-null and at least one must
	 * exist, because index 0 is measured if none is longer.
	 */
	private float[] longestLabelSize() {
		float[] longestSize = new float[3];
		int max = 0;
		int index = 0;
		int strLen = 0;

		for (int i = 0; i < this.labelCount; i++) {
			strLen = this.paintingLabels[i].getLabelText().length();

			index = max > strLen ? index : i;

			max = max > strLen ? max : strLen;
		}

		Rectangle2D.Float d = (Rectangle2D.Float) this.labelStyle.getDimension(this.paintingLabels[index].getLabelText());

		longestSize[0] = d.width;

		longestSize[1] = d.height;

		longestSize[2] = index;

		return longestSize;
	}

	/**
	 * Gives every label the same style instance, so later changes to labelStyle affect all of
	 * them.
	 */
	private void applyStyle(ChartTextStyle style) {
		for (int i = 0; i < this.labelCount; i++)
			this.paintingLabels[i].setChartTextStyle(style);
	}

	/**
	 * Positions 1, 2 and 3 map to 0, π/2 and π, and position 4 to a fixed constant, regardless of
	 * geometry. Only other positions use the actual direction of the end points.
	 */
	private float axisDirection() {
		float angle = angleOf(this.axisPoint[1][1] - this.axisPoint[0][1], this.axisPoint[1][0] - this.axisPoint[0][0]);

		if (this.axisPosition != 0) {
			switch (this.axisPosition) {
			case 1:
				angle = 0.0F;
				break;
			case 2:
				angle = (float) (Math.PI / 2.0D);
				break;
			case 3:
				angle = (float) Math.PI;
				break;
			case 4:
				angle = 4.712389F;
			}

		}

		return angle;
	}

	/**
	 * Rotations in (π/2, π] move left by the width, those in (π, 3π/2] also move up by the height,
	 * and those in (3π/2, 2π) move only up; (0, π/2] is left unchanged.
	 */
	private float[] adjustForQuadrant(double angle, float x, float y, float width, float height) {
		double PI = Math.PI;

		if ((angle > PI / 2.0D) && (angle <= PI)) {
			x -= width;
		} else if ((angle > PI) && (angle <= PI * 1.5D)) {
			x -= width;

			y -= height;
		} else if ((angle > PI * 1.5D) && (angle < PI * 2.0D)) {
			y -= height;
		}

		float[] xy = new float[2];
		xy[0] = x;
		xy[1] = y;

		return xy;
	}

	/**
	 * For unrotated text, corners extend upward from the baseline. At exactly π/2 or π they extend
	 * downward. General rotations measure the text unrotated by writing 0 into the label's own
	 * style and restoring the normalized rotation afterwards. The start corner is chosen per 90°
	 * quadrant, and the edges follow (w·cos, w·sin) and (h·sin, -h·cos).
	 */
	private void setLabelCorners(int i, float labelX, float labelY, ChartLabelBase label, Rectangle2D.Float d) {
		double rotation = this.labelStyle.getRotation();

		ChartTextStyle textStyle = label.getChartTextStyle();

		if (textStyle.getWordWrapper()) {
			// Wrapped text is raised by its first line height, because the draw point is the first
			// line's baseline.
			double spaceY = textStyle.getWordWrapFristLineHeight();

			this.labelCorners[i][0] = new Point2D.Double(labelX, labelY + d.height - spaceY);

			this.labelCorners[i][1] = new Point2D.Double(labelX + d.width, labelY + d.height - spaceY);

			this.labelCorners[i][2] = new Point2D.Double(labelX + d.width, labelY - spaceY);

			this.labelCorners[i][3] = new Point2D.Double(labelX, labelY - spaceY);
		} else if (rotation == 0.0D) {
			this.labelCorners[i][0] = new Point2D.Double(labelX, labelY);

			this.labelCorners[i][1] = new Point2D.Double(labelX + d.width, labelY);

			this.labelCorners[i][2] = new Point2D.Double(labelX + d.width, labelY - d.height);

			this.labelCorners[i][3] = new Point2D.Double(labelX, labelY - d.height);
		} else if (rotation == Math.PI / 2.0D) {
			this.labelCorners[i][0] = new Point2D.Double(labelX, labelY);

			this.labelCorners[i][1] = new Point2D.Double(labelX + d.width, labelY);

			this.labelCorners[i][2] = new Point2D.Double(labelX + d.width, labelY + d.height);

			this.labelCorners[i][3] = new Point2D.Double(labelX, labelY + d.height);
		} else if (rotation == Math.PI) {
			this.labelCorners[i][0] = new Point2D.Double(labelX, labelY);

			this.labelCorners[i][1] = new Point2D.Double(labelX + d.width, labelY);

			this.labelCorners[i][2] = new Point2D.Double(labelX + d.width, labelY + d.height);

			this.labelCorners[i][3] = new Point2D.Double(labelX, labelY + d.height);
		} else {
			textStyle.setRotation(0.0D);
			Rectangle2D.Float d0 = (Rectangle2D.Float) textStyle.getDimension(label.getLabelText());

			float h = d0.height;

			float w = d0.width;

			double cos = Math.cos(rotation);

			double sin = Math.sin(rotation);

			Math.abs(Math.tan(rotation));

			rotation = rotation < 0.0D ? Math.PI * 2.0D + rotation % (Math.PI * 2.0D) : rotation % (Math.PI * 2.0D);

			double theta = rotation / Math.PI * 180.0D;

			if (theta <= 90.0D) {
				labelY = (float) (labelY + h * cos);
			} else if ((theta > 90.0D) && (theta <= 180.0D)) {
				labelX += d.width;

				labelY += (float) (-h * cos);
			} else if ((theta > 180.0D) && (theta <= 270.0D)) {
				labelX += d.width;

				labelY += d.height - (float) Math.ceil(-h * cos);
			} else if (theta > 270.0D) {
				labelX += (float) (-h * sin);

				labelY += d.height;
			}

			this.labelCorners[i][0] = new Point2D.Double(labelX, labelY);

			this.labelCorners[i][1] = new Point2D.Double(labelX + w * cos, labelY + w * sin);

			this.labelCorners[i][2] = new Point2D.Double(labelX + w * cos + h * sin, labelY + w * sin - h * cos);

			this.labelCorners[i][3] = new Point2D.Double(labelX + h * sin, labelY - h * cos);

			textStyle.setRotation(rotation);
		}
	}

	/**
	 * Same corner layout, but measures the unrotated height on a clone, so the label's style is
	 * not touched. It also handles negative rotations by their sign and range; rotations of
	 * exactly 0 and π/2 are covered by the earlier branches.
	 */
	private void setTickLabelCorners(int i, float labelX, float labelY, ChartLabelBase label) {
		double rotation = this.labelStyle.getRotation();

		ChartTextStyle textStyle = label.getChartTextStyle();

		Rectangle2D.Float d = (Rectangle2D.Float) textStyle.getDimension(label.getLabelText());

		if (textStyle.getWordWrapper()) {
			double spaceY = textStyle.getWordWrapFristLineHeight();

			this.labelCorners[i][0] = new Point2D.Double(labelX, labelY + d.height - spaceY);

			this.labelCorners[i][1] = new Point2D.Double(labelX + d.width, labelY + d.height - spaceY);

			this.labelCorners[i][2] = new Point2D.Double(labelX + d.width, labelY - spaceY);

			this.labelCorners[i][3] = new Point2D.Double(labelX, labelY - spaceY);
		} else if (rotation == 0.0D) {
			this.labelCorners[i][0] = new Point2D.Double(labelX, labelY);

			this.labelCorners[i][1] = new Point2D.Double(labelX + d.width, labelY);

			this.labelCorners[i][2] = new Point2D.Double(labelX + d.width, labelY - d.height);

			this.labelCorners[i][3] = new Point2D.Double(labelX, labelY - d.height);
		} else if (rotation == Math.PI / 2.0D) {
			this.labelCorners[i][0] = new Point2D.Double(labelX, labelY);

			this.labelCorners[i][1] = new Point2D.Double(labelX + d.width, labelY);

			this.labelCorners[i][2] = new Point2D.Double(labelX + d.width, labelY + d.height);

			this.labelCorners[i][3] = new Point2D.Double(labelX, labelY + d.height);
		} else if (rotation == Math.PI) {
			this.labelCorners[i][0] = new Point2D.Double(labelX, labelY);

			this.labelCorners[i][1] = new Point2D.Double(labelX + d.width, labelY);

			this.labelCorners[i][2] = new Point2D.Double(labelX + d.width, labelY + d.height);

			this.labelCorners[i][3] = new Point2D.Double(labelX, labelY + d.height);
		} else {
			ChartTextStyle labelStyle0 = (ChartTextStyle) textStyle.clone();

			labelStyle0.setRotation(0.0D);
			Rectangle2D.Float d0 = (Rectangle2D.Float) labelStyle0.getDimension(label.getLabelText());

			float h = d0.height;

			double cos = Math.cos(rotation);

			double sin = Math.sin(rotation);

			Math.abs(Math.tan(rotation));

			if (rotation > Math.PI / 2.0D) {
				this.labelCorners[i][0] = new Point2D.Double(labelX, labelY);

				this.labelCorners[i][1] = new Point2D.Double(labelX + h * sin, labelY - h * cos);

				this.labelCorners[i][2] = new Point2D.Double(labelX + h * sin + d.width, labelY - h * cos + d.height);

				this.labelCorners[i][3] = new Point2D.Double(labelX + d.width, labelY + d.height);
			} else if ((-Math.PI / 2.0D <= rotation) && (rotation < 0.0D)) {
				this.labelCorners[i][0] = new Point2D.Double(labelX, labelY + d.height - h * cos);

				this.labelCorners[i][1] = new Point2D.Double(labelX - h * sin, labelY + d.height);

				this.labelCorners[i][2] = new Point2D.Double(labelX + d.width, labelY + h * cos);

				this.labelCorners[i][3] = new Point2D.Double(labelX + d.width + h * sin, labelY);
			} else if ((Math.PI / 2.0D > rotation) && (rotation > 0.0D)) {
				this.labelCorners[i][0] = new Point2D.Double(labelX + sin * h, labelY);

				this.labelCorners[i][1] = new Point2D.Double(labelX + d.width, labelY + d.height - cos * h);

				this.labelCorners[i][2] = new Point2D.Double(labelX - sin * h + d.width, labelY + d.height);

				this.labelCorners[i][3] = new Point2D.Double(labelX, labelY + h * cos);
			} else if (-Math.PI / 2.0D > rotation) {
				this.labelCorners[i][0] = new Point2D.Double(labelX, labelY);

				this.labelCorners[i][1] = new Point2D.Double(labelX - sin * h, labelY + h * cos);

				this.labelCorners[i][2] = new Point2D.Double(labelX + d.width, labelY + d.height);

				this.labelCorners[i][3] = new Point2D.Double(labelX + d.width + sin * h, labelY + d.height - cos * h);
			}
		}
	}

	/**
	 * Returns null when no labels were assigned; otherwise returns one text per label.
	 */
	public String[] getLabels() {
		if (this.paintingLabels == null) {
			return null;
		}

		String[] labels = new String[this.labelCount];

		for (int i = 0; i < this.labelCount; i++) {
			labels[i] = this.paintingLabels[i].getLabelText();
		}

		return labels;
	}

	/**
	 * Discards changes made by init and setWrapWidth, including normalized rotation and wrap
	 * width.
	 */
	private void resetLabelStyle() {
		this.labelStyle = (ChartTextStyle) this.properties.getLabelTextStyle().clone();
	}

	/**
	 * Euclidean distance between the end points; for example, (0, 0) to (30, 40) gives 50. Returns
	 * 0 when no points are set.
	 */
	public float getAxisLength() {
		float getAxisLength = 0.0F;

		getAxisLength = 0.0F;
		if (this.axisPoint != null) {
			getAxisLength = (float) Math.sqrt(Math.abs((this.axisPoint[0][0] - this.axisPoint[1][0]) * (this.axisPoint[0][0] - this.axisPoint[1][0])) + Math.abs((this.axisPoint[0][1] - this.axisPoint[1][1]) * (this.axisPoint[0][1] - this.axisPoint[1][1])));
		}

		return getAxisLength;
	}

	/**
	 * When labels get under one pixel each, step is the truncated inverse: 50 px for 200 labels
	 * gives 0.25 px and a step of 4. A zero-length axis gives 1.
	 */
	public int getAixsLabelStep() {
		int step = 1;
		float aixsLength = getAxisLength();
		if (aixsLength == 0.0F) {
			return step;
		}
		float length = aixsLength / this.labelCount;
		if (length < 1.0F) {
			step = (int) (1.0F / length);
		}
		return step;
	}

	public ChartAxisProperties getProperties() {
		return this.properties;
	}

	public void setProperties(ChartAxisProperties properties) {
		this.properties = properties;
	}

	public ChartDataFilter getFilter() {
		return this.filter;
	}

	public void setFilter(ChartDataFilter filter) {
		this.filter = filter;
	}

	/**
	 * The array is stored as given, so later writes to it change the axis geometry.
	 */
	public void setAxisPoint(float[][] axisPoint) {
		this.axisPoint = axisPoint;
	}

	/**
	 * A non-null array also resets numOfTicks to its length; null leaves the old count.
	 */
	public void setMajorTickMarkPoint(float[][] majorTickMarkPoint) {
		this.majorTickMarkPoint = majorTickMarkPoint;

		if (majorTickMarkPoint != null)
			this.numOfTicks = this.majorTickMarkPoint.length;
	}

	public void setMinorTickMarkPoint(float[][] minorTickMarkPoint) {
		this.minorTickMarkPoint = minorTickMarkPoint;
	}

	public void setLabelPoint(float[][] labelPoint) {
		this.labelPoint = labelPoint;
	}

	public void setAxisPosition(int axisPosition) {
		this.axisPosition = axisPosition;
	}

	public int getAxisPosition() {
		return this.axisPosition;
	}

	/**
	 * Builds one closed polygon per label, with an empty path for labels that have no corners.
	 * Returns null when corners were never allocated, that is, when labels were hidden at init.
	 */
	public Shape[] getAxisShapes() {
		GeneralPath[] sharpes = new GeneralPath[this.labelCount];
		for (int i = 0; i < this.labelCount; i++) {
			if (this.labelCorners == null)
				return null;
			if (this.labelCorners[i] == null)
				sharpes[i] = new GeneralPath();
			else if (this.labelCorners[i][0] == null)
				sharpes[i] = new GeneralPath();
			else {
				sharpes[i] = new GeneralPath();
				sharpes[i].reset();
				sharpes[i].moveTo((float) this.labelCorners[i][0].x, (float) this.labelCorners[i][0].y);

				sharpes[i].lineTo((float) this.labelCorners[i][1].x, (float) this.labelCorners[i][1].y);
				sharpes[i].lineTo((float) this.labelCorners[i][2].x, (float) this.labelCorners[i][2].y);
				sharpes[i].lineTo((float) this.labelCorners[i][3].x, (float) this.labelCorners[i][3].y);
				sharpes[i].closePath();
			}
		}
		return sharpes;
	}

	/**
	 * Returns the text of the first label whose corner polygon contains the point, or null.
	 */
	public String searchAxisLabel(int x, int y) {
		GeneralPath p = new GeneralPath();
		if (this.labelCorners != null) {
			for (int i = 0; i < this.labelCorners.length; i++) {
				p.reset();
				if ((this.labelCorners[i] != null) && (this.labelCorners[i][0] != null)) {
					p.moveTo((float) this.labelCorners[i][0].x, (float) this.labelCorners[i][0].y);

					p.lineTo((float) this.labelCorners[i][1].x, (float) this.labelCorners[i][1].y);
					p.lineTo((float) this.labelCorners[i][2].x, (float) this.labelCorners[i][2].y);
					p.lineTo((float) this.labelCorners[i][3].x, (float) this.labelCorners[i][3].y);
					p.lineTo((float) this.labelCorners[i][0].x, (float) this.labelCorners[i][0].y);
					p.closePath();
					if ((p.contains(x, y)) && (this.paintingLabels[i] != null)) {
						return this.paintingLabels[i].getLabelText();
					}
				}
			}
		}
		return null;
	}

	public void setRadarArrowStyle(int radarArrowStyle) {
		this.radarArrowStyle = radarArrowStyle;
	}

	/**
	 * Keeps two pixels of margin for widths above 2: 40 becomes 38. A value of 0 keeps word wrap
	 * disabled.
	 */
	public void setUnitWidth(int unitWidth) {
		this.unitWidth = (unitWidth > 2 ? unitWidth - 2 : unitWidth);
	}

	/**
	 * The base axis has no series or item shapes, so these lookups return null.
	 */
	public Shape getShapeBySeries(int nSeriesIdx) {
		return null;
	}

	public int[] search(int x, int y) {
		return null;
	}

	public Shape getShapeByItem(int nSeriesIdx, int nItemIdx) {
		return null;
	}

	/**
	 * Adds the label gap to the longer of the major and minor tick lengths, counting a tick only
	 * when its type is non-zero. Example: gap 3, major length 5 with type 1, and minor length 8
	 * with type 0 gives 8.
	 */
	public int getAxisWithTickLength() {
		float tickMarkLength = this.properties.getTickMarkType() != 0 ? this.properties.getTickMarkLength() : 0.0F;

		float minorTickMarkLength = this.properties.getMinorTickMarkType() != 0 ? this.properties.getMinorTickMarkLength() : 0.0F;

		float tickLength = tickMarkLength > minorTickMarkLength ? tickMarkLength : minorTickMarkLength;

		float axisWithTickLength = tickLength > 0.0F ? tickLength : 0.0F;

		return (int) (properties.getLabelAxisGap() + axisWithTickLength);
	}

	public float[][] getLabelsPosition() {
		return (float[][]) null;
	}

	public float getZeroPosition(float complete) {
		return 0.0F;
	}

	public float getUnit(float complete) {
		return 0.0F;
	}

	/**
	 * Returns the segment recorded by the last drawAxis, which is an empty line until the first
	 * paint.
	 */
	public Line2D getAxisAreaPath() {
		return this.axisLine;
	}

	public boolean contains(int x, int y) {
		return false;
	}

	/**
	 * Gives a 5-pixel tolerance by intersecting a 10 by 10 box centred on the point with the axis
	 * line.
	 */
	public boolean searchSelectedAxis(int x, int y) {
		if (this.axisLine != null) {
			return this.axisLine.intersects(x - 5, y - 5, 10.0D, 10.0D);
		}

		return false;
	}

	public boolean isShow() {
		return this.shown;
	}

	public void setShow(boolean shown) {
		this.shown = shown;
	}

	public ChartTextStyle getLabelsTextStyle() {
		return this.labelStyle;
	}

	/**
	 * True only when automatic orientation is enabled and some label's unrotated width exceeds the
	 * given width; the scan stops at the first such label.
	 */
	public boolean getAutoOritention(float orignWidth) {
		if (this.properties.IsLabelFontAutomaticOrientation()) {
			boolean isAuto = false;
			float[] labelSize = new float[this.labelCount];

			for (int i = 0; i < this.labelCount; i++) {
				labelSize[i] = ((Rectangle2D.Float) this.labelStyle.getZeroRotationDimension(this.paintingLabels[i].getLabelText())).width;
				if (labelSize[i] > orignWidth) {
					isAuto = true;
					break;
				}
			}
			return isAuto;
		}

		return false;
	}

	/**
	 * Height counterpart of getAutoOritention.
	 */
	public boolean getYAutoOritention(float orignHeight) {
		if (this.properties.IsLabelFontAutomaticOrientation()) {
			boolean isAuto = false;
			float[] labelSize = new float[this.labelCount];

			for (int i = 0; i < this.labelCount; i++) {
				labelSize[i] = ((Rectangle2D.Float) this.labelStyle.getZeroRotationDimension(this.paintingLabels[i].getLabelText())).height;
				if (labelSize[i] > orignHeight) {
					isAuto = true;
					break;
				}
			}
			return isAuto;
		}

		return false;
	}

	public boolean IsShowLabelTips() {
		return this.properties.IsShowLabelTips();
	}

	/**
	 * The sign of the original rotation picks the shift direction, and 0 leaves that component
	 * unchanged. Example for a bottom axis with height 12, tick 5, gap 3, width 40 and negative
	 * rotation on a non-line unit: yOffset is 20 and xOffset is 20. The tick length is used even
	 * when tick type is 0.
	 */
	public void calculateAxisOffset(ChartLabelBase label) {
		int autoOritention = 0;
		if (this.orignRotate > 0.0D)
			autoOritention = 1;
		else if (this.orignRotate < 0.0D) {
			autoOritention = -1;
		}
		// 获得轴与标签的间隔和刻度线的长度
		float labelOffset = this.properties.getLabelAxisGap();
		// 刻度线的长度
		float tickLength = this.properties.getTickMarkLength();
		// 标签的宽度和高度
		Rectangle2D.Float d = (Rectangle2D.Float) this.labelStyle.getDimension(label.getLabelText());
		// 是否是线状单位
		boolean isLineUnit = false;
		if ((this instanceof ChartCategoryAxis)) {

			isLineUnit = ((ChartCategoryAxis) this).isLineUnit();
		}

		// Label指定位置(上，左，下，右)offset设置
		switch (this.axisPosition) {
		// Label在上方
		case 1:
			this.yOffset = (-d.height - tickLength - labelOffset);

			if (autoOritention < 0)
				this.xOffset = (-d.width / 2.0F);
			else if (autoOritention > 0) {
				this.xOffset = (d.width / 2.0F);
			}

			break;
		case 2:
			this.xOffset = (d.width + tickLength + labelOffset);

			if (autoOritention < 0)
				this.yOffset = (d.height / 2.0F);
			else if (autoOritention > 0) {
				this.yOffset = (-d.height / 2.0F);
			}

			break;
		case 3:
			this.yOffset = (d.height + tickLength + labelOffset);

			if (autoOritention < 0) {
				if (!isLineUnit)
					this.xOffset = (d.width / 2.0F);
				else
					this.xOffset = d.width;
			} else if (autoOritention > 0) {
				if (!isLineUnit)
					this.xOffset = (-d.width / 2.0F);
				else
					this.xOffset = (-d.width);
			}

			break;
		case 4:
			this.xOffset = (-d.width - tickLength - labelOffset);

			if (autoOritention < 0)
				this.yOffset = (-d.height / 2.0F);
			else if (autoOritention > 0)
				this.yOffset = (d.height / 2.0F);
			break;
		}
	}

	public boolean isDepth() {
		return this.isDepth;
	}

	public void setDepth(boolean isDepth) {
		this.isDepth = isDepth;
	}

	public String[] getLabelsForHtml() {
		return null;
	}

	/**
	 * The base axis returns the given value unchanged.
	 */
	public float getLabelUnit(float complete) {
		return complete;
	}
}
