/*
 * Groups conditional-format lists by dataset name, compiles each dataset's generated formulas into
 * one class, and stores that class's bytecode and copies of its formulas in the report. Adding or
 * removing a list, a relevant property change, or forceRecompile marks the work dirty, and
 * compileCfFormula rebuilds everything only while it is dirty. The FormulaCompiler reports syntax
 * errors back through translateComplete during compileFormulas, which sets the error flags read
 * after that call. Both the instance monitor and the lock object guard the map and flags in the
 * mutating methods.
 */
package jet.report.conditionalFormatting;

import com.mirevo.common.UUID;
import com.mirevo.util.JRLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import jet.controls.JetColor;
import jet.controls.JetDoubleNumber;
import jet.controls.JetEnumeration;
import jet.controls.JetNumber;
import jet.controls.JetObject;
import jet.controls.JetProperty;
import jet.controls.JetString;
import jet.controls.JetStringList;
import jet.controls.JetUnitNumber;
import jet.exception.FormulaSyntaxErrorException;
import jet.formula.FormulaCompiler;
import jet.formula.FormulaCompilerListener;
import jet.formula.JetRptFormula;
import jet.formula.VarsTable;
import jet.ireport.IReport;
import jet.report.JetRptContainer;
import jet.report.onTheFlyFormula.JetRptFlyFormula;
import jet.report.onTheFlyFormula.Scope;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportset.JetRptReport;
import jet.universe.JetUDatabase;
import jet.universe.exception.GenerateFormulasCodeException;

