/*
 * Models a report parameter as a universe resource: its prompt, data type, value list, limits,
 * binding, cascading links and sort settings are all stored as JetObject properties created in
 * initProperties. buildParamDesc turns those properties into a ParamDesc, and createParameter and
 * setParameter map a ParamDesc back onto properties, so edits made on either side can round-trip.
 * propertyChange keeps the limit vector and the separate min and max strings in step, and
 * updateEditFlags recomputes which properties are editable. copy duplicates a single parameter, or
 * a whole cascading chain with every link and import-SQL reference renamed. At run time
 * bindQueryToParameter builds a value-list query from import SQL, a temporary file query or the
 * bound columns, and caches the bound query under a lock for later calls.
 */
package jet.universe;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jet.JRProductConstants;
import jet.ReportEnv;
import jet.connect.DbColDesc;
import jet.connect.DbValue;
import jet.controls.JetBoolean;
import jet.controls.JetNumber;
import jet.controls.JetObject;
import jet.controls.JetString;
import jet.controls.JetVector;
import jet.dataengine.util.StringTools;
import jet.exception.InvalidParameterException;
import jet.formula.NoRangeCheckParamDesc;
import jet.formula.ParamDesc;
import jet.formula.SymbolInfo;
import jet.log.JRLogger;
import jet.parameter.UserInput;
import jet.parameter.definition.BindColumn;
import jet.parameter.definition.Definition;
import jet.parameter.definition.SortByColumn;
import jet.parameter.definition.ValueListSortInfo;
import jet.parameter.definition.valuelist.UnevaluatedValueListItem;
import jet.universe.psql.BadFileQueryException;
import jet.universe.psql.FileQuery;
import jet.universe.psql.RptPsqlQuery;
import jet.util.HashVector;
import jet.util.TempFile;

import toolkit.db.ReloadQueryException;
import toolkit.db.gui.MappingSQLType;
import toolkit.db.query.parser.ParseException;
import toolkit.db.query.parser.QueryParser;

public class JetUParameter extends JetUResourceField implements PropertyChangeListener{

	private JetString prompt;
	public JetString type;
	/**
	 * The value vector and the three vectors below are parallel: entry k of each describes the
	 * same value-list item. The flags hold "T" or "F", and the dates hold epoch milliseconds as
	 * strings.
	 */
	private JetVector value;
	private JetVector valueIsExpression;	
	private JetVector valueExpressionName;
	private JetVector valueSelectedDate;
	/**
	 * Holds [min, max] as strings; propertyChange keeps it consistent with minValue and maxValue.
	 */
	private JetVector limit;
	private JetString maxValue, minValue, userFormat;
	public JetString objName, objParamName, column;
	public JetVector columns;
	public JetBoolean distinct;
	/**
	 * defaultNo indexes into the value list, and -1 (or any index past the end) makes
	 * getDefaultValue pick the last item.
	 */
	private JetNumber defaultNo, operation;
	private JetString binding;
	private JetBoolean useCurrentDate, useCurrentDateWhenBlank;
	private JetString dynamicTemplate;
	private JetBoolean hideWhenSingleValue;
	public JetBoolean req, isStringNull,
	isMultipleValue;
	public JetBoolean allowTypeIn;
	/**
	 * Defaults to 1 in initProperties; afterInit may overwrite it depending on the universe
	 * version.
	 */
	public JetNumber whenOutOfRange;
	
	public JetBoolean isAllowAll;
	public JetBoolean isAllSelected;
	public JetBoolean isCascading;
	/**
	 * previousLevel and nextLevel hold the resource names of the neighbouring parameters in a
	 * cascading chain; chainID is shared by every member of one chain and is what linkCascadeQuery
	 * matches on.
	 */
	public JetString previousLevel,nextLevel,chainID;
	public JetBoolean isSetAsParameter;
	 
    /**
     * sortType 0 means no sorting (buildParamDesc then clears sort info). sortByColumnsType and
     * sortByColumns are parallel vectors, with the sort types kept as decimal strings.
     */
    public JetNumber sortType;
    public JetVector sortByColumnsType;
    public JetVector sortByColumns;
    
	public JetString stringFormat;
	private JetString importSql;
	/**
	 * Names of other parameters referenced by the import SQL; rename and copyCascading rewrite
	 * these names along with the SQL.
	 */
	private JetVector referParams;
	private static JRLogger logger = JRLogger.getLogger(JetUParameter.class.getName());
	private JetString securityEntry;
	//======prefix of queries created in run time
	protected final static String queryNamePrefix = "" + (char) 127 + "UQ~";
    protected final static String  fileQueryNamePrefix = ""+(char)127+"UFQ~"; // query from cascading parameter or file query
    /**
     * Cached name of the query bound by bindQueryColumns; null means bindQueryToParameter must
     * build one, and setParameter resets it to null.
     */
    private String runTimeRefedQueryName;
    /**
     * Serialises the cache check and query build in bindQueryToParameter, so concurrent callers
     * reuse the first result instead of each building a query.
     */
    private Object lock = new Object();
    /**
     * Cached together with runTimeRefedQueryName so a later bind can redefine the bind column
     * without rebuilding the query.
     */
    private String bindColumnName;
    private Vector extraBindColumns;
    /**
     * Name of the shared cascading query; linkCascadeQuery writes it onto every parameter of a
     * chain.
     */
    private JetString cascadParamBindQuery;
    /**
     * When non-empty, buildParamDesc binds the value list to this query, and updateEditFlags locks
     * importSql.
     */
    public JetString queryName;
    
    /**
     * Used to detect an existing SELECT DISTINCT and to insert DISTINCT after SELECT.
     */
    public static final String selectToken = "SELECT";
    public static final String distinctToken= "DISTINCT";
    
	/**
	 * The property objects must already exist when this body runs, because type is set here
	 * without being created in this constructor.
	 */
	public JetUParameter() {
		guiField.set("Standard_ParamField");
		//Default DataType is integer
		type.set("Integer");
	}

	/**
	 * type is passed before prompt because the nine-argument constructor takes them in that order.
	 * The single value becomes a plain, non-expression item, and the null limit skips the min/max
	 * split, so an empty limit is set afterwards.
	 */
	public JetUParameter(String objName, String desc,
			String prompt, String type, String value) {
		this(objName, desc, type, prompt, null, null, null, -1, -1);
		Vector vector = new Vector(1);
		vector.addElement(new UnevaluatedValueListItem(value,false,null,null));
		setValueInputs(vector);
		this.limit.set(new Vector());
	}

	/**
	 * Same as the string variant, except the caller supplies the UserInput, which may be an
	 * expression.
	 */
	public JetUParameter(String objName, String desc,
			String prompt, String type, UserInput value) {
		this(objName, desc, type, prompt, null, null, null, -1, -1);
		Vector vector = new Vector(1);
		vector.addElement(value);
		setValueInputs(vector);
		this.limit.set(new Vector());
	}
	/**
	 * Splits UserInput items into the four parallel vectors. For example, a plain "5" and an
	 * expression "Today" named X chosen at time t give values ["5","Today"], flags ["F","T"],
	 * names ["",X] and dates ["",t in ms]. A null vector empties only value and leaves the other
	 * three vectors as they were.
	 */
	private void setValueInputs(Vector vector){
		if (vector==null){
			value.set(new Vector());
			return;
		}
		Vector values=new Vector();
		Vector expressionFlags=new Vector();
		Vector expressionNames=new Vector();
		Vector selectedDates=new Vector();
		int len=vector.size();
		for (int k=0;k<len;k++){
			UserInput input=(UserInput)vector.get(k);
			values.add(input.getUserInput());
			if (input.isExpression()){
				expressionFlags.add("T");
				expressionNames.add(input.getExpressionName());
				// Stored as a millisecond string so getValueInputs can parse it back with
				// Long.parseLong.
				selectedDates.add(Long.toString(input.getSelectedDate().getTime()));
			}
			else{ 
				expressionFlags.add("F");
				expressionNames.add("");		
				selectedDates.add("");
			}
		}
		this.value.set(values);
		this.valueIsExpression.set(expressionFlags);
		this.valueExpressionName.set(expressionNames);
		this.valueSelectedDate.set(selectedDates);
	}
	/**
	 * Rebuilds UserInput items from the parallel vectors; returns null when no value vector is
	 * stored.
	 */
	private Vector getValueInputs(){
		if (value.isNull())return null;
		Vector values=this.value.get();
		Vector expressionFlags=valueIsExpression.get();
		Vector expressionNames=valueExpressionName.get();
		Vector selectedDates=valueSelectedDate.get();
		
		Vector _ret=new Vector();
		int len=values.size();
		for (int k=0;k<len;k++){
			String tempstr=(String)values.get(k);
			// A value with no matching flag entry is treated as plain, so value lists stored
			// without flags still load.
			if (k>=expressionFlags.size()){
				// no expression flag stored: treat as a plain value
				_ret.add( new UnevaluatedValueListItem(tempstr,false,null,null));
			}
			else{
				boolean isE="T".equals(expressionFlags.get(k));
				if (isE){
					String e="";
					// The expression name falls back to "" when the names vector is shorter than
					// the values.
					if (k<expressionNames.size()) e=(String)expressionNames.get(k);
					Date date=new Date();
					// An entry flagged "T" expects a numeric millisecond string at the same index
					// in the dates vector.
					date.setTime(Long.parseLong((String)selectedDates.get(k)));
					_ret.add(new UnevaluatedValueListItem(tempstr,isE,e,date));
				}
				else  _ret.add(new UnevaluatedValueListItem(tempstr,false,"",null));
			}
		}
		return _ret;
		
	}
	/**
	 * Main constructor; every other construction path, including createNew and createParameter,
	 * goes through it.
	 */
	public JetUParameter(String objName, String desc, String type,
			String prompt, Vector limit, Vector value, String format,
			int operation, int defaultNo) {
		super(objName, desc);
		guiField.set("Standard_ParamField");
		this.prompt.set(prompt);
		this.type.set(type);
		setValueInputs(value);

		this.limit.set(limit);
		this.userFormat.set(format);
		this.operation.set(operation);
		this.defaultNo.set(defaultNo);
		// Listeners are detached while min and max are derived, because otherwise each set would
		// trigger propertyChange and rewrite limit. A limit of ["1"] gives min "1" and max ""; an
		// empty limit or one with three or more entries gives "" for both.
		if (limit != null) {
			this.limit.removePropertyChangeListener(this);
			maxValue.removePropertyChangeListener(this);
			minValue.removePropertyChangeListener(this);
			switch(limit.size())
			{
			case 1:
				minValue.set((String)limit.elementAt(0));
				maxValue.set("");
				break;
			case 2:
				minValue.set((String)limit.elementAt(0));
				maxValue.set((String)limit.elementAt(1));
				break;
			default:
				minValue.set("");
				maxValue.set("");
				break;
			}
			this.limit.addPropertyChangeListener(this);
			maxValue.addPropertyChangeListener(this);
			minValue.addPropertyChangeListener(this);
		}

        // set H(V)Alignment default value;
		setHAlignmentDefault(MappingSQLType.mapSQLTypeToInt(getParamDesc().type));
		setVAlignmentDefault(MappingSQLType.mapSQLTypeToInt(getParamDesc().type));
		// set format default value;
		setFormatDefault(MappingSQLType.mapSQLTypeToInt(getParamDesc().type));
	}

