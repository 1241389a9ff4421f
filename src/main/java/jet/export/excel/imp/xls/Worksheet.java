/*
 * Builds one worksheet of a BIFF spreadsheet stream in memory, writes it out, and can save and
 * reload it through a RandomAccessFile. The constructor fills two ordered lists: head records
 * (biffRecords) and tail records (window, zoom, selection, end). Cells go into per-row lists kept
 * sorted by column, and Row records go into rowRecords. Merges, links, drawings and embedded
 * charts are inserted into the tail list. Formulas, and charts, images or shapes whose location is
 * deferred, wait in pending lists; takePending hands them to the shared GlobalWorksheet, and
 * update later flushes both the local and the global lists. writeTo and saveState emit head
 * records, then cells row by row, then Row records, then tail records, and loadState rebuilds the
 * lists by dispatching on each two-byte opcode.
 */
package jet.export.excel.imp.xls;

import com.mirevo.util.JRLog;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import jet.export.excel.api.CellStyle;
import jet.export.excel.api.DocumentException;
import jet.export.excel.api.ExcelCell;
import jet.export.excel.api.ExcelImageInfo;
import jet.export.excel.api.ExcelShapeInfo;
import jet.export.excel.api.ExcelWorkSheet;
import jet.export.excel.api.LocInfo;
import jet.export.excel.api.PageInfoSetup;
import jet.export.excel.api.WindowsOptions;
import jet.export.excel.api.chart.ChartInfo;
import jet.export.excel.api.chart.TypeInfo;
import jet.export.excel.imp.xls.chart.Ai;
import jet.export.excel.imp.xls.chart.Area;
import jet.export.excel.imp.xls.chart.AreaFormat;
import jet.export.excel.imp.xls.chart.AttachedLabel;
import jet.export.excel.imp.xls.chart.Axcext;
import jet.export.excel.imp.xls.chart.AxesUsed;
import jet.export.excel.imp.xls.chart.Axis;
import jet.export.excel.imp.xls.chart.AxisLineFormat;
import jet.export.excel.imp.xls.chart.AxisParent;
import jet.export.excel.imp.xls.chart.Bar;
import jet.export.excel.imp.xls.chart.Begin;
import jet.export.excel.imp.xls.chart.BoPPoP;
import jet.export.excel.imp.xls.chart.CaterRange;
import jet.export.excel.imp.xls.chart.Chart;
import jet.export.excel.imp.xls.chart.Chart3D;
import jet.export.excel.imp.xls.chart.ChartFormat;
import jet.export.excel.imp.xls.chart.ChartLine;
import jet.export.excel.imp.xls.chart.DataFormat1;
import jet.export.excel.imp.xls.chart.DefaultText;
import jet.export.excel.imp.xls.chart.DropBar;
import jet.export.excel.imp.xls.chart.End;
import jet.export.excel.imp.xls.chart.Fbi;
import jet.export.excel.imp.xls.chart.Fontx;
import jet.export.excel.imp.xls.chart.Frame;
import jet.export.excel.imp.xls.chart.GelFrame;
import jet.export.excel.imp.xls.chart.Ifmt;
import jet.export.excel.imp.xls.chart.Legend;
import jet.export.excel.imp.xls.chart.Line;
import jet.export.excel.imp.xls.chart.LineFormat;
import jet.export.excel.imp.xls.chart.MarkerFormat;
import jet.export.excel.imp.xls.chart.ObjectLink;
import jet.export.excel.imp.xls.chart.Pie;
import jet.export.excel.imp.xls.chart.PieFormat;
import jet.export.excel.imp.xls.chart.PlotArea;
import jet.export.excel.imp.xls.chart.PlotGrowth;
import jet.export.excel.imp.xls.chart.Pos;
import jet.export.excel.imp.xls.chart.Radar;
import jet.export.excel.imp.xls.chart.Scatter;
import jet.export.excel.imp.xls.chart.SerFormat;
import jet.export.excel.imp.xls.chart.Series;
import jet.export.excel.imp.xls.chart.SeriesText;
import jet.export.excel.imp.xls.chart.SertoCrt;
import jet.export.excel.imp.xls.chart.ShtProps;
import jet.export.excel.imp.xls.chart.SiIndex;
import jet.export.excel.imp.xls.chart.Surface;
import jet.export.excel.imp.xls.chart.Text;
import jet.export.excel.imp.xls.chart.Tick;
import jet.export.excel.imp.xls.chart.Units;
import jet.export.excel.imp.xls.chart.Unknown1;
import jet.export.excel.imp.xls.chart.Unknown2;
import jet.export.excel.imp.xls.chart.Unknown3;
import jet.export.excel.imp.xls.chart.Unknown4;
import jet.export.excel.imp.xls.chart.Unknown5;
import jet.export.excel.imp.xls.chart.Unknown6;
import jet.export.excel.imp.xls.chart.Unknown7;
import jet.export.excel.imp.xls.chart.Unknown8;
import jet.export.excel.imp.xls.chart.Unknown9;
import jet.export.excel.imp.xls.chart.ValueRange;
import jet.export.excel.imp.xls.chartInfo.AreaInfo;
import jet.export.excel.imp.xls.chartInfo.BaseChartType;
import jet.export.excel.imp.xls.chartInfo.ChartInfoImp;
import jet.export.excel.imp.xls.chartInfo.SeriesInfoImp;
import jet.export.excel.imp.xls.objWrapper.BlankCellObj;
import jet.export.excel.imp.xls.objWrapper.BooleanCellObj;
import jet.export.excel.imp.xls.objWrapper.FormulaCellObj;
import jet.export.excel.imp.xls.objWrapper.LabelCellObj;
import jet.export.excel.imp.xls.objWrapper.NumberCellObj;

import util.RandomAccessStream;

/**
 * Keeps all record state of one sheet, together with the GlobalWorksheet shared across sheets for
 * strings, fonts, XFs, colours, images and per-sheet pending lists.
 */
class Worksheet implements ExcelWorkSheet {
	//List of biff records , each cell is stored by row
	private ArrayList biffRecords = new ArrayList(20);
	/**
	 * Maps an Integer row index to an ArrayList of cell records (Blank or a subclass), kept sorted
	 * by column by putCell so that writeTo can emit them in column order.
	 */
	private Hashtable cellRows = new Hashtable();
	/**
	 * Records written after the cells and Row records. The constructor puts Eof last, and
	 * addHyperlink and addMergeRegion insert at size()-1 so Eof stays last. Drawing and chart
	 * records are inserted at recordCount, which counts from the front, so they land before
	 * Window2.
	 */
	private ArrayList tailRecords = new ArrayList(8);
	/**
	 * ColInfo records, in the same relative order as in biffRecords, searched by column range in
	 * columnWidth and setColWidth.
	 */
	private ArrayList colInfos = new ArrayList(4);

	/**
	 * Maps a label string to the first LabelSST made for it on this sheet, so a repeated string
	 * reuses that shared string index instead of being added to the global table again.
	 */
	private Hashtable sstLabels = new Hashtable();
	/**
	 * Maps a BLabel to an Integer shared string index; converLabel reads it to swap label cells
	 * for LabelSST cells.
	 */
	private Hashtable labelIndexes = new Hashtable();

	/**
	 * Next insertion position in tailRecords for drawing and chart records; every insertion by
	 * writeChart, writeImage or writeShape advances it by one, and saveState/loadState persist it.
	 */
	private int recordCount = 0;

	/**
	 * Bookkeeping for where ColInfo records go in biffRecords. It is 20 at construction, the index
	 * of Dimensions, and grows by one for each ColInfo that setColWidth inserts, so every ColInfo
	 * lands just before Dimensions.
	 */
	private int colRecordOffset = 0;
	/**
	 * Position in tailRecords where the current MergeCells record was inserted.
	 */
	private int mergeCellsIndex = 0;
	/**
	 * Insertion position for the Fbi records of a chart; writeChart sets it to recordCount, and
	 * addFontRecord advances it after each insert.
	 */
	private int fontRecordIndex = 0;

	/**
	 * Persisted by saveState and restored by loadState together with the anchors.
	 */
	private int unknownCounter = 0;

	private GlobalWorksheet globalSheet;
	/**
	 * Key under which this sheet's pending items and extern sheet references are kept in the
	 * global sheet; it is also used for the default sheet name in formula error messages.
	 */
	private int sheetIndex;
	private long lastModified;
	/**
	 * Set on every edit; cleared only when loadState or loadTailRecords finishes reading.
	 */
	private boolean dirty;

	/**
	 * Counts drawing objects placed on the sheet. While it is 0, the next chart, image or shape
	 * builds the full drawing template and becomes msoDrawing; later ones use the short template
	 * and shift the anchors stored in that first record.
	 */
	private int axisRecordCount = 0;

	public static final byte X = 0;
	public static final byte Y = 1;

	/**
	 * Maps an Integer row index to its Row record; putRow widens the row range of dimensions for
	 * every row added here.
	 */
	private Hashtable rowRecords = new Hashtable();

	/**
	 * The head records below are kept as fields so that setters can edit them in place and
	 * loadState can re-read into the same instances.
	 */
	private CalcMode calcMode;
	private CalcCount calcCount;
	private RefMode refMode;
	private Iteration iteration;
	private Delta delta;
	private SaveRecalc saveRecalc;
	private PrintHeaders printHeaders;
	private PrintGridlines printGridlines;
	private GridSet gridSet;
	private DefRowHeight defRowHeight;
	private WsBool wsBool;
	private Header header;
	private Footer footer;
	private Hcenter hcenter;
	private Vcenter vcenter;

	/**
	 * Its row range drives the row loop of writeTo and saveState, and its column range is widened
	 * by putCell.
	 */
	private DefColWidth defColWidth;
	private Dimensions dimensions;
	/**
	 * MergeCells record currently receiving regions; it is null until the first merge.
	 */
	private MergeCells mergeCells;
	private Index index;
	/**
	 * First drawing record of the sheet; shiftAnchors rewrites words 2, 3, 14 and 15 of its
	 * records array.
	 */
	private MsoDrawing msoDrawing;
	/**
	 * Index of the Setup record in biffRecords, so setPageInfo can replace it in place.
	 */
	private int setupIndex;
	/**
	 * Zoom record in tailRecords, edited by setZoom.
	 */
	private Scl scl;

	/**
	 * Formula records waiting for evaluation in flushFormulas.
	 */
	private List pendingFormulas = new ArrayList();
	/**
	 * ChartStore, ImageStore and ShapeStore entries waiting for flushCharts, flushImages and
	 * flushShapes.
	 */
	private List pendingCharts = new ArrayList();
	private List pendingImages = new ArrayList();
	private List pendingShapes = new ArrayList();
	/**
	 * Reusable BUnicode buffer for addLabel; it is set to null once handed to the global string
	 * table.
	 */
	private BUnicode pendingUnicode;

	/**
	 * addMergeRegion starts a new MergeCells record once the current one holds BLOCK_SIZE * 4 - 1
	 * = 1023 regions.
	 */
	private static final int BLOCK_SIZE = 256;

	/**
	 * Seeds the head records in write order. setupIndex and colRecordOffset are taken from
	 * positions in that order, so inserting a head record before Setup or Dimensions would require
	 * changing both.
	 */
	Worksheet(GlobalWorksheet globalSheet) {
		this.globalSheet = globalSheet;
		biffRecords.add(new Bof((short) 0x10, (short) 0x0dbb, 0xc1));
		index = new Index();
		biffRecords.add(index);
		calcMode = new CalcMode();
		biffRecords.add(calcMode);
		calcCount = new CalcCount();
		biffRecords.add(calcCount);
		refMode = new RefMode();
		biffRecords.add(refMode);
		iteration = new Iteration();
		biffRecords.add(iteration);
		delta = new Delta();
		delta.value = 0.001;
		biffRecords.add(delta);
		saveRecalc = new SaveRecalc();
		saveRecalc.value = 1;
		biffRecords.add(saveRecalc);
		printHeaders = new PrintHeaders();
		biffRecords.add(printHeaders);
		printGridlines = new PrintGridlines();
		biffRecords.add(printGridlines);
		gridSet = new GridSet();
		gridSet.value = 1;
		biffRecords.add(gridSet);
		biffRecords.add(new Guts((short) 0, (short) 0, (short) 0, (short) 0));
		defRowHeight = new DefRowHeight();
		defRowHeight.options = 0;
		defRowHeight.rowHeight = 255;
		biffRecords.add(defRowHeight);
		wsBool = new WsBool();
		wsBool.value = 0x4c1;
		biffRecords.add(wsBool);
		header = new Header("");
		biffRecords.add(header);
		footer = new Footer("");
		biffRecords.add(footer);
		hcenter = new Hcenter();
		biffRecords.add(hcenter);
		vcenter = new Vcenter();
		biffRecords.add(vcenter);

		// Counting from Bof at 0, Setup sits at index 18.
		setupIndex = biffRecords.size();
		biffRecords.add(new Setup());

		defColWidth = new DefColWidth();
		defColWidth.value = 8;
		biffRecords.add(defColWidth);
		dimensions = new Dimensions();
		// Bof is at 0 and Dimensions ends up at 20, so 20 is the slot in front of Dimensions where
		// the first ColInfo goes.
		colRecordOffset = 20;
		biffRecords.add(dimensions);

		// Tail starts as Window2, Scl, Selection, Eof; later insertions keep Eof as the final
		// record.
		tailRecords.add(new Window2());
		scl = new Scl((short) 1, (short) 1);
		tailRecords.add(scl);
		tailRecords.add(new Selection((byte) 3, (short) 0, (short) 0, (short) 0, (short) 1));
		tailRecords.add(new Eof());
		// A new sheet counts as modified until it is loaded from saved state.
		lastModified = System.currentTimeMillis();
		dirty = true;
	}

