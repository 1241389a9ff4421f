package jet.report;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import jet.Env;
import jet.JResource;
import jet.controls.JetBoolean;
import jet.controls.JetEnumeration;
import jet.controls.JetMappingTable;
import jet.controls.JetNumber;
import jet.controls.JetString;
import jet.controls.JetURLCommand;
import jet.controls.JetVector;
import jet.naming.EnumerationConstant;
import jet.util.HashVector;

/**
 * specifications for subreport
 *
 */
public class JetRptSubReport extends JetRptDataContainer {
	/** name of the reportset for display */
	public JetString reportSet;

	/** name of the view to display the report */
	public JetString view;

	/** sub report display name for navigation */
	public JetString subDispName;

	/** whether or not to create an Excel sheet for the subreports */
	public JetBoolean onNewSheet;

	/** name of the sheet for display on spreadsheet. */
	public JetString sheetName;

	/** whether or not to auto generate parameters list for sub report linking */
	public JetBoolean paramListAuto;

	/** security setting for the sub report */
	public JetString security;

	/** name of the data source used by subreport */
	public JetString sourceName;

	/** name of the query object used by subreport */
	public JetString queryName;

	/** name of the subreport */
	public JetString report;

	/** whether to suppress empty data records */
	public JetBoolean suppressEmpty;

	/** whether the report is embedded */
	public JetBoolean embedded;

	/** The report fields which can be used for grouping by subreport */
	public JetVector vAvlGroupFields;

	/** The Avallable Group Fields mapping table */
	public JetMappingTable vAvlGrpFldsMap;

	/** Import the parameter values from the parent document */
	public JetString importParamValues;

	/** whether the report is cached */
	public JetBoolean cache;

	/** Records per page */
	public JetNumber recordsPerPage;

	/** The maximum page number */
	public JetNumber maxPageNumber;

	/** postfix */
	public JetEnumeration postfix;

	/**
	 * Constructor
	 */
	public JetRptSubReport() {
		// initFields runs before initReportFields, which sets the report name, the default size
		// and the suppressed flag.
		initFields();
		// init report properties fields
		initReportFields();
		setObjectType(33);
	}

	/**
	 * Constructor
	 * 
	 * @param rpt represents the name of report
	 * @param ljnlks represents the link for locking of parent and subreport
	 * @param rljnlks represents the link for reference on the parent report
	 * @param rtnList represents the return parameters list
	 */
	public JetRptSubReport(String rpt, Vector ljnlks, Vector rljnlks, Vector rtnList) {
		// The subreport style is applied again after setData, so SUBREPORT_STL is the default and
		// sits in the style list; if it is already listed elsewhere, it stays where it is.
		this();
		setData(rpt, ljnlks, rljnlks, rtnList);
		style.setDefault(SUBREPORT_STL);
		if (style.getList() == null) {
			Vector v = new Vector();
			v.add(SUBREPORT_STL);
			style.setList(v);
		} else if (!style.getList().contains(SUBREPORT_STL))
			style.getList().insertElementAt(SUBREPORT_STL, 0);
	}

	/**
	 * sets the subreport object attributes
	 * 
	 * @param rpt represents the name of report
	 * @param ljnlks represents the link for locking of parent and subreport
	 * @param rljnlks represents the link for reference on the parent report
	 * @param rtnList represents the return parameters list
	 */
	public void setData(String rpt, Vector ljnlks, Vector rljnlks, Vector rtnList) {
		// Links are added in the order lock links, then reference links, then return values; a
		// null vector is skipped. Elements of the wrong type fail the cast.
		report.set(rpt);
		if (ljnlks != null) {
			for (int i = 0; i < ljnlks.size(); i++)
				add((JetRptSubLink) ljnlks.elementAt(i));
		}
		if (rljnlks != null) {
			for (int i = 0; i < rljnlks.size(); i++)
				add((JetRptSubLink) rljnlks.elementAt(i));
		}
		if (rtnList != null) {
			for (int i = 0; i < rtnList.size(); i++)
				add((JetRptSubReturnValue) rtnList.elementAt(i));
		}
	}

	/**
	 * Initialization after construction
	 */
	public void afterInit() {
		super.afterInit();
		// Keeps only the file name of the stored report path, so "/rpts/sales.cls" becomes
		// "sales.cls". The report value must be non-null here, because File rejects null.
		File file = new File(report.get());
		report.set(file.getName());
	}

