/*
 * Owns a CubeWorkingTable and manages the cube cursors stored in it. To register a name, it
 * creates a cube view from the query id and builds a CubeViewModel of row dimensions, column
 * dimensions and measures from the CubeViewInfo. It can also turn a filter expression made of AND
 * and equality conditions into member-list filters on ordinate edges. It then builds the cursor
 * with CursorBuilder and stores it. getCursor marks an entry as in use. resetCursors rewinds
 * in-use cursors and clears the flag. Closing a cursor logs any close error and always removes the
 * entry.
 */
package jet.rptservice.engine.accessor.cube;

import com.mirevo.util.JRLog;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import jet.JRStopEngineException;
import jet.dataengine.api.DSException;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.ExpressionToolKit;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.OperatorToolKit;
import jet.dataengine.api.expression.tuple.IBinaryConditionExpression;
import jet.dataengine.api.expression.tuple.IBinaryLogicExpression;
import jet.dataengine.api.expression.variable.IConstant;
import jet.dataengine.api.expression.variable.IFormula;
import jet.dataengine.api.expression.variable.IParameter;
import jet.dataengine.api.expression.variable.IReference;
import jet.dataengine.api.schema.olap.cursor.CubeCursor;
import jet.dataengine.api.schema.olap.cursor.DimensionCursor;
import jet.dataengine.api.schema.olap.cursor.EdgeCursor;
import jet.dataengine.api.schema.olap.enumerations.DimensionStepType;
import jet.dataengine.api.schema.olap.metadata.JMemberList;
import jet.dataengine.api.schema.olap.query.dimensionfilters.MemberListFilter;
import jet.dataengine.api.schema.olap.query.querycoremodel.CubeView;
import jet.dataengine.api.schema.olap.query.querycoremodel.DimensionView;
import jet.dataengine.api.schema.olap.query.querycoremodel.EdgeView;
import jet.dataservice.api.JDataService;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.engine.accessor.cube.subject.RptDimensionView;
import jet.rptservice.engine.accessor.cube.subject.RptMeasureView;
import jet.rptservice.engine.infocenter.CubeViewInfo;
import jet.rptservice.engine.infocenter.DimensionDesc;
import jet.rptservice.engine.infocenter.ForceExpiredTable;
import jet.rptservice.engine.infocenter.MDimensionDesc;

public class CursorManager 
{
	public static final int STATUS_NOTEXIST = 0;
	public static final int STATUS_EXIST = 1;
	
	private CubeWorkingTable workingTable = new CubeWorkingTable();
	
	CursorManager()
	{
	}

