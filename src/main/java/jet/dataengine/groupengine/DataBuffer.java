/*
 * Groups the records of a report query into a tree of groups rooted at rootGroup, following a
 * GroupModel chain. One constructor serves the relational path, which reads a source buffer
 * through emptyCursor and converts each row into bufferData's model; the other serves the parallel
 * path, which reads branch records from a JParallelDbBuffer. start() prepares formulas and the
 * root group, then runs run() or appendParallel() on the calling thread. Other threads block in
 * getRoot, awaitRecords and getSpecFldCount on this object's monitor until the producer calls
 * notifyAll. When nothing gets grouped, a fake record with cell 0 set to 0 is grouped so the tree
 * is never empty.
 */
package jet.dataengine.groupengine;

import com.mirevo.dataservice.api.schema.relational.JRelationMetaData;
import com.mirevo.dataservice.expression.executor.conditiontools.TupleFilterFactory;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.DetailTupleFilter;
import com.mirevo.util.JRLog;

import java.io.PrintWriter;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.connect.DbColDesc;
import jet.connect.DbInteger;
import jet.connect.Record;
import jet.dataengine.api.DSException;
import jet.dataengine.api.Group;
import jet.dataengine.api.dbbuffer.DbBufferDataFactory;
import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.dataengine.api.dbbuffer.JDbBufferData;
import jet.dataengine.api.dbbuffer.JParallelDbBuffer;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.api.dbbuffer.JRecordModel;
import jet.dataengine.api.dbbuffer.ParallelRecordModel;
import jet.dataengine.api.dbbuffer.RecordConvertor;
import jet.dataengine.api.dbbuffer.RecordModelInfo;
import jet.dataengine.api.expression.ExpressionToolKit;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.query.GroupQueryOption;
import jet.dataengine.api.query.HDSBranchDescription;
import jet.dataengine.api.query.HDSQueryOption;
import jet.dataengine.api.query.JGroupQuery;
import jet.dataengine.api.query.JHDSQuery;
import jet.dataengine.listener.CancelEvent;
import jet.dataengine.listener.JCancelListener;
import jet.dataengine.listener.JGroupListener;
import jet.dataengine.listener.JQueryListener;
import jet.dataengine.listener.QueryEvent;
import jet.dataengine.util.DSLog;
import jet.dataengine8.core.GroupQueryTask;
import jet.dataengine8.dbbuffer.DbBufferDataAdapterRelation;
import jet.dataengine8.dbbuffer.DbBufferDataEmpty;
import jet.dataengine8.dbbuffer.DbBufferDataImpl;
import jet.dataengine8.dbbuffer.DbBufferDataRefImpl;
import jet.dataengine8.dbbuffer.MetaDataTool;
import jet.dataengine8.dbbuffer.ParallelDbBuffer;
import jet.dataengine8.dbbuffer.TupleAdapterRecord;
import jet.formula.FormulaQueue;
import jet.formula.JavaFormula;
import jet.formula.JetRptFormula;
import jet.formula.SpecFormula;
import jet.formula.SpecFormulaGroupName;
import jet.log.JRLoggingUtil;
import jet.util.IntKeyHashtable;

import timer.Clocker;

public class DataBuffer implements Runnable, JCancelListener {
	public static final boolean bMultiThread = true;
	GroupImpl rootGroup;
	FormulaQueue formulaQueue = null;
	/**
	 * Special group formulas kept per branch slot; init only fills slot 0, and execSpecialFormulas
	 * maps branch -1 to that slot.
	 */
	Vector[] specialFormulas = null;
	/**
	 * By-record formulas per branch slot, taken from formula queue level 1; the parallel path in
	 * start sizes it to the number of branch record models.
	 */
	Vector[] byRecordFormulas = null;
	boolean firstPass = true;
	JavaFormula javaFormula;
	/**
	 * The next three arrays hold one scratch record per buffer cursor: one per parallel buffer in
	 * the parallel constructor, and exactly one in init.
	 */
	JRecord[] cursorRecords;
	JRecord[] compareRecords;
	JRecord[] tempRecords;
	JRecord lastRecord;
	int[] positions;
	boolean active = true;
	GroupModel groupModel;
	/**
	 * groupIndexes and branchIndexes are filled together by initGroupIndexes: slot i pairs a
	 * branch index with the group index of that branch's leaf model.
	 */
	int[] groupIndexes;
	int[] branchIndexes;
	/**
	 * True when the source has no rows or every branch in updateFlags is flagged; grouped records
	 * then get cell 0 set to 0 and the by-record formulas run.
	 */
	boolean noRecord = false;
	private Thread recordThread;
	/**
	 * -1 means no limit; appendParallel counts records against it.
	 */
	private long maxRecords = -1;
	boolean appended = false;
	private boolean stopped = false;
	boolean singleThread;
	int groupIndex;
	long startTime;
	long runStartTime;
	private boolean closeOnEnd = true;
	private int columnCount = -1;
	private long groupCount = 0L;
	private String ndc;
	private static DSLog log = DSLog.getDSLog(DataBuffer.class.getName());
	JDbBufferData sourceBufferData;
	JDbBufferData bufferData;
	JDbBufferCursor bufferCursor;
	JDbBufferCursor emptyCursor;
	JDbBufferCursor refCursor;
	static GroupEnd groupEnd = new GroupEnd();
	JDbBufferCursor groupCursor;
	/**
	 * When true, run only refreshes records from groupCursor, and start builds the root with
	 * createCursorGroup.
	 */
	boolean useGroupCursor;
	CubeInfo cubeInfo;
	boolean valueChange;
	JParallelDbBuffer parallelBuffer;
	ParallelRecordModel parallelModel;
	boolean pending;
	/**
	 * Set by updateFlags; awaitRecords then waits for the root group to break and recomputes
	 * noRecord from the finished tree.
	 */
	private boolean createRecords = false;
	private JQueryListener queryListener = null;
	boolean reuseGroupTree;
	boolean finished = false;
	/**
	 * Volatile because waiting threads in getRoot and getSpecFldCount read it after being woken.
	 */
	private volatile boolean failed;
	private DSException failure;
	/**
	 * Filled by cancel when the cancel event's source is a Throwable; getRoot throws it instead of
	 * a plain stop exception.
	 */
	private DSException cancelError;
	boolean fastPass = false;
	/**
	 * TR_IDX and TFR_IDX index the array returned by getSpecFldCount.
	 */
	public static final int TR_IDX = 0;
	public static final int TFR_IDX = 1;
	private boolean needCountTotal = false;
	private int fetchedRecords = 0, countedRecords = 0;
	private JGroupListener[] groupListeners = null;
	/**
	 * Set once grouping has ended by either path; getSpecFldCount polls it.
	 */
	private boolean executed = false;
	private DetailTupleFilter[] recordFilters = null;
	private JGroupQuery query = null;
	/**
	 * Lazily built by getLeafGroups2 and then returned unchanged on later calls.
	 */
	private List leafGroups = null;
	private GroupQueryTask queryTask = null;
	private boolean needRefreshTime = false;

