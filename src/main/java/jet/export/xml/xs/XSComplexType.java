package jet.export.xml.xs;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A complex type of a schema: its name, the simple elements of its sequence in order (with their
 * default values) and its attributes (with theirs).
 */
public class XSComplexType extends XSObject
{
	private String name;
	/** the XSSimpleElements of the sequence, in order */
	public Vector simpleElements = new Vector();
	/** the XSAttributes by name */
	public Hashtable attributes = new Hashtable();

	public XSComplexType(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public void setAttribute(XSAttribute attribute)
	{
		// An attribute of the same name replaces the earlier one, and Hashtable throws
		// NullPointerException on a null name.
		attributes.put(attribute.getName(), attribute);
	}

	public XSAttribute getAttribute(String name)
	{
		return (XSAttribute) attributes.get(name);
	}

	/** the default of the attribute of the name, null when there is no such attribute */
	public String getAttDefault(String name)
	{
		XSAttribute att = getAttribute(name);
		return att == null ? null : att.getDefault();
	}

	/** adds the element, or puts it in the place of the one of its name */
	public void addSimpleElement(XSSimpleElement element)
	{
		// A replaced element keeps the place of the first one of its name, so the sequence order
		// is that of first addition. Names must not be null.
		for (int i = 0; i < simpleElements.size(); i++)
		{
			if (((XSSimpleElement) simpleElements.elementAt(i)).getName().equals(element.getName()))
			{
				simpleElements.setElementAt(element, i);
				return;
			}
		}
		simpleElements.addElement(element);
	}

	public XSSimpleElement getSimpleElement(String name)
	{
		for (int i = 0; i < simpleElements.size(); i++)
		{
			XSSimpleElement e = (XSSimpleElement) simpleElements.elementAt(i);
			if (e.getName().equals(name))
				return e;
		}
		return null;
	}

	/** the default value of the simple element of the name, null when there is no such element */
	public String getValue(String name)
	{
		// This is null both for a missing element and for one without a default.
		XSSimpleElement e = getSimpleElement(name);
		return e == null ? null : e.getDefault();
	}
}
