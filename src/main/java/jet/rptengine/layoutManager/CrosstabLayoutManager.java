/*
 * Lays out a crosstab one block at a time over repeated calls of createJRObjectResult. On the
 * first call no layout machine is held, so the creator builds the crosstab. If that result has no
 * children, the creator's JDSCrossTab is kept and the first block is split off at the space
 * manager's position. Later calls reuse that machine to split the next row or column block into
 * the current space, carrying usedHeight, startY, lastColBlock and pendingNewSpace between calls.
 * Breaked and widthBreaked tell the caller whether more blocks follow, and a null return with
 * needNewSpace set asks for a new space before the next call.
 */
package jet.rptengine.layoutManager;

import com.mirevo.util.JRLog;

import java.util.Vector;

import jet.JRStopEngineException;
import jet.controls.JetObject;
import jet.controls.JetUnitNumber;
import jet.dataengine.api.Group;
import jet.datastream.DSCrossTab;
import jet.exception.UserException;
import jet.report.JetRptCTAggInfo;
import jet.report.JetRptCTCrossTab;
import jet.report.JetRptDBField;
import jet.report.JetRptDataContainer;
import jet.rptengine.JCrossTabCreater;
import jet.rptengine.JDSCrossTab;
import jet.rptengine.JReportEngine;

public class CrosstabLayoutManager extends BasicFlowLayoutManager
{
	//Define a crossTab.
	private DSCrossTab crossTab;
	//Define Breaked attribute.
	private boolean Breaked = true;
	/**
	 * Set when every row of the current column block is placed but column blocks remain, and two
	 * copies of this block plus the block gap still fit in the space.
	 */
	private boolean widthBreaked = false;
	private boolean contains;

	/**
	 * Holds the split state between calls; null means the next call starts a new crosstab through
	 * the creator.
	 */
	private JDSCrossTab layoutMachine; //used to implement layout.
	/**
	 * Column block position last read from the layout machine; compared with expCol to find the
	 * last block.
	 */
	private int currentColBlockIndex = 0;
	private int currentRowBlockIndex = 0;
	/**
	 * Expanded column count from the layout machine, read on the first call.
	 */
	private int expCol = 0;
	/**
	 * Height already taken in the current space by earlier row blocks of the same column block;
	 * passed to the machine's blockSplit.
	 */
	private int usedHeight = 0;

	/**
	 * When set, continued blocks start at the space manager's X instead of 0.
	 */
	private boolean absolute = false;
	private boolean lastColBlock = false;

	private boolean dhtml;

	private boolean logicModeSplit;
	private boolean needNewSpace;

	private LayoutManager parentManager;
	private Group groupTree;

	/**
	 * Set after a null return that asked for new space; the next call keeps the earlier startY and
	 * restarts usedHeight at 0.
	 */
	private boolean pendingNewSpace;

	private int startY = 0;
	/**
	 * Usable width fixed on the first call; in absolute mode the width is narrowed by X only when
	 * at least this much remains.
	 */
	private int expWidth = 0;
    /**
     * Y given through setAddedY; -1 means none was given.
     */
    private int addedY = -1;
    /**
     * Set when the next block is stacked below the previous one because startY was 0 or the
     * template's own Y.
     */
    private boolean callAgain = false;

    /**
     * With this set and a forced build reported by the machine, the first call stores the flag on
     * the machine and returns null.
     */
    private boolean bPrep = false;

    /**
     * <code> CrosstabLayoutManager </code> implements the flow layout style.
     */
	public CrosstabLayoutManager()
	{
	}


