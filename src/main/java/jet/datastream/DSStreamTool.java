/*
 * Writes int arrays and arrays of int arrays to a `DataOutput` as a count followed by the
 * elements, with -1 standing for null, and reads them back. Each `*Length` method returns the
 * exact byte count its write method produces, so callers can add it to their property lengths.
 */
package jet.datastream;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Writes and reads the int arrays of result objects (count, then values;
 * -1 for none).
 */
class DSStreamTool {

    static void writeInts(DataOutput out, int[] v) throws IOException {
        // The -1 marker lets `readInts` return null; any negative count read back also gives null.
        if (v == null) {
            out.writeInt(-1);
            return;
        }
        out.writeInt(v.length);
        for (int i = 0; i < v.length; i++)
            out.writeInt(v[i]);
    }

    static int[] readInts(DataInput in) throws IOException {
        int n = in.readInt();
        if (n < 0)
            return null;
        int[] v = new int[n];
        for (int i = 0; i < n; i++)
            v[i] = in.readInt();
        return v;
    }

    static int intsLength(int[] v) {
        // The count always takes 4 bytes: {7,8,9} gives 4 + 12 = 16, and null gives 4.
        return 4 + (v == null ? 0 : 4 * v.length);
    }

    static void writeIntArrays(DataOutput out, int[][] v) throws IOException {
        if (v == null) {
            out.writeInt(-1);
            return;
        }
        out.writeInt(v.length);
        for (int i = 0; i < v.length; i++)
            writeInts(out, v[i]);
    }

    static int[][] readIntArrays(DataInput in) throws IOException {
        int n = in.readInt();
        if (n < 0)
            return null;
        int[][] v = new int[n][];
        for (int i = 0; i < n; i++)
            v[i] = readInts(in);
        return v;
    }

    static int intArraysLength(int[][] v) {
        // A null inner array still costs 4 bytes for its -1 marker: {{1,2},null} gives 4 + 12 + 4
        // = 20.
        int len = 4;
        if (v != null)
            for (int i = 0; i < v.length; i++)
                len += intsLength(v[i]);
        return len;
    }
}