	/**
	 * Relational constructor: it stores the source buffer and query and builds at most one record
	 * filter; init runs later, from start. If only one of the DHTML and on-screen filters exists
	 * it is used alone, if both exist they are joined with AND, and if neither exists
	 * recordFilters stays null. A filter is built only when metadata is supplied. Any exception
	 * while building it is wrapped as DSException 4185.
	 */
	public DataBuffer(JGroupQuery query, JavaFormula formula, JDbBufferData sourceBufferData, JRelationMetaData metaData) throws DSException {
		this.sourceBufferData = sourceBufferData;
		this.query = query;
		needRefreshTime = query.isNeedSystemRefreshTime();
		
		try {
			IExpression expr = null;
			IExpression onScreenFilter = query.getOnScreenFilter();
			IExpression dhtmlFilter = query.getDhtmlFilter();
			if(dhtmlFilter == null || onScreenFilter == null) {
				expr = dhtmlFilter == null ? onScreenFilter : dhtmlFilter;
			}else {
				expr = ExpressionToolKit.buildAndExpression(query.getDhtmlFilter(), query.getOnScreenFilter());
			}
			if(metaData != null && expr != null) {
				recordFilters = new DetailTupleFilter[1];
				recordFilters[0] = TupleFilterFactory.getFilter(expr, metaData, query.getParameterValues());
			}
		} catch (Exception e) {
			throw new DSException(4185, e);
		}
	}

	/**
	 * Parallel constructor: it reads formulas, options and maxRecords from the HDS query, creates
	 * a cursor, compare and temp record for each buffer, maps branches to leaf group indexes,
	 * prepares the model chain as root, and builds per-branch filters. A DSException here is
	 * logged rather than rethrown, so the object is returned with whatever fields were set before
	 * the error.
	 */
	public DataBuffer(JParallelDbBuffer parallelBuffer, JHDSQuery query) {
		try {

			this.javaFormula = query.getJavaFormula();
			this.formulaQueue = query.getFormulaQueue();
			HDSQueryOption option = query.getOption();
			this.singleThread = option.isSingleThread();
			maxRecords = option.getMaxRecords();
			this.ndc = JRLoggingUtil.getNDC();
			if (log.isDebugEnabled()) {
				this.startTime = System.currentTimeMillis();
				log.debug("Trace info\nsingle-thread is " + this.singleThread);
			}
			this.parallelBuffer = parallelBuffer;
			this.groupModel = query.getGroupModel();
			this.groupIndex = groupModel.modelIndex;
			this.parallelModel = parallelBuffer.getRecordModel();
			JDbBufferCursor[] buffers = parallelBuffer.getBuffers();
			int len = buffers.length;
			positions = new int[len];
			cursorRecords = new JRecord[len];
			compareRecords = new JRecord[len];
			tempRecords = new JRecord[len];

			for (int i = 0; i < len; i++) {
				positions[i] = 0;
				JDbBufferCursor buffer = buffers[i];
				cursorRecords[i] = buffer.createRecord();
				compareRecords[i] = buffer.createRecord();
				tempRecords[i] = buffer.createRecord();
			}
			
			Hashtable groupables = parallelModel.getGroupables();
			
			initGroupIndexes(groupables);

			this.groupModel.setDataBuffer(this);
			boolean isRoot = true;
			GroupModel model = this.groupModel;
			updateFlags(isRoot);

			needCountTotal = option.getNeedCountTotalRecord();
			groupListeners = option.getGroupListeners();
			
			this.recordFilters = createFilters(query);
		} catch (DSException e) {
			log.error(4069, e);
		}
	}
	
	
	/**
	 * Builds one post-max-records filter per branch, indexed by branch number. Descriptions are
	 * first placed into a slot array by their own branch index, so they may arrive in any order.
	 * Every slot up to the branch-name count must receive a description, because the loop reads
	 * each slot. A slot without a filter expression stays null, and appendParallel treats null as
	 * accept-all.
	 */
	private DetailTupleFilter[] createFilters(JHDSQuery query) throws DSException{
		HDSBranchDescription[] branchDes = query.getBranchDescriptions();
		ParallelRecordModel recordModel = query.getRecordModel();
		Vector  branceNames = recordModel.getBranchNames();
		DetailTupleFilter[] tupleFilters = new DetailTupleFilter[branceNames.size()];
		RecordModelInfo[] modelInfos = recordModel.getSubRecordModels();
		HDSBranchDescription[] branceDescriptions = new HDSBranchDescription[branceNames.size()];
		for(int i=0; i<branchDes.length; ++i) {
			branceDescriptions[branchDes[i].getBranchIndex()] = branchDes[i];
		}
		for(int i=0;i<tupleFilters.length;++i) {
			if(branceDescriptions[i].getAfterMaxRecordFilter() == null) {
				tupleFilters[i] = null;
			}else {
				// The model info is cloned so that renaming column 0 does not change the shared
				// record model.
				RecordModelInfo info = (RecordModelInfo)modelInfos[i].clone();
				// blank out the first column's name before building the filter's metadata
				info.getColDesc(0).setColName("");
				tupleFilters[i] = TupleFilterFactory.getFilter(branceDescriptions[i].getAfterMaxRecordFilter(), MetaDataTool.convert2RelationMetaData(info), query.getParameterValues());
			}
		}
		return tupleFilters;
	}
	
	

