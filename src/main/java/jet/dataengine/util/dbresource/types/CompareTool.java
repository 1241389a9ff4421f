package jet.dataengine.util.dbresource.types;

/**
 * Equality of resource names and of database versions.
 */
class CompareTool {
	private CompareTool() {
	}

	/** Two names are equal ignoring case; two nulls are equal. */
	static boolean isEqual(String s1, String s2) {
		if (s1 == null || s2 == null)
			return s1 == s2;
		// Case is ignored alike for names and for every version field.
		return s1.equalsIgnoreCase(s2);
	}

	/** Two versions are equal when their database, database version, driver and driver version are. */
	static boolean isEqual(DBVersion v1, DBVersion v2) {
		if (v1 == null || v2 == null)
			return v1 == v2;
		// Each field goes through isEqual, so a null field matches only a null field.
		return isEqual(v1.getDatabaseName(), v2.getDatabaseName())
				&& isEqual(v1.getDatabaseVersion(), v2.getDatabaseVersion())
				&& isEqual(v1.getDriver(), v2.getDriver())
				&& isEqual(v1.getDriverVersion(), v2.getDriverVersion());
	}
}
