package jet.table;

import com.mirevo.util.JRLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.connect.DbBit;
import jet.connect.DbNumber;
import jet.controls.JetBoolean;
import jet.controls.JetNumber;
import jet.dataengine.api.DSException;
import jet.dataengine.api.Group;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.groupengine.GroupEnd;
import jet.datastream.DSGroup;
import jet.datastream.DSTableCell;
import jet.datastream.DSTemplatible;
import jet.datastream.TOCNode;
import jet.formula.JavaFormula;
import jet.report.JetRptObject;
import jet.report.JetRptSubLink;
import jet.report.specialFunc.SpecialFunction;
import jet.report.table.JetRptNewTable;
import jet.report.table.JetRptTableDetail;
import jet.report.table.JetRptTableFooter;
import jet.report.table.JetRptTableGroup;
import jet.report.table.JetRptTableGroupFooter;
import jet.report.table.JetRptTableGroupHeader;
import jet.report.table.JetRptTableHeader;
import jet.report.table.JetRptTableRowObject;
import jet.reportset.JetRptReport;
import jet.rptengine.JCommunicator;
import jet.rptengine.JSubLinkContainer;
import jet.rptengine.JSubReportEngine;
import jet.rptengine.creator.ExecuteEnv;
import jet.rptengine.util.RunTimeTools;
import jet.rptservice.api.exception.JRScheduleException;
import jet.util.JRInterruptedException;

/**
 * Organizes the rows of a table section into a stream of row infos and
 * group markers.
 *
 * <p>In logic page mode the requested block of the group tree is built at
 * once by {@link #organize()}. Otherwise rows are produced on demand by
 * {@link #getRowInfo()}, which walks the group tree with a stack of group
 * infos and a parallel stack of TOC nodes.</p>
 */
public class OrganizeData {
	// blockLimit value meaning that fillRows() does not stop after a number of records
	public static final int MAXSIZE = -2;
	// maximum number of records added by one fillRows() call, MAXSIZE for no limit
	private int blockLimit = 1;

	// number of records added since fillRows() last stopped at blockLimit
	private int cursor = 0;

	// record already fetched but not yet added when fillRows() stopped at
	// blockLimit; the next call resumes with it instead of fetching a new one
	private JRecord pendingRecord;

	// row infos and group markers waiting to be returned by getRowInfo()
	private List rowQueue;

	// group infos from the root group down to the group being processed
	private Stack groupInfoStack = new Stack();

	// TOC nodes parallel to groupInfoStack, so child nodes are attached to
	// the node of their parent group
	private Stack nodeStack = new Stack();

	// true once the whole group tree has been traversed
	private boolean allGroupsDone = false;

	// set when a control filter involves the table; the last sub group of a
	// group is then marked active
	private boolean useGroupValue = false;

	private JetRptNewTable table;
	private Group rootGroup; //groupTree
	private TOCNode tocRoot; //toc Tree
	private TOCNode currentParentNode;   // set before addRow to assign TOC node
	private JRecord tableRecord;   //used for eval formula
	private ExecuteEnv env;
	private TableDataOperator dataOperator;
	private ExecuteEnv subEnv;
	private JCommunicator communicator;
	private int subIdx;           //the index of the table in the communicator
	private int groupDepth;
	private int blockIndex;
	private int setIndex;
	private int totalBlockNum;  //number of blocks of the root group, -1 when no block index is set
	private int anchorCounter;            //for TOC Node
	private boolean emptyTable;
	private boolean horizontal;
	private List records;
	private int groupRootIdx;
	private boolean inlinePanel;
	private JRecord cellRecord;

	public OrganizeData(JetRptNewTable table, ExecuteEnv env) {
		this.table = table;
		this.env = env;
	}

