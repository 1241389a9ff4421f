package guitools;

/** A find dialog: what to find, what to replace it with, and how. */
public interface FindArgumentProducer {
	/**
	 * The two values getDirection may return: toward the end, or toward the start.
	 */
	public static final int FORWARD = 0;
	public static final int BACKWARD = 1;

	public String getFindString();

	public String getReplaceString();

	public boolean matchWholeWord();

	public boolean isCaseSensitive();

	/** @return FORWARD or BACKWARD */
	public int getDirection();
}
