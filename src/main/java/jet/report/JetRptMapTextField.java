/*
 * A text field for maps, with an added AutoConnector flag and a text edit flag of 0.
 * getAreaTextDefSettings copies the object's properties except position, size and text, which
 * unDefPropKeys names. The index map and the property-group description are each built once per
 * class and cached; the description is trimmed of groups and Others entries that do not apply
 * here, with AutoConnector added to Others.
 */
package jet.report;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jet.controls.JetBoolean;
import jet.util.HashVector;

/**
 * JetRptMapTextField.
 * 
 * text field, used to show some text descriptions.
 * is drawable, selectable, movable,contains string formats
 */
@SuppressWarnings("serial")
public class JetRptMapTextField extends JetRptMapTextComp  {

	//Member Definition
	private JetBoolean autoConnector;

	/**
	 * default constructor of text fields.
	 */
	public JetRptMapTextField() {
		super();
		setObjectType(265);
		text.setEditFlag(0);		
		autoConnector = new JetBoolean(this, "AutoConnector");	
	}
	
	/**
	 * get inst Prefix.
	 * 
	 * @return String.
	 */
	public String getInstancePrefix() {
		return "MapTextField";
	}

	public Hashtable getAreaTextDefSettings()
	{
		// The full property count is an upper bound, since filtering only drops entries.
		Hashtable settings = new Hashtable(this.getProperties().size());
		
		//because map has some properties not included for area text definition, should try filter them.
		for(Iterator it = this.getProperties().entrySet().iterator(); it.hasNext();)
		{
			Map.Entry entry = (Map.Entry)it.next();
			// A key such as "X" or "Text" is skipped; every other key and value is put into the
			// result unchanged.
			if( unDefPropKeys.contains( entry.getKey() )==true )	
				continue;
			settings.put(entry.getKey(), entry.getValue());
		}
		
		return settings;		
	}

	/**
	 * Shared by all instances and filled once by the static block below.
	 */
	protected static HashSet unDefPropKeys = new HashSet();//use to skip props of map for area text def
	static {
		unDefPropKeys.add("X");
		unDefPropKeys.add("Y");
		unDefPropKeys.add("Width");
		unDefPropKeys.add("Height");
		unDefPropKeys.add("Text");
	}
	
	
	private static HashMap indecialMapCache = null;

	public HashMap getIndecialMap() {
		if (indecialMapCache == null) {
			synchronized (getClass()) {
				if (indecialMapCache == null) {
					HashMap tmp = new HashMap();
					HashMap superMap = super.getIndecialMap();
					tmp.putAll(superMap);
					// AutoConnector gets the first free index, equal to the size of the superclass
					// map.
					int tmpIndex = superMap.size();
					tmp.put("AutoConnector", new Integer(tmpIndex++));					
					indecialMapCache = tmp;
				}
			}
		}

		return indecialMapCache;
	}	

	private static HashVector propGrpsDescCache = null;
	
	/**
	 * To return the property groups description.
	 * @return HashVector of property groups description.
	 */
	public HashVector getPropGrpsDescDirectly() {
		if (bEditable) {
			if (propGrpsDescCache != null)
				return propGrpsDescCache;

			propGrpsDescCache = duplicatePropGrpsDesc(super
					.getPropGrpsDescDirectly());

			if (propGrpsDescCache == null) {
				propGrpsDescCache = new HashVector();
			}

			// The TextFormat and Others groups are expected in the inherited description, since
			// their lists are edited without a null test.
			List tmpV = (List) propGrpsDescCache.get("TextFormat");
			tmpV.remove("TransWhileToHtml");
			propGrpsDescCache.remove("Geometry");
			propGrpsDescCache.remove("CSS");
			propGrpsDescCache.remove("Excel");
			tmpV = (List) propGrpsDescCache.get("Others");
			tmpV.remove("DetailReport");
			tmpV.remove("position");
			tmpV.remove("ExportToDHTML");
			tmpV.remove("Suppressed");
			tmpV.remove("SuppressedIfNoRecords");
			tmpV.remove("RecordLocation");
			tmpV.remove("ExportToCSV");
			tmpV.remove("ExportToXLS");
			tmpV.remove("Link");
			tmpV.remove("EnableHyperlinkOnPDF");
			tmpV.remove("EnableHyperlinkOnExcel");
			tmpV.remove("DetailTargetFrame");
			tmpV.remove("EnableHyperlinkOnHTML");
			tmpV.remove("TransferStyle");
			tmpV.remove("GotoDetail");
			tmpV.remove("FilterOptions");
			tmpV.remove("Sortable");
			tmpV.remove("Filterable");
			tmpV.remove("BindColumn");
			tmpV.remove("ExportToPDF");
			// Removals work by name, so adding AutoConnector amid them has no effect on which
			// entries are removed.
			tmpV.add("AutoConnector");
			tmpV.remove("LogicColumn");

			// TOC
			propGrpsDescCache.remove("TOC");

			// Accessibility is removed and re-put so it lands after the groups already present.
			String grpStr = "Accessibility";
			List ac = (List) propGrpsDescCache.get(grpStr);
			propGrpsDescCache.remove(grpStr);
			propGrpsDescCache.put(grpStr, ac);

			return propGrpsDescCache;
		}
		return null;
	}
}
