/*
 * Checks how OracleProcedureUDS.parseParameter reads settings separated by ampersands.
 */
package jet.datasource.oracle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Properties;

import org.junit.Test;

public class OracleProcedureUDSTest {

    @Test
    public void settingsArePairsSeparatedByAmpersand() {
        Properties p = OracleProcedureUDS.parseParameter(
                "url=jdbc:oracle:thin:@h:1521:x&procName=P&PARAMVALUE=a\\,b,R\\&D&broken");
        assertEquals("jdbc:oracle:thin:@h:1521:x", p.getProperty("URL"));
        assertEquals("P", p.getProperty("PROCNAME"));
        // An escaped ampersand loses its backslash while an escaped comma keeps its own; keys come
        // back upper-cased.
        assertEquals("a\\,b,R&D", p.getProperty("PARAMVALUE"));
        // A pair without an equals sign is dropped.
        assertNull(p.getProperty("BROKEN"));
    }
}
