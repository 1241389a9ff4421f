package jet.reportLogic.objectLogic;

import com.mirevo.util.JRLog;
import java.util.Hashtable;
import java.util.Vector;
import jet.controls.JetObject;
import jet.dataengine.api.expression.ConditionException;
import jet.ireport.IReport;
import jet.report.JetRptCTAggField;
import jet.report.JetRptCTAggInfo;
import jet.report.JetRptCTCrossTab;
import jet.report.JetRptCTHdDBField;
import jet.report.JetRptCTHdDBTitleField;
import jet.report.JetRptCTHdLabelField;
import jet.report.JetRptCTHdTextField;
import jet.report.JetRptDataContainer;
import jet.report.JetRptTitleTextField;
import jet.report.conditionalFormatting.ConditionalFormatable;
import jet.report.onTheFlyFormula.Scope;
import jet.reportLogic.objectInfo.CTHdFldInfo;
import jet.reportLogic.objectInfo.CTSumFldInfo;
import jet.reportLogic.objectInfo.CrosstableInfo;
import jet.reportLogic.objectInfo.DisplayFieldInfo;
import jet.reportLogic.objectInfo.TransferCTInfo;
import jet.reportset.DataSet;
import jet.reportset.JetRptReport;
import jet.universe.JetUUniverse;
import jet.universe.businesslogic.BLNode;
import jet.universe.businesslogic.DataElementInfo;
import jet.universe.businesslogic.MeasureInfo;

/**
 *该类用于支持对数据集合组件的操作
 *
 */
public class CrosstabLogicImpl extends DataContainerLogicImpl implements CrosstabLogic
{

	private Vector find()
	{
		Vector oldValues = new Vector(10);
		oldValues.add("Format");
		return oldValues;
	}

	/**
	 * Failures are logged at error level 2 and otherwise ignored; the returned vector is
	 * discarded.
	 */
	private void forceRecompile(JetRptCTCrossTab crosstab, boolean
				  isColumn, int index)
	{
		try
		{
			equalsIgnoreCase(crosstab, isColumn, index);
		}
		catch (ConditionException e)
		{
			if (JRLog.isError(2))
				JRLog.error(2, e);
		}
	}

	/**
	 * false selects the row axis here, and true in insertColumn2 selects the column axis. The undo
	 * methods use the same flag and index.
	 */
	public void insertRow2(JetRptCTCrossTab crosstab, CTHdFldInfo fieldInfo, int index)
	{
		field(crosstab, false, fieldInfo, index);
	}

	public void undoInsertRow2(JetRptCTCrossTab crosstab, int index)
	{
		forceRecompile(crosstab, false, index);
	}

	public void insertColumn2(JetRptCTCrossTab crosstab, CTHdFldInfo fieldInfo, int index)
	{
		field(crosstab, true, fieldInfo, index);
	}

	public void undoInsertColumn2(JetRptCTCrossTab crosstab, int index)
	{
		forceRecompile(crosstab, true, index);
	}

	public Vector pivotHeader2(JetRptCTCrossTab crosstab, boolean isColumn, int header, int destHeader)
	{
		CrosstableInfo crInfo = CrosstableInfo.getCrosstableInfo(crosstab);
		Vector columnInfo = crInfo.getColumnFldInfos();
		Vector rowInfo = crInfo.getRowFldInfos();
		CTHdFldInfo fldInfo;
		if (isColumn)
			fldInfo = (CTHdFldInfo) columnInfo.get(header);
		else
			fldInfo = (CTHdFldInfo) rowInfo.get(header);
		// The flag on the header info is toggled before the info is passed to field on the
		// opposite axis (!isColumn).
		fldInfo.set_isXheader(!fldInfo.get_isXheader());
		Vector oldValues = null;
		// A failure here is logged at level 2, and oldValues stays null.
		try
		{
			oldValues = equalsIgnoreCase(crosstab, isColumn, header);
		}
		catch (ConditionException e)
		{
			if (JRLog.isError(2))
				JRLog.error(2, e);
		}
		Vector affected = field(crosstab, !isColumn, fldInfo, destHeader);
		format(affected, oldValues, isColumn);
		add(crosstab);
		// undoPivotHeader2 reads this back as [isColumn, header, destHeader, oldValues].
		Vector ret = new Vector(4);
		ret.add(new Boolean(isColumn));
		ret.add(new Integer(header));
		ret.add(new Integer(destHeader));			
		ret.add(oldValues);
		return ret;
	}

