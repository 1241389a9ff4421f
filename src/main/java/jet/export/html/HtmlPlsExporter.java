/*
 * Writes paged HTML for a report from page fragments already stored in interim result files, and
 * puts a navigator bar above each page with first, previous, next and last links and a page-number
 * line. In multi-file mode a second bar also goes below the page. The constructor stores the
 * settings, page rectangles and offset table, and initSettings reads the encoding, the mode flags
 * and the prebuilt tag byte arrays from the settings. exportToPlsHtml writes the header bytes,
 * calls writePage for one view page (multi-file) or for every view page (single file), writes the
 * footer, then closes the output stream and any open data file. All output goes through write or
 * writeBytesArray onto the stream held in the output field.
 */
package jet.export.html;

import com.mirevo.util.JRLog;

import java.awt.Rectangle;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

import jet.JRStopEngineException;
import jet.JResource;
import jet.export.ExpException;
import jet.export.util.ExpLineStyle;
import jet.export.util.ExpRect;

public class HtmlPlsExporter
{
	private HtmlPlsParameter plsParameter = new HtmlPlsParameter();
	private Hashtable settings;
	private String outputDirectory;

	/** The hashtable to hold the page rectangles  */
	private Hashtable pageRectangles = new Hashtable();

	private final static String NL = "\n";

	private boolean multiFile, section508;
	private String encoding;
	private OutputStream output;

	private int indentLevel = 0;
	/**
	 * In single-file mode this counts pages as they are written, so anchors and page numbers run
	 * 1..n; in multi-file mode it is set to the requested page.
	 */
	private int currentPage = 0;
	private int navigatorBarHeight = HtmlConstant.NavigatorBarHeight;
	private int totalPages = 0;
	private StringBuffer styleBuffer;

	private String firstLabel = JResource.getMessage("HTML_FIRST");
	private String prevLabel = JResource.getMessage("HTML_PREV");
	private String nextLabel = JResource.getMessage("HTML_NEXT");
	private String lastLabel = JResource.getMessage("HTML_LAST");
	private String skipLabel = JResource.getMessage("HTML_SKIP");
	private String pageNumberMessage = JResource.getMessage("HTML_PAGENUMBERMSG");

	private static String firstSuffix = "&op=1&pg=";
	private static String nextSuffix = "&op=3&pg=";
	private static String prevSuffix = "&op=3&pg=";
	private static String lastSuffix = "&op=2&pg=";

	/**
	 * Holds "total" as a Long, "pg_N" start offsets as Longs, and "idx_0" (number of interim
	 * files) and "idx_i" (last page held by file i) as Integers.
	 */
	private Hashtable pageOffsets = new Hashtable();

	private String tempExtension = ".tmp";

	private int totalBytes = 0;
	private byte headerBytes[];//header binary
	private byte divBytes[];//'/div' tag bytes
	private byte htmlTagBytes[];//'/html' tag bytes
	private byte styleTagBytes[];//style='' tag bytes
	private byte divideBlankBytes[];//&nbsp;&nbsp;&nbsp;&nbsp;
	private byte nTagBytes[];//newline return bytes
	private byte tTagBytes[];//tab tag bytes
	private byte brBytes[];//br bytes
	private byte accBytes[];//acc bytes
	private byte style2TagBytes[];//style='' tag bytes
	private byte style3TagBytes[];//style='' tag bytes

	private String urlPrefix;

	public String resultfilename = null;
	private String fileNameHeader;

	public HtmlPlsExporter(String fileName, Hashtable settings, Hashtable pageRects, HtmlPlsParameter plsPara, Hashtable pageBytes) throws ExpException, UnsupportedEncodingException
	{
		JRLog.indent("HtmlPlsExporter:");

		// Fails with ExpException before any state is set when the target's parent directory is
		// missing.
		checkParentDirectory(fileName);
		File file = new File(fileName);
		this.outputDirectory = file.getAbsoluteFile().getParent();
		if (JRLog.isTrace(6))
			JRLog.trace(6, 4400180, this.outputDirectory);
		this.fileNameHeader = HtmlUtil.getHtmlFileNameHeader(file); //get file name head
		this.settings = settings;
		this.pageRectangles = pageRects;
		this.plsParameter = plsPara;
		this.pageOffsets = pageBytes;
		// The "total" entry must be a Long.
		this.totalBytes = ((Long)this.pageOffsets.get("total")).intValue(); //get total size

		//start build settings
		initSettings();
		urlPrefix = (String)settings.get("UrlPrefix");
	} //end build

