package jet.reportLogic.objectLogic;

import com.mirevo.datatypes.DataTypeUtils;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import jet.controls.JetEnumeration;
import jet.formula.FormulaInfo;
import jet.ireport.IReport;
import jet.naming.EnumerationConstant;
import jet.report.JetRptDataContainer;
import jet.report.JetRptField;
import jet.report.JetRptObject;
import jet.report.JetRptSystemField;
import jet.report.onTheFlyFormula.JetRptFlyFormula;
import jet.report.onTheFlyFormula.JetRptFlyMeasure;
import jet.report.onTheFlyFormula.Scope;
import jet.report.table.JetRptNewTable;
import jet.report.table.JetRptTableCell;
import jet.report.table.JetRptTableColumn;
import jet.report.table.JetRptTableDetail;
import jet.report.table.JetRptTableGroup;
import jet.report.table.JetRptTableGroupColumn;
import jet.report.table.JetRptTableRowObject;
import jet.reportLogic.objectInfo.DetailInfo;
import jet.reportLogic.objectInfo.DisplayFieldInfo;
import jet.reportLogic.objectInfo.FooterInfo;
import jet.reportLogic.objectInfo.GroupInfo;
import jet.reportLogic.objectInfo.HeaderInfo;
import jet.reportLogic.objectInfo.TableInfo;
import jet.reportset.DataSet;
import jet.reportset.JetRptDataSet;
import jet.rptservice.util.ReportTools;
import jet.universe.JetUDBField;
import jet.universe.JetUFormula;
import jet.universe.JetUParameter;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUSummary;
import jet.universe.businesslogic.BLNode;
import jet.universe.businesslogic.DataElementInfo;
import jet.universe.businesslogic.JBusinessLogic;
import jet.util.IntVector;
import jet.util.TreeIterater;

class TableLogicImpl extends DataContainerLogicImpl implements TableLogic
{
    /**
     * For each condition with labels, scans the data fields from fieldStart. Each label matched by
     * isChangeByOther is moved in nonGroupLabels so matched labels follow match order from
     * labelStart + fieldStart. Returns a map from each moved label to the data field it matched. A
     * label whose position already equals curIdx is not moved.
     */
    private Hashtable isHorizontal(Vector nonGroupLabels, Hashtable groupInhertInfo,Vector datafields,int labelStart,int fieldStart)
    {
        Hashtable inheritInfo = new Hashtable();
            
        Enumeration enum2 = groupInhertInfo.keys();
        while( enum2.hasMoreElements() )
        {        
            String            sCondition = (String)enum2.nextElement();     
            Vector            v           = (Vector)groupInhertInfo.get( sCondition );
            
            if( v.size() <= 0 )
                continue;
            
            int               orignalIdx  = labelStart + fieldStart;
            int               curIdx      = 0;            

            for(int j=fieldStart;j<datafields.size();j++)
            {
                DisplayFieldInfo       isAdjacentInfo = (DisplayFieldInfo)datafields.get( j );

                int                     isAdjacentVal = isChangeByOther( v, isAdjacentInfo, sCondition );

                if( isAdjacentVal >= 0 )
                {
                    DisplayFieldInfo    info          = (DisplayFieldInfo)v.get( isAdjacentVal );
                    
					// The data field's position and column index are copied only when the
					// condition has no more labels than there are data fields left. For example, 3
					// labels with 5 fields and fieldStart 2 gives 3 <= 3, so they are copied.
					if( v.size() <= (datafields.size() - fieldStart) )
					{
						info.setX( isAdjacentInfo.getLocationX() );
						info.setY( isAdjacentInfo.getLocationY() );	
						info.setRefClmIndex( labelStart + j );						
					}

                    int               adjacentIdx   = orignalIdx + curIdx;
                    int               infoIdx       = nonGroupLabels.indexOf( info );

                    // Each move adds the label at its new slot first and then removes the old
                    // copy. When the insert lands before the old slot, the old copy shifts right
                    // by one, so this branch removes infoIdx + 1. The other two branches remove
                    // infoIdx. For example, with orignalIdx 2, curIdx 0 and the label at 4, it is
                    // added at 2 and the old copy, now at 5, is removed.
                    if( curIdx > v.size() - 1 )
                    {
                        nonGroupLabels.add( orignalIdx + v.size(), info );
                        nonGroupLabels.remove( infoIdx );
                    }
                    else if( curIdx > v.indexOf( info ) )
                    {
                        nonGroupLabels.add( orignalIdx + curIdx + 1, info );
                        nonGroupLabels.remove( infoIdx );
                    }
                    else if( curIdx < v.indexOf( info ) )
                    {
                        nonGroupLabels.add( adjacentIdx, info );
                        nonGroupLabels.remove( infoIdx + 1 );
                    }

                    inheritInfo.put( info, isAdjacentInfo );
                    curIdx++;
                }
            }
        }//while
        
        return inheritInfo;
    }    
    
