/*
 * Tests QueryManager against a proxy data service backed by a Hashtable. sendQuery stores a query
 * under its id, getQuery reads it back, and closeQuery drops it and records the id. One test
 * stacks a component filter query on an iterative query on a raw DataSourceQuery and checks that
 * getRawDataQuery walks down the base ids. The other checks that closing a query drops only that
 * query's result info.
 */
package jet.rptservice.engine.accessor.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import jet.dataengine.api.query.JQuery;
import jet.dataengine8.query.ComponentFilterQuery;
import jet.dataengine8.query.DataSourceQuery;
import jet.dataengine8.query.IterativeQuery;
import jet.dataservice.api.JDataService;

import org.junit.Test;

public class QueryManagerTest {

	/** A data service that knows the queries sent to it and records the ids closed. */
	static JDataService service(final Hashtable queries, final List closed) {
		// sendQuery stores keys boxed by Integer.valueOf, and the proxy boxes the int ids given to
		// getQuery and closeQuery, so Integer equality makes them match.
		return (JDataService) Proxy.newProxyInstance(JDataService.class.getClassLoader(),
				new Class[] { JDataService.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
						if (m.getName().equals("sendQuery")) {
							JQuery q = (JQuery) args[0];
							queries.put(Integer.valueOf(q.getQueryId()), q);
						} else if (m.getName().equals("getQuery")) {
							return queries.get(args[0]);
						} else if (m.getName().equals("closeQuery")) {
							queries.remove(args[0]);
							closed.add(args[0]);
						}
						// Every method answers null, so any other service call the manager makes
						// gets null.
						return null;
					}
				});
	}

	@Test
	public void rawDataQueryIsFoundUnderIterativeQueries() throws Exception {
		Hashtable queries = new Hashtable();
		// The query factory is null, so these tests work only with queries registered up front.
		QueryManager manager = new QueryManager(service(queries, new ArrayList()), null);
		DataSourceQuery raw = new DataSourceQuery();
		raw.setQueryId(1);
		IterativeQuery iter = new IterativeQuery();
		iter.setQueryId(2);
		iter.setBaseId(1);
		ComponentFilterQuery comp = new ComponentFilterQuery();
		comp.setQueryId(3);
		comp.setBaseId(2);
		manager.registerQueries(new JQuery[] { raw, iter, comp });

		// the reuse path of QueryBuilder: the component's base is an iterative query over raw
		int baseId = ((ComponentFilterQuery) manager.getQuery(3)).getBaseId();
		assertEquals(2, baseId);
		// From id 2 the lookup steps to base 1 and returns the DataSourceQuery object itself.
		// Starting from 1 returns it directly.
		assertSame(raw, manager.getRawDataQuery(baseId));
		assertSame(raw, manager.getRawDataQuery(1));
		// a query with no raw data query under it
		assertNull(manager.getRawDataQuery(3));
	}

	@Test
	public void closingAQueryDropsItsResultInfo() throws Exception {
		List closed = new ArrayList();
		QueryManager manager = new QueryManager(service(new Hashtable(), closed), null);
		// The second argument is what isNeedReset later reports, as the check on 6 shows.
		manager.registerResultInfo(new GTResuleInfo(5, true));
		manager.registerResultInfo(new GTResuleInfo(6, false));
		// The close sends id 5 on to the service, where it is recorded in closed, and drops 5's
		// result info. Info 6 is left alone.
		manager.closeQuery(5);
		assertNull(manager.getResultInfo(5));
		assertEquals(false, manager.getResultInfo(6).isNeedReset());
		assertEquals(Integer.valueOf(5), closed.get(0));
	}
}
