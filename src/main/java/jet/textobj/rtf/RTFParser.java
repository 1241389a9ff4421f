package jet.textobj.rtf;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Stack;

import jet.textobj.ChrObj;
import jet.textobj.DocObj;
import jet.textobj.FlagProp;
import jet.textobj.KwdObj;
import jet.textobj.Obj;
import jet.textobj.ObjTmpl;
import jet.textobj.ParObj;
import jet.textobj.Prop;
import jet.textobj.RtfDest;
import jet.textobj.SecObj;
import jet.textobj.Vect;
import jet.util.HashVector;

/**
 * Reads an RTF document into an RtfDest: the font and color tables, the default font, the
 * document format, and the text as sections of paragraphs of runs (character format and text),
 * tabs and paragraph marks. Field results are read as text; pictures, style sheets, the info and
 * other destinations are skipped.
 */
public class RTFParser {
	// destinations of a group
	private static final int BODY = 0, FONTTBL = 1, COLORTBL = 2, SKIP = 3;

	/**
	 * Groups that start with these keywords are skipped whole. Body text read before them is added
	 * first.
	 */
	private static final String[] SKIPPED = { "stylesheet", "info", "pict", "header", "footer",
			"headerl", "headerr", "headerf", "footerl", "footerr", "footerf", "fldinst", "listtable",
			"listoverridetable", "revtbl", "rsidtbl", "generator", "xmlnstbl", "themedata",
			"colorschememapping", "latentstyles", "datastore", "filetbl", "object", "shp", "nonshppict",
			"bkmkstart", "bkmkend", "footnote", "annotation" };

	private PushbackInputStream in;
	private String encoding;
	// whether the stream was opened here and is closed after reading
	private boolean ownsStream;

	private RtfDest rtf;
	private DocObj doc;
	private SecObj sect;
	private ParObj par;
	private Obj parfmt;
	private StringBuffer text = new StringBuffer();

	// state of the current group, and the states of the enclosing groups
	private Obj chrfmt;
	private int dest = BODY;
	private Stack states = new Stack();
	// the number of chars after a unicode char that stand for it in older readers
	private int uc = 1;
	private int ucSkip = 0;

	// the font or color being read in a table
	private Obj fontinfo;
	private Obj colordef;

	public RTFParser(InputStream stream, String encoding) {
		// Room for two bytes: readParam may push back the char after a lone '-' and then the '-'
		// itself.
		this.in = new PushbackInputStream(new BufferedInputStream(stream), 2);
		// Without an encoding, \'hh bytes are decoded as ISO-8859-1.
		this.encoding = encoding == null ? "ISO-8859-1" : encoding;
	}

	public RTFParser(String fileName, String encoding) throws FileNotFoundException {
		this(new FileInputStream(fileName), encoding);
		// Only a stream opened here is closed by rtf(); a stream from the caller stays open.
		this.ownsStream = true;
	}

	/**
	 * Reads the document.
	 *
	 * @throws IOException when the stream is not an RTF document or cannot be read
	 */
	public RtfDest rtf() throws IOException {
		try {
			return readRtf();
		} finally {
			if (ownsStream)
				in.close();
		}
	}

