/*
 * Turns the pages of one or more report communicators into PDF output, either as a file (with
 * optional drill-down files, signing and splitting) or as a stream (with optional signing).
 * exportToFile and exportToStream walk each communicator's pages, skip pages outside the requested
 * set, open or continue a PDFWriter page, and hand each page to exportPage, which runs
 * drawChildren and, through drawObject, the draw method for each object type. Positions are
 * accumulated on offsetStack, whose top is the current origin in report units; getBox converts
 * them to points and adds the page margins blackCount and flagCount. Drawing is layered, fills
 * first and borders and queued shape outlines afterwards, and each clip is paired with saveState
 * and restoreState. Per-communicator state (drill tables, caches, resolution) is set in
 * initCommunicator and undone in a finally block after that communicator's pages.
 */
package jet.export.pdf;

import com.mirevo.util.JRLog;
import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.IntHashtable;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import guitools.toolkit.Offset;
import guitools.toolkit.Unit;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Stack;
import java.util.Vector;
import jet.JRStopEngineException;
import jet.ReportEnv;
import jet.bean.PDFParameter;
import jet.datastream.CommEnumeration;
import jet.datastream.Communicator;
import jet.datastream.DSPage;
import jet.datastream.DataStream;
import jet.export.AbstractExporter;
import jet.export.ExpException;
import jet.export.util.ExportCache;
import jet.export.util.ExportUtil;
import jet.export.util.ImageEngine;
import jet.export.util.ImageTool;
import jet.util.JRInterruptedException;
import java.util.ArrayList;
import java.util.ListIterator;
import jet.datastream.DSGroup;
import jet.datastream.DSSection;
import jet.datastream.DSShape;
import jet.datastream.DSTable;
import jet.datastream.JRObjectResult;
import jet.export.util.CCUtil;
import java.awt.Font;
import java.awt.FontMetrics;
import jet.datastream.DSBody;
import jet.datastream.DSChartPlatform;
import jet.datastream.DSContainer;
import jet.datastream.DSCrossTab;
import jet.datastream.DSField;
import jet.datastream.DSFilterControl;
import jet.datastream.DSGMap;
import jet.datastream.DSMap;
import jet.datastream.DSMultiValueContainer;
import jet.datastream.DSNavigateButton;
import jet.datastream.DSNavigateControl;
import jet.datastream.DSParagraph;
import jet.datastream.DSParagraphText;
import jet.datastream.DSParameterForm;
import jet.datastream.DSPicture;
import jet.datastream.DSSlider;
import jet.datastream.DSSubReport;
import jet.datastream.DSTableCell;
import jet.datastream.DSTableObject;
import jet.datastream.DSTableRow;
import jet.datastream.DSTabular;
import jet.datastream.DSTabularCell;
import jet.datastream.DSTextBox;
import jet.datastream.DSTextObj;
import jet.datastream.JRVisiableResult;
import jet.datastream.render.Render;
import jet.datastream.render.RenderHidden;
import jet.export.relayout.table.ContainerInfo;
import jet.export.relayout.table.ContentCell;
import jet.export.relayout.table.DrawingTable;
import jet.export.relayout.table.RectCell;
import jet.export.relayout.table.Row;
import jet.export.util.FillPatternAdapter;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import jet.datastream.DSArea;
import jet.datastream.DSColumn;
import jet.datastream.DSTemplatible;
import jet.export.util.BorderProperties;
import jet.export.util.FillPatternProperties;
import jet.export.util.ImageInfo;
import jet.naming.PropertyNameConstant;
import jet.thinviewer.JReportGoogleMap;
import jet.thinviewer.JReportMap;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import jet.datastream.DSCTField;
import jet.datastream.render.RenderBarCode;
import jet.datastream.render.RenderImage;
import jet.datastream.render.RenderImageButton;
import jet.datastream.render.RenderRank;
import jet.datastream.render.RenderText;
import com.mirevo.util.loader.DynamicClassManager;
import java.awt.Component;
import java.io.DataInputStream;
import jet.connect.DbBinary;
import jet.datastream.CTGridInfo;
import jet.datastream.DSTOC;
import jet.export.util.DSShapeRegion;
import jet.udo.HtmlGeneratable;
import jet.udo.JRObjectRender;
import jet.udos.JHyperLinkRslt;
import jet.udos.JHyperlinkLineInfo;
import jet.util.BitmapReader;
import java.util.Locale;
import jet.datastream.CommNode;
import jet.datastream.DSDBField;
import jet.datastream.DSReference;
import jet.util.FontSets;
import jet.util.TreeIterater;
import com.lowagie.text.pdf.BaseFont;

public class ExportToPDF extends AbstractExporter implements PDFConstants
{

	/**
	 * Destination path with ".pdf" ensured, set only by exportToFile. It stays null for stream
	 * export, and drawSection and addDrillDownLink both test it, so no drill-down keys or files
	 * arise when writing to a stream.
	 */
	private String filePath = null;
	/**
	 * Buffered wrapper around the caller's stream. When a signature is requested, the unsigned PDF
	 * goes to a byte buffer first and signStream writes the signed result here.
	 */
	private OutputStream outputStream = null;
	
	public static final String FILENAME_SEPARATE = "_";
	public static final String FILENAME_OF = "of";
	
	// -1 表示不限制
	public final  int maxSizeofPDF;
	/**
	 * Both limits come from the parameter object. exportToFile signs files only when the size
	 * limit is -1; it splits by size when that limit is set, otherwise by page count when the page
	 * limit is set. A page limit alone still lets signing run before the split.
	 */
	public final  int maxPageofPDF;
	
	/**
	 * Embedded font names from the first header of the current communicator, with each linked
	 * communicator's list appended after "; ". isEmbeddedFont searches this string as plain text.
	 */
	private String embFonts; 

	/**
	 * Page enumeration of the communicator being exported, rebuilt by initCommunicator.
	 * drawLinkArea asks it for the current communicator to resolve link targets and URLs.
	 */
	private CommEnumeration pageEnum;
	/**
	 * Outlines of shapes and table borders queued during drawChildren and stroked after all fills
	 * of that call. exportPage installs a new vector for every page.
	 */
	private Vector cacheVector;
	/**
	 * Maps a drill-down file name to the DSPage it shows; drillList keeps the same names in the
	 * order they were found. Both exist only when the parameters ask for drill-down, and
	 * completeFiles reads them after the main document is closed.
	 */
	private Hashtable drillTable;
	private Vector drillList;

	/**
	 * True while the main pages are written. completeFiles clears it, so drill pages create
	 * neither further drill keys nor URL links.
	 */
	private boolean linksEnabled;
	/**
	 * Stack of accumulated Offsets in report units. initCommunicator leaves one Offset(0, 0) at
	 * the bottom, and every draw method that pushes also pops. The top is therefore the origin of
	 * the container now being drawn, and element 0 is the page origin that drawShape and
	 * drawColumns use.
	 */
	private Stack offsetStack;

	/**
	 * Borders of the table object being drawn, kept until its cells are done so the lines lie over
	 * cell contents. pendingBorders mixes ExportRectangle entries with Object[] pairs of field
	 * style and box; backgroundList holds row rectangles with only their top and bottom borders.
	 */
	private Vector pendingBorders;
	private Vector backgroundList;
	/**
	 * Printable area of the current page in report units, capped at LIMITEDBOUND by preparePage.
	 * exportPage passes its size to setPageBounds.
	 */
	private Rectangle bgRect;
	/**
	 * Left and top margin of the printable area in points. getBox, getRenderBox and the text
	 * methods add them to every converted position. initCommunicator resets both to 0, and
	 * preparePage sets them unless noMargin is requested.
	 */
	private int blackCount;
	private int flagCount;
	/**
	 * Page size in points from the page area after the LIMITEDBOUND cap. It also serves as the
	 * minimum size of the vector Graphics2D surfaces.
	 */
	private int pageWidth;
	private int pageHeight;

	/**
	 * Set when the first data stream reports mode 1; exportPage then adds drawEvaluationWatermark
	 * to each page.
	 */
	private boolean dataStreamFlag;
	/**
	 * Number of the page being exported, as reported by DSPage. addDrillDownLink passes it when it
	 * asks for a drill-down page.
	 */
	private int currentPageNum;

	/**
	 * Holds -1 in normal export. completeFiles sets it to 0 for each drill page. While it is not
	 * -1, getY stacks sections one under another from it, and drawObject and drawChildren keep
	 * invisible objects.
	 */
	private int sectionCursorY = -1;
	/**
	 * Width in points of the DSTable found by drawChildren, or -1 when there is none. drawSection
	 * widens a section's added bottom line to this width.
	 */
	private float tableWidth = -1f;

	/**
	 * arabicLocale is set for Arabic locales only. rtlLocale also covers Hebrew and turns on
	 * reorderBidi and the mirror table.
	 */
	private boolean arabicLocale;
	private boolean rtlLocale;
	/**
	 * Mirror table and shaper used by reorderBidi. prepareMirroredChars creates both together and
	 * they are kept for the life of the instance.
	 */
	private IntHashtable mirroredChars;
	private ArabicShaping arabicShaping;

	/**
	 * Current PDF writer. File export creates one for the main file and one per drill file; stream
	 * export creates one before its page loop.
	 */
	private PDFWriter writer; 
	private PdfExt pdfExt;

	/**
	 * lastGroupLevel and groupValuePath track the group nesting seen so far by buildGroupKey.
	 * groupValuePath is a string of "_"-prefixed group values, one per level.
	 */
	private int lastGroupLevel;
	private String groupValuePath;
	/**
	 * Communicator resolution from before initCommunicator changed it. It is restored in the
	 * finally block after the communicator's pages, and drawRenderShape uses it to convert image
	 * sizes.
	 */
	private int savedResolution;

	/**
	 * When true, charts, maps, render shapes, components and fill patterns are drawn as vector
	 * graphics through writer.getGraphics; when false they are drawn as raster images.
	 * isVectorExportChart reports this flag.
	 */
	private final boolean simPrintMode;
	private int deleteCount = 1;
	private final PDFParameter pdfParameter;
	private ImageEngine imageEngine;
	/**
	 * True when the compress ratio is -1; it is passed to every imageEngine.getImage call.
	 */
	private boolean noImageCompress = false;
	private HashMap imageMap  = new HashMap();	// map to cache images
	/**
	 * textStyleCache and boxStyleCache map a template to the style built for its first object.
	 * Later objects of that template get a copy in which only the formula-driven properties are
	 * read again.
	 */
	private HashMap textStyleCache = new HashMap();
	private HashMap boxStyleCache = new HashMap();
	/**
	 * Render and table layout cache shared by drawField and DrawingTable.getInstance. It is
	 * cleared with the other caches after each communicator.
	 */
	private ExportCache exportCache = new ExportCache(null, "pdf");
	private ImageTool imageTool;
	/**
	 * Content cells marked as expand and rect cells marked as merged, each stored with the Offset
	 * it needs. They are collected while rows are drawn and drawn afterwards, and drawTableObject
	 * replaces both tables for each table object.
	 */
	private Hashtable expandedCells;
	private Hashtable mergedCells;
	private int urlLinkCount = 0;//需要累加之前全部生成的urllink
	
	/**
	 * The settings read here are fixed for the exporter's life: print mode and both split limits
	 * cannot change between exports of the same instance.
	 */
	public ExportToPDF(Communicator[] communicators, PDFParameter pdfParameter)
	{
		_commuList = communicators;
		this.pdfParameter = pdfParameter;
		this.simPrintMode = pdfParameter.isSimPrintMode();
		this.maxSizeofPDF = pdfParameter.getMaxSizeOfOneFile();
		this.maxPageofPDF = pdfParameter.getMaxPageOfOneFile();
		imageTool = new ImageTool();
	}

		
	/**
	 * Export notebook to PDF file. 
	 * @param _destFileName File for exporting
	 */

	public List exportToFile(String _destFileName) throws ExpException, JRStopEngineException 
	{
		// Pages of all communicators go into one document at filePath. Drill-down pages follow as
		// separate files, and then the files may be signed and split. The returned list names each
		// file written.
		JRLog.indent("PDF Exporter");   
		if (JRLog.isTrace(4))  JRLog.trace(4, 4401001);  
		
		// resolveFilePath appends the extension only when the name lacks a lower-case ".pdf"
		// ending, so "out" becomes "out.pdf" while "out.PDF" becomes "out.PDF.pdf".
		checkFilePathExist(_destFileName);

		this.filePath = resolveFilePath(_destFileName); 
		
		logParameters();
		
		// rtlLocale is set only by initCommunicator, which also prepares the table itself, so on a
		// fresh instance this test is false.
		if (rtlLocale)
			prepareMirroredChars();
		
		// Names of the files written, pushed in order: the main file first, then each drill file.
		// The same list is signed, split and returned.
		Stack fileList = new Stack();
		// Counts exported pages over all communicators. beginPage creates and opens the writer
		// only at 1, so later communicators add their pages to the same document.
		int pageNumber = 1;

		try 
		{
			JRLog.indent("build PDF file.");
			if (JRLog.isTrace(4))  JRLog.trace(4, 4401011);
			
			// Counts every page of the current communicator from 1, skipped or not; the page
			// filters compare against this count.
			int page = 1;
			Color background = null;
			int[] pagesToExport = pdfParameter.getExportPages();
			int [][] pageRangesToExport = pdfParameter.getExportPageRange();
			for (int i = 0; i < _commuList.length; i++) 
			{
				_commu = _commuList[i];
				if (_commu != null)
				{
					
					// The previous communicator's page count is added before page is reset. Its
					// loop leaves page one past its last page, so 5 pages leave page at 6 and add
					// 5. On the first communicator page is 1 and nothing is added. drawLinkArea
					// adds the total to local link targets.
					urlLinkCount += page-1;
					page = 1;//重置page!!
					if (JRLog.isTrace(4))  JRLog.trace(4, "Start export communicator: " + _commu); 
					initCommunicator();	
					
					try 
					{
						// The first header's background is used for every page of this
						// communicator. It is passed to open or newPage and also painted over the
						// whole page before the page content.
						background = _commu.getHeaderInfo(0).background;
						while (pageEnum.hasMoreElements()) 
						{
							ExportUtil.checkStop(_commu);
							// The filters apply only when a page list or a range list is given. A
							// page that is left out is still taken from the enumeration, so page
							// keeps counting report pages and not exported ones.
							if((pagesToExport!=null||pageRangesToExport!=null)&&isPageExcluded(pagesToExport, pageRangesToExport, page))
								pageEnum.nextElement();
							else
							{
								DSPage dsPage = (DSPage) pageEnum.nextElement();
								beginPage(dsPage, pageNumber, fileList, background);
								if (background != null) 
								{
									// Painted right after the page is begun, so every later
									// drawing lies over it.
									writer.fillRect(0, 0, pageWidth, pageHeight, background);
								}
							
								exportPage(dsPage);
								pageNumber++;
							}
							page++;
						}
					} 
					finally
					{
						// Runs even when a page throws: the resolution changed by initCommunicator
						// is restored and the caches holding this communicator's entries are
						// emptied.
						_commu.setResolution(savedResolution);
						clearDrawCaches();
						if (JRLog.isTrace(4))  JRLog.trace(4, "Finished export communicator: " + _commu); 
					}
				}
			}
			
			// finishDocument adds the outline if asked and disposes the writer. The main file must
			// be closed before its existence is checked and before drill files open new writers.
			finishDocument();
			File file = new File(filePath);
			// If no page was exported, initWriter never ran, no file exists and the main name is
			// not pushed.
			if(file.exists() && file.isFile()) 
				fileList.push(filePath); 
			
			// Drill files are written after the main file is closed, each by its own writer, with
			// the background of the last communicator processed.
			completeFiles(fileList, background);

		} 
		catch (IOException e) 
		{
			treatIOException(e, filePath, true);
		} 
		catch (JRInterruptedException e) 
		{
			// A JRInterruptedException is caught ahead of the general handler, so it leaves
			// unchanged instead of being wrapped.
			if (JRLog.isError(2))  JRLog.error(2, 2401001, e);
			throw e;
		} 
		catch (Exception e) 
		{
			if (JRLog.isError(2))  JRLog.error(2, 2401001, e);
			// checkStop runs before wrapping, so a stop request surfaces as its own exception in
			// place of ExpException 401001 if checkStop raises one.
			ExportUtil.checkStop(_commu);
			throw new ExpException(401001, e);
		} 
		finally 
		{
			// The document is still open here only when the export failed: a page cut short leaves
			// its saved graphic states open, and closing must not hide the failure on its way out.
			try 
			{
				if (writer != null && writer.document != null)
					writer.dispose();
			} 
			catch (RuntimeException e) 
			{
				if (JRLog.isError(2))  JRLog.error(2, e);
			}
			
			if (JRLog.isTrace(4))  JRLog.trace(4, 4401012);
			JRLog.deIndent("build PDF file.");
		}		
		ExportUtil.checkStop(_commu);
		
		// Signing runs only without a size limit; each listed file is replaced in place by its
		// signed copy.
		if(maxSizeofPDF == -1)
			signFiles(fileList);
		
		ExportUtil.checkStop(_commu);
		
		JRLog.deIndent("PDF Exporter");   

		// A size limit is applied before a page limit and excludes it. Nothing is split when no
		// file was written.
		PDFSpliter spliter = new PDFSpliter(fileList, pdfParameter);
		if (maxSizeofPDF != -1 && fileList.size()>0) 	
			spliter.splitBySize();
		else if (maxPageofPDF != -1 && fileList.size()>0)
			spliter.splitByPage();
		
		return fileList;
	}
	
	
	private void clearDrawCaches()
	{
		// These entries are keyed by templates or renders of the communicator just finished, so
		// they are dropped before the next communicator starts.
		textStyleCache.clear();
		imageMap.clear();
		exportCache.clear();
	}
	
	private void signFiles(Stack fileList) throws ExpException
	{
		if (null == pdfParameter || !pdfParameter.hasSignature()) //无需签名
			return;
			
		try 
		{
			// 用于签名及加密的keyStore
			KeyStore keyStore = getKeyStore(pdfParameter.getDigitalIDFileStream(), 
											pdfParameter.getDigitalIDFilePassword()); 

			//如果签名加密，须考虑分页导出文件的情况
			Enumeration pdfFilesEnum = fileList.elements();
			// Each file, main and drill alike, goes through the same cycle: move it to a temporary
			// file, read that copy, write the signed and encrypted result under the original name,
			// then delete the copy.
			while (pdfFilesEnum.hasMoreElements()) 
			{
				PdfReader reader;
				File tempFile = null;				
				String pdfFileName = (String)pdfFilesEnum.nextElement();				
				// replaceExtension drops the last four characters of "encrypt.pdf" and adds the
				// random number and ".pdf". The result is a name such as "encrypt0.8137.pdf" in
				// the temporary path.
				String tempFileName = replaceExtension("encrypt.pdf", String.valueOf(Math.random()));
				
				File pdfFile = new File(pdfFileName);
				tempFile = new File(ReportEnv.temporaryPath,tempFileName);
				// The original is moved aside so the stamper can write a new file under its name
				// while the reader holds the moved copy.
				pdfFile.renameTo(tempFile);
				try 
				{					
					// 签名并加密用户口令
			        reader = new PdfReader(tempFile.getPath()); //将原来pdf文件转化为一个reader
			        PdfStamper stp = PdfStamper.createSignature(reader, new FileOutputStream(pdfFileName), '\0');
					//签名和加密
					PDFWriter.signAndEncrypt(keyStore, stp, pdfParameter);
			        
			        //生成签名后的新pdf文档
			        stp.close();
				} 
				finally
				{
					// The temporary copy is deleted on success and on failure alike.
					if (tempFile != null && tempFile.exists())
						tempFile.delete();	
				}				
			}
		} 
		catch (Exception e)
		{
			// Any failure, such as a wrong password or an unreadable file, ends signing for the
			// remaining files and is reported as ExpException 401002.
			if (JRLog.isError(2))	JRLog.error(2, 2401002, e);
			throw new ExpException(401002, e);
		} 
	}
	protected KeyStore getKeyStore(InputStream digitalIDFileStream, String password) 
											throws KeyStoreException, IOException, 
											NoSuchAlgorithmException, CertificateException
	{
		KeyStore ks = null;
		// A PKCS#12 store is loaded only when there is a password. Without one, an error is logged
		// and null is returned, and signFiles and signStream pass that null on to signAndEncrypt.
		if (password != null) 
		{
			ks = KeyStore.getInstance("pkcs12");				
		    ks.load(digitalIDFileStream, password.toCharArray());
		}
		else
		{
			if (JRLog.isError(2))	JRLog.error(2, 131590);
		}
		return ks;
	}
	private void beginPage(DSPage dsPage, int pageNumber, Stack fileList, Color background) throws IOException, DocumentException
	{
		// preparePage must run first, because it sets pageWidth, pageHeight and the margins this
		// page is opened with.
		preparePage(dsPage);
		
		boolean fileOpen = false;
		// Page 1 creates the writer for filePath and opens the document; any later page starts a
		// new page sized for itself.
		if (pageNumber == 1) 
		{
			initWriter(filePath);
		}
		
		if (pageNumber == 1 || fileOpen == true) 
			writer.open(new Dimension(pageWidth, pageHeight),background);
		else
			 writer.newPage(new Dimension(pageWidth, pageHeight), background);
	}		
	
	
	private boolean isPageExcluded(int[] pagesToExclude, int[][] pageRangesToExclude, int pageNumber)
	{
		// Returns false when pageNumber is in the page list or inside any inclusive [low, high]
		// range, and true otherwise, so the callers skip every page the lists do not name. With
		// pages {2} and ranges {{5, 7}}, pages 2 and 6 give false and page 3 gives true.
		int len  = 0;
		if(pagesToExclude != null)
			len  = pagesToExclude.length;
		for(int i=0;i<len;i++)
		{
			if(pageNumber == pagesToExclude[i])
				return false;
		}
		 len  = 0;
		if(pageRangesToExclude != null)
			len  = pageRangesToExclude.length;
		int low = 0;
		int high = 0;
		for(int i=0;i<len;i++)
		{
			int[] pageRange = pageRangesToExclude[i];
			// Each range needs at least two entries: index 0 is the first page and index 1 the
			// last, and both ends count.
			low = pageRange[0];
			high = pageRange[1];
			if(pageNumber>=low&&pageNumber<=high)
				return false;
		}
		return true;
	}
	
