package jet.universe;

import java.util.Vector;

import jet.formula.FormulaInfo;

/**
 * A formula of the catalog.
 */
public interface JetUFormulaInterface {

    public String getExpression();

    public FormulaInfo getFormulaInfo();

    /** The names of the other formulas the formula refers to. */
    public Vector getRefFormuFld();
}