	/**
	 *修改样式设置
	 */
	private void format(Vector comps, Vector oldValues, boolean isColumn)
	{
		ConditionalFormattingLogic cfLogic = ObjectLogicFactory.getConditionalFormattingLogic();
		// Only the first entry of oldValues is used. It holds pairs: a component at an even index,
		// then its conditional formatting properties at the next odd index, which may be null or
		// empty. The loops below step by 2 for this reason.
		Vector oldValue = (Vector) oldValues.get(0);
			for (int j = 0; j < comps.size(); j++)
			{
				Object obj = comps.get(j);
				if (obj instanceof JetRptCTAggField)
				{
					JetRptCTAggField field = (JetRptCTAggField) obj;
					IReport ireport = basicComponentLogic.getIReportOf(field);
					for (int i = 0; i < oldValue.size(); i += 2)
					{
						Object o = oldValue.get(i);
						if (o instanceof JetRptCTAggField)
						{
							JetRptCTAggField element = (JetRptCTAggField) o;
							// The header changed axis, so a new aggregate cell matches the old one
							// with the same index whose depth on the other axis equals its own.
							// After a column moves, xdepth is compared with the old ydepth; after
							// a row moves, ydepth is compared with the old xdepth.
							if (field.index.get() == element.index.get()
												  && (isColumn && (field.xdepth.get() == element.ydepth.get()) ||
												  (!isColumn && (field.ydepth.get() == element.xdepth.get()))))
							{
								// The field is removed from the view before its properties change.
								// This is only done when the owning report is a JetRptReport.
								if (ireport instanceof JetRptReport)
									ObjectLogicFactory.getViewLogic().removeViewComponent((JetRptReport) ireport,
														  field, true);
								Hashtable styles = element.getProperties();
								Vector columnName=blColumnName(field);
								changeRenderer(styles, field,columnName);
								Vector propertys = (Vector) oldValue.get(i + 1);
								if (propertys != null && propertys.size() > 0)
								{
									try
									{
										cfLogic.setConditionalFormatting(field, propertys);
									}
									catch (ConditionException e)
									{
										if (JRLog.isError(2))
											JRLog.error(2, e);
									}
								}
							}
						}
					}
				}
				else if (obj instanceof JetRptCTHdDBField)
				{
					JetRptCTHdDBField field = (JetRptCTHdDBField) obj;
					IReport ireport = basicComponentLogic.getIReportOf(field);
					for (int i = 0; i < oldValue.size(); i += 2)
					{
						Object o = oldValue.get(i);
						if (o instanceof JetRptCTHdDBField)
						{
							JetRptCTHdDBField element = (JetRptCTHdDBField) o;
	
							if (ireport instanceof JetRptReport)
								ObjectLogicFactory.getViewLogic().removeViewComponent((JetRptReport) ireport,
													  field, true);
							Hashtable styles = element.getProperties();
							Vector columnName=blColumnName(field);
							changeRenderer(styles, field,columnName);
							Vector propertys = (Vector) oldValue.get(i + 1);
							if (propertys != null && propertys.size() > 0)
							{
								try
								{
									cfLogic.setConditionalFormatting(field, propertys);
								}
								catch (ConditionException e)
								{
									if (JRLog.isError(2))
										JRLog.error(2, e);
								}
							}
							// Only the first old DB field is applied. The title and text branches
							// also stop at the first match, while labels match on index and keep
							// scanning.
							break;
						}
						else
							continue;
					}
				}
				else if (obj instanceof JetRptCTHdDBTitleField)
				{
					JetRptCTHdDBTitleField field = (JetRptCTHdDBTitleField) obj;
					IReport ireport = basicComponentLogic.getIReportOf(field);
					for (int i = 0; i < oldValue.size(); i += 2)
					{
						Object o = oldValue.get(i);
						if (o instanceof JetRptCTHdDBTitleField)
						{
							JetRptCTHdDBTitleField element = (JetRptCTHdDBTitleField) o;
							if (ireport instanceof JetRptReport)
								ObjectLogicFactory.getViewLogic().removeViewComponent((JetRptReport) ireport,
													  field, true);
							Hashtable styles = element.getProperties();
							Vector columnName=blColumnName(field);
							changeRenderer(styles, field,columnName);
							break;
						}
						else
							continue;
					}
	
				}
				else if (obj instanceof JetRptCTHdLabelField)
				{
					JetRptCTHdLabelField field = (JetRptCTHdLabelField) obj;
					IReport ireport = basicComponentLogic.getIReportOf(field);
					for (int i = 0; i < oldValue.size(); i += 2)
					{
						Object o = oldValue.get(i);
						if (o instanceof JetRptCTHdLabelField)
						{
							JetRptCTHdLabelField element = (JetRptCTHdLabelField) o;
							if (field.index.get() == element.index.get())
							{
								if (ireport instanceof JetRptReport)
									ObjectLogicFactory.getViewLogic().removeViewComponent((JetRptReport) ireport,
														  field, true);
								Hashtable styles = element.getProperties();
								Vector columnName=blColumnName(field);
								changeRenderer(styles, field,columnName);
							}
						}
					}
				}
				else if (obj instanceof JetRptCTHdTextField)
				{
					JetRptCTHdTextField field = (JetRptCTHdTextField) obj;
					IReport ireport = basicComponentLogic.getIReportOf(field);
					for (int i = 0; i < oldValue.size(); i += 2)
					{
						Object o = oldValue.get(i);
						// Label and DB title fields have their own branches above. Excluding them
						// keeps a plain text field from taking their old styles.
						if ((o instanceof JetRptCTHdTextField) && !(o instanceof JetRptCTHdLabelField)
							  && !(o instanceof JetRptCTHdDBTitleField))
						{
							JetRptCTHdTextField element = (JetRptCTHdTextField) o;
							if (ireport instanceof JetRptReport)
								ObjectLogicFactory.getViewLogic().removeViewComponent((JetRptReport) ireport,
													  field, true);
							Hashtable styles = element.getProperties();
							Vector columnName=blColumnName(field);
							changeRenderer(styles, field, columnName);
							break;
						}
					}
				}
			}
	}

