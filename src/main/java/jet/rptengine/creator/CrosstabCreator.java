/*
 * Lays out one crosstab report object and returns its laid-out result. init gathers the crosstab's
 * records and feeds them to a JCrossTabCreater. The records come from walking a group tree, from
 * one scan of a record buffer, or from a cube cursor. doLayout then hands the creater and template
 * to a CrosstabLayoutManager and may be called again while the layout breaks; it sets stateCode to
 * 3 or 4 for another call and to 0 through finish. init must run before doLayout, since it creates
 * groupValues and the creater. After each pass, doLayout attaches links to every grid field and
 * stores values of properties driven by other objects.
 */
package jet.rptengine.creator;

import com.mirevo.util.JRLog;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.connect.DbValue;
import jet.connect.Record;
import jet.controls.JetBoolean;
import jet.controls.JetProperty;
import jet.crosstab.CTAggDef;
import jet.crosstab.CTBuilder;
import jet.crosstab.CTCrossTab;
import jet.crosstab.CTHdrDef;
import jet.dataengine.api.DSException;
import jet.dataengine.api.Group;
import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.dataengine.api.dbbuffer.JParallelDbBuffer;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.api.dbbuffer.JRecordModel;
import jet.dataengine.api.schema.olap.cursor.CubeCursor;
import jet.dataengine.groupengine.GroupEnd;
import jet.datastream.CTGridInfo;
import jet.datastream.DSCTField;
import jet.datastream.DSCrossTab;
import jet.datastream.JRVisiableResult;
import jet.datastream.render.RenderUtil;
import jet.exception.UserException;
import jet.formula.ParamDesc;
import jet.report.JRObjectTemplate;
import jet.report.JetLink;
import jet.report.JetRptCTCrossTab;
import jet.report.JetRptCTHdDBField;
import jet.report.JetRptDataContainer;
import jet.report.JetRptField;
import jet.report.JetRptSubLink;
import jet.report.SubReportLinks;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportset.JetRptDataSet;
import jet.rptengine.JCommunicator;
import jet.rptengine.JCrossTabCreater;
import jet.rptengine.JReportEngine;
import jet.rptengine.JSubLinkContainer;
import jet.rptengine.JSubReportEngine;
import jet.rptengine.layoutManager.CrosstabLayoutManager;
import jet.rptengine.layoutManager.FlowPropertyProcessor;
import jet.rptengine.layoutManager.LayoutManager;
import jet.rptengine.util.RunTimeTools;
import jet.rptengine.util.TargetDbValueComparer;
import jet.rptservice.api.exception.JRScheduleException;
import jet.util.DbValueComparer;
import jet.util.JRInterruptedException;

/**
 * env, template, layoutManager, stateCode and currentRecord are used here without being declared,
 * so they come from the superclass chain.
 */
public class CrosstabCreator extends ContainerCreator {
	
	/**
	 * Upper bound on doLayout passes per init; doLayout throws a UserException once layoutCount
	 * reaches it.
	 */
	public final int LIMITATION = Integer.MAX_VALUE;
	
	private JReportEngine reportEngine;
	private JetRptCTCrossTab crosstab;
	private CTBuilder headerValueBuilder;
	private CTCrossTab crossTab;
	
	private CrosstabLayoutManager crosstabLayout;
	private JCrossTabCreater crossTabCreater;
	private DSCrossTab dsCrossTab;
	/**
	 * Group values collected for HTML output, innermost group first; created in init and attached
	 * to the result in doLayout.
	 */
	private ArrayList groupValues;
	private int formulaState;
	private int[] spaceInfo = new int[4];
	private int pendingState = -1;

	/**
	 * Number of doLayout passes since init; 0 selects the first-pass formula precalculation and 1
	 * triggers formula value storage.
	 */
	private int layoutCount = 0;
	private Group group;
	private boolean dhtml;
	
	/**
	 * While both this and recordsInGroup are 0, the next fetched record is the first one, which
	 * starts the creater's fetch.
	 */
	private int fetchedCount = 0;
	/**
	 * Section branch seen at the first init fetch; reset to -1 when a GroupEnd is reached.
	 */
	private int initialBranch = -1;

	private int recordsInGroup = 0;
	private boolean cacheEnabled = false;
	private boolean blankStructure;
	/**
	 * Set by init when the crosstab is suppressed for lack of records or cube fetching fails;
	 * doLayout then finishes and returns null.
	 */
	private boolean skipLayout;
	private boolean needDataSet;
	
	/**
	 * First record fed to the creater; this is what getCurrentRecord returns.
	 */
	private Record firstRecord;
	private Record parentRecord;
	private boolean rowsRebuilt;
	
	/**
	 * Lets doLayout end the crosstab once when a later pass yields no result and asks for no
	 * further call; init resets it.
	 */
	boolean errorPending = true;
	/**
	 * Y position below the last result where the next pass continues, or -1 when a width break
	 * does not fetch a new record.
	 */
	private int fetchY = 0;
	private boolean fetchNewRecord = false;
	/**
	 * Holds the template's dataInherit flag after init, not layout completion; true selects
	 * group-tree fetching and skips PL formula precalculation.
	 */
	private boolean finished = true;
	/**
	 * Makes link failures reach the report listener only the first time per creator.
	 */
	private boolean linkErrorNoted = false;
	
