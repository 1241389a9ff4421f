package jet.export.xml.xs;

/**
 * An attribute a complex type of a schema declares: its name, its type, its default value and
 * whether it is required.
 */
public class XSAttribute extends XSObject
{
	/**
	 * The name has no setter, so it stays valid as the key under which a type or element holds the
	 * attribute.
	 */
	private String name;
	private String type;
	private String defaultValue;
	private boolean required;

	/**
	 * There is no default, and required stays false until setRequired is called.
	 */
	public XSAttribute(String name, String type)
	{
		this(name, type, null);
	}

	public XSAttribute(String name, String type, String defaultValue)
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

	public void setDefault(String defaultValue)
	{
		this.defaultValue = defaultValue;
	}

	public boolean isRequired()
	{
		return required;
	}

	public void setRequired(boolean required)
	{
		this.required = required;
	}
}
