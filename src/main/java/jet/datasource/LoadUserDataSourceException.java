package jet.datasource;

import java.sql.SQLException;

/**
 * Thrown when the class of a user data source named in the catalog cannot be
 * loaded: 1 the class is not found, 2 it cannot be made, 3 it cannot be
 * reached or its parameters cannot be read. It is an SQLException, as the engines that open a
 * query's data report it.
 */
public class LoadUserDataSourceException extends SQLException {

    public static final int CLASS_NOT_FOUND = 1;
    public static final int CANNOT_INSTANTIATE = 2;
    public static final int CANNOT_ACCESS = 3;

    /**
     * One of CLASS_NOT_FOUND, CANNOT_INSTANTIATE or CANNOT_ACCESS. The constructor does not check
     * it, so callers compare getType against these constants.
     */
    private int type;

    public LoadUserDataSourceException(int type, String message) {
        super(message);
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
