package jet.export.excel.type1;

import guitools.toolkit.Unit;

import java.awt.Color;
import java.awt.Image;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.bean.ExcelParameter;
import jet.datastream.CommEnumeration;
import jet.datastream.Communicator;
import jet.datastream.DSChartPlatform;
import jet.datastream.DSContainer;
import jet.datastream.DSDBField;
import jet.datastream.DSField;
import jet.datastream.DSPage;
import jet.datastream.DSPicture;
import jet.datastream.DSSubReport;
import jet.datastream.DSTableObject;
import jet.datastream.JRObjectResult;
import jet.export.ExpException;
import jet.export.excel.ExcelCache;
import jet.export.excel.ExcelToolkit;
import jet.export.excel.api.BasicCellStyle;
import jet.export.excel.api.CellStyle;
import jet.export.excel.api.DocumentException;
import jet.export.excel.api.ExcelFactory;
import jet.export.excel.api.ExcelImageInfo;
import jet.export.excel.api.ExcelWorkBook;
import jet.export.excel.api.ExcelWorkSheet;
import jet.export.excel.api.LabelCell;
import jet.export.excel.api.LocInfo;
import jet.export.excel.api.PageInfoSetup;
import jet.export.excel.api.PerformanceConfig;
import jet.export.excel.api.chart.ChartInfo;
import jet.export.excel.v7x.xlsAffix.V8ExcelChart;
import jet.export.util.ExportUtil;
import jet.export.util.ImageEngine;
import jet.export.util.ImageInfo;
import jet.export.util.LongKeyHashtable;

/**
 * The Excel export of the first type, as the pages stand: the fields of each page are laid out
 * on the sheet of their report below the page before, the edges of the fields becoming the lines
 * between the rows and columns (ExcelEditableLayoutManager), its pictures and charts are put
 * over the cells they lie on, and the summaries of the report
 * become formulas over the cells they sum (ExcelFomular). A subreport that goes on a sheet of its
 * own is laid out on a new sheet. Writes .xls, or .xlsx when the parameter asks for it.
 */
public class ExportToXlsLayout extends ExportToXlsType1
{
	/** edges closer than this (report units, 1/20 inch) are merged into one */
	private static final int MAX_GAP = 288;

	private ExcelParameter para;
	private ExcelCache cache;
	private ExcelFactory factory;
	private ExcelFomular formular;
	private Maker maker;
	/** the sheets of the report, in the order made */
	private Vector sheets = new Vector();
	/** the widest of each column of a sheet, in report units: sheet to int[] */
	private Hashtable widths = new Hashtable();
	private ExcelWorkSheet sheet;
	/** the rows written to the sheet of the report */
	private int sheetRow;
	private int sheetNo;
	private ExcelWorkSheet splitSheet;
	private ImageEngine imageEngine = new ImageEngine();
	/** the pictures and charts of the sheets, {sheet, image info or chart, place}, put on when the sheet is done */
	private Vector pictures = new Vector();

	public ExportToXlsLayout(Communicator[] commus, ExcelParameter para)
	{
		_commuList = commus;
		this.para = para;
	}

	public List exportToFile(String fileName) throws ExpException, JRStopEngineException
	{
		checkFilePathExist(fileName);
		// A name lacking the extension of the format gets it appended, so report becomes
		// report.xlsx; the match is case sensitive.
		String ext = para.isXlsFormat() ? ".xls" : ".xlsx";
		if (!fileName.endsWith(ext))
			fileName += ext;
		OutputStream out = null;
		try
		{
			out = new FileOutputStream(fileName);
			exportToStream(out);
		}
		catch (IOException e)
		{
			treatIOException(e, fileName, true);
		}
		finally
		{
			try
			{
				// The stream is closed whether or not the export succeeded.
				if (out != null)
					out.close();
			}
			catch (IOException e)
			{
				treatIOException(e, fileName, true);
			}
		}
		// The result lists the single file written, with its extension.
		ArrayList list = new ArrayList(1);
		list.add(fileName);
		return list;
	}