	/**
	 * Turns an API cell into a record by its type code: 2 label, 0 blank, 4 boolean or error, 1
	 * number, and any other code a formula. Formulas are queued rather than placed, and every type
	 * then gets its span merge and hyperlink applied.
	 */
	@Override
	public void addCell(ExcelCell cell) {
		BlankCellObj cellObj = (BlankCellObj) cell;
		short xfIdx = cellObj.getXfIdx();
		// A nonzero XF index set on the cell wins; only when it is 0 and a style is attached is an
		// XF built from the style.
		if (xfIdx == 0 && cellObj.getCellStyle() != null)
			xfIdx = xfIndexOf(cellObj.getCellStyle());

		switch (cellObj.getCellType()) {
			case 2:
				addLabel((LabelCellObj) cellObj, xfIdx);
				break;
			case 0:
				Blank blank = new Blank(cellObj.getRow(), cellObj.getCol(), xfIdx);
				putCell(blank);
				break;
			case 4: {
				BooleanCellObj bco = (BooleanCellObj) cellObj;
				BoolErr boolerr = new BoolErr(cellObj.getRow(), cellObj.getCol(), xfIdx);
				boolerr.booleanValue = bco.getBooleanValue();
				boolerr.errorValue = bco.getErrorValue();
				putCell(boolerr);
				break;
			}
			case 1: {
				BNumber number = new BNumber(cellObj.getRow(), cellObj.getCol(), xfIdx);
				number.setValue(((NumberCellObj) cellObj).getValue());
				putCell(number);
				break;
			}
			default: {
				FormulaCellObj fco = (FormulaCellObj) cellObj;
				Formula formula = new Formula(cellObj.getRow(), cellObj.getCol(), xfIdx);
				formula.setFormulaStr(fco.getFormulaStr());
				formula.setCachedValue(fco.getValue());
				// The formula is not put into a row yet; flushFormulas later evaluates it into
				// either a Formula or a BNumber cell.
				pendingFormulas.add(formula);
			}
		}
		// Runs for every type, formulas included, so merges and links are recorded even while the
		// formula itself waits.
		applySpanAndLink(cellObj, xfIdx);
		// Marks the caller's cell object as reusable, since its data now lives in the records made
		// above.
		cellObj.setCanBeReuse(true);
	}

	/**
	 * The global sheet rewrites the formula first; a value-only result becomes a plain number
	 * cell. Otherwise the formula is written as a Formula record only when it compiles without
	 * errors or already carries tokens and no text. Every failure path puts a BNumber holding the
	 * cached value, so the cell still shows a number.
	 */
	private void evaluateFormula(Formula formula) throws IOException {
		Formula pendingFormula = globalSheet.rewriteFormula(formula);
		if (pendingFormula.isValueOnly()) {
			BNumber number = new BNumber(pendingFormula.getRow(), pendingFormula.getCol(), pendingFormula.getXfIndex());
			number.setValue(pendingFormula.getValue());
			putCell(number);
			return;
		}
		StringBuffer parseResult = null;
		try {
			boolean error = false;
			boolean noFormula = false;
			// Text present but not compiled yet: compile it now and collect the parser's errors
			// and warnings for any log message.
			if (pendingFormula.tokens == null && pendingFormula.getFormulaStr() != null) {
				Script parser = new Script();
				pendingFormula.tokens = parser.compile(pendingFormula.getFormulaStr(), pendingFormula);
				parseResult = parser.getErrors();
				parseResult.append(parser.getWarnnings().toString());
				// A null token array gives a token length of 0.
				pendingFormula.tokenLength = (pendingFormula.tokens == null) ? (short) 0 : (short) pendingFormula.tokens.length;
				// Accepted only with zero parse errors and a non-null token array; the flag set
				// here leads to putCell of the formula below.
				if (parser.errorCount == 0 && pendingFormula.tokens != null) {
					noFormula = true;
				} else {
					error = true;
				}
			} else if (pendingFormula.tokens != null && pendingFormula.getFormulaStr() == null) {
				noFormula = true;
			} else {
				// Reached when text and tokens are both null, and also when both are set.
				error = true;
				parseResult = new StringBuffer("Please Input the formula expression");
			}
			if (noFormula) {
				// Registers this sheet as referenced before the Formula record is stored.
				globalSheet.addExternSheetRef(sheetIndex);
				putCell(pendingFormula);
			}
			if (error) {
				if (JRLog.isError(2)) {
					JRLog.error(2, formulaErrorMessage(parseResult, pendingFormula, null));
				}

				BNumber num = new BNumber(pendingFormula.getRow(), pendingFormula.getCol(), pendingFormula.getXfIndex());
				num.setValue(pendingFormula.getValue());
				putCell(num);
			}

		} catch (NoClassDefFoundError e) {
			throw e;
		} catch (Error e) {
			if (JRLog.isError(2)) {
				JRLog.error(2, formulaErrorMessage(parseResult, pendingFormula, e));
				JRLog.error(2, e);
			}

			BNumber num = new BNumber(pendingFormula.getRow(), pendingFormula.getCol(), pendingFormula.getXfIndex());
			num.setValue(pendingFormula.getValue());
			putCell(num);
		}

	}

	/**
	 * Builds the log text from the sheet name, or "sheet" plus the 1-based index, then row and
	 * column, parse text and error message. For a null name, index 0, row 3, col 2 the text starts
	 * with "Parse the formular sheet1r(3)c(2) produce error ".
	 */
	private String formulaErrorMessage(StringBuffer parseResult, Formula formula, Error e) {
		String errMsg = "";
		errMsg = "Parse the formular ";
		if (sheetName != null) {
			errMsg += sheetName;
		} else {
			errMsg += "sheet" + (this.sheetIndex + 1);
		}
		errMsg += "r(" + formula.row + ")c(" + formula.col + ") produce error ";
		if (parseResult != null)
			errMsg += (":" + parseResult.toString());
		if (e != null)
			errMsg += e.getMessage();
		return errMsg;
	}

	/**
	 * A cell with rowSpan 2 and colSpan 3 at (5,1) records Region(5,1,6,3). When the XF index is
	 * above 0, the five other covered cells get Blank records with that XF, so the styling reaches
	 * the whole merged area; with XF 0 no blanks are added.
	 */
	private void applySpanAndLink(BlankCellObj cellObj, short xfIdx) {
		int rowSpan = cellObj.getRowSpan();
		int colSpan = cellObj.getColSpan();
		if (rowSpan > 1 || colSpan > 1) {
			int row = cellObj.getRow();
			int col = cellObj.getCol();
			addMergeRegion(new Region(row, (short) col, row + rowSpan - 1, (short) (col + colSpan - 1)));
			if (xfIdx > 0) {
				for (int i = 0; i < rowSpan; i++) {
					for (int j = 0; j < colSpan; j++) {
						if (i == 0 && j == 0)
							continue;
						putCell(new Blank(row + i, col + j, xfIdx));
					}
				}
			}
		}

		HLink link = cellObj.getLink();
		if (link != null) {
			addHyperlink(link);
		}
		lastModified = System.currentTimeMillis();
		dirty = true;
	}

	/**
	 * Inserts before the final tail record, so Eof stays last; a tip follows its link.
	 */
	private void addHyperlink(HLink link) {
		tailRecords.add(tailRecords.size() - 1, link);
		Tip tip = link.getTip();
		if (tip != null) {
			tailRecords.add(tailRecords.size() - 1, tip);
		}
	}

	/**
	 * Returns the index of the region inside the current MergeCells record. The first call creates
	 * that record just before the final tail record, and a new record is started once the current
	 * one holds 1023 regions.
	 */
	private int addMergeRegion(Region region) {
		if (mergeCells == null) {
			mergeCells = new MergeCells();
			mergeCellsIndex = tailRecords.size() - 1;
			tailRecords.add(mergeCellsIndex, mergeCells);
		}
		if (mergeRegionCount() == BLOCK_SIZE * 4 - 1) {
			mergeCells = new MergeCells();
			mergeCellsIndex = tailRecords.size() - 1;
			tailRecords.add(mergeCellsIndex, mergeCells);
		}
		mergeCells.regions.add(region);
		lastModified = System.currentTimeMillis();
		dirty = true;
		return mergeCells.regions.size() - 1;
	}

	/**
	 * Requires mergeCells to be non-null; addMergeRegion creates it before the first call.
	 */
	private int mergeRegionCount() {
		return mergeCells.regions.size();
	}

	/**
	 * Ensures a Row record exists for the row, then keeps the row's list sorted by column. A cell
	 * in an occupied column replaces the old one: with columns [1,4,7], column 4 replaces the
	 * entry at index 1 and column 5 is inserted at index 2. It also widens the column range of
	 * dimensions.
	 */
	private void putCell(Blank cellObj) {
		Integer row = new Integer(cellObj.getRow());
		ensureRow(row);
		ArrayList cellList = (ArrayList) cellRows.get(row);
		if (cellList == null) {
			cellList = new ArrayList(28);
			cellList.add(cellObj);
			cellRows.put(row, cellList);
		} else {
			int insertIndex = findInsertIndex(cellList, cellObj);
			// An index equal to the list size means the new column is past the last one, so the
			// cell is appended.
			if (cellList.size() == insertIndex) {
				cellList.add(insertIndex, cellObj);
			} else if (((Blank) cellList.get(insertIndex)).getCol() != cellObj.getCol()) { //Insert a new column
				cellList.add(insertIndex, cellObj);
			} else {
				cellList.set(insertIndex, cellObj);
			}
		}
		//track the column range in the dimension record
		int maxCol = cellObj.getCol();
		if (dimensions.firstCol > maxCol) {
			dimensions.firstCol = maxCol;
		}
		if (dimensions.lastCol < maxCol) {
			dimensions.lastCol = maxCol;
		}
	}

	/**
	 * Null or empty text yields a styled Blank. Other text becomes a LabelSST pointing into the
	 * global shared string table, reusing the index when the same string was seen before on this
	 * sheet. The stored index is one less than the value addString returns.
	 */
	private void addLabel(LabelCellObj lco, short xfIdx) {
		String strLabel = lco.getValue();
		if (strLabel == null || strLabel.length() == 0) {
			putCell(new Blank(lco.getRow(), lco.getCol(), xfIdx));
			return;
		}
		if (pendingUnicode == null) {
			pendingUnicode = new BUnicode(strLabel);
			pendingUnicode.setHighByte(true);
		} else {
			pendingUnicode.setChars(strLabel);
		}
		int len = pendingUnicode.getLength();
		int limited = 258;
		// Bit 0 of the BUnicode flags raises the length limit from 258 to 513.
		limited = ((pendingUnicode.flags & 1) == 1) ? 513 : limited;

		LabelSST sstLabel = (LabelSST) sstLabels.get(strLabel);
		if (len <= limited) {
			if (sstLabel == null) {
				int insertIndex = globalSheet.addString(pendingUnicode, true) - 1;
				sstLabel = new LabelSST(lco.getRow(), lco.getCol(), xfIdx, insertIndex);
				sstLabels.put(strLabel, sstLabel);
				putCell(sstLabel);
				// Clearing the buffer makes the next label build a fresh BUnicode instead of
				// calling setChars on the instance just handed to the global table.
				pendingUnicode = null;
			} else {
				int idx = sstLabel.sstIndex;
				putCell(new LabelSST(lco.getRow(), lco.getCol(), xfIdx, idx));
			}
		} else {
			if (sstLabel == null) {
				// Only the long-string path makes sure the global shared string table exists
				// before adding to it.
				if (globalSheet.sst == null) {
					globalSheet.insertSST();
				}
				int insertIndex = globalSheet.addString(pendingUnicode, true) - 1;
				sstLabel = new LabelSST(lco.getRow(), lco.getCol(), xfIdx, insertIndex);
				sstLabels.put(strLabel, sstLabel);

				putCell(sstLabel);
				pendingUnicode = null;
			} else {
				int idx = sstLabel.sstIndex;
				putCell(new LabelSST(lco.getRow(), lco.getCol(), xfIdx, idx));
			}
		}
		lastModified = System.currentTimeMillis();
		dirty = true;
	}

