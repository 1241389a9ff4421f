package jet.reportset;

import com.mirevo.util.JRLog;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import jet.ReportEnv;
import jet.controls.JetBoolean;
import jet.controls.JetEnumeration;
import jet.controls.JetNumber;
import jet.controls.JetObject;
import jet.controls.JetString;
import jet.controls.JetStringList;
import jet.controls.JetVector;
import jet.css.CSSHandler;
import jet.css.JCSSException;
import jet.formula.ParamDesc;
import jet.ireport.IReport;
import jet.ireport.IRptBody;
import jet.report.JetRptBnFilterCtrlContainer;
import jet.report.JetRptDataContainer;
import jet.report.JetRptFilterControl;
import jet.report.JetRptGeometryObject;
import jet.report.JetRptGroupPanel;
import jet.report.JetRptObject;
import jet.report.JetRptPagePanel;
import jet.report.JetRptReportBody;
import jet.report.JetRptReportPanel;
import jet.report.JetRptView;
import jet.report.JetRptViews;
import jet.report.conditionalFormatting.ConditionalFormatable;
import jet.report.conditionalFormatting.ConditionalFormattingManager;
import jet.report.conditionalFormatting.JetRptConditionalFormatList;
import jet.report.conditionalFormatting.JetRptConditionalFormatSet;
import jet.report.conditionalFormatting.JetRptReportFormulaClassSet;
import jet.report.conditionalFormatting.JetRptReportUFormulaSet;
import jet.report.lc.JetRptConfig;
import jet.report.lc.JetRptTitleBar;
import jet.report.mode.JetRptModeContainer;
import jet.report.mode.actions.JetRptActionContainer;
import jet.report.onTheFlyFormula.JetRptFlyFormulaMeasureSet;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportLogic.objectLogic.ViewLogic;
import jet.reportset.exportoption.ExportOption;
import jet.universe.JetUUniverse;
import jet.util.HashVector;
import jet.util.TreeIterater;

/**
 * Class <code>JetRptReport</code> represents
 * the <code>Report</code>.
 */
public class JetRptReport extends JetRptReportPanel implements IReport {


    /**
     * The page mode for logic page.
     *
     * @see #getPageMode()
     * @see #setPageMode(String mode)
     */
    public static final String LOGIC_PAGE = JetRptView.LOGIC_PAGE;

    /**
     * The page mode for physical page.
     *
     * @see #LOGIC_PAGE
     * @see #getPageMode()
     * @see #setPageMode(String mode)
     */
    public static final String PHYSICAL_PAGE = JetRptView.PHYSICAL_PAGE;

    /**
     * The page mode value in int
     * for logic page.
     */
    public static final int LOGIC_PAGE_VALUE = 0;

    /**
     * The page mode value in int
     * for physical page.
     */
    public static final int PHYSICAL_PAGE_VALUE = 1;

    /**
     * The status value for the report is <code>open</code>.
     *
     * @see #getStatus()
     * @see #setStatus(int value)
     */
    public static final int STATUS_OPEN = 0;

    /**
     * The status value for the report is <code>close</code>.
     *
     * @see #getStatus()
     * @see #setStatus(int value)
     */
    public static final int STATUS_CLOSE = 1;


    /**
     * The type of the report: the report is embedded.
     */
    public static final int TYPE_EMBED = 0;

    /**
     * The type of the report: the report is linked.
     */
    public static final int TYPE_LINK = 1;

    /**
     * The name of the view whose properties have been applied to this report.
     */
    private volatile String appliedViewName = null;

    /**
     * Whether this report has been obtained as a view.
     */
    private volatile boolean viewReport = false;

    /**
     * The style group name.
     */
    private String appliedStyle;

    /**
     * The name for the report on runtime.
     */
    private String runtimeReportAlias = null;

    /**
     * The resource path of the report.
     */
    private String resourcePath = null;

    /**
     * The report set containing this report, kept for quick retrieval.
     */
    private JetRptReportSet reportset = null;

    /**
     * The page mode of the report.
     *
     * @see #setPageMode(String mode)
     */
    public JetEnumeration pageMode;

    /**
     * The description of the report.
     *
     * @see #setDescription(String mode)
     */
    private JetString description;

    /**
     * The status of the report.
     */
    private JetNumber status;

    /**
     * The type of the report.
     * The type can be <code>TYPE_EMBED</code>
     * or <code>TYPE_LINK</code>.
     */
    private JetNumber type;

    /**
     * Selects the page index.
     */
    public JetNumber currentPageIndex;

    /**
     * Whether the report is columned on the excel export format.
     */
    public JetBoolean isColumned;

    /**
     * The sheet name on the excel export format.
     */
    public JetString sheetName;

    /**
     * The export format of the report.
     */
    public JetEnumeration exportFormat;

    /** Stores the value which specifies the precision of export unit, default is false. */
    public JetBoolean precisionSense;

    /**
     * Additional property group of DHTML export format.
     */
    public JetStringList stlGrpOfDHTML;

    /**
     * Additional property group of RST export format.
     */
    public JetStringList stlGrpOfRST;

    /**
     * Additional property group of HTML export format.
     */
    public JetStringList stlGrpOfHTML;

    /**
     * Additional property group of Excel export format.
     */
    public JetStringList stlGrpOfExcel;

    /**
     * Additional property group of PDF export format.
     */
    public JetStringList stlGrpOfPDF;

    /**
     * Additional property group of Text export format.
     */
    public JetStringList stlGrpOfText;

    /**
     * Additional property group of RTF export format.
     */
    public JetStringList stlGrpOfRTF;

    /**
     * Additional property group of XML export format.
     */
    public JetStringList stlGrpOfXML;

