package jet.export.xml;

import com.mirevo.util.JRLog;

import guitools.toolkit.Unit;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

import jet.Env;
import jet.connect.DbBinary;
import jet.controls.JetBytes;
import jet.controls.JetCustomerProperty;
import jet.controls.JetEnumeration;
import jet.controls.JetImgProperty;
import jet.controls.JetImgVector;
import jet.controls.JetMappingTable;
import jet.controls.JetObject;
import jet.controls.JetProperty;
import jet.controls.JetReference;
import jet.controls.JetReferences;
import jet.datastream.Communicator;
import jet.datastream.DSCTField;
import jet.datastream.DSContainer;
import jet.datastream.DSDBField;
import jet.datastream.DSField;
import jet.datastream.DSPage;
import jet.datastream.DSParagraphText;
import jet.datastream.DSPicture;
import jet.datastream.DSReference;
import jet.datastream.DSSection;
import jet.datastream.DSShape;
import jet.datastream.DSSubReport;
import jet.datastream.DSTableObject;
import jet.datastream.DSTemplatible;
import jet.datastream.JRObjectResult;
import jet.datastream.ReportHeaderInfo;
import jet.datastream.render.Render;
import jet.datastream.render.RenderCheckBox;
import jet.datastream.render.RenderImage;
import jet.datastream.render.RenderImageButton;
import jet.datastream.render.RenderRadioButton;
import jet.datastream.render.RenderText;
import jet.export.relayout.table.LogicObj;
import jet.export.relayout.table.LogicRow;
import jet.export.relayout.table.VisibleRowTable;
import jet.export.util.CCUtil;
import jet.export.util.ExportUtil;
import jet.export.util.ImageEncoder;
import jet.export.util.ImageEngine;
import jet.export.util.ImageInfo;
import jet.export.xml.xs.CharTools;
import jet.export.xml.xs.SchemaSymbols;
import jet.export.xml.xs.XSAttribute;
import jet.export.xml.xs.XSComplexType;
import jet.export.xml.xs.XSElement;
import jet.formula.FormulaInfo;
import jet.ie.PJFCommunicator;
import jet.log.JRLogger;
import jet.report.JetRptInput;
import jet.util.BitmapReader;
import jet.util.JRInterruptedException;
import jet.util.LinkPar;
import jet.util.MessageDigestMaker;
import jet.util.PictureFileFormatDetector;
import jet.util.Propertiable;

import org.w3c.dom.Element;

public class OutputReport extends XMLTags
{
	private Communicator communicator = null;
	private boolean pjfMode = false; // true when the communicator is a PJFCommunicator
	private boolean onlyData = true;
	
	static String pageElementName = "Page";
	static String reportElementName = "Report";
	private static String idAttributeName = "id";
	private static final String pictureNamePrefix = "picture";
	private static final String jpgExtension  = ".jpg";
	private static final String gifExtension  = ".gif";
	private int pictureCounter = 1; // next sequence number of picture
	private OutputControl outputControl;
	private Hashtable imageNameCache; 
    private MessageDigestMaker digestMaker = null;
    private Canvas canvas = null;
    
    String exportPath;
    String outputPath;
    Stack tempFiles;
    
    static final char[] separators = {'\'','|','/','\\',',',';',':','`','\u00fa'};
    
    /** node name of the enclosing subreport element, used as prefix for the names of nested objects */
    private String enclosingName = null;

    private static int maxDigits = 5;
    private static double epsilon = 0.000005;  // rounding epsilon for decimal output

    /** maps an object class name to the name of its complex type */
    private Hashtable complexTypeNames = new Hashtable();
    public static final boolean bRun = true;

    private ImageEngine imageEngine = new ImageEngine();

    XMLCache xmlCache = new XMLCache();

    private static JRLogger logger = JRLogger.getLogger(OutputReport.class.getName());

	public OutputReport(OutputControl outputControl)
	{
		communicator = outputControl.communicator;
        if(communicator != null)
            pjfMode = communicator instanceof PJFCommunicator;
        else{
        	pjfMode = false;
        	onlyData = false;
        }
        
        exportPath = outputControl.exportPath;
        outputPath = outputControl.outputPath;
        tempFiles = outputControl.tempFiles;
        
		this.outputControl = outputControl;
		version = outputControl.version;
	}

    protected void setOnlyData(boolean isOnlyData){
    	this.onlyData = isOnlyData;
    }
    
	Element createPageElement(DSPage ds_page, int index)
	{
		if(ds_page == null)
		 return null;
		Vector shapes = new Vector(6);
		Element page = null;
		
		page = createElement(null, pageElementName, null, false, null);
		addAttribute(page, idAttributeName, index+"", "unsignedInt", true);
		
		if(!onlyData){
			if(ds_page.getLocale() != null)
				addChildValue(page, "Locale", ds_page.getLocale().getDisplayName(), "string");
			if(ds_page.getTimeZone() != null && !PropertyValue.isJava11())
				addAttribute(page, "TimeZone", ds_page.getTimeZone().getDisplayName(ds_page.getLocale()), "string", false);
		}
		
		for(int i = 0; i < ds_page.size(); i++)
		{
			JRObjectResult ds_object = ds_page.getObject(i);
			try {
				addObjectElement(ds_object, page);
			}catch (JRInterruptedException e) {
				throw e;
			} catch (Exception e) {
				if(JRLog.isError(2)) {
					JRLog.error(2, 2405501, new Object[]{ds_object}, e);
				}
				JRLog.print(e);
			}
		}

		if(shapes.size() > 0)
		{
			addShapes(shapes, page);
		}

		// remove the page if it is empty element
		if(page.getChildNodes().getLength() == 0)
			page = null;

		return page;
	}

