/*
 * Builds an Excel workbook with Apache POI HSSF from the report pages of one or more Communicator
 * objects and writes it to a stream or file. Every page is walked twice. In the measuring pass,
 * each exportable object's absolute x and width go into widthTable, and computeColumnRanks turns
 * those into column numbers. In the layout pass, each piece of text becomes a styled TxtBlock, and
 * layoutRows groups a page's blocks into rows and writes them as string cells. An offset stack
 * carries container origins down to nested objects, while styles, fonts and palette indices are
 * cached across the whole export.
 */
package jet.export.excel.v7x;

import com.mirevo.util.JRLog;
import com.mirevo.util.loader.DynamicClassManager;

import guitools.Painter;
import guitools.toolkit.Offset;
import guitools.toolkit.Unit;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Stack;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jet.JRStopEngineException;
import jet.bean.ExcelParameter;
import jet.datastream.CTGridInfo;
import jet.datastream.CommEnumeration;
import jet.datastream.Communicator;
import jet.datastream.DSContainer;
import jet.datastream.DSCrossTab;
import jet.datastream.DSDBField;
import jet.datastream.DSField;
import jet.datastream.DSMultiValueContainer;
import jet.datastream.DSPage;
import jet.datastream.DSParagraph;
import jet.datastream.DSParagraphText;
import jet.datastream.DSParameterField;
import jet.datastream.DSParameterForm;
import jet.datastream.DSReference;
import jet.datastream.DSSection;
import jet.datastream.DSSubReport;
import jet.datastream.DSTable;
import jet.datastream.DSTableObject;
import jet.datastream.DSTemplatible;
import jet.datastream.DSTextObj;
import jet.datastream.JRObjectResult;
import jet.datastream.JRVisiableResult;
import jet.datastream.render.Render;
import jet.datastream.render.RenderDropDownList;
import jet.datastream.render.RenderList;
import jet.datastream.render.RenderText;
import jet.export.AbstractExporter;
import jet.export.ExpException;
import jet.export.excel.ExcelCache;
import jet.export.excel.ExcelFontInfo;
import jet.export.excel.tool.PD;
import jet.export.excel.tool.PDTable;
import jet.export.relayout.table.LogicObj;
import jet.export.relayout.table.LogicRow;
import jet.export.relayout.table.TableCellWrap;
import jet.export.relayout.table.VisibleRowTable;
import jet.export.util.CCUtil;
import jet.export.util.ExportUtil;
import jet.udo.JRObjectRender;
import jet.udos.JHyperLinkRslt;
import jet.util.Containable;
import jet.util.JRInterruptedException;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * State is held per export: exportToStream fills the tables below during writeWorkbook and
 * releaseResources empties or nulls them when it finishes, whether or not the export succeeded.
 */
public class ExportToXlsBiff8 extends AbstractExporter
{
  public static final String EXP = ".xls";
  public static final int ALIGNLEFT = 0;
  public static final int ALIGNCENTER = 1;
  public static final int ALIGNRIGHT = 2;
  public static final int ALIGNJUSTIFY = 3;
  /**
   * Stack of Offset values whose top is the absolute origin of the container currently being
   * walked. writeWorkbook pushes a (0,0) base, and every method that pushes an entry pops it again
   * before returning, so the base stays at the bottom.
   */
  private Stack offsetStack;
  /**
   * TxtBlocks created for the current page during the layout pass, in creation order. layoutRows
   * writes them out and empties the vector after each page.
   */
  private Vector textBlocks;
  /**
   * Keyed by the PD that blockKey derives from a block's y and height. While a page is processed
   * it holds the first block seen for each key. Inside layoutRows the values are replaced by the
   * Integer row number that every block sharing that key is written to, and then it is cleared.
   */
  private Hashtable blockIndex;
  /**
   * Holds two kinds of keys at once: strings built from font, size, style bits and palette
   * indices, and DSTemplatible objects used by fieldStyle. Both map to HSSFCellStyle objects that
   * are reused for the whole workbook.
   */
  private Hashtable styleCache;
  private HSSFWorkbook workbook;
  /**
   * Read once from JRLog at level 2; when set, writeWorkbook brackets the export with a matching
   * indent and deIndent in the log.
   */
  private boolean errorLogging;
  /**
   * Set to true at its declaration, so processTextObj merges a text object's visible fields into a
   * single cell instead of walking it as a container.
   */
  private boolean mergeTextObjects = true;
  /**
   * Row limit per sheet taken from the first report header. writeWorkbook replaces a value of zero
   * or less, or above 65000, with 65000, so the limit stays within 1 to 65000.
   */
  private int rowsPerSheet;
  /**
   * Supplies export decisions, font mapping, word wrap, borders and sheet names. It is reset to
   * each communicator's index in both passes and cleared by releaseResources.
   */
  private ExcelCache excelCache;

  /**
   * Word wrap type 0 sets wrapAll and type 2 sets wrapOnly; any other value leaves both false, so
   * wrapFlag then answers false. The same type is handed to the cache, which is built for as many
   * communicators as were passed in.
   */
  public ExportToXlsBiff8(Communicator[] paramArrayOfCommunicator, ExcelParameter paramExcelParameter)
  {
    this._commuList = paramArrayOfCommunicator;
    int i = paramExcelParameter.getWordWrapType();
    if (i == 0)
      this.wrapAll = true;
    if (i == 2)
      this.wrapOnly = true;
    this.errorLogging = JRLog.isError(2);
    this.excelCache = new ExcelCache(false, null, "excel2000", this._commuList.length);
    this.excelCache.setWordWrap(i);
  }

  @Override
  public List exportToFile(String paramString)
    throws ExpException, JRStopEngineException
  {
    // The output is opened before exporting, and the finally block closes it even when
    // exportToStream fails. A failure while closing goes through treatIOException with the path
    // that was resolved.
    checkFilePathExist(paramString);
    OutputStream localOutputStream = null;
    localOutputStream = createOutput(paramString);
    try
    {
      exportToStream(localOutputStream);
    }
    finally
    {
      try
      {
        localOutputStream.close();
      }
      catch (IOException localIOException2)
      {
        treatIOException(localIOException2, this.outputPath, true);
      }
    }
    // The returned list holds the single path that createOutput resolved, which may carry an added
    // .xls or .zip suffix.
    ArrayList localArrayList = new ArrayList(1);
    localArrayList.add(this.outputPath);
    return localArrayList;
  }

  private OutputStream createOutput(String paramString)
    throws ExpException
  {
    // The suffix is appended only when it is missing: "report" becomes "report.xls" while
    // "report.xls" is kept. With singleFile off, the same rule applies to ".zip".
    if (this.singleFile)
      this.outputPath = (paramString.endsWith(".xls") ? paramString : paramString + ".xls");
    else
      this.outputPath = (paramString.endsWith(".zip") ? paramString : paramString + ".zip");
    FileOutputStream localFileOutputStream = null;
    try
    {
      localFileOutputStream = new FileOutputStream(this.outputPath);
    }
    catch (FileNotFoundException localFileNotFoundException)
    {
      treatIOException(localFileNotFoundException, this.outputPath, true);
    }
    // In single-file mode the plain file stream is returned; otherwise the stream is wrapped in a
    // zip that holds one entry.
    if (this.singleFile)
    {
      return localFileOutputStream;
    }
    // The entry name drops the .zip suffix and keeps only the file name part. For example,
    // out/report.zip gives a base of out/report, which becomes out/report.xls, and getName yields
    // the entry report.xls.
    String baseName = this.outputPath.substring(0, this.outputPath.lastIndexOf(".zip"));
    String entryName = baseName.endsWith(".xls") ? baseName : baseName + ".xls";
    ZipOutputStream localZipOutputStream = new ZipOutputStream(localFileOutputStream);
    ZipEntry localZipEntry = new ZipEntry(new java.io.File(entryName).getName());
    try
    {
      localZipOutputStream.putNextEntry(localZipEntry);
    }
    catch (IOException localIOException)
    {
      treatIOException(localIOException, this.outputPath, true);
    }
    return localZipOutputStream;
  }

  @Override
  public void exportToStream(OutputStream paramOutputStream)
    throws ExpException, JRStopEngineException
  {
    // The caller's stream is buffered and flushed but not closed here; exportToFile does the
    // closing for the streams it opens.
    checkOutputStream(paramOutputStream);
    BufferedOutputStream localBufferedOutputStream = new BufferedOutputStream(paramOutputStream);
    try
    {
      writeWorkbook(localBufferedOutputStream);
      localBufferedOutputStream.flush();
    }
    catch (IOException localIOException)
    {
      treatIOException(localIOException, null, false);
    }
    finally
    {
      // releaseResources runs after both success and failure, and it leaves excelCache, palette
      // and the lookup tables set to null.
      releaseResources();
    }
  }

  /**
   * Clears every collection this export filled and drops the references to them. The workbook and
   * the column width array are only dereferenced.
   */
  private void releaseResources()
  {
    this.workbook = null;
    if (this.excelCache != null)
    {
      this.excelCache.clear();
      this.excelCache = null;
    }
    if (this.templateFlags != null)
    {
      this.templateFlags.clear();
      this.templateFlags = null;
    }
    this.palette = null;
    if (this.colorIndexMap != null)
    {
      this.colorIndexMap.clear();
      this.colorIndexMap = null;
    }
    if (this.widthTable != null)
    {
      this.widthTable.clear();
      this.widthTable = null;
    }
    if (this.columnRanks != null)
    {
      this.columnRanks.clear();
      this.columnRanks = null;
    }
    this.columnWidths = null;
    if (this.fontByTemplate != null)
    {
      this.fontByTemplate.clear();
      this.fontByTemplate = null;
    }
    if (this.textBlocks != null)
    {
      this.textBlocks.clear();
      this.textBlocks = null;
    }
    if (this.styleCache != null)
    {
      this.styleCache.clear();
      this.styleCache = null;
    }
    if (this.blockTable != null)
    {
      this.blockTable.clear();
      this.blockTable = null;
    }
    if (this.blockIndex != null)
    {
      this.blockIndex.clear();
      this.blockIndex = null;
    }
  }

  /**
   * With no sheet name configured, each sheet is named by its running number, starting with "1".
   * Otherwise the name comes from excelCache.getSheetName for the current index, with its first
   * and last characters removed.
   */
  private String currentSheetName()
  {
    if ((this.sheetName == null) || (this.sheetName.length() == 0))
      return ""+this.sheetIndex;
    String str = this.excelCache.getSheetName(this.sheetName, this.sheetIndex).substring(1);
    return str.substring(0, str.length() - 1);
  }

