/*
 * Builds the metadata container for a schema root element or for the parts of a SOAP message.
 * Callers construct it from an XMLModelSource (schemas, style, operation name), then call
 * setRootDocs or setMessage, then process, which picks the message path when a message is set.
 * With a root, all global elements become top-level nodes and each is typed through
 * processElement. With a message, processRpcParts nests parts under an operation node for the rpc
 * style, or places them at top level for any other style. Both paths end by giving the container
 * the pattern paths and the recorded element nodes.
 */
package jet.dataengine.xml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.namespace.QName;

import jet.dataengine.api.DSException;
import jet.dataengine.api.datasource.xml.ElementNode;
import jet.dataengine.api.datasource.xml.InterNode;
import jet.dataengine.api.datasource.xml.SchemaSOAPInfo;
import jet.dataengine.api.datasource.xml.XMLModelSource;
import jet.dataengine.api.datasource.xml.XSDTypes;
import jet.naming.EnumerationConstant;
import jet.universe.webservice.wsdl_1.JetUMessage;
import jet.universe.webservice.wsdl_1.JetUPart;
import jet.universe.xml.XMLElement;
import jet.universe.xml.XMLGlobalElement;
import jet.universe.xml.XMLLocalElement;
import jet.universe.xml.XMLRefElement;

import org.apache.ws.commons.schema.XmlSchema;
import org.apache.ws.commons.schema.XmlSchemaComplexType;
import org.apache.ws.commons.schema.XmlSchemaElement;
import org.apache.ws.commons.schema.XmlSchemaSimpleType;
import org.apache.ws.commons.schema.XmlSchemaSimpleTypeList;
import org.apache.ws.commons.schema.XmlSchemaType;

public class SOAPCreator extends ModelCreatorImpl
{
	/**
	 * Nodes passed to container.setElementNodes at the end of processing; a node referenced more
	 * than once is added once per reference.
	 */
	private ArrayList elementNodes = new ArrayList();

	private JetUMessage message;
	/**
	 * Filled by processRpcParts with each part's referenced type from the schemas; a later schema
	 * overwrites an earlier one for the same name.
	 */
	private HashMap typeMap;

	private String style;
	private QName operationName;

	/**
	 * Leaves schemas, style and operation name unset.
	 */
	SOAPCreator()
	{
		container = new MetadataContainerImpl();
	}

	/**
	 * Reads schemas, binding style and operation name from the source's SOAP info and throws 4251
	 * when there are no schemas.
	 */
	SOAPCreator( XMLModelSource xmlMSource ) throws DSException
	{
		this.container = new MetadataContainerImpl();
		SchemaSOAPInfo soapInfo = xmlMSource.getSOAPInfo();
		this.schemas = soapInfo.getXmlSchemas();
		this.style = soapInfo.getStyle();
		this.operationName = soapInfo.getOperationQName();
		if( schemas == null )
		{
			throw new DSException(4251);
		}
	}
	