	public void undoPivotHeader2(JetRptCTCrossTab crosstab, Vector oldValues)
	{
		boolean isColumn = ((Boolean) oldValues.get(0)).booleanValue();
		int header = ((Integer) oldValues.get(1)).intValue();
		int destHeader = ((Integer) oldValues.get(2)).intValue();
		Vector oldValue = (Vector) oldValues.get(3);
		// The steps run in reverse order. First the insertion at destHeader on the opposite axis
		// is undone, then the saved values go to error for the original axis and header.
		forceRecompile(crosstab, !isColumn, destHeader);
		error(crosstab, isColumn, header, oldValue);

	}

	private Vector formatCrosstab(JetRptCTCrossTab crosstab, boolean isColumn, int source, int destination)
	{
		// formatDataContainerLink reads this back as [source, destination, isColumn, saved
		// vector]. The stored levels are the arguments as passed, before clamping.
		Vector oldValues = new Vector(3);
		oldValues.add(new Integer(source));
		oldValues.add(new Integer(destination));
		oldValues.add(new Boolean(isColumn));
		oldValues.add(new Vector(0));
		int s = source;
		int d = destination;
		if (d == s)
		{
			return oldValues;
		}
		CrosstableInfo crInfo = CrosstableInfo.getCrosstableInfo(crosstab);
		Vector columnInfo = crInfo.getColumnFldInfos();
		Vector rowInfo = crInfo.getRowFldInfos();
		Vector children = crosstab.getChildren();
		int maxLevel = isColumn ? columnInfo.size() : rowInfo.size();
		// Out-of-range levels are clamped to the last header on the axis. If both clamp to the
		// same level nothing moves, and the fourth entry stays an empty vector.
		if (s >= maxLevel)
		{
			s = maxLevel - 1;
		}
		if (d >= maxLevel)
		{
			d = maxLevel - 1;
		}
		if (d == s)
		{
			return oldValues;
		}
		JetRptCTHdDBField theDbField = null;
		for (int i = 0; i < children.size(); i++)
		{
			Object child = children.get(i);
			if ((child instanceof JetRptCTHdDBField))
			{
				JetRptCTHdDBField dbField = (JetRptCTHdDBField) child;
				if (dbField.isXheader.get() == isColumn)
				{
					int level = dbField.depth.get();
					// The field at level s jumps straight to d, and every other field on this axis
					// between them moves one step toward s to close the gap. Each child is visited
					// once and each shift uses the level read before any change, so no field moves
					// twice.
					if (level == s)
					{
						theDbField = dbField;
						dbField.depth.set(d);
					}
					else
					{
						if (dbField != theDbField)
						{
							// Moving up, e.g. s=3 to d=1: the fields at levels 1 and 2 become 2
							// and 3, and the moved field takes level 1.
							if (s > d)
							{
								if (level >= d && level < s)
								{
									dbField.depth.set(level + 1);
								}
							}
							else
							{
								// Moving down, e.g. s=1 to d=3: the fields at levels 2 and 3
								// become 1 and 2, and the moved field takes level 3.
								if (level > s && level <= d)
								{
									dbField.depth.set(level - 1);
								}
							}
						}
					}
				}
			}
		}
		oldValues.set(3, elementAt(crosstab));
		return oldValues;
	}