	/**
	 * Binary search returning the index whose cell has the same column, or the index where the
	 * column would be inserted. Values at or before the first column give 0, and values past the
	 * last column give the list size.
	 */
	private int findInsertIndex(ArrayList list, Blank bb) {
		if (list == null)
			return -1;
		int len = list.size();
		int searchValue = bb.getCol();
		if (len == 0) {
			return 0;
		} else if (searchValue <= ((Blank) list.get(0)).getCol()) {
			return 0;
		} else if (searchValue > ((Blank) list.get(len - 1)).getCol()) {
			return len;
		}
		// The search starts at 1 because each probe also compares with the element before it, mid
		// - 1.
		int low = 1;
		int high = len - 1;
		while (low <= high) {
			int mid = (low + high) / 2;
			Blank midBlank = (Blank) list.get(mid);
			Blank lastBlank = (Blank) list.get(mid - 1);
			if (midBlank.getCol() > searchValue & lastBlank.getCol() < searchValue) {
				return mid;
			} else if (midBlank.getCol() > searchValue) {
				high = mid - 1;
			} else if (midBlank.getCol() < searchValue) {
				low = mid + 1;
			} else {
				return mid;
			}
		}
		return -1;
	}

	/**
	 * New rows get a Row record with default fields through putRow, so the row range of dimensions
	 * widens too.
	 */
	private void ensureRow(Integer row) {
		if (!rowRecords.containsKey(row)) {
			putRow(row, new Row(row.intValue(), (short) 0, (short) 1, (short) 0xff, (short) 0, (short) 0, (short) 0));
		}
	}

	/**
	 * Word template for the first drawing record of a sheet when it is a chart; its words 2 and 14
	 * are the starting values of topAnchor and bottomAnchor, and it has 53 words, the size
	 * loadState allocates for the first drawing.
	 */
	private short[] patternRecords = {
		0x000f, (short) 0xf002, 0x00c0, 0x0000, 0x0010, (short) 0xf008, 0x0008, 0x0000, 0x0002, 0x0000, 0x0401, 0x0000, 0x000f, (short) 0xf003, 0x00a8, 0x0000, 0x000f, (short) 0xf004, 0x0028, 0x0000, 0x0001, (short) 0xf009, 0x0010, 0x0000, 0x0000, 0x0000, 0x0000, 0x0000, 0x0000, 0x0000, 0x0000, 0x0000, 0x0002, (short) 0xf00a, 0x0008, 0x0000, 0x0400, 0x0000, 0x0005, 0x0000, 0x000f, (short) 0xf004, 0x0070, 0x0000, 0x0c92, (short) 0xf00a, 0x0008, 0x0000, 0x0401, 0x0000, 0x0a00, 0x0000, 0x0093
	};

	/**
	 * Shorter 13-word template for charts placed after the first drawing object, matching the size
	 * loadState allocates for later drawing records.
	 */
	private short[] plotAreaRecords = {
		0x000f, (short) 0xf004, 0x0070,
		0x0000,
		0x0c92,
		(short) 0xf00a, 0x0008, 0x0000, 0x0402, 0x0000, 0x0a00, 0x0000, 0x0093
	};

	/**
	 * Inserts, starting at recordCount, a drawing record, an Obj of object type 5, and a whole
	 * chart substream from Bof to Eof. The substream holds fonts, series, default texts, axis
	 * parents, titles, labels, a Dimensions record and the chart data cells. Every insertion
	 * advances recordCount, so the block stays contiguous and in this order. A combo chart adds a
	 * second axis parent and uses the second entry of the type list.
	 */
	private void writeChart(ChartInfoImp cio, LocInfoImp lio) throws IOException {
		applyOffsets(lio);
		TypeInfo[] tis = cio.getTypeList();
		TypeInfo ti = tis[0];
		TypeInfo ti1 = null;
		boolean hasTwoaxis = cio.isComboChart();
		if (hasTwoaxis) {
			ti1 = tis[1];
		}
		short[] pictureRecords = {
			0x007f, 0x0104, 0x0104, 0x00bf, 0x0008, 0x0008, 0x0181, 0x004e, 0x0800, 0x0183, 0x004d, 0x0800, 0x01bf, 0x0010, 0x0011, 0x01c0, 0x004d, 0x0800, 0x01ff, 0x0008, 0x0008, 0x023f, 0x0000, 0x0002, 0x03bf, 0x0000, 0x0008
		};
		int seriesIndex = 0;
		AreaInfo regularArea = cio.getAreaInfo();
		ti.getType();
		if (hasTwoaxis) {
			ti1.getType();
		}
		// The global drawing group is set up before any drawing record of this sheet refers to it.
		globalSheet.ensureDrawing(0, 0);
		// The first drawing object keeps the full template as msoDrawing; later charts use the
		// short template and move the anchors of that first record by 120.
		if (axisRecordCount == 0) {
			msoDrawing = new MsoDrawing(patternRecords, printFooterBytes, lio, new PicPath(pictureRecords), 1);
			tailRecords.add(recordCount++, msoDrawing);
		} else {
			tailRecords.add(recordCount++, new MsoDrawing(plotAreaRecords, printFooterBytes, lio, new PicPath(pictureRecords), 1));
			shiftAnchors(120);
		}

		// Object type 5 is what loadState checks to read the chart records that follow through
		// loadTailRecords.
		tailRecords.add(recordCount++, new Obj(
				new FtCmo((short) 5, (short) 1, (short) 0x6011),
				new FtEnd(),
				null,
				null));

		// Opens the embedded chart substream that the Eof at the end of this method closes.
		tailRecords.add(recordCount++, new Bof((short) 0x20, (short) 0x18af, 0x40C9));
		tailRecords.add(recordCount++, new Header(""));
		tailRecords.add(recordCount++, new Footer(""));
		tailRecords.add(recordCount++, new Hcenter());
		tailRecords.add(recordCount++, new Vcenter());
		tailRecords.add(recordCount++, new Setup((short) 0, (short) 0x12, (short) 0x01, (short) 0x01, (short) 0x01, (short) 0x04, (short) 0x00, (short) 0x8D8, 0.5, 0.5, (short) 15));

		tailRecords.add(recordCount++, new Unknown((short) 0x0003));
		int[] bodyFontIdx = new int[2];
		BFont ft = new ChartFont();
		// Aligns fontRecordIndex with recordCount; addFontRecord advances the index and this loop
		// advances the count, so each Fbi sits where recordCount expects.
		fontRecordIndex = recordCount;
		for (short i = 0; i < 2; i++) {
			bodyFontIdx[i] = addFontRecord(ft, globalSheet, i);
			recordCount++;
		}
		tailRecords.add(recordCount++, new Protect());
		tailRecords.add(recordCount++, new Units());
		tailRecords.add(recordCount++, new Chart(0.0f, 0.0f, 0.0f, 0.0f));
		tailRecords.add(recordCount++, new Begin());
		List unknownBegin = cio.getUnknownBegin();
		for (int tt = 0; tt < unknownBegin.size(); tt++) {
			tailRecords.add(recordCount++, unknownBegin.get(tt));
		}
		tailRecords.add(recordCount++, new Scl((short) 1, (short) 1));
		// Both growth values are 256 * 256 = 65536.
		tailRecords.add(recordCount++, new PlotGrowth(256 * 256, 256 * 256));
		// The helper takes recordCount as a parameter and returns the advanced position, which is
		// stored back into the field.
		recordCount = writeChartAreaFormats(recordCount, regularArea, globalSheet);
		int totalSeries = cio.getSeriesTotalNumber();
		int idx = 0;
		// For each chart type and each of its series this writes Series, Begin, an Ai for the
		// name, an optional SeriesText, Ai records for Y, X and the third value set, the series'
		// own records, SertoCrt with the type index, and End. Each Ai uses 2 when a reference is
		// given and 1 when it is not.
		for (short i = 0; i < tis.length; i++) {
			BaseChartType bct = (BaseChartType) tis[i];
			for (int j = 0; j < bct.getSeriesNum(); j++) {
				SeriesInfoImp sii = bct.getSeriesImp(j);
				// Types flagged by is1VSeriesChartType get 3 here, all others 1.
				short cRefType = (short) ((bct.is1VSeriesChartType()) ? 3 : 1);

				short xSize = sii.getXValueSize();
				short ySize = sii.getYValueSize();
				short y1Size = sii.getY1ValueSize();
				tailRecords.add(recordCount++, new Series(cRefType, (short) 1, xSize, ySize, (short) 1, y1Size));
				tailRecords.add(recordCount++, new Begin());
				if (sii.getSeriesNameRef() == null) {
					tailRecords.add(recordCount++, new Ai((byte) 0, (byte) 1, (short) 0, (short) 0, null));
				} else {
					tailRecords.add(recordCount++, new Ai((byte) 0, (byte) 2, (short) 0, (short) 0, sii.getSeriesNameRef()));
				}
				if (sii.getSeriesName() != null)
					tailRecords.add(recordCount++, new SeriesText((short) 0, sii.getSeriesName()));
				if (sii.getYValueRef() != null) {

					tailRecords.add(recordCount++, new Ai((byte) 1, (byte) 2, (short) 0, (short) 0, sii.getYValueRef()));
				} else {

					tailRecords.add(recordCount++, new Ai((byte) 1, (byte) 1, (short) 0, (short) 0, null));
				}
				if (sii.getXValueRef() != null) {
					tailRecords.add(recordCount++, new Ai((byte) 2, (byte) 2, (short) 0, (short) 0, sii.getXValueRef()));
				} else {
					tailRecords.add(recordCount++, new Ai((byte) 2, (byte) 1, (short) 0, (short) 0, null));
				}
				if (sii.getY1ValueRef() != null) {
					tailRecords.add(recordCount++, new Ai((byte) 3, (byte) 2, (short) 0, (short) 0, sii.getY1ValueRef()));
				} else {
					tailRecords.add(recordCount++, new Ai((byte) 3, (byte) 1, (short) 0, (short) 0, null));

				}

				// idx counts series over all types, so two types with 2 and 3 series pass 0 to 4
				// here.
				List patternRecords = sii.getPatternRecords(idx);
				for (int tt = 0; tt < patternRecords.size(); tt++) {
					tailRecords.add(recordCount++, patternRecords.get(tt));
				}
				tailRecords.add(recordCount++, new SertoCrt(i));
				tailRecords.add(recordCount++, new End());
				idx++;
			}
		}
		if (hasTwoaxis) {
			tailRecords.add(recordCount++, new ShtProps((short) 0x000b, (short) 0x0000));
		} else {
			tailRecords.add(recordCount++, new ShtProps((short) 0x000a, (short) 0x0000));
		}

		// Writes two default-text blocks, 2 and 3, each pointing its Fontx at the font index
		// returned by addFontRecord for that block.
		for (int i = 0; i < 2; i++) {
			tailRecords.add(recordCount++, new DefaultText((short) (2 + i)));
			tailRecords.add(recordCount++, new Text((byte) 0x02, (byte) 0x02, (short) 0x0001, 0x00, -161, 0x003F, 0x0000, 0x0000, (short) 0x00B1, (short) 0x004D, (short) 0x2080, (short) 0x0000));
			tailRecords.add(recordCount++, new Begin());
			tailRecords.add(recordCount++, new Pos((short) 2, (short) 2, 0, 0, 0, 0));
			tailRecords.add(recordCount++, new Fontx((short) bodyFontIdx[i]));
			tailRecords.add(recordCount++, new Ai((byte) 0, (byte) 1, (short) 0x0000, (short) 0x0000, null));
			tailRecords.add(recordCount++, new End());
		}
		// The count written here matches the number of AxisParent blocks below: two for a combo
		// chart, one otherwise.
		if (hasTwoaxis) {
			tailRecords.add(recordCount++, new AxesUsed((short) 2));
		} else {
			tailRecords.add(recordCount++, new AxesUsed((short) 1));
		}
		// Primary axis block: Pos, the chart's axis records, an optional PlotArea with its frame
		// records, the first chart-type records and an optional extra record, closed by End.
		tailRecords.add(recordCount++, new AxisParent((short) 0, 0x042D, 0x043C, 0x073D, 0x08D7));
		tailRecords.add(recordCount++, new Begin());
		tailRecords.add(recordCount++, new Pos((short) 2, (short) 2, 0x025B, 0x043C, 0x0ae9, 0x08d7));

		List priaryAxises = cio.getAxisRecords();
		if (priaryAxises != null) {
			for (int i = 0; i < priaryAxises.size(); i++) {
				tailRecords.add(recordCount++, priaryAxises.get(i));
			}
		}
		AreaInfo plotArea = cio.getPlotArea();

		if (plotArea != null) {
			tailRecords.add(recordCount++, new PlotArea());
			List plotAreaRs = plotArea.getRectInfo();
			for (int i = 0; i < plotAreaRs.size(); i++) {
				tailRecords.add(recordCount++, plotAreaRs.get(i));
			}
		}
		List chartRecords = cio.getFirstChart();
		for (int i = 0; i < chartRecords.size(); i++) {
			tailRecords.add(recordCount++, chartRecords.get(i));
		}
		if (cio.hasAxisUnknown()) {
			byte[] unknownBytes = {0x53, 0x08, 0x00, 00, 0, 0};
			tailRecords.add(recordCount++, new Unknown4(unknownBytes));
		}

		tailRecords.add(recordCount++, new End());
		// The second AxisParent block, holding the secondary axis records, is written only for
		// combo charts.
		if (hasTwoaxis) {
			tailRecords.add(recordCount++, new AxisParent((short) 1, 0x02d4, 0x0631, 0x062a, 0x0487));
			tailRecords.add(recordCount++, new Begin());
			tailRecords.add(recordCount++, new Pos((short) 2, (short) 2, 0, 0, 0, 0));
			List secondAxis = cio.getSecondAxisRecords();
			if (secondAxis != null) {
				for (int i = 0; i < secondAxis.size(); i++) {
					tailRecords.add(recordCount++, secondAxis.get(i));
				}
			}
			if (cio.hasAxisUnknown()) {
				byte[] unknownBytes = {0x53, 0x08, 0x00, 00, 0, 0};
				tailRecords.add(recordCount++, new Unknown4(unknownBytes));
			}
			tailRecords.add(recordCount++, new End());
		}
		// Title, axis text format, data label and trailing records follow; the End after them
		// closes the Begin written right after the Chart record.
		List ct = cio.getTitleRecords();
		for (int i = 0; i < ct.size(); i++) {
			tailRecords.add(recordCount++, ct.get(i));
		}

		//Axises' text format
		List secAxisFormats = cio.getFirstAxisFormatRecords();
		if (secAxisFormats != null) {
			for (int i = 0; i < secAxisFormats.size(); i++) {
				tailRecords.add(recordCount++, secAxisFormats.get(i));
			}
		}
		List primaryAxisFormats = cio.getSecondAxisFormatRecords();
		if (primaryAxisFormats != null) {
			for (int i = 0; i < primaryAxisFormats.size(); i++) {
				tailRecords.add(recordCount++, primaryAxisFormats.get(i));
			}
		}

		List dataLables = cio.getDataLabelRecords();
		for (int i = 0; i < dataLables.size(); i++) {
			tailRecords.add(recordCount++, dataLables.get(i));
		}
		List unknownEnd = cio.getUnknownEnd();
		for (int i = 0; i < unknownEnd.size(); i++) {
			tailRecords.add(recordCount++, unknownEnd.get(i));
		}
		tailRecords.add(recordCount++, new End());
		//Produce chart dataCells
		List chartDataCells = cio.produceDataRecords();
		int dataViewRows = cio.getDataRowNumber();
		short dataViewColumns = cio.getDataColumnNumber();
		tailRecords.add(recordCount++, new Dimensions(0, dataViewRows - 1, (short) 0, dataViewColumns));

		for (int i = 0; i < chartDataCells.size(); i++) {
			tailRecords.add(recordCount++, chartDataCells.get(i));
		}
		// Closes the chart substream; loadTailRecords stops reading after this record.
		tailRecords.add(recordCount++, new Eof());

		// Later drawings on this sheet now take the short template path.
		axisRecordCount++;
		lastModified = System.currentTimeMillis();
		dirty = true;
	}

