package jet.rptservice.engine.accessor.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;

import com.mirevo.api.objectmanager.CatalogKey;

import jet.dataengine.api.query.JHDSQuery;
import jet.dataengine.api.query.JQuery;
import jet.dataservice.api.DataServiceConfig;
import jet.dataservice.impl.DataServiceImpl;
import jet.universe.JetUUniverse;

import org.junit.Test;

public class QueryManagerHDSTest {

	/**
	 * The queries of a hierarchical data set are made by the data service: the raw HDS query and
	 * the HDS query on the catalog of the run, each under an id of its own.
	 */
	@Test
	public void hdsQueriesAreMadeOnTheCatalogOfTheRun() throws Exception {
		// The path ends with a separator, so the service's files go directly into the temp
		// directory. The finally block clears the service even when an assertion fails.
		DataServiceImpl service = new DataServiceImpl(new DataServiceConfig(null,
				System.getProperty("java.io.tmpdir") + File.separator, null));
		try {
			JetUUniverse catalog = new JetUUniverse();
			// The key returned by registration is the one queries must use to reach this catalog.
			CatalogKey key = service.registCatalog(new CatalogKey("hds.cat", 1L, 1), catalog);
			QueryManager manager = new QueryManager(service, service.getQueryFactory());
			JQuery raw = manager.newHDSRawQuery();
			JHDSQuery hds = manager.newHDSQuery(key);
			hds.setBaseId(raw.getQueryId());
			hds.setDataSourceName("Orders");
			hds.setQueryName("Tree");
			// The HDS query resolves the catalog from the key, and each call makes a new query
			// with its own id.
			assertSame(catalog, hds.getCatalog());
			assertEquals(key, hds.getCatalogID());
			assertTrue(raw.getQueryId() >= 0);
			assertTrue(hds.getQueryId() != raw.getQueryId());
			assertNotSame(hds, manager.newHDSQuery(key));
		} finally {
			service.clear();
		}
	}
}
