/*
 * Cross-tab aggregate field: a database field extended with read-only XDepth, YDepth and Index
 * numbers. It finds its JetRptCTAggInfo sibling in the parent cross tab by matching Index, and
 * that sibling's field and function form the instance prefix. The property index map and the
 * property-group description are built once into static caches that every instance shares.
 */
package jet.report;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import jet.JResource;
import jet.controls.JetNumber;
import jet.controls.JetObject;
import jet.util.HashVector;

public class JetRptCTAggField extends JetRptCTDBField {

    public JetNumber xdepth, ydepth, index;


    /**
     * Height is locked against changes by other objects, and CTAGGFIELD_STL becomes the default
     * style. It is also put into the style list: a new list when none exists, or inserted at
     * position 0 when missing.
     */
    public JetRptCTAggField() {
        super();

        initCtAggFields();
        
        height.setCanChangeByOthers(false);
        style.setDefault(CTAGGFIELD_STL);
        if (style.getList() == null) {
            Vector list = new Vector();
            list.add(CTAGGFIELD_STL);
            style.setList(list);
        } else if (!style.getList().contains(CTAGGFIELD_STL)) {
            style.getList().insertElementAt(CTAGGFIELD_STL, 0);
        }
    }

    protected boolean addToDatasource() {
        return false;
    }

    public int getIndex() {
        return index.get();
    }
    
	public String getPrefix() {
		return JResource.getMessage("CTAggField"); //$NON-NLS-1$
	}

	/**
	 * Scans the parent's children and stops at the first JetRptCTAggInfo with the same index.
	 * Field "Sales" with function "Sum" gives "Sales_Sum". With no parent, no match or an empty
	 * result, it falls back to "CTAggField". The parent is cast to JetRptCTCrossTab, so any other
	 * parent type throws ClassCastException.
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
			prefix = "CTAggField"; //$NON-NLS-1$
		}
		return prefix;
	}    
    
    
    /**
     * Same index match as getInstancePrefix, but it checks the parent with instanceof, so a
     * non-cross-tab parent yields null instead of an exception.
     */
    public JetRptCTAggInfo getAggInfo() {
        JetObject owner = (JetObject) getParent();
        if (owner instanceof JetRptCTCrossTab) {
            int idx = getIndex();
            Vector children = owner.getChildren();
            for (int i = 0; i < children.size(); i++) {
                if (children.elementAt(i) instanceof JetRptCTAggInfo) {
                    if (((JetRptCTAggInfo) children.elementAt(i)).index.get() == idx) {
                        return (JetRptCTAggInfo) children.elementAt(i);
                    }
                }
            }
        }
        return null;
    }


    private static HashMap indecialMapCache = null;

    /**
     * Double-checked build: new keys are numbered after the superclass entries, so with n
     * inherited entries XDepth is n, YDepth n+1 and Index n+2. The map is built once per class
     * from the first call's superclass map.
     */
    public HashMap getIndecialMap() {
        if (indecialMapCache == null) {
            synchronized (this.getClass()) {
                if (indecialMapCache == null) {
                    HashMap map = new HashMap();
                    HashMap supers = super.getIndecialMap();
                    map.putAll(supers);
                    int i = supers.size();
                    map.put("XDepth", new Integer(i++)); //$NON-NLS-1$
                    map.put("YDepth", new Integer(i++)); //$NON-NLS-1$
                    map.put("Index", new Integer(i++)); //$NON-NLS-1$
                    indecialMapCache = map;
                }
            }
        }
        return indecialMapCache;
    }

    /**
     * Edit flag 0 makes x, y and the three new numbers read-only in the editor.
     */
    private void initCtAggFields() {
        xdepth = new JetNumber(this, "XDepth"); //$NON-NLS-1$
        ydepth = new JetNumber(this, "YDepth"); //$NON-NLS-1$
        index = new JetNumber(this, "Index"); //$NON-NLS-1$

        align.set(new Integer(6));
        x.setEditFlag(0);
        y.setEditFlag(0);
        xdepth.setEditFlag(0);
        ydepth.setEditFlag(0);
        index.setEditFlag(0);
    }

    private static HashVector propGrpsDescCache = null;

    /**
     * A non-editable instance gets null without touching the cache. Otherwise the groups are
     * copied from the superclass once, with direction, position, display, float and clear removed
     * from "Others". Removing from the copy leaves the superclass's groups unchanged.
     */
    public HashVector getPropGrpsDescDirectly() {
        if (bEditable == false) {
            return null;
        }
        if (propGrpsDescCache != null) {
            return propGrpsDescCache;
        }
        propGrpsDescCache = duplicatePropGrpsDesc(super.getPropGrpsDescDirectly());

        if (propGrpsDescCache == null) {
            propGrpsDescCache = new HashVector();
        }

        List others = (List) propGrpsDescCache.get("Others"); //$NON-NLS-1$

        others.remove("direction"); //$NON-NLS-1$
        others.remove("position"); //$NON-NLS-1$
        others.remove("display"); //$NON-NLS-1$
        others.remove("float"); //$NON-NLS-1$
        others.remove("clear"); //$NON-NLS-1$

        return propGrpsDescCache;
    }


}