	/**
	 * Creates each property with its persistence name and default: defaultNo and operation start
	 * at -1, whenOutOfRange at 1, and allowTypeIn and isAllSelected at true. The listeners
	 * registered here are what make later edits reach propertyChange.
	 */
	@Override
	void initProperties() {
		super.initProperties();
		prompt = new JetString(this, "PromptText");
		type = new JetString(this, "Type");
		value = new JetVector(this, "Value");
		valueIsExpression=new JetVector(this,"Value_isExpression");
		valueExpressionName=new JetVector(this,"Value_expressionName");
		valueSelectedDate=new JetVector(this,"Value_selectedDate");
		limit = new JetVector(this, "Limit");
		maxValue = new JetString(this, "MaxValue");
		minValue = new JetString(this, "MinValue");
		userFormat = new JetString(this, "UserFormat", "");
		objName = new JetString(this, "ObjName");
		objParamName = new JetString(this, "ObjParamName");
		column = new JetString(this, "Column");
		columns = new JetVector(this, "Columns");
		distinct = new JetBoolean(this, "Distinct");
		defaultNo = new JetNumber(this, "DefaultNo", -1);
		operation = new JetNumber(this, "Operation", -1);
		binding = new JetString(this, "Binding");
		req = new JetBoolean(this, "Required");
		isStringNull = new JetBoolean(this, "IsStringNull");
		isMultipleValue = new JetBoolean(this, "IsMultipleValue");
		allowTypeIn = new JetBoolean(this, "AllowTypeIN",true);
		whenOutOfRange=new JetNumber(this,"WhenOutOfRange",1);
		stringFormat = new JetString(this, "stringFormat");
		importSql = new JetString(this, "ImportSql");
		securityEntry = new JetString(this,"RecordLevelSecurity");
		referParams = new JetVector(this, "ReferParams");
		useCurrentDate = new JetBoolean(this, "UseCurrentDate");
		useCurrentDateWhenBlank = new JetBoolean(this, "UseCurrentDateWhenBlank");
		dynamicTemplate = new JetString(this, "DynamicTemplate");
		
		isCascading = new JetBoolean(this,"IsCascading");
		previousLevel =  new JetString(this, "PreviousLevel");
		nextLevel =  new JetString(this, "NextLevel");
		chainID =  new JetString(this, "ChainID");
		isAllowAll = new JetBoolean(this, "IsAllowAll");
		isAllSelected = new JetBoolean(this, "IsAllSelected",true);
		isSetAsParameter = new JetBoolean(this, "IsSetAsParameter");
		hideWhenSingleValue = new JetBoolean(this, "HideParameterWhenSingleValueReturn");		type.addPropertyChangeListener(this);
		maxValue.addPropertyChangeListener(this);
		minValue.addPropertyChangeListener(this);
		limit.addPropertyChangeListener(this);
		// The value vectors and the cascading query name get fixed edit flags; they are maintained
		// through code paths rather than direct edits.
		value.setEditFlag(0);
		valueIsExpression.setEditFlag(0);
		valueExpressionName.setEditFlag(0);
		valueSelectedDate.setEditFlag(0);
		cascadParamBindQuery = new JetString(this, "CascadingQueryName"); 
		cascadParamBindQuery.setEditFlag(3);
		
		queryName = new JetString(this, "QueryName");
		sortType = new JetNumber(this, "SortType");
		sortByColumns = new JetVector(this, "SortByColumns");
		sortByColumnsType = new JetVector(this, "SortByColumnsType");
	}

	/**
	 * Equality is judged on freshly built ParamDesc objects, so any property that buildParamDesc
	 * ignores does not count.
	 */
	public boolean equalsTo(JetUParameter ujp) {
		return getParamDesc().equals(ujp.getParamDesc());
	}
	
	/**
	 * Builds through the main constructor and then copies the remaining properties one by one. The
	 * copy keeps this resource name; copy() renames it afterwards.
	 */
	public JetUParameter createNew(){
		JetUParameter $return=new JetUParameter(this.getResourceName(),this.getDesc(),this.getType(),this.getPrompt(),
				this.getLimit(),this.getValues(),this.getFormat(),this.getOperation(),this.getDefaultIndex());
		
		$return.column.set(this.column.get());
		$return.columns.set(this.columns.get());
		$return.distinct.set(this.distinct.get());
		$return.req.set(this.req.get());
		
		$return.importSql.set(this.importSql.get());
		$return.securityEntry.set(this.securityEntry.get());
		$return.referParams.set(this.referParams.get());
		
		$return.useCurrentDate.set(this.useCurrentDate.get());
		$return.useCurrentDateWhenBlank.set(this.useCurrentDateWhenBlank.get());
		$return.dynamicTemplate.set(this.dynamicTemplate.get());
		
		$return.previousLevel.set(this.previousLevel.get());
		$return.nextLevel.set(this.nextLevel.get());
		$return.chainID.set(this.chainID.get());
		$return.hideWhenSingleValue.set(this.hideWhenSingleValue.get());
		
		$return.isAllowAll.set(this.isAllowAll.get());
		$return.isAllSelected.set(this.isAllSelected.get());
		$return.isCascading.set(this.isCascading.get());
		$return.isMultipleValue.set(this.isMultipleValue.get());
		$return.whenOutOfRange.set(this.whenOutOfRange.get());
		$return.allowTypeIn.set(this.allowTypeIn.get());
		$return.maxValue.set(this.maxValue.get());
		$return.minValue.set(this.minValue.get());
		$return.binding.set(this.binding.get());
		$return.isStringNull.set(this.isStringNull.get());
		
		$return.stringFormat.set(this.stringFormat.get());
		$return.isSetAsParameter.set(this.isSetAsParameter.get());
		
		$return.sortType.set(this.sortType.get());
		$return.sortByColumns.set(this.sortByColumns.get());
		$return.sortByColumnsType.set(this.sortByColumnsType.get());
		
		
		
		// queryName is copied only when non-empty; otherwise the new parameter keeps its own
		// initial value.
		if (!this.queryName.get().equals(""))
		    $return.queryName.set(this.queryName.get());
		
		return $return;
		
	
		
	}
	/**
	 * When no column is bound, the value list is replaced by the ParamDesc's normalised values,
	 * and limit is always replaced. Both are written back before initParam runs, so the stored
	 * state changes even if initParam throws InvalidParameterException.
	 */
	public void checkParameter(Locale lc) throws InvalidParameterException  {
		ParamDesc pd = getParamDesc();
		if(column.get() == null) {
			setValueInputs(pd.getValues());
		}
		limit.set(pd.getLimit());
		pd.initParam(lc);
	}

	public String getPrompt() {
		return prompt.get();
	}

	public void setPrompt(String prompt) {
		this.prompt.set(prompt);
	}

	public String getType() {
		return type.get();
	}

