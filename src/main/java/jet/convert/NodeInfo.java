package jet.convert;

import java.util.Vector;

/** A node of an object tree, as the converters read it. */
public interface NodeInfo {
	/**
	 * Reads one named value of this node. Child nodes come from getChildren instead.
	 */
	public PropInfo getPropertyValue(String name);

	public NodeInfo getParentNode();

	public Vector getChildren();
}
