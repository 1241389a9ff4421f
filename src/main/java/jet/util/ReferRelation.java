package jet.util;

/** One relation of the cross-reference store: an object of a data source refers to another. */
public class ReferRelation {
	public String dataSource;
	public String fromObjName;
	public int fromObjType;
	public String toObjName;
	public int toObjType;

	public ReferRelation(String dataSource, String fromObjName, int fromObjType, String toObjName, int toObjType) {
		this.dataSource = dataSource;
		this.fromObjName = fromObjName;
		this.fromObjType = fromObjType;
		this.toObjName = toObjName;
		this.toObjType = toObjType;
	}

	/** one line of the export file: "DataSource  FromObject[Type] => ToObject[Type]" */
	public String toString() {
		// Each relation ends in its own line break, so lines can be appended one after another.
		// ("DS", "A", 12, "B", 13) gives "DS  A[Dimension] => B[Measure] \n".
		return dataSource + "  " + fromObjName + "[" + ReferRelationConstants.refTypeDesc(fromObjType) + "] => "
				+ toObjName + "[" + ReferRelationConstants.refTypeDesc(toObjType) + "] \n";
	}
}
