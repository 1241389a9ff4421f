/*
 * Builds, sizes and writes the ordered list of workbook-level records that come before the sheet
 * streams of an Excel binary file. The constructor lays down a fixed default set. The index
 * methods for number formats, cell formats and fonts then reuse matching entries, or insert new
 * records at tracked positions in that list and move every later position to match. External-sheet
 * and drawing-group records are inserted on demand just before the string table. Once all
 * insertions are done, updateBoundSheets measures the list with computeLength to give each sheet
 * its stream offset, and writeTo serialises the same sequence to the output through a scratch
 * RandomAccessStream.
 */
package jet.report.xls;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import jet.util.MessageDigestMaker;

import jet.export.excel.imp.xls.*;

import util.RandomAccessStream;

/**
 * Instances are created inside the package through the two constructors and released with dispose.
 */
public class GlobalWorksheet
{
	/**
	 * Stays null when the constructor is told the string table is shared, until rebuildSst creates
	 * one; getString and addSstString need it to be non-null.
	 */
	Sst sst=null;
	/**
	 * Sheet entries are kept here rather than in records one by one; records holds this list
	 * itself as a single element.
	 */
	protected ArrayList boundsheets=new ArrayList();

	/**
	 * These are indexes into records used as insertion points. fontpos is the slot just after the
	 * last font; formatpos, xfpos and palettepos are the slots of the last format, cell format and
	 * style; chartpos is the slot of the string table. Inserting a record shifts every later one,
	 * so each inserting method raises every position at or after its insertion point.
	 */
	protected int palettepos;
	protected int fontpos;
	protected int numfonts;
	protected int formatpos;
	protected int numformats;
	protected int xfpos;
	protected int numxfs;
	private int reservedFlag;
	protected int chartpos;

	/**
	 * Counts calls to addExternalRecords; addExternSheets treats a non-zero count as meaning a
	 * SupBook and an ExternSheet already sit before chartpos, and overwrites them in place.
	 */
	int externCount = 0;
	/**
	 * Number of distinct pictures added to the drawing group, which is also the 1-based number
	 * handed out for the latest one.
	 */
	int drawingGroupRefs = 0;

	/**
	 * Records in file order. Every element is a Biff except the boundsheets list; writeTo and
	 * computeLength treat any element that is not a Biff as that list.
	 */
	ArrayList records=new ArrayList(30);

	Prot4REV prot4Rev;
	InterfaceHDR interfaceHdr;
	Mms mms;
	WriteAccess writeAccess;
	CodePage codePage;
	Dsf dsf;
	TabId tabId;
	FngroupCount fngroupCount;
	WindowProtect windowProtect;
	Protect protect;
	BFont defaultFont;
	PassWord passWord;
	Prot4REVPass prot4RevPass;
	Window1 window1;
	Backup backup;
	HideOBJ hideObj;
	Date1904 date1904;
	Precision precision;
	RefreshAll refreshAll;
	BookBool bookBool;
	UseSelfs useSelfs;
	Country country;
	Extsst extsst;
	Xf currentXf;
	Palette palette=new Palette();

	DataFormat dataFormat;

	MsoDrawingGroup drawingGroup;
	MessageDigestMaker digestMaker;

	/**
	 * Maps a digest of a picture's bytes to the 1-based number getDrawingGroupIndex returned for
	 * it, so identical pictures share one entry.
	 */
	Hashtable drawingGroupIndexes = new Hashtable();

	/**
	 * Maps a custom format string to the number getFormatIndex assigned to it, starting at 50.
	 */
	Hashtable formatIndexes=new Hashtable();
	/**
	 * xfList and xfIndexes run in parallel: slot i of the first holds a cell format and slot i of
	 * the second holds its record index. fontList and fontIndexes pair up the same way.
	 */
	private XfList xfList=new XfList(50);
	private List xfIndexes=new ArrayList(50);
	private BFontList fontList=new BFontList();
	private List fontIndexes=new ArrayList(50);

	boolean shareLabel;

	/**
	 * Builds the default record set with its own string table.
	 */
	GlobalWorksheet(String newFormat){
		this(newFormat,false);
	}

