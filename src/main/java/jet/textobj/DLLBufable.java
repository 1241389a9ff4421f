package jet.textobj;

/**
 * A text obj that holds a doubly linked list of sub objs (a paragraph holds its runs, a section
 * its paragraphs...).
 */
public interface DLLBufable {
	/** Appends the element to the list. */
	public void add(DblLinkable d);

	public DblLinkable getHead();

	public DblLinkable getTail();

	/** True when elements were added to the list. */
	public boolean isAdded();
}
