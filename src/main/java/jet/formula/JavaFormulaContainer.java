/*
 * Joins several compiled formula classes into one JavaFormula, so the engine can hand a single
 * run-time to every formula. Each setter first stores the value in the container's own fields
 * through the superclass, then repeats the call on every class held at that moment, in the order
 * they were added. A formula name is mapped once through the container's name mapping, and the
 * mapped name is then searched for in the held classes. A class added later gets none of the
 * values set before it was added.
 */
package jet.formula;

import java.util.Hashtable;
import java.util.Vector;

import jet.connect.DbBigInt;
import jet.connect.DbChar;
import jet.connect.DbDate;
import jet.connect.DbSecurityContext;
import jet.connect.DbTime;
import jet.connect.DbValue;
import jet.connect.Record;
import jet.dataengine.api.Group;

/**
 * Several compiled formula classes used as one (the data source's, the report's, the
 * on-the-fly formulas'): what is set on it is set on each, and a formula is computed by the class
 * that has it, the first one added first.
 */
public class JavaFormulaContainer extends JavaFormula {
	/**
	 * Filled in call order by addJavaFormula; that order decides which class computes a name that
	 * several classes have.
	 */
	private Vector formulas = new Vector();

	public JavaFormulaContainer() {
	}

	/** adds a class; null is left out */
	public void addJavaFormula(ExecutableJavaFormula formula) {
		if (formula != null)
			formulas.addElement(formula);
	}

	/**
	 * Returns the live Vector rather than a copy, so changing it changes what this container
	 * searches and updates.
	 */
	public Vector getJavaFormulas() {
		return formulas;
	}

	private JavaFormula at(int i) {
		return (JavaFormula) formulas.elementAt(i);
	}

	/** a copy holding copies of the classes, so what is set on it leaves this one as it is */
	public Object clone() {
		// super.clone copies the formulas field as it is, so without the new Vector the copy would
		// share this list and its class objects, and setting a record on the copy would reach them
		// here.
		JavaFormulaContainer copy = (JavaFormulaContainer) super.clone();
		copy.formulas = new Vector();
		for (int i = 0; i < formulas.size(); i++)
			copy.formulas.addElement(at(i).clone());
		return copy;
	}

	/**
	 * The held classes see the mapped name, not the asked one; with no classes the answer is
	 * false.
	 */
	public boolean hasFormula(String name) {
		for (int i = 0; i < formulas.size(); i++)
			if (at(i).hasFormula(mappedName(name)))
				return true;
		return false;
	}

	/**
	 * Example: classes A then B both have "Total"; A computes it and B's code is never run. The
	 * index is passed on unchanged.
	 */
	public DbValue execFormula(String name, int index) {
		String n = mappedName(name);
		for (int i = 0; i < formulas.size(); i++)
			if (at(i).hasFormula(n))
				return at(i).execFormula(n, index);
		throw new IllegalArgumentException("unknown formula " + name);
	}

	public void setRecord(Record record) {
		// The container's own record matters because JetRptFormula.exec reads getRecord() from
		// this object after computing, and it writes no value when that record is null.
		super.setRecord(record);
		for (int i = 0; i < formulas.size(); i++)
			at(i).setRecord(record);
	}

	public void setAggObject(Group group) {
		super.setAggObject(group);
		for (int i = 0; i < formulas.size(); i++)
			at(i).setAggObject(group);
	}

	public void setParameters(Hashtable params) {
		super.setParameters(params);
		for (int i = 0; i < formulas.size(); i++)
			at(i).setParameters(params);
	}

	public void setNoRecord(boolean noRecord) {
		super.setNoRecord(noRecord);
		for (int i = 0; i < formulas.size(); i++)
			at(i).setNoRecord(noRecord);
	}

	/**
	 * Each class grows its own scopes array when the index is past its end, as the superclass does
	 * here.
	 */
	public void setScope(int index, IGlobalVariableScope scope) {
		super.setScope(index, scope);
		for (int i = 0; i < formulas.size(); i++)
			at(i).setScope(index, scope);
	}

	public void setCurrentExecutingFormula(JetRptFormula formula) {
		super.setCurrentExecutingFormula(formula);
		for (int i = 0; i < formulas.size(); i++)
			at(i).setCurrentExecutingFormula(formula);
	}

