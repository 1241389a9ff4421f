package jet.dataengine.api.datasource.xml;

/**
 * An element of the metadata tree as the transform sees it: its local name, its absolute path and
 * the trees of its sub elements.
 */
public class ElementTreeNode {
	private ElementNode element;
	private String xpath;

	public ElementTreeNode(ElementNode element, String xpath) {
		this.element = element;
		this.xpath = xpath;
	}

	public ElementNode getElementNode() {
		return element;
	}

	public String getName() {
		// Only the local part of the name is used, so the namespace is dropped.
		return element.getQName().getLocalPart();
	}

	/** The absolute path of the element, as /a/b. */
	public String getXPath() {
		return xpath;
	}

	/**
	 * New nodes are built on each call, so node identity does not carry over between calls.
	 */
	public ElementTreeNode[] getChildren() {
		ElementNode[] subs = element.getSubElements();
		ElementTreeNode[] nodes = new ElementTreeNode[subs.length];
		for (int i = 0; i < subs.length; i++)
			nodes[i] = new ElementTreeNode(subs[i], xpath + "/" + subs[i].getQName().getLocalPart());
		return nodes;
	}
}
