/*
 * Converts report map components to and from the info objects a map editor works with, and writes
 * edits back onto the component tree. getMapInfo, getAreaInfo and buildGroupInfo read a
 * JetRptMap's properties, child areas, fields, conditional items and group settings into MapInfo,
 * AreaInfo and MapGroupInfo. formatMap goes the other way: it matches existing children to infos
 * by instance name, updates matches in place, creates the unmatched ones and removes children
 * nothing claimed. Conditional settings travel as a HashVector of expressions to changed-property
 * maps, plus a per-area-name mapping that the map's areaFml stores as flattened key/value lists.
 * Children are added and removed through basicComponentLogic, and fields, texts and geometry
 * objects are built by simpleComponentLogic.
 */
package jet.reportLogic.objectLogic;

import com.mirevo.util.JRLog;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import jet.controls.JetBoolean;
import jet.controls.JetChangeBy;
import jet.controls.JetContainable;
import jet.controls.JetMappingTable;
import jet.controls.JetObject;
import jet.controls.JetProperty;
import jet.controls.JetReference;
import jet.controls.JetReferences;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.groupengine.GroupConstant;
import jet.dataengine.groupengine.GroupModel;
import jet.dataengine.groupengine.RangGroupBreaker;
import jet.naming.PropertyNameConstant;
import jet.report.JetRpt2DGeometryObject;
import jet.report.JetRptArea;
import jet.report.JetRptAreaDBText;
import jet.report.JetRptAreaText;
import jet.report.JetRptConditionalItem;
import jet.report.JetRptField;
import jet.report.JetRptGroupFilter;
import jet.report.JetRptGroupPanel;
import jet.report.JetRptMap;
import jet.report.JetRptMapDBField;
import jet.report.JetRptMapTextField;
import jet.report.JetRptObject;
import jet.report.filter.JetFilterExpression;
import jet.reportLogic.objectInfo.AdvanceOption;
import jet.reportLogic.objectInfo.AreaInfo;
import jet.reportLogic.objectInfo.AreaTextInfo;
import jet.reportLogic.objectInfo.DisplayFieldInfo;
import jet.reportLogic.objectInfo.FilterInfo;
import jet.reportLogic.objectInfo.GeometryObjInfo;
import jet.reportLogic.objectInfo.MapGroupInfo;
import jet.reportLogic.objectInfo.MapInfo;
import jet.reportLogic.objectInfo.SortInfo;
import jet.reportLogic.objectInfo.SpecifieldDesc;
import jet.reportLogic.objectInfo.SpecifieldOption;
import jet.reportset.DataSet;
import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptReportSet;
import jet.util.HashVector;
import jet.util.ValueToUnit;

/**
 * Map-specific logic layered on DataContainerLogicImpl, which supplies basicComponentLogic, the
 * dataset lookup and the conversions between IExpression and JetFilterExpression used below.
 */
public class MapLogicImpl extends DataContainerLogicImpl implements MapLogic
{

//    ------------condition settings-----------------------
    public void setConditionalSettings(JetRptMap map,HashVector conditions,Hashtable mapping)
    throws ConditionException
    {
        // The conditional items are rebuilt first as map children, then the per-area mapping
        // rewrites area properties and the areaFml mapping hash.
        applyConditionalItems(map,conditions);
        applyMappingSettings(map,mapping);
    }
    /**
     * Makes the map's JetRptConditionalItem children match the conditions one-to-one by position,
     * reusing existing items rather than recreating them. Example: with 3 old items and 1
     * condition, items 2 and 1 are removed and item 0 gets the new expression and settings; with 1
     * old item and 3 conditions, item 0 is reset and two new items are appended.
     */
    private void applyConditionalItems(JetRptMap map,HashVector conditions) throws ConditionException
    {
        List oldConditions=getConditionalItems(map);
        int oldSize=oldConditions.size();
        // A null HashVector counts as zero conditions, so every existing conditional item is
        // removed.
        int newSize= conditions== null? 0 :conditions.size();

        //--------remove old, append new or just set-------------------
        if(oldSize>=newSize)
        {
            //remove old ones
            for (int i=oldSize-1;i>=newSize;i--)
            {
                // Surplus items are dropped from the end downward; oldConditions is a separate
                // list built by getConditionalItems, so its indices stay valid while items leave
                // the map.
                JetRptConditionalItem item=(JetRptConditionalItem)oldConditions.get(i);
                basicComponentLogic.remove(item);
            }
            //just set
            for (int i=0;i<newSize;i++)
            {
                // The HashVector is read two ways: position i yields the expression key, and
                // looking that expression up as a key yields its Map of changed properties.
                JetRptConditionalItem item=(JetRptConditionalItem)oldConditions.get(i);
                IExpression expression=(IExpression)conditions.get(i);
                setConditionExpression(item,expression);
                setConditionChangeds(item,(Map)conditions.get(expression));
            }
        }
        else // append new conditions
        {
            //just set
            for(int i=0;i<oldSize;i++)
            {
                JetRptConditionalItem item=(JetRptConditionalItem)oldConditions.get(i);
                IExpression expression=(IExpression)conditions.get(i);
                setConditionExpression(item,expression);
                setConditionChangeds(item,(Map)conditions.get(expression));
            }

            //append new
            for(int i=oldSize;i<newSize;i++)
            {
                // A new item is made editable and given its expression and settings before it is
                // attached to the map.
                JetRptConditionalItem item=new JetRptConditionalItem();
                item.setEditable();
                IExpression expression=(IExpression)conditions.get(i);
                setConditionExpression(item,expression);
                setConditionChangeds(item,(Map)conditions.get(expression));
                basicComponentLogic.add(map,item);
            }
        }
    }
    /**
     * Returns a new Vector holding only the JetRptConditionalItem children, in child order, so
     * callers can index it and remove items without shifting this list.
     */
    private List getConditionalItems(JetRptMap map)
    {
        List allObjs=map.getChildren();
        List condItems=new Vector();

        for(int i=0;i<allObjs.size();i++)
        {
            Object obj=allObjs.get(i);
            if(obj instanceof JetRptConditionalItem)
                condItems.add(obj);
        }
        return condItems;
    }
    /**
     * Replaces the item's expression children with exactly one JetFilterExpression converted from
     * the given IExpression; getConditionExpression later reads that first child back.
     */
    private void setConditionExpression(JetRptConditionalItem item,IExpression expression) throws ConditionException
    {
        List expressions=item.getChildren();
        int size=expressions.size();
        for(int i=0;i<size;i++)
        {
            // Index 0 is removed once per original child, so the loop empties the expression list
            // as long as each removal takes the child out of the item's child list.
            basicComponentLogic.remove((JetFilterExpression)expressions.get(0));
        }
        basicComponentLogic.add(item,convertExpressionItoJ(expression));
    }
    /**
     * Replaces the item's changed-property pairs: it clears them, then appends each entry as a
     * String key and value. A null map or non-String entries make this fail.
     */
    private void setConditionChangeds(JetRptConditionalItem item,Map changeds)
    {
        item.clearAllConditionChanged();
        Set entrySet=changeds.entrySet();
        for(Iterator iter=entrySet.iterator();iter.hasNext();)
        {
            Map.Entry mapEntry=(Map.Entry)iter.next();
            item.appendConditionChanged((String)mapEntry.getKey(),(String)mapEntry.getValue());
        }
    }
    /**
     * Turns the nested mapping (area name to property-name/value map) into the flattened form
     * areaFml stores, updates every non-default area's properties from it, then installs the
     * flattened table.
     */
    private void applyMappingSettings(JetRptMap map,Hashtable mapping)
    {
        //convert mapping to fit in with setMappingHash()
        Map newMapping=new Hashtable();
        // A null mapping leaves newMapping empty, so the map ends with an empty mapping hash and
        // every area falls back to condition defaults in applyAreaDefaults.
        if(mapping != null)
        {
            Set entrySet=mapping.entrySet();
            for(Iterator iter=entrySet.iterator();iter.hasNext();)
            {
                Map.Entry entry=(Map.Entry)iter.next();
                // Each area's property map becomes an alternating key/value list; see
                // flattenMapping.
                newMapping.put(entry.getKey(),flattenMapping((Map)entry.getValue()));
            }
        }

        //apply properties
        List allAreas=getAllAreas(map,false);
        // getAllAreas with false skips type-0 areas, so the default area's properties are not
        // touched here.
        for(int i=0;i<allAreas.size();i++)
        {
            JetRptArea area=(JetRptArea)allAreas.get(i);
            // The original nested mapping is passed, not the flattened copy, because
            // applyAreaDefaults looks up per-property settings by area name.
            applyAreaDefaults(area,mapping);
        }
        //do mapping
        map.areaFml.setMappingHash(newMapping);
    }