	/** add all the shape element into shape section */
	private Element addShapes(Vector objects, Element page)
	{
		Element shapesElement = createElement(page, "Shapes", "", true, null);
		addChildObjects(objects, shapesElement);
		return shapesElement;
	}
	
	/** add children objects into the element */
	private Element addChildObjects(Vector objects, Element parent)
	{
		if(parent != null)
		{
			for(int i = 0; i < objects.size(); i++)
			{
				addObjectElement((JRObjectResult)objects.elementAt(i), parent);
			}
			if(enclosingName != null && parent.getNodeName().equals(enclosingName))
					enclosingName = null;
		}
		return parent;
	}

    private String toValidName(String originName){
        if(CharTools.isValidName(originName))
            return originName;
        else
            return CharTools.getValidName(originName);
    }

    public long xmltime = 0;
	private void addObjectElement(JRObjectResult o, Element parent)
	{
		long b=System.currentTimeMillis();
		/** if the section is empty, ignore it  */
		if(o instanceof DSSection && ((DSSection)o).getChildren().size() == 0)
			return;
		
		// in data-only mode shapes are skipped
		if(onlyData && o instanceof DSShape) return;
		
		int ds_object_type = o.getObjectType();

		Element element = null;

        boolean isReference = false;
		if(o instanceof DSReference)
		{
			if(JRLog.isTrace(6)) {
				JRLog.trace(6, 6405500, new Object[]{o, ((DSReference)o).getRefData()});
			}
			// resolve the referenced object
			while(ds_object_type == 8192)
			{
				o = ((DSReference)o).getRefData();
				ds_object_type = o.getObjectType();
			}
			isReference = true;
		}
		                                  
		if (isSuppressed(o))
			return;
		
		String objectCategory = PropertyValue.getObjectCategory(o.getObjectType());
		if(onlyData && objectCategory.equals("CHART"))
			return;

		String elementName = getElementName(o);

		if(o instanceof DSPicture)
		{
			String picName = getPictureFileName((DSPicture)o);
			element = createElement(parent, elementName, picName, false, "string");
			addAttribute(element, "href", picName, "string", false);
		}
		else if(o instanceof DSField)
		{
            if(o instanceof DSCTField){
                DSCTField field = (DSCTField)o;
                element = createFieldElement(field, parent, elementName);
                addChildValue(element, "DBField", field.isDBField()+"", "boolean");
            }else if (o instanceof DSDBField) {
                DSDBField dBField = (DSDBField) o;
                String format = xmlCache.getFormat(dBField);
                if(format != null) {
                    element = createFieldElement(dBField, parent, elementName);
                    if (element != null) {
                        int sqlType = xmlCache.getSqlType(dBField);
                        if(sqlType>-1)
                         addChildValue(element, "Type", XSTypes.getType(sqlType), "string");
                        addChildValue(element, "format", format, "string");
                    }
                } else
                    element = createFieldElement(dBField, parent, elementName);
            }
			else
				element = createFieldElement((DSField)o, parent, elementName);
		}
		else if(o instanceof DSParagraphText)
		{
			element = createElement(parent, elementName, ((DSParagraphText)o).getAllText(), false, "string");
			addChildValue(element, "Type", "DSParagraphText", "string");
		}
		else if(o instanceof DSSubReport && o.getObjectType() == 33)
		{
			String subreportName = CCUtil.getStringPropertyByName(o, "RunTimeInstName");
			element = createElement(parent, elementName, "", false, "string");
			enclosingName = element.getNodeName();
			addChildValue(element, "Name", subreportName, "string");
			if(schema.isNewXS() && !onlyData){
			    XSElement sub = schema.getElement(elementName);
			    //since subreport may not have the content, so set the occur to 0.
			    if(sub != null) sub.setOccur(0);
			}
			
		}
		else
		{
		    //just trace for debugging
			if(!(o instanceof DSSection) && !(o instanceof DSShape) && !objectCategory.equals("CHART")) {
				if(JRLog.isTrace(6)) {
					JRLog.trace(6, 6405501, new Object[]{getClass().getName(), o});
				}
			}
			element = createElement(parent, elementName, "", false, null);
		}

		//if element is null here, return directly, even though it should not be happened.
		if(element == null)
			 return;
		//add the catalog name into element
		if (PropertyValue.isFieldType(o.getObjectType())) {
			addAttribute(element, "Catalog", objectCategory, "Name", false);
		}
		
		long e=System.currentTimeMillis();
		xmltime += e - b;
		
		if (!onlyData) {

            /** get the current object's corresponding complex type */
            if(isReference)
                addChildText("isReference", isReference + "", element);

            DSTemplatible template = o.getTemplate();
            String complexTypeName = element.getNodeName();
            String displayName = toValidName(getObjectName(o));
               
            if(schema.isNewXS())
                 schema.mapElementType(element.getNodeName(), complexTypeName);
            XSComplexType complexType = schema.getComplexType(complexTypeName);
            //the complexType is new created
            if(complexType == null && schema.isNewXS()){
                complexType = schema.createComplexType(complexTypeName, displayName);
                Hashtable properties;
                if(!pjfMode)
                    properties = PropertyValue.filterProperties((JetObject)template);
                else
                    properties = PropertyValue.checkProperties(template.getProperties());

                Object sortProperties[] = XSSerializer.sortPropKey(properties,false);  //not sort
                int objectType = template.getObjectType();
                for(int i=0; i<sortProperties.length; i++){
                    String propName = (String)sortProperties[i];
                    String propUnique = getTag(propName, true);
                    boolean isAttribute = false;
                    if(propUnique != null){
                        if( isAttStartTag(propUnique) ){
    						propUnique = trimHeader(propUnique);
    						isAttribute = true;
                        }
        		    
                        Propertiable prop = (Propertiable)properties.get(propName);
                        Object[] valueArray = getPropertyValue(propName, prop, objectType);
                        
                        addXSComplextTypeProp(complexType, valueArray, objectType, propName, propUnique, isAttribute, prop.isChangeByOther());
                    }
                }
            }

            if(complexType != null) {
                Hashtable hashtable;
                if(!pjfMode)
                    hashtable = PropertyValue.filterProperties((JetObject)template);
                else
                    hashtable = PropertyValue.checkProperties(template.getProperties());
                appendProperties(element, hashtable, o, complexType);
            }
        }

		// repeat the same process for the contained children
		if(o instanceof DSTableObject)
		{
			VisibleRowTable table = VisibleRowTable.getInstance((DSTableObject)o, null, (byte)4);
			while(table.hasMoreChild())
			{
				// get each row of the table
				LogicObj rowObj = table.nextChild();
				if(rowObj.getType() == 0)
				{
					LogicRow row = (LogicRow)rowObj;
					while(row.hasMoreChild())
					{
						List list = row.nextChild().getChildren();
						int listSize = list.size();
						for(int i = 0; i < listSize; i++)
						{
							// add the children contained in this row
							// get the real object to avoid the DSReference class.
							Object curChild = list.get(i);
							addObjectElement(ExportUtil.getRealObject((JRObjectResult)curChild), element);
						}
					}
				}
			}
		}
		else if(o instanceof DSContainer)
		{
			Vector children = ((DSContainer)o).getChildren();
			int vSize = children.size();
			// add all <DrawingObject> as immediate sub elements
			if(vSize > 0)
				addChildObjects(children, element);
		}
		
        if(!onlyData && objectCategory.equals("CHART") && schema.isNewXS()){
            XSElement obj = schema.getElement(parent.getNodeName());
            if(obj.getRefElements().size() == 1) obj.setOccur(0);
        }
        
	}

