/*
 * Describes one reflective call step: a public method name with parameter types and argument
 * values, linked through next into a chain. deepExec runs the chain step by step, and each step's
 * return value becomes the target of the next. The chain is saved and restored in two ways, binary
 * through write and read and XML through getXMLNode and setXMLNode, and each recurses into next.
 * Parameters flagged in dynDefines are exposed as ParameterDesc entries and later overwritten with
 * values supplied for them. The resolved Method is cached and is cleared whenever the method name,
 * parameter types or argument array is replaced.
 */
package com.mirevo.jdbc.model;

import com.mirevo.jdbc.util.DataTools;
import com.mirevo.jdbc.util.TypeTools;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Vector;

import jet.connect.DbValue;
import jet.log.JRLogger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AbstractAccessingPath
implements ModelObject {
    /**
     * Writes the method name, a short parameter count, then five entries per parameter (type name,
     * name, argument object, dynamic flag, and related column or an empty string), and finally a
     * flag plus the next step's class name before recursing into it. When parameterNames is set,
     * the other arrays except relatedColumns must be at least as long.
     */
    public void write(ObjectOutput objectOutput) throws IOException {
        objectOutput.writeUTF(this.method);
        int n = this.parameterNames != null ? this.parameterNames.length : 0;
        objectOutput.writeShort(n);
        if (n != 0) {
            int i = 0;
            while (i < n) {
                objectOutput.writeUTF(TypeTools.getParamType(this.parameterTypes[i]));
                objectOutput.writeUTF(this.parameterNames[i]);
                objectOutput.writeObject(this.defaultValues[i]);
                objectOutput.writeBoolean(this.dynDefines[i]);
                objectOutput.writeUTF(this.relatedColumns == null || this.relatedColumns[i] == null ? "" : this.relatedColumns[i]);
                ++i;
            }
        }
        boolean hasNext = this.next != null;
        objectOutput.writeBoolean(hasNext);
        if (hasNext) {
            objectOutput.writeUTF(this.next.getClass().getName());
            this.next.write(objectOutput);
        }
    }

    /**
     * Mirrors write field for field, so the two must change together; a null related column comes
     * back as an empty string. The next step's class is loaded without initialising it and must be
     * AbstractAccessingPath or a subclass with a public no-argument constructor; it is then
     * instantiated and read with the same version.
     */
    public void read(ObjectInput objectInput, int version) throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException {
        this.version = version;
        this.method = objectInput.readUTF();
        short s = objectInput.readShort();
        if (s != 0) {
            int i;
            this.parameterTypes = new Class[s];
            this.parameterNames = new String[s];
            this.defaultValues = new Object[s];
            this.dynDefines = new boolean[s];
            this.relatedColumns = new String[s];
            i = 0;
            while (i < s) {
                this.parameterTypes[i] = TypeTools.getClass(objectInput.readUTF());
                this.parameterNames[i] = objectInput.readUTF();
                this.defaultValues[i] = objectInput.readObject();
                this.dynDefines[i] = objectInput.readBoolean();
                this.relatedColumns[i] = objectInput.readUTF();
                ++i;
            }
        }
        if (objectInput.readBoolean()) {
            String nextClassName = objectInput.readUTF();
            Class nextClass = Class.forName(nextClassName, false, AbstractAccessingPath.class.getClassLoader());
            if (!AbstractAccessingPath.class.isAssignableFrom(nextClass)) {
                throw new InstantiationException(nextClassName);
            }
            this.next = (AbstractAccessingPath)nextClass.newInstance();
            this.next.read(objectInput, version);
        }
    }

    public void setNextPath(AbstractAccessingPath nextPath) {
        this.next = nextPath;
    }

    public AbstractAccessingPath getNextPath() {
        return this.next;
    }

    /**
     * Replacing the name clears the cached Method, so the next exec looks it up again.
     */
    public void setMethod(String method) {
        this.method = method;
        this.cachedMethod = null;
    }

    public String getMethod() {
        return this.method;
    }

    public void setParameterNames(String[] parameterNames) {
        this.parameterNames = parameterNames;
    }

    public String[] getParameterNames() {
        return this.parameterNames;
    }

    public void setParameterTypes(Class[] parameterTypes) {
        this.parameterTypes = parameterTypes;
        this.cachedMethod = null;
    }

    public Class[] getParameterTypes() {
        return this.parameterTypes;
    }

    public void setDefaultValues(Object[] defaultValues) {
        this.defaultValues = defaultValues;
        this.cachedMethod = null;
    }

    public Object[] getDefaultValues() {
        return this.defaultValues;
    }

    public void setRelatedColumns(String[] relatedColumns) {
        this.relatedColumns = relatedColumns;
    }

    public String[] getRelatedColumns() {
        return this.relatedColumns;
    }

    public void setDynDefines(boolean[] dynDefines) {
        this.dynDefines = dynDefines;
    }

    public boolean[] getDynDefines() {
        return this.dynDefines;
    }

    /**
     * The Method is looked up once and reused while the class has it.
     */
    public Method getMethod(Class clazz) throws NoSuchMethodException {
        // The cache is kept when its declaring class equals or is a supertype of the given class;
        // an unrelated class replaces it, so alternating between unrelated classes forces a lookup
        // each time.
        if (this.cachedMethod == null || !this.cachedMethod.getDeclaringClass().isAssignableFrom(clazz)) {
            this.cachedMethod = clazz.getMethod(this.method, this.parameterTypes);
        }
        return this.cachedMethod;
    }

    /**
     * Only public methods, inherited ones included, are found, because lookup uses
     * Class.getMethod. The defaultValues array is passed as the argument list, so its length and
     * element types must fit parameterTypes; a null array suits a method with no arguments.
     */
    public final Object exec(Class clazz, Object object) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        if (this.cachedMethod == null || !this.cachedMethod.getDeclaringClass().isAssignableFrom(clazz)) {
            this.cachedMethod = clazz.getMethod(this.method, this.parameterTypes);
        }
        // For a readXML step on the XMLReader class, a positive version other than 65537 is first
        // pushed to the target through its setVersion method.
        if (this.method.equals("readXML") && clazz.getName().equals("com.mirevo.jdbc.xml.XMLReader") && this.version != 65537 && this.version > 0) {
            clazz.getMethod("setVersion", Integer.TYPE).invoke(object, new Integer(this.version));
        }
        return this.cachedMethod.invoke(object, this.defaultValues);
    }

    public Object exec(Object object) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        return this.exec(object.getClass(), object);
    }

    /**
     * Runs this step on object and hands the result to the rest of the chain; a null result before
     * the last step ends in NullPointerException, since exec asks the target for its class.
     */
    public Object deepExec(Object object) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        Object result = this.exec(object);
        if (this.next != null) {
            result = this.next.deepExec(result);
        }
        return result;
    }

    /**
     * Copies this path into the given one: every array gets a fresh copy, but the argument objects
     * inside defaultValues are shared. The next step is rebuilt through its own class's
     * no-argument constructor and copied recursively; if creating it fails, the error is printed
     * and the target keeps its former next. tempResult, the cached Method and version are not
     * copied.
     */
    public void deepDup(AbstractAccessingPath abstractAccessingPath) {
        abstractAccessingPath.method = this.method;
        abstractAccessingPath.parameterNames = this.parameterNames == null ? null : new String[this.parameterNames.length];
        if (this.parameterNames != null) {
            System.arraycopy(this.parameterNames, 0, abstractAccessingPath.parameterNames, 0, this.parameterNames.length);
        }
        abstractAccessingPath.parameterTypes = this.parameterTypes == null ? null : new Class[this.parameterTypes.length];
        if (this.parameterTypes != null) {
            System.arraycopy(this.parameterTypes, 0, abstractAccessingPath.parameterTypes, 0, this.parameterTypes.length);
        }
        abstractAccessingPath.defaultValues = this.defaultValues == null ? null : new Object[this.defaultValues.length];
        if (this.defaultValues != null) {
            System.arraycopy(this.defaultValues, 0, abstractAccessingPath.defaultValues, 0, this.defaultValues.length);
        }
        abstractAccessingPath.relatedColumns = this.relatedColumns == null ? null : new String[this.relatedColumns.length];
        if (this.relatedColumns != null) {
            System.arraycopy(this.relatedColumns, 0, abstractAccessingPath.relatedColumns, 0, this.relatedColumns.length);
        }
        abstractAccessingPath.dynDefines = this.dynDefines == null ? null : new boolean[this.dynDefines.length];
        if (this.dynDefines != null) {
            System.arraycopy(this.dynDefines, 0, abstractAccessingPath.dynDefines, 0, this.dynDefines.length);
        }
        if (this.next != null) {
            try {
                abstractAccessingPath.next = (AbstractAccessingPath)this.next.getClass().newInstance();
                this.next.deepDup(abstractAccessingPath.next);
            }
            catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    public void setTempResult(Object object) {
        this.tempResult = object;
    }

    public Object getTempResult() {
        return this.tempResult;
    }

    /**
     * Appends one descriptor per dynamic parameter, carrying its mapped SQL type and current
     * argument, first for this step and then for the following steps in chain order.
     */
    public void getParameterDescs(Vector vector) {
        int n = this.parameterNames != null ? this.parameterNames.length : 0;
        int i = 0;
        while (i < n) {
            if (this.dynDefines[i]) {
                vector.addElement(new ParameterDesc(this.parameterNames[i], TypeTools.mapClassToSQLType(this.parameterTypes[i]), this.defaultValues[i]));
            }
            ++i;
        }
        if (this.next != null) {
            this.next.getParameterDescs(vector);
        }
    }

    /**
     * Each dynamic parameter is found with a probe that carries only its name, so matching rests
     * on ParameterDesc equality. The match is removed, so a repeated name in a later step takes
     * the next entry. Its value, cast to DbValue, is converted to the parameter type; a conversion
     * failure is printed and the old argument stays. The array is changed in place, so the cached
     * Method is kept.
     */
    public void setParameters(Vector vector) {
        int index;
        int count = this.parameterNames != null ? this.parameterNames.length : 0;
        int i = 0;
        while (i < count) {
            if (this.dynDefines[i]) {
                index = vector.indexOf(new ParameterDesc(this.parameterNames[i], -1, null));
                ParameterDesc parameterDesc = (ParameterDesc)vector.elementAt(index);
                vector.removeElementAt(index);
                try {
                    this.defaultValues[i] = DataTools.getParamValue(this.parameterTypes[i], (DbValue)parameterDesc.defaultValue);
                }
                catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
            ++i;
        }
        if (this.next != null) {
            this.next.setParameters(vector);
        }
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getVersion() {
        return this.version;
    }

    public Element getXMLNode(Document document) {
        Element element = document.createElement("AbstractAccessPath");
        this.writeXMLNode(element, document);
        return element;
    }

    /**
     * Each parameter becomes a Parameter child whose text is its position, which readXMLNode uses
     * to place it. Arguments are written as text, so a null argument becomes the string null. The
     * next step is nested as a child element after all the parameters.
     */
    protected void writeXMLNode(Element element, Document document) {
        element.setAttribute("ExeMethod", this.method);
        if (this.parameterNames != null) {
            int n = 0;
            while (n < this.parameterNames.length) {
                Element parameter = document.createElement("Parameter");
                parameter.setAttribute("Type", TypeTools.getParamType(this.parameterTypes[n]));
                parameter.setAttribute("Name", this.parameterNames[n]);
                parameter.setAttribute("DefaultValue", "" + this.defaultValues[n]);
                parameter.setAttribute("isDynamic", "" + this.dynDefines[n]);
                if (this.relatedColumns != null && this.relatedColumns[n] != null) {
                    parameter.setAttribute("RelatedColumns", this.relatedColumns[n]);
                }
                parameter.appendChild(document.createTextNode(n + ""));
                element.appendChild(parameter);
                ++n;
            }
        }
        if (this.next != null) {
            element.appendChild(this.next.getXMLNode(document));
        }
    }

    public void setXMLNode(Element element) {
        if (Table.withTag(element, tag) != null) {
            this.readXMLNode(element);
        }
    }

    /**
     * Parameters are placed by the index in their text rather than by document order, so each
     * index must fall between 0 and the count minus 1. A type that cannot be resolved is logged
     * and left null, and a failed value conversion is logged and leaves the argument null. The
     * next step comes from Table.readAccessingPath on this element.
     */
    protected void readXMLNode(Element element) {
        this.method = Table.attribute(element.getAttributes(), "ExeMethod");
        NodeList nodeList = element.getElementsByTagName("Parameter");
        // The list also holds the parameters of the next steps, which follow this step's own.
        int n = 0;
        while (n < nodeList.getLength() && nodeList.item(n).getParentNode() == element) {
            ++n;
        }
        if (n > 0) {
            this.parameterNames = new String[n];
            this.dynDefines = new boolean[n];
            this.parameterTypes = new Class[n];
            this.defaultValues = new Object[n];
            this.relatedColumns = new String[n];
            int i = 0;
            while (i < n) {
                Node node = nodeList.item(i);
                int paramIndex = Integer.parseInt(node.getFirstChild().getNodeValue());
                NamedNodeMap attributes = node.getAttributes();
                try {
                    this.parameterTypes[paramIndex] = TypeTools.getClass(Table.attribute(attributes, "Type"));
                }
                catch (ClassNotFoundException classNotFoundException) {
                    if (logger.isErrorEnabled()) {
                        logger.error("", classNotFoundException);
                    }
                }
                this.parameterNames[paramIndex] = Table.attribute(attributes, "Name");
                try {
                    this.defaultValues[paramIndex] = DataTools.getParamValue(this.parameterTypes[paramIndex], Table.attribute(attributes, "DefaultValue"));
                }
                catch (InstantiationException instantiationException) {
                    if (logger.isErrorEnabled()) {
                        logger.error("", instantiationException);
                    }
                }
                catch (IllegalAccessException illegalAccessException) {
                    if (logger.isErrorEnabled()) {
                        logger.error("", illegalAccessException);
                    }
                }
                this.dynDefines[paramIndex] = new Boolean(Table.attribute(attributes, "isDynamic"));
                if (attributes.getNamedItem("RelatedColumns") != null) {
                    this.relatedColumns[paramIndex] = Table.attribute(attributes, "RelatedColumns");
                }
                ++i;
            }
        }
        this.next = Table.readAccessingPath(element);
    }

    private static JRLogger logger;
    protected AbstractAccessingPath next;
    private String method;
    private String[] parameterNames;
    private Class[] parameterTypes;
    private Object[] defaultValues;
    private String[] relatedColumns;
    private boolean[] dynDefines;
    /**
     * Holds a value set from outside; it is not part of write, the XML form or deepDup.
     */
    private transient Object tempResult;
    /**
     * Resolved Method for the current name and types; setMethod, setParameterTypes and
     * setDefaultValues clear it.
     */
    private Method cachedMethod;
    /**
     * Set by read and passed down the chain; exec checks it only for the readXML case.
     */
    private int version;
    protected static final String tag = "AbstractAccessPath";

    static {
        logger = JRLogger.getLogger(com.mirevo.jdbc.model.AbstractAccessingPath.class.getName());
    }
}
