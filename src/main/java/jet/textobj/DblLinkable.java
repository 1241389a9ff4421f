package jet.textobj;

/**
 * An element of a doubly linked list of text objs.
 */
public interface DblLinkable {
	/**
	 * The next element, or null at the tail.
	 */
	public DblLinkable getNext();

	/**
	 * The previous element, or null at the head.
	 */
	public DblLinkable getPrev();

	public void setNext(DblLinkable d);

	public void setPrev(DblLinkable d);

	/** True for the last element of the list. */
	public boolean isTail();

	/** True for the first element of the list. */
	public boolean isHead();
}
