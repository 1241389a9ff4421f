package jet.report;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import jet.JResource;
import jet.connect.DbColDesc;
import jet.connect.DbValue;
import jet.controls.JetBoolean;
import jet.controls.JetEnumeration;
import jet.controls.JetString;
import jet.datastream.SystemVariableConstants;
import jet.naming.EnumerationConstant;
import jet.util.HashVector;

/**
 * a system field value
 * 
 */

public class JetRptSystemField extends JetRptField implements SystemVariableConstants {
	/**
	 * System Field Types
	 */
	public JetEnumeration fieldType;

	/** init String if db value is null */
	public JetString displayNull;

	/** Whether or not to display the report field once for each instance(not repeated again and again) */
	private JetBoolean repeatField;
	/** option that tells how to evaluate the data of this SpecialField */
	private JetEnumeration dataEvaluationSetting;

	/**
	 * Constructor
	 */
	public JetRptSystemField() {
		initDisplayNullAndFlags();
		initFieldType();
		setObjectType(260);
	}

	/**
	 * avaliable when design (except blankseperator)
	 * 
	 * @return a integer array for all available current system variable
	 * @see jet.datastream.SystemVariableConstants
	 */
	public static final int[] getAvaliableTypes() {
		// The array has one slot fewer than SYSTEM_FIELD_TYPE and 21 values are written, so that
		// table must have exactly 22 entries. With fewer, the writes overflow; with more, trailing
		// slots stay 0. Type 0 is never offered, and the order here is the order shown at design
		// time.
		int[] IS = new int[EnumerationConstant.SYSTEM_FIELD_TYPE.length - 1];
		int i = 0;
		IS[i++] = 2;
		IS[i++] = 3;
		IS[i++] = 4;
		IS[i++] = 5;
		IS[i++] = 8;
		IS[i++] = 9;
		IS[i++] = 10;
		IS[i++] = 11;
		IS[i++] = 12;
		IS[i++] = 13;
		IS[i++] = 14;
		IS[i++] = 1;
		IS[i++] = 6;
		IS[i++] = 7;
		IS[i++] = 15;
		IS[i++] = 16;
		IS[i++] = 17;
		IS[i++] = 18;
		IS[i++] = 19;
		IS[i++] = 20;
		IS[i++] = 21;

		return IS;
	}
	/** 
	 * avaliable types' names for avaliable types
	 *
	 */
	public static final String[] getAvaliableNames() {
		int[] availableTypes = getAvaliableTypes();
		String[] ss = new String[availableTypes.length];
		for (int i = 0; i < availableTypes.length; i++) {
			try {
				// An unsupported type yields "UnkownType" instead of failing the whole name list.
				ss[i] = getPresentationName(availableTypes[i]);
			} catch (JRUnSupportedSpecialTypeException e) {
				ss[i] = "UnkownType";
			}
		}
		return ss;

	}
	/**
	 * @return the type names for the current ST type;
	 * @param type variable type
	 */
	public static final String getPresentationName(int type) throws JRUnSupportedSpecialTypeException {
		if (type < 0 || type >= EnumerationConstant.SYSTEM_FIELD_TYPE.length)
			throw new JRUnSupportedSpecialTypeException(215002, new Object[] { new Integer(type)}, null);

		// The reference check skips the BLANK_SEPARATOR constant itself; equals also catches an
		// equal copy. Both are rejected like an out-of-range type.
		if (EnumerationConstant.SYSTEM_FIELD_TYPE[type] != EnumerationConstant.BLANK_SEPARATOR && !EnumerationConstant.SYSTEM_FIELD_TYPE[type].equals(EnumerationConstant.BLANK_SEPARATOR))
			return EnumerationConstant.SYSTEM_FIELD_TYPE[type];
		else
			throw new JRUnSupportedSpecialTypeException(215002, new Object[] { new Integer(type)}, null);
	}

	/**
	 * @return the type number for current type name
	 * @param typeName
	 * @throws JRUnSupportedSpecialTypeException if the name is not found
	 */
	public static final int getFormatType(String typeName) throws JRUnSupportedSpecialTypeException {
		// The reverse of getPresentationName. typeName must not be null, and the separator name
		// never matches.
		for (int i = 0; i < EnumerationConstant.SYSTEM_FIELD_TYPE.length; i++)
			if (EnumerationConstant.SYSTEM_FIELD_TYPE[i] != EnumerationConstant.BLANK_SEPARATOR && !EnumerationConstant.SYSTEM_FIELD_TYPE[i].equals(EnumerationConstant.BLANK_SEPARATOR) && typeName.equals(EnumerationConstant.SYSTEM_FIELD_TYPE[i]))
				return i;
		throw new JRUnSupportedSpecialTypeException(215002, new Object[] { typeName}, null);
	}

	/**
	 * @param __fType field type to return the ColDesc for
	 * @return DbColDesc for the field type
	 */
	public static DbColDesc getColDescForType(int __fType) throws JRUnSupportedSpecialTypeException {
		// Types 1, 9, 14, 15, 16 and 21 are strings; 2, 4 and 6 are dates; 3, 5 and 7 are times;
		// 8, 10 to 13 and 17 to 20 are integers. Any other type throws, including 0.
		Object result = null;
		switch (__fType) {
			//STRING
			case 1 :
			case 9 :
			case 14 :
			case 15 :
			case 16 :
			case 21 :
				result = DbValue.CHAR_DESC;
				break;

			//DATE
			case 2 :
			case 4 :
			case 6 :
				result = DbValue.DATE_DESC;
				break;

			//TIME
			case 3 :
			case 5 :
			case 7 :
				result = DbValue.TIME_DESC;
				break;

			//Integer
			case 8 :
			case 10 :
			case 11 :
			case 12 :
			case 13 :
			case 17 :
			case 18 :
			case 19 :
			case 20 :
				result = DbValue.INTEGER_DESC;
				break;

			//other
			default :
				throw new JRUnSupportedSpecialTypeException(215002, new Object[] { new Integer(__fType)}, null);
		}
		return (DbColDesc) (result);
	}

