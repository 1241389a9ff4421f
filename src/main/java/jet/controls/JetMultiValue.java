package jet.controls;

import java.util.BitSet;

/**
 * A set of on/off options kept as one number: bit i is set when item i is selected. Items
 * not added are unknown and keep their bits.
 */
public class JetMultiValue extends JetNumber {
	private BitSet items = new BitSet();

	public JetMultiValue() {
	}

	public JetMultiValue(JetObject owner, String name) {
		super(owner, name, 0);
	}

	/** declares item i with its default selection */
	public void addItem(int i, boolean selected) {
		items.set(i);
		if (selected) {
			// Only items 0 to 31 are usable, because the int shift 1 << i takes i modulo 32.
			int v = intValue() | (1 << i);
			set(v);
			// The default gains the bit too, so resetToDef keeps the declared selection. defval is
			// cast to Integer here.
			defval = new Integer(((Integer) defval).intValue() | (1 << i));
		}
	}

	public boolean isSelected(int i) {
		return (intValue() & (1 << i)) != 0;
	}

	public void setSelected(int i, boolean b) {
		set(b ? intValue() | (1 << i) : intValue() & ~(1 << i));
	}
}
