package jet.dataengine.api.datasource.xml;

/**
 * The metadata tree of an XML data source: the top elements of the document and the source the
 * tree was built from.
 */
public interface MetadataContainer {
	/** The schema or document the tree was built from. */
	public String getSchemaURI();

	/** Sets where the instance data is read from. */
	public void setInstanceSource(XMLInstanceSource instSource);

	public XMLInstanceSource getInstSource();

	/** The element nodes that may be used as roots of the data. */
	public ElementNode[] getElementNodes();

	/** The location paths of the nodes whose values are read with a date or time pattern. */
	public String[] getPatternPaths();
}