    XSComplexType getOrCreateComplexType(String typeName, String clsName){
        String tmpName = (String)complexTypeNames.get(clsName);
        XSComplexType complexType = null;
        
        if(tmpName != null){
            complexType = schema.getComplexType(tmpName);
            if(complexType == null){
                complexType = schema.getComplexType(typeName);
                if(complexType != null)
                    complexTypeNames.put(clsName, typeName);
            }
        }
        
        if(complexType == null){
            if(schema.isNewXS()){
                complexType = schema.createComplexType(typeName);
                if(complexType == null)
                    complexType = schema.getComplexType(typeName);
                try{
                    JetObject jo = (JetObject)Class.forName(clsName).newInstance();
                    complexTypeNames.put(clsName, typeName);

                    Hashtable hashtable = jo.getProperties();
                    Object sortProperties[] = XSSerializer.sortPropKey(hashtable,false);  //not sort
                    for(int i=0; i<sortProperties.length; i++){
                        String propName = (String)sortProperties[i];
                        String propUnique = getTag(propName,true);
                        boolean isAttribute = false;
                        if(propUnique != null){
                            if( isAttStartTag(propUnique) ){
                                propUnique = trimHeader(propUnique);
                                isAttribute = true;
                            }
        		    
                            Propertiable prop = (Propertiable)hashtable.get(propName);
                            int objectType = getObjectType(jo);
                            Object[] values = getPropertyValue(propName, prop, objectType);
                            addXSComplextTypeProp(complexType, values, objectType, propName, propUnique, isAttribute,
                                (((JetProperty)prop).canChangeByOthers() && prop.getPropType() != 3 && !(prop instanceof JetReference) && !(prop instanceof JetReferences)) );
                        }
                    }
                }catch(ClassNotFoundException e)
                {
                    JRLog.trace(6, 6200000, e);
                }catch(InstantiationException e)
                {
                    JRLog.trace(6, 6200000, e);
                }catch(IllegalAccessException e)
                {
                    JRLog.trace(6, 6200000, e);
                }
            } else{
                complexType = schema.getComplexType(typeName);
                complexTypeNames.put(clsName, typeName);
            }
        }           
        return complexType;
    }

