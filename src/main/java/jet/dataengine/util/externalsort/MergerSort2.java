package jet.dataengine.util.externalsort;

import jet.dataengine.api.dbbuffer.RecordModelInfo;

/**
 * The merge sort on chosen columns of the records, each ascending, in the order given.
 */
public class MergerSort2 extends MergerSort {
	/**
	 * @param memSize the memory the sort may hold records in, in megabytes
	 * @param sortIndices the indexes of the sort columns
	 */
	public MergerSort2(RecordModelInfo model, int memSize, int[] sortIndices) {
		super(model, memSize, sortIndices, ascending(sortIndices.length));
	}

	/**
	 * Gives one direction per sort column, every one 1; for three sort columns this gives {1, 1,
	 * 1}.
	 */
	private static int[] ascending(int count) {
		int[] directions = new int[count];
		for (int i = 0; i < count; i++)
			directions[i] = 1;
		return directions;
	}
}
