/*
 * Decides whether a named property of a report object is shown in the property inspector for a
 * given mode. The int-mode entry point gathers the names of every property in the object's
 * property groups into a set and answers false for any name outside it. That set is kept in a
 * one-entry static cache, keyed by a string built from the object's place in the container tree.
 * For names the object does have, NORMAL mode filters only by substring. WEBREPORT and LCBUILDER
 * also consult the per-type hidden-name sets filled once in the static initializer, and LCBUILDER
 * adds rules of its own.
 */
package jet.controls;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.ListIterator;
import java.util.Set;

import jet.lc.LCBody;
import jet.lc.LCConfiguration;
import jet.report.JetRptCTCrossTab;
import jet.report.JetRptDBField;
import jet.report.JetRptField;
import jet.report.JetRptParameterField;
import jet.report.JetRptPicture;
import jet.report.JetRptReportBody;
import jet.report.JetRptSystemField;
import jet.report.JetRptTextField;
import jet.report.chart.JetRptChartPlatform;
import jet.report.gmap.JetRptGMarker;
import jet.report.ole.JetRptOLEObject;
import jet.report.table.JetRptNewTable;
import jet.report.table.JetRptTableCell;
import jet.report.table.JetRptTableDetail;
import jet.report.table.JetRptTableGroupFooter;
import jet.report.table.JetRptTableGroupHeader;
import jet.report.table.JetRptTableRowObject;
import jet.report.tabular.JetRptTabular;
import jet.report.tabular.JetRptTabularCell;
import jet.reportset.JetRptReport;

public class PropGroupCtrl {
	/**
	 * Maps a buildKey string to the set of property names found on that object;
	 * isShowedInInspector clears it before every insert, so it holds at most one entry.
	 */
	private static Hashtable cache;
	
	/**
	 * Serves as the hidden-name set for JetRptChartPlatform objects in isPropertyAllowed.
	 */
	private static HashSet cacheSet;
	private static HashSet crossTabHidden;
	private static HashSet dbFieldHidden;
	private static HashSet pictureHidden;
	private static HashSet textFieldHidden;
	private static HashSet oleHidden;
	private static HashSet systemFieldHidden;
	private static HashSet reportHidden;
	private static HashSet newTableHidden;
	private static HashSet tableCellHidden;
	private static HashSet groupHeaderFooterHidden;
	private static HashSet tableDetailHidden;
	private static HashSet tabularCellHidden;
	private static HashSet commonHidden;
	private static HashSet tableHidden;

	/**
	 * Names hidden for every JetRptField in web and LC builder modes, checked before the field
	 * type's own set.
	 */
	private static HashSet propertyGroupNames;

	/**
	 * Mode values for the int overload of isShowedInInspector; any other value shows every
	 * property the object actually has.
	 */
	public static final int NORMAL = 0;
	public static final int WEBREPORT = 1;
	public static final int LCBUILDER = 2;

