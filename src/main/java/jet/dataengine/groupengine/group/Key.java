package jet.dataengine.groupengine.group;

/**
 * A key of the record index sort: one record index.
 */
class Key {
	int I;

	Key(int index) {
		this.I = index;
	}
}
