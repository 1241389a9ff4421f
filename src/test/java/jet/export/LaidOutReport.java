package jet.export;

import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Locale;
import java.util.Vector;

import jet.datastream.Communicator;
import jet.datastream.DSField;
import jet.datastream.DSPage;
import jet.datastream.DSSection;
import jet.datastream.DSTOC;
import jet.datastream.DataStream;
import jet.datastream.ReportHeaderInfo;
import jet.report.JetRptDetailPanel;
import jet.report.JetRptTextField;

/**
 * A finished report for the export tests: pages of letter paper (5760 units an inch) with a
 * section holding one text field each, as the engine lays them out.
 */
public class LaidOutReport {
	public static DSField field(final String text, int x, int y) {
		DSField f = new DSField() {
			public String getText() {
				return text;
			}

			public int getResolution() {
				// The same resolution that the report proxy gives.
				return 96;
			}
		};
		f.setTemplate(new JetRptTextField());
		// the engine starts a field that is not split at its first line
		f.setStartLine(0);
		f.setX(x);
		f.setY(y);
		// 3 inches wide and a quarter inch high, at 5760 units an inch.
		f.setWidth(17280);
		f.setHeight(1440);
		return f;
	}

	public static DSPage page(int n, String text) {
		DSPage page = new DSPage(null, n);
		// Letter paper at 5760 units an inch: 8.5 by 11 inches is 48960 by 63360, and half-inch
		// margins leave 43200 by 57600 starting at 2880.
		page.setPageArea(new Rectangle(0, 0, 48960, 63360));
		page.setPrintableArea(new Rectangle(2880, 2880, 43200, 57600));
		// the fields of a page stand in its sections
		DSSection section = new DSSection();
		section.setTemplate(new JetRptDetailPanel());
		section.setX(0);
		section.setY(2880);
		section.setWidth(43200);
		// One inch high, placed half an inch down.
		section.setHeight(5760);
		section.add(field(text, 2880, 2880));
		page.add(section);
		return page;
	}

	/** a report of one page for each text */
	public static Communicator of(String[] texts) {
		return of(texts, null);
	}

	/** a report of one page for each text, with its table of contents (null for none) */
	public static Communicator of(String[] texts, final DSTOC toc) {
		final DSPage[] pages = new DSPage[texts.length];
		for (int i = 0; i < texts.length; i++)
			pages[i] = page(i + 1, texts[i]);
		final ReportHeaderInfo header = new ReportHeaderInfo();
		header.setPaperArea(new Rectangle(0, 0, 48960, 63360));
		header.setPrintableArea(new Rectangle(2880, 2880, 43200, 57600));
		header.setEmbFonts("");
		// An array lets the handler hand out the stream built after the proxy, since the
		// DataStream is made from the Communicator.
		final DataStream[] stream = new DataStream[1];
		Communicator c = (Communicator) Proxy.newProxyInstance(Communicator.class.getClassLoader(),
				new Class[] {Communicator.class}, new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
						String n = m.getName();
						if (n.equals("getDataStream"))
							return stream[0];
						if (n.equals("getNumberOfPages"))
							return Integer.valueOf(pages.length);
						// getPrintable takes a zero-based index, while getPage below takes a
						// one-based page number.
						if (n.equals("getPrintable"))
							return pages[((Integer) args[0]).intValue()];
						if (n.equals("getPageFormat")) {
							PageFormat f = new PageFormat();
							Paper paper = new Paper();
							// The same letter page in points at 72 an inch: 612 by 792, with
							// half-inch margins of 36.
							paper.setSize(612, 792);
							paper.setImageableArea(36, 36, 540, 720);
							f.setPaper(paper);
							return f;
						}
						if (n.equals("getPageNum"))
							return Integer.valueOf(pages.length);
						if (n.equals("getPage"))
							return pages[((Integer) args[0]).intValue() - 1];
						if (n.equals("getLinkComms"))
							return new Vector();
						if (n.equals("getEncoding"))
							return "UTF-8";
						if (n.equals("getDSTOC"))
							return toc;
						if (n.equals("getHeaderInfo"))
							return header;
						if (n.equals("getLocale"))
							return Locale.US;
						if (n.equals("getResolution"))
							return Integer.valueOf(96);
						// toString is answered so that printing the proxy gives text rather than
						// null.
						if (n.equals("toString"))
							return "report";
						// Every other method gets false, 0 or null.
						if (m.getReturnType() == boolean.class)
							return Boolean.FALSE;
						if (m.getReturnType() == int.class)
							return Integer.valueOf(0);
						return null;
					}
				});
		stream[0] = new DataStream(c, 0) {
			// Zero-based, like getPrintable.
			public DSPage getPage(int pageNum) {
				return pages[pageNum];
			}
		};
		return c;
	}
}
