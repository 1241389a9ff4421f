/*
 * Lays out a document in the width of its bounds. doLayout walks the rtf's documents, sections and
 * paragraphs. collect splits each paragraph's runs into measured word, space, tab and picture
 * pieces. layoutPar fills lines greedily within the indents, and layoutLine builds the tree of
 * line, tab segment and text holders, with alignment and justification. setRtf must come first:
 * without an rtf, doLayout leaves the page empty and layoutOk false. paintBetween and
 * moveCaretToPoint then walk the paragraph and line holders built here.
 */
package jet.textobj;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.util.ArrayList;
import java.util.List;

import guitools.toolkit.Unit;
import jet.util.TextBreaker;

/**
 * The layout of a document in the width of its bounds: paragraphs broken into lines at spaces,
 * lines into tab segments (a tab stop every half inch), segments into pieces of runs. Indents,
 * spacing before and after, line spacing and alignment come from the paragraph formats; positions
 * are relative to the bounds moved by offx, offy.
 */
public class PageHolder extends Holder {
	// a tab stop every 720 twips
	static final int TAB_TWIPS = 720;
	/**
	 * Used only for ascent and descent, with an identity transform and neither antialiasing nor
	 * fractional metrics.
	 */
	private static final FontRenderContext FRC = new FontRenderContext(null, false, false);

	/**
	 * Cleared at the start of every doLayout, and set only after a full pass over an rtf.
	 */
	public boolean layoutOk;
	public Rectangle outerBounds;
	public int offx, offy;
	public ChrMtrcTmpl mtrcTmpl;
	public ParaHolder firstPara;
	/** The bottom of the shown part of the page, set by the holder that scrolls it. */
	public int viewBottom;

	/**
	 * A one-pixel image kept only to get a Graphics that yields FontMetrics in place.
	 */
	private static final java.awt.image.BufferedImage METRICS_IMAGE =
			new java.awt.image.BufferedImage(1, 1, java.awt.image.BufferedImage.TYPE_INT_RGB);
	private RtfDest rtf;
	private Dimension contentSize = new Dimension();

	public void setRtf(RtfDest rtf) {
		this.rtf = rtf;
		// Builds the metrics template when the document has none, so mtrcTmpl is not left null
		// here.
		if (rtf.chrMtrcTmpl == null)
			rtf.init();
		mtrcTmpl = rtf.chrMtrcTmpl;
	}

	/** The size the laid out text takes. */
	public Dimension getContentSize() {
		return new Dimension(contentSize);
	}

	/** Lays the document out again. */
	public void doLayout() {
		// Old holders go first, so a page without an rtf ends up with no holders at all.
		removeAll();
		layoutOk = false;
		if (rtf == null)
			return;
		// The document's own resolution wins when positive; measure and twipToScreen depend on
		// this value.
		resolution = rtf.getResolution() > 0 ? rtf.getResolution() : Unit.getResolution();
		if (mtrcTmpl == null)
			mtrcTmpl = rtf.chrMtrcTmpl;
		int y = 0;
		// Each paragraph starts at the y where the one before ended, so the final y is the height
		// of the whole text.
		for (DblLinkable d = rtf.getHead(); d != null; d = d.getNext())
			for (DblLinkable s = ((DLLBuf) d).getHead(); s != null; s = s.getNext())
				for (DblLinkable p = ((DLLBuf) s).getHead(); p != null; p = p.getNext())
					y = layoutPar((ParObj) p, y);
		// The first paragraph holder added, or null when the document has no paragraphs.
		firstPara = (ParaHolder) head;
		contentSize = new Dimension(bounds.width, y);
		layoutOk = true;
	}

	/**
	 * Lays the document out again after a change between the cracks c1 and c2 (paragraphs p1 before
	 * and p2 after it). The whole page is laid out, so the range only says what changed.
	 */
	public void relayout(Crack c1, Crack c2, ParObj p1, ParObj p2) {
		doLayout();
	}

	public void setViewBottom(int viewBottom) {
		this.viewBottom = viewBottom;
	}

