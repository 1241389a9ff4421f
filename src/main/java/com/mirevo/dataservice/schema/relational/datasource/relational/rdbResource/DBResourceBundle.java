package com.mirevo.dataservice.schema.relational.datasource.relational.rdbResource;

import java.io.File;
import java.util.Hashtable;

import jet.dataengine.util.DSLog;
import jet.dataengine8.EnvironmentProperties;

/**
 * Reads per-database settings from .dbr resource files chosen by DBMS version, with defaults when
 * a setting is absent or malformed.
 */
public class DBResourceBundle {

    private DSLog log = DSLog.getDSLog(getClass().getName());
    private final int DEFAULT_ALIAS_LENGTH = 28;
    private final int DEFAULT_DIV_ZERO_CODE = 88888;
    private String divZeroCodeValue = "";
    private String aliasLengthValue = "";
    private String numOfOuterJoinValue = "0";
    private Hashtable instructionSet = null;

    //	get parameter parsed from a resource file.
    private DBBundleParser parser = new DBBundleParser();
    private ResourceCache divZeroCache = new ResourceCache();
    private ResourceCache fileNameCache = new ResourceCache();

    /**
     * Overwritten by initResourcePath in the constructor before any file name is built.
     */
    private String resourcePath = "DBResource" + File.separator + "DBResource";

    /**
     * Creates a instance of DBResource form a list of resource files. <br>
     * A list of resource file names are created with the specified information
     * and a parameters extracted from files are contained in the cache <br>
     * These are map between a key and a value, which is in a
     * {@link ResourceValue} object.
     *
     * @param version DBMS version
     */
    public DBResourceBundle(DBVersion version) {

        initResourcePath();
        // Names run from generic to specific, so files parsed later overwrite the scalar settings
        // taken from earlier ones.
        String[] fileNameList = (new DBVersionUtil()).getFileNameList(version, resourcePath, ".dbr");

        for (int index = 0; index < fileNameList.length; index++) {
            if (log.isDebugEnabled())
                log.debug("The DBResource file path : " + fileNameList[index]);
            // The same parser and caches are shared across files, so entries build up across the
            // whole list.
            parseFile(divZeroCache, fileNameCache, fileNameList[index], version);
        }
    }


    /**
     * parse a resource file.
     *
     * @param cache       the map of resource paramater
     * @param fileCache   the names of resource files, using for checking the key
     *                    validity
     * @param fullPath    the path of a resource file
     * @param dbVersion   the DBMS version
     */
    protected void parseFile(ResourceCache cache, ResourceCache fileCache, String fullPath, DBVersion dbVersion) {
        File file = new File(fullPath);

        // A missing file is skipped and leaves earlier values as they are.
        if (file.exists()) {
            parser.parse(cache, fileCache, fullPath, dbVersion);
            // These are read again after each file, so the last existing file decides them, even
            // if it leaves them unset.
            divZeroCodeValue = parser.getDivZeroCode();
            aliasLengthValue = parser.getAliasLength();
            numOfOuterJoinValue = parser.getNumOfOuterJoin();
            instructionSet = parser.getInstructionSet();
            if (log.isDebugEnabled())
                log.debug("DBResourceBundle:" + fullPath + " is parsed.");
        } else {
            if (log.isDebugEnabled())
                log.debug("DBResourceBundle:" + fullPath + " will be parsed.");
        }
    }


    /**
     * return the resource parameter value that corresponds to the input
     * key<br>
     * If the key is not found then null is returned.<br>
     * If it is necessary, the log message is generated.
     *
     * @param type the resource type of the parameter
     * @param key  the parameter key
     * @return the ResourcValue object containing the parameter's value, or null
     */
    protected ResourceValue getResourceValue(String type, String key) {
        // get the requested value from cache
        // if not exists and there is a requested file, show the message for illegal paramters
        ResourceValue resource = divZeroCache.getResource(type, key);


        if (resource == null) {
            // Only logs when the resource file for this type was loaded but has no such key; null
            // is returned either way.
            if (checkResource(type) != null) {
                if (log.isDebugEnabled())
                    log.debug("DBResourceBundle:(Notice:) illegal Parameters: " +
                            key + " in " + type.toUpperCase());
            }
        }
        return resource;
    }


    /**
     * return the ResourceValue object for the input file name
     *
     * @param type the resource file name
     * @return item the ResourceValue object
     */
    private ResourceValue checkResource(String type) {
        // The "check" key marks that a file for this type was parsed.
        return fileNameCache.getResource(type, "check");
    }


    /**
     * return whether this RDBMS supports outer joins
     *
     * @return whether the number of supported outer joins is greater than zero<br>
     */
    public boolean getIsSql2Join() {
        if (getNumOfOuterJoin() > 0)
            return true;
        return false;
    }


    /**
     * return the number of outer joins that this RDBMS support
     *
     * @return the number of outer joins
     */
    public int getNumOfOuterJoin() {
        int ret = 0;
        try {
            // Parsed as long then narrowed to int; any parse failure, null included, means no
            // outer-join support.
            ret = (int) Long.parseLong(numOfOuterJoinValue);
        } catch (Exception e) {
            ret = 0;
        }
        return ret;
    }

    /**
     * return a value denoting the division by zero instead of dividing by zero
     *
     * @return a value denoting the division by zero instead of dividing by zero
     */
    public int getDivZeroCode() {
        // An empty, missing or unparsable value falls back to DEFAULT_DIV_ZERO_CODE.
        if (divZeroCodeValue == null || divZeroCodeValue.equals(""))
            return DEFAULT_DIV_ZERO_CODE;

        try {
            return (int) Long.parseLong(divZeroCodeValue);
        } catch (Exception e) {
            return DEFAULT_DIV_ZERO_CODE;
        }
    }


    /**
     * return the maximum length of a column alias
     *
     * @return the maximum length of a column alias
     */
    public int getAliasLength() {
        // An empty, missing or unparsable value falls back to DEFAULT_ALIAS_LENGTH.
        if (aliasLengthValue == null || aliasLengthValue.equals(""))
            return DEFAULT_ALIAS_LENGTH;

        try {
            return (int) Long.parseLong(aliasLengthValue);
        } catch (Exception e) {
            return DEFAULT_ALIAS_LENGTH;
        }
    }

    private void initResourcePath() {
        EnvironmentProperties prop = new EnvironmentProperties();
        this.resourcePath = prop.getRdbCapabilityResourcePath() + File.separator + "DBResource";
    }

    /**
     * Null until an existing file has been parsed.
     */
    public Hashtable getInstructionSet() {
        return instructionSet;
    }
}
