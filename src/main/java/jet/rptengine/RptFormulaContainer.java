/*
 * Builds per-report copies of universe formulas, keyed by upper-case name, and works out when and
 * where each is evaluated. putFormula and getFormula fill the formula table and pull in every
 * formula a stored one refers to; setFormulaWhere does the same for a separate where-clause set.
 * parseFormulas parses the stored formulas. checkDAG (or checkDAG1) then orders them so referenced
 * formulas come before referrers, spreads flags, sections and group indexes along the references,
 * and distributes them into a FormulaQueue by section, group level and pass. The section,
 * break-container, branch, group-order and parameter maps must be set beforehand, because the
 * queue-building steps read them directly. Names resolve through the universe first, then the
 * on-the-fly table, then the dynamic-summary table.
 */
package jet.rptengine;

import com.mirevo.util.JRLog;

import java.awt.Frame;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jet.connect.DbColDesc;
import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.dataengine.api.DSException;
import jet.dataengine.groupengine.GroupModel;
import jet.exception.FormulaRingException;
import jet.exception.FormulaSyntaxErrorException;
import jet.exception.ParseFormulaFailedException;
import jet.exception.UserException;
import jet.formula.AggDesc;
import jet.formula.Aggregation;
import jet.formula.FormulaContainer;
import jet.formula.FormulaInfo;
import jet.formula.FormulaQueue;
import jet.formula.FormulatoJava;
import jet.formula.JetRptFormula;
import jet.formula.JetRptSummary;
import jet.formula.ParamDesc;
import jet.formula.ParserOption;
import jet.formula.SymbolInfo;
import jet.formula.VarsTable;
import jet.report.JetRptBreakContainer;
import jet.report.JetRptCompDetailPanel;
import jet.report.JetRptCompFooterPanel;
import jet.report.JetRptCompGroupFooterPanel;
import jet.report.JetRptCompGroupHeaderPanel;
import jet.report.JetRptCompHeaderPanel;
import jet.report.JetRptDetailPanel;
import jet.report.JetRptGroupFooterPanel;
import jet.report.JetRptGroupHeaderPanel;
import jet.report.JetRptGroupPanel;
import jet.report.JetRptObject;
import jet.report.JetRptParallelDetailPanel;
import jet.report.JetRptParallelGroupPanel;
import jet.report.JetRptReportFooterPanel;
import jet.report.JetRptReportHeaderPanel;
import jet.report.JetRptSection;
import jet.report.table.JetRptTableDetail;
import jet.report.table.JetRptTableFooter;
import jet.report.table.JetRptTableGroupFooter;
import jet.report.table.JetRptTableGroupHeader;
import jet.report.table.JetRptTableHeader;
import jet.rptservice.util.GroupStructionInfo;
import jet.rptservice.util.ReportTools;
import jet.universe.JetUDBField;
import jet.universe.JetUFormula;
import jet.universe.JetUFormulaInterface;
import jet.universe.JetUParameter;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUSummary;
import jet.universe.JetUUniverse;
import jet.universe.exception.CannotFindFrmlRefFld;
import jet.universe.exception.FormulaHasGrammarError;
import jet.util.HashVector;

import sun.reflect.generics.reflectiveObjects.NotImplementedException;

/**
 * A FormulaContainer for a report. Implements <code>getResourceByName</code>,
 * which looks up a resource entity (formula, field, parameter etc.) by name.
 */

public class RptFormulaContainer implements FormulaContainer {

	/**
	 * Source of every name lookup and SQL type query made by this container.
	 */
	private JetUUniverse universe;
	/**
	 * Passed as the client id argument of every universe lookup.
	 */
	private String guiInfo;

	/**
	 * Formula table keyed by name; after orderByRecord its element order is the evaluation order.
	 */
	private HashVector formulas = null;
	/**
	 * setFormulaWhere swaps this set in as the formula table while adding, and addConstRefs reads
	 * it when building queues.
	 */
	private HashVector savedFormulas = null; //formulas belonged to FWhere
	/**
	 * Parameter descriptors by name; a group name found here is replaced by the parameter's value
	 * before any group lookup.
	 */
	private Hashtable params = null;

	/**
	 * Replaced by the table passed to parseFormulas, so it holds the variables of the latest
	 * parse.
	 */
	private VarsTable gVarTable = new VarsTable();

	/**
	 * Maps a formula name to one JetRptSection or a Vector of them; a clone of the caller's table
	 * that the propagation steps add entries to.
	 */
	private Hashtable formulaToSection = null;
	/**
	 * Group keys indexed by group level; sum formulas and aggregations are placed at an index into
	 * this list.
	 */
	private Vector groupOrder;

	/**
	 * Upper-case names of where formulas in the order they were added; addConstRefs walks them.
	 */
	private Vector constFormulaQueue;

	/**
	 * Data source name passed to universe lookups; stays empty when the two-argument constructor
	 * is used.
	 */
	private String containerQueue = "";

	/**
	 * Maps field or group names to dotted branch names; when it is non-null, the queue builders
	 * resolve a branch for each formula.
	 */
	private Hashtable fldToBranch;
	/**
	 * Cache of resolved branches, keyed by upper-case formula name and filled by resolveBranch.
	 */
	private Hashtable formulaToBranch;
	/**
	 * Maps a branch name to a group index; used to move a sum to another index whose group key is
	 * the same.
	 */
	private Hashtable branchToGroupIdx;

	/**
	 * Formulas not placed in any section; values may be GroupStructionInfo, which names the
	 * expected group.
	 */
	private Hashtable fmlWithoutSec;

	/**
	 * Names of formulas queued directly at their branch index in buildGroupQueues.
	 */
	private Vector dynamicSummary;

	/**
	 * First node of a list walked with nextToMe by findModel and findModelIndex.
	 */
	private GroupModel groupModel;
	/**
	 * When set, report-level sum and global formulas take this index in propagateBranches, and
	 * resolveGroupIndex uses it for index 0.
	 */
	private int rootGMIdx = -1;	//the index of Root of the groupModel
	
	/**
	 * Report formulas keyed by upper-case name with JetUFormula values; a stored formula found
	 * here is also recorded in reportFormulas.
	 */
	private Hashtable rptFormulas = null;

	/**
	 * The stored formulas that are also report formulas, keyed like the formula table.
	 */
	private HashVector reportFormulas = null;

	/**
	 * Construct a  FormulaContainer.
	 *
	 * @param univ the specified universe application
	 * @param reportInfo report groupinfo
	 */
	public RptFormulaContainer(JetUUniverse univ, String reportInfo) {
		// Both tables start empty; the maps the queue builders need stay null until their setters
		// run.
		universe = univ;
		guiInfo = reportInfo;
		formulas = new HashVector();

		reportFormulas = new HashVector(); 

	}

	/**
	 * Returns the formula info's own aggregation list, so changes to its descriptors (such as
	 * pass) stay on the formula.
	 */
	private Vector aggregationsOf(JetRptFormula formula) {
		return formula.formulainfo.refAggregation;
	}

	/**
	 * For a formula listed in the dynamic-summary table, each referenced name is swapped for the
	 * first runtime column that starts with that name and ends with the part after "#_#" in the
	 * formula's name. For example, "SUM1#_#G2" referring to "PRICE", with runtime column
	 * "PRICE#_#G2", yields "PRICE#_#G2" plus the mapping PRICE to PRICE#_#G2. Names with no
	 * matching column are kept. runtimeColumnNames must be set whenever the dynamic-summary table
	 * holds the name. Other formulas get their own reference list back.
	 */
	private Vector referencedFormulas(JetRptFormula formula) {
		Vector ret = formula.formulainfo.refFormula;
		if (this.refDymSumFormulas != null) {
			String jetFmlName = formula.name.get().toUpperCase();
			if (refDymSumFormulas.containsKey(jetFmlName)) {
				Hashtable htMaping = new Hashtable();
				Vector v = new Vector();
				// Expects the upper-case name to contain "#_#"; the suffix is everything after it.
				String fmlNameSuffix = jetFmlName.substring(jetFmlName
						.indexOf("#_#") + 3);
				boolean hasRef;
				for (int i = 0; i < ret.size(); i++) {
					String refFmlName = (String) ret.get(i);
					hasRef = false;
					for (int j = 0; j < runtimeColumnNames.size(); j++) {
						String runColName = (String) runtimeColumnNames.get(j);
						if (runColName.startsWith(refFmlName)
								&& runColName.endsWith(fmlNameSuffix)) {
							v.add(runColName);
							htMaping.put(refFmlName, runColName);
							hasRef = true;
							break;
						}
					}
					if (!hasRef) {
						v.add(refFmlName);
					}
				}
				// The mapping is set again on every call, so it always reflects the current
				// runtime columns.
				formula.setNameMapping(htMaping);
				return v;
			}
		}
		return ret;
	}

	/**
	 * Returns the referenced formula-field names of a universe formula; the argument must be a
	 * JetUFormula or the cast fails.
	 */
	private Vector refFormulaFields(JetUFormulaInterface formula) {
		Vector ret = formula.getRefFormuFld();
		if (((JetUFormula)formula).formulainfo.refMeasure != null) {
		}
		return ret;
	}

	private void clearSavedFormulas() {
	}

	/**
	 * Construct a  FormulaContainer.
	 *
	 * @param univ the specified universe application
	 * @param contQue the specified container name(used to lookup fields or formula)
	 * @param reportInfo report group info
	 */
	public RptFormulaContainer(JetUUniverse univ, String contQue, String reportInfo) {
		// Scopes every later lookup to the given data source.
		this(univ, reportInfo);
		containerQueue = contQue;
	}

	/**
	 * set fldToBranch
	 */
	public void setFldToBranch(Hashtable h) {
		// A non-null table turns on branch resolution in buildGroupQueues, propagateBranches and
		// propagateFlags.
		fldToBranch = h;
	}

	/**
	 * set branchToGroupIdx
	 */
	public void setBranchToGroupIdx(Hashtable h) {
		// Keys are branch names and values are Integer group indexes.
		branchToGroupIdx = h;
	}

	/**
	 * set fmlWithoutSec
	 */
	public void setFmlWithoutSec(Hashtable h) {
		fmlWithoutSec = h;
	}

	/**
	 * set dynamicSummary
	 */
	public void setDynamicSummary(Vector v) {
		dynamicSummary = v;
	}

	/**
	 * set groupModel
	 */
	public void setGroupModel(GroupModel gm) {
		groupModel = gm;
	}

	/**
	 * set rootGMIdx
	 */
	public void setRootGMIdx(int idx) {
		rootGMIdx = idx;
	}

	/**
	 * get formulaToBranch
	 */
	public Hashtable getFormulaToBranch() {
		// Null until resolveBranch first runs; checkDAG clears this table but keeps the same
		// object.
		return formulaToBranch;
	}

	/**
	 * Implements the interface about formula
	 */
	@Override
	public SymbolInfo getParameterType(String parName) {
		// The name must resolve to a parameter; otherwise getParameter returns null and this call
		// throws a NullPointerException.
		return getParameter(parName).getInfo();
	}

	private JetUParameter getParameter(String name) {
		// Null for any entity that is not a parameter, including formulas and fields with the same
		// name.
		JetUResourceEntity jre = getResourceByName(name);
		return (jre instanceof JetUParameter) ? (JetUParameter)jre : null;
	}