	/**
	 * Upper-cased and without duplicates, taken from the crosstab and its direct children; stays
	 * null when the layout has no current record in init.
	 */
	private ArrayList compLevelNames = null;//Collected names of changed properties
	
	/**
	 * Constructor of CrosstabCreator
	 * 
	 * @param ctCrosstab
	 * @param env
	 */
	public CrosstabCreator(JetRptCTCrossTab ctCrosstab, ExecuteEnv env) {
		super(ctCrosstab);
		this.crosstab = ctCrosstab;
		this.env = env;
		
		crosstabLayout = new CrosstabLayoutManager();
		layoutManager = crosstabLayout;
		
		// For a subreport, DHTML output is on if either the subreport engine or its main engine is
		// DHTML.
		reportEngine = env.engine;
		if (reportEngine instanceof JSubReportEngine) {
			dhtml = ((JSubReportEngine) reportEngine).getMainEngine().isDHTML()
					|| reportEngine.isDHTML();
		} else {
			dhtml = reportEngine.isDHTML();
		}
		// The cache flag is read once here and passed to every group tree request.
		cacheEnabled = ctCrosstab.cache.get();
	}

	/**
	 * Do crosstab layout here
	 * 
	 * @param beforeAddDS
	 * @return one JRObjectResult
	 * @throws UserException, JRStopEngineException
	 */
	@Override
	public JRVisiableResult doLayout(boolean beforeAddDS) throws UserException,
			JRStopEngineException, JRScheduleException {
		JRLog.indent("Crosstab Creator");

		// beforeAddDS decides whether a break asks for a new record fetch and, outside logic-page
		// mode, whether new space is requested.
		crosstabLayout.setBPrep(beforeAddDS);
		
		//Pre-calculate PL formula
		if(layoutCount == 0){
			// Data-inheriting crosstabs skip this; the first pass uses calculatePLFormula and
			// later passes calculatePLFormulaM.
			if(!finished)
				env.calculatePLFormula(crosstabLayout, crosstab, this);
		}else if(!finished)
			env.calculatePLFormulaM(crosstabLayout, crosstab, this);
		// In logic-page mode the layout splits by logic page and never asks for new space,
		// whatever beforeAddDS is.
		if(env.isLogicPage()){
			crosstabLayout.setLogicModeSplit(true);
			this.needDataSet = false;
		}else
			this.needDataSet = beforeAddDS;
		
		if (this.skipLayout) { // skipped crosstab is not printed
			finish();
			return null;
		}

		// The count rises before the check, so the pass that reaches LIMITATION throws with the
		// instance name instead of laying out.
		layoutCount++;
		if (layoutCount >= LIMITATION) {
			if (JRLog.isError(3)) {
				JRLog.error(3, 3300004);
			}
			throw new UserException(300002, 
					new Object[] { template.getInstName() }, null);
		}
		
		if(dhtml)//for HTML report
			crosstabLayout.setDhtml(true);
		if(needDataSet)
			crosstabLayout.setNeedNewSpace(true);
		else
			crosstabLayout.setNeedNewSpace(false);
		long t1 = System.currentTimeMillis();
		try {
			//Store formula value from cursor
			if (layoutCount == 1) {
				env.initialFormulaValueStorage(this, crosstabLayout);
			}
			dsCrossTab = crosstabLayout.createJRObjectResult(
					env.engine, crosstab, crossTabCreater);
		} catch (JRInterruptedException e) {
			if (JRLog.isError(2)) {
				JRLog.error(2, "get JRInterruptedException ", e); //$NON-NLS-1$
			}
			throw e;
		} catch (Exception e) {
			// Other failures are reported and logged without stopping; dsCrossTab then keeps the
			// result of the previous pass, if any.
			env.getRptListener().noteError(Thread.currentThread(), e, 0,
					e.getMessage());
			if (JRLog.isError(2)) {
				JRLog.error(2, 2300004, e);
			}
		}
		long t2 = System.currentTimeMillis();
		if (JRLog.isTrace(6)) {
			Long diff = new Long(t2 - t1);
			JRLog.trace(6, 6300001, new Object[] { crosstab, diff });
		}
		
		// Checked in this order: new space (state 3, no result), width break (state 4), height
		// break (state 3), otherwise the crosstab is complete.
		if(crosstabLayout.isNeedNewSpace()){//needDs is done in new space
			stateCode = 3;
			return null;
		}else if(crosstabLayout.isWidthBreaked()){
			// When fetching a new record, the next pass starts below this result plus its block
			// gap, e.g. y 100, height 250, gap 10 gives fetchY 360.
			if(beforeAddDS)
				fetchNewRecord = true;
			if(fetchNewRecord){
				fetchY = dsCrossTab.getHeight() + dsCrossTab.getBlockGap() + dsCrossTab.getY();
				crosstabLayout.setAddedY(fetchY);
			}else
				fetchY = -1;
			stateCode = 4;
		}else if(crosstabLayout.isBreaked()){//Need call again
			// With beforeAddDS, fetchY is set as for a width break; the check after it then clears
			// fetchNewRecord for any positive fetchY.
			if(beforeAddDS){
				fetchNewRecord = true;
				fetchY = dsCrossTab.getHeight() + dsCrossTab.getBlockGap() + dsCrossTab.getY();
				crosstabLayout.setAddedY(fetchY);
			}else
				fetchNewRecord = false;
			if(fetchY > 0)
				fetchNewRecord = false;
			stateCode = 3;
		}else{//Crosstab completed
				// Clearing the layout machine before finish lets the next init start a new layout;
				// finish sets state 0.
				crosstabLayout.setLayoutMachine(null);
				finish();
		}
		env.setTOCNodeInfo(
				layoutManager, 
				dsCrossTab, 
				(JRecord) this.currentRecord);
		
		// Group values are non-empty only for HTML output, and are attached only when the crosstab
		// inherits data.
		if (finished && groupValues.size() != 0 && dsCrossTab != null) {
			dsCrossTab.setGroupList(groupValues);
		}

		JRLog.deIndent("Crosstab Creator"); //$NON-NLS-1$

		if (dsCrossTab != null) {
			// Prepare layout value for group formula
			env.prepareFormulaValue(this, dsCrossTab, 
					crosstabLayout.getParent().getCurrentRecord());
			// Each comp-level value is replaced in a new table by a clone of a clone, so the
			// result no longer holds the layout's own value objects.
			Hashtable data = dsCrossTab.getAllCompLevelValues();
			Hashtable newData = null;
			if(data != null){
				newData = new Hashtable();
				String key = null;
				for (Enumeration keys = data.keys(); keys.hasMoreElements();) {
					key = (String)(keys.nextElement());
					newData.put(key, ((DbValue)((DbValue)data.get(key)).clone()).clone());
				}
				dsCrossTab.setAllCompLevelValues(newData);
			}
		}

		// A later pass with no result and no further call ends the crosstab; errorPending makes
		// this happen at most once per init.
		if(errorPending && (!crosstabLayout.isCallAgain())&& (layoutCount > 1) && dsCrossTab == null){
			errorPending = false;
			crosstabLayout.setLayoutMachine(null);
			finish();
			return dsCrossTab;			
		}
		if(crosstabLayout.isCallAgain())
			crosstabLayout.setAddedY(-1);
		
		// collect links for all fields
		try {
			if (dsCrossTab != null) {
				Vector gridInfos = dsCrossTab.getGridInfos();
				Vector gridRow, fields;
				CTGridInfo gridInfo;
				DSCTField field;
				for (int i = 0, n = gridInfos.size(); i < n; i++) {
					gridRow = (Vector) gridInfos.get(i);
					for (int j = 0, m = gridRow.size(); j < m; j++) {
						gridInfo = (CTGridInfo) gridRow.get(j);
						fields = gridInfo.getChildren();
						for (int k = 0, h = fields.size(); k < h; k++) {
							field = (DSCTField) fields.get(k);
							setLinkReport(field, env, layoutManager.getCurrentRecord());
						}
					}
				}
			}
		} catch (JRInterruptedException e) {
			if (JRLog.isError(2)) {
				JRLog.error(2, "get JRInterruptedException ", e); //$NON-NLS-1$
			}
			throw e;
		} catch (Exception e) {
			JRLog.error(2, 300029, e);
		}
		boolean suppressed = false;
		// Suppression is evaluated against the crosstab's current record after links are set; a
		// suppressed crosstab finishes and returns null.
		if (dsCrossTab != null)
			suppressed = ((JetBoolean) dsCrossTab.getPropertyByName(
					"Suppressed", 
					this.crosstabLayout.getCurrentRecord())).get(); //$NON-NLS-1$
		
		if(suppressed){//Don't print suppressed crosstab
			finish();
			return null;
		}
		
		/*
		 * aggregates values of formula fields in CL
		 */
		if(compLevelNames != null){
			// Each name is looked up first in the crosstab's current record, then in the parent
			// record captured by init if the first lookup failed or gave null. Found values are
			// stored on the result as clones, and lookup errors are only traced.
			int size = compLevelNames.size();
			String name;
			for(int i=0;i<size; i++){
				name = (String)compLevelNames.get(i);
				DbValue value = null;
				try{
					value = this.crosstabLayout.getCurrentRecord().getCell(name);
				}catch (JRInterruptedException e) {
					if (JRLog.isError(2)) {
						JRLog.error(2, "get JRInterruptedException ", e); //$NON-NLS-1$
					}
					throw e;
				}catch(Exception e){//Contains non-constant variable
					if(JRLog.isTrace(6)){
						JRLog.trace(6, "CrosstabCreator formula not constant formula, name is:" + name);
						JRLog.trace(6, e);
					}
				}
				if(name != null && value == null)
					try{
						value = this.parentRecord.getCell(name);
					}catch (JRInterruptedException e) {
						if (JRLog.isError(2)) {
							JRLog.error(2, "get JRInterruptedException ", e); //$NON-NLS-1$
						}
						throw e;
					}catch(Exception e){//Contains non-constant variable
						if(JRLog.isTrace(6)){
							JRLog.trace(6, "CrosstabCreator formula not constant formula, name is:" + name);
							JRLog.trace(6, e);
						}
					}
				if(value != null)
					dsCrossTab.addCompLevelValue(name, (DbValue)value.clone());
				if(JRLog.isTrace(6)){
					JRLog.trace(6, "CrosstabCreator formula name:" + name + " value:" + value);
				}
				if(value == null && JRLog.isTrace(6)){
					JRLog.trace(6, "CrosstabCreator formula name:" + name + " value is null.");
				}
			}
		}
		return dsCrossTab;
	}