	/** Paints the lines from the caret's one to the one of the crack into the buffer image. */
	public void paintBetween(Caret caret, Crack c) {
		Graphics g = getBufGraphics();
		// Without a buffer image or a caret line nothing is painted.
		if (g == null || caret.getLine() == null)
			return;
		Caret end = new Caret(caret.holder, 0, 0);
		end.set(c);
		// When the crack cannot be placed on a line, only the caret's line is painted.
		LineHolder last = end.relocate() ? end.getLine() : caret.getLine();
		ExtGraphics eg = new ExtGraphics(g, g, 0, 0);
		Holder line = caret.getLine();
		while (line != null) {
			// The background is cleared first so old glyphs of the line do not show through.
			drawBkground(eg, norBkground, line.x, line.y, line.width, line.height);
			line.paint(eg);
			if (line == last)
				break;
			// Steps to the next line, or to the first line of the next paragraph; the loop ends at
			// the last paragraph if the crack's line is never met.
			if (line.next != null)
				line = line.next;
			else
				line = line.parent.next == null ? null : line.parent.next.head;
		}
	}

	/** Puts the caret at the crack nearest to the point, on the line at its height. */
	public void moveCaretToPoint(int x, int y, Caret caret) {
		// Keeps the last line whose top is at or above y, or the first line when y is above them
		// all; with lines at 0, 20 and 40, y = 25 picks the one at 20.
		LineHolder found = null;
		for (Holder para = head; para != null; para = para.next)
			for (Holder line = para.head; line != null; line = line.next)
				if (found == null || line.y <= y)
					found = (LineHolder) line;
		if (found != null)
			caret.moveToLine(found, x);
	}

	/** Prints the holders, one a line, indented by their depth. */
	public void dump(int indentLevel) {
		dump(this, indentLevel);
	}

	private static void dump(Holder h, int indentLevel) {
		Obj.outIndent(indentLevel);
		System.out.println(h.getClass().getName() + " " + h.x + "," + h.y + " " + h.width + "x" + h.height
				+ (h instanceof TextHolder ? " \"" + ((TextHolder) h).getPrintText() + "\"" : ""));
		for (Holder sub = h.head; sub != null; sub = sub.next)
			dump(sub, indentLevel + 1);
	}

	// a word, spaces, a tab or a picture of a paragraph
	private static class Piece {
		static final int WORD = 0, SPACE = 1, TAB = 2, PICT = 3;
		int kind;
		Obj chr;
		String text = "";
		int startPos;
		Font font;
		Obj chrfmt;
		int width, ascent, descent;
	}

	private int layoutPar(ParObj par, int y) {
		ParaHolder ph = new ParaHolder(par);
		add(ph);
		Obj pf = par.getObjValue("parfmt");
		// Indents in pixels, 0 when the format lacks them.
		int li = twips(pf, "li"), ri = twips(pf, "ri"), fi = twips(pf, "fi");
		// 1 centers, 2 right-aligns, 3 justifies; any other value leaves the line at its left
		// edge.
		int align = pf.hasValue("paraalign") ? pf.getIntValue("paraalign") : 0;
		// In twips: positive is a minimum line height, negative an exact one, 0 leaves the font
		// height.
		int sl = pf.hasValue("sl") ? pf.getIntValue("sl") : 0;
		int top = y;
		y += twips(pf, "sb");

		List pieces = new ArrayList();
		Obj mark = collect(par, pieces);
		// At least 1, so the tab-stop divisions never divide by zero.
		int tabWidth = Math.max(1, twipToScreen(TAB_TWIPS));
		int i = 0;
		boolean first = true;
		// A do loop, so a paragraph with no pieces still gets one empty line.
		do {
			int left = li + (first ? fi : 0);
			int avail = Math.max(1, bounds.width - left - ri);
			int x = 0, end = i;
			while (end < pieces.size()) {
				Piece p = (Piece) pieces.get(end);
				// A tab reaches the next multiple of tabWidth: at x = 50 with tabWidth 48 it is 46
				// wide; at x = 48 it is a full 48, never 0.
				int w = p.kind == Piece.TAB ? ((x / tabWidth) + 1) * tabWidth - x : p.width;
				// A piece that overflows starts the next line, unless it is the line's first piece
				// (a long word sits alone and the loop moves on) or spaces, which may hang past
				// the edge.
				if (x + w > avail && end > i && p.kind != Piece.SPACE)
					break;
				x += w;
				end++;
			}
			boolean last = end >= pieces.size();
			y += layoutLine(ph, pieces.subList(i, end), mark, left, avail, y, align, last, sl, tabWidth);
			i = end;
			first = false;
		} while (i < pieces.size());
		y += twips(pf, "sa");
		// The box spans the space before and after as well as the lines.
		ph.setBounds(bounds.x + offx, bounds.y + offy + top, bounds.width, y - top);
		return y;
	}

