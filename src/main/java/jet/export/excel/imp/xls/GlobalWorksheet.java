/*
 * Builds the workbook-level record list of an xls file and writes it out. The constructor fills
 * `records` with Biff objects in output order. It also fills the shared lookup tables for fonts,
 * cell formats (Xf), number formats and default sheets. Later calls insert fonts, formats, Xfs, a
 * palette, drawing data and extern-sheet records at positions kept in the *pos fields, shifting
 * whichever later positions the insert moves. Formulas are rewritten so sheet names become their
 * default "SheetN" names, and each referenced sheet is noted for the extern-sheet table. Because
 * assignSheetPositions measures the records as they stand, it must run after every insert and
 * before writeTo, or the sheet offsets will be wrong.
 */
package jet.export.excel.imp.xls;

import java.awt.Color;
import java.awt.Image;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import jet.export.util.ImageEncoder;

import util.RandomAccessStream;

/**
 * global部分
 * 
 */
public final class GlobalWorksheet
{
	/**
	 * Shared string table; writeTo hands it the output stream so it writes itself, and getString,
	 * addString and delString read or change its `strings` vector.
	 */
	Sst sst = null;// sst

	/**
	 * The list object itself is stored as one element of `records`; writeTo and totalLength spot
	 * it because it is not a Biff and expand it into one record per sheet.
	 */
	protected ArrayList boundsheets = new ArrayList();// boundsheet
	/**
	 * palettepos, fontpos, formatpos, xfpos and chartpos are indexes into `records`. Any insert at
	 * or before one of them must increment it, which is why each inserting method bumps every
	 * later position.
	 */
	protected int palettepos;// palette
	protected int fontpos;// global font;
	protected int numfonts;
	protected int formatpos;// format
	protected int numformats;
	protected int xfpos;// xf
	protected int numxfs;
	/**
	 * Index of the Backup record. Every shown insert lands after this index, so it stays valid for
	 * getBackupRecord.
	 */
	private int backupPos;
	protected int chartpos;
	/**
	 * Chooses between inserting new SupBook/ExternSheet records in addExternSheet (zero) and
	 * overwriting them in place (non-zero).
	 */
	int externPlaced = 0;
	/**
	 * Count of distinct images added through addBlob; its running value becomes the 1-based
	 * picture reference.
	 */
	int pictureCount = 0;

	/**
	 * Records in the order they are written. Besides Biff objects it holds the `boundsheets` list
	 * as one element.
	 */
	ArrayList records = new ArrayList(30);

	Prot4REV protRev;// Prot4REV
	InterfaceHDR interfaceHdr;// InterfaceHDR
	Mms mms;// Mms
	WriteAccess writeAccess;// WriteAccess
	CodePage codePage;// CodePage
	Dsf dsf;// Dsf
	TabId tabId;// TabId
	FngroupCount fnGroupCount;// FngroupCount
	WindowProtect windowProtect;// WindowProtect
	Protect protect;// Protect
	BFont bFont;
	PassWord password;// PassWord
	Prot4REVPass protPassword;// Prot4REVPass
	Window1 window1;// Window1
	Backup backup;// Backup
	HideOBJ hideObj;// HideOBJ
	Date1904 date1904;// Date1904
	Precision precision;// Precision
	RefreshAll refreshAll;// RefreshAll
	BookBool bookBool;// BookBool工作簿参数
	UseSelfs useSelfs;// UseSelfs
	Country country;// Country
	Extsst extsst;
	Xf xf;
	/**
	 * Collects the colours in use through addColor; makePalette merges them and, when merge
	 * reports true, inserts the palette as a record.
	 */
	private Palette palette = new Palette();
	/**
	 * Created only when first needed, by addBlob or imageIndex.
	 */
	MessageKey messageKey;
	/**
	 * Maps a digest string of image bytes to its picture reference, so identical blobs are stored
	 * once.
	 */
	Hashtable blobIndexes = new Hashtable();
	/**
	 * Maps a custom number-format string to the index it was given, starting at 50.
	 */
	Hashtable formatIndexes = new Hashtable();

