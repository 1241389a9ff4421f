package jet.reportLogic.objectLogic;

import java.util.Vector;
import jet.report.onTheFlyFormula.JetRptFlyFormula;
import jet.report.onTheFlyFormula.JetRptFlyFormulaClass;
import jet.report.onTheFlyFormula.Scope;
import jet.universe.businesslogic.BLNode;

/**
 * Logic of the formulas and measures that are defined in a report on the fly.
 */
public interface OnTheFlyFormulaMeasureLogic {

	/**
	 * Looks first in the business logic of the scope, then among its on-the-fly nodes; null when
	 * neither has the name.
	 */
	BLNode getBLNodeByBLQualifyName(Scope scope, String name);

	JetRptFlyFormulaClass getJetRptFlyFormulaClass(Scope scope);

	Vector getJetRptFlyFormulaList(Scope scope);

	Vector getJetRptFlyMeasureList(Scope scope);

	JetRptFlyFormula getOnTheFlyFormulaByMappingName(Scope scope, String mappingName);
}
