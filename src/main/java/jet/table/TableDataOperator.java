/*
 * Supplies records to a table and evaluates its formulas. When the table's buffer differs from its
 * group's buffer, fetchRecord converts each source record into a page record, appends it to the
 * table's writable buffer with the page number in cell 0, and runs the formulas against it. The
 * formula container's system variables are kept current along the way. preinitAndRun must run
 * first, because it creates the records, the container and the initial system variables that the
 * other methods use. With no write cursor, records come straight from the source cursor and no
 * formulas run.
 */
package jet.table;

import com.mirevo.util.JRLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.connect.DbColDesc;
import jet.connect.DbInteger;
import jet.dataengine.api.DSException;
import jet.dataengine.api.Group;
import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.dataengine.api.dbbuffer.JDbBufferWriteAbleCursor;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.api.dbbuffer.RecordConvertor;
import jet.dataengine.groupengine.LeafGroupList;
import jet.datastream.DSSubStream;
import jet.exception.EngingPreinitException;
import jet.formula.FormulaQueue;
import jet.formula.JavaFormula;
import jet.formula.JetRptFormula;
import jet.report.table.JetRptNewTable;
import jet.report.table.JetRptTableRowObject;
import jet.rptengine.JCommunicator;
import jet.rptengine.JSubReportEngine;
import jet.rptservice.api.exception.JRScheduleException;

public class TableDataOperator {

	private JetRptNewTable table;
	private JCommunicator communicator;
	private JSubReportEngine engine;
	//for getting a record directly with record number
	private JDbBufferCursor cursor;
	/**
	 * Non-null only when the constructor selects a separate table buffer; this switches the class
	 * into page-record mode.
	 */
	private JDbBufferWriteAbleCursor writeCursor;
	private RecordConvertor recordConvertor;
	private JRecord record;
	/**
	 * A single instance reused by every fetch and get, so callers receive the same object each
	 * time.
	 */
	private JRecord pageRecord;
	
	//user-defined formulas
	private Hashtable sectionQueue; //formulas for regions
	private Group group;
	
	/**
	 * Cleared when the table writes into its own buffer; execFormulas redoes the previous record
	 * only in that case.
	 */
	boolean ownsBuffer = true;
	
	LeafGroupList leafGroups;
	
	private Vector containerQueue; //formulas for controls within Table
	private int totalFetchedRecords = 0;
	private int totalRecords = -1;
	private boolean pendingRefresh;
	
	/**
	 * End of the table buffer at construction, subtracted from buffer indexes to give
	 * RECORDNUMBER.
	 */
	private int beginRecIdx;
	
	private JavaFormula javaFormula;
	
	/**
	 * The last source index added and the buffer index it got, so fetching the same source record
	 * twice does not append it twice.
	 */
	private int cachedRecIdx = -1;
	private int cachedRecord = -1;
	
	public TableDataOperator(Group group, JSubReportEngine engine, JCommunicator communicator, int bufferIdx,
			JDbBufferCursor cursor, JetRptNewTable table){
		this.group = group;
		this.engine = engine;
		this.communicator = communicator;
		this.table = table;
		this.cursor = cursor;
		JDbBufferCursor tableCursor = null;
		if(bufferIdx >= 0 && communicator != null) {
			tableCursor = communicator.getDbBuffer(bufferIdx);
			//get begin record idx for computing $[RecordNumber]
			beginRecIdx = tableCursor.getCurrentEnd();
		}
		// A write cursor is used when the group has no buffer or its buffer is not the table's
		// buffer.
		if(group != null && (group.getDbBuffer() == null 
				|| (tableCursor != null && tableCursor != group.getDbBuffer()))) {
			writeCursor = (JDbBufferWriteAbleCursor)tableCursor;
			recordConvertor = new RecordConvertor(communicator.getOriginalRM(tableCursor.getRecordModel()), 
					writeCursor.getRecordModel());
			ownsBuffer = false;
			leafGroups = (LeafGroupList)tableCursor.getRecordModel().getGroupable();
		}
	}
	
