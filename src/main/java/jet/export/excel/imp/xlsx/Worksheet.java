/*
 * Represents one worksheet part of the package. Cells are not kept here. addCell turns label text
 * into a shared-string index and a style into a style index, using the parts passed to the
 * setters, then hands the cell to the CellsBlockManager under this sheet's id. Those setters must
 * therefore run before addCell or setRowHeight. write streams the worksheet XML in order: page
 * setup, window options, column widths, the block manager's cell data, merges, links, the trailing
 * page setup and the drawing reference. Images, shapes and charts go into a drawing part that is
 * created when first needed.
 */
package jet.export.excel.imp.xlsx;

import com.mirevo.util.JRLog;

import java.io.IOException;
import java.util.Arrays;
import java.util.Hashtable;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import jet.export.excel.api.ExcelCell;
import jet.export.excel.api.ExcelImageInfo;
import jet.export.excel.api.ExcelShapeInfo;
import jet.export.excel.api.ExcelWorkSheet;
import jet.export.excel.api.LocInfo;
import jet.export.excel.api.PageInfoSetup;
import jet.export.excel.api.WindowsOptions;
import jet.export.excel.api.chart.ChartInfo;
import jet.export.excel.imp.xlsx.chart.ChartArea;
import jet.export.excel.imp.xlsx.shapeprops.TwoCellAnchor;

public class Worksheet extends NoneRelsPart implements ExcelWorkSheet {

	Worksheet(OPCPackage pack, int id) {
		super(pack, "sheet" + id + ".xml");
		this.sheetId = id;
		if(JRLog.isTrace(6))
			JRLog.trace(6,"Xlsx API: A worksheet is " +
				"created. This worksheet's id is " + id);
	}
	
	public void setSharedStringsPart(SharedStringsPart part) {
		sharedStrings = part;
	}

	public void setStylePart(StylePart part) {
		stylePart = part;
	}

	public void setCellsBlockManager(CellsBlockManager mgr) {
		cellsBlockManager = mgr;
	}

	@Override
	public void setColWidth(short colId, double width) {
		// The stored width is the given width divided by 5.25, so 52.5 becomes 10.0. Setting the
		// same column again replaces the earlier value.
		columnWidths.put(new Short(colId), new Double(width / 5.25));
	}

	@Override
	public void setRowHeight(int rowId, double height) throws XlsxDocumentException {
		try {
			// Row heights are not kept here. They go straight to the block manager, keyed by
			// sheetId.
			cellsBlockManager.setRowHeight(rowId, height, sheetId);
		} catch (IOException e) {
			throw new XlsxDocumentException(e);
		}
	}
	
	@Override
	public void setSheetName(String name) {
		sheetName = name;
	}
	
	@Override
	public String getSheetName() {
		return sheetName;
	}

	@SuppressWarnings("unchecked")
	private Hashtable columnWidths = new Hashtable();

	private String sheetName;
	private int sheetId;
	private WorksheetDrawingPart drawingPart;
	private String drawingRelId;
	private SharedStringsPart sharedStrings;
	private StylePart stylePart;
	private CellsBlockManager cellsBlockManager;

	int getSheetId() {
		return sheetId;
	}

	@Override
	public void addCell(ExcelCell cell) throws XlsxDocumentException {
		// The cell must be one of this package's Cell implementations, or the cast throws
		// ClassCastException.
		Cell c = (Cell) cell;
		try {
			if (c instanceof LabelCellImp) {
				LabelCellImp labelCell = (LabelCellImp)c;
				String s = labelCell.getText();
				// Null text is skipped and leaves the label with no string index.
				if (s != null)
					labelCell.setStringIndex(sharedStrings.addPlainText(s));
			}
			// -1 means no style. Spanned areas are filled only when a style index was assigned.
			int styleIndex = -1;
			if (c.getStyle() != null) {
				styleIndex = stylePart.addStyle(c.getStyle());
				c.setStyleIndex(styleIndex);
			}
			cellsBlockManager.addCell(c, sheetId);
			// fill the rest of a spanned area with blank cells carrying the same style
			if (styleIndex != -1 && (c.getRowSpan() > 1 || c.getColSpan() > 1)) {
            int mainRow = c.getRowNum();
            short mainCol = c.getColNum();
            int rowSpan = c.getRowSpan();
            short colSpan = c.getColSpan();
            for (int row=0; row < rowSpan; row++) {
               for (int col=0; col < colSpan; col++) {
                  if (row == 0 && col == 0)
                     continue;
                  Cell blankCell = new BlankCellImp(mainRow + row, (short)(mainCol + col));
                  blankCell.setStyleIndex(styleIndex);
						cellsBlockManager.addCell(blankCell, sheetId);
               }
            }
				
			}
		} catch (IOException e) {
			throw new XlsxDocumentException(e);
		} 
	}

