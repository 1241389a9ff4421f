package jet.datasource.oracle;

import static org.junit.Assert.fail;

import java.util.Properties;

import jet.datasource.JRUserDataSourceException;

import org.junit.Test;

/**
 * The settings of a procedure call are checked before the database is asked: a missing cursor
 * position or an out position that is no number is refused as a data source error.
 */
public class OracleUDSTest {

    @Test
    public void badPositionsAreRefusedBeforeTheCall() {
        Properties noCursor = new Properties();
        noCursor.setProperty("PROCNAME", "P");
        Properties badOut = new Properties();
        badOut.setProperty("PROCNAME", "P");
        badOut.setProperty("REFCURSORINDEX", "1");
        badOut.setProperty("OUTPARAMINDEX", "2,x");
        // noCursor lacks REFCURSORINDEX, while badOut gives "x" as an out position.
        Properties[] cases = { noCursor, badOut };
        for (int i = 0; i < cases.length; i++) {
            try {
                // With null arguments, the error has to come from checking the settings, before
                // any database call.
                new OracleUDS(null, null, null).getResultSet(cases[i]);
                fail();
            } catch (JRUserDataSourceException expected) {
            }
        }
    }
}