    /**
     * Prepares one area for conditional display: it turns UseDefault off, opens most properties
     * for editing, then either resets the area to the condition defaults or binds the properties
     * the mapping names for this area.
     */
    private void applyAreaDefaults(JetRptArea area,Hashtable mapping)
    {
        // When the name is driven by another object, the bound object is taken as the lookup key,
        // so the mapping must be keyed by that value rather than the literal name.
        String areaName=area.name.isChangeByOther()
                                ? (String)area.name.getChangeByObject()
                                : area.name.get();
        //set useDefault to False always
        JetBoolean useDefault=(JetBoolean)area.getPropertyByName("UseDefault");
        // resetAreaProperties undoes this by setting UseDefault back to true and locking property
        // editing.
        useDefault.set(false);

        //set other properties editable
        HashVector hvGrpsDesc=area.getPropGrpsDesc();
        // The property-group descriptor is an ordered HashVector: position i gives a group name,
        // and the group name gives its list of property names.
        for(int i=0;i < hvGrpsDesc.size();i++)
        {
            String groupDesc=(String)hvGrpsDesc.get(i);
            // Properties in the Shape and General groups keep their current edit flag.
            if(groupDesc.equals("Shape")||groupDesc.equals("General"))
                continue;

            List props=(List)hvGrpsDesc.get(groupDesc);
            for(int j=0;j<props.size();j++)
            {
                String propName=(String)props.get(j);
                // Name and Alt stay as they are even inside other groups.
                if (propName.equals("Name")||propName.equals("Alt"))
                    continue;
                JetProperty jetProp=area.nameToProperty(propName);
                // Edit flag 2 is the same value hiddenDuplicatedLabels sets when it opens text
                // properties for editing.
                jetProp.setEditFlag(2);
            }
        }
        //set all properties
        if(mapping == null || !mapping.containsKey(areaName))
        {
            // Unmapped area: every key in the condition-default table is reset to its literal
            // default, dropping any existing binding; keys the area has no property for are
            // skipped.
            Set entrySet=AreaInfo.getConditionDefault().entrySet();
            for(Iterator iter=entrySet.iterator();iter.hasNext();)
            {
                Map.Entry entry=(Map.Entry)iter.next();
                String key=(String)entry.getKey();
                String value=(String)entry.getValue();
                JetProperty prop=(JetProperty)area.getPropertyByName(key);
                if(prop != null)
                {
                    prop.setChangeByObject(null);
                    prop.setUnitValue(value);
                }
            }
        }
        else
        {
            // Mapped area: each named property becomes bound to the given value string, and only
            // the default keys the mapping did not cover are reset.
            Map settings=(Map)mapping.get(areaName);
            Iterator iter=settings.entrySet().iterator();

            // set user specified property value
            Hashtable defTable=AreaInfo.getConditionDefault();
            // A copy of the default keys tracks which defaults remain to apply once the mapped
            // properties are removed from it.
            List allDefProps=new Vector(defTable.keySet());
            while(iter.hasNext())
            {
                Map.Entry entry=(Map.Entry)iter.next();
                // Property names the area does not have are ignored.
                JetProperty prop=area.nameToProperty((String)entry.getKey());
                if(prop != null)
                {
                    // Example: mapping {"North" to {"Color" to "fColor"}} binds North's Color to
                    // fColor and removes Color from allDefProps, so every other default key is
                    // reset to its literal value.
                    prop.setChangeByObject((String)entry.getValue());
                    allDefProps.remove(entry.getKey());
                }
            }
            //set others to default
            for(int i=0;i<allDefProps.size();i++)
            {
                String defProp=(String)allDefProps.get(i);
                JetProperty prop=(JetProperty)area.getPropertyByName(defProp);
                if(prop!=null)
                {
                    prop.setChangeByObject(null);
                    prop.setUnitValue((String)defTable.get(defProp));
                }
            }
        }
    }
    /**
     * Groups non-default areas by their literal name; each value is a Vector in child order.
     * Example: two areas both named "East" give "East" mapped to [first, second], which lets
     * callers spot duplicated names.
     */
    public Hashtable getSameNameAreas(JetRptMap map)
    {
        Hashtable nameToAreas=new Hashtable();

        List allObjs=map.getChildren();
        int size=allObjs.size();
        for(int i=0;i<size;i++)
        {
            Object obj=allObjs.get(i);
            if(obj instanceof JetRptArea && !((JetRptArea)obj).isDefaultTypeArea())
            {
                String areaName=((JetRptArea)obj).name.get();
                List areas=(List)nameToAreas.get(areaName);
                if(areas != null)
                    areas.add((JetRptArea)obj);
                else
                {
                    areas=new Vector();
                    areas.add((JetRptArea)obj);
                    nameToAreas.put(areaName,areas);
                }
            }
        }
        return nameToAreas;
    }
    /**
     * Flattens a property map into an alternating key/value list for areaFml. Example: {Color to
     * red, Size to 3} becomes [Color, red, Size, 3], with pair order following the map's iteration
     * order.
     */
    private List flattenMapping(Map mapping)
    {
        List result=new Vector(mapping.size()*2);
        if(mapping.size()>0)
        {
            Set entrySet=mapping.entrySet();
            for (Iterator iter=entrySet.iterator();iter.hasNext();)
            {
                Map.Entry entry=(Map.Entry)iter.next();
                result.add(entry.getKey());
                result.add(entry.getValue());
            }
        }
        else
        {
            // An empty map still yields one pair of empty strings, so the stored list always holds
            // at least one pair.
            result.add("");
            result.add("");
        }
        return result;
    }
    /**
     * Inverse of flattenMapping: consecutive elements are read as key then value. The list must
     * have even length, or the second next() call throws NoSuchElementException.
     */
    private Map unflattenMapping(List flattenList)
    {
        Map result=new Hashtable(flattenList.size()/2);
        for(Iterator iter=flattenList.listIterator();iter.hasNext();)
        {
            Object key =iter.next();
            Object value=iter.next();
            result.put(key,value);
        }
        return result;
    }

    /**
     * Reads conditional settings back in the shape setConditionalSettings takes. Slot 0 is a
     * HashVector from each item's expression to its changed-property map, and slot 1 is a
     * Hashtable from area name to unflattened property map. Either slot stays null when there are
     * no items or no mapping entries.
     */
    public Object[] getConditionalSettings(JetRptMap map) throws ConditionException
    {
        Object[] result=new Object[2];

        List conditions=getConditionalItems(map);
        if(conditions.size()>0)
        {
            HashVector newCondition=new HashVector();
            for(int i=0;i<conditions.size();i++)
            {
                JetRptConditionalItem item=(JetRptConditionalItem)conditions.get(i);
                IExpression expression=getConditionExpression(item);
                Map conditionalSettings=getConditionChangedMap(item);
                newCondition.put(expression,conditionalSettings);
            }
            result[0]=newCondition;
        }
        // The mapping hash values are expected to be the flattened Lists written by
        // applyMappingSettings or formatMap.
        Map mappingDef=map.areaFml.getMappingHash();
        if(mappingDef.size()>0)
        {
            Hashtable newMapping=new Hashtable(mappingDef.size());
            Set entrySet=mappingDef.entrySet();
            for(Iterator iter=entrySet.iterator();iter.hasNext();)
            {
                Map.Entry entry=(Map.Entry)iter.next();
                newMapping.put(entry.getKey(),unflattenMapping((List)entry.getValue()));
            }
            result[1]=newMapping;
        }
        return result;
    }

    /**
     * Converts the item's first child back to an IExpression, matching setConditionExpression,
     * which leaves one expression child; an item with no children makes get(0) throw.
     */
    public IExpression getConditionExpression(JetRptConditionalItem item)
    {
        List children=item.getChildren();
        return convertExpressionJtoI((JetFilterExpression)children.get(0));
    }
    /**
     * The item stores each changed property's value as a list; this returns a copy whose values
     * are only the first element. Example: {Color to [red]} becomes {Color to red}.
     */
    private Map getConditionChangedMap(JetRptConditionalItem item)
    {
        Map conditionDefs=item.getConditionChangeds();
        // Copying the whole table first sizes it and carries every key; the loop then overwrites
        // each value.
        Map newMap=new Hashtable(conditionDefs);
        Set entrySet=conditionDefs.entrySet();
        for(Iterator iter=entrySet.iterator();iter.hasNext();)
        {
            Map.Entry mapEntry=(Map.Entry)iter.next();
            newMap.put(mapEntry.getKey(),((List)mapEntry.getValue()).get(0));
        }
        return newMap;
    }
    /**
     * Shared factory for building fields, area texts and geometry objects and converting them to
     * info objects.
     */
    SimpleComponentLogic simpleComponentLogic
            =ObjectLogicFactory.getSimpleComponentLogic();