	/**
	 * Export notebook to stream. 
	 * @param outputStream
	 */
	public void exportToStream(OutputStream outputStream) throws ExpException, JRStopEngineException 
	{
		// Runs the same page loop as exportToFile, but into the caller's stream. No drill files
		// are written because filePath stays null, and the result is signed in memory when
		// requested.
		JRLog.indent("PDF Exporter");  
		if (JRLog.isTrace(4))  JRLog.trace(4, 4401001); 
		
		checkOutputStream(outputStream);
		
		this.outputStream = new BufferedOutputStream(outputStream);
		
		OutputStream toOutputStream = this.outputStream;
		ByteArrayOutputStream baos = null;
		// With a signature, the whole unsigned PDF is built in memory and only the signed copy
		// reaches the caller's stream.
		if (null != pdfParameter && pdfParameter.hasSignature())
		{
			baos = new ByteArrayOutputStream();
			toOutputStream =  baos;
		}
				
		logParameters();

		if (rtlLocale)
			prepareMirroredChars();
		
		try 
		{			
			JRLog.indent("build PDF file.");
			if (JRLog.isTrace(4)) JRLog.trace(4, 4401011);
			
			int pageNumber = 1;
			int page = 1;
			int[] pagesToExport = pdfParameter.getExportPages();
			int[][] pageRangesToExport = pdfParameter.getExportPageRange();
			
			pdfExt = new PdfExt();
			// The writer is made once here, before the loop, with the encoding of the first
			// communicator. _commuList[0] must therefore be non-null, although the loop itself
			// skips null entries.
			writer = new PDFWriter(pdfExt, toOutputStream, pdfParameter); 
			writer.setEncoding(_commuList[0].getEncoding());
			for (int i = 0; i < _commuList.length; i++) 
			{
				_commu = _commuList[i];
				if (_commu == null)
					continue;
				urlLinkCount += page-1;
				page = 1;//重置page!!
				if (JRLog.isTrace(4))  JRLog.trace(4, "Start export communicator: " + _commu); 
				initCommunicator();
				try 
				{
					Color background = _commu.getHeaderInfo(0).background;
					while (pageEnum.hasMoreElements()) 
					{
						ExportUtil.checkStop(_commu);
							if((pagesToExport!=null||pageRangesToExport!=null)&&isPageExcluded(pagesToExport, pageRangesToExport, page))
								pageEnum.nextElement();
						else
						{
							DSPage dsPage = (DSPage) pageEnum.nextElement();
							// preparePage sets the size and margins before the page is opened.
							preparePage(dsPage);					
							
							if (pageNumber == 1) 
								writer.open(new Dimension(pageWidth, pageHeight), background);	
							else 
								writer.newPage(new Dimension(pageWidth, pageHeight), background);							
								
							if (background != null) 
							{
								writer.fillRect(0, 0, pageWidth, pageHeight, background);  
							}
							exportPage(dsPage); 
							
							pageNumber++;
						}
						page++;
					}
				} 
				finally 
				{
					// Undoes initCommunicator's resolution change and drops the per-communicator
					// caches, even when a page fails.
					_commu.setResolution(savedResolution);// recover resolution
					clearDrawCaches();
					if (JRLog.isTrace(4)) JRLog.trace(4, "Finished export communicator: " + _commu);
				}
			}
			
			// finishDocument closes the writer, so the byte buffer holds a complete PDF before
			// signStream reads it.
			finishDocument();
		} 
		catch (IOException e) 
		{
			treatIOException(e, "", false);
		} 
		catch (JRInterruptedException e) 
		{
			if (JRLog.isError(2))  JRLog.error(2, 2401001, e);
			throw e;
		} 
		catch (Exception e) 
		{
			if (JRLog.isError(2))  JRLog.error(2, 2401001, e);
			throw new ExpException(401001, e);
		} 
		finally 
		{
			// The document is still open here only when the export failed: a page cut short leaves
			// its saved graphic states open, and closing must not hide the failure on its way out.
			try 
			{
				if (writer != null&&writer.document!=null)
					writer.dispose();
			} 
			catch (RuntimeException e) 
			{
				if (JRLog.isError(2))  JRLog.error(2, e);
			}
			
			if (JRLog.isTrace(4))  JRLog.trace(4, 4401012);
			JRLog.deIndent("build PDF file.");			
		}			
		ExportUtil.checkStop(_commu);
		
		// Signing starts only after finishDocument has closed the writer; with no signature
		// requested it returns at once.
		signStream(baos);
		
		ExportUtil.checkStop(_commu);
		JRLog.deIndent("PDF Exporter"); 
	}

	
	private void signStream(ByteArrayOutputStream baos) throws ExpException
	{
		if (null == pdfParameter || !pdfParameter.hasSignature()) //无需签名
			return;
		
		//签名、加密后的数据
		ByteArrayInputStream temInputStream = new ByteArrayInputStream(baos.toByteArray());
		// The stamper reads the unsigned bytes and writes the signed and encrypted document to the
		// buffered caller stream.
		try 
		{
			// 签名并加密用户口令
			PdfStamper stp = PdfStamper.createSignature(new PdfReader(temInputStream), outputStream, '\0');
			//签名和加密
			PDFWriter.signAndEncrypt(getKeyStore(pdfParameter.getDigitalIDFileStream(), 
										pdfParameter.getDigitalIDFilePassword()),
											stp, pdfParameter);
			//生成签名后的新pdf文档
			stp.close();
		} 
		catch (Exception e) 
		{
			if (JRLog.isError(2))	JRLog.error(2, 2401003, e);
			throw new ExpException(401003, e);
		}
		finally
		{
			try 
			{
				// Both in-memory streams are closed whether signing worked or not; a close failure
				// is reported as ExpException 401004.
				temInputStream.close();
				baos.close();
			} 
			catch (IOException e) 
			{
				if (JRLog.isError(2))	JRLog.error(2, 2401004, e);
				throw new ExpException(401004, e);
			}
		}
	}

	private void logParameters()
	{
		// All parameter values, including signature contact, location and reason, are logged only
		// at trace level 5. Each indent is matched by a deIndent.
		JRLog.indent("Init parameters");
		JRLog.indent("Parameters list");   
		
		if(JRLog.isTrace(5))
		{
			JRLog.trace(5, 5401001, _commu);
			JRLog.trace(5, 5401002, new Integer(pdfParameter.getImageCompressRatio()));   
			JRLog.trace(5, 5401003, new Integer(pdfParameter.getMaxSizeOfOneFile()));   
			JRLog.trace(5, 5401004, new Boolean(pdfParameter.hasDrill()));   
			JRLog.trace(5, 5401005, new Boolean(pdfParameter.hasToc()));   
			JRLog.trace(5, 5401006, new Boolean(pdfParameter.isSimPrintMode()));
			JRLog.trace(5, 5401007, new Boolean(pdfParameter.noMargin()));
			JRLog.trace(5, 5401008, pdfParameter.getExportPageRange());   
			JRLog.trace(5, 5401009, pdfParameter.getExportPages());   
			JRLog.trace(5, 5401010, new Boolean(pdfParameter.hasEncryption()));   
			if(pdfParameter.hasEncryption()) 
			{
				JRLog.trace(5, 5401013, new Integer(pdfParameter.getPermissions()));   
				JRLog.trace(5, 5401014, new Boolean(pdfParameter.isStrength128Bits()));   
			}
			JRLog.trace(5, 5401015, new Boolean(pdfParameter.hasSignature()));   
			if(pdfParameter.hasSignature()) 
			{
				JRLog.trace(5, 5401017, pdfParameter.getDigitalIDFileStream());   
				JRLog.trace(5, 5401018, new Integer(pdfParameter.getSignatureMethod()));    
				JRLog.trace(5, 5401019, pdfParameter.getSigningContact());   
				JRLog.trace(5, 5401020, pdfParameter.getSigningLocation());   
				JRLog.trace(5, 5401021, pdfParameter.getSigningReason());   
			}
			JRLog.trace(5, 5401022, new Boolean(rtlLocale));
			JRLog.trace(5, 5401023, new Boolean(dataStreamFlag)); 
			JRLog.trace(5, 5401024, new Boolean(pdfParameter.isTransparent()));
		}
		JRLog.deIndent("Parameters list");  
		if (JRLog.isTrace(4))  JRLog.trace(4, 4401002);
		JRLog.deIndent("Init parameters");
	}

	private void initCommunicator() throws ExpException, JRStopEngineException
	{
		// waitCommunicator runs before any page or header is read from the communicator.
		waitCommunicator();

		// Margins start at 0 for each communicator; preparePage sets them per page unless noMargin
		// is set.
		blackCount = 0;
		flagCount = 0;
		// drillTable and drillList are created only when drill-down is requested and stay null
		// otherwise. completeFiles and addDrillDownLink test hasDrill before touching them.
		if(pdfParameter.hasDrill()) 
		{
			drillTable = new Hashtable();
			drillList = new Vector();
		}

		// Links are turned back on for each communicator, and groupValuePath starts empty, so
		// group keys start over.
		linksEnabled = true;
		groupValuePath = "";
		// The right-to-left setting follows each communicator's locale. The mirror table is built
		// on the first such locale and then reused.
		rtlLocale = checkRtlLocale();
		if (rtlLocale)
			prepareMirroredChars();
		
		embFonts = _commu.getHeaderInfo(0).getEmbFonts();   
		Vector linkComms = _commu.getLinkComms();
		if(linkComms != null)
		{
			int len = linkComms.size();
			for(int i=0; i<len; i++)
			{
				String fontFromLink = ((Communicator)linkComms.get(i)).getHeaderInfo(0).getEmbFonts();
				// A header list "*F1" and a linked list "*F2" give "*F1; *F2".
				embFonts += "; " + fontFromLink;
			}
		}
		
		// The mode of the first data stream decides the watermark for all pages of this
		// communicator.
		dataStreamFlag = ((DataStream)_commu.getDataStream(0)).getMode() == 1;
		
		imageEngine = new ImageEngine();
		noImageCompress = pdfParameter.getImageCompressRatio() == -1;
		// A new image engine is made per communicator, working at the same resolution the
		// communicator is switched to below.
		imageEngine.setResolusion(Unit.getResolution());
		
		offsetStack = new Stack();
		offsetStack.push(new Offset(0, 0));

		pageEnum = new CommEnumeration(_commu);
		// The resolution is switched to Unit.getResolution() so that the communicator's
		// coordinates are in the units convertUnitToPoint expects. The old value is restored after
		// the pages.
		savedResolution = _commu.getResolution();
		_commu.setResolution(Unit.getResolution());
	}

    /**
     * 为所有括号建哈希表
     */
    private void prepareMirroredChars() {
        // The table is built only once per instance, on the first call. arabicShaping is created
        // inside the same null check, so it is also set only on that first call.
        if (mirroredChars == null) {
            IntHashtable mirrors = mirroredChars = new IntHashtable();
            // Each put maps a key code point to the code point reorderBidi writes in its place.
            // Lookups are by key only, so a value that is not also a key is not mapped back.
            mirrors.put(40, 41);
            mirrors.put(41, 40);
            mirrors.put(60, 62);
            mirrors.put(62, 60);
            mirrors.put(91, 93);
            mirrors.put(93, 91);
            mirrors.put(123, 125);
            mirrors.put(125, 123);
            mirrors.put(171, 187);
            mirrors.put(187, 171);
            mirrors.put(8249, 8250);
            mirrors.put(8250, 8249);
            mirrors.put(8261, 8262);
            mirrors.put(8262, 8261);
            mirrors.put(8317, 8318);
            mirrors.put(8318, 8317);
            mirrors.put(8333, 8334);
            mirrors.put(8334, 8333);
            mirrors.put(8712, 8715);
            mirrors.put(8713, 8716);
            mirrors.put(8714, 8717);
            mirrors.put(8715, 8712);
            mirrors.put(8716, 8713);
            mirrors.put(8717, 8714);
            mirrors.put(8725, 10741);
            mirrors.put(8764, 8765);
            mirrors.put(8765, 8764);
            mirrors.put(8771, 8909);
            mirrors.put(8786, 8787);
            mirrors.put(8787, 8786);
            mirrors.put(8788, 8789);
            mirrors.put(8789, 8788);
            mirrors.put(8804, 8805);
            mirrors.put(8805, 8804);
            mirrors.put(8806, 8807);
            mirrors.put(8807, 8806);
            mirrors.put(8808, 8809);
            mirrors.put(8809, 8808);
            mirrors.put(8810, 8811);
            mirrors.put(8811, 8810);
            mirrors.put(8814, 8815);
            mirrors.put(8815, 8814);
            mirrors.put(8816, 8817);
            mirrors.put(8817, 8816);
            mirrors.put(8818, 8819);
            mirrors.put(8819, 8818);
            mirrors.put(8820, 8821);
            mirrors.put(8821, 8820);
            mirrors.put(8822, 8823);
            mirrors.put(8823, 8822);
            mirrors.put(8824, 8825);
            mirrors.put(8825, 8824);
            mirrors.put(8826, 8827);
            mirrors.put(8827, 8826);
            mirrors.put(8828, 8829);
            mirrors.put(8829, 8828);
            mirrors.put(8830, 8831);
            mirrors.put(8831, 8830);
            mirrors.put(8832, 8833);
            mirrors.put(8833, 8832);
            mirrors.put(8834, 8835);
            mirrors.put(8835, 8834);
            mirrors.put(8836, 8837);
            mirrors.put(8837, 8836);
            mirrors.put(8838, 8839);
            mirrors.put(8839, 8838);
            mirrors.put(8840, 8841);
            mirrors.put(8841, 8840);
            mirrors.put(8842, 8843);
            mirrors.put(8843, 8842);
            mirrors.put(8847, 8848);
            mirrors.put(8848, 8847);
            mirrors.put(8849, 8850);
            mirrors.put(8850, 8849);
            mirrors.put(8856, 10680);
            mirrors.put(8866, 8867);
            mirrors.put(8867, 8866);
            mirrors.put(8870, 10974);
            mirrors.put(8872, 10980);
            mirrors.put(8873, 10979);
            mirrors.put(8875, 10981);
            mirrors.put(8880, 8881);
            mirrors.put(8881, 8880);
            mirrors.put(8882, 8883);
            mirrors.put(8883, 8882);
            mirrors.put(8884, 8885);
            mirrors.put(8885, 8884);
            mirrors.put(8886, 8887);
            mirrors.put(8887, 8886);
            mirrors.put(8905, 8906);
            mirrors.put(8906, 8905);
            mirrors.put(8907, 8908);
            mirrors.put(8908, 8907);
            mirrors.put(8909, 8771);
            mirrors.put(8912, 8913);
            mirrors.put(8913, 8912);
            mirrors.put(8918, 8919);
            mirrors.put(8919, 8918);
            mirrors.put(8920, 8921);
            mirrors.put(8921, 8920);
            mirrors.put(8922, 8923);
            mirrors.put(8923, 8922);
            mirrors.put(8924, 8925);
            mirrors.put(8925, 8924);
            mirrors.put(8926, 8927);
            mirrors.put(8927, 8926);
            mirrors.put(8928, 8929);
            mirrors.put(8929, 8928);
            mirrors.put(8930, 8931);
            mirrors.put(8931, 8930);
            mirrors.put(8932, 8933);
            mirrors.put(8933, 8932);
            mirrors.put(8934, 8935);
            mirrors.put(8935, 8934);
            mirrors.put(8936, 8937);
            mirrors.put(8937, 8936);
            mirrors.put(8938, 8939);
            mirrors.put(8939, 8938);
            mirrors.put(8940, 8941);
            mirrors.put(8941, 8940);
            mirrors.put(8944, 8945);
            mirrors.put(8945, 8944);
            mirrors.put(8946, 8954);
            mirrors.put(8947, 8955);
            mirrors.put(8948, 8956);
            mirrors.put(8950, 8957);
            mirrors.put(8951, 8958);
            mirrors.put(8954, 8946);
            mirrors.put(8955, 8947);
            mirrors.put(8956, 8948);
            mirrors.put(8957, 8950);
            mirrors.put(8958, 8951);
            mirrors.put(8968, 8969);
            mirrors.put(8969, 8968);
            mirrors.put(8970, 8971);
            mirrors.put(8971, 8970);
            mirrors.put(9001, 9002);
            mirrors.put(9002, 9001);
            mirrors.put(10088, 10089);
            mirrors.put(10089, 10088);
            mirrors.put(10090, 10091);
            mirrors.put(10091, 10090);
            mirrors.put(10092, 10093);
            mirrors.put(10093, 10092);
            mirrors.put(10094, 10095);
            mirrors.put(10095, 10094);
            mirrors.put(10096, 10097);
            mirrors.put(10097, 10096);
            mirrors.put(10098, 10099);
            mirrors.put(10099, 10098);
            mirrors.put(10100, 10101);
            mirrors.put(10101, 10100);
            mirrors.put(10197, 10198);
            mirrors.put(10198, 10197);
            mirrors.put(10205, 10206);
            mirrors.put(10206, 10205);
            mirrors.put(10210, 10211);
            mirrors.put(10211, 10210);
            mirrors.put(10212, 10213);
            mirrors.put(10213, 10212);
            mirrors.put(10214, 10215);
            mirrors.put(10215, 10214);
            mirrors.put(10216, 10217);
            mirrors.put(10217, 10216);
            mirrors.put(10218, 10219);
            mirrors.put(10219, 10218);
            mirrors.put(10627, 10628);
            mirrors.put(10628, 10627);
            mirrors.put(10629, 10630);
            mirrors.put(10630, 10629);
            mirrors.put(10631, 10632);
            mirrors.put(10632, 10631);
            mirrors.put(10633, 10634);
            mirrors.put(10634, 10633);
            mirrors.put(10635, 10636);
            mirrors.put(10636, 10635);
            mirrors.put(10637, 10640);
            mirrors.put(10638, 10639);
            mirrors.put(10639, 10638);
            mirrors.put(10640, 10637);
            mirrors.put(10641, 10642);
            mirrors.put(10642, 10641);
            mirrors.put(10643, 10644);
            mirrors.put(10644, 10643);
            mirrors.put(10645, 10646);
            mirrors.put(10646, 10645);
            mirrors.put(10647, 10648);
            mirrors.put(10648, 10647);
            mirrors.put(10680, 8856);
            mirrors.put(10688, 10689);
            mirrors.put(10689, 10688);
            mirrors.put(10692, 10693);
            mirrors.put(10693, 10692);
            mirrors.put(10703, 10704);
            mirrors.put(10704, 10703);
            mirrors.put(10705, 10706);
            mirrors.put(10706, 10705);
            mirrors.put(10708, 10709);
            mirrors.put(10709, 10708);
            mirrors.put(10712, 10713);
            mirrors.put(10713, 10712);
            mirrors.put(10714, 10715);
            mirrors.put(10715, 10714);
            mirrors.put(10741, 8725);
            mirrors.put(10744, 10745);
            mirrors.put(10745, 10744);
            mirrors.put(10748, 10749);
            mirrors.put(10749, 10748);
            mirrors.put(10795, 10796);
            mirrors.put(10796, 10795);
            mirrors.put(10797, 10796);
            mirrors.put(10798, 10797);
            mirrors.put(10804, 10805);
            mirrors.put(10805, 10804);
            mirrors.put(10812, 10813);
            mirrors.put(10813, 10812);
            mirrors.put(10852, 10853);
            mirrors.put(10853, 10852);
            mirrors.put(10873, 10874);
            mirrors.put(10874, 10873);
            mirrors.put(10877, 10878);
            mirrors.put(10878, 10877);
            mirrors.put(10879, 10880);
            mirrors.put(10880, 10879);
            mirrors.put(10881, 10882);
            mirrors.put(10882, 10881);
            mirrors.put(10883, 10884);
            mirrors.put(10884, 10883);
            mirrors.put(10891, 10892);
            mirrors.put(10892, 10891);
            mirrors.put(10897, 10898);
            mirrors.put(10898, 10897);
            mirrors.put(10899, 10900);
            mirrors.put(10900, 10899);
            mirrors.put(10901, 10902);
            mirrors.put(10902, 10901);
            mirrors.put(10903, 10904);
            mirrors.put(10904, 10903);
            mirrors.put(10905, 10906);
            mirrors.put(10906, 10905);
            mirrors.put(10907, 10908);
            mirrors.put(10908, 10907);
            mirrors.put(10913, 10914);
            mirrors.put(10914, 10913);
            mirrors.put(10918, 10919);
            mirrors.put(10919, 10918);
            mirrors.put(10920, 10921);
            mirrors.put(10921, 10920);
            mirrors.put(10922, 10923);
            mirrors.put(10923, 10922);
            mirrors.put(10924, 10925);
            mirrors.put(10925, 10924);
            mirrors.put(10927, 10928);
            mirrors.put(10928, 10927);
            mirrors.put(10931, 10932);
            mirrors.put(10932, 10931);
            mirrors.put(10939, 10940);
            mirrors.put(10940, 10939);
            mirrors.put(10941, 10942);
            mirrors.put(10942, 10941);
            mirrors.put(10943, 10944);
            mirrors.put(10944, 10943);
            mirrors.put(10945, 10946);
            mirrors.put(10946, 10945);
            mirrors.put(10947, 10948);
            mirrors.put(10948, 10947);
            mirrors.put(10949, 10950);
            mirrors.put(10950, 10949);
            mirrors.put(10957, 10958);
            mirrors.put(10958, 10957);
            mirrors.put(10959, 10960);
            mirrors.put(10960, 10959);
            mirrors.put(10961, 10962);
            mirrors.put(10962, 10961);
            mirrors.put(10963, 10964);
            mirrors.put(10964, 10963);
            mirrors.put(10965, 10966);
            mirrors.put(10966, 10965);
            mirrors.put(10974, 8870);
            mirrors.put(10979, 8873);
            mirrors.put(10980, 8872);
            mirrors.put(10981, 8875);
            mirrors.put(10988, 10989);
            mirrors.put(10989, 10988);
            mirrors.put(10999, 11000);
            mirrors.put(11000, 10999);
            mirrors.put(11001, 11002);
            mirrors.put(11002, 11001);
            mirrors.put(12296, 12297);
            mirrors.put(12297, 12296);
            mirrors.put(12298, 12299);
            mirrors.put(12299, 12298);
            mirrors.put(12300, 12301);
            mirrors.put(12301, 12300);
            mirrors.put(12302, 12303);
            mirrors.put(12303, 12302);
            mirrors.put(12304, 12305);
            mirrors.put(12305, 12304);
            mirrors.put(12308, 12309);
            mirrors.put(12309, 12308);
            mirrors.put(12310, 12311);
            mirrors.put(12311, 12310);
            mirrors.put(12312, 12313);
            mirrors.put(12313, 12312);
            mirrors.put(12314, 12315);
            mirrors.put(12315, 12314);
            mirrors.put(65288, 65289);
            mirrors.put(65289, 65288);
            mirrors.put(65308, 65310);
            mirrors.put(65310, 65308);
            mirrors.put(65339, 65341);
            mirrors.put(65341, 65339);
            mirrors.put(65371, 65373);
            mirrors.put(65373, 65371);
            mirrors.put(65375, 65376);
            mirrors.put(65376, 65375);
            mirrors.put(65378, 65379);
            mirrors.put(65379, 65378);
            // arabicShaping must be assigned here, together with the table. A caller that checks
            // only mirroredChars for null would otherwise find the table present while
            // arabicShaping is still unset.
            arabicShaping = new ArabicShaping(127);
        }
    }

    /**
     * Writes one page. beginPage must come before setPageBounds, and endPage must come last. All
     * output from drawChildren lands between these two calls.
     */
    private void exportPage(DSPage page) throws IOException, DocumentException, JRStopEngineException {
        // beginPage opens the page content; setPageBounds then receives the margins and the
        // printable size in points.
        writer.beginPage();
        float width = convertUnitToPoint(bgRect.width);
        float height = convertUnitToPoint(bgRect.height);
        writer.setPageBounds(blackCount, flagCount, width, height);
        // Kept for addDrillDownLink, which asks the communicator for the drill page behind a field
        // on this page.
        currentPageNum = page.getPageNum();
        // cacheVector is replaced for each page. Entries gathered in drawChildren for this page are not carried
        // over into the next one.
        cacheVector = new Vector();
        drawChildren(ExportUtil.getContainerChildren(page), 0, 0);
        // drawEvaluationWatermark runs only when dataStreamFlag is set, and only after all children have
        // been written, before the page is closed.
        if (dataStreamFlag) {
            drawEvaluationWatermark();
        }

        writer.endPage();
    }