	public void exportToStream(OutputStream out) throws ExpException, JRStopEngineException
	{
		checkOutputStream(out);
		// The cache is sized by the number of communicators, one report each.
		cache = new ExcelCache(para.isExportShape(), null, null, _commuList.length);
		cache.setWordWrap(para.getWordWrapType());
		// For .xls the first communicator must not be null, because its header gives the buffer
		// size; .xlsx takes a default PerformanceConfig.
		if (para.isXlsFormat())
			factory = ExcelFactory.createXlsFactory(cache.getTemporaryPath(), _commuList[0].getHeaderInfo(0).getExcelBufSize());
		else
			factory = ExcelFactory.createXlsxFactory(cache.getTemporaryPath(), new PerformanceConfig());
		cache.setExcelFactory(factory);
		maker = new Maker(factory);
		ExcelWorkBook book = factory.getWorkBook();
		try
		{
			// the colours of the fields, before the cells are styled
			for (int i = 0; i < _commuList.length; i++)
			{
				_commu = _commuList[i];
				// In the colour pass a null communicator is skipped silently; the second pass logs
				// it.
				if (_commu == null)
					continue;
				waitCommunicator();
				CommEnumeration pages = new CommEnumeration(_commu);
				while (pages.hasMoreElements())
					registerColors(((DSPage) pages.nextElement()).getChildren(), book);
			}
			// Every colour is registered above, before any cell is styled in the pass below.
			book.registerFinished();
			for (int i = 0; i < _commuList.length; i++)
			{
				_commu = _commuList[i];
				if (_commu == null)
				{
					logCommunicatorNullInfo(i);
					continue;
				}
				waitCommunicator();
				// The cache and the formulas start afresh for each report index.
				cache.reset(i);
				formular = new ExcelFomular(this, cache);
				formular.setCommunicator(_commu);
				// Each report starts on a sheet of its own, at row 0.
				sheet = newSheet();
				sheetRow = 0;
				CommEnumeration pages = new CommEnumeration(_commu);
				while (pages.hasMoreElements())
				{
					ExportUtil.checkStop(_commu);
					exportPage((DSPage) pages.nextElement());
				}
				for (int s = 0; s < sheets.size(); s++)
				{
					ExcelWorkSheet done = (ExcelWorkSheet) sheets.elementAt(s);
					int[] w = (int[]) widths.get(done);
					// Widths are set once all pages are laid out, so each column takes its widest
					// over every page; a sheet with no widths recorded keeps the default widths.
					for (int c = 0; w != null && c < w.length; c++)
						done.setColWidth((short) c, toPoints(w[c]));
					// the pictures and charts once the sizes of the cells they lie over are set
					for (int p = 0; p < pictures.size(); p++)
					{
						Object[] picture = (Object[]) pictures.elementAt(p);
						if (picture[0] == done && picture[1] instanceof ChartInfo)
							done.addChart((ChartInfo) picture[1], (LocInfo) picture[2]);
						else if (picture[0] == done)
							done.addImage((ExcelImageInfo) picture[1], (LocInfo) picture[2]);
					}
					// Sheets go to the book in the order made, so a split sheet follows the sheet
					// that was open when its subreport began.
					book.addSheet(done);
				}
				// Both lists are cleared per report, so no sheet or picture is added twice.
				sheets.clear();
				pictures.clear();
				// The formulas of the report are recorded only after its sheets are in the book.
				formular.makeFormularRecord(maker, factory);
			}
			// The book is written once, after every report.
			book.output(out);
		}
		catch (IOException e)
		{
			treatIOException(e, null, false);
		}
		catch (DocumentException e)
		{
			throw new ExpException(e);
		}
	}