    /**
     * Moves each field's title to just before that field. Inserting before index i pushes the
     * current field to i + 1, so it is visited again; the labels list keeps a title from being
     * handled twice.
     */
    private void isIndentGroupName(Vector members)
    {        
        Vector labels = new Vector( 0 );

        for(int i=0;i<members.size();i++)
        {
            DisplayFieldInfo    objectInfo = (DisplayFieldInfo)members.get( i );    

            if( objectInfo.isSummary() )  //统计列的字段无title
                if( objectInfo.getShowSummaryColumn() == 0 )
                    continue;
            
            DisplayFieldInfo    title      = objectInfo.getTitle();

            if( title != null && !labels.contains( title ) )
            {
                // The title is moved only if it is already a member, has no attaching place, or is
                // attached to the field's own parent.
                if( members.contains( title ) || objectInfo.getTitleAttachingPlace() == null || objectInfo.getTitleAttachingPlace() == objectInfo.getParent() )
                {
                    // The title is removed before indexOf runs, so the insert index is taken after
                    // the removal.
                    members.remove( title );
                    members.add( members.indexOf( objectInfo ), title );
                    if( title.getParent() == null )
                        title.setParent( objectInfo.getParent() );
                }

                labels.add( title );
            }//if
        }//for
    }

    private boolean isInheritDataSet(Hashtable groupInhertInfo, Object obj)
    {
        Enumeration enum2 = groupInhertInfo.keys();
        while( enum2.hasMoreElements() )
        {        
            Object            key = enum2.nextElement();     
            Vector            v   = (Vector)groupInhertInfo.get( key );

            if( v.contains( obj ) )
                return true;
        }

        return false;
    }   
    
    
    /**
     * Only style properties that are set are copied, since Hashtable rejects null values.
     */
    private Hashtable isInline(DisplayFieldInfo displayFieldInfo)
    {
        Hashtable inlineStl = new Hashtable();  

        if( displayFieldInfo.getProperty( "FontFace" ) != null )
            inlineStl.put( "FontFace", displayFieldInfo.getProperty( "FontFace" ) );
       
        if( displayFieldInfo.getProperty( "FontSize" ) != null )
            inlineStl.put( "FontSize", displayFieldInfo.getProperty( "FontSize" ) );

        if( displayFieldInfo.getProperty( "HorizontalAlignment" ) != null )
            inlineStl.put( "HorizontalAlignment", displayFieldInfo.getProperty( "HorizontalAlignment" ) );  

        if( displayFieldInfo.getProperty( "VerticalAlignment" ) != null )
            inlineStl.put( "VerticalAlignment", displayFieldInfo.getProperty( "VerticalAlignment" ) );         

        return inlineStl;
    }      
    