	private RtfDest readRtf() throws IOException {
		int c = skipSpace();
		if (c != '{')
			throw new IOException("not an RTF document");
		c = in.read();
		String kwd = c == '\\' ? readWord() : null;
		if (!"rtf".equals(kwd))
			throw new IOException("not an RTF document");
		// The version parameter of \rtf is read and dropped.
		readParam();

		// The document starts with one section holding one empty paragraph, so text before any
		// \par or \sect has a place.
		rtf = (RtfDest) ObjTmpl.makeInst("rtf");
		doc = (DocObj) ObjTmpl.makeInst("doc");
		rtf.add(doc);
		sect = (SecObj) ObjTmpl.makeInst("sect");
		doc.add(sect);
		par = (ParObj) ObjTmpl.makeInst("par");
		sect.add(par);
		parfmt = ObjTmpl.makeInst("parfmt");
		chrfmt = ObjTmpl.makeInst("chrfmt");

		// Counts the open groups, starting with the outer one. Reading stops at its closing brace,
		// and anything after it is not read.
		int depth = 1;
		while (depth > 0 && (c = in.read()) != -1) {
			switch (c) {
			case '{':
				// Text read so far is added first, so it keeps the format it was read in.
				flush();
				// The outer group's char format, destination and uc are saved. The inner group
				// changes a clone, so its settings end with it.
				states.push(new Object[] { chrfmt, new Integer(dest), new Integer(uc) });
				chrfmt = chrfmt.shallowClone();
				depth++;
				break;
			case '}':
				flush();
				depth--;
				// The outer group saved no state, so state is restored only for inner groups.
				if (depth > 0) {
					endGroup();
				}
				break;
			case '\\':
				control();
				break;
			// A bare line break is not text; only an escaped one marks a paragraph.
			case '\r':
			case '\n':
				break;
			default:
				character((char) c);
			}
		}
		flush();
		finishDocument();
		return rtf;
	}

	private void endGroup() {
		// A font entry with no closing ';' is added when its group ends.
		if (dest == FONTTBL && fontinfo != null)
			endFont();
		Object[] state = (Object[]) states.pop();
		chrfmt = (Obj) state[0];
		dest = ((Integer) state[1]).intValue();
		uc = ((Integer) state[2]).intValue();
	}

	private void character(char c) {
		if (ucSkip > 0) {
			ucSkip--;
			return;
		}
		switch (dest) {
		case BODY:
			text.append(c);
			break;
		case FONTTBL:
			// A ';' ends the font entry, and the text before it is the font name. Text before any
			// \f is not kept.
			if (c == ';')
				endFont();
			else if (fontinfo != null)
				text.append(c);
			break;
		case COLORTBL:
			// Each ';' adds one color. A ';' with no \red, \green or \blue before it adds black,
			// all zero.
			if (c == ';') {
				if (colordef == null)
					colordef = newColor();
				((Vect) rtf.getObjValue("colortbl")).addSubObj(colordef);
				colordef = null;
			}
			break;
		}
	}

	private void control() throws IOException {
		int c = in.read();
		if (c == -1)
			return;
		if (!isLetter(c)) {
			switch (c) {
			case '\\':
			case '{':
			case '}':
				character((char) c);
				break;
			case '\'':
				// The two hex digits are one byte in the document's encoding.
				int hex = Integer.parseInt("" + (char) in.read() + (char) in.read(), 16);
				character(decode(hex));
				break;
			case '~':
				character('\u00a0');
				break;
			case '_':
				character('-');
				break;
			case '*':
				// an ignorable destination, unless its keyword is known
				int next = skipSpace();
				if (next == '\\') {
					String kwd = readWord();
					readParam();
					// Only \*\fldrslt keeps its text. Every other starred destination, \fldinst
					// among them, is skipped.
					if (kwd.equals("fldinst") || !kwd.equals("fldrslt"))
						dest = SKIP;
				} else if (next != -1) {
					// A '*' not followed by a control word still skips the group; the char read is
					// put back.
					in.unread(next);
					dest = SKIP;
				}
				break;
			// A backslash before a line break is a paragraph mark.
			case '\r':
			case '\n':
				keyword(new KwdToken("par", false, 0));
				break;
			}
			return;
		}
		// The first letter is put back for readWord.
		in.unread(c);
		String kwd = readWord();
		Integer param = readParam();
		keyword(new KwdToken(kwd, param != null, param == null ? 0 : param.intValue()));
	}

