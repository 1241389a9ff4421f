/*
 * Starts a chain of reflective steps from a handler class named by string, and adds the handler
 * name and its static flag to the binary and XML forms written by the base class. exec loads the
 * class, builds an instance through its no-argument constructor unless the handler is static,
 * hands class and instance to the inherited two-argument exec, and, when a following step is set,
 * passes that result to its deepExec.
 */
package com.mirevo.jdbc.model;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.reflect.InvocationTargetException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The first step of a table's accessing path: the method is called on the handler class itself
 * when the handler is static, otherwise on a new handler object.
 */
public class DirectAccessingPath
extends AbstractAccessingPath {
    protected static final String tag = "DirectAccessPath";
    private String handler;
    private boolean staticHandler;

    public void setHandler(String handler) {
        this.handler = handler;
    }

    public String getHandler() {
        return this.handler;
    }

    public void setStaticHandler(boolean staticHandler) {
        this.staticHandler = staticHandler;
    }

    public boolean isStaticHandler() {
        return this.staticHandler;
    }

    /**
     * Runs the whole chain from the handler and returns the result of its last step.
     */
    public Object exec() throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        Class clazz = Class.forName(this.handler);
        Object handlerObject = null;
        if (!this.staticHandler) {
            try {
                // Needs an accessible no-argument constructor; an InstantiationException is
                // wrapped in InvocationTargetException so callers see the same exceptions as from
                // a failing step.
                handlerObject = clazz.newInstance();
            } catch (InstantiationException e) {
                throw new InvocationTargetException(e);
            }
        }
        Object object = this.exec(clazz, handlerObject);
        if (this.next != null) {
            object = this.next.deepExec(object);
        }
        return object;
    }

    public void deepDup(AbstractAccessingPath abstractAccessingPath) {
        super.deepDup(abstractAccessingPath);
        // The handler fields are copied only when the target is also a direct path; any other
        // target gets just the base fields.
        if (abstractAccessingPath instanceof DirectAccessingPath) {
            ((DirectAccessingPath)abstractAccessingPath).handler = this.handler;
            ((DirectAccessingPath)abstractAccessingPath).staticHandler = this.staticHandler;
        }
    }

    public void write(ObjectOutput objectOutput) throws IOException {
        // Order must match read: handler, static flag, then the base fields. writeUTF throws on a
        // null handler, so it must be set before writing.
        objectOutput.writeUTF(this.handler);
        objectOutput.writeBoolean(this.staticHandler);
        super.write(objectOutput);
    }

    public void read(ObjectInput objectInput, int version) throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException {
        this.handler = objectInput.readUTF();
        this.staticHandler = objectInput.readBoolean();
        super.read(objectInput, version);
    }

    public Element getXMLNode(Document document) {
        Element element = document.createElement(tag);
        element.setAttribute("Handler", this.handler);
        // Written as "true" or "false"; setXMLNode compares with "true", so a missing or different
        // attribute reads back as non-static.
        element.setAttribute("StaticHandler", "" + this.staticHandler);
        this.writeXMLNode(element, document);
        return element;
    }

    public void setXMLNode(Element element) {
        // An element of another tag is ignored and leaves every field unchanged.
        if (Table.withTag(element, tag) != null) {
            this.handler = Table.attribute(element.getAttributes(), "Handler");
            this.staticHandler = "true".equals(Table.attribute(element.getAttributes(), "StaticHandler"));
            this.readXMLNode(element);
        }
    }
}
