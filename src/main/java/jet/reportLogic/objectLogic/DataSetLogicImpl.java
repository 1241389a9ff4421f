package jet.reportLogic.objectLogic;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import com.mirevo.api.datatypes.Types;
import com.mirevo.datatypes.DataTypeUtils;

import jet.connect.DbColDesc;
import jet.controls.JetObject;
import jet.formula.Aggregation;
import jet.ireport.IReport;
import jet.report.JetRptDataContainer;
import jet.report.JetRptField;
import jet.report.JetRptObject;
import jet.report.onTheFlyFormula.JetRptFlyFormula;
import jet.report.onTheFlyFormula.JetRptFlyMeasure;
import jet.report.onTheFlyFormula.Scope;
import jet.reportset.DataSet;
import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptReportSet;
import jet.universe.JetUDatabase;
import jet.universe.JetUParameter;
import jet.universe.JetUQueriable;
import jet.universe.JetUQuery;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUUniverse;
import jet.universe.businesslogic.BLNode;
import jet.universe.businesslogic.DataElementInfo;
import jet.universe.businesslogic.JBusinessLogic;
import jet.universe.businesslogic.MeasureInfo;
import jet.universe.psql.RptPsqlQuery;
import jet.universe.tools.UniverseTools;
import jet.util.TreeIterater;

/**
 * The data sets of a report set: the catalog resources they offer (query fields, or the elements
 * of a business logic or view, type 1 or 2), the parameters they ask for, and the default format
 * and alignment of the fields bound to their resources.
 */
class DataSetLogicImpl implements DataSetLogic {

	/** The SQL type of a resource that cannot be found. */
	private static final int UNKNOWN_SQL_TYPE = -26803;

	public JBusinessLogic getBusinessLogic(DataSet dataSet) {
		if (dataSet == null)
			return null;
		return OnTheFlyFormulaMeasureLogicImpl.getBusinessLogic(new Scope(null, dataSet));
	}

	public int getDataSqlType(JetUUniverse universe, IReport report, String dataSourceName, String queryName,
			String blName, int dataResourceType, String fieldName, boolean isBLQualifyName) {
		// Qualified business names apply only to a business logic or view (type not 0). Otherwise
		// the name is looked up as a mapping name.
		if (isBLQualifyName && dataResourceType != 0) {
			BLNode node = getRefDataElementByBLQualifyName(universe, report, dataSourceName, queryName, blName,
					dataResourceType, fieldName);
			// A node that is not a data element has no resource, so the type is unknown.
			if (node instanceof DataElementInfo) {
				JetUResourceEntity entity = getResourceEntity(universe, report, dataSourceName, queryName, blName,
						dataResourceType, (DataElementInfo) node);
				int type = sqlType(entity);
				// A measure reports the type of its aggregate rather than of its column. The
				// unknown type is never passed to the function lookup.
				if (node instanceof MeasureInfo && type != UNKNOWN_SQL_TYPE)
					type = getFuncSqlType(((MeasureInfo) node).getAggFunction(), type);
				return type;
			}
			return UNKNOWN_SQL_TYPE;
		}
		// isBLQualifyName is passed as false, so here the name is always a mapping name.
		return sqlType(getResourceEntity(universe, report, dataSourceName, queryName, blName, dataResourceType,
				fieldName, false));
	}

	/**
	 * The SQL type of the resource of the query of the data source; with useBL false the query's own
	 * field is looked up first, then the resources of the data source.
	 */
	public int getDataSqlType(JetUUniverse universe, String dataSourceName, String queryName, boolean useBL,
			String fieldName) {
		return sqlType(findResource(universe, dataSourceName, queryName, fieldName));
	}

	private static int sqlType(JetUResourceEntity entity) {
		// No entity, or an entity without a column description, gives the unknown type instead of
		// failing.
		DbColDesc desc = entity == null ? null : entity.getColDesc();
		return desc == null ? UNKNOWN_SQL_TYPE : desc.getSqlType();
	}

	// the field of the query, else the resource (formula, summary, parameter ...) of the data source
	private static JetUResourceEntity findResource(JetUUniverse universe, String dataSourceName, String queryName,
			String name) {
		// A null universe or name finds nothing.
		if (universe == null || name == null)
			return null;
		JetUResourceEntity entity = null;
		// Without a query name, only the data source's resources are searched.
		if (queryName != null) {
			JetUQueriable queriable = universe.getQueriableByResourceName(dataSourceName, queryName);
			if (queriable != null)
				entity = queriable.getFieldByResourceName(name);
		}
		// A field of the query takes precedence over a data-source resource of the same name.
		if (entity == null)
			entity = universe.getMaterialByName(dataSourceName, name);
		return entity;
	}

