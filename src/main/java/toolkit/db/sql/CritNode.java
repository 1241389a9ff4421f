package toolkit.db.sql;

import java.util.Vector;

/**
 * A node of a parsed where clause. An AND or OR node joins its children; a predicate holds its text
 * as parts, each a String written as it is or a MappingName written as its SQL text. The clause is
 * split into a server part, sent in the SQL, and a local part, evaluated as a formula: a predicate
 * goes to the local part when one of its references has no SQL form (localId). Only the factors of
 * a top AND are split; any other node goes to one side whole.
 */
public class CritNode {

	public static final int PREDICATE = 0;
	public static final int AND = 1;
	public static final int OR = 2;

	private int type;
	private String prefix = null;
	private String postfix = null;
	private Vector children = new Vector();
	private Vector parts = new Vector();
	private MappingName stwColumn = null;
	private String stwOperator = null;
	private Vector stwValue = null;

	public CritNode(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public Vector getChildren() {
		return children;
	}

	public void addChild(CritNode child) {
		children.addElement(child);
	}

	/** Adds a String or a MappingName to the text of a predicate. */
	public void addPart(Object part) {
		parts.addElement(part);
	}

	public Vector getParts() {
		return parts;
	}

	/** NOT before the node, or null. */
	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	/** An IS [NOT] TRUE | FALSE | UNKNOWN test after the node, or null. */
	public void setPostfix(String postfix) {
		this.postfix = postfix;
	}

	/** Marks the predicate as "column operator value", a simple table where. */
	public void setSimpleComparison(MappingName column, String operator, Vector valueParts) {
		stwColumn = column;
		stwOperator = operator;
		stwValue = valueParts;
	}

	/** Whether every reference of the node has an SQL form. */
	public boolean isServer() {
		if (type == PREDICATE) {
			for (int i = 0; i < parts.size(); i++)
				if (parts.elementAt(i) instanceof MappingName && ((MappingName)parts.elementAt(i)).localId)
					return false;
			return true;
		}
		// An AND or OR goes to the server only if every child does; one with no children counts as
		// server.
		for (int i = 0; i < children.size(); i++)
			if (!((CritNode)children.elementAt(i)).isServer())
				return false;
		return true;
	}

	private boolean isSplittable() {
		// A NOT or IS test applies to the whole AND, so its factors cannot be split between sides.
		return type == AND && prefix == null && postfix == null;
	}

	/** The part of the node that goes into the SQL; an empty AND node when there is none. */
	public CritNode getServerNode() {
		return part(true);
	}

	/** The part of the node that is evaluated locally; an empty AND node when there is none. */
	public CritNode getLocalNode() {
		return part(false);
	}

	private CritNode part(boolean server) {
		if (isSplittable()) {
			CritNode result = new CritNode(AND);
			for (int i = 0; i < children.size(); i++) {
				CritNode child = (CritNode)children.elementAt(i);
				if (child.isSplittable()) {
					CritNode sub = child.part(server);
					// A nested AND with nothing for this side is dropped rather than added empty.
					if (sub.children.size() > 0)
						result.addChild(sub);
				} else if (child.isServer() == server) {
					result.addChild(child);
				}
			}
			return result;
		}
		// A node that cannot be split goes whole to one side; the other side gets an empty AND.
		return isServer() == server ? this : new CritNode(AND);
	}

	private boolean isAll() {
		for (int i = 0; i < parts.size(); i++)
			if (parts.elementAt(i) instanceof MappingName && ((MappingName)parts.elementAt(i)).isAll4Parm)
				return true;
		return false;
	}

	private static String text(Vector parts, boolean sql) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < parts.size(); i++) {
			Object part = parts.elementAt(i);
			if (part instanceof MappingName)
				sb.append(sql ? ((MappingName)part).getSqlString() : ((MappingName)part).reference);
			else
				sb.append(part);
		}
		return sb.toString();
	}

	/**
	 * The SQL text of the node. A predicate with a parameter whose value is "all" becomes 1=1, so it
	 * selects every row.
	 */
	public String getConditionString() {
		if (type == PREDICATE)
			return wrap(isAll() ? "1=1" : text(parts, true), "NOT", true);
		return wrap(join(" AND ", " OR ", true), "NOT", true);
	}

	/** The formula text of the node: references as written, && and || between the parts. */
	public String getFormulaString() {
		if (type == PREDICATE)
			return wrap(text(parts, false), "!", false);
		return wrap(join(" && ", " || ", false), "!", false);
	}

	private String join(String and, String or, boolean sql) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < children.size(); i++) {
			CritNode child = (CritNode)children.elementAt(i);
			String s = sql ? child.getConditionString() : child.getFormulaString();
			// Empty children, such as empty ANDs from the split, are skipped so no dangling AND or
			// OR is written.
			if (s.trim().length() == 0)
				continue;
			if (sb.length() > 0)
				sb.append(type == AND ? and : or);
			// A compound child among several is grouped here; one with a prefix or postfix is
			// already grouped by wrap.
			boolean group = children.size() > 1 && child.type != PREDICATE
					&& child.prefix == null && child.postfix == null;
			sb.append(group ? "(" + s + ")" : s);
		}
		return sb.toString();
	}

	private String wrap(String s, String not, boolean sql) {
		if (s.length() == 0 || (prefix == null && postfix == null))
			return s;
		// Predicate x=1 with prefix NOT gives "NOT (x=1)"; adding postfix IS TRUE gives "NOT (x=1)
		// IS TRUE". The formula form omits the space: "!(x=1)".
		boolean group = type != PREDICATE || postfix != null;
		String result = group ? "(" + s + ")" : s;
		if (prefix != null)
			result = (sql ? not + " " : not) + (group ? result : "(" + result + ")");
		if (postfix != null)
			result = result + " " + postfix;
		return result;
	}

	/**
	 * Adds the simple table wheres of the node to v, each as {MappingName, operator, value}. Only the
	 * predicates that all rows must meet are taken: the node itself or the factors of its ANDs.
	 */
	public void getSTW(Vector v) {
		if (type == PREDICATE) {
			// A negated, tested or "all" predicate is not a condition every row meets, so it is
			// not taken.
			if (prefix == null && postfix == null && stwColumn != null && !isAll())
				v.addElement(new Object[] {stwColumn, stwOperator, text(stwValue, true).trim()});
		} else if (isSplittable()) {
			for (int i = 0; i < children.size(); i++)
				((CritNode)children.elementAt(i)).getSTW(v);
		}
	}
}
