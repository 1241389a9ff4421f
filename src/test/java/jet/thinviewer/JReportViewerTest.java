package jet.thinviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Hashtable;

import javax.swing.SwingUtilities;

import guitools.toolkit.TPaintBoard;
import jet.datastream.CommFinder;
import jet.datastream.CommFinderTest;
import jet.datastream.Communicator;
import jet.datastream.DSLabel;
import jet.datastream.DSMultiValueContainer;
import jet.datastream.DSPage;
import jet.datastream.DSPicture;
import jet.datastream.DSSection;
import jet.datastream.DSTemplatible;
import jet.datastream.DataStream;
import jet.datastream.JRObjectResult;
import jet.swingviewer.DrillDownView;
import jet.connect.DbChar;
import jet.connect.DbValue;
import jet.datastream.ReportHeaderInfo;

import org.junit.Test;

public class JReportViewerTest {

	/** A proxy of the interface: named values for the named methods (and properties), else a zero, false or null. */
	private static Object proxy(Class c, final Hashtable values) {
		return Proxy.newProxyInstance(c.getClassLoader(), new Class[] { c }, new InvocationHandler() {
			public Object invoke(Object p, Method m, Object[] args) {
				String n = m.getName();
				// A property is answered by a Propertiable proxy whose getObject gives the named
				// value, or by null when the name is not in the table.
				if (n.equals("getPropertyByName")) {
					if (!values.containsKey(args[0]))
						return null;
					Hashtable prop = new Hashtable();
					prop.put("getObject", values.get(args[0]));
					return proxy(jet.util.Propertiable.class, prop);
				}
				// Method names and property names share one table; "getObjectType" is read as a
				// method, "X" or "Width" only through getPropertyByName.
				if (values.containsKey(n))
					return values.get(n);
				// Only boolean, int and short get a zero; an unnamed method returning another
				// primitive type would get null, which a proxy turns into a NullPointerException.
				Class r = m.getReturnType();
				if (r == boolean.class)
					return Boolean.FALSE;
				if (r == int.class)
					return Integer.valueOf(0);
				if (r == short.class)
					return Short.valueOf((short) 0);
				return null;
			}
		});
	}

	/**
	 * Positions and sizes are in report units, 60 to a pixel at 96 dpi.
	 */
	private static DSTemplatible template(int type, String text, int x, int y, int w, int h) {
		Hashtable props = new Hashtable();
		props.put("getObjectType", Integer.valueOf(type));
		if (text != null)
			props.put("Text", text);
		props.put("X", Integer.valueOf(x));
		props.put("Y", Integer.valueOf(y));
		props.put("Width", Integer.valueOf(w));
		props.put("Height", Integer.valueOf(h));
		props.put("RecordLocation", Integer.valueOf(0));
		return (DSTemplatible) proxy(DSTemplatible.class, props);
	}

	/** A label of the text at (x, y) in pixels at 96 dpi (60 units a pixel), 20 by 5 pixels. */
	private static DSLabel label(String text, int x, int y) {
		DSLabel l = new DSLabel();
		// 1200 by 300 units is 20 by 5 pixels.
		l.setTemplate(template(265, text, x * 60, y * 60, 1200, 300));
		return l;
	}

	/**
	 * A result of the pages, each a detail section of the labels; link 1 is the given linked
	 * result, which finds any link condition on its page 2.
	 */
	private static Communicator result(DSLabel[][] pages, int evaluation, Communicator linked) {
		// One detail section per page, as high as the page, 5760 * 3 units.
		DSSection[][] sections = new DSSection[pages.length][1];
		for (int i = 0; i < pages.length; i++) {
			sections[i][0] = section(519, 1, 0, 5760 * 3);
			for (int j = 0; j < pages[i].length; j++)
				sections[i][0].add(pages[i][j]);
		}
		return result(sections, evaluation, linked);
	}

