/*
 * Rebuilds a report object tree from an XML document, and can write that tree out through
 * JetCWriter. A constructor parses the XML and checks its Serial attribute. It then picks a schema
 * serializer: the file named by xsi:noNamespaceSchemaLocation if it exists, otherwise a bundled
 * resource chosen by file extension or type code. initialize then branches on the serializer's
 * notation. Objects are created by reflection from the static tag-to-class mapping and filled
 * either from schema defaults (buildObject) or from the document's own elements (buildObjectTree,
 * then applyDefaults and applyElementValues). Every raw string passes through setPropertyValue.
 * Instance names are held in instanceNames and applied only after the naming system exists.
 */
package jet.export.xml;

import com.mirevo.util.JRLog;

import guitools.toolkit.Unit;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

import jet.Env;
import jet.JResource;
import jet.ReportEnv;
import jet.controls.JetColor;
import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.controls.JetReference;
import jet.controls.JetReferences;
import jet.controls.JetString;
import jet.controls.JetUnitNumber;
import jet.export.xml.xs.CharTools;
import jet.export.xml.xs.RefElement;
import jet.export.xml.xs.SchemaSymbols;
import jet.export.xml.xs.XSComplexType;
import jet.export.xml.xs.XSElement;
import jet.jetc.BinaryJetC;
import jet.jetc.InvalidJetCVersionException;
import jet.jetc.InvalidPropertyValueException;
import jet.jetc.JetCWriter;
import jet.jetc.ReadFailureException;
import jet.jetc.WriteFailureException;
import jet.log.JRLogger;
import jet.naming.ClassType;
import jet.naming.EnumerationConstant;
import jet.report.JetRptArea;
import jet.report.JetRptReportPanel;
import jet.universe.JetUUniverse;
import jet.util.LinkPar;
import jet.util.Propertiable;
import jet.xml.XMLTools;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import timer.Clocker;

/**
 * Translates an XML document back into report objects.
 */
public class XMLToObject extends OutputControl {
    /**
     * Schema serializer chosen by a constructor and stored by initialize; later steps read its
     * delimiter and look up complex types and elements through it.
     */
    private XSSerializer serializer;
    /**
     * Name taken from the document during initialize; writeToFile uses it as the base name of the
     * output file, and getRptCatName looks up a complex type by it.
     */
    private String reportName;
    /**
     * Source path used in error messages and by getExtension to choose the output suffix; the
     * stream constructor passes a placeholder text instead.
     */
    private String fileName;
    /**
     * Root of the rebuilt tree, set in initialize and returned by getRootObject.
     */
    private JetObject rootObject;
    /**
     * Instance names which are not set yet in a report.
     */
    private Hashtable instanceNames = new Hashtable(6);

    /**
     * When true, enumeration properties get an object-type counter that resolveEnumValue can use;
     * the CatalogToXML branch turns it off, so catalog properties get counter 0.
     */
    private boolean translateEnums = true;

    /**
     * Parsed DOM; every later step reads from it, so a constructor must set it before checkVersion
     * or initialize runs.
     */
    private Document document = null;

    private static JRLogger LOG = JRLogger.getLogger(XMLToObject.class.getName());

    /**
     * Set from the serial right after checkVersion; when true, JetRptArea objects have their Link
     * property rewritten into link-parameter form.
     */
    boolean legacyFormat = false;

    /**
     * Shared per-property flag: each apply method sets it just before handling a property, and
     * setPropertyValue reads it in case 13, so it must be set before that call.
     */
    boolean isLink = false;

    /**
     * Reads the integer Serial attribute of the root element into serial; a missing or non-numeric
     * attribute gives 0, which is then checked like any other value.
     */
    private void checkVersion() throws ReadFailureException {
        Attr res = document.getDocumentElement().getAttributeNode("Serial");
        if (res != null) {
            String ver = res.getValue();
            try {
                serial = Integer.parseInt(ver);
            } catch (NumberFormatException e) {
                serial = 0;
            }
        } else {
            serial = 0;
        }

        // The serial's high 16 bits and low 16 bits are passed as separate message arguments; the
        // version error is logged and then wrapped as the cause of the ReadFailureException.
        if (!BinaryJetC.isCompatibleJetC(serial)) {
            Exception cause = new InvalidJetCVersionException(200040,
                    new String[] { String.valueOf(serial >> 16), String.valueOf(serial & 0xffff) }, null);
            if (JRLog.isError(1))
                JRLog.error(1, fileName, cause);
            throw new ReadFailureException(200034, new String[] { fileName,
                    cause.getClass().getName(), cause.getMessage() }, cause);
        }
    }

