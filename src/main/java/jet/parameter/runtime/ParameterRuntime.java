package jet.parameter.runtime;

import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import com.mirevo.api.objectmanager.CatalogKey;

import jet.connect.DbChar;
import jet.connect.DbValue;
import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.dataengine.api.dbbuffer.JDbBufferData;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.api.query.JDataSourceQuery;
import jet.dataengine.api.query.ParameterValueList;
import jet.dataengine.api.query.RawDataQueryOption;
import jet.dataengine.api.query.SpecialFields;
import jet.dataservice.api.JDataService;
import jet.formula.ParamDesc;
import jet.parameter.definition.BindColumn;
import jet.universe.JetUParameter;
import jet.util.ValueListFetcherContextImpl;

/**
 * The run-time side of a parameter: it fetches the value list of a parameter bound to a column
 * of a query, and keeps the parameters that query uses (the upper levels of a cascade) and the
 * parameters whose queries use this one (its lower levels, which reload their lists when its
 * value changes).
 */
public class ParameterRuntime {
	private ParamDesc param;
	/** names of the parameters the bound query uses */
	private Vector paramsUsedInQuery;
	/** ParamDescs whose bound query uses this parameter */
	private Vector lowerLevelsByQuery = new Vector();

	private JDataService dataService;
	private CatalogKey catalogKey;
	private ValueListFetcherContextImpl context;

	public ParameterRuntime(ParamDesc param) {
		this.param = param;
	}

	public Vector getParamsUsedInQuery() {
		return paramsUsedInQuery;
	}

	public void setParamsUsedInQuery(Vector names) {
		paramsUsedInQuery = names;
	}

	public Vector getLowerLevelsByQuery() {
		return lowerLevelsByQuery;
	}

	/** the value list is fetched through the data service from the catalog, in the context given */
	public void createValueListFetcher(JDataService dataService, CatalogKey catalogKey, ValueListFetcherContextImpl context) {
		this.dataService = dataService;
		this.catalogKey = catalogKey;
		this.context = context;
	}

	/**
	 * Puts the parameters the bound query uses before this one in the order of vsortparams (names)
	 * and into ordparams (upper-case name to ParamDesc) when they are not there, records this
	 * parameter as their lower level, and goes on with their own query parameters.
	 *
	 * @param source upper-case name to ParamDesc of all parameters
	 */
	public void cascadeParams(Hashtable source, Hashtable ordparams, Vector vsortparams) {
		// A parameter whose query uses no parameters has no upper levels.
		if (paramsUsedInQuery == null)
			return;
		for (int i = 0; i < paramsUsedInQuery.size(); i++) {
			String item = (String) paramsUsedInQuery.elementAt(i);
			// source and ordparams are keyed by upper-case name, but vsortparams holds names as
			// the query gives them, so its checks depend on case.
			String itName = item.toUpperCase();
			ParamDesc upper = (ParamDesc) source.get(itName);
			// Unknown names are skipped, and so is a query's use of its own parameter, which would
			// make it its own upper level.
			if (upper == null || upper == param)
				continue;
			if (!vsortparams.contains(item)) {
				// The upper level goes just before this parameter, or first when this one is not
				// listed. Example: [A, C] with C using B gives [A, B, C].
				int index = vsortparams.indexOf(param.getName());
				vsortparams.insertElementAt(item, index == -1 ? 0 : index);
			}
			if (ordparams.get(itName) == null)
				ordparams.put(itName, upper);
			ParameterRuntime rt = upper.getParameterRuntime();
			// Recording first and recursing only when new ends the walk on cycles: with A using B
			// and B using A, it stops once each is recorded.
			if (rt != null && !rt.lowerLevelsByQuery.contains(param)) {
				rt.lowerLevelsByQuery.addElement(param);
				rt.cascadeParams(source, ordparams, vsortparams);
			}
		}
	}

