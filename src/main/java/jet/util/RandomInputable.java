package jet.util;

import java.io.DataInput;
import java.io.IOException;

/** Data that can be read from any position, such as a result file read over the network. */
public interface RandomInputable extends DataInput {
	public int read() throws IOException;

	public int read(byte[] b, int off, int len) throws IOException;

	public int read(byte[] b) throws IOException;

	/**
	 * Sets the position that the next read starts from and that getPosition then reports.
	 */
	public void seek(long pos) throws IOException;

	public long getPosition() throws IOException;

	public long length() throws IOException;

	public void close() throws IOException;
}
