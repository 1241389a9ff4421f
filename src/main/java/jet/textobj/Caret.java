package jet.textobj;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

/**
 * The insertion point of a text obj being edited: a crack of the text with its place on the laid
 * out page. The place is taken from the text holders of the page holder; at the end of a line
 * (atLineEnd) it stays after the last character of that line rather than going to the next.
 */
public class Caret extends Crack {
	public static final Color INSERT_COLOR = Color.black;
	public static final Color OVERWRITE_COLOR = Color.red;

	/**
	 * A 1x1 image shared by all carets, used only to get a Graphics whose font metrics textWidth
	 * measures with.
	 */
	private static final BufferedImage IMAGE = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);

	public int lineIndex, savedLineIndex;
	public int paraOffset, savedParaOffset;
	public boolean atLineEnd;

	int offsetX, offsetY;
	Color color = INSERT_COLOR;
	boolean available = true;
	boolean started, paused;
	Crack anchor;
	Rectangle pos = new Rectangle();
	TextHolder leftHolder, rightHolder;
	LineHolder line;

	public Caret(TextobjHolder holder, int offsetX, int offsetY) {
		super(holder);
		setOffset(offsetX, offsetY);
		set(holder.firstCharPoint());
		anchor = new Crack(this);
	}

	public void setOffset(int offsetX, int offsetY) {
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public Color getColor() {
		return color;
	}

	/** The other end of a selection made by extending from the caret. */
	public void setAnchor(Crack c) {
		anchor = new Crack(c);
	}

	public Crack getAnchor() {
		return anchor;
	}

	public boolean isAvailable() {
		return available;
	}

	public void setAvailable(boolean available) {
		this.available = available;
	}

	public void start() {
		started = true;
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}

	/** Hidden while the text obj has no focus. */
	public void pause() {
		paused = true;
	}

	public void resume() {
		paused = false;
	}

	public void kill() {
		started = false;
		available = false;
	}

	/** True when the place of the caret lies in the shown part of the text obj. */
	public boolean isVisible() {
		if (!available || line == null)
			return false;
		// Only the vertical extent is tested: the whole line height must fall within validRect,
		// whatever x is.
		Rectangle r = holder.validRect();
		return pos.y >= r.y && pos.y + pos.height <= r.y + r.height;
	}

	/** The place of the caret, in the pixels of the page holder. */
	public Rectangle getPos() {
		// A new rectangle on each call, so a caller changing it does not move the caret.
		return new Rectangle(pos);
	}

	public TextHolder getLeftHolder() {
		return leftHolder;
	}

	public TextHolder getRightHolder() {
		return rightHolder;
	}

	public LineHolder getLine() {
		return line;
	}

	public ParaHolder getPara() {
		return line == null ? null : (ParaHolder) line.getParent();
	}

	public DocObj getDocObj() {
		// Walks the owners up from the obj. Null when none of them is a DocObj.
		Obj o = obj;
		while (o != null && !(o instanceof DocObj))
			o = o.getOwner();
		return (DocObj) o;
	}

	/**
	 * Finds the place of the caret on the page again, after a layout; false when the crack is not
	 * on the page.
	 */
	public boolean relocate() {
		// Cleared first, so a relocate that returns false leaves no holders or line from an
		// earlier layout.
		leftHolder = rightHolder = null;
		line = null;
		if (holder.pageHolder == null || obj == null)
			return false;
		CharPoint left = getLeftCharPointSafe(), right = getRightCharPointSafe();
		// Walks every text holder of the page: paragraph, line, segment, holder. When more than
		// one holder holds a point, the last one found is kept.
		for (Holder para = holder.pageHolder.head; para != null; para = para.next) {
			for (Holder l = para.head; l != null; l = l.next) {
				for (Holder seg = l.head; seg != null; seg = seg.next) {
					for (Holder h = seg.head; h != null; h = h.next) {
						TextHolder th = (TextHolder) h;
						if (left != null && holds(th, left))
							leftHolder = th;
						if (right != null && holds(th, right))
							rightHolder = th;
					}
				}
			}
		}
		ParaHolder para = findPara(getParObj());
		LineHolder leftLine = lineOf(leftHolder), rightLine = lineOf(rightHolder);
		// The right character's line is taken unless the caret is kept at a line end and a left
		// line exists. Otherwise the left line is taken when it is in the caret's paragraph, or
		// when no holder is found for that paragraph. Otherwise the last line of the paragraph is
		// taken.
		if (rightLine != null && (!atLineEnd || leftLine == null))
			line = rightLine;
		else if (leftLine != null && (leftLine.getParent() == para || para == null))
			line = leftLine;
		else if (para != null)
			line = (LineHolder) para.getTail();
		if (line == null)
			return false;
		Rectangle lb = line.getBounds();
		int x;
		// Before the right character, the caret is at the width of the text up to it. After the
		// left character, it is at the width up to and including it, hence +1. A holder starting
		// at 10 with the left point at 12 measures 3 characters.
		if (line == rightLine)
			x = rightHolder.bounds.x + textWidth(rightHolder, right.objPos - rightHolder.startPos);
		else if (line == leftLine)
			x = leftHolder.bounds.x + textWidth(leftHolder, left.objPos + 1 - leftHolder.startPos);
		else
			x = lb.x;
		// The caret is one pixel wide and as tall as its line.
		pos.setBounds(x, lb.y, 1, lb.height);
		lineIndex = indexOf(line);
		paraOffset = paraOffsetOf();
		return true;
	}

	private static boolean holds(TextHolder th, CharPoint cp) {
		if (th.chr != cp.obj)
			return false;
		// A holder showing no characters holds only the point at its start position.
		if (th.chrSize == 0)
			return cp.objPos == th.startPos;
		// The range is half-open: start 4 with size 3 holds 4, 5 and 6.
		return cp.objPos >= th.startPos && cp.objPos < th.startPos + th.chrSize;
	}

	private static LineHolder lineOf(TextHolder th) {
		// A text holder's parent is a segment, and the segment's parent is the line.
		return th == null ? null : (LineHolder) th.getParent().getParent();
	}

	private ParaHolder findPara(ParObj par) {
		for (Holder p = holder.pageHolder.head; p != null; p = p.next)
			if (((ParaHolder) p).getParObj() == par)
				return (ParaHolder) p;
		return null;
	}

	// the index of the line in its paragraph
	private static int indexOf(Holder line) {
		// Counts the lines before it, so the first line of a paragraph is 0.
		int i = 0;
		for (Holder h = line.prev; h != null; h = h.prev)
			i++;
		return i;
	}

	// the characters of the paragraph before the caret
	private int paraOffsetOf() {
		int n = 0;
		// Counts back from the character left of the caret to the previous paragraph mark. At the
		// first character of the text, that character is counted too. For a caret after "abc" at
		// the start of the text this is 3.
		for (CharPoint cp = getLeftCharPointSafe(); cp != null && !Obj.isPar(cp.obj)
				&& cp.getParObj() == getParObj(); n++)
			if (!cp.prev())
				return n + 1;
		return n;
	}

	/** The width of the first count characters the holder shows. */
	static int textWidth(TextHolder th, int count) {
		// A count of 0 or less is 0; a count at or past the text length gives the holder's full
		// width.
		if (count <= 0)
			return 0;
		String text = th.getPrintText();
		// Without a font or shown text, the holder is one unit: its full width once count reaches
		// chrSize (at least 1), otherwise 0.
		if (th.getFont() == null || text.length() == 0)
			return count >= Math.max(1, th.chrSize) ? th.bounds.width : 0;
		if (count >= text.length())
			return th.bounds.width;
		FontMetrics fm = IMAGE.getGraphics().getFontMetrics(th.getFont());
		return fm.stringWidth(text.substring(0, count));
	}

	/** Puts the caret before the character and places it. */
	public void moveTo(CharPoint cp) {
		// A null point leaves the caret where it is.
		if (cp == null)
			return;
		set(cp);
		atLineEnd = false;
		relocate();
	}

	/** Puts the caret at the place of the obj and places it. */
	public void moveToObj(Obj o, int objPos) {
		set(o, objPos);
		atLineEnd = false;
		relocate();
	}

	public boolean moveNext() {
		atLineEnd = false;
		if (!moveToNextChar())
			return false;
		relocate();
		return true;
	}

	public boolean movePrev() {
		boolean moved = moveToPrevChar();
		// When the move fails at a line end, atLineEnd is still cleared and the caret is placed
		// again, on the line of its right character.
		if (moved || atLineEnd) {
			atLineEnd = false;
			relocate();
		}
		return moved;
	}

	/** Moves to the previous character, placing the caret. */
	public boolean moveToPrevChar() {
		boolean moved = super.moveToPrevChar();
		if (moved)
			relocate();
		return moved;
	}

	/** Moves to the line above, as near as it can to the column; false on the first line. */
	public boolean moveUp() {
		LineHolder l = adjacentLine(false);
		return l != null && moveToLine(l, pos.x);
	}

	/** Moves to the line below, as near as it can to the column; false on the last line. */
	public boolean moveDown() {
		LineHolder l = adjacentLine(true);
		return l != null && moveToLine(l, pos.x);
	}

	private LineHolder adjacentLine(boolean down) {
		if (line == null && !relocate())
			return null;
		// Moves within the paragraph first. Past its edge, it goes to the first line of the next
		// paragraph or the last line of the previous one.
		Holder l = down ? line.next : line.prev;
		if (l != null)
			return (LineHolder) l;
		Holder p = down ? line.getParent().next : line.getParent().prev;
		return p == null ? null : (LineHolder) (down ? p.head : p.tail);
	}

	// the crack of the line nearest to x
	boolean moveToLine(LineHolder l, int x) {
		TextHolder best = null;
		int bestPos = 0;
		for (Holder seg = l.head; seg != null; seg = seg.next) {
			for (Holder h = seg.head; h != null; h = h.next) {
				TextHolder th = (TextHolder) h;
				// Keeps the last holder starting at or left of x, or the first holder when none
				// does.
				if (best == null || th.bounds.x <= x) {
					best = th;
					bestPos = th.startPos;
					int n = Math.max(1, th.chrSize);
					// Steps while the prefix ends at or left of x; i may reach n, the crack after
					// the holder's characters. With x at 100, characters 7 wide and a target of
					// 115, widths 0, 7 and 14 fit and 21 does not, so bestPos is the start + 2.
					for (int i = 0; i <= n && th.bounds.x + textWidth(th, i) <= x; i++)
						bestPos = th.startPos + i;
				}
			}
		}
		if (best == null) {
			// an empty line: the start of its paragraph
			ParObj par = ((ParaHolder) l.getParent()).getParObj();
			set((Obj) par.getHead(), 0);
			atLineEnd = false;
		} else {
			set(best.chr, bestPos);
			// Past the last character of the line's last holder, the caret is kept at the end of
			// this line rather than shown on the next.
			atLineEnd = bestPos >= best.startPos + best.chrSize && best == lastHolder(l);
		}
		return relocate();
	}

	private static TextHolder lastHolder(LineHolder l) {
		TextHolder last = null;
		// The tail of the last segment that has one; null for a line without holders.
		for (Holder seg = l.head; seg != null; seg = seg.next)
			if (seg.tail != null)
				last = (TextHolder) seg.tail;
		return last;
	}

	private static TextHolder firstHolder(LineHolder l) {
		for (Holder seg = l.head; seg != null; seg = seg.next)
			if (seg.head != null)
				return (TextHolder) seg.head;
		return null;
	}

	public void toLineHome() {
		if (line == null && !relocate())
			return;
		TextHolder first = firstHolder(line);
		if (first == null)
			return;
		set(first.chr, first.startPos);
		atLineEnd = false;
		relocate();
	}

	public void toLineEnd() {
		if (line == null && !relocate())
			return;
		TextHolder last = lastHolder(line);
		if (last == null)
			return;
		set(last.chr, last.startPos + last.chrSize);
		atLineEnd = !isLastLineOfPara();
		relocate();
	}

	private boolean isLastLineOfPara() {
		return line.next == null;
	}

	public void toPageHome() {
		moveTo(holder.firstCharPoint());
	}

	public void toPageEnd() {
		moveTo(holder.lastCharPoint());
	}

	public boolean isLineHead() {
		if (line == null)
			return true;
		TextHolder first = firstHolder(line);
		// Also true when no line is placed or the line has no holders.
		return first == null || (first == rightHolder && getRightCharPointSafe().objPos == first.startPos
				&& !atLineEnd);
	}

	public boolean isLineTail() {
		if (line == null)
			return true;
		TextHolder last = lastHolder(line);
		// The tail when the right character is not on this line, or when the caret is kept at the
		// line end after the last holder.
		return last == null || rightHolder == null || lineOf(rightHolder) != line
				|| (atLineEnd && last == leftHolder);
	}

	public boolean isFirstLine() {
		return line == null || (line.prev == null && line.getParent().prev == null);
	}

	public boolean isLastLine() {
		return line == null || (line.next == null && line.getParent().next == null);
	}

	/** True when the characters on both sides belong to one field. */
	public boolean insideField() {
		CharPoint left = getLeftCharPointSafe(), right = getRightCharPointSafe();
		return left != null && right != null && left.obj.getFldOwner() != null
				&& left.obj.getFldOwner() == right.obj.getFldOwner();
	}

	/** Moves the caret after the field it is in. */
	public void skipField() {
		// Steps right until the characters on both sides no longer share a field, or the text
		// ends.
		while (insideField() && moveToNextChar())
			;
		atLineEnd = false;
		relocate();
	}
}
