package jet.report.chart;

import java.util.Vector;

import jet.controls.JetObject;
import jet.controls.JetProperty;

/**
 * Common parent of the groups of chart properties (a pen, a fill, a text style, a background,
 * an axis): properties of one owner whose names all begin with the group's prefix, shown
 * together in a property group of the owner.
 */
public abstract class JetChartPropertyGroup {

	protected JetObject owner;
	protected String prefix;
	/** The properties of the group and of the groups inside it, in the order shown. */
	protected Vector properties = new Vector();

	protected JetChartPropertyGroup(JetObject owner, String prefix) {
		this.owner = owner;
		this.prefix = prefix;
	}

	protected JetProperty add(JetProperty p) {
		properties.addElement(p);
		// Returned so a caller can cast it and keep it in a field.
		return p;
	}

	protected void add(JetChartPropertyGroup inner) {
		// Copies the inner group's properties as they are now; ones it adds later are not
		// included.
		properties.addAll(inner.properties);
	}

	/** Shows the group's properties in the owner's property group. */
	public void addToGroup(String group) {
		// Every property is shown, in the order it was added.
		for (int i = 0; i < properties.size(); i++)
			owner.addPropertyToGroup(((JetProperty) properties.elementAt(i)).getName(), group);
	}
}
