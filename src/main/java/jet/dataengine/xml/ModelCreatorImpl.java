/*
 * Builds a tree of XML metadata nodes from Apache XmlSchema declarations, starting from an
 * XMLElement and one schema element. processElement sends complex types to processComplexType,
 * which resolves base types across `schemas`, walks group particles through processGroup and adds
 * attributes through processAttributes; simple types end in setSimpleElement with a type name from
 * getSimpleTypeName and validateType. Group items that are refs go to processRefElement, which
 * does nothing here, so subclasses decide how refs appear. The shared state is `container`, used
 * by markConflicts and isDeepElement, and `patternPaths`, which collects the XPath of every node
 * whose type XSDTypes says needs a pattern. Nodes at or past the depth cut-off get only their
 * direct simple child elements, which keeps the tree finite for recursive schemas.
 */
package jet.dataengine.xml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.QName;

import jet.dataengine.api.DSException;
import jet.dataengine.api.datasource.xml.MetadataContainer;
import jet.dataengine.api.datasource.xml.ModelCreator;
import jet.dataengine.api.datasource.xml.XSDTypes;
import jet.export.xml.xs.XSObject;
import jet.universe.webservice.wsdl_1.JetUMessage;
import jet.universe.xml.XMLAttribute;
import jet.universe.xml.XMLElement;
import jet.universe.xml.XMLGlobalElement;
import jet.universe.xml.XMLLocalAttribute;
import jet.universe.xml.XMLLocalElement;

import org.apache.ws.commons.schema.XmlSchema;
import org.apache.ws.commons.schema.XmlSchemaAttribute;
import org.apache.ws.commons.schema.XmlSchemaAttributeGroup;
import org.apache.ws.commons.schema.XmlSchemaAttributeGroupRef;
import org.apache.ws.commons.schema.XmlSchemaComplexContentExtension;
import org.apache.ws.commons.schema.XmlSchemaComplexContentRestriction;
import org.apache.ws.commons.schema.XmlSchemaComplexType;
import org.apache.ws.commons.schema.XmlSchemaContent;
import org.apache.ws.commons.schema.XmlSchemaContentModel;
import org.apache.ws.commons.schema.XmlSchemaElement;
import org.apache.ws.commons.schema.XmlSchemaGroupBase;
import org.apache.ws.commons.schema.XmlSchemaObject;
import org.apache.ws.commons.schema.XmlSchemaObjectCollection;
import org.apache.ws.commons.schema.XmlSchemaParticle;
import org.apache.ws.commons.schema.XmlSchemaSimpleContentExtension;
import org.apache.ws.commons.schema.XmlSchemaSimpleContentRestriction;
import org.apache.ws.commons.schema.XmlSchemaSimpleType;
import org.apache.ws.commons.schema.XmlSchemaSimpleTypeContent;
import org.apache.ws.commons.schema.XmlSchemaSimpleTypeList;
import org.apache.ws.commons.schema.XmlSchemaSimpleTypeRestriction;
import org.apache.ws.commons.schema.XmlSchemaType;

abstract public class ModelCreatorImpl implements ModelCreator 
{
	/**
	 * Maps QName to XmlSchemaElement for global declarations; when it is non-null, markConflicts
	 * can create a top-level node for a name found here.
	 */
	HashMap globalElements;
	
	//completely-constructed metadataContainer
	MetadataContainerImpl container;
	
	/**
	 * Searched in array order for base types and attribute groups, and the first schema that has
	 * the name wins; a for-each over a null array throws, so this must be set before an extension
	 * or attribute group ref is processed.
	 */
	XmlSchema [] schemas;
	
	//the node ids of elements that need a pattern
	ArrayList patternPaths = new ArrayList();
	
	//each element node must appear
	static int minOccurs = 1;
	
	//restricts level-depth of nodes
	static int depthLimit = 10;
	
	//name of root element
	QName rootName;

	@Override
	public MetadataContainer getMetadataContainer()
	{
		return container;
	}
	@Override
	public abstract void process() throws DSException;
	
	String nullToEmpty(String string)
	{
		return string != null ? string : "";
	}
	