	static {
		cache = new Hashtable();
		cacheSet = new HashSet();
		crossTabHidden = new HashSet();
		dbFieldHidden = new HashSet();
		pictureHidden = new HashSet();
		textFieldHidden = new HashSet();
		oleHidden = new HashSet();
		systemFieldHidden = new HashSet();
		reportHidden = new HashSet();
		newTableHidden = new HashSet();
		tableCellHidden = new HashSet();
		groupHeaderFooterHidden = new HashSet();
		tableDetailHidden = new HashSet();
		tabularCellHidden = new HashSet();
		commonHidden = new HashSet();
		tableHidden = new HashSet();
		
		propertyGroupNames = new HashSet();

		// Hidden for all object types whenever isPropertyAllowed is consulted, because it is
		// tested before any type check.
		commonHidden.add("X");
		commonHidden.add("Y");
		commonHidden.add("LongDesc");
		commonHidden.add("ExternalTitle");
		commonHidden.add("position");
		commonHidden.add("ExternalID");
		commonHidden.add("ExternalCSSClassValue");
		commonHidden.add("ExternalStyle");
		commonHidden.add("Lang");
		commonHidden.add("Summary");
		commonHidden.add("ExternalAccessKey");
		commonHidden.add("ExternalDir");
		commonHidden.add("ExternalTabIndex");
		commonHidden.add("HrefLang");
		commonHidden.add("ColumnIndex");
		commonHidden.add("RowIndex");
		commonHidden.add("ExportToXLS");
		commonHidden.add("ExportToCSV");
		commonHidden.add("ExportToDHTML");
		commonHidden.add("ExportToPDF");

		propertyGroupNames.add("TransWhileToHtml");
		propertyGroupNames.add("EnableHyperlinkOnPDF");
		propertyGroupNames.add("EnableHyperlinkOnExcel");
		propertyGroupNames.add("EnableHyperlinkOnHTML");
		propertyGroupNames.add("GotoDetail");
		propertyGroupNames.add("DetailReport");

		dbFieldHidden.add("CacheValue");
		dbFieldHidden.add("ColumnName");
		dbFieldHidden.add("DataMappingFile");
		dbFieldHidden.add("DisplayNull");
		dbFieldHidden.add("FilterOptions");
		dbFieldHidden.add("Orderby");
		dbFieldHidden.add("SuppressedIfNull");
		dbFieldHidden.add("SuppressedIfNoRecords");
		dbFieldHidden.add("Suppressed");

		dbFieldHidden.add("FilterOptions");

		textFieldHidden.add("MaxWidth");
		textFieldHidden.add("Filterable");
		textFieldHidden.add("Sortable");
		textFieldHidden.add("AnchorDispValue");
		textFieldHidden.add("TOCAnchor");
		textFieldHidden.add("BindColumn");
		textFieldHidden.add("FilterOptions");
		textFieldHidden.add("SuppressAggreate");

		systemFieldHidden.add("DataMappingFile");
		systemFieldHidden.add("DisplayNull");
		systemFieldHidden.add("AnchorDispValue");
		systemFieldHidden.add("TOCAnchor");
	
		cacheSet.add("Cache");
		cacheSet.add("ColumnNumber");
		cacheSet.add("RowNumber");

		cacheSet.add("GotoDetail");

		pictureHidden.add("SuppressedIfNoRecords");
		pictureHidden.add("Suppressed");
		pictureHidden.add("DetailReport");
		
		pictureHidden.add("ColumnNumber");
		pictureHidden.add("RowNumber");
		pictureHidden.add("GotoDetail");

		oleHidden.add("SuppressedIfNoRecords");
		oleHidden.add("Suppressed");

		
		reportHidden.add("InitReportCube");
		reportHidden.add("AfterInitParameter");
		reportHidden.add("AfterRun");
		reportHidden.add("AppletWidth");
		reportHidden.add("AppletHeight");
		reportHidden.add("BeforeRun");
		reportHidden.add("ImportJavaScript");
		reportHidden.add("PrecisionSensitive");
		reportHidden.add("ShowSubHeaderFooter");
		reportHidden.add("ColumnWidthList");
		reportHidden.add("Columned");
		reportHidden.add("FastPass");
		reportHidden.add("ExcelBufferSize");
		reportHidden.add("RowsPerSheet");
		reportHidden.add("StyleGroupOfDHTML");
		reportHidden.add("StyleGroupOfRST"); 
		reportHidden.add("StyleGroupOfHTML");
		reportHidden.add("StyleGroupOfExcel");
		reportHidden.add("StyleGroupOfPDF");
		reportHidden.add("StyleGroupOfText");
		reportHidden.add("StyleGroupOfRTF");
		reportHidden.add("StyleGroupOfXML");
		reportHidden.add("StyleGroupOfPS");
		reportHidden.add("StyleGroupOfFax");
		reportHidden.add("SheetName");
		
		//+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++Table+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
		tableHidden.add("Width");
		// Checked for cross tabs, new tables, tabulars and table row objects before their own
		// sets; a JetRptTabular, or a row object that is not a group header, footer or detail,
		// gets only this set.
		tableHidden.add("Height");
		tableHidden.add("Label");
		
		//+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++CrossTab+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
		crossTabHidden.add("Cache");
		crossTabHidden.add("currentRowBlockIndex");
		crossTabHidden.add("currentColBlockIndex");
		crossTabHidden.add("itemsPerRowBlock");
		crossTabHidden.add("itemsPerColBlock");
		crossTabHidden.add("SuppressEmpty");
		crossTabHidden.add("RepeatRowHeader");
		crossTabHidden.add("AvoidOrphanHeader");
		crossTabHidden.add("BlockGap");
		crossTabHidden.add("repeatAgg");
		crossTabHidden.add("canExpandData");
		crossTabHidden.add("isOutSideAggTitle");
		
		//+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++NewTable+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
		newTableHidden.add("Cache");
		newTableHidden.add("SuppressEmpty");
		newTableHidden.add("FreezeField");
		newTableHidden.add("Horizontal");
		
		//+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++TableCell+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
		tableCellHidden.add("Abbr");
		tableCellHidden.add("Axis");
		tableCellHidden.add("Headers");
		tableCellHidden.add("Scope");
		
		//+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++GroupHeaderFooter+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
		groupHeaderFooterHidden.add("OnNewPage");
		groupHeaderFooterHidden.add("FillWholePage");
		groupHeaderFooterHidden.add("repeat");
	
		
		//+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++TableDetail+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
		tableDetailHidden.add("OnNewPage");
		tableDetailHidden.add("FillWholePage");
		tableDetailHidden.add("currentBlockIndex");
		tableDetailHidden.add("itemsPerBlock");
		
		//+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++TabularCell+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
		tabularCellHidden.add("BorderWidth");
		tabularCellHidden.add("BorderColor");
		tabularCellHidden.add("TopLine");
		tabularCellHidden.add("BottomLine");
		tabularCellHidden.add("LeftLine");
		tabularCellHidden.add("RightLine");
	}
	
