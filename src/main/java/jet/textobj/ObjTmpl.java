package jet.textobj;

import java.util.Hashtable;

import jet.util.CharBuf;
import jet.util.HashVector;

/**
 * The template of a kind of text obj: its props (in the order they are written) and where an obj
 * keeps their values. The templates of the RTF document model are made once, by name.
 */
public class ObjTmpl {
	// kinds of obj a template makes
	static final int OBJ = 0, VECT = 1, CHARS = 2, CHR = 3, KWD = 4, PAR = 5, SECT = 6, DOC = 7,
			RTF = 8, FIELD = 9, PICT = 10;

	/**
	 * Filled once by the static block. makeInst of a name not defined there throws.
	 */
	private static Hashtable tmpls = new Hashtable();

	String name;
	String mappingName;
	/**
	 * One of the kinds above; any other kind makes a plain Obj.
	 */
	int kind;
	HashVector props = new HashVector();
	// the prop that takes the text of the template (see Obj.addProp(Pcdata))
	CharsProp charsProp;
	// the template of the sub objs of a Vect
	String subObjName;

	// slots used so far
	private int bitSlots = 1, bitCursor = 0, valueCount = 0, objCount = 0, charsCount = 0;

	ObjTmpl(String name, String mappingName, int kind) {
		this.name = name;
		this.mappingName = mappingName;
		this.kind = kind;
	}

	public final String getName() {
		return name;
	}

	public final HashVector getProps() {
		return props;
	}

	public final Prop getProp(String propName) {
		return (Prop) props.get(propName);
	}

	/** The template of the name, or null. */
	public static ObjTmpl getTmpl(String name) {
		return (ObjTmpl) tmpls.get(name);
	}

	/** A new obj of the template of the name. */
	public static Obj makeInst(String name) {
		ObjTmpl tmpl = getTmpl(name);
		if (tmpl == null)
			throw new IllegalArgumentException("unknown obj template " + name);
		return tmpl.makeInst();
	}

	/** A new obj of this template, with no prop set. */
	public Obj makeInst() {
		Obj x;
		switch (kind) {
		case VECT:
			x = new Vect();
			((Vect) x).subObjName = subObjName;
			break;
		case CHARS:
			x = new CharsObj();
			break;
		case CHR:
			x = new ChrObj();
			break;
		case KWD:
			x = new KwdObj();
			break;
		case PAR:
			x = new ParObj();
			break;
		case SECT:
			x = new SecObj();
			break;
		case DOC:
			x = new DocObj();
			break;
		case RTF:
			x = new RtfDest();
			break;
		case FIELD:
			x = new FieldDest();
			break;
		case PICT:
			x = new PictDest();
			break;
		default:
			x = new Obj();
		}
		x.template = this;
		x.name = name;
		x.mappingName = mappingName;
		// All objs of a template share its props table; only the value arrays belong to each obj.
		x.props = props;
		// Array sizes come from the props added so far. A prop added after an obj is made has no
		// slot in that obj.
		x.bits = new int[bitSlots];
		x.values = new int[valueCount];
		x.objValues = new Obj[objCount];
		x.charsValues = new CharBuf[charsCount];
		return x;
	}

	// places the bits of a prop in the bit slots
	private void placeBits(Prop prop, int size) {
		// A prop's bits never straddle two ints of 32 bits. With 30 bits used, a 9-bit flag starts
		// the next slot at bit 0.
		if (bitCursor + size > 32) {
			bitSlots++;
			bitCursor = 0;
		}
		prop.bitSlot = (short) (bitSlots - 1);
		prop.bitPos = (byte) bitCursor;
		bitCursor += size;
	}

	private ObjTmpl add(Prop prop) {
		switch (prop.dataType) {
		case Prop.TOGGLE:
			placeBits(prop, 2);
			break;
		case Prop.FLAG:
			// 8 bits take the id of a keyword of the template, 1 bit on or off
			prop.index = (short) (((FlagProp) prop).flagTmpl != null ? 8 : 1);
			// Takes one more bit than index: 9 with a template, 2 without. index holds the bit
			// count here, and flagIndex the value slot. The ids of a flag template must fit 8
			// bits, 0 to 255.
			placeBits(prop, prop.index + 1);
			prop.flagIndex = (short) valueCount++;
			break;
		case Prop.VALUE:
			// One bit, beside the prop's slot in values, objValues or charsValues.
			placeBits(prop, 1);
			prop.index = (short) valueCount++;
			break;
		case Prop.OBJ:
			placeBits(prop, 1);
			prop.index = (short) objCount++;
			break;
		case Prop.CHARS:
			placeBits(prop, 1);
			prop.index = (short) charsCount++;
			// The first chars prop becomes the template's text prop.
			if (charsProp == null)
				charsProp = (CharsProp) prop;
			break;
		}
		props.put(prop.propName, prop);
		return this;
	}

