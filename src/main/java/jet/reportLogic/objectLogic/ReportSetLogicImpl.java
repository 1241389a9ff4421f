package jet.reportLogic.objectLogic;

import com.mirevo.util.JRLog;

import java.awt.Image;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import jet.controls.JetBoolean;
import jet.controls.JetImgProperty;
import jet.controls.JetObject;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.IExpression;
import jet.export.util.ImageEncoder;
import jet.formula.ParamDesc;
import jet.naming.PropertyNameConstant;
import jet.report.JetRptBnFilterCtrlContainer;
import jet.report.JetRptDataContainer;
import jet.report.JetRptField;
import jet.report.JetRptObject;
import jet.report.JetRptPicture;
import jet.report.JetRptReportBody;
import jet.report.JetRptSection;
import jet.report.JetRptTOC;
import jet.report.JetRptView;
import jet.report.JetRptViews;
import jet.report.bursting.JetRptBurstingSchema;
import jet.report.mode.JetRptMode;
import jet.report.mode.JetRptModeContainer;
import jet.report.mode.actions.JetRptActionContainer;
import jet.report.mode.common.RptRenderer;
import jet.report.mode.renderer.JetRptRankRender;
import jet.reportLogic.objectLogic.resourceLogic.DataContainerInfo;
import jet.reportLogic.objectLogic.resourceLogic.DataContainerInfoFactory;
import jet.reportset.DataSet;
import jet.reportset.JCannotFindCatalogException;
import jet.reportset.JCannotFoundDatasourceException;
import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptDataSets;
import jet.reportset.JetRptHDSDataSet;
import jet.reportset.JetRptModelingDataSet;
import jet.reportset.JetRptOnDemandDataSet;
import jet.reportset.JetRptQueryDataSet;
import jet.reportset.JetRptReport;
import jet.reportset.JetRptReportSet;
import jet.reportset.JetRptReports;
import jet.universe.JetUDatabase;
import jet.universe.JetUUniverse;
import jet.universe.exception.CannotFindQuery;
import jet.universe.exception.InvalidEntityException;
import jet.util.ImageLoader;
import jet.util.NLSResourceBundle;
import jet.util.NLSResourceBundleManager;
import jet.util.TreeIterater;

/**
 * Every add and remove of a child component in this class goes through the inherited
 * basicComponentLogic. Report-level lookups such as parameters, mapping fields and bursting or
 * portlet status are delegated to the reportLogic field.
 */
public class ReportSetLogicImpl extends ContainerLogicImpl implements ReportSetLogic {

    /**
     * Obtained once from the factory when this object is built, then shared by every method that
     * needs per-report parameter, mapping-field, bursting, portlet or chart information.
     */
    private ReportLogic reportLogic = ObjectLogicFactory.getReportLogic();

    /**
     * Create a reportset with universe.
     */
    @Override
    public JetRptReportSet createReportSet(JetUUniverse universe) {
        // The universe is stored even when it is null. A null universe only logs an error with a
        // JCannotFindCatalogException, leaves universeName unset, and the set is still returned to
        // the caller.
        JetRptReportSet rptset = createBaseReportSet();
        rptset.setUniverse(universe);
        if (universe != null) {
            rptset.universeName.set(universe.getFullFileName());
        } else {
            JRLog.error(1, 3215012, new JCannotFindCatalogException());
        }

        return rptset;
    }

    /** Create a self-contained reportset. */
    @Override
    public JetRptReportSet createSelfContainReportSet(JetUUniverse universe) {
        // Repeats the steps of createBaseReportSet inline, then binds the universe with
        // setBoundUniverse instead of setUniverse. There is no null check here, so a null universe
        // throws NullPointerException at the getFullFileName call.
        JetRptReportSet reportset = new JetRptReportSet();
        reportset.setEditable();
        // Same fixed major, minor, dot3 and build stamps that createBaseReportSet writes.
        reportset.major.set(11);
        reportset.minor.set(0);
        reportset.dot3.set(1);
        reportset.BuildNumber.set(1101);

        JetRptReports reports = new JetRptReports();
        reports.setEditable();
        JetRptDataSets dataSets = new JetRptDataSets();
        dataSets.setEditable();

        // The reports and datasets containers are attached before createNamingSystem is called,
        // the same order used in createBaseReportSet.
        super.basicComponentLogic.add(reportset, reports);
        super.basicComponentLogic.add(reportset, dataSets);

        reportset.createNamingSystem();

        reportset.setBoundUniverse(universe);
        reportset.universeName.set(universe.getFullFileName());

        return reportset;
    }

    /** Add report to reportset. */
    @Override
    public JetRptReport addReport(JetRptReportSet reportset, JetRptReport report) {
        // Portlet rule: a report flagged PortletReport is accepted only into a set with no reports
        // yet ("portlet-insert"). Any other report is refused when canInsertNewReport reports that
        // the set already holds a single portlet report ("insert-portlet"). The property is cast
        // to JetBoolean unchecked, so every report is expected to carry it.
        if (((JetBoolean) report.nameToProperty("PortletReport")).booleanValue()) {
            if (reportset.getAllReportsName().length != 0) {
                throw new UnsupportedOperationException("portlet-insert");
            }
        } else {
            if (!canInsertNewReport(reportset)) {
                throw new UnsupportedOperationException("insert-portlet");
            }
        }
        // The report takes over the set's universe name before being attached. attachReport then
        // selects its first view, makes it the current report and calls beforeSave.
        report.universeName.set(reportset.universeName.get());
        attachReport(reportset, report);

        return report;
    }

    /** Create a report. */
    @Override
    public JetRptReport createReport() {
        // Builds a full report skeleton: a body, a views container holding one view, plus mode,
        // action, filter-control and TOC containers. Each component is marked editable before it
        // is added under its parent.
        JetRptReport report = new JetRptReport();
        report.setEditable();
        report.setStatus(0);
        report.setType(0);

        JetRptReportBody rptBody = new JetRptReportBody();
        rptBody.setEditable();
        rptBody.width.set(-1);
        rptBody.height.set(-1);
        rptBody.dataInherit.set(false);
        super.basicComponentLogic.add(report, rptBody);

        JetRptViews views = new JetRptViews();
        views.setEditable();
        super.basicComponentLogic.add(report, views);

        // add a first view
        JetRptView view = new JetRptView();
        view.setEditable();
        super.basicComponentLogic.add(views, view);
        // The single new view becomes the current view of the views container.
        views.setCurrentViewName(view.getInstName());

        JetRptModeContainer modeContainer = new JetRptModeContainer();
        modeContainer.setEditable();
        super.basicComponentLogic.add(report, modeContainer);

        JetRptActionContainer actContainer = new JetRptActionContainer();
        actContainer.setEditable();
        super.basicComponentLogic.add(report, actContainer);

        // initial the filtercontrols
        JetRptBnFilterCtrlContainer fcContainer = new JetRptBnFilterCtrlContainer();
        fcContainer.setEditable();
        super.basicComponentLogic.add(report, fcContainer);

        // initial the TOCs.
        JetRptTOC tocs = new JetRptTOC();
        tocs.setEditable();
        super.basicComponentLogic.add(report, tocs);

        return report;
    }

    /** Remove report from reportset. */
    @Override
    public JetRptReport removeReport(JetRptReportSet reportset, JetRptReport report) {
        // Walks the reports from last to first, removes the matching one, and on the next step
        // records the report just before it as the new current report. With reports A, B, C:
        // removing B leaves A current, removing A leaves B current, and removing the only report
        // sets the current id to "".
        JetRptReport removed = null;
        boolean start = false;

        Vector v = reportset.getReports().getChildren();

        String preReportId = "";
        String curReportId = "";
        // preReportId trails curReportId by one step of the backward walk, so at the moment of a
        // match it holds the id of the report after the matched one.
        for (int i = v.size() - 1; i >= 0; i--) {
            preReportId = curReportId;
            JetRptReport rpt = (JetRptReport) v.elementAt(i);
            curReportId = rpt.getInstName();
            if (start) {
                // break to set the currentreportid.
                preReportId = curReportId;
                break;
            }
            if (rpt.equals(report)) {
                removed = (JetRptReport) super.basicComponentLogic.remove(report);
                start = true;
            }
        }

        // Runs even when nothing was removed; in that case the return value is null.
        reportset.setCurReportId(preReportId);

        return removed;
    }

    /** Remove reportset from structure tree. */
    @Override
    public JetRptReportSet removeReportSet(JetRptReportSet reportset) {
        // Delegates to basicComponentLogic and returns whatever its remove call yields, cast to a
        // report set.
        return (JetRptReportSet) super.basicComponentLogic.remove(reportset);
    }