	@Override
	public void finish() {
		// State 0 tells the caller no further call is needed; marking the layout as broken closes
		// it.
		stateCode = 0;
		crosstabLayout.setBreaked(true);
		//free group object which holds db cursor
		if (freeGroupOnFinish) {
			env.notifyFreeGroupFromCreator(this, crosstab);
		}
	}

	//Adjust fields positions according to their border line type and width
	private void adjustFieldPositions(Vector children){
		if(children == null)
			return;
		
		int size = children.size();
		int leftLineType;
		int topLineType;
		int borderWidth;
		int leftG;
		int topG;
		DSCTField field;

		for(int i=0; i < size; i++){
			field = (DSCTField)children.get(i);
			if(!field.isDBField())
				continue;
			
			boolean isXHeader = false;
			boolean isHeaderField = field.isHdDbField();
			if(isHeaderField && field.getTemplate() instanceof JetRptCTHdDBField)
				isXHeader = ((JetRptCTHdDBField)field.getTemplate()).isXheader.booleanValue();
			
			leftLineType = RenderUtil.getIntPropertyByName(field, "LeftLine");
			topLineType = RenderUtil.getIntPropertyByName(field, "TopLine");
			borderWidth = RenderUtil.getIntPropertyByName(field, "BorderWidth");
			
			// E.g. BorderWidth 2 with LeftLine 5 gives leftG 6, so X shrinks by 6; with LeftLine 1
			// it gives 2.
			leftG = (leftLineType == 5? 3 : 1) * borderWidth;
			topG =  (topLineType == 5? 3 : 1) * borderWidth;
			
			if(isHeaderField){
				if(isXHeader){
					if(leftLineType != 0)
						field.setX(field.getX() - leftG);
				}
				else if(topLineType != 0)
					field.setY(field.getY() - topG);
			}else{
				if(leftLineType != 0)
					field.setX(field.getX() - leftG);
				if(topLineType != 0)
					field.setY(field.getY() - topG);
			}
		}//for
	}
	
