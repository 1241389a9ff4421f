package jet.formula;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import jet.controls.JetCustomerProperty;
import jet.controls.JetObject;
import jet.naming.EnumerationConstant;

/**
 * What parsing a formula found out: its result type (formulatype), whether it parsed, and what it
 * refers to (formulas, database fields, parameters, aggregations, system variables, built-in
 * functions, global variables). A catalog formula keeps it as a property stored as bytes, so the
 * catalog need not parse its formulas again when it is loaded.
 */
public class FormulaInfo extends JetCustomerProperty {
	/** the names of the system variables the pages set as they are made: page numbers, totals and the record number */
	private static final String[] PAGE_VARS = {EnumerationConstant.SYSTEM_FIELD_TYPE[8].toUpperCase(),
			EnumerationConstant.SYSTEM_FIELD_TYPE[12].toUpperCase(),
			EnumerationConstant.SYSTEM_FIELD_TYPE[13].toUpperCase(), EnumerationConstant.SYSTEM_FIELD_TYPE[16].toUpperCase(),
			EnumerationConstant.SYSTEM_FIELD_TYPE[19].toUpperCase(), EnumerationConstant.SYSTEM_FIELD_TYPE[20].toUpperCase(),
			EnumerationConstant.SYSTEM_FIELD_TYPE[21].toUpperCase()};

	/** the result of the formula; null when it did not parse */
	public SymbolInfo formulatype;
	public boolean parseOK = false;
	/**
	 * Set when the formula declares a global variable; isUsePageVar is then true.
	 */
	public boolean isGlobal = false;
	/** whether the formula is a group-by formula, GroupbyNames the groups */
	public boolean isGroupby = false;
	public Vector GroupbyNames = new Vector();

	/** upper-case names of the formulas, database fields and parameters the formula uses */
	public Vector refFormula = new Vector();
	public Vector refDBfield = new Vector();
	public Vector refParameter = new Vector();
	/** the AggDescs of the aggregates the formula calls */
	public Vector refAggregation = new Vector();
	/** the names of the measures (summaries of a cube) the formula uses */
	public Vector refMeasure = new Vector();
	/** the same references with the names as they are written in the formula */
	public Vector refEnFormula = new Vector();
	public Vector refEnDbField = new Vector();
	public Vector refEnParameter = new Vector();
	/** the user-defined function classes, the upper-case system variable names and built-in function names used */
	public Vector refUDFClass = new Vector();
	public Vector refSysVars = new Vector();
	public Vector refBuildInFunctions = new Vector();
	/** the formulas used through user-defined functions */
	public Vector refFormulaByUDF = new Vector();
	/** the classes the formula imports and the prototypes of the user-defined functions it declares */
	public Vector importInfo = new Vector();
	public Vector UDFPrototypes = new Vector();
	/** the global variables the formula declares, by name to their GSymbolInfo */
	public Hashtable globalVars = new Hashtable();

	/** how many formulas call this one */
	public int callee = 0;
	/** the SQL where tree of the formula when it can be given to the database, else null */
	public SqlwNode root;
	/** the aggregate of a summary formula, null for another formula */
	public AggDesc aggdesc;
	/** the number of the formula in the schedule method of the generated class */
	public int loopCount = 0;

	private byte state = 0;
	/** set when a formula this one uses is computed per page, uses system variables, Next() or Prev(), or IsNoRecord() */
	private boolean usePageVar = false;
	private boolean useSysVar = false;
	private boolean nextPrev = false;
	private boolean noRecordCalled = false;

	public FormulaInfo() {
	}

	public FormulaInfo(JetObject owner, String name) {
		super(owner, name);
	}

	public byte getState() {
		return state;
	}

	public void setState(byte state) {
		this.state = state;
	}

	public Vector getRefSysVars() {
		return refSysVars;
	}

	public Vector getRefBuildInFunctions() {
		return refBuildInFunctions;
	}

