package jet.thinviewer;

import static org.junit.Assert.assertEquals;

import java.awt.Frame;
import java.awt.Rectangle;
import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import jet.datastream.Communicator;
import jet.datastream.DSPage;
import jet.datastream.ReportHeaderInfo;
import jet.ie.PJFCommunicator;
import jet.ie.RSTExporter;

import org.junit.Test;

public class JReportViewerResultFileTest {

	/** A result file of the given number of empty pages, saved from a finished local result. */
	private static PJFCommunicator resultFile(final int pages) throws Exception {
		final ReportHeaderInfo rhi = new ReportHeaderInfo();
		// The printable area is inset 48 on each side: 48 + 720 + 48 = 816 and 48 + 960 + 48 =
		// 1056.
		rhi.setPaperArea(new Rectangle(0, 0, 816, 1056));
		rhi.setPrintableArea(new Rectangle(48, 48, 720, 960));
		// Answers only what the exporter needs; getContent throws, so a call to it fails the save.
		Communicator local = (Communicator) Proxy.newProxyInstance(Communicator.class.getClassLoader(),
				new Class[] { Communicator.class }, new InvocationHandler() {
					public Object invoke(Object p, Method m, Object[] args) {
						String n = m.getName();
						if (n.equals("getContent"))
							throw new RuntimeException("Can not access this method on local commuicator.");
						if (n.equals("getPageNum"))
							return Integer.valueOf(pages);
						if (n.equals("getHeaderInfo"))
							return rhi;
						// Each page is empty and carries the number asked for.
						if (n.equals("getPage"))
							return new DSPage(null, ((Integer) args[0]).intValue());
						// Every other method answers null.
						return null;
					}
				});
		File f = File.createTempFile("viewer", ".rst");
		f.deleteOnExit();
		RSTExporter exporter = new RSTExporter();
		exporter.setCommunicators("Sample.cat", "Orders.cls", local);
		exporter.setFileName(f.getPath());
		exporter.saveRSTFile();
		// The saved file is read back the way the viewer opens one.
		return new PJFCommunicator(f.getPath());
	}

	/**
	 * The viewer shows the pages of a result file in a window: it moves to the next and the last
	 * page, refuses a page past the end and one before the first, and goes back and forth through
	 * the pages it showed with undo and redo.
	 */
	@Test
	public void theViewerPagesThroughAResultFile() throws Exception {
		JReportViewer viewer = new JReportViewer(resultFile(3));
		// Without a thread each page move is done when the call returns, so the asserts can follow
		// at once.
		viewer.setUsingThread(false);
		Frame frame = new Frame();
		frame.add(viewer);
		frame.setSize(400, 300);
		frame.setVisible(true);
		try {
			assertEquals(3, viewer.getTotalPageNumber());
			viewer.firstPage();
			assertEquals(JReportViewer.STATUS_OK, viewer.getStatus());
			assertEquals(1, viewer.getCurrentPageNumber());
			viewer.nextPage();
			assertEquals(2, viewer.getCurrentPageNumber());
			assertEquals(2, viewer.getCurrentPage().getPageNum());
			viewer.lastPage();
			assertEquals(3, viewer.getCurrentPageNumber());

			viewer.gotoPage(4);
			assertEquals(JReportViewer.STATUS_ERROR, viewer.getStatus());
			// A refused move leaves the current page where it was.
			assertEquals(3, viewer.getCurrentPageNumber());
			viewer.gotoPage(0);
			assertEquals(JReportViewer.STATUS_ERROR, viewer.getStatus());

			// The refused moves are not in the history: undo goes from 3 back to 2 and then 1.
			viewer.undo();
			assertEquals(2, viewer.getCurrentPageNumber());
			viewer.undo();
			assertEquals(1, viewer.getCurrentPageNumber());
			viewer.redo();
			assertEquals(2, viewer.getCurrentPageNumber());
			// toPage clamps to the pages there are: -5 gives 1 and 99 gives 3.
			assertEquals(1, viewer.toPage(-5));
			assertEquals(3, viewer.toPage(99));
		} finally {
			// Disposed even when an assert fails, so no window outlives the test.
			frame.dispose();
		}
	}
}
