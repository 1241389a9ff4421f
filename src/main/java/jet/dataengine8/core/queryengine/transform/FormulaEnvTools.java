package jet.dataengine8.core.queryengine.transform;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import jet.dataengine8.util.SFT;
import jet.formula.JetRptFormula;

/**
 * Works out what a set of names needs to be computed: the formulas among them and every formula
 * they refer to, through any depth, and the database fields all of these refer to. A name that is
 * no formula counts as a database field. Names keep the order they are first met in, and each is
 * listed once, ignoring case.
 */
public class FormulaEnvTools {

	private List dbFieldNames = new ArrayList();

	private List formulaNames = new ArrayList();

	/**
	 * Upper case names already met, fields and formulas alike, so each name is listed once and
	 * cycles among formulas end.
	 */
	private Set visited = new HashSet();

	private FormulaFetcher4Universe fetcher;

	public FormulaEnvTools(String[] mappingNames, FormulaFetcher4Universe fetcher) {
		this.fetcher = fetcher;
		if (mappingNames != null) {
			for (int i = 0; i < mappingNames.length; i++)
				collect(mappingNames[i]);
		}
	}

	private void collect(String name) {
		// The name is marked before its references are followed, so a formula that refers back to
		// itself, or through others, is not entered twice.
		if (name == null || !visited.add(name.toUpperCase()))
			return;
		JetRptFormula formula = fetcher == null ? null : fetcher.getFormula(name);
		// With no fetcher every name counts as a database field.
		if (formula == null) {
			dbFieldNames.add(name);
			return;
		}
		formulaNames.add(name);
		// a formula not parsed yet has no known references
		if (formula.formulainfo == null)
			return;
		Vector refFormulas = formula.getRefFormuFld();
		if (refFormulas != null) {
			for (int i = 0; i < refFormulas.size(); i++)
				collect((String) refFormulas.elementAt(i));
		}
		Vector refFields = formula.getRefDbFld();
		if (refFields != null) {
			for (int i = 0; i < refFields.size(); i++) {
				String field = (String) refFields.elementAt(i);
				// Referred fields are added directly, never looked up as formulas.
				if (visited.add(field.toUpperCase()))
					dbFieldNames.add(field);
			}
		}
	}

	/** The database fields the names need, directly or through their formulas. */
	public String[] getAllNeedDbFieldMappingNames() {
		// Fields come in the order first met: a formula's own fields follow those reached through
		// the formulas it refers to.
		return (String[]) dbFieldNames.toArray(SFT.ZERO_STRING_ARRAY);
	}

	/** The formulas among the names and all the formulas they refer to. */
	public String[] getAllNeedFormulaMappingNames() {
		return (String[]) formulaNames.toArray(SFT.ZERO_STRING_ARRAY);
	}
}
