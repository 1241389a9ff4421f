/*
 * Holds the root of a report design tree: the report-level properties, the data source, the page
 * panel, the guidelines and the sections, plus bookkeeping used while a report is designed and
 * run. Children enter through add and remove. These send attachable guidelines to their own list,
 * keep the data source first among the children, and raise the level flags when a template object
 * changes. setLevel with RELOAD_DATASOURCE also prepares the data source and notifies registered
 * change listeners. Collectors walk the tree for sections, group panels, database fields and
 * embedded font names, loading referenced subreport files through ReportLoader and recursing into
 * them. A reference count, together with the stand-alone and cached flags, decides when free
 * releases the tree.
 */
package jet.report;

import com.mirevo.util.JRLog;

import java.awt.Color;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Stack;
import java.util.Vector;

import jet.JResource;
import jet.ReportEnv;
import jet.bean.DetailsField;
import jet.connect.DbColDesc;
import jet.controls.JetAttachable;
import jet.controls.JetBoolean;
import jet.controls.JetColor;
import jet.controls.JetContainable;
import jet.controls.JetMultiSel;
import jet.controls.JetNumber;
import jet.controls.JetObject;
import jet.controls.JetProperty;
import jet.controls.JetRootable;
import jet.controls.JetString;
import jet.controls.JetStringList;
import jet.controls.JetURLCommand;
import jet.controls.JetUnitNumber;
import jet.controls.JetVector;
import jet.exception.UserException;
import jet.formula.ParamDesc;
import jet.jetc.ReadFailureException;
import jet.jetc.ReportLoader;
import jet.log.JRLogger;
import jet.report.paragraph.build.JetRptParaStyleElement;
import jet.report.paragraph.build.JetRptParagraph;
import jet.reportset.DataSet;
import jet.reportset.JetRptQueryDataSet;
import jet.reportset.JetRptReport;
import jet.reportset.JetRptReportSet;
import jet.rptservice.util.ReportTools;
import jet.udos.JHyperLinkTmpl;
import jet.udos.JRotatorTemplate;
import jet.universe.JetUHierDataSource;
import jet.universe.JetUQueriable;
import jet.universe.JetUUniverse;
import jet.util.HashVector;