	/**
	 * Create GlobalWorksheet with the first inserted boundsheet default. A new boundsheet can be
	 * inserted in Workbook through api
	 * 
	 */
	public GlobalWorksheet(boolean b)
	{
		// Records go in strictly in write order. The stored positions below are taken from
		// records.size() at fixed points, so reordering these adds would break every later insert.
		records.add(new Bof((short) 0x05, (short) 0x10db, 0x41));
		interfaceHdr = new InterfaceHDR((short) 1200);
		records.add(interfaceHdr);
		mms = new Mms();
		records.add(mms);
		records.add(new InterfaceEND());

		// The writer name comes from the JVM's user.name system property.
		writeAccess = new WriteAccess(System.getProperty("user.name"));
		records.add(writeAccess);
		codePage = new CodePage((short) 1200);
		records.add(codePage);
		dsf = new Dsf();
		records.add(dsf);
		tabId = new TabId();
		// One tab entry matches the single default boundsheet; resetTabIndex rebuilds the array
		// whenever sheet positions are assigned.
		short[] tabIndex = { 0 };
		tabId.setTabIndex(tabIndex);
		records.add(tabId);
		fnGroupCount = new FngroupCount((short) 14);
		records.add(fnGroupCount);
		windowProtect = new WindowProtect();
		records.add(windowProtect);
		protect = new Protect();
		records.add(protect);
		password = new PassWord();
		records.add(password);
		protRev = new Prot4REV();
		records.add(protRev);
		protPassword = new Prot4REVPass();
		records.add(protPassword);

		window1 = new Window1((short) 360, (short) 270, (short) 14940, (short) 9150, (short) 56,
				(short) 0, (short) 0, (short) 1, (short) 600);
		records.add(window1);
		backup = new Backup();
		records.add(backup);
		// Backup was just appended, so its index is size minus one.
		backupPos = records.size() - 1;
		hideObj = new HideOBJ();
		records.add(hideObj);
		date1904 = new Date1904();
		records.add(date1904);
		precision = new Precision();
		// A value of 1 reads back as true from getFullPrecision.
		precision.value = 1;
		records.add(precision);
		refreshAll = new RefreshAll();
		records.add(refreshAll);
		bookBool = new BookBool();
		records.add(bookBool);

		// The same BFont object is added four times, so four identical font records are written.
		// fontList holds it only once, as index 0.
		bFont = new BFont();
		records.add(bFont);
		records.add(bFont);
		records.add(bFont);
		records.add(bFont);
		fontList.add(bFont);
		fontIndexes.add(new Integer(0));
		// fontpos points at the first Format record, so new fonts are inserted after the four
		// defaults and ahead of the formats.
		fontpos = records.size();
		// After the four default fonts, getFontIndex increments numfonts before using it, so the
		// first new font gets index 5.
		numfonts = 4;

		// These eight formats keep fixed indexes 5–8 and 41–44; only strings that DataFormat does
		// not know get new indexes.
		records.add(new Format((short) 5, "\"$\"#,##0_);\\(\"$\"#,##0\\)"));
		records.add(new Format((short) 6, "\"$\"#,##0_);[Red]\\(\"$\"#,##0\\)"));
		records.add(new Format((short) 7, "\"$\"#,##0.00_);\\(\"$\"#,##0.00\\)"));
		records.add(new Format((short) 8, "\"$\"#,##0.00_);[Red]\\(\"$\"#,##0.00\\)"));
		records.add(new Format((short) 42, "_(\"$\"* #,##0_);_(\"$\"* \\(#,##0\\);_(\"$\"* \"-\"_);_(@_)"));
		records.add(new Format((short) 41, "_(* #,##0_);_(* \\(#,##0\\);_(* \"-\"_);_(@_)"));
		records.add(new Format((short) 44, "_(\"$\"* #,##0.00_);_(\"$\"* \\(#,##0.00\\);_(\"$\"* \"-\"??_);_(@_)"));
		records.add(new Format((short) 43, "_(* #,##0.00_);_(* \\(#,##0.00\\);_(* \"-\"??_);_(@_)"));

		// formatpos is the last Format record; getFormatIndex increments it first, so a custom
		// format lands right after the existing formats and ahead of the first Xf.
		formatpos = records.size() - 1;
		// Custom number formats are numbered from 50 upward.
		numformats = 50;
		xf = new Xf((short) 0, (short) 0, (short) -11, (short) 0x0020, (short) 0x0000, (short) 0x0000,
				(short) 0x0000, 0x0000, (short) 0x20c0);
		// Each Xf is added to records, xfList and xfIndexes in step, so list slot i maps to index
		// i. The constructor adds 21 of them, leaving numxfs at 21.
		records.add(xf);
		Integer index = new Integer(numxfs);
		xfList.add(xf);
		xfIndexes.add(index);
		numxfs += 1;

		xf = new Xf((short) 1, (short) 0, (short) -11, (short) 0x0020, (short) 0xf400, (short) 0x0000,
				(short) 0x0000, 0x0000, (short) 0x20c0);
		records.add(xf);
		index = new Integer(numxfs);
		xfList.add(xf);
		xfIndexes.add(index);
		numxfs += 1;

		xf = new Xf((short) 1, (short) 0, (short) -11, (short) 0x0020, (short) 0xf400, (short) 0x0000,
				(short) 0x0000, 0x0000, (short) 0x20c0);
		records.add(xf);
		index = new Integer(numxfs);
		xfList.add(xf);
		xfIndexes.add(index);
		numxfs += 1;

		xf = new Xf((short) 2, (short) 0, (short) -11, (short) 0x0020, (short) 0xf400, (short) 0x0000,
				(short) 0x0000, 0x0000, (short) 0x20c0);
		records.add(xf);
		index = new Integer(numxfs);
		xfList.add(xf);
		xfIndexes.add(index);
		numxfs += 1;

		xf = new Xf((short) 2, (short) 0, (short) -11, (short) 0x0020, (short) 0xf400, (short) 0x0000,
				(short) 0x0000, 0x0000, (short) 0x20c0);
		records.add(xf);
		index = new Integer(numxfs);
		xfList.add(xf);
		xfIndexes.add(index);
		numxfs += 1;

		xf = new Xf((short) 0, (short) 0, (short) -11, (short) 0x0020, (short) 0xf400, (short) 0x0000,
				(short) 0x0000, 0x0000, (short) 0x20c0);
		records.add(xf);
		index = new Integer(numxfs);
		xfList.add(xf);
		xfIndexes.add(index);
		numxfs += 1;

		xf = new Xf((short) 0, (short) 0, (short) -11, (short) 0x0020, (short) 0xf400, (short) 0x0000,
				(short) 0x0000, 0x0000, (short) 0x20c0);
		records.add(xf);
		index = new Integer(numxfs);
		xfList.add(xf);
		xfIndexes.add(index);
		numxfs += 1;

		xf = new Xf((short) 0, (short) 0, (short) -11, (short) 0x0020, (short) 0xf400, (short) 0x0000,
				(short) 0x0000, 0x0000, (short) 0x20c0);
		records.add(xf);
		index = new Integer(numxfs);
		xfList.add(xf);
		xfIndexes.add(index);
		numxfs += 1;

		xf = new Xf((short) 0, (short) 0, (short) -11, (short) 0x0020, (short) 0xf400, (short) 0x0000,
				(short) 0x0000, 0x0000, (short) 0x20c0);
		records.add(xf);
		index = new Integer(numxfs);
		xfList.add(xf);
		xfIndexes.add(index);
		numxfs += 1;

		xf = new Xf((short) 0, (short) 0, (short) -11, (short) 0x0020, (short) 0xf400, (short) 0x0000,
				(short) 0x0000, 0x0000, (short) 0x20c0);
		records.add(xf);
		index = new Integer(numxfs);
		xfList.add(xf);
		xfIndexes.add(index);
		numxfs += 1;

		xf = new Xf((short) 0, (short) 0, (short) -11, (short) 0x0020, (short) 0xf400, (short) 0x0000,
				(short) 0x0000, 0x0000, (short) 0x20c0);
		records.add(xf);
		index = new Integer(numxfs);
		xfList.add(xf);
		xfIndexes.add(index);
		numxfs += 1;

		xf = new Xf((short) 0, (short) 0, (short) -11, (short) 0x0020, (short) 0xf400, (short) 0x0000,
				(short) 0x0000, 0x0000, (short) 0x20c0);
		records.add(xf);
		index = new Integer(numxfs);
		xfList.add(xf);
		xfIndexes.add(index);
		numxfs += 1;

		xf = new Xf((short) 0, (short) 0, (short) -11, (short) 0x0020, (short) 0xf400, (short) 0x0000,
				(short) 0x0000, 0x0000, (short) 0x20c0);
		records.add(xf);
		index = new Integer(numxfs);
		xfList.add(xf);
		xfIndexes.add(index);
		numxfs += 1;

		xf = new Xf((short) 0, (short) 0, (short) -11, (short) 0x0020, (short) 0xf400, (short) 0x0000,
				(short) 0x0000, 0x0000, (short) 0x20c0);
		records.add(xf);
		index = new Integer(numxfs);
		xfList.add(xf);
		xfIndexes.add(index);
		numxfs += 1;

		xf = new Xf((short) 0, (short) 0, (short) -11, (short) 0x0020, (short) 0xf400, (short) 0x0000,
				(short) 0x0000, 0x0000, (short) 0x20c0);
		records.add(xf);
		index = new Integer(numxfs);
		xfList.add(xf);
		xfIndexes.add(index);
		numxfs += 1;

		xf = new Xf();
		records.add(xf);
		index = new Integer(numxfs);
		xfList.add(xf);
		xfIndexes.add(index);
		numxfs += 1;

		xf = new Xf((short) 1, (short) 0x2b, (short) -11, (short) 0x0020, (short) 0xf800, (short) 0x0000,
				(short) 0x0000, 0x0000, (short) 0x20c0);
		records.add(xf);
		index = new Integer(numxfs);
		xfList.add(xf);
		xfIndexes.add(index);
		numxfs += 1;

		xf = new Xf((short) 1, (short) 0x29, (short) -11, (short) 0x0020, (short) 0xf800, (short) 0x0000,
				(short) 0x0000, 0x0000, (short) 0x20c0);
		records.add(xf);
		index = new Integer(numxfs);
		xfList.add(xf);
		xfIndexes.add(index);
		numxfs += 1;

		xf = new Xf((short) 1, (short) 0x2c, (short) -11, (short) 0x0020, (short) 0xf800, (short) 0x0000,
				(short) 0x0000, 0x0000, (short) 0x20c0);
		records.add(xf);
		index = new Integer(numxfs);
		xfList.add(xf);
		xfIndexes.add(index);
		numxfs += 1;

		xf = new Xf((short) 1, (short) 0x2a, (short) -11, (short) 0x0020, (short) 0xf800, (short) 0x0000,
				(short) 0x0000, 0x0000, (short) 0x20c0);
		records.add(xf);
		index = new Integer(numxfs);
		xfList.add(xf);
		xfIndexes.add(index);
		numxfs += 1;

		xf = new Xf((short) 1, (short) 0x9, (short) -11, (short) 0x0020, (short) 0xf800, (short) 0x0000,
				(short) 0x0000, 0x0000, (short) 0x20c0);
		records.add(xf);
		index = new Integer(numxfs);
		xfList.add(xf);
		xfIndexes.add(index);
		numxfs += 1;

		// xfpos is the last Xf record. getExFormatAt relies on the numxfs Xf records sitting
		// together and ending here.
		xfpos = records.size() - 1;

		records.add(new Style((short) 0x8010, (byte) 0x03, (byte) -1));
		records.add(new Style((short) 0x8011, (byte) 0x06, (byte) -1));
		records.add(new Style((short) 0x8012, (byte) 0x04, (byte) -1));
		records.add(new Style((short) 0x8013, (byte) 0x07, (byte) -1));
		records.add(new Style((short) 0x8000, (byte) 0x00, (byte) -1));
		records.add(new Style((short) 0x8014, (byte) 0x05, (byte) -1));

		// palettepos is the index of the last Style record; makePalette inserts the palette at
		// this index.
		palettepos = records.size() - 1;
		useSelfs = new UseSelfs();
		records.add(useSelfs);

		// One default sheet exists from the start; updateSheets renames it and adds or removes
		// others.
		BoundSheet boundsheet = new BoundSheet();
		boundsheet.position = 0;
		boundsheet.setSheetname("new sheet");
		boundsheets.add(boundsheet);
		// The list, not each BoundSheet, is stored, so sheets added later are written without
		// touching `records`.
		records.add(boundsheets);
		country = new Country();
		records.add(country);

		// chartpos is where the Sst record sits. Drawing-group and extern-sheet records are
		// inserted here, ahead of the string table.
		chartpos = records.size();
		externPos = chartpos;
		sst = new Sst();
		records.add(sst);

		extsst = new Extsst((short) 8);
		records.add(extsst);
		records.add(new Eof());
	}

