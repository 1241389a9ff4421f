/*
 * Checks the SQL text SqlBuilder writes for a query description and for a stored-procedure call,
 * and runs the select against an in-memory HSQLDB table to show the text works. Each test gets its
 * RdbConnection from connection, which sets a double-quote quote character and a qualify-name type
 * before initializing it.
 */
package com.mirevo.dataservice.relational.datasource.relational;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

import com.mirevo.dataservice.api.schema.relational.datasource.JDSDataField;
import com.mirevo.dataservice.relational.datasource.ParameterMapping;
import com.mirevo.dataservice.schema.relational.RelationModel;
import com.mirevo.dataservice.schema.relational.datasource.relational.RdbConnection;
import com.mirevo.dataservice.schema.relational.datasource.relational.RdbDataField;
import com.mirevo.dataservice.schema.relational.datasource.relational.RdbRelationModel;

import jet.dataengine8.core.queryengine.querybuilder.info.SQLBuilderInfo;

/** The SQL written for a relational query runs on the database and brings its rows back. */
public class SqlBuilderTest {

    /**
     * Builds a connection descriptor whose quote character is a double quote, so names with spaces
     * come out quoted. The qualify type passed in decides whether names carry the schema: with 2
     * the expected SQL has the PUBLIC prefix, and with 1 the expected call has none.
     */
    private static RdbConnection connection(int qualifyType) {
        RdbConnection conn = new RdbConnection("Conn");
        conn.setQuoteChar("\"");
        conn.setDBQualifyNameType(qualifyType);
        conn.initConnection();
        return conn;
    }

    @Test
    public void selectRunsOnTheDatabase() throws Exception {
        // Loads the HSQLDB driver. The mem URL gives a database that lives only in this JVM, so
        // the test needs no outside setup.
        Class.forName("org.hsqldb.jdbc.JDBCDriver");
        Connection c = DriverManager.getConnection("jdbc:hsqldb:mem:sqlbuilder", "SA", "");
        Statement st = c.createStatement();
        // The quoted column name keeps its space and case, which the builder must reproduce with
        // the quote character.
        st.execute("CREATE TABLE ORDERS (ORDER_ID INT PRIMARY KEY, \"Customer Name\" VARCHAR(40))");
        st.execute("INSERT INTO ORDERS VALUES (1, 'A'), (2, 'B'), (3, 'C')");

        RdbRelationModel orders = new RdbRelationModel("ORDERS");
        orders.setSchemaName("PUBLIC");
        RdbDataField id = new RdbDataField("ORDER_ID");
        id.setRelationModel(orders);
        RdbDataField customer = new RdbDataField("Customer Name");
        customer.setRelationModel(orders);
        // The filter and order texts are placed verbatim after WHERE and ORDER BY, as the expected
        // string shows, while field and table names are qualified with schema and table.
        SQLBuilderInfo info = new SQLBuilderInfo(connection(2), null, new JDSDataField[] { id, customer },
                new RelationModel[] { orders }, "ORDER_ID > 1", null, null, null, "ORDER_ID DESC", null, false,
                false, null, null, "Data", "Orders");
        String sql = new SqlBuilder(info).getSqlStatement();

        assertEquals("SELECT PUBLIC.ORDERS.ORDER_ID, PUBLIC.ORDERS.\"Customer Name\" FROM PUBLIC.ORDERS"
                + " WHERE ORDER_ID > 1 ORDER BY ORDER_ID DESC", sql);
        // Of IDs 1, 2 and 3 the filter keeps 2 and 3. Descending order puts 3 (customer C) first
        // and 2 second, and then there are no more rows.
        ResultSet rs = st.executeQuery(sql);
        assertTrue(rs.next());
        assertEquals("C", rs.getString(2));
        assertTrue(rs.next());
        assertEquals(2, rs.getInt(1));
        assertFalse(rs.next());
        c.close();
    }

    @Test
    public void procedureCallHasAPlaceholderAParameter() {
        // Two parameter mappings, even as null array entries, give two ? placeholders. The name
        // with a space is quoted and prefixed with the schema.
        String sql = new SqlBuilder(connection(2), "GET ORDERS", "PUBLIC", null, new ParameterMapping[2]).getSqlStatement();
        assertEquals("{call PUBLIC.\"GET ORDERS\"(?, ?)}", sql);
        // With null mappings the call has no parentheses at all.
        assertEquals("{call GET_ORDERS}", new SqlBuilder(connection(1), "GET_ORDERS", "PUBLIC", null, null).getSqlStatement());
    }
}