    /**
     * Additional property group of PS export format.
     */
    public JetStringList stlGrpOfPS;

    /**
     * Additional property group of Fax export format.
     */
    public JetStringList stlGrpOfFax;

    /**
     * to indicate if should init report cube data source cube when loading report.
     */
    public JetBoolean initRptCube;

    /** to indicate if this report is a portlet report. */
    private JetBoolean portletReport;


    // unique sequence number for the report object.
    private static long idCounter = 0;

    /**
     * The unique id for this report.
     */
    private long id;

    /**
     * Constructs a default report.
     */
    public JetRptReport() {
        // initProperties runs after the base constructor, so base-class code called during super()
        // sees these property fields as null.
        super();
        initProperties();
        id = nextId();
    }

    /**
     * Synchronized on the class so concurrent constructors never share an id; ids start at 0 and
     * grow for the life of the class loader.
     */
    private static final synchronized long nextId() {
        return idCounter++;
    }

    /**
     * Gets the unique id of this report.
     * By comparing ids on the report object, you can determine whether these two report can refer to the same report or not.
     *
     * @return the id of this report.
     */
    public long getId() {
        return id;
    }

    /**
     * Set displayName
     */
    @Override
    public void setDisplayName(String sDisplayName) {
        displayName.set(sDisplayName);
    }

    /**
     * Sets the page panel of the report.
     *
     * @param aPage the page panel of this report.
     */
    public void setReportPagePanel(JetRptPagePanel aPage) {
        page = aPage;
    }

    /**
     * Gets the display name of this report.
     * The instance name is used when the display name is empty.
     *
     * @return returns the display name of this report.
     */
    @Override
    public String getDisplayName() {
        // An empty or blank display name is replaced by the instance name and stored, so this
        // getter can change the property; a null value throws here.
        if (displayName.get().trim().length() == 0)
            displayName.set(this.getInstName());
        return displayName.get();
    }

    /**
     * Sets the description of the report.
     *
     * @param value the description of the report
     *
     * @see #getDescription()
     */
    public void setDescription(String value) {
        description.set(value);
    }

    /**
     * Gets the description of the report.
     *
     * @return returns the string of description of the report.
     */
    public String getDescription() {
        return description.get();
    }

    /**
     * Sets the status of the report.
     *
     * @param value the int value of the status.
     */
    public void setStatus(int value) {
        status.set(value);
    }

    /**
     * Gets the status of the report.
     *
     * @return returns the int value of the status.
     */
    public int getStatus() {
        return status.get();
    }

    /**
     * Gets the page mode of the report.
     *
     * @return returns the value of the page mode string,
     *         which can be <code>LOGIC_PAGE</code>
     *         or <code>PHYSICAL_PAGE</code>.
     * @see #setPageMode(String)
     */
    public String getPageMode() {
        return pageMode.toString();
    }

    /**
     * Sets the page mode of the report.
     * <br>The page mode can be <code>LOGIC_PAGE</code>
     * or <code>PHYSICAL_PAGE</code>.
     *
     * @param mode the string value of the page mode.
     */
    public void setPageMode(String mode) {
        pageMode.set(mode);
    }

    /**
     * Gets all the opened views on the report.
     * <br>Only the opened views on this report is returned.
     * <br>Returns null if the report has no view list.
     *
     * @return returns the string array of the opened views.
     */
    public String[] getOpenedViewNames() {
        JetRptViews views = getViews();
        if (views == null) {
            return null;
        }
        return views.getOpenedViewNames();
    }

    /**
     * Sets the type of the report.
     * The type can be <code>TYPE_EMBED</code>
     * or <code>TYPE_LINK</code>.
     *
     * @param value the int constants of the type of the report.
     *
     * @see #getType()
     */
    public void setType(int value) {
        type.set(value);
    }

    /**
     * Gets the type of the report.
     * The type can be <code>TYPE_EMBED</code>
     * or <code>TYPE_LINK</code>.
     *
     * @return returns int value of the type of the report.
     *
     * @see #setType(int)
     */
    public int getType() {
        return type.get();
    }

    /**
     * Gets the rptbody object from the report.
     */
    public JetRptReportBody getRptBody() {
        Vector vec = this.getChildren();
        JetRptObject jroTmp = null;
        for (int i = 0; i < vec.size(); i++) {
            jroTmp = (JetRptObject) vec.elementAt(i);
            if (jroTmp instanceof JetRptReportBody) {
                return (JetRptReportBody) jroTmp;
            }
        }
        return null;
    }

    /**
     * Gets the mode container from the report.
     */
    @Override
    public JetRptModeContainer getModeContainer() {
        Vector vec = this.getChildren();
        JetRptObject jroTmp = null;
        for (int i = 0; i < vec.size(); i++) {
            jroTmp = (JetRptObject) vec.elementAt(i);
            if (jroTmp instanceof JetRptModeContainer) {
                return (JetRptModeContainer) jroTmp;
            }
        }
        return null;
    }

    /**
     * Gets all the built-in filter controls on this report.
     *
     * @return returns the list of JetRptFilterControl objects.
     */
    public List getBuildInFilterControls() {
        List ret = new Vector();
        // Only the first filter control container child is used.
        Iterator lit = this.getChildren().listIterator();
        JetRptBnFilterCtrlContainer oRptBFCCMain = null;
        while (lit.hasNext()) {
            Object oCon = lit.next();
            if (oCon instanceof JetRptBnFilterCtrlContainer) {
                oRptBFCCMain = (JetRptBnFilterCtrlContainer) oCon;
                break;
            }
        }
        if (oRptBFCCMain == null)
            return ret;
        Iterator controlIter = (oRptBFCCMain.getChildren()).listIterator();
        while (controlIter.hasNext()) {
            // Every child of the container must be a filter control, or the cast throws.
            ret.add((JetRptFilterControl) controlIter.next());
        }

        return ret;
    }