	/** a new sheet of the report, printed with the grid lines, header and footer of the parameter */
	private ExcelWorkSheet newSheet()
	{
		// sheetNo is never reset, so sheet numbers run 1, 2, 3 through the whole book.
		ExcelWorkSheet s = factory.createSheet(cache.getSheetName(_commu.getHeaderInfo(0).getExcelSheetName(), ++sheetNo));
		PageInfoSetup setup = factory.creatPageInfoSetup();
		setup.setIsPrintGridlines(para.isPrintGridlines());
		setup.setPrinterHeader(para.getPrintPageHeader());
		setup.setPrinterFooter(para.getPrintPageFooter());
		s.setPageInfo(setup);
		// Recording the sheet here is what gets it sized and added to the book later.
		sheets.addElement(s);
		return s;
	}

	/** registers the foreground and background of the fields under the children */
	private void registerColors(Vector children, ExcelWorkBook book)
	{
		for (int i = 0; children != null && i < children.size(); i++)
		{
			JRObjectResult obj = ExportUtil.getRealObject((JRObjectResult) children.elementAt(i));
			if (obj instanceof DSField)
			{
				Color[] colors = cache.getFieldColor((DSField) obj);
				// colors[0] is the foreground and colors[1] the background, as styleOf reads them.
				book.registerColor(colors[0]);
				book.registerColor(colors[1]);
			}
			else if (obj instanceof DSContainer)
				registerColors(((DSContainer) obj).getChildren(), book);
		}
	}

	private void exportPage(DSPage page) throws IOException, JRStopEngineException, DocumentException
	{
		currentPageNum = page.getPageNum();
		Vector fields = new Vector();
		Vector images = new Vector();
		collect(page.getChildren(), 0, 0, 0, -1, fields, images);
		// The next page starts on the row below this one.
		sheetRow = place(page, fields, images, sheet, sheetRow);
	}

	/**
	 * Adds the fields of the children to the list as {field, int[] {x, y, width, height, level,
	 * sub index}}, their places on the page: a child of a container stands at its place in the
	 * container, below the container's start; and its pictures and charts to the images as
	 * {image or chart info, int[] {x, y, width, height}}. Split subreports are left out (see
	 * beginSplit).
	 */
	private void collect(Vector children, int dx, int dy, int level, int sub, Vector fields, Vector images)
	{
		for (int i = 0; children != null && i < children.size(); i++)
		{
			JRObjectResult obj = ExportUtil.getRealObject((JRObjectResult) children.elementAt(i));
			if (!cache.isExport(obj))
				continue;
			if (obj instanceof DSField)
			{
				DSField f = (DSField) obj;
				// Fields whose start line is -1 are left out.
				if (f.getStartLine() != -1)
					fields.addElement(new Object[] {f, new int[] {dx + f.getX(), dy + f.getY(), f.getWidth(), f.getHeight(), level, sub}});
			}
			else if (obj instanceof DSPicture)
			{
				DSPicture p = (DSPicture) obj;
				ImageInfo ii = imageEngine.getImage(true, true, p);
				// The image stands at the picture's place plus its own offset inside it; a null
				// image is dropped.
				if (ii != null)
					images.addElement(new Object[] {ii.getImage(), new int[] {dx + p.getX() + ii.getX(), dy + p.getY() + ii.getY(), ii.getWidth(), ii.getHeight()}});
			}
			else if (obj instanceof DSChartPlatform)
			{
				// the chart of the workbook, or the image of why it could not be made
				DSChartPlatform c = (DSChartPlatform) obj;
				V8ExcelChart chart = new V8ExcelChart(factory.getChartFactory(), cache);
				chart.createChartInfo(c);
				// The cast to Object lets the conditional hold either an image or a chart info.
				images.addElement(new Object[] {chart.isError() ? (Object) chart.getErrorImage() : chart.getChartInfo(),
						new int[] {dx + c.getX(), dy + c.getY(), c.getWidth(), c.getHeight()}});
			}
			else if (obj instanceof DSContainer && !cache.isSplit((DSContainer) obj))
			{
				DSContainer c = (DSContainer) obj;
				// The sub index is that of the nearest subreport or table, or -1 at page level.
				int s = sub;
				if (c instanceof DSSubReport)
					s = ((DSSubReport) c).getSubIdx();
				else if (c instanceof DSTableObject)
					s = ((DSTableObject) c).getSubIdx();
				// Children count y from the container's start position: a container at y 100 that
				// starts at 40 puts a child at y 50 on 110.
				collect(c.getChildren(), dx + c.getX(), dy + c.getY() - c.getStartYPos(), level + 1, s, fields, images);
			}
		}
	}