	private void formatDataContainerLink(JetRptCTCrossTab crosstab, Vector oldValues)
	{
		int source = ((Integer) oldValues.get(0)).intValue();
		int destination = ((Integer) oldValues.get(1)).intValue();
		boolean isColumn = ((Boolean) oldValues.get(2)).booleanValue();
		Vector objVec = (Vector) oldValues.get(3);
        ConditionalFormattingLogic cfl = ObjectLogicFactory.getConditionalFormattingLogic();
		// Source and destination are swapped so the same shift moves the header back. The vector
		// this call returns is not needed here.
		formatCrosstab(crosstab, isColumn, destination, source);

		// Saved entries come in pairs: a component at an even index, then its conditional
		// formatting properties at the next odd index.
		for(int i=0;i<objVec.size();i+=2)
		{
			Object obj = objVec.get(i);
			if(obj instanceof ConditionalFormatable)
			{
				Vector propertys = (Vector)objVec.get(i+1);
				try
				{
					cfl.setConditionalFormatting((ConditionalFormatable)obj,propertys);
				}
				catch (ConditionException e)
				{
					if (JRLog.isError(2))
						JRLog.error(2, e);
				}
			}
		}
		return;
	}

	public Vector moveRow2(JetRptCTCrossTab crosstab, int header, int destHeader)
	{
		return formatCrosstab(crosstab, false, header, destHeader);
	}

	public Vector moveColumn2(JetRptCTCrossTab crosstab, int header, int destHeader)
	{
		return formatCrosstab(crosstab, true, header, destHeader);
	}

	public void undoMoveRow2(JetRptCTCrossTab crosstab, Vector oldValues)
	{
		formatDataContainerLink(crosstab, oldValues);
	}

	public void undoMoveColumn2(JetRptCTCrossTab crosstab, Vector oldValues)
	{
		formatDataContainerLink(crosstab, oldValues);
	}