    /**
     * Sorts one container's children by type and writes them in a fixed order. First section
     * rectangles are measured, then table cells are written, then shapes, then sections and other
     * objects, then the cacheVector entries. Moving a step changes what is drawn over what.
     */
    private void drawChildren(List dsChildren, int X, int Y) throws IOException, DocumentException, JRStopEngineException {
        List sectionList = new ArrayList();
        List shapeList = new ArrayList();
        // Size of cacheVector on entry. A nested call from drawSubReport appends above an outer
        // call's entries and trims back to its own mark.
        int cached = cacheVector.size();
        // 各段落对应的导出矩形
        HashMap skipRectangles = new HashMap();
        DSTable table = null;
        Vector cellsVector = null;
        Box tableBox = null;

        // 倒序遍历子元素；设置了sectionCursorY时不跳过不可见元素
        int len = dsChildren.size();
        // Children are read from last to first, so sectionList and shapeList hold them in reverse
        // list order, which is also the order they are drawn in. If several DSTable children
        // exist, the one with the lowest index is kept, since it is assigned last.
        while (--len >= 0) {
            // References are resolved first, so the type tests below see the referenced result.
            JRObjectResult tmpUret = resolveReference((JRObjectResult) dsChildren.get(len));
            // An element marked Invisible is skipped only while sectionCursorY is -1. Any other value of
            // sectionCursorY keeps invisible elements in the output.
            if (CCUtil.getBooleanPropertyByName(tmpUret, "Invisible") && sectionCursorY == -1) {
                continue;
            }
            // Shapes, the table and all other non-group children are sorted into separate lists;
            // DSGroup children are not drawn by this method.
            if (tmpUret instanceof DSShape) {
                shapeList.add(tmpUret);
            } else if (tmpUret instanceof DSTable) {
                table = ((DSTable) tmpUret);
            } else if (!(tmpUret instanceof DSGroup)) {
                sectionList.add(tmpUret);
            }
        }
        if (table != null) {
            // peek needs offsetStack to be non-empty; an empty Stack throws
            // EmptyStackException. The stack is read but not changed here.
            tableBox = drawTableBackground(table, X, Y, (Offset) offsetStack.peek());
            cellsVector = table.getChildren();
            // tableWidth holds the table's width for the rest of this call and is set back
            // to -1 at the end. A value of -1 means no table width is cached.
            tableWidth = tableBox.width;
        }
        ListIterator iter = sectionList.listIterator();
        while (iter.hasNext()) {
            JRObjectResult tmpSection = (JRObjectResult) iter.next();
            if (tmpSection instanceof DSSection) {
                // Section rectangles are computed once, in this pass. getY advances sectionCursorY
                // for each section, so computing a rectangle again would place the section lower;
                // drawSection reuses the stored rectangle instead.
                ExportRectangle rect = sectionRectangle((DSSection) tmpSection, X, Y);
                skipRectangles.put((DSSection) tmpSection, rect);
                // Every section background is filled before any table cell, shape or section
                // content, so no section fill covers another section's content.
                fillRectangle(rect);
            }
        }

        if (cellsVector != null) {
            // Column backgrounds and lines come after the section fills and before the shapes.
            drawColumns(cellsVector, X, tableBox);
        }

        iter = shapeList.listIterator();
        while (iter.hasNext()) {
            DSShape tmpShape = (DSShape) iter.next();
            // Shape fills are written now; their outlines go to cacheVector.
            drawShape(tmpShape, X);
        }

        // 输出过程，按前面的分割处理

        for (int i = 0; i < sectionList.size(); i++) {
            JRObjectResult uRet = (JRObjectResult) sectionList.get(i);
            if (uRet instanceof DSSection) {
                // The rectangle from the first pass is looked up by the section itself, so getY is
                // not called a second time.
                ExportRectangle rect2 = (ExportRectangle) skipRectangles.get((DSSection) uRet);
                drawSection((DSSection) uRet, rect2, X);

            } else {
                drawObject(uRet, X, Y);
            }

        }
        // Only the entries added during this call are drawn, and then dropped, so an outer call
        // does not draw a sub report's entries again.
        for (int i = cached; i < cacheVector.size(); i++) {
            drawGeometry((GeoBdrInfo) cacheVector.get(i));
        }
        cacheVector.setSize(cached);

        // 清除缓存
        tableWidth = -1;
    }

    /**
     * Draws one report object at its place under the current top of offsetStack. Objects whose
     * "Invisible" property is true are skipped, except while sectionCursorY is set (not -1), when they
     * are drawn anyway.
     */
    private void drawObject(JRObjectResult jrobjectresult, int i, int j) throws IOException, DocumentException, JRStopEngineException {
        if (!CCUtil.getBooleanPropertyByName(jrobjectresult, "Invisible") || sectionCursorY != -1) {
            // The instanceof tests are checked in order, so a result matching several classes is
            // drawn by the first matching branch only.
            int k = jrobjectresult.getObjectType();
            if (jrobjectresult instanceof DSField) {
                // With drill-down on, the field may get a key naming its drill file; drawField
                // turns that key into a file link.
                String drillKey = addDrillDownLink((DSField) jrobjectresult);
                drawField((DSField) jrobjectresult, i, j, drillKey);
            } else if (jrobjectresult instanceof DSSubReport) {
                drawSubReport((DSSubReport) jrobjectresult, i, j);
            } else if (jrobjectresult instanceof DSBody) {
                appendBody((DSBody) jrobjectresult, i, j);
            } else if (jrobjectresult instanceof DSTabular) {
                appendTabular((DSTabular) jrobjectresult, i, j);
            } else if (jrobjectresult instanceof DSTabularCell) {
                appendTabularCell((DSTabularCell) jrobjectresult, i, j);
            } else if (jrobjectresult instanceof DSParagraph) {
                drawParagraph((DSParagraph) jrobjectresult, i, j);
            } else if (jrobjectresult instanceof DSParagraphText) {
                drawParagraphText((DSParagraphText) jrobjectresult, i, j);
            } else if (jrobjectresult instanceof DSCrossTab) {
                drawCrossTab((DSCrossTab) jrobjectresult, i, j);
            } else if (jrobjectresult instanceof DSTextObj) {
                drawTextObj((DSTextObj) jrobjectresult, i, j);
            } else if (jrobjectresult instanceof DSChartPlatform) {
                drawChart((DSChartPlatform) jrobjectresult, j);
            } else if (jrobjectresult instanceof DSTableObject) {
                drawTableObject((DSTableObject) jrobjectresult, i, j);
            } else if (jrobjectresult instanceof DSTableRow) {
                appendTableRow((DSTableRow) jrobjectresult, i, j);
            } else if (jrobjectresult instanceof DSTableCell) {
                appendTableCell((DSTableCell) jrobjectresult, i, j);
            } else if (jrobjectresult instanceof DSTextBox) {
                appendTextBox((DSTextBox) jrobjectresult, i, j);
            } else if (jrobjectresult instanceof DSMultiValueContainer) {
                if (CCUtil.getBooleanPropertyByName(jrobjectresult, "ExportToPDF"))
                    drawMultiValueContainer((DSMultiValueContainer) jrobjectresult, i, j);
            } else if ((k & 0x80) == 128) {
                // A type with bit 0x80 set enters this branch, but only 128 and 129 are drawn,
                // both as pictures. Any other such type draws nothing and skips the remaining
                // tests and the trace.
                if (k == 128)
                    drawPicture((DSPicture) jrobjectresult, i, j);
                else if (k == 129)
                    drawPicture((DSPicture) jrobjectresult, i, j);
            } else if (k == 4096)
                drawResult((JRVisiableResult) jrobjectresult, i);
            else if (jrobjectresult instanceof DSMap)
                drawMap((DSMap) jrobjectresult, i, j);
            else  if(jrobjectresult instanceof DSFilterControl) {
                drawControl((JRVisiableResult) jrobjectresult, i, j);
            } else if (jrobjectresult instanceof DSNavigateButton) {
                drawControl((JRVisiableResult) jrobjectresult, i, j);
            } else if (jrobjectresult instanceof DSSlider) {
                drawControl((JRVisiableResult) jrobjectresult, i, j);
            } else if (jrobjectresult instanceof DSParameterForm){
                drawParameterForm((DSParameterForm)jrobjectresult, i, j);
            } else if(jrobjectresult instanceof DSNavigateControl){
                appendNavigate((DSNavigateControl)jrobjectresult, i, j);
            }  else if(jrobjectresult instanceof DSGMap) {
            	drawGoogleMap((DSGMap)jrobjectresult, i, j);
            } else if (JRLog.isTrace(3)) {
                // Results of no listed kind are only traced, at level 3.
                JRLog.trace(3, 3401001, jrobjectresult);
            }
        }
    }

    private void drawControl(JRVisiableResult jrvisiableresult, int i, int j) throws IOException, DocumentException {
        // State is saved before the clip so that restoreState at the end removes it. The border is
        // drawn after the render so it lies on top.
        writer.saveState();
        ExportRectangle exportrectangle = createRectangle(jrvisiableresult, i, j);
        writer.clipRect(exportrectangle.box.x, exportrectangle.box.y,exportrectangle.box.width,exportrectangle.box.height);
        fillRectangle(exportrectangle);

        Render render = null;
        // Only these three classes supply a render. For any other class the box, fill and border
        // are still drawn.
        if(jrvisiableresult instanceof DSFilterControl){
          render = ((DSFilterControl)jrvisiableresult).getRender();
        }  else if(jrvisiableresult instanceof DSNavigateButton){
            render = ((DSNavigateButton)jrvisiableresult).getRender();
        } else if(jrvisiableresult instanceof DSSlider){
            render = ((DSSlider)jrvisiableresult).getRender();
        }

        if(render != null){
            // The render is drawn under an offset at the control's own position, since render
            // coordinates are relative to it.
            Offset offset = new Offset((Offset)offsetStack.peek(), jrvisiableresult.getX(), this.getY(jrvisiableresult,j));
            this.offsetStack.push(offset);
            drawRender(render,i,null);
            offsetStack.pop();
        }

        drawRectangleBorder(exportrectangle);
        writer.restoreState();
    }

    private void appendNavigate(DSNavigateControl dsNavigateControl, int startX, int startY) throws JRStopEngineException, IOException, DocumentException {
      appendContainer(dsNavigateControl, startX, startY);
    }

    private void drawParameterForm(DSParameterForm dsParameterForm, int startX, int startY) throws JRStopEngineException, IOException, DocumentException {
         // Fill and clip come first, then the form's children through drawContainer. The title is
         // painted after the children and the border last.
         writer.saveState();
         ExportRectangle exportrectangle = createRectangle(dsParameterForm, startX, startY);
         writer.clipRect(exportrectangle.box.x, exportrectangle.box.y,exportrectangle.box.width,exportrectangle.box.height);
         fillRectangle(exportrectangle);

        drawContainer(dsParameterForm, startX, startY);

        // Without a title, the border is drawn and the state restored here, which keeps saveState
        // and restoreState paired on both paths.
        if(!CCUtil.getBooleanPropertyByName(dsParameterForm, "IsShowTitle")){
            drawRectangleBorder(exportrectangle);
            writer.restoreState();
            return;
        }
        // drawContainer has popped its own offset, so this is the offset outside the form, which
        // getBox applies to the form-relative position.
        Offset offset = (Offset)offsetStack.peek();
        
        Rectangle titleRec = dsParameterForm.getTitleRec();
        int[] titleXY = dsParameterForm.getTitleXY();
        
        Color bgCol = CCUtil.getColorPropertyByName(dsParameterForm, "TitleBackground");
        //title element
        if(titleRec != null){
          // The title rectangle is relative to the form, so the form position and start offsets
          // are added. The offset itself is applied by getBox.
          int bgX = dsParameterForm.getX() + startX + titleRec.x;
          int bgY = this.getY(dsParameterForm, startY) + titleRec.y;
          
          Box bgBox = this.getBox(offset, bgX, bgY, titleRec.width, titleRec.height);
          if(bgCol != null){
              writer.fillRect(bgBox.x, bgBox.y, bgBox.width, bgBox.height, bgCol);
          }

          //titleText
          Color textColor = CCUtil.getColorPropertyByName(dsParameterForm, "TitleForeground");
          boolean underlineFlag = CCUtil.getBooleanPropertyByName(dsParameterForm, "TitleUnderline");
          String fontName = CCUtil.getStringPropertyByName(dsParameterForm, "TitleFontFace");
          boolean chineseFlag = isEmbeddedFont(fontName);
          // The title font size is converted from report units to points, like every other font
          // size here.
          float fontsize = toPoints(CCUtil.getIntPropertyByName(dsParameterForm, "TitleFontSize"));

          int style = getFontStyleBoldItalic(dsParameterForm, fontName);

          PDFFont pdfFont = new PDFFont(fontName, style, fontsize);
          Font awtFont = pdfFont.getAwtFont();
          FontMetrics fontmetrics = PDFWriter.getFontMetrics(awtFont);
          int ascent = fontmetrics.getAscent();
          ExportTextStyle textStyle = new ExportTextStyle(textColor, pdfFont, chineseFlag);
          textStyle.setUnderline(underlineFlag, 1, textColor);
          textStyle.setAscent(ascent);
          
          String titleTxt = CCUtil.getStringPropertyByName(dsParameterForm, "TitleText");
          // titleXY is the text position inside the title rectangle. The offset is added before
          // conversion and the margins after it, as in getBox.
          float tx = convertUnitToPoint(bgX + titleXY[0] + offset.dx) + blackCount;
          float ty = convertUnitToPoint(bgY + titleXY[1] + offset.dy) + flagCount;
          
          ExportText titleText = new ExportText(titleTxt, tx, ty, textStyle);
          drawText(titleText);
        }

        drawRectangleBorder(exportrectangle);
        writer.restoreState();
    }

    private void appendTableRow(DSTableRow dstablerow, int i, int j)
            throws IOException, DocumentException, JRStopEngineException {
        appendContainer(dstablerow, i, j);
    }

    private void appendTextBox(DSTextBox dstextbox, int i, int j)
            throws IOException, DocumentException, JRStopEngineException {
        appendContainer(dstextbox, i, j);
    }

    private void appendTableCell(DSTableCell dstablecell, int i, int j)
            throws IOException, DocumentException, JRStopEngineException {
        appendContainer(dstablecell, i, j);
    }

    private void drawTableObject(DSTableObject dstableobject, int i, int j)
            throws IOException, DocumentException, JRStopEngineException {
        // The steps are ordered: row fills and unmerged cells row by row, then merged cells, then
        // expanded content cells, and last all borders. Cell contents therefore never cover a
        // border line.
        writer.saveState();
        ExportRectangle exportrectangle = createRectangle(dstableobject, i, j);
        writer.clipRect(exportrectangle.box.x, exportrectangle.box.y, exportrectangle.box.width,
                exportrectangle.box.height);
        fillRectangle(exportrectangle);        
        Offset offset = new Offset((Offset) offsetStack.peek(),
                dstableobject.getX(), getY(dstableobject, j));
        offsetStack.push(offset);

        // The table's start y is passed down as the y shift of every cell.
        int k = dstableobject.getStartYPos();
        DrawingTable drawingtable = DrawingTable.getInstance(dstableobject, exportCache, (byte) 0);
        // The per-table collections are made fresh here and filled while rows and cells are
        // walked.
        expandedCells = new Hashtable();
        mergedCells = new Hashtable();
        pendingBorders = new Vector();
        backgroundList = new Vector();
        while (drawingtable.hasMoreChild()) {
            Row row = drawingtable.nextChild();
            Box box = getBox((Offset) offsetStack.peek(), row.getX(),
                    row.getY(), row.getWidth(), row.getHeight());
            ExportRectangle exportrectangle1 = containerRectangle(row, box);

            // Each row rectangle is stored twice. The copy without top and bottom borders goes to
            // pendingBorders, and the copy without left and right borders goes to backgroundList.
            ExportRectangle exportrectangle2 = new ExportRectangle(exportrectangle1);
            exportrectangle2.setTopBorder(null);
            exportrectangle2.setBottomBorder(null);
            pendingBorders.add(exportrectangle2);

            exportrectangle2 = new ExportRectangle(exportrectangle1);
            exportrectangle2.setLeftBorder(null);
            exportrectangle2.setRightBorder(null);
            backgroundList.add(exportrectangle2);

            fillRectangle(exportrectangle1);
                        
        	// Origin of the row's cells; merged cells keep it for drawCells.
        	Offset offset2 = new Offset((Offset)offsetStack.peek(), row.getX(), row.getY());
            while(row.hasMoreChild()){
              RectCell rectcell = row.nextChild();
              // Merged cells are kept with their row offset and drawn later by drawCells.
              if(rectcell.isMerged()){
                  mergedCells.put(rectcell, offset2);
                  continue;
              }    
              drawRectCell(rectcell, offset2, i, k);
            }
        }

        // A stop request is checked once all rows are done, before the deferred cells are drawn.
        checkStop();
        drawCells(i, k);
        drawExpandedCells(i, k);
        // flushTableBorders runs before the table's offset is popped and its clip restored.
        flushTableBorders();
        offsetStack.pop();

        drawRectangleBorder(exportrectangle);
        writer.restoreState();
    }

    private void appendTabularCell(DSTabularCell dstabularcell, int i, int j)
            throws IOException, DocumentException, JRStopEngineException {
        appendContainer(dstabularcell, i, j);
    }

    private void appendTabular(DSTabular dstabular, int i, int j)
            throws IOException, DocumentException, JRStopEngineException {
        appendContainer(dstabular, i, j);
    }

    private ExportRectangle sectionRectangle(DSSection dssection, int i, int j) {
        // The x shift is added to the section's x. The y comes from getY, which advances
        // sectionCursorY when the cursor is in use.
        int k = dssection.getX();
        int l = getY(dssection, j);
        k += i;
        int i1 = dssection.getWidth();
        int j1 = dssection.getHeight();
        Box box = getBox((Offset) offsetStack.peek(), k, l, i1, j1);
        return buildRectangle(dssection, box);
    }

    private void drawSection(DSSection dssection, ExportRectangle exportrectangle, int i)
            throws IOException, DocumentException, JRStopEngineException {
        if (pdfParameter.hasDrill() && filePath != null) {
            // The last four characters of filePath are dropped, e.g. "rep.pdf" gives "rep". This
            // needs a filePath of length 4 or more whenever drill is on and a file is written.
            buildGroupKey(dssection, filePath.substring(0,
                    filePath.length() - 4));
        }

        // A default 1pt black bottom line is added only when no bottom border exists. With
        // tableWidth set (not -1), the box is widened to that width first.
        if (CCUtil.getBooleanPropertyByName(dssection, "ShowBottomLine") && (null == exportrectangle.bottomBorder)) {
            if (tableWidth != -1)
                exportrectangle.box.width = tableWidth;

            exportrectangle.setBottomBorder(new ExportLineStyle(1.0f, 1, Color.BLACK));
        }

        Offset offset = (Offset) offsetStack.peek();
        // Converts the placed box top back to report units relative to the current offset: remove
        // the top margin, convert at resolution 72, then subtract offset.dy. The children's offset
        // then starts at the y where the section was actually placed, including a y from the
        // stacking cursor.
        int j = Unit.convertPixelToUnit(exportrectangle.box.y - flagCount,
                72) - offset.dy;

        writer.saveState();
        writer.clipRect(exportrectangle.box.x, exportrectangle.box.y,
                exportrectangle.box.width, exportrectangle.box.height);
        int k = -1;
        // sectionCursorY is reset to -1 while the children are drawn, so invisible children are
        // skipped inside the section. The old value is restored afterwards.
        if (sectionCursorY != -1) {
            k = sectionCursorY;
            sectionCursorY = -1;
        }
        // The x shift passed to the children is one larger than the one this section received.
        i++;

        // The section's start y is the y shift that getY subtracts for its children.
        int l = dssection.getStartYPos();
        offset = new Offset((Offset) offsetStack.peek(), dssection.getX(), j);
        offsetStack.push(offset);
        List list = dssection.getChildren();
        if (list != null) {
            // Children are drawn from last to first.
            for (int i1 = list.size(); --i1 >= 0;) {
                JRObjectResult jrobjectresult = resolveReference((JRObjectResult) list.get(i1));
                drawObject(jrobjectresult, i, l);
            }
        }

        if (k != -1)
            sectionCursorY = k;

        offsetStack.pop();

        drawRectangleBorder(exportrectangle);
        writer.restoreState();
    }

    private void appendBody(DSBody dsbody, int i, int j)
            throws IOException, DocumentException, JRStopEngineException {
        appendContainer(dsbody, i, j);
    }

    private void drawParagraph(DSParagraph dsparagraph, int i, int j)
            throws IOException, DocumentException, JRStopEngineException {
        drawContainer(dsparagraph, i, j);
    }

    private void appendContainer(DSContainer dscontainer, int i, int j)
            throws IOException, DocumentException, JRStopEngineException {
        // The order is clip, fill, children, border, restore. The border follows the children so
        // it lies over them, and the clip keeps the children inside the container box.
        writer.saveState();
        ExportRectangle exportrectangle = createRectangle(dscontainer, i, j);
        writer.clipRect(exportrectangle.box.x, exportrectangle.box.y,
                exportrectangle.box.width, exportrectangle.box.height);
        fillRectangle(exportrectangle);

        drawContainer(dscontainer, i, j);

        drawRectangleBorder(exportrectangle);
        writer.restoreState();
    }

    private void drawContainer(DSContainer dscontainer, int i, int j)
            throws IOException, DocumentException, JRStopEngineException {
        // The pushed offset places the container. Its children are positioned relative to it and
        // shifted up by its start y through getY.
        Offset offset = new Offset((Offset) offsetStack.peek(),
                dscontainer.getX(), getY(dscontainer, j));
        offsetStack.push(offset);
        int k = dscontainer.getStartYPos();
        List list = ExportUtil.getContainerChildren(dscontainer);
        if (list != null) {
            for (int l = list.size(); --l >= 0;) {
                JRObjectResult jrobjectresult = resolveReference((JRObjectResult) list.get(l));
                drawObject(jrobjectresult, i, k);
            }
        }

        offsetStack.pop();
    }

    /**
     * Each cell rectangle is added to pendingBorders and drawn before its contents. Content is
     * clipped to the cell box.
     */
    private void drawRectCell(RectCell rectcell, Offset offset, int i, int j)
            throws JRStopEngineException, IOException, DocumentException {
        // box and box1 cover the same area; box1 is built from the cell origin with a zero
        // position.
        Box box = getBox(offset, rectcell.getX(), rectcell.getY(), rectcell.getWidth(), rectcell.getHeight());
        ExportRectangle exportrectangle = containerRectangle(rectcell, box);
        pendingBorders.add(exportrectangle);
        fillRectangle(exportrectangle);

        Offset offset1 = new Offset(offset, rectcell.getX(), rectcell.getY());
        Box box1 = getBox(offset1, 0, 0, rectcell.getWidth(), rectcell.getHeight());

        writer.saveState();
        writer.clipRect(box1.x, box1.y, box1.width, box1.height);

        while (rectcell.hasMoreChild()) {
            ContentCell contentcell = rectcell.nextChild();

            Offset offset2 = new Offset(offset1, contentcell.getX(), contentcell.getY());
            // Expand-marked content cells are not drawn here. drawExpandedCells draws them later,
            // after the merged cells and outside this cell's clip.
            if(contentcell.isExpand()){
              expandedCells.put(contentcell, offset2);
              continue;
            }
            drawCell(contentcell, offset2, i, j);
        }

        writer.restoreState();
    }
    
