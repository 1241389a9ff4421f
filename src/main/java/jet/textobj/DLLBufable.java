package jet.textobj;

/**
 * A text obj that holds a doubly linked list of sub objs (a paragraph holds its runs, a section
 * its paragraphs...).
 */
public interface DLLBufable {
	/** Appends the element to the list. */
	public void add(DblLinkable d);

	/**
	 * The first element, or null when the list is empty.
	 */
	public DblLinkable getHead();

	/**
	 * The last element, or null when the list is empty.
	 */
	public DblLinkable getTail();

	/** Takes the element out of the list. */
	public void remove(DblLinkable d);

	/**
	 * Takes the element out of the list; with dropFldOwner, it is no longer part of its field.
	 */
	public void remove(DblLinkable d, boolean dropFldOwner);

	/** Inserts the element after the given one, or at the head when that is null. */
	public void append(DblLinkable d, DblLinkable after);

	/** The number of elements. */
	public int size();

	/** The element at the index, or null. */
	public Obj objAt(int idx);

	/** True when elements were added to the list. */
	public boolean isAdded();
}