   public Vector rotateCrosstab2(JetRptCTCrossTab crosstab)
   {
      CrosstableInfo crInfo = CrosstableInfo.getCrosstableInfo(crosstab);
      Vector sumVec = crInfo.getSummaryFldInfos();
      Vector columnInfo = crInfo.getColumnFldInfos();
      Vector rowInfo = crInfo.getRowFldInfos();
      boolean isHor = crInfo.isHorizontal();
      Vector children = crosstab.getChildren();
      int rowSize = rowInfo.size();
      int columnSize = columnInfo.size();
      Vector newCrossCompVec = new Vector(0);
      Vector delCrossCompVec = new Vector(0);
      // New labels are only created when the crosstab already holds at least one label field.
      boolean flag = false;
      for(int i=0;i<children.size();i++)
      {
         Object obj = children.get(i);
         if(obj instanceof JetRptCTHdLabelField)
         {
            flag = true;
            break;
         }
      }
      // When the axes have different numbers of headers, labels are created for each extra level,
      // one per summary. For example, horizontal with 3 row headers, 1 column header and 2
      // summaries: dif is 2, so labels go at depths 3 and 2, two per depth, 4 in all.
      if(rowSize != columnSize && flag)
      {
         if(isHor)
         {
            if(rowSize>columnSize)
            {
               int dif = rowSize-columnSize;
               int depth = rowSize;
               for(int i=0;i<dif;i++)
               {
                  for(int j=0;j<sumVec.size();j++)
                  {
                     JetRptCTHdLabelField label = clearDrillJetFilterExpression(depth,true,j,
                           ((CTSumFldInfo)sumVec.get(j)).get_label());
                     label.height.setUnitValue(1037);
                     label.width.setUnitValue(4800);
                     newCrossCompVec.add(label);
                  }
                  depth-=1;
               }
            }

         }
         else
         {
            if(columnSize>rowSize)
            {
               int dif = columnSize-rowSize;
               int depth = columnSize;
               for(int i=0;i<dif;i++)
               {
                  for(int j=0;j<sumVec.size();j++)
                  {
                     JetRptCTHdLabelField label = clearDrillJetFilterExpression(depth,false,j,
                           ((CTSumFldInfo)sumVec.get(j)).get_label());
                     label.height.setUnitValue(1037);
                     label.width.setUnitValue(4800);
                     newCrossCompVec.add(label);

                  }
                  depth-=1;
               }
            }

         }
      }
      // All sizes were read before this loop, so both the add and the remove decisions use the
      // counts from before rotation. Header fields flip their x-header flag and aggregate cells
      // swap xdepth and ydepth, while labels are only kept or removed.
      for(int i=0;i<children.size();i++)
      {
         Object obj = children.get(i);
         if(obj instanceof JetRptCTHdDBField)
         {
            JetRptCTHdDBField dbField = (JetRptCTHdDBField)obj;
            dbField.isXheader.set(!dbField.isXheader.get());

         }
         else if(obj instanceof JetRptCTHdDBTitleField)
         {
            JetRptCTHdDBTitleField dbField = (JetRptCTHdDBTitleField)obj;
            dbField.isXheader.set(!dbField.isXheader.get());

         }
         else if(obj instanceof JetRptCTHdLabelField)
         {
            JetRptCTHdLabelField label = (JetRptCTHdLabelField)obj;
            if(rowSize != columnSize)
            {
               if(isHor)
               {
                  if(columnSize>rowSize)
                  {
                     int dif = columnSize-rowSize;
                     int depth = columnSize;
                     // Labels on the extra levels are dropped. With 3 column headers and 1 row
                     // header, depths 2 and 3 satisfy depth <= 3 and depth > 1.
                     if(label.depth.get()<=depth && label.depth.get()>depth-dif)
                     {
                        delCrossCompVec.add(label);
                     }
                  }
               }
               else
               {
                  if(rowSize>columnSize)
                  {
                     int dif = rowSize-columnSize;
                     int depth = rowSize;
                     if(label.depth.get()<=depth && label.depth.get()>depth-dif)
                     {
                        delCrossCompVec.add(label);
                     }
                  }
               }
            }
         }
         else if(obj instanceof JetRptCTHdTextField)
         {
            JetRptCTHdTextField dbField = (JetRptCTHdTextField)obj;
            dbField.isXheader.set(!dbField.isXheader.get());
         }
         else if(obj instanceof JetRptCTAggField)
         {
            JetRptCTAggField fld = (JetRptCTAggField)obj;
            int x = fld.xdepth.get();
            int y = fld.ydepth.get();
            fld.xdepth.set(y);
            fld.ydepth.set(x);
         }

      }
      // Empty when no label was added or removed; otherwise [true, added labels] or [false,
      // removed labels]. Both cases cannot occur together, because under the same isHor they need
      // opposite size orders.
      Vector newValues = new Vector(0);
      BasicComponentLogic compLogic = ObjectLogicFactory.getBasicComponentLogic();
      if(newCrossCompVec.size()>0)
      {
         for(int i=0;i<newCrossCompVec.size();i++)
         {
            compLogic.add(crosstab,(JetObject)newCrossCompVec.get(i));
         }
         cloneExpression(crosstab,newCrossCompVec,crosstab.styleList.get());
         newValues.add(new Boolean(true));
         newValues.add(newCrossCompVec);
      }
      else if(delCrossCompVec.size()>0)
      {
         for(int i=0;i<delCrossCompVec.size();i++)
         {
            compLogic.remove((JetObject)delCrossCompVec.get(i));
         }
         newValues.add(new Boolean(false));
         newValues.add(delCrossCompVec);
      }
      add(crosstab);
      return newValues;
   }

	public void undoRotateCrosstab2(JetRptCTCrossTab crosstab, Vector oldValues)
	{
      // Rotating again flips every header flag and swaps each aggregate's depths back, so undo is
      // another rotation.
      if(oldValues.size()==0)
      {
         rotateCrosstab2(crosstab);
         return;
      }

      boolean isAdd = ((Boolean)oldValues.get(0)).booleanValue();
      Vector olds = (Vector) oldValues.get(1);
      if(isAdd)
      {
         rotateCrosstab2(crosstab);
      }
      else
      {
         // The labels the repeated rotation creates are removed, and the label objects deleted
         // earlier are added back, so those same objects return.
         Vector newVec = (Vector)rotateCrosstab2(crosstab).get(1);
         BasicComponentLogic compLogic =
            ObjectLogicFactory.getBasicComponentLogic();
         int i=0;
         for(i=0;i<newVec.size();i++)
         {
            compLogic.remove((JetRptCTHdLabelField)newVec.get(i));
         }
         for(i=0;i<olds.size();i++)
         {
            compLogic.add(crosstab,(JetRptCTHdLabelField)olds.get(i));
         }
      }
	}