    /**
     * Builds the object tree from the document with the given schema serializer.
     */
    private void initialize(XSSerializer serializer, String srcfile, boolean isExistSxd, String xsdPath)
            throws LoadXSDException, ReadFailureException {
        // A null serializer means no schema was found for this input, and it falls to the
        // LoadXSDException at the end of the method.
        if (serializer != null) {
            String notation = serializer.getNotation();
            fileName = srcfile;
            // A fresh OutputReport supplies the tag names used below and by the apply methods, so
            // it has to exist before any tag lookup.
            outputReport = new OutputReport(this);
            if (notation != null) {
                XSElement element = null;
                // For ReportToXML the name comes from the Name attribute of the first ReportSet
                // element, or of the first Report element if there is no ReportSet; element stays
                // null, so this branch gets past the check below only with a serializer that is
                // not schema-based.
                if (notation.equalsIgnoreCase("ReportToXML")) {
                    NodeList res = document.getElementsByTagName(outputReport.getTag("ReportSet", false));
                    if (res == null || res.getLength() <= 0)
                        res = document.getElementsByTagName(outputReport.getTag("Report", false));
                    if (res != null && res.getLength() > 0) {
                        Node node = res.item(0).getAttributes().getNamedItem(outputReport.getTag("Name", false));
                        if (node != null)
                            reportName = node.getNodeValue();
                    }
                } else if (notation.equalsIgnoreCase("CatalogToXML")) {
                    // A schema-based catalog takes its root element and name from the schema's
                    // Catalog complex type; otherwise the name is the text of the first Name
                    // element in the document.
                    if (serializer.isSchemaBased()) {
                        element = serializer.findElement(outputReport.getTag("Catalog", false));
                        XSComplexType temp = serializer.getComplexType(outputReport.getTag("Catalog", false));
                        if (temp != null)
                            reportName = temp.getValue(outputReport.getTag("name", true));
                    } else {
                        NodeList res = document.getElementsByTagName(outputReport.getTag("Name", false));
                        if (res != null && res.getLength() > 0) {
                            reportName = res.item(0).getFirstChild().getNodeValue();
                        }
                    }
                    translateEnums = false;
                } else if (notation.equalsIgnoreCase("PreJoinsToXML")) {
                    element = serializer.findElement(outputReport.getTag("UPrejoins", false));
                    reportName = "JetUPrejoins";
                } else if (notation.equalsIgnoreCase("ACLToXML")) {
                    element = serializer.findElement(outputReport.getTag("ACL", false));
                    reportName = "JetAcl";
                } else {
                    throw new LoadXSDException(200015, new String[] { srcfile, notation }, null);
                }

                // Schema-based building starts from element, so a missing root element is reported
                // here before any object is created.
                if (element == null && serializer.isSchemaBased())
                    throw new LoadXSDException(200016, new String[] { serializer.getExistFullPath() }, null);

                try {
                    this.serializer = serializer;
                    // Schema-based serializers build from schema definitions alone; otherwise the
                    // tree is read from the document's own elements, starting at the root.
                    if (serializer.isSchemaBased())
                        rootObject = buildObject(null, element);
                    else
                        rootObject = buildObjectTree(null, document.getDocumentElement());
                    // create naming system.
                    rootObject.createNamingSystem(true);

                    // Instance names held back by setPropertyValue (type 10) are applied only now,
                    // after createNamingSystem; each key is cast to JetReference.
                    if (instanceNames.size() > 0) {
                        Enumeration names = instanceNames.keys();
                        while (names.hasMoreElements()) {
                            JetReference comp = (JetReference) names.nextElement();
                            comp.setInstanceName((String) instanceNames.get(comp));
                        }
                    }

                    // allow objects do something necessary after a new tree
                    // is created.
                    JetObject.afterNewTree(rootObject);

                    // The schema path is recorded on the root only when it came from an existing
                    // file named in the document, not from a bundled resource.
                    if (isExistSxd) {
                        rootObject.schemaLocation = xsdPath;
                    }
                } catch (Throwable e) {
                    throw new ReadFailureException(200101, new String[] { srcfile }, e);
                }
            } else {
                throw new LoadXSDException(200017, new String[] { serializer.getExistFullPath(), notation }, null);
            }
        } else {
            throw new LoadXSDException(200018, new String[] { srcfile }, null);
        }
    }