    public JetRptBnFilterCtrlContainer getBuildInFilterCtrlContainer() {
        Iterator lit = this.getChildren().listIterator();
        JetRptBnFilterCtrlContainer oRptBFCCMain = null;
        while (lit.hasNext()) {
            Object oCon = lit.next();
            if (oCon instanceof JetRptBnFilterCtrlContainer) {
                oRptBFCCMain = (JetRptBnFilterCtrlContainer) oCon;
                break;
            }
        }
        return oRptBFCCMain;
    }

    /**
     * Gets the action container from the report.
     */
    @Override
    public JetRptActionContainer getActionContainer() {
        Vector vec = this.getChildren();
        JetRptObject jroTmp = null;
        for (int i = 0; i < vec.size(); i++) {
            jroTmp = (JetRptObject) vec.elementAt(i);
            if (jroTmp instanceof JetRptActionContainer) {
                return (JetRptActionContainer) jroTmp;
            }
        }
        return null;
    }

    /**
     * Get all geometry objects from the body.
     */
    public Vector getBodyObjs() {
        Vector vec = new Vector();
        JetRptReportBody jrrBody = this.getRptBody();
        // Throws NullPointerException when the report has no body child.
        Vector vecBody = jrrBody.getChildren();
        for (int i = 0; i < vecBody.size(); i++) {
            Object olChile = vecBody.elementAt(i);
            if (olChile instanceof JetRptGeometryObject) {
                vec.addElement(olChile);
            }
        }

        return vec;
    }

    /**
     * Adds a view into this report.
     * Returns null if the report has no view list.
     *
     * @param view JetRptView
     */
    public JetRptView addView(JetRptView view) {
        JetRptViews views = getViews();
        if (views == null) {
            return null;
        }

        return views.addRptView(view);
    }

    /**
     * Removes a view from the report.
     *
     * @param aView name of the view.
     * @return the view object which is to be deleted.
     */
    public JetRptView removeView(String aView) {
        JetRptViews views = getViews();
        if (views == null) {
            return null;
        }

        return views.removeView(aView);

    }

    /**
     * Gets view list child.
     */
    public JetRptViews getViews() {
        Vector vec = this.getChildren();
        JetRptObject jroTmp = null;
        for (int i = 0; i < vec.size(); i++) {
            jroTmp = (JetRptObject) vec.elementAt(i);
            if (jroTmp instanceof JetRptViews) {
                return (JetRptViews) jroTmp;
            }
        }
        return null;
    }

    /**
     * Gets the current view name.
     * <br>Returns null for no current view name.
     *
     * @return the current view name.
     *
     * @see #setCurViewName(String)
     */
    public String getCurViewName() {
        JetRptViews views = getViews();
        if (views == null) {
            return null;
        }

        return views.getCurViewName();
    }

    /**
     * Sets the current view name on the report.
     * <br>The method does nothing if there is no view on the
     * report.
     *
     * @param viewName current view name on the report.
     */
    public void setCurViewName(String viewName) {
        JetRptViews views = getViews();
        if (views == null) {
            return;
        }

        views.setCurrentViewName(viewName);
    }

    /**
     * Gets all the view names on the report.
     * <br>Returns null if the report has no view list.
     *
     * @return the string array of the view names.
     */
    public String[] getAllViewName() {
        JetRptViews views = getViews();
        if (views == null) {
            return null;
        }
        return views.getAllViewNames();
    }

    /**
     * Gets the rptview object of the current view.
     * Returns null when there is no view found on this report.
     * @return returns the JetRptView object which is the current view.
     */
    public JetRptView getCurrentViewObject() {
        JetRptViews views = getViews();
        if (views == null) {
            return null;
        }
        return views.getCurRptView();
    }

    /**
     * Gets the view object for the appointed view name.
     *
     * @param aViewName the name of the view
     *
     * @return JetRptView object.
     */
    public JetRptView getViewObject(String aViewName) {
        JetRptViews views = getViews();
        if (views == null) {
            return null;
        }

        return views.getRptView(aViewName);
    }

    /**
     * Gets the report according to the name of the current view.
     *
     * @see #getCurViewName()
     * @return returns the report with the specified name.
     */
    protected JetRptReport getCurrentView() {
        return getView(getCurViewName());
    }

    /**
     * Gets the report according to the name of the specified view.
     * This method also applies the given css style properties to the report.
     *
     * @param viewName the name of the view.
     *
     * @param defaultCSSStyleProperties the css style properties to apply.
     * @param cssStyleException whether the view properties are applied to the report.
     * @see #getView(String)
     * @return returns the report for the specified view.
     */
    protected JetRptReport getView(String viewName, String defaultCSSStyleProperties, boolean cssStyleException) {
        // The boolean passed on here is the flag to apply view properties, whatever its parameter
        // name says.
        JetRptReport view = getView(viewName, cssStyleException);
        // A null, empty or blank style string leaves the view unstyled.
        if (defaultCSSStyleProperties != null && defaultCSSStyleProperties.trim().length() != 0) {
            CSSHandler cssHandler = null;
            try {
                cssHandler = new CSSHandler(defaultCSSStyleProperties);
            } catch (JCSSException e) {
                // A style string that fails to parse is only traced; the view is still returned
                // without the style.
                JRLog.trace(3, 3215000, new String[] { defaultCSSStyleProperties });
            }
            if (cssHandler != null)
                cssHandler.applyCSS(view, true);
        }
        return view;
    }