	/**
	 * Passes true as the default flag, so null or blank input becomes "string", while a non-blank
	 * name is still checked against XSDTypes.
	 */
	String validateOrDefault( String typeStr )
	{
		return validateType(typeStr, true);
	}
	
	
	/**
	 * Strips any prefix up to the first XSObject.COLON and returns "string" for a name XSDTypes
	 * rejects; e.g. "xs:int" gives "int" if valid, and "xs:foo" gives "string". For null or blank
	 * input, isValid stays true, so the result is "string" only when isDefault is set; otherwise
	 * the null or blank value is returned as is.
	 */
	String validateType( String typeStr,
								boolean isDefault )
	{
		boolean isValid = true;
		if( typeStr != null && typeStr.trim().length() > 0 )
		{
			//if there is a prefix, take it off
			int index = typeStr.indexOf( XSObject.COLON );
			if( index > -1 )
			{
				typeStr = typeStr.substring( index + 1 );
			}
			isValid = XSDTypes.isValidType(typeStr);
			// Clears the default flag once a real name is present, so only an invalid name can
			// then force "string".
			isDefault = false;
		}
		if( isDefault || !isValid )
		{
			typeStr = "string";
		}
		return typeStr;
	}
	

	/**
	 * Both setters are no-ops at this level; SOAPCreator overrides them to record the root name
	 * and the message.
	 */
	@Override
	public void setRootDocs(QName rootName) throws DSException {
		
	}

	@Override
	public void setMessage(JetUMessage message) throws DSException {
		
	}	
	

	/**
	 * Anything that is not a complex type is cast to XmlSchemaSimpleType and treated as a leaf
	 * with a type name.
	 */
	@SuppressWarnings("unchecked")
	void processElement(XMLElement currentNode, XmlSchemaElement element)
											throws DSException
	{
		XmlSchemaType elementType = element.getSchemaType();
		if( elementType instanceof XmlSchemaComplexType )
		{
			processComplexType(currentNode, (XmlSchemaComplexType)elementType);
		}
		else //elementType is simple
		{
			String typeStr = getSimpleTypeName( (XmlSchemaSimpleType)elementType );
			// The node's own isSimple() decides whether a missing type name falls back to
			// "string".
			typeStr = validateType(typeStr, currentNode.isSimple());
			setSimpleElement(typeStr, currentNode, element);
		}
	}
	
	//assumes simple element was specified
	void setSimpleElement(String typeStr, XMLElement currentNode, XmlSchemaElement element)
	{
		 // A simple type whose content is an xs:list marks the node as an array, e.g. a list of
		 // int gives an array node typed "int".
		 boolean isArray = ((XmlSchemaSimpleType)element.getSchemaType()).getContent() instanceof XmlSchemaSimpleTypeList;
		 currentNode.setArray( isArray );
		currentNode.setType(typeStr);
		if( XSDTypes.isNeedPattern(typeStr) )
		{
			// The recorded XPath expressions are handed to the container later by the subclass,
			// through setPatternPaths.
			patternPaths.add(currentNode.getXPathExpression());
		}
		currentNode.setDefault(element.getDefaultValue());
		currentNode.setFixed(element.getFixedValue());
		return;
	}

	/**
	 * Only the namespace URI is compared, so any prefix bound to the XML Schema namespace counts
	 * as a built-in type.
	 */
	boolean isXsdType( QName typeName )
	{
		return typeName.getNamespaceURI().equals( "http://www.w3.org/2001/XMLSchema" );
	}

	//elementType is simple, that is, is an xs:simpleType or a primitive xsd type
	String getSimpleTypeName( XmlSchemaSimpleType elementType )
	{
		// List content yields the item type, restriction content yields the base type's local
		// part, and otherwise a type in the XSD namespace yields its own name. Every other case
		// falls back to "string", so the result is never null; e.g. a restriction of a user type
		// "code" fails validation and becomes "string".
		String typeStr = null;
	    XmlSchemaSimpleTypeContent content = elementType.getContent();
	    if( content instanceof XmlSchemaSimpleTypeList )
	    {
	    	XmlSchemaSimpleTypeList list = (XmlSchemaSimpleTypeList)content;
	    	if( list.getItemTypeName() != null )
	    	{
		    	typeStr = validateOrDefault(
		    					list.getItemTypeName().getLocalPart() ); 
	    	}
	    	else
	    	{
	    		typeStr = validateOrDefault( null );
	    	}
	    }
	    else if( content instanceof XmlSchemaSimpleTypeRestriction )
	    {
	    	XmlSchemaSimpleTypeRestriction list = (XmlSchemaSimpleTypeRestriction)content;
	    	if( list.getBaseTypeName() != null )
	    	{
		    	typeStr = validateOrDefault(
		    			list.getBaseTypeName().getLocalPart() );
	    	}
	    	else
	    	{
	    		typeStr = validateOrDefault( null );	    		
	    	}
	    }
	    else if( isXsdType( elementType.getQName() ) )
	    {
			typeStr = elementType.getName(); //xsd namespace
	    }
		if( typeStr == null )
		{
			typeStr = validateOrDefault( null );
		}
		return typeStr;
	}
	