	/**
	 * Adds the default records in file order and notes the insertion positions along the way;
	 * newFormat is passed to each built-in Format record. With sharedSst true, no Sst or Extsst is
	 * added and sst stays null, so rebuildSst has to run before any string is added.
	 */
	GlobalWorksheet(String newFormat,boolean sharedSst){
		records.add(new Bof((short)5,(short)4307,0x41));
		interfaceHdr = new InterfaceHDR((short)1200);
		records.add(interfaceHdr);
		mms=new Mms();
		records.add(mms);
		records.add(new InterfaceEND());
		writeAccess=new WriteAccess(System.getProperty("user.name"));
		records.add(writeAccess);
		codePage=new CodePage((short)1200);
		records.add(codePage);
		dsf=new Dsf();
		records.add(dsf);
		tabId=new TabId();
		short[] tabIndexes={
		0};
		tabId.setTabIndex(tabIndexes);
		records.add(tabId);
		fngroupCount=new FngroupCount((short)14);
		records.add(fngroupCount);
		windowProtect=new WindowProtect();
		records.add(windowProtect);
		protect=new Protect();
		records.add(protect);
		passWord=new PassWord();
		records.add(passWord);
		prot4Rev=new Prot4REV();
		records.add(prot4Rev);
		prot4RevPass=new Prot4REVPass();
		records.add(prot4RevPass);
		window1=new Window1((short)360,(short)270,(short)14940,(short)9150,
		(short)56,(short)0,(short)0,(short)1,(short)600);
		records.add(window1);
		backup=new Backup();
		records.add(backup);
		hideObj=new HideOBJ();
		records.add(hideObj);
		date1904=new Date1904();
		records.add(date1904);
		precision=new Precision();
		precision.value=1;
		records.add(precision);
		refreshAll=new RefreshAll();
		records.add(refreshAll);
		bookBool=new BookBool();
		records.add(bookBool);
		// The same font object goes into records four times but into fontList once, with index 0.
		// numfonts therefore starts at 4, and the first font added later gets 5.
		defaultFont=new BFont();
		records.add(defaultFont);
		records.add(defaultFont);
		records.add(defaultFont);
		records.add(defaultFont);
		fontList.add(defaultFont);
		fontIndexes.add(new Integer(0));
		fontpos=records.size();
		numfonts=4;
		records.add(new Format((short)5,"\"$\"#,##0_);\\(\"$\"#,##0\\)",newFormat));
		records.add(new Format((short)6,"\"$\"#,##0_);[Red]\\(\"$\"#,##0\\)",newFormat));
		records.add(new Format((short)7,"\"$\"#,##0.00_);\\(\"$\"#,##0.00\\)",newFormat));
		records.add(new Format((short)8,"\"$\"#,##0.00_);[Red]\\(\"$\"#,##0.00\\)",newFormat));
		records.add(new Format((short)42,"_(\"$\"* #,##0_);_(\"$\"* \\(#,##0\\);_(\"$\"* \"-\"_);_(@_)",
		newFormat));
		records.add(new Format((short)41,"_(* #,##0_);_(* \\(#,##0\\);_(* \"-\"_);_(@_)",newFormat));
		records.add(new Format((short)44,"_(\"$\"* #,##0.00_);_(\"$\"* \\(#,##0.00\\);_(\"$\"* \"-\"??_);_(@_)",
		newFormat));
		records.add(new Format((short)43,"_(* #,##0.00_);_(* \\(#,##0.00\\);_(* \"-\"??_);_(@_)",
		newFormat));
		// formatpos points at the last of the eight Format records. numformats starts at 50, so
		// the first custom format is numbered 50 and the next 51.
		formatpos=records.size()-1;
		numformats=50;
		// Twenty-one cell formats follow, each added to records, xfList and xfIndexes under index
		// numxfs. numxfs ends at 21, so the first cell format added later gets 21, and currentXf
		// is left holding the last one.
		currentXf=new Xf((short)0,(short)0,(short)-11,(short)32,(short)0,
		(short)0,(short)0,0,(short)8384);
		records.add(currentXf);
		Integer xfIndex=new Integer(numxfs);
		xfList.add(currentXf);
		xfIndexes.add(xfIndex);
		numxfs++;
		currentXf=new Xf((short)1,(short)0,(short)-11,(short)32,(short)-3072,
		(short)0,(short)0,0,(short)8384);
		records.add(currentXf);
		xfIndex=new Integer(numxfs);
		xfList.add(currentXf);
		xfIndexes.add(xfIndex);
		numxfs++;
		currentXf=new Xf((short)1,(short)0,(short)-11,(short)32,(short)-3072,
		(short)0,(short)0,0,(short)8384);
		records.add(currentXf);
		xfIndex=new Integer(numxfs);
		xfList.add(currentXf);
		xfIndexes.add(xfIndex);
		numxfs++;
		currentXf=new Xf((short)2,(short)0,(short)-11,(short)32,(short)-3072,
		(short)0,(short)0,0,(short)8384);
		records.add(currentXf);
		xfIndex=new Integer(numxfs);
		xfList.add(currentXf);
		xfIndexes.add(xfIndex);
		numxfs++;
		currentXf=new Xf((short)2,(short)0,(short)-11,(short)32,(short)-3072,
		(short)0,(short)0,0,(short)8384);
		records.add(currentXf);
		xfIndex=new Integer(numxfs);
		xfList.add(currentXf);
		xfIndexes.add(xfIndex);
		numxfs++;
		currentXf=new Xf((short)0,(short)0,(short)-11,(short)32,(short)-3072,
		(short)0,(short)0,0,(short)8384);
		records.add(currentXf);
		xfIndex=new Integer(numxfs);
		xfList.add(currentXf);
		xfIndexes.add(xfIndex);
		numxfs++;
		currentXf=new Xf((short)0,(short)0,(short)-11,(short)32,(short)-3072,
		(short)0,(short)0,0,(short)8384);
		records.add(currentXf);
		xfIndex=new Integer(numxfs);
		xfList.add(currentXf);
		xfIndexes.add(xfIndex);
		numxfs++;
		currentXf=new Xf((short)0,(short)0,(short)-11,(short)32,(short)-3072,
		(short)0,(short)0,0,(short)8384);
		records.add(currentXf);
		xfIndex=new Integer(numxfs);
		xfList.add(currentXf);
		xfIndexes.add(xfIndex);
		numxfs++;
		currentXf=new Xf((short)0,(short)0,(short)-11,(short)32,(short)-3072,
		(short)0,(short)0,0,(short)8384);
		records.add(currentXf);
		xfIndex=new Integer(numxfs);
		xfList.add(currentXf);
		xfIndexes.add(xfIndex);
		numxfs++;
		currentXf=new Xf((short)0,(short)0,(short)-11,(short)32,(short)-3072,
		(short)0,(short)0,0,(short)8384);
		records.add(currentXf);
		xfIndex=new Integer(numxfs);
		xfList.add(currentXf);
		xfIndexes.add(xfIndex);
		numxfs++;
		currentXf=new Xf((short)0,(short)0,(short)-11,(short)32,(short)-3072,
		(short)0,(short)0,0,(short)8384);
		records.add(currentXf);
		xfIndex=new Integer(numxfs);
		xfList.add(currentXf);
		xfIndexes.add(xfIndex);
		numxfs++;
		currentXf=new Xf((short)0,(short)0,(short)-11,(short)32,(short)-3072,
		(short)0,(short)0,0,(short)8384);
		records.add(currentXf);
		xfIndex=new Integer(numxfs);
		xfList.add(currentXf);
		xfIndexes.add(xfIndex);
		numxfs++;
		currentXf=new Xf((short)0,(short)0,(short)-11,(short)32,(short)-3072,
		(short)0,(short)0,0,(short)8384);
		records.add(currentXf);
		xfIndex=new Integer(numxfs);
		xfList.add(currentXf);
		xfIndexes.add(xfIndex);
		numxfs++;
		currentXf=new Xf((short)0,(short)0,(short)-11,(short)32,(short)-3072,
		(short)0,(short)0,0,(short)8384);
		records.add(currentXf);
		xfIndex=new Integer(numxfs);
		xfList.add(currentXf);
		xfIndexes.add(xfIndex);
		numxfs++;
		currentXf=new Xf((short)0,(short)0,(short)-11,(short)32,(short)-3072,
		(short)0,(short)0,0,(short)8384);
		records.add(currentXf);
		xfIndex=new Integer(numxfs);
		xfList.add(currentXf);
		xfIndexes.add(xfIndex);
		numxfs++;
		currentXf=new Xf();
		records.add(currentXf);
		xfIndex=new Integer(numxfs);
		xfList.add(currentXf);
		xfIndexes.add(xfIndex);
		numxfs++;
		currentXf=new Xf((short)1,(short)43,(short)-11,(short)32,(short)-2048,
		(short)0,(short)0,0,(short)8384);
		records.add(currentXf);
		xfIndex=new Integer(numxfs);
		xfList.add(currentXf);
		xfIndexes.add(xfIndex);
		numxfs++;
		currentXf=new Xf((short)1,(short)41,(short)-11,(short)32,(short)-2048,
		(short)0,(short)0,0,(short)8384);
		records.add(currentXf);
		xfIndex=new Integer(numxfs);
		xfList.add(currentXf);
		xfIndexes.add(xfIndex);
		numxfs++;
		currentXf=new Xf((short)1,(short)44,(short)-11,(short)32,(short)-2048,
		(short)0,(short)0,0,(short)8384);
		records.add(currentXf);
		xfIndex=new Integer(numxfs);
		xfList.add(currentXf);
		xfIndexes.add(xfIndex);
		numxfs++;
		currentXf=new Xf((short)1,(short)42,(short)-11,(short)32,(short)-2048,
		(short)0,(short)0,0,(short)8384);
		records.add(currentXf);
		xfIndex=new Integer(numxfs);
		xfList.add(currentXf);
		xfIndexes.add(xfIndex);
		numxfs++;
		currentXf=new Xf((short)1,(short)9,(short)-11,(short)32,(short)-2048,
		(short)0,(short)0,0,(short)8384);
		records.add(currentXf);
		xfIndex=new Integer(numxfs);
		xfList.add(currentXf);
		xfIndexes.add(xfIndex);
		numxfs++;
		// xfpos marks the last cell format, so getXfIndex inserts directly after it and ahead of
		// the Style records.
		xfpos=records.size()-1;
		records.add(new Style((short)-32752,(byte)3,(byte)-1));
		records.add(new Style((short)-32751,(byte)6,(byte)-1));
		records.add(new Style((short)-32750,(byte)4,(byte)-1));
		records.add(new Style((short)-32749,(byte)7,(byte)-1));
		records.add(new Style((short)-32768,(byte)0,(byte)-1));
		records.add(new Style((short)-32748,(byte)5,(byte)-1));
		palettepos=records.size()-1;
		useSelfs=new UseSelfs();
		records.add(useSelfs);

		BoundSheet boundsheet;
		boundsheet=new BoundSheet();
		boundsheet.position=0;
		boundsheet.setSheetname("new sheet");
		boundsheets.add(boundsheet);
		// the list itself stands in for all BOUNDSHEET records
		records.add(boundsheets);
		country=new Country();
		records.add(country);
		// chartpos is the slot of the next record, where the string table goes; external,
		// sheet-reference and drawing records are inserted here later, ahead of it.
		chartpos=records.size();
		if(!sharedSst)
		{
			sst=new Sst();
			records.add(sst);

			extsst=new Extsst((short)8);
			records.add(extsst);
  		}

		// The end record stays last; rebuildSst inserts its records relative to it.
		records.add(new Eof());
	}

