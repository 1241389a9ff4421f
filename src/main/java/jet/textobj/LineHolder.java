package jet.textobj;

/**
 * A line of a paragraph: its tab segments. The baseline is the distance of the text baseline from
 * the top of the line.
 */
public class LineHolder extends Holder {
	int baseline;

	public int getBaseline() {
		return baseline;
	}
}
