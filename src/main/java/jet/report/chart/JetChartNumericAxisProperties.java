package jet.report.chart;

import java.util.Arrays;

import chart.properties.ChartAxisProperties;
import chart.properties.ChartNumericAxisProperties;

import jet.controls.JetDoubleNumber;
import jet.controls.JetNumber;
import jet.controls.JetObject;
import jet.controls.JetProperty;

/**
 * The properties of a value axis of a chart paper: those of any axis, with its range (minimum,
 * maximum and increment; not set when minimum and maximum are equal or the increment is 0), the
 * number of tick marks and the percentage of the paper it takes.
 */
public class JetChartNumericAxisProperties extends JetChartCategoryAxisProperties {

	public JetDoubleNumber minValue;
	public JetDoubleNumber maxValue;
	public JetDoubleNumber increment;
	public JetNumber numOfTickMarks;
	public JetNumber displayAreaPercent;

	/** The range properties, left out of the reduced group. */
	private Object[] rangeProperties;

	public JetChartNumericAxisProperties(JetObject owner, String name) {
		super(owner, name);
		minValue = (JetDoubleNumber) add(new JetDoubleNumber(owner, prefix + "MinValue", 0));
		maxValue = (JetDoubleNumber) add(new JetDoubleNumber(owner, prefix + "MaxValue", 0));
		increment = (JetDoubleNumber) add(new JetDoubleNumber(owner, prefix + "Increment", 0));
		numOfTickMarks = (JetNumber) add(new JetNumber(owner, prefix + "NumOfTickMarks", 0));
		displayAreaPercent = (JetNumber) add(new JetNumber(owner, prefix + "DisplayAreaPercentage", 100));
		// The properties addToGroup2 leaves out; the display percentage stays shown.
		rangeProperties = new Object[] {minValue, maxValue, increment, numOfTickMarks};
	}

	/**
	 * Shows the axis properties except its range and tick marks.
	 */
	public void addToGroup2(String group) {
		for (int i = 0; i < properties.size(); i++) {
			Object p = properties.elementAt(i);
			if (!Arrays.asList(rangeProperties).contains(p))
				owner.addPropertyToGroup(((JetProperty) p).getName(), group);
		}
	}

	protected ChartAxisProperties newChartAxisProperties() {
		return new ChartNumericAxisProperties();
	}

	public ChartAxisProperties getChartAxisProperties() {
		ChartNumericAxisProperties a = (ChartNumericAxisProperties) super.getChartAxisProperties();
		double min = minValue.doubleValue();
		double max = maxValue.doubleValue();
		// Equal bounds, as in the default 0 and 0, leave the range unset.
		if (min != max) {
			a.setMinValue(new Double(min));
			a.setMaxValue(new Double(max));
		}
		// An increment of 0 leaves it unset.
		if (increment.doubleValue() != 0)
			a.setIncrement(new Double(increment.doubleValue()));
		a.setNumOfTickMarks(numOfTickMarks.intValue());
		a.setDisplayAreaPercent(displayAreaPercent.intValue());
		return a;
	}

	public void setChartAxisProperties(ChartAxisProperties a) {
		super.setChartAxisProperties(a);
		// From another kind of axis only the shared properties are taken.
		if (!(a instanceof ChartNumericAxisProperties))
			return;
		ChartNumericAxisProperties n = (ChartNumericAxisProperties) a;
		// An unset bound or increment reads back as 0, so it stays unset when written again.
		minValue.set(n.getMinValue() == null ? 0 : n.getMinValue().doubleValue());
		maxValue.set(n.getMaxValue() == null ? 0 : n.getMaxValue().doubleValue());
		increment.set(n.getIncrement() == null ? 0 : n.getIncrement().doubleValue());
		numOfTickMarks.set(n.getNumOfTickMarks());
		displayAreaPercent.set(n.getDisplayAreaPercent());
	}
}