	/**
	 * Prepares the relational path: formulas, the record model, the output buffer and the scratch
	 * records. It throws a DSException with code 4257 when the source cursor raises an
	 * SQLException.
	 */
	private void init(JGroupQuery query, boolean forkEngine) throws DSException {
		try {
			this.javaFormula = query.getJavaFormula();
			GroupQueryOption option = query.getOption();
			this.valueChange = option.isValueChange();
			this.singleThread = option.isSingleThread();
			this.ndc = JRLoggingUtil.getNDC();
			if (log.isDebugEnabled()) {
				this.startTime = System.currentTimeMillis();
				log.debug("Trace info\nsingle-thread is " + this.singleThread);
			}
			this.formulaQueue = query.getFormulaQueue();
			SpecFormula[] sFmls = query.getSpecialGroupFormulas();
			// Special group names are appended only when special formulas created slot 0; without
			// special formulas they are ignored.
			if ((sFmls != null) && (sFmls.length > 0)) {
				if (this.specialFormulas == null) {
					this.specialFormulas = new Vector[1];
					this.specialFormulas[0] = new Vector();
				}
				for (int i = 0; i < sFmls.length; i++)
					this.specialFormulas[0].addElement(sFmls[i]);
			}
			
			SpecFormulaGroupName[] sgns = query.getSpecGroupNames();
			if ((sgns != null) && (sgns.length > 0) && this.specialFormulas != null) {
				for (int i = 0; i < sgns.length; i++)
					this.specialFormulas[0].addElement(sgns[i]);
			}
			
			this.emptyCursor = this.sourceBufferData.createCursor();
			this.groupModel = query.getGroupModel();
			this.groupIndex = groupModel.modelIndex;
			RecordModelInfo origInfo = groupModel.getRecordModelInfo();
			// Appends a copy of the source cursor's last column, the system refresh time, to the
			// group model's columns. For example, 5 model columns become 6, with the refresh time
			// last. Groupable settings are carried over to the new info.
			if(this.needRefreshTime){
				DbColDesc[] dcs1 = emptyCursor.getRecordModel().getColDescs();
				DbColDesc[] dcs2 = origInfo.getColDescs();
				DbColDesc refreshTimeCol = (DbColDesc)dcs1[dcs1.length - 1].clone();
				DbColDesc[] colDesc = new DbColDesc[dcs2.length + 1] ;
				System.arraycopy(dcs2, 0 , colDesc, 0 , dcs2.length);
				colDesc[dcs2.length] = refreshTimeCol;
				RecordModelInfo info = new RecordModelInfo(colDesc);
				info.setGroupable(origInfo.getGroupable());
				info.setGroupables(origInfo.getGroupables());
				origInfo = info;
				if(JRLog.isTrace(6)){
					JRLog.trace(6, "Systime refresh time field cell " + 0 + " from buffer2: " + refreshTimeCol);
					JRLog.trace(6, "Systime refresh time field final record model info use to buffer3 start!");
					for(int i = 0; i < colDesc.length; i++){
						JRLog.trace(6, "Systime refresh time field record model columndesc index: " + i + " value: " + colDesc[i]);
					}
					JRLog.trace(6, "Systime refresh time field final record model info end!");
				}
			}
			markGroupable(origInfo.getColDescs());
			
			// The source cursor reports 2 when it has no records; other values count as having
			// records.
			this.noRecord = this.emptyCursor.isNoRecord() == 2;
			if(JRLog.isTrace(5))
				JRLog.trace(5, "Group Engine init, bNoRecord status from buffer2 is " + this.noRecord + " this group engine is " + this);
			if (this.javaFormula != null)
				this.javaFormula.setNoRecord(this.noRecord);
			
			DbBufferDataFactory dbBufferDataFactory = new DbBufferDataFactory();
			
			// Buffer choice: with records, fast pass (option set and every sort done by the
			// server) gets its own buffer data, otherwise the buffer references a fresh source
			// cursor. With no records, an empty buffer is built from one source record. A forked
			// engine gets a paged reference over emptyCursor.
			if (!forkEngine) {
				if (!this.noRecord) {
					this.fastPass = option.isFastPass()
							&& groupModel.isAllSortByServer();
					if (fastPass) {
						this.bufferData = dbBufferDataFactory.createDbBufferData(
								origInfo, 
								option, fastPass);
					} else {
						this.refCursor = this.sourceBufferData
								.createCursor();
						this.bufferData = dbBufferDataFactory.createDbBufferDataRef(
								this.refCursor, origInfo, 
								option);
					}
				} else {
					this.bufferData = dbBufferDataFactory.createDbBufferDataEmpty(
							this.emptyCursor.createRecord(), origInfo);
				}
			} else {
				this.bufferData = dbBufferDataFactory.createDbBufferDataRef(
						this.emptyCursor,
						origInfo, option.getRecordsPerPage(),
						option.getMaxPageNumber());
			}
			this.bufferCursor = this.bufferData.createCursor();
			this.groupModel.setDataBuffer(this);
			// The leaf levels read their records from this buffer, so they take its record model.
			ArrayList leaves = this.groupModel.getAllLeafModel();
			for (int i = 0; i < leaves.size(); i++)
				if (((GroupModel) leaves.get(i)).getRecordModelInfo() == null)
					((GroupModel) leaves.get(i)).setRecordModelInfo(origInfo);
			// The relational path prepares the model chain as non-root, unlike the parallel
			// constructor.
			boolean isRoot = false;

			updateFlags(isRoot);

			// This path reads a single buffer, so every per-buffer array has one slot.
			this.positions = new int[1];
			this.cursorRecords = new JRecord[1];
			this.compareRecords = new JRecord[1];
			this.positions[0] = 0;
			this.cursorRecords[0] = this.bufferCursor.createRecord();
			this.compareRecords[0] = this.bufferCursor.createRecord();

			this.tempRecords = new JRecord[1];
			this.tempRecords[0] = this.bufferCursor.createRecord();
			this.lastRecord = this.bufferCursor.createRecord();
			
			Hashtable groupables = origInfo.getGroupables();
			
			initGroupIndexes(groupables);
			needCountTotal = option.getNeedCountTotalRecord();
			groupListeners = option.getGroupListeners();
		} catch (SQLException e) {
			throw new DSException(4257, e);
		}
	}

	/**
	 * calculate the flags for GroupModel 
	 * @param isRoot
	 */
	private void updateFlags(boolean isRoot) {
		GroupModel model = this.groupModel;
		int FS_ALLEXISTBACK = 0, FS_ALLEMPTYRECORD = 1;

		IntKeyHashtable newtable = new IntKeyHashtable();
		int branIndex = -1;
		for(; model != null; model = model.nextToMe()){
			model.prepare(isRoot);
			if(model.getType() == 5)
				branIndex = ((ParaGroupModel)model).branchIndex;
		    if(! newtable.containsKey(branIndex))
		    	newtable.put(branIndex, new boolean[]{false, false});
		    boolean[] a = (boolean[])newtable.get(branIndex);
			a[FS_ALLEXISTBACK] = model.existCount == 0 || model.backCount == 0 || a[FS_ALLEXISTBACK];
			a[FS_ALLEMPTYRECORD] = model.emptyRecord != null && !a[FS_ALLEXISTBACK] || a[FS_ALLEMPTYRECORD];
			model.updateState();
		}
		Vector a = newtable.elements();
		boolean eb = true;
		boolean eback = true;
		for(int i=0;i<a.size();++i){
			boolean[] flags = (boolean[])a.elementAt(i);
			eback = eback && flags[FS_ALLEXISTBACK];
			eb = eb && flags[FS_ALLEMPTYRECORD];
		}

		this.noRecord = (this.noRecord ? true : eback);
	      this.createRecords = (this.noRecord ? false : eb);
	}

	/**
	 * Assigns one slot per groupable branch in Hashtable enumeration order, so slot order is not
	 * the insertion order. A parallel model maps the branch name to the buffer's index; otherwise
	 * the slot number is used. With a null or empty table both index arrays stay null.
	 */
	private void initGroupIndexes(Hashtable groupables) {
		int branchCount = groupables == null ? 0 : groupables.size();
		int slot = 0;
		if (branchCount > 0) {
			this.branchIndexes = new int[branchCount];
			this.groupIndexes = new int[branchCount];			
			for (Enumeration e = groupables.keys(); e.hasMoreElements();) {
				String bn = (String) e.nextElement();
				GroupModel lgm = ((LeafGroupList) groupables.get(bn))
						.getLeafModel();
				if (this.parallelBuffer != null && parallelModel.isParallel()) {
					this.branchIndexes[slot] = parallelBuffer.getIndexByName(bn);
				} else {
					this.branchIndexes[slot] = slot;
				}
				this.groupIndexes[slot++] = lgm.getGroupIndex();
			}
		}
	}
	public void setQueryListener(JQueryListener queryListener) {
		this.queryListener = queryListener;
	}
	public void setGTResuse(boolean b) {
		this.reuseGroupTree = b;
	}