  private void writeWorkbook(BufferedOutputStream paramBufferedOutputStream) throws IOException, ExpException, JRStopEngineException
  {
    // The palette must be seeded before any style is built, because nearestColorIndex searches it
    // and colorIndexMap starts from its entries.
    initPalette();
    Communicator localCommunicator = this._commuList[0];
    CommEnumeration localCommEnumeration = null;
    // Row limit, sheet name and version are read from the first communicator's first header only,
    // and they apply to all communicators.
    this.rowsPerSheet = localCommunicator.getHeaderInfo(0).getRowsPerSheet();
    this.sheetName = localCommunicator.getHeaderInfo(0).getExcelSheetName();
    this.excelCache.setPJFVersion(localCommunicator.getHeaderInfo(0).getPJFVersion());
    // For example, a header value of 0 or of 70000 both end up as 65000.
    if ((this.rowsPerSheet <= 0) || (this.rowsPerSheet > 65000))
      this.rowsPerSheet = 65000;
    String encoding = localCommunicator.getEncoding();
    // An empty encoding falls back to UTF-8. Names starting with GB, and MS950 or Big5, turn on
    // doubleByte with encoding flag 1, which layoutRows applies to each cell it creates. Other
    // encodings leave cells at the POI default.
    if ((encoding == null) || (encoding.length() == 0))
    {
      encoding = "UTF-8";
    }
    else if ((encoding.startsWith("GB")) || ("MS950".equals(encoding)) || ("Big5".equals(encoding)))
    {
      this.doubleByte = true;
      this.encodingFlag = 1;
    }
    long startTime = 0L;
    long startStamp = 0L;
    long fetchTime = 0L;
    long fetchStart = 0L;
    // Timing is gathered only when trace level 5 is enabled.
    boolean tracing = JRLog.isTrace(5);
    if (tracing)
    {
      JRLog.indent("Export to excel 2000");
      startTime = startStamp = System.currentTimeMillis();
      JRLog.trace(5, 4402201, new Timestamp(startStamp));
    }
    if (this.errorLogging)
      JRLog.indent("Export to excel 2000 error element");
    // Fresh block collections, style cache and workbook are created for this run. The (0,0) offset
    // is the page origin that every nested offset builds on.
    this.textBlocks = new Vector();
    this.offsetStack = new Stack();
    this.blockIndex = new Hashtable();
    this.styleCache = new Hashtable();
    this.workbook = new HSSFWorkbook();
    this.offsetStack.push(new Offset(0, 0));
    DSPage localDSPage;
    // In the first pass measuring is still true, so the process methods only feed widthTable and
    // no TxtBlock is created. A null communicator is logged and skipped in both passes.
    for (int i = 0; i < this._commuList.length; i++)
    {
      this.excelCache.reset(i);
      this._commu = this._commuList[i];
      if (this._commu == null)
      {
        logCommunicatorNullInfo(i);
      }
      else
      {
        // Only the first pass waits on the communicator; the second pass reads its pages again
        // through a new CommEnumeration.
        waitCommunicator();
        localCommEnumeration = new CommEnumeration(this._commu);
        while (localCommEnumeration.hasMoreElements())
        {
          ExportUtil.checkStop(this._commu);
          fetchStart = System.currentTimeMillis();
          localDSPage = (DSPage)localCommEnumeration.nextElement();
          // fetchTime adds up only the time spent fetching pages. That time is subtracted from the total
          // reported in the trace.
          fetchTime += System.currentTimeMillis() - fetchStart;
          processPage(localDSPage);
        }
      }
    }
    if (tracing)
      JRLog.trace(6, "After make the column table");
    // Column numbers must exist before any cell is placed, so ranking runs between the two passes,
    // and measuring is turned off only after it.
    computeColumnRanks();
    this.measuring = false;
    // In the second pass pages are processed again, now building TxtBlocks, and each page is
    // written out right after it is processed. Rows therefore follow page order, and the rows of
    // one page are placed together.
    for (int i = 0; i < this._commuList.length; i++)
    {
      this.excelCache.reset(i);
      this._commu = this._commuList[i];
      if (this._commu == null)
      {
        logCommunicatorNullInfo(i);
      }
      else
      {
        localCommEnumeration = new CommEnumeration(this._commu);
        while (localCommEnumeration.hasMoreElements())
        {
          ExportUtil.checkStop(this._commu);
          fetchStart = System.currentTimeMillis();
          localDSPage = (DSPage)localCommEnumeration.nextElement();
          fetchTime += System.currentTimeMillis() - fetchStart;
          processPage(localDSPage);
          layoutRows();
        }
      }
    }
    // The last sheet never goes through the sheet switch in layoutRows, so its column widths are
    // applied here before the workbook is serialized.
    applyColumnWidths();
    this.workbook.write(paramBufferedOutputStream);
    if (this.errorLogging)
      JRLog.deIndent("Export to excel 2000 error element");
    if (tracing)
    {
      long endTime = System.currentTimeMillis();
      JRLog.trace(5, 4402202, new Timestamp(endTime));
      // The reported duration is wall time minus the time spent fetching pages.
      JRLog.trace(5, 4402203, new Long(endTime - startTime - fetchTime));
      JRLog.deIndent("Export to excel 2000");
    }
    if (JRLog.isAd())
      JRLog.print("Successed produce the excel 2000");
  }

  /**
   * Maps each PD stored in widthTable to its Short column index. computeColumnRanks fills it, and
   * layoutRows reads it after looking a block up by the same x and width.
   */
  private Hashtable columnRanks = new Hashtable();

  /**
   * Insertion-sorts the measured (x, width) pairs by x, then by width, and scans them from left to
   * right. A pair joins the current column while its x is below limit, which is the column's x
   * plus a third of the narrowest width seen in it; otherwise it opens the next column. An empty
   * table returns at once and leaves columnWidths null.
   */
  private void computeColumnRanks()
  {
    int i = this.widthTable.size();
    if (i == 0)
      return;
    PD[] arrayOfPD = new PD[i];
    int j = 0;
    short column = 0;
    for (int i2 = 0; i2 < i; i2++)
    {
      PD localPD1 = this.widthTable.get(i2);
      int k;
      for (k = 0; k < j; k++)
        if ((localPD1.getPoint() < arrayOfPD[k].getPoint()) || ((localPD1.getPoint() == arrayOfPD[k].getPoint()) && (localPD1.getDimension() < arrayOfPD[k].getDimension())))
          break;
      // Shifts the tail one place right to make room. A pair equal in x and width to one already
      // placed goes after it.
      System.arraycopy(arrayOfPD, k, arrayOfPD, k + 1, j - k);
      arrayOfPD[k] = localPD1;
      j++;
    }
    // Example: sorted pairs (0,90), (20,60) and (50,30) start with limit 0+30=30. Then 20 joins
    // column 0 and, being narrower, lowers nothing but moves limit to 20+60/3=40. Finally 50 is
    // not below 40, so it opens column 1 with limit 50+10=60.
    int limit = arrayOfPD[0].getPoint() + arrayOfPD[0].getDimension() / 3;
    int narrowest = arrayOfPD[0].getDimension();
    this.columnRanks.put(arrayOfPD[0], new Short(column));
    for (int i1 = 0; i1 < j; i1++)
      if (arrayOfPD[i1].getPoint() < limit)
      {
        this.columnRanks.put(arrayOfPD[i1], new Short(column));
        if (arrayOfPD[i1].getDimension() < narrowest)
        {
          limit = arrayOfPD[i1].getPoint() + arrayOfPD[i1].getDimension() / 3;
          narrowest = arrayOfPD[i1].getDimension();
        }
      }
      else
      {
        this.columnRanks.put(arrayOfPD[i1], new Short(++column));
        limit = arrayOfPD[i1].getPoint() + arrayOfPD[i1].getDimension() / 3;
        narrowest = arrayOfPD[i1].getDimension();
      }
    // One width slot per column. The array lives for the whole export and is reset to -1 each time
    // a sheet is started.
    this.columnWidths = new short[column + 1];
  }

  /**
   * Top-level objects get a base y of 0; getRelativeY returns their raw y anyway when their parent
   * is the page.
   */
  private void processPage(DSPage paramDSPage)
  {
    int i = paramDSPage.size();
    for (int j = 0; j < i; j++)
      processObject(paramDSPage.getObject(j), 0);
  }

  private void processSection(DSSection paramDSSection, int paramInt)
  {
    processContainer(paramDSSection, paramInt);
  }

  private void processSubReport(DSSubReport paramDSSubReport, int paramInt)
  {
    processContainer(paramDSSubReport, paramInt);
  }

  private void processContainer(DSContainer paramDSContainer, int paramInt)
  {
    // The container's origin is pushed for its children and popped at the end. The children
    // receive the container's start y position as the base that getRelativeY subtracts.
    this.offsetStack.push(new Offset((Offset)this.offsetStack.peek(), paramDSContainer.getX(), getRelativeY(paramDSContainer, paramInt)));
    if ((paramDSContainer instanceof DSParameterForm))
    {
      DSParameterForm localDSParameterForm = (DSParameterForm)paramDSContainer;
      Offset localOffset = (Offset)this.offsetStack.peek();
      Rectangle localRectangle = localDSParameterForm.getTitleRec();
      // For a parameter form title, the measuring pass records only its x and width. The layout
      // pass builds a dedicated font and style for each title without going through styleCache.
      int i = localRectangle.x + localOffset.dx;
      int j = localRectangle.width;
      if (this.measuring)
      {
        this.widthTable.put(i, j);
      }
      else
      {
        String str = getTrimmedString(localDSParameterForm, "TitleText");
        if (str != null)
        {
          int k = localRectangle.height;
          int m = localRectangle.y + localOffset.dy;
          Font localFont = localDSParameterForm.getTitleFont();
          HSSFFont localHSSFFont = this.workbook.createFont();
          String fontName = localFont.getFamily();
          // The title size is converted from pixels to inches and then to points: the inch value
          // times 72, truncated to a short.
          localHSSFFont.setFontHeightInPoints((short)(int)(Unit.convertPixelToInch(localFont.getSize()) * 72.0D));
          localHSSFFont.setFontName(fontName);
          if (localFont.isBold())
            localHSSFFont.setBoldweight((short)700);
          else
            localHSSFFont.setBoldweight((short)190);
          localHSSFFont.setItalic(localFont.isItalic());
          Color localBackground = getColorValue(localDSParameterForm, "TitleBackground");
          localHSSFFont.setColor(nearestColorIndex(getColorValue(localDSParameterForm, "TitleForeground")));
          HSSFCellStyle localHSSFCellStyle = this.workbook.createCellStyle();
          localHSSFCellStyle.setFillForegroundColor(nearestColorIndex(localBackground));
          // Fill pattern 1 is POI's solid foreground and is set only when a background color
          // exists.
          if (localBackground != null)
            localHSSFCellStyle.setFillPattern((short)1);
          localHSSFCellStyle.setWrapText(false);
          setHorizontalAlign(localHSSFCellStyle, getNumberValue(localDSParameterForm, "TitleHorizontalAlignment"));
          localHSSFCellStyle.setFont(localHSSFFont);
          normalizeCode(1111);
          TxtBlock txtBlock = new TxtBlock(i, m, j, k, str, localHSSFCellStyle, (short)localFont.getSize());
          this.textBlocks.add(txtBlock);
          // Only the first block for a given (y, height) key enters blockIndex. Later blocks with
          // the same key still go into textBlocks and end up in that key's row in layoutRows.
          Object localKey = blockKey(txtBlock);
          if (this.blockIndex.get(localKey) == null)
            this.blockIndex.put(localKey, txtBlock);
        }
      }
    }
    // The start y is read after the push, because the pushed offset already carries the
    // container's own relative y.
    int n = paramDSContainer.getStartYPos();
    List localChildren = childrenOf(paramDSContainer.getChildren());
    int size = localChildren.size();
    for (int i1 = 0; i1 < size; i1++)
      processObject((JRObjectResult)localChildren.get(i1), n);
    this.offsetStack.pop();
  }

  private void processObject(JRObjectResult paramJRObjectResult, int paramInt)
  {
    // References of type 8192 are followed until an object of another type is reached.
    paramJRObjectResult = resolveReference(paramJRObjectResult);
    if (!isExportable(paramJRObjectResult))
      return;
    int i = paramJRObjectResult.getObjectType();
    if ((i & 0x20) == 32)
      switch (i)
      {
      // Types 33, 37 and 45 are all walked as subreports; any other 0x20 type not listed falls to
      // the default and is walked as a plain container.
      case 33:
      case 37:
      case 45:
        processSubReport((DSSubReport)paramJRObjectResult, paramInt);
        break;
      case 34:
        processCrossTab((DSCrossTab)paramJRObjectResult, paramInt);
        break;
      case 36:
        processTextObj((DSTextObj)paramJRObjectResult, paramInt);
        break;
      case 262178:
        processParagraph((DSParagraph)paramJRObjectResult, paramInt);
        break;
      case 262179:
        processTable((DSTableObject)paramJRObjectResult, paramInt);
        break;
      case 262183:
        processMultiValue((DSMultiValueContainer)paramJRObjectResult);
        break;
      default:
        processContainer((DSContainer)paramJRObjectResult, paramInt);
      }
    else if ((i == 261) && (((DSField)paramJRObjectResult).getStartLine() == 0))
      processParameterField((DSParameterField)paramJRObjectResult);
    else if (((i & 0x100) == 256) && (((DSField)paramJRObjectResult).getStartLine() != -1))
      processField((DSField)paramJRObjectResult, paramInt);
    else if ((i & 0x200) == 512)
      processSection((DSSection)paramJRObjectResult, paramInt);
    else if (i == 4096)
      processVisibleResult((JRVisiableResult)paramJRObjectResult, paramInt);
    else if ((paramJRObjectResult instanceof DSContainer))
      processContainer((DSContainer)paramJRObjectResult, paramInt);
    else if (JRLog.isAd())
      JRLog.print("Now, can not treat this DSObject, it is not a container! " + paramJRObjectResult + " type is : " + i);
  }

  /**
   * Cross tabs are walked as containers; the backgrounds of their grid cells are resolved later,
   * in resolveFieldBackground.
   */
  private void processCrossTab(DSCrossTab paramDSCrossTab, int paramInt)
  {
    processContainer(paramDSCrossTab, paramInt);
  }

