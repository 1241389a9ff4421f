/*
 * Models a formula resource that belongs to a JetUDatabase parent and holds an expression plus SQL
 * column metadata (type, precision, length, scale, radix) as property objects built in initFields.
 * Parse results live in a FormulaInfo object: HandleRptFormula and setFormulaType copy a
 * JetRptFormula's outcome into it, and InitAfterLoad derives the SQL type from the stored formula
 * type. Changing the name or expression notifies the parent database through FormulaModified. Two
 * static tables map each property name to an index and sort the names into editor groups; every
 * formula shares them.
 */
package jet.universe;

import com.mirevo.datatypes.DataTypeUtils;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import jet.connect.DbColDesc;
import jet.controls.JetNumber;
import jet.controls.JetObject;
import jet.controls.JetProperty;
import jet.controls.JetString;
import jet.exception.FormulaSyntaxErrorException;
import jet.formula.DataTypeDef;
import jet.formula.FormulaInfo;
import jet.formula.JetRptFormula;
import jet.formula.SqlwNode;
import jet.log.JRLogger;
import jet.util.HashVector;

import toolkit.db.gui.MappingSQLType;

public class JetUFormula
	extends JetUResourceField
	implements JetUFormulaInterface, JetUCloneable {
    /**
     * Pending parsed formula passed in by createFormula; HandleRptFormula reads it and then sets
     * it back to null, so getRptFormula usually builds a fresh instance.
     */
    protected JetRptFormula rptFormula = null;
	public JetString expr;
	public JetNumber precision;
	public JetNumber length;
	public JetNumber scale;
	public JetNumber sqlType;
	public JetNumber radix;
	public FormulaInfo  formulainfo;	
    /**
     * Copied from formulainfo.parseOK in InitAfterLoad, or set from the pending formula's parse
     * state in HandleRptFormula.
     */
    protected boolean bParsedOK = false;
    private static JRLogger LOGGER
	= JRLogger.getLogger(JetUFormula.class.getName());
	
	public JetUFormula(){}

    public JetUFormula(String name, String desc, String expression){
		super(name,desc);
		expr.set(expression);
    }

	/**
	 * Each property object is created with the name used as its key in propIndexMap and
	 * propGroups, for example "SQLType" and "Expression". The SQL type gets a combo editor whose
	 * choices come from DataTypeUtils.
	 */
	@Override
	void initFields()
	{		
		super.initFields();
		sqlType  = new JetNumber(this,"SQLType");
		sqlType.setPropertyChoice(DataTypeUtils.getSQLTypeChoiceVector());
		sqlType.setEditorType(JetProperty.COMBO_EDITOR);
		precision = new JetNumber(this, "Precision");
		length = new JetNumber(this, "Length");
		scale  = new JetNumber(this, "Scale");
		radix  = new JetNumber(this, "Radix");
		expr   = new JetString(this, "Expression");	
		formulainfo = new FormulaInfo(this,"formulainfo");
	}

    /**
     * Keeps the same name, description and expression, and carries over parse results and derived
     * properties through createFormula.
     */
    public JetUFormula createNew(){
        return createFormula(getResourceName());
    }

    /**
     * Takes the first name the parent database does not already map: "Copy_of_X", then
     * "Copy_(2)_of_X", "Copy_(3)_of_X" and so on. setResourceName runs after copyProperties, so
     * the new name is the one kept, and the database is notified of the change.
     */
    public JetUDBTreeNode copy()
    {
        int idx              = 1;
        JetUDatabase  parent = getDatabase();
        String        name   = getResourceName();
        String        newname= "Copy_of_"+ name;

        while (parent.IsMappingNameExist(newname)) {
            ++idx;
            newname = "Copy_(" + String.valueOf(idx) + ")_of_" + name;
        }

        JetUFormula nf = createFormula(newname);
	    JetObject.copyProperties(nf, this);
        nf.setResourceName(newname);
        return nf;
    }

    /**
     * The order matters. rptFormula is assigned before HandleRptFormula reads its parse state into
     * formulainfo and the SQL type. createProperties then fills precision and scale from that SQL
     * type. The formula passed in is this object's cached one, or a new instance built from its
     * current state.
     */
    private JetUFormula createFormula(String name){
        JetUFormula nf = new JetUFormula(name, getDesc(), getExpression());
        nf.rptFormula = getRptFormula();
        nf.HandleRptFormula();
        nf.createProperties();
        return nf;
    }

	public void InitAfterCreate()
	{
		// Runs the superclass set-up first, then reports the new formula to the parent database.
		super.InitAfterCreate();
		FormulaModified();
	}

	public void InitAfterLoad()
	{
		super.InitAfterLoad();
		
		if(formulainfo.formulatype != null) {
			
			// Re-derives the SQL type from the saved formula type, except for a JetUSummary whose
			// SQL type is already 3. For an array type, 11 is subtracted from the code before
			// FmlToSql converts it.
			if(getSqlType() != 3 ||
            !(this instanceof JetUSummary)) {
            
            	if(DataTypeDef.isArray(formulainfo.formulatype.getDataType())) {
            		
            		int dbdatatype  = formulainfo.formulatype.getDataType();

					int arrdatatype =  dbdatatype - 11 ;
					
					sqlType.set(DataTypeDef.FmlToSql(arrdatatype));

            	}
            	else
                sqlType.set(DataTypeDef.FmlToSql(
                        formulainfo.formulatype.getDataType()));

            }
		}

		// A zero precision counts as unset, so precision and scale are refilled with the defaults
		// for the current SQL type.
		if (getPrecision() == 0)
			createProperties();

		bParsedOK = formulainfo.parseOK;
	}
	
	/**
	 * Does nothing when the formula has no parent database.
	 */
	public void FormulaModified()
	{
		JetUDatabase db = getDatabase();
		if(db!=null)
		{
			db.FormulaModified();
		}
	}

	public FormulaInfo getFormulaInfo()
	{
	    return this.formulainfo;
	}
	public void setResourceName(String name) {
	    super.setResourceName(name);
	    FormulaModified();
	}
	public String getExpression(){
        return expr.get();
    }
    public void setExpression(String elm){
        expr.set(elm);
        FormulaModified();
    }

    public int getSqlType(){
        return sqlType.get();
    }
    /**
     * Alignment defaults are reset only when the type really changes, and this happens before the
     * new value is stored.
     */
    public void setSqlType(int elm){
        if (sqlType.get() != elm) {
            setHAlignmentDefault(elm);
            setVAlignmentDefault(elm);
        }
        sqlType.set(elm);
    }
	
    public int getPrecision(){
        return precision.get();
    }
    public void setPrecision(int elm){
        precision.set(elm);
    }
    
	public int getLength(){
        return length.get();
    }
    public void setLength(int elm){
        length.set(elm);
    }

	public int getScale(){
        return scale.get();
    }
    public void setScale(int elm){
        scale.set(elm);
    }
	
	public int getRadix(){
        return radix.get();
    }
    public void setRadix(int elm){
        radix.set(elm);
    }

    /**
     * The cast throws ClassCastException if the parent is not a JetUDatabase.
     */
    public JetUDatabase getDatabase(){
        return (JetUDatabase)getParent();
    }
    
    public DbColDesc getColDesc(){
        // A missing formulainfo or a failed parse gives null instead of a descriptor.
        if(formulainfo == null || !formulainfo.parseOK)
            return null;
        
		int type1 = formulainfo.formulatype.getDataType();
		int sqltype = getSqlType();
		int precision = getPrecision();
		int scale = getScale();
		
		// The descriptor uses this formula's name, SQL type, precision and scale, and the last
		// argument is a fixed 2.
		DbColDesc desc = new DbColDesc(getResourceName(), sqltype, precision, scale, 2);
		
		// A formula data type of 3 marks the column as currency. Groupability follows the formula
		// type's IsSum flag.
		if(type1 == 3)
		   desc.setCurrency(true);

		desc.setGroupable(formulainfo.formulatype.IsSum());  
		
		addCaseSensitiveInfo(desc);
		addEncodingPattern(desc);
        return desc;
    }
	
	public void createProperties(){
        // The returned array is read by position: element 0 becomes the precision and element 2
        // the scale. Element 1 is not used here.
        int[] info = MappingSQLType.getColumnProperty(getSqlType());
        setPrecision(info[0]);
        setScale(info[2]);
    }
	
	/**
	 * Reuses the pending instance if there is one, otherwise creates a new one and keeps it in
	 * rptFormula. Either way it refreshes the data source, name and expression. Unlike
	 * getRptFormula, it sets neither the formula info nor the column descriptor.
	 */
	public JetRptFormula createRptFormula() {
		if (rptFormula == null)
			rptFormula = new JetRptFormula();
		rptFormula.setDataSource(getDatabase());
		rptFormula.setName(getResourceName());
		rptFormula.setExpression(getExpression());
		return rptFormula;
	}

    public boolean isParsedOK() {
	return bParsedOK;
    }

	/**
	 * A newly built instance is returned but not cached, so each call without a pending formula
	 * creates another one.
	 */
	public JetRptFormula getRptFormula() {
		if(rptFormula != null)
		    return rptFormula;

	    JetRptFormula rptfml = new JetRptFormula();
		rptfml.setDataSource(getDatabase());
		rptfml.setName(getResourceName());
		rptfml.setExpression(getExpression());
		rptfml.setFormulaInfo(formulainfo);
		rptfml.setColDesc(getColDesc());
		return rptfml;
	}

    /**
     * Requires rptFormula to be set. On success or reported failure, the parse flag and
     * formulainfo are updated. A FormulaSyntaxErrorException is only logged, which leaves both as
     * they were. In every path that reaches the end, the pending formula is then cleared.
     */
    public void HandleRptFormula() {
	try { 
	    if (rptFormula.isparsedOK()) {
		bParsedOK = true;
		setFormulaType(rptFormula.getFormulaInfo(null));
	    }
	    else {
		bParsedOK = false;
		setFormulaType(null);
	    }
	}
	catch (FormulaSyntaxErrorException ex) {
	    if (LOGGER.isErrorEnabled())
		LOGGER.error("", ex);
	}
	rptFormula = null;		
    }
	
	/**
	 * A null argument resets formulainfo to an empty state: no type, state 0, flags false, callee
	 * 0, no tree, and fresh empty collections. A non-null argument is copied field by field, so
	 * the collections are the same object references the source holds, not copies. The SQL type is
	 * set through setSqlType, which can also reset alignment defaults.
	 */
	public void  setFormulaType(FormulaInfo type){
		if(type == null)
		{
			formulainfo.formulatype = null;
			formulainfo.setState((byte) 0);

			formulainfo.isGlobal = false;
			formulainfo.isGroupby = false;
			formulainfo.GroupbyNames = new Vector();

			formulainfo.refFormula = new Vector();
			formulainfo.refDBfield = new Vector();
			formulainfo.refParameter = new Vector();
			formulainfo.refAggregation = new Vector();
			formulainfo.callee = 0;
			formulainfo.parseOK = false;
			formulainfo.root = null;
			formulainfo.aggdesc = null;
			formulainfo.refEnFormula = new Vector();
			formulainfo.refEnDbField = new Vector();
			formulainfo.refEnParameter = new Vector();

			formulainfo.refUDFClass = new Vector();
			formulainfo.refSysVars = new Vector();
			formulainfo.globalVars = new Hashtable();
			formulainfo.refBuildInFunctions = new Vector();
			formulainfo.importInfo = new Vector();
			formulainfo.UDFPrototypes = new Vector();

			formulainfo.refFormulaByUDF = new Vector();

		}
		else
		{
			formulainfo.formulatype = type.formulatype;
			// Same rule as InitAfterLoad: a JetUSummary with SQL type 3 keeps its type, and an
			// array code has 11 subtracted before conversion.
			if(getSqlType() != 3 ||
            !(this instanceof JetUSummary)) {
            	
            	if(DataTypeDef.isArray(formulainfo.formulatype.getDataType())) {
            	
            	int arrdatatype =  type.formulatype.getDataType() - 11 ;
            	 setSqlType(DataTypeDef.FmlToSql(arrdatatype));
            	}
            	else
				setSqlType(DataTypeDef.FmlToSql(type.formulatype.getDataType()));
            }

			formulainfo.setState(type.getState());

			formulainfo.isGlobal = type.isGlobal;
			formulainfo.isGroupby = type.isGroupby;
			formulainfo.GroupbyNames = type.GroupbyNames;

			formulainfo.refFormula = type.refFormula;
			formulainfo.refDBfield = type.refDBfield;
			formulainfo.refParameter = type.refParameter;
			formulainfo.refAggregation = type.refAggregation;
			formulainfo.callee = type.callee;
			formulainfo.parseOK = type.parseOK;
			formulainfo.root = type.root;
			formulainfo.aggdesc = type.aggdesc;
			formulainfo.refEnFormula = type.refEnFormula;
			formulainfo.refEnDbField = type.refEnDbField;
			formulainfo.refEnParameter = type.refEnParameter;

			formulainfo.refUDFClass = type.refUDFClass;
			formulainfo.refSysVars = type.refSysVars;
			formulainfo.globalVars = type.globalVars;
			formulainfo.refBuildInFunctions = type.refBuildInFunctions;
			formulainfo.importInfo = type.importInfo;
			formulainfo.UDFPrototypes = type.UDFPrototypes;
			formulainfo.refFormulaByUDF = type.getRefFormulaByUDF();

		}
	}
	
	public boolean useSysVars()
	{
		return formulainfo.isSysVar();
	}
	public boolean isConstant()
	{
		// A formula counts as constant only when its type attribute equals 9. Without a type it is
		// never constant.
		if(formulainfo.formulatype != null)
		{
			return ((formulainfo.formulatype.getAttr()) == 9) ;
		}
		
		return false;	
	}
	
	/**
	 * Returns whether this formula uses page variables, based on the
	 * information already calculated for the formula.
   * */
	public boolean isUsePageVars()
	{
	    return formulainfo.isUsePageVar();
	}
	
	public Vector getRefDbFld(){
        return formulainfo.refDBfield;
    }
    
    /**
     * returns all Database fields those are referred even by the formulas used in this formula
     * using recursive function calls    
     */
    public Vector getRefAllDbFld(){
        Vector allFields = new Vector();
        allFields.addAll(formulainfo.refDBfield);
        
        Vector refFormulas         = formulainfo.refFormula;
        int    refFormulaCount     = refFormulas.size();
        for(int i=0; i<refFormulaCount; i++) {              
            String formulaName      = (String)refFormulas.get(i);
            JetUFormula formula     = getDatabase().getFormulaByResourceName(formulaName);
            allFields.addAll(formula.getRefAllDbFld());
        }

        return allFields;
    }
	
	public Vector getRefFormuFld(){
        return formulainfo.refFormula;
    }
	
	public Vector getRefParamFld(){
        return formulainfo.refParameter;
    }

	public Vector getGroupByVector(){
		return formulainfo.GroupbyNames;
	}
	
	public boolean isGroupBy(String atomName){
		// The argument is upper-cased before the lookup, so a match needs the stored group-by
		// entry in upper case.
		return formulainfo.GroupbyNames.contains(atomName.toUpperCase());
	}
    
    public boolean isGroupBy(){
		return formulainfo.GroupbyNames.size() != 0;
	}
    
	public String getDefinition(){return "expression: "+ getExpression();}

    public String toString(){
        return "Formula [ " + getExpression() + " ]";
    }

	public JetRptFormula createJetRptFormula(){
		// Same as createRptFormula, but it also attaches this formula's FormulaInfo.
		JetRptFormula rptfml = createRptFormula();
		rptfml.setFormulaInfo(formulainfo);		
		return rptfml;	
	}
	
	public SqlwNode getSqlWhere()throws Exception{
	    return formulainfo.root;
	}
	
	public boolean canSummary(){
		// Allowed only when parsing succeeded and the formula is not constant, not global and has
		// no group-by names.
		return isParsedOK() && !isConstant() && !formulainfo.isGlobal && !isGroupBy();
	}

	public String getInstancePrefix(){
		return "Formula";
	}
	
	public boolean isSimilar(JetUResourceEntity obj)
	{
		// Because of short-circuit evaluation, the cast to JetUFormula runs only after the
		// superclass check passes. It then compares the SQL type and expression.
		return super.isSimilar(obj) && this.sqlType.equal( ((JetUFormula)obj).sqlType) &&
				this.expr.equal( ((JetUFormula)obj).expr );
	}
	
    public boolean isSimilarExceptName(JetUResourceEntity obj)
	{
		return super.isSimilarExceptName(obj) && this.sqlType.equal( ((JetUFormula)obj).sqlType) &&
				this.expr.equal( ((JetUFormula)obj).expr );
	}

	public JetRptFormula createNewJetRptFmlInstance(){
		// Always builds a new instance and leaves rptFormula untouched.
		JetRptFormula rptfml = new JetRptFormula();
		rptfml.setDataSource(getDatabase());
		rptfml.setName(getResourceName());
		rptfml.setExpression(getExpression());
		rptfml.setFormulaInfo(formulainfo);
		rptfml.setColDesc(getColDesc());
		return rptfml;
	}
     
	// property name -> property index
	static private final HashMap propIndexMap = new HashMap(41);
	   
	static {
		// Holds 41 entries with indexes 0 to 40. Each key must match a property name given to a
		// property object, such as those created in initFields.
		propIndexMap.put("SQLType",                 new Integer(0));
		propIndexMap.put("padding-right",           new Integer(1));
		propIndexMap.put("RightLine",               new Integer(2));
		propIndexMap.put("HorizontalAlignment",     new Integer(3));
		propIndexMap.put("Expression",              new Integer(4));
		propIndexMap.put("PatternStyle",            new Integer(5));
		propIndexMap.put("Format",                  new Integer(6));
		propIndexMap.put("Precision",               new Integer(7));
		propIndexMap.put("Length",                  new Integer(8));
		propIndexMap.put("Bold",                    new Integer(9));
		propIndexMap.put("AutoFit",                 new Integer(10));
		propIndexMap.put("Width",                   new Integer(11));
		propIndexMap.put("formulainfo",             new Integer(12));
		propIndexMap.put("GUIField",                new Integer(13));
		propIndexMap.put("Height",                  new Integer(14));
		propIndexMap.put("Radix",                   new Integer(15));
		propIndexMap.put("padding-bottom",          new Integer(16));
		propIndexMap.put("Name",                    new Integer(17));
		propIndexMap.put("ShadowColor",             new Integer(18));
		propIndexMap.put("BottomLine",              new Integer(19));
		propIndexMap.put("padding-top",             new Integer(20));
		propIndexMap.put("Description",             new Integer(21));
		propIndexMap.put("BorderWidth",             new Integer(22));
		propIndexMap.put("Background",              new Integer(23));
		propIndexMap.put("Scale",                   new Integer(24));
		propIndexMap.put("DisplayWidth",            new Integer(25));
		propIndexMap.put("VerticalAlignment",       new Integer(26));
		propIndexMap.put("PatternColor",            new Integer(27));
		propIndexMap.put("TopLine",                 new Integer(28));
		propIndexMap.put("FontSize",                new Integer(29));
		propIndexMap.put("Underline",               new Integer(30));
		propIndexMap.put("LeftLine",                new Integer(31));
		propIndexMap.put("FontFace",                new Integer(32));
		propIndexMap.put("Alignment",               new Integer(33));
		propIndexMap.put("padding-left",            new Integer(34));
		propIndexMap.put("WordWrap",                new Integer(35));
		propIndexMap.put("Italic",                  new Integer(36));
		propIndexMap.put("StrikeOut",               new Integer(37));
		propIndexMap.put("BorderColor",             new Integer(38));
		propIndexMap.put("Foreground",              new Integer(39));
		propIndexMap.put("Shadow",                   new Integer(40));
	}

	/**
	 * Returns the shared static map itself, so any change a caller makes affects every formula.
	 */
	public HashMap getIndecialMap(){
		return propIndexMap;
	}

	// property group name -> property names in the group
	static private final HashVector propGroups = new HashVector(7); 

	static {
	    // Fills seven groups. "formulainfo" and "Alignment" have an index in propIndexMap but
	    // appear in no group.
	    Vector Properties = null;
		String Group      = null;
		/*-----------[General]------------*/
		Group = "General";
		Properties = new Vector(11);
		Properties.add("Name");
        Properties.add("Description");
        Properties.add("GUIField");        
        Properties.add("DisplayWidth");
		Properties.add("SQLType");
		Properties.add("Precision");
		Properties.add("Scale");
		Properties.add("Length");
		Properties.add("Radix");
		Properties.add("Expression");

		propGroups.put(Group, Properties);

		/*-----------[Texting Format]------------*/
		Group = "TextFormat";
		Properties = new Vector(11);
		Properties.add("FontFace");
        Properties.add("FontSize");
        Properties.add("Bold");
        Properties.add("Italic");
        Properties.add("StrikeOut");
        Properties.add("Underline");
        Properties.add("Format");
        Properties.add("AutoFit");
        Properties.add("WordWrap");
        Properties.add("VerticalAlignment");
        Properties.add("HorizontalAlignment");
        
        propGroups.put(Group, Properties);

		/*-----------[Padding]------------*/
		Group = "Padding";
		Properties = new Vector(4);
        Properties.add("padding-top");
        Properties.add("padding-bottom");
        Properties.add("padding-left");
        Properties.add("padding-right");

		propGroups.put(Group, Properties);

		/*-----------[Geometry]------------*/
		Group = "Geometry";
		Properties = new Vector(2);
		Properties.add("Width");
		Properties.add("Height");

		propGroups.put(Group, Properties);

		/*-----------[Color]------------*/
		Group = "Color";
		Properties = new Vector(2);
		Properties.add("Background");
		Properties.add("Foreground");

		propGroups.put(Group, Properties);

		/*-----------[Border]------------*/
		Group = "Border";
		Properties = new Vector(8);
		Properties.add("BorderWidth");
		Properties.add("TopLine");
		Properties.add("BottomLine");
		Properties.add("LeftLine");
		Properties.add("RightLine");
		Properties.add("Shadow");
		Properties.add("BorderColor");
		Properties.add("ShadowColor");

		propGroups.put(Group, Properties);

		/*-----------[Pattern]------------*/
		Group = "Pattern";
		Properties = new Vector(2);
		Properties.add("PatternColor");
		Properties.add("PatternStyle");

		propGroups.put(Group, Properties);
	}

	/**
	 * Returns the shared static group table, not a copy.
	 */
	public HashVector getPropGrpsDesc(){
		return propGroups;
	}
}
