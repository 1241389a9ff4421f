package jet.report.paragraph.build;

import java.awt.Color;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import jet.controls.JetBoolean;
import jet.controls.JetColor;
import jet.controls.JetEnumeration;
import jet.controls.JetFont;
import jet.controls.JetProperty;
import jet.controls.JetUnitNumber;
import jet.controls.JetVector;
import jet.naming.EnumerationConstant;
import jet.report.JetRptDataContainer;
import jet.report.paragraph.com.ParaNode;
import jet.report.paragraph.com.ParaRootNode;
import jet.reportLogic.objectLogic.paragraphLogic.Paragraph;
import jet.reportLogic.objectLogic.paragraphLogic.ParagraphConstant;

/**
 * A paragraph of rich text, the root (node type 4098) of a tree of style elements over text
 * segments, with its replace elements directly under it. Its font properties are the styles every
 * text segment starts from; its indentation, spacing and tab stops lay out the lines. The engine
 * and the exports tell a paragraph by its object type 262178.
 */
public class JetRptParagraph extends JetRptDataContainer implements ParaRootNode, Paragraph {

	/** the properties a text segment takes from its paragraph, by name */
	private static final String[] SEGMENT_STYLE_NAMES = {"FontFace", "FontSize", "Bold", "Italic",
			"Underline", "StrikeOut", "Foreground", "SupersubScript"};
	/**
	 * The enumeration's values follow this order.
	 */
	private static final String[] SUPERSUB_SCRIPT_NAMES = {"None", "Superscript", "Subscript"};

	public JetFont fontFace;
	public JetUnitNumber fontSize;
	public JetBoolean bold;
	public JetBoolean italic;
	public JetBoolean underline;
	public JetBoolean strikeOut;
	public JetColor foreground;
	public JetEnumeration supersubScript;
	public JetEnumeration hAlignment;
	public JetUnitNumber indentationLine;
	public JetUnitNumber indentationLeft;
	public JetUnitNumber indentationRight;
	public JetUnitNumber indentationHang;
	public JetUnitNumber spacingBefore;
	public JetUnitNumber spacingAfter;
	public JetUnitNumber spacingLine;
	/** true: the line spacing is a multiple of a single line, false: it is exact */
	public JetBoolean spacingType;
	public JetUnitNumber tabDefaultStop;
	/** the tab stops in units, with the alignment and leader of each at the same place */
	public JetVector tabStopPositions;
	public JetVector tabAlignments;
	public JetVector tabLeaders;

	public JetRptParagraph() {
		setObjectType(262178);
		fontFace = new JetFont(this, "FontFace", "Arial");
		fontSize = new JetUnitNumber(this, "FontSize", DEFAULT_FONTSIZE);
		bold = new JetBoolean(this, "Bold", false);
		italic = new JetBoolean(this, "Italic", false);
		underline = new JetBoolean(this, "Underline", false);
		strikeOut = new JetBoolean(this, "StrikeOut", false);
		foreground = new JetColor(this, "Foreground", Color.black);
		supersubScript = new JetEnumeration(this, "SupersubScript", SUPERSUB_SCRIPT_NAMES);
		hAlignment = new JetEnumeration(this, "HorizontalAlignment", 2);
		indentationLine = new JetUnitNumber(this, "Indentation_line");
		indentationLeft = new JetUnitNumber(this, "Indentation_Left");
		indentationRight = new JetUnitNumber(this, "Indentation_Right");
		indentationHang = new JetUnitNumber(this, "Indentation_hang");
		spacingBefore = new JetUnitNumber(this, "Spacing_Before");
		spacingAfter = new JetUnitNumber(this, "Spacing_After");
		// With Spacing_type true (a multiple), the default spacing is a single line.
		spacingLine = new JetUnitNumber(this, "Spacing_line", ParagraphConstant.SINGLE_LINE_SPACING);
		spacingType = new JetBoolean(this, "Spacing_type", true);
		// half an inch
		tabDefaultStop = new JetUnitNumber(this, "TAB_defaultStop", 2880);
		tabStopPositions = new JetVector(this, "TAB_StopPosition");
		tabAlignments = new JetVector(this, "TAB_Alignment");
		tabLeaders = new JetVector(this, "TAB_Leader");
	}

	public String getInstancePrefix() {
		return "Paragraph";
	}

	public int getNodeType() {
		// The paragraph is always the root, so parent() gives null.
		return ROOT_NODE_TYPE;
	}

	/** The root has no parent node. */
	public ParaNode parent() {
		return null;
	}

	public boolean equal(ParaNode node) {
		// Compared by identity, so two paragraphs are never equal, unlike style elements, which
		// are compared by value.
		return node == this;
	}

	/** All properties of the paragraph by name. */
	public Hashtable getAllProperties() {
		// This is the live table, not a copy, unlike getSegmentDefaultStyles.
		return getProperties();
	}

