package jet.reportLogic.objectLogic.resourceLogic;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jet.ireport.IReport;
import jet.report.JetRptDataContainer;
import jet.reportLogic.objectLogic.DataSetLogic;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportset.DataSet;
import jet.reportset.JetRptDataSet;
import jet.universe.JetUDBField;
import jet.universe.JetUFormula;
import jet.universe.JetUParameter;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUUniverse;
import jet.universe.businesslogic.BLNode;
import jet.universe.businesslogic.DetailInformation;
import jet.universe.businesslogic.DimensionInfo;
import jet.universe.businesslogic.MeasureInfo;

/**
 * The resources a data container uses, as ResourceUtil collects them walking its objects: the
 * mapped names of its data set (upper-cased), the business names it uses, the names returned to it
 * by sub reports, the parameters of its groups, the names of its sub links and the resources it
 * takes from other queries. Once initialized, the mapped names are sorted by kind against the data
 * set: fields, formulas (summaries among them) and parameters; the business names into
 * dimensions, measures and details. Each getter takes the names of the sub containers (the
 * sections) too, unless excludeSection is true.
 */
public class DataContainerInfo {
	/**
	 * These are filled from outside this class. initialize sorts mappingFlds and blColumnNames as
	 * they stand at that moment.
	 */
	JetRptDataContainer container;
	Vector mappingFlds = new Vector();
	Vector blColumnNames = new Vector();
	Vector namesInReturnValue = new Vector();
	Vector groupParams = new Vector();
	// the infos of the sub containers
	Vector children = new Vector();
	private Vector subLinkNames = new Vector();
	private Vector dataSetNodes = new Vector();
	// names of the resources of each data set
	private Hashtable dataSetNames = new Hashtable();
	// names taken from each other query
	private Hashtable queryResources = new Hashtable();
	private DataContainerInfo parent;
	private DataContainerInfo root;
	private JetUUniverse universe;
	private IReport report;

	/**
	 * The sorted lists are built on the first sorted getter call. Names added afterwards are not
	 * sorted until initialize runs again.
	 */
	private boolean initialized;
	private Vector dbFields = new Vector();
	private Vector fmlNames = new Vector();
	private Vector paramNames = new Vector();
	private Vector dimensionNames = new Vector();
	private Vector measureNames = new Vector();
	private Vector detailNames = new Vector();

	public DataContainerInfo(JetUUniverse universe, IReport report, JetRptDataContainer container) {
		this.universe = universe;
		this.report = report;
		this.container = container;
	}

	public void setRoot(DataContainerInfo root) {
		this.root = root;
	}

	public DataContainerInfo getRoot() {
		return root;
	}

	public void setParent(DataContainerInfo parent) {
		this.parent = parent;
	}

	public DataContainerInfo getParent() {
		return parent;
	}

	/**
	 * contains compares with equals, which this class leaves as identity.
	 */
	public void addChild(DataContainerInfo child) {
		if (!children.contains(child))
			children.addElement(child);
	}

	public JetUUniverse getUniverse() {
		return universe;
	}

	public IReport getReport() {
		return report;
	}

	public JetRptDataContainer getContainer() {
		return container;
	}

	/** The data set the container uses, or null. */
	public DataSet getDataSet() {
		return container == null ? null : ObjectLogicFactory.getDataContainerLogic().getUsedDataSet(container);
	}

	/** Records a data set whose resources were collected. */
	public void addDataSetNode(DataSet ds) {
		if (!dataSetNodes.contains(ds))
			dataSetNodes.addElement(ds);
	}

	/** Records a resource name of a data set. */
	public void addDataSetMappingName(DataSet ds, String name) {
		Vector names = (Vector) dataSetNames.get(ds);
		if (names == null) {
			names = new Vector();
			dataSetNames.put(ds, names);
		}
		if (!names.contains(name))
			names.addElement(name);
	}

	/**
	 * Records a name taken from another query; resolved is false when the query's resource could
	 * not be told.
	 */
	public void addQueryResource(RscQueryInfo query, Object name, boolean resolved) {
		// Null names are dropped. Names are kept and compared as their toString.
		if (name == null)
			return;
		Vector names = (Vector) queryResources.get(query);
		if (names == null) {
			names = new Vector();
			queryResources.put(query, names);
		}
		if (!names.contains(name.toString()))
			names.addElement(name.toString());
	}