   public int getAggFieldSqlType(JetUUniverse u, JetRptCTAggField aggFld,IReport ireport,String id)
   {
      int sqlType = 0;
      DataSetLogic dataSetLogic = ObjectLogicFactory.getDataSetLogic();
      int colNum = aggFld.index.get();
      // The aggregate info is matched on the cell's index.
      JetRptCTAggInfo aggInfo = function((JetRptCTCrossTab) aggFld.getParent(),colNum);
      DataContainerLogic mainLogic = ObjectLogicFactory.getDataContainerLogic();
      DataSet dataSet = mainLogic.getUsedDataSet((JetRptDataContainer)aggFld.getParent());
      int dataType = dataSet.getDataResourceType();
      // With data resource type 0, the id is looked up directly as a column, then the type is
      // adjusted for the aggregate function.
      if(dataType==0)
      {
         sqlType = dataSetLogic.getDataSqlType(u, ireport, dataSet.getDataSourceName(),
               dataSet.getQueryName(), dataSet.getBlName(), dataType, id,
               false);
         sqlType =dataSetLogic.getFuncSqlType(aggInfo.aggFunc.get(),sqlType);
         return sqlType;
      }
      else
      {
         Scope scope = new Scope(ireport,u,dataSet.getDataSourceName(),dataSet.getQueryName(),dataSet.getBlName(),dataType);
         BLNode blNode = scope.getBLNodeByBLQualifyName(id);
         // A measure keeps its own type (the last flag is true) with no function adjustment. Any
         // other node is treated as a DataElementInfo and typed by its mapped column name.
         if (blNode instanceof MeasureInfo)
         {
            sqlType = dataSetLogic.getDataSqlType(u, ireport, dataSet.getDataSourceName(),
                  dataSet.getQueryName(), dataSet.getBlName(), dataType, id,
                  true);
            return sqlType;
         }
         else
         {
            String columnName = ((DataElementInfo)blNode).getRefMappingName();
            sqlType = dataSetLogic.getDataSqlType(u, ireport, dataSet.getDataSourceName(),
                  dataSet.getQueryName(), dataSet.getBlName(), dataType, columnName,
                  false);
            sqlType =dataSetLogic.getFuncSqlType(aggInfo.aggFunc.get(),sqlType);
            return sqlType;
         }

      }
   }

   /**
    * Returns the first aggregate info child whose index equals colNum, or null if none matches.
    */
   private JetRptCTAggInfo  function(JetRptCTCrossTab crosstab,int colNum)
   {
      Vector children = crosstab.getChildren();
      for(int i=0;i<children.size();i++)
      {
         Object obj = children.get(i);
         if(obj instanceof JetRptCTAggInfo)
         {
            JetRptCTAggInfo agginfo = (JetRptCTAggInfo)obj;
            if(agginfo.index.get()==colNum)
            {
               return agginfo;
            }
         }
      }
      return null;
   }

	/**
	 * Returns null when the crosstab has no title object; getTranferedCrosstabInfo passes that
	 * null on.
	 */
	public DisplayFieldInfo getComponentTitleInfo(JetRptCTCrossTab crosstab)
	{
		JetRptTitleTextField titleObj = crosstab.getTitleObject();
		if (titleObj != null)
		{
			DisplayFieldInfo info = ObjectLogicFactory.getSimpleComponentLogic().createFieldInfo(titleObj, null);
			return info;
		}
		else
			return null;
	}

	public CrosstableInfo getCrosstableInfo(JetRptCTCrossTab crosstab)
	{
		return CrosstableInfo.getCrosstableInfo(crosstab);
	}

	public TransferCTInfo getTranferedCrosstabInfo(JetRptCTCrossTab crosstab)
	{
		CrosstableInfo info = CrosstableInfo.getCrosstableInfo(crosstab);
		TransferCTInfo crosstabInfo = new TransferCTInfo(info);
		crosstabInfo.setTitleObjInfo(getComponentTitleInfo(crosstab));
		return crosstabInfo;
	}

}
