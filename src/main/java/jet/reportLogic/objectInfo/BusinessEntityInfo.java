package jet.reportLogic.objectInfo;

/**
 * What the public API tells of a business logic or business view entity: its qualified name,
 * the kind of resource it is in (1 business logic, 2 business view), its name and its display
 * names.
 */
public class BusinessEntityInfo {

	private String blQualifyName;
	private int type;
	private String name;
	private String displayName;
	private String businessQualifyDisplayName;
	/**
	 * Null until setMappingName is called, because the constructor leaves it unset.
	 */
	private String mappingName;

	public BusinessEntityInfo(String blQualifyName, int type, String name, String displayName) {
		this.blQualifyName = blQualifyName;
		this.type = type;
		this.name = name;
		this.displayName = displayName;
	}

	public String getBLQualifyName() {
		return blQualifyName;
	}

	public int getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getBusinessQualifyDisplayName() {
		return businessQualifyDisplayName;
	}

	/**
	 * The constructor leaves this null; only this setter fills it.
	 */
	public void setBusinessQualifyDisplayName(String businessQualifyDisplayName) {
		this.businessQualifyDisplayName = businessQualifyDisplayName;
	}

	/**
	 * The name the entity is mapped to in the query, or null.
	 */
	public String getMappingName() {
		return mappingName;
	}

	public void setMappingName(String mappingName) {
		this.mappingName = mappingName;
	}
}
