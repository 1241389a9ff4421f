/*
 * Checks AbstractAccessingPath, a chain of method calls applied to an object, and the Column that
 * holds one. Both must survive binary and XML round trips, and a cached method must be looked up
 * again when the class or the name changes. Dynamic parameters must be listed with their SQL type.
 * Most tests use a two-step chain that calls substring(2) and then length.
 */
package com.mirevo.jdbc.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.ResultSetMetaData;
import java.sql.Types;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AbstractAccessingPathTest {
    private static AbstractAccessingPath substringPath() {
        AbstractAccessingPath path = new AbstractAccessingPath();
        path.setMethod("substring");
        path.setParameterNames(new String[] { "begin" });
        path.setParameterTypes(new Class[] { Integer.TYPE });
        // begin defaults to 2 and is not dynamic, so deepExec on "hello" gives "llo" and then its
        // length, 3.
        path.setDefaultValues(new Object[] { new Integer(2) });
        path.setDynDefines(new boolean[] { false });
        AbstractAccessingPath next = new AbstractAccessingPath();
        next.setMethod("length");
        path.setNextPath(next);
        return path;
    }

    @Test
    public void columnSurvivesBinaryRoundTrip() throws Exception {
        Column column = new Column("name", Types.VARCHAR, 20, 0, ResultSetMetaData.columnNullable, false);
        column.setAccessingPath(substringPath());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        column.write(out);
        out.close();

        Column read = new Column();
        read.read(new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())), 1);
        assertEquals("name", read.getColName());
        assertEquals(Types.VARCHAR, read.getSqlType());
        assertEquals(20, read.getPrecision());
        // A result of 3 shows that both steps and the default 2 were read back.
        assertEquals(new Integer(3), read.getAccessingPath().deepExec("hello"));
        // a null related column comes back as ""
        assertArrayEquals(new String[] { "" }, read.getAccessingPath().getRelatedColumns());
    }

    @Test
    public void columnSurvivesXmlRoundTrip() throws Exception {
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        // Type, scale, nullability and the currency flag all differ from the binary test's column,
        // so each attribute is shown to be read back from the XML.
        Column column = new Column("name", Types.DOUBLE, 8, 2, ResultSetMetaData.columnNoNulls, true);
        column.setAccessingPath(substringPath());
        Element element = column.getXMLNode(document);

        Column read = new Column();
        read.setXMLNode(element);
        assertEquals(Types.DOUBLE, read.getSqlType());
        assertEquals(2, read.getScale());
        assertEquals(ResultSetMetaData.columnNoNulls, read.isNullable());
        assertEquals(true, read.isCurrency());
        assertEquals(new Integer(3), read.getAccessingPath().deepExec("hello"));
    }

    @Test
    public void stepWithoutParametersKeepsItsNextStepInXml() throws Exception {
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        AbstractAccessingPath path = new AbstractAccessingPath();
        path.setMethod("trim");
        AbstractAccessingPath next = new AbstractAccessingPath();
        next.setMethod("length");
        path.setNextPath(next);

        AbstractAccessingPath read = new AbstractAccessingPath();
        read.setXMLNode(path.getXMLNode(document));
        assertNotNull(read.getNextPath());
        // " ab " trims to "ab" of length 2, a result reached only if the length step after trim
        // was kept.
        assertEquals(new Integer(2), read.deepExec(" ab "));
    }

    @Test
    public void cachedMethodIsNotUsedOnAnotherClass() throws Exception {
        AbstractAccessingPath path = new AbstractAccessingPath();
        path.setMethod("length");
        path.setParameterTypes(new Class[0]);
        assertEquals(new Integer(3), path.exec("abc"));
        // String's length method cannot be invoked on a StringBuffer, so getting 2 here means the
        // method was looked up again for the new class.
        assertEquals(new Integer(2), path.exec(new StringBuffer("xy")));
        // a changed method name is looked up again
        path.setMethod("isEmpty");
        assertEquals(Boolean.FALSE, path.exec("abc"));
    }

    @Test
    public void dynamicParametersAreListedAndSetByName() {
        AbstractAccessingPath path = substringPath();
        // Marking begin as dynamic is what puts it in the list filled below.
        path.setDynDefines(new boolean[] { true });
        java.util.Vector descs = new java.util.Vector();
        path.getParameterDescs(descs);
        assertEquals(1, descs.size());
        ParameterDesc desc = (ParameterDesc) descs.elementAt(0);
        assertEquals("begin", desc.name);
        // Integer.TYPE maps to Types.INTEGER.
        assertEquals(Types.INTEGER, desc.sqlType);
        // The length step has no parameters of its own, so its names stay null.
        assertNull(path.getNextPath().getParameterNames());
    }
}
