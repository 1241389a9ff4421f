package jet.rptengine;

import com.mirevo.util.JRLog;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jet.exception.FormulaRingException;
import jet.exception.FormulaSyntaxErrorException;
import jet.exception.ParseFormulaFailedException;
import jet.formula.ParamDesc;
import jet.util.HashVector;
import jet.universe.JetUDBField;
import jet.universe.JetUFormulaInterface;
import jet.universe.JetUParameter;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUSummary;
import jet.universe.JetUUniverse;
import jet.universe.exception.CannotFindEntity;
import jet.universe.exception.CannotFindFrmlRefFld;
import jet.universe.exception.CannotUseGlobalVarInFrmlWhere;
import jet.universe.exception.FldNotFoundInQuery;
import jet.universe.exception.FormulaHasGrammarError;
import jet.universe.exception.ParameterNotResolved;
import jet.universe.exception.QueryWhereFormulaGrammarError;
import jet.universe.exception.SubLinkError;

/**
 * Sorts the mapping names a data container uses into what the query must fetch and what the
 * engine computes: the DB fields of the query, the formulas and summaries (parsed and ordered in a
 * RptFormulaContainer, with the DB fields and parameters they refer to) and the parameters.
 * A name is looked up in the query of the catalog, then among the on-the-fly formulas, then among
 * the report's own formulas.
 */
public class MappingFldsParseTool {

	private JetUUniverse universe;
	private String dataSourceName;
	private String queryName;
	private Vector mappingFlds;
	private Vector groupParams;
	private Hashtable paramValues;
	private int dataSetType;
	private Hashtable rptUFmls;

	private Vector allGroupParams;
	private Vector userDefinedFormula;
	private Hashtable dynamicSummary;
	private Hashtable refDymSumFormulas;
	private Vector refDymSumRuntimeColumnNames;
	private Vector enhanceMeasure;
	private Hashtable htOnTheFlyFlms;
	private boolean ignoreParaRefPara;
	private Hashtable formulaWhere;

	private RptFormulaContainer formulaContainer;
	/** upper-cased DB field name to its catalog field */
	private Hashtable htDbFields = new Hashtable();
	/** DB fields that only the formulas of the local where refer to */
	private Hashtable htDbFieldsInLocalWhere;
	/** upper-cased summary name to its JetUSummary */
	private Hashtable summaryInfo;
	/** upper-cased parameter name to its value (a ParamDesc once prepareStart ran) */
	public Hashtable paramsBuff = new Hashtable();

	public MappingFldsParseTool(JetUUniverse universe, String dataSourceName, String queryName, Vector mappingFlds,
			Vector groupParams, Hashtable paramValues, int dataSetType, Hashtable rptUFmls) {
		this.universe = universe;
		this.dataSourceName = dataSourceName;
		this.queryName = queryName;
		// Missing lists and values count as empty, so the loops of initialize need no null checks;
		// rptUFmls may stay null.
		this.mappingFlds = mappingFlds == null ? new Vector() : mappingFlds;
		this.groupParams = groupParams == null ? new Vector() : groupParams;
		this.paramValues = paramValues == null ? new Hashtable() : paramValues;
		this.dataSetType = dataSetType;
		this.rptUFmls = rptUFmls;
	}

	/** For names parsed outside a run: no parameter values are known yet. */
	public MappingFldsParseTool(JetUUniverse universe, String dataSourceName, String queryName, Vector mappingFlds,
			Vector groupParams, Vector noValues, int dataSetType, Hashtable rptUFmls) {
		// The cast picks the Hashtable constructor, so noValues is not used and the values start
		// empty.
		this(universe, dataSourceName, queryName, mappingFlds, groupParams, (Hashtable) null, dataSetType, rptUFmls);
	}

	public void setAllGroupParams(Vector v) {
		this.allGroupParams = v;
	}

	public void setUsedDefinedFormula(Vector v) {
		this.userDefinedFormula = v;
	}

	public void setDynamicSummary(Hashtable h) {
		this.dynamicSummary = h;
	}

	public void setRefDymSumFormulas(Hashtable h) {
		this.refDymSumFormulas = h;
	}

	public void setAllRefDymSumFormulaRuntimeColumnNames(Vector v) {
		this.refDymSumRuntimeColumnNames = v;
	}

	public void setEnhanceMeasure(Vector v) {
		this.enhanceMeasure = v;
	}

	public void setHtOnTheFlyFlms(Hashtable h) {
		this.htOnTheFlyFlms = h;
	}

	public void setIgnoreParaRefPara(boolean b) {
		this.ignoreParaRefPara = b;
	}

	/** Formulas of the local where of an HDS data set, by name. */
	public void setFormulaWhere(Hashtable h) {
		this.formulaWhere = h;
	}

