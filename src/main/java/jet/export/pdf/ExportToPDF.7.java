package jet.export.pdf;
import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.IntHashtable;

import guitools.toolkit.Offset;
import guitools.toolkit.Unit;

import java.awt.Color;
import java.awt.Rectangle;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Stack;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.bean.PDFParameter;
import jet.datastream.CommEnumeration;
import jet.datastream.CommNode;
import jet.datastream.Communicator;
import jet.datastream.DSDBField;
import jet.datastream.DSField;
import jet.datastream.DSPage;
import jet.datastream.DSParagraphText;
import jet.datastream.DSReference;
import jet.datastream.DSSection;
import jet.datastream.DSSubReport;
import jet.datastream.DSTable;
import jet.datastream.JRObjectResult;
import jet.datastream.JRVisiableResult;
import jet.export.AbstractExporter;
import jet.export.util.CCUtil;
import jet.util.FontSets;
import jet.util.TreeIterater;

/**
 * Exports a report document to PDF.
 */

public class ExportToPDF extends AbstractExporter implements PDFConstants {

	private String outputPath = null;

	private String propertyNames;

	private CommEnumeration commEnumeration;

	private int linkOffset = 0;

	// for drill down

	private Hashtable drillDownPages;

	private Vector keys;

	private boolean linkEnabled;

	private Stack offsetStack;

	private Rectangle printableArea;

	private int marginX;

	private int marginY;

	private int pageWidthPx;

	private int pageHeightPx;

	private int drillStopIndex;

	// running y position of consecutive sections, -1 when not in use

	private int sectionYCursor = -1;

	/** These variables only used in BIDI mode. **/
	/**
	 * Whether the exporting locale is Arabic, whose characters are joined
	 * after reordering.
	 */
	private boolean rtlLocale;

	/**
	 * Whether text is reordered for right-to-left display.
	 */
	private boolean reverseText;

	private IntHashtable charMap;

	private ArabicShaping arabicShaper;

	/** Variables used for PDF exporting. **/
	private PDFWriter pdfWriter;

	private PdfExt pdfExt;

	private int groupDepth;

	private String groupKey;
	
	private final boolean vectorChart;
	
	private final PDFParameter pdfParameter;

	private void applyPageSizeLimits(DSPage pageNode) {
		Rectangle rect = pageNode.getPageArea();
		printableArea = pageNode.getPrintableArea();

		// Page and printable sizes are capped at LIMITEDBOUND before being changed into pixels.
		rect.width = rect.width <= LIMITEDBOUND ? rect.width : LIMITEDBOUND;
		rect.height = rect.height <= LIMITEDBOUND ? rect.height
				: LIMITEDBOUND;

		printableArea.width = printableArea.width <= LIMITEDBOUND ? printableArea.width
				: LIMITEDBOUND;
		printableArea.height = printableArea.height <= LIMITEDBOUND ? printableArea.height
				: LIMITEDBOUND;

		// With noMargin set, marginX and marginY keep their earlier values.
		if (!pdfParameter.noMargin()) {
			marginX = Unit.convertUnitToPixel(printableArea.x, 72);
			marginY = Unit.convertUnitToPixel(printableArea.y, 72);
		}

		pageWidthPx = Unit.convertUnitToPixel(rect.width, 72);
		pageHeightPx = Unit.convertUnitToPixel(rect.height, 72);
	}

	private String buildGroupKey(DSSection sectionNode, String prefix) {
		String key = null;
		// group sections only
		if (sectionNode.getObjectType() == 515
				|| sectionNode.getObjectType() == 518) {
			// Going back to a shallower group level trims groupKey to its first groupLevel
			// "_"-separated parts before the new value is appended; for key "_A_B_C" and level 1
			// the key becomes "" and then "_X".
			if (sectionNode.groupLevel < groupDepth) {
				int tmpLevel = -1;
				for (int i = 0; i < sectionNode.groupLevel; i++) {
					tmpLevel = groupKey.indexOf("_", tmpLevel + 1);
				}
				groupKey = tmpLevel > 0 ? groupKey.substring(0, tmpLevel) : "";
			} else if (sectionNode.groupLevel == groupDepth) {
				// At the same level the last value is replaced by the new one, so "_A_B" followed
				// by value C gives "_A_C".
				groupKey = groupKey.substring(0, groupKey.lastIndexOf("_"));
			}
			// A null group value is written as "NULL" so every level still adds exactly one part
			// to the key.
			groupKey = sectionNode.groupValue == null ? groupKey + '_' + "NULL"
					: groupKey + '_' + sectionNode.groupValue.toString();
			groupDepth = sectionNode.groupLevel;
			key = prefix + groupKeyToName(groupKey);
		}
		return key;
	}

