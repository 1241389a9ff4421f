package jet.dataengine.api.datasource.xml;

import jet.dataengine.api.DSException;

/**
 * The metadata tree of an XML data source: the top elements of the document and the source the
 * tree was built from.
 */
public interface MetadataContainer {
	/** The schema or document the tree was built from. */
	public String getSchemaURI();

	/** Sets where the instance data is read from. */
	public void setInstanceSource(XMLInstanceSource instSource);

	/**
	 * The source given through setInstanceSource, or null when none was set.
	 */
	public XMLInstanceSource getInstSource();

	/** The nodes at an absolute path of local names (/a/b or /a/b/@c); fails when none match. */
	public InterNode[] getTreeNodes(String xpath) throws DSException;

	/** The trees of the top elements of the document. */
	public ElementTreeNode[] getTreeList();

	/** The element nodes that may be used as roots of the data. */
	public ElementNode[] getElementNodes();

	/** The location paths of the nodes whose values are read with a date or time pattern. */
	public String[] getPatternPaths();
}
