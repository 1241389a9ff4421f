package jet.dataservice.api.autocachekey;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import com.mirevo.api.objectmanager.CatalogKey;

import jet.connect.DbValue;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.query.JDataSourceQuery;
import jet.dataengine.api.query.JRawDataQuery;
import jet.dataengine.api.query.ParameterValueList;
import jet.dataengine.api.query.SpecialFields;
import jet.formula.ParamDesc;

/**
 * Makes the auto cache key of a query. Only queries of a catalog that knows its state (catalog
 * key) have one: the key is made of the catalog key, the data source and query names, the
 * columns (ignoring case and order), the where portion, policy, filter and sort, the parameter
 * values and the user name. Other queries give null: their rows are not cached.
 */
public class AutoCacheKeyFactory {

	private AutoCacheKeyFactory() {
	}

	public static JAutoCacheKey getAutoCacheKey(JRawDataQuery query) {
		if (!(query instanceof JDataSourceQuery))
			return null;
		JDataSourceQuery q = (JDataSourceQuery) query;
		if (q.getCatalogID() == null)
			return null;
		List parts = new ArrayList();
		TreeSet columns = new TreeSet();
		String[] names = q.getMappingNames();
		for (int i = 0; names != null && i < names.length; i++)
			columns.add(names[i] == null ? null : names[i].toUpperCase());
		parts.add(columns.toString());
		parts.add(q.getWherePortion());
		parts.add(q.getPolicy());
		parts.add(text(q.getFilters()));
		parts.add(text(q.getSorter()));
		ParameterValueList values = q.getParameterValues();
		if (values != null) {
			ParamDesc[] descs = values.getParameterDescriptions();
			for (int i = 0; descs != null && i < descs.length; i++) {
				DbValue v = values.getValue(descs[i]);
				parts.add(descs[i].getName().toUpperCase() + "=" + (v == null || v.isNull() ? "\u0000" : v.toString()));
			}
		}
		SpecialFields fields = q.getSpecialFields();
		parts.add(fields == null || fields.getUserName() == null ? null : fields.getUserName().toString());
		return new AutoCacheKey(q.getCatalogID(), q.getDataSourceName(), q.getQueryName(), parts);
	}

	private static String text(IExpression exp) {
		try {
			return exp == null ? null : exp.toExpString();
		} catch (ConditionException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	private static class AutoCacheKey implements JAutoCacheKey {

		private final CatalogKey catalogID;

		private final String dataSourceName;

		private final String queryName;

		private final List parts;

		AutoCacheKey(CatalogKey catalogID, String dataSourceName, String queryName, List parts) {
			this.catalogID = catalogID;
			this.dataSourceName = dataSourceName;
			this.queryName = queryName;
			this.parts = parts;
		}

		public CatalogKey getCatalogID() {
			return catalogID;
		}

		public String getDataSourceName() {
			return dataSourceName;
		}

		public String getQueryName() {
			return queryName;
		}

		public boolean equals(Object o) {
			if (!(o instanceof AutoCacheKey))
				return false;
			AutoCacheKey k = (AutoCacheKey) o;
			return catalogID.equals(k.catalogID) && equal(dataSourceName, k.dataSourceName)
					&& equal(queryName, k.queryName) && parts.equals(k.parts);
		}

		private static boolean equal(Object a, Object b) {
			return a == null ? b == null : a.equals(b);
		}

		public int hashCode() {
			int h = catalogID.hashCode();
			h = h * 31 + (dataSourceName == null ? 0 : dataSourceName.hashCode());
			h = h * 31 + (queryName == null ? 0 : queryName.hashCode());
			return h * 31 + parts.hashCode();
		}

		public String toString() {
			return "AutoCacheKey[" + catalogID + ", " + dataSourceName + ", " + queryName + ", " + parts + "]";
		}
	}
}