	private String addDrillDownLink(DSField fieldNode)
			throws JRStopEngineException {
		String key = null;
		if (pdfParameter.hasDrill() && linkEnabled) {
			DSSection sectionNode = fieldNode.getSection();
			int type;
			if (sectionNode != null
					&& ((type = sectionNode.getObjectType()) == 515 || type == 518)
					&& isGroupableField(fieldNode)) {
				// The last four characters of outputPath are dropped to form the key prefix, so
				// outputPath must be at least four characters long.
				key = buildGroupKey(sectionNode, outputPath.substring(0,
						outputPath.length() - 4));
				if (key != null) {
					key = normalizeDrillKey(key);
					keys.addElement(key);
					// The drill-down page is built now and kept under the key, which is also added
					// to keys in the order the links are made.
					DSPage drillPage = _commu.getDrillDownPage(sectionNode
							.getDataStream().getSubIndex(), drillStopIndex,
							sectionNode.getRecordIndex(), sectionNode
									.getTemplateIndex(), ((Integer) sectionNode
									.getTemplate().getPropertyByName(
											"BranchIdx").getObject())
									.intValue(), sectionNode);
					drillDownPages.put(key, drillPage);
				}
			}
		}
		return key;
	}

	// follow references until a non-reference result is reached
	private JRObjectResult resolveReference(JRObjectResult ref) {

		JRObjectResult result = ref;

		int referenceType = result.getObjectType();

		// Chains of references are followed until the result is not a reference; a reference that
		// leads back to itself would loop forever.
		while (referenceType == 8192) {

			result = ((DSReference) result).getRefData();

			referenceType = result.getObjectType();
		}

		return result;
	}

	// whether the node is a db field bound to a groupable column.
	private boolean isGroupableField(DSField fieldNode) {
		boolean result = false;
		if (fieldNode.getObjectType() == 258) {
			result = ((DSDBField) fieldNode).getValue().getColDesc()
					.isGroupable();
		}
		return result;
	}

	private boolean isRtlLocale() {
		// to check if the locale is Arabic or Hebrew locale.
		rtlLocale = _commu.getLocale().getLanguage().equals(
				new Locale("ar", "", "").getLanguage());

		return rtlLocale
				|| _commu.getLocale().getLanguage().equals(
						new Locale("iw", "", "").getLanguage());
	}

	private void drawLinkArea(JRObjectResult node, Box box)
			throws JRStopEngineException {
		int page = -1;
		if (commEnumeration != null) {
			page = getLinkedPageIndex(commEnumeration.getCurrentCommunicator(),
					node);
		}
		if (page != -1) {
			// Local link targets are shifted by linkOffset so pages keep their place when more
			// than one document is written into the same PDF.
			pdfWriter.drawLocalLink((linkOffset+page), box.x, box.y, box.width, box.height);
		} else if (node.getLinkComm() == -1 && linkEnabled) {
			String url = commEnumeration == null ? null
					: commEnumeration.getCurrentCommunicator().getLinkedInfo(
							node.getLinkCondition());
			if (url != null) {
				pdfWriter.drawURLLink(url, box.x, box.y, box.width, box.height);
			}
		}
	}

	private boolean isPropertyListed(String name) {
		boolean isUniProp = false;
		// Only names starting with "*" are looked up, and the lookup is a substring search in
		// propertyNames, so a name contained in a longer listed name also matches.
		if (propertyNames.length() > 0 && name.startsWith("*")) {
			isUniProp = propertyNames.indexOf(name) > -1;
		}
		return isUniProp;
	}

