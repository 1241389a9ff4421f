package jet.dataengine8.core.queryengine.transform;

import com.mirevo.dataservice.api.schema.relational.JAttribute;
import com.mirevo.dataservice.api.schema.relational.datasource.JDSDataField;
import com.mirevo.dataservice.relational.datasource.ADataField;
import com.mirevo.dataservice.relational.datasource.AliasFieldMapping;
import com.mirevo.dataservice.relational.datasource.FormulaMapping;
import com.mirevo.dataservice.relational.datasource.ParameterMapping;
import com.mirevo.dataservice.schema.relational.RelationModel;
import com.mirevo.dataservice.schema.relational.datasource.DSDataField;
import com.mirevo.dataservice.schema.relational.datasource.relational.RdbDataField;
import com.mirevo.dataservice.schema.relational.datasource.relational.RdbRelationModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;

import jet.dataengine.api.expression.IExpression;

/**
 * Everything a query's result is made of: its data fields, parameters and formulas (each a
 * JAttribute known by its alias name, in the order added), the where formula, the relation models
 * the fields come from (by alias name: those found while parsing the fields, aliased copies, and
 * those of the query itself) and the options of the SQL built from them.
 */
public class AttributeContainer {

    /**
     * Elements are kept in the order added. add does not check for duplicate alias names, so
     * lookups return the first match, and no method removes an element.
     */
    private Vector elements = new Vector();

    /**
     * An empty array means every formula is displayed.
     */
    private String[] displayMappingNames = new String[0];

    private FormulaMapping whereFormula;

    private IExpression whereFormulaExpression;

    /**
     * Keyed by alias name with insertion order kept. Putting an existing key replaces its model
     * without moving it.
     */
    private LinkedHashMap parseModels = new LinkedHashMap();

    private LinkedHashMap aliasModels = new LinkedHashMap();

    private LinkedHashMap queryModels = new LinkedHashMap();

    private boolean userDefineSQLStatement = false;

    private boolean isOOJDBC = false;

    private boolean prepareSelColIndexs = false;

    private int qlfOpt = 0;

    private TimeZone timeZone;

    /** Adds an element; a null one (a resource that gave no attribute) is ignored. */
    public void add(JAttribute element) {
        if (element != null)
            elements.add(element);
    }

    public int size() {
        return elements.size();
    }

    /** The element with the alias name, matching case; null when there is none. */
    public JAttribute getElementByAliasName(String aliasName) {
        for (int i = 0, n = elements.size(); i < n; i++) {
            JAttribute element = (JAttribute) elements.get(i);
            // Case must match. Elements without an alias name are skipped, and a null name matches
            // nothing.
            if (element.getAliasName() != null && element.getAliasName().equals(aliasName))
                return element;
        }
        return null;
    }

    /** Whether an element has the alias name, ignoring case. */
    public boolean isContainsIgnoreCase(String aliasName) {
        for (int i = 0, n = elements.size(); i < n; i++) {
            JAttribute element = (JAttribute) elements.get(i);
            if (element.getAliasName() != null && element.getAliasName().equalsIgnoreCase(aliasName))
                return true;
        }
        return false;
    }

    /** The data field whose name qualified with its relation model (model.field) is given. */
    public JAttribute getElementByNameInDsName(String nameInDs) {
        for (int i = 0, n = elements.size(); i < n; i++) {
            Object element = elements.get(i);
            // Only data fields count, and the qualified name is compared ignoring case.
            if (element instanceof DSDataField && ((DSDataField) element).getNameInDs().equalsIgnoreCase(nameInDs))
                return (JAttribute) element;
        }
        return null;
    }

    public JAttribute[] getAllElements() {
        // A new array is built on each call, but the elements in it are the container's own
        // objects.
        return (JAttribute[]) elements.toArray(new JAttribute[elements.size()]);
    }

    public JAttribute[] getAllElementsExceptParameters() {
        List list = new ArrayList();
        for (int i = 0, n = elements.size(); i < n; i++) {
            if (!(elements.get(i) instanceof ParameterMapping))
                list.add(elements.get(i));
        }
        return (JAttribute[]) list.toArray(new JAttribute[list.size()]);
    }

    public JDSDataField[] getAllDBFields() {
        List list = new ArrayList();
        for (int i = 0, n = elements.size(); i < n; i++) {
            if (elements.get(i) instanceof JDSDataField)
                list.add(elements.get(i));
        }
        return (JDSDataField[]) list.toArray(new JDSDataField[list.size()]);
    }