	public String getDefaultFormat(DataSet dataSet, String fieldName, String aggFunction) {
		return getDefaultFormat(getEntity(dataSet, fieldName), aggFunction);
	}

	/** The format of the resource's values, or of the aggregate's over them: see DataTypeUtils. */
	public String getDefaultFormat(JetUResourceEntity entity, String aggFunction) {
		int type = resultType(entity, aggFunction);
		// An unknown type gives an empty format, not one from DataTypeUtils.
		return type == UNKNOWN_SQL_TYPE ? "" : DataTypeUtils.getDefaultFormat(type);
	}

	public String getDefaultHAlignment(DataSet dataSet, String fieldName, String aggFunction) {
		return getDefaultHAlignment(getEntity(dataSet, fieldName), aggFunction);
	}

	/** Numbers go to the right, other values to the left. */
	public String getDefaultHAlignment(JetUResourceEntity entity, String aggFunction) {
		int type = resultType(entity, aggFunction);
		// The unknown type is tested first, so it never reaches Types.isNumeric and is aligned
		// left.
		return type != UNKNOWN_SQL_TYPE && Types.isNumeric(type) ? "Right" : "Left";
	}

	public String getDefaultVAlignment(DataSet dataSet, String fieldName, String aggFunction) {
		return getDefaultVAlignment(getEntity(dataSet, fieldName), aggFunction);
	}

	public String getDefaultVAlignment(JetUResourceEntity entity, String aggFunction) {
		return "Top";
	}

	private int resultType(JetUResourceEntity entity, String aggFunction) {
		int type = sqlType(entity);
		// A null or empty aggregate keeps the column's type.
		if (type != UNKNOWN_SQL_TYPE && aggFunction != null && aggFunction.length() > 0)
			type = getFuncSqlType(aggFunction, type);
		return type;
	}

	// the resource a field of the data set is bound to: by mapping name, or by business name
	private JetUResourceEntity getEntity(DataSet dataSet, String fieldName) {
		if (dataSet == null || fieldName == null)
			return null;
		// For a business logic or view, the field name is a qualified business name; for a query,
		// it is a mapping name.
		if (dataSet.getDataResourceType() != 0)
			return getResourceEntity(dataSet.getCurrentUniverse(), null, dataSet.getDataSourceName(),
					dataSet.getQueryName(), dataSet.getBlName(), dataSet.getDataResourceType(), fieldName, true);
		return findResource(dataSet.getCurrentUniverse(), dataSet.getDataSourceName(), dataSet.getQueryName(),
				fieldName);
	}

	public int getFuncSqlType(String aggFunction, int sqlType) {
		// "None", in any case, means no aggregate, the same as null or empty.
		if (aggFunction == null || aggFunction.length() == 0 || aggFunction.equalsIgnoreCase("None"))
			return sqlType;
		return Types.getFuncSqlType(aggFunction, sqlType);
	}

	/** The function by its code in Aggregation.FUNCTIONS. */
	public int getFuncSqlType(int function, int sqlType) {
		// Index 0 of FUNCTIONS is never used. For example, with a length of 5, only codes 1 to 4
		// are looked up.
		if (function <= 0 || function >= Aggregation.FUNCTIONS.length)
			return sqlType;
		return getFuncSqlType(Aggregation.FUNCTIONS[function], sqlType);
	}

	public Vector getParameterNamesInDataset(JetRptDataSet dataSet) {
		// The key set of a Hashtable has no defined order, so neither does this vector.
		return new Vector(getParametersInDataset(dataSet, false).keySet());
	}

	/**
	 * The parameters of the data set's data source, name to description: with all every one, else
	 * those the query of the data set refers to (as @name in its statement as written).
	 */
	public Hashtable getParametersInDataset(JetRptDataSet dataSet, boolean all) {
		Hashtable ret = new Hashtable();
		JetUUniverse universe = dataSet == null ? null : dataSet.getCurrentUniverse();
		// Without a universe or a database of that name, the table is empty.
		JetUDatabase db = universe == null ? null : universe.getDatabase(dataSet.getDataSourceName());
		if (db == null)
			return ret;
		String sql = null;
		if (!all) {
			// Only a JetUQuery with a psql query has a statement. For any other queriable, or when
			// there is no statement, no parameters are reported.
			JetUQueriable q = db.getQueriableByResourceName(dataSet.getQueryName());
			RptPsqlQuery pq = q instanceof JetUQuery ? ((JetUQuery) q).getPsqlQuery() : null;
			sql = pq == null ? null : pq.getRawQueryString(false);
			if (sql == null)
				return ret;
			// Both the statement and the names are upper-cased, so the match ignores case.
			sql = sql.toUpperCase();
		}
		Vector params = db.getParameters();
		for (int i = 0; params != null && i < params.size(); i++) {
			JetUParameter p = (JetUParameter) params.elementAt(i);
			String name = p.getResourceName();
			// Parameters without a name are skipped. With all, sql stays null and every named
			// parameter is kept.
			if (name == null || (sql != null && !refers(sql, name.toUpperCase())))
				continue;
			// The description must not be null, since Hashtable.put throws NullPointerException on
			// a null value. A later parameter with the same name replaces an earlier one.
			ret.put(name, p.getParamDesc());
		}
		return ret;
	}