	/**
	 * Lazily creates a one-slot array whose slot stays null until filled elsewhere.
	 */
	Vector[] getByRecordFormulas() {
		if (this.byRecordFormulas == null) {
			this.byRecordFormulas = new Vector[1];
		}
		return this.byRecordFormulas;
	}

	private void markGroupable(DbColDesc[] dcs) {
		dcs[0].setReadOnly(false);
		if ((this.formulaQueue != null) && (this.byRecordFormulas == null)) {
			this.byRecordFormulas = new Vector[1];
			this.byRecordFormulas[0] = this.formulaQueue.getByRecordQueue(1);
			int recordFCount = this.byRecordFormulas[0] != null ? this.byRecordFormulas[0]
					.size() : 0;
			if (recordFCount > 0) {
				for (int i = 1; i < dcs.length; i++) {
					String n1 = dcs[i].getColName();
					for (int k = 0; k < recordFCount; k++) {
						JetRptFormula byRecord = (JetRptFormula) this.byRecordFormulas[0]
								.elementAt(k);
						String n2 = byRecord.getName();
						if (n1.equals(n2)) {
							dcs[i].setGroupable(false);
							dcs[i].setReadOnly(false);
						}
					}
				}
			}
		}
	}

	/**
	 * Runs the whole grouping pass on the calling thread. Any Throwable is recorded as failure
	 * 4257. The finally block wakes all waiters, and on failure it finishes the buffers, stops
	 * grouping and throws the recorded failure; a stopped engine throws JRStopEngineException
	 * instead.
	 */
	public void start(String DsInfo) throws DSException, JRStopEngineException {
		try {
			if (log.isDebugEnabled()) {
				this.runStartTime = System.currentTimeMillis();
				Timestamp tStamp = new Timestamp(this.runStartTime);
				String info = toString();
				log.debug("Trace info\n" + info + "@" + "start at@" + tStamp
						+ "@" + "initiate time@"
						+ (this.runStartTime - this.startTime) + "ms");
				log.debug("Trace info\nsingle-thread is " + this.singleThread);
			}
			if (query != null) {
				this.init(query, false);				
			}

			// With a parallel model the root is left null here; groupParallel creates it from the
			// first record's branch.
			if (!this.useGroupCursor)
				if (this.parallelBuffer != null) {
					if (this.parallelModel.isParallel()) {

					} else {
						rootGroup = this.groupModel.createGroupImpl(null, null, true);
					}
				} else {
					rootGroup = this.groupModel.createGroup(null, null);
				}
			else {
				rootGroup = this.groupModel.createCursorGroup(null, null, false,
						this.groupCursor.getRecordModel());
			}
			if (this.formulaQueue != null) {
				// Each level 1 by-record formula goes to the first branch record model that has a
				// cell with its upper-cased name, and its column index is set to that cell. A
				// formula matching no branch is not added to any slot.
				if ((this.parallelBuffer != null) && (this.parallelModel.isParallel())) {
					JRecordModel[] rmodels = this.parallelBuffer
							.getRecordModels();
					int cnt = rmodels.length;
					this.byRecordFormulas = new Vector[cnt];
					Vector byRecords = this.formulaQueue.getByRecordQueue(1);
					int recordFCount = byRecords == null ? 0 : byRecords.size();
					JetRptFormula byRecord = null;
					String n2 = null;
					for (int i = 0; i < recordFCount; i++) {
						byRecord = (JetRptFormula) byRecords.elementAt(i);
		
						n2 = byRecord.name.get();
						n2 = n2.toUpperCase();
						for (int j = 0; j < cnt; j++) {
							int c = rmodels[j].indexOfCell(n2);
							if (c == -1)
								continue;
							if (this.byRecordFormulas[j] == null)
								this.byRecordFormulas[j] = new Vector();
							this.byRecordFormulas[j].addElement(byRecord);
							byRecord.getColDesc().setColIndex(c);
							break;
						}
		
					}
				} else if (this.byRecordFormulas == null) {
					this.byRecordFormulas = new Vector[1];
					this.byRecordFormulas[0] = this.formulaQueue
							.getByRecordQueue(1);
				}
			} else {
				this.byRecordFormulas = new Vector[1];
				this.byRecordFormulas[0] = null;
			}
			// Constant formula values are copied from source record 1 into cursorRecords[0] before
			// the relational pass starts.
			if (this.parallelBuffer == null) {
				try {
					JRecord r = this.emptyCursor.createRecord();
					r.setPosition(1);
					r.refresh();
					if (this.formulaQueue != null) {
						Vector constFmls = this.formulaQueue.getConstFmlQueue();
						if (constFmls != null) {
							this.cursorRecords[0].setPosition(1);
							for (int i = 0; i < constFmls.size(); i++) {
								JetRptFormula fld1 = (JetRptFormula) constFmls
										.elementAt(i);
								this.cursorRecords[0].getCell(fld1.getName())
										.setValue(r.getCell(fld1.getName()));
							}
						}
					}
				} catch (DSException e) {
					log.error(4077, e);
				}
				run();
			} else {
				appendParallel();
			}
		} catch (Throwable e) {
			this.failed = true;
			this.failure = new DSException(4257, e);
		} finally {
			synchronized (this) {
				notifyAll();//let all waited threads go on to test the failed flag
			}
			if (this.failed) {
				if (this.bufferData != null) {
					this.bufferData.finish();
				}
				if (this.parallelBuffer != null) {
					this.parallelBuffer.finish();
				}
				if (this.rootGroup != null) {
					this.rootGroup.stopGrouping();
				}
				throw this.failure;
			}
			
			if(JRLog.isTrace(5))
				JRLog.trace(5, "Group Engine start finnaly, this group engine is " + this + " group root is " + rootGroup);
			if (this.stopped) {
				throw new JRStopEngineException();
			}
		}
	}

	/**
	 * Synchronized so the stop flag is read under the same monitor that cancel writes it under.
	 */
	public synchronized boolean isStop() {
		return stopped;
	}

	@Override
	public void cancel(CancelEvent e) throws DSException {
		if (e != null) {
			Object e1 = e.getSource();
			if (e1 != null && e1 instanceof Throwable) {
				cancelError = new DSException(4030, (Throwable) e1);
			}
		}
		synchronized (this) {
			this.stopped = true;
			notifyAll();
		}
		if (this.rootGroup != null)
			this.rootGroup.stopGrouping();
		if (log.isDebugEnabled()) {
			long currentTimeMillis = System.currentTimeMillis();
			Timestamp tStamp = new Timestamp(currentTimeMillis);
			String info = toString() + '@';
			log.debug("Trace info\n" + info + "stop at@" + tStamp + "@"
					+ "spend time@" + (currentTimeMillis - this.runStartTime)
					+ "ms");
		}
	}

