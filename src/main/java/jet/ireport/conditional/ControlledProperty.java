package jet.ireport.conditional;

import jet.controls.JetNumber;
import jet.controls.JetString;
import jet.icontrols.QueryInfo;
import jet.report.JetRptObject;

/**
 * One property a condition item sets when its condition holds: which property (0 the fill
 * color, 1 the value) and the value it gets. The value may instead be taken from a column (the
 * change-by object) of a query, the change-by scope, whose text form is "data source;query;
 * business logic;data resource type"; change-by type 2 marks such a column as one the query
 * must return.
 */
public class ControlledProperty extends JetRptObject {

	public static final int FILL_COLOR = 0;
	public static final int VALUE = 1;

	public JetNumber propertyName;
	public JetString value;
	public JetNumber changeByType;
	public JetString changeByScope;

	public ControlledProperty() {
		propertyName = new JetNumber(this, "PropertyName", FILL_COLOR);
		value = new JetString(this, "Value");
		changeByType = new JetNumber(this, "ChangeByType", 1);
		changeByScope = new JetString(this, "ChangeByScope");
	}

	public String getInstancePrefix() {
		return "ControlledProperty";
	}

	public int getPropertyName() {
		return propertyName.get();
	}

	public String getUnitStringValue() {
		return value.toUnitString();
	}

	public boolean isChangeByOther() {
		return value.isChangeByOther();
	}

	public Object getChangeByObject() {
		return value.getChangeByObject();
	}

	public int getChangeByType() {
		return changeByType.get();
	}

	/** The query the change-by column is taken from, null when none is set. */
	public QueryInfo getChangeByScope() {
		String s = changeByScope.get();
		if (s == null || s.length() == 0)
			return null;
		String[] parts = s.split(";", 4);
		if (parts.length < 4)
			return null;
		int type = Integer.parseInt(parts[3].trim());
		return new QueryInfo(parts[0], parts[1], parts[2], type);
	}
}