	public Vector getRefFormulaByUDF() {
		return refFormulaByUDF;
	}

	/**
	 * @param name a system variable, in any case, with or without its spaces ("TOTALRECORDS")
	 * @return whether the formula uses it
	 */
	public boolean isSysVarReferred(String name) {
		// Spaces are dropped on both sides, so a name written with spaces matches the stored name
		// without them.
		String n = name.replace(" ", "");
		// A list can be null after setByteArray reads bytes that stored a null list.
		for (int i = 0; refSysVars != null && i < refSysVars.size(); i++)
			if (String.valueOf(refSysVars.elementAt(i)).replace(" ", "").equalsIgnoreCase(n))
				return true;
		return false;
	}

	/** @return whether the formula, or one it uses, uses a system variable */
	public boolean isSysVar() {
		// useSysVar also carries the use of system variables up from the formulas this one refers
		// to.
		return useSysVar || (refSysVars != null && refSysVars.size() > 0);
	}

	public void setUseSysVar(boolean b) {
		useSysVar = b;
	}

	/**
	 * @return whether the formula, or one it uses, uses a page number, page count or the record number, or keeps a global
	 *         variable (a running value goes down the rows as the pages show them), so it is computed when pages are made
	 */
	public boolean isUsePageVar() {
		if (usePageVar || isGlobal)
			return true;
		for (int i = 0; i < PAGE_VARS.length; i++)
			if (isSysVarReferred(PAGE_VARS[i]))
				return true;
		return false;
	}

	public void setUsePageVar(boolean b) {
		usePageVar = b;
	}

	/** @return whether the formula, or one it uses, calls Next() or Prev(), which read the records around the current one */
	public boolean isNextPrev() {
		// contains is case-sensitive; the parser stores the names of built-in functions in upper
		// case.
		return nextPrev || (refBuildInFunctions != null && (refBuildInFunctions.contains("NEXT") || refBuildInFunctions.contains("PREV")));
	}

	public void setNextPrev(boolean b) {
		nextPrev = b;
	}

	/** @return whether the formula, or one it uses, calls IsNoRecord(), which tells whether the query returned no record */
	public boolean isNoRecordCalled() {
		return noRecordCalled || (refBuildInFunctions != null && refBuildInFunctions.contains("ISNORECORD"));
	}

	public void setIsNoRecordCalled(boolean b) {
		noRecordCalled = b;
	}

	public Object getObject() {
		return this;
	}

	public void set(String s) {
		// A null or empty string leaves the info as it is.
		if (s == null || s.length() == 0)
			return;
		try {
			// ISO-8859-1 maps each byte to one char and back, so set and toUnitString carry the
			// bytes through unchanged.
			setByteArray(s.getBytes("ISO-8859-1"));
		} catch (java.io.UnsupportedEncodingException e) {
			// Every Java platform supports ISO-8859-1, so this is not expected to happen.
			throw new InternalError(e.toString());
		}
	}

	public String toUnitString() {
		try {
			return new String(toByteArray(), "ISO-8859-1");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new InternalError(e.toString());
		}
	}

	public String toString() {
		return formulatype == null ? "" : DataTypeDef.toString(formulatype.getDataType());
	}