	void preinitAndRun(JavaFormula container) throws JRStopEngineException, JRScheduleException{
		try {
			engine.preinitEngine();
			//create the source record and, when paging, the page record
			record = cursor.createRecord();
			if(writeCursor != null) {
				setJavaFormula(container);
				pageRecord = writeCursor.createRecord();
				initSystemVariables();
				initFormulas();
			}  
		} catch(EngingPreinitException engExp){
			// Errors are logged and reported to the listener, not rethrown, so records or the
			// container may be left unset.
			if (JRLog.isError(2))
				JRLog.error(2, engExp);
			if(engine.streamEngine.getRptListener() != null)
				engine.streamEngine.getRptListener().noteError(Thread.currentThread(), 
					engExp, 0, engExp.getMessage());
		} catch (DSException e) {
			if (JRLog.isError(2))
				JRLog.error(2, e);
			if(engine.streamEngine.getRptListener() != null)
				engine.streamEngine.getRptListener().noteError(Thread.currentThread(), 
					e, 0, e.getMessage());
		}
	}
	
	public void initFormulas() throws JRStopEngineException{
		FormulaQueue queue = engine.getFormulaQueue(table);
		if(queue != null) {
			sectionQueue = queue.getSectionQueue();
			containerQueue = queue.getContainerQueue();
			if(containerQueue != null && containerQueue.size() > 0) {
				// Control formulas are evaluated once, against the group's first available record,
				// with page number 0.
				group.peekFirstAvailRecord(record);
				record.refresh(false);
				fetchRecord(record.getRecordIndex(), 0, false, containerQueue);
			}
		}
	}
	
	private final void initSystemVariables() throws JRStopEngineException, JRScheduleException{
		// Each system variable is set, then handed back to its setter on the container; every
		// block below follows this pattern.
		javaFormula.__sys__USERNAME().set(engine.getSystemVariable().getUserName());
		javaFormula.__sys__USERNAME(javaFormula.__sys__USERNAME());
		Date fetchTime = null;
		try {
			fetchTime = engine.getFetchDate(table);
		} catch (JRScheduleException e) {
	        if (JRLog.isError(2))
	            JRLog.error(2, e);
		}
        // If the fetch date fails or is null, the fetch date and time variables keep their
        // previous values.
        if(fetchTime != null){
        	javaFormula.__sys__FETCHDATE().set(fetchTime.getTime());
        	javaFormula.__sys__FETCHDATE(javaFormula.__sys__FETCHDATE());
			javaFormula.__sys__FETCHTIME().set(fetchTime.getTime());
        	javaFormula.__sys__FETCHTIME(javaFormula.__sys__FETCHTIME());
        }	
		engine.getReportEngine().isNoRecord(table);
		javaFormula.setNoRecord(engine.isNoRecord(table));
        if(engine.getSystemVariable().getModifiedDate() != null){
        	javaFormula.__sys__MODIFIEDDATE().set(engine.getSystemVariable().getModifiedDate().getTime());
        	javaFormula.__sys__MODIFIEDDATE(javaFormula.__sys__MODIFIEDDATE());
			javaFormula.__sys__MODIFIEDTIME().set(engine.getSystemVariable().getModifiedDate().getTime());
        	javaFormula.__sys__MODIFIEDTIME(javaFormula.__sys__MODIFIEDTIME());
        }
		DSSubStream dsStream = (DSSubStream)communicator.getDataStream(0);
		javaFormula.__sys__PRINTDATE().set(dsStream.getPrintDate().getTime());
    	javaFormula.__sys__PRINTDATE(javaFormula.__sys__PRINTDATE());
		javaFormula.__sys__PRINTTIME().set(dsStream.getPrintDate().getTime());
    	javaFormula.__sys__PRINTTIME(javaFormula.__sys__PRINTTIME());
		//will be updated when paging
		javaFormula.__sys__PAGENUMBER().set(1L);
    	javaFormula.__sys__PAGENUMBER(javaFormula.__sys__PAGENUMBER());
		javaFormula.__sys__GLOBALPAGENUMBER().set(1L);
    	javaFormula.__sys__GLOBALPAGENUMBER(javaFormula.__sys__GLOBALPAGENUMBER());
	}
	