	/**
	 * Lays out one line of pieces and returns its height.
	 */
	private int layoutLine(ParaHolder ph, List line, Obj mark, int left, int avail, int y, int align,
			boolean last, int sl, int tabWidth) {
		LineHolder lh = new LineHolder();
		ph.add(lh);
		int ascent = 0, descent = 0;
		for (int i = 0; i < line.size(); i++) {
			Piece p = (Piece) line.get(i);
			ascent = Math.max(ascent, p.ascent);
			descent = Math.max(descent, p.descent);
		}
		// An empty line takes its height from the mark's font, so an empty paragraph is not zero
		// high.
		if (line.isEmpty() && mark != null) {
			Piece m = measure(new Piece(), fontOf(mark.getObjValue("chrfmt")), "");
			ascent = m.ascent;
			descent = m.descent;
		}
		int height = ascent + descent;
		// With sl 240 and a 10 px line, the height is the larger of 10 and twipToScreen(240).
		if (sl > 0)
			height = Math.max(height, twipToScreen(sl));
		else if (sl < 0)
			height = twipToScreen(-sl);

		// the spaces ending the line are left out of the alignment
		int trailing = line.size();
		// Ends just after the last piece that is not spaces.
		while (trailing > 0 && ((Piece) line.get(trailing - 1)).kind == Piece.SPACE)
			trailing--;
		int textWidth = 0, spaces = 0;
		for (int i = 0; i < trailing; i++) {
			Piece p = (Piece) line.get(i);
			// The same tab rule as in layoutPar, measured from the text width so far.
			textWidth += p.kind == Piece.TAB ? ((textWidth / tabWidth) + 1) * tabWidth - textWidth : p.width;
			if (p.kind == Piece.SPACE)
				spaces += p.text.length();
		}
		int free = Math.max(0, avail - textWidth);
		int x = left;
		if (align == 1)
			x += free / 2;
		else if (align == 2)
			x += free;
		int extraPerSpace = 0, extraLeft = 0;
		// The free pixels are shared out one space character at a time, except on a paragraph's
		// last line. With free 7 over 3 characters: 2 each, and the first leftover pixel goes to
		// the first character, giving 3, 2, 2.
		if (align == 3 && !last && spaces > 0) {
			extraPerSpace = free / spaces;
			extraLeft = free % spaces;
		}

		int lineTop = bounds.y + offy + y;
		TabHolder seg = new TabHolder();
		lh.add(seg);
		int segStart = x;
		TextHolder cur = null;
		int pos = 0;
		for (int i = 0; i < line.size(); i++) {
			Piece p = (Piece) line.get(i);
			int w;
			if (p.kind == Piece.TAB) {
				// Tab stops come from pos, the width without the justification extra, so
				// justifying does not move them.
				w = ((pos / tabWidth) + 1) * tabWidth - pos;
				// A tab closes the current segment at x; the pieces after it go into a new
				// segment.
				seg.setBounds(bounds.x + offx + segStart, lineTop, x - segStart, height);
				ChrTabHolder tab = new ChrTabHolder();
				place(tab, p, bounds.x + offx + x, lineTop, w, height, ascent);
				seg.add(tab);
				seg = new TabHolder();
				lh.add(seg);
				segStart = x + w;
				cur = null;
			} else if (p.kind == Piece.PICT) {
				w = p.width;
				PictHolder pict = new PictHolder();
				pict.image = ((PictDest) ((ChrObj) p.chr).getHead()).getImg();
				// The picture sits on the baseline: its top is its own height above it.
				place(pict, p, bounds.x + offx + x, lineTop + ascent - p.ascent, w, p.ascent, ascent);
				seg.add(pict);
				cur = null;
			} else {
				w = p.width;
				boolean trailingSpace = i >= trailing;
				int extra = 0;
				if (p.kind == Piece.SPACE && !trailingSpace && extraPerSpace + extraLeft > 0) {
					for (int k = 0; k < p.text.length(); k++) {
						extra += extraPerSpace;
						if (extraLeft > 0) {
							extra++;
							extraLeft--;
						}
					}
				}
				w += extra;
				// Pieces of the same run join one holder, but a trailing space never joins a
				// CharsHolder and goes into a ChrSpaceHolder. After a tab or a picture, cur is
				// null, so a new holder starts.
				if (cur != null && cur.chr == p.chr && !(trailingSpace && cur instanceof CharsHolder)) {
					// the piece goes on the run's holder
					Rectangle r = cur.bounds;
					r.width += w;
					cur.chrSize += p.text.length();
					if (cur instanceof CharsHolder) {
						((CharsHolder) cur).text += p.text;
						((CharsHolder) cur).expandWidth += extra;
					} else {
						((ChrSpaceHolder) cur).text += p.text;
					}
				} else {
					if (trailingSpace) {
						ChrSpaceHolder sh = new ChrSpaceHolder();
						sh.text = p.text;
						cur = sh;
					} else {
						CharsHolder ch = new CharsHolder();
						ch.text = p.text;
						ch.expandWidth = extra;
						cur = ch;
					}
					place(cur, p, bounds.x + offx + x, lineTop, w, height, ascent);
					seg.add(cur);
				}
			}
			x += w;
			pos += p.kind == Piece.TAB ? w : p.width;
		}
		// Closes the last segment; the width is clamped to 0 or more.
		seg.setBounds(bounds.x + offx + segStart, lineTop, Math.max(0, x - segStart), height);
		lh.baseline = ascent;
		// The line box spans the whole available width, whatever the text's width.
		lh.setBounds(bounds.x + offx + left, lineTop, avail, height);
		return height;
	}