    void addProperties(Element element, Hashtable hashtable, JetObject jo, XSComplexType complexType){
        Object sortProperties[] = XSSerializer.sortPropKey(hashtable,false);
        for(int i=0; i<sortProperties.length; i++){
            String propName = (String)sortProperties[i];
            Propertiable prop = jo.nameToProperty(propName);
            if(prop.isChagneByFmtt() || prop.isChangeByBL() || prop.isChangeByOther()){
                Object[] values = new Object[2];
                values[0] = prop.saveFullChangeBy();
                if(((String)values[0]).indexOf("\u0007") != -1)
    				values[0] = ((String)values[0]).replaceAll("\u0007", String.valueOf(separators[1]));
                values[1] = new Integer(prop.getPropType());
                addElementProperty(element, complexType, propName, values, true);
            }
            else{
                Object[] values = getPropertyValue(propName, prop, getObjectType(jo));
                addElementProperty(element, complexType, propName, values, false);
            }
        }
    }

    public int getObjectType(JetObject jo) {
    	// for the following object types, real types should used instead
        if(jo instanceof DSTemplatible) {
        	int objectType = ((DSTemplatible)jo).getObjectType();
            if(objectType == 71 || objectType == 74 || 
            	objectType == 74 || objectType == 72 ||
                objectType == 70 || objectType == 69 || 
                objectType == 23 || objectType == 18 ||
                objectType == 20 || objectType == 19) {
            	return objectType;
            }
        }

        if(hasFlag64(jo)) {
        	return 64;
        }
        if(jo instanceof JetRptInput) {
        	return -2;
        }
        if(jo instanceof DSTemplatible) {
            return -1;
        }
        return 0;
    }

    private static boolean hasFlag64(JetObject jo) {
    	if(jo instanceof DSTemplatible) {
    		return (((DSTemplatible)jo).getObjectType() & 0x40) != 0;
    	}
    	return false;
    }
    
    
    private boolean isSuppressed(JRObjectResult result){
        return xmlCache.getIsSuppressed(result);
    }

    public void addXSComplextTypeProp(XSComplexType complexType, Object[] valueArray, int objectType, String propName,
                              String propTag, boolean isAttribute, boolean resetable){
        String propValue = (String)valueArray[0];
        int propType = ((Integer)valueArray[1]).intValue();

  		boolean isEnum = false;

  		String __enum_typeName = null;
  		if (propType==3) {
  			__enum_typeName = PropertyValue.getEnumerationType(objectType, propName);
  			if (__enum_typeName==null) {
  				return;
  			}
  			schema.addEnumType(__enum_typeName);
  			isEnum = true;
  		} else {
  			__enum_typeName = XSTypes.getTypeName(propType);
  		}

        if(isAttribute){
       		complexType.setAttribute(new XSAttribute(propTag, __enum_typeName, propValue));
       	}
       	else{
       		schema.addTypeElement(complexType, propTag, __enum_typeName, isEnum, propValue, resetable);
        }
    }

    Element createHeaderElement(String xsdName)
    {
        Element root = null;

        root = createElement(null, reportElementName, null, false, null);
        root.setAttribute(XSSerializer.XMLNS + XSSerializer.PREFIX_SEPARATOR + "xsi", SchemaSymbols.URI_XSI);
        root.setAttribute("xsi" + XSSerializer.PREFIX_SEPARATOR + SchemaSymbols.XSI_NONAMESPACESCHEMALOCATION, xsdName);
        ReportHeaderInfo headerInfo = communicator.getHeaderInfo(0);
        addAttribute(root, "BuildTime", formatDateTime(headerInfo.timeOfBuilt), "dateTime", true);
        addAttribute(root, "FetchTime", formatDateTime(headerInfo.timeOfDataFetch), "dateTime", true);
        addAttribute(root, "TotalPage", communicator.getPageNum() + "", "unsignedInt", true);
        addAttribute(root, SchemaSymbols.ATT_VERSION, version, "decimal", true);
        if(!onlyData){
            addChildValue(root, "Background", formatColor(headerInfo.background), "hexBinary");
        }
        return root;
    }


	/** formats a value in report units as inches with maxDigits decimal digits */
    private static String formatDecimal(int value) {
        double decimal = Unit.convertUnitToInch(value);
        
        if(Math.abs(decimal) < epsilon)
            return "0";
        String result = "";
        if(decimal < 0)   
            result += "-";
        int count = 0;
        decimal = Math.abs(decimal) + epsilon;
        int decimalInt = (int)(decimal);
        result += decimalInt + ".";
        do{
            decimal = (decimal - decimalInt) * 10;
            decimalInt = (int)decimal;
            result += decimalInt + "";
            count++;
        }while(count < maxDigits);
        return result;
    }