	public GlobalWorksheet()
	{
		this(false);
	}

	/**
	 * The cast relies on backupPos still pointing at the Backup record.
	 */
	public Backup getBackupRecord()
	{
		return (Backup) records.get(backupPos);
	}

	/**
	 * Keeps the existing BoundSheet objects and renames them in place. It appends new ones when
	 * there are more sheets and drops the trailing ones when there are fewer.
	 */
	void updateSheets(ArrayList sheets)
	{
		int numNewSheets = sheets.size();
		int numOldSheets = boundsheets.size();
		if (numOldSheets <= numNewSheets)
		{
			// Renames the first numOldSheets entries; the counter runs from numOldSheets - 1 down
			// to 0.
			for (int i = numOldSheets; --i >= 0;)
			{
				BoundSheet bs = (BoundSheet) boundsheets.get(i);
				SheetInfo info = (SheetInfo) sheets.get(i);
				nameSheet(bs, info.getName(), i);
			}

			for (int i = numOldSheets; i < numNewSheets; i++)
			{
				BoundSheet bs = new BoundSheet();
				boundsheets.add(bs);
				SheetInfo info = (SheetInfo) sheets.get(i);
				nameSheet(bs, info.getName(), i);
			}
		}
		else
		{
			// if numNewSheets < numOldSheets
			for (int i = numNewSheets; --i >= 0;)
			{
				BoundSheet bs = (BoundSheet) boundsheets.get(i);
				SheetInfo info = (SheetInfo) sheets.get(i);
				nameSheet(bs, info.getName(), i);
			}
			// Removes from the end backward so earlier indexes stay valid. With 5 old and 3 new
			// sheets it removes indexes 4 and 3.
			for (int i = numOldSheets; --i >= numNewSheets;)
				boundsheets.remove(i);
		}
	}

	/**
	 * Needs at least one boundsheet and at least as many SheetInfo entries as boundsheets. Returns
	 * the byte offset just past the last sheet.
	 */
	int assignSheetPositions(ArrayList sheets)
	{
		int count = boundsheets.size();
		// The TabId array is resized first because its length counts in totalLength; computing the
		// offset before this would leave every sheet position off.
		resetTabIndex();
		count = boundsheets.size();
		// compute the size of global section
		int offset = totalLength();
		BoundSheet bs = (BoundSheet) boundsheets.get(0);
		bs.position = offset;
		// Each sheet starts where the previous one ended, adding that sheet's serialized length. Globals
		// of 2000 bytes and sheets of 500 and 700 give positions 2000 and 2500, and 3200 is
		// returned.
		for (int x = 0; x < count - 1; x++)
		{
			SheetInfo ss = (SheetInfo) sheets.get(x);
			offset += ss.getSerializedLength();
			bs = (BoundSheet) boundsheets.get(x + 1);
			bs.position = offset;
		}
		SheetInfo ss = (SheetInfo) sheets.get(count - 1);
		offset += ss.getSerializedLength();
		return offset;
	}