	/**
	 * Builds the model from the parts of the message.
	 * @throws DSException
	 */
	private void processRpcParts() throws DSException
	{
		// Both style and operation name are required here, whatever the style, or 4256 is thrown.
		if( style == null || operationName == null )
		{
			throw new DSException( 4256 );
		}
		this.globalElements = new HashMap();
		this.typeMap = new HashMap();
		ArrayList<QName> typeNames = new ArrayList<QName>();
		XMLElement container = null;
		// For rpc, a wrapper node named after the operation holds the parts as local elements; for
		// any other style, parts become global nodes directly in the container.
		if( style.equalsIgnoreCase("rpc") )
		{
			//all nodes of the input schemas will be children of node
			container = new XMLGlobalElement( operationName,
						EnumerationConstant.DATATYPE_STR_NAMES[17],
			    		"","Default",false,false,
			    		InterNode.delims[0],false);
			this.container.add(container);
			//record all elements. refs can then grab internal elements
			this.elementNodes.add(container);
		}
		else
		{
			container = this.container;
		}
		
		JetUPart [] parts = message.getParts();
		for( JetUPart part : parts )
		{
			// Only type-referencing parts need a type lookup; element parts are found through
			// globalElements.
			if( part.getRefTypeName() != null )
			{
				typeNames.add(part.getRefTypeName());  //is ref to a type
			}
		}

		for( XmlSchema schema : schemas )
		{
			for( Iterator it2 = schema.getElements().getValues();
								it2.hasNext(); )
			{
				XmlSchemaElement iElement = (XmlSchemaElement)it2.next();
				// Global elements from all schemas; a later schema overwrites an earlier one with
				// the same QName.
				globalElements.put( iElement.getQName(), iElement );
			}
			for( QName typeName : typeNames )
			{
				XmlSchemaType iType =
					schema.getTypeByName(typeName);
				if( iType != null )
				{
					typeMap.put(typeName, iType);
				}
			}
		}
		
		for( int p=0; p < parts.length; p++ )
		{
			JetUPart part = parts[p];
			XMLElement newNode;
			// An element part's node takes the element's name; a type part's node takes the part's
			// own name.
			if( part.getRefElementName() != null )
			{
				if( style.equalsIgnoreCase("rpc") )
				{
					newNode = new XMLLocalElement( part.getRefElementName() );
				}
				else
				{
					newNode = new XMLGlobalElement( part.getRefElementName() );
					this.elementNodes.add(newNode); //record each element node
				}
				container.add( newNode );
				XmlSchemaElement element = (XmlSchemaElement)globalElements.get(
						part.getRefElementName() );
				if( element != null )
				{
					processElement(newNode,element);
				}
				else
				{
					// An element part whose element is in no schema fails with 4253.
					throw new DSException(4253, new Object[]{part.getRefElementName()});
				}
			}
			else if( part.getRefTypeName() != null )
			{
				if( style.equalsIgnoreCase("rpc") )
				{
					newNode =
						new XMLLocalElement( part.getName() );
				}
				else
				{
					newNode =
						new XMLGlobalElement( part.getName() );
					this.elementNodes.add(newNode); //record each element tag
				}
				container.add(newNode);
				XmlSchemaType iType = (XmlSchemaType)
							typeMap.get(part.getRefTypeName());
				// A type found in the schemas is processed; otherwise only an XSD built-in name
				// sets a type, and any other unresolved name leaves the node untyped without an
				// error.
				if( iType != null )
				{
					if( iType instanceof XmlSchemaComplexType )
					{
						processComplexType( newNode,
								(XmlSchemaComplexType)iType );
					}
					else
					{
						//must be XmlSchemaSimpleType
						
						XmlSchemaSimpleType sType = (XmlSchemaSimpleType)iType;
						String typeStr = getSimpleTypeName( sType );
						typeStr = validateType(typeStr, newNode.isSimple());
						boolean isArray = sType.getContent()
								instanceof XmlSchemaSimpleTypeList;

						newNode.setArray(isArray);
						newNode.setType(typeStr);
						if( XSDTypes.isNeedPattern(typeStr) )
						{
							this.patternPaths.add( newNode.getXPathExpression() );
						}
					}
				}
				else
				{
					if( isXsdType( part.getRefTypeName() ) )
					{
				         // anyType - xs:anyType
				         // anySimpleType - xs:anySimpleType
						String typeStr = part.getRefTypeName().getLocalPart();
						typeStr = validateType(typeStr, newNode.isSimple());
						newNode.setType(typeStr);
						if( XSDTypes.isNeedPattern(typeStr) )
						{
							this.patternPaths.add( newNode.getXPathExpression() );
						}
					}
				}
			}
			else
			{
				// A part with neither an element ref nor a type ref fails with 4254.
				throw new DSException(4254, new Object[]{null});
			}
		}

		//can be passed [0] since no att values given for patterns
		this.container.setPatternPaths(
			(String [])patternPaths.toArray(new String[0]),true);

		this.container.setElementNodes(
			(ElementNode [])elementNodes.toArray(new ElementNode[0]));
	}

@Override
public void process() throws DSException
{
	// Without a message, the model is built from the root element; with one, from the message
	// parts.
	if(message == null)
	{
		if(rootName == null)
		{
			throw new DSException(
				4107, new Object[]{rootName});
		}
		XmlSchemaElement globalElement = null;
		for( XmlSchema schema : schemas )
		{
			// The first schema in array order that declares the root wins.
			globalElement =	schema.getElementByName(rootName);
			if( globalElement != null )
			{
				break;
			}
		}
		if( globalElement != null )
		{
			ArrayList schemaElements = new ArrayList();
			XMLGlobalElement newNode = new XMLGlobalElement(rootName,
					EnumerationConstant.DATATYPE_STR_NAMES[17],
	    				"","Default",false,false,
	    				InterNode.delims[0],false);
			// The root is added as the container's first child, and each later global node is
			// added in step with schemaElements, so child index r matches schemaElements index r
			// in the typing loop below.
			container.add(newNode);
			schemaElements.add(globalElement);
			elementNodes.add(newNode); //root nodes are recorded as element nodes
			boolean isRootNode = false;
			for( XmlSchema schema : schemas )
			{
				for( Iterator it2 = schema.getElements().getValues();
									it2.hasNext(); )
				{
					XmlSchemaElement iR = (XmlSchemaElement)it2.next();
					// Skips only the first global declaration named like the root, since it is
					// already added; later ones with the same name from other schemas still get
					// nodes.
					if( !isRootNode && iR.getQName().equals(rootName) )
					{
						//so other global refs of same root don't also appear
						isRootNode = true;
						if( iR.getQName().equals(rootName) )
						{
							continue; //already recorded
						}
					}
					XMLGlobalElement node =
						new XMLGlobalElement(iR.getQName());
					container.add(node);
					schemaElements.add(iR);
				}
			}
			//set types of nodes, which also handle children
			Vector children = container.getChildren();
			for(int r = 0; r < children.size(); r++)
			{
				XMLElement nextNode = (XMLElement)children.get(r);
				XmlSchemaElement nextElement =
							(XmlSchemaElement)schemaElements.get(r);
				// Types each top-level node and its subtree, then copies default and fixed values,
				// which complex nodes otherwise would not get.
				processElement(nextNode,nextElement);
				nextNode.setDefault(nextElement.getDefaultValue());
				nextNode.setFixed(nextElement.getFixedValue());
			}
			newNode.setDefault(globalElement.getDefaultValue());
			newNode.setFixed(globalElement.getFixedValue());
			
			//set paths of all nodes that need a pattern
			container.setPatternPaths(
					(String [])patternPaths.toArray(new String[0]),true);

			container.setElementNodes( (ElementNode [])elementNodes.toArray(new ElementNode[0]));
		}
		else
		{
			// The root name was set but no schema declares it, so 4093 is thrown.
			throw new DSException( 4093, new Object[]{rootName} );
		}
	}
	else //have messages to use to create model
	{
		processRpcParts();
	}
	return;
}