    public Object[] getPropertyValue(String propName, Propertiable prop, int objectType){
        String propertyValue = "";    
        Object jetProperty = null;
        if(prop instanceof JetImgProperty) {
        	if(outputControl instanceof ExportToXML) {
        		jetProperty = prop.getObject();
        	} else {
        		JetImgProperty imgProp = (JetImgProperty)prop;
        		String imageUnit = imgProp.toUnitString();
        		if(imgProp.isImageEmbed()) {
        			imageUnit = "~@IER7~" + imageUnit.replaceFirst(new String("\u0007"), "~@IER7~");
        		}
        		jetProperty = imageUnit;
            }
        } else {
        	jetProperty = prop.getObject();
        }
        int type = prop.getPropType();
        switch(type)
        {
        case 0:
			if(!((JetProperty)prop).isNull()){
                 if (prop instanceof JetBytes)
                	 propertyValue = prop.toString();
                 else
                	 propertyValue = prop.toString();
                 if (propertyValue != null && propertyValue.length() > 0
				  && prop instanceof JetBytes) {
                 }
                 else if (prop instanceof JetReferences && propertyValue!=null) {
                	 int length = ((JetReferences)prop).getLength();
					 JetObject[] refs = (JetObject[])jetProperty;
					 if (length > 0) {
						 propertyValue = refs[0].getInstName()+"";
						 for (int i = 1; i < length; i++) {
							 propertyValue += separators[0] + refs[i].getInstName()+"";
						 }
					 }
                 }
             }
			 else if(prop instanceof FormulaInfo)
				 propertyValue = prop.toString();
			 break;
        case 1:
            if(jetProperty != null)
                propertyValue = jetProperty + "";
			break;
        case 2:
            if(jetProperty instanceof Color)
				propertyValue = formatColor((Color)jetProperty);
            else if(jetProperty == null)
                propertyValue = "Transparent";
			else
				propertyValue = jetProperty + "";
			break;
        case 3:
            if(prop instanceof JetEnumeration){
                propertyValue = ((JetEnumeration)prop).toString();
            }else{
                propertyValue = PropertyValue.getEnumerationValue(objectType, propName, jetProperty);
            }
        	break;
        case 4:
             if(jetProperty instanceof Number) {
                 propertyValue = formatDecimal(((Number)jetProperty).intValue());
             }
             else
                 propertyValue = jetProperty + "";

             break;
        case 5:
            propertyValue = jetProperty + "";

            break;
        case 7:
            {
                if(jetProperty instanceof JetImgProperty){
                    Object obj = ((JetImgProperty)jetProperty).getObject();
                    if(obj instanceof Image || obj == null){
                		if(outputControl instanceof ExportToXML) {
                			if(obj != null){
                				propertyValue = new File(prop.toString()).getName();
                			}
                		} else {
                            propertyValue = ((JetImgProperty)jetProperty).get();
                		}
                    }else{
                        if(jetProperty != null)
                            propertyValue = jetProperty + "";
                    }
                }else{
                    if(jetProperty instanceof Image || jetProperty == null){
                		if(outputControl instanceof ExportToXML) {
                			if(jetProperty != null){
                				propertyValue = new File(prop.toString()).getName();
                			}
                		} else {
                            propertyValue = ((JetImgProperty)prop).get();
                		}
                    }else{
                        if(jetProperty != null)
                            propertyValue = jetProperty + "";
                    }
                }
            }

           break;
        case 6:
        case 15:
            {
                propertyValue = (String)jetProperty;
                if(propertyValue != null && propertyValue.indexOf("\u0007") != -1)
                    propertyValue = propertyValue.replaceAll(new String("\u0007"),  JETVECTOR_DIM_REPLACE);
            }
            break;
        case 8:
        case 13:
            if(prop instanceof JetCustomerProperty){
                propertyValue = new String(((JetCustomerProperty)prop).toByteArray());
                if(propertyValue.indexOf(LinkPar.DELIM) != -1) // for LinkPar
                    propertyValue = propertyValue.replaceAll(new String(LinkPar.DELIM),  LINKPAR_DIM_REPLACE);
            }else{
                if(prop.getObject() != null)
                    propertyValue = prop.getObject().toString();
                else
                    propertyValue = "";
            }

            break;
        case 9:
            if(jetProperty != null){
                Vector strList = (Vector)prop.getObject();
                int propSize = strList.size();
                
                if(propSize > 0){
                    if(propSize == 1)
                        propertyValue = strList.elementAt(0) + "";
                    else{
            		    char sepChar = pickSeparator(strList);
						propertyValue = sepChar + "" + propSize;
                        for(int i=0; i<propSize; i++)
                        propertyValue += sepChar + (String)strList.elementAt(i);
                    }
                }
            }
            break;
        case 10:
            if(jetProperty != null){
                propertyValue = prop + "";
            }
            break;

        case 14:
            if(jetProperty != null && prop instanceof JetMappingTable){
                Vector strList = ((JetMappingTable)prop).getItemsVector();
                int propSize = strList.size();
               
                if(propSize == 1)
                    propertyValue = strList.elementAt(0) + "";
                else if(propSize > 1){
        		    char sepChar = pickSeparator(strList);
					propertyValue = sepChar + "";
					propertyValue += propSize;
                    for(int i=0; i<propSize; i++)
					   	propertyValue += sepChar + (String)strList.elementAt(i);
                }
            
            }
            break;
        
        case 12:
        	if (jetProperty != null) {
        		if (prop instanceof jet.datastream.PropertyValue) {
        			if (jetProperty instanceof Vector) {
        				Vector propList = (Vector)jetProperty;
        				propertyValue = "";
        			}
        		} else if (prop instanceof JetProperty) {
        			Vector strList = ((JetImgVector) prop).getPropInfoList(); // images list
        				int propSize = strList.size();
        				if (propSize > 0) {
        					if (propSize == 1)
        						propertyValue = strList.elementAt(0) + "";
        					else {
        						char sepChar = pickSeparator(strList);
        						propertyValue = sepChar + "";
        						propertyValue += propSize; // append images' size
        						for (int i = 0; i < propSize; i++)
        							propertyValue += sepChar + (String) strList.elementAt(i);
        					}
        				}
        		}

        	} // end for if (jetProperty != null)
        	break;
        default:
            if(jetProperty != null)
                propertyValue = jetProperty + "";
            break;
        }
        return new Object[]{propertyValue, new Integer(type)};
    }

