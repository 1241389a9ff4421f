/*
 * Exports report pages as plain text by walking every communicator's pages. Each visible
 * text-bearing object (fields, paragraphs, paragraph texts, table cells, text UDOs, hyperlinks)
 * becomes a pixel-positioned TextBlock, and flushBlocks later snaps all blocks onto a character
 * grid and prints them line by line. The offsets stack holds the current origin: each container
 * pushes an entry built from the entry beneath it and pops it afterwards. blockStacks holds one
 * Stack per page, and charWidth/charHeight record the smallest character cell seen across all
 * blocks. Settings are read before the writer is built, initStacks runs per communicator, and
 * flushBlocks runs once after all of its pages.
 */
package jet.export.text;

import com.mirevo.awt.JFont;
import com.mirevo.util.JRLog;
import com.mirevo.util.loader.DynamicClassManager;

import guitools.Painter;
import guitools.toolkit.Offset;
import guitools.toolkit.Unit;

import java.awt.Font;
import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.bean.TextParameter;
import jet.datastream.CommEnumeration;
import jet.datastream.Communicator;
import jet.datastream.DSBody;
import jet.datastream.DSContainer;
import jet.datastream.DSField;
import jet.datastream.DSPage;
import jet.datastream.DSParagraph;
import jet.datastream.DSParagraphText;
import jet.datastream.DSReference;
import jet.datastream.DSSection;
import jet.datastream.DSSubReport;
import jet.datastream.DSTable;
import jet.datastream.DSTableObject;
import jet.datastream.DSTableRow;
import jet.datastream.DSTemplatible;
import jet.datastream.JRObjectResult;
import jet.datastream.JRVisiableResult;
import jet.export.AbstractExporter;
import jet.export.ExpException;
import jet.export.relayout.table.LogicObj;
import jet.export.relayout.table.LogicRow;
import jet.export.relayout.table.TableCellWrap;
import jet.export.relayout.table.VisibleRowTable;
import jet.export.util.CCUtil;
import jet.export.util.ExportCache;
import jet.export.util.ExportUtil;
import jet.udo.JRObjectRender;
import jet.udo.TextGeneratable;
import jet.udos.JHyperLinkRslt;
import jet.udos.JHyperlinkLineInfo;
import jet.util.FontSets;
import jet.util.Propertiable;
import jet.util.TextBreaker;

/**
 * This class is used to export normal text.
 * 
 */

public class ExportToText extends AbstractExporter {
	public static final String EXP = ".txt";
	/**
	 * Static, so once setCharSize turns it on it stays on for every later exporter instance in the
	 * same JVM.
	 */
	private static boolean useMinCharWidth = false;
	private static boolean useMinCharHeight = false;
	private static final int ADD_TYPE = 1;
	private static final int ADD_ELEMENT_TYPE = 2;
	private static String lineSeparator = System.getProperty("line.separator");
	private boolean forWinExport;
	private boolean hasHeadFoot = true;
	private boolean explicitLineBreak;
	private boolean compress;
	private boolean forMail;
	private boolean logErrors;
	/**
	 * Smallest per-character width seen in any block of the current communicator; starts at
	 * Integer.MAX_VALUE in initStacks so the first block sets it, and is used as the grid column
	 * width in flushBlocks.
	 */
	private int charWidth;
	private int charHeight;
	/**
	 * Minimum character width from the parameter; toColumn uses it in place of the measured width
	 * when it is larger and useMinCharWidth is set.
	 */
	private int configCharWidth;
	private int configCharHeight;
	/**
	 * Reduced by the pixel height of each header or footer that shouldProcess drops when
	 * hasHeadFoot is false.
	 */
	private int remainingHeight;
	private String encoding;
	/**
	 * Pixel height of each processed page, stored as decimal strings in page order and parsed back
	 * in flushBlocks; index i matches the i-th page stack popped there.
	 */
	private ArrayList pageHeights;
	/**
	 * Stack of Offset origins; its top is the origin for whatever object is being processed.
	 */
	private Stack offsets;
	/**
	 * One Stack of TextBlocks per page; each new page is inserted at index 0, so elementAt(0) is
	 * the current page and pop() returns pages first to last.
	 */
	private Stack blockStacks;
	private PrintWriter writer;
	/**
	 * Fonts keyed by field template; only filled for templates whose font properties are not
	 * formula-driven.
	 */
	private Map fontCache = new HashMap();
	/**
	 * Per template, caches whether its font face, bold and italic are free of formula changes, so
	 * CCUtil is asked once per template.
	 */
	private Map formulaFlags = new HashMap();
	private boolean highPrecision = false;
	/**
	 * -1 means not yet set; a positive parameter value wins, otherwise readCommunicatorSettings
	 * takes the communicator's resolution.
	 */
	private int resolution = -1;
	private ExportCache exportCache = new ExportCache(null, "txt");
	/**
	 * Pages with an index below this are fetched and skipped; the default -1 keeps every page.
	 */
	private int startPageIndex = -1;// start from 1
	private int stopPageIndex = Integer.MAX_VALUE;

	/**
	 * Runs after each stream export; the maps and lists are released and nulled, so the same
	 * instance is not set up for a second export.
	 */
	private void clearCaches() {
		formulaFlags.clear();
		formulaFlags = null;
		fontCache.clear();
		fontCache = null;
		pageHeights.clear();
		pageHeights = null;
		fontHeights.clear();
		fontHeights = null;
	}

	/**
	 * Constructor of ExportToText. Set communicate and parameter.
	 * 
	 * @param communicators
	 *            communicators of data genenerate layer
	 * @param parameter
	 *            parameter
	 */
	public ExportToText(Communicator[] communicators, TextParameter parameter) {
		// The parameter is applied before any communicator is read, so a positive parameter
		// resolution takes precedence over the communicator's.
		this._commuList = communicators;
		logErrors = JRLog.isError(2);
		applyParameter(parameter);
	}

	/**
	 * The specific method to export file.
	 * 
	 * @param filePath
	 *            The output file path.
	 * @return a list holding the output file path.
	 */
	@Override
	public List exportToFile(String filePath) throws ExpException,
			JRStopEngineException {
		checkFilePathExist(filePath);
		// Appends ".txt" unless the path already ends with it, and the returned list holds this
		// adjusted path.
		filePath = filePath.endsWith(EXP) ? filePath : filePath + EXP;
		OutputStream stream = null;
		try {
			stream = new FileOutputStream(filePath);
		} catch (FileNotFoundException e) {
			treatIOException(e, filePath, true);
		}
		exportToStream(stream);
		try {
			stream.close();
		} catch (IOException e) {
			treatIOException(e, filePath, true);
		}
		ArrayList list = new ArrayList(1);
		list.add(filePath);
		return list;
	}

	/**
	 * The specific method to export text.
	 * 
	 * @param stream
	 *            Stream where the text is written to.
	 */
	@Override
	public void exportToStream(OutputStream stream) throws ExpException,
			JRStopEngineException {
		checkOutputStream(stream);
		// Everything is written through one buffer and one writer; the flush here pushes the
		// buffered bytes into the caller's stream.
		BufferedOutputStream bufStream = new BufferedOutputStream(stream);
		try {
			writeDocument(bufStream);
			bufStream.flush();
		} catch (IOException e) {
			treatIOException(e, null, false);
		}
		clearCaches();
	}