    private ExportRectangle containerRectangle(ContainerInfo info, Box box) {
        // Widths are converted to points, and styles pass through toLineStyle, which maps unknown
        // styles to 0. One shadow flag is used for all four sides.
        Color bgColor = info.getBackground();
        ExportRectangle rect = new ExportRectangle(box, bgColor);

        if (info.hasTopBorder()) {
            rect.setTopBorder(new ExportLineStyle(convertUnitToPoint(info.getTopBorderWidth()), toLineStyle(info
                    .getTopBorderStyle()), info.getTopBorderColor()));
        }
        if (info.hasBottomBorder()) {
            rect.setBottomBorder(new ExportLineStyle(convertUnitToPoint(info.getBottomBorderWidth()),
                    toLineStyle(info.getBottomBorderStyle()), info.getBottomBorderColor()));
        }
        if (info.hasLeftBorder()) {
            rect.setLeftBorder(new ExportLineStyle(convertUnitToPoint(info.getLeftBorderWidth()), toLineStyle(info
                    .getLeftBorderStyle()), info.getLeftBorderColor()));
        }
        if (info.hasRightBorder()) {
            rect.setRightBorder(new ExportLineStyle(convertUnitToPoint(info.getRightBorderWidth()),
                    toLineStyle(info.getRightBorderStyle()), info.getRightBorderColor()));
        }

        boolean shdw = info.hasShadow();
        rect.setShadow(shdw, shdw, shdw, shdw, info.getShadowColor(), shadow);

        // Only rows carry a fill pattern.
        if (info instanceof Row) {
            Row row  = (Row) info;
            FillPatternProperties props = FillPatternAdapter.ConvertProperties(row.getDSRow());
            rect.setFillPatternProperties(props);
        }
        return rect;
    }

    private void drawCell(ContentCell contentcell, Offset offset, int i, int j) throws JRStopEngineException,
            IOException, DocumentException {
        JRObjectResult jrobjectresult = contentcell.getSimpleObject();

         // The content offset is pushed for the object's own coordinates, while the clip box is
         // taken at the cell offset.
         this.offsetStack.push(new Offset(offset , contentcell.getContentX(),contentcell.getContentY()));

        Box box = getBox(offset, 0, 0, contentcell.getWidth(), contentcell.getHeight());
        writer.saveState();
        writer.clipRect(box.x, box.y, box.width, box.height);
        if (jrobjectresult instanceof DSField) {
            // A field with an empty or negative box is skipped. The offset and state are still
            // undone, so the pairs stay balanced.
            if (box.width <= 0 || box.height <= 0) {
                offsetStack.pop();
                writer.restoreState();
                return;
            }
            drawField((DSField) jrobjectresult, box, i, j);
        } else if (jrobjectresult instanceof DSParagraph) {
            // A paragraph's children are drawn one by one, last first, instead of the paragraph
            // container itself.
            List list = ExportUtil.getContainerChildren((DSParagraph) jrobjectresult);
            if (list != null) {
                for (int k = list.size(); --k >= 0;) {
                    JRObjectResult jrobjectresult1 = resolveReference((JRObjectResult) list.get(k));
                    drawObject(jrobjectresult1, i, j);
                }
            }
        } else {
            drawObject(resolveReference(jrobjectresult), i, j);
        }

        offsetStack.pop();
        writer.restoreState();
    }

    private void drawField(DSField dsfield, Box box, int i, int j) throws JRStopEngineException, IOException,
            DocumentException {
        Render render = exportCache.getRender(dsfield);
        if(render instanceof RenderHidden){
            render = null;
            return;
        }
        
        // Render types 4 through 11 are drawn here only when the field's ExportToPDF property is
        // true; any other type is always drawn.
        int k = dsfield.getRenderType();
        boolean isText = true;
        if (((k != 4 && k != 5 && k != 6 && k != 7 && k != 8 && k != 9 && k != 10 && k != 11) || CCUtil.getBooleanPropertyByName(dsfield,
                "ExportToPDF"))) {
            // The field's style comes from the template cache, with its formula-driven properties
            // read again.
            ExportRectFromV7 exportrectfromv7 = getBoxStyle(dsfield);
            Object obj[] = { exportrectfromv7, box };
            // A pair of field rectangle and box is stored here, so pendingBorders holds both
            // ExportRectangle entries and Object[] entries.
            pendingBorders.add(obj);
            // The background leaves room for the shadow. The pattern is drawn next, then the
            // render over both.
            fillBackground(exportrectfromv7.backgroundColor, exportrectfromv7.shadowed, box);

            drawPattern(dsfield, exportrectfromv7, box);
            // The render box uses the offset pushed by drawRectCell, so it starts at the content
            // origin.
            drawRender(render, i, getBox((Offset)offsetStack.peek(), 0, 0, dsfield.getWidth(), dsfield.getHeight()));
            // The render's cached state is released after drawing.
            render.clearCacheRender();
            render = null;

            // Link areas are added only when the style's hasLinks flag is set.
            if (exportrectfromv7.hasLinks)
                drawLinkArea(dsfield, box);
        }
    }

    private void drawExpandedCells(int i, int j) throws JRStopEngineException, IOException, DocumentException {
        // Cells are taken in Hashtable key order, not in table order.
        if (expandedCells.size() <= 0)
            return;
        Enumeration enumeration = expandedCells.keys();
        while (enumeration.hasMoreElements()) {
            ContentCell contentcell = (ContentCell) enumeration.nextElement();
            Offset offset = (Offset) expandedCells.get(contentcell);
            drawCell(contentcell, offset, i, j);
        }
    }

    private void checkStop() throws JRStopEngineException {
        ExportUtil.checkStop(_commu);
    }

    /** draws the borders of the rows and fields of the table just drawn, kept until its cells are done */
    private void flushTableBorders() {
        flushBackgroundBorders();
        flushPendingBorders();
    }

    /** draws the background and border of an object's box, under what is drawn in it */
    private void layoutBox(JRVisiableResult result, int x, int y) {
        ExportRectangle rect = createRectangle(result, x, y);
        fillRectangle(rect);
        drawRectangleBorder(rect);
    }

	private void drawCells(int offsetX, int offsetY) throws JRStopEngineException, IOException, DocumentException {
		// Merged cells are drawn after all rows, so they lie over the fills of the cells they
		// span. Their order follows the Hashtable keys.
		if (mergedCells.size() <= 0) {
			return;
		}
		Enumeration enumeration = mergedCells.keys();
		while (enumeration.hasMoreElements()) {
			RectCell cell = (RectCell) enumeration.nextElement();
			drawRectCell(cell, (Offset) mergedCells.get(cell), offsetX, offsetY);
		}
	}

	private void flushBackgroundBorders() {
		// Row top and bottom borders go first. The side borders from pendingBorders, cell borders
		// and field lines follow.
		for (int i = 0; i < backgroundList.size(); i++) {
			Object o = backgroundList.get(i);
			if (o instanceof ExportRectangle) {
				drawRectangleBorder((ExportRectangle) o);
			}
		}
	}

	private void flushPendingBorders() {
		for (int i = 0; i < pendingBorders.size(); i++) {
			Object o = pendingBorders.get(i);
			// Each entry is either a row or cell rectangle, or an Object[] pair of field style and
			// box from drawField.
			if (o instanceof ExportRectangle) {
				drawRectangleBorder((ExportRectangle) o);
			} else if (o instanceof Object[]) {
				Object[] pair = (Object[]) o;
				drawLines((ExportRectFromV7) pair[0], (Box) pair[1]);
			}
		}
	}

	private ExportRectangle createRectangle(JRVisiableResult result, int offsetX, int offsetY) {
		// The box comes from getResultBox at the current offset; buildRectangle adds the
		// background, borders, shadow and fill pattern.
		return buildRectangle(result, getResultBox(result, (Offset) offsetStack.peek(), offsetX, offsetY));
	}

	private ExportRectangle buildRectangle(JRVisiableResult result, Box box) {
		Color background = CCUtil.getColorPropertyByName(result, "Background");
		ExportRectangle rectangle = new ExportRectangle(box, background);
		// Border joint and corner radius are read only for object type 45, which getY treats as a
		// DSSubReport.
		if (result.getObjectType() == 45) {
			int borderJoint = CCUtil.getIntPropertyByName(result, "BorderJoint");
			float radius = convertUnitToPoint(CCUtil.getFloatPropertyByName(result, "RoundJointRadius"));
			rectangle.setBorderJoint(borderJoint);
			rectangle.setRoundJointRadius(radius);
		}
		int[] lineStyles = new int[4];
		float[] widths = new float[4];
		Color[] colors = new Color[4];
		int i = 4;
		// Index 0 is the top side, 1 left, 2 bottom and 3 right, matching the setters below.
		while (--i >= 0) {
			lineStyles[i] = toLineStyle(CCUtil.getIntPropertyByName(result, BORDERLINENAME[i]));
			widths[i] = convertUnitToPoint(CCUtil.getIntPropertyByName(result, NEWBORDERWIDTH[i]));
			colors[i] = CCUtil.getColorPropertyByName(result, NEWBORDERCOLOR[i]);
		}
		Object o = null;
		// A side gets a border only with a nonzero style, a color and a positive width. Otherwise
		// it stays null and is not drawn.
		if (lineStyles[1] != 0 && colors[1] != null && widths[1] > 0.0F) {
			rectangle.setLeftBorder(new ExportLineStyle(widths[1], lineStyles[1], colors[1]));
		}
		if (lineStyles[0] != 0 && colors[0] != null && widths[0] > 0.0F) {
			rectangle.setTopBorder(new ExportLineStyle(widths[0], lineStyles[0], colors[0]));
		}
		if (lineStyles[3] != 0 && colors[3] != null && widths[3] > 0.0F) {
			rectangle.setRightBorder(new ExportLineStyle(widths[3], lineStyles[3], colors[3]));
		}
		if (lineStyles[2] != 0 && colors[2] != null && widths[2] > 0.0F) {
			rectangle.setBottomBorder(new ExportLineStyle(widths[2], lineStyles[2], colors[2]));
		}
		boolean shadowed = CCUtil.getBooleanPropertyByName(result, "Shadow");
		rectangle.setShadow(shadowed, shadowed, shadowed, shadowed,
				CCUtil.getColorPropertyByName(result, "ShadowColor"), shadow);
		// Fill patterns apply only to sections, table rows and bodies, and only when the pattern
		// is not a plain color.
		if (result instanceof DSSection || result instanceof DSTableRow || result instanceof DSBody) {
			FillPatternProperties properties = FillPatternAdapter.ConvertProperties(result);
			if (properties.getFillPatternType() != FillPatternProperties.FILL_COLOR) {
				rectangle.setFillPatternProperties(properties);
			}
		}
		return rectangle;
	}

	// unknown line styles are traced and treated as no line
	private int toLineStyle(int style) {
		switch (style) {
			case 0:
				return 0;
			case 1:
				return 1;
			case 2:
				return 2;
			case 3:
				return 3;
			case 4:
				return 4;
			case 5:
				return 5;
			default:
				if (JRLog.isTrace(3)) {
					JRLog.trace(3, 3401002, new Integer(style));
				}
				return 0;
		}
	}

	private void drawSubReport(DSSubReport report, int offsetX, int offsetY) throws IOException, DocumentException,
			JRStopEngineException {
		// An invisible subreport is skipped entirely, before any state is saved.
		boolean subReportInvisible = CCUtil.getSubReportInvisible(report, "Invisible");
		int startYPos = report.getStartYPos();
		if (subReportInvisible) {
			return;
		}
		writer.saveState();
		ExportRectangle rectangle = createRectangle(report, offsetX, offsetY);
		// A round border joint clips to the rounded outline, so children do not show in the
		// corners.
		if (rectangle.borderJoint == BorderProperties.BORDERJOINT_ROUND) {
			writer.clipRoundRect(rectangle.box.x, rectangle.box.y, rectangle.box.width, rectangle.box.height,
					rectangle.roundJointRadius);
		} else {
			writer.clipRect(rectangle.box.x, rectangle.box.y, rectangle.box.width, rectangle.box.height);
		}
		fillRectangle(rectangle);
		// The pushed offset is the subreport's position, and its children are laid out relative to
		// it.
		offsetStack.push(new Offset((Offset) offsetStack.peek(), report.getX(), getY(report, offsetY)));
		// The subreport's own start position takes the place of flagCount for its children.
		drawChildren(ExportUtil.getContainerChildren(report), offsetX, startYPos);
		offsetStack.pop();
		drawRectangleBorder(rectangle);
		writer.restoreState();
	}

	Box drawTableBackground(DSTable table, int offsetX, int offsetY, Offset offset) {
		// Returns the table's box in points. drawChildren keeps its width and passes the box to
		// drawColumns.
		Box box = getResultBox(table, offset, offsetX, offsetY);
		Color background = CCUtil.getColorPropertyByName(table, "Background");
		if (background != null) {
			writer.fillRect(box.x, box.y, box.width, box.height, background);
		}
		if (CCUtil.getBooleanPropertyByName(table, "ShowBorder")) {
			// The table border is not drawn here; it is queued in cacheVector and drawn later as a
			// thin black line.
			cacheVector.addElement(new GeoBdrInfo(box.x, box.y, box.width, box.height, 23, Color.black,
					1.0F, 1, -1, -1, -1));
		}
		return box;
	}

	void drawColumns(Vector columns, int offsetX, Box box) {
		Object o = null;
		Object p = null;
		// Column x comes from the page-origin offset at the bottom of offsetStack plus the x
		// shift, converted and then added to the table box's left edge.
		Offset offset = (Offset) offsetStack.elementAt(0);
		float y = box.y;
		float height = box.height;
		// backgrounds first, so that no column background covers a border line
		for (int k = 0; k < columns.size(); k++) {
			DSColumn column = (DSColumn) columns.elementAt(k);
			float x = convertUnitToPoint(column.getX() + offset.dx + offsetX) + box.x;
			float width = convertUnitToPoint(column.getWidth());
			Color background = CCUtil.getColorPropertyByName(column, "Background");
			if (background != null) {
				writer.fillRect(x, y, width, height, background);
			}
		}
		for (int k = 0; k < columns.size(); k++) {
			DSColumn column = (DSColumn) columns.elementAt(k);
			float x = convertUnitToPoint(column.getX() + offset.dx + offsetX) + box.x;
			float width = convertUnitToPoint(column.getWidth());
			// A column with ShowBorder gets only a 1-point black line at its right edge, drawn
			// after all column backgrounds.
			if (CCUtil.getBooleanPropertyByName(column, "ShowBorder")) {
				writer.drawLine(x + width, y, x + width, y + height, 1.0F, 1,
						Color.black);
			}
		}
	}

	private void drawMultiValueContainer(DSMultiValueContainer container, int offsetX, int offsetY) throws IOException,
			DocumentException {
		// Uses the same frame as the other containers, but the content is the container's render,
		// drawn under an offset at its position.
		writer.saveState();
		ExportRectangle rectangle = createRectangle(container, offsetX, offsetY);
		writer.clipRect(rectangle.box.x, rectangle.box.y, rectangle.box.width, rectangle.box.height);
		fillRectangle(rectangle);
		offsetStack.push(new Offset((Offset) offsetStack.peek(), container.getX(), getY(container, offsetY)));
		drawRender(container.getRender(), offsetX, null);
		offsetStack.pop();
		drawRectangleBorder(rectangle);
		writer.restoreState();
	}

	private void drawMap(DSMap map, int offsetX, int offsetY) throws JRStopEngineException {
		writer.saveState();
		Box box = getResultBox(map, (Offset) offsetStack.peek(), offsetX, offsetY);
		writer.clipRect(box.x, box.y, box.width, box.height);
		JReportMap reportMap = new JReportMap();
		// Outside print mode the map is drawn as one image; in print mode the map paints itself as
		// vector graphics.
		if (!simPrintMode) {
			Image mapImage = reportMap.getMapImage(map);
			if (mapImage != null) {
				drawResultImage(map, mapImage, box.x, box.y, box.width, box.height);
			}
		} else {
			reportMap.setProperty(map);
			reportMap.setBounds(map.getBounds());
			reportMap.createChildren(map);
			// The graphics surface is at least page-sized, so the transformed painting is not cut
			// off by the surface.
			Graphics2D graphics = writer.getGraphics(pageWidth > box.width ? pageWidth : box.width,
					pageHeight > box.height ? pageHeight : box.height);
			// map painting works in screen resolution, the page in points
			AffineTransform transform = new AffineTransform();
			// The scale maps screen resolution to points, and the translation is given in screen
			// units so that after scaling it lands at the box corner. With a resolution of 96 the
			// scale is 0.75, and a box at x 72 points is translated by 96.
			transform.scale(72.0F / Unit.getResolution(), 72.0F / Unit.getResolution());
			transform.translate(box.x * Unit.getResolution() / 72.0F,
					box.y * Unit.getResolution() / 72.0F);
			graphics.setTransform(transform);
			reportMap.paint(graphics);
			graphics.dispose();
		}
		// Map children are positioned from the raw map position, and only DSField children of
		// DSArea children get link areas; no other child is drawn here.
		offsetStack.push(new Offset((Offset) offsetStack.peek(), map.getX(), map.getY()));
		List containerChildren = ExportUtil.getContainerChildren(map);
		if (containerChildren != null) {
			int size = containerChildren.size();
			while (--size >= 0) {
				JRObjectResult child = resolveReference((JRObjectResult) containerChildren.get(size));
				if (child instanceof DSArea) {
					List areaChildren = ExportUtil.getContainerChildren((DSArea) child);
					int areaSize = areaChildren.size();
					while (--areaSize >= 0) {
						JRObjectResult areaChild = resolveReference((JRObjectResult) areaChildren.get(areaSize));
						if (areaChild instanceof DSField) {
							DSField field = (DSField) areaChild;
							drawLinkArea(field, getResultBox(field, (Offset) offsetStack.peek(), offsetX, offsetY));
						}
					}
				}
			}
		}
		offsetStack.pop();
		writer.restoreState();
	}

	private void drawGoogleMap(DSGMap map, int offsetX, int offsetY) {
		writer.saveState();
		Box box = getResultBox(map, (Offset) offsetStack.peek(), offsetX, offsetY);
		writer.clipRect(box.x, box.y, box.width, box.height);
		// A missing image leaves only the clipped, empty box.
		Image mapImage = new JReportGoogleMap().getMapImage(map);
		if (mapImage != null) {
			drawResultImage(map, mapImage, box.x, box.y, box.width, box.height);
		}
		writer.restoreState();
	}

	/**
	 * A picture whose bytes are kept in its database column is drawn from those bytes, inside its
	 * border and shadow; any other picture from its image, a linked file when noImageCompress is
	 * set.
	 */
	void drawPicture(DSPicture picture, int offsetX, int offsetY) throws JRStopEngineException {
		// Only a picture of a column holds its bytes in the record; the others are linked images.
		DbBinary oDbBinary = picture.getPropertyByName("ColumnName") == null ? null
				: CCUtil.getDbBinaryPropertyByName(picture, "ColumnName");
		if (oDbBinary != null && !oDbBinary.isNull()) {
			Box hyperlinkbox = getResultBox(picture, (Offset)offsetStack.peek(), offsetX, offsetY);
			Box box = new Box(hyperlinkbox.x, hyperlinkbox.y, hyperlinkbox.width, hyperlinkbox.height);
			// The border width is converted to points and used as the inset of the image.
			int old_width = Unit.convertUnitToPixel(CCUtil.getIntPropertyByName(picture, "BorderWidth"), 72);
			boolean hasShadow = CCUtil.getBooleanPropertyByName(picture, "Shadow");

			//Border properties
			int borderWidth[] = new int[4];
			// borderSum adds up the four line settings; any positive sum counts as having a
			// border.
			int borderSum = 0;
			for (int i = 4;--i >= 0;) 
			{
				borderWidth[i] = CCUtil.getIntPropertyByName(picture, BORDERLINENAME[i]);
				borderSum += borderWidth[i];
			}
		
			if(!oDbBinary.isNull())
			{
				byte abBuf[] = oDbBinary.get();	
				// MediaType must hold an Integer. Media type 2 may be replaced by 1, 4 or 0
				// according to the leading bytes; other types stay as they are.
				int iMediaType = (Integer)picture.getPropertyByName("MediaType").getObject(); 
				if(abBuf != null)
				{ 
					// Adjust the media type by the leading bytes of the data
			        if(iMediaType == 2)
			        {
	                    if (abBuf[0] == 66 && abBuf[1] == 77)
	                        iMediaType = 1;//BMP                   
	                    else if(abBuf[0] == 71 && abBuf[1] == 73 && abBuf[2] == 70)
	                    	iMediaType = 4;//GIF
	                    else if(abBuf[0] == -1 && abBuf[1] == -40 && abBuf[2] == -1 && abBuf[3] == -32 )
	                    	iMediaType = 0;//JPEG	                    			            	
			        }
				
	                // GIF and JPEG data are handed to the writer as bytes, while BMP data is
	                // decoded first. Other media types draw no image but still get borders.
	                if(iMediaType == 4 || iMediaType == 0) 
	                {
						Image image = PDFWriter.instance.createImage(abBuf);

						if(borderSum>0)
						{
							// The image is inset by the border width on all sides: a 100 by 50 box
							// with width 2 becomes 96 by 46 at x + 2, y + 2.
							hyperlinkbox.x += old_width;
							hyperlinkbox.y +=old_width;
							hyperlinkbox.width -= (old_width << 1);
							hyperlinkbox.height -= (old_width << 1);
						}
						// With a shadow, the image also gives up the shadow width on the right and
						// at the bottom.
						drawResultImage(picture, image, hyperlinkbox.x, hyperlinkbox.y, hasShadow ? hyperlinkbox.width - shadow: hyperlinkbox.width, hasShadow ? hyperlinkbox.height - shadow: hyperlinkbox.height);
	                }
					else if(iMediaType == 1)
					{
				        ByteArrayInputStream baos = new ByteArrayInputStream(abBuf);
						BitmapReader bitmap = BitmapReader.loadFromBMP(new DataInputStream(baos));					
						if(bitmap != null)
						{
							Image image = PDFWriter.instance.createImage(bitmap.getMemImgSrc());						
							ExportUtil.waitImage(image);
						
							if(borderSum>0)
							{
								hyperlinkbox.x += old_width;
								hyperlinkbox.y +=old_width;
								hyperlinkbox.width -= (old_width << 1);
								hyperlinkbox.height -= (old_width << 1);
							}
					
							drawResultImage(picture, image, hyperlinkbox.x, hyperlinkbox.y, hasShadow ? hyperlinkbox.width - shadow: hyperlinkbox.width, hasShadow ? hyperlinkbox.height - shadow: hyperlinkbox.height);
						}
					}
				}
			}
		
			// Borders and shadow use the box copied before the inset, so they surround the image.
			if(borderSum>0)
			{							
				Color borderColor = CCUtil.getColorPropertyByName(picture, "BorderColor");
				if(hasShadow)
				{
					Color shadowColor = CCUtil.getColorPropertyByName(picture, "ShadowColor");
					drawBorderLines(box, null, borderColor, old_width, borderWidth, hasShadow, hasShadow, hasShadow, hasShadow, shadowColor, shadow);
				} 
				else
					drawBorderLines(box, null, borderColor, old_width, borderWidth, false, false, false, false, null, shadow);
			} 
			else if(hasShadow)
			{ 
				Color shadowColor = CCUtil.getColorPropertyByName(picture, "ShadowColor");
				drawBorderLines(box, null, null, 0, null, hasShadow, hasShadow, hasShadow, hasShadow, shadowColor, shadow);
			} 
			else
			{
				drawBorderLines(box, null, null, 0 , null, false, false, false, false, null, shadow);
			}
		} else {
			Box box = getResultBox(picture, (Offset) offsetStack.peek(), offsetX, offsetY);
			ImageInfo image = imageEngine.getImage(noImageCompress, true, picture);
			// The image keeps its own position and size inside the clipped picture box, both
			// converted to points.
			if (image != null) {
				Image awtImage = image.getImage();
				int width = image.getWidth();
				int height = image.getHeight();
				int imageX = Unit.convertUnitToPixel(image.getX(), 72);
				int imageY = Unit.convertUnitToPixel(image.getY(), 72);
				int imageWidth = Unit.convertUnitToPixel(width, 72);
				int imageHeight = Unit.convertUnitToPixel(height, 72);
				this.writer.saveState();
				this.writer.clipRect(box.x, box.y, box.width, box.height);
				if (awtImage != null) {
					drawResultImage(picture, awtImage, box.x + imageX, box.y + imageY,
							imageWidth, imageHeight);
				}
			}
			// The link area covers the whole picture box, even when no image was produced.
			drawLinkArea(picture, box);
			// The clip was saved only when image is not null, so restoreState is conditioned the
			// same way.
			if (image != null)
				this.writer.restoreState();
		}
	}