	/**
	 * Runs formula queue level 0 on one record and writes each result back into the record's
	 * column. It locks the shared JavaFormula so that its record and aggregate state are not
	 * changed by another thread in the middle of a formula.
	 */
	private void execRecordFormulas(Record record) {
		Vector byRecords = this.formulaQueue.getByRecordQueue(0);
		if (byRecords != null) {
			int recordFCount = byRecords.size();
			synchronized (this.javaFormula) {
				for (int i = 0; i < recordFCount; i++) {
					this.javaFormula.setRecord(record);
					this.javaFormula.setAggObject(null);
					JetRptFormula byRecord = (JetRptFormula) byRecords
							.elementAt(i);
					byRecord.exec(this.javaFormula);
					record.update(byRecord.getColDesc());
				}
			}
		}
	}

	/**
	 * Executes the special formulas of the branch slot, with -1 meaning slot 0, holding the
	 * JavaFormula lock for the same reason as execRecordFormulas.
	 */
	private void execSpecialFormulas(Record record, int branchIndex) {
		int index = branchIndex < 0 ? 0 : branchIndex;
		if (this.specialFormulas[index] != null) {
			int sfCount = this.specialFormulas[index].size();
			synchronized (this.javaFormula) {
				for (int i = 0; i < sfCount; i++) {
					this.javaFormula.setRecord(record);
					this.javaFormula.setAggObject(null);
					JetRptFormula sf = (JetRptFormula) this.specialFormulas[index]
							.elementAt(i);
					sf.exec(this.javaFormula);
				}
			}
		}
	}

	Clocker t = new Clocker();
	
	int currentPosition = 0;

	@Override
	public void run() {
		// Copies the logging context captured at init so that log lines from this thread match the
		// thread that created the engine.
		if (this.ndc != null && !this.ndc.equals(JRLoggingUtil.getNDC())) {
			JRLoggingUtil.setNDC(this.ndc);
		}
		t.reset();
		this.branchCount = 0;
		JRecord cursorRecord = null;
		JRecord e2 = null;
		RecordConvertor rc1 = null;
		try {
			JDbBufferCursor dsbc = null;
			if (!this.useGroupCursor) {
				cursorRecord = this.bufferCursor.createRecord();
				// With no records, cell 0 of the reused output record is set to 0 once; the later
				// conversions in the loop write into the same record.
				if (this.noRecord) {
					((DbInteger) cursorRecord.getCell(0)).set(0);
					cursorRecord.update(0);
				}
				e2 = emptyCursor.createRecord();
				dsbc = emptyCursor;

				rc1 = new RecordConvertor(this.sourceBufferData.getRecordModel(),
						this.bufferData.getRecordModel());

			} else {
				cursorRecord = this.groupCursor.createRecord();
				dsbc = this.groupCursor;
			}
			while (dsbc.next()) {
				if (stopped) {
					throw new JRStopEngineException();
				}
				boolean isGroupEnd = false;
				if (!this.useGroupCursor) {
					currentPosition = dsbc.getPosition();
					e2.setPosition(currentPosition);
					e2.refresh();
					rc1.Refresh(e2, cursorRecord);
					isGroupEnd = rootGroup.isGroupEnd((Record) cursorRecord);
				} else{
					
					cursorRecord.refresh();
				}
				// Waiters are woken on the iteration after the first record is grouped, because
				// branchCount becomes 1 only then.
				if (!this.singleThread) {
					if (branchCount == 1) {
						synchronized (this) {
							notifyAll();
						}
					}
				}
					
				// Group-end rows are skipped unless noRecord is set. When filters exist, slot 0
				// must hold a filter that accepts the row; a null slot rejects every row here.
				if ((!this.useGroupCursor) && (!isGroupEnd || this.noRecord)) {
					if(recordFilters == null || (recordFilters[0] != null
							&& recordFilters[0].filterTuple(new TupleAdapterRecord(e2)))){
						branchCount++;
						
						// Positions count accepted rows from 1; for example, the third accepted
						// row gets position 3 whatever its source position.
						cursorRecord.setPosition(branchCount);
						
						if (this.specialFormulas != null) {
							execSpecialFormulas(cursorRecord, -1);
						}
						if (this.noRecord) {
							execRecordFormulas(cursorRecord);
						}
						rootGroup.grouping(cursorRecord, true);
						if(needCountTotal){
							if(! this.noRecord){
								countedRecords ++;
							}
						}
					}
				}
				if (stopped) {
					throw new JRStopEngineException();
				}
			}
		} catch (Throwable e) {
			this.failed = true;
			this.failure = new DSException(4257, e);
			if ((e instanceof DSException)
					&& (((DSException) e).getPartMessKey() == 4002)) {
				log.warn(4002, e);
			} else {
				log.error(4003, e);
			}
			t.output("Grouping");
			if (this.queryListener != null) {
				QueryEvent qe = null;
				if (this.recordThread != null)
					qe = new QueryEvent(this.recordThread, e);
				else {
					qe = new QueryEvent(this, e);
				}

				this.queryListener.error(qe);
			}
		} finally {
			// When nothing was grouped, one fake row is pushed through so downstream groups and
			// formulas still see a record. For DbBufferDataImpl and DbBufferDataRefImpl the copy b
			// is stored in the buffer while the fake record br is grouped. For DbBufferDataEmpty,
			// source row 1 is converted and grouped.
			if (this.branchCount == 0) {
				if(needCountTotal){
					this.countedRecords = 0;
				}
				// nothing was grouped, so mark the engine as having no record
				this.noRecord = true;
				if (this.javaFormula != null)
					this.javaFormula.setNoRecord(true);

				if (this.bufferData instanceof DbBufferDataImpl) {
					try {
						((DbBufferDataImpl) this.bufferData)
								.setFakeRecord((DbBufferDataAdapterRelation) this.sourceBufferData);
						JRecord br = ((DbBufferDataImpl) this.bufferData)
								.getFakeRecord();
						JRecord b = cursorRecord == null ? this.bufferCursor
								.createRecord() : cursorRecord;
						b.setPosition(br.getPosition());
						for (int i = 0; i < br.columnCount(); i++) {
							b.getCell(i).set(br.getCell(i));
						}
						((DbInteger) b.getCell(0)).set(0);
						this.bufferData.addRecord(b);
						execRecordFormulas(b);
						branchCount++;
						rootGroup.grouping(br);
						if (!this.singleThread) {
							synchronized (this) {
								notifyAll();
							}
						}

					} catch (DSException e) {
						log.error(4003, e);
					}
				} else if (this.bufferData instanceof DbBufferDataRefImpl) {
					try {
						((DbBufferDataRefImpl) this.bufferData)
								.setFakeRecord((DbBufferDataAdapterRelation) this.sourceBufferData);
						JRecord br = ((DbBufferDataRefImpl) this.bufferData)
								.getFakeRecord();
						JRecord b = cursorRecord != null ? cursorRecord
								: this.bufferCursor.createRecord();
						b.setPosition(br.getPosition());
						for (int i = 0; i < br.columnCount(); i++) {
							b.getCell(i).set(br.getCell(i));
						}
						((DbInteger) b.getCell(0)).set(0);
						((DbBufferDataRefImpl) this.bufferData)
								.addRecord(b, -1);
						execRecordFormulas(b);
						branchCount++;
						rootGroup.grouping(br);
						if (!this.singleThread) {
							synchronized (this) {
								notifyAll();
							}
						}

					} catch (DSException e) {
						log.error(4003, e);
					}
				} else if (this.bufferData instanceof DbBufferDataEmpty) {
					try {
						branchCount++;
						JRecord b = cursorRecord == null ? this.bufferCursor
								.createRecord() : cursorRecord;
						JRecord a = e2 == null ? this.emptyCursor.createRecord()
								: e2;
						RecordConvertor rc = rc1 == null ? new RecordConvertor(
								this.sourceBufferData.getRecordModel(),
								this.bufferData.getRecordModel()) : rc1;
						a.setPosition(this.branchCount);
						a.refresh();
						rc.Refresh(a, b);
						b.setPosition(this.branchCount);
						execRecordFormulas(b);
						((DbInteger) b.getCell(0)).set(0);
						rootGroup.grouping(b, true);
						if (!this.singleThread) {
							synchronized (this) {
								notifyAll();
							}
						}
					} catch (DSException e) {
						log.error(4003, e);
					}
				}
			}
			// In this path fetchedRecords is never incremented; listeners get the total from the
			// query task, or -1 when no task was set.
			this.executed = true;
			if(needCountTotal){
				for(int i=0; groupListeners != null && i < groupListeners.length; i++){
					if(groupListeners[i] != null){
						int total  = -1;
						if(this.queryTask != null){
							total = this.queryTask.getTotalRecord();
						}else{
							if(JRLog.isError(2)){
								JRLog.error(2, "Groupquerytask in groupengine is null!");
							}
						}
						groupListeners[i].endFectchingRecords(total, countedRecords);
					}
				}
			}
			this.bufferData.finish();
			// After a stop the tree is stopped rather than closed; otherwise close breaks the tree
			// and wakes a waiter, and a failure there is reported like a grouping error.
			if (this.stopped) {
				log.warn(4002, new JRStopEngineException());
				synchronized (this) {
					notifyAll();
				}
				rootGroup.stopGrouping();
			} else {

				try {
					close();
				} catch (Throwable e) {
					if (this.stopped) {
						log.warn(4002, new JRStopEngineException());
					} else {
						log.error(4003, e);
					}
					if (this.queryListener != null) {
						QueryEvent qe = null;
						if (this.recordThread != null)
							qe = new QueryEvent(this.recordThread, e);
						else {
							qe = new QueryEvent(this, e);
						}
						this.queryListener.error(qe);
					}
					synchronized (this) {
						notifyAll();
					}
					rootGroup.stopGrouping();
				}
			}
		}
		if (log.isDebugEnabled()) {
			long currentTimeMillis = System.currentTimeMillis();
			Timestamp tStamp = new Timestamp(currentTimeMillis);
			String info = toString() + '@';
			log.debug("Trace info\n" + info + "end run at@" + tStamp + "@"
					+ "elapsed time@"
					+ (currentTimeMillis - this.runStartTime) + "ms");
		}
	}

