/*
 * Checks when CompareTo reports two connection or column keys as Equals or NotEquals. JDBC keys
 * built by key share driver, user and URL and differ only in connection type and password, so each
 * assertion isolates the field it varies. JNDI, connection-info and XML keys, and column keys with
 * their table keys and mapping names, are then varied one field at a time.
 */
package jet.universe.tools.impl;

import static org.junit.Assert.*;

import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;

import jet.universe.tools.IConnectionKey.ConnectionType;
import jet.universe.tools.JinfonetComparable.CompareResult;

public class ConnectionKeyImplTest {

	/**
	 * Driver, user and URL are fixed here, so a test that wants another value sets it on the
	 * returned key.
	 */
	private ConnectionKeyImpl key(ConnectionType type, String password) {
		ConnectionKeyImpl key = new ConnectionKeyImpl();
		key.setConnectionType(type);
		key.setDriverClassName("org.hsqldb.jdbc.JDBCDriver");
		key.setUserName("SA");
		key.setPassword(password);
		key.setUrl("jdbc:hsqldb:mem:sales");
		return key;
	}

	@Test
	public void catalogConnectionsMustAlsoShareThePassword() {
		assertEquals(CompareResult.Equals, key(ConnectionType.JDBC_Catalog, "a").CompareTo(key(ConnectionType.JDBC_Catalog, "a")));
		assertEquals(CompareResult.NotEquals, key(ConnectionType.JDBC_Catalog, "a").CompareTo(key(ConnectionType.JDBC_Catalog, "b")));
		// connections of two JDBC kinds are judged on driver, user and URL alone
		assertEquals(CompareResult.Equals, key(ConnectionType.JDBC_Catalog, "a").CompareTo(key(ConnectionType.JDBC_Object, "b")));
		// Same type and password as the key it is compared with, so only the URL differs.
		ConnectionKeyImpl otherUrl = key(ConnectionType.JDBC_Catalog, "a");
		otherUrl.setUrl("jdbc:hsqldb:mem:other");
		assertEquals(CompareResult.NotEquals, key(ConnectionType.JDBC_Catalog, "a").CompareTo(otherUrl));
	}

	/**
	 * JNDI keys, which have no driver class name, must also share the data source name and the
	 * password; keys given by connection info must share the password and can be compared at all.
	 */
	@Test
	public void jndiAndConnectionInfoKeysMustAlsoShareTheirOwnFields() {
		ConnectionKeyImpl jndi = key(ConnectionType.JDBC_JNDI, "a");
		// Both JNDI keys clear the driver class name; the asserts below then vary the data source
		// name and the password one at a time.
		jndi.setDriverClassName(null);
		jndi.setJndiDataSourceName("jdbc/sales");
		ConnectionKeyImpl same = key(ConnectionType.JDBC_JNDI, "a");
		same.setDriverClassName(null);
		same.setJndiDataSourceName("jdbc/sales");
		assertEquals(CompareResult.Equals, jndi.CompareTo(same));
		same.setJndiDataSourceName("jdbc/other");
		assertEquals(CompareResult.NotEquals, jndi.CompareTo(same));
		// Restoring the name before changing the password leaves the password as the only
		// difference in the next assert.
		same.setJndiDataSourceName("jdbc/sales");
		same.setPassword("b");
		assertEquals(CompareResult.NotEquals, jndi.CompareTo(same));
		assertEquals(CompareResult.Equals, key(ConnectionType.JDBC_ConnectionInfo, "a").CompareTo(key(ConnectionType.JDBC_ConnectionInfo, "a")));
		assertEquals(CompareResult.NotEquals, key(ConnectionType.JDBC_ConnectionInfo, "a").CompareTo(key(ConnectionType.JDBC_ConnectionInfo, "b")));
	}

	@Test
	public void xmlSourcesMatchOnlyBySameInstanceUri() {
		ConnectionKeyImpl uri = new ConnectionKeyImpl();
		uri.setConnectionType(ConnectionType.XMLDataSource_URI);
		uri.setInstanceUri("file:/data/orders.xml");
		uri.setUrl("file:/data/orders.xsd");
		ConnectionKeyImpl same = new ConnectionKeyImpl();
		same.setConnectionType(ConnectionType.XMLDataSource_URI);
		same.setInstanceUri("file:/data/orders.xml");
		same.setUrl("file:/data/orders.xsd");
		assertEquals(CompareResult.Equals, uri.CompareTo(same));
		// Checked in both orders: an XML key and a JDBC key are NotEquals whichever one CompareTo
		// is called on.
		assertEquals(CompareResult.NotEquals, uri.CompareTo(key(ConnectionType.JDBC_Catalog, "a")));
		assertEquals(CompareResult.NotEquals, key(ConnectionType.JDBC_Catalog, "a").CompareTo(uri));
		// a stream given by the application is never taken for another one
		ConnectionKeyImpl stream = new ConnectionKeyImpl();
		stream.setConnectionType(ConnectionType.XMLDataSource_InputFactory);
		assertEquals(CompareResult.NotEquals, stream.CompareTo(stream));
	}

	@Test
	public void columnsOfTheSameTableUnderOtherMappingNamesAreEqual() {
		TableKeyImpl orders = new TableKeyImpl();
		// The two table keys differ in the case of table and schema names, and only the second has
		// a mapping name, yet their columns compare Equals.
		orders.setTableName("ORDERS");
		orders.setSchemaName("APP");
		TableKeyImpl ordersAgain = new TableKeyImpl();
		ordersAgain.setTableName("orders");
		ordersAgain.setSchemaName("app");
		ordersAgain.setMappingName(new MappingNameImpl("Orders2"));
		ColumnKeyImpl a = new ColumnKeyImpl();
		a.setColumnName("ID");
		a.setTableKey(orders);
		a.setMappingName(new MappingNameImpl("Orders_ID"));
		ColumnKeyImpl b = new ColumnKeyImpl();
		b.setColumnName("id");
		b.setTableKey(ordersAgain);
		assertEquals(CompareResult.Equals, a.CompareTo(b));
		// With no table key on b, the same column names no longer match.
		b.setTableKey(null);
		assertEquals(CompareResult.NotEquals, a.CompareTo(b));
		// The mapping name given as Orders_ID equals one made from orders_id.
		assertEquals(new MappingNameImpl("orders_id"), a.getMappingName());
	}

	/** Query keys compare their sets of column keys, so equal column keys must hash alike. */
	@Test
	public void equalColumnsAreFoundInASet() {
		ColumnKeyImpl a = new ColumnKeyImpl();
		a.setColumnName("ID");
		a.setMappingName(new MappingNameImpl("Orders_ID"));
		ColumnKeyImpl b = new ColumnKeyImpl();
		b.setColumnName("id");
		HashSet columns = new HashSet();
		columns.add(b);
		// b has no mapping name and a lower-case column name, so this Equals holds only if the set
		// lookup matches a despite the name's case and the missing mapping name.
		assertEquals(CompareResult.Equals, QueryToolkits.compareTo(Collections.singleton(a), columns));
	}
}
