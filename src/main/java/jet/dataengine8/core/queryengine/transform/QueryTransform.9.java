package jet.dataengine8.core.queryengine.transform;

import com.mirevo.dataservice.api.schema.relational.JAttribute;
import com.mirevo.dataservice.api.schema.relational.datasource.JTransformRelationSchema;
import com.mirevo.dataservice.expression.tuple.BinaryConditionExpressionImpl;
import com.mirevo.dataservice.expression.tuple.op.EqualsImpl;
import com.mirevo.dataservice.expression.variable.ConstantImpl;
import com.mirevo.dataservice.expression.variable.FormulaImpl;
import com.mirevo.dataservice.relational.datasource.FormulaMapping;
import com.mirevo.dataservice.relational.datasource.ParameterMapping;
import com.mirevo.dataservice.schema.relational.RelationModel;
import com.mirevo.dataservice.schema.relational.TransformRelationModel;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import jet.dataengine.api.DSException;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.ExpressionToolKit;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.variable.IConstant;
import jet.dataengine.api.query.JDataSourceQuery;
import jet.dataengine.api.query.JDemandQuery;
import jet.dataengine.api.query.JRawDataQuery;
import jet.dataengine.api.query.ParameterValueList;
import jet.dataengine8.core.queryengine.RawDataQueryTools;
import jet.dataengine8.util.SFT;
import jet.formula.ParamDesc;
import jet.universe.JetUFormula;
import jet.universe.JetUQueriable;
import jet.universe.JetUQuery;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUUniverse;

/**
 * Builds AttributeContainer schemas for raw data queries: the data fields, parameter mappings,
 * formula mappings and where condition each query needs, plus the relation models gathered while
 * fields are resolved.
 */
public class QueryTransform {