	/**
	 * Copies of the paragraph's font properties: a text segment writes its own and its style
	 * elements' values into them, so the paragraph's properties are not changed.
	 */
	public Hashtable getSegmentDefaultStyles() {
		Hashtable styles = new Hashtable();
		for (int i = 0; i < SEGMENT_STYLE_NAMES.length; i++) {
			// A name with no property is left out of the table.
			JetProperty prop = nameToProperty(SEGMENT_STYLE_NAMES[i]);
			if (prop != null) {
				styles.put(SEGMENT_STYLE_NAMES[i], prop.clone());
			}
		}
		return styles;
	}

	/**
	 * The text segments, replace elements and other objects of the paragraph in text order; style
	 * elements are walked through, not listed.
	 */
	public Vector getAllParagraphElements() {
		Vector elements = new Vector();
		collectElements(getChildren(), elements);
		return elements;
	}

	/**
	 * Children are walked depth first in their order, so nested text keeps its order. For example,
	 * [A, Style[B, Style[C]], D] gives A, B, C, D.
	 */
	private static void collectElements(Vector children, Vector elements) {
		for (int i = 0; i < children.size(); i++) {
			Object child = children.elementAt(i);
			if (child instanceof JetRptParaStyleElement) {
				collectElements(((JetRptParaStyleElement) child).getChildren(), elements);
			} else {
				elements.addElement(child);
			}
		}
	}

	/** @return the tab stop positions in units */
	public int[] getTABStopPositions() {
		// Positions, alignments and leaders are read from three separate vectors, so the arrays
		// can differ in length.
		return toInts(tabStopPositions, null);
	}

	/** @return the alignment of each tab stop, an index of EnumerationConstant.TAB_ALIGN_NAME */
	public int[] getTABAlignments() {
		return toInts(tabAlignments, EnumerationConstant.TAB_ALIGN_NAME);
	}

	/** @return the leader of each tab stop, an index of EnumerationConstant.TAB_LEADER_NAME */
	public int[] getTABLeaders() {
		return toInts(tabLeaders, EnumerationConstant.TAB_LEADER_NAME);
	}

	/**
	 * Each item is a number or, when names are given, one of the names (any case), which
	 * stands for its index. An item that is neither gives 0.
	 */
	private static int[] toInts(JetVector list, String[] names) {
		// One int per item; an empty vector gives an empty array.
		int[] ret = new int[list.size()];
		for (int i = 0; i < ret.length; i++) {
			Object o = list.elementAt(i);
			// A null item becomes "" and so 0. Items are trimmed, so " 720 " gives 720.
			String s = o == null ? "" : o.toString().trim();
			ret[i] = 0;
			boolean named = false;
			if (names != null) {
				for (int k = 0; k < names.length; k++) {
					// A name wins over a number, and the first name that matches gives the index.
					// For example, an item equal to names[2] in any case gives 2.
					if (names[k].equalsIgnoreCase(s)) {
						ret[i] = k;
						named = true;
						break;
					}
				}
			}
			if (!named) {
				try {
					// Decimals and numbers outside the int range throw here and give 0. For
					// example, "1.5" or "3000000000".
					ret[i] = Integer.parseInt(s);
				} catch (NumberFormatException e) {
					ret[i] = 0;
				}
			}
		}
		return ret;
	}

	private static HashMap indecialMapCache = null;

	/** The paragraph's properties follow the inherited entries in this order. */
	public HashMap getIndecialMap() {
		// The order of the puts sets the indexes, so moving an entry changes the indexes of the
		// ones after it.
		if (indecialMapCache == null) {
			synchronized (this.getClass()) {
				if (indecialMapCache == null) {
					HashMap map = new HashMap();
					HashMap superMap = super.getIndecialMap();
					map.putAll(superMap);
					// The new indexes start at the inherited size. For example, with n inherited
					// entries FontFace gets n and TAB_Leader n + 20.
					int index = superMap.size();
					map.put("FontFace", new Integer(index++));
					map.put("FontSize", new Integer(index++));
					map.put("Bold", new Integer(index++));
					map.put("Italic", new Integer(index++));
					map.put("Underline", new Integer(index++));
					map.put("StrikeOut", new Integer(index++));
					map.put("Foreground", new Integer(index++));
					map.put("SupersubScript", new Integer(index++));
					map.put("HorizontalAlignment", new Integer(index++));
					map.put("Indentation_line", new Integer(index++));
					map.put("Indentation_Left", new Integer(index++));
					map.put("Indentation_Right", new Integer(index++));
					map.put("Indentation_hang", new Integer(index++));
					map.put("Spacing_Before", new Integer(index++));
					map.put("Spacing_After", new Integer(index++));
					map.put("Spacing_line", new Integer(index++));
					map.put("Spacing_type", new Integer(index++));
					map.put("TAB_defaultStop", new Integer(index++));
					map.put("TAB_StopPosition", new Integer(index++));
					map.put("TAB_Alignment", new Integer(index++));
					map.put("TAB_Leader", new Integer(index++));
					indecialMapCache = map;
				}
			}
		}
		return indecialMapCache;
	}
}
