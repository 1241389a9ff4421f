package jet.reportLogic.objectLogic;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jet.controls.JetObject;
import jet.controls.JetProperty;
import jet.controls.JetUnitNumber;
import jet.report.JetRptObject;
import jet.report.JetRptPicture;
import jet.report.paragraph.build.JetRptParaReplaceElement;
import jet.report.paragraph.build.JetRptParaStyleElement;
import jet.report.paragraph.build.JetRptParaTextSegment;
import jet.report.paragraph.build.JetRptParagraph;
import jet.reportLogic.objectLogic.paragraphLogic.StyleTypeDef;

/**
 * The rich text paragraphs. A paragraph is a tree of style elements over text segments, with
 * replace elements (each holding one report object) directly under the paragraph; a position
 * counts the characters of the text and one place for each replace element, in text order. An
 * edit reads the paragraph as a row of such places, each with the styles set on it, changes the
 * row and writes the tree again: the characters of one run of equal styles under one chain of
 * style elements, each style set once, and each replace element under the paragraph itself.
 * Other children of the paragraph (as of any data container) are kept as they are.
 */
class ParagraphLogicImpl extends DataContainerLogicImpl implements ParagraphLogic {

	/** Stands for an object in the text a search runs over. */
	private static final char OBJECT_CHAR = '\uFFFC';

	/** One place of a paragraph: a character or a replace element, with its styles. */
	private static class Place {
		/**
		 * OBJECT_CHAR when object is set, so a search over the characters keeps each place at its
		 * position.
		 */
		char ch;
		/**
		 * Set only for a replace element. Such a place is never merged into a run of text.
		 */
		JetObject object;
		/** style type (Integer) to value (String) */
		Hashtable styles;

		Place(char ch, JetObject object, Hashtable styles) {
			this.ch = ch;
			this.object = object;
			this.styles = styles;
		}
	}

	// ------------------------------------------------------------ the row of places

	private Vector read(JetRptParagraph paragraph) {
		Vector places = new Vector();
		// Places at the top level carry no style.
		read(paragraph.getChildren(), new Hashtable(), places);
		return places;
	}

	private void read(Vector children, Hashtable styles, Vector places) {
		for (int i = 0; i < children.size(); i++) {
			Object child = children.elementAt(i);
			if (child instanceof JetRptParaStyleElement) {
				JetRptParaStyleElement style = (JetRptParaStyleElement) child;
				// A clone keeps the styles of this element from reaching the siblings after it.
				// All places of one segment share the clone, so it must not change after reading.
				Hashtable inner = (Hashtable) styles.clone();
				// the outer element's value holds where one type is set twice, as a segment reads it
				Integer type = new Integer(style.getStyleType());
				if (!inner.containsKey(type) && style.getStyleStringValue() != null)
					inner.put(type, style.getStyleStringValue());
				read(style.getChildren(), inner, places);
			} else if (child instanceof JetRptParaTextSegment) {
				String text = ((JetRptParaTextSegment) child).getText();
				// A segment with null text adds no place.
				for (int k = 0; text != null && k < text.length(); k++)
					places.addElement(new Place(text.charAt(k), null, styles));
			} else if (child instanceof JetRptParaReplaceElement) {
				places.addElement(new Place(OBJECT_CHAR, (JetObject) child, styles));
			}
		}
	}

	/** Writes the tree of the paragraph again from the places. */
	private void write(JetRptParagraph paragraph, Vector places) {
		// Iterates a copy, as the paragraph's children change inside the loop.
		Vector old = new Vector(paragraph.getChildren());
		for (int i = 0; i < old.size(); i++) {
			Object child = old.elementAt(i);
			// other children of the container (its sorts, filters ...) stay
			if (child instanceof JetRptParaStyleElement || child instanceof JetRptParaTextSegment
					|| child instanceof JetRptParaReplaceElement)
				paragraph.remove((JetObject) child);
		}
		int i = 0;
		while (i < places.size()) {
			Place first = (Place) places.elementAt(i);
			// a replace element stands directly under the paragraph, as the engine and the table
			// logic find it (the parent of its field's parent is the paragraph)
			if (first.object != null) {
				paragraph.add(first.object);
				i++;
				continue;
			}
			// A run grows while the places are text with equal styles, by Hashtable.equals. For
			// example, "ab" in bold followed by plain "c" gives two runs.
			int end = i + 1;
			while (end < places.size() && ((Place) places.elementAt(end)).object == null
					&& ((Place) places.elementAt(end)).styles.equals(first.styles))
				end++;
			JetObject holder = paragraph;
			// Sorting makes the same styles always nest the same way, lowest type outermost. For
			// example, {3, 1} gives an element of type 1 holding type 3 holding the text.
			Vector types = new Vector(first.styles.keySet());
			java.util.Collections.sort(types);
			for (int t = 0; t < types.size(); t++) {
				Integer type = (Integer) types.elementAt(t);
				JetRptParaStyleElement style = new JetRptParaStyleElement(type.intValue(),
						(String) first.styles.get(type));
				style.setEditable();
				((jet.controls.JetContainable) holder).add(style);
				holder = style;
			}
			StringBuffer text = new StringBuffer();
			for (int k = i; k < end; k++)
				text.append(((Place) places.elementAt(k)).ch);
			addText((jet.controls.JetContainable) holder, text);
			i = end;
		}
	}