	public void ini(JRecord cellRecord, JavaFormula formula) throws JRStopEngineException, JRScheduleException {
		// Creates the queues, stacks and TOC root, fetches the group tree of
		// the table and prepares the data operator with the formula.

		this.cellRecord = cellRecord;
		records = new ArrayList();
		tocRoot = new TOCNode();
		rowQueue = new ArrayList();
		horizontal = table.horizontal.get();
		inlinePanel = !table.getInlinePanels().isEmpty();
		emptyTable = false;
		groupDepth = 0;
		setIndex = 0;
		totalBlockNum = -1;
		tocRoot.setAnchor(nextAnchor());

		communicator = (JCommunicator) env.engine.getCommunicator();       //get JCommunicator
		String instName = JetRptReport.getReport(table).getRuntimeReportAlias() + "__" + table.getInstName();
		table.runTimeInstName.set(instName);
		communicator.initSectionObject(env.engine, table, instName);
		subIdx = communicator.getSubIdx(table);                        //get the index of sublink

		fetchSubReport();
		if (rootGroup != null) {
			try {
				if (rootGroup.getDbBuffer() != null)
					this.tableRecord = rootGroup.getDbBuffer().createRecord();
			} catch (DSException e) {
				if (JRLog.isError(2)) {
					JRLog.error(2, e);
				}

			}
			dataOperator.preinitAndRun(formula);
		}

		if (env.engine.isDHTML && rootGroup != null) {
			int queryId = env.engine.getQueryId(this.table);
			groupRootIdx = env.engine.getQueryIndex(this.table, queryId);
		}
	}


	public int getGroupRootIdx() {
		return groupRootIdx;
	}

	public int getSetIndex() {
		return setIndex;
	}

	public int getTotalBlockNum() {
		return totalBlockNum;
	}

	public boolean hasNullGroupTree() {
		return rootGroup == null;
	}

	public void organize() {
		// Pushes the root group info onto the stacks. In logic page mode the
		// block is built here; otherwise rows are fetched later by getRowInfo().
		if (table != null) {
			TableGroupInfo info;
			// No sub report index: unless the empty table is suppressed, a fake group tree and
			// record are used so the table still renders its header and footer rows, and it counts
			// as empty.
			if (subIdx == -1) {
				boolean suppress = env.isSuppressEmpty(table, cellRecord);
				if (suppress) {
					emptyTable = true;
					return;
				}
				rootGroup = new TableFakeGroupTree(table);
				tableRecord = new TableFakeRecord();
				dataOperator = new TableDataOperator(null, null, null
						, subIdx, null, null);
				emptyTable = true;
			} else if (rootGroup == null) return;
			info = new TableGroupInfo(rootGroup, table);
			groupInfoStack.push(info);
			nodeStack.push(tocRoot);
			info.active = true;
			// In logic page mode only the requested block is built at once and the whole queue is
			// filled, so the traversal is finished immediately.
			if (env.isLogicPage()) {
				buildGroupBlock(info, tocRoot);
				markActive(info);
				allGroupsDone = true;
			} else {
				// a control filter needs the whole group tree to be ready
				if (env.ifControlFilterInvolved(table)) {
					// A control filter needs the complete group tree before rows are produced on
					// demand.
					rootGroup.waitWholeReady();
					useGroupValue = true;
				}
				// no records are fetched here; each fillRows() call adds at
				// most blockLimit records
				cursor = 0;
				blockLimit = 1;
			}
		}
	}

	public TableDataOperator getDataOperator() {
		return dataOperator;
	}

	public ExecuteEnv getSubEnv() {
		return subEnv;
	}

	List getRecords() {
		return records;
	}

	public TOCNode getTocTree() {
		return tocRoot;
	}

	public int getSubIdx() {
		return subIdx;
	}

	public JCommunicator getCommnunicate() {
		return communicator;
	}

	public boolean isEmptyTable() {
		return emptyTable;
	}

