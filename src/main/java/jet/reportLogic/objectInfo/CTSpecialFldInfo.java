/*
 * Holds the settings of a crosstab special aggregate field (type, breakBy, refer, function,
 * referIndex and the isX flag) on top of the summary field data kept by CTSumFldInfo.
 * getAllAggFieldProperties reads these settings, plus per-path properties and conditional
 * formatting, from the crosstab child whose index matches the aggregate. It also files label field
 * properties under the header dimension they belong to. The setters mark an existing (not new)
 * info as replaced whenever a value changes. compare folds these settings into the parent's
 * comparison code, and duplicate builds a copy with new tables.
 */
package jet.reportLogic.objectInfo;

import com.mirevo.util.JRLog;

import java.util.Hashtable;
import java.util.Vector;

import jet.dataengine.api.expression.ConditionException;
import jet.report.JetRptCTAggInfo;
import jet.report.JetRptCTAggSpecialField;
import jet.report.JetRptCTCrossTab;
import jet.report.JetRptCTHdLabelField;
import jet.reportLogic.objectLogic.ConditionalFormattingLogic;
import jet.reportLogic.objectLogic.ObjectLogicFactory;

public class CTSpecialFldInfo extends CTSumFldInfo
{
    /**
     * Bit flags that choose which name goes into a header path; as initialized, NAME_MODE holds
     * only USE_FLD_NAME, so paths use the field name and the blColumnName branch is skipped.
     */
    private static int USE_BL_COLUMN = 0x0001;
    private static int USE_FLD_NAME = 0x0002;
    private static int NAME_MODE = USE_FLD_NAME;

    /**
     * The settings that follow compare and duplicate in addition to the parent's fields; each
     * setter below flags a replacement when one of them changes.
     */
    private int type;
    private int breakBy;
    private int function;
    private int referIndex;
    private int refer;
    private boolean isX;
    /**
     * Instance names of the aggregate infos whose index equals breakBy, refer and referIndex.
     */
    private String breakByInstName;
    private String referInstName;
    private String referIndexInstName;

    public void set_breakByInstName(String breakByInstName)
    {
        this.breakByInstName = breakByInstName;
    }
    public String get_breakByInstName()
    {
        return breakByInstName;
    }
    public void set_referInstName(String referInstName)
    {
        this.referInstName = referInstName;
    }
    public String get_referInstName()
    {
        return referInstName;
    }
    public void set_referIndexInstName(String referIndexInstName)
    {
        this.referIndexInstName = referIndexInstName;
    }
    public String get_referIndexInstName()
    {
        return referIndexInstName;
    }
    
    public int get_type()
    {
        return type;
    }
    public void set_type(int type)
    {
        // A new info is never flagged; an existing one is flagged only when the value actually
        // differs, so setting the same value again has no effect.
        if(!isNew){
            if (this.type != type){
                super.isReplaced = true;
            }
        }
        this.type = type;
    }
    public int get_breakBy()
    {
        return breakBy;
    }
    public void set_breakBy(int breakBy)
    {
        if(!isNew){
            if (this.breakBy != breakBy){
                super.isReplaced = true;
            }
        }
        this.breakBy = breakBy;
    }
    public int get_refer()
    {
        return refer;
    }
    public void set_refer(int refer)
    {
        if(!isNew){
            if (this.refer != refer){
                super.isReplaced = true;
            }
        }
        this.refer = refer;
    }
    public int get_function()
    {
        return function;
    }
    public void set_function(int function)
    {
        if(!isNew){
            if (this.function != function){
                super.isReplaced = true;
            }
        }
        this.function = function;
    }
    public int get_referIndex()
    {
        return referIndex;
    }
    public void set_referIndex(int referIndex)
    {
        if(!isNew){
            if (this.referIndex != referIndex){
                super.isReplaced = true;
            }
        }
        this.referIndex = referIndex;
    }
    public boolean get_isX ()
    {
        return isX ;
    }

    public void set_isX(boolean isX)
    {
        if(!isNew){
            if (this.isX != isX){
                super.isReplaced = true;
            }
        }
        this.isX = isX ;
    }

    /**
     * After the parent has been built, each aggregate info child whose index equals the current
     * breakBy, refer or referIndex gives its instance name to the matching field. If several
     * match, the last one wins; if none matches, the name stays null.
     */
    public CTSpecialFldInfo (JetRptCTCrossTab crossTab, JetRptCTAggInfo aggInfo, Vector vertDimensions, Vector horiDimensions)
    {
        super (crossTab, aggInfo, vertDimensions, horiDimensions);

        Vector aggInfos  = crossTab.getChildren();
        for (int i=0;i<aggInfos.size();i++)
        {
            Object obj = aggInfos.get(i);
            if(obj instanceof JetRptCTAggInfo)
            {
                JetRptCTAggInfo jetAgg = (JetRptCTAggInfo)obj;
                if(jetAgg.index.get()==breakBy) breakByInstName=jetAgg.getInstName();
                if(jetAgg.index.get()==refer)  referInstName=jetAgg.getInstName();
                if(jetAgg.index.get()==referIndex)  referIndexInstName=jetAgg.getInstName();
              }
            
        }
        
    }