	private void place(TextHolder h, Piece p, int x, int y, int width, int height, int lineAscent) {
		h.chr = p.chr;
		h.startPos = p.startPos;
		h.chrSize = p.text.length();
		h.font = p.font;
		if (p.font != null)
			h.metrics = METRICS_IMAGE.getGraphics().getFontMetrics(p.font);
		h.setBounds(x, y, width, height);
		h.baseline = lineAscent;
		// Underline thickness is size/15, at least 1: size 30 gives 2; without a font, 12 is used,
		// giving 1.
		int size = p.font == null ? 12 : p.font.getSize();
		h.underlineWidth = Math.max(1, size / 15);
		// Two thirds down the line's ascent: ascent 15 puts it at 10.
		h.strikeline = lineAscent - lineAscent / 3;
		h.selfStrikeline = lineAscent - p.ascent / 3;
		if (p.chrfmt != null) {
			h.underline = p.chrfmt.hasValue("ul") && p.chrfmt.getBooleanValue("ul");
			h.strike = p.chrfmt.hasValue("strike") && p.chrfmt.getBooleanValue("strike");
			// A color is set only for an index above -1 and with a template present.
			if (p.chrfmt.hasValue("cf") && mtrcTmpl != null && p.chrfmt.getIntValue("cf") > -1)
				h.color = mtrcTmpl.getColor(p.chrfmt.getIntValue("cf"));
		}
	}

