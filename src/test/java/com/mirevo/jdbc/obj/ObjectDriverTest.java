package com.mirevo.jdbc.obj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;

import org.junit.Test;

public class ObjectDriverTest {

	/**
	 * The odf path of an object URL follows the catalog folder it was given, an absolute path
	 * stays, and other URLs name no odf file.
	 */
	@Test
	public void odfPathFollowsCatalog() {
		ObjectDriver driver = new ObjectDriver();
		String url = "jdbc:mirevo:object:data/orders.odf;cache=false";
		driver.setOdfPath("/cat/new" + File.separator, url);
		assertEquals(new File("/cat/new", "data/orders.odf").getPath(), new ObjectDriver().parseUrl(url));
		String abs = new File("/abs/x.odf").getAbsolutePath();
		assertEquals(abs, driver.parseUrl("jdbc:mirevo:object:" + abs));
		assertNull(driver.parseUrl("jdbc:hsqldb:mem:x"));
		assertNull(driver.parseUrl("jdbc:mirevo:object:"));
	}
}