    /**
     * Same four keys as isInline, but the values are stored as unit strings.
     */
    private Hashtable isInstance(JetRptField dataField)
    {
        Hashtable instanceStl = new Hashtable();   
        
        if( dataField.getProperty( "FontFace" ) != null )
           instanceStl.put( "FontFace", dataField.getProperty( "FontFace" ).toUnitString() );

        if( dataField.getProperty( "FontSize" ) != null )
           instanceStl.put( "FontSize", dataField.getProperty( "FontSize" ).toUnitString() );

        if( dataField.getProperty( "HorizontalAlignment" ) != null )
           instanceStl.put( "HorizontalAlignment", dataField.getProperty( "HorizontalAlignment" ).toUnitString() );  

        if( dataField.getProperty( "VerticalAlignment" ) != null )
           instanceStl.put( "VerticalAlignment", dataField.getProperty( "VerticalAlignment" ).toUnitString() );         

        return instanceStl;
    }    
    
    /**
     * Flattens the tree depth first: details are added as found, and for each group its headers,
     * then its footers, then its children. Entries that are not DetailInfo must be GroupInfo, or
     * the cast fails.
     */
    private void isInvisible(Vector versionInfoBL,Vector otherInfo)
    {
        for( int i=0; i<otherInfo.size(); i++ )
        {
            Object      obj         = otherInfo.get( i );
            
            if( obj instanceof DetailInfo )
                versionInfoBL.add( obj );
            else
            {
                isKeepOthers( versionInfoBL, ((GroupInfo)obj).getHeaderInfos() );
                isKeepOthers( versionInfoBL, ((GroupInfo)obj).getFooterInfos() );
                isInvisible( versionInfoBL,((GroupInfo)obj).getChildren() );
            }
        }
    }     
    
    /**
     * A null or empty source leaves the target unchanged.
     */
    private void isKeepOthers(Vector versionInfoBL,Vector infoVector)
    {
        if( infoVector == null || infoVector.size() == 0 ) 
            return;
        
        for(int i=0;i<infoVector.size();i++)
        {
            Object info = infoVector.get( i );
        
            versionInfoBL.add( info );
        }
    }    
    