	public void addSubLinkMappingName(String name) {
		if (!subLinkNames.contains(name))
			subLinkNames.addElement(name);
	}

	/** The names taken from other queries, by query. */
	public Hashtable getQueryResources() {
		return queryResources;
	}

	/**
	 * Sorts the collected names by kind against the data set of the container.
	 */
	public void initialize() {
		// The lists are cleared first, so calling this again re-sorts the current names without
		// duplicating them.
		initialized = true;
		dbFields.removeAllElements();
		fmlNames.removeAllElements();
		paramNames.removeAllElements();
		dimensionNames.removeAllElements();
		measureNames.removeAllElements();
		detailNames.removeAllElements();
		DataSet ds = getDataSet();
		DataSetLogic logic = ObjectLogicFactory.getDataSetLogic();
		for (int i = 0; i < mappingFlds.size(); i++) {
			String name = (String) mappingFlds.elementAt(i);
			// With no data set, or one that is not a JetRptDataSet, no mapped name resolves, and
			// none lands in any sorted list.
			JetUResourceEntity entity = ds instanceof JetRptDataSet ? logic.getResourceByName((JetRptDataSet) ds, name)
					: null;
			// A name goes into at most one list, the first kind it matches; a name that matches
			// none is left out.
			if (entity instanceof JetUParameter)
				paramNames.addElement(name);
			else if (entity instanceof JetUFormula)
				fmlNames.addElement(name);
			else if (entity instanceof JetUDBField)
				dbFields.addElement(name);
		}
		for (int i = 0; i < blColumnNames.size(); i++) {
			String name = (String) blColumnNames.elementAt(i);
			// Business names resolve against any DataSet, not only a JetRptDataSet.
			BLNode node = ds == null ? null : logic.getRefDataElement(ds, name);
			if (node instanceof DimensionInfo)
				dimensionNames.addElement(name);
			else if (node instanceof MeasureInfo)
				measureNames.addElement(name);
			else if (node instanceof DetailInformation)
				detailNames.addElement(name);
		}
	}

	private void ensureInitialized() {
		if (!initialized)
			initialize();
	}

	// the names of this info and, unless excludeSection, of the sub containers' infos
	private Vector collect(int kind, boolean excludeSection) {
		Vector all = new Vector();
		collect(kind, excludeSection, all);
		return all;
	}

	private static final int ALL = 0, MAPPING = 1, BL = 2, DB = 3, FML = 4, DIMENSION = 5, MEASURE = 6, DETAIL = 7,
			RETURN = 8;

	private void collect(int kind, boolean excludeSection, Vector all) {
		// This range test relies on DB through DETAIL being the consecutive values 3 to 7.
		// Reordering the constants breaks it.
		if (kind >= DB && kind <= DETAIL)
			ensureInitialized();
		Vector own;
		switch (kind) {
		case MAPPING:
			own = mappingFlds;
			break;
		case BL:
			own = blColumnNames;
			break;
		case DB:
			own = dbFields;
			break;
		case FML:
			own = fmlNames;
			break;
		case DIMENSION:
			own = dimensionNames;
			break;
		case MEASURE:
			own = measureNames;
			break;
		case DETAIL:
			own = detailNames;
			break;
		case RETURN:
			own = namesInReturnValue;
			break;
		default:
			// This is a copy, so adding the other names leaves mappingFlds unchanged.
			own = new Vector(mappingFlds);
			own.addAll(blColumnNames);
			own.addAll(subLinkNames);
		}
		// Duplicates are dropped by equals and first-seen order is kept: this container's names
		// come first, then the sub containers' depth first.
		for (int i = 0; i < own.size(); i++)
			if (!all.contains(own.elementAt(i)))
				all.addElement(own.elementAt(i));
		if (!excludeSection)
			for (int i = 0; i < children.size(); i++)
				((DataContainerInfo) children.elementAt(i)).collect(kind, false, all);
	}

	/** Every name used: mapped names, business names and sub link names. */
	public Vector getAllResourcNames(boolean excludeSection) {
		return collect(ALL, excludeSection);
	}