    /**
     * Gets the report according to the name of the specified view.
     * and the view properties to be applied to the report.
     *
     * @param aViewName the name of the view.
     * @return returns the report for the specified view.
     * @see #getView(String, boolean)
     *
     */
    protected JetRptReport getView(String aViewName) {
        return getView(aViewName, true);
    }

    /**
     * Gets the report according to the name of the specified view.
     * and the view properties to be applied to the report.
     *
     * @param aViewName the name of the view.
     * @param applyViewProperties apply the properties of the view on the report.
     * @return returns this report, or null if the view is missing or closed.
     */
    protected JetRptReport getView(String aViewName, boolean applyViewProperties) {
        if (JRLog.isTrace(6))
            JRLog.trace(6, "getView begin....viewName: " + aViewName + "applyViewProperties: " + applyViewProperties
                    + " applyedViewName:" + this.appliedViewName);
        JetRptReport report = this;
        JetObject root = JetObject.getRoot(report);
        // The object tree is finished with afterNewTree before view properties are applied, but
        // only if the root has not yet been initialized.
        if (root != null && !root.isAfterInit()) {
            JetObject.afterNewTree(root);
        }
        // View properties are applied only once per report: after appliedViewName is set, later
        // calls with any view name skip this block and return the report as already configured.
        if (applyViewProperties && appliedViewName == null) {
            if (JRLog.isTrace(6))
                JRLog.trace(6, "Apply view property begin....");
            // getViews() may return null, and then this line throws NullPointerException; callers
            // need a report with a view list when applying properties.
            JetRptView viewObject = report.getViews().getRptView(aViewName);
            if (viewObject == null) {
                return null;
            }

            int tmpStatus = viewObject.getStatus();
            // A closed view yields null and leaves appliedViewName unset, so a later call may
            // still apply another view.
            if (tmpStatus == STATUS_CLOSE) {
                return null;
            }
            report.setPageMode(viewObject.getPageMode());
            // The report takes the view's page index property object itself, not a copy of its
            // value.
            report.currentPageIndex = viewObject.currentPageIndex;
            ViewLogic vLogic = ObjectLogicFactory.getViewLogic();
            vLogic.applyViewCompProps(vLogic.getViewCompProps(report, aViewName));
            if (JRLog.isTrace(6))
                JRLog.trace(6, "Apply view property end.");
            if (JRLog.isTrace(6))
                JRLog.trace(6, "Merge render property begin....");
            vLogic.mergeRenderProperty(report);
            if (JRLog.isTrace(6))
                JRLog.trace(6, "Merge render property end.");
            // Set only after all properties are applied and merged, so an exception before this
            // point leaves the report unmarked.
            appliedViewName = aViewName;
        }

        // Marked as a view report even when no properties were applied, so deepDup later merges
        // render properties into copies.
        viewReport = true;
        if (JRLog.isTrace(6))
            JRLog.trace(6, "getView end.");
        return report;
    }

    /**
     * Return the name for the report on runtime.
     * @return returns the name for this report on runtime.
     */
    public synchronized String getRuntimeReportAlias() {
        return runtimeReportAlias;
    }

    /**
     * Set the name for the report on runtime.
     * @param value the name for this report on runtime.
     */
    public synchronized void setRuntimeReportAlias(String value) {
        runtimeReportAlias = value;
    }

    /**
     * get resource path, falling back to the universe path when none is set.
     */
    public String getResourcePath() {
        // An explicitly set resource path wins; otherwise the universe path of the containing
        // report set is used, and null when there is none.
        if (resourcePath != null)
            return resourcePath;
        return getUniversePath();
    }

    public String getUniversePath() {
        JetRptReportSet set = getReportset();
        if (set != null)
            return set.getUniversePath();
        return null;
    }

    public JetUUniverse getUniverse() {
        JetRptReportSet set = getReportset();
        if (set != null)
            return set.getUniverse();
        return null;
    }

    /**
     * set resource path.
     * @param resourcePath the resource path
     */
    public void setResourcePath(String resourcePath) {
        this.resourcePath = resourcePath;
    }

    /**
     * The static method to get the report from the descendant of the report.
     * @param jo the descendant of the report.
     * @return the report contains the jetObject.
     */
    public static JetRptReport getReport(JetObject jo) {
        JetRptReportPanel rp = JetRptReportPanel.getReportPanel(jo);
        if (rp instanceof JetRptReport) {
            return (JetRptReport) rp;
        }
        return null;
    }

    /**
     * Gets the report set containing this report. This may be null.
     */
    public JetRptReportSet getReportset() {
        // The cached report set is preferred; otherwise the tree root is used when it is a report
        // set.
        if (reportset != null)
            return reportset;
        JetObject root = JetObject.getRoot(this);
        if (root instanceof JetRptReportSet)
            return (JetRptReportSet) root;
        return null;
    }

    /**
     * To indicate whether this report is a demo sample report.
     */
    public boolean isDemoSample() {

        JetRptReportSet set = getReportset();
        if (set != null) {
            return set.isDemoSample();
        }
        return false;
    }

    @Override
    public boolean isKeyChanged() {
        // Evaluation builds always report the key as changed; virtual licences treat only demo
        // samples as unchanged.
        if (ReportEnv.isEvaluation())
            return true;
        if (ReportEnv.isVirtualLicence()) {
            return !isDemoSample();
        }
        return super.isKeyChanged();
    }

    /**
     * set report set which contains this report.
     * @param rptset the report set
     */
    public void setReportset(JetRptReportSet rptset) {
        this.reportset = rptset;
    }

