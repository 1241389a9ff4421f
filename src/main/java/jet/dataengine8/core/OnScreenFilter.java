/*
 * Keeps the distinct key-column combinations from one or more source relations and marks each one
 * with a filter result bit. setOriginalData, or appendOriginalData afterwards, collects the rows
 * that pass each source's optional filter expression into a Sort. It then walks the Sort's blocks
 * in ascending order and writes each distinct key tuple once into a new buffer whose last column
 * is a BIT column. filter evaluates an expression over that buffer, runs per-column formulas on
 * each row first, sets the bit and copies every row into resultPool. getAvailableValues must
 * follow filter, because it projects resultPool onto the requested columns plus the bit column.
 */
package jet.dataengine8.core;

import com.mirevo.dataservice.api.schema.relational.JAttribute;
import com.mirevo.dataservice.api.schema.relational.JRelationMetaData;
import com.mirevo.dataservice.expression.executor.conditiontools.TupleFilterFactory;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.DetailTupleFilter;
import com.mirevo.dataservice.expression.executor.impl.IExpressionExecutorEnv;
import com.mirevo.dataservice.expression.relational.ProjectInformationImpl;
import com.mirevo.dataservice.relational.IRelationData;
import com.mirevo.dataservice.relational.ITuple;
import com.mirevo.dataservice.relational.RelationMetaData;
import com.mirevo.dataservice.relational.localrelation.project.ProjectRelationData;
import com.mirevo.dataservice.relational.swap.RelationPool;

import java.sql.Types;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jet.connect.DbBit;
import jet.connect.DbColDesc;
import jet.connect.DbValue;
import jet.dataengine.api.DSException;
import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.api.dbbuffer.RecordModelInfo;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.query.ParameterValueList;
import jet.dataengine8.dbbuffer.DbBufferDataAdapterRelation;
import jet.dataengine8.dbbuffer.DbBufferDataImpl;
import jet.dataengine8.dbbuffer.TupleAdapterRecord;
import jet.formula.SpecFormula;
import jet.formula.SpecFormulaInfo;
import jet.formula.application.onscreenfilter.JavaFormulaForOnScreenFilter;
import jet.log.JRLogger;

public class OnScreenFilter extends ValueListTool {
    /**
     * Filled by filter with one row per distinct key tuple. It is null until filter runs, and null
     * again after clear.
     */
    private RelationPool resultPool;
    /**
     * Accumulates keys across buildRelation calls and is replaced only by setOriginalData, so
     * appended sources add to the keys already held.
     */
    private Sort sort;
    /**
     * Name of the trailing BIT column: an underscore before each key name, joined together. For
     * example, keys A and B give _A_B.
     */
    private String filterBitColumnName;
    /**
     * Distinct key rows plus the bit column, rebuilt by every buildRelation call.
     */
    private IRelationData relationData;
    /**
     * Kept from setOriginalData so that appendOriginalData can reuse the same key columns.
     */
    private String[] keyNames;
    private static JRLogger log = JRLogger.getLogger(OnScreenFilter.class.getName());

    public OnScreenFilter() {
        resultPool = null;
        sort = null;
        filterBitColumnName = "";
    }

    /**
     * Every key column sorts ascending. A new Sort drops keys from earlier calls, unlike
     * appendOriginalData, which keeps adding to the existing one.
     */
    public synchronized void setOriginalData(OnScreenFilterOriginalData[] originalData, String[] keyNames) throws DSException {
        boolean[] ascending = new boolean[keyNames.length];
        for (int i = 0; i < keyNames.length; i++) ascending[i] = true;
        sort = new Sort(ascending);
        relationData = buildRelation(originalData, keyNames);
        this.keyNames = keyNames;
    }


    /**
     * Clones each key cell so the stored keys do not depend on the record, which the caller
     * repositions and refreshes for every row.
     */
    private DbValue[] cloneCellValues(JRecord record, String[] keyNames) {
        DbValue[] ret = new DbValue[keyNames.length];
        int i = 0;
        for (String keyName : keyNames) {
            ret[i++] = (DbValue) record.getCell(keyName).clone();
        }
        return ret;
    }

