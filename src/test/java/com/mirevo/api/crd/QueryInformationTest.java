/*
 * Checks how a QueryInformation resolves its runtime connection settings: properties installed
 * with setConfigs act as fallbacks, and values set directly on the object take precedence over
 * them.
 */
package com.mirevo.api.crd;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;

import org.junit.Test;

public class QueryInformationTest {

	/**
	 * Builds the query information for the Orders query on Data Source 1, with an empty parameter
	 * map and the US locale, and then installs the given properties as its configuration.
	 */
	private QueryInformation info(Properties configs) {
		QueryInformation q = new QueryInformation(null, "Orders", QueryInformation.QUERY_TYPE_QUEYR, "Data Source 1",
				new HashMap(), Locale.US);
		q.setConfigs(configs);
		return q;
	}

	@Test
	public void connectionSettingsFallBackToTheServerProperties() {
		Properties p = new Properties();
		p.setProperty("jrs.catalog_connection_type", "jdbc");
		p.setProperty("jrs.jdbc_url", "jdbc:hsqldb:mem:orders");
		p.setProperty("jrs.jndi_datasource", "java:comp/env/jdbc/orders");
		p.setProperty("jrs.ds_user", "sa");
		p.setProperty("jrs.ds_pswd", "");
		QueryInformation q = info(p);
		assertEquals("jdbc:hsqldb:mem:orders", q.getRuntimeJdbcUrl());
		// the JNDI name is taken from the properties only for a JNDI connection
		assertEquals("", q.getRuntimeJndiName());
		assertEquals("sa", q.getRuntimeUser());
	}

	@Test
	public void explicitSettingsWinOverTheProperties() {
		Properties p = new Properties();
		p.setProperty("jrs.catalog_connection_type", "JNDI");
		p.setProperty("jrs.jndi_datasource", "java:comp/env/jdbc/orders");
		p.setProperty("jrs.ds_user", "sa");
		QueryInformation q = info(p);
		assertEquals("java:comp/env/jdbc/orders", q.getRuntimeJndiName());
		// The getters were already read once before these setters run, yet they still return the
		// new values, so the runtime getters look at the current settings on each call.
		q.setJndiName("java:comp/env/jdbc/other");
		q.setUser("report");
		assertEquals("java:comp/env/jdbc/other", q.getRuntimeJndiName());
		assertEquals("report", q.getRuntimeUser());
	}
}
