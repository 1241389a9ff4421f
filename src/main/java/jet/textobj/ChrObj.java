package jet.textobj;

import java.io.DataOutputStream;
import java.io.IOException;

import jet.util.CharBuf;

/**
 * A run of text of one character format: its chrfmt and its chars objs.
 */
public class ChrObj extends DLLBuf {

	ChrObj() {
	}

	/**
	 * A run of the text, with a copy of the character format (none when chrfmt is null).
	 */
	public static ChrObj newChrObj(Obj chrfmt, CharBuf text) {
		ChrObj chr = (ChrObj) ObjTmpl.makeInst("chr");
		if (chrfmt != null)
			chrfmt.copyPropsTo(chr.getObjValue("chrfmt"));
		Obj chars = ObjTmpl.makeInst("chars");
		chars.setCharsValue("chars", text == null ? new CharBuf() : text);
		chr.add(chars);
		return chr;
	}

	public int getTextSize() {
		return getText().size();
	}

	/**
	 * Splits the run at pos: the text from pos on goes to a new run of the same format, put after
	 * this one in the owner. Returns the new run.
	 */
	public ChrObj split(int pos) {
		String text = getText().toString();
		// The new run copies this run's chrfmt and takes the text from pos on. pos must lie
		// between 0 and the text size, or substring throws.
		ChrObj rest = newChrObj(getObjValue("chrfmt"), new CharBuf(text.substring(pos)));
		rest.setFldOwner(getFldOwner());
		// The old chars objs are dropped, and one chars obj holding the text before pos takes
		// their place. After a split the run holds a single chars obj.
		removeAll();
		Obj chars = ObjTmpl.makeInst("chars");
		chars.setCharsValue("chars", new CharBuf(text.substring(0, pos)));
		add(chars);
		((DLLBuf) getOwner()).append(rest, this);
		setModified();
		return rest;
	}

	/** Written as a group: the character format, then the text. */
	public void toRTF(DataOutputStream out) throws IOException {
		out.write('{');
		writeProps(out);
		writeElements(out);
		out.write('}');
	}
}
