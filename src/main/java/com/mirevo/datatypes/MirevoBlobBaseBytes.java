package com.mirevo.datatypes;

import com.mirevo.api.datatypes.Blob;

import jet.dataengine.api.DSException;

/**
 * A blob held in memory as bytes.
 */
public class MirevoBlobBaseBytes implements Blob {
	private byte[] bytes;

	public MirevoBlobBaseBytes(byte[] bytes) {
		// A null blob becomes empty, so length() and getBytes never see null.
		this.bytes = bytes == null ? new byte[0] : bytes;
	}

	public long length() {
		return bytes.length;
	}

	/** length bytes from position pos (1-based); fewer when the blob ends first. */
	public byte[] getBytes(long pos, int length) throws DSException {
		// pos may be one past the last byte, which gives an empty array. For example, with 4
		// bytes, pos 3 and length 10 give bytes 3 and 4.
		if (pos < 1 || length < 0 || pos > bytes.length + 1)
			throw new DSException("blob position " + pos + " length " + length + " out of range");
		int start = (int) (pos - 1);
		int n = Math.min(length, bytes.length - start);
		byte[] result = new byte[n];
		System.arraycopy(bytes, start, result, 0, n);
		return result;
	}
}