	/**
	 * Set in init when the engine can build both a group query and its own query for the crosstab;
	 * finish then releases the group.
	 */
	boolean freeGroupOnFinish = false;

	@Override
	public void init(LayoutManager layoutManager0) throws JRScheduleException, JRStopEngineException {
		// Created before any early return, so doLayout can read its size even for a skipped
		// crosstab.
		groupValues = new ArrayList();
		skipLayout = false;
		env.createTOCNode(layoutManager0, layoutManager, crosstab);
		
		// A crosstab whose parent container has no records is skipped when suppressedIfNoRecords
		// is on, before any fetching.
		if(reportEngine != null 
			&& reportEngine.isNoRecord((JetRptDataContainer)crosstab.getParent()) 
			&& crosstab.suppressedIfNoRecords.get()){
			skipLayout = true;
			return;
		}
		
		if(FlowPropertyProcessor.isAbsolute(this.crosstab))
			this.crosstabLayout.setAbsolute(true);
		else 
			this.crosstabLayout.setAbsolute(false);

		// Per-run layout state is reset so each init starts a fresh set of doLayout passes.
		errorPending = true;
		fetchY = 0;
		fetchNewRecord = false;
		rowsRebuilt = false;
		layoutCount = 0;

		//determine if subreport fetches data from parent report or from itself		
		boolean reportFetchDataFromParent = false;
		JReportEngine subRptEngine = null;
		if (reportEngine instanceof JSubReportEngine) {
			boolean sameDataSource = false;
			if (sameDataSource) {
				subRptEngine = reportEngine;
				reportFetchDataFromParent = sameDataSource;
			}
		}
		
		blankStructure = ObjectLogicFactory.getCrosstabLogic().isBlankStructureCrosstab(this.crosstab);
		if (blankStructure) {}

		crosstabLayout.setParentManager(layoutManager0);//Using parent objects like record and model
		
		// finished takes the template's dataInherit flag and is read later to choose between
		// group-tree fetching and a full buffer scan.
		finished = this.crosstab.dataInherit.get();
		
		// Kept as the fallback source for comp-level values in doLayout.
		this.parentRecord = layoutManager0.getCurrentRecord();
		if (!reportFetchDataFromParent) {
			this.freeGroupOnFinish = env.engine.canGetGroupQuery(crosstab) && env.engine.canGetQueryForSelf(crosstab);
			// Fetching happens only when no group was supplied through setGroup; the group is
			// nulled after fetching so the next init builds it again.
			if (this.group == null) {
				fetchedCount = 0;

				JRecord record = layoutManager0.getCurrentRecord();
				// addSubLinks may already build the group tree with a sub-link container;
				// otherwise the tree is built below without one.
				addSubLinks(record, layoutManager0);
				
				if (this.group == null) {
					this.group = env.getGroupTree(crosstab, cacheEnabled, null, layoutManager0);
				}
				// A crosstab with no records of its own is skipped when suppressEmpty is on.
				if(reportEngine != null && reportEngine.isNoRecord(crosstab) && crosstab.suppressEmpty.get()){
					skipLayout = true;
					return;
				}
				
				if (group == null && !blankStructure) {
					if (JRLog.isError(2)) {
						JRLog.error(2, 2300005, crosstab);
					}
				}
				
				// A new creater per init, so records from a previous run are not kept.
				crossTabCreater = new JCrossTabCreater(this.crosstab);
				if (blankStructure) {
					crossTabCreater.setEmptyCrosstab(true);
					if (group == null) {//prevent query in group tree
						crossTabCreater.prepareFetchRecords();
						crossTabCreater.finishFetchRecords();
						return;
					}
				} else {
					crossTabCreater.setEmptyCrosstab(false);
				}
				// Runs before the null check because cacheGroupValues returns at once for a null
				// group.
				cacheGroupValues(group);

				crosstabLayout.setGroupTree(group);

				// Without a group the crosstab is laid out empty after an empty fetch.
				if (group == null) {
					crossTabCreater.setEmptyCrosstab(true);
					crossTabCreater.prepareFetchRecords();
					crossTabCreater.finishFetchRecords();
					return;
				}
				JParallelDbBuffer parallelDbBuffer = group.getParaDbBuffer();
				JDbBufferCursor dbBuffer = group.getDbBuffer();
				
				// The record model comes from the group's buffer; failures other than interrupts
				// are logged and fetching continues.
				if (dbBuffer != null) {
					try {
						JRecordModel recordModel = dbBuffer.getRecordModel();
						crossTabCreater.setRecordModel(recordModel);
					} catch (JRInterruptedException e) {
						if (JRLog.isError(2)) {
							JRLog.error(2, "get JRInterruptedException ", e); //$NON-NLS-1$
						}
						throw e;
					} catch (Exception e) {
						if (JRLog.isError(2)) {
							JRLog.error(2, 2300006, e);
						}
					}
				}

				try {
					// Data-inheriting or parallel-buffer crosstabs walk the group tree; the
					// record's position is saved and restored with a refresh because fetching
					// moves it.
					if(finished || parallelDbBuffer != null){
						crosstabLayout.setCurrentRecord(record);
						int origPos = record.getPosition();
						int needBranch = -1;
						int curBranch = -1;
						try {
							curBranch = crossTabCreater.getSectionBranch();
						} catch (JRInterruptedException e) {
							if (JRLog.isError(2)) {
								JRLog.error(2, "get JRInterruptedException ", e); //$NON-NLS-1$
							}
							throw e;
						} catch (Exception e) {//nothing to do
						}
						// initialBranch keeps the first branch seen; needBranch follows the
						// current branch when it is known.
						if(initialBranch == -1)
							initialBranch = curBranch;
						
						if(curBranch != -1){
							needBranch = curBranch;
						}
						
						// With prefetched true, records are fed when initialBranch is -1 or equals
						// needBranch, e.g. both 2.
						this.fetchGroupRecords(group,
								initialBranch,
								true,
								needBranch);
						record.setPosition(origPos);
						record.refresh();
					}else{//prefetching for non-correlated crosstab in any report
						// The whole buffer is scanned from the start. The row at position 1 starts
						// the fetch and gets a separate record object as firstRecord, because
						// jRecord is reused and moved for later rows.
						JRecord jRecord = dbBuffer.createRecord();
						dbBuffer.beforeFirst();
						while (dbBuffer.next()) {
							int pos = dbBuffer.getPosition();
							jRecord.setRecordIndex(pos);
							jRecord.refresh();//Find db record
							if(pos == 1){
								crossTabCreater.prepareFetchRecords(jRecord);
								crossTabCreater.fetchNewRecord(jRecord);
								JRecord firstJRecord = dbBuffer.createRecord();
								firstJRecord.setRecordIndex(pos);
								firstJRecord.refresh();
								this.firstRecord = firstJRecord;
								crosstabLayout.setCurrentRecord((JRecord) (this.firstRecord));
							}else
								crossTabCreater.fetchNewRecord(jRecord);
						}
					}
					
					// Fetching is closed and the group dropped so the next init fetches again.
					crossTabCreater.finishFetchRecords();
					this.group = null;
				} catch (DSException e) {
					// A DSException during fetching is only logged.
					if (JRLog.isError(2)) {
						JRLog.error(2, 2300007, e);
					}
				}
			}
		} else {//CubeViewCursor	
			
			// Taken when data comes from the parent report: the creater is fed from a cube view
			// cursor, for a subreport only when subRptEngine is set. An empty cursor with
			// suppressEmpty, or a fetch error, skips the crosstab.
			crossTabCreater = new JCrossTabCreater(this.crosstab);
			crossTabCreater.prepareFetchRecords();
			if(this.blankStructure)
				crossTabCreater.setEmptyCrosstab(true);
			else
				crossTabCreater.setEmptyCrosstab(false);
			
			CubeCursor cursor = null;
			if (reportEngine instanceof JSubReportEngine) {
				if (subRptEngine != null) {
					cursor = subRptEngine.getCubeViewCursor(crosstab);
					crossTabCreater.setEngine(subRptEngine);					
				}
			} else {
				cursor = reportEngine.getCubeViewCursor(crosstab);
				crossTabCreater.setEngine(reportEngine);
			}

			try{
				if(cursor != null){
					if(cursor.isNoRecord() && crosstab.suppressEmpty.get()){
						skipLayout = true;
						return;
					}
					crossTabCreater.fetchDataFromCube(cursor);
				}
			}catch (UserException e0) {
				// UserException goes to the report listener as well as the log; DSException is
				// only logged; both skip the crosstab.
				JRLog.error(2, 300029, e0);
				env.getRptListener().noteError(Thread.currentThread(), e0, 0, e0.getMessage());
				skipLayout = true;
				return;
			}catch (DSException e0) {
				JRLog.error(2, 300030, e0);
				skipLayout = true;
				return;
			}

			crossTabCreater.finishFetchRecords();
			
		}//Cube view cursor

		// Names are collected only when the layout has a current record, otherwise compLevelNames
		// stays null.
		if(crosstabLayout.getCurrentRecord() != null)
			this.compLevelNames = collectChangedNames(this.crosstab);
		setIterateLastTime(isIterateLastTime());
	}
	