	//counts the levels up to the container
	boolean isDeepElement( XMLElement currentNode )
	{
		// Counts 1 for currentNode plus one per XMLElement ancestor until the
		// MetadataContainerImpl is reached; a node directly under the container is level 1. With a
		// limit of 10, a node becomes "deep" at level 9.
		int levels = 1;
		XMLElement parent = (XMLElement) currentNode.getParent();
		while( !( parent instanceof MetadataContainerImpl ) )
		{
			levels++;
			parent = (XMLElement)parent.getParent();
		}
		return levels >= depthLimit - 1;
	}

	/**
	 * Handles the content model first (restriction, extension, simple content), then the group
	 * particle, then the type's own attributes. For a non-deep extension the base type is
	 * processed first into the same node, so inherited children and attributes come before the
	 * derived ones.
	 */
	@SuppressWarnings("unchecked")
	void processComplexType( XMLElement currentNode,
						 XmlSchemaComplexType cType )
								throws DSException
	{
		// Computed once for currentNode, so every branch below uses the same cut-off.
		boolean isDeep = isDeepElement( currentNode );
		XmlSchemaGroupBase internalGroupParticle = null;
		if( cType.getParticle() != null &&
				cType.getParticle() instanceof XmlSchemaGroupBase )
		{
			// May be replaced below by a complex content particle, which then takes precedence
			// over the type's direct particle.
			internalGroupParticle = (XmlSchemaGroupBase)cType.getParticle();
		}
		XmlSchemaContentModel cModel = cType.getContentModel();
		if(cModel != null )
		{
			XmlSchemaObjectCollection externalAttributeCollection = null;
			XmlSchemaContent cont = cModel.getContent();
			XmlSchemaParticle externalGroupParticle = null;
			if(cont != null)
			{
				if( cont instanceof XmlSchemaComplexContentRestriction )
				{
				    XmlSchemaComplexContentRestriction x =
				    		(XmlSchemaComplexContentRestriction)cont;
				    externalGroupParticle = x.getParticle();
				}
				else if( cont instanceof XmlSchemaComplexContentExtension )
				{
				    XmlSchemaComplexContentExtension x =
				    		(XmlSchemaComplexContentExtension)cont;
					QName baseName = x.getBaseTypeName();
					if( baseName != null )
					{
						XmlSchemaType baseType = null;
						// Base type lookup: the first schema in array order that defines the name
						// wins.
						for( XmlSchema schema : schemas )
						{
							baseType = schema.getTypeByName(baseName);
							if( baseType != null )
							{
								break;
							}
						}
						if( baseType == null )
						{
							// A base type found in no schema stops processing, with a DSException
							// that has no code.
							throw new DSException(); 
						}
						if( baseType instanceof XmlSchemaComplexType )
						{
							//if currentNode is too deep, then only get
							//simple elements
							if( isDeep )
							{
								// Deep nodes get only the direct simple elements of cType, not the
								// base type's content; a group particle adds them further below.
								List <XmlSchemaElement>simples =
										getSimpleElements( cType );
								// Simple elements are added here only when no group will be
								// handled below; otherwise the deep branch after the content model
								// adds them, which avoids adding them twice.
								if( !simples.isEmpty() && internalGroupParticle == null
										&& !( x.getParticle() instanceof XmlSchemaGroupBase ) )
								{
									for( XmlSchemaElement e : simples )
									{
										processLocalElement(currentNode,e);
									}
								}
							}
							else
							{
								XmlSchemaComplexType baseCType = 
										(XmlSchemaComplexType)baseType;
								// Recursion on the same node; the base type runs its own depth
								// check and may again recurse into its base.
								processComplexType(currentNode, baseCType);
							}
						}
					}
				    // Later promoted to the group particle, so the extension's own elements follow
				    // the base type's.
				    externalGroupParticle = x.getParticle();
				}
				else if( cont instanceof XmlSchemaSimpleContentRestriction )
				{
				    XmlSchemaSimpleContentRestriction x =
				    		(XmlSchemaSimpleContentRestriction)cont;
				    // Simple content restriction contributes only attributes; no base type is
				    // resolved.
				    externalAttributeCollection = x.getAttributes();
				}
				else if( cont instanceof XmlSchemaSimpleContentExtension )
				{
				    XmlSchemaSimpleContentExtension x =
				    		(XmlSchemaSimpleContentExtension)cont;
					QName baseName = x.getBaseTypeName();
					if( baseName != null )
					{
						XmlSchemaType baseType = null;
						for( XmlSchema schema : schemas )
						{
							baseType = schema.getTypeByName(baseName);
							if( baseType != null )
							{
								break;
							}
						}
						if( baseType == null )
						{
							throw new DSException(); 
						}
						if( baseType instanceof XmlSchemaComplexType )
						{
							//if currentNode is too deep, then only get
							//simple elements
							if( isDeep )
							{
								// Deep simple content extension: adds the direct simple elements
								// of cType instead of following the base type.
								List <XmlSchemaElement>simples =
										getSimpleElements( cType );
								if( !simples.isEmpty() )
								{
									for( XmlSchemaElement e : simples )
									{
										processLocalElement(currentNode,e);
									}
								}
							}
							else
							{
								XmlSchemaComplexType baseCType = 
										(XmlSchemaComplexType)baseType;
								processComplexType(currentNode, baseCType);
							}
						}
					}
					externalAttributeCollection = x.getAttributes();
				}
				if( externalGroupParticle != null
						&& externalGroupParticle instanceof XmlSchemaGroupBase )
				{
					internalGroupParticle =
							(XmlSchemaGroupBase)externalGroupParticle;
				}
				if( externalAttributeCollection != null )
				{
					processAttributes( currentNode, externalAttributeCollection );
					// Marks the node as simple content with attributes; this happens only when a
					// simple content model provided an attribute collection.
					currentNode.setSimContDef( true );
				}
			}
		}
		if( internalGroupParticle != null )
		{
			// Deep nodes stop recursion here and get only the direct simple, non-ref elements of
			// cType.
			if( isDeep )
			{
				List <XmlSchemaElement>simples =
						getSimpleElements( cType );
				if( !simples.isEmpty() )
				{
					for( XmlSchemaElement e : simples )
					{
						processLocalElement(currentNode,e);
					}
				}
			}
			else
			{
				processGroup( currentNode, internalGroupParticle );
			}
		}

		// handle attributes
		XmlSchemaObjectCollection
		attributeCollection = cType.getAttributes();
		// Attributes declared on the type itself are added after those from the content model.
		if( attributeCollection != null )
		{
			processAttributes(currentNode, attributeCollection);
		}
		return;
	}
	
