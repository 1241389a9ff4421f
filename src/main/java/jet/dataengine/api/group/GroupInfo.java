package jet.dataengine.api.group;

import jet.connect.DbValue;

/**
 * One group a result object was made for: the group-by value, the mapping name of its column and
 * the qualified (business view) name of that column.
 */
public class GroupInfo {
	/**
	 * Every field stays null until its setter runs, and nothing here checks that the three belong
	 * to the same column.
	 */
	private DbValue groupValue;
	private String mappingName;
	private String qualifiedName;

	public DbValue getGroupValue() {
		return groupValue;
	}

	public void setGroupValue(DbValue groupValue) {
		this.groupValue = groupValue;
	}

	public String getMappingName() {
		return mappingName;
	}

	public void setMappingName(String mappingName) {
		this.mappingName = mappingName;
	}

	public String getQualifiedName() {
		return qualifiedName;
	}

	public void setQualifiedName(String qualifiedName) {
		this.qualifiedName = qualifiedName;
	}
}