	private int mapParagraphStyle(JRObjectResult node, int oldStyle) {
		int newStyle = 0;
		// Nodes that are not DSParagraphText, and styles outside 1 to 16, map to style 0.
		if (node instanceof DSParagraphText) {
			switch (oldStyle) {
			case 1:
				newStyle = 1;
				break;
			case 2:
				newStyle = 5;
				break;
			case 3:
				newStyle = 6;
				break;
			case 4:
				newStyle = 3;
				break;
			case 5:
				newStyle = 9;
				break;
			case 6:
				newStyle = 7;
				break;
			case 7:
				newStyle = 8;
				break;
			case 8:
				newStyle = 10;
				break;
			case 9:
				newStyle = 11;
				break;
			case 10:
				newStyle = 4;
				break;
			case 11:
				newStyle = 12;
				break;
			case 12:
				newStyle = 13;
				break;
			case 13:
				newStyle = 14;
				break;
			case 14:
				newStyle = 15;
				break;
			case 15:
				newStyle = 16;
				break;
			case 16:
				newStyle = 17;
				break;
			}
		}
		return newStyle;
	}

	/**
	 * If the parameter <code>text</code> is in Arabic or Hebrew, then this
	 * method is called to change the order of this parameter, in order to
	 * represent this Arabic or Hebrew text correctly.
	 */
	private String reorderBidi(String text) {
		if (reverseText) {
			String result = text;
			int textLength = text.length();
			StringBuffer output = new StringBuffer(textLength);
			StringBuffer tmp = new StringBuffer(textLength);
			int direction;
			// The whole string is reversed first; runs of other characters collected in tmp are
			// reversed again when flushed, so digits and Latin words keep their left-to-right
			// order inside right-to-left text.
			String reversedText = reverseIfRtl(text);
			if (reversedText != null) {

				for (int i = 0; i < textLength; i++) {

					char charAt = reversedText.charAt(i);

					if (isRtlChar(charAt)) { // is Arabic or Hebrew character
						if (tmp.length() != 0) {
							output.append(tmp.reverse().toString());//reverse the display order before
							// append
							tmp = new StringBuffer();
						}
						output.append(charAt);
					} else {

						// A nonzero entry in charMap replaces the character and closes the pending
						// run; zero means no mapping.
						char mappedChar = (char) charMap.get(charAt);

						if (mappedChar != 0) { // character with a mapping
							if (tmp.length() != 0) {
								output.append(tmp.reverse().toString());
								tmp = new StringBuffer();
							}

							output.append(mappedChar); // map the character

						} else { // any other character
							direction = Character.getType(charAt); // check
																	// char
																	// type

							if (direction == Character.DASH_PUNCTUATION
									|| direction == Character.END_PUNCTUATION
									|| direction == Character.OTHER_PUNCTUATION
									|| direction == Character.PARAGRAPH_SEPARATOR) {
								// punctuation or paragraph separator
								if (tmp.length() != 0) {
									output.append(tmp.reverse().toString());
									tmp = new StringBuffer();
								}
								output.append(charAt);
							} else {
								tmp.append(charAt);
							}
						}
					}
				}

				// Flushes the last pending run, which has no following separator to trigger the
				// flush.
				if (tmp.length() != 0) {
					output.append(tmp.reverse().toString());
				}

				result = output.toString();

				// Shaping runs after reordering, and only for the Arabic locale; Hebrew text is
				// reordered but not shaped.
				if (rtlLocale) { // join Arabic character.
					result = arabicShaper.shape(result);
				}

			}

			return result;
		} else {
			return text;
		}
	}

	// if is an Arabic or Hebrew character
	boolean isRtlChar(char ch) {
		return isArabicChar(ch) || isHebrewChar(ch);
	}

	// if is an Arabic character
	boolean isArabicChar(char ch) {
		return ch >= 1536 && ch < 1792;
	}

	// if is Hebrew character
	boolean isHebrewChar(char ch) {
		return ch >= 1424 && ch < 1536;
	}

	int getLinkedPageIndex(Communicator currentComm, JRObjectResult node)
			throws JRStopEngineException {
		int linkComm = node.getLinkComm();
		int page = -1;
		if (linkComm != -1) {
			Communicator destComm = currentComm.getLinkedComm(linkComm);
			if (destComm != null) {
				int index = destComm.getLinkedPage(node.getLinkCondition());
				if (index >= 0)
					page = getPageOffset(currentComm, linkComm, index);
			}
		}
		return page;
	}

