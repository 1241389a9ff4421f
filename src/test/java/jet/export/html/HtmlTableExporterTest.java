/*
 * Exports a one-page report to HTML and checks that each text field becomes its own table row.
 * Rows must be ordered by the field's top edge rather than by the order the fields were added, and
 * markup characters in the text must be escaped. The report is a dynamic proxy that answers four
 * calls; every other call returns null.
 */
package jet.export.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;

import jet.bean.HtmlParameter;
import jet.datastream.Communicator;
import jet.datastream.DSField;
import jet.datastream.DSPage;
import jet.export.ExportEngine;

import org.junit.Test;

public class HtmlTableExporterTest {
	/**
	 * Builds a 100 by 20 field at the left edge with the given text and top. Its getters are
	 * overridden to give fixed answers for text, resolution 96 and object type 0.
	 */
	private static DSField field(final String text, int y) {
		DSField f = new DSField() {
			public String getText() {
				return text;
			}

			public int getResolution() {
				return 96;
			}

			public int getObjectType() {
				return 0;
			}
		};
		f.setX(0);
		f.setY(y);
		f.setWidth(100);
		f.setHeight(20);
		return f;
	}

	/** a finished report of one page */
	private static Communicator report(final DSPage page) {
		return (Communicator) Proxy.newProxyInstance(Communicator.class.getClassLoader(),
				new Class[] {Communicator.class}, new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
						if (m.getName().equals("getPageNum"))
							return Integer.valueOf(1);
						if (m.getName().equals("getPage"))
							return page;
						if (m.getName().equals("getLinkComms"))
							return new Vector();
						if (m.getName().equals("getEncoding"))
							return "UTF-8";
						return null;
					}
				});
	}

	@Test
	public void pageFieldsBecomeTableRowsByTheirTop() throws Exception {
		DSPage page = new DSPage(null, 1);
		// The fields are added bottom first: the one at y 200 goes in before the one at y 0, so
		// the row order checked below can only come from sorting by top.
		page.add(field("Total <all>", 200));
		page.add(field("Orders", 0));
		File dir = Files.createTempDirectory("html").toFile();

		List files = ExportEngine.exportToHtmlFile(report(page), new File(dir, "orders").getPath(), new HtmlParameter(), null);

		assertEquals(new File(dir, "orders.html").getPath(), files.get(0));
		String html = new String(Files.readAllBytes(new File(dir, "orders.html").toPath()), "UTF-8");
		// Orders (top 0) must come before Total (top 200), and the angle brackets must appear as
		// entities.
		assertTrue(html, html.indexOf("<tr><td>Orders</td></tr>") < html.indexOf("<tr><td>Total &lt;all&gt;</td></tr>"));
		assertTrue(html, html.indexOf("<tr><td>Orders</td></tr>") > 0);
	}
}