    /**
     * Clear memory to suite resource management.
     */
    public void clearReport() {
        JRLog.trace(4, "Clear memory for the report .");

        // Dropping the manager lets getConditionalFormattingManager rebuild it on next use.
        if (conditionalFormattingManager != null) {
            JRLog.trace(6, "Clear memory for the report's condition formatting manager....");
            conditionalFormattingManager = null;
        } else {
            JRLog.trace(6, "Clear memory for the report without condition formatting manager");
        }
        clearMem();
    }

    /**
     * @see jet.report.JetRptReportPanel#destory()
     */
    @Override
    public void destory() {
        super.destory();
        // The cached report set is cleared after the base teardown so this report no longer holds
        // its container.
        reportset = null;
    }

    /**
     * Gets available report parameter names that apply to this report.
     * Keeps the existing sort parameters at the beginning of the vector.
     * @return A vector of strings, which are the appliable parameter names.
     */
    @Override
    public Vector getSortParameters() {
        Hashtable rawParams = ObjectLogicFactory.getReportLogic().getParameters(this, true);
        JetVector sortParams = (JetVector) nameToProperty("SortParameter");
        if (rawParams != null) {
            if (sortParams.get().size() != 0) {
                // remove non-existing sort params
                Vector sortParamsVector = (Vector) sortParams.get().clone();
                // The parameter table is cloned before entries are removed, so the table returned
                // by the report logic is left unchanged.
                rawParams = (Hashtable) rawParams.clone();
                int cap = sortParamsVector.size();
                // Walks the saved sort parameters from the end so removeElementAt does not shift
                // the entries still to be visited.
                for (int i = --cap; i >= 0; --i) {
                    Object objForRemove = sortParamsVector.elementAt(i);
                    // Lookup uses the upper-cased name, while the remove below uses the name as
                    // stored; a sort parameter whose stored case differs is kept in the order but
                    // is not removed from the raw table.
                    if (rawParams.get(((String) objForRemove).toUpperCase()) == null) {
                        sortParamsVector.removeElementAt(i);
                    } else {
                        rawParams.remove(objForRemove);
                    }
                }
                // Sort parameters that still exist are re-added first, in their earlier order, so
                // they stay at the front; the loop after this appends the remaining parameters in
                // hash-table order.
                sortParams.clear();
                for (int i = 0; i < sortParamsVector.size(); i++) {
                    addParameter((String) sortParamsVector.elementAt(i));
                }
            }
            for (Enumeration e = rawParams.keys(); e.hasMoreElements();) {
                addParameter(((ParamDesc) rawParams.get(e.nextElement())).getName());
            }
        }
        // A copy is returned so callers cannot change the stored sort parameter list.
        return (Vector) sortParams.get().clone();
    }

    /**
     * Gets a vector of group panels.
     */
    @Override
    public Vector getGroupPanels() {
        Vector vec = new Vector();
        TreeIterater walker = new TreeIterater(this, false);
        JetObject obj;
        while ((obj = (JetObject) walker.next()) != null) {
            // The report itself is excluded, since it is also a group panel and the walker may
            // return it.
            if (obj instanceof JetRptGroupPanel && !(obj instanceof JetRptReport)) {
                vec.add(obj);
            }
        }
        return vec;
    }

    /**
     * Gets a vector of group panels that are parallel with the report panel.
     */
    @Override
    public Vector getParallelGroupPanels() {
        Vector vec = new Vector();
        TreeIterater walker = new TreeIterater(this, false);
        JetObject obj;
        while ((obj = (JetObject) walker.next()) != null) {
            if (obj instanceof JetRptGroupPanel && !(obj instanceof JetRptReport)) {
                vec.add(obj);
            }
        }
        return vec;
    }

    /**
     * Gets report's style name.
     * @return Returns the appliedStyle.
     */
    public String getAppliedStyle() {
        return appliedStyle;
    }

    /**
     * Set report's style name.
     * @param appliedStyle The appliedStyle to set.
     */
    public void setAppliedStyle(String appliedStyle) {
        this.appliedStyle = appliedStyle;
    }

    /**
     * This function will return the used datasets of this report.
     * Datasets of data containers that inherit their data are skipped.
     */
    public List getUsedDataSet() {
        List ret = new Vector();
        TreeIterater walker = new TreeIterater(this, false);
        JetObject obj;
        while ((obj = (JetObject) walker.next()) != null) {
            if (obj instanceof JetRptDataContainer) {
                JetRptDataContainer jrdc = (JetRptDataContainer) obj;

                DataSet dataset = (DataSet) jrdc.dataSet.getObject();
                // Containers that inherit their data are skipped, and each data set is listed
                // once, in the order first met.
                if (!jrdc.dataInherit.get() && dataset != null && !ret.contains(dataset)) {
                    ret.add(dataset);
                }
            }
        }
        return ret;
    }

    private static HashMap cachedIndecialMap = null;

