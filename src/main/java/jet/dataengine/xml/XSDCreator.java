package jet.dataengine.xml;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.xml.namespace.QName;

import jet.dataengine.api.DSException;
import jet.dataengine.api.datasource.xml.InterNode;
import jet.dataengine.api.datasource.xml.SchemaURIInfo;
import jet.dataengine.api.datasource.xml.XMLModelSource;
import jet.dataengine.util.DSLog;
import jet.export.xml.xs.XSObject;
import jet.naming.EnumerationConstant;
import jet.universe.xml.XMLElement;
import jet.universe.xml.XMLGlobalElement;
import jet.universe.xml.XMLRefElement;

import org.apache.ws.commons.schema.ValidationEventHandler;
import org.apache.ws.commons.schema.XmlSchema;
import org.apache.ws.commons.schema.XmlSchemaCollection;
import org.apache.ws.commons.schema.XmlSchemaElement;
import org.xml.sax.InputSource;

/**
 * build the XML Schema metadata model object.
 *
 */
public class XSDCreator extends ModelCreatorImpl
{
	/** Path and file name of the XML Schema to be parsed. */
	private String uri;
	/** Logger for XSDCreator. */		
	private static DSLog log = DSLog.getDSLog(XSDCreator.class.getName());//$NON-NLS-1$
	/** Local copy of the instance used to indicate the delimiter. */
	private String colon = XSObject.COLON;
	/** The schemaCollection of the input uri. */
	private XmlSchemaCollection schemaCollection;
	
	/**
	 * Construct an XSD metadata model object and set the help information
	 * essential when fecthing XML Schema fields. 
	 * @param instance
	 * @throws DSException
	 */
	public XSDCreator(XMLModelSource instance) throws DSException
	{
		// The schema is read eagerly in the constructor, so a missing URI fails construction with
		// 4101 instead of failing later in process().
		SchemaURIInfo uriInfo = instance.getURIInfo();
		container = new MetadataContainerImpl();
		container.setSource(instance);
		if (uriInfo != null)
			uri = uriInfo.getURI();
		
		if (uri != null && uri.trim().length() > 0)
			readSchemas();
		else
			throw new DSException(4101, new Object[]{uri});
	}	
	
	/**
	 * Read all the XmlSchema objects to create the root document.
	 */
	private void readSchemas()
	{
		InputSource source = new InputSource(uri);
		schemaCollection = new XmlSchemaCollection();
		schemaCollection.read(source, new ValidationEventHandler());
		// globalElements is rebuilt on each read and keyed by QName; if two schemas in the
		// collection declare the same QName, the one read later replaces the earlier.
		globalElements = new HashMap<QName,XmlSchemaElement>();
		schemas = schemaCollection.getXmlSchemas();
		for (XmlSchema schema : schemas)
		{
			Iterator iterator = schema.getElements().getValues();
			for (; iterator.hasNext();)
			{
				XmlSchemaElement xmlSchemaElement = (XmlSchemaElement) iterator.next();
				globalElements.put(xmlSchemaElement.getQName(), xmlSchemaElement);
			}
		}
	}
	
	/**
	 * @param uri    
	 * @param rootName
	 */
	XSDCreator(String uri, String rootName)
	{
		container = new MetadataContainerImpl();
		this.uri = uri;
	}
	
	public static void main(String[] args)
	{
		XSDCreator  xmlschemaBuilder = new XSDCreator("d:/xml/demo2.xsd","shiporder");
	}
	
	
	/* (non-Javadoc)
	 * @see ModelCreator#setRootDocs(javax.xml.namespace.QName)
	 */
	public void setRootDocs(QName rootElementName) throws DSException
	{
		// rootName is stored before validation, so even a rejected name stays set and process()
		// will then fail with 4093 rather than 4107.
		rootName = rootElementName;
		if (rootName == null)
			throw new DSException(4107, new Object[]{rootName});
		
		if (this.globalElements.containsKey(rootName))
		{
			container.rootName.set(rootName.getLocalPart());
			container.qName.set(rootElementName);
		}
		else
			throw new DSException(4106, new Object[]{rootName});
	}

	/* (non-Javadoc)
	 * @see ModelCreator#getNameList()
	 */
	public QName[] getNameList() throws DSException
	{
		// Offers every global element as a candidate root; the order follows HashMap iteration and
		// is not stable.
		Set keys = globalElements.keySet();
		return (QName[]) keys.toArray(new QName[keys.size()]);
	}
	
	/* (non-Javadoc)
	 * @see ModelCreator#process()
	 */
	public void process() throws DSException
	{
		if (rootName == null)
			throw new DSException(4107, new Object[]{rootName});
	
		// setRootDocs must succeed first; process() re-checks membership because rootName may be
		// set without passing setRootDocs.
		if (globalElements.containsKey(rootName))
		{			
			//build schema metadata model.			
			XMLGlobalElement root = new XMLGlobalElement(rootName, EnumerationConstant.DATATYPE_STR_NAMES[17], "", "Default",
					false, false, InterNode.delims[0],false); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			container.add(root);
			XmlSchemaElement schemaElement = (XmlSchemaElement) globalElements.get(rootName);
			processElement(root, schemaElement);
			// Default and fixed values are copied after processElement so that the element's
			// children and type are already in place.
			root.setDefault(schemaElement.getDefaultValue());
			root.setFixed(schemaElement.getFixedValue());
			//add all pattern path.
			container.addPaths((String[]) patternPaths.toArray(new String[0]), true);
		}
		else
			throw new DSException(4093, new Object[]{rootName});
	}
	
	/**
	 * Process a reference element and the global element it refers to.
	 * @param parent
	 * @param xmlElement
	 */
	@Override
	void processRefElement(XMLElement parent, XmlSchemaElement xmlElement) throws DSException
	{
		long maxOccurs = xmlElement.getMaxOccurs();
		// An element with maxOccurs of zero can never occur, so it adds nothing to the model.
		if (!isZeroOccurrence(maxOccurs))
		{//valid elements.
			XMLRefElement ref = new XMLRefElement(xmlElement.getRefName());
			ref.setMulti(isMultiValued(maxOccurs));
			parent.add(ref);			
			if (globalElements  != null)
			{							
				XmlSchemaElement globalElement = (XmlSchemaElement) globalElements.get(xmlElement.getRefName());
				if (globalElement == null)
					throw new DSException(4095, new Object[]{xmlElement.getRefName()});
				
				// Each global element is built only once: later references reuse the node from the
				// container, which also stops recursive references from looping forever.
				XMLElement global = container.getEltNodeByName(globalElement.getQName());
				if (global == null)
				{//create new one.
					global = new XMLGlobalElement(globalElement.getQName());
					// The global is added to the container before processElement runs, so a
					// reference back to it from inside its own content finds it instead of
					// building it again.
					container.add(global);
					processElement(global, globalElement);					
					global.setDefault(globalElement.getDefaultValue());
					global.setFixed(globalElement.getFixedValue());
				}				
				ref.setReferdElement(global);
			}
		}
	}
}