    public ParameterMapping[] getAllParameters() {
        List list = new ArrayList();
        for (int i = 0, n = elements.size(); i < n; i++) {
            if (elements.get(i) instanceof ParameterMapping)
                list.add(elements.get(i));
        }
        return (ParameterMapping[]) list.toArray(new ParameterMapping[list.size()]);
    }

    /** Every formula, the where formula too. */
    public FormulaMapping[] getAllFunctions() {
        List list = new ArrayList();
        for (int i = 0, n = elements.size(); i < n; i++) {
            if (elements.get(i) instanceof FormulaMapping)
                list.add(elements.get(i));
        }
        return (FormulaMapping[]) list.toArray(new FormulaMapping[list.size()]);
    }

    public FormulaMapping[] getAllFunctionsExceptWhereFormula() {
        List list = new ArrayList();
        for (int i = 0, n = elements.size(); i < n; i++) {
            // The where formula is compared by identity. That is why setWhereFormula keeps the
            // element already held when one has the same alias name.
            if (elements.get(i) instanceof FormulaMapping && elements.get(i) != whereFormula)
                list.add(elements.get(i));
        }
        return (FormulaMapping[]) list.toArray(new FormulaMapping[list.size()]);
    }

    public String[] getAllFormulaMappingNames() {
        FormulaMapping[] formulas = getAllFunctions();
        String[] names = new String[formulas.length];
        for (int i = 0; i < formulas.length; i++)
            names[i] = formulas[i].getAliasName();
        return names;
    }

    /** The formulas that are part of the displayed result (all of them when none is displayed). */
    public String[] getOutputFunctionMappingNames() {
        FormulaMapping[] formulas = getAllFunctionsExceptWhereFormula();
        List names = new ArrayList();
        for (int i = 0; i < formulas.length; i++) {
            String alias = formulas[i].getAliasName();
            // An empty display list lets every formula through.
            if (displayMappingNames.length == 0) {
                names.add(alias);
                continue;
            }
            for (int j = 0; j < displayMappingNames.length; j++) {
                // Display names match ignoring case. The break adds a formula only once, even when
                // the display list names it twice.
                if (alias.equalsIgnoreCase(displayMappingNames[j])) {
                    names.add(alias);
                    break;
                }
            }
        }
        return (String[]) names.toArray(new String[names.size()]);
    }

    /** The formulas that give the same value for every record, in the order added. */
    public FormulaMapping[] getConstantFormula() {
        // The where formula is never among them, even when it is constant.
        FormulaMapping[] formulas = getAllFunctionsExceptWhereFormula();
        List list = new ArrayList();
        for (int i = 0; i < formulas.length; i++) {
            if (formulas[i].isConstant())
                list.add(formulas[i]);
        }
        return (FormulaMapping[]) list.toArray(new FormulaMapping[list.size()]);
    }

    public String[] getDisplayMappingNames() {
        return displayMappingNames;
    }

    public void setDisplayMappingNames(String[] displayMappingNames) {
        this.displayMappingNames = displayMappingNames == null ? new String[0] : displayMappingNames;
    }

    public FormulaMapping getWhereFormula() {
        return whereFormula;
    }

    /**
     * The where formula is computed for each record like the other formulas, so it is added as an
     * element too unless one has its alias name already.
     */
    public void setWhereFormula(FormulaMapping whereFormula) {
        // Setting null or another formula does not take an earlier where formula out of the
        // elements.
        this.whereFormula = whereFormula;
        if (whereFormula != null) {
            JAttribute same = getElementByAliasName(whereFormula.getAliasName());
            // When another kind of element holds the alias name, the given formula is kept but not
            // added.
            if (same == null)
                elements.add(whereFormula);
            else if (same instanceof FormulaMapping)
                this.whereFormula = (FormulaMapping) same;
        }
    }

    public IExpression getWhereFormulaExpression() {
        return whereFormulaExpression;
    }

    public void setWhereFormulaExpression(IExpression whereFormulaExpression) {
        this.whereFormulaExpression = whereFormulaExpression;
    }

    // relation models found while parsing the fields

    public void addRelationModelFromParse(String aliasName, RelationModel model) {
        parseModels.put(aliasName, model);
    }

    public boolean containsRelationModelInParse(RelationModel model) {
        return parseModels.containsValue(model);
    }

    public RelationModel[] getAllRelationModelsFromParse() {
        // The models come in the order their alias names were first put.
        return (RelationModel[]) parseModels.values().toArray(new RelationModel[parseModels.size()]);
    }

    // relation models used under another (correlation) name

    public void addAliasRelationModelFromParse(String aliasName, RelationModel model) {
        aliasModels.put(aliasName, model);
    }