	private void fetchSubReport() throws JRStopEngineException, JRScheduleException {
		boolean hasNoRecord = true;
		treeCreated = false;
		subEnv = env;
		subEnv.setNeedNLS(env.isNeedNLS());
		// A negative index means the table has no sub report engine; the main engine is used and
		// rootGroup stays null.
		if (subIdx < 0) {
			if (JRLog.isTrace(6)) {
				JRLog.trace(6, 6300061);
			}
			this.subEnv.setRptEngine(env.engine);
			return;
		}
		JSubReportEngine subEngine = (JSubReportEngine) communicator.getReportEngine(subIdx);
		subEnv.setRptEngine(subEngine);       //if is a sub report ,reset rptEngine
		//if table contains sublink reset the environment
		Vector chs = table.getChildren();
		int size = chs.size();
		JSubLinkContainer subLinkContainer = null;

		for (int i = 0; i < size; i++) {
			Object o = chs.get(i);
			if (o instanceof JetRptSubLink) {
				JetRptSubLink subLink = (JetRptSubLink) o;
				subLinkContainer = new JSubLinkContainer(table);
				subLinkContainer.initialSubLinks(subEngine, subLink, cellRecord);
				break;
			}
		}

		long start = System.currentTimeMillis();
		if (subEngine.canGetQueryForSelf(table)) {
			if (JRLog.isTrace(6)) {
				JRLog.trace(6, 6300062, this.table);
			}
		} else {
			if (JRLog.isTrace(6)) {
				JRLog.trace(6, 6300063, this.table);
			}
		}
		// treeCreated is only set after fetch returns, so it stays false if fetching throws.
		rootGroup = subEngine.fetch(table, table.cache.get(), subLinkContainer, true, false);
		treeCreated = true;
		if (JRLog.isTrace(6)) {
			long done = System.currentTimeMillis();
			JRLog.trace(6, 6300064, new Long(done - start));
		}
		env.engine.communicator.addSubRoot(subIdx, rootGroup);                 //add the rootGroup to the JCommunicator

		subEngine.setCurrentGroup(rootGroup);   //set current rootGroup to subEngine's

		if (rootGroup != null) {
			hasNoRecord = rootGroup.isNoRecord();      //see if the data result is empty
			dataOperator = new TableDataOperator(rootGroup, subEngine,
					communicator, subIdx, rootGroup.getDbBuffer(), table);
		}

		// The no-record flag defaults to true and stays true when no group tree was fetched.
		env.setNoRecord(hasNoRecord);
	}

	private boolean treeCreated = false;

	/**
	 * if the structure of group tree has created .
	 *
	 * @return return true the tree is there, else return false
	 */
	public boolean isTreeCreated() {
		return treeCreated;
	}

	/*
	 *build info tree
	 */
	private void buildGroupTree(TableGroupInfo groupInfo, TOCNode current) {
		int type = groupInfo.group.getGroupType();
		currentParentNode = current;
		TableGroupInfo child;
		int recordCounter = 0;

		List objects = collectRowObjects(groupInfo);

		switch (type) {
			case 1:
				if (groupInfo.parent != null) {
					JetRptTableGroup group = (JetRptTableGroup) groupInfo.template;
					if (group.isSecurity()) {
						groupInfo.setUseKeepTogether(false);
					}
				}
				JRecord r = groupInfo.group.fetchRecord();
				JetRptTableRowObject object;
				while (r != null) {
					for (int i = 0; i < objects.size(); i++) {
						object = (JetRptTableRowObject) objects.get(i);
						RepeatSign repeat = null;
						addRow(object, r, true, repeat, groupInfo);
					}
					recordCounter++;

					r = groupInfo.group.fetchRecord();
				}
				// When the data operator does not own the buffer, each leaf group is registered
				// once as a block and rows take its position as blockIndex.
				if (!dataOperator.ownsBuffer) {
					Vector blockObjs = dataOperator.leafGroups.getLeafGroups();
					// Consecutive registrations of the same leaf group reuse the last index
					// instead of adding a duplicate.
					if (blockObjs.isEmpty() || blockObjs.lastElement() != groupInfo.group) {
						blockIndex = blockObjs.size();
						blockObjs.addElement(groupInfo.group);
					} else {
						blockIndex = blockObjs.size() - 1;
					}
				}

				break;
			case 0:
				if (groupInfo.parent != null) {
					JetRptTableGroup group = (JetRptTableGroup) groupInfo.template;
					if (group.isSecurity()) {
						groupInfo.setUseKeepTogether(false);
					}
				}
				Group group = groupInfo.group.fetchGroup();
				groupDepth++;
				TOCNode groupNode;
				for (; !(group instanceof GroupEnd); ) {
					groupNode = createNode(group);

					//only add , when the toc anchor is true
					if (
							((JetBoolean) ((DSTemplatible) objects.get(0))
									.getPropertyByName(
											"TOCAnchor"))
									.get()) {
						current.add(groupNode);
					}

					child = new TableGroupInfo(group, (JetRptObject) objects.get(0));
					groupInfo.add(child);
					buildGroupTree(child, groupNode);

					group = groupInfo.group.fetchGroup();
				}
				groupDepth--;
				break;
			default:
				throw new RuntimeException("Unsupport group type");
		}

		//handle footer
		finishGroup(groupInfo);
	}