    /** Add DataSet to reportset. */
    @Override
    public JetRptDataSet addDataSet(JetRptReportSet reportset, JetRptDataSet dataSet) {
        // The object returned by the add call is used afterwards, not the argument. Its catalog
        // name is then overwritten with the set's universe name, so a dataset copied from another
        // set takes on the target set's universe.
        JetRptDataSet ds = (JetRptDataSet) super.basicComponentLogic.add(reportset.getDataSets(), dataSet);
        ds.setCatalogName(reportset.universeName.get());
        return ds;
    }

    /** Create a Query type DataSet object. */
    @Override
    public JetRptDataSet createQueryDataSet(String universe, String datasource, String queryName, String blName) {
        // The five-argument overload receives 1 when blName holds any non-whitespace text and 0
        // otherwise. For example, a null or "  " blName passes 0, while "sales" passes 1.
        boolean usePersist = false;
        if (blName != null && blName.trim().length() != 0) {
            usePersist = true;
        }
        return createQueryDataSet(universe, datasource, queryName, blName, (usePersist ? 1 : 0));
    }

    @Override
    public JetRptDataSet createQueryDataSet(String universe, String datasource, String queryName, String blName, int dataResourceType) {
        JetRptQueryDataSet queryDS = new JetRptQueryDataSet();

        queryDS.setEditable();
        queryDS.setCatalogName(universe);
        queryDS.setDataSourceName(datasource);
        queryDS.setQueryName(queryName);
        // A null blName leaves the dataset's own business-layer name untouched instead of setting
        // null.
        if (blName != null) {
            queryDS.setBlName(blName);
        }

        // Stored as given; the three-argument-plus-blName overload only ever passes 0 or 1.
        queryDS.setDataResourceType(dataResourceType);

        return queryDS;
    }

    /** Create a Modeling type DataSet object. */
    @Override
    public JetRptDataSet createModelingDataSet(String universe, String modelingName) {
        // Only the catalog and modeling names are set; there is no data source or query name for
        // this kind.
        JetRptModelingDataSet modelingDS = new JetRptModelingDataSet();

        modelingDS.setEditable();
        modelingDS.setCatalogName(universe);
        modelingDS.setModelingName(modelingName);

        return modelingDS;
    }

    /** Create a DataStore type DataSet object. */
    @Override
    public JetRptDataSet createHDSDataSet(String universe, String datasource, String queryName) {
        // Unlike the query and on-demand kinds, this kind takes no business-layer name and no data
        // resource type.
        JetRptHDSDataSet dataStoreDS = new JetRptHDSDataSet();

        dataStoreDS.setEditable();
        dataStoreDS.setCatalogName(universe);
        dataStoreDS.setDataSourceName(datasource);
        dataStoreDS.setQueryName(queryName);

        return dataStoreDS;
    }

    @Override
    public JetRptDataSet createOnDemandDataSet(String universe, String datasource, String queryName, String blName) {
        // Same rule as createQueryDataSet: a non-blank blName gives 1, anything else gives 0.
        boolean usePersist = false;
        if (blName != null && blName.trim().length() != 0) {
            usePersist = true;
        }
        return createOnDemandDataSet(universe, datasource, queryName, blName, (usePersist ? 1 : 0));
    }

    @Override
    public JetRptDataSet createOnDemandDataSet(String universe, String datasource, String queryName, String blName, int dataResourceType) {
        JetRptOnDemandDataSet onDemandDS = new JetRptOnDemandDataSet();

        onDemandDS.setEditable();
        onDemandDS.setCatalogName(universe);
        // The query name goes into the on-demand query name property instead of the plain query
        // name used by the query kind.
        onDemandDS.setOnDemandQueryName(queryName);
        onDemandDS.setDataSourceName(datasource);
        if (blName != null) {
            onDemandDS.setBlName(blName);
        }
        onDemandDS.setDataResourceType(dataResourceType);

        return onDemandDS;
    }

    /** Remove dataset from reportset. */
    @Override
    public JetRptDataSet removeDataSet(JetRptDataSet dataSet) {
        // Delegates to basicComponentLogic and returns whatever its remove call yields, cast to a
        // dataset.
        return (JetRptDataSet) super.basicComponentLogic.remove(dataSet);
    }

    /** Get the IExpression object from a DataSet object. */
    @Override
    public IExpression getIExpression(JetRptDataSet dataSet) {
        // A ConditionException is traced at level 4 and swallowed, so callers get null both on
        // failure and whenever the dataset yields null.
        try {
            return dataSet.getIExpression(true);
        } catch (ConditionException e) {
            JRLog.trace(4, "", e);
        }
        return null;
    }

    /**
     * Return the datasection list that is in the report.
     */
    @Override
    public Vector getDataContainers(JetRptReport report) {
        // Equivalent to excluding sections, because the boolean overload ignores its flag.
        return getDataContainers(report, false);
    }

    /**
     * Return the data containers in the report, excluding sections.
     * 
     * @param withSubDataSection
     *            not used.
     */
    @Override
    public Vector getDataContainers(JetRptReport report, boolean withSubDataSection) {
        // JetRptSection is the only excluded class, so section containers are left out and every
        // other data container is kept.
        Vector classList = new Vector();
        classList.add(JetRptSection.class);
        return getDataContainers(report, classList);
    }

    /**
     * Returns a collection of the reports data containers, skipping those that
     * are instances of the given classes.
     * 
     * @param report
     * @return A collection of JetRptDataContainer objects.
     */
    @Override
    public Vector getDataContainers(JetRptReport report, Vector additional) {
        return getDataContainers(report, additional, true);
    }

    /**
     * Returns a collection of the reports data containers. Data containers are
     * objects that have a data set and that may display data in a report.
     * 
     * @param report
     *            The report to be searched for data containers.
     * @param classList
     *            A vector containing class objects used to filter the data
     *            containers.
     * @param inherit
     *            If true, data containers that are instances of a class in
     *            classList are skipped; if false, only such data containers
     *            are returned.
     * @return A collection of JetRptDataContainer objects.
     */
    @Override
    public Vector getDataContainers(JetRptReport report, Vector classList, boolean inherit) {
        // Results come in the order the tree walk meets them, with duplicates dropped. An empty
        // classList returns every data container when inherit is true, and returns nothing when
        // inherit is false.
        Vector containers = new Vector();

        JetRptReportBody body = report.getRptBody();

        // The walk starts at the report body, so data containers outside the body are never
        // collected.
        TreeIterater iter = new TreeIterater(body, false);
        JetObject obj;
        while ((obj = (JetObject) iter.next()) != null) {
            if (obj instanceof JetRptDataContainer) {
                // Exclusion mode: a container is skipped as soon as it is an instance of any
                // listed class.
                if (inherit) {
                    boolean inDelete = false;
                    for (int i = 0; i < classList.size(); i++) {
                        Class cls = (Class) classList.elementAt(i);
                        if ((cls).isInstance(obj)) {
                            inDelete = true;
                            break;
                        }
                    }
                    if (!inDelete && !containers.contains(obj)) {
                        containers.add((JetRptDataContainer) obj);

                    }
                } else {
                    // Inclusion mode: the first listed class the container is an instance of
                    // admits it, and the break stops it from being added twice.
                    for (int i = 0; i < classList.size(); i++) {
                        Class cls = (Class) classList.elementAt(i);
                        if ((cls).isInstance(obj) && !containers.contains(obj)) {
                            containers.add((JetRptDataContainer) obj);
                            break;
                        }
                    }
                }
            }
        }

        return containers;
    }

    /**
     * Get the field mapping setting list of the given reports, without
     * duplicates. If there is no field mapping setting, the return vector is
     * empty.
     * 
     * @return vector of the mapping fields
     */
    @Override
    public List getMappingNames(List reportList) {
        // Mapping fields are gathered report by report. Each value is kept the first time it
        // appears, so the result follows first-appearance order across the reports in the list.
        Vector result = new Vector();
        for (int i = 0, size = reportList.size(); i < size; i++) {
            JetRptReport report = (JetRptReport) reportList.get(i);
            List rptMappingFlds = this.reportLogic.getMappingFields(report);
            for (int j = 0, sz = rptMappingFlds.size(); j < sz; j++) {
                Object rmf = rptMappingFlds.get(j);
                if (!result.contains(rmf)) {
                    result.add(rmf);
                }
            }
        }
        return result;
    }

