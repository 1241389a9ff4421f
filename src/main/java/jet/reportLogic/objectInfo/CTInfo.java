package jet.reportLogic.objectInfo;

import java.util.Enumeration;
import java.util.Hashtable;
import jet.controls.JetProperty;

/**
 * What the infos of a crosstab's header and summary fields share: the properties of the field,
 * and whether the info is new or replaces the field it was read from.
 * <p>
 * An info read from a crosstab is not new. Changing the identity of such an info (its field,
 * axis or summary settings) marks it replaced, so the field is made again rather than edited.
 */
public abstract class CTInfo {

	protected Hashtable properties = new Hashtable();
	/**
	 * Only the reading constructors clear this; infos made from scratch stay new.
	 */
	protected boolean isNew = true;
	protected boolean isReplaced = false;

	/**
	 * Copies each property of the table into target by name. The properties are copied, so later
	 * changes to the field do not reach target.
	 */
	public static void copyAllJetProperties(Hashtable jetProperties, Hashtable target) {
		Enumeration names = jetProperties.keys();
		while (names.hasMoreElements()) {
			Object name = names.nextElement();
			Object value = jetProperties.get(name);
			// Values that are not a JetProperty are put as they are, so target shares them with
			// the source table.
			target.put(name, value instanceof JetProperty ? ((JetProperty) value).clone() : value);
		}
	}

	/**
	 * Hashtable takes no null value, so a null leaves any earlier entry under the name unchanged.
	 */
	static void putIfAny(Hashtable table, String name, Object value) {
		if (value != null) {
			table.put(name, value);
		}
	}

	public Hashtable getProperties() {
		return properties;
	}

	public Object getProperty(String name) {
		return properties.get(name);
	}

	public boolean isNew() {
		return isNew;
	}

	public boolean isReplaced() {
		return isReplaced;
	}
}
