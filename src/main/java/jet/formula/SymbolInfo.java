package jet.formula;

import java.io.Serializable;

/**
 * A symbol of a formula while it is compiled: a constant, a variable, a field, a parameter or a
 * computed expression, with its data type (see DataTypeDef) and the Java code that gives its
 * value. Attributes: 1 constant, 2 temporary, 3 local variable, 4 global variable, 5 computed
 * expression, 7 parameter, 10 system function, 11 array element.
 */
public class SymbolInfo implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	/** the name, or the text of a constant */
	public String name;
	/** the formula text the symbol came from */
	public String expr;
	/**
	 * A DataTypeDef code.
	 */
	public int type;
	/** the temporary slot of the symbol's type that holds its value, -1 for none */
	public int host;
	/**
	 * One of the attribute codes in the class comment.
	 */
	public int attr;
	/** above 0 for a database field; the operators mark their results below 0 */
	public int ghost;
	public boolean sum;
	/** the Java code of a computed expression */
	private String value;
	/** the scope of a global variable */
	private int scope;
	/**
	 * Only meaningful for global variables (attr 4).
	 */
	private boolean initiated;

	public SymbolInfo() {
		// No slot (host -1) and not a database field (ghost -1).
		this(null, null, 0, -1, 0, -1, false);
	}

	public SymbolInfo(String name, String expr, int type, int host, int attr, int ghost, boolean sum) {
		setInfo(name, expr, type, host, attr, ghost, sum);
	}

	/**
	 * Leaves value, scope and initiated as they were, so a reused SymbolInfo keeps them.
	 */
	public void setInfo(String name, String expr, int type, int host, int attr, int ghost, boolean sum) {
		this.name = name;
		this.expr = expr;
		this.type = type;
		this.host = host;
		this.attr = attr;
		this.ghost = ghost;
		this.sum = sum;
	}

	public String getSymName() {
		return name;
	}

	public void setSymName(String name) {
		this.name = name;
	}

	public int getDataType() {
		return type;
	}

	public void setDataType(int type) {
		this.type = type;
	}

	public int getAttr() {
		return attr;
	}

	public void setAttr(int attr) {
		this.attr = attr;
	}

	public int getHost() {
		return host;
	}

	public int getGhost() {
		return ghost;
	}

	public void setGhost(int ghost) {
		this.ghost = ghost;
	}

	/** @return whether the value is the same for all records (a constant or a summary) */
	public boolean IsSum() {
		return sum;
	}

	public void setSum(boolean sum) {
		this.sum = sum;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int getScope() {
		return scope;
	}

	public void setScope(int scope) {
		this.scope = scope;
	}

	/** @return whether a global variable got its first value already */
	public boolean isInitiated() {
		return initiated;
	}

	public void setInitiated(boolean initiated) {
		this.initiated = initiated;
	}

	/**
	 * A shallow copy: strings are shared and the flags copied, initiated included.
	 */
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}
}
