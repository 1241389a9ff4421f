package jet.export.xml.xs;

/**
 * An element of simple type in the sequence of a complex type: its name, its type and the value
 * it stands for when absent.
 */
public class XSSimpleElement extends XSObject
{
	private String name;
	private String type;
	private String defaultValue;

	/**
	 * The element is fixed once made; a null default means no value stands for the element when it
	 * is absent.
	 */
	public XSSimpleElement(String name, String type, String defaultValue)
	{
		this.name = name;
		this.type = type;
		this.defaultValue = defaultValue;
	}

	public String getName()
	{
		return name;
	}

	public String getType()
	{
		return type;
	}

	public String getDefault()
	{
		return defaultValue;
	}
}
