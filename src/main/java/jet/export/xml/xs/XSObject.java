package jet.export.xml.xs;

/**
 * What the objects of a schema share: a qualified name is written prefix, COLON, local name.
 */
public abstract class XSObject
{
	/**
	 * For example "xs" + COLON + "element" gives "xs:element".
	 */
	public static final String COLON = ":";
}
