package jet.table;

/**
 * Marks a header row that is repeated on every page the table goes on to. The index is the set
 * index of the row's last copy placed, -1 before it is placed.
 */
public class RepeatSign {
	/**
	 * TableCreater sets this to the row's setIndex when it places the row from the stream.
	 */
	int index;

	public RepeatSign(int index) {
		this.index = index;
	}
}
