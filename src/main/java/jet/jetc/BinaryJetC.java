package jet.jetc;

/**
 * Constants of the binary template form: the version a writer puts in the header and the
 * encoding of the strings of the string table.
 * <p>
 * The version holds the major number in its high 16 bits and the minor one in the low 16 bits.
 * Files from version 1.4 on keep their strings in the encoding STRING_ENCODING; older files name their
 * encoding in the first string, or (before version 1.0) use the platform encoding.
 */
public class BinaryJetC {

    /** Encoding of the strings of templates from version 1.4 (0x10004) on. */
    public static final String STRING_ENCODING = "UTF-8";

    /** Version of the templates this code writes; a reader takes this one and all older ones. */
    public static final int VERSION = 65600;

    /** @return whether a file of the version can be read: no newer than VERSION */
    public static boolean isCompatibleJetC(int version) {
        return version >= 0 && version <= VERSION;
    }
}