    /**
     * Lays out group field cells recursively along the table's growth axis: y when horizontal, x
     * otherwise. curX and curY are passed by value, so siblings start at the same offset and only
     * children are shifted. A child is shifted by the group's extent, or by its indent size when
     * the group name is indented.
     */
    private void isMergable(TableInfo sumryTbl, Vector tbl,
                                        int resizeAfterPos,int curX,int curY)
    {       
        JetRptDataSet dataSet = sumryTbl.getDataSet();

        int     sumryTblWdth  = 0;
        int     sumryTblHt    = 0;
        
        for(int i=0;i<tbl.size();i++)
        {
            Object objectInfo = tbl.get( i );
            
            if(objectInfo instanceof GroupInfo)
            {
                DisplayFieldInfo info = ((GroupInfo)objectInfo).getGroupFieldInfo();
                
                //生成表格时将对应分组字段的元信息的属性（字体、字号、前/背景色等）
                //对应赋给分组Field
                if( dataSet != null )
                {
                    String mappingName = info.getFieldName();
                    if( mappingName == null )
                        mappingName = dataSet.getRefMappingName(info.getBLName());
                        
                    Object uResource = dataSet.getCurrentUniverse().getResourceByName( mappingName );
            
                    if( uResource instanceof JetUResourceEntity )
                    {
                        Hashtable properties = ((JetUResourceEntity)uResource).getProperties();
                        Enumeration enum2 = properties.keys();
                        while(enum2.hasMoreElements())
                        {
                            String key = (String)enum2.nextElement();
                            String value = ((JetUResourceEntity)uResource).nameToProperty( key ).toUnitString();
                            
                            // Universe resource properties only fill gaps; properties already set
                            // on the field are kept.
                            if( info.getProperty( key ) == null )
                                info.setProperty( key, value );
                        }
                    }
                }
            
                int groupWdth = info.getWidth();
                int groupHt   = info.getHeight();
                
                if( sumryTbl.isHorizontal() )
                {
                    // Keeps the group cell inside the table height, never above 0; a height of 0
                    // or less means no limit. For example, height 1000, groupHt 300 and curY 800
                    // give curY 700.
                    if( sumryTbl.getHeight() > 0 && curY + groupHt > sumryTbl.getHeight() )
                    {
                        curY = sumryTbl.getHeight() - groupHt;
                        if( curY < 0 )
                            curY = 0;
                    }
                }
                else
                {
	                // Same clamp along x against resizeAfterPos. For example, a limit of 500,
	                // width 200 and curX 400 give curX 300.
	                if( curX + groupWdth > resizeAfterPos )
	                {
	                    curX = resizeAfterPos - groupWdth;
	                    if( curX < 0 ) curX = 0;
	                } 
                }
                
                isTableCellKeyProp( info, curX, curY, groupWdth, groupHt );
                
                // IndentX stores the offset along the growth axis.
                if( sumryTbl.isHorizontal() )
                    ((GroupInfo)objectInfo).setProperty("IndentX",String.valueOf(curY));
                else
                    ((GroupInfo)objectInfo).setProperty("IndentX",String.valueOf(curX));
             
                info.setProperty("Bold","true");                
                info.setProperty("HorizontalAlignment",
                                  EnumerationConstant.ALIGNMENT_HOR_STR_NAMES[0]);
                
                // Header labels start just past the group cell on the growth axis.
                if( sumryTbl.isHorizontal() )
                    isNot(sumryTbl,((GroupInfo)objectInfo),curX,curY+groupHt);
                else
                    isNot(sumryTbl,((GroupInfo)objectInfo),curX+groupWdth,curY);
                
                if( sumryTbl.isHorizontal() )
                {
                    if(((GroupInfo)objectInfo).isIndentGroupName())
                        groupHt = ((GroupInfo)objectInfo).getIndentSize();

                    isMergable(sumryTbl,((GroupInfo)objectInfo).getChildren(),resizeAfterPos,curX,curY+groupHt);
                }
                else
                {
                    if(((GroupInfo)objectInfo).isIndentGroupName())
                        groupWdth = ((GroupInfo)objectInfo).getIndentSize();

                    isMergable(sumryTbl,((GroupInfo)objectInfo).getChildren(),resizeAfterPos,curX+groupWdth,curY);
                }
            }
        }        
    }  
    
    /**
     * Only the header that is the group's name container is laid out; footers are collected but
     * left as they are.
     */
    private void isNot(TableInfo sumryTbl,GroupInfo tbl,int x,int y)
    {
        Vector  items = new Vector();

        isKeepOthers( items, tbl.getHeaderInfos() );
        isKeepOthers( items, tbl.getFooterInfos() );
                
        for(int i=0;i<items.size();i++)
        {
            Object objectInfo = items.get(i);
            
            if( objectInfo instanceof HeaderInfo )
            {   
                if( tbl.getGroupNameContainer() != null &&
                    tbl.getGroupNameContainer() == objectInfo )
                {
                    if( sumryTbl.isHorizontal() )
                        isSpecialLayout(sumryTbl,tbl,x,y,insertElementAt(((HeaderInfo)objectInfo).getDisplayInfos()));
                    else
                        isSpecialLayout(sumryTbl,tbl,x,y,insertElementAt(((HeaderInfo)objectInfo).getDisplayInfos()));
                }
            }
            else if( objectInfo instanceof FooterInfo )
            {
            }
        }
    }    
    