    /**
     * Get the sort parameter settings which composed of every parameter name.
     * Parameters in the report set's sort list come first for each report,
     * followed by the report's other parameters.
     * 
     * @param reportList
     * @return vector
     */
    @Override
    public List getSortParameters(List reportList) {
        // For each report, the report's parameter names that are in its set's sort list are added
        // as they are met, skipping any already present. The report's remaining names are then
        // appended after them with no duplicate check, so a non-sort name used by two reports
        // appears twice.
        Vector result = new Vector();
        for (int i = 0, size = reportList.size(); i < size; i++) {
            JetRptReport report = (JetRptReport) reportList.get(i);
            JetRptReportSet reportSet = report.getReportset();
            Vector sortParams = null;
            // A report with no set, or a set with no sort list, is treated as having an empty sort
            // list, so all of its parameters land in subparams.
            if (reportSet == null) {
                sortParams = new Vector();
            } else {
                sortParams = reportSet.getSortParameter();
                if (sortParams == null) {
                    sortParams = new Vector();
                }
            }

            // Names come from the Hashtable's key enumeration, so the order within one report
            // follows the table and not the sort list.
            Hashtable params = this.reportLogic.getParameters(report, true);

            Vector subparams = new Vector();
            for (Enumeration e = params.keys(); e.hasMoreElements();) {
                String p = (String) e.nextElement();
                if (sortParams.contains(p)) {
                    if (!result.contains(p)) {
                        result.add(p);
                    }
                } else {
                    subparams.add(p);
                }
            }
            // Appended once per report, after that report's sort-list names.
            result.addAll(subparams);
        }

        return result;
    }

    /**
     * Shrink the report set. Delete all the reports that has not name in the
     * indicated vector. Delete all the datasets that has not been used any more
     * after reports have been deleted.
     * 
     * @param rs
     * @return
     */
    @Override
    public JetRptReportSet shrinkReportSet(JetRptReportSet rs, Vector vReportName) {

        // remove reports
        String reports[] = rs.getAllReportsName();
        // The report names are read into an array before any removal, so removing reports inside
        // the loop does not disturb the iteration.
        for (int i = 0; i < reports.length; i++) {
            String rptName = reports[i];
            if (!vReportName.contains(rptName)) {
                JetRptReport report = (JetRptReport) rs.nameToObject(rptName);
                super.basicComponentLogic.remove(report);
            }
        }

        // remove datasets
        String datasets[] = rs.getDataSetIds();
        // For each dataset, referencing objects that no longer hang under a report set or report,
        // or that the set can no longer resolve by name, are removed. A dataset whose reference
        // list is left null or empty is then removed as well.
        for (int i = 0; i < datasets.length; i++) {
            JetRptDataSet ds = (JetRptDataSet) rs.nameToObject(datasets[i]);
            Vector refObjects = ds.getRefObjects();
            for (int j = 0; refObjects != null && j < refObjects.size(); j++) {
                JetRptObject obj = (JetRptObject) refObjects.elementAt(j);
                // The root is looked up from the referencing object itself. Anything whose root is
                // neither a report set nor a report is detached from the tree, typically objects
                // that belonged to a report removed above.
                if (!(JetObject.getRoot(obj) instanceof JetRptReportSet)
                        && !(JetObject.getRoot(obj) instanceof JetRptReport)) {
                    super.basicComponentLogic.remove(obj);
                }
                // A second, independent test: an object whose instance name no longer resolves in
                // the set is removed too, even if the first test already matched it.
                if (rs.nameToObject(obj.getInstName()) == null) {
                    super.basicComponentLogic.remove(obj);
                }
            }
            // The reference list is read again here, so it reflects the removals made in the loop
            // above.
            if (ds.getRefObjects() == null || ds.getRefObjects().size() == 0) {
                super.basicComponentLogic.remove(ds);
            }
        }

        return rs;
    }

    /**
     * Returns all the parameters used in this report set.
     * 
     * @param rs
     * @return Hashtable list of (key, value), where key = param name, value =
     *         ParamDesc object.
     */
    @Override
    public Hashtable getUsedParameters(JetRptReportSet rs) {
        // Cascading parameters are included.
        return getUsedParameters(rs, true);
    }

    /**
     * Returns all the parameters used in this report set.
     * 
     * @param rs
     * @param includeCascadingParams
     *            False to exclude cascading parameters that are not set as
     *            parameters, otherwise True.
     * @return Hashtable list of (key, value), where key = param name, value =
     *         ParamDesc object.
     */
    @Override
    public Hashtable getUsedParameters(JetRptReportSet rs, boolean includeCascadingParams) {
        // Reports are visited in the order getAllReportsName gives. When two reports define a
        // parameter with the same name, the first report's ParamDesc is kept.
        Hashtable al = new Hashtable();
        String reports[] = rs.getAllReportsName();
        List boundReports = new Vector();
        for (int i = 0; i < reports.length; i++) {
            boundReports.add(reports[i]);
        }

        for (int i = 0; i < boundReports.size(); i++) {
            JetRptReport report = (JetRptReport) rs.nameToObject((String) boundReports.get(i));
            Hashtable/* <String, ParamDesc> */reportParams = this.reportLogic.getParameters(report, true);
            // Cascading parameters not set as parameters are removed in two passes. Keys are
            // collected first and removed afterwards, because removing from a Hashtable during
            // iteration of its entrySet iterator throws ConcurrentModificationException.
            if (!includeCascadingParams) {
                Iterator/* <Map.Entry> */iter = reportParams.entrySet().iterator();
                List/* <Object> */removeList = new Vector();
                while (iter.hasNext()) {
                    Map.Entry/* <String, ParamDesc> */entry = (Map.Entry) iter.next();
                    ParamDesc paramDesc = (ParamDesc) entry.getValue();
                    if (paramDesc.isCascading() && !paramDesc.isSetAsParameter()) {
                        removeList.add(entry.getKey());
                    }
                }
                Iterator iter2 = removeList.listIterator();
                while (iter2.hasNext()) {
                    reportParams.remove(iter2.next()); // remove
                    // the
                    // infix param
                }
            }
            // Adds only names not already in the result, which is what makes the first report's
            // description win.
            copyAbsentEntries(al, reportParams);
        }

        return al;
    }

    /**
     * Copies each source entry whose key is missing from the target and leaves existing target
     * entries unchanged. Keys are cast to String.
     */
    private void copyAbsentEntries(Hashtable target, Hashtable source) {
        for (Enumeration e = source.keys(); e.hasMoreElements();) {
            String name = (String) e.nextElement();
            if (!target.containsKey(name)) {
                target.put(name, source.get(name));
            }
        }
    }

    /**
     * get the parameters which has been ordered. The order rules are as below
     * 
     * 1. the infix parameter must be neighbors. they are defined as continuous
     * when editing field format. 2. the parameters which are the return value's
     * parameter are excluded.
     * 
     * @param rs
     *            the reportset
     * @param reports
     *            which reports will be excute
     * @return
     */
    @Override
    public List getParameters(JetRptReportSet rs, List reports /* show report's name */) {
        // A null reports list means every report in the set, in getAllReportsName order. Names are
        // ordered by collectParamNames with cascading parameters included, then filtered by the
        // return-value parameter names.
        List params = new Vector();
        Vector paramFromRtnValueFunction = new Vector();

        // the reports will be all reports ,if the parameter null
        if (reports == null) {
            // Builds a new list instead of changing the caller's argument, which is null here
            // anyway.
            String rptsname[] = rs.getAllReportsName();
            reports = new Vector();
            for (int j = 0; j < rptsname.length; j++) {
                reports.add(rptsname[j]);
            }
        }

        for (int i = 0; i < reports.size(); i++) {
            JetRptReport report = (JetRptReport) rs.nameToObject((String) reports.get(i));
            Hashtable/* <String, ParamDesc> */reportParams = this.reportLogic.getParameters(report, true);
            // Merges this report's parameters into the shared ordered list, so a later report's
            // cascading parameter can be placed next to a level that an earlier report
            // contributed.
            collectParamNames(params, reportParams, true);

            // Return-value parameter names are pooled across all reports without duplicates before
            // any exclusion is applied.
            Vector rpnNames = this.reportLogic.getRtnVlParamNames(report);
            for (int j = 0; j < rpnNames.size(); j++) {
                if (!paramFromRtnValueFunction.contains(rpnNames.elementAt(j))) {
                    paramFromRtnValueFunction.add(rpnNames.elementAt(j));
                }
            }
        }

        // exclude the parameter that return the return value
        List excludedByRtnParams = new Vector();
        for (int m = 0; m < params.size(); m++) {
            // The parameter name is upper-cased before the lookup but the pooled names are not, so
            // a name is excluded only when the return-value list holds it in upper case.
            if (!paramFromRtnValueFunction.contains(((String) params.get(m)).toUpperCase())) {
                excludedByRtnParams.add(params.get(m));
            }

        }
        return excludedByRtnParams;

    }