	/** @return the fields of the info, serialized */
	public byte[] toByteArray() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			// The position of each entry is the stored format. setByteArray reads the entries back
			// by the same positions, so the two methods must change together. Every entry must be
			// Serializable or null, or writeObject throws and the InternalError below follows.
			Object[] fields = {formulatype, new Boolean(parseOK), new Boolean(isGlobal), new Boolean(isGroupby), GroupbyNames,
					refFormula, refDBfield, refParameter, refAggregation, refMeasure, refEnFormula, refEnDbField, refEnParameter,
					refUDFClass, refSysVars, refBuildInFunctions, refFormulaByUDF, importInfo, UDFPrototypes, globalVars,
					new Integer(callee), root, aggdesc, new Byte(state), new Boolean(usePageVar), new Boolean(useSysVar),
					new Boolean(nextPrev), new Boolean(noRecordCalled), new Integer(loopCount)};
			out.writeObject(fields);
			out.close();
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new InternalError(e.toString());
		}
	}

	/** reads the fields toByteArray wrote; bytes that cannot be read leave the info unparsed */
	public void setByteArray(byte[] b) {
		Object[] f;
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(b));
			f = (Object[]) in.readObject();
			in.close();
		} catch (Exception e) {
			// Only the type and parseOK are reset; every other field keeps its value.
			parseOK = false;
			formulatype = null;
			return;
		}
		// These reads are outside the try. An array of fewer than 29 entries, or with entries of
		// other classes, throws out of the method.
		int i = 0;
		formulatype = (SymbolInfo) f[i++];
		parseOK = ((Boolean) f[i++]).booleanValue();
		isGlobal = ((Boolean) f[i++]).booleanValue();
		isGroupby = ((Boolean) f[i++]).booleanValue();
		GroupbyNames = (Vector) f[i++];
		refFormula = (Vector) f[i++];
		refDBfield = (Vector) f[i++];
		refParameter = (Vector) f[i++];
		refAggregation = (Vector) f[i++];
		refMeasure = (Vector) f[i++];
		refEnFormula = (Vector) f[i++];
		refEnDbField = (Vector) f[i++];
		refEnParameter = (Vector) f[i++];
		refUDFClass = (Vector) f[i++];
		refSysVars = (Vector) f[i++];
		refBuildInFunctions = (Vector) f[i++];
		refFormulaByUDF = (Vector) f[i++];
		importInfo = (Vector) f[i++];
		UDFPrototypes = (Vector) f[i++];
		globalVars = (Hashtable) f[i++];
		callee = ((Integer) f[i++]).intValue();
		root = (SqlwNode) f[i++];
		aggdesc = (AggDesc) f[i++];
		state = ((Byte) f[i++]).byteValue();
		usePageVar = ((Boolean) f[i++]).booleanValue();
		useSysVar = ((Boolean) f[i++]).booleanValue();
		nextPrev = ((Boolean) f[i++]).booleanValue();
		noRecordCalled = ((Boolean) f[i++]).booleanValue();
		loopCount = ((Integer) f[i++]).intValue();
	}

	/** a copy whose type, aggregate and reference lists can be changed apart from this one's */
	public Object clone() {
		// super.clone shares every field, and the lines below give the type, the aggregate and the
		// lists their own copies. root and the elements of the lists stay shared, because Vector
		// and Hashtable clones are shallow.
		FormulaInfo c = (FormulaInfo) super.clone();
		c.formulatype = formulatype == null ? null : (SymbolInfo) formulatype.clone();
		c.aggdesc = aggdesc == null ? null : (AggDesc) aggdesc.clone();
		c.GroupbyNames = (Vector) GroupbyNames.clone();
		c.refFormula = (Vector) refFormula.clone();
		c.refDBfield = (Vector) refDBfield.clone();
		c.refParameter = (Vector) refParameter.clone();
		c.refAggregation = (Vector) refAggregation.clone();
		c.refMeasure = (Vector) refMeasure.clone();
		c.refEnFormula = (Vector) refEnFormula.clone();
		c.refEnDbField = (Vector) refEnDbField.clone();
		c.refEnParameter = (Vector) refEnParameter.clone();
		c.refUDFClass = (Vector) refUDFClass.clone();
		c.refSysVars = (Vector) refSysVars.clone();
		c.refBuildInFunctions = (Vector) refBuildInFunctions.clone();
		c.refFormulaByUDF = (Vector) refFormulaByUDF.clone();
		c.importInfo = (Vector) importInfo.clone();
		c.UDFPrototypes = (Vector) UDFPrototypes.clone();
		c.globalVars = (Hashtable) globalVars.clone();
		return c;
	}
}
