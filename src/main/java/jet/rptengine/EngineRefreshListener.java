package jet.rptengine;

/**
 * Is told when a page already given out changed (a later page filled in its totals) and must be
 * read again, and when the layout failed.
 */
public interface EngineRefreshListener
{
	/**
	 * Page pageNum changed and must be read again.
	 */
	void refresh(int pageNum);

	/**
	 * e ended the layout.
	 */
	void fault(Throwable e);
}