	private boolean chartAdded = false;

	/**
	 * Marks that a chart was added even when it is only queued, so update can call updateMaxIndex.
	 * Charts with references or a deferred location wait in pendingCharts; others are written now,
	 * with IOException wrapped in DocumentException.
	 */
	@Override
	public void addChart(ChartInfo chartInfo, LocInfo locInfo) throws DocumentException {
		chartAdded = true;
		ChartInfoImp realChartInfo = (ChartInfoImp) chartInfo;
		realChartInfo.readyWrite();
		LocInfoImp top = (LocInfoImp) locInfo;
		if (realChartInfo.hasRef() || top.isDeferred()) {
			ChartStore chartStore = new ChartStore(realChartInfo, top);
			pendingCharts.add(chartStore);
			lastModified = System.currentTimeMillis();
			dirty = true;
		} else {
			try {
				writeChart(realChartInfo, top);
			} catch (IOException e) {
				throw new DocumentException(e);
			}
		}
	}

	/**
	 * The XF of a style: a font of its foreground, a solid fill of its background, its text wrapped,
	 * each marked as used in the XF; equal XFs are shared.
	 */
	private short xfIndexOf(CellStyle style) {
		Xf xf = new Xf();
		if (style.getForeground() != null) {
			BFont font = new BFont();
			font.color = globalSheet.getColorIndex(style.getForeground());
			xf.font = (short) globalSheet.getFontIndex(font);
			xf.indentAttributes |= 0x0800;
		}
		if (style.getBackground() != null) {
			// fill pattern 1 (solid) in bits 26-31, the pattern colour beside the system background
			xf.borderDiagonal = 0x04000000;
			xf.pattern = (short) (globalSheet.getColorIndex(style.getBackground()) | 0x41 << 7);
			xf.indentAttributes |= 0x4000;
		}
		if (style.isWrap()) {
			xf.alignment |= 0x0008;
			xf.indentAttributes |= 0x1000;
		}
		return (short) globalSheet.getXfIndex(xf);
	}

	/**
	 * Inserts an Fbi record for the font at fontRecordIndex and advances that index; returns the
	 * global font index, which the caller uses in its Fontx records. The last argument is 0 or 1
	 * from writeChart's loop.
	 */
	private int addFontRecord(BFont defaultFont, GlobalWorksheet globalSheet, short fontStartPosition) {
		int fontIdx = fontIndexOf(defaultFont, globalSheet);
		tailRecords.add(fontRecordIndex++, new Fbi((short) 0x15AE, (short) 0x0C21, defaultFont.getHeight(), fontStartPosition, (short) fontIdx));
		lastModified = System.currentTimeMillis();
		dirty = true;
		return fontIdx;
	}

	private int fontIndexOf(BFont font, GlobalWorksheet globalSheet) {
		return globalSheet.getFontIndex(font);
	}

	/**
	 * Inserts the area's own rectangle records or, when there is no area info, a default Frame
	 * block of Frame, Begin, LineFormat, AreaFormat and End. Returns the next insertion position,
	 * since the parameter shadows the field.
	 */
	private int writeChartAreaFormats(int recordCount, AreaInfo areaInfo, GlobalWorksheet globalSheet) {
		if (areaInfo != null) {
			List l = areaInfo.getRectInfo();
			for (int i = 0; i < l.size(); i++) {
				tailRecords.add(recordCount++, l.get(i));
			}
		} else {
			tailRecords.add(recordCount++, new Frame((short) 0, (short) 3));
			tailRecords.add(recordCount++, new Begin());
			tailRecords.add(recordCount++, new LineFormat(0, (short) 5, (short) -1, (short) 8, (short) 0x004D));
			tailRecords.add(recordCount++, new AreaFormat(16777215, 0, (short) 1, (short) 1, (short) 9, (short) 8));
			tailRecords.add(recordCount++, new End());
		}
		lastModified = System.currentTimeMillis();
		dirty = true;
		return recordCount;
	}

	/**
	 * Inserts a drawing record and an Obj of object type 8 at recordCount. The picture words are
	 * customised from the image info, a link, border colour, width, style and picture flags. The
	 * first drawing on the sheet uses the full template and records its anchors; later ones use
	 * the short one and shift the first record's anchors by the new record's length.
	 */
	private void writeImage(ImgInfo imgInfo, LocInfoImp top, int index) {
		globalSheet.ensureDrawingAt(0, index);
		applyOffsets(top);
		short[] patternRecords = {
			0x000f, (short) 0xf002, 0x00f2, 0x0000, 0x0010, (short) 0xf008, 0x0008, 0x0000, 0x0002, 0x0000, 0x0401, 0x0000, 0x000f, (short) 0xf003, 0x00da, 0x0000, 0x000f, (short) 0xf004, 0x0028, 0x0000, 0x0001, (short) 0xf009, 0x0010, 0x0000, 0x0000, 0x0000, 0x0000, 0x0000, 0x0000, 0x0000, 0x0000, 0x0000, 0x0002, (short) 0xf00a, 0x0008, 0x0000, 0x0400, 0x0000, 0x0005, 0x0000, 0x000f, (short) 0xf004, 0x00a2, 0x0000, 0x04b2, (short) 0xf00a, 0x0008, 0x0000, 0x0401, 0x0000, 0x0a00, 0x0000, 0x0093
		};
		short[] aptternRecordWithTitle = {
			0x000f, (short) 0xf004, 0x0098, 0x0000, 0x04b2, (short) 0xf00a, 0x0008, 0x0000, 0x0403, 0x0000, 0x0a00, 0x0000, 0x0093
		};
		// The picture is named from the global image index, so index 3 gives "image3.png".
		String imgName = "image" + index + ".png";
		short[] pictureRecords = {
			0x4104, (short) index, 0x0000, (short) 0xc105, 0x0050, 0x0000, 0x013f, 0x0000, 0x0006, 0x01bf, 0x0000, 0x0011, 0x01c0, 0x000a, 0x0800, 0x01cb, 0x2535, 0x0000, 0x01ce, 0x0000, 0x0000, 0x01ff, 0x0000, 0x0008, 0x03bf, 0x0000, 0x0008
		};
		HLink link = imgInfo.getLink();
		// With a link, both templates change their last word and the picture words gain two extra
		// words carrying the link length; the words before index 24 are unchanged, so the
		// positions used below still hold.
		if (link != null) {

			patternRecords[52] = 0x00a3;
			aptternRecordWithTitle[12] = 0x00a3;
			pictureRecords = new short[]{
				0x4104, (short) index, 0x0000, (short) 0xc105, 0x0050, 0x0000, 0x013f, 0x0000, 0x0006, 0x01bf, 0x0000, 0x0011, 0x01c0, 0x000a, 0x0800, 0x01cb, 0x2535, 0x0000, 0x01ce, 0x0000, 0x0000, 0x01ff, 0x0000, 0x0008, (short) 0xc382, (short) link.length, 0x0000, 0x03bf, 0x0008, 0x0008
			};
		}
		if (imgInfo.getBColor() != null) {
			pictureRecords[22] = globalSheet.getColorIndex(imgInfo.getBColor());
		}
		// Width in points times 4 times 3175 is split into low and high 16-bit words: 1 gives
		// 12700 and 0; 6 gives 76200, stored as 10664 and 1.
		int lineWidth = (int) imgInfo.getBWeight();
		if (lineWidth != 0) {
			pictureRecords[16] = (short) (lineWidth * 4 * 3175 & 0xffff);
			pictureRecords[17] = (short) ((lineWidth * 4 * 3175 & 0xffff0000) >> 16);
		}
		short style = imgInfo.getBStyle();
		if (style != 0)
			pictureRecords[19] = style;
		if (imgInfo.pictureFlags != 0)
			pictureRecords[7] = imgInfo.pictureFlags;
		if (axisRecordCount == 0) {
			msoDrawing = new MsoDrawing(patternRecords, printFooterBytes, top, new PicPath(pictureRecords, imgName), 3);
			if (link != null) {
				msoDrawing.setHLink(link);
			}
			// Words 2 and 14 of the first drawing are the anchors that shiftAnchors later moves.
			topAnchor = msoDrawing.records[2];
			bottomAnchor = msoDrawing.records[14];
			tailRecords.add(recordCount++, msoDrawing);
		} else {
			MsoDrawing shapeChart = new MsoDrawing(aptternRecordWithTitle, printFooterBytes, top, new PicPath(pictureRecords, imgName), 3);
			if (link != null) {
				shapeChart.setHLink(link);
			}
			tailRecords.add(recordCount++, shapeChart);
			shiftAnchors(shapeChart.length);
		}
		axisRecordCount++;

		tailRecords.add(recordCount++, new Obj(new FtCmo((short) 8, (short) 1, (short) 0x6011), new FtEnd(), new FtCf((short) -1), new FtPioGrbit((short) 0x0001)));
	}