	@Override
	void write() throws XlsxDocumentException {
		long startTime = 0;
		
		if(JRLog.isTrace(6)){
			JRLog.trace(6,"Xlsx API" +
					": Start writing the worksheet whose id is " + sheetId);
			startTime = System.currentTimeMillis();
		}
		try {
			XMLStreamWriter writer = pack.getXmlWriter();
			try {
				// setDefaultNamespace and setPrefix bind the namespaces for the writer. The
				// writeDefaultNamespace and writeNamespace calls after the start element emit the
				// declarations on the worksheet element.
				writer.writeStartDocument(pack.getEncoding(), "1.0");
				writer.setDefaultNamespace("http://schemas.openxmlformats.org/spreadsheetml/2006/main");
				writer.setPrefix("r", "http://schemas.openxmlformats.org/officeDocument/2006/relationships");
				writer.writeStartElement("worksheet");
				writer.writeDefaultNamespace("http://schemas.openxmlformats.org/spreadsheetml/2006/main");
				writer.writeNamespace("r", "http://schemas.openxmlformats.org/officeDocument/2006/relationships");
				if (pageInfoSetup != null)
					pageInfoSetup.writeBeforeData(writer);
				if (windowsOptions != null)
					windowsOptions.write(writer);
				// write columns
				if (columnWidths.size() > 0) {
					writer.writeStartElement("cols");
					// Keys are sorted so the col entries come out in ascending column order.
					// Column ids are zero-based here and one-based in the XML, so column 0 is
					// written with min and max of 1.
					Object[] cols = columnWidths.keySet().toArray();
					Arrays.sort(cols);
					for (Object col : cols) {
						Double width = (Double)columnWidths.get(col);
						writer.writeEmptyElement("col");
						short id = ((Short)col).shortValue();
						writer.writeAttribute("min", String.valueOf(id + 1));
						writer.writeAttribute("max", String.valueOf(id + 1));
						writer.writeAttribute("width", width.toString());
						writer.writeAttribute("customWidth", "1");
					}
					writer.writeEndElement();
				}
				// write cells, merges and links
				URLs urls = new URLs();
				// Links and merges share the package's merge-link temp file, each with its own
				// in-memory limit from the performance config. Links is given urls, which is read
				// later to decide whether a relationships part is needed.
				Links links = new Links(pack.getMergeLinkTempFile(), pack.getPerformanceConfig().getMaxLinksInMem(), urls);
				Merges merges = new Merges(pack.getMergeLinkTempFile(), pack.getPerformanceConfig().getMaxMergesInMem());
				long currentMS = System.currentTimeMillis();
				writer.writeStartElement("sheetData");
				// Links and merges are handed to writeCells and are written only after sheetData
				// is closed.
				cellsBlockManager.writeCells(writer, links, merges, sheetId);
				writer.writeEndElement();
				if(JRLog.isTrace(6)){
					JRLog.trace(6, "Xlsx API" +
					": Writing cells of the worksheet whose id is " + sheetId + " spends " + (System.currentTimeMillis() - currentMS) + " ms.");
					currentMS = System.currentTimeMillis();
				}
				merges.write(writer);
				if(JRLog.isTrace(6)){
					JRLog.trace(6, "Xlsx API" +
					": Writing merges of the worksheet whose id is " + sheetId + " spends " + (System.currentTimeMillis() - currentMS) + " ms.");
					currentMS = System.currentTimeMillis();
				}
				links.write(writer);
				if(JRLog.isTrace(6)){
					JRLog.trace(6, "Xlsx API" +
					": Writing links of the worksheet whose id is " + sheetId + " spends " + (System.currentTimeMillis() - currentMS) + " ms.");
				}
				// A relationships part is created only when URLs were collected.
				// Workbook.writePart looks up this part's rels after write returns, so it still
				// gets written.
				if (urls.getCount() > 0)
					getRelsPart(true).setURLs(urls);
				if (pageInfoSetup != null)
					pageInfoSetup.writeAfterData(writer);
				// drawingRelId is set only by getDrawingPart, so the drawing element appears only
				// if an image, shape or chart was added.
				if (drawingRelId != null) {
					writer.writeEmptyElement("drawing");
					writer.writeAttribute("r", "http://schemas.openxmlformats.org/officeDocument/2006/relationships", "id", drawingRelId);
				}
				writer.writeEndElement();
				writer.writeEndDocument();
			} finally {
				// The writer is closed even when writing fails.
				writer.close();
			}
		} catch (XMLStreamException e) {
			throw new XlsxDocumentException(e);
		} catch (IOException e) {
			throw new XlsxDocumentException(e);
		}
		if(JRLog.isTrace(6)){
			JRLog.trace(6, "Xlsx API" +
					": Finish writing the worksheet whose id is " + sheetId + ". The time spent is " 
					+ (System.currentTimeMillis() - startTime) + " ms.");
		}
	}

