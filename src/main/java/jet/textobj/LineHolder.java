package jet.textobj;

/**
 * A line of a paragraph: its tab segments. The baseline is the distance of the text baseline from
 * the top of the line.
 */
public class LineHolder extends Holder {
	int baseline;

	public int getBaseline() {
		return baseline;
	}

	/** True when the line lies in the shown part of its page: from its top to the view bottom. */
	public boolean isVisible() {
		Holder h = parent;
		while (h != null && !(h instanceof PageHolder))
			h = h.parent;
		if (h == null)
			return false;
		PageHolder page = (PageHolder) h;
		// A viewBottom of 0 or less means no view limit, and the page bottom is used.
		int bottom = page.viewBottom > 0 ? page.viewBottom : page.y + page.height;
		// A line reaching above the page top or below the bottom counts as not visible.
		return y >= page.y && y + height <= bottom;
	}
}