	List getRowRecords(JetRptTableRowObject linetem){
		if(sectionQueue != null){
			// A section queue takes precedence: its entry for the row is returned, even if null.
			return (List)sectionQueue.get(linetem);
		}
		else if(containerQueue != null && linetem.getInstName().equalsIgnoreCase("TableHeader")){
			totalRecords = totalFetchedRecords;
			// Only the row named TableHeader (case-insensitive) gets a copy of the control
			// formulas.
			List widgetFormulas = new ArrayList();
			for(int i = 0; i < containerQueue.size(); i++) {
				widgetFormulas.add(containerQueue.get(i));
			}
			return widgetFormulas;
		}
		return null;  
	}
	
	void updatePageNumber(int pageNumber) {
		if(writeCursor != null) {
			JavaFormula javaFormula = getJavaFormula();
			javaFormula.__sys__PAGENUMBER().set(pageNumber);
			javaFormula.__sys__PAGENUMBER(javaFormula.__sys__PAGENUMBER());
			javaFormula.__sys__GLOBALPAGENUMBER().set(pageNumber);
			javaFormula.__sys__GLOBALPAGENUMBER(javaFormula.__sys__GLOBALPAGENUMBER());
		}
		// The old count moves to totalRecords before the page number is stored, e.g. calls with 2
		// then 3 leave totalRecords 2 and totalFetchedRecords 3.
		totalRecords = totalFetchedRecords;
		
		totalFetchedRecords = pageNumber;
	}
	
	//returns the record positioned at the given index, or null for -1
	JRecord getRecord(int recIdx) {
		if(recIdx == -1) return null;
		if(writeCursor != null) {
			pageRecord.setRecordIndex(recIdx);
			pageRecord.refresh(recIdx);
			return pageRecord;
		} else {
			record.setRecordIndex(recIdx);
			record.refresh(false);
			return record;
		}
	}
	
	JRecord fetchRecord(int recIdx, int pageNumber,
			boolean formulaOnly, List extraFormulas) throws JRStopEngineException{
		// Aggregates are evaluated against the engine's current group.
		engine.getJavaFormula().setAggObject(engine.getCurrentGroup());
		record.setRecordIndex(recIdx);
		record.refresh(false);
		pendingRefresh = false;
		if(writeCursor != null) {
			synchronized(pageRecord) {
				recordConvertor.Refresh(record, pageRecord);
				//	 section formulas may depend on page number
				((DbInteger)pageRecord.getCell(0)).set(pageNumber);
				int addedIdx;
				// Example: fetching source 5 appends it at buffer index 12; fetching 5 again
				// reuses 12; fetching 6 appends again.
				if(cachedRecIdx == recIdx) {
					addedIdx = cachedRecord;
				} else {
					try{
						addedIdx = writeCursor.addRecord(pageRecord);
					}catch (DSException e) {
						// A failed append caches -1, and formulas still run at that index.
						addedIdx = -1;
				        if (JRLog.isError(2))
				        	JRLog.error(2, e);
					}
					cachedRecIdx = recIdx;
					cachedRecord = addedIdx;
				}
				execFormulas(extraFormulas, addedIdx);
			}
			// A next/prev formula ran, so the page record is re-read at recIdx before being
			// returned.
			if(pendingRefresh) {
				pageRecord.setRecordIndex(recIdx);
				pageRecord.refresh();	
			}
			return pageRecord;
		} else
			return record;
	}
	
	private void updateTotalRecords(boolean isReferred) throws JRStopEngineException{
		// Totals are read from the engine only when a formula references them; failures are logged
		// and the old values kept.
		if(isReferred){
			JavaFormula javaFormula = getJavaFormula();
			try {
				javaFormula.__sys__TOTALFETCHEDRECORDS().set(
						engine.getTotalFecthRecords(table));
				javaFormula.__sys__TOTALFETCHEDRECORDS(javaFormula.__sys__TOTALFETCHEDRECORDS());
				javaFormula.__sys__TOTALRECORDS().set(engine.getTotalRecords(table));
				javaFormula.__sys__TOTALRECORDS(javaFormula.__sys__TOTALRECORDS());
			} catch (JRScheduleException e) {
		        if (JRLog.isError(2))
		            JRLog.error(2, e);
			}
		}
	}
	
