/*
 * Holds a report text object, or one piece of one, as a container that files its field children
 * into per-line vectors and carries one document format plus a list of paragraph formats.
 * readProperties and writeProperties stream startLine, finish, the document format, the paragraph
 * count and each paragraph format, in that order, before the base container's own properties, and
 * propLength has to match the bytes written. CopyDocParaFormatInfo takes both formats from another
 * object and renumbers the children so that the first child's paragraph format becomes index 0.
 * startLine and finish also decide which border edges paint draws.
 */
package jet.datastream;

import guitools.Painter;
import guitools.PainterConstants;
import guitools.toolkit.Unit;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.report.JetRptBox;
import jet.util.HashVector;
import jet.util.Propertiable;
import jet.util.VersionControlable;

/**
 * text-object container for fields from a datasource, or one piece of a field.
 * 
 */
public class DSTextObj extends DSContainer {

	/**
	 * False when more pieces of the same text follow this one; paint then draws no bottom border.
	 */
	boolean finish = true;


	/**
	 * Line number of the first line this piece holds; add subtracts it to get a slot in lines.
	 */
	int startLine = 0;

	/**
	 * One Vector of DSField children per line, with null slots for lines that received no field.
	 */
	Vector lines = new Vector();

	public static final String DEFAULT_PARA_FONT_FACE = "DefaultParaFontFace";
	public static final String DEFAULT_PARA_FONT_SIZE = "DefaultParaFontSize";

	public void setStartLine(int S) {
		startLine = S;
	}

	public int getStartLine() {
		return startLine;
	}

	public void setFinish(boolean f) {
		finish = f;
	}

	public boolean isFinish() {
		return finish;
	}

	public Vector getLines() {
		return lines;
	}

	/**
	 * Fields are grouped into per-line vectors indexed by the field's line number relative to startLine, e.g.
	 * line 12 with startLine=10 goes to slot 2. setSize pads any skipped slots with null.
	 */
	public void add(JRObjectResult s) {
		// Every child goes to the base container, but only DSField children are also filed by
		// line.
		super.add(s);
		if (s instanceof DSField) {
			Vector V = null;
			int no = ((DSField) s).getLineNum() - startLine;
			if (no >= lines.size()) {
				V = new Vector();
				lines.setSize(no + 1);
				lines.setElementAt(V, no);
			}
			else {
				V = (Vector) lines.elementAt(no);
				if (V == null) {
					V = new Vector();
					lines.setElementAt(V, no);
				}
			}
			V.addElement(s);
		}
	}

	protected void readProperties(
		DataInput a,
		DSDataStreamable src)
		throws IOException, JRStopEngineException {
		// Own fields are read before the base properties because writeProperties writes them in
		// that order.
		startLine = a.readShort();
		finish = a.readBoolean();

		// read doc format and paragrah format.
		if (a instanceof VersionControlable) {
			int version = ((VersionControlable) a).getVersion();
			// Streams at or above this version, or at version 0, carry the formats; for other
			// streams, and for inputs that are not VersionControlable, the existing formats stay
			// as they are.
			if ((version >= 131098) | (version == 0)) {
				readDocFormat(a);
				paraCount = a.readInt();
				readParaFormats(a, paraCount);
			}
		}

		super.readProperties(a, src);
	}

	protected void writeProperties(DataOutput a) throws IOException {
		a.writeShort(startLine);
		a.writeBoolean(finish);

		writeDocFormat(a);

		// paraCount must be refreshed before writeParaFormats, which loops on it rather than on
		// the vector size.
		paraCount = paraFormats.size();
		a.writeInt(paraCount);

		writeParaFormats(a);

		super.writeProperties(a);
	}

	protected int propLength() {
		int len = super.propLength();

		//startLine and finish.
		len += 3;

		len += 4 * DOC_FORMAT_NAMES.length; // 9 doc format.

		len += 4; //paragraph number.

		// Nine ints per paragraph, matching writeFormat, which writes one int per name; paraCount
		// is whatever the last read or write left, starting at 1.
		len += 4 * PARA_FORMAT_NAMES.length * paraCount; //total para format.

		return len;
	}

	public Object clone() {
		return dup(new DSTextObj());
	}

	public DSTextObj dup(DSTextObj o) {
		super.dup(o);

		o.finish = finish;
		o.startLine = startLine;
		// Vector.clone is shallow, so the per-line vectors and the paragraph format tables are
		// shared with the copy.
		o.lines = (Vector) lines.clone();

		o.paraFormats = (paraFormats == null) ? null : (Vector) paraFormats.clone();
		o.docFormat =
			(docFormat == null) ? null : docFormat.clone();
		o.paraCount = paraCount;

		return o;
	}