	/**
	 * Maps each sheet's real name, and its quoted form, to its default name "SheetN";
	 * rewriteFormula uses it to replace names before '!'.
	 */
	private Hashtable sheetNameMap = new Hashtable();
	/**
	 * Maps the same real and quoted names to the zero-based sheet index.
	 */
	private Hashtable sheetIndexMap = new Hashtable();

	/**
	 * Keys are the sheet indexes that formulas or charts refer to; the values are only markers.
	 */
	private Hashtable externSheetMap = new Hashtable();

	/**
	 * A null name falls back to "Sheet" plus num + 1, so sheet 0 becomes "Sheet1". Entries for
	 * names that no longer exist are not removed here.
	 */
	private void nameSheet(BoundSheet bs, String sheetName, int num)
	{
		String defaultName = "Sheet" + (num + 1);
		bs.setSheetname((sheetName == null) ? defaultName : sheetName);
		String name = bs.getSheetname();

		// 实际名称对应默认Sheet名称
		sheetNameMap.put(name, defaultName);
		// 记下实际名称对应的索引
		Integer ind = new Integer(num);
		sheetIndexMap.put(name, ind);

		// 加单引号的名称也记下
		char[] chars = bs.getSheetname().toCharArray();

		// Builds the quoted spelling, with inner quotes doubled, that formulas use: Q1's becomes
		// 'Q1''s'.
		StringBuffer buf = new StringBuffer();
		buf.append("'");
		for (int i = 0; i < chars.length; i++)
		{
			char c = chars[i];
			if (c == '\'')
			{
				// 单引号会被写两个
				buf.append("''");
			}
			else
			{
				buf.append(c);
			}
		}
		buf.append("'");

		String bufName = buf.toString();
		sheetNameMap.put(bufName, defaultName);
		sheetIndexMap.put(bufName, ind);
	}

	// fill with index
	private void resetTabIndex()
	{
		// Tab order is simply 0..n-1 for n boundsheets.
		short[] tabIndex = new short[boundsheets.size()];
		for (short x = 0; x < tabIndex.length; x++)
		{
			tabIndex[x] = x;
		}
		tabId.setTabIndex(tabIndex);
	}

	// Formats
	public short getFormatIndex(String format)
	{
		// Built-in formats return DataFormat's index directly. An unknown string is stored once:
		// the first new one gets 50, the next 51, and a repeat returns its saved index.
		String hashkey = format;

		/*
		 * If it is a built-in format, we're going to use it
		 * otherwise, we do the custom thing.
		 */
		if (DataFormat.getFormat(format) != (short) -1)
		{
			return DataFormat.getFormat(format);
		}
		else
		{
			// First see if we already have stashed this format
			Integer idx = (Integer) (formatIndexes.get(hashkey));

			if (idx == null)
			{
				// The new Format goes right after the last one, which moves the Xf, palette and
				// chart positions down by one; fontpos lies before it and is unchanged.
				formatpos++;
				xfpos++;
				palettepos++;
				chartpos++;
				records.add(formatpos, new Format((short) numformats, format));
				idx = new Integer(numformats);

				formatIndexes.put(hashkey, idx);
				numformats++;
			}
			return (short) idx.intValue();
		}
	}

	public int getNumExFormats()
	{
		return numxfs;
	}

	public Xf getExFormatAt(int index)
	{
		// The Xf records end at xfpos, so index 0 is xfpos - (numxfs - 1). With 21 Xfs and xfpos
		// 50, index 0 reads record 30.
		int offset = xfpos - (numxfs - 1) + index;
		return (Xf) records.get(offset);
	}

	/**
	 * xfList and xfIndexes run in parallel; slot i of xfList has its Xf index at slot i of
	 * xfIndexes.
	 */
	private XfList xfList = new XfList(50);

	private List xfIndexes = new ArrayList(50);

	/**
	 * A growable array of Xf, searched with isSame instead of equals.
	 */
	private class XfList
	{
		/**
		 * The array buffer into which the components of the list are stored. The capacity of the
		 * list is the length of this array buffer.
		 */
		private transient Xf xfs[];

		/**
		 * The number of valid components in the list.
		 */
		private int count;

		XfList(int capacity)
		{
			this.xfs = new Xf[capacity];
		}

		/**
		 * Adds the specified component to the end of this list,
		 * 
		 * @param obj
		 *        the component to be added
		 */
		void add(Xf obj)
		{
			ensureCapacity(count + 1);
			xfs[count++] = obj;
		}

		private void ensureCapacity(int minCapacity)
		{
			int oldCapacity = xfs.length;
			if (minCapacity > oldCapacity)
			{
				Xf oldData[] = xfs;
				// Grows by half plus one, so 50 slots become 76; if that is still short, it grows
				// to exactly minCapacity.
				int newCapacity = (oldCapacity * 3) / 2 + 1;
				if (newCapacity < minCapacity)
				{
					newCapacity = minCapacity;
				}
				xfs = new Xf[newCapacity];
				System.arraycopy(oldData, 0, xfs, 0, count);
			}
		}

		/**
		 * Returns the number of components in this list.
		 * 
		 * @return the number of components in this list
		 * @see #count
		 */
		int size()
		{
			return count;
		}

		/**
		 * Returns the first slot whose Xf isSame as obj, or -1. A null argument matches only a
		 * null slot.
		 */
		int indexOf(Xf obj)
		{
			if (obj == null)
			{
				for (int i = 0; i < count; i++)
				{
					if (xfs[i] == null)
					{
						return i;
					}
				}
			}
			else
			{
				for (int i = 0; i < count; i++)
				{
					if (obj.isSame(xfs[i]))
						return i;
				}
			}
			return -1;
		}

		void clear()
		{
			for (int i = 0; i < count; i++)
			{
				xfs[i] = null;
			}
			count = 0;
		}
	}