  private void processVisibleResult(JRVisiableResult paramJRVisiableResult, int paramInt)
  {
    try
    {
      // The render class named by the UDORenderName property is loaded, instantiated and given the
      // result. Only hyperlink results produce a block or a width; every other kind stops after
      // setProperty.
      JRObjectRender localJRObjectRender = (JRObjectRender)DynamicClassManager.getInstance().getClass((String)paramJRVisiableResult.getPropertyByName("UDORenderName").getObject()).newInstance();
      if (localJRObjectRender != null)
      {
        localJRObjectRender.setProperty(paramJRVisiableResult);
        if ((paramJRVisiableResult instanceof JHyperLinkRslt))
        {
          Offset localOffset;
          if (this.measuring)
          {
            localOffset = (Offset)this.offsetStack.peek();
            int i = paramJRVisiableResult.getX() + localOffset.dx;
            this.widthTable.put(i, paramJRVisiableResult.getWidth());
          }
          else
          {
            localOffset = (Offset)this.offsetStack.peek();
            int j = paramJRVisiableResult.getX() + localOffset.dx;
            int k = getRelativeY(paramJRVisiableResult, paramInt) + localOffset.dy;
            int m = paramJRVisiableResult.getWidth();
            int n = paramJRVisiableResult.getHeight();
            // The cell text comes from the displayValue property, and a null value becomes an
            // empty cell.
            String str = (String)paramJRVisiableResult.getPropertyByName("displayValue").getObject();
            if (str == null)
              str = "";
            HSSFCellStyle localHSSFCellStyle = createStyleFromResult(paramJRVisiableResult);
            short s = (short)(int)(Unit.convertUnitToInch(((Integer)paramJRVisiableResult.getPropertyByName("fontSize").getObject()).intValue()) * 72.0D);
            TxtBlock localTxtBlock = new TxtBlock(j, k, m, n, str, localHSSFCellStyle, s);
            this.textBlocks.addElement(localTxtBlock);
            Object localKey = blockKey(localTxtBlock);
            if (this.blockIndex.get(localKey) == null)
              this.blockIndex.put(localKey, localTxtBlock);
          }
        }
      }
    }
    catch (JRInterruptedException localJRInterruptedException)
    {
      // Interruption is rethrown so that a stop request ends the whole export.
      throw localJRInterruptedException;
    }
    catch (Exception localException)
    {
      // Any other failure, such as a render class that cannot be loaded or a missing property, is
      // logged at level 2 and only this object is skipped.
      JRLog.error(2, localException);
    }
  }

  /**
   * A list render becomes one block of newline-joined texts with wrapping requested. A drop-down
   * or plain-text render becomes one unwrapped block, and only when its text is non-empty.
   */
  private void processMultiValue(DSMultiValueContainer paramDSMultiValueContainer)
  {
    Render localRender = paramDSMultiValueContainer.getRender();
    if ((localRender instanceof RenderList))
    {
      RenderList localRenderList = (RenderList)localRender;
      String str = selectedOrAllTexts(localRenderList);
      if (str != null)
        addMultiValue(str, paramDSMultiValueContainer, true);
    }
    else
    {
      String text = null;
      if ((localRender instanceof RenderDropDownList))
        text = selectedDropText((RenderDropDownList)localRender);
      else if ((localRender instanceof RenderText))
        text = localRender.getText();
      if ((text != null) && (text.length() != 0))
        addMultiValue(text, paramDSMultiValueContainer, false);
    }
  }

  /**
   * Returns the selected text when it appears among the texts, otherwise the first text. It
   * returns null when nothing is selected or the text list is empty. Example: texts [A, B] with
   * selection C give A.
   */
  private String selectedDropText(RenderDropDownList paramRenderDropDownList)
  {
    String str = null;
    String localSelected = paramRenderDropDownList.getSelectedTexts();
    List localList = paramRenderDropDownList.getTexts();
    if ((localSelected != null) && (localList != null) && (localList.size() != 0))
      if (localList.contains(localSelected))
        str = localSelected;
      else
        str = (String)localList.get(0);
    return str;
  }

  /**
   * With no selection, all texts are used. Otherwise only the selected items that appear among the
   * texts are kept, and all texts are used if none of them match. Example: texts [A, B, C] with
   * selection [B, X] give "B", while selection [X] gives "A\nB\nC".
   */
  private String selectedOrAllTexts(RenderList paramRenderList)
  {
    List localList = paramRenderList.getSelectedText();
    List localTexts = paramRenderList.getTexts();
    List localResult;
    if ((localList == null) || (localList.size() == 0))
    {
      localResult = localTexts;
    }
    else
    {
      localResult = new ArrayList(localList.size());
      boolean found = false;
      for (int j = 0; j < localList.size(); j++)
        if (localTexts.contains(localList.get(j)))
        {
          found = true;
          localResult.add(localList.get(j));
        }
      if (!found)
        localResult = localTexts;
    }
    // Items are joined with "\n" in list order; an empty or null result gives null, so the caller
    // adds no block.
    String str = null;
    if ((localResult != null) && (localResult.size() != 0))
    {
      str = (String)localResult.get(0);
      for (int k = 1; k < localResult.size(); k++)
      {
        str = str + "\n" + localResult.get(k);
      }
    }
    return str;
  }

  private void processParameterField(DSParameterField paramDSParameterField)
  {
    Render localRender = paramDSParameterField.getRender();
    if (localRender == null)
      return;
    // Measuring records a width only for list, drop-down and text renders; these are the same
    // renders that can later yield text in the layout branches below.
    if (this.measuring)
    {
      if (((localRender instanceof RenderList)) || ((localRender instanceof RenderDropDownList)) || ((localRender instanceof RenderText)))
      {
        Offset localOffset = (Offset)this.offsetStack.peek();
        int i = paramDSParameterField.getX() + localOffset.dx;
        this.widthTable.put(i, paramDSParameterField.getWidth());
      }
    }
    else if ((localRender instanceof RenderList))
    {
      String listText = selectedOrAllTexts((RenderList)localRender);
      if (listText != null)
        addParameterBlock(listText, paramDSParameterField, true);
    }
    else
    {
      String text = null;
      if ((localRender instanceof RenderDropDownList))
        text = selectedDropText((RenderDropDownList)localRender);
      else if ((localRender instanceof RenderText))
        text = paramDSParameterField.toString();
      if ((text != null) && (text.length() > 0))
        addParameterBlock(text, paramDSParameterField, false);
    }
  }

  /**
   * Unlike most blocks, y here is the field's raw getY plus the offset, not getRelativeY. Styles
   * are shared through styleCache by a key built from font family, point size, bold and italic
   * bits, and foreground and background palette indices. For example, Arial at 10 pt, bold, black
   * on white yields "Arial*10*108*9".
   */
  private void addParameterBlock(String paramString, DSParameterField paramDSParameterField, boolean paramBoolean)
  {
    Offset localOffset = (Offset)this.offsetStack.peek();
    int i = paramDSParameterField.getX() + localOffset.dx;
    int j = paramDSParameterField.getY() + localOffset.dy;
    int k = paramDSParameterField.getWidth();
    int m = paramDSParameterField.getHeight();
    String str = getTrimmedString(paramDSParameterField, "FontFace");
    int n = getNumberValue(paramDSParameterField, "FontSize");
    // The font size property is turned into points as the inch value times 72, truncated.
    short s = (short)(int)(Unit.convertUnitToInch(n) * 72.0D);
    boolean askedBold = getBooleanProperty(paramDSParameterField, "Bold");
    boolean askedItalic = getBooleanProperty(paramDSParameterField, "Italic");
    // The family and bold/italic flags actually used come from the ExcelFontInfo returned by
    // excelCache, not from the raw properties.
    ExcelFontInfo localExcelFontInfo = this.excelCache.getExcelFontInfo(str, askedBold, askedItalic);
    String fontFamily = localExcelFontInfo.getFontFamily();
    boolean bold = localExcelFontInfo.isBold();
    boolean italic = localExcelFontInfo.isItalic();
    Color localForeground = getColorValue(paramDSParameterField, "Foreground");
    // The field's own background is used when set; otherwise it is resolved from a cross tab grid
    // cell or a parent container.
    Color localBackground = resolveFieldBackground(paramDSParameterField);
    StringBuffer localStringBuffer = new StringBuffer();
    localStringBuffer.append(fontFamily).append("*").append(s).append("*").append(bold ? "1" : "0").append(italic ? "1" : "0").append(colorIndex(localForeground, false)).append("*").append(colorIndex(localBackground, true));
    String localStyleKey = localStringBuffer.toString();
    HSSFCellStyle localHSSFCellStyle;
    if (!this.styleCache.containsKey(localStyleKey))
    {
      HSSFFont localHSSFFont = this.workbook.createFont();
      localHSSFFont.setFontHeightInPoints(s);
      localHSSFFont.setFontName(fontFamily);
      localHSSFFont.setItalic(italic);
      // Weight 700 is used when bold and 190 otherwise.
      localHSSFFont.setBoldweight(bold ? (short)700 : (short)190);
      localHSSFFont.setColor(colorIndex(localForeground, false));
      localHSSFCellStyle = this.workbook.createCellStyle();
      localHSSFCellStyle.setFillForegroundColor(colorIndex(localBackground, true));
      if (localBackground != null)
        localHSSFCellStyle.setFillPattern((short)1);
      // Wrap is set only for list text, and then through wrapFlag, so the exporter's word wrap
      // setting has the final say.
      if (paramBoolean)
        localHSSFCellStyle.setWrapText(wrapFlag(true));
      localHSSFCellStyle.setFont(localHSSFFont);
      this.styleCache.put(localStyleKey, localHSSFCellStyle);
    }
    else
    {
      localHSSFCellStyle = (HSSFCellStyle)this.styleCache.get(localStyleKey);
    }
    TxtBlock localTxtBlock = new TxtBlock(i, j, k, m, paramString, localHSSFCellStyle, s);
    this.textBlocks.addElement(localTxtBlock);
    Object localKey = blockKey(localTxtBlock);
    if (this.blockIndex.get(localKey) == null)
      this.blockIndex.put(localKey, localTxtBlock);
  }

  /**
   * Uses the same style scheme as addParameterBlock, but the foreground is fixed to black and the
   * background is the container's own property, with no fallback to a parent.
   */
  private void addMultiValue(String paramString, DSMultiValueContainer paramDSMultiValueContainer, boolean paramBoolean)
  {
    // While measuring, only the container's absolute x and width are recorded.
    if (this.measuring)
    {
      Offset localOffset = (Offset)this.offsetStack.peek();
      int i = paramDSMultiValueContainer.getX() + localOffset.dx;
      this.widthTable.put(i, paramDSMultiValueContainer.getWidth());
    }
    else
    {
      Offset localOffset = (Offset)this.offsetStack.peek();
      int j = paramDSMultiValueContainer.getX() + localOffset.dx;
      int k = paramDSMultiValueContainer.getY() + localOffset.dy;
      int m = paramDSMultiValueContainer.getWidth();
      int n = paramDSMultiValueContainer.getHeight();
      String str = getTrimmedString(paramDSMultiValueContainer, "FontFace");
      int i1 = getNumberValue(paramDSMultiValueContainer, "FontSize");
      short s = (short)(int)(Unit.convertUnitToInch(i1) * 72.0D);
      boolean askedBold = getBooleanProperty(paramDSMultiValueContainer, "Bold");
      boolean askedItalic = getBooleanProperty(paramDSMultiValueContainer, "Italic");
      ExcelFontInfo localExcelFontInfo = this.excelCache.getExcelFontInfo(str, askedBold, askedItalic);
      String fontFamily = localExcelFontInfo.getFontFamily();
      boolean bold = localExcelFontInfo.isBold();
      boolean italic = localExcelFontInfo.isItalic();
      Color localForeground = Color.black;
      Color localBackground = getColorValue(paramDSMultiValueContainer, "Background");
      StringBuffer localStringBuffer = new StringBuffer();
      localStringBuffer.append(fontFamily).append("*").append(s).append("*").append(bold ? "1" : "0").append(italic ? "1" : "0").append(colorIndex(localForeground, false)).append("*").append(colorIndex(localBackground, true));
      String localStyleKey = localStringBuffer.toString();
      HSSFCellStyle localHSSFCellStyle;
      if (!this.styleCache.containsKey(localStyleKey))
      {
        HSSFFont localHSSFFont = this.workbook.createFont();
        localHSSFFont.setFontHeightInPoints(s);
        localHSSFFont.setFontName(fontFamily);
        localHSSFFont.setItalic(italic);
        localHSSFFont.setBoldweight(bold ? (short)700 : (short)190);
        localHSSFFont.setColor(colorIndex(localForeground, false));
        localHSSFCellStyle = this.workbook.createCellStyle();
        localHSSFCellStyle.setFillForegroundColor(colorIndex(localBackground, true));
        if (localBackground != null)
          localHSSFCellStyle.setFillPattern((short)1);
        if (paramBoolean)
          localHSSFCellStyle.setWrapText(wrapFlag(true));
        localHSSFCellStyle.setFont(localHSSFFont);
        this.styleCache.put(localStyleKey, localHSSFCellStyle);
      }
      else
      {
        localHSSFCellStyle = (HSSFCellStyle)this.styleCache.get(localStyleKey);
      }
      TxtBlock localTxtBlock = new TxtBlock(j, k, m, n, paramString, localHSSFCellStyle, s);
      this.textBlocks.addElement(localTxtBlock);
      Object localKey = blockKey(localTxtBlock);
      if (this.blockIndex.get(localKey) == null)
        this.blockIndex.put(localKey, localTxtBlock);
    }
  }

