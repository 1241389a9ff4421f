package toolkit.db;

import java.io.File;

import jet.Env;

/**
 * Where the data monitor keeps the records a query fetched (a DMT file), when the records of
 * queries that stop early (by a maximum duration or number of rows) are to be shown: one file per
 * query, in the folder "dm" of the temporary folder of the report home (of the system without a
 * report home), named after the catalog, the data source and the query.
 */
public class DM {
    /** The ending of the names of DMT files. */
    public static final String DMT_EXTENSION = ".dmt";

    private DM() {
    }

    /** The DMT file of the query of the data source of the catalog. */
    public static String getDMTPath(String catalogName, String dataSourceName, String queryName) {
        // For example, catalog "sales cat", data source "ds1" and query "q/1" give
        // "sales_cat_ds1_q_1.dmt" in the dm folder.
        return path(name(catalogName) + "_" + name(dataSourceName) + "_" + name(queryName));
    }

    /** The DMT file of the query of the catalog, without a data source name. */
    public static String getDMTPath(String catalogName, String queryName) {
        return path(name(catalogName) + "_" + name(queryName));
    }

    private static String path(String fileName) {
        // Env.temporaryPath wins, and the system temporary folder is used only when it is null.
        // The dm folder is not created here.
        String tmp = Env.temporaryPath != null ? Env.temporaryPath : System.getProperty("java.io.tmpdir");
        File dir = new File(tmp, "dm");
        return new File(dir, fileName + DMT_EXTENSION).getPath();
    }

    /** The name with the characters that may not be in a file name replaced by '_'. */
    private static String name(String s) {
        // A null part becomes empty, so the '_' separators remain. Different names can give the
        // same file: "a b" and "a_b" both become "a_b".
        if (s == null)
            return "";
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            sb.append(Character.isLetterOrDigit(c) || c == '-' || c == '.' ? c : '_');
        }
        return sb.toString();
    }
}