	private void execFormulas(List formulas, int recIdx) throws JRStopEngineException{
		pageRecord.setRecordIndex(recIdx);
		pageRecord.refresh(false);
		if(formulas != null){
			int len = formulas.size();
			JetRptFormula formula;
			boolean redoPrev = false;
			JavaFormula javaFormula = getJavaFormula();
			synchronized(javaFormula){
				
				javaFormula.setRecord(pageRecord);
				// Example: with beginRecIdx 100 and recIdx 103, RECORDNUMBER is 3; it is 0 when
				// the table has no records.
				if(engine.isNoRecord(table)){
					javaFormula.__sys__RECORDNUMBER().set(0L);
					javaFormula.__sys__RECORDNUMBER(javaFormula.__sys__RECORDNUMBER());
				} else {
					javaFormula.__sys__RECORDNUMBER().set(recIdx - beginRecIdx);
					javaFormula.__sys__RECORDNUMBER(javaFormula.__sys__RECORDNUMBER());
				}
				boolean totalRefered=false;
				// First pass runs only next/prev formulas. totalRefered is sticky: once one
				// formula references the totals, they are refreshed before it and every later
				// formula in the pass.
				for(int i = 0;i < len;i++){
					formula = (JetRptFormula)formulas.get(i);//it's list, not vector
			        if(!totalRefered&&(formula.formulainfo.isSysVarReferred("TOTALRECORDS")||formula.formulainfo.isSysVarReferred("TOTALFETCHEDRECORDS")))
			        	totalRefered = true;
			        updateTotalRecords(totalRefered);
					if(formula.isNextPrev()){
						//a null result is computed again from the previous record below
						DbColDesc cd = formula.getColDesc();
						formula.exec(javaFormula);
						// Only a non-null result is written back; a null one in a table-owned
						// buffer sets up the redo pass.
						if(pageRecord.getCell(cd).isNull()
								&& !ownsBuffer)
							redoPrev = true;
						if(!pageRecord.getCell(cd).isNull())
							pageRecord.update(cd);
						pendingRefresh = true;
					}
				}
				totalRefered=false;
				// Second pass runs every other formula, and each result is always written back.
				for(int i = 0;i < len;i++){
					formula = (JetRptFormula)formulas.get(i);
			        if(!totalRefered&&(formula.formulainfo.isSysVarReferred("TOTALRECORDS")||formula.formulainfo.isSysVarReferred("TOTALFETCHEDRECORDS")))
			        	totalRefered = true;
			        updateTotalRecords(totalRefered);
					if(!formula.isNextPrev()){
						DbColDesc cd = formula.getColDesc();
						formula.exec(javaFormula);
						pageRecord.update(cd);
					}
				}
				
				// The redo moves to the previous buffer record and sets RECORDNUMBER to recIdx; it
				// needs recIdx of at least 2, so a null at index 1 is not redone.
				if(redoPrev && recIdx - 1 > 0) {
					pageRecord.setRecordIndex(recIdx - 1);
					pageRecord.refresh(false);
					javaFormula.setRecord(pageRecord);
					javaFormula.__sys__RECORDNUMBER().set(recIdx);
					javaFormula.__sys__RECORDNUMBER(javaFormula.__sys__RECORDNUMBER());
					totalRefered = false;
					for(int i = 0;i < len;i++){
						formula = (JetRptFormula)formulas.get(i);//it's list, not vector
				        if(!totalRefered&&(formula.formulainfo.isSysVarReferred("TOTALRECORDS")||formula.formulainfo.isSysVarReferred("TOTALFETCHEDRECORDS")))
				        	totalRefered = true;
				        updateTotalRecords(totalRefered);
						if(formula.isNextPrev()){
							DbColDesc cd = formula.getColDesc();
							formula.exec(javaFormula);
							pageRecord.update(cd);
						}
					}
				}
			}
		}
	}
	public void setJavaFormula(JavaFormula container) {
		// A null container makes the report engine build a new one for this table; otherwise the
		// given one is reused.
		if(container == null)
			this.javaFormula = this.engine.getReportEngine().buildJavaFormulaContainer(table);
		else
			this.javaFormula = container;
	}
	public JavaFormula getJavaFormula() {
		return javaFormula;
	}

	public int getBeginRecIdx() {
		return beginRecIdx;
	}
}
