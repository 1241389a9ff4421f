/*
 * Maps object and property names to XML tag names and builds DOM elements and attributes in
 * document, under the control of the XSSerializer held in schema. With a newly generated schema
 * (isNewXS), every element is built and its types and declarations are recorded as it is written.
 * With an existing schema, only the elements and attributes it already declares are kept.
 * setDocument and setSchema must be called before building, since most methods dereference both.
 * Names that have no tag mapping are gathered in vTag for the caller to report.
 */
package jet.export.xml;

import java.awt.Color;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import jet.JResource;
import jet.export.xml.xs.CharTools;
import jet.export.xml.xs.XSAttribute;
import jet.log.JRLogger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class XMLTags
{
    private static String typeSuffix = "Type"; //$NON-NLS-1$

    /**
     * Names registered through registerElementName; getTag uses these directly instead of the
     * JResource mapping.
     */
    Vector elementNames = new Vector(6);
    /**
     * Names with neither a tag mapping nor a '?' entry, each listed once; ObjectToXML logs them
     * after an export.
     */
    public Vector vTag = new Vector(6);

	static Vector outputs = new Vector(1);

	/**
	 * The DOM that every element is created in; set through setDocument.
	 */
	Document	document = null;

	private static final char   ATTRIBUTE_MARK	=	'@'; //$NON-NLS-1$
	private static final char	OPTIONAL_MARK	=	'?'; //$NON-NLS-1$

    private Document ownerDocument = null;
	void setDocument(Document doc)
	{
		this.document = doc;
	}

	final static String _class = XSSerializer.CLASS;

	XSSerializer schema = null;

    static String xsiPrefix = "xsi".intern(); //$NON-NLS-1$

	// resolved tags by name
	private Hashtable tagCache = new Hashtable();
	/**
	 * Resolves a name and caches the result. When the schema turns tag mapping off, the name
	 * itself is returned. A registered element name is made valid, any other name takes its
	 * trimmed JResource mapping, and a missing mapping falls back to a valid form of the name.
	 */
	public final String getTag(String name, boolean fromTagList)
    {
        String value;

        if(null!=(value=(String)tagCache.get(name))){
			return value;
        }
        value = null;

		if((this.schema != null)&&(!this.schema.useTagMapping())) {
			if(value != null) {
				tagCache.put(name, value);
			}
			return name;
		}

		if(elementNames.contains(name)){
			value = CharTools.isValidName(name)?name:CharTools.getValidName(name);
		} else {
			value = JResource.getXMLTag(name);
            if(value!=null) {
				value = value.trim();
            }
        }

        //If there is no TAG mapping for object class name, try OPTIONAL_MARK
        if(	(value == null || value.length()==0)
        &&
        	(
        		(JResource.getXMLTag(OPTIONAL_MARK + name) == null)
        		&&
        		(!vTag.contains(name))
        	)
        ) {
			// Recorded once per name. A mapping entry for the name prefixed with '?' marks it as
			// optional and keeps it out of this list.
			vTag.addElement(name);
        }

        // An empty or missing mapping falls back to the name, passed through CharTools when it is
        // not a valid XML name.
        if(value == null || value.length()==0){
            value = CharTools.isValidName(name)?name:CharTools.getValidName(name);
        }
        if(value!=null) {
			tagCache.put(name, value);
		}
        return value;
    }

	private String tagFor(String name)
	{
		return getTag(name, true);
	}







	private void setAttr(Element element, String attributeName, String value)
	{
		element.setAttribute(attributeName, value);
	}

    /**
     * Returns null when either the tag or the value is null, so addAttributeChecked writes nothing
     * for a null value; a leading '@' is stripped.
     */
    private String attributeName(String name, String value)
    {
        String tag = this.tagFor(name);
        String attributeName =  null;
        if(tag != null && value != null) {
            attributeName =trimHeader( tag);
        }
        return attributeName;
    }

    void addAttribute(
                            Element element,
                            String name,
                            String value,
                            String type
                            )
    {
    	this.addAttributeChecked(element, name, value, type, false);
    }


    /**
     * A required attribute is described without a default, and an optional one with the value as
     * its default. Against an existing schema, the attribute is written only when it is declared
     * on the element and is either required or different from its declared default: with default
     * "0", the value "0" is dropped and "1" is written. With a new schema, it is written only when
     * declareAttribute returns false.
     */
    void addAttributeChecked(
                            Element element,
                            String name,
                            String value,
                            String type,
                            boolean nessensary
                            )
    {
		if(element == null) return;
        String attributeName = this.attributeName(name, value);
        if(attributeName != null) {
            XSAttribute att,att1;
			if(nessensary) {
				att = new XSAttribute(
										attributeName,
										type
								);
				att.setRequired(nessensary);
			} else {
				att = new XSAttribute(
										attributeName,
										type,
										value
								);
			}

			if( ! this.schema.isNewXS() ){
				att1 = this.schema.findAttribute(element ,attributeName);
				// a declared optional attribute is written only when it differs from its default
				if(att1 != null && (nessensary || (! sameValue(att1.getDefault(), value))) )
				{
                    this.setAttr(element, attributeName, value);
                }
            } else {
                if(!this.schema.declareAttribute(element, att)){
                    this.setAttr(element, attributeName, value);
    	        }
            }
        }
    }

	/**
	 * Compares while allowing nulls: two nulls match, and a single null does not.
	 */
	private static boolean sameValue(String s1, String s2)
	{
		if( (s1 == null) && (s2 == null)) return true;
		if( (s1 == null) || (s2 == null)) return false;
		return s1.equals(s2);
	}

    public static String trimHeader(String name)
    {
        if(name.startsWith(XMLTags.ATTRIBUTE_MARK + "")) { //$NON-NLS-1$
            name = name.substring(1);
        }
        return name;
    }

    public boolean isAttStartTag(String name)
    {
        if(name.startsWith(XMLTags.ATTRIBUTE_MARK + "")) { //$NON-NLS-1$
            return true;
        }
        return false;
    }

	/**
	 * Builds the element for a mapped tag; with a new schema, its tag is registered with
	 * classOfName. A null parent leaves the node unattached for the caller to place. Otherwise
	 * attachElement appends it and, for a new schema, declares it.
	 */
	Element appendElement(
						Element parent,
						String   tag,
						String   value,
						boolean  required,
						String   classOfName

						)
	{


		Element node = buildElement(this.document, parent, tag, value, required);

		if(this.schema.isNewXS() && (node != null))
		{
			this.schema.registerType(
                				node.getTagName(),
                                classOfName
                                );
		}

		if(node != null && parent != null) {
			this.attachElement(parent, node, this.schema.isNewXS());
		}
		return node;
	}

	private Element buildElement(
							Document document,
                            Element  parent,
							String   name,
							String   value,
							boolean  fromTagList
							)
	{
		return buildTaggedElement(document, name, value, fromTagList, parent);
	}

	/**
	 * With an existing schema, returns null when the tag is not declared under the given element;
	 * a new schema builds every tag. A leading '@' is dropped, so an attribute-marked tag becomes
	 * an element here. A text node is added only for a non-empty value.
	 */
	private Element buildTaggedElement(
							Document document,
							String   name,
							String   value,
							boolean  fromTagList,
							Element element
							)
    {
		Element        node    = null;
        if(value == null)
        {
			value = ""; //$NON-NLS-1$
			JRLogger logger = LOG;
        }

		if((value!=null) || (!fromTagList)) {
            String tag = this.getTag(name, fromTagList);
			if(tag != null)
			{
				if(tag.startsWith(XMLTags.ATTRIBUTE_MARK + "")) { //$NON-NLS-1$
					tag = this.trimHeader(tag);
				}
				// without a new schema only tags declared under the parent are built
				if(!this.schema.isNewXS() && this.schema.findElement(element, tag) == null) {
					if(!this.schema.isNewXS()
						&& !this.schema.getNotation().equalsIgnoreCase(ExportToXML.NOTATION)
						&& this.schema.findElement(element, tag) == null) {
						JRLogger logger = LOG;
					}
				} else {
					node = document.createElement(tag);
					if((value != null) && (value.length() > 0 )) {
						node.appendChild(document.createTextNode(value));
					}
				}
			}
		}

        return node;
    }

    Element appendTextElement(
								String name,
								String value,
								Element parentNode

							)
    {
        return appendTagged(
    						this.document,
							name,
							value,
							true,
                            parentNode
						);
    }

    /**
     * Unlike buildTaggedElement, an '@'-marked tag is set as an attribute on the given element and
     * null is returned. Other tags become child elements, attached without being declared.
     */
    private Element appendTagged(
							Document document,
							String   name,
							String   value,
							boolean  fromTagList,
							Element element
							)
    {
		Element        node    = null;
		String tag = this.getTag(name, fromTagList);
		if(tag != null)
		{
			if(tag.startsWith(XMLTags.ATTRIBUTE_MARK + "")) { //$NON-NLS-1$
				tag = this.trimHeader(tag);
				this.setAttr(element, tag, value);
			} else {
				node = buildTaggedElement(
						document,
						name,
						value,
						fromTagList,
						element
								);
				if (node != null) {
					this.attachElement(element, node, false);
				}
				return node;
			}

		}
		return null;

    }








    void registerElementName(String name)
    {
        if(!elementNames.contains(name))
        {
            elementNames.addElement(name);
        }
    }


    /**
     * Returns null for zero or negative times, so 0 gives null; otherwise the result is the date
     * in the default time zone.
     */
    static String formatDate(long date)
	{
		String dateString = null;
		if (date > 0)
		{
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd"); //$NON-NLS-1$
			dateString = formatter.format(new Date(date));
		}
		return dateString;
	}

	/**
	 * getRGB includes alpha, so opaque red gives "ffff0000". A fully transparent colour loses its
	 * leading zeros: 0x00ff0000 gives "ff0000". A null colour gives an empty string.
	 */
	static String formatColor(Color color)
	{
		if(color != null) {
			return Integer.toHexString(color.getRGB());
		} else {
			return ""; //$NON-NLS-1$
		}
	}

	/** an xs:dateTime of the date, null without a date */
	static String formatDateTime(Date date)
	{
		if (date == null)
			return null;
		// The pattern has no zone designator, so the time is written as local time in the default
		// zone.
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(date); //$NON-NLS-1$
	}

	/** the version of the document written */
	String version;

	/**
	 * Makes the element of the name (not mapped to a tag) with the value as its text and, with a
	 * parent, appends it there; with a new schema the element is declared, of the type when given.
	 * A node with no parent is returned unattached for the caller to append.
	 */
	Element createElement(Element parent, String name, String value, boolean required, String type)
	{
		// Unlike attachElement, this appends the node even when an existing schema does not
		// declare it under the parent.
		Element node = this.document.createElement(name);
		if((value != null) && (value.length() > 0)) {
			node.appendChild(this.document.createTextNode(value));
		}
		if(this.schema != null && this.schema.isNewXS()) {
			this.schema.registerType(name, type);
		}
		if(parent != null) {
			parent.appendChild(node);
			if(this.schema != null && this.schema.isNewXS()) {
				this.schema.declareElement(parent, node);
			}
		}
		return node;
	}

	/** appends a child element of the name holding the value, of the type */
	Element addChildValue(Element parent, String name, String value, String type)
	{
		return createElement(parent, name, value, false, type);
	}

	/** appends a child of the tag of the name holding the value (an attribute for an '@' tag) */
	Element addChildText(String name, String value, Element parent)
	{
		return appendTextElement(name, value, parent);
	}

	void addAttribute(Element element, String name, String value, String type, boolean required)
	{
		this.addAttributeChecked(element, name, value, type, required);
	}

    private static JRLogger LOG = JRLogger.getLogger(XMLTags.class.getName());

    public void setSchema(XSSerializer x)
	{
		this.schema = x;
	}


	/**
	 * With a new schema the child is always appended; otherwise it is appended only when the
	 * schema declares it under the parent. It is declared only when isDeclare is set and the
	 * schema is new.
	 */
	void attachElement(Element parent, Element child, boolean isDeclare)
	{
		if(child != null) {
			if(this.schema.isNewXS() || (!this.schema.isNewXS()) && this.schema.findElement(parent, child.getNodeName()) != null)
			{
				parent.appendChild(child);
			}
			if(isDeclare && this.schema.isNewXS())
			{
				this.schema.declareElement(parent, child);
			}
		}
    }
}
