package jet.universe;

import java.util.Vector;

import javax.xml.namespace.QName;

import jet.controls.JetBoolean;
import jet.controls.JetObject;
import jet.controls.JetString;
import jet.log.JRLogger;
import jet.universe.webservice.JetUWSElement;

/**
 * One operation of a web service, as a connection below the web service connection
 * (JetUWebServiceConnection): the XML of the operation's response is read like the XML of an XML
 * connection, through its metadata and its transform to tables. The operation is named by its
 * service, port type and operation names; the elements of its request (JetUWSElement children)
 * tell the values sent, and the input message names the request for WSDL 1.1.
 *
 * The names are kept in the form of QName.toString() ("{namespace}local").
 */
public class JetUWSOperationConnection extends JetUXMLConnection {
    public JetString serviceName = new JetString(this, "ServiceName");
    public JetString portTypeName = new JetString(this, "PortTypeName");
    public JetString operationName = new JetString(this, "OperationName");
    public JetString inputMessageName = new JetString(this, "InputMessageName");
    /** Whether the response is read with its status (the SOAP response as it comes). */
    public JetBoolean useResponseStatus = new JetBoolean(this, "UseResponseStatus");

    private static JRLogger wsLogger = JRLogger.getLogger(JetUWSOperationConnection.class.getName());

    public JetUWSOperationConnection() {
        super();
    }

    private static QName toQName(String s) {
        // Null and empty text both read as null, so an unset name and a cleared name look alike.
        // Text with no "{namespace}" part gives a QName in the empty namespace, and a '{' with no
        // closing '}' makes valueOf throw IllegalArgumentException.
        return s == null || s.length() == 0 ? null : QName.valueOf(s);
    }

    private static String toText(QName name) {
        // Null is stored as "", which toQName reads back as null.
        return name == null ? "" : name.toString();
    }

    public QName getServiceName() {
        return toQName(serviceName.get());
    }

    public void setServiceName(QName name) {
        serviceName.set(toText(name));
    }

    public QName getPortTypeName() {
        return toQName(portTypeName.get());
    }

    public void setPortTypeName(QName name) {
        portTypeName.set(toText(name));
    }

    public QName getOperationName() {
        return toQName(operationName.get());
    }

    public void setOperationName(QName name) {
        operationName.set(toText(name));
    }

    public QName getInputMessageName() {
        return toQName(inputMessageName.get());
    }

    public void setInputMessageName(QName name) {
        inputMessageName.set(toText(name));
    }

    public boolean getUseResponseStatus() {
        return useResponseStatus.get();
    }

    public void setUseResponseStatus(boolean use) {
        useResponseStatus.set(use);
    }

    /** The elements of the request, in order. */
    public JetUWSElement[] getWSElements() {
        Vector v = new Vector();
        Vector children = getChildren();
        for (int i = 0; i < children.size(); i++)
            if (children.elementAt(i) instanceof JetUWSElement)
                v.addElement(children.elementAt(i));
        JetUWSElement[] elements = new JetUWSElement[v.size()];
        v.copyInto(elements);
        return elements;
    }

    /** Replaces the elements of the request; null entries are left out. */
    public void setWSElements(JetUWSElement[] elements) {
        // The old elements are removed first, which clears their parent. The given elements are
        // then added after any other children, so passing the same elements back moves them to the
        // end.
        JetUWSElement[] old = getWSElements();
        for (int i = 0; i < old.length; i++)
            remove(old[i]);
        // A null array only removes the elements. An element given twice is added once, because
        // add ignores a child already present.
        for (int i = 0; elements != null && i < elements.length; i++)
            if (elements[i] != null)
                add((JetObject) elements[i]);
    }

    /** The number of table views of the operation. */
    public int getTableSize() {
        return getTableViews().size();
    }

    /**
     * Adds a table view for each relation model of the operation's transform schema, as the
     * operation is added to its web service connection. A failure is logged.
     */
    public void addTableViewsDirectly() {
        // With no transform schema, no table view is added and nothing is logged.
        if (getTransformRelationSchema() == null)
            return;
        try {
            addTableViews("", getTransformRelationSchema().getResourceName(), null,
                    JetUUniverse.TYPE_TABLE);
        } catch (Exception e) {
            // The failure is logged with an empty message and not thrown, so the caller is not
            // told of it.
            wsLogger.error("", e);
        }
    }

    public String getInstancePrefix() {
        return "WSOperationConnection";
    }
}
