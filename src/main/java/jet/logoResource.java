package jet;

/** Names of the maker and the product shown in messages. */
public class logoResource {
	/**
	 * These are compile-time constants, so other classes keep the old values until they are
	 * recompiled.
	 */
	public static final String CompanyName = "Examplesoft";
	public static final String ProductName = "Report";
	public static final String SupportName = "support@localhost";
}