	protected void checkParentDirectory(String fileName) throws ExpException
	{
		File exportFile = new File(fileName);
		File outputDirectory = exportFile.getAbsoluteFile().getParentFile();
		if (outputDirectory.exists() && outputDirectory.isDirectory())
			return;

		if (JRLog.isError(2))
			JRLog.error(2, 4406004, outputDirectory.getPath());
		throw new ExpException(406003);
	}

	/**
	 * Walks down from currentPage to the nearest page that has an entry, so keys {0, 5} and page 7
	 * give 5. If no key at or below the page exists, the loop ends at -1 and that key is returned.
	 */
	private Object findPageKey(int currentPage, Hashtable pageTable)
	{
		boolean found = false;
		int pageNum = currentPage;
		while (pageNum >= 0)
		{
			if (pageTable.containsKey(new Integer(pageNum)))
				return new Integer(pageNum);
			--pageNum;
		}
		return new Integer(pageNum);
	}

	private Rectangle pageRectangle(int currentPage)
	{
		Object pageKey = findPageKey(currentPage, pageRectangles);
		return (Rectangle) pageRectangles.get(pageKey);
	}

	private void initSettings() throws UnsupportedEncodingException
	{
		if (settings.get("encoding") != null)
			encoding = (String) settings.get("encoding");
		else
			encoding = "UTF-8";

		// Both flags are read through toString, so the isMultifile and isSection508 entries must
		// be present; any value whose text is "true" in any case turns the flag on.
		if (new Boolean(settings.get("isMultifile").toString()).booleanValue())
			multiFile = true;
		else
			multiFile = false;

		if (new Boolean(settings.get("isSection508").toString()).booleanValue())
			section508 = true;
		else
			section508 = false;

		// Must follow the flag parsing, because createStyles adds the accessibility rules only
		// when section508 is already set.
		styleBuffer = createStyles();

		// Pages are counted in the view list, not the source report, so navigation and the "of N"
		// text use this count.
		this.totalPages = plsParameter.getplsViewPageList().length;
		if (JRLog.isTrace(6))
		{
			JRLog.trace(6, 4400181, new Integer(totalBytes));
			JRLog.trace(6, 4400182, new Integer(totalPages));
			JRLog.trace(6, 4400183, encoding);
			JRLog.trace(6, 4400184, new Boolean(multiFile));
			JRLog.trace(6, 4400185, new Boolean(section508));
		}
		//get data from settings
		headerBytes = (byte[]) settings.get("headerbytes");//get header bytes
		divBytes = (byte[]) settings.get("divbytes");//get </div>
		htmlTagBytes = (byte[]) settings.get("htmltagbytes");//get </html>
		styleTagBytes = (byte[]) settings.get("styletagbyts");//get style='' tag bytyes
		divideBlankBytes = (byte[]) settings.get("divideBlankbyts");//&nbsp;&nbsp;&nbsp;&nbsp;
		nTagBytes = (byte[]) settings.get("ntagbyts");//get new line return bytes
		tTagBytes = (byte[]) settings.get("ttagbyts");//get tab bytes
		brBytes = (byte[]) settings.get("brtyts");//get br tag bytes
		accBytes = (byte[]) settings.get("accbyts");//acc bytes
		style2TagBytes = (byte[]) settings.get("style2tagbyts");//style='' bytes
		style3TagBytes = (byte[]) settings.get("style3tagbyts");//style='' bytes
	} //end initSettings

