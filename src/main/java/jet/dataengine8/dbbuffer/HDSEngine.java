/*
 * Runs a hierarchical data source query and wraps the resulting dataset in a ParallelDbBuffer,
 * which is the task's result. doTask first gathers the branch sublinks and where formulas. It then
 * picks the columns to request, leaving out column 0 and any column named after a summary or
 * report formula. Next it configures, binds and starts a UHDSEngine, takes its root dataset and
 * local security filter, and builds the buffer. The no-record option skips the engine and buffers
 * an empty dataset. startFetch and endFetch bracket the fetch to fill a FetchMessage, and onCancel
 * stops the data handler kept while the engine runs.
 */
package jet.dataengine8.dbbuffer;

import java.sql.Time;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

import jet.connect.DbColDesc;
import jet.connect.DbDate;
import jet.connect.DbTime;
import jet.connect.DbValue;
import jet.connect.RecordFilter;
import jet.dataengine.api.DSException;
import jet.dataengine.api.DataEngineOption;
import jet.dataengine.api.query.HDSBranchDescription;
import jet.dataengine.api.query.JHDSQuery;
import jet.dataengine.api.query.ParameterValueList;
import jet.dataengine.api.query.SpecialFields;
import jet.dataengine.groupengine.GroupModel;
import jet.dataengine.listener.CancelEvent;
import jet.dataengine8.core.AQueryTask;
import jet.dataengine8.core.queryengine.FetchMessage;
import jet.dataengine8.util.SFT;
import jet.datasource.JRHierarchicalDataset;
import jet.datasource.JRUserDataSourceException;
import jet.datasource.hds.DataHandler;
import jet.exception.InvalidParameterException;
import jet.formula.JetRptSummary;
import jet.formula.ParamDesc;
import jet.universe.engine.UFakeHDSTable;
import jet.universe.engine.UHDSEngine;

public class HDSEngine extends AQueryTask {

    private ParallelDbBuffer buffer;

    private JHDSQuery query;

	private DataHandler dataHandler;
	/**
	 * Fetch date and time are stamped into these just before fetching starts.
	 */
	private final SpecialFields specialFields;;
	/**
	 * Created by startFetch, so it stays null until doTask reaches that call.
	 */
	private FetchMessage fetchMessage;

	public HDSEngine(JHDSQuery hdsQuery, DataEngineOption opt)
			throws DSException {
		super("HDSEngine" + hdsQuery.getQueryId(), hdsQuery, opt);//$NON-NLS-1$
		isSingleThread = true;
		query = hdsQuery;
		specialFields = hdsQuery.getSpecialFields();
	}