    /**
     * Get the sort parameters in the reportset. The order rules are as below
     * 
     * 1. the infix parameter must be neighbors. they are defined as continuous
     * when editing field format. 2. if the parameters exists in the setted sort
     * list and used in the reports, then sort them in the relative order 3. the
     * parameters which are the return value's parameter are excluded.
     * 
     * @param rs
     * @param reports
     *            which report you will sort it
     * @param includeCascadingParam
     *            specify whether include the cascading parameters when sorting
     * @return List, specify all the elements should be String objects
     */
    @Override
    public List getSortParameters(JetRptReportSet rs, List reports, boolean includeCascadingParam) {
        // The set's sort list, trimmed to names the chosen reports actually use, comes first in
        // its own order. It is followed by the remaining used names in collectParamNames order,
        // minus any whose upper-cased form is among the return-value parameter names. Return-value
        // filtering is not applied to names kept from the sort list.
        List params = new Vector();

        Vector paramFromRtnValueFunction = new Vector();

        if (reports == null) {
            String rptsname[] = rs.getAllReportsName();
            reports = new Vector();
            for (int j = 0; j < rptsname.length; j++) {
                reports.add(rptsname[j]);
            }
        }

        JetUUniverse universe = rs.getUniverse();
        Vector setParam = rs.getSortParameter();
        // Works on a clone so that trimming does not change the sort list stored in the report
        // set.
        Vector sortparams = (Vector) setParam.clone();

        for (int i = 0; i < reports.size(); i++) {
            JetRptReport report = (JetRptReport) rs.nameToObject((String) reports.get(i));
            // Reports that do not resolve, or that have no body child, contribute nothing.
            JetRptReportBody body = getReportBody(report);
            if (body == null) {
                continue;
            }

            // A fresh factory and DataContainerInfo are made for each report. Dataset parameters
            // are merged over the report parameters with putAll, so a dataset entry replaces a
            // same-named report entry.
            DataContainerInfoFactory dataInfoFact = DataContainerInfoFactory.newInstance();
            DataContainerInfo dataInfo = dataInfoFact.createDataContainerInfo(universe, report, body, true, false, true);
            Hashtable/* <String, ParamDesc> */reportParams = dataInfo.getParameters(true, true);
            reportParams.putAll(dataInfo.getDataSetParameters(true));
            // The includeCascadingParam flag is applied here, when names are collected, not later.
            collectParamNames(params, reportParams, includeCascadingParam);
            Vector rpnNames = dataInfo.getParamNamesInReturnValue(true);
            for (int j = 0; j < rpnNames.size(); j++) {
                if (!paramFromRtnValueFunction.contains(rpnNames.elementAt(j))) {
                    paramFromRtnValueFunction.add(rpnNames.elementAt(j));
                }
            }
        }

        // delete the element compeletely same
        if (setParam.size() != 0) {
            // Walks backwards so that removeElementAt does not shift the indices still to be
            // visited. Example: sort list [B, X, A] and used names [A, B, C] give a sort list of
            // [B, A] and leave [C] to append, for a result of [B, A, C].
            for (int j = sortparams.size(); --j >= 0;) {
                Object tp = sortparams.elementAt(j);
                if (!params.contains(tp)) {
                    sortparams.removeElementAt(j);
                } else {
                    // Names kept from the sort list are removed from params so they are not
                    // appended a second time below.
                    params.remove(tp);
                }
            }
        }

        // Only used names that were not in the sort list reach this point.
        for (int m = 0; m < params.size(); m++) {
            if (!paramFromRtnValueFunction.contains(((String) params.get(m)).toUpperCase())) {
                sortparams.add(params.get(m));
            }
        }

        return sortparams;

    }

    /**
     * Returns the first JetRptReportBody found among the direct children, or null for a null
     * report or a report without one. Deeper descendants are not searched.
     */
    private JetRptReportBody getReportBody(JetRptReport report) {
        if (report == null) {
            return null;
        }

        JetRptReportBody body = null;
        Vector children = report.getChildren();
        int size = children.size();
        for (int i = 0; i < size; i++) {
            Object child = children.get(i);
            if (child instanceof JetRptReportBody) {
                body = (JetRptReportBody) child;
                break;
            }
        }

        return body;
    }

    /**
     * Note, the cascading parameters are also included in the return.
     * 
     * @param rs
     * @param reports
     * @return
     */
    @Override
    public List getSortParameters(JetRptReportSet rs, List reports) {
        // Cascading parameters are included in the result.
        return getSortParameters(rs, reports, true);
    }

    /**
     * Adds each parameter's name, not its map key, at most once, placing it next to its cascading
     * levels that are already in the list. A parameter goes after its previous level, before its
     * next level, or at the end when neither level is present.
     */
    private void collectParamNames(List orderedParamNames, Map parameters, boolean includeCascadingParam) {
        for (Iterator eachParamName = parameters.keySet().iterator(); eachParamName.hasNext();) {
            ParamDesc parameter = (ParamDesc) parameters.get(eachParamName.next());

            // Cascading parameters that are not set as parameters are skipped
            // unless they are to be included.
            if (!includeCascadingParam && isCascadingNotParam(parameter)) {
                continue;
            }

            // Skipped entirely when the name is already listed; an existing entry is never moved
            // to sit beside a newly added level.
            String paramName = parameter.getName();
            if (!orderedParamNames.contains(paramName)) {
                String previousPName = parameter.getPreviousLevel();
                String nextPName = parameter.getNextLevel();
                if (isBlank(previousPName) == false && orderedParamNames.contains(previousPName)
                        && isBlank(nextPName) == false && orderedParamNames.contains(nextPName)) {
                    // With both levels present, the next level is moved to just after the new
                    // name, keeping all three adjacent. Example: [C, X, A], adding B with previous
                    // A and next C, gives [C, X, A, B], then [X, A, B], then [X, A, B, C].
                    orderedParamNames.add(orderedParamNames.indexOf(previousPName) + 1, paramName);
                    orderedParamNames.remove(nextPName);
                    orderedParamNames.add(orderedParamNames.indexOf(paramName) + 1, nextPName);
                } else if (isBlank(previousPName) == false && orderedParamNames.contains(previousPName)) {
                    orderedParamNames.add(orderedParamNames.indexOf(previousPName) + 1, paramName);
                } else if (isBlank(nextPName) == false && orderedParamNames.contains(nextPName)) {
                    // Inserting at the next level's index puts the new name directly in front of
                    // it. Example: [X, C] with B whose next level is C gives [X, B, C].
                    orderedParamNames.add(orderedParamNames.indexOf(nextPName), paramName);
                } else {
                    orderedParamNames.add(paramName);
                }
            }
        }
    }