  /**
   * A paragraph is complex, and is exported child by child, when the cache reports that it holds a
   * container or when its only child is a field. With several children it is complex when any
   * exportable child that is not paragraph text is either not a field or a field whose position is
   * 2. Example: text plus a field at position 0 is simple, but text plus a field at position 2 is
   * complex.
   */
  protected boolean isComplexParagraph(DSParagraph paramDSParagraph)
  {
    if (this.excelCache.hasContainer(paramDSParagraph))
      return true;
    List localChildren = childrenOf(paramDSParagraph.getChildren());
    int size = localChildren.size();
    if (size > 0)
    {
      if (size == 1)
      {
        if (((JRObjectResult)localChildren.get(0) instanceof DSField))
          return true;
        return false;
      }
      for (int k = 0; k < size; k++)
      {
        JRObjectResult localJRObjectResult = (JRObjectResult)localChildren.get(k);
        if ((isExportable(localJRObjectResult)) && (!(localJRObjectResult instanceof DSParagraphText)))
        {
          if (!(localJRObjectResult instanceof DSField))
            return true;
          if (CCUtil.getIntPropertyByName((DSField)localJRObjectResult, "position") == 2)
            return true;
        }
      }
    }
    return false;
  }

  private void processParagraph(DSParagraph paramDSParagraph, int paramInt)
  {
    if (!isComplexParagraph(paramDSParagraph))
    {
      // merge the paragraph's texts into one cell; fields at position 3 are exported on their own
      List localChildren = childrenOf(paramDSParagraph.getChildren());
      int size = localChildren.size();
      String str = "";
      ArrayList localFields = new ArrayList(2);
      if (size > 0)
      {
        List localTemplates = new ArrayList();
        // Paragraph texts are concatenated in child order. Only the first field of each template
        // adds text, and only when it renders as plain text, so repeated fields of one template
        // contribute once.
        for (int j = 0; j < size; j++)
        {
          JRObjectResult localJRObjectResult = (JRObjectResult)localChildren.get(j);
          if (!isExportable(localJRObjectResult))
            continue;
          if ((localJRObjectResult instanceof DSParagraphText))
          {
            String paraText = ((DSParagraphText)localJRObjectResult).getText();
            if (paraText != null)
              str = str + paraText;
          }
          else if ((localJRObjectResult instanceof DSField))
          {
            DSField localDSField = (DSField)localJRObjectResult;
            if (getIntValue(localDSField, "position") == 3)
            {
              localFields.add(localDSField);
            }
            else
            {
              DSTemplatible localDSTemplatible = localDSField.getTemplate();
              if (!localTemplates.contains(localDSTemplatible))
              {
                localTemplates.add(localDSTemplatible);
                if ((localDSField.getRender() instanceof RenderText))
                {
                  String fieldText = localJRObjectResult.toString();
                  if (fieldText != null)
                    str = str + fieldText;
                }
              }
            }
          }
        }
      }
      // An empty merge produces neither a width nor a block.
      if (str.length() != 0)
      {
        if (this.measuring)
        {
          Offset localOffset = (Offset)this.offsetStack.peek();
          int j = paramDSParagraph.getX() + localOffset.dx;
          this.widthTable.put(j, paramDSParagraph.getWidth());
        }
        else
        {
          Offset localOffset = (Offset)this.offsetStack.peek();
          addParagraphBlock(paramDSParagraph.getX() + localOffset.dx, getRelativeY(paramDSParagraph, paramInt) + localOffset.dy, paramDSParagraph.getWidth(), paramDSParagraph.getHeight(), str, paramDSParagraph);
        }
      }
      // Fields at position 3 are dispatched as ordinary objects under the paragraph's own offset,
      // with the paragraph's start y as their base.
      if (localFields.size() != 0)
      {
        this.offsetStack.push(new Offset((Offset)this.offsetStack.peek(), paramDSParagraph.getX(), getRelativeY(paramDSParagraph, paramInt)));
        int m = paramDSParagraph.getStartYPos();
        for (int n = 0; n < localFields.size(); n++)
        {
          processObject((DSField)localFields.get(n), m);
        }
        this.offsetStack.pop();
      }
    }
    else
    {
      // Each text child of a complex paragraph becomes its own block positioned relative to the
      // paragraph, and every other exportable child is dispatched again through processObject.
      this.offsetStack.push(new Offset((Offset)this.offsetStack.peek(), paramDSParagraph.getX(), getRelativeY(paramDSParagraph, paramInt)));
      List localChildren = childrenOf(paramDSParagraph.getChildren());
      int k = paramDSParagraph.getStartYPos();
      int size = localChildren.size();
      for (int k1 = 0; k1 < size; k1++)
      {
        JRObjectResult localJRObjectResult = (JRObjectResult)localChildren.get(k1);
        if (isExportable(localJRObjectResult))
        {
          if ((localJRObjectResult instanceof DSParagraphText))
          {
            DSParagraphText localDSParagraphText = (DSParagraphText)localJRObjectResult;
            String str = localDSParagraphText.getText();
            if ((str != null) && (str.length() > 0))
            {
              Offset localOffset = (Offset)this.offsetStack.peek();
              if (this.measuring)
                this.widthTable.put(localDSParagraphText.getX() + localOffset.dx, localDSParagraphText.getWidth());
              else
                addTextBlock(localDSParagraphText.getX() + localOffset.dx, getRelativeY(localDSParagraphText, k) + localOffset.dy, localDSParagraphText.getWidth(), localDSParagraphText.getHeight(), str, localDSParagraphText);
            }
          }
          else
          {
            processObject(localJRObjectResult, k);
          }
        }
      }
      this.offsetStack.pop();
    }
  }

  /**
   * Merged paragraph text gets no fill: the background is null, so the fill color index is 9 and
   * no fill pattern is set. Wrapping is always requested through wrapFlag.
   */
  private void addParagraphBlock(int paramInt1, int paramInt2, int paramInt3, int paramInt4, String paramString, DSParagraph paramDSParagraph)
  {
    String str = getTrimmedString(paramDSParagraph, "FontFace");
    int i = getNumberValue(paramDSParagraph, "FontSize");
    short s = (short)(int)(Unit.convertUnitToInch(i) * 72.0D);
    boolean askedBold = getBooleanProperty(paramDSParagraph, "Bold");
    boolean askedItalic = getBooleanProperty(paramDSParagraph, "Italic");
    ExcelFontInfo localExcelFontInfo = this.excelCache.getExcelFontInfo(str, askedBold, askedItalic);
    String fontFamily = localExcelFontInfo.getFontFamily();
    boolean bold = localExcelFontInfo.isBold();
    boolean italic = localExcelFontInfo.isItalic();
    Color localForeground = getColorValue(paramDSParagraph, "Foreground");
    Color localBackground = null;
    StringBuffer localStringBuffer = new StringBuffer();
    localStringBuffer.append(fontFamily).append("*").append(s).append("*").append(bold ? "1" : "0").append(italic ? "1" : "0").append(colorIndex(localForeground, false)).append("*").append(colorIndex(localBackground, true));
    String localStyleKey = localStringBuffer.toString();
    HSSFCellStyle localHSSFCellStyle;
    if (!this.styleCache.containsKey(localStyleKey))
    {
      HSSFFont localHSSFFont = this.workbook.createFont();
      localHSSFFont.setFontHeightInPoints(s);
      localHSSFFont.setFontName(fontFamily);
      localHSSFFont.setItalic(italic);
      localHSSFFont.setBoldweight(bold ? (short)700 : (short)190);
      localHSSFFont.setColor(colorIndex(localForeground, false));
      localHSSFCellStyle = this.workbook.createCellStyle();
      localHSSFCellStyle.setFillForegroundColor(colorIndex(localBackground, true));
      if (localBackground != null)
        localHSSFCellStyle.setFillPattern((short)1);
      localHSSFCellStyle.setWrapText(wrapFlag(true));
      localHSSFCellStyle.setFont(localHSSFFont);
      this.styleCache.put(localStyleKey, localHSSFCellStyle);
    }
    else
    {
      localHSSFCellStyle = (HSSFCellStyle)this.styleCache.get(localStyleKey);
    }
    TxtBlock localTxtBlock = new TxtBlock(paramInt1, paramInt2, paramInt3, paramInt4, paramString, localHSSFCellStyle, s);
    this.textBlocks.addElement(localTxtBlock);
    Object localKey = blockKey(localTxtBlock);
    if (this.blockIndex.get(localKey) == null)
      this.blockIndex.put(localKey, localTxtBlock);
  }

  /**
   * Three offsets are stacked for a table: the table itself, each logic row and each cell. A
   * child's absolute position therefore builds on all three plus its own. Children receive the
   * table's base y, and logic objects of type 1 are passed over.
   */
  private void processTable(DSTableObject paramDSTableObject, int paramInt)
  {
    VisibleRowTable localVisibleRowTable = VisibleRowTable.getInstance(paramDSTableObject, this.excelCache, (byte)1);
    this.offsetStack.push(new Offset((Offset)this.offsetStack.peek(), paramDSTableObject.getX(), getRelativeY(paramDSTableObject, paramInt)));
    while (localVisibleRowTable.hasMoreChild())
    {
      LogicObj localLogicObj = localVisibleRowTable.nextChild();
      if (localLogicObj.getType() == 0)
      {
        LogicRow localLogicRow = (LogicRow)localLogicObj;
        this.offsetStack.push(new Offset((Offset)this.offsetStack.peek(), localLogicRow.getX(), localLogicRow.getY()));
        while (localLogicRow.hasMoreChild())
        {
          TableCellWrap localTableCellWrap = localLogicRow.nextChild();
          this.offsetStack.push(new Offset((Offset)this.offsetStack.peek(), localTableCellWrap.getX(), localTableCellWrap.getY()));
          List localChildren = localTableCellWrap.getChildren();
          int k = localChildren.size();
          for (int m = 0; m < k; m++)
          {
            JRObjectResult localJRObjectResult = (JRObjectResult)localChildren.get(m);
            processObject(localJRObjectResult, paramInt);
          }
          this.offsetStack.pop();
        }
        this.offsetStack.pop();
      }
      else if (localLogicObj.getType() == 1)
      {
      }
    }
    this.offsetStack.pop();
  }

  private void processTextObj(DSTextObj paramDSTextObj, int paramInt)
  {
    if (this.mergeTextObjects)
    {
      DSField localDSField = null;
      String str = "";
      List localChildren = paramDSTextObj.getChildren();
      int i = localChildren.size();
      if (i > 0)
      {
        // While measuring, only the text object's own box is recorded, and only when it has
        // children.
        if (this.measuring)
        {
          Offset localOffset = (Offset)this.offsetStack.peek();
          int k = paramDSTextObj.getX() + localOffset.dx;
          this.widthTable.put(k, paramDSTextObj.getWidth());
        }
        else
        {
          for (int j = 0; j < i; j++)
          {
            JRObjectResult localJRObjectResult = (JRObjectResult)localChildren.get(j);
            int k = localJRObjectResult.getObjectType();
            // Invisible children and children without the 0x100 field bit are skipped; the text of
            // the rest is concatenated in child order.
            if ((isFlagSet(localJRObjectResult, "Invisible")) || ((k & 0x100) != 256))
              continue;
            DSField localChildField = (DSField)localJRObjectResult;
            // The field that supplies the style ends up as the first child that is not a
            // DSDBField, or as the last field when all of them are DSDBFields.
            if ((localDSField == null) || ((localDSField instanceof DSDBField)))
              localDSField = localChildField;
            str = str + localChildField.toString();
          }
          if (str.length() > 0)
          {
            Offset localOffset = (Offset)this.offsetStack.peek();
            addFieldBlock(paramDSTextObj.getX() + localOffset.dx, getRelativeY(paramDSTextObj, paramInt) + localOffset.dy, paramDSTextObj.getWidth(), paramDSTextObj.getHeight(), str, localDSField);
          }
        }
      }
    }
    else
    {
      processContainer(paramDSTextObj, paramInt);
    }
  }

  /**
   * Absolute x and width of every object measured in the first pass. layoutRows looks each block
   * up by its own x and width, so the layout pass has to produce the same pair for a block as the
   * measuring pass did.
   */
  private PDTable widthTable = new PDTable(256);

