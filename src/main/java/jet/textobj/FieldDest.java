package jet.textobj;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A field in the text of a document: it holds the field and shows its result run.
 */
public class FieldDest extends DLLBuf {
	private Field field;
	private boolean showing = true;
	// the shown run, once put into the text of a paragraph
	private ChrObj inText;

	FieldDest() {
	}

	/**
	 * A field dest of the field in the document; the field's runs are bound to the document.
	 */
	public static FieldDest newFieldDest(Field field, RtfDest rtf) {
		FieldDest dest = (FieldDest) ObjTmpl.makeInst("field");
		// The field is bound to the document before it is set and shown.
		field.setRtf(rtf);
		dest.setField(field, true);
		return dest;
	}

	public Field getField() {
		return field;
	}

	/**
	 * Sets the field, and shows its result run when show is true.
	 */
	public void setField(Field field, boolean show) {
		this.field = field;
		field.setTxtOwner(this);
		if (show)
			showRslt();
	}

	/** The instruction run of the field, or null without field. */
	public ChrObj getInst() {
		return field == null ? null : field.getInst();
	}

	/** The result run of the field, or null without field. */
	public ChrObj getRslt() {
		return field == null ? null : field.getRslt();
	}

	/** The run the field shows, or null. */
	public ChrObj getShowing() {
		// Once shown in a paragraph, this is the run in the text. Before that it is the clone held
		// in this list.
		return inText != null ? inText : (ChrObj) getHead();
	}

	/**
	 * Puts the run the field shows into the paragraph at the index; it stays owned by the field
	 * (its field owner).
	 */
	public void insertTextToRtf(ParObj par, int index) {
		ChrObj shown = getShowing();
		if (shown == null)
			return;
		// The run is first taken out of whichever list holds it, this dest or a paragraph.
		// Otherwise two lists would share its links.
		if (shown.getOwner() == this)
			remove(shown);
		else if (shown.getOwner() instanceof ParObj)
			((ParObj) shown.getOwner()).remove(shown);
		// objAt past the paragraph's end gives null, and insert then appends.
		par.insert(shown, par.objAt(index));
		// Set after the insert, which makes the paragraph the run's owner. The field owner keeps
		// the run tied to this dest.
		shown.setFldOwner(this);
		inText = shown;
	}

	public void setShowing(boolean showing) {
		this.showing = showing;
	}

	/**
	 * Called by the field when it changed: the result run shown is made again.
	 */
	public void fieldUpdated(boolean textChanged) {
		ChrObj old = inText;
		// Cleared before showRslt, so the new clone rather than the old run becomes the shown one.
		inText = null;
		showRslt();
		if (old != null && old.getOwner() instanceof ParObj) {
			ParObj par = (ParObj) old.getOwner();
			ChrObj shown = (ChrObj) getHead();
			if (shown != null) {
				remove(shown);
				// The new run goes just before the old one, so it takes the old run's place once
				// the old one is removed.
				par.insert(shown, old);
				shown.setFldOwner(this);
				inText = shown;
			}
			// The old run is removed even when the field has no result, which leaves no run of the
			// field in the paragraph.
			par.remove(old);
		}
		field.ownerUpdated();
	}

	private void showRslt() {
		// Drops the earlier clone from this list; the list stays empty when the field has no
		// result.
		removeAll();
		ChrObj rslt = field.getRslt();
		if (rslt != null) {
			// The clone and each of its elements are marked as part of this field.
			Obj shown = rslt.deepClone(this);
			shown.setFldOwner(this);
			for (DblLinkable d = ((DLLBuf) shown).getHead(); d != null; d = d.getNext())
				((Obj) d).setFldOwner(this);
		}
	}

	/** Written as an RTF field of the instruction and the result. */
	public void toRTF(DataOutputStream out) throws IOException {
		// The instruction is written from the field, the result from this dest's own runs.
		out.writeBytes("{\\field{\\*\\fldinst ");
		if (field != null && field.getInst() != null)
			field.getInst().toRTF(out);
		out.writeBytes("}{\\fldrslt ");
		writeElements(out);
		out.writeBytes("}}");
	}
}