	@Override
	public void setGroup(Group group) {
		this.group = group;
	}

	@Override
	public Group getGroup() {
		return group;
	}
	
	/**
	 * Walks the group tree and feeds its records to the crosstab creator
	 * until the group end is reached.
	 */
	private void fetchGroupRecords(Group rootRecordGroup, int excludeBranch, boolean prefetched, int needFetchBranch) {
		Object obj = null;
		Group subGroup;
		int size = 0;
		JRecord record;
						
		while (true) {

			// size is the peek index and rises every iteration; a known branch restricts the peek
			// to that branch.
			if (needFetchBranch != -1) {
				obj = rootRecordGroup.peekOut(size++, needFetchBranch);
			} else
				obj = rootRecordGroup.peekOut(size++);

			if (obj instanceof JRecord) {
				record = (JRecord) obj;
				// The first record of the run prepares the creater and becomes firstRecord.
				if (recordsInGroup == 0 && fetchedCount == 0) {
					crossTabCreater.prepareFetchRecords(record);
					this.firstRecord = record;
				}
				// fetchedCount only moves from 0 to 1. It keeps a record after a nested GroupEnd,
				// which resets recordsInGroup, from preparing the creater again.
				if (fetchedCount == 0)
					fetchedCount++;
				// E.g. called from init with excludeBranch 2 and needFetchBranch 2, every record
				// is fed; with 2 and 3 none are.
				if((prefetched && excludeBranch == -1) || excludeBranch == needFetchBranch)
					crossTabCreater.fetchNewRecord(record);
				recordsInGroup++;
			} else if (obj instanceof GroupEnd) {
				// GroupEnd is the only exit. In a nested call it returns to the outer loop, which
				// keeps peeking at its own next index.
				initialBranch = -1;
				recordsInGroup = 0;
				crosstabLayout.setLayoutMachine(null);
				return;
			} else if (obj instanceof Group && ((Group) obj).isAvail()) {
				subGroup = (Group) obj;
				fetchGroupRecords(subGroup,
						excludeBranch,
						prefetched,
						needFetchBranch);
			}
		}
	}
	
