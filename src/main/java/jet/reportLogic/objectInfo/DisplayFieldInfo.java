package jet.reportLogic.objectInfo;

/**
 * The info of one field of a report object: what it shows (a business logic column, a field, a
 * parameter, a text or a system value), its place and size, its summary and its title.
 */
public class DisplayFieldInfo extends ObjectInfo {

	private String blName;
	private String fieldName;
	private String displayName;
	// The name of the class of the field the info was made from, if any.
	private String fieldClass;
	private int x;
	private int y;
	/**
	 * This is kept apart from x and y: the constructors never set it.
	 */
	private int locationX;
	private int locationY;
	private int fieldType;
	private int systemFieldType;
	private int sqlType;
	private int oldSqlType;
	private String oldFieldName;
	private int renderType;
	private int actionStatus;
	/**
	 * A value of -1 means no column was given; 0 is a real index.
	 */
	private int refClmIndex = -1;
	private int detailColumnIndex = -1;
	private int showSummaryColumn;
	private boolean summary;
	private String aggFunc;
	private String breakFieldName;
	private String sumOnFieldName;
	private boolean formula;
	private boolean specialLayout;
	private boolean isTitle;
	private DisplayFieldInfo title;
	private Object titleAttachingPlace;
	private String dataSourceName;

	public DisplayFieldInfo(String blName, String fieldName, String displayName, String fieldClass) {
		this.blName = blName;
		this.fieldName = fieldName;
		this.displayName = displayName;
		this.fieldClass = fieldClass;
	}

	public DisplayFieldInfo(String blName, String fieldName, String displayName, String fieldClass, int width,
			int height, int x, int y) {
		// Width and height go through the ObjectInfo setters; x and y are set directly, while
		// locationX and locationY stay 0.
		this(blName, fieldName, displayName, fieldClass);
		setWidth(width);
		setHeight(height);
		this.x = x;
		this.y = y;
	}

	public String getBLName() {
		return blName;
	}

	public void setBLName(String blName) {
		this.blName = blName;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public int getLocationX() {
		return locationX;
	}

	public void setLocationX(int locationX) {
		this.locationX = locationX;
	}

	public int getLocationY() {
		return locationY;
	}

	public void setLocationY(int locationY) {
		this.locationY = locationY;
	}

	/**
	 * Sets the width without touching anything laid out from it.
	 */
	public void setWidthValue(int width) {
		setWidth(width);
	}

	public void setHeightValue(int height) {
		setHeight(height);
	}

	/**
	 * The kind of field: 9 a text, 10 a data field, 37 a group name moved into a row, 343 a
	 * title text, and others.
	 */
	public int getFieldType() {
		return fieldType;
	}

	public void setFieldType(int fieldType) {
		this.fieldType = fieldType;
	}

	public int getSystemFieldType() {
		return systemFieldType;
	}

	public void setSystemFieldType(int systemFieldType) {
		this.systemFieldType = systemFieldType;
	}

	public int getSqlType() {
		return sqlType;
	}

	public void setSqlType(int sqlType) {
		this.sqlType = sqlType;
	}

	public int getOldSqlType() {
		return oldSqlType;
	}

	/**
	 * The name the field had before it was renamed, or null.
	 */
	public String getOldFieldName() {
		return oldFieldName;
	}

	public int getRenderType() {
		return renderType;
	}

	public void setRenderType(int renderType) {
		this.renderType = renderType;
	}

	public int getActionStatus() {
		return actionStatus;
	}

	public void setActionStatus(int actionStatus) {
		this.actionStatus = actionStatus;
	}

	/**
	 * The index of the column the field goes to; -1 when none was given.
	 */
	public int getRefClmIndex() {
		return refClmIndex;
	}

	public void setRefClmIndex(int refClmIndex) {
		this.refClmIndex = refClmIndex;
	}

	/**
	 * A null index means none was given.
	 */
	public void setRefClmIndex(Integer refClmIndex) {
		// An int argument picks the other overload; only an Integer comes here.
		this.refClmIndex = refClmIndex == null ? -1 : refClmIndex.intValue();
	}

	public int getDetailColumnIndex() {
		return detailColumnIndex;
	}

	public int getShowSummaryColumn() {
		return showSummaryColumn;
	}

	public void setShowSummaryColumn(int showSummaryColumn) {
		this.showSummaryColumn = showSummaryColumn;
	}

	public boolean isSummary() {
		return summary;
	}

	public String getAggFunc() {
		return aggFunc;
	}

	public String getBreakFieldName() {
		return breakFieldName;
	}

	/**
	 * Makes the field a summary, or not, with its function and the field it breaks on.
	 */
	public void setSummaryInfo(boolean summary, String aggFunc, String breakFieldName) {
		// Turning the summary off still stores aggFunc and breakFieldName as given.
		this.summary = summary;
		this.aggFunc = aggFunc;
		this.breakFieldName = breakFieldName;
	}

	public String getSumOnFieldName() {
		return sumOnFieldName;
	}

	public void setSumOnFieldName(String sumOnFieldName) {
		this.sumOnFieldName = sumOnFieldName;
	}

	public void setFormula(boolean formula) {
		this.formula = formula;
	}

	public boolean isSpecialLayout() {
		return specialLayout;
	}

	public void setSpecialLayout(boolean specialLayout) {
		this.specialLayout = specialLayout;
	}

	/**
	 * True when the field still matches the data set it is bound to: the data set of the object
	 * the field is part of offers what it shows, or it shows no data (a text or a system value).
	 */
	public boolean isDataMatch() {
		// The field name goes first, the business logic column second.
		return isInDataSet(fieldName, blName);
	}

	/**
	 * True for the info of a title rather than of a value.
	 */
	public boolean isTitle() {
		return isTitle;
	}

	/**
	 * setTitle is overloaded: a boolean marks this info as a title, while an info, or null, sets
	 * the title shown for it.
	 */
	public void setTitle(boolean isTitle) {
		this.isTitle = isTitle;
	}

	/**
	 * The info of the title shown for this field, or null.
	 */
	public DisplayFieldInfo getTitle() {
		return title;
	}

	public void setTitle(DisplayFieldInfo title) {
		this.title = title;
	}

	/**
	 * The band info the title of this field is put in: the field's own band, a header or a
	 * footer; null for no title.
	 */
	public Object getTitleAttachingPlace() {
		return titleAttachingPlace;
	}

	public String getDataSourceName() {
		return dataSourceName;
	}
}
