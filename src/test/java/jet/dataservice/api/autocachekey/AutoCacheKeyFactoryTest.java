/*
 * Tests the key under which the results of a data source query are shared in the auto cache. The
 * helper keeps the catalog, data source and query names the same and varies only the where portion
 * and the mapping names. Equal keys must also have equal hash codes, and a query with no catalog
 * id gets no key.
 */
package jet.dataservice.api.autocachekey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import com.mirevo.api.objectmanager.CatalogKey;

import jet.dataengine8.query.DataSourceQuery;

/** Queries that read the same rows share one auto cache entry; others do not. */
public class AutoCacheKeyFactoryTest {

    private static DataSourceQuery query(String where, String... columns) {
        DataSourceQuery q = new DataSourceQuery();
        q.setCatalogID(new CatalogKey("/cat/sales.cat", 100L, 1));
        q.setDataSourceName("Data");
        q.setQueryName("Orders");
        q.setMappingNames(columns);
        q.setWherePortion(where);
        return q;
    }

    @Test
    public void sameRowsGiveEqualKeysWhateverTheColumnOrder() {
        JAutoCacheKey a = AutoCacheKeyFactory.getAutoCacheKey(query("W1", "Customer", "Qty"));
        JAutoCacheKey b = AutoCacheKeyFactory.getAutoCacheKey(query("W1", "QTY", "customer"));
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        assertFalse(a.equals(AutoCacheKeyFactory.getAutoCacheKey(query("W2", "Customer", "Qty"))));
    }

    @Test
    public void aQueryOfNoKnownCatalogStateIsNotCached() {
        DataSourceQuery q = query(null, "Qty");
        q.setCatalogID(null);
        assertNull(AutoCacheKeyFactory.getAutoCacheKey(q));
    }
}
