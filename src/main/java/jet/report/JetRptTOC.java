/*
 * Builds the property model of a report's table of contents, with font, color, label and title
 * properties that have defaults and are locked against changes by others, and sets the object
 * type. getIndecialMap numbers the TOC properties after the inherited ones and keeps the map in a
 * static field that all instances share. getPropGrpsDesc works only while the object is editable:
 * it builds the property-group layout from the parent's layout, adds the TOC properties, drops the
 * groups that do not apply, and caches the result statically.
 */
package jet.report;

import guitools.toolkit.Unit;

import java.awt.Color;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import jet.JResource;
import jet.controls.JetBoolean;
import jet.controls.JetColor;
import jet.controls.JetFont;
import jet.controls.JetString;
import jet.controls.JetUnitNumber;
import jet.util.HashVector;

/**
 * TOC Object Model Class
 * 
 */
public class JetRptTOC extends JRObjectTemplate {

	// TOC style properties
	public JetColor fontColor;
	public JetFont fontName;
	public JetUnitNumber fontSize;
	public JetBoolean bold;
	public JetBoolean italic;
	public JetBoolean strikeout;

	public JetBoolean underline;

	public JetString rootLabel;
	
	private JetString externalTitle;
	
	/**
	 * Constructor
	 */
	public JetRptTOC() {
		// Each control is created in initControls before it is locked there; initBackColor only
		// locks the inherited back color.
		initControls();
		initBackColor();
		setObjectType(42);
	}

    public String getInstancePrefix() {
        return "TOC";
    }
    
    public String getPrefix() {
        return JResource.getMessage("TOC");
    }

	private static HashMap indecialMapCache = null;
	/**
	 * @return index mapping for jrf cls comparsion
	 */
	public HashMap getIndecialMap() {
		// The first caller builds the map under the class lock, and later calls return the cached
		// map without locking.
		if (indecialMapCache == null) {
			synchronized (getClass()) {
				if (indecialMapCache == null) {
					HashMap map = new HashMap();
					HashMap __curMap = super.getIndecialMap();
					map.putAll(__curMap);
					// Indices continue after the parent's entries, so a parent map of 30 entries
					// puts Underline at 30 and FontSize at 38; reordering these puts renumbers the
					// properties.
					int counter = __curMap.size();

					map.put("Underline", new Integer(counter++));
					map.put("Italic", new Integer(counter++));
					map.put("RootLabel", new Integer(counter++));
					map.put("ExternalTitle", new Integer(counter++));
					map.put("StrikeOut", new Integer(counter++));
					map.put("Bold", new Integer(counter++));
					map.put("Foreground", new Integer(counter++));
					map.put("FontFace", new Integer(counter++));
					map.put("FontSize", new Integer(counter++));

					indecialMapCache = map;
				}
			}
		}
		return indecialMapCache;
	}
	
	/**
	 * Initiality the fields
	 */
	private void initControls() {
		fontColor = new JetColor(this, "Foreground", Color.black);
		fontName = new JetFont(this, "FontFace", "Arial");
		// The default size of 0.12 inch is stored in the internal unit that Unit converts to.
		fontSize = new JetUnitNumber(this, "FontSize", Unit.convertInchToUnit(0.12));
		bold = new JetBoolean(this, "Bold", false);
		italic = new JetBoolean(this, "Italic", false);
		strikeout = new JetBoolean(this, "StrikeOut", false);
		underline = new JetBoolean(this, "Underline", false);
		rootLabel = new JetString(this, "RootLabel", "Report");
		externalTitle = new JetString(this,"ExternalTitle");
		
		// lock the TOC properties against changes by others
		rootLabel.setCanChangeByOthers(false);
		fontColor.setCanChangeByOthers(false);
		style.setCanChangeByOthers(false);
		fontName.setCanChangeByOthers(false);
		fontSize.setCanChangeByOthers(false);
		bold.setCanChangeByOthers(false);
		italic.setCanChangeByOthers(false);
		strikeout.setCanChangeByOthers(false);
		underline.setCanChangeByOthers(false);
		externalTitle.setCanChangeByOthers(false);
		// Inherited accessibility properties are locked here as well, next to the TOC's own
		// properties.
		externalCSSClassValue.setCanChangeByOthers(false);
		externalID.setCanChangeByOthers(false);
		externalStyle.setCanChangeByOthers(false);
		lang.setCanChangeByOthers(false);
	}

	/**
	 * Initiality the fields
	 */
	private void initBackColor() {
		backColor.setCanChangeByOthers(false);
	}

	private static HashVector propGrpsDescCache = null;

	/**
	 * return: HashVector&lt;groupName(String), properties(List),...&gt; with in
	 * the vector, groupName always be the first element, properties are
	 * followed.
	 */
	public HashVector getPropGrpsDesc() {
		// A non-editable TOC gets null, and nothing is cached in that case.
		if (bEditable) {
			if (propGrpsDescCache != null)
				return propGrpsDescCache;

			propGrpsDescCache = duplicatePropGrpsDesc(super.getPropGrpsDesc());
			if (propGrpsDescCache == null)
				propGrpsDescCache = new HashVector();

			List lstFields;
			String sGroup = "Color";
			// This needs a Color group in the parent's layout; an empty fallback HashVector would
			// throw a NullPointerException here.
			lstFields = (List) propGrpsDescCache.get(sGroup);
			lstFields.add("Foreground");

			sGroup = "Font";
			//because font group is a new group, so this new list .
			List fields = new Vector(6);
			propGrpsDescCache.put(sGroup, fields);
			fields.add("FontFace");
			fields.add("FontSize");
			fields.add("Bold");
			fields.add("Italic");
			fields.add("StrikeOut");
			fields.add("Underline");
			
			String sAccessibility = "Accessibility";
			// This needs an Accessibility group from the parent; ExternalTitle is added to it
			// before it is removed and put back.
			fields = (List) propGrpsDescCache.get(sAccessibility);
			fields.add("ExternalTitle");
			propGrpsDescCache.remove(sAccessibility);
			propGrpsDescCache.put(sAccessibility, fields);

			// Added new group with the RootLabel inside
			sGroup = "General";
			fields = new Vector(1);
			propGrpsDescCache.put(sGroup, fields);
			fields.add("RootLabel");

			// Remove the groups that do not apply to the TOC
			propGrpsDescCache.remove("Geometry");
			propGrpsDescCache.remove("Others");
			propGrpsDescCache.remove("Excel");
			return propGrpsDescCache;
		} else
			return null;
	}
}
