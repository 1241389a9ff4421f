/*
 * Reads a hierarchical data source instead of running SQL. initMappingFields first matches the
 * names asked for, without case, to fields anywhere in the catalog's table tree. createDbQuery
 * then mirrors that tree as UFakeHDSTable nodes that hold only the matched fields.
 * getHierarchicalDataset parses the XML along that tree; root is set only by createDbQuery, so
 * createDbQuery has to run first. getLocalSecFilter adds a row filter from the security policy and
 * the branches' where formulas, and end closes the parsed dataset.
 */
package jet.universe.engine;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import com.mirevo.dataservice.expression.executor.conditiontools.TupleFilterFactory;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.DetailTupleFilter;

import jet.connect.DbBit;
import jet.connect.DbValue;
import jet.connect.Record;
import jet.connect.RecordFilter;
import jet.dataengine.api.DSException;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.api.query.ParameterValueList;
import jet.dataengine8.dbbuffer.MetaDataTool;
import jet.dataengine8.dbbuffer.TupleAdapterRecord;
import jet.dataengine.api.expression.IExpression;
import jet.datasource.JRHierarchicalDataset;
import jet.datasource.JRResultSetException;
import jet.datasource.JRUserDataSourceException;
import jet.datasource.LoadUserDataSourceException;
import jet.datasource.hds.DataHandler;
import jet.exception.FormulaRingException;
import jet.exception.ParseFormulaFailedException;
import jet.formula.JavaFormula;
import jet.formula.ParamDesc;
import jet.universe.JetUDatabase;
import jet.universe.JetUFormula;
import jet.universe.JetUHDSField;
import jet.universe.JetUHDSTable;
import jet.universe.JetUHierDataSource;
import jet.universe.JetUUniverse;
import jet.universe.exception.CannotFindEntity;
import jet.universe.exception.CannotFindFrmlRefFld;
import jet.universe.exception.CannotUseGlobalVarInFrmlWhere;
import jet.universe.exception.FldNotFoundInQuery;
import jet.universe.exception.FormulaHasGrammarError;
import jet.universe.exception.QueryWhereFormulaGrammarError;
import jet.universe.exception.SubLinkError;

/**
 * Engine of a hierarchical data source: the XML the data source names (or the stream set on the
 * root table) is read into rows of its tables, the fields asked for being read.
 */
public class UHDSEngine extends UQueryEngine
{
    protected Vector sublinks;
    protected Hashtable formulaWhere = null;
    protected IExpression secPolicy = null;
    protected UFakeHDSTable root = null;
    protected JRHierarchicalDataset dataset = null;

    public UHDSEngine(JetUUniverse unvs,
                      String dsName,
                      String qryName,
                      Vector dbFields,
                      Vector paramNames,
                      Vector sublinks,
                      boolean bUseCacheQry)
        throws CannotFindEntity,
               CannotFindFrmlRefFld,
               FormulaHasGrammarError,
               CannotUseGlobalVarInFrmlWhere,
               FormulaRingException,
               ParseFormulaFailedException,
               QueryWhereFormulaGrammarError,
               FldNotFoundInQuery,
               SubLinkError
    {
        // Formulas and links are not passed to the base class; this engine keeps the sublinks
        // itself.
        super(unvs, qryName, dsName, dbFields, null, null, bUseCacheQry);
        this.sublinks = sublinks;
        if (paramNames != null)
            for (int i = 0; i < paramNames.size(); i++)
                putParamDesc((String) paramNames.elementAt(i));
    }

    /**
     * Maps the names asked for to the fields of the tables of the data source, at any level;
     * names are compared without case.
     */
    @Override
    protected void initMappingFields()
    {
        // Cleared first so that a repeated mapping does not keep fields from an earlier one.
        htDbFields.clear();
        mapFields((JetUHDSTable) queriable);
    }

    /**
     * Walks the table tree depth first. A matching field is stored under its own resource name,
     * not the spelling asked for, and addTables later checks that same key: asking for "ID" maps a
     * field named "id" under "id". Fields with the same resource name in different tables share
     * one key, so the one visited last stays.
     */
    private void mapFields(JetUHDSTable table)
    {
        Vector flds = table.getFields();
        for (int i = 0; i < flds.size(); i++) {
            if (flds.elementAt(i) instanceof JetUHDSField) {
                JetUHDSField f = (JetUHDSField) flds.elementAt(i);
                for (int j = 0; j < dbFieldNames.size(); j++)
                    if (f.getResourceName().equalsIgnoreCase((String) dbFieldNames.elementAt(j)))
                        htDbFields.put(f.getResourceName(), f);
            }
        }
        Vector tabs = table.getTables();
        for (int i = 0; i < tabs.size(); i++)
            mapFields((JetUHDSTable) tabs.elementAt(i));
    }