	public void paint(Graphics g) {

		// Only a piece that starts at y position 0 gets a top border.
		boolean isEmptyObject = getStartYPos() == 0;
		JetRptBox box = (JetRptBox) getTemplate();

		Propertiable p = this.getPropertyByName("Background");
		Color bg = (p == null) ? null : (Color) p.getObject();

		Color frameColor =
			(Color) this.getPropertyByName(box.borderColor.getName())
				.getObject();
		int borderW =
			((Integer) this
				.getPropertyByName(box.borderWidth.getName())
				.getObject())
				.intValue();
		int left =
			((Integer) this.getPropertyByName(box.left.getName())
				.getObject())
				.intValue();
				
		int top =
			isEmptyObject
				? ((Integer) this
					.getPropertyByName(box.top.getName())
					.getObject())
					.intValue()
				: 0;
		int bottom =
			finish
				? ((Integer) this
					.getPropertyByName(box.bottom.getName())
					.getObject())
					.intValue()
				: 0;
		int right =
			((Integer) this.getPropertyByName(box.right.getName())
				.getObject())
				.intValue();

		boolean drawShadow =
			((Boolean) this.getPropertyByName(box.drawShadow.getName()).getObject())
				.booleanValue();
		Color sc =
			(Color) this
				.getPropertyByName(box.shadowColor.getName())
				.getObject();

		int borderSize = Unit.convertUnitToPixel(borderW, getResolution());
		int shadowSize =
			Unit.convertUnitToPixel(PainterConstants.DEFAULT_SHADOW_WIDTH, getResolution());

		Rectangle r = getBounds();
		Dimension size = new Dimension(r.width, r.height);
		// Two of the three shadow flags are also gated by finish, so those parts appear only when
		// this is the finishing piece.
		Painter.drawBorder(
			g,
			size,
			bg,
			frameColor,
			borderSize,
			top,
			bottom,
			left,
			right,
			drawShadow && finish,
			drawShadow,
			drawShadow && finish,
			isEmptyObject,
			sc,
			shadowSize);

		super.paint(g);
	}


	/* serialize paragraph format and document format. */

	public static final String[] DOC_FORMAT_NAMES =
		{
			"Default Tab",
			"Paper Width",
			"Paper Height",
			"Left Margin",
			"Right Margin",
			"Top Margin",
			"Bottom Margin",
			"Text Vertical Alignment",
			"Background" };

	private int paraCount = 1;

	public static final String[] PARA_FORMAT_NAMES =
		{
			"para alignment",
			"First-line indent",
			"Left indent",
			"Right indent",
			"Space before",
			"Space after",
			"Line spacing",
			DEFAULT_PARA_FONT_FACE,
			DEFAULT_PARA_FONT_SIZE };


	private void readDocFormat(DataInput out) throws IOException {
		docFormat = new HashVector(DOC_FORMAT_NAMES.length);
		// Reads all nine doc values as ints in DOC_FORMAT_NAMES order.
		readFormatValues(docFormat, DOC_FORMAT_NAMES, out, 0, DOC_FORMAT_NAMES.length);
	}

	private void writeParaFormats(DataOutput out) throws IOException {
		for (int i = 0; i < paraCount; i++) {
			writeParaFormat(out, (HashVector) paraFormats.get(i));
		}
	}

	private void writeParaFormat(DataOutput out, HashVector p) throws IOException {
		writeFormat(out, PARA_FORMAT_NAMES, p);
	}

	private void writeDocFormat(DataOutput out) throws IOException {
		writeFormat(out, DOC_FORMAT_NAMES, docFormat);
	}

	private void writeFormat(DataOutput out, String[] names, HashVector p)
		throws IOException {
		for (int i = 0; i < names.length; i++) {
			// Every name must map to an Integer in the table, because each value is cast and
			// unboxed.
			out.writeInt(((Integer) p.get(names[i])).intValue());
		}
	}

	private void readParaFormats(DataInput out, int count) throws IOException {
		paraFormats.clear();
		for (int i = 0; i < count; i++) {
			HashVector p = new HashVector(PARA_FORMAT_NAMES.length);
			// Indices 0 to 6 inclusive give seven values, alignment through line spacing.
			readFormatValues(p, PARA_FORMAT_NAMES, out, 0, 6);

			// The cast assumes a VersionControlable input; this method is only reached after
			// readProperties has checked that.
			int version = ((VersionControlable) out).getVersion();
			if ((version >= 131099) | (version == 0)) {
				// Newer streams add the font face and size at indices 7 and 8, giving nine values
				// in all.
				readFormatValues(p, PARA_FORMAT_NAMES, out, 7, 8);
			}

			paraFormats.add(p);
		}
	}