    /**
     * Builds the container for any raw data query, resolving names through relationSchemas. Fields
     * are added first, then parameters, then formulas, then the query's where formula and the
     * xcreateExpressions formulas. The relation table is filled as fields are resolved and copied
     * into the container at the end.
     */
    private static AttributeContainer elementAt(JetUUniverse universe, JTransformRelationSchema[] relationSchemas, JRawDataQuery rdQuery, String[] xnames, Vector xcreateExpressions) throws DSException {
        Hashtable relation = new Hashtable();
        String[] mappingNames = rdQuery.getMappingNames();
        AttributeContainer container = new AttributeContainer();
        String dsName = RawDataQueryTools.getDataSourceName(rdQuery);
        JetUQueriable q = universe.getQueriableByResourceName(dsName, RawDataQueryTools.getQueryName(rdQuery));
        IExpression whereExpression = rdQuery.getFilters();

        String[] additional = null;

        // additional
        for (String name : xnames) {
            // getDataField is given the relation table and can record the relation model a field
            // belongs to. This table is the only source for the relation loop at the end of the
            // method.
            JAttribute jAtt = RawDataQueryTools.getDataField(relationSchemas, universe, dsName, name, relation);
            if (jAtt != null) {
                container.add(jAtt);
            }
        }

        // filters
        if (whereExpression != null) {
            // These are field references made by the filter. A name already in the container is
            // skipped, compared ignoring case, so a field that is both listed and filtered on is
            // added only once.
            String[] semis = ExpressionToolKit.getDependentRefNames(whereExpression);
            if (semis != null) {
                for (int i = 0, slen = semis.length; i < slen; i++) {
                    if (!container.isContainsIgnoreCase(semis[i])) {
                        JAttribute rdsef = RawDataQueryTools.getDataField(relationSchemas, universe, dsName, semis[i], relation);
                        if (rdsef != null) {
                            container.add(rdsef);
                        }
                    }
                }
            }
        }
        // parameters
        ParameterValueList filltab = rdQuery.getParameterValues();
        if (filltab != null && filltab.size() > 0) {
            ParamDesc[] jpg = filltab.getParameterDescriptions();
            for (ParamDesc jpg1 : jpg) {
                {
                    ParameterMapping jpgma =
                            createParameterMapping(universe, dsName, q, jpg1);
                    if (jpgma != null) {
                        container.add(jpgma);
                    }
                }
            }
        }



        // additional
        for (String name : xnames) {
            // The same xnames are walked a second time, after the data fields and parameters, so
            // names that resolve to formulas become formula mappings. Names that resolve to
            // neither a field nor a formula add nothing.
            JetUResourceEntity ref = universe.getResourceByName(dsName, null, name);
            if (ref instanceof JetUFormula) {
                FormulaMapping formulaMapping = createFormulaMapping((JetUFormula) ref);
                container.add(formulaMapping);
            }
        }

        // preformula in rawdataquery
        additional = null;
        Iterator itor = rdQuery.getReportFormulas().values().iterator();
        while (itor.hasNext()) {
            JetUFormula jpfdq = (JetUFormula) itor.next();
            // Only constant and pass-1 report formulas are mapped here. Other report formulas
            // never enter the container.
            if (QueryTransform.isConstantFormula(jpfdq) || QueryTransform.isPass1Formula(jpfdq)) {
                FormulaMapping formulaMapping = createFormulaMapping(jpfdq);
                container.add(formulaMapping);
            }
        }
        // filters
        if (whereExpression != null) {
            // These are formula references made by the filter, not field references. Formulas
            // already in the container are not added again.
            String[] semis = ExpressionToolKit.getDependentForNames(whereExpression);
            for (int i = 0, slen = semis.length; i < slen; i++) {
                if (!container.isContainsIgnoreCase(semis[i])) {
                    JetUResourceEntity ref = universe.getResourceByName(dsName, null, semis[i]);
                    if (ref instanceof JetUFormula) {
                        FormulaMapping formulaMapping = createFormulaMapping((JetUFormula) ref);
                        formulaMapping.dump();
                        container.add(formulaMapping);
                    }
                }
            }
        }

        // A where formula exists only on a JetUQuery. Other queriables get no where condition.
        if (q instanceof JetUQuery) {
            // where
            FormulaMapping where = createFormulaMapping(((JetUQuery) q).getWhereFormula());
            if (where != null) {
                try {
                    // The where formula becomes the condition "<where alias> = 'true'". The
                    // expression and its mapping are always stored together, so the container
                    // holds both or neither.
                    FormulaImpl formul = new FormulaImpl(where.getAliasName());
                    EqualsImpl equals = new EqualsImpl();
                    IConstant fconstr = new ConstantImpl("");
                    fconstr.setValue("true");
                    BinaryConditionExpressionImpl e = new BinaryConditionExpressionImpl(equals, formul, fconstr);
                    container.setWhereFormulaExpression(e);
                    container.setWhereFormula(where);
                } catch (ConditionException cnx) {
                    // This only fires when assertions are enabled. Otherwise the where formula is
                    // left out without any error.
                    assert (false) : "Build where formula expression error!";
                }
            }
        }

        // temp fml
        if (xcreateExpressions != null) {
            int ilen = xcreateExpressions.size();
            for (int i = 0; i < ilen; i++) {
                // The temporary formula names are plain Strings. Each one is added only if the
                // container does not already hold the name, compared ignoring case.
                if (!container.isContainsIgnoreCase((String) xcreateExpressions.elementAt(i))) {
                    JetUResourceEntity ref = universe.getResourceByName(dsName, null, (String) xcreateExpressions.elementAt(i));
                    if (ref instanceof JetUFormula) {
                        FormulaMapping formulaMapping = createFormulaMapping((JetUFormula) ref);
                        formulaMapping.dump();
                        container.add(formulaMapping);
                    }
                }
            }
        }

        // relation
        Enumeration keys = relation.keys();
        // Each relation model recorded while fields were resolved is copied into the container
        // under its query name.
        while (keys.hasMoreElements()) {
            String qName = (String) keys.nextElement();
            container.addRelationModelFromParse(qName, (TransformRelationModel) relation.get(qName));
        }
        // The display names are the query's own mapping names. They do not include the extra names
        // pulled in above.
        container.setDisplayMappingNames(mappingNames);
        return container;
    }