	private void writeDocument(BufferedOutputStream bufStream)
			throws IOException, ExpException, JRStopEngineException {
		// Encoding, resolution and precision come from the first communicator only and apply to
		// all of them.
		_commu = _commuList[0];
		waitCommunicator();
		this.readCommunicatorSettings(_commu);
		long startTime = System.currentTimeMillis();
		boolean traceInfo = JRLog.isTrace(5);
		if (traceInfo) {
			JRLog.indent("Export to normal text");
			JRLog.trace(5, 4402001, new Timestamp(startTime));
		}
		if (logErrors) {
			JRLog.indent("Export to normal text error element");
		}
		// Mail output always uses UTF-8, overriding the communicator's encoding.
		if (forMail) {
			encoding = "UTF-8";
		}
		writer = new PrintWriter(new OutputStreamWriter(bufStream,
				this.encoding));
		for (int i = 0; i < _commuList.length; i++) {
			_commu = _commuList[i];
			// Null communicators are logged and skipped; the rest are each exported in order into
			// the same writer.
			if (_commu == null) {
				this.logCommunicatorNullInfo(i);
			} else {
				waitCommunicator();
				this.exportCommunicator(_commu);
			}
		}
		if (traceInfo) {
			long endTime = System.currentTimeMillis();
			JRLog.trace(5, 4402002, new Timestamp(endTime));
			// Reported elapsed time excludes pageFetchTime, the time spent waiting for pages from
			// the data layer.
			JRLog.trace(5, 4402003,
					new Long(endTime - startTime - pageFetchTime));
			JRLog.trace(5, "To String times("
					+ toStringTime + ")");
			JRLog.trace(5,
					"Get font and get string width and height times("
							+ fontMeasureTime + ")");
			JRLog.deIndent("Export to normal text");
		}
		if (JRLog.isAd()) {
			JRLog.print("Successed produce the normal text file");
		}
	}

	private long pageFetchTime = 0;
	/**
	 * fetch the pages from the data generator, collect their text blocks and
	 * write them into the output.
	 * 
	 * @param commu
	 */
	private void exportCommunicator(Communicator commu)
			throws JRStopEngineException {
		// Block stacks and the measured character size are reset per communicator, so each one
		// gets its own grid.
		initStacks();
		CommEnumeration pageEnum = new CommEnumeration(commu);
		this.pageHeights = new ArrayList();
		int pageIndex = 0;
		while (pageEnum.hasMoreElements()) {
			pageIndex++;
			// Pages before the start index still have to be fetched with nextElement to advance
			// the enumeration, but they get no block stack and no page height, which keeps both
			// lists aligned.
			if (pageIndex < startPageIndex) {
				pageEnum.nextElement();
				continue;
			}
			ExportUtil.checkStop(commu);
			// New page stack goes to index 0, where addBlock and addLine put this page's blocks.
			blockStacks.insertElementAt(new Stack(), 0);
			long temp1 = System.currentTimeMillis();
			DSPage page = (DSPage) pageEnum.nextElement();
			long temp2 = System.currentTimeMillis();
			pageFetchTime += temp2 - temp1;
			this.processPage(page);
			// Ends after the stop page (1-based, inclusive); with the default Integer.MAX_VALUE
			// every page is taken.
			if (pageIndex == stopPageIndex)
				break;
		}
		// Flushing happens only after all pages are processed, because charWidth and charHeight
		// must be the minimum over the whole communicator before any block is placed on the grid.
		flushBlocks();
		writer.flush();
		if (logErrors) {
			JRLog.deIndent("Export to normal text error element");
		}
	}

	/**
	 * This method is to read the communicator setting, such as the encoding,
	 * the resolution and <code>highPrecision</code>.
	 * 
	 * @param commu
	 *            <code>Communicator</code> data source
	 */
	private void readCommunicatorSettings(Communicator commu) {
		this.highPrecision = commu.isHighPrecision();
		// Only fills resolution when no positive value came from the parameter.
		if (resolution <= 0) {
			resolution = commu.getResolution();
		}

		encoding = commu.getEncoding();
		if (encoding == null) {
			encoding = "UTF-8";
			if (JRLog.isTrace(5))
				JRLog.trace(5, 5402006);
		}
	}

	private void initStacks() {
		// Start at Integer.MAX_VALUE so the first block's size becomes the minimum; if no block is
		// ever added, toRow turns every page height into 0 rows.
		charWidth = Integer.MAX_VALUE;
		charHeight = Integer.MAX_VALUE;
		offsets = new Stack();
		blockStacks = new Stack();
	}

	/**
	 * Places every page's blocks on a character grid and prints them. Each block is realigned
	 * using the grid width charWidth * length and height charHeight, then converted to a row and
	 * column. Blocks popped later overwrite earlier ones where they overlap, and blocks on a page
	 * come out in the order they were added.
	 */
	private void flushBlocks() {
		int x = 0, y = 0, scaledWidth = 0, h = 0;
		StringBuffer aux = null;
		int form = 1;
		Stack thisPageStack = null;
		int alignType = 0;
		int pageIndex = 0;
		while (!blockStacks.empty()) {
			Vector vector = new Vector();
			thisPageStack = (Stack) blockStacks.pop();
			// Row count of the page; used below to pad the page's output to its full height when
			// not compressing.
			int row = this.toRow(Integer.parseInt((String) pageHeights
					.get(pageIndex++)));
			while (!thisPageStack.empty()) {
				TextBlock block = (TextBlock) thisPageStack.pop();
				scaledWidth = charWidth * block.text.length();
				alignType = block.alignment;
				// Codes 1-9 give 0 (left), 1 (center) or 2 (right) from (code-1)%3; codes 10 and
				// above give 3, no shift. For paragraph blocks with code -1, Java's remainder
				// gives -2, which also falls to no shift.
				form = alignType < 10 ? (alignType - 1) % 3 : 3;
				switch (form) {
				case 1:
					// Example: block width 100, text of 5 characters, charWidth 8 gives
					// scaledWidth 40, so a centered block moves right by 30 pixels.
					block.x += (block.width - scaledWidth) / 2;
					break;
				case 2:
					block.x += block.width - scaledWidth;
					break;
				case 3:
				default:
					break;
				}
				h = charHeight;
				switch (block.alignment) {
				case 4:
				case 5:
				case 6:
				case 11:
					// Middle codes center one grid row in the block height: height 40, charHeight
					// 12 moves y down 14.
					block.y += (block.height - h) / 2;
					break;
				case 7:
				case 8:
				case 9:
				case 12:
					block.y += block.height - h;
					break;
				case 1:
				case 2:
				case 3:
				case 10:

					break;
				default:
					break;
				}
				// Negative positions are clamped to 0 so they map to the first row or column.
				x = block.x < 0 ? 0 : block.x;
				y = block.y < 0 ? 0 : block.y;
				int column = this.toColumn(x);
				y = this.toRow(y);
				// Adds y - size + 1 empty lines so that index y exists: with 3 lines and y = 5,
				// three lines are added for a size of 6.
				int verticaOffset = y - vector.size();
				while (verticaOffset-- >= 0) {
					vector.addElement(new StringBuffer());
				}
				aux = (StringBuffer) vector.elementAt(y);
				// Pads the line with spaces up to the block's column, then overwrites existing
				// characters and appends whatever runs past the line's end.
				int horizontalOffset = column - aux.length();
				while (horizontalOffset-- > 0) {
					aux.append(' ');
				}
				for (x = column; x < aux.length() && x < column + block.text.length(); x++) {
					aux.setCharAt(x, block.text.charAt(x - column));
				}
				for (int k = aux.length(); k < column + block.text.length(); k++) {
					aux.append(block.text.charAt(k - column));
				}
			}
			for (int i = 0; i < vector.size(); i++) {
				aux = (StringBuffer) vector.elementAt(i);
				// In compress mode empty lines get no line break, so blank rows disappear;
				// otherwise every line ends with one.
				if (compress ? aux.length() > 0 : true) {
					appendLineBreak(aux);
				}
				writer.print(aux.toString());
			}
			if (!compress) {
				aux = new StringBuffer();
				// Pads the page to its height: row - lines + 1 breaks, e.g. 60 rows and 40 lines
				// give 21; nothing is added when there are already more lines than rows.
				int i = row - vector.size();
				while (i-- >= 0) {
					appendLineBreak(aux);
				}
				writer.print(aux.toString());
				aux = null;
			}
		}
	}