	/**
	 * Example: values [a,b,c] with defaultNo -1 or 5 gives c, and defaultNo 1 gives b. No stored
	 * values, or an empty list, gives null.
	 */
	public UserInput getDefaultValue() {
		int index = defaultNo.get();
		Vector temp1=getValueInputs();
		if (temp1==null||temp1.size()==0) return null;
		else if (index==-1||index>=temp1.size()) return (UserInput)temp1.lastElement();
		else return (UserInput)temp1.elementAt(index);
	}

	public DbValue getValue() {
		return getParamDesc().getValue();
	}

	@Override
	public JetUDatabase getDatabase() {
		return (JetUDatabase) getParent();
	}

	public SymbolInfo getInfo() {
		return getParamDesc().getInfo();
	}

	/**
	 * Works on a clone so the ParamDesc's own column description is not altered. Parameter data
	 * types 3 and 4 override sqlType; any other type keeps the cloned sqlType.
	 */
	@Override
	public DbColDesc getColDesc() {
		ParamDesc pd = getParamDesc();
		DbColDesc dcd = (DbColDesc) pd.getColDesc().clone();

		switch (pd.getInfo().getDataType()) {
		case 3:
			dcd.sqlType = 3;
			break;
		case 4:
			dcd.sqlType = -7;
			break;
		default:
			break;
		}

        addCaseSensitiveInfo(dcd);
        addEncodingPattern(dcd);

		return dcd;
	}

	/**
	 * A cascading parameter copies its whole chain, so the copied levels link to each other rather
	 * than to the originals. Otherwise one copy is made.
	 */
	public JetUDBTreeNode[] copy() {
		
			if (isCascading.get()){
				 return copyCascading();
			}
			else{
			 JetUDBTreeNode[] tarray=new JetUDBTreeNode[1];
			 JetUParameter copy=createNew();
			 JetObject.copyProperties(copy,this);
	         // The name is set after copyProperties, so the copy ends up with a fresh unique name
	         // rather than the original one.
	         copy.setResourceName(newCopyName());
	         tarray[0]=copy;
		     return tarray;
			}

	}

	private String newCopyName() {
		return newCopyName(null);
	}
	/**
	 * Finds the first unused mapping name in the database. "P" gives "Copy_of_P"; if that exists,
	 * "Copy_(2)_of_P", then "Copy_(3)_of_P". The counter is pre-incremented, so numbering starts
	 * at 2.
	 */
	private String newCopyName(String orgName) {
		JetUDatabase db = getDatabase();
		if(orgName==null) orgName = getResourceName();
        String copyName = "Copy_of_" + orgName;

        int i = 1;
        while(db.IsMappingNameExist(copyName))
        	copyName = "Copy_(" + String.valueOf(++i) + ")_of_"+orgName;

        return copyName;
	}
    /**
     * Builds a ParamDesc for each chain member in order from the first level, renames each one,
     * and fixes the neighbour links and import references to use the new names. Returns new
     * parameters in chain order; they are not added to the database here.
     */
    private JetUDBTreeNode[] copyCascading(){
    	
    	if (!isCascading.get()) return null;
    	
		Vector v1 = new Vector();
		Vector chainParams = cascadeChain();
		
		for(int i=0, size=chainParams.size(); i<size; i++) {
			v1.add( ((JetUParameter)chainParams.elementAt(i)).getParamDesc() );
		}
		int len = v1.size();

		JetUDBTreeNode[] tarray = new JetUDBTreeNode[len];
		int i = 0;

		// Every copied level gets one new chain ID, derived as a unique copy name of the first
		// level's chain ID.
		String mapping = newCopyName( ((ParamDesc)v1.elementAt(0)).getChainID() );
		Vector tempOldNames = new Vector();
		Vector tempNewNames = new Vector();
		
		// Modify the names of copied objects
		for (int j=0; j<len; j++) {
			ParamDesc pd = (ParamDesc)v1.elementAt(j);
			String oldVlName = pd.name;
			String newVlName = newCopyName(pd.name);
			
			tempOldNames.add(oldVlName);
			tempNewNames.add(newVlName);
			pd.name = newVlName;
	    
	        // Update related valuelist
			String prevVlName = pd.getPreviousLevel(),
			       nextVlName = pd.getNextLevel();
			// The previous level was handled at j-1, so its nextLevel is pointed at this level's
			// new name. This relies on v1 being in chain order.
			if( prevVlName!=null && !prevVlName.equals("") ) {
				ParamDesc prevPD = (ParamDesc)v1.elementAt(j-1);
				prevPD.setCascadingInfo(mapping, prevPD.getPreviousLevel(), newVlName, prevPD.isSetAsParameter());
			}
			// The next level's previousLevel is pointed at the new name, and its import parameters
			// and SQL are rewritten for every level renamed so far, because tempOldNames
			// accumulates across iterations.
			if( nextVlName!=null && !nextVlName.equals("") ) {
				ParamDesc nextPD = (ParamDesc)v1.elementAt(j+1);
				nextPD.setCascadingInfo(mapping, newVlName, nextPD.getNextLevel(), nextPD.isSetAsParameter());
				
		    	Vector pSqlSet = nextPD.getImportParams();
		    	Vector newImportParams = new Vector();
		    	int pSqlSetSize = pSqlSet.size();
		    	for(int k=0; k< pSqlSetSize; k++)
		    	{
		    	  newImportParams.add( (String)pSqlSet.elementAt(k) );
		    	}
				String newImportSql = nextPD.getImportSql();
				
				// For each old name, only the first matching import parameter and the first @"old"
				// occurrence in the SQL are replaced. Example: @"Country" becomes
				// @"Copy_of_Country". Pattern.quote and quoteReplacement keep names with regex
				// characters literal.
				for(int k=0; k<tempOldNames.size(); k++)  {
					for(int n=0; n<newImportParams.size(); n++)  {
						String imp = ((String)newImportParams.elementAt(n)).toString();
						if( ((String)tempOldNames.elementAt(k)).equals(imp) ) {
							newImportParams.setElementAt( tempNewNames.elementAt(k), n );
							break;
						}
					}
					newImportSql = newImportSql.replaceFirst(Pattern.quote("@\"" + (String)tempOldNames.elementAt(k) + "\""), 
		    		  		                                 Matcher.quoteReplacement("@\"" + (String)tempNewNames.elementAt(k) + "\""));
				}
				
				nextPD.setImportParams(newImportParams);
				nextPD.setImportSql(newImportSql);
			}
		}
		
		// i was declared before the renaming loop and starts at 0, so tarray is filled in chain
		// order.
		for (Iterator iter=v1.iterator();iter.hasNext();i++) {

			ParamDesc pd = (ParamDesc) iter.next();

			JetUParameter jup = createParameter(pd);
			tarray[i]=jup;
		}

		return tarray;
    }

    /**
     * Walks previousLevel links back to the first level, reverses that list, adds this parameter,
     * and then walks nextLevel links forward. For A→B→C called on B this gives [A,B,C]. A
     * non-cascading parameter gives an empty vector. Each linked name must resolve to a
     * JetUParameter in the database.
     */
    private Vector cascadeChain()
    {
    	Vector cascadChain = new Vector();
    	if (!isCascading.get()) return cascadChain;
    	JetUDatabase host = getDatabase();
    	String preParam, nextParam;
    	preParam = previousLevel.get();
    	nextParam = nextLevel.get();
    	
    	Vector preChain = new Vector();
    	Vector postChain = new Vector();
    	for(; preParam != null && !"".equals(preParam); )
    	{
    		JetUParameter p = (JetUParameter)host.getResourceByName(preParam);
    		preParam =p.previousLevel.get();

    		preChain.add(p);
    	}

    	for (int i = preChain.size(); i > 0; i--)
    	{
    		cascadChain.add(preChain.elementAt(i - 1));
    	}
    	cascadChain.add(this);

    	for(; nextParam != null && !"".equals(nextParam); )
    	{
    		JetUParameter p = (JetUParameter)host.getResourceByName(nextParam);
    		nextParam = p.nextLevel.get();
    		
    		postChain.add(p);
    	}
    	for(Iterator iterPC = postChain.iterator(); iterPC.hasNext();)
    	{
    		cascadChain.add(iterPC.next());
    	}
    	return cascadChain;
    }

	/**
	 * Returns false and changes nothing when the universe rejects the name. For a cascading
	 * parameter the neighbours' links are repointed first, and then the import SQL and referParams
	 * of every later level are rewritten. The resource name itself is set last.
	 */
	public boolean rename(String name) {
		JetUDatabase database = getDatabase();

		StringBuffer errMsg = new StringBuffer();
		if (!getUniverse().IsMappingNameOK(name, errMsg)) {
			return false;
		}

		// Update other objects if this parameter is cascaded
		if (isCascading.get())
		{
			String thePN = getResourceName(), pre = previousLevel.get(), next = nextLevel.get();
			if( pre!=null && pre.length()>0 )
			{
				((JetUParameter)database.getResourceByName(pre)).nextLevel.set(name);
			}
			if( next!=null && next.length()>0 )
			{
				((JetUParameter)database.getResourceByName(next)).previousLevel.set(name);
			}
			// Follows the chain past the immediate next level, since any later level's import SQL
			// may refer to this parameter.
			for(; next!=null && next.length()>0; )
			{
				JetUParameter p = (JetUParameter)database.getResourceByName(next);
				// Only the first @"oldName" occurrence in each SQL and the first matching entry in
				// referParams are replaced.
				String newIS = p.importSql.get().replaceFirst(Pattern.quote("@\""+thePN+"\""), Matcher.quoteReplacement("@\""+name+"\""));
				p.importSql.set(newIS);
				
				Vector rfs =  p.referParams.get();
				for (int i = 0; i < rfs.size(); i++)
				{
					if(rfs.elementAt(i).toString().equals(thePN))
					{
						rfs.setElementAt( name, i);
						break;
					}
				}
				p.referParams.set(rfs);
				
				next = (p.nextLevel.get());
			}
		}
		
		setResourceName(name);
		return true;
	}

