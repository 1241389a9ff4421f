package jet.export.excel.imp.xlsx;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import jet.export.excel.api.NumberCell;

/**
 * A cell holding a number.
 */
public class NumberCellImp extends Cell implements NumberCell {
	private double value;

	public NumberCellImp(int rowNum, short colNum) {
		super(rowNum, colNum);
	}

	public byte getCellType() {
		// Must match case 1 in InnerRow.load and InnerRow.skip.
		return 1;
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}

	void dumpValue(DataOutput out) throws IOException {
		out.writeDouble(value);
	}

	void loadValue(DataInput in) throws IOException {
		value = in.readDouble();
	}

	void writeValue(XMLStreamWriter streamWriter) throws XMLStreamException {
		// NaN and infinities have no form in a sheet, so they are left without a value
		if (Double.isNaN(value) || Double.isInfinite(value))
			return;
		streamWriter.writeStartElement("v");
		streamWriter.writeCharacters(toText(value));
		streamWriter.writeEndElement();
	}

	/** whole numbers without a decimal point, others as Double prints them */
	static String toText(double value) {
		// Whole numbers under 1e15 print as a long, so 3.0 gives "3" and 12345678.0 gives
		// "12345678" instead of "1.2345678E7". Larger values keep Double's form, such as "1.0E15".
		if (value == Math.rint(value) && Math.abs(value) < 1e15)
			return String.valueOf((long) value);
		return String.valueOf(value);
	}

	static void skip(DataInput in) throws IOException {
		// One double is read, as dumpValue writes, before the style index.
		in.readDouble();
		Cell.skip(in);
	}
}
