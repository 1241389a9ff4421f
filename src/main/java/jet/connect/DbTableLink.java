package jet.connect;

import java.util.Vector;

/**
 * One table a query reads, with the parts of its qualified name, the names the query knows it
 * by, the columns the query uses from it, and the identifier rules of its database (characters
 * allowed in names besides letters and digits, the quote character and the extra keywords) that
 * decide when a name must be quoted.
 */
public class DbTableLink {
	private String qualifier;
	private String owner;
	private String name;
	private String correlationName;
	private String mappingName;
	private String extraNameChar;
	private String quoteChar;
	private String extraKeywords;
	/**
	 * Holds DbColumnLink elements.
	 */
	private Vector columns = new Vector();

	/**
	 * Nothing is checked: null parts are kept and handed back by the getters as they are.
	 */
	public DbTableLink(String qualifier, String owner, String name, String correlationName, String mappingName,
			String extraNameChar, String quoteChar, String extraKeywords) {
		this.qualifier = qualifier;
		this.owner = owner;
		this.name = name;
		this.correlationName = correlationName;
		this.mappingName = mappingName;
		this.extraNameChar = extraNameChar;
		this.quoteChar = quoteChar;
		this.extraKeywords = extraKeywords;
	}

	/** Adds a column the query uses from the table, after those already added. */
	public void appendColumn(DbColumnLink column) {
		columns.addElement(column);
	}

	/** The used columns, DbColumnLink elements, in the order they were added. */
	public Vector getColumns() {
		// The list itself, not a copy; changes made through it change the table's columns.
		return columns;
	}

	public String getQualifier() {
		return qualifier;
	}

	public String getOwner() {
		return owner;
	}

	public String getName() {
		return name;
	}

	public String getCorrelationName() {
		return correlationName;
	}

	public String getMappingName() {
		return mappingName;
	}

	public String getExtraNameChar() {
		return extraNameChar;
	}

	public String getQuoteChar() {
		return quoteChar;
	}

	public String getExtraKeywords() {
		return extraKeywords;
	}
}