	/**
	 * Lays out the next part of the crosstab and returns it, or null if nothing is placed.
	 * @param crosstabTemplate
	 * @param creator
	 * @return
	 */
	public DSCrossTab createJRObjectResult(JReportEngine engine, JetRptCTCrossTab crosstabTemplate,
										   JCrossTabCreater creator) throws UserException, JRStopEngineException
	{
		// The template's own Y, used later to tell whether startY still sits at the crosstab's
		// starting position.
		int tempY = ((Integer)crosstabTemplate.getPropertyByName("Y").getObject()).intValue();

		// Column-level security: deny-all, or any child DB field or aggregate whose field is
		// denied, hides the whole crosstab, returning null with Breaked false.
		if(engine.getDoCLS(crosstabTemplate))
		{
			Object templateElement;
			if(engine.getIsDenyAll(crosstabTemplate)==true) // deny all
			{
				this.Breaked = false;
				return null;
			}
			else // not deny all
			{
               for(int i=0;i<crosstabTemplate.getChildren().size();i++)
               {
                   templateElement = (JetObject) crosstabTemplate.getChildren().elementAt(i);
                   if(templateElement instanceof JetRptDBField)
                   {
                       String field = ((JetRptDBField)templateElement).runtimeColumnName.get();
                       if(engine.getDeniedFlds(crosstabTemplate).contains(field))
                       {
                           this.Breaked = false;
                           return null;
                       }
                   }
                   else if(templateElement instanceof JetRptCTAggInfo)
                   {
                       String field = ((JetRptCTAggInfo)templateElement).field.get();
                       if(engine.getDeniedFlds(crosstabTemplate).contains(field))
                       {
                           this.Breaked = false;
                           return null;
                       }
                   }
               }
			}
		}
		/*------------------------------ get the itemsPerRowBlock and itemsPerColBlock information.----------------------*/
		int expRow = 0;
		int itemsPerRowBlock = 0;
		int itemsPerColBlock = 0;
		// These locals shadow the fields of the same names; only writes through this reach the
		// fields.
		int currentRowBlockIndex = 0; //index start from 1.
		int currentColBlockIndex = 0;
		int totalRowBlockNum = 0;
		int totalColBlockNum = 0;
		// In logic split mode the block sizes and the chosen block come from the template; a set
		// 0-based index becomes 1-based, while -1 stays and blockSplit turns it into 1.
		if(logicModeSplit)
		{
			itemsPerRowBlock = crosstabTemplate.itemsPerRowBlock.get();
			itemsPerColBlock = crosstabTemplate.itemsPerColBlock.get();
			currentRowBlockIndex = crosstabTemplate.currentRowBlockIndex.get();
			currentColBlockIndex = crosstabTemplate.currentColBlockIndex.get();
			if(currentRowBlockIndex != -1) // if set para, the index start from 0.
			{
				currentRowBlockIndex++;
			}
			if(currentColBlockIndex != -1)
			{
				currentColBlockIndex++;
			}
		}
		int[] position = null;
		/*--------------------------------business logic.----------------------------------------*/
		if(layoutMachine == null)
		{
			this.callAgain = false;
			addedY = -1;
			lastColBlock = false;

			// The parent's left border is added only to a bounded width, since adding to
			// Integer.MAX_VALUE would wrap to a negative value and trip the check below.
			int win = spaceManager.getContainerWidth();
			if (win != Integer.MAX_VALUE)
				win += this.getBorderLeftWidth(crosstabTemplate);
			expWidth = win;
			creator.setUseableWidth(win);
			// With no width nothing is placed: the error is logged and null returned without
			// touching Breaked.
			if(win<=0)
			{
				if (JRLog.isError(2))
					JRLog.error(2, 2300009);
				return null;
			}
            int startX = spaceManager.getX();
            startY = spaceManager.getY();
            int maxY = spaceManager.getContainerHeight();
			creator.setUseableHeight(maxY);
			creator.setLogicMode(logicModeSplit);
			creator.setNeedNewSpace(needNewSpace);
            crossTab = (DSCrossTab) creator.createJRObjectResult(engine, crosstabTemplate, currentRecord);

			// A null or childless result means the layout machine must split the crosstab;
			// otherwise the creator's crosstab is returned whole and Breaked is cleared.
			if (crossTab == null || crossTab.getChildren().size() == 0){
				layoutMachine = creator.getJDSCrossTab();
				// layoutMachine is already set here, so the next call takes the continuation
				// branch.
				if (bPrep && layoutMachine.isForceBuild()) {
					layoutMachine.setBPrep(bPrep);
					return null;
				}
				if (dhtml)
					layoutMachine.setDhtml(true);
				expCol = layoutMachine.getExpCol();
				// Logic split mode places only the chosen block, so width is unbounded and the
				// offsets come from blockSplit; position[2] and position[3] are the per-block item
				// counts.
				if (this.logicModeSplit) { // to get expand row.
					expRow = layoutMachine.getExpRow();
					layoutMachine.setLogicMode(true);
					layoutMachine.setUseableWidth(Integer.MAX_VALUE);
					position = this.blockSplit(expRow, itemsPerRowBlock, itemsPerColBlock, currentRowBlockIndex, currentColBlockIndex);
					// position[0] is the rowOffset; position[1] is the colOffset.
					int rowOffset = (position[0] != 0)? position[0]: 0;
					int colOffset = (position[1] != 0)? position[1]: 0;
					this.currentColBlockIndex = colOffset;
					layoutMachine.setColPositionOfBlock(colOffset);
					layoutMachine.setYHeaderAndBodyPosition(rowOffset);
					layoutMachine.setNavigatorRowNum(position[2]);
					layoutMachine.setNavigatorColNum(position[3]);
					layoutMachine.buildBlocks();
				}
				// colPositionBlock is the index will be shown.
				this.currentColBlockIndex = layoutMachine.getColPositionOfBlock();

				// need new space. set pendingNewSpace and return.
				if (layoutMachine.isNeedNewSpace())
				{
					needNewSpace = true;
					pendingNewSpace = true;
					return null;
				}
				else
				{
					pendingNewSpace = false;
					needNewSpace = false;
				}
				// The first block starts at the space manager's X and Y with no height used yet.
				layoutMachine.blockSplit(startX, startY, 0, false);
				// get the block collection
				Vector blocks = layoutMachine.getSplittedParts();
				if (blocks.size() != 0)
				{
					// get crosstab.
					crossTab = (DSCrossTab) blocks.remove(0);
					usedHeight = crossTab.getHeight() ;

					// check if all row and column blocks processed
					if(this.currentColBlockIndex == expCol && layoutMachine.getYHeaderAndBodyPosition() == layoutMachine.getExpRow()){
						Breaked = false;//last block
					}else{
						Breaked = true;
					}
				}
			}
			else
			{
				Breaked = false;
			}
			// if position = expCol, this block is the last colblock
			if (layoutMachine != null && layoutMachine.getColPositionOfBlock() == expCol)
				lastColBlock = true;
			// Rows are done while column blocks remain, so the next column block may follow in
			// this space.
			if (layoutMachine != null && layoutMachine.getYHeaderAndBodyPosition() == layoutMachine.getExpRow() && !lastColBlock)
				widthBreaked  = true;
			// if can wrap and greater maxY, make Breaked true.
			if (widthBreaked && (crossTab.getY() + crossTab.getHeight() * 2 + crossTab.getBlockGap() > maxY + startY))
			{
				widthBreaked = false;
				Breaked = true;
			}
		}
		else
		{
			// current block is the last block, do nothing.
			if (layoutMachine.getColPositionOfBlock() >= expCol &&
				layoutMachine.getYHeaderAndBodyPosition() >= layoutMachine.getExpRow())
			{
				// Dropping the machine makes a further call start over through the creator.
				layoutMachine = null;
				Breaked = false;
			}
			else{
			widthBreaked = false; //initial value
			// nextblock.
			layoutMachine.setBPrep(bPrep);
			if(logicModeSplit)//enter the block selected
			{
				// Logic split mode selects the template's block again on each call.
				position = this.blockSplit(expRow, itemsPerRowBlock, itemsPerColBlock, currentRowBlockIndex, currentColBlockIndex);
				int rowOffset = (position[0] != 0)? position[0]: 0;
				int colOffset = (position[1] != 0)? position[1]: 0;
				this.currentColBlockIndex = colOffset;
				layoutMachine.setColPositionOfBlock(colOffset);
				layoutMachine.setYHeaderAndBodyPosition(rowOffset);
				layoutMachine.buildBlocks();
			}

			int availableHeight;
			// Unlike the first call, the parent's left border is not added to this width.
			int availableWidth = spaceManager.getContainerWidth();
			layoutMachine.setUseableWidth(availableWidth);
			if(availableWidth <= 0)
			{
				if (JRLog.isError(2))
					JRLog.error(2, 2300009);
				return null;
			}
			int X = 0;
			if(absolute)
			{
				X = spaceManager.getX();
				if (availableWidth - X >= expWidth)
					layoutMachine.setUseableWidth(availableWidth-X);
			}
			// After a new-space request the earlier startY is kept and usedHeight restarts at 0.
			if (!pendingNewSpace)
			{
				startY = spaceManager.getY();
			}
			else
			{
				usedHeight = 0;
				pendingNewSpace = false;
			}
			availableHeight = spaceManager.getContainerHeight();

            // A startY other than 0 or the template's Y is moved down to addedY when at or above
            // it; otherwise the previous block's Y, height and gap come off the available height
            // and startY moves past them, e.g. 500 with Y 10, height 200 and gap 20 leaves 270 and
            // moves startY by 230.
            if (addedY != -1)
            {
                if (startY != 0 && startY != tempY)
                {
                    if (startY > addedY)
                        ;
                    else if (startY <= addedY)
                        startY = addedY;
                }
                else if (startY == 0 || startY == tempY)
                {
                    availableHeight = availableHeight - crossTab.getHeight() - crossTab.getBlockGap()-crossTab.getY();
                    callAgain = true;
                    // No room below the previous block: report a break and place nothing.
                    if (availableHeight < 0)
                    {
                        Breaked = true;
                        return null;
                    }
                    startY = startY + crossTab.getHeight() + crossTab.getBlockGap()+crossTab.getY();
                }
            }
			layoutMachine.setUseableHeight(availableHeight);

			// condition of next colBlock is that current block is not last block and the colblock is expand to 0.
			if((!logicModeSplit) && (layoutMachine.getYHeaderAndBodyPosition() >= layoutMachine.getExpRow()) && !lastColBlock)
			{
				layoutMachine.setYHeaderAndBodyPosition(0);
				this.currentColBlockIndex = layoutMachine.getColPositionOfBlock();
				try{
					usedHeight = 0;
					layoutMachine.setNeedNewSpace(needNewSpace);
					layoutMachine.buildBlocks();

					// need new space. set pendingNewSpace and return.
					if (layoutMachine.isNeedNewSpace())
					{
						needNewSpace = true;
						pendingNewSpace = true;
						return null;
					}
					else
					{
						pendingNewSpace = false;
						needNewSpace = false;
					}

					layoutMachine.setXHeaderPosition(0);
					 }catch(UserException e){
						 throw new UserException(300014);
					 }

            }

				 if(layoutMachine.getColPositionOfBlock() == expCol)// if the new block is the last block, Breaked is false.
				 {
					lastColBlock = true;
				 }
				 // Row position 0 means a new column block begins, so no earlier height counts.
				 if(layoutMachine.getYHeaderAndBodyPosition() == 0){
				 	usedHeight = 0;
				 }
				layoutMachine.blockSplit(X, startY, usedHeight, false);

				// get the block collection
				Vector blocks = layoutMachine.getSplittedParts();
				if (blocks.size() != 0)
				{
					// get crosstab.
					crossTab = (DSCrossTab) blocks.remove(0);
					// process case when XHdHeight != 0.
					int XHdWidth = 0;
					// When isRepeatRowHeader is true and height is already used, usedHeight grows
					// by the block height less getXhdHeight, held in XHdWidth.
					if(layoutMachine.isRepeatRowHeader() && usedHeight != 0)
						XHdWidth = layoutMachine.getXhdHeight();
					usedHeight = usedHeight + crossTab.getHeight() - XHdWidth;

					this.currentColBlockIndex = layoutMachine.getColPositionOfBlock();
				}
				// process the case only split rows.
				if(layoutMachine.getYHeaderAndBodyPosition() == layoutMachine.getExpRow() && lastColBlock)
				{
					layoutMachine = null;
					this.Breaked = false;
				}
				if (layoutMachine != null && layoutMachine.getYHeaderAndBodyPosition() == layoutMachine.getExpRow() && !lastColBlock)
				{
					widthBreaked  = true;
				}
				// For widthBreaked is true, but blocks.size() = 0, crossTab is the one from last time
				if (widthBreaked && (crossTab.getY() + crossTab.getHeight() * 2 + crossTab.getBlockGap() > availableHeight + startY))
				{
					widthBreaked = false;
					Breaked = true;
				}

			}
		}
		// Logic split mode returns just the chosen block, so neither break flag is reported.
		if (logicModeSplit)
		{
			Breaked = false;
			widthBreaked = false;
		}

		// for totalRowBlockNum and totalColBlockNum.
		if(logicModeSplit && crossTab != null && position != null){
			crossTab.setTotalRowBlockNum(position[4]);
			crossTab.setTotalColBlockNum(position[5]);
		}
		// An orphan header in the machine cancels widthBreaked.
		if(layoutMachine != null && layoutMachine.isOrphanHeader() && widthBreaked)
			widthBreaked = false;

		return crossTab;
	}
/*---------------------------------------------------------------------------------------*/
	private int getBorderLeftWidth(JetRptCTCrossTab crosstabTemplate){
		JetRptDataContainer parent = (JetRptDataContainer) crosstabTemplate.getParent();

		JetUnitNumber bWidth = (JetUnitNumber) parent.getPropertyByName("border-left-width");
		if (bWidth != null)
			return bWidth.getUnit();
		return 0;
	}