  private void processField(DSField paramDSField, int paramInt)
  {
    // Fields that the cache does not treat as text fields are neither measured nor exported.
    if (!this.excelCache.isTextField(paramDSField))
      return;
    String str;
    if (this.measuring)
    {
      Offset localOffset = (Offset)this.offsetStack.peek();
      int i = paramDSField.getX() + localOffset.dx;
      this.widthTable.put(i, paramDSField.getWidth());
    }
    else if ((str = paramDSField.toString()) != null)
    {
      // Each entry is used as a [start offset, length] pair, so the cut runs from the start of
      // startLine to the end of line n, after adjustString has been applied to the text.
      int[][] lineBreakPos = paramDSField.getLineBreakPos();
      if (lineBreakPos != null)
      {
        int startLine;
        int endLine;
        int n;
        str = Painter.adjustString(str);
        // For type 257, a start line outside the table drops the field, and a negative end line
        // keeps the whole text.
        if (paramDSField.getObjectType() == 257)
        {
          startLine = paramDSField.getStartLine();
          if (startLine < 0)
            return;
          if (startLine >= lineBreakPos.length)
            return;
          endLine = paramDSField.getEndLine();
          if (endLine >= 0)
          {
            n = Math.min(lineBreakPos.length - 1, endLine) < 0 ? 0 : Math.min(lineBreakPos.length - 1, endLine);
            // Example: with pairs {0,5}, {6,5}, {12,4}, startLine 1 and endLine 5, n is clamped to
            // 2, so the substring is taken from 6 to 12+4=16.
            str = str.substring(lineBreakPos[startLine][0], lineBreakPos[n][0]+lineBreakPos[n][1]);
          }
        }
        else if (str.length() > 50)
        {
          // Other field types are cut only when the text is longer than 50 characters. For those,
          // a negative end line is logged as an error and the field is dropped.
          startLine = paramDSField.getStartLine();
          endLine = paramDSField.getEndLine();
          if (endLine < 0)
          {
            JRLog.error(2, 2405109, new Object [] { new Integer(str.length()), new Integer(endLine)});
            return;
          }
          n = Math.min(lineBreakPos.length - 1, endLine) < 0 ? 0 : Math.min(lineBreakPos.length - 1, endLine);
          str = str.substring(lineBreakPos[startLine][0], lineBreakPos[n][0]+lineBreakPos[n][1]);
        }
        else if (paramDSField.getStartLine() > 0)
        {
          // Shorter text is exported whole, from its first fragment only; fragments with a start
          // line above 0 are skipped so the text is not repeated.
          return;
        }
      }
      Offset localOffset = (Offset)this.offsetStack.peek();
      int j = paramDSField.getX() + localOffset.dx;
      int k = getRelativeY(paramDSField, paramInt) + localOffset.dy;
      int m = paramDSField.getWidth();
      int i1 = paramDSField.getHeight();
      addFieldBlock(j, k, m, i1, str, paramDSField);
    }
  }

  private boolean isExportable(JRObjectResult paramJRObjectResult)
  {
    // An object must pass the cache check and must also not be one of the listed object types,
    // which are never exported.
    boolean bool = this.excelCache.isExport(paramJRObjectResult);
    if (bool)
      switch (paramJRObjectResult.getObjectType())
      {
      case 18:
      case 19:
      case 20:
      case 22:
      case 23:
      case 71:
      case 128:
      case 129:
      case 65540:
      case 65541:
      case 65542:
      case 33554465:
        bool = false;
      }
    return bool;
  }

  /**
   * Makes layoutRows create one bare cell style, not assigned to any cell here, before the first
   * rows of the export are written.
   */
  private boolean needsDefaultStyle = true;

  /**
   * Used for the text children of complex paragraphs. Each text keeps its own foreground and
   * background, and its style sets no wrap flag.
   */
  private void addTextBlock(int paramInt1, int paramInt2, int paramInt3, int paramInt4, String paramString, DSParagraphText paramDSParagraphText)
  {
    String str = getTrimmedString(paramDSParagraphText, "FontFace");
    int i = getNumberValue(paramDSParagraphText, "FontSize");
    short s = (short)(int)(Unit.convertUnitToInch(i) * 72.0D);
    boolean askedBold = getBooleanProperty(paramDSParagraphText, "Bold");
    boolean askedItalic = getBooleanProperty(paramDSParagraphText, "Italic");
    ExcelFontInfo localExcelFontInfo = this.excelCache.getExcelFontInfo(str, askedBold, askedItalic);
    String fontFamily = localExcelFontInfo.getFontFamily();
    boolean bold = localExcelFontInfo.isBold();
    boolean italic = localExcelFontInfo.isItalic();
    Color localForeground = getColorValue(paramDSParagraphText, "Foreground");
    Color localBackground = getColorValue(paramDSParagraphText, "Background");
    StringBuffer localStringBuffer = new StringBuffer();
    localStringBuffer.append(fontFamily).append("*").append(s).append("*").append(bold ? "1" : "0").append(italic ? "1" : "0").append(colorIndex(localForeground, false)).append("*").append(colorIndex(localBackground, true));
    String localStyleKey = localStringBuffer.toString();
    HSSFCellStyle localHSSFCellStyle;
    if (!this.styleCache.containsKey(localStyleKey))
    {
      HSSFFont localHSSFFont = this.workbook.createFont();
      localHSSFFont.setFontHeightInPoints(s);
      localHSSFFont.setFontName(fontFamily);
      localHSSFFont.setItalic(italic);
      localHSSFFont.setBoldweight(bold ? (short)700 : (short)190);
      localHSSFFont.setColor(colorIndex(localForeground, false));
      localHSSFCellStyle = this.workbook.createCellStyle();
      localHSSFCellStyle.setFillForegroundColor(colorIndex(localBackground, true));
      if (localBackground != null)
        localHSSFCellStyle.setFillPattern((short)1);
      localHSSFCellStyle.setFont(localHSSFFont);
      this.styleCache.put(localStyleKey, localHSSFCellStyle);
    }
    else
    {
      localHSSFCellStyle = (HSSFCellStyle)this.styleCache.get(localStyleKey);
    }
    TxtBlock localTxtBlock = new TxtBlock(paramInt1, paramInt2, paramInt3, paramInt4, paramString, localHSSFCellStyle, s);
    this.textBlocks.addElement(localTxtBlock);
    Object localKey = blockKey(localTxtBlock);
    if (this.blockIndex.get(localKey) == null)
      this.blockIndex.put(localKey, localTxtBlock);
  }

  /**
   * Templates whose font cannot be cached because a formula may change one of its properties;
   * fieldStyle builds a new font for them on every call.
   */
  private Hashtable templateFlags = new Hashtable();
  /**
   * Font per template, stored only when none of font face, bold, italic or foreground is changed
   * by a formula.
   */
  private Hashtable fontByTemplate = new Hashtable();
  /**
   * The sheet receiving rows; it stays null until layoutRows first has blocks to write.
   */
  private HSSFSheet currentSheet;

  /**
   * Builds the cell style for a field and caches it per template in styleCache only when no
   * formula can change any property that feeds it. Those properties are font face, bold, italic,
   * foreground, background, word wrap and border color. Uncacheable templates get a new style on
   * every call.
   */
  private HSSFCellStyle fieldStyle(DSField paramDSField)
  {
    DSTemplatible localDSTemplatible = paramDSField.getTemplate();
    HSSFCellStyle localCachedStyle = (HSSFCellStyle)this.styleCache.get(localDSTemplatible);
    if (localCachedStyle != null)
      return localCachedStyle;
    HSSFFont localFont = (HSSFFont)this.fontByTemplate.get(localDSTemplatible);
    // the style is cached per template only if no formula changes its properties
    boolean cacheable = true;
    if (localFont == null)
    {
      // A template already flagged as uncacheable skips the formula checks and gets a new font.
      if (this.templateFlags.containsKey(localDSTemplatible))
        cacheable = false;
      String fontFace = getStringProperty(paramDSField, "FontFace");
      boolean askedBold = isFlagSet(paramDSField, "Bold");
      boolean askedItalic = isFlagSet(paramDSField, "Italic");
      if (cacheable)
      {
        cacheable = !CCUtil.isChangeByFormularProperty(paramDSField, "FontFace");
        if (cacheable)
        {
          cacheable = !CCUtil.isChangeByFormularProperty(paramDSField, "Bold");
          if (cacheable)
            cacheable = !CCUtil.isChangeByFormularProperty(paramDSField, "Italic");
        }
      }
      ExcelFontInfo localExcelFontInfo = this.excelCache.getExcelFontInfo(fontFace, askedBold, askedItalic);
      String fontFamily = localExcelFontInfo.getFontFamily();
      short s = (short)(int)(Unit.convertUnitToInch(getIntValue(paramDSField, "FontSize")) * 72.0D);
      localFont = this.workbook.createFont();
      localFont.setFontHeightInPoints(s);
      localFont.setFontName(fontFamily);
      localFont.setItalic(localExcelFontInfo.isItalic());
      localFont.setBoldweight(localExcelFontInfo.isBold() ? (short)700 : (short)190);
      // Field colors go through nearestColorIndex, so any color maps to the closest palette entry
      // instead of a fixed fallback.
      localFont.setColor(nearestColorIndex(getColorProperty(paramDSField, "Foreground")));
      if (cacheable)
        cacheable = !CCUtil.isChangeByFormularProperty(paramDSField, "Foreground");
      if (cacheable)
        this.fontByTemplate.put(localDSTemplatible, localFont);
      else
        this.templateFlags.put(localDSTemplatible, Boolean.TRUE);
    }
    else
    {
      // Finding a cached font means an earlier call cached the font but not the style, so the
      // style is rebuilt here and left out of the cache.
      cacheable = false;
    }
    Color localBackground = resolveFieldBackground(paramDSField);
    if (cacheable)
      cacheable = !CCUtil.isChangeByFormularProperty(paramDSField, "Background");
    HSSFCellStyle localHSSFCellStyle = this.workbook.createCellStyle();
    localHSSFCellStyle.setFillForegroundColor(nearestColorIndex(localBackground));
    if (localBackground != null)
      localHSSFCellStyle.setFillPattern((short)1);
    localHSSFCellStyle.setWrapText(this.excelCache.getWordWrap(paramDSField));
    if (cacheable)
      cacheable = this.excelCache.canCacheWordWrap(paramDSField);
    int horizontalAlign = CCUtil.getIntPropertyByName(paramDSField, "HorizontalAlignment");
    int verticalAlign = CCUtil.getIntPropertyByName(paramDSField, "VerticalAlignment");
    setHorizontalAlign(localHSSFCellStyle, horizontalAlign);
    setVerticalAlign(localHSSFCellStyle, verticalAlign);
    short borderColor = colorIndex(getColorProperty(paramDSField, "BorderColor"), false);
    localHSSFCellStyle.setTopBorderColor(borderColor);
    localHSSFCellStyle.setBottomBorderColor(borderColor);
    localHSSFCellStyle.setLeftBorderColor(borderColor);
    localHSSFCellStyle.setRightBorderColor(borderColor);
    if (cacheable)
      cacheable = !CCUtil.isChangeByFormularProperty(paramDSField, "BorderColor");
    // The border array is read with index 0 as top, 1 as left, 2 as bottom and 3 as right.
    short[] borderStyles = this.excelCache.getExcelBorderStyle(paramDSField);
    localHSSFCellStyle.setBorderTop(borderStyles[0]);
    localHSSFCellStyle.setBorderBottom(borderStyles[2]);
    localHSSFCellStyle.setBorderLeft(borderStyles[1]);
    localHSSFCellStyle.setBorderRight(borderStyles[3]);
    localHSSFCellStyle.setFont(localFont);
    if (cacheable)
      this.styleCache.put(localDSTemplatible, localHSSFCellStyle);
    return localHSSFCellStyle;
  }

  /**
   * The style key covers face, size, bold, italic, wrap, both alignments and the foreground index,
   * but not the background. The background is read only when a new style is built, so results that
   * differ only in background share the first style created.
   */
  private HSSFCellStyle createStyleFromResult(JRVisiableResult paramJRVisiableResult)
  {
    String str = (String)paramJRVisiableResult.getPropertyByName("fontFace").getObject();
    int j = CCUtil.getIntPropertyByName(paramJRVisiableResult, "HorizontalAlignment");
    int k = CCUtil.getIntPropertyByName(paramJRVisiableResult, "VerticalAlignment");
    Color localForeground = (Color)paramJRVisiableResult.getPropertyByName("foreground").getObject();
    boolean wordWrap = isFlagSet(paramJRVisiableResult, "wordWrap");
    boolean bold = ((Boolean)paramJRVisiableResult.getPropertyByName("fontBold").getObject()).booleanValue();
    boolean italic = ((Boolean)paramJRVisiableResult.getPropertyByName("fontItalic").getObject()).booleanValue();
    short s = (short)(int)(Unit.convertUnitToInch(((Integer)paramJRVisiableResult.getPropertyByName("fontSize").getObject()).intValue()) * 72.0D);
    StringBuffer localStringBuffer = new StringBuffer();
    // Example key for Arial 10 pt, bold, no wrap, alignments 0 and 1, black text: "Arial*10*1000
    // 18".
    localStringBuffer.append(str.trim()).append("*").append(s).append("*").append(bold ? "1" : "0").append(italic ? "1" : "0").append(wordWrap ? "1" : "0").append(j).append(" ").append(k).append(colorIndex(localForeground, false));
    String localStyleKey = localStringBuffer.toString();
    HSSFCellStyle localHSSFCellStyle;
    if (!this.styleCache.containsKey(localStyleKey))
    {
      Color localBackground = (Color)paramJRVisiableResult.getPropertyByName("background").getObject();
      HSSFFont localHSSFFont = this.workbook.createFont();
      localHSSFFont.setFontHeightInPoints(s);
      localHSSFFont.setFontName(str);
      localHSSFFont.setItalic(italic);
      localHSSFFont.setBoldweight(bold ? (short)700 : (short)190);
      localHSSFFont.setColor(colorIndex(localForeground, false));
      localHSSFCellStyle = this.workbook.createCellStyle();
      localHSSFCellStyle.setFillForegroundColor(colorIndex(localBackground, true));
      if (localBackground != null)
        localHSSFCellStyle.setFillPattern((short)1);
      localHSSFCellStyle.setWrapText(wrapFlag(wordWrap));
      setHorizontalAlign(localHSSFCellStyle, j);
      setVerticalAlign(localHSSFCellStyle, k);
      localHSSFCellStyle.setFont(localHSSFFont);
      this.styleCache.put(localStyleKey, localHSSFCellStyle);
    }
    else
    {
      localHSSFCellStyle = (HSSFCellStyle)this.styleCache.get(localStyleKey);
    }
    return localHSSFCellStyle;
  }