    /**
     * In a horizontal table, label heights other than the group field's are scaled down if they
     * would pass the table height. For example, height 2000, y 1000 and a total of 2000 give a
     * scale of 0.5, so a label of 800 becomes 400. Positions are offset by y but not scaled. In a
     * vertical table, labels are only moved down by the group field's height.
     */
    private void isSpecialLayout(TableInfo sumryTbl,GroupInfo tbl,int x,int y,Vector labels)
    {
        float     scale = 1.0f;
        int       sumryTotal = 0;
        
        if( labels == null || labels.size() == 0 ) return;
        
        if( sumryTbl.isHorizontal() )
        {
            sumryTotal = isSummary(labels,tbl.getGroupFieldInfo());
            if( sumryTbl.getHeight() > 0 &&
                y + sumryTotal > sumryTbl.getHeight() )
                scale = (float)(sumryTbl.getHeight() - y)/sumryTotal;
        }
        else
        {
            sumryTotal = isStyleInherit(labels,tbl.getGroupFieldInfo());
            if( sumryTbl.getWidth() > 0 &&
                x + sumryTotal > sumryTbl.getWidth() )
                scale = (float)(sumryTbl.getWidth() - x)/sumryTotal;
        }
        
        if( sumryTbl.isHorizontal() )
        {
            int startY = y;
            
            for(int i=0;i<labels.size();i++)
            {
                DisplayFieldInfo info = (DisplayFieldInfo)labels.get( i );
                
                int                 wdth = info.getWidth();
                int                 ht   = info.getHeight();
                int                 posx = info.getX();
                int                 posy = info.getY();
                
                posy += y;

                if( scale != 1.0f )
                    ht = (int)(info.getHeight()*scale);
                
                isTableCellKeyProp( info, posx, posy, wdth, ht );
            }
        }
        else
        {
            for( int i=0; i<labels.size(); i++ )
            {
                DisplayFieldInfo info = (DisplayFieldInfo)labels.get( i );
                int               ht  = tbl.getGroupFieldInfo().getHeight();
                
                info.setY( info.getY() + ht );
            }
        }    
    }    
    
    /**
     * Sums label widths, skipping the group field; a width of 0 or less counts as 6000. A null
     * groupInfo skips every label, so the total is 0.
     */
    private int isStyleInherit(Vector labels, DisplayFieldInfo groupInfo)
    {
        int total = 0;

        for(int i=0;i<labels.size();i++)
        {
            DisplayFieldInfo info = (DisplayFieldInfo)labels.get( i );
            
            if( groupInfo == null || 
                info == groupInfo )
                continue;
            
            total += info.getWidth() > 0 ? info.getWidth() : 6000;
        }
        
        return total;
    }     
    
    /**
     * Same as isStyleInherit, but for heights, with 1037 used for heights of 0 or less.
     */
    private int isSummary(Vector labels, DisplayFieldInfo groupInfo)
    {
        int total = 0;

        for(int i=0;i<labels.size();i++)
        {
            DisplayFieldInfo info = (DisplayFieldInfo)labels.get( i );
            
            if( groupInfo == null || 
                info == groupInfo )
                continue;
            
            total += info.getHeight() > 0 ? info.getHeight() : 1037;
        }
        
        return total;
    }    
    
    private void isTableCellKeyProp(DisplayFieldInfo info, int x, int y,
                                             int width, int height)
    {
        info.setX( x );
        info.setY( y );
        info.setWidth( width );
        info.setHeight( height );
    }     
    
    /**
     * A column is blank when none of its cells has children, so a column with no cells counts as
     * blank.
     */
    public IntVector getBlankClmIndex(JetRptNewTable table)
    {
        IntVector intvector = new IntVector();
                    
        for(int j = 0; j < table.getColumNum(); j++)
        {
            Vector vector = getInspValue(table.getTableColumn(j));
            int i;
            
            for(i = 0; i < vector.size() && ((JetRptTableCell)vector.get(i)).getChildren().size() <= 0; i++);

            if(i == vector.size())
                intvector.addElement(j);
        }

        return intvector;
    }    

    /**
     * Same as getBlankClmIndex, but for rows.
     */
    public IntVector getBlankRowIndex(JetRptNewTable table)
    {
        IntVector intvector = new IntVector();

        for(int j = 0; j < table.getRowNum(); j++)
        {
            Vector vector = _access$202(getTableRow(table, j));
            int i;
            for(i = 0; i < vector.size() && ((JetRptTableCell)vector.get(i)).getChildren().size() <= 0; i++);
            if(i == vector.size())
                intvector.addElement(j);
        }

        return intvector;
    }  
    