	/** The mapped names, null when there is none. */
	public Vector getMappingNames(boolean excludeSection) {
		Vector v = collect(MAPPING, excludeSection);
		// Unlike the other getters, which return an empty Vector, this one and getBlColumnNames
		// return null when empty.
		return v.isEmpty() ? null : v;
	}

	/** The business names, null when there is none. */
	public Vector getBlColumnNames(boolean excludeSection) {
		Vector v = collect(BL, excludeSection);
		return v.isEmpty() ? null : v;
	}

	public Vector getDbFields(boolean excludeSection) {
		return collect(DB, excludeSection);
	}

	/** The formulas used, summaries among them. */
	public Vector getFmlNames(boolean excludeSection) {
		return collect(FML, excludeSection);
	}

	public Vector getDimensionNames(boolean excludeSection) {
		return collect(DIMENSION, excludeSection);
	}

	public Vector getMeasureNames(boolean excludeSection) {
		return collect(MEASURE, excludeSection);
	}

	public Vector getDetailInfoNames(boolean excludeSection) {
		return collect(DETAIL, excludeSection);
	}

	/** The names sub reports return to the container. */
	public Vector getParamNamesInReturnValue(boolean excludeSection) {
		return collect(RETURN, excludeSection);
	}

	/**
	 * The parameters used, name to description: those mapped, and with withGroupParams those of the
	 * groups too.
	 */
	public Hashtable getParameters(boolean excludeSection, boolean withGroupParams) {
		// addParameters reads paramNames, so the sorting has to run first.
		ensureInitialized();
		Hashtable params = new Hashtable();
		addParameters(params, excludeSection, withGroupParams);
		return params;
	}

	private void addParameters(Hashtable params, boolean excludeSection, boolean withGroupParams) {
		DataSet ds = getDataSet();
		Hashtable all = ds instanceof JetRptDataSet
				? ObjectLogicFactory.getDataSetLogic().getParametersInDataset((JetRptDataSet) ds, true) : null;
		Vector names = new Vector(paramNames);
		if (withGroupParams)
			names.addAll(groupParams);
		for (int i = 0; i < names.size(); i++) {
			Object name = names.elementAt(i);
			Object desc = all == null ? null : all.get(name);
			// the data set keeps its parameters under their own names, the mapped names are upper-cased
			for (Enumeration e = all == null ? null : all.keys(); desc == null && e != null && e.hasMoreElements();) {
				// The loop stops at the first key matching without regard to case, and Hashtable
				// enumeration order is unspecified.
				Object key = e.nextElement();
				if (key.toString().equalsIgnoreCase(name.toString()))
					desc = all.get(key);
			}
			// A name with no description is left out. A child's parameter overwrites one of the
			// same name, since the children are added afterwards.
			if (desc != null)
				params.put(name, desc);
		}
		if (!excludeSection)
			for (int i = 0; i < children.size(); i++) {
				DataContainerInfo child = (DataContainerInfo) children.elementAt(i);
				// addParameters does not initialize the info it runs on, so the child is
				// initialized here.
				child.ensureInitialized();
				child.addParameters(params, false, withGroupParams);
			}
	}

	/** The parameters of the data sets used, name to description. */
	public Hashtable getDataSetParameters(boolean excludeSection) {
		Hashtable params = new Hashtable();
		// This is a copy, so adding the container's own data set leaves dataSetNodes unchanged.
		Vector sets = new Vector(dataSetNodes);
		DataSet own = getDataSet();
		if (own != null && !sets.contains(own))
			sets.addElement(own);
		for (int i = 0; i < sets.size(); i++) {
			// Other kinds of data set give no parameters. putAll lets later sets and sub
			// containers overwrite a parameter of the same name.
			if (sets.elementAt(i) instanceof JetRptDataSet) {
				Hashtable p = ObjectLogicFactory.getDataSetLogic().getParametersInDataset(
						(JetRptDataSet) sets.elementAt(i), false);
				if (p != null)
					params.putAll(p);
			}
		}
		if (!excludeSection)
			for (int i = 0; i < children.size(); i++)
				params.putAll(((DataContainerInfo) children.elementAt(i)).getDataSetParameters(false));
		return params;
	}
}