  private void addFieldBlock(int paramInt1, int paramInt2, int paramInt3, int paramInt4, String paramString, DSField paramDSField)
  {
    // The style is resolved before the size, and the size is converted to points exactly as in
    // fieldStyle.
    HSSFCellStyle localHSSFCellStyle = fieldStyle(paramDSField);
    int j = getIntValue(paramDSField, "FontSize");
    short fontSize = (short)(int)(Unit.convertUnitToInch(j) * 72.0D);
    normalizeCode(1111);
    TxtBlock txtBlock = new TxtBlock(paramInt1, paramInt2, paramInt3, paramInt4, paramString, localHSSFCellStyle, fontSize);
    this.textBlocks.add(txtBlock);
    Object localKey = blockKey(txtBlock);
    if (this.blockIndex.get(localKey) == null)
      this.blockIndex.put(localKey, txtBlock);
  }

  /**
   * Maps the report's vertical codes to POI values: 0 to center (1), 1 to top (0), 2 to bottom
   * (2), and anything else to justify (3).
   */
  private void setVerticalAlign(HSSFCellStyle paramHSSFCellStyle, int paramInt)
  {
    switch (paramInt)
    {
    case 0:
      paramHSSFCellStyle.setVerticalAlignment((short)1);
      break;
    case 1:
      paramHSSFCellStyle.setVerticalAlignment((short)0);
      break;
    case 2:
      paramHSSFCellStyle.setVerticalAlignment((short)2);
      break;
    default:
      paramHSSFCellStyle.setVerticalAlignment((short)3);
    }
  }

  /**
   * Maps the report's horizontal codes to POI values: 0 to left (1), 1 to right (3), 2 to center
   * (2), and anything else to justify (5).
   */
  private void setHorizontalAlign(HSSFCellStyle paramHSSFCellStyle, int paramInt)
  {
    switch (paramInt)
    {
    case 0:
      paramHSSFCellStyle.setAlignment((short)1);
      break;
    case 1:
      paramHSSFCellStyle.setAlignment((short)3);
      break;
    case 2:
      paramHSSFCellStyle.setAlignment((short)2);
      break;
    default:
      paramHSSFCellStyle.setAlignment((short)5);
    }
  }

  /**
   * Uses the field's own background first. Inside a cross tab it then tries the fill color of the
   * first grid cell whose background rectangle contains the field's x and y. Failing that, it
   * falls back to resolveBackground.
   */
  private Color resolveFieldBackground(DSField paramDSField)
  {
    Color localColor1 = getColorProperty(paramDSField, "Background");
    if (localColor1 == null)
    {
      if (((JRObjectResult)paramDSField.getParent()).getObjectType() == 34)
      {
        List localGridInfos = ((DSCrossTab)paramDSField.getParent()).getGridInfos();
        boolean found = false;
        for (int i1 = 0; i1 < localGridInfos.size(); i1++)
        {
          List localList = (List)localGridInfos.get(i1);
          for (int i3 = 0; i3 < localList.size(); i3++)
          {
            CTGridInfo localCTGridInfo = (CTGridInfo)localList.get(i3);
            if (localCTGridInfo.bgRect.contains(paramDSField.getX(), paramDSField.getY()))
            {
              if (localCTGridInfo.fillColor != null)
                localColor1 = localCTGridInfo.fillColor;
              // The search stops at the first matching grid cell even when that cell has no fill
              // color.
              found = true;
              break;
            }
          }
          if (found)
            break;
        }
        if (localColor1 == null)
          localColor1 = resolveBackground(paramDSField);
        return localColor1;
      }
      localColor1 = resolveBackground(paramDSField);
    }
    return localColor1;
  }

  /**
   * Walks at most two container levels: the parent's background, then the grandparent's. A
   * paragraph parent is skipped by recursing from the paragraph itself, and a non-container parent
   * gives null.
   */
  private Color resolveBackground(JRVisiableResult paramJRVisiableResult)
  {
    Color localColor = null;
    if (paramJRVisiableResult.getParent() != null)
    {
      Containable localContainable = paramJRVisiableResult.getParent();
      if ((localContainable instanceof DSContainer))
      {
        DSContainer localDSContainer1 = (DSContainer)localContainable;
        if (localDSContainer1.getObjectType() == 262178)
        {
          localColor = resolveBackground(localDSContainer1);
        }
        else
        {
          localColor = getColorProperty(localDSContainer1, "Background");
          if ((localColor == null) && (localDSContainer1.getParent() != null))
          {
            Containable localParent = localDSContainer1.getParent();
            if ((localParent instanceof DSContainer))
              localColor = getColorProperty((DSContainer)localParent, "Background");
          }
        }
      }
    }
    return localColor;
  }

  /**
   * Maps a code to 0 for 2 through 8, -5 and -6, to 4 for -7, and to 1 for anything else. For
   * example, 1111 gives 1.
   */
  private int normalizeCode(int paramInt)
  {
    int i = 1;
    switch (paramInt)
    {
    case 2:
    case 3:
    case 4:
    case 5:
    case 6:
    case 7:
    case 8:
    case -5:
    case -6:
      i = 0;
      break;
    case -7:
      i = 4;
    }
    return i;
  }

  /**
   * Objects directly on a page and DSTable objects keep their raw y. Objects whose start position
   * is 0 are measured from the base, so y 120 with base 100 gives 20. Sections are handled by
   * getSubrptSecRelativeY, and anything else gives 0.
   */
  private int getRelativeY(JRVisiableResult paramJRVisiableResult, int paramInt)
  {
    if ((paramJRVisiableResult.getParent() instanceof DSPage))
      return paramJRVisiableResult.getY();
    if ((paramJRVisiableResult instanceof DSTable))
      return paramJRVisiableResult.getY();
    if (paramJRVisiableResult.getStartYPos() == 0)
      return paramJRVisiableResult.getY() - paramInt;
    if (!(paramJRVisiableResult instanceof DSSection))
      return 0;
    return getSubrptSecRelativeY(paramJRVisiableResult);
  }

  /**
   * For a section inside a type 45 subreport, and inside a type 33 subreport only when the section
   * is Embedded, the result is the section's y minus the subreport's start y, floored at 0.
   * Example: y 300 with start 260 gives 40. Every other case gives 0.
   */
  private int getSubrptSecRelativeY(JRVisiableResult paramJRVisiableResult)
  {
    int i = 0;
    if (paramJRVisiableResult.getStartYPos() == 0)
      return 0;
    if (!(paramJRVisiableResult instanceof DSSection))
      return 0;
    int j = 0;
    JRObjectResult localJRObjectResult = (JRObjectResult)((DSSection)paramJRVisiableResult).getParent();
    if (localJRObjectResult.getObjectType() == 45)
    {
      j = Math.max(0, ((DSSection)paramJRVisiableResult).getY() - ((DSSubReport)localJRObjectResult).getStartYPos());
    }
    else if (localJRObjectResult.getObjectType() == 33)
    {
      if (CCUtil.getBooleanPropertyByName((DSSection)paramJRVisiableResult, "Embedded"))
        j = Math.max(0, ((DSSection)paramJRVisiableResult).getY() - ((DSSubReport)localJRObjectResult).getStartYPos());
    }
    i = j;
    if (i > 0)
      return i;
    return 0;
  }

  private void layoutRows()
  {
    // A page without blocks writes nothing and does not advance rowOffset.
    int blockCount = this.blockIndex.size();
    if (blockCount == 0)
      return;
    if (this.needsDefaultStyle)
    {
      this.workbook.createCellStyle();
      this.needsDefaultStyle = false;
    }
    // sort the blocks by y, then by height, and group them into rows
    TxtBlock[] blocks = new TxtBlock[blockCount];
    int sorted = 0;
    int currentRow = 0;
    for (Enumeration localEnumeration = this.blockIndex.elements(); localEnumeration.hasMoreElements(); )
    {
      TxtBlock localTxtBlock = (TxtBlock)localEnumeration.nextElement();
      int p;
      for (p = 0; p < sorted && 
        (localTxtBlock.y >= blocks[p].y) && ((localTxtBlock.y != blocks[p].y) || (localTxtBlock.height >= blocks[p].height)); p++);
      System.arraycopy(blocks, p, blocks, p + 1, sorted - p);
      blocks[p] = localTxtBlock;
      sorted++;
    }
    // Rows form like columns do: a block joins the current row while its y is below the row's y
    // plus half its smallest height. Example: blocks (y 0, h 20), (5, 10) and (12, 20) give limit
    // 10; y 5 joins row 0 and moves the limit to 5+5=10, so y 12 starts row 1.
    int rowLimit = blocks[0].y + blocks[0].height / 2;
    int minHeight = blocks[0].height;
    this.blockIndex.put(blockKey(blocks[0]), new Integer(currentRow));
    for (int m = 0; m < sorted; m++)
      if (blocks[m].y < rowLimit)
      {
        this.blockIndex.put(blockKey(blocks[m]), new Integer(currentRow));
        if (blocks[m].height < minHeight)
        {
          rowLimit = blocks[m].y + blocks[m].height / 2;
          minHeight = blocks[m].height;
        }
      }
      else
      {
        this.blockIndex.put(blockKey(blocks[m]), new Integer(++currentRow));
        rowLimit = blocks[m].y + blocks[m].height / 2;
        minHeight = blocks[m].height;
      }
    // One vector per row; each block in textBlocks is then filed under the row recorded for its
    // (y, height) key, including blocks that never entered blockIndex.
    List group = new ArrayList();
    for (int m = 0; m <= currentRow; m++)
      group.add(new Vector());
    int q = this.textBlocks.size();
    for (int m = 0; m < q; m++)
    {
      TxtBlock localTxtBlock = (TxtBlock)this.textBlocks.get(m);
      ((Vector)group.get(((Integer)this.blockIndex.get(blockKey(localTxtBlock))).intValue())).add(localTxtBlock);
    }
    // Cleared so the next page starts with empty keys.
    this.blockIndex.clear();
    int r = group.size();
    // A page's rows are never split across sheets. Example: with a limit of 65000, rowOffset 64990
    // and 10 rows, 64990+10+1 reaches the limit, so the widths are applied to the old sheet and
    // the page starts a new one.
    if (this.currentSheet == null)
    {
      startNewSheet();
    }
    else if (this.rowOffset + r + 1 >= this.rowsPerSheet)
    {
      applyColumnWidths();
      startNewSheet();
    }
    for (int m = 0; m < r; m++)
    {
      Vector rowBlocks = (Vector)group.get(m);
      if (!rowBlocks.isEmpty())
      {
        // Rows are numbered from rowOffset, so each page continues below the previous one on the
        // same sheet.
        HSSFRow row = this.currentSheet.createRow((short)(m + this.rowOffset));
        for (int t = 0; t < rowBlocks.size(); t++)
        {
          TxtBlock block = (TxtBlock)rowBlocks.get(t);
          // The column comes from the measured (x, width) pair of this block, mapped through
          // columnRanks.
          short column = ((Short)this.columnRanks.get(this.widthTable.getPD(block.x, block.width))).shortValue();
          HSSFCell cell = row.createCell(column);
          if (this.doubleByte)
            cell.setEncoding(this.encodingFlag);
          setCellContent(cell, block);
          cell.setCellStyle(block.cellStyle);
          // Without a newline, the whole text length is the width estimate. With newlines, the
          // estimate is the longest segment that ends in a newline.
          int lineNum = 0;
          if (block.text.indexOf("\n") == -1)
          {
            lineNum = block.text.length();
          }
          else
          {
            String b = block.text;
            for (int pos = 0; pos != -1; )
            {
              int nl = pos;
              pos = b.indexOf("\n", pos);
              if (pos != -1)
              {
                if (pos - nl > lineNum)
                  lineNum = pos - nl;
                pos++;
              }
            }
          }
          // Short texts count as 4 characters, so a column is not sized for fewer.
          if (lineNum <= 3)
            lineNum = 4;
          // Example: 5 characters at 10 pt give 5*10*1.38*21 = 1449 width units, while a 200-pixel
          // block gives 200/1.62 = 123. The smaller value, 123, is kept, and both values are
          // capped at 32767 to fit a short.
          int textWidth = (int)(lineNum * block.fontSize * 1.38D * 21.0D);
          if (textWidth > 32767)
            textWidth = 32767;
          short w1 = (short)textWidth;
          int cellWidth = (int)(block.width / 1.62D);
          if (cellWidth > 32767)
            cellWidth = 32767;
          short w2 = (short)cellWidth;
          short w;
          if (w1 > w2)
            w = w2;
          else
            w = w1;
          // Each column keeps the widest value seen on the current sheet.
          if (w > this.columnWidths[column])
            this.columnWidths[column] = w;
        }
      }
    }
    // The next page continues right after this page's rows, and this page's blocks are dropped.
    this.rowOffset += r;
    this.textBlocks.removeAllElements();
  }