	int getPageOffset(Communicator currentComm, int destComm, int page) {
		// When both the target and the page are -1 there is nothing to offset, so -1 is returned.
		if (destComm == -1 && page == -1)
			return page;
		TreeIterater treeIter = new TreeIterater(new CommNode(_commu), false);
		CommNode ctxNode;
		Communicator ctxComm;
		Communicator theTarget = currentComm.getLinkedComm(destComm);
		// Adds the page counts of every communicator visited before the target in tree order,
		// turning a page within the target into a page of the whole output.
		while ((ctxNode = (CommNode) treeIter.next()) != null) {
			ctxComm = ctxNode.getComm();
			if (ctxComm == theTarget) {
				break;
			}
			page += ctxComm.getPageNum();
		}
		return page;
	}

	// change the order of the text for arabic or hebrew.
	String reverseIfRtl(String text) {
		char[] charArr = text.toCharArray();
		int end = charArr.length - 1;
		char temp;
		boolean reversed = false;
		// The loop starts at (end - 1) >> 1, so for odd lengths the middle character is never
		// compared for right-to-left content; for "ab" (end 1) it runs once with i 0, swapping
		// positions 0 and 1.
		for (int i = (end - 1) >> 1; i >= 0; i--) {
			temp = charArr[i];
			charArr[i] = charArr[end - i];
			charArr[end - i] = temp;
			// check if reversed
			if (!reversed) {
				reversed = isRtlChar(charArr[i])
						|| isRtlChar(charArr[end - i]);
			}
		}
		// Returns null when no swapped character is Arabic or Hebrew, which makes reorderBidi keep
		// the text as given.
		return reversed ? new String(charArr) : null;
	}

	// draw patterns
	private void drawPattern(Box box, Color patternColor, int pattern) {
		if (patternColor != null) {
			switch (pattern) {
			case 1:
				drawDiagonalPattern(box, 2, patternColor);
				break;
			case 2:
				drawGridPattern(box, 6, 1, patternColor);
				break;
			case 3:
				drawGridPattern(box, 6, 2, patternColor);
				break;
			case 4:
				drawGridPattern(box, 6, 3, patternColor);
				break;
			case 5:
				drawDiagonalPattern(box, 6, patternColor);
				break;
			default:
				break;
			}
		}
	}

	// draw digonal patterns
	private void drawDiagonalPattern(Box box, int gap, Color patternColor) {
		float x0 = box.x;
		float y0 = box.y;
		float x1 = box.x;
		float y1 = box.y;
		float x2 = box.x + box.width;
		float y2 = box.y + box.height;
		// Draws a single point at the top-left corner before the diagonal lines start.
		pdfWriter.drawLine(x1, y1, x1, y1, 1f, 1, patternColor);
		// Diagonals are drawn in three parts: lines that leave the left edge, lines that cross the
		// box from top to bottom or left to right, and lines that end at the far corner; the
		// shorter side decides which of these come first.
		if (box.width > box.height) {
			while (y1 + gap < y2) {
				pdfWriter.drawLine(x1 + gap, y0, x0, y1 + gap, 1f, 1,
						patternColor);
				x1 += gap;
				y1 += gap;
			}

			float beginX = x0 + (y1 + gap - y2);
			float endX = x1;
			while (endX + gap < x2) {
				pdfWriter.drawLine(endX + gap, y0, beginX, y2, 1f, 1,
						patternColor);
				endX += gap;
				beginX += gap;
			}
			for (float i = y0 + (endX + gap - x2); i <= y2; i += gap) {
				pdfWriter.drawLine(x2, i, beginX, y2, 1f, 1, patternColor);
				beginX += gap;
			}
		} else {
			while (x1 + gap < x2) {
				pdfWriter.drawLine(x1 + gap, y0, x0, y1 + gap, 1f, 1,
						patternColor);
				x1 += gap;
				y1 += gap;
			}
			float beginY = y0 + (x1 + gap - x2);
			float endY = y1;
			while (endY + gap < y2) {
				pdfWriter.drawLine(x2, beginY, x0, endY + gap, 1f, 1,
						patternColor);
				beginY += gap;
				endY += gap;
			}
			float beginX = x0 + (endY + gap - y2);
			while (beginX <= x2) {
				pdfWriter.drawLine(x2, beginY, beginX, y2, 1f, 1, patternColor);
				beginX += gap;
				beginY += gap;
			}
		}
	}

