/*
 * Holds the workbook's sheets in order and writes the sheet list that points to each of them. It
 * owns the shared strings, styles and cell block manager and hands the same ones to every sheet it
 * creates, so all sheets add into one string table and one style list. A sheet is made with
 * createSheetPart and appears in the workbook only once addSheetPart gives it a relationship id.
 * sheets and relIds are kept index for index.
 */
package jet.export.excel.imp.xlsx;

import java.util.Vector;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * The workbook part (xl/workbook.xml): the list of its sheets in order, with the shared strings,
 * styles and rows that its sheets share.
 */
class WorkbookPart extends NoneRelsPart {
	private static final String NS = "http://schemas.openxmlformats.org/spreadsheetml/2006/main";
	private static final String R = "http://schemas.openxmlformats.org/officeDocument/2006/relationships";

	private Vector sheets = new Vector();
	private Vector relIds = new Vector();
	private int created;
	private SharedStringsPart sharedStrings;
	private StylePart styles;
	private CellsBlockManager cells = new CellsBlockManager();

	WorkbookPart(OPCPackage pack) {
		super(pack, "workbook.xml");
		sharedStrings = new SharedStringsPart(pack);
		styles = new StylePart(pack);
		// Being related first, styles and shared strings take rel1 and rel2 in the workbook's
		// relationships, and the sheets follow from rel3.
		getRelsPart(true).addNoneRelsPart(styles);
		getRelsPart(true).addNoneRelsPart(sharedStrings);
	}

	/** a new sheet, not yet in the workbook */
	Worksheet createSheetPart() {
		// The id counts every sheet created, added or not, so it stays unique and does not follow
		// the sheet's place; moving a sheet keeps its sheetId.
		Worksheet sheet = new Worksheet(pack, ++created);
		sheet.setSharedStringsPart(sharedStrings);
		sheet.setStylePart(styles);
		sheet.setCellsBlockManager(cells);
		return sheet;
	}

	/** puts the sheet last in the workbook */
	void addSheetPart(Worksheet sheet) {
		if (sheets.contains(sheet))
			return;
		sheets.addElement(sheet);
		relIds.addElement(getRelsPart(true).addNoneRelsPart(sheet));
	}

	/** moves the sheet of the name to the place num (0 first) */
	void setSheetOrder(String name, int num) {
		Worksheet sheet = getSheetPart(name);
		if (sheet == null)
			return;
		int i = sheets.indexOf(sheet);
		// The relationship id moves with its sheet so both vectors stay aligned.
		Object id = relIds.elementAt(i);
		sheets.removeElementAt(i);
		relIds.removeElementAt(i);
		// num is clamped to the list after removal: with three sheets, asking for place 10 gives
		// 2, the last.
		num = Math.max(0, Math.min(num, sheets.size()));
		sheets.insertElementAt(sheet, num);
		relIds.insertElementAt(id, num);
	}

	Worksheet getSheetPart(String name) {
		for (int i = 0; i < sheets.size(); i++) {
			Worksheet sheet = (Worksheet) sheets.elementAt(i);
			if (name == null ? sheet.getSheetName() == null : name.equals(sheet.getSheetName()))
				return sheet;
		}
		return null;
	}

	Worksheet getSheet(int i) {
		return (Worksheet) sheets.elementAt(i);
	}

	int getSheetCount() {
		return sheets.size();
	}

	void write() throws XlsxDocumentException {
		try {
			XMLStreamWriter w = pack.getXmlWriter();
			try {
				w.writeStartDocument(pack.getEncoding(), "1.0");
				w.setDefaultNamespace(NS);
				w.setPrefix("r", R);
				w.writeStartElement("workbook");
				w.writeDefaultNamespace(NS);
				w.writeNamespace("r", R);
				w.writeStartElement("sheets");
				for (int i = 0; i < sheets.size(); i++) {
					Worksheet sheet = (Worksheet) sheets.elementAt(i);
					w.writeEmptyElement("sheet");
					String name = sheet.getSheetName();
					// A sheet with no name is called after its place, so an unnamed sheet written
					// first gets "Sheet1".
					w.writeAttribute("name", name == null ? "Sheet" + (i + 1) : name);
					w.writeAttribute("sheetId", String.valueOf(sheet.getSheetId()));
					w.writeAttribute("r", R, "id", (String) relIds.elementAt(i));
				}
				w.writeEndElement();
				w.writeEndElement();
				w.writeEndDocument();
			} finally {
				w.close();
			}
		} catch (XMLStreamException e) {
			throw new XlsxDocumentException(e);
		}
	}

	void release() {
		sheets.removeAllElements();
		relIds.removeAllElements();
	}

	public String getTargetName() {
		return "xl/" + partNameSuffix;
	}

	public String getTargetType() {
		return "http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument";
	}

	public boolean isExternal() {
		return false;
	}

	String getPartName() {
		return "/xl/" + partNameSuffix;
	}

	String getZipItemName() {
		return "xl/" + partNameSuffix;
	}

	String getExtension() {
		return "xml";
	}

	String getContentType() {
		return "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet.main+xml";
	}
}