    /**
     * Null, empty and whitespace-only names all count as blank.
     */
    private boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    /**
     * True only for a cascading parameter that is not also marked as a parameter in its own right.
     */
    private boolean isCascadingNotParam(ParamDesc paramDesc) {
        if (paramDesc.isCascading() && !paramDesc.isSetAsParameter()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void validationCheck(JetRptReportSet rptSet) throws InvalidEntityException, CannotFindQuery,
    JCannotFoundDatasourceException {
        // Stops at the first failing dataset, in child order. A missing data source or query
        // throws from checkQueryExists before the mapping-field check runs.
        Vector dataSets = rptSet.getDataSets().getChildren();

        for (int i = 0; i < dataSets.size(); i++) {
            JetRptDataSet ds = (JetRptDataSet) dataSets.elementAt(i);
            checkQueryExists(ds.getCurrentUniverse(), ds.getDataSourceName(), ds.getQueryName());

            List resourceIds = new Vector();
            // Resources are requested under keys 4 and 8. The list under 4 becomes the mapping
            // fields checked against the query, and the map under 8 is passed to
            // checkDataSetMappings.
            resourceIds.add(Integer.valueOf(4));
            resourceIds.add(Integer.valueOf(8));
            Map dsUsedRes = ObjectLogicFactory.getDataSetLogic().getUsedResources(ds, resourceIds);
            // The list is copied into a Vector because checkMappingFields takes a Vector.
            Vector mappingFields = new Vector((List) dsUsedRes
                    .get(Integer.valueOf(4)));
            checkMappingFields(ds.getCurrentUniverse(), ds.getDataSourceName(), ds.getQueryName(),
                    mappingFields);
            Map dsMappingRes = (Map) dsUsedRes.get(Integer.valueOf(8));
            checkDataSetMappings(ds, dsMappingRes);
        }
    }

    private void checkDataSetMappings(DataSet dataSet, Map dsMappingRes) throws CannotFindQuery,
    InvalidEntityException {
    }

    private List toUpperCaseList(List val) {
        if (val == null) {
            return null;
        } else {
            List result = new ArrayList();
            for (int i = 0; i < val.size(); i++) {
                result.add(((String) val.get(i)).toUpperCase());
            }
            return result;
        }
    }

    private void addUpperCaseNames(List resultList, List needToUpperCase) {
        if (resultList == null) {
            return;
        } else {
            String upName = null;
            if (needToUpperCase != null) {
                for (int i = 0; i < needToUpperCase.size(); i++) {
                    upName = ((String) needToUpperCase.get(i)).toUpperCase();
                    if (!resultList.contains(upName)) {
                        resultList.add(upName);
                    }
                }
            }
        }
    }

    /**
     * Looks the data source up in the universe, then the query in that database by resource name.
     * It throws JCannotFoundDatasourceException carrying the data source name, or CannotFindQuery
     * carrying the query name, and returns true only when both are found.
     */
    private boolean checkQueryExists(JetUUniverse universe, String dataSourceName, String queryName)
    throws JCannotFoundDatasourceException, CannotFindQuery {
        JetUDatabase db = universe.getDatabase(dataSourceName);
        if (db == null) {
            throw new JCannotFoundDatasourceException(215001, new String[] {
                    dataSourceName
            }, null);
        } else {
            if (db.getQueriableByResourceName(queryName) == null) {
                throw new CannotFindQuery(queryName);
            }
        }
        return true;
    }

    private void checkMappingFields(JetUUniverse universe, String dataSourceName, String queryName,
            Vector mappingFields) throws CannotFindQuery, InvalidEntityException {
        // A null query name is accepted without a check; an empty one throws.
        if (queryName == null || queryName.equals("")) {
            if ("".equals(queryName)) {
                throw new CannotFindQuery("");
            }
        } else if (mappingFields != null && mappingFields.size() > 0) {
            // With no data source name, the universe overload that takes only the query name is
            // used.
            if (dataSourceName != null) {
                universe.checkIfMappingFldsValidToQuery(dataSourceName, queryName, mappingFields);
            } else {
                universe.checkIfMappingFldsValidToQuery(queryName, mappingFields);
            }
        }
    }

    @Override
    public List importReports(JetRptReportSet sourceRS, String[] startNames, JetRptReportSet targetRS,
            int insertPostion) {
        // Returns null for a missing target and throws "insert-portlet" when the target set holds
        // a single portlet report. Otherwise the named reports are imported as copies, appended
        // when insertPostion is negative, with no bursting resolution.
        if (targetRS == null) {
            return null;
        }
        if (!canInsertNewReport(targetRS)) {
            throw new UnsupportedOperationException("insert-portlet");
        }

        JetRptReport[] reports = null;
        // With dupAndName true the source reports are deep-duplicated with their names, so the
        // source set keeps its own reports. Names that do not resolve are dropped.
        reports = resolveReports(sourceRS, startNames, true);
        return importReports(sourceRS, reports, targetRS, insertPostion, null);
    }

    @Override
    public List importReports(JetRptReportSet sourceRS, String[] startNames, JetRptReportSet targetRS,
            int insertPostion, Map burstingDSConflictResolution) {
        // Same as the four-argument form, but passes the bursting conflict resolution map on to
        // the worker.
        if (targetRS == null) {
            return null;
        }
        if (!canInsertNewReport(targetRS)) {
            throw new UnsupportedOperationException("insert-portlet");
        }

        JetRptReport[] reports = null;
        reports = resolveReports(sourceRS, startNames, true);
        return importReports(sourceRS, reports, targetRS, insertPostion, burstingDSConflictResolution);
    }

    @Override
    public void importReports(JetRptReportSet sourceRS, JetRptReport rpt, JetRptReportSet targetRS,
            int insertPostion, Map burstingDSConflictResolution) {
        // Any null argument makes this a no-op. Unlike the name-based forms, the given report
        // object itself is imported, with no duplication.
        if (sourceRS == null || targetRS == null || rpt == null) {
            return;
        }

        if (!canInsertNewReport(targetRS)) {
            throw new UnsupportedOperationException("insert-portlet");
        }

        JetRptReport[] reports = { rpt };
        importReports(sourceRS, reports, targetRS, insertPostion, burstingDSConflictResolution);
    }

    /**
     * Runs in three stages: apply the chosen bursting datasets, give every referenced source
     * dataset a counterpart in the target set, then insert the reports. Returns the reports in
     * insertion order, or null when there are none.
     */
    protected List importReports(JetRptReportSet sourceRS, JetRptReport[] reports, JetRptReportSet targetRS,
            int insertPostion, Map burstingDSConflictResolution) {
        if (reports == null || reports.length == 0) {
            return null;
        }

        // Only resolutions whose container belongs to one of the imported reports are applied. A
        // container is re-pointed only when the chosen dataset differs by identity from its
        // current one.
        if (burstingDSConflictResolution != null && !burstingDSConflictResolution.isEmpty()) {
            Map effectiveBreakups = burstingDataSets(burstingDSConflictResolution, reports);
            Iterator/* <Map.Entry> */iter = effectiveBreakups.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                JetRptDataContainer resolutionContainer = (JetRptDataContainer) entry.getKey();
                JetRptDataSet resolutionDS = (JetRptDataSet) entry.getValue();
                if (resolutionDS != (JetRptDataSet) resolutionContainer.dataSet.getObject()) {
                    resolutionContainer.dataSet.setObject(resolutionDS);
                }
            }
        }

        // Find out ref dataset(s) of specified reports,
        // to ensure that reports referring to a same ds still will refer to
        // a same ds.
        DataSet[] tisSets = targetRS.getAllDataSet();
        // Keys are the datasets referenced by the imported reports' data containers and bursting
        // schemas. Values list the objects that reference each dataset, so every reference to one
        // dataset ends up on the same target dataset.
        Map/* <JetRptDataSet, List<JetRptObject>> */conflictDataSets = groupByDataSet(sourceRS, reports);
        // The bursting-schema map is rebuilt for each source dataset, so each pass sets a schema's
        // burstingDataSets to the names gathered in that pass only.
        Iterator iter = conflictDataSets.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            JetRptDataSet sds = (JetRptDataSet) entry.getKey();
            List referencedRptObjList = (List) entry.getValue();
            DataSet matchedDataSet = null;
            // Find a matched data set in all data set from target report set.
            for (int j = 0; matchedDataSet == null && j < tisSets.length; j++) {
                // Match by identity
                if (tisSets[j] == sds) {
                    // A target dataset matches only when it is the very same object, not merely an
                    // equal or same-named one.
                    matchedDataSet = tisSets[j];
                }
            }
            // Map from bursting schema to the names of its bursting data sets
            Map subReportDataSetAndRemovedReportMap = new Hashtable();
            // A matched dataset is reused as is; only the references listed for it are adjusted.
            if (matchedDataSet != null) {
                // If matched data set has been found
                for (int j = 0; j < referencedRptObjList.size(); j++) {
                    JetRptObject rptObj = (JetRptObject) referencedRptObjList.get(j);
                    if (rptObj instanceof JetRptDataSet) {
                        // Consolidating sub data set
                        ((JetRptDataContainer) rptObj).dataSet.setObject(matchedDataSet);
                    } else if (rptObj instanceof JetRptBurstingSchema) {
                        // Collects, per bursting schema, the instance names of the target datasets
                        // it should burst on.
                        Vector dsInR = (Vector) subReportDataSetAndRemovedReportMap.get((JetRptBurstingSchema) rptObj);
                        if (dsInR == null) {
                            dsInR = new Vector();
                            subReportDataSetAndRemovedReportMap.put((JetRptBurstingSchema) rptObj, dsInR);
                        }

                        // The raw instance name is used, and a null name is simply not recorded.
                        String dsName = ((JetRptDataSet) matchedDataSet).getInstNameDirectly();
                        if (dsName != null) {
                            dsInR.add(dsName);
                        }
                    }
                }
            } else {

                // No matching dataset in target report set.
                JetRptDataSet nds = (JetRptDataSet) sds.deepDup();
                // The copy goes through addDataSet, so its catalog name is replaced with the
                // target set's universe name.
                addDataSet(targetRS, nds);
                // Data containers are re-pointed to the copy, and bursting schemas collect the
                // copy's instance name.
                for (int j = 0; j < referencedRptObjList.size(); j++) {
                    JetRptObject rptObj = (JetRptObject) referencedRptObjList.get(j);
                    if (rptObj instanceof JetRptDataContainer) {
                        ((JetRptDataContainer) rptObj).dataSet.setObject(nds);
                    } else if (rptObj instanceof JetRptBurstingSchema) {
                        Vector dsInR = (Vector) subReportDataSetAndRemovedReportMap.get((JetRptBurstingSchema) rptObj);
                        if (dsInR == null) {
                            dsInR = new Vector();
                            subReportDataSetAndRemovedReportMap.put((JetRptBurstingSchema) rptObj, dsInR);
                        }

                        String dsName = nds.getInstNameDirectly();
                        if (dsName != null) {
                            dsInR.add(dsName);
                        }
                    }
                }
            }

            // Replaces each collected schema's bursting dataset list with the names gathered
            // above.
            Iterator entryIter = subReportDataSetAndRemovedReportMap.entrySet().iterator();
            while (entryIter.hasNext()) {
                Map.Entry subRDSRR = (Map.Entry) entryIter.next();
                ((JetRptBurstingSchema) subRDSRR.getKey()).burstingDataSets.set((Vector) subRDSRR.getValue());
            }
        }

        // import reports
        List importedReportList = new Vector();
        // A negative position appends every report, so they keep their array order at the end of
        // the set.
        if (insertPostion < 0) {
            for (int i = 0; i < reports.length; i++) {
                insertReport(targetRS, reports[i], -1);
                importedReportList.add(reports[i]);
            }
        } else {
            for (int i = 0; i < reports.length; i++) {
                // The position is incremented per report so the block stays contiguous and in
                // order. Starting at 2 with three reports uses positions 2, 3 and 4.
                insertReport(targetRS, reports[i], insertPostion++);
                importedReportList.add(reports[i]);
            }
        }

        return importedReportList;
    }