	/**
	 * Parallel grouping loop: it reads records until the buffer ends or a stop is seen, then
	 * applies maxRecords and the per-branch filters and dispatches each record to groupParallel or
	 * groupSingle. With needCountTotal the loop keeps reading past maxRecords so that
	 * fetchedRecords counts every non-empty, non-group-end record, while grouping still stops at
	 * the limit. For example, with maxRecords 100 and 250 rows, 100 are grouped and 250 are
	 * fetched.
	 */
	private void appendParallel() {
		int count = 0;
		boolean isEmpty = false;
		try {
			while (!this.stopped && this.parallelBuffer.next()) {
				JRecord currentRecord = this.parallelBuffer.getCurrentRecord();
				isEmpty = ((ParallelDbBuffer)this.parallelBuffer).isEmpty();
				// An empty-buffer record gets cell 0 set to 0 and is neither skipped as a group
				// end nor counted.
				if(isEmpty){
					((DbInteger)currentRecord.getCell(0)).set(0);
					currentRecord.update(0);
				}
				if (rootGroup != null && !isEmpty && rootGroup.isGroupEnd((Record)currentRecord)) {
					continue;
				}
				if(needCountTotal && !isEmpty){
					fetchedRecords ++;
				}
				
				// count includes records that the filter later rejects, so the limit applies
				// before filtering.
				if (maxRecords == -1
						|| maxRecords > count) {
					count++;
					if(this.parallelModel.isParallel()){
						int branchIndex = this.parallelBuffer.getCurrentBranceIndex();
						
						if(recordFilters[branchIndex] == null 
								|| recordFilters[branchIndex].filterTuple(new TupleAdapterRecord(currentRecord))){
							branchCount++;
							groupParallel(currentRecord, this.parallelBuffer.getReadGroup(), 
									this.parallelBuffer.getCurrentBranceIndex(), this.parallelBuffer
									.getCurrentBranceName());
							if(needCountTotal && !isEmpty){
								countedRecords ++;
							}
							
						}
						
					} else {
						if(recordFilters[0] == null
								|| recordFilters[0].filterTuple(new TupleAdapterRecord(currentRecord))){
							branchCount++;
							groupSingle(currentRecord,
									this.parallelBuffer.getReadGroup());
							if(needCountTotal && !isEmpty){
								countedRecords ++;
							}
						}
						
					}
				}
				if (maxRecords != -1 && count >= maxRecords && !needCountTotal) {
					break;
				}
			}
		} catch (DSException e) {
			this.failed = true;
			this.failure = e;
			log.error(4004, e);
		} finally {
			// isEmpty reflects the last record read, so noRecord is set only when that record came
			// from an empty buffer.
			if(isEmpty){
				this.noRecord = true;
			}
			// With nothing grouped, the buffer's fake record is grouped under branch 0 so the tree
			// exists.
			if (this.branchCount == 0) {
				if(this.needCountTotal){
					this.fetchedRecords = 0;
					this.countedRecords = 0;
				}
				// nothing was grouped, so mark the engine as having no record
				this.noRecord = true;
				if (this.javaFormula != null)
					this.javaFormula.setNoRecord(true);

				try {
					JRecord b = ((ParallelDbBuffer)this.parallelBuffer).getFakeRecord();
					((DbInteger) b.getCell(0)).set(0);
					b.update(0);
					this.branchCount++;
					int bi = 0;
					String bn = this.parallelBuffer.getBranch(0);
					if(this.parallelModel.isParallel()){
						groupParallel(b, this.parallelBuffer.getReadGroup(), bi, bn);
					}else{
						groupSingle(b, this.parallelBuffer.getReadGroup());
					}

				} catch (DSException e) {
					log.error(4004, e);
				}

			}
			this.parallelBuffer.finish();
			if (this.stopped) {
				log.warn(4002, new JRStopEngineException());
				synchronized (this) {
					notifyAll();
				}
				rootGroup.stopGrouping();
			} else {

				try {
					close();
				} catch (Throwable e) {
					if (this.stopped) {
						log.warn(4002, new JRStopEngineException());
					} else {
						log.error(4003, e);
					}
					if (this.queryListener != null) {
						QueryEvent qe = null;
						if (this.recordThread != null)
							qe = new QueryEvent(this.recordThread, e);
						else {
							qe = new QueryEvent(this, e);
						}
						this.queryListener.error(qe);
					}
					synchronized (this) {
						notifyAll();
					}
					rootGroup.stopGrouping();
				}
			}
			// Unlike run, executed is set here after close, and listeners get fetched and counted
			// values from this loop.
			this.executed = true;
			if(needCountTotal){
				for(int i=0; groupListeners != null && i < groupListeners.length; i++){
					if(groupListeners[i] != null){
						groupListeners[i].endFectchingRecords(fetchedRecords, countedRecords);
					}
				}
			}
		}
		if (log.isDebugEnabled()) {
			long currentTimeMillis = System.currentTimeMillis();
			Timestamp tStamp = new Timestamp(currentTimeMillis);
			String info = toString() + '@';
			log.debug("Trace info\n" + info + "end run at@" + tStamp + "@"
					+ "elapsed time@"
					+ (currentTimeMillis - this.runStartTime) + "ms");
		}
	}