	/**
	 * get global variable table
	 */
	@Override
	public VarsTable getGVarTable() {
		return gVarTable;
	}

	/**
	 * set global variable table
	 */
	public void setGVarTable(VarsTable gVarTable) {
		// parseFormulas replaces the table through this setter before it parses.
		this.gVarTable = gVarTable;
	}

	/**
	 * Returns all formulas in this fromula container.
	 *
	 * @return the formulas in this formula container.
	 */
	public HashVector getFormulas() {
		// Returns the live table, so changes by the caller affect later ordering and queue
		// building.
		return formulas;
	}

	/**
	 * Implements the interface about formula
	 *
	 * @param name the specified name
	 * @return <code>true</code> if contains this name, otherwise
	 *         <code>false</code>
	 */
	public boolean containsReal(String name) {
		// Checks only this container's own table, without the universe fallback that getFormula
		// has; putFormula stores names upper-case.
		return formulas.contains(name);
	}

	/**
	 * Implements the interface about formula
	 */
	public DbColDesc getSQLType(String name) {
		// Looks up by data source and name only, without the on-the-fly or dynamic-summary
		// fallbacks.
		return universe.getSQLType(containerQueue, name);
	}

	/**
	 * Implements the interface about formula
	 */
	@Override
	public DbColDesc getDbSQLType(String name) {
		// Null unless the name resolves to a database field.
		JetUResourceEntity jre = getResourceByName(name);
		return (jre instanceof JetUDBField) ? jre.getColDesc() : null;
	}

	/**
	 * Parses all the formulas in this container with a new global variable
	 * table.
	 *
	 * @param parallel if <code>true</code>, resets the parse status of all
	 *        formulas and clears the global variable table first
	 */
	@Override
	public void parseFormulas(boolean parallel) throws FormulaRingException, ParseFormulaFailedException {
		// A fresh table is passed down, so variables from an earlier parse do not carry over into
		// the one installed by the overload.
		VarsTable vars = new VarsTable();
		vars.clear();
		parseFormulas(parallel, vars);
	}

	/**
	 * Parses all the formulas in this container. If the first pass hits
	 * syntax errors, the formulas are parsed a second time and the errors of
	 * that pass are logged.
	 *
	 * @param parallel if <code>true</code>, resets the parse status of all
	 *        formulas and clears the global variable table first
	 * @param vars the global variable table to use
	 */
	public void parseFormulas(boolean parallel, VarsTable vars) throws FormulaRingException, ParseFormulaFailedException {
		// A null formula table means there is nothing to parse.
		if (formulas == null) {
			return;
		}

		// The old global table is cleared here before the vars argument replaces it below.
		if (parallel) {
			//reset parse status
			Enumeration enumeration = formulas.Elements();
			gVarTable.clearUp();
			while (enumeration.hasMoreElements()) {
				JetRptFormula formula = (JetRptFormula)enumeration.nextElement();
				formula.setParseStatus(false);
			}
		}

		try {
			// Collects syntax errors from the second pass only.
			Vector vec = new Vector();
			// One converter instance is shared by every formula parsed in both passes.
			FormulatoJava ftoj = new FormulatoJava("fmlwhere", null);
			setGVarTable(vars);
			// Stays true if the first pass has no syntax error, so the loop stops after one pass;
			// any error in pass 0 makes every formula parse again, and only the pass 1 errors are
			// kept.
			boolean sequently = true;
			for (int g = 0; g < 2; g++) {
				for (int i = 0; i < formulas.size(); i++) {
					try {
						String fmlkey = (String)formulas.elementAt(i);
						// parserOption is shared by all formulas, so global-variable support is
						// set again before each parse: off for on-the-fly and dynamic-summary
						// formulas, on for the rest.
						if(onTheFlyFormulas != null && onTheFlyFormulas.containsKey(fmlkey)){
							parserOption.setSupportGlobal(false);
						}else if(refDymSumFormulas != null && refDymSumFormulas.containsKey(fmlkey)){
							parserOption.setSupportGlobal(false);
						}else{
							parserOption.setSupportGlobal(true);
						}
						getFormula(fmlkey).parseFormula(ftoj);
					} catch (FormulaSyntaxErrorException fse) {
						if(g==0) sequently = false;
						else vec.addElement(fse);
					}
				}
				// a second pass is only needed when the first one failed
				if(sequently) 	break; 
			}

			// The exception thrown here is caught just below, so syntax errors are only logged at
			// level 2 and do not reach the caller.
			if (vec.size() > 0) {
				throw new ParseFormulaFailedException(vec);
			}
		} catch (ParseFormulaFailedException pfe) {
			if (JRLog.isError(2))
				JRLog.error(2, pfe);
		}
	}

	/**
	 * A single option object shared by every parse and changed by parseFormulas for each formula.
	 */
	private ParserOption parserOption = new ParserOption();
	/**
	 * Implements the interface about formula
	 **/
	@Override
	public ParserOption getParserOption() {
		return parserOption;
	}

	/**
	 * Look for the entity by name from this FormulaContainer
	 *
	 * @param name the name of the entity to be looked up
	 */
	public JetUResourceEntity getResourceByName(String name) {
		// Searches the universe first, then the on-the-fly formulas, then the dynamic-summary
		// formulas.
		return findResource(containerQueue, guiInfo, name);
	}

	/**
	 * Returns the projectiable items from the dabase.
	 *
	 * @return the fields refered by this container
	 */
	public Hashtable getRefDbFlds() throws CannotFindFrmlRefFld, FormulaHasGrammarError {
		// Maps each upper-case database field name referenced by any stored formula to its field
		// entity, so repeated names collapse to one entry.
		Vector vec = null;
		Hashtable ht = new Hashtable();
		Enumeration enumeration = formulas.keys();
		while (enumeration.hasMoreElements()) {
			String key = (String)enumeration.nextElement();
			JetRptFormula formula = (JetRptFormula)formulas.get(key);

			Vector refDbFld = formula.getRefDbFld();
            
			int len = refDbFld.size();
			for (int j = 0; j < len; j++) {
				String fldn = ((String)refDbFld.elementAt(j)).toUpperCase();
				JetUResourceEntity field = findResource(containerQueue, guiInfo, fldn);
				if (field != null && field instanceof JetUDBField) {
					ht.put(fldn, field);
				} else if(lookupRptFormula(formula.name.get().toUpperCase())==null){
					// a missing field is only an error for formulas that are not report formulas
					throw new CannotFindFrmlRefFld(formula.name.get(), fldn);
				}
			}
		}
		return ht;
	}

	/**
	 * Returns the projectiable items from the dabase.
	 *
	 * @return the fields refered by this container
	 */
	public Vector getNameOfRefDbFlds() throws CannotFindFrmlRefFld, FormulaHasGrammarError {
		// Unlike getRefDbFlds, this throws for an unresolved name even when the formula is a
		// report formula; it keeps first-seen order with no duplicates.
		Vector vec = null;
		Vector ht = new Vector();
		Enumeration enumeration = formulas.keys();
		while (enumeration.hasMoreElements()) {
			String key = (String)enumeration.nextElement();
			JetRptFormula formula = (JetRptFormula)formulas.get(key);

			Vector refDbFld = formula.getRefDbFld();

			int len = refDbFld.size();
			for (int j = 0; j < len; j++) {
				String fldn = ((String)refDbFld.elementAt(j)).toUpperCase();
				JetUResourceEntity field = findResource(containerQueue, guiInfo, fldn);
				if (field != null && field instanceof JetUDBField) {
					if (!ht.contains(fldn))
						ht.addElement(fldn);
				} else{
					throw new CannotFindFrmlRefFld(formula.name.get(), fldn);
				}
			}
		}
		return ht;
	}

	/*
	 *  Get query field names without checking that the fields exist.
	 */
	public Vector getRefDbFldsNameOnly() {
		// Returns null when no stored formula refers to a field; names are not resolved and
		// duplicates are kept.
		Vector vec = null;
		Vector ht = null;
		Enumeration enumeration = formulas.keys();
		while (enumeration.hasMoreElements()) {
			String key = (String)enumeration.nextElement();
			JetRptFormula formula = (JetRptFormula)formulas.get(key);

			Vector refDbFld = formula.getRefDbFld();

			int len = refDbFld.size();
			for (int j = 0; j < len; j++) {
				String fldn = ((String)refDbFld.elementAt(j)).toUpperCase();
				if (ht == null)
					ht = new Vector(1);
				ht.addElement(fldn);
			}
		}
		return ht;
	}

	/**
	 * Returns parameters, which are refered by the formulas of this
	 * container.
	 */
	public Hashtable getRefParameters() throws CannotFindFrmlRefFld {
		// Maps each upper-case parameter name to its parameter entity; the error reports the table
		// key of the formula, not its name field.
		Vector vec = null;
		Hashtable params = new Hashtable();
		int count = 0;
		Enumeration enumeration = formulas.keys();
		while (enumeration.hasMoreElements()) {
			String key = (String)enumeration.nextElement();
			JetRptFormula formula = (JetRptFormula)formulas.get(key);

			Vector refDbFld = formula.getRefParamFld();

			int len = refDbFld.size();
			for (int j = 0; j < len; j++) {
				String fldn = ((String)refDbFld.elementAt(j)).toUpperCase();
				JetUResourceEntity param = findResource(containerQueue, guiInfo, fldn);
				if (param != null && param instanceof JetUParameter) {
					params.put(fldn, param);
				} else {
					throw new CannotFindFrmlRefFld(key, fldn);
				}
			}
		}
		return params;
	}

	/**
	 * Returns parameter names, which are refered by the formulas of this
	 * container.
	 */
	public Vector getRefParameterNames() {
		// Returns null when no formula refers to a parameter; names are not resolved and
		// duplicates are kept.
		Vector vec = null;
		Enumeration enumeration = formulas.keys();
		while (enumeration.hasMoreElements()) {
			String key = (String)enumeration.nextElement();
			JetRptFormula formula = (JetRptFormula)formulas.get(key);

			Vector refDbFld = formula.getRefParamFld();

			int len = refDbFld.size();
			for (int j = 0; j < len; j++) {
				String fldn = ((String)refDbFld.elementAt(j)).toUpperCase();
				if (vec == null) {
					vec = new Vector(1);
				}
				vec.addElement(fldn);
			}
		}
		return vec;
	}

	/**
	 * Returns the formula with the specified name.
	 *
	 * @param name the specified name
	 * @return the formula with the name required
	 **/
	@Override
	public JetRptFormula getFormula(String name){
		// The first lookup uses the name as given. On a miss, the universe entity is copied in
		// through putFormula, which upper-cases the key and also pulls in the formulas it refers
		// to. For example, "total" misses here, but putFormula finds "TOTAL" and returns that
		// entry. Non-formula names give null.
		JetRptFormula formula = (JetRptFormula)formulas.get(name);
		if (formula == null) {
			JetUResourceEntity jre = findResource(containerQueue, guiInfo, name);
			return (jre instanceof JetUFormulaInterface) ? putFormula(name, (JetUFormulaInterface)jre) : null;
		}
		return formula;
	}