    /**
     * Returns null when the field is not bound to a JetRptNewTable. Without BL names, it lists
     * upper-case resource names that pass isTitle. With BL names, it lists qualified names of
     * passing BL elements and on-the-fly formulas, then every on-the-fly measure.
     */
    public List getAvailableRscListForConditionFM(JetRptField rptfield, boolean bUseBLQName)
    {
        JetRptDataContainer rptdatacontainer = getBindDataContainer(rptfield);
        if(!(rptdatacontainer instanceof JetRptNewTable))
            return null;

        List vectorAvailableRsc = new Vector();

        DataSet dataset = getUsedDataSet(rptdatacontainer);

        IReport ireport = ObjectLogicFactory.getBasicComponentLogic().getIReportOf(rptfield);

        JetRptTableRowObject rptTableRowObject = isVerticalToDetail(rptfield);

        String strMappingNameOfParentGroup = null;

        JetRptTableGroup rptTableGroup = getGroupPanelBelongsto(rptfield);

        if(rptTableGroup != null)
        {
            strMappingNameOfParentGroup = rptTableGroup.groupBy.get();

            // A blank groupBy falls back to the data set mapping of the group's BL column name.
            if(strMappingNameOfParentGroup == null || strMappingNameOfParentGroup.trim().length() == 0)
                strMappingNameOfParentGroup = dataset.getRefMappingName(((JetRptTableGroup)rptTableGroup).blColumnName.get());
        }

        Vector vectorAvailableRE = dataset.getCurrentUniverse().getAvailableResourceEntitys(dataset.getDataSourceName(), dataset.getQueryName());
        int i;
        if(!bUseBLQName)
        {
            for(i = 0; i < vectorAvailableRE.size(); i++)
            {
                JetUResourceEntity ure = (JetUResourceEntity)vectorAvailableRE.get(i);

                if(isTitle(dataset, ure, rptTableRowObject, strMappingNameOfParentGroup))
                {
	                String strrsc = null;
                    strrsc = ((JetUResourceEntity)ure).getResourceNameInUpperCase();

                    vectorAvailableRsc.add(strrsc);
                }
            }

        }else
        {
            JBusinessLogic bl =  ObjectLogicFactory.getDataSetLogic().getBusinessLogic(dataset);
            TreeIterater treeIterator = new TreeIterater(bl, false);
            Object obj = null;
            while((obj = treeIterator.next()) != null) 
            {
                if(!(obj instanceof BLNode))
                    continue;

                if(((BLNode)obj).getElementType() == 4 || ((BLNode)obj).getElementType() == 7) {
                    String strrsc = ((DataElementInfo)obj).getBLQualifyName();

                    JetUResourceEntity ure = (JetUResourceEntity)dataset.getResourceByName(((DataElementInfo)obj).getRefMappingName()); 

                    if(ure == null)
                        continue;
                    // Entities outside this data source and query's available list are skipped.
                    if(!vectorAvailableRE.contains(ure))
                        continue;

                    if(isTitle(dataset, ure, rptTableRowObject, strMappingNameOfParentGroup))
                        vectorAvailableRsc.add(strrsc);
                }
            }
            
            Scope scope = new Scope(ireport, dataset);
            OnTheFlyFormulaMeasureLogic logic = ObjectLogicFactory.getOnTheFlyFormulaMeasureLogic();
            Vector jetRptFlyFormulaVector = logic.getJetRptFlyFormulaList(scope);

            for(i = 0; i < jetRptFlyFormulaVector.size(); i++) {
                JetRptFlyFormula rff = (JetRptFlyFormula)jetRptFlyFormulaVector.elementAt(i);
                JetUResourceEntity ure = ObjectLogicFactory.getDataSetLogic().getResourceEntity(dataset.getCurrentUniverse(), ireport,
                                                   dataset.getDataSourceName(), dataset.getQueryName(),
                                                   dataset.getBlName(), dataset.getDataResourceType(), rff);

                if(!isTitle(dataset, ure, rptTableRowObject, strMappingNameOfParentGroup))
                    continue;

                vectorAvailableRsc.add(rff.getBLQualifyName());
            }
            
            Vector jetRptFlyMeasureVector = logic.getJetRptFlyMeasureList(scope);
            for(i = 0; i < jetRptFlyMeasureVector.size(); i++)
            {
                JetRptFlyMeasure rfm = (JetRptFlyMeasure)jetRptFlyMeasureVector.elementAt(i);
                // Measures are added without the isTitle check.
                vectorAvailableRsc.add(rfm.getBLQualifyName());
            }
        }
        return vectorAvailableRsc;
    }   
    
