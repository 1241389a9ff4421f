package jet.report.onTheFlyFormula;

import jet.controls.JetString;
import jet.report.JetRptObject;
import jet.universe.businesslogic.BLNode;
import jet.universe.businesslogic.JBusinessLogic;

/**
 * A measure a report adds on the fly to the business logic of one of its data sources (element
 * type 5): an aggregate function over a based field, the field named by its qualified display
 * name. It is kept in the report's JetRptFlyFormulaMeasureSet of that data source.
 */
public class JetRptFlyMeasure extends JetRptObject implements BLNode {

	/**
	 * Measures are element type 5 and formulas (JetRptFlyFormula) are 7.
	 */
	public static final int MEASURE = 5;

	public JetString blQualifyName;
	public JetString displayName;
	public JetString qualifiedDisplayName;
	public JetString aggFunction;
	public JetString basedFieldName;
	public JetString mappingName;

	public JetRptFlyMeasure() {
		blQualifyName = new JetString(this, "BLQualifyName");
		displayName = new JetString(this, "DisplayName");
		qualifiedDisplayName = new JetString(this, "QualifiedDisplayName");
		aggFunction = new JetString(this, "AggFunction");
		basedFieldName = new JetString(this, "BasedFieldName");
		mappingName = new JetString(this, "MappingName");
	}

	public String getInstancePrefix() {
		return "FlyMeasure";
	}

	public int getElementType() {
		return MEASURE;
	}

	public String getBLQualifyName() {
		return blQualifyName.get();
	}

	public String getDisplayName() {
		return displayName.get();
	}

	/**
	 * This method and getQualifiedDisplayName return the same property. Scope matches nodes
	 * through this one.
	 */
	public String getQualifyDisplayName() {
		return qualifiedDisplayName.get();
	}

	public String getQualifiedDisplayName() {
		return qualifiedDisplayName.get();
	}

	/** The name the query results and formulas refer to the measure by. */
	public String getRefMappingName() {
		// The mapping name is read only here; unlike JetRptFlyFormula, there is no getMappingName.
		return mappingName.get();
	}

	/** On-the-fly measures belong to no business logic of the catalog. */
	public JBusinessLogic getBusinessLogic() {
		return null;
	}

	public String getAggFunction() {
		return aggFunction.get();
	}

	/**
	 * The field is named by its qualified display name, not by its mapping name.
	 */
	public String getBasedFieldName() {
		return basedFieldName.get();
	}
}
