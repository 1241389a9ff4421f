package jet.reportLogic.objectInfo;

import com.mirevo.util.JRLog;

import java.util.Hashtable;
import java.util.Vector;
import jet.dataengine.api.expression.ConditionException;
import jet.report.JetRptCTAggField;
import jet.report.JetRptCTAggInfo;
import jet.report.JetRptCTAggSpecialField;
import jet.report.JetRptCTCrossTab;
import jet.report.JetRptCTHdLabelField;
import jet.reportLogic.objectLogic.ObjectLogicFactory;

/**
 * The info of a summary of a crosstab: its function and field, its label, and the properties
 * and conditional formats of its cells, by the header fields above and beside each cell.
 */
public class CTSumFldInfo extends CTInfo {

	protected String aggFunc;
	protected String relativeField;
	protected String label;
	protected String blColumnName;
	protected String MDMName;
	protected String uuid;
	protected String indexInstName;
	// Cell properties by AggFieldKey.
	protected Hashtable aggFieldProperties = new Hashtable();
	// Label properties by header info, or by "GRAND_TOTAL".
	protected Hashtable titleFieldProperties = new Hashtable();
	// Conditional formats by AggFieldKey.
	protected Hashtable conditionalFormatInfos = new Hashtable();

	public CTSumFldInfo() {
	}

	/**
	 * A new summary of the function on the field.
	 */
	public CTSumFldInfo(String relativeField, String aggFunc) {
		// The field comes first here, the function second.
		this.relativeField = relativeField;
		this.aggFunc = aggFunc;
	}

	public CTSumFldInfo(String aggFunc, String relativeField, String label) {
		this.aggFunc = aggFunc;
		this.relativeField = relativeField;
		this.label = label;
	}

	/**
	 * Reads the summary of the crosstab, with the cells and labels of its index. The header infos
	 * name the cells.
	 */
	public CTSumFldInfo(JetRptCTCrossTab crossTab, JetRptCTAggInfo aggInfo, Vector vertDimensions,
			Vector horiDimensions) {
		// Read from a crosstab, so not new; duplicate keeps this flag.
		isNew = false;
		aggFunc = aggInfo.aggFunc.get();
		relativeField = aggInfo.field.get();
		label = aggInfo.label.get();
		blColumnName = aggInfo.blColumnName.get();
		MDMName = aggInfo.mDMName.get();
		indexInstName = aggInfo.getInstName();
		copyAllJetProperties(aggInfo.getProperties(), properties);
		getAllAggFieldProperties(crossTab, aggInfo, vertDimensions, horiDimensions);
	}

	/**
	 * Collects, from the crosstab children whose index equals aggInfo's, the label properties and
	 * the summary cells' properties, renderers and conditional formats.
	 */
	protected void getAllAggFieldProperties(JetRptCTCrossTab crossTab, JetRptCTAggInfo aggInfo,
			Vector vertDimensions, Vector horiDimensions) {
		Vector children = crossTab.getChildren();
		for (int i = 0; i < children.size(); i++) {
			Object obj = children.get(i);
			if (obj instanceof JetRptCTHdLabelField) {
				JetRptCTHdLabelField labelField = (JetRptCTHdLabelField) obj;
				if (labelField.index.get() != aggInfo.index.get()) {
					continue;
				}
				Hashtable labelProperties = new Hashtable();
				copyAllJetProperties(labelField.getProperties(), labelProperties);
				int depth = labelField.depth.get();
				if (depth == 0) {
					titleFieldProperties.put("GRAND_TOTAL", labelProperties);
				} else {
					// Depth d names header d-1 on the axis the crosstab lays its summaries along.
					Vector dimensions = crossTab.verticalLayout.get() ? vertDimensions : horiDimensions;
					// A label whose depth goes past the headers, or lands on a null slot, is
					// dropped.
					if (depth - 1 < dimensions.size() && dimensions.get(depth - 1) != null) {
						titleFieldProperties.put(dimensions.get(depth - 1), labelProperties);
					}
				}
			} else if (obj instanceof JetRptCTAggField && !(obj instanceof JetRptCTAggSpecialField)) {
				JetRptCTAggField aggField = (JetRptCTAggField) obj;
				if (aggField.index.get() != aggInfo.index.get()) {
					continue;
				}
				// The key is the leading header names on each axis. For example, with horizontal
				// headers A, B, C, an xdepth of 2 gives [A, B], and a ydepth of 0 gives an empty
				// path.
				AggFieldKey key = new AggFieldKey(headPath(horiDimensions, aggField.xdepth.get()),
						headPath(vertDimensions, aggField.ydepth.get()));
				Hashtable cellProperties = new Hashtable();
				copyAllJetProperties(aggField.getProperties(), cellProperties);
				putIfAny(cellProperties, "RENDERER_PROPERTY_NAME",
						ObjectLogicFactory.getModeRendererLogic().getComponentCurrentRenderer(aggField));
				putIfAny(cellProperties, "RENDERER_REFMODE_NAME", aggField.getJetRptMode());
				// A later cell with an equal key replaces the earlier one's properties.
				aggFieldProperties.put(key, cellProperties);
				try {
					Vector formats = ObjectLogicFactory.getConditionalFormattingLogic()
							.getConditionalFormatting(aggField);
					if (formats != null) {
						conditionalFormatInfos.put(key, formats);
					}
				} catch (ConditionException e) {
					// The cell's properties are already stored, so a failure here leaves the cell
					// recorded without formats.
					JRLog.error(2, e);
				}
			}
		}
	}