    protected void doTask() throws DSException {
		JRHierarchicalDataset root = null;
        RecordFilter rf = null;
        // With the no-record option, the buffer wraps an empty dataset with no security filter,
        // and fetch timing is still recorded.
        if (query.getOption().isNoRecord()) {
            startFetch();
            EmptyHierarchicalDataset rhds = new EmptyHierarchicalDataset();
            buffer = new ParallelDbBuffer(rhds, query, rf);
            endFetch();
            return;
        }
		
        // Maps each branch where formula to its branch name, handed to the engine as formula
        // filters.
        Hashtable htWheres = new Hashtable();
        Vector sbs = new Vector();	// column names requested from the engine
		Vector allDesesTemp = new Vector();	// distinct sublinks of all branches
		
        Vector paraNames = parameterNames(query);
        // prepare formula filter and subtable description
        HDSBranchDescription[] branchs = query.getBranchDescriptions();
        for (int i = 0; i < branchs.length; i++) {
            // Sublinks shared by several branches are kept once, in first-seen order.
            addUnique(allDesesTemp, branchs[i].getSublinks());
            putFormula(htWheres, branchs[i].getWhereFormula(), branchs[i]
                    .getBranchName());
        }

        // prepare record model or just a set of column names
        DbColDesc[] columnDescs = query.getRecordModel().getColDescs();
        // Walks to the last group model in the nextToMe chain. Its group index bounds the levels
        // scanned below, e.g. index 2 scans levels 0, 1 and 2.
        GroupModel gm = query.getGroupModel();
        for (; gm.nextToMe() != null; gm = gm.nextToMe())
            ;
        Set set = new HashSet();
        Object obj = null;
        // Collects the names of summaries in each level's sum-formula queue; columns with those
        // names are not requested from the source.
        for (int i = 0; i < gm.getGroupIndex() + 1; i++) {
            Vector queue = query.getFormulaQueue().getSumFmlQueue(
                    1, i);
            if (queue != null) {
                for (int q = 0; q < queue.size(); q++) {
                    obj = queue.get(q);
                    if (obj instanceof JetRptSummary) {
                        set.add(((JetRptSummary) obj).getName());
                    }
                }
            }
        }
		
		Hashtable rptFmls = query.getReportFormulas();
		Set rptFmlNames = new HashSet();
		// Report formula names are upper-cased, so the check below matches them regardless of
		// case, while summary names must match exactly.
		for(Enumeration names = rptFmls.keys(); names.hasMoreElements();){
			String rptFmlName = (String)names.nextElement();
			rptFmlNames.add(rptFmlName.toUpperCase());
		}

        // Starts at 1, so column 0 is never requested.
        for (int i = 1; i < columnDescs.length; i++) {
            if (!set.contains(columnDescs[i].getColName())
					&& !rptFmlNames.contains(columnDescs[i].getColName().toUpperCase())) {
                sbs.add(columnDescs[i].getColName());
            }
        }
		UFakeHDSTable fakeHDSTable = null;
		try {
			UHDSEngine uhds = new UHDSEngine(query.getCatalog(), query
					.getDataSourceName(), query.getQueryName(), sbs,
					paraNames, allDesesTemp, false);
         	// Security context, policy, formula filters, initialisation and parameter binding are
         	// all done before start.
         	uhds.setSecurityContext(query.getSecurityContext());
		    if (query.getSecurityPolicy() != null)
				uhds.setSecPolicy(query.getSecurityPolicy());
			uhds.setFormulaWhere(htWheres);
			uhds.initialize();
			bindParameters(uhds, query);
				uhds.start();
			fakeHDSTable = uhds.getRoot();
			// The root table gets the query's stream factory if it has one, otherwise null.
			if(query.hasInputStreamFactory()){
				fakeHDSTable.setStreamFactory(query.getInputStremFactory());
			}else{
				fakeHDSTable.setStreamFactory(null);
			}
			// Kept so that onCancel can stop it; the finally block releases it through
			// removeInstanceByroot.
			dataHandler = DataHandler.getInstanceByRoot(fakeHDSTable);
			stampSpecialFields();
			startFetch();
			root = uhds.getHierarchicalDataset();
            rf = uhds.getLocalSecFilter();
            // A local security filter receives the parameters as a table of upper-cased names
            // mapped to descriptors holding their values.
            if(rf!= null)
                rf.setParameters(toParamMap(query.getParameterValues()));
			endFetch();
		} catch (JRUserDataSourceException uex) {
			// A cancellation reported with exactly this message is swallowed, leaving root null
			// and no buffer built. Other user data source errors become DSException 6013, and any
			// other exception becomes 6014.
			if(!uex.getMessage().equals("SAX parser process Cancelled by HDSEngine"))//$NON-NLS-1$
			    throw new DSException(6013, new Object[]{uex.getMessage()},uex);
		} catch (Exception ex) {
			throw new DSException(6014, ex);
		}finally{
			if(fakeHDSTable != null){
				DataHandler.removeInstanceByroot(fakeHDSTable);
			}
		}
		// If root stays null, buffer stays null, and that is what getCrroectResult returns.
		if (root != null) {
			buffer = new ParallelDbBuffer(root, query, rf);
		}
	}

	/**
	 * Closes the fetch timing, setting the IO time and both record counters to zero and the
	 * statement to a fixed text.
	 */
	private void endFetch() {
		fetchMessage.setFetchEndTime(new Date().getTime());
		//set io time
		fetchMessage.setIoTime(0l);
		fetchMessage.setSqlStatement("no sqlStatement");
		fetchMessage.setTotalFetchedRecord(0l);
		fetchMessage.setTotalRecord(0l);
	}