    /**
     * Reads the XML file and builds the object tree.
     * @param srcfile java.lang.String
     */
    public XMLToObject(String srcfile) throws ReadFailureException, LoadXSDException {

        // Only .wsld files pass unless ReportEnv.getTextFile() allows text files; for example
        // "a.cat.xml" is refused when that setting is off.
        if (!srcfile.toLowerCase().endsWith(".wsld") && !ReportEnv.getTextFile())
            throw new ReadFailureException(200073, new String[] { JResource.getMessage("XMLOPEN_RESTRICT") }, null);

        String errorMessage = null;

        try {
            document = XMLTools.getDocument(srcfile);
        } catch (IOException iExcption) {
            errorMessage = iExcption.getMessage();
            throw new ReadFailureException(200074, iExcption);
        }

        // A null document means parsing failed without an IOException; it is logged and reported
        // as a schema-load failure.
        if (document == null) {
            if (LOG.isErrorEnabled()) {
                LOG.error("XMLToObject\n" + (errorMessage == null ? "Fail to parse XML Document!" : errorMessage));
            }
            throw new LoadXSDException(200084);
        }

        checkVersion();

        // Documents with a serial below this threshold are read in legacy form, which enables the
        // JetRptArea Link rewriting in the apply methods.
        legacyFormat = (serial < 65553);

        String xsdPath = "";
        boolean isExistSxd = false;
        Attr res = document.getDocumentElement().getAttributeNode(
                "xsi" + XSSerializer.NS_SEPARATOR + SchemaSymbols.XSI_NONAMESPACESCHEMALOCATION);

        // The schema location is used as given when it contains '/' or '\\'; a bare name such as
        // "Catalog.xsd" is resolved against Env.templatePath.
        if (res != null) {
            String nsPath = res.getValue();
            if (nsPath != null && nsPath.trim().length() > 0) {
                int pos = nsPath.lastIndexOf('/');
                if (pos == -1)
                    pos = nsPath.lastIndexOf('\\');
                if (pos != -1) {
                    xsdPath = nsPath;
                } else {
                    xsdPath = Env.templatePath + nsPath;
                }
                File file = new File(xsdPath);
                // A named schema file that does not exist is not an error; isExistSxd stays false
                // and a bundled resource is chosen below instead.
                if (file.exists()) {
                    try {
                        serializer = loadXSFile(xsdPath);
                        isExistSxd = true;
                    } catch (NullPointerException iExcption) {
                        throw new LoadXSDException(200084);
                    }
                }
            }
        }
        // The bundled schema follows the file suffix: ".cls.xml" and ".wsld" get the report
        // resource, and ".cat.xml", ".acl.xml" and ".pre.xml" their own; any other suffix leaves
        // serializer null, and initialize then throws.
        if (!isExistSxd) {
            if (srcfile.toLowerCase().endsWith(".cls.xml")) {
                serializer = loadResourceSerializer("resource/images/XReport.gif");
            }
            if (srcfile.toLowerCase().endsWith(".cat.xml")) {
                serializer = loadResourceSerializer("resource/images/XCatalog.gif");
            } else if (srcfile.toLowerCase().endsWith(".acl.xml")) {
                serializer = loadResourceSerializer("resource/images/xAcl.gif");
            } else if (srcfile.toLowerCase().endsWith(".pre.xml")) {
                serializer = loadResourceSerializer("resource/images/XJetUPrejoins.gif");
            } else if (srcfile.toLowerCase().endsWith(".wsld")) {
                serializer = loadResourceSerializer("resource/images/XReport.gif");
            }
        }
        // The source path is passed on so later error messages can name it.
        initialize(serializer, srcfile, isExistSxd, xsdPath);
    }

    /**
     * An empty or null path returns null; an IOException while loading becomes a LoadXSDException
     * naming the path.
     */
    private XSSerializer loadXSFile(String filepath) throws LoadXSDException {
        XSSerializer temp = null;
        if (filepath != null && filepath.length() > 0) {
            try {
                temp = XSSerializer.setExistXSFile(filepath, false);
                // For a catalog schema the enclosing directory is also handed to ObjectToXML, for
                // example "/t/Catalog.xsd" gives "/t/".
                if (filepath.endsWith("Catalog.xsd")) {
                    ObjectToXML.setXSDLocate(filepath.substring(0, filepath.length()
                            - "Catalog.xsd".length()));
                }
            } catch (IOException iExcption) {
                throw new LoadXSDException(200020, new String[] { filepath }, iExcption);
            }
        }
        return temp;
    }

    /**
     * Loads a schema from a classpath resource at the given path.
     */
    private XSSerializer loadResourceSerializer(String filepath) throws LoadXSDException {
        ClassLoader cl = getClass().getClassLoader();
        // Classes loaded by the bootstrap loader report a null class loader, so the thread's
        // context loader is used instead.
        if (cl == null) {
            cl = Thread.currentThread().getContextClassLoader();
        }
        InputStream sstr = cl.getResourceAsStream(filepath);
        try {
            return XSSerializer.setExistXSInputStream(sstr, false);
        } catch (IOException iExcption) {
            throw new LoadXSDException(200070, iExcption);
        }
    }

    /**
     * Returns the rootObject.
     * @return jet.controls.JetObject
     */
    private JetObject getRootObject() {
        return rootObject;
    }

