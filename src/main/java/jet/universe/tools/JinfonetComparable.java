package jet.universe.tools;

/**
 * A key that can be compared with another one of its kind: the two are equal, unequal, or the
 * first holds fewer (SubSet) or more (SuperSet) of the same members than the second.
 */
public interface JinfonetComparable {

	enum CompareResult {
		Equals, NotEquals, SuperSet, SubSet
	}

	/**
	 * Implementations may cast the argument; QueryKeyImpl throws ClassCastException for a
	 * non-IQueryKey.
	 */
	CompareResult CompareTo(Object obj);
}