    private void addElementProperty(Element element, XSComplexType complexType, String propName, Object[] valueArray, boolean resetable){
        String propValue = (String)valueArray[0];

        //the propName in schema is attribute_xxx or element_xxx
        String propUnique = getTag(propName, true);
        if(propUnique == null) return;
        String typeValue = null;
        if( isAttStartTag(propUnique) ){
            propUnique = trimHeader(propUnique);
            typeValue = complexType.getAttDefault(propUnique);
        }
        else{
            //add the default value
            typeValue = complexType.getValue(propUnique);
        }

        //add values when need: 1. value is not null and different with default.
        //2. value is empty, but default is not.
        if((propValue != null && ((propValue.length() > 0 && !propValue.equals(typeValue)) ||
            (propValue.length() == 0 && typeValue != null && typeValue.length() > 0)))){
    		if (resetable) {
				propValue = schema.changeByDelimiter + propValue + schema.changeByDelimiter;
    		}
            addChildText(propName, propValue, element);
        }
    }
    // property cache hits
    public long nums1 = 0;
    // property cache misses
    public long nums2 = 0;

    void appendProperties(Element parent, Hashtable hashtable, JRObjectResult o, XSComplexType complexType) {
      	Object[] sortedPropKeys = XSSerializer.sortPropKey(hashtable, false);
    	DSTemplatible tmpl = o.getTemplate();
    	Hashtable objFileds = xmlCache.getPropObject(tmpl);
    	Hashtable tmpPropObj = null;
		Object[] valueArray = null;
    	if(objFileds != null){
    		for(int i=0; i<sortedPropKeys.length; i++) {
                String propKey = (String)sortedPropKeys[i];
                valueArray =(Object[])objFileds.get(propKey);
                if(valueArray != null && valueArray.length > 0)
                    addElementProperty(parent, complexType, propKey, valueArray, false);
                else {
                    valueArray = getPropertyValue(propKey, o.getPropertyByName(propKey), o.getObjectType());

    			    addElementProperty(parent, complexType, propKey, valueArray, true);
                }
            }
    		nums1++;
    	}else{
    		tmpPropObj = new Hashtable();
			for(int i=0; i<sortedPropKeys.length; i++) {
				String propKey = (String)sortedPropKeys[i];
				
				Propertiable prop = o.getPropertyByName(propKey);
    			valueArray  = getPropertyValue(propKey, prop,  o.getObjectType());
				boolean recal  = prop.isChagneByFmtt() || prop.isChangeByBL() || prop.isChangeByOther();
				addElementProperty(parent, complexType, propKey, valueArray, recal);
				if(recal == false)
					tmpPropObj.put(propKey, valueArray);
            }
			nums2++;
			xmlCache.putPropObject(tmpl,  tmpPropObj);
    	}
    }


private String saveImage(Image img, String picNameStr, int type)
{
    String retName = null;
    ExportUtil.waitImage(img);

    Integer digest = new Integer(0);
    // get the digest value for this image
    if(digestMaker == null)
    {
        digestMaker = new MessageDigestMaker();
        imageNameCache = new Hashtable();
    }
    if(img != null)
    {
        digest = digestMaker.generate(img);
        retName = (String)imageNameCache.get(digest);
    }

	if(retName == null && img != null)
	{
		String baseName = picNameStr;
		
		if(baseName != null && baseName.length() == 0)
			baseName = null;
		else if(baseName != null)
		{
			baseName = (new File(baseName)).getName();
			int i = baseName.lastIndexOf('.');
			if(i > -1)
				baseName = baseName.substring(0, i);
		}
		boolean outsideFolder = outputControl instanceof ExportToXML;
		String fullName = null;
		if(baseName == null)
			baseName = pictureNamePrefix + pictureCounter;
		

		String tempPath = (outsideFolder) ? outputPath : Env.temporaryPath;
		
		if(imageNameCache.containsValue(baseName + gifExtension) || imageNameCache.containsValue(baseName + jpgExtension))
			baseName = baseName + pictureCounter;
		fullName = baseName;
		
		File output = new File(tempPath, fullName);
		
		if(output.exists())
			output.delete();
		
		try
		{
			DataOutputStream dataOut = new DataOutputStream(new FileOutputStream(output));
			ImageEncoder encoder = new ImageEncoder();
			writeImage(img, dataOut, type);
			dataOut.close();						
		}
		catch(IOException e)
		{
			if(JRLog.isError(2))
			 JRLog.error(2, 2405502, output, e);
		}
		
		if((type & 4) == 4 || (type & 0) == 0)
		{
		    String nameTag = ( (type & 4) == 4) ? gifExtension: jpgExtension;
		    
			File rawFile = output;
			
			fullName = baseName + nameTag;
			output = new File(tempPath, fullName);
			if(output.exists())
				output.delete();
			rawFile.renameTo(output);

			if(output.exists()) // renaming succeed ?
			{
				if(outsideFolder)  // the image is placed in a folder other than the output folder
					this.tempFiles.push(output.getPath());
				else
					output.delete();
				pictureCounter++;
				imageNameCache.put(digest, fullName);
				retName = fullName;
			}
			
		}
	}
	return retName;
}

