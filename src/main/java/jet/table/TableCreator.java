/*
 * Lays out one report table: the constructor wraps the caller's environment in a TableEnv and
 * gives the table its own flow layout manager. init builds an OrganizeData for the table's records
 * and a TableCreater that shares it, and hangs a table-of-contents node under the caller's current
 * node. init must run before doLayout, getAUL or isPublic, because those read the TableCreater
 * that init creates. doLayout stamps position, group tree index and parameter key on each produced
 * table object. When the state code is 0, finish copies subreport return values into main
 * parameters and frees group resources.
 */
package jet.table;

import java.util.Vector;

import jet.JRStopEngineException;
import jet.connect.DbValue;
import jet.controls.JetBoolean;
import jet.dataengine.api.DSException;
import jet.datastream.DSTableObject;
import jet.datastream.JRVisiableResult;
import jet.datastream.TOCNode;
import jet.exception.UserException;
import jet.formula.JavaFormula;
import jet.formula.ParamDesc;
import jet.report.JRObjectTemplate;
import jet.report.JetRptSubReturnValue;
import jet.report.table.JetRptNewTable;
import jet.rptengine.creator.ContainerCreator;
import jet.rptengine.creator.ExecuteEnv;
import jet.rptengine.layoutManager.BasicFlowLayoutManager;
import jet.rptengine.layoutManager.LayoutManager;
import jet.rptservice.api.exception.JRScheduleException;

public class TableCreator extends ContainerCreator {

    private JetRptNewTable table;
    private TableCreater tableCreater;


    public OrganizeData organizeData;

    private int parameterKey = -1;

	private JavaFormula javaFormula = null;

    public TableCreator(JetRptNewTable table, ExecuteEnv env) {
        this.table = table;
		// Later env calls in this class go through the TableEnv wrapper, not the environment
		// passed in.
		this.env= new TableEnv(env, table);
        this.env.setRptEngine(env.engine);
        this.env.setNeedNLS(this.env.isNeedNLS());
        // The class keeps its own layout manager; the one passed to init only supplies the current
        // record and the parent TOC node.
        this.layoutManager = new BasicFlowLayoutManager();
        this.parameterKey=env.getParameterKey(table);
    }

    @Override
    public void init(LayoutManager layoutManager)
        throws JRScheduleException, JRStopEngineException {

        this.layoutManager.setEnv(env);

        organizeData = new OrganizeData(table, env);

        // The formula container is still null on the first init, so OrganizeData has to obtain one
        // itself; later inits pass the one kept below.
        organizeData.ini(layoutManager.getCurrentRecord(), this.javaFormula);

        env.registerIterateInfo(table, this.isIterateLastTime());

        groupRootIdx = organizeData.getGroupRootIdx();

        // gtNum is static, so this counts, across every instance, the inits whose OrganizeData
        // built a group tree; nothing here resets it.
        if (organizeData.isTreeCreated())
            gtNum++;

		organizeData.organize();

        // The TableCreater shares this OrganizeData and this creator's space manager, whose X/Y
        // doLayout later copies onto each table object.
        this.tableCreater = new TableCreater(table, (TableEnv)this.env, this.layoutManager.spaceManager, this.layoutManager, this.organizeData);
        this.tableCreater.setIterateLastTime(this.isIterateLastTime());
        
        if (layoutManager.currentNode != null) {
            TOCNode tocNode = this.organizeData.getTocTree();
            int curPage = env.engine.communicator.getCurPageNum();
            tocNode.setPage(curPage);
            String refName = null;
            tocNode.setObjType(this.table.getObjectType());
            String value = (String)table.getPropertyByName("Name_").getObject();
            tocNode.setValue(value);
            // The TOC text is AnchorDispValue unless it is empty or the literal "NULL"; otherwise
            // Name_ is used, e.g. Name_ "Table1" with AnchorDispValue "" shows "Table1".
            if(!(((String)table.getPropertyByName("AnchorDispValue").getObject()).equals(""))) refName = (String)table.getPropertyByName("AnchorDispValue").getObject();
            else refName = null;
            if ((refName == null) || refName.equals("NULL")) tocNode.setNodeDisplayValue(value);
            else tocNode.setNodeDisplayValue(refName);
            // The node always gets its page, type and text, but it is attached only when the
            // TOCAnchor property is true.
            if (((JetBoolean)table.getPropertyByName("TOCAnchor")).booleanValue()) layoutManager.currentNode.add(tocNode);
        }
       
		// Keeps the formula container from the first init so later init calls reuse it; a
		// suppressed or data-less table has no data operator.
		if(this.javaFormula == null && this.organizeData.getDataOperator() != null)
			this.javaFormula = this.organizeData.getDataOperator().getJavaFormula();
    }
    
    static int gtNum;

    public static int getGTNum() {
        return gtNum;
    }

    /**
     * Set in init and copied onto every table object that doLayout produces.
     */
    private int groupRootIdx = -1;

    @Override
    public JRVisiableResult doLayout(boolean spacePreView)
        throws UserException, JRScheduleException, DSException,
        JRStopEngineException {

		DSTableObject tableObject = this.tableCreater.createDSTable(spacePreView);

		// When no object is produced, the state code is still read and handled below.
		if(tableObject != null) {
			tableObject.setX(layoutManager.spaceManager.getX());
			tableObject.setY(layoutManager.spaceManager.getY());
			tableObject.setGroupTreeIDX(groupRootIdx);
			tableObject.setParameterKey(parameterKey);
		}
        stateCode = this.tableCreater.getStateCode();

		// In preview with state 3, the object is parked as the layout manager's current component
		// and null is returned, so neither the security update nor finish runs.
		if (spacePreView && stateCode == 3) {
			layoutManager.currentComp = tableObject;
			return null;
		}
		
		if (!this.isPublic())
			env.getReportCreator().updateSecurity(this);

		// Other state codes keep group resources held for later doLayout calls.
		if (stateCode == 0) {
			finish();
		}

        return tableObject;
    }

    @Override
    public JRObjectTemplate getTemplate(){
        return table;
    }

	@Override
	public String getAUL() {
		return this.tableCreater.getGroupInfo();
	}

    @Override
    public boolean isPublic() {
		// A table counts as public only when TableCreater reports no group info, the same value
		// getAUL returns.
		return this.tableCreater.getGroupInfo() == null;
	}
    
 
    @Override
    public void finish() throws JRStopEngineException {
    	Vector children = table.getChildren();
    	for(int i = 0, count = children.size(); i < count; i++)
    	{
    		Object o = children.elementAt(i);
    		if (o instanceof JetRptSubReturnValue)
    		{
    			JetRptSubReturnValue subVal = (JetRptSubReturnValue)o;
    			DbValue dbValue = null;
				// The sub column is upper-cased for lookup, while the main column is used as
				// written; a report parameter with the key takes precedence over the return value
				// at OrganizeData's sub index.
				String dataKey = subVal.subColumn.toString().toUpperCase();
				ParamDesc param = env.engine.getParameter(dataKey);
				if (param != null)
					dbValue = param.getValue();
				else
					dbValue =env.engine.getReturnValue(dataKey, organizeData.getSubIdx());
    			ParamDesc mainParam = env.engine.getParameter(subVal.mainColumn.toString());
    			// With no matching main parameter, the value is dropped.
    			if (mainParam != null) {
    				mainParam.set(dbValue);
    			}
    		}
    		
    	}
		// Group resources are freed only after every return value has been copied.
		organizeData.freeGroupResource();
     }
}