    /**
     * getIndecialMap
     */
    @Override
    public HashMap getIndecialMap() {
        if (cachedIndecialMap == null) {
            synchronized (this.getClass()) {
                if (cachedIndecialMap == null) {
                    HashMap map = new HashMap();
                    HashMap oldMap = super.getIndecialMap();
                    map.putAll(oldMap);
                    // indices of this class continue after those of the base class
                    int indecial = oldMap.size();
                    map.put("StyleGroupOfPS", new Integer(indecial++));
                    map.put("PrecisionSensitive", new Integer(indecial++));
                    map.put("PortletReport", new Integer(indecial++));
                    map.put("StyleGroupOfRTF", new Integer(indecial++));
                    map.put("type", new Integer(indecial++));
                    map.put("StyleGroupOfExcel", new Integer(indecial++));
                    map.put("currentPageIndex", new Integer(indecial++));
                    map.put("IsColumned", new Integer(indecial++));
                    map.put("status", new Integer(indecial++));
                    map.put("pageMode", new Integer(indecial++));
                    map.put("StyleGroupOfHTML", new Integer(indecial++));
                    map.put("StyleGroupOfText", new Integer(indecial++));
                    map.put("StyleGroupOfPDF", new Integer(indecial++));
                    map.put("StyleGroupOfRST", new Integer(indecial++));
                    map.put("description", new Integer(indecial++));
                    map.put("StyleGroupOfXML", new Integer(indecial++));
                    map.put("InitReportCube", new Integer(indecial++));
                    map.put("StyleGroupOfFax", new Integer(indecial++));
                    map.put("StyleGroupOfDHTML", new Integer(indecial++));
                    map.put("SheetName", new Integer(indecial++));
                    map.put("ExportFormat", new Integer(indecial++));
                    cachedIndecialMap = map;
                }
            }
        }
        return cachedIndecialMap;
    }

    /**
     * Initializes the properties.
     */
    private void initProperties() {
        pageMode = new JetEnumeration(this, "pageMode", 73);
        description = new JetString(this, "description");
        status = new JetNumber(this, "status", 0);
        type = new JetNumber(this, "type", 0);
        currentPageIndex = new JetNumber(this, "currentPageIndex");
        isColumned = new JetBoolean(this, "IsColumned");
        sheetName = new JetString(this, "SheetName");
        precisionSense = new JetBoolean(this, "PrecisionSensitive", false);
        stlGrpOfDHTML = new JetStringList(this, "StyleGroupOfDHTML");
        stlGrpOfRST = new JetStringList(this, "StyleGroupOfRST");
        stlGrpOfHTML = new JetStringList(this, "StyleGroupOfHTML");
        stlGrpOfExcel = new JetStringList(this, "StyleGroupOfExcel");
        stlGrpOfPDF = new JetStringList(this, "StyleGroupOfPDF");
        stlGrpOfText = new JetStringList(this, "StyleGroupOfText");
        stlGrpOfRTF = new JetStringList(this, "StyleGroupOfRTF");
        stlGrpOfXML = new JetStringList(this, "StyleGroupOfXML");
        stlGrpOfPS = new JetStringList(this, "StyleGroupOfPS");
        stlGrpOfFax = new JetStringList(this, "StyleGroupOfFax");
        initRptCube = new JetBoolean(this, "InitReportCube");
        portletReport = new JetBoolean(this, "PortletReport", false); // false as default.

        // Page mode starts at index 1 of its enumeration and export format at 0, which
        // getExportFormat treats as no format.
        pageMode.set(new Integer(1));
        // These export settings are marked so that other objects cannot change them.
        stlGrpOfDHTML.setCanChangeByOthers(false);
        stlGrpOfRST.setCanChangeByOthers(false);
        stlGrpOfHTML.setCanChangeByOthers(false);
        stlGrpOfExcel.setCanChangeByOthers(false);
        stlGrpOfPDF.setCanChangeByOthers(false);
        stlGrpOfText.setCanChangeByOthers(false);
        stlGrpOfRTF.setCanChangeByOthers(false);
        stlGrpOfXML.setCanChangeByOthers(false);
        stlGrpOfPS.setCanChangeByOthers(false);
        stlGrpOfFax.setCanChangeByOthers(false);

        initRptCube.setCanChangeByOthers(false);
        portletReport.setCanChangeByOthers(false);
        sheetName.setCanChangeByOthers(false);

        exportFormat = new JetEnumeration(this, "ExportFormat", 105);
        exportFormat.setCanChangeByOthers(false);
        exportFormat.set(new Integer(0));

    }

    /**
     * Describes the property groups and property names that belong to each group.
     */
    private static final HashVector propGrpsDesc = new HashVector(5);
    static {
        Vector v = null;
        String s = null;

        s = "DataBuffer";
        v = new Vector(0);
        propGrpsDesc.put(s, v);

        s = "ResultBuffer";
        v = new Vector(1);
        v.add("ResultBufferSize");
        propGrpsDesc.put(s, v);

        s = "Data";
        v = new Vector(1);
        v.add("InitReportCube");
        propGrpsDesc.put(s, v);

        s = "Others";
        v = new Vector(12);
        v.add("AppletWidth");
        v.add("AppletHeight");
        v.add("PageBackground");
        v.add("BeforeRun");
        v.add("AfterRun");
        v.add("AfterInitParameter");
        v.add("ShowSubHeaderFooter");
        v.add("EmbeddedFonts");
        v.add("StyleGroup");
        v.add("NoTempFile");
        v.add("ImportJavaScript");
        v.add("PrecisionSensitive");
        v.add("PortletReport");
        propGrpsDesc.put(s, v);

        s = "Excel";
        v = new Vector(5);
        v.add("ExcelBufferSize");
        v.add("RowsPerSheet");
        v.add("ColumnWidthList");
        v.add("FastPass");
        v.add("Columned");
        v.add("SheetName");
        propGrpsDesc.put(s, v);

        s = "StyleGroupOnExport";
        v = new Vector(10);
        v.add("StyleGroupOfDHTML");
        v.add("StyleGroupOfRST");
        v.add("StyleGroupOfHTML");
        v.add("StyleGroupOfExcel");
        v.add("StyleGroupOfPDF");
        v.add("StyleGroupOfText");
        v.add("StyleGroupOfRTF");
        v.add("StyleGroupOfXML");
        v.add("StyleGroupOfPS");
        v.add("StyleGroupOfFax");
        propGrpsDesc.put(s, v);

        s = "General";
        v = new Vector(1);
        // The vector is stored first and filled after; the group still holds "ExportFormat"
        // because the map keeps the same vector.
        propGrpsDesc.put(s, v);
        v.add("ExportFormat");
    }

