package jet.universe.exception;

/**
 * Thrown when the compiled formula file of a catalog cannot be created, renamed or loaded.
 */
public class FMLFileException extends Exception {

    /**
     * Without a message, getMessage() returns null.
     */
    public FMLFileException() {
        super();
    }

    public FMLFileException(String message) {
        super(message);
    }
}