	/**
	 * For each side with a positive offset, stores the size of the column or row holding that
	 * edge, in the units returned by columnWidth and rowHeightPoints.
	 */
	private void applyOffsets(LocInfoImp top) {
		if (top.getLeftOffset() > 0) {
			top.setLeftWidth(columnWidth((short) top.getLeft()));
		}
		if (top.getRightOffset() > 0) {
			top.setRightWidth(columnWidth((short) top.getRight()));
		}

		if (top.getTopOffset() > 0) {
			top.setTopHeight(rowHeightPoints(top.getTop()));
		}

		if (top.getBottomOffset() > 0) {
			top.setBottomHeight(rowHeightPoints(top.getBottom()));
		}
	}

	/**
	 * Row heights are kept in twentieths of a point, so 300 gives 15.0; a row without a Row record
	 * counts as 51 / 4 = 12.75.
	 */
	private double rowHeightPoints(int rowNumber) {
		double rv;
		Integer index = new Integer(rowNumber);
		Row row = (Row) rowRecords.get(index);
		if (row != null) {
			// row height * 0.05
			rv = ((double) row.getHeight()) / 20.0;
		} else {
			rv = (double) 51 / 4.0;
		}
		return rv;

	}

	/**
	 * Gets the image's global index first; the IOException from that lookup is wrapped in
	 * DocumentException. A deferred location stores a copy of the image info with that index, so
	 * the caller's object can be reused as soon as it is marked reusable below.
	 */
	@Override
	public void addImage(ExcelImageInfo imgInfo, LocInfo top) throws DocumentException {
		int index = 0;
		ImgInfo img = (ImgInfo) imgInfo;
		try {
			index = globalSheet.imageIndex(img.getImg());
		} catch (IOException e) {
			throw new DocumentException(e);
		}
		LocInfoImp topImp = (LocInfoImp) top;
		if (topImp.isDeferred()) {
			ImageStore imageStore = new ImageStore(img.copy(), topImp, index);
			pendingImages.add(imageStore);
		} else {
			writeImage(img, topImp, index);
		}
		img.setCanBeReuse(true);
	}

	/**
	 * Eight trailing bytes passed to every MsoDrawing built by this class.
	 */
	private byte[] printFooterBytes = {
		0x00, 0x00, 0x11, (byte) 0xF0, 0x00, 0x00, 0x00, 0x00
	};

	/**
	 * Inserts a drawing record and an Obj whose object type is the shape type. Type 1 uses its own
	 * picture words and takes no fill. Types 2, 3 and 4 change word 44 of the full template and
	 * word 4 of the short one. Type 0x1E resizes both templates and uses a three-word-longer
	 * picture array, so its colour, fill, width and style positions sit three words later.
	 */
	private void writeShape(ShapesInfo shapeInfo, LocInfoImp top) {
		applyOffsets(top);
		int type = shapeInfo.getType();
		short[] patternRecords = {
			0x000f, (short) 0xf002, 0x00c0, 0x0000, 0x0010, (short) 0xf008, 0x0008, 0x0000, 0x0002, 0x0000, 0x0401, 0x0000, 0x000f, (short) 0xf003, 0x00a8, 0x0000, 0x000f, (short) 0xf004, 0x0028, 0x0000, 0x0001, (short) 0xf009, 0x0010, 0x0000, 0x0000, 0x0000, 0x0000, 0x0000, 0x0000, 0x0000, 0x0000, 0x0000, 0x0002, (short) 0xf00a, 0x0008, 0x0000, 0x0400, 0x0000, 0x0005, 0x0000, 0x000f, (short) 0xf004, 0x0070, 0x0000, 0x0142, (short) 0xf00a, 0x0008, 0x0000, 0x0401, 0x0000, 0x0a00, 0x0000, 0x0093
		};
		short[] patternsRecordWithTitle = {
			0x000f, (short) 0xf004, 0x0070, 0x0000, 0x0142, (short) 0xf00a, 0x0008, 0x0000, 0x0402, 0x0000, 0x0a00, 0x0000, 0x0093
		};
		short[] pictureRecords = {
			0x00bf, 0x0008, 0x0008, 0x0181, 0x0009, 0x0800, 0x0182, (short) 0x8000, 0x0000, 0x01bf, 0x0000, 0x0011, 0x01c0, 0x0040, 0x0800, 0x01cb, 0x2535, 0x0000, 0x01ce, 0x0000,
			0x0000, 0x01ff, 0x0008, 0x0008, 0x03bf, 0x0000, 0x0008
		};

		switch (type) {
			case 0x1:
				pictureRecords = new short[]{
					0x00bf, 0x0008, 0x0008, 0x0144, 0x0004, 0x0000, 0x017f, 0x0000, 0x0001, 0x01bf, 0x0000, 0x0011, 0x01c0, 0x0040, 0x0800, 0x01cb, 0x2535, 0x0000, 0x01ce, 0x0000,
					0x0000, 0x01ff, 0x0010, 0x0010, 0x03bf, 0x0000, 0x0008
				};
				break;
			case 0x2:
				patternRecords[44] = 0x0012;
				patternsRecordWithTitle[4] = 0x0012;
				break;
			case 0x3:
				patternRecords[44] = 0x0032;
				patternsRecordWithTitle[4] = 0x0032;
				break;
			case 0x4:
				patternRecords[44] = 0x0132;
				patternsRecordWithTitle[4] = 0x0132;
				break;
			case 0x1E:
				patternRecords[2] = 0x00c6;
				patternRecords[14] = 0x00ae;
				patternRecords[42] = 0x0076;
				patternRecords[52] = 0x00a3;

				patternsRecordWithTitle[2] = 0x0076;
				patternsRecordWithTitle[12] = 0x00a3;
				patternRecords[44] = 0x0022;
				patternsRecordWithTitle[4] = 0x0022;
				pictureRecords = new short[]{
					0x00bf, 0x0008, 0x0008, 0x0147, 0x2A30, 0x0000, 0x0181, 0x0009, 0x0800, 0x0182, (short) 0x8000, 0x0000, 0x01bf, 0x0000, 0x0011, 0x01c0, 0x0040, 0x0800, 0x01cb, 0x2535, 0x0000, 0x01ce, 0x0000, 0x0000, 0x01ff, 0x0008, 0x0008, 0x03bf, 0x0000, 0x0008
				};
				break;
		}
		// Line colour goes to word 13, or to word 16 for type 0x1E.
		if (shapeInfo.lineColor != null) {
			if (type != 0x1E) {
				pictureRecords[13] = globalSheet.getColorIndex(shapeInfo.lineColor);
			} else {
				pictureRecords[16] = globalSheet.getColorIndex(shapeInfo.lineColor);
			}
		}
		if (shapeInfo.fillColor != null) {
			//fill foreground color
			if (type != 0x1) //Line ShapeInfo doesn't have fill color
			{
				if (type != 0x1E) {
					pictureRecords[4] = globalSheet.getColorIndex(shapeInfo.fillColor);
					pictureRecords[10] = (short) 0x0010;
				} else {
					pictureRecords[7] = globalSheet.getColorIndex(shapeInfo.fillColor);
					pictureRecords[13] = (short) 0x0010;
				}
			}
		}
		// Same points-to-words split as for images: a width of 1.0 gives 12700, stored low word
		// first.
		if (shapeInfo.lineWidth != 0.0) {

			if (type != 0x1E) {
				int lineWidthEMU = (int) (shapeInfo.lineWidth * 4.0 * 3175.0); //unit: point
				pictureRecords[16] = (short) (lineWidthEMU & 0xffff);
				pictureRecords[17] = (short) ((lineWidthEMU & 0xffff0000) >> 16);
			} else {
				int lineWidthEMU = (int) (shapeInfo.lineWidth * 4.0 * 3175.0);
				pictureRecords[19] = (short) (lineWidthEMU & 0xffff);
				pictureRecords[20] = (short) ((lineWidthEMU & 0xffff0000) >> 16);
			}
		}

		// The line style is always written, even when 0, unlike in writeImage.
		if (type != 0x1E) {
			pictureRecords[19] = shapeInfo.lineStyle;
		} else {
			pictureRecords[22] = shapeInfo.lineStyle;
		}
		// A corner value of 0.5 becomes 75, written into word 4, which only type 0x1E reads this
		// way.
		if (shapeInfo.getCorner() != -1 && type == 0x1E) {
			short corner = (short) (shapeInfo.getCorner() * 150.0);
			pictureRecords[4] = corner;
		}
		globalSheet.ensureDrawing(0, 0);

		// The first drawing object keeps the full template and its anchor words; later shapes
		// shift those anchors by 120, or 126 for type 0x1E, before inserting the short template.
		if (axisRecordCount == 0) {
			msoDrawing = new MsoDrawing(patternRecords, printFooterBytes, top, new PicPath(pictureRecords), 2);
			tailRecords.add(recordCount++, msoDrawing);
			topAnchor = msoDrawing.records[2];
			bottomAnchor = msoDrawing.records[14];
		} else {
			if (type != 0x1E) {
				shiftAnchors(120);
			} else {
				shiftAnchors(126);
			}
			tailRecords.add(recordCount++, new MsoDrawing(patternsRecordWithTitle, printFooterBytes, top, new PicPath(pictureRecords), 2));
		}
		tailRecords.add(recordCount++, new Obj(new FtCmo((short) type, (short) 1, (short) 0x6011), new FtEnd(), null, null));
		axisRecordCount++;
	}

	@Override
	public void addShape(ExcelShapeInfo shapeInfo, LocInfo top) {

		LocInfoImp topImp = (LocInfoImp) top;
		if (topImp.isDeferred()) {
			ShapeStore shapes = new ShapeStore((ShapesInfo) shapeInfo, topImp);
			pendingShapes.add(shapes);
		} else {
			writeShape((ShapesInfo) shapeInfo, topImp);
		}
	}

	/**
	 * Adds the delta to both tracked anchors and writes them into words 2 and 14 of the first
	 * drawing record, spilling bits above 16 into words 3 and 15. For example 0xFFD0 + 120 =
	 * 0x10048 stores 0x0048 and 1. It needs msoDrawing to be set, which callers ensure by calling
	 * it only when axisRecordCount is above 0.
	 */
	private void shiftAnchors(int DYDelta) {
		topAnchor += DYDelta;
		bottomAnchor += DYDelta;
		if (topAnchor <= 0xffff) {
			msoDrawing.records[2] = (short) topAnchor;
		} else {
			msoDrawing.records[2] = (short) (topAnchor & 0xffff);
			msoDrawing.records[3] = (short) ((topAnchor >>> 16) & 0xffff);
		}

		if (bottomAnchor <= 0xffff) {
			msoDrawing.records[14] = (short) bottomAnchor;
		} else {
			msoDrawing.records[14] = (short) (bottomAnchor & 0xffff);
			msoDrawing.records[15] = (short) ((bottomAnchor >>> 16) & 0xffff);
		}
		lastModified = System.currentTimeMillis();
		dirty = true;
	}

	@Override
	public String getSheetName() {
		return sheetName;
	}

	String getTitle() {
		return title;
	}

