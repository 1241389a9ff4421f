package jet.dataengine.groupengine.group;

/**
 * A key of the record index sort: one record index.
 */
class Key {
	/**
	 * The record's position, which Sort compares directly, with no tie-break between equal
	 * indexes.
	 */
	int index;

	Key(int index) {
		this.index = index;
	}
}