    private String getPictureFileName(DSPicture dsPic)
    {
        String fileName = null;
        int imageCategory = dsPic.getObjectType();
        int imageType = -1;
		Image img = null;

        if(imageCategory == 128 && !onlyData)
        {
            //get other properties
    		String imageSourceStr = pjfMode ? null : CCUtil.getPropertiablePropertyByName(dsPic, "PictureName").toString();
    		int scaleMode = ((Number)dsPic.getPropertyByName("ScalingMode").getObject()).intValue();
    		float maxRadio = ((Number)dsPic.getPropertyByName("MaxScalingRatio").getObject()).floatValue();
    		ImageInfo ii = null;
		    // use the gif information first
            ii = imageEngine.getImage(false, true, dsPic);

            // a gif image is evaluated once more
            if((ii.getType() & 4) == 4 )
            {
                ii = imageEngine.getImage(true, true, dsPic);
            }
            
            img = ii.getImage();
            imageType = ii.getType();
            fileName = saveImage(img, imageSourceStr, imageType);
        }
        else if(imageCategory == 129)  // dbImageField
        {
			String dbName = CCUtil.getStringPropertyByName(dsPic, "ColumnName");
			DbBinary dbBinary = (DbBinary)dsPic.getRecord().getCell(dbName);
            if(!dbBinary.isNull())
            {
				int hashCode = dbBinary.hashCode();
                byte[] photoArray = dbBinary.get();

				int picSource = ((Integer)dsPic.getPropertyByName("MediaType").getObject()).intValue();
                if(photoArray != null)
                {
                     img = null;
                    	
                    if(picSource == 2)
                    {
                        picSource = PictureFileFormatDetector.getPictureFileType(photoArray);
                    }

                    if(picSource == 4 || picSource == 0)
                    {
						img = Toolkit.getDefaultToolkit().createImage(photoArray);

						fileName = saveImage(img, dbName, 4);
                    }
                    else if(picSource == 1)
                    {
 						if(canvas == null)
							canvas = new Canvas();
                        MediaTracker tracker = new MediaTracker(canvas);
                        BitmapReader bread = BitmapReader.loadFromBMP(new DataInputStream(new ByteArrayInputStream(photoArray)));
                        if(bread != null)
                        {
							img = Toolkit.getDefaultToolkit().createImage(bread.getMemImgSrc());
                            if(img != null)
                            {
                            tracker.addImage(img, 0);

                                try
                                {
                                    tracker.waitForID(0);
                                    fileName = saveImage(img, dbName, 2);
                                }
                                catch(InterruptedException e)
                                {
                                if(JRLog.isError(2))
                                JRLog.error(2, 2405503, e);
                                }
                            }
						}
                    }
                    if((img == null) && JRLog.isError(2))
					 JRLog.error(2, 2405504);
                }
            }
        }

         return fileName;
    }

	String getElementName(JRObjectResult o)
	{
		String name = getDisplayName(o);
		if(name == null || name.length() <= 0)
			name = getObjectName(o);
		return normalizeName(name);
	}

	private String getObjectName(JRObjectResult o)
	{
		String objectName = null;
		Propertiable p = o.getTemplate().getPropertyByName("Name_");
		if(p != null)
		{
			objectName = normalizeName((String)p.getObject());
		}
		if(objectName == null)
		{
			// get the inst name of the object
			objectName = null;
			if(o.getTemplate() instanceof JetObject)
			   objectName= ((JetObject)o.getTemplate()).getInstName();

			if(objectName == null)
			{
			 objectName = PropertyValue.getParticularType(o.getObjectType()) + '_' + o.getTemplateIndex();
			 if(JRLog.isError(2))
				JRLog.error(2, 2405505, new Object[]{o.getParent().getClass().getName(), o.getClass().getName(), objectName});
			}
		}
		if(objectName != null){
            // objects nested in a subreport are prefixed with its name
            if(enclosingName != null){
                objectName = enclosingName + '_' + objectName;
            }
            registerElementName(objectName);               
        }
		return objectName;
	}

