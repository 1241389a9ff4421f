package jet.report.paragraph.build;

import java.util.HashMap;
import java.util.Vector;

import jet.controls.JetContainable;
import jet.controls.JetNumber;
import jet.controls.JetObject;
import jet.controls.JetString;
import jet.report.JRObjectTemplate;
import jet.report.paragraph.com.ParaNode;
import jet.report.paragraph.com.ParaStyleNode;
import jet.reportLogic.objectLogic.paragraphLogic.StyleTypeDef;
import jet.util.HashVector;

/**
 * A style element of a paragraph: it sets one style (its type, an index of
 * StyleTypeDef.TYPE_NAME) to a value for the text segments, replace elements and style
 * elements it holds.
 */
public class JetRptParaStyleElement extends JRObjectTemplate implements ParaStyleNode, JetContainable {

	/** the value of a style, kept as the text the style property takes */
	public static class StyleValue extends JetString {
		public StyleValue() {
		}

		public StyleValue(JetObject owner, String name) {
			super(owner, name);
		}

		public String getStringValue() {
			return get();
		}
	}

	/**
	 * Made in field initializers, so both properties exist before either constructor body runs.
	 * The two-argument constructor sets them and relies on this.
	 */
	public JetNumber styleType = new JetNumber(this, "StyleType");
	public StyleValue styleValue = new StyleValue(this, "StyleValue");

	private Vector children = new Vector();

	public JetRptParaStyleElement() {
		setObjectType(524292);
	}

	/**
	 * @param type the index of the style in StyleTypeDef.TYPE_NAME
	 * @param value the value as text
	 */
	public JetRptParaStyleElement(int type, String value) {
		this();
		styleType.set(type);
		styleValue.set(value);
	}

	public int getStyleType() {
		return styleType.get();
	}

	public StyleValue getStyleValue() {
		return styleValue;
	}

	/** @return the property name of the style, null for an unknown type */
	public String getStyleName() {
		int type = getStyleType();
		// A negative type or one past the end of the table gives null rather than an exception.
		if (type < 0 || type >= StyleTypeDef.TYPE_NAME.length) {
			return null;
		}
		return StyleTypeDef.TYPE_NAME[type];
	}

	public String getStyleStringValue() {
		return styleValue.get();
	}

	public int getNodeType() {
		// Style elements are node type 258; the paragraph itself is the root node type.
		return 258;
	}

	public ParaNode parent() {
		// When the parent is not a paragraph node, or there is none, the element has no parent
		// node.
		if (getParent() instanceof ParaNode) {
			return (ParaNode) getParent();
		}
		return null;
	}

	/** The same style set to the same value. */
	public boolean equal(ParaNode node) {
		if (!(node instanceof JetRptParaStyleElement)) {
			return false;
		}
		JetRptParaStyleElement other = (JetRptParaStyleElement) node;
		String value = getStyleStringValue();
		// Children are not compared. Two elements setting the same style to the same value are
		// equal whatever text they hold.
		return other.getStyleType() == getStyleType()
				&& (value == null ? other.getStyleStringValue() == null : value.equals(other.getStyleStringValue()));
	}

	public String getInstancePrefix() {
		return "ParaStyleElement";
	}

	public JetObject add(JetObject child) {
		return add(child, -1);
	}

	/** @param index the place among the children, -1 to append */
	public JetObject add(JetObject child, int index) {
		if (!children.contains(child)) {
			JetContainable parent = child.getParent();
			if (parent != null)
				parent.remove(child);
			// An index out of range appends instead of throwing. For example, with 3 children,
			// index 5 appends at 3, and index 3 inserts at the end as well.
			if (index < 0 || index > children.size())
				children.addElement(child);
			else
				children.insertElementAt(child, index);
			child.setParent(this);
		}
		return child;
	}

	public JetObject remove(JetObject child) {
		if (children.contains(child)) {
			child.beforeRemoved();
			child.setParent(null);
			children.removeElement(child);
			return child;
		}
		return null;
	}

	public void broadcast(JetObject root, int type) {
	}

	public Vector getChildren() {
		return children;
	}

	private static HashMap indecialMapCache = null;

	/** StyleType and StyleValue follow the inherited entries. */
	public HashMap getIndecialMap() {
		if (indecialMapCache == null) {
			synchronized (this.getClass()) {
				if (indecialMapCache == null) {
					HashMap map = new HashMap();
					HashMap superMap = super.getIndecialMap();
					map.putAll(superMap);
					int index = superMap.size();
					// For example, with 8 inherited entries StyleType gets 8 and StyleValue 9.
					map.put("StyleType", new Integer(index++));
					map.put("StyleValue", new Integer(index++));
					indecialMapCache = map;
				}
			}
		}
		return indecialMapCache;
	}

	public HashVector getPropGrpsDesc() {
		// Style elements have no property groups.
		return null;
	}
}
