/*
 * Models a group header row in a table, adding a repeat flag, an inline flag and a reference x
 * index to the row object. The inline value decides the edit flag of six row properties: 0 when
 * inline and 2 otherwise. setInline applies this when the value changes, and afterInit applies it
 * again from the stored value. The property group description is copied from the superclass,
 * edited once and cached statically for all instances.
 */
package jet.report.table;

import java.util.HashMap;
import java.util.List;

import jet.controls.JetBoolean;
import jet.controls.JetNumber;
import jet.util.HashVector;

/**
 * JetRptTableGroupHeader.java
 * 
 * JetReport中TableGroupHeader对象定义
 * 
 */
public class JetRptTableGroupHeader extends JetRptTableRowObject {
	
	/**
	 * Defaults to true; unlike the other two fields, it is not locked against changes by others.
	 */
	public JetBoolean repeat;
	
	/**
	 * The cast throws ClassCastException if the parent is not a JetRptTableGroup.
	 */
	public JetRptTableGroup getTableGroup() {
		return (JetRptTableGroup)this.getParent();
	}
	
	public JetRptTableGroupHeader() {
		initRepeatFields();
		setObjectType(16777218);
		super.initRowObject();
	}
	
	/**
	 * getInstancePrefix
	 * 
	 * @return String
	 */
	public String getInstancePrefix() {
		return "TableGroupHeader";
	}

	private static HashMap indecialMapCache = null;

	/**
	 * getIndecialMap
	 * 
	 * @return HashMap
	 */
	public HashMap getIndecialMap() {
		if (indecialMapCache == null) {
			synchronized (this.getClass()) {
				if (indecialMapCache == null) {
					HashMap hmRet = new HashMap();
					HashMap hmstyle = super.getIndecialMap();
					hmRet.putAll(hmstyle);
					int i = hmstyle.size();
					// refXIndex, inline and repeat take the inherited size plus 0, 1 and 2, in put
					// order.
					hmRet.put("refXIndex", i++);
					hmRet.put("inline", i++);
					hmRet.put("repeat", i++);
					indecialMapCache = hmRet;
				}
			}
		}
		return indecialMapCache;
	} // getIndecialMap

	/**
	 * inline defaults to false and refXIndex to -1; both are locked against changes by others.
	 */
	private void initRepeatFields(){
		repeat = new JetBoolean(this, "repeat",true);
		inlineFlag = new JetBoolean(this, "inline", false);
		refXIndexValue = new JetNumber(this, "refXIndex", -1);
		inlineFlag.setCanChangeByOthers(false);
		refXIndexValue.setCanChangeByOthers(false);	
	}
	
	/**
	 * Static cache shared by all group headers; built on the first editable call.
	 */
	private static HashVector cachedPropGrpsDesc = null;
	private JetBoolean inlineFlag;
	
	/**
	 * The XIndex of group in table, for inline group header.
	 */
	private JetNumber refXIndexValue;
	
	
	
	
	/**
	 * Returns null when not editable. Others gains repeat, and Accessibility loses ExternalStyle
	 * and ExternalID.
	 */
	public HashVector getPropGrpsDesc() {
		if (bEditable) {
			if (cachedPropGrpsDesc != null) {
				// 直接返回缓存
				return cachedPropGrpsDesc;
			}

			// 增加基本属性分组配置
			HashVector superGrps = super.getPropGrpsDesc();
			cachedPropGrpsDesc = this.duplicatePropGrpsDesc(superGrps);
			if (cachedPropGrpsDesc == null) {
				cachedPropGrpsDesc = new HashVector();
			}

			// Other 分组
			List listOthers = (List) cachedPropGrpsDesc.get("Others");
			listOthers.add("repeat");

			// Accessibility
			List listAccess = (List) cachedPropGrpsDesc.get("Accessibility");
			listAccess.remove("ExternalStyle");
			listAccess.remove("ExternalID");

			return cachedPropGrpsDesc;
		} else {
			return null;
		}
	}
	
	/**
	 * Whether this group header is inline.
	 */
	
	public boolean isInline() {
		return inlineFlag.get();
	}
	
	
	/**
	 * Sets the inline flag and updates the edit flags of the row properties.
	 * @param flag boolean
	 */
	public void setInline(boolean flag) {
		// Uses the same six properties and flag values as afterInit, so the two must change
		// together.
		inlineFlag.set(flag);
		if(flag){
			onNewPage.setEditFlag(0);
			fillWholePage.setEditFlag(0);
			invisible.setEditFlag(0);
			suppressed.setEditFlag(0);
			suppressedIfNoRecords.setEditFlag(0);
			exportToDHTML.setEditFlag(0);
		}else{
			onNewPage.setEditFlag(2);
			fillWholePage.setEditFlag(2);
			invisible.setEditFlag(2);
			suppressed.setEditFlag(2);
			suppressedIfNoRecords.setEditFlag(2);
			exportToDHTML.setEditFlag(2);
		}
	} 
	
	public int getRefXIndex(){
		return refXIndexValue.get();
	}
	
	public void setRefXIndex(int value){
		refXIndexValue.set(value);
	}
	
	/**
	 * Re-derives the six edit flags from the current inline value once base initialisation is
	 * done.
	 */
	public void afterInit(){
		super.afterInit();
		if(isInline()){
			onNewPage.setEditFlag(0);
			fillWholePage.setEditFlag(0);
			invisible.setEditFlag(0);
			suppressed.setEditFlag(0);
			suppressedIfNoRecords.setEditFlag(0);
			exportToDHTML.setEditFlag(0);
		}else{
			onNewPage.setEditFlag(2);
			fillWholePage.setEditFlag(2);
			invisible.setEditFlag(2);
			suppressed.setEditFlag(2);
			suppressedIfNoRecords.setEditFlag(2);
			exportToDHTML.setEditFlag(2);
		}
	}
}
