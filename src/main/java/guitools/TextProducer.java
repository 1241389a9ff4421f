package guitools;

/** A text editor that finds and replaces text with what a find dialog asks for. */
public interface TextProducer {
	/**
	 * The dialog whose find and replace strings and options the search uses.
	 */
	public void setFindArgumentProducer(FindArgumentProducer finder);

	/** finds the next match */
	public void find();

	/** replaces the current match and finds the next */
	public void replace();

	public void replaceAll();

	/** True while text is marked, so that replace has a match to replace. */
	public boolean isMarking();
}