    /**
     * Left empty: there is no SQL statement to prepare parameters for.
     */
    @Override
    protected void initQuery() throws LoadUserDataSourceException
    {
    }

    /** Makes the table tree to read: every table of the data source with the fields asked for. */
    @Override
    protected void createDbQuery()
        throws JRUserDataSourceException,
               LoadUserDataSourceException,
               JRResultSetException
    {
        // The root fake table stands for the data source itself; addTables fills in the tree below
        // it.
        root = new UFakeHDSTable(queriable.getResourceName(), null);
        addTables((JetUHDSTable) queriable, root);
        sqlStatement = null;
    }

    private void addTables(JetUHDSTable table, UFakeHDSTable fake)
    {
        // The attribute flag is copied so that getAllCols and getRealTabs can fold attribute
        // tables into the table above.
        fake.setAttrib(table.isAttrib());
        Vector flds = table.getFields();
        for (int i = 0; i < flds.size(); i++) {
            if (flds.elementAt(i) instanceof JetUHDSField) {
                JetUHDSField f = (JetUHDSField) flds.elementAt(i);
                // Only fields matched by initMappingFields are read. The column index is the
                // 1-based position in the whole field list, counting entries that are not
                // JetUHDSField: in [a, x, b] with x not such a field, b gets index 3. A field of
                // an attribute table is marked as an attribute even when the field itself is not
                // one.
                if (htDbFields.containsKey(f.getResourceName()))
                    fake.appendColumn(f.getResourceName(), f.getFldName(), false, f.getSqlType(),
                                      f.getFormat(), f.isArray(), f.isAttribute() || table.isAttrib(),
                                      i + 1);
            }
        }
        Vector tabs = table.getTables();
        for (int i = 0; i < tabs.size(); i++) {
            JetUHDSTable t = (JetUHDSTable) tabs.elementAt(i);
            // The child's constructor adds it to fake's children, so the mirror tree is built
            // while recursing.
            addTables(t, new UFakeHDSTable(t.getResourceName(), fake));
        }
    }

    public UFakeHDSTable getRoot()
    {
        return root;
    }

    /** Reads the XML; the row of the top table, the document, with the rows of the tables below it. */
    public JRHierarchicalDataset getHierarchicalDataset() throws JRUserDataSourceException
    {
        InputStream in = null;
        try {
            // A stream factory set on the root takes the place of the data source's URI.
            if (root.getStreamFactory() != null) {
                in = root.getStreamFactory().getInputStream();
            }
            else {
                String uri = ((JetUHierDataSource) queriable).getURIValue();
                in = uri.indexOf(":/") > 1 ? new URL(uri).openStream() : new FileInputStream(uri);
            }
            // The dataset is kept so that end can close it.
            dataset = DataHandler.getInstanceByRoot(root).parse(in);
            return dataset;
        }
        catch (IOException e) {
            // Only the message is carried over; the IOException is not chained as the cause.
            throw new JRUserDataSourceException(e.getMessage());
        }
        finally {
            try {
                // The input stream is closed whether parsing succeeded or not. A failed close is
                // ignored so that it cannot replace the result or the first error.
                if (in != null)
                    in.close();
            }
            catch (IOException e) {
            }
        }
    }

    /** Formula conditions of the branches: formula to branch name. */
    public void setFormulaWhere(Hashtable formulaWhere)
    {
        this.formulaWhere = formulaWhere;
    }

    public void setSecPolicy(IExpression policy)
    {
        secPolicy = policy;
    }