	/**
	 * In each page, periodically fetching the data such as field, paragraph,
	 * paragraphtext... using the method processContainer. When leaves, returns
	 */
	private void processPage(DSPage page) {
		// Builds text blocks for one page: records its pixel height, pushes a zero origin and
		// walks its top-level objects after following any references.
		int cnt = page.size();
		JRObjectResult element = null;
		offsets.push(new Offset(0, 0));
		pageHeights.add(String.valueOf(toPixel((page.getPageArea().height))));
		for (int i = 0; i < cnt; i++) {
			element = this.resolveReference(page.getObject(i));
			int type = element.getObjectType();
			if (this.shouldProcess(element)) {
				// At page level only objects with bit 0x0200 (handled as DSSection) and objects of
				// the type handled as DSBody are walked; everything else on the page is ignored.
				if ((type & 0x0200) == 0x0200) {
					this.processContainer((DSSection) element, 0);
				} else {
					if (type == 262177) {
						this.processContainer((DSBody) element, 0);
					}
				}
			}
		}
		offsets.pop();
	}

	/**
	 * Fetch the data periodically till the data end. And adjust the data
	 * according to it's section positions.
	 */
	private void processContainer(DSContainer container, int containerY) {
		// Children are positioned relative to the container's own start Y, not the Y base passed
		// in by the caller.
		int baseYCurrentPos = container.getStartYPos();
		JRObjectResult item = null;
		List subItems = container.getChildren();
		int subItemCount = subItems.size();
		// Origin for the children, built from the current top offset and the container's pixel X
		// and local Y.
		offsets.push(new Offset((Offset) offsets.peek(),
				this.toPixel(container.getX()), this.toPixel(getLocalY(
						container, containerY))));
		for (int i = 0; i < subItemCount; i++) {
			item = this.resolveReference((JRObjectResult) subItems.get(i));
			this.processObject(item, baseYCurrentPos);
		}
		offsets.pop();
	}

