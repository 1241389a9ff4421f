package jet.dataengine.api.dbbuffer;

import jet.connect.DbColDesc;

/**
 * Copies the values of a record of one model into a record of another, column by column of the
 * same name (ignoring case). Columns of the target with no source column keep their values.
 */
public class RecordConvertor {
	// for each target column, the index of its source column, or -1
	private int[] sourceIndex;

	public RecordConvertor(JRecordModel source, JRecordModel target) {
		this(source.getColDescs(), target.getColDescs());
	}

	/**
	 * Each target column takes the first source column whose name matches, ignoring case. A target
	 * column with a null name never matches.
	 */
	public RecordConvertor(DbColDesc[] source, DbColDesc[] target) {
		sourceIndex = new int[target.length];
		for (int i = 0; i < target.length; i++) {
			sourceIndex[i] = -1;
			String name = target[i].getColName();
			// The name check also stops the loop at once for a null name.
			for (int j = 0; name != null && j < source.length; j++) {
				if (name.equalsIgnoreCase(source[j].getColName())) {
					sourceIndex[i] = j;
					break;
				}
			}
		}
	}

	/** Copies the current values of source into target. */
	public void convert(JRecord source, JRecord target) {
		// Cells are matched by index in each model. The records must follow the models the
		// convertor was built from.
		for (int i = 0; i < sourceIndex.length; i++) {
			if (sourceIndex[i] != -1)
				target.getCell(i).set(source.getCell(sourceIndex[i]));
		}
	}

	/** Same as convert: target takes the values source holds now. */
	public void Refresh(JRecord source, JRecord target) {
		convert(source, target);
	}
}
