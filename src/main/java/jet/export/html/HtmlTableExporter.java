package jet.export.html;

import java.awt.Rectangle;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.bean.HtmlParameter;
import jet.datastream.CommEnumeration;
import jet.datastream.Communicator;
import jet.datastream.DSContainer;
import jet.datastream.DSField;
import jet.datastream.DSPage;
import jet.datastream.DSPicture;
import jet.datastream.JRObjectResult;
import jet.datastream.JRVisiableResult;
import jet.export.AbstractExporter;
import jet.export.ExpException;
import jet.export.util.ExportUtil;
import jet.udo.HtmlGeneratable;
import jet.udos.JHyperLinkRslt;

/**
 * Exports the result pages as HTML tables: each page is a table whose rows are the text fields of
 * the page that start at the same y, in the order of their x. With page numbers on, each page is
 * headed by its number; with hyperlinks on, a field or picture that links to a URL is a link to
 * it. The pages go into one file or, asked for, a file each: the first page into the file named,
 * page n into name_n.html beside it.
 */
public class HtmlTableExporter extends AbstractExporter
{
	private HtmlParameter para;

	public HtmlTableExporter(Communicator commu, HtmlParameter para)
	{
		this._commu = commu;
		this._commuList = new Communicator[] {commu};
		// A null parameter falls back to the default settings.
		this.para = (para == null) ? new HtmlParameter() : para;
	}

	public List exportToFile(String fileName) throws ExpException, JRStopEngineException
	{
		// The extension check ignores case, so ".HTM" is kept. Any other name gets ".html" added,
		// so "rep.txt" becomes "rep.txt.html".
		if (!fileName.toLowerCase().endsWith(".html") && !fileName.toLowerCase().endsWith(".htm"))
			fileName = fileName + ".html";
		checkFilePathExist(fileName);
		// The pages must be complete before they are enumerated.
		waitCommunicator();
		CommEnumeration pages = new CommEnumeration(_commu);
		File first = new File(fileName);
		Vector files = new Vector(1);
		do
		{
			// The first file takes the name given and later ones are numbered from 2. For example,
			// "out/rep.htm" is followed by "out/rep_2.html" and "out/rep_3.html".
			String name = files.isEmpty() ? fileName
					: new File(first.getParentFile(), HtmlUtil.getHtmlFileNameHeader(first) + "_" + (files.size() + 1) + ".html").getPath();
			OutputStream out = null;
			try
			{
				out = new FileOutputStream(name);
				// With multiple files, write stops after one page, so the file number is also the
				// number of the page it holds.
				write(out, pages, files.size() + 1, para.isExportToMultiFiles());
			}
			catch (IOException e)
			{
				treatIOException(e, name, true);
			}
			finally
			{
				if (out != null)
					try { out.close(); } catch (IOException e) {}
			}
			files.add(name);
		}
		while (para.isExportToMultiFiles() && pages.hasMoreElements());
		return files;
	}

	public void exportToStream(OutputStream out) throws ExpException, JRStopEngineException
	{
		checkOutputStream(out);
		waitCommunicator();
		try
		{
			write(out, new CommEnumeration(_commu), 1, false);
		}
		catch (IOException e)
		{
			treatIOException(e, null, false);
		}
	}

	/** Writes the pages left in the enumeration, or the next one only, numbered from the number given. */
	private void write(OutputStream out, CommEnumeration pages, int pageNum, boolean onePage) throws IOException, JRStopEngineException
	{
		// A missing or empty encoding means UTF-8. The same name goes into the meta tag so the
		// charset a browser reads matches the bytes written.
		String encoding = _commu.getEncoding();
		if (encoding == null || encoding.length() == 0)
			encoding = "UTF-8";
		Writer w = new OutputStreamWriter(out, encoding);
		w.write("<html>\n<head>\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=" + encoding + "\">\n");
		if (para.isEmbededCSS())
			w.write("<style type=\"text/css\">table{border-collapse:collapse}td{padding:1px 4px}</style>\n");
		w.write("</head>\n<body" + (para.isNoMargin() ? " style=\"margin:0\"" : "") + ">\n");
		while (pages.hasMoreElements())
		{
			DSPage page = (DSPage) pages.nextElement();
			if (para.hasPageNumber())
				w.write("<p>" + pageNum++ + "</p>\n");
			// The communicator of the page just read is the one used to look up its links.
			writePage(w, page, pages.getCurrentCommunicator());
			if (onePage)
				break;
		}
		w.write("</body>\n</html>\n");
		// The writer is flushed but not closed, because closing it would close the stream, which
		// the caller owns.
		w.flush();
	}

