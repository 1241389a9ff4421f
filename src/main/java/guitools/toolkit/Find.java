package guitools.toolkit;

/** A view that text can be searched in, one match after the other. */
public interface Find {
	/** @return whether a next match was found (and shown) */
	public boolean findNext(String text, boolean matchWord, boolean caseSensitive, boolean searchBackward);

	/** the search is over */
	public void endFind();
}