	/**
	 * Each call builds a ParamDesc through getColDesc; toString returns this text.
	 */
	@Override
	public String getDefinition() {
		return "Prompt: " + prompt.get() + ", Type: " + type.get()
				+ ", Limitation: " + limit.get() + ", Default value: "
				+ getValueInputs() + ", User Format: " + userFormat.get()
				+ ", Operation: " + operation.get() + ", Index: " + defaultNo.get() 
				+ ", dbColDesc: " + getColDesc()
				+ ",WhenOutOfRange: "+whenOutOfRange.get();
	}

	/**
	 * Created by reflection; any failure to load or instantiate the class makes this return null.
	 */
	@Override
	JetObject createReportField() {
		try {
			return (JetObject)Class.forName("jet.report.JetRptParameterField").newInstance();
		} catch (InstantiationException ex1) {
			// no report field can be created
		} catch (IllegalAccessException ex1) {
			// no report field can be created
		} catch (ClassNotFoundException ex1) {
			// no report field can be created
		}
		return null;
	}

	@Override
	void initReportField(JetObject jo) {
		jo.nameToProperty("Parameter").set(getResourceName());
	}

	@Override
	public String toString() {
		return getDefinition();
	}

	/**
	 * The false flag makes buildParamDesc produce a NoRangeCheckParamDesc; the rest of the build
	 * is identical to getParamDesc.
	 */
	public ParamDesc getNoRangeCheckParamDesc(){
		return buildParamDesc(false);
	}	
	public ParamDesc getParamDesc() {
		return buildParamDesc(true);
	}
	
	/**
	 * Copies every stored property into a new descriptor and then applies the derived rules: all
	 * values are selected when both multiple values and "all" are allowed, a non-empty queryName
	 * defines the bind column, and the sort info is rebuilt.
	 */
	private ParamDesc buildParamDesc(boolean b){
		ParamDesc pd=null;
		if(b){
		pd = new ParamDesc(name.get(), type.get(), prompt.get(), limit.get(),
				getValueInputs(), userFormat.get(), 
				operation.get(), defaultNo.get(),
				getBinding(),this.isMultipleValue.get());
		}
		else{
			pd = new NoRangeCheckParamDesc(name.get(), type.get(), prompt.get(), limit.get(),
					getValueInputs(), userFormat.get(), 
					operation.get(), defaultNo.get(),
					getBinding(),this.isMultipleValue.get());
		}

		pd.setColumn(column.get());
		
		pd.setColumns(columns.get());
		pd.setDistinct(distinct.get());
		pd.setRequired(req.get());
		
		pd.setImportSql(importSql.get());
		pd.setSecurityEntry(securityEntry.get());
		pd.setImportParams(referParams.get());
		
		pd.setUseCurrentDate(useCurrentDate.get());
		pd.setUseCurrentDateWhenBlank(useCurrentDateWhenBlank.get());
		pd.setDynamicTemplate(dynamicTemplate.get());
		
		//cascading
		pd.setCascadingInfo(chainID.get(), previousLevel.get(), nextLevel.get(), isSetAsParameter.get());
		pd.setHideParameterWhenSingleValueReturn(this.hideWhenSingleValue.get());
		// The data source is set only when the parent is a database.
		if (getDatabase()!=null){
			pd.setDataSource(getDatabase().getResourceName());
		}
		pd.isStringNull = isStringNull.get();
		pd.setIsMultipleValue(isMultipleValue.get());
		pd.setAllowTypeIn(allowTypeIn.get());
		pd.setWhenOutOfRange(whenOutOfRange.get());
		pd.setAllowAll(isAllowAll.get());
		pd.setAllSelected(isAllSelected.get());
		
		pd.stringFormat = stringFormat.get();
		pd.isSetAsParameter();
		pd.setIsCascading(isCascading.get());
		
		if (isMultipleValue.booleanValue() && isAllowAll.booleanValue())
		{
			pd.setAllSelected(true);  // select all when both multiple values and 'all' are allowed
		}
		Definition definition = pd.getDefinition();
		if (!queryName.get().equals("")){
		  definition.defineBindColumn(queryName.get(),column.get(),columns.get(),0);
		}
		
		// For sortType other than 0, the parallel vectors become SortByColumn objects. Types
		// ["1","2"] with columns ["A","B"] give (1,"A") and (2,"B"). The loop runs over the type
		// vector's length, so sortByColumns must be at least that long.
		if (sortType.get()==0){
			definition.clearSortInfo();
		}
		else{
			Vector typev= sortByColumnsType.get();
			Vector sortbyv =new Vector();
			int sortl=typev.size();
			for (int i=0;i<sortl;i++){
				sortbyv.add(new SortByColumn(Integer.valueOf(typev.elementAt(i).toString()).intValue(),sortByColumns.get().elementAt(i).toString()));
			}
			  definition.defineSortInfo(sortType.get(),sortbyv);
		}
		return pd;
	}
	
	public Vector getValues() {
		return getValueInputs();
	}

	public int getDefaultIndex() {
		return defaultNo.get();
	}

	public int getOperation() {
		return operation.get();
	}

	public String getFormat() {
		return userFormat.get();
	}

	public Vector getLimit() {
		return limit.get();
	}
	
	public int getWhenOutOfRange(){
		
		return this.whenOutOfRange.get();
	}

	/**
	 * The inverse of buildParamDesc. Values are taken only when no column is bound, since a
	 * column-bound list has no stored values.
	 */
	public static JetUParameter createParameter(ParamDesc pd) {
		Vector tempInputs=new Vector();
		if (pd.getColumn()==null)
		tempInputs=pd.getValues(null);
			
		JetUParameter param = new JetUParameter(pd.getName(), "",
				pd.getType(), pd.getPrompt(), 
				pd.getLimit(), tempInputs, pd.getFormat(),
				pd.getOperation(), pd.getDefaultIndex());
		param.column.set(pd.getColumn());
		param.columns.set(pd.getColumns());
		param.distinct.set(pd.isDistinct());
		param.req.set(pd.isRequired());
		
		param.importSql.set(pd.getImportSql());
		param.securityEntry.set(pd.getSecurityEntry());
		param.referParams.set(pd.getImportParams());
		
		param.createDescription();
		param.isStringNull.set(pd.isStringNull);
		param.isMultipleValue.set(pd.isMultipleValue());
		param.allowTypeIn.set(pd.isAllowTypeIn());
		param.whenOutOfRange.set(pd.getWhenOutOfRange());
		
		param.stringFormat.set(pd.stringFormat);
		param.useCurrentDate.set(pd.isUseCurrentDate());
		param.useCurrentDateWhenBlank.set(pd.isUseCurrentDateWhenBlank());
		param.dynamicTemplate.set(pd.getDynamicTemplate());
		
		//cascading
		param.isCascading.set(pd.isCascading());
		param.previousLevel.set(pd.getPreviousLevel());
		param.nextLevel.set(pd.getNextLevel());
		param.chainID.set(pd.getChainID());
		
		param.isAllowAll.set(pd.isAllowAll());
		param.isAllSelected.set(pd.isAllSelected());
		param.isSetAsParameter.set(pd.isSetAsParameter());
		
		param.hideWhenSingleValue.set(pd.isHideParameterWhenSingleValueReturn());
		
		// A bind column with a query name overrides column and columns with the query's value and
		// display columns.
		BindColumn bindColumn = pd.getDefinition().getBindColumn();
		if (bindColumn != null && bindColumn.getQueryName() != null){
			param.queryName.set(bindColumn.getQueryName());
			param.column.set(bindColumn.getValueColumn());
			param.columns.set(bindColumn.getDisplayColumns());
		}
		// Sort columns are flattened into parallel string vectors, with the types as decimal
		// strings, in the form buildParamDesc reads.
		ValueListSortInfo ssInfo = pd.getDefinition().getSortInfo();
		if (ssInfo != null){
			param.sortType.set(ssInfo.getSortType());
			Vector sbcv = ssInfo.getSortByColumns();
			Vector sbcTypev = new Vector();
			Vector sbccv = new Vector();
			for (Iterator iter = sbcv.iterator();iter.hasNext();){
				SortByColumn sbc = (SortByColumn)iter.next();
				sbcTypev.add(""+sbc.getSortType());
				sbccv.add(sbc.getSortByColumn());
			}
			param.sortByColumnsType.set(sbcTypev);
			param.sortByColumns.set(sbccv);
		}		
		// Setting type inside the constructor already ran updateEditFlags, but before column and
		// queryName were set; this call recomputes the flags from the final values.
		param.updateEditFlags();
		return param;
	}