	private ObjTmpl toggle(String name) {
		return add(new ToggleProp(name));
	}

	private ObjTmpl value(String name) {
		return add(new ValueProp(name));
	}

	private ObjTmpl value(String name, int inspType, int adjFactor, KwdTmpl tmpl, Object defval) {
		ValueProp p = new ValueProp(name, inspType, adjFactor, tmpl);
		p.defval = defval;
		return add(p);
	}

	private ObjTmpl flag(String name, KwdTmpl tmpl) {
		return add(new FlagProp(name, tmpl));
	}

	private ObjTmpl flag(String name, KwdTmpl tmpl, Object defval) {
		FlagProp p = new FlagProp(name, tmpl);
		p.defval = defval;
		return add(p);
	}

	// a sub obj prop whose default is an empty obj of the prop's template
	private ObjTmpl obj(String name) {
		ObjProp p = new ObjProp(name);
		// The default is made from the template of the prop's name. That template must already be
		// defined, or makeInst throws, so chrfmt comes before chr.
		p.defval = makeInst(name);
		return add(p);
	}

	private ObjTmpl chars(String name) {
		return add(new CharsProp(name));
	}

	private static ObjTmpl define(String name, int kind) {
		ObjTmpl t = new ObjTmpl(name, name, kind);
		tmpls.put(name, t);
		return t;
	}

	/** The families of a font. */
	static final KwdTmpl FONT_FAMILY = new KwdTmpl().add(0, "fnil", "Default").add(1, "froman", "Roman")
			.add(2, "fswiss", "Swiss").add(3, "fmodern", "Modern").add(4, "fscript", "Script")
			.add(5, "fdecor", "Decorative").add(6, "ftech", "Technical");

	/** The alignments of a paragraph. */
	static final KwdTmpl PARA_ALIGN = new KwdTmpl().add(0, "ql", "Left").add(1, "qc", "Center")
			.add(2, "qr", "Right").add(3, "qj", "Justify");

	/** The named line spacings, in twips. */
	static final KwdTmpl LINE_SPACING = new KwdTmpl().add(240, "sl", "Single").add(360, "sl", "1.5 Lines")
			.add(480, "sl", "Double");

	static {
		define("colordef", OBJ).value("red").value("green").value("blue");
		define("colortbl", VECT).subObjName = "colordef";
		define("fontinfo", OBJ).value("f").flag("fontfamily", FONT_FAMILY).value("fcharset")
				.chars("fontname");
		define("fonttbl", VECT).subObjName = "fontinfo";
		// as in RTF, a text is of 12 points (fs 24) and has no background (-1, transparent) unless it
		// says otherwise
		Integer none = new Integer(0), noColor = new Integer(-1);
		define("chrfmt", OBJ).value("f", Prop.FONT, 1, null, null).value("fs", 0, 2, null, new Integer(24))
				.value("cf", Prop.COLOR, 1, null, null).value("cb", Prop.COLOR, 1, null, noColor)
				.toggle("b").toggle("i").toggle("ul").toggle("strike").toggle("caps");
		// a paragraph is left aligned, with no indents or spacing, unless it says otherwise (as in RTF)
		define("parfmt", OBJ).flag("paraalign", PARA_ALIGN, none).value("li", 0, 1, null, none)
				.value("ri", 0, 1, null, none).value("fi", 0, 1, null, none).value("sb", 0, 1, null, none)
				.value("sa", 0, 1, null, none).value("sl", Prop.LINESPACING, 1, LINE_SPACING, null)
				.value("slmult", 0, 1, null, none);
		// the page margins default to those of RTF: 1.25 inch left and right, 1 inch top and bottom
		define("docfmt", OBJ).value("margl", 0, 1, null, new Integer(1800)).value("margr", 0, 1, null, new Integer(1800))
				.value("margt", 0, 1, null, new Integer(1440)).value("margb", 0, 1, null, new Integer(1440))
				.value("docbk", Prop.COLOR, 1, null, noColor);
		define("chars", CHARS).chars("chars");
		// chrfmt is defined above, so obj("chrfmt") can make its empty default.
		define("chr", CHR).obj("chrfmt");
		define("kwd", KWD).obj("chrfmt").chars("img");
		define("par", PAR).obj("parfmt");
		define("sect", SECT);
		define("doc", DOC).obj("docfmt");
		define("field", FIELD);
		define("pict", PICT).value("picwgoal").value("pichgoal").chars("data");
		// Defined after fonttbl and colortbl, whose empty objs become its defaults.
		define("rtf", RTF).value("deff", 0, 1, null, new Integer(0)).obj("fonttbl").obj("colortbl");
	}
}