    /**
     * Builds a fresh map: 5 by 4 inches with an equal actual size, not data-bound, and not
     * inheriting a dataset. It holds one default area and one "Label" text field.
     */
    public JetRptMap createMapObject()
    {
        JetRptMap map=new JetRptMap();
        map.setEditable();
        map.isData.set(false);//just control's real value, not property value
        map.dataInherit.set(false);
        map.name.set("Map");
        // Inch sizes go through ValueToUnit, so the stored values follow the current measurement
        // unit.
        map.width.setUnitValue(ValueToUnit.convertInchToUnit(5.0));
        map.height.setUnitValue(ValueToUnit.convertInchToUnit(4.0));
        map.actWidth.setUnitValue(ValueToUnit.convertInchToUnit(5.0));
        map.actHeight.setUnitValue(ValueToUnit.convertInchToUnit(4.0));

        JetRptArea defaultArea=createDefaultArea();
        basicComponentLogic.add(map,defaultArea);

        JetRptMapTextField textField=simpleComponentLogic.createMapTextField("Label");
        basicComponentLogic.add(map,textField);

        return map;
    }
    /**
     * Type 0 marks the default area, which getAllAreas(map, false) leaves out and which mapping
     * and summary lookups skip.
     */
    public JetRptArea createDefaultArea()
    {
        JetRptArea area=new JetRptArea();
        area.setEditable();
        area.type.set(new Integer(0));
        area.name.set("Global Area");
        return area;
    }

    /**
     * Builds an empty editable map and fills it with formatMap; since the map has no children yet,
     * every info creates a new object.
     */
    public JetRptMap createMapObject(MapInfo mapInfo)
    {
        JetRptMap map=new JetRptMap();
        map.setEditable();
        formatMap(map,mapInfo);
        return map;
    }

    /**
     * Creates an area from its info: properties first, then one child per AreaTextInfo; entries of
     * other types are ignored.
     */
    public JetRptArea createAreaObject(AreaInfo areaInfo)
    {
        JetRptArea area=new JetRptArea();
        area.setEditable();
        applyProperties(area,areaInfo.getProperties(),areaInfo.getMarks());

        List areaTextInfos=areaInfo.getAreaTextInfos();
        for(int i=0;i<areaTextInfos.size();i++)
        {
            if(areaTextInfos.get(i) instanceof AreaTextInfo)
            {
                AreaTextInfo areaTextInfo=(AreaTextInfo)areaTextInfos.get(i);
                // A text-info type of 320 builds a JetRptAreaText; every other type builds a
                // JetRptAreaDBText.
                if(areaTextInfo.getTextInfoType()==320)
                {
                    JetRptAreaText areaText=simpleComponentLogic.createAreaText(areaTextInfo);
                    basicComponentLogic.add(area,areaText);
                }
                else
                {
                    JetRptAreaDBText areaDBText=simpleComponentLogic.createAreaDBText(areaTextInfo);
                    basicComponentLogic.add(area,areaDBText);
                }
            }
        }
        return area;
    }
    /**
     * Writes group settings onto the map. It always clears old settings first, so a null info
     * leaves the map ungrouped with default values. Then it applies the type-specific fields, the
     * advanced options for non-specified types, the special function, the group filters and the
     * summary fields.
     */
    public void setGroupInfo(MapGroupInfo mapGroupInfo,JetRptMap map)
    {
        clearGroupSettings(map);
        //check if MapGroupInfo is valid
        if(mapGroupInfo==null)
            return;

        map.groupBy.set(mapGroupInfo.getGroupBy());
        map.groupType.set(mapGroupInfo.getGroupType());
        // Group type 0 uses a single group order, 1 uses a list of sort fields, and 2 uses
        // specified groups; other values only get the shared settings below.
        switch(mapGroupInfo.getGroupType())
        {
            case 0:
                map.groupOrder.set(GroupConstant.getStringForOrder(mapGroupInfo.getGroupOrder()));
                break;
            case 1:
                // sortBy, sortOrder and branch are parallel vectors emptied by clearGroupSettings,
                // so index i in each describes the same sort.
                List sortInfos=mapGroupInfo.getSortInfos();
                int sortSize=sortInfos==null ? 0 :sortInfos.size();
                if(sortSize > 0)
                {
                    for(int i=0;i<sortSize;i++)
                    {
                        SortInfo sortInfo=(SortInfo)sortInfos.get(i);
                        map.sortBy.add(sortInfo.getFieldName());
                        map.sortOrder.add(GroupConstant.getStringForOrder(sortInfo.getSortType()));
                        map.branch.add(sortInfo.getBranch());
                    }
                }
                break;
            case 2:
                // Specified grouping needs a non-null SpecifieldOption.
                SpecifieldOption specOption=mapGroupInfo.getSpecOption();

                //-----------keep others----------
                if(specOption.isKeepOthers())
                {
                    map.keepOthers.set(true);
                    map.othersName.set(specOption.getOtherName());
                }
                else
                    map.keepOthers.set(false);

                //-----------specifields-----------
                Vector specInfos=specOption.getSpecifieldDescs();
                Vector validSpecInfos=new Vector();
                int specSize=specInfos.size();
                // Only descriptors whose operator has a presentation name and that have at least
                // one operand are kept.
                for(int i=0;i<specSize;i++)
                {
                    SpecifieldDesc desc=(SpecifieldDesc)specInfos.get(i);
                    int op=desc.getOperator();
                    String opName=RangGroupBreaker.getPresentationName(op);
                    int opNums=desc.getOperands().size();
                    if(opName==null || opNums<=0)
                        continue;
                    validSpecInfos.add(desc);
                }

                //if there is valid SpecifieldDesc, add them
                if(validSpecInfos.size()>0)
                {
                    //clear old settings
                    map.specNames.clear();
                    map.specOperators.clear();
                    map.specOpNum.clear();
                    map.specOprands.clear();
                    specSize=validSpecInfos.size();
                    for(int i=0;i<specSize;i++)
                    {
                        SpecifieldDesc desc=(SpecifieldDesc)validSpecInfos.get(i);
                        int op=desc.getOperator();
                        String opName=RangGroupBreaker.getPresentationName(op);
                        Vector operands=desc.getOperands();
                        int opNums=operands.size();

                        // The spec vectors are stored flat. Example: "Low" with operands a,b and
                        // "High" with operand c give specNames [Low, High], specOpNum ["2","1"]
                        // and specOprands [a, b, c]. buildGroupInfo splits the operands back using
                        // the counts.
                        map.specNames.add(desc.getGroupName());
                        map.specOperators.add(opName);
                        map.specOpNum.add(String.valueOf(desc.getOperands().size()));
                        for(int j=0;j<opNums;j++)
                            map.specOprands.add(operands.get(j).toString());
                    }
                }
                break;
            default:
                break;
        }
        // Specified grouping takes its others settings from the SpecifieldOption above; other
        // types take them from the AdvanceOption.
        if(mapGroupInfo.getGroupType()!=2)
        {
            AdvanceOption advOption=mapGroupInfo.getAdvOption();
            if(advOption != null)
            {
                map.othersName.set(advOption.getOtherName());
                map.keepOthers.set(advOption.isKeepOthers());
                map.selectType.set(advOption.getSelectType());
                // The start position is stored only for select type 3; otherwise it keeps the
                // value 1 set by clearGroupSettings.
                if (map.selectType.intValue()==3)
                    map.selectStartPosition.set(advOption.getSelectStartPosition());
                // selectN holds either a parameter reference or a literal count; the reference is
                // cleared before the literal is set, so the two are not both kept.
                if (advOption.getParameterNameForSelectN()!=null)
                    map.selectN.setChangeByObject(advOption.getParameterNameForSelectN());
                else
                {
                    map.selectN.setChangeByObject(null);
                    map.selectN.set(advOption.getSelectN());
                }
            }
        }
        // The special function is copied for every group type, including null.
        map.setSpecialFunction(mapGroupInfo.getSpecialFunction());
        //--------------filters-------------------------
        List filterInfos=mapGroupInfo.getGroupFilterInfos();
        int filterSize=filterInfos==null ? 0 : filterInfos.size();
        // Each FilterInfo becomes a new JetRptGroupFilter child; filters from before were removed
        // in clearGroupSettings.
        for(int i=0;i<filterSize;i++)
        {
            FilterInfo filterInfo=(FilterInfo)filterInfos.get(i);
            JetRptGroupFilter filter=createGroupFilter(filterInfo);
            basicComponentLogic.add(map,filter);
        }

        //--------------update summay fields-------------------------
        List summaryInfos=mapGroupInfo.getSummaryInfos();
        int summarySize=summaryInfos==null ? 0 :summaryInfos.size();
        // Summary infos are created as new map field children.
        for(int i=0;i<summarySize;i++)
        {
            DisplayFieldInfo fieldInfo=(DisplayFieldInfo)summaryInfos.get(i);
            JetRptField field=simpleComponentLogic.createField(fieldInfo);
            basicComponentLogic.add(map,field);
        }
    }
    /**
     * Puts every group property back to its starting value: no group-by, type 0, the order string
     * for 0, "Others" as the others name, not kept, select type 0, start position 1, selectN -1.
     * It also empties all list settings, removes the group filter children and clears the special
     * function.
     */
    private void clearGroupSettings(JetRptMap map)
    {
        //-----------clear old group settings
        map.groupBy.set("");
        map.groupType.set(0);
        map.groupOrder.set(GroupModel.getStringForOrder(0));
        map.othersName.set("Others");
        map.keepOthers.set(false);
        map.selectType.set(new Integer(0));
        map.selectStartPosition.set(1);
        map.selectN.set(-1);
        map.sortBy.clear();
        map.sortOrder.clear();
        map.branch.clear();
        map.keepOthers.set(false);
        map.specNames.clear();
        map.specOperators.clear();
        map.specOpNum.clear();
        map.specOprands.clear();
        //clear old filters
        List oldFilters=map.getGroupFilters();
        for(int i=0;i<oldFilters.size();i++)
            basicComponentLogic.remove((JetObject)oldFilters.get(i));

        //set SpecialFunction to null
        map.setSpecialFunction(null);
    }
    /**
     * Copies a FilterInfo into a new editable group filter: fieldName1 goes to dbField, fieldName2
     * to exp1 and the value to exp2.
     */
    private JetRptGroupFilter createGroupFilter(FilterInfo filterInfo)
    {
        boolean not=filterInfo.isNot();
        String dbField=filterInfo.getFieldName1();
        String exp1=filterInfo.getFieldName2();
        String function=filterInfo.getFunction();
        String more=filterInfo.getMore();
        String oper=filterInfo.getOperator();
        String exp2=filterInfo.getValue();

        JetRptGroupFilter filter=new JetRptGroupFilter();
        filter.setEditable();
        filter.not.set(not);
        filter.dbField.set(dbField);
        filter.exp1.set(exp1);
        filter.oper.set(oper);
        filter.exp2.set(exp2);
        filter.func.set(function);
        filter.more.set(more);
        return filter;
    }
    /**
     * Inverse of createGroupFilter; note the FilterInfo constructor order: not, function, field
     * names, operator, value, more.
     */
    private FilterInfo toFilterInfo(JetRptGroupFilter filter)
    {
        boolean not=filter.not.get();
        String fieldName1=filter.dbField.get();
        String fieldName2=filter.exp1.get();
        String operator=filter.oper.get();
        String value=filter.exp2.get();
        String function=filter.func.get();
        String more=filter.more.get();
        return new FilterInfo(not,function,fieldName1,fieldName2,operator,value,more);
    }