	/**
	 * Returns the width of the ColInfo range holding the column divided by 48.75, undoing the
	 * scale applied by setColWidth (10 chars stored as 487 read back as 9.99); a column without a
	 * ColInfo counts as 48.0.
	 */
	private double columnWidth(short columnNumber) {
		double rv;
		ColInfo colInfo = null;
		for (int i = 0; i < colInfos.size(); i++) {
			colInfo = (ColInfo) colInfos.get(i);
			if (colInfo.firstCol <= columnNumber && colInfo.lastCol >= columnNumber) {
				break;
			}
			colInfo = null;
		}
		if (colInfo != null) {
			rv = (double) colInfo.width / 48.75;
		} else {
			rv = 48.0;
		}
		return rv;
	}

	/**
	 * Stores the width as charWidth * 48.75, truncated, so 10 gives 487. A single-column range
	 * with another width is updated in place. A range whose first or last column is the target is
	 * shrunk, and a new one-column ColInfo copying its options and XF is inserted. A column with
	 * no range gets a new ColInfo appended.
	 */
	@Override
	public void setColWidth(short colIdx, double charWidth) {
		short width = (short) (charWidth * 48.75);
		ColInfo colInfo = null;
		int idx;
		for (idx = 0; idx < colInfos.size(); idx++) {
			colInfo = (ColInfo) colInfos.get(idx);
			if (colInfo.firstCol <= colIdx && colInfo.lastCol >= colIdx) {
				break;
			}
			colInfo = null;
		}
		if (colInfo != null) {
			if (colInfo.width != width) {
				if (colInfo.firstCol == colIdx && colInfo.lastCol == colIdx) {
					colInfo.width = width;
				} else if (colInfo.firstCol == colIdx || colInfo.lastCol == colIdx) {
					if (colInfo.firstCol == colIdx) {
						colInfo.firstCol = (short) (colIdx + 1);
					} else {
						colInfo.lastCol = (short) (colIdx - 1);
					}
					//Copy the COLINFO that contain the col which will be changed
					ColInfo ci = new ColInfo((short) 0, (short) 0, (short) 0x008, (short) 0x0F, (short) 0x06);
					ci.firstCol = colIdx;
					ci.lastCol = colIdx;
					ci.options = colInfo.options;
					ci.xfIndex = colInfo.xfIndex;
					ci.width = width;
					colInfos.add(idx, ci);
					// Keeps ColInfo records just before Dimensions: the first insert gives 1 + 20
					// - 1 + 0 = 20, and a second one at idx 1 gives 1 + 21 - 2 + 1 = 21.
					biffRecords.add(1 + colRecordOffset - colInfos.size() + idx, ci);
					colRecordOffset++;
				}
			}
		} else {
			ColInfo ci = new ColInfo((short) 0, (short) 0, (short) 0x008, (short) 0x0F, (short) 0x06);
			ci.firstCol = colIdx;
			ci.lastCol = colIdx;
			ci.width = width;
			colInfos.add(idx, ci);
			biffRecords.add(1 + colRecordOffset - colInfos.size() + idx, ci);
			colRecordOffset++;
		}
		lastModified = System.currentTimeMillis();
		dirty = true;
	}

	private void setFooterText(String footerText) {
		footer.setText(footerText);
		lastModified = System.currentTimeMillis();
		dirty = true;
	}

	private void setHeaderText(String headerText) {
		header.setText(headerText);
		lastModified = System.currentTimeMillis();
		dirty = true;
	}

	private void setPrintGridlinesFlag(boolean flag) {
		printGridlines.value = (short) (flag ? 1 : 0);
		lastModified = System.currentTimeMillis();
		dirty = true;
	}

	/**
	 * Replaces the Setup record at its fixed slot, then copies the gridline flag and any non-null
	 * header or footer text into their own records.
	 */
	@Override
	public void setPageInfo(PageInfoSetup setup) {
		Setup wsSetup = (Setup) setup;
		biffRecords.set(setupIndex, wsSetup);
		setPrintGridlinesFlag(wsSetup.isPrintGridlines());
		String headerText = wsSetup.getHeaderText();
		if (headerText != null)
			setHeaderText(headerText);
		String footerText = wsSetup.getPrintFooter();
		if (footerText != null)
			setFooterText(footerText);
	}

	/**
	 * Heights are given in points and stored in twentieths, so 12.5 becomes 250. A missing row
	 * gets a default Row through putRow, so the row range of dimensions widens.
	 */
	@Override
	public void setRowHeight(int rowidx, double height) {
		Integer index = new Integer(rowidx);
		Row rowRecord = (Row) rowRecords.get(index);
		if (rowRecord == null) {
			rowRecord = new Row((short) rowidx, (short) 0, (short) 1, (short) 0xff, (short) 0, (short) 0, (short) 0);
			putRow(index, rowRecord);
		}
		rowRecord.setUnsynced(true);
		rowRecord.setHeight((short) (height * 20));
		dirty = true;
	}

	private boolean titleQuoted = false;
	private String title;
	private String sheetName = null;

	@Override
	public void setSheetName(String sheetName) {
		this.sheetName = sheetName;
		lastModified = System.currentTimeMillis();
		// A name wrapped in double quotes is kept as given in title, and sheetName holds it
		// without the quotes.
		if (this.sheetName != null && this.sheetName.startsWith("\"") && this.sheetName.endsWith("\"")) {
			titleQuoted = true;
			title = sheetName;
			this.sheetName = this.sheetName.substring(1, this.sheetName.length() - 1);
		}
		dirty = true;
	}

	/**
	 * Clamps zoom to 10..400 percent and stores it as a reduced fraction of 100: 150 becomes 3/2.
	 * Zero or negative values leave the Scl record as it is.
	 */
	private void setZoom(int zoom) {
		if (zoom <= 0)
			return;
		if (zoom < 10) {
			zoom = 10;
		}
		if (zoom > 400) {
			zoom = 400;
		}
		int gcd = gcd(zoom, 100);
		short num = (short) (zoom / gcd);
		short den = (short) (100 / gcd);
		scl.numerator = num;
		scl.denominator = den;
	}

	/**
	 * Euclid's algorithm by repeated subtraction: gcd(150,100) goes to (100,50), then (50,50),
	 * then (50,0), and returns 50.
	 */
	private int gcd(int num1, int num2) {
		int big;
		int small;
		if (num1 >= num2) {
			big = num1;
			small = num2;
		} else {
			big = num2;
			small = num1;
		}
		if (small == 0)
			return big;
		return gcd(small, big - small);
	}

	/**
	 * Emits head records, then the cells of each row that has a Row record from the first to the
	 * last row of dimensions, then the Row records, then the tail records. raStream is a scratch
	 * buffer reset before each record, and output returns the byte count to copy. A BLabel writes
	 * straight to the stream and leaves any remaining bytes in the buffer. colInfos and rowRecords
	 * are emptied afterwards.
	 */
	void writeTo(OutputStream output, RandomAccessStream raStream) throws IOException {
		int len = biffRecords.size();
		for (int i = 0; i < len; i++) {
			raStream.seek(0);
			raStream.write(((Biff) biffRecords.get(i)).output(raStream), output);
		}
		int rows = rowRecords.size();
		List l = new ArrayList();
		// Rows inside the range without a Row record are skipped, even if cells were stored under
		// them.
		for (int r = dimensions.firstRow; r <= dimensions.lastRow; r++) {
			Integer index = new Integer(r);
			Object rowRecord = rowRecords.get(index);
			if (rowRecord != null) {
				l.add(rowRecord);
				ArrayList al = (ArrayList) cellRows.get(index);
				if (al != null) {
					for (int i = 0; i < al.size(); i++) {
						raStream.seek(0);
						Biff biff = (Biff) al.get(i);
						if (biff instanceof BLabel) {
							((BLabel) biff).outputStream = output;
							biff.output(raStream);
							((BLabel) biff).outputStream = null;
							int _pos = raStream.getPointer();
							if (_pos > 0) {
								raStream.write(_pos, output);
							}
						} else {
							raStream.write(biff.output(raStream), output);
						}
					}
				}
			}
		}
		for (int i = 0; i < rows; i++) {
			raStream.seek(0);
			raStream.write(((Biff) l.get(i)).output(raStream), output);

		}
		int dataLen = tailRecords.size();
		for (int i = 0; i < dataLen; i++) {
			raStream.seek(0);
			raStream.write(((Biff) tailRecords.get(i)).output(raStream), output);
		}
		colInfos.clear();
		rowRecords.clear();
	}

	/**
	 * These start equal to words 2 and 14 of the chart template, the first record's anchors before
	 * any shift.
	 */
	private int topAnchor = 0xC0;
	private int bottomAnchor = 0xA8;

	/**
	 * Writes the sheet name and title, each behind a presence flag, then the quote flag,
	 * recordCount, both anchors and unknownCounter. After that come the records in the same order
	 * as writeTo. loadState reads these fields back in this exact order, so both must change
	 * together.
	 */
	void saveState(RandomAccessFile outRaf, RandomAccessStream raStream) throws IOException {
		int len = biffRecords.size();
		if (sheetName == null) {
			outRaf.writeBoolean(false);
		} else {
			outRaf.writeBoolean(true);
			outRaf.writeUTF(sheetName);
		}

		if (title == null) {
			outRaf.writeBoolean(false);
		} else {
			outRaf.writeBoolean(true);
			outRaf.writeUTF(title);
		}
		outRaf.writeBoolean(titleQuoted);
		outRaf.writeInt(recordCount);
		outRaf.writeInt(topAnchor);
		outRaf.writeInt(bottomAnchor);
		outRaf.writeInt(unknownCounter);

		for (int i = 0; i < len; i++) {
			raStream.seek(0);
			raStream.write(((Biff) biffRecords.get(i)).output(raStream), outRaf);
		}

		int rowsCount = -1;
		List l = new ArrayList();
		for (int r = dimensions.firstRow; r <= dimensions.lastRow; r++) {
			Integer index = new Integer(r);
			Object rowRecord = rowRecords.get(index);
			if (rowRecord != null) {
				l.add(rowRecord);
				ArrayList al = (ArrayList) cellRows.get(index);
				if (al != null) {
					for (int i = 0; i < al.size(); i++) {
						raStream.seek(0);
						Biff biff = (Biff) al.get(i);
						if (biff instanceof BLabel) {
							((BLabel) biff).randomFile = outRaf;
							biff.output(raStream);
							((BLabel) biff).randomFile = null;
							int _pos = raStream.getPointer();
							if (_pos > 0) {
								raStream.write(_pos, outRaf);
							}
						} else {
							raStream.write(((Biff) al.get(i)).output(raStream), outRaf);
						}
					}
				}
			}
		}
		rowsCount = l.size();
		for (int i = 0; i < rowsCount; i++) {
			raStream.seek(0);
			raStream.write(((Biff) l.get(i)).output(raStream), outRaf);
		}
		int dataLen = tailRecords.size();
		for (int i = 0; i < dataLen; i++) {
			raStream.seek(0);
			raStream.write(((Biff) tailRecords.get(i)).output(raStream), outRaf);
		}
		colInfos.clear();
		rowRecords.clear();
		chartAdded = false;
	}

