/*
 * Keeps a formula cell of an xlsx sheet: the formula text, stored without a leading '=', and a
 * cached number. On disk it is the formula as UTF text (empty for none), then the value as a
 * double, then the style index; skip reads past the same fields in that order. In the sheet XML it
 * becomes an f element and, when the value is finite, a v element.
 */
package jet.export.excel.imp.xlsx;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import jet.export.excel.api.FormulaCell;

/**
 * A cell holding a formula (without the leading '=') and the value shown until the sheet is
 * calculated again.
 */
public class FormulaCellImp extends Cell implements FormulaCell {
	private String formula;
	private double value;

	public FormulaCellImp(int rowNum, short colNum) {
		super(rowNum, colNum);
	}

	public byte getCellType() {
		// Must match case 3 in InnerRow.load and InnerRow.skip.
		return 3;
	}

	public String getFormula() {
		return formula;
	}

	public void setFormula(String formula) {
		// Only one '=' is removed, so "==A1" becomes "=A1".
		if (formula != null && formula.startsWith("="))
			formula = formula.substring(1);
		this.formula = formula;
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}

	void dumpValue(DataOutput out) throws IOException {
		out.writeUTF(formula == null ? "" : formula);
		out.writeDouble(value);
	}

	void loadValue(DataInput in) throws IOException {
		formula = in.readUTF();
		// Empty text is how dumpValue saved null.
		if (formula.length() == 0)
			formula = null;
		value = in.readDouble();
	}

	void writeValue(XMLStreamWriter streamWriter) throws XMLStreamException {
		if (formula != null) {
			streamWriter.writeStartElement("f");
			streamWriter.writeCharacters(formula);
			streamWriter.writeEndElement();
		}
		if (!Double.isNaN(value) && !Double.isInfinite(value)) {
			streamWriter.writeStartElement("v");
			streamWriter.writeCharacters(NumberCellImp.toText(value));
			streamWriter.writeEndElement();
		}
	}

	static void skip(DataInput in) throws IOException {
		in.readUTF();
		in.readDouble();
		Cell.skip(in);
	}
}
