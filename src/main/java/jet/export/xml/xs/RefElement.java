package jet.export.xml.xs;

/**
 * A reference from the content of an element to another element of the schema by its name, with
 * how often it may occur.
 */
public class RefElement extends XSObject
{
	private String name;
	private int minOccurs;
	private int maxOccurs;

	/** @param maxOccurs -1 for unbounded */
	public RefElement(String name, int minOccurs, int maxOccurs)
	{
		// There are no setters, so the name and bounds are fixed once made; minOccurs is not
		// checked against maxOccurs.
		this.name = name;
		this.minOccurs = minOccurs;
		this.maxOccurs = maxOccurs;
	}

	public String getName()
	{
		return name;
	}

	public int getMinOccurs()
	{
		return minOccurs;
	}

	public int getMaxOccurs()
	{
		return maxOccurs;
	}
}
