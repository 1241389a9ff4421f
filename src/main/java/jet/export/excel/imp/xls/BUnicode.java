/*
 * Reads and writes a string in a binary record layout: a character count of one or two bytes, a
 * flags byte, then one byte per char or, when flag bit 0x01 is set, two bytes per char with the
 * low byte first. A string too long for the room left in the current record is split by
 * planSegments, which fills segments, segmentCount and continued and sets continueOffset on the
 * next string. output then follows that plan, writing CONTINUE headers and handing each record's
 * bytes to outputStream or tempFile. With segments still null, output writes the whole string in
 * one piece.
 */
package jet.export.excel.imp.xls;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Vector;

import util.RandomAccessStream;

public class BUnicode implements DataConstants {

    /**
     * True writes the char count as one byte, false as a two-byte short; every size sum below
     * shifts by one with it.
     */
    boolean lengthIsByte;
    byte flags;
    char[] chars;
    boolean continued;
    /**
     * segments[0] is the byte count of the first piece, segments[1] of the last, segments[2] of
     * each full middle piece; each count includes the flags byte that starts its piece.
     */
    int[] segments;
    int segmentCount;
    /**
     * Set by the previous string's planSegments; when non-zero, output uses it in place of the
     * computed value as a CONTINUE length.
     */
    int continueOffset;
    /**
     * output sends each finished piece to outputStream when it is set, otherwise to tempFile,
     * which input also reads continuation records from.
     */
    OutputStream outputStream;
    RandomAccessFile tempFile;

    public BUnicode(boolean lengthIsByte) {
        this.lengthIsByte = lengthIsByte;
    }

    public BUnicode(String chars) {
        setChars(chars);
    }

    void setChars(String chars) {
        this.chars = new char[chars.length()];
        chars.getChars(0, this.chars.length, this.chars, 0);
    }

    public BUnicode(String chars, boolean lengthIsByte) {
        this(chars);
        this.lengthIsByte = lengthIsByte;
    }

    public BUnicode(char[] chars) {
        this.chars = chars;
    }

    public BUnicode(char[] chars, boolean lengthIsByte) {
        this.chars = chars;
        this.lengthIsByte = lengthIsByte;
    }

    public void setHighByte(boolean hasHighByte) {
        // Bit 0x01 selects two bytes per char; masking with 0xfe clears only that bit and keeps
        // the 0x04 and 0x08 bits.
        flags = (byte) (hasHighByte ? (0x01 | flags) : (0xfe & flags));
    }

    public boolean hasHighByte() {
        return (flags & 0x01) == 0x01;
    }

    public void setExtSt(boolean hasExt) {
        flags = (byte) (hasExt ? (flags | 0x04) : (flags & 0xfb));
    }

    public boolean hasExtSt() {
        return (flags & 0x04) == 0x04;
    }

    public void setRichSt(boolean hasRich) {
        flags = (byte) (hasRich ? (flags | 0x08) : (flags & 0xf7));
    }

    public boolean hasRichSt() {
        return (flags & 0x08) == 0x08;
    }

    /**
     * Total bytes when unsplit: count field, one flags byte and the char data; "abc" with two
     * bytes per char and a short count gives 3 + 6 = 9.
     */
    public int getLength() {
        int bytesNeeded;
        if (lengthIsByte) {
            bytesNeeded = 2 + ((flags & 0x01) == 0x01 ? 2 * chars.length
                    : chars.length);
        } else {
            bytesNeeded = 3 + ((flags & 0x01) == 0x01 ? 2 * chars.length
                    : chars.length);
        }
        return bytesNeeded;
    }

