/*
 * Holds three run settings of a report view (layout type, high precision, export style group).
 * createEngineRuntimeInfo copies them from any RuntimeInfo, and equals compares them by value with
 * any RuntimeInfo, not only with this class; hashCode reads the same three fields.
 */
package jet.util;

/** The run settings of a report view; two are equal when all their settings are. */
public class EngineRuntimeInfo implements RuntimeInfo {
	private int layoutType = 0;
	private boolean highPrecision = false;
	private String exportStyleGroup = null;

	/** @return a copy of the settings */
	public static EngineRuntimeInfo createEngineRuntimeInfo(RuntimeInfo info) {
		EngineRuntimeInfo copy = new EngineRuntimeInfo();
		copy.layoutType = info.getLayoutType();
		copy.highPrecision = info.isHighPrecision();
		copy.exportStyleGroup = info.getExportStyleGroup();
		return copy;
	}

	public int getLayoutType() {
		return layoutType;
	}

	public void setLayoutType(int layoutType) {
		this.layoutType = layoutType;
	}

	public boolean isHighPrecision() {
		return highPrecision;
	}

	public void setHighPrecision(boolean highPrecision) {
		this.highPrecision = highPrecision;
	}

	public String getExportStyleGroup() {
		return exportStyleGroup;
	}

	public void setExportStyleGroup(String styleGroup) {
		this.exportStyleGroup = styleGroup;
	}

	public boolean equals(Object o) {
		if (!(o instanceof RuntimeInfo))
			return false;
		RuntimeInfo r = (RuntimeInfo) o;
		// a null style group matches only another null one; layout 1, high precision, group null
		// equals a second object with the same values, but not one whose group is "".
		return layoutType == r.getLayoutType() && highPrecision == r.isHighPrecision()
				&& (exportStyleGroup == null ? r.getExportStyleGroup() == null : exportStyleGroup.equals(r.getExportStyleGroup()));
	}

	public int hashCode() {
		// layout 2, high precision true and group null give 2 * 31 + 1 + 0 = 63.
		return layoutType * 31 + (highPrecision ? 1 : 0) + (exportStyleGroup == null ? 0 : exportStyleGroup.hashCode());
	}

	public String toString() {
		return "RuntimeInfo(layout=" + layoutType + ", highPrecision=" + highPrecision + ", styleGroup=" + exportStyleGroup + ")";
	}
}