	/**
	 * Maps the web flag to WEBREPORT or NORMAL; LCBUILDER is reachable only through the int
	 * overload.
	 */
	public static boolean isShowedInInspector(JetObject obj, boolean bWebMode, String strPropName) {
		return isShowedInInspector(obj, bWebMode ? WEBREPORT : NORMAL, strPropName);
	}
	
	/*
	 * Build the key of a JetObject
	 * It is the container hierarchy relative
	 * Actual location can expressed as below:
	 * Hierarchy of container + index of element within the direct container
	 * But it only contains part of the format, as it is enough to expresss the unique instance
	 * 
	 */

	private static String buildKey(JetObject obj) {
		// Every key starts with the object's own instance prefix; for an object that is not a
		// JetRptField that prefix is the whole key.
		StringBuffer buffer = new StringBuffer();
		buffer.append(obj.getInstancePrefix());
		// Fields also get the render type and their path up the container tree, so fields at
		// different positions or under different renderers get different cached sets.
		if(obj instanceof JetRptField) {
			buffer.append(".R");
			if(((JetRptField)obj).getJetRptMode() != null){
				buffer.append(((JetRptField)obj).getJetRptMode().getCurrentRender().getRenderType());
			} else {
				// Without a report mode the render part is written as 0.
				buffer.append(0);
			}
			JetContainable jetContainable = null;
			// Each step prepends the parent's prefix, a dot and the child's index among the
			// parent's children; e.g. field F at index 2 in P, P at index 0 in report R, render
			// type 1: F.R1, then P.2F.R1, then R.0P.2F.R1.
			while(true) {
				jetContainable = obj.getParent();
				if(jetContainable == null) {
					break;
				}
				buffer.insert(0, jetContainable.getChildren().indexOf(obj));
				buffer.insert(0, ".");
				buffer.insert(0, ((JetObject)jetContainable).getInstancePrefix());
				obj = (JetObject)jetContainable;
				
				//Stop once the report root is reached
				if((jetContainable instanceof JetRptReport)) break;
			} 
		}
		return buffer.toString();
	}
	