	private void addText(jet.controls.JetContainable holder, StringBuffer text) {
		if (text.length() == 0)
			return;
		JetRptParaTextSegment segment = new JetRptParaTextSegment(text.toString());
		segment.setEditable();
		holder.add(segment);
		text.setLength(0);
	}

	/**
	 * Clamps to 0..size, so callers may pass positions out of range: -3 gives 0, and 10 on four
	 * places gives 4.
	 */
	private static int clip(int position, Vector places) {
		return Math.max(0, Math.min(position, places.size()));
	}

	// the places copied, their objects duplicated, for another paragraph
	private Vector copy(Vector places, int start, int end) {
		Vector ret = new Vector();
		for (int i = clip(start, places); i < clip(end, places); i++) {
			Place p = (Place) places.elementAt(i);
			// Each copy gets its own object and style table, as the source paragraph keeps the
			// originals.
			ret.addElement(new Place(p.ch, p.object == null ? null : p.object.deepDup(),
					(Hashtable) p.styles.clone()));
		}
		return ret;
	}

	// the styles of the place before the position, else of the one at it
	private Hashtable stylesAt(Vector places, int position) {
		// Text typed into an empty paragraph carries no style.
		if (places.isEmpty())
			return new Hashtable();
		int i = clip(position, places);
		// At position 0 the first place gives the styles; elsewhere the place before it does.
		// Position 3 takes the styles of place 2.
		Place p = (Place) places.elementAt(i > 0 ? i - 1 : 0);
		return p.styles;
	}

	// ------------------------------------------------------------ the logic

	public void applyTextStyle(JetRptParagraph paragraph, int start, int end, String styleName, String value) {
		// The type is the index of the name in TYPE_NAME. An unknown name leaves the tree
		// unwritten.
		int type = styleType(styleName);
		if (type < 0)
			return;
		Vector places = read(paragraph);
		for (int i = clip(start, places); i < clip(end, places); i++) {
			Place p = (Place) places.elementAt(i);
			// The places of a run share one table from reading. Without this clone the change
			// would spread past the range to the rest of the run.
			p.styles = (Hashtable) p.styles.clone();
			if (value == null)
				p.styles.remove(new Integer(type));
			else
				p.styles.put(new Integer(type), value);
		}
		write(paragraph, places);
	}

	private static int styleType(String styleName) {
		for (int i = 0; styleName != null && i < StyleTypeDef.TYPE_NAME.length; i++) {
			if (StyleTypeDef.TYPE_NAME[i].equalsIgnoreCase(styleName))
				return i;
		}
		return -1;
	}

	public void clearTextStyle(JetRptParagraph paragraph, int start, int end) {
		Vector places = read(paragraph);
		for (int i = clip(start, places); i < clip(end, places); i++)
			((Place) places.elementAt(i)).styles = new Hashtable();
		write(paragraph, places);
	}

	public JetRptParagraph createParagraphObject() {
		JetRptParagraph paragraph = new JetRptParagraph();
		paragraph.setEditable();
		return paragraph;
	}

	/** A new paragraph with the given properties, by name: a property's value, or a value's text. */
	public JetRptParagraph createParagraphObject(Hashtable properties) {
		JetRptParagraph paragraph = createParagraphObject();
		for (Enumeration e = properties.keys(); e.hasMoreElements();) {
			Object key = e.nextElement();
			Object value = properties.get(key);
			String name = key instanceof JetProperty ? ((JetProperty) key).getName() : key.toString();
			JetProperty prop = paragraph.nameToProperty(name);
			if (prop == null || value == null)
				continue;
			if (value instanceof JetProperty)
				prop.setObject(((JetProperty) value).getObject());
			else if (value instanceof String)
				prop.setUnitValue((String) value);
			else
				prop.setObject(value);
		}
		return paragraph;
	}