	private void addSubLinks(JRecord record, LayoutManager engine) throws JRScheduleException, JRStopEngineException {
		// All JetRptSubLink children share one container initialized against the current record;
		// the group tree is rebuilt with it only when at least one sub link exists.
		Vector children = crosstab.getChildren();
		int numChild = children.size();
		JSubLinkContainer c = null;
		for(int i=0;i<numChild;i++){
			Object child = children.get(i);
			if(child instanceof JetRptSubLink){
				JetRptSubLink subLink = (JetRptSubLink)child;
	 			if (c == null) {
	 				c = new JSubLinkContainer(crosstab);
	 			}
	 			c.initialSubLinks(reportEngine, subLink, record);
	 	    }
		}
		if(c != null){
			this.group = env.getGroupTree(crosstab, cacheEnabled, c, engine);
		}
	}

	public JCrossTabCreater getJCrosstabCreater() {
		return crossTabCreater;
	}

	public int[] getSpaceInfo() {
		return spaceInfo;
	}
	
	
	private String headerName(CTHdrDef h0) {
		return null;
	}

	private String aggName(CTAggDef a0) {
		return null;
	}

	//Collects the group values from this group up through its parents (HTML reports only)
	private void cacheGroupValues(Group rGroup){
		// Recursion climbs through the parents and stops at the root or at the first group whose
		// value is null.
		if (dhtml && rGroup != null){
			DbValue groupValue = rGroup.getGroupValue();
			if(groupValue != null){
				Group parent = rGroup.getParent();
				groupValues.add(groupValue);
				cacheGroupValues(parent);
			}
		}
	}

	@Override
	public JRObjectTemplate getTemplate() {
		return crosstab;
	}

	@Override
	public Record getCurrentRecord() {
		return firstRecord;
	}