	/**
	 * @return the avliable group fields
	 */
	public Vector getAvlGroupFields() {
		return vAvlGroupFields.get();
	}

	/**
	 * Set the avliable group fields
	 */
	public void setAvlGroupFields(Vector vf) {
		// Null is replaced by an empty vector, so the getter does not return null after a set.
		vAvlGroupFields.set(vf == null ? new Vector(3) : vf);
	}

	/**
	 * Set the ParamListAuto flag.
	 * @param flag true if the flag is set
	 */
	public void setParamListAuto(boolean flag) {
		paramListAuto.set(flag);
	}

	/**
	 * Sets the ImportParamValues property.
	 * 
	 * @param v the parameter list
	 */
	public void setImportParamValues(String v) {
		importParamValues.set(v);
	}

	public String getInstancePrefix() {
		String prefix = "";
		String reportName = report.get();
		// Uses only the part after the last platform separator. If the file name yields nothing,
		// the prefix falls back to "Subreport".
		int index = reportName.lastIndexOf(File.separator);
		if (index > -1) {
			reportName = reportName.substring(index + 1);
		}
		prefix = Env.getFileName(reportName, 6);
		if (prefix == null || prefix.length() == 0) {
			prefix = "Subreport";
		}
		return prefix;
	}

	public String getPrefix() {
		return JResource.getMessage("Subreport");
	}

	/**
	 * @return the subreport links(JRSubLinkContainer) return
	 */
	public List getSubLinkContainers() {
		List io = new Vector();
		Vector children = getChildren();
		for (int i = 0; i < children.size(); i++) {
			Object obj = children.get(i);
			// An exact class match, so subclasses of the container are not returned.
			if (obj.getClass() == JetRptSubLinkContainer.class)
				io.add((JetRptSubLinkContainer) obj);
		}
		return io;
	}

	/**
	 * @return the parameter links(JRParamLink) return
	 */
	public List getParameterLinks() {
		List io = new Vector();
		Vector children = getChildren();
		for (int i = 0; i < children.size(); i++) {
			Object obj = children.get(i);
			if (obj.getClass() == JetRptParamLink.class)
				io.add((JetRptParamLink) obj);
		}
		return io;
	}

	/**
	 * @return the return value containers(JRSubReturnValueContainer)
	 */
	public List getSubReturnValueContainers() {
		List io = new Vector();
		Vector children = getChildren();
		for (int i = 0; i < children.size(); i++) {
			Object obj = children.get(i);
			if (obj.getClass() == JetRptSubReturnValueContainer.class)
				io.add((JetRptSubReturnValueContainer) obj);
		}
		return io;
	}

	private static HashMap indecialMapCache = null;

	/**
	 * @return index mapping for jrf cls comparsion
	 */
	public HashMap getIndecialMap() {
		// The indices continue from the size of the inherited map, so each key's number depends on
		// its position here; reordering, inserting or removing a put renumbers every later key and
		// changes the mapping used for comparison. The map is built once, under a lock, and then
		// shared by every instance.
		if (indecialMapCache == null) {
			synchronized (getClass()) {
				if (indecialMapCache == null) {
					HashMap map = new HashMap();
					HashMap __curMap = super.getIndecialMap();
					map.putAll(__curMap);
					int counter = __curMap.size();

					map.put("Embedded", new Integer(counter++));
					map.put("AvlGrpFieldsMap", new Integer(counter++));
					map.put("MaxPageNum", new Integer(counter++));
					map.put("reportSet", new Integer(counter++));
					map.put("Report", new Integer(counter++));
					map.put("RecPerPage", new Integer(counter++));
					map.put("OnNewSheet", new Integer(counter++));
					map.put("SRQueryName", new Integer(counter++));
					map.put("SheetName", new Integer(counter++));
					map.put("SubDisplayName", new Integer(counter++));
					map.put("ParamListAuto", new Integer(counter++));
					map.put("SRSourceName", new Integer(counter++));
					map.put("ImportParamValues", new Integer(counter++));
					map.put("View", new Integer(counter++));
					map.put("SRSecurity", new Integer(counter++));
					map.put("SuppressEmpty", new Integer(counter++));
					map.put("AvlGroupFields", new Integer(counter++));
					map.put("Cache", new Integer(counter++));
					map.put("Postfix", new Integer(counter++));
					indecialMapCache = map;
				}
			}
		}
		return indecialMapCache;
	}

