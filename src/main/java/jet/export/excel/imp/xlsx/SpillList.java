package jet.export.excel.imp.xlsx;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * A list of string records kept in memory up to a limit; past it the records in memory are
 * appended to a temporary file that several lists may share, and read back in order.
 */
class SpillList {
	private RandomAccessFile file;
	private int maxInMem;
	private List mem = new ArrayList();
	/** start and record count of each block written to the file */
	private List blocks = new ArrayList();
	private int count = 0;

	SpillList(RandomAccessFile file, int maxInMem) {
		this.file = file;
		this.maxInMem = maxInMem;
	}

	void add(String[] record) throws IOException {
		mem.add(record);
		count++;
		// A null file or a limit of 0 or less keeps every record in memory.
		if (file != null && maxInMem > 0 && mem.size() >= maxInMem)
			spill();
	}

	private void spill() throws IOException {
		// Always appends at the end, since other lists may have blocks in the same file; readAll
		// may have moved the pointer.
		long start = file.length();
		file.seek(start);
		for (int i = 0; i < mem.size(); i++) {
			String[] r = (String[]) mem.get(i);
			file.writeInt(r.length);
			for (int k = 0; k < r.length; k++)
				file.writeUTF(r[k] == null ? "" : r[k]);
		}
		blocks.add(new long[] {start, mem.size()});
		mem.clear();
	}

	int size() {
		return count;
	}

	/** @return every record, in the order added */
	List readAll() throws IOException {
		List all = new ArrayList(count);
		for (int b = 0; b < blocks.size(); b++) {
			long[] block = (long[]) blocks.get(b);
			file.seek(block[0]);
			for (int i = 0; i < block[1]; i++) {
				String[] r = new String[file.readInt()];
				for (int k = 0; k < r.length; k++)
					r[k] = file.readUTF();
				all.add(r);
			}
		}
		// The memory records come last because every spill empties memory, so they are always the
		// newest.
		all.addAll(mem);
		return all;
	}
}