	/**
	 * Reuses the index of an Xf that isSame as one already known. Otherwise it appends a copy
	 * after the last Xf record and gives it index numxfs, so the 22nd distinct Xf gets 21.
	 */
	public int getXfIndex(Xf xf)
	{
		int i = xfList.indexOf(xf);
		Integer idx;
		if (i < 0)
		{
			// The new record goes after the last Xf, which shifts the palette and chart positions;
			// fonts and formats lie before it.
			xfpos++;
			palettepos++;
			chartpos++;
			records.add(xfpos, new Xf(xf));
			idx = new Integer(numxfs);
			xfList.add(xf);
			xfIndexes.add(idx);
			numxfs++;
		}
		else
		{
			idx = (Integer) (xfIndexes.get(i));
		}
		return idx;
	}

	// Fonts
	private BFontList fontList = new BFontList();

	/**
	 * Parallel to fontList: slot i of fontList has its font index at slot i here.
	 */
	private List fontIndexes = new ArrayList(50);

	/**
	 * Fixed room for 255 fonts; add skips a null font.
	 */
	private class BFontList
	{
		private transient BFont fonts[] = new BFont[255];

		private int count;

		BFontList()
		{
		}

		void add(BFont obj)
		{
			if (obj != null)
			{
				fonts[count++] = obj;
			}
		}

		/**
		 * Returns the number of components in this list.
		 * 
		 * @return the number of components in this list
		 * @see #count
		 */
		int size()
		{
			return count;
		}

		/**
		 * Null returns 0, the default font. An exact isSame match comes first. When all 255 slots
		 * are full, a looser isSame(..., true) match is tried, falling back to 0 so no new font is
		 * needed.
		 */
		int indexOf(BFont obj)
		{
			if (obj == null)
				return 0;
			for (int i = 0; i < count; i++)
			{
				if (obj.isSame(fonts[i], false))
					return i;
			}
			if (count == 255)
			{
				for (int i = 0; i < count; i++)
				{
					if (obj.isSame(fonts[i], true))
						return i;
				}
				return 0;
			}
			return -1;
		}

		void clear()
		{
			for (int i = 0; i < count; i++)
				fonts[i] = null;
			count = 0;
		}
	}

	/**
	 * An unknown font is inserted as a copy after the existing fonts. It gets numfonts after the
	 * increment, so the first new one is 5, then 6.
	 */
	public int getFontIndex(BFont font)
	{
		int i = fontList.indexOf(font);
		Integer idx;
		if (i < 0)
		{
			formatpos++;
			palettepos++;
			xfpos++;
			chartpos++;
			// Post-increment: the insert uses the old fontpos, then fontpos moves past the new
			// font. The format, Xf, palette and chart positions all shift by one.
			records.add(fontpos++, new BFont(font));
			numfonts++;
			idx = new Integer(numfonts);
			fontList.add(font);
			fontIndexes.add(idx);
		}
		else
		{
			idx = (Integer) (fontIndexes.get(i));
		}
		return idx;
	}

	/**
	 * The index comes from the palette built by addColor calls; makePalette should run before
	 * output so the palette record is written.
	 */
	public int getColorIndex(int rgb888)
	{
		return palette.getIndex(rgb888);
	}

	public void addColor(int rgb888)
	{
		palette.markUsed(rgb888);
	}

	/**
	 * Inserts the palette record only when merge reports true; chartpos is then bumped because the
	 * palette sits before it.
	 */
	public void makePalette()
	{
		if (palette.merge())
		{
			chartpos++;
			records.add(palettepos, palette);
		}
	}

	/**
	 * Adds a fresh Extsst just before the last record, then a fresh Sst before that Extsst. A list
	 * ending [..., Eof] becomes [..., Sst, Extsst, Eof].
	 */
	public void insertSST()
	{
		sst = new Sst();
		records.add(records.size() - 1, new Extsst((short) 8));
		records.add(records.size() - 2, sst);
	}

	// Prot4REV
	public boolean getProt4REV()
	{
		return protRev.value == 1;
	}

	public void setProt4REV(boolean revision)
	{
		protRev.value = (short) (revision ? 1 : 0);
	}

	// InterfaceHDR
	public void setCodePage(short cp)
	{
		// Both the InterfaceHDR and CodePage records carry the code page, so they are set
		// together; the getter reads InterfaceHDR.
		interfaceHdr.value = cp;
		codePage.value = cp;
	}

	public short getCodePage()
	{
		return interfaceHdr.value;
	}

	// writeAccess
	public void setUsername(String username)
	{
		this.writeAccess.userName = new BUnicode(username);
	}

	public String getUsername()
	{
		return new String(this.writeAccess.userName.chars);
	}

	// Dsf
	public void setDsf(short flag)
	{
		dsf.value = flag;
	}

	public short getDsf()
	{
		return dsf.value;
	}

	// FngroupCount
	public void setFNGroupCount(short count)
	{
		fnGroupCount.value = count;
	}

	public short getFNGroupCount()
	{
		return fnGroupCount.value;
	}

	// WindowProtect 保护屏幕
	public void setWindowProtect(boolean protect)
	{
		windowProtect.value = (short) (protect ? 1 : 0);
	}

	public boolean getWindowProtect()
	{
		return windowProtect.value == 1;
	}

	// Protect 保护工作薄结构
	public void setProtect(boolean protect)
	{
		this.protect.value = (short) (protect ? 1 : 0);
	}

	public boolean getProtect()
	{
		return this.protect.value == 1;
	}

	// PassWord 保护工作薄密码
	public void setPassword(short pass)
	{
		password.value = pass;
	}

	public short getPassword()
	{
		return password.value;
	}

	// Prot4REVPass 共享保护密码
	public void setProtPassword(short pass)
	{
		protPassword.value = pass;
	}

	public short getProtPassword()
	{
		return protPassword.value;
	}

	// Backup
	public void setBackup(short backup)
	{
		this.backup.value = backup;
	}

	public short getBackup()
	{
		return backup.value;
	}

	// HideObj
	public void setHideObj(short hideobj)
	{
		hideObj.value = hideobj;
	}

	public short getHideObj()
	{
		return hideObj.value;
	}

	// Date1904
	public void setDate(short date)
	{
		date1904.value = date;
	}

	public short getDate()
	{
		return date1904.value;
	}

	// Precision
	public void setFullPrecision(boolean full)
	{
		precision.value = (short) (full ? 1 : 0);
	}

	public boolean getFullPrecision()
	{
		return precision.value == 1;
	}

	// RefreshAll
	public void setRefreshAll(boolean refresh)
	{
		refreshAll.value = (short) (refresh ? 1 : 0);
	}

	public boolean getRefreshAll()
	{
		return refreshAll.value == 1;
	}

	// Book
	public void setSaveLinkValues(short save)
	{
		bookBool.value = save;
	}

	public short getSaveLinkValues()
	{
		return bookBool.value;
	}

