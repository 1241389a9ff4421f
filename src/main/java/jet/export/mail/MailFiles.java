/*
 * Builds the files for an outgoing mail from a report: the body files, the attachments, and the
 * suffixes of extra files that HTML exports produce. The constructor reads its settings from a
 * parameter Hashtable and then calls applyParameters. When a communicator is supplied, that call
 * runs exportAllFormats, which loops over the format indices enabled in MailInformation and hands
 * each one to exportFormat. exportFormat dispatches to one exporter per format; each writes into
 * tempPath and returns the paths it produced. Afterwards the communicator is dropped, so init must
 * be given a new one to export again, and clear releases everything.
 */
package jet.export.mail;

import com.mirevo.util.JRLog;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

import jet.bean.ExcelParameter;
import jet.bean.HtmlParameter;
import jet.bean.MailInformation;
import jet.bean.PDFParameter;
import jet.bean.PSParameter;
import jet.bean.RtfParameter;
import jet.bean.TextParameter;
import jet.bean.XmlParameter;
import jet.export.html.HtmlTableExporter;
import jet.ie.RSTExporter;
import jet.ie.RSTExporterFactory;

class MailFiles implements MailFile
{
	/**
	 * Suffix added to HTML file names and skipped by addFileSuffixes; for example "report" becomes
	 * "report.html".
	 */
	private static String DefaultFormat = ".html";

	/**
	 * -1 means no limit; only a positive parsed "pdfFileMaxSize" replaces it, and exportPdf passes
	 * the value on as it is.
	 */
	private int maxFileSize = -1;
	/**
	 * Same rule as maxFileSize, read from "pdfFileMaxPage".
	 */
	private int maxPageCount = -1;

	private String comment = "";
	/**
	 * Last fallback in getFileName; the constructor sets it to "default" when the parameter is
	 * missing or empty.
	 */
	private String defaultFileName;
	/**
	 * Directory for every generated file; each exporter builds new File(tempPath, name).
	 */
	private String tempPath = "";
	private boolean compressAttachFiles;
	/**
	 * Applied only to PDF, PS and RTF parameter objects created here, never to ones that
	 * MailInformation supplies.
	 */
	private boolean noMargin;

	/**
	 * When set, export errors are shown in a dialog owned by this frame before the exception is
	 * rethrown.
	 */
	private java.awt.Frame frame;
	private MailInformation mailInfo;
	/**
	 * Data source for every export; applyParameters sets it to null once exportAllFormats finishes
	 * or fails.
	 */
	private jet.datastream.Communicator communicator;

	/**
	 * Mail body files, filled by format 0 (HTML mail) or format 11 (text mail) rather than by
	 * attachments.
	 */
	private Vector commentFiles;
	/**
	 * Created lazily by addAttachFiles and null until its first call.
	 */
	private Vector attachFiles;
	private Vector htmlImageFiles;	//for html format (icon, graphic, etc.)

	/**
	 * exportRst reads it and sets it to null after a successful save, so a second RST export needs
	 * a fresh value from the parameters.
	 */
	private RSTReportInfor rstReportInfo;

	MailFiles(MailInformation info, Hashtable params) throws jet.JRStopEngineException, Exception
	{
		super();

		mailInfo = info;
		compressAttachFiles = mailInfo.isArchiveCompress();

		// Taken as a String cast, so a value of any other type fails with ClassCastException.
		defaultFileName = ((String) params.get("fileName"));
		if ((defaultFileName == null) || (defaultFileName.length() == 0))
			defaultFileName = "default";

		tempPath = ((String) params.get("tempPath"));

		if (params.containsKey("frame"))
			frame = (java.awt.Frame) params.get("frame");

		// Example: "5000" sets the limit to 5000, while "0", "-3" or "abc" leave it at -1.
		if (params.containsKey("pdfFileMaxSize"))
		{
			String maxSize = (String) params.get("pdfFileMaxSize");
			try	{
				int max = Integer.parseInt(maxSize);
				if (max > 0)
					maxFileSize = max;
			}
			catch(NumberFormatException ne)	{
				maxFileSize = -1;
			}
		}

		if (params.containsKey("pdfFileMaxPage"))
		{
			String maxPage = (String) params.get("pdfFileMaxPage");
			try	{
				int max = Integer.parseInt(maxPage);
				if (max > 0)
					maxPageCount = max;
			}
			catch(NumberFormatException ne){
				maxPageCount = -1;
			}
		}

		// Only the key's presence is tested, so even the value "false" turns noMargin on.
		if (params.containsKey("noMargin"))
			noMargin = true;

		// Must come last, because the exports it may trigger read tempPath, frame, the limits and
		// noMargin set above.
		applyParameters(params);
	}