	/**
	 * Matches the sheet entries to sheetInfos, renames them, renumbers the tab list and then gives
	 * each sheet its stream offset; it returns the offset just past the last sheet. It needs at
	 * least one SheetInfo and has to follow every record insertion, since the offsets start from
	 * computeLength.
	 */
	int updateBoundSheets(ArrayList sheetInfos,String newFormat){

		int sheetCount=sheetInfos.size();
		int boundSize=boundsheets.size();
		// Existing entries are reused for as many sheets as both lists hold; then entries are
		// either appended for extra sheets or dropped from the end.
		if(boundSize<=sheetCount){ //merge
			for(int i=boundSize;--i>=0;){
				setSheetName((BoundSheet)boundsheets.get(i),((SheetInfo)sheetInfos.get(i)).getName(),i,newFormat);
			}
			for(int i=boundSize;i<sheetCount;i++){
				BoundSheet boundsheet=new BoundSheet();
				boundsheets.add(boundsheet);
				setSheetName(boundsheet,((SheetInfo)sheetInfos.get(i)).getName(),i,newFormat);
			}
		}else{
			for(int i=sheetCount;--i>=0;){
				setSheetName((BoundSheet)boundsheets.get(i),((SheetInfo)sheetInfos.get(i)).getName(),i,newFormat);
			}
			// Removing from the highest index down keeps the lower indexes valid.
			for(int i=boundSize;--i>=sheetCount;){
				boundsheets.remove(i);
			}
		}

		resetTabIndex();

		int boundsheetsCount=boundsheets.size();
		// Names are set first because computeLength includes each entry's length. For example, a
		// length of 1000 with getIndex values 500 and 700 gives offsets 1000 and 1500 and returns
		// 2200.
		int position=computeLength();
		((BoundSheet)boundsheets.get(0)).position=position;
		for(int i=0;i<boundsheetsCount-1;i++){
			position+=((SheetInfo)sheetInfos.get(i)).getIndex();
			((BoundSheet)boundsheets.get(i+1)).position=position;
		}
		return position+((SheetInfo)sheetInfos.get(boundsheetsCount-1)).getIndex();
	}