	/**
	 * For a non-null table, each expired data container name is closed in list order through
	 * closeCursor.
	 */
	void closeExpired(ForceExpiredTable fet)
	{
		JRLog.trace(6, "Cube CursorManager.preprocess()..");		
		
		if(fet == null) return;
		
		List expiredDCs = fet.getExpiredDataContainers();
		int size = expiredDCs.size();
		
	
		for(int i = 0; i < size; i++ )
		{
			String dcInsName = (String)expiredDCs.get(i);
			closeCursor(dcInsName);
		}
	}
	
	
	/**
	 * The entry is removed even when no cursor is stored or close throws, so a failed close does
	 * not leave a stale entry behind.
	 */
	void closeCursor(String dcInsName)
	{
		CubeCursor cubeViewCursor = workingTable.getCursor(dcInsName);
		if (cubeViewCursor != null)
		{
			JRLog.trace(6, "Cube CursorManager.closeCubeViewCursor(..)   dcinsname: " + dcInsName + "  CubeViewCursor: " + cubeViewCursor);
		 	try
			{
				cubeViewCursor.close();
			}
			catch(DSException e)
			{
				JRLog.error(2, e);
			}	
		}
		
		workingTable.remove(dcInsName);
	}

	
	/**
	 * A name already in the table is returned at once, before any cube view is created.
	 */
	void registerDataContainer(String dcInsName, int cubeQueryID, CubeViewInfo cvInfo
			, JDataService dataService, IExpression filter)
		    throws DSException, ConditionException, JRScheduleException, JRStopEngineException
	{		
		if (workingTable.contains(dcInsName)) { return; }
		
		JRLog.trace(6, "Cube CurosrManager.registerDataContainer(..)..  cubeQueryId: " + cubeQueryID);
		CubeView cubeView = dataService.createCubeView(cubeQueryID);

		// The model is built before filtering because applyFilter reads each dimension's name and
		// mapping name from it.
		CubeViewModel cubeViewModel = createModel(cvInfo);
		
		if (filter != null) 
		{
			applyFilter(cubeView, cubeViewModel, filter);
		}
		
		// The cursor is built only after any filter steps are on the view, so it reflects them.
		CubeCursor cubeViewCursor = CursorBuilder.builder(cubeView, cubeViewModel);
		workingTable.put(dcInsName, cubeView, cubeViewCursor);
	}
	/**
	 * Row and column views are placed by each descriptor's depth, not by list order. For example,
	 * a descriptor with depth 1 listed first goes to slot 1. Each depth must lie between 0 and the
	 * list size minus 1, or the array store throws. Measures keep their list order.
	 */
	private CubeViewModel createModel(CubeViewInfo cvInfo)
	{
		List rd = cvInfo.getRowDimDescs();
		List cd = cvInfo.getColDimDescs();
		List md = cvInfo.getMDimDescs();
		
		
										
		int rdSize = rd.size();
		int cdSize = cd.size();
		int mdSize = md.size();
				
		RptDimensionView[] rdVs = new RptDimensionView[rdSize];
		for (int i = 0; i < rdSize; i++) 
		{
			DimensionDesc dd = (DimensionDesc)rd.get(i);
			RptDimensionView dView = new RptDimensionView(dd.getDimensionName(), dd.getBasedFieldName(), dd.getSortType());			
			rdVs[dd.getDepth()] = dView; 
		}
		
		RptDimensionView[] cdVs = new RptDimensionView[cdSize];
		for (int i = 0; i < cdSize; i++) 
		{
			DimensionDesc dd = (DimensionDesc)cd.get(i);
			RptDimensionView dView = new RptDimensionView(dd.getDimensionName(), dd.getBasedFieldName(), dd.getSortType());
			cdVs[dd.getDepth()] = dView;
		}
		
		RptMeasureView[] mVs = new RptMeasureView[mdSize];
		for (int i = 0; i < mdSize; i++) 
		{
			MDimensionDesc dd = (MDimensionDesc)md.get(i);
			RptMeasureView mView = new RptMeasureView(dd.getMdimensionName(), dd.getBasedFieldName(), dd.getFunctionType(), dd.getCaculateType());
			mVs[i] = mView;
		}
		return new CubeViewModel(rdVs, cdVs, mVs);
	}
	/**
	 * Creates two ordinate edges. The first gets the column dimensions and then the measure view,
	 * and the second gets the row dimensions. A dimension gets a member-list filter only when its
	 * mapping name is a key in the parsed filter.
	 */
	private void applyFilter(CubeView cubeView, CubeViewModel cubeViewModel, 
			IExpression filter) throws DSException, ConditionException, JRScheduleException
	{
		EdgeView cEdge = cubeView.createOrdinateEdge();
		EdgeView rEdge = cubeView.createOrdinateEdge();
		
		RptDimensionView[] cView = cubeViewModel.getColDimensions();
		RptDimensionView[] rView = cubeViewModel.getRowDimensions();
		RptMeasureView[] mView = cubeViewModel.getMeasures();
		
		// filterD maps the name taken from the left side of each equality to the list of names
		// taken from the right sides.
		HashMap filterD = new HashMap();
		addDimensionView(filter, filterD);
		
		
		for(int i = 0, length = cView.length; i < length; i++)
		{
			String dimName = cView[i].getName();
			String mappingName = cView[i].getmappingName();
			
			DimensionView dimension = cEdge.createDimensionView(dimName);
						
			addMemberListFilter(dimension, filterD, mappingName);
			
			cEdge.addDimensionView(dimension);
		}

		for(int i = 0, length = rView.length; i < length; i++)
		{
			String dimName = rView[i].getName();
			String mappingName = rView[i].getmappingName();
			DimensionView dimension = rEdge.createDimensionView(dimName);
				
			addMemberListFilter(dimension, filterD, mappingName);
			rEdge.addDimensionView(dimension);
		}		
		cEdge.addDimensionView(cEdge.createMeasreView());		
	}
	