	/**
	 * Initializes MailInformation instance
	 */
	void init(MailInformation info, Hashtable params) throws Exception
	{
		// Unlike the constructor, it keeps the file name, temp path, frame, limits and noMargin
		// already set, and reuses them for the new MailInformation.
		mailInfo = info;
		compressAttachFiles = mailInfo.isArchiveCompress();

		applyParameters(params);
	}

	/**
	 * Process communicator and RST report info from the parameters and export the attachments.
	 */
	private void applyParameters(Hashtable params) throws Exception
	{
		if (params.containsKey("communicator"))
			communicator = (jet.datastream.Communicator) params.get("communicator");

		if (params.containsKey("rstReportInfor"))
			rstReportInfo = (RSTReportInfor) params.get("rstReportInfor");

		// These paths are added first, so they come before any exported file in attachFiles.
		if (params.containsKey("otherAttached"))
			addAttachFiles((Vector) params.get("otherAttached"));

		// With a communicator, exportAllFormats adds mailInfo's other attached files itself; only
		// without one are they added here, so each path is added once.
		if (communicator != null)
		{
			try{
				exportAllFormats();
			}
			catch(Exception ex) {
				throw ex;
			}
			finally	{
				// Runs on success and on failure, so a retry must pass a new communicator through
				// init.
				communicator = null;
			}
		}
		else
		{
			if ((mailInfo != null) && (mailInfo.getOtherAttachedFile() != null))
			{
				Vector otherFiles = mailInfo.getOtherAttachedFile();
				if (otherFiles.size() > 0)
					addAttachFiles(otherFiles);
			}
		}
	}

	void setComment(String s)
	{
		comment = s;
	}

	/**
	 * @return java.util.Vector - comment files
	 */
	@Override
	public Vector getCommentFile()
	{
		return commentFiles;
	}

	/**
	 * @return java.util.Vector - attached file
	 */
	@Override
	public Vector getAttachFile()
	{
		return attachFiles;
	}

	/**
	 * Return if files should be compressed
	 * 
	 * @return boolean
	 */
	@Override
	public boolean compressAttachFile()
	{
		return compressAttachFiles;
	}

	/**
	 * Return comment string
	 * 
	 * @return String
	 */
	@Override
	public String getComment()
	{
		return comment;
	}


	/**
	 * @return java.util.Vector
	 */
	@Override
	public Vector getHtmlImageExp()
	{
		return htmlImageFiles;
	}

	/**
	 * Release all cached data
	 */
	@Override
	public void clear()
	{
		// The getters return these same Vector objects, so a caller still holding one sees it
		// emptied here.
		if (commentFiles != null)
			commentFiles.clear();
		commentFiles = null;

		if (attachFiles != null)
			attachFiles.clear();
		attachFiles = null;

		if (htmlImageFiles != null)
			htmlImageFiles.clear();
		htmlImageFiles = null;

		communicator = null;
		frame = null;
		mailInfo = null;
	}

	/**
	 * Generate all formatted files and add them to <code>attachFiles</code>
	 */
	private void exportAllFormats() throws Exception
	{
		Vector fileGenerated = null;
		boolean noFormat = true;
		int i;

		if (mailInfo == null)
			return;

		// Each index from 0 to 11 picks one format in exportFormat; for example, if formats 3 and
		// 7 are enabled, a PDF and an Excel file are attached. Formats 0 and 11 return null, which
		// adds nothing, yet they still clear noFormat.
		for (i = 0; i < 12; i++)
		{
			if (mailInfo.getMailFormat(i))
			{
				addAttachFiles(exportFormat(i));
				noFormat = false;
			}
		}

		// If other attached files has been added
		if (mailInfo.getOtherAttachedFile() != null)
		{
			// Other attached files also count as content, so they suppress the default export
			// below.
			Vector otherFiles = mailInfo.getOtherAttachedFile();
			if (otherFiles.size() > 0)
			{
				noFormat = false;
				addAttachFiles(otherFiles);
			}
		}

		// At least, there should be one format as mail body
		if (noFormat)
			addAttachFiles(exportFormat(mailconfig.DefaultFormat));
	}

