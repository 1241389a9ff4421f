/*
 * Wraps one mapping name so it can be compared and hashed without regard to case; CompareTo
 * returns only Equals or NotEquals, never SubSet or SuperSet.
 */
package jet.universe.tools.impl;

import jet.universe.tools.IMappingName;

/**
 * A mapping name. Equality and hash ignore case, as mapping names in a catalog do.
 */
public final class MappingNameImpl implements IMappingName {
	private String name;

	MappingNameImpl(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public CompareResult CompareTo(Object obj) {
		return equals(obj) ? CompareResult.Equals : CompareResult.NotEquals;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof IMappingName))
			return false;
		String other = ((IMappingName) obj).getName();
		return name == null ? other == null : name.equalsIgnoreCase(other);
	}

	@Override
	public int hashCode() {
		// Upper-casing before hashing lets names that differ only in case, such as "Sales" and
		// "SALES", land on the same hash.
		return name == null ? 0 : name.toUpperCase().hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