	//precondition : the first level of tocTree only have one group
	private void buildGroupBlock(TableGroupInfo groupInfo, TOCNode current) {
		int blockSize, blockNumber, blockStart, blockEnd, currentBlock;
		int j = 0;
		int type = groupInfo.group.getGroupType();
		currentParentNode = current;
		TOCNode groupNode;

		List ctrls = collectRowObjects(groupInfo);
		JetRptTableRowObject object;
		if (type == 1) {
			if (groupInfo.parent != null) {
				JetRptTableGroup group = (JetRptTableGroup) groupInfo.template;
				if (group.isSecurity()) {
					groupInfo.setUseKeepTogether(false);
				}
			}
			Group leafGroup = groupInfo.group;
			// First pass only counts the records of the leaf group; the cursor is reset below
			// before the rows of the chosen block are added.
			JRecord r = leafGroup.fetchRecord();
			int counter = 0;
			while (r != null) {
				r = leafGroup.fetchRecord();
				counter++;
			}
			object = (JetRptTableRowObject) ctrls.get(0);
			blockSize = resolveNumber(((JetRptTableDetail) object).itemsPerBlock, tableRecord);
			// A non-positive items-per-block means the whole group is one block. If the group has
			// no records, blockSize stays 0 and blockNumber is set to 0 to avoid dividing by zero.
			blockSize = blockSize <= 0 ? counter : blockSize;
			// blockNumber is the index of the last block: 25 records with a block size of 10 give
			// blockNumber 2, so valid block indexes are 0 to 2 and the third block holds the 5
			// remaining records; 20 records give blockNumber 1.
			blockNumber = counter == 0 ? 0 : (counter - 1) / blockSize;

			currentBlock = resolveNumber(((JetRptTableDetail) object).currentBlockIndex, tableRecord);

			if (groupInfo.parent == null && currentBlock >= 0) {
				// The total is one based: blockNumber counts blocks from zero, so 25 records
				// in blocks of 10 report 3 blocks. It is only set for the root group and only when
				// a non-negative block index was requested; otherwise it stays -1.
				totalBlockNum = blockNumber + 1;
			}
			// Clamps the requested block into 0..blockNumber, so a negative index shows the first
			// block and a too-large index shows the last one.
			currentBlock = currentBlock < 0 ? 0 : currentBlock > blockNumber ? blockNumber : currentBlock;

			blockStart = currentBlock * blockSize;
			// The last block may be short: with 25 records, blocks of 10 and block 2, blockStart
			// is 20 and blockEnd is 5. When counter is an exact multiple of blockSize, the last
			// block is a full one.
			blockEnd = (counter - blockStart) > blockSize ? blockSize : counter - blockStart;

			//add the detail to current block
			leafGroup.resetCursor();
			r = leafGroup.fetchRecord();
			// Records before blockStart are skipped without adding rows; the loop stops once j
			// reaches the end of the block or the records run out.
			while (r != null && j != (blockStart + blockEnd)) {
				if (j < blockStart) //when j<blockStart means current record is not in current block
				{
					j++;
					r = leafGroup.fetchRecord();
					continue;
				}
				for (int i = 0; i < ctrls.size(); i++) {
					object = (JetRptTableRowObject) ctrls.get(i);

					RepeatSign repeat = null;
					addRow(object, r, true, repeat, groupInfo);
				}
				j++;
				r = leafGroup.fetchRecord();
			}
		} else if (type == 0) {
			if (groupInfo.parent != null) {
				JetRptTableGroup group = (JetRptTableGroup) groupInfo.template;
				if (group.isSecurity()) {
					groupInfo.setUseKeepTogether(false);
				}
			}
			List subGroups = new Vector();
			//read the sub group to a list
			Group subGroupIterator = groupInfo.group;
			Group subGroup = subGroupIterator.fetchGroup();
			for (; !(subGroup instanceof GroupEnd); ) {
				subGroups.add(subGroup);
				subGroup = subGroupIterator.fetchGroup();
			}

			//the list will not contains the last group(GroupEnd Object)
			JetRptTableGroup tableGroup = (JetRptTableGroup) ctrls.get(0);
			int itemsPerBlock = resolveNumber(tableGroup.itemsPerBlock, tableRecord);
			// Same block arithmetic as for leaf groups, counted in sub groups instead of records;
			// a non-positive value puts all sub groups into one block.
			itemsPerBlock = itemsPerBlock <= 0 ? subGroups.size() : itemsPerBlock;
			currentBlock = resolveNumber(tableGroup.currentBlockIndex, tableRecord);
			blockNumber = subGroups.isEmpty() ? 0 : (subGroups.size() - 1) / itemsPerBlock;
			if (groupInfo.parent == null && currentBlock >= 0) {
				totalBlockNum = blockNumber + 1;       //+1 change Block Number From zero base to one base
			}
			currentBlock = currentBlock < 0 ? 0 : currentBlock > blockNumber ? blockNumber : currentBlock;
			blockStart = currentBlock * itemsPerBlock;
			blockEnd = (subGroups.size() - blockStart) > itemsPerBlock ? itemsPerBlock
					: subGroups.size() - blockStart;
			groupDepth++;
			// Only the sub groups of the chosen block get TOC nodes and are built; unlike
			// buildGroupTree, their nodes are added to the TOC regardless of the TOCAnchor
			// property.
			for (int i = blockStart; i < (blockStart + blockEnd); i++) {
				subGroup = (Group) subGroups.get(i);
				groupNode = createNode(subGroup);
				current.add(groupNode);
				TableGroupInfo childInfo = new TableGroupInfo(subGroup, (JetRptObject) ctrls.get(0));
				groupInfo.add(childInfo);
				buildGroupBlock(childInfo, groupNode);
			}
			groupDepth--;
		} else {
			throw new RuntimeException("Unsupport group type");
		}
		finishGroup(groupInfo);
	}