	private void readFormatValues(
		HashVector p,
		String[] names,
		DataInput out,
		int from,
		int to)
		throws IOException {
		// The upper bound to is inclusive, and the loop also stops at the end of names.
		for (int i = from;
			(i < names.length) && (i <= to);
			i++) {
			String attr = names[i];
			int value = out.readInt();
			p.put(attr, new Integer(value));
		}

	}

	/**
	 * Copy doc property and paragraph properties from dsTextObj.
	 * @param dsTextObj - the DSTextObj whose doc
	 * property and paragraph properties will be copied to this DSTextObj.
	 */
	public void CopyDocParaFormatInfo(DSTextObj dsTextObj) {
		// setDocFormat clears this object's current list, so the other object's list has to be
		// assigned after it; in the reverse order the clear would empty the source's list.
		setDocFormat(dsTextObj.docFormat);
		paraFormats = dsTextObj.paraFormats;

		trimParaFormats();
	}

	/**
	 * remove the paragraph formats before the first child's format
	 * and shift the format numbers of all children accordingly.
	 */
	private void trimParaFormats() {

		if (getChildren().size() <= 0) {
			return;
		}

		// The paragraph format number of the first child becomes the offset. For example, if it is
		// 3, formats 0 to 2 are dropped and every child's number goes down by 3.
		int diff = getParaFormatNo((JRObjectResult) getChildren().get(0));
		if (diff == 0) {
			// With no shift, paraFormats stays the same Vector object as the source's.
			return;
		}

		// A fresh Vector is built so that the source object's format list is not shortened.
		Vector nforms = new Vector();

		// remove extra formats.
		nforms.addAll(paraFormats.subList(diff, paraFormats.size()));
		paraFormats = nforms;

		// set properly formatid index for every child.
		for (int i = 0; i < getChildren().size(); i++) {
			JRObjectResult ret = null;
			shiftParaFormatNo((JRObjectResult) getChildren().get(i), diff);
		}
	}

	/**
	 * decrease the paragraph format number of one child.
	 * @param ret the child field or picture
	 * @param no the amount to subtract
	 */
	private void shiftParaFormatNo(JRObjectResult ret, int no) {
		if (ret instanceof DSField) {
			DSField f = (DSField) ret;
			// Only fields and pictures carry a paragraph format number; other children are left
			// unchanged.
			f.setTextObjParaFmtNO(f.getTextObjParaFmtNO() - no);
		} else if (ret instanceof DSPicture) {
			DSPicture p = (DSPicture) ret;
			p.setTextObjParaFmtNO(p.getTextObjParaFmtNO() - no);
		}
	}

	private int getParaFormatNo(JRObjectResult ret) {
		if (ret instanceof DSField) {
			return ((DSField) ret).getTextObjParaFmtNO();
		} else if (ret instanceof DSPicture) {
			return ((DSPicture) ret).getTextObjParaFmtNO();
		}

		// Children of other types count as format 0, which makes trimParaFormats do nothing.
		return 0;
	}

	private HashVector docFormat = null;

	private Vector paraFormats = new Vector();

	public Vector getAllParasFormat() {
		return paraFormats;
	}

	public HashVector getParaFormat(int no) {
		return (HashVector) paraFormats.get(no);
	}
	
	public void addParaFormat(HashVector para) {
		paraFormats.add(para);
	}
	

	public HashVector getDocFormat() {
		return docFormat;
	}

	public void setDocFormat(HashVector docFormat) {
		// This also discards any paragraph formats already added, so addParaFormat calls must come
		// after setDocFormat.
		paraFormats.clear();
		this.docFormat = docFormat;
	}

	/**
	 * @return doc & para format string
	 */
	public String getFormatString() {
		
		String LF = System.getProperty("line.separator");
		StringBuffer sb = new StringBuffer();

		sb.append("Document Properies: " + LF);
		sb.append(formatToString(docFormat)).append(LF);
		// Paragraphs are numbered from 1 in the text.
		for (int i = 0; i < paraFormats.size(); i++) {
			sb.append(i + 1).append(" ").append("paragraph properties").append(
				LF);
			sb.append(formatToString((HashVector) paraFormats.get(i))).append(
				LF);
		}

		return sb.toString();						
	}

	private String formatToString(HashVector format) {
		String LF = System.getProperty("line.separator");
		StringBuffer sb = new StringBuffer();
		sb.append("{" + LF);
		sb.append(LF);		
		for (int i = 0; i < format.size(); i++) {
			// get(int) yields the i-th key and get(key) yields its value.
			Object key = format.get(i);
			Object value = format.get(key);
			sb.append(key + "= " + value);
			sb.append(LF);
		}
		sb.append("}" + LF);
		
		return sb.toString();
	}

}