    /**
     * Label fields and special fields are only used when their index equals that of aggInfo.
     */
    protected void getAllAggFieldProperties (JetRptCTCrossTab crossTab, JetRptCTAggInfo aggInfo, Vector vertDimensions, Vector horiDimensions)
    {
        Vector childrenObjects = crossTab.getChildren();
        for (int i = 0; i < childrenObjects.size(); i++)
        {
            Object obj = childrenObjects.get(i);
            if (obj instanceof JetRptCTHdLabelField)
            {
                JetRptCTHdLabelField labelField = (JetRptCTHdLabelField) obj;
                int index = labelField.index.get();
                int depth = labelField.depth.get();

                if (index == aggInfo.index.get())
                {
                    Hashtable labelProperties = new Hashtable();
                    copyAllJetProperties(labelField.getProperties(), labelProperties);

                    // Depth 1 or more selects a header dimension at depth minus one: the vertical
                    // list when the crosstab layout is vertical, otherwise the horizontal one.
                    // Depth 0 or less files the properties under "GRAND_TOTAL".
                    if (depth > 0)
                    {
                        CTHdFldInfo headerInfo = null;
                        if (crossTab.verticalLayout.get())
                        {
                            // This holds exactly when depth is at most the list size; with 2
                            // dimensions, depth 2 uses index 1, while depth 3 finds no header, so
                            // its properties are dropped.
                            if (vertDimensions.size() - 1 >= depth - 1)
                            {
                                headerInfo = (CTHdFldInfo) vertDimensions.get(depth - 1);
                            }
                        }
                        else
                        {
                            if (horiDimensions.size() - 1 >= depth - 1)
                            {
                                headerInfo = (CTHdFldInfo) horiDimensions.get(depth - 1);
                            }
                        }

                        if (headerInfo != null)
                            titleFieldProperties.put(headerInfo, labelProperties);
                    }
                    else
                    {
                        titleFieldProperties.put("GRAND_TOTAL", labelProperties);
                    }
                }

            }
            else if (obj instanceof JetRptCTAggSpecialField)
            {
                JetRptCTAggSpecialField aggField = (JetRptCTAggSpecialField) obj;
                int index = aggField.index.get();
                int xdepth = aggField.xdepth.get();
                int ydepth = aggField.ydepth.get();

                if (index == aggInfo.index.get())
                {
                    // These assignments bypass the setters, so reading from the crosstab never
                    // flags a replacement; if several fields match, the last one wins.
                    function = aggField.function.get();
                    breakBy= aggField.breakBy.get();
                    refer = aggField.refer.get();
                    referIndex = aggField.referIndex.get();
                    isX = aggField.isXheader.get();
                    type = aggField.type.get();

                    Vector hHeadPath = new Vector();
                    Vector vHeadPath = new Vector();

                    // The path is the names of the first xdepth horizontal dimensions, in order;
                    // for example, xdepth 2 gives the names of dimensions 0 and 1.
                    if (xdepth != 0 && horiDimensions.size() > 0)
                    {
                        for (int j = 0; j <= xdepth - 1; j++)
                        {
                            String fldName = null;
                            if ((NAME_MODE &  USE_BL_COLUMN) != 0)
                            {
                                fldName = ((CTHdFldInfo) horiDimensions.get(j)).get_blColumnName();
                                if (fldName == null)
                                    fldName = ((CTHdFldInfo) horiDimensions.get(j)).get_fldname();
                            }
                            else if ((NAME_MODE & USE_FLD_NAME) != 0)
                            {
                                fldName = ((CTHdFldInfo) horiDimensions.get(j)).get_fldname();
                            }

                            hHeadPath.add(fldName);
                        }
                    }
                    if (ydepth != 0 && vertDimensions.size() > 0)
                    {
                        for (int j = 0; j <= ydepth - 1; j++)
                        {
                            String fldName = null;
                            if ((NAME_MODE & USE_BL_COLUMN) != 0)
                            {
                                fldName = ((CTHdFldInfo) vertDimensions.get(j)).get_blColumnName();
                                if (fldName == null)
                                    fldName = ((CTHdFldInfo) vertDimensions.get(j)).get_fldname();
                            }
                            else if ((NAME_MODE & USE_FLD_NAME) != 0)
                            {
                                fldName = ((CTHdFldInfo) vertDimensions.get(j)).get_fldname();
                            }

                            vHeadPath.add(((CTHdFldInfo) vertDimensions.get(j)).get_fldname());
                        }
                    }

                    // The pair of header paths is the key under which this field's properties and
                    // conditional formatting are stored.
                    AggFieldKey key = new AggFieldKey(hHeadPath, vHeadPath);

                    Hashtable aggFldProps = new Hashtable();
                    copyAllJetProperties(aggField.getProperties(), aggFldProps);

                    // Record the field's current renderer and its mode
                    aggFldProps.put("RENDERER_PROPERTY_NAME",
                                    ObjectLogicFactory.getModeRendererLogic().getComponentCurrentRenderer(aggField));
                    aggFldProps.put("RENDERER_REFMODE_NAME",
                                    aggField.getJetRptMode());

                    aggFieldProperties.put(key, aggFldProps);

                    aggField = (JetRptCTAggSpecialField) obj;
                    ConditionalFormattingLogic conditionLogic = ObjectLogicFactory.getConditionalFormattingLogic() ;
                    // If reading the conditional formatting fails, the error is logged and no
                    // entry is stored for this key.
                    try{
                        Vector conditionsInfos = conditionLogic.getConditionalFormatting(aggField);
                        conditionalFormatInfos.put(key, conditionsInfos);
                    }catch(ConditionException e)
                    {
                        JRLog.error(2, e ) ;
                    }
                }
            }
        }
    }