	/**
	 * A null name becomes Sheet plus the one-based position, so index 2 yields Sheet3; newFormat
	 * is not read.
	 */
	void setSheetName(BoundSheet bs,String sheetname,int i,String newFormat){
		if(null==sheetname)
		{
			sheetname = "Sheet"+(i+1);
		}

		bs.setSheetname(sheetname);
	}

	/**
	 * Tab ids run from 0 to n-1 in sheet order, sized to the current number of entries.
	 */
	private void resetTabIndex(){
		short[] tabIndexes=new short[boundsheets.size()];
		for(short i=0;i<tabIndexes.length;i++)
		{
			tabIndexes[i]=i;
		}
		tabId.setTabIndex(tabIndexes);
	}

	/**
	 * A format that DataFormat already knows returns its own number and adds no record. Otherwise
	 * each distinct string gets one Format record carrying locale, and repeat calls return the
	 * cached number.
	 */
	public short getFormatIndex(String newFormat,String locale){
		dataFormat=new DataFormat();
		if(dataFormat.getFormat(newFormat)!=-1)
		{
			return dataFormat.getFormat(newFormat);
		}
		Integer xfIndex = (Integer)formatIndexes.get(newFormat);
		if(xfIndex==null){
			// The new record goes after the last Format, so formatpos and every position after it
			// move up by one; fontpos lies before it and stays put.
			formatpos++;
			xfpos++;
			palettepos++;
			chartpos++;
			records.add(formatpos,new Format((short)numformats,newFormat,locale));
			xfIndex=new Integer(numformats);
			formatIndexes.put(newFormat,xfIndex);
			numformats++;
		}
		return (short)xfIndex.intValue();
	}

