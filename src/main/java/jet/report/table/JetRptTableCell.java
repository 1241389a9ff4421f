/*
 * Models a table cell whose position and span numbers, HTML-style accessibility strings,
 * alignments and two locked flags are all registered as properties of the cell. Both constructors
 * create these property objects first, because the setters and later defaults write into them. The
 * index map and the property group description are built once into static caches shared by every
 * cell. For editable cells with a rowNum below 2, the TextFormat group is removed from a copy,
 * leaving the shared cache intact.
 */
package jet.report.table;

import guitools.toolkit.Unit;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import jet.controls.JetBoolean;
import jet.controls.JetEnumeration;
import jet.controls.JetNumber;
import jet.controls.JetString;
import jet.controls.JetStringList;
import jet.naming.PropertyNameConstant;
import jet.report.JetRptDataContainer;
import jet.report.JetRptLineWidth;
import jet.util.HashVector;

/**
 * JetRptTableCell.java
 * 
 * JetReport中TableCell对象定义
 * 
 */
public class JetRptTableCell extends JetRptDataContainer {
	/**
	 * Each number is a property registered under the name given in initFields; isTableCellKeyProp
	 * and the index map use these names.
	 */
	private JetNumber tableCellId;
	private JetNumber xIndex;
	private JetNumber yIndex;
	private JetNumber colNumber;
	private JetNumber rowNum;

	public JetStringList scope;
	public JetString abbr;
	public JetString headers;
	public JetString axis;
	public JetEnumeration vAlignment;
	public JetEnumeration hAlignment;
	
	/**
	 * Defaults to false; changes by BL, Fmtt and others are all disabled.
	 */
	private JetBoolean joiningMerge;
	
	
	/**
	 * Defaults to true and carries the same three change locks as joiningMerge.
	 */
	private JetBoolean repeat;
 
	
	
	/**
	 * JetRptTableCell
	 */
	public JetRptTableCell() {
		initFields();
		applyDefaults();
		setObjectType(262180);
	}

	/**
	 * JetRptTableCell
	 * 
	 * @param xIndex
	 *            int
	 * @param yIndex
	 *            int
	 * @param colNum
	 *            int
	 * @param rowNum
	 *            int
	 */
	public JetRptTableCell(int xIndex, int yIndex, int colNum, int rowNum) {
		// The fields must exist before the setters run, because each setter calls set on one of
		// them.
		initFields();
		setXIndex(xIndex);
		setYIndex(yIndex);
		setColNum(colNum);
		setRowNum(rowNum);
		applyDefaults();
	}

	/**
	 * Sets the border width to one pixel converted to units and sets the type code, so both
	 * constructors end with the same type.
	 */
	private void applyDefaults() {
		borderWidth.setUnitValue(Unit.convertPixelToUnit(1));
		setObjectType(262180);

	}

	public int getId() {
		return tableCellId.get();
	}

	public void setId(int id) {
		tableCellId.set(id);
	}

	public int getColNum() {
		return colNumber.get();
	}

	public void setColNum(int colNum) {
		colNumber.set(colNum);
	}

	public int getRowNum() {
		return rowNum.get();
	}

	public void setRowNum(int rowNum) {
		this.rowNum.set(rowNum);
	}

	public int getXIndex() {
		return xIndex.get();
	}

	public void setXIndex(int xIndex) {
		this.xIndex.set(xIndex);
	}

	public int getYIndex() {
		return yIndex.get();
	}

	public void setYIndex(int yIndex) {
		this.yIndex.set(yIndex);
	}

	/**
	 * The product of rowNum and colNum; 2 rows by 3 columns gives 6.
	 */
	public int getGridCellNum() {
		return getRowNum() * getColNum();
	}

	/**
	 * isTableCellKeyProp
	 * 
	 * @param name
	 *            String
	 * @return boolean
	 */
	public boolean isTableCellKeyProp(String name) {
		// True only for the five position names; any other name, including null, gives false.
		if (!("tableCellId".equals(name)
				|| "xIndex".equals(name) || "yIndex".equals(name)
				|| "colNum".equals(name) || "rowNum".equals(name))) {
			return false;
		}
		return true;
	}

	/**
	 * getInstancePrefix
	 * 
	 * @return String
	 */
	public String getInstancePrefix() {
		return "TableCell";
	}
	
	
	/**
	 * When the cell becomes editable, an existing border width is reset to one pixel, so a width
	 * set earlier is lost.
	 */
	public void setEditable() {
		super.setEditable();
		if(borderWidth == null)
			borderWidth = new JetRptLineWidth(this,"BorderWidth");
		else
			borderWidth.setUnitValue(Unit.convertPixelToUnit(1));
		

	}
	
	private static HashMap indecialMapCache = null;

	/**
	 * getIndecialMap
	 * 
	 * @return HashMap
	 */
	public HashMap getIndecialMap() {
		// Appends 13 names after the superclass entries, in the order written. Abbr gets the
		// inherited size and Repeat gets that size plus 12, so reordering the puts renumbers the
		// properties.
		if (indecialMapCache == null) {
			synchronized (this.getClass()) {
				if (indecialMapCache == null) {
					HashMap hmRet = new HashMap();
					HashMap hmstyle = super.getIndecialMap();
					hmRet.putAll(hmstyle);
					int i = hmstyle.size();
					hmRet.put("Abbr", new Integer(i++));
					hmRet.put("VerticalAlignment", new Integer(i++));
					hmRet.put("Axis", new Integer(i++));
					hmRet.put("colNum", new Integer(i++));
					hmRet.put("rowNum", new Integer(i++));
					hmRet.put("xIndex", new Integer(i++));
					hmRet.put("HorizontalAlignment", new Integer(i++));
					hmRet.put("Scope", new Integer(i++));
					hmRet.put("yIndex", new Integer(i++));
					hmRet.put("Headers", new Integer(i++));
					hmRet.put("tableCellId", new Integer(i++));
					hmRet.put("JoiningMerge", new Integer(i++));
					hmRet.put("Repeat", new Integer(i++));

					indecialMapCache = hmRet;
				}
			}
		}
		return indecialMapCache;
	}