	/**
	 * Overwrites this parameter from a ParamDesc. Listeners are detached while limit, min and max
	 * are set, so the ParamDesc's limit is kept exactly rather than being rebuilt by
	 * propertyChange. pd.getLimit() must not be null, because its size is read.
	 */
	public void setParameter(ParamDesc pd) {
		Vector limit=pd.getLimit();
		
		this.limit.removePropertyChangeListener(this);
		this.maxValue.removePropertyChangeListener(this);
		this.minValue.removePropertyChangeListener(this);
		prompt.set(pd.getPrompt());
		type.set(pd.getType());
		
		// A column-bound ParamDesc leaves an empty value list.
		if (pd.getColumn()==null){
		Vector value = pd.getValues(null); 
		setValueInputs(value);
		}
		else{
			Vector tempv1 =new Vector();
			setValueInputs(tempv1);
		}
		this.limit.set(limit);
		switch(limit.size())
		{
		case 1:
			minValue.set((String)limit.elementAt(0));
			maxValue.set("");
			break;
		case 2:
			minValue.set((String)limit.elementAt(0));
			maxValue.set((String)limit.elementAt(1));
			break;
		default:
			minValue.set("");
			maxValue.set("");
			break;
		}
		this.limit.addPropertyChangeListener(this);
		this.maxValue.addPropertyChangeListener(this);
		this.minValue.addPropertyChangeListener(this);
		this.userFormat.set(pd.getFormat());
		operation.set(pd.getOperation());
		defaultNo.set(pd.getDefaultIndex());
		column.set(pd.getColumn());
		columns.set(pd.getColumns());
		distinct.set(pd.isDistinct());
		req.set(pd.isRequired());
		
		importSql.set(pd.getImportSql());
		securityEntry.set(pd.getSecurityEntry());
		referParams.set(pd.getImportParams());
		
		isStringNull.set(pd.isStringNull);
		isMultipleValue.set(pd.isMultipleValue());
		allowTypeIn.set(pd.isAllowTypeIn());
		whenOutOfRange.set(pd.getWhenOutOfRange());
		
		stringFormat.set(pd.stringFormat);
		useCurrentDate.set(pd.isUseCurrentDate());
		useCurrentDateWhenBlank.set(pd.isUseCurrentDateWhenBlank());
		dynamicTemplate.set(pd.getDynamicTemplate());
		
		isCascading.set(pd.isCascading());
		previousLevel.set(pd.getPreviousLevel());
		nextLevel.set(pd.getNextLevel());
		chainID.set(pd.getChainID());
		
		isAllowAll.set(pd.isAllowAll());
		isAllSelected.set(pd.isAllSelected());
		isSetAsParameter.set(pd.isSetAsParameter());
		
		hideWhenSingleValue.set(pd.isHideParameterWhenSingleValueReturn());
		
		setFormatDefault(MappingSQLType.mapSQLTypeToInt(pd.getType()));
		
		createDescription();
		
		// Clears the run-time cache so the next bindQueryToParameter call builds a query for the
		// new settings.
		this.runTimeRefedQueryName = null;
		BindColumn bindColumn = pd.getDefinition().getBindColumn();
		if (bindColumn != null && bindColumn.getQueryName() != null) {
			queryName.set(bindColumn.getQueryName());
			column.set(bindColumn.getValueColumn());
			columns.set(bindColumn.getDisplayColumns());
		}else{
			queryName.set("");
		}
		ValueListSortInfo ssInfo = pd.getDefinition().getSortInfo();
		if (ssInfo != null){
			sortType.set(ssInfo.getSortType());
			Vector sbcv = ssInfo.getSortByColumns();
			Vector sbcTypev = new Vector();
			Vector sbccv = new Vector();
			for (Iterator iter = sbcv.iterator();iter.hasNext();){
				SortByColumn sbc = (SortByColumn)iter.next();
				sbcTypev.add(""+sbc.getSortType());
				sbccv.add(sbc.getSortByColumn());
			}
			sortByColumnsType.set(sbcTypev);
			sortByColumns.set(sbccv);
		}		
		// type.set above triggered updateEditFlags before column and queryName changed, so the
		// flags are recomputed here.
		updateEditFlags();
	}
	
	public void setDefaultValue(String value){
		setDefaultValue(new UnevaluatedValueListItem(value,false,null,null));
	}
	/**
	 * If a stored value has the same text, defaultNo points to it; otherwise the item is appended
	 * and defaultNo is left alone. With values ["a","b"], "b" sets defaultNo to 1, while "c" gives
	 * ["a","b","c"]; if defaultNo is -1, getDefaultValue then returns c.
	 */
	public void setDefaultValue(UserInput ui){
		int i=value.get().indexOf(ui.getUserInput());
		if (i>-1){
			defaultNo.set(i);
		}else{
			Vector vui=getValueInputs();
			vui.add(ui);
			setValueInputs(vui);
		}
	}
	
	public void setBinding(String binding) {
		this.binding.set(binding);
	}

	/**
	 * An empty stored binding is reported as null, so ParamDesc sees no binding.
	 */
	public String getBinding() {
		String binding = this.binding.get();
		return binding.equals("") ? null : binding;
	}

	@Override
	public String getInstancePrefix() {
		return "Parameter";
	}

	/**
	 * An edit to min or max rebuilds limit as [min, max] with limit's listener detached to avoid
	 * re-entry. An edit to limit with two entries copies them into min and max; a limit of any
	 * other size is overwritten with the current [min, max], so after an edit limit always ends up
	 * with two entries. A type change recomputes the edit flags.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		Object value = event.getSource();
		if (value == maxValue || value == minValue) {
			Vector _thisLimit = new Vector();
			_thisLimit.addElement(minValue.get());
			_thisLimit.addElement(maxValue.get());
			limit.removePropertyChangeListener(this);
			limit.set(_thisLimit);
			limit.addPropertyChangeListener(this);
		} else if (value == limit) {
			Vector value1 = limit.get();
			if (value1.size() == 2) {
				minValue.removePropertyChangeListener(this);
				minValue.set((String)value1.elementAt(0));
				maxValue.removePropertyChangeListener(this);
				maxValue.set((String)value1.elementAt(1));
				minValue.addPropertyChangeListener(this);
				maxValue.addPropertyChangeListener(this);
			} else {
				Vector _thisLimit = new Vector();
				_thisLimit.addElement(minValue.get());
				_thisLimit.addElement(maxValue.get());
				limit.removePropertyChangeListener(this);
				limit.set(_thisLimit);
				limit.addPropertyChangeListener(this);
			}
		} else if(value == type)
		{
			updateEditFlags();
		}
	}
	/**
	 * Min and max get flag 0 for Boolean, and for String when a column is bound; otherwise they
	 * get flag 2. importSql gets 3 when cascading and 2 otherwise, and a non-empty queryName
	 * overrides that with 0.
	 */
	void updateEditFlags()
	{
		String tStr = type.get();
		if (tStr.equalsIgnoreCase("Boolean")) {
			maxValue.setEditFlag(0);
			minValue.setEditFlag(0);
		} else if (tStr.equalsIgnoreCase("String")) {
			if (!"".equals(column.get())) {
			  // min and max values mean nothing for a String column, even when the GUI type is a list
			  maxValue.setEditFlag(0);
			  minValue.setEditFlag(0);
			}else{
			  maxValue.setEditFlag(2);
		      minValue.setEditFlag(2);
			}
		}
		else {
			maxValue.setEditFlag(2);
			minValue.setEditFlag(2);
		}

		if(isCascading.get())
			importSql.setEditFlag(3);
		else
		    importSql.setEditFlag(2);
		if (!queryName.get().equals("")){
			importSql.setEditFlag(0);
		}
	}
	/**
	 * Requires the superclass check and an equal type. Columns are compared case-insensitively
	 * only when both are non-null; if either is null, the column is ignored.
	 */
	@Override
	public boolean isSimilar(JetUResourceEntity r2){
		JetUParameter param2 = (JetUParameter)r2;
		boolean rt = super.isSimilar(r2) 
		      && this.type.equal(param2.type);
		if (rt) {
			String this_column = this.column.get();
			String that_column = param2.column.get();
			if (this_column!=null&&that_column!=null)
			rt=this_column.equalsIgnoreCase(that_column);
		}
		return rt;
	}
	/**
	 * Same rule as isSimilar, but built on the superclass check that ignores names.
	 */
	@Override
	public boolean isSimilarExceptName(JetUResourceEntity r2){
		JetUParameter param2 = (JetUParameter)r2;
		boolean rt = super.isSimilarExceptName(r2) 
		      && this.type.equal(param2.type);
		if (rt) {
		    String this_column = this.column.get();
			String that_column = param2.column.get();
			if (this_column!=null&&that_column!=null)
			rt=this_column.equalsIgnoreCase(that_column);
		}
		
		return rt;
	}
	public boolean isReferPara(){
		Vector rfs =  this.referParams.get();
		if (rfs == null || rfs.size()<=0)
			return false;
		return true;
	}
    /**
     * Collects every parameter reachable through referParams into allRefPs, keyed by name,
     * recursing through parameters that refer to others. The lookup is scoped by database when
     * dbName is given, otherwise by parent only, and falls back to any resource with that name in
     * the universe when it is a parameter.
     */
    public void getAllReferP(JetUUniverse universe, String dbName,
            String parentName, Hashtable allRefPs) {
        Vector rfs = this.referParams.get();
        int len = rfs.size();
        for (int i = 0; i < len; i++) {
            String pn = (String)rfs.elementAt(i);
            
            JetUResourceEntity param;
            if (dbName!=null)
                param = universe.getResourceByName(dbName, parentName, pn);
            else 
               param =universe.getResourceByName(parentName,pn);
            
            if (param == null) {
                JetUResourceEntity aparam = universe.getAnyResourceByName(pn);
                if (aparam != null && aparam instanceof JetUParameter)
                    param = aparam;
            }
            
            if (param != null && param instanceof JetUParameter) {
                JetUParameter jp = (JetUParameter)param;
                allRefPs.put(pn, param);
                if (jp.isReferPara())
                    jp.getAllReferP( universe, dbName, parentName, allRefPs);
            }
        }
    }
    