  private void startNewSheet()
  {
    // The name is computed before the index advances, so the first sheet uses index 1. The width
    // reset needs columnWidths, which computeColumnRanks creates.
    this.currentSheet = this.workbook.createSheet(currentSheetName());
    this.sheetIndex += 1;
    resetColumnWidths();
    this.rowOffset = 0;
  }

  /**
   * Running sheet number used for default sheet names, starting at 1.
   */
  private int sheetIndex = 1;
  /**
   * First free row on the current sheet; it is reset to 0 for each new sheet.
   */
  private int rowOffset = 0;
  /**
   * Widest width seen per column on the current sheet, where -1 marks a column that no block has
   * touched.
   */
  private short[] columnWidths;

  private void applyColumnWidths()
  {
    // Columns still at -1 keep the sheet's default width.
    if (this.columnWidths != null)
      for (short s = 0; s < (short)this.columnWidths.length; s = (short)(s + 1))
        if (this.columnWidths[s] != -1)
          this.currentSheet.setColumnWidth(s, this.columnWidths[s]);
  }

  private void resetColumnWidths()
  {
    for (int i = 0; i < this.columnWidths.length; i++)
      this.columnWidths[i] = -1;
  }

  private void setCellContent(HSSFCell paramHSSFCell, TxtBlock paramTxtBlock)
  {
    writeCell(paramHSSFCell, paramTxtBlock);
  }

  /**
   * Each block is written as a string cell, since POI cell type 1 is the string type, so numeric
   * text stays text.
   */
  private void writeCell(HSSFCell paramHSSFCell, TxtBlock paramTxtBlock)
  {
    paramHSSFCell.setCellValue(paramTxtBlock.text);
    paramHSSFCell.setCellType(1);
  }

  /**
   * paletteIndex returns a fixed index for each color it lists and 9 for null. Any other color
   * gives 22 when a background is asked for and 32767 otherwise.
   */
  private short colorIndex(Color paramColor, boolean paramBoolean)
  {
    return paletteIndex(paramColor, paramBoolean, true);
  }

  /**
   * Finds the palette entry closest to the color in hue, saturation and brightness, with null
   * treated as white, and caches the answer so each color is searched once per export.
   */
  private short nearestColorIndex(Color paramColor)
  {
    if (paramColor == null)
      return nearestColorIndex(Color.white);
    ColorIndex localColorIndex = (ColorIndex)this.colorIndexMap.get(paramColor);
    if (localColorIndex != null)
      return localColorIndex.getIndex();
    localColorIndex = new ColorIndex((short)0, paramColor);
    float minDistance = 3.4028235E+38F;
    for (int i = 0; i < this.palette.length; i++)
    {
      ColorIndex localPaletteEntry = this.palette[i];
      float hueDiff = localPaletteEntry.getHue() - localColorIndex.getHue();
      hueDiff = hueDiff < 0.0F ? -hueDiff : hueDiff;
      // A hue difference above 0.4 is folded to 0.8 minus itself, so 0.5 counts as 0.3.
      hueDiff = hueDiff > 0.4D ? (float)(0.8D - hueDiff) : hueDiff;
      float sum = hueDiff * hueDiff;
      float saturationDiff = localPaletteEntry.getSaturation() - localColorIndex.getSaturation();
      sum = sum + saturationDiff * saturationDiff;
      float brightnessDiff = localPaletteEntry.getBrightness() - localColorIndex.getBrightness();
      sum += brightnessDiff * brightnessDiff;
      // The distance is the Euclidean length of the three differences, and the first entry with
      // the strictly smallest distance wins ties.
      float distance = (float)Math.sqrt(sum);
      if (distance < minDistance)
      {
        minDistance = distance;
        localColorIndex.setIndex(localPaletteEntry.getIndex());
      }
    }
    this.colorIndexMap.put(paramColor, localColorIndex);
    return localColorIndex.getIndex();
  }

  /**
   * The 46 fixed colors searched by nearestColorIndex; initPalette fills every slot.
   */
  private ColorIndex[] palette = new ColorIndex[46];
  /**
   * Maps a Color to its ColorIndex. It is seeded with the palette colors, so those map straight to
   * their own index, and it grows with each nearest match.
   */
  private Hashtable colorIndexMap = new Hashtable();
  private int paletteSize = 0;

  /**
   * Registers the 46 fixed colors with their workbook palette indices. It must run once before any
   * style is built, because each call appends at paletteSize.
   */
  private void initPalette()
  {
    int i = 8;
    Color localColor = Color.black;
    ColorIndex localColorIndex = new ColorIndex((short)i, localColor);
    this.colorIndexMap.put(localColor, localColorIndex);
    this.palette[(this.paletteSize++)] = localColorIndex;
    i = 9;
    localColor = Color.white;
    localColorIndex = new ColorIndex((short)i, localColor);
    this.colorIndexMap.put(localColor, localColorIndex);
    this.palette[(this.paletteSize++)] = localColorIndex;
    i = 10;
    localColor = Color.red;
    localColorIndex = new ColorIndex((short)i, localColor);
    this.colorIndexMap.put(localColor, localColorIndex);
    this.palette[(this.paletteSize++)] = localColorIndex;
    i = 11;
    localColor = Color.green;
    localColorIndex = new ColorIndex((short)i, localColor);
    this.colorIndexMap.put(localColor, localColorIndex);
    this.palette[(this.paletteSize++)] = localColorIndex;
    i = 12;
    localColor = Color.blue;
    localColorIndex = new ColorIndex((short)i, localColor);
    this.colorIndexMap.put(localColor, localColorIndex);
    this.palette[(this.paletteSize++)] = localColorIndex;
    i = 13;
    localColor = Color.yellow;
    localColorIndex = new ColorIndex((short)i, localColor);
    this.colorIndexMap.put(localColor, localColorIndex);
    this.palette[(this.paletteSize++)] = localColorIndex;
    i = 14;
    localColor = Color.magenta;
    localColorIndex = new ColorIndex((short)i, localColor);
    this.colorIndexMap.put(localColor, localColorIndex);
    this.palette[(this.paletteSize++)] = localColorIndex;
    i = 15;
    localColor = Color.cyan;
    localColorIndex = new ColorIndex((short)i, localColor);
    this.colorIndexMap.put(localColor, localColorIndex);
    this.palette[(this.paletteSize++)] = localColorIndex;
    i = 16;
    localColor = new Color(128, 0, 0);
    localColorIndex = new ColorIndex((short)i, localColor);
    this.colorIndexMap.put(localColor, localColorIndex);
    this.palette[(this.paletteSize++)] = localColorIndex;
    i = 17;
    localColor = new Color(0, 128, 0);
    localColorIndex = new ColorIndex((short)i, localColor);
    this.colorIndexMap.put(localColor, localColorIndex);
    this.palette[(this.paletteSize++)] = localColorIndex;
    i = 18;
    localColor = new Color(0, 0, 128);
    localColorIndex = new ColorIndex((short)i, localColor);
    this.colorIndexMap.put(localColor, localColorIndex);
    this.palette[(this.paletteSize++)] = localColorIndex;
    i = 19;
    localColor = new Color(128, 128, 0);
    localColorIndex = new ColorIndex((short)i, localColor);
    this.colorIndexMap.put(localColor, localColorIndex);
    this.palette[(this.paletteSize++)] = localColorIndex;
    i = 20;
    localColor = new Color(128, 0, 128);
    localColorIndex = new ColorIndex((short)i, localColor);
    this.colorIndexMap.put(localColor, localColorIndex);
    this.palette[(this.paletteSize++)] = localColorIndex;
    i = 21;
    localColor = new Color(0, 128, 128);
    localColorIndex = new ColorIndex((short)i, localColor);
    this.colorIndexMap.put(localColor, localColorIndex);
    this.palette[(this.paletteSize++)] = localColorIndex;
    i = 22;
    localColor = new Color(192, 192, 192);
    localColorIndex = new ColorIndex((short)i, localColor);
    this.colorIndexMap.put(localColor, localColorIndex);
    this.palette[(this.paletteSize++)] = localColorIndex;
    i = 23;
    localColor = new Color(128, 128, 128);
    localColorIndex = new ColorIndex((short)i, localColor);
    this.colorIndexMap.put(localColor, localColorIndex);
    this.palette[(this.paletteSize++)] = localColorIndex;
    i = 24;
    localColor = new Color(153, 153, 255);
    localColorIndex = new ColorIndex((short)i, localColor);
    this.colorIndexMap.put(localColor, localColorIndex);
    this.palette[(this.paletteSize++)] = localColorIndex;
    i = 25;
    localColor = new Color(153, 51, 102);
    localColorIndex = new ColorIndex((short)i, localColor);
    this.colorIndexMap.put(localColor, localColorIndex);
    this.palette[(this.paletteSize++)] = localColorIndex;
    i = 26;
    localColor = new Color(255, 255, 204);
    localColorIndex = new ColorIndex((short)i, localColor);
    this.colorIndexMap.put(localColor, localColorIndex);
    this.palette[(this.paletteSize++)] = localColorIndex;
    i = 41;
    localColor = new Color(204, 255, 255);
    localColorIndex = new ColorIndex((short)i, localColor);
    this.colorIndexMap.put(localColor, localColorIndex);
    this.palette[(this.paletteSize++)] = localColorIndex;
    i = 28;
    localColor = new Color(102, 0, 102);
    localColorIndex = new ColorIndex((short)i, localColor);
    this.colorIndexMap.put(localColor, localColorIndex);
    this.palette[(this.paletteSize++)] = localColorIndex;
    i = 29;
    localColor = new Color(255, 128, 128);
    localColorIndex = new ColorIndex((short)i, localColor);
    this.colorIndexMap.put(localColor, localColorIndex);
    this.palette[(this.paletteSize++)] = localColorIndex;
    i = 30;
    localColor = new Color(0, 102, 204);
    localColorIndex = new ColorIndex((short)i, localColor);
    this.colorIndexMap.put(localColor, localColorIndex);
    this.palette[(this.paletteSize++)] = localColorIndex;
    i = 31;
    localColor = new Color(204, 204, 255);
    localColorIndex = new ColorIndex((short)i, localColor);
    this.colorIndexMap.put(localColor, localColorIndex);
    this.palette[(this.paletteSize++)] = localColorIndex;
    i = 40;
    localColor = new Color(0, 204, 255);
    localColorIndex = new ColorIndex((short)i, localColor);
    this.colorIndexMap.put(localColor, localColorIndex);
    this.palette[(this.paletteSize++)] = localColorIndex;
    i = 42;
    localColor = new Color(204, 255, 204);
    localColorIndex = new ColorIndex((short)i, localColor);
    this.colorIndexMap.put(localColor, localColorIndex);
    this.palette[(this.paletteSize++)] = localColorIndex;
    i = 43;
    localColor = new Color(255, 255, 153);
    localColorIndex = new ColorIndex((short)i, localColor);
    this.colorIndexMap.put(localColor, localColorIndex);
    this.palette[(this.paletteSize++)] = localColorIndex;
    i = 44;
    localColor = new Color(153, 204, 255);
    localColorIndex = new ColorIndex((short)i, localColor);
    this.colorIndexMap.put(localColor, localColorIndex);
    this.palette[(this.paletteSize++)] = localColorIndex;
    i = 45;
    localColor = new Color(255, 153, 204);
    localColorIndex = new ColorIndex((short)i, localColor);
    this.colorIndexMap.put(localColor, localColorIndex);
    this.palette[(this.paletteSize++)] = localColorIndex;
    i = 46;
    localColor = new Color(204, 153, 255);
    localColorIndex = new ColorIndex((short)i, localColor);
    this.colorIndexMap.put(localColor, localColorIndex);
    this.palette[(this.paletteSize++)] = localColorIndex;
    i = 47;
    localColor = new Color(255, 204, 153);
    localColorIndex = new ColorIndex((short)i, localColor);
    this.colorIndexMap.put(localColor, localColorIndex);
    this.palette[(this.paletteSize++)] = localColorIndex;
    i = 48;
    localColor = new Color(51, 102, 255);
    localColorIndex = new ColorIndex((short)i, localColor);
    this.colorIndexMap.put(localColor, localColorIndex);
    this.palette[(this.paletteSize++)] = localColorIndex;
    i = 49;
    localColor = new Color(51, 204, 204);
    localColorIndex = new ColorIndex((short)i, localColor);
    this.colorIndexMap.put(localColor, localColorIndex);
    this.palette[(this.paletteSize++)] = localColorIndex;
    i = 50;
    localColor = new Color(153, 204, 0);
    localColorIndex = new ColorIndex((short)i, localColor);
    this.colorIndexMap.put(localColor, localColorIndex);
    this.palette[(this.paletteSize++)] = localColorIndex;
    i = 51;
    localColor = new Color(255, 204, 0);
    localColorIndex = new ColorIndex((short)i, localColor);
    this.colorIndexMap.put(localColor, localColorIndex);
    this.palette[(this.paletteSize++)] = localColorIndex;
    i = 52;
    localColor = new Color(255, 153, 0);
    localColorIndex = new ColorIndex((short)i, localColor);
    this.colorIndexMap.put(localColor, localColorIndex);
    this.palette[(this.paletteSize++)] = localColorIndex;
    i = 53;
    localColor = new Color(255, 102, 0);
    localColorIndex = new ColorIndex((short)i, localColor);
    this.colorIndexMap.put(localColor, localColorIndex);
    this.palette[(this.paletteSize++)] = localColorIndex;
    i = 54;
    localColor = new Color(102, 102, 153);
    localColorIndex = new ColorIndex((short)i, localColor);
    this.colorIndexMap.put(localColor, localColorIndex);
    this.palette[(this.paletteSize++)] = localColorIndex;
    i = 55;
    localColor = new Color(150, 150, 150);
    localColorIndex = new ColorIndex((short)i, localColor);
    this.colorIndexMap.put(localColor, localColorIndex);
    this.palette[(this.paletteSize++)] = localColorIndex;
    i = 56;
    localColor = new Color(0, 51, 102);
    localColorIndex = new ColorIndex((short)i, localColor);
    this.colorIndexMap.put(localColor, localColorIndex);
    this.palette[(this.paletteSize++)] = localColorIndex;
    i = 57;
    localColor = new Color(51, 153, 102);
    localColorIndex = new ColorIndex((short)i, localColor);
    this.colorIndexMap.put(localColor, localColorIndex);
    this.palette[(this.paletteSize++)] = localColorIndex;
    i = 58;
    localColor = new Color(0, 51, 0);
    localColorIndex = new ColorIndex((short)i, localColor);
    this.colorIndexMap.put(localColor, localColorIndex);
    this.palette[(this.paletteSize++)] = localColorIndex;
    i = 59;
    localColor = new Color(51, 51, 0);
    localColorIndex = new ColorIndex((short)i, localColor);
    this.colorIndexMap.put(localColor, localColorIndex);
    this.palette[(this.paletteSize++)] = localColorIndex;
    i = 60;
    localColor = new Color(153, 51, 0);
    localColorIndex = new ColorIndex((short)i, localColor);
    this.colorIndexMap.put(localColor, localColorIndex);
    this.palette[(this.paletteSize++)] = localColorIndex;
    i = 62;
    localColor = new Color(51, 51, 153);
    localColorIndex = new ColorIndex((short)i, localColor);
    this.colorIndexMap.put(localColor, localColorIndex);
    this.palette[(this.paletteSize++)] = localColorIndex;
    i = 63;
    localColor = new Color(51, 51, 51);
    localColorIndex = new ColorIndex((short)i, localColor);
    this.colorIndexMap.put(localColor, localColorIndex);
    this.palette[(this.paletteSize++)] = localColorIndex;
  }

