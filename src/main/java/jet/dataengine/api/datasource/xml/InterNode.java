package jet.dataengine.api.datasource.xml;

import javax.xml.namespace.QName;

/**
 * What every node of an XML metadata tree shares, element or attribute.
 */
public interface InterNode {
	/** The delimiters that may join the names of nested nodes into one field name. */
	public static final String[] delims = { "_", "." };

	/**
	 * ElementTreeNode builds names and paths from the local part of this name only.
	 */
	public QName getQName();

	/** The xsd type of the node's value, null for an element without text. */
	public String getType();

	/** True when the value is an xs:list. */
	public boolean isArray();

	/** The location path of the node from the document root, as /a/b/@c. */
	public String getXPathExpression();
}