    /**
     * Writes name/value pairs onto an object's properties. A TRUE mark makes the value a binding
     * via setChangeByObject; otherwise any binding is cleared and the value is parsed as a unit
     * string.
     */
    private void applyProperties(JetObject container, Hashtable properties, Hashtable marks)
    {
        Set entrySet=properties.entrySet();
        for(Iterator iter=entrySet.iterator();iter.hasNext();)
        {
            Map.Entry entry=(Map.Entry)iter.next();
            String propValue=(String)entry.getValue();
            // A missing mark counts as a literal value, which matches collectProperties writing
            // marks only for bound properties.
            Boolean changeByOther=(Boolean)marks.get(entry.getKey());
            JetProperty prop=container.nameToProperty((String)entry.getKey());
            // Unknown names yield null and are skipped, as are reference, mapping-table and
            // null-valued properties.
            if(shouldSkipProperty(prop))
                continue;
            if(changeByOther != null && changeByOther.booleanValue())
                prop.setChangeByObject(propValue);
            else
            {
                prop.setChangeByObject(null);
                prop.setUnitValue(propValue);
            }
        }
    }
    /**
     * Reads every property not rejected by shouldSkipProperty into name/value pairs. Bound
     * properties store their bound object and a TRUE mark; literal ones store their unit string
     * and no mark, so applyProperties reproduces them.
     */
    private void collectProperties(JetObject mapObj,Hashtable properties,Hashtable marks)
    {
        Collection propCltn=mapObj.getProperties().values();
        for(Iterator iter=propCltn.iterator();iter.hasNext();)
        {
            JetProperty prop=(JetProperty)iter.next();
            if(shouldSkipProperty(prop))
                continue;
            if(prop.isChangeByOther())
            {
                properties.put(prop.getName(),prop.getChangeByObject());
                marks.put(prop.getName(),Boolean.TRUE);
            }
            else
                properties.put(prop.getName(),prop.toUnitString());
        }
    }
    /**
     * Properties that cannot round-trip as a unit string are excluded from both reading and
     * writing: null lookups, references, reference lists, mapping tables, and properties whose
     * unit string is null.
     */
    private boolean shouldSkipProperty(JetProperty prop)
    {
        return (prop==null
                || prop instanceof JetReference
                || prop instanceof JetReferences
                || prop instanceof JetMappingTable
                || (prop instanceof JetChangeBy &&
                    ((JetChangeBy)prop).toUnitString()==null )
                || prop.toUnitString()==null );
    }
    /**
     * Builds a complete MapInfo snapshot that formatMap can apply back. It captures properties,
     * dataset choice, conditional settings, every area, every other child as a field or geometry
     * info, group info with its summary fields, and the filter expression.
     */
    public MapInfo getMapInfo(JetRptMap map)
    {
        MapInfo mapInfo=new MapInfo();
        //format map properties
        Hashtable properties=new Hashtable();
        Hashtable marks=new Hashtable();
        collectProperties(map,properties,marks);
        mapInfo.resetAllProperties(properties,marks);
        mapInfo.resetDataSetInfo(map.dataInherit.booleanValue(),getUsedDataSet(map));

        try
        {
            // Marking the conditions as already carried by the areas makes formatMap store the
            // mapping hash directly, since area properties are restored from their own AreaInfo.
            Object[] settings=getConditionalSettings(map);
            mapInfo.setConditionalSettingsDirectly((HashVector)settings[0],(Hashtable)settings[1]);
            mapInfo.setConditionalTransToArea(true);
        }
        catch(ConditionException e)
        {
            // On failure the error is logged and the info is left without conditional settings.
            if(JRLog.isError(2))
            {
                JRLog.error(3,e);
            }
        }

        //all areaInfos, textInfos, textGeometrys

        DataSet dataSet=getUsedDataSet(map);
        List oldObjs=map.getChildren();
        List allTextInfos=new Vector();
        List allSummaryInfos=new Vector();
        List allAreas=new Vector();
        int oldSize=oldObjs.size();
        // Each child lands in the first branch it matches, so the order of these type tests
        // decides which list a child goes to; children of other types are not captured.
        for(int i=0;i<oldSize;i++)
        {
            Object obj=oldObjs.get(i);
            if(obj instanceof JetRptArea)
                allAreas.add(getAreaInfo((JetRptArea)obj));
            else if(obj instanceof JetRptMapDBField)
                allSummaryInfos.add(simpleComponentLogic.createFieldInfo((JetRptMapDBField)obj,dataSet));
            else if(obj instanceof JetRptMapTextField)
                allTextInfos.add(simpleComponentLogic.createFieldInfo((JetRptMapTextField)obj,null));
            else if(obj instanceof JetRptField)
                allTextInfos.add(simpleComponentLogic.createFieldInfo((JetRptField)obj,dataSet));
            else if(obj instanceof JetRpt2DGeometryObject)
                allTextInfos.add(simpleComponentLogic.createGeometryInfo((JetRpt2DGeometryObject)obj));
        }
        mapInfo.resetAreaInfos(allAreas);
        // Without a group-by field every map DB field is treated as an ordinary display field.
        MapGroupInfo groupInfo=buildGroupInfo(map);
        if(groupInfo==null)
            allTextInfos.addAll(allSummaryInfos);
        else
        {
            //----adjust group info to map info----------------------------
            int summarySize=allSummaryInfos.size();
            Vector summaryFields=new Vector();
            for(int i=0;i<summarySize;i++)
            {
                DisplayFieldInfo fieldInfo=(DisplayFieldInfo)allSummaryInfos.get(i);
                String breakFieldName=fieldInfo.getBreakFieldName();
                // A summary field belongs to the group when its break field matches the group-by
                // name ignoring case, for example "REGION" against "Region"; the rest stay
                // ordinary fields.
                if(breakFieldName != null
                    && breakFieldName.equalsIgnoreCase(groupInfo.getGroupBy()))
                    summaryFields.add(fieldInfo);
                else
                    allTextInfos.add(fieldInfo);
            }
            // The group info's summary list is replaced only when at least one field matched.
            if(summaryFields.size()>0)
                groupInfo.setSummaryInfos(summaryFields);
        }
        mapInfo.resetOtherInfos(allTextInfos);
        mapInfo.resetGroupInfo(groupInfo);
        try
        {
            // If the filter cannot be converted, the error is logged and the info carries no
            // filter.
            mapInfo.setFilterInfo(getIExpression(map));
        }
        catch(ConditionException e)
        {
            JRLog.error(3,e);
            mapInfo.setFilterInfo(null);
        }
        return mapInfo;
    }
    /**
     * Like the group part of getMapInfo, but map DB fields whose break field does not match the
     * group-by are dropped instead of being returned elsewhere.
     */
    public MapGroupInfo getGroupInfo(JetRptMap map)
    {
        MapGroupInfo groupInfo=buildGroupInfo(map);
        if(groupInfo==null)
            return null;

        DataSet dataSet=getUsedDataSet(map);
        List oldObjs=map.getChildren();
        List allSummaryInfos=new Vector();
        int oldSize=oldObjs.size();
        for(int i=0;i<oldSize;i++)
        {
            Object obj=oldObjs.get(i);
            if(obj instanceof JetRptMapDBField)
                allSummaryInfos.add(simpleComponentLogic.createFieldInfo((JetRptMapDBField)obj,dataSet));
        }
        //----adjust group info to map info----------------------------
        int summarySize=allSummaryInfos.size();
        Vector summaryFields=new Vector();
        for(int i=0;i<summarySize;i++)
        {
            DisplayFieldInfo fieldInfo=(DisplayFieldInfo)allSummaryInfos.get(i);
            String breakFieldName=fieldInfo.getBreakFieldName();
            if(breakFieldName != null
                && breakFieldName.equalsIgnoreCase(groupInfo.getGroupBy()))
                summaryFields.add(fieldInfo);
        }
        if(summaryFields.size()>0)
            groupInfo.setSummaryInfos(summaryFields);

        return groupInfo;
    }
    /**
     * Reads the map's group settings into a MapGroupInfo without summary fields; callers add
     * those. It returns null when the group-by display name is blank or the group type is not 0, 1
     * or 2.
     */
    private MapGroupInfo buildGroupInfo(JetRptMap map)
    {
        String groupBy=map.groupBy.getDispName();
        if (groupBy==null || groupBy.trim().length()==0)
            return null;

        int groupType=map.groupType.get();
        MapGroupInfo result=null;
        if(groupType==2)
        {
            //-----create specified, exculde others, filters
            String othersName=null;
            // The others name is passed only when others are kept; otherwise the option gets null.
            if(map.keepOthers.get())
                othersName=map.othersName.get();
            SpecifieldOption specOption=new SpecifieldOption(othersName);
            //-----keep others
            specOption.setKeepOthers(map.keepOthers.get());
            //-----specifields
            Vector names=map.specNames.get();
            Vector operators=map.specOperators.get();
            Vector opsnums=map.specOpNum.get();
            Vector opsvals=map.specOprands.get();
            Vector specdescs=new Vector();
            // opsIdx walks the flat operand vector across all descriptors. With counts ["2","1"]
            // and operands [a, b, c], the first descriptor takes a,b (index 0–1) and the second
            // takes c (index 2).
            int opsIdx=0;
            for(int i=0,cnt=names.size();i<cnt;i++)
            {
                String name=(String)names.get(i);
                int operator=RangGroupBreaker.getOperatorByName((String)operators.get(i));
                // A non-numeric count string makes parseInt throw NumberFormatException.
                int opnums=Integer.parseInt((String)opsnums.get(i));
                Vector operands=new Vector();
                for(int j=0;j<opnums;j++,opsIdx++)
                    operands.add(opsvals.get(opsIdx));
                specdescs.add(new SpecifieldDesc(name,operator,operands));
            }
            specOption.setSpecifieldDescs(specdescs);
            // Specified grouping gets sort type -1 instead of an order.
            result=new MapGroupInfo(groupBy,specOption);
            //-----groupInfoOrder
            result.setSortType(-1);
        }
        else
        {
            //-----create advance option
            AdvanceOption advOption=new AdvanceOption();
            //-----Others
            String othersName=map.othersName.get();
            // As with specified grouping, the others name is set only when others are kept.
            advOption.setKeepOthers(map.keepOthers.get());
            if(map.keepOthers.get())
                advOption.setOtherName(othersName);
            //-----filter
            advOption.setSelectType(map.selectType.getCurKey());
            advOption.setSelectStartPosition(map.selectStartPosition.get());

            // Mirrors setGroupInfo: a bound selectN is returned as a parameter name, otherwise its
            // literal value.
            if(map.selectN.isChangeByOther())
                advOption.setParameterNameForSelectN((String)map.selectN.getChangeByObject());
            else
                advOption.setSelectN(map.selectN.get());
            //-----groupInfo
            if(groupType==0)
            {
                String orderDis=map.groupOrder.get();
                int order=GroupConstant.getOrderForString(orderDis);
                // The order string is converted once for the constructor and again for the sort
                // type, so both carry the same order.
                result=new MapGroupInfo(groupBy,order,advOption);
                //-----groupInfoOrder
                result.setSortType(GroupConstant.getOrderForString(orderDis));
            }
            else if(groupType==1)
            {
                //-----sortbys,order,branches
                Vector sortBys=new Vector();
                Vector order=map.sortBy.get();
                Vector orderDis=map.sortOrder.get();
                Vector branches=map.branch.get();
                for(int i=0,cnt=order.size();i<cnt;i++)
                {
                    String fldName=(String)order.get(i);
                    int theOrder=GroupConstant.getOrderForString((String)orderDis.get(i));
                    SortInfo sortInfo=new SortInfo(fldName,theOrder);
                    // Branches may be missing or shorter than the sort list; sorts past its end
                    // get no branch.
                    if(branches!=null && i<branches.size())
                    {
                        String theBranch=(String)branches.get(i);
                        sortInfo.setBranch(theBranch);
                    }
                    sortBys.add(sortInfo);
                }
                result=new MapGroupInfo(groupBy,sortBys);
                result.setAdvOption(advOption);
            }
        }
        // Group types other than 0, 1 and 2 leave result null.
        if(result==null)
            return result;
        //------------------set SpecialFunction----------------------
        result.setSpecialFunction(map.getSpecialFunction());
        //------------------set Filters----------------------
        Vector gFilters=map.getGroupFilters();
        // Each JetRptGroupFilter in the vector returned by getGroupFilters is replaced in place by
        // its FilterInfo, and that same vector becomes the group filter list.
        if(gFilters!=null)
        {
            for(int i=0;i<gFilters.size();i++)
                gFilters.set(i,toFilterInfo((JetRptGroupFilter)gFilters.get(i)));
        }
        result.setGroupFilterInfos(gFilters);
        //------------------set summary fields----------------------
        //do as the caller
        return result;

    }
    /**
     * Snapshot of one area: its properties and marks, its instance name for later matching, and
     * one info per area text or DB text child, read against the area's dataset.
     */
    public AreaInfo getAreaInfo(JetRptArea area)
    {
        //init AreaInfo
        AreaInfo areaInfo=new AreaInfo();
        //properties
        Hashtable properties=new Hashtable();
        Hashtable marks=new Hashtable();
        collectProperties(area,properties,marks);
        areaInfo.resetAllProperties(properties,marks);
        // The instance name is what applyAreaInfos uses to find this area again when the info is
        // applied back.
        areaInfo.setInstName(area.getInstNameDirectly());
        //DataSet
        DataSet dataSet=getUsedDataSet(area);
        //all AreaText,AreaDBFields
        List areaTexts=new Vector();
        List children=area.getChildren();
        int oldSize=children.size();
        for(int i=0;i<oldSize;i++)
        {
            Object obj=children.get(i);
            if(obj instanceof JetRptAreaText)
                areaTexts.add(simpleComponentLogic.createAreaTextInfo((JetRptAreaText)obj));
            else if(obj instanceof JetRptAreaDBText)
                areaTexts.add(simpleComponentLogic.createAreaTextInfo((JetRptAreaDBText)obj,dataSet));
        }
        areaInfo.setAreaTextInfo(areaTexts);

        return areaInfo;
    }
    /**
     * Applies a MapInfo onto an existing map in a fixed order: properties, dataset choice,
     * children reconciled by instance name, conditional settings, group settings, then filter. The
     * group step clears the map's group filters and rebuilds them from the info.
     */
    public void formatMap(JetRptMap map, MapInfo mapInfo)
    {
        applyProperties(map,mapInfo.getProperties(),mapInfo.getMarks());

        //datasets
        JetRptDataSet oldDataSet=null;
        JetRptDataSet oldRemovableDS=null;
        // The old dataset is tracked only when the map had its own; an inherited one is never
        // removed here.
        if(!map.dataInherit.booleanValue())
        {
            oldDataSet=(JetRptDataSet)map.dataSet.getObject();
        }

        //------datainherit and dataset-------------------------
        map.dataInherit.set(mapInfo.isInheritDataSet());

        JetRptDataSet newDataSet=null;
        if(!mapInfo.isInheritDataSet())
            newDataSet=(JetRptDataSet)mapInfo.getDataSet();

        // Datasets are compared by reference, so nothing changes when the same object is passed
        // back.
        if(newDataSet!=oldDataSet)
        {
            if(newDataSet!=null)
            {
                map.dataSet.setObject(newDataSet);
                // A new dataset with no parent is attached to the report set's dataset list, when
                // the map's root is a report set.
                if(newDataSet.getParent()==null)
                {
                    JetObject root=JetRptMap.getRoot(map);
                    if(root instanceof JetRptReportSet)
                        basicComponentLogic.add(((JetRptReportSet)root).getDataSets(),newDataSet);
                }
            }
            else
                map.dataSet.set((String)null);
            //----------remove old
            if(oldDataSet!=null && oldDataSet.getRefObjects().size()==0)
                basicComponentLogic.remove(oldDataSet);
        }
        //else do nothing
        //------------------------------end-----------------------------------

        //areas,otherInfos
        Hashtable allObjs=new Hashtable();
        List oldObjs=map.getChildren();

        //---------collect all children
        int i=0;
        // The index only advances when a child is kept: a child without an instance name is
        // removed, which shifts the next child into the same slot.
        while(i<oldObjs.size())
        {
            JetObject obj=(JetObject)oldObjs.get(i);
            String instName=obj.getInstNameDirectly();
            if(instName != null)
            {
                allObjs.put(instName,obj);
                i++;
            }
            else
                basicComponentLogic.remove(obj);
        }
        //apply AreaInfos
        applyAreaInfos(map,allObjs,mapInfo.getAreaInfos());
        //apply otherInfos
        applyOtherInfos(map,allObjs,mapInfo.getOtherInfos());
        //remove all children that were not matched
        Iterator allObjsIter=allObjs.values().iterator();
        // Whatever applyAreaInfos and applyOtherInfos did not claim from allObjs is removed from
        // the map.
        while(allObjsIter.hasNext())
        {
            JetObject obj=(JetObject)allObjsIter.next();
            basicComponentLogic.remove(obj);
        }

        
        
        Object[] settings=mapInfo.getConditionalSettings();
        try
        {
            // A null first slot removes every conditional item.
            applyConditionalItems(map,(HashVector)settings[0]);

            // When the conditions are carried by the areas, only the mapping hash is replaced and
            // area properties stay as the area infos set them; otherwise applyMappingSettings also
            // rewrites area properties.
            if(mapInfo.isConditionalTransToArea())
            {
                Map newMapping=new Hashtable();
                if(settings[1]!=null)
                {
                    Iterator iter=((Hashtable)settings[1]).entrySet().iterator();
                    while(iter.hasNext())
                    {
                        Map.Entry entry=(Map.Entry)iter.next();
                        newMapping.put(entry.getKey(),flattenMapping((Map)entry.getValue()));
                    }
                }
                map.areaFml.setMappingHash(newMapping);
                getConditionalSettings(map);
            }
            else
                applyMappingSettings(map,(Hashtable)settings[1]);
                
        }
        catch(ConditionException e)
        {
            if(JRLog.isError(2))
            {
                JRLog.error(3,e);
            }
        }

        //map group     
        MapGroupInfo mapGroupInfo=mapInfo.getGroupInfo();
        // A null group info leaves the map with cleared group settings.
        setGroupInfo(mapGroupInfo,map);


        //map filter
        IExpression f=mapInfo.getFilterInfo();

        // A null filter leaves the map's current filter in place.
        if(f!=null)
            setIExpression(map,f);
    }
    /**
     * Matches area infos to existing areas by instance name. Matched areas are updated in place
     * and removed from allObjs so formatMap keeps them. Infos with no name or no match create new
     * areas, which are appended after the loop.
     */
    private void applyAreaInfos(JetRptMap map,Hashtable allObjs,List areaInfos)
    {
        int size=areaInfos.size();
        List newObjs=new Vector();
        for(int i=0;i<size;i++)
        {
            AreaInfo areaInfo=(AreaInfo)areaInfos.get(i);
            if(areaInfo.getInstName()==null)
                newObjs.add(areaInfo);
            else
            {
                String instName=areaInfo.getInstName();
                // An instance name found in allObjs must belong to a JetRptArea, or the cast
                // fails.
                JetRptArea area=(JetRptArea)allObjs.get(instName);
                if(area==null)
                    newObjs.add(areaInfo);
                else
                {
                    allObjs.remove(instName);
                    //apply AreaText
                    applyAreaTextInfos(area,areaInfo);
                }
            }                
        }
        for(Iterator iter=newObjs.listIterator();iter.hasNext();)
        {
            JetObject obj=createAreaObject((AreaInfo)iter.next());
            basicComponentLogic.add(map,obj);
        }
    }
    /**
     * Reconciles one area with its info. It indexes the area's text children by instance name,
     * applies the area properties, then updates, creates or removes text children. Finally it
     * reorders them to follow the info's order.
     */
    private void applyAreaTextInfos(JetRptArea area,AreaInfo areaInfo)
    {
        Hashtable allAreaTexts=new Hashtable();
        //-----------------------old objs------------------------------
        Iterator iter=new Vector(area.getChildren()).listIterator();
        // The loop walks a copy of the child list, so removing unnamed texts does not disturb the
        // iteration.
        while(iter.hasNext())
        {
            JetObject obj=(JetObject)iter.next();
            if(obj instanceof JetRptAreaText || obj instanceof JetRptAreaDBText)
            {
                if(obj.getInstNameDirectly()!=null)
                    allAreaTexts.put(obj.getInstNameDirectly(),obj);
                else
                    basicComponentLogic.remove(obj);
            }
        }

        applyProperties(area,areaInfo.getProperties(),areaInfo.getMarks());

        //-----------------------new objs------------------------------
        List infos=areaInfo.getAreaTextInfos();
        List newObjs=new Vector(infos.size());
        for(int i=0;i<infos.size();i++)
        {
            if(infos.get(i) instanceof AreaTextInfo)
            {
                AreaTextInfo info=(AreaTextInfo)infos.get(i);
                // An info without an instance name always creates a new text, chosen by the same
                // 320 test as createAreaObject.
                if(info.getInstName()==null)
                {
                    JetRptField newField=null;
                    if(info.getTextInfoType()==320)
                        newField=simpleComponentLogic.createAreaText(info);
                    else
                        newField=simpleComponentLogic.createAreaDBText(info);
                    basicComponentLogic.add(area,newField);
                    newObjs.add(newField);
                }
                else
                {
                    // Removing the match from the table both fetches it and marks it kept.
                    JetContainable container=
                        (JetContainable)allAreaTexts.remove(info.getInstName());
                    if(container==null)
                    {
                        if(info.getTextInfoType()==320)
                            container=simpleComponentLogic.createAreaText(info);
                        else
                            container=simpleComponentLogic.createAreaDBText(info);
                        basicComponentLogic.add(area,(JetObject)container);
                    }
                    else
                        applyGeometryInfos(container,info);
                    // newObjs records the order the info lists, used by the reordering step below.
                    newObjs.add(container);
                }
            }
        }
        //------------------------------------collect all values-------------
        Iterator allObjsIter=allAreaTexts.values().iterator();
        // Texts the info no longer lists are removed from the area.
        while(allObjsIter.hasNext())
        {
            JetObject obj=(JetObject)allObjsIter.next();
            basicComponentLogic.remove(obj);
        }
        //-------------------fix the order---------------------------------
        List oldObjs=area.getChildren();
        // Swaps each object into position i. Example: children [B, A] with newObjs [A, B]: at i=0,
        // A is at 1, so A and B swap to [A, B]; at i=1, B is already there.
        for(int i=0;i<newObjs.size();i++)
        {
            JetObject newObj=(JetObject)newObjs.get(i);
            int oldIdx=oldObjs.indexOf(newObj);
            if(oldIdx!=i)
            {
                JetObject oldObj=(JetObject)oldObjs.get(i);
                oldObjs.set(i,newObj);
                oldObjs.set(oldIdx,oldObj);
            }
        }

    }
    /**
     * Same reconciliation as for area texts, one level down: geometry children are matched by
     * instance name, reset or created, and unmatched ones removed, after the container's
     * properties are applied.
     */
    private void applyGeometryInfos(JetContainable container,AreaTextInfo textInfo)
    {
        //---------------------collect all geometrys-----------------
        Hashtable allGeometrys=new Hashtable();
        // Iterating a copy lets unnamed geometry objects be removed during the walk.
        Iterator iter=new Vector(container.getChildren()).listIterator();
        while(iter.hasNext())
        {
            JetObject obj=(JetObject)iter.next();
            if(!(obj instanceof JetRpt2DGeometryObject))
                continue;
            if(obj.getInstNameDirectly()!=null)
                allGeometrys.put(obj.getInstNameDirectly(),obj);
            else
                basicComponentLogic.remove(obj);
        }
        //---------------------apply properties-----------------
        applyProperties((JetObject)container,textInfo.getProperties(),textInfo.getMarks());

        //---------------------apply geometry objects-----------------
        List geometryInfos=textInfo.getGeometryInfos();
        for(int i=0;i<geometryInfos.size();i++)
        {
            if(geometryInfos.get(i) instanceof GeometryObjInfo)
            {
                GeometryObjInfo info=(GeometryObjInfo)geometryInfos.get(i);
                if(info.getInstName()==null)
                {
                    basicComponentLogic.add(container,
                        simpleComponentLogic.createGeometryObject(info));
                }
                else
                {
                    JetRpt2DGeometryObject go=(JetRpt2DGeometryObject)
                        allGeometrys.remove(info.getInstName());
                    if(go==null)
                    {
                        //create and append one
                        basicComponentLogic.add(container,
                            simpleComponentLogic.createGeometryObject(info));
                    }
                    else
                    {
                        //apply new settings
                        simpleComponentLogic.resetPropertiesToGeometryObj(go,info);
                    }
                }
            }
        }

        // Geometry objects the info no longer lists are removed.
        Iterator allGeometrysIter=allGeometrys.values().iterator();
        while(allGeometrysIter.hasNext())
        {
            JetObject obj=(JetObject)allGeometrysIter.next();
            basicComponentLogic.remove(obj);
        }
    }
    /**
     * Reconciles the map's non-area children with display-field and geometry infos by instance
     * name. Matches are updated and removed from allObjs; infos with no name or no match create
     * new children.
     */
    private void applyOtherInfos(JetRptMap map, Hashtable allObjs, List otherInfos)
    {
        if(otherInfos != null)
        {
            int size=otherInfos.size();
            for(int i=0;i<size;i++)
            {
                if (otherInfos.get(i) instanceof DisplayFieldInfo)
                {
                    DisplayFieldInfo fieldInfo=(DisplayFieldInfo)otherInfos.get(i);
                    // Field infos of type 60 are skipped entirely, so any existing child they
                    // would match stays in allObjs and is removed by formatMap.
                    if(fieldInfo.getFieldType()==60)
                    continue;
                    String instName=fieldInfo.getInstName();
                    if(instName==null)
                    {
                        //create and append new object
                        JetRptField field=simpleComponentLogic.createField(fieldInfo);
                        basicComponentLogic.add(map,field);
                    }
                    else
                    {
                        //found the map object
                        JetRptField textField=(JetRptField)allObjs.get(instName);
                        // No existing child with that name, so a new field is appended.
                        if(textField==null)
                        {
                            //create and append one
                            JetRptField newField=simpleComponentLogic.createField(fieldInfo);
                            basicComponentLogic.add(map,newField);
                        }
                        else
                        {
                            //use new settings
                            allObjs.remove(instName);
                            // Matched fields take only the new properties; their own children are
                            // not reconciled.
                            applyProperties(textField,fieldInfo.getProperties(),fieldInfo.getMarks());
                        }
                    }
                }
                else if(otherInfos.get(i) instanceof GeometryObjInfo)
                {
                    GeometryObjInfo geoInfo=(GeometryObjInfo)otherInfos.get(i);
                    String instName=geoInfo.getInstName();
                    if(instName==null)
                    {
                        basicComponentLogic.add(map,
                            simpleComponentLogic.createGeometryObject(geoInfo));
                    }
                    else
                    {
                        // A matched name must belong to a geometry object, or the cast fails.
                        JetRpt2DGeometryObject go=(JetRpt2DGeometryObject)allObjs.get(instName);
                        if(go==null)
                        {
                            basicComponentLogic.add(map,
                                simpleComponentLogic.createGeometryObject(geoInfo));
                        }
                        else
                        {
                            allObjs.remove(instName);
                            simpleComponentLogic.resetPropertiesToGeometryObj(go,geoInfo);
                        }
                    }
                }
            }
        }
        else
        {
            // A null list gives the map one default "Label" field, as createMapObject does; an
            // empty list adds nothing.
            JetRptMapTextField textField=simpleComponentLogic.createMapTextField("Label");
            basicComponentLogic.add(map,textField);
        }
    }
    /**
     * Adds every area that is not a default-type area. The return value is the list size, which
     * also counts the default areas that were not added.
     */
    public int appendAllAreas(JetRptMap map, List areas)
    {
        int cnt=areas == null ? 0 : areas.size();
        for(int i=0;i<cnt;i++)
        {
            JetRptArea area=(JetRptArea)areas.get(i);
            if(!area.isDefaultTypeArea())
                basicComponentLogic.add(map,area);
        }
        return cnt;
    }
    /**
     * Collects area children in child order; without withDefault, areas whose type is 0 are left
     * out.
     */
    public List getAllAreas(JetRptMap map, boolean withDefault)
    {
        Iterator iterator=map.getChildren().listIterator();
        List result=new Vector();
        if(withDefault)
        {
            while(iterator.hasNext())
            {
                JetObject object=(JetObject)iterator.next();
                if(object instanceof JetRptArea)
                    result.add((JetRptArea)object);
            }
        }
        else
        {
            while(iterator.hasNext())
            {
                JetObject object=(JetObject)iterator.next();
                if(object instanceof JetRptArea &&
                    ((JetRptArea)object).type.intValue()!=0)
                    result.add((JetRptArea)object);
            }
        }
        return result;
    }
    /**
     * Removes every area, the default one included.
     */
    public int removeAllAreas(JetRptMap map)
    {
        return removeAllAreas(map,true);
    }
    public int removeAllAreas(JetRptMap map, boolean removeDefaultArea)
    {
        List children=map.getChildren();
        int cnt=0;
        int size=children.size();
        // Walking from the end keeps earlier indices valid while children are removed. The mapping
        // hash is cleared even when the default area is kept.
        while(size-->0)
        {
            JetObject obj=(JetObject)children.get(size);
            if(obj instanceof JetRptArea)
            {
                JetRptArea area=(JetRptArea)obj;
                if(!removeDefaultArea && area.isDefaultTypeArea())
                    continue;
                basicComponentLogic.remove(obj);
                cnt++;
            }
        }
        //clear all mapping settings
        map.areaFml.clearMapping();
        return cnt;
    }
    /**
     * True only when the map inherits its dataset, has a group-by, has a parent, and the first
     * group panel among that parent's siblings groups the same way.
     */
    public boolean canGoToDetail(JetRptMap map)
    {
        if (!map.dataInherit.get())
            return false;

        String dispName=map.groupBy.getDispName();
        if (dispName==null || dispName.trim().length()==0)
            return false;

        JetObject group=(JetObject)map.getParent();
        if (group==null)
            return false;

        JetRptGroupPanel sameGroup=null;
        // Only the first JetRptGroupPanel found is compared; later ones are not considered.
        Vector allGroups=group.getParent().getChildren();
        for (int i=0;allGroups!=null && i<allGroups.size();i++)
        {
            if (!(allGroups.get(i) instanceof JetRptGroupPanel))
                continue;
            sameGroup=(JetRptGroupPanel)allGroups.get(i);
            break;
        }

        if (sameGroup==null)
            return false;

        return isSameGroup(sameGroup,map);
    }