	/*
	 * adds the group begin marker and the header rows of the group,
	 * returns the group and detail rows of the group
	 */
	private List collectRowObjects(TableGroupInfo groupInfo) {
		groupInfo.beginIndex = setIndex;
		groupInfo.depth = groupDepth;
		groupInfo.begin();

		List ctrls = groupInfo.template.getChildren();
		List objects = new ArrayList();
		JetRptObject child;
		boolean repeat;

		// The begin marker must precede the header rows so the stream opens the group before its
		// first row; setIndex records these positions in beginIndex and headerEndIndex.
		addGroupMarker(groupInfo, -1);

		for (int i = 0; i < ctrls.size(); i++) {
			child = (JetRptObject) ctrls.get(i);
			if (child instanceof JetRptTableHeader || child instanceof JetRptTableGroupHeader) {
				RepeatSign repeatSign = null;
				// Header rows are only added when the group has an available record; tableRecord
				// is then loaded with that first record and refreshed so formulas in the header
				// use its values.
				boolean hasRecord = groupInfo.group.peekFirstAvailRecord(tableRecord);
				int dataPos = 0;

				if (child instanceof JetRptTableHeader) {
					JetRptTableHeader header = (JetRptTableHeader) child;
					if (header.repeat.isChangeByOther()) {
						// A repeat flag driven by another field is read from the column of the
						// same name, upper-cased, in the record just peeked.
						DbBit ref = (DbBit) tableRecord.getCell(header.repeat.getObject().toString().toUpperCase());
						repeat = ref.get();
					} else {
						repeat = header.repeat.get();
					}

					repeatSign = repeat ? new RepeatSign(-1) : null;
				} else {
					JetRptTableGroupHeader header = (JetRptTableGroupHeader) child;
					if (header.repeat.isChangeByOther()) {
						DbBit ref = (DbBit) tableRecord.getCell(header.repeat.getObject().toString().toUpperCase());
						repeat = ref.get();
					} else {
						repeat = header.repeat.get();
					}
					repeatSign = repeat ? new RepeatSign(-1) : null;
				}
				if (repeat) {
					groupInfo.repeatSigns.add(repeatSign);
				}

				if (!dataOperator.ownsBuffer) {
					Vector blockDSInfo = dataOperator.leafGroups.getLeafGroups();
					Group blockLeaf = firstAvailableGroup(groupInfo.group);
					// Registers the first available leaf group as a new block only when it differs
					// from the last registered one, so consecutive headers of the same leaf share
					// one blockIndex.
					if (blockDSInfo.isEmpty() || blockDSInfo.lastElement() != blockLeaf) {
						blockIndex = blockDSInfo.size();
						//only leaf groups are registered as blocks
						if (blockLeaf.getGroupType() == 1) {
							blockDSInfo.addElement(blockLeaf);
						}
					} else {
						blockIndex = blockDSInfo.size() - 1;
					}
				}

				if (hasRecord) {
					tableRecord.refresh(false);
					addRow((JetRptTableRowObject) child, tableRecord, false, repeatSign, groupInfo);
				}
			} else if (child instanceof JetRptTableGroup || child instanceof JetRptTableDetail) {
				objects.add(child);
			}
		}

		groupInfo.headerEndIndex = setIndex;

		return objects;
	}