    /**
     * Build the class structures of the object from the schema element.
     *
     * @param owner jet.controls.JetContainable
     * @param reference jet.export.xml.xs.XSElement
     */
    private JetObject buildObject(JetContainable owner, jet.export.xml.xs.XSElement reference) throws LoadXSDException {
        // The object's class is chosen by the element's "Catalog" attribute default, looked up in
        // the static tag mapping.
        String name = reference.getAttDefault("Catalog");
        JetObject obj = null;
        obj = createObject(name);
        // The instance name is the element name after its last underscore, for example
        // "Report_Page" gives "Page".
        obj.setInstName(stripPrefix(reference.getName()));
        if (obj != null) {
            boolean isLegacyArea = (legacyFormat && obj instanceof JetRptArea);
            Hashtable properties = obj.getProperties();
            // Each property key is mapped to a tag; tags marked as attribute tags are read from
            // the complex type's attribute defaults, and others from its element values.
            Object[] keys = XSSerializer.sortPropKey(properties, false);
            XSComplexType type = serializer.getComplexType(reference.getType());
            for (int i = 0; i < keys.length; i++) {
                String key = (String) keys[i];
                String tag = outputReport.getTag(key, true);
                boolean isAttribute = false;
                if (tag != null) {
                    if (outputReport.isAttStartTag(tag)) {
                        tag = XMLTags.trimHeader(tag);
                        isAttribute = true;
                    }
                    isLink = isLegacyArea && key.equals("Link");
                    String value = isAttribute ? type.getAttDefault(tag) : type.getValue(tag);
                    Propertiable pp = (Propertiable) properties.get(key);
                    // Counter is -1 when enumerations are translated and 0 when they are not; only
                    // the enumeration property named first in PropertyValue.enumPropNames gets the
                    // object-type code.
                    int counter = translateEnums ? -1 : 0;
                    if (translateEnums && pp.getPropType() == 3
                        && key.equalsIgnoreCase((String) PropertyValue.enumPropNames[0][0]))
                        counter = outputReport.getObjectType(obj);

                    if (value != null && value.length() > 0) {
                        // A value wrapped in the serializer delimiter has one character stripped
                        // from each end, and the localized separator is replaced with \007 before
                        // a full load.
                        if (value.length() > 2 && value.startsWith(serializer.delimiter)
                                && value.endsWith(serializer.delimiter)) {
                            String temp = value.substring(1, value.length() - 1);
                            if (temp.indexOf(OutputReport.separators[1]) >= 0) {
                                temp = temp.replace(OutputReport.separators[1], "\007".charAt(0));
                            }
                            if (isLink)
                                pp.set("1:<0><" + temp.trim().toUpperCase() + LinkPar.BL_DELIM + ">");
                            else
                                pp.loadFullChangeBy(temp);
                        } else {
                            try {
                                setPropertyValue(value, key, pp, counter);
                            } catch (InvalidPropertyValueException e) {
                                throw new LoadXSDException(200075, e);
                            }
                        }
                    }
                }
            }

            // Referenced child elements are built recursively; each child adds itself to this
            // object once its own subtree is complete.
            Vector original = reference.getRefElements();
            if (original != null) {
                for (int i = 0; i < original.size(); i++) {
                    RefElement refelement = (RefElement) original.elementAt(i);
                    XSElement refobj = serializer.getElement(refelement.getName());
                    buildObject((JetContainable) obj, refobj);
                }
            }
        }
        // An object is added to its owner only after all its properties and children are set; the
        // root has no owner and is only returned.
        if (obj != null && owner != null)
            owner.add(obj);
        return obj;
    }

    /**
     * Builds from the document's own elements: the element name chooses the class, and defaults
     * from the matching complex type are applied before the element's own values, so values in the
     * document override defaults.
     */
    private JetObject buildObjectTree(JetContainable owner, Element element) throws LoadXSDException, ReadFailureException {

        String elemName = element.getNodeName();
        XSComplexType cxtype = serializer.getComplexType(elemName);
        JetObject obj = createObject(elemName);
        applyDefaults(obj, cxtype);

        // Only an attribute named "Name", in any case, sets the instance name; without one the
        // object keeps whatever name it was created with.
        String attr = getNameAttribute(element);
        if (attr != null)
            obj.setInstName(attr);

        if (obj != null) {
            applyElementValues(obj, element);

            // Only child elements whose names the schema lists as references of this element
            // become child objects; other children were read as property values by
            // applyElementValues.
            jet.export.xml.xs.XSElement refobj = serializer.getElement(elemName);
            Vector original = refobj.getRefElements();
            if (original != null) {
                NodeList nodeList = element.getChildNodes();

                HashSet rtemp = new HashSet();
                for (int i = 0; i < original.size(); i++) {
                    rtemp.add(((RefElement) original.elementAt(i)).getName());
                }

                Node node = null;
                for (int i = 0; i < nodeList.getLength(); i++) {
                    node = nodeList.item(i);
                    if (rtemp.contains(node.getNodeName())) {
                        buildObjectTree((JetContainable) obj, (Element) node);
                    }
                }
            }
        }
        if (obj != null && owner != null)
            owner.add(obj);
        return obj;
    }

    /**
     * Copies a NodeList into a Vector of the same length and order.
     */
    private Vector toNodeVector(NodeList rawList) {
        int size = rawList.getLength();
        Vector nodes = new Vector(size);
        for (int i = 0; i < size; i++) {
            nodes.add(rawList.item(i));
        }
        return nodes;
    }

    /**
     * Walks backwards and inserts at index 0, so matches keep document order; for example children
     * [a, position, b, Position] with tag "position" give just [position].
     */
    private Vector filterNodesByTag(Vector nodes, String tag) {
        Vector result = new Vector();
        for (int i = nodes.size() - 1; i > -1; i--) {
            Node node = (Node) nodes.get(i);
            if (node == null)
                continue;

            // "position" is matched with exact case, and every other tag ignoring case.
            if (tag.equalsIgnoreCase("position")) {
                if (node.getNodeName().equals(tag)) {
                    result.insertElementAt(node, 0);
                }
            } else {
                if (node != null && node.getNodeName().equalsIgnoreCase(tag))
                    result.insertElementAt(node, 0);
            }
        }
        return result;
    }