public class JetRptReportPanel extends JetRptGroupPanel
		implements JetRootable {
	/**
	 * Reset to the same value by afterInit, so a loaded report reports this version again once
	 * initialised; setVersion can override it afterwards.
	 */
	private int version = 65600;

	public String errorMsg = "";

	private String path = null;

	//
	// Constants.
	//
	public final static String PRINT = "print";
	public final static String PREVIEW = "preview";
	public final static String VIEWER = "viewer";
	public final static String PAGING = "paging";
	public final static String DATABUFFER = "databuffer";
	public final static String FETCHENGINE = "fetchengine";

	//
	// Levels.
	//

	public static final int PAINT = 0;
	/**
	 * Levels are bit flags combined with OR by setLevelWithoutNotify: RECREATE_DATASTREAM is 1,
	 * RELOAD_DATASOURCE is 2 and DATASOURCE_ERROR is 4, so setting 2 and then 1 leaves level 3.
	 * PAINT is 0 and is restored only by clearLevel. A new panel starts at RELOAD_DATASOURCE.
	 */
	public static final int RECREATE_DATASTREAM = 1;
	public static final int RELOAD_DATASOURCE = 2;
	public static final int DATASOURCE_ERROR = 4;

	//
	// Logger.
	//
	private static JRLogger logger = JRLogger.getLogger(JetRptReportPanel.class
			.getName());

	/**
	 * Static, so the names set by changeStyleEditor are shared by every report panel in the
	 * process, not held per instance.
	 */
	static Vector styleNames = new Vector(10);

	// The Level.
	int level = RELOAD_DATASOURCE;

	// The DataSource ref.
	private JetRptDataSource dataSourceRef = null;

	// The page panel.
	protected JetRptPagePanel page = null;

	// The guideline vector.
	private Vector guidelines = new Vector(3);

	// The append table.
	private Hashtable appendTable = null;

	// The naming table.
	private Hashtable namingTable = new Hashtable();

	// The naming counting.
	private Hashtable namingCount = new Hashtable();

	// Parameter Outer
	Hashtable paramOuter;

	// Whether the report runs stand alone
	boolean standAlone = false;

	/**
	 * Counts outstanding refer calls; free lowers it but never below zero, and memory is released
	 * only when it reaches zero.
	 */
	private int refCount = 0;

	// Whether it is cached
	private boolean cached = false;

	public JetString universeName;

	public JetTemplateProperty templateName;

	public JetStringList dataDriver;

	public JetString noRecordTip; // Tip for no record.

	public JetString tplName;

	public JetString groupID;

	public JetString itemID;

	//
	// Root label.
	//

	public JetString rootLabel;

	//
	// Column width list.
	//
	public JetString colWidthList;

	/**
	 * Command properties are created before report properties in the constructor because the later
	 * defaults call methods on these objects, which are null until the two init methods run.
	 */
	public JetBoolean compressIfNoRecord;

	//
	// Applet width
	//
	public JetUnitNumber appletWidth;

	//
	// Applet height
	//
	public JetUnitNumber appletHeight;

	//
	// zipResult: zip the result
	//
	public JetBoolean zipResult;

	//
	// Whether scroll horizontally
	//
	public JetBoolean horizontal;

	//
	// Whether show subreport header footer or not.
	//
	public JetBoolean showSubHeaderFooter;

	//
	// Records per page.
	//    
	public JetNumber recordsPerPage;

	//
	// Max page number
	//
	public JetNumber maxPageNumber;

	// Buffer Size
	public JetNumber resultBufferSize;

	public JetNumber excelBufferSize;

	// Number of rows per sheet
	public JetNumber rowsPerSheet;

	// the report generation key
	public JetNumber key;

	// the report generation restrict condition
	public JetNumber restrict;

	//
	// Maximum number of records to be fetched from the database
	//
	public JetNumber maxRecords;

	public JetBoolean paraListAuto;

	//
	// Style Group
	//
	public JetStringList stlGroup;

	// Command properties.
	//
	// Fast pass option for the excel file.
	//
	public JetBoolean fastPass;

	//
	// Sets with or without column width in the excel file.
	//
	public JetBoolean columned;

	//
	// No temporary file option.
	//
	public JetBoolean noTempFile;

	//
	// Before run command.
	//
	public JetURLCommand beforeRun;

	//
	// After run command.
	//
	public JetURLCommand afterRun;

	//
	// After initial parameters
	//
	public JetURLCommand afterInitParameter;

	//import parameter values
	public JetURLCommand importParamValues;

	//
	// Background color
	//
	public JetColor background;

	public JetBoolean nationalLanguageSupport;

	//sort parameter
	protected JetVector sortParameter;

	public JetBoolean isOlap;

	// Embedded fonts
	public JetMultiSel fontNamess;

	//Import JavaScript files
	public JetString importJavaScript;

	/**
	 * The init methods must run first: every property field is null until initCommandProperties
	 * and initReportProperties construct it, so the set and setCanChangeByOthers calls that follow
	 * would fail without them. The defaults set here repeat the ones already applied at the end of
	 * initReportProperties.
	 */
	public JetRptReportPanel() {
		initCommandProperties();
		initReportProperties();
		compressIfNoRecord.set(false);
		noRecordTip.set("There is no record fetched.");
		templateName.setEditorType(JetProperty.COMBO_EDITOR);
		templateName.set("Normal");
		dataDriver.setCanChangeByOthers(false);
		recordsPerPage.setCanChangeByOthers(false);
		maxPageNumber.setCanChangeByOthers(false);
		rootLabel.setCanChangeByOthers(false);
		maxRecords.setTransient(true);
		appletWidth.set(500);
		appletHeight.set(300);
		colWidthList.setCanChangeByOthers(false);
		showSubHeaderFooter.setCanChangeByOthers(false);
		resultBufferSize.setCanChangeByOthers(false);
	}

	/**
	 * Returns a copy of the sort parameters after refreshing them.
	 */
	public Vector getSortParameters() {
		// The stored list is first reconciled with the parameters the data source currently
		// declares. The clone keeps callers from changing the property's own vector.
		refreshSortParameters();
		return (Vector) sortParameter.get().clone();
	}

	public void setSortParameters(Vector sp) {
		sortParameter.set(sp);
	}

	public void addParameter(String s) {
		// Keeps the list free of duplicates by exact string match, so adding a name twice leaves a
		// single entry.
		if (sortParameter.get().indexOf(s) == -1) {
			sortParameter.add(s);
		}
	}

	public void removeParameter(String s) {
		sortParameter.remove(s);
	}

	/**
	 * Brings the stored sort parameters in line with the data source's parameter table. Stored
	 * names whose upper-cased form is absent from that table are dropped, and the survivors keep
	 * their order. Every parameter still left in the table is then appended through addParameter,
	 * which skips names already present. Example: stored [B, X] against a table holding A and B
	 * gives [B, A]. Working copies of both collections are edited, so neither the property's
	 * vector nor the data source's table is changed in place. Any exception is logged and the list
	 * is left as it was at that point.
	 */
	private void refreshSortParameters() {
		if (dataSourceRef != null) {
			try {
				Hashtable havSortParameters = dataSourceRef.prepareParameter();

				if (havSortParameters != null) {

					Vector sortVector = sortParameter.get();
					if (sortParameter.get().size() != 0) { // if there are
						// stored sort parameters
						sortVector = (Vector) sortVector.clone();
						havSortParameters = (Hashtable) havSortParameters
								.clone();

						// Walks backwards so removeElementAt does not shift the indices of
						// elements still to be visited.
						int i = sortVector.size();
						while (--i >= 0) {
							Object parm = sortVector.elementAt(i);
							if (havSortParameters.get(((String) parm)
									.toUpperCase()) == null) {
								sortVector.removeElementAt(i);
							} else {
								havSortParameters.remove(parm);
							}
						}
						//load the SortParameter
						sortParameter.clear();
						for (int ix = 0; ix < sortVector.size(); ix++) {
							addParameter((String) sortVector.elementAt(ix));
						}
					}
					// Appends parameters that were not stored before; with an empty stored list,
					// this is the only step and every declared parameter is added.
					Enumeration enume = havSortParameters.keys();
					while (enume.hasMoreElements()) {
						ParamDesc pd = (ParamDesc) havSortParameters
								.get(enume.nextElement());
						addParameter(pd.getName());
					}
				}
			} catch (Exception e) {
				if(logger.isErrorEnabled())
					logger.error("", e);
			}
		}
		return;
	}

	public void setNamingTable(Hashtable nt) {
		namingTable = nt;
	}

	public Hashtable getNamingTable() {
		return namingTable;
	}

	public void setNamingCount(Hashtable nc) {
		namingCount = nc;
	}

	public Hashtable getNamingCount() {
		// Recreated lazily because setNamingCount may have stored null.
		if (namingCount == null) {
			namingCount = new Hashtable();
		}

		return namingCount;
	}

	/**
	 * Static: replaces the combo editor choices for the template property of all report panels at
	 * once.
	 */
	public static void changeTemplateEditor(Vector editors) {
		JetTemplateProperty.editors = editors;
	}

	/**
	 * Copies the given strings into the shared static styleNames list, replacing its previous
	 * contents; elements must be strings or the cast fails.
	 */
	public void changeStyleEditor(Vector editors) {
		styleNames.removeAllElements();
		int n = editors.size();
		String s = null;
		for (int i = 0; i < n; i++) {
			s = (String) editors.elementAt(i);
			styleNames.addElement(s);
		}
	}

	//
	// Set the specified level.
	//

	public void setLevel(int level) throws UserException {
		// Reloading the data source is the only level that prepares the data source and tells
		// listeners; listeners are called in registration order before the flag is recorded. A
		// UserException from prepareDataSource stops the call before the flag is set.
		if (level == RELOAD_DATASOURCE) {
			if (dataSourceRef != null)
				dataSourceRef.prepareDataSource();

			for (int i = 0; i < changeListeners.size(); i++) {
				((JReportChangeListener) changeListeners.elementAt(i))
						.reportChanged(this);
			}
		}

		setLevelWithoutNotify(level);
	}

	//
	// Set the level without notify.
	//
	public void setLevelWithoutNotify(int level) {
		// OR rather than assignment, so earlier requests are kept until clearLevel resets to
		// PAINT.
		this.level |= level;
	}

	//
	// Returns the level.
	//
	public int getLevel() {
		return level;
	}

	//
	// Clear the level.
	//
	public void clearLevel() {
		level = PAINT;
	}

	//
	// Set the DataSource ref.
	//
	public void setDataSource(JetRptDataSource dataSourceRef) {
		// The old data source is detached first so the children list never holds two data sources.
		if (this.dataSourceRef != null) {
			this.remove(this.dataSourceRef);
		}

		this.dataSourceRef = dataSourceRef;
		// add also records the reference and moves it to index 0 of the children.
		this.add(this.dataSourceRef);

		// Every detail panel found by getDetails is pointed at the new data source so that the
		// sections bind to the same source as the report.
		Vector vecDetailPanel = new Vector();
		getDetails(vecDetailPanel);
		int count = vecDetailPanel.size();
		for (int i = 0; i < count; i++) {
			JetRptDetailPanel detailPanel = (JetRptDetailPanel) vecDetailPanel
					.elementAt(i);
			detailPanel.dataSource.set(dataSourceRef);
		}
	}

	public boolean isBundled() {
		// Throws a NullPointerException when no data source has been set.
		return getDataSource().isBundled();
	}

	//
	// Get the DataSource ref.
	//
	public JetRptDataSource getDataSource() {
		return dataSourceRef;
	}

	//
	// Returns the page panel.
	//
	public JetRptPagePanel getPage() {
		return page;
	}

	//
	// Returns the guideline list.
	//
	public Vector getJetGuidelines() {
		return guidelines;
	}

	//
	// Add the specified object to the specified location.
	//
	public JetObject add(JetObject po) {
		// Guidelines are kept out of the children list: they are stored in the guidelines vector,
		// bound to this panel as their reference object and parented here, and the call returns
		// before the level or section handling below.
		if (po instanceof JetAttachable) {
			JetAttachable ppt = (JetAttachable) po;

			guidelines.addElement(ppt);
			ppt.setRefObj(this);

			po.setParent(this);

			return po;
		}

		JetObject retVal = super.add(po);

		if (po instanceof JetRptPagePanel) {
			page = (JetRptPagePanel) po;

			// The page panel takes its orientation from the Horizontal property at the moment it
			// is added.
			page.setOrientation(horizontal.get());
		} else if (po instanceof JetRptDataSource) {
			dataSourceRef = (JetRptDataSource) po;

			// The DataSource must be the first object.
			Vector vec = getChildren();
			vec.removeElement(retVal);
			vec.insertElementAt(retVal, 0);
		}

		// Change level while source changed.
		if (po instanceof JRObjectTemplate) {
			try {
				setLevel(RECREATE_DATASTREAM);
			} catch (UserException e) {
				JRLog.trace(6, 6200001, e);
			}
		}

		// Horizontal reports give section width edit flag 2 and height 0, vertical reports the
		// reverse, so only one dimension of a section is marked for editing.
		if (po instanceof JetRptSection) {
			((JetRptSection) po).width.setEditFlag(horizontal.get() ? 2 : 0);
			((JetRptSection) po).height.setEditFlag(horizontal.get() ? 0 : 2);
		}

		return retVal;
	}

	//
	// Remove the specified object.
	//
	public JetObject remove(JetObject po) {
		// The parent is cleared for every object, guideline or not. Non-guidelines are removed
		// straight from the children list, and the cached page and dataSourceRef fields are left
		// pointing at the removed object.
		po.setParent(null);

		if (po instanceof JetAttachable) {
			JetAttachable ppt = (JetAttachable) po;

			guidelines.removeElement(ppt);

			ppt.setRefObj(null);
		} else
			children.removeElement(po);

		// Change level while source changed.
		if (po instanceof JRObjectTemplate) {
			try {
				setLevel(RECREATE_DATASTREAM);
			} catch (UserException e) {
				JRLog.trace(6, 6200001, e);
			}
		}

		return po;
	}

	//
	// Set the specified page panel.
	//
	public void setPage(JetRptPagePanel page) {
		// Appends to the children list directly, bypassing add, so no orientation or level
		// handling happens.
		this.page = page;
		children.addElement(page);
	}

	//
	// Show the specified registered object
	//
	public void show(boolean region) {
	}

	//
	// Get the all sections under the report.
	//
	public Vector getSections() {
		Vector vec = new Vector();
		collectSections(this, vec);

		return vec;
	}

	/**
	 * Builds sections in layout order for one container: all header panels first, then nested
	 * break containers expanded recursively with detail panels in child order, and all footer
	 * panels last. Example: children [Footer, Group(Header2, Detail, Footer2), Header] give
	 * Header, Header2, Detail, Footer2, Footer.
	 */
	private static void collectSections(JetRptBreakContainer breaker, Vector list) {
		Vector vec = breaker.getChildren();
		Object po = null;

		int size = vec.size();
		for (int i = 0; i < size; ++i) {
			po = vec.elementAt(i);

			if (po instanceof JetRptHeaderPanel) {
				list.addElement(po);
			}

		}

		for (int i = 0; i < size; ++i) {
			po = vec.elementAt(i);

			if (po instanceof JetRptBreakContainer)
				collectSections((JetRptBreakContainer) po, list);
			else if (po instanceof JetRptDetailPanel)
				list.addElement(po);
		}

		for (int i = 0; i < size; ++i) {
			po = vec.elementAt(i);

			if (po instanceof JetRptFooterPanel) {
				list.addElement(po);
			}
		}
	}

	//
	// If there is a group panel in the security status.
	//
	public boolean isSecurity() {
		// Checks group panels from the deepest one outwards and stops at the first that reports
		// security.
		Vector vec = getGroupPanels();
		int size = vec.size();
		JetRptGroupPanel group = null;

		while (--size >= 0) {
			group = (JetRptGroupPanel) vec.elementAt(size);

			if (group.isSecurity()) {
				return true;
			}
		}

		return false;
	}

	//
	// Get the all group panels in the report in sequence.
	//
	public Vector getGroupPanels() {
		Vector vec = new Vector();
		Object po = null;

		// Follows a single chain of nesting: when a group panel is found, the enumeration switches
		// to that group's children, so siblings after it are not visited. Example: page children
		// [G1, G2] with G1 holding G3 gives [G1, G3].
		Enumeration children = page.getChildren().elements();

		for (; children.hasMoreElements();) {
			po = children.nextElement();

			if (po instanceof JetRptGroupPanel) {
				vec.addElement(po);
				children = ((JetRptGroupPanel) po).getChildren().elements();
			}
		}

		return vec;
	}

	/**
	 * Unlike getGroupPanels, visits every group panel under the page depth-first, each parent
	 * listed before its nested groups, including siblings at every level.
	 */
	public Vector getParallelGroupPanels() {
		Vector vec = new Vector();

		Vector children = page.getChildren();
		Object po = null;

		for (int i = 0; i < children.size(); i++) {
			po = children.elementAt(i);

			if (po instanceof JetRptGroupPanel) {
				vec.addElement(po);
				getParallelGroupPanels((JetRptGroupPanel) po, vec);
			}
		}
		return vec;
	}

	public void getParallelGroupPanels(JetRptGroupPanel gp, Vector vec) {
		Vector children = gp.getChildren();
		Object po = null;

		for (int i = 0; i < children.size(); i++) {
			po = children.elementAt(i);

			if (po instanceof JetRptGroupPanel) {
				vec.addElement(po);
				getParallelGroupPanels((JetRptGroupPanel) po, vec);
			}
		}
	}

	//
	// Get the group header, footer panels.
	//
	public Vector getGroupSecsVec() {
		// Filters the layout-ordered section list down to group headers and footers, keeping their
		// relative order.
		Vector vec = new Vector();
		Vector secs = getSections();
		int size = secs.size();
		Object section = null;

		for (int i = 0; i < size; ++i) {
			section = secs.elementAt(i);

			if (section instanceof JetRptGroupFooterPanel || section instanceof JetRptGroupHeaderPanel) {
				vec.addElement(section);
			}
		}

		return vec;
	}

	//
	// Get the body objects of the report.
	//
	public Vector getBodyObjects() {
		// Only direct children are inspected; geometry objects nested in sections are not
		// included.
		Vector vec = new Vector();
		Vector children = getChildren();
		Object po = null;

		for (int i = 0; i < children.size(); i++) {
			po = children.elementAt(i);

			if (po instanceof JetRptGeometryObject)
				vec.addElement(po);
		}

		return vec;
	}

	//
	// Get the report query components in the current top-level report.
	//
	public Vector getQueryCompnents() {
		Vector vecQueryComps = new Vector();
		Vector vecSections = getSections();

		// Every entry from getSections is cast to JetRptSection, so header, detail and footer
		// panels must all be sections.
		for (int i = 0; i < vecSections.size(); i++) {
			JetRptSection section = (JetRptSection) vecSections.elementAt(i);
			Vector vecComps = section.getQueryCompoents();

			for (int j = 0; j < vecComps.size(); j++) {
				vecQueryComps.addElement(vecComps.elementAt(j));
			}
		}

		return vecQueryComps;
	}

	//
	// Get the table in the report panel.
	//
	public JetRptTable getTable() {
		// Returns the first direct child of the wanted type, or null when there is none.
		Vector children = getChildren();
		Object po = null;

		for (int i = 0; i < children.size(); i++) {
			po = children.elementAt(i);

			if (po instanceof JetRptTable) {
				return (JetRptTable) po;
			}
		}

		return null;
	}

	public JetRptTOC getTOC() {
		Vector children = getChildren();
		Object po = null;

		for (int i = 0; i < children.size(); i++) {
			po = children.elementAt(i);

			if (po instanceof JetRptTOC) {
				return (JetRptTOC) po;
			}
		}

		return null;
	}

	//
	// Get the report panel from the specified object.
	//
	public static JetRptReportPanel getReportPanel(JetObject po) {
		// Walks up the parent chain starting with the object itself; returns null when no ancestor
		// is a report panel, including for a null argument.
		JetObject po1 = po;

		while (po1 != null) {
			if (po1 instanceof JetRptReportPanel) {
				po = po1;
				break;
			}

			po1 = (JetObject) po1.getParent();
		}

		if (!(po instanceof JetRptReportPanel))
			return null;

		return (JetRptReportPanel) po;
	}

	//
	// Returns the instance prefix of report panel.
	//
	public String getInstancePrefix() {
		// Fixed, unlike getPrefix, which returns the localised message for the same key.
		return "Report";
	}

	//
	// Returns the prefix of report panel.
	//
	public String getPrefix() {
		return JResource.getMessage("Report");// "Report" locale;
	}

	public void afterInit() {
		// After superclass initialisation, the table of contents is added at index 1, just after
		// the data source, when the tree has none.
		super.afterInit();
		version = 65600;
		if (getTOC() == null)
			add(new JetRptTOC(), 1);// add the TOC object
	}

	public boolean saveParamDesc(String filename) throws java.io.IOException,
			UserException {
		// Returns false without creating a file when the data source declares no parameters.
		// Otherwise each parameter is written as four lines, Name, PromptText, Type and Value,
		// with the value formatted for the default locale, in the hashtable's enumeration order.
		Hashtable pd = dataSourceRef.prepareParameter();
		if (pd == null || pd.size() == 0)
			return false;
		FileOutputStream fos = new FileOutputStream(filename);
		PrintWriter pw = new PrintWriter(fos);
		Enumeration enu = pd.elements();
		while (enu.hasMoreElements()) {
			ParamDesc param = (ParamDesc) enu.nextElement();
			pw.println("Name:" + param.name);
			pw.println("PromptText:" + param.promptText);
			pw.println("Type:" + param.type);
			pw.println("Value:"
					+ param.getDisplayValue(param.getValue(), Locale
							.getDefault()));
		}
		pw.close();
		fos.close();
		return true;
	}

	public void setParamOuter(Hashtable paramOuter) {
		this.paramOuter = paramOuter;
	}

	/**
	 * Listeners are called by setLevel, only when RELOAD_DATASOURCE is requested.
	 */
	Vector changeListeners = new Vector();

	public void addChangeListener(JReportChangeListener listener) {
		changeListeners.addElement(listener);
	}

	public void removeChangeListener(JReportChangeListener listener) {
		changeListeners.removeElement(listener);
	}

	public void setStandAlone(boolean standalone) {
		standAlone = standalone;
	}

	public boolean isStandAlone() {
		return standAlone;
	}

	/**
	 * Builds an int array from the instance name, the flag and the environment's user id; the
	 * callers below compare elements 0 to 2 with the key and restrict properties.
	 */
	private final int[] getKeyRect(boolean isInc) {
		return JReportUtil.buildKeyRect(getInstName(), isInc, ReportEnv
				.getuid());
	}

	public boolean ie() {
		// True when the stored key differs from element 0 of the freshly built array.
		if (getKeyRect(false)[0] == key.get()) {
			return false;
		} else {
			return true;
		}
	}

	/** Whether the report's key is not the one this installation builds for it. */
	public boolean isKeyChanged() {
		return ie();
	}

	public boolean ir() {
		// True when the stored restrict value differs from element 1 of the freshly built array.
		if (getKeyRect(false)[1] == restrict.get()) {
			return false;
		} else {
			return true;
		}
	}

	public boolean ieir() {
		// True only when the key matches element 0 while restrict matches neither element 1 nor
		// element 2.
		int[] rect = getKeyRect(false);
		if (rect[0] == key.get() && rect[1] != restrict.get()
				&& rect[2] != restrict.get()) {
			return true;
		} else {
			return false;
		}
	}

	public void beforeSave() {
		// Stores elements 0 and 1 of an array built with the environment's flag into key and
		// restrict, then reconciles the sort parameters so they are saved current.
		int[] res = getKeyRect(ReportEnv.ie());
		key.set(res[0]);
		restrict.set(res[1]);
		refreshSortParameters();
	}

	public void clearMem() {
		fullDestory();
	}

	public void destory() {
		// Besides the superclass cleanup, the naming tables are emptied; a null namingCount set
		// through setNamingCount would make this fail.
		super.destory();
		namingTable.clear();
		namingCount.clear();
	}

	// Get reference count
	public synchronized int getRefCount() {
		return refCount;
	}

	// Refer once
	public synchronized void refer() {
		refCount++;
	}

	// Free once
	public synchronized void free() {
		// Clamped so unmatched free calls cannot drive the count negative.
		if (refCount > 0) {
			refCount--;
		}

		// Memory is released only for a panel that is neither stand-alone nor cached and has no
		// remaining references; a free without any prior refer therefore releases an uncached,
		// embedded panel at once.
		if (!standAlone && !cached && refCount == 0) {
			// destory dynamic objects. 
			this.clearMem();
		}
	}

	public void setCached(boolean flag) {
		cached = flag;
	}

	public boolean isCached() {
		return cached;
	}

	//-----------------------------
	// collect all the fields in details section
	//-----------------------------
	public void getDetailsFields(Vector vecFields)
			throws ReadFailureException {
		// Each detail panel contributes the fields of its direct children, and then the subreports
		// found among those children are loaded and searched recursively.
		Vector vecDetailPanel = new Vector();
		getDetails(vecDetailPanel, this);

		for (Enumeration e = vecDetailPanel.elements(); e.hasMoreElements();) {
			JetRptDetailPanel detailPanel = (JetRptDetailPanel) e
					.nextElement();
			Vector subreports = collectDetailsFields(vecFields, detailPanel);
			loadDetailsFields(vecFields, subreports);
		}

	}

	/**
	 * Depth-first: detail panels are collected and not searched further, while any other container
	 * is descended into.
	 */
	public void getDetails(Vector vecDetailPanel, JetContainable container) {
		int count = container.getChildren().size();
		for (int i = 0; i < count; i++) {
			Object po = container.getChildren().elementAt(i);

			if (po instanceof JetRptDetailPanel) {
				vecDetailPanel.addElement(po);
			} else if (po instanceof JetContainable) {
				getDetails(vecDetailPanel, (JetContainable) po);
			}
		}
	}

	//-----------------------------
	// collect all the fonts in the sources
	//-----------------------------
	public Stack getFontNames() throws ReadFailureException {
		// Collects only font names starting with an asterisk, each once. Direct fields are checked
		// here; each other container is searched by collectFontNames, and the subreports it finds
		// are loaded and merged through addSubReportFontNames.
		Stack fontNames = new Stack();
		Vector children = getChildren();

		Object po = null;
		for (int i = 0; i < children.size(); i++) {
			po = children.elementAt(i);
			if (po instanceof JetRptField) {
				String fontName = ((JetRptDBField) po).fontName.get();
				if (fontName.startsWith("*")) {
					if (fontNames.size() == 0
							|| fontNames.search(fontName) == -1) {
						fontNames.push(fontName);
					}
				}
			} else if (po instanceof JetContainable) {
				// check subreport
				Vector vecSubReports = collectFontNames(fontNames,
						(JetContainable) po);
				fontNames = addSubReportFontNames(fontNames, vecSubReports);
			}
		}
		return fontNames;
	}

	Stack addSubReportFontNames(Stack fontNames, Vector vecSubReports)
			throws ReadFailureException {
		// The universe comes from the owning report set for a JetRptReport and from the data
		// source otherwise.
		JetUUniverse universe = null;

		// get universe
		if (this instanceof JetRptReport) {
			universe = ((JetRptReport) this).getReportset().getUniverse();
		} else {
			universe = this.getDataSource().getUniverse();
		}

		// load the subreport from reportset
		JetObject po = null;
		JetRptReportPanel subReportPanel = null;

		int count = vecSubReports.size();
		// Subreports are handled from last to first. Each subreport's report set file is read from
		// the report's path, and a single report, unlike one read from a report set, is bound to
		// this report's universe before its fonts are gathered.
		while (--count >= 0) {
			po = (JetObject) vecSubReports.elementAt(count);

			String reportFile = ((JetRptSubReport) po).report.get();
			String repsetFile = ((JetRptSubReport) po).reportSet.get();
			String filePath = this.getPath();
			String reportName = filePath + repsetFile;

			try {
				po = new ReportLoader(reportName).loadNoInit();
				subReportPanel = null;
				if (po instanceof JetRptReportSet) {
					subReportPanel = ((JetRptReportSet) po).getCurReport();
				} else {
					subReportPanel = (JetRptReportPanel) po;

					// for subreport in the previewing mode, it should use the universe which is 
					// under the previewing
					subReportPanel.getDataSource().setUniverse(universe);
				}
				afterNewTree(subReportPanel);
				Stack subFontNames = subReportPanel.getFontNames();
				for (int j = 0; j < subFontNames.size(); j++) {
					Object subFontName = subFontNames.elementAt(j);
					// Stack.search returns -1 when absent, so only unseen names are pushed.
					if (fontNames.search(subFontName) == -1) {
						fontNames.push(subFontName);
					}
				}
			} catch (ReadFailureException e) {
				// A load failure ends the whole collection and propagates to the caller.
				throw e;
			}
		}
		return fontNames;
	}

	/**
	 * Scans children from last to first, adding asterisk-prefixed font names from fields,
	 * hyperlinks, rotators, paragraphs and font-face style elements (style type 0). Subreports are
	 * returned for separate loading rather than searched, while every other container is searched
	 * recursively and its subreports merged into the result.
	 */
	Vector collectFontNames(Stack fontNames, JetContainable container) {
		Vector vecSubReports = new Vector();
		Vector children = container.getChildren();
		JetUUniverse universe = null;

		// get universe
		if (this instanceof JetRptReport) {
			universe = ((JetRptReport) this).getReportset().getUniverse();
		} else {
			universe = this.getDataSource().getUniverse();
		}

		Object po = null;
		int count = children.size();
		while (--count >= 0) {
			po = children.elementAt(count);
			if (po instanceof JetRptField) {
				String fontName = ((JetRptField) po).fontName.get();
				if (fontName.startsWith("*")) {
					if (fontNames.size() == 0
							|| fontNames.search(fontName) == -1) {
						fontNames.addElement(fontName);
					}
				}
			} else if (po instanceof JHyperLinkTmpl) {
				String fontName = ((JHyperLinkTmpl) po).fontFace.get();
				if (fontName.startsWith("*")) {
					if (fontNames.size() == 0
							|| fontNames.search(fontName) == -1) {
						fontNames.addElement(fontName);
					}
				}
			} else if (po instanceof JRotatorTemplate) {
				String fontName = ((JRotatorTemplate) po).fontFace.get();
				if (fontName.startsWith("*")) {
					if (fontNames.size() == 0
							|| fontNames.search(fontName) == -1) {
						fontNames.addElement(fontName);
					}
				}
			} else if (po instanceof JetRptParaStyleElement) {
				JetRptParaStyleElement styleEle = (JetRptParaStyleElement) po;
				if (styleEle.getStyleType() == 0) { // fontface
					String fontName = styleEle.getStyleValue()
							.getStringValue();
					if (fontName.startsWith("*")) {
						if (fontNames.size() == 0
								|| fontNames.search(fontName) == -1) {
							fontNames.addElement(fontName);
						}
					}
				}
			} else if (po instanceof JetRptParagraph) {
				String fontName = ((JetRptParagraph) po).fontFace.get();
				if (fontName.startsWith("*")) {
					if (fontNames.size() == 0
							|| fontNames.search(fontName) == -1) {
						fontNames.addElement(fontName);
					}
				}
			} else if (po instanceof JetRptSubReport) {
				vecSubReports.addElement(po);
			}
			if (po instanceof JetContainable && !(po instanceof JetRptSubReport)) {
				vecSubReports.addAll(collectFontNames(fontNames,
						(JetContainable) po));
			}
		}
		return vecSubReports;
	}

	Vector collectDetailsFields(Vector vecFields, JetContainable container)
			throws ReadFailureException {
		Vector vecSubReports = new Vector();
		Vector children = container.getChildren();

		// The universe and source name come from the container's data set when one exists,
		// otherwise from the report's data source.
		DataSet ds = ReportTools.getDataSet((JetRptObject) container);
		JetUUniverse universe = null;
		if (ds != null) {
			universe = ds.getCurrentUniverse();
		} else {
			universe = this.getDataSource().getUniverse();
		}

		Object po = null;
		int count = children.size();
		// Only direct children are checked, from last to first; each database field becomes a
		// DetailsField holding its display name and the SQL type the universe reports for that
		// column.
		while (--count >= 0) {
			po = children.elementAt(count);
			if (po instanceof JetRptDBField) {
				String displayName = ((JetRptDBField) po).columnName
						.getDispName();
				DbColDesc columnDesc = null;
				if (ds != null) {
					columnDesc = universe.getSQLType(
							ds.getDataSourceName(), displayName);
				} else {
					columnDesc = universe.getSQLType(getDataSource().sourceName
							.get(), displayName);
				}
				int type = columnDesc.getSqlType();
				vecFields.addElement(new DetailsField(displayName, type));
			} else if (po instanceof JetRptSubReport) {
				vecSubReports.addElement(po);
			}
		}
		return vecSubReports;
	}

	// load subreports
	void loadDetailsFields(Vector vecFields, Vector vecSubReports)
			throws ReadFailureException {
		// Subreports are loaded from the universe's file path rather than getPath. A loaded report
		// set is given the universe, while a single report's data source is; the loaded report's
		// details fields are then appended to the same vector.
		int s = vecSubReports.size();
		while (--s >= 0) {
			JetRptSubReport sub = (JetRptSubReport) vecSubReports.elementAt(s);
			DataSet ds = ReportTools.getDataSet(sub);
			// get universe
			JetUUniverse universe = null;
			if (ds != null) {
				universe = ds.getCurrentUniverse();
			} else {
				universe = this.getDataSource().getUniverse();
			}

			// load the subreport from reportset
			JetObject po = null;
			JetRptReportPanel subReportPanel = null;

			String repsetFile = sub.reportSet.get();
			String reportFile = sub.view.get();
			String reportName = sub.report.get();

			String filePath = universe.getFilePath();
			String absFileName = filePath + repsetFile;

			try {
				po = new ReportLoader(absFileName).loadNoInit();
				subReportPanel = null;
				if (po instanceof JetRptReportSet) {
					JetRptReportSet reportSet = (JetRptReportSet) po;
					reportSet.setUniverse(universe);
					subReportPanel = reportSet.getCurReport();
				} else {
					subReportPanel = (JetRptReportPanel) po;

					// for subreport in the previewing mode, it should use the universe which is 
					// under the previewing
					subReportPanel.getDataSource().setUniverse(universe);
				}
				afterNewTree(subReportPanel);
				subReportPanel.getDetailsFields(vecFields);
			} catch (ReadFailureException e) {
				throw e;
			}
		}
	}

	public JetRptReportPanel dupWithoutGroup() {
		// Copies the report without group and detail panels: the panel itself is duplicated and
		// given the same instance name and a copy of the naming counts. Its children are copied
		// one by one with their names kept, and tempObjList maps each original to its copy so that
		// attachments can be re-pointed.
		JetRptReportPanel rptPanel = (JetRptReportPanel)this.dup();
		rptPanel.namingCount = (Hashtable)namingCount.clone();
		
		String instName = getInstName();
		rptPanel.setInstName(instName);
		
		JetRptGroupPanel gp = null;
		JetRptPagePanel pp = null;
		JetRptPagePanel pp2 = null;

		JetRptReportPanel rp = null;
		JetRptReportPanel rp2 = null;
		
		Hashtable tempObjList = new Hashtable();
		Vector geos = new Vector();
		JetObject po1 = null;
		JetObject po2 = null;
		Vector children = this.children;
		
		int len = children.size(); 
		for(int i=0; i< len; i++)
		{
			JetObject po = (JetObject) children.elementAt(i);
			
			if(po instanceof JetRptPagePanel)
			{
					// The page panel is duplicated rather than deep-duplicated, and its children
					// are then added one at a time, skipping group and detail panels.
					po2 = po.dup();
					po2.setInstName(po.getInstName());
					rptPanel.add(po2);
					
					tempObjList.put(po, po2);
					
					Vector vc = ((JetRptPagePanel)po).getChildren();
					int jLen = vc.size();
					for(int j=0;j<jLen;j++)
					{
						
						 po1 = (JetObject)vc.elementAt(j);
						if(po1 instanceof JetRptGroupPanel || po1 instanceof JetRptDetailPanel)
						{
							continue;
						}
						else
						{
							po2 = po1.deepDup();
							po2.setInstName(po1.getInstName());
							((JetRptPagePanel)tempObjList.get(po)).add(po2);
							tempObjList.put(po1, po2);
						}
						
					}
			}
			else if(po instanceof JetRptGeometryObject)
			{
					// Geometry objects wait until every other copy exists, because their
					// attachments must refer to copies.
					geos.addElement(po);
			}
			else 
			{
					po2 = po.deepDup();
					po2.setInstName(po.getInstName());
					rptPanel.add(po2);
					
					tempObjList.put(po, po2);
			}
		}
			
		int gLen = geos.size();
		// Processed from last to first. A geometry object is copied only when both its top and
		// bottom attachment targets were copied above, and the copy is re-attached to those
		// copies; the others are dropped.
		for(int i=gLen-1; i>=0; --i)
		{
			
			po1 = (JetObject)geos.elementAt(i);
			Object topCopy = tempObjList.get(((JetRptGeometryObject)po1).topAttach.getObject());
			Object bottomCopy = tempObjList.get(((JetRptGeometryObject)po1).bottomAttach.getObject());
			
			if(topCopy == null || bottomCopy == null)
			{
				continue;
			}
			else
			{
				po2 = po1.deepDup();
				po2.setInstName(po1.getInstName());
				((JetRptGeometryObject)po2).topAttach.setObject(topCopy);
				((JetRptGeometryObject)po2).bottomAttach.setObject(bottomCopy);
				rptPanel.add(po2);
			}
		}
		
		return rptPanel;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public int getVersion() {
		return version;
	}

	//---------------------------------
	// get the path of the reportset
	//---------------------------------
	public String getPath() {
		// An explicit path wins; otherwise the universe's file path is looked up on each call and
		// not stored.
		if (path == null) {
			String filePath = "";
        	if (this instanceof JetRptReport) {
        		filePath = ((JetRptReport) this).getReportset().getUniverse()
    					.getFilePath();
	        } else {
	    		filePath = this.getDataSource().getUniverse()
						.getFilePath();
	        }
    		return filePath;
		} else {
			return path;
		}
	}

	public void setPath(String path) {
		this.path = path;
	}

	//---------------------------------
	// Gets all db fields in the report panel
	//---------------------------------
	public Hashtable getDBFields() {
		// Maps each display column name to every database field using it, found among the direct
		// children of each section; a name used twice gives a vector of two fields.
		Hashtable db = new Hashtable();
		Vector vec = getSections();

		Enumeration e = vec.elements();
		while (e.hasMoreElements()) {
			collectDBFields(db, (JetRptSection) e.nextElement());
		}
		return db;
	}

	void collectDBFields(Hashtable db, JetContainable container) {
		Vector children = container.getChildren();
		Object po = null;
		int size = children.size();
		while (--size >= 0) {
			po = children.elementAt(size);
			if (po instanceof JetRptDBField) {
				String key = ((JetRptDBField) po).columnName.getDispName();
				Vector v = (Vector) db.get(key);
				if (v == null) {
					v = new Vector();
					db.put(key, v);
				}

				v.addElement(po);
			}
		}
	}

	//---------------------------------
	// check the report is HDS or not 
	//---------------------------------

	public boolean isHDS() {
		// A report counts as hierarchical when the queriable named by its scheme and query is a
		// hierarchical data source. Both names come from the report's data set when it has one,
		// otherwise from the data source; a missing queriable gives false.
		boolean flag = false;
		DataSet dataSet = ReportTools.getDataSet(this);
		JetUUniverse universe;
		String schemeName;
		String queryName;
		if (dataSet != null) {
			universe = dataSet.getCurrentUniverse();
			schemeName = ((JetRptQueryDataSet) dataSet).getDsName();
			queryName = ((JetRptQueryDataSet) dataSet).getQueryName();
		} else {
			universe = dataSourceRef.getUniverse();
			schemeName = dataSourceRef.sourceName.get();
			queryName = dataSourceRef.uQueryName.get();
		}
		JetUQueriable query = universe.getQueriableByResourceName(schemeName,
				queryName);
		if (query != null) {
			if (query instanceof JetUHierDataSource)
				flag = true;
		}
		return flag;

	}

	//-----------------------------
	// collect all the db fields in the sections, including subreports
	//-----------------------------
	public void getAllDBFields(Vector vecFields) throws ReadFailureException {
		// Each section's fields are gathered first, then the subreports found in it are loaded and
		// searched in full.
		Vector vecSections = getSections();

		for (Enumeration e = vecSections.elements(); e.hasMoreElements();) {
			JetRptSection br = (JetRptSection) e.nextElement();
			Vector subreports = collectQueryDBFields(vecFields, br);
			loadSubReportDBFields(vecFields, subreports);
		}

	}

	// load subreports
	void loadSubReportDBFields(Vector vecFields, Vector vecSubReports)
			throws ReadFailureException {
		// Subreports are handled from last to first and read from getPath plus the report set file
		// name, binding a single loaded report to this report's universe. All database fields of
		// the loaded report are appended, recursing through its own subreports.
		JetUUniverse universe = null;

		// get universe
		if (this instanceof JetRptReport) {
			universe = ((JetRptReport) this).getReportset().getUniverse();
		} else {
			universe = this.getDataSource().getUniverse();
		}

		// load the subreport from reportset
		JetObject po = null;
		JetRptReportPanel subReportPanel = null;
		int count = vecSubReports.size();
		while (--count >= 0) {
			po = (JetObject) vecSubReports.elementAt(count);
			String repsetFile = ((JetRptSubReport) po).reportSet.get();
			String reportFile = ((JetRptSubReport) po).report.get();
			String filePath = this.getPath();
			String reportName = filePath + repsetFile;

			try {
				po = new ReportLoader(reportName).loadNoInit();
				subReportPanel = null;
				if (po instanceof JetRptReportSet) {
					subReportPanel = ((JetRptReportSet) po).getCurReport();
				} else {
					subReportPanel = (JetRptReportPanel) po;

					// for subreport in the previewing mode, it should use the universe which is 
					// under the previewing
					subReportPanel.getDataSource().setUniverse(universe);
				}
				afterNewTree(subReportPanel);
				subReportPanel.getAllDBFields(vecFields);
			} catch (ReadFailureException e) {
				throw e;
			}
		}
	}

	/**
	 * Walks children from last to first. Database fields are appended directly, subreports are
	 * returned for loading, and query components, sections and group panels are searched
	 * recursively.
	 */
	Vector collectQueryDBFields(Vector vecFields, JetContainable container)
			throws ReadFailureException {
		Vector vecSubReports = new Vector();
		Vector children = container.getChildren();
		JetUUniverse universe = null;

		// get universe
		if (this instanceof JetRptReport) {
			universe = ((JetRptReport) this).getReportset().getUniverse();
		} else {
			universe = this.getDataSource().getUniverse();
		}

		Object po = null;
		int count = children.size();
		while (--count >= 0) {
			po = children.elementAt(count);
			if (po instanceof JetRptDBField) {
				vecFields.addElement(po);
			} else if (po instanceof JetRptSubReport) {
				vecSubReports.addElement(po);
			} else if (po instanceof JetRptQueryComponent) {
				vecSubReports.addAll(collectQueryDBFields(vecFields,
						(JetRptQueryComponent) po));
			} else if (po instanceof JetRptSection) {
				vecSubReports.addAll(collectQueryDBFields(vecFields,
						(JetRptSection) po));
			} else if (po instanceof JetRptGroupPanel) {
				vecSubReports.addAll(collectQueryDBFields(vecFields,
						(JetRptGroupPanel) po));
			}
		}

		return vecSubReports;
	}

	/**
	 * Filled only as a side effect of getGroupbys; getAllGroups returns it empty before the first
	 * such call.
	 */
	Hashtable groupPanelsByName = new Hashtable();

	/**
	 * Returns groupBy values in the depth-first order of getParallelGroupPanels. Two groups with
	 * the same groupBy value both appear in the list, but the map keeps the later one.
	 */
	public Vector getGroupbys() {
		Vector row = new Vector();
		JetRptGroupPanel group = null;
		Vector gp = getParallelGroupPanels();
		for (int i = 0; i < gp.size(); i++) {
			group = (JetRptGroupPanel) gp.elementAt(i);
			String obj = group.groupBy.get();
			row.add(obj);
			groupPanelsByName.put(obj, group);
		}
		return row;
	}

	public Hashtable getAllGroups() {
		return groupPanelsByName;
	}

	public boolean hasComplexObject() {
		Vector sections = getSections();
		// Only direct children of each section are checked, so a chart or cross tab nested deeper
		// is not detected.
		for (int i = 0; i < sections.size(); i++) {
			JetRptSection section = (JetRptSection) sections.elementAt(i);
			Vector children = section.getChildren();
			for (int j = 0; j < children.size(); j++) {
				JetObject po = (JetObject) children.elementAt(j);
				if (po instanceof JetRptChartPlatform
						|| po instanceof JetRptCTCrossTab) {
					return true;
				}
			}
		}
		return false;
	}

	//------------------------------------
	// JetRptReportPanel Indecial Map
	//------------------------------------

	private static HashMap indecialMapCache = null;

	/**
	 * Built once for all instances with double-checked locking and then reused. The superclass
	 * entries are copied, and the 38 report properties here take the next consecutive indices:
	 * with 40 superclass entries, StyleGroup gets 40 and ResultBufferSize gets 77.
	 */
	public HashMap getIndecialMap() {
		if (indecialMapCache == null) {
			synchronized (this.getClass()) {
				if (indecialMapCache == null) {
					HashMap map = new HashMap();
					HashMap superMap = super.getIndecialMap();

					map.putAll(superMap);
					int i = superMap.size();
					map.put("StyleGroup", new Integer(i++));
					map.put("RecordsPerPage", new Integer(i++));
					map.put("restrict", new Integer(i++));
					map.put("AfterInitParameter", new Integer(i++));
					map.put("BeforeRun", new Integer(i++));
					map.put("Columned", new Integer(i++));
					map.put("Template", new Integer(i++));
					map.put("NoRecordTip", new Integer(i++));
					map.put("Horizontal", new Integer(i++));
					map.put("AppletWidth", new Integer(i++));
					map.put("FastPass", new Integer(i++));
					map.put("itemID", new Integer(i++));
					map.put("AfterRun", new Integer(i++));
					map.put("CompressIfNoRecord", new Integer(i++));
					map.put("CatalogName", new Integer(i++));
					map.put("ZipResult", new Integer(i++));
					map.put("RowsPerSheet", new Integer(i++));
					map.put("ImportJavaScript", new Integer(i++));
					map.put("MaxPageNumber", new Integer(i++));
					map.put("EmbeddedFonts", new Integer(i++));
					map.put("ExcelBufferSize", new Integer(i++));
					map.put("PageBackground", new Integer(i++));
					map.put("tplName", new Integer(i++));
					map.put("MaxRecords", new Integer(i++));
					map.put("Olap", new Integer(i++));
					map.put("ImportParamValues", new Integer(i++));
					map.put("key", new Integer(i++));
					map.put("ColumnWidthList", new Integer(i++));
					map.put("groupID", new Integer(i++));
					map.put("RootLabel", new Integer(i++));
					map.put("AppletHeight", new Integer(i++));
					map.put("NoTempFile", new Integer(i++));
					map.put("ParaListAuto", new Integer(i++));
					map.put("DataDriver", new Integer(i++));
					map.put("SortParameter", new Integer(i++));
					map.put("ShowSubHeaderFooter", new Integer(i++));
					map.put("nationalLanguageSupport", new Integer(i++));
					map.put("ResultBufferSize", new Integer(i++));

					indecialMapCache = map;
				}
			}
		}

		return indecialMapCache;
	}

	private void initCommandProperties() {
		stlGroup = new JetStringList(this, "StyleGroup");

		fastPass = new JetBoolean(this, "FastPass");

		columned = new JetBoolean(this, "Columned");

		// The third argument gives the property's initial value, as with the other properties
		// created with a default here.
		noTempFile = new JetBoolean(this, "NoTempFile", false);

		beforeRun = new JetURLCommand(this, "BeforeRun");

		afterRun = new JetURLCommand(this, "AfterRun");

		afterInitParameter = new JetURLCommand(this, "AfterInitParameter");

		background = new JetColor(this, "PageBackground", Color.white, true);

		nationalLanguageSupport = new JetBoolean(this,
				"nationalLanguageSupport", true);

		sortParameter = new JetVector(this, "SortParameter");

		importParamValues = new JetURLCommand(this, "ImportParamValues");

		isOlap = new JetBoolean(this, "Olap", false);

		fontNamess = new JetMultiSel(this, "EmbeddedFonts");

		importJavaScript = new JetString(this, "ImportJavaScript");

	}

	private void initReportProperties() {
		universeName = new JetString(this, "CatalogName");

		templateName = new JetTemplateProperty(this, "Template");

		dataDriver = new JetStringList(this, "DataDriver");

		noRecordTip = new JetString(this, "NoRecordTip");

		tplName = new JetString(this, "tplName");

		groupID = new JetString(this, "groupID");

		itemID = new JetString(this, "itemID");

		compressIfNoRecord = new JetBoolean(this, "CompressIfNoRecord");

		appletWidth = new JetUnitNumber(this, "AppletWidth");

		appletHeight = new JetUnitNumber(this, "AppletHeight");

		zipResult = new JetBoolean(this, "ZipResult");

		horizontal = new JetBoolean(this, "Horizontal");

		showSubHeaderFooter = new JetBoolean(this, "ShowSubHeaderFooter");

		// Numeric properties default to -1 unless given another value, as with the buffer sizes of
		// 4 and 1.
		recordsPerPage = new JetNumber(this, "RecordsPerPage", -1);

		maxPageNumber = new JetNumber(this, "MaxPageNumber", -1);

		resultBufferSize = new JetNumber(this, "ResultBufferSize", 4);

		excelBufferSize = new JetNumber(this, "ExcelBufferSize", 1);

		rowsPerSheet = new JetNumber(this, "RowsPerSheet", -1);

		key = new JetNumber(this, "key");
		restrict = new JetNumber(this, "restrict");

		maxRecords = new JetNumber(this, "MaxRecords", -1);

		paraListAuto = new JetBoolean(this, "ParaListAuto", true);

		colWidthList = new JetString(this, "ColumnWidthList");

		rootLabel = new JetString(this, "RootLabel", "Report");

		templateName.setEditorType(JetProperty.COMBO_EDITOR);

		dataDriver.setCanChangeByOthers(false);

		recordsPerPage.setCanChangeByOthers(false);

		maxPageNumber.setCanChangeByOthers(false);

		resultBufferSize.setCanChangeByOthers(false);

		maxRecords.setTransient(true);

		noRecordTip.set("There is no record fetched."); // No record
		templateName.set("Normal");
		appletWidth.set(500);
		appletHeight.set(300);

		// Several command properties are locked against change by other objects only here, after
		// both property groups exist.
		stlGroup.setCanChangeByOthers(false);
		fastPass.setCanChangeByOthers(false);
		columned.setCanChangeByOthers(false);
		noTempFile.setCanChangeByOthers(false);
		importJavaScript.setCanChangeByOthers(false);
		beforeRun.setCanChangeByOthers(false);
		afterRun.setCanChangeByOthers(false);
		afterInitParameter.setCanChangeByOthers(false);

	}

	/**
	 * Groups property names under editor categories. The first four property groups hold names
	 * declared in this class; the TOC group and ShrinkFooter name properties not created here.
	 */
	private static final HashVector propGroups = new HashVector(5); // 5 - count of prop. groups
																	// Group identifier should be unique!!!
	static {
		String keyRecordsetProps = null;
		Vector propsRecordset = null;
		keyRecordsetProps = "DataBuffer";
		propsRecordset = new Vector(2);
		propsRecordset.add("RecordsPerPage");
		propsRecordset.add("MaxPageNumber");

		propGroups.put(keyRecordsetProps, propsRecordset);

		keyRecordsetProps = "ResultBuffer";
		propsRecordset = new Vector(1);
		propsRecordset.add("ResultBufferSize");

		propGroups.put(keyRecordsetProps, propsRecordset);

		keyRecordsetProps = "Others";
		// The capacity matches the nineteen names added below, but a Vector grows if more are
		// added.
		propsRecordset = new Vector(19);
		propsRecordset.add("ShrinkFooter");
		propsRecordset.add("DataDriver");
		propsRecordset.add("CompressIfNoRecord");
		propsRecordset.add("NoRecordTip");
		propsRecordset.add("MaxRecords");
		propsRecordset.add("nationalLanguageSupport");
		propsRecordset.add("AppletWidth");
		propsRecordset.add("AppletHeight");
		propsRecordset.add("PageBackground");
		propsRecordset.add("BeforeRun");
		propsRecordset.add("AfterRun");
		propsRecordset.add("AfterInitParameter");

		propsRecordset.add("ShowSubHeaderFooter");
		propsRecordset.add("ImportParamValues");
		propsRecordset.add("ParaListAuto");
		propsRecordset.add("EmbeddedFonts");
		propsRecordset.add("StyleGroup");
		propsRecordset.add("NoTempFile");
		propsRecordset.add("ImportJavaScript");
		propGroups.put(keyRecordsetProps, propsRecordset);

		keyRecordsetProps = "TOC";
		propsRecordset = new Vector(2);
		propsRecordset.add("TOCAnchor");
		propsRecordset.add("AnchorDispValue");
		propGroups.put(keyRecordsetProps, propsRecordset);

		keyRecordsetProps = "Excel";
		propsRecordset = new Vector(5);

		propsRecordset.add("ExcelBufferSize");
		propsRecordset.add("RowsPerSheet");
		propsRecordset.add("ColumnWidthList");
		propsRecordset.add("FastPass");
		propsRecordset.add("Columned");
		propGroups.put(keyRecordsetProps, propsRecordset);
	}

	public HashVector getPropGrpsDesc() {
		// Property groups are offered only when the object is editable; otherwise null is
		// returned.
		if (bEditable == true )
			 return propGroups;
		else 
			return null;
		
	}

}
