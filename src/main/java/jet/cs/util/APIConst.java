package jet.cs.util;

/** Constants of the scheduling API. */
public class APIConst {
	/**
	 * The word wrap types of the Excel export, by their number: 0 wraps the text of the objects
	 * that ask for it, 1 wraps none, 2 wraps all.
	 */
	public static final String[] WordWrapID = {"As Designed", "No Wrap", "Wrap All"};
}