    /**
     * Compares position by position, indexing b with a's positions, so b needs at least a's
     * length. The result is true only if every pair is equal, and an empty a gives true.
     */
    private boolean equalValues(DbValue[] a, DbValue[] b) {
        int i = 0;
        boolean ret = true;
        for (DbValue anA : a) {
            ret = ret && anA.equals(b[i++]);
        }
        return ret;
    }

    /**
     * Writes each value into the cell named by its own column description, so the order of values
     * need not match the record's column order. Cells that are not named keep what they held.
     */
    private void setCellValues(JRecord record, DbValue[] values) {
        for (DbValue value : values) {
            record.getCell(value.getColDesc().getColName()).set(value);
        }
    }


    /**
     * Each call rebuilds the whole result from every key in the shared Sort, so keys added by
     * earlier calls remain in the output.
     */
    private synchronized IRelationData buildRelation(OnScreenFilterOriginalData[] originalData, String[] keyNames) throws DSException {
        if (null == originalData) {
            OnScreenFilter.log.error("OnScreenFilter.prepareTargetData(): originalData = null.");
        } else {
            if (originalData.length == 0) {
                OnScreenFilter.log.error("OnScreenFilter.prepareTargetData(): originalData is empty.");
            }
        }
        int i = 0;
        // Reset first so that repeated calls do not keep appending key names to the old name.
        filterBitColumnName = "";
        for (String keyName : keyNames) {
            filterBitColumnName += "_" + keyName;
        }

        DbValue[] timeSeriesCellValues = null;
        JRecord tsRecord = null;

        // Each source may carry its own filter expression and parameters. Without an expression,
        // every row of that source is kept.
        for (OnScreenFilterOriginalData o : originalData) {
            JDbBufferCursor tsCursor = new DbBufferDataAdapterRelation(o.rd, false, new DbValue[0]).createCursor();
            tsRecord = tsCursor.createRecord();
            ITuple tuple = new TupleAdapterRecord(tsRecord);
            DetailTupleFilter tsFilter = null;
            if (null != o.filterExp) {
                tsFilter = TupleFilterFactory.getFilter(o.filterExp, tuple.getMetaData(), o.pvl);
            }

            while (tsCursor.next()) {
                tsRecord.setPosition(tsCursor.getPosition());
                tsRecord.refresh();
                if ((null == tsFilter) || (null != tsFilter && tsFilter.filterTuple(tuple))) {
                    timeSeriesCellValues = cloneCellValues(tsRecord, keyNames);
                    Key key = new Key(timeSeriesCellValues);
                    sort.insert(key);
                }
            }
        }

        // Column descriptions come from the record of the last source processed, looked up by key
        // name.
        DbColDesc[] colDescs = new DbColDesc[keyNames.length + 1];
        i = 0;
        for (String keyName : keyNames) {
            colDescs[i++] = (DbColDesc) tsRecord.getCell(keyName).getColDesc().clone();
        }
        // extra bit column that holds the filter result of each distinct key row
        colDescs[i] = new DbColDesc(filterBitColumnName, Types.BIT, 15, 0, 2);

        RecordModelInfo model = new RecordModelInfo(colDescs);
        DbBufferDataImpl dbBufferData = new DbBufferDataImpl(model, 0, 0);
        JRecord record = dbBufferData.createCursor().createRecord();
        DbValue[] last = null;
        DbValue[] cur = null;
        boolean accepted = false;
        // Keys leave the blocks in ascending order, so equal tuples are adjacent and comparing
        // with the last written tuple is enough to drop repeats. For example, keys (1),(1),(2)
        // write rows 1 and 2.
        if (sort.getRootNode() != null) {
            for (SortBlock block = sort.getFirstBlock(); block != null; block = block.next) {
                for (int k = 0; k < block.count; k++) {
                    Key key = block.keys[k];
                    cur = key.values;
                    if (null != last) {
                        accepted = equalValues(last, cur);
                    } else {
                        accepted = false;
                    }
                    if (!accepted) {
                        setCellValues(record, cur);
                        dbBufferData.addRecord(record);
                        last = cur;
                    }
                }
            }
        }
        dbBufferData.finish();
        return dbBufferData.getRd();
    }


    /**
     * Adds rows from more sources to the keys the Sort already holds and rebuilds relationData
     * from all of them. It needs setOriginalData first, for sort and keyNames.
     */
    public synchronized void appendOriginalData(OnScreenFilterOriginalData[] originalData) throws DSException {
        relationData = buildRelation(originalData, keyNames);
    }