	// whether the SQL refers to @name, not only to a longer name beginning with it
	private static boolean refers(String sql, String name) {
		String ref = "@" + name;
		// The search resumes one past each hit, so later occurrences are still tried. For example,
		// in "@IDX = @ID" with name ID, the first hit is rejected because X follows it, and the
		// second is accepted at the end of the string.
		for (int at = sql.indexOf(ref); at >= 0; at = sql.indexOf(ref, at + 1)) {
			int end = at + ref.length();
			// A match counts at the end of the statement, or when it is followed by a character
			// that cannot continue an identifier, such as a space, a comma or ")".
			if (end >= sql.length() || !Character.isJavaIdentifierPart(sql.charAt(end)))
				return true;
		}
		return false;
	}

	public BLNode getRefDataElement(DataSet dataSet, String fieldName) {
		// A query data set (type 0) has no business elements.
		if (dataSet == null || dataSet.getDataResourceType() == 0)
			return null;
		return getRefDataElementByBLQualifyName(dataSet.getCurrentUniverse(), null, dataSet.getDataSourceName(),
				dataSet.getQueryName(), dataSet.getBlName(), dataSet.getDataResourceType(), fieldName);
	}

	public BLNode getRefDataElementByBLQualifyName(JetUUniverse universe, IReport report, String dataSourceName,
			String queryName, String blName, int dataResourceType, String blQualifyName) {
		// The scope carries the report as given; callers in this class pass null.
		return ObjectLogicFactory.getOnTheFlyFormulaMeasureLogic().getBLNodeByBLQualifyName(
				new Scope(report, universe, dataSourceName, queryName, blName, dataResourceType), blQualifyName);
	}

	public JetUResourceEntity getResourceByName(JetRptDataSet dataSet, String name) {
		if (dataSet == null)
			return null;
		return findResource(dataSet.getCurrentUniverse(), dataSet.getDataSourceName(), dataSet.getQueryName(), name);
	}

	/** The formula of the catalog an on-the-fly formula is compiled into. */
	public JetUResourceEntity getResourceEntity(JetUUniverse universe, IReport report, String dataSourceName,
			String queryName, String blName, int dataResourceType, JetRptFlyFormula formula) {
		// The formula is returned only through its compiled catalog formula; the other arguments
		// are not used.
		return formula == null ? null : formula.getJetUFormula();
	}

	/**
	 * The resource the name stands for: with isBLQualifyName (and a business logic or view) the
	 * resource of the element of that name, else the resource of that mapping name.
	 */
	public JetUResourceEntity getResourceEntity(JetUUniverse universe, IReport report, String dataSourceName,
			String queryName, String blName, int dataResourceType, String name, boolean isBLQualifyName) {
		if (isBLQualifyName && dataResourceType != 0) {
			BLNode node = getRefDataElementByBLQualifyName(universe, report, dataSourceName, queryName, blName,
					dataResourceType, name);
			// A node that is not a data element gives null.
			return node instanceof DataElementInfo ? getResourceEntity(universe, report, dataSourceName, queryName,
					blName, dataResourceType, (DataElementInfo) node) : null;
		}
		return findResource(universe, dataSourceName, queryName, name);
	}

	/**
	 * The resource of a data element: an on-the-fly formula's compiled formula, the field an
	 * on-the-fly measure is based on, else the resource the element refers to by mapping name.
	 */
	public JetUResourceEntity getResourceEntity(JetUUniverse universe, IReport report, String dataSourceName,
			String queryName, String blName, int dataResourceType, DataElementInfo element) {
		if (element == null)
			return null;
		if (element instanceof JetRptFlyFormula)
			return getResourceEntity(universe, report, dataSourceName, queryName, blName, dataResourceType,
					(JetRptFlyFormula) element);
		if (element instanceof JetRptFlyMeasure)
			return getResourceEntity(universe, report, dataSourceName, queryName, blName, dataResourceType,
					((JetRptFlyMeasure) element).getBasedFieldName(), true);
		return findResource(universe, dataSourceName, queryName, element.getRefMappingName());
	}

