package jet.universe.exception;

/**
 * Thrown when a table or view cannot be added to a connection of the catalog.
 * The type tells why.
 */
public class AddTableViewException extends Exception {

    /** Unknown error; the message holds the cause. */
    public static final int UNKNOWN = 0;

    /** The table types asked for are not supported (only tables and views are). */
    public static final int BAD_TYPES = 1;

    /** The database has no connection. */
    public static final int NO_CONNECTION = 2;

    private int type;

    public AddTableViewException(int type) {
        // The message shows only the type number, e.g. "(2)" for NO_CONNECTION; use the
        // two-argument constructor to give a readable cause.
        super("Cannot add the table or view (" + type + ")");
        this.type = type;
    }

    public AddTableViewException(int type, String message) {
        super(message);
        this.type = type;
    }
}
