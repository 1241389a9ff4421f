package jet.universe.tools;

/**
 * Identity of a table of a query: where it is in the database and the mapping name it has in the
 * catalog.
 */
public interface ITableKey extends JinfonetComparable {

	String getTableName();

	String getCatalogName();

	String getSchemaName();

	String getTableType();

	/**
	 * TableKeyImpl leaves this out of equality.
	 */
	IMappingName getMappingName();
}
