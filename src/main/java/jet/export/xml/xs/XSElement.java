package jet.export.xml.xs;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A top-level element of a schema: its name, its type (a complex type of the schema), the
 * elements its content refers to, its own attributes and how often it occurs where it is
 * referred to (minOccurs).
 */
public class XSElement extends XSObject
{
	private String name;
	private String type;
	private Vector refElements = new Vector();
	private Hashtable attributes = new Hashtable();
	/**
	 * The element occurs at least once unless setOccur says otherwise.
	 */
	private int occur = 1;

	public XSElement(String name, String type)
	{
		this.name = name;
		this.type = type;
	}

	public String getName()
	{
		return name;
	}

	public String getType()
	{
		return type;
	}

	/** the RefElements of the content, in order */
	public Vector getRefElements()
	{
		// This is the live vector, not a copy, so changes to it change the element.
		return refElements;
	}

	/** adds a reference to the element of the name, once */
	public void addRefElement(RefElement ref)
	{
		// The first reference to a name is kept and a later one with other bounds is dropped,
		// unlike XSComplexType.addSimpleElement, which replaces.
		for (int i = 0; i < refElements.size(); i++)
			if (((RefElement) refElements.elementAt(i)).getName().equals(ref.getName()))
				return;
		refElements.addElement(ref);
	}

	public int getOccur()
	{
		return occur;
	}

	/** the least count of the element where it is referred to */
	public void setOccur(int occur)
	{
		this.occur = occur;
	}

	public void setAttribute(XSAttribute attribute)
	{
		attributes.put(attribute.getName(), attribute);
	}

	public String getAttDefault(String name)
	{
		XSAttribute att = (XSAttribute) attributes.get(name);
		return att == null ? null : att.getDefault();
	}
}
