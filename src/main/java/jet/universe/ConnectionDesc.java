package jet.universe;

/**
 * The settings of the JDBC connection of a catalog's database.
 */
public class ConnectionDesc {
    /**
     * The fields are set and read directly; none has a default.
     */
    public String strName;
    public String strURL;
    public String strUser;
    public String strPassword;
    public String strDriver;
}
