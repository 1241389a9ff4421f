package jet.export.html;

/**
 * The pages of a paged HTML export: the numbers of the stored pages to show, in the order they
 * are shown.
 */
public class HtmlPlsParameter
{
	private int[] viewPageList = new int[0];

	public int[] getplsViewPageList()
	{
		return viewPageList;
	}

	public void setplsViewPageList(int[] pages)
	{
		// A null list becomes an empty one, so the getter never returns null. A non-null array is
		// kept, not copied.
		viewPageList = pages == null ? new int[0] : pages;
	}
}