	private void keyword(KwdToken tok) {
		String kwd = tok.getImg();
		if (dest == SKIP)
			return;
		if (kwd.equals("u")) {
			character((char) tok.param);
			ucSkip = uc;
			return;
		}
		if (kwd.equals("uc")) {
			// uc is saved with each group, so the value set here ends with the group.
			uc = tok.param;
			return;
		}
		for (int i = 0; i < SKIPPED.length; i++) {
			if (kwd.equals(SKIPPED[i])) {
				flush();
				dest = SKIP;
				return;
			}
		}
		if (kwd.equals("fonttbl")) {
			dest = FONTTBL;
			return;
		}
		if (kwd.equals("colortbl")) {
			dest = COLORTBL;
			return;
		}
		if (dest == FONTTBL) {
			// \f starts a new font entry. An earlier entry without ';' is ended first, and the
			// text is cleared so the name holds only this entry.
			if (kwd.equals("f")) {
				if (fontinfo != null)
					endFont();
				fontinfo = ObjTmpl.makeInst("fontinfo");
				fontinfo.setIntValue("f", tok.param);
				text.setLength(0);
			} else if (fontinfo != null) {
				apply(fontinfo, tok);
			}
			return;
		}
		if (dest == COLORTBL) {
			if (kwd.equals("red") || kwd.equals("green") || kwd.equals("blue")) {
				if (colordef == null)
					colordef = newColor();
				colordef.setIntValue(kwd, tok.param);
			}
			return;
		}
		if (kwd.equals("deff")) {
			rtf.setIntValue("deff", tok.param);
		} else if (kwd.equals("par") || kwd.equals("tab") || kwd.equals("line")) {
			flush();
			addKwd(kwd);
			if (!kwd.equals("tab"))
				endPar();
		} else if (kwd.equals("sect")) {
			flush();
			// A \sect right after \par adds no empty paragraph: the empty current paragraph moves
			// into the new section.
			if (!par.isEmpty())
				endPar();
			sect = (SecObj) ObjTmpl.makeInst("sect");
			doc.add(sect);
			par.getOwner();
			((SecObj) par.getOwner()).remove(par);
			sect.add(par);
		} else if (kwd.equals("pard")) {
			flush();
			// The paragraph format is copied when the paragraph ends. The settings in force at its
			// mark apply to the whole paragraph.
			parfmt = ObjTmpl.makeInst("parfmt");
		} else if (kwd.equals("plain")) {
			flush();
			// Text read before this keeps the old character format.
			chrfmt = ObjTmpl.makeInst("chrfmt");
		} else if (kwd.equals("ulnone")) {
			flush();
			chrfmt.setBooleanValue("ul", false);
		} else if (apply(null, tok)) {
			// set on the character format, the paragraph format or the document format
		}
	}

	/**
	 * Sets the prop of the keyword on the obj, or (obj null) on the character, paragraph or
	 * document format that has it. False when none has it.
	 */
	private boolean apply(Obj obj, KwdToken tok) {
		// The character format is tried first, then the paragraph format, then the document
		// format. The first that has the prop takes the keyword.
		Obj[] targets = obj != null ? new Obj[] { obj }
				: new Obj[] { chrfmt, parfmt, doc.getObjValue("docfmt") };
		for (int i = 0; i < targets.length; i++) {
			String name = propName(targets[i], tok.getImg());
			if (name != null) {
				// Only a change to the character format splits the text into runs. A paragraph
				// format takes effect at endPar.
				if (targets[i] == chrfmt)
					flush();
				tok.setName(name);
				targets[i].addProp(tok);
				return true;
			}
		}
		return false;
	}

	// the prop of the obj the keyword sets, or null
	private static String propName(Obj obj, String kwd) {
		HashVector props = obj.getProps();
		Prop prop = (Prop) props.get(kwd);
		// A prop named by the keyword is used unless it holds an obj or chars.
		if (prop != null && prop.getDataType() != Prop.OBJ && prop.getDataType() != Prop.CHARS)
			return kwd;
		// Otherwise the keyword may be one value of a flag prop, as qc is of paraalign.
		for (Enumeration e = props.keys(); e.hasMoreElements();) {
			prop = (Prop) props.get(e.nextElement());
			if (prop instanceof FlagProp && ((FlagProp) prop).getFlagTmpl() != null
					&& ((FlagProp) prop).getFlagTmpl().getId(kwd) > -1)
				return prop.getName();
		}
		return null;
	}

