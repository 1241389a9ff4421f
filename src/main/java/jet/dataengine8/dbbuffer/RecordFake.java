package jet.dataengine8.dbbuffer;

import jet.dataengine.api.dbbuffer.JRecordModel;

/**
 * The placeholder record of a buffer that got no record: every value is null. It stands at
 * position 1, the row the buffer adds for it.
 */
public class RecordFake extends RecordImpl {

	public RecordFake(JRecordModel model) {
		super(model);
		// Cells start as values of the column types; marking each null makes every read give null.
		for (int i = 0; i < cells.length; i++)
			cells[i].bNull = true;
		setPosition(1);
	}
}