	/**
	 * Each call creates a new message; the date, start and fetch times each come from a separate
	 * clock read.
	 */
	private void startFetch() {
		fetchMessage = new FetchMessage();
		fetchMessage.setFetchDate(new Date().getTime());
		fetchMessage.setFetchStartTime(new Date().getTime());
		fetchMessage.setFetchTime(new Date().getTime());
	}

	/**
	 * Upper-cased parameter names in descriptor order, one for each of the first size()
	 * descriptors.
	 */
	private Vector parameterNames(JHDSQuery hdsQuery) throws DSException {
        ParameterValueList pParaValues = hdsQuery.getParameterValues();
		Vector pvParaNames = new Vector();
        int vLenth = pParaValues.size();
        for (int i = 0; i < vLenth; i++) {
            pvParaNames.add(pParaValues.getParameterDescriptions()[i].getName()
					.toUpperCase());
		}
		return pvParaNames;
	}

    private final void stampSpecialFields() {
        specialFields.setFetchDate(new DbDate(new java.sql.Date(new Date().getTime())));
        specialFields.setFetchTime(new DbTime(new Time(new Date().getTime())));
	}

	/**
	 * Binds each parameter under its upper-cased name; an InvalidParameterException becomes
	 * DSException 2137.
	 */
	private void bindParameters(UHDSEngine uhds, JHDSQuery hdsQuery)
			throws DSException {
        ParameterValueList pParaValues = hdsQuery.getParameterValues();
		ParamDesc[] paramDescs = pParaValues.getParameterDescriptions();
		try {
			int length = paramDescs.length;
			for (int i = 0; i < length; i++)
					uhds.setParameterValue(paramDescs[i].getName().toUpperCase(),
								pParaValues.getValue(paramDescs[i]));
		} catch (InvalidParameterException ex) {
			throw new DSException(2137, ex);
		}
	}

	/**
	 * Null formulas are skipped; a formula shared by two branches keeps the later branch name.
	 */
	private static final void putFormula(Hashtable htWheres, String formula,
			Object tableID) {
		if (formula != null) {
			htWheres.put(formula, tableID);
		}
	}

	/**
	 * Uses a linear contains check, so the cost grows with the square of the number of sublinks.
	 */
	private static final void addUnique(Vector vMain, Object[] objs) {
		for (int i = 0; i < objs.length; i++) {
			if (!vMain.contains(objs[i])) {
				vMain.add(objs[i]);
			}
		}
	}

	protected Object getCrroectResult() throws DSException {
		return buffer;
	}

	protected void onClose() throws DSException {
	}
	
	
	/**
	 * Besides the inherited cancel handling, stops the data handler if the fetch has obtained one.
	 */
	public void onCancel(CancelEvent ce) throws DSException {
		super.onCancel(ce);
		if(dataHandler != null){
			dataHandler.stop();
		}
	}

    /**
     * No constant formula values; returns the shared empty array.
     */
    protected DbValue[] getConstantFormulaValues() {
        return SFT.ZERO_DBVALUE_ARRAY;
    }

	public SpecialFields getSpecialFields() {
		return specialFields;
	}

    /**
     * Each descriptor is cloned, the clone is given the parameter's current value, and it is
     * stored under the upper-cased name.
     */
    private Hashtable toParamMap(ParameterValueList pvl) {
        Hashtable hs = new Hashtable(pvl.size());
        ParamDesc[] descs = pvl.getParameterDescriptions();
        for (int i = 0, len = descs.length;i < len;i++) {
            ParamDesc desc = (ParamDesc) descs[i].clone();
            desc.set(pvl.getValue(descs[i]));
            hs.put(desc.getName().toUpperCase(), desc);
        }
        return hs;
    }

 	public FetchMessage getFetchMessage() throws DSException {		
		return fetchMessage;
	}

	@Override
    protected int getQueryId() throws DSException {
        return query.getQueryId();
    }
}
