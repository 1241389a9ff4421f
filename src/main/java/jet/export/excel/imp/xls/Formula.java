package jet.export.excel.imp.xls;

import java.io.IOException;

import util.RandomAccessStream;

/**
 * FORMULA: a cell with a formula, its cached value and the parsed formula tokens. The formula
 * text waits in formulaStr until the sheet compiles it into tokens. A formula that refers to an
 * unknown sheet is marked in error and written as its cached value only.
 */
public class Formula extends Blank
{
	/** recalculate when the file is opened */
	static final short CALCONLOAD = 0x0002;

	double value;
	short options = CALCONLOAD;
	byte[] tokens;
	short tokenLength;
	private String formulaStr;
	private boolean error;

	public Formula()
	{
		// Cell header 6, value 8, options 2, a 4-byte zero and a 2-byte token length give 22.
		length = 22;
	}

	public Formula(int row, int col, short xfIndex)
	{
		super(row, col, xfIndex);
		length = 22;
	}

	public String getFormulaStr()
	{
		return formulaStr;
	}

	public void setFormulaStr(String formulaStr)
	{
		this.formulaStr = formulaStr;
	}

	public void setCachedValue(double value)
	{
		this.value = value;
	}

	public double getValue()
	{
		return value;
	}

	public void setError(boolean error)
	{
		this.error = error;
	}

	/** true when the formula cannot be written and only its cached value is kept */
	public boolean isValueOnly()
	{
		return error;
	}

	public int getLength()
	{
		// Recomputed on every call from tokenLength: a 7-byte ptgRef3d gives 29.
		length = 22 + tokenLength;
		return length + 4;
	}

	public int opcode()
	{
		return 0x06;
	}

	public int output(RandomAccessStream out) throws IOException
	{
		// Length is fixed before the header is written, so the header matches the tokens.
		getLength();
		super.output(out);
		writeDouble(out, value);
		writeShort(out, options);
		// Always zero here; on input these 4 bytes are read and dropped.
		writeInt(out, 0);
		writeShort(out, tokenLength);
		// tokenLength must equal tokens.length; 0 writes no token bytes.
		if (tokenLength > 0)
			out.writeByteArray(tokens);
		return length + 4;
	}

	public void input(RandomAccessStream in) throws IOException
	{
		super.input(in);
		value = readDouble(in);
		options = readShort(in);
		readInt(in);
		tokenLength = readShort(in);
		// tokens stays null when there are none.
		tokens = tokenLength > 0 ? in.readByteArray(tokenLength) : null;
	}
}