	/**
	 * The names of the resources the data set offers: the fields of its query, or the qualified
	 * names of the data elements of its business logic or view; then its additional names.
	 */
	public Vector getResourceNamesInDataset(JetRptDataSet dataSet) {
		Vector names = new Vector();
		// dataSet must not be null.
		JetUUniverse universe = dataSet.getCurrentUniverse();
		if (universe != null) {
			if (dataSet.getDataResourceType() == 0) {
				names.addAll(UniverseTools.getFieldResourceNames(universe, dataSet.getDataSourceName(),
						dataSet.getQueryName()));
			} else {
				JBusinessLogic bl = getBusinessLogic(dataSet);
				// The iterator is built even for a null business logic, but the bl != null test
				// stops the loop before next() is called.
				TreeIterater it = new TreeIterater(bl, false);
				Object o;
				while (bl != null && (o = it.next()) != null) {
					// Only data elements are added, each qualified name once.
					if (o instanceof DataElementInfo && !names.contains(((BLNode) o).getBLQualifyName()))
						names.addElement(((BLNode) o).getBLQualifyName());
				}
			}
		}
		// Additional names come after the resource names, and duplicates are skipped.
		List more = dataSet.getAdditionalNames();
		for (int i = 0; more != null && i < more.size(); i++) {
			if (!names.contains(more.get(i)))
				names.addElement(more.get(i));
		}
		return names;
	}

	/** Resource kind: the mapped names the data containers bound to the data set use. */
	private static final int USED_MAPPING_FIELDS = 4;

	/** Resource kind: those names by the instance name of the container that uses them. */
	private static final int USED_MAPPINGS_BY_CONTAINER = 8;

	/**
	 * The resources of the given kinds the data containers of the report set that are bound to the
	 * data set use, by kind: 4, the mapped names (a list); 8, the mapped names by container (a map).
	 */
	public Map getUsedResources(JetRptDataSet dataSet, List resourceTypes) {
		Vector fields = new Vector();
		Hashtable byContainer = new Hashtable();
		// dataSet must not be null. A data set outside a report set gives empty collections.
		JetRptReportSet set = dataSet.getReportSet();
		if (set != null) {
			DataContainerLogic dcLogic = ObjectLogicFactory.getDataContainerLogic();
			TreeIterater it = new TreeIterater(set, false);
			JetObject obj;
			while ((obj = (JetObject) it.next()) != null) {
				if (!(obj instanceof JetRptDataContainer) || dcLogic.isInheritDataSet((JetRptDataContainer) obj))
					continue;
				JetRptDataContainer dc = (JetRptDataContainer) obj;
				// The comparison is by identity, not by equals.
				if (dcLogic.getUsedDataSet(dc) != dataSet)
					continue;
				List names = dcLogic.getUsedMappingNames(dc, false);
				// A later container with the same instance name replaces the earlier entry.
				byContainer.put(dc.getInstName(), names);
				for (int i = 0; names != null && i < names.size(); i++) {
					if (!fields.contains(names.get(i)))
						fields.addElement(names.get(i));
				}
			}
		}
		Hashtable ret = new Hashtable();
		// Both collections are built whatever kinds are asked for. Kinds other than the Integers 4
		// and 8 get no entry.
		for (int i = 0; resourceTypes != null && i < resourceTypes.size(); i++) {
			Object kind = resourceTypes.get(i);
			if (kind instanceof Integer && ((Integer) kind).intValue() == USED_MAPPING_FIELDS)
				ret.put(kind, fields);
			else if (kind instanceof Integer && ((Integer) kind).intValue() == USED_MAPPINGS_BY_CONTAINER)
				ret.put(kind, byContainer);
		}
		return ret;
	}

	/** Whether the object takes its data from a business logic or view. */
	public boolean isFromBl(JetRptObject object) {
		DataContainerLogic dcLogic = ObjectLogicFactory.getDataContainerLogic();
		// An object that is not a container is resolved to its container without requiring a
		// section.
		JetRptDataContainer dc = object instanceof JetRptDataContainer ? (JetRptDataContainer) object
				: dcLogic.getDataContainer(object, false);
		DataSet ds = dc == null ? null : dcLogic.getUsedDataSet(dc);
		// Type 0 is a query, and any other type is a business logic or view. Without a container
		// or data set, the result is false.
		return ds != null && ds.getDataResourceType() != 0;
	}

	public void setFieldStyle(DataSet dataSet, String resourceName, JetRptField field) {
		// Styles for the column itself, with no aggregate.
		setFieldStyle(getEntity(dataSet, resourceName), null, field);
	}

	/** Gives the field the default format and alignments of the resource (or aggregate). */
	public void setFieldStyle(JetUResourceEntity entity, String aggFunction, JetRptField field) {
		if (field == null)
			return;
		// An unknown resource gives an empty format, "Left" and "Top".
		field.format.set(getDefaultFormat(entity, aggFunction));
		field.HAlignment.setUnitValue(getDefaultHAlignment(entity, aggFunction));
		field.VAlignment.setUnitValue(getDefaultVAlignment(entity, aggFunction));
	}
}
