package jet.dataengine.xml;

import java.util.Vector;

import javax.xml.namespace.QName;

import jet.controls.JetString;
import jet.controls.JetVector;
import jet.dataengine.api.DSException;
import jet.dataengine.api.datasource.xml.AttributeNode;
import jet.dataengine.api.datasource.xml.ElementNode;
import jet.dataengine.api.datasource.xml.ElementTreeNode;
import jet.dataengine.api.datasource.xml.InterNode;
import jet.dataengine.api.datasource.xml.MetadataContainer;
import jet.dataengine.api.datasource.xml.SchemaURIInfo;
import jet.dataengine.api.datasource.xml.XMLInstanceSource;
import jet.dataengine.api.datasource.xml.XMLModelSource;
import jet.universe.xml.XMLElement;

/**
 * The metadata tree of an XML data source as it is kept in the catalog. Its children are the top
 * elements of the document; it adds nothing to their location paths.
 */
public class MetadataContainerImpl extends XMLElement implements MetadataContainer {
	/** Local name of the chosen root element; its qualified name is the qName property. */
	public JetString rootName = new JetString(this, "RootName");
	public JetString uriStr = new JetString(this, "URI");
	public JetVector patternPaths = new JetVector(this, "PatternPaths");

	private transient XMLModelSource source;
	private ElementNode[] elementNodes;

	public MetadataContainerImpl() {
	}

	/** Keeps the source and takes the schema URI from it when it names one. */
	public void setSource(XMLModelSource source) {
		this.source = source;
		SchemaURIInfo uriInfo = source == null ? null : source.getURIInfo();
		// A schema given as content has no URI to keep. With no URI info, or with content, the old
		// URI stays.
		if (uriInfo != null && !uriInfo.isContent())
			uriStr.set(uriInfo.getURI());
	}

	public XMLModelSource getSource() {
		return source;
	}

	public String getSchemaURI() {
		return uriStr.get();
	}

	public String getRootName() {
		return rootName.get();
	}

	/**
	 * The source the instance data is read from; it is kept as a child of the container, so it is
	 * saved with the tree. A new source replaces the one held.
	 */
	public void setInstanceSource(XMLInstanceSource instSource) {
		// The container holds at most one instance source: the old one is taken out before the new
		// one is added.
		XMLInstanceSource old = getInstSource();
		if (old != null)
			remove(old);
		if (instSource != null)
			add(instSource);
	}

	public XMLInstanceSource getInstSource() {
		// Gives the first child that is an instance source.
		for (int i = 0; i < children.size(); i++) {
			if (children.elementAt(i) instanceof XMLInstanceSource)
				return (XMLInstanceSource) children.elementAt(i);
		}
		return null;
	}

	/** The top element with the name, null when there is none. */
	public XMLElement getEltNodeByName(QName name) {
		return getSubEltByName(name);
	}

	/**
	 * The nodes that may be used as roots; when none were set these are the top elements.
	 */
	public ElementNode[] getElementNodes() {
		// Only a null falls back to the top elements; an empty array that was set stays empty.
		return elementNodes != null ? elementNodes : getSubElements();
	}

	public void setElementNodes(ElementNode[] nodes) {
		elementNodes = nodes;
	}

	public String[] getPatternPaths() {
		Vector v = patternPaths.get();
		// With no vector stored yet, this gives an empty array.
		String[] paths = new String[v == null ? 0 : v.size()];
		if (v != null)
			v.copyInto(paths);
		return paths;
	}

	/**
	 * Adds the paths of nodes whose values need a pattern; with unique set a path already held is
	 * not added again.
	 */
	public void addPaths(String[] paths, boolean unique) {
		Vector v = patternPaths.get();
		if (v == null)
			v = new Vector();
		for (int i = 0; i < paths.length; i++) {
			// With unique set, a path is checked against the paths added so far in this call too.
			// {"/a", "/a"} therefore adds "/a" once.
			if (!unique || !v.contains(paths[i]))
				v.addElement(paths[i]);
		}
		// Stored back, so a vector made here becomes the property's value.
		patternPaths.set(v);
	}

	/** Replaces the pattern paths with the given ones. */
	public void setPatternPaths(String[] paths, boolean unique) {
		// Cleared first, so the unique check in addPaths compares only against the new paths.
		patternPaths.set(new Vector());
		addPaths(paths, unique);
	}

	/**
	 * The nodes at an absolute path of local names, as /a/b or /a/b/@c; several nodes match when
	 * the tree holds the name more than once at one level. Fails when no node matches.
	 */
	public InterNode[] getTreeNodes(String xpath) throws DSException {
		Vector current = new Vector();
		current.addElement(this);
		// "/a/b/@c" splits to "", "a", "b", "@c". Empty steps are skipped, so the leading slash
		// and doubled slashes count for nothing.
		String[] steps = xpath == null ? new String[0] : xpath.split("/");
		boolean matched = false;
		for (int i = 0; i < steps.length; i++) {
			String step = steps[i];
			if (step.length() == 0)
				continue;
			// matched stays false for null, "" or "/", which fail even though current still holds
			// the container.
			matched = true;
			Vector next = new Vector();
			for (int j = 0; j < current.size(); j++) {
				// Only element nodes lead further. After an @ step only attributes are left, so
				// "/a/@c/d" matches nothing and fails.
				if (!(current.elementAt(j) instanceof ElementNode))
					continue;
				ElementNode node = (ElementNode) current.elementAt(j);
				if (step.startsWith("@")) {
					AttributeNode[] attrs = node.getAttributes();
					for (int k = 0; k < attrs.length; k++) {
						// Names are matched by local part only. A namespace in the tree is ignored
						// here.
						if (step.substring(1).equals(attrs[k].getQName().getLocalPart()))
							next.addElement(attrs[k]);
					}
				} else {
					ElementNode[] subs = node.getSubElements();
					for (int k = 0; k < subs.length; k++) {
						if (step.equals(subs[k].getQName().getLocalPart()))
							next.addElement(subs[k]);
					}
				}
			}
			current = next;
		}
		if (!matched || current.isEmpty())
			throw new DSException("No node of the XML metadata at " + xpath);
		InterNode[] nodes = new InterNode[current.size()];
		current.copyInto(nodes);
		return nodes;
	}

	/** The trees of the top elements, each with its absolute path. */
	public ElementTreeNode[] getTreeList() {
		ElementNode[] tops = getSubElements();
		ElementTreeNode[] trees = new ElementTreeNode[tops.length];
		for (int i = 0; i < tops.length; i++)
			trees[i] = new ElementTreeNode(tops[i], "/" + tops[i].getQName().getLocalPart());
		return trees;
	}

	/** The container is above the document root, so paths start below it. */
	public String getXPathExpression() {
		return "";
	}
}
