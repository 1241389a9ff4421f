package jet.universe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.sql.Types;

import jet.connect.DbColDesc;

import org.junit.Test;

public class JetUResourceFieldTest {

    private static JetUHDSField field() {
        // The type given here is not used by the default setters below, which each take their own
        // SQL type.
        return new JetUHDSField("AMOUNT", "", "amount", Types.INTEGER);
    }

    /** Numbers are aligned to the right, other values to the left; all start at the top. */
    @Test
    public void alignmentFollowsTheSqlType() {
        JetUHDSField f = field();
        // DECIMAL counts as a number, so it goes to the right; VARCHAR goes to the left.
        f.setHAlignmentDefault(Types.DECIMAL);
        assertEquals("Right", f.hAlignment.toString());
        f.setHAlignmentDefault(Types.VARCHAR);
        assertEquals("Left", f.hAlignment.toString());
        // Vertical alignment is top whatever the type, numbers included.
        f.setVAlignmentDefault(Types.INTEGER);
        assertEquals("Top", f.vAlignment.toString());
    }

    /** A field outside a database has no connection to take a date format from. */
    @Test
    public void formatIsEmptyWithoutAConnection() {
        JetUHDSField f = field();
        // A DATE format would come from the connection; with no database the format stays an empty
        // string.
        f.setFormatDefault(Types.DATE);
        assertEquals("", f.getFormat());
    }

    /** Without a connection the column descriptor is left as it is. */
    @Test
    public void columnIsUnchangedWithoutAConnection() {
        JetUHDSField f = field();
        DbColDesc d = new DbColDesc("AMOUNT", Types.VARCHAR, 10, 0, 1);
        f.addCaseSensitiveInfo(d);
        f.addEncodingPattern(d);
        // Both flags keep their defaults, since there is no connection to supply case or encoding
        // rules.
        assertFalse(d.isIgnoreCase());
        assertFalse(d.isEncode());
    }

    /** A resource with no definition keeps its empty description. */
    @Test
    public void descriptionComesFromTheDefinition() {
        JetUHDSField f = field();
        assertNull(f.getDefinition());
        f.createDescription();
        // With no definition the description stays an empty string.
        assertEquals("", f.getDesc());
    }

    /** The display properties are persisted under their own names. */
    @Test
    public void displayPropertiesHaveTheirNames() {
        JetUHDSField f = field();
        // Persisted names differ from field names, for example "HorizontalAlignment" for
        // hAlignment.
        assertEquals(f.guiField, f.nameToProperty("GUIField"));
        assertEquals(f.format, f.nameToProperty("Format"));
        assertEquals(f.hAlignment, f.nameToProperty("HorizontalAlignment"));
    }
}
