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

public class ExportToPDF extends AbstractExporter implements PDFConstants
{

	private String filePath = null;
	private OutputStream outputStream = null;
	
	public static final String FILENAME_SEPARATE = "_";
	public static final String FILENAME_OF = "of";
	
	// -1 表示不限制
	public final  int maxSizeofPDF;
	public final  int maxPageofPDF;
	
	private String embFonts; 

	private CommEnumeration pageEnum;
	private Vector cacheVector;
	private Hashtable drillTable;
	private Vector drillList;

	private boolean pendingElement;
	private Stack offsetStack;

	private Vector appendList;
	private Vector backgroundList;
	private Rectangle bgRect;
	private int blackCount;
	private int flagCount;
	private int pageWidth;
	private int pageHeight;

	private boolean dataStreamFlag;
	private int stopCounter;

	private int clearIndex = -1;
	private float cacheRenderScale = -1f;

	private boolean closed;
	private boolean hasBottomBorder;
	private IntHashtable intTable;
	private ArabicShaping arabicShaping;

	private PDFWriter pdfWriter; 
	private PdfExt pdfExt;

	private int childCount;
	private String imagePrefix;
	private int savedResolution;

	private final boolean simPrintMode;
	private int deleteCount = 1;
	private final PDFParameter pdfParameter;
	private ImageEngine imageEngine;
	private boolean noImageCompress = false;
	private HashMap imageMap  = new HashMap();	// map to cache images
	private HashMap lineMap = new HashMap();
	private HashMap localLinkMap = new HashMap();
	private ExportCache exportCache = new ExportCache(null, "pdf");
	private ImageTool imageTool;
	private Hashtable roundRectTable;
	private Hashtable stringTable;
	private int urlLinkCount = 0;//需要累加之前全部生成的urllink
	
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
		JRLog.indent("PDF Exporter");   
		if (JRLog.isTrace(4))  JRLog.trace(4, 4401001);  
		
		checkFilePathExist(_destFileName);

		this.filePath = resolveFilePath(_destFileName); 
		
		logParameters();
		
		if (hasBottomBorder)
			prepareBottomBorder();
		
		Stack fileList = new Stack();
		// pageNumber counts only exported pages across all communicators, while page counts every
		// page within one communicator, excluded ones included.
		int pageNumber = 1;

		try 
		{
			JRLog.indent("build PDF file.");
			if (JRLog.isTrace(4))  JRLog.trace(4, 4401011);
			
			int page = 1;
			Color background = null;
			int[] pagesToExport = pdfParameter.getExportPages();
			int [][] pageRangesToExport = pdfParameter.getExportPageRange();
			for (int i = 0; i < _commuList.length; i++) 
			{
				_commu = _commuList[i];
				if (_commu != null)
				{
					
					// The counter page ends one past the last page of the previous communicator,
					// so page-1 adds that communicator's page count to urlLinkCount. For example,
					// after a five-page communicator page is 6 and urlLinkCount grows by 5.
					urlLinkCount += page-1;
					// This must come after the urlLinkCount update, because resetting first would
					// lose the previous communicator's count.
					page = 1;//重置page!!
					if (JRLog.isTrace(4))  JRLog.trace(4, "Start export communicator: " + _commu); 
					initCommunicator();	
					
					try 
					{
						background = _commu.getHeaderInfo(0).background;
						while (pageEnum.hasMoreElements()) 
						{
							ExportUtil.checkStop(_commu);
							// Excluded pages are still pulled from the enumeration so that the
							// local counter page stays aligned with the communicator's page order.
							if((pagesToExport!=null||pageRangesToExport!=null)&&isPageExcluded(pagesToExport, pageRangesToExport, page))
								pageEnum.nextElement();
							else
							{
								DSPage dsPage = (DSPage) pageEnum.nextElement();
								beginPage(dsPage, pageNumber, fileList, background);
								if (background != null) 
								{
									pdfWriter.fillRect(0, 0, pageWidth, pageHeight, background);
								}
							
								exportPage(dsPage);
								pageNumber++;
							}
							page++;
						}
					} 
					finally
					{
						// The resolution is restored even on failure, because initCommunicator
						// switched the communicator to the unit resolution.
						_commu.setResolution(savedResolution);
						clearDrawCaches();
						if (JRLog.isTrace(4))  JRLog.trace(4, "Finished export communicator: " + _commu); 
					}
				}
			}
			
			finishDocument();
			// The finished file is pushed onto the list only when it really exists as a regular
			// file, so an export that wrote no page adds no path.
			File file = new File(filePath);
			if(file.exists() && file.isFile()) 
				fileList.push(filePath); 
			
			completeFiles(fileList, background);

		} 
		catch (IOException e) 
		{
			treatIOException(e, filePath, true);
		} 
		catch (JRInterruptedException e) 
		{
			if (JRLog.isError(2))  JRLog.error(2, 2401001, e);
			throw e;
		} 
		catch (Exception e) 
		{
			if (JRLog.isError(2))  JRLog.error(2, 2401001, e);
			ExportUtil.checkStop(_commu);
			throw new ExpException(401001, e);
		} 
		finally 
		{
			if (pdfWriter != null && pdfWriter.document != null)
				pdfWriter.dispose();
			
			if (JRLog.isTrace(4))  JRLog.trace(4, 4401012);
			JRLog.deIndent("build PDF file.");
		}		
		ExportUtil.checkStop(_commu);
		
