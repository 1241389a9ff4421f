package jet.export.xml;

import com.mirevo.util.JRLog;

import guitools.toolkit.Unit;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import jet.controls.JetColor;
import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.controls.JetProperty;
import jet.controls.JetReferences;
import jet.controls.JetString;
import jet.export.xml.xs.RefElement;
import jet.export.xml.xs.SchemaSymbols;
import jet.export.xml.xs.XSComplexType;
import jet.export.xml.xs.XSSimpleElement;
import jet.jetc.ReadFailureException;
import jet.naming.ClassType;
import jet.reportLogic.objectInfo.FormattedInfo;
import jet.util.LinkPar;
import jet.xml.XMLTools;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLToFormatInfo extends FormatOutputCtrl {
    private Document document = null;
    private OutputFormatInfo formatInfo;

    public XMLToFormatInfo() {
        classNameMap.put("Map", "jet.reportLogic.objectInfo.MapInfo");
        classNameMap.put("Area", "jet.reportLogic.objectInfo.AreaInfo");
    }

    public Object loadFrom(String path) throws ReadFailureException, LoadXSDException{
        String msg = null;
        try {
            document = XMLTools.getDocument(path);
        } catch (IOException ex) {
            msg = ex.getMessage();
            throw new ReadFailureException(210900, ex);
        }

        if (document == null) {
            if (JRLog.isError(2)) {
                JRLog.error(2, "XMLToInfo\n" + (msg == null ? "Fail to parse XML Document!" : msg));
            }
            throw new ReadFailureException(210901);
        }

        schema = loadSchema("resource/images/XMapInfo.gif");
        if (schema != null) {
            String docNotation = schema.getNotation();
            formatInfo = new OutputFormatInfo();
            if (docNotation != null) {
                if (docNotation.equalsIgnoreCase(schemaNotation)) {
                    try {
                        String strVersion = document.getDocumentElement().getAttributeNode(SchemaSymbols.ATT_VERSION).getValue();
                        double version = Double.parseDouble(strVersion);
                        if (version > Double.parseDouble(supportedVersion)) {
                            throw new ReadFailureException(210904,
                                    new String[]{docNotation, String.valueOf(version)}, null);
                        }
                    } catch (java.lang.NullPointerException e) {
                        throw new ReadFailureException(210905, new String[]{path}, e);
                    } catch (java.lang.NumberFormatException ex) {
                        throw new ReadFailureException(210905, new String[]{path}, ex);
                    }
                    try {
                        return parseElement(document.getDocumentElement());
                    } catch (Throwable ex) {
                        throw new ReadFailureException(210906, new String[]{path}, ex);
                    }
                } else {
                    throw new LoadXSDException(210902, new String[]{docNotation, schema.getExistFullPath()}, null);
                }
            } else {
                throw new LoadXSDException(210903, new String[]{schema.getExistFullPath()}, null);
            }
       } else {
            throw new LoadXSDException(210907, new String[]{path}, null);
       }
    }

    private XSSerializer loadSchema(String mapxsd) throws LoadXSDException {
        ClassLoader loader = this.getClass().getClassLoader();
        if(loader == null) {
            loader = Thread.currentThread().getContextClassLoader();
        }
        InputStream inputStream = loader.getResourceAsStream(mapxsd);
        try {
            return XSSerializer.setExistXSInputStream(inputStream, false);
        } catch (IOException e) {
            throw new LoadXSDException(200070, e);
        }
    }

    private Object parseElement(Element element) throws LoadXSDException, ReadFailureException {
        Object obj = null;
        String typeStr = element.getAttribute(SchemaSymbols.ATT_TYPE);
        int type = typeStr.trim().length() == 0 ? 0 : Integer.parseInt(typeStr);
        if(type == Integer.parseInt("0")) { // JetObject
            obj = parseObject(element);
        } else { // FormattedInfo
            obj = parseFormatted(element);
        }
        return obj;
    }

    private JetObject parseObject(Element element) throws LoadXSDException, ReadFailureException {
        String typeName = element.getNodeName();
        XSComplexType ct = schema.getComplexType(typeName);
        String className = ClassType.getClassNameByClassTag(typeName);
        JetObject obj = (JetObject) createInstance(className);
        obj.setEditable();
        setProperties(obj, ct);
        applyElementValues(obj, element);

        Vector children = null;
        children = schema.getElement(typeName).getRefElements();

        if(children != null) {
            if(obj instanceof JetContainable) {
                NodeList nodes = element.getChildNodes();
                HashSet nameSet = new HashSet();
                for(int i = 0; i < children.size(); i++) {
                    nameSet.add(((RefElement) children.elementAt(i)).getName());
                }
                JetObject temp = null;
                String nodeName = null;
                for(int i = 0; i < nodes.getLength(); i++) {
                    Node node = nodes.item(i);
                    if(nameSet.contains(node.getNodeName())) {
                        temp = parseObject((Element) node);
                        if(temp != null)
                            ((JetContainable) obj).add(temp);
                    }
                }
            }
        }
        return obj;
    }

    private FormattedInfo parseFormatted(Element element) throws LoadXSDException, ReadFailureException {
        String typeName = element.getNodeName();
        XSComplexType ct = schema.getComplexType(typeName);
        String className = (String) classNameMap.get(typeName);
        FormattedInfo obj = (FormattedInfo) createInstance(className);
        List values = null;
        values = ct.simpleElements;
        for(int i = 0; i < values.size(); i++) {
            XSSimpleElement ele = (XSSimpleElement) values.get(i);
            String name = ele.getName();
            String value = ct.getValue(name);
            Vector v = filterByName(toVector(element.getChildNodes()), name);
            if(v.size() > 0 && ((Node) v.get(0)).getFirstChild() != null) {
                value = ((Node) v.get(0)).getFirstChild().getNodeValue();
            }

            value = formatInfo.resolveValue(value);
            if (value.length() > 2) {
            	if (value.startsWith(schema.stringQuote) && value.endsWith(schema.stringQuote)) {	// quoted value
					value =value.substring(1, value.length()-1);
                	obj.setXMLProperty(name, value, true);
            	} else {
                	obj.setXMLProperty(name, value, false);
            	}
            } else {
                obj.setXMLProperty(name, value, false);
            }
        }

        List children = new Vector();
        List eleChildren = schema.getElement(typeName).getRefElements();
        HashSet nameSet = new HashSet();
        for(int i = 0; i < eleChildren.size(); i++) {
            nameSet.add(((RefElement) eleChildren.get(i)).getName());
        }
        Object temp = null;
        String nodeName = null;
        NodeList nodes = element.getChildNodes();
        for(int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if(nameSet.contains(node.getNodeName())) {
                temp = parseElement((Element) node);
                if(temp != null) {
                    children.add(temp);
                }
            }
        }
        obj.setXMLChildren(children);
        return obj;
    }

    private Object createInstance(String className) throws LoadXSDException {
        Object obj = null;
        if(className != null) {
            try {
                obj = Class.forName(className).newInstance();
            } catch (ClassNotFoundException e) {
                throw new LoadXSDException(200010, new String[]{className}, e);
            } catch (InstantiationException e2) {
                throw new LoadXSDException(200076, new String[]{className}, e2);
            } catch (IllegalAccessException e3) {
                throw new LoadXSDException(200077, new String[]{className}, e3);
            }
        } else {
            throw new LoadXSDException(200011, new String[]{className}, null);
        }
        return obj;
    }

    private void setProperties(JetObject obj, XSComplexType ct) throws LoadXSDException {
        Object[] properties = XSSerializer.sortPropKey(obj.getProperties(), false);
        String name = null;
        String value = null;
        for(int i = 0; i < properties.length; i++) {
            name = (String) properties[i];
            value = ct.getValue(formatInfo.getTag(name, true));
            if(value != null && value.length() > 0) {
                value = formatInfo.resolveValue(value);
                JetProperty prop = obj.nameToProperty(name);
                if (value.length() > 2) {
                    if (value.startsWith(schema.stringQuote) && value.endsWith(schema.stringQuote)) {
                        value =value.substring(1, value.length()-1);
                        prop.setChangeByObject(value);
                    } else {
                        setPropertyValue(value, prop);
                    }
                } else {
                    setPropertyValue(value, prop);
                }
            }
        }
    }

    private void setPropertyValue(String value, JetProperty prop) {
        int id = prop.getPropType();
        switch(id) {
            case 0:
                if (prop instanceof JetReferences) {
                    if(value.indexOf('\'') > -1){
                        value = value.replace('\'', "\u0007".charAt(0));
                    }
                    ((JetReferences) prop).set(value);
                }
                // no break: continues with the URL handling
            case 7:
                URL url = null;
                try {
                    url = new URL(value);
                } catch (MalformedURLException e3) {
                }
                if (url != null && (url.toString().startsWith("file://") || url.toString().startsWith("FILE://"))
                        && url.getAuthority().indexOf(":") != -1) { // file URL with a drive letter in the authority
                    value = url.getAuthority() + url.getFile();
                }

                prop.set(value);
                break;
            case 2:
                if (! value.equalsIgnoreCase("Transparent")) {
                    if (value.startsWith("0x")||value.startsWith("0X")){
                        value = "ff" + value.substring(2);
                    }
                    ((JetColor) prop).set(new Color(Long.valueOf(value, 16).intValue(), true));
                } else {
                    ((JetColor) prop).set("Transparent");
                }
                break;
            case 14:
                // "<d><n><d>item<d>item..." with n items: keep the items, joined by char 7
	            if (value.length() > 0 && OutputReport.isSeparator(value.charAt(0))) {
					char delimit = value.charAt(0);
	                int i = value.indexOf(delimit, 1);
	                if (i > -1) {
						try {
							int len = Integer.parseInt(value.substring(1, i));
							if (len > 0) {
								int count = countChar(value, delimit);
								if (count == len+1) {
									value = value.substring(value.indexOf(delimit, 1) + 1);
									value  = value.replace(delimit, "\u0007".charAt(0));
								}
							}
						} catch(NumberFormatException e) {
							JRLog.trace(6, 6200000, e);
						}
	                }
	            }

                prop.set(value);
                // no break: the value is set again below
            case 3:
                prop.set(value);
                break;
            case 4:
                prop.setUnitValue(String.valueOf(Unit.convertInchToUnit(Double.parseDouble(value))));
                break;
            case 8:
            case 13:
            	if (value.indexOf("~@PAR~") != -1) {
					value = value.replaceAll("~@PAR~", new String(LinkPar.DELIM));
            	}
                prop.set(value);
                break;
            case 9:
            case 12:
                if (value.length() > 0 && OutputReport.isSeparator(value.charAt(0))) {
					char delimit = value.charAt(0);
	                int i = value.indexOf(delimit, 1);
	                if (i > -1) {
						try {
							int len = Integer.parseInt(value.substring(1, i));
							if (len > 0) {
								int count = countChar(value, delimit);
								if (count == len+1) {
									value = value.substring(value.indexOf(delimit, 1) + 1);
									value  = value.replace(delimit, "\u0007".charAt(0));
								}
							}
						} catch(NumberFormatException e) {
							JRLog.trace(6, 6200000, e);
						}
	                }
	            }
				prop.set(value);
                break;
            case 10:
                break;
            default:
                if (prop instanceof JetString) {
                    if(value.indexOf("~@CR7~") != -1 ){
				        value = value.replaceAll("~@CR7~", String.valueOf((char)7));
           	        }
                }
                prop.set(value);
                break;
        }
    }


    private int countChar(String value, char delimit) {
		int count = 0;
		int index = 0;
		while ((index < value.length()) && (index != -1)) {
			index = value.indexOf(delimit, index);
			if (index > -1) {
				count++;
				index++;
			} else {
				break;
			}
		}
		return count;
    }

    private void applyElementValues(JetObject obj, Element element) throws ReadFailureException {
        if(obj != null) {
            Object[] properties = XSSerializer.sortPropKey(obj.getProperties(), false);
            String name = null;
            String tag = null;
            for(int i = 0; i < properties.length; i++) {
                name = (String) properties[i];
                tag = formatInfo.getTag(name, true);
                boolean isAttribute = false;
                if(tag != null) {
                    if(formatInfo.isAttStartTag(tag)) {
                        tag = OutputFormatInfo.trimHeader(tag);
                        isAttribute = true;
                    }

                    String value = null;
                    if(isAttribute) {
                        Attr attr = element.getAttributeNode(tag);
                        if(attr != null) {
                            value = attr.getValue();
                        }
                    } else {
                        Vector v = filterByName(toVector(element.getChildNodes()), tag);
                        if(v.size() > 0) {
                            if (((Node) v.get(0)).getFirstChild() == null) {
                                value = "";
                            } else {
                                value = ((Node) v.get(0)).getFirstChild().getNodeValue();
                            }
                        }
                    }

                    JetProperty prop = obj.nameToProperty(name);

                    if (value != null) {
                        value = formatInfo.resolveValue(value);
                        if (value.length() >= 2) { // a bare pair of quotes gives an empty string
                            if (value.startsWith(schema.stringQuote) && value.endsWith(schema.stringQuote)) {
                                prop.setChangeByObject(value.substring(1, value.length()-1));
                            } else {
                                setPropertyValue(value, prop);
                            }
                        } else {
                            setPropertyValue(value, prop);
                        }
                    }
                }
            }
        }
    }

    private Vector toVector(NodeList nodes) {
        int count = nodes.getLength();
        Vector children = new Vector(count);
        for(int i = 0; i < count; i++) {
            children.add(nodes.item(i));
        }
        return children;
    }

    private Vector filterByName(Vector children, String name) {
        Vector v = new Vector();
        for(int i = children.size() - 1; i > -1; i--) {
            Node node = (Node) children.get(i);
            if(node != null){
                if(name .equalsIgnoreCase("position")){ // "position" is matched case-sensitively
                    if(node.getNodeName().equals(name))
                        v.insertElementAt(node, 0);
                } else {
                    if(node != null && node.getNodeName().equalsIgnoreCase(name))
                        v.insertElementAt(node, 0);
                }
            }
        }
        return v;
    }

    static Hashtable classNameMap = new Hashtable();
}