    /**
     * Returns bytes written including CONTINUE headers; after each piece it passes the bytes up to
     * data's pointer on and seeks back to 0, so data holds one record's worth at a time.
     */
    public int output(RandomAccessStream data, Biff biff) throws IOException {
        int lengthWritten = 0;

        int segSize;
        int offset = 0;
        if (segments == null) {
            lengthWritten += writeCharCount(data, biff, chars.length);
            segSize = (flags & 0x01) == 0x01 ? 2 * chars.length : chars.length;
            lengthWritten += writeSegment(data, 0, segSize);
        } else {
            // segments[0] counts the flags byte, so offset is the number of data bytes in the
            // first piece; writeSegment adds the flags byte itself.
            offset = segments[0] - 1;

            // When continued, the first piece goes into the record already open, so no header
            // precedes it; otherwise a CONTINUE header comes first, sized as the first piece plus
            // the count field unless continueOffset applies to a one-piece string.
            if (continued) {
                lengthWritten += writeCharCount(data, biff, chars.length);
                lengthWritten += writeSegment(data, 0, offset);
                if (outputStream != null) {
                    data.write(data.getPointer(), outputStream);
                } else {
                    data.write(data.getPointer(), tempFile);
                }
                data.seek(0);
            } else {
                lengthWritten += writeContinue(
                        data,
                        biff,
                        continueOffset != 0 && segmentCount == 1 ? continueOffset
                                : segments[0] + (lengthIsByte ? 1 : 2));
                lengthWritten += writeCharCount(data, biff, chars.length);
                lengthWritten += writeSegment(data, 0, offset);
                if (outputStream != null) {
                    data.write(data.getPointer(), outputStream);
                } else {
                    data.write(data.getPointer(), tempFile);
                }
                data.seek(0);
            }

            if (segmentCount > 1) {
                // Each middle piece carries segments[2] bytes; offset advances by segments[2] - 1
                // data bytes because a fresh flags byte opens every piece.
                for (int i = 1; i < segmentCount - 1; i++) {
                    lengthWritten += writeContinue(data, biff, segments[2]);
                    lengthWritten += writeSegment(data, offset, offset
                            + segments[2] - 1);
                    if (outputStream != null) {
                        data.write(data.getPointer(), outputStream);
                    } else {
                        data.write(data.getPointer(), tempFile);
                    }
                    data.seek(0);
                    offset += segments[2] - 1;
                }

                // Last piece: its header length is segments[1], or continueOffset when one was
                // set.
                lengthWritten += writeContinue(data, biff,
                        continueOffset == 0 ? segments[1] : continueOffset);
                lengthWritten += writeSegment(data, offset, offset
                        + segments[1] - 1);
                if (outputStream != null) {
                    data.write(data.getPointer(), outputStream);
                } else {
                    data.write(data.getPointer(), tempFile);
                }
                data.seek(0);
            }
        }

        return lengthWritten;
    }

    /**
     * A one-byte count keeps only the low 8 bits, so 300 chars would write 44; the return is the 1
     * or 2 bytes written.
     */
    int writeCharCount(RandomAccessStream data, Biff biff, int charCount)
            throws IOException {
        int lengthWritten = 0;
        if (lengthIsByte) {
            data.writeByte((byte) charCount);
            lengthWritten += 1;
        } else {
            biff.writeShort(data, (short) charCount);
            lengthWritten += 2;
        }
        return lengthWritten;
    }

    int writeContinue(RandomAccessStream data, Biff biff, int offset)
            throws IOException {
        int lengthWritten = 0;
        // CONTINUE record opcode
        biff.writeShort(data, (short) 60);
        lengthWritten += 2;
        biff.writeShort(data, (short) offset);
        lengthWritten += 2;
        return lengthWritten;
    }

    /**
     * start and end are byte offsets into the data; for two-byte chars they are halved to char
     * indexes, so both must be even, and each char goes out low byte then high byte. Returns end -
     * start plus the flags byte.
     */
    int writeSegment(RandomAccessStream data, int start, int end)
            throws IOException {
        int index = 0;
        int lengthWritten = 0;
        data.writeByte(flags);
        lengthWritten++;
        byte[] b = new byte[end - start];
        if ((flags & 0x01) == 0x01) {
            for (int k = start / 2; k < end / 2; k++) {
                b[index++] = (byte) chars[k];
                b[index++] = (byte) (chars[k] >> 8);
            }
        } else {
            for (int k = start; k < end; k++) {
                b[index++] = (byte) (chars[k] & 0xff);
            }
        }
        data.writeByteArray(b);
        lengthWritten += end - start;
        return lengthWritten;
    }

    /**
     * Reads the count and flags, then the char data; whatever exceeds the room left in the current
     * record, computed from data's pointer, comes from following CONTINUE records in tempFile.
     */
    public void input(RandomAccessStream data, Biff biff) throws IOException {
        int index = 0;
        short numChars;
        if (lengthIsByte) {
            numChars = (short) (data.readByte() & 0xff);
        } else {
            numChars = biff.readShort(data);
        }

        flags = data.readByte();

        chars = new char[numChars];

        int segNumBytes = (flags & 0x01) == 0x01 ? 2 * numChars : numChars;

        int segmentSize = 8224 - data.getPointer() - (lengthIsByte ? 0 : 1);

        if (segNumBytes > segmentSize) {
            index += readChars(data, 0, segmentSize);

            // Each CONTINUE header takes 5 bytes: opcode, length and a repeated flags byte that is
            // skipped; the piece's data length is that length minus 1, and index, a byte count, is
            // halved for two-byte chars to get the char position.
            while (index < segNumBytes) {
                int nextSegSize;
                data.seek(0);
                data.read(5, tempFile);

                biff.readShort(data);
                nextSegSize = biff.readShort(data) - 1;

                data.readByte();

                data.seek(0);
                data.read(nextSegSize, tempFile);
                index += readChars(data, (flags & 0x01) == 0x01 ? index / 2
                        : index, nextSegSize);
            }
        } else {
            readChars(data, 0, segNumBytes);
        }
    }