	public void deleteParagraphElements(JetRptParagraph paragraph, int start, int end) {
		Vector places = read(paragraph);
		int from = clip(start, places);
		// Removes from the end back, so removals do not shift the places still to go. The end is
		// exclusive: start 2, end 5 removes places 2, 3 and 4.
		for (int i = clip(end, places) - 1; i >= from; i--)
			places.removeElementAt(i);
		write(paragraph, places);
	}

	/** Takes the replace element out of the paragraph; null when it is not in it. */
	public JetRptParaReplaceElement deleteParagraphReplaceElement(JetRptParagraph paragraph,
			JetRptParaReplaceElement element) {
		Vector places = read(paragraph);
		for (int i = 0; i < places.size(); i++) {
			// Compared by identity.
			if (((Place) places.elementAt(i)).object == element) {
				places.removeElementAt(i);
				// write adds back only the remaining places, so the element leaves the tree. It is
				// returned still holding its object.
				write(paragraph, places);
				return element;
			}
		}
		return null;
	}

	/**
	 * The position of the first match of the text at or after from, -1 when there is none; with
	 * wholeWord the match is no part of a longer word.
	 */
	public int getCaretOfStringInParagraph(JetRptParagraph paragraph, int from, String text, boolean matchCase,
			boolean wholeWord) {
		if (text == null || text.length() == 0)
			return -1;
		Vector places = read(paragraph);
		StringBuffer buf = new StringBuffer(places.size());
		for (int i = 0; i < places.size(); i++)
			buf.append(((Place) places.elementAt(i)).ch);
		String all = matchCase ? buf.toString() : buf.toString().toLowerCase();
		String find = matchCase ? text : text.toLowerCase();
		// A from below 0 starts at 0. The next try starts at at + 1, so overlapping matches are
		// tried too.
		for (int at = all.indexOf(find, Math.max(0, from)); at >= 0; at = all.indexOf(find, at + 1)) {
			if (!wholeWord)
				return at;
			int end = at + find.length();
			// A word is bounded by anything but a letter or digit, an object's char included.
			// "cat" fails in "cats" but matches in "cat.".
			boolean before = at == 0 || !Character.isLetterOrDigit(all.charAt(at - 1));
			boolean after = end >= all.length() || !Character.isLetterOrDigit(all.charAt(end));
			if (before && after)
				return at;
		}
		return -1;
	}

	/**
	 * The node of the tree at the position: a text segment or a replace element. With inside the
	 * caret at the position is taken to be in the node before it.
	 */
	public Object getParaTreeNodeByPosition(JetRptParagraph paragraph, int position, boolean inside) {
		// A one-element array lets the recursion count down the places left across levels. With
		// inside, position 0 gives null.
		int[] left = { inside ? position - 1 : position };
		if (left[0] < 0)
			return null;
		return find(paragraph.getChildren(), left);
	}

	private Object find(Vector children, int[] left) {
		for (int i = 0; i < children.size(); i++) {
			Object child = children.elementAt(i);
			if (child instanceof JetRptParaStyleElement) {
				Object found = find(((JetRptParaStyleElement) child).getChildren(), left);
				if (found != null)
					return found;
			} else if (child instanceof JetRptParaTextSegment) {
				String text = ((JetRptParaTextSegment) child).getText();
				int len = text == null ? 0 : text.length();
				// A position at the end of a segment falls into the next node: with segments "ab"
				// and "cd", position 2 gives "cd".
				if (left[0] < len)
					return child;
				left[0] -= len;
			} else if (child instanceof JetRptParaReplaceElement) {
				if (left[0] == 0)
					return child;
				left[0]--;
			}
		}
		// Null when the position is past the end of these children; the caller then goes on to the
		// next sibling.
		return null;
	}

	public int getParagraphSize(JetRptParagraph paragraph) {
		// Reads the whole tree on each call.
		return read(paragraph).size();
	}

	/**
	 * The position of the replace element in the paragraph, null when it is not in it; with inside
	 * the position after it.
	 */
	public Integer getReplaceElementPositionIn(JetRptParagraph paragraph, JetRptParaReplaceElement element,
			boolean inside) {
		Vector places = read(paragraph);
		for (int i = 0; i < places.size(); i++) {
			if (((Place) places.elementAt(i)).object == element)
				return new Integer(inside ? i + 1 : i);
		}
		return null;
	}