	/**
	 * Clears every list, recreates head records dropped by releaseRecords, and reads back the
	 * fields written by saveState. It then reads records until end of file. Known head opcodes
	 * refill the existing fields and go to biffRecords, window and drawing opcodes go to
	 * tailRecords, and cell opcodes go through putCell. An Obj of object type 5 pulls in the chart
	 * substream that follows it.
	 */
	void loadState(RandomAccessFile outRaf, RandomAccessStream raStream, int idx) throws IOException {
		this.sheetIndex = idx;
		chartAdded = false;
		biffRecords.clear();
		cellRows.clear();
		rowRecords.clear();
		tailRecords.clear();
		sstLabels.clear();
		labelIndexes.clear();
		colInfos.clear();
		recreateHeadRecords();
		sheetName = null;
		title = null;
		// setSheetName is used rather than a plain assignment so lastModified and the quote
		// handling run; the title is then read separately.
		if (outRaf.readBoolean()) {
			setSheetName(outRaf.readUTF());
		}
		if (outRaf.readBoolean()) {
			title = outRaf.readUTF();
		}
		titleQuoted = outRaf.readBoolean();
		this.recordCount = outRaf.readInt();
		topAnchor = outRaf.readInt();
		bottomAnchor = outRaf.readInt();
		unknownCounter = outRaf.readInt();
		this.axisRecordCount = 0;
		int opcode = outRaf.read();
		int tagA = -1;
		// A read of -1 right after the header means the sheet had no records.
		if (opcode == tagA) //opcode -1 means the stream end...no need to read biff
		{
			lastModified = System.currentTimeMillis();
			dirty = false;
			return;
		}
		int objCount = 0;
		while (opcode != tagA) {
			// The opcode is two bytes, low byte first: 0x08 then 0x02 gives 0x0208, a Row.
			opcode += (outRaf.read() << 8);
			raStream.seek(0);
			Biff record = null;
			switch (opcode) {
				case 0x0208:
					record = new Row();
					break;
				case 0x000D:
					record = calcMode;
					biffRecords.add(record);
					break;
				case 0x000C:
					record = calcCount;
					biffRecords.add(record);
					break;
				case 0x000F:
					record = refMode;
					biffRecords.add(record);
					break;
				case 0x0011:
					record = iteration;
					biffRecords.add(record);
					break;
				case 0x0010:
					record = delta;
					biffRecords.add(record);
					break;
				case 0x005F:
					record = saveRecalc;
					biffRecords.add(record);
					break;
				case 0x002A:
					record = printHeaders;
					biffRecords.add(record);
					break;
				case 0x002B:
					record = printGridlines;
					biffRecords.add(record);
					break;
				case 0x0082:
					record = gridSet;
					biffRecords.add(record);
					break;
				case 0x0080:
					record = new Guts();
					biffRecords.add(record);
					break;
				case 0x0225:
					record = defRowHeight;
					biffRecords.add(record);
					break;
				case 0x0081:
					record = wsBool;
					biffRecords.add(record);
					break;
				case 0x0014:
					record = header;
					biffRecords.add(record);
					break;
				case 0x0015:
					record = footer;
					biffRecords.add(record);
					break;
				case 0x0083:
					record = hcenter;
					biffRecords.add(record);
					break;
				case 0x0084:
					record = vcenter;
					biffRecords.add(record);
					break;
				case 0x00A1:
					record = new Setup();
					biffRecords.add(record);
					break;
				case 0x0055:
					record = defColWidth;
					biffRecords.add(record);
					break;
				case 0x0200:
					dimensions = new Dimensions();
					record = dimensions;
					biffRecords.add(record);
					break;
				case 0x020B:
					record = index;
					biffRecords.add(record);
					break;
				case 0x007D: {
					record = new ColInfo();
					biffRecords.add(record);
					colInfos.add((ColInfo) record);
					break;
				}
				case 0x023E:
					record = new Window2();
					tailRecords.add(record);
					break;
				case 0x001D:
					record = new Selection();
					tailRecords.add(record);
					break;
				case 0x0041:
					record = new Pane();
					tailRecords.add(record);
					break;
				case 0x01B8:
					record = new HLink();
					tailRecords.add(record);
					break;
				case 0x0800:
					record = new Tip();
					tailRecords.add(record);
					break;
				case 0x00A0:
					scl = new Scl();
					record = scl;
					tailRecords.add(record);
					break;
				case 0x0809:
					record = new Bof();
					biffRecords.add(record);
					break;
				case 0x000A:
					record = new Eof();
					tailRecords.add(record);
					break;
				case 0x00E5:
					mergeCells = new MergeCells();
					record = mergeCells;
					tailRecords.add(record);
					break;
				case 0x005D: {
					record = new Obj();
					// The two-byte little-endian length tells raStream how many bytes to read from
					// the file; its result becomes the record length before input parses the
					// buffer.
					record.length = raStream.read(outRaf.read() + (outRaf.read() << 8), outRaf);
					record.input(raStream);
					tailRecords.add(record);
					// an embedded chart's records follow its object record
					if (((Obj) record).cmo.objType == 5) {
						loadTailRecords(outRaf, raStream);
					}
					objCount++;
					// Counts each drawing object, so drawings added after loading use the short
					// template and shift the anchors of the first one.
					this.axisRecordCount++;
					opcode = outRaf.read();
					continue;
				}
				case 0x00EC:
					// The first drawing record is sized like the 53-word full template and becomes
					// msoDrawing; later ones are sized like the 13-word short template.
					if (objCount == 0) {
						msoDrawing = new MsoDrawing(new short[53], new byte[8]);
						record = msoDrawing;
					} else {
						record = new MsoDrawing(new short[13], new byte[8]);
					}
					tailRecords.add(record);
					break;

				case 0x00ED:
					record = new MsoDrawingSelection();
					tailRecords.add(record);
					break;
				// Cell records read their body here and go straight into the row lists, so they
				// skip the shared read at the end of the loop and fetch the next opcode
				// themselves.
				case 0x0201: {
					record = new Blank();
					record.length = raStream.read(outRaf.read() + (outRaf.read() << 8), outRaf);
					record.input(raStream);
					opcode = outRaf.read();
					putCell((Blank) record);
					continue;
				}
				case 0x0205: {
					record = new BoolErr();
					record.length = raStream.read(outRaf.read() + (outRaf.read() << 8), outRaf);
					record.input(raStream);
					opcode = outRaf.read();
					putCell((BoolErr) record);
					continue;
				}
				case 0x0203: {
					record = new BNumber();
					record.length = raStream.read(outRaf.read() + (outRaf.read() << 8), outRaf);
					record.input(raStream);
					opcode = outRaf.read();
					putCell((BNumber) record);
					continue;
				}
				case 0x0204: {
					record = new BLabel();
					record.length = raStream.read(outRaf.read() + (outRaf.read() << 8), outRaf);
					((BLabel) record).randomFile = outRaf;
					record.input(raStream);
					((BLabel) record).randomFile = null;
					opcode = outRaf.read();
					putCell((BLabel) record);
					continue;

				}
				case 0x00FD: {
					record = new LabelSST();
					record.length = raStream.read(outRaf.read() + (outRaf.read() << 8), outRaf);
					record.input(raStream);
					opcode = outRaf.read();
					putCell((LabelSST) record);
					continue;
				}
				case 0x0006: {
					record = new Formula();
					record.length = raStream.read(outRaf.read() + (outRaf.read() << 8), outRaf);
					record.input(raStream);
					opcode = outRaf.read();
					putCell((Formula) record);
					continue;
				}
			}
			// Shared read for the other records; Row records are also registered so dimensions and
			// rowRecords include them.
			record.length = raStream.read(outRaf.read() + (outRaf.read() << 8), outRaf);
			record.input(raStream);
			//register the row records
			if (opcode == 0x208) {
				registerRow((Row) record);
			}
			opcode = outRaf.read();
		}
		lastModified = System.currentTimeMillis();
		dirty = false;
	}

	/**
	 * Reads the records of one embedded chart substream into tailRecords, one opcode case per
	 * chart record type, and returns as soon as it has read the Eof that closes it.
	 */
	void loadTailRecords(RandomAccessFile outRaf, RandomAccessStream raStream) throws IOException {
		int opcode = outRaf.read();
		int tagA = -1;
		while (opcode != tagA) {
			opcode += (outRaf.read() << 8);
			raStream.seek(0);
			Biff record = null;
			boolean needInput = true;
			switch (opcode) {
				// Header, footer and centring records reuse the sheet's own field instances rather
				// than new objects.
				case 0x0014:
					record = header;
					tailRecords.add(record);
					break;
				case 0x0015:
					record = footer;
					tailRecords.add(record);
					break;
				case 0x0083:
					record = hcenter;
					tailRecords.add(record);
					break;
				case 0x0084:
					record = vcenter;
					tailRecords.add(record);
					break;
				case 0x00A1:
					record = new Setup();
					tailRecords.add(record);
					break;
				case 0x00A0:
					record = new Scl();
					tailRecords.add(record);
					break;
				case 0x0200:
					record = new Dimensions();
					tailRecords.add(record);
					break;
				case 0x0203:
					record = new BNumber();
					tailRecords.add(record);
					break;
				case 0x0204:
					record = new BLabel();
					tailRecords.add(record);
					break;
				case 0x0809:
					record = new Bof();
					tailRecords.add(record);
					break;
				case 0x000A: {
					record = new Eof();
					tailRecords.add(record);
					record.length = raStream.read(outRaf.read() + (outRaf.read() << 8), outRaf);
					record.input(raStream);
					//Sign the end ofcharts
					return;
				}
				case 0x0012:
					record = new Protect();
					tailRecords.add(record);
					break;
				case 0x0033:
					record = new Unknown();
					tailRecords.add(record);
					break;
				case 0x1003:
					record = new Series();
					tailRecords.add(record);
					break;
				case 0x1035:
					record = new PlotArea();
					tailRecords.add(record);
					break;
				case 0x1064:
					record = new PlotGrowth();
					tailRecords.add(record);
					break;
				case 0x1032:
					record = new Frame();
					tailRecords.add(record);
					break;
				case 0x1033:
					record = new Begin();
					tailRecords.add(record);
					break;
				case 0x1034:
					record = new End();
					tailRecords.add(record);
					break;
				case 0x101A:
					record = new Area();
					tailRecords.add(record);
					break;
				case 0x1018:
					record = new Line();
					tailRecords.add(record);
					break;
				case 0x1017:
					record = new Bar();
					tailRecords.add(record);
					break;
				case 0x103F:
					record = new Surface();
					tailRecords.add(record);
					break;
				case 0x103E:
					record = new Radar();
					tailRecords.add(record);
					break;
				// The same Radar class serves both radar opcodes; this one marks it as filled.
				case 0x1040:
					record = new Radar();
					((Radar) record).setIsFilled(true);
					tailRecords.add(record);
					break;
				case 0x101C:
					record = new ChartLine();
					tailRecords.add(record);
					break;
				case 0x101B:
					record = new Scatter();
					tailRecords.add(record);
					break;
				case 0x1019:
					record = new Pie();
					tailRecords.add(record);
					break;
				case 0x1014:
					record = new ChartFormat();
					tailRecords.add(record);
					break;
				case 0x1041:
					record = new AxisParent();
					tailRecords.add(record);
					break;
				case 0x104F:
					record = new Pos();
					tailRecords.add(record);
					break;
				case 0x101D:
					record = new Axis();
					tailRecords.add(record);
					break;
				case 0x1002:
					record = new Chart();
					tailRecords.add(record);
					break;
				case 0x1015:
					record = new Legend();
					tailRecords.add(record);
					break;
				case 0x100D:
					record = new SeriesText();
					tailRecords.add(record);
					break;
				case 0x101F:
					record = new ValueRange();
					tailRecords.add(record);
					break;
				case 0x1020:
					record = new CaterRange();
					tailRecords.add(record);
					break;
				case 0x1021:
					record = new AxisLineFormat();
					tailRecords.add(record);
					break;
				case 0x101E:
					record = new Tick();
					tailRecords.add(record);
					break;
				case 0x1001:
					record = new Units();
					tailRecords.add(record);
					break;
				case 0x1044:
					record = new ShtProps();
					tailRecords.add(record);
					break;
				case 0x1045:
					record = new SertoCrt();
					tailRecords.add(record);
					break;
				case 0x103D:
					record = new DropBar();
					tailRecords.add(record);
					break;
				case 0x1062:
					record = new Axcext();
					tailRecords.add(record);
					break;
				case 0x1027:
					record = new ObjectLink();
					tailRecords.add(record);
					break;
				case 0x1046:
					record = new AxesUsed();
					tailRecords.add(record);
					break;
				case 0x1025:
					record = new Text();
					tailRecords.add(record);
					break;
				case 0x1024:
					record = new DefaultText();
					tailRecords.add(record);
					break;
				case 0x1026:
					record = new Fontx();
					tailRecords.add(record);
					break;
				case 0x100A:
					record = new AreaFormat();
					tailRecords.add(record);
					break;
				case 0x1007: {
					record = new LineFormat();
					tailRecords.add(record);
					break;
				}
				case 0x1060:
					record = new Fbi();
					tailRecords.add(record);
					break;
				case 0x104E: {
					record = new Ifmt();
					tailRecords.add(record);
					break;
				}
				case 0x1065:
					record = new SiIndex();
					tailRecords.add(record);
					break;
				// GelFrame is built by a factory from the bytes already read, so needInput is
				// cleared to keep the shared code from reading its body a second time.
				case 0x1066: {
					int length = raStream.read(outRaf.read() + (outRaf.read() << 8), outRaf);
					record = GelFrame.getInstance(raStream);
					record.length = length;
					tailRecords.add(record);
					needInput = false;
					break;
				}
				case 0x100C:
					record = new AttachedLabel();
					tailRecords.add(record);
					break;
				case 0x1051:
					record = new Ai();
					tailRecords.add(record);
					break;
				case 0x1061:
					record = new BoPPoP();
					tailRecords.add(record);
					break;
				case 0x103A:
					record = new Chart3D();
					tailRecords.add(record);
					break;
				case 0x1009:
					record = new MarkerFormat();
					tailRecords.add(record);
					break;
				case 0x1006:
					record = new DataFormat1();
					tailRecords.add(record);
					break;
				case 0x100B:
					record = new PieFormat();
					tailRecords.add(record);
					break;
				case 0x105D:
					record = new SerFormat();
					tailRecords.add(record);
					break;
				case 0x105F: {
					record = new Unknown1();
					tailRecords.add(record);
					break;
				}
				case 0x0850: {
					record = new Unknown2();
					tailRecords.add(record);
					break;
				}
				case 0x0852: {
					record = new Unknown3();
					tailRecords.add(record);
					break;
				}
				case 0x0853: {
					record = new Unknown4();
					tailRecords.add(record);
					break;
				}
				case 0x0856: {
					record = new Unknown5();
					tailRecords.add(record);
					break;
				}
				case 0x0851: {
					record = new Unknown6();
					tailRecords.add(record);
					break;
				}
				case 0x0854: {
					record = new Unknown7();
					tailRecords.add(record);
					break;
				}
				case 0x0855: {
					record = new Unknown8();
					tailRecords.add(record);
					break;
				}
				case 0x0857: {
					record = new Unknown9();
					tailRecords.add(record);
					break;
				}
			}
			if (needInput) {
				record.length = raStream.read(outRaf.read() + (outRaf.read() << 8), outRaf);
				record.input(raStream);
			}
			opcode = outRaf.read();
		}
		// Reached only when the file ends before an Eof record.
		lastModified = System.currentTimeMillis();
		dirty = false;
	}

