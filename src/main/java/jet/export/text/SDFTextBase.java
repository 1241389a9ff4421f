package jet.export.text;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.List;

import com.mirevo.util.JRLog;

import jet.JRStopEngineException;
import jet.bean.TextParameter;
import jet.datastream.DSBody;
import jet.datastream.DSField;
import jet.datastream.DSPage;
import jet.datastream.DSParagraph;
import jet.datastream.DSParagraphText;
import jet.datastream.DSSection;
import jet.datastream.DSTabularCell;
import jet.datastream.JRObjectResult;
import jet.datastream.JRVisiableResult;
import jet.export.AbstractExporter;
import jet.export.ExpException;
import jet.export.relayout.table.Tool;
import jet.export.util.ExportCache;
import jet.export.util.ExportUtil;
import jet.udo.TextGeneratable;

/**
 * The base of the exports to delimited (SDF/CSV) text: the options of the form, the writer of
 * the text, and the walk of a page through its sections and bodies, which the subclass writes as
 * lines of values.
 */
abstract class SDFTextBase extends AbstractExporter {
	protected ExportCache cache;
	protected PrintWriter textwriter;

	/** what goes between the values of a line, when useDelimiter */
	protected String delimiter = ",";
	protected boolean useDelimiter = true;
	/** what goes around each value, when useQuoteMark */
	protected String quoteMark = "\"";
	protected boolean useQuoteMark = false;
	/** values are escaped as in CSV */
	protected boolean isCSV = true;
	/** lines with no value are left out */
	protected boolean isCompress = false;
	/** an empty value repeats the value above it */
	protected boolean isRepeat = false;
	/** lines end with CR LF rather than the platform's line separator */
	protected boolean forWinExport = false;

	/**
	 * Whether an object is visible and exported is decided by the CSV rules.
	 */
	private Tool tool = new Tool(Tool.CSV);

	/** takes the options of the delimited form from the parameter */
	protected void getParameters(TextParameter para) {
		// A null parameter keeps the defaults: comma delimiter, no quote marks, CSV escaping.
		if (para == null)
			return;
		isCompress = para.isCompress();
		isCSV = para.isCSV();
		isRepeat = para.isRepeat();
		forWinExport = para.isForWinExport();
		delimiter = para.getDelimiter();
		// A null or empty delimiter turns useDelimiter off, and prepareText then never quotes a
		// value for holding it.
		useDelimiter = delimiter != null && delimiter.length() > 0;
		quoteMark = para.getQuoteMark();
		useQuoteMark = quoteMark != null && quoteMark.length() > 0;
	}

	/**
	 * Makes the writer of the text on the stream, in the encoding of the first report (UTF-8 when
	 * it has none or the platform does not know it).
	 */
	protected void publish(BufferedOutputStream out) throws IOException, JRStopEngineException, ExpException {
		// The encoding comes from the first report only; every report is written in it.
		String encoding = _commuList != null && _commuList.length > 0 && _commuList[0] != null ? _commuList[0].getEncoding() : null;
		if (encoding == null)
			encoding = "UTF-8";
		try {
			// The PrintWriter does not flush by itself: nothing reaches the stream until
			// publishAll or free flushes it.
			textwriter = new PrintWriter(new OutputStreamWriter(out, encoding));
		} catch (UnsupportedEncodingException e) {
			if (JRLog.isError(2))
				JRLog.error(2, "Unknown encoding " + encoding + ", UTF-8 is used");
			textwriter = new PrintWriter(new OutputStreamWriter(out, "UTF-8"));
		}
	}

	/**
	 * Writes the sections (type bit 0x0200) and bodies (type 262177) of the page that are
	 * exported, in page order; islast tells the last of them on the last page.
	 */
	protected void writePage(DSPage page, boolean islast) throws JRStopEngineException {
		int count = page.size();
		// A first pass finds the last band, so islast goes to it and not to a later object that is
		// not exported.
		int last = -1;
		for (int i = 0; i < count; i++) {
			if (isBand(getFactOject(page.getObject(i))))
				last = i;
		}
		// secNo counts sections only; bodies get their index on the page instead.
		int secNo = 0;
		for (int i = 0; i < count; i++) {
			// Checked before each object, so a stop takes effect between bands.
			ExportUtil.checkStop(_commu);
			JRObjectResult obj = getFactOject(page.getObject(i));
			if (!isBand(obj))
				continue;
			boolean lastOne = islast && i == last;
			if ((obj.getObjectType() & 0x0200) == 0x0200)
				writeSection((DSSection) obj, secNo++, lastOne);
			else
				writeBody((DSBody) obj, i, lastOne);
		}
	}

	private boolean isBand(JRObjectResult obj) {
		if (obj == null || !isExportable(obj))
			return false;
		// A section needs bit 0x0200 and must be a DSSection; a body needs type exactly 262177 and
		// must be a DSBody. This keeps the casts in writePage from failing.
		return ((obj.getObjectType() & 0x0200) == 0x0200 && obj instanceof DSSection)
				|| (obj.getObjectType() == 262177 && obj instanceof DSBody);
	}

	protected abstract void writeSection(DSSection section, int secNo, boolean islast);

