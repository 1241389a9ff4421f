/*
 * Builds the property group of one chart axis. Each property is created on the owner under the
 * prefix "Axis" plus the axis name and registered with the group by add. getChartAxisProperties
 * copies the current values into the object newChartAxisProperties returns, which a subclass can
 * override, and setChartAxisProperties copies values back. getMessageProperties asks the owner's
 * report mode for the events its current renderer supports.
 */
package jet.report.chart;

import java.util.Vector;

import chart.properties.ChartAxisProperties;
import chart.properties.ChartMessageProperties;

import jet.controls.JetBoolean;
import jet.controls.JetEnumeration;
import jet.controls.JetNumber;
import jet.controls.JetObject;
import jet.controls.JetUnitNumber;
import jet.report.JRObjectTemplate;
import jet.report.mode.JetRptMode;

/**
 * The properties of an axis of a chart paper ("Axis<name>Pen...", "Axis<name>LabelText...",
 * "Axis<name>TickMarkType" ...): the pens of the axis, its tick marks and its grid, the label
 * text style, label position (outside or inside), gap and thinning, tick marks, placement and
 * position, and whether the chart scrolls along the axis showing that many values at once.
 */
public class JetChartCategoryAxisProperties extends JetChartPropertyGroup {

	public static final String[] LABEL_POSITIONS = {"outside", "inside"};
	public static final String[] TICKMARK_TYPES = {"None", "Outside", "Inside", "Cross"};

	/**
	 * The bare axis name is kept apart from prefix so getMessageProperties can tell the Z axis
	 * from the others.
	 */
	protected String axisName;

	public JetChartPenStyle axisPen;
	public JetChartPenStyle tickMarkPen;
	public JetChartPenStyle gridPen;
	public JetChartTextStyle labelTextStyle;
	public JetBoolean showTickMarkLabels;
	public JetEnumeration labelPosition;
	public JetUnitNumber labelAxisGap;
	public JetNumber labelEveryNTickMarks;
	public JetNumber numOfLabels;
	public JetBoolean isBestEffort;
	public JetBoolean labelFontAutomaticOrientation;
	public JetBoolean showLabelTips;
	public JetEnumeration tickMarkType;
	public JetUnitNumber tickMarkLength;
	public JetEnumeration minorTickMarkType;
	public JetUnitNumber minorTickMarkLength;
	public JetBoolean showGrid;
	public JetNumber placement;
	public JetNumber position;
	public JetBoolean scrollableChart;
	public JetNumber scrollableVisibleValue;

	public JetChartCategoryAxisProperties(JetObject owner, String name) {
		super(owner, "Axis" + name);
		axisName = name;
		// The axis pen takes the bare prefix. The tick mark pen, the grid pen and the label style
		// add TickMark, Grid or Label to it, which keeps their property names apart.
		String p = prefix;
		axisPen = new JetChartPenStyle(owner, p);
		add(axisPen);
		tickMarkPen = new JetChartPenStyle(owner, p + "TickMark");
		add(tickMarkPen);
		gridPen = new JetChartPenStyle(owner, p + "Grid");
		add(gridPen);
		labelTextStyle = new JetChartTextStyle(owner, p + "Label");
		add(labelTextStyle);
		showTickMarkLabels = (JetBoolean) add(new JetBoolean(owner, p + "ShowTickMarkLabels", true));
		labelPosition = (JetEnumeration) add(new JetEnumeration(owner, p + "LabelPosition", LABEL_POSITIONS));
		labelAxisGap = (JetUnitNumber) add(new JetUnitNumber(owner, p + "LabelAxisGap"));
		// Defaults that no constructor takes are set after creation: a label gap of 2, tick mark
		// type 1 with length 4, and a minor tick mark length of 2.
		labelAxisGap.set(2);
		labelEveryNTickMarks = (JetNumber) add(new JetNumber(owner, p + "LabelEveryNTickMarks", 1));
		// NumOfLabels starts at -1 and LabelEveryNTickMarks at 1, and both go to the chart
		// unchanged.
		numOfLabels = (JetNumber) add(new JetNumber(owner, p + "NumOfLabels", -1));
		isBestEffort = (JetBoolean) add(new JetBoolean(owner, p + "IsBestEffort", true));
		labelFontAutomaticOrientation = (JetBoolean) add(new JetBoolean(owner, p + "LabelFontAutomaticOrientation", false));
		showLabelTips = (JetBoolean) add(new JetBoolean(owner, p + "ShowLabelTips", false));
		tickMarkType = (JetEnumeration) add(new JetEnumeration(owner, p + "TickMarkType", TICKMARK_TYPES));
		tickMarkType.set(1);
		tickMarkLength = (JetUnitNumber) add(new JetUnitNumber(owner, p + "TickMarkLength"));
		tickMarkLength.set(4);
		minorTickMarkType = (JetEnumeration) add(new JetEnumeration(owner, p + "MinorTickMarkType", TICKMARK_TYPES));
		minorTickMarkLength = (JetUnitNumber) add(new JetUnitNumber(owner, p + "MinorTickMarkLength"));
		minorTickMarkLength.set(2);
		showGrid = (JetBoolean) add(new JetBoolean(owner, p + "ShowGrid", false));
		// Placement and Position start at 0 and are passed to the chart as ints.
		placement = (JetNumber) add(new JetNumber(owner, p + "Placement", 0));
		position = (JetNumber) add(new JetNumber(owner, p + "Position", 0));
		scrollableChart = (JetBoolean) add(new JetBoolean(owner, p + "ScrollableChart", false));
		scrollableVisibleValue = (JetNumber) add(new JetNumber(owner, p + "ScrollableVisibleValue", 10));
	}