	public void exportToPlsHtml(OutputStream output, int pageNo) throws JRStopEngineException, IOException
	{
		JRLog.indent("begin export to pls html page : ");
		int srcPageNo = pageNo;
		int currentPageNo = 0;

		int plsViewPageList[] = plsParameter.getplsViewPageList();
		if (JRLog.isTrace(6))
			JRLog.trace(6, 4400188, new Integer(plsViewPageList.length));
		// pageNo is a 1-based index into the view list, and the entry found there is the source
		// page used for the rectangle. When the index is out of range, only an error is logged and
		// currentPageNo stays 0.
		if (pageNo <= totalPages && (pageNo - 1) <= plsViewPageList.length)
			currentPageNo = plsViewPageList[pageNo - 1];
		else
			if (JRLog.isError(2))
				JRLog.error(2, 131091, "page :" + pageNo + ";viewTotalPage: " + totalPages);
		if (JRLog.isTrace(6))
		{
			JRLog.trace(6, 4400186, new Integer(pageNo));
			JRLog.trace(6, 4400187, new Integer(currentPageNo));
		}

		this.output = output;
		int fileY = 0;
		if (multiFile)
		{
			currentPage = srcPageNo;
			Rectangle rect = pageRectangle(currentPageNo);

			writeHtmlFileHeader(output);
			this.writePage(fileY, srcPageNo, rect);
			writeHtmlFileFooter(output);
		}
		else
		{
			writeHtmlFileHeader(output);

			// fileY carries each page's returned bottom offset into the next page, so the pages
			// stack vertically in one document.
			for (int i = 0; i < plsViewPageList.length; i++)
			{
				currentPage++;
				Rectangle rect = pageRectangle(plsViewPageList[i]);
				fileY = writePage(fileY, i + 1, rect);
			}
			this.output.flush();
			this.writeHtmlFileFooter(output);
		}
		// Closes the caller's stream and releases the interim data file that writePageBytes keeps
		// open between pages.
		this.output.close();
		if (dataFile != null)
		{
			dataFile.close();
			dataFile = null;
		}
		JRLog.indent("end export to pls html page ");
	} //end export single page


	private StringBuffer createStyles()
	{
		StringBuffer styleBuffer = new StringBuffer(5 * 1024);

		styleBuffer.append("\t .pagenum{text-align:right;border-top:1px solid black;border-bottom:1px solid black;width:100%;}" + NL);
		styleBuffer.append("\t ." + HtmlConstant.hyperlinkID + "{text-align:center;" + "border-top:1px solid black;border-bottom:1px solid black;" + "width:100%;}" + NL);

		if (section508)
		{
			styleBuffer.append("\t a:hover{background:highlight;color:highlighttext;}" + NL);
			styleBuffer.append("\t H1,H2,H3,H4,H5,H6,TH{font-size:1em;font-weight:normal;}" + NL);
		} //end if
		return styleBuffer;
	}

	protected void writeHtmlFileHeader(OutputStream os) throws UnsupportedEncodingException, IOException
	{
		os.write(headerBytes);
		os.flush();
	}

	protected void writeHtmlFileFooter(OutputStream os) throws UnsupportedEncodingException, IOException
	{
		os.write(divBytes);
		os.write(htmlTagBytes);
	}

	RandomAccessFile dataFile = null;
	private String dataFileName;

	/**
	 * Copy the stored html bytes of a page to the stream.
	 *
	 * @param os OutputStream
	 * @param page int
	 * @throws IOException
	 */
	private void writePageBytes(OutputStream os, int page) throws IOException
	{
		// A page is stored between its offset and that of the next page; without both there are
		// no bytes to copy.
		if (!this.pageOffsets.containsKey("pg_" + page) || !this.pageOffsets.containsKey("pg_" + (page + 1)))
			return;

		long pageOffBegin = ((Long)this.pageOffsets.get("pg_" + page)).longValue();
		long pageOffEnd = ((Long)this.pageOffsets.get("pg_" + (page + 1))).longValue();

		String currentDataFileName = pageFileName(page);
		//create a pls data file
		if (dataFile == null || !currentDataFileName.equalsIgnoreCase(dataFileName))
		{
			if (dataFile != null)
				dataFile.close();
			dataFile = new RandomAccessFile(this.outputDirectory + File.separator + currentDataFileName + tempExtension, "rw");
			dataFileName = currentDataFileName;
		}
		// An end offset of 0 means the page runs to the end of the data file.
		if (pageOffEnd == 0) {
			pageOffEnd = dataFile.length();
		}
		// The slice runs from pageOffBegin up to but not including pageOffEnd, so it holds
		// end - begin bytes; offsets 100 and 200 give a 100-byte array.
		byte[] pageBytes = new byte[(int) (pageOffEnd - pageOffBegin)];

		dataFile.seek(pageOffBegin);
		dataFile.read(pageBytes);

		if (JRLog.isTrace(6))
		{
			JRLog.trace(6, 4400189, new Long(page));
			JRLog.trace(6, 4400190, new Long(pageOffBegin));
			JRLog.trace(6, 4400191, new Long(pageOffEnd));
			JRLog.trace(6, 4400192, new Long(pageBytes.length));
		}
		os.write(pageBytes);
	}