	/**
	 * Returns the record index of a cell format that equals xf by isSame, adding one when none
	 * matches. A new format is stored in records as new Xf(xf), right after the last cell format,
	 * while xf itself goes into xfList for later matching; the first one added gets 21.
	 */
	public int getXfIndex(Xf xf) {
		
		
		int xfIndexOf=xfList.indexOf(xf);
		Integer xfIndex;
		if(xfIndexOf<0){
			xfpos++;
			palettepos++;
			chartpos++;
			records.add(xfpos,new Xf(xf));
			xfIndex=new Integer(numxfs);
			xfList.add(xf);
			xfIndexes.add(xfIndex);
			numxfs++;
		}else{
			xfIndex=(Integer)xfIndexes.get(xfIndexOf);
		}
		return xfIndex;
	}

	/**
	 * Returns the index of a matching font, and adds a BFont record after the last font when
	 * BFontList.indexOf reports no match. numfonts is raised before it is used, so with the
	 * default four the first added font gets 5 and the next gets 6.
	 */
	public int getFontIndex(BFont font){
		int fontIndexOf=fontList.indexOf(font);
		Integer fontIndex;
		if(fontIndexOf<0){
			formatpos++;
			palettepos++;
			xfpos++;
			chartpos++;
			// fontpos is the insertion slot and moves past the new record; formatpos, xfpos,
			// palettepos and chartpos, which all lie after it, were already raised by one.
			records.add(fontpos++,new BFont(font));
			numfonts++;
			fontIndex=new Integer(numfonts);
			fontList.add(font);
			fontIndexes.add(fontIndex);
		}else{
			fontIndex=(Integer)fontIndexes.get(fontIndexOf);
		}

		return fontIndex;
	}

	public int getColorIndex(int rgb){
		return palette.getIndex(rgb);
	}

	public void addColor(int rgb){
		palette.registerColor(rgb);
	}

	/**
	 * The palette record is inserted only when merge returns true. It goes in before the record at
	 * palettepos, and only chartpos is moved.
	 */
	public void makePalette(){
		if(palette.merge()){
			records.add(palettepos,palette);
			chartpos++;
		}
	}

	/**
	 * Creates a fresh string table: Extsst is inserted before the end record, then Sst before
	 * that, giving Sst, Extsst and the end record. Each call adds another such pair.
	 */
	void rebuildSst(){
		sst=new Sst();
		records.add(records.size()-1,new Extsst((short)8));
		records.add(records.size()-2,sst);
	}

	public void setUsername(String userName){
	    writeAccess.userName=new jet.export.excel.imp.xls.BUnicode(userName);
	}

	public String getUsername(){
		return writeAccess.userName.toString();
	}

	public void setDsf(short dsfNumber){
	    dsf.value=dsfNumber;
	}
	
	public void setFNGroupCount(short fngroupNumber){
	    fngroupCount.value=fngroupNumber;
	}

	short getDate(){
		return date1904.value;
	}

	public void setUseSelfFlag(short useSelfFlag){
	    useSelfs.value=useSelfFlag;
	}

	public void setDefaultCountry(short defaultCountry){
		country.defaultCountry=defaultCountry;
	}

	public void setCurrentCountry(short currentCountry){
		country.currentCountry=currentCountry;
	}

	/**
	 * index is zero-based into the string table.
	 */
	public String getString(int index){
		return new String(((BUnicode)sst.strings.elementAt(index)).chars);
	}

	/**
	 * Sets the string's share flag, appends it and returns the new count. That count is one more
	 * than the zero-based index getString expects, so the first string yields 1.
	 */
	int addSstString(BUnicode string,boolean shareLabel){
		string.setHighByte(shareLabel);
		sst.strings.addElement(string);
		return sst.strings.size();
	}

	/**
	 * Default drawing-group content that addExternalRecords uses when no picture has built a group
	 * yet.
	 */
	byte[] defaultDrawingData={
		0xF,0x00,
		0x00,(byte)0xF0,
		0x52,0x00,0x00,0x00,
		0x00,0x00,
		0x06,(byte)0xF0,
		0x18,0x00,0x00,0x00,
		0x02,0x04,0x00,0x00,
		0x02,0x00,0x00,0x00,
		0x02,0x00,0x00,0x00,
		0x01,0x00,0x00,0x00,
		0x01,0x00,0x00,0x00,
		0x02,0x00,0x00,0x00,
		0x33,0x00,0x0B,(byte)0xF0,
		0x12,0x00,0x00,0x00,
		(byte)0xBF,0x00,0x08,0x00,
		0x08,0x00,(byte)0x81,0x01,
		0x09,0x00,0x00,0x08,
		(byte)0xC0,0x01,0x40,0x00,
		0x00,0x08,0x40,0x00,
		0x1E,(byte)0xF1,0x10,0x00,
		0x00,0x00,0x0D,0x00,
		0x00,0x08,0x0C,0x00,
		0x00,0x08,0x17,0x00,
		0x00,0x08,(byte)0xF7,0x00,
		0x00,0x10};