    /**
     * Returns a new map keeping only the entries whose container lies in one of the given reports,
     * found through JetRptReport.getReport and compared by identity. The values are carried over
     * unchanged.
     */
    private Map burstingDataSets(Map/* <JetRptDataContainer, JetRptDataSet> */burstingDSConflictResolution,
            JetRptReport[] reports) {
        Map/* <Object, List> */effectiveBreakups = new Hashtable(burstingDSConflictResolution.size());
        Iterator iter = burstingDSConflictResolution.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            JetRptDataContainer resolutionContainer = (JetRptDataContainer) entry.getKey();
            JetRptReport reportOfDC = JetRptReport.getReport(resolutionContainer);
            for (int i = 0; i < reports.length; i++) {
                if (reports[i] == reportOfDC) {
                    effectiveBreakups.put(resolutionContainer, entry.getValue());
                    break;
                }
            }
        }
        return effectiveBreakups;
    }

    /**
     * Return Hashtable map, key is JetRptDataSet, value is report containers or
     * bursting schemas that is binding to the data set
     * 
     * @param rs
     * @param reports
     * @return
     */
    private Map/* <JetRptDataSet, List<JetRptObject>> */groupByDataSet(JetRptReportSet rs, JetRptReport[] reports) {
        // Walks every object under each report. Data containers with their own dataset, not
        // inherited, are listed under that dataset; bursting schemas are listed under each dataset
        // they name. A schema naming two datasets appears in both lists.
        Map/* <JetRptDataSet, List<JetRptObject>> */conflictDataSets = new Hashtable/* <JetRptDataSet, List<JetRptObject>> */();
        for (int i = 0; i < reports.length; i++) {
            TreeIterater iter = new TreeIterater(reports[i], false);
            JetObject obj = (JetObject) iter.next();
            // Iterate data containers that are bind with data set.
            while (obj != null) {
                if (obj instanceof JetRptDataContainer) {
                    JetRptDataContainer dc = (JetRptDataContainer) obj;
                    // Containers that inherit data, or that have no dataset, are left out because
                    // they have nothing of their own to re-point.
                    if (!dc.dataInherit.get() && dc.dataSet.getObject() != null) {
                        List/* <JetRptObject> */rptObjList = (List) conflictDataSets.get(dc.dataSet.getObject());
                        if (rptObjList == null) {
                            rptObjList = new Vector();
                            conflictDataSets.put((JetRptDataSet) dc.dataSet.getObject(), rptObjList);
                        }
                        rptObjList.add(dc);
                    }
                } else if (obj instanceof JetRptBurstingSchema) {
                    JetRptBurstingSchema schema = (JetRptBurstingSchema) obj;
                    String[] dsNames = schema.getBurstingDataSetNames();
                    for (int j = 0; j < dsNames.length; j++) {
                        // Bursting dataset names are resolved in the set passed in, which the
                        // import path supplies as the source set.
                        JetRptDataSet bds = (JetRptDataSet) rs.nameToObject(dsNames[j]);
                        List/* <JetRptObject> */rptObjList = (List) conflictDataSets.get(bds);
                        if (rptObjList == null) {
                            rptObjList = new Vector();
                            conflictDataSets.put(bds, rptObjList);
                        }
                        rptObjList.add(schema);
                    }
                }
                obj = (JetObject) iter.next();
            }
        }
        return conflictDataSets;
    }

    @Override
    public Map/* <Locale, <String, String> */getNLSConflictContents(JetRptReportSet sourceRS, String[] names,
            JetRptReportSet targetRS, boolean isAllLocales) {
        // A missing target yields an empty map instead of null.
        if (targetRS == null) {
            return new Hashtable();
        }
        // With dupAndName false the source reports themselves are used, since they are only read
        // here.
        JetRptReport reports[] = resolveReports(sourceRS, names, false);
        return getNLSConflictContents(sourceRS, reports, targetRS, isAllLocales);
    }

    /**
     * Get localized string conflicts when importing reports from one report set
     * to another.
     * 
     * @param sourceRS
     *            , source report set importing from
     * @param importReports
     *            , reports to be imported
     * @param targetRS
     *            , target report set importing to
     * @return map nested localized strings whose key is locale, value(map) key
     *         is conflict string key properties value(map) is string pairs
     *         which contain each mapped string.
     */
    protected Map/* <Locale, <String, String> */getNLSConflictContents(JetRptReportSet sourceRS,
            JetRptReport[] importReports, JetRptReportSet targetRS, boolean isAllLocales) {
        // Result maps each locale to an array of conflict maps, one per replace-mapping kind. Each
        // conflict maps a key to a pair of [target value, imported value]. A locale appears only
        // when at least one of its maps is non-empty.
        Hashtable conflictLocalesMap = new Hashtable();
        if (importReports == null || importReports.length == 0) {
            return conflictLocalesMap;
        }
        String srcFilePath = sourceRS.getFullFileName();
        String tarFilePath = targetRS.getFullFileName();
        final Locale srcLocales[] = NLSResourceBundleManager.getAvailableLocalesOfReport(srcFilePath);
        final Locale tarLocales[] = NLSResourceBundleManager.getAvailableLocalesOfReport(tarFilePath);
        // Source and target locales are paired only by count. The first min(n, m) source locales
        // are compared with the target's bundle for the same locale. With three source locales and
        // two target locales, the first two are compared and the third is handled by the
        // isAllLocales branch.
        int matchedLocalesNum = Math.min(srcLocales.length, tarLocales.length);
        // compare those existed locales
        for (int i = 0; i < matchedLocalesNum; i++) {
            Locale locale = srcLocales[i];
            // A failure for one locale is logged and that locale is skipped; the remaining locales
            // are still processed.
            try {
                Map/* <String, String> */generalsAndTipsOfImportedReports[] = collectNLSMappings(sourceRS,
                        locale, importReports);
                if (!allEmpty(generalsAndTipsOfImportedReports)) {
                    // The target bundle is loaded only when the imported reports actually
                    // contribute strings for this locale.
                    NLSResourceBundle targetNLSRB = NLSResourceBundleManager.loadReportNLSBundle(tarFilePath,
                            locale, null);
                    Map/* <String, String> */mappingsOfTargets[] = NLSResourceBundleManager
                    .getReplaceMapping(targetNLSRB);
                    // Only entries whose target value is missing or different count as conflicts.
                    Map/* <String, String> */conflictPairs[] = diffNLSMappings(mappingsOfTargets,
                            generalsAndTipsOfImportedReports);
                    if (!allEmpty(conflictPairs)) {
                        conflictLocalesMap.put(locale, conflictPairs);
                    }
                }
            } catch (Exception e) {
                JRLog.error(2, e);
            }
        }
        // those additional locales exist in source, it is all conflict
        if (isAllLocales) {
            // Extra source locales are compared against no target mappings, so every collected
            // entry becomes a conflict with a null target value.
            for (int i = matchedLocalesNum; i < srcLocales.length; i++) {
                Locale locale = srcLocales[i];
                try {
                    Map/* <String, String> */generalsAndTipsOfImportedReports[] = collectNLSMappings(sourceRS,
                            locale, importReports);
                    if (!allEmpty(generalsAndTipsOfImportedReports)) {
                        // A null target array makes diffNLSMappings treat every key as missing
                        // from the target.
                        Map/* <String, String> */conflictPairs[] = diffNLSMappings(null,
                                generalsAndTipsOfImportedReports);
                        conflictLocalesMap.put(locale, conflictPairs);
                    }
                } catch (Exception e) {
                    JRLog.error(2, e);
                }
            }
        }
        return conflictLocalesMap;
    }

    /**
     * Collect generals and tooltips mappings for specific locale in reports.
     * 
     * @param sourceRS
     *            , source report set
     * @param srcLocale
     *            , specific locale
     * @param importReports
     *            , reports to be imported
     * @return [General map,Tooltip map]
     * @throws IOException
     */
    private Map[] collectNLSMappings(JetRptReportSet sourceRS, Locale srcLocale, JetRptReport[] importReports)
    throws IOException {
        // Merges the localized strings of every imported report into a temporary bundle. It then
        // keeps, for each mapping kind, only the keys that also exist in the source set's bundle,
        // with the value taken from the source set's bundle.
        NLSResourceBundle srcNLSRB = NLSResourceBundleManager.loadReportNLSBundle(sourceRS.getFullFileName(),
                srcLocale, null);
        NLSResourceBundle tempNLSRB = NLSResourceBundleManager.newNLSBundleInstance(srcLocale);
        for (int i = 0; i < importReports.length; i++) {
            NLSResourceBundle reportNLSRB = (NLSResourceBundle) ObjectLogicFactory.getNLSLogic()
            .abstractNLSBundle(importReports[i], srcLocale);
            // Reports are merged in array order.
            tempNLSRB.mergeWith(reportNLSRB, true);
        }
        Map/* <String, String> */generalAndTipSrc[] = NLSResourceBundleManager.getReplaceMapping(srcNLSRB);
        Map/* <String, String> */generalAndTipImported[] = NLSResourceBundleManager
        .getReplaceMapping(tempNLSRB);
        // Indexed by the source set's mapping array length, so the imported mapping array is
        // expected to have at least as many entries.
        Map/* <String, String> */filteredConflicts[] = new Map[generalAndTipSrc.length];
        for (int i = 0; i < generalAndTipSrc.length; i++) {
            filteredConflicts[i] = new Hashtable();
            for (Iterator iter = generalAndTipImported[i].entrySet().iterator(); iter.hasNext();) {
                Map.Entry/* <String, String> */entry = (Map.Entry) iter.next();
                // Keys missing from the source set's bundle are dropped.
                if (generalAndTipSrc[i].containsKey(entry.getKey())) {
                    filteredConflicts[i].put(entry.getKey(), generalAndTipSrc[i].get(entry.getKey()));
                }
            }
        }
        return filteredConflicts;
    }

    /**
     * Dif two localized map to figure out conflicts.
     * 
     * @param mappingsOfTargets
     *            , localized string mapping in targets.
     * @param generalAndTipsOfImportedReports
     *            , localized string mapping in imported reports.
     * @return nested maps map key is conflict string key properties value(map)
     *         is string pairs which contain each mapped string.
     */
    private Map[] diffNLSMappings(Map/* <String, String> */mappingsOfTargets[],
            Map/* <String, String> */generalAndTipsOfImportedReports[]) {
        // Example: key k imported as "Total" while the target maps it to "Sum" yields k with
        // ["Sum", "Total"]; a key missing from the target yields [null, "Total"]; equal values
        // produce no entry.
        Map/* <String, String> */resultConflict[] = new Map[generalAndTipsOfImportedReports.length];
        for (int i = 0; i < generalAndTipsOfImportedReports.length; i++) {
            resultConflict[i] = new Hashtable();
            if (!generalAndTipsOfImportedReports[i].isEmpty()) {
                for (Iterator iter = generalAndTipsOfImportedReports[i].entrySet().iterator(); iter.hasNext();) {
                    Map.Entry element = (Map.Entry) iter.next();
                    String targetMapped = null;
                    if (mappingsOfTargets != null) {
                        targetMapped = (String) mappingsOfTargets[i].get(element.getKey());
                    }
                    // Comparison is on the target side, so a null imported value with a non-null
                    // target value still counts as a conflict.
                    if (targetMapped == null || !targetMapped.equals(element.getValue())) {
                        resultConflict[i].put(element.getKey(), new String[] {
                                targetMapped, (String) element.getValue()
                        });
                    }
                }
            }
        }
        return resultConflict;
    }

    /**
     * Every map is checked without short-circuit. An empty array counts as all empty, and a null
     * element throws NullPointerException.
     */
    private boolean allEmpty(Map/* <String, String>[] */mappings[]) {
        boolean allEmpty = true;
        for (int i = 0; i < mappings.length; i++) {
            allEmpty &= mappings[i].isEmpty();
        }
        return allEmpty;
    }

    @Override
    public void overwriteConflictNLS(JetRptReportSet sourceRS, Map overwriteList) {
        // The map has the shape that getNLSConflictContents returns: for each locale, the imported
        // value of every pair is written into the bundle of the report set passed in, which is
        // then saved for that locale.
        Iterator iter = overwriteList.entrySet().iterator();
        // The file of the set passed as sourceRS is the one loaded and written.
        String tarFilePath = sourceRS.getFullFileName();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            Locale locale = (Locale) entry.getKey();
            Map[] tempPairs = (Map[]) entry.getValue();
            Map[] conflictPairs = new Map[tempPairs.length];
            // Empty conflict maps stay as empty Hashtables, so the array keeps its length and each
            // map keeps its index when passed to setReplaceMapping.
            for (int i = 0; i < tempPairs.length; i++) {
                conflictPairs[i] = new Hashtable();
                if (!tempPairs[i].isEmpty()) {
                    Iterator pairsIter = tempPairs[i].entrySet().iterator();
                    while (pairsIter.hasNext()) {
                        Map.Entry pair = (Map.Entry) pairsIter.next();
                        String[] strPair = (String[]) pair.getValue();
                        // [0] existing target value, [1] imported value
                        conflictPairs[i].put(pair.getKey(), strPair[1]);
                    }
                }
            }
            try {
                NLSResourceBundle targetNLSRB = NLSResourceBundleManager
                .loadReportNLSBundle(tarFilePath, locale, null);
                // An IOException while loading, setting or saving one locale is dropped, and the
                // loop goes on to the next locale.
                NLSResourceBundleManager.setReplaceMapping(targetNLSRB, conflictPairs, true);
                NLSResourceBundleManager.saveReportNLSBundle(targetNLSRB, tarFilePath, locale, true, true);
            } catch (IOException e) {
            }
        }
    }

    /**
     * Resolves names in the given set, in array order. Null names and unknown names are skipped,
     * and a null set yields an empty array. With dupAndName true each report is replaced by a deep
     * copy that keeps its name.
     */
    private JetRptReport[] resolveReports(JetRptReportSet sourceRS, String[] names, boolean dupAndName) {
        if (sourceRS == null) {
            return new JetRptReport[0];
        }

        List importReport = new Vector();
        for (int i = 0; i < names.length; i++) {
            if (names[i] == null) {
                continue;
            }
            JetRptReport report = sourceRS.getReport(names[i]);
            if (report != null) {
                importReport.add(report);
            }
        }

        JetRptReport[] resovledReports = new JetRptReport[importReport.size()];

        if (dupAndName == false) {
            for (int i = 0; i < importReport.size(); i++) {
                resovledReports[i] = (JetRptReport) importReport.get(i);
            }
        } else {
            for (int i = 0; i < importReport.size(); i++) {
                // Copies detach the imported reports from the source set's tree, so inserting them
                // into the target does not move the originals.
                resovledReports[i] = (JetRptReport) ((JetRptReport) importReport.get(i)).deepDupWithName();
            }
        }

        return resovledReports;
    }

    /**
     * Insert report to a exist report set at the given position, or at the end
     * if the position is out of range.
     */
    private void insertReport(JetRptReportSet reportset, JetRptReport report, int pos) {
        // Applies the same portlet rules as addReport, so an import of several reports into an
        // empty set can succeed for a first portlet report and then fail on the next one.
        if (((JetBoolean) report.nameToProperty("PortletReport")).booleanValue()) {
            if (reportset.getAllReportsName().length != 0) {
                throw new UnsupportedOperationException("portlet-insert");
            }
        } else {
            if (!canInsertNewReport(reportset)) {
                throw new UnsupportedOperationException("insert-portlet");
            }
        }

        // A position beyond the current report count, or a negative one, is passed as -1. With two
        // reports, position 5 gives -1 and position 2 is used as is.
        if (pos > reportset.getReports().getChildren().size() || pos < 0) {
            super.basicComponentLogic.add(reportset.getReports(), report, -1);
        } else {
            super.basicComponentLogic.add(reportset.getReports(), report, pos);
        }

        // Selects the first view, which requires every imported report to have at least one view.
        report.setCurViewName(report.getAllViewName()[0]);
        report.universeName.set(reportset.universeName.get());
        // Each insert makes the inserted report current, so after a bulk import the last report
        // inserted is the current one.
        reportset.setCurReportId(report.getInstName());
        report.beforeSave();
    }

    @Override
    public List getBurstingReports(JetRptReportSet reportSet) {
        // Keeps the set's child order and returns only the reports that reportLogic marks as
        // bursting.
        List reports = new Vector();
        Vector vreport = reportSet.getReports().getChildren();
        for (JetRptReport report : (Vector<JetRptReport>) vreport) {
            if (this.reportLogic.isBurstingReport(report)) {
                reports.add(report);
            }
        }
        return reports;
    }

    @Override
    public Hashtable getUnmatchedChartBindDataContainerList(JetRptReportSet reportSet) {
        // Keyed by report. Reports whose lookup returns an empty table are left out, so an empty
        // result means no report has unmatched chart bindings.
        Vector reports = reportSet.getReports().getChildren();
        Hashtable unmatchedSeriesDSTable = new Hashtable();
        for (JetRptReport report : (Vector<JetRptReport>) reports) {
            Hashtable unmatchedSeriesList = this.reportLogic.getUnmatchedChartBindDataContainerList(report);
            if (unmatchedSeriesList.size() > 0) {
                unmatchedSeriesDSTable.put(report, unmatchedSeriesList);
            }
        }
        return unmatchedSeriesDSTable;
    }

    @Override
    public boolean isPortletReportSet(JetRptReportSet reportSet) {
        // True only for a set with exactly one report, and only when reportLogic marks that report
        // as a portlet report.
        String[] reports = reportSet.getAllReportsName();
        if (reports.length > 1 || reports.length == 0) {
            return false;
        }
        JetRptReport report = reportSet.getReport(reports[0]);

        return this.reportLogic.isPortletReport(report);
    }

    @Override
    public boolean canInsertNewReport(JetRptReportSet reportSet) {
        return canInsertReport(reportSet, null);
    }

    @Override
    public boolean canInsertReport(JetRptReportSet reportSet, JetRptReport report) {
        // A portlet report fits only into an empty set. Any other report, or null, fits unless the
        // set holds exactly one report and that report is flagged as a portlet.
        if (report != null && ((JetBoolean) report.nameToProperty("PortletReport")).booleanValue()) {
            return reportSet.getAllReportsName().length == 0;
        }

        String[] reports = reportSet.getAllReportsName();

        // Sets with zero or several reports accept a non-portlet report without any further check.
        if (reports.length > 1) {
            return true;
        }
        if (reports.length == 0) {
            return true;
        }

        // The property lookup is cast to JetBoolean unchecked, like the other PortletReport checks
        // in this class.
        JetRptReport targetRptReport = reportSet.getReport(reports[0]);
        return !((JetBoolean) targetRptReport.nameToProperty("PortletReport")).booleanValue();
    }

    @Override
    public void setImageEmbeded(JetRptReportSet oDoc, String imagePath) {
        // Walks every object in the set. Pictures that load from a file are encoded and embedded,
        // rank renderers embed their own resources, and renderers of type 3 or 10 embed their
        // image property when their image flag is on.
        TreeIterater iter = new TreeIterater(oDoc, false);
        JetObject next = null;
        while ((next = (JetObject) iter.next()) != null) {
            if (next instanceof JetRptPicture) {
                JetRptPicture pic = (JetRptPicture) next;
                // Pictures already marked embedded are not loaded again.
                if (pic.bEmbed.get()) {
                    continue;
                }

                Object[] objs = null;

                // Pictures whose name property comes from another source, a format or a business
                // layer are skipped.
                if (pic.pictureName.isChangeByOther()) {
                    continue;
                }
                if (pic.pictureName.isChagneByFmtt() || pic.pictureName.isChangeByBL() || pic.pictureName.isChangeByOther()) {
                    continue;
                }
                if (pic.pictureName.isImageEmbed()) {
                    continue;
                }
                // Only names that ImageLoader accepts as a file format are loaded, relative to
                // imagePath. Otherwise objs stays null and the picture is skipped.
                if (ImageLoader.isFileFormat(pic.pictureName.get())) {
                    ImageLoader loader = new ImageLoader(imagePath, pic.pictureName.get());
                    objs = loader.loadImageDesc();
                }
                if (objs == null) {
                    continue;
                }
                // objs[1] holds the image type code, and objs[0] holds the Image used for encoding
                // below.
                if (((Integer) objs[1]).intValue() == -100) {
                    // img file not exist
                    continue;
                }

                byte[] binary = null;
                ImageEncoder encoder = new ImageEncoder();
                try {
                    // Type 3 is encoded as PNG, type 4 as GIF, and every other type as JPEG. An
                    // exception from an encoder is swallowed and leaves binary null, so that
                    // picture is left unembedded.
                    switch (((Integer) objs[1]).intValue()) {
                        case 3:

                            binary = encoder.renderImageToPNG((Image) objs[0]);
                            break;
                        case 4:
                            binary = encoder.renderImageToGif((Image) objs[0]);
                            break;
                        default:
                            binary = encoder.renderImageToJpeg((Image) objs[0]);
                            break;
                    }
                } catch (Exception e) {

                } finally {
                    encoder = null;
                }

                // The encoded bytes go on the picture, while the decoded Image and its type code
                // go on the pictureName property.
                if (binary != null) {
                    pic.setEmbedImage(binary);

                    if (pic.pictureName != null) {
                        pic.pictureName.setEmbedImage((Image) objs[0]);
                        pic.pictureName.setEmbedImageType(((Integer) objs[1]).intValue());
                    }
                    objs = null;
                    binary = null;
                }
            } else if (next instanceof JetRptField) {
                JetRptField field = (JetRptField) next;
                // Fields without a mode or without a current renderer have nothing to embed and
                // are skipped.
                JetRptMode mode = (JetRptMode) field.refMode.getObject();
                if (mode == null) {
                    continue;
                }
                RptRenderer renderer = mode.getCurrentRender();
                if (renderer == null) {
                    continue;
                }
                int renderType = renderer.getRenderType();
                // Type 1 renderers are cast to JetRptRankRender unchecked.
                if (renderType == 1) {
                    JetRptRankRender rankRenderer = (JetRptRankRender) renderer;
                    rankRenderer.makeRankResourceEmbed();
                } else if (renderType == 3 || renderType == 10) {
                    // The boolean render property looked up by name ID 813 gates embedding. When
                    // it is false the image property is left alone.
                    JetBoolean useImg = (JetBoolean) renderer.getRenderPropertyByName(PropertyNameConstant.getNameByID(813));
                    if (!useImg.booleanValue()) {
                        continue;
                    }
                    JetImgProperty imgPro = (JetImgProperty) renderer.getRenderPropertyByName(PropertyNameConstant.getNameByID(1581));
                    embedImageIfNeeded(imgPro);
                }
            }
        }
    }

    /**
     * Skipped when the property is changed through any of the three sources or is already
     * embedded. Otherwise the property's current image object and its image type are copied into
     * its embedded slots.
     */
    private void embedImageIfNeeded(JetImgProperty imgPro) {
        if (imgPro.isChagneByFmtt() || imgPro.isChangeByBL() || imgPro.isChangeByOther()) {
            return;
        }
        if (imgPro.isImageEmbed()) {
            return;
        }
        imgPro.setEmbedImage((Image) imgPro.getObject());
        imgPro.setEmbedImageType(imgPro.getImageType());
    }

    /**
     * Creates an editable report set with fixed version stamps and empty reports and datasets
     * containers, then builds its naming system. It sets no universe and adds no report.
     */
    private JetRptReportSet createBaseReportSet() {
        JetRptReportSet rptset = new JetRptReportSet();
        rptset.setEditable();
        rptset.major.set(11);
        rptset.minor.set(0);
        rptset.dot3.set(1);
        rptset.BuildNumber.set(1101);

        JetRptReports reports = new JetRptReports();
        reports.setEditable();
        JetRptDataSets dataSets = new JetRptDataSets();
        dataSets.setEditable();

        super.basicComponentLogic.add(rptset, reports);
        super.basicComponentLogic.add(rptset, dataSets);

        rptset.createNamingSystem();

        return rptset;
    }

    @Override
    public JetRptReportSet createBlankReportSet() {
        // The single report is attached without the portlet checks of addReport; the set is empty
        // at this point.
        JetRptReportSet rptset = createBaseReportSet();

        JetRptReport report = createReport();
        attachReport(rptset, report);

        return rptset;
    }

    /**
     * Shared tail of createBlankReportSet and addReport. The object returned by the add call gets
     * its first view selected, becomes the set's current report, and has beforeSave run.
     */
    private void attachReport(JetRptReportSet reportset, JetRptReport report) {
        JetRptReport r = (JetRptReport) super.basicComponentLogic.add(reportset.getReports(), report);
        r.setCurViewName(r.getAllViewName()[0]);
        reportset.setCurReportId(r.getInstName());
        r.beforeSave();
    }
}
