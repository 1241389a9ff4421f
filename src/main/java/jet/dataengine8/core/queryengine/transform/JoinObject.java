package jet.dataengine8.core.queryengine.transform;

import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.ExpressionToolKit;
import jet.dataengine.api.expression.tuple.ITupleExpression;

/**
 * A join of two relation models (by their correlation names) on a condition. The join state is
 * 0 inner, 1 full outer, 2 left outer, 3 right outer, 4 self join. Two joins are equal when they
 * join the same two models, in either order, in the same state; equal joins are merged into one
 * whose condition is both conditions joined by and.
 */
public class JoinObject {

	/**
	 * Indexed by join state; the strings carry their own spaces for toString.
	 */
	private static final String[] JOIN_TYPES = { " JOIN ", " FULL OUTER JOIN ", " LEFT OUTER JOIN ",
			" RIGHT OUTER JOIN ", " SELF JOIN " };

	private String relationModelName1;

	private String relationModelName2;

	private ITupleExpression joinExp;

	private int joinState;

	public JoinObject(String relationModelName1, String relationModelName2, ITupleExpression joinExp, int joinState) {
		this.relationModelName1 = relationModelName1;
		this.relationModelName2 = relationModelName2;
		this.joinExp = joinExp;
		this.joinState = joinState;
	}

	/** How the join state is written between the two relations of a join expression's name. */
	public static String getJoinType(int joinState) {
		// States outside 0 to 4 throw here, so toString throws for such a join too.
		if (joinState < 0 || joinState >= JOIN_TYPES.length)
			throw new IllegalArgumentException("unknown join state " + joinState);
		return JOIN_TYPES[joinState];
	}

	public String getRelationModelName1() {
		return relationModelName1;
	}

	public String getRelationModelName2() {
		return relationModelName2;
	}

	public ITupleExpression getJoinExp() {
		return joinExp;
	}

	public int getJoinState() {
		return joinState;
	}

	/** This join with the other's condition added by and. */
	public JoinObject merge(JoinObject other) throws ConditionException {
		// A null condition on one side gives the other's; both null gives null. The models and
		// state come from this join, so its model order is kept even when the other names them the
		// other way round.
		ITupleExpression exp = other.joinExp == null ? joinExp
				: joinExp == null ? other.joinExp : ExpressionToolKit.buildAndExpression(joinExp, other.joinExp);
		return new JoinObject(relationModelName1, relationModelName2, exp, joinState);
	}

	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}

	public boolean equals(Object o) {
		if (!(o instanceof JoinObject))
			return false;
		JoinObject j = (JoinObject) o;
		if (j.joinState != joinState)
			return false;
		// Names compare ignoring case and in either order, so A JOIN B equals b JOIN a in the same
		// state.
		return (same(relationModelName1, j.relationModelName1) && same(relationModelName2, j.relationModelName2))
				|| (same(relationModelName1, j.relationModelName2) && same(relationModelName2, j.relationModelName1));
	}

	public int hashCode() {
		int h1 = relationModelName1 == null ? 0 : relationModelName1.toUpperCase().hashCode();
		int h2 = relationModelName2 == null ? 0 : relationModelName2.toUpperCase().hashCode();
		// The sum of upper case hashes does not depend on the order of the models, as equals
		// needs.
		return h1 + h2 + joinState;
	}

	public String toString() {
		return relationModelName1 + getJoinType(joinState) + relationModelName2 + " ON " + joinExp;
	}
}
