package jet.universe.exception;

/**
 * Thrown when a catalog file cannot be read or written.
 */
public class UniverseFileException extends Exception {

    /** The file cannot be read. */
    public static final int READ_ERROR = 1;

    /** The file is not a single-user catalog. */
    public static final int WRONG_VERSION = 2;

    /** The file was saved by a newer catalog version. */
    public static final int NEWER_VERSION = 3;

    private String fileName;
    private int type;
    /**
     * -1 means the version is not known; only the four-argument constructor sets these two fields.
     */
    private int fileVersion = -1;
    private int supportedVersion = -1;

    public UniverseFileException(String fileName, int type) {
        super(message(fileName, type, -1, -1));
        this.fileName = fileName;
        this.type = type;
    }

    public UniverseFileException(String fileName, int type, int fileVersion, int supportedVersion) {
        super(message(fileName, type, fileVersion, supportedVersion));
        this.fileName = fileName;
        this.type = type;
        this.fileVersion = fileVersion;
        this.supportedVersion = supportedVersion;
    }

    /**
     * Any type other than WRONG_VERSION and NEWER_VERSION, READ_ERROR included, gives the read
     * error message.
     */
    private static String message(String fileName, int type, int fileVersion, int supportedVersion) {
        switch (type) {
        case WRONG_VERSION:
            return "The catalog file is not a single-user catalog: " + fileName;
        case NEWER_VERSION:
            // Built with the two-argument constructor, this message shows -1 for both versions.
            return "The catalog file " + fileName + " has version " + fileVersion
                    + ", newer than the supported version " + supportedVersion;
        default:
            return "Cannot read the catalog file: " + fileName;
        }
    }
}