	/**
	 * The first call, made when neither external records nor a drawing group exist, inserts
	 * SupBook, ExternSheet and a default drawing group before the string table, in that order;
	 * every other call only counts. Those three then sit at chartpos-3, -2 and -1, which
	 * addExternSheets and getDrawingGroupIndex rely on when they overwrite in place.
	 */
	void addExternalRecords(){
		if(externCount==0&&drawingGroup==null){
			byte[] linkTable={
			0x01,0x04};
			records.add(chartpos++,new SupBook((short)1,
			linkTable));
			Xti[] externalSheets=new Xti[1];
			externalSheets[0]=new Xti((short)0,(short)0,
			(short)0);
			records.add(chartpos++,new ExternSheet((short)externalSheets.length,
			externalSheets));
			drawingGroup=new MsoDrawingGroup(defaultDrawingData);
			records.add(chartpos++,drawingGroup);
			externCount++;
		}else{
			externCount++;
		}
	}

	/**
	 * Keeps the largest sheet number seen, for flushExternSheets.
	 */
	void setMaxExternSheet(int maxExternalSheet){
		if(this.maxExternSheet<maxExternalSheet){
			this.maxExternSheet=maxExternalSheet;
		}
	}

	/**
	 * Nothing is written unless setMaxExternSheet raised the value above -1; a maximum of 2 yields
	 * three entries.
	 */
	void flushExternSheets(){
		if(maxExternSheet>-1){
			addExternSheets(maxExternSheet+1);
		}
	}

	private int maxExternSheet=-1;
	private List sheetInfos;
	private String[] sheetNames;

	/**
	 * Writes a SupBook and an ExternSheet with n entries, entry i referring to sheet i, so an n of
	 * 3 gives (0,0,0), (0,1,1) and (0,2,2).
	 */
	private void addExternSheets(int n){
		byte[] linkTable={
		0x01,0x04};
		// With no earlier external records, both are inserted. Otherwise the pair three and two
		// slots before chartpos is replaced, leaving the drawing group after them.
		if(externCount==0){
			records.add(chartpos++,new SupBook((short)n,
			linkTable));
			Xti[] externalSheets=new Xti[n];
			for(int i=0;i<n;i++)
			{
				externalSheets[i]=new Xti((short)0,(short)i,
				(short)i);
			}
			records.add(chartpos++,new ExternSheet((short)externalSheets.length,
			externalSheets));
		}else{
			records.set(chartpos-3,new SupBook((short)n,
			linkTable));
			Xti[] externalSheets=new Xti[n];
			for(int i=0;i<n;i++)
			{
				externalSheets[i]=new Xti((short)0,(short)i,
				(short)i);
			}
			records.set(chartpos-2,new ExternSheet((short)externalSheets.length,
			externalSheets));
		}
	}