    /**
     * Builds one query shared by a whole chain, named from the prefix and chainID, and only when
     * the database has no query of that name yet. It returns null for a null or non-cascading
     * parameter, or when the query already exists. The query is linked to every chain member but
     * is not added to the database here.
     */
    public JetUParamBuildInUQuery createCascadParamRefedQuery(JetUParameter jp) {
    	JetUParamBuildInUQuery query = null;
    	if (jp == null || !jp.isCascading.get())
    		return query;
    	
    	String queryName = queryNamePrefix+"Cascading-"+jp.chainID.get();

        if (getDatabase().GetQueryByResourceName(queryName) == null) {
            Vector args = new Vector();
            collectCascadeColumns(jp, args);
            String queryName2 = queryName;
            RptPsqlQuery psqlQuery = new RptPsqlQuery();
            psqlQuery.setUniverse(getUniverse(), getDatabase().getResourceName());
            psqlQuery.setUConnection(getDatabase().getConnection());
            psqlQuery.setMappingName(queryName2);
            
            int len = args.size();
            for (int j = 0; j < len; j++)
                psqlQuery.addUFieldByName(args.get(j).toString());
            
            // Sort columns are appended after the cascade columns, even if they already appear
            // among them.
            Vector sortByColumns = jp.sortByColumns.get();
            if (sortByColumns != null)
            for (int j=0,l=sortByColumns.size();j<l;j++)
            	psqlQuery.addUFieldByName(sortByColumns.get(j).toString());
            query = new JetUParamBuildInUQuery(queryName2, psqlQuery);
            linkCascadeQuery(query, jp);
        }
    	return query;
    }
    /**
     * Flattens the chain's columns into v1, starting with the last level's value column and
     * display columns and then, for each earlier level, its display columns followed by its value
     * column. Example: Country (CountryID, [CountryName]) → City (CityID, [CityName]) gives
     * CityID, CityName, CountryName, CountryID.
     */
    private void collectCascadeColumns(JetUParameter jp, Vector v1) 
	{
		if (jp == null || !jp.isCascading.get())
			return;
		JetUParameter p = null;
		Vector tempList = new Vector();
		String nextLevel = jp.nextLevel.get();
	    while( nextLevel != null && !"".equals(nextLevel) )
	    {
		    p = getDatabase().getParameterByResourceName(nextLevel);
		    nextLevel = p.nextLevel.get();
	    }
	    // p is still null only when jp is itself the last level.
	    if(p==null) p = jp; 

	    tempList.add(p.column.get());
	    tempList.add(p.columns.get());
	    
	    String preLevel = p.previousLevel.get();
	    while( preLevel != "" )
	    {
		    p = getDatabase().getParameterByResourceName(preLevel); 
		    // The backward walk also stops when a level name does not resolve to a parameter.
		    if(p==null) break;
		    
		    tempList.add(p.columns.get());
		    tempList.add(p.column.get());
		    preLevel = p.previousLevel.get();
	    }
	    
	    for (int i = 0; i < tempList.size(); i++)
	    {
	    	if (tempList.get(i) instanceof Vector)
	    	{
	    		Vector vColumns = (Vector)tempList.get(i);
	    		for (int j = 0; j < vColumns.size(); j++)
					v1.add(vColumns.get(j));
	    	}
	    	else
	    		v1.add(tempList.get(i));
	    }
	}
    /**
     * Every parameter in the database with the same chainID, including the given one, records the
     * shared query name.
     */
    private void linkCascadeQuery(JetUParamBuildInUQuery paramQuery, JetUParameter parameter)
    {
    	if(paramQuery==null || parameter == null) return;
    	Vector allvl = parameter.getDatabase().getParameters();
    	int len = allvl.size();
    	for(int i=0; i<len; i++)
    	{
    		JetUParameter _parameter = (JetUParameter)allvl.get(i);
    		if(!parameter.chainID.equal(_parameter.chainID)) continue;
    		_parameter.setCascadParamBindQuery(paramQuery.getResourceName());
    	}
    }
    public String getCascadParamBindQueryName(){
    	return cascadParamBindQuery.get();
    }
    
    private void setCascadParamBindQuery(String queryName){
    	cascadParamBindQuery.set(queryName);
    }
    public String getSecurityEntry(){
    	return securityEntry.get();
    }
    
    public String getRunTimeRefedQueryName() {
		return runTimeRefedQueryName;
	}

    public void setRunTimeRefedQueryName(String runTimeRefedQueryName) {
		this.runTimeRefedQueryName = runTimeRefedQueryName;
	}

	/**
	 * Acts only for a ParamDesc with a bound column. On the first call it looks for an existing
	 * query (server product only), then tries the import SQL as a parsed query, then as a
	 * temporary file query, and finally falls back to a query over the bound columns. The result
	 * is bound and cached; later calls reuse the cached names.
	 */
	public void bindQueryToParameter(ParamDesc pd,Connection c){
		if (pd.getColumn() != null && pd.getColumn() !=""){
			synchronized(lock) {
			  if(runTimeRefedQueryName == null){
			    JetUQueriable refQuery = null;
			    // Only the server product reuses run-time queries already in the database, trying
			    // the file-query name before the plain one.
			    if (ReportEnv.productid == JRProductConstants.PRODUCTIDFORSERVER) {
			      String queryname = fileQueryNamePrefix + pd.getName();
				  refQuery = getDatabase().getQueriableByResourceName(queryname);
				  if (refQuery == null) {
					  queryname = queryNamePrefix + pd.getName();
					  refQuery = getDatabase().getQueriableByResourceName(queryname);
				  }
			    }
			    if (pd.getImportSql() != null && pd.getImportSql() != ""){
				  if (refQuery == null)
				    refQuery = buildSqlQuery(pd);	
				  if (refQuery == null)
					refQuery = buildTempFileQuery(pd, c);
			    }
		        if (refQuery == null)
		          refQuery = buildFileQuery(pd);
		        if (refQuery != null)
				  bindQueryColumns(refQuery,pd);
			  }else {
				pd.getDefinition().defineBindColumn(runTimeRefedQueryName, bindColumnName, extraBindColumns);
			  }
			}
		}
	}
	/**
	 * The value column must come first, then the display columns, then any sort columns not
	 * already listed, because bindQueryColumns reads field 0 as the value column and strips
	 * trailing sort fields. An existing query with the same name is removed and replaced, and the
	 * new query is added to the database.
	 */
	private JetUParamBuildInUQuery buildFileQuery(ParamDesc pd){
		JetUParamBuildInUQuery refQuery = null;
		String targetColumn = null;
		
		if (!pd.getColumn().equals(null)&&!pd.getColumn().equals("")){
		  targetColumn = pd.getColumn();
		}else{
		  return refQuery;
		}
		
		String queryName = queryNamePrefix + pd.getName();
	    refQuery = (JetUParamBuildInUQuery) getDatabase().getQueriableByResourceName(queryName);
	    if (refQuery != null){
		  getDatabase().removeQuery(refQuery);
	    }
		RptPsqlQuery psqlQuery = new RptPsqlQuery();
		psqlQuery.setUniverse(getUniverse(), getDatabase().getResourceName());
		psqlQuery.setUConnection(getDatabase().getConnection());
        psqlQuery.setMappingName(queryName);
		psqlQuery.addUFieldByName(targetColumn);
		psqlQuery.setDistinct(pd.isDistinct());
		Hashtable cAndCols = new Hashtable();
		Vector v = pd.getColumns();
		int len = v.size();
	    for(int j=0;j<len;j++){
			psqlQuery.addUFieldByName(v.get(j).toString());
			cAndCols.put(v.get(j).toString(), v.get(j).toString());
	    }
	    ValueListSortInfo ssInfo =pd.getDefinition().getSortInfo();	   
	    if (ssInfo != null){
	    	Vector sortByColumns = ssInfo.getSortByColumns();
	    	if (sortByColumns != null){
	    		for (int j=0,l=sortByColumns.size();j<l;j++){
	    			// cAndCols prevents a sort column that is already a display column from being
	    			// added twice.
	    			if (cAndCols.get(sortByColumns.get(j).toString())==null){
	    				psqlQuery.addUFieldByName(sortByColumns.get(j).toString());
	    				cAndCols.put(sortByColumns.get(j).toString(), sortByColumns.get(j).toString());
	    			}
	    		}
	    	}
	    }
	    refQuery = new JetUParamBuildInUQuery(queryName,psqlQuery);
	    getDatabase().addQuery(refQuery);
	    return refQuery;
	}
	