	/**
	 * Sets the format type.
	 * 
	 * @param type format type
	 */
	public void setFieldType(int type) {
		fieldType.set(new Integer(type));
	}

	/**
	 * @return the format type.
	 */
	public int getFieldType() {
		return fieldType.intValue();
	}

	/**
	 * Sets the format type.
	 * 
	 * @param typeName format type name
	 */
	public void setFieldType(String typeName) {
		fieldType.set(typeName);
	}
    /* (non-Javadoc)
     * @see jet.report.JetRptField#getInstancePrefix()
     */
    public String getInstancePrefix() {
        int type = getFieldType();
        // A type of -1 means no type is set, so the generic "SpecialField" prefix is used.
        if(type!=-1){
            try {
                return getPresentationName(type);
            } catch (JRUnSupportedSpecialTypeException e) {
                return "UnkownType";
            }
        }
        return "SpecialField";
    }
    /* (non-Javadoc)
     * @see jet.report.JetRptField#getPrefix()
     */
    public String getPrefix(){
        return JResource.getMessage("SpecialField");
    }
    
	private static HashMap indecialMapCache = null;
	/**
	 * @return index mapping for jrf cls comparsion
	 */
	public HashMap getIndecialMap() {
		// The indices follow the inherited map's size in put order, so reordering these keys
		// changes their numbers.
		if (indecialMapCache == null) {
			synchronized (getClass()) {
				if (indecialMapCache == null) {
					HashMap map = new HashMap();
					HashMap __curMap = super.getIndecialMap();
					map.putAll(__curMap);
					int counter = __curMap.size();
					map.put("FieldType", new Integer(counter++));
					map.put("DisplayNull", new Integer(counter++));
					map.put("Repeat", new Integer(counter++));
					map.put("DataEvaluationSetting", new Integer(counter++));
					indecialMapCache = map;
				}
			}
		}
		return indecialMapCache;
	}
    /**
     * Initialize object model.
     */
	private void initFieldType() {
		//array for the system fields types,
		fieldType = new JetEnumeration(this, "FieldType", 93);
	}
	
	private void initDisplayNullAndFlags() {
		displayNull = new JetString(this, "DisplayNull");

		//Initialize single style
		style.setDefault(SPECIALFIELD_STL);
		if (style.getList() == null) {
			Vector v = new Vector();
			v.add(SPECIALFIELD_STL);
			style.setList(v);
		} else if (!style.getList().contains(SPECIALFIELD_STL))
			style.getList().insertElementAt(SPECIALFIELD_STL, 0);
		// Repeat defaults to true and is locked against changes by BL, by formatting and by
		// others.
		repeatField = new JetBoolean(this, "Repeat", true);
		repeatField.setCanChangeByBL(false);
		repeatField.setCanChangeByFmtt(false);
		repeatField.setCanChangeByOthers(false);
		
        dataEvaluationSetting = new JetEnumeration(this, "DataEvaluationSetting", 123);
        // The evaluation setting starts at 0.
        dataEvaluationSetting.set(new Integer(0));
	}

	private static HashVector propGrpsDescCache = null;
	/**
	 * return: HashVector &lt;groupName(String), properties(List),...&gt;
	 *         with in the vector, groupName always be the first element,
	 *         properties are followed.
	 */
	public HashVector getPropGrpsDescDirectly() {
		// This is cached statically and built only for editable objects. The inherited "Others"
		// group must exist, or the add throws.
		if (bEditable) {
			if (propGrpsDescCache != null)
				return propGrpsDescCache;

			propGrpsDescCache = duplicatePropGrpsDesc(super.getPropGrpsDescDirectly());
			if (propGrpsDescCache == null)
				propGrpsDescCache = new HashVector();
			List lstFields = (List) propGrpsDescCache.get("Others");
			lstFields.add("FieldType");
			lstFields.add("DisplayNull");

			String sGroup = "TOC";
			List fields = new Vector(2);
			fields.add("TOCAnchor");
			fields.add("AnchorDispValue");
			propGrpsDescCache.put(sGroup, fields);

			String sAccessibility = "Accessibility";
			fields = (List) propGrpsDescCache.get(sAccessibility);
			// The Accessibility list is removed and put back unchanged, so it is entered after the
			// TOC group.
			propGrpsDescCache.remove(sAccessibility);
			propGrpsDescCache.put(sAccessibility, fields);

			return propGrpsDescCache;
		} else
			return null;
	}

	/**
	 * @see JetRptField#canDoConditionalFormatting()
	 * only the field types 1, 9 and 12 support conditional-formatting.
	 */
    public boolean canDoConditionalFormatting() {
        // Only string types 1 and 9 and integer type 12 allow conditional formatting.
        int type = fieldType.intValue();

        if (type == 1 || type == 12
                || type == 9) {
            return true;
        } else {
            return false;
        }
    }
	
}
