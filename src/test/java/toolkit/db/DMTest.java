/*
 * Checks that DM.getDMTPath joins catalog, data source and query with underscores, turns spaces
 * into underscores, and puts the .dmt file in a dm folder.
 */
package toolkit.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class DMTest {

    @Test
    public void dmtFileIsNamedAfterCatalogSourceAndQuery() {
        File f = new File(DM.getDMTPath("Sample.cat", "Data Source 1", "Orders"));
        assertEquals("Sample.cat_Data_Source_1_Orders.dmt", f.getName());
        assertEquals("dm", f.getParentFile().getName());
        assertTrue(DM.getDMTPath("c", "q").endsWith("c_q" + DM.DMT_EXTENSION));
    }
}
