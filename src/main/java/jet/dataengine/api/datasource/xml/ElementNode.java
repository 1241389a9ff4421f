package jet.dataengine.api.datasource.xml;

/**
 * An element of an XML metadata tree: it holds its attributes and sub elements.
 */
public interface ElementNode extends InterNode {
	public AttributeNode[] getAttributes();

	/**
	 * ElementTreeNode.getChildren reads the length of this array, so it must not be null.
	 */
	public ElementNode[] getSubElements();

	/** True for an element that has no sub elements. */
	public boolean isSimple();

	/** True when the element may occur more than once under its parent. */
	public boolean isMulti();
}