	/**
	 * Falls back from the per-format name to mailInfo's general name and then to defaultFileName;
	 * if both names are empty and no fileName parameter was given, the result is "default".
	 */
	private String getFileName(int i)
	{
		String fileName = mailInfo.getFileName(i);
		if ((fileName == null) || (fileName.length() == 0))
			fileName = mailInfo.getFilename();

		if ((fileName == null) || (fileName.length() == 0))
			fileName = defaultFileName;

		return fileName;
	}

	// Exports the report in the format selected by the index
	private Vector exportFormat(int i) throws Exception
	{
		Vector fileGenerated = null;
		String filename = getFileName(i);
		switch (i)
		{
		case 0:
			if (commentFiles == null)
				commentFiles = exportHtmlMail();
			break;
		case 1:
		default:
			fileGenerated = exportText(getFileName(1), 1);
			break;
		case 2:
			fileGenerated = exportHtml(filename);
			// The HTML exporter may return supporting files as well, and their suffixes are kept
			// in htmlImageFiles.
			addFileSuffixes(fileGenerated);
			break;
		case 3:
			fileGenerated = exportPdf(filename);
			break;
		case 4:
		{
			if (rstReportInfo != null)
			{
				if (filename == null)
					filename = mailInfo.getRSTFileName();
				fileGenerated = exportRst(filename);
				break;
			}

			// Check if rst file has been added
			Vector v = mailInfo.getOtherAttachedFile();
			boolean noRstFile = true;
			if (v != null)
			{
				for (int j = 0; j < v.size(); j++)
				{
					String fn = (String) v.get(j);
					if (fn.endsWith(".rst") || fn.endsWith(".wst"))
					{
						noRstFile = false;
						break;
					}
				}
			}

			if (noRstFile)
				if (JRLog.isError(2))
					JRLog.error(2, 2402401);
			break;
		}
		case 5:
			fileGenerated = exportText(filename, 5);
			break;
		case 6:
			fileGenerated = exportPs(filename);
			break;
		case 7:
			fileGenerated = exportExcel(filename);
			break;
		case 8:
			fileGenerated = exportRtf(filename);
			break;
		case 9:
			fileGenerated = exportXml(filename);
			break;
		case 10:
			fileGenerated = exportHtmlDrillDown(filename);
			addFileSuffixes(fileGenerated);
			break;
		case 11:
			commentFiles = exportTextMail();
		}

		return fileGenerated;
	}

	/**
	 * Adds ".rst" unless the name already ends in ".rst" or ".wst"; "sales" becomes "sales.rst"
	 * and "sales.wst" stays as it is. Returns a one-element Vector holding the written path.
	 */
	private Vector exportRst(String filename) throws jet.JRStopEngineException, jet.ie.VersionException
	{
		String newFilename;
		if (!filename.endsWith(".rst") && !filename.endsWith(".wst"))
			newFilename = filename + ".rst";
		else
			newFilename = filename;

		RSTExporter exporter;
		File out = new File(tempPath, newFilename);
		Vector vec = null;
		exporter = RSTExporterFactory.createRSTExporter(0);
		exporter.zipRST(mailInfo.isCompressedRST());
		exporter.setCommunicators(rstReportInfo.I, rstReportInfo.Z, communicator);
		exporter.setNLSManager(rstReportInfo.I, rstReportInfo.Z, rstReportInfo.C);
		exporter.setReportInfos(rstReportInfo.B);
		exporter.setReportAttachInfos(rstReportInfo.D);
		exporter.setFileName(out.getPath());
		try
		{
			exporter.saveRSTFile();
		}
		catch(jet.ie.VersionException ve)
		{
			// A version error is shown in a dialog when a frame exists and then rethrown, which
			// stops exportAllFormats.
			if (frame != null)
				guitools.swing.dialog.ShowMessageDialog.showMessageDialog(frame, jet.JResource.getMessage("JET_4", ve.getMessage()));

			throw ve;
		}
		rstReportInfo = null;

		vec = new Vector(1);
		vec.add(out.getPath());

		return vec;
	}

