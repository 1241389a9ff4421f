/*
 * Tests a stream that reads typed values back from bytes stored in the data cache. The helper
 * writes a 4-byte length header followed by three tagged values. readFromDataCache loads them by
 * cache key, each typed read must meet the matching tag, and refresh goes back to the first value.
 * Each test closes the cache it took from the shared manager.
 */
package jet.dataengine8.olap.util;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigDecimal;

import jet.dataengine.api.DSException;
import jet.dataengine8.util.dataswap.DataCacheManagerImpl;
import jet.dataengine8.util.dataswap.IDataCache;

import org.junit.Test;

public class CacheObjectInputStreamTest {

    /** A stream: its length, then tag and value of an int, a string and a decimal. */
    private static byte[] stream(int declaredExtra) throws IOException {
        // The body is 31 bytes. The int takes 1+4, the string takes 1+4+10 because writeChars
        // writes two bytes for each of its five chars, and the decimal takes 1+4+4+2, since
        // toByteArray gives 12345 as two bytes.
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(body);
        out.writeByte(4);
        out.writeInt(-42);
        out.writeByte(12);
        out.writeInt(10);
        out.writeChars("hello");
        out.writeByte(3);
        out.writeInt(2);
        out.writeInt(2);
        out.write(new java.math.BigInteger("12345").toByteArray());
        byte[] b = body.toByteArray();
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        // declaredExtra lets the header claim more bytes than follow: 0 in the first test and 8 in
        // the second.
        new DataOutputStream(all).writeInt(b.length + declaredExtra);
        all.write(b);
        return all.toByteArray();
    }

    @Test
    public void aStreamLongerThanTheBufferIsReadWhole() throws Exception {
        IDataCache cache = DataCacheManagerImpl.getInstance().getDataCache();
        int key = cache.putBytes(stream(0));
        // The 10-byte buffer is smaller than the 35-byte stream of header and body, yet every
        // value must still come back.
        CacheObjectInputStream in = new CacheObjectInputStream(10);
        in.readFromDataCache(cache, key);
        assertEquals(-42, in.readInt());
        assertEquals("hello", in.readString());
        assertEquals(new BigDecimal("123.45"), in.readBigDecimal());
        // After refresh, -42 is read again, and the next value is the string, so readLong must
        // fail.
        in.refresh();
        assertEquals(-42, in.readInt());
        try {
            in.readLong();
            fail();
        } catch (DSException e) {
            // the next value is a string, not a long
        }
        cache.close();
    }

    /**
     * The header declares a body of 39 bytes where only 31 follow, and the read must refuse the
     * stream. The finally block closes the cache even when the exception is thrown.
     */
    @Test(expected = DSException.class)
    public void aStreamShorterThanItsHeaderSaysIsRefused() throws Exception {
        IDataCache cache = DataCacheManagerImpl.getInstance().getDataCache();
        int key = cache.putBytes(stream(8));
        try {
            new CacheObjectInputStream(100).readFromDataCache(cache, key);
        } finally {
            cache.close();
        }
    }
}
