package util;

import java.io.DataOutput;
import java.io.IOException;

/**
 * A tree node that writes itself to a stream: the byte count of its properties, the
 * properties, the number of children, then each child the same way.
 */
public class StreamObject extends Node {
	/** @return the number of bytes outputProps writes */
	public int getLength() {
		return 0;
	}

	/** writes the properties of this node; subclasses add theirs after calling this */
	protected void outputProps(RandomAccessStream os) throws IOException {
	}

	public void output(DataOutput os, RandomAccessStream buffer) throws IOException {
		// The one buffer is reused for every node; rewinding makes this node's properties start at
		// position 0.
		buffer.seek(0);
		outputProps(buffer);
		// The length is taken from the pointer, not length(), so bytes left by a longer earlier
		// node are not sent.
		int n = buffer.getPointer();
		os.writeInt(n);
		buffer.write(n, os);
		// Children are counted after the properties are written, so readers find the child count
		// after the property bytes.
		os.writeInt(length);
		for (int i = 0; i < length; i++)
			((StreamObject) nodes[i]).output(os, buffer);
	}
}
