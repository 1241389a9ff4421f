package jet.dataengine8.core.queryengine.transform;

import jet.connect.DbValue;

/**
 * The values of the columns an extended relation adds to every row, such as the time the rows
 * were fetched at.
 */
public class ExtendedDataProviderimpl {

	private DbValue[] data;

	public ExtendedDataProviderimpl(DbValue[] data) {
		// A null array becomes an empty one, so size is 0 and getValue throws for any index.
		this.data = data == null ? new DbValue[0] : data;
	}

	public int size() {
		return data.length;
	}

	/** The value of the added column with the index, from 0. */
	public DbValue getValue(int index) {
		return data[index];
	}
}
