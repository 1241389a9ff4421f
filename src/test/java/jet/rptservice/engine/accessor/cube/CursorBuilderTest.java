/*
 * Checks CursorBuilder.builder through proxies of CubeView, EdgeView and DimensionView that only
 * record calls. Each edge the builder creates appends a list, which collects the toString names of
 * the views added to that edge. A model with one row dimension and two column dimensions shows
 * which edge is built first and what goes on it. A view that already has edges gets no new ones.
 */
package jet.rptservice.engine.accessor.cube;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import jet.dataengine.api.schema.olap.query.querycoremodel.CubeView;
import jet.dataengine.api.schema.olap.query.querycoremodel.DimensionView;
import jet.dataengine.api.schema.olap.query.querycoremodel.EdgeView;
import jet.rptservice.engine.accessor.cube.subject.RptDimensionView;
import jet.rptservice.engine.accessor.cube.subject.RptMeasureView;

import org.junit.Test;

public class CursorBuilderTest {

	/** A cube view recording its edges; each edge records the names of the views added to it. */
	private static CubeView view(final List edges) {
		return (CubeView) Proxy.newProxyInstance(CubeView.class.getClassLoader(), new Class[] { CubeView.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) {
						// The builder sees the same list the test inspects, so an entry put there
						// first is taken as an existing edge.
						if (m.getName().equals("getOrdinateEdges"))
							return edges;
						if (m.getName().equals("createOrdinateEdge")) {
							final List names = new ArrayList();
							// The edge's name list is added at creation, so edges keeps the order
							// in which edges were created.
							edges.add(names);
							return Proxy.newProxyInstance(EdgeView.class.getClassLoader(), new Class[] { EdgeView.class },
									new InvocationHandler() {
										public Object invoke(Object p, Method em, Object[] ea) {
											if (em.getName().equals("createDimensionView"))
												return dimension((String) ea[0]);
											// A measure view is recorded under the name
											// "measures", whatever measures the model has.
											if (em.getName().equals("createMeasreView"))
												return dimension("measures");
											if (em.getName().equals("addDimensionView"))
												names.add(ea[0] == null ? null : ea[0].toString());
											return null;
										}
									});
						}
						return null;
					}
				});
	}

	private static DimensionView dimension(final String name) {
		return (DimensionView) Proxy.newProxyInstance(DimensionView.class.getClassLoader(),
				new Class[] { DimensionView.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) {
						// toString on the proxy is dispatched to this handler, which is how the
						// recorded names are produced. Every other call returns null.
						return m.getName().equals("toString") ? name : null;
					}
				});
	}

	private static CubeViewModel model() {
		// Region is passed in the first array and Year and Month in the second. The test expects
		// the second array on the first edge.
		return new CubeViewModel(new RptDimensionView[] { new RptDimensionView("Region", "REGION", 0) },
				new RptDimensionView[] { new RptDimensionView("Year", "YEAR", 0), new RptDimensionView("Month", "MONTH", 0) },
				new RptMeasureView[0]);
	}

	@Test
	public void aViewWithoutEdgesGetsColumnsThenRowsFromTheModel() throws Exception {
		List edges = new ArrayList();
		CursorBuilder.builder(view(edges), model());
		assertEquals(2, edges.size());
		// The first edge holds the columns in model order, followed by the measure view, even
		// though the model has no measures.
		assertEquals("[Year, Month, measures]", edges.get(0).toString());
		assertEquals("[Region]", edges.get(1).toString());
	}

	@Test
	public void edgesLaidOutByADrillFilterAreKept() throws Exception {
		List edges = new ArrayList();
		// A plain list stands in as one existing edge, and builder creates no edge beside it.
		edges.add(new ArrayList());
		CursorBuilder.builder(view(edges), model());
		assertEquals(1, edges.size());
	}
}
