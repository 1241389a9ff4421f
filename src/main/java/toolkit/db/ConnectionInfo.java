package toolkit.db;

/**
 * What is needed to open a JDBC connection: the driver class, the URL, the
 * user and the password, and how table names are qualified in the SQL sent
 * to it.
 */
public class ConnectionInfo {
    /**
     * The driver stays null unless the five-argument constructor or setDriver gives one, so
     * readers must handle a null driver.
     */
    private String driver = null;
    private String url;
    private String user;
    private String password;
    /**
     * 0 is the pattern when no pattern is given.
     */
    private int qualifiedNamePattern = 0;

    public ConnectionInfo(String url, String user, String password) {
        this.url = url;
        this.user = user;
        this.password = password;
    }

    public ConnectionInfo(String driver, String url, String user, String password, int qualifiedNamePattern) {
        this(url, user, password);
        this.driver = driver;
        this.qualifiedNamePattern = qualifiedNamePattern;
    }

    public String getDriver() {
        return driver;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }

    public String getURL() {
        return url;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    public int getQualifiedNamePattern() {
        return qualifiedNamePattern;
    }
}
