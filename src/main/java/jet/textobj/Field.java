package jet.textobj;

import java.awt.Dimension;

/**
 * A field placed in a text obj: its instruction and result runs, kept in a FieldDest of the
 * document.
 */
public interface Field {
	/** Names of the field properties copied to the text of the field. */
	public static final String FontSize = "FontSize";
	public static final String FontFace = "FontFace";

	public void paint(ExtGraphics g);

	public Dimension getSize();

	public void setSize(Dimension d);

	/** The instruction run of the field. */
	public ChrObj getInst();

	/** The result run of the field, the text shown. */
	public ChrObj getRslt();

	/**
	 * The field dest holding the field, set by FieldDest.setField.
	 */
	public void setTxtOwner(FieldDest owner);

	public FieldDest getTxtOwner();

	/**
	 * Set by FieldDest.newFieldDest to the document the field is placed in.
	 */
	public void setRtf(RtfDest rtf);

	public RtfDest getRtf();

	/** Called when the field dest holding the field changed. */
	public void ownerUpdated();

	/** Rebuilds the runs of the field and tells the owner. */
	public void refreshField();

	/**
	 * NormalField always returns true.
	 */
	public boolean isFixedField();
}