    /**
     * The filter of the rows read here: the security policy, a condition on the columns of the
     * rows with the report's parameters, and the where formulas of the branches, catalog formulas
     * computed on each row with the formula class of the catalog. A where formula applies to the
     * rows that have every database field it refers to. None when there is neither.
     */
    public RecordFilter getLocalSecFilter()
    {
        // With no security policy and no catalog where formula there is nothing to filter, so no
        // filter object is built.
        final Vector formulas = getWhereFormulas();
        if (secPolicy == null && formulas.isEmpty())
            return null;
        // The catalog's formula class is loaded once, and only when formulas need it. A load
        // failure becomes an unchecked exception that keeps its cause.
        if (!formulas.isEmpty() && javaFormula == null) {
            try {
                javaFormula = unvs.loadJavaFormula(dataSourceName);
            }
            catch (Exception e) {
                throw new IllegalStateException(e.getMessage(), e);
            }
        }
        // Copied into finals that the filter captures, so a later setSecPolicy call does not
        // change a filter already returned.
        final IExpression policy = secPolicy;
        final JavaFormula formulaClass = javaFormula;
        return new RecordFilter() {
            private Hashtable params = new Hashtable();
            private ParameterValueList parameters = new ParameterValueList();
            // a filter a record model: the branches of the source have models of their own
            private Hashtable filters = new Hashtable();

            // Every value in the table must be a ParamDesc, or the cast below fails.
            public void setParameters(Hashtable params)
            {
                // the formula class takes the values of the parameters, not their descriptions
                this.params = new Hashtable(params.size());
                parameters = new ParameterValueList();
                for (Enumeration e = params.keys(); e.hasMoreElements();) {
                    Object key = e.nextElement();
                    ParamDesc pd = (ParamDesc) params.get(key);
                    parameters.addParameterValue(pd);
                    this.params.put(key, pd.getValue());
                }
                // Cached policy filters were built with the old parameter list, so they are
                // dropped and rebuilt on demand.
                filters.clear();
            }

            public boolean accept(Record record)
            {
                JRecord r = (JRecord) record;
                if (policy != null) {
                    // One policy filter is built for each record model, on the first record of
                    // that model, and reused for later records of it.
                    DetailTupleFilter filter = (DetailTupleFilter) filters.get(r.getRecordModel());
                    if (filter == null) {
                        filter = TupleFilterFactory.getFilter(policy,
                            MetaDataTool.convert2RelationMetaData(r.getRecordModel()), parameters);
                        filters.put(r.getRecordModel(), filter);
                    }
                    try {
                        // A row the policy rejects is dropped before any formula is evaluated.
                        if (!filter.filterTuple(new TupleAdapterRecord(r)))
                            return false;
                    }
                    catch (DSException e) {
                        throw new IllegalStateException(e.getMessage(), e);
                    }
                }
                // Every formula that applies must give a non-null DbBit that is true; a null,
                // false or non-boolean result drops the row.
                for (int i = 0; i < formulas.size(); i++) {
                    JetUFormula f = (JetUFormula) formulas.elementAt(i);
                    // A formula with no formula info refers to no fields, so it applies to every
                    // row.
                    Vector refs = f.formulainfo == null ? new Vector() : f.formulainfo.refDBfield;
                    boolean applies = true;
                    for (int j = 0; j < refs.size() && applies; j++)
                        applies = r.indexOfCell(String.valueOf(refs.elementAt(j))) >= 0;
                    if (!applies)
                        continue;
                    DbValue v;
                    // The formula class is one shared object whose record and parameters are set
                    // before each run. The set-and-run sequence is locked so that concurrent
                    // accept calls cannot evaluate another row's record.
                    synchronized (formulaClass) {
                        formulaClass.setRecord(r);
                        formulaClass.setParameters(params);
                        v = formulaClass.execFormula(f.getResourceName(),
                                                     f.formulainfo == null ? 0 : f.formulainfo.loopCount);
                    }
                    if (!(v instanceof DbBit) || v.isNull() || !((DbBit) v).get())
                        return false;
                }
                return true;
            }
        };
    }

    /** The catalog formulas among the where formulas of the branches. */
    private Vector getWhereFormulas()
    {
        Vector v = new Vector();
        if (formulaWhere == null)
            return v;
        JetUDatabase db = unvs.getDatabase(dataSourceName);
        for (Enumeration e = formulaWhere.keys(); e.hasMoreElements();) {
            // Keys of formulaWhere are formula names, and names with no catalog formula are
            // skipped. The order follows Hashtable enumeration, not the order of insertion.
            JetUFormula f = db.getFormulaByResourceName(String.valueOf(e.nextElement()));
            if (f != null)
                v.addElement(f);
        }
        return v;
    }

    @Override
    public boolean supportOrderBy()
    {
        return false;
    }

    @Override
    public void setOrderBy(Vector sortFld, Vector sequence)
    {
    }

    @Override
    public void end()
    {
        // Clearing the reference means a second end call closes nothing.
        if (dataset != null)
            dataset.close();
        dataset = null;
    }
}
