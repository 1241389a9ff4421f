package com.mirevo.dataservice.util.dataswap;

import java.io.IOException;

/**
 * A store of byte blocks kept outside the heap. Each block put gets a key to read it back by.
 */
public interface IDataCache {

    /** Stores a copy of bytes and returns its key. */
    int putBytes(byte[] bytes);

    /**
     * Copies the block of key, from offset in the block, into buffer from its start, as many bytes
     * as both hold; returns the count copied.
     */
    int getBytes(int key, int offset, byte[] buffer);

    /**
     * Copies at most length bytes of the block of key, from offset in the block, into buffer at
     * bufferOffset; returns the count copied.
     */
    int getBytes(int key, int offset, byte[] buffer, int bufferOffset, int length);

    /** Drops every block; the cache cannot be used after. */
    void close() throws IOException;
}
