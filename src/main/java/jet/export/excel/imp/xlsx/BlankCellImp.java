package jet.export.excel.imp.xlsx;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import javax.xml.stream.XMLStreamWriter;

import jet.export.excel.api.BlankCell;

/**
 * A cell with a style and no value.
 */
public class BlankCellImp extends Cell implements BlankCell {
	public BlankCellImp(int rowNum, short colNum) {
		super(rowNum, colNum);
	}

	public byte getCellType() {
		// Must match case 0 in InnerRow.load and InnerRow.skip.
		return 0;
	}

	/**
	 * A blank has no value bytes on disk, only the style index that Cell.dump writes after it.
	 */
	void dumpValue(DataOutput out) {
	}

	void loadValue(DataInput in) {
	}

	/**
	 * No t attribute and no v element, so the c element holds only its reference and style.
	 */
	void writeValue(XMLStreamWriter streamWriter) {
	}

	static void skip(DataInput in) throws IOException {
		Cell.skip(in);
	}
}
