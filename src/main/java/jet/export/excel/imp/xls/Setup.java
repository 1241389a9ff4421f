package jet.export.excel.imp.xls;

import java.io.IOException;

import jet.export.excel.api.PageInfoSetup;

import util.RandomAccessStream;

/**
 * SETUP: the page setup of a sheet: paper size, scale, first page number, pages to fit across
 * and down, options (bit 1 portrait), print resolutions, header and footer margins in inches and
 * copies. It also carries the grid line, header and footer settings the sheet takes over when it
 * is set on it.
 */
public class Setup extends Biff implements PageInfoSetup
{
	short paperSize;
	/**
	 * A new setup prints at 100 percent, numbers pages from 1 and fits to one page across and
	 * down.
	 */
	short scale = 100;
	short pageStart = 1;
	short fitWidth = 1;
	short fitHeight = 1;
	short options = 0x0004;
	short resolution;
	short verticalResolution;
	double headerMargin = 0.5;
	double footerMargin = 0.5;
	short copies = 1;

	/**
	 * Not part of the SETUP body. These are held for the sheet, which reads them through the
	 * package getters when this setup is set on it.
	 */
	private boolean printGridlines;
	private String headerText;
	private String footerText;

	public Setup()
	{
		// 34 bytes: eight shorts, two 8-byte doubles and the copies short (16 + 16 + 2). Both
		// constructors fix it, so output must write exactly these fields.
		length = 34;
	}

	public Setup(short paperSize, short scale, short pageStart, short fitWidth, short fitHeight,
			short options, short resolution, short verticalResolution, double headerMargin,
			double footerMargin, short copies)
	{
		this.paperSize = paperSize;
		this.scale = scale;
		this.pageStart = pageStart;
		this.fitWidth = fitWidth;
		this.fitHeight = fitHeight;
		this.options = options;
		this.resolution = resolution;
		this.verticalResolution = verticalResolution;
		this.headerMargin = headerMargin;
		this.footerMargin = footerMargin;
		this.copies = copies;
		length = 34;
	}

	public void setIsPrintGridlines(boolean printGridlines)
	{
		this.printGridlines = printGridlines;
	}

	public void setPrinterHeader(String header)
	{
		headerText = header;
	}

	public void setPrinterFooter(String footer)
	{
		footerText = footer;
	}

	boolean isPrintGridlines()
	{
		return printGridlines;
	}

	String getHeaderText()
	{
		return headerText;
	}

	String getPrintFooter()
	{
		return footerText;
	}

	public int opcode()
	{
		return 0xA1;
	}

	/**
	 * Writes the fields in the same order input reads them. The return counts the 4-byte record
	 * header too.
	 */
	public int output(RandomAccessStream out) throws IOException
	{
		super.output(out);
		writeShort(out, paperSize);
		writeShort(out, scale);
		writeShort(out, pageStart);
		writeShort(out, fitWidth);
		writeShort(out, fitHeight);
		writeShort(out, options);
		writeShort(out, resolution);
		writeShort(out, verticalResolution);
		writeDouble(out, headerMargin);
		writeDouble(out, footerMargin);
		writeShort(out, copies);
		return length + 4;
	}

	/**
	 * Only the record fields are read. The grid line, header and footer settings keep their
	 * values.
	 */
	public void input(RandomAccessStream in) throws IOException
	{
		paperSize = readShort(in);
		scale = readShort(in);
		pageStart = readShort(in);
		fitWidth = readShort(in);
		fitHeight = readShort(in);
		options = readShort(in);
		resolution = readShort(in);
		verticalResolution = readShort(in);
		headerMargin = readDouble(in);
		footerMargin = readDouble(in);
		copies = readShort(in);
	}
}