	/**
	 * Writes the fixed name "mail.html" into tempPath as the mail body. It forces the settings
	 * onto the object that getHtmlParameter(0) returns: no hyperlinks, page numbers, drill-down,
	 * applet charts or multi-file split, and embedded CSS with absolute font sizes.
	 */
	private Vector exportHtmlMail() throws jet.export.ExpException, jet.JRStopEngineException
	{
		java.util.List list;
		Vector ret = null;
		String filename = "mail.html";

		File out = new File(tempPath, filename);

		HtmlParameter htmlParameter = mailInfo.getHtmlParameter(0);
		if (htmlParameter == null)
			htmlParameter = new HtmlParameter();
		htmlParameter.setHasHyperlink(false);
		htmlParameter.setHasPageNumber(false);
		htmlParameter.setIsAbsoluteFontSize(true);
		htmlParameter.setIsIncludeDrillDownFile(false);
		htmlParameter.setIsHtmlMail(true);
		htmlParameter.setIsNoMargin(false);
		htmlParameter.setIsExportAppletChart(false);
		htmlParameter.setIsExportToMultiFiles(false);
		htmlParameter.setEmbededCSS(true);

		htmlParameter.setDhtml(false);

		try	{
			HtmlTableExporter exp = new HtmlTableExporter(communicator, htmlParameter);
			list = exp.exportToFile(out.getPath());
			// If the exporter returns no list, the result is null and commentFiles stays null.
			if (list != null)
			{
				ret = new Vector(list.size());
				for (int i = 0; i < list.size(); i++)
					ret.add(list.get(i));
			}
		}
		catch(jet.export.ExpException ex)
		{
			if (frame != null)
				guitools.swing.dialog.ShowMessageDialog.showMessageDialog(frame, jet.JResource.getMessage("JET_4", ex.getMessage()));
			throw ex;
		}

		return ret;
	}

	private Vector exportHtml(String filename) throws jet.export.ExpException, jet.JRStopEngineException
	{
		java.util.List list;
		Vector ret = null;
		String newFilename;
		// The test is case-sensitive, so "a.HTML" becomes "a.HTML.html".
		if (!filename.endsWith(DefaultFormat))
			newFilename = filename + DefaultFormat;
		else
			newFilename = filename;

		HtmlParameter htmlParameter = mailInfo.getHtmlParameter(2);
		if (htmlParameter == null)
			htmlParameter = new HtmlParameter();
		htmlParameter.setIsHtmlMail(false);

		try
		{
			File out = new File(tempPath, newFilename);
			// Every path in the returned list is attached, including supporting files, not just
			// the main page.
			list = jet.export.ExportEngine.exportToHtmlFile(communicator, out.getPath(), htmlParameter, null);
			if (list != null) {
				ret = new Vector(list.size());
				for (int i = 0; i < list.size(); i++)
					ret.add(list.get(i));
			}
		}
		catch(jet.export.ExpException ex)
		{
			if (frame != null)
				guitools.swing.dialog.ShowMessageDialog.showMessageDialog(frame, jet.JResource.getMessage("JET_4", ex.getMessage()));
			throw ex;
		}

		return ret;
  }

	private Vector exportHtmlDrillDown(String filename) throws jet.export.ExpException, jet.JRStopEngineException
	{
		java.util.List list;
		String newFilename;
		if (!filename.endsWith(DefaultFormat))
			newFilename = filename + DefaultFormat;
		else
			newFilename = filename;

		Vector ret = null;
		try
		{
			HtmlParameter htmlParameter = mailInfo.getHtmlParameter(10);
			if (htmlParameter == null)
				htmlParameter = new HtmlParameter();

			htmlParameter.setIsExportAppletChart(false);
			// Drill-down output is split over several files and includes the drill-down targets,
			// so the returned list usually has more than one path.
			htmlParameter.setIsExportToMultiFiles(true);
			htmlParameter.setIsIncludeDrillDownFile(true);
			htmlParameter.setIsNoMargin(false);
			htmlParameter.setIsHtmlMail(false);

			File out = new File(tempPath, newFilename);
			list = jet.export.ExportEngine.exportToHtmlFile(communicator, out.getPath(), htmlParameter, null);
		}
		catch(jet.export.ExpException ex)
		{
			if (frame != null)
				guitools.swing.dialog.ShowMessageDialog.showMessageDialog(frame, jet.JResource.getMessage("JET_4", ex.getMessage()));
			throw ex;
		}

		if (list != null)
			ret = new Vector(list);
		return ret;
	}

