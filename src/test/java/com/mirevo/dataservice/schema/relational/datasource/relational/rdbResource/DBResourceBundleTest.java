/*
 * Writes DBResource files into a temporary folder set as the reporthome system property. It then
 * checks how DBResourceBundle merges those files for a DBVersion and how DBVersionUtil builds the
 * file names it looks for. The before and after methods set and restore the property, so other
 * tests keep their own value.
 */
package com.mirevo.dataservice.schema.relational.datasource.relational.rdbResource;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DBResourceBundleTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String oldHome;

    @Before
    public void setHome() {
        // The old value is kept so restoreHome can put it back, or clear the property if it had
        // none.
        oldHome = System.getProperty("reporthome");
        System.setProperty("reporthome", folder.getRoot().getAbsolutePath());
    }

    @After
    public void restoreHome() {
        if (oldHome == null)
            System.clearProperty("reporthome");
        else
            System.setProperty("reporthome", oldHome);
    }

    private void write(String name, String text) throws IOException {
        // Each file is written as UTF-8 and closed by the try block before any bundle reads it.
        try (Writer w = new OutputStreamWriter(new FileOutputStream(new File(folder.getRoot(), name)), "UTF-8")) {
            w.write(text);
        }
    }

    @Test
    public void filesGoFromGenericToSpecificAndTheLastOneSetsTheSettings() throws IOException {
        // The generic file is named by the database name alone, and the specific one adds the
        // version, matching the names getFileNameList builds.
        write("DBResource_HSQL.dbr", "# generic\nAliasLength=30\nNumOfOuterJoin=2\n[FUNCTION]\nSUBSTR=SUBSTRING\n");
        write("DBResource_HSQL_2.7.dbr", "DivZeroCode=12345\n[INSTRUCTION]\ntop=LIMIT\n");

        DBResourceBundle bundle = new DBResourceBundle(new DBVersion("HSQL", "2.7", "", "1.0"));

        // the specific file is read last: its division code counts, the alias length and outer
        // join count it leaves out fall back to their defaults
        assertEquals(12345, bundle.getDivZeroCode());
        assertEquals(28, bundle.getAliasLength());
        assertEquals(0, bundle.getNumOfOuterJoin());
        assertFalse(bundle.getIsSql2Join());
        // The instruction key written as lower-case top is found under TOP.
        assertEquals("LIMIT", bundle.getInstructionSet().get("TOP"));
        // parameters add up over the files
        assertEquals("SUBSTRING", bundle.getResourceValue("function", "substr").getValue());
        // trim appears in no file, so no resource value is returned.
        assertNull(bundle.getResourceValue("function", "trim"));
    }

    @Test
    public void withoutFilesTheDefaultsHold() {
        // NONE matches no file in the folder, so every setting keeps its default and there is no
        // instruction set.
        DBResourceBundle bundle = new DBResourceBundle(new DBVersion("NONE", "", "", ""));
        assertEquals(88888, bundle.getDivZeroCode());
        assertEquals(28, bundle.getAliasLength());
        assertNull(bundle.getInstructionSet());
        assertNull(bundle.getResourceValue("function", "substr"));
    }

    @Test
    public void emptyPartsAreLeftOutOfTheFileNames() {
        // The empty field is left out, and each name extends the one before: ORA, then thin, then
        // 11.
        String[] names = new DBVersionUtil().getFileNameList(new DBVersion("ORA", "", "thin", "11"), "R", ".dbr");
        assertArrayEquals(new String[] { "R_ORA.dbr", "R_ORA_thin.dbr", "R_ORA_thin_11.dbr" }, names);
        // splitName drops the empty piece between the two underscores.
        assertArrayEquals(new String[] { "a", "b" }, DBVersionUtil.splitName("a__b", '_'));
    }
}