	/**
	 * Splits the runs of the paragraph into pieces; returns the paragraph mark, or null.
	 */
	private Obj collect(DLLBuf buf, List pieces) {
		Obj mark = null;
		for (DblLinkable d = buf.getHead(); d != null; d = d.getNext()) {
			Obj o = (Obj) d;
			if (o instanceof ChrObj) {
				Obj fmt = o.getObjValue("chrfmt");
				// A picture run is one piece whose width and height (as ascent) come from picwgoal
				// and pichgoal; its text " " gives chrSize 1.
				if (((ChrObj) o).getHead() instanceof PictDest) {
					Piece p = new Piece();
					p.kind = Piece.PICT;
					p.chr = o;
					Rectangle r = ((PictDest) ((ChrObj) o).getHead()).getBounds();
					p.width = r.width;
					p.ascent = r.height;
					p.text = " ";
					pieces.add(p);
					continue;
				}
				String text = o.getText().toString();
				if (fmt.hasValue("caps") && fmt.getBooleanValue("caps"))
					text = text.toUpperCase();
				Font font = fontOf(fmt);
				int start = 0;
				// Splits the text into maximal runs of spaces and non-spaces: "ab  c" gives "ab",
				// "  ", "c", each with its start offset in the run.
				while (start < text.length()) {
					boolean space = text.charAt(start) == ' ';
					int end = start;
					while (end < text.length() && (text.charAt(end) == ' ') == space)
						end++;
					Piece p = measure(new Piece(), font, text.substring(start, end));
					p.kind = space ? Piece.SPACE : Piece.WORD;
					p.chr = o;
					p.chrfmt = fmt;
					p.startPos = start;
					pieces.add(p);
					start = end;
				}
			} else if (o instanceof KwdObj) {
				// A tab keyword becomes a zero-width piece measured only for height; any other
				// keyword is taken as the mark, and the last one seen wins.
				if (((KwdObj) o).isKwd(KwdObj.TAB)) {
					Piece p = measure(new Piece(), fontOf(o.getObjValue("chrfmt")), "");
					p.kind = Piece.TAB;
					p.chr = o;
					pieces.add(p);
				} else {
					mark = o;
				}
			} else if (o instanceof DLLBuf) {
				// Nested buffers are collected in place; a mark found in them overrides the one
				// seen so far.
				Obj m = collect((DLLBuf) o, pieces);
				if (m != null)
					mark = m;
			}
		}
		return mark;
	}

	private Piece measure(Piece p, Font font, String text) {
		p.font = font;
		p.text = text;
		p.width = text.length() == 0 ? 0 : TextBreaker.charsWidth(text, font, resolution);
		// Empty text is measured as "X", so tabs and empty lines still get a real ascent and
		// descent.
		LineMetrics lm = font.getLineMetrics(text.length() == 0 ? "X" : text, FRC);
		p.ascent = (int) Math.ceil(lm.getAscent());
		p.descent = (int) Math.ceil(lm.getDescent());
		return p;
	}

	/** The font of a character format, in pixels at the resolution of the layout. */
	Font fontOf(Obj chrfmt) {
		String name = "";
		// The name comes from "f", else from the document's deff, and falls back to Dialog when
		// empty.
		if (chrfmt.hasValue("f") && mtrcTmpl != null)
			name = mtrcTmpl.getFontName(chrfmt.getIntValue("f"));
		else if (rtf != null && mtrcTmpl != null)
			name = mtrcTmpl.getFontName(rtf.getIntValue("deff"));
		if (name == null || name.length() == 0)
			name = "Dialog";
		// fs counts half points; times 10 gives twips, so the default 24 (12 pt) is 240 twips.
		int halfPoints = chrfmt.hasValue("fs") ? chrfmt.getIntValue("fs") : 24;
		int style = (chrfmt.hasValue("b") && chrfmt.getBooleanValue("b") ? Font.BOLD : Font.PLAIN)
				| (chrfmt.hasValue("i") && chrfmt.getBooleanValue("i") ? Font.ITALIC : Font.PLAIN);
		return new Font(name, style, Math.max(1, twipToScreen(halfPoints * 10)));
	}

	private static int twips(Obj fmt, String prop) {
		return fmt.hasValue(prop) ? twipToScreen(fmt.getIntValue(prop)) : 0;
	}
}
