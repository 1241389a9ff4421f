package com.mirevo.dataservice.schema.relational.datasource.relational.rdbResource;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;

import jet.dataengine.util.DSLog;

/**
 * Reads a .dbr resource file. The file is made of lines:
 * <pre>
 * # a comment
 * DivZeroCode=88888        settings before any section
 * AliasLength=30
 * NumOfOuterJoin=1
 * [FUNCTION]               starts the section of a resource type
 * SUBSTR=SUBSTRING         a parameter of that type
 * [INSTRUCTION]            the instructions the database understands
 * TOP=SELECT TOP %n
 * </pre>
 * Parameters go into the given cache by type and key; for each type met, the file cache gets the
 * key "check". The settings and the instruction set are those of the last file parsed.
 */
public class DBBundleParser {

    private static final String INSTRUCTION = "INSTRUCTION";

    private DSLog log = DSLog.getDSLog(getClass().getName());

    private String divZeroCode;
    private String aliasLength;
    private String numOfOuterJoin;
    private Hashtable instructionSet;

    public void parse(ResourceCache cache, ResourceCache fileCache, String fullPath, DBVersion dbVersion) {
        // Resets the settings and the instruction set first, so values from an earlier file never
        // carry over. The two caches are not cleared and keep growing across files.
        divZeroCode = null;
        aliasLength = null;
        numOfOuterJoin = null;
        instructionSet = new Hashtable();
        String type = null;
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(fullPath), "UTF-8"))) {
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                // A comment must start the line; a # after a value stays part of the value.
                if (line.length() == 0 || line.startsWith("#"))
                    continue;
                if (line.startsWith("[") && line.endsWith("]")) {
                    // Section names are trimmed and upper-cased, so [function] and [ FUNCTION ]
                    // name one type.
                    type = line.substring(1, line.length() - 1).trim().toUpperCase();
                    fileCache.putResource(type, "check", new ResourceValue(fullPath));
                    continue;
                }
                int eq = line.indexOf('=');
                // Lines with no = or starting with = are skipped. For A=B=C the key is A and the
                // value is B=C.
                if (eq <= 0)
                    continue;
                String key = line.substring(0, eq).trim();
                String value = line.substring(eq + 1).trim();
                // Settings count only before the first section. The same keys inside a section go
                // to that section instead.
                if (type == null) {
                    if (key.equalsIgnoreCase("DivZeroCode"))
                        divZeroCode = value;
                    else if (key.equalsIgnoreCase("AliasLength"))
                        aliasLength = value;
                    else if (key.equalsIgnoreCase("NumOfOuterJoin"))
                        numOfOuterJoin = value;
                } else if (type.equals(INSTRUCTION)) {
                    instructionSet.put(key.toUpperCase(), value);
                } else {
                    cache.putResource(type, key, new ResourceValue(value));
                }
            }
        } catch (IOException e) {
            // A file that cannot be opened or read is only logged. Lines read before the error are
            // kept in the caches.
            if (log.isDebugEnabled())
                log.debug("DBBundleParser: " + fullPath + " cannot be read: " + e.getMessage());
        }
    }

    public String getDivZeroCode() {
        return divZeroCode;
    }

    public String getAliasLength() {
        return aliasLength;
    }

    public String getNumOfOuterJoin() {
        return numOfOuterJoin;
    }

    public Hashtable getInstructionSet() {
        return instructionSet;
    }
}