    /**
     * Only comparable SQL types qualify. DB fields always do, parameters never do, summaries and
     * formulas are checked further, and any other kind is rejected.
     */
    private boolean isTitle(DataSet dataset, JetUResourceEntity jetuResourceEntity, JetRptTableRowObject rptTableRowObject, String strMappingNameOfParentGroup)
    {
        if(!DataTypeUtils.isCompareAble(((JetUResourceEntity)jetuResourceEntity).getColDesc().getSqlType()))
            return false;

        if(jetuResourceEntity instanceof JetUDBField)
            return true;
        if(jetuResourceEntity instanceof JetUParameter)
            return false;
        if(jetuResourceEntity instanceof JetUSummary)
        {
            if(isTrace((JetUSummary)jetuResourceEntity, rptTableRowObject, strMappingNameOfParentGroup))
                return true;
        } else
        if(jetuResourceEntity instanceof JetUFormula)        
        {
            if(isUseDynamicSummary(dataset, (JetUFormula)jetuResourceEntity, rptTableRowObject, strMappingNameOfParentGroup))
                return true;
        }
        return false;
    }     
    
    /**
     * Summaries never qualify in detail rows. For a dynamic summary the group-by value must parse
     * as an integer, or parseInt throws. Zero qualifies in any non-detail row. A negative depth
     * qualifies when the parent group's level + 1 reaches the distance; for example, depth -2 in a
     * level-1 group gives 2 >= 2, which is true. Positive depths, and negative depths without a
     * group parent, fall through to false.
     */
    private boolean isTrace(JetUSummary jetusummary, JetRptTableRowObject targetRptTableRowObject, String strMappingNameOfParentGroup)
    {
        if(targetRptTableRowObject instanceof JetRptTableDetail)
            return false;

        String mappingName = jetusummary.getGroupByFld();
        if(isDynamicSummary(jetusummary))
        {
            int depth = Integer.parseInt(mappingName);
            if(depth == 0)
                return true;
            if(depth < 0)
            {
                int distance = -depth;

                Object parent = targetRptTableRowObject.getParent();       

                if((parent instanceof JetRptTableGroup))
                    if(((JetRptTableGroup)parent).getGroupLevel() + 1 >= distance)
                        return true;
                    else
                        return false;
            }
            return false;
        }
        // A static summary matches the enclosing group by mapping name, ignoring case. Outside any
        // group, only summaries with a blank group-by qualify.
        if(strMappingNameOfParentGroup != null && mappingName != null && mappingName.equalsIgnoreCase(strMappingNameOfParentGroup))
            return true;

        if(strMappingNameOfParentGroup == null && (mappingName == null || mappingName.trim().length() == 0))
            return true;
        else
            return false;
    }       
    