	/**
	 * A dimension whose mapping name has no entry gets no filter step. Members are added in filter
	 * order, and duplicates are kept.
	 */
	private void addMemberListFilter(DimensionView dimensionView, HashMap filterD, String mappingName) throws DSException
	{
		if(!filterD.containsKey(mappingName)) return;
		List members = (List)filterD.get(mappingName);
		MemberListFilter step = (MemberListFilter)dimensionView.createDimensionStepManager().createDimensionStep(DimensionStepType.MEMBERLISTFILTER);
		JMemberList list = step.getMemberList();
	
		for (int j = 0, num = members.size(); j < num; j++)
		{
			list.addMember((String)members.get(j));
		}
	
		step.setMemberList(list);
	}
	
	/**
	 * Walks the expression recursively. An AND node visits its left side, then its right side. An
	 * equality condition adds one member. Any other shape, such as OR, a non-binary node, another
	 * comparison or a non-boolean expression, throws. For example, (A = x) AND (A = y) AND (B = z)
	 * yields A to [x, y] and B to [z].
	 */
	void addDimensionView(IExpression exp, HashMap temp) throws ConditionException, JRScheduleException
	{
    	int expType = exp.expressionType();    	
    	if(ExpressionToolKit.isBooleanExp(expType))
    	{
    		if(ExpressionToolKit.isLogicExp(expType))
    		{
    			if(!ExpressionToolKit.isBinaryLogicExp(expType))
    			{
    				throw new JRScheduleException(2250017, new String[]{"IExpression format error while doing cube drill filter"}, null);
    			}
    			
    			IBinaryLogicExpression lExpression = (IBinaryLogicExpression)exp;
    			IExpression left = lExpression.getExpression1();
    			IExpression right = lExpression.getExpression2();
    			if(OperatorToolKit.isAnd(lExpression.getOperator().operatorType()))
    			{
    				addDimensionView(left, temp);
    				addDimensionView(right, temp);
    			}
    			else
    			{
    				throw new JRScheduleException(2250017, new String[]{"IExpression format error while doing cube drill filter"}, null);
    			}
    		}
    		else
    		{
    			if(!ExpressionToolKit.isBinaryConditionExp(expType))
    			{
    				throw new JRScheduleException(2250017, new String[]{"IExpression format error while doing cube drill filter"}, null);
    			}
    			
    			IBinaryConditionExpression cExpression = (IBinaryConditionExpression)exp;
    			IExpression left = cExpression.getExpression1();
    			IExpression right = cExpression.getExpression2();
    			if(OperatorToolKit.isEquals(cExpression.getOperator().operatorType()))
    			{
    				addFilterMember(temp, expressionName(left), expressionName(right));
    			}
    			else
    			{    				
    				throw new JRScheduleException(2250017, new String[]{"IExpression format error while doing cube drill filter"}, null);
    			}
    		}
    	}else
    	{	
    		throw new JRScheduleException(2250017, new String[]{"IExpression format error while doing cube drill filter"}, null);
    	}
    	
    }
    
