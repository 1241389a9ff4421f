package jet.reportLogic.objectInfo;

import java.util.List;

/**
 * An info that is read from an XML description: its properties by name, then its child infos.
 */
public interface FormattedInfo {

	/**
	 * quoted tells that the value was written between quotes, so it is a text rather than an
	 * expression.
	 */
	void setXMLProperty(String name, String value, boolean quoted);

	/**
	 * Takes the child infos read for this info; MapInfo keeps only its areas among them.
	 */
	void setXMLChildren(List children);
}