	/** True when a where formula is set on some branch (the local where of an HDS query). */
	public boolean haveLocalWhere() {
		return formulaWhere != null && formulaWhere.size() > 0;
	}

	/** branch name to its where formula of the catalog, as set */
	public Hashtable getFormulaWhere() {
		return formulaWhere;
	}

	/** The parsed where formulas with the formulas they refer to, by upper-cased name; null before initialize. */
	public HashVector getFormulasInLocalWhere() {
		return formulaContainer == null ? null : formulaContainer.getFormulasInWhere();
	}

	/** The branches that have a where formula, a new Vector; null when none has. */
	public Vector getBreakBranch() {
		if (!haveLocalWhere()) {
			return null;
		}
		// A copy of the branch names; changing it leaves the where formulas as they are.
		return new Vector(formulaWhere.keySet());
	}

	/** branch name to its parsed where formula (a JetRptFormula); null when no branch has one. */
	public Hashtable getRptFormulaWheres_h() {
		HashVector parsed = getFormulasInLocalWhere();
		if (!haveLocalWhere() || parsed == null) {
			return null;
		}
		Hashtable h = new Hashtable();
		for (Enumeration en = formulaWhere.keys(); en.hasMoreElements();) {
			String key = (String) en.nextElement();
			// Parsed where formulas are kept under upper-cased names, the result under the branch
			// names as set.
			Object f = parsed.get(key.toUpperCase());
			if (f != null) {
				h.put(key, f);
			}
		}
		return h;
	}

	public RptFormulaContainer getFormulaContainer() {
		return formulaContainer;
	}

	public Hashtable getHtDbFields() {
		return htDbFields;
	}

	public Hashtable getHtDbFieldsInLocalWhere() {
		return htDbFieldsInLocalWhere;
	}

	public Hashtable getParamsBuff() {
		return paramsBuff;
	}

	public Hashtable getSummaryInfo() {
		return summaryInfo;
	}

	public void setSummaryInfo(Hashtable h) {
		this.summaryInfo = h;
	}

	public int getDataSetType() {
		return dataSetType;
	}

	/** The catalog entity a name stands for, or null. */
	private JetUResourceEntity lookup(String name) {
		// The catalog query is asked first with the name as given; the other tables are keyed by
		// upper-cased name and asked in order: on-the-fly, report, then referenced dynamic summary
		// formulas.
		JetUResourceEntity e = universe.getResourceByName(dataSourceName, queryName, name);
		String upper = name.toUpperCase();
		if (e == null && htOnTheFlyFlms != null) {
			e = (JetUResourceEntity) htOnTheFlyFlms.get(upper);
		}
		if (e == null && rptUFmls != null) {
			e = (JetUResourceEntity) rptUFmls.get(upper);
		}
		if (e == null && refDymSumFormulas != null) {
			e = (JetUResourceEntity) refDymSumFormulas.get(upper);
		}
		return e;
	}

