package jet.dataengine.api.datasource.xml;

/**
 * Where the metadata of an XML data source is read from: an XML Schema or an XML instance, at a
 * location or given as text.
 */
public class SchemaURIInfo {
	/** The source is an XML Schema. */
	public static final int XSD = 0;
	/** The source is an XML instance document. */
	public static final int XML = 1;

	private String uri;
	/**
	 * Any type other than XSD or XML makes ModelCreatorFactory fail with message key 4101.
	 */
	private int type;
	/**
	 * When set, uri holds the document text itself rather than a location.
	 */
	private boolean content;

	/**
	 * @param uri the location of the document, or its text when content is set
	 * @param type XSD or XML
	 * @param content true when uri holds the document's text
	 */
	public SchemaURIInfo(String uri, int type, boolean content) {
		this.uri = uri;
		this.type = type;
		this.content = content;
	}

	public String getURI() {
		return uri;
	}

	public int getType() {
		return type;
	}

	public boolean isContent() {
		return content;
	}
}