	private Vector exportRtf(String filename) throws jet.export.ExpException, jet.JRStopEngineException
	{
		java.util.List list;
		String newFilename;
		if (!filename.endsWith(".rtf"))
			newFilename = filename + ".rtf";
		else
			newFilename = filename;

		Vector ret_rtf = null;
		RtfParameter rtfParameter = mailInfo.getRtfParameter();
		File out = new File(tempPath, newFilename);

		// A user-supplied RtfParameter keeps its own margin setting; noMargin only seeds a new
		// one.
		if (rtfParameter == null){
			rtfParameter = new RtfParameter();
			rtfParameter.setNoMargin(noMargin);
		}
        list = jet.export.ExportEngine.exportToRtfFile(communicator, out.getPath(), rtfParameter, null);
		if (list != null) {
			ret_rtf = new Vector(list.size());
			for (int i = 0; i < list.size(); i++)
				ret_rtf.add(list.get(i));
		}

		return ret_rtf;
	}

	private Vector exportPdf(String filename) throws jet.export.ExpException, jet.JRStopEngineException
	{
		java.util.List list;
		String newFilename;
		if (!filename.endsWith(".pdf"))
			newFilename = filename + ".pdf";
		else
			newFilename = filename;

		// Starts as an empty Vector, so a null list from the exporter gives an empty result rather
		// than null.
		Vector ret_pdf = new Vector();
		File out = new File(tempPath, newFilename);
		PDFParameter pdfParameter = mailInfo.getPDFParameters();

		if (pdfParameter == null){
			pdfParameter = new PDFParameter();
			pdfParameter.setNoMargin(noMargin);
		}
		// The limits override whatever the user's PDF parameters held, and -1 is passed when no
		// limit was set.
		pdfParameter.setMaxSizeOfOneFile(maxFileSize);
		pdfParameter.setMaxPageOfOneFile(maxPageCount);
		list = jet.export.ExportEngine.exportToPDFFile(communicator, out.getPath(), pdfParameter, null);
		if (list != null) {
			ret_pdf = new Vector(list.size());
			for (int i = 0; i < list.size(); i++)
				ret_pdf.add(list.get(i));
		}
		return ret_pdf;
	}

	private Vector exportPs(String filename) throws java.io.IOException, jet.export.ExpException, jet.JRStopEngineException
	{
		java.util.List list;
		String newFilename;
		if (!filename.endsWith(".ps"))
			newFilename = filename + ".ps";
		else
			newFilename = filename;

		Vector ret_ps = null;
		File out = new File(tempPath, newFilename);
		PSParameter psParameter = mailInfo.getPSParameter();
		// As with RTF, noMargin only affects a newly created PSParameter.
		if (psParameter == null){
			psParameter = new PSParameter();
			psParameter.setNoMargin(noMargin);
		}
		list = jet.export.ExportEngine.exportToPsFile(communicator, out.getPath(), psParameter, null);
		if (list != null) {
			ret_ps = new Vector(list.size());
			for (int i = 0; i < list.size(); i++)
				ret_ps.add(list.get(i));
		}
		return ret_ps;
	}

	private Vector exportExcel(String filename) throws jet.export.ExpException, jet.JRStopEngineException
	{
		java.util.List list;
		Vector ret_excel = null;
		// The name is used as it is, with no extension added.
		File out = new File(tempPath, filename);
		ExcelParameter excelParameter = mailInfo.getExcelParameter();
		if (excelParameter == null)
			excelParameter = new ExcelParameter();
		list = jet.export.ExportEngine.exportToExcelFile(communicator, out.getPath(), excelParameter, null);
		if (list != null) {
			ret_excel = new Vector(list.size());
			for (int i = 0; i < list.size(); i++)
				ret_excel.add(list.get(i));
		}
		return ret_excel;
	}

