/*
 * Checks that ExportToImage renders a page of a report result as a white bitmap sized for the DPI
 * asked of it, and that the result's own resolution is the same afterwards. A dynamic proxy
 * answers the Communicator calls by method name: two pages, a header and pages whose paper and
 * printable areas are one rectangle, and a resolution kept in a one-element array that
 * setResolution writes to. The test sets 36 DPI, renders page 1, and checks the image size, the
 * centre pixel and the stored resolution.
 */
package jet.report.fax;

import static org.junit.Assert.assertEquals;

import guitools.toolkit.Unit;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import jet.datastream.Communicator;
import jet.datastream.DSPage;
import jet.datastream.DataStream;
import jet.datastream.ReportHeaderInfo;

import org.junit.Test;

public class ExportToImageTest {

	/** A finished result of two empty pages of the given area, at a resolution it keeps. */
	private static Communicator result(final Rectangle area, final int[] resolution) {
		// The header and every page use the same rectangle for paper and printable area, so the
		// page has no margin.
		final ReportHeaderInfo rhi = new ReportHeaderInfo();
		rhi.setPaperArea(area);
		rhi.setPrintableArea(area);
		return (Communicator) Proxy.newProxyInstance(Communicator.class.getClassLoader(),
				new Class[] { Communicator.class }, new InvocationHandler() {
					// Any method not named below falls through to a default by return type: true
					// for boolean, 0 for int, null otherwise.
					public Object invoke(Object p, Method m, Object[] args) {
						String n = m.getName();
						if (n.equals("getDataStream"))
							return new DataStream(null, 0) {
								public DSPage getPage(int pageNum) {
									return null;
								}
							};
						// Both page-count names answer 2, which is what getPageNumber must report.
						if (n.equals("getPageNum") || n.equals("getNumberOfPages"))
							return Integer.valueOf(2);
						if (n.equals("getHeaderInfo"))
							return rhi;
						if (n.equals("getResolution"))
							return Integer.valueOf(resolution[0]);
						// Writing into the shared array lets the test see whether the exporter
						// left a different resolution behind.
						if (n.equals("setResolution"))
							resolution[0] = ((Integer) args[0]).intValue();
						if (n.equals("getPage")) {
							DSPage page = new DSPage(null, ((Integer) args[0]).intValue());
							page.setPageArea(area);
							page.setPrintableArea(area);
							return page;
						}
						if (m.getReturnType() == boolean.class)
							return Boolean.TRUE;
						if (m.getReturnType() == int.class)
							return Integer.valueOf(0);
						return null;
					}
				});
	}

	/** A page is drawn on white at the asked resolution; the result's own resolution is set back. */
	@Test
	public void pagesAreRenderedAtTheAskedResolution() {
		// The area is in the result's units; at 36 DPI each side becomes Unit.convertUnitToPixel
		// of that side, 960 for the width and 1200 for the height.
		Rectangle area = new Rectangle(0, 0, 960, 1200);
		int[] resolution = { 96 };
		ExportToImage export = new ExportToImage(result(area, resolution));
		export.setDPI(36);
		assertEquals(2, export.getPageNumber());
		BufferedImage img = (BufferedImage) export.getImage(1);
		assertEquals(Unit.convertUnitToPixel(960, 36), img.getWidth());
		assertEquals(Unit.convertUnitToPixel(1200, 36), img.getHeight());
		// The mask drops the alpha byte, so 0xffffff means a white pixel whatever its opacity.
		assertEquals(0xffffff, img.getRGB(img.getWidth() / 2, img.getHeight() / 2) & 0xffffff);
		// 96 was the starting value, so any resolution the exporter set while rendering must have
		// been set back.
		assertEquals(96, resolution[0]);
		export.clear();
	}
}