	private Obj newColor() {
		Obj c = ObjTmpl.makeInst("colordef");
		c.setIntValue("red", 0);
		c.setIntValue("green", 0);
		c.setIntValue("blue", 0);
		return c;
	}

	private void endFont() {
		if (fontinfo != null) {
			fontinfo.setCharsValue("fontname", text.toString().trim());
			((Vect) rtf.getObjValue("fonttbl")).addSubObj(fontinfo);
			fontinfo = null;
		}
		text.setLength(0);
	}

	// adds the text read as a run of the current character format
	private void flush() {
		if (dest == BODY && text.length() > 0) {
			par.add(ChrObj.newChrObj(chrfmt, new jet.util.CharBuf(text.toString())));
		}
		// In the font table the text is kept, because it is the font name being read.
		if (dest != FONTTBL)
			text.setLength(0);
	}

	private void addKwd(String kwd) {
		KwdObj k = (KwdObj) ObjTmpl.makeInst("kwd");
		// A mark takes the character format in force when it is read.
		chrfmt.copyPropsTo(k.getObjValue("chrfmt"));
		k.setCharsValue("img", kwd);
		par.add(k);
	}

	// gives the paragraph its format and starts the next one
	private void endPar() {
		parfmt.copyPropsTo(par.getObjValue("parfmt"));
		par = (ParObj) ObjTmpl.makeInst("par");
		sect.add(par);
	}

	private void finishDocument() {
		if (!par.isEmpty()) {
			Obj last = (Obj) par.getTail();
			// Trailing text or a tab gets a closing \par mark, so the last paragraph ends with a
			// mark.
			if (!(last instanceof KwdObj) || ((KwdObj) last).isKwd(KwdObj.TAB)) {
				addKwd("par");
				endPar();
			}
		}
		// the paragraph started after the last mark is empty
		if (par.isEmpty() && (sect.size() > 1 || doc.size() > 1)) {
			sect.remove(par);
			if (sect.isEmpty())
				doc.remove(sect);
		} else if (par.isEmpty()) {
			parfmt.copyPropsTo(par.getObjValue("parfmt"));
			addKwd("par");
		}
		rtf.init();
	}

	private char decode(int b) {
		try {
			// An unsupported encoding gives the byte value as the char.
			return new String(new byte[] { (byte) b }, encoding).charAt(0);
		} catch (UnsupportedEncodingException e) {
			return (char) b;
		}
	}

	private static boolean isLetter(int c) {
		return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
	}

	private String readWord() throws IOException {
		StringBuffer sb = new StringBuffer();
		int c;
		// A control word is letters only; the first other char is put back.
		while ((c = in.read()) != -1 && isLetter(c))
			sb.append((char) c);
		if (c != -1)
			in.unread(c);
		return sb.toString();
	}

	// the parameter of the keyword just read, and its delimiting space
	private Integer readParam() throws IOException {
		int c = in.read();
		boolean neg = false;
		// For \li-360 the param is -360. A '-' without digits is no param and is put back as text.
		if (c == '-') {
			neg = true;
			c = in.read();
		}
		Integer rv = null;
		if (c >= '0' && c <= '9') {
			int v = 0;
			while (c >= '0' && c <= '9') {
				v = v * 10 + (c - '0');
				c = in.read();
			}
			rv = new Integer(neg ? -v : v);
		} else if (neg) {
			in.unread(c);
			c = '-';
		}
		// A space after the word or param delimits it and is dropped; any other char is put back.
		if (c != ' ' && c != -1)
			in.unread(c);
		return rv;
	}

	private int skipSpace() throws IOException {
		int c;
		while ((c = in.read()) != -1 && Character.isWhitespace((char) c))
			;
		return c;
	}
}