    /**
     * A reference yields its attribute name. A constant, formula or parameter yields getName().
     * Any other variable kind or non-variable expression throws.
     */
    private String expressionName(IExpression exp) throws ConditionException, JRScheduleException
    {
    	int expType = exp.expressionType();
    	String dimName = new String();  
    	if(ExpressionToolKit.isVariableExp(expType))
    	{
    		if(ExpressionToolKit.isReference(expType))
    		{
    			IReference reference = (IReference)exp;
    			dimName = reference.getAttributeName();
    		}else
    		{
    			if(ExpressionToolKit.isConstant(expType))
        		{
        			IConstant constant = (IConstant)exp;
        			dimName = constant.getName();
        		}
        		else
        		{
        			if(ExpressionToolKit.isFormula(expType))
        			{
        				IFormula formula = (IFormula)exp;
        				dimName = formula.getName();
        			}
        			else
        			{
        				if(ExpressionToolKit.isParameter(expType))
        				{
        					IParameter parameter = (IParameter)exp;
        					dimName = parameter.getName();        					
        				}
        				else
        				{
        					throw new JRScheduleException(2250017, new String[]{"IExpression format error while doing cube drill filter"}, null);
        				}
        			}
        		}    		
    		}    	
    	}
    	else
    	{    		
    		throw new JRScheduleException(2250017, new String[]{"IExpression format error while doing cube drill filter"}, null);
    	}
    	return dimName;
    	
   }


   /**
    * The first member for a name creates a new LinkedList. Later members are appended, so repeated
    * equalities give repeated members.
    */
   private void addFilterMember(HashMap temp, String dimInstanceName, String memberName)
   {
	   if(temp.containsKey(dimInstanceName))
	    {
	    	List list = (List)temp.get(dimInstanceName);
	    	list.add(memberName);
	    }
	    else
	    {
	    	List list = new LinkedList();
	    	list.add(memberName);
	    	temp.put(dimInstanceName, list);
	    }
  }

	
	/**
	 * For an absent name this returns null, and setInUse does nothing.
	 */
	CubeCursor getCursor(String dcInsName)
	{		
		CubeCursor cubeViewCursor = workingTable.getCursor(dcInsName);
				
		JRLog.trace(6, "CursorManager.getCursor(..):  dcInsName" + dcInsName + "  CubeViewCurosr: " + cubeViewCursor);
		
		workingTable.setInUse(dcInsName, true);
		
		return cubeViewCursor;
	}
	
	
	/**
	 * Only a cursor handed out by getCursor since the last reset is rewound. beforeFirst is called
	 * on every dimension cursor of every ordinate edge. The flag is cleared afterwards, including
	 * for a cursor that was not in use.
	 */
	void resetCursors(String dcInsName) throws DSException
	{
		if(workingTable.isInUse(dcInsName))
		{
			CubeCursor cursor = workingTable.getCursor(dcInsName);
			List cEdges = cursor.getOrdinateEdge();
			for (int i = 0, size = cEdges.size(); i < size; i++) 
			{
				EdgeCursor edgeCursor = (EdgeCursor)cEdges.get(i);
				List dimensionCursors = edgeCursor.getDimensionCursor();
				for (int j = 0, cursorNum = dimensionCursors.size(); j < cursorNum; j++) 
				{
					DimensionCursor drillCursor = (DimensionCursor)dimensionCursors.get(j);
					drillCursor.beforeFirst();					
				}
			}		
		}
		workingTable.setInUse(dcInsName, false);		
	
	}
		

	/**
	 * Entry statuses go back to STATUS_EXIST. No cursor is closed or rewound.
	 */
	void submitWorkingTable()
	{		
		JRLog.trace(6, "Cube CursorManager.submitCubeWorkingTable()");
		workingTable.resetStatus();
	}
	
	int getStatus(String dcInsName)
	{	
		return workingTable.getStatus(dcInsName);
	}

	void closeAll() { closeAllCursors(); }

	private void closeAllCursors()
	{
			
		// The names are copied into a separate list, so the removals made by closeCursor do not
		// disturb this loop. clear then empties anything that is left.
		List dcInsNames = workingTable.keys();
		
		for (int i = 0; i < dcInsNames.size(); i++)
		{
			String dcInsName = (String)dcInsNames.get(i);			
			closeCursor(dcInsName);
		}
		workingTable.clear();
	}	
}