	/**
	 * Returns a 1-based number for a picture, keyed by a digest of its bytes so that repeats get
	 * the number of their first occurrence. The first distinct picture builds the drawing group
	 * from drawingGroup2, the picture and drawingGroup3; later ones are appended with addDrawing
	 * and drawingGroup1. For example, pictures A, B, A return 1, 2, 1.
	 */
	int getDrawingGroupIndex(byte[] msoData){
		int index;
		short[] drawingGroup2={
		0x000F,(short)0xF000,
		0x3AEF,
		0x0000,0x0000,(short)0xF006,0x0018,
		0x0000,0x0402,0x0000,0x0002,
		0x0000,0x0002,0x0000,0x0001,
		0x0000,0x0001,0x0000,0x0002,
		0x0000,
		0x001F,(short)0xF001,0x3A95,
		0x0000,0x0052,(short)0xF007,
		0x3A8D,0x0000,0x0505,
		0x0000,0x0000,0x0000,0x0000,
		0x0000,0x0000,0x0000,0x0000,
		0x00FF,0x3A69,0x0000,0x0001,
		0x0000,0x0000,0x0000,0x0000,
		0x00AE,0x46A0,(short)0xF01D,0x3A61,
		0x0000,0x0000,0x0000,0x0000,
		0x0000,0x0000,0x0000,0x0000,
		0x0000};
		short[] drawingGroup3={
		0x0033,(short)0xF00B,0x0012,0x0000,
		0x00BF,0x0008,0x0008,0x0181,
		0x0009,0x0800,0x01C0,0x0040,
		0x0800,0x0040,(short)0xF11E,0x0010,
		0x0000,0x000D,0x0800,0x000C,
		0x0800,0x0017,0x0800,0x00F7,
		0x1000};

		// tail of drawingGroup2, appended for each further picture
		short[] drawingGroup1={
		0x0052,(short)0xF007,
		0x3A8D,
		0x0000,
		0x0505,
		0x0000,0x0000,0x0000,0x0000,
		0x0000,0x0000,0x0000,0x0000,
		0x00FF,
		0x3A69,
		0x0000,0x0001,0x0000,0x0000,0x0000,0x0000,0x00AE,0x46A0,
		(short)0xF01D,0x3A61,
		0x0000,0x0000,0x0000,
		0x0000,0x0000,0x0000,
		0x0000,0x0000,0x0000};
		if(digestMaker==null)
		{
			digestMaker=new MessageDigestMaker();
		}
		Integer key=digestMaker.generate(msoData);
		Integer value=(Integer)drawingGroupIndexes.get(key);
		if(value==null){
			if(drawingGroupRefs==0){
				// A default group from addExternalRecords sits at chartpos-1 and is replaced
				// there. With no external records yet, the SupBook and ExternSheet pair is
				// inserted first to keep the same three-record layout; otherwise only the group is
				// inserted.
				if(drawingGroup!=null){
					drawingGroup=new MsoDrawingGroup(drawingGroup2,msoData,drawingGroup3);
					records.set(chartpos-1,drawingGroup);
				}else if(externCount==0){
					byte[] linkTable={
					0x01,0x04};
					records.add(chartpos++, new SupBook(
						(short)1, linkTable));
					Xti[] externalSheets=new Xti[1];
					externalSheets[0]=new Xti((short) 0, (short) 0,
						(short) 0);
					records.add(chartpos++, new ExternSheet((short) externalSheets.length,
						externalSheets));
					drawingGroup=new MsoDrawingGroup(drawingGroup2,msoData,drawingGroup3);
					records.add(chartpos++,drawingGroup);
				}else{
					drawingGroup=new MsoDrawingGroup(drawingGroup2,msoData,drawingGroup3);
					records.add(chartpos++,drawingGroup);
				}
				drawingGroupRefs++;
			}else{
				drawingGroup.addDrawing(drawingGroup1,msoData);
				drawingGroupRefs++;
			}
			drawingGroupIndexes.put(key,new Integer(drawingGroupRefs));
			index=drawingGroupRefs;
		}else{
			index=value.intValue();
		}
		return index;
	}
	public void setShareLabel(boolean shareLabel){
		this.shareLabel=shareLabel;
	}
	public boolean getShareLabel(){
		return shareLabel;
	}

	/**
	 * Writes each record in list order. Every record except the string table is rendered into
	 * workbook from offset 0 and then copied to out using the byte count that output returns. The
	 * string table is given out while it renders so it writes itself, and out is cleared
	 * afterwards; the boundsheets element expands into one record per sheet.
	 */
	void writeTo(OutputStream out,RandomAccessStream workbook) throws IOException{

		Object biff;
		int size=records.size();
		for(int j=0;j<size;j++){
			biff=records.get(j);
			if(biff instanceof Biff){
				workbook.seek(0);
				if(biff instanceof Sst){
					((Sst)biff).out=out;
					((Biff)biff).output(workbook);
					((Sst)biff).out=null;
				}else{
					int buf=((Biff)biff).output(workbook);
					workbook.write(buf,out);
				}
			}else{

				int sizeb=boundsheets.size();
				for(int i=0;i<sizeb;i++)
				{
					workbook.seek(0);
					int buf=((Biff)boundsheets.get(i)).output(workbook);
					workbook.write(buf,out);
				}
			}
		}
	}

	/**
	 * Sums getLength over the same sequence writeTo emits, with the boundsheets element expanded,
	 * giving the byte offset where sheet data begins. The two methods have to stay in step, or the
	 * sheet offsets will be wrong.
	 */
	int computeLength(){
		Object biff;
		int size=records.size();
		int length=0;
		for(int j=0;j<size;j++)
		{

			biff=records.get(j);
			if(biff instanceof Biff){
				length+=((Biff)biff).getLength();
			}else{
				int sizeb=boundsheets.size();
				for(int i=0;i<sizeb;i++)
				{
                    length+=((Biff)boundsheets.get(i)).getLength();					
				}
			}
		}
		return length;
	}

