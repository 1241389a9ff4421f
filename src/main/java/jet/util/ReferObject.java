package jet.util;

/** An object on the other side of a cross reference: its name and kind. */
public class ReferObject {
	public String objName;
	public int objType;

	public ReferObject(String objName, int objType) {
		this.objName = objName;
		this.objType = objType;
	}

	public String getName() {
		return objName;
	}

	public int getType() {
		return objType;
	}

	/**
	 * Shows the name with a readable kind, as "Sales[Measure]" for kind 13; a kind without a
	 * constant shows as "Type15".
	 */
	public String toString() {
		return objName + "[" + ReferRelationConstants.refTypeDesc(objType) + "]";
	}
}