    /**
     * Widens additional with every DB field and formula that the container's formula mappings
     * depend on, then rebuilds the schema from scratch. additional must not be null.
     */
    private static AttributeContainer elements(JetUUniverse universe, String dsName, JRawDataQuery rdQuery, AttributeContainer container, String[] additional, JTransformRelationSchema[] relationSchemas) throws DSException {
        String[] mappingNames = container.getAllFormulaMappingNames();
        FormulaEnvTools jft = new FormulaEnvTools(mappingNames,
                new FormulaFetcher4Universe(universe, dsName, RawDataQueryTools.getReportDefineJetRptFormulas(rdQuery)));
        String[] dbNames = jft.getAllNeedDbFieldMappingNames();
        String[] mftNames = jft.getAllNeedFormulaMappingNames();
        List list = new ArrayList();
        // Order is kept: the caller's names come first, then DB fields, then formulas. Matching
        // ignores case, so additional {"A"} with dbNames {"a","B"} gives {"A","B"}.
        for (String s : additional) {
            list.add(s);
        }

        boolean b;
        // This check is a linear scan of the growing list for each name, so the cost is quadratic
        // in the number of names.
        for (int ai = 0, size = dbNames.length; ai < size; ai++) {
            String t = dbNames[ai];
            b = false;
            for (int i = 0; i < list.size(); i++) {
                if (t.equalsIgnoreCase((String) list.get(i))) {
                    b = true;
                    break;
                }
            }
            if (!b) {
                list.add(dbNames[ai]);
            }
        }

        for (int ai = 0, size = mftNames.length; ai < size; ai++) {
            String t = mftNames[ai];
            b = false;
            for (int i = 0; i < list.size(); i++) {
                if (t.equalsIgnoreCase((String) list.get(i))) {
                    b = true;
                    break;
                }
            }
            if (!b) {
                list.add(mftNames[ai]);
            }
        }

        // The String-typed array argument makes toArray return a String[], so the cast is valid.
        additional = (String[]) list.toArray(SFT.ZERO_STRING_ARRAY);
        // The result is a new container. The container passed in is only read for its formula
        // mapping names.
        AttributeContainer ret = enableSQLStmtCreator(universe, rdQuery, additional, relationSchemas);
        ret.setDisplayMappingNames(rdQuery.getMappingNames());
        return ret;
    }