	/**
	 * To check whether the component is breaked.
	 */
	public boolean isBreaked()
	{
		return this.Breaked;
	}

	public void setBreaked(boolean breaked)
	{
		this.Breaked = breaked;
	}

	// set dhtml flag so that this block can be set export mode.
	public void setDhtml(boolean dhtml)
	{
		this.dhtml = dhtml;
	}

	/**
	 * split the crosstab according to the system parameters: itemsPerRowBlock and itemsPerColBlock.
	 * return an array [rowBlockOffset, colBlockOffset, calItemsPerRowBlock, calItemsPerColBlock,
	 * totalRowBlocks, totalColBlocks].
	 */
	private int[] blockSplit(int exprowNum, int itemsPerRowBlock, int itemsPerColBlock,
								int currentRowBlockIndex, int currentColBlockIndex){

		boolean rowDefaultRows = false;
		boolean colDefaultCols = false;
		int calItemsPerRowBlock = 0;
		int calItemsPerColBlock = 0;
		int rowOffset = 0;
		int colOffet = 0;
		int[] result = new int[6];
		int totalRowBlocks = 0;
		int totalColBlocks = 0;
		// A size of -1 means one block covering the whole axis.
		if(itemsPerRowBlock == -1) {
			itemsPerRowBlock = exprowNum;
			rowDefaultRows = true;
		}

		if(itemsPerColBlock == -1) {
			itemsPerColBlock = expCol;
			colDefaultCols = true;
		}

		// the calc row number should be less than the expanded row number.
		if(itemsPerRowBlock > exprowNum)
			 itemsPerRowBlock = exprowNum;

		if(itemsPerColBlock > expCol)
			itemsPerColBlock = expCol;

		// A size that is zero or negative becomes 1, so the divisions below have a
		// positive divisor.
		if(itemsPerRowBlock <= 0 || exprowNum == 0)
			itemsPerRowBlock = 1;

		if(itemsPerColBlock <= 0 || expCol == 0)
			itemsPerColBlock = 1;

		// Ceiling division: 10 rows in blocks of 3 give 4 row blocks.
		if(exprowNum % itemsPerRowBlock == 0)
			totalRowBlocks = exprowNum / itemsPerRowBlock;
		else
			totalRowBlocks = (exprowNum/itemsPerRowBlock) + 1;

		if(expCol % itemsPerColBlock == 0)
			totalColBlocks = expCol / itemsPerColBlock;
		else
			totalColBlocks = (expCol/itemsPerColBlock) + 1;

		//if over max block, set the last block.
		//here the index is start from 1.
		if(currentRowBlockIndex <= 0)
			currentRowBlockIndex = 1;
		if(currentColBlockIndex <= 0)
			currentColBlockIndex = 1;

		// An index past the end selects the last block: index 6 with 4 blocks of 3 becomes 4, so
		// rowOffset is 3 × 3 = 9.
		if(currentRowBlockIndex > totalRowBlocks)
			currentRowBlockIndex = totalRowBlocks;
		if(currentColBlockIndex > totalColBlocks)
			currentColBlockIndex = totalColBlocks;

		calItemsPerRowBlock = itemsPerRowBlock;
		calItemsPerColBlock = itemsPerColBlock;
		rowOffset = itemsPerRowBlock * (currentRowBlockIndex-1);
		colOffet = itemsPerColBlock * (currentColBlockIndex-1);

		result[0] = rowOffset;
		result[1] = colOffet;
		result[2] = calItemsPerRowBlock;
		result[3] = calItemsPerColBlock;
		result[4] = totalRowBlocks; // to save the total row block number and col block number.
		result[5] = totalColBlocks;

		return result;
	}

