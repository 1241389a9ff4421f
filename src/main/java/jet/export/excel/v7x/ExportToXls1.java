/*
 * Exports report page results to Excel sheets in two passes over the same objects. While
 * layoutPass is true, the add methods register colors and record each object's x and width as a
 * column template. Afterwards they build Cell objects instead. makeTpls turns the templates into
 * column numbers. makeTable arranges the cells into a grid, widens it for charts and images and
 * snaps shapes to cell edges, and makeTable1 makes one Record per grid row. writeRecords writes
 * those records, then the deferred charts, pictures and shapes; addReportLink resolves bookmark
 * links last. Subclasses drive all of this through publish.
 */
package jet.export.excel.v7x;

import com.mirevo.util.JRLog;

import guitools.Painter;
import guitools.toolkit.Offset;
import guitools.toolkit.Unit;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jet.JRStopEngineException;
import jet.bean.ExcelParameter;
import jet.connect.DbBinary;
import jet.datastream.CommEnumeration;
import jet.datastream.Communicator;
import jet.datastream.DSBody;
import jet.datastream.DSChartPlatform;
import jet.datastream.DSContainer;
import jet.datastream.DSCrossTab;
import jet.datastream.DSDBField;
import jet.datastream.DSField;
import jet.datastream.DSFilterControl;
import jet.datastream.DSGMap;
import jet.datastream.DSGroup;
import jet.datastream.DSMap;
import jet.datastream.DSMultiValueContainer;
import jet.datastream.DSNavigateButton;
import jet.datastream.DSPage;
import jet.datastream.DSParagraph;
import jet.datastream.DSParagraphText;
import jet.datastream.DSParameterForm;
import jet.datastream.DSPicture;
import jet.datastream.DSReference;
import jet.datastream.DSSection;
import jet.datastream.DSShape;
import jet.datastream.DSSlider;
import jet.datastream.DSSubReport;
import jet.datastream.DSTable;
import jet.datastream.DSTableObject;
import jet.datastream.DSTextObj;
import jet.datastream.JRObjectResult;
import jet.datastream.JRVisiableResult;
import jet.datastream.render.Render;
import jet.datastream.render.RenderDropDownList;
import jet.datastream.render.RenderList;
import jet.datastream.render.RenderText;
import jet.export.AbstractExporter;
import jet.export.ExpException;
import jet.export.excel.ExcelCache;
import jet.export.excel.ExcelFormular;
import jet.export.excel.api.BlankCell;
import jet.export.excel.api.CellStyle;
import jet.export.excel.api.DocumentException;
import jet.export.excel.api.ExcelCell;
import jet.export.excel.api.ExcelFactory;
import jet.export.excel.api.ExcelImageInfo;
import jet.export.excel.api.ExcelShapeInfo;
import jet.export.excel.api.ExcelWorkBook;
import jet.export.excel.api.ExcelWorkSheet;
import jet.export.excel.api.HyperLink;
import jet.export.excel.api.LineStyle;
import jet.export.excel.api.LocInfo;
import jet.export.excel.api.PageInfoSetup;
import jet.export.excel.api.chart.ChartInfo;
import jet.export.excel.v7x.xlsAffix.Cell;
import jet.export.excel.v7x.xlsAffix.CellCol;
import jet.export.excel.v7x.xlsAffix.CellRow;
import jet.export.excel.v7x.xlsAffix.ChartCell;
import jet.export.excel.v7x.xlsAffix.Column;
import jet.export.excel.v7x.xlsAffix.CommuInfo;
import jet.export.excel.v7x.xlsAffix.V8ExcelChart;
import jet.export.excel.v7x.xlsAffix.ImageCell;
import jet.export.excel.v7x.xlsAffix.ImageLink;
import jet.export.excel.v7x.xlsAffix.PictureInfo;
import jet.export.excel.v7x.xlsAffix.ReadyTextCell;
import jet.export.excel.v7x.xlsAffix.Record;
import jet.export.excel.v7x.xlsAffix.TableCol;
import jet.export.excel.v7x.xlsAffix.TableRow;
import jet.export.relayout.table.LogicGroup;
import jet.export.relayout.table.LogicObj;
import jet.export.relayout.table.LogicRow;
import jet.export.relayout.table.TableCellWrap;
import jet.export.relayout.table.VisibleRowTable;
import jet.export.util.CCUtil;
import jet.export.util.ImageEngine;
import jet.export.util.ImageInfo;
import jet.thinviewer.JReportGoogleMap;
import jet.thinviewer.JReportMap;
import jet.udos.JHyperLinkRslt;
import jet.util.BitmapReader;
import jet.util.Containable;
import jet.util.PictureFileFormatDetector;
import jet.util.Propertiable;

/**
 * Holds every piece of state the layout and render passes share. The render pass looks up
 * templates and chart stores that the layout pass created, so for each base communicator the
 * layout pass has to run first.
 */
abstract class ExportToXls1 extends AbstractExporter {

	/**
	 * Default column width in report units.
	 */
	private final static int DEFAULT_COL_WIDTH = 3800;

	/**
	 * Default row height in report units.
	 */
	private final static int DEFAULT_ROW_HEIGHT = 1000;

	/**
	 * Upper bound on columns per row. maxFW is sized by it, and makeTable1 and writeRecords drop
	 * any grid column at or beyond it.
	 */
	protected int maxCols = 256;

	protected boolean isLandscape;

	/**
	 * True until getLandScapeAndPageSize has measured a page. writeRecords sets it back to true,
	 * so the next page measured after a batch of records decides the orientation again.
	 */
	private boolean firstPageLayout = true;
	/**
	 * Stays true while each measured page keeps at least one dimension of the first page. Once a
	 * page differs in both, it turns false and orientation stays portrait until firstPageLayout is
	 * set again.
	 */
	private boolean pageSizeKnown;
	private int pageWidth;
	protected int pageHeight;
	/**
	 * Created on first use in writeMediaField.
	 */
	private Toolkit toolkit;
	
	boolean exportShape;
	boolean useImageMode;
	
	// true in the layout pass, false in the render pass
	boolean layoutPass = true; 

	/**
	 * Set by makeTable when a chart cell is placed in the grid.
	 */
	boolean hasChart;
	boolean shareLabel;

	/**
	 * One-based number of the sheet being written. workBook.getSheet takes this number minus one
	 * to reach earlier sheets.
	 */
	int currentSheetNo = 1;
	
	/**
	 * In the render pass, the vertical band that treatContentTopAndBottom narrows section by
	 * section. getShape uses it as the end point of a shape side that has no attached object.
	 */
	int contentTop;
	int contentBottom;

	/**
	 * Taken from the parameter and handed to ExcelCache by initial.
	 */
	private int wordWrapType;

	/**
	 * Widest grid row, in cells, found by makeTable. It grows whenever a chart or image span
	 * inserts columns.
	 */
	int maxRowCells;

	/**
	 * Grid rows produced by makeTable, including rows added for spans. makeTable1 creates this
	 * many records.
	 */
	private int rowCount;

	/**
	 * Number of columns assigned by makeTpls, including columns inserted for wide images.
	 * reInitial resets it to zero, and makeTable builds one column list for each index up to it.
	 */
	private int colCount;

	/**
	 * makeTable stops adding currentSheetRow to shape rows once currentSheetRow exceeds this
	 * value.
	 */
	int rowLimit;

	/**
	 * Page number placed in chart keys by getChartInfoKey.
	 */
	int pageNumber = 1;

	/**
	 * Index of the latest communicator registered by putCommunicatorInfo. Starting at -1 makes the
	 * first one index 0, which is also its position in commuInfos, since entries are only pushed.
	 */
	int commuIndex = -1;
	int commNumber = 1; // the number of communicator 

	/**
	 * Chart cells met by writeObj during one writeRecords call. They are placed on the sheet after
	 * all records, when maxFW is final.
	 */
	ArrayList chartCells;

	/**
	 * Locale of the first communicator, or the JVM default. It is passed to the chart and image
	 * columns built by makeTable1.
	 */
	protected final Locale _locale;

	// template Hashtable to compute the column numbers
	protected Hashtable tpls;
	/**
	 * Templates of image-like objects; their keys are also in tpls. makeTpls uses them to widen
	 * columns whose images are wider than their other content.
	 */
	protected Hashtable imageTpls; // for image width

	// chart key -> ChartInfoStore
	Hashtable chartInfoStores;
	// chart key -> error image of the chart, later its ImageLink
	Hashtable chartImages;
	// chart key -> number of charts sharing the key
	Hashtable chartKeyCounts;

	// handle bookmarks & links & images
	protected Hashtable bookmarks;
	
	/**
	 * Cells whose jump-to link (type 8) must wait for the bookmarks, each mapped to the number of
	 * the sheet it belongs to.
	 */
	protected Hashtable links;
	/**
	 * Same as links, but for images: each PictureInfo is mapped to its sheet number.
	 */
	protected Hashtable imageLinks;
	
	Hashtable partCache;

	// shape -> {top row, left column, bottom row, right column}
	Hashtable shapePositions;

	/**
	 * One Record per grid row from makeTable1, or null for rows without cells. writeRecords nulls
	 * each slot as it writes it and clears the vector afterwards.
	 */
	Vector records;
	/**
	 * Shapes with their resolved cell locations. makeTable builds them and writeRecords writes
	 * them at the end.
	 */
	Vector shapeInfos;

	/**
	 * Stack of Offset values. Each container pushes its position added to the entry below, so the
	 * top gives the absolute origin of the objects being treated. Every push is paired with a pop
	 * in the same method.
	 */
	Stack offsets;
	// vectors of the sections and groups of the subreports being treated
	Stack pendingStack;
	/**
	 * CommuInfo entries in registration order. writeRecords and writeObj read them by communicator
	 * index to turn a page number into a document-wide one.
	 */
	Stack commuInfos;
	/**
	 * Images and chart images whose right edge depends on final column widths. writeObj fills it
	 * and the end of writeRecords drains it, last pushed first.
	 */
	Stack pendingPictures;

	/**
	 * Sentinel that makeTable and makeTable1 compare with equals to mean "no cell".
	 */
	Cell emptyCell = new Cell();
	
	/**
	 * Render-pass cells. makeTable consumes cellRows to form rows, and makeCellCol consumes
	 * cellCols to form columns, so every cell is inserted into both.
	 */
	CellRow cellRows;
	CellCol cellCols;

	ChartInfo chartInfo;
	/**
	 * Location of the chart or image being placed; makeTable, writeObj and writeRecords all set
	 * and read it.
	 */
	private LocInfo currentLoc;
	CommEnumeration commEnum;

	ExcelWorkBook workBook;
	/**
	 * Sheet that receives the records. It stays null until writeRecords or a subclass calls
	 * initialNewSheet, and reInitial sets it back to null.
	 */
	ExcelWorkSheet sheet;
	
	//temp for checking performance of layout phase
	protected long layoutTime;
	protected long used;

	protected ExcelFormular excelFormular;

	protected boolean isErrorLog;

	private Map pageSetupCache = new HashMap();
	
	protected boolean useBackGround = true;

	//imageHandler
	protected ImageEngine imageEngine; 
	
	//when export one baseCommunicator, each sheet has the rows height
	protected Hashtable sheetRowsHeight = new Hashtable();
	
	//set the value after write the records
	protected int currentSheetRow = 0;

	/**
	 * Passed to every Column built by makeTable1 and fillRecord.
	 */
	protected boolean isColumned = false;
	
	/**
	 * Created by initial. It decides which objects are exported and which fields are text, and it
	 * supplies field colors and renders.
	 */
	protected ExcelCache excelCache;
	
	/**
	 * True writes the workbook directly; false makes createOutputStream wrap it in a zip archive.
	 */
	private boolean plainOutput= true;
	
	protected String sheetName;
	
	protected Communicator curBaseComm;
	/**
	 * Index of the base communicator being exported. setBaseCommunicator increments it, and it is
	 * the key of savedTempStores.
	 */
	protected int curCommIdx = -1;

	/**
	 * Creates sheets, cells, locations, links and drawings. It must be set before any sheet or
	 * location is created.
	 */
	protected ExcelFactory factory;

	// true: xls; false: xlsx
	protected boolean isXls = true; 
	
	protected ExcelParameter excelParameter;
	
	/**
	 * whether output is to be discarded
	 */
	private boolean discardOutput = true;

	/**
	 * Resolves the link conditions of pictures in writePicture. When it is null, pictures get no
	 * link there.
	 */
	Communicator linkCommunicator;


	/**
	 * Constructor - create new JReport V7 Exporter
	 * 
	 * @param communicators
	 *            is the array of communicators
	 * @param excelParameter
	 *            is the object of ExcelParameter
	 */
	public ExportToXls1(Communicator[] communicators,
			ExcelParameter excelParameter) {
		// Every setting is read from the parameter once here, and the first communicator decides
		// the locale for the whole export.
		this.excelParameter = excelParameter;
		this.exportShape = excelParameter.isExportShape();
		
		this._commuList = communicators;

		boolean isTrace = JRLog.isTrace(5);
		this.isErrorLog = JRLog.isError(2);
		if (isTrace)
			JRLog.indent("Export to JReport v7 excel parameter");

		this.isXls = excelParameter.isXlsFormat();
		_commu = _commuList[0];
		// A communicator without a locale falls back to the JVM default, which is traced at level
		// 5.
		if (_commu.getLocale() == null) {
			_locale = Locale.getDefault();
			if (isTrace)
				JRLog.trace(5, 5402301, _locale);
		} else {
			_locale = _commu.getLocale();
		}

		this.wordWrapType = excelParameter.getWordWrapType();
		this.shareLabel = excelParameter.isShareLabel();
		if (isTrace) {
			JRLog.indent("Parameters");
			JRLog.trace(5, 5402303, String
					.valueOf(wordWrapType));
			JRLog
					.trace(5, 5402304, Boolean
							.valueOf(exportShape));
			JRLog.trace(5, 5402305, Boolean
					.valueOf(shareLabel));
			JRLog.deIndent("Parameters");
		}

		if (isTrace)
			JRLog.deIndent("Export to JReport v7 excel parameter");
	}
	
	/**
	 * Only a successful run keeps the output. Otherwise discardOutput stays true and free deletes
	 * the file that exportToFile created.
	 */
	protected void setIsSuccess(boolean isSuccess) {
		discardOutput = !isSuccess;
	}

	/**
	 * Once a sheet exists, its real name is returned. Before that, the cache builds the name from
	 * the base name and currentSheetNo.
	 */
	protected String getCurSheetName() {
		if (this.sheet != null) {
			return this.sheet.getSheetName();
		} else {
			return excelCache.getSheetName(this.sheetName, currentSheetNo);
		}
	}
	
	/**
	 * Heights are kept per row number, using string keys, and only the largest request survives.
	 * For example, heights 300 then 200 for row 5 leave 300. setSheetRows applies and clears them.
	 */
	protected void setRowHeight(int row, short height) {
		String sRow = String.valueOf(row);
		if (sheetRowsHeight.containsKey(sRow)) {// keep only the largest height of the row
			short org = ((Integer) sheetRowsHeight.get(sRow)).shortValue();
			if (org < height) {
				Integer value = new Integer(height);
				sheetRowsHeight.put(sRow, value);
			}
		} else {
			Integer value = new Integer(height);
			sheetRowsHeight.put(sRow, value);
		}
	} 
	
	private File outputParentDir;
	private String outputFileName;
	
	private OutputStream createOutputStream(String fileName) throws ExpException {
		// The extension is added only when missing, so 'out' becomes 'out.xls' for xls or
		// 'out.xlsx' otherwise, and the archive variant becomes 'out.zip'.
		if (plainOutput) {
			if (isXls) {
				outputFileName = fileName.endsWith(".xls")? fileName: fileName + ".xls";
			} else {
				outputFileName = fileName.endsWith(".xlsx") ? fileName: fileName + ".xlsx";
			}
		} else {
			outputFileName = fileName.endsWith(".zip")? fileName: fileName + ".zip";
		}
		
		// The parent directory is later handed to ExcelCache by initial. When exporting to a file,
		// this therefore has to run before initial.
		outputParentDir = new File(outputFileName).getParentFile();
		OutputStream out = null;
		try {
			out = new FileOutputStream(outputFileName);
		} catch (FileNotFoundException ex) {
			treatIOException(ex, outputFileName, true);
		}
		if (plainOutput) {
			return out;
		} else {
			// The archive holds a single entry named after the base file with the workbook
			// extension, so 'dir/out.zip' holds 'out.xlsx'.
			String realPath = outputFileName.substring(0, outputFileName.lastIndexOf(".zip"));  //Save the file with the right name
			String smlid = "";
			if (isXls) {
				smlid = realPath.endsWith(".xls")? realPath: (realPath + ".xls");
			} else {
				smlid = realPath.endsWith(".xlsx") ? realPath : (realPath + ".xlsx");
			}
			
			ZipOutputStream zos = new ZipOutputStream(out);
			ZipEntry zeflat = new ZipEntry(new File(smlid).getName());
			try {
				zos.putNextEntry(zeflat);//Start new zipped file
			} catch (IOException ex) {
				treatIOException(ex, outputFileName, true);
			}
			
			return zos;
		}
	}