    /**
     * Compares group-by names ignoring case, then asks the section logic whether the panel's group
     * info and the map's group info identify the same group.
     */
    private boolean isSameGroup(JetRptGroupPanel winGroup,JetRptMap map)
    {
        String groupby=map.groupBy.getDispName();
        String dataName="";

        if (!groupby.equalsIgnoreCase(winGroup.groupBy.get()))
            return false;
        MapGroupInfo groupInfo=getGroupInfo(map);
        return ObjectLogicFactory.getSectionObjectLogic()
                .getGroupInfo(winGroup,null).isGroupIdentEquals(groupInfo);
    }

    
    /**
     * Returns [properties, marks] from the default settings of an area, map text field or map DB
     * field; any other type throws IllegalAccessError. Unlike collectProperties, literal
     * properties get an explicit FALSE mark.
     */
    public Hashtable[] getDefaultSettingsOn(JetRptObject logicObj)
    {
        if(! (logicObj instanceof JetRptArea
            || logicObj instanceof JetRptMapDBField
            || logicObj instanceof JetRptMapTextField) )
            throw new IllegalAccessError();

        Hashtable properties=new Hashtable();
        Hashtable marks=new Hashtable();
        Hashtable defaultProps=null;
        if(logicObj instanceof JetRptArea)
        {
            defaultProps=((JetRptArea)logicObj).getDefaultProperties();
        }
        else if(logicObj instanceof JetRptMapTextField)
        {
            defaultProps=((JetRptMapTextField)logicObj).getAreaTextDefSettings();
        }
        else if(logicObj instanceof JetRptMapDBField)
        {
            defaultProps=((JetRptMapDBField)logicObj).getAreaDBTextDefSettings();
        }

        Collection propCltn=defaultProps.values();
        for(Iterator iter=propCltn.iterator();iter.hasNext();)
        {
            JetProperty prop=(JetProperty)iter.next();
            if(shouldSkipProperty(prop))
                continue;
            if(prop.isChangeByOther())
            {
                properties.put(prop.getName(),prop.getChangeByObject());
                marks.put(prop.getName(),Boolean.TRUE);
            }
            else
            {
                properties.put(prop.getName(),prop.toUnitString());
                marks.put(prop.getName(),Boolean.FALSE);
            }
        }
        return new Hashtable[]{properties,marks};
    }
    /**
     * Returns one entry per non-default area in child order: that area's DB text for the summary
     * field's column, or null when the area has none. A null summary field gives an empty list.
     */
    public List getAreaDBTextsForSummary(JetRptMap map, JetRptMapDBField summaryField)
    {
        List dbFields=new Vector();

        if(summaryField == null)
            return dbFields;
        String columnName=summaryField.columnName.get();
        Iterator iter=map.getChildren().listIterator();
        while(iter.hasNext())
        {
            Object obj=iter.next();
            if(obj instanceof JetRptArea && !((JetRptArea)obj).isDefaultTypeArea())
            {
                dbFields.add(findDBTextByColumn((JetRptArea)obj,columnName));
            }
        }
        return dbFields;
    }
    /**
     * Returns the first DB text whose column matches ignoring case; a blank column name never
     * matches, so every area yields null.
     */
    private JetRptAreaDBText findDBTextByColumn(JetRptArea area,String columnName)
    {
        JetRptAreaDBText dbText=null;
        Iterator objIter=area.getChildren().listIterator();
        while(objIter.hasNext())
        {
            Object otherObj=objIter.next();
            if(otherObj instanceof JetRptAreaDBText)
            {
                String columnName2=((JetRptAreaDBText)otherObj).columnName.get();
                // The trim check runs on each candidate, so a blank column name is rejected even
                // when a DB text also has a blank column.
                if(columnName.trim().length()>0 && columnName.equalsIgnoreCase(columnName2))
                {
                    dbText=(JetRptAreaDBText)otherObj;
                    break;
                }
            }
        }
        return dbText;
    }
    /**
     * Collects each non-default area's area text, one entry per area in child order.
     */
    public List getAreaTextsUsedInMap(JetRptMap map)
    {
        List areaTexts=new Vector();
        Iterator objIter=map.getChildren().listIterator();
        while(objIter.hasNext())
        {
            Object obj=objIter.next();
            if(obj instanceof JetRptArea && !((JetRptArea)obj).isDefaultTypeArea())
            {
                areaTexts.add(((JetRptArea)obj).getAreaText());
            }
        }
        return areaTexts;
    }
    /**
     * Each entry maps an object to the label-display value it should have. The property is set to
     * that value, with any binding dropped, and pushed through the view logic. If the label then
     * shows, the object's UseDefault is turned off, and for area texts their style properties are
     * opened for editing.
     */
    public void hiddenDuplicatedLabels(Hashtable resetUseDefaultProp)
    {
        for(Iterator iter=resetUseDefaultProp.entrySet().iterator();iter.hasNext();)
        {
            Map.Entry mEntry=(Map.Entry)iter.next();
            JetRptObject obj=(JetRptObject)mEntry.getKey();

            boolean shouldChk=false;
            JetBoolean useDispLabel=(JetBoolean)obj.nameToProperty(
                PropertyNameConstant.getNameByID(1085));
            if(useDispLabel!=null)
            {
                // A bound property is always replaced by the stored literal and always rechecked,
                // whatever the value.
                if(useDispLabel.isChangeByOther())
                {
                    boolean oldV=((Boolean)mEntry.getValue()).booleanValue();
                    useDispLabel.setChangeByObject(null);
                    useDispLabel.set(oldV);
                    shouldChk=true;

                    ObjectLogicFactory.getViewLogic().setProperty(obj,useDispLabel);
                }
                else
                {
                    // For a literal property, a change is rechecked; when unchanged, the object is
                    // rechecked only if the label is already shown.
                    boolean oldV=useDispLabel.booleanValue();
                    boolean newV=((Boolean)mEntry.getValue()).booleanValue();
                    if(oldV!=newV)
                    {
                        useDispLabel.set(newV);
                        shouldChk=true;

                        ObjectLogicFactory.getViewLogic().setProperty(obj,useDispLabel);
                    }
                    else
                        shouldChk=oldV;
                }
            }

            if(!shouldChk)
                continue;

            JetBoolean useDefault=(JetBoolean)obj.nameToProperty(
                "UseDefault");
            if(useDefault!=null)
            {
                boolean oldUseDefault=useDefault.booleanValue();
                // Objects whose UseDefault is already off are left as they are.
                if (!oldUseDefault)
                    continue;

                useDefault.set(false);

                ObjectLogicFactory.getViewLogic().setProperty(obj,useDefault);

                // Only area texts and area DB texts get their edit flags opened.
                if(oldUseDefault && (obj instanceof JetRptAreaText || obj instanceof JetRptAreaDBText))
                {
                    //fix the editability
                    HashVector groupVector=obj.getPropGrpsDesc();
                    for(int i=0;i < groupVector.size();i++)
                    {
                        String groupDesc=(String)groupVector.get(i);
                        if(groupDesc.equals("General"))
                            continue;
    
                        List props=(List)groupVector.get(groupDesc);
                        for(int j=0;j < props.size();j++)
                        {
                            String propName=(String)props.get(j);
                            // Position, size, text and column properties keep their current edit
                            // flag, and the General group is skipped entirely.
                            if(propName.equals("X")
                                || propName.equals("Y")
                                || propName.equals("Width")
                                || propName.equals("Height")
                                || propName.equals("Text")
                                || propName.equals("ColumnName"))
                                continue;
    
                            JetProperty jetProp=obj.nameToProperty(propName);
                            jetProp.setEditFlag(2);
                        }
                    }
                }
            }
        }

    }
    /**
     * Returns every non-default area and its text children to default settings, the counterpart of
     * the conditional setup done by applyAreaDefaults.
     */
    public void resetAllProperties(JetRptMap map)
    {
        List children=map.getChildren();
        int size=children.size();
		for(int i=0;i<size;i++)
		{
			JetObject child=(JetObject)children.get(i);
			if(!(child instanceof JetRptArea))
				continue;
			resetAreaProperties((JetRptArea)child);
		}
    }
    /**
     * Sets UseDefault back to true on the area and on each area text or DB text child that had it
     * off. Each change goes through the view logic and then locks editing on that object's
     * properties.
     */
    private void resetAreaProperties(JetRptArea area)
    {
        if(area.isDefaultTypeArea())
            return;

        JetBoolean useDefault=(JetBoolean)area.nameToProperty(
            "UseDefault");
        if(useDefault!=null && !useDefault.booleanValue())
        {
            useDefault.set(true);

            ObjectLogicFactory.getViewLogic().setProperty(area,useDefault);
            
            // Locking happens only when the flag actually changed; areas already on defaults are
            // not touched.
            area.forbidenEditOnProps();
        }

        List children=area.getChildren();
        int size=children.size();
		for(int i=0;i<size;i++)
		{
			JetObject child=(JetObject)children.get(i);
			if(!(child instanceof JetRptAreaText || child instanceof JetRptAreaDBText))
				continue;

	        useDefault=(JetBoolean)child.nameToProperty(
	            "UseDefault");
	        if(useDefault!=null && !useDefault.booleanValue())
	        {
	            useDefault.set(true);

	            ObjectLogicFactory.getViewLogic().setProperty(
	                (JetRptObject)child,useDefault);
	            
	            // The two text types expose their locking step under different method names.
	            if(child instanceof JetRptAreaText)
	                ((JetRptAreaText)child).forbidenEditFlagOnProps();
	            else
	                ((JetRptAreaDBText)child).forbidenEditOnProps();
	        }
		}
    }
}
