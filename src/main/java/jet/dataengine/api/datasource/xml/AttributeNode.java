package jet.dataengine.api.datasource.xml;

/**
 * An attribute of an element in an XML metadata tree.
 */
public interface AttributeNode extends InterNode {
}