	/**
	 * The text styles at the position, by property name: the paragraph's with the styles set on
	 * the place.
	 */
	public Hashtable getStylesByPosition(JetRptParagraph paragraph, int position) {
		Hashtable ret = paragraph.getSegmentDefaultStyles();
		Vector places = read(paragraph);
		if (places.isEmpty())
			return ret;
		// The position is clamped to the last place, and the place at it is used. stylesAt uses
		// the place before it instead.
		Place p = (Place) places.elementAt(Math.min(Math.max(0, position), places.size() - 1));
		for (Enumeration e = p.styles.keys(); e.hasMoreElements();) {
			Integer type = (Integer) e.nextElement();
			// Types with no name in TYPE_NAME are passed over.
			if (type.intValue() < 0 || type.intValue() >= StyleTypeDef.TYPE_NAME.length)
				continue;
			JetProperty prop = (JetProperty) ret.get(StyleTypeDef.TYPE_NAME[type.intValue()]);
			if (prop == null)
				continue;
			// A unit number takes the value as a unit value; other properties take it as plain
			// text.
			if (prop instanceof JetUnitNumber)
				prop.setUnitValue((String) p.styles.get(type));
			else
				prop.set((String) p.styles.get(type));
		}
		return ret;
	}

	/**
	 * A picture loaded into a paragraph flows with the text: one still placed absolutely, as a
	 * picture elsewhere is, is made inline.
	 */
	public void handleSpecialProperty(JetRptPicture picture) {
		if (!(picture.getParent() instanceof JetRptParaReplaceElement))
			return;
		if (picture.position.getCurKey() == 2 && !picture.position.isChangeByOther()) {
			picture.position.set(0);
			picture.display.set(1);
		}
	}

	/** Puts the object into a new replace element at the position. */
	public void insertReplaceElement(JetRptParagraph paragraph, int position, JetRptObject object) {
		JetRptParaReplaceElement element = new JetRptParaReplaceElement();
		element.setEditable();
		// The object goes into the element before the element enters the paragraph.
		element.add(object);
		insertReplaceObjectAtPosition(paragraph, element, position);
	}

	/** Puts the replace element at the position, with the styles of the text before it. */
	public void insertReplaceObjectAtPosition(JetRptParagraph paragraph, JetRptParaReplaceElement element,
			int position) {
		Vector places = read(paragraph);
		int at = clip(position, places);
		// The new place shares its neighbour's style table. Every edit clones a place's table
		// before changing it.
		places.insertElementAt(new Place(OBJECT_CHAR, element, stylesAt(places, at)), at);
		write(paragraph, places);
	}

	/** Copies the places from start to end of the source, with their styles, to the position of the target. */
	public void insertSelectionTo(JetRptParagraph source, int start, int end, JetRptParagraph target, int position) {
		// The source is read and copied before the target is read, so a paragraph can be copied
		// into itself.
		Vector copied = copy(read(source), start, end);
		Vector places = read(target);
		places.addAll(clip(position, places), copied);
		write(target, places);
	}

	/** Inserts the text at the position, with the styles of the text before it. */
	public void insertText(JetRptParagraph paragraph, int position, String text) {
		if (text == null || text.length() == 0)
			return;
		Vector places = read(paragraph);
		int at = clip(position, places);
		Hashtable styles = stylesAt(places, at);
		for (int i = 0; i < text.length(); i++)
			places.insertElementAt(new Place(text.charAt(i), null, styles), at + i);
		write(paragraph, places);
	}

	/** Appends a copy of the next paragraph's text and objects to the paragraph. */
	public void mergeParagraph(JetRptParagraph paragraph, JetRptParagraph next) {
		// Reads next only for its size. next keeps its content, since its objects are copied, not
		// moved.
		Vector added = read(next);
		insertSelectionTo(next, 0, added.size(), paragraph, getParagraphSize(paragraph));
	}

	/**
	 * Cuts the paragraph at the position: it keeps what is before, a new paragraph of the same
	 * properties takes the rest. Returns both, the new one second.
	 */
	public JetRptParagraph[] splitParagraph(JetRptParagraph paragraph, int position) {
		Vector places = read(paragraph);
		int at = clip(position, places);
		// The duplicate keeps the paragraph's properties and other children. write replaces its
		// text tree with the places after the position.
		JetRptParagraph tail = (JetRptParagraph) paragraph.deepDup();
		Vector tailPlaces = new Vector(places.subList(at, places.size()));
		// The tail is written before the paragraph is cut back. Its replace elements are the
		// paragraph's own, taken from the places after the position.
		write(tail, tailPlaces);
		places.setSize(at);
		write(paragraph, places);
		return new JetRptParagraph[] { paragraph, tail };
	}
}