    /**
     * Returns the property group description, or null if the report is not editable.
     */
    @Override
    public HashVector getPropGrpsDesc() {
        // Non-editable reports expose no property groups.
        if (bEditable) {
            return propGrpsDesc;
        }
        return null;
    }

    /** 
     * maintains all the datasets & conditionalformatlist binded on this report for conditional formatting. 
     */
    private ConditionalFormattingManager conditionalFormattingManager = null;

    /** 
     * Gets the conditionalFormattingManager binded to this report, creating it on first use.
     */
    @Override
    public synchronized ConditionalFormattingManager getConditionalFormattingManager() {
        // The manager is built lazily under the report lock; clearReport and
        // clearConditionalFormattingManager drop it so the next call rebuilds it from the current
        // format lists.
        if (this.conditionalFormattingManager == null) {
            this.conditionalFormattingManager = new ConditionalFormattingManager(this);
            Vector allSets = getConditionalFormatSet().getChildren();
            for (int i = 0; i < allSets.size(); i++) {
                JetRptConditionalFormatList crcfl = (JetRptConditionalFormatList) allSets.get(i);
                // Only the first referenced object of each format list supplies the data set; a
                // list with no referenced objects throws here.
                ConditionalFormatable cfable = (ConditionalFormatable) crcfl.getRefObjects().get(0);
                JetRptDataSet jrds = cfable.getDataSet();
                if (jrds != null) {
                    // Compile units are keyed by the data source name of that object's data set;
                    // objects without a data set are logged and skipped.
                    conditionalFormattingManager.addCompileUnit(cfable, jrds.getDataSourceName(), crcfl);
                } else if (JRLog.isError(3))
                    JRLog.error(
                        3,
                        "[ConditionalFormat]" + cfable + " do not has dataset, so skip conditional formatting defined on it.");
            }
            // A full recompile is forced only when compiled formula classes already exist as
            // children.
            if (getConditionalFormatClassSet().getChildren().size() > 0)
                this.conditionalFormattingManager.forceRecompile(false);
        }
        return this.conditionalFormattingManager;
    }

    /** 
     * Clears the conditionalFormattingManager binded to this report.
     */
    public final synchronized void clearConditionalFormattingManager() {
        if (this.conditionalFormattingManager != null) {
            this.conditionalFormattingManager = null;
        }
    }

    public final synchronized void compileConditionalFormatFormula() throws IOException {
        this.getConditionalFormattingManager().compileCfFormula();
    }

    @Override
    public final synchronized JetRptConditionalFormatSet getConditionalFormatSet() {
        Vector cmps = getChildren();
        for (int i = 0; i < cmps.size(); i++) {
            Object cmp = cmps.get(i);
            if (cmp instanceof JetRptConditionalFormatSet) {
                return (JetRptConditionalFormatSet) cmp;
            }
        }
        // maybe there are not any, we add one for it, in order to make any operation safe.
        JetRptConditionalFormatSet result = new JetRptConditionalFormatSet();
        ObjectLogicFactory.getBasicComponentLogic().add(this, result);
        return result;
    }

    @Override
    public final synchronized JetRptReportFormulaClassSet getConditionalFormatClassSet() {
        Vector cmps = getChildren();
        for (int i = 0; i < cmps.size(); i++) {
            Object cmp = cmps.get(i);
            if (cmp instanceof JetRptReportFormulaClassSet) {
                return (JetRptReportFormulaClassSet) cmp;
            }
        }
        JetRptReportFormulaClassSet result = new JetRptReportFormulaClassSet();
        ObjectLogicFactory.getBasicComponentLogic().add(this, result);
        return result;
    }

    @Override
    public final synchronized JetRptReportUFormulaSet getUFormulaSet(String dataSourceName) {
        Vector cmps = getChildren();
        for (int i = 0; i < cmps.size(); i++) {
            Object cmp = cmps.get(i);
            if (cmp instanceof JetRptReportUFormulaSet
                && ((JetRptReportUFormulaSet) cmp).getDataSourceName().equals(dataSourceName))
                return (JetRptReportUFormulaSet) cmp;
        }
        // A formula set is kept per data source name; a missing one is created and added, so
        // repeated calls with one name share a set.
        JetRptReportUFormulaSet result = new JetRptReportUFormulaSet(dataSourceName);
        ObjectLogicFactory.getBasicComponentLogic().add(this, result);
        return result;
    }

    /**
     * Called before report is saved.
     * Compiles the conditional format formulas.
     * @see jet.controls.JetObject#beforeSave()
     */
    @Override
    public void beforeSave() {
        super.beforeSave();
        // A compile failure is logged and does not stop the save.
        try {
            compileConditionalFormatFormula();
        } catch (IOException e) {
            JRLog.error(2, e);
        }
    }

    /**
     * @return Returns the viewReport.
     */
    public boolean isViewReport() {
        return viewReport;
    }

    /**
     * return the real export format.
     * 0 means null.
     */
    public int getExportFormat() {
        return exportFormat.intValue();
    }

    /**
     * Gets the properties of the export option in this report.
     * @return Hashtable
     */
    public Hashtable getExportOptionProperties() {
        int iFormat = getExportFormat();
        // Format 0 means no export format, so no option is looked up even if an ExportOption child
        // exists.
        if (iFormat == 0) {
            return null;
        }

        ExportOption expOption = this.getExportOption();
        if (expOption != null) {
            return expOption.getExportOptionProperties();
        } else {
            return null;
        }
    }

