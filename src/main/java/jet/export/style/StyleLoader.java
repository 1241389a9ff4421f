package jet.export.style;

import com.mirevo.util.JRLog;

import guitools.toolkit.Unit;

import java.awt.Color;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jet.ReportEnv;
import jet.controls.JetColor;
import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.controls.JetProperty;
import jet.controls.JetPropertyGroup;
import jet.controls.JetUnitNumber;
import jet.export.xml.LoadXSDException;
import jet.export.xml.OutputControl;
import jet.export.xml.OutputReport;
import jet.export.xml.PropertyValue;
import jet.export.xml.XMLToObject;
import jet.export.xml.XSSerializer;
import jet.export.xml.xs.SchemaSymbols;
import jet.export.xml.xs.XSAttribute;
import jet.export.xml.xs.XSComplexType;
import jet.export.xml.xs.XSSimpleElement;
import jet.log.JRLogger;
import jet.universe.JetUStyleGroup;
import jet.universe.JetUStyleNode;
import jet.util.Filter;
import jet.util.HashVector;
import jet.util.Propertiable;
import jet.xml.XMLTools;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class StyleLoader extends OutputControl {

	XSSerializer serializer = null;

	private OutputReport outputReport;

	public static HashVector loadedGroups = new HashVector();

    public JetUStyleGroup root = null;
    private boolean attached = false;

	public final String ROOTNAME = "StyleGroups";

	public final String ROOTDESC = "This is style tree root.";

    private String stylePath = ReportEnv.stylePath;

	private int maxLoadedGroups = 20;
	private static JRLogger logger = JRLogger.getLogger(StyleLoader.class.getName());

    final static char[] attributes= {'\'','|','/','\\',',',';',':','`'};

	private static Hashtable groupTimestamps= new Hashtable();

    public StyleLoader()
    {
        super();
    }
    public StyleLoader(String fileName)
    {
        attached = true;

        root = new JetUStyleGroup(ROOTNAME, ROOTDESC);
        File stlFile = new File(fileName+"_stl.xml");
        if (stlFile.exists())
        {
            try
            {
                Document doc = XMLTools.getDocument(stlFile.getAbsolutePath());
                loadedGroups.clear();
                loadNodes(doc.getChildNodes().item(0), root);
            }
            catch (IOException e)
            {
				if(logger.isErrorEnabled()){
	                logger.error("",e);
				}
            }
        }
        else
            initTree(stylePath);
    }

    public void initTree(String folderName)
    {
        root.nameToProperty("GroupName").setEditFlag(0);
        root.nameToProperty("Description").setEditFlag(0);

        File f = new File(folderName);
        File list[] = f.listFiles(new Filter(f, "_stl.xsd"));

        if (loadedGroups.containsKey("Default") && attached)
        {
            JetUStyleGroup gp = (JetUStyleGroup)loadedGroups.get("Default");
            root.add(gp);
        }
        else {
            try {
                this.loadStyleGroup(folderName+"Default"+"_stl.xsd");
            } catch (LoadXSDException e) {
				if(logger.isErrorEnabled()){
	                logger.error("",e);
				}
            }
        }
        for (int i = 0; i < list.length; i++)
        {
            try
            {
                String fName = list[i].getName();
                fName = fName.substring(0,fName.lastIndexOf("_"));

                if (fName.equalsIgnoreCase("Default"))
                    continue;

                this.loadStyleGroup(list[i].getAbsolutePath());
            }
            catch (LoadXSDException e)
            {
				if(logger.isErrorEnabled()){
					logger.error("",e);
				}
            }
        }
    }

    public JetUStyleGroup loadStyleGroup(String fileName)
        throws LoadXSDException
    {
		if (loadedGroups.size() >= maxLoadedGroups && !attached)
		{
			if(loadedGroups.size()>= maxLoadedGroups)
			{
				String gpStr = (String) loadedGroups.elementAt(1);
				loadedGroups.remove(gpStr);
			}
			return loadStyleGroup(fileName);
		}
        try 
		{
			serializer = XSSerializer.setExistXSFile(fileName, false, true, false);
            if(serializer == null)
            {
                throw new LoadXSDException(200024, new String[] {fileName}, null);
            }

            String notation = serializer.getNotation();
            if (notation == null || !notation.equalsIgnoreCase(StyleToXSD.STYLE_GROUP_NOTATION))
                throw new LoadXSDException(200017, new String[] {fileName, notation}, null);

			String gpName = null;

            outputReport = new OutputReport(this);

            gpName = ((XSAttribute)serializer.attributes.get("GroupName")).getDefault();
            String desc = ((XSAttribute)serializer.attributes.get("Description")).getDefault();

			JetUStyleGroup gp = null;
			Long timestamp= (Long) groupTimestamps.get(gpName);
			long diff= new File(fileName).lastModified();
			if (loadedGroups.containsKey(gpName) && timestamp!= null && timestamp.longValue()== diff )
			{
				gp = (JetUStyleGroup)loadedGroups.get(gpName);
			}	
			else {
				gp = new JetUStyleGroup(gpName, desc);

				loadStyles(serializer.getStlKeys(), gp);

				loadedGroups.put(gpName, gp);
				groupTimestamps.put(gpName, new Long(diff));

			}

            if (attached && root.getGroupByName(gpName) == null)
                root.add(gp);
            return gp;
        }
        catch (IOException e)
        {
            throw new LoadXSDException(200024, new String[] {fileName}, null);
        }
    }

	private void loadStyles(Vector styleList, JetContainable gp)
		throws LoadXSDException
	{
		Enumeration es = styleList.elements();
		String propName = null;
        String stlFileName = ((JetUStyleGroup)gp).getFileName(((JetUStyleGroup)gp).getName());
		while(es.hasMoreElements())
		{
			XSComplexType ct = (XSComplexType)es.nextElement();
			String type = ct.getAttDefault("StyleType");
			JetObject jetObj = XMLToObject.createObject(XMLToObject.getTag(type));
			String styleName = ct.getName();
			jetObj.setInstName(styleName);
			if (logger.isDebugEnabled())
			{
				logger.debug("Loading style : " + styleName + " in Style Group " + ((JetUStyleGroup)gp).getName());
			}
			if(jetObj != null )
			{
				int propType = 1;
				// propName still holds the last property name read for the previous style
				if (PropertyValue.isEnumeration(propName) && (propName.equalsIgnoreCase((String)PropertyValue.enumPropNames[0][0])
                                         	|| propName.equalsIgnoreCase((String)PropertyValue.enumPropNames[2][0])))
					propType = outputReport.getObjectType(jetObj);

				Hashtable props = new Hashtable();
				for(int i= 0; i< ct.simpleElements.size(); i++)
				{
					boolean isAttribute = false;
					propName = ((XSSimpleElement)ct.simpleElements.elementAt(i)).getName();
					if (outputReport.isAttStartTag(propName))
					{
						isAttribute = true;
						propName = OutputReport.trimHeader(propName);
					}
					String pValue = isAttribute
						? ct.getAttDefault(propName)
						: ct.getValue(propName);

					JetProperty jetProp = jetObj.nameToProperty(propName);
					if (jetProp == null)
					{
						if(logger.isDebugEnabled())
						{
							logger.warn("Loading Style: error property name \"" + propName+"\"");
						}
						continue;
					}

					if(pValue!= null && pValue.length()> 0)
						setPropertyValue(pValue, propName, jetProp, propType, stlFileName);

					props.put(propName.trim(), jetProp);
				}

				// remember each property's group, then rebuild the object from the loaded properties only
				Hashtable pgHashtable = propertyGroupNames(jetObj);
				jetObj.removePropertiesAndGroups();
				// add groups and their props to jetObj
				Enumeration propNames = props.keys();
				while(propNames.hasMoreElements())
				{
					String key = (String)propNames.nextElement();
					if(key.equals("VerticalLayout"))
					{
						continue;
					}
					String grpName = (String)pgHashtable.get(key);
					if(grpName == null)
					{
						continue;
					}
					jetObj.add((JetProperty)props.get(key));
					if(!jetObj.isIncludePropertyGroupDirectly(grpName))
					{
						jetObj.addPropertyGroupDirectly(grpName);
					}
					jetObj.addPropertytoGroupDirectly(key, grpName);
				}

				JetUStyleNode node=new JetUStyleNode(jetObj, styleName, type, ct.getAttDefault("Description"));
				protectPositionProperties(node);
				gp.add(node);
			}
		}
	}

    private String findGroupName( HashVector pgs, String key)
    {
        Enumeration keys = pgs.elements();
        while(keys.hasMoreElements())
        {
            JetPropertyGroup pg = (JetPropertyGroup)pgs.get(keys.nextElement());

            if (pg==null)
                continue;

            Vector v = pg.getProperties();

            for ( int i = 0; i < v.size(); i++)
            {
                JetProperty jp = (JetProperty) v.get(i);

                if (jp.getName().equals(key))
                    return pg.getName();
            }
        }
        return null;
    }



    public JetUStyleGroup getRoot()
    {
        return root;
    }

	public Vector getColumnStyles(String column)
		throws LoadXSDException, FileNotFoundException
	{
		JetUStyleGroup gp=(JetUStyleGroup)(loadedGroups.get(column));
	    if (gp== null)	{
	        gp=loadStyleGroup(stylePath + column + "_stl.xsd");
        }
        if (gp!=null)	{
			return gp.getStyleByType("Column");
	    } else	{
			throw new FileNotFoundException("Can not find this file: " + stylePath + column + "_stl.xsd");
    	}
	}

	private void protectPositionProperties(JetObject jetObj){
	    JetProperty jetPropX = jetObj.nameToProperty("X");
	    JetProperty jetPropY = jetObj.nameToProperty("Y");
		JetProperty jetPropType = jetObj.nameToProperty("Type");
		if (jetPropX!= null)
			jetPropX.setEditFlag(2);
		if (jetPropY!= null)
			jetPropY.setEditFlag(2);
		if (jetPropType!= null)
			jetPropType.setEditFlag(2);

	}	
	
	private void setPropertyValue( String pValue, String stylePropName, Propertiable jetProp, int propType, String stlFileName)
	{
		int j_PropNo= jetProp.getPropType();
		switch(j_PropNo)
		{
		case 2:
	        if(!pValue.equalsIgnoreCase("Transparent"))
	            ((JetColor)jetProp).set(new Color(Integer.parseInt(pValue.substring(2), 16)));
			break;
		case 3:
			jetProp.set(pValue);
			break;
		case 4:
			((JetUnitNumber)jetProp).setUnitValue((int)(Unit.convertInchToUnit(Double.parseDouble(pValue)) + .5));
			break;
        case 9:
            // a leading separator and item count; when the count matches, separators become the array delimiter
			if(isSpecialChar(pValue.charAt(0)))
			{
				char sep = pValue.charAt(0);
				int del = pValue.indexOf(sep,1);
				if (del >-1)
				{
					String tmp = pValue.substring(1,del);
					int  number = Integer.parseInt(tmp);
					if(number>0 && countChar(pValue, sep) == number+1)
					{
						pValue = pValue.substring(pValue.indexOf(sep,1)+1).replace(sep,"\u0007".charAt(0));
					}
				}
	        }
            jetProp.set(pValue);
			break;
		default:
            jetProp.set(pValue);
			break;
		}
	}

	/**
	 * Loads style groups from xml
	 * @param node org.w3c.dom.Node, which contains style group name which is fileName
	 * @param gp parent group
	 * @throws IOException
	 */
	public void loadNodes(Node node, JetUStyleGroup gp) throws IOException{
		NodeList nodeList= node.getChildNodes();
		for (int m= 0; m< nodeList.getLength(); m++)
		{
			JetUStyleGroup gp1= null;
			if (nodeList.item(m).getNodeName().equals("StyleGroup"))
			{
				Element element= (Element)nodeList.item(m);
				String gpName= element.getAttribute(SchemaSymbols.ATT_NAME);
				String gpFileName= stylePath+ gpName+ "_stl.xsd";
				if ((new File(gpFileName)).exists())
				{
					try
					{
						gp1= loadStyleGroup(gpFileName);
					}
					catch (LoadXSDException e)
					{
						if(logger.isErrorEnabled()){
							logger.error("",e);
						}
						gp1= new JetUStyleGroup(gpName, "");
					}

				}
				else
				{
					gp1= new JetUStyleGroup(gpName, "");
				}
				gp.add(gp1);
				loadNodes(element, gp1);
			}

		}
	}

	static boolean isSpecialChar(char ch)
	{
		for (int i = 0; i < attributes.length; i++)  {
			if(attributes[i] == ch){
				return  true;
			}
		}
		return false;
	}

	private static int countChar(String str, char ch){
		int count = 0;

		for(int from = 0; from < str.length() && from != -1; from++)  {
			from = str.indexOf(ch, from);
			if (from <= -1)  {
				break;
			}
			count++;
		}
		return count;
	}

	public static JetUStyleGroup getStyleGroupByName(String name)
	{
		  JetUStyleGroup gp = null;
		  if (loadedGroups != null)
		  {

		     gp = (JetUStyleGroup)loadedGroups.get(name);
			 File f = new File(ReportEnv.stylePath+name+"_stl.xsd");
			 Long t = (Long) groupTimestamps.get(name);

			 long diff= f.lastModified();


              if (gp == null || t== null || t< diff)
              {
                try
                {
					gp = (new StyleLoader()).loadStyleGroup(f.getAbsolutePath());
		        }
				catch (LoadXSDException e)
				{
                    JRLog.error(2,2205007,e.getMessage());
		        }
		      }

	     }
		 return gp;
	}

	private Hashtable propertyGroupNames(JetObject jetObject)
	{
		HashVector pgs = jetObject.getPropertyGroups();
		Hashtable ht = new Hashtable(10, 1);
		if (pgs == null)
		{
			return ht;
		}
		for(Enumeration e = pgs.elements(); e.hasMoreElements();)
		{
			JetPropertyGroup pg = (JetPropertyGroup)pgs.get(e.nextElement());
			String grpName = pg.getName();
			Vector props = pg.getProperties();
			for(int i=0; i<props.size(); i++)
			{
				ht.put(((JetProperty)props.get(i)).getName(), grpName);
			}
		}

		return ht;
	}
}