	/** A section of the type, group number and record, the width of the page. */
	private static DSSection section(int type, int group, int record, int height) {
		DSSection s = new DSSection();
		DSTemplatible t = template(type, null, 0, 0, 5760 * 4, height);
		Hashtable props = new Hashtable();
		props.put("getObjectType", Integer.valueOf(type));
		props.put("GroupNumber", Integer.valueOf(group));
		props.put("BranchIdx", Integer.valueOf(0));
		props.put("Width", Integer.valueOf(5760 * 4));
		props.put("Height", Integer.valueOf(height));
		props.put("X", Integer.valueOf(0));
		props.put("Y", Integer.valueOf(0));
		props.put("RecordLocation", Integer.valueOf(0));
		s.setTemplate((DSTemplatible) proxy(DSTemplatible.class, props));
		// The template index is the section type.
		s.setTemplateIndex((short) type);
		s.setRecordIndex(record);
		return s;
	}

	/**
	 * A result of the pages of sections; link 1 is the given linked result, which finds any link
	 * condition on its page 2; its drill-down pages are made as the engine's communicator makes
	 * them.
	 */
	private static Communicator result(DSSection[][] pages, int evaluation, Communicator linked) {
		final ReportHeaderInfo rhi = new ReportHeaderInfo();
		// 5760 units an inch (96 dpi times 60): the page is 4 by 3 inches, 23040 by 17280 units,
		// 384 by 288 pixels.
		rhi.setPaperArea(new Rectangle(0, 0, 5760 * 4, 5760 * 3));
		rhi.setPrintableArea(new Rectangle(0, 0, 5760 * 4, 5760 * 3));
		rhi.setEvaluationFlag(evaluation);
		final Hashtable values = new Hashtable();
		values.put("getHeaderInfo", rhi);
		values.put("getResolution", Integer.valueOf(96));
		values.put("getPageNum", Integer.valueOf(pages.length));
		values.put("getPhysicalTotalPageNum", Integer.valueOf(pages.length));
		// Any link condition lands on page 2 of the result it names.
		values.put("getLinkedPage", Integer.valueOf(2));
		if (linked != null)
			values.put("getLinkedComm", linked);
		final Communicator plain = (Communicator) proxy(Communicator.class, values);
		// One-element array so the handler can pass the proxy itself to CommFinder, which then
		// reads pages back through getPage.
		final Communicator[] comm = new Communicator[1];
		comm[0] = (Communicator) Proxy.newProxyInstance(Communicator.class.getClassLoader(),
				new Class[] { Communicator.class }, new InvocationHandler() {
					public Object invoke(Object p, Method m, Object[] args) throws Throwable {
						if (m.getName().equals("getPage"))
							return values.get(args[0]);
						if (m.getName().equals("getDrillDownPage"))
							return new CommFinder().getDrillDownPage(comm[0], ((Integer) args[0]).intValue(),
									((Integer) args[1]).intValue(), ((Integer) args[2]).intValue(),
									((Short) args[3]).shortValue(), ((Integer) args[4]).intValue(),
									(JRObjectResult) args[5]);
						// Everything else comes from the plain proxy and its table.
						return m.invoke(plain, args);
					}
				});
		// The data stream reads its pages from the same table, so it and the communicator see the
		// same page objects.
		DataStream ds = new DataStream(comm[0], 0) {
			public DSPage getPage(int pageNum) {
				return (DSPage) values.get(Integer.valueOf(pageNum));
			}
		};
		values.put("getDataStream", ds);
		for (int i = 0; i < pages.length; i++) {
			DSPage page = new DSPage(ds, i + 1);
			for (int j = 0; j < pages[i].length; j++) {
				// Each section gets the data stream before it goes on the page.
				pages[i][j].setDataStream(ds);
				page.add(pages[i][j]);
			}
			values.put(Integer.valueOf(i + 1), page);
		}
		return comm[0];
	}

	private static JReportViewer show(Frame frame, Communicator comm) throws Exception {
		JReportViewer viewer = new JReportViewer(comm);
		// Without a thread firstPage shows the page before it returns.
		viewer.setUsingThread(false);
		frame.add(viewer);
		frame.setSize(500, 400);
		frame.setVisible(true);
		viewer.firstPage();
		return viewer;
	}

