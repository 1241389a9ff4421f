/*
 * Builds a 512-byte OLE compound document header once at construction, and writeTo writes it
 * unchanged. Fields not known yet, such as the BAT count and the directory, small-BAT and
 * extended-BAT starts, get placeholders at the public offsets. Because putValue is
 * package-visible, those offsets can be overwritten before writeTo. All values are stored
 * little-endian.
 */
package jet.export.excel.imp.xls;

import java.io.IOException;
import java.io.OutputStream;

class WorkbookHeader implements DataConstants
{

    public static final int HEADERLENGTH = 512;
    /**
     * putLong writes this little-endian, so the file begins with the literal's bytes in reverse
     * order.
     */
    public static final long SIGNATURE = 0xe11ab1a1e011cfd0L;
    private static final int zeroDwordCount = 4;
    private static final int zero = 0;
    private static final int minorVersion = 0x3E;
    private static final int majorVersion = 3;
    private static final int byteOrder = 0xFFFE;
    private static final int sectorShift = 9;
    private static final int miniSectorShift = 6;
    private static final int zeroTail = 0;
    private static final int zeroPadding = 0;
    public static final int BATCOUNTOFFSET = 44;
    public static final int PROPERTYSTARTOFFSET = 48;
    public static final int SBATSTARTOFFSET = 60;
    public static final int XBATSTARTOFFSET = 68;
    public static final int XBATCOUNTOFFSET = 72;
    public static final int BATARRAYOFFSET = 76;
    /**
     * The 109 four-byte entries starting at offset 76 fill the header exactly: 76 + 436 = 512.
     */
    public static final int MAXBATSINHEADER = 109;
    private byte buffer[];

    WorkbookHeader()
    {
        buffer = new byte[HEADERLENGTH];
        // Running index after the signature: four zero dwords reach 24; versions, byte order and
        // sector shift reach 32; three four-byte fields reach 44.
        int index = putLong(0, SIGNATURE);
        for(int i = 0; i < zeroDwordCount; i++)
            index += putValue(index, zero, 4);

        index += putValue(index, minorVersion, 2);
        index += putValue(index, majorVersion, 2);
        index += putValue(index, byteOrder, 2);
        index += putValue(index, sectorShift, 2);
        index += putValue(index, miniSectorShift, 4);
        index += putValue(index, zeroTail, 4);
        index += putValue(index, zeroPadding, 4);
        // The explicit offsets 44, 48, 60, 68 and 72 equal the running index at those points, so
        // index ends at 76 after the last write.
        index += putValue(44, zero, 4);
        index += putValue(48, -2, 4);
        index += putValue(index, zeroTail, 4);
        index += putValue(index, 4096, 4);
        index += putValue(60, -2, 4);
        index += putValue(index, zero, 4);
        index += putValue(68, -2, 4);
        index += putValue(72, zero, 4);
        // Bytes 76 to 511, the whole BAT array, become 0xFF, so each entry reads as -1 until
        // overwritten.
        for(int i = index; i < 512; i++)
            buffer[i] = -1;

    }

    void writeTo(OutputStream out) throws IOException
    {
        out.write(buffer);
    }

    int putLong(int offset, long value)
    {
        int limit = offset + 8;
        long work = value;
        for(int i = offset; i < limit; i++)
        {
            buffer[i] = (byte)(int)(work & 0xffL);
            work >>= 8;
        }

        return 8;
    }

    /**
     * Writes the low limit bytes of value little-endian and returns limit. The value is widened to
     * long first, so negatives sign-extend; for example, -2 with limit 4 gives FE FF FF FF.
     */
    int putValue(int offset, int value, int limit)
    {
        int upper = offset + limit;
        long work = value;
        for(int i = offset; i < upper; i++)
        {
            buffer[i] = (byte)(int)(work & 0xffL);
            work >>= 8;
        }

        return limit;
    }

    private long getLong(int offset)
    {
        return getValue(offset, 8);
    }

    private int getInt(int offset)
    {
        return (int)getValue(offset, 4);
    }

    /**
     * Reads little-endian: bytes are copied into bts in reverse, then accumulated most significant
     * first; getInt keeps only the low 32 bits.
     */
    private long getValue(int offset, int bytes)
    {
        long returnValue = 0L;
        byte bts[] = new byte[bytes];
        int limit = offset + bytes;
        for(int i = 0; i < bytes; i++)
        {
            limit--;
            bts[i] = buffer[limit];
        }

        returnValue = bts[0] & 0xff;
        for(int i = 1; i < bytes; i++)
        {
            returnValue <<= 8;
            returnValue += bts[i] & 0xff;
        }

        return returnValue;
    }
}
