package jet.export.html;

/**
 * Sizes and names shared by the HTML exporters.
 */
public interface HtmlConstant
{
	/** the height in pixels of the bar of page links above a page */
	int NavigatorBarHeight = 20;

	/** the style class of the bar of page links */
	String hyperlinkID = "pageNavigator";
}
