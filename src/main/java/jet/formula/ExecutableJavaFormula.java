package jet.formula;

import java.util.Vector;

import jet.connect.DbValue;

/**
 * The base of the classes FormulatoJava writes for the formulas of a data source or report. A
 * class computes its formulas by number in schedule, and registers in its constructor the names
 * of its formulas, the database fields it reads and the global variables it declares.
 */
public abstract class ExecutableJavaFormula extends JavaFormula {
	/** the fields the formulas read, as the generated registerDbFields adds them */
	protected Vector usedfDbFields = new Vector();
	/** the upper-case names of the formulas of the class */
	private Vector formulaNames = new Vector();
	/** the global variables registered before their scope was set: name, type and scope */
	private Vector pendingGlobals = new Vector();

	/** computes the formula of the number, as FormulatoJava.schedule writes it */
	public abstract DbValue schedule(int fmlidx);

	protected void registerFormulaName(String name) {
		String n = name.toUpperCase();
		if (!formulaNames.contains(n))
			formulaNames.addElement(n);
	}

	public boolean hasFormula(String name) {
		return name != null && formulaNames.contains(mappedName(name).toUpperCase());
	}

	public DbValue execFormula(String name, int index) {
		if (!hasFormula(name))
			throw new IllegalArgumentException("unknown formula " + name);
		return schedule(index);
	}

	/** makes the global variable in the scope of the number, as soon as the scope is set */
	protected void registerGlobalVariable(String name, int type, int scope) {
		IGlobalVariableScope s = getScope(scope);
		if (s != null)
			s.registerGlobalVariable(name, type);
		else
			pendingGlobals.addElement(new Object[] {name, new Integer(type), new Integer(scope)});
	}

	public void setScope(int index, IGlobalVariableScope scope) {
		super.setScope(index, scope);
		if (scope == null)
			return;
		for (int i = pendingGlobals.size() - 1; i >= 0; i--) {
			Object[] g = (Object[]) pendingGlobals.elementAt(i);
			if (((Integer) g[2]).intValue() == index) {
				scope.registerGlobalVariable((String) g[0], ((Integer) g[1]).intValue());
				pendingGlobals.removeElementAt(i);
			}
		}
	}

	/** @return a new instance of the class of a user-defined function the formulas import */
	protected Object loadUDFClass(String className) {
		try {
			ClassLoader loader = getClass().getClassLoader();
			return Class.forName(className, true, loader).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new IllegalStateException("can not load the class " + className + ": " + e);
		}
	}
}
