/*
 * Holds a field name and sort type fixed when built, and a branch that is null until it is set;
 * the values are only stored and returned.
 */
package jet.reportLogic.objectInfo;

/**
 * How records are sorted on one field.
 */
public class SortInfo {

	private String fieldName;
	private int sortType;
	private String branch;

	public SortInfo(String fieldName, int sortType) {
		this.fieldName = fieldName;
		this.sortType = sortType;
	}

	public String getFieldName() {
		return fieldName;
	}

	public int getSortType() {
		return sortType;
	}

	public String getBranch() {
		return branch;
	}

	public void setBranch(String branch) {
		this.branch = branch;
	}
}