	void drawResultImage(JRVisiableResult result, Image image, float x, float y, float width, float height) {
		String imageId = null;
		// The image is waited for before drawing. Only pictures get an id, which lets the writer
		// share one stored image among pictures of the same template.
		ExportUtil.waitImage(image);
		if (result instanceof DSPicture) {
			imageId = getImageId(result, image);
		}
		writer.drawImage(image, x, y, width, height, imageId);
	}

	private String getImageId(JRVisiableResult result, Image image) {
		// Ids are cached per template, so the first image drawn for a template decides the id that
		// later pictures of it reuse.
		DSTemplatible template = result.getTemplate();
		Object o = imageMap.get(template);
		if (o != null) {
			return o.toString();
		}
		String imgID = writer.getImgID(image);
		// a picture name set by a formula may differ per record, so it is not shared
		if (!CCUtil.isChangeByFormularProperty(result, "PictureName")) {
			imageMap.put(template, imgID);
		}
		return imgID;
	}

	void drawParagraphText(DSParagraphText text, int offsetX, int offsetY) throws IOException, DocumentException {
		String content = text.getText();
		if (content != null) {
			Box box = getResultBox(text, (Offset) offsetStack.peek(), offsetX, offsetY);
			Color background = CCUtil.getColorPropertyByName(text, "Background");
			// The background is filled even for blank text; text is drawn only when something
			// remains after trimming.
			if (background != null) {
				writer.fillRect(box.x, box.y, box.width, box.height, background);
			}
			if (content.trim().length() > 0) {
				Color foreground = CCUtil.getColorPropertyByName(text, "Foreground");
				String fontFace = CCUtil.getStringPropertyByName(text, "FontFace");
				boolean unicodeFont = isEmbeddedFont(fontFace);
				int superSub = CCUtil.getIntPropertyByName(text, "SupersubScript") == 0 ? 0 : 1;
				float size = CCUtil.getIntPropertyByName(text, "FontSize");
				// Superscript and subscript text is drawn at two thirds of its size, so size 12
				// becomes 8 before conversion to points.
				if (superSub != 0) {
					size = size * 2.0F / 3.0F;
				}
				float fontSize = toPoints(size);
				int fontStyle = getFontStyleBoldItalic(text, fontFace);
				PDFFont font = new PDFFont(fontFace, fontStyle, fontSize);
				boolean strikeOut = CCUtil.getBooleanPropertyByName(text, "StrikeOut");
				int strikeoutStyle = 0;
				Color strikeoutColor = null;
				if (strikeOut) {
					// Strikeout style 0 becomes 1 and style 1 becomes 5; other values pass through
					// unchanged.
					strikeoutStyle = CCUtil.getIntPropertyByName(text, "StrikeoutStyle");
					if (strikeoutStyle == 0) {
						strikeoutStyle = 1;
					} else if (strikeoutStyle == 1) {
						strikeoutStyle = 5;
					}
					strikeoutColor = CCUtil.getColorPropertyByName(text, "StrikeoutlineColor");
				}
				boolean underline = CCUtil.getBooleanPropertyByName(text, "Underline");
				int underlineStyle = 0;
				Color underlineColor = null;
				if (underline) {
					// The underline style is renumbered by mapParagraphStyle.
					underlineStyle = mapParagraphStyle(text, CCUtil.getIntPropertyByName(text, "UnderlineStyle"));
					underlineColor = CCUtil.getColorPropertyByName(text, "UnderlineColor");
				}
				ExportTextStyle style = new ExportTextStyle(foreground, font, unicodeFont);
				style.setUnderline(underline, underlineStyle, underlineColor);
				style.setStrikethrough(strikeOut, strikeoutStyle, strikeoutColor);
				// this paragraph alignment places every word at its own position
				if (CCUtil.getIntPropertyByName((DSParagraph) text.getParent(), PropertyNameConstant.getNameByID(979))
						== 3) {
					// Each word is drawn at its stored position. With no words, the whole text is
					// drawn as one string below.
					int wordCount = text.getWords().size();
					if (wordCount > 0) {
						for (int k = 0; k < wordCount; k++) {
							String word = reorderBidi((String) text.getWords().elementAt(k));
							float x = box.x + convertUnitToPoint(text.getWordsPosition()[k] + text.getTextX());
							float y = box.y + convertUnitToPoint(text.getTextY());
							drawText(new ExportText(word, x, y, style));
						}
						return;
					}
				}
				String s = reorderBidi(content);
				float x = box.x + convertUnitToPoint(text.getTextX());
				float y = box.y + convertUnitToPoint(text.getTextY());
				drawText(new ExportText(s, x, y, style));
			}
		}
	}

	void drawField(DSField field, int offsetX, int offsetY, String s) throws IOException, DocumentException, JRStopEngineException {
		Render render = exportCache.getRender(field);
		if (render instanceof RenderHidden) {
			Object o = null;
			return;
		}
		int renderType = field.getRenderType();
		int k = 1;
		// render types 4 to 13 are only drawn when exporting to PDF is enabled on the field
		if (renderType != 4 && renderType != 5 && renderType != 6 && renderType != 7 && renderType != 8
				&& renderType != 9 && renderType != 10 && renderType != 11 && renderType != 12 && renderType != 13
				|| CCUtil.getBooleanPropertyByName(field, "ExportToPDF")) {
			// A field with an empty box draws nothing, not even its drill link.
			Box box = getResultBox(field, (Offset) offsetStack.peek(), offsetX, offsetY);
			if (!(box.width <= 0.0F) && !(box.height <= 0.0F)) {
				// The order inside the clip is background, pattern, render under the field's own
				// offset, borders, hyperlink area, then the drill file link.
				writer.saveState();
				writer.clipRect(box.x, box.y, box.width, box.height);
				ExportRectFromV7 v = getBoxStyle(field);
				fillBackground(v.backgroundColor, v.shadowed, box);
				drawPattern(field, v, box);
				offsetStack.push(new Offset((Offset) offsetStack.peek(), field.getX(), getY(field, offsetY)));
				drawRender(render, offsetX, box);
				render.clearCacheRender();
				Object o = null;
				offsetStack.pop();
				drawLines(v, box);
				if (v.hasLinks) {
					drawLinkArea(field, box);
				}
				if (s != null) {
					// Only the part after the last backslash is linked, so "dir\rep_A.pdf" links
					// "rep_A.pdf".
					if (s.lastIndexOf("\\") != -1) {
						s = s.substring(s.lastIndexOf("\\") + 1, s.length());
					}
					writer.drawFileLink(s, box.x, box.y, box.width, box.height);
				}
				writer.restoreState();
				return;
			}
			return;
		}
	}

	void fillBackground(Color color, boolean shadowed, Box box) {
		if (color != null) {
			// leave room for the shadow
			if (shadowed) {
				writer.fillRect(box.x, box.y, box.width - shadow, box.height - shadow, color);
			} else {
				writer.fillRect(box.x, box.y, box.width, box.height, color);
			}
		}
	}

    void drawPattern(DSField dsObj, ExportRectFromV7 border, Box rect) {
        // The pattern area is the box less the border lines and the shadow. Index 0 is top, 1
        // left, 2 bottom and 3 right, and a style-5 side takes three widths. A box at 10, 20 sized
        // 100 by 50 with width 1 and single lines becomes 11, 21, 98 by 48; a style-5 top makes it
        // 11, 23, 98 by 46.
        int[] dlines=border.borderStyle;
        float bwidth=border.borderWidth;
        if(border.patternStyle!=0){
            float x=rect.x,y=rect.y,width=rect.width,height=rect.height;
            float x1,y1,h1,w1;
            x1=y1=h1=w1=bwidth;
            if(border.borderCount>0){
                // a border line of style 5 takes three times the border width
                if(dlines[0]==5) x1=3*x1;
                if(dlines[1]==5) y1= 3*y1;
                if(dlines[2]==5) h1= 3*h1;
                if(dlines[3]==5) w1= 3*w1;
                x=x+y1;
                y=y+x1;
                width=width-(y1+w1);
                height=height-(x1+h1);

            }
            if(border.hasShadow){
                width=width-shadow;
                height=height-shadow;

            }

            Color co= CCUtil.getColorPropertyByName(dsObj,"PatternColor");

            drawPattern(new Box( x, y , width , height),co, border.patternStyle);
        }

    }

    void drawLines(ExportRectFromV7 border, Box rect) {
        boolean topShadow,bottomShadow,leftShadow,rightShadow;
        // One shadow flag goes to all four sides; color, width and styles come from the field
        // style.
        topShadow=bottomShadow=rightShadow=leftShadow=border.hasShadow;

		drawBorderLines(rect, null, border.borderColor, border.borderWidth,
				border.borderStyle, leftShadow, topShadow, rightShadow, bottomShadow,
				border.shadowColor, shadow);
    }

    private ExportRectFromV7 getBoxStyle(DSField dsobj) {
        DSTemplatible dsTempable = dsobj.getTemplate();
        
        // A cached style is copied, so changes made for this object do not reach the cache.
        Object rb = boxStyleCache.get(dsTempable);
        
        if(rb!=null){
            ExportRectFromV7 border = new ExportRectFromV7((ExportRectFromV7) rb);
            
            Vector vc=border.getPropsChangedBy();
            if(vc!=null){
                int size=vc.size();
                if(size>0){
                    int[] borders;
                    for(int i=0;i<size;i++){
                        // The codes come from addBoxChanges: 1 line styles, 2 shadow, 3 shadow
                        // color, 4 border color, 5 border width, 6 background, 7 hyperlink flag.
                        // Properties without a code keep the cached value.
                        switch((Integer)vc.get(i)){
                        case 1:
                            borders=new int[4];
                            int bcount=0;
                            for (int i1 = 3; i1 >= 0; i1--) {
                                borders[i1]= CCUtil.getIntPropertyByName(dsobj, BORDERLINENAME[i1]);
                                bcount += borders[i1];
                            }
                            border.setBorderCount(bcount);
                            border.setBorderStyle(borders);
                            break;
                        case 2:
                            boolean hasShahow = CCUtil.getBooleanPropertyByName(dsobj,"Shadow");
                            border.setHasShadow(hasShahow);
                            break;
                        case 3:
                            Color shadowColor= CCUtil.getColorPropertyByName(dsobj, "ShadowColor");
                            border.setShadowColor(shadowColor);
                            break;
                        case 4:
                            Color borderColor = CCUtil.getColorPropertyByName(dsobj, "BorderColor");
                            border.setBorderColor(borderColor);
                            break;
                        case 5:
                            float lineWidth = CCUtil.getIntPropertyByName(dsobj, "BorderWidth");
                            border.setBorderWidth(convertUnitToPoint(lineWidth));
                            break;
                        case 6:
                            Color bgColor = CCUtil.getColorPropertyByName(dsobj, "Background");
                            border.setBackground(bgColor);
                            break;
                        case 7:
                            boolean enablelink=CCUtil.getBooleanPropertyByName(dsobj, "EnableHyperlinkOnPDF");
                            border.setEnablelink(enablelink);
                        
                        }
                    }
                }
                
                
            }
            return border;
        }

        int[] borders=new int[4];
        int bcount=0;
        // For the first object of a template, every property is read, the formula-driven ones are
        // recorded, and the result is cached.
        for (int i = 3; i >= 0; i--) {
            borders[i]= CCUtil.getIntPropertyByName(dsobj, BORDERLINENAME[i]);
            bcount += borders[i];

        }


        boolean hasShahow = CCUtil.getBooleanPropertyByName(dsobj,"Shadow");
        Color shadowColor= CCUtil.getColorPropertyByName(dsobj, "ShadowColor");
        Color borderColor = CCUtil.getColorPropertyByName(dsobj, "BorderColor");
        float lineWidth = CCUtil.getIntPropertyByName(dsobj, "BorderWidth");
        float width_default=convertUnitToPoint(lineWidth);
        Color bgColor = CCUtil.getColorPropertyByName(dsobj, "Background");
        int patternStyle= CCUtil.getIntPropertyByName(dsobj, "PatternStyle");
        boolean enablelink=CCUtil.getBooleanPropertyByName(dsobj, "EnableHyperlinkOnPDF");
        ExportRectFromV7 border= new ExportRectFromV7(bgColor,width_default,borders,borderColor,bcount,patternStyle);
        border.setShadow(hasShahow, shadowColor);
        border.setEnablelink(enablelink);
        addBoxChanges(dsobj, border);
        boxStyleCache.put(dsTempable, border);
        return border;

    }
    
    private void addBoxChanges(DSField dsobj, ExportRectFromV7 temp) {
        // Marks which properties are set by formulas and so may differ between objects of the
        // template; getBoxStyle reads only those again.
        if(CCUtil.isChangeByFormularProperty(dsobj, "TopLine")||
                CCUtil.isChangeByFormularProperty(dsobj, "LeftLine")||
                CCUtil.isChangeByFormularProperty(dsobj, "BottomLine")||
                CCUtil.isChangeByFormularProperty(dsobj, "RightLine")
                ){
            temp.addPropsChangedBy(1);
        }
        if(CCUtil.isChangeByFormularProperty(dsobj, "Shadow")){
            temp.addPropsChangedBy(2);
        }
        if(CCUtil.isChangeByFormularProperty(dsobj, "ShadowColor")){
            temp.addPropsChangedBy(3);
        }
        if(CCUtil.isChangeByFormularProperty(dsobj, "BorderColor")){
            temp.addPropsChangedBy(4);
        }
        if(CCUtil.isChangeByFormularProperty(dsobj, "BorderWidth")){
            temp.addPropsChangedBy(5);
        }
        if(CCUtil.isChangeByFormularProperty(dsobj, "Background")){
            temp.addPropsChangedBy(6);
        }
        if(CCUtil.isChangeByFormularProperty(dsobj, "EnableHyperlinkOnPDF")){
            temp.addPropsChangedBy(7);
        }
        
    }

    private void drawRender(Render render, int level, Box rect)
            throws IOException, DocumentException {

        // Text renders get the field box for right alignment. Images, bar codes and all other
        // renders are placed from the render's own position.
        if (render instanceof RenderText) {
            drawText((RenderText)render, rect);
        } else if (render instanceof RenderImage) {
            drawImageRender(render, level);
        } else if (render instanceof RenderBarCode) {
            drawBarCode((RenderBarCode)render, level);
        } else {
            drawRenderShape(render, level);
        }
    }

    private void drawRenderShape(Render render, int level) {
        Offset offset = (Offset) offsetStack.peek();
        Box r = getRenderBox(render, offset, level);
        // The box is moved in by 0.75 point on the left and 0.5 point at the top, and shrunk by
        // the same amounts.
        r.x = (float) (r.x + 0.75);
        r.y = (float) (r.y + 0.5);
        r.width = (float) (r.width - 0.75);
        r.height = (float) (r.height - 0.5);
        if (!simPrintMode) {
            ImageInfo imageinfo = imageEngine.getImage(noImageCompress,true,render);
            if (imageinfo != null) {               
                Image img = imageinfo.getImage();
                if (img == null) {
                    return;
                }
                // Image buttons and ranks draw their image at its own position and natural size,
                // converted from the saved resolution. Other renders stretch the image over the
                // box.
                if (render instanceof RenderImageButton || render instanceof RenderRank) {
                    int x = Unit.convertUnitToPixel(imageinfo.getX(),72);
                    int y = Unit.convertUnitToPixel(imageinfo.getY(),72);
                    int width = Unit.convertTwoRes(imageinfo.getWidth(),savedResolution,72);
                    int height = Unit.convertTwoRes(imageinfo.getHeight(),savedResolution,72);
                    drawResultImage(render.getParent(),img, r.x + x, r.y + y,
                        Unit.convertUnitToPixel(width), Unit.convertUnitToPixel(height));
                } else {
                    drawResultImage(render.getParent(),img, r.x, r.y, r.width, r.height);
                }
            }
        } else {

            // In print mode the render paints into a vector surface of at least page size, scaled
            // from screen resolution to points and moved to the box.
            Rectangle rectFromRender = new Rectangle(Unit.convertUnitToPixel(render.getWidth()), Unit.convertUnitToPixel(render.getHeight()));
            render.setPaintCalledByField(false);
            Graphics2D g = writer.getGraphics(pageWidth>rectFromRender.width?pageWidth:rectFromRender.width, pageHeight>rectFromRender.height?pageHeight:rectFromRender.height);
            AffineTransform af=new AffineTransform();
            af.scale( 72.0F/Unit.getResolution(), 72.0F/Unit.getResolution());
            af.translate(Unit.getResolution()*r.x/72,Unit.getResolution()*r.y/72);
            g.setTransform(af);
            render.paint(g);
            g.dispose();
        }

    }
    private void drawBarCode(RenderBarCode barcode, int level) {
        
        // Bar codes take the same path as render shapes.
        drawRenderShape(barcode, level);
    }
    private void drawImageRender(Render render, int level) {
        Offset offset = (Offset) offsetStack.peek();
        Box r = getRenderBox(render, offset, level);
        // Images are clipped to the render box and drawn at their own offset and size; without
        // image info nothing is drawn.
        ImageInfo imageinfo = imageEngine.getImage(noImageCompress,true,render);
        Image img = null;
        if (imageinfo != null) {
            img = imageinfo.getImage();
            int x = Unit.convertUnitToPixel(imageinfo.getX(),72);
            int y = Unit.convertUnitToPixel(imageinfo.getY(),72);
            int width = Unit.convertUnitToPixel(imageinfo.getWidth(),72);
            int height =  Unit.convertUnitToPixel(imageinfo.getHeight(),72);
            writer.beginClip();

            writer.clipRect(r.x, r.y, r.width, r.height);

            if (img != null) {
                drawResultImage(render.getParent(), img, r.x + x, r.y + y,
            width, height);
            }
            writer.endClip();
        }
    }

    private Dimension imageSize(Image img) {
        // Converts the image's pixel size from screen resolution to points.
        int x = Unit.convertTwoRes(img.getWidth(null), Unit.getResolution(), 72);
        int y = Unit.convertTwoRes(img.getHeight(null), Unit.getResolution(), 72);
        return new Dimension(x, y);
    }

    private Image loadRenderImage(Render render) {
        Image img = null;
        // Image, image button and rank renders take their image from imageEngine, and other
        // renders supply it themselves. In either case the image is waited for.
        if (render instanceof RenderImage || render instanceof RenderImageButton|| render instanceof RenderRank) {
            ImageInfo imageinfo = imageEngine.getImage(noImageCompress,true,render);
            img = imageinfo.getImage();
        } else {
            img = render.getImage();
        }
        ExportUtil.waitImage(img);
        return img;
    }

    private void drawText(RenderText render, Box rect) throws IOException, DocumentException {

        Offset offset = (Offset) offsetStack.peek();
        DSField dsField = render.getParent();
        // The style is the template's cached style, with formula-driven properties read again.
        ExportTextStyle temp=getTextStyle(dsField);
        Vector vec = render.getVLines();
        int[][] lineEveryPos = render.getEveryLinePos();
        // Without lines or without positions there is nothing to draw.
        if (vec == null || lineEveryPos == null)
            return;
        int vecSize = vec.size();
        for (int i = 0; i < vecSize; i++) {

            String tmp = (String) vec.get(i);
            String str = reorderBidi(tmp);
            // Each line has its own position relative to the current offset, and the margins are
            // added after conversion.
            float xf = convertUnitToPoint(lineEveryPos[i][0] + offset.dx)+blackCount;
            
            float yf = convertUnitToPoint(lineEveryPos[i][1] + offset.dy)+flagCount;
            ExportText t = new ExportText(str, xf, yf, temp);
            drawAlignedText(t,rect);
        }

    }

    private ExportTextStyle getTextStyle(DSField dsField) {
        DSTemplatible dsTempable = dsField.getTemplate();
        Object cacheStyle=textStyleCache.get(dsTempable);
        // A copy of the cached style, to which only the codes recorded by addTextStyleChanges are
        // applied again.
        if(cacheStyle!=null){
            ExportTextStyle temp=new ExportTextStyle((ExportTextStyle)cacheStyle);
            Vector vc=temp.getPropsChangedBy();
            if(vc!=null){
                int size=vc.size();
                if(size>0){
                    for(int i=0;i<size;i++){
                        switch((Integer)vc.get(i)){
                        case 1:
                            temp.setStrikethrough(CCUtil.getBooleanPropertyByName(dsField, "StrikeOut"),1,temp.foreColor);
                            break;
                        case 2:
                            temp.setUnderline(CCUtil.getBooleanPropertyByName(dsField, "Underline"),1,temp.foreColor);
                            break;                   
                        // A new foreground color also becomes the underline and strikethrough
                        // color.
                        case 3:
                            Color color = CCUtil.getColorPropertyByName(dsField, "Foreground");
                            temp.setUnderlineColor(color);
                            temp.setStrikethroughColor(color);
                            temp.setForeColor(color);
                            temp.setFont(color, temp.font, temp.fontFlag);
                            break;
                        // A font change rebuilds the font and the ascent from face, size, bold and
                        // italic.
                        case 4:
                            String fontName = CCUtil.getStringPropertyByName(dsField, "FontFace");                
                            float fontSize = toPoints(CCUtil.getIntPropertyByName(dsField, "FontSize"));
                            boolean flag=isEmbeddedFont(fontName);
                            int fontStyle = getFontStyleBoldItalic(dsField, fontName);
                            PDFFont font = new PDFFont(fontName, fontStyle, fontSize);
                            
                            int ascent_height=PDFWriter.getFontMetrics(font.getAwtFont()).getAscent();
                            temp.setFont(temp.foreColor, font, flag);
                            temp.setAscent(ascent_height);
                            break;
                        }
                    }
                }
                
                
            }
            return temp;
        }
        
        boolean strichoutFlag = CCUtil.getBooleanPropertyByName(dsField, "StrikeOut");
        boolean underlineFlag = CCUtil.getBooleanPropertyByName(dsField, "Underline");
        Color color = CCUtil.getColorPropertyByName(dsField, "Foreground");
        String fontName = CCUtil.getStringPropertyByName(dsField, "FontFace");
        boolean flag=isEmbeddedFont(fontName);
        float fontSize = toPoints(CCUtil.getIntPropertyByName(dsField, "FontSize"));

        int fontStyle = getFontStyleBoldItalic(dsField, fontName);
        PDFFont font = new PDFFont(fontName, fontStyle, fontSize);
        int ascent_height=PDFWriter.getFontMetrics(font.getAwtFont()).getAscent();
        int align = CCUtil.getIntPropertyByName(dsField, "HorizontalAlignment");
        
        ExportTextStyle temp=new ExportTextStyle(color,font,flag);
        temp.setUnderline(underlineFlag,1,color);
        temp.setStrikethrough(strichoutFlag,1,color);
        temp.setAlignment(align);
        temp.setAscent(ascent_height);        
        
        // Right-aligned text in a font that is not a J font gets right padding when position is 2
        // or the field is a cross-tab field.
        if(align==1&&!font.isJFont()){
            int position=CCUtil.getIntPropertyByName(dsField, "position");
            if(position==2||dsField instanceof DSCTField){
                int padding=CCUtil.getIntPropertyByName(dsField, "padding-right");
                temp.setRightPadding(convertUnitToPoint(padding));
            }
        }
        addTextStyleChanges(dsField,temp);
        textStyleCache.put(dsTempable, temp);
        
        
        return temp;
    }