	@Override
	public void setLinkReport(JRVisiableResult obj, ExecuteEnv env, 
			JRecord currentRecord) {
		
		if(obj == null)
			return;
		
		JRObjectTemplate template = (JRObjectTemplate) obj.getTemplate();
		if (!template.isLinkable())
			return; // having no link properties
		try {
			// Links apply only when the engine is not in pipe mode; a report link takes precedence
			// over a URL.
			if (!env.engine.isPipe()) {
				JetLink link = (JetLink) template.getLinkProperty();
				if (link == null) {
					return;
				}
				SubReportLinks linkGroup = (SubReportLinks) link.getValue();
				boolean setGotoReport = link.linkReport();
				if (setGotoReport) {
					// A report link needs a report name and is not set on a DHTML engine.
					if (linkGroup.rptName == null
							|| linkGroup.rptName.length() == 0) {
						return;
					}

					if (env.engine.isDHTML)
						return;
					
					int[] subRptIndex = new int[1];
					Vector targets;
					
					targets = this.linkTargets((DSCTField) obj, 
							template, link, env);
					boolean hasValue = true;
					// check if link condition has value
					TargetDbValueComparer tComparer;
					// A single null or SQL-null target value means no link is set; only the first
					// such column is logged.
					for (int i = 0, n = targets.size(); i < n; i++) {
						tComparer = (TargetDbValueComparer) targets.get(i);
						if (tComparer.value == null
								|| tComparer.value.isNull()) {
							hasValue = false;
							if (JRLog.isError(3)) {
								JRLog.error(3,
										"crosstab link. try to use null " //$NON-NLS-1$
												+ "value for link condition" //$NON-NLS-1$
												+ ", condition column is :" //$NON-NLS-1$
												+ tComparer.columnName);
							}
							break;
						}
					}

					if (hasValue) {
						// The linked report's subreport index comes back through the one-element
						// array.
						obj.setLink(((JCommunicator) env.engine
								.getCommunicator()).getLinkedReport(
								 template, null, env.engine, 
								 subRptIndex, 
								 targets), -1, subRptIndex[0]);
					}
					return;
				}
				String url = linkGroup.urlValue;
				if (url != null && url.length() > 0) {
					// A URL link is built from the link property and the current record.
					obj.setLink(-1, -1,
							((JCommunicator) env.engine.getCommunicator())
									.setLinkedInfo(link, currentRecord,
											env.engine));
					return;
				}
			}
		} catch (JRInterruptedException e) {
			if (JRLog.isError(2)) {
				JRLog.error(2, "get JRInterruptedException ", e); //$NON-NLS-1$
			}
			throw e;
		} catch (Exception e) {
			// Failures other than interrupts reach the listener only the first time, and the
			// creator then stops reporting them.
			if(!linkErrorNoted){
				env.getRptListener().noteError(Thread.currentThread(), e,0,e.getMessage());
				if (JRLog.isError(2)) {
					JRLog.error(2, e);
				}
			}
			linkErrorNoted = true;
		}
	}

	private Vector linkTargets(DSCTField obj, JRObjectTemplate template, 
			JetLink link, ExecuteEnv env) {
		// One comparer is built per sub link of the default target component and per parameter
		// link of the field, each with the target name, upper-cased column and operator.
		Vector results = new Vector();

		List subLinks;
		JetRptSubLink subLink = null;

		String targetInstName = RunTimeTools
				.getDefaultTargetComponent(template);
		subLinks = RunTimeTools.getDefaultTargetComSubLinks(template,
				targetInstName);

		// Data resource type 0 uses subColumn as the target column; any other type uses
		// blSubColumn.
		boolean dsCubeMode = true;
		if (((JetRptDataSet) this.crosstab.dataSet.getObject()).getDataResourceType() != 0)
			dsCubeMode = false;

		if (subLinks != null) {
			for (int i = 0; i < subLinks.size(); i++) {
				subLink = (JetRptSubLink) subLinks.get(i);
				TargetDbValueComparer comparer = new TargetDbValueComparer();
				comparer.targetInstName = targetInstName;
				DbValue value = null;
				String subColumn = subLink.mainColumn.toString();
				if (dsCubeMode) {
					comparer.columnName = subLink.subColumn
							.get().toUpperCase();
				} else {
					comparer.columnName = subLink.blSubColumn.get().toUpperCase();
				}
				comparer.operator = DbValueComparer.getOperatorForName(subLink.operator.toString());
				// get param value
				ParamDesc param = env.engine.getParameter(subColumn);
				// A report parameter named like the main column supplies the value and takes
				// precedence over field values.
				if (param != null) {
					comparer.value = param.getValue();
					results.add(comparer);
					continue;
				}

				// The main column is split as "[a][b][c]"; each non-empty part is looked up in the
				// field's values and later matches overwrite earlier ones. The third part first
				// defaults to the field's own value.
				String[] values = splitKeyParts(subColumn);
				for (int j = 0; j < 3; j++) {
					if (values[j] == null || values[j].length() <= 0)
						continue;

					if (j == 2) {
						comparer.value = obj.getValue();
					}
					value = findValueByName(values[j], obj);
					if (value != null) {
						comparer.value = value;
					}
				}
				results.add(comparer);
			}
		}

		List parameterlinks = ((JetRptField) template).getParameterLinks();
		if (parameterlinks != null) {
			for (int i = 0; i < parameterlinks.size(); i++) {
				subLink = (JetRptSubLink) parameterlinks.get(i);
				TargetDbValueComparer comparer = new TargetDbValueComparer();
				comparer.targetInstName = targetInstName;

				DbValue value = null;
				String subColumn = subLink.mainColumn.toString();
				comparer.columnName = subLink.subColumn.get().toUpperCase();
				comparer.operator = DbValueComparer.getOperatorForName(subLink.operator.toString());
				// get param value
				ParamDesc param = env.engine.getParameter(subColumn);
				if (param != null) {
					comparer.value = param.getValue();
					results.add(comparer);
					continue;
				}

				String[] values = splitKeyParts(subColumn);
				// Stays true only when the column did not split into parts.
				boolean hasChild = true;
				for (int j = 0; j < 3; j++) {
					if (values[j] == null || values[j].length() <= 0)
						continue;

					hasChild = false;
					if (j == 2) {
						comparer.value = obj.getValue();
					}
					value = findValueByName(values[j], obj);
					if (value != null) {
						comparer.value = value;
					}
				}
				if (hasChild && comparer.value == null) {
					// to support getting value of not dbfield outside of
					// crosstab
					comparer.value = findValueByName(subColumn, obj);
				}
				results.add(comparer);
			}
		}
		return results;
	}