	// UseSelfs
	public void setUseSelfFlag(short flag)
	{
		useSelfs.value = flag;
	}

	public short getUseSelfFlag()
	{
		return useSelfs.value;
	}

	// Country
	public void setDefaultCountry(short country)
	{
		this.country.defaultCountry = country;
	}

	public short getDefaultCountry()
	{
		return this.country.defaultCountry;
	}

	public void setCurrentCountry(short country)
	{
		this.country.currentCountry = country;
	}

	public short getCurrentCountry()
	{
		return this.country.currentCountry;
	}

	// Sst
	public String getString(int iSst)
	{
		// iSst is a zero-based position in the shared string table.
		return new String(((BUnicode) (this.sst.strings.elementAt(iSst))).chars);
	}

	/**
	 * Returns the table size after the add, which is one more than the new string's zero-based
	 * index.
	 */
	public int addString(BUnicode uc, boolean wide)
	{
		uc.setHighByte(wide);
		this.sst.strings.addElement(uc);
		return this.sst.strings.size();
	}

	public int delString(String str, boolean wide)
	{
		BUnicode uc = new BUnicode(str);
		uc.setHighByte(wide);
		// Vector.removeElement drops the first element equal to the new BUnicode, so the match
		// depends on BUnicode's equals. Returns the remaining count.
		this.sst.strings.removeElement(uc);
		return this.sst.strings.size();
	}

	// Extsst
	public void addIsstinf(Isstinf inf)
	{
		this.extsst.isstinfs.addElement(inf);
	}

	/**
	 * Creates the drawing group once, at chartpos, and moves chartpos past it; later calls change
	 * nothing.
	 */
	void ensureDrawing(int h, int w)
	{
		if (drawingGroup == null)
		{
			drawingGroup = new MsoDrawingGroup();
			records.add(chartpos++, drawingGroup);
		}
	}

	void ensureDrawingAt(int h, int w)
	{
		if (drawingGroup == null)
		{
			drawingGroup = new MsoDrawingGroup();
			records.add(chartpos++, drawingGroup);
		}
	}

	/**
	 * maxIndex tracks the highest sheet index referred to, so prepareOutput can size the extern
	 * table.
	 */
	void updateMaxIndex(int sheet)
	{
		if (maxIndex < sheet)
			maxIndex = sheet;
	}

	/**
	 * Chart and formula references name sheets by position, so the extern sheet table lists
	 * every sheet up to the highest one a chart or formula refers to, each mapped to itself.
	 */
	void prepareOutput()
	{
		// total is the larger of maxIndex + 1 and the highest referenced index + 1. With maxIndex
		// 1 and referenced sheets {0, 4}, total is 5.
		int total = maxIndex + 1;
		for (Enumeration e = externSheetMap.keys(); e.hasMoreElements();)
			total = Math.max(total, ((Integer) e.nextElement()).intValue() + 1);
		if (total > 0)
			addExternSheet(total);
	}

	void finishExternSheets()
	{
		addExternSheets();
	}

	/**
	 * Puts a SupBook and an ExternSheet right after the Country record. The ExternSheet lists each
	 * referenced sheet, and does nothing when no sheet was referenced.
	 */
	private void addExternSheets()
	{
		int numExternSheets = externSheetMap.size();
		if (numExternSheets == 0)
			return;

		byte unencoded[] = { 0x1, 0x4 };
		externPos = records.indexOf(country) + 1;
		// Both records go before chartpos, so chartpos is bumped once for each.
		records.add(externPos++, new SupBook((short) 3, unencoded));
		chartpos++;
		Xti[] xtis = new Xti[numExternSheets];
		int x = 0;
		// Entries follow the Hashtable's enumeration order, not sorted order. Each entry spans
		// just its own sheet index.
		for (Enumeration e = externSheetMap.keys(); e.hasMoreElements();)
		{
			Integer i = (Integer) e.nextElement();
			xtis[x++] = new Xti((short) 0, (short) i.intValue(), (short) i
					.intValue());
		}
		records.add(externPos++, new ExternSheet((short) numExternSheets, xtis));
		chartpos++;
	}

	private int externPos = -1;
	private int maxIndex = -1;
	private MsoDrawingGroup drawingGroup;

	/**
	 * Entry x names sheet x as both first and last sheet, so a formula's extern index equals the
	 * sheet's position.
	 */
	private void addExternSheet(int total)
	{
		byte unencoded[] = { 0x1, 0x4 };
		// With externPlaced at zero, both records are inserted at chartpos. Otherwise the records
		// at chartpos - 3 and chartpos - 2 are overwritten, so no positions shift.
		if (externPlaced == 0)
		{
			// supbook reference to itself.
			records.add(chartpos++, new SupBook((short) total, unencoded));
			Xti[] xtis = new Xti[total];
			for (int x = 0; x < total; x++)
			{
				xtis[x] = new Xti((short) 0, (short) x, (short) x);
			}
			// Extern Sheets
			records.add(chartpos++, new ExternSheet((short) total, xtis));
		}
		else
		{
			// supbook reference to itself.
			records.set(chartpos - 3, new SupBook((short) total, unencoded));
			Xti[] xtis = new Xti[total];
			for (int x = 0; x < total; x++)
			{
				xtis[x] = new Xti((short) 0, (short) x, (short) x);
			}
			// Extern Sheets
			records.set(chartpos - 2, new ExternSheet((short) total, xtis));
		}
	}

	/**
	 * drawingGroup must already exist, made by ensureDrawing or addBlob; sheet is passed on minus
	 * one.
	 */
	void addDrawingRef(int picid, int sheet)
	{
		drawingGroup.addOneRef(sheet - 1);
	}

	/**
	 * Returns a 1-based picture reference, reusing it when the same bytes were added before. The
	 * first new image is 1 and the second 2.
	 */
	private int addBlob(byte[] blob)
	{
		int ref = 1;
		if (messageKey == null)
			messageKey = new MessageKey();
		byte[] key = messageKey.digest(blob);
		StringBuffer strBuf = new StringBuffer();
		// The digest bytes are appended as signed decimal numbers to form the Hashtable key.
		for (int x = 0; x < key.length; x++)
		{
			strBuf.append(key[x]);
		}
		String ref_key = strBuf.toString();
		Integer index = (Integer) (this.blobIndexes.get(ref_key));

		if (index == null)
		{
			// The drawing group is created on the first image and inserted at chartpos.
			if (drawingGroup == null)
			{
				drawingGroup = new MsoDrawingGroup();
				records.add(chartpos++, drawingGroup);
			}

			// add into drawingGroup
			drawingGroup.addImage(blob, key);
			pictureCount += 1;
			ref = pictureCount;
			blobIndexes.put(ref_key, new Integer(ref));
		}
		else
		{
			ref = index.intValue();
		}

		return ref;
	}

