package jet.dataengine.xml;

import java.io.StringReader;

import javax.xml.namespace.QName;

import jet.dataengine.api.DSException;
import jet.dataengine.api.datasource.xml.AttributeNode;
import jet.dataengine.api.datasource.xml.ElementNode;
import jet.dataengine.api.datasource.xml.SchemaURIInfo;
import jet.dataengine.api.datasource.xml.XMLModelSource;
import jet.universe.xml.XMLElement;
import jet.universe.xml.XMLLocalAttribute;
import jet.universe.xml.XMLLocalElement;

import org.xml.sax.InputSource;

/**
 * Builds a metadata model by reading an XML instance document rather than a schema; the model's
 * root is the instance's root element.
 */
public class XMLCreator extends ModelCreatorImpl
{
	private String uri;
	XMLElement rootElement;
	private boolean content;
	/**
	 * Construct an XML metadata model object and set the help information
	 * essential when fecthing XML fields. 
	 * @param instance
	 */
	XMLCreator(XMLModelSource instance)
	{
		container = new MetadataContainerImpl();
		SchemaURIInfo uriInfo = instance.getURIInfo();
		container.setSource(instance);
		if (uriInfo != null)
		{
			// When content is true, the URI string is itself the XML text and is parsed through a
			// StringReader instead of being opened as a location.
			content = uriInfo.isContent();
			uri = uriInfo.getURI();
		}
	}	
	
	/**
	 * Construct an XML data model object. The given string is not used.
	 * @param uri
	 */
	XMLCreator(String uri)
	{
		container = new MetadataContainerImpl();
	}
	
	/**
	 * Parses at most once per creator: later calls return the cached root, so a failed parse
	 * (null) is retried on the next call.
	 */
	private XMLElement loadRoot() throws DSException
	{
		if (rootElement != null)
		{//already loaded
			//do nothing.
		}
		else
		{
			// A null, empty or whitespace-only URI is rejected before any parse is attempted.
			if (uri == null || uri.trim().length() <= 0)
			{//invalid data URI.
				throw new DSException(4102, new Object[]{uri});
			}
			if (content)
				rootElement = FetchXMLSchema.fetchRoot(new InputSource(new StringReader(uri)));
			else	
				rootElement = FetchXMLSchema.fetchRoot(uri);
			
			if (rootElement == null)
			{//error occurred when parse XML instance. 
				throw new DSException(4104, new Object[]{uri});
			}
		}
		return rootElement;
	}
	
	/* (non-Javadoc)
	 * @see ModelCreator#getNameList()
	 */
	public QName[] getNameList() throws DSException
	{
		QName[] tmp = new QName[1];
		rootElement = loadRoot();
		tmp[0] = rootElement.getQName();
		return tmp;
	}
	
	/* (non-Javadoc)
	 * @see ModelCreator#setRootDocs(javax.xml.namespace.QName)
	 */
	public void setRootDocs(QName rootElementName)
			throws DSException
	{
		rootElement = loadRoot();
		// Compares QNames with equals(), so an equal but separately built QName is accepted;
		// any other name throws 4103.
		if (rootElementName != null && rootElementName.equals(rootElement.getQName()))
			container.rootName.set(rootElementName.getLocalPart());
		else
			throw new DSException(4103, new Object[]{rootElementName});
	}

	/* (non-Javadoc)
	 * @see ModelCreator#process()
	 */
	public void process() throws DSException
	{
		// The root is added to the container before its children are typed, so the container holds
		// the same object that fetchRoot later fills in.
		rootElement = loadRoot();
		container.add(rootElement);
		fetchRoot(rootElement);
	}
	
	/**
	 * Walks the element tree depth first, typing every attribute and child; recursion stops at
	 * simple elements, so depth equals the nesting of complex elements.
	 */
	private void fetchRoot(XMLElement root)
	{
		Object local = null;
		//local attributes
		AttributeNode[] attributeNode = root.getAttributes();
		for (int i=0;i<attributeNode.length;i++)
		{
			// Assumes every attribute and child of an instance-built element is a local node; any
			// other node type makes these casts throw ClassCastException.
			XMLLocalAttribute attribute = (XMLLocalAttribute) attributeNode[i];
			attribute.setType(validateType(null,true));
			attribute.setPattern(nullToEmpty(null));
		}
		//sub elements
		ElementNode[] subElements = root.getSubElements();
		for (int i=0;i<subElements.length;i++)
		{
			XMLLocalElement subElement = (XMLLocalElement) subElements[i];
			subElement.setPattern(null);
			boolean simple = subElement.isSimple();
			subElement.setType(validateType(null,simple));
			// Re-adds each child to its own parent after its type is set.
			root.add(subElement);
			if (!simple)
				fetchRoot(subElement);
		}
	}

	public static void main(String[] args)
	{
		XMLCreator xmlCreator = null;
		xmlCreator = new XMLCreator(" <root> <row><value>1</value><subgroup1><value>sub1.1 ssss</value></subgroup1><subgroup2><value>sub1.2</value>  </subgroup2>  </row></root>");
		
		try
		{
			xmlCreator.process();
		}
		catch (Exception e)
		{
		}
	}

}
