package com.mirevo.dataservice.schema.relational.datasource.relational.rdbResource;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * This class contain utility method for building DBR resource file names
 */
public class DBVersionUtil {

    private final char SEPARATOR = '_';


    /**
     * create a proper name by the input parameters
     *
     * @param version the DBMS version
     * @param header  the prefix of the resource filename(DBResource)
     * @param suffix  the suffix of the resource filename(.dbr)
     * @param count   the number of detailed infomation for creating the name
     * @return the created name
     */
    private String buildFileName(DBVersion version, String header, String suffix, int count) {
        // Appends up to count version parts, each prefixed with '_', skipping empty ones.
        StringBuffer ret = new StringBuffer(header);  //buffer for resource

        // Parts apply in a fixed order: database, DB version, driver, driver version.
        if (count > 0) {   //first condition
            String temp = version.getDatabase();
            // Every getter must return non-null, or equals throws NullPointerException.
            if (!temp.equals("")) {
                ret.append(SEPARATOR);
                ret.append(temp);
            }
        }

        if (count > 1) {   //second condition
            String temp = version.getDBVer();
            if (!temp.equals("")) {
                ret.append(SEPARATOR);
                ret.append(temp);
            }
        }

        if (count > 2) {   //third condition
            String temp = version.getDriver();
            if (!temp.equals("")) {
                ret.append(SEPARATOR);
                ret.append(temp);
            }

        }

        if (count > 3) {   //fourth condition
            String temp = version.getDriverVer();
            if (!temp.equals("")) {
                ret.append(SEPARATOR);
                ret.append(temp);
            }
        }

        return (ret.toString() + suffix);
    }


    /**
     * create an array of proper file names with the input parameters
     *
     * @param version the DBMS version
     * @param header  the prefix of the resource filename(DBResource)
     * @param suffix  the suffix of the resource filename(.dbr)
     * @return the array of created names
     */
    protected String[] getFileNameList(DBVersion version, String header, String suffix) {

        List ret = new ArrayList();
        String temp;

        // Builds names from least to most specific, e.g. header_db.dbr, header_db_ver.dbr, and so
        // on; empty parts give repeated names, which are dropped.
        int count = 4;  //number of detailed configurations which can be used to make file names
        for (int i = 1; i <= count; i++)  //create names with detailed condition by variable 'count'
        {
            temp = buildFileName(version, header, suffix, i);
            if (!ret.contains(temp)) ret.add(temp);
        }

        String[] retList = new String[ret.size()];
        for (int i = 0; i < retList.length; i++)
            retList[i] = (String) ret.get(i);
        return retList;
    }


    /**
     * split a name by a token
     *
     * @return the original name if the token is not contained or a group of
     * names
     */
    public static String[] splitName(String targetStr, char token) {
        // Empty tokens between adjacent separators are dropped, and a string with no separator
        // gives a one-element array.
        StringTokenizer st = new StringTokenizer(targetStr, token + "", false);

        int size = st.countTokens();
        String[] wordList = new String[size];
        for (int i = 0; i < size; i++)
            wordList[i] = st.nextToken();
        return wordList;
    }


    /**
     * split a string by "_" token using splitName method
     *
     * @return the splitted string
     */
    protected String[] splitName(String targetStr) {
        return splitName(targetStr, SEPARATOR);

    } // splitName


}