	private List sheetInfos;

	private String[] sheetNames;

	/**
	 * The `records` parameter is a scratch stream and shadows the field. Each record is rendered
	 * into it from position 0, then copied to `out`.
	 */
	void writeTo(OutputStream out, RandomAccessStream records)
			throws IOException
	{
		int limit = this.records.size();
		int x = 0;
		while (x < limit)
		{
			Object obj = this.records.get(x);
			if (obj instanceof Biff)
			{
				// Rewinding before each record lets one buffer be reused for every record.
				records.seek(0);
				// Sst writes straight to `out` while its `out` field is set. The field is cleared
				// afterwards so the stream is not kept.
				if (obj instanceof Sst)
				{
					// Sst only setup stream.
					((Sst) obj).out = out;
					((Biff) obj).output(records);
					((Sst) obj).out = null;
				}
				else
					records.write(((Biff) obj).output(records), out);
			}
			else
			{
				// The non-Biff element is the boundsheets list; each BoundSheet is written in list
				// order.
				int limit2 = boundsheets.size();
				for (int y = 0; y < limit2; y++)
				{
					records.seek(0);
					records.write(
							((Biff) boundsheets.get(y)).output(records), out);
				}
			}
			x++;
		}
	}

	/**
	 * Walks `records` exactly as writeTo does, including expanding the boundsheets list, so the
	 * sum equals the bytes writeTo emits for the global part.
	 */
	int totalLength()
	{
		int count = 0;
		int limit = this.records.size();
		int x = 0;
		while (x < limit)
		{
			Object obj = this.records.get(x);
			if (obj instanceof Biff)
			{
				count += ((Biff) obj).getLength();
			}
			else
			{
				int limit2 = boundsheets.size();
				for (int y = 0; y < limit2; y++)
				{
					count += ((Biff) boundsheets.get(y)).getLength();
				}
			}
			x++;
		}
		return count;
	}

	/**
	 * Set when any sheet title reports being quoted; loadSheetNames never resets it.
	 */
	private boolean anyTitleQuoted = false;

	private boolean[] titlesQuoted;

	/**
	 * Requires setSheetInfos to have been called first, since sheetInfos is read without a null
	 * check.
	 */
	private void loadSheetNames()
	{
		// Rebuilt only when the sheet count changes. A null title leaves a null name and a false
		// flag, and anyTitleQuoted is only ever set, never cleared.
		if (sheetNames == null || sheetNames.length != sheetInfos.size())
		{
			int length = sheetInfos.size();
			sheetNames = new String[length];
			titlesQuoted = new boolean[length];
			for (int x = 0; x < length; x++)
			{
				String name = ((SheetInfo) sheetInfos.get(x)).getTitle();
				if (name != null)
				{
					sheetNames[x] = name;
					titlesQuoted[x] = ((SheetInfo) sheetInfos.get(x))
							.isTitleQuoted();
					anyTitleQuoted |= titlesQuoted[x];
				}
			}
		}
	}

	void setSheetInfos(ArrayList sheetInfos)
	{
		this.sheetInfos = sheetInfos;
	}

	/**
	 * Clears and drops the record lists and lookup tables; the object cannot be used for output
	 * afterwards.
	 */
	void release()
	{
		boundsheets.clear();
		records.clear();
		formatIndexes.clear();

		boundsheets = null;
		records = null;
		formatIndexes = null;

		if (xfList != null)
		{
			xfList.clear();
			xfIndexes.clear();
			xfList = null;
			xfIndexes = null;
		}
		if (fontList != null)
		{
			fontList.clear();
			fontIndexes.clear();
			fontList = null;
			fontIndexes = null;
		}

		protRev = null;
		interfaceHdr = null;
		mms = null;
		writeAccess = null;
		codePage = null;
		dsf = null;
		tabId = null;
		fnGroupCount = null;
		windowProtect = null;
		protect = null;
		bFont = null;
		password = null;
		protPassword = null;
		window1 = null;
		backup = null;
		hideObj = null;
		date1904 = null;
		precision = null;
		refreshAll = null;
		bookBool = null;
		useSelfs = null;
		country = null;
		extsst = null;
		xf = null;
		palette = null;
		sst = null;
	}

	/**
	 * Converts the Color to an RGB int via Tool.getColorRGB and narrows the palette index to
	 * short.
	 */
	public short getColorIndex(Color color)
	{
		return (short) getColorIndex(Tool.getColorRGB(color));
	}

	public void addColor(Color color)
	{
		palette.markUsed(Tool.getColorRGB(color));
	}

	/**
	 * Keeps two levels of reuse. The same image key skips PNG encoding, and addBlob then merges
	 * different images whose PNG bytes are identical.
	 */
	int imageIndex(Image image) throws IOException
	{
		if (this.messageKey == null)
			this.messageKey = new MessageKey();
		String key = this.messageKey.imageKey(image);
		Integer index = (Integer) this.imageIndexes.get(key);
		if (index == null)
		{
			byte[] blob = new ImageEncoder().renderImageToPNG(image);
			int ref = this.addBlob(blob);
			index = new Integer(ref);
			this.imageIndexes.put(key, index);
		}

		return index.intValue();
	}

	/**
	 * Maps an image key from MessageKey.imageKey to its picture reference.
	 */
	private Hashtable imageIndexes = new Hashtable();

	/**
	 * Per-sheet lists keyed by sheet index. The add methods append and the remove methods hand the
	 * list back once and delete it.
	 */
	private Hashtable pendingLists = new Hashtable();

	/**
	 * An empty input is ignored, so no entry is made for that sheet; otherwise the items are
	 * appended to any list already stored.
	 */
	void addPendingList(int sheet, List textpp)
	{
		int length = textpp.size();
		if (length > 0)
		{
			Integer index = new Integer(sheet);
			List added = (List) pendingLists.get(index);
			if (added == null)
			{
				added = new ArrayList(length);
			}
			for (int y = 0; y < length; y++)
			{
				added.add(textpp.get(y));
			}
			pendingLists.put(index, added);
		}
	}

	private Hashtable trackedLists = new Hashtable();