	// draw grid, horizontal and vertical patterns; bit 1 draws horizontal
	// lines, bit 2 vertical lines
	private void drawGridPattern(Box box, int gap, int lineDirection,
			Color patternColor) {
		float x0 = box.x;
		float y0 = box.y;
		float x1 = box.x + box.width;
		float y1 = box.y + box.height;
		float fixValue = 1f;
		if ((lineDirection & 1) != 0) {
			// fixValue moves the first line one unit before the gap and lets the loop draw up to
			// one unit past the far edge, so the last line on the edge is not lost to float
			// rounding.
			for (float y = y0 + gap - fixValue; y < y1 + fixValue; y += gap) {
				pdfWriter.drawLine(x0, y, x1, y, 1f, 1, patternColor);
			}
		}

		if ((lineDirection & 2) != 0) {
			for (float x = x0 + gap - fixValue; x < x1 + fixValue; x += gap) {
				pdfWriter.drawLine(x, y0, x, y1, 1f, 1, patternColor);
			}
		}
	}

	private Box createBox(JRVisiableResult node, int x, int y) {
		Offset offset = (Offset) offsetStack.peek();
		// Positions are the node offset plus the enclosing offset at the top of offsetStack,
		// turned into points and then moved by the page margins; offsetStack must not be empty.
		float boxX = convertUnitToPoint(node.getX() + offset.dx + x) + marginX;
		float boxY = convertUnitToPoint(getY(node, y) + offset.dy)
				+ marginY;
		float boxW = convertUnitToPoint(node.getWidth());
		float boxH = convertUnitToPoint(node.getHeight());
		Color bgColor = CCUtil.getColorPropertyByName(node, "Background");
		// The background is filled here, before any pattern or border is drawn on the box.
		if (bgColor != null) {
			pdfWriter.fillRect(boxX, boxY, boxW, boxH, bgColor);
		}
		return new Box(boxX, boxY, boxW, boxH);
	}

	// if italic or bold
	private int getFontStyleBoldItalic(JRObjectResult node,
			String fontProperty) {
		int fontStyle = 0;
		if (CCUtil.getBooleanPropertyByName(node, "Bold")) {
			fontStyle |= 1;
		}
		if (CCUtil.getBooleanPropertyByName(node, "Italic")) {
			fontStyle |= 2;
		}
		return fontStyle;
	}

	// if title in italic or bold
	private int getTitleFontStyle(JRObjectResult node, String fontProperty) {
		int fontStyle = 0;
		if (CCUtil.getBooleanPropertyByName(node, "TitleBold")) {
			fontStyle |= 1;
		}
		if (CCUtil.getBooleanPropertyByName(node, "TitleItalic")) {
			fontStyle |= 2;
		}
		return fontStyle;
	}

	// style of a true type font, -1 for other fonts

	private static int getFontStyleOrDefault(String name, boolean isTrueTypeFont) {
		return isTrueTypeFont ? FontSets.getTrueTypeFontStyle(name) : -1;
	}

	// convert to points
	private float toPoints(float point) {
		return convertUnitToPoint(point);
	}

	public boolean isVectorExportChart() {
		return vectorChart;
	}
	
	// draw geometric shapes
	void drawGeometry(GeoBdrInfo geoBdrInfo) {
		switch (geoBdrInfo.shapeType) {
		case 22:
			pdfWriter.drawLine(geoBdrInfo.x1, geoBdrInfo.y1, geoBdrInfo.x2,
					geoBdrInfo.y2, geoBdrInfo.lineWidth, geoBdrInfo.lineStyle, geoBdrInfo.color);
			break;
		case 20:
			pdfWriter.drawRoundRect(geoBdrInfo.x1, geoBdrInfo.y1, geoBdrInfo.x2,
					geoBdrInfo.y2, geoBdrInfo.arcSize, geoBdrInfo.arcSize, geoBdrInfo.lineWidth,
					geoBdrInfo.lineStyle, geoBdrInfo.color);
			break;
		case 19:
			pdfWriter.drawOval(geoBdrInfo.x1, geoBdrInfo.y1, geoBdrInfo.x2,
					geoBdrInfo.y2, geoBdrInfo.lineWidth, geoBdrInfo.lineStyle, geoBdrInfo.color);
			break;
		case 18:
			pdfWriter.drawArc(geoBdrInfo.x1, geoBdrInfo.y1, geoBdrInfo.x2,
					geoBdrInfo.y2, geoBdrInfo.startAngle, geoBdrInfo.arcAngle, geoBdrInfo.lineWidth,
					geoBdrInfo.lineStyle, geoBdrInfo.color);
			break;
		case 23:
			pdfWriter.drawRect(geoBdrInfo.x1, geoBdrInfo.y1, geoBdrInfo.x2,
					geoBdrInfo.y2, geoBdrInfo.lineWidth, geoBdrInfo.lineStyle, geoBdrInfo.color);
			break;
		default:
			break;
		}
	}