	@Override
	public void addImage(ExcelImageInfo image, LocInfo loc) throws XlsxDocumentException {
		try {
			// image and loc must be this package's PictureShape and TwoCellAnchor. addShape and
			// addChart cast in the same way.
			getDrawingPart().addPicture((PictureShape)image, (TwoCellAnchor)loc);
		} catch (IOException e) {
			throw new XlsxDocumentException(e);
		}
	}
	
	@Override
	public void addShape(ExcelShapeInfo shape, LocInfo loc) throws XlsxDocumentException {
		try {
			getDrawingPart().addShape((SimpleShape)shape, (TwoCellAnchor)loc);
		} catch (IOException e) {
			throw new XlsxDocumentException(e);
		}
	}

	@Override
	public void addChart(ChartInfo chart, LocInfo loc) throws XlsxDocumentException {
		WorksheetDrawingPart dp = getDrawingPart();
		try {
			dp.addChart((ChartArea)chart, (TwoCellAnchor)loc);
		} catch (IOException e) {
			throw new XlsxDocumentException(e);
		}
	}

	// Creates the drawing part on first use and registers it in this sheet's relationships.
	WorksheetDrawingPart getDrawingPart() {
		if (drawingPart == null) {
			// Drawing ids are numbered across the whole package. When the package count is 0, this
			// drawing gets id 1 and the count becomes 1, so the next sheet's drawing gets 2.
			int id = pack.getDrawingCount() + 1;
			pack.setDrawingCount(id);
			drawingPart = new WorksheetDrawingPart(pack, id);
			drawingRelId = getRelsPart(true).addNoneRelsPart(drawingPart);
		}
		return drawingPart;
	}
	
	@Override
	public String getTargetName() {
		// The target is relative to the workbook. getPartName adds the leading /xl/ path, and
		// getZipItemName drops the leading slash.
		return "worksheets/" + partNameSuffix;
	}
	
	@Override
	public String getTargetType() {
		return "http://schemas.openxmlformats.org/officeDocument/2006/relationships/worksheet";
	}
	
	@Override
	String getPartName() {
		return "/xl/worksheets/" + partNameSuffix;
	}
	
	@Override
	String getZipItemName() {
		return  "xl/worksheets/" + partNameSuffix;
	}
	
	@Override
	String getExtension() {
		return "xml";
	}

	@Override
	String getContentType() {
		return "application/vnd.openxmlformats-officedocument.spreadsheetml.worksheet+xml";
	}

	@Override
	public boolean isExternal() {
		return false;
	}
	
	private PageInfoSetupImp pageInfoSetup;
	
	@Override
	public void setPageInfo(PageInfoSetup pageInfoSetup) {
		// Must be a PageInfoSetupImp, because write calls its writeBeforeData and writeAfterData.
		this.pageInfoSetup = (PageInfoSetupImp)pageInfoSetup;
	}

	private WindowsOptionsImp windowsOptions;
	
	@Override
	public void setWindowsOption(WindowsOptions wo) {
		// Must be a WindowsOptionsImp, which write emits after the page setup.
		windowsOptions = (WindowsOptionsImp)wo;
	}
}