    /**
     * build raw data query transform (sql) schema
     */
    private static AttributeContainer enableSQLStmtCreator(JetUUniverse universe, JRawDataQuery rawDataQuery, String[] xnames,
                                                   JTransformRelationSchema[] relationSchemas) throws DSException {
        // The relation table is filled as fields are resolved and copied into the container after
        // the branch.
        Hashtable relation = new Hashtable();
        String[] mappingNames = rawDataQuery.getMappingNames();
        AttributeContainer container = new AttributeContainer();
        IExpression whereExpression = rawDataQuery.getFilters();
        int i, len;
        if (rawDataQuery instanceof JDataSourceQuery) {
            String dsName = ((JDataSourceQuery) rawDataQuery).getDataSourceName();
            JetUQueriable twangQueriable = universe.getQueriableByResourceName(dsName, ((JDataSourceQuery) rawDataQuery).getQueryName());
            String[] seml = null;
            // additional
            for (i = 0, len = xnames.length; i < len; i++) {
                JAttribute jAtt;
                // Without relation schemas, fields are built directly from universe resources. An
                // unknown name is skipped.
                if (relationSchemas == null) {
                    JetUResourceEntity ref = universe.getResourceByName(dsName, null, xnames[i]);
                    if (ref == null)
                        continue;
                    jAtt = createRdbDataField(ref, relation);
                } else {
                    jAtt = RawDataQueryTools.getDataField(relationSchemas, universe, dsName, xnames[i], relation);
                }
                if (jAtt != null) {
                    container.add(jAtt);
                }
            }
            //filters
            if (whereExpression != null) {
                // Filter field references are added only when the name is not already present,
                // compared ignoring case.
                String[] semis = ExpressionToolKit.getDependentRefNames(whereExpression);
                if (semis != null) {
                    for (i = 0, len = semis.length; i < len; i++) {
                        if (!container.isContainsIgnoreCase(semis[i])) {
                            JAttribute rdsef;
                            if (relationSchemas == null) {
                                rdsef = createRdbDataField(universe.getResourceByName(dsName, null, semis[i]), relation);
                            } else {
                                rdsef = RawDataQueryTools.getDataField(relationSchemas, universe, dsName, semis[i], relation);
                            }
                            if (rdsef != null) {
                                container.add(rdsef);
                            }
                        }
                    }
                }
            }
            //parameters
            ParameterValueList filltab = rawDataQuery.getParameterValues();
            if (filltab != null && filltab.size() > 0) {
                ParamDesc[] jpg = filltab.getParameterDescriptions();
                for (ParamDesc jpg1 : jpg) {
                    ParameterMapping jpgma = createParameterMapping(universe, dsName, twangQueriable, jpg1);
                    if (jpgma != null) {
                        container.add(jpgma);
                    }
                }
            }

            //additional
            seml = null;
            // xnames are walked again so that names resolving to formulas become formula mappings
            // after the fields and parameters.
            for (String name : xnames) {
                JetUResourceEntity ref = universe.getResourceByName(dsName, null, name);
                if (ref instanceof JetUFormula) {
                    FormulaMapping formulaMapping = createFormulaMapping((JetUFormula) ref);
                    formulaMapping.dump();
                    container.add(formulaMapping);
                }
            }

            //querypre formula
            seml = null;
            Iterator itor = rawDataQuery.getReportFormulas().values().iterator();
            while (itor.hasNext()) {
                JetUFormula jpfdq = (JetUFormula) itor.next();
                // As in elementAt, only constant and pass-1 report formulas are mapped.
                if (QueryTransform.isConstantFormula(jpfdq) || QueryTransform.isPass1Formula(jpfdq)) {
                    FormulaMapping formulaMapping = createFormulaMapping(jpfdq);
                    container.add(formulaMapping);
                }
            }
            // filters
            if (whereExpression != null) {
                String[] semis = ExpressionToolKit.getDependentForNames(whereExpression);
                for (i = 0, len = semis.length; i < len; i++) {
                    if (!container.isContainsIgnoreCase(semis[i])) {
                        JetUResourceEntity ref = universe.getResourceByName(dsName, null, semis[i]);
                        if (ref instanceof JetUFormula) {
                            FormulaMapping formulaMapping = createFormulaMapping((JetUFormula) ref);
                            formulaMapping.dump();
                            container.add(formulaMapping);
                        }
                    }
                }
            }

            // where
            if (twangQueriable instanceof JetUQuery) {
                // The query's where formula becomes "<alias> = 'true'", with its expression and
                // mapping set together.
                FormulaMapping where = createFormulaMapping(((JetUQuery) twangQueriable).getWhereFormula());
                if (where != null) {
                    try {
                        FormulaImpl formul = new FormulaImpl(where.getAliasName());
                        EqualsImpl equals = new EqualsImpl();
                        IConstant fconstr = new ConstantImpl("");
                        fconstr.setValue("true");
                        BinaryConditionExpressionImpl e = new BinaryConditionExpressionImpl(equals, formul, fconstr);
                        container.setWhereFormulaExpression(e);
                        container.setWhereFormula(where);
                    } catch (ConditionException cnx) {
                        assert (false) : "Build where formula expression error!";
                    }
                }
            }

        } else if (rawDataQuery instanceof JDemandQuery) {
            // The demand branch mirrors the data-source branch.
            JDemandQuery demand = ((JDemandQuery) rawDataQuery);
            String dsName = demand.getDataSourceName();
            JetUQueriable twangQueriable = universe.getQueriableByResourceName(dsName, demand.getQueryName());
            String[] seml = null;
            // additional
            for (i = 0, len = xnames.length; i < len; i++)
            {
                JAttribute jAtt;
                if (relationSchemas == null) {
                    // When relationSchemas is null, the field is built from the universe resource
                    // instead.
                    jAtt = createRdbDataField(universe.getResourceByName(dsName, null, xnames[i]), relation);
                } else {
                    jAtt = RawDataQueryTools.getDataField(relationSchemas, universe, dsName, xnames[i], relation);
                }
                if (jAtt != null) {
                    container.add(jAtt);
                }
            }
            if (whereExpression != null) {
                String[] semis = ExpressionToolKit.getDependentRefNames(whereExpression);
                if (semis != null) {
                    for (i = 0, len = semis.length; i < len; i++) {
                        if (!container.isContainsIgnoreCase(semis[i])) {
                            JAttribute rdsef = RawDataQueryTools.getDataField(relationSchemas, universe, dsName, semis[i], relation);
                            if (rdsef != null) {
                                container.add(rdsef);
                            }
                        }
                    }
                }
            }
            //parameters
            ParameterValueList filltab = demand.getParameterValues();
            if (filltab != null && filltab.size() > 0) {
                ParamDesc[] jpg = filltab.getParameterDescriptions();
                for (ParamDesc jpg1 : jpg) {
                    {
                        ParameterMapping jpgma = createParameterMapping(universe, dsName, twangQueriable, jpg1);
                        container.add(jpgma);
                    }
                }
            }
            //additional
            seml = null;
            for (String name : xnames) {
                JetUResourceEntity ref = universe.getResourceByName(dsName, null, name);
                if (ref instanceof JetUFormula) {
                    FormulaMapping formulaMapping = createFormulaMapping((JetUFormula) ref);
                    formulaMapping.dump();
                    container.add(formulaMapping);
                }
            }
            //querypre formula
            seml = null;
            Iterator itor = demand.getReportFormulas().values().iterator();
            while (itor.hasNext()) {
                JetUFormula jpfdq = (JetUFormula) itor.next();
                if (QueryTransform.isConstantFormula(jpfdq) || QueryTransform.isPass1Formula(jpfdq)) {
                    FormulaMapping formulaMapping = createFormulaMapping(jpfdq);
                    container.add(formulaMapping);
                }
            }
            // The xnames formulas are visited again here. Their mappings are added a second time
            // without a containment check.
            for (String name : xnames) {
                JetUResourceEntity ref = universe.getResourceByName(dsName, null, name);
                if (ref instanceof JetUFormula) {
                    FormulaMapping formulaMapping = createFormulaMapping((JetUFormula) ref);
                    formulaMapping.dump();
                    container.add(formulaMapping);
                }
            }
            // filters
            if (whereExpression != null) {
                // Formula dependencies of the filter are added only if they are not already
                // present by name, compared ignoring case.
                String[] semis = ExpressionToolKit.getDependentForNames(whereExpression);
                if (semis != null) {
                    for (i = 0, len = semis.length; i < len; i++) {
                        if (!container.isContainsIgnoreCase(semis[i])) {
                            JetUResourceEntity ref = universe.getResourceByName(dsName, null, semis[i]);
                            if (ref instanceof JetUFormula) {
                                FormulaMapping formulaMapping = createFormulaMapping((JetUFormula) ref);
                                formulaMapping.dump();
                                container.add(formulaMapping);
                            }
                        }
                    }
                }
            }
        }
        // relation
        Enumeration keys = relation.keys();
        while (keys.hasMoreElements()) {
            String qName = (String) keys.nextElement();
            // Here the stored models are cast to RelationModel, where elementAt casts them to
            // TransformRelationModel.
            container.addRelationModelFromParse(qName, (RelationModel) relation.get(qName));
        }

        container.setDisplayMappingNames(mappingNames);
        return container;
    }
}