	/**
	 * Records grouped in the current pass, the fake record included; reset by run and checked
	 * against 0 by awaitRecords.
	 */
	int branchCount = 0;

	/**
	 * Groups one record for a non-parallel model at level groupIndexes[0] minus the read group.
	 * Callers increment branchCount first, so the value 1 marks the first record and wakes
	 * waiters. A stop exception ends the call quietly, DSException 4005 is rethrown as a new 4005,
	 * and other errors are logged and sent to the query listener.
	 */
	private void groupSingle(JRecord b, int branchIndex) throws DSException {
		try {
			if (!this.singleThread) {
				if (branchCount == 1) {
					synchronized (this) {
						notifyAll();
					}
				}
			}

			rootGroup.grouping(b, 
					this.groupIndexes[0] - branchIndex);
			if (this.stopped) {
				throw new JRStopEngineException();
			}

		} catch (Throwable e) {
			if (e instanceof JRStopEngineException) {
				return;
			}
			if (((e instanceof DSException))
					&& (((DSException) e)).getPartMessKey() == 4005) {
				throw new DSException(4005);
			}
			log.error(4006, e);
			if (this.queryListener != null) {
				QueryEvent qe = null;
				if (recordThread != null)
					qe = new QueryEvent(this.recordThread, e);
				else {
					qe = new QueryEvent(this, e);
				}
				this.queryListener.error(qe);
			}
		}
	}

	/**
	 * Groups one parallel record. It finds the slot whose branch index matches (slot 0 if none
	 * does) and picks the target group. The first record creates the root from its branch model
	 * and wakes getRoot waiters. A record of the root's branch, branch -1, a child branch of the
	 * root model, or a model without siblings goes to the root. Any other branch goes to a sibling
	 * root created once per branch index. The level passed is that slot's group index minus
	 * dbIndex.
	 */
	private void groupParallel(JRecord b, int dbIndex, int branchIndex,
			String branchName) throws DSException {
		try {
			if (!this.singleThread) {				
				if (branchCount == 1) {
					synchronized (this) {
						notifyAll();
					}
				}
			}
			int gi = 0;
			int length = branchIndexes.length;
			for(int i=0; i<length; i++){
				if(branchIndexes[i] == branchIndex){
					gi = i;
					break;
				}
			}
			GroupImpl group = null;
			if (rootGroup == null) {
				rootGroup = ((ParaGroupModel)groupModel).get(branchName).createGroupImpl(null, null, true);
				group = rootGroup;
				group.branchIndex = branchIndex;

				if (!this.singleThread) {
					 synchronized (this) {
					 notifyAll();
					 }
				}

			}else if(rootGroup.branchIndex == branchIndex){			
				group = rootGroup;				
			} else{
				group = rootGroup;
				if(branchIndex != -1 
						&& !(((ParaGroupModel)rootGroup.getGroupModel()).isChildBranch(branchIndex))
						&& ((ParaGroupModel)this.groupModel).siblingModel != null){
					group = rootGroup.getSibling(branchIndex);
					if (group == null) {
						group = ((ParaGroupModel)groupModel).get(branchName).createGroupImpl(null, null, true);
						group.branchIndex = branchIndex;
						rootGroup.addSibling(branchIndex, group);
						group.mainGroup = rootGroup;
					}
				}
			}
			group.grouping(b, 
					this.groupIndexes[gi] - dbIndex, branchIndex, branchName);
			if (this.stopped) {
				throw new JRStopEngineException();
			}
		} catch (Throwable e) {
			if (e instanceof JRStopEngineException) {
				return;
			}
			if (((e instanceof DSException))
					&& (((DSException) e)).getPartMessKey() == 4007) {
				throw new DSException(4007);
			}
			log.error(4008, e);
			if (this.queryListener != null) {
				QueryEvent qe = null;
				if (recordThread != null) {
					qe = new QueryEvent(this.recordThread, e);
				} else {
					qe = new QueryEvent(this, e);
				}
				this.queryListener.error(qe);
			}
		}
	}

	/**
	 * When the model matches the buffer, the root's current leaf list is returned. Otherwise the
	 * leaves are collected once under the monitor and cached, so later changes to the tree are not
	 * reflected.
	 */
	List getLeafGroups2() {
		if (groupModel.isSameToBuffer()) {
			return rootGroup.getCurLGList().getLeafGroups();
		} else {
			//just gather the leaf groups without knowledge about tier information of the leaf groups
			synchronized (this) {
				if (leafGroups == null) {
					leafGroups = new ArrayList();
					collectLeafGroups(rootGroup);
				}
			}
			return leafGroups;
		}
	}

	/**
	 * Adds a group of type 1 directly, adds all subgroups when the child model is a
	 * LeafGroupModel, and otherwise recurses into each subgroup.
	 */
	private void collectLeafGroups(Group sg) {
		if (sg.getGroupType() == 1) {
			leafGroups.add(sg);
		} else if (sg.getGroupModel().childModel instanceof LeafGroupModel) {
			leafGroups.addAll(sg.getSubgroups());
		} else {
			Vector subgroups = sg.getSubgroups();
			for (int i = 0; i < subgroups.size(); i++) {
				collectLeafGroups((Group) subgroups.get(i));
			}
		}
	}

	/**
	 * In multi-thread mode it waits without timeout until the root exists or a stop is seen,
	 * throwing the recorded failure if grouping failed. It depends on the notifyAll calls in
	 * start, run, cancel and groupParallel. A cancel cause takes precedence over a plain stop
	 * exception.
	 */
	public final GroupImpl getRoot() throws DSException, JRStopEngineException {

		if (!this.singleThread) {
			synchronized (this) {
				while ((rootGroup == null) && !this.stopped) {
					if (this.failed) {
						throw this.failure;
					}
					try {
						if(JRLog.isTrace(5))
							JRLog.trace(5, "Group Engine getRoot wait, this group engine is " + this + " group root is " + rootGroup);
						wait();
					} catch (InterruptedException e) {
						log.error(4009, e);
					} catch (IllegalArgumentException e) {
						log.error(4010, e);
					} catch (IllegalMonitorStateException e) {
						log.error(4011, e);
					}

				}
			}
		}
		synchronized(this){
			if(this.cancelError != null){
				throw this.cancelError;
			}
			if(this.stopped){
				throw new JRStopEngineException();
			}
		}
		return rootGroup;
	}

