package jet.reportLogic.objectLogic.paragraphLogic;

import java.util.Hashtable;

/**
 * The root of a rich text paragraph tree.
 */
public interface Paragraph {

	/**
	 * The styles every text segment of the paragraph starts from, by property name.
	 */
	Hashtable getSegmentDefaultStyles();
}