	@SuppressWarnings("unchecked")
	List getSimpleElements(XmlSchemaComplexType cType)
	{
		// Collects non-ref simple elements from the type's own group particle first, then from a
		// complex content particle; it does not descend into nested groups or base types.
		ArrayList list = new ArrayList();
		if( cType.getParticle() != null &&
				cType.getParticle() instanceof XmlSchemaGroupBase )
		{
			addSimpleElements(
				(XmlSchemaGroupBase)cType.getParticle(), list);
		}
		XmlSchemaContentModel cModel = cType.getContentModel();
		if(cModel != null )
		{
			XmlSchemaContent cont = cModel.getContent();
			XmlSchemaParticle externalGroupParticle = null;
			if(cont != null)
			{
				if( cont instanceof XmlSchemaComplexContentRestriction )
				{
				    XmlSchemaComplexContentRestriction x =
				    		(XmlSchemaComplexContentRestriction)cont;
				    externalGroupParticle = x.getParticle();
				}
				else if( cont instanceof XmlSchemaComplexContentExtension )
				{
				    XmlSchemaComplexContentExtension x =
				    		(XmlSchemaComplexContentExtension)cont;
				    externalGroupParticle = x.getParticle();
				}
				if( externalGroupParticle != null
						&& externalGroupParticle instanceof XmlSchemaGroupBase )
				{
					addSimpleElements(
							(XmlSchemaGroupBase)externalGroupParticle,list);
				}
			}
		}
		return list;
	}