    /**
     * Leaves every field at its default; duplicate fills it in afterwards.
     */
    public CTSpecialFldInfo()
    {
        super();
    }

    /**
     * Sets the special settings directly, so no replacement is flagged.
     */
    public CTSpecialFldInfo(String aggFun, String fld, String label , int type , int breakBy, int refer, int function, boolean isX, int referIndex)
    {
        super(aggFun, fld, label);
        this.type = type;
        this.breakBy = breakBy;
        this.refer = refer;
        this.function = function;
        this.isX = isX ;
        this.referIndex = referIndex;
    }

    /**
     * A second info that is not special gives 2. Otherwise a negative parent result is passed
     * through. A parent result of 0 gives 0 when these settings are equal and 2 when any differs.
     * A positive parent result gives 3 when they are equal and 2 when any differs.
     */
    public int compare (CTSumFldInfo second)
    {
        if (!(second instanceof CTSpecialFldInfo)){
            return 2;
        }

        CTSpecialFldInfo se = (CTSpecialFldInfo)second;
        int ret1 = super.compare(second);
        int ret2 = 0;
        if (se.type != type ||
            se.breakBy != breakBy ||
            se.refer != refer ||
            se.function != function ||
            se.isX != isX ||
            se.referIndex != referIndex)
        {
            ret2 = 1;
        }

        if (ret1 < 0){
            ret2 = ret1;
        }else if(ret1 == 0){
            if (ret2 == 1)
            {
                ret2 = 2;
            }
        }else if(ret1 > 0){
            if (ret2 == 1)
            {
                ret2 = 2;
            }
            else
            {
                ret2 = 3;
            }
        }
        return ret2;
    }

    /**
     * Each table is new but holds the same key and value objects, so adding to or removing from
     * the copy's tables leaves this object alone, while the values themselves are shared.
     */
    public CTSumFldInfo duplicate ()
    {
        CTSpecialFldInfo si = new CTSpecialFldInfo();
        si.aggFieldProperties = new Hashtable();
        si.aggFieldProperties.putAll(aggFieldProperties);
        si.aggFunc = aggFunc;
        si.blColumnName = this.blColumnName ;
        si.uuid = uuid;
        si.indexInstName = indexInstName;
        si.isNew = isNew;
        si.label = label;
        si.MDMName = MDMName;
        si.properties = new Hashtable();
        si.properties.putAll(properties);
        si.relativeField = relativeField;
        si.titleFieldProperties = new Hashtable();
        si.titleFieldProperties.putAll(titleFieldProperties);
        si.conditionalFormatInfos = new Hashtable();
        si.conditionalFormatInfos.putAll(conditionalFormatInfos);

        si.type = type;
	    si.breakBy = breakBy;
	    si.refer = refer;
	   	si.function = function;
        si.referIndex = referIndex;
        si.isX = isX;
        
        si.breakByInstName = breakByInstName;
        si.referInstName = referInstName;
        si.referIndexInstName = referIndexInstName;
        		
        return si;
    }

    /**
     * Lists the aggregate function, related field, label and the special settings; instance names
     * are not included.
     */
    public String toString ()
    {
        return "CTSpecialFldInfo[" + aggFunc + ", " +  relativeField +","+label+"," + type + ", " + breakBy + "," +
                    refer + "," + function + ", " + isX + "," + referIndex + "]";
    }

}