	/**
	 * Sorts the mapping names. Formulas are parsed and ordered; the DB fields and parameters they
	 * refer to join those named directly. A name that is none of these throws FldNotFoundInQuery;
	 * names of dynamic summaries are computed by the engine and skipped.
	 */
	public void initialize() throws CannotFindEntity, CannotFindFrmlRefFld, FormulaHasGrammarError,
			CannotUseGlobalVarInFrmlWhere, FormulaRingException, ParseFormulaFailedException,
			QueryWhereFormulaGrammarError, FldNotFoundInQuery, SubLinkError, FormulaSyntaxErrorException {
		if (universe == null) {
			throw new CannotFindEntity(dataSourceName);
		}
		// A new container each call, so a second initialize parses from scratch, while htDbFields
		// and paramsBuff keep what earlier calls added.
		formulaContainer = new RptFormulaContainer(universe, dataSourceName, queryName);
		formulaContainer.setRptFormulas(rptUFmls);
		formulaContainer.setHtOnTheFlyFlms(htOnTheFlyFlms);
		if (refDymSumFormulas != null) {
			formulaContainer.setHtRefDymSumFormulas(refDymSumFormulas);
		}
		if (refDymSumRuntimeColumnNames != null) {
			formulaContainer.setAllRefDymSumFormulaRuntimeColumnNames(refDymSumRuntimeColumnNames);
		}
		summaryInfo = new Hashtable();

		Vector names = new Vector(mappingFlds);
		// User-defined formulas join first under their resource names as given, whether or not
		// they are mapped.
		for (int i = 0; userDefinedFormula != null && i < userDefinedFormula.size(); i++) {
			Object o = userDefinedFormula.elementAt(i);
			if (o instanceof JetUFormulaInterface) {
				putFormula(((JetUResourceEntity) o).getResourceName(), (JetUFormulaInterface) o);
			}
		}
		for (int i = 0; i < names.size(); i++) {
			String name = (String) names.elementAt(i);
			// Null names are skipped, and dynamic summaries are matched by the exact case of the
			// name.
			if (name == null || (dynamicSummary != null && dynamicSummary.containsKey(name))) {
				continue;
			}
			JetUResourceEntity e = lookup(name);
			String upper = name.toUpperCase();
			// A formula wins over a parameter, and any other catalog entity counts as a DB field.
			if (e instanceof JetUFormulaInterface) {
				putFormula(upper, (JetUFormulaInterface) e);
			} else if (e instanceof JetUParameter) {
				addParam(upper);
			} else if (e != null) {
				htDbFields.put(upper, e);
			} else if (paramValues.containsKey(upper) || paramValues.containsKey(name)) {
				addParam(upper);
			} else {
				throw new FldNotFoundInQuery(queryName, name);
			}
		}
		for (int i = 0; i < groupParams.size(); i++) {
			Object p = groupParams.elementAt(i);
			// Group parameters that are not strings are skipped.
			if (p instanceof String) {
				addParam(((String) p).toUpperCase());
			}
		}

		if (formulaWhere != null && formulaWhere.size() > 0) {
			// The DB fields named so far, so the ones only the where formulas bring in can be told
			// apart: with REGION mapped and a where on REGION and YEAR, only YEAR lands in
			// htDbFieldsInLocalWhere.
			Hashtable before = new Hashtable(htDbFields);
			for (Enumeration en = formulaWhere.keys(); en.hasMoreElements();) {
				String key = (String) en.nextElement();
				Object f = formulaWhere.get(key);
				if (f instanceof JetUFormulaInterface) {
					formulaContainer.setFormulaWhere(key, (JetUFormulaInterface) f);
				}
			}
			htDbFieldsInLocalWhere = new Hashtable();
			Hashtable refs = formulaContainer.getRefDbFlds();
			for (Enumeration en = refs.keys(); en.hasMoreElements();) {
				Object key = en.nextElement();
				if (!before.containsKey(key)) {
					htDbFieldsInLocalWhere.put(key, refs.get(key));
				}
			}
		}

		// The formulas' DB fields and parameters are known only after parsing, so they are joined
		// after it; a referenced field replaces an entry of the same name.
		formulaContainer.parseFormulas(false);
		htDbFields.putAll(formulaContainer.getRefDbFlds());
		Hashtable refParams = formulaContainer.getRefParameters();
		for (Enumeration en = refParams.keys(); en.hasMoreElements();) {
			addParam((String) en.nextElement());
		}
		if (JRLog.isTrace(6)) {
			JRLog.trace(6, "MappingFldsParseTool.initialize(): db fields " + htDbFields.keySet() + ", parameters "
					+ paramsBuff.keySet() + ", summaries " + summaryInfo.keySet());
		}
	}

	private void putFormula(String name, JetUFormulaInterface f) {
		formulaContainer.putFormula(name, f);
		if (f instanceof JetUSummary) {
			// Summaries are kept under the upper-cased name, while the container takes the name as
			// passed.
			summaryInfo.put(name.toUpperCase(), f);
		}
	}

	private void addParam(String upper) {
		// The first value wins; a parameter with no value holds its own upper-cased name until
		// prepareStart finds its ParamDesc.
		if (!paramsBuff.containsKey(upper)) {
			Object value = paramValues.get(upper);
			paramsBuff.put(upper, value == null ? upper : value);
		}
	}

	/**
	 * Gives the parameters their values for the run: each parameter of the buffer takes the
	 * ParamDesc of the same name from the context, when the context has one.
	 */
	public void prepareStart(Hashtable contextParams)
			throws ParameterNotResolved, CannotFindFrmlRefFld, FormulaHasGrammarError, CannotFindEntity {
		if (contextParams == null) {
			return;
		}
		// Goes over a copy of the names while their values are replaced.
		for (Enumeration en = new Vector(paramsBuff.keySet()).elements(); en.hasMoreElements();) {
			String name = (String) en.nextElement();
			Object pd = contextParams.get(name);
			if (pd == null) {
				// Buffer names are upper-cased; the context may hold them in another case.
				pd = findIgnoreCase(contextParams, name);
			}
			// Anything but a ParamDesc leaves the value as it was.
			if (pd instanceof ParamDesc) {
				paramsBuff.put(name, pd);
			}
		}
	}

	private static Object findIgnoreCase(Hashtable h, String name) {
		for (Enumeration en = h.keys(); en.hasMoreElements();) {
			Object k = en.nextElement();
			// When several keys differ only in case, the first in the table's order wins, and that
			// order is not fixed.
			if (k instanceof String && ((String) k).equalsIgnoreCase(name)) {
				return h.get(k);
			}
		}
		return null;
	}
}