    public boolean containsAliasRelationModelInParse(String aliasName) {
        return aliasModels.containsKey(aliasName);
    }

    public RelationModel[] getAllAliasRelationModels() {
        return (RelationModel[]) aliasModels.values().toArray(new RelationModel[aliasModels.size()]);
    }

    public String[] getAllAliasRelationModelNames() {
        return (String[]) aliasModels.keySet().toArray(new String[aliasModels.size()]);
    }

    /** The alias field mappings grouped by the relation model name they refer to, in order. */
    public AliasFieldMapping[][] getAllAliasFieldMappingDispenseRelationModels() {
        LinkedHashMap groups = new LinkedHashMap();
        for (int i = 0, n = elements.size(); i < n; i++) {
            if (elements.get(i) instanceof AliasFieldMapping) {
                AliasFieldMapping mapping = (AliasFieldMapping) elements.get(i);
                // Groups keep the order in which their relation model name first appears. Mappings
                // keep their order within a group.
                List group = (List) groups.get(mapping.getRelationModelName());
                if (group == null) {
                    group = new ArrayList();
                    groups.put(mapping.getRelationModelName(), group);
                }
                group.add(mapping);
            }
        }
        AliasFieldMapping[][] result = new AliasFieldMapping[groups.size()][];
        int i = 0;
        for (Iterator it = groups.values().iterator(); it.hasNext(); i++) {
            List group = (List) it.next();
            result[i] = (AliasFieldMapping[]) group.toArray(new AliasFieldMapping[group.size()]);
        }
        return result;
    }

    // relation models (tables) of the query itself

    public void addRelationModelFromQuery(String aliasName, RdbRelationModel model) {
        queryModels.put(aliasName, model);
    }

    /** Adds a table a join of the query uses, unless the query has one of that alias name. */
    public void addUsedRelationModel(String aliasName, RdbRelationModel model) {
        // The first table under an alias name wins here, while addRelationModelFromQuery replaces
        // it.
        if (!queryModels.containsKey(aliasName))
            queryModels.put(aliasName, model);
    }

    public RdbRelationModel[] getAllRelationModelsFromQuery() {
        return (RdbRelationModel[]) queryModels.values().toArray(new RdbRelationModel[queryModels.size()]);
    }

    /**
     * Makes the tables of the query cover every table a field was parsed from: a parsed table
     * whose alias name the query does not have is added to the query's tables.
     */
    public void checkRelationModels() {
        for (Iterator it = parseModels.values().iterator(); it.hasNext();) {
            RelationModel model = (RelationModel) it.next();
            // Only relational tables are added. They go in under the model's own alias name rather
            // than the key they were parsed under, and other models are left out.
            if (model instanceof RdbRelationModel && !queryModels.containsKey(model.getAliasName()))
                queryModels.put(model.getAliasName(), model);
        }
    }

    /**
     * When data is not cut, values are not shortened to the declared column length, so the
     * lengths of the data fields are dropped (-1).
     */
    public void updateColDescWithNonCutData() {
        for (int i = 0, n = elements.size(); i < n; i++) {
            if (elements.get(i) instanceof ADataField)
                ((ADataField) elements.get(i)).setLength(-1);
        }
    }

    /** Whether the SQL must name its columns with AS: some field is an SQL expression. */
    public boolean useAsName() {
        for (int i = 0, n = elements.size(); i < n; i++) {
            // The first data field that is an SQL expression decides it.
            if (elements.get(i) instanceof RdbDataField && ((RdbDataField) elements.get(i)).isUseExpression())
                return true;
        }
        return false;
    }

    public boolean isUserDefineSQLStatement() {
        return userDefineSQLStatement;
    }

    public void setUserDefineSQLStatement(boolean userDefineSQLStatement) {
        this.userDefineSQLStatement = userDefineSQLStatement;
    }

    public boolean isOOJDBC() {
        return isOOJDBC;
    }

    public void setIsOOJDBC(boolean isOOJDBC) {
        this.isOOJDBC = isOOJDBC;
    }

    public boolean isPrepareSelColIndexs() {
        return prepareSelColIndexs;
    }

    public void setPrepareSelColIndexs(boolean prepareSelColIndexs) {
        this.prepareSelColIndexs = prepareSelColIndexs;
    }

    /** The qualified name pattern of the connection, for user-defined SQL. */
    public int getQlfOpt() {
        return qlfOpt;
    }

    public void setQlfOpt(int qlfOpt) {
        this.qlfOpt = qlfOpt;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }
}
