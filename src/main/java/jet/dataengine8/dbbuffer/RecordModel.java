package jet.dataengine8.dbbuffer;

import jet.connect.DbColDesc;
import jet.dataengine.api.dbbuffer.RecordModelInfo;

/**
 * The columns of a record held in memory.
 */
public class RecordModel extends RecordModelInfo {

	public RecordModel(DbColDesc[] colDescs) {
		super(colDescs);
	}

	/** The columns of the model, with its groupable. */
	public RecordModel(RecordModelInfo info) {
		// Only the column descriptions and the groupable are taken from the info.
		super(info.getColDescs());
		setGroupable(info.getGroupable());
	}
}