	/**
	 * To fetch the object data according to it's type. Switch according to
	 * it's type to invoke the correspondent method.
	 */
	private void processObject(JRObjectResult object, int YCurrentPos) {
		if (this.shouldProcess(object)) {
			int type = object.getObjectType();
			// Objects with bit 0x0020 are tables, paragraphs or other containers; in the other
			// branch a field is handled only when its start line is not -1.
			if ((type & 0x0020) == 0x0020) {
				if (type == 262179) {
					this.processTable((DSTableObject) object, YCurrentPos);
				} else {
					if (type == 262178) {
						this.processParagraph((DSParagraph) object,
								YCurrentPos);
					} else {
						this.processContainer((DSContainer) object,
								YCurrentPos);
					}
				}
			} else {
				if ((type & 0x0100) == 0x0100
						&& ((DSField) object).getStartLine() != -1) {
					this.processField((DSField) object, YCurrentPos);
				} else {
					if (type == 4096) {
						this.processRenderable((JRVisiableResult) object,
								YCurrentPos);
					} else {
						if ((type & 0x0200) == 0x0200) {
							this.processContainer((DSSection) object,
									YCurrentPos);
						} else if (object instanceof DSContainer) {
							this.processContainer((DSContainer) object,
									YCurrentPos);
						} else {
							if (type == 524291) {
								this.processParagraphText(
										(DSParagraphText) object, YCurrentPos);
							} else {
								if (JRLog.isAd()) {
									JRLog.print("now, can not"
											+ " treat this type! Type : "
											+ type + " object is : " + object
											+ " the parent : "
											+ object.getParent());
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * First, we put the field which paragraph contains to a loop. Second,
	 * according to the paragraphtext fetch the data. Third, First, we put every
	 * paragraphtext to the tempDS. Fourth, when fetch the paragraphtext data
	 * which seat on the same line, group up and adjust them. Last, according to
	 * the paragraph's alignment, the field's alignment and paragraphtext's alignment
	 * to add into Paragraph.
	 */
	private void processParagraph(DSParagraph p, int YCurrentPos) {
		// Joins a paragraph's pieces into one block per visual line. Paragraph texts and
		// first-line fields are grouped into lines by addTextBlock, each line is sorted by x and
		// concatenated, and the result is added at the paragraph's width with alignment -1. Fields
		// whose "position" property is 3 are held back and exported separately as fields.
		int x, y, h, partCount;
		TextBlock block;
		DSField field = null;
		List subParts = null;
		Offset offset;
		Object aux = null;
		String txt = null;
		subParts = p.getChildren();
		List paraFieldes = new ArrayList(2);
		partCount = subParts.size();
		this.offsets.push(new Offset((Offset) offsets.peek(),
				this.toPixel(p.getX()), this
						.toPixel(getLocalY(p, YCurrentPos))));
		int objectType = -1;
		int line = -1;
		int baseYCurrentPos = p.getStartYPos();
		// When the export cache holds this paragraph, its children are exported one by one as
		// ordinary objects instead of being merged into lines.
		if (this.exportCache.hasContainer(p)) {
			for (int i = 0; i < subParts.size(); i++) {
				JRObjectResult item = (JRObjectResult) subParts.get(i);
				item.getObjectType();
				this.processObject(item, baseYCurrentPos);
			}
			this.offsets.pop();
			return;
		}
		Vector tempDS = new Vector();
		for (int i = 0; i < partCount; i++) {
			JRObjectResult item = (JRObjectResult) subParts.get(i);
			objectType = item.getObjectType();
			if (objectType == 524291) {
				DSParagraphText text = (DSParagraphText) item;
				// Y is already in pixels here, but X is passed raw and converted later when the
				// line is placed.
				y = this.toPixel(getLocalY(text, baseYCurrentPos));
				h = this.toPixel(text.getHeight());
				this.addTextBlock(text.getX(), y, h, text.getText(), tempDS);
			} else {
				if ((objectType & 0x0100) == 0x0100
						&& ((DSField) item).getStartLine() == 0
						&& this.hasText((DSField) item)) {
					field = (DSField) item;
					int tempAlignType = CCUtil.getIntPropertyByName(field,
							"position");
					// if true, no treat this paragraph now, put them into the
					// list.
					if (tempAlignType == 3) {
						paraFieldes.add(field);
					} else {
						y = this.toPixel(getLocalY(field, baseYCurrentPos));
						h = this.toPixel(field.getHeight());
						this.addTextBlock(field.getX(), y, h,
								field.toString(), tempDS);
					}
				}

			}
		}
		offset = (Offset) offsets.peek();
		int paragraphShouldWidth = this.toPixel(p.getWidth());

		x = 0;
		y = 0;
		h = 0;
		Vector tempLine = null;
		TextBlock block2 = null;
		for (int i1 = 0; i1 < tempDS.size(); i1++) {
			tempLine = (Vector) tempDS.get(i1);
			Vector orderedLine = new Vector(tempLine.size());
			// order this vector
			for (int i2 = 0; i2 < tempLine.size(); i2++) {
				// Insertion sort by x; a block with the same x as an existing one goes after it,
				// so equal positions keep their input order.
				block = (TextBlock) tempLine.get(i2);
				if (orderedLine.isEmpty()) {
					orderedLine.add(block);
				} else {
					int i3 = 0;
					for (; i3 < orderedLine.size(); i3++) {
						block2 = (TextBlock) orderedLine.get(i3);
						if (block.x >= block2.x) {
							continue;
						} else {
							break;
						}
					}
					if (i3 < orderedLine.size()) {
						orderedLine.insertElementAt(block, i3);
					} else {
						orderedLine.add(block);
					}
				}
			}
			// end order
			txt = "";
			for (int i2 = 0; i2 < orderedLine.size(); i2++) {
				if (i2 == 0) {
					block = (TextBlock) orderedLine.get(i2);
					// Position and height of the whole line come from its leftmost block.
					x = this.toPixel(block.x);
					y = block.y;
					h = block.height;
				}
				txt += ((TextBlock) orderedLine.get(i2)).text;
			}
			x += offset.dx;
			y += offset.dy;
			if (txt.length() != 0) {
				// Alignment -1 means no horizontal or vertical shift in addBlock, so the merged
				// line starts at the leftmost piece.
				addBlock(x, y, paragraphShouldWidth, h, txt,
						paragraphShouldWidth, h, -1);
			}
		}
		// Deferred fields go through processField, and only those with a start line other than -1.
		for (int i = 0; i < paraFieldes.size(); i++) {
			field = (DSField) paraFieldes.get(i);
			if (field.getStartLine() != -1) {
				this.processField(field, baseYCurrentPos);
			}
		}
		this.offsets.pop();
	}

	/**
	 * Adds a text block to the line of <code>tempDS</code> it belongs to, or
	 * to a new line.
	 * 
	 * @param x
	 * @param y
	 * @param h
	 * @param txt
	 * @param tempDS
	 *            the lines, each a <code>Vector</code> of text blocks
	 */
	private void addTextBlock(int x, int y, int h, String txt, Vector tempDS) {
		// Keeps tempDS ordered by the y of each line's first block. A block joins a line when its
		// y equals that first y, or when it lies within half its own height of it and above the
		// bottom of that first block. Example: first block y 100, height 20; a block at y 108 with
		// h 20 is in [90, 110) and above 120, so it joins. Otherwise a new one-block line is
		// inserted at the front, at the end, or between neighbours.
		boolean needAddNewLine = true;
		Vector vector = new Vector();
		Vector lineVector = new Vector();
		Vector blockVector = new Vector();
		if (!tempDS.isEmpty()) {
			Vector tempLine = null;
			TextBlock block0 = null;
			for (int i = 0; i < tempDS.size(); i++) {
				tempLine = (Vector) tempDS.get(i);
				block0 = (TextBlock) tempLine.get(0);
				if (y == block0.y) {
					tempLine.addElement(new TextBlock(x, y, h, txt));
					needAddNewLine = false;
					break;
				} else if ((y >= block0.y - h / 2) && (y < (block0.y + h / 2))) {
					if (block0.y + block0.height > y) {
						tempLine.addElement(new TextBlock(x, y, h, txt));
						needAddNewLine = false;
						break;
					}
				}
				Vector vec = new Vector();
				vec.addElement(new TextBlock(x, y, h, txt));
				if (i == 0 && y <= block0.y - h / 2) {
					tempDS.insertElementAt(vec, 0);
					needAddNewLine = false;
					break;
				} else if (i == tempDS.size() - 1
						&& (y > (block0.y + h / 2) || y >= (block0.y + block0.height))) {
					tempDS.addElement(vec);
					needAddNewLine = false;
					break;
				} else if (i > 0
						&& (y > ((TextBlock) ((Vector) tempDS.elementAt(i - 1))
								.elementAt(0)).y
								+ h / 2 && y <= block0.y - h / 2)) {
					tempDS.insertElementAt(vec, i);
					needAddNewLine = false;
					break;
				}
			}
			// Fallback when no rule above placed the block: it becomes a new line before the first
			// line whose first y is greater than its own.
			if (needAddNewLine) {
				for (int i = 0; i < tempDS.size(); i++) {
					if (((TextBlock) ((Vector) tempDS.elementAt(i))
							.elementAt(0)).y > y) {
						Vector vec = new Vector();
						vec.addElement(new TextBlock(x, y, h, txt));
						tempDS.insertElementAt(vec, i);
						break;
					}
				}
			}
		} else {
			Vector vec = new Vector();
			vec.addElement(new TextBlock(x, y, h, txt));
			tempDS.addElement(vec);
		}
	}

	private void processTable(DSTableObject table, int YCurrentPos) {
		// Asks VisibleRowTable for the table's logic rows; the byte 2 argument is passed as given.
		VisibleRowTable rowTable = VisibleRowTable.getInstance(table,
				exportCache, (byte) 2);
		offsets.push(new Offset((Offset) offsets.peek(), this.toPixel(table
				.getX()), this.toPixel(getLocalY(table, YCurrentPos))));
		while (rowTable.hasMoreChild()) {
			LogicObj obj = rowTable.nextChild();
			// Only type 0 objects (LogicRow) are exported; each row and cell pushes its own origin
			// on top of the table's.
			if (obj.getType() == 0) {
				LogicRow row = (LogicRow) obj;
				offsets.push(new Offset((Offset) offsets.peek(), this
						.toPixel(row.getX()), this.toPixel(row.getY())));
				while (row.hasMoreChild()) {
					TableCellWrap cell = row.nextChild();
					offsets.push(new Offset((Offset) offsets.peek(), this
							.toPixel(cell.getX()), this.toPixel(cell.getY())));
					List subCells = cell.getChildren();
					int cellCount = subCells.size();
					for (int cellIndex = 0; cellIndex < cellCount; cellIndex++) {
						JRObjectResult tempCell = (JRObjectResult) subCells
								.get(cellIndex);
						// Cell contents use the table's Y base, not the row's or the cell's.
						this.processObject(tempCell, YCurrentPos);
					}
					offsets.pop();
				}
				offsets.pop();
			} else if (obj.getType() == 1) {
				// no treat this type
			}
		}
		offsets.pop();
	}

	/**
	 * Processes the cells of a table row.
	 */
	private void processTableRow(DSTableRow row, int YCurrentPos) {
		// Pushes the row's origin, then exports each cell with the row's start Y as the base.
		offsets.push(new Offset((Offset) offsets.peek(), this.toPixel(row
				.getX()), this.toPixel(getLocalY(row, YCurrentPos))));
		List cells = row.getChildren();
		int cellCount = cells.size();
		int baseYCurrentPos = row.getStartYPos();
		for (int cellIndex = 0; cellIndex < cellCount; cellIndex++) {
			this.processObject((JRObjectResult) cells.get(cellIndex),
					baseYCurrentPos);
		}
		offsets.pop();
	}

	/**
	 * Adds the text of a paragraph text as a block.
	 */
	private void processParagraphText(DSParagraphText pt, int YCurrentPos) {
		Offset offset;
		int x, y, w, h;
		String txt;

		offset = (Offset) offsets.peek();
		// Position adds the text's offset inside the paragraph text to the object's own position.
		x = this.toPixel(pt.getX() + pt.getTextX()) + offset.dx;
		y = this.toPixel(pt.getTextY() + pt.getY()) + offset.dy;
		w = this.toPixel(pt.getWidth());
		h = this.toPixel(pt.getHeight());
		txt = pt.getText();
		int fs = 0;
		boolean blod = false;
		boolean italic = false;
		String faceName = null;
		Font f = null;
		faceName = this.getTrimmedString(pt, "FontFace");
		blod = this.getBooleanObjProp(pt, "Bold");
		italic = getBooleanObjProp(pt, "Italic");
		fs = Font.PLAIN;
		fs |= (blod ? Font.BOLD : 0);
		fs |= (italic ? Font.ITALIC : 0);
		// Font built from the object's face (trimmed), bold, italic and size, with the size
		// converted to pixels.
		f = FontSets.getFont(faceName, fs, this.toPixel(this.getNumberProp(pt,
				"FontSize")));
		int chsWidth = TextBreaker.charsWidth(txt, f, highPrecision);
		int chsHeight = (int) (TextBreaker.charsHeight(txt, f, highPrecision) + 0.5);
		// Block uses the measured text size and alignment -1, so it is not shifted.
		addBlock(x, y, w, h, txt, chsWidth, chsHeight, -1);
	}

	protected int getRenderType(DSField field) {
		// Returns the "renderType" property value, or 0 when the field has no such property.
		Propertiable property = field.getPropertyByName("renderType");
		if (property != null)
			return ((Integer) property.getObject()).intValue();
		return 0;
	}

	private boolean hasText(DSField f) {
		// True whenever toString() is not null, even for an empty string.
		if (f.toString() != null)
			return true;
		return false;
	}

	private long toStringTime = 0;
	private long fontMeasureTime = 0;
	/**
	 * Text height per Font; measured once from the first text seen with that font and reused for
	 * later fields.
	 */
	private Hashtable fontHeights = new Hashtable();

	/**
	 * At first, fetch the field's font informations from getting it's template.
	 * Second, getting the field's x,y,w,h... and add the field's text as
	 * blocks.<br>
	 * 
	 * @param field
	 */
	private void processField(DSField field, int YCurrentPos) {
		// Turns one field into one or more blocks. Empty text and zero font height produce
		// nothing. Text-object fields and fields without line breaks become one clipped block;
		// fields with line break positions become one block per line through addLine; comma-split
		// fields become one block per comma piece.
		long startTime = System.currentTimeMillis();
		String text = field.toString();
		long endTime = System.currentTimeMillis();
		toStringTime += endTime - startTime;
		if (text.length() == 0)
			return;

		int x, y, w, h, chsWidth, chsHeight;
		Offset offset = (Offset) this.offsets.peek();
		long startTime1 = System.currentTimeMillis();
		Font f = resolveFont(field);
		x = this.toPixel(field.getX()) + offset.dx;
		y = this.toPixel(getLocalY(field, YCurrentPos)) + offset.dy;
		w = this.toPixel(field.getWidth());
		h = this.toPixel(field.getHeight());

		int posN = this.getAlignmentCode(field);

		Integer hInteger = ((Integer) fontHeights.get(f));
		if (hInteger != null)
			chsHeight = hInteger.intValue();
		else {
			chsHeight = (int) (TextBreaker.charsHeight(text, f, highPrecision) + 0.5);
			hInteger = new Integer(chsHeight);
			fontHeights.put(f, hInteger);
		}
		long endTime1 = System.currentTimeMillis();
		fontMeasureTime += endTime1 - startTime1;
		if (chsHeight <= 0)
			return;

		int posHorizontal = getHorizontalPart(posN);
		int fontHeight = chsHeight;
		// The box is grown to at least one font height so single-line text is never dropped for
		// being taller than its box.
		h = h < fontHeight ? fontHeight : h;
		int halign = getHorizontalAlignment(field);
		if (field.isTextobjFieldable()) {// map TEXTOBJECT field type
			text = TextBreaker.clipString(text, f, posHorizontal, w,
					highPrecision);
			// With horizontal alignment 0 the whole field width counts as the text width;
			// otherwise the clipped text is measured.
			chsWidth = halign == 0 ? w : TextBreaker
					.charsWidth(text, f, highPrecision);
			chsHeight = fontHeight;
			addBlock(x, y, w, h, text, chsWidth, chsHeight, posN);
		} else {
			int[][] lbs = field.getLineBreakPos();
			if (lbs != null) {// field with line breaks
				text = Painter.adjustString(text);
				int sl = field.getStartLine();
				int el = field.getEndLine();
				int lastLine = Math.min(lbs.length - 1, el) < 0 ? 0 : Math.min(
						lbs.length - 1, el);
				if (sl < 0 && el < 0)
					lastLine = 1;
				sl = sl < 0 ? 0 : sl;
				int lineCount = lastLine - sl + 1;
				for (int i = sl; i <= lastLine; i++) {
					String string = "";
					try {
						if (text == null || text.length() == 0)
							string = "";
						else {
							if (lbs[i][1] + lbs[i][0] < text.length())
								string = text.substring(lbs[i][0], lbs[i][0]
										+ lbs[i][1]);
							else
								string = text.substring(lbs[i][0], text
										.length());
						}
					} catch (Exception e) {
						if (JRLog.isTrace(5)) {
							JRLog.trace(5, e);
						}
						if (listeners != null) {
							for (int j = 0; j < listeners.length; j++) {
								listeners[j].noteError(Thread.currentThread(),
										e, 0, "");
							}
						}
						continue;
					}
					chsWidth = TextBreaker.charsWidth(string, f, highPrecision);
					chsHeight = fontHeight;
					// Justification applies only to fields spanning more than one line and to
					// codes above 9.
					boolean noJustify = sl == el ? true : false;
					if (noJustify == false && posN > 9) {
						int nStrLen = string.length();
						boolean no_blank_between_Chars = true;
						char[] charArray = string.toCharArray();
						int i1 = 0;
						// Stops at the first non-blank character, so the flag stays true only for
						// lines made entirely of spaces or newlines; the last line is never
						// justified.
						while (no_blank_between_Chars && i1 < charArray.length) {
							if (charArray[i1] == ' '
									|| charArray[i1] == '\n')
								no_blank_between_Chars = true;
							else
								no_blank_between_Chars = false;
							i1++;
						}
						if (i == lastLine)
							no_blank_between_Chars = true;

						if (!no_blank_between_Chars) {

							while ((nStrLen = string.length()) > 0
									&& string.charAt(nStrLen - 1) == ' ') {// delete
																			// the
																			// trailing
																			// blank
																			// char
								string = string.substring(0, string.length()
										- 1);
							}
							while (nStrLen > 0 && string.charAt(0) == ' ') {// delete
																			// the
																			// beginning
																			// blank
																			// char
								string = string.substring(1);
								nStrLen = string.length();
							}
							int nblank_pos = string.indexOf(' ');
							boolean enuf_blanks_between_Chars = false;
							// Justifying needs at least one space strictly inside the trimmed
							// line.
							if (nblank_pos > 0 && nblank_pos < string.length() - 1) {
								enuf_blanks_between_Chars = true;
							}

							if (enuf_blanks_between_Chars) {// make sure there
															// is enough blanks
															// between chars
															// to
															// justify
								int blank_size = TextBreaker.charsWidth(" ",
										f, highPrecision);
								int somthingWidth;
								// Keeps widening the gaps until the measured width is within one
								// space width of the field width; each pass asks Painter to spread
								// (w - width) / spaceWidth extra blanks.
								while ((somthingWidth = TextBreaker
										.charsWidth(string, f, highPrecision)) < w
										- blank_size) {
									string = Painter.adjustJustifyString(string,
											(w - somthingWidth)
													/ (blank_size));
								}
							}
							chsWidth = TextBreaker.charsWidth(string, f, highPrecision);
						}
					}

					// Passes the line's index relative to the start line so addLine can stack it
					// below the earlier lines.
					addLine(x, y, w, h, string, chsWidth, chsHeight, posN,
							lineCount, i - sl);
				}
			} else {
				// Splits the text after each comma, keeping the comma with its piece, and puts
				// each piece one font height below the previous one. Example: "a,b,c" gives "a,"
				// at y, "b," at y + fh and "c" at y + 2fh.
				if (field.getObjectType() == 260
						&& getIntProp(field, "FieldType") == 14) {
					boolean firstEnter = true;

					int index = 0;
					while ((index = text.indexOf(',')) != -1) {
						if (firstEnter) {
							firstEnter = false;
						} else {
							y += fontHeight;
						}
						index++;// to add the index of ","
						String tempLine = text.substring(0, index);
						tempLine = TextBreaker.clipString(tempLine, f,
								posHorizontal, w, highPrecision);
						chsWidth = TextBreaker.charsWidth(tempLine, f,
								highPrecision);
						chsHeight = fontHeight;
						addBlock(x, y, w, fontHeight, tempLine,
								chsWidth, chsHeight, posN);
						text = text.substring(index);
					}
					if (text.length() > 0) {
						if (firstEnter == false) {
							y += chsHeight;
						}
						text = TextBreaker.clipString(text, f, posHorizontal, w,
								highPrecision);
						chsWidth = halign == 0 ? w : TextBreaker
								.charsWidth(text, f, highPrecision);
						chsHeight = fontHeight;
						// If the text had no comma, the single block keeps the field's full
						// height; otherwise it is one font height tall.
						addBlock(x, y, w, firstEnter ? h : chsHeight,
								text, chsWidth, chsHeight, posN);
					}
				} else {
					// Only fields of type 257 are clipped to the width here; other types keep
					// their full text.
					if (field.getObjectType() == 257) {
						text = TextBreaker.clipString(text, f, posHorizontal, w,
								highPrecision);
					}
					chsWidth = halign == 0 ? w : TextBreaker
							.charsWidth(text, f, highPrecision);

					// Widening the box to the text width keeps centered or right-aligned text from
					// shifting left of the field's X.
					if (chsWidth > w) {
						w = chsWidth;
					}
					chsHeight = fontHeight;
					addBlock(x, y, w, h, text, chsWidth, chsHeight,
							posN);
				}
			}
		}
	}

	private int getHorizontalAlignment(DSField field) {
		return CCUtil.getIntPropertyByName(field, "HorizontalAlignment");
	}

	private int getHorizontalPart(int posN) {
		// Same mapping as flushBlocks: 0 left, 1 center, 2 right, 3 for codes of 10 and above.
		return posN < 10 ? (posN - 1) % 3 : 3;
	}

	private void addLine(int x, int y, int w, int h, String string, int chsWidth,
			int chsHeight, int posN, int lineCount, int lineIndex) {
		if (string.length() <= 0)
			return;
		int fontHeight = chsHeight;
		// When the font overshoots the box by less than half the box height, the height is clamped
		// to the box and y is left unchanged for every line index.
		if (fontHeight - h > 0 && fontHeight - h < h / 2) {
			fontHeight = h;
		} else {
			int delta = 0;
			switch (posN) {
			case 4:
			case 5:
			case 6:
			case 11: {
				delta = (h - fontHeight * lineCount) / 2;
				break;
			}
			case 7:
			case 8:
			case 9:
			case 12: {
				delta = (h - fontHeight * lineCount);
				break;
			}
			case 1:
			case 2:
			case 3:
			case 10: {
				break;
			}
			default:
				break;
			}
			y += delta + fontHeight * lineIndex;
		}
		int form = posN < 10 ? (posN - 1) % 3 : 3;
		switch (form) {
		case 1:
			x += (w - chsWidth) / 2;
			break;
		case 2:
			x += (w - chsWidth);
			break;
		case 3:
		default:
			break;
		}
		
		int semiWidth = chsWidth;
		int semiHeight = fontHeight;
		// Average width per character, which may lower the grid's column width; string is
		// non-empty here because of the check above.
		int newWidth = semiWidth / string.length();
		charWidth = newWidth < charWidth ? newWidth : charWidth;
		charHeight = semiHeight < charHeight ? semiHeight : charHeight;
		TextBlock block = new TextBlock(x, y, semiWidth, semiHeight, posN,
				string, remainingHeight);
		((Stack) blockStacks.elementAt(0)).insertElementAt(block, 0);		
	}

	private Font resolveFont(DSField field) {
		DSTemplatible template = field.getTemplate();
		// Cached by template, so fields sharing a template share one Font unless their font
		// properties are formula-driven.
		Font f = (Font) fontCache.get(template);
		if (f == null) {
			int fs = 0;
			boolean blod = false;
			boolean italic = false;
			String faceName = null;
			boolean formula = true;
			faceName = this.getStringProp(field, "FontFace");
			fs = Font.PLAIN;
			blod = this.getBooleanProp(field, "Bold");
			italic = this.getBooleanProp(field, "Italic");
			fs |= (blod ? Font.BOLD : 0);
			fs |= (italic ? Font.ITALIC : 0);
			int fontSize = this.getIntProp(field, "FontSize");
			f = FontSets.getFont(faceName, fs, this.toPixel(fontSize));
			if (formulaFlags.containsKey(template))
				formula = ((Boolean) formulaFlags.get(template))
						.booleanValue();
			else {
				// A font is cacheable only when face, bold and italic cannot be changed by a
				// formula; otherwise it is rebuilt for every field.
				formula = !(CCUtil.isChangeByFormularProperty(field, "FontFace")
						|| CCUtil.isChangeByFormularProperty(field, "Bold") || CCUtil
						.isChangeByFormularProperty(field, "Italic"));
				formulaFlags.put(template, Boolean.valueOf(formula));
			}
			if (formula)
				fontCache.put(template, f);
		}
		return f;
	}

	private void addBlock(int x, int y, int w, int h,
			String string, int chsWidth, int chsHeight, int posN) {
		// Applies alignment inside the box and records one block on the current page, also
		// lowering charWidth and charHeight.
		int fontHeight = chsHeight;
		// Example: box h 10 and font 14: overshoot 4 is below 5, so the font height becomes 10.
		// With font 30 there is no clamp and 10 - 15 is not positive, so the block is dropped.
		if (fontHeight - h > 0 && fontHeight - h < h / 2) {
			fontHeight = h;
		}
		if (string.length() > 0 && h - (fontHeight / 2) > 0) {
			int form = posN < 10 ? (posN - 1) % 3 : 3;
			switch (form) {
			case 1:
				x += (w - chsWidth) / 2;
				break;
			case 2:
				x += (w - chsWidth);
				break;
			case 3:
			default:
				break;
			}
			int semiWidth = 0;
			int semiHeight = 0;
			semiWidth = chsWidth;
			switch (posN) {
			case 4:
			case 5:
			case 6:
			case 11: {
				y += (h - fontHeight) / 2;
				break;
			}
			case 7:
			case 8:
			case 9:
			case 12: {
				y += (h - fontHeight);
				break;
			}
			case 1:
			case 2:
			case 3:
			case 10: {
				break;
			}
			default:
				break;
			}
			semiHeight = fontHeight;
			// Example: 70 pixels of text over 10 characters gives 7, which becomes charWidth if it
			// is the smallest so far.
			int newWidth = semiWidth / string.length();
			charWidth = newWidth < charWidth ? newWidth : charWidth;
			charHeight = semiHeight < charHeight ? semiHeight : charHeight;
			TextBlock block = new TextBlock(x, y, semiWidth, semiHeight, posN,
					string, remainingHeight);

			((Stack) blockStacks.elementAt(0)).insertElementAt(block, 0);		
		}
	}

	private void processRenderable(JRVisiableResult drawable, int YCurrentPos) {
		JRObjectRender render = null;
		Font f = null;
		Object o = null;
		boolean notTextGenerator = !(drawable instanceof TextGeneratable);
		try {
			// The renderer class is named by the "UDORenderName" property; if it cannot be loaded
			// or created, nothing is exported for the object.
			render = (JRObjectRender) DynamicClassManager.getInstance().getClass(
					(String) drawable.getPropertyByName("UDORenderName")
							.getObject()).newInstance();
		} catch (Exception e) {
			render = null;
		}
		if (render != null) {
			render.setProperty(drawable);
			// Text-generating objects read their font from "Bold", "Italic", "FontFace" and
			// "FontSize" and their alignment code straight from "Alignment"; the text is clipped
			// to the object width.
			if (notTextGenerator == false) {
				String text = ((TextGeneratable) drawable).toText();
				if (text == null || text.length() == 0)
					return;
				int x, y, w, h;
				Offset offset = (Offset) offsets.peek();
				x = this.toPixel(drawable.getX()) + offset.dx;
				y = this.toPixel(getLocalY(drawable, YCurrentPos)) + offset.dy;
				w = this.toPixel(drawable.getWidth());
				h = this.toPixel(drawable.getHeight());
				int fontStyle = 0;
				String faceName = null;
				int fontSize = 0;
				int posN = 0;
				int chsWidth = 0, chsHeight = 0;
				fontStyle = fontStyle
						| (((Boolean) drawable.getPropertyByName("Bold")
								.getObject()).booleanValue() == true ? Font.BOLD
								: Font.PLAIN)
						| (((Boolean) drawable.getPropertyByName("Italic")
								.getObject()).booleanValue() == true ? Font.ITALIC
								: Font.PLAIN);
				faceName = (String) drawable.getPropertyByName("FontFace")
						.getObject();
				fontSize = ((Integer) drawable.getPropertyByName("FontSize")
						.getObject()).intValue();
				fontSize = this.toPixel(fontSize);
				posN = ((Integer) drawable.getPropertyByName("Alignment")
						.getObject()).intValue();

				f = FontSets.getFont(faceName, fontStyle, fontSize);
				boolean isAsianFont = f instanceof JFont;
				int fontHeight = 0;
				fontHeight = TextBreaker.charsWidth(text, f, highPrecision);
				fontHeight = (int) (TextBreaker.charsHeight(text, f,
						highPrecision) + 0.5);
				int posHorizontal = getHorizontalPart(posN);
				String tempLine = TextBreaker.clipString(text, f, posHorizontal,
						w, highPrecision);
				chsWidth = TextBreaker.charsWidth(tempLine, f, highPrecision);
				chsHeight = fontHeight;
				addBlock(x, y, w, h, tempLine, chsWidth,
						chsHeight, posN);
			} else {
				// Hyperlink results read lower-case font property names and get their alignment
				// code from getAlignmentCode.
				if (drawable instanceof JHyperLinkRslt) {
					List lines = ((JHyperLinkRslt) drawable).getLines();
					int x, y, w, h;
					Offset offset = (Offset) offsets.peek();
					x = this.toPixel(drawable.getX()) + offset.dx;
					y = this.toPixel(getLocalY(drawable, YCurrentPos))
							+ offset.dy;
					w = this.toPixel(drawable.getWidth());
					h = this.toPixel(drawable.getHeight());

					if (lines == null) {
						return;
					}
					if(lines.size() == 0)
						return;
					int fontStyle = 0,
					fontSize = 0,
					posN = 0, chsWidth = 0,
					chsHeight = 0;
					String faceName = null,
					tempText;
					fontStyle = fontStyle
							| (((Boolean) drawable.getPropertyByName("fontBold")
									.getObject()).booleanValue() == true ? Font.BOLD
									: Font.PLAIN)
							| (((Boolean) drawable.getPropertyByName("fontItalic")
									.getObject()).booleanValue() == true ? Font.ITALIC
									: Font.PLAIN);
					faceName = (String) drawable.getPropertyByName("fontFace")
							.getObject();
					fontSize = ((Integer) drawable.getPropertyByName("fontSize")
							.getObject()).intValue();
					fontSize = this.toPixel(fontSize);
					f = FontSets.getFont(faceName, fontStyle, fontSize);
					posN = getAlignmentCode(drawable);
					int lineSize = lines.size();
					int posHorizontal = getHorizontalPart(posN);
					String lineText = null;
					// Several lines are stacked inside the box with addLine; a single line is
					// clipped to the width and placed with addBlock.
					if (lineSize > 1) {
						for (int i = 0; i < lineSize; i++) {
							lineText = ((JHyperlinkLineInfo) lines.get(i))
									.getLine();
							chsWidth = TextBreaker.charsWidth(lineText, f, highPrecision);
							chsHeight = (int) (TextBreaker.charsHeight(lineText, f, highPrecision) + 0.5);
							addLine(x, y, w, h, lineText, chsWidth, chsHeight,
									posN, lineSize, i);
						}
					} else {
						tempText = ((JHyperlinkLineInfo) lines.get(0)).getLine();
						tempText = TextBreaker.clipString(tempText, f, posHorizontal,
								w, highPrecision);
						chsWidth = TextBreaker.charsWidth(tempText, f, highPrecision);
						chsHeight = (int) (TextBreaker.charsHeight(tempText, f, highPrecision) + 0.5);
						addBlock(x, y, w, h, tempText, chsWidth, chsHeight, posN);
					}
				}
			}
		}
	}

	/**
	 * Maps the horizontal and vertical alignment to a position code: 1 to 9
	 * for aligned text, 10 to 12 for text without horizontal alignment.
	 */
	private int getAlignmentCode(JRVisiableResult drawInfo) {
		// Example: horizontal 2 and vertical 0 give code 5. Vertical 1 selects the top row of
		// codes, 0 the middle, and any other value the bottom; any horizontal value outside 0 to 2
		// gives 10 to 12.
		int posN, posH, posV;
		posH = CCUtil.getIntPropertyByName(drawInfo,
				"HorizontalAlignment");
		posV = CCUtil.getIntPropertyByName(drawInfo, "VerticalAlignment");
		int align = 5;
		switch (posH) {
		case 0:
			if (posV == 1) {
				posN = 1; // top left
			} else if (posV == 0) {
				posN = 4;
			} else {
				posN = 7;
			}
			break;
		case 1:
			if (posV == 1) {
				posN = 3; // top right
			} else if (posV == 0) {
				posN = 6;
			} else {
				posN = 9;
			}
			break;
		case 2:
			if (posV == 1) {
				posN = 2; // top center
			} else if (posV == 0) {
				posN = 5;
			} else {
				posN = 8;
			}
			break;
		default:
			if (posV == 1) {
				posN = 10; // top none
			} else if (posV == 0) {
				posN = 11;
			} else {
				posN = 12;
			}
			break;
		}
		return posN;
	}

	/**
	 * Returns the object's Y relative to the base passed in. Page children and tables use their
	 * own Y; objects with start Y 0 subtract the base; other non-sections get 0.
	 */
	private int getLocalY(JRVisiableResult result, int YCurrentPos) {
		if (result.getParent() instanceof DSPage) {
			return result.getY();
		}
		if (result instanceof DSTable) {
			return result.getY();
		}
		if (result.getStartYPos() == 0) {
			return result.getY() - YCurrentPos;
		}
		if (result instanceof DSSection == false) {
			return 0;
		}
		int returnOffset = 0;
		int baseYTmp = 0;
		if (result.getStartYPos() != 0) {
			JRObjectResult parent = null;
			int valueTmp = 0;
			if (result instanceof DSSection) {
				parent = (JRObjectResult) ((DSSection) result).getParent();
				int type = parent.getObjectType();
				// For sections with a non-zero start Y under a parent handled as DSSubReport (type
				// 45, or 33 with "Embedded" set), the offset is the section Y minus the parent's
				// start Y, clamped to 0; every other parent gives 0.
				if (type == 45
						|| (type == 33 && CCUtil
								.getBooleanPropertyByName(result, "Embedded"))) {
					baseYTmp = ((DSSubReport) parent).getStartYPos();
					valueTmp = ((DSSection) result).getY() - baseYTmp;

					valueTmp = Math.max(0, valueTmp);
				}
			}
			baseYTmp = valueTmp;
			valueTmp = baseYTmp;

			baseYTmp = valueTmp > 0 ? valueTmp : 0;
			returnOffset = baseYTmp;
		}
		return returnOffset;
	}

	private boolean isVisible(JRObjectResult result) {
		boolean visible = true;
		visible = !this.getBooleanProp(result, "Invisible");
		if (visible) {
			int realType = result.getObjectType();
			// Objects of the paragraph type are visible regardless of size; all other objects need
			// positive width and height.
			if (realType == 262178) {
				visible = true;
			} else {
				visible = ((JRVisiableResult) result).getWidth() > 0
						&& ((JRVisiableResult) result).getHeight() > 0;
				if (visible == false) {
					if (JRLog.isError(3)) {
						JRLog.trace(3,
								2402104,
								String.valueOf(((JRVisiableResult) result)
										.getObjectType()));
						JRLog.trace(
								3,
								2402105,
								((JRVisiableResult) result).getWidth()
										+ "*"
										+ ((JRVisiableResult) result).getHeight());
					}
				}
			}
		}
		return visible;
	}

	private JRObjectResult resolveReference(JRObjectResult object) {
		int type = object.getObjectType();
		// Follows chains of references until a non-reference object is reached.
		while (type == 8192) {
			object = ((DSReference) object).getRefData();
			type = object.getObjectType();
		}
		return object;
	}

	private void appendLineBreak(StringBuffer buffer) {
		// explicitLineBreak is set whenever a parameter object was given; then Windows mode writes
		// CRLF and other modes write LF. Without a parameter the system line separator is used.
		if (explicitLineBreak) {
			if (forWinExport) {
				buffer.append("\r\n");
			} else {
				buffer.append("\n");
			}
		} else {
			buffer.append(lineSeparator);
		}
	}

	private boolean shouldProcess(JRObjectResult obj) {
		// Only visible results are candidates; the listed types are always rejected before
		// visibility is checked.
		boolean should = obj instanceof JRVisiableResult;
		if (should) {
			int type = obj.getObjectType();
			// object types that are never exported as text
			switch (type) {
			case 40:
			case 128:
			case 71:
			case 65540:
			case 65541:
			case 33554465:
			case 65542:
				return false;
			default:
			}
			should = this.isVisible(obj);
			if (should) {
				switch (type) {
				case 33:
				case 37:
				case 45:
				{
					// Subreport results are skipped when they report an error.
					DSSubReport subrpt = (DSSubReport) obj;
					if (subrpt.isError()) {
						should = false;
					}
					break;
				}
				case 264:
					should = false;
					break;
				case 513:
				case 514:
				case 515:
				case 2561:
				case 2563:
					// When headers and footers are excluded, these types are dropped and their
					// pixel height is taken from remainingHeight.
					if (hasHeadFoot == false) {
						DSContainer headerFooter = (DSContainer) obj;
						remainingHeight -= this.toPixel(headerFooter.getHeight());
						should = false;
					} else {
						should = true;
					}
					break;
				case 516:
				case 517:
				case 518:
				case 2562:
				case 2564:
					should = hasHeadFoot;
					break;
				case 262183:
					should = false;
					break;
				default:
					should = should && true;
				}
			}
		}
		return should;
	}

	private int toRow(int dim) {
		// A larger configured height replaces the measured one. Example: 50 pixels with charHeight
		// 12 gives round(4.17) = 4 rows.
		if (useMinCharHeight && (configCharHeight > charHeight)) {
			charHeight = configCharHeight;
		}
		return Math.round((float) dim / charHeight);
	}

	private int toColumn(int dim) {
		if (useMinCharWidth && (configCharWidth > charWidth)) {
			charWidth = configCharWidth;
		}
		// A width below 1 would divide by zero, so the pixel value is used as the column.
		if (charWidth < 1) {
			return dim;
		}
		return Math.round((float) dim / charWidth);
	}

	/**
	 * apply the data and setting to this Exporter
	 * 
	 * @param param
	 *            the text export parameters, may be null
	 */
	private void applyParameter(TextParameter param) {
		if (param != null) {
			// Supplying a parameter always switches to explicit line breaks, through
			// setForWinExport.
			setForWinExport(param.isForWinExport());
			this.hasHeadFoot = param.isHasHeadFoot();
			setResolution(param.getResolution());
			setCharSize(param.getUDCHWidth(), param.getUDCHHeight());
			this.compress = param.isCompress();
			this.forMail = param.IsForMail();
			if (JRLog.isTrace(5)) {
				JRLog.indent("normal text parameters");
				JRLog.trace(5,
						5402001,
						"" + param.isHasHeadFoot());
				JRLog.trace(5,
						5402002,
						"" + param.isForWinExport());
				JRLog.trace(5,
						5402003,
						"" + param.getResolution());
				JRLog.trace(5,
						5402004,
						"" + param.getUDCHWidth() + "*"
								+ param.getUDCHHeight());
				JRLog.trace(5,
						5402005,
						"" + param.isCompress());
				JRLog.deIndent("normal text parameters");
			}
		} else if (JRLog.isTrace(5)) {
			JRLog.indent("normal text parameters, it use default parameter");
			JRLog.deIndent("normal text parameters, it use default parameter");
		}
	}

	/**
	 * set <code>forWinExport</code>
	 * 
	 * @param forWinExport
	 *            whether export for Windows
	 */
	private void setForWinExport(boolean forWinExport) {
		this.forWinExport = forWinExport;
		explicitLineBreak = true;
	}

	private void setCharSize(int width, int height) {
		// Width negative with height positive sets the height only; width positive with height
		// negative sets the width only; both positive sets both, but only when width is below 11.
		// Example: (8, 16) sets both and (12, 16) sets neither.
		if (width < 0 && height > 0) {
			configCharHeight = height;
			useMinCharHeight = true;
		}
		if (width > 0 && height < 0) {
			configCharWidth = width;
			useMinCharWidth = true;
		}
		if (width > 0 && height > 0 && width < 11) {
			configCharWidth = width;
			configCharHeight = height;
			useMinCharWidth = true;
			useMinCharHeight = true;
		}
	}

	private void setResolution(int resolution) {
		// Zero or negative values leave the resolution unchanged.
		if (resolution > 0) {
			this.resolution = resolution;
		}
	}

	private class TextBlock {
		int x, y, width, height, alignment;
		String text;

		TextBlock(int xI, int yI, int widthI, int heightI, int alignmentI,
				String textI, int remainingHeightI) {
			x = xI;
			y = yI;
			width = widthI;
			height = heightI;
			alignment = alignmentI;
			text = textI;
		}

		/**
		 * Used only for line grouping in processParagraph: the third argument is stored as the
		 * height, while width and alignment stay 0.
		 */
		TextBlock(int xI, int yI, int widthI, String string) {
			x = xI;
			y = yI;
			height = widthI;
			text = string;
		}
	}

	private String getStringProp(JRObjectResult object, String propName) {
		return CCUtil.getStringPropertyByName(object, propName);
	}

	private String getTrimmedString(JRObjectResult invoker, String propName) {
		// Reads the raw property object directly instead of going through CCUtil, and trims it.
		return ((String) (invoker.getPropertyByName(propName).getObject()))
				.trim();
	}

	private int getIntProp(JRObjectResult object, String propName) {
		return CCUtil.getIntPropertyByName(object, propName);
	}
	
	private int getNumberProp(JRObjectResult object, String propName) {
		// Accepts any Number property and truncates it to an int.
		return ((Number) (object.getPropertyByName(propName).getObject())).intValue();
	}

	private boolean getBooleanProp(JRObjectResult object, String propName) {
		return CCUtil.getBooleanPropertyByName(object, propName);
	}

	private boolean getBooleanObjProp(JRObjectResult invoker, String propName) {
		return ((Boolean) (invoker.getPropertyByName(propName).getObject()))
				.booleanValue();
	}

	
	private int toPixel(int val) {
		// All positions and sizes pass through here using the current resolution, so the
		// resolution must be set before any page is processed.
		return Unit.convertUnitToPixel(val, resolution);
	}
}