    /**
     * Gets the ExportOption directly from the report.
     * @return ExportOption
     */
    public ExportOption getExportOption() {
        int iFormat = getExportFormat();
        if (iFormat == 0) {
            return null;
        }

        Vector children = this.getChildren();
        for (int i = 0; i < children.size(); i++) {
            // The first ExportOption child is returned.
            if (children.get(i) instanceof ExportOption) {
                return (ExportOption) children.get(i);
            }
        }
        return null;
    }

    @Override
    public JetObject dup() {
        // Traced at level 6 only; the string is still built on every call.
        JRLog.trace(6, "xxxxxxxxxxx  The dup report is :" + this + "hashcode :  " + this.hashCode());
        // The runtime-only fields are not properties, so they are copied by hand after the base
        // copy.
        JetRptReport report = (JetRptReport) super.dup();
        report.appliedViewName = this.appliedViewName;
        report.viewReport = this.viewReport;
        report.reportset = this.reportset;
        report.runtimeReportAlias = this.runtimeReportAlias;
        report.resourcePath = this.resourcePath;
        return report;
    }

    @Override
    public JetObject deepDupWithoutCopyProperties(Hashtable table, Hashtable pTable, boolean neverCopyProperties, boolean pUsedToSave) {
        JRLog.trace(6, "xxxxxxxxxxx The deepDupWithoutCopyProperties report is :" + this + "hashcode :  " + this.hashCode());
        JetRptReport report =
            (JetRptReport) super.deepDupWithoutCopyProperties(table, pTable, neverCopyProperties, pUsedToSave);
        report.appliedViewName = this.appliedViewName;
        report.viewReport = this.viewReport;
        report.reportset = this.reportset;
        report.runtimeReportAlias = this.runtimeReportAlias;
        report.resourcePath = this.resourcePath;
        return report;
    }
    
    @Override
    public JetRptReport deepDup(boolean usedToSave, boolean resetObjId) {
        JetRptReport report = (JetRptReport) super.deepDup(usedToSave, resetObjId);
        // Copies of a view report get the render properties merged again, because the base deep
        // copy does not carry that merged state.
        if (viewReport)
            ObjectLogicFactory.getViewLogic().mergeRenderProperty(report);
        return report;
    }

    /**
     * @return Returns the iRptBody.
     */
    @Override
    public IRptBody getIRptBody() {
        return getRptBody();
    }

    /**
     * Remove all JetUFormula and JetRptReportFormulaClassSet
     */
    @Override
    public void removeAllJetUFormulaAndClass() {
        int i = 0;
        Vector result = getChildren();
        // The loop advances i only when the child is kept; after a removal the next child slides
        // into slot i and the bound k shrinks by one, so children are neither skipped nor read
        // past the end.
        for (int k = result.size(); i < k;) {
            Object obj = result.get(i);

            if (obj instanceof JetRptReportUFormulaSet) {
                ObjectLogicFactory.getBasicComponentLogic().remove((JetRptReportUFormulaSet) obj);
                k--;
            } else if (obj instanceof JetRptReportFormulaClassSet) {
                ObjectLogicFactory.getBasicComponentLogic().remove((JetRptReportFormulaClassSet) obj);
                k--;
            } else
                i++;
        }

    }

    /**
     * Get JetRptFlyFormulaSet
     * @param className
     * @param datasourceName
     */
    @Override
    public JetRptFlyFormulaMeasureSet getFlyFormulaMeasureSet(
        String className,
        String datasourceName,
        String rcName,
        String queryName,
        int dataSourceType) {
        List list = this.getChildren();
        for (int i = 0; i < list.size(); i++) {
            Object obj = list.get(i);
            if (obj instanceof JetRptFlyFormulaMeasureSet) {
                JetRptFlyFormulaMeasureSet set = (JetRptFlyFormulaMeasureSet) obj;
                // Names are compared ignoring case, but the data source type must match exactly;
                // any of the stored names being null throws here.
                if (set.getRCName().equalsIgnoreCase(rcName)
                    && set.getQueryName().equalsIgnoreCase(queryName)
                    && set.getDatasourceName().equalsIgnoreCase(datasourceName)
                    && set.getDataSourceType() == dataSourceType) {
                    return set;
                }
            }
        }
        return null;
    }

    @Override
    public void addFlyFormulaMeasureSet(JetRptFlyFormulaMeasureSet set) {
        ObjectLogicFactory.getBasicComponentLogic().add(this, set);
    }

    @Override
    public void removeFlyFormulaMeasureSet(JetRptFlyFormulaMeasureSet set) {
        ObjectLogicFactory.getBasicComponentLogic().remove(set);
    }

    /**
     * Gets the configuration object of the report.
     */
    public JetRptConfig getConfiguration() {
        Vector vec = this.getChildren();
        JetRptObject jroTmp = null;
        for (int i = 0; i < vec.size(); i++) {
            jroTmp = (JetRptObject) vec.elementAt(i);
            if (jroTmp instanceof JetRptConfig) {
                return (JetRptConfig) jroTmp;
            }
        }
        return null;
    }


    /**
     * @return the object of JetRptTitleBar
     */
    public JetRptTitleBar getTitleBar() {
        Vector vec = this.getChildren();
        JetRptObject jroTmp = null;
        for (int i = 0; i < vec.size(); i++) {
            jroTmp = (JetRptObject) vec.elementAt(i);
            if (jroTmp instanceof JetRptTitleBar) {
                return (JetRptTitleBar) jroTmp;
            }
        }
        return null;
    }
}