	private String getDisplayName(JRObjectResult o)
	{
		Propertiable p = o.getTemplate().getPropertyByName("DisplayName");
		if(p != null)
			return p.getObject().toString();
		else
			return "";
	}
	/** returns null for a blank name, otherwise replaces the dots "." with underscores */
	String normalizeName(String xmlNodeName)
	{
		if(xmlNodeName != null && xmlNodeName.trim().length() == 0)
			xmlNodeName = null;
		else if(xmlNodeName != null)
		{
			xmlNodeName = xmlNodeName.replace('.','_');
		}

		return xmlNodeName;
	}

	private static char pickSeparator(Vector names)
	{
		int index;
		char sepChar = separators[0];
		for(int i=0; i<separators.length; i++)
		{
			sepChar = separators[i];
			index = -1;
			for(int j=0; j<names.size() && index==-1; j++)
				index = ((String)names.elementAt(j)).indexOf(sepChar);
			if(index==-1)		
				return sepChar;
		}
		return separators[1];
	}
	/**
	 * check that the given character is one of legal separators
	 */
	static boolean isSeparator(char sep)
	{
		for(int i=0; i<separators.length; i++)
			if(separators[i] == sep)
				return true;
		return false;
	}

    /**
	 * Create the element for field object.
	 */
    private Element createFieldElement(DSField field, Element parent, String elementName){
         // add the render information
        Element element = null;
		String value = field.toString().trim();
		String render;
        int renderType;
        int temp = field.getRenderType();
        renderType = temp;
		if(renderType == 0)
		{
			render = "RenderText";
			element = createElement(parent, elementName, value, false, "string");
			addChildValue(element, "render", render, "string");
		}
		else if(renderType == 5)
		{
			render = "RenderTextArea";
			element = createElement(parent, elementName, value, false, "string");
			addChildValue(element, "render", render, "string");
		}
		else if(renderType == 4)
		{
			render = "RenderTextField";
			element = createElement(parent, elementName, value, false, "string");
			addChildValue(element, "render", render, "string");
		}
		else if(renderType == 6)
		{
			RenderCheckBox cb = (RenderCheckBox)field.getRender();
			boolean checked = false;
			checked = cb.isChecked();
			render = "";
			String checkedStr = checked ? "true" : "false";
			element = createElement(parent, elementName, value, false, "string");
			addChildValue(element, "render", render, "string");
			addAttribute(element, "Checked", checkedStr, "string", true);
		}
		else if(renderType == 7)
		{
			RenderRadioButton rb = (RenderRadioButton)field.getRender();
			boolean checked = false;
			checked = rb.isChecked();
			render = "";
			String checkedStr = checked ? "true" : "false";
			element = createElement(parent, elementName, value, false, "string");
			addChildValue(element, "render", render, "string");
			addAttribute(element, "Checked", checkedStr, "string", true);
		}
		else
		{
			render = saveRenderImage(field.getRender());
			element = createElement(parent, elementName, render, false, "string");

			addChildValue(element, "render", "", "string");
		}

        return element;
    }

    /**
     * save the rendered image to the temporary path
     */
    private String saveRenderImage(Render renderImage)
    {
        String     fileName= null;
        String     picName = null;
        Image rawImage = null;
		int type = -1;

        if((renderImage instanceof RenderImage) || (renderImage instanceof RenderImageButton))
        {
            imageEngine.setResolusion(Unit.getResolution());
            ImageInfo ii = imageEngine.getImage(false, true, renderImage);

            type = ii.getType();
            if((ii.getType() & 4) == 4 ) // a gif image is evaluated once more
            {
                ii = imageEngine.getImage(true, true, renderImage);
            }
            rawImage = ii.getImage();
        }

        if(rawImage != null)
        {
            fileName = saveImage(rawImage, picName, type);
        }

         return fileName;
    }

    private String getFileExtension(String fileName)
    {
        return fileName.substring(fileName.lastIndexOf(".") + 1);
    }

    private String getRenderText(Render render)
    {
        String ret = "";
        if(render instanceof RenderText)
        {
            Vector content = ((RenderText)render).getVLines();
            if(content != null)
            {
                int size = content.size();
                for(int i = 0; i < size; i++)
                {
                    ret = ret + (String)content.get(i);
                }
            }
        }
        if(ret.equals(""))
            ret = render.getParent().toString();
        return ret;
    }

    /** writes the image as GIF when the type is 4, otherwise as JPEG */
    private int writeImage(Image rawImage, DataOutputStream dataOut, int imageType) throws IOException
    {
        ImageEncoder encoder = new ImageEncoder();
		if(imageType == 4)
		{
   		  dataOut.write(encoder.renderImageToGif(rawImage));
   		  return 4;
   		}
		else
		{
			dataOut.write(encoder.renderImageToJpeg(rawImage));
			return 0;
		}
    }
    
    final public static String LINKPAR_DIM_REPLACE = "~@PAR~";
    final public static String JETVECTOR_DIM_REPLACE = "~@CR7~";
    final public static String JETIMG_DIM_REPLACE = "~@IER7~"; 
}