	private void writePage(Writer w, DSPage page, Communicator comm) throws IOException
	{
		Vector fields = new Vector();
		for (int i = 0; i < page.size(); i++)
			collect(ExportUtil.getRealObject(page.getObject(i)), 0, 0, fields, comm);
		// Entries are sorted by y and then by x, so rows run top to bottom and cells run left to
		// right.
		Collections.sort(fields, new Comparator() {
			public int compare(Object a, Object b) {
				int[] p = (int[]) ((Object[]) a)[0], q = (int[]) ((Object[]) b)[0];
				return p[1] != q[1] ? (p[1] < q[1] ? -1 : 1) : (p[0] < q[0] ? -1 : (p[0] == q[0] ? 0 : 1));
			}
		});
		w.write("<table>\n");
		// MIN_VALUE means no row is open yet.
		int rowY = Integer.MIN_VALUE;
		for (int i = 0; i < fields.size(); i++)
		{
			Object[] entry = (Object[]) fields.get(i);
			int y = ((int[]) entry[0])[1];
			// Only an exact match of y keeps fields in one row. Fields at y 100 and y 101 land in
			// two rows.
			if (y != rowY)
			{
				if (rowY != Integer.MIN_VALUE)
					w.write("</tr>\n");
				w.write("<tr>");
				rowY = y;
			}
			int[] box = (int[]) entry[0];
			// Pictures carry null text, so their cell holds only the link.
			String cell = entry[1] == null ? "" : escape((String) entry[1]);
			// a link round the text, or over an area of the picture's size
			if (entry[2] != null)
				cell = "<a href=\"" + escape((String) entry[2]) + "\"" + (entry[1] == null ? " style=\"display:inline-block;width:" + box[2]
						+ "px;height:" + box[3] + "px\"" : "") + ">" + cell + "</a>";
			w.write("<td>" + cell + "</td>");
		}
		// The last row is closed only if one was opened, so a page with no fields gives an empty
		// table.
		if (rowY != Integer.MIN_VALUE)
			w.write("</tr>\n");
		w.write("</table>\n");
	}

	/**
	 * Only <, >, & and " are replaced, which is enough for text and for the double-quoted href.
	 */
	private static String escape(String s)
	{
		StringBuffer b = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (c == '<')
				b.append("&lt;");
			else if (c == '>')
				b.append("&gt;");
			else if (c == '&')
				b.append("&amp;");
			else if (c == '"')
				b.append("&quot;");
			else
				b.append(c);
		}
		return b.toString();
	}

	/**
	 * Gathers the text fields, hyperlinks and, with hyperlinks on, the pictures that link to a URL
	 * under the object: {int[] {x, y, width, height} on the page, text (null for a picture), URL or
	 * null}.
	 */
	private void collect(JRObjectResult obj, int x, int y, Vector fields, Communicator comm)
	{
		// Objects that are not visible are skipped, along with anything under them.
		if (!(obj instanceof JRVisiableResult))
			return;
		Rectangle r = ((JRVisiableResult) obj).getBounds();
		// Bounds are relative to the parent, so offsets add up. A child at (5,5) inside a
		// container at (10,20) lands at (15,25). Null bounds count as zero offset and zero size.
		int ox = x + (r == null ? 0 : r.x);
		int oy = y + (r == null ? 0 : r.y);
		String url = null;
		// With hyperlinks off, url stays null, so no links are written and no pictures are listed.
		// Only the first link of an HtmlGeneratable is used, and a link comm other than -1 gives
		// none.
		if (para.hasHyperlink())
			url = obj instanceof HtmlGeneratable ? ((HtmlGeneratable) obj).getHyperLinks()[0]
					: obj.getLinkComm() == -1 ? comm.getLinkedInfo(obj.getLinkCondition()) : null;
		// An empty URL counts as no URL.
		if (url != null && url.length() == 0)
			url = null;
		int[] box = {ox, oy, r == null ? 0 : r.width, r == null ? 0 : r.height};
		if (obj instanceof DSField || obj instanceof JHyperLinkRslt)
		{
			String text = obj instanceof DSField ? ((DSField) obj).toString()
					: (String) obj.getPropertyByName("displayValue").getObject();
			// Blank text is dropped even when it carries a link.
			if (text != null && text.trim().length() > 0)
				fields.add(new Object[] {box, text, url});
		}
		else if (obj instanceof DSPicture && url != null)
			fields.add(new Object[] {box, null, url});
		else if (obj instanceof DSContainer)
		{
			Vector children = ((DSContainer) obj).getChildren();
			if (children != null)
				for (int i = 0; i < children.size(); i++)
					collect(ExportUtil.getRealObject((JRObjectResult) children.get(i)), ox, oy, fields, comm);
		}
	}
}