	//handle footer
	private void finishGroup(TableGroupInfo groupInfo) {
		groupInfo.footerBeginIndex = setIndex;
		JetRptObject child;
		List ctrls = groupInfo.template.getChildren();
		for (int i = 0; i < ctrls.size(); i++) {
			child = (JetRptObject) ctrls.get(i);

			if ((child instanceof JetRptTableFooter || child instanceof JetRptTableGroupFooter)
					&& groupInfo.group.peekLastRecord(tableRecord)) {
				tableRecord.refresh(false);
				addRow((JetRptTableRowObject) child, tableRecord, false, null, groupInfo);
			}
		}

		addGroupMarker(groupInfo, 1);
		groupInfo.endIndex = setIndex;
		groupInfo.end();

	}

	private void addGroupMarker(TableGroupInfo groupInfo, int pairType) {
		// The root group at depth 0 gets no begin or end markers; only nested groups are bracketed
		// in the stream.
		if (groupInfo.depth == 0) return;
		DSGroup info = new DSGroup();
		info.setFlag(pairType);
		info.setAnchor("");
		info.setName(groupInfo.group.getGroupByName());
		info.setTemplate((DSTemplatible) groupInfo.template);
		if (groupInfo.template instanceof JetRptTableGroup) {
			info.setTemplateIndex((short) ((JetRptTableGroup) groupInfo.template).getTemplateIndex());

			SpecialFunction sf = ((JetRptTableGroup) groupInfo.template).getSpecialFunction();
			if (sf != null && sf.getFunctionType() == 1) {
				info.setBeginSpecialFInfo(groupInfo.group.getGroupModel().specFuncName);
			}
		}

		// Write directly to rowQueue so group markers appear in the stream
		// at their correct positions relative to the rows collected.
		rowQueue.add(info);
		setIndex++;
	}

	private void addRow(JetRptTableRowObject obj, JRecord r, boolean isFromRecord, RepeatSign repeatSign, TableGroupInfo groupInfo) {
		if (shouldSuppress(obj, r))
			return;

		obj.getChildren();
		RowInfo info = new RowInfo();

		if (horizontal) {
			info.width = obj.height.getUnit();
		} else {
			info.height = obj.height.getUnit();
		}
		info.groupInfo = groupInfo;
		info.recordIndex = r.getRecordIndex();
		info.fromRecord = isFromRecord;
		info.rowObject = obj;
		info.rowRecords = dataOperator.getRowRecords(obj);
		info.blockIndex = blockIndex;
		info.repeatSign = repeatSign;
		info.tocNode = currentParentNode;
		// The TOC node is attached only to the first row added after it was set, so following rows
		// of the same group carry no node.
		currentParentNode = null;
		// setIndex is shared with group markers, giving every queued item a consecutive position.
		info.setIndex = setIndex++;
		rowQueue.add(info);
	}

	private boolean shouldSuppress(JetRptTableRowObject row, JRecord r) {
		if (this.rootGroup.isNoRecord() && resolveBoolean(row.suppressedIfNoRecords, r)) {
			return true;
		}
		return false;
	}

	private TOCNode createNode(Group subGroup) {
		if (subGroup == null) {
			return null;
		}
		TOCNode rs = new TOCNode();
		if (subGroup.getGroupValue() != null) {
			rs.setNodeDisplayValue(RunTimeTools.toDisplayValue(subGroup.getGroupValue().toString()));
			rs.setName(subGroup.getGroupByName());
		}
		rs.setAnchor(nextAnchor());
		rs.setObjType(16777216);
		return rs;
	}

	private String nextAnchor() {
		return DSTableCell.getTocAnchor(anchorCounter++);
	}