	/**
	 * Turns the import SQL into a parsed query under the plain prefix, replacing any existing
	 * query with that name. Every parse, reload or other failure returns null, so
	 * bindQueryToParameter falls back to the temporary file query.
	 */
	private JetUParamBuildInUQuery buildSqlQuery(ParamDesc pd){
		JetUParamBuildInUQuery refQuery = null;
		String sql = null;
		String queryName = null;
		
		if (!pd.getImportSql().equals(null)&&!pd.getImportSql().equals("")){
          sql = pd.getImportSql();
		}else{
          return refQuery;
		}
		
		// Only the first SELECT gets DISTINCT inserted after it, and only when the SQL does not
		// already start with SELECT DISTINCT.
		if (pd.isDistinct()&&!isDistinctSelect(sql)) {
			  sql = StringTools.replaceIngnoreCase(sql, selectToken, selectToken +" "+distinctToken, 0);
		}
        sql = withOrderColumns(pd, sql);
		queryName = queryNamePrefix + pd.getName();
	    
		refQuery = (JetUParamBuildInUQuery) getDatabase().getQueriableByResourceName(queryName);
	    if (refQuery != null){
		  getDatabase().removeQuery(refQuery);
	    }
		RptPsqlQuery psqlQuery = new RptPsqlQuery(queryName);
		psqlQuery.setUniverse(getUniverse(), getDatabase().getResourceName());
		psqlQuery.setUConnection(getDatabase().getConnection());
		try {
			psqlQuery.reloadFromQueryTree(QueryParser.parse(sql));
		}catch (ParseException pe){
			if (logger.isDebugEnabled()){
				logger.debug("Parse sqlstatement error when create query with sql statement of parameter: \n SQL Statement : " + sql);
			}
			return null;
		}catch (ReloadQueryException re){
			if (logger.isDebugEnabled()){
				logger.error("ReloadQuery error when create query with sql statement of parameter: \n SQL Statement : " + sql);
			}
			return null;				
			
		}catch (Throwable e){
			if (logger.isDebugEnabled()){
				logger.error("Other error when create query with sql statement of parameter: \n SQL Statement : " + sql);
			}
			return null;
		}
		
		refQuery = new JetUParamBuildInUQuery(queryName,psqlQuery);
		refQuery.add(psqlQuery.createJetObject());
	    getDatabase().addQuery(refQuery);
	    return refQuery;
	}
	
	/**
	 * Leading whitespace and case are ignored. "  select  distinct a from t" gives true, "SELECT
	 * a" gives false, and SQL that does not start with SELECT gives false.
	 */
	private static boolean isDistinctSelect(String sql){
		sql = sql.trim().toUpperCase();
		if(sql.startsWith(selectToken)){
	       sql = sql.substring(selectToken.length()).trim();
	       return sql.startsWith(distinctToken);
		}else{
		   return false;	
		}
	}
	
	/**
	 * Applies only to sort type 3 with sort columns present. The extra sort columns are rendered
	 * through a temporary query, its column list is cut out, and that list is spliced into the SQL
	 * just before FROM. For "SELECT a FROM t" and a rendered list L, the result is "SELECT a," + L
	 * + "FROM t", because the character just before FROM is dropped.
	 */
	private String withOrderColumns(ParamDesc pd, String sql)
	{
		ValueListSortInfo sortInfo = pd.getDefinition().getSortInfo();
		
		if (sql==null || sortInfo==null || 3!=sortInfo.getSortType() || sortInfo.getSortByColumns()==null) return sql;
		Vector oColumns = sortExtraColumns(pd);
	    if (oColumns.size()==0) return sql;
		
	    // Build a temporary query to render the column clause of the extra order columns
	    String queryName = queryNamePrefix + "Cascading-order";
		RptPsqlQuery psqlQuery = new RptPsqlQuery();
		psqlQuery.setUniverse(getUniverse(), getDatabase().getResourceName());
		psqlQuery.setUConnection(getDatabase().getConnection());
        psqlQuery.setMappingName(queryName);
        for (int i=0;i<oColumns.size();i++)
        	psqlQuery.addUFieldByName(oColumns.get(i).toString());
        StringBuffer newSql = new StringBuffer();
        String tempSql = psqlQuery.getSQL();
        // Removes every SELECT from the rendered SQL, ignoring case, and keeps only the text
        // before its first uppercase "FROM", which leaves the column list.
        tempSql = StringTools.replaceAllIngnoreCase(tempSql, "SELECT", "");
        int tempI = tempSql.indexOf("FROM");
        if (tempI != -1)
           tempSql = tempSql.substring(0, tempI); 
	    // The match ignores case, so the splice point is the first "FROM" in the SQL, in any
	    // case.
	    tempI = sql.toUpperCase(Locale.ENGLISH).indexOf("FROM");
	    newSql.append(sql.substring(0, tempI-1));
	    newSql.append(","+tempSql);
	    newSql.append(sql.substring(tempI));
        return newSql.toString();
	}
	
	/**Get these columns that are not 'value' or
	 * 'display' column but need to 'order by'.
	 */
	private Vector sortExtraColumns(ParamDesc pd) {
		Vector columns= new Vector();
		if(pd==null) return columns;
		ValueListSortInfo sortInfo =pd.getDefinition().getSortInfo();	   
		// Only sort type 3 yields extra columns. Sort columns that are already the value column or
		// a display column are left out, since the query selects them anyway, and the remaining
		// ones keep their sort order.
		if (sortInfo != null && sortInfo.getSortType() == 3){
		  Vector sortByColumns = sortInfo.getSortByColumns();
		  BindColumn bindColumn = pd.getDefinition().getBindColumn();
		  Vector bColumns = pd.getColumns();
		  if (bColumns == null)
			  bColumns = new Vector();
		  if (pd.getColumn() != null)
			  bColumns.add(pd.getColumn());
		  for (Iterator iter = sortByColumns.iterator();iter.hasNext();){
			  SortByColumn sbc = (SortByColumn)iter.next();
			  if (!bColumns.contains(sbc.getSortByColumn())){
				columns.add(sbc.getSortByColumn());
			  }
		  }
		}
		return columns;
	}
	
	/**
	 * Writes the import SQL to a temporary file under the universe's file path and builds a file
	 * query from it. The file query goes into the folder of the connection's first table view,
	 * uses the given connection, and replaces any existing file query with that name. The file is
	 * closed and deleted in the finally block; a BadFileQueryException returns null.
	 */
	private JetUParamBuildInFileQuery buildTempFileQuery(ParamDesc pd, Connection c) {
		JetUParamBuildInFileQuery refQuery = null;
		if (!pd.getImportSql().equals(null)&&!pd.getImportSql().equals("")){
			String queryName = fileQueryNamePrefix + pd.getName();
			String importSql = pd.getImportSql();
			boolean distinct = pd.isDistinct();
			// This check is case-sensitive and looks for uppercase DISTINCT anywhere in the SQL.
			// When distinct is requested and it is absent, every SELECT gets DISTINCT, unlike
			// buildSqlQuery, which changes only the first.
			int importSqlDisInLowCase = importSql.indexOf(distinctToken);
			if (distinct && (importSqlDisInLowCase == -1)){
				  importSql = StringTools.replaceAllIngnoreCase(importSql, selectToken, selectToken+" "+distinctToken);
			}
			Connection tempC = c;
			JetUDatabase db = getDatabase();
			JetUJDBCConnection fc = (JetUJDBCConnection) db.getConnection();
			refQuery = (JetUParamBuildInFileQuery)fc.GetFileQueryByResourceName(queryName);
			if (refQuery != null){
			  fc.removeFileQuery(refQuery);
			}

			TempFile tempFile = new TempFile(getUniverse().getFilePath(), "SQLFile");
			File file = tempFile.createTempFile();
			// String.getBytes() with no argument encodes with the platform default charset.
			byte[] strBytes = importSql.getBytes();
			FileOutputStream outStream = null;
			try {
				outStream = new FileOutputStream(file);
			} catch (FileNotFoundException ex1) {
				if (logger.isDebugEnabled()) {
					logger.debug("File " + file.getPath() + " not found.");
				}
			}
			try {
				outStream.write(strBytes);
			} catch (IOException e) {
				if (logger.isDebugEnabled()) {
					logger.debug("");
				}
			}

			// Takes the folder from the first table view, so the connection must return at least
			// one.
			Vector tablevs = fc.getTableViews(15);
			JetUTableView tablev = (JetUTableView) tablevs.get(0);
			String folder = tablev.getQualifier();
			
			try {
				FileQuery fileQuery = FileQuery.createFilQuery(file.getPath(), this.getUniverse(), 
						                                   db.getResourceName(),
						                                   folder, 
						                                   tempC);
				refQuery = new JetUParamBuildInFileQuery(queryName, "", fileQuery);
				JetObject jc = fileQuery.createJetObject();
				fileQuery.putToJetObject(jc);
				refQuery.add(jc);
				fc.addFileQuery(refQuery);
				
			} catch (BadFileQueryException ex) {
				if (logger.isDebugEnabled()) {
					logger.debug("Bad fileQuery!");
				}
				return null;
			}finally{
				try {
					outStream.close();
					file.delete();
				}catch(IOException e){
					if (logger.isDebugEnabled()) {
					  logger.debug("OutStream close error. ");					
					}
				}
			}
		}
		return refQuery;
	}
	/**
	 * Field 0 becomes the value column and the following fields become display columns, excluding
	 * the trailing fields added for extra sort columns. With 5 fields and 1 extra sort column,
	 * field 0 is the value column, fields 1 to 3 are display columns and field 4 is skipped. If
	 * there are no more fields than sort columns, the target is null and no display columns are
	 * bound. The result is cached for later bindQueryToParameter calls.
	 */
	private void bindQueryColumns(JetUQueriable refQuery, ParamDesc pd){
		String queryName = refQuery.getResourceName(); 
		Vector v = refQuery.getFields();
		
		String targetColumn = null;
		int refFieldsNum = v.size();
		Vector  refColumns = new Vector();
		ValueListSortInfo ssInfo =pd.getDefinition().getSortInfo();
		int sortByColumnSize = sortExtraColumns(pd).size();
		if (refFieldsNum - sortByColumnSize > 0){
			targetColumn = ((JetUResourceEntity)v.get(0)).getResourceName();
	    	for (int j=1;j<refFieldsNum-sortByColumnSize;j++){
	    		refColumns.add(((JetUResourceEntity)v.get(j)).getResourceName());	
	    	}
		}
		pd.getDefinition().defineBindColumn(queryName,targetColumn, refColumns);
		runTimeRefedQueryName = queryName;
		bindColumnName = targetColumn;
		extraBindColumns = refColumns;
	}
	