	/**
	 * Lays the fields out on the sheet from the row given and writes them, in their colours; the
	 * summaries of a page become formulas. The images are placed over the rows and columns they
	 * lie on, and put on the sheet with its sizes. Returns the row after the last one laid out.
	 */
	private int place(DSPage page, Vector fields, Vector images, ExcelWorkSheet on, int firstRow) throws IOException, JRStopEngineException, DocumentException
	{
		// A new layout is made for each page, so one page's edges do not shape another's rows; the
		// column widths are merged afterwards.
		ExcelEditableLayoutManager rows = new ExcelEditableLayoutManager(false);
		ExcelEditableLayoutManager cols = new ExcelEditableLayoutManager(false);
		rows.setMaxGap(MAX_GAP);
		cols.setMaxGap(MAX_GAP);
		for (int i = 0; i < fields.size(); i++)
		{
			int[] r = (int[]) ((Object[]) fields.elementAt(i))[1];
			// The x and width go to the columns, and the y and height to the rows, each with the
			// nesting level.
			cols.add(r[0], r[2], r[4]);
			rows.add(r[1], r[3], r[4]);
		}
		for (int i = 0; i < images.size(); i++)
		{
			int[] r = (int[]) ((Object[]) images.elementAt(i))[1];
			cols.addImage(r[0], r[2]);
			rows.addImage(r[1], r[3]);
		}
		// calculate must run before any slot or image place is read.
		rows.calculate();
		cols.calculate();
		for (int i = 0; i < images.size(); i++)
		{
			// {first slot, offset, last slot, offset} on each axis; the edges of the images are
			// edges of the slots, so the offsets are 0
			int[] c = (int[]) cols.getImageInfo().elementAt(i);
			int[] r = (int[]) rows.getImageInfo().elementAt(i);
			// Rows are shifted by firstRow, while columns are not, since every page starts at
			// column 0.
			LocInfo loc = factory.createLocInfo(c[0], firstRow + r[0], c[2], firstRow + r[2]);
			Object image = ((Object[]) images.elementAt(i))[0];
			// Images are turned into image infos, and charts are kept as they are.
			pictures.addElement(new Object[] {on, image instanceof Image ? factory.createImageInfo((Image) image) : image, loc});
		}
		String name = on.getSheetName();
		// The page is null for a split subreport, which gets no formulas, so its fields are all
		// written as labels.
		if (page != null)
		{
			// the formulas' keys take the row first ("x") and the column second ("y"), the row
			// offset of the page added to the row
			LongKeyHashtable rowMap = new LongKeyHashtable();
			LongKeyHashtable colMap = new LongKeyHashtable();
			ArrayList keys = new ArrayList();
			for (int i = 0; i < fields.size(); i++)
			{
				Object[] entry = (Object[]) fields.elementAt(i);
				int[] r = (int[]) entry[1];
				long rowKey = ExcelToolkit.createKey(r[1], r[3]);
				long colKey = ExcelToolkit.createKey(r[0], r[2]);
				rowMap.put(rowKey, rows.getSlot(r[1], r[3]));
				colMap.put(colKey, cols.getSlot(r[0], r[2]));
				keys.add(new Object[] {entry[0], new long[] {rowKey, colKey}});
				// r[5] != -1 tells whether the field lies inside a subreport or table.
				formular.getSumInfo((DSField) entry[0], r[5] != -1, r[5]);
			}
			formular.setCurrentSheetName(name);
			maker.setCurrentSheetName(name);
			// firstRow is passed on so that the rows of the page's keys land on sheet rows.
			formular.searchFormula(page, colMap, rowMap, keys, firstRow);
			formular.saveSheetState(name);
		}
		for (int i = 0; i < fields.size(); i++)
		{
			Object[] entry = (Object[]) fields.elementAt(i);
			DSField field = (DSField) entry[0];
			int[] r = (int[]) entry[1];
			long rowSlot = rows.getSlot(r[1], r[3]).longValue();
			long colSlot = cols.getSlot(r[0], r[2]).longValue();
			// Factor 1 is the first slot and factor 2 the number of further slots: first row slot
			// 3 with 1 more, on a page starting at row 10, gives row 13 spanning 2 rows.
			ExcelCell cell = new ExcelCell(firstRow + ExcelToolkit.getFactor1FromKey(rowSlot), ExcelToolkit.getFactor1FromKey(colSlot),
					ExcelToolkit.getFactor2FromKey(rowSlot), ExcelToolkit.getFactor2FromKey(colSlot), null, field);
			// A database field the formulas have written is not written again as a label.
			if (page != null && field instanceof DSDBField && formular.makeFormularArea(cell, maker, factory, null))
				continue;
			LabelCell label = factory.createLabelCell(cell.row, cell.col);
			label.setValue(field.toString());
			label.setCellStyle(styleOf(field));
			// The span held in the cell counts only the cells beyond the first, so 1 is added.
			label.setRowSpan(cell.rowSpan + 1);
			label.setColSpan(cell.colSpan + 1);
			on.addCell(label);
		}
		int[] colWidths = cols.getDeltas();
		int[] w = (int[]) widths.get(on);
		// The widths grow to the widest page: with 4 columns held and 6 laid out, the 4 are copied
		// into 6, and each column keeps the larger width.
		if (w == null || w.length < colWidths.length)
		{
			int[] wider = new int[colWidths.length];
			if (w != null)
				System.arraycopy(w, 0, wider, 0, w.length);
			w = wider;
			widths.put(on, w);
		}
		for (int c = 0; c < colWidths.length; c++)
			w[c] = Math.max(w[c], colWidths[c]);
		int[] heights = rows.getDeltas();
		// Rows of different pages never overlap, because firstRow moves past every row laid out.
		for (int i = 0; i < heights.length; i++)
			on.setRowHeight(firstRow + i, toPoints(heights[i]));
		return firstRow + heights.length;
	}