	@SuppressWarnings("unchecked")
	void addSimpleElements( XmlSchemaGroupBase particle, List list )
	{
		// Only the direct items of the group are visited; nested sequences and choices are
		// skipped.
		Iterator itemIter =	particle.getItems().getIterator();
		while( itemIter.hasNext() )
		{
			XmlSchemaObject item = (XmlSchemaObject)itemIter.next();
			if( item instanceof XmlSchemaElement )
			{
				XmlSchemaElement element = (XmlSchemaElement)item;
				XmlSchemaType iType = element.getSchemaType();
				// Ref elements are excluded even when their type is simple, because refs go
				// through processRefElement.
				if (iType instanceof XmlSchemaSimpleType
						&& element.getRefName() == null )
				{
					list.add(item);
				}
			}
		}
	}

	//handle local elements and ref elements of a group
	@SuppressWarnings("unchecked")
	void processGroup( XMLElement currentNode,
				  	   XmlSchemaGroupBase current )
									throws DSException
	{
		// Only direct XmlSchemaElement items produce nodes; other items, including nested groups,
		// are ignored.
		for( Iterator it =
				current.getItems().getIterator();
									it.hasNext(); )
		{
			XmlSchemaObject elt =
					(XmlSchemaObject)it.next();
			if( elt instanceof XmlSchemaElement )
			{
				XmlSchemaElement element = (XmlSchemaElement)elt;
				
				if( element.getRefName() != null )
				{
					processRefElement(currentNode, element);
				}
				else
				{
					processLocalElement(currentNode, element);
				}
			}
		}
		return;
	}

	//records each attribute as child node of currentNode for attrColl
	@SuppressWarnings("unchecked")
	void processAttributes(XMLElement currentNode,
			 				 XmlSchemaObjectCollection attrColl)
													  throws DSException
	{
		// handle attributes
		Iterator it = attrColl.getIterator();
		while(it.hasNext())
		{
			Object item = it.next();
			// An attribute group ref is resolved in the first schema that has it and processed
			// recursively; a ref found in no schema adds nothing and raises no error.
			if( item instanceof XmlSchemaAttributeGroupRef )
			{
				QName refName = ((XmlSchemaAttributeGroupRef)item).getRefName();
				for( XmlSchema schema : schemas )
				{
					XmlSchemaObject group = schema.getAttributeGroups().getItem( refName );
					if( group instanceof XmlSchemaAttributeGroup )
					{
						processAttributes( currentNode, ((XmlSchemaAttributeGroup)group).getAttributes() );
						break;
					}
				}
				// Skips the cast below, which applies only to plain attributes.
				continue;
			}
			XmlSchemaAttribute attribute = (XmlSchemaAttribute)item;
	        // A prohibited attribute must not appear, so it gets no node.
	        if( attribute.getUse().getValue().equals("prohibited") ) 
	        {
	        	continue;  //attribute value prohibited, not to be recorded
	        }
			//a missing qname is valid, but is not handled
			if( attribute.getQName() != null )
			{
				XMLLocalAttribute newNode =
					new XMLLocalAttribute( attribute.getQName() );
				// The node is attached before it is typed, so it already has its parent when
				// setAttributeType asks for its XPath expression.
				currentNode.add(newNode);
				setAttributeType( newNode, attribute );
			}
		}
		return;
	}
	
	// assumes attribute specified, no simpleness relationship
	void setAttributeType( XMLAttribute ati, XmlSchemaAttribute attrSchema )
																	throws DSException
	{
		// With a schema type, getSimpleTypeName always yields a name; without one, only a named
		// XSD built-in type gives a name. Any other case throws DSException 4258, after the
		// attribute node was already added.
		XmlSchemaSimpleType attrType = attrSchema.getSchemaType();
		String typeStr = null;
	    if( attrType != null )
	    {
	    	XmlSchemaSimpleTypeContent content = attrType.getContent();
	    	ati.setArray( content instanceof XmlSchemaSimpleTypeList );
			typeStr = getSimpleTypeName(attrType);
	    }
	    else
	    {
	    	if( attrSchema.getSchemaTypeName() != null
	    			&& isXsdType( attrSchema.getSchemaTypeName() ) )
	    	{
	    		typeStr = attrSchema.getSchemaTypeName().getLocalPart();
	    	}
	    }
		if( typeStr != null )
		{
			ati.setType(typeStr);
			if( XSDTypes.isNeedPattern(typeStr) )
			{
				patternPaths.add( ati.getXPathExpression() );
			}
			ati.setDefault( attrSchema.getDefaultValue() );
			ati.setFixed( attrSchema.getFixedValue() );
			return;
		}
		else
		{
			 //type is undefined.
			throw new DSException( 4258 );
		}
	}