	/**
	 * Maps property names to the fixed indexes returned by getIndecialMap.
	 */
	private static final HashMap indexMap = new HashMap(59);
	/**
	 * Maps each group name to the ordered property names shown under it; returned by
	 * getPropGrpsDesc.
	 */
	private static final HashVector propGroups;
	
	static {
		indexMap.put("padding-right", new Integer(0));
		indexMap.put("IsStringNull", new Integer(1));
		indexMap.put("DefaultNo", new Integer(2));
		indexMap.put("RightLine", new Integer(3));
		indexMap.put("HorizontalAlignment", new Integer(4));
		indexMap.put("Value", new Integer(5));
		indexMap.put("PatternStyle", new Integer(6));
		indexMap.put("Format", new Integer(7));
		indexMap.put("ObjName", new Integer(8));
		indexMap.put("Column", new Integer(9));
		indexMap.put("MaxValue", new Integer(10));
		indexMap.put("Bold", new Integer(11));
		indexMap.put("AutoFit", new Integer(12));
		indexMap.put("Width", new Integer(13));
		indexMap.put("UserFormat", new Integer(14));
		indexMap.put("DynamicTemplate", new Integer(15));
		indexMap.put("ReferParams", new Integer(16));
		indexMap.put("GUIField", new Integer(17));
		indexMap.put("Height", new Integer(18));
		indexMap.put("UseCurrentDateWhenBlank", new Integer(19));
		indexMap.put("stringFormat", new Integer(20));
		indexMap.put("Operation", new Integer(21));
		indexMap.put("padding-bottom", new Integer(22));
		indexMap.put("ImportSql", new Integer(23));
		indexMap.put("Name", new Integer(24));
		indexMap.put("ShadowColor", new Integer(25));
		indexMap.put("Columns", new Integer(26));
		indexMap.put("BottomLine", new Integer(27));
		indexMap.put("padding-top", new Integer(28));
		indexMap.put("Description", new Integer(29));
		indexMap.put("Binding", new Integer(30));
		indexMap.put("Required", new Integer(31));
		indexMap.put("BorderWidth", new Integer(32));
		indexMap.put("Background", new Integer(33));
		indexMap.put("DisplayWidth", new Integer(34));
		indexMap.put("VerticalAlignment", new Integer(35));
		indexMap.put("PatternColor", new Integer(36));
		indexMap.put("TopLine", new Integer(37));
		indexMap.put("ObjParamName", new Integer(38));
		indexMap.put("MinValue", new Integer(39));
		indexMap.put("Limit", new Integer(40));
		indexMap.put("FontSize", new Integer(41));
		indexMap.put("Underline", new Integer(42));
		indexMap.put("LeftLine", new Integer(43));
		indexMap.put("Type", new Integer(44));
		indexMap.put("FontFace", new Integer(45));
		indexMap.put("Alignment", new Integer(46));
		indexMap.put("padding-left", new Integer(47));
		indexMap.put("WordWrap", new Integer(48));
		indexMap.put("Italic", new Integer(49));
		indexMap.put("UseCurrentDate", new Integer(50));
		indexMap.put("StrikeOut", new Integer(51));
		indexMap.put("BorderColor", new Integer(52));
		indexMap.put("PromptText", new Integer(53));
		indexMap.put("Foreground", new Integer(54));
		indexMap.put("Distinct", new Integer(55));
		indexMap.put("Shadow", new Integer(56));
		indexMap.put("Record Level Secirity", new Integer(57));
		indexMap.put("HideParameterWhenSingleValueReturn",new Integer(58));
		indexMap.put("AllowUseExpression",new Integer(59));
		
        propGroups = new HashVector(7);
		
		Vector v2 = null;
		
		v2 = new Vector(26);
		v2.add("Name");
        v2.add("Description");
        v2.add("GUIField");
        v2.add("DisplayWidth");
        v2.add("Columns");
        v2.add("Column");
        v2.add("PromptText");
        v2.add("Type");
        
        v2.add("Value");
        v2.add("MinValue");
        v2.add("MaxValue");
        v2.add("UserFormat");
        v2.add("ObjName"); 
        v2.add("ObjParamName"); 
        v2.add("Required"); 
        v2.add("Operation"); 
        v2.add("DefaultNo"); 
       
        v2.add("Binding");
        v2.add("Distinct");  
        v2.add("ImportSql"); 
        v2.add("IsStringNull");
        v2.add("stringFormat"); 
        
        v2.add("UseCurrentDate"); 
        v2.add("UseCurrentDateWhenBlank");     
        v2.add("RecordLevelSecurity");
        v2.add("HideParameterWhenSingleValueReturn");
	    propGroups.put("General", v2);
        
		v2 = new Vector(11);
    	v2.add("FontFace");
    	v2.add("FontSize");
    	v2.add("Bold");
    	v2.add("Italic");
    	v2.add("StrikeOut");
    	v2.add("Underline");
    	v2.add("Format");
    	v2.add("AutoFit");
    	v2.add("WordWrap");
    	v2.add("VerticalAlignment");
    	v2.add("HorizontalAlignment");
        propGroups.put("TextFormat", v2);
        
		v2 = new Vector(4);
        
        v2.add("padding-top");
        v2.add("padding-bottom");
        v2.add("padding-left");
        v2.add("padding-right");
		propGroups.put("Padding", v2);
        
		v2 = new Vector(2);
        v2.add("Width");
        v2.add("Height");
		propGroups.put("Geometry", v2);

		v2 = new Vector(2);
		v2.add("Background");
		v2.add("Foreground");
		propGroups.put("Color", v2);
        
		v2 = new Vector(8);
        v2.add("BorderWidth");
        v2.add("TopLine");
        v2.add("BottomLine");
        v2.add("LeftLine");
        v2.add("RightLine");
        v2.add("Shadow");
        v2.add("BorderColor");
        v2.add("ShadowColor");
		propGroups.put("Border", v2);
        
		v2 = new Vector(2);
        v2.add("PatternColor");
        v2.add("PatternStyle");
		propGroups.put("Pattern", v2);
	}

    @Override
    public HashMap getIndecialMap() {
        return indexMap;
    }

    @Override
    public HashVector getPropGrpsDesc() {
        return propGroups;
    }

	@Override
	public void afterInit() {
		super.afterInit();
		// Walks parent links up to the enclosing universe; the parameter must sit somewhere below
		// one.
		JetObject jet = (JetObject)getParent();
		while( !(jet instanceof JetUUniverse) )
			jet = (JetObject)jet.getParent();
		int jetVersion = ((JetUUniverse)jet).getVersion();
		// older universe versions: derive the out-of-range mode from whether a column is bound
		if(jetVersion < 65550)
			whenOutOfRange.set(1);
		else if(jetVersion>=65550&&jetVersion<=65551){
			 if(!"".equals(column.get())){
				 whenOutOfRange.set(2);
			 }else{
				 whenOutOfRange.set(1);
			 }
		}
		
		// For versions up to 65551, a parameter with a bound column also loses type-in.
		if(jetVersion<=65551&&!"".equals(column.get())) allowTypeIn.set(false); 
		
		// Runs last so the edit flags reflect the loaded column, cascading and queryName values.
		updateEditFlags();
	}
}
