package jet.rptengine.creator;

import com.mirevo.util.JRLog;

import java.util.ArrayList;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.controls.JetUnitNumber;
import jet.dataengine.api.DSException;
import jet.dataengine.api.Group;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.datastream.DSTabularCell;
import jet.datastream.JRObjectResult;
import jet.datastream.JRVisiableResult;
import jet.exception.UserException;
import jet.report.JRObjectTemplate;
import jet.report.JetRptObject;
import jet.report.tabular.JetRptTabularCell;
import jet.reportLogic.objectLogic.paragraphLogic.Paragraph;
import jet.rptengine.fakeObj.FakeRecord;
import jet.rptengine.layoutManager.ABSCompManager;
import jet.rptengine.layoutManager.BasicFlowLayoutManager;
import jet.rptengine.layoutManager.FlowPropertyProcessor;
import jet.rptengine.layoutManager.LayoutManager;
import jet.rptengine.layoutManager.RuntimeTabular;
import jet.rptengine.layoutManager.TabularManager;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.util.ReportTools;
import jet.util.JRInterruptedException;

public class TabularCellCreator extends ContainerCreator
{
	/**
	 * timing for trace output
	 */
	long startTime = -1L;
	long endTime = -1L;

	/**
	 * result produced by doLayout
	 */
	DSTabularCell tabularResult = null;

	/**
	 * record of this cell
	 */
	public JRecord record;
	boolean addRecordItemInRecMap = true;
	boolean childrenDone = false;
	/**
	 * RuntimeTabular
	 */
	private RuntimeTabular runtimeTabular = null;

	String recId = "";

	public JRecord parentRecord;
	JetRptTabularCell cell = null;
	
	Group previousGroup = null, tocGroup = null;
	Vector currentResult = null;

	private boolean vAutoSize = true;
	
	public boolean isVAutoSize()
	{
		return vAutoSize;
	}

	public void setVAutoSize(boolean autoSize)
	{
		vAutoSize = autoSize;
	}

	private boolean hAutoSize = false;
	
	public boolean isHAutoSize()
	{
		return hAutoSize;
	}

	public void setHAutoSize(boolean autoSize)
	{
		hAutoSize = autoSize;
	}

	public TabularCellCreator(JetRptTabularCell tabular, ExecuteEnv env)
	{
		this.cell = tabular;
		this.env = env;

		// Vertical reports break cells by height, other reports by width.
		verticalReport = env.isVerticalReport();
	}
	//----------------- Exten From AbstrctCreator --------------------

	private boolean verticalReport = true;
	@Override
	public void init(LayoutManager lm) throws JRScheduleException, JRStopEngineException
	{
		if(JRLog.isTrace(6))
			startTime = System.currentTimeMillis();

		//prepare layoutManager data
		layoutManager = new BasicFlowLayoutManager();
		layoutManager.absManager = new ABSCompManager();
		layoutManager.absManager.setLayoutManager((BasicFlowLayoutManager)layoutManager);

		runtimeTabular = ((TabularManager) lm).getRuntimeTabular();
		stateCode = 3;

		parentRecord = lm.getCurrentRecord();
		childrenDone = false;

		//prepare data
		initData(lm);

		//distribute children
		distributeChildren();

		//we must init it after distributing children !!!
		((BasicFlowLayoutManager)layoutManager).init(cell,env);

        //add TOC info
        env.createTOCNode(lm, layoutManager, cell);

		if(JRLog.isTrace(6))
		{
			endTime = System.currentTimeMillis();
			JRLog.trace(6, 6300022, String.valueOf(endTime - startTime) );
		}
	}

	public void initData(LayoutManager lm) throws JRScheduleException, JRStopEngineException
	{
		//init record first 
			
			//tabular cell INHERITS data set is important!!!!!
			boolean inheritDataSet = ReportTools.getDataContainerLogic(cell).isInheritDataSet(cell);
			
			// The engine's current group is saved so restoreGroup can put it back. Every exit that
			// sets tocGroup must call restoreGroup.
			previousGroup = env.engine.getCurrentGroup();
			tocGroup = env.getGroupTree(cell,false,null,lm);
			if( tocGroup != null )
			{
				env.engine.setCurrentGroup(tocGroup);
				layoutManager.setGroupTree(tocGroup);
			}

            //tabular cell had created record object, so you can get it.
            record = env.getRecord(lm, cell);
	        layoutManager.setCurrentRecord(record);
				
        //when record is from layout manager, so this record is already put in record map and calcuted formula
        if(!inheritDataSet)
        {
			if (record != null) 
			{
				//only put non-fake record in record map
				if(env.engine.isDHTML() && !(record instanceof FakeRecord))
				{
					// The key is the group query id plus the record position. If building it
					// fails, recId keeps its previous value and is still used as the map key.
					try{ recId = env.getGroupQueryId(cell) + "_" + record.getPosition();}catch(JRScheduleException ee){if(JRLog.isError(2))JRLog.error(2,2300002,ee);}		
					
					env.addRecordItemInRecMap(recId, record);
				}
	
				//formulate value for record.
				try 
				{
					env.calculatePLFormula(layoutManager,cell,this);
				}
				catch (JRInterruptedException e)
				{
					if(JRLog.isError(2))
					JRLog.error(2, "get JRInterruptedException ", e);
					throw e;
				}
				catch (Exception se) 
				{
					if(JRLog.isError(2))
					JRLog.error(2,2300003,se);
				}
	
			}
        }

		env.initialFormulaValueStorage(this, lm);
	}