	private Vector exportXml(String filename) throws java.io.IOException, jet.export.ExpException
	{
		java.util.List list;
		String newFilename;
		// The test is for "xml" without a dot, so "data.xml" and "dataxml" stay unchanged while
		// "data" becomes "data.xml".
		if (!filename.endsWith("xml"))
			newFilename = filename + ".xml";
		else
			newFilename = filename;

		Vector ret_xml = null;
		File out = new File(tempPath, newFilename);
		XmlParameter xmlParameter = mailInfo.getXmlParameter();
		Object os = null;
		if (xmlParameter == null)
			xmlParameter = new XmlParameter();
		// The output path travels inside the parameter object instead of being passed to the
		// exporter.
		xmlParameter.setXmlFileName(out.getPath());
		list = jet.export.xml.ExportToXML.export(communicator, xmlParameter);
		if (list != null) {
			ret_xml = new Vector(list.size());
			for (int i = 0; i < list.size(); i++)
				ret_xml.add(list.get(i));
		}
		return ret_xml;
	}

	/**
	 * Writes a fixed "temp.txt" body file, forcing normal text and mail mode on whatever
	 * TextParameter index 11 provides.
	 */
	private Vector exportTextMail() throws jet.export.ExpException, jet.JRStopEngineException
	{
		java.util.List list;
		Vector ret_txt = null;
		String filename = "temp.txt";

		File out = new File(tempPath, filename);

		TextParameter textParameter = mailInfo.getTextParameter(11);

		if (textParameter == null)
			textParameter = new TextParameter();

		textParameter.setNormalTextFile(true);
		textParameter.setForMail(true);
		list = jet.export.ExportEngine.exportToTextFile(communicator, out.getPath(), textParameter, null);
		if (list != null)
		{
			ret_txt = new Vector(list.size());
			for (int i = 0; i < list.size(); i++)
				ret_txt.add(list.get(i));
		}
		return ret_txt;
	}

	/**
	 * The index picks the stored TextParameter; only when none exists does the index decide the
	 * type: normal text for 1, non-normal for any other index, such as 5.
	 */
	private Vector exportText(String filename, int index) throws java.io.IOException, jet.export.ExpException, jet.JRStopEngineException
	{
		java.util.List list;
		Vector ret_txt = null;
		File out = new File(tempPath, filename);
		TextParameter textParameter = mailInfo.getTextParameter(index);
		if (textParameter == null)
		{
			textParameter = new TextParameter();
			if (index == 1)
				textParameter.setNormalTextFile(true);
			else
				textParameter.setNormalTextFile(false);
		}
		list = jet.export.ExportEngine.exportToTextFile(communicator, out.getPath(), textParameter, null);
		if (list != null)
		{
			ret_txt = new Vector(list.size());
			for (int i = 0; i < list.size(); i++)
				ret_txt.add(list.get(i));
		}
		return ret_txt;
	}

	private void addAttachFiles(Vector f)
	{
		// Created even when f is null, so after any call getAttachFile returns a non-null Vector.
		if (attachFiles == null)
			attachFiles = new Vector(6);
		if (f != null)
		{
			int size = f.size();
			for (int i = 0; i < size; i++)
			{
				// Skips null entries and entries whose text is empty; duplicate paths are kept.
				if ((f.get(i) != null) && (f.get(i).toString().length() != 0))
					attachFiles.add(f.get(i));
			}
		}
	}

	/**
	 * Keeps each entry from its first dot onward; for example, "report.html" gives ".html" and is
	 * skipped, while "report.img1.png" gives ".img1.png" and is kept.
	 */
	private void addFileSuffixes(Vector f)
	{
		String s;
		if (htmlImageFiles == null)
			htmlImageFiles = new Vector();
		int size = 0;
		if (f != null)
			size = f.size();
		for (int i = 0; i < size; i++)
		{
			s = (String) f.get(i);
			int pos = s.indexOf('.');
			// Entries with no dot, or whose only dot is the first character, are ignored; a dot in
			// a directory name counts as the first dot.
			if (pos > 0)
			{
				// remove main file name part and only save the part from the first dot on
				s = s.substring(pos);
				// do not add default format: xxx.html
				if (!s.equalsIgnoreCase(DefaultFormat))
					htmlImageFiles.add(s);
			}
		}
	}
}
