package com.mirevo.dataservice.schema.relational.datasource.relational.rdbResource;

/**
 * The database product, its version, the driver and the driver version that a set of .dbr
 * resource files is chosen by. An unknown part is given as the empty string.
 */
public class DBVersion {

    private String database;
    private String dbVer;
    private String driver;
    private String driverVer;

    /**
     * Each part is stored as given with no check, so a null stays null and is not turned into the
     * empty string.
     */
    public DBVersion(String database, String dbVer, String driver, String driverVer) {
        this.database = database;
        this.dbVer = dbVer;
        this.driver = driver;
        this.driverVer = driverVer;
    }

    public String getDatabase() {
        return database;
    }

    public String getDBVer() {
        return dbVer;
    }

    public String getDriver() {
        return driver;
    }

    public String getDriverVer() {
        return driverVer;
    }
}
