/*
 * Special cross-tab aggregate field. It adds numeric Function, Type, BreakBy, Refer and ReferIndex
 * properties, all read-only in the editor, plus a boolean IsXHeader that stays editable there; all
 * six are barred from BL changes. Width is locked as height already is in the parent.
 */
package jet.report;

import java.util.HashMap;
import java.util.Vector;

import jet.JResource;
import jet.controls.JetBoolean;
import jet.controls.JetNumber;

public class JetRptCTAggSpecialField extends JetRptCTAggField {

  public static final int PERCENTAGE = 0, PERMILLAGE = 1, DIFFERENCE = 2;

  public static final int AGG = 0, ROW = 1, COL = 2;
  public JetNumber function, type, breakBy, refer;//total by, referred
  public JetNumber referIndex;
  public String indexInstName = null;
  public JetBoolean isXheader;

  /**
   * Locking width adds to the height lock set by the parent constructor, so neither dimension
   * follows other objects.
   */
  public JetRptCTAggSpecialField() {
    super();
    initSpecialFields();
    width.setCanChangeByOthers(false);
  }


   
	public String getPrefix() {
		return JResource.getMessage("CTAggSpecialField"); //$NON-NLS-1$
	}
	   
	
	/**
	 * Same index lookup and "field_function" form as JetRptCTAggField.getInstancePrefix; only the
	 * fallback text differs.
	 */
	public String getInstancePrefix(){
		int idx = getIndex();
		JetRptCTCrossTab cp = (JetRptCTCrossTab)getParent();
		JetRptCTAggInfo info = null;
		String prefix = null;
		if(cp != null){
			Vector children = cp.getChildren();
			for(int j=0; info == null && j < children.size(); j++){
				Object comp = children.elementAt(j);
				if(comp instanceof JetRptCTAggInfo && ((JetRptCTAggInfo)comp).getIndex() == idx){
					info = (JetRptCTAggInfo)comp;
				}
			}
			if(info != null){
				prefix = info.field.get() + "_" + info.aggFunc.get(); //$NON-NLS-1$
			}
		}
		if(prefix == null || prefix.length() == 0){
			prefix = "CTAggSpecialField"; //$NON-NLS-1$
		}
		return prefix;
	}
	
	
  private static HashMap indecialMapCache = null;

  /**
   * A separate static cache from the parent's, so this class's map holds the parent's keys
   * (XDepth, YDepth, Index) and then Type n, BreakBy n+1, Refer n+2, IsXHeader n+3, ReferIndex
   * n+4, Function n+5.
   */
  public HashMap getIndecialMap() {
    if (indecialMapCache == null) {
      synchronized (this.getClass()) {
        if (indecialMapCache == null) {
          HashMap map = new HashMap();
          HashMap supers = super.getIndecialMap();
          map.putAll(supers);
          int i = supers.size();
          map.put("Type", new Integer(i++)); //$NON-NLS-1$
          map.put("BreakBy", new Integer(i++)); //$NON-NLS-1$
          map.put("Refer", new Integer(i++)); //$NON-NLS-1$
          map.put("IsXHeader", new Integer(i++)); //$NON-NLS-1$

          map.put("ReferIndex", new Integer(i++)); //$NON-NLS-1$
          map.put("Function", new Integer(i++)); //$NON-NLS-1$

          indecialMapCache = map;
        }
      }
    }

    return indecialMapCache;
  }

  /**
   * isXheader gets no edit flag, so it remains editable in the editor while still locked against
   * BL changes.
   */
  private void initSpecialFields() {
    function = new JetNumber(this, "Function"); //$NON-NLS-1$

    type = new JetNumber(this, "Type"); //$NON-NLS-1$
    breakBy = new JetNumber(this, "BreakBy"); //$NON-NLS-1$
    refer = new JetNumber(this, "Refer"); //$NON-NLS-1$
    referIndex = new JetNumber(this, "ReferIndex"); //$NON-NLS-1$
    isXheader = new JetBoolean(this, "IsXHeader"); //$NON-NLS-1$
    function.setEditFlag(0);
    type.setEditFlag(0);
    breakBy.setEditFlag(0);
    refer.setEditFlag(0);
    referIndex.setEditFlag(0);

    function.setCanChangeByBL(false);
    type.setCanChangeByBL(false);
    breakBy.setCanChangeByBL(false);
    refer.setCanChangeByBL(false);
    referIndex.setCanChangeByBL(false);
    isXheader.setCanChangeByBL(false);
  }
}