	// construct non-ref element nodes from a group
	void processLocalElement( XMLElement currentNode, 
			  				 	XmlSchemaElement iElement )
	                                         throws DSException
	{
		// Skips maxOccurs 0. A named non-XSD type or a complex type leads to full processElement
		// on a new child; an XSD-named or anonymous simple type leads to a leaf. An element that
		// fits neither case adds no node.
		long maxOccurs = iElement.getMaxOccurs();
		// elements that can not occur at all are skipped
		if( isZeroOccurrence( maxOccurs ) )
		{
			return;
		}

		if( ( (iElement.getSchemaTypeName() != null)
			&& !isXsdType( iElement.getSchemaTypeName() ) )
			|| iElement.getSchemaType() instanceof XmlSchemaComplexType )
		{
			XMLElement newNode =
				new XMLLocalElement( iElement.getQName() );
			newNode.setMulti( isMultiValued( maxOccurs ) );
			// Checked before add, so getSubEltByName can only find an earlier sibling and not the
			// new node itself.
			markConflicts( currentNode, newNode );
			currentNode.add( newNode );
			processElement( newNode, iElement );
		}
		else if( iElement.getSchemaType() instanceof XmlSchemaSimpleType )
		{
			XMLLocalElement newNode =
				new XMLLocalElement( iElement.getQName() );
			String typeStr = getSimpleTypeName(
					(XmlSchemaSimpleType)iElement.getSchemaType());
			typeStr = validateType(typeStr, newNode.isSimple());
			newNode.setMulti( isMultiValued( maxOccurs ) );
			markConflicts( currentNode, newNode );
			currentNode.add(newNode);
			setSimpleElement( typeStr, newNode, iElement );
		}
		return;
	}

	boolean isZeroOccurrence( long maxOccurs )
	{
		// With minOccurs 1, this is true only for maxOccurs 0; unbounded (Long.MAX_VALUE) is ruled
		// out first.
		return maxOccurs == Long.MAX_VALUE ? false :
				maxOccurs == minOccurs - 1;
	}

	//Long.MAX_VALUE indicates unbounded
	boolean isMultiValued( long maxOccurs )
	{
		// Examples: maxOccurs 0 or 1 gives false; 5 or unbounded (Long.MAX_VALUE) gives true.
		boolean isMulti = false;
		if( maxOccurs == Long.MAX_VALUE )
		{
			isMulti = true;
		}
		else if( maxOccurs == minOccurs )
		{
			isMulti = false; 
		}
		else if( maxOccurs > minOccurs )
		{
			isMulti = true;
		}
		return isMulti;
	}
	
	/**
	 * A same-named earlier sibling flags both nodes as conflicting. A top-level container node
	 * with the same name is also flagged; if none exists but globalElements declares the name, an
	 * untyped global node is created first and flagged.
	 */
	void markConflicts( XMLElement root, XMLElement node )
	{
		QName name = node.getQName();
		XMLElement holdElement = root.getSubEltByName(name);
		if( holdElement != null )
		{
			holdElement.setConflict( true );
			node.setConflict( true );
		}
		//check in top node
		XMLElement gNode = container.getEltNodeByName(name);
		if( gNode == null && globalElements != null
					&& globalElements.get( name ) != null )
		{
			gNode = new XMLGlobalElement( name );
			container.add(gNode);
		}
		if( gNode != null )
		{
			gNode.setConflict( true );
		}
		return;
	}
	
	//overridden in subclasses -- ref in complextype
	void processRefElement( XMLElement currentNode,
				  XmlSchemaElement iElement )
										throws DSException
	{
		// Ref elements add nothing at this level.
		return;
	}
}