	/**
	 * Initiality the fields
	 */
	private void initFields() {
		// subreport properties fields
		reportSet = new JetString(this, "reportSet");
		// These property names must match the keys in getIndecialMap and getPropGrpsDesc.
		view = new JetString(this, "View");
		subDispName = new JetString(this, "SubDisplayName");
		onNewSheet = new JetBoolean(this, "OnNewSheet", false);
		sheetName = new JetString(this, "SheetName");
		paramListAuto = new JetBoolean(this, "ParamListAuto", true);
		security = new JetString(this, "SRSecurity");
		sourceName = new JetString(this, "SRSourceName");
		queryName = new JetString(this, "SRQueryName");
		vAvlGroupFields = new JetVector(this, "AvlGroupFields");
		vAvlGrpFldsMap = new JetMappingTable(this, "AvlGrpFieldsMap");
		importParamValues = new JetURLCommand(this, "ImportParamValues");
		cache = new JetBoolean(this, "Cache", true);
		// Both page limits start at -1.
		recordsPerPage = new JetNumber(this, "RecPerPage", -1);
		maxPageNumber = new JetNumber(this, "MaxPageNum", -1);

		// Set common properties fields.
		queryName.setCanChangeByOthers(false);
		// These three properties are locked against changes by others and get edit flag 0, unlike
		// the report name, which gets 1.
		queryName.setEditFlag(0);
		sourceName.setCanChangeByOthers(false);
		sourceName.setEditFlag(0);
		security.setCanChangeByOthers(false);
		security.setEditFlag(0);

		anchor.set(true);

		// set single style for subreport
		style.setDefault(SUBREPORT_STL);
		if (style.getList() == null) {
			Vector v = new Vector();
			v.add(SUBREPORT_STL);
			style.setList(v);
		} else if (!style.getList().contains(SUBREPORT_STL))
			style.getList().insertElementAt(SUBREPORT_STL, 0);

		cache.setCanChangeByOthers(false);
		postfix = new JetEnumeration(this, "Postfix", 120);
		// The postfix defaults to the first subreport postfix name.
		postfix.set(EnumerationConstant.SUBREPORT_POSTFIX_NAMES[0]);
	}

	/**
	 * Initiality the fields
	 */
	private void initReportFields() {
		// report properties fields;
		report = new JetString(this, "Report");
		suppressEmpty = new JetBoolean(this, "SuppressEmpty", true);
		embedded = new JetBoolean(this, "Embedded", false);
		report.setEditFlag(1);
		// set default width and height
		width.setUnitValue(convertSize(600));
		height.setUnitValue(convertSize(80));
		// the suppressed property is not transient for sub report
		suppressed.setTransient(false);
	}

	private static HashVector propGrpsDescCache = null;

	/**
	 * Gets each groups of properties.
	 * 
	 * @return grpsdesc
	 */
	public HashVector getPropGrpsDesc() {
		// Only editable objects get property groups; others get null. The static cache is filled
		// by the first editable call and returned unchanged afterwards, so later edits to the
		// inherited groups are not picked up.
		if (bEditable) {
			if (propGrpsDescCache != null)
				return propGrpsDescCache;

			propGrpsDescCache = duplicatePropGrpsDesc(super.getPropGrpsDesc());
			if (propGrpsDescCache == null)
				propGrpsDescCache = new HashVector();
			// gather all the properties into properties groups

			List lstFields = (List) propGrpsDescCache.get("Others");
			lstFields.add("SuppressEmpty");
			lstFields.add("Embedded");
			lstFields.add("RecPerPage");
			lstFields.add("MaxPageNum");
			lstFields.add("SRSourceName");
			lstFields.add("SRQueryName");
			lstFields.add("SRSecurity");
			lstFields.add("Cache");

			lstFields = (List) propGrpsDescCache.get("Excel");
			lstFields.add("OnNewSheet");
			lstFields.add("SheetName");
			lstFields.add("Postfix");

			String sGroup = "TOC";
			List fields = new Vector();
			propGrpsDescCache.put(sGroup, fields);
			fields.add("TOCAnchor");
			fields.add("AnchorDispValue");

			String sAccessibility = "Accessibility";
			fields = (List) propGrpsDescCache.get(sAccessibility);
			fields.add("ExternalID");
			fields.add("ExternalStyle");
			fields.add("Lang");
			// The same Accessibility list is removed and put back, so it is entered after the TOC
			// group added above.
			propGrpsDescCache.remove(sAccessibility);
			propGrpsDescCache.put(sAccessibility, fields);

			return propGrpsDescCache;
		} else
			return null;
	}
}
