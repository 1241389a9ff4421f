/*
 * Models a table header row with four repeat flags: a general one that defaults to true, and
 * Excel, XML and Txt variants that default to false. All four are locked against changes by BL,
 * Fmtt and others. Like the other row objects, the header appends its flags to a statically cached
 * index map and to a statically cached copy of the superclass property groups. In that copy,
 * Others loses FillWholePage and gains the four flags, and Accessibility loses ExternalStyle.
 */
package jet.report.table;

import java.util.HashMap;
import java.util.List;

import jet.controls.JetBoolean;
import jet.util.HashVector;

/**
 * JetRptTableHeader.java
 * 
 * JetReport中TableHeader对象定义
 * 
 */
public class JetRptTableHeader extends JetRptTableRowObject {

	
	public JetBoolean repeat;
	
	private JetBoolean repeatForExcel;
	
	private JetBoolean repeatForXML; 
	
	private JetBoolean repeatForTxt;
	
	
	public JetRptTableHeader() {
		initRepeatFields();
		setObjectType(16777220);
		super.initRowObject();
	}

	 
	/**
	 * getInstancePrefix
	 * 
	 * @return String
	 */
	public String getInstancePrefix() {
		return "TableHeader";
	}

	private static HashMap indecialMapCache = null;

	/**
	 * getIndecialMap
	 * 
	 * @return HashMap
	 */
	public HashMap getIndecialMap() {
		// Indices follow put order, which is repeat, Excel, Txt, XML, not the field declaration
		// order.
		if (indecialMapCache == null) {
			synchronized (this.getClass()) {
				if (indecialMapCache == null) {
					HashMap hmRet = new HashMap();
					HashMap hmstyle = super.getIndecialMap();
					hmRet.putAll(hmstyle);
					int i = hmstyle.size();
					hmRet.put("repeat", new Integer(i++));
					hmRet.put("RepeatHeaderForExcel", new Integer(i++));
					hmRet.put("RepeatHeaderForTxt", new Integer(i++));
					hmRet.put("RepeatHeaderForXML", new Integer(i++));
					
					indecialMapCache = hmRet;
				}
			}
		}
		return indecialMapCache;
	} // getIndecialMap
	
	private void initRepeatFields(){
		repeat = new JetBoolean(this, "repeat",true);
		repeat.setCanChangeByBL(false);
		repeat.setCanChangeByFmtt(false);
		repeat.setCanChangeByOthers(false);
		
		repeatForExcel = new JetBoolean(this,"RepeatHeaderForExcel",false);
		repeatForExcel.setCanChangeByBL(false);
		repeatForExcel.setCanChangeByFmtt(false);
		repeatForExcel.setCanChangeByOthers(false);
		
		repeatForTxt = new JetBoolean(this,"RepeatHeaderForTxt",false);
		repeatForTxt.setCanChangeByBL(false);
		repeatForTxt.setCanChangeByFmtt(false);
		repeatForTxt.setCanChangeByOthers(false);
		
		repeatForXML =  new JetBoolean(this,"RepeatHeaderForXML",false);
		repeatForXML.setCanChangeByBL(false);
		repeatForXML.setCanChangeByFmtt(false);
		repeatForXML.setCanChangeByOthers(false);
	}

	private static HashVector cachedPropGrpsDesc = null;

	/**
	 * getPropGrpsDesc
	 * 
	 * @return HashVector
	 */
	public HashVector getPropGrpsDesc() {
		// Returns null when not editable; otherwise builds the cache once and returns it to every
		// header.
		if (bEditable) {
			if (cachedPropGrpsDesc != null) {
				// 直接返回缓存
				return cachedPropGrpsDesc;
			}
			
			// 增加基本属性分组配置
			HashVector superGrps = super.getPropGrpsDesc();
			cachedPropGrpsDesc = this.duplicatePropGrpsDesc(superGrps);
			if(cachedPropGrpsDesc == null){
				cachedPropGrpsDesc = new HashVector();
			}

			// Other 分组
			List listOthers = (List) cachedPropGrpsDesc.get("Others");
			
			listOthers.remove("FillWholePage");
			// The flags are listed in the Others group as repeat, Excel, XML and Txt.
			listOthers.add("repeat");
			listOthers.add("RepeatHeaderForExcel");
			listOthers.add("RepeatHeaderForXML");
			listOthers.add("RepeatHeaderForTxt");

			// Accessibility
			List listAccess = (List) cachedPropGrpsDesc.get("Accessibility");
			listAccess.remove("ExternalStyle"); 


			return cachedPropGrpsDesc;
		} else {
			return null;
		}
	}

	
}