    private void addTextStyleChanges(DSField dsField,ExportTextStyle temp) {
        // Code 4 covers face, italic, bold and size together, because the font has to be rebuilt
        // when any of them changes.
        if(CCUtil.isChangeByFormularProperty(dsField, "Foreground")){
            temp.addPropsChangedBy(3);
        }
        if(CCUtil.isChangeByFormularProperty(dsField, "StrikeOut")){
            temp.addPropsChangedBy(1);
        }  
        if(CCUtil.isChangeByFormularProperty(dsField, "Underline")){
            temp.addPropsChangedBy(2);
        }  
        if(CCUtil.isChangeByFormularProperty(dsField, "FontFace")||
                CCUtil.isChangeByFormularProperty(dsField, "Italic")||
                CCUtil.isChangeByFormularProperty(dsField, "Bold")||
                CCUtil.isChangeByFormularProperty(dsField, "FontSize")){
            temp.addPropsChangedBy(4);
        }  
    }

    
    void drawChart(DSChartPlatform cp, int level) {
        Offset offset = (Offset) offsetStack.peek();
        // The chart box uses an x shift of 0 and the level as its y shift.
        Box r = getResultBox(cp, offset, 0, level);
        Rectangle bound = cp.getBounds();
        if (!simPrintMode) {
            // In raster mode the chart paints on a white image at its own bounds size, which is
            // then stretched over the box in points.
            Image img = new BufferedImage(bound.width, bound.height, BufferedImage.TYPE_INT_RGB);
            Graphics g2d = img.getGraphics();
            g2d.setColor(Color.WHITE);
            g2d.fillRect(0, 0, bound.width, bound.height);
            cp.paint(g2d);
            drawResultImage(cp, img, r.x, r.y, r.width, r.height);
            
            
        } else {
            Graphics2D g = writer.getGraphics(pageWidth>bound.width?pageWidth:bound.width, pageHeight>bound.height?pageHeight:bound.height);
            AffineTransform af=new AffineTransform();
            af.scale( 72.0F/Unit.getResolution(), 72.0F/Unit.getResolution());
            af.translate(Unit.getResolution()*r.x/72,Unit.getResolution()*r.y/72);
            g.setTransform(af);
            cp.paint(g);
            g.dispose();
   
            

        }


    }

    void drawTextObj(DSTextObj dsobj, int level,int SumYPos) throws IOException, DocumentException,JRStopEngineException {
    	boolean hasShadow;
        
        // Children and the box get an x shift one larger than the one passed in.
        level++;
        Offset offset = (Offset) offsetStack.peek();
       
        float x=(float) dsobj.getX();
        float y= getY(dsobj,SumYPos);
        float width=(float) dsobj.getWidth();
        float height=(float) dsobj.getHeight();
        // Children are positioned relative to the text object.
        offsetStack.push(new Offset(offset,(int)x,(int)y));
        
        
        float xf = convertUnitToPoint(x + offset.dx + level)+blackCount;
        float yf = convertUnitToPoint(y + offset.dy)+flagCount;

    
        width= convertUnitToPoint(width);
        height=convertUnitToPoint(height);
        
		int deltaYPos = dsobj.getStartYPos();
 
		hasShadow = CCUtil.getBooleanPropertyByName(dsobj, "Shadow");
		Color bgColor = CCUtil.getColorPropertyByName(dsobj, "Background");
		if (bgColor != null) {
			if (hasShadow) {
				// With a shadow, the background leaves the shadow strip free.
				writer.fillRect(xf, yf, width - shadow, height - shadow, bgColor);
			} else {
				writer.fillRect(xf, yf, width, height, bgColor);
			}
		}

		// Children are drawn after the background and before the borders, last first, with the
		// object's start y as their y shift.
		Vector children = dsobj.getChildren();
		int j = children.size();
		while (--j >= 0) {
			JRObjectResult result = (JRObjectResult) children.elementAt(j);
			drawObject(result, level, deltaYPos);
		}

		int[] borders = new int[4];
		int bcount = 0;
		for (int i = 3; i >= 0; i--) {
			borders[i] = CCUtil.getIntPropertyByName(dsobj, BORDERLINENAME[i]);
			bcount += borders[i];
		}
		float width_default;
		Box r = new Box(xf, yf, width, height);
		if (bcount > 0) {
			width_default = CCUtil.getIntPropertyByName(dsobj, "BorderWidth");
			width_default = convertUnitToPoint(width_default);
			Color borderColor = CCUtil.getColorPropertyByName(dsobj, "BorderColor");
			if (hasShadow) {
				Color shadowColor = CCUtil.getColorPropertyByName(dsobj, "ShadowColor");
				drawBorderLines(r, bgColor, borderColor, width_default, borders, hasShadow, hasShadow, hasShadow, hasShadow, shadowColor, shadow);
			} else {
				drawBorderLines(r, bgColor, borderColor, width_default, borders, false, false, false, false, null, shadow);
			}
		} else if (hasShadow) {
			Color shadowColor = CCUtil.getColorPropertyByName(dsobj, "ShadowColor");
			// With no border line, drawBorderLines still runs so that the shadow alone is painted,
			// using a zero width and no style array.
			drawBorderLines(r, bgColor, null, 0, null, hasShadow, hasShadow, hasShadow, hasShadow, shadowColor, shadow);
		} else {
			drawBorderLines(r, bgColor, null, 0, null, false, false, false, false, null, shadow);
		}

		offsetStack.pop();
	}

	
	/**
	 *	Render a cross tab 
	 *	@param iLevel	depth of the tree
	 *	@param iIndex	index in the current node
	 */
	void drawCrossTab(DSCrossTab oCrossTab, int iLevel, int iIndex) 
        throws IOException, DocumentException, JRStopEngineException
	{		
		// layoutBox fills and borders the whole cross-tab box before the grid and the fields are
		// drawn.
		layoutBox(oCrossTab, iLevel, iIndex);
		iLevel ++ ;	
		
		Offset offset = new Offset((Offset)offsetStack.peek(), oCrossTab.getX(), getY(oCrossTab, iIndex));
		offsetStack.push(offset);
		boolean needDrawBorder = CCUtil.getBooleanPropertyByName(oCrossTab, "Hasborder");
		Color borderColor = CCUtil.getColorPropertyByName(oCrossTab, "BorderColor");
		
		//get proper offsets
		int yoff = oCrossTab.getStartYPos();
		// Grid cells are gathered first, then filled and outlined row by row.
		GridBoxes crossbox = new GridBoxes();
		Vector vVector2D = oCrossTab.getGridInfos();
		for (int i = vVector2D.size(); --i >= 0;) 
		{
			Vector vTemp = (Vector)vVector2D.elementAt(i);
			for (int j = vTemp.size(); --j >= 0;) 
			{
				CTGridInfo ct = (CTGridInfo)vTemp.elementAt(j);
				if(i == 0 && j ==0 && ct.getChildren().size() == 0){
					continue;//this one is for dummy gridinfo on the corner
				}
				Rectangle rect = ct.bgRect;
				float fX = convertUnitToPoint(rect.x + offset.dx);
				// Cell rectangles are page-area values shifted up by the cross tab's start y.
				float fY = convertUnitToPoint(rect.y - yoff + offset.dy);
				// Width and height are taken as the difference of converted edges, so adjacent
				// cells meet at the same converted coordinate.
				float fWidth = convertUnitToPoint(rect.x + offset.dx + rect.width)- fX;
				float fHeight = convertUnitToPoint(rect.y - yoff + offset.dy + rect.height)- fY;
				
				// Cells without a fill are skipped when no border is wanted.
				if(!needDrawBorder && ct.fillColor == null){
					continue;
				}
				// blackCount and flagCount are added after conversion because they are already in
				// points.
				crossbox.add(new GridBox(fX + blackCount, fY + flagCount, fWidth, fHeight, ct.fillColor));
			}
		}
		
		for (Enumeration enumera = crossbox.rows.elements(); enumera.hasMoreElements();) 
		{
			Vector row = (Vector)enumera.nextElement();
			for (int j = row.size(); --j >= 0;) 
			{
				GridBox ct = (GridBox)row.elementAt(j);
				int old_width = 1;
				if(ct.color != null){
					writer.fillRect(ct.x, old_width/2F + ct.y, ct.width , ct.height, ct.color );
				}
				// A border line is skipped where its color equals the cell fill.
				if(needDrawBorder&& borderColor != null && !borderColor.equals(ct.color)){
					//old_width/2F to fix the userSpace
					writer.drawRect(ct.x, old_width/2F + ct.y, ct.width , ct.height - old_width/2F, old_width, 1, borderColor);
				}
			}
		}
		
		Vector vChild = oCrossTab.getChildren();
		for (int i = vChild.size(); --i >= 0;) 
		{
			JRObjectResult jrElement = (JRObjectResult)vChild.elementAt(i);
			// Children are cast to DSField and drawn without a drill key.
			drawField((DSField)jrElement, iLevel, yoff, null);
		}
		offsetStack.pop();
	}

	
	/**
	 * Render textfields or other UDO/Component/etc.
	 * @param jrosfa		JRObject Result. 
	 * @param iIndex		index in the current node
	 */
	void drawResult(JRVisiableResult jrosfa, int iIndex) throws IOException, DocumentException 
	{
		// The result box uses x shift iIndex and y shift 0, and everything is clipped to it.
		Box hyperlinkbox = getResultBox(jrosfa, (Offset)offsetStack.peek(), iIndex, 0);

		writer.saveState();
		writer.clip(hyperlinkbox.x, hyperlinkbox.y, hyperlinkbox.width, hyperlinkbox.height);

		try
		{
			// The renderer class named by UDORenderName is loaded and instantiated. If loading
			// fails, the exception is dropped and only the clip is undone.
			JRObjectRender oRndr = (JRObjectRender)DynamicClassManager.getInstance()
					.getClass((String)jrosfa.getPropertyByName("UDORenderName").getObject()).newInstance();
			if(oRndr != null)
			{
				oRndr.setProperty(jrosfa);
				if(jrosfa instanceof JHyperLinkRslt){
					Image displayImage = (Image)jrosfa.getPropertyByName("displayImage").getObject();

					if(displayImage == null){

						ExportTextStyle textstyle = getTextStyle(jrosfa);
						// A copy of the cached style is underlined, so results sharing the template keep theirs.
						textstyle = new ExportTextStyle(textstyle);
						textstyle.setUnderline(true, 1, textstyle.color);
						Box box = new Box(hyperlinkbox.x, hyperlinkbox.y, hyperlinkbox.width, hyperlinkbox.height);
						Color background = (Color)jrosfa.getPropertyByName("background").getObject();
						if(background != null){
							writer.fillRect(hyperlinkbox.x, hyperlinkbox.y, hyperlinkbox.width, hyperlinkbox.height, background);
						}
						List lines = ((JHyperLinkRslt)jrosfa).getLines();
						for(int i = 0; i< lines.size(); i++){
							float x = box.x + convertUnitToPoint(((JHyperlinkLineInfo)lines.get(i)).getX());
							float y = box.y + convertUnitToPoint(((JHyperlinkLineInfo)lines.get(i)).getY());
							String content = ((JHyperlinkLineInfo)lines.get(i)).getLine();
							ExportText etxt = new ExportText(content, x, y, textstyle);
							drawText(etxt);
						}

					}else if(displayImage != null){
						
						drawResultImage(jrosfa, displayImage, hyperlinkbox.x, hyperlinkbox.y, hyperlinkbox.width, hyperlinkbox.height);
					}
					
					try {
						boolean hyperlinkOn = true;
						// Hyperlink export defaults to on when the property is missing. Link
						// failures are logged and do not stop the page.
						if (jrosfa.getPropertyByName("EnableHyperlinkOnPDF") != null) {
							hyperlinkOn = CCUtil.getBooleanPropertyByName(jrosfa, "EnableHyperlinkOnPDF");
						}
						if(hyperlinkOn) {
							// Only the first hyperlink becomes the link area.
							writer.drawURLLink(((HtmlGeneratable)jrosfa).getHyperLinks()[0], hyperlinkbox.x, hyperlinkbox.y, hyperlinkbox.width, hyperlinkbox.height);
						}
					} catch (Exception e) {
						if(JRLog.isError(2)){
		        			JRLog.error(2, 2401005, e);
						}
					}

				}			
				else
				{				
					Rectangle oBds = jrosfa.getBounds();					
					((Component)oRndr).setBounds(oBds);
					
					// Other UDOs paint as components sized to their bounds, either in raster form
					// on a white image or as vectors through the writer's graphics.
					if(!simPrintMode)
					{	
						Image img = new BufferedImage(oBds.width, oBds.height, BufferedImage.TYPE_INT_RGB);
						Graphics g = img.getGraphics();
						g.setColor(Color.WHITE);
						g.fillRect(0, 0, oBds.width, oBds.height);
						g.setClip(0 , 0, oBds.width, oBds.height);

						((Component)oRndr).paint(g);
						g.dispose();
						drawResultImage(jrosfa, img, hyperlinkbox.x, hyperlinkbox.y, hyperlinkbox.width, hyperlinkbox.height);
					}
					else //use direct graphics
					{						
						Graphics2D g2d = 
							writer.getGraphics(
										 pageWidth > oBds.width ? (float)pageWidth : oBds.width,
										 pageHeight > oBds.height ? (float)pageHeight : oBds.height
							); //ensure this graphic can cover the whole page
			
						AffineTransform affineTransform = new AffineTransform();
						affineTransform.scale(72F/ Unit.getResolution(), 72F/ Unit.getResolution());
						// Moves to the box corner in screen units before scaling to points, the
						// same mapping drawMap uses.
						affineTransform.translate(hyperlinkbox.x * Unit.getResolution()/72F , hyperlinkbox.y * Unit.getResolution()/72F );						 				
						g2d.setTransform(affineTransform);								
						g2d.setClip(0, 0, oBds.width, oBds.height);
						
						((Component)oRndr).paint(g2d);
						g2d.dispose();
					}
				}
			}
		}
		catch(ClassNotFoundException e){}
		catch(InstantiationException e){}
		catch(IllegalAccessException e){}
	
		writer.restoreState();	
	}
	
	private ExportTextStyle getTextStyle(JRVisiableResult jrosfa){

		DSTemplatible template = jrosfa.getTemplate();
		// Unlike the DSField version, this returns the cached style itself rather than a copy;
		// drawResult copies it before changing it.
		Object cached = textStyleCache.get(template);
		if(cached!=null){
			return (ExportTextStyle)cached;
		}
		
		ExportTextStyle textstyle;
		int fontStyle = 0;
		float oripixfontsize = ((Integer)jrosfa.getPropertyByName("fontSize").getObject()).intValue();
		float pixfontsize = toPoints(oripixfontsize);
		String fontname = (String)jrosfa.getPropertyByName("fontFace").getObject();
		int fontsize = 0;

		// Bit 1 is bold and bit 2 is italic.
		if(((Boolean)jrosfa.getPropertyByName("fontBold").getObject()).booleanValue())			
			fontStyle |= 1; 

		if(((Boolean)jrosfa.getPropertyByName("fontItalic").getObject()).booleanValue())
			fontStyle |= 2;
		
		Color color = (Color)jrosfa.getPropertyByName("foreground").getObject();

		PDFFont font = new PDFFont(fontname, fontStyle, pixfontsize);
		boolean isBidi = isEmbeddedFont(fontname);
		textstyle = new ExportTextStyle(color, font,isBidi);
		
		// A style that depends on formula-driven properties is not cached, so each such result
		// builds its own.
		boolean iscacheable = !(CCUtil.isChangeByFormularProperty(jrosfa, "foreground")
				||CCUtil.isChangeByFormularProperty(jrosfa, "fontFace")
				||CCUtil.isChangeByFormularProperty(jrosfa, "fontItalic")
				||CCUtil.isChangeByFormularProperty(jrosfa, "fontBold")
				||CCUtil.isChangeByFormularProperty(jrosfa, "fontSize")
				);
		if(iscacheable){
			textStyleCache.put(template, textstyle);
		}
		return textstyle;
	}
	
	void drawShape(DSShape oShape, int iLevel) 
	{
		DSShapeRegion shp=	new DSShapeRegion(oShape,false);
		Rectangle r = shp.getShapeRegion();	
		if(r != null)
		{
			// Shapes are placed from the page origin at the bottom of offsetStack, not from the
			// current top, with the level added as the x shift.
			Offset off = (Offset)offsetStack.elementAt(0);
			float x = convertUnitToPoint(r.x + off.dx + iLevel) + blackCount;
			float y = convertUnitToPoint(r.y + off.dy) + flagCount;
			float w = convertUnitToPoint(r.width);
			float h = convertUnitToPoint(r.height);		
			Color lcBorder = null;
			Color lcBkClr = null;
			int start = 0;
			int lnStyle = 0 ;
			float lnWidth = 0;
			int nObjType = oShape.getObjectType();

			// Type 22 reads line properties and has no fill; other types read border and
			// background.
			if(nObjType == 22)
			{
				lcBorder = CCUtil.getColorPropertyByName(oShape, "LineColor");
				lnWidth = convertUnitToPoint(CCUtil.getFloatPropertyByName(oShape, "LineWidth"));
				start = CCUtil.getIntPropertyByName(oShape, "LineStyle");
			} 
			else
			{
				lcBorder = CCUtil.getColorPropertyByName(oShape, "BorderColor");
				lcBkClr = CCUtil.getColorPropertyByName(oShape, "Background");
				start = CCUtil.getIntPropertyByName(oShape, "BorderStyle");
				lnWidth = Unit.convertUnitToPixel(CCUtil.getFloatPropertyByName(oShape, "BorderWidth"), 72);
				// With both a border and a fill, the fill box shrinks by the line width. x and y
				// move by half the width after int conversion and rounding down, so width 3 moves
				// them by 1 and shrinks width and height by 3.
				if(lnWidth > 0 && start != 0 && lcBkClr!= null){
					//need deduce the line widths
					x += (int)lnWidth>>1;
					y += (int)lnWidth>>1;
					w -= lnWidth;
					h -= lnWidth;
				}

			}

			switch(nObjType)
			{
				case 22: // line
					// Lines store their end point, not a size. Borders are not stroked here; they
					// are collected in cacheVector so they can be drawn after the fills.
					cacheVector.addElement(new GeoBdrInfo(x, y, x + w, h + y,
							nObjType, lcBorder, lnWidth, start, -1, -1, -1));
					break;
				case 23: // rectangle
					if(lcBkClr != null)
						writer.fillRect(x,y,w,h, lcBkClr);
					// Outlines that match the fill color are not queued.
					if(start != 0 && lcBorder != null && !lcBorder.equals(lcBkClr))
					{
						cacheVector.addElement(new GeoBdrInfo(x, y, w, h, nObjType, lcBorder, lnWidth, start, -1, -1, -1));
					}
					break;
				case 20: // round rectangle
						// The corner factor is converted from report units.
						int cornerRad = Unit.convertUnitToPixel(CCUtil.getIntPropertyByName(oShape, "CornerFactor"));
					if(lcBkClr != null)
						writer.fillRoundRect(x,y,w,h, cornerRad, cornerRad, lcBkClr);
					if(start != 0 && lcBorder != null && !lcBorder.equals(lcBkClr))
					{						
						cacheVector.addElement(new GeoBdrInfo(x, y, w, h, nObjType, lcBorder, lnWidth, start, cornerRad, -1, -1));
					}
					break;
				case 19: // oval
					if(lcBkClr != null)
						writer.fillOval(x,y,w,h,lcBkClr);
					
					if(start != 0 && lcBorder != null && !lcBorder.equals(lcBkClr))
					{
						cacheVector.addElement(new GeoBdrInfo(x, y, w, h, nObjType, lcBorder, lnWidth, start, -1, -1, -1));
					}
					break;
				case 18: // arc
					int start1 = CCUtil.getIntPropertyByName(oShape, "StartAngle");
					int end = CCUtil.getIntPropertyByName(oShape, "ArcAngle");
					if(lcBkClr != null)
						writer.fillArc(x,y,w,h,start1,end,lcBkClr);
					if(start != 0 && lcBorder != null && !lcBorder.equals(lcBkClr))
					{						
						cacheVector.addElement(new GeoBdrInfo(x, y, w, h, nObjType, lcBorder, lnWidth, start, -1, start1, end));
					}
					break;
					
			}						
		}				
	}

	private void completeFiles(Stack drillfiles, Color oldBorderColor) throws IOException, DocumentException, JRStopEngineException{
        // Drill files are written only with drill-down on, at least one key collected, and a
        // single communicator.
        if(!(pdfParameter.hasDrill() && drillList.size() >0 && _commuList.length == 1))
            return;
        // Links are turned off, so drill pages add no further drill keys or URLs.
        linksEnabled = false;
        for(int i=0; i< drillList.size(); i++)
        {    
            // sectionCursorY is 0 only while a drill page is being rendered and is set back to -1
            // afterwards.
            sectionCursorY = 0;
            String pageToken = (String)drillList.elementAt(i);
            DSPage sfPage = (DSPage)drillTable.get(pageToken);
            // Each drill page gets its own writer at the key's path and is closed before the next
            // one starts. Its name is pushed after the main file.
            preparePage(sfPage);
			initWriter(pageToken);
            
            writer.open(new Dimension(pageWidth, pageHeight), oldBorderColor);
			
            exportPage(sfPage);			
   		
            writer.dispose();	
        	drillfiles.push(pageToken);
            sectionCursorY = -1;
        }
    }

	private void finishDocument() throws NumberFormatException
	{
	    // The outline is only added for a single report that is not split by size. The version
	    // test reads at most the first three characters of java.version, so a version string that does not
	    // start with a number like "1.8" throws NumberFormatException.
	    if(pdfParameter.hasToc() && _commuList.length == 1 && maxSizeofPDF == -1){
	    	String javaVersionText = System.getProperty("java.version");
	    	// "1.8.0" gives "1.8" and so 1.8; "11.0.2" gives "11." and so 11.0. Both pass the
	    	// test.
	    	float javaversion = Float.valueOf(javaVersionText.substring(0, Math.min(3, javaVersionText.length()))).floatValue();
	    	if(javaversion > 1.29F){
	        	DSTOC toc = _commu.getDSTOC();
	        	if(toc != null){
	        		writer.addOutline(toc.getTOCNode());
	        	}	    		
	    	}else{
	    		if(JRLog.isTrace(3))
	    			JRLog.trace(3, 3401003);
	    	}	
	    }
		// The writer may be null when no page was exported.
		if(writer != null)
			writer.dispose();
	}

	String resolveFilePath(String fileName)
    {
    	if(!fileName.endsWith(".pdf")){
			fileName += ".pdf";
		}
		return fileName;
    }
    
	String sanitizeFileName(String fileName)
	{	
    	int length = fileName.length();    		
    	for(int i = 0; i < length; i ++) 
    	{
    		// Each character from the set is replaced by '-' everywhere, so "_A/B:C" becomes
    		// "_A-B-C".
    		char ch = fileName.charAt(i);
    		if("\\/:*?\"<>|()".indexOf(ch) != -1)
    			fileName = fileName.replace(ch, '-');
    	}
    	return fileName;
	}
		
	private void initWriter(String path) throws IOException, DocumentException 
	{
		// The writer and its PdfExt are replaced. In both uses the previous writer is either
		// absent or already disposed before this call.
		this.pdfExt = new PdfExt();
		this.writer = new PDFWriter(this.pdfExt, path, pdfParameter);
		this.writer.setEncoding(this._commu.getEncoding());
	}
    