	private DbValue findValueByName(String columnName, DSCTField field) {
		// The field's value list is filled on first use before it is searched.
		if(field.valueList == null){
			field.add();
		}
		String name = columnName;
		// Only the text after the last dot is compared, e.g. "Orders.Amount" matches a column
		// named "Amount" in any case; the first match wins, and no match gives null.
		int index = columnName.lastIndexOf('.');
		if (index != -1) {
			name = columnName.substring(index + 1);
		}

		ArrayList comparers = field.valueList;
		DbValueComparer comparer;
		for (int i = 0, n = comparers.size(); i < n; i++) {
			comparer = (DbValueComparer) comparers.get(i);
			if (name.equalsIgnoreCase(comparer.columnName)) {
				return comparer.value;
			}
		}
		return null;
	}

	private String[] splitKeyParts(String columnName) {
		int[] indexes = new int[3];
		String[] keyParts = new String[3];
		indexes[0] = 0;
		// Searches "][" from index 1 and then after the first hit; e.g. "[R][Y][S]" gives
		// separators at 2 and 5 and parts "R", "Y", "S".
		indexes[1] = columnName.indexOf("][", indexes[0] + 1); //$NON-NLS-1$
		indexes[2] = columnName.indexOf("][", indexes[1] + 1); //$NON-NLS-1$
		// Without two separators all three parts stay null; the last part drops the final
		// character, assumed to be "]".
		if (indexes[1] > indexes[0] && indexes[2] > indexes[1]) {
			keyParts[0] = columnName.substring(indexes[0] + 1, indexes[1])
					.trim();
			keyParts[1] = columnName.substring(indexes[1] + 2, indexes[2])
					.trim();
			keyParts[2] = columnName.substring(indexes[2] + 2,
					columnName.length() - 1).trim();
		}
		return keyParts;
	}

	private TargetDbValueComparer[] formulaLink(JetLink lnk) {
		return null;
	}

	/*
	 * Collect names if crosstab changed
	 * 
	 * If dataItem like CrossCell changed, the CrosstabCreater and its elements
	 * need to be refreshed.
	 */
	private ArrayList collectChangedNames(JRObjectTemplate crosstab0) {
		ArrayList list = new ArrayList();
		
		Hashtable table = crosstab0.getProperties();
		Enumeration keys = table.keys();
		JetProperty propertyObject;
		while (keys.hasMoreElements()) {
			propertyObject = (JetProperty) table.get(keys.nextElement());
			// Each property changed by another object contributes that object's name, upper-cased
			// and without duplicates.
			if (propertyObject.isChangeByOther()) {
				String name = ((String) propertyObject.getChangeByObject())
						.toUpperCase();
				if (!list.contains(name)) {
					list.add(name);
				}
			}
		}
		// Only direct children are visited; their own children are not searched.
		collectChildChanges(crosstab0, list);
		
		return list;
	}

	private void collectChildChanges(JRObjectTemplate crosstab0, ArrayList list) {
		Vector children = crosstab0.getChildren();
		int numChild = children.size();
		JetProperty propertyObject;
		for (int i = 0; i < numChild; i++) {
			// Children that are not report object templates are skipped.
			if(children.get(i) instanceof JRObjectTemplate) {
				Hashtable table = ((JRObjectTemplate) children.get(i)).getProperties();
				Enumeration keys = table.keys();
				while (keys.hasMoreElements()) {
					propertyObject = (JetProperty) table.get(keys.nextElement());
					// child Change by other is directly added to the
					// list
					if (propertyObject.isChangeByOther()) {
						String name = ((String) propertyObject
								.getChangeByObject()).toUpperCase();
						if (!list.contains(name)) {
							list.add(name);
						}
					}
				}
			}
		}
	}
	
}
