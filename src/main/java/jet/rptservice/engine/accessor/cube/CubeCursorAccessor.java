/*
 * Hands out cube cursors for crosstab data containers, keyed by the crosstab's instance name, and
 * leaves storing and closing them to a CursorManager that each accessor creates for itself.
 * getCubeViewCursor asks the manager whether a cursor is already registered for that name. If it
 * is, the cursor is rewound. If not, the crosstab's dataset is run, the cube query id and browse
 * filter are fetched, and a new cursor is registered. The cursor is then taken from the manager.
 * The close methods and submit pass straight through to the same manager.
 */
package jet.rptservice.engine.accessor.cube;

import com.mirevo.util.JRLog;

import java.sql.Timestamp;

import jet.JRStopEngineException;
import jet.dataengine.api.DSException;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.tuple.IBooleanExpression;
import jet.dataengine.api.schema.olap.cursor.CubeCursor;
import jet.dataservice.api.JDataService;
import jet.report.JetRptCTCrossTab;
import jet.rptengine.ContainerInfo;
import jet.rptengine.JReportEngine;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.engine.JRptSetEngine;
import jet.rptservice.engine.infocenter.CubeViewInfo;
import jet.rptservice.engine.infocenter.ForceExpiredTable;
import jet.rptservice.util.ReportTools;

public class CubeCursorAccessor
{	
	JReportEngine engine;
	CursorManager cursorManager;
		
	JDataService dataService;
	
	public CubeCursorAccessor(JReportEngine engine)
	{
		this.engine = engine;
		dataService = engine.getDataService();
		cursorManager = new CursorManager();		
	}
		
	public void init()
	{
		// With a null table, closeExpired only writes its trace line and returns, so init closes
		// nothing.
		cursorManager.closeExpired(null);
	}
	
	/**
	 * The method is synchronized so that two threads cannot register the same name at once. The
	 * stop check comes first, so no dataset is run once the engine is stopping. DSException and
	 * ConditionException from registration are wrapped in JRScheduleException, naming the data
	 * container.
	 */
	synchronized public CubeCursor getCubeViewCursor(JetRptCTCrossTab crossTab)
		throws JRScheduleException, JRStopEngineException
	{		
		if (engine.isStopping())
		{
			throw new JRStopEngineException(220041,
				new String[]{"engine is stopped when getting cube view cursor."}, null);
		}
		
		// stime is set only when level 5 tracing is on, and the elapsed-time trace at the end is
		// guarded by the same check.
		long stime = 0;
		if(JRLog.isTrace(5)) 
		{
			stime = System.currentTimeMillis();
			JRLog.trace(5, new String("\n&&&&&&&&&&&&Cube Process:get CubeViewCursor:" + crossTab + "\n") );
		}
		
		CubeCursor cursor = null;
		String dcInsName = crossTab.getInstName();
		// The container is only read in the not-registered branch, where its CubeViewInfo supplies
		// the dimension layout.
		ContainerInfo container = getContainerInfo(dcInsName);
		
		
		try
		{
		    int status = cursorManager.getStatus(dcInsName);
			switch (status)
			{
			// An existing cursor is rewound only if it is marked in use. The in-use flag is then
			// cleared, and getCursor below sets it again.
			case CursorManager.STATUS_EXIST:
				cursorManager.resetCursors(dcInsName);
				break;
			case CursorManager.STATUS_NOTEXIST:
			{
				JRptSetEngine jrSetEngine = null;
				jrSetEngine = getRptSetEngine();
				String dsName = ReportTools.getDataSet(crossTab).getName();
				// The dataset behind the crosstab is run before the cube view is created from its
				// query id: running it builds the cube query the id is of.
				jrSetEngine.runDataSet(dsName, false);
				int cubeQueryID = getCubeQueryId(crossTab);
				
				// The browse filter may be null, in which case no member-list filters are added to
				// the cube view.
				IBooleanExpression filter = engine.getReportViewCenter().getBrowseFilter(crossTab.getInstName());
				CubeViewInfo cvInfo = container.getCubeViewInfo();
				
				// If another path has already stored this name, registerDataContainer returns
				// early and keeps the first cursor.
				cursorManager.registerDataContainer(dcInsName, cubeQueryID, cvInfo, dataService, filter);
			}
			break;
			default:
			}
				
			// getCursor returns null for a name that has no entry, and it marks an existing entry
			// as in use.
			cursor = cursorManager.getCursor(dcInsName);
		}
		catch(DSException e)
		{
			throw new JRScheduleException(
					225001,  new String[]{" DataContainer [" + dcInsName + "]"}, e);
		}	
		catch (ConditionException e)
		{
			throw new JRScheduleException(
					225002,  new String[]{" DataContainer [" + dcInsName + "]"}, e);
		}
		
		if(JRLog.isTrace(5)) 
		{
			long etime = System.currentTimeMillis();
			JRLog.trace(5, new String("#####Get CubeView Cursor: " + dcInsName + " : " + (etime - stime)));
		}
		return cursor;
	}
	

	protected int getCubeQueryId(JetRptCTCrossTab crossTab)
	{
		return engine.getCubeQueryId(crossTab);
	}
	

	protected JRptSetEngine getRptSetEngine()
	{
		return engine.getRptSetEngine();
	}
	

	protected ContainerInfo getContainerInfo(String taskName)
	{
		return engine.getContainerInfo(taskName);
	}


	public ForceExpiredTable getFET()
	{
		return null;
	}

	
	public void submit() throws JRScheduleException
	{
		if (cursorManager != null) cursorManager.submitWorkingTable();		
	}

	
	public void closeAllCubeViewCursor()
	{
		cursorManager.closeAll();
	}

	
	/**
	 * A DSException from closing is logged rather than thrown, and the entry is removed either
	 * way.
	 */
	public void closeCubeViewCursor(String dcInsName)  throws JRScheduleException
	{
		
		if(JRLog.isTrace(5))
		{
			JRLog.trace(5, name() + " closeCubeViewCursor(" + dcInsName + ") begin at:" + new Timestamp(System.currentTimeMillis()));
		}
		
		cursorManager.closeCursor(dcInsName);
	}
	
	
	/**
	 * debug info
	 */
	String name()
	{
		// For an engine named E1 this gives "CubeCursorAccessor of E1 ". A null or empty engine
		// name gives "CubeCursorAccessor  ".
		String engrName = "";
		if (engine != null) engrName = engine.name();
		if (engrName != null && engrName.length() > 0) engrName = "of " + engrName;
		return "CubeCursorAccessor " + engrName + " "; 
	}


}