	/**
	 * Like addPendingList, but also raises maxIndex so the extern-sheet table reaches this sheet.
	 */
	void addTrackedList(int sheet, List textpp)
	{
		int length = textpp.size();
		if (length > 0)
		{
			Integer index = new Integer(sheet);
			List list = (List) trackedLists.get(index);
			if (list == null)
				list = new ArrayList(length);
			for (int y = 0; y < length; y++)
			{
				list.add(textpp.get(y));
			}
			trackedLists.put(index, list);

			updateMaxIndex(sheet);
		}
	}

	private Hashtable queuedLists = new Hashtable();

	private Hashtable deferredLists = new Hashtable();

	/**
	 * Returns null when nothing was queued for the sheet.
	 */
	List removeQueuedList(int sheet)
	{
		Integer index = new Integer(sheet);
		return (List) queuedLists.remove(index);
	}

	List removeDeferredList(int sheet)
	{
		Integer index = new Integer(sheet);
		return (List) deferredLists.remove(index);
	}

	/**
	 * Empty input leaves no entry; later calls for the same sheet append in call order.
	 */
	void addQueuedList(int sheet, List list)
	{
		int length = list.size();
		if (length > 0)
		{
			Integer index = new Integer(sheet);
			List added = (List) queuedLists.get(index);
			if (added == null)
			{
				added = new ArrayList(length);
			}
			for (int y = 0; y < length; y++)
			{
				added.add(list.get(y));
			}
			queuedLists.put(index, added);
		}
	}

	void addDeferredList(int sheet, List list)
	{
		int length = list.size();
		if (length > 0)
		{
			Integer index = new Integer(sheet);
			List added = (List) deferredLists.get(index);
			if (added == null)
			{
				added = new ArrayList(length);
			}
			for (int y = 0; y < length; y++)
			{
				added.add(list.get(y));
			}
			deferredLists.put(index, added);
		}
	}

	/**
	 * Replaces each sheet name before '!' with its default name and records the sheet as
	 * referenced. For example, SUM('My Data'!A1, Other!B2) becomes SUM(Sheet2!A1,Sheet3!B2) when
	 * those are sheets 1 and 2.
	 */
	Formula rewriteFormula(Formula expr)
	{
		String formulaString = expr.getFormulaStr();

		char[] formula = formulaString.toCharArray();

		// A formula with no '!' has no sheet references and is returned untouched.
		if (!containsBang(formula))
			return expr;

		StringBuffer formulStr = new StringBuffer();
		SplitFormlar tokens = new SplitFormlar(formula);
		while (tokens.next())
		{
			// A token that is just a comma is copied through; the split keeps each comma as its
			// own token.
			if (tokens.getCurLenght() == 1 && tokens.currentToken()[0] == ',')
			{
				formulStr.append(",");
			}
			else
			{
				char ch;
				boolean copyToStr = false;
				char[] chars = tokens.currentToken();
				StringBuffer copy = new StringBuffer();
				for (int x = 0; x < chars.length; x++)
				{
					ch = chars[x];
					// Spaces are dropped unless copyToStr shows they lie inside a quoted sheet name.
					if (ch == ' ')
					{
						if (copyToStr)
							copy.append(ch);
					}
					else if (ch == '!')
					{
						// first find the spreadSheet name
						// then extern sheet
						String name = copy.toString();
						// `copy` holds the text since the last '(' or '!', which is the sheet name
						// in either plain or quoted form.
						String toolSheet = (String) (this.sheetNameMap.get(name));
						if (toolSheet == null)
						{
							// An unknown sheet name marks the formula as an error and returns
							// before setFormulaStr, so the original string is kept.
							expr.setError(true);
							return expr;
						}
						else
						{
							// replace the sheet name with its default name and mark it as referenced
							Integer index = (Integer) (this.sheetIndexMap.get(name));
							if (index != null)
								this.externSheetMap.put(index, Boolean.TRUE);
							formulStr.append(toolSheet);
							formulStr.append('!');
							copyToStr = false;
							copy = new StringBuffer();
						}
					}
					else
					{
						// An opening parenthesis ends a function name, so that text is flushed and
						// never looked up as a sheet name.
						if (ch == '(')
						{
							copy.append(ch);
							formulStr.append(copy.toString());
							copyToStr = false;
							copy = new StringBuffer();
						}
						else
						{
							// Each quote flips copyToStr, so spaces inside 'My Data' are kept
							// while spaces outside quotes are dropped.
							if (ch == '\'')
								copyToStr = !copyToStr;
							copy.append(ch);
						}
					}
				}
				// Text after the last '!' or '(' in the token, such as the cell reference A1, is
				// appended as is.
				formulStr.append(copy.toString());
			}
		}

		expr.setFormulaStr(formulStr.toString());
		return expr;
	}

	private boolean containsBang(char[] formula)
	{

		for (int i = 0; i < formula.length; i++)
			if (formula[i] == '!')
				return true;
		return false;
	}

	/**
	 * Splits the formula characters at commas, returning each comma as its own token. "A,,B"
	 * yields A, the two commas one by one, then B.
	 */
	class SplitFormlar
	{
		private int pos = 0;

		private int len = 0;

		private char[] chars;

		SplitFormlar(char[] chars)
		{
			this.chars = chars;
		}

		public int getCurLenght()
		{
			return len;
		}

		boolean next()
		{
			len = 0;
			if (pos < chars.length)
			{
				while (pos < chars.length)
				{

					if (chars[pos] != ',')
					{
						len++;
						pos++;
						continue;
					}

					// At a comma with nothing collected yet, the comma itself is consumed as a
					// one-character token; otherwise the comma is left for the next call.
					if (len == 0)
					{
						pos++;
						len = 1;
					}
					break;
				}
				return true;
			}
			else
				return false;
		}

		/**
		 * The current token is the len characters just before pos.
		 */
		char[] currentToken()
		{
			char[] tmp = new char[len];
			int fpos = pos - len;
			for (int i = 0; i < tmp.length; i++)
				tmp[i] = chars[fpos++];
			return tmp;
		}
	}

	/**
	 * Returns null when nothing is tracked, skipping the key lookup.
	 */
	List removeTrackedList(int sheet)
	{
		if (trackedLists.size() == 0)
			return null;
		Integer index = new Integer(sheet);
		return (List) trackedLists.remove(index);
	}

	List removePendingList(int sheet)
	{
		if (pendingLists.size() == 0)
			return null;
		Integer index = new Integer(sheet);
		return (List) pendingLists.remove(index);
	}

	/**
	 * Marks a sheet index for the extern-sheet table; repeated calls for one index leave a single
	 * entry.
	 */
	void addExternSheetRef(int index)
	{
		externSheetMap.put(new Integer(index), Boolean.TRUE);
	}
}