	private void distributeChildren()
	{
		for(int i=0;i<cell.getChildren().size();i++)
		{
			JetRptObject co = (JetRptObject)cell.getChildren().get(i);

			// Suppressed and CLS-denied templates are never laid out. Absolute ones go to the
			// absolute manager and the rest keep their order in unProcessedChildren.
			if(co instanceof JRObjectTemplate)
			{
				JRObjectTemplate template = (JRObjectTemplate)co;
				//skip suppressed objects
				if(env.isSuppressed(template,parentRecord) || (env.isSuppressIfNoRecord(template,parentRecord) && env.isNoRecord()))
					continue;

                if (env.isDenyByCLS(cell, template))
                    continue;
				
				if(FlowPropertyProcessor.isAbsolute(template))
					layoutManager.absManager.add(template);
				else
					unProcessedChildren.add(template);
	
				//if this template is paragraph and it has abs children, we should put it to ABSManager
				if(template.getObjectType() == 262178)
				{
					ArrayList abss = layoutManager.absManager.getABSPosterity((Paragraph)template);
					layoutManager.absManager.add(abss);
				}
			}
			else
				unProcessedChildren.add(co);
		}
        // CLS info for the cell is cleared once its children have been checked.
        env.removeCLSInfo(cell);
	}

	@Override
	public JRVisiableResult doLayout(boolean strict) throws UserException, JRScheduleException, DSException, JRStopEngineException
	{
		//when record = NoRecord and cell's suppressedIfNoRecord is true, then return null;
		if(env!=null && env.isNoRecord() && cell.suppressedIfNoRecords.get())
		{
			stateCode = 0;
			return null;
		}
		
		setUpGroup();

		if(JRLog.isTrace(6))
		{
			startTime = System.currentTimeMillis();
			JRLog.trace(6, 6300023, new Integer(hashCode()) );
		}

		/** left offset of the content */
		int leftOffset = 0, topOffset = 0, horizontalExtra = 0, verticalExtra = 0;
		/** current child object */
		JetRptObject currentChild = null;
		/** whether the DSCell wants to break */
		boolean isBreak = false;

		//packet the current result in DSTabular
		tabularResult = new DSTabularCell();
		//put current recID into result
		tabularResult.setRecID(recId);
		if(currentResult!=null && currentResult.size() > 0)
			for(int j = 0; j < currentResult.size();j++)
				tabularResult.add((JRObjectResult)currentResult.get(j));
		layoutManager.currentResult = tabularResult;
		layoutManager.absManager.setIterateLastTime(isIterateLastTime());

		tabularResult.setTemplate(cell);
		tabularResult.setTemplateIndex((short) cell.getTemplateIndex());

		// border and padding sizes of the cell
		int borderW1 = ((JetUnitNumber)cell.getPropertyByName("border-left-width")).getUnit();
		int borderW2 = ((JetUnitNumber)cell.getPropertyByName("border-right-width")).getUnit();
		int borderH1 = ((JetUnitNumber)cell.getPropertyByName("border-top-width")).getUnit();
		int borderH2 = ((JetUnitNumber)cell.getPropertyByName("border-bottom-width")).getUnit();
		int paddingW1 = ((JetUnitNumber)cell.getPropertyByName("padding-left")).getUnit();
		int paddingW2 = ((JetUnitNumber)cell.getPropertyByName("padding-right")).getUnit();
		int paddingH1 = ((JetUnitNumber)cell.getPropertyByName("padding-top")).getUnit();
		int paddingH2 = ((JetUnitNumber)cell.getPropertyByName("padding-bottom")).getUnit();

		// Offsets are the leading border plus padding. Extras are both sides. Example: borders 1
		// and 1 with paddings 4 and 4 give leftOffset 5 and horizontalExtra 10.
		leftOffset = borderW1 + paddingW1;
		topOffset = borderH1 + paddingH1;
		horizontalExtra = borderW1 + borderW2 + paddingW1 + paddingW2 ;
		verticalExtra = borderH1 + borderH2 + paddingH1 + paddingH2 ;

		int tryCount = 0;
		AbstractCreator creator = null;
		JRLog.trace(6, 6300024, new Integer(leftOffset));
		JRLog.trace(6, 6300025, new Integer(topOffset));
		JRLog.trace(6, 6300026, new Integer(horizontalExtra));
		JRLog.trace(6, 6300027, new Integer(verticalExtra));
		int maxWidth = 0;
		int maxHeight = 0 ;

		maxWidth = layoutManager.spaceManager.getContainerWidth();
		maxHeight = layoutManager.spaceManager.getContainerHeight();

		int curDsHeight = 0;
		int curDsWidth = 0;

		// Height past the container only breaks the cell when child layout managers run
		// vertically, and width past the container only breaks it otherwise, so a cell breaks
		// along one axis only.
		curDsHeight = runtimeTabular.getCurDsCellHeight(cell,maxHeight);
		if(curDsHeight > maxHeight)
		{
			tabularResult.setHeight(maxHeight);
			if(verticalReport)
				isBreak = true;
		}
		else
			tabularResult.setHeight(curDsHeight);

		curDsWidth = runtimeTabular.getCurDsCellWidth(cell,maxWidth);
		if(curDsWidth > maxWidth)
		{
			tabularResult.setWidth(maxWidth);
			if(!verticalReport)
				isBreak = true;
		}
		else
			tabularResult.setWidth(curDsWidth);

		//if we have been stopped.
		if(isStopped())
			informeChildrenStop();

		//-----------------------------------------------------------------------
		if(childrenDone || (unProcessedChildren.size() == 0 && ((BasicFlowLayoutManager)layoutManager).breakChildCreatorEnd() ))
		{
			childrenDone = true;
		}
		//-----------------------------------------------------------------------

		if (!childrenDone)
		{
			//test if afterCreator should do now
			if(!((BasicFlowLayoutManager) layoutManager).processChildCreator())
			{
				 while (unProcessedChildren.size() > 0)
				 {
					// tryCount 1 means the last child asked for a retry (state 4): the same child
					// and creator are reused rather than fetched again.
					if (tryCount == 0)
					{
						currentChild = (JetRptObject)unProcessedChildren.get(0);
					}

					if (currentChild instanceof JRObjectTemplate)
					{
						if (tryCount == 0)
						{
							creator = CreatorFactory.getCreator((JRObjectTemplate)currentChild, env);
						}

						creator.init(layoutManager);
						if( creator instanceof ContainerCreator )
						{
							//take position
							int[] availableSpace = ((BasicFlowLayoutManager) layoutManager).getContainerPosition((JRObjectTemplate)currentChild);
							if( availableSpace == null )
							{
								isBreak = true;
								break;
							}
							//(leftPos,topPos,rightPos,bottomPos);
							creator.layoutManager.setAvailableSpace(availableSpace[0],availableSpace[1],availableSpace[2],availableSpace[3]);
							
							JRVisiableResult result = null;

							try
							{
								// Object type 71 gets possible-max limits before layout: an
								// autosizing axis gets this cell's possible maximum minus its
								// border and padding extra, a fixed axis gets the span of the
								// space just taken. Example: possible max height 500 with
								// verticalExtra 12 gives 488.
								if(((JRObjectTemplate)currentChild).getObjectType() == 71)
								{
									if( isVAutoSize() )
									{
										if( isHAutoSize() )
										{
											creator.setPossibleMaxHeight( getPossibleMaxHeight() - verticalExtra);
											creator.setPossibleMaxWidth( getPossibleMaxWidth() - horizontalExtra);
										}else
										{
											creator.setPossibleMaxHeight( getPossibleMaxHeight() - verticalExtra);
											creator.setPossibleMaxWidth(availableSpace[2]-availableSpace[0]);
										}
									}else
									{
										if( isHAutoSize() )
										{
											creator.setPossibleMaxHeight( availableSpace[3]-availableSpace[1] );
											creator.setPossibleMaxWidth( getPossibleMaxWidth() - horizontalExtra);
										}else
										{
											creator.setPossibleMaxHeight( availableSpace[3]-availableSpace[1] );
											creator.setPossibleMaxWidth( availableSpace[2]-availableSpace[0] );
										}										
									}
								}

								creator.setIterateLastTime(isIterateLastTime());
								result = creator.doLayout(strict);
							}
							catch (JRInterruptedException e)
							{
								if(JRLog.isError(2))
								JRLog.error(2, "get JRInterruptedException ", e);
								throw e;
							}	
							catch (Exception e)
							{
								env.getRptListener().noteError(Thread.currentThread(),e,0,e.getMessage());
								unProcessedChildren.remove(0);
								if(JRLog.isError(3))
								JRLog.error(3, 3300003, currentChild.getInstName(), e);
								//current child creator is in error
								creator = null;
								tryCount = 0;
								continue;
							}

							//if it is final iterate, then remove first child
							if(strict && creator.getStateCode() == 3)
							{
								unProcessedChildren.remove(0);
								layoutManager.addChildLM(creator);
								restoreGroup();
								return null;
							}
							tryCount = 0;

							//add into currentResult
							if (result != null)
								layoutManager.currentResult.add(result);

							// If giving empty result, just ignore it and continue searching 
							if(creator.getStateCode() == 0)
							{
								unProcessedChildren.remove(0);
								layoutManager.rollback(result);
								continue;
							}
							if (creator.getStateCode() == 3)
							{
								unProcessedChildren.remove(0);
								layoutManager.addChildLM(creator);
								isBreak = true;
								break;
							}
							// if it was the last child, roll back all space, otherwise break
							else
								if (creator.getStateCode() == 2)
								{
									unProcessedChildren.remove(0);
									if (unProcessedChildren.size() == 0)
									{
										layoutManager.rollbackAllSpace();
									}
									else
									{
										isBreak = true;
										break;
									}
								}
								// roll back and retry the same child
								else
									if (creator.getStateCode() == 4)
									{
										layoutManager.rollback(result);
										tryCount = 1;
									}
						}
						else
						{
							// Non-container children are removed before layout, so one that does
							// not fit is not retried by this cell.
							unProcessedChildren.remove(0);
							JRVisiableResult result = creator.doLayout(strict);
							if(result != null)
								if(! layoutManager.add(result))
								{
									isBreak = true;
									break;
								}
						}
					}
					else
						unProcessedChildren.remove(0);
				}// end while
			}//end if PageBreak or AfterCreator
			else
				isBreak = true;
		}

		/**
		 * All Absolute children should be layouted in any way. Because all
		 * Absolute children should be processed before return to parent.
		 */
		if(! layoutManager.absManager.isFinished())
			layoutManager.breaking(strict);

		if(!isBreak && layoutManager.absManager.isFinished())
		{
			stateCode = 0;
		}
		else
		{
			stateCode = 3;

			// In strict mode the results laid out so far are kept in currentResult and copied into
			// the next DSTabularCell, and the group is restored before the early return.
			if(strict)
			{
				restoreGroup();
				currentResult = layoutManager.currentResult.getChildren();
				return null;
			}

			currentResult = null;
		}
		
		//cell autosize
		if( isVAutoSize() || isHAutoSize())
		{
			int[] maxAutoBox = layoutManager.spaceManager.getMaxBox();
			int maxAutoHeight = verticalExtra + maxAutoBox[1]; 
			int maxAutoWidth = horizontalExtra + maxAutoBox[0];
			
			//re-setup width/height here
			if( maxAutoWidth > tabularResult.getWidth() )
				tabularResult.setWidth(maxAutoWidth);

			if( maxAutoHeight > tabularResult.getHeight() )
				tabularResult.setHeight(maxAutoHeight);				
		}

		//if current tabular cell is break, we should set dscell's width/height comply with the container
		if( isBreak || (!layoutManager.absManager.isFinished()) )
		{
			if( verticalReport )
				tabularResult.setHeight(maxHeight + verticalExtra);
			else
				tabularResult.setWidth(maxWidth + horizontalExtra);
		}

		//put TOC Info into result
        env.setTOCNodeInfo(layoutManager, tabularResult, parentRecord);

		//put formulate value in record map
        env.prepareFormulaValue(this, tabularResult, parentRecord);

		if(JRLog.isTrace(6))
		{
			JRLog.trace(6, 6300028, new Integer(hashCode()) );
			endTime = System.currentTimeMillis();
			JRLog.trace(6, 6300029, String.valueOf(endTime - startTime));
		}

		restoreGroup();
		return tabularResult;
	}

	private void setUpGroup()
	{
		if(tocGroup != null)
			env.engine.setCurrentGroup(tocGroup);
	}

	private void restoreGroup()
	{
		if(tocGroup != null)
			env.engine.setCurrentGroup(previousGroup);		
	}

	@Override
	protected void informeChildrenStop()
	{
	}

	@Override
	public JRObjectTemplate getTemplate() 
	{
		return cell;
	}
}