public final class ConditionalFormattingManager implements
		FormulaCompilerListener {

	/**
	 * This means that a new class needs to be compiled.
	 */
	private boolean recompileNeeded = true;
	private static final boolean DEBUG = false;
	private FormulaCompiler formulaCompiler;
	private IReport report;
	private Object lock = new Object();
	/**
	 * key is ds name<br>
	 * value is compile units of the ds.<br>
	 * compile unit is ConditionalFormattingFormulaContainer, which will be
	 * compiled together, cross the bounary the property.<br>
	 */
	private Hashtable compileUnits = new Hashtable();

	public ConditionalFormattingManager(IReport report) {
		this.report = report;
		formulaCompiler = new FormulaCompiler(this);
	}

	/**
	 * Appends the list to the dataset's vector, creating the vector on first use; the same list
	 * added twice is stored twice.
	 */
	public synchronized void addCompileUnit(ConditionalFormatable obj,
			String dsName, JetRptConditionalFormatList l) {
		synchronized (lock) {
			if (compileUnits.containsKey(dsName)) {
				((Vector) compileUnits.get(dsName)).add(l);
			} else {
				Vector listsOfDataSet = new Vector();
				listsOfDataSet.add(l);
				compileUnits.put(dsName, listsOfDataSet);
			}
			recompileNeeded = true;
		}
	}

	/**
	 * Removes the first equal list; an unknown dataset name is ignored, but recompile is still
	 * flagged, and an emptied vector stays in the map and is still counted in compileUnits.size().
	 */
	public synchronized void removeCompileUnit(String dsName,
			JetRptConditionalFormatList l) {
		synchronized (lock) {
			if (compileUnits.containsKey(dsName)) {
				((Vector) compileUnits.get(dsName)).remove(l);
			}
			recompileNeeded = true;
		}
	}

	/**
	 * Reset only at the start of compileCfFormula, not per dataset, so an error in any dataset
	 * keeps recompileNeeded true.
	 */
	private boolean errorDuringCompile = false;

	public boolean hasErrorDuringCompile() {
		return errorDuringCompile;
	}

	/**
	 * Collects the exceptions from translateComplete and is cleared at the start of each
	 * compileCfFormula; the getter hands out this same vector.
	 */
	private java.util.Vector compileErrors = new java.util.Vector();

	public java.util.Vector getCompileError() {
		return compileErrors;
	}

	/**
	 * Per-dataset flag, reset just before each compileFormulas call, so errors reported during
	 * that call decide whether this dataset's class is stored.
	 */
	private boolean compileFailed = false;

	/**
	 * notify by formulaCompiler while compile translate complete.<br>
	 */
	@Override
	public void translateComplete(java.util.Vector fcErrs) {
		// Any reported error marks both the whole run and the current dataset as failed.
		if (fcErrs.size() > 0) {
			errorDuringCompile = true;
			compileFailed = true;
		}
		for (int i = 0; i < fcErrs.size(); i++) {
			FormulaSyntaxErrorException e = (FormulaSyntaxErrorException) fcErrs
					.get(i);
			compileErrors.add(e);
			JRLog.trace(6, "[ConditionalFormatting] Compile Error:"
							+ e.getErrorStr());
		}
	}

	/**
	 * Returns true, and forces a recompile, only when the object carries conditional formats and
	 * the property name is one of its conditionally formatted keys; otherwise it leaves the flag
	 * alone and returns false.
	 */
	public boolean notifyObjectPropertyChanged(JetObject obj,
			String propertyName) {
		if (obj instanceof ConditionalFormatable) {
			ConditionalFormatable cfable = (ConditionalFormatable) obj;
			if (cfable.hasConditionalFormat()) {
				if (cfable.getIndecialMapForCF().containsKey(propertyName)) {
					forceRecompile(true);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Force the recompile.
	 */
	public void forceRecompile(boolean recompile) {
		// Passing false makes the next compileCfFormula return at once without compiling.
		this.recompileNeeded = recompile;
	}

	public synchronized void compileCfFormula() throws IOException {

		synchronized (lock) {
			// Errors are reset before the early returns, so a skipped compile reports none.
			errorDuringCompile = false;
			compileErrors.clear();

			if (!recompileNeeded) {
				return;
			}

			// With no units it returns while recompileNeeded stays true.
			if (compileUnits.size() == 0) {
				return;
			}

			int compiledCount = 0;
			JetRptReportFormulaClassSet classSet = report.getConditionalFormatClassSet();
			// All previously generated classes are removed before rebuilding, so datasets that are
			// skipped below end up with no class.
			clearChildren(classSet);
			classSet.getChildren().clear();

			for (Map.Entry entry : (Set<Map.Entry>) compileUnits.entrySet()) {
				Vector formulaList = new Vector();
				String dsName = (String) entry.getKey();
				Vector dsLists = (Vector) entry.getValue();
				boolean hasUncreateDS = false;
				for (int j = 0; j < dsLists.size(); j++) {
					JetRptConditionalFormatList fmList = (JetRptConditionalFormatList) dsLists
							.get(j);
					// The first referenced object of a list supplies its dataset and the
					// properties its formulas are built for.
					ConditionalFormatable obj = (ConditionalFormatable) fmList
							.getRefObjects().get(0);
					// not receive any data. ignore it
					if (obj.getDataSet().getCurrentUniverse() == null) {
						hasUncreateDS = true;
						break;
					}
					// Each list gets its own formula container, bound to its object and dataset.
					formulaList.addAll(buildFormulas(fmList,
							obj, new ConditionalFormattingFormulaContainer(
									obj, fmList.getDataSet())));
				}
				// A fresh class name is drawn every time, so a rebuilt class never reuses an
				// earlier name.
				String className = newClassName();
				compileFailed = false;
				VarsTable varsTable = new VarsTable();
				varsTable.clear();
				String classFullPath = null;
				if (!hasUncreateDS) {
					try {
						classFullPath = formulaCompiler.compileFormulas(
								formulaList, className,varsTable);
					} catch (GenerateFormulasCodeException e) {
						compileFailed = true;
						if (JRLog.isTrace(6))
							JRLog.trace(6, "[ConditionalFormatting] Compile Error ... get GenerateFormulasCodeException.", e);
					}
					// Counts datasets that were sent to the compiler; datasets skipped for lacking
					// a universe are not counted.
					compiledCount++;
				}
				if(!compileFailed && !hasUncreateDS){
					// Reads the class file the compiler wrote at the path it returned.
					byte[] classByteCode = readFileBytes(classFullPath);
					// the class is compiled in the package of the formula classes, under which it loads
					JetRptReportFormulaClass rfC = new JetRptReportFormulaClass(
							JetUDatabase.FORMULA_PACKAGE + "." + className, dsName, classByteCode);
					JetRptReportUFormulaSet fds = null;
					fds = report.getUFormulaSet(dsName);
					// The dataset's formula set is emptied first so it holds only the formulas of
					// this build.
					clearChildren(fds);
					for(int i=0; i<formulaList.size(); i++){
						JetRptFormula formula = (JetRptFormula)formulaList.get(i);
						// Each copy keeps the formula's name, expression, dataset, compiled info,
						// SQL type and precision.
						JetRptUFormula rF = new JetRptUFormula(formula.getName(),"",formula.getExpression(), dsName);
						rF.formulainfo.setByteArray(formula.formulainfo.toByteArray());
						rF.sqlType.set(formula.getColDesc().sqlType);
						rF.precision.set(formula.getColDesc().precision);
						ObjectLogicFactory.getBasicComponentLogic().add(fds, rF);
					}
					ObjectLogicFactory.getBasicComponentLogic().add(classSet, rfC);
				}
				else{
					// When nothing was stored for this dataset, the formula names recorded on each
					// list's first object are cleared.
					for (int j = 0; j < dsLists.size(); j++) {
						JetRptConditionalFormatList fmList = (JetRptConditionalFormatList) dsLists.get(j);
						ConditionalFormatable obj = (ConditionalFormatable) fmList.getRefObjects().get(0);
						resetChangeByFmtt(obj);
					}
				}
			}
			boolean successCompileAll = true;
			// For example, with three datasets of which one has no universe, compiledCount is 2,
			// not 3, so recompileNeeded stays true.
			if (compiledCount != compileUnits.size()) {
				successCompileAll = false;
			}
			if (successCompileAll && !errorDuringCompile) {
				recompileNeeded = false;
			}
		}

	}

	private void clearChildren(JetRptContainer container) {
		Vector children = container.getChildren();
		// Always removes index 0, so this loop ends only if remove takes the child out of this
		// same vector.
		while (children.size() > 0) {
			ObjectLogicFactory.getBasicComponentLogic().remove((JetObject) children.get(0));
		}
	}
	
    private byte[] readFileBytes(String fullPath) throws IOException{
        File file = new File(fullPath);
        // The buffer is sized from the file length, cast to int.
        byte b[] = new byte[(int)file.length()];
        FileInputStream fIn = new FileInputStream(fullPath);
        fIn.read(b);
        fIn.close();
        return b;
    }



	private String newClassName() {
		// Hyphens become underscores so the UUID text forms a valid Java identifier after the
		// prefix.
		return "C_" + UUID.randomUUID().toString().replace('-', '_');
	}

	private void resetChangeByFmtt(ConditionalFormatable obj) {
		// Sets the formula name of every conditionally formatted property to null.
		java.util.Iterator it = obj.getIndecialMapForCF().entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry e = (Map.Entry) it.next();
			String indecialKey = (String) e.getKey();
			obj.getPropertyByCFControlName(indecialKey).setChangeByFmtt(((String) null));
		}
	}

	/**
	 * Build all Formulas for one object.
	 */
	private Vector buildFormulas(JetRptConditionalFormatList fmList,ConditionalFormatable obj, ConditionalFormattingFormulaContainer container) {
		// Builds one formula per conditionally formatted property; a property that cannot be
		// changed by formatting aborts the whole build with UnsupportedOperationException.
		Vector formulaList = new Vector();
			java.util.Iterator itt = obj.getIndecialMapForCF().entrySet().iterator();
			while (itt.hasNext()) {
				java.util.Map.Entry e = (java.util.Map.Entry) itt.next();

				String indecial = (String) e.getKey();

				JetProperty pro = obj.getPropertyByCFControlName(indecial);
				if (!pro.canChangeByFmtt()) {
					throw new UnsupportedOperationException("" + pro + " does not support change by conditional format");
				}
				
				String formulaName = null;
				boolean setChangeByFmtt = false;
				// Reusing the name already recorded on the property keeps it stable across
				// recompiles; only properties without one get a new name.
				if(pro.isChagneByFmtt()){
					formulaName = (String)pro.getChangeByFmtt();
				}else{
					formulaName = newFormulaName();
					setChangeByFmtt = true;
				}
				String expression = buildConditionExpression(fmList, obj, pro, indecial);
				JRLog.trace(6, "[ConditionalFormatting] The expression of formula "+formulaName+" : "+expression);
				JetRptFormula formula = new JetRptFormula(formulaName, expression, container);
				formulaList.add(formula);
				// The new name is recorded on the property only after its formula has been added.
				if(setChangeByFmtt)
					pro.setChangeByFmtt(formulaName);
			}
		return formulaList;
	}

	/**
	 * build the expression for the indecial formula.
	 * 
	 * conditionalindecial conditionalIndicial 's formula expression will be as
	 * follow: if (1) return Color.Red else if (2) return Color.Blue else return
	 * Color.Yellow
	 * 
	 * formula expression:<BR>
	 * if(exp) return value1 else if(exp2) return value2 else return value3<BR>
	 * <BR>
	 * The indecial hasnt been set to CF, return the original value.
	 * 
	 * @param fmtList
	 *            fmtList list condition list
	 * @param controlName
	 *            the name of the property in each conditional format
	 * @return expression of the result formula
	 */
	private String buildConditionExpression(JetRptConditionalFormatList fmtList,
			ConditionalFormatable object, JetProperty pro, String controlName) {
		// Chains the formats in list order; for two formats with conditions A and B this yields
		// "if (A)\r\n return v1\r\nelse if (B)\r\n return v2\r\nelse return d", so the first
		// matching format wins and d is the fallback.
		StringBuffer strBuffer = new StringBuffer();
		Vector list = fmtList.getChildren();
		boolean needPgNum = false;
		for (int i = 0; i < list.size(); i++) {
			JetRptConditionalFormat format = (JetRptConditionalFormat) list
					.get(i);


			if (i == 0) {
				strBuffer.append("if (");
			} else {
				strBuffer.append("\r\nelse if (");
			}

			String conExp = format.getConditionExpression(object);

			// Any "][" after the first character of a condition causes "pagenumber;" to be
			// prepended to the whole expression.
			if(conExp.indexOf("][")>0){
				needPgNum = true;
			}
			
			strBuffer.append(conExp);

			strBuffer.append(")\r\n");

			strBuffer.append(" return ");
			strBuffer.append(formatValue(format
					.getPropertyByName(controlName)));

		}
		// The fallback is the mapped business-logic formula as an @"name" reference, else the
		// other object referenced the same way, else the property's own current value.
		if (pro.isChangeByBL()) {
			strBuffer.append("\r\nelse return ");
			String blexp = "" + pro.getChangeByBL();
			JetRptReport report = object.getRptReport();
			Scope scope = new Scope(report, object.getDataSet());
			JetRptFlyFormula node = (JetRptFlyFormula)scope.getBLNodeByBLQualifyName(blexp);
			strBuffer.append("@\"" + node.getMappingName() + "\"");
		} else if(pro.isChangeByOther()){
			strBuffer.append("\r\nelse return ");
			strBuffer.append("@\"" + pro.getChangeByObject().toString() + "\"");
		}else{
			strBuffer.append("\r\nelse return ");
			strBuffer.append(formatValue(pro));
		}

		String exp = strBuffer.toString();
		if(needPgNum){
			exp = "pagenumber;\r\n" + exp;
		}
		return exp;
	}

	/**
	 * Format the return value
	 * 
	 * @param pro
	 *            the property whose value is formatted
	 * @return the formatted value
	 */
	private String formatValue(JetProperty pro) {
		// Strings, string lists and colors become quoted literals; enumerations, JetNumber and
		// JetUnitNumber become integers; every other type is emitted as its unquoted unit string.
		if (pro instanceof JetString || pro instanceof JetStringList
				|| pro instanceof JetColor) {
			return "\"" + pro.toUnitString() + "\"";
		} else if (pro instanceof JetEnumeration) {
			return ((Integer) ((JetEnumeration) pro).getValue()).toString();
		} else if( pro instanceof JetNumber){
			return ""+((JetNumber)pro).getInt();
		} else if( pro instanceof JetUnitNumber){
			return ""+((JetUnitNumber)pro).getInt();
		} else if( pro instanceof JetDoubleNumber){
			return pro.toUnitString();
		} else {
			return pro.toUnitString();
		}
	}


	private String newFormulaName() {
		// Same scheme as newClassName, with a "CF_" prefix.
		return "CF_" + UUID.randomUUID().toString().replace('-', '_');
	}
}