	/**
	 * Stores the formula under its own name and then adds each formula field that the universe
	 * entity refers to. Report formulas are looked up in rptFormulas rather than the universe, and
	 * an unresolvable reference throws IllegalArgumentException.
	 */
	private void registerFormula(String key,JetRptFormula jrptfml) {
		String rptFmlName = jrptfml.name.get();
		if(!formulas.containsKey(rptFmlName)){
			formulas.put(rptFmlName,jrptfml);
			JetUResourceEntity jre = (JetUResourceEntity)lookupRptFormula(rptFmlName.toUpperCase());
			if( jre == null){
				jre = findResource(containerQueue, guiInfo, rptFmlName);
			}else{
				if( !reportFormulas.containsKey(rptFmlName))
					reportFormulas.put(rptFmlName,jrptfml);
			}

			if(jre instanceof JetUFormulaInterface) {
				// Referenced names come from the universe entity, not from the report copy.
				Vector ret = refFormulaFields((JetUFormulaInterface)jre);

				int size = ret.size();
				for(int i=0;i<size;i++){
					String refName = (String) ret.elementAt(i);
					JetUResourceEntity refjre = findResource(containerQueue,guiInfo, refName);
					if( refjre == null || !(refjre instanceof JetUFormulaInterface)) {
						throw new IllegalArgumentException("Can not find the referred field \"" + refName + "\" in formula \"" + refName + "\".");
					}
					putFormula(refName, (JetUFormulaInterface)refjre);
				}
			}
		}
	}

	/**
	 * Places a new formula into this container.
	 *
	 * @param key the name of the formula
	 * @param jrptfml the specified formula
	 * @return the formula stored under the upper-case key
	 **/
	public JetRptFormula putFormula(String key, JetUFormulaInterface jrptfml) {
		// Idempotent: if the upper-case key is present, the stored formula is returned and nothing
		// is rebuilt.
		String fmlKey = key.toUpperCase();
		JetRptFormula rptFormula = (JetRptFormula)formulas.get(fmlKey);
		if( rptFormula == null ){
			int attr = 0;
			// A summary becomes a JetRptSummary whose expression is built from its function, field
			// and group-by field, plus the special function key when one is given.
			if (jrptfml instanceof JetUSummary) {
				JetUSummary usum = (JetUSummary)jrptfml;
				attr = usum.getSqlType();
				rptFormula = new JetRptSummary();
				rptFormula.setDataSource(this);
				rptFormula.setName(fmlKey);
				String specFuncKey = usum.getSpecFuncKey();
				if(specFuncKey != null && specFuncKey.length() > 0)
					((JetRptSummary)rptFormula).setExpression(usum.getFunction(), usum.getFieldName(), usum.getGroupByFld(),specFuncKey);
				else
					((JetRptSummary)rptFormula).setExpression(usum.getFunction(), usum.getFieldName(), usum.getGroupByFld());
			} else {
				rptFormula = new JetRptFormula(fmlKey, jrptfml.getExpression(), this);
			}

			// The edits below act on a clone of the universe formula's info, not on the info
			// object itself.
			rptFormula.formulainfo = (FormulaInfo)jrptfml.getFormulaInfo().clone();
			// A summary SQL type of 3 is pushed into each aggregation descriptor and into the
			// formula's own descriptor.
			if (attr == 3) {
				Vector aggvec = aggregationsOf(rptFormula);
				for (int x = 0; x < aggvec.size(); x++) {
					((Aggregation)aggvec.elementAt(x)).getAggDesc().setSumSqlType(attr);
				}
				if (rptFormula.formulainfo.aggdesc != null) {
					rptFormula.formulainfo.aggdesc.setSumSqlType(attr);
				}
			}

			// keep the symbol name upper-case
			SymbolInfo si = rptFormula.formulainfo.formulatype;
			if (si != null) {
				si.setSymName(fmlKey);
			}
			// The column descriptor is cloned and renamed to the upper-case key.
			DbColDesc dbColDesc = (DbColDesc)((JetUResourceEntity)jrptfml).getColDesc().clone();

			dbColDesc.setColName(fmlKey);
			rptFormula.setColDesc(dbColDesc);

			// Registers the copy and adds the formulas it refers to; the recursion ends because
			// keys already present return at once.
			putFormula(rptFormula);
		}
		return rptFormula;
	}
	/**
	 * Places a new formula into this container.
	 *
	 * @param jrptfml the specified formula
	 * @return the old value, if it exists(JetRptFormula)
	 **/
	public JetRptFormula putFormula(JetRptFormula jrptfml) {
		// If the key is present, the argument is discarded and the stored formula is returned;
		// otherwise the result is null.
		String rptFmlName = jrptfml.name.get();
		String key = rptFmlName.toUpperCase();
		JetRptFormula old = (JetRptFormula)formulas.get(key);
		if( old == null ){
			// Inserted before its references are walked, so a reference cycle such as A to B to A
			// finds A stored and stops.
			formulas.put(key,jrptfml);

			JetUResourceEntity jre = (JetUResourceEntity)lookupRptFormula(key);
			if(jre!=null && !reportFormulas.containsKey(key)){
				reportFormulas.put(key, jrptfml);
			}
			
			// References may be remapped for dynamic-summary formulas; unresolved or non-formula
			// names are skipped quietly here, unlike in registerFormula.
			Vector ret = referencedFormulas(jrptfml);
			int size = ret.size();
			for (int i = 0; i < size; i++) {
				String refName = (String)ret.elementAt(i);
				JetUResourceEntity refjre = findResource(containerQueue, guiInfo, refName);
				if (refjre != null && refjre instanceof JetUFormulaInterface) {
					putFormula(refName, (JetUFormulaInterface)refjre);
				}
			}
		}
		return old;
	}

	/**
	 * Temporarily makes the where set the formula table, so putFormula and its recursive pulls
	 * fill that set; the main table is restored at the end. The first call creates the where set
	 * and constFormulaQueue, and every call appends the key, even a repeated one.
	 */
	public void setFormulaWhere(String key,JetUFormulaInterface jrptfml){
		HashVector tmp = formulas;
		if(savedFormulas == null){
			formulas = new HashVector();
			constFormulaQueue = new Vector();
		}else
			formulas = savedFormulas;

		constFormulaQueue.addElement(key.toUpperCase());
		putFormula(key, jrptfml);

		savedFormulas = formulas;
		formulas = tmp;
	}


	/** The formulas filed by setFormulaWhere (the where formulas and those they refer to), or null. */
	public HashVector getFormulasInWhere(){
		return savedFormulas;
	}

	/**
	 * The key must match the stored form, which is upper-case for putFormula.
	 */
	public void removeFrml(String key){
		formulas.remove(key);
	}


	/**
	 * Set after an ordering finds no ring; checkDAG then skips reordering unless new on-the-fly
	 * formulas were added.
	 */
	boolean appended = false;
	/**
	 * Orders the container's own table in place (no clone) and queues it with buildDynamicQueue,
	 * which uses group level 0 and no branch propagation. The section map is copied first because
	 * the ordering step reads it.
	 */
	public HashVector checkDAG1(Frame mainframe, Hashtable formulaToSection,Vector groupOrder, Hashtable params) throws UserException {
		if (this.formulaToSection != null)
			this.formulaToSection.clear();
		this.formulaToSection = (Hashtable)formulaToSection.clone();
		this.groupOrder = groupOrder;
		this.params = params;

		// No copy is made, so ordering rewrites the container's own formula order.
		HashVector useFormulas = formulas;

		// order the formulas so that referenced ones come first
		orderByRecord(useFormulas);
		buildDynamicQueue(useFormulas);

		return useFormulas;
	}
	
	public HashVector checkDAG(Frame mainframe, Hashtable formulaToSection,
			Vector groupOrder, Hashtable params) throws UserException {
		// Same as the five-argument form with no on-the-fly formulas.
		return checkDAG(mainframe, formulaToSection, groupOrder, params, null);
	}

	public HashVector checkDAG(Frame mainframe, Hashtable formulaToSection,
	                           Vector groupOrder, Hashtable params, HashVector otfFormulas) throws UserException {
		// Replaces any existing queue, so queues from an earlier run are dropped.
		if (formulaQueue != null)
			formulaQueue = new FormulaQueue();
		if (this.formulaToSection != null)
			this.formulaToSection.clear();
		this.formulaToSection = (Hashtable)formulaToSection.clone();
		// Keeps the caller's own table rather than the clone, so propagation can tell formulas
		// placed by the caller from those that only inherit a section.
		this.recordFormulaSource = formulaToSection;

		if (formulaToBranch != null)
			formulaToBranch.clear();

		this.groupOrder = groupOrder;
		this.params = params;

		// On-the-fly formulas are added to a clone only under names not already present; adding
		// any of them forces a reorder even after an earlier ordering succeeded.
		HashVector useFormulas = formulas.clone();
		boolean foundforOTFFormula = false;
		if(otfFormulas != null){
			for(int i = 0;i < otfFormulas.size();i++){
				JetRptFormula f = (JetRptFormula)otfFormulas.get(otfFormulas.elementAt(i));
				String theFormulaIndex = f.name.get();
				if (!useFormulas.containsKey(theFormulaIndex)) {
					useFormulas.put(theFormulaIndex, f);
					if(!foundforOTFFormula){
						foundforOTFFormula = true;
					}
				}
			}
		}

		// order the formulas so that referenced ones come first
		if(!appended || foundforOTFFormula) orderByRecord(useFormulas);

		// propagate breaks
		propagateBranches(useFormulas);
		// Runs after propagateBranches, because queue building reads branchIndexes and
		// sectionEnds, which that step rebuilds.
		buildGroupQueues(useFormulas);

		return useFormulas;
	}

	/**
	 * Repeatedly takes out one formula whose references are no longer among the unordered ones and
	 * collects it. For example, A refers to B and B to nothing: B is taken first, then A, giving
	 * B, A. If a ring blocks progress, the formulas already taken are appended after the ones
	 * still left, flags are not spread and appended stays unchanged. For a ring A↔B plus C, the
	 * result is A, B, C.
	 */
	private void orderByRecord(HashVector f) {
		Vector ret = new Vector();
		for (;;) {
			Vector tmp = pickNextFormula(f);
			for (int i = 0; i < tmp.size(); i++) {
				ret.addElement(tmp.elementAt(i));
			}
			if (tmp.size() == 0 && f.size() != 0) {
				for (int i = 0; i < ret.size(); i++) {
					f.addElement(ret.elementAt(i));
				}
				return; //ring exists!
			} else if(f.size() == 0) {
				break; //ring does not exist!
			}
		}
		// On success the table was emptied, so appending refills it in dependency order.
		int len = ret.size();
		for (int i = 0; i < len; i++) {
			f.addElement(ret.elementAt(i));
		}
		// Runs on the ordered list, so each formula is visited after the formulas it refers to.
		propagateFlags(f);
		appended = true;
	}

	/**
	 * Returns at most one name per call, the first one that can be ordered.
	 */
	private Vector pickNextFormula(HashVector f) {
		Vector tmp = new Vector();
		int len = f.size();
		for (int i = 0; i < len; i++) {
			if (canBeOrdered(i, f)) {
				tmp.addElement(f.elementAt(i));
				break;
			}
		}
		int ix = tmp.size();
		for (int i = 0; i < ix; i++) {
			f.removeElement(tmp.elementAt(i));
		}
		return tmp;
	}

