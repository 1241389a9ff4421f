package com.mirevo.jdbc.obj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.mirevo.jdbc.txt.TableWizard;

import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ObjectDriverTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The odf path of an object URL follows the catalog folder it was given, an absolute path
	 * stays, and other URLs name no odf file.
	 */
	@Test
	public void odfPathFollowsCatalog() {
		ObjectDriver driver = new ObjectDriver();
		// The ";cache=false" suffix is not part of the odf path.
		String url = "jdbc:mirevo:object:data/orders.odf;cache=false";
		driver.setOdfPath("/cat/new" + File.separator, url);
		// A second driver sees the folder set on the first one, and the relative path is resolved
		// in it.
		assertEquals(new File("/cat/new", "data/orders.odf").getPath(), new ObjectDriver().parseUrl(url));
		String abs = new File("/abs/x.odf").getAbsolutePath();
		// An absolute path is returned as given.
		assertEquals(abs, driver.parseUrl("jdbc:mirevo:object:" + abs));
		assertNull(driver.parseUrl("jdbc:hsqldb:mem:x"));
		// The object prefix with nothing after it gives null as well.
		assertNull(driver.parseUrl("jdbc:mirevo:object:"));
	}

	/**
	 * The model TableWizard writes of a folder of CSV files is read through the object driver: a
	 * SELECT of one table, and one of two tables joined in its WHERE clause with a condition.
	 */
	@Test
	public void selectsTheRowsOfTheModelOfACsvFolder() throws Exception {
		File csv = folder.newFolder("csv");
		// The quoted "Smith, John" keeps its comma as part of the value.
		write(new File(csv, "customers.csv"), "ID,Name,City\n1,\"Smith, John\",Lima\n2,Anna,Oslo\n3,Lee,Paris\n");
		// The orders are not in OrderNo order, and order 102 is below the Amount > 20 condition.
		write(new File(csv, "orders.csv"), "OrderNo,Customer,Amount\n100,1,250.0\n102,1,10\n101,2,99.5\n");
		File model = new File(folder.getRoot(), "model.xml");
		TableWizard.main(new String[] { csv.getPath(), model.getPath() });
		// The class is loaded so that its static initialization runs before DriverManager is asked
		// for the connection.
		Class.forName(ObjectDriver.class.getName());
		Connection con = DriverManager.getConnection("jdbc:mirevo:object:" + model.getPath());
		Statement st = con.createStatement();
		// Columns 2 to 3 leave out the ID.
		assertEquals("Smith, John/Lima Anna/Oslo Lee/Paris", rows(st.executeQuery("SELECT * FROM customers"), 2, 3));
		// Order 102 (10) fails Amount > 20, and customer 3 has no order, leaving two rows.
		assertEquals("Smith, John/250.0 Anna/99.5", rows(st.executeQuery("SELECT c.Name, orders.Amount FROM customers c,"
				+ " orders WHERE c.ID = orders.Customer AND orders.Amount > 20"), 1, 2));
		con.close();
	}

	private static void write(File file, String text) throws Exception {
		FileWriter writer = new FileWriter(file);
		writer.write(text);
		writer.close();
	}

	/** The values of the columns from first to last of each row, joined by '/', the rows by ' '. */
	private static String rows(ResultSet rs, int first, int last) throws Exception {
		StringBuffer sb = new StringBuffer();
		while (rs.next()) {
			// The first value of a row gets a ' ' before it unless it is the very first; the
			// others get '/'.
			for (int i = first; i <= last; i++)
				sb.append(i > first ? "/" : sb.length() > 0 ? " " : "").append(rs.getString(i));
		}
		return sb.toString();
	}
}