	protected boolean isSuppressEmpty() {

		return env.isNoRecord()
				&& env.isSuppressEmpty(table, cellRecord);
	}

	private boolean resolveBoolean(JetBoolean value, JRecord r) {
		if (value != null && value.isChangeByOther()) {
			Object obj = value.getObject();
			try {
				DbBit bit = (DbBit) r.getCell(obj.toString().toUpperCase());
				return bit.get();
			} catch (JRInterruptedException ie) {
				if (JRLog.isError(2)) {
					JRLog.error(2,
							"get JRInterruptedException ",ie);
				}
				throw ie;
			} catch (Exception e) {
				if (JRLog.isError(2)) {
					JRLog.error(2, e);
				}
			}
		}
		// Also reached when reading the linked field fails: the error is logged and the property's
		// own value is used. An interrupt is always rethrown.
		return value.get();
	}

	private Group firstAvailableGroup(Group blockLeaf) {
		if (blockLeaf.getGroupType() == 1) {
			return blockLeaf;
		} else {
			int i = 0;
			Group peekSubGroup = (Group) blockLeaf.peek(i++);
			// Assumes a normal group has at least one available sub group; peek is called with
			// increasing indexes until one is found.
			while (!peekSubGroup.isAvail()) {
				peekSubGroup = (Group) blockLeaf.peek(i++);
			}
			return peekSubGroup;
		}
	}

	public boolean hasInlinePanel() {
		return inlinePanel;
	}


	private void markActive(TableGroupInfo head) {
		head.active = true;
		if (head.children.isEmpty()) return;
		// Only the last child at each level is followed, so the active path runs from the root
		// down its last branch.
		markActive((TableGroupInfo) head.children.get(head.children.size() - 1));
	}

	private int resolveNumber(JetNumber n, JRecord r) {
		if (n != null && n.isChangeByOther()) {
			Object obj = n.getObject();
			try {
				DbNumber num = (DbNumber) r.getCell(obj.toString().toUpperCase());
				return num.intValue();
			} catch (JRInterruptedException ie) {
				if (JRLog.isError(2)) {
					JRLog.error(2, "get JRInterruptedException ", ie);
				}
				throw ie;
			} catch (Exception e) {
				if (JRLog.isError(2)) {
					JRLog.error(2, e);
				}
			}
		}
		// Falls back to the property's own value when the linked field cannot be read; an
		// interrupt is always rethrown.
		return n.intValue();
	}

	public boolean noMoreData() {
		return allGroupsDone && rowQueue.isEmpty();
	}

	// getRowInfo() consumes from rowQueue one item at a time. If the queue is
	// empty, it triggers fillRows() to extract the next rows from the group
	// tree.
	public Object getRowInfo() {
		// Returns null only when fillRows() added nothing, which happens once the whole tree has
		// been walked.
		if (rowQueue.isEmpty()) {
			fillRows();
			if (rowQueue.isEmpty()) {
				return null;
			}
			return rowQueue.remove(0);
		} else {
			return rowQueue.remove(0);
		}
	}