	/**
	 * Returns a one-element list with the file name as written, extension included. The stream is
	 * closed even when the export fails; when an archive is used, closing also finishes it.
	 */
	@Override
	public List exportToFile(String fileName) throws ExpException, JRStopEngineException {
		checkFilePathExist(fileName);

		OutputStream out = createOutputStream(fileName);

		try {
			exportToStream(out);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					treatIOException(e, outputFileName, true);
				}
			}
		}

		ArrayList list = new ArrayList(1);
		list.add(outputFileName);
		return list;
	}

	/**
	 * The caller's stream is buffered and flushed here but not closed. IOException goes through
	 * treatIOException, and DocumentException is rethrown as ExpException.
	 */
	@Override
	public void exportToStream(OutputStream out) throws ExpException, JRStopEngineException {
		checkOutputStream(out);

		BufferedOutputStream buff = new BufferedOutputStream(out);
		try {
			this.publish(buff);
			buff.flush();
		} catch (IOException e) {
			treatIOException(e, null, false);
		} catch(DocumentException e) {
			wrapDocumentException(e);
		}
	}

	private void wrapDocumentException(DocumentException e) throws ExpException {
		ExpException ex = new ExpException(e);
		throw ex;
	}

	/**
	 * Must run before the layout pass. The image engine takes the screen resolution from Unit. The
	 * cache gets the shape flag, output directory, base sheet name, communicator count, wrap type
	 * and the file version of the first communicator's header.
	 */
	protected void initial(String sheetName) {
		imageEngine = new ImageEngine();
		imageEngine.setResolusion(Unit.getResolution());
		excelCache = new ExcelCache(exportShape, outputParentDir, sheetName, _commuList.length);
		excelCache.setWordWrap(wordWrapType);
		excelCache.setPJFVersion(_commu.getHeaderInfo(0).getPJFVersion());
	}

	/**
	 * Increments commuIndex and pushes in the same step, so each entry's stack position equals the
	 * index that cells and chart keys store.
	 */
	protected void putCommunicatorInfo(Communicator communicator,
			int pageOffset) {
		commuIndex++;
		commuInfos.push(new CommuInfo(communicator, pageOffset));
	}

	/**
	 * Installs the handler that produces no formulas. Subclasses may override this to supply a
	 * real one.
	 */
	protected void createFormularObj() {
		this.excelFormular = new ExcelFormularNull();
	}

	protected abstract void publish(BufferedOutputStream buff) throws IOException, ExpException,
			JRStopEngineException, DocumentException;

	/**
	 * Layout results of each base communicator, keyed by curCommIdx, kept between the layout and
	 * render passes.
	 */
	private Hashtable savedTempStores = new Hashtable();
	/**
	 * Snapshot of the four tables that the layout pass fills for one base communicator.
	 */
	class TempStore{
		Hashtable tplTable = new Hashtable();
		Hashtable imageTplTable = new Hashtable();
		Hashtable chartInfoTable = new Hashtable();
		Hashtable chartImageTable = new Hashtable();
	}

	/**
	 * Widest content in pixels per sheet column. writeRecords raises it and uses it for chart,
	 * image and column widths; reInitial and each new sheet reset it.
	 */
	protected short[] maxFW;
	/**
	 * Saves the current layout tables under curCommIdx and installs empty ones, so the next base
	 * communicator's layout starts clean. reInitial later restores the saved set under the same
	 * index.
	 */
	protected void storeColTableInfo() {
		TempStore store = new TempStore();
		store.tplTable = tpls;
		store.imageTplTable = imageTpls;
		store.chartInfoTable = chartInfoStores;
		store.chartImageTable = chartImages;
		savedTempStores.put(new Integer(curCommIdx), store);
		this.restoreTempStore(new TempStore());
	}

	private void restoreTempStore(TempStore store) {
		tpls = store.tplTable;
		imageTpls = store.imageTplTable;
		chartInfoStores = store.chartInfoTable;
		chartImages = store.chartImageTable;
	}
	
	/**
	 * Switches to the render pass for the current base communicator by resetting sheet and column
	 * state and restoring the tables that storeColTableInfo saved. A store must exist under
	 * curCommIdx, so the indices have to be replayed in the layout order.
	 */
	protected void reInitial() {
		if (sheet != null)  {
		}
		sheet = null;
		layoutPass = false;

		maxFW = new short[maxCols];
		colCount = 0;
		currentSheetRow = 0;
		this.restoreTempStore((TempStore)savedTempStores.remove(new Integer(curCommIdx)));
	}
	
	/**
	 * Each call moves to the next base communicator index. reSetBaseCommunicatorIdex returns it to
	 * -1 so the render pass can replay the same indices.
	 */
	protected void setBaseCommunicator(Communicator curBaseComm) {
		this.curBaseComm = curBaseComm;
		curCommIdx ++;
	}
	
	protected void reSetBaseCommunicatorIdex() {
		curCommIdx = -1;
	}

	/**
	 * Only positive widths are applied; zero entries leave the sheet's default width for that
	 * column.
	 */
	protected void setSheetColWidth(ExcelWorkSheet sheet,
			short[] maxColWidths) {
		if (sheet == null)
			return;
		
		if (maxColWidths == null || maxColWidths.length == 0)
			return;
		short width;
		for (short i = 0; i < maxColWidths.length; ++ i) {
			width = maxColWidths[i];
			if (width > 0) {
				sheet.setColWidth(i, width);
			}
		}
	}
	
	/**
	 * Non-text fields wider than this (twice DEFAULT_COL_WIDTH) are measured as one default-width
	 * column instead of their own width.
	 */
	private static int WIDE_FIELD_WIDTH = 7600;
	
	/**
	 * Timing counters in milliseconds, summed by writeRecords from each Column.
	 */
	public  long getDB = 0;
	public  long makeXf = 0;
	public  long makeFormat = 0;
	public  long getDBValue = 0;
	
	/**
	 * Maps each sheet number to its actual sheet name; initialNewSheet fills it. addReportLink
	 * turns bookmark sheet numbers into names through it.
	 */
	private Hashtable sheetNames = new Hashtable();
	protected void storeSheetName(int currentNo, String name) {
		Integer no = new Integer(currentNo);
		sheetNames.put(no, name);
	}

	/**
	 * The page setup is attached at creation, so each sheet made here carries the gridline, header
	 * and footer settings from the parameter.
	 */
	protected void initialNewSheet() throws DocumentException {
		sheet = factory.createSheet(getCurSheetName());
		PageInfoSetup paperInfo = createPaperInfo();
		sheet.setPageInfo(paperInfo);
		// sheet names are needed by the nested hyperlinks
		String sheetName = sheet.getSheetName();
		storeSheetName(currentSheetNo, sheetName);
	}

	/**
	 * Writes the pending records to the current sheet, creating the sheet on first use, starting
	 * at row currentSheetRow. Cell widths measured here raise maxFW. Everything positioned by
	 * width (charts, pictures, shapes) is added after all records so it sees the final widths.
	 */
	protected void writeRecords() throws IOException, JRStopEngineException, DocumentException {
		int recordSize = records.size();

		// An empty batch returns before any sheet is created.
		if (recordSize == 0)
			return;

		// for sheet columns width setting
		short width = 0;

		// chartCells starts empty for each call. chartKeyCounts is cleared so that writeObj
		// numbers repeated chart keys from 0 again, matching the numbering used when the chart
		// stores were created.
		chartCells = new ArrayList();
		if (chartKeyCounts != null && chartKeyCounts.size() != 0) {
			chartKeyCounts.clear();
		}
		
		if (sheet == null) {
			// A new sheet starts with zero width for every column.
			maxFW = new short[maxCols];
			initialNewSheet();
		}
		// The next page measured decides the orientation afresh.
		firstPageLayout = true;
		for (int j = 0; j < recordSize; j++) {
			int index = j + currentSheetRow;// currentSheetRow: rows already written to the current sheet
			// set returns the record and clears its slot, so each written record can be collected
			// while the loop goes on.
			Record record = (Record) records.set(j, null);
			if (record == null) {
				continue;
			}
			int columnSize = record.columns.size();
			// the columnSize may be greater than maxCols
			columnSize = columnSize > maxCols ? maxCols : columnSize;

			for (int k = 0; k < columnSize; k++) {
				// The column is taken out of its record in the same way as it is written.
				Column column = (Column) record.columns.set(k, null);
				if (column.field != null) { // the width depends on the type of the field
					Object obj = column.field;
					if (obj instanceof DSField) {
						DSField field = (DSField) obj;
						// Non-text fields use their own width in pixels, or the default column
						// width when wider than WIDE_FIELD_WIDTH. Text fields estimate the width
						// from their value and font size through getWidth.
						if (!isTextField(field)) {
							int w = field.getWidth();
							if (w > WIDE_FIELD_WIDTH) {
								width = (short) toPixels(DEFAULT_COL_WIDTH);
							} else {
								width = (short) toPixels(w);
							}
						} else {
							width = getWidth(column.value, field);
						}
						
					} else if (obj instanceof DSParagraph) {
						DSParagraph paragraph = (DSParagraph) obj;
						String str = column.value;
						// An empty paragraph value uses the paragraph's own width, capped at
						// Short.MAX_VALUE so the cast cannot wrap. Otherwise the text is measured.
						if (str == null || str.length() == 0) {
							int w = toPixels(paragraph.getWidth());
							if (w > Short.MAX_VALUE) {
								width = Short.MAX_VALUE;
							} else {
								width = (short) w;
							}
						} else {
							width = paragraphWidth(str, paragraph, true);
						}
					} else if (obj instanceof DSMultiValueContainer) {
						DSMultiValueContainer multiValue = (DSMultiValueContainer) obj;
						int w = toPixels(multiValue.getWidth());
						if (w > Short.MAX_VALUE) {
							width = Short.MAX_VALUE;
						} else {
							width = (short) w;
						}
					} else if (obj instanceof DSParagraphText) {
						DSParagraphText paragraphText = (DSParagraphText) obj;
						int w = toPixels(paragraphText.getWidth());
						if (w > Short.MAX_VALUE) {
							width = Short.MAX_VALUE;
						} else {
							width = (short) w;
						}
					}  
					// Each column keeps the largest width of any cell written into it. For
					// example, widths 40, then 90, then 60 in the same column leave 90.
					if (width > maxFW[column.index]) {
						maxFW[column.index] = width;
					}

					// Reset so that a column whose object matches none of the branches above does
					// not inherit the previous width.
					width = 0;
					long start = System.currentTimeMillis();
					// getField produces the sheet value for this row. Its time and the Column's
					// own counters are accumulated for tracing.
					Object value = column.getField(index, factory);
					long end = System.currentTimeMillis();
					this.getDB +=( end - start);
					this.makeXf += column.makeXf;
					this.makeFormat += column.makeFormat;
					this.getDBValue += column.getDbValue;
					if (value != null) {
						if (value instanceof Vector) {// chart
							Vector vect = (Vector) value;
							// Each element of the vector is written as if it were the column's
							// only value.
							for (int m = 0; m < vect.size(); m++) {
								this.writeObj(obj, vect.elementAt(m), index,
										column);
							}
						} else {
							this.writeObj(obj, value, index, column);
						}
					}
				} else { //ExcelCell
					// Columns without a field already hold a prepared cell, which is added as is.
					sheet.addCell((ExcelCell) column.getField(index, factory));
				}
			}
		}

		records.clear();

		int chartCellSize = chartCells.size();
		for (int c = 0; c < chartCellSize; c++) {
			// get the information of this chart;
			ChartCell cellObj = (ChartCell) chartCells.get(c);
			DSChartPlatform obj = cellObj.cell;

			// x and y are the chart's template position in report units; l is its width converted
			// to pixels.
			int x = getIntPropertyByName(obj, "X");
			int y = getIntPropertyByName(obj, "Y");
			int l = toPixels(getIntPropertyByName(obj, "Width"));

			// get the page of this chart
			Containable parent = obj.getParent();
			// Walks up to the enclosing page to get its page number, then shifts it by the
			// communicator's page offset into a document-wide number.
			while (parent != null) {
				if (parent instanceof DSPage) {
					break;
				}
				parent = ((JRObjectResult) parent).getParent();
			}
			int comNum = cellObj.comNum;
			int offset = ((CommuInfo) commuInfos.get(comNum)).getOffset();
			int pageNum = ((DSPage) parent).getPageNum() + offset - 1;
			// Same key that writeObj built for this chart, repeat index included, so the store it
			// located is found and removed here.
			String key1 = "" + obj.getTemplateIndex() + '*' + pageNum + '*' + x
					+ '*' + y + '\u0024' + comNum + '_' + cellObj.chartIndex;

			ChartInfoStore infoStore = (ChartInfoStore) chartInfoStores
					.remove(key1);
			chartInfo = infoStore.chartInfo;

			currentLoc = infoStore.location;

			// define the right column of this chart
			int left = currentLoc.getLeft();
			int right = left;
			int col = left;
			while (col < maxFW.length && l > maxFW[col]) {
				if (maxFW[col] > 0)
					++right;
				l -= maxFW[col];
				++col;
			}
			// Past the last known column, the remainder is counted in default-width columns. With
			// D as the default width in pixels, 2.5 D left over adds 2 columns and leaves 0.5 D.
			if (col >= maxFW.length && (l > (toPixels(DEFAULT_COL_WIDTH)))) {
				right += (l / toPixels(DEFAULT_COL_WIDTH));
				l = (l % toPixels(DEFAULT_COL_WIDTH));
			}

			// A chart that fits in its first column spans exactly that one column, with no right
			// offset.
			currentLoc.setRight(right == left ? (short) (right + 1)
					: (short) right);
			currentLoc.setRightOffset(right == left ? 0 : (short) l);
			sheet.addChart(chartInfo, currentLoc);
		}

		// Deferred images are placed now that maxFW is final; popping takes them in the reverse of
		// the order writeObj queued them.
		if (pendingPictures != null) {
			int size = pendingPictures.size();
			while( 0 <= -- size) {
				Object obj = pendingPictures.pop();
				if(obj instanceof ImageCell) {
					DSPicture picture = ((ImageCell)obj).cell;
					int w = getIntPropertyByName(picture, "Width");
					LocInfo loc = ((ImageCell)obj).picLoc;
					this.expandRight(loc, w, maxFW);
					int objType = picture.getObjectType();
					// Type 128 goes through writePicture, which resolves the picture's link
					// condition, and type 129 through writeMediaField. Other picture types are
					// dropped.
					if (objType == 128) {
						writePicture(picture, loc);
					} else if(objType == 129) {
						writeMediaField(picture, loc);
					}
				}else if (obj instanceof PictureInfo) {
					PictureInfo pInfo = (PictureInfo) obj;
					DSPicture picture = pInfo.getPicture();
					int w = getIntPropertyByName(picture, "Width");

					LocInfo loc = pInfo.getLoc();
					this.expandRight(loc, w, maxFW);

					int objType = picture.getObjectType();
					if (objType == 128) {
						// A PictureInfo already carries its link, so writePicture uses that link
						// as given.
						writePicture(picture, loc, pInfo.getLink());
					} else if(objType == 129) {
						writeMediaField(picture, loc);
					}
				} else if (obj instanceof ImageLink) {
					// Chart error images and maps arrive as ImageLink, with their width in report
					// units. When a style is present, the covered cells are first filled with
					// blank styled cells.
					ImageLink imgInfo = (ImageLink) obj;
					int w = imgInfo.width;
					LocInfo loc = imgInfo.getLoc();
					this.expandRight(loc, w, maxFW);
					Image img = imgInfo.img;
					//write the background cells
					if(imgInfo.getStyle() != null)
						this.writeImageLinkBackgroud(loc, sheet, imgInfo.getStyle());

					addImageLink(img, loc, imgInfo.getLink());
				}
			}
		}
		
		if(shapeInfos != null){
			// Shapes located by makeTable go on last, and the list is emptied for the next batch.
			ShapeInfoStore infoStore;
			int shapeInfoSize = shapeInfos.size();
			for(int shapeNum = 0; shapeNum < shapeInfoSize; shapeNum ++){
				infoStore = (ShapeInfoStore) shapeInfos.elementAt(shapeNum);
				sheet.addShape(infoStore.shapeInfo, infoStore.location);
			}
			shapeInfos.clear();
		}
	}

	/**
	 * Gridlines, page header and page footer are copied from the parameter.
	 */
	protected PageInfoSetup createPaperInfo() {
		PageInfoSetup paperInfo = factory.creatPageInfoSetup();
		paperInfo.setIsPrintGridlines(excelParameter.isPrintGridlines());
		paperInfo.setPrinterHeader(excelParameter.getPrintPageHeader());
		paperInfo.setPrinterFooter(excelParameter.getPrintPageFooter());

		return paperInfo;
	}
	
	/**
	 * Tracks orientation over pages. The first page measured decides: landscape when its page area
	 * is wider than high, e.g. 1100 by 850 units. A later page that differs in both width and
	 * height turns orientation back to portrait and stops the check until firstPageLayout is set
	 * again.
	 */
	protected final void getLandScapeAndPageSize(DSPage dspage) {
		if (firstPageLayout) {
			getPageSize(dspage);
			// landscape when the first page is wider than high
			if (pageWidth > pageHeight) {
				isLandscape = true;
			} else {
				isLandscape = false;
			}
			pageSizeKnown = true;
			firstPageLayout = false;
		} else {
			if (pageSizeKnown) {
				int lastPageHeight = pageHeight;
				int lastPageWidth = pageWidth;
				this.getPageSize(dspage);
				if (lastPageHeight != pageHeight && lastPageWidth != pageWidth) {
					pageSizeKnown = false;
					isLandscape = false;
				}
			} else {
				this.getPageSize(dspage);
			}
		}
	}

	protected final void getPageSize(DSPage dspage) {
		pageHeight = dspage.getPageArea().height;
		pageWidth = dspage.getPageArea().width;
	}

	/**
	 * Resolves cells and images whose link jumps to a bookmark. The link string is the bookmark
	 * key as an integer, and the bookmark gives {sheet number, first row, second row}. The link is
	 * rewritten as 'SheetName!r1:r2', and the item is added to the sheet it was recorded for.
	 * Every target sheet name must already be stored.
	 */
	protected final void addReportLink() throws IOException, DocumentException {
		if (links.size() != 0) {
			Enumeration listKeys = links.keys();
			while (listKeys.hasMoreElements()) {
				ExcelCell cell = (ExcelCell) listKeys.nextElement();

				int sheetNumber = ((Integer) links.get(cell)).intValue();
				ExcelWorkSheet tsheet = null;
				// The current sheet is still held in 'sheet'; earlier sheets are fetched from the
				// workbook by zero-based index.
				if (currentSheetNo == sheetNumber) {
					tsheet = sheet;
				} else {
					tsheet = workBook.getSheet(sheetNumber - 1);
				}

				HyperLink link = cell.getHyperLink();

				Integer key = Integer.valueOf(link.getLinkString());
				int[] obj = (int[]) bookmarks.get(key);
				int bkSheetNum = obj[0];
				Integer bkSheetNumInt = new Integer(bkSheetNum);
				String bkSheetName = (String) sheetNames.get(bkSheetNumInt);
				int r1 = obj[1];
				// For cells, a first row of 0 becomes 1, so a bookmark {2, 0, 5} on a sheet named
				// 'Data' gives 'Data!1:5'. Image links keep the row as stored.
				if(r1 == 0){
					r1 = 1;
				}
				int r2 = obj[2];

				String s = bkSheetName + "!" + r1 + ':' + r2;
				cell.setHyperLink(factory.createHyperLink(s, null, link.getType()));
				tsheet.addCell(cell);
			}
			// Clearing means the next call handles only links added since this one.
			links.clear();
		}
		if (imageLinks.size() != 0) {
			Enumeration pListKeys = imageLinks.keys();
			while (pListKeys.hasMoreElements()) {
				PictureInfo pi = (PictureInfo) pListKeys.nextElement();
				HyperLink link = pi.getLink();

				int sheetNumber2 = ((Integer) imageLinks.get(pi)).intValue();
				Integer key = Integer.valueOf(link.getLinkString());
				int[] obj = (int[]) bookmarks.get(key);
				int bkSheetNum = obj[0];
				Integer bkSheetNumInt = new Integer(bkSheetNum);
				String bkSheetName = (String) sheetNames.get(bkSheetNumInt);
				String sheetName2 = bkSheetName + "!";
				int r1 = obj[1];
				int r2 = obj[2];

				String s = sheetName2 + r1 + ':' //$NON-NLS-1$
						+ r2;
				HyperLink hlink = factory.createHyperLink(s, null, link.getType());
				ExcelWorkSheet tsheet2 = null;
				if (currentSheetNo == sheetNumber2) {
					tsheet2 = sheet;
				} else {
					tsheet2 = workBook.getSheet(sheetNumber2 - 1);
				}
				writeImageToSheet(tsheet2, pi.getImage(),pi.getLoc(), hlink);
			}
			imageLinks.clear();
		}
	}

	/**
	 * Adds the formula cells and formula images collected per sheet number. With ExcelFormularNull
	 * the table is empty and nothing is written. The time taken is traced at level 5.
	 */
	protected void writeFormulars() throws IOException, DocumentException {
		Hashtable formulars = excelFormular.getFormulars();
		Enumeration fListKeys = formulars.keys();
		int sheetNumber;
		ExcelWorkSheet tsheet = null;

		long s = System.currentTimeMillis();
		while (fListKeys.hasMoreElements()) {
			sheetNumber = ((Integer) fListKeys.nextElement()).intValue();

			if (currentSheetNo == sheetNumber) {
				tsheet = sheet;
			} else {
				tsheet = workBook.getSheet(sheetNumber - 1);
			}
			// The int key is boxed to an Integer, matching the keys being enumerated.
			List l = (List) formulars.get(sheetNumber);
			for (int i = 0; i < l.size(); i++) {
				Object obj = l.get(i);
				if(obj instanceof ExcelCell){
					tsheet.addCell((ExcelCell) obj);
				} else {
					ImageLink imgLink = (ImageLink) obj;
					LocInfo loc = imgLink.getLoc();
					writeImageToSheet(tsheet, imgLink.img, loc, imgLink.getLink());
				}
			}
		}
		long e = System.currentTimeMillis();
		if (JRLog.isTrace(5)) {
			JRLog.trace(5, "Excel handle the formular times("
					+ (e - s) + ")");
		}
	}

	/**
	 * Runs in the render pass only. It computes a shape's two ends in absolute page units from its
	 * attach points, then stores {top y, left x, bottom y, right x} in shapePositions for
	 * makeTable to snap to cells.
	 */
	protected void getShape(DSShape shape){
		int objType = shape.getObjectType();

		int leftTopX = 0;
		int leftTopY = 0;
		int rightBottomX = 0;
		int rightBottomY = 0;
		try {
			// the positions of the two attach points
			leftTopX = getIntPropertyByName(shape, "TopAttachPosX");
			leftTopY = getIntPropertyByName(shape, "TopAttachPosY");
			rightBottomX = getIntPropertyByName(shape, "BottomAttachPosX");
			rightBottomY = getIntPropertyByName(shape, "BottomAttachPosY");
		} catch (ArrayIndexOutOfBoundsException e) {
			// A shape lacking these properties is treated as attached at the origins of its
			// objects.
			rightBottomY = 0;
			rightBottomX = 0;
			leftTopY = 0;
			leftTopX = 0;
		}
		
		int topAttachIndex = shape.getTopAttachIndex();
		int bottomAttachIndex = shape.getBottomAttachIndex();

		// Inside a subreport, the attach indices refer to the vector that getCells(DSSubReport)
		// pushed; otherwise they refer to objects of the enclosing page.
		Vector vObj = null;
		if(pendingStack != null && !pendingStack.empty()){
			vObj = (Vector)pendingStack.peek();
		}
		JRVisiableResult topAttach = null;
		JRVisiableResult bottomAttach = null;
		if (null != vObj && !vObj.isEmpty()) {
			topAttach = (topAttachIndex == -1) ? null
				: (JRVisiableResult) vObj.elementAt(topAttachIndex);
			bottomAttach = (bottomAttachIndex == -1) ? null
				: (JRVisiableResult) vObj.elementAt(bottomAttachIndex);
		} else {
			// look up the attached objects in the page
			if(topAttachIndex != -1 || bottomAttachIndex != -1){
				Containable container = shape.getParent();
				while (!(container instanceof DSPage)) {
					container = ((JRObjectResult) container).getParent();
				}
				topAttach = (topAttachIndex == -1) ? null : (JRVisiableResult) ((DSPage) container).getObject(topAttachIndex);
				bottomAttach = (bottomAttachIndex == -1) ? null : (JRVisiableResult) ((DSPage) container).getObject(bottomAttachIndex);
			}
		}
		// A side with no attached object falls back to the top or bottom of the content band.
		int newLeftTopY = contentTop;
		if (topAttach != null) {
			// a shape attached to a hidden object is not exported
			if(getInvisible(topAttach))
				 return;
			// A section with a start offset has already been partly shown, so the attach point
			// moves up by that offset.
			if(topAttach instanceof DSSection){
				if(((DSSection) topAttach).getStartYPos() > 0){
					leftTopY -= ((DSSection) topAttach).getStartYPos();
				}
			}
			Point point = getLocation(topAttach);
			leftTopX += point.x;
			// Attach coordinates are relative to the attached object, so its absolute location is
			// added.
			newLeftTopY = leftTopY + point.y;
		}
		int newRightBottomY = contentBottom;
		if (bottomAttach != null) {
			if(getInvisible(bottomAttach))
				 return;
			if(bottomAttach instanceof DSSection){ 
				if(objType == 22){
					// a line ending within 0.015 inch of the attached bottom edge ends at that edge
					double bottomHeight = Unit.convertUnitToInch(bottomAttach.getHeight());
					double y = Unit.convertUnitToInch(rightBottomY);
					// For example, a bottom height of 1.000 inch and an end at 0.990 inch snap the
					// end to the bottom.
					if(bottomHeight - y <= 0.015){
						rightBottomY = bottomAttach.getHeight();
					}
				}
				if(((DSSection) bottomAttach).getStartYPos() > 0){
					rightBottomY -= ((DSSection) bottomAttach).getStartYPos();
				}
			}
			Point point = getLocation(bottomAttach);
			rightBottomX += point.x;
			newRightBottomY = rightBottomY + point.y;
		}
		
		if(shapePositions == null){
			shapePositions = new Hashtable();
		}
		Color lineColor = null;
		Color backgroundColor = null;
		// Type 22 has only a line color; other shapes have border and background colors. Each
		// color that is set is registered with the workbook.
		if (objType != 22) {
			lineColor = getColorPropertyByName((JRVisiableResult) shape, "BorderColor");
			backgroundColor = getColorPropertyByName((JRVisiableResult) shape, "Background");
		} else {
			lineColor = getColorPropertyByName((JRVisiableResult) shape, "LineColor");
		}
		if (backgroundColor != null) {
			workBook.registerColor(backgroundColor);
		}
		if (lineColor != null) {
			workBook.registerColor(lineColor);
		}
		// The outermost offset is used, so the stored position is relative to the origin at the
		// bottom of the offset stack.
		Offset offset = (Offset) offsets.elementAt(0);
		shapePositions.put(shape, new int[]{newLeftTopY + offset.dy, leftTopX + offset.dx,
			newRightBottomY + offset.dy, rightBottomX + offset.dx});
	}
	
	/**
	 * Adds the object's own x and y and each container's x and y, with y adjusted by getY for the
	 * parent's start offset, up to the page. The result is the absolute page position.
	 */
	private Point getLocation(JRVisiableResult startResult) {
		Containable parent = startResult.getParent();
		// absolute position in the page
		int x = startResult.getX();
		int y = getY(startResult, parent instanceof JRVisiableResult ? ((JRVisiableResult)parent).getStartYPos() : 0);
		while (!(parent instanceof DSPage)) {
			JRVisiableResult vParent = (JRVisiableResult) parent;
			parent = ((JRObjectResult) parent).getParent();
			x += vParent.getX();
			y += getY(vParent, parent instanceof JRVisiableResult ? ((JRVisiableResult)parent).getStartYPos() : 0);
		}
		return new Point(x, y);
	}
	
	/**
	 * Converts report units to points: inches times 72.
	 */
	protected double unitToPoint(int unit){
		return Unit.convertUnitToInch(unit) * 72;
	}
	
	/**
	 * Builds the drawing for an object whose type has bit 0x10; other objects yield null. The kind
	 * and line-style codes come from the two switches, and style 0 removes the border color. For
	 * types other than 22, the location is widened to cover at least one cell.
	 */
	protected ExcelShapeInfo getShapeProp(DSShape shape, LocInfo info){
		ExcelShapeInfo shapeInfo = null;
		int objType = shape.getObjectType();
		int shapeT = 1;
		int lineStyle = 0;
		if((objType & 0x0010) == 0x0010){// shape
			Color brdColor = null;
			Color bkColor = null;
			double count = 0;
			int style = 0;

			if (objType != 22) {
				brdColor = getColorPropertyByName((JRVisiableResult) shape, "BorderColor");
				bkColor = getColorPropertyByName((JRVisiableResult) shape, "Background");
				count = unitToPoint(getIntPropertyByName((JRVisiableResult) shape, "BorderWidth"));
				style = getIntPropertyByName((JRVisiableResult) shape, "BorderStyle");
			} else {
				brdColor = getColorPropertyByName((JRVisiableResult) shape, "LineColor");
				count = unitToPoint(getIntPropertyByName((JRVisiableResult) shape, "LineWidth"));
				style = getIntPropertyByName((JRVisiableResult) shape, "LineStyle");
			}
			
			// Types not listed keep kind 1.
			switch (objType) {
			case 18:
				shapeT = 4;
				break;
			case 19:
				shapeT = 3;
				break;
			case 20:
				shapeT = 30;
				break;
			case 23:
				shapeT = 2;
				break;
			default:
				break;
			}

			// Styles other than 0, 2, 3 and 4 keep line style 0 and keep the border color.
			switch(style){
			case 0:
				lineStyle = 0;
				brdColor = null;
				break;
			case 2:
				lineStyle = 6;
				break;
			case 3:
				lineStyle = 2;
				break;
			case 4:
				lineStyle = 8;
				break;
			default:
				break;
			}
			
			// a line may stay within one column or row, other shapes need at least one cell
			if(objType != 22){
				// For example, left 3 and right 3 becomes right 4.
				if (info.getLeft() == info.getRight())
					info.setRight((short) (info.getRight() + 1));
				if (info.getTop() == info.getBottom())
					info.setBottom((short) (info.getBottom() + 1));
			}
			
			LineStyle lStyle = factory.createLineStyle(lineStyle);
			lStyle.setColor(brdColor);
			lStyle.setWidth(count);

			shapeInfo = factory.createShapeInfo(shapeT, lStyle);
			shapeInfo.setFill(factory.createColorFill(bkColor));
			if(objType == 20){
				shapeInfo.setRoundBoxCorner(Unit.convertUnitToInch(getIntPropertyByName((JRVisiableResult) shape, "CornerFactor")));
			}else if(objType == 18 && JRLog.isError(2)){
				JRLog.error(2, 2405112);
			}
		}
		return shapeInfo;
	}

	/**
	 * Writes a picture drawn by the image engine, with the given link; missing or zero-size images
	 * are skipped.
	 */
	protected void writePicture(DSPicture picture, LocInfo loc, HyperLink hyperlink) throws IOException, DocumentException {
	    ImageInfo image = imageEngine.getImage(true, false, picture);
	    Image img = image == null ? null : image.getImage();

		if (img == null) 
			return ;
		if (img.getHeight(null) > 0 && img.getWidth(null) > 0) {
			addImageLink(img, loc, hyperlink);
		}
	}

	/**
	 * Same as the variant above, except that the link is looked up from the picture itself.
	 */
	protected void writePicture(DSPicture picture, LocInfo loc) throws IOException, DocumentException {
	    ImageInfo image = imageEngine.getImage(true, false, picture);
	    Image img = image == null ? null : image.getImage();
	    
		if (img == null) 
			return ;
		if (img.getHeight(null) > 0 && img.getWidth(null) > 0) {
			// The link comes from the link communicator, using the picture's condition. A null or
			// empty result leaves the image unlinked; otherwise a link of type 3 is attached.
			String s = (linkCommunicator == null ? null : linkCommunicator.getLinkedInfo(picture.getLinkCondition()));
			HyperLink hlink = null;
			if (s != null && s.length() != 0) {
				hlink = factory.createHyperLink(s, null, 3);
			}
			addImageLink(img, loc, hlink);
		}
	}
	
	protected void writeImage(Image img, LocInfo loc) throws IOException, DocumentException {
		addImageLink(img, loc, null);
	}
	
	protected void writeImageToSheet(Image img, LocInfo loc, HyperLink link) throws DocumentException {
		writeImageToSheet(sheet, img, loc, link);
	}

	/**
	 * Adds the image at the location on the given sheet; a null image adds nothing.
	 */
	private void writeImageToSheet(ExcelWorkSheet target, Image img, LocInfo loc, HyperLink link) throws DocumentException {
		if (img != null) {
			addCell(img);
			ExcelImageInfo ii = factory.createImageInfo(img);
			ii.setLink(link);
			target.addImage(ii, loc);
		}
	}

	/**
	 * Jump-to links (type 8) can only be resolved once the bookmark rows are known, so those
	 * images wait in imageLinks keyed by the current sheet. Other images are written at once.
	 */
	private void addImageLink(Image img, LocInfo loc, HyperLink link) throws DocumentException {
		// images with a jump-to link are written after the bookmarks are known
		if (link != null && link.getType() == 8) {
			PictureInfo pl = new PictureInfo(img);
			pl.setLink(link);
			pl.setLoc(loc);
			imageLinks.put(pl, new Integer(currentSheetNo));
		} else {
			writeImageToSheet(img, loc, link);
		}
	}

	/**
	 * Layout pass: registers a default-width template at the picture's x and, for type 129, its
	 * border color. Render pass: creates a type 2 cell with default width and row height, keeping
	 * the drawn image size as the original size that makeTable uses for spans.
	 */
	private void addPicture(DSPicture picture, int startYPos, int objType) {
		Offset offset = (Offset)offsets.peek();
		int x = picture.getX();
		int offsetX = x + offset.dx;
		if (layoutPass) {
			Long key = cellKey(offsetX, DEFAULT_COL_WIDTH);
			if (tpls.get(key) == null) {						    
				XW cs = new XW(offsetX, DEFAULT_COL_WIDTH);
				tpls.put(key, cs);
			}
			if (objType == 129) {
				getMediaField(picture);
			}
		} else { //render
			int offsetY = getY(picture, startYPos) + offset.dy;

			ImageInfo imgInfo = imageEngine.getImage(true, true, picture);

			Cell cell = new Cell(2, offsetX, offsetY, DEFAULT_COL_WIDTH, DEFAULT_ROW_HEIGHT, imgInfo.getWidth(), imgInfo.getHeight(), picture);
			cellRows.insert(cell);
			cellCols.insert(cell);
		}
		
		
	}
	
	/**
	 * Media fields only contribute their border color in the layout pass.
	 */
	protected void getMediaField(DSPicture picture) {
		Color lineColor = getColorPropertyByName(picture, "BorderColor");
		if (lineColor != null){
			workBook.registerColor(lineColor);
		}
	}

	/**
	 * Reads the image bytes from the record column named by ColumnName and adds the image with a
	 * border. Media type 2 is detected from the bytes, types 0 and 4 are decoded by the AWT
	 * toolkit, and type 1 goes through BitmapReader. Other types, or null data, write nothing.
	 */
	protected void writeMediaField(DSPicture picture, LocInfo loc) throws IOException, DocumentException {
		Image img = null;
		
		int lineStyle = 0;
		// Border width in report units, converted to whole points by truncation.
		int defaultBorderWidth = (int) (Unit.convertUnitToInch(getIntPropertyByName(picture, "BorderWidth")) * 72);
		int[] border = new int[ExcelCache.BORDERLINENAME.length];
		int sum = 0; 
		// Sums all border sides, so a picture with no border gets no border color.
		for (int i = border.length; --i >= 0;) {
			border[i] = getIntPropertyByName(picture, ExcelCache.BORDERLINENAME[i]);
			sum += border[i];
		}
		DbBinary db = (DbBinary) picture.getRecord().getCell(getStringPropertyByName(picture, "ColumnName"));
		if(!db.isNull()){
			//image
			byte[] bytes = db.get();
			int mediaType = ((Integer) picture.getPropertyByName("MediaType").getObject()).intValue();
			if (bytes != null) {
				if (mediaType == 2) {
					mediaType = PictureFileFormatDetector.getPictureFileType(bytes);
				} 
				
				if (toolkit == null) {
					toolkit = Toolkit.getDefaultToolkit();
				}
				// picture type
				if (mediaType == 4 || mediaType == 0) {
					img = toolkit.createImage(bytes);
				} else if (mediaType == 1) {
					BitmapReader br = BitmapReader
							.loadFromBMP(new DataInputStream(
									new ByteArrayInputStream(bytes)));
					if (br != null) {
						img = toolkit.createImage(br.getMemImgSrc());
					}
				}
				
				if (img != null) {
					addCell(img);
				} 
			}
		}
		
		if (img != null) {
			Color lineColor = null;
			if (sum > 0) {
				lineColor = getColorPropertyByName(picture, "BorderColor");
			}
			int dataType = 0;
			// The first non-zero side, checked in index order 2, 1, 0, 3, decides the line style
			// of the whole image border; when all are zero the color is removed.
			if (border[2] != 0) {
				dataType = border[2];
			} else if (border[1] != 0) {
				dataType = border[1];
			} else if (border[0] != 0) {
				dataType = border[0];
			} else if (border[3] != 0) {
				dataType = border[3];
			}
			
			// Values other than 1 to 4 keep line style 0.
			switch (dataType) {
			case 0:
				lineColor = null;
				break;
			case 1:
				lineStyle = 0;
				break;
			case 2:
				lineStyle = 7;
				break;
			case 3:
				lineStyle = 2;
				break;
			case 4:
				lineStyle = 9;
				break;
			default:
				break;
			}
			
			LineStyle lStyle = factory.createLineStyle(lineStyle);
			lStyle.setColor(lineColor);
			lStyle.setWidth(defaultBorderWidth);

			ExcelImageInfo imgInfo = factory.createImageInfo(img);
			imgInfo.setBorderStyle(lStyle);
			sheet.addImage(imgInfo, loc);
		}

	}
	
	private void addCell(Image img) {
	}

	/**
	 * Releases every cache and table and sets them to null, so the exporter cannot be reused
	 * afterwards. When the run was not marked successful, the file written by exportToFile is
	 * deleted.
	 */
	protected void free() throws IOException, DocumentException {
		if (excelCache != null) {
			excelCache.clear();
			excelCache = null;
		}
		
		if(workBook != null){
			workBook.free();
			workBook = null;
		}
		imageEngine = null;
		_commu = null;
		if (records != null) {
			records.removeAllElements();
			records = null;
		}
		if (offsets != null) {
			offsets.removeAllElements();
			offsets = null;
		}
		if (tpls != null) {
			tpls.clear();
			tpls = null;
		}
		if (imageTpls != null) {
			imageTpls.clear();
			imageTpls = null;
		}
		if (cellRows!= null) {
			cellRows.removeAll();
			cellRows = null;
		}
		if (cellCols != null) {
			cellCols.removeAll();
			cellCols = null;
		}
		if (chartInfoStores != null) {
			chartInfoStores.clear();
			chartInfoStores = null;
		}

		if (chartImages != null) {
			chartImages.clear();
			chartImages = null;
		}
		if (chartCells != null) {
			chartCells.clear();
			chartCells = null;
		}
		if (commuInfos != null) {
			commuInfos.removeAllElements();
			commuInfos = null;
		}
		if (chartKeyCounts != null) {
			chartKeyCounts.clear();
			chartKeyCounts = null;
		}
		
		if(shapeInfos != null){
			shapeInfos.clear();
			shapeInfos = null;
		}

		if (partCache != null) {
			partCache.clear();
			partCache = null;
		}
		
		if(shapePositions != null){
			shapePositions.clear();
			shapePositions = null;
		}

		if (bookmarks != null) {
			bookmarks.clear();
			bookmarks = null;
		}
		if (links != null) {
			links.clear();
			links = null;
		}
		if (imageLinks != null) {
			imageLinks.clear();
			imageLinks = null;
		}
		if (pendingPictures != null) {
			pendingPictures.clear();
			pendingPictures = null;
		}
		if(pendingStack != null){
			pendingStack.clear();
			pendingStack = null;
		}
		if (pageSetupCache != null) {
			pageSetupCache.clear();
			pageSetupCache = null;
		}
		if (sheetBackgroundCells != null) {
			sheetBackgroundCells.clear();
			sheetBackgroundCells = null;
		}
		
		// The file is deleted only after the workbook has been freed.
		if (discardOutput && this.outputFileName != null) {
			new File(outputFileName).delete();
		}
	}

	/**
	 * Treats the objects placed directly on a page; sections, shapes and the body are the only
	 * kinds handled here. Shapes are collected and located after all sections, once the content
	 * band is final.
	 */
	protected void getCells(DSPage dspage) throws IOException {
		Vector vShape = new Vector();
		if (!layoutPass) {
			// The render pass starts from the full page height, and each section then narrows the
			// band.
			contentTop = 0;
			contentBottom = pageHeight;
		}
		for (int i = 0; i < dspage.size(); i++) {
			JRObjectResult rst = getRealObject(dspage.getObject(i));
			int objType = rst.getObjectType();
			if(isExport(rst)) {
				// As the casts show, bit 0x200 marks a section, bit 0x10 a shape, and type 262177
				// the body.
				if ((objType & 0x200) == 0x200) {
					getCells((DSSection) rst, 0, false, null);
					if (!layoutPass) {
						treatContentTopAndBottom((DSSection) rst);
					}
				} else if ((objType & 0x10) == 0x10) {
					if (layoutPass) {
						registerSharpColor(rst);
					} else {
						vShape.addElement(rst);
					}
				} else if (objType == 262177) {
					getContainer((DSBody) rst, 0, false, null);
				}
			}
		}
		for (int i = 0; i < vShape.size(); i++) {
			getShape((DSShape) vShape.elementAt(i));
		}
	}

	/**
	 * Type 514 pushes contentTop down to that section's bottom edge; type 517 pulls contentBottom
	 * up to its top edge. For example, a 514 section at y 0 with height 800 makes contentTop 800.
	 */
	protected void treatContentTopAndBottom(DSSection section) {
		int objType = section.getObjectType();
		if (objType == 514) {
			// the content starts below the top margin
			int height = section.getY() + section.getHeight();
			if (height > contentTop) {
				contentTop = height;
			}
		} else if (objType == 517) {
			// the content ends above the bottom margin
			int y = section.getY();
			if (y < contentBottom) {
				contentBottom = y;
			}
		}
	}

	/**
	 * Layout-pass counterpart of getShape's color handling: it only registers the shape's colors
	 * with the workbook.
	 */
	protected final void registerSharpColor(JRObjectResult rst) {
		Color lineColor = null;
		Color bkColor = null;

		if (rst.getObjectType() != 22) {
			lineColor = getColorPropertyByName(rst, "BorderColor");
			bkColor = getColorPropertyByName(rst, "Background");
		} else {
			lineColor = getColorPropertyByName(rst, "LineColor");
		}
		if (bkColor != null) {
			workBook.registerColor(bkColor);
		}
		if (lineColor != null) {
			workBook.registerColor(lineColor);
		}
	}
	
	protected final void getCells(DSSection section, int startYPos,
			boolean isSubReport, JRObjectResult container) {
		getContainer(section, startYPos, isSubReport, container);
	}

	/**
	 * Pushes the container's absolute origin and treats each exported child with the container's
	 * own start offset, then pops. References are replaced by the objects they point to first.
	 */
	protected final void getContainer(DSContainer dsContainer, int startYPos, boolean isSubReport, JRObjectResult container) {
		int regionX = dsContainer.getX();
		int regionY = getY(dsContainer, startYPos);
		offsets.push(new Offset((Offset) offsets.peek(), regionX, regionY));

		startYPos = dsContainer.getStartYPos();
		List l = zOrder(dsContainer.getChildren());
		JRObjectResult rst = null;
		int childrenSize = l.size();
		for (int i = 0; i < childrenSize; i++) {
			rst = getRealObject((JRObjectResult) l.get(i));
			if(isExport(rst)) {
				treatObject(rst, startYPos, isSubReport, container);
			}
		}

		offsets.pop();
	}
	
	/**
	 * Exports a paragraph in one of two ways. It goes child by child, or, when asNotOneObject is
	 * false, text pieces are joined into string cells and the non-text children are treated
	 * afterwards.
	 */
	private void addParagraph(DSParagraph para, int startYPos, boolean isSubReport) {
		if(this.asNotOneObject(para)){
			// every child is exported by itself
			offsets.push(offsets.isEmpty() ? new Offset(para.getX(), getY(para,
					startYPos)) : new Offset((Offset) offsets.peek(), para
					.getX(), getY(para, startYPos)));
			List lst = zOrder(para.getChildren());
			int childrenSize = lst.size();
			startYPos = para.getStartYPos();
			for (int i = 0; i < childrenSize; i++) {
				JRObjectResult result = (JRObjectResult) lst.get(i);
				if(isExport(result)) {
					if (result instanceof DSParagraphText) {
						DSParagraphText pt = (DSParagraphText) result;
						String str = pt.getText();
						if (str != null && str.length() > 0) {
							// A text child is placed at its own position plus its text origin,
							// within the paragraph's offset.
							Offset offset = (Offset)offsets.peek();
							addTextCell(pt.getX() + pt.getTextX() + offset.dx, pt.getY()
									+ pt.getTextY() + offset.dy, pt.getWidth(),
									pt.getHeight(), str, pt);
						}
					} else {
						treatObject(result, startYPos, isSubReport, null);
					}
				}
			}
			offsets.pop();
		}else{
			// the texts are joined into string cells, the other children are exported by themselves
			List lst = zOrder(para.getChildren());
			int y = -1;
			String str = "";
			int childSize = lst.size();
			ArrayList al = new ArrayList(2);
			JRObjectResult result;
			List l = new ArrayList(3);
			List status = new ArrayList(3); // y of the object following each text
			if (childSize <= 0) {
				return;
			}
			List relations = new ArrayList(); // templates already treated
			// Builds parallel lists: l holds the text gathered before each split, status the y of
			// the object that ended it (-1 when it is to be read from the object later), and al
			// the object itself. Each field template counts once. For example, 'Total: ', a
			// non-text field at y 300, then ' units' gives l ['Total: '], status [300] and str '
			// units'.
			for (int i = 0; i < childSize; i++) {
				result = (JRObjectResult) lst.get(i);
				if(isExport(result)) {
					if (result instanceof DSParagraphText) {
						DSParagraphText pt = (DSParagraphText) result;
						String s = pt.getText();
						if (s != null) {
							str += s;
						}
					} else if (result instanceof DSField) {
						DSField fld = (DSField) result;
						Object obj = fld.getTemplate();
						if (!relations.contains(obj)) {
							relations.add(obj);
							// A field with position 2 splits the text the same way a non-text
							// field does; text fields are joined into the string.
							if(CCUtil.getIntPropertyByName(fld, "position") == 2) {
								al.add(fld);
								l.add(str);
								str = "";
								status.add(new Integer(fld.getY()));
							}else{
								if (isTextField(fld)) {
									String s = result.toString();
									if (s != null) {
										str += s;
									}
								} else {
									status.add(new Integer(fld.getY()));
									l.add(str);
									str = "";
									al.add(fld);
								}
							}
						}
					} else {
						status.add(new Integer(-1));
						l.add(str);
						str = "";
						al.add(result);
					}
				}
			}
			int preOffset = 0;
			// Each piece becomes a cell. Its height runs to the y of the object that ended it, and
			// preOffset moves the next piece down by that y.
			for (int j = 0; j < l.size(); j++) {
				String s = (String) l.get(j);
				if(s.length() != 0){
					Offset offset = (Offset)offsets.peek();
					int x = para.getX() + offset.dx;
					int offsetY = getY(para, startYPos) + offset.dy;
					int width = paragraphWidth(s, para, false);
					y = ((Integer)status.get(j)).intValue();
					if(y < 0){
						y = getObjectY((JRObjectResult)al.get(j));
					}
					int height = y - offsetY;
					offsetY += preOffset;
					preOffset = y;
					addParagraphCell(x, offsetY, width, height, s, para);
				}
			}
			// Text after the last split becomes a final cell that reaches down to the paragraph's
			// height.
			if(str.length() != 0){
				Offset offset = (Offset)offsets.peek();
				int x = para.getX() + offset.dx;
				int offsetY = getY(para, startYPos) + offset.dy;
				int width = paragraphWidth(str, para, false);
				offsetY += preOffset;
				addParagraphCell(x, offsetY, width, para.getHeight()-offsetY, str, para);
			}
			// Objects that split the text are exported in the paragraph's coordinate space.
			if(al.size() != 0){
				offsets.push(offsets.isEmpty() ? new Offset(para.getX(), getY(para, startYPos)) : new Offset((Offset) 
						offsets.peek(), para.getX(), getY(para,	startYPos)));
				startYPos = para.getStartYPos();
				for (int i = 0; i < al.size(); i++) {
					JRObjectResult rsto = (JRObjectResult) al.get(i);
					treatObject(rsto, startYPos, isSubReport, null);
				}
				offsets.pop();
			}
			
		} 
	}
	
	/**
	 * Decides whether a paragraph must be exported child by child. It does when the cache says the
	 * paragraph holds a container, when its only child is a field, or when any exported child is
	 * neither text nor a text field without position 2. A paragraph holding only text returns
	 * false.
	 */
	protected boolean asNotOneObject(DSParagraph para) {
		if(excelCache.hasContainer(para))
			return true;
		
		List lst = zOrder(para.getChildren());
		int size = lst.size();
		if(size > 0){
			if(size == 1){
				JRObjectResult res = (JRObjectResult) lst.get(0);
				if (res instanceof DSField)
					return true;
				else
					return false;
			}
			for (int j = 0; j < size; j++) {
				JRObjectResult o = ((JRObjectResult) lst.get(j));
				if(isExport(o)) {
					if (o instanceof DSParagraphText) {
						continue;
					} else if (o instanceof DSField) {
						DSField field = (DSField) o;
						if(CCUtil.getIntPropertyByName(field, "position") == 2)
							return true;
						if(!isTextField(field))
							return true;
					}else{
						return true;
					}
				}
			}
		}
		return false;
	}
		

	/**
	 * Returns the y of a container, section, chart (type 71) or picture; any other object gives 0.
	 */
	private int getObjectY(JRObjectResult res) {
		int objType = res.getObjectType();
		if ((objType & 0x0020) == 0x0020) {
			DSContainer cont = (DSContainer)res;
			return cont.getY();
		} else if (((objType & 0x0200) == 0x0200)) {
			DSSection sec = (DSSection)res;
			return sec.getY();
		} else if ((objType & 0x0040) == 0x0040) {
			if (objType == 71) {
				return ((DSChartPlatform)res).getY();
			}
		} else if ((objType & 0x0080) == 0x0080) {
			return ((DSPicture)res).getY();
		}
		return 0;
	}
	
	/**
	 * With measureText, the width is estimated from the text and FontSize. Otherwise it is the
	 * paragraph width in pixels, capped at Short.MAX_VALUE.
	 */
	private short paragraphWidth(String str, DSParagraph para, boolean measureText) {
		short width;
		int w = para.getWidth();
		if(measureText){
			width = getWidth(str, w, getIntPropertyByName(para, "FontSize"));
		}else{
			int pixelWidth = toPixels(w);
			if (pixelWidth > Short.MAX_VALUE) {
				width = Short.MAX_VALUE;
			} else {
				width = (short)pixelWidth;
			}
		}
		return width;
	}
	
	/**
	 * Registers the non-null entries among the paragraph's colors, which as given here is only
	 * black.
	 */
	protected final void registParagrphColor(DSParagraph para) {
		Color[] colors = getParagraphColor(para);
		for (int i = 0; i < 3; i++) {
			if (colors[i] != null)
				workBook.registerColor(colors[i]);
		}
	}

	/**
	 * Index 0 is the foreground; the other slots stay null here.
	 */
	protected Color[] getParagraphColor(DSParagraph para) {
		Color[] colors = new Color[3];
		colors[0] = Color.black;
		return colors;
	}

	/**
	 * Layout pass: registers the paragraph colors and the template for this x and width. Render
	 * pass: creates a type 0 cell holding the joined text, which fillRecord reads back through
	 * getValue.
	 */
	private void addParagraphCell(int offsetX, int offsetY, int width, int height, String string, DSParagraph para) {
		if(layoutPass){
			this.registParagrphColor(para);
			Long key = cellKey(offsetX, width);
			if (tpls.get(key) == null) {						    
				XW cs = new XW(offsetX, width);
				tpls.put(key, cs);
			}
		}else{
			Cell cell = new Cell(0, offsetX, offsetY, width, height, para);
			cell.setValue(string);
			cellRows.insert(cell);
			cellCols.insert(cell);
		}
	}

    /**
     * Same two-pass pattern for a text piece. The foreground is registered unconditionally and the
     * background only when set.
     */
    private void addTextCell(int offsetX, int offsetY, int width, int height, String str, DSParagraphText pt) {		
		if(layoutPass){
			Color foreColor = getColorPropertyByName(pt, "Foreground");
			Color bkColor = getColorPropertyByName(pt, "Background");
			workBook.registerColor(foreColor);
			if (bkColor != null)
				workBook.registerColor(bkColor);
			Long key = cellKey(offsetX, width);
			if (tpls.get(key) == null) {						    
				XW cs = new XW(offsetX, width);
				tpls.put(key, cs);
			}					
		}else{
			Cell cell = new Cell(0, offsetX, offsetY, width, height, pt);
			cellRows.insert(cell);
			cellCols.insert(cell);
		}
	}

	/**
	 * Dispatches one object by type. Container codes (bit 0x20) are matched by exact value,
	 * followed by sections, charts, pictures, fields that have a start line, controls and user
	 * objects. Unknown types are only printed when that logging is on.
	 */
	protected final void treatObject(JRObjectResult rs, int startYPos,
			boolean isSubReport, JRObjectResult container) {
		int objType = rs.getObjectType();
		
		if ((objType & 0x0020) == 0x0020) {
			switch(objType){
			case 33:
			case 37:
			case 45:	
				getCells((DSSubReport) rs, startYPos, container);
				break;
			case 36:
				addTextObj((DSTextObj) rs, startYPos, isSubReport);
				break;
			case 40:
				addMapCell((DSMap) rs, startYPos, isSubReport);
				break;
			case 262178:
				addParagraph((DSParagraph) rs, startYPos, isSubReport);
				break;
			case 262179:
				getCells((DSTableObject) rs, startYPos, isSubReport, container);
				break;
			case 262183:
				addMultiValueContainer((DSMultiValueContainer)rs, startYPos, isSubReport);
				break;
			case 262184:
				addParameterForm((DSParameterForm) rs, startYPos, isSubReport, container);
				break;
			case 33554465:
				addGoogleMapCell((DSGMap) rs, startYPos, isSubReport);
				break;
			default:
				getContainer((DSContainer) rs, startYPos, isSubReport, container);
				break;			
			}
			
		} else if ((objType & 0x0200) == 0x0200 ) {
			getCells((DSSection) rs, startYPos, isSubReport, container);
		} else if ((objType & 0x0040) == 0x0040) {
			if (objType == 71) {
				addChartCell((DSChartPlatform) rs, startYPos);
			}
		} else if ((objType & 0x0080) == 0x0080) {
			addPicture((DSPicture) rs, startYPos, objType);	
		} else if ((objType & 0x0100) == 0x0100 && ((DSField)rs).getStartLine() != -1) {
			addFieldColumn((DSField) rs, startYPos, isSubReport);
		} else if (objType == 65540) {//filter
			DSFilterControl filter = (DSFilterControl)rs;
			
			int offsetY = getY(filter, startYPos);
			// Controls push their own origin so that addRenderCell can add the render's position
			// to it; add on a Stack pushes onto the top.
			offsets.add(new Offset((Offset)offsets.peek(), filter.getX(), offsetY));
			addRenderCell(filter.getRender());
			offsets.pop();
		} else if (objType == 65541) {//navigation button
			DSNavigateButton navi = (DSNavigateButton)rs;
			
			int offsetY = getY(navi, startYPos);
			offsets.add(new Offset((Offset)offsets.peek(), navi.getX(), offsetY));
			addRenderCell(navi.getRender());
			offsets.pop();
		} else if (objType == 65542) {//slider
			DSSlider slider = (DSSlider)rs;
			
			int offsetY = getY(slider, startYPos);
			offsets.add(new Offset((Offset)offsets.peek(), slider.getX(), offsetY));
			addRenderCell(slider.getRender());
			offsets.pop();
		} else if (objType == 4096) {
			addUdoCell((JRVisiableResult) rs, startYPos);
		} else if (JRLog.isAd()){
			JRLog.print("Now, can not treat this object : " + rs
					+ " its type is : " + objType + " its parent is : "
					+ rs.getParent());
		}
	}

	/**
	 * When the title is shown, its rectangle becomes a type 5 cell holding a ready-made text cell
	 * with the title's font, alignment, underline and colors. Either way, the form's children
	 * follow through getContainer.
	 */
	private void addParameterForm(DSParameterForm para, int parentStartYPos,
			boolean isSubReport, JRObjectResult container) {
		if (getNewBoolean(para, "IsShowTitle")) {

			// The offset is computed directly rather than pushed, since only the title uses it.
			Offset offset = new Offset((Offset) offsets.peek(), para.getX(), getY(para, parentStartYPos));
			Rectangle titleRec = para.getTitleRec();
			int newX = titleRec.x + offset.dx;
			int newWidth = titleRec.width;
			Color titleBackground = getNewColorProperty(para, "TitleBackground");
			Color titleForeground = getNewColorProperty(para, "TitleForeground");
			if (layoutPass) {
				if (titleBackground != null) {
					workBook.registerColor(titleBackground);
				}
				workBook.registerColor(titleForeground);
				Long key = cellKey(newX, newWidth);
				if (tpls.get(key) == null) {
					XW cs = new XW(newX, newWidth);
					tpls.put(key, cs);
				}
			} else {
				int newY = titleRec.y + offset.dy;
				int newHeight = titleRec.height;
				Font titleFnt = para.getTitleFont();
				String titleText = getNewStringProperty(para, "TitleText");
				boolean titleUnderline = getNewBoolean(para, "TitleUnderline");
				int titleAlignment = getNewIntProperty(para, "TitleHorizontalAlignment");
				ReadyTextCell rtc = new ReadyTextCell(titleText, titleFnt, titleAlignment, titleUnderline, titleBackground, titleForeground);
				Cell titleCell = new Cell(5, newX, newY, newWidth, newHeight, rtc);
				cellRows.insert(titleCell);
				cellCols.insert(titleCell);
			}
		}
		
		getContainer(para, parentStartYPos, isSubReport, container);
	}

	/**
	 * Reads the property value as a Number and narrows it to int.
	 */
	protected int getNewIntProperty(JRVisiableResult para, String property) {
		return ((Number) para.getPropertyByName(property).getObject()).intValue();
	}
	
	protected boolean getNewBoolean(JRObjectResult para, String property) {
		return ((Boolean) para.getPropertyByName(property).getObject()).booleanValue();
	}

	protected Color getNewColorProperty(JRVisiableResult para, String property) {
		return (Color) para.getPropertyByName(property).getObject();
	}
	
	protected String getNewStringProperty(JRVisiableResult para, String property) {
		return (String) para.getPropertyByName(property).getObject();
	}
	
	/**
	 * Controls take one default-width column in the layout pass. In the render pass they become a
	 * type 2 cell sized like the render.
	 */
	private void addRenderCell(Render render) {
		Offset offset = (Offset)offsets.peek();
		int newX = render.getX() + offset.dx;
		if (layoutPass) {
			Long key = cellKey(newX, DEFAULT_COL_WIDTH);
			if (tpls.get(key) == null) {						    
				XW cs = new XW(newX, DEFAULT_COL_WIDTH);
				tpls.put(key, cs);
			}
		} else { //render
			int newY = render.getY() + offset.dy;
			Cell cell = new Cell(2, newX, newY, DEFAULT_COL_WIDTH, DEFAULT_ROW_HEIGHT, render.getWidth(), render.getHeight(), render);
			cellRows.insert(cell);
			cellCols.insert(cell);
		}
	}
	
	/**
	 * Maps follow the picture pattern: a default-width template, then a type 2 cell with the map's
	 * size as its original size. writeObj later draws the map into an image.
	 */
	private void addMapCell(DSMap map, int startYPos, boolean isSubReport) {
		Offset offset = (Offset)offsets.peek();
		int newX = map.getX() + offset.dx;
		if (layoutPass) {
			Long key = cellKey(newX, DEFAULT_COL_WIDTH);
			if (tpls.get(key) == null) {						    
				XW cs = new XW(newX, DEFAULT_COL_WIDTH);
				tpls.put(key, cs);
			}
		} else { 
			int newY = getY(map, startYPos) + offset.dy;
			int newWidth = map.getWidth();
			int newHeight = map.getHeight();
			Cell cell = new Cell(2, newX, newY, DEFAULT_COL_WIDTH, DEFAULT_ROW_HEIGHT, newWidth, newHeight, map);
			cellRows.insert(cell);
			cellCols.insert(cell);
		}
	}
	
	private void addGoogleMapCell(DSGMap map, int startYPos, boolean isSubReport) {
		Offset offset = (Offset)offsets.peek();
		int newX = map.getX() + offset.dx;
		if (layoutPass) {
			Long key = cellKey(newX, DEFAULT_COL_WIDTH);
			if (tpls.get(key) == null) {						    
				XW cs = new XW(newX, DEFAULT_COL_WIDTH);
				tpls.put(key, cs);
			}
		} else { 
			int newY = getY(map, startYPos) + offset.dy;
			int newWidth = map.getWidth();
			int newHeight = map.getHeight();
			Cell cell = new Cell(2, newX, newY, DEFAULT_COL_WIDTH, DEFAULT_ROW_HEIGHT, newWidth, newHeight, map);
			cellRows.insert(cell);
			cellCols.insert(cell);
		}
	}

	/**
	 * Only list and drop-down renders that have values produce a cell. y here is the container's
	 * own y plus the offset, without getY.
	 */
	private void addMultiValueContainer(DSMultiValueContainer mvc, int startYPos, boolean isSubReport) {
		Render render = mvc.getRender(); 
		Offset offset = (Offset)offsets.peek();
		
		int x = mvc.getX() + offset.dx;
		int y = mvc.getY() + offset.dy;
		int newWidth = mvc.getWidth();
		int newHeight = mvc.getHeight();
		if (render instanceof RenderList) {
			List test = ((RenderList) render).getValues();
			if(test != null && test.size() != 0){
				addMultiValueCell(x, y, newWidth, newHeight, mvc);
			}
		} else if (render instanceof RenderDropDownList) {
			List test = ((RenderDropDownList) render).getValues();
			if(test != null && test.size() != 0){
				addMultiValueCell(x, y, newWidth, newHeight, mvc);
			}
		} else if (JRLog.isAd()) {
			JRLog.print("Now can not treat the render type : " + render
					+ " in multivalue when export to excel 2000");
		}
	}

	/**
	 * The foreground is fixed to black, matching the multi-value branch of fillRecord.
	 */
	private void addMultiValueCell(int offsetX, int offsetY, int width, int height, DSMultiValueContainer mvc) {
		if(layoutPass){
			Color foreColor = Color.black;
			Color bkColor = getColorPropertyByName(mvc, "Background");
			workBook.registerColor(foreColor);
			if (bkColor != null)
				workBook.registerColor(bkColor);
			Long key = cellKey(offsetX, width);
			if (tpls.get(key) == null) {						    
				XW cs = new XW(offsetX, width);
				tpls.put(key, cs);
			}					
		}else{
			Cell cell = new Cell(0, offsetX, offsetY, width, height, mvc);
			cellRows.insert(cell);
			cellCols.insert(cell);
		}
		
	}
	
	/**
	 * True only when all three bits of 0x2c are set in the type.
	 */
	protected boolean isGroup(JRObjectResult result){
		return (result.getObjectType() & 0x002c) == 0x002c;
	}
	
	/**
	 * Walks the visible rows of a table, with offsets three levels deep inside: table, row, then
	 * table cell. Fields with a start line go through addFieldCell, clipped to the table cell's
	 * size; other objects go through treatObject. In the render pass, the groups of a table with
	 * sub-summaries are passed to the formula handler.
	 */
	protected void getCells(DSTableObject table, int startYPos, boolean isSubReport, JRObjectResult container) {
		VisibleRowTable vTable = VisibleRowTable.getInstance(table, excelCache, (byte) 1);
		offsets.push(new Offset((Offset) offsets.peek(), table.getX(), getY(table, startYPos)));
		int tableStartYPos = table.getStartYPos();
		
		boolean hasSubSummary = excelFormular.hasSubSummary(table);
		while (vTable.hasMoreChild()) {
			LogicObj obj = vTable.nextChild();
			if(obj.getType() == 0) {// table row
				excelFormular.hasSubSummary(table);
				
				LogicRow row = (LogicRow) obj;
				
				offsets.push(new Offset((Offset) offsets.peek(), row.getX(), row.getY()));
				while (row.hasMoreChild()) {
					TableCellWrap cell = row.nextChild();
					offsets.push(new Offset((Offset) offsets.peek(), cell.getX(), cell.getY()));
					List tree = cell.getChildren();
					
					int logicSize = tree.size();
					int width = cell.getWidth();
					int height = cell.getHeight();
					for (int j = 0; j < logicSize; j++) {
						JRObjectResult rsts = getRealObject((JRObjectResult) tree.get(j));
						if ((rsts.getObjectType() & 0x0100) == 0x0100) {
							DSField field = (DSField) rsts;
							if (field.getStartLine() != -1) {
								addFieldCell(field, width, height, tableStartYPos);
							}
						} else {
							treatObject(rsts, startYPos, false, cell.getDSCell());
						}
					}
					offsets.pop();
				}
				offsets.pop();
			} else if (obj.getType() == 1) {// table group
				if (hasSubSummary) {
					if (!layoutPass) {// render
						DSGroup group = ((LogicGroup) obj).getGroup();
						excelFormular.getNotColumnedSubSum(group);
					}
				}
			}
		}
		offsets.pop();
		excelFormular.hasSubSummary(container);
	}
    
	/**
	 * Like addPicture, except that an x between 1 and 120 snaps to the column start and is added
	 * to the width, and the size is clipped to maxWidth and maxHeight.
	 */
	private void addPictureCell(DSPicture picture, int startYPos, int objType, int maxWidth, int maxHeight) {
		Offset offset = (Offset)offsets.peek();

		int x = picture.getX();
		int preOffset = 0;
		if (x <= 120 && x > 0) {// a small x moves to the column start
			preOffset = x;
			x = 0;
		}
		int offsetX = x + offset.dx;
		if (layoutPass) {
			Long key = cellKey(offsetX, DEFAULT_COL_WIDTH);
			if (tpls.get(key) == null) {						    
				XW cs = new XW(offsetX, DEFAULT_COL_WIDTH);
				tpls.put(key, cs);
			}
			if (objType == 129) {
				getMediaField(picture);
			}
		} else { //render
			int offsetY = getY(picture, startYPos) + offset.dy;

			ImageInfo imgInfo = imageEngine.getImage(true, true, picture);
			int newWidth = imgInfo.getWidth() + preOffset;
			int newHeight = imgInfo.getHeight();
			if (newWidth > maxWidth || newHeight > maxHeight) {
				if (newWidth > maxWidth)
					newWidth = maxWidth;
				if (newHeight > maxHeight)
					newHeight = maxHeight;
			}
			Cell cell = new Cell(2, offsetX, offsetY, DEFAULT_COL_WIDTH, DEFAULT_ROW_HEIGHT, newWidth, newHeight, picture);
			cellRows.insert(cell);
			cellCols.insert(cell);
		}
	}	
		
	/**
	 * isText is true here for fields that isTextField rejects. Those get their render prepared and
	 * become type 4 image cells with their own width and height; text fields become type 0 cells.
	 * Both passes compute the same x and width, so makeCellCol finds the template.
	 */
	private void addFieldCell(DSField field, int maxWidth, int maxHeight, int startYPos) {
		boolean isText = !isTextField(field);
		if (isText) { // isText==true(image)
			excelCache.getRender(field);
		}
		Offset offset = (Offset)offsets.peek();
		int width = getIntPropertyByName(field, "Width");
		if (width <= 0 || isText) {
			width = field.getWidth();
		}
		
		if (width <= 0)
			width = field.getWidth();

		int x = field.getX();
		// For example, x 100 becomes 0.
		if (x <= 120 && x > 0) {// a small x moves to the cell start
			x = 0;
		}
		
		// a small gap to the cell end is added to the width
		if (x + width < maxWidth) {
			// A gap under 120 between the field's end and the table cell's end is absorbed:
			// maxWidth 2000, x 0 and width 1900 gives width 2000.
			int lastWidth = maxWidth - x - width;
			if (lastWidth < 120)
				width += lastWidth;
		}
		
		int offsetX = x + offset.dx;
		if (layoutPass) {
			this.registerFieldColor(field);
			Long key = cellKey(offsetX, width);
			if (tpls.get(key) == null) {
				XW cs = new XW(offsetX, width);
				tpls.put(key, cs);
				if(isText) {
					imageTpls.put(key, cs);
				}
			}
		} else { //render
			int height = getIntPropertyByName(field, "Height");
			if (height <= 0 || isText) {
				height = field.getHeight();
			}
			
			int y = getY(field, startYPos);
			if (y > 0 && y <= 120) {// a small y moves to the cell start
				y = 0;
			}
			int offsetY = y + offset.dy;
			Cell cell;
			if (isText) {
				// Image fields may not be taller than their table cell.
				if (height > maxHeight) {
					height = maxHeight;
				}
				cell = new Cell(4, offsetX, offsetY, width, DEFAULT_ROW_HEIGHT, width, height, field);
			} else {
				cell = new Cell(0, offsetX, offsetY, width, height, field);
				if (field instanceof DSDBField) {
					cell.isDBField = true;
				}
			}
			cellRows.insert(cell);
			cellCols.insert(cell);
			
			// Database fields are also passed to the summary hook.
			if(cell.isDBField){
				addSummary((DSDBField) field, true, cell);
			}
		}
	}
	
	/**
	 * A hyperlink object without a display image is exported as a text cell of its own width. Any
	 * other user object becomes an image cell of default width, registered in imageTpls so that
	 * wide images widen their column.
	 */
	private void addUdoCell(JRVisiableResult udo, int startYPos) {
		Offset offset = (Offset)offsets.peek();
		int x = udo.getX();
		int offsetX = x + offset.dx;
		boolean isText = false;// for text wrap
		int width = 0;
		// a hyperlink without display image is exported as text
		if (udo instanceof JHyperLinkRslt
				&& udo.getPropertyByName("displayImage").getObject() == null) {
			isText = true;
			width = udo.getWidth();
		} else {
			width = DEFAULT_COL_WIDTH;
		}
		if (layoutPass) {
			this.registerUDOColor(udo);
			Long key = cellKey(offsetX, width);
			if (tpls.get(key) == null) {						    
				XW cs = new XW(offsetX, width );
				tpls.put(key, cs);
				if(!isText) {
					imageTpls.put(key, cs);
				}
			}
		} else { //render
			Cell cell;
			if (isText) {
				cell = new Cell(0, offsetX, getY(udo, startYPos)+ offset.dy, width, udo.getHeight(), udo);
			} else {
				cell = new Cell(2, offsetX, getY(udo, startYPos)+ offset.dy, width, DEFAULT_ROW_HEIGHT, udo.getWidth(), udo.getHeight(), udo);
			}
			cellRows.insert(cell);
			cellCols.insert(cell);
		}
	}
	
	/**
	 * register the colors of an UDO to the workbook
	 * @param udo
	 */
	protected final void registerUDOColor(JRVisiableResult udo) {
		// Hyperlinks without an image register their foreground and, when set, their background;
		// everything else registers black.
		if (udo instanceof JHyperLinkRslt) {
			Image img = (Image) udo.getPropertyByName("displayImage").getObject();
			if (img == null) {
				Color foreColor = (Color) udo.getPropertyByName("foreground")
						.getObject();
				Color bkColor = (Color) udo.getPropertyByName("background")
						.getObject();
				workBook.registerColor(foreColor);
				if (bkColor != null)
					workBook.registerColor(bkColor);
			} else {
				workBook.registerColor(Color.black);
			}
		} else {
			workBook.registerColor(Color.black);
		}
	}
	
	/**
	 * Layout pass: registers a template and builds the Excel chart description, or keeps the error
	 * image when building fails, under a key from getChartInfoKey. Render pass: creates a type 1
	 * cell whose location makeTable fills in. The key counts repeats at one position, so both
	 * passes must meet charts in the same order.
	 */
	private void addChartCell(final DSChartPlatform chart, int startYPos) {
		Offset offset = (Offset)offsets.peek();
		int x = getIntPropertyByName(chart, "X");
		
		int offsetX = x + offset.dx;
		if (layoutPass) {
			Long key = cellKey(offsetX, DEFAULT_COL_WIDTH);
			if (tpls.get(key) == null) {						    
				XW cs = new XW(offsetX, DEFAULT_COL_WIDTH);
				tpls.put(key, cs);
				
			}
			
			V8ExcelChart writer = new V8ExcelChart(factory.getChartFactory(), excelCache);
			String key1 = getChartInfoKey(chart);
			writer.createChartInfo(chart);
			if(writer.isError()){
				chartImages.put(key1, writer.getErrorImage());
			}else{
				ChartInfoStore store = new ChartInfoStore();
				store.chartInfo = writer.getChartInfo();
				chartInfoStores.put(key1, store);
			}
		} else {
			int newY = getY(chart, startYPos) + offset.dy;
			Cell cell = new Cell(1, offsetX, newY, DEFAULT_COL_WIDTH, DEFAULT_ROW_HEIGHT, chart);
			cellRows.insert(cell);
			cellCols.insert(cell);
		}
	}
	
	/**
	 * Chart description plus the location assigned in makeTable and moved to the written row by
	 * writeObj.
	 */
	class ChartInfoStore{
		ChartInfo chartInfo;
		LocInfo location;
	}

	/**
	 * Treats a subreport's children with the subreport's start offset. Sections and visible groups
	 * are collected, in child order, into a vector on pendingStack, so getShape can resolve attach
	 * indices against it. Shapes are located after all children, and then the vector and the
	 * offset are popped.
	 */
	protected void getCells(DSSubReport report, int startYPos, JRObjectResult container) {
		Vector vec = new Vector();
		List vShape = new ArrayList();
		
		if (pendingStack == null) {
			pendingStack = new Stack();
		}

		pendingStack.push(vec);
		offsets.push(new Offset((Offset) offsets.peek(), report.getX(), getY(report, startYPos)));

		startYPos = report.getStartYPos();
		List childrens = zOrder(report.getChildren());
		int childSize = childrens.size();
		
		for (int i = 0; i < childSize; i++) {
			JRObjectResult rst = getRealObject((JRObjectResult) childrens.get(i));
			int objType = rst.getObjectType();
			if(isExport(rst)) {
				if ((objType & 0x200) == 0x200) {//section
					getCells((DSSection) rst, startYPos, true, report);
				} else if (objType == 262177) {
					getContainer((DSBody) rst, startYPos, true, report);
				} else if (rst instanceof DSContainer) {
					if (objType == 262179) {
						getCells((DSTableObject) rst, startYPos, true, report);
					} else {
						getContainer((DSContainer) rst, startYPos, true, report);
					}
				} else if ((objType & 0x10) == 0x10) {
					if (layoutPass) {
						registerSharpColor(rst);
					} else {
						vShape.add(rst);
					}
				} else {
					treatObject(rst, startYPos, true, report);
				}
				
			}
			// the shapes find their attached objects in this vector
			if (!getInvisible(rst)) {
				if ((objType & 0x200) == 0x200 || rst instanceof DSGroup)
					vec.addElement(rst);
			} else {
				// Invisible sections still take a slot, which keeps the indices aligned; invisible
				// groups do not.
				if ((objType & 0x200) == 0x200)
					vec.addElement(rst);	
			}
		}

		for (int i = 0; i < vShape.size(); i++) {
			getShape((DSShape) vShape.get(i));
		}
		
		pendingStack.pop();
		offsets.pop();
	}

	/**
	 * Field placement outside tables. It uses the same template and cell logic as addFieldCell but
	 * without snapping or clipping, and summaries are skipped for fields inside a crosstab.
	 */
	private void addFieldColumn(DSField field, int startYPos, boolean isSubReport) {
		Offset offset = (Offset)offsets.peek();
		int width = getIntPropertyByName(field, "Width");
		if (width <= 0)
			width = field.getWidth();
		
		boolean isText = !isTextField(field);
		if (width <= 0)
			width = field.getWidth();
		
		int x = field.getX();
		int offsetX = x + offset.dx;
		if (layoutPass) {
			this.registerFieldColor(field);
			Long key = cellKey(offsetX, width);
			if (tpls.get(key) == null) {						    
				XW cs = new XW(offsetX, width);
				tpls.put(key, cs);
				if(isText) {
					imageTpls.put(key, cs);
				}
			}
		} else { //render
			int y = getY(field, startYPos);			
			int offsetY = y + offset.dy;
			int height = getIntPropertyByName(field, "Height");
			if (height <= 0)
				height = field.getHeight();
			
			Object fieldValue = field;
			Cell cell;
			if (isText) {
				cell = new Cell(4, offsetX, offsetY, width, DEFAULT_ROW_HEIGHT, width, height, fieldValue);
			} else {
				cell = new Cell(0, offsetX, offsetY, width, height, fieldValue);
			}
			if(field instanceof DSDBField){
				cell.isDBField = true;
			}
			cellRows.insert(cell);
			cellCols.insert(cell);
			
			if(cell.isDBField && !(field.getParent() instanceof DSCrossTab)){
				addSummary((DSDBField) field, isSubReport, cell);
			}
		}
	}

	/**
	 * Packs x into the high 32 bits and the width into the low ones: x 1 and width 3800 give
	 * 4294971096. longToInt recovers the width.
	 */
	private Long cellKey(int x, int cellWidth) {
		long key = ((long)x << 32) + cellWidth;
		return new Long(key);
	}

	/**
	 * Hook for summary handling of database fields; it is empty here.
	 */
	protected void addSummary(DSDBField field, boolean isSubReport, Cell sumCell) {
	}
	
	/**
	 * Registers the field's three colors (the second only when set) and its pattern color.
	 */
	protected final void registerFieldColor(DSField field) {
		Color[] colors = excelCache.getFieldColor(field);
		workBook.registerColor(colors[0]);
		if (colors[1] != null)
			workBook.registerColor(colors[1]);
		workBook.registerColor(colors[2]);
		
		Color patternColor = excelCache.getPatternColor(field);
		if(patternColor != null){
			workBook.registerColor(patternColor);
		}
	}
	
	private void addTextObj(DSTextObj rsto, int startYPos, boolean isSubReport) {
		getContainer((DSContainer) rsto, startYPos, isSubReport, null);
	}

	/**
	 * Assigns a column number to each template. Templates are sorted by x, narrower first on ties,
	 * then grouped greedily: the leftmost unassigned one opens a column. Every template that
	 * starts left of its center, or ends before its right edge plus half its own width, joins that
	 * column. The opening width is capped at DEFAULT_COL_WIDTH for this test.
	 */
	protected void makeTpls() {
		int tplsNum = tpls.size();
		int tplsImage = imageTpls.size();
		if(tplsNum < 1 && tplsImage < 1)
			return;
		
		XW[] spans = new XW[tplsNum];
		int index = 0;
		Enumeration e = tpls.elements();
		while (e.hasMoreElements()) {
			XW cs = (XW) e.nextElement();
			// Insertion sort, the cell with least position will be the first in
			// the list
			// When two cell locate in the same column, the thinner column will be
			// the first in the list
			int j = 0;
			while ((j < index)
					&& (cs.x >= spans[j].x)
					&& ((cs.x != spans[j].x) || (cs.w <= spans[j].w))) {
				j++;
			}
			System.arraycopy(spans, j, spans, j + 1, index - j);
			spans[j] = cs;
			index++;
		}
		// tpls is refilled with column numbers under the same keys. With fewer than two templates
		// it stays empty, and makeCellCol then puts every cell into the first column it builds.
		this.tpls.clear();

		if (index > 1) {// at least 2 columns
			// For example, take A at x 0 width 2000, B at x 500 width 1000 and C at x 2500 width
			// 1500. A opens column 0 with center 1000 and right 2000, B starts left of 1000 and
			// joins it, and C fails both tests and opens column 1.
			XW cs = spans[0];
			while (cs != null) {
				int width = cs.w > DEFAULT_COL_WIDTH ? DEFAULT_COL_WIDTH : cs.w;
				int center = cs.x + (width / 2);
				int right = cs.x + width;
				XW[] others = new XW[spans.length];

				// map the template to the current column number
				tpls.put(this.cellKey(cs.x, cs.w), new Integer(colCount));
				for (int j = 0; j < index; j++) {
					int offset = spans[j].w / 2;
					if (spans[j].x < center
							|| spans[j].x + spans[j].w < right + offset) {
						// this template belongs to the same column
						tpls.put(cellKey(spans[j].x, spans[j].w), new Integer(colCount));
						if(j != 0)
							System.arraycopy(spans, 0, others, 0, j);
						System.arraycopy(spans, j + 1, others, j, spans.length - 1 - j);
						spans = others;
						index--;
						// The joined template is removed and the array shifted left, so j steps
						// back to revisit the same slot. The outer loop ends when slot 0 is empty.
						j--;
					}
				}
				cs = spans[0];
				colCount++;
			}
			// images wider than their column shift the following columns
			if(tplsImage > 0) {
				int add = 0;
				// max image width and max other width of each column
				int[] maxIsWidth = new int[colCount], maxFSWidth = new int[colCount];
				// template keys of each column
				ArrayList[] vecIsCS = new ArrayList[colCount], vecFSCS = new ArrayList[colCount];
				Enumeration te = imageTpls.keys();
				while (te.hasMoreElements()) {
					Long keyObj = (Long)te.nextElement();
					int key = longToInt(keyObj);
					// Image templates are taken out of tpls while the other widths are measured,
					// so maxFSWidth sees only non-image templates; they are put back afterwards.
					int tplIndex = ((Integer)tpls.remove(keyObj)).intValue();
					if(maxIsWidth[tplIndex] < key)
						maxIsWidth[tplIndex] = key;
					
					ArrayList cs2;
					if (vecIsCS[tplIndex] == null){
						cs2 = new ArrayList();
					}else{
						cs2 = vecIsCS[tplIndex];
					}
					cs2.add(keyObj);
					vecIsCS[tplIndex] = cs2;
					imageTpls.put(keyObj, new Integer(tplIndex));
				}
				Enumeration enum2 = tpls.keys();
				while (enum2.hasMoreElements()) {
					Long keyObj = (Long)enum2.nextElement();
					int key = longToInt(keyObj);
					int tplIndex = ((Integer)tpls.get(keyObj)).intValue();
					if(maxFSWidth[tplIndex] < key)
						maxFSWidth[tplIndex] = key;
					ArrayList cs2;
					if (vecFSCS[tplIndex] == null){
						cs2 = new ArrayList();
					}else{
						cs2 = vecFSCS[tplIndex];
					}
					cs2.add(keyObj);
					vecFSCS[tplIndex] = cs2;
				}
				//move the image templates back
				te = imageTpls.keys();
				while (te.hasMoreElements()) {
					Object keyObj = te.nextElement();
					Object tplIndex = imageTpls.remove(keyObj);
					tpls.put(keyObj, tplIndex);
				}
				
				// A column whose widest image exceeds its widest other content by at least one
				// default width pushes all later columns right by that many columns. For example,
				// an image of 9000 and fields of 1000 leave 8000, which is 2 whole columns of
				// 3800.
				for(int i = 0; i < colCount; i++){
					int widthImg = maxIsWidth[i], widthFull = maxFSWidth[i];
					if(widthImg > 0){
						int moveCol = 0;
						if(widthFull > 0 ){
							widthImg -= widthFull;
						}
						if(widthImg > 0){
							moveCol = widthImg / DEFAULT_COL_WIDTH;
						}
						if(moveCol > 0){
							add += moveCol;
							int temp = i + 1;
							while(temp < colCount){// move the following columns
								ArrayList columnKeys = vecIsCS[temp];
								if(columnKeys != null){
									for(int a = 0; a < columnKeys.size() ; a++){
										Object keyo = columnKeys.get(a);
										int index2 = ((Integer)tpls.get(keyo)).intValue() + moveCol;
										tpls.put(keyo, new Integer(index2));
									}
								}
								
								columnKeys = vecFSCS[temp];
								if(columnKeys != null){
									for(int a = 0; a < columnKeys.size() ; a++){
										Object keyo = columnKeys.get(a);
										int index2 = ((Integer)tpls.get(keyo)).intValue() + moveCol;
										tpls.put(keyo, new Integer(index2));
									}
								}
								temp ++;
							}
						}
					}
				}
				colCount += add;
			}
		}
	}
	
	/**
	 * Low 32 bits of a template key, which is its width.
	 */
	private int longToInt(Long l) {
		return (int)l.longValue();
	}

	/**
	 * Builds the cell grid for the render pass, then the records. Rows come from getRecord and
	 * columns from makeCellCol. Each row cell goes to the column it was found in, or to the next
	 * free slot if that column has already been passed. Charts and images then widen the grid,
	 * shapes are snapped to cell edges, and makeTable1 emits the records.
	 */
	protected void makeTable() throws IOException, JRStopEngineException {
		// create the table layout
		int chartNum = 0;
		this.maxRowCells = 0;

		TableRow table = new TableRow(1024);
		TableCol colTable = new TableCol(16);

		// Create row info
		while (cellRows.length > 0) {
			// Each iteration takes the first remaining cell as a row seed, and getRecord removes
			// the cells that join it.
			Cell cell = cellRows.getCell(0);
			cellRows.delete(0);
			table.add(this.getRecord(cellRows, cell));
		}

		// Create column info
		for (int i = 0; i <= colCount; i++) {
			// Columns are built for each index up to and including colCount, as long as cells
			// remain.
			if (cellCols.length != 0) {
				colTable.add(makeCellCol(i));
			}
		}

		int colColumns = colTable.length;

		// the minimal column widths
		int[] colTmpWidths = new int[colColumns];
		// Column widths recorded by each CellCol; they measure how many columns a chart or image
		// covers.
		for (int v = 0; v < colColumns; v++) {
			colTmpWidths[v] = colTable.cellcol[v].minWidth;
		}

		// place every cell of the rows into its column
		int rows = table.length;
		Cell[][] tplTable = new Cell[rows][colColumns];
		Cell cellTemp = emptyCell;
		// For each cell of a row, the columns are searched in order for that same cell. Once
		// found, it is removed from its column so it cannot match twice.
		for (int rowNum = 0; rowNum < rows; rowNum++) {
			CellRow tempCellRow = table.row[rowNum];
			int columnNum = 0;// the column where next cell located
			for (int a = 0; a < tempCellRow.length; a++) {
				cellTemp = tempCellRow.getCell(a);
				Cell tempCell = emptyCell;
				for (int k = 0; k < colColumns; k++) {
					CellCol nextTempCol = colTable.cellcol[k];
					tempCell = emptyCell;
					for (int j = 0; j < nextTempCol.length; j++) {
						Cell tempCell2 = nextTempCol.col[j];
						if (cellTemp.equals(tempCell2)) {
							// A cell whose column lies right of the last placed cell keeps its
							// column. Otherwise it takes the next slot, doubling the row's array
							// when full.
							if (k > columnNum) { // the cell not occupy the former columns
								if (tempCell2.type == 1 || tempCell2.type == 2 || tempCell2.type == 3)
									chartNum++;
								tplTable[rowNum][k] = tempCell2;
								columnNum = k;
								columnNum++;
							} else {
								try {
									if (tempCell2.type == 1 || tempCell2.type == 2
											|| tempCell2.type == 3 || tempCell2.type == 4)
										chartNum++;
									
									if (columnNum == tplTable[rowNum].length) {
										Cell[] tempTable2 = new Cell[2 * columnNum];
										System.arraycopy(tplTable[rowNum], 0, tempTable2, 0,
												tplTable[rowNum].length);
										tplTable[rowNum] = tempTable2;
									}
									tplTable[rowNum][columnNum++] = tempCell2;
								} catch (Exception e) {
									if (JRLog.isError(2)) {
										JRLog.error(2, e);
									}
									if (listeners != null) {
										for (int b = 0; b < listeners.length; b++) {
											listeners[b].noteError(Thread.currentThread(), e, 0, "");
										}
									}
								}
							}
							tempCell = tempCell2;
							colTable.cellcol[k].delete(j);
							break;
						}
					}
					if(!tempCell.equals(emptyCell)){
						break;
					}
				}
			}
			maxRowCells = maxRowCells > columnNum ? maxRowCells : columnNum;
		}
		this.rowCount = table.length;

		// process the cells crossing columns or rows
		if (chartNum > 0) {
			int charts = chartNum;
			// Spanning cells are handled row by row and column by column until all have been seen.
			// Each one replaces tplTable with a larger copy, so later rows are read from the new
			// grid.
			mainloop: for (int r = 0; r < rowCount; r++) {
				int rowspan = 0;
				for (int c = 0; c < tplTable[r].length; c++) {
					if (charts <= 0)
						break mainloop;
					Cell cell = tplTable[r][c];
					if (cell != null) {
						if (cell.type == 1) {// chart
							DSChartPlatform chart = (DSChartPlatform) cell.obj;
							hasChart = true;
							int c_temp = c;
							int r_temp = r;
							int chartWidth = getIntPropertyByName(chart, "Width");
							int chartHeight = getIntPropertyByName(chart, "Height");

							// The chart width is spent column by column. Past the measured columns
							// it continues in default-width columns, and the height in
							// default-height rows. For example, width 5000 at c 1 over widths
							// 2000, 2000, 4000 ends in column 3 with 1000 left; height 2500 at r 3
							// ends in row 5 with 500 left.
							while (c_temp < colTmpWidths.length	&& chartWidth > colTmpWidths[c_temp]) {
								chartWidth -= colTmpWidths[c_temp];
								c_temp++;
							}
							
							if (c_temp >= colTmpWidths.length) {								
								c_temp += chartWidth / DEFAULT_COL_WIDTH;
								chartWidth %= DEFAULT_COL_WIDTH;
							}
							if(chartHeight > DEFAULT_ROW_HEIGHT) {
								r_temp += chartHeight / DEFAULT_ROW_HEIGHT;
								chartHeight %= DEFAULT_ROW_HEIGHT;
							}

							// The chart covers columns c to c_temp and rows r to r_temp, with the
							// leftovers as pixel offsets into the last column and row. A chart
							// within one column spans exactly that one column.
							currentLoc = factory.createLocInfo(c, r, c_temp == c ? c_temp + 1 : c_temp, r_temp);
							currentLoc.setLeftOffset(0);
							currentLoc.setTopOffset(0);
							int pixelWidth = toPixels(chartWidth);
							int pixelHeight = toPixels(chartHeight);
							currentLoc.setRightOffset(c_temp == c ? 0 : pixelWidth);
							currentLoc.setBottomOffset(pixelHeight);

							String key = this.getChartInfoKey(chart);

							// The location is stored with the error image or with the chart store
							// under the same key.
							if(chartImages.containsKey(key)) {
								int w = getIntPropertyByName(chart, "Width");
								int h = getIntPropertyByName(chart, "Height");
								Image img = (Image) chartImages.get(key);
								ImageLink cpl = new ImageLink(img, w, h, null);
								cpl.setLoc(currentLoc);
								chartImages.put(key, cpl);
							} else {
								ChartInfoStore ifs = (ChartInfoStore)chartInfoStores.get(key);
								ifs.location = currentLoc;
								chartInfoStores.put(key, ifs);
							}

							// The grid grows by the covered rows and columns. Rows below r move
							// down, and row r's cells after c move right to c_temp, leaving the
							// covered block empty.
							c_temp++;
							r_temp++;
							Cell[][] tempTable3 = new Cell[rowCount + r_temp - r][maxRowCells + c_temp - c];
							int u = rowCount;
							while (--u > r) {
								int len = tplTable[u].length > maxRowCells ? maxRowCells : tplTable[u].length;
								System.arraycopy(tplTable[u], 0, tempTable3[u + r_temp - r], 0, len);
							}
							u = r;
							while (--u >= 0) {
								int len = tplTable[u].length > maxRowCells ? maxRowCells : tplTable[u].length;
								System.arraycopy(tplTable[u], 0, tempTable3[u], 0, len);
							}
							System.arraycopy(tplTable[r], 0, tempTable3[r], 0, c + 1);
							int len;
							if (maxRowCells < tplTable[r].length) {
								len = maxRowCells - c - 1;
							} else {
								len = tplTable[r].length - c - 1;
							}
							if (len > 0) {
								System.arraycopy(tplTable[r], c + 1, tempTable3[r], c_temp, len);
							}

							tplTable = tempTable3;
							rowCount = rowCount + r_temp - r;
							maxRowCells = maxRowCells + c_temp - c;
							charts--;
						} else if (cell.type == 4) {// image of a field
							int c_temp = c;
							int r_temp = r;
							int image_width = cell.oWidth;
							int image_height = cell.oHeight;
							boolean fits = false;
							// The width is spent over the measured columns until the rest fits.
							// Rows count whole default heights, and an exact multiple uses one row
							// fewer: height 2000 adds 1 row, not 2.
							for (; c_temp < colTmpWidths.length; c_temp++) {
								if (image_width <= colTmpWidths[c_temp]) {
									fits = true;
									break;
								}
								image_width -= colTmpWidths[c_temp];
							}
							if (!fits && c_temp >= colTmpWidths.length) {								
								c_temp += image_width / DEFAULT_COL_WIDTH;
							}
							if(image_height > DEFAULT_ROW_HEIGHT){
								r_temp += (image_height / DEFAULT_ROW_HEIGHT);
								image_height %= DEFAULT_ROW_HEIGHT;
							}
							if (image_height <= 0) {
								r_temp--;
							}
							maxRowCells = maxRowCells + c_temp - c;
							// rowspan remembers the tallest extension already applied in this row,
							// so an image no taller than an earlier one adds no rows.
							if(r_temp - r <= rowspan) {
								r_temp = r;
							} else {
								rowspan = r_temp - r;
							}
							Cell[][] tempTable3 = new Cell[rowCount + r_temp - r][maxRowCells];
							// find the first row below the image
							int next = r + 1;
							// next becomes the first row below r whose cells start at or below the
							// image's bottom, searching no further than r_temp. Rows from there on
							// move down, so that row r_temp + 1 is the first row after the image.
							if(next < tplTable.length) {
								Cell nextCell = tplTable[next][0];
								while(nextCell == null && next < r_temp && next < tplTable.length) {
									boolean empty = true;
									for(int i = 0; i < tplTable[next].length; i++) {
										if(tplTable[next][i] != null) {
											nextCell = tplTable[next][i];
											empty = false;
											break;
										}
									}
									if(empty) {
										next++;
									}
								}
								if (nextCell != null) {
									while(nextCell.y < cell.y + cell.oHeight && ++next < r_temp && next < tplTable.length) {
										for(int i = 0; i < tplTable[next].length; i++) {
											if(tplTable[next][i] != null) {
												nextCell = tplTable[next][i];
												break;
											}
										}
									}
								}
							}
							
							int u = rowCount;
							while (--u >= next) {
								tempTable3[u + r_temp - next + 1] = new Cell[tplTable[u].length];
								System.arraycopy(tplTable[u], 0, tempTable3[u + r_temp - next + 1], 0, tplTable[u].length);
							}
							u = r;
							while (--u >= 0) {
								tempTable3[u] = new Cell[tplTable[u].length];
								System.arraycopy(tplTable[u], 0, tempTable3[u], 0,	tplTable[u].length);
							}
							// Rows beside the image, from r up to next, are copied unchanged.
							for(int t = r; t < (next > tplTable.length ? tplTable.length : next); t++){
								tempTable3[t] = new Cell[tplTable[t].length];
								System.arraycopy(tplTable[t], 0, tempTable3[t], 0, tplTable[t].length);
							}
							
							tplTable = tempTable3;
							rowCount = rowCount + r_temp - next + 1;
							charts--;
						} else if (cell.type == 2 || cell.type == 3) {// image
							int c_temp = c;
							int r_temp = r;
							int image_width = cell.oWidth;
							int image_height = cell.oHeight;
							boolean fits = false;
							for (; c_temp < colTmpWidths.length; c_temp++) {
								// Unmeasured columns count as default width here.
								int colWidth = colTmpWidths[c_temp];
								if (colWidth <= 0) {
									colWidth = DEFAULT_COL_WIDTH;
								}
								if (image_width <= colWidth) {
									fits = true;
									break;
								}
								image_width -= colWidth;
							}
							if (!fits) {								
								c_temp += image_width / DEFAULT_COL_WIDTH;
							}
							if(image_height > DEFAULT_ROW_HEIGHT){
								r_temp += (image_height / DEFAULT_ROW_HEIGHT);
								image_height %= DEFAULT_ROW_HEIGHT;
							}
							if (image_height <= 0) {
								r_temp--;
							}
							maxRowCells = maxRowCells + c_temp - c;
							if(r_temp - r <= rowspan) {
								r_temp = r;
							} else {
								rowspan = r_temp - r;
							}
							Cell[][] tempTable3 = new Cell[rowCount + r_temp - r][maxRowCells];
							// find the first row below the image
							int next = r + 1;
							if(next < tplTable.length) {
								Cell nextCell = tplTable[next][0];
								while(nextCell == null && next < r_temp && next < tplTable.length) {
									boolean empty = true;
									for(int i = 0; i < tplTable[next].length; i++) {
										if(tplTable[next][i] != null) {
											nextCell = tplTable[next][i];
											empty = false;
											break;
										}
									}
									if(empty) {
										next++;
									}
								}
								if (nextCell != null) {
									while(nextCell.y < cell.y + cell.oHeight && ++next < r_temp && next < tplTable.length) {
										for(int i = 0; i < tplTable[next].length; i++) {
											if(tplTable[next][i] != null) {
												nextCell = tplTable[next][i];
												break;
											}
										}
									}
								}
							}
							
							int u = rowCount;
							while (--u >= next) {
								tempTable3[u + r_temp - next + 1] = new Cell[tplTable[u].length];
								System.arraycopy(tplTable[u], 0, tempTable3[u + r_temp - next + 1], 0, tplTable[u].length);
							}
							u = r;
							while (--u >= 0) {
								tempTable3[u] = new Cell[tplTable[u].length];
								System.arraycopy(tplTable[u], 0, tempTable3[u], 0,	tplTable[u].length);
							}
							// the rows beside the image make room for the columns it covers
							for(int t = r; t < (next > tplTable.length ? tplTable.length : next); t++){
								// temp stops at the first cell whose center lies right of the
								// image's right edge. From there on, the row's cells shift right
								// by the number of columns the image covers.
								int temp = c + 1;
								while(temp < tplTable[t].length 
										&& (tplTable[t][temp] == null || 
										(tplTable[t][temp].x + tplTable[t][temp].width / 2) <= cell.x + cell.oWidth)){
									temp++;
								}
								
								tempTable3[t] = new Cell[tplTable[t].length + c_temp - c];
								maxRowCells = maxRowCells < tempTable3[t].length ? tempTable3[t].length : maxRowCells;
								if(temp > tplTable[t].length)
									temp = tplTable[t].length;
								System.arraycopy(tplTable[t], 0, tempTable3[t], 0, temp);
								if((tplTable[t].length - temp) > 0)
									System.arraycopy(tplTable[t], temp, tempTable3[t], temp + c_temp - c, (tplTable[t].length - temp));
							}
							
							tplTable = tempTable3;
							rowCount = rowCount + r_temp - next + 1;
							charts--;
						}
					}
				}
			}
		}

		// the rows of the shapes are counted from the first row of the sheet
		int ordinatus = currentSheetRow;
		// Past rowLimit, shape rows are no longer offset by the rows already written.
		if(currentSheetRow > rowLimit)
			ordinatus = 0;
		
		if(shapePositions != null){
			int[] curPos;
			Enumeration enumeration = shapePositions.keys();
			while(enumeration.hasMoreElements()){
				DSShape rst = (DSShape) enumeration.nextElement();
				curPos = (int[]) shapePositions.get(rst);
				int leftTopY = curPos[0];
				int leftTopX = curPos[1];
				int rightBottomY = curPos[2];
				int rightBottomX = curPos[3];
				// find the nearest cell borders
				int tempK;
				int ineffeciencyLeft = DEFAULT_COL_WIDTH;
				int ineffeciencyUp = Integer.MAX_VALUE;
				int ineffeciencyRight = DEFAULT_COL_WIDTH;
				int ineffeciencyDown = Integer.MAX_VALUE;
				// Every cell edge is compared with each shape end. The closest top or bottom edge
				// gives the row, and the closest left or right edge gives the column; far edges
				// use the cell index plus one.
				for (int i = 0; i < rowCount; i++) {
					Cell[] tempRowCell = tplTable[i];
					int localMaxCols = tempRowCell.length;
					for (int l = 0; l < localMaxCols; l++) {
						Cell tempCell = tempRowCell[l];
						if (tempCell != null) {
							//top
							tempK = Math.abs(tempCell.y - leftTopY);
							if(tempK < ineffeciencyUp){
								ineffeciencyUp = tempK;
								curPos[0] = i + ordinatus;
							}
							tempK = Math.abs(tempCell.y + tempCell.height - leftTopY);
							if(tempK < ineffeciencyUp){
								ineffeciencyUp = tempK;
								curPos[0] = i + 1 + ordinatus;
							}
							// left
							tempK = Math.abs(tempCell.x - leftTopX);
							if (tempK < ineffeciencyLeft) {
								ineffeciencyLeft = tempK;
								curPos[1] = l;
							}
							tempK = Math.abs(tempCell.x + tempCell.width- leftTopX);
							if (tempK < ineffeciencyLeft) {
								ineffeciencyLeft = tempK;
								curPos[1] = l + 1;
							}
							//down
							tempK = Math.abs(tempCell.y - rightBottomY);
							if(tempK < ineffeciencyDown){
								ineffeciencyDown = tempK;
								curPos[2] = i + ordinatus;
							}
							tempK = Math.abs(tempCell.y + tempCell.height - rightBottomY);
							if(tempK < ineffeciencyDown){
								ineffeciencyDown = tempK;
								curPos[2] = i + 1 + ordinatus;
							}
							//right
							tempK = Math.abs(tempCell.x - rightBottomX);
							if (tempK < ineffeciencyRight) {
								ineffeciencyRight = tempK;
								curPos[3] = l;
							}
							tempK = Math.abs(tempCell.x + tempCell.width - rightBottomX);
							if (tempK < ineffeciencyRight) {
								ineffeciencyRight = tempK;
								curPos[3] = l + 1;
							}
						}
					}
				}
				// When no cell edge lies within a default width, the column falls back to a value
				// derived from x divided by DEFAULT_COL_WIDTH. Rows do the same with
				// DEFAULT_ROW_HEIGHT when no cell exists at all.
				if(ineffeciencyLeft >= DEFAULT_COL_WIDTH){
					if(leftTopX < DEFAULT_COL_WIDTH)
						curPos[1] = 0;
					else
						curPos[1] = toPixels(leftTopX / DEFAULT_COL_WIDTH);
				}
				if(ineffeciencyRight >= DEFAULT_COL_WIDTH){
					if(rightBottomX < DEFAULT_COL_WIDTH)
						curPos[3] = 0;
					else
						curPos[3] = toPixels(rightBottomX / DEFAULT_COL_WIDTH);
				}
				if(ineffeciencyUp == Integer.MAX_VALUE){
					if(leftTopY < DEFAULT_ROW_HEIGHT)
						curPos[0] = 0;
					else
						curPos[0] = toPixels(leftTopY / DEFAULT_ROW_HEIGHT);
				}
				if(ineffeciencyDown == Integer.MAX_VALUE){
					if(rightBottomY < DEFAULT_ROW_HEIGHT)
						curPos[2] = 0;
					else
						curPos[2] = toPixels(rightBottomY / DEFAULT_ROW_HEIGHT);
				}
				shapePositions.put(rst, curPos);
			}
			 
			// Shapes are turned into drawings now and written by writeRecords. shapePositions is
			// then dropped, so the next page starts empty.
			if(shapePositions.size() != 0){
				if(shapeInfos == null){
					shapeInfos = new Vector();
				}
				addShapeInfos(shapePositions);
			}
			
			shapePositions.clear();
			shapePositions = null;
		}

		makeTable1(tplTable, ordinatus, maxRowCells);
	}

	/**
	 * Turns each grid row into a Record, limited to maxCols columns. Types 0 and 4 go through
	 * fillRecord, type 4 without border color. Charts and other image types become Columns
	 * directly, pictures with their link communicator. A row without cells adds null, which
	 * writeRecords skips.
	 */
	protected void makeTable1(Cell[][] tplTable, int ordinatus, int maxRowCells) throws IOException,	JRStopEngineException {
		// Create the records according to the table
		for (int j = 0; j < rowCount; j++) {
			Record dsrt = null;
			int columnSize = tplTable[j].length > maxCols ? maxCols : tplTable[j].length;
			for (int k = 0; k < columnSize; k++) {
				Cell cell2 = tplTable[j][k];
				if (cell2 != null && !cell2.equals(emptyCell)) {
					if(cell2.type == 0 || cell2.type == 4){
						dsrt = ensureRecord(dsrt);
						boolean borderNoColor = false;
						if(cell2.type == 4){
							borderNoColor = true;
						}
						this.fillRecord((JRVisiableResult) cell2.obj, dsrt, k, cell2, borderNoColor);
					} else if (cell2.type == 1) { //chart
						dsrt = ensureRecord(dsrt);
						Column column = new Column(k, commuIndex, cell2.obj, _locale, cell2.type, imageEngine, this.isColumned, this.excelCache);
						dsrt.addColumn(column);
					} else if (cell2.type == 2) { //picture
						dsrt = ensureRecord(dsrt);
						
						if (cell2.obj instanceof DSPicture) {
							Column column = new Column(k, "", null, cell2.obj, this.curBaseComm,
									this.linkCommunicator, imageEngine, this.isColumned, this.excelCache);
							dsrt.addColumn(column);
						} else {
							Column column = new Column(k, commuIndex, cell2.obj, _locale, cell2.type, imageEngine, this.isColumned, this.excelCache);
							dsrt.addColumn(column);
						}
					} else if (cell2.type == 3 || cell2.type == 5) {
						dsrt = ensureRecord(dsrt);
						Column column = new Column(k, commuIndex, cell2.obj, _locale, cell2.type, imageEngine, this.isColumned, this.excelCache);
						dsrt.addColumn(column);
					}
				}
			}
			records.addElement(dsrt);
		}
	}

	/**
	 * Creates the record only once the row has a cell.
	 */
	private Record ensureRecord(Record dsrt) {
		if (dsrt == null) {
			return new Record();
		}
		return dsrt;
	}
	
	/**
	 * Milliseconds spent in field toString, summed by fillRecord.
	 */
	public long toString = 0;
	/**
	 * Creates the Column for one text-like cell. Fields of type 261 take their value from the
	 * render when they are not plain text. Other fields cut their text to the lines this fragment
	 * shows. Paragraph texts, paragraphs, multi-value containers and user objects supply their own
	 * colors.
	 */
	private void fillRecord(JRVisiableResult rst, Record dsrt, int column, Cell cell, boolean borderNoColor) {
		Column col;
		Color[] colors = new Color[3];
		int type = rst.getObjectType();
		if ((type & 0x0100) == 0x0100) {
			DSField field = (DSField) rst;
			Color[] fieldColors = excelCache.getFieldColor(field);
			if (type == 261) {
				String value = null;
				boolean multiValueContainer = false;
				if (isTextField(field)) {
					value = field.toString();
				} else {
					Render render = field.getRender();
					value = getRenderValue(render, field);
					multiValueContainer = render instanceof RenderList;
				}
				if (value != null) {
					if(multiValueContainer){
						col = new Column(column, value, fieldColors, field, this.curBaseComm, linkCommunicator, true, imageEngine, this.isColumned, this.excelCache);
					} else {
						col = new Column(column, value, fieldColors, field, this.curBaseComm, linkCommunicator, false, imageEngine, this.isColumned, this.excelCache);
					}
					dsrt.addColumn(col);
				}
				
			} else {
				String value = null;
				boolean isText = !isTextField(field);
				if (!isText) {
					long s = System.currentTimeMillis();
					value = field.toString();
					long e = System.currentTimeMillis();
					this.toString += (e-s);
					if(value != null && field.getLineBreakPos() != null) {
						value = Painter.adjustString(value);
						if(type == 257) {
							int startLine = field.getStartLine();
							int endLine = field.getEndLine();
							if (endLine >= 0) {
								int endRow = Math.min(field.getLineBreakPos().length - 1, endLine) < 0 ? 0 : Math.min(field.getLineBreakPos().length - 1, endLine);
								value = value.substring(field.getLineBreakPos()[startLine][0], field.getLineBreakPos()[endRow][0] + field.getLineBreakPos()[endRow][1]);
							}
						} else if (value.length() > 50) {
							// Values over 50 characters are cut the same way. A negative end line
							// logs error 2405109 and writes nothing.
							int startLine = field.getStartLine();
							int endLine = field.getEndLine();
							if (endLine >= 0) {
								endLine = Math.min(field.getLineBreakPos().length - 1, endLine) < 0 ? 0 : Math.min(field.getLineBreakPos().length - 1, endLine);
								value = value.substring(field.getLineBreakPos()[startLine][0], field.getLineBreakPos()[endLine][0] + field.getLineBreakPos()[endLine][1]);
							} else {
								JRLog.error(2, 2405109, new Object[]{new Integer(value.length()), new Integer(endLine)});
								return;
							}
						} else if(field.getStartLine() > 0){
							// A short value on a later fragment writes nothing.
							return;
						}
					}
				} else {
					// Image fields have empty text; their image and original size go to the
					// Column.
					value = ""; 
				}
				if (isText) {
					int[] size = new int[]{cell.oWidth, cell.oHeight};
					col = new Column(column, value, fieldColors, rst, this.curBaseComm,
							this.linkCommunicator, imageEngine, this.isColumned, this.excelCache, size);
				} else {
					col = new Column(column, value, fieldColors, rst, this.curBaseComm,
							this.linkCommunicator, imageEngine, this.isColumned, this.excelCache);
				}
				col.setNoBorderColor(borderNoColor);
				dsrt.addColumn(col);
			}
			
		} else if (type == 524291) {
			DSParagraphText pt = (DSParagraphText) rst;
			Color foreColor = getColorPropertyByName(pt, "Foreground");
			Color bkColor = getColorPropertyByName(pt, "Background");
			colors[0] =foreColor;
			colors[1] = bkColor;
			col = new Column(column, pt.getText(), colors, pt, this.curBaseComm, linkCommunicator, imageEngine, this.isColumned, this.excelCache);
			dsrt.addColumn(col);

		} else if (type == 262178) {
			// The joined text that addParagraphCell stored.
			String paraText = cell.getValue();
			Color[] colorsA = getParagraphColor((DSParagraph) rst);
			col = new Column(column, paraText, colorsA, rst, this.curBaseComm, linkCommunicator, imageEngine, this.isColumned, this.excelCache);
			dsrt.addColumn(col);
		} else if (type == 262183) {
			DSMultiValueContainer container = (DSMultiValueContainer)rst;
			Render render = container.getRender();
			String s = getRenderValue(render, null);
			if (s != null) {
				Color foreColor = Color.black;
				Color bkColor = getColorPropertyByName(container, "Background");
				colors[0] = foreColor;
				colors[1] = bkColor;
				if(render instanceof RenderList){
					col = new Column(column, s, colors, container, this.curBaseComm, linkCommunicator, true, imageEngine, this.isColumned, this.excelCache);
				} else {
					col = new Column(column, s, colors, container, this.curBaseComm, linkCommunicator, false, imageEngine, this.isColumned, this.excelCache);
				}
				dsrt.addColumn(col);
			}
		} else if (type == 4096) {
			String str = rst.toString();
			int len = str.length();
			if (len >= 0) {
				if (rst instanceof JHyperLinkRslt
						&& (Image) rst.getPropertyByName("displayImage").getObject() == null) {
					Color foreColor = (Color) rst.getPropertyByName("foreground")
							.getObject();
					Color bkColor = (Color) rst.getPropertyByName("background")
							.getObject();
					colors[0] = foreColor;
					colors[1] = bkColor;
				}
				col = new Column(column, rst.toString(), colors, rst, this.curBaseComm, linkCommunicator, imageEngine, isColumned, this.excelCache);
				dsrt.addColumn(col);
			}
		} else {
			String str = rst.toString();
			int len = str.length();
			if (len >= 0) {
				col = new Column(column, rst.toString(), colors, rst, this.curBaseComm, linkCommunicator, imageEngine, isColumned, this.excelCache);
				dsrt.addColumn(col);
			}
		}
	}
	
	/**
	 * Joins the exported text of a paragraph. Text pieces are taken in full; text fields not in
	 * position 2 contribute only the first line of a text render.
	 */
	protected String getParagraphValue(DSParagraph para) {
		List lst = zOrder(para.getChildren());
		int size = lst.size();
		String str = "";
		if (size > 0) {
			for (int j = 0; j < size; j++) {
				JRObjectResult result = ((JRObjectResult) lst.get(j));
				if(isExport(result)) {
					if (result instanceof DSParagraphText) {
						String s = ((DSParagraphText) result).getText();
						if (s != null) {
							str += s;
						}
					} else if (result instanceof DSField) {
						DSField field = (DSField) result;
						if (CCUtil.getIntPropertyByName(field, "position") != 2) {
							if (isTextField(field)) {
								Render render = field.getRender();
								if (render instanceof RenderText) {
									List childValues = ((RenderText) render).getVLines();
									String s = (String) childValues.get(0);
									if (s != null) {
										str += s;
									}
								}
							}
						}
					}
				}
			}
		}
		return str;
	}
	
	/**
	 * according to the render , obtain the selected value which from the list
	 * render
	 * 
	 * @param render
	 * @param obj
	 */
	protected String getRenderValue(Render render, Object obj) {
		String value = null;
		// A list render yields the selected texts that exist among its texts, or all texts when
		// none is selected or none matches, joined by newlines. For example, texts [A, B, C] with
		// selection [B, X] give 'B'.
		if (render instanceof RenderList) {
			RenderList render2 = (RenderList) render;
			List selecteds = render2.getSelectedText();
			List list = render2.getTexts();
			if (selecteds == null || selecteds.size() == 0) {
				selecteds = list;
			} else {
				List reList = new ArrayList(selecteds.size());
				boolean isRight = false;
				for (int x = 0; x < selecteds.size(); x++) {
					if (list.contains(selecteds.get(x))) {
						isRight = true;
						reList.add(selecteds.get(x));
					}
				}
				if (!isRight) {
					selecteds = list;
				} else {
					selecteds = reList;
				}
			}
			if (selecteds != null && selecteds.size() != 0) {
				value = (String) selecteds.get(0);
				for (int m = 1; m < selecteds.size(); m++) {
					value += "\n" + selecteds.get(m);
				}
			}
		} else if (render instanceof RenderDropDownList) {
			// A drop-down yields its selection when that is listed, otherwise its first text. A
			// null selection or an empty list gives null.
			RenderDropDownList render2 = (RenderDropDownList) render;
			String selected = render2.getSelectedTexts();
			List list = render2.getTexts();
			if (selected != null && list != null && list.size() != 0) {
				if (list.contains(selected)) {
					value = selected;
				} else {
					value = (String) list.get(0);
				}
			} 
		} else if(render instanceof RenderText && obj != null && obj instanceof DSField){
			// A plain text render yields a value only when a field is given.
			value = ((DSField) obj).toString();
		}
		return value;
	}
	
	/**
	 * Turns each snapped position {top, left, bottom, right} into a location and a drawing for
	 * writeRecords.
	 */
	private void addShapeInfos(Hashtable shapeLocList){
		ExcelShapeInfo shapeInfo;
		ShapeInfoStore storeUnit;
		Enumeration enumeration = shapeLocList.keys();
		while(enumeration.hasMoreElements()){
			DSShape shape = (DSShape) enumeration.nextElement();
			int[] curPos = (int[]) shapeLocList.get(shape);
			LocInfo loc = factory.createLocInfo(curPos[1], curPos[0], curPos[3], curPos[2]);
			shapeInfo = getShapeProp(shape, loc);
			storeUnit = new ShapeInfoStore(shapeInfo, loc);
			shapeInfos.addElement(storeUnit);
		}
	}

	class ShapeInfoStore {
		ExcelShapeInfo shapeInfo;
		LocInfo location;
		
		ShapeInfoStore(ExcelShapeInfo unit, LocInfo loc){
			shapeInfo = unit;
			location = loc;
		}
	}

	/**
	 * Gathers into one row the cells that start within the vertical band of the seed cell, ordered
	 * by x. The band is half the seed's height, or 576 units for seeds taller than 1200. For
	 * example, y 1000 with height 400 admits y up to 1200, and with height 3000 up to 1576.
	 */
	protected CellRow getRecord(CellRow table, Cell d_1) {
		// cells starting within this y range belong to the same row
		int startBlock;
		if(d_1.height > 1200)
			startBlock = d_1.y + 600 - 24;
		else
			startBlock = d_1.y + d_1.height / 2;
		CellRow subRows = new CellRow(16);
		subRows.add(d_1);
		int length = table.length;
		// Scans from the end, so deleting a match does not shift the cells still to visit.
		while (--length >= 0) {
			Cell dsrect = table.getCell(length);
			if (dsrect.y >= d_1.y && dsrect.y <= startBlock) {
				table.delete(length);
				int size = subRows.length;
				// insert the cell ordered by x
				while (--size >= 0) {
					Cell cell = subRows.getCell(size);
					if (cell != null && cell.x < dsrect.x) {
						break;
					}
				}
				// Inserts after the last cell with a smaller x, so a cell with equal x goes before
				// the one already there.
				size++;
				subRows.insert(dsrect, size);
				subRows.updateHeight(dsrect.height);
			}
		}
		return subRows;
	}

	/**
	 * Moves every cell whose template maps to colIndex out of cellCols into a new column ordered
	 * by y, with equal y after earlier cells. Each cell's x and width must match a template
	 * registered in the layout pass, unless tpls is empty; then the first call takes every cell.
	 */
	private CellCol makeCellCol(int colIndex) {
		CellCol cellCol2 = new CellCol(1024);
		for (int l = 0; l < cellCols.length; l++) {
			Cell dtpt = cellCols.col[l];
			int col;
			if(tpls.size() == 0){
				col = colIndex;
			}else{
				col = ((Integer) tpls.get(cellKey(dtpt.x, dtpt.width))).intValue(); //the column index of the template
			}
			if (col == colIndex) {
				// l steps back because the deletion shifts the next cell into this slot.
				cellCols.delete(l--);
				int k = 0;
				while (k < cellCol2.length && cellCol2.col[k].y <= dtpt.y) {
					k++;
				}
				cellCol2.insert(dtpt, k);
				cellCol2.updateWidth(dtpt.width);
			}
		}
		return cellCol2;
	}	
	
	/**
	 * Converts report units to pixels through Unit, with 72 as the resolution argument.
	 */
	private int toPixels(int twips) {
		return Unit.convertUnitToPixel(twips, 72);
	}
	
	/**
	 * Estimate the width the text will take in Excel from the length of its
	 * longest line and the font size:
	 * small (<10):  (length * fontSize * 0.00888) 
	 * mid (<20):    (length * fontSize * 0.00868)
	 * large (20+):  (length * fontSize * 0.00808)
	 * The result is limited by the width of the object.
	 */
	protected short getWidth(String text, int oriWidth, int fontSize) {
		if(text == null || text.length() == 0)
			return -1;
		int width, maxWidth;
		int tmpWidth1, tmpWidth2;
		// The width counts the characters of the longest line. When the text has newlines, only
		// segments that end in a newline are measured, so 'ab\ncdef\n' gives 4.
		if (text.indexOf("\n") == -1) {
			width = text.length();
		} else {
			width = 0;
			tmpWidth1 = 0;
			tmpWidth2 = 0;
			for (int i = 0; (i = text.indexOf("\n", i)) != -1; ++i) {
				tmpWidth2 = i - tmpWidth1;
				if (tmpWidth2 > width) {
					width = tmpWidth2;
				}
				tmpWidth1 = i + 1;
			}
		}
			
		// Very short text counts as 5 characters, so 'OK' is measured as 5.
		if (width <= 3)
			width = 5;
		
		// For example, 25 characters at font size 400 give 25 * 400 * 0.00808 = 80.8, truncated to
		// 80.
		if (width < 10) {
			width = (int) (width * fontSize * 0.00888);
		} else {
			if (width < 20) {
				width = (int) (width * fontSize * 0.00868);
			} else {
				width = (int) (width * fontSize * 0.00808);
			}
		}
		
		if(width > Short.MAX_VALUE){
			width = Short.MAX_VALUE;
		}
		
		short w = (short)width;
		
		// The result is capped by the object's width in pixels; a non-positive or oversized width
		// does not cap. Empty text returns -1, which never raises maxFW.
		maxWidth = toPixels(oriWidth);
		if(maxWidth > Short.MAX_VALUE || maxWidth <= 0)
			maxWidth = Short.MAX_VALUE;
		
		short maxWidth1 = (short)maxWidth;
		
		return w > maxWidth1 ? maxWidth1 : w;
	}

	/**
	 * Measures the text with the field's width as the cap and the field's FontSize property.
	 */
	protected short getWidth(String text, DSField field) {
		return getWidth(text, field.getWidth(), fontSize(field));
	}

	private int fontSize(DSField field) {
		return getIntPropertyByName(field, "FontSize");
	}

	/**
	 * Applies every recorded row height to the sheet and forgets them; with a null sheet they are
	 * kept.
	 */
	protected void setSheetRows(ExcelWorkSheet sheet) throws DocumentException {
		if (sheet != null) {
			Enumeration enumeration = sheetRowsHeight.keys();
			while (enumeration.hasMoreElements()) {
				Object obj = enumeration.nextElement();
				sheet.setRowHeight(Integer.parseInt((String) obj), ((Integer)sheetRowsHeight.get(obj)).shortValue());
			}
			sheetRowsHeight.clear();
		}
	}

	/**
	 * sets the right column and right offset of an image with the given width
	 * @param loc
	 * @param i
	 * @param maxWidth
	 */
	private void expandRight(LocInfo loc, int i, short[] maxWidth) {
		int left = loc.getLeft();
		int right = left;
		int col = left;
		// Converts the width to pixels and spends it column by column, treating unmeasured columns
		// as default width. For example, left 1, widths 80, 60, 100 from column 1 and 150 px give
		// right 3 with offset 10. An image narrower than its first column spans that one column
		// with offset 0.
		i = toPixels(i);
		int defaultWidth = toPixels(DEFAULT_COL_WIDTH);
		boolean after = true;
		while (col < maxWidth.length) {
			int w = maxWidth[col];
			if (w <= 0)
				w = defaultWidth;
			if (i >= w) {
				i -= w;
				++ right;
				++ col;
			} else {
				if (right == left){
					right += 1;
					i = 0;
				}
				after = false;
				break;
			}
		}
		
		// Width left over after the last known column is spent in default widths.
		if(after){
			while (i >= defaultWidth){
				i -= defaultWidth;
				++ right;
			}
		}
		
		loc.setRight(right == left ? (short) (right + 1) : (short) right);
		loc.setRightOffset((short)i);
		
		// A location of zero height is given one row.
		if (loc.getTop() == loc.getBottom()) {
			loc.setBottom((short) (loc.getBottom() + 1));
		}
	}
	
	/**
	 * Per sheet name, the keys of cells already filled by writeImageLinkBackgroud, so overlapping
	 * images fill each cell once.
	 */
	private Hashtable sheetBackgroundCells = new Hashtable();

	/**
	 * write the background cells of an image link
	 * @param loc
	 * @param sheet 
	 * @param style 
	 * @throws DocumentException 
	 */
	protected void writeImageLinkBackgroud(LocInfo loc, ExcelWorkSheet sheet, CellStyle style) throws DocumentException {
		// Fills rows top to bottom - 1 and columns left to right - 1 with styled blank cells,
		// keyed by cellKey(row, column).
		ArrayList l = (ArrayList) sheetBackgroundCells.get(sheet.getSheetName());// for background cell
		if(l == null) {
			l = new ArrayList();
			sheetBackgroundCells.put(sheet.getSheetName(), l);
		}
		int left = loc.getLeft();
		int right = loc.getRight();
		int top = loc.getTop();
		int bottom = loc.getBottom();
		
		for(int i = top; i < bottom; i ++) {
			for(int j = left; j < right; j ++) {
				Long key = cellKey(i, j);
				if(!l.contains(key)) {
					BlankCell dc = factory.createBlankCell(i, j);
					dc.setCellStyle(style);
					sheet.addCell(dc);		
					l.add(key);
				}
			}
		}
	}
	
	/**
	 * Places one value produced by a Column at the written row. Charts and images are not drawn
	 * here: their locations move to this row and they are queued for the end of writeRecords.
	 * Cells with a jump-to link wait in links, and other cells go straight to the sheet.
	 */
	protected void writeObj(Object obj, Object value, int rows, Column column) throws IOException, DocumentException {
		if (value instanceof DSChartPlatform) {
			int commNum = column.chartComNum;
			int x = getIntPropertyByName((DSChartPlatform) value, "X");
			int y = getIntPropertyByName((DSChartPlatform) value, "Y");

			Containable parent = ((JRObjectResult)value).getParent();
			while (parent != null) {
				if (parent instanceof DSPage) {
					break;
				}
				parent = ((JRObjectResult) parent).getParent();
			}
			// The key has the same shape as getChartInfoKey's, but uses the chart's own page
			// number plus its communicator's offset; the repeat count restarts with each
			// writeRecords call.
			int offset1 = ((CommuInfo) commuInfos.get(commNum)).getOffset();
			int pageNum = ((DSPage) parent) .getPageNum() + offset1 - 1;
			String key3 = "" + ((DSChartPlatform) value).getTemplateIndex() + '*' + pageNum + '*' + x
					+ '*' + y + '\u0024' + commNum;
			int flag = 0;
			String key;
			if (chartKeyCounts.get(key3) != null) {
				flag = ((Integer) chartKeyCounts.get(key3)).intValue() + 1;
				chartKeyCounts.put(key3, new Integer(flag));
				key = key3 + '_' + flag;
			} else {
				chartKeyCounts.put(key3, new Integer(flag));
				key = key3 + '_' + flag;
			}
			
			if (chartImages.containsKey(key)) { // the chart is written as an image
				if (pendingPictures == null) {
					pendingPictures = new Stack();
				}
				ImageLink cpl = (ImageLink) chartImages.get(key);
				currentLoc = cpl.getLoc();
				// The error image keeps its row span and is moved to start at this row.
				int rowScale = currentLoc.getBottom() - currentLoc.getTop(); 
				currentLoc.setTop((short)rows);
				currentLoc.setBottom((short)(rows + rowScale));
				
				pendingPictures.push(cpl); 
			} else {
				ChartInfoStore chartStore = (ChartInfoStore)chartInfoStores.get(key);
				currentLoc = chartStore.location;

				if(currentLoc == null)
					currentLoc = factory.createLocInfo(0, 0, 0, 0);
				
				// Without a span from makeTable, the span is derived from the height. For example,
				// 2500 units give 2 rows, and the remaining 500 become a bottom offset: 200 units
				// converted to inches, times 72 * 256 / 5.
				int rowSpan = currentLoc.getBottom() - currentLoc.getTop();
				short rightOffset = 0;
				if(rowSpan == 0) {
					int height = getIntPropertyByName((DSChartPlatform) value, "Height");
					int colHeight = height % 1000;
					rowSpan = height / 1000;
					if ( colHeight > 0) {
						double inch = Unit.convertUnitToInch((int) (colHeight / 2.5));
						rightOffset = (short) (inch * 72 * 256 / 5);
					}
				}
				currentLoc.setTop((short)rows);
				currentLoc.setBottom((short)(rows + rowSpan));
				currentLoc.setBottomOffset(rightOffset);
				chartStore.location = currentLoc;
				
				chartInfoStores.put(key, chartStore);
				chartCells.add(new ChartCell(commNum, flag, (DSChartPlatform) value));
			}
		} else if (value instanceof PictureInfo) {
			PictureInfo pInfo = (PictureInfo) value;
			int ro = rows;
			int h = getIntPropertyByName(pInfo.getPicture(), "Height");
			// Pictures extend one row per 1000 units of height, and the remainder becomes a bottom
			// offset computed the same way as for charts.
			if (h > 1000) {
				ro += (h / 1000);
				h %= 1000;
			}
			short offset = 0;
			if (h > 0) {
				double inch = Unit.convertUnitToInch((int) (h / 2.5));
				offset = (short) (inch * 72 * 256 / 5);
			}

			LocInfo loc = factory.createLocInfo(column.index, rows, column.index, ro);
			loc.setBottomOffset(offset);
			if (pendingPictures == null) {
				pendingPictures = new Stack();
			}
			pInfo.setLoc(loc);
			pendingPictures.push(pInfo);
		} else if (value instanceof ExcelCell) {
			ExcelCell cell = (ExcelCell)value;
			HyperLink hlink = cell.getHyperLink();
			// Jump-to links are resolved later by addReportLink.
			if(hlink != null && hlink.getType() == 8){
				links.put(cell, new Integer(currentSheetNo));
			}else{
				this.sheet.addCell(cell);
			}
		} else if (value instanceof ImageLink) {
			int ro = rows;
			int h = ((ImageLink)value).height;
			// Extra rows count the whole thousands of the image height.
			if (h > 1000) {
				ro += (h / 1000);
				h %= 1000;
			}
			LocInfo loc = factory.createLocInfo(column.index, rows, column.index, ro);
			((ImageLink) value).setLoc(loc);
			
			if (pendingPictures == null) {
				pendingPictures = new Stack();
			}
			pendingPictures.push(value);
		} else if(value instanceof DSMap){
			// Maps are drawn into an image now and queued like other image links; a null image
			// writes nothing.
			DSMap map = (DSMap)value;
			Image img = new JReportMap().getMapImage(map);
			if(img != null){
				int ro = rows;
				int h = map.getHeight();
				if (h > 1000) {
					ro += (h / 1000);
					h %= 1000;
				}
				LocInfo loc = factory.createLocInfo(column.index, rows, column.index, ro);
				if (pendingPictures == null) {
					pendingPictures = new Stack();
				}
				ImageLink cell = new ImageLink(img, map.getWidth(), img.getHeight(null), null);
				cell.setLoc(loc);
				pendingPictures.push(cell);
			}
		} else if(value instanceof DSGMap){
			DSGMap map = (DSGMap)value;
			Image img = new JReportGoogleMap().getMapImage(map);
			if(img != null){
				int ro = rows;
				int h = map.getHeight();
				if (h > 1000) {
					ro += (h / 1000);
					h %= 1000;
				}
				LocInfo loc = factory.createLocInfo(column.index, rows, column.index, ro);
				if (pendingPictures == null) {
					pendingPictures = new Stack();
				}
				ImageLink cell = new ImageLink(img, map.getWidth(), img.getHeight(null), null);
				cell.setLoc(loc);
				pendingPictures.push(cell);
			}
		}
	}
	
	/**
	 * The export decision belongs to the cache.
	 */
	protected boolean isExport(JRObjectResult result) {
		return excelCache.isExport(result);
	}
	
	/**
	 * Returns the list unchanged, so children are treated in their stored order.
	 */
	protected final List zOrder(List target) {
		return target;
	}
	
	/**
	 * True only when the renderType property exists and equals 3.
	 */
	protected boolean isRenderImage(DSField field){
		 Propertiable pro = field.getPropertyByName("renderType");
		 if (pro != null) {
			 int renType = ((Integer)pro.getObject()).intValue();
			 if(renType == 3){
				 return true;
			 }else{
				 return false;
			 }
		 }
		 return false;
	}
	
	protected boolean isTextField(DSField field) {
		return excelCache.isTextField(field);
	}

	/**
	 * Follows chains of references until it reaches an object that is not a reference. A reference
	 * to a chart stops the walk and is returned itself.
	 */
	protected JRObjectResult getRealObject(JRObjectResult rst) {
		// follow the references, except those to a chart
		JRObjectResult temp = rst;
		int objType = temp.getObjectType();
		while (objType == 8192) {
			if(((DSReference) temp).getRefData() instanceof DSChartPlatform){
				break;
			}else{
				temp = ((DSReference) temp).getRefData();
				objType = temp.getObjectType();
			}
		}
		return temp;
	}
	
	/**
	 * Gives an object's y relative to its container. Page children and tables use their own y.
	 * Objects without a start offset subtract the container's start: y 1500 with start 1000 gives
	 * 500. Objects with a start offset give 0, except sections of a type 45 subreport or an
	 * embedded type 33 one, which give their distance from the subreport's start, never below 0.
	 */
	protected int getY(JRVisiableResult target, int startYPos) {
		if (target.getParent() instanceof DSPage) {
			return target.getY();
		}
		if (target instanceof DSTable) {
			return target.getY();
		}

		if (target.getStartYPos() == 0) {
			return target.getY() - startYPos;
		} else {
			if(!(target instanceof DSSection)){
				return 0;
			}
			int height = 0;
			if (target.getStartYPos() != 0) {
				int sectionChildStartYPos = 0;
				if (target instanceof DSSection) {
					// a section of an overlay group or an embedded subreport is placed relative to its subreport
					JRObjectResult parent = (JRObjectResult) ((DSSection) target).getParent();
					if (parent.getObjectType() == 45 
							|| (parent.getObjectType() == 33 && CCUtil.getBooleanPropertyByName(target, "Embedded"))) {
						sectionChildStartYPos = Math.max(0, ((DSSection) target).getY() - ((DSSubReport) parent).getStartYPos());
					}
				}

				if (sectionChildStartYPos > 0) {
					height = sectionChildStartYPos;
				}
			}
			return height;
		}
	}
	
	/**
	 * Builds template*page*x*y$communicator and appends how often that base has been seen since
	 * chartKeyCounts was cleared. The first chart gives e.g. '3*2*100*200$0_0', and a second at
	 * the same spot ends in '_1'.
	 */
	protected String getChartInfoKey(DSChartPlatform chart) {
		int x = getIntPropertyByName(chart, "X");
		int y = getIntPropertyByName(chart, "Y");
		
		String key = "" + chart.getTemplateIndex() + '*' + pageNumber + '*' + x + '*' + y + '\u0024' + commuIndex; 
		int index;
		if (chartKeyCounts.get(key) != null) {
			index = ((Integer) chartKeyCounts.get(key)).intValue() + 1;
			chartKeyCounts.put(key, new Integer(index));
			key = key + '_' + index;
		} else {
			index = 0;
			chartKeyCounts.put(key, new Integer(index));
			key = key + '_' + index;
		}
		return key;
	}

	/**
	 * @param rst
	 * @param colorName
	 * @return
	 */
	protected Color getColorPropertyByName(JRObjectResult rst, String colorName) {
		return CCUtil.getColorPropertyByName(rst, colorName);
	}
	
	protected boolean getInvisible(JRObjectResult rs) {
		return CCUtil.getBooleanPropertyByName(rs, "Invisible");
	}

	protected int getIntPropertyByName(JRObjectResult rst, String colorName) {
		return CCUtil.getIntPropertyByName(rst, colorName);
	}

	/**
	 * @param rst
	 * @param colorName
	 * @return
	 */
	protected Image getImagePropertyByName(JRObjectResult rst, String colorName) {
		return CCUtil.getImagePropertyByName(rst, colorName);
	}
	
	protected String getStringPropertyByName(JRObjectResult rst, String colorName){
		return CCUtil.getStringPropertyByName(rst, colorName);
	}

	protected int calculateColor(Color color) {
		// the RGB value without alpha
		return color.getRGB() & 0xffffff;
	}

	/**
	 * Formula handler that does nothing: no summaries, no sub-summaries and an empty formula
	 * table.
	 */
	class ExcelFormularNull implements ExcelFormular {

		@Override
		public void free() {
		}
		
		@Override
		public boolean hasSummary() {
			return false;
		}

		@Override
		public Hashtable getFormulars() {
			return new Hashtable();
		}

		@Override
		public void setIsColumned(boolean isSheetMode) {
		}

		@Override
		public void setCurrentPageNumber(int currentPageNumber) {
		}

		@Override
		public void resetCommunicator(Communicator communicator) {
		}

		@Override
		public boolean treatSubSummary(JRObjectResult target, int row, int i,
				int endRowIdx, String sheetName) {
			return false;
		}

		@Override
		public void storeInfo(int index) {
		}

		@Override
		public void resumeInfo(int index) {
		}

		@Override
		public boolean hasSubSummary(JRObjectResult target) {
			return false;
		}

		@Override
		public void registerFormular(DSPage dspage) {
		}

		@Override
		public void getSubRSum(JRObjectResult result) {
		}

		@Override
		public void getSummary(JRObjectResult element, int pageNumber)
				throws IOException {
		}

		@Override
		public ExcelCell treadSummary(DSDBField field, ExcelCell cell, int row,
				int pagePart, int objId, String sheetName) {
			return null;
		}

		@Override
		public void addSummary(DSDBField field, boolean isShareLabel, Cell cell) {
		}

		@Override
		public void getNotColumnedSubSum(JRObjectResult group) {
		}

		@Override
		public boolean treatNotColumnedFormular(Cell dc, int startYPos,
				int rows, int i, String sheetName) {
			return false;
		}
	}

	/**
	 * Column template holding an object's position and width in report units; makeTpls sorts and
	 * groups these.
	 */
	class XW {
		public int x;
		public int w;

		public XW(int x, int w) {
			this.x = x;
			this.w = w;
		}
		
		@Override
		public String toString() {
			return x + "*" + w;
		}
	}
	
	class RepeatInfo {
	}
}
