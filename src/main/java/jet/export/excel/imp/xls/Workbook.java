/*
 * Assembles an XLS workbook as a compound-document stream. Each added sheet gets a SheetInfo in
 * sheetInfos and a slot in a fixed-size cache of live Worksheets. When the cache is full, the
 * least recently modified sheet is spilled to a temporary file, and getSheet later restores it
 * into a freed slot. output first brings every cached or pending sheet up to date. It then writes
 * the header, the global sheet, each sheet in index order, padding and the footer, with tempStream
 * as shared scratch space. free releases all of it afterwards.
 */
package jet.export.excel.imp.xls;

import java.awt.Color;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import jet.export.excel.api.DocumentException;
import jet.export.excel.api.ExcelWorkBook;
import jet.export.excel.api.ExcelWorkSheet;

import util.RandomAccessStream;

class Workbook implements DataConstants, ExcelWorkBook
{
  private WorkbookHeader header = new WorkbookHeader();   // stream header

  /**
   * Cache of live sheets; slots 0 to sheetCount-1 are filled in order, so the first null slot
   * marks the end of the used part.
   */
  private Worksheet[] sheets;                             // cached

  private WorkbookFooter footer = new WorkbookFooter();   // stream footer

  /**
   * One SheetInfo per sheet ever added, indexed by sheet index; its size, not sheetCount, is the
   * workbook's real sheet count.
   */
  private ArrayList sheetInfos = new ArrayList(4);

  private GlobalWorksheet globalSheet;

  /**
   * Number of filled cache slots; add never lets it exceed sheets.length.
   */
  private int sheetCount;

  private RandomAccessStream tempStream = new RandomAccessStream();

  private String tempFileName;

  Workbook(int sheetSize, String tempFileName)
  {
    // A zero or negative cache size falls back to four slots.
    if (sheetSize <= 0)
      sheetSize = 4;
    sheets = new Worksheet[sheetSize];
    globalSheet = new GlobalWorksheet();
    // The global sheet keeps this same list instance, so sheets added later are visible to it.
    globalSheet.setSheetInfos(sheetInfos);
    this.tempFileName = tempFileName;
  }

  GlobalWorksheet getGlobalSheet()
  {
    return globalSheet;
  }

  public void output(OutputStream out) throws DocumentException
  {
    try
    {
      int sheets = sheetInfos.size();

      // A workbook with no sheets still gets one empty worksheet, so at least one sheet is always
      // written.
      if (sheets == 0)
      {
        add(new Worksheet(globalSheet));
        sheets = 1;
      }

      globalSheet.updateSheets(sheetInfos);

      int size = this.sheets.length;

      //update the cached sheets
      for (int i = 0; i < size; i++)
      {
        Worksheet ws = this.sheets[i];

        // Slots fill from 0 upward, so a null slot means no further cached sheets.
        if (ws == null)
          break;

        int sheetIndex = ws.getSheetIndex();

        // Updating a cached sheet also clears the dirty flag on its SheetInfo.
        ws.update();

        ((SheetInfo)sheetInfos.get(sheetIndex)).setDirty(false);
      }

      size = sheetInfos.size();

      for (int i = 0; i < size; i++)
      {
        SheetInfo sheetInfo = (SheetInfo)sheetInfos.get(i);

        // Only sheets with a chart raise the global sheet's maximum index to their position.
        if (sheetInfo.isChartAdded())
          globalSheet.updateMaxIndex(sheetInfo.getPosition());

          // This check runs for every sheet, chart or not; getSheet may first restore a spilled
          // sheet into the cache before it is updated.
          if (sheetInfo.needsFlush())
            getSheet(i).update();
      }

      globalSheet.prepareOutput();

      // footer.check receives the header before header.writeTo runs, and its result is the byte
      // length used for the padding below.
      int length = footer.check(sheetInfos, globalSheet, header);

      header.writeTo(out);
      globalSheet.writeTo(out, tempStream);

      // Sheets are written in index order, with spilled ones restored through getSheet as needed.
      for (int i = 0; i < sheets; i++)
      {
        getSheet(i).writeTo(out, tempStream);
        // Rewinding tempStream lets the next sheet reuse it from the start.
        tempStream.seek(0);
      }
      // Output shorter than 4096 bytes is zero-padded to exactly 4096; longer output is padded
      // with 0xFF to the next 512-byte boundary. For example, length 5000 is 392 past 4608, so 120
      // bytes are added; an exact multiple of 512 gets nothing.
      if (length < 0x1000)
        for (int i = 0; i < 0x1000 - length; ++i)
          out.write(0);
      else if (length >= 0x1000 && (length % 512) != 0)
      {
        // Must end on a sector boundary
        length = 0x200 - (length % 512);
        for (int i = 0; i < length; ++i)
          out.write(0xFF);
      }
      footer.writeTo(out);
    }
    catch(IOException e)
    {
      throw new DocumentException(e);
    }
  }

