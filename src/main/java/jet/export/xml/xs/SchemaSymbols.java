package jet.export.xml.xs;

/**
 * The names of XML Schema that the XML forms of templates and catalogs write and read.
 */
public final class SchemaSymbols
{
	/** the namespace of schema instances */
	public static final String URI_XSI = "http://www.w3.org/2001/XMLSchema-instance";

	/** the attribute naming the schema of a document without a namespace */
	public static final String XSI_NONAMESPACESCHEMALOCATION = "noNamespaceSchemaLocation";

	/**
	 * These are the attribute names as written, so changing one changes the documents written and
	 * those that can be read back.
	 */
	public static final String ATT_NAME = "name";

	public static final String ATT_TYPE = "type";

	public static final String ATT_VERSION = "version";

	private SchemaSymbols()
	{
	}
}