    /**
     * A formula qualifies only if it parsed and every name it references resolves to a DB field, a
     * summary passing isTrace, or a formula of type 100. Names that resolve to nothing, or to
     * other kinds, reject it. A parsed formula with no references qualifies.
     */
    private boolean isUseDynamicSummary(DataSet dataset, JetUFormula jetuFormula, JetRptTableRowObject targetRptTableRowObject, String strMappingNameOfParentGroup)
    {
        FormulaInfo formulaInfo = jetuFormula.getFormulaInfo();

        if(formulaInfo.parseOK) {
            Vector vRefFormula = formulaInfo.refFormula;

            for(int j = 0; (vRefFormula != null) && (j < vRefFormula.size()); j++) {
                String f = (String)vRefFormula.elementAt(j);
                JetUResourceEntity ure = (JetUResourceEntity)dataset.getResourceByName(f);

                if(ure instanceof JetUDBField)
                    continue; 
                if(ure instanceof JetUSummary)
                {
                    if(isTrace((JetUSummary)ure, targetRptTableRowObject, strMappingNameOfParentGroup))
                        continue; else
                        return false;
                }
                if(ure instanceof JetUFormula)
                    if(ReportTools.getFormulaType(dataset.getCurrentUniverse(), dataset.getDataSourceName(),
                                                  (JetUFormula)ure) == 100)
                        continue; else
                        return false;
                else
                    return false;
            }
            return true;
        }
        return false;
    }     
    
    /**
     * Returns the nearest row ancestor, or null if the parent chain ends first.
     */
    private JetRptTableRowObject isVerticalToDetail(JetRptObject rptObject)
    {
        if(rptObject == null)
            return null;

        Object parent = rptObject.getParent();

        if((parent instanceof JetRptTableRowObject))
            return (JetRptTableRowObject)parent; else
            return isVerticalToDetail((JetRptObject)parent);
    }      
    
    public JetRptTableGroup getGroupPanelBelongsto(JetRptObject fld)
    {   
        if((fld instanceof JetRptSystemField))
            return keepOthers((JetRptSystemField)fld); 
        return iterator(fld);
    }    
    
    /**
     * Returns the nearest group ancestor, or null if there is none.
     */
    private JetRptTableGroup iterator(JetRptObject cellobj)
    {
        if(cellobj == null) return null;

        Object tableOrGroup = cellobj.getParent();

        if((tableOrGroup instanceof JetRptTableGroup))
            return (JetRptTableGroup)tableOrGroup; else
            return iterator((JetRptObject)tableOrGroup); 
    }   
    
    /**
     * For field type 9 evaluated with setting 0, the group comes from the cell's column: a group
     * column yields its bound level, and any other column yields null. Everything else uses the
     * parent chain.
     */
    private JetRptTableGroup keepOthers(JetRptSystemField rptSysField)
    {
        int fldType = ((Integer)rptSysField.fieldType.get()).intValue();
        if(fldType != 9)
            return iterator(rptSysField); 
        else
        {
            JetRptNewTable table = (JetRptNewTable)getTable(rptSysField);
            if(table == null) return null;

            JetRptTableCell cellobj = (JetRptTableCell)getViewLogic(rptSysField);
            int evalSetting = ((JetEnumeration)rptSysField.nameToProperty("DataEvaluationSetting")).intValue();
            if( evalSetting == 0 )
            {
                JetRptTableColumn clm = table.getTableColumn(cellobj.getXIndex());
                if(clm instanceof JetRptTableGroupColumn)
                    return table.getTableGroup( ((JetRptTableGroupColumn)clm).getBindGroupLevel() );
                else
                    return null;
            }
            else
                return iterator( rptSysField ); 
        }
    }    
    
    /**
     * nPos 0 to 3 selects top, bottom, left or right. Any other value, or a border whose visible
     * flag is 0, gives 0.
     */
    public int getTableBorderWidth(JetRptNewTable table, int nPos)
    {
        int nVisible = 0;
        int nSize = 0;

        switch(nPos)
        {
        case 0: 
            nVisible = table.top.intValue();
            nSize = table.topBorderWidth.getUnit();
            break;

        case 1: 
            nVisible = table.bottom.intValue();
            nSize = table.bottomBorderWidth.getUnit();
            break;

        case 2: 
            nVisible = table.left.intValue();
            nSize = table.leftBorderWidth.getUnit();
            break;

        case 3: 
            nVisible = table.right.intValue();
            nSize = table.rightBorderWidth.getUnit();
            break;
        }

        int nWidth = (nVisible == 0 ? 0 : nSize);

        return nWidth;
    }     
}