	private String pageFileName(int page)
	{
		// idx_0 holds how many interim files exist; with idx_0 = 2, idx_1 = 50 and idx_2 = 100,
		// page 60 fails the first test and maps to interimResult_2. Pages beyond every bound fall
		// back to interimResult_1.
		int totalPlsResultFiles = new Long(pageOffsets.get("idx_0").toString()).intValue();
		if (((Integer)this.pageOffsets.get("idx_0")).intValue() == 1)
			return "interimResult_1";
		else
		{
			for (int i = 1; i <= totalPlsResultFiles; i++)
			{
				if (page <= ((Integer)this.pageOffsets.get("idx_" + i)).intValue())
					return "interimResult_" + i;
			}
		}
		return "interimResult_1";
	}

	/**
	 * Write the contents of a single page,i.e. get html content.
	 *
	 * @param offset int the vertical offset at which the page starts
	 * @param pageNo int the page number (1..n)
	 * @param pageRect Rectangle the bounding rectangle of the page
	 * @return int the offset of next page
	 */
	protected int writePage(int offset, int pageNo, Rectangle pageRect) throws IOException, JRStopEngineException
	{
		int page = pageNo;
		// The view index is kept in page for navigation, while pageNo becomes the source page
		// whose stored bytes are copied.
		pageNo = plsParameter.getplsViewPageList()[pageNo - 1];
		int pageWidth = (int) pageRect.getWidth();
		int pageHeight = (int) pageRect.getHeight();

		int y2 = offset;

		// Resetting per page keeps indentation from drifting, because the navigator and block
		// writers outdent more than they indent; negative levels just produce no tabs.
		indentLevel = 0;
		writePageDivStart(y2, pageWidth, pageHeight);
		//write the pls data
		this.writePageBytes(output, pageNo);
		y2 += navigatorBarHeight;

		if (multiFile)
		{
			// In multi-file mode the bottom navigator is placed below the page, so it gets the
			// right edge and the page bottom plus the top bar. In single-file mode these sizes are
			// passed but only the multi-file branch of writePageBlock uses them.
			writePageBlock((int) pageRect.getX(), page, (int) pageRect.getX(), (int) (pageWidth + pageRect.getX()), y2 + pageHeight);
		}
		else
		{
			writePageBlock((int) pageRect.getX(), page, (int) pageRect.getX(), pageWidth, pageHeight);
		}

		// The returned offset is offset + pageHeight + 2 × bar height; with a bar of 30 and a page
		// of 800, offset 0 returns 860.
		y2 += pageHeight + navigatorBarHeight;

		return y2;
	}

	private void writePageDivStart(int y1, int pageWidth, int pageHeight) throws IOException
	{
		indent();
		//write the page div style bytes
		writeBytesArray(style3TagBytes);

		StringBuffer writerBuffer = new StringBuffer();
		// The y offset is written straight after style3TagBytes, then "px; left:0px;" and the
		// tag's closing quote and bracket.
		writerBuffer.append(y1).append("px; left:0px;\">");
		write(writerBuffer.toString());

		writePageNavigator(pageWidth, currentPage, 0);//contains top/height
	}

	private String pageAnchor(int pageNum)
	{
		return "page_" + pageNum;
	}