	//handles ref elements found in a group
	@Override
	void processRefElement(XMLElement currentNode,
			   XmlSchemaElement iElement) throws DSException
	{
		// Adds a ref node under currentNode and records the referenced global node, taken from the
		// container or created from globalElements. A node created here gets no type or children
		// from this method. If neither source has it, 4095 is thrown.
		long maxOccurs = iElement.getMaxOccurs();
		if( !isZeroOccurrence(maxOccurs) )
		{
			XMLRefElement newNode =
				new XMLRefElement( iElement.getRefName() );
			newNode.setMulti( isMultiValued(maxOccurs) );
			currentNode.add(newNode);
			XMLElement iNode = container.getEltNodeByName(iElement.getRefName());
			if( iNode == null && globalElements != null
					&& globalElements.get( iElement.getRefName() ) != null )
			{
				iNode = new XMLGlobalElement( iElement.getRefName() );
				container.add(iNode);
			}
			if( iNode != null )
			{
				elementNodes.add(iNode);
			}
			else
			{
				throw new DSException(
					  4095, new Object[]{iElement.getRefName()});
			}
		}
	}
	@Override
	public QName[] getNameList() throws DSException
	{
		// One slot per top-level child; a child that is not an XMLElement leaves a null slot.
		Vector children = this.container.getChildren();
		QName[] names = new QName [children.size()];
		for(int r = 0; r < children.size(); r++)
		{
			if(children.get(r) instanceof XMLElement)
			{
				names[r]=((XMLElement)children.get(r)).getQName();
			}
		}
        return names;
	}

	@Override
	public void setRootDocs( QName rName ) throws DSException
	{
		// Sets the container's qualified and local root names and the field that process reads.
		container.qName.set(rName);
		this.rootName = rName;
		container.rootName.set(rName.getLocalPart());
	}

	@Override
	public void setMessage( JetUMessage msg ) throws DSException
	{
		// A null message is rejected with 4255, so process only takes the message path with a real
		// message.
		if(msg == null)
		{
			throw new DSException(
				4255);
		}
		this.message = msg;
	}
	
	public void test()
	{
		
	}
	public static void main(String[] args) 
	{
		
	}
}
