/*
 * Describes one column of a user data source as a report field, holding column name, index, path,
 * SQL type, precision, length, scale, radix, nullability, currency and array flags as named
 * properties next to the display properties it inherits. The properties are created in
 * initProperties. The ColumnInfo constructor copies a column's metadata into them and derives
 * alignment and format defaults from its SQL type. The parent is treated as the owning user data
 * source, which also supplies the queriable and class names. getColDesc turns the stored metadata
 * back into a DbColDesc, and two static tables map property names to indices and to editor groups.
 */
package jet.universe;

import com.mirevo.datatypes.DataTypeUtils;

import java.util.HashMap;
import java.util.Vector;

import jet.connect.DbColDesc;
import jet.controls.JetBoolean;
import jet.controls.JetNumber;
import jet.controls.JetObject;
import jet.controls.JetProperty;
import jet.controls.JetString;
import jet.util.HashVector;

import toolkit.db.ColumnInfo;
import toolkit.db.ColumnInfoTree;

public class JetUUDSField
	extends JetUResourceField
	implements JetUDBField,JetUQueriableField {
	
		
	/**
	 * None of these fields has an initializer; initProperties creates them, and both constructors
	 * use them right after super(), so they must exist by then.
	 */
	public JetNumber columnIndex;
	public JetNumber columnMappingIndex;
	public JetString colName;
	public JetString pathString;
	public JetNumber sqlType;	
	public JetNumber precision;
	public JetNumber length;
	public JetNumber scale;
	public JetNumber radix;
	public JetNumber nullable;	
	public JetNumber currency;
	public JetBoolean array;
	public JetNumber autoGroupIndex;

	/**
	 * Starts at the column tree's root path with an auto-group index of -1, which is also what
	 * cloneEntity's fresh instance holds before copying.
	 */
	public JetUUDSField() {
		super();
		pathString.set(ColumnInfoTree.strRoot);
		autoGroupIndex.set(-1);
	}

	/**
	 * Copies index, name, type and size metadata from column; path is stored as given, and
	 * currency keeps its initial value with only its editor type set.
	 */
	public JetUUDSField(String resName,String desc, String path, ColumnInfo column) {
		super(resName, desc);
		columnIndex.set(column.iIndex);
		pathString.set(path);
		colName.set(column.strName);
		
		sqlType.set(column.iSQLType);		
		sqlType.setPropertyChoice(DataTypeUtils.getSQLTypeChoiceVector());       
		sqlType.setEditorType(JetProperty.COMBO_EDITOR);
		precision.set(column.iPrecision);
		length.set(column.iLength);
		scale.set(column.iScale);
		radix.set(column.iRadix);
		nullable.set(column.iNullable);
		nullable.setPropertyChoice(DataTypeUtils.getNullableChoiceVector());       
		nullable.setEditorType(JetProperty.COMBO_EDITOR);
		
		autoGroupIndex.set(-1);
		
		currency.setEditorType(JetProperty.COMBO_EDITOR);
		
		array.set(column.bArray);
		
		// Alignment and format defaults follow the column's SQL type.
		this.setHAlignmentDefault(column.iSQLType);
        this.setVAlignmentDefault(column.iSQLType);
        this.setFormatDefault(column.iSQLType);
	}

	/**
	 * Each property is bound to this object under the name used in the index and group tables; SQL
	 * type, nullable and currency get choice lists shown in combo editors.
	 */
	void initProperties() {
		super.initProperties();		
		columnMappingIndex = new JetNumber(this, "ColumnMappingIndex");	
		pathString = new JetString(this, "PathString");
		length = new JetNumber(this, "Length");
		radix = new JetNumber(this, "Radix");
		autoGroupIndex = new JetNumber(this, "AutoGroupIndex");

		colName = new JetString(this, "ColumnName");
		sqlType = new JetNumber(this, "SQLType");
		sqlType.setPropertyChoice(DataTypeUtils.getSQLTypeChoiceVector());
		sqlType.setEditorType(JetProperty.COMBO_EDITOR);
		
		precision = new JetNumber(this, "Precision");
		scale = new JetNumber(this, "Scale");
		nullable = new JetNumber(this, "Nullable");		
		nullable.setPropertyChoice(DataTypeUtils.getNullableChoiceVector());
		nullable.setEditorType(JetProperty.COMBO_EDITOR);
		
		currency = new JetNumber(this, "Currency");
		currency.setPropertyChoice(DataTypeUtils.getIsCurrencyChoiceVector());
		currency.setEditorType(JetProperty.COMBO_EDITOR);
		
		array = new JetBoolean(this, "Array");
		columnIndex = new JetNumber(this,"ColumnIndex");
	}
	
	/**
	 * Builds a default instance, then overwrites its properties from this one through
	 * copyProperties.
	 */
	public JetUUDSField cloneEntity() {
		JetUUDSField fld = new JetUUDSField();
		JetObject.copyProperties(fld, this);		
		return fld;
	}

	/**
	 * Queries run against the parent data source; a UDS field has no table view or table name, so
	 * those two getters return null.
	 */
	public JetUQueriable getQueriable() {
		return getUDS();
	}

	public JetUTableView getTable() {
		return null;
	}
	
	public JetUUserDataSource getUDS(){
		return (JetUUserDataSource)getParent();
	}

	public String getTableName() {
		return null;
	}

	/**
	 * This and getClassName both return the parent data source's resource name, or null when there
	 * is no parent.
	 */
	public String getQueriableName() {
		JetUUserDataSource uds = getUDS();
		if(uds != null)
			return uds.getResourceName();
		return null;
	}
	public String getClassName(){
		JetUUserDataSource uds = getUDS();
		if(uds != null)
			return uds.getResourceName();
		return null;
	}

	public String getFldName() {
		return colName.get();
	}

	public void setFldName(String newColName) {
		colName.set(newColName);
	}
	
	public String getPathString() {
		return pathString.get();
	}
	
	public void setPathString(String newPath) {
		pathString.set(newPath);
	}
	
	public int getSqlType() {
		return sqlType.get();
	}

	/**
	 * Also resets the horizontal and vertical alignment defaults for the new type.
	 */
	public void setSqlType(int newType) {
		sqlType.set(newType);
		setHAlignmentDefault(newType);
		setVAlignmentDefault(newType);
		
	}
	
	public int getPrecision() {
		return precision.get();
	}
	
	public void setPrecision(int newPre) {
		precision.set(newPre);
	}
	
	
	public int getLength() {
        return length.get();
    }
    
    public void setLength(int newLength) {
        length.set(newLength);
    }
	
	public int getScale() {
		return scale.get();
	}
	
	public void setScale(int newScale) {
		scale.set(newScale);
	}

	public int getRadix() {
		return radix.get();
	}
	
	public void setRadix(int newRadix) {
		radix.set(newRadix);
	}
	
	
	public int getNullable() {
		return nullable.get();
	}

	public void setNullable(int newVal) {
		nullable.set(newVal);
	}
	
	public boolean getArray() {
		return array.get();
	}
	
	public void setArray(boolean newArray) {
		array.set(newArray);
	}	
	
	
	public int getAutoGroupIndex() {
		return autoGroupIndex.get();
	}
	
	public void setAutoGroupIndex(int newIndex) {
		autoGroupIndex.set(newIndex);
	}
	
	
	public int getColIndex() {
		return columnIndex.get();
	}
	
	public void setColIndex(int newIndex) {
		columnIndex.set(newIndex);
	}
	
	
	public int getColMappingIndex() {
		return columnMappingIndex.get();
	}
	
	public void setColMappingIndex(int newIndex) {
		columnMappingIndex.set(newIndex);
	}
	
	
	/**
	 * Built from name, SQL type, precision, scale and nullable; length and radix are not carried
	 * over. A currency value above 0, such as 1, marks the descriptor as currency, while 0 or less
	 * makes no call. Case-sensitivity and encoding details are then added by inherited helpers.
	 */
	public DbColDesc getColDesc() {
		DbColDesc desc = new DbColDesc(
            this.getFldName(),
            this.getSqlType(),
            this.getPrecision(),
            this.getScale(),
            this.getNullable());
		if(currency.get()>0)
			desc.setCurrency(true);
		desc.setArray(this.getArray());
		addCaseSensitiveInfo(desc);
		addEncodingPattern(desc);
		return desc;
	}

	public String getDefinition() {
		return null;
	}

	public String toString() {
		return "UDS Column[" + getResourceName() + "|" +getClassName() +"|" + getFldName() + " ]";
	}

	public String getInstancePrefix() {
		return "UDSField";
	}
	/**
	 * Matches when the inherited checks pass and column index, column name and SQL type are equal;
	 * other must be a JetUUDSField or the cast fails.
	 */
	public boolean isSimilar(JetUResourceEntity other) {
		return super.isSimilar(other)
			&& columnIndex.equal(((JetUUDSField) other).columnIndex)
			&& colName.equal(((JetUUDSField) other).colName)
			&& sqlType.equal(((JetUUDSField) other).sqlType);
	}
	
	/**
	 * Same three extra checks, layered on the inherited isSimilarExceptName.
	 */
	public boolean isSimilarExceptName(JetUResourceEntity other) {
		return super.isSimilarExceptName(other)
			&& columnIndex.equal(((JetUUDSField) other).columnIndex)
			&& colName.equal(((JetUUDSField) other).colName)
			&& sqlType.equal(((JetUUDSField) other).sqlType);
	}
	
	/**
	 * Maps 47 property names, own and inherited, to the indices 0 through 46, each index used
	 * once; getIndecialMap returns this shared map itself.
	 */
	private static final HashMap	propertyIndexMap = new HashMap(46);
	static {			
		 
		propertyIndexMap.put("SQLType", new Integer(0));
		propertyIndexMap.put("padding-right", new Integer(1));
		propertyIndexMap.put("RightLine", new Integer(2));
		propertyIndexMap.put("HorizontalAlignment", new Integer(3));
		propertyIndexMap.put("PatternStyle", new Integer(4));
		propertyIndexMap.put("Format", new Integer(5));
		propertyIndexMap.put("Precision", new Integer(6));
		propertyIndexMap.put("Length", new Integer(7));
		propertyIndexMap.put("Bold", new Integer(8));
		propertyIndexMap.put("AutoFit", new Integer(9));
		propertyIndexMap.put("Width", new Integer(10));
		propertyIndexMap.put("GUIField", new Integer(11));
		propertyIndexMap.put("Height", new Integer(12));
		propertyIndexMap.put("Radix", new Integer(13));
		propertyIndexMap.put("padding-bottom", new Integer(14));
		propertyIndexMap.put("Array", new Integer(15));
		propertyIndexMap.put("Name", new Integer(16));
		propertyIndexMap.put("ShadowColor", new Integer(17));
		propertyIndexMap.put("ColumnIndex", new Integer(18));
		propertyIndexMap.put("ColumnMappingIndex", new Integer(19));
		propertyIndexMap.put("BottomLine", new Integer(20));
		propertyIndexMap.put("padding-top", new Integer(21));
		propertyIndexMap.put("Description", new Integer(22));
		propertyIndexMap.put("BorderWidth", new Integer(23));
		propertyIndexMap.put("Background", new Integer(24));
		propertyIndexMap.put("AutoGroupIndex", new Integer(25));
		propertyIndexMap.put("Scale", new Integer(26));
		propertyIndexMap.put("PathString", new Integer(27));
		propertyIndexMap.put("DisplayWidth", new Integer(28));
		propertyIndexMap.put("VerticalAlignment", new Integer(29));
		propertyIndexMap.put("PatternColor", new Integer(30));
		propertyIndexMap.put("TopLine", new Integer(31));
		propertyIndexMap.put("FontSize", new Integer(32));
		propertyIndexMap.put("Underline", new Integer(33));
		propertyIndexMap.put("LeftLine", new Integer(34));
		propertyIndexMap.put("Nullable", new Integer(35));
		propertyIndexMap.put("ColumnName", new Integer(36));
		propertyIndexMap.put("FontFace", new Integer(37));
		propertyIndexMap.put("Alignment", new Integer(38));
		propertyIndexMap.put("padding-left", new Integer(39));
		propertyIndexMap.put("WordWrap", new Integer(40));
		propertyIndexMap.put("Italic", new Integer(41));
		propertyIndexMap.put("StrikeOut", new Integer(42));
		propertyIndexMap.put("BorderColor", new Integer(43));
		propertyIndexMap.put("Currency", new Integer(46));
		propertyIndexMap.put("Foreground", new Integer(44));
		propertyIndexMap.put("Shadow", new Integer(45));		
	}
	
	public HashMap getIndecialMap() {
		return propertyIndexMap;
	}
	
	/**
	 * Seven editor groups; every name listed is also a key of the index map, while Alignment is
	 * indexed but appears in no group.
	 */
	private static final HashVector propertyGroups;
	static{		
		propertyGroups = new HashVector(7);
		
		// General holds identity, display width and all column metadata properties this class
		// adds.
		String groupName = "General";
		Vector groups = new Vector(16);
		groups.add("Name");
		groups.add("Description");
		groups.add("GUIField");
		groups.add("DisplayWidth");
		
		groups.add("ColumnName");
		groups.add("ColumnIndex");
		groups.add("ColumnMappingIndex");
		groups.add("SQLType");
		groups.add("Precision");
		groups.add("Scale");
		groups.add("Nullable");
		groups.add("Currency");
		groups.add("Array");
		
		groups.add("PathString");
		groups.add("Length");
		groups.add("Radix");		
		groups.add("AutoGroupIndex");						
		
		propertyGroups.put(groupName, groups);
		
		groupName = "TextFormat";
		groups = new Vector(11);
		groups.add("FontFace");
		groups.add("FontSize");
		groups.add("Bold");
		groups.add("Italic");
		groups.add("StrikeOut");
		groups.add("Underline");
		groups.add("Format");
		groups.add("AutoFit");
		groups.add("WordWrap");
		groups.add("VerticalAlignment");
		groups.add("HorizontalAlignment");
		
		propertyGroups.put(groupName, groups);
		
		groupName = "Padding";
		groups = new Vector(4);
		groups.add("padding-top");
		groups.add("padding-bottom");
		groups.add("padding-left");
		groups.add("padding-right");
		
		propertyGroups.put(groupName, groups);
		
		
		groupName = "Geometry";
		groups = new Vector(2);
		groups.add("Width");
		groups.add("Height");
		
		propertyGroups.put(groupName, groups);
				
		groupName = "Color";
        groups = new Vector(2);
        groups.add("Background");
        groups.add("Foreground");
        
        propertyGroups.put(groupName, groups);
        
        groupName = "Border";
        groups = new Vector(8);
        groups.add("BorderWidth");
        groups.add("TopLine");
        groups.add("BottomLine");
        groups.add("LeftLine");
        groups.add("RightLine");
        groups.add("Shadow");
        groups.add("BorderColor");
        groups.add("ShadowColor");
        
        propertyGroups.put(groupName, groups);
        
        groupName = "Pattern";
        groups = new Vector(2);
        groups.add("PatternColor");
        groups.add("PatternStyle");
        
        propertyGroups.put(groupName, groups);						
		
	}
	
	/**
	 * Groups are returned whatever the editable state.
	 */
	public HashVector getPropGrpsDesc() {
		return propertyGroups;
	}
}