	private void registerRow(Row record) {
		putRow(new Integer(record.getRowIndex()), record);
	}

	/**
	 * Stores the Row and widens the row range of dimensions, so the write loops from firstRow to
	 * lastRow visit this row.
	 */
	private void putRow(Integer index, Row record) {
		rowRecords.put(index, record);
		int row = index.intValue();
		if (dimensions.firstRow > row) {
			dimensions.firstRow = row;
		}
		if (dimensions.lastRow < row) {
			dimensions.lastRow = row;
		}

	}

	int getSheetIndex() {
		return sheetIndex;
	}

	long getLastModified() {
		return lastModified;
	}

	boolean isDirty() {
		return dirty;
	}

	boolean isTitleQuoted() {
		return titleQuoted;
	}

	/**
	 * Sums the lengths of head, cell and tail records. Row records are counted as a default Row's
	 * length times the number of rows.
	 */
	int getSerializedLength() {
		int len = 0;
		int count = biffRecords.size();
		for (int i = 0; i < count; i++) {
			len += ((Biff) biffRecords.get(i)).getLength();
		}
		for (Enumeration e = cellRows.elements(); e.hasMoreElements();) {
			ArrayList alBlanks = (ArrayList) e.nextElement();
			for (int i = 0; i < alBlanks.size(); i++) {
				len += ((Biff) alBlanks.get(i)).getLength();
			}
		}
		int rowLen = rowRecords.size();
		if (rowLen != 0) {
			len += (new Row()).getLength() * rowLen;
		}
		int tLen = tailRecords.size();
		for (int i = 0; i < tLen; i++) {
			len += ((Biff) tailRecords.get(i)).getLength();
		}
		return len;

	}

	/**
	 * Drops every record and head field; loadState calls recreateHeadRecords and reads Dimensions
	 * and MergeCells again before the sheet is used.
	 */
	void releaseRecords() {
		biffRecords.clear();
		cellRows.clear();
		rowRecords.clear();
		tailRecords.clear();
		sstLabels.clear();
		labelIndexes.clear();
		colInfos.clear();
		calcMode = null;
		calcCount = null;
		refMode = null;
		iteration = null;
		delta = null;
		saveRecalc = null;
		printHeaders = null;
		printGridlines = null;
		gridSet = null;
		defRowHeight = null;
		wsBool = null;
		header = null;
		footer = null;
		hcenter = null;
		vcenter = null;
		defColWidth = null;
		dimensions = null;
		mergeCells = null;
		index = null;
	}

	/**
	 * Creates only the head fields that are null, so instances that survive stay in place for
	 * loadState to re-read into.
	 */
	private void recreateHeadRecords() {
		if (index == null)
			index = new Index();
		if (calcMode == null)
			calcMode = new CalcMode();
		if (calcCount == null)
			calcCount = new CalcCount();
		if (refMode == null)
			refMode = new RefMode();
		if (iteration == null)
			iteration = new Iteration();
		if (delta == null)
			delta = new Delta();
		if (saveRecalc == null)
			saveRecalc = new SaveRecalc();
		if (printHeaders == null)
			printHeaders = new PrintHeaders();
		if (printGridlines == null)
			printGridlines = new PrintGridlines();
		if (gridSet == null)
			gridSet = new GridSet();
		if (defRowHeight == null)
			defRowHeight = new DefRowHeight();
		if (wsBool == null)
			wsBool = new WsBool();
		if (header == null)
			header = new Header("");
		if (footer == null)
			footer = new Footer("");
		if (hcenter == null)
			hcenter = new Hcenter();
		if (vcenter == null)
			vcenter = new Vcenter();
		if (defColWidth == null)
			defColWidth = new DefColWidth();
	}

	void setSheetIndex(int sheetIndex) {
		this.sheetIndex = sheetIndex;

	}

	/**
	 * Evaluates this sheet's own queued formulas, then any list the global sheet kept for this
	 * sheet index; removePendingList takes that list out of the global sheet.
	 */
	private void flushFormulas() throws IOException {
		evaluateAll(pendingFormulas);
		pendingFormulas.clear();
		List bFormulas = globalSheet.removePendingList(sheetIndex);
		evaluateAll(bFormulas);

	}

	/**
	 * A null list, as returned when the global sheet holds nothing for the sheet, is ignored.
	 */
	private void evaluateAll(List formulas) throws IOException {
		if (formulas != null) {
			for (int i = 0; i < formulas.size(); i++) {
				Formula formula = (Formula) formulas.get(i);
				evaluateFormula(formula);
			}
		}
	}

	/**
	 * Writes local queued charts first, then those the global sheet kept for this sheet, in that
	 * insertion order.
	 */
	private void flushCharts() throws IOException {
		writeCharts(pendingCharts);
		pendingCharts.clear();
		List bCharts = globalSheet.removeTrackedList(sheetIndex);
		writeCharts(bCharts);
	}

	private void flushImages() {
		writeImages(pendingImages);
		pendingImages.clear();
		List bi = globalSheet.removeQueuedList(sheetIndex);
		writeImages(bi);
	}

	private void flushShapes() {
		writeShapes(pendingShapes);
		pendingShapes.clear();
		List bshapes = globalSheet.removeDeferredList(sheetIndex);
		writeShapes(bshapes);
	}

	private void writeShapes(List bs) {
		if (bs != null) {
			for (int i = 0; i < bs.size(); i++) {
				ShapeStore cs = (ShapeStore) bs.get(i);
				writeShape(cs.getShapeInfo(), cs.getLocInfo());
			}
		}
	}

	private void writeImages(List imgInfos) {
		if (imgInfos != null) {
			for (int i = 0; i < imgInfos.size(); i++) {
				ImageStore is = (ImageStore) imgInfos.get(i);
				writeImage(is.getImgInfo(), is.getLocInfo(), is.getIndex());
			}
		}
	}

	private void writeCharts(List bCharts) throws IOException {
		if (bCharts != null) {
			for (int i = 0; i < bCharts.size(); i++) {
				ChartStore cs = (ChartStore) bCharts.get(i);
				writeChart(cs.getChartInfo(), cs.getLocInfo());
			}
		}
	}

	/**
	 * For each BLabel key, finds the cell in the same row and column and replaces it with a
	 * LabelSST carrying the mapped index and the cell's XF.
	 */
	public void converLabel() {
		Enumeration ls = labelIndexes.keys();
		while (ls.hasMoreElements()) {
			BLabel label = (BLabel) ls.nextElement();
			int row = label.row;
			ArrayList alBlanks = (ArrayList) cellRows.get(new Integer(row));
			for (int i = 0; i < alBlanks.size(); i++) {
				Blank blank = (Blank) alBlanks.get(i);
				if (blank instanceof BLabel && (label.col) == (blank.col)) {
					int sstIndex = (Integer) labelIndexes.get(label);
					alBlanks.set(i, new LabelSST(blank.row, blank.col, blank.getXfIndex(), sstIndex));
					Integer index = new Integer(row);
					cellRows.put(index, alBlanks);
				}
			}
		}
		lastModified = System.currentTimeMillis();
		dirty = true;
	}

	/**
	 * Finds Window2 by its opcode in tailRecords and sets its selected flag.
	 */
	void setSelected2(boolean isSelected) {
		int w2 = indexOfOpcode(0x023E);
		Window2 window2 = (Window2) tailRecords.get(w2);
		window2.setSelected(isSelected);
	}

	/**
	 * Swaps in the new Window2 while keeping the old one's selected flag. A Pane right after it is
	 * replaced by the new window's pane, or removed when there is none. The window's zoom is then
	 * copied into the Scl record.
	 */
	@Override
	public void setWindowsOption(WindowsOptions windowsOptions) {
		Window2 newWindow2 = ((Window2) windowsOptions);
		int w2 = indexOfOpcode(0x023E);
		Window2 oldWindow2 = (Window2) tailRecords.remove(w2);
		newWindow2.setSelected(oldWindow2.getSelected());
		tailRecords.add(w2, newWindow2);
		Biff nextRecord = (Biff) tailRecords.get(w2 + 1);
		if (nextRecord.opcode() == 0x0041) {
			tailRecords.remove(w2 + 1);
		}
		Pane pane = newWindow2.getPane();
		if (pane != null) {
			tailRecords.add(w2 + 1, pane);
		}
		int zoom = newWindow2.getZoomValue();
		setZoom(zoom);
	}

	/**
	 * Returns the index of the first tail record with the opcode, or -1 if there is none.
	 */
	private int indexOfOpcode(int opcode) {
		int idx = -1;
		for (int i = 0; i < tailRecords.size(); i++) {
			Biff record = ((Biff) tailRecords.get(i));
			if (record.opcode() == opcode) {
				idx = i;
				break;
			}
		}
		return idx;
	}

	/**
	 * Hands the list to the global sheet under this sheet index, empties the local list and
	 * reports whether it held anything; the chart, image and shape variants below work the same
	 * way.
	 */
	private boolean takePendingFormulas() {
		boolean hasFormuals = pendingFormulas.size() != 0;
		globalSheet.addPendingList(sheetIndex, pendingFormulas);
		pendingFormulas.clear();
		return hasFormuals;
	}

	private boolean takePendingCharts() {
		boolean hasCharts = pendingCharts.size() != 0;
		globalSheet.addTrackedList(sheetIndex, pendingCharts);
		pendingCharts.clear();
		return hasCharts;
	}

	private boolean takePendingImages() {
		boolean hasImages = pendingImages.size() != 0;
		globalSheet.addQueuedList(sheetIndex, pendingImages);
		pendingImages.clear();
		return hasImages;
	}

	private boolean takePendingShapes() {
		boolean hasShapes = pendingShapes.size() != 0;
		globalSheet.addDeferredList(sheetIndex, pendingShapes);
		pendingShapes.clear();
		return hasShapes;

	}

	boolean takePending() {
		// Every category is handed over to the global sheet, since the sheet object is reused
		// for another sheet once it is spilled.
		boolean flag = takePendingCharts() | takePendingFormulas();
		flag = flag | takePendingImages();
		return flag | takePendingShapes();
	}

	/**
	 * Charts, formulas, images and shapes are flushed in that order, so their records enter the
	 * sheet in that order.
	 */
	void update() throws IOException {
		if (chartAdded)
			globalSheet.updateMaxIndex(sheetIndex);
		flushCharts();
		flushFormulas();
		flushImages();
		flushShapes();
	}

	/**
	 * True while any local queue still holds an item, before takePending or update empties them.
	 */
	boolean hasPendingItems() {
		return pendingCharts.size() != 0 || pendingFormulas.size() != 0 || pendingImages.size() != 0 || pendingShapes.size() != 0;
	}

	boolean isChartAdded() {
		return chartAdded;
	}

}