	/**
	 * The field names of the first depth header infos.
	 */
	private static Vector headPath(Vector dimensions, int depth) {
		Vector path = new Vector();
		// A depth past the last header stops at the header count. Every element must be a
		// CTHdFldInfo or the cast throws.
		for (int j = 0; j < depth && j < dimensions.size(); j++) {
			path.add(((CTHdFldInfo) dimensions.get(j)).get_fldname());
		}
		return path;
	}

	public String get_aggFunc() {
		return aggFunc;
	}

	public String get_relativeField() {
		return relativeField;
	}

	public String get_label() {
		return label;
	}

	public String get_blColumnName() {
		return blColumnName;
	}

	public String get_MDMName() {
		return MDMName;
	}

	public Hashtable getAggFieldProperties(AggFieldKey key) {
		Hashtable result = (Hashtable) aggFieldProperties.get(key);
		// When nothing was recorded, a fresh table is returned, and changes to it are not kept.
		return result == null ? new Hashtable() : result;
	}

	public Vector getConditionalFormatInfoVector(AggFieldKey key) {
		Vector result = (Vector) conditionalFormatInfos.get(key);
		return result == null ? new Vector() : result;
	}

	public Hashtable getTitleFieldProperties(Object key) {
		Hashtable result = (Hashtable) titleFieldProperties.get(key);
		return result == null ? new Hashtable() : result;
	}

	/**
	 * 0 when second has the same function, field, business logic column and label; 1 when any
	 * of them differs; -1 when there is nothing to compare with.
	 */
	public int compare(CTSumFldInfo second) {
		if (second == null) {
			return -1;
		}
		// MDMName, uuid and properties play no part in the comparison.
		return same(aggFunc, second.aggFunc) && same(relativeField, second.relativeField)
				&& same(blColumnName, second.blColumnName) && same(label, second.label) ? 0 : 1;
	}

	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * A copy with its own tables; the values in them are shared.
	 */
	public CTSumFldInfo duplicate() {
		// This constructor takes the function first, unlike the two-argument one, which takes the
		// field first.
		CTSumFldInfo si = new CTSumFldInfo(aggFunc, relativeField, label);
		si.blColumnName = blColumnName;
		si.MDMName = MDMName;
		si.uuid = uuid;
		si.indexInstName = indexInstName;
		si.isNew = isNew;
		si.isReplaced = isReplaced;
		// The tables are new but their values are shared: editing a cell's property table or
		// format vector in place changes the original too.
		si.properties = new Hashtable(properties);
		si.aggFieldProperties = new Hashtable(aggFieldProperties);
		si.titleFieldProperties = new Hashtable(titleFieldProperties);
		si.conditionalFormatInfos = new Hashtable(conditionalFormatInfos);
		return si;
	}
}