	/**
	 * Fetches the value list of the bound column and gives it to the parameter, the texts of the
	 * display columns as its show values.
	 *
	 * @return false when there is nothing to fetch it with yet (no fetcher, or no bound query)
	 */
	public boolean loadValueList() throws Exception {
		BindColumn bind = param.getDefinition().getBindColumn();
		// Not bound yet: the catalog's parameter of the same name can bind a query, which needs
		// the universe of the context.
		if (bind == null && dataService != null && context != null && context.getUniverse() != null) {
			// a list from a column alone: the catalog's parameter builds the query of the column and binds it
			JetUParameter p = context.getUniverse().getDatabase(param.getDataSource()).getParameterByResourceName(param.getName());
			if (p != null) {
				p.bindQueryToParameter(param, context.getConnection());
				bind = param.getDefinition().getBindColumn();
			}
		}
		if (dataService == null || bind == null || bind.getQueryName() == null || bind.getQueryName().length() == 0)
			return false;

		Vector display = bind.getDisplayColumns();
		// Only the first display column is fetched and shown.
		String showColumn = display != null && display.size() > 0 ? (String) display.elementAt(0) : null;
		String[] mapping = showColumn == null ? new String[] {bind.getValueColumn()} : new String[] {bind.getValueColumn(), showColumn};

		JDataSourceQuery query = dataService.getQueryFactory().createDataSourceQuery(catalogKey);
		if (context != null && context.getUniverse() != null)
			query.setCatalog(context.getUniverse());
		query.setDataSourceName(param.getDataSource());
		query.setQueryName(bind.getQueryName());
		query.setMappingNames(mapping);
		RawDataQueryOption option = new RawDataQueryOption();
		option.setDistinct(true);
		// A max item count of 0 or less sets no record limit here.
		if (context != null && context.getMaxItemCount() > 0)
			option.setMaxRecords(context.getMaxItemCount());
		query.setOption(option);
		// the data engine reads the user name of every query
		SpecialFields fields = new SpecialFields();
		// Without a context the user name is a DbChar of null.
		fields.setUserName(new DbChar(context == null ? null : context.getUserName()));
		query.setSpecialFields(fields);
		Vector used = context == null ? null : context.getParamUsedByQuery();
		if (used != null && used.size() > 0) {
			ParameterValueList values = new ParameterValueList();
			for (int i = 0; i < used.size(); i++)
				values.addParameterValue((ParamDesc) used.elementAt(i));
			query.setParameterValues(values);
		}
		query.setBatchRun(true);

		Locale locale = context == null || context.getLocale() == null ? Locale.getDefault() : context.getLocale();
		Vector values = new Vector();
		Vector shows = new Vector();
		// Sent before the try: from here on the query has an id and is closed in finally even when
		// reading fails.
		dataService.sendQuery(query);
		int id = query.getQueryId();
		try {
			JDbBufferData data = dataService.getValueList(new int[] {id}, bind.getValueColumn(), showColumn != null);
			JDbBufferData showData = showColumn == null ? null : dataService.getValueList(new int[] {id}, showColumn, true);
			JDbBufferCursor cursor = data.createCursor();
			JRecord record = cursor.createRecord();
			JDbBufferCursor showCursor = showData == null ? null : showData.createCursor();
			JRecord showRecord = showCursor == null ? null : showCursor.createRecord();
			cursor.beforeFirst();
			while (cursor.next()) {
				record.setPosition(cursor.getPosition());
				record.refresh();
				DbValue v = (DbValue) record.getValue(0);
				String text = param.getDisplayValue(v, locale);
				String show = text;
				// The show cursor moves one row per value row, skipped rows too, so rows pair by
				// position; when its rows run out, the value text is shown.
				if (showCursor != null && showCursor.next()) {
					showRecord.setPosition(showCursor.getPosition());
					showRecord.refresh();
					show = String.valueOf(showRecord.getValue(0));
				}
				// the rows of value and shown text are distinct as pairs; a value is listed once
				if (v == null || v.isNull() || values.contains(text))
					continue;
				values.addElement(text);
				shows.addElement(show);
			}
		} finally {
			dataService.closeQuery(id);
		}
		// values and shows have equal length; entry i of one belongs to entry i of the other.
		param.setValues(values, locale);
		param.setShowValues(shows);
		return true;
	}

	/** gives the other runtime the same query parameters and fetcher; lower levels are not copied */
	public void copyTo(ParameterRuntime other) {
		// Lower levels are left out, as cascadeParams records them; the fetcher is shared, not
		// copied.
		other.paramsUsedInQuery = paramsUsedInQuery == null ? null : (Vector) paramsUsedInQuery.clone();
		other.dataService = dataService;
		other.catalogKey = catalogKey;
		other.context = context;
	}
}
