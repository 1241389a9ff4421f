package jet.textobj;

import java.awt.Color;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * An RTF document: its font and color tables, its default font, its fields and its body (a DocObj
 * of sections of paragraphs).
 */
public class RtfDest extends DLLBuf {
	/** The font and color tables as the character formats use them, set by init(). */
	public ChrMtrcTmpl chrMtrcTmpl;
	// the holder editing the text
	transient Holder holder;
	/** The version of the document model; documents of older versions are converted. */
	public static final int CURRENT_VERSION = 10;
	Vector fieldDests = new Vector();
	private int version;
	/**
	 * 0 until set, and PageHolder then uses the screen's resolution.
	 */
	private int resolution;

	RtfDest() {
	}

	/**
	 * An empty document: the default font Arial, black, one section with one empty paragraph.
	 */
	public static RtfDest buildNullRtf() {
		RtfDest rtf = (RtfDest) ObjTmpl.makeInst("rtf");
		// Must come first: chrMtrcTmpl is null until init, and the tables below live in it.
		rtf.init();
		rtf.chrMtrcTmpl.getFontNum("Arial", 2);
		rtf.chrMtrcTmpl.getColorIndex(Color.black);
		rtf.setIntValue("deff", 0);
		DocObj doc = (DocObj) ObjTmpl.makeInst("doc");
		rtf.add(doc);
		SecObj sect = (SecObj) ObjTmpl.makeInst("sect");
		doc.add(sect);
		ParObj par = (ParObj) ObjTmpl.makeInst("par");
		sect.add(par);
		KwdObj mark = (KwdObj) ObjTmpl.makeInst("kwd");
		// The paragraph mark is a keyword with img "par"; a paragraph needs it to have a line
		// height when empty.
		mark.setCharsValue("img", "par");
		par.add(mark);
		return rtf;
	}

	/**
	 * Binds the font and color tables of the document for the character formats.
	 */
	/** The holder editing the text, or null. */
	public void setTextobjHolder(Holder holder) {
		this.holder = holder;
	}

	/**
	 * Makes a new template on each call; setRtf calls it only when none is set.
	 */
	public void init() {
		chrMtrcTmpl = new ChrMtrcTmpl(this);
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public int getVersion() {
		return version;
	}

	public void setResolution(int resolution) {
		this.resolution = resolution;
	}

	public int getResolution() {
		return resolution;
	}

	/** The field dests of the document. */
	public Vector getFldDests() {
		return fieldDests;
	}

	public void addFieldDest(FieldDest dest) {
		// The same dest is never listed twice; contains uses equals.
		if (!fieldDests.contains(dest))
			fieldDests.addElement(dest);
	}

	public void removeFieldDest(FieldDest dest) {
		fieldDests.removeElement(dest);
	}

	/** Written as an RTF group: header, tables, body. */
	public void toRTF(DataOutputStream out) throws IOException {
		// The group opened here is closed after the body, so the props come before the elements.
		out.writeBytes("{\\rtf1\\ansi ");
		writeProps(out);
		writeElements(out);
		out.write('}');
	}
}