	/** Shows the properties of the axis that do not set its range. */
	public void addToGroup2(String group) {
		// In this class it only calls addToGroup, since the axis here has no range properties. A
		// subclass holding range settings can override it.
		addToGroup(group);
	}

	protected ChartAxisProperties newChartAxisProperties() {
		return new ChartAxisProperties();
	}

	public ChartAxisProperties getChartAxisProperties() {
		// A new object is built on each call here, so changing it does not change these properties
		// until it is passed back to setChartAxisProperties.
		ChartAxisProperties a = newChartAxisProperties();
		a.setAxisPen(axisPen.getChartPenStyle());
		a.setTickMarkPen(tickMarkPen.getChartPenStyle());
		a.setGridPen(gridPen.getChartPenStyle());
		a.setLabelTextStyle(labelTextStyle.getChartTextStyle());
		a.setShowTickMarkLabels(showTickMarkLabels.get());
		// Enumerations go out as their int value, and setChartAxisProperties sets them back from
		// the same int.
		a.setLabelPosition(labelPosition.intValue());
		a.setLabelAxisGap(labelAxisGap.get());
		a.setLabelEveryNTickMarks(labelEveryNTickMarks.intValue());
		a.setNumOfLabels(numOfLabels.intValue());
		a.setBestEffort(isBestEffort.get());
		a.setLabelFontAutomaticOrientation(labelFontAutomaticOrientation.get());
		a.setShowLabelTips(showLabelTips.get());
		a.setTickMarkType(tickMarkType.intValue());
		a.setTickMarkLength(tickMarkLength.get());
		a.setMinorTickMarkType(minorTickMarkType.intValue());
		a.setMinorTickMarkLength(minorTickMarkLength.get());
		a.setShowGrid(showGrid.get());
		a.setPlacement(placement.intValue());
		a.setPosition(position.intValue());
		a.setScrollableChart(scrollableChart.get());
		return a;
	}

	/** Takes the settings of the axis; null leaves them as they are. */
	public void setChartAxisProperties(ChartAxisProperties a) {
		if (a == null)
			return;
		axisPen.setChartPenStyle(a.getAxisPen());
		tickMarkPen.setChartPenStyle(a.getTickMarkPen());
		gridPen.setChartPenStyle(a.getGridPen());
		labelTextStyle.setChartTextStyle(a.getLabelTextStyle());
		showTickMarkLabels.set(a.isShowTickMarkLabels());
		labelPosition.set(a.getLabelPosition());
		labelAxisGap.set(a.getLabelAxisGap());
		labelEveryNTickMarks.set(a.getLabelEveryNTickMarks());
		numOfLabels.set(a.getNumOfLabels());
		isBestEffort.set(a.isBestEffort());
		labelFontAutomaticOrientation.set(a.IsLabelFontAutomaticOrientation());
		showLabelTips.set(a.IsShowLabelTips());
		tickMarkType.set(a.getTickMarkType());
		tickMarkLength.set(a.getTickMarkLength());
		minorTickMarkType.set(a.getMinorTickMarkType());
		minorTickMarkLength.set(a.getMinorTickMarkLength());
		showGrid.set(a.isShowGrid());
		placement.set(a.getPlacement());
		position.set(a.getPosition());
	}

	/**
	 * The messages of the axis labels: the events the owner's current renderer supports, null
	 * when the owner is in no report mode or supports none.
	 */
	public ChartMessageProperties getMessageProperties() {
		// Only report templates have a report mode, so any other owner gives no messages.
		if (!(owner instanceof JRObjectTemplate))
			return null;
		JetRptMode mode = ((JRObjectTemplate) owner).getJetRptMode();
		// No mode or no current renderer, as outside a report mode, gives null rather than an
		// empty message set.
		if (mode == null || mode.getCurrentRender() == null)
			return null;
		Vector events = mode.getCurrentRender().getSupportEvents();
		// An empty event list also gives null, so callers only need to check for null.
		if (events.size() == 0)
			return null;
		// Only the axis named "Z" gets the Z-axis message type, and every other name is treated as
		// X.
		int type = "Z".equals(axisName) ? ChartMessageProperties.MESSAGE_TYPE_AXISZ
				: ChartMessageProperties.MESSAGE_TYPE_AXISX;
		return new ChartMessageProperties(type, events);
	}
}
