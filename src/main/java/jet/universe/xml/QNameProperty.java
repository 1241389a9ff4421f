package jet.universe.xml;

import javax.xml.namespace.QName;

import jet.controls.JetObject;
import jet.controls.JetProperty;

/**
 * A qualified name property; it is kept as text in the {namespace}local form of QName.toString().
 */
public class QNameProperty extends JetProperty {
	public QNameProperty() {
	}

	public QNameProperty(JetObject owner, String name) {
		super(owner, name);
	}

	public QName get() {
		return (QName) value;
	}

	public void set(QName qName) {
		Object old = value;
		value = qName;
		// Listeners hear only of a real change. Setting an equal QName, with the same namespace
		// and local part, fires nothing.
		if (old == null ? qName != null : !old.equals(qName))
			firePropertyChange(old);
	}

	/**
	 * null or "" clears the value.
	 */
	public void set(String s) {
		set(s == null || s.length() == 0 ? null : QName.valueOf(s));
	}
}
