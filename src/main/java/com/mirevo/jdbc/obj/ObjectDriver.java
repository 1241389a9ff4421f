package com.mirevo.jdbc.obj;

import java.io.File;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * The JDBC driver of the object protocol. Its URL, jdbc:mirevo:object:PATH, names the object
 * definition file (odf) that describes the tables built from Java objects; properties may follow
 * after a ';'. A relative PATH is relative to the folder of the catalog that uses the connection,
 * which the catalog tells the driver (setOdfPath) whenever it is opened or moved.
 */
public class ObjectDriver implements Driver {
    public static final String URL_PREFIX = "jdbc:mirevo:object";

    /** The catalog folder of each object URL, shared by all driver instances. */
    private static Hashtable catalogFolders = new Hashtable();

    static {
        try {
            // Loading the class registers a driver with DriverManager; a failure here makes the
            // class fail to load.
            DriverManager.registerDriver(new ObjectDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(URL_PREFIX);
    }

    /**
     * The odf file path of the URL, resolved against the catalog folder where it is relative;
     * null when the URL is not an object URL or names no file.
     */
    public String parseUrl(String url) {
        if (!acceptsURL(url)) {
            return null;
        }
        // For example jdbc:mirevo:object:models/a.odf;user=x gives models/a.odf, and with the
        // catalog folder /cat recorded for that URL, /cat/models/a.odf.
        String path = url.substring(URL_PREFIX.length());
        if (path.startsWith(":")) {
            path = path.substring(1);
        }
        int semi = path.indexOf(';');
        if (semi >= 0) {
            path = path.substring(0, semi);
        }
        path = path.trim();
        if (path.length() == 0) {
            return null;
        }
        File file = new File(path);
        // The folder is looked up by the whole URL, properties included, so each distinct URL
        // needs its own setOdfPath.
        String folder = (String) catalogFolders.get(url);
        if (!file.isAbsolute() && folder != null && folder.length() > 0) {
            file = new File(folder, path);
        }
        return file.getPath();
    }

    /** Records the folder of the catalog (its path) that the URL's relative odf path follows. */
    public void setOdfPath(String catalogPath, String url) {
        if (url != null) {
            // A null catalog path is kept as an empty folder, which leaves a relative path as it
            // is.
            catalogFolders.put(url, catalogPath == null ? "" : catalogPath);
        }
    }

    /**
     * The connection to the model file of the object URL; any other URL gets null, as JDBC asks of
     * a driver.
     */
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        String path = parseUrl(url);
        if (path == null) {
            throw new SQLException("No object model file is named by " + url);
        }
        // Each connection reads the model file anew.
        return new JObjectConnection(path);
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return 1;
    }

    public int getMinorVersion() {
        return 0;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