	private static double toPoints(int units)
	{
		// Units go to inches, and then to points at 72 per inch.
		return Unit.convertUnitToInch(units) * 72;
	}

	/** the subreport goes on a new sheet of the report */
	public void beginSplit(DSContainer container)
	{
		// newSheet also records the sheet, so it is sized and added with the others.
		splitSheet = newSheet();
	}

	/** lays the bands of the subreport out on its sheet, from the top */
	public void exportSplit(DSSubReport report, int y, int bandCount) throws IOException, JRStopEngineException, DocumentException
	{
		Vector fields = new Vector();
		Vector images = new Vector();
		// Only the first bandCount children are laid out; a dy of minus the start position puts
		// the subreport's top on the split sheet's row 0.
		collect(new Vector(report.getChildren().subList(0, bandCount)), 0, -report.getStartYPos(), 0, report.getSubIdx(), fields, images);
		// The bands are laid out from row 0 of the split sheet.
		place(null, fields, images, splitSheet, 0);
	}

	/** the style of the cell of a field: the field's foreground and background, and its wrap */
	private CellStyle styleOf(DSField field)
	{
		Color[] colors = cache.getFieldColor(field);
		// These colours are the same ones registered with the workbook before styling.
		return new BasicCellStyle(colors[0], colors[1], cache.getWordWrap(field));
	}

	/**
	 * Gives the formula cells their style: the workbook's style carries the number format the
	 * formulas set on it and the colours of the field.
	 */
	class Maker extends ExcelSheetMaker
	{
		Maker(ExcelFactory excelFactory)
		{
			super(excelFactory);
		}

		void setCurrentSheetName(String name)
		{
			currentSheetName = name;
		}

		public CellStyle createCellStyle(DSDBField field)
		{
			// Formula cells take the same style as the label cells of their field.
			return styleOf(field);
		}
	}
}
