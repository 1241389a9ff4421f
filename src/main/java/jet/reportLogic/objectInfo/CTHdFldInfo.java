package jet.reportLogic.objectInfo;

import com.mirevo.util.JRLog;

import java.awt.Color;
import java.util.Hashtable;
import java.util.Vector;
import jet.dataengine.api.expression.ConditionException;
import jet.report.JetRptCTCrossTab;
import jet.report.JetRptCTHdDBField;
import jet.report.JetRptCTHdDBTitleField;
import jet.report.JetRptCTHdTextField;
import jet.reportLogic.objectLogic.ObjectLogicFactory;

/**
 * The info of a row or column header field of a crosstab: the field it shows, its axis, sort and
 * colour, its title, and the properties of the header, its title and its total.
 */
public class CTHdFldInfo extends CTInfo {

	private String fldname;
	private String blColumnName;
	private boolean isXheader;
	public int sortOrder;
	public Color bgColor;
	private String dimensionName;
	private String title;
	private Hashtable titleFieldProperties = new Hashtable();
	private Hashtable totalFieldProperties = new Hashtable();
	// A Boolean, or the name of the parameter the total's suppression is taken from; the total of a
	// new header is not suppressed.
	private Object totalFieldSuppressAggValue = Boolean.FALSE;
	private Vector conditionalFormatInfoVector = new Vector();

	public CTHdFldInfo(String fldname, boolean isXheader) {
		this.fldname = fldname;
		this.isXheader = isXheader;
	}

	/**
	 * Reads the header field of the crosstab, with the title and total fields at its depth on
	 * its axis.
	 */
	public CTHdFldInfo(JetRptCTCrossTab crossTab, JetRptCTHdDBField field) {
		// The info is read from an existing field, so later changes of name, column or axis mark
		// it as replaced.
		isNew = false;
		fldname = field.nameToProperty("ColumnName").toUnitString();
		blColumnName = field.blColumnName.get();
		isXheader = field.isXheader.get();
		sortOrder = field.sortOrder.get();
		bgColor = field.bgColor.get();
		dimensionName = field.dimensionName.get();
		copyAllJetProperties(field.getProperties(), properties);
		putIfAny(properties, "RENDERER_PROPERTY_NAME",
				ObjectLogicFactory.getModeRendererLogic().getComponentCurrentRenderer(field));
		if (field.getJetRptMode() != null) {
			properties.put("RENDERER_REFMODE_NAME", field.getJetRptMode());
		}
		try {
			Vector formats = ObjectLogicFactory.getConditionalFormattingLogic().getConditionalFormatting(field);
			if (formats != null) {
				// With no formats the empty vector is kept, so the getter does not return null.
				conditionalFormatInfoVector = formats;
			}
		} catch (ConditionException e) {
			// A failed read of the conditional formats is logged, and the rest of the header is
			// still read.
			JRLog.error(2, e);
		}

		int depth = field.depth.get();
		Vector children = crossTab.getChildren();
		for (int i = 0; i < children.size(); i++) {
			Object child = children.elementAt(i);
			if (!(child instanceof JetRptCTHdTextField)) {
				continue;
			}
			JetRptCTHdTextField text = (JetRptCTHdTextField) child;
			// Title and total fields belong to this header only when they share its depth and
			// axis.
			if (text.depth.get() != depth || text.isXheader.get() != isXheader) {
				continue;
			}
			if (child instanceof JetRptCTHdDBTitleField) {
				title = text.text.get();
				copyAllJetProperties(text.getProperties(), titleFieldProperties);
			} else if (child.getClass() == JetRptCTHdTextField.class) {
				copyAllJetProperties(text.getProperties(), totalFieldProperties);
				putIfAny(totalFieldProperties, "RENDERER_PROPERTY_NAME",
						ObjectLogicFactory.getModeRendererLogic().getComponentCurrentRenderer(text));
				// A suppression taken from elsewhere keeps that object, such as a parameter name;
				// otherwise the flag is boxed.
				totalFieldSuppressAggValue = text.suppressAggreate.isChangeByOther()
						? text.suppressAggreate.getChangeByObject()
						: Boolean.valueOf(text.suppressAggreate.get());
			}
		}
	}

	public String get_fldname() {
		return fldname;
	}

	public void set_fldname(String fldname) {
		// Only an info read from the report is marked replaced; a new info can change freely.
		if (!isNew && !same(this.fldname, fldname)) {
			isReplaced = true;
		}
		this.fldname = fldname;
	}

	public String get_blColumnName() {
		return blColumnName;
	}

	public void set_blColumnName(String blColumnName) {
		if (!isNew && !same(this.blColumnName, blColumnName)) {
			isReplaced = true;
		}
		this.blColumnName = blColumnName;
	}

	public boolean get_isXheader() {
		return isXheader;
	}

	public void set_isXheader(boolean isXheader) {
		if (!isNew && this.isXheader != isXheader) {
			isReplaced = true;
		}
		this.isXheader = isXheader;
	}

	public int get_sortOrder() {
		return sortOrder;
	}

	public Color get_bgColor() {
		return bgColor;
	}

	public String get_dimensionName() {
		return dimensionName;
	}

	/**
	 * The text of the header's title field, or null when it has none.
	 */
	public String get_title() {
		return title;
	}

	public Hashtable getTitleFieldProperties() {
		return titleFieldProperties;
	}

	public Hashtable getTotalFieldProperties() {
		return totalFieldProperties;
	}

	public Object getTotalFieldSuppressAggValue() {
		return totalFieldSuppressAggValue;
	}

	public Vector getConditionalFormatInfoVector() {
		return conditionalFormatInfoVector;
	}

	/**
	 * A copy with its own property tables; the property values are shared.
	 */
	public CTHdFldInfo duplicate() {
		// The plain constructor sets only name and axis, so the flags and all other fields are
		// copied below.
		CTHdFldInfo hi = new CTHdFldInfo(fldname, isXheader);
		hi.isNew = isNew;
		hi.isReplaced = isReplaced;
		hi.blColumnName = blColumnName;
		hi.sortOrder = sortOrder;
		hi.bgColor = bgColor;
		hi.dimensionName = dimensionName;
		hi.title = title;
		hi.properties = new Hashtable(properties);
		hi.titleFieldProperties = new Hashtable(titleFieldProperties);
		hi.totalFieldProperties = new Hashtable(totalFieldProperties);
		hi.totalFieldSuppressAggValue = totalFieldSuppressAggValue;
		// The vector is new, but the format infos in it are shared with this info.
		hi.conditionalFormatInfoVector = new Vector(conditionalFormatInfoVector);
		return hi;
	}

	private static boolean same(String a, String b) {
		// Null equals only null.
		return a == null ? b == null : a.equals(b);
	}
}
