/*
 * A line report object built on the geometry base. The constructor creates the color, style and
 * width properties (black, style 1), makes LINE_STL the default style and ensures it is in the
 * style list, then turns off geometry change-by propagation. The index map and the property-group
 * description are each built once per class from the superclass result and cached in static
 * fields.
 */
package jet.report;

import java.awt.Color;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import jet.JResource;
import jet.controls.JetColor;
import jet.util.HashVector;

/**
 * JetRptLine.
 */
@SuppressWarnings("serial")
public class JetRptLine extends JetRptGeometryObject {
	public JetColor lineColor;
	public JetRptLineStyle lineStyle;
	public JetRptLineWidth lineWidth;

	public JetRptLine() {
		initLineProperties();		
		setObjectType(22);		
		style.setDefault(LINE_STL);
		// With no style list, a one-element list holding LINE_STL is set; otherwise LINE_STL is
		// put at the front only when absent, so building many lines never adds it twice.
		if (style.getList() == null) {
            Vector l = new Vector();
            l.add(LINE_STL);
  	        style.setList(l);
  		} else if (!style.getList().contains(LINE_STL)) {
  			style.getList().insertElementAt(LINE_STL, 0);
 		}
		closeAllPropertyChangeByOfGeometryObject();
	}

	/**
	 * get inst Prefix.
	 * @return String.
	 */
	public String getInstancePrefix() {
		return "Line";
	}

	/** To override so that can use the local language.
	 */
	public String getPrefix() {
		return JResource.getMessage("Line");
	}

	private static HashMap indecialMapCache = null;

	public HashMap getIndecialMap() {
		if (indecialMapCache == null) {
			// The second null test inside the lock stops a second build when two threads pass the
			// first test, and the shared field is assigned only once the map is complete.
			synchronized (getClass()) {
				if (indecialMapCache == null) {
					HashMap tmp = new HashMap();
					HashMap superMap = super.getIndecialMap();
					tmp.putAll(superMap);
					// New indices follow the superclass ones; for example a superclass map of 40
					// entries gives LineStyle 40, LineColor 41 and LineWidth 42.
					int tmpIndex = superMap.size();
					tmp.put("LineStyle", tmpIndex++);
					tmp.put("LineColor", tmpIndex++);
					tmp.put("LineWidth", tmpIndex++);
					indecialMapCache = tmp;
				}
			}
		}
		return indecialMapCache;
	}

	private void initLineProperties() {
		lineColor = new JetColor(this, "LineColor");
		lineStyle = new JetRptLineStyle(this, "LineStyle");
		lineWidth = new JetRptLineWidth(this, "LineWidth");

		lineColor.set(Color.black);
		lineStyle.set(new Integer(1));
	}

	/** property groups description. */

	private static HashVector propGrpsDescCache = null;

	/**
	 * To return the property groups description.
	 * @return HashVector of property groups description.
	 *  overrides getPropGrpsDesc
	 */
	public HashVector getPropGrpsDesc() {
		// When not editable, null is returned and the cache is neither read nor filled.
		if (bEditable) {
			if (propGrpsDescCache != null)
				return propGrpsDescCache;

			propGrpsDescCache = duplicatePropGrpsDesc(super
					.getPropGrpsDesc());
			if (propGrpsDescCache == null) {
				propGrpsDescCache = new HashVector();
			}

			propGrpsDescCache.remove("Color");

			String grpStr = "LineProperty";
			List v = new Vector(3);
			v.add("LineColor");
			v.add("LineStyle");
			v.add("LineWidth");
			propGrpsDescCache.put(grpStr, v);

			// Accessibility is taken out and put back after LineProperty is added, placing it
			// last; if the group is absent, null is stored under that key.
			String accessibilityStr = "Accessibility";
			List ac = (List) propGrpsDescCache
					.get(accessibilityStr);
			propGrpsDescCache.remove(accessibilityStr);
			propGrpsDescCache.put(accessibilityStr, ac);

			return propGrpsDescCache;
		}
		return null;
	}

}
