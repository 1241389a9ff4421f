package jet.universe;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * An entry of the constant pool of a class file, read as the class file format lays it out: a
 * tag byte, then the entry's fields. A UTF8 entry keeps its text; Class, String, MethodType,
 * Module and Package entries keep the index of the entry they name in index0, as do the
 * two-index entries (Fieldref, Methodref, InterfaceMethodref, NameAndType, Dynamic,
 * InvokeDynamic) for their first index. Long and Double entries take two slots of the pool.
 */
public class cp_info {
    /**
     * Stays 0 until load runs.
     */
    private int tag;
    private int index0;
    private String utf;

    /** Reads the entry at the stream's place. */
    public void load(DataInputStream in) throws IOException {
        tag = in.readUnsignedByte();
        switch (tag) {
        case 1: // Utf8
            // readUTF reads a two-byte length, then modified UTF-8 text. This is the form a class
            // file stores a Utf8 entry in.
            utf = in.readUTF();
            break;
        case 3: // Integer
        case 4: // Float
            in.readInt();
            break;
        case 5: // Long
        case 6: // Double
            // Only the eight bytes are read. The second pool slot has no bytes in the stream, so
            // the caller skips it.
            in.readLong();
            break;
        case 7: // Class
        case 8: // String
        case 16: // MethodType
        case 19: // Module
        case 20: // Package
            index0 = in.readUnsignedShort();
            break;
        case 9: // Fieldref
        case 10: // Methodref
        case 11: // InterfaceMethodref
        case 12: // NameAndType
        case 17: // Dynamic
        case 18: // InvokeDynamic
            index0 = in.readUnsignedShort();
            // The second index is read only to move past it and is not kept.
            in.readUnsignedShort();
            break;
        case 15: // MethodHandle
            // The reference kind byte comes first. index0 keeps the reference index that follows
            // it.
            in.readUnsignedByte();
            index0 = in.readUnsignedShort();
            break;
        default:
            // An unlisted tag leaves the entry's length unknown, so the rest of the pool could not
            // be found and reading stops.
            throw new IOException("Unknown constant pool tag " + tag);
        }
    }

    public int getTag() {
        return tag;
    }

    public int getIndex0() {
        return index0;
    }

    /** The text of a UTF8 entry, or null for another entry. */
    public String getUTF() {
        return utf;
    }
}