	/**
	 * Fields dragged over in a viewer placed off its board's corner are marked where they stand;
	 * copied with Ctrl+C they reach the clipboard as their shown texts, a tab between the fields
	 * of a row (in the order of their places) and a line a row.
	 */
	@Test
	public void aDragMarksTheFieldsWhereTheyStandAndCtrlCCopiesThemAsRows() throws Exception {
		Frame frame = new Frame();
		try {
			TPaintBoard board = new TPaintBoard();
			// "b" is added before "a" but stands 40 pixels to its right; "c", 15 pixels down, is
			// below both 5-pixel-high labels and starts a new row.
			JReportViewer viewer = new JReportViewer(result(new DSLabel[][] { { label("b", 40, 0), label("a", 0, 0),
					label("c", 0, 15) } }, 0, null));
			viewer.setUsingThread(false);
			// Placed off the board's corner, the viewer's coordinates differ from the board's; the
			// selection is checked in the viewer's.
			viewer.setLocation(5, 5);
			board.add(viewer);
			frame.add(board);
			frame.setSize(500, 400);
			frame.setVisible(true);
			viewer.firstPage();
			assertEquals(JReportViewer.STATUS_OK, viewer.getStatus());
			// A drag from (0, 0) to (300, 300) covers all three labels, which lie within 60 by 20
			// pixels.
			viewer.processMouseEvent(new MouseEvent(viewer, MouseEvent.MOUSE_PRESSED, 0,
					InputEvent.BUTTON1_MASK, 0, 0, 1, false));
			viewer.processMouseMotionEvent(new MouseEvent(viewer, MouseEvent.MOUSE_DRAGGED, 0,
					InputEvent.BUTTON1_MASK, 300, 300, 0, false));
			assertEquals(3, viewer.selectedFields.size());
			Rectangle fields = null;
			for (int i = 0; i < 3; i++) {
				java.awt.Component field = (java.awt.Component) viewer.selectedFields.elementAt(i);
				// Each field's bounds are moved from its parent into viewer coordinates; their
				// union must equal the selection rectangle.
				Rectangle r = SwingUtilities.convertRectangle(field.getParent(), field.getBounds(), viewer);
				fields = fields == null ? r : fields.union(r);
			}
			assertEquals(fields, viewer.selectionRect);
			viewer.processKeyEvent(new KeyEvent(viewer, KeyEvent.KEY_PRESSED, 0, InputEvent.CTRL_MASK,
					KeyEvent.VK_C, 'c'));
			// Read from the system clipboard, so a clipboard must be there; rows come top to
			// bottom, fields left to right, whatever the order they were added in.
			assertEquals("a\tb\nc\n", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
		} finally {
			frame.dispose();
		}
	}

	/**
	 * A link to another report shows the page its condition finds there; the pages of a result an
	 * evaluation copy made carry the watermark, the others do not.
	 */
	@Test
	public void linksJumpToTheLinkedReportAndTheWatermarkFollowsTheEvaluationFlag() throws Exception {
		Frame frame = new Frame();
		try {
			Communicator linked = result(new DSLabel[][] { { label("x", 0, 0) }, { label("y", 0, 0) } }, 0, null);
			DSLabel link = label("to details", 0, 0);
			link.setLink(1, 1, 7);
			JReportViewer viewer = show(frame, result(new DSLabel[][] { { link } }, 0, linked));
			viewer.followLink(link);
			assertSame(linked, viewer.getCommunicator());
			// Page 2, because the linked result finds every condition there.
			assertEquals(2, viewer.getCurrentPage().getPageNum());
			// The watermark is told by its cyan pixels; without the evaluation flag there are
			// none.
			assertEquals(0, cyan(viewer));
			// Removed so the next viewer is the only one in the frame.
			frame.remove(viewer);

			// The evaluation flag 1 makes the viewer paint the watermark.
			JReportViewer evaluation = show(frame, result(new DSLabel[][] { {} }, 1, null));
			assertEquals(true, cyan(evaluation) > 0);
		} finally {
			frame.dispose();
		}
	}

	/**
	 * Moving over a linked picture shows the hand cursor there and moving off it gives its cursor
	 * back; a release on it follows its link, to the first linked report too.
	 */
	@Test
	public void aLinkShowsTheHandWhilePointedAtAndAReleaseFollowsIt() throws Exception {
		Frame frame = new Frame();
		try {
			Communicator linked = result(new DSLabel[][] { { label("x", 0, 0) }, { label("y", 0, 0) } }, 0, null);
			DSPicture link = new DSPicture();
			link.setTemplate(template(0, null, 0, 0, 1200, 300));
			link.setLink(0, 1, 7);
			DSSection s = section(519, 1, 0, 5760 * 3);
			s.add(link);
			JReportViewer viewer = show(frame, result(new DSSection[][] { { s } }, 0, linked));
			// The picture is the first component of the shown page.
			java.awt.Component picture = ((java.awt.Container) viewer.viewerClient.getComponent(0)).getComponent(0);
			for (int i = 0; i < 2; i++)
				viewer.processMouseMotionEvent(new MouseEvent(viewer, MouseEvent.MOUSE_MOVED, 0, 0, 2, 2, 0, false));
			assertEquals(Cursor.HAND_CURSOR, picture.getCursor().getType());
			// (300, 200) is off the picture, which is 20 by 5 pixels at the corner.
			viewer.processMouseMotionEvent(new MouseEvent(viewer, MouseEvent.MOUSE_MOVED, 0, 0, 300, 200, 0, false));
			assertEquals(Cursor.DEFAULT_CURSOR, picture.getCursor().getType());
			// The pointer goes back over the picture, so the release lands on the link.
			viewer.processMouseMotionEvent(new MouseEvent(viewer, MouseEvent.MOUSE_MOVED, 0, 0, 2, 2, 0, false));
			viewer.processMouseEvent(new MouseEvent(viewer, MouseEvent.MOUSE_RELEASED, 0, 0, 2, 2, 1, false));
			assertSame(linked, viewer.getCommunicator());
		} finally {
			frame.dispose();
		}
	}

	/** The number of cyan pixels the viewer paints. */
	private static int cyan(JReportViewer viewer) {
		// TYPE_INT_RGB gives every pixel full alpha, as Color.cyan.getRGB() has, so the compare is
		// exact.
		BufferedImage img = new BufferedImage(viewer.getWidth(), viewer.getHeight(), BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = img.getGraphics();
		// The clip covers the whole image, so all of the viewer is painted.
		g.setClip(0, 0, img.getWidth(), img.getHeight());
		viewer.paint(g);
		g.dispose();
		int n = 0;
		for (int x = 0; x < img.getWidth(); x++)
			for (int y = 0; y < img.getHeight(); y++)
				if (img.getRGB(x, y) == Color.cyan.getRGB())
					n++;
		return n;
	}

	private static DSSection group(int type, int record, String value, String text) {
		// 300 units is 5 pixels high; the group number is always 1, and the record tells the
		// groups apart.
		DSSection s = section(type, 1, record, 300);
		DbChar v = new DbChar(DbValue.CHAR_DESC);
		v.set(value);
		s.groupValue = v;
		s.add(label(text, 0, 0));
		return s;
	}

	/**
	 * Drilling down on a group header gives the drill-down card the page of that group alone,
	 * labelled with the group's value, and a drill-down view shows that page.
	 */
	@Test
	public void drillDownShowsTheGroupInADrillDownView() throws Exception {
		Frame frame = new Frame();
		final DrillDownView[] view = new DrillDownView[1];
		final JReportViewer[] drill = new JReportViewer[1];
		final String[] label = new String[1];
		try {
			// East's header, detail and footer share record 1; West's header and detail, record 2,
			// follow and must not be on East's page.
			DSSection east = group(515, 1, "East", "East");
			DSSection detail = section(519, 1, 1, 300);
			detail.add(label("10", 0, 0));
			DSSection footer = group(518, 1, "East", "Total 10");
			final JReportViewer viewer = show(frame, result(new DSSection[][] { { east, detail, footer,
					group(515, 2, "West", "West"), section(519, 1, 2, 300) } }, 0, null));
			// Catches the card the viewer makes and opens a drill-down view on its page.
			viewer.setDrillDownImplement(new JetRptDrillDown() {
				public void addDrillDownCard(DSPage page, String name, String text, DataStream ds) {
					label[0] = text;
					view[0] = new DrillDownView(viewer.getCommunicator(), ds, page, name, false);
					drill[0] = view[0].getDrillDownViwer();
				}
			});
			viewer.drillDown("Region", east);
			assertEquals("East", label[0]);
			// The drill-down viewer loads its page without waiting, so its status is polled for up
			// to 5 seconds (50 times 100 ms).
			for (int i = 0; i < 50 && drill[0].getStatus() != JReportViewer.STATUS_OK; i++)
				Thread.sleep(100);
			// The page is compared by templates, since its sections are made anew.
			assertEquals(CommFinderTest.templates(java.util.Arrays.asList(new Object[] { east, detail, footer })),
					CommFinderTest.templates(drill[0].getCurrentPage().getChildren()));
			// One shown component for each of the three sections.
			assertEquals(3, drill[0].viewerClient.getComponentCount());
			assertEquals(1, drill[0].getTotalPageNumber());
		} finally {
			// The view exists only if the drill-down reached the card.
			if (view[0] != null)
				view[0].dispose();
			frame.dispose();
		}
	}

	/**
	 * 3000 by 1200 units is 50 by 20 pixels; "renderType" is set only when given, so null leaves
	 * it unanswered.
	 */
	private static DSMultiValueContainer choices(Integer renderType) {
		Hashtable props = new Hashtable();
		props.put("getObjectType", Integer.valueOf(30));
		props.put("X", Integer.valueOf(0));
		props.put("Y", Integer.valueOf(0));
		props.put("Width", Integer.valueOf(3000));
		props.put("Height", Integer.valueOf(1200));
		props.put("RecordLocation", Integer.valueOf(0));
		if (renderType != null)
			props.put("renderType", renderType);
		DSMultiValueContainer c = new DSMultiValueContainer();
		c.setTemplate((DSTemplatible) proxy(DSTemplatible.class, props));
		c.add("North");
		c.add("South");
		return c;
	}

	/**
	 * A multi-value control of a page is shown as a list for render type 9 and as a drop-down
	 * list, nothing selected, otherwise; either holds the control's texts.
	 */
	@Test
	public void multiValueControlsShowAListOrADropDown() throws Exception {
		Frame frame = new Frame();
		try {
			DSSection section = section(519, 1, 0, 5760);
			section.add(choices(Integer.valueOf(9)));
			section.add(choices(null));
			JReportViewer viewer = show(frame, result(new DSSection[][] { { section } }, 0, null));
			java.awt.Container shown = (java.awt.Container) viewer.viewerClient.getComponent(0);
			// The shown components follow the order the controls were added to the section.
			JReportMultiValueContainer list = (JReportMultiValueContainer) shown.getComponent(0);
			javax.swing.JList jlist = (javax.swing.JList) ((javax.swing.JScrollPane) list.getComponent(0)).getViewport().getView();
			assertEquals(2, jlist.getModel().getSize());
			assertEquals("South", jlist.getModel().getElementAt(1));
			javax.swing.JComboBox combo = (javax.swing.JComboBox) ((JReportMultiValueContainer) shown.getComponent(1)).getComponent(0);
			assertEquals(2, combo.getItemCount());
			// -1 means no entry of the drop-down is selected.
			assertEquals(-1, combo.getSelectedIndex());
		} finally {
			frame.dispose();
		}
	}
}