    static String replaceExtension(String path, String str){
    	// The last four characters are dropped whatever they are, so "rep.pdf" with "_2" gives
    	// "rep_2.pdf".
    	String base = path.substring(0, path.length()-4);
    	return base + str +".pdf";
    }

	private void preparePage(DSPage pageNode) {
		Rectangle rect = pageNode.getPageArea();
		bgRect = pageNode.getPrintableArea();

		// Both areas are capped at LIMITEDBOUND in each direction before use.
		rect.width = rect.width <= LIMITEDBOUND ? rect.width : LIMITEDBOUND;
		rect.height = rect.height <= LIMITEDBOUND ? rect.height
				: LIMITEDBOUND;

		bgRect.width = bgRect.width <= LIMITEDBOUND ? bgRect.width
				: LIMITEDBOUND;
		bgRect.height = bgRect.height <= LIMITEDBOUND ? bgRect.height
				: LIMITEDBOUND;

		// With noMargin set, blackCount and flagCount keep their earlier values.
		if (!pdfParameter.noMargin()) {
			blackCount = Unit.convertUnitToPixel(bgRect.x, 72);
			flagCount = Unit.convertUnitToPixel(bgRect.y, 72);
		}

		// Page size in points, taken from the capped page area.
		pageWidth = Unit.convertUnitToPixel(rect.width, 72);
		pageHeight = Unit.convertUnitToPixel(rect.height, 72);
	}

	private String buildGroupKey(DSSection sectionNode, String prefix) {
		String key = null;
		// group sections only
		if (sectionNode.getObjectType() == 515
				|| sectionNode.getObjectType() == 518) {
			// Going back to a shallower group level trims groupValuePath to its first groupLevel
			// "_"-separated parts before the new value is appended; for key "_A_B_C" and level 1
			// the key becomes "" and then "_X".
			if (sectionNode.groupLevel < lastGroupLevel) {
				int tmpLevel = -1;
				for (int i = 0; i < sectionNode.groupLevel; i++) {
					tmpLevel = groupValuePath.indexOf("_", tmpLevel + 1);
				}
				groupValuePath = tmpLevel > 0 ? groupValuePath.substring(0, tmpLevel) : "";
			} else if (sectionNode.groupLevel == lastGroupLevel) {
				// At the same level the last value is dropped before the new one is added, so
				// "_A_B" at level 2 with value C becomes "_A_C".
				groupValuePath = groupValuePath.substring(0, groupValuePath.lastIndexOf("_"));
			}
			// A null group value is written as "NULL".
			groupValuePath = sectionNode.groupValue == null ? groupValuePath + '_' + "NULL"
					: groupValuePath + '_' + sectionNode.groupValue.toString();
			lastGroupLevel = sectionNode.groupLevel;
			// With prefix "out" and path "_A_C" the key is "out_A_C"; only the path is sanitized.
			key = prefix + sanitizeFileName(groupValuePath);
		}
		return key;
	}

	private String addDrillDownLink(DSField fieldNode)
			throws JRStopEngineException {
		String key = null;
		if (pdfParameter.hasDrill() && linksEnabled && filePath != null) {
			// Only db fields bound to a groupable column inside a group section get a key.
			DSSection sectionNode = fieldNode.getSection();
			int type;
			if (sectionNode != null
					&& ((type = sectionNode.getObjectType()) == 515 || type == 518)
					&& isGroupableField(fieldNode)) {
				// The last four characters of filePath are dropped to form the key prefix, so
				// filePath must be at least four characters long.
				key = buildGroupKey(sectionNode, filePath.substring(0,
						filePath.length() - 4));
				if (key != null) {
					// The key becomes a file name, so "out_A_C" gives "out_A_C.pdf". A key seen
					// again is added to drillList again, while drillTable keeps the page of the
					// latest put.
					key = resolveFilePath(key);
					drillList.addElement(key);
					// The drill page is fetched now, while the current page and record are known.
					DSPage drillPage = _commu.getDrillDownPage(sectionNode
							.getDataStream().getSubIndex(), currentPageNum,
							sectionNode.getRecordIndex(), sectionNode
									.getTemplateIndex(), ((Integer) sectionNode
									.getTemplate().getPropertyByName(
											"BranchIdx").getObject())
									.intValue(), sectionNode);
					drillTable.put(key, drillPage);
				}
			}
		}
		return key;
	}

	// follow references until a non-reference result is reached
	private JRObjectResult resolveReference(JRObjectResult ref) {

		JRObjectResult result = ref;

		int referenceType = result.getObjectType();

		// Type 8192 is cast to DSReference and followed; the loop stops at the first result of any
		// other type.
		while (referenceType == 8192) {

			result = ((DSReference) result).getRefData();

			referenceType = result.getObjectType();
		}

		return result;
	}

	// whether the node is a db field bound to a groupable column.
	private boolean isGroupableField(DSField fieldNode) {
		boolean result = false;
		// Only type 258, cast to DSDBField, can be groupable.
		if (fieldNode.getObjectType() == 258) {
			result = ((DSDBField) fieldNode).getValue().getColDesc()
					.isGroupable();
		}
		return result;
	}

	private boolean checkRtlLocale() {
		// to check if the locale is Arabic or Hebrew locale.
		arabicLocale = _commu.getLocale().getLanguage().equals(
				new Locale("ar", "", "").getLanguage());

		// Both sides of each comparison go through Locale.getLanguage, so the codes are compared
		// in the same normalized form. arabicLocale is stored as a side effect.
		return arabicLocale
				|| _commu.getLocale().getLanguage().equals(
						new Locale("iw", "", "").getLanguage());
	}

	private void drawLinkArea(JRObjectResult node, Box box)
			throws JRStopEngineException {
		// A link to a page of a linked communicator becomes a local link. Otherwise, when there is
		// no linked communicator and links are on, the condition is looked up as a URL.
		int page = -1;
		if (pageEnum != null) {
			page = getLinkedPageIndex(pageEnum.getCurrentCommunicator(),
					node);
		}
		if (page != -1) {
			// Local link targets are shifted by urlLinkCount so pages keep their place when more
			// than one document is written into the same PDF.
			writer.drawLocalLink((urlLinkCount+page), box.x, box.y, box.width, box.height);
		} else if (node.getLinkComm() == -1 && linksEnabled) {
			String url = pageEnum == null ? null
					: pageEnum.getCurrentCommunicator().getLinkedInfo(
							node.getLinkCondition());
			if (url != null) {
				writer.drawURLLink(url, box.x, box.y, box.width, box.height);
			}
		}
	}

	private boolean isEmbeddedFont(String name) {
		boolean embedded = false;
		// Only names starting with "*" are looked up, and the lookup is a substring search in
		// embFonts, so a name contained in a longer listed name also matches.
		if (embFonts.length() > 0 && name.startsWith("*")) {
			// With embFonts "*F1; *F2", the name "*F1" matches and "F1" does not.
			embedded = embFonts.indexOf(name) > -1;
		}
		return embedded;
	}

	private int mapParagraphStyle(JRObjectResult node, int oldStyle) {
		// Paragraph underline styles 1 to 16 are renumbered. Any other value, and any node that is
		// not DSParagraphText, gives 0.
		int newStyle = 0;
		if (node instanceof DSParagraphText) {
			switch (oldStyle) {
			case 1:
				newStyle = 1;
				break;
			case 2:
				newStyle = 5;
				break;
			case 3:
				newStyle = 6;
				break;
			case 4:
				newStyle = 3;
				break;
			case 5:
				newStyle = 9;
				break;
			case 6:
				newStyle = 7;
				break;
			case 7:
				newStyle = 8;
				break;
			case 8:
				newStyle = 10;
				break;
			case 9:
				newStyle = 11;
				break;
			case 10:
				newStyle = 4;
				break;
			case 11:
				newStyle = 12;
				break;
			case 12:
				newStyle = 13;
				break;
			case 13:
				newStyle = 14;
				break;
			case 14:
				newStyle = 15;
				break;
			case 15:
				newStyle = 16;
				break;
			case 16:
				newStyle = 17;
				break;
			}
		}
		return newStyle;
	}

	/**
	 * If the parameter <code>text</code> is in Arabic or Hebrew, then this
	 * method is called to change the order of this parameter, in order to
	 * represent this Arabic or Hebrew text correctly.
	 */
	private String reorderBidi(String text) {
		if (rtlLocale) {
			String result = text;
			int textLength = text.length();
			StringBuffer output = new StringBuffer(textLength);
			StringBuffer tmp = new StringBuffer(textLength);
			int direction;
			// reverseIfRtl returns null when it found no right-to-left character, and the text is
			// then returned unchanged.
			String reversedText = reverseIfRtl(text);
			if (reversedText != null) {

				// The reversed text is walked once. Right-to-left characters are copied as they
				// are, while runs of other characters are gathered and reversed back so they keep
				// their reading order; mirrored characters and punctuation end a run. For RTL
				// letters R then S, a space and "ab", the reversed "ba SR" gives " abSR".
				for (int i = 0; i < textLength; i++) {

					char charAt = reversedText.charAt(i);

					if (isRtlChar(charAt)) { // is Arabic or Hebrew character
						if (tmp.length() != 0) {
							output.append(tmp.reverse().toString());//reverse the display order before
							// append
							tmp = new StringBuffer();
						}
						output.append(charAt);
					} else {

						// A nonzero entry in mirroredChars replaces the character and closes the pending
						// run; zero means no mapping.
						char mappedChar = (char) mirroredChars.get(charAt);

						if (mappedChar != 0) { // character with a mapping
							if (tmp.length() != 0) {
								output.append(tmp.reverse().toString());
								tmp = new StringBuffer();
							}

							output.append(mappedChar); // map the character

						} else { // any other character
							direction = Character.getType(charAt); // check
																	// char
																	// type

							if (direction == Character.DASH_PUNCTUATION
									|| direction == Character.END_PUNCTUATION
									|| direction == Character.OTHER_PUNCTUATION
									|| direction == Character.PARAGRAPH_SEPARATOR) {
								// punctuation or paragraph separator
								if (tmp.length() != 0) {
									output.append(tmp.reverse().toString());
									tmp = new StringBuffer();
								}
								output.append(charAt);
							} else {
								tmp.append(charAt);
							}
						}
					}
				}

				// A run still open at the end is added in reversed form.
				if (tmp.length() != 0) {
					output.append(tmp.reverse().toString());
				}

				result = output.toString();

				// Arabic text is shaped after reordering.
				if (arabicLocale) { // join Arabic character.
					result = arabicShaping.shape(result);
				}

			}

			return result;
		} else {
			return text;
		}
	}

	// if is an Arabic or Hebrew character
	boolean isRtlChar(char ch) {
		return isArabicChar(ch) || isHebrewChar(ch);
	}

	// if is an Arabic character
	boolean isArabicChar(char ch) {
		return ch >= 1536 && ch < 1792;
	}

	// if is Hebrew character
	boolean isHebrewChar(char ch) {
		return ch >= 1424 && ch < 1536;
	}

	int getLinkedPageIndex(Communicator currentComm, JRObjectResult node)
			throws JRStopEngineException {
		// A node with a linked communicator resolves to the linked page's index in export order.
		// The result is -1 when there is no linked communicator or the page is not found.
		int linkComm = node.getLinkComm();
		int page = -1;
		if (linkComm != -1) {
			Communicator destComm = currentComm.getLinkedComm(linkComm);
			if (destComm != null) {
				int index = destComm.getLinkedPage(node.getLinkCondition());
				if (index >= 0)
					page = getPageOffset(currentComm, linkComm, index);
			}
		}
		return page;
	}

	int getPageOffset(Communicator currentComm, int destComm, int page) {
		if (destComm == -1 && page == -1)
			return page;
		// Walks the communicators from _commu in tree order and adds the page count of each one
		// met before the target. With the main report at 10 pages, a first linked report at 4 and
		// the target next, index 2 becomes 16. If the target is never met, every count is added.
		TreeIterater treeIter = new TreeIterater(new CommNode(_commu), false);
		CommNode ctxNode;
		Communicator ctxComm;
		Communicator theTarget = currentComm.getLinkedComm(destComm);
		while ((ctxNode = (CommNode) treeIter.next()) != null) {
			ctxComm = ctxNode.getComm();
			if (ctxComm == theTarget) {
				break;
			}
			page += ctxComm.getPageNum();
		}
		return page;
	}

	// change the order of the text for arabic or hebrew.
	String reverseIfRtl(String text) {
		char[] charArr = text.toCharArray();
		int end = charArr.length - 1;
		char temp;
		boolean reversed = false;
		// Swaps pairs from the middle outward and tests only the swapped characters: length 5
		// swaps positions 1 and 3, then 0 and 4. A one-character string gives null and is returned
		// unchanged.
		for (int i = (end - 1) >> 1; i >= 0; i--) {
			temp = charArr[i];
			charArr[i] = charArr[end - i];
			charArr[end - i] = temp;
			// check if reversed
			if (!reversed) {
				reversed = isRtlChar(charArr[i])
						|| isRtlChar(charArr[end - i]);
			}
		}
		return reversed ? new String(charArr) : null;
	}

	// draw patterns
	private void drawPattern(Box box, Color patternColor, int pattern) {
		if (patternColor != null) {
			switch (pattern) {
			case 1:
				drawDiagonalPattern(box, 2, patternColor);
				break;
			case 2:
				drawGridPattern(box, 6, 1, patternColor);
				break;
			case 3:
				drawGridPattern(box, 6, 2, patternColor);
				break;
			case 4:
				drawGridPattern(box, 6, 3, patternColor);
				break;
			case 5:
				drawDiagonalPattern(box, 6, patternColor);
				break;
			default:
				break;
			}
		}
	}

	// draw digonal patterns
	private void drawDiagonalPattern(Box box, int gap, Color patternColor) {
		float x0 = box.x;
		float y0 = box.y;
		float x1 = box.x;
		float y1 = box.y;
		float x2 = box.x + box.width;
		float y2 = box.y + box.height;
		// Starts with a zero-length line at the top-left corner, then draws parallel diagonals in
		// three phases: top edge to left edge until the bottom is reached, then top edge to bottom
		// edge, then right edge to bottom edge. The else branch does the same for boxes at least
		// as tall as they are wide.
		writer.drawLine(x1, y1, x1, y1, 1f, 1, patternColor);
		if (box.width > box.height) {
			while (y1 + gap < y2) {
				writer.drawLine(x1 + gap, y0, x0, y1 + gap, 1f, 1,
						patternColor);
				x1 += gap;
				y1 += gap;
			}

			float beginX = x0 + (y1 + gap - y2);
			float endX = x1;
			while (endX + gap < x2) {
				writer.drawLine(endX + gap, y0, beginX, y2, 1f, 1,
						patternColor);
				endX += gap;
				beginX += gap;
			}
			for (float i = y0 + (endX + gap - x2); i <= y2; i += gap) {
				writer.drawLine(x2, i, beginX, y2, 1f, 1, patternColor);
				beginX += gap;
			}
		} else {
			while (x1 + gap < x2) {
				writer.drawLine(x1 + gap, y0, x0, y1 + gap, 1f, 1,
						patternColor);
				x1 += gap;
				y1 += gap;
			}
			float beginY = y0 + (x1 + gap - x2);
			float endY = y1;
			while (endY + gap < y2) {
				writer.drawLine(x2, beginY, x0, endY + gap, 1f, 1,
						patternColor);
				beginY += gap;
				endY += gap;
			}
			float beginX = x0 + (endY + gap - y2);
			while (beginX <= x2) {
				writer.drawLine(x2, beginY, beginX, y2, 1f, 1, patternColor);
				beginX += gap;
				beginY += gap;
			}
		}
	}

	// draw grid, horizontal and vertical patterns; bit 1 draws horizontal
	// lines, bit 2 vertical lines
	private void drawGridPattern(Box box, int gap, int lineDirection,
			Color patternColor) {
		float x0 = box.x;
		float y0 = box.y;
		float x1 = box.x + box.width;
		float y1 = box.y + box.height;
		float fixValue = 1f;
		if ((lineDirection & 1) != 0) {
			// Lines start one gap minus 1 point from the edge and continue while they stay under
			// the far edge plus 1. With y0 at 0, height 20 and gap 6, horizontal lines fall at 5,
			// 11 and 17.
			for (float y = y0 + gap - fixValue; y < y1 + fixValue; y += gap) {
				writer.drawLine(x0, y, x1, y, 1f, 1, patternColor);
			}
		}

		if ((lineDirection & 2) != 0) {
			for (float x = x0 + gap - fixValue; x < x1 + fixValue; x += gap) {
				writer.drawLine(x, y0, x, y1, 1f, 1, patternColor);
			}
		}
	}

	private Box createBox(JRVisiableResult node, int x, int y) {
		Offset offset = (Offset) offsetStack.peek();
		// Fills the background as a side effect and returns the box in points, with the margins
		// added.
		float boxX = convertUnitToPoint(node.getX() + offset.dx + x) + blackCount;
		float boxY = convertUnitToPoint(getY(node, y) + offset.dy)
				+ flagCount;
		float boxW = convertUnitToPoint(node.getWidth());
		float boxH = convertUnitToPoint(node.getHeight());
		Color bgColor = CCUtil.getColorPropertyByName(node, "Background");
		if (bgColor != null) {
			writer.fillRect(boxX, boxY, boxW, boxH, bgColor);
		}
		return new Box(boxX, boxY, boxW, boxH);
	}

	// if italic or bold
	private int getFontStyleBoldItalic(JRObjectResult node,
			String fontProperty) {
		// Returns 0 to 3: bit 1 for Bold and bit 2 for Italic.
		int fontStyle = 0;
		if (CCUtil.getBooleanPropertyByName(node, "Bold")) {
			fontStyle |= 1;
		}
		if (CCUtil.getBooleanPropertyByName(node, "Italic")) {
			fontStyle |= 2;
		}
		return fontStyle;
	}

	// if title in italic or bold
	private int getTitleFontStyle(JRObjectResult node, String fontProperty) {
		// Same bits, taken from the title properties.
		int fontStyle = 0;
		if (CCUtil.getBooleanPropertyByName(node, "TitleBold")) {
			fontStyle |= 1;
		}
		if (CCUtil.getBooleanPropertyByName(node, "TitleItalic")) {
			fontStyle |= 2;
		}
		return fontStyle;
	}

	// style of a true type font, -1 for other fonts

	private static int getFontStyleOrDefault(String name, boolean isTrueTypeFont) {
		return isTrueTypeFont ? FontSets.getTrueTypeFontStyle(name) : -1;
	}

	// convert to points
	private float toPoints(float point) {
		return convertUnitToPoint(point);
	}

	public boolean isVectorExportChart() {
		// Reports simPrintMode, the flag that makes charts, maps and components paint as vector
		// graphics.
		return simPrintMode;
	}
	
	// draw geometric shapes
	void drawGeometry(GeoBdrInfo geoBdrInfo) {
		// For type 22 the second pair is the line's end point; for the other types it is width and
		// height, as queued by drawShape and drawTableBackground.
		switch (geoBdrInfo.shapeType) {
		case 22:
			writer.drawLine(geoBdrInfo.x1, geoBdrInfo.y1, geoBdrInfo.x2,
					geoBdrInfo.y2, geoBdrInfo.lineWidth, geoBdrInfo.lineStyle, geoBdrInfo.color);
			break;
		case 20:
			writer.drawRoundRect(geoBdrInfo.x1, geoBdrInfo.y1, geoBdrInfo.x2,
					geoBdrInfo.y2, geoBdrInfo.arcSize, geoBdrInfo.arcSize, geoBdrInfo.lineWidth,
					geoBdrInfo.lineStyle, geoBdrInfo.color);
			break;
		case 19:
			writer.drawOval(geoBdrInfo.x1, geoBdrInfo.y1, geoBdrInfo.x2,
					geoBdrInfo.y2, geoBdrInfo.lineWidth, geoBdrInfo.lineStyle, geoBdrInfo.color);
			break;
		case 18:
			writer.drawArc(geoBdrInfo.x1, geoBdrInfo.y1, geoBdrInfo.x2,
					geoBdrInfo.y2, geoBdrInfo.startAngle, geoBdrInfo.arcAngle, geoBdrInfo.lineWidth,
					geoBdrInfo.lineStyle, geoBdrInfo.color);
			break;
		case 23:
			writer.drawRect(geoBdrInfo.x1, geoBdrInfo.y1, geoBdrInfo.x2,
					geoBdrInfo.y2, geoBdrInfo.lineWidth, geoBdrInfo.lineStyle, geoBdrInfo.color);
			break;
		default:
			break;
		}
	}

	/**
	 * Returns the y position used to place the node; consecutive sections are
	 * stacked while the section cursor is in use.
	 */
	private int getY(JRVisiableResult node, int yt) {
		// While the cursor is in use, each section is placed at the cursor, which then moves down
		// by the section's height. With the cursor at 0, sections of height 30 and 40 are placed
		// at 0 and 30, leaving the cursor at 70.
		if (node instanceof DSSection && sectionCursorY != -1) {
			int oldCurY = sectionCursorY;
			sectionCursorY += node.getHeight();
			return oldCurY;
		} else if (node.getParent() instanceof DSPage) {
			return node.getY();
		} else if (node instanceof DSTable) {
			return node.getY();
		} else if (node.getStartYPos() == 0) {
			return node.getY() - yt;
		} else if (node instanceof DSSubReport) {
			return node.getY() - yt;
		} else if (node instanceof DSSection) {
			int sectionY = 0;
			if (node.getStartYPos() != 0) {
				int delta = 0;
				if (node instanceof DSSection) { // to deal with subreport
					Object parentNode = ((DSSection) node).getParent();
					int ptype;
					if ((ptype = ((JRObjectResult) parentNode).getObjectType()) == 45
							|| (ptype == 33 && CCUtil
									.getBooleanPropertyByName(node,
											"Embedded"))) { // also embedded subreport
						int tmp = ((DSSection) node).getY()
								- ((DSSubReport) parentNode).getStartYPos();
						delta = tmp > 0 ? tmp : 0;
					}
				}
				sectionY = delta > 0 ? delta : 0;
			}
			return sectionY;
		}
		return 0;
	}

	void drawEvaluationWatermark() throws IOException, DocumentException {
		// Positions step diagonally: each step adds 3 inches to x and 2 to y. The loop runs while
		// either coordinate stays inside the page, so stamps may lie partly off it.
		int xStart = Unit.convertInchToPixel(2.0, 72);
		int yStart = Unit.convertInchToPixel(1.0, 72);
		int xInterval = Unit.convertInchToPixel(3.0, 72);
		int yInterval = Unit.convertInchToPixel(2.0, 72);
		for (int x = xStart, y = yStart; x < pageWidth || y < pageHeight; x += xInterval, y += yInterval) {
			// Each of the three lines is centred on x by half its width constant and stacked
			// around y by the height constant BH.
			int x1 = x - (TW / 2);
			int x2 = x - (BW1 / 2);
			int x3 = x - (BW2 / 2);
			int y1 = y - (BH / 2) - 5;
			int y2 = y;
			int y3 = y + (BH / 2) + 5;

			// draw
			writer.setFont(FT, false);
			writer.drawString("JReport Evaluation Copy", x1 + blackCount, y1
					+ flagCount, DEF_COLOR);
			writer.setFont(FB, false);
			writer.drawString(CONTACT, x2 + blackCount, y2 + flagCount, DEF_COLOR);
			writer.drawString(PHONE, x3 + blackCount, y3 + flagCount, DEF_COLOR);
		}
	}

