package jet.thinviewer;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import jet.datastream.Communicator;
import jet.datastream.DSPage;
import jet.datastream.DataStream;

/**
 * A viewer of one drill-down page: a page built from the groups of a report for one group-by
 * field, outside the report's own pages. It reads the page through the report's communicator,
 * except that its one page is the drill-down page. It never follows links.
 */
public class JReportDrillDownViewer extends JReportViewer {
	private Communicator reportComm;

	public JReportDrillDownViewer(DataStream dataStream, String groupBy) {
		super(dataStream);
		// The communicator set by the super constructor. Every proxy forwards to it, never to an
		// earlier proxy.
		this.reportComm = curComm;
		this.groupby = groupBy;
	}

	/** The page to show, shown as page 1 of 1. */
	public void setCurPage(final DSPage page) {
		curPage = page;
		curPageNumber = 1;
		final Communicator comm = reportComm;
		curComm = (Communicator) Proxy.newProxyInstance(Communicator.class.getClassLoader(),
				new Class[] { Communicator.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
						String name = m.getName();
						// getPage(1) gives the drill-down page; any other number gives null.
						if (name.equals("getPage") && args != null && args.length == 1)
							return ((Integer) args[0]).intValue() == 1 ? page : null;
						// The page count is always 1.
						if ((name.equals("getPageNum") || name.equals("getPhysicalTotalPageNum"))
								&& (args == null || args.length == 0))
							return new Integer(1);
						try {
							// Other calls go to the report's communicator. An exception thrown
							// there is rethrown unwrapped.
							return m.invoke(comm, args);
						} catch (InvocationTargetException e) {
							throw e.getCause();
						}
					}
				});
		// The main communicator is the same proxy, so both report a single page.
		mainComm = curComm;
	}
}