	/**
	 * Breaks the root group to mark grouping complete, then wakes a single waiter.
	 */
	void close() {
		if (rootGroup != null)
			rootGroup.breaking();
		synchronized (this) {
			try {
				notify();
			} catch (IllegalMonitorStateException e) {
				log.error(4012, e);
			}
		}
	}

	/**
	 * Requires the root group to exist.
	 */
	public synchronized void dump(PrintWriter writer) {
		rootGroup.dump(writer);
	}

	/**
	 * Waits for one notification, then passes a notify on to one other waiter, so a single close()
	 * can wake a chain of waiting threads.
	 */
	public synchronized void waiting() {
		try {
			wait();
			notify();
		} catch (InterruptedException e) {
			log.error(4013, e);
		} catch (IllegalArgumentException e) {
			log.error(4014, e);
		} catch (IllegalMonitorStateException e) {
			log.error(4015, e);
		}
	}

	boolean isNoRecord() {
		return noRecord;
	}

	/**
	 * In multi-thread mode it polls every 200 ms until a record is grouped or noRecord is set; for
	 * a relational source it also stops once the source cursor's current end is non-zero. With
	 * createRecords it then waits until the root breaks or the engine stops, and sets noRecord
	 * when the root has no available subgroups (type 0) or the leaf root holds no record indexes
	 * (type 1).
	 */
	boolean awaitRecords() {
		if (!this.singleThread) {
			synchronized (this) {
				try {
					while(! this.noRecord && branchCount == 0 
							&& (this.parallelModel != null || this.emptyCursor.getCurrentEnd() == 0)){
							this.wait(200);
					}
				} catch (InterruptedException e) {
					log.error(4016, e);
				} catch (IllegalArgumentException e) {
					log.error(4017, e);
				} catch (IllegalMonitorStateException e) {
					log.error(4018, e);
				}
			}
		}
		synchronized (this) {
			try {
					while (createRecords && !rootGroup.isBreak() && !this.stopped)
						this.wait(200);
			} catch (InterruptedException e) {
				log.error(4016, e);
			} catch (IllegalArgumentException e) {
				log.error(4017, e);
			} catch (IllegalMonitorStateException e) {
				log.error(4018, e);
			}
		}
		if (createRecords) {
			int type = rootGroup.getGroupType();

			if (type == 0)
				this.noRecord = rootGroup.getAvailSubgroups()
						.size() == 0;
			else if (type == 1)
				this.noRecord = ((LeafGroup) rootGroup).getRecordIndexs()
						.size() == 0;
		}
		return noRecord;
	}
	
	/**
	 * Blocks until grouping has finished, failed or stopped. It returns fetched records at TR_IDX and counted records
	 * at TFR_IDX.
	 */
	public int[] getSpecFldCount(){
		// Polls every 200 ms instead of waiting indefinitely, so a missed notify only delays the
		// check.
		synchronized (this) {
			while (!this.executed && !this.failed && !this.stopped) {
				try {
					this.wait(200);
				} catch (InterruptedException e) {
					log.error(4009, e);
				} catch (IllegalArgumentException e) {
					log.error(4010, e);
				} catch (IllegalMonitorStateException e) {
					log.error(4011, e);
				}				
			}
		}
		int[] rst = new int[2];
		rst[TR_IDX] = this.fetchedRecords;
		rst[TFR_IDX] = this.countedRecords;
		return rst;
	}

	/**
	 * The task supplies the total record count that run reports to group listeners.
	 */
	public void setTask(GroupQueryTask t) {
		if(JRLog.isTrace(5))
			JRLog.trace(5, "set groupquerytask to groupengine: " + t);
		this.queryTask = t;
	}
	
	/**
	 * Closes each cursor before its buffer data and drops all references, the root group included,
	 * without clearing the group tree itself. A close failure is logged and the remaining
	 * resources are still released.
	 */
	public void clearMem() {
		if (bufferData != null) {
			try {
				this.bufferCursor.close();
				bufferData.close();
				
			} catch (DSException e1) {
				log.error(4019, e1);
			}
		}
		if (sourceBufferData != null) {
			try {
				if (this.emptyCursor != null)
					this.emptyCursor.close();
				sourceBufferData.close();
			} catch (DSException e1) {
				log.error(4083, e1);
			}
		}
		if (parallelBuffer != null) {
			try {
				parallelBuffer.close();
			} catch (DSException e1) {
				log.error(4020, e1);
			}
		}
		if (refCursor != null) {
			try {
				refCursor.close();
			} catch (DSException e1) {
				log.error(4021, e1);
			}
		}
		rootGroup = null;
		formulaQueue = null;
		specialFormulas = null;
		byRecordFormulas = null;		
		bufferData = null;
		bufferCursor = null;
		emptyCursor = null;
		sourceBufferData = null;
		refCursor = null;
		javaFormula = null;
		cursorRecords = null;
		compareRecords = null;
		tempRecords = null;
		lastRecord = null;
		this.queryTask = null;
		this.query = null;
		this.queryListener = null;
		this.groupListeners = null;
		
		if(JRLog.isTrace(5)){
			JRLog.trace(5, "Group Engine clear memory! this group engine is " + this);
		}
	}
	
	/**
	 * Like clearMem, but it keeps the rootGroup reference and clears the tree through it.
	 */
	public void clear() {
		if (bufferData != null) {
			try {
				this.bufferCursor.close();
				bufferData.close();
				
			} catch (DSException e1) {
				log.error(4021, e1);
			}
		}
		if (sourceBufferData != null) {
			try {
				if (this.emptyCursor != null)
					this.emptyCursor.close();
				sourceBufferData.close();
			} catch (DSException e1) {
				log.error(4082, e1);
			}
		}
		if (parallelBuffer != null) {
			try {
				parallelBuffer.close();
			} catch (DSException e1) {
				log.error(4021, e1);
			}
		}
		if (refCursor != null) {
			try {
				refCursor.close();
			} catch (DSException e1) {
				log.error(4021, e1);
			}
		}
		formulaQueue = null;
		specialFormulas = null;
		byRecordFormulas = null;
		bufferData = null;
		bufferCursor = null;
		emptyCursor = null;
		sourceBufferData = null;
		refCursor = null;
		javaFormula = null;
		cursorRecords = null;
		compareRecords = null;
		tempRecords = null;
		lastRecord = null;
		if(this.rootGroup != null) {
			this.rootGroup.clear();
		}
		this.queryListener = null;
		this.queryTask = null;
		this.query = null;
		this.groupListeners = null;
		if(JRLog.isTrace(5)){
			JRLog.trace(5, "Group Engine clear! this group engine is " + this);
		}
	}

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append(super.toString());
		buf.append('@');
		buf.append(this.groupIndex);
		return buf.toString();
	}
}
