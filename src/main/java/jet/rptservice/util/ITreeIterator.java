package jet.rptservice.util;

/**
 * Walks the nodes of a tree.
 */
public interface ITreeIterator
{
	boolean hasNext();

	/**
	 * Call hasNext first; PreOrderIterator throws NoSuchElementException past the end.
	 */
	Object next();
}