	protected void writePageNavigator(int pageWidth, int pageNum, int y) throws IOException
	{
		int width = pageWidth;
		int height = navigatorBarHeight;

		indent();
		StringBuffer writeBuffer = new StringBuffer();
		writeBuffer.append("<div style=\"position:absolute;width:").append(width).
				append("px;top:").append(y).append("px;height:").append(height).append("px;\">");
		// The page_N anchor is the target of the "#page_N" links that pageLink builds in
		// single-file mode.
		writeBuffer.append("<a name=\"").append(this.pageAnchor(pageNum)).append("\"/>");
		writeBuffer.append("<div class=\"").append(HtmlConstant.hyperlinkID).append(" \" style=\"").
				append("z-index:1;text-align:center;position:absolute;top:0;width:").
				append(width).append("px;\"> ");
		//write skip word and links
		if (section508)
		{
			// The skip link points to "mainContent" plus the page number and takes access key "s".
			writeBuffer.append("<a href=\"#").append("mainContent").append(pageNum).
					append("\" accesskey=\"s\" title=\"").append(skipLabel).append("\">").append(skipLabel).
					append("</a>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
		}
		write(writeBuffer.toString());
		//write navigator buttons
		writeNavigatorButtons(pageNum);

		// This closes the centered link div that this method opened; the second outdent and
		// divBytes below close the outer positioned div.
		outdent();
		writeIndent();
		this.writeBytesArray(divBytes);

		writeIndent();
		this.writePageNumber(pageNum, width);
		outdent();
		writeIndent();
		this.writeBytesArray(divBytes);
	}

	protected void writePageNumber(int pageNum, int pageWidth) throws IOException
	{
		// style2TagBytes is written between the class name and the width, and the width is
		// followed by "px;" and the closing quote.
		write("<div class=\"pagenum");
		this.writeBytesArray(style2TagBytes);
		write(pageWidth + "px;\"> ");
		write(getPageNumberMessage(pageNum, totalPages));
		writeBytesArray(divBytes);
	}

	/**
	 * Replaces only the first occurrence of each placeholder; with no message configured it yields
	 * "&nbsp;3&nbsp;of&nbsp;10" for page 3 of 10.
	 */
	public String getPageNumberMessage(int currentPage, int totalPage)
	{
		String ret = this.pageNumberMessage;
		String currentPageToken = "@CurrentPageNumber;";
		String totalPageToken = "@TotalPageNumber;";

		if (ret == null || ret.equals(""))
		{
			ret = "&nbsp;" + currentPage + "&nbsp;of&nbsp;" + totalPage;
		}
		else
		{
			int phTCurrent = ret.indexOf(currentPageToken);
			if (phTCurrent != -1)
			{
				ret = ret.substring(0, phTCurrent) + currentPage + ret.substring(phTCurrent + currentPageToken.length());
			}
			phTCurrent = ret.indexOf(totalPageToken);
			if (phTCurrent != -1)
			{
				ret = ret.substring(0, phTCurrent) + totalPage + ret.substring(phTCurrent + totalPageToken.length());
			}
		}
		return ret;
	}

	protected void writeNavigatorButtons(int pageNo) throws IOException
	{
		// A single-page report gets no buttons. Page 1 gets Next and Last, the last page gets
		// First and Previous, and every other page gets all four, separated by divideBlankBytes.
		if (totalPages == 1)
			return;

		if (pageNo == 1)
		{
			writeNextButton(pageNo);
			writeBytesArray(divideBlankBytes);
			writeLastButton();
		}
		else
		if (pageNo == totalPages)
		{
			writeFirstButton();
			writeBytesArray(this.divideBlankBytes);
			writePrevButton(pageNo);
		}
		else
		{
			writeFirstButton();
			writeBytesArray(divideBlankBytes);
			writePrevButton(pageNo);
			writeBytesArray(divideBlankBytes);
			writeNextButton(pageNo);
			writeBytesArray(divideBlankBytes);
			writeLastButton();
		}
	} //end fun

	protected void writePrevButton(int pageNo) throws IOException
	{
		if (!multiFile)
		{
			writeNavigationLink(this.prevLabel, this.pageLink(pageNo - 1), false);
		}
		else
		{
			// Multi-file links go back to urlPrefix with an operation code; Previous and Next
			// append the target page, while First and Last append nothing after "pg=".
			writeNavigationLink(this.prevLabel, this.urlPrefix + HtmlPlsExporter.prevSuffix + (pageNo - 1), false);
		} //end
	} //end

	protected void writeLastButton() throws IOException
	{
		if (!multiFile)
		{
			writeNavigationLink(this.lastLabel, this.pageLink(totalPages), false);
		}
		else
		{
			writeNavigationLink(this.lastLabel, this.urlPrefix + HtmlPlsExporter.lastSuffix, false);
		} //end

	}

	protected void writeNextButton(int pageIndex) throws IOException
	{
		if (!multiFile)
		{
			boolean isfirst = false;
			// On page 1 there is no First button, so Next is the first link in the bar and
			// receives the access-key bytes instead.
			if (pageIndex == 1)
			{
				isfirst = true;
			}
			writeNavigationLink(nextLabel, pageLink(pageIndex + 1), isfirst);
		}
		else
		{
			//multifile

			boolean isfirst = false;
			if (pageIndex == 1)
			{
				isfirst = true;
			}
			writeNavigationLink(nextLabel, urlPrefix + HtmlPlsExporter.nextSuffix + (pageIndex + 1), isfirst);
		}
		//end if
	} //end fun

	protected void writeFirstButton() throws IOException
	{
		if (!multiFile)
		{
			writeNavigationLink(this.firstLabel, pageLink(1), true);
		}
		else
		{
			//mutifile

			writeNavigationLink(this.firstLabel, this.urlPrefix + HtmlPlsExporter.firstSuffix, true);
		}
	}

	private String pageLink(int page)
	{
		return "#" + pageAnchor(page);
	}

	protected void writeNavigationLink(String label, String navigationURL, boolean isFirstPage) throws IOException
	{
		write("<a href=\"" + navigationURL + "\" title=\"" + label + "\"");

		if (isFirstPage)
		{
			// accBytes is inserted inside the opening a tag, so it must hold attribute text; the
			// isFirstPage rule puts it on one link per bar.
			this.writeBytesArray(accBytes);
		}

		write(">" + label + "</a>");
	}

	private void writePosition(ExpRect br) throws IOException
	{
		write(" left:" + br.getX() + "px;top:" + br.getY() + "px;");
	}

	/**
	 * Combines the optional prefix, background colour and border declarations. A rule named after
	 * styleName is appended to the shared styleBuffer only when this text is not empty, and the
	 * text is returned either way.
	 */
	private String buildNavigationStyle(String styleName, ExpRect br, String cssPrefix)
	{
		StringBuffer selectorText = new StringBuffer();
		if (cssPrefix != null)
			selectorText.append(cssPrefix);

		selectorText.append(HtmlUtil.getHtmlBgColorTags(br.getBgColor()));
		selectorText.append(borderStyles(br));

		if (selectorText.length() > 0)
		{
			appendStyle("\t." + styleName + "{" + selectorText.toString() + "}" + NL);
		}
		return selectorText.toString();
	}

	void appendStyle(String s)
	{
		styleBuffer.append(s);
	}

	private StringBuffer borderStyles(ExpRect br)
	{
		StringBuffer result = new StringBuffer();
		result.append(borderStyleText("border-top", br.getTopBorder()));
		result.append(borderStyleText("border-bottom", br.getBottomBorder()));
		result.append(borderStyleText("border-left", br.getLeftBorder()));
		result.append(borderStyleText("border-right", br.getRightBorder()));
		return result;
	}

	StringBuffer borderStyleText(String name, ExpLineStyle line)
	{
		StringBuffer result = new StringBuffer();
		// A border is written only when the line exists, has positive width and a colour, and its
		// style differs from borderStyle[0].
		if (line != null && line.getLineWidth() > 0 && line.getColor() != null)
			if (!line.getLineStyle().equals(ExpLineStyle.borderStyle[0]))
			{
				result.append(name).append(":");
				result.append(lineStyleText(line));
			}
		return result;
	}

	StringBuffer lineStyleText(ExpLineStyle line)
	{
		StringBuffer result = new StringBuffer();
		if (line.getLineStyle().equalsIgnoreCase(ExpLineStyle.borderStyle[0]))
			return null;
		// Width 2 and style "solid" give "2px solid", then " #" and the colour string with ";", or
		// just ";" when there is no colour string.
		result.append(line.getLineWidth() + "px " + line.getLineStyle());
		String color = HtmlUtil.getColorString(line.getColor());

		if (color != null)
			return result.append(" #" + color + ";");
		return result.append(";");
	}

	private void writePageBlock(int pageX, int pageNumber,
			int relX, int pageWidth, int pageHeight) throws JRStopEngineException, IOException
	{
		writeIndent();
		outdent();
		writeIndent();
		this.writeBytesArray(divBytes);

		writeIndent();
		this.writeBytesArray(this.brBytes);

		writeIndent();
		// Only multi-file pages get a second navigator, set below the page at the height computed
		// in writePage.
		if (multiFile)
		{
			writeIndent();
			writePageNavigator(pageWidth, pageNumber, pageHeight + navigatorBarHeight);
		}

		outdent();
		writeIndent();
		this.writeBytesArray(divBytes);

	}

	void indent() throws IOException
	{
		indentLevel++;
		writeIndent();
	}

	void outdent()
	{
		indentLevel--;
	}

	void writeIndent() throws IOException
	{
		//n tag
		this.writeBytesArray(nTagBytes);
		// One newline, then one tab per indent level; a level of zero or less writes only the
		// newline.
		for (int i = 0; i < indentLevel; i++)
		{
			//t tag
			this.writeBytesArray(tTagBytes);
		}
	}

	void write(String s) throws IOException
	{
		// String output is encoded with the configured encoding, which defaults to UTF-8; byte
		// arrays from the settings are written unchanged.
		output.write(s.getBytes(encoding));
	}

	void writeBytesArray(byte[] bytes) throws IOException
	{
		output.write(bytes);
	}

} //end