    /**
     * Returns segSize in bytes, not chars, since callers count progress in bytes; two-byte chars
     * are rebuilt low byte first.
     */
    int readChars(RandomAccessStream data, int startIndex, int segSize)
            throws IOException {
        byte[] b = new byte[segSize];
        b = data.readByteArray(segSize);
        if ((flags & 0x01) == 0x01) {
            for (int k = 0; k < segSize / 2; k++) {
                chars[startIndex] = (char) (b[k * 2] & 0xff);
                chars[startIndex++] += (char) ((b[k * 2 + 1] & 0xff) << 8);
            }
        } else {
            for (int k = 0; k < segSize; k++) {
                chars[startIndex++] = (char) (b[k] & 0xff);
            }
        }
        return segSize;
    }

    /**
     * Plans the split given remainingSpace bytes free in the current record and returns the total
     * bytes the string will take, CONTINUE headers included; continueOffset is cleared first, so
     * any value set on this object beforehand is discarded.
     */
    int planSegments(BUnicode unicode, int startRecordPtr, int remainingSpace) {
        continueOffset = 0;
        int length = getLength();
        Vector<Integer> v = new Vector<Integer>();
        segments = new int[] { 0, 0, 0 };
        // Data bytes a full continuation piece holds after its flags byte: 8223 for one-byte
        // chars, 8222 for two-byte chars.
        int fullSegmenLength = 8224 - ((flags & 0x01) == 0x01 ? 2 : 1);

        // Fewer free bytes than the count field plus one flags byte means the string starts in a
        // fresh CONTINUE record, whose header output writes.
        if (remainingSpace < (lengthIsByte ? 1 : 2) + 1) {// not enough space to
                                                          // fit a unicode
                                                          // string.
            continued = false;
            if (length <= 8224) {// fits in the next CONTINUE recs so don't
                                 // split the string
                segments[0] = length - (lengthIsByte ? 1 : 2);
                segments[1] = 0;
                segmentCount = 1;
            } else {
                segments[0] = 8224 - (lengthIsByte ? 1 : 2)
                        - ((flags & 0x01) == 0x01 ? 1 : 0);
                int remainingLength = length - (segments[0] + (lengthIsByte ? 1 : 2));
                segmentCount = remainingLength / fullSegmenLength
                        + (remainingLength % fullSegmenLength == 0 ? 0 : 1) + 1;
                segments[2] = 8224 - ((flags & 0x01) == 0x01 ? 1 : 0);
                segments[1] = remainingLength - (segments[2] - 1)
                        * (segmentCount - 2) + 1;
            }
            // update the next continue offset
            if (unicode != null) {
                unicode.continueOffset = startRecordPtr - 4;
            }
        } else {// unicode string spans in 2 or more records. need to
                // accommodate the offset byte
            continued = true;

            // The first piece fills the space after the count field; with any flag set it is
            // trimmed so its data bytes are even: 10 free bytes give segments[0] 9 (8 data bytes),
            // 11 stays 11 (10 data bytes).
            if (flags == 0x00) {
                segments[0] = remainingSpace - (lengthIsByte ? 1 : 2);
            } else {
                int temp = remainingSpace - (lengthIsByte ? 1 : 2);
                segments[0] = remainingSpace - (lengthIsByte ? 1 : 2)
                        - ((temp + 1) % 2 == 0 ? 0 : 1);
            }
            // remainingLength is the data bytes left after the first piece. Example: one-byte
            // chars, short count, 20000 chars, remainingSpace 100 give segments[0] 98,
            // remainingLength 19903, segmentCount 4, segments[2] 8224 and segments[1] 3458, so 97
            // + 2*8223 + 3457 = 20000 data bytes.
            int remainingLength = length - segments[0] - (lengthIsByte ? 1 : 2);
            segmentCount = remainingLength / fullSegmenLength
                    + (remainingLength % fullSegmenLength == 0 ? 0 : 1) + 1;
            segments[2] = 8224 - ((flags & 0x01) == 0x01 ? 1 : 0);
            segments[1] = remainingLength - (segments[2] - 1)
                    * (segmentCount - 2) + 1;

            // update offset
            if (unicode != null) {
                unicode.continueOffset = startRecordPtr - 4 + segments[0]
                        + (lengthIsByte ? 1 : 2);
            }
        }

        // Sum of the first piece with its count field (plus a 4-byte header when not continued),
        // the last piece with its header, and each middle piece with its header; the example above
        // gives 100 + 3462 + 2*8228 = 20018.
        return segments[0]
                + (continued ? (lengthIsByte ? 1 : 2) : (lengthIsByte ? 1 : 2)
                        + 4)
                + segments[1] + (segments[1] == 0 ? 0 : 4) // continue opcode +
                                                           // length
                + (segments[2] + 4) * (segmentCount > 1 ? segmentCount - 2 : 0);
    }

    @Override
    public String toString() {
        return new String(chars);
    }

    /**
     * The copy shares the chars array and keeps flags and lengthIsByte but has no segment plan, so
     * output writes it whole until planSegments runs on it.
     */
    BUnicode copy() {
        BUnicode u = new BUnicode(lengthIsByte);
        u.flags = flags;
        u.chars = chars;
        return u;
    }

}