	/**
	 * Clears and drops the lists and record references; afterwards records and boundsheets are
	 * null, so the object cannot be used again.
	 */
	void dispose()
	{
		boundsheets.clear();
		records.clear();
		formatIndexes.clear();
		
		boundsheets=null;
		records=null;
		
		if(xfList!=null)
		{
			xfList.clear();
			xfIndexes.clear();
			xfList = null;
			xfIndexes=null;
		}
		
		if(fontList!=null){
			fontList.clear();
			fontIndexes.clear();
			fontList=null;
			fontIndexes=null;
		}	
		
		formatIndexes = null;
		prot4Rev = null;
		interfaceHdr = null;
		mms = null;
		writeAccess = null;
		codePage = null;
		dsf = null;
		tabId = null;
		fngroupCount = null;
		windowProtect = null;
		protect = null;
		defaultFont = null;
		passWord = null;
		prot4RevPass = null;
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
		currentXf = null;
		palette = null;
		dataFormat = null;
		sst = null;
    }

	/**
	 * Growable array of cell formats, matched by isSame rather than equals.
	 */
	private class XfList{
		private transient Xf[] xfArray;
		private int count;

		XfList(int initialCapacity)
		{
			xfArray = new Xf[initialCapacity];
		}

		void add(Xf xf)
		{
			ensureCapacity(count + 1);
			xfArray[count++] = xf;
		}

        private void ensureCapacity(int minCapacity)
		{
			int oldCapacity = xfArray.length;
			if (minCapacity > oldCapacity) {
				Xf oldData[] = xfArray;
				// The array grows by half plus one, for example from 50 to 76, or to minCapacity
				// if that is larger.
				int newCapacity = (oldCapacity * 3) / 2 + 1;
				if (newCapacity < minCapacity)
					newCapacity = minCapacity;
				xfArray = new Xf[newCapacity];
				System.arraycopy(oldData, 0, xfArray, 0, count);
			}
		}

		int size()
		{
			return count;
		}

		/**
		 * A linear scan in which null matches only a null slot.
		 */
		int indexOf(Xf xf)
		{

			if (xf == null) {
				for (int i = 0; i < count; i++)
					if (xfArray[i] == null)
						return i;
			} else {
				for (int i = 0; i < count; i++)
					if (xf.isSame(xfArray[i]))
						return i;
			}
			return -1;
		}

		void clear()
		{
			for (int i = 0; i < count; i++)
				xfArray[i] = null;
			count = 0;
		}
	}

	/**
	 * Fixed array of 255 fonts. add skips null and never grows; it cannot overflow, because
	 * indexOf always returns a slot once all 255 are taken, so getFontIndex stops adding.
	 */
	private class BFontList{
		private transient BFont[] fontArray;
		private int fontCount;

		BFontList()
		{
			fontArray = new BFont[255];
		}

		void add(BFont font)
		{
			if(font!=null){
				fontArray[fontCount++] = font;
			}
		}

		int size()
		{
			return fontCount;
		}

		// once the table is full, a loose match or the default font is used
		int indexOf(BFont font)
		{

			// A null font maps to slot 0, the default font. Below 255 entries, a font marked
			// unique is always reported as new and skips exact matching.
			if (font == null) {
				return (1-1);
			} else {
				if(fontCount<255&&font.unique){
					return -1;
				}
				for (int i = 0; i < fontCount; i++)
					if (font.isSame(fontArray[i],false))
						return i;
				if(fontCount==255){
					for (int i = 0; i < fontCount; i++){
						if (font.isSame(fontArray[i],true)){
							return i;
						}
					}
					return (1-1);
				}
			}
			return -1;
		}

		void clear()
		{
			for (int i = 0; i < fontCount; i++)
				fontArray[i] = null;
			fontCount = 0;
		}
	}

	/**
	 * Set when any sheet that has an alternate name is hidden; it is only ever ORed, never
	 * cleared.
	 */
	private boolean anySheetFlag = false;
	private boolean[] sheetFlags;

	/**
	 * Builds the name and hidden-flag arrays on first use, and again whenever the sheet count
	 * differs from the cached arrays; a list of the same size is not re-read. setSheetInfos has to
	 * be called first.
	 */
	private void loadSheetData()
	{
		if(sheetNames == null || sheetNames.length != sheetInfos.size()) {
			sheetNames = new String[sheetInfos.size()];
			sheetFlags = new boolean[sheetInfos.size()];
			for(int i = 0, n = sheetNames.length; i < n; i++) {
				String altName = ((SheetInfo)sheetInfos.get(i)).getAltName();
				// Sheets without an alternate name keep a null name and a false flag.
				if(altName != null) {
					sheetNames[i] = altName;
					sheetFlags[i] = ((SheetInfo)sheetInfos.get(i)).isHidden();
					anySheetFlag |= sheetFlags[i];
				}
			}
		}
	}

	String[] getSheetNames()
	{
		loadSheetData();
		return sheetNames;
	}

	/**
	 * Stores the list reference, which loadSheetData reads on demand.
	 */
	void setSheetInfos(ArrayList sheetInfos)
	{
		this.sheetInfos = sheetInfos;
	}

	boolean hasHiddenSheet()
	{
		loadSheetData();
		return anySheetFlag;
	}

	boolean[] getSheetFlags()
	{
		loadSheetData();
		return sheetFlags;
	}
}
