package jet.datastream;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Hashtable;

import jet.connect.DbChar;
import jet.connect.DbValue;

import org.junit.Test;

public class CommFinderTest {

	/**
	 * A proxy of the interface: getObjectType gives the type, getObject the text, and
	 * getPropertyByName a property proxy whose getObject gives the same text, so every property
	 * reads as that text. Any other method gives false, zero or null.
	 */
	private static Object proxy(Class c, final int type, final Object text) {
		return Proxy.newProxyInstance(c.getClassLoader(), new Class[] { c }, new InvocationHandler() {
			public Object invoke(Object p, Method m, Object[] args) {
				String n = m.getName();
				if (n.equals("getObjectType"))
					return Integer.valueOf(type);
				if (n.equals("getPropertyByName"))
					return proxy(jet.util.Propertiable.class, 0, text);
				if (n.equals("getObject"))
					return text;
				// Methods returning a primitive need a boxed value, because a proxy that returns
				// null for one throws a NullPointerException.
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

	/** A label of the text, of the template index. */
	private static DSLabel label(String text, int index) {
		DSLabel l = new DSLabel();
		l.setTemplate((DSTemplatible) proxy(DSTemplatible.class, 0x100, text));
		// findNext reports the template index as the object of a hit, so each label gets its own
		// index.
		l.setTemplateIndex((short) index);
		return l;
	}

	/** A finished result of the pages, kept in memory. */
	private static Communicator result(final DSLabel[][] labels) {
		final Hashtable pages = new Hashtable();
		// Pages come from the table and not from a stream. Pages are numbered from 1, so page 1
		// holds labels[0].
		final DataStream ds = new DataStream(null, 0) {
			public DSPage getPage(int pageNum) {
				return (DSPage) pages.get(Integer.valueOf(pageNum));
			}
		};
		for (int i = 0; i < labels.length; i++) {
			DSPage page = new DSPage(ds, i + 1);
			for (int j = 0; j < labels[i].length; j++)
				page.add(labels[i][j]);
			pages.put(Integer.valueOf(i + 1), page);
		}
		// The result answers only getDataStream and getPageNum (the page count); every other call
		// gives null.
		return (Communicator) Proxy.newProxyInstance(Communicator.class.getClassLoader(),
				new Class[] { Communicator.class }, new InvocationHandler() {
					public Object invoke(Object p, Method m, Object[] args) {
						if (m.getName().equals("getDataStream"))
							return ds;
						if (m.getName().equals("getPageNum"))
							return Integer.valueOf(labels.length);
						return null;
					}
				});
	}

	/**
	 * Finding a text goes from page to page and object to object: each search for the same text
	 * goes on after the last hit, a whole-text or case-sensitive search passes over partial or
	 * other-case texts, and past the last hit the search ends on page -1.
	 */
	@Test
	public void findNextGoesOnFromTheLastHitAcrossPages() throws Exception {
		// Only page 1 (index 2) and page 3 (indexes 4 and 5) hold "total" in some case. So the
		// search with both flags false hits 1/2, then 3/4, then 3/5, and then ends on page -1.
		Communicator c = result(new DSLabel[][] { { label("North", 1), label("Total", 2) },
				{ label("Region", 3) }, { label("SOUTH total", 4), label("total", 5) } });
		// One finder keeps its place between calls, so these repeated calls walk on from the last
		// hit.
		CommFinder finder = new CommFinder();
		FindResult r = finder.findNext(c, "total", 1, false, false);
		assertEquals(1, r.page);
		assertEquals(2, r.object);
		r = finder.findNext(c, "total", 1, false, false);
		assertEquals(3, r.page);
		assertEquals(4, r.object);
		r = finder.findNext(c, "total", 1, false, false);
		assertEquals(3, r.page);
		assertEquals(5, r.object);
		r = finder.findNext(c, "total", 1, false, false);
		assertEquals(-1, r.page);

		// A new finder starts over instead of going on from the search that ended above. With both
		// flags true, only the exact "total" at 3/5 matches.
		CommFinder exact = new CommFinder();
		r = exact.findNext(c, "total", 1, true, true);
		assertEquals(3, r.page);
		assertEquals(5, r.object);
		assertEquals(-1, new CommFinder().findNext(c, "west", 1, false, false).page);
	}

	/** A section template of the type, group number and height (branch 0, 700 wide). */
	private static DSSection section(final int type, final int group, final int height, String value, int record) {
		// Only these property names are answered; any other name gives null, as an unset property.
		final Hashtable props = new Hashtable();
		props.put("GroupNumber", Integer.valueOf(group));
		props.put("BranchIdx", Integer.valueOf(0));
		props.put("Height", Integer.valueOf(height));
		props.put("Width", Integer.valueOf(700));
		DSSection s = new DSSection();
		s.setTemplate((DSTemplatible) Proxy.newProxyInstance(DSTemplatible.class.getClassLoader(),
				new Class[] { DSTemplatible.class }, new InvocationHandler() {
					public Object invoke(Object p, Method m, Object[] args) {
						if (m.getName().equals("getObjectType"))
							return Integer.valueOf(type);
						if (m.getName().equals("getPropertyByName"))
							return props.containsKey(args[0]) ? proxy(jet.util.Propertiable.class, 0, props.get(args[0])) : null;
						return m.getReturnType() == boolean.class ? (Object) Boolean.FALSE : null;
					}
				}));
		s.setTemplateIndex((short) type);
		s.setRecordIndex(record);
		if (value != null) {
			DbChar v = new DbChar(DbValue.CHAR_DESC);
			v.set(value);
			// Only group headers and footers carry a group value; details pass null.
			s.groupValue = v;
		}
		return s;
	}

	/** A result of the pages of sections, each page 800 by 1000 with a 50 margin. */
	private static Communicator sections(final DSSection[][] sections) {
		final Hashtable pages = new Hashtable();
		final Communicator[] comm = new Communicator[1];
		comm[0] = (Communicator) Proxy.newProxyInstance(Communicator.class.getClassLoader(),
				new Class[] { Communicator.class }, new InvocationHandler() {
					public Object invoke(Object p, Method m, Object[] args) {
						if (m.getName().equals("getPage"))
							return pages.get(args[0]);
						if (m.getName().equals("getPageNum"))
							return Integer.valueOf(sections.length);
						return null;
					}
				});
		final DataStream ds = new DataStream(comm[0], 0) {
			public DSPage getPage(int pageNum) {
				return (DSPage) pages.get(Integer.valueOf(pageNum));
			}
		};
		for (int i = 0; i < sections.length; i++) {
			DSPage page = new DSPage(ds, i + 1);
			page.setPageArea(new java.awt.Rectangle(0, 0, 800, 1000));
			page.setPrintableArea(new java.awt.Rectangle(50, 50, 700, 900));
			for (int j = 0; j < sections[i].length; j++)
				page.add(sections[i][j]);
			pages.put(Integer.valueOf(i + 1), page);
		}
		return (Communicator) Proxy.newProxyInstance(Communicator.class.getClassLoader(),
				new Class[] { Communicator.class }, new InvocationHandler() {
					public Object invoke(Object p, Method m, Object[] args) throws Throwable {
						if (m.getName().equals("getDataStream"))
							return ds;
						return m.invoke(comm[0], args);
					}
				});
	}

	/** the templates of the sections: a drill-down page holds copies of the result's sections */
	public static java.util.List templates(java.util.List sections) {
		java.util.List out = new java.util.ArrayList();
		for (int i = 0; i < sections.size(); i++)
			out.add(((DSSection) sections.get(i)).getTemplate());
		return out;
	}

	/**
	 * Drilling down on a group header builds a page of that group alone: its header, its details
	 * on this and the next pages and its footer, up to the header of the next group, sized to the
	 * sections it holds; a header that is not on the page gives an empty page.
	 */
	@Test
	public void drillDownPageHoldsOneGroupAcrossPages() throws Exception {
		DSSection east = section(515, 1, 100, "East", 1);
		DSSection d1 = section(519, 1, 20, null, 1);
		DSSection d2 = section(519, 1, 20, null, 2);
		DSSection footer = section(518, 1, 30, "East", 2);
		// The first section of page 1 comes before the East header and is left out.
		Communicator c = sections(new DSSection[][] { { section(513, 0, 60, null, 0), east, d1 },
				{ d2, footer, section(515, 1, 100, "West", 3), section(519, 1, 20, null, 3) } });
		DSPage page = new CommFinder().getDrillDownPage(c, 0, 1, 1, (short) 515, 0, east);
		assertEquals(templates(java.util.Arrays.asList(new Object[] { east, d1, d2, footer })),
				templates(page.getChildren()));
		// The held sections are 100 + 20 + 20 + 30 = 170 high. The printable area keeps its 50
		// offset and 700 width at that height, and the page is 170 + 50 + 50 = 270 high.
		assertEquals(new java.awt.Rectangle(50, 50, 700, 170), page.getPrintableArea());
		assertEquals(new java.awt.Rectangle(0, 0, 800, 270), page.getPageArea());

		// With 9 in place of 1 the header is not found, so the page comes back empty.
		assertEquals(0, new CommFinder().getDrillDownPage(c, 0, 1, 9, (short) 515, 0, east).size());
	}

	/** Drilling down on a group footer that opens its page collects its group from the page before. */
	@Test
	public void drillDownOnAFooterFirstOnItsPageTakesItsGroupFromThePageBefore() throws Exception {
		DSSection east = section(515, 1, 100, "East", 1);
		DSSection d1 = section(519, 1, 20, null, 1);
		DSSection footer = section(518, 1, 30, "East", 1);
		Communicator c = sections(new DSSection[][] { { east, d1 },
				{ footer, section(515, 1, 100, "West", 2), section(519, 1, 20, null, 2) } });
		// The footer opens page 2, so the East header and its detail come from page 1.
		DSPage page = new CommFinder().getDrillDownPage(c, 0, 2, 1, (short) 518, 0, footer);
		assertEquals(templates(java.util.Arrays.asList(new Object[] { east, d1, footer })),
				templates(page.getChildren()));
	}
}
