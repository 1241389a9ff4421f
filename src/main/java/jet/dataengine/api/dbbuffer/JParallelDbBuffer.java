package jet.dataengine.api.dbbuffer;

import jet.dataengine.api.DSException;

import java.util.Vector;

/**
 * The buffers of the parallel branches of a hierarchical query, read side by side. Each branch
 * has its own record model and cursor; the index of a branch is found by its model, name or
 * fields.
 */
public interface JParallelDbBuffer {
	/**
	 * The model of the whole record, with every branch side by side.
	 */
	ParallelRecordModel getRecordModel();

	/**
	 * The model of the branch at that index.
	 */
	JRecordModel getRecordModel(int index);

	JRecordModel[] getRecordModels();

	/**
	 * One cursor per branch, at the branch's index.
	 */
	JDbBufferCursor[] getBuffers() throws DSException;

	/** The name of the branch at the given index. */
	String getBranch(int index);

	/**
	 * The index of every branch.
	 */
	int[] getAllIndex() throws DSException;

	/**
	 * Gives the index of the branch whose model this is.
	 */
	int getIndexByRM(JRecordModel model);

	int getIndexByName(String branchName);

	/**
	 * Gives the index of the branch that holds the field.
	 */
	int getIndexByField(String fieldName) throws DSException;

	/** The indexes of the branches holding the fields; {-2} when they do not resolve to one branch. */
	int[] getIndexByFields(Vector fieldNames);

	/**
	 * A record that reads rows of the branch at that index.
	 */
	JRecord createRecord(int index) throws DSException;

	/** Moves to the next row of any branch. */
	boolean next();

	/**
	 * The row that the last call to next moved to.
	 */
	JRecord getCurrentRecord();

	/**
	 * The branch of the current row, by index and by name.
	 */
	int getCurrentBranceIndex();

	String getCurrentBranceName();

	/** The index of the data buffer the current row was read from. */
	int getReadGroup();

	/**
	 * Ends the filling of every branch.
	 */
	void finish();

	void close() throws DSException;
}