	/**
	 * Returns the y position used to place the node; consecutive sections are
	 * stacked while the section cursor is in use.
	 */
	private int getY(JRVisiableResult node, int yt) {
		// While the section cursor is in use, each section is placed at the cursor, which then
		// moves down by the section's height.
		if (node instanceof DSSection && sectionYCursor != -1) {
			int oldCurY = sectionYCursor;
			sectionYCursor += node.getHeight();
			return oldCurY;
		} else if (node.getParent() instanceof DSPage) {
			return node.getY();
		} else if (node instanceof DSTable) {
			return node.getY();
		} else if (node.getStartYPos() == 0) {
			return node.getY() - yt;
		} else if (node instanceof DSSubReport) {
			return node.getY() - yt;
		} else if (node instanceof DSSection) {
			int sectionY = 0;
			if (node.getStartYPos() != 0) {
				int delta = 0;
				if (node instanceof DSSection) { // to deal with subreport
					Object parentNode = ((DSSection) node).getParent();
					int ptype;
					// Types 45 and 33 stand for subreport parents; only then is the section y
					// measured from the subreport's start position, and negative values become 0.
					if ((ptype = ((JRObjectResult) parentNode).getObjectType()) == 45
							|| (ptype == 33 && CCUtil
									.getBooleanPropertyByName(node,
											"Embedded"))) { // also embedded subreport
						int tmp = ((DSSection) node).getY()
								- ((DSSubReport) parentNode).getStartYPos();
						delta = tmp > 0 ? tmp : 0;
					}
				}
				sectionY = delta > 0 ? delta : 0;
			}
			return sectionY;
		}
		return 0;
	}

	void drawEvaluationWatermark() throws IOException, DocumentException {
		int xStart = Unit.convertInchToPixel(2.0, 72);
		int yStart = Unit.convertInchToPixel(1.0, 72);
		int xInterval = Unit.convertInchToPixel(3.0, 72);
		int yInterval = Unit.convertInchToPixel(2.0, 72);
		// The watermark steps diagonally and keeps going while either x or y is still inside the
		// page, so it covers the longer side of non-square pages.
		for (int x = xStart, y = yStart; x < pageWidthPx || y < pageHeightPx; x += xInterval, y += yInterval) {
			int x1 = x - (TW / 2);
			int x2 = x - (BW1 / 2);
			int x3 = x - (BW2 / 2);
			int y1 = y - (BH / 2) - 5;
			int y2 = y;
			int y3 = y + (BH / 2) + 5;

			// draw
			pdfWriter.setFont(FT, false);
			pdfWriter.drawString("JReport Evaluation Copy", x1 + marginX, y1
					+ marginY, DEF_COLOR);
			pdfWriter.setFont(FB, false);
			pdfWriter.drawString(CONTACT, x2 + marginX, y2 + marginY, DEF_COLOR);
			pdfWriter.drawString(PHONE, x3 + marginX, y3 + marginY, DEF_COLOR);
		}
	}

	// same color and width for all four border lines
	private void drawBorderLines(Box box, Color bkColor, Color borderColor,
			float borderWidth, int[] styles, boolean isTopLineContinued,
			boolean isLeftLineContinued, boolean isRightLineContinued,
			boolean isBottomLineContinued, Color chartBkColor, int direction) {
		Color[] colors = null;
		// A null border color passes a null color array on to drawBoxBorders, while the widths are
		// always filled.
		if (borderColor != null) {
			colors = new Color[4];
			colors[3] = borderColor;
			colors[1] = borderColor;
			colors[2] = borderColor;
			colors[0] = borderColor;
		}
		float[] widths = new float[4];
		widths[3] = borderWidth;
		widths[1] = borderWidth;
		widths[2] = borderWidth;
		widths[0] = borderWidth;
		drawBoxBorders(box, bkColor, colors, widths, styles,
				isTopLineContinued, isLeftLineContinued, isRightLineContinued,
				isBottomLineContinued, chartBkColor, direction);
	}
}
