/*
 * Builds a two-level chain over a PLACES table, with pCity's import SQL and parameter list both
 * naming pCountry. It saves the catalog to a temporary folder and loads it back, so the checks run
 * on parameters read from the file.
 */
package jet.universe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Vector;

import jet.formula.ParamDesc;

import org.junit.Test;

/**
 * A cascading chain of parameters (country, then city), read back from the catalog file, shares
 * one query of the chain's columns, and a renamed level is renamed in its neighbours' links and in
 * the lower level's import SQL and parameter list.
 */
public class JetUParameterCascadeTest {

    /**
     * Each level gets the chain ID Place and names its neighbours as previous and next level. An
     * empty string marks an end of the chain.
     */
    private static JetUParameter level(String name, String column, String prev, String next) {
        JetUParameter p = new JetUParameter(name, "", name, "String", "");
        p.isCascading.set(true);
        p.chainID.set("Place");
        p.previousLevel.set(prev);
        p.nextLevel.set(next);
        p.column.set(column);
        return p;
    }

    @Test
    public void chainSharesAQueryAndFollowsARename() throws Exception {
        String url = "jdbc:hsqldb:mem:cascade";
        Class.forName("org.hsqldb.jdbc.JDBCDriver");
        Connection c = DriverManager.getConnection(url, "SA", "");
        Statement st = c.createStatement();
        st.execute("CREATE TABLE PLACES (COUNTRY VARCHAR(20), CITY VARCHAR(20))");
        st.close();
        JetUUniverse catalog = new JetUUniverse();
        JetUDatabase db = catalog.addDatabase("Data");
        JetUJDBCConnection con = new JetUJDBCConnection("Conn", "org.hsqldb.jdbc.JDBCDriver", url, "SA", "");
        db.addConnection(con);
        con.fetchSupportInfo();
        con.addTableViews(null, "PUBLIC", "PLACES", JetUUniverse.TYPE_TABLE);
        JetUParameter country = level("pCountry", "COUNTRY", "", "pCity");
        // pCity is built through its descriptor, so its import SQL and parameter list are set
        // before createParameter makes the parameter from it.
        ParamDesc pd = level("pCity", "CITY", "pCountry", "").getParamDesc();
        // The upper level is written as @"pCountry" in the import SQL. The rename later has to
        // change this text.
        pd.setImportSql("SELECT CITY FROM PLACES WHERE COUNTRY = @\"pCountry\"");
        Vector refs = new Vector();
        refs.add("pCountry");
        pd.setImportParams(refs);
        JetUParameter city = JetUParameter.createParameter(pd);
        db.addParameter(country);
        db.addParameter(city);

        File dir = Files.createTempDirectory("cascade").toFile();
        // Loading returns new objects, so the database and both parameters are looked up again in
        // the loaded catalog.
        catalog.SaveTo(new File(dir, "places.cat"));
        catalog = JetUUniverse.LoadUniverse(dir.getPath(), "places.cat");
        db = catalog.getDatabase("Data");
        country = db.getParameterByResourceName("pCountry");
        city = db.getParameterByResourceName("pCity");
        // The query is built from the top level. The lower level names it as its bound query, and
        // it selects the chain's two columns, CITY and COUNTRY, from PLACES.
        JetUParamBuildInUQuery q = country.createCascadParamRefedQuery(country);
        assertNotNull(q);
        assertEquals(q.getResourceName(), city.getCascadParamBindQueryName());
        assertEquals("SELECT PLACES.CITY, PLACES.COUNTRY FROM PLACES", q.getSQLString());

        // Renaming pCountry to pNation also changes pCity's previous level, the reference in its
        // import SQL and the entry in its import parameter list.
        assertTrue(country.rename("pNation"));
        assertEquals("pNation", city.previousLevel.get());
        assertEquals("SELECT CITY FROM PLACES WHERE COUNTRY = @\"pNation\"", city.getParamDesc().getImportSql());
        assertEquals("pNation", city.getParamDesc().getImportParams().elementAt(0));
        c.close();
    }
}
