package jet.export.relayout.table;

import jet.datastream.DSField;
import jet.datastream.JRObjectResult;
import jet.datastream.JRVisiableResult;
import jet.export.util.CCUtil;

/**
 * What a table laid out for one export format keeps of its objects. The format is the type given
 * to VisibleRowTable and DrawingTable: 0 PDF, 1 Excel, 2 text, 4 XML, 8 delimited (CSV) text.
 * The Excel and the delimited text exports have a property of the objects that leaves them out
 * ("ExportToXLS", "ExportToCSV"; an object without it is exported).
 */
public class Tool {
	public static final byte PDF = 0;
	public static final byte EXCEL = 1;
	public static final byte TEXT = 2;
	public static final byte XML = 4;
	public static final byte CSV = 8;

	private byte type;

	public Tool(byte type) {
		this.type = type;
	}

	public byte getType() {
		return type;
	}

	/** whether the object goes into the export of this format */
	public boolean isExport(JRObjectResult obj) {
		// Objects that are not visible results are never exported and never shown.
		if (!(obj instanceof JRVisiableResult))
			return false;
		// Excel decides by its own property alone.
		if (type == EXCEL)
			return CCUtil.getExportToXLS(obj);
		// For CSV, an object without the property is exported; with it, the boolean value decides.
		if (type == CSV && obj.getPropertyByName("ExportToCSV") != null)
			return CCUtil.getBooleanPropertyByName(obj, "ExportToCSV");
		// PDF, text and XML keep every visible result.
		return true;
	}

	/**
	 * Whether the object shows: not "Invisible" and of some width and height; a paragraph
	 * (type 262178) shows whatever its size.
	 */
	public boolean isVisible(JRObjectResult obj) {
		if (!(obj instanceof JRVisiableResult))
			return false;
		if (CCUtil.getBooleanPropertyByName(obj, "Invisible"))
			return false;
		if (obj.getObjectType() == 262178)
			return true;
		JRVisiableResult v = (JRVisiableResult) obj;
		// Any other object with a zero width or height is hidden.
		return v.getWidth() > 0 && v.getHeight() > 0;
	}

	public int getLeftPadding(DSField field) {
		return CCUtil.getIntPropertyByName(field, "LeftPadding");
	}

	public int getRightPadding(DSField field) {
		return CCUtil.getIntPropertyByName(field, "RightPadding");
	}
}