    /**
     * Returns true only when an expression is given and no row passes it. An empty relation with
     * an expression also returns true, and a null expression sets every bit and returns false.
     * formulas maps a column name to the SpecFormulaInfo bound to that column.
     */
    public synchronized boolean filter(IExpression expression, ParameterValueList pvl, Hashtable formulas) throws DSException {
        resultPool = new RelationPool(relationData.getName(), relationData.getMetaData());
        boolean allRejected = true;

        JDbBufferCursor tmpCursor = new DbBufferDataAdapterRelation(relationData, false, new DbValue[0]).createCursor();
        JRecord baseRecord = tmpCursor.createRecord();
        ITuple tuple = new TupleAdapterRecord(baseRecord);
        DetailTupleFilter expFilter = null;
        DbColDesc colDesc = null;
        JavaFormulaForOnScreenFilter javaFormulaForOnScreenFilter = new JavaFormulaForOnScreenFilter();
        Vector formulaInfos = new Vector();
        SpecFormulaInfo info;

        String column;
        for (Enumeration e = formulas.keys() ; e.hasMoreElements() ;) {
            column = (String) e.nextElement();
            info = (SpecFormulaInfo) formulas.get(column);
            SpecFormula spf = new SpecFormula(info);
            // The formula's column description comes from the buffer's own record model, looked up
            // by the map key.
            colDesc = baseRecord.getRecordModel().getColDesc(baseRecord.indexOfCell(column));
            spf.setColDesc(colDesc);
            spf.setTarget(colDesc);
            formulaInfos.add(spf);
        }

        if (null != expression) {
            expFilter = TupleFilterFactory.getFilter(expression, tuple.getMetaData(), pvl);
        } else {
            allRejected = false;
        }

        // The same record and tuple are reused for every row, so each row is appended to
        // resultPool right after its bit is set.
        while (tmpCursor.next()) {
            baseRecord.setPosition(tmpCursor.getPosition());
            baseRecord.refresh();

            // Formulas run before the expression, so the expression is evaluated against the row
            // as the formulas leave it.
            javaFormulaForOnScreenFilter.setRecord(baseRecord);
            for (Enumeration e = formulaInfos.elements() ; e.hasMoreElements() ;) {
                SpecFormula sf = (SpecFormula) e.nextElement();
                sf.exec(javaFormulaForOnScreenFilter);
            }

            boolean accepted;
            if (null != expFilter) {
                accepted = expFilter.filterTuple(tuple);
                if (accepted) {
                    allRejected = false;
                }
                ((DbBit) baseRecord.getCell(filterBitColumnName)).set(accepted);
            } else {
                ((DbBit) baseRecord.getCell(filterBitColumnName)).set(true);
            }
            resultPool.appendRecord(tuple);
        }
        resultPool.appendFinished();

        return allRejected;
    }


    /**
     * Needs a prior filter call, because resultPool is null until then. Names pass through the
     * projection unchanged and the bit column is appended last. For example, columns [X] give X
     * and then the bit column.
     */
    public synchronized IRelationData getAvailableValues(String[] columnNames, boolean includeNull) throws ConditionException, DSException {
        int size = columnNames.length + 1;
        String[][] projectColumnNames = new String[2][size];
        JAttribute[] attributes = new JAttribute[size];
        JRelationMetaData rmd = resultPool.getMetaData();
        String[] names = new String[size];
        System.arraycopy(columnNames, 0, names, 0, size - 1);
        names[size - 1] = filterBitColumnName;
        int i = 0;
        for (String name : names) {
            projectColumnNames[0][i] = name;
            projectColumnNames[1][i] = name;
            attributes[i] = rmd.getAttribute(rmd.findColumn(name));
            i++;
        }
        ProjectInformationImpl projectInfo = new ProjectInformationImpl(projectColumnNames);

        IExpressionExecutorEnv env = new IExpressionExecutorEnv();

        RelationMetaData metaData = new RelationMetaData("", attributes);

        return new ProjectRelationData("", projectInfo, resultPool, metaData, env);
    }


    /**
     * keyNames and filterBitColumnName stay as they are. setOriginalData must run again before
     * filter or appendOriginalData.
     */
    public void clear() {
        resultPool = null;
        relationData = null;
        sort = null;
    }
}