	protected abstract void writeBody(DSBody body, int index, boolean islast);

	/** the object a reference stands for, the object itself otherwise */
	protected JRObjectResult getFactOject(JRObjectResult rslt) {
		return ExportUtil.getRealObject(rslt);
	}

	/**
	 * Whether the object goes into the text: shown ("Invisible" not set, of some size; paragraphs
	 * whatever their size) and not left out by its "ExportToCSV" property.
	 */
	protected boolean isExportable(JRObjectResult rslt) {
		return rslt instanceof JRVisiableResult && tool.isVisible(rslt) && tool.isExport(rslt);
	}

	protected boolean isExportable(DSTabularCell cell) {
		return isExportable((JRObjectResult) cell);
	}

	/**
	 * The text of a paragraph: the texts of its parts (paragraph texts, fields, objects that make
	 * text) one after another.
	 */
	protected String getParagraphValue(DSParagraph paragraph) {
		StringBuffer sb = new StringBuffer();
		List children = paragraph.getChildren();
		for (int i = 0; i < children.size(); i++) {
			// References are resolved before the type test, so referenced texts are included.
			// Children of other kinds add nothing.
			JRObjectResult obj = getFactOject((JRObjectResult) children.get(i));
			if (obj instanceof DSParagraphText) {
				String s = ((DSParagraphText) obj).getText();
				if (s != null)
					sb.append(s);
			} else if (obj instanceof DSField) {
				String s = ((DSField) obj).toStringPipe();
				if (s != null)
					sb.append(s);
			} else if (obj instanceof TextGeneratable) {
				String s = ((TextGeneratable) obj).toText();
				if (s != null)
					sb.append(s);
			}
		}
		return sb.toString();
	}

	/**
	 * Escapes a value. Inside quote marks, a quote mark of the value is doubled. Without them, a
	 * CSV value holding the delimiter, a double quote or a line break is put in double quotes
	 * with its double quotes doubled.
	 */
	protected String prepareText(String value) {
		if (value == null)
			return null;
		// Quote marks win over the CSV rule, and the marks themselves are not added here. With the
		// mark " the value a"b gives a""b.
		if (useQuoteMark)
			return replace(value, quoteMark, quoteMark + quoteMark);
		// With the comma delimiter, 1,5 gives "1,5" and say "hi" gives "say ""hi""".
		if (isCSV && ((useDelimiter && value.indexOf(delimiter) >= 0) || value.indexOf('"') >= 0
				|| value.indexOf('\n') >= 0 || value.indexOf('\r') >= 0))
			return "\"" + replace(value, "\"", "\"\"") + "\"";
		return value;
	}

	/**
	 * from must not be empty; both callers ensure this.
	 */
	private static String replace(String s, String from, String to) {
		StringBuffer sb = new StringBuffer(s.length() + 8);
		int start = 0;
		int pos;
		while ((pos = s.indexOf(from, start)) >= 0) {
			sb.append(s.substring(start, pos)).append(to);
			start = pos + from.length();
		}
		return sb.append(s.substring(start)).toString();
	}

	/** ends a line: CR LF for Windows, the platform's line separator otherwise */
	protected void addLineSeparator(StringBuffer buffer) {
		// Falls back to "\n" when the property is not set.
		buffer.append(forWinExport ? "\r\n" : System.getProperty("line.separator", "\n"));
	}

	/**
	 * Publishes to the file, adding ".txt" when the name has no extension of its own, as a text
	 * file of either form is named.
	 * @return the path written
	 */
	List publishToFile(String filePath) throws ExpException, JRStopEngineException {
		checkFilePathExist(filePath);
		// Only the file name is checked for a dot: "report" becomes "report.txt", while
		// "a.b/report" also gets ".txt".
		if (new java.io.File(filePath).getName().indexOf('.') < 0)
			filePath += ExportToText.EXP;
		java.io.OutputStream out = null;
		try {
			out = new java.io.FileOutputStream(filePath);
		} catch (IOException e) {
			treatIOException(e, filePath, true);
		}
		try {
			publishAll(out);
			out.close();
		} catch (IOException e) {
			treatIOException(e, filePath, true);
		}
		List list = new java.util.ArrayList(1);
		list.add(filePath);
		return list;
	}

	/** Publishes to the stream, which is left open. */
	void publishToStream(java.io.OutputStream out) throws ExpException, JRStopEngineException {
		checkOutputStream(out);
		try {
			publishAll(out);
		} catch (IOException e) {
			treatIOException(e, null, false);
		}
	}

	private void publishAll(java.io.OutputStream out) throws IOException, ExpException, JRStopEngineException {
		BufferedOutputStream buf = new BufferedOutputStream(out);
		try {
			publish(buf);
			// The text writer is flushed before the buffer, because it holds encoded text the
			// buffer has not yet received.
			if (textwriter != null)
				textwriter.flush();
			buf.flush();
		} finally {
			// free runs even when publishing fails, so the cache is cleared either way. The stream
			// is not closed here.
			free();
		}
	}

	/** lets go of what the export kept */
	protected void free() {
		if (cache != null)
			cache.clear();
		if (textwriter != null)
			textwriter.flush();
	}
}
