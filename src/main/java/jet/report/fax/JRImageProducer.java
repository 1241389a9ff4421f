package jet.report.fax;

import java.awt.Image;

/**
 * Produces the pages of a report as images, for sending by fax.
 */
public interface JRImageProducer {

	/** The number of pages. */
	public int getPageNumber();

	/** The page at the zero-based index as an image, null when it cannot be made. */
	public Image getImage(int pageIndex);
}