		// Signing runs only in the no-size-limit case, and the split happens after it, so files
		// split by page are signed before splitting.
		if(maxSizeofPDF == -1)
			signFiles(fileList);
		
		ExportUtil.checkStop(_commu);
		
		JRLog.deIndent("PDF Exporter");   

		PDFSpliter spliter = new PDFSpliter(fileList, pdfParameter);
		// The size limit takes precedence over the page limit; -1 turns either limit off.
		if (maxSizeofPDF != -1 && fileList.size()>0) 	
			spliter.splitBySize();
		else if (maxPageofPDF != -1 && fileList.size()>0)
			spliter.splitByPage();
		
		return fileList;
	}
	
	
	private void clearDrawCaches()
	{
		lineMap.clear();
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
			while (pdfFilesEnum.hasMoreElements()) 
			{
				PdfReader reader;
				File tempFile = null;				
				String pdfFileName = (String)pdfFilesEnum.nextElement();				
				// The temporary name is made from a random number, which lets several files in the
				// same list be processed without clashing in the shared temporary directory.
				String tempFileName = replaceExtension("encrypt.pdf", String.valueOf(Math.random()));
				
				File pdfFile = new File(pdfFileName);
				tempFile = new File(ReportEnv.temporaryPath,tempFileName);
				// The unsigned file is moved aside so that the stamper can read it from the
				// temporary path while writing the signed result under the original name.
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
					// The temporary copy is deleted even when signing fails.
					if (tempFile != null && tempFile.exists())
						tempFile.delete();	
				}				
			}
		} 
		catch (Exception e)
		{
			if (JRLog.isError(2))	JRLog.error(2, 2401002, e);
			throw new ExpException(401002, e);
		} 
	}
	protected KeyStore getKeyStore(InputStream digitalIDFileStream, String password) 
											throws KeyStoreException, IOException, 
											NoSuchAlgorithmException, CertificateException
	{
		KeyStore ks = null;
		// With a null password no key store is loaded, and null is returned after the error is
		// logged.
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
		preparePage(dsPage);
		
		boolean fileOpen = false;
		// The writer is created only for the first exported page; every later page reuses it
		// through newPage.
		if (pageNumber == 1) 
		{
			initWriter(filePath);
		}
		
		// fileOpen is never set to true here, so open is reached only when pageNumber is 1.
		if (pageNumber == 1 || fileOpen == true) 
			pdfWriter.open(new Dimension(pageWidth, pageHeight),background);
		else
			 pdfWriter.newPage(new Dimension(pageWidth, pageHeight), background);
	}		
	
	
	private boolean isPageExcluded(int[] pagesToExclude, int[][] pageRangesToExclude, int pageNumber)
	{
		int len  = 0;
		if(pagesToExclude != null)
			len  = pagesToExclude.length;
		for(int i=0;i<len;i++)
		{
			// A match in the explicit page list means the page is kept, so despite the name this
			// returns false for pages to export and true for pages to skip.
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
			low = pageRange[0];
			high = pageRange[1];
			// Range bounds are inclusive at both ends: a range of {3, 5} keeps pages 3, 4 and 5.
			if(pageNumber>=low&&pageNumber<=high)
				return false;
		}
		// When both the list and the ranges are null or empty, every page is reported as excluded;
		// callers only ask when at least one of them is non-null.
		return true;
	}
	
	/**
	 * Export notebook to stream. 
	 * @param outputStream
	 */
	public void exportToStream(OutputStream outputStream) throws ExpException, JRStopEngineException 
	{
		JRLog.indent("PDF Exporter");  
		if (JRLog.isTrace(4))  JRLog.trace(4, 4401001); 
		
		checkOutputStream(outputStream);
		
		this.outputStream = new BufferedOutputStream(outputStream);
		
		OutputStream toOutputStream = this.outputStream;
		ByteArrayOutputStream baos = null;
		// With a signature the document is first built in memory, and signStream later writes the
		// signed bytes to the real stream.
		if (null != pdfParameter && pdfParameter.hasSignature())
		{
			baos = new ByteArrayOutputStream();
			toOutputStream =  baos;
		}
				
		logParameters();

		if (hasBottomBorder)
			prepareBottomBorder();
		
		try 
		{			
			JRLog.indent("build PDF file.");
			if (JRLog.isTrace(4)) JRLog.trace(4, 4401011);
			
			int pageNumber = 1;
			int page = 1;
			int[] pagesToExport = pdfParameter.getExportPages();
			int[][] pageRangesToExport = pdfParameter.getExportPageRange();
			
			pdfExt = new PdfExt();
			pdfWriter = new PDFWriter(pdfExt, toOutputStream, pdfParameter); 
			// The encoding is taken from the first communicator only, so this path expects at
			// least one communicator in the list.
			pdfWriter.setEncoding(_commuList[0].getEncoding());
			for (int i = 0; i < _commuList.length; i++) 
			{
				// Unlike exportToFile, this loop does not skip null entries in the communicator
				// list.
				_commu = _commuList[i];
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
							preparePage(dsPage);					
							
							// Here the writer already exists before the loop, so the first
							// exported page opens the document and every other page starts a new
							// one.
							if (pageNumber == 1) 
								pdfWriter.open(new Dimension(pageWidth, pageHeight), background);	
							else 
								pdfWriter.newPage(new Dimension(pageWidth, pageHeight), background);							
								
							if (background != null) 
							{
								pdfWriter.fillRect(0, 0, pageWidth, pageHeight, background);  
							}
							exportPage(dsPage); 
							
							pageNumber++;
						}
						page++;
					}
				} 
				finally 
				{
					_commu.setResolution(savedResolution);// recover resolution
					clearDrawCaches();
					if (JRLog.isTrace(4)) JRLog.trace(4, "Finished export communicator: " + _commu);
				}
			}
			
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
			if (pdfWriter != null&&pdfWriter.document!=null)
				pdfWriter.dispose();
			
			if (JRLog.isTrace(4))  JRLog.trace(4, 4401012);
			JRLog.deIndent("build PDF file.");			
		}			
		ExportUtil.checkStop(_commu);
		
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
			// Closing the byte-array streams is wrapped so that a failure is reported as its own
			// export error code.
			try 
			{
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
			JRLog.trace(5, 5401022, new Boolean(hasBottomBorder));
			JRLog.trace(5, 5401023, new Boolean(dataStreamFlag)); 
			JRLog.trace(5, 5401024, new Boolean(pdfParameter.isTransparent()));
		}
		JRLog.deIndent("Parameters list");  
		if (JRLog.isTrace(4))  JRLog.trace(4, 4401002);
		JRLog.deIndent("Init parameters");
	}

	private void initCommunicator() throws ExpException, JRStopEngineException
	{
		waitCommunicator();

		blackCount = 0;
		flagCount = 0;
		if(pdfParameter.hasDrill()) 
		{
			drillTable = new Hashtable();
			drillList = new Vector();
		}

		pendingElement = true;
		imagePrefix = "";
		hasBottomBorder = checkBottomBorder();
		
		// Embedded font lists from linked communicators are appended with a "; " separator after
		// the main communicator's list.
		embFonts = _commu.getHeaderInfo(0).getEmbFonts();   
		Vector linkComms = _commu.getLinkComms();
		if(linkComms != null)
		{
			int len = linkComms.size();
			for(int i=0; i<len; i++)
			{
				String fontFromLink = ((Communicator)linkComms.get(i)).getHeaderInfo(0).getEmbFonts();
				embFonts += "; " + fontFromLink;
			}
		}
		
		// Mode 1 of the first data stream sets dataStreamFlag, which is logged among the
		// parameters.
		dataStreamFlag = ((DataStream)_commu.getDataStream(0)).getMode() == 1;
		
		imageEngine = new ImageEngine();
		// A compress ratio of -1 turns image compression off.
		noImageCompress = pdfParameter.getImageCompressRatio() == -1;
		imageEngine.setResolusion(Unit.getResolution());
		
		offsetStack = new Stack();
		// The offset stack starts with a zero offset as its base entry.
		offsetStack.push(new Offset(0, 0));

		pageEnum = new CommEnumeration(_commu);
		// The current resolution is saved before it is overridden, so that the finally blocks in
		// the export loops can put it back.
		savedResolution = _commu.getResolution();
		_commu.setResolution(Unit.getResolution());
	}
	
}