	/**
	 * Only references still in the unordered set block a formula; names outside it do not. The
	 * first look also sets the formula's expected group when it has none and GUIinfo is -1.
	 */
	private boolean canBeOrdered(int i, HashVector f) {
		JetRptFormula formula = (JetRptFormula)f.get((String)f.elementAt(i));
		if(formula.expectGroup==null && formula.GUIinfo==-1){
			assignExpectGroup(formula);
		}
		Vector ret = referencedFormulas(formula);
		int len = ret.size();
		for (int j = 0; j < len; j++) {
			if (f.contains((String)ret.elementAt(j))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Formula name to group-model index; rebuilt by propagateBranches, where unmatched entries get
	 * 0.
	 */
	Hashtable branchIndexes = new Hashtable();
	/**
	 * Formula name to the panel or GroupStructionInfo that sets its expected group.
	 */
	Hashtable htExpectGroupInfo = new Hashtable();
	/**
	 * use to passing expect group info to preparedata
	 * key:Formular instanceName value:ReportPanel(if formular can not find valid
	 * section then value will be null)
	 */
	public Hashtable getHtExpectGroupInfo() {
		return htExpectGroupInfo;
	}

	private void assignExpectGroup(JetRptFormula formula){
		// The old entry is dropped so a stale placement cannot pass into setGUIinfo's checks.
		htExpectGroupInfo.remove(formula.getName());
		// Sections from formulaToSection take precedence; a break container is used only when the
		// formula has no section.
		Object o = formulaToSection.get(formula.getName());
		if( o != null ){
			if( o instanceof Vector ){
				Vector v = (Vector)o;
				for ( int k = 0; k < v.size(); k++) {
					setGUIinfo(formula,(JetRptSection)v.elementAt(k));
				}
			}else
				setGUIinfo(formula,(JetRptSection)o);
		}else{
			if(formulaToBreakContainer!=null){
				Object object = formulaToBreakContainer.get(formula.getName());
				if (object != null) {
					JetRptBreakContainer jrbc = null;

					if (object instanceof Vector) {
						Vector v = (Vector) object;
						// For a list of break containers the last one is used.
						jrbc = (JetRptBreakContainer) v.lastElement();
					} else {
						jrbc = (JetRptBreakContainer) object;
					}
					formula.GUIinfo = 2;
					if (jrbc instanceof JetRptGroupPanel) {
						formula.expectGroup = ((JetRptGroupPanel) jrbc).getInstName();
						htExpectGroupInfo.put(formula.name.get(),jrbc);
					} else {
						formula.expectGroup = "REPORT";
					}
				}
			}
			
			// fmlWithoutSec can override a group set from a break container. When the table is
			// non-null but lacks the formula, expectGroup stays as it was, possibly null.
			if(fmlWithoutSec != null ){
				if( fmlWithoutSec.containsKey(formula.getName())){
					formula.GUIinfo = 2;
					Object ori = fmlWithoutSec.get(formula.getName());
					if( ori instanceof GroupStructionInfo ){
						formula.expectGroup = ((GroupStructionInfo)ori).getKeyName();
						// A missing or empty key name means report level.
						if(formula.expectGroup == null || "".equals(formula.expectGroup))
							formula.expectGroup = "REPORT";
						htExpectGroupInfo.put(formula.name.get(),ori);
					}else
						formula.expectGroup = "REPORT";
				}
			}else if (formula.expectGroup == null)
				formula.expectGroup = "REPORT";
		}
	}

	/**
	 * Sets the formula's GUIinfo (1 detail, 2 header, 3 footer) and its
	 * expected group from the section the formula is placed in.
	 *
	 * @param formula the formula
	 * @param section the section holding the formula
	 */

	protected final void setGUIinfo(JetRptFormula formula,JetRptSection section){
		// Sections of other kinds leave info at -1. A parent group panel gives the expected group
		// by instance name; otherwise it is "REPORT".
		int info = -1;
		if (section instanceof JetRptGroupHeaderPanel
		    || section instanceof JetRptReportHeaderPanel
		    || section instanceof JetRptCompGroupHeaderPanel
		    || section instanceof JetRptCompHeaderPanel
		    || section instanceof JetRptTableHeader
			|| section instanceof JetRptTableGroupHeader) {
			info = 2; // header
		}else if(section instanceof JetRptGroupFooterPanel
		         || section instanceof JetRptReportFooterPanel
		         || section instanceof JetRptCompGroupFooterPanel
		         || section instanceof JetRptCompFooterPanel
		         || section instanceof JetRptTableFooter
			 || section instanceof JetRptTableGroupFooter){
			info = 3; // footer
		}else if(section instanceof JetRptDetailPanel
		         || section instanceof JetRptCompDetailPanel
		         || section instanceof JetRptTableDetail){
			info = 1; // detail
		}
		String expectGroup = "REPORT";
		JetRptObject parent = (JetRptObject) section.getParent();
		if (parent instanceof JetRptGroupPanel) {
			expectGroup = ((JetRptGroupPanel) parent).getInstName();
		}
		boolean canSet=true;
		// A formula already in a detail section keeps that placement unless the new section is a
		// report footer.
		if(formula.GUIinfo == 1 && !(section instanceof JetRptReportFooterPanel)){
			canSet=false;
		}else{
			Object exist = htExpectGroupInfo.get(formula.name.get());
			// The restrictions below apply only when the recorded panel has the same instance name
			// as this section's parent; any other group is overwritten. For example, a formula in
			// group G's footer (3) moved to G's detail (1) is accepted, but a later G header is
			// refused.
			if(exist!=null && exist instanceof JetRptGroupPanel && ((JetRptGroupPanel)exist).getInstName().equals(parent.getInstName())){
				if(formula.GUIinfo == info)
					canSet=true;
				else{
					if(formula.GUIinfo == 1)//This formula only can be RecordFormula.
						canSet=false;
					else if (formula.GUIinfo == 3 ){ //if formula is already in footer, only RecordFormula can overwrite it.
						if( info != 1)
							canSet=false;
					}else if( formula.GUIinfo == 2){//a formula in a header is only kept against a section of unknown kind
							if( info == -1 )
								canSet=false;
					}
				}
			}
		}
		// When a formula has several sections, the last accepted one wins, because each accepted
		// call overwrites the placement.
		if ( canSet ){
			formula.GUIinfo = info;
			formula.expectGroup  = expectGroup;
			if (parent != null) {
				htExpectGroupInfo.put(formula.name.get(), parent);
			}
		}
	}

	/**
	 * Gives each formula with an expected-group entry the index of the matching group-model node,
	 * or 0 if none matches. It then walks the ordered formulas and hands indexes, sections and
	 * break containers from each referrer to the formulas it refers to.
	 */
	private void propagateBranches(HashVector f) {
		branchIndexes.clear();

		int def = -1;
		Enumeration enu = htExpectGroupInfo.keys();
		while (enu.hasMoreElements()) {
			String key = (String)enu.nextElement();
			Object obj = htExpectGroupInfo.get(key);

			int idx = findModelIndex(groupModel, obj);
			if (idx != -1) {
				branchIndexes.put(key, new Integer(idx));
			} else {
				branchIndexes.put(key, new Integer(0));
			}
		}

		int len = f.size();

		// Rebuilt on each run, so sections gathered during ordering are replaced here.
		if (sectionEnds != null)
			sectionEnds.clear();
		else
			sectionEnds = new Hashtable();

		boolean canUpdate = (fldToBranch != null);
		for (int i = 0; i < len; i++) {
			JetRptFormula formula = (JetRptFormula)f.get(f.elementAt(i));

			// report-level sum or global formulas take the root group model index
			if (rootGMIdx != -1 && formula.GUIinfo != 1 && formula.expectGroup != null && formula.expectGroup.equals("REPORT")){
				if (formula.isSumFormula() || formula.isGlobal())
					branchIndexes.put(formula.name.get(), new Integer(rootGMIdx));
			}

			Vector ret = referencedFormulas(formula);
			int len1 = ret.size();
			for (int j = 0; j < len1; j++) {
				// Every referenced name must be present in the table being processed, or the
				// lookup yields null.
				JetRptFormula t = (JetRptFormula)f.get(ret.elementAt(j));
				if(t.isGlobal()) {
					if( (t.expectGroup != null) && (formula.GUIinfo != -1) ){
						Integer myIdx = (Integer)branchIndexes.get(formula.name.get());
						// A referenced global gets an index only if it has none, so the first
						// referrer with an index decides it.
						if (myIdx != null && branchIndexes.get(t.name.get()) == null)
							branchIndexes.put(t.name.get(), myIdx);
					}
				}
				//when the referred formula hasn't got its container but this one has got one then
				//let it the same as this formula's container
				if (formulaToSection != null) {
					Object object = formulaToSection.get(t.getName());
					JetRptSection jrs= null;
					if(object instanceof Vector){
						Vector vv = (Vector)object;
						jrs = (JetRptSection)vv.lastElement();
					}else if(object!=null){
						jrs = (JetRptSection)object;
					}
					Object myobject = formulaToSection.get(formula.getName());
					JetRptSection jrs1 = null;
					if(myobject instanceof Vector){
						Vector vv = (Vector)myobject;
						jrs1 = (JetRptSection)vv.lastElement();
					}else if(myobject!=null){
						jrs1 = (JetRptSection)myobject;
					}
					if( jrs == null && jrs1 != null && formulaToSection.get(t.getName()) == null ){
						if(myobject instanceof Vector){
							formulaToSection.put(t.getName(),myobject);
						}else{
							formulaToSection.put(t.getName(),jrs1);
						}
					}
					
					// collect the sections of the referring formula for the referred one
					if( myobject != null && canUpdate && recordFormulaSource != null && !recordFormulaSource.containsKey(t.getName()) ){
						Vector v = (Vector)sectionEnds.get(t.getName());
						if ( v == null ){
							v = new Vector();
							sectionEnds.put(t.getName(), v);
						}
						if(myobject instanceof Vector){
							v.addAll((Vector)myobject);
						}else{
							v.add((JetRptSection)myobject);
						}
					}
				}

				if (formulaToBreakContainer != null) {
					Object object = formulaToBreakContainer.get(t.getName());
					JetRptBreakContainer jrbc= null;
					if(object instanceof Vector){
						Vector vv = (Vector)object;
						jrbc = (JetRptBreakContainer)vv.lastElement();
					}else if(object!=null){
						jrbc = (JetRptBreakContainer)object;
					}
					Object myobject = formulaToBreakContainer.get(formula.getName());

					JetRptBreakContainer jrbc1 = null;
					if(myobject instanceof Vector){
						Vector vv = (Vector)myobject;
						jrbc1 = (JetRptBreakContainer)vv.lastElement();
					}else if(myobject!=null){
						jrbc1 = (JetRptBreakContainer)myobject;
					}
					if( jrbc == null && jrbc1 != null && formulaToBreakContainer.get(t.getName()) == null ){
						if(myobject instanceof Vector){
							formulaToBreakContainer.put(t.getName(),myobject);
						}else{
							formulaToBreakContainer.put(t.getName(),jrbc1);
						}
					}
				}
			}
		}
	}

	/**
	 * Runs in dependency order, so flags copied from a referenced formula already include those of
	 * its own references. The pass also marks global header and footer formulas as sums and hands
	 * sections and break containers down to referenced formulas that have none.
	 */
	private void propagateFlags(HashVector f) {
		int len = f.size();

		if (sectionEnds != null)
			sectionEnds.clear();
		else
			sectionEnds = new Hashtable();

		boolean canUpdate = (fldToBranch != null);
		for (int i = 0; i < len; i++) {
			JetRptFormula formula = (JetRptFormula)f.get(f.elementAt(i));

			if (!formula.formulainfo.isSysVar()) {
				// A global formula placed in a header (2) or footer (3) is treated as a sum.
				if (formula.formulainfo.isGlobal && (formula.GUIinfo == 2 || formula.GUIinfo == 3))
					formula.formulainfo.formulatype.setSum(true);
			}

			Vector ret = referencedFormulas(formula);
			int len1 = ret.size();
			for (int j = 0; j < len1; j++) {
				JetRptFormula t = (JetRptFormula)f.get(ret.elementAt(j));

				//when the referred formula hasn't got its container but this one has got one then
				//let it the same as this formula's container
				if (formulaToSection != null) {
					Object object = formulaToSection.get(t.getName());
					JetRptSection jrs= null;
					if(object instanceof Vector){
						Vector vv = (Vector)object;
						jrs = (JetRptSection)vv.lastElement();
					}else if(object!=null){
						jrs = (JetRptSection)object;
					}
					Object myobject = formulaToSection.get(formula.getName());
					JetRptSection jrs1 = null;
					if(myobject instanceof Vector){
						Vector vv = (Vector)myobject;
						jrs1 = (JetRptSection)vv.lastElement();
					}else if(myobject!=null){
						jrs1 = (JetRptSection)myobject;
					}
					if( jrs == null && jrs1 != null && formulaToSection.get(t.getName()) == null ){
						if(myobject instanceof Vector){
							formulaToSection.put(t.getName(),myobject);
						}else{
							formulaToSection.put(t.getName(),jrs1);
						}
					}

					// collect the sections of the referring formula for the referred one
					if( myobject != null && canUpdate && recordFormulaSource != null && !recordFormulaSource.containsKey(t.getName()) ){
						Vector v = (Vector)sectionEnds.get(t.getName());
						if ( v == null ){
							v = new Vector();
							sectionEnds.put(t.getName(), v);
						}
						if(myobject instanceof Vector){
							v.addAll((Vector)myobject);
						}else{
							v.add((JetRptSection)myobject);
						}
					}
				}

				if (formulaToBreakContainer != null) {
					Object object = formulaToBreakContainer.get(t.getName());
					JetRptBreakContainer jrbc= null;
					if(object instanceof Vector){
						Vector vv = (Vector)object;
						jrbc = (JetRptBreakContainer)vv.lastElement();
					}else if(object!=null){
						jrbc = (JetRptBreakContainer)object;
					}
					Object myobject = formulaToBreakContainer.get(formula.getName());

					JetRptBreakContainer jrbc1 = null;
					if(myobject instanceof Vector){
						Vector vv = (Vector)myobject;
						jrbc1 = (JetRptBreakContainer)vv.lastElement();
					}else if(myobject!=null){
						jrbc1 = (JetRptBreakContainer)myobject;
					}
					if( jrbc == null && jrbc1 != null && formulaToBreakContainer.get(t.getName()) == null ){
						if(myobject instanceof Vector){
							formulaToBreakContainer.put(t.getName(),myobject);
						}else{
							formulaToBreakContainer.put(t.getName(),jrbc1);
						}
					}
				}

				// Copies the system-variable, page-variable, next/previous and no-record flags up
				// to the referrer. Example: C uses page variables and the order is C, B, A with
				// A→B→C; B gets the flag, then A gets it from B.
				if (t.useSysVars() && !formula.useSysVars())
					formula.formulainfo.setUseSysVar(true);
				if (t.usePageVars() && !formula.usePageVars())
					formula.formulainfo.setUsePageVar(true);
				if (t.isNextPrev() && !formula.isNextPrev())
					formula.formulainfo.setNextPrev(true);
				if (t.isNoRecordCalled() && !formula.isNoRecordCalled())
					formula.formulainfo.setIsNoRecordCalled(true);

				// A global formula with no placement adopts the placement of its first placed
				// referrer; later referrers find GUIinfo already set.
				if (t.isGlobal() && t.GUIinfo == -1 && formula.GUIinfo != -1) {
					t.GUIinfo = formula.GUIinfo;
					t.expectGroup = formula.expectGroup;
				}
			}
		}
	}

	/**
	 * Output of queue building; checkDAG starts a new one each run.
	 */
	FormulaQueue formulaQueue = new FormulaQueue();
	private Hashtable onTheFlyFormulas; // on-the-fly formulas by upper-case name
	protected void setGroupOrder(Vector groupOrder) {
		this.groupOrder = groupOrder;
	}

	protected void setParameter(Hashtable params) {
		// A null argument becomes an empty table, so later parameter lookups do not need null
		// checks.
		if (params != null)
			this.params = params;
		else
			this.params = new Hashtable();
	}

	/**
	 * Of all candidate branch names (fields, referenced formulas, aggregation fields and groups,
	 * the section, a group panel, the group at gidx and, for globals, the section's fields), the
	 * longest wins, so "A.B" beats "A". A cached result is returned as it is, whatever the
	 * arguments. fldToBranch, params and sectionEnds must be non-null.
	 */
	private String resolveBranch(JetRptFormula f,JetRptSection section, int gidx,JetRptBreakContainer jrbc) throws UserException {
		String ret = "";

		if (formulaToBranch == null) {
			formulaToBranch = new Hashtable();
		} else {
			ret = (String)formulaToBranch.get(f.name.get().toUpperCase());
			if (ret != null)
				return ret;
			else
				ret = "";
		}

		Vector v = f.getRefDbFld();
		int len = v.size();
		for (int i = 0; i < len; i++) {
			// Field names are matched in the form getRefDbFld returns them.
			String s = (String)fldToBranch.get((String)v.elementAt(i));
			if (s != null) {
				if (s.length() > ret.length()) ret = s;
			}
		}

		v = referencedFormulas(f);
		len = v.size();
		for (int i = 0; i < len; i++) {
			String t = (String)formulaToBranch.get((String)v.elementAt(i));
			if (t != null) {
				if (t.length() > ret.length()) ret = t;
			}
		}

		Vector aggvec = aggregationsOf(f);
		len = aggvec.size();
		String fullGroupName = null;
		String fullname = null;
		for (int i = 0; i < len; i++) {
			Aggregation aggregation = (Aggregation)aggvec.elementAt(i);
			String t = (String)fldToBranch.get(aggregation.getAggDesc().fieldname);
			if(t != null){
				if (t.length() > ret.length())
					ret = t;
			}else{
				String fml = (String)formulaToBranch.get(aggregation.getAggDesc().fieldname);
				if(fml != null && fml.length() > ret.length()){
					ret = fml;
				}
			}

			try {
				// A DSException is reported as UserException 225020 naming the formula.
				fullname = resolveFullGroupName(aggregation.getAggDesc() , f);
			} catch (DSException e) {
                throw new UserException(225020, new String[]{" formula [" + f.getName() + "]"}, e);
			}

			fullGroupName = fullname;
			// If the group name is a parameter, the parameter's value is used as the group name.
			ParamDesc parD = (ParamDesc)params.get(fullGroupName);
			if(parD != null)
				fullGroupName = parD.getValue().toString();
			t = (String)fldToBranch.get(fullGroupName);

			if(t != null){
				if (t.length() > ret.length())
					ret = t;
			}else{
				String fml = (String)formulaToBranch.get(fullGroupName);
				if(fml != null && fml.length() > ret.length()){
					ret = fml;
				}
			}
		}

		if(section != null){
			// branchNameOf may return null, which the check skips.
			String s = branchNameOf(section);
			if(s != null && s.length() > ret.length()) ret = s;
		}

		if(jrbc != null && jrbc instanceof JetRptGroupPanel){
			// The group panel's base group-by name, resolved through parameters, is matched like
			// the other candidates.
			String jgb = JGroupInitializer.getBasedGroupByInfofromGroupPanel((JetRptGroupPanel)jrbc, universe, containerQueue, guiInfo, "");
			ParamDesc parD = (ParamDesc)params.get(jgb);
			if(parD != null)
				jgb = parD.getValue().toString();
			String t = (String)fldToBranch.get(jgb);
			if(t != null){
				if (t.length() > ret.length()) ret = t;
			}else{
				String fml = (String)formulaToBranch.get(jgb);
				if(fml != null && fml.length() > ret.length()){
					ret = fml;
				}
			}
		}

		if (gidx != -1){
			// gidx must be a valid group index; only the part before AggDesc.delim is looked up.
			String t = (String)groupOrder.elementAt(gidx);
			int ix = t.indexOf(AggDesc.delim);
			if (ix != -1) t = t.substring(0, ix);
			ParamDesc parD = (ParamDesc)params.get(t);
			if(parD != null)
				t = parD.getValue().toString();
			String s = (String)fldToBranch.get(t);
			if(s != null){
				if (s.length() > ret.length()) ret = s;
			}else{
				String fml = (String)formulaToBranch.get(t);
				if(fml != null && fml.length() > ret.length()){
					ret = fml;
				}
			}
		}

		if (section != null && f.isGlobal()) {
			Vector secFlds = section.getSectionFields();
			len = secFlds.size();
			for (int i = 0; i < len; i++) {
				String fld = (String)secFlds.elementAt(i);
				String s = (String)fldToBranch.get(fld);
				if (s != null) {
					if (s.length() > ret.length()) ret = s;
				}else{
					String fml = (String)formulaToBranch.get(fld);
					if(fml != null && fml.length() > ret.length()){
						ret = fml;
					}
				}
			}
		}

		// narrow the branch to what all sections collected for this formula share
		Vector sections = (Vector)sectionEnds.get(f.getName());
		// Narrowing applies only when a section is given and referrer sections were collected.
		boolean haveObj = false;
		if(sections != null && sections.size() >0 ) haveObj = true;
		if(section != null && haveObj){
			String bname=null;
			for(int i=0; i<sections.size(); i++){
				bname = branchNameOf((JetRptSection)sections.elementAt(i));
				// Example: the result "A.B" and a collected section on branch "A.C" give
				// commonPrefix "A".
				ret = commonPrefix(bname , ret);
			}
		}

		// Cached under the upper-case name so later calls return at once.
		formulaToBranch.put(f.name.get().toUpperCase(), ret);
		return ret;
	}

	private void buildGroupQueues(HashVector f) throws UserException {
		Hashtable hsf = formulaQueue.getSectionQueue();
		if (hsf != null)
			hsf.clear();

		int len = 0;
		// Non-null only after setFormulaWhere; where formulas are queued with their references
		// first.
		if (constFormulaQueue != null)
			len = constFormulaQueue.size();
		for (int i = 0; i < len; i++)
			addConstRefs((String)constFormulaQueue.elementAt(i));

		boolean canUpdate = (fldToBranch != null);

		len = f.size();
		// groupOrder must be set, since every group index is counted against it.
		int gsize = groupOrder.size();
		formulaQueue.setGroupSize(gsize);
		for (int i = 0; i < len; i++) {
			JetRptFormula formula = (JetRptFormula)f.get(f.elementAt(i));
			String key = formula.getName();

			// Report formulas are always queued as CF formulas. Those on the ignore list only get
			// a branch resolved and skip all further queueing.
			if(rptFormulas!=null && rptFormulas.containsKey(key)){
				if(ignoreCFFormulas != null && ignoreCFFormulas.contains(key)){
					JetUFormula jf = (JetUFormula)rptFormulas.get(key);
					formulaQueue.addCFFormulas(key, jf);
					
					if(canUpdate){
						String ffname = formula.getName();
						Object object = formulaToSection.get(ffname);
						JetRptSection jrs= null;
						if(object instanceof Vector){
							Vector vv = (Vector)object;
							// The first section and break container of a list are used here, while
							// the propagation steps use the last one.
							jrs = (JetRptSection)vv.elementAt(0);
						}else{
							jrs = (JetRptSection)object;
						}
						// formulaToBreakContainer must be set whenever fldToBranch is.
						Object connobject = formulaToBreakContainer.get(ffname);
						JetRptBreakContainer jrbc = null;
						if(connobject instanceof Vector){
							Vector vv = (Vector)connobject;
							jrbc = (JetRptBreakContainer)vv.elementAt(0);
						}else{
							jrbc = (JetRptBreakContainer)connobject;
						}
						resolveBranch(formula,jrs,-1,jrbc);
					}

					continue;
				}else{
					JetUFormula jf = (JetUFormula)rptFormulas.get(key);
					formulaQueue.addCFFormulas(key, jf);
				}
			}

			// Dynamic-summary and dynamicSummary formulas are also queued at their branch index,
			// then still go through the general classification below.
			if(refDymSumFormulas!=null && refDymSumFormulas.containsKey(key)){
                int idx = 0;
                Integer ix = (Integer)branchIndexes.get(formula.name.get());
                if (ix != null) idx = ix.intValue();
				formulaQueue.addFmlToGroupIdx(formula, idx);
			} else if (onTheFlyFormulas!=null && onTheFlyFormulas.containsKey(key)) {
				JetUFormula jf = (JetUFormula)onTheFlyFormulas.get(key);
				formulaQueue.addFlyFormulas(key, jf);
			}

			if( dynamicSummary != null && dynamicSummary.contains(key)) {
				int idx = 0;
        		Integer ix = (Integer)branchIndexes.get(formula.name.get());
        		if (ix != null) idx = ix.intValue();
				formulaQueue.addFmlToGroupIdx(formula, idx);
			}

			// Must run before assignBranches, which passes each aggregation's pass set by
			// computePass into addSumFunction.
			int pass = computePass(formula, f);
			// The highest group index among the formula's aggregations, or -1 when it has none.
			int idx = assignBranches(formula);

			// A formula type attribute of 9 sends the formula to the constant queue instead of the
			// record or group queues.
			if (formula.formulainfo.formulatype.getAttr() == 9) {
				formulaQueue.addConstFmlQueue(formula);
				if (canUpdate) {
					String ffname = formula.getName();
					Object object = formulaToSection.get(ffname);
					JetRptSection jrs= null;
					if(object instanceof Vector){
						Vector vv = (Vector)object;
						jrs = (JetRptSection)vv.elementAt(0);
					}else{
						jrs = (JetRptSection)object;
					}
					Object connobject = formulaToBreakContainer.get(ffname);
					JetRptBreakContainer jrbc = null;
					if(connobject instanceof Vector){
						Vector vv = (Vector)connobject;
						jrbc = (JetRptBreakContainer)vv.elementAt(0);
					}else{
						jrbc = (JetRptBreakContainer)connobject;
					}
					resolveBranch(formula,jrs,-1,jrbc);
				}
			} else {
				// Formulas using page variables, next/previous values or evaluated without a
				// record go to the per-section queue.
				if(formula.usePageVars() || formula.isNextPrev() || formula.isNoRecordCalled()){
					formulaQueue.putSectionQueue(formula, formulaToSection);

					if( fmlWithoutSec != null && fmlWithoutSec.containsKey(formula.getName()))
						formulaQueue.addContainerQueue(formula);

					// Once one formula sets the flag, the test is skipped for the remaining
					// formulas.
					if( ! formulaQueue.hasSummaryReferncedFml() ){
						if(ReportTools.isSummaryRefernced(formula, universe, containerQueue, guiInfo)){
							formulaQueue.setHasSummaryReferncedFml(true);
						}
					}
					
					if(canUpdate) {
						String ffname = formula.getName();
						Object object = formulaToSection.get(ffname);
						JetRptSection jrs= null;
						if(object instanceof Vector){
							Vector vv = (Vector)object;
							jrs = (JetRptSection)vv.elementAt(0);
						}else{
							jrs = (JetRptSection)object;
						}
						Object connobject = formulaToBreakContainer.get(ffname);
						JetRptBreakContainer jrbc = null;
						if(connobject instanceof Vector){
							Vector vv = (Vector)connobject;
							jrbc = (JetRptBreakContainer)vv.elementAt(0);
						}else{
							jrbc = (JetRptBreakContainer)connobject;
						}
						resolveBranch(formula,jrs,-1,jrbc);
					}
				}else{
					String formulaName = formula.getName();
					JetRptSection formulaObj= null;
					Object object = formulaToSection.get(formulaName);
					if (object != null) {
						if (object instanceof JetRptSection) {
							formulaObj = (JetRptSection) object;
						} else {
							formulaObj = (JetRptSection)((Vector) object).elementAt(0);
						}
					}
					JetRptBreakContainer jrbc = null;
					if( formulaToBreakContainer != null){
						Object connobject = formulaToBreakContainer.get(formulaName);
						if( connobject instanceof Vector ){
							jrbc = (JetRptBreakContainer)((Vector) connobject).elementAt(0);
						}else{
							jrbc = (JetRptBreakContainer)connobject;
						}
					}
					// The level starts at the aggregation index. Each full-group name, read from
					// last to first and resolved through parameters, may raise it by an exact
					// match in groupOrder, else by a delimiter prefix, else by the part before
					// ';'. Example: aggregation index 1, a full group found at 2, branch index 0,
					// gives ret 2.
					if (formula.isSumFormula()) {
						int level = idx, t = -1;
						Vector v = formula.getFullGroup();
						int ix = v.size();
                        String fgpn = null;
						for (int j = --ix; j >= 0; j--) {
							fgpn = (String)v.elementAt(j);
							ParamDesc parD = (ParamDesc)params.get(fgpn);
							if(parD != null)
								fgpn = parD.getValue().toString().toUpperCase();
							t = groupOrder.indexOf(fgpn);
							// An unresolved name leaves t at -1, which never lowers the level.
							if(t == -1){
								int sizeG=groupOrder.size();
								String groupKey;
								int ix2;
								for(int g=0;g<sizeG;g++){
									groupKey = (String)groupOrder.elementAt(g);
									if(groupKey.startsWith(fgpn+AggDesc.delim) || fgpn.startsWith(groupKey+AggDesc.delim)){
										t = g;
										break;
									}
									if(t==-1){
										ix2 = groupKey.indexOf(";");
										if(ix2 != -1 && groupKey.substring(0,ix2).equals(fgpn)){
											t = g ;
											break;
										}
									}
								}
							}
							level = t < level ? level : t;
						}
						Integer ix2 = (Integer)branchIndexes.get(formula.name.get());
                        int ret = 0;
                        if (ix2 != null) ret = ix2.intValue();
						ret = ret < level ? level : ret;
						if (canUpdate){
							String s = resolveBranch(formula,formulaObj,ret,jrbc);
							// For each branch equal to the resolved branch or a dotted ancestor of
							// it, ret moves to that branch's index when both indexes hold the same
							// group key. Example: ret 1 with key "G", branch "A" at index 3 also
							// "G", resolved "A.B" gives 3. If several match, the last one
							// enumerated wins, and Hashtable order is not defined.
							if (branchToGroupIdx != null){
								Enumeration enu = branchToGroupIdx.keys();
								while (enu.hasMoreElements()) {
									String t1 = (String)enu.nextElement();
									if ( !s.equals(t1) && !s.startsWith(t1 + "."))	continue;
									int ix3 = ((Integer)branchToGroupIdx.get(t1)).intValue();
									String gp1 = (String)groupOrder.elementAt(ret);
									String gp2 = (String)groupOrder.elementAt(ix3);
									if (gp1.equals(gp2))
										ret = ix3;
								}
							}
						}
						
						// Global sums are split by placement (header, footer, detail); a global
						// sum with no placement gets no queue here.
						if(formula.isGlobal()){
							if( formula.GUIinfo == 2 )
								formulaQueue.addGlobalHSumQueue(formula, ret, gsize);
							else if (formula.GUIinfo == 3 )
								formulaQueue.addGlobalFSumQueue(formula, ret, gsize);
							else if (formula.GUIinfo == 1) {
								formulaQueue.addByRecordFormula(formula, pass < 1? 1 : pass);
								formulaQueue.addGlobalDSumQueue(formula);
							}
						}else
							// the group engines read the sums of pass 1 only (GroupImpl.putValues)
							formulaQueue.addSumFormula(formula, pass < 1 ? 1 : 1 , ret, gsize);
					} else {
						// Non-sum formulas only get a branch. Group-by formulas run per record at
						// pass at least 1; the others run at pass 0.
						if(canUpdate)
							resolveBranch(formula,formulaObj,-1,jrbc);
						if(formula.formulainfo.isGroupby)
							formulaQueue.addByRecordFormula(formula, pass < 1 ? 1 : pass);
						else
							formulaQueue.addByRecordFormula(formula, 0);
					}
				}
			}
		}
	}

	/**
	 * Same classification as buildGroupQueues, but with no branches, no sum functions and no
	 * dynamic-summary index queueing; every sum sits at level 0. Ignored report formulas are
	 * skipped completely.
	 */
	private void buildDynamicQueue(HashVector f) throws UserException {
		Hashtable hsf = formulaQueue.getSectionQueue();
		if (hsf != null)
			hsf.clear();

		int len = 0;
		if (constFormulaQueue != null)
			len = constFormulaQueue.size();
		for (int i = 0; i < len; i++)
			addConstRefs((String)constFormulaQueue.elementAt(i));

		len = f.size();
		int gsize = groupOrder.size();
		formulaQueue.setGroupSize(gsize);
		for (int i = 0; i < len; i++) {
			JetRptFormula formula = (JetRptFormula)f.get(f.elementAt(i));
			String key = formula.getName();

			if(rptFormulas!=null && rptFormulas.containsKey(key)){
				if(ignoreCFFormulas != null && ignoreCFFormulas.contains(key)){
					continue;
				}else{
					JetUFormula jf = (JetUFormula)rptFormulas.get(key);
					formulaQueue.addCFFormulas(key, jf);
				}
			}

			if (onTheFlyFormulas!=null && onTheFlyFormulas.containsKey(key)) {
				JetUFormula jf = (JetUFormula)onTheFlyFormulas.get(key);
				formulaQueue.addFlyFormulas(formula.getName(), jf);
			}

			int pass = computePass(formula, f);

			if (formula.formulainfo.formulatype.getAttr() == 9) {
				formulaQueue.addConstFmlQueue(formula);
			} else {
				if(formula.usePageVars() || formula.isNextPrev() || formula.isNoRecordCalled()){
					formulaQueue.putSectionQueue(formula, formulaToSection);

					if( fmlWithoutSec != null && fmlWithoutSec.containsKey(formula.getName()))
						formulaQueue.addContainerQueue(formula);
				} else {
					if (formula.isSumFormula()) {
						int level = 0;

						if (formula.isGlobal()) {
							if( formula.GUIinfo == 2 )
								formulaQueue.addGlobalHSumQueue(formula, level, gsize);
							else if (formula.GUIinfo == 3 )
								formulaQueue.addGlobalFSumQueue(formula, level, gsize);
							else if (formula.GUIinfo == 1){
								formulaQueue.addByRecordFormula(formula, pass < 1? 1 : pass);
								formulaQueue.addGlobalDSumQueue(formula);
							}
						}else
							formulaQueue.addSumFormula(formula, pass < 1 ? 1 : pass , level, gsize);
					} else {
						if(formula.formulainfo.isGroupby)
							formulaQueue.addByRecordFormula(formula, pass < 1 ? 1 : pass);
						else
							formulaQueue.addByRecordFormula(formula, 0);
					}
				}
			}
		}
	}

	/**
	 * Works on the container's own table and marks global header and footer formulas as sums
	 * itself. A sum's level is the highest index from its full groups and from each aggregation's
	 * resolveGroupIndex, starting at -1, and is raised to its branch index when that is higher.
	 */
	protected void groupFormulas_S() throws UserException {
		Hashtable hsf = formulaQueue.getSectionQueue();
		if (hsf != null)
			hsf.clear();

		int len = 0;
		if (constFormulaQueue != null)
			len = constFormulaQueue.size();
		for (int i = 0; i < len; i++)
			addConstRefs((String)constFormulaQueue.elementAt(i));
			
		len = formulas.size();
		int gsize = groupOrder.size();
		formulaQueue.setGroupSize(gsize);

		for (int i = 0; i < len; i++) {
			JetRptFormula formula = (JetRptFormula)formulas.get(formulas.elementAt(i));

			if (!formula.formulainfo.isSysVar()) {
				if (formula.formulainfo.isGlobal && (formula.GUIinfo == 2 || formula.GUIinfo == 3))
					formula.formulainfo.formulatype.setSum(true);
			}

			int pass = computePass(formula, formulas);

			if (formula.formulainfo.formulatype.getAttr() == 9) {
				formulaQueue.addConstFmlQueue(formula);
			} else {
				if(formula.usePageVars() || formula.isNextPrev() || formula.isNoRecordCalled()){
					formulaQueue.putSectionQueue(formula, formulaToSection);
				} else {
					if (formula.isSumFormula()) {
						int level = -1, t = -1;
						
						Vector v = formula.getFullGroup();
						int ix = v.size();
                        String fgpn = null;
						for (int j = --ix; j >= 0; j--) {
							fgpn = (String)v.elementAt(j);
							ParamDesc parD = (ParamDesc)params.get(fgpn);
							if(parD != null)
								fgpn = parD.getValue().toString().toUpperCase();
							t = groupOrder.indexOf(fgpn);
							if(t == -1){
								int sizeG=groupOrder.size();
								String groupKey;
								int ix2;
								for(int g=0;g<sizeG;g++){
									groupKey = (String)groupOrder.elementAt(g);
									if(groupKey.startsWith(fgpn+AggDesc.delim) || fgpn.startsWith(groupKey+AggDesc.delim)){
										t = g;
										break;
									}
									if(t==-1){
										ix2 = groupKey.indexOf(";");
										if(ix2 != -1 && groupKey.substring(0,ix2).equals(fgpn)){
											t = g ;
											break;
										}
									}
								}
							}
							level = t < level ? level : t;
						}							
						
						Vector aggvec = aggregationsOf(formula);
						int aggLen = aggvec.size();
						for (int j = 0; j < aggLen; j++) {
							AggDesc aggDesc = ((Aggregation)aggvec.elementAt(j)).getAggDesc();
							try {
								// Each aggregation's group index may raise the level; a
								// DSException becomes UserException 225020.
								t = resolveGroupIndex(aggDesc,formula);
								level = t < level ? level : t;
							} catch (DSException e) {
                                throw new UserException(225020, new String[]{" formula [" + formula.getName() + "]"}, e);
							}
						}

                        Integer ix2 = (Integer)branchIndexes.get(formula.name.get());
                        int ret = 0;
                        if (ix2 != null) ret = ix2.intValue();
						ret = ret < level ? level : ret;
						if( formula.isGlobal() ){
							if( formula.GUIinfo == 2 )
								formulaQueue.addGlobalHSumQueue(formula, ret, gsize);
							else if (formula.GUIinfo == 3 )
								formulaQueue.addGlobalFSumQueue(formula, ret, gsize);
							else if (formula.GUIinfo == 1){
								formulaQueue.addByRecordFormula(formula, pass < 1? 1 : pass);
								formulaQueue.addGlobalDSumQueue(formula);
							}
						}else
							formulaQueue.addSumFormula(formula, pass < 1 ? 1 : pass, ret, gsize);
					} else {
						if(formula.formulainfo.isGroupby)
							formulaQueue.addByRecordFormula(formula, pass < 1 ? 1 : pass);
						else
							formulaQueue.addByRecordFormula(formula, 0);
					}
				}
			}
		}
	}

	/**
	 * Only dynamic summaries change: the group name before the delimiter is mapped through the
	 * group-model node at the formula's branch index. Other names, and cases where no node
	 * matches, are returned unchanged.
	 */
	private String resolveFullGroupName(AggDesc aggDesc , JetRptFormula f) throws DSException{
		String fullGroupName = aggDesc.getFullGroupName();

		if(aggDesc.isDynamicSummary()){
			int idx = 0;
			Integer ix = (Integer)branchIndexes.get(f.name.get());
			if (ix != null) idx = ix.intValue();
			GroupModel model = findModel(groupModel,idx);
			if(model != null) {
				int ix1 = fullGroupName.indexOf(AggDesc.delim);
				String newGrp = fullGroupName;
				if(ix1 != -1) newGrp = newGrp.substring(0,ix1);
				fullGroupName = model.jumpGMByParam(newGrp).getFullGroupByName();
			}
		}
		return  fullGroupName;
	}

	/**
	 * Dynamic summaries take their index from the group model. Normal summaries swap parameter
	 * values into the group name, then search groupOrder by exact key, delimiter prefix or suffix,
	 * or the part before ';', and return -1 if nothing matches.
	 */
	private int resolveGroupIndex(AggDesc aggDesc,JetRptFormula f) throws DSException{
		int groupIdx = -1;
		String fullGroupName = aggDesc.getFullGroupName();

		if(aggDesc.isDynamicSummary()){ // dynamic summary
			int idx = 0;
			Integer ix = (Integer)branchIndexes.get(f.name.get());
			if (ix != null) idx = ix.intValue();
			GroupModel model = findModel(groupModel,idx);
			if(model != null) {
				int ix1 = fullGroupName.indexOf(AggDesc.delim);
				String newGrp = fullGroupName;
				if(ix1 != -1) newGrp = newGrp.substring(0,ix1);
				groupIdx = model.jumpGMByParam(newGrp).getGroupIndex();
			}
		} else{ // Normal Summary
			String gName = aggDesc.groupname;
			ParamDesc si;
			// Only the leading group name is swapped, and only when it is followed by the
			// delimiter.
			if(fullGroupName.length() > gName.length() && fullGroupName.startsWith(gName + AggDesc.delim)){
				si = (ParamDesc)params.get(gName);
				if(si!=null)
					fullGroupName = fullGroupName.replaceFirst(gName, si.getValue().toString().toUpperCase());
			}
			 
			si = (ParamDesc)params.get(fullGroupName);

			if(si!=null) fullGroupName = si.getValue().toString().toUpperCase();
			
			groupIdx = groupOrder.indexOf(fullGroupName);
			
			if(groupIdx == -1){
				int size=groupOrder.size();
				String groupKey;
				int ix2;
				for(int g=0;g<size;g++){
					groupKey = (String)groupOrder.elementAt(g);
					// a summary by the group-by field of a nested level is that level's, named by its full path
					if(groupKey.startsWith(fullGroupName+AggDesc.delim) || fullGroupName.startsWith(groupKey+AggDesc.delim)
							|| groupKey.endsWith(AggDesc.delim+fullGroupName)){
						groupIdx = g;
						break;
					}
					if(groupIdx == -1){
						ix2 = groupKey.indexOf(";");
						if(ix2 != -1 && groupKey.substring(0,ix2).equals(fullGroupName)){
							groupIdx = g ;
							break;
						}
					}
				}
			}
			
			if(groupIdx != -1){
				int idx = 0;
				Integer ix = (Integer)branchIndexes.get(f.name.get());
				if (ix != null) idx = ix.intValue();
				// A report-level match at 0 moves to the formula's branch index when a root index
				// is set.
				if(groupIdx ==0 && rootGMIdx != -1){//report level formulas
					if(idx != groupIdx) groupIdx = idx;
				}

				// Example: groupOrder R, G, H, G, branch index 3 and a match at 1; both keys are
				// "G", so the result is 3.
				if (groupOrder.elementAt(groupIdx).equals(groupOrder.elementAt(idx))){
					groupIdx = idx;
				}
			}
		}
		return groupIdx;
	}

	/**
	 * Returns null when no node on the list has the index, because the loop runs to the end of the
	 * list.
	 */
	private GroupModel findModel(GroupModel modelRoot , int groupIdx){
		GroupModel gm = modelRoot;
		for(;gm != null; gm = gm.nextToMe()){
			int mi = gm.getGroupIndex();
			if(mi == groupIdx) return gm;
		}
		return gm;
	}

	/**
	 * JetObjects match by instance name, other objects by identity; returns -1 when no node
	 * matches.
	 */
	private int findModelIndex(GroupModel model, Object ori) {
		boolean jetFmlObj = false;
		String instName = null;
		if (ori instanceof JetObject) {
			jetFmlObj = true;
			instName = ((JetObject) ori).getInstName();
		}

		int keyIdx = -1;
		for (GroupModel gmodel = model; gmodel != null; gmodel = gmodel.nextToMe()) {
			Object model1 = gmodel.getModelCreater();
			if (jetFmlObj && model1 instanceof JetObject) {
				if (((JetObject) model1).getInstName().equals(instName))
					return gmodel.getGroupIndex();
			} else {
				if (model1 == ori)
					return gmodel.getGroupIndex();
			}
		}
		return keyIdx;
	}

	/**
	 * Depth-first, so referenced where formulas are queued before the formula that uses them.
	 * There is no duplicate check, so a shared reference is queued once per path.
	 */
	private void addConstRefs(String s) {
		if (s == null)
			return;
		JetRptFormula t = (JetRptFormula)savedFormulas.get(s);
		Vector ret = referencedFormulas(t);
		int len = ret.size();
		if (len == 0)
			formulaQueue.addFWhere(t);
		else{
			for (int i = 0; i < len; i++) {
				addConstRefs((String)ret.elementAt(i));
			}
			formulaQueue.addFWhere(t);
		}
	}

	/**
	 * Returns the largest of each referenced formula's pass and each aggregation's pass + 1. An
	 * aggregation over a formula takes that formula's pass; one over a field takes 0. Example:
	 * references with passes 0 and 2 plus a field aggregation (1) give 2. With no references or
	 * aggregations the result is -1, which callers raise to 0 or 1.
	 */
	private int computePass(JetRptFormula f, HashVector formulas) throws UserException {
		int max = -1;

		int len = groupOrder.size();
		Vector v = referencedFormulas(f);
		len = v.size();
		for (int i = 0; i < len; i++) {
			JetRptFormula t = (JetRptFormula)formulas.get((String)v.elementAt(i));
			max = t.pass < max ? max : t.pass;
		}

		Vector aggvec = aggregationsOf(f);
		len = aggvec.size();
		for (int i = 0; i < len; i++) {
			Aggregation aggregation = (Aggregation)aggvec.elementAt(i);
			if (aggregation.getAggDesc().onFml){
				JetRptFormula t =
						(JetRptFormula)formulas.get(aggregation.getAggDesc().fieldname);
				aggregation.getAggDesc().pass = t.pass;
			}else
				aggregation.getAggDesc().pass = 0;
			max = aggregation.getAggDesc().pass + 1 < max ? max : aggregation.getAggDesc().pass + 1;
		}

		return max;
	}

	/**
	 * For each aggregation it resolves a group index, moves it to a branch index with the same
	 * group key when branches are enabled, and queues the sum function there. An index outside
	 * groupOrder, such as -1, becomes a UserException naming the missing group. The returned
	 * maximum is taken before that move.
	 */
	private int assignBranches(JetRptFormula f) throws UserException {
		boolean canUpdate = (fldToBranch != null);
		int len = groupOrder.size();
		int maxidx = -1;
		Vector aggvec = aggregationsOf(f);
		int len1 = aggvec.size();
		for (int i = 0; i < len1; i++) {
			Aggregation aggregation = (Aggregation)aggvec.elementAt(i);
			AggDesc ad = aggregation.getAggDesc();
			int idx = -1;

			String fullGroupName = ad.getFullGroupName();
			try {
				idx = resolveGroupIndex(ad,f);
				maxidx = idx < maxidx ? maxidx : idx;
			} catch (DSException e) {
                throw new UserException(225020, new String[]{" formula [" + f.getName() + "]"}, e);
			}
			
			if (canUpdate) {
				String s = resolveBranch(f,null,idx,null);
				if (branchToGroupIdx != null){
					Enumeration enu = branchToGroupIdx.keys();
					while (enu.hasMoreElements()) {
						String t = (String)enu.nextElement();
						if ( !s.equals(t) && !s.startsWith(t +  "."))	continue;
						int ix = ((Integer)branchToGroupIdx.get(t)).intValue();
						String gp1 = (String)groupOrder.elementAt(idx);
						String gp2 = (String)groupOrder.elementAt(ix);
						if (gp1.equals(gp2))
							idx = ix;
					}
				}
			}

			try {
				formulaQueue.addSumFunction(aggregation, aggregation.getAggDesc().pass, idx, len);
			} catch (ArrayIndexOutOfBoundsException e) {
				throw new UserException(225020, new String[]{"The formula [" + f.getName() + "] request the group which group by [" + fullGroupName  + "] , but report template  does not contains such a group"}, null);
			}
		}

		return maxidx;
	}

	/**
	 * get formula queue
	 */
	public FormulaQueue getFormulaQueue() {
		// Holds the result of the latest checkDAG or checkDAG1 run.
		return formulaQueue;
	}

	/**
	 * get the mapping hashtable of formulaName->section
	 */
	public Hashtable getFormulaToSection() {
		// This is the container's clone, including sections added during propagation.
		return formulaToSection;
	}

	/**
	 * Set formula to section mapping relationship
	 */
	public void setFormulaToSection(Hashtable formulaToSection) {
		// The previous clone is cleared and a new clone stored, so propagation never changes the
		// caller's table.
		if (this.formulaToSection != null)
			this.formulaToSection.clear();
		this.formulaToSection = (Hashtable)formulaToSection.clone();
	}

	/**
	 * Set the report formulas by name
	 * @param rptFormulas
	 */
	public void setRptFormulas(Hashtable rptFormulas) {
		// Keys must be upper-case, since lookups upper-case the name first.
		this.rptFormulas = rptFormulas;
	}

	/**
	 * lookup rpt formula by names
	 */
	private Object lookupRptFormula(String name){
		Object obj = null;
		if( rptFormulas != null ){
			obj = rptFormulas.get(name);
		}
		return obj;
	}

	/**
	 * getReportFormulas
	 */
	public HashVector getReportFormulas() {
		return reportFormulas;
	}

	
	/**
	 * set on the fly formulas to Hashtable<Name:String,Formula:UformulaInterface>.
	 * 
	 * @param htOnTheFlyFlms
	 */
	public void setHtOnTheFlyFlms(Hashtable htOnTheFlyFlms) {
		// Keys must be upper-case; findResource and the queue builders look them up that way.
		this.onTheFlyFormulas = htOnTheFlyFlms;
	}
	
	/**
	 * Falls back to the on-the-fly and then the dynamic-summary tables only when the universe
	 * returns null.
	 */
	private JetUResourceEntity findResource(String dataSourceName, String refClientID, String fieldName){
		JetUResourceEntity jre =  universe.getResourceByName(dataSourceName, refClientID, fieldName);
		if(jre == null && onTheFlyFormulas != null){
			jre = (JetUFormula)onTheFlyFormulas.get(fieldName.toUpperCase());
		}
		
		if(jre == null && this.refDymSumFormulas != null){
			jre = (JetUResourceEntity)refDymSumFormulas.get(fieldName.toUpperCase());
		}
		return jre;
	}

	private Vector ignoreCFFormulas = null;
	private Hashtable refDymSumFormulas;
	
	/**
	 * Sets the names of the report formulas which should be ignored.
	 * @param formulaNames
	 */
	public void setCFFlmsForIgnore(Vector formulaNames) {
		// Names are compared with the formula names seen while queueing.
		ignoreCFFormulas  = formulaNames;
	}
	
	/**
	 * Sets the formulas referenced by dynamic summaries; their names
	 * contain "#_#".
	 * 
	 * @param refDymSum composed of  <FormulaName:String,
	 *                                Formula:UformulaInterface>.
	 */
	public void setHtRefDymSumFormulas(Hashtable refDymSum) {
		this.refDymSumFormulas = refDymSum;
	}
	
	private Vector runtimeColumnNames = null;
	
	/**
	 * Sets the runtime column names used to map the formulas referenced by
	 * dynamic summaries.
	 * 
	 * @param runtimeColumns
	 */
	public void setAllRefDymSumFormulaRuntimeColumnNames(Vector runtimeColumns) {
		// Must be set together with the dynamic-summary table, because referencedFormulas reads it
		// for those formulas.
		runtimeColumnNames = runtimeColumns;
	}
	/**
	 * get measure info
	 * @param name
	 */
	@Override
	public SymbolInfo getMeasure(String name){
		// Always throws; measures are not served by this container.
		throw new NotImplementedException();
	}
	
	/**
	 * get global variable container
	 */
	@Override
	public Hashtable getGlobalVarContainer(){
		// A new empty table on each call, so anything a caller adds to it is not kept.
		return new Hashtable();
	}
	
	private Hashtable formulaToBreakContainer = null;
	
	/**
	 * get the mapping hashtable of formulaName->breakcontainer
	 */
	public Hashtable getFormulaToBreakContainer(){
		return this.formulaToBreakContainer;
	}
	
	/**
	 * Set formula to breakcontainer mapping relationship
	 */
	public void setFormulaToBreakContainer(Hashtable formulaToBreakContainer){
		// The argument must be non-null; a clone is stored so propagation does not change the
		// caller's table.
		if(this.formulaToBreakContainer!=null)this.formulaToBreakContainer.clear();
		this.formulaToBreakContainer = (Hashtable)formulaToBreakContainer.clone();		
	}
	
	/**
	 * The caller's own section table from checkDAG, used to tell originally placed formulas apart.
	 */
	private Hashtable recordFormulaSource=null;
	/**
	 * Formula name to the sections of the formulas that refer to it, rebuilt by each propagation
	 * step.
	 */
	private Hashtable sectionEnds = null;
	
	/**
	 * Keeps only the longer of two names where one is a prefix of the other. Example: with "A.B"
	 * held, "A" is dropped and "A.B.C" replaces "A.B"; unrelated names are appended.
	 */
	private void addUnique(Vector v, String s){
		if(s==null) return;
		int i;
		String t;
		for(i=0; i<v.size(); i++){
			t = (String)v.elementAt(i);
			if( t.startsWith(s) )
				return ;
			if( s.startsWith(t) ){
				v.remove(i);
				v.add(s);
				return ;
			}
		}
		v.addElement(s);
		return ;
	}
	
	/**
	 * If one string starts with the other, the longer is returned; two nulls give "". Otherwise
	 * the result is the longest run of dotted segments both share. Example: "A.C" and "A.B" give
	 * "A".
	 */
	private String commonPrefix(String t1 , String t2){
		if(t2!=null && (t1 == null || t2.startsWith(t1)))	return t2;
		if(t1!=null && (t2 == null || t1.startsWith(t2))) return t1;
		if(t1 == null && t2 == null) return "";

		String ret="";
		String tmp="";
		String candidate;
		for( int q = t1.indexOf("."); q != -1; q = t1.indexOf(".")){
			tmp = t1.substring(0,q);
			t1 = t1.substring(q+1);
			if(ret.equals("")) candidate = ret + tmp; else candidate = ret + "." + tmp;
			if(!t2.equals(candidate) && !t2.startsWith(candidate + ".")){
				break;
			}
			ret = candidate;
		}
		return ret;
	}

	/**
	 * A parallel detail panel or parallel group parent supplies its own branch. A group panel
	 * parent maps its base group-by name, resolved through parameters, via fldToBranch and then
	 * formulaToBranch, and may return null. Any other parent gives "".
	 */
	private String branchNameOf(JetRptSection s){
		String ret = "";
		if(s instanceof JetRptParallelDetailPanel)
			ret = ((JetRptParallelDetailPanel)s).branchName.get();
		else{
			JetContainable parent = s.getParent();
			if (parent instanceof JetRptParallelGroupPanel)
				ret = ((JetRptParallelGroupPanel)parent).branchName.get();
			else if( parent instanceof JetRptGroupPanel ){
				String jgb = JGroupInitializer.getBasedGroupByInfofromGroupPanel((JetRptGroupPanel)parent, universe, containerQueue, guiInfo,"");
				ParamDesc parD = (ParamDesc)params.get(jgb);
				if(parD != null)
					jgb = parD.getValue().toString();
				ret = (String)fldToBranch.get(jgb);
				if(ret==null)
					ret = (String)formulaToBranch.get(jgb);
			}
		}
		return ret;
	}
}