	/**
	 * Decides whether a property of the object is shown in the inspector for the given mode.
	 * The property names of the last looked-up object are cached.
	 */
	public static boolean isShowedInInspector(JetObject obj, int iMode, String strPropName) {
		// Objects whose class name starts with jet.universe are shown for every property and mode
		// before any key is built, so they never enter the cache.
		if (obj.getClass().getName().startsWith("jet.universe")) {
			return true;
		}

		String key = buildKey(obj);
		Set set = (Set)cache.get(key);
		if(set == null) {
			set = new HashSet();
			// Names from all groups are merged, so a name present in two groups counts once.
			Enumeration propertyGroups = obj.getPropertyGroups().Elements();
			while(propertyGroups.hasMoreElements()) {
				ListIterator listIter = ((JetPropertyGroup)propertyGroups.nextElement()).getProperties().listIterator();
				while(listIter.hasNext()) {
					set.add(((JetProperty)listIter.next()).getName());
				}
			}
			// Clearing first keeps only the latest object's set: repeated queries on one object
			// reuse it, while alternating between two objects rebuilds the set on every call.
			cache.clear();
			cache.put(key, set);
		}
		
		// A name the object does not have is hidden in every mode.
		if(set.contains(strPropName)) {
			switch(iMode) {
			case NORMAL:
				// NORMAL skips the per-type sets and hides only names containing CDN or
				// RunInFlash, such as CDNUsed.
				return !strPropName.contains("CDN") && !strPropName.contains("RunInFlash");
			case WEBREPORT:
				// WEBREPORT applies the per-type hidden sets and hides RunInFlash names, but lets
				// CDN names through.
				return isPropertyAllowed(obj, strPropName) && !strPropName.contains("RunInFlash");
			case LCBUILDER:
				// LCBUILDER applies the per-type sets first, then hides the two anchor names and
				// CDNUsed, and decides six names by ancestry; any other existing name is shown.
				if(!isPropertyAllowed(obj, strPropName)) {
					return false;
				} else {
					if("TOCAnchor".equals(strPropName) || "AnchorDispValue".equals(strPropName)) {
						return false;
					} else if("Link".equals(strPropName) || "Invisible".equals(strPropName)
							|| "Suppressed".equals(strPropName) || "SuppressedIfNoRecords".equals(strPropName)
							|| "RecordLocation".equals(strPropName) || "TransferStyle".equals(strPropName)) {
						if("Link".equals(strPropName)) {
							// Link is always hidden on a map marker, whatever its ancestors.
							if(obj instanceof JetRptGMarker) {
								return false;
							}
						}
						boolean inConfiguration = false;
						JetObject parent = obj;
						// Walks up parents until an LCConfiguration or LCBody is met or the tree
						// ends, and hides the property only when an LCConfiguration comes first;
						// e.g. an object in a body inside a configuration meets LCBody first and
						// stays shown.
						while (!inConfiguration) {
							parent = (JetObject)parent.getParent();
							if(parent == null) {
								break;
							}
							if(parent instanceof LCConfiguration) {
								inConfiguration = true;
							} else if(parent instanceof LCBody) {
								inConfiguration = false;
								break;
							}
						}
						return !inConfiguration;
					} else if("CDNUsed".equals(strPropName)) {
						return false;
					}
					return true;
				}
			default:
				break;
			}
			return true;
		}
		return false;
	}

	/**
	 * Returns false when the name is in commonHidden or in the set of the first matching type
	 * branch. Because of the else-if chain, a JetRptField never reaches the picture, table or
	 * report checks. A type with no branch, and a field or table subtype with no set of its own,
	 * allows every name not already rejected.
	 */
	private static boolean isPropertyAllowed(JetObject obj, String strPropName) {
		if(commonHidden.contains(strPropName)) {
			return false;
		}
		

		// Fields first drop the propertyGroupNames entries; then a DB field, a text field, or a
		// system or parameter field uses its own set, tested in that order.
		if(obj instanceof JetRptField) {
			if(propertyGroupNames.contains(strPropName)) {
				return false;
			}
			
			if(obj instanceof JetRptDBField ) {				
				return !dbFieldHidden.contains(strPropName);
			}
			
			if(obj instanceof JetRptTextField ) {
				return !textFieldHidden.contains(strPropName);
			}
			
			if(obj instanceof JetRptSystemField || obj instanceof JetRptParameterField){
				return !systemFieldHidden.contains(strPropName);
			}
		}else if(obj instanceof JetRptPicture) {
			return !pictureHidden.contains(strPropName);
		}else if(obj instanceof JetRptCTCrossTab || obj instanceof JetRptNewTable || 
				obj instanceof JetRptTabular || obj instanceof JetRptTableRowObject){
			
			// Width, Height and Label are hidden for every table-like object before its own set is
			// consulted.
			if(tableHidden.contains(strPropName)) return false;
			
			if (obj instanceof JetRptCTCrossTab){
				return !crossTabHidden.contains(strPropName);
			}
			
			if(obj instanceof JetRptNewTable){
				return !newTableHidden.contains(strPropName);
			}
		
			if(obj instanceof JetRptTableGroupFooter || obj instanceof JetRptTableGroupHeader){
				return !groupHeaderFooterHidden.contains(strPropName);
			}
			
			if(obj instanceof JetRptTableDetail){
				return !tableDetailHidden.contains(strPropName);
			}
		}else if(obj instanceof JetRptTableCell) {
			return !tableCellHidden.contains(strPropName);
		}else if(obj instanceof JetRptChartPlatform) {
			return !cacheSet.contains(strPropName);
		}else if(obj instanceof JetRptReport) {
			return !reportHidden.contains(strPropName);	
		}else if(obj instanceof JetRptReportBody) {
			return !commonHidden.contains(strPropName);
		}else if(obj instanceof JetRptTabularCell) {
			return !tabularCellHidden.contains(strPropName);
		}else if(obj instanceof JetRptOLEObject) {
			return !oleHidden.contains(strPropName);
		}
		return true;	
	}
	
}
