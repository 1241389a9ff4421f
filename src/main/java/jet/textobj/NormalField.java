package jet.textobj;

import java.awt.Dimension;

/**
 * A field of fixed runs: an instruction and a result given when it is made, as a report field's
 * value is shown in a text.
 */
public class NormalField implements Field {
	private ChrObj inst;
	private ChrObj rslt;
	private RtfDest rtf;
	private FieldDest owner;
	private Dimension size;

	public NormalField(ChrObj inst, ChrObj rslt, RtfDest rtf) {
		this.inst = inst;
		this.rslt = rslt;
		this.rtf = rtf;
	}

	/**
	 * Nothing is painted.
	 */
	public void paint(ExtGraphics g) {
	}

	public Dimension getSize() {
		return size;
	}

	public void setSize(Dimension d) {
		size = d;
	}

	public ChrObj getInst() {
		return inst;
	}

	public ChrObj getRslt() {
		return rslt;
	}

	public void setTxtOwner(FieldDest owner) {
		this.owner = owner;
	}

	public FieldDest getTxtOwner() {
		return owner;
	}

	public void setRtf(RtfDest rtf) {
		this.rtf = rtf;
	}

	public RtfDest getRtf() {
		return rtf;
	}

	/**
	 * Nothing to do: the runs given when the field was made never change.
	 */
	public void ownerUpdated() {
	}

	/** The runs are fixed; the owner is told to show them again. */
	public void refreshField() {
		// Without a field dest, nothing happens.
		if (owner != null)
			owner.fieldUpdated(false);
	}

	public boolean isFixedField() {
		return true;
	}
}