    /**
     * Applies values declared in the complex type; a null or empty value leaves the property
     * untouched.
     */
    private void applyDefaults(JetObject acceptor, XSComplexType cxtype) throws LoadXSDException {
        if (acceptor == null)
            return;
        boolean isLegacyArea = (legacyFormat && acceptor instanceof JetRptArea);
        Hashtable properties = acceptor.getProperties();
        Object[] keys = XSSerializer.sortPropKey(properties, false);
        for (int i = 0; i < keys.length; i++) {
            String key = (String) keys[i];
            String tag = outputReport.getTag(key, true);
            boolean isAttribute = false;
            if (tag != null) {
                if (outputReport.isAttStartTag(tag)) {
                    tag = XMLTags.trimHeader(tag);
                    isAttribute = true;
                }
                isLink = isLegacyArea && key.equals("Link");
                // If the mapped tag has no value in the type, the raw property key is tried
                // instead, in the same attribute or element form.
                String value = isAttribute ? cxtype.getAttDefault(tag) : cxtype.getValue(tag);
                if (value == null)
                    value = isAttribute ? cxtype.getAttDefault(key) : cxtype.getValue(key);
                Propertiable pp = (Propertiable) properties.get(key);
                int counter = translateEnums ? -1 : 0;
                // Here every enumeration property gets the object-type counter, not only the first
                // one in PropertyValue.enumPropNames as in buildObject.
                if (translateEnums && pp.getPropType() == 3) {
                    counter = outputReport.getObjectType(acceptor);
                }
                if (value != null && value.length() > 0) {
                    // Needs more than two characters, so a value that is only two delimiters is
                    // passed to setPropertyValue as it stands.
                    if (value.length() > 2 && value.startsWith(serializer.delimiter)
                            && value.endsWith(serializer.delimiter)) {
                        String temp = value.substring(1, value.length() - 1);
                        if (temp.indexOf(OutputReport.separators[1]) >= 0) {
                            temp = temp.replace(OutputReport.separators[1], "\007".charAt(0));
                        }
                        // For legacy JetRptArea links the delimited text is upper-cased and
                        // wrapped into link-parameter form instead of being loaded directly.
                        if (isLink)
                            pp.set("1:<0><" + temp.trim().toUpperCase() + LinkPar.BL_DELIM + ">");
                        else
                            pp.loadFullChangeBy(temp);
                    } else {
                        try {
                            setPropertyValue(value, key, pp, counter);
                        } catch (InvalidPropertyValueException e) {
                            throw new LoadXSDException(200012, new String[] { value, key, counter + "" }, e);
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads each property from the element itself: attribute tags from its attributes, and other
     * tags from the text of the first matching child element.
     */
    private void applyElementValues(JetObject acceptor, Element element) throws ReadFailureException {
        if (acceptor == null)
            return;
        boolean isLegacyArea = (legacyFormat && acceptor instanceof JetRptArea);
        Hashtable properties = acceptor.getProperties();
        Object[] keys = XSSerializer.sortPropKey(properties, false);
        for (int i = 0; i < keys.length; i++) {
            String key = (String) keys[i];
            String tag = outputReport.getTag(key, true);
            boolean isAttribute = false;
            if (tag != null) {
                if (outputReport.isAttStartTag(tag)) {
                    tag = XMLTags.trimHeader(tag);
                    isAttribute = true;
                }
                isLink = isLegacyArea && key.equals("Link");
                String value = null;
                if (isAttribute) {
                    Attr temp0 = element.getAttributeNode(tag);
                    if (temp0 != null)
                        value = temp0.getValue();
                } else {
                    // Children are first matched by the mapped tag, and then by the property key
                    // if nothing matched.
                    Vector nodes = toNodeVector(element.getChildNodes());
                    Vector filterResult = filterNodesByTag(nodes, tag);
                    if (filterResult == null || filterResult.size() == 0) // match by property name
                        filterResult = filterNodesByTag(toNodeVector(element.getChildNodes()), key);

                    if (filterResult.size() > 0) {
                        // An empty child element such as <Tag/> yields an empty string, so here,
                        // unlike in applyDefaults, an empty value is still applied.
                        if (((Node) filterResult.get(0)).getFirstChild() == null) {
                            value = "";
                        } else {
                            value = ((Node) filterResult.get(0)).getFirstChild().getNodeValue();
                        }
                    }
                }
                Propertiable pp = (Propertiable) properties.get(key);
                int counter = translateEnums ? -1 : 0;
                if (translateEnums && pp.getPropType() == 3)
                    counter = outputReport.getObjectType(acceptor);

                if (value != null) {
                    // Accepts exactly two characters as well, so a value made only of delimiters
                    // loads an empty string through loadFullChangeBy.
                    if (value.length() >= 2 && value.startsWith(serializer.delimiter)
                            && value.endsWith(serializer.delimiter)) {
                        String temp = value.substring(1, value.length() - 1);
                        // Test for localized separator char.
                        if (temp.indexOf(OutputReport.separators[1]) >= 0) {
                            temp = temp.replace(OutputReport.separators[1], "\007".charAt(0));
                        }
                        if (isLink)
                            pp.set("1:<0><" + temp.trim().toUpperCase() + LinkPar.BL_DELIM + ">");
                        else
                            pp.loadFullChangeBy(temp);
                    } else {
                        try {
                            setPropertyValue(value, key, pp, counter);
                        } catch (InvalidPropertyValueException e) {
                            throw new ReadFailureException(200014,
                                    new String[] { value, key, counter + "" }, e);
                        }
                    }
                }
            }
        }
    }

    /**
     * Converts the raw string according to pp's property type; several cases fall through, so one
     * value can be set more than once, and the last set wins.
     */
    private void setPropertyValue(String value, String key, Propertiable pp, int counter)
            throws InvalidPropertyValueException {

        switch (pp.getPropType()) {
        case 0:
            // references store single quotes as \007
            if (pp instanceof JetReferences) {
                char r = "\007".charAt(0);
                if (value.indexOf('\'') > -1)
                    value = value.replace('\'', r);

                ((JetReferences) pp).set(value);
                return;
            }
            pp.set(value);
            return;
        // A value that starts with a separator character, holds a count and then that many parts
        // is unpacked into a \007-joined list, for example "|2|a|b" becomes "a\007b"; if the count
        // does not match, the value is kept as it stands.
        case 9:
        case 12:
            if (value.length() <= 0) {
                if (JRLog.isTrace(6))
                    JRLog.trace(6, "......Property name :" + key);
            } else if (OutputReport.isSeparator(value.charAt(0))) {
                char r = value.charAt(0);
                int start = value.indexOf(r, 1);
                if (start > -1) {
                    try {
                        // A non-numeric count is only traced, and the value is set unchanged.
                        int len = Integer.parseInt(value.substring(1, start));
                        if (len > 0 && countOccurrences(value, r) == len + 1) {
                            value = value.substring(value.indexOf(r, 1) + 1);
                            value = value.replace(r, "\007".charAt(0));
                        }
                    } catch (NumberFormatException e) {
                        JRLog.trace(6, 6200000, e);
                    }
                }

            }
            pp.set(value);
            return;
        case 14:
            // Unpacks a counted list as in case 9, sets it, and then falls into case 3, which sets
            // it again after the enumeration mapping.
            if (value.length() > 0 && OutputReport.isSeparator(value.charAt(0))) {
                char r = value.charAt(0);
                int start = value.indexOf(r, 1);
                if (start > -1) {
                    try {
                        int len = Integer.parseInt(value.substring(1, start));
                        if (len > 0 && countOccurrences(value, r) == len + 1) {
                            value = value.substring(value.indexOf(r, 1) + 1);
                            value = value.replace(r, "\007".charAt(0));
                        }
                    } catch (NumberFormatException e) {
                        JRLog.trace(6, 6200000, e);
                    }
                }
            }
            pp.set(value);
            // falls through
        case 3:
            // Only BorderStyle on the counter codes listed in resolveEnumValue is changed; any
            // other value is set unchanged.
            pp.set(resolveEnumValue(-1, value, key, counter));
            return;
        case 4:
            ((JetUnitNumber) pp).setUnitValue(Unit.convertInchToUnit(Double.parseDouble(value)));
            return;
        case 2:
            // Hex colours are read with alpha: a "0x" prefix becomes "ff", so "0x00ff00" gives
            // opaque green, and without a prefix the first two digits are the alpha; parsing as a
            // long lets values above 7fffffff become negative ints instead of overflowing.
            if (!value.equalsIgnoreCase("Transparent")) {
                if (value.startsWith("0x") || value.startsWith("0X")) {
                    value = "ff" + value.substring(2);
                }
                Color c = new Color(Long.valueOf(value, 16).intValue(), true);
                ((JetColor) pp).set(c);
                return;
            }
            ((JetColor) pp).set("Transparent");
            return;
        case 7:
            // Strip the leading ~@IER7~ marker and turn the next one into \007.
            if (value.startsWith("~@IER7~"))
                value = value.substring("~@IER7~".length()).replaceFirst("~@IER7~", "\007");
            else {
                URL url = null;
                try {
                    url = new URL(value);
                } catch (MalformedURLException ex) {
                }

                if (url != null) {
                    if ((url.toString().startsWith("file://") || url.toString().startsWith("FILE://"))
                            && url.getAuthority().indexOf(":") != -1)
                        value = url.getAuthority() + url.getFile();
                }
            }
            pp.set(value);
            // falls through
        case 13:
            // For legacy area links the value is wrapped in link-parameter form and nothing else
            // is applied.
            if (isLink) {
                pp.set("1:<-1><" + LinkPar.BL_DELIM + ">" + value);
                return;
            }
            // falls through
        case 8:
            // ~@PAR~ markers become LinkPar.DELIM; case 8 then breaks to the JetString step below
            // rather than returning.
            if (value.indexOf("~@PAR~") != -1)
                value = value.replaceAll("~@PAR~", new String(LinkPar.DELIM));

            pp.set(value);
            break;
        case 10:
            // The name is held until initialize has created the naming system, which then applies
            // it.
            instanceNames.put(pp, value);
            return;
        default:
            break;
        }
        // Reached only from case 8 and default; JetString values turn ~@CR7~ markers into \007
        // before the final set.
        if (pp instanceof JetString && value.indexOf("~@CR7~") != -1)
            value = value.replaceAll("~@CR7~", "\007");

        pp.set(value);
    }

    /**
     * Maps a BorderStyle name from BORDERSTYLE_STR_NAMES to the LINESTYLE_ALL_STR_NAMES entry at
     * the same index, but only for the four listed counter codes; every other value is returned
     * unchanged.
     */
    private static String resolveEnumValue(int type, String value, String key, int counter) {

        if (counter == 23 || counter == 18 || counter == 19 || counter == 20) {

            if (key.equals("BorderStyle")) {
                for (int j = 0; j < EnumerationConstant.BORDERSTYLE_STR_NAMES.length; j++) {
                    if (EnumerationConstant.BORDERSTYLE_STR_NAMES[j].equals(value))
                        return EnumerationConstant.LINESTYLE_ALL_STR_NAMES[j];
                }
            }
        }
        return value;
    }

    /**
     * Each search restarts one past the last match because the loop increments i after it jumps to
     * pos; for example "|2|a|b" with '|' gives 3.
     */
    private static int countOccurrences(String expression, char delim) {
        int result = 0;
        for (int i = 0; i < expression.length(); i++) {
            int pos = expression.indexOf(delim, i);
            if (pos > -1) {
                i = pos;
                result++;
            } else
                break;
        }
        return result;
    }

    /**
     * Returns the text after the last underscore, or the whole string if there is none; for
     * example "a_b_c" gives "c".
     */
    private static String stripPrefix(String str) {
        int pos = str.lastIndexOf('_');
        if (pos > -1)
            return str.substring(pos + 1);
        return str;
    }

    /**
     * Returns the value of the first attribute named "Name" in any case, or null if there is none.
     */
    private static String getNameAttribute(Element ele) {
        String result = null;
        String name = null;

        NamedNodeMap attr = ele.getAttributes();

        for (int i = 0; i < attr.getLength(); i++) {
            Node node = attr.item(i);
            name = node.getNodeName();
            if (name.equalsIgnoreCase("Name")) {
                result = node.getNodeValue();
                break;
            }
        }

        return result;
    }

    /**
     * Default mapping from XML Tag Name to ClassName.
     */
    public static final Hashtable mapping = new Hashtable();
    static {
        int i;

        String mapTags[] = ClassType.ClassTag;
        for (i = 0; i < mapTags.length; i++) {
            mapping.put(getTag(mapTags[i]), ClassType.getClassNameByClassTag(mapTags[i]));
        }

        mapping.put(getTag("WherePortion"), "jet.universe.JetUWherePortion");
    }

    /**
     * Uses the resource-defined XML tag when one exists; otherwise names that are not valid XML
     * names are converted by CharTools; either result is trimmed.
     */
    public static String getTag(String from) {
        String tag = JResource.getXMLTag(from);
        if (tag == null)
            tag = CharTools.isValidName(from) ? from : CharTools.getValidName(from);

        return tag.trim();
    }

    /**
     * Creates an instance through the mapped class's public no-argument constructor; an unmapped
     * name and each reflection failure throw their own LoadXSDException, so null is never
     * returned.
     */
    public static JetObject createObject(String name) throws LoadXSDException {
        JetObject obj = null;
        String className = (String) mapping.get(name);
        if (className != null) {
            try {
                obj = (JetObject) Class.forName(className).newInstance();
            } catch (ClassNotFoundException e) {
                throw new LoadXSDException(200010, new String[] { className }, e);
            } catch (InstantiationException e) {
                throw new LoadXSDException(200076, new String[] { className }, e);
            } catch (IllegalAccessException e) {
                throw new LoadXSDException(200077, new String[] { className }, e);
            }
        } else
            throw new LoadXSDException(200011, new String[] { name }, null);

        return obj;

    }

    /**
     * Output goes into outDir if it is a directory, otherwise into its parent; only the last path
     * part of reportName plus suffix is kept as the file name, and the written path is pushed onto
     * writtenPaths.
     */
    private void writeToFile(String outDir) throws WriteFailureException {

        Clocker ck = new Clocker();

        String suff = getExtension(fileName);
        if (!suff.startsWith("."))
            suff = "." + suff;

        String parentDir;
        if (new File(outDir).isDirectory()) {
            parentDir = outDir;
        } else {
            parentDir = new File(outDir).getParent();
        }

        File outfile = new File(parentDir, new File(reportName + suff).getName());
        // Universe roots are prepared before saving; other roots are written as they are.
        if (rootObject instanceof JetUUniverse)
            ((JetUUniverse) rootObject).PrepareBeforeSaveForXMLCat();

        new JetCWriter().write(rootObject, outfile.getAbsolutePath(), reportName);
        writtenPaths.push(outfile.getAbsolutePath());

        ck.output("XML Write to file : " + outfile + " : ");
    }

    /**
     * Drops a trailing ".xml" and returns the text after the last dot, for example "Sales.cat.xml"
     * gives "cat"; with no dot it returns ".cls", which already has the dot writeToFile expects.
     */
    private static String getExtension(String filepath) {
        String ext = ".cls";
        if (filepath.toLowerCase().endsWith(".xml"))
            filepath = filepath.substring(0, filepath.length() - ".xml".length());

        int pos = filepath.lastIndexOf('.');
        if (pos > -1)
            ext = filepath.substring(pos + 1);
        return ext;
    }
    /**
     * Parses the file and returns the rebuilt root without writing anything.
     */
    public static JetObject toObject(String srcfile) throws ReadFailureException, LoadXSDException {
        XMLToObject translator = new XMLToObject(srcfile);
        return translator.getRootObject();
    }
    /**
     * Rebuilds the tree, writes it under desdir, and returns getOutputs().
     */
    public static Vector toObject(String src, String desdir) throws ReadFailureException, LoadXSDException, WriteFailureException {
        XMLToObject translator = new XMLToObject(src);
        translator.writeToFile(desdir);
        return translator.getOutputs();
    }
    /**
     * Only report panels are looked up; the complex type named by reportName supplies the
     * CatalogName value, and any other root gives null.
     */
    public static String getRptCatName(String src) throws ReadFailureException, LoadXSDException {
        XMLToObject translator = new XMLToObject(src);
        if (translator.getRootObject() instanceof JetRptReportPanel) {
            XSComplexType temp = translator.serializer.getComplexType(translator.reportName);
            return temp.getValue("CatalogName");
        }
        return null;
    }
    /**
     * Single Report Translation between XML and Object, including JetCLS or JetCAT.class, JetAcl.class and
     * JetUPrejoins.class
     * @param ins java.io.InputStream
     * @param type int
     * @exception jet.jetc.ReadFailureException if the document cannot be read.
     * @exception jet.export.xml.LoadXSDException if the schema cannot be loaded.
     */
    public static JetObject toObject(InputStream ins, int type) throws ReadFailureException, LoadXSDException {
        // Stream form of toObject; type chooses the bundled schema when the document names no
        // existing schema file.
        XMLToObject translator = new XMLToObject(ins, type);
        return translator.getRootObject();
    }
    /**
     * Constructor
     * @param ins java.io.InputStream
     * @param type int
     * @exception jet.jetc.ReadFailureException if the document cannot be read.
     * @exception jet.export.xml.LoadXSDException if the schema cannot be loaded.
     */
    private XMLToObject(InputStream ins, int type) throws ReadFailureException, LoadXSDException {

        // Type 10 is read regardless of ReportEnv.getTextFile(); every other type needs that
        // setting on.
        if (type != 10 && !ReportEnv.getTextFile())
            throw new ReadFailureException(200073, new String[] { JResource.getMessage("XMLOPEN_RESTRICT") }, null);

        String errorMessage = null;
        try {
            document = XMLTools.getDocument(ins);
        } catch (IOException iExcption) {
            errorMessage = iExcption.getMessage();
            throw new ReadFailureException(200074, iExcption);
        }

        if (document == null) {
            if (LOG.isErrorEnabled()) {
                LOG.error("XMLToObject\n" + (errorMessage == null ? "Fail to parse XML Document!" : errorMessage));
            }
            throw new LoadXSDException(200084);
        }
        checkVersion();
        legacyFormat = (serial < 65553);
        String xsdPath = "";
        boolean isExistSxd = false;
        Attr res = document.getDocumentElement().getAttributeNode(
                "xsi" + XSSerializer.NS_SEPARATOR + SchemaSymbols.XSI_NONAMESPACESCHEMALOCATION);
        if (res != null) {
            String nsPath = res.getValue();
            if (nsPath != null && nsPath.trim().length() > 0) {
                int pos = nsPath.lastIndexOf('/');
                if (pos == -1)
                    pos = nsPath.lastIndexOf('\\');
                if (pos != -1)
                    xsdPath = nsPath;
                else
                    xsdPath = Env.templatePath + nsPath;
                File file = new File(xsdPath);
                if (file.exists()) {
                    try {
                        serializer = loadXSFile(xsdPath);
                        isExistSxd = true;
                    } catch (NullPointerException iExcption) {
                        throw new LoadXSDException(200084);
                    }
                }
            }
        }
        // The type code chooses a bundled schema; 9 and 10 share the report resource, and any
        // other code leaves serializer null, so initialize throws.
        if (!isExistSxd) {
            switch (type) {
            case 2:
                serializer = loadResourceSerializer("resource/images/XCatalog.gif");
                break;
            case 5:
                serializer = loadResourceSerializer("resource/images/XJetUPrejoins.gif");
                break;
            case 4:
                serializer = loadResourceSerializer("resource/images/xAcl.gif");
                break;
            case 10:
                serializer = loadResourceSerializer("resource/images/XReport.gif");
                break;
            case 9:
                serializer = loadResourceSerializer("resource/images/XReport.gif");
                break;
            default:
                break;
            }
        }
        // A fixed placeholder stands in for the file name in error messages, and later in
        // getExtension if writeToFile were called.
        initialize(serializer, "<Unkown Input-Stream>", isExistSxd, xsdPath);
    }

}