	public void setLogicModeSplit(boolean logicMode)
	{
		this.logicModeSplit = logicMode;
	}

	public void setParentManager(LayoutManager parent)
	{
		this.parentManager = parent;
	}

	@Override
	public LayoutManager getParent()
	{
		return this.parentManager;
	}

	@Override
	public Group getGroupTree()
	{
		return groupTree;
	}

	@Override
	public void setGroupTree(Group groupTree)
	{
		this.groupTree = groupTree;
	}

	/**
	 * A non-null machine makes the next createJRObjectResult continue from it instead of calling
	 * the creator.
	 */
	public void setLayoutMachine(JDSCrossTab j)
	{
		this.layoutMachine = j;
	}

	public boolean isWidthBreaked()
	{
		return widthBreaked;
	}

	public boolean isNeedNewSpace()
    {
    	return needNewSpace;
    }

	public void setNeedNewSpace(boolean b)
	{
		needNewSpace = b;
	}

    /**
     * Passing -1 turns the addedY handling in createJRObjectResult off.
     */
    public void setAddedY(int addedY) {
        this.addedY = addedY;
    }

    public boolean isCallAgain() {
        return callAgain;
    }

    public void setAbsolute(boolean b)
	{
		absolute = b;
	}

    public void setBPrep(boolean bPrep) {
        this.bPrep = bPrep;
    }
}
