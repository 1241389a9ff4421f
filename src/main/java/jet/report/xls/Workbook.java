/*
 * Assembles a workbook while holding only a fixed number of Worksheet objects in memory, four when
 * sheetCount is not positive. Each added sheet gets a SheetInfo whose position in sheetInfos
 * equals its sheetIndex. When all slots are taken, freeSlot evicts the sheet left unmodified
 * longest and spills it if dirty. getWorksheet brings spilled sheets back on demand. output writes
 * the header, global data, every sheet in order, padding and footer.
 */
package jet.report.xls;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import jet.export.excel.imp.xls.*;

import util.RandomAccessStream;

public class Workbook implements DataConstants {
  int worksheetCount;
  GlobalWorksheet globalWorksheet;
  ArrayList sheetInfos = new ArrayList(4);
  WorkbookHeader header = new WorkbookHeader();
  Worksheet[] worksheets;
  WorkbookFooter footer = new WorkbookFooter();
  /**
   * Scratch stream shared by spill, restore and record writing; output rewinds it after each
   * sheet.
   */
  RandomAccessStream tempStream = new RandomAccessStream();
  String name;
  String tempDirectory;

  public Workbook(String name, int sheetCount, String tempDirectory) {
    if (sheetCount <= 0)
      sheetCount = 4;

    this.worksheets = new Worksheet[sheetCount];
    this.name = name;
    this.globalWorksheet = new GlobalWorksheet(name);
    this.globalWorksheet.setSheetInfos(this.sheetInfos);
    this.tempDirectory = tempDirectory;
  }

  public Workbook(String name, String tempDirectory) {
    this(name, 4, tempDirectory);
  }

  public GlobalWorksheet getGlobalWorksheet() {
    return this.globalWorksheet;
  }

  public void output(OutputStream out) throws IOException {
    int theSize = this.sheetInfos.size();
    // A workbook with no sheets still gets one empty sheet, so at least one is written.
    if (theSize == 0) {
      add(new Worksheet("UTF-8"));
      theSize = 1;
    }
    this.globalWorksheet.flushExternSheets();
    // The layout fills the header, so it must run before the header is written.
    int fileLength = this.globalWorksheet.updateBoundSheets(this.sheetInfos, this.name);
    int[] fields = this.footer.layout(fileLength);
    for (int i = 0; i < fields.length; i += 2)
      this.header.writeValue(fields[i], fields[i + 1], 4);
    this.header.writeTo(out);
    this.globalWorksheet.writeTo(out, this.tempStream);
    for (int i = 0; i < theSize; i++) {
      Worksheet ws = getWorksheet(i);
      ws.writeRecords(out, this.tempStream);
      this.tempStream.seek(0);
    }

    // Below 4096, fileLength is padded with zero bytes up to 4096. Otherwise it is rounded up to a
    // multiple of 512 with 0xFF bytes; 5000 needs 120 bytes to reach 5120.
    if (fileLength < 4096) {
      int padCount = 4096 - fileLength;
      for (int i = 0; i < padCount; i++)
        out.write(0);
    } else if ((fileLength >= 4096) && (fileLength % 512 != 0)) {
      int padCount = 512 - fileLength % 512;
      for (int i = 0; i < padCount; i++)
        out.write(255);
    }
    
    this.footer.writeTo(out);
  }

  public void free() throws IOException {
    this.tempStream.close();
    this.header = null;
    this.globalWorksheet.dispose();
    this.globalWorksheet = null;
    int i = this.sheetInfos.size();
    while (--i >= 0) {
      ((SheetInfo) this.sheetInfos.get(i)).release();
    }
    i = this.worksheetCount;
    while (--i >= 0) {
      this.worksheets[i].reset();
      this.worksheets[i] = null;
    }
    this.footer = null;
  }

  public void add(Worksheet ws) throws IOException {
    ws.sheetIndex = this.sheetInfos.size();
    // At capacity, freeSlot detaches an older sheet and the new sheet reuses its slot, so
    // worksheetCount stops growing.
    if (this.worksheetCount < this.worksheets.length) {
      this.worksheets[this.worksheetCount] = ws;
      this.sheetInfos.add(new SheetInfo(ws));
      this.worksheetCount += 1;
    } else {
      this.worksheets[freeSlot()] = ws;
      this.sheetInfos.add(new SheetInfo(ws));
    }
  }

  public Worksheet getWorksheet(int i) throws IOException {
    if (i < this.sheetInfos.size()) {
      int j = this.worksheetCount;
      while (--j >= 0) {
        if (this.worksheets[j].sheetIndex == i)
          return this.worksheets[j];
      }
      SheetInfo spec = (SheetInfo) this.sheetInfos.get(i);
      // freeSlot runs first and saves the evicted sheet if dirty. Only then does restore read the
      // requested sheet into that same Worksheet object.
      return spec.restore(this.tempStream, this.worksheets[freeSlot()], i);
    }
    return null;
  }

  /**
   * Matches sheetName or altName case-insensitively, checking live slots before the saved names of
   * every sheet.
   */
  public Worksheet getWorksheet(String name) throws IOException {
    int i = this.worksheetCount;
    while (--i >= 0) {
      if ((name.equalsIgnoreCase(this.worksheets[i].sheetName)) || (name.equalsIgnoreCase(this.worksheets[i].altName)))
        return this.worksheets[i];
    }
    for (i = 0; i < this.sheetInfos.size(); i++) {
      SheetInfo spec = (SheetInfo) this.sheetInfos.get(i);
      if ((name.equalsIgnoreCase(spec.getName())) || (name.equalsIgnoreCase(spec.getAltName())))
        return spec.restore(this.tempStream, this.worksheets[freeSlot()], i);
    }
    return null;
  }

  /**
   * Picks the slot with the largest age since lastModified. When no age is above zero, as when
   * every sheet changed in the current millisecond, it uses the last slot.
   */
  int freeSlot() throws IOException {
    int freeSlot = this.worksheetCount - 1;
    long maxAge = 0L;
    long now = System.currentTimeMillis();
    int i = this.worksheetCount;
    while (--i >= 0) {
      long age = now - this.worksheets[i].lastModified;
      if (age > maxAge) {
        maxAge = age;
        freeSlot = i;
      }
    }

    Worksheet ws = this.worksheets[freeSlot];
    if (ws.dirty)
      ((SheetInfo) this.sheetInfos.get(ws.sheetIndex)).spill(this.tempStream,
          tempDirectory);
    else
      ((SheetInfo) this.sheetInfos.get(ws.sheetIndex)).worksheet = null;
    return freeSlot;
  }
}
