package com.mirevo.dataservice.relational.datasource.xml;

import java.util.HashMap;

import jet.dataengine.util.DSLog;

/**
 * Describes how one XML node maps to a column: its type, which occurrence to use, list delimiter,
 * default or fixed value, and key flag.
 */
public class XmlTupleDesc {
	private String columnName;
	private int columnXsdType;
	private int patternType;
	private boolean text = false;
	private boolean attribute = false;
	private boolean ancestorAttribute = false; //  Is this a column that is actually an attribute of an ancestor node
	private boolean list = false; // Whether contains list.
	private String xsdPattern; // used for date formatting.
	private String attributeName = "";
	private String arrayDelim;

	private int step;
	private boolean npkNfk = false;
	private DSLog log;
	private int multiOccurType;
	private String defaultValue = null;
	private boolean fixedValue = false;
	// delimiters that must be escaped before being used as a regular expression
	private static HashMap DELIM_ESCAPES = new HashMap();
	static {
		DELIM_ESCAPES.put(".", "\\.");
		DELIM_ESCAPES.put("|", "\\|");
		DELIM_ESCAPES.put("\\", "\\\\");
	}
	
	XmlTupleDesc(String cname, int xsdType, int bType,
			int step,  int opType) {
		// -1 means no pattern type, and the empty pattern means no date pattern.
		this(cname, "", -1, xsdType, bType, step, opType);
	}

	XmlTupleDesc(String cname,
			String xsdPattern, int patternType,
			int xsdType, int bType, // bType can be 6(ANCESTOR_ATT) 7(TEXT) 8(ATT)
			int step, int opType) {
		this.log = DSLog.getDSLog(this.getClass().getName());
		columnName = cname;
		columnXsdType = xsdType;
		this.patternType = patternType;
		ancestorAttribute = 6 == bType ? true	: false;
		text = 7 == bType ? true : false;
		attribute = 8 == bType ? true : false;
		this.step = step;
		multiOccurType = opType;
		this.xsdPattern = xsdPattern;
		this.log.debug("****[xmldesc] name:'" + cname + "',xsdType:'" + columnXsdType + "****");
	}

	public String getColumnName() {
		return columnName;
	}

	public void setNpkNfk() {
		npkNfk = true;
	}

	public boolean isNpkNfk() {
		return npkNfk;
	}

	public int getColumnXsdType() {
		return columnXsdType;
	}

	public boolean isAncestorAttribut() {
		return ancestorAttribute;
	}

	public boolean isAttribut() {
		return attribute;
	}

	public boolean isText() {
		return text;
	}

	public int getStep() {
		return step;
	}
	public String getAttributeName(){
    	return attributeName;
    }
    public void setAttributeName(String attn){
    	attributeName = attn;
    }
    public int getMultiOccurType(){
    	return multiOccurType;
    }

    public String getXsdPattren(){
    	return xsdPattern;
    }
    
    public String getArrayDelim() {
    	return arrayDelim;
    }

	/**
	 * Setting any delimiter marks the column as a list; the stored value is the escaped form, so
	 * getArrayDelim returns "\\." rather than ".".
	 */
	public void setArrayDelim(String delim) {
		list = true;
		String t = (String)DELIM_ESCAPES.get(delim);
		if (t == null) {
			t = delim;
		}
		arrayDelim = t;
	}         

	public boolean isList() {
		return list;
	}

	public int getPatternType() {
		return patternType;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	/**
	 * 
	 * @param defaultV the default value, used when no fixed value is given
	 * @param fixedV the fixed value
	 * @return whether the value will be used always. No missing.
	 */
	boolean setDefault(String defaultV, String fixedV) {
		// A non-empty fixed value takes precedence over the default; an empty or null default
		// leaves any earlier default unchanged.
		if (null != fixedV && !fixedV.equals("")) {
			fixedValue = true;
			defaultValue = fixedV;
			return true;
		} else {
			if (null != defaultV && !defaultV.equals("")) {
				defaultValue = defaultV;
			}
		}
		return false;
	}

	public boolean isFixedValue() {
		return fixedValue;
	}

	/**
	 * True for attributes of the node itself and attributes of an ancestor node; fillMissing gives
	 * only these columns their default.
	 */
	public boolean isAttNode() {
		return attribute || ancestorAttribute;
	}
	
}