	private void fillRows() {
		// Walks the group tree from the group on top of groupInfoStack:
		// - when a group is entered, its begin marker and header rows are added;
		// - a leaf group adds detail rows for its records, stopping once
		//   blockLimit records were added (the record in hand is kept in
		//   pendingRecord for the next call);
		// - a normal group fetches its next sub group and pushes it together
		//   with its TOC node;
		// - an exhausted group adds its footer rows and end marker and is
		//   popped; an empty stack ends the traversal.

		TableGroupInfo groupInfo;

		while (!allGroupsDone) {
			groupInfo = (TableGroupInfo) groupInfoStack.peek();
			if (groupInfo == null) {
				break;
			}
			if (isCursorAtStart(groupInfo)) {
				// Entering a new group is deferred once the current call has already added
				// blockLimit records, so a call never starts a group it cannot fill; the cursor is
				// reset for the next call.
				if (cursor >= blockLimit && blockLimit != MAXSIZE) {
					cursor = 0;
					break;
				}
				currentParentNode = (TOCNode) nodeStack.peek();
				collectRowObjects(groupInfo);
				if (groupInfo.parent != null) {
					JetRptTableGroup tableGroup = (JetRptTableGroup) groupInfo.template;
					if (tableGroup.isSecurity()) {
						groupInfo.setUseKeepTogether(false);
					}
				}
			}

			List objects = collectGroupsAndDetails(groupInfo.template);
			int type = groupInfo.group.getGroupType();
			JetRptTableRowObject object;
			if (type == 1) {
				JRecord r;
				// A record held back by the previous call is used before fetching, so no record is
				// lost or added twice across calls.
				if (pendingRecord == null) {
					r = groupInfo.group.fetchRecord();
				} else {
					r = pendingRecord;
					pendingRecord = null;
				}
				while (r != null) {
					// The record in hand is kept in pendingRecord instead of being dropped;
					// MAXSIZE disables this limit.
					if (cursor >= blockLimit && blockLimit != MAXSIZE) {
						pendingRecord = r;
						cursor = 0;
						break;
					}
					cursor++;
					for (int i = 0; i < objects.size(); i++) {
						object = (JetRptTableRowObject) objects.get(i);

						addRow(object, r, true, null, groupInfo);
					}
					r = groupInfo.group.fetchRecord();
				}
				// r is null only when the leaf group is exhausted; a non-null r means the block
				// limit was hit and the group stays on the stack for the next call.
				if (r == null) {
					finishGroup(groupInfo);
					groupDepth--;
					nodeStack.pop();
					groupInfoStack.pop();
					if (groupInfoStack.isEmpty()) {
						allGroupsDone = true;
						break;
					}
					continue;
				}
				break;
			} else if (type == 0) {
				// Each pass of the loop takes at most one sub group; the child pushed here becomes
				// the top of the stack, so the next pass descends into it before more siblings are
				// fetched.
				Group group = groupInfo.group.fetchGroup();
				if (!(group instanceof GroupEnd)) {
					TOCNode groupNode = createNode(group);
					if (((JetBoolean) ((DSTemplatible) objects.get(0)).getPropertyByName("TOCAnchor")).get()) {
						((TOCNode) nodeStack.peek()).add(groupNode);
					}
					TableGroupInfo child = new TableGroupInfo(group, (JetRptObject) objects.get(0));
					groupInfo.add(child);
					nodeStack.push(groupNode);
					groupInfoStack.push(child);

					// With a control filter the last sub group of its parent is marked active,
					// mirroring markActive() in logic page mode.
					if (useGroupValue && group.groupNumber() == groupInfo.group.size() - 1) {
						child.active = true;
					}
					groupDepth++;
				}

				// Group type 2 marks the end of the sub groups (the GroupEnd case); the parent's
				// footer and end marker are added and it is popped before the traversal continues
				// with the grandparent.
				if (group.getGroupType() == 2) {
					finishGroup(groupInfo);
					groupDepth--;
					nodeStack.pop();
					groupInfoStack.pop();
					if (groupInfoStack.isEmpty()) {
						allGroupsDone = true;
					}
				}
			} else {
				throw new RuntimeException("Unsupport group type");
			}
		}
	}

	private List collectGroupsAndDetails(JetRptObject obj) {
		List objects = obj.getChildren();
		List result = new ArrayList();
		JetRptObject child;
		for (int i = 0; i < objects.size(); i++) {
			child = (JetRptObject) objects.get(i);
			if (!(child instanceof JetRptTableGroup) && !(child instanceof JetRptTableDetail)) {
				continue;
			}
			result.add(child);
		}
		return result;
	}

	public void freeGroupResource() {
		if (subIdx > -1) {
			JSubReportEngine subEngine = (JSubReportEngine) communicator.getReportEngine(subIdx);
			// The group resources are freed only when the data operator does not own the buffer;
			// the sub engine is cleared in either case.
			if (rootGroup != null && !dataOperator.ownsBuffer)
				subEngine.freeGroupResource(table, rootGroup);
			try {
				subEngine.clear();
			} catch (JRInterruptedException jre) {
				if (JRLog.isError(2)) {
					JRLog.error(2,
							"get JRInterruptedException ", jre);
				}
				throw jre;
			} catch (Exception e) {
				if (JRLog.isError(1)) {
					JRLog.error(1, e);
				}
			}
		}
	}

	private boolean isCursorAtStart(TableGroupInfo groupInfo) {
		return groupInfo.group.getCursor() == 0;
	}

}
