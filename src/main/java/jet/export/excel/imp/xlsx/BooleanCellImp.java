/*
 * Keeps a true or false cell of an xlsx sheet. On disk it is one boolean placed before the style
 * index that Cell.dump adds. In the c element it is written as type b with the value 1 or 0.
 */
package jet.export.excel.imp.xlsx;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * A cell holding true or false.
 */
public class BooleanCellImp extends Cell {
	private boolean value;

	public BooleanCellImp(int rowNum, short colNum) {
		super(rowNum, colNum);
	}

	public byte getCellType() {
		// Must match case 4 in InnerRow.load and InnerRow.skip.
		return 4;
	}

	public boolean getValue() {
		return value;
	}

	public void setValue(boolean value) {
		this.value = value;
	}

	void dumpValue(DataOutput out) throws IOException {
		out.writeBoolean(value);
	}

	void loadValue(DataInput in) throws IOException {
		value = in.readBoolean();
	}

	void writeValue(XMLStreamWriter streamWriter) throws XMLStreamException {
		streamWriter.writeAttribute("t", "b");
		streamWriter.writeStartElement("v");
		streamWriter.writeCharacters(value ? "1" : "0");
		streamWriter.writeEndElement();
	}

	static void skip(DataInput in) throws IOException {
		// Reads past the boolean so that Cell.skip finds the style index next; this must keep the
		// order dumpValue writes.
		in.readBoolean();
		Cell.skip(in);
	}
}
