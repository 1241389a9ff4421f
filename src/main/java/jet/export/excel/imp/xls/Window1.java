package jet.export.excel.imp.xls;

import java.io.IOException;

import util.RandomAccessStream;

/**
 * WINDOW1: position and size of the workbook window (in twips), its options, the selected and
 * first visible tab, the number of selected tabs and the tab bar width ratio (per mille).
 */
public class Window1 extends Biff
{
	short left;
	short top;
	short width;
	short height;
	short options;
	short selectedTab;
	short firstTab;
	short selectedCount;
	/**
	 * Per mille of the window width: 600 gives the tab bar 60 percent.
	 */
	short tabRatio;

	public Window1(short left, short top, short width, short height, short options,
			short selectedTab, short firstTab, short selectedCount, short tabRatio)
	{
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
		this.options = options;
		this.selectedTab = selectedTab;
		this.firstTab = firstTab;
		this.selectedCount = selectedCount;
		this.tabRatio = tabRatio;
		// Eighteen bytes: the nine shorts, written in constructor order.
		length = 18;
	}

	public int opcode()
	{
		return 0x3D;
	}

	/**
	 * Values are written as given. Nothing checks selectedTab or firstTab against the number of
	 * sheets.
	 */
	public int output(RandomAccessStream out) throws IOException
	{
		super.output(out);
		writeShort(out, left);
		writeShort(out, top);
		writeShort(out, width);
		writeShort(out, height);
		writeShort(out, options);
		writeShort(out, selectedTab);
		writeShort(out, firstTab);
		writeShort(out, selectedCount);
		writeShort(out, tabRatio);
		return length + 4;
	}
}