  /**
   * Matches the color exactly against a fixed list, first by whole RGB value for the named Java
   * colors and then by channel triples. Null maps to 9.
   */
  private short paletteIndex(Color paramColor, boolean paramBoolean1, boolean paramBoolean2)
  {
    boolean approximate = false;
    if (paramColor == null)
      return 9;
    int i = paramColor.getRGB();
    if (i == Color.black.getRGB())
      return 8;
    if (i == Color.red.getRGB())
      return 10;
    if (i == Color.green.getRGB())
      return 11;
    if (i == Color.blue.getRGB())
      return 12;
    if (i == Color.yellow.getRGB())
      return 13;
    if (i == Color.white.getRGB())
      return 9;
    if (i == Color.magenta.getRGB())
      return 14;
    if (i == Color.cyan.getRGB())
      return 15;
    if (i == Color.lightGray.getRGB())
      return 22;
    if (i == Color.gray.getRGB())
      return 23;
    if (i == Color.orange.getRGB())
      return 51;
    if (i == Color.darkGray.getRGB())
      return 63;
    // Splits the RGB value into red, green and blue. For example, (255, 128, 128) reaches the
    // triple checks and returns 29.
    int j = i >> 16 & 0xFF;
    int k = i >> 8 & 0xFF;
    int m = i >> 0 & 0xFF;
    if (j == 0)
    {
      if ((k == 0) && (m == 128))
        return 18;
      if (k == 128)
      {
        if (m == 0)
          return 17;
        if (m == 128)
          return 21;
      }
    }
    if (j == 128)
    {
      if (k == 0)
      {
        if (m == 0)
          return 16;
        if (m == 128)
          return 20;
      }
      if ((k == 128) && (m == 0))
        return 19;
    }
    if ((j == 153) && (k == 153) && (m == 153))
      return 24;
    if ((j == 153) && (k == 51) && (m == 102))
      return 25;
    if ((j == 255) && (k == 255) && (m == 204))
      return 26;
    if ((j == 102) && (k == 0) && (m == 102))
      return 28;
    if ((j == 255) && (k == 128) && (m == 128))
      return 29;
    if ((j == 0) && (k == 102) && (m == 204))
      return 30;
    if ((j == 204) && (k == 204) && (m == 255))
      return 31;
    if ((j == 0) && (k == 204) && (m == 255))
      return 40;
    if ((j == 204) && (k == 255) && (m == 255))
      return 41;
    if ((j == 204) && (k == 255) && (m == 204))
      return 42;
    if ((j == 255) && (k == 255) && (m == 153))
      return 43;
    if ((j == 153) && (k == 204) && (m == 255))
      return 44;
    if ((j == 255) && (k == 153) && (m == 204))
      return 45;
    if ((j == 204) && (k == 153) && (m == 255))
      return 46;
    if ((j == 255) && (k == 204) && (m == 153))
      return 47;
    if ((j == 51) && (k == 102) && (m == 255))
      return 48;
    if ((j == 51) && (k == 204) && (m == 204))
      return 49;
    if ((j == 153) && (k == 204) && (m == 0))
      return 50;
    if ((j == 255) && (k == 204) && (m == 0))
      return 51;
    if ((j == 255) && (k == 153) && (m == 0))
      return 52;
    if ((j == 255) && (k == 102) && (m == 0))
      return 53;
    if ((j == 102) && (k == 102) && (m == 153))
      return 54;
    if ((j == 150) && (k == 150) && (m == 150))
      return 55;
    if ((j == 0) && (k == 51) && (m == 102))
      return 56;
    if ((j == 51) && (k == 153) && (m == 102))
      return 57;
    if ((j == 0) && (k == 51) && (m == 0))
      return 58;
    if ((j == 51) && (k == 51) && (m == 0))
      return 59;
    if ((j == 153) && (k == 51) && (m == 0))
      return 60;
    if ((j == 153) && (k == 51) && (m == 102))
      return 61;
    if ((j == 51) && (k == 51) && (m == 153))
      return 62;
    if ((j == 51) && (k == 51) && (m == 51))
      return 63;
    if (approximate)
    {
      int n = (j + k + m) / 3;
      double f1 = Math.abs(n - j) * 1.0D / n;
      double f2 = Math.abs(n - k) * 1.0D / n;
      double f3 = Math.abs(n - m) * 1.0D / n;
      if ((f1 <= 0.08D) && (f2 <= 0.08D) && (f3 <= 0.08D))
      {
        Color localColor;
        if ((n >= 131) && (n < 151))
          localColor = new Color(150, 150, 150);
        else if (n < 28)
          localColor = Color.black;
        else if (n > 240)
          localColor = Color.white;
        else
        {
          int p = quantize(n);
          localColor = new Color(p, p, p);
        }
        return paletteIndex(localColor, paramBoolean1, false);
      }
      return paletteIndex(new Color(quantize(j), quantize(k), quantize(m)), paramBoolean1, false);
    }
    // A color that is not listed gets 22 for a background and 32767 for a foreground.
    if (paramBoolean1)
      return 22;
    return 32767;
  }

  /**
   * Snaps a channel value to one of the palette levels by range.
   */
  private int quantize(int paramInt)
  {
    // Ranges map to levels: below 28 to 0, 28 to 88 to 51, 89 to 130 to 128, 131 to 151 to 150,
    // 152 to 174 to 153, 175 to 240 to 192, and above 240 to 255. For example, 100 becomes 128.
    if (paramInt < 28)
      return 0;
    if ((paramInt >= 28) && (paramInt <= 88))
      return 51;
    if ((paramInt >= 89) && (paramInt <= 130))
      return 128;
    if ((paramInt >= 131) && (paramInt <= 151))
      return 150;
    if ((paramInt >= 152) && (paramInt < 175))
      return 153;
    if (paramInt <= 240)
      return 192;
    return 255;
  }

  private boolean wrapAll = false;
  private boolean wrapOnly = false;

  /**
   * With wrapAll the caller's request is honoured as given. Otherwise the answer is wrapOnly, so
   * type 2 wraps even unrequested text and other types never wrap.
   */
  private boolean wrapFlag(boolean paramBoolean)
  {
    if (this.wrapAll)
      return paramBoolean;
    return this.wrapOnly;
  }

  private JRObjectResult resolveReference(JRObjectResult paramJRObjectResult)
  {
    // Loops while the object's type is 8192, so chains of references are followed to the end.
    for (int i = paramJRObjectResult.getObjectType(); i == 8192; i = paramJRObjectResult.getObjectType())
      paramJRObjectResult = ((DSReference)paramJRObjectResult).getRefData();
    return paramJRObjectResult;
  }

  /**
   * Source of the keys for blockIndex: blockKey asks it for the PD that belongs to a block's y and
   * height.
   */
  private PDTable blockTable = new PDTable(256);
  /**
   * True during the first pass; writeWorkbook switches it off once the column ranks exist.
   */
  private boolean measuring = true;
  /**
   * Passed to every cell when doubleByte is set, which happens for GB, MS950 and Big5 encodings.
   */
  private short encodingFlag = 0;
  private boolean doubleByte = false;
  private String sheetName;
  private String outputPath;
  /**
   * Chooses a plain .xls file over a zip holding one .xls entry in createOutput.
   */
  private boolean singleFile = true;

  private List childrenOf(List paramList)
  {
    return paramList;
  }

  /**
   * Blocks with equal y and height get the PD from the same lookup, which is how layoutRows files
   * them into one row.
   */
  private Object blockKey(TxtBlock paramTxtBlock)
  {
    return this.blockTable.getPD(paramTxtBlock.y, paramTxtBlock.height);
  }

  private Color getColorProperty(JRObjectResult paramJRObjectResult, String paramString)
  {
    return CCUtil.getColorPropertyByName(paramJRObjectResult, paramString);
  }

  /**
   * Reads and casts the raw property object, unlike getColorProperty, which goes through CCUtil;
   * the property is expected to be present and to hold a Color or null.
   */
  private Color getColorValue(JRObjectResult paramJRObjectResult, String paramString)
  {
    return (Color)paramJRObjectResult.getPropertyByName(paramString).getObject();
  }

  private boolean isFlagSet(JRObjectResult paramJRObjectResult, String paramString)
  {
    return CCUtil.getBooleanPropertyByName(paramJRObjectResult, paramString);
  }

  private boolean getBooleanProperty(JRObjectResult paramJRObjectResult, String paramString)
  {
    // Unboxes the raw property, so the property is expected to be present and to hold a Boolean.
    return ((Boolean)paramJRObjectResult.getPropertyByName(paramString).getObject()).booleanValue();
  }

  private int getIntValue(JRObjectResult paramJRObjectResult, String paramString)
  {
    return CCUtil.getIntPropertyByName(paramJRObjectResult, paramString);
  }

  private int getNumberValue(JRObjectResult paramJRObjectResult, String paramString)
  {
    // Accepts any Number property and truncates it to an int.
    return ((Number)paramJRObjectResult.getPropertyByName(paramString).getObject()).intValue();
  }

  private String getStringProperty(JRObjectResult paramJRObjectResult, String paramString)
  {
    return CCUtil.getStringPropertyByName(paramJRObjectResult, paramString);
  }

  private String getTrimmedString(JRObjectResult paramJRObjectResult, String paramString)
  {
    // Surrounding whitespace is trimmed from the raw String property, which is expected to be
    // present and non-null.
    return ((String)paramJRObjectResult.getPropertyByName(paramString).getObject()).trim();
  }

  /**
   * One piece of text to place: its absolute pixel box with all offsets applied, the cell text, a
   * possibly shared cell style, and the font size in points that layoutRows uses to estimate
   * column width.
   */
  class TxtBlock
  {
    int x;
    int y;
    int width;
    int height;
    String text;
    short fontSize;
    HSSFCellStyle cellStyle;

    public TxtBlock(int paramInt1, int paramInt2, int paramInt3, int paramInt4, String paramString, HSSFCellStyle paramHSSFCellStyle, short paramShort)
    {
      this.x = paramInt1;
      this.y = paramInt2;
      this.width = paramInt3;
      this.height = paramInt4;
      this.text = paramString;
      this.cellStyle = paramHSSFCellStyle;
      this.fontSize = paramShort;
    }
  }
}