	// same color and width for all four border lines
	private void drawBorderLines(Box box, Color bkColor, Color borderColor,
			float borderWidth, int[] styles, boolean isTopLineContinued,
			boolean isLeftLineContinued, boolean isRightLineContinued,
			boolean isBottomLineContinued, Color chartBkColor, int direction) {
		Color[] colors = null;
		// A null border color passes a null color array on to drawBorders, while the widths are
		// always filled.
		if (borderColor != null) {
			colors = new Color[4];
			colors[3] = borderColor;
			colors[1] = borderColor;
			colors[2] = borderColor;
			colors[0] = borderColor;
		}
		float[] widths = new float[4];
		widths[3] = borderWidth;
		widths[1] = borderWidth;
		widths[2] = borderWidth;
		widths[0] = borderWidth;
		drawBorders(box, bkColor, colors, widths, styles,
				isTopLineContinued, isLeftLineContinued, isRightLineContinued,
				isBottomLineContinued, chartBkColor, direction);
	}

    // A border or line type of 5 is drawn as a double line.
    private void drawBorders(Box box, Color color, Color colors[], float widths[], int types[],
                        boolean bottomShadow, boolean rightShadow, boolean bottomShadowInset, boolean rightShadowInset, Color shadowColor, int shadowWidth)
    {
        // Index 0 is top, 1 left, 2 bottom and 3 right. Each line sits half its width inside the
        // box, so a 2-point top line is stroked at y + 1, and a style-5 line adds a second stroke
        // two widths further in. A side that matches the fill color is skipped, and the shadow
        // flags shrink the area the lines span.
        float width = box.width;
        float height = box.height;
        if(bottomShadow)
            height -= shadowWidth;
        if(rightShadow)
            width -= shadowWidth;
        if(colors != null)
        {
            if(widths[0] > 0.0F && colors[0] != null && !colors[0].equals(color) && types[0] != 0)
                if(types[0] != 5)
                    writer.drawLine(box.x, box.y + widths[0] / 2.0F, box.x + width, box.y + widths[0] / 2.0F, widths[0], types[0], colors[0]);
                else
                {
                    writer.drawLine(box.x, box.y + widths[0] / 2.0F, box.x + width, box.y + widths[0] / 2.0F, widths[0], 1, colors[0]);
                    writer.drawLine(box.x, box.y + widths[0] / 2.0F + widths[0] * 2.0F, box.x + width, box.y + widths[0] / 2.0F + widths[0] * 2.0F, widths[0], 1, colors[0]);
                }
            if(widths[2] > 0.0F && colors[2] != null && !colors[2].equals(color) && types[2] != 0)
                if(types[2] != 5)
                    writer.drawLine(box.x, (box.y + height) - widths[2] / 2.0F, box.x + width, (box.y + height) - widths[2] / 2.0F, widths[2], types[2], colors[2]);
                else
                {
                    writer.drawLine(box.x, (box.y + height) - widths[2] / 2.0F, box.x + width, (box.y + height) - widths[2] / 2.0F, widths[2], 1, colors[2]);
                    writer.drawLine(box.x, ((box.y + height) - widths[2] * 2.0F - widths[2] / 2.0F), box.x + width, ((box.y + height) - widths[2] * 2.0F - widths[2] / 2.0F), widths[2], 1, colors[2]);
                }
            if(widths[1] > 0.0F && colors[1] != null && !colors[1].equals(color) && types[1] != 0)
                if(types[1] != 5)
                    writer.drawLine(box.x + widths[1] / 2.0F, box.y, box.x + widths[1] / 2.0F, box.y + height, widths[1], types[1], colors[1]);
                else
                {
                    writer.drawLine(box.x + widths[1] / 2.0F, box.y, box.x + widths[1] / 2.0F, box.y + height, widths[1], 1, colors[1]);
                    writer.drawLine(box.x + widths[1] / 2.0F + widths[1] * 2.0F, box.y, box.x + widths[1] / 2.0F + widths[1] * 2.0F, box.y + height, widths[1], 1, colors[1]);
                }
            if(widths[3] > 0.0F && colors[3] != null && !colors[3].equals(color) && types[3] != 0)
                if(types[3] != 5)
                    writer.drawLine((box.x + width) - widths[3] / 2.0F, box.y, (box.x + width) - widths[3] / 2.0F, box.y + height, widths[3], types[3], colors[3]);
                else
                {
                    writer.drawLine((box.x + width) - widths[3] / 2.0F, box.y, (box.x + width) - widths[3] / 2.0F, box.y + height, widths[3], 1, colors[3]);
                    writer.drawLine((box.x + width) - widths[3] * 2.0F - widths[3] / 2.0F, box.y, (box.x + width) - widths[3] * 2.0F - widths[3] / 2.0F, box.y + height, widths[3], 1, colors[3]);
                }
        }
        // Shadows are strips of shadowWidth along the bottom and the right; an inset flag starts
        // the strip shadowWidth in from the corner. Callers of drawBorderLines pass one flag for
        // all four.
        if((bottomShadow || rightShadow) && shadowColor != null && shadowWidth > 0)
        {
            if(bottomShadow)
            {
                int inset = bottomShadowInset ? shadowWidth : 0;
                writer.fillRect(inset + box.x, (box.y + box.height) - shadowWidth, box.width - inset, shadowWidth, shadowColor);
            }
            if(rightShadow)
            {
                int inset = rightShadowInset ? shadowWidth : 0;
                writer.fillRect((box.x + box.width) - shadowWidth, inset + box.y, shadowWidth, box.height - inset, shadowColor);
            }
        }
    }

    private void drawExportLine(ExportLine exportline)
    {
        ExportLineStyle exportlinestyle = exportline.style;
        // Nothing is drawn without a style, a color or a positive width.
        if(exportlinestyle == null || exportlinestyle.color == null || exportlinestyle.width <= 0.0F)
            return;
        float lineWidth = exportlinestyle.width;
        // Style 5 under 3 points is drawn as one solid line. From 3 points up, vertical and
        // horizontal lines become two strokes of a third of the width, two thirds apart, so width
        // 3 gives 1-point strokes at the line and 2 points beyond it.
        if(exportlinestyle.lineType == 5)
        {
            if(lineWidth < 3F)
                writer.drawLine(exportline.x1, exportline.y1, exportline.x2, exportline.y2, exportlinestyle.width, 1, exportlinestyle.color);
            else
            if(exportline.x1 == exportline.x2)
            {
                writer.drawLine(exportline.x1, exportline.y1, exportline.x2, exportline.y2, lineWidth / 3F, 1, exportlinestyle.color);
                writer.drawLine(exportline.x1 + (lineWidth * 2.0F) / 3F, exportline.y1, exportline.x2 + (lineWidth * 2.0F) / 3F, exportline.y2, lineWidth / 3F, 1, exportlinestyle.color);
            } else
            if(exportline.y1 == exportline.y2)
            {
                writer.drawLine(exportline.x1, exportline.y1, exportline.x2, exportline.y2, lineWidth / 3F, 1, exportlinestyle.color);
                writer.drawLine(exportline.x1, exportline.y1 + (lineWidth * 2.0F) / 3F, exportline.x2, exportline.y2 + (lineWidth * 2.0F) / 3F, lineWidth / 3F, 1, exportlinestyle.color);
            }
        } else
        if(exportlinestyle.lineType != 0)
            writer.drawLine(exportline.x1, exportline.y1, exportline.x2, exportline.y2, lineWidth, exportlinestyle.lineType, exportlinestyle.color);
    }

    private void fillPatternRectangle(ExportRectangle exportrectangle)
    {
        if(exportrectangle.fillPattern == null)
            return;
        Box box = new Box(exportrectangle.bounds);
        if(box == null)
        {
            return;
        } else
        {
            FillPatternAdapter fillpatternadapter = new FillPatternAdapter(exportrectangle.fillPattern);
            // A type-2 pattern with gradient style 1 is drawn as a raster image of the box size.
            // Every other pattern paints as vector graphics on a surface scaled from screen
            // resolution.
            if(exportrectangle.fillPattern.getFillPatternType() == 2 && exportrectangle.fillPattern.getGradientStyle() == 1)
            {
                Image image = new BufferedImage((int)box.width, (int)box.height, BufferedImage.TYPE_INT_RGB);
                Graphics graphics = image.getGraphics();
                graphics.setColor(Color.WHITE);
                graphics.fillRect(0, 0, (int)box.width, (int)box.height);
                fillpatternadapter.fillPattern(graphics, new Rectangle(0, 0, (int)box.width, (int)box.height));
                drawResultImage(null, image, box.x, box.y, box.width, box.height);
            } else
            {
                // The box size in points is converted to screen units for the pattern, since
                // createPatternGraphics scales the graphics back.
                int patternWidth = Unit.convertTwoRes((int)box.width, 72, Unit.getResolution());
                int patternHeight = Unit.convertTwoRes((int)box.height, 72, Unit.getResolution());
                Graphics2D graphics2d = createPatternGraphics(box);
                fillpatternadapter.fillPattern(graphics2d, new Rectangle(0, 0, patternWidth, patternHeight));
                graphics2d.dispose();
            }
            return;
        }
    }

    private Graphics2D createPatternGraphics(Box box)
    {
        // The surface is at least page-sized, and the transform maps screen units to points at the
        // box corner, as in drawMap.
        Graphics2D graphics2d = writer.getGraphics(pageWidth > box.width ? pageWidth : box.width, pageHeight > box.height ? pageHeight : box.height);
        AffineTransform affinetransform = new AffineTransform();
        affinetransform.scale(72F / Unit.getResolution(), 72F / Unit.getResolution());
        affinetransform.translate(box.x * (float)Unit.getResolution() / 72F, box.y * (float)Unit.getResolution() / 72F);
        graphics2d.setTransform(affinetransform);
        return graphics2d;
    }

    private void fillRectangle(ExportRectangle exportrectangle)
    {
        Box box = new Box(exportrectangle.bounds);
        if(box == null)
            return;
        // A fill pattern that is not a plain color replaces the color fill, and with it the shadow
        // shrink.
        if(exportrectangle.fillPattern != null && exportrectangle.fillPattern.getFillPatternType() != FillPatternProperties.FILL_COLOR)
        {
            fillPatternRectangle(exportrectangle);
            return;
        }
        // The fill leaves the shadow strips free.
        if(exportrectangle.hasBottomShadow)
            box.height -= exportrectangle.shadowWidth;
        if(exportrectangle.hasRightShadow)
            box.width -= exportrectangle.shadowWidth;
        if(exportrectangle.fillColor != null)
            if(exportrectangle.borderJoint == BorderProperties.BORDERJOINT_ROUND)
            {
                // Round joints are filled using the rectangle's arc size.
                float arc = exportrectangle.arcSize;
                writer.fillRoundRect(box.x, box.y, box.width, box.height, arc, arc, exportrectangle.fillColor);
            } else
            {
                writer.fillRect(box.x, box.y, box.width, box.height, exportrectangle.fillColor);
            }
    }

    private void drawRectangleBorder(ExportRectangle exportrectangle)
    {
        Box box = new Box(exportrectangle.bounds);
        if(box == null)
            return;
        // Round joints draw one rounded outline in the top border's style, with no separate sides
        // and no shadow.
        if(exportrectangle.borderJoint == BorderProperties.BORDERJOINT_ROUND)
        {
            float arc = exportrectangle.arcSize;
            ExportLineStyle exportlinestyle = exportrectangle.topBorder;
            if(exportlinestyle != null)
                writer.drawRoundRect(box.x, box.y, box.width, box.height, arc, arc, exportlinestyle.width, exportlinestyle.lineType, exportlinestyle.color);
        } else
        {
            float halfWidth;
            if(exportrectangle.hasBottomShadow)
                box.height -= exportrectangle.shadowWidth;
            if(exportrectangle.hasRightShadow)
                box.width -= exportrectangle.shadowWidth;
            // Each side is drawn half its width inside the box, in the order left, top, right,
            // bottom, with the shadow last.
            ExportLineStyle exportlinestyle1 = exportrectangle.leftBorder;
            if(exportlinestyle1 != null)
            {
                halfWidth = exportlinestyle1.width / 2.0F;
                ExportLine exportline = new ExportLine(box.x + halfWidth, box.y, box.x + halfWidth, box.y + box.height);
                exportline.setExpLineStyle(exportlinestyle1);
                drawExportLine(exportline);
            }
            exportlinestyle1 = exportrectangle.topBorder;
            if(exportlinestyle1 != null)
            {
                halfWidth = exportlinestyle1.width / 2.0F;
                ExportLine exportline1 = new ExportLine(box.x, box.y + halfWidth, box.x + box.width, box.y + halfWidth);
                exportline1.setExpLineStyle(exportlinestyle1);
                drawExportLine(exportline1);
            }
            exportlinestyle1 = exportrectangle.rightBorder;
            if(exportlinestyle1 != null)
            {
                halfWidth = exportlinestyle1.width / 2.0F;
                ExportLine exportline2 = new ExportLine((box.x + box.width) - halfWidth, box.y, (box.x + box.width) - halfWidth, box.y + box.height);
                exportline2.setExpLineStyle(exportlinestyle1);
                drawExportLine(exportline2);
            }
            exportlinestyle1 = exportrectangle.bottomBorder;
            if(exportlinestyle1 != null)
            {
                halfWidth = exportlinestyle1.width / 2.0F;
                ExportLine exportline3 = new ExportLine(box.x, (box.y + box.height) - halfWidth, box.x + box.width, (box.y + box.height) - halfWidth);
                exportline3.setExpLineStyle(exportlinestyle1);
                drawExportLine(exportline3);
            }
            drawRectangleShadow(exportrectangle);
        }
    }

    void drawRectangleShadow(ExportRectangle exportrectangle)
    {
        Box box = new Box(exportrectangle.bounds);
        // Shadows use the full bounds, while fills and borders were shrunk by the shadow width.
        if((exportrectangle.hasBottomShadow || exportrectangle.hasRightShadow) && exportrectangle.shadowColor != null && exportrectangle.shadowWidth > 0)
        {
            if(exportrectangle.hasBottomShadow)
            {
                int inset = exportrectangle.bottomShadowInset ? exportrectangle.shadowWidth : 0;
                writer.fillRect(inset + box.x, (box.y + box.height) - exportrectangle.shadowWidth, box.width - inset, exportrectangle.shadowWidth, exportrectangle.shadowColor);
            }
            if(exportrectangle.hasRightShadow)
            {
                int inset = exportrectangle.rightShadowInset ? exportrectangle.shadowWidth : 0;
                writer.fillRect((box.x + box.width) - exportrectangle.shadowWidth, inset + box.y, exportrectangle.shadowWidth, box.height - inset, exportrectangle.shadowColor);
            }
        }
    }

    private void drawText(ExportText exporttext)
        throws IOException, DocumentException
    {
        String s = exporttext.text;
        ExportTextStyle exporttextstyle = exporttext.style;
        PDFFont pdffont = exporttextstyle.font;
        java.awt.Font font = pdffont.getAwtFont();
        // Nothing is drawn without a color, a text or a font.
        if(exporttextstyle.color == null || s == null || s.length() == 0 || font == null)
            return;
        BaseFont basefont = pdfExt.getBaseFont(s, pdffont, exporttextstyle.fontStyle, pdffont.isJFont());
        float fontSize = font.getSize2D();
        writer.setFont(pdffont, exporttextstyle.fontStyle);
        FontMetrics fontmetrics = PDFWriter.getFontMetrics(font);
        int ascent = fontmetrics.getAscent();
        // The decoration line width is a tenth of the font size, plus 2 when bold, times three
        // quarters, with a minimum of 1. Size 12 gives 0.9 and therefore 1; bold size 20 gives
        // 1.65.
        float lineWidth = (float)(font.getSize() + (font.isBold() ? 2 : 0)) / 10F;
        lineWidth = lineWidth * 3F / 4F;
        if(lineWidth <= 1.0F)
            lineWidth = 1.0F;
        float x = exporttext.x;
        float y = exporttext.y;
        // The text position is its top, so the ascent is added to reach the baseline.
        if(pdffont.isNeedChangeStyle())
            writer.drawString(s, basefont, pdffont.getTrueStyle(), fontSize, x, ascent + y, exporttextstyle.color);
        else
            writer.drawString(s, basefont, fontSize, x, ascent + y, exporttextstyle.color);
        if(exporttextstyle.underline && exporttextstyle.underlineColor != null)
        {
            float textWidth = basefont.getWidthPoint(s, fontSize);
            // A style-5 underline is two strokes just below the baseline; other styles draw one
            // stroke a line width below it.
            if(exporttextstyle.underlineType == 5)
            {
                writer.drawLine(x, y + ascent + 1.0F, x + textWidth, y + ascent + 1.0F, lineWidth, 1, exporttextstyle.underlineColor);
                writer.drawLine(x, y + ascent + 2.0F + lineWidth / 2.0F, x + textWidth, y + ascent + 2.0F + lineWidth / 2.0F, lineWidth, 1, exporttextstyle.underlineColor);
            } else
            {
                writer.drawLine(x, y + ascent + lineWidth, x + textWidth, y + ascent + lineWidth, lineWidth, exporttextstyle.underlineType, exporttextstyle.underlineColor);
            }
        }
        if(exporttextstyle.strikethrough && exporttextstyle.strikethroughColor != null)
        {
            float textWidth = basefont.getWidthPoint(s, fontSize);
            int textHeight = fontmetrics.getHeight();
            // The strikethrough runs at half the font height below the top.
            if(exporttextstyle.strikethroughType == 5)
            {
                writer.drawLine(x, y + textHeight / 2 + 1.0F, x + textWidth, y + textHeight / 2 + 1.0F, lineWidth, 1, exporttextstyle.strikethroughColor);
                writer.drawLine(x, y + textHeight / 2 + 2.0F + lineWidth / 2.0F, x + textWidth, y + textHeight / 2 + 2.0F + lineWidth / 2.0F, lineWidth, 1, exporttextstyle.strikethroughColor);
            } else
            {
                writer.drawLine(x, y + textHeight / 2 + 1.0F, x + textWidth, y + textHeight / 2 + 1.0F, lineWidth, exporttextstyle.strikethroughType, exporttextstyle.strikethroughColor);
            }
        }
    }

    private void drawAlignedText(ExportText exporttext, Box box)
        throws IOException, DocumentException
    {
        String s = exporttext.text;
        ExportTextStyle exporttextstyle = exporttext.style;
        PDFFont pdffont = exporttextstyle.font;
        java.awt.Font font = pdffont.getAwtFont();
        if(exporttextstyle.color == null || s == null || s.length() == 0 || font == null)
            return;
        BaseFont basefont = pdfExt.getBaseFont(s, pdffont, exporttextstyle.fontStyle, pdffont.isJFont());
        float fontSize = font.getSize2D();
        writer.setFont(pdffont, exporttextstyle.fontStyle);
        // Uses the style's baseline offset instead of measuring the ascent again.
        int baseline = exporttextstyle.baselineOffset;
        float x = exporttext.x;
        float y = exporttext.y;
        float textWidth = -1F;
        // alignment 1 places the text against the right edge of the box
        if(exporttext.style.alignment == 1 && !pdffont.isJFont() && box != null)
        {
            // Right alignment needs a box and a non-J font: the text ends at the box's right edge
            // less the right padding. Box x 100 and width 200, with text 50 wide and padding 4,
            // gives x 246.
            textWidth = basefont.getWidthPoint(s, fontSize);
            x = (box.x + box.width) - textWidth - exporttextstyle.rightPadding;
        }
        if(pdffont.isNeedChangeStyle())
            writer.drawString(s, basefont, pdffont.getTrueStyle(), fontSize, x, y + (float)baseline, exporttextstyle.color);
        else
            writer.drawString(s, basefont, fontSize, x, y + (float)baseline, exporttextstyle.color);
        if(exporttextstyle.underline && exporttextstyle.underlineColor != null)
        {
            // The width is measured at most once, either here or by the alignment step above.
            if(textWidth == -1F)
                textWidth = basefont.getWidthPoint(s, fontSize);
            float lineWidth = (float)(font.getSize() + (font.isBold() ? 2 : 0)) / 10F;
            lineWidth = lineWidth * 3F / 4F;
            if(lineWidth <= 1.0F)
                lineWidth = 1.0F;
            if(exporttextstyle.underlineType == 5)
            {
                writer.drawLine(x, y + (float)baseline + 1.0F, x + textWidth, y + (float)baseline + 1.0F, lineWidth, 1, exporttextstyle.underlineColor);
                writer.drawLine(x, y + (float)baseline + 2.0F + lineWidth / 2.0F, x + textWidth, y + (float)baseline + 2.0F + lineWidth / 2.0F, lineWidth, 1, exporttextstyle.underlineColor);
            } else
            {
                writer.drawLine(x, y + (float)baseline + lineWidth, x + textWidth, y + (float)baseline + lineWidth, lineWidth, exporttextstyle.underlineType, exporttextstyle.underlineColor);
            }
        }
        if(exporttextstyle.strikethrough && exporttextstyle.strikethroughColor != null)
        {
            if(textWidth == -1F)
                textWidth = basefont.getWidthPoint(s, fontSize);
            FontMetrics fontmetrics = PDFWriter.getFontMetrics(font);
            int textHeight = fontmetrics.getHeight();
            float lineWidth = (float)(font.getSize() + (font.isBold() ? 2 : 0)) / 10F;
            lineWidth = lineWidth * 3F / 4F;
            if(lineWidth <= 1.0F)
                lineWidth = 1.0F;
            if(exporttextstyle.strikethroughType == 5)
            {
                writer.drawLine(x, y + textHeight / 2 + 1.0F, x + textWidth, y + textHeight / 2 + 1.0F, lineWidth, 1, exporttextstyle.strikethroughColor);
                writer.drawLine(x, y + textHeight / 2 + 2.0F + lineWidth / 2.0F, x + textWidth, y + textHeight / 2 + 2.0F + lineWidth / 2.0F, lineWidth, 1, exporttextstyle.strikethroughColor);
            } else
            {
                writer.drawLine(x, y + textHeight / 2 + 1.0F, x + textWidth, y + textHeight / 2 + 1.0F, lineWidth, exporttextstyle.strikethroughType, exporttextstyle.strikethroughColor);
            }
        }
    }

    private Box getRenderBox(Render render, Offset offset, int shiftX)
    {
        Box box = new Box();
        // Render position plus offset and x shift in report units, converted to points, with the
        // margins added after conversion.
        box.x = convertUnitToPoint(render.getX() + offset.dx + shiftX) + blackCount;
        box.y = convertUnitToPoint(render.getY() + offset.dy) + flagCount;
        box.width = convertUnitToPoint(render.getWidth());
        box.height = convertUnitToPoint(render.getHeight());
        return box;
    }

    private Box getResultBox(JRVisiableResult visiableresult, Offset offset, int x, int y)
    {
        int resultX;
        int resultY;
        // An object in a table cell ignores its own position and getY, because the cell offset
        // already places it; the passed x and y are used as they are.
        if(visiableresult.getParent() instanceof DSTableCell)
        {
            resultX = x;
            resultY = y;
        } else
        {
            resultX = visiableresult.getX() + x;
            resultY = getY(visiableresult, y);
        }
        return getBox(offset, resultX, resultY, visiableresult.getWidth(), visiableresult.getHeight());
    }

    Box getBox(Offset offset, int x, int y, int width, int height)
    {
        // The offset is added before conversion, and the margins, already in points, after it.
        float boxX = convertUnitToPoint(x + offset.dx) + blackCount;
        float boxY = convertUnitToPoint(y + offset.dy) + flagCount;
        float boxWidth = convertUnitToPoint(width);
        float boxHeight = convertUnitToPoint(height);
        return new Box(boxX, boxY, boxWidth, boxHeight);
    }

    public static float convertUnitToPoint(float f)
    {
        // Converts report units at the current resolution to pixels at resolution 72, the unit of
        // every box here.
        return Unit.convertUnitToPixel(f, 72);
    }
}