	private void initFields() {
		tableCellId = new JetNumber(this, "tableCellId");

		xIndex = new JetNumber(this, "xIndex");
		yIndex = new JetNumber(this, "yIndex");
		this.colNumber = new JetNumber(this, "colNum");
		this.rowNum = new JetNumber(this, "rowNum");

		scope = new JetStringList(this, "Scope");

		abbr = new JetString(this, "Abbr");

		headers = new JetString(this, "Headers");

		axis = new JetString(this, "Axis");

		// All four side border widths get the same unit value.
		bottomBorderWidth.setUnitValue(70);
		rightBorderWidth.setUnitValue(70);
		topBorderWidth.setUnitValue(70);
		leftBorderWidth.setUnitValue(70);
		// Scope offers None, Column and Row, defaults to None, and cannot be changed by others.
		Vector v = new Vector();
		v.add("None");
		v.add("Column");
		v.add("Row");

		scope.setList(v);
		scope.setEditorType(JetStringList.CHOICE_EDITOR);
		scope.setDefault("None");
		scope.setCanChangeByOthers(false);

		vAlignment = new JetEnumeration(this,
				PropertyNameConstant.getNameByID(1760),
				6);
		vAlignment.set(new Integer(1));
		hAlignment = new JetEnumeration(this,
				PropertyNameConstant.getNameByID(979),
				3);
		hAlignment.set(new Integer(0));

		joiningMerge = new JetBoolean(this, "JoiningMerge", false);
		joiningMerge.setCanChangeByBL(false);
		joiningMerge.setCanChangeByOthers(false);
		joiningMerge.setCanChangeByFmtt(false);
		
		
		repeat = new JetBoolean(this, "Repeat", true);
		repeat.setCanChangeByBL(false);
		repeat.setCanChangeByOthers(false);
		repeat.setCanChangeByFmtt(false);

	
		
		
	}

	private static HashVector propGrpsDescCache = null;

	/**
	 * getPropGrpsDesc
	 * 
	 * @return HashVector
	 */ 
	public HashVector getPropGrpsDesc() {
		// Returns null for non-editable cells. Below two rows, the TextFormat group is removed
		// from a duplicate so the shared cache keeps it; otherwise the cached object itself is
		// returned.
		if (bEditable) {

			if (rowNum.intValue() < 2){
				HashVector propGrpsDesc = this.duplicatePropGrpsDesc(buildPropGrpsDesc());
				propGrpsDesc.remove("TextFormat");
				return propGrpsDesc ;
			}else{
				return buildPropGrpsDesc();
			}
		
		} else {
			return null;
		}
	}

	/**
	 * Filled on the first editable call from a copy of the superclass groups. Others loses
	 * position, Suppressed and Invisible and gains JoiningMerge, both alignments and Repeat.
	 * Geometry drops X and Y, the Excel group is removed, and Accessibility gains five names.
	 */
	private HashVector buildPropGrpsDesc() {
		if (bEditable) {
			if (propGrpsDescCache != null) {
				return propGrpsDescCache;
			}
			propGrpsDescCache = this.duplicatePropGrpsDesc(super
					.getPropGrpsDesc());
			if (propGrpsDescCache == null)
				propGrpsDescCache = new HashVector();
			
			
			// Others
			
			List listOthers = (List) propGrpsDescCache.get("Others");
		
			listOthers.remove("position") ;
			listOthers.remove("Suppressed");
			
			
			
			listOthers.add("JoiningMerge" );
			listOthers.add(PropertyNameConstant.getNameByID(979)) ;
			listOthers.add(PropertyNameConstant.getNameByID(1760)) ;
			listOthers.remove("Invisible");
			listOthers.add("Repeat");
						
			//Geometry.
			List listGeometry = (List) propGrpsDescCache.get("Geometry");
			
			listGeometry.remove("X");
			listGeometry.remove("Y");
			
			propGrpsDescCache.remove("Excel");
			
			//Accessibility
			String groupname = "Accessibility";
			
			List listAccess = (List) propGrpsDescCache.get(groupname);
			listAccess.add("ExternalID");
			listAccess.add("Abbr");
			listAccess.add("Axis");
			listAccess.add("Headers");
			listAccess.add("Scope");
			propGrpsDescCache.remove(groupname); 
			propGrpsDescCache.put( groupname,  listAccess);
			
			
			
			return propGrpsDescCache;
		} else {
			return null;
		}
	}

	/**
	 * toString
	 * 
	 * @return String
	 */
	public String toString() {
		// Formats as id(x,y,col,row) followed by the width and height unit values in brackets; id
		// 5 at 0,1 spanning 2 columns and 1 row starts with "5(0,1,2,1)".
		return new StringBuilder().append(getId()).append("(").append(
				getXIndex()).append(",").append(getYIndex()).append(",")
				.append(getColNum()).append(",").append(getRowNum()).append(")")
				.append("[").append(width.getUnit()).append(",").append(
						height.getUnit()).append("]").toString();
	}

	
	

	


}