  public void free() throws DocumentException
  {
    try
    {
      // The temp stream is closed first, so no later restore can read from it.
      tempStream.close();

      header = null;
      globalSheet.release();
      globalSheet = null;

      for (int i = sheetInfos.size(); --i >= 0;)
        ((SheetInfo)sheetInfos.get(i)).release();

      // Only filled cache slots are walked, so empty slots are never dereferenced.
      for (int i = sheetCount; --i >= 0;)
      {
        sheets[i].releaseRecords();
        sheets[i] = null;
      }

      footer = null;
    }
    catch(IOException e)
    {
      throw new DocumentException(e);
    }
  }

  private void add(Worksheet sheet) throws DocumentException
  {
    try
    {
      // The new sheet's index is the current sheet count, so indices run 0, 1, 2 in the order
      // sheets are added.
      sheet.setSheetIndex(sheetInfos.size());

      // 如果是第一个sheet，设置选中
      if (sheet.getSheetIndex() == 0)
        sheet.setSelected2(true);

      if (sheetCount < sheets.length)
      {
        sheets[sheetCount] = sheet;
        sheetInfos.add(new SheetInfo(sheet));
        sheetCount++;
      }
      else                                // need to discard something!
      {
        // With the cache full, the least recently modified sheet's slot is reused and sheetCount
        // stays unchanged.
        sheets[spillLeastRecent()] = sheet;
        sheetInfos.add(new SheetInfo(sheet));
      }
    }
    catch(IOException e)
    {
      throw new DocumentException(e);
    }
  }

  public Worksheet getSheet(int index) throws DocumentException
  {
    // An index at or past the sheet count returns null without touching the cache.
    if (index >= sheetInfos.size())
      return null;

    // Cached sheets are searched first; otherwise spillLeastRecent frees a slot and the SheetInfo
    // restores the sheet into that slot's Worksheet.
    try
    {
      //test in memory first
      for (int i = sheetCount; --i >= 0;)
      {
        Worksheet sheet = sheets[i];
        if (sheet.getSheetIndex() == index)
          return sheet;
      }

      //sheet not a live instance, restore it
      return ((SheetInfo)sheetInfos.get(index)).
          restoreSheet(tempStream, sheets[spillLeastRecent()], index);
    }
    catch(IOException e)
    {
      throw new DocumentException(e);
    }
  }

  public Worksheet getSheet(String sheetName) throws DocumentException
  {
    try
    {
      //test in memory first
      for (int i = sheetCount; --i >= 0;)
      {
        // Matching ignores case and accepts either the name or the title; a cached match wins
        // before any spilled one.
        if (sheetName.equalsIgnoreCase(sheets[i].getSheetName()) ||
            sheetName.equalsIgnoreCase(sheets[i].getTitle()))
          return sheets[i];
      }

      //not a live instance, restore it
      for (int i = 0; i < sheetInfos.size(); ++i)
      {
        SheetInfo sheetInfo = ((SheetInfo)sheetInfos.get(i));
        if (sheetName.equalsIgnoreCase(sheetInfo.getName()) ||
            sheetName.equalsIgnoreCase(sheetInfo.getTitle()))
          return ((SheetInfo)sheetInfos.get(i)).restoreSheet
             (tempStream, sheets[spillLeastRecent()], i);
      }

      // No sheet matched by name or title.
      return null;
    }
    catch(IOException e)
    {
      throw new DocumentException(e);
    }
  }

  /**
   * Frees the cache slot of the sheet untouched for the longest time and
   * returns its index.
   */
  private int spillLeastRecent() throws IOException
  {
    // If no sheet is strictly older than 0 ms, for example when all were modified in the same
    // millisecond, the last filled slot is chosen.
    int sheetIndex = sheetCount - 1;        // fallback when no sheet is older
    long maxAge = 0, now = System.currentTimeMillis();
    for (int i = sheetCount; --i >= 0;)
    {
      // The largest age wins; since the loop runs downward and needs a strictly greater age, ties
      // go to the higher slot.
      long age = now - sheets[i].getLastModified();
      if (age > maxAge)
      {
        maxAge = age;
        sheetIndex = i;
      }
    }

    Worksheet sheet = sheets[sheetIndex];
    // A dirty sheet is written to the temp file through its SheetInfo; a clean one only has
    // markDirty called on its info.
    if (sheet.isDirty())
      ((SheetInfo)sheetInfos.get(sheet.getSheetIndex())).
          spillToTempFile(tempStream, tempFileName);
    else
      ((SheetInfo)sheetInfos.get(sheet.getSheetIndex()))
          .markDirty();

    return sheetIndex;
  }

  public int getSheetSize()
  {
    return sheetInfos.size();
  }

	public void registerColor(Color color)
	{
	  // A null color is ignored.
	  if (color == null)
	    return;
	  globalSheet.addColor(Tool.getColorRGB(color));
	}

	public void addSheet(ExcelWorkSheet sheet) throws DocumentException
	{
    add((Worksheet)sheet);
	}

	public void registerFinished()
	{
    // Builds the palette from the colors added so far through registerColor.
    globalSheet.makePalette();
	}
}
