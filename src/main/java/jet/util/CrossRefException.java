package jet.util;

/** An error of the catalog cross-reference store. */
public class CrossRefException extends Exception {
	public CrossRefException(String msg) {
		super(msg);
	}
}