	public void setInstName(String name) {
		super.setInstName(name);
		for (int i = 0; i < formulas.size(); i++)
			at(i).setInstName(name);
	}

	public void setInstName2(String name) {
		super.setInstName2(name);
		for (int i = 0; i < formulas.size(); i++)
			at(i).setInstName2(name);
	}

	public void setCurrentBurstingSchema(String schema) {
		super.setCurrentBurstingSchema(schema);
		for (int i = 0; i < formulas.size(); i++)
			at(i).setCurrentBurstingSchema(schema);
	}

	public void setIsRunningBursting(boolean running) {
		super.setIsRunningBursting(running);
		for (int i = 0; i < formulas.size(); i++)
			at(i).setIsRunningBursting(running);
	}

	public void setLocaleLanguage(String language) {
		super.setLocaleLanguage(language);
		for (int i = 0; i < formulas.size(); i++)
			at(i).setLocaleLanguage(language);
	}

	public void setSecurityContext(DbSecurityContext context) {
		super.setSecurityContext(context);
		for (int i = 0; i < formulas.size(); i++)
			at(i).setSecurityContext(context);
	}

	public void __sys__USERNAME(DbChar v) {
		// The getters are not overridden, so changing a variable in place through the container's
		// getter reaches no held class; only these setters pass a value down, and copy skips a
		// null value at every level.
		super.__sys__USERNAME(v);
		for (int i = 0; i < formulas.size(); i++)
			at(i).__sys__USERNAME(v);
	}

	public void __sys__PRINTDATE(DbDate v) {
		super.__sys__PRINTDATE(v);
		for (int i = 0; i < formulas.size(); i++)
			at(i).__sys__PRINTDATE(v);
	}

	public void __sys__PRINTTIME(DbTime v) {
		super.__sys__PRINTTIME(v);
		for (int i = 0; i < formulas.size(); i++)
			at(i).__sys__PRINTTIME(v);
	}

	public void __sys__FETCHDATE(DbDate v) {
		super.__sys__FETCHDATE(v);
		for (int i = 0; i < formulas.size(); i++)
			at(i).__sys__FETCHDATE(v);
	}

	public void __sys__FETCHTIME(DbTime v) {
		super.__sys__FETCHTIME(v);
		for (int i = 0; i < formulas.size(); i++)
			at(i).__sys__FETCHTIME(v);
	}

	public void __sys__MODIFIEDDATE(DbDate v) {
		super.__sys__MODIFIEDDATE(v);
		for (int i = 0; i < formulas.size(); i++)
			at(i).__sys__MODIFIEDDATE(v);
	}

	public void __sys__MODIFIEDTIME(DbTime v) {
		super.__sys__MODIFIEDTIME(v);
		for (int i = 0; i < formulas.size(); i++)
			at(i).__sys__MODIFIEDTIME(v);
	}

	public void __sys__PAGENUMBER(DbBigInt v) {
		super.__sys__PAGENUMBER(v);
		for (int i = 0; i < formulas.size(); i++)
			at(i).__sys__PAGENUMBER(v);
	}

	public void __sys__GLOBALPAGENUMBER(DbBigInt v) {
		super.__sys__GLOBALPAGENUMBER(v);
		for (int i = 0; i < formulas.size(); i++)
			at(i).__sys__GLOBALPAGENUMBER(v);
	}

	public void __sys__RECORDNUMBER(DbBigInt v) {
		super.__sys__RECORDNUMBER(v);
		for (int i = 0; i < formulas.size(); i++)
			at(i).__sys__RECORDNUMBER(v);
	}

	public void __sys__TOTALRECORDS(DbBigInt v) {
		super.__sys__TOTALRECORDS(v);
		for (int i = 0; i < formulas.size(); i++)
			at(i).__sys__TOTALRECORDS(v);
	}

	public void __sys__TOTALFETCHEDRECORDS(DbBigInt v) {
		super.__sys__TOTALFETCHEDRECORDS(v);
		for (int i = 0; i < formulas.size(); i++)
			at(i).__sys__TOTALFETCHEDRECORDS(v);
	}
}
