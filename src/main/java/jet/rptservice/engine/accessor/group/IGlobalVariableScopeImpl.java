package jet.rptservice.engine.accessor.group;

import java.util.HashSet;
import java.util.Hashtable;

import jet.connect.DbValue;
import jet.formula.DataType;
import jet.formula.IGlobalVariableScope;

/**
 * A scope of global variables of formulas (one per data source, report or user scope of an
 * engine): the variables by name, each a value of the formula data type it was registered with,
 * and which of them have been given their first value.
 */
public class IGlobalVariableScopeImpl implements IGlobalVariableScope {

	private Hashtable variables = new Hashtable();
	/**
	 * Kept apart from the values, so a variable can be registered and not yet initiated, and a
	 * name can be marked without being registered.
	 */
	private HashSet initiated = new HashSet();

	public IGlobalVariableScopeImpl() {
	}

	public synchronized void registerGlobalVariable(String name, int type) {
		// A second registration of a name keeps the first value and type; a null name is ignored.
		if (name != null && !variables.containsKey(name))
			variables.put(name, DbValue.makeDbValue(DataType.toDbColDesc(type, -1, -1)));
	}

	public synchronized DbValue getGlobalVariable(String name) {
		return name == null ? null : (DbValue) variables.get(name);
	}

	public synchronized boolean isGlobalVarInitiated(String name) {
		return initiated.contains(name);
	}

	public synchronized void setGlobalVarInitiated(String name, boolean isInitiated) {
		if (isInitiated)
			initiated.add(name);
		else
			initiated.remove(name);
	}

	public String toString() {
		return "IGlobalVariableScopeImpl" + variables.keySet();
	}
}
