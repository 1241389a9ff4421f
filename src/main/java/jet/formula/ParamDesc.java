/*
 * Models one report parameter and owns its whole lifecycle. It holds a type code, optional minimum
 * and maximum limits, a value list and the current value, either a single DbValue or an fArray
 * when the parameter takes several values. Text comes in through setValues and the setValue
 * overloads. It is parsed by createValue, checked by checkFormat and checkLimit, then tested
 * against the value list under the out-of-range policy. valueToString writes a locale-free
 * internal form that parseInternalValue reads back; getDisplayValue writes user-facing text. When
 * the value changes, notifyReferers marks dependent parameters so they reload their lists. The
 * static helpers walk "@"-separated parameter references in tables keyed by upper-case name.
 */
package jet.formula;

import com.mirevo.util.JRLog;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

import jet.JResource;
import jet.connect.DbBigInt;
import jet.connect.DbBit;
import jet.connect.DbChar;
import jet.connect.DbColDesc;
import jet.connect.DbDate;
import jet.connect.DbDateTime;
import jet.connect.DbDecimal;
import jet.connect.DbDouble;
import jet.connect.DbNumber;
import jet.connect.DbTime;
import jet.connect.DbTimestamp;
import jet.connect.DbValue;
import jet.exception.InvalidParameterException;
import jet.exception.ParseFormulaFailedException;
import jet.formula.formulaExecutor.ExecFormulaFailedException;
import jet.formula.formulaExecutor.FormulaContainerImpl;
import jet.parameter.UserInput;
import jet.parameter.definition.BindColumn;
import jet.parameter.definition.Definition;
import jet.parameter.definition.valuelist.UnevaluatedValueListItem;
import jet.parameter.runtime.ExternalInfoProviderImpl;
import jet.parameter.runtime.ParameterRuntime;
import jet.parameter.runtime.valuelist.item.EvalueatedValueListItem;
import jet.parameter.util.ValueListItemUtil;
import jet.parameter.util.ValueParser;
import jet.util.StringFormatCheck;
import jet.util.StringToolKit;

import toolkit.db.version2.CallTrace;

/**
 * Serializable, with readObject restoring the shared empty-string instance for userFormat; copies
 * come from the reflective clone method below, not from Object.clone, because the class declares
 * only Serializable.
 */
public class ParamDesc implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * Type names accepted by applyTypeInfo, compared ignoring case. Each maps to a numeric code kept
   * in parameter.type: Integer 1, Number 2, Currency 3, Boolean 4, String 5, Date 6, Time 7,
   * DateTime 8. Parameters is also stored as 5, so its values are plain text naming other
   * parameters.
   */
  static public final String TYPE_INTEGER = "Integer";
  static public final String TYPE_NUMBER = "Number";
  static public final String TYPE_STRING = "String";
  static public final String TYPE_CURRENCY = "Currency";
  static public final String TYPE_BOOLEAN = "Boolean";
  static public final String TYPE_DATE = "Date";
  static public final String TYPE_TIME = "Time";
  static public final String TYPE_DATETIME = "DateTime";
  static public final String TYPE_PARAMETER = "Parameters";
  static public final String TYPE_PARAMETER_SEPARATOR1 = "@";
  static public final String TYPE_PARAMETER_SEPARATOR2 = ",";

  public String type;

  /**
   * Captured once when the class loads. Parsing fallbacks, valueToString and the system-mode paths
   * use this fixed locale even if the JVM default changes later, while many display calls ask
   * Locale.getDefault() afresh.
   */
  static public final Locale defaultLocale = Locale.getDefault();

  static public final int dateStyle = DateFormat.LONG;

  static public final int timeStyle = DateFormat.MEDIUM;

  /**
   * Internal datetime text. valueToString, toColumnString and the non-user branch of createValue
   * all use it with the GMT zone, so the stored text does not depend on the server zone; the epoch
   * instant is written as "1970-01-01 00:00:00.000".
   */
  static public final String DATETIMEFMT = "yyyy-MM-dd HH:mm:ss.SSS";

  /**
   * Internal date text with a zone letter; each formatter built from it first empties its
   * zone-name table before formatting or parsing.
   */
  static public final String DATEFMT = "yyyy-MM-dd z";

  /**
   * Values held in isColumn. NORMAL is a plain parameter and any other value makes isColumn()
   * true. PSEUDO keeps duplicate entries in setValues, skips the trailing truncation there and
   * makes isSimilar compare column and columns; NORMAL enables fuzzy value matching in isSimilar.
   */
  static public final int NORMAL = 0;
  static public final int GROUPSORT = 1;
  static public final int AUTO = 2;
  static public final int IMPORT = 3;
  static public final int PSEUDO = 4;
  static public final int SORTORDER = 5;

  public String name;

  public String promptText;

  /**
   * Display text of the current single value, formatted with the default locale; setValue(String,
   * Locale) returns it and toString prints it.
   */
  private String value;

  /**
   * When true, an empty String input becomes a null-flagged DbChar in createValue, and checkFormat
   * lets empty input through without applying stringFormat.
   */
  public boolean isStringNull;

  /**
   * Pattern given to StringFormatCheck by checkFormat for every input; when it is null or empty
   * and isColumn() is true, the check is skipped entirely.
   */
  public String stringFormat;

  /**
   * Internal text of the current value produced by valueToString, the form parseInternalValue
   * parses back; getInternalValue returns it unchanged.
   */
  private String inValue;
  
  /**
   * Gets the internalValue attribute of the ParamDesc object
   *
   * @return The internalValue value
   */
  public String getInternalValue() {
    return inValue;
  }

  /**
   * Symbol information whose type field carries the numeric type code, plus 11 for multiple-value
   * parameters; parsing, display and the dynamic-date methods all switch on it.
   */
  private SymbolInfo parameter = new SymbolInfo();

  /**
   * Column descriptor built from the base type code in applyTypeInfo and passed to every DbValue
   * this object creates. The full constructor names it after the parameter and, for String
   * parameters, stores userFormat as its encoding name. It stays null after the no-argument
   * constructor until clone copies it in.
   */
  private DbColDesc desc = null;

  /**
   * Current value: a DbValue for single parameters and an fArray for multiple ones. It stays null
   * until initParam, set, setValue or setDefaultIndex fills it, and ensureValue initializes it
   * lazily on first read.
   */
  private DbValue paramvalue = null;

  /*0: normal parameter, 1: use it as group sort column, 2: auto group, 3: data source import;  4: pseudo isColumn*/
  private int isColumn = NORMAL;

  String column;

  Vector columns;

  private boolean isDis;

  private boolean isReq;

  /**
   * Two limit slots, minimum at 0 and maximum at 1, where a null slot means no bound. checkLimit
   * passes the vector to JetOperation.Operation, and getLimit and getDisplayLimit format each
   * slot.
   */
  private Vector vDbLimit = new Vector(2);

  /**
   * Comparison code handed to JetOperation.Operation in checkLimit; it starts at -1 and only the
   * constructors set it.
   */
  private int operation = -1;

  /**
   * Parsed value list. Entries are normally EvalueatedValueListItem wrappers that keep the text
   * the user typed. contains and indexOf on it rely on DbValue.equals, so duplicate detection and
   * the out-of-range test follow that equality.
   */
  private Vector vDbValue = new Vector(6);

  /**
   * Meanings shown beside the values. getShowValues falls back to vDbValue when this is empty and
   * the parameter is not bound, and for bound parameters setValue appends a meaning whenever it
   * appends a new value.
   */
  private Vector vShowValue = new Vector(6);

  /**
   * Input positions that setValues could not use, either null or failing to parse. setShowValues
   * removes the same positions from the meanings. It is cleared only at the start of setValues for
   * bound parameters, so for unbound ones positions from earlier calls stay recorded.
   */
  private Vector removeIndex = new Vector(6);

  /**
   * Position of the default entry in vDbValue; -1 selects the last element. setDefaultIndex maps
   * any out-of-range request to -1.
   */
  private int index = 0;

  /**
   * variable stands whether dynamic date value ,or constant value,is
   * prefer.Default to false,which is to say,constant value is prefer.
   */
  private boolean useCurrentDate = false;

  /**
   * variable stands whether to use current date value,while
   * parameter value is blank.Default to false ;
   */
  private boolean useCurrentDateWhenBlank = false;

  /**
   * Template of dynamic date time value(which contains only year,month,
   * day part in single template of date);
   */
  private String dynamicTemplate = "";

  /**
   * To specify whether to show parameter or not while invoking report.
   */
  private boolean hideParameterWhenSingleValueReturn = false;

  /**
   * An empty format means locale defaults. The code tests it with == "" and != "", which compares
   * references, so an empty format must be the literal "" instance; the constructor, setFormat and
   * readObject all store exactly that literal.
   */
  private String userFormat = "";

  private String binding = null;

  /**
   * The platform encoding read once at class load; parseDateValue re-encodes its locale patterns
   * only when encoding was set to something else.
   */
  private static String defaultEncoding = System.getProperty("file.encoding");

  private String encoding = defaultEncoding;

  /**
   * The raw objects given to the constructor, Strings or UserInput, kept by reference for
   * getDefaultValues; setValues does not change it.
   */
  private Vector vStrValue = new Vector();

  private String importSql = null;

  String srcName;

  /**
   * Names of parameters this one imports, compared case-sensitively by isImportByPara and
   * upper-cased for table lookups in addReferParamToVsortParams.
   */
  private Vector importParams = new Vector();

  private String securityEntry;

  public void setSecurityEntry(String id) {
    securityEntry = id;
  }

  public String getSecurityEntry() {
    return securityEntry;
  }

  /**
   * direct parameter definition container.
   */
  public final Definition def;
  /**
   * direct parameter runtime container.
   */
  public final ParameterRuntime rt;
  /**
   * used to parse single value.
   */
  private ValueParser parser;

  /**
   * get the parameter definition container.
   * @return the parameter definition interface.
   */
  public Definition getDefinition() {
    return def;
  }

  /**
   * get the parameter runtime container.
   * @return interface of paramter runtime.
   */
  public ParameterRuntime getParameterRuntime() {
    return rt;
  }

  /**
   * Creates only the definition and runtime containers and the parser. Name, type and desc stay
   * null, so parsing or display calls fail until those fields are filled, which clone does by
   * reflection right after this call.
   */
  public ParamDesc() {
    def = new Definition(this);
    rt = new ParameterRuntime(this);
    this.parser = new ValueParser(this);
  }

  /**
   * Each shorter constructor fills defaults and delegates down the chain to the full constructor.
   * The defaults are the NORMAL column mode, no column or columns, an empty show-value list, not
   * distinct, not required and single value unless a flag is given.
   */
  public ParamDesc(String name,
      String type, String promptText, Vector limit,
      Vector values, String userFormat, int operation, int defaultIndex) {

    this(name, type, promptText, limit, values, userFormat, operation,
        defaultIndex, null);
  }

  public ParamDesc(String name,
      String type, String promptText, Vector limit,
      Vector values, String userFormat, int operation, int defaultIndex,
      String binding) {

    this(name, type, promptText, limit, values, userFormat, operation,
        defaultIndex, NORMAL, null, null, new Vector(6), binding);
  }

  public ParamDesc(String name,
      String type, String promptText, Vector limit,
      Vector values, String userFormat, int operation, int defaultIndex,
      int isColumn) {

    this(name, type, promptText, limit, values, userFormat, operation,
        defaultIndex, isColumn, null, null, new Vector(6), null);
  }

  public ParamDesc(String name, String type,
      String promptText, Vector limit,
      Vector values, String userFormat,
      int operation, int defaultIndex, int isColumn,
      String column, Vector columns,
      Vector showValues, String binding) {

    this(name, type, promptText, limit, values, userFormat, operation, defaultIndex,
          isColumn, column, columns, showValues, binding, false, false);
  }

  public ParamDesc(String name, String type,
      String promptText, Vector limit,
      Vector values, String userFormat,
      int operation, int defaultIndex, int isColumn,
      String column, Vector columns,
      Vector showValues, String binding,
      boolean isDis, boolean isReq) {

    this(name, type, promptText, limit, values, userFormat, operation, defaultIndex, 
            isColumn, column, columns, showValues, binding, isDis, isReq, false);
  }

  public ParamDesc(String name,
      String type, String promptText, Vector limit,
      Vector values, String userFormat, int operation, int defaultIndex,
      boolean isMultipleValue) {

    this(name, type, promptText, limit, values, userFormat, operation,
        defaultIndex, null, isMultipleValue);
  }

  public ParamDesc(String name,
      String type, String promptText, Vector limit,
      Vector values, String userFormat, int operation, int defaultIndex,
      String binding, boolean isMultipleValue) {

    this(name, type, promptText, limit, values, userFormat, operation,
        defaultIndex, NORMAL, null, null, new Vector(6), binding, isMultipleValue);
  }

  public ParamDesc(String name,
      String type, String promptText, Vector limit,
      Vector values, String userFormat, int operation, int defaultIndex,
      int isColumn, boolean isMultipleValue) {

    this(name, type, promptText, limit, values, userFormat, operation,
        defaultIndex, isColumn, null, null, new Vector(6), null, isMultipleValue);
  }

    public ParamDesc(String name, String type,
      String promptText, Vector limit,
      Vector values, String userFormat,
      int operation, int defaultIndex, int isColumn,
      String column, Vector columns,
      Vector showValues, String binding, boolean isMultipleValue) {

    this(name, type, promptText, limit, values, userFormat, operation, defaultIndex,
          isColumn, column, columns, showValues, binding, false, false, isMultipleValue);
  }

  /**
   * Order matters here. isMultipleValue and name are set before applyTypeInfo, so the type code
   * gets its +11 and the symbol gets its name. applyTypeInfo creates desc before desc.setColName
   * uses it, and the parser is created once userFormat is final. Limit and value errors are
   * gathered into info and logged, not thrown, so construction always finishes with whatever
   * entries parsed.
   */
  public ParamDesc(String name, String type,
      String promptText, Vector limit,
      Vector values, String userFormat,
      int operation, int defaultIndex, int isColumn,
      String column, Vector columns,
      Vector showValues, String binding,
      boolean isDis, boolean isReq, boolean isMultipleValue) {

    def = new Definition(this);
    rt = new ParameterRuntime(this);

    this.type = type;
    this.name = name;
    this.promptText = promptText;
    this.operation = operation;
    this.binding = binding;
    this.isColumn = isColumn;
    this.isMultipleValue = isMultipleValue;

    applyTypeInfo(type);

    // Kept as given, not copied; a null vector is allowed here because setValues below runs only
    // for non-empty input.
    this.vStrValue = values;

    desc.setColName(name);

    this.isDis = isDis;
    this.isReq = isReq;

    String info = "";

    if (userFormat != null && userFormat.length() > 0) {
      this.userFormat = userFormat;
      // For String parameters userFormat holds an encoding name, not a pattern, and goes to the
      // column descriptor.
      if (this.type.equalsIgnoreCase(TYPE_STRING)) {
        desc.setEncodingName(this.userFormat);
      }
    }
    else {
      this.userFormat = "";
    }
    this.parser = new ValueParser(this);

    // Limits must be set before values: setLimit clears vDbValue when it succeeds, and setValues
    // checks each parsed value against the limits. A null locale selects system mode, which parses
    // with the default locale and the internal formats.
    if (limit != null && limit.size() > 0) {
      try {
        setLimit(limit, null);
      }
      catch (InvalidParameterException e1) {
        info += e1.getMessage();
      }
    }

    if (values != null && values.size() > 0) {
      try {
        setValues(values, null);
      }
      catch (InvalidParameterException e) {
        info += e.getMessage();
      }
    }

    // Runs after the list is built so the index can be checked against it. An index beyond the
    // list, or -1, selects the last entry; an empty list clears the texts.
    setDefaultIndex(defaultIndex);
    inValue = getDefaultValue();

    if (vDbValue.size() > 0) {
      value = getDisplayValue(getValue(), Locale.getDefault());
    }
    else {
      value = "";
    }

    this.column = column;
    // Null becomes an empty vector so isSimilar can call size on it without a null check.
    this.columns = (columns == null) ? new Vector() : columns;
    // Replaces the vector built by the chain constructors with the caller's own; it is shared, and
    // setShowValues or setValue may later change it.
    vShowValue = showValues;

    if (info.length() > 0) {
      JRLog.error(2, "init Parameter\n" + name + ": " + info);
    }
  }

  /**
   * Returns the constructor's original inputs as text: a UserInput gives the text typed, anything
   * else gives toString. A null element would fail on toString, and a null vStrValue gives an
   * empty result.
   */
  public Vector getDefaultValues() {
    Vector ret = new Vector();
    if (null != vStrValue) {
      for (Iterator it = vStrValue.iterator(); it.hasNext(); ) {
        Object obj = it.next();
        String strVal = null;
        if (obj instanceof UserInput) {
          UserInput input = (UserInput) obj;
          strVal = input.getUserInput();
        } else {
          strVal = obj.toString();
        }

        ret.add(strVal);
      }
    }

    return ret;
  }

  /**
   * Gets the info attribute of the ParamDesc object
   *
   * @return The info value
   */
  public SymbolInfo getInfo() {
    return parameter;
  }

  /**
   * For a multiple parameter with every value selected, this builds a fresh fArray flagged as
   * "all" and not null, and does not store it in paramvalue. Otherwise a missing paramvalue is
   * filled by initParam, after loading a bound list when loadValue is true. An init failure is
   * logged and returns null.
   */
  private DbValue ensureValue(boolean loadValue) {
    if(isMultipleValue && isAllSelected()) {
      fArray aArray = fArray.getInstance(parameter.type, desc);
      aArray.setIsAll(true);
      aArray.bNull = false;
      return aArray;
    }
    if (paramvalue == null) {
      try {
        if(loadValue) {
          loadValueList(); 
        }
        initParam(defaultLocale);
      }
      catch (InvalidParameterException e) {
        JRLog.error(2, e);
        return null;
      }
    }
    return paramvalue;
  }

  /**
   * Gets the value attribute of the ParamDesc object
   *
   * @return The value value
   */
  public DbValue getValue() {
    return ensureValue(true);
  }


  /**
   * Returns the internal text of the current single value, with the same lazy list load and
   * initParam as getValue. It returns "" when initialization fails, and logs and returns null for
   * multiple parameters.
   */
  public String getStrValue() {
    if (isMultipleValue) {
      JRLog.error(2, new InvalidParameterException("Do not call this method on a multiple value parameter!"));
      return null;
    }

    if (paramvalue == null) {
      try {
        loadValueList(); 
        initParam(defaultLocale);
      }
      catch (InvalidParameterException e) {
        JRLog.error(2, e);
        return "";
      }
    }
    return valueToString(paramvalue);
  }


  /**
   * Converts date/time values whose type differs from the parameter type.
   */
  private DbValue convertDbValue(DbValue newVlaue) {

    // Only date and time codes are rebuilt. When the incoming value's SQL type maps to a different
    // code, for example a DbTimestamp handed to a Date parameter (code 6), a new value of the
    // parameter's class is built from desc carrying the same millisecond value. All other types
    // pass through unchanged.
    DbValue retVal = newVlaue;

    DbColDesc colDesc = newVlaue.getColDesc();


    // Maps the value's own SQL type back to the same numeric codes that applyTypeInfo assigns, so
    // the comparison with parameter.type detects a class mismatch.
    int type = DataTypeDef.SqlToFml(colDesc.getSqlType(),colDesc
        .isCurrency());

    switch (parameter.type) {

      case 6:
      case 7:
      case 8:

        if (type != parameter.type) {
          retVal = DbValue.makeDbValue(desc);
          ((DbDateTime)retVal).set(((DbDateTime)newVlaue).value);
        }

        break;
      case 17:
      case 18:
      case 19:
        if (type != parameter.type){
          fArray retArray = fArray.getInstance(parameter.type,desc);

          // A null element array counts as zero elements, which yields an empty array whose null
          // flag is copied from the input.
          int dataLen = ((fArray)newVlaue).value==null ?
                  0:((fArray)newVlaue).value.length;

          DbDateTime[] dates = null;
          switch (parameter.type) {
          case 17:
          case 18:
          case 19:
              dates = new DbDateTime[dataLen];
            break;
          }

          DbDateTime dateTime = null;
          int i = 0 ;
          for (; i < dataLen; i++) {
            dates[i] = (DbDateTime)DbValue.makeDbValue(desc);
            dateTime = (DbDateTime)((fArray)newVlaue).value[i];
            dates[i].set(dateTime.get());
          }

          retArray.set(dates);
          if (newVlaue.bNull)
            retArray.bNull = true; 
          retVal = retArray;
        }
        break;
      default:
        retVal = newVlaue;
    }
    return retVal;
  }

  /**
   * Sets the value attribute of the ParamDesc object
   *
   * @param dbvalue  The new value value
   */
  public void set(DbValue dbvalue) {
    // For a multiple parameter, an fArray flagged as "all" only raises the all-selected flag and
    // leaves paramvalue as it was. The value is converted first; then ensureValue(false) creates
    // paramvalue without reloading a bound list. The comparison runs before the write so referers
    // are told only of a real change, or whenever paramvalue is still missing. The new value is
    // written into the existing paramvalue object with setValue rather than replacing the
    // reference.
    if (isMultipleValue) {
      if (((fArray)dbvalue).isAll()) {
        setAllSelected(true);
        return;
      }
      else {
        setAllSelected(false);
      }
    }
    else {
      setAllSelected(false);
    }
    DbValue newDbvalue = convertDbValue(dbvalue);
    if (paramvalue == null) {
      ensureValue(false);
    }

    if (paramvalue == null || !newDbvalue.equals(paramvalue))
      notifyReferers();

    if (paramvalue != null) {
      paramvalue.setValue(newDbvalue);
    }
    else {
      paramvalue = (DbValue) newDbvalue.clone();
    }

    if (!isMultipleValue) {
      inValue = valueToString(paramvalue);
      value = getDisplayValue(newDbvalue, Locale.getDefault());
    }
  }

  /**
   * Display text of the current value in the default locale; for a multiple parameter
   * getDisplayValue refuses the fArray and this returns null.
   */
  public String getValueMeaning() {
    return getDisplayValue(paramvalue,Locale.getDefault());
  }

  /**
   * Obtains the descriptor by parsing "" in system mode. For non-String types the empty text
   * yields a null value, so the limit check is skipped. For a String parameter with a stringFormat
   * and isStringNull false, checkFormat may reject "", which is logged and returns null.
   */
  public DbColDesc getColDesc() {
    try {
      return parseValue("", defaultLocale,false).getColDesc();
    }
    catch (InvalidParameterException e) {
      JRLog.error(2, e);
    }
    return null;
  }

  /**
   * Name and type must be non-empty or it throws. With a list, it picks the entry at index, or the
   * last one when index is -1. A multiple parameter receives that entry's display text through
   * setValue(String[]), so the text is re-parsed under the limits and range policy, while a single
   * one takes a clone. Without a list, a multiple parameter gets an empty selection and a single
   * one an empty value. Referers are always notified at the end.
   */
  public void initParam(Locale locale)
      throws InvalidParameterException {

    if (name.equals("")) {
      throw new InvalidParameterException(JResource.getMessage("FML_ERRNAME"));
    }
    if (type.equals("")) {
      throw new InvalidParameterException(JResource.getMessage("FML_ERRTYPE"));
    }

    if (vDbValue.size() > 0) {
      DbValue value = null;
      if (index == -1) {
        value = (DbValue) vDbValue.lastElement();
      }
      else {
        value = (DbValue) vDbValue.elementAt(index);
      }

      if (isMultipleValue) {
        String val = getDisplayValue(value, Locale.getDefault());
        setValue(new String[] { val }, Locale.getDefault());
      }
      else {
        paramvalue = (DbValue) value.clone();
        inValue = valueToString(this.paramvalue);
        this.value = getDisplayValue(paramvalue, Locale.getDefault());
      }

    }
    else {

      if (isMultipleValue) {
        setValue(new String[] {}, Locale.getDefault());
      }
      else {
        paramvalue = createValue("", defaultLocale,false);
        // Wrapping gives the empty value the same list-item form as entries of vDbValue, with
        // user-input text "" attached.
        paramvalue = (DbValue) ValueListItemUtil.toValueListItem(paramvalue);
        ((EvalueatedValueListItem) paramvalue).setUserInput("", false, null, null);
        value = "";
        inValue = "";
      }
    }
    notifyReferers();
  }

  public void setBeColumn(int hasColumn) {
    isColumn = hasColumn;
  }

  public int getBeColumn() {
    return isColumn;
  }

  /**
   * True for every mode other than NORMAL; isColumnCal below gives the same answer for all the
   * defined mode constants.
   */
  public boolean isColumn() {
    return isColumn == 0 ? false : true; //true for group sort or import
  }

  public boolean isColumnCal() {
    return isColumn > 0;
  }

  /**
   * Sets the limit attribute of the ParamDesc object
   *
   * @param dbLimit              The new limit value
   * @param locale               The new limit value
   */
  public void setLimit(Vector dbLimit, Locale locale)
      throws InvalidParameterException {
    // Each non-empty string goes through createValue, which applies no format or limit check; null
    // or empty strings leave a null slot. A failure restores the old limits and throws, and
    // because info is reassigned, not appended, only the last failing text is reported. After
    // validation the value list is cleared, so values must be set again after limits change.
    // Example: Integer limits ["10","5"] build 10 and 5, checkLimits reports the minimum above the
    // maximum, and the old limits come back.
    boolean system = locale == null;
    int size = dbLimit.size();
    if (system) {
      locale = defaultLocale;
    }

    Vector backup = (Vector) vDbLimit.clone();

    vDbLimit.removeAllElements();
    String info = "";
    for (int i = 0; i < size; i++) {
      String limit = (String) dbLimit.elementAt(i);
      if (limit != null && limit.length() > 0) {
        try {
          DbValue dbval = createValue(limit, locale,!system);
          vDbLimit.addElement(dbval);
        }
        catch (InvalidParameterException e) {
          info = "\n\"" + limit + "\": " + e.getMessage();
        }
      }
      else {
        vDbLimit.addElement(null);
      }
    }
    
    if (info.length() > 0) {
      vDbLimit = backup;
      throw new InvalidParameterException(JResource.getMessage("FML_INVALIDLIMIT", info));
    }
    
    /**
     * validate limit
     */
    final int v=1;
    // JetOperation.checkLimits returns -1 when neither limit is set, which clears all limits, and v when the
    // minimum lies above the maximum, which restores the old ones and rejects the call.
    int result = JetOperation.checkLimits(v, vDbLimit);
    if(result==-1){ //no limit set
      vDbLimit = new Vector(6);
    }else if(result == v){
      vDbLimit = backup;
      throw new InvalidParameterException(JResource.getMessage("FML_INVALIDLIMIT", JResource.getMessage("FML_LIMITMATCH")));
    }
    
    vDbValue.removeAllElements();
  }

  /**
   * Sets the limit attribute of the ParamDesc object
   *
   * @param dbLimit              The new limit value
   * @param locale               The new limit value
   * @param position             The new limit value
   */
  public void setLimit(String dbLimit, Locale locale,
      int position)
      throws InvalidParameterException {
    // Replaces one slot, which must already exist because setElementAt does not grow the vector.
    // After an earlier call cleared every limit the vector is empty, so any position is out of
    // bounds.
    String info = "";
    Vector backup = (Vector) vDbLimit.clone();
    if (dbLimit.length() > 0) {
      try {
        vDbLimit.setElementAt(null, position);
        // The slot is set to null before parsing because parseValue runs checkLimit against
        // vDbLimit; otherwise the old bound in this same slot could reject its replacement.
        DbValue dbval = parseValue(dbLimit, locale, true);
        vDbLimit.setElementAt(dbval, position);
      }
      catch (InvalidParameterException e) {
        vDbLimit = backup;
        throw new InvalidParameterException("\"" + dbLimit + "\": " + e.getMessage());
      }
    }
    else {
      vDbLimit.setElementAt(null, position);
    }
    
    /**
     * validate limit
     */
    final int v=1;
    int result = JetOperation.checkLimits(v, vDbLimit);
    if(result==-1){ //no limit set
      vDbLimit = new Vector(6);
    }else if(result == v){
      vDbLimit = backup;
      throw new InvalidParameterException(JResource.getMessage("FML_INVALIDLIMIT", JResource.getMessage("FML_LIMITMATCH")));
    }
    
    vDbValue.removeAllElements();
  }

  /**
   * Decimal parsing to BigDecimal. With userText and a user format, only that pattern is tried.
   * Otherwise the locale number format is tried first and the currency format second. The whole
   * string must be consumed, so "12abc" is rejected and not read as 12.
   */
  private Number parseNumber(String value, Locale locale, boolean userText)
      throws InvalidParameterException {
    // With a user format, parsing runs only in user-text mode. Stored internal text always goes
    // through the locale branch.
    Object num = null;
    ParsePosition pos = new ParsePosition(0);

    if (userText && userFormat != "") {
      DecimalFormatSymbols decimal = new DecimalFormatSymbols(locale);
      DecimalFormat decimalFormat = new DecimalFormat(userFormat, decimal);
      decimalFormat.setParseBigDecimal(true);
      num = decimalFormat.parseObject(value, pos);
      if(pos.getIndex()!=value.length()){//avoid says "123.24" is valid for #0
        num = (BigDecimal)null;
      }
      if (num == null) {
        throw new InvalidParameterException(JResource.getMessage("FML_USERFORMAT", new Object[] {value, decimalFormat.toLocalizedPattern()}));
      }
    }
    else {
      // Example in en_US: "1,234.5" is consumed fully by the number format. "$1,234.50" stops the
      // number format at index 0, so the currency format is tried and reads it as 1234.50.
      DecimalFormat dFormat = (DecimalFormat) DecimalFormat.getNumberInstance(locale);
      DecimalFormat cFormat = (DecimalFormat) DecimalFormat.getCurrencyInstance(locale);
      dFormat.setParseBigDecimal(true);
      cFormat.setParseBigDecimal(true);
      pos = new ParsePosition(0);
      num = dFormat.parse(value, pos);
      if (pos.getIndex() != value.length()) {
        pos = new ParsePosition(0);
        num = cFormat.parse(value, pos);
        if (pos.getIndex() != value.length()) {
          num = (BigDecimal) null;
        }
      }
      if (num == null) {
        Object[] args = { value, dFormat.toLocalizedPattern(), cFormat.toLocalizedPattern() };
        throw new InvalidParameterException(JResource.getMessage("FML_VALIDFORMAT", args));
      }

    }

    return (Number) num;
  }

  /**
   * Returns whatever DecimalFormat yields, Long or Double. createValue keeps only longValue(), so
   * any fractional part accepted by a user pattern is truncated there.
   */
  private Number parseInteger(String value, Locale locale, boolean userText)
      throws InvalidParameterException {
    ParsePosition pos = new ParsePosition(0);
    Object num = null;

    if (userText && userFormat != "") {
      DecimalFormatSymbols decimal = new DecimalFormatSymbols(locale);
      DecimalFormat decimalFormat = new DecimalFormat(userFormat, decimal);
      num = decimalFormat.parseObject(value, pos);
      if(pos.getIndex()!=value.length()){//avoid says "123.24" is valid for #0
        num = (Long)null;
      }
      if (num == null) {
        throw new InvalidParameterException(JResource.getMessage("FML_USERFORMAT", new Object[] {value, decimalFormat.toLocalizedPattern()}));
      }
    }
    else {
      DecimalFormat format = (DecimalFormat) DecimalFormat.getNumberInstance(locale);
      ParsePosition ppos = new ParsePosition(0);
      // Integer-only parsing stops at the decimal separator, so in en_US "12.5" stops at index 2
      // of 4 and is rejected by the full-length check below.
      format.setParseIntegerOnly(true);
      num = format.parse(value, ppos);
      if (ppos.getIndex() != value.length()) {
        num = (Long) null;
      }

      if (num == null) {
        DecimalFormatSymbols dss = format.getDecimalFormatSymbols();
        // The hint patterns are built from the locale's digit and grouping characters; in en_US
        // they read "#,###" and "#####".
        String[] args = { value, dss.getDigit() + "" + dss.getGroupingSeparator() + "" + dss.getDigit() + "" + dss.getDigit() + "" + dss.getDigit() + "", new String(new char[] { dss.getDigit(), dss.getDigit(), dss.getDigit(), dss.getDigit(), dss.getDigit() }) };
        throw new InvalidParameterException(JResource.getMessage("FML_VALIDFORMAT", args));
      }
    }

    return (Number) num;
  }

  /**
   * Without a user format this uses the locale number format without BigDecimal parsing, so the
   * result is a Long or a Double, and createValue keeps doubleValue().
   */
  private Number parseNumeric(String value, Locale locale, boolean userText)
      throws InvalidParameterException {
    ParsePosition pos = new ParsePosition(0);
    Object num = null;

    if (userText && userFormat != "") {
      DecimalFormatSymbols decimal = new DecimalFormatSymbols(locale);
      DecimalFormat decimalFormat = new DecimalFormat(userFormat, decimal);
      num = decimalFormat.parseObject(value, pos);
      if (pos.getIndex() != value.length()) {
        num = (Double) null;
      }
      if (num == null) {
        throw new InvalidParameterException(JResource.getMessage("FML_USERFORMAT", new Object[] {value, decimalFormat.toLocalizedPattern()}));
      }
    }
    else {
      pos = new ParsePosition(0);
      DecimalFormat format = (DecimalFormat) DecimalFormat.getNumberInstance(locale);
      num = format.parse(value, pos);
      if (pos.getIndex() != value.length()) {
        num = (Double) null;
      }
      if (num == null) {
        throw new InvalidParameterException(JResource.getMessage("FML_VALIDFML", new Object[] {value, format.toLocalizedPattern()}));
      }
    }

    return (Number) num;
  }

  /**
   * Splits a boolean format "true/false" into its two literals.
   */
  private String[] splitFormat(String format) {
    // Splits at the first "/" only. "Yes/No" gives "Yes" and "No", "a/b/c" gives "a" and "b/c",
    // and a format with no "/" keeps "false" as the false literal.
    int index = format.indexOf("/");
    String trueFmt = null;
    String falseFmt = null;
    if (index != -1) {
      trueFmt = format.substring(0, index);
      falseFmt = format.substring(index + 1);
    }
    else {
      trueFmt = format;
      falseFmt = "false";
    }
    return new String[] {trueFmt, falseFmt};
  }

  /**
   * Gets the literal attribute of the ParamDesc object
   *
   * @return TRUE or FALSE if the value matches one of the literals, null otherwise
   */
  private Boolean matchLiteral(String value, String[] bTFmts,
      String[] bFFmts) {
    // Matching ignores case, and the true list is searched first, so a literal that appears in
    // both lists reads as true.
    for (int i = 0; i < bTFmts.length; i++) {
      if (value.equalsIgnoreCase(bTFmts[i])) {
        return new Boolean(true);
      }
    }

    for (int i = 0; i < bFFmts.length; i++) {
      if (value.equalsIgnoreCase(bFFmts[i])) {
        return new Boolean(false);
      }
    }
    return null;
  }

  /**
   * @return String[][]
   */
  public String[][] getBooleanLiteral(){
    // Pairs each word with its numeric form, as [[trueWord,"1"],[falseWord,"0"]], the same
    // literals parseBooleanValue accepts for user text.
    String bTFmt = null;
    String bFFmt = null;

    if (userFormat == "") {
      bTFmt = "true";
      bFFmt = "false";
    }
    else {
      String[] fmts = splitFormat(userFormat);
      bTFmt = fmts[0];
      bFFmt = fmts[1];
    }
    return new String[][] { {bTFmt, "1"},{bFFmt, "0"} }; 
  }
  
  /**
   * Accepts the active true or false word, or "1" and "0", ignoring case; in system mode only
   * "true", "false", "1" and "0" count. The error text is chosen by whether userFormat is set, not
   * by userText, so a system-mode failure with a user format lists the user literals.
   */
  private boolean parseBooleanValue(String value, Locale locale, boolean userText)
      throws InvalidParameterException {
    String bTFmt = null;
    String bFFmt = null;

    if (userText && userFormat != "") {
      String[] fmts = splitFormat(userFormat);
      bTFmt = fmts[0];
      bFFmt = fmts[1];
    }
    else {
      bTFmt = "true";
      bFFmt = "false";
    }

    Boolean val = matchLiteral(value, new String[] {bTFmt,"1"} , new String[] {bFFmt,"0"});

    if (val != null) {
      return val.booleanValue();
    }

    if (userFormat == "") {
      throw new InvalidParameterException(JResource.getMessage("FML_VALIDFORMAT", new String[] {value, "true", "false"}));
    }
    else {
      throw new InvalidParameterException(JResource.getMessage("FML_USERFORMAT", new Object[] {value, "TRUE = \"" + bTFmt + "\" , FALSE = \"" + bFFmt + "\""}));
    }
  }

  /**
   * Runs for every type, not only strings, and returns the input unchanged or throws. The pattern
   * check is skipped only in column mode with no stringFormat, or for empty input when
   * isStringNull is true; otherwise StringFormatCheck decides.
   */
  private String checkFormat(String value)
      throws InvalidParameterException {

    if (stringFormat == null || stringFormat.length() == 0) {
      if (isColumn()) {		//column calculate
        return value;
      }
    }
    if (!isStringNull || (!value.equals("") && value != "")) {
      if (StringFormatCheck.checkString(stringFormat, value)) {
        return value;
      }
      else {
        String info = JResource.getMessage("FML_USERFORMAT", new Object[] {value, stringFormat});
        JRLog.error(1, new InvalidParameterException(info));
        throw new InvalidParameterException(info);
      }
    }
    else {
      return value;
    }
  }

  /**
   * Parses date/time text. With userText and a user format, only that pattern is used. Otherwise the
   * locale styles of the kind are tried in order, ending with the fixed internal pattern, and the
   * first full match wins. All formats are strict and ignore zone names.
   */
  private Date parseDateValue(String value,
      int dataType, Locale locale, boolean userText)
      throws InvalidParameterException {

    // Callers pass only codes 6, 7 or 8; no other code fills the formats array in the fallback
    // branch.
    Date date = null;
    if (userText && userFormat != "") {
      ParsePosition pos = new ParsePosition(0);
      DateFormatSymbols s = new DateFormatSymbols(locale);
      SimpleDateFormat simple = new SimpleDateFormat(userFormat, s);

      date = (Date) simple.parseObject(value, pos);
      if (date != null && pos.getIndex() != value.length()) {
        date = null;
      }
      if (date == null) {
        String info = JResource.getMessage("FML_USERFORMAT", new Object[] {value, simple.toLocalizedPattern()});
        JRLog.error(1, new InvalidParameterException(info));
        throw new InvalidParameterException(info);
      }
    }
    else {
      SimpleDateFormat[] formats = null;
      switch (dataType) {
        case 6:

          formats = new SimpleDateFormat[5];

          formats[0] = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, locale);
          formats[1] = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
          formats[2] = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.LONG, locale);
          formats[3] = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.FULL, locale);
          formats[4] = new SimpleDateFormat(DATEFMT, defaultLocale);

          break;
        case 7:

          formats = new SimpleDateFormat[4];

          formats[0] = (SimpleDateFormat) DateFormat.getTimeInstance(DateFormat.SHORT, locale);
          formats[1] = (SimpleDateFormat) DateFormat.getTimeInstance(DateFormat.MEDIUM, locale);
          formats[2] = (SimpleDateFormat) DateFormat.getTimeInstance(DateFormat.LONG, locale);
          formats[3] = (SimpleDateFormat) DateFormat.getTimeInstance(DateFormat.FULL, locale);

          break;
        case 8:

          formats = new SimpleDateFormat[17];

          formats[0] = (SimpleDateFormat) DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, locale);
          formats[1] = (SimpleDateFormat) DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM, locale);
          formats[2] = (SimpleDateFormat) DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.LONG, locale);
          formats[3] = (SimpleDateFormat) DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.FULL, locale);
          formats[4] = (SimpleDateFormat) DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, locale);
          formats[5] = (SimpleDateFormat) DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, locale);
          formats[6] = (SimpleDateFormat) DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.LONG, locale);
          formats[7] = (SimpleDateFormat) DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.FULL, locale);
          formats[8] = (SimpleDateFormat) DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT, locale);
          formats[9] = (SimpleDateFormat) DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.MEDIUM, locale);
          formats[10] = (SimpleDateFormat) DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG, locale);
          formats[11] = (SimpleDateFormat) DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.FULL, locale);
          formats[12] = (SimpleDateFormat) DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.SHORT, locale);
          formats[13] = (SimpleDateFormat) DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.MEDIUM, locale);
          formats[14] = (SimpleDateFormat) DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.LONG, locale);
          formats[15] = (SimpleDateFormat) DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL, locale);
          formats[16] = new SimpleDateFormat(DATETIMEFMT, defaultLocale);

          // This branch is reached with userText true only when userFormat is empty. In that case
          // the internal datetime pattern is read in the default zone instead of GMT.
          if (!userText) {
            formats[16].setTimeZone(TimeZone.getTimeZone("GMT"));
          }

          break;
      }

      for (int i = 0; date == null && i < formats.length; i++) {
        String ptn = formats[i].toLocalizedPattern();
        
        // re-encode the pattern when a non-default encoding is set
        if (!encoding.equals(defaultEncoding)) {
          try {
            String newPtn = new String(ptn.getBytes(encoding));
            formats[i].applyLocalizedPattern(newPtn);
          }
          catch (UnsupportedEncodingException ue) {//ignore it
            JRLog.trace(4, ue.getMessage(), ue);
          }
        }

        // Strict parsing rejects out-of-range fields, such as day 31 in a 30-day month, instead of
        // rolling them into the next month.
        formats[i].setLenient(false);
        
        DateFormatSymbols symbols = formats[i].getDateFormatSymbols();
        symbols.setZoneStrings(new String[0][0]);
        formats[i].setDateFormatSymbols(symbols);
        
        ParsePosition pos = new ParsePosition(0);
        // createValue has already trimmed non-String input, so trim does not change the text and
        // the full-length comparison matches what was parsed.
        date = formats[i].parse(value.trim(), pos);
        if (date != null && pos.getIndex() != value.length()) {
          date = null;
        }
      }

      // The error names the parameter and locale and lists every pattern tried, then the formatter
      // slots are released.
      if (date == null) {
        String str = JResource.getMessage("FML_VALIDFML1", new String[] {value});
        StringBuffer sb = new StringBuffer();
        sb.append("Parameter: ").append(name);
        sb.append("; locale: ").append(locale);
        sb.append("\n").append(str);

        for (int i = 0; i < formats.length; i++) {
          sb.append("\n    ").append(formats[i].toLocalizedPattern());
        }
        clearFormats(formats);
        str = sb.toString();
        JRLog.error(1, str, new InvalidParameterException(str));
        throw new InvalidParameterException(str);
      }

      //clear memory
      clearFormats(formats);
    }

    JRLog.trace(6, "Parse Date Time Parameter with Format" + "\n" +
        "Value: " + value + "\n" +
        "DataType: " + dataType + "\n" +
        "Locale: " + locale + "\n" +
        "Return: " + date);

    return date;
  }

  /**
   * Only sets the array slots to null so the formatters can be collected; it does not reset them.
   */
  private void clearFormats(SimpleDateFormat[] formats) {
    for (int i = 0; i < formats.length; i++) {
      formats[i] = null;
    }
  }

  /**
   * Empties the limits and the value list; paramvalue, the texts and the show values are left as
   * they are.
   */
  public void clearMem() {
    vDbLimit.removeAllElements();
    vDbValue.removeAllElements();
  }

  private DbValue createValue(String value, Locale locale, boolean userText)
      throws InvalidParameterException {
    // Multiple-value codes 12 to 19 are mapped back to their element codes 1 to 8. Every type
    // except String is trimmed, and for non-String types empty text becomes a null-flagged value.
    // No format or limit check happens here; parseValue adds those.
    int dataType = parameter.type;
    if(DataTypeDef.isArray(dataType)) {
      dataType = dataType - 11;
    }
    
    if(dataType!=5) {
      value = value.trim();
    }
    DbValue newValue = null;
    switch (dataType) {
      case 1:
        newValue = new DbBigInt(desc);
        if (value.equals("")) {
          newValue.bNull = true;
        }
        else {
          ((DbBigInt) newValue).value = parseInteger(value, locale, userText).longValue();

          newValue.bNull = false;
        }

        break;
      case 2:
        newValue = new DbDouble(desc);
        if (value.equals("")) {
          newValue.bNull = true;
        }
        else {
          ((DbDouble) newValue).value = parseNumeric(value, locale, userText).doubleValue();

          newValue.bNull = false;
        }

        break;
      case 3:
        newValue = new DbDecimal(desc);
        if (value.equals("")) {
          newValue.bNull = true;
        }
        else {
          ((DbDecimal) newValue).value = (BigDecimal) parseNumber(value, locale, userText);

          newValue.bNull = false;
        }

        break;
      case 4:
        newValue = new DbBit(desc);
        if (value.equals("")) {
          newValue.bNull = true;
        }
        else {
          ((DbBit) newValue).value = parseBooleanValue(value, locale, userText);

          newValue.bNull = false;
        }

        break;
      case 5:
        newValue = new DbChar(desc);

        ((DbChar) newValue).value = value;

        if (isStringNull && value.equals("")) {
          newValue.bNull = true;
        }
        else {
          newValue.bNull = false;
        }
        break;
      case 6:
          newValue = new DbDate(desc);
        if (value.equals("")) {
          newValue.bNull = true;
        }
        else {
          Date date = null;
          // In system mode the internal forms are tried first, DATEFMT and then the JDBC
          // "yyyy-[m]m-[d]d" form of java.sql.Date.valueOf. User text skips both and goes straight
          // to parseDateValue, which uses the user pattern when one is set.
          if (!userText) {
            try {
              SimpleDateFormat sFormat = new SimpleDateFormat(DATEFMT);
              DateFormatSymbols symbols = sFormat.getDateFormatSymbols();
              symbols.setZoneStrings(new String[0][0]);
              sFormat.setDateFormatSymbols(symbols);
              date = sFormat.parse(value);
            }
            catch (Exception exc) {
              date = null;
            }
            
            if (date == null) {
              try {
                date = java.sql.Date.valueOf(value);
              }
              catch (IllegalArgumentException iae) {
                date = null;
              }
            }
          }

          if (date == null) {
            date = parseDateValue(value, dataType, locale, userText);
          }

          ((DbDate)newValue).value = date.getTime();

          newValue.bNull = false;
        }

        break;
      case 7:

        if(newValue==null){
          newValue = new DbTime(desc);

        }

        if (value.equals("")) {
          newValue.bNull = true;
        }
        else {
          Time tt = null;
          if (!userText) {
            try {
              // Time.valueOf reads the JDBC "hh:mm:ss" form, such as "13:05:00", which is what
              // valueToString writes for times.
              tt = Time.valueOf(value);
            }
            catch (Exception e) {
              JRLog.trace(6, "Parse Time Parameter" + "\n" +
                  value + "\n" + e.getMessage());
              tt = null;
            }
          }

          if (tt == null) {
            tt = new Time(parseDateValue(value, dataType, locale, userText).getTime());
          }

          ((DbTime) newValue).value = tt.getTime();
          newValue.bNull = false;
        }

        break;
      case 8:

        if(newValue==null){
          newValue = new DbTimestamp(desc);

        }

        if (value.equals("")) {
          newValue.bNull = true;
        }
        else {
          Timestamp tt = null;
          if (!userText) {
            try {
              SimpleDateFormat sFormat =
                  new SimpleDateFormat(DATETIMEFMT);
              // GMT matches the zone valueToString uses for DATETIMEFMT, so stored text reads back
              // to the same instant on any server.
              sFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
              tt = new Timestamp(sFormat.parse(value).getTime());
            }
            catch (Exception e) {
              JRLog.trace(6, "Parse Time Parameter" + "\n" +
                  value + "\n" + e.getMessage());
              tt = null;
            }
          }

          if (tt == null) {
            tt = new Timestamp(parseDateValue(value, dataType, locale,userText).getTime());

          }

          ((DbTimestamp) newValue).set(tt);
        }

        break;
      default:

        // The message shows the type name; applyTypeInfo leaves code 0 for names it does not know,
        // which lands here.
        throw new InvalidParameterException("Invalid parameter type " + type + "!");
    }

    return newValue;
  }

  /**
   * The validating entry point: the format check, then parsing, then the limit check. Null-flagged
   * results skip the limits, so empty input never breaks them. userText selects the user pattern
   * and the internal forms, and parseInternalValue calls this with userText false.
   */
  public DbValue parseValue(String input, Locale locale, boolean userText)
      throws InvalidParameterException {

    input = checkFormat(input);
   
    DbValue newValue = createValue(input, locale, userText);
    boolean isNull = newValue.isNull();
    if (!isNull) {
      checkLimit(newValue, locale);
    }

    return newValue;
  }

  private void checkLimit(DbValue newValue, Locale locale)
      throws InvalidParameterException {

    // A result of 0 means within the limits. -1 reports the minimum in slot 0 as broken, and any
    // other non-zero result reports the maximum in slot 1; the bound is shown in the caller's
    // locale.
    int limitResult = JetOperation.Operation(operation, vDbLimit, newValue);

    if (limitResult != 0) {
      String limit = "";
      if (limitResult == -1) {
        limit = getDisplayValue((DbValue) vDbLimit.elementAt(0), locale);
        limit = JResource.getMessage("FML_CMPMIN", limit);
      }
      else {
        limit = getDisplayValue((DbValue) vDbLimit.elementAt(1), locale);
        limit = JResource.getMessage("FML_CMPMAX", limit);
      }

      limit = JResource.getMessage("FML_CMPBEYOND", limit);
      throw new InvalidParameterException(limit);
    }
  }

  /**
   * An unknown name is logged and leaves code 0, from which desc is still built. desc always comes
   * from the base code, so array elements share the element descriptor. The +11 added for multiple
   * parameters appears only in the symbol information, which is why isMultipleValue must be set
   * before this runs.
   */
  private void applyTypeInfo(String ptype) {
    int dataType = 0;
    if (ptype.equalsIgnoreCase(TYPE_INTEGER)) {
      dataType = 1;
    }
    else if (ptype.equalsIgnoreCase(TYPE_NUMBER)) {
      dataType = 2;
    }
    else if (ptype.equalsIgnoreCase(TYPE_STRING)) {
      dataType = 5;
    }
    else if (ptype.equalsIgnoreCase(TYPE_CURRENCY)) {
      dataType = 3;
    }
    else if (ptype.equalsIgnoreCase(TYPE_BOOLEAN)) {
      dataType = 4;
    }
    else if (ptype.equalsIgnoreCase(TYPE_DATE)) {
      dataType = 6;
    }
    else if (ptype.equalsIgnoreCase(TYPE_TIME)) {
      dataType = 7;
    }
    else if (ptype.equalsIgnoreCase(TYPE_DATETIME)) {
      dataType = 8;
    }
    else if (ptype.equalsIgnoreCase(TYPE_PARAMETER)) {
      dataType = 5;
    }
    else{
      JRLog.error(2,
            "Invalid parameter type " + ptype + "!");
    }

    type = ptype;

    desc = DataType.toDbColDesc(dataType, -1, -1);

    if(isMultipleValue) {
      dataType += 11;
    }

    parameter.setInfo(name, null, dataType, -1, 7, -1, true);

  }
  
  /**
   * Gets the default attribute of the ParamDesc object
   *
   * @return The default value
   */
  public String getDefaultValue() {
    // Loads a bound list first, then returns the internal text of the entry at index, or of the
    // last entry when index is -1. An empty list or a null entry gives "".
    loadValueList();
    String defVal = "";
    if (vDbValue.size() > 0) {
      DbValue value = null;
      if (index == -1) {
        value = (DbValue) vDbValue.lastElement();
      }
      else {
        value = (DbValue) vDbValue.elementAt(index);
      }

      if (value != null) {
        defVal = valueToString(value);
      }
    }
    return defVal;
  }

  /**
   * Writes the locale-free internal form that parseValue with userText false reads back. Dates use
   * "yyyy-MM-dd z", times use "HH:mm:ss" and datetimes use "yyyy-MM-dd HH:mm:ss.SSS" in GMT.
   * Numbers use the default-locale format, so grouping separators are included.
   */
  private String valueToString(DbValue value) {
    // Dispatches on the value's own SQL type, not on the parameter code. Numbers use
    // default-locale grouping: in en_US 1234567 becomes "1,234,567", which the system-mode integer
    // parse reads back. Currency becomes "$1,234.50", which parseNumber reads through its currency
    // fallback. Booleans become "TRUE" and "FALSE", which parseBooleanValue matches ignoring case.
    // Null or null-flagged values give "".
    String result = "";
    if (value != null && !value.isNull()) {
      switch (DataTypeDef.SqlToFml(value.getSqlType(), value
          .isCurrency())) {
        case 1:
          result = new String(
            NumberFormat.getNumberInstance(
              defaultLocale).format(((DbNumber) value).longValue()));
          break;
        case 2:
          result = new String(
            NumberFormat.getNumberInstance(
              defaultLocale).format(((DbNumber) value).doubleValue()));
          break;
        case 3:
          result = new String(
            NumberFormat.getCurrencyInstance(
              defaultLocale).format(((DbDecimal) value).value));
          break;
        case 4:
          result = new String(((DbBit) value).value ? "TRUE" : "FALSE");
          break;
        case 5:
          result = ((DbChar) value).value;
          break;
        case 6:
            SimpleDateFormat sFormat = new SimpleDateFormat(DATEFMT);
            DateFormatSymbols symbols = sFormat.getDateFormatSymbols();
            symbols.setZoneStrings(new String[0][0]);
            sFormat.setDateFormatSymbols(symbols);

          //yyyy-MM-dd z
          result = sFormat.format(((DbDate) value).getDate());

          break;
        case 7:
          result = new java.sql.Time(((DbTime) value).value).toString();

          break;
        case 8:
          //yyyy-MM-dd HH:mm:ss.SSS

            SimpleDateFormat sFormat2 = new SimpleDateFormat(DATETIMEFMT);

          sFormat2.setTimeZone(TimeZone.getTimeZone("GMT"));
          result = sFormat2.format(((DbTimestamp) value).toUtilDate());

          break;
        default:
          JRLog.error(2,
              value + " Unknow parameter type!");
          break;
      }
    }
    return result;
  }

  public String getDisplayValue(DbValue value, Locale locale) {
    
    // Multiple values must go through getMultiDisplayValue; an fArray is logged and gives null.
    if(value instanceof fArray) {
      JRLog.error(3,"Do not call getDisplayValue(...) on a multipl"
                    +"e value parameter: "+name+". Please call getMultiDisplayValue(....).");
      return null;
    }
    
    int dataType = parameter.type;
    
    
    // Unlike valueToString, this switches on the parameter code, so a value of another class is
    // cast to the parameter's class.
    if(DataTypeDef.isArray(dataType)) {
      dataType = dataType - 11;
    }
    
    String result = "";
    if (value != null && !value.isNull()) {
      switch (dataType) {
        case 1:
          // A user pattern is built without explicit symbols, so it formats with the default
          // locale's symbols whatever locale is passed; only the fallback formats use locale.
          result = (userFormat != "") ?
              (new DecimalFormat(userFormat)).format(new Long(((DbNumber) value).longValue())) :
              NumberFormat.getNumberInstance(locale).format(((DbNumber) value).longValue());
          break;
        case 2:
          if (userFormat != "") {
            Double num = new Double(((DbNumber) value).doubleValue());
            result = (new DecimalFormat(userFormat)).format(num);
          }
          else {
            result = NumberFormat.getNumberInstance(locale).format(((DbNumber) value).doubleValue());
          }
          break;
        case 3:
          BigDecimal number = ((DbDecimal) value).value;
          if (userFormat != "") {
            result = (new DecimalFormat(userFormat)).format(number);
          }
          else {
            result = NumberFormat.getCurrencyInstance(locale).format(number);
          }
          break;
        case 4:
          if (userFormat == "") {
            result = value.toString();
          }
          else {
            String[] bFmts = splitFormat(userFormat);
            result = ((DbBit) value).value ? bFmts[0] : bFmts[1];
          }
          break;
        case 5:
          result = ((DbChar) value).value;
          break;
        case 6:
          SimpleDateFormat sFormat;
          if (userFormat != "") {
            sFormat = new SimpleDateFormat(userFormat, locale);
          }
          else {
            sFormat = (SimpleDateFormat)
                SimpleDateFormat.getDateInstance(DateFormat.LONG, locale);

          }

            DateFormatSymbols symbols = sFormat.getDateFormatSymbols();
            symbols.setZoneStrings(new String[0][0]);
            sFormat.setDateFormatSymbols(symbols);

            // Dates and datetimes are shown in the server's default zone, while the internal
            // datetime text is kept in GMT.
            sFormat.setTimeZone(TimeZone.getDefault());
            result = sFormat.format(new Date(((DbDate) value).value));
            break;
        case 7:
          result = (userFormat != "") ?
              (new SimpleDateFormat(userFormat, locale)).format(new Date(((DbTime) value).value)) :
              (DateFormat.getTimeInstance(DateFormat.MEDIUM, locale)).format(new Date(((DbTime) value).value));
          break;
        case 8:
          SimpleDateFormat format;
          java.util.Date date = ((DbTimestamp) value).toUtilDate();

          if (userFormat != "") {
            format = new SimpleDateFormat(userFormat, locale);
            format.setTimeZone(TimeZone.getDefault());
            result = format.format(date);
          }
          else {
            DateFormat df = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.MEDIUM, locale);
            df.setTimeZone(TimeZone.getDefault());
            result = df.format(date);
          }
          break;
        default:
          result = value.toString();
          break;
      }
    }

    return result;
  }

  /**
   * Gets the display values of the ParamDesc object
   *
   * @param locale  the locale used to format the values
   * @return        The display values
   */
  public Vector getDisplayValues(Locale locale) {
    // One display string per list entry, in list order, after loading a bound list.
    loadValueList();
    int num = vDbValue.size();
    Vector result = new Vector(num);
    for (int i = 0; i < num; i++) {
      result.addElement(getDisplayValue((DbValue) vDbValue.elementAt(i), locale));
    }

    return result;
  }

  /**
   * True until a bound list loads successfully or setValues completes. notifyReferers and
   * setColumn set it back to true, so the next read fetches the list again.
   */
  private boolean needLoadValueList = true;

  /**
   * Sets the needLoadValueList attribute of the ParamDesc object
   *
   * @param fLoad  The new needLoadValueList value
   */
  private void setNeedLoadValueList(boolean fLoad) {

    needLoadValueList = fLoad;
  }

  /**
   * Gets the needLoadValueList attribute of the ParamDesc object
   *
   * @return The needLoadValueList value
   */
  public boolean needLoadValueList() {
    return needLoadValueList;
  }

  /**
   * Gets the bindColumn attribute of the ParamDesc object
   *
   * @return The bindColumn value
   */
  public boolean isBindColumn(){
    // Bound when a column name is set or when the definition's bind column names a query.
    BindColumn bindCol = def.getBindColumn();
    return ((column!=null && column.length()>0) ||
            (bindCol!=null && bindCol.getQueryName()!=null && bindCol.getQueryName().length()>0))? true:false;
  }

  /**
   * Loads the bound value list once, if the parameter is bound to a column.
   */
  private void loadValueList() {
    // Does nothing for unbound parameters. When rt.loadValueList returns false the flag stays set,
    // so the next access tries again. Exceptions are logged and swallowed, so callers carry on
    // with the current list.
    if (!isBindColumn()) {
      return;
    }
    if (needLoadValueList) {
      try {

        if (rt.loadValueList()) {

          needLoadValueList = false;
        }

      }
      catch (Exception exc) {
        JRLog.error(2, "Met exception when loading parameter value list: ", exc);
      }
    }

  }

  /**
   * Gets the values attribute of the ParamDesc object
   *
   * @return The values value
   */
  public Vector getValues() {
    // Internal texts of every entry, after loading a bound list; equals and isSimilar compare
    // these strings.
    JRLog.trace(7, "getValues()/" + this.hashCode() + ";needLoad: "
        + needLoadValueList, new CallTrace());
    loadValueList();

    int num = vDbValue.size();
    Vector result = new Vector(num);
    for (int i = 0; i < num; i++) {
      result.addElement(valueToString((DbValue) vDbValue.elementAt(i)));
    }

    return result;
  }

  /**
   * Gets the values attribute of the ParamDesc object
   *
   * @return The values value
   */
  public Vector getValues(Locale locale) {
    // Returns the list-item objects themselves, not strings. Each non-expression item gets its
    // user-input text set to the display text, or to the internal text when locale is null;
    // expression items keep their expression text.
    loadValueList();

    int num = vDbValue.size();
    Vector result = new Vector( num );
    for (Iterator it = vDbValue.iterator(); it.hasNext(); ) {
      Object item = it.next();
      if(!isExpressionItem(item)) {
        item = ValueListItemUtil.toValueListItem((DbValue)item);
        String displayValue = null;
        if( null== locale){
          displayValue = valueToString( (DbValue)item );
        }else{
          displayValue = getDisplayValue((DbValue)item, locale);
        }
        ((EvalueatedValueListItem)item).setUserInput(displayValue, false, null, null);
      }
      result.addElement(item);
    }

    return result;
  }

  public boolean isValuesNotEmpty() {
    return vDbValue.size() > 0;
  }

  /**
   * Gets the type attribute of the ParamDesc object
   *
   * @return The type value
   */
  public String getType() {
    return type;
  }

  /**
   * Gets the name attribute of the ParamDesc object
   *
   * @return The name value
   */
  public String getName() {
    return name;
  }

  /**
   * Gets the prompt attribute of the ParamDesc object
   *
   * @return The prompt value
   */
  public String getPrompt() {
    return promptText;
  }

  /**
   * Gets the limit attribute of the ParamDesc object
   *
   * @return The limit value
   */
  public Vector getLimit() {
    // Formats each slot with toColumnString, which drops grouping commas, so a limit of 1,000
    // appears as "1000" and a null slot as "".
    Vector limit = vDbLimit;

    int num = limit.size();
    Vector result = new Vector(num);

    for (int i = 0; i < num; i++) {
      result.addElement(toColumnString((DbValue) limit.elementAt(i)));
    }
    return result;
  }

  /**
   * Gets the display limit of the ParamDesc object
   *
   * @return The display limit value
   */
  public Vector getDisplayLimit(Locale locale) {
    Vector limit = vDbLimit;

    int num = limit.size();
    Vector result = new Vector(num);

    for (int i = 0; i < num; i++) {
      result.addElement(getDisplayValue((DbValue) limit.elementAt(i), locale));
    }

    return result;
  }

  /**
   * Gets the format attribute of the ParamDesc object
   *
   * @return The format value
   */
  public String getFormat() {
    return userFormat;
  }

  /**
   * Pattern of the default display format for the date and time codes, single or multiple; other
   * types give null.
   */
  public String getDefaultDateFormat(Locale locale) {
    SimpleDateFormat sFormat = null;
    switch (parameter.type) {
      case 6:
      case 17:
        sFormat = (SimpleDateFormat) SimpleDateFormat.getDateInstance(DateFormat.LONG, locale);
        break;
      case 7:
      case 18:
        sFormat = (SimpleDateFormat) SimpleDateFormat.getTimeInstance(DateFormat.MEDIUM, locale);
        break;
      case 8:
      case 19:
        sFormat = (SimpleDateFormat) SimpleDateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.MEDIUM, locale);
        break;
    }

    if (sFormat == null) {
      return null;
    }
    else {
      return sFormat.toPattern();
    }
  }

  /**
   * Gets the index attribute of the ParamDesc object
   *
   * @return The index value
   */
  public int getDefaultIndex() {
    return index;
  }

  /**
   * Gets the operation attribute of the ParamDesc object
   *
   * @return The operation value
   */
  public int getOperation() {
    return operation;
  }

  /**
   * Sets the format attribute of the ParamDesc object
   *
   * @param format  The new format value
   */
  public void setFormat(String format) {
    // An empty argument is replaced by the literal "" so the reference comparisons elsewhere keep
    // seeing an unset format; a null argument throws.
    this.userFormat = (format.length() > 0) ? format : "";
  }

  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    // After default deserialization an empty userFormat is a separate String object, which the !=
    // "" tests would treat as a real format; putting the literal back restores the unset meaning.
    in.defaultReadObject();
    if ("".equals(userFormat)) {
      userFormat = "";
    }
  }

  /**
   * Sets the prompt attribute of the ParamDesc object
   *
   * @param prompt  The new prompt value
   */
  public void setPrompt(String prompt) {
    promptText = prompt;
  }

  /**
   * Only UserInput objects can be expressions; plain DbValues always count as literal values.
   */
  private boolean isExpressionItem(Object item) {
    boolean isExp = false;
    if(item instanceof UserInput) {
      isExp = ((UserInput)item).isExpression();
    }
    return isExp;
  }

  /**
   * Sets the values attribute of the ParamDesc object
   *
   * @param values               The new values value
   * @param locale               The new values value
   */
  public void setValues(Vector values, Locale locale)
      throws InvalidParameterException {
    // A bound parameter's list is replaced outright, so it is emptied first along with the
    // recorded failures. Plain objects are wrapped as non-expression input. Expressions are
    // evaluated now, with the current time as baseline, while literals go through parseValue, so
    // format and limits apply. In system mode the recorded user text becomes the default-locale
    // display text.
    if(isBindColumn()) {
      removeIndex.clear();
      vDbValue.clear();
    }

    final int size = values.size();
    int vsize = vDbValue.size();
    boolean system = locale == null;
    if (system) {
      locale = defaultLocale;
    }

    String info = "";
    for (int i = 0; i < size; i++) {
      String str = null;
      Object item = values.elementAt(i);
      if (item != null) {
        UserInput input = null;
        if(item instanceof UserInput) {
          input = (UserInput)item;
        }else{
          input = new UnevaluatedValueListItem(item.toString(), false, null, null);//do not interpret the value as expression.
        }

        try {
          str = input.getUserInput(); 
          
          final DbValue newValue;
          if(input.isExpression()) {
            FormulaContainerImpl container = new FormulaContainerImpl();
            ExternalInfoProviderImpl infoProvider = new ExternalInfoProviderImpl(input, new Timestamp(System.currentTimeMillis()));
            newValue = (DbValue)ValueListItemUtil.toValueListItem(input, type, container, infoProvider);
          }else{
            DbValue dbval = parseValue(str, locale, !system);
            newValue = (DbValue)ValueListItemUtil.toValueListItem(dbval); // to EvaluateValueListItem instance;
            if (system) {
              input = new UnevaluatedValueListItem(getDisplayValue(newValue, defaultLocale), false, null, null);
            }
          }
          ((EvalueatedValueListItem)newValue).setUserInput(input.getUserInput(), input.isExpression(), input.getExpressionName(), input.getSelectedDate());
          
          // Input position i overwrites slot i of the old list. Beyond the old size an entry is
          // appended, unless an equal one already exists, outside PSEUDO mode. Example with an
          // empty list and input "1","1","2": the result is [1,2].
          if (i < vsize) {
            vDbValue.setElementAt(newValue, i);
          }
          else if (isColumn == PSEUDO) { //pseudo column: duplicates are kept
            vDbValue.addElement(newValue);
          }
          else if (!vDbValue.contains(newValue)) { //ensure there is not duplicate element
              vDbValue.addElement(newValue);
          }
        }
        catch (Exception e) {
          // A failing entry is recorded and the loop goes on, so later entries are still stored
          // before the collected messages are thrown.
          removeIndex.addElement(new Integer(i));
          info += "\n\"" + str + "\": " + e.getMessage();
        }
      }
      else {
        removeIndex.addElement(new Integer(i));
      }
    }

    //deletion
    if (isColumn != PSEUDO) {
      // Drops old entries beyond the input count. Example: old list [a,b,c,d] and new input
      // "x","y" overwrite slots 0 and 1, then truncate the list to [x,y].
      vsize = vDbValue.size();
      while (--vsize >= size) {
        vDbValue.removeElementAt(vsize);
      }
    }

    // Thrown after the list has changed, so successful entries stay stored and needLoadValueList
    // is left as it was.
    if (info.length() > 0) {
      throw new InvalidParameterException(info);
    }

    needLoadValueList = false;
  }

  /**
   * Sets the values attribute of the ParamDesc object
   *
   * @param values    The new values value
   * @param locale    The new values value
   * @param dbValue
   */
  public void setValues(Vector values, Locale locale,
      DbValue dbValue)
      throws InvalidParameterException {
    // Replaces the list first and then sets the current value, so the value's range check runs
    // against the new list.
    setValues(values, locale);
    setValue(dbValue, locale);
  }

  /**
   * Sets the default attribute of the ParamDesc object
   *
   * @param defIdx  The new default value
   */
  public void setDefaultValue(int defIdx) {
    // Loads a bound list before validating the index, so the index is checked against the fetched
    // entries.
    loadValueList();
    setDefaultIndex(defIdx);
  }

  /**
   * Sets the showValues attribute of the ParamDesc object
   *
   * @param showValues  The new showValues value
   */
  public void setShowValues(Vector showValues) {
    // Removes the recorded positions from the caller's vector itself, walking removeIndex from its
    // end. Within one setValues call positions are recorded in ascending order, so the higher ones
    // go first and earlier removals do not shift later ones.
    vShowValue = showValues;
    int size = removeIndex.size();
    while (--size >= 0) {
      vShowValue.removeElementAt(((Integer) removeIndex.elementAt(size)).intValue());
    }
  }

  /**
   * Gets the showValues attribute of the ParamDesc object
   *
   * @return The showValues value
   */
  public Vector getShowValues() {
    // Bound parameters always return their own meanings, even when empty; unbound ones fall back
    // to the value list when no meanings were set.
    loadValueList();
    if (isBindColumn()) {
      return vShowValue;
    }
    else {
      return (vShowValue == null || vShowValue.size() == 0) ?
          vDbValue : vShowValue;
    }
  }

  /**
   * Only marks dependants, meaning parameters that import this one and lower levels of the query
   * cascade, so they reload their lists on next access; nothing is loaded here.
   */
  private void notifyReferers() {
    if (referedParams != null && referedParams.size() > 0) {
      ParamDesc pd = null;
      for (int i = 0; i < referedParams.size(); i++) {
        pd = (ParamDesc) referedParams.elementAt(i);
        pd.setNeedLoadValueList(true);
      }
    }

    Vector lowerLevels = rt.getLowerLevelsByQuery();
    if (null == lowerLevels || lowerLevels.size() == 0) {
      return;
    }

    for (Iterator it = lowerLevels.iterator(); it.hasNext(); ) {
      ParamDesc pd = (ParamDesc) it.next();
      pd.setNeedLoadValueList(true);
    }
  }

  /**
   * Copies every non-static, non-final field by reflection, giving each Vector field a new Vector
   * with the same elements. The fields named in handCopiedFields are handled afterwards.
   * paramvalue is cloned, rt and def copy into the clone's own containers, which are final and
   * were created with the clone as owner, and the list and meanings are appended to the clone's
   * vectors. referedParams is reset so the copy has no dependants.
   */
  @Override
  public Object clone() {
    Vector handCopiedFields = new Vector();
    handCopiedFields.add("paramvalue");
    handCopiedFields.add("rt");
    handCopiedFields.add("def");
    handCopiedFields.add("vDbValue");
    handCopiedFields.add("vShowValue");

    ParamDesc clonePd = new ParamDesc();

    Field[] fileds = ParamDesc.class.getDeclaredFields();
    for (int i = 0; i < fileds.length; i++) {

      boolean isStatic = Modifier.isStatic(fileds[i].getModifiers());

      boolean isFinal = Modifier.isFinal(fileds[i].getModifiers());
      if (true == isStatic || true == isFinal) {
        continue;
      }

      if (true == handCopiedFields.contains(fileds[i].getName())) {
        continue;
      }

      try {
        Object fileVal = fileds[i].get(this);

        if (null != fileVal && fileVal instanceof Vector) {
          Vector old = (Vector) fileVal;
          fileVal = new Vector();
          for (Iterator it = old.iterator(); it.hasNext(); ) {
            Object obj = it.next();
            ( (Vector) fileVal).add(obj);
          }

        }
        fileds[i].set(clonePd, fileVal);
      }
      catch (Exception exc) {

      }

    }

    if (null != paramvalue) {
      clonePd.paramvalue = (DbValue) paramvalue.clone();
    }

    if (null != rt) {
      rt.copyTo(clonePd.getParameterRuntime());
    }

    if (null != def) {
      def.copyTo(clonePd.getDefinition());
    }

    clonePd.vDbValue.addAll(vDbValue);
    clonePd.vShowValue.addAll(vShowValue);

    JRLog.trace(7, "ParamDesc.clone()/" + this.hashCode()
        + ";needLoad="
        + needLoadValueList + "values: " + vDbValue
        + "\nthat:" + clonePd.hashCode()
        + ";nthat.needLoad = " + clonePd.needLoadValueList
        + "\nvalues = " + clonePd.vDbValue, new CallTrace());

    clonePd.referedParams = null;
    return clonePd;

  }

  /**
   * Sets the default attribute of the ParamDesc object
   *
   * @param defIdx  The new default value
   */
  public void setDefaultIndex(int defIdx) {

    // A negative or too-large index becomes -1, which selects the last entry; with 3 entries, 5
    // becomes -1 and selects position 2. An empty list clears both texts and leaves paramvalue as
    // it was. A multiple parameter that is not all-selected gets a one-element fArray of the
    // default, while a single one gets a clone and refreshed internal text. Referers are notified
    // in every case.
    int size = vDbValue.size() - 1;
    if (defIdx > -1 && defIdx <= size) {
      this.index = defIdx;
    }
    else {
      this.index = -1;
    }

    if (size == -1) {
      inValue = "";
      value = "";
    }
    else {
      DbValue dbval =
          (index == -1) ? (DbValue) vDbValue.lastElement() :
          (DbValue) vDbValue.elementAt(index);

      value = getDisplayValue(dbval, Locale.getDefault());

      JRLog.trace(7, "who setDefaultIndex( ): " + defIdx + ";value = " + dbval + ";" + this.hashCode(), new CallTrace());

      if (isMultipleValue) {
        if (!isAllSelected()) {
          fArray fArr = fArray.getInstance(this.getInfo().getDataType(),
              this.getColDesc());
          DbValue[] res = new DbValue[1];
          res[0] = (DbValue) dbval.clone();
          fArr.set(res);
          paramvalue = fArr;
        }
      }
      else {
        inValue = getDefaultValue();
        paramvalue = (DbValue) dbval.clone();
      }
    }

    notifyReferers();

  }

  /**
   * Overloads rather than overrides Object.equals, so collections using equals(Object) ignore it.
   * Prompt, type and format are compared ignoring case, and a null prompt or type throws. Then
   * come the default index and operation, the limit texts pair by pair, and finally the value
   * lists: same count, with every value of desc found in this one regardless of order.
   */
  public boolean equals(ParamDesc desc) {
    boolean result = getPrompt().equalsIgnoreCase(desc.getPrompt()) &&
        getType().equalsIgnoreCase(desc.getType()) &&
        getFormat().equalsIgnoreCase(desc.getFormat()) &&
        (getDefaultIndex() == desc.getDefaultIndex()) &&
        (getOperation() == desc.getOperation());

    if (result) {
      Vector myLimit = desc.getLimit();
      Vector thisLimit = getLimit();
      if (myLimit.size() == thisLimit.size()) {
        for (int i = 0; result && i < myLimit.size(); i++) {
          result = ( (String) myLimit.elementAt(i)).equalsIgnoreCase( (String) thisLimit.elementAt(i));
        }
      }
      else {
        result = false;
      }

      if (result) {
        Vector myValue = desc.getValues();
        Vector thisValue = getValues();
        // Differing value counts make the result false.
        if (myValue.size() == thisValue.size()) {
          for (int i = 0; result && i < myValue.size(); i++) {
            result = thisValue.contains(myValue.elementAt(i));
          }
        }
        else {
          result = false;
        }
      }
    }

    return result;
  }

  /**
   * @param value
   * @return
   * @throws InvalidParameterException
   */
  public DbValue parseInternalValue(String value) throws InvalidParameterException {
    // Reads back text in the form valueToString writes: the default locale and internal formats,
    // still under the format and limit checks.
    return parseValue(value,defaultLocale, false);
  }

  /**
   * "Out of range" means not in the value list; limits are handled by checkLimit. ADOPT_DIRECTLY
   * never reports it, and null, null-flagged or empty-string values are always allowed. An empty
   * list accepts everything. Membership relies on DbValue.equals.
   */
  protected boolean isOutOfRange(DbValue newValue) {
    
    loadValueList();
    
    if(getWhenOutOfRange() == ADOPT_DIRECTLY) {
      return false;
    }
    
    if(newValue!=null) {
      if(newValue.bNull) {//NULL is allowed
        return false;
      }
      else if(newValue instanceof DbChar
          && "".equals(((DbChar)newValue).value)) { //"" is allowed
          return false;
      }
    }
        
    boolean ret = vDbValue.size()>0 && !vDbValue.contains(newValue);
    if(ret) {
      String vListString = "";
      for (Iterator itr = vDbValue.iterator(); itr.hasNext(); ) {
        vListString = vListString + itr.next().toString();
        vListString += ";";   
      }
      JRLog.trace(4, 
            new StringBuilder("parameter ").append(name).append(" out of rang!")
                        .append("; input value: ").append(newValue)
                        .append("; value list: [")
                        .append(vListString).append("]").toString());
    }
    return ret;
  }
  
  public String setValue(String value, Locale locale)
      throws InvalidParameterException {
    // Wraps the text as non-expression input with the current time as baseline and returns the new
    // display text; for a multiple parameter the called overload throws.
    setValue(new UnevaluatedValueListItem(value), new Timestamp(System.currentTimeMillis()), locale);
    return this.value;
  }

  /**
   * Limits are checked on the value as passed in, then the conversion carries over the original
   * user-input text. Referers are notified before the range test, so they are marked even when
   * WARN then throws and leaves paramvalue unchanged. USE_DEFAULT replaces the value with the
   * default entry read back from its internal text. A value missing from the list is appended,
   * with a meaning for bound parameters, and index becomes 0; otherwise index points at the
   * matching entry.
   */
  public String setValue(DbValue newValue, Locale locale) throws InvalidParameterException {
    
    if(isMultipleValue) {
      return setValue((fArray)newValue, locale)[0];
    }
    else {
      Locale loc = locale;
      if (loc == null) {
        loc = defaultLocale;
      }

      DbValue converted = convertDbValue(newValue);
      checkLimit(newValue, loc);
      // keep origianl user input.
      if(newValue instanceof UserInput) {
        converted = (DbValue)ValueListItemUtil.toValueListItem(converted);
        EvalueatedValueListItem item = (EvalueatedValueListItem)newValue;
        ((EvalueatedValueListItem)converted).setUserInput(item.getUserInput(), item.isExpression(), item.getExpressionName(), item.getSelectedDate());
      }
      if (paramvalue == null || !converted.equals(paramvalue)) {
        notifyReferers();
      }
  
      boolean outOfRange = isOutOfRange(converted);
      if(outOfRange && getWhenOutOfRange() == USE_DEFAULT) {
        paramvalue = parseInternalValue(getDefaultValue());
      }
      else if(outOfRange && getWhenOutOfRange() == WARN) {
        String userInput = null;
        if(converted instanceof UserInput && ((UserInput)converted).isExpression()) {
          userInput =((UserInput)converted).getUserInput();
        }else{
          userInput = getDisplayValue(converted,loc);
        }
        throw new InvalidParameterException("Warning: the inputed value '"
                                            + userInput + "' is out of range");
      }else{
        paramvalue = converted;
      }

      inValue = valueToString(paramvalue);
      value = getDisplayValue(paramvalue,loc);

      if (!vDbValue.contains(paramvalue)) {
        vDbValue.addElement(paramvalue);
        if(isBindColumn()) {
          if(paramvalue instanceof UserInput) {
            vShowValue.add(((UserInput)paramvalue).getUserInput());
          }else{
            vShowValue.add(value);
          }
        }
        index = 0;
      }
      else {
        index = vDbValue.indexOf(paramvalue);
      }
  
      return value;
    }
    
  }
  /**
   * Re-evaluates every expression entry against baseline, writing the result into the item and
   * storing it back at the same position. A failed evaluation is logged and the item keeps its
   * earlier value. Wrapping a plain entry is not stored unless it turns out to be an expression.
   */
  protected void evaluateItems(FormulaContainerImpl container, Timestamp baseline) {
    for(int i = 0; i < vDbValue.size(); i++) {
      Object item = vDbValue.elementAt(i);
      if(!(item instanceof UserInput)) {
        item = ValueListItemUtil.toValueListItem((DbValue)item);
      }
      UserInput ui = (UserInput)item;
      if(ui.isExpression()) {
        ExternalInfoProviderImpl infoProvider = new ExternalInfoProviderImpl(ui, baseline);
        DbValue dv = null;
        try{
          dv = container.executeFormulaByExp(ui.getUserInput(), infoProvider);
          ((DbValue)ui).set(dv);
          vDbValue.setElementAt(ui, i);
        }catch(ExecFormulaFailedException e) {
          JRLog.error(2, "paramDesc.evaluateItems() met exception:", e);
        }catch(ParseFormulaFailedException e) {
          JRLog.error(2, "paramDesc.evaluateItems() met exception:", e);
        }
      }
    }
    
  }
  /**
   * @param input The user's input
   * @param baseline   The baseline date in the user's time zone;
   * @param locale
   * @throws jet.exception.InvalidParameterException
   */
  public void setValue(UserInput input, Timestamp baseline, Locale locale) throws InvalidParameterException {
    // Single parameters only. List expressions are evaluated first so the range test compares
    // against values for this baseline. A non-empty expression is evaluated by type, and anything
    // else, including an empty expression, is parsed by createValue as user text. The format check
    // is skipped here, while setValue(DbValue) still applies the limits.
    if(isMultipleValue) {
      throw new InvalidParameterException("Do not call this method on a multiple value parameter!");
    }
    DbValue newValue = null;
    Locale effectiveLocale = locale;
    if(effectiveLocale==null) {
      effectiveLocale = defaultLocale;
    }
    
    final FormulaContainerImpl container = new FormulaContainerImpl();
    final ExternalInfoProviderImpl infoProvider = new ExternalInfoProviderImpl(input, baseline);
    
    JRLog.trace(7, 
                new StringBuilder("Input parameter: ").append(name)
                    .append(";hash=").append(this.hashCode())
                    .append("; baselime = ").append(baseline)
                    .append("; locale = ").append(locale)
                    .append("; input = [").append(ValueListItemUtil.toString(input)).append("]")
                    .append("\nneedload: ").append(this.needLoadValueList)
                    .append("\nvalues:").append(this.vDbValue)
                    .toString(), new CallTrace());
    
    evaluateItems(container, baseline);
    
    if(input.isExpression() && !"".equalsIgnoreCase(input.getUserInput())) {
      newValue = (DbValue)ValueListItemUtil.toValueListItem(input, type, container, infoProvider);
      JRLog.trace(4, "Parameter expresson '"
                          +input.getUserInput()+"' evalueated: "+newValue);
    }else{
      DbValue value = createValue(input.getUserInput(), effectiveLocale, true);
      JRLog.trace(4, "Input value '"+input.getUserInput()+"' parsed: "+value);
      newValue = (DbValue)ValueListItemUtil.toValueListItem(value);
    }
    
    ((EvalueatedValueListItem)newValue).setUserInput(input.getUserInput(), input.isExpression(), input.getExpressionName(), input.getSelectedDate());
    setValue(newValue, effectiveLocale);
  }

  public void setValue(UserInput[] input, Timestamp baseline, Locale locale) throws InvalidParameterException {
    // Multiple parameters only. Each element is evaluated as an expression or parsed with
    // parseValue, so format and limits apply per element. Any failure throws before anything is
    // stored, and the elements are then packed into an fArray of the parameter's code for
    // setValue(fArray, Locale).
    if(!isMultipleValue) {
      throw new InvalidParameterException("Do not call this method on a single value parameter!");
    }
    
    Locale effectiveLocale = locale;
    if(null== effectiveLocale) {
      effectiveLocale = defaultLocale;
    }
    
    final FormulaContainerImpl container = new FormulaContainerImpl();
    
    DbValue[] newValues = new DbValue[input.length];   
    
    JRLog.trace(7, "Input multivalue parameter: "+name
                                 +"; baselime = "+baseline
                                  +"; locale = "+locale, new CallTrace( ));
    
    evaluateItems(container, baseline);
    
    int index = 0;
    for(UserInput ui: input) {
      String exp = ui.getUserInput();
      if(ui.isExpression()&& !"".equalsIgnoreCase(ui.getUserInput())) {
        ExternalInfoProviderImpl infoProvider = new ExternalInfoProviderImpl(ui, baseline);
        EvalueatedValueListItem ev = ValueListItemUtil.toValueListItem(ui, this.type, container, infoProvider);
        newValues[index] = (DbValue)ev;
        JRLog.trace(4, new StringBuilder("Input parameter[").append(index).append("]: ")
            .append("; input = [").append(ValueListItemUtil.toString(ui)).append("]")
            .append("; evaluated value = ").append(ev)
            .toString());
      }else{
        DbValue value = parseValue(exp, effectiveLocale, true);
        newValues[index] = (DbValue)ValueListItemUtil.toValueListItem(value);   
        JRLog.trace(4, new StringBuilder("Input parameter[").append(index).append("]: ")
                                        .append("; input = [").append(ValueListItemUtil.toString(ui)).append("]")
                                        .append("; parsed value = ").append(newValues[index])
                                        .toString());
      }
      
      ((EvalueatedValueListItem)newValues[index]).setUserInput(ui.getUserInput(), ui.isExpression(), ui.getExpressionName(), ui.getSelectedDate());
      index++;
    }
    
    
    fArray fa = fArray.getInstance(getInfo().getDataType(), getColDesc());
    fa.set(newValues);
    setValue(fa, effectiveLocale);
    
  }
  
  /**
   * Validates by actually setting the value, so on success the current value, texts and possibly
   * the list change.
   */
  public void check(String value, Locale locale)
      throws InvalidParameterException {
            
    setValue(value, locale);
  }

  /**
   * Like equals, plus the column mode. PSEUDO parameters also need the same column and equal
   * columns position by position. In NORMAL mode the value match is fuzzy: when this list is no
   * longer than the other, each of its values must appear there, so [A,B] is similar to [A,B,C];
   * when it is longer, values are not compared. Other modes need equal counts and full
   * containment.
   */
  public boolean isSimilar(ParamDesc desc) {
    boolean result = getPrompt().equalsIgnoreCase(desc.getPrompt()) &&
        getType().equalsIgnoreCase(desc.getType()) &&
        getFormat().equalsIgnoreCase(desc.getFormat()) &&
        getOperation() == desc.getOperation() &&
        getBeColumn() == desc.getBeColumn();

    if (result) {
      //compare pseudo columns
      if (isColumn == PSEUDO) {
        result = column.equals(desc.column) &&
            columns.size() == desc.columns.size();
        if (result) {
          for (int i = columns.size() - 1; i >= 0; i--) {
            if (!columns.elementAt(i).equals(desc.columns.elementAt(i))) {
              return false;
            }
          }
        }
        else {
          return false;
        }
      }
      Vector myLimit = desc.getLimit();
      Vector thisLimit = getLimit();
      if (myLimit.size() == thisLimit.size()) {
        for (int i = 0; result && i < myLimit.size(); i++) {
          if (!( (String) myLimit.elementAt(i)).equalsIgnoreCase( (String) thisLimit.elementAt(i))) {
            result = false;
            break;
          }
        }
      }
      else {
        result = false;
      }

      if (result) {
        Vector myValue = desc.getValues();
        Vector thisValue = getValues();

        if (isColumn == NORMAL) { //fuzzy matching
          if (thisValue.size() <= myValue.size()) {
            for (int i = 0; result && i < thisValue.size(); i++) {
              result = myValue.contains(thisValue.elementAt(i));
            }
          }
        }
        else if (thisValue.size() == myValue.size()) {
          for (int i = 0; result && i < thisValue.size(); i++) {
            if (!myValue.contains(thisValue.elementAt(i))) {
              return false;
            }
          }
        }
        else {
          result = false;
        }
      }
    }

    return result;
  }

  /**
   * Gets the binding attribute of the ParamDesc object
   *
   * @return The binding value
   */
  public String getBinding() {
    return binding;
  }

  public void setBinding(String binding) {
    this.binding = binding;
  }

  /**
   * Gets the column attribute of the ParamDesc object
   *
   * @return The column value
   */
  public String getColumn() {
    return column;
  }

  /**
   * Gets the columns attribute of the ParamDesc object
   *
   * @return The columns value
   */
  public Vector getColumns() {
    return columns;
  }

  /**
   * Sets the column attribute of the ParamDesc object
   *
   * @param name  The new column value
   */
  public void setColumn(String name) {
    column = name;
    if (isBindColumn()) {
      // the list of a parameter bound to a column is fetched, not the values it was made with
      needLoadValueList = true;
    }
  }

  /**
   * Sets the columns attribute of the ParamDesc object
   *
   * @param cols  The new columns value
   */
  public void setColumns(Vector cols) {
    columns = cols;
  }

  /**
   * Sets the distinct attribute of the ParamDesc object
   *
   * @param distinc  The new distinct value
   */
  public void setDistinct(boolean distinc) {
    isDis = distinc;
  }

  /**
   * Gets the distinct attribute of the ParamDesc object
   *
   * @return The distinct value
   */
  public boolean isDistinct() {
    return isDis;
  }

  /**
   * Sets the encoding attribute of the ParamDesc object
   *
   * @param enc  The new encoding value
   */
  public void setEncoding(String enc) {
    encoding = enc;
  }

  /**
   * Sets the required attribute of the ParamDesc object
   *
   * @param required  The new required value
   */
  public void setRequired(boolean required) {
    isReq = required;
  }

  /**
   * Gets the required attribute of the ParamDesc object
   *
   * @return The required value
   */
  public boolean isRequired() {
    return isReq;
  }

  /**
   * Sets the dataSource attribute of the ParamDesc object
   *
   * @param src  The new dataSource value
   */
  public void setDataSource(String src) {
    srcName = src;
  }

  /**
   * Gets the dataSource attribute of the ParamDesc object
   *
   * @return The dataSource value
   */
  public String getDataSource() {
    return srcName;
  }

  /**
   * Gets the importSql attribute of the ParamDesc object
   *
   * @return The importSql value
   */
  public String getImportSql() {
    return importSql;
  }

  /**
   * Sets the importSql attribute of the ParamDesc object
   *
   * @param sql  The new importSql value
   */
  public void setImportSql(String sql) {
    importSql = sql;
  }

  /**
   * 这个方法将查找给定参量的所有子一级的引用参量.
   */
  public static void getRelatedParamDescsByParam(Hashtable source, Vector desc, ParamDesc param) {

    // Depth-first over Parameters-typed values; desc is both the result and the visited set, so
    // each parameter is added once and cycles end. Example: A with value "@B,@C" and B with value
    // "@D" produce [B, D, C].
    if (param.type.equals(TYPE_PARAMETER)) {
      Vector values = param.getValues();

      for (int i = 0; i < values.size(); i++) {

        String[] vals = splitValue(values.get(i).toString());
        for (int j = 0; j < vals.length; j++) {
          ParamDesc pd = (ParamDesc) source.get(vals[j].toString().toUpperCase());
          if (pd != null && !desc.contains(pd)) {
            desc.add(pd);
            getRelatedParamDescsByParam(source, desc, pd);
          }
        }

      }
    }
  }

  /**
   * 这个方法将查找给定参量的第一级引用参量 .
   * @param source
   * @param param
   * @param cuLevVal
   * @return
   */
  public static Vector getFirstLevelRelatedParamByValue(Hashtable source, ParamDesc param, Object cuLevVal) {
    // Only the names in the given value, looked up by upper-case name, with no recursion; names
    // missing from source are skipped.
    Vector desc = new Vector();

    if (param.type.equals(TYPE_PARAMETER)) {
      Object values = cuLevVal;
      String[] vals = splitValue(values.toString());
      for (int j = 0; j < vals.length; j++) {
        ParamDesc pd = (ParamDesc) source.get(vals[j].toString().toUpperCase());
        if (pd != null && !desc.contains(pd)) {
          desc.add(pd);
        }
      }

    }

    return desc;
  }

  /**
   * 这个方法将查找所有的要显示的Param. 这包括除了有引用关系的参数以外的所有参数.
   * @param source
   * @param desc
   * @param param
   */
  public static void getFirstShowParamDescs(Hashtable source, Vector desc, ParamDesc param, Object cuLevVal) {

    // Recurses through each found parameter's default internal text rather than its whole list,
    // following only the chain that would be shown initially.
    if (param.type.equals(TYPE_PARAMETER)) {
      Object values = cuLevVal;
      String[] vals = splitValue(values.toString());
      for (int j = 0; j < vals.length; j++) {
        ParamDesc pd = (ParamDesc) source.get(vals[j].toString().toUpperCase());
        if (pd != null && !desc.contains(pd)) {
          desc.add(pd);
          getFirstShowParamDescs(source, desc, pd, pd.getDefaultValue());
        }
      }
    }

  }

  /**
   * Removes all referenced parameters from the given table.
   *
   * @param source  the parameters keyed by upper-case name
   */
  public static void getFirstLevelParam(Hashtable source) {

    // Removes every parameter referenced by any other from source itself, leaving only the
    // top-level ones.
    Vector desc = getReferPara(source);

    for (int i = 0; i < desc.size(); i++) {

      ParamDesc param = (ParamDesc) desc.get(i);
      if (source.containsKey(param.getName().toUpperCase())) {
        source.remove(param.getName().toUpperCase());
      }

    }

  }

  /**
   * 这个方法将查找给定参量所有层次的引用参量.
   */
  public static void getAllRelatedParamByValue(Hashtable source, Vector desc, ParamDesc param, Object cuLevVal) {

    // Unlike the default-based walk, this follows every value of each found parameter at every
    // level.
    if (param.type.equals(TYPE_PARAMETER)) {
      Object values = cuLevVal;
      String[] vals = splitValue(values.toString());
      for (int j = 0; j < vals.length; j++) {
        ParamDesc pd = (ParamDesc) source.get(vals[j].toString().toUpperCase());
        if (pd != null && !desc.contains(pd)) {
          desc.add(pd);
          Vector curvals = pd.getValues();
          for (int z = 0; z < curvals.size(); z++) {
            getAllRelatedParamByValue(source, desc, pd, curvals.get(z).toString());
          }

        }
      }
    }
  }

  public static boolean hasNestedPara(Hashtable source){
    // A null table gives false; otherwise true as soon as any entry is Parameters-typed.
    if (source == null)
      return false;
    boolean result = false;
    //判断参数属性，判定当前参数是否是嵌套参数
    Enumeration enu = source.keys();
    while (enu.hasMoreElements()) {
      if ( ((ParamDesc) source.get(enu.nextElement())).type.equals(TYPE_PARAMETER)) {
        result = true;
        break;
      }
    }
    return result;
  }
  /**
   * 获得给定集合中所有被引用的参量 .
   * @param source
   * @return
   */
  public static Vector getReferPara(Hashtable source) {
    // Collects the references reachable from every parameter of the table into one list without
    // duplicates.
    Vector desc = new Vector();
    Enumeration enu;
    enu = source.keys();

    while (enu.hasMoreElements()) {
      ParamDesc param = (ParamDesc) source.get(enu.nextElement());
      getRelatedParamDescsByParam(source, desc, param);
    }

    return desc;
  }

  /**
   * 将字符串分解，得到所有的引用名称.
   */
  public static String[] splitValue(String values) {

    // Empty text or text of only separators gives an empty array; tokens are trimmed before the
    // trailing comma is removed.
    StringTokenizer st = new StringTokenizer(values, TYPE_PARAMETER_SEPARATOR1);

    String[] vals = new String[st.countTokens()];
    for (int i = 0; i < vals.length; i++) {
      String token = st.nextToken().trim();
      if(token.endsWith(TYPE_PARAMETER_SEPARATOR2)) {
        token = token.substring(0, token.length()-TYPE_PARAMETER_SEPARATOR2.length());
      }
      vals[i] = token;
    }
    return vals;
  }

  /**
   * 判定当前Param是否是引用参数. 这里没有判定目标参数是否存在.而且仅只对参数而言.
   */
  public boolean IsParameters() {
    return type.equals(TYPE_PARAMETER);
  }

  
  /**
   * Gets the importParams attribute of the ParamDesc object
   *
   * @return The importParams value
   */
  public Vector getImportParams() {
    return importParams;
  }

  /**
   * Sets the importParams attribute of the ParamDesc object
   *
   * @param params The new importParams value
   */
  public void setImportParams(Vector params) {
    importParams = params;
  }

  /**
   *
   * @param ordparams
   * @return
   */
  public static boolean hasImportParam(Vector ordparams) {
    // A null or empty import list counts as no imports; true as soon as one parameter imports
    // something.
    boolean result = false;;
    for (int i = 0; i < ordparams.size(); i++) {
      ParamDesc curParam = (ParamDesc) ordparams.get(i);
      if (curParam.getImportParams() == null || curParam.getImportParams().size() == 0) {
        continue;
      }
      else {
        result = true;
        break;
      }
    }
    return result;
  }

  /**
   * parameter1是否由参数2导入，params里是参数为本次排序所要排序的参数的顺序列表.
   */
  public static boolean isImportByPara(ParamDesc param1, ParamDesc param2,
      Vector params) {

    // Names in importParams are compared with param1.name case-sensitively, and param1 must itself
    // be in params. When param2 is null, any parameter of params importing param1 makes it true;
    // otherwise only param2's imports are consulted.
    if (params == null) {
      return false;
    }

    boolean result = false;
    Vector refpara = null;

    if (param2 == null) {
      for (int i = 0; i < params.size(); i++) {
        ParamDesc curParam = (ParamDesc) params.get(i);
        refpara = curParam.getImportParams();
        if (refpara.contains(param1.name)) {
          if (params.contains(param1)) {
            return true;
          }
        }
      }
    }
    else {
      if (params.contains(param1)) {
        refpara = param2.importParams;
        if (refpara.contains(param1.name)) {
          result = true;
        }
      }
    }
    return result;

  }

  
  /**
   * Parameters that import this one, filled by addReferParamToVsortParams and marked by
   * notifyReferers; clone resets it to null.
   */
  private Vector referedParams = null;

  /**
   * @return Vector
   */
  public Vector getReferedBy() {
    return referedParams;
  }
  
  /**
   * 是否已被其他参数引用
   */
  public boolean isReferedBy() {
    // Also counts lower levels of the query cascade kept by the runtime, not only importers.
    return (referedParams != null && referedParams.size() > 0) || rt.getLowerLevelsByQuery().size()>0;
  }

  public void clearReferedBy() {
    if(null!=referedParams) {
      referedParams.clear();
      referedParams = null;
    }
  }
  
  /**
   * 是否引用了其他参数 
   */
  public boolean isReferOther() {
    // True when there are explicit imports or when the runtime lists parameters used in this
    // parameter's query.
    boolean result = false;;
    if (importParams != null && importParams.size() > 0) {
      result = true;
    }else if(rt.getParamsUsedInQuery()!=null && rt.getParamsUsedInQuery().size()>0) {
      result = true;
    }

    return result;
  }

  /**
   * 将参数importParams中的参数添加到vsortparams中.
   */
  public void addReferParamToVsortParams(Hashtable source, Hashtable ordparams, Vector vsortparams) {

    // Each imported name is inserted into vsortparams just before this parameter's name, or at the
    // front when that name is absent, so imports sort first. Example: [X], with X importing A and
    // A importing B, gives [A,X] and then [B,A,X]. Found parameters are also put in ordparams by
    // upper-case name, record this one as a dependant, and then recurse into their own imports.
    if (importParams.size() == 0) {
      return;
    }
    
    ParamDesc curParam = null;
    int index = 0;
    for (Enumeration it = importParams.elements(); it.hasMoreElements(); ) {
      Object item = it.nextElement();
      String itName = ((String)item).toUpperCase();
      curParam = (ParamDesc) source.get( itName );

      if (!vsortparams.contains(item)) {
        index = vsortparams.indexOf(this.name);
        if (index == -1)
          index = 0;
        vsortparams.insertElementAt(item, index);
      }

      if (curParam == null) {
        continue;
      }

      if (ordparams.get( itName )== null) {
        ordparams.put(itName, curParam);
      }

      if (curParam.referedParams == null) {
        curParam.referedParams = new Vector();
      }

      if (!curParam.referedParams.contains(this)) {
        curParam.referedParams.add(this);
      }

      if (curParam == null || curParam.importParams.size() == 0) {
        continue;
      }

      curParam.addReferParamToVsortParams(source, ordparams, vsortparams);

    }

  }

  /**
   * Skips null entries; the order follows the table's key enumeration.
   */
  public static Vector changedHashToVector(Hashtable hash) {
    Vector v = new Vector();
    if (hash == null) {
      return v;
    }

    for(Enumeration ite = hash.keys(); ite.hasMoreElements(); ) {
      ParamDesc pd = (ParamDesc) hash.get(ite.nextElement());
      if (pd != null) {
        v.add(pd);
      }
    }
    return v;
  }

  /**
   * Keys are upper-case names, so two parameters whose names differ only in case leave just the
   * later one.
   */
  public static Hashtable changedVectorToHash(Vector vec) {
    Hashtable hash = new Hashtable();
    if (vec == null) {
      return hash;
    }

    for (int i = 0; i < vec.size(); i++) {
      ParamDesc pd = (ParamDesc) vec.get(i);
      if (pd != null) {
        hash.put(pd.getName().toUpperCase(), pd);
      }
    }

    return hash;
  }

  /**
     * Transfers values of the source parameter to this parameter.
     *
     * @param inputParameter the source parameter
     */
  public void transferValues(ParamDesc inputParameter) {

      // Only parameters that refer to others copy the source's list and meanings, which share the
      // elements. Every parameter then adopts the source's default index, which is re-checked
      // against this list.
      if (isReferOther()) {
          vDbValue.clear();
          vShowValue.clear();

          vDbValue.addAll(inputParameter.vDbValue);
          vShowValue.addAll(inputParameter.vShowValue);
      }

      setDefaultIndex(inputParameter.index);
  }

  /**
   * Multiple parameters print the current fArray, single ones their display text.
   */
  @Override
  public String toString() {
    String description =  "(" + name + " [hashCode=" + this.hashCode() + "], ";
    if(this.isMultipleValue) {
      return description + paramvalue + ")";
    }else{
      return description+value+")";
    }
  }

  /**
   * Like valueToString, except that integers and doubles have their commas removed and currency
   * uses the value's own toString. In en_US 1234567.5 becomes "1,234,567.5" and then "1234567.5".
   * getLimit uses this form.
   */
  private String toColumnString(DbValue value) {
    String result = "";
    if (value != null && !value.isNull()) {
      switch (DataTypeDef.SqlToFml(value.getSqlType(), value
          .isCurrency())) {
        case 1:
          result = StringToolKit.replaceAll(
              new String(
                NumberFormat.getNumberInstance(
                  defaultLocale).format(((DbNumber) value).longValue())), ",",
              "");
          break;
        case 2:
          result = StringToolKit.replaceAll(
              new String(
                NumberFormat.getNumberInstance(
                  defaultLocale).format(((DbNumber) value).doubleValue())),
              ",", "");
          break;
        case 3:
          result = value.toString();
          break;
        case 4:
          result = new String(((DbBit) value).value ? "TRUE" : "FALSE");
          break;
        case 5:
          result = ((DbChar) value).value;
          break;
        case 6:

            SimpleDateFormat sFormat = new SimpleDateFormat(DATEFMT);

            DateFormatSymbols symbols = sFormat.getDateFormatSymbols();
            symbols.setZoneStrings(new String[0][0]);
            sFormat.setDateFormatSymbols(symbols);

          result = sFormat.format(((DbDate) value).getDate());

          break;
        case 7:
          result = new java.sql.Time(((DbTime) value).value).toString();
          break;
        case 8:

          SimpleDateFormat sFormat2 = new SimpleDateFormat(DATETIMEFMT);

          sFormat2.setTimeZone(TimeZone.getTimeZone("GMT"));
          result = sFormat2.format(((DbTimestamp) value).toUtilDate());

          break;
        default:
          JRLog.error(2,
              value + " Unknow parameter type!");
          break;
      }
    }
    return result;
  }
  
  /**
   * @return whether "CurrentDate" is choosed or not
   */
  public boolean isUseCurrentDate() {
    return useCurrentDate;    
  }
  
  /**
   * Sets whether the current date is used as the value.
   * @param state only available for date-(date,datetime,time),parameter
   * @return whether it's been set successfully or not.
   */
  public boolean setUseCurrentDate(boolean state) {   
    
    // Turning the option on works only for codes 6 to 8, so multiple-value date codes are refused;
    // turning it off always succeeds.
    if(state == true && 
        (this.parameter.type != 6 
         && this.parameter.type != 7
         && this.parameter.type != 8)) 
      return false;
    
    useCurrentDate = state;    
    return true;
  }
  
  /**
   * @return whether "UseCurrentDateWhenBlank" is choosed or not
   */
  public boolean isUseCurrentDateWhenBlank() {
    return useCurrentDateWhenBlank;
  }
  
  /**
   *If no value is passed,use current date.
   * @param state only available for date-(date,datetime,time),parameter
   * @return whether it's been set successfully or not.
   */
  public boolean setUseCurrentDateWhenBlank(boolean state) {
    
    if(state == true && 
        (this.parameter.type != 6 
         && this.parameter.type != 7
         && this.parameter.type != 8))
          return false;
    
    useCurrentDateWhenBlank = state;   
    return true;
  }
  
  /**
   * Get current dynamic time represented in server's default time zone by giving 
   * dynamic template.
   * @param serverTime the server's current time
   * @param locale locale on server
   * @return the dynamic value of current date time 
   */
  public DbValue getDynamicValue(long serverTime, Locale locale) {
    
    // Returns null unless one of the current-date options is on. In the template, placeholder
    // letters keep the server's current field and digits replace it. Example for a Date:
    // "yyyy-MM-01" keeps the year and month, sets day 1 and zeroes the time, giving the first day
    // of the current month. An empty template gives a null-flagged value unless the blank option
    // supplies the all-placeholder default. Codes outside 6 to 8 return null.
    if(useCurrentDate == true || useCurrentDateWhenBlank == true) {
      
      //date time template
      String dynamicFormat = this.dynamicTemplate;
      DbDateTime dynamicDate = null;
      Calendar cal = Calendar.getInstance(locale);

      //timestamp
      cal.setTimeInMillis(serverTime);
      
      switch (parameter.type) {
        case 6:                  
          if(dynamicFormat.length() == 0 && useCurrentDateWhenBlank == true) {
            //the default format though it will not take effect.
            dynamicFormat = "yyyy-MM-dd";
          }else if(dynamicFormat.length() == 0) {
            dynamicDate = new DbDate(this.desc);
            dynamicDate.bNull = true;
            break;
          }
                                   
          // Field positions come from the first two dashes; in "yyyy-MM-01" they are 4 and 7, so
          // the day text is the substring from 8, "01".
          int dateIdx1 = dynamicFormat.indexOf('-');
          int dateIdx2 = dynamicFormat.indexOf('-',dateIdx1+1);
          
          if(dynamicFormat.indexOf("yyyy")==-1) {
            cal.set(Calendar.YEAR,Integer.parseInt(dynamicFormat.substring(0,dateIdx1)));
          }
          
          if(dynamicFormat.indexOf("MM")==-1) {
            cal.set(Calendar.MONTH,Integer.parseInt(dynamicFormat.substring(dateIdx1+1,dateIdx2))-1);
          }
          
          if(dynamicFormat.indexOf("dd")==-1) {
            cal.set(Calendar.DAY_OF_MONTH,Integer.parseInt(dynamicFormat.substring(dateIdx2+1)));
          }
          cal.set(Calendar.HOUR_OF_DAY,0);
          cal.set(Calendar.MINUTE,0);
          cal.set(Calendar.SECOND,0);
                                            
          dynamicDate = new DbDate(this.desc);
                    
          // Subtracting the remainder modulo 1000 drops the milliseconds, which the Calendar calls
          // above do not reset.
          dynamicDate.set(cal.getTimeInMillis()-(cal.getTimeInMillis()%1000));  
          break;
        case 7:                  
          if(dynamicFormat.length() == 0 && useCurrentDateWhenBlank == true) {
            //the default format though it will not take effect.
            dynamicFormat = "H:mm:ss";
          }else if(dynamicFormat.length() == 0) {
            dynamicDate = new DbTime(this.desc);
            dynamicDate.bNull = true;
            break;
          }
                                   
          // Example "H:00:00": the colons sit at 1 and 4, the hour stays current, and minute and
          // second become 0, giving the start of the current hour.
          int timeIdx1 = dynamicFormat.indexOf(':');
          int timeIdx2 = dynamicFormat.indexOf(':',timeIdx1+1);
          
          if(dynamicFormat.indexOf("H")==-1) {
            cal.set(Calendar.HOUR_OF_DAY,Integer.parseInt(dynamicFormat.substring(0,timeIdx1)));
          }
          
          if(dynamicFormat.indexOf("mm")==-1) {
            cal.set(Calendar.MINUTE,Integer.parseInt(dynamicFormat.substring(timeIdx1+1,timeIdx2)));
          }
          
          if(dynamicFormat.indexOf("ss")==-1) {
            cal.set(Calendar.SECOND,Integer.parseInt(dynamicFormat.substring(timeIdx2+1)));
          }
                      
          dynamicDate = new DbTime(this.desc);
          // The remainder modulo 86400000 keeps only the milliseconds since midnight in UTC, then
          // whole seconds are kept.
          dynamicDate.set((cal.getTimeInMillis()%86400000)-(cal.getTimeInMillis()%1000));
                    
          break;
        case 8:                  
          if(dynamicFormat.length() == 0 && useCurrentDateWhenBlank == true) {
            //the default format though it will not take effect.
            dynamicFormat = "yyyy-MM-dd-H:mm:ss";
          }else if(dynamicFormat.length() == 0) {
            dynamicDate = new DbTimestamp(this.desc);
            dynamicDate.bNull = true;
            break;
          }
                                   
          // The template has a dash between the date and time parts, so for "yyyy-MM-dd-H:mm:ss"
          // the separators sit at 4, 7, 10, 12 and 15.
          int dtIdx1 = dynamicFormat.indexOf('-');
          int dtIdx2 = dynamicFormat.indexOf('-',dtIdx1+1);
          int dtIdx3 = dynamicFormat.indexOf('-',dtIdx2+1);
          int dtIdx4 = dynamicFormat.indexOf(':',dtIdx3+1);
          int dtIdx5 = dynamicFormat.indexOf(':',dtIdx4+1);
          
          if(dynamicFormat.indexOf("yyyy")==-1) {
            cal.set(Calendar.YEAR,Integer.parseInt(dynamicFormat.substring(0,dtIdx1)));
          }
          
          if(dynamicFormat.indexOf("MM")==-1) {
            cal.set(Calendar.MONTH,Integer.parseInt(dynamicFormat.substring(dtIdx1+1,dtIdx2))-1);
          }
          
          if(dynamicFormat.indexOf("dd")==-1) {
            cal.set(Calendar.DAY_OF_MONTH,Integer.parseInt(dynamicFormat.substring(dtIdx2+1,dtIdx3)));
          }
          
          if(dynamicFormat.indexOf("H")==-1) {
            cal.set(Calendar.HOUR_OF_DAY,Integer.parseInt(dynamicFormat.substring(dtIdx3+1,dtIdx4)));
          }
          
          if(dynamicFormat.indexOf("mm")==-1) {
            cal.set(Calendar.MINUTE,Integer.parseInt(dynamicFormat.substring(dtIdx4+1,dtIdx5)));
          }
          
          if(dynamicFormat.indexOf("ss")==-1) {
            cal.set(Calendar.SECOND,Integer.parseInt(dynamicFormat.substring(dtIdx5+1)));
          }
          
          dynamicDate = new DbTimestamp(this.desc);
          
          dynamicDate.set(cal.getTimeInMillis()-(cal.getTimeInMillis()%1000));                    
          break;
      }
      
      return dynamicDate;
    }else{
      return null;
    }
  }
  
  /**
   * Set dynamic template of dateValue,and make sure it's conform to 
   * the certain parameter type.
   * @param s
   * @return whether the specified template fits parameter type. 
   */
  public boolean setDynamicTemplate(String s) {
    // Null or empty clears the template. Each part must be its placeholder letters or digits, but
    // an all-digit template such as "12-3-4" is refused because nothing in it would follow the
    // server time. A rejected template leaves the old one in place, and multiple-value codes are
    // always refused.
    if(s==null || s.length()==0) {
      dynamicTemplate = "";
      return true;
    }
    
    switch (parameter.type) {
      case 6:
        if(s.matches("((y{4}|\\d{2,4})-(M{2}|\\d{1,2})-(d{2}|\\d{1,2}))")
           //avoid digital value are all specified.
           && !s.matches("(\\d{2,4}-\\d{1,2}-\\d{1,2})")) {
          dynamicTemplate = s;
          return true;
        }
        break;
      case 7:
        if(s.matches("((H|\\d{1,2}):(m{2}|\\d{1,2}):(s{2}|\\d{1,2}))")
           //avoid digital value are all specified.
           && !s.matches("(\\d{1,2}:\\d{1,2}:\\d{1,2})")) {
          dynamicTemplate = s;
          return true;
        }
        break;
      case 8:
        if(s.matches("((y{4}|\\d{2,4})-(M{2}|\\d{1,2})-(d{2}|\\d{1,2}))-((H|\\d{1,2}):(m{2}|\\d{1,2}):(s{2}|\\d{1,2}))")
           //avoid digital value are all specified.
           && !s.matches("(\\d{2,4}-\\d{1,2}-\\d{1,2})-(\\d{1,2}:\\d{1,2}:\\d{1,2})")) {
          dynamicTemplate = s;
          return true;
        }
    };
      
    return false;
  }
  
  /**
   * @return the current dynamic template of date value.
   */
  public String getDynamicTemplate() {
    return dynamicTemplate;
  }
  
  public void setHideParameterWhenSingleValueReturn(boolean state) {
    hideParameterWhenSingleValueReturn = state;
  }
  
  /**
   * 
   * @return Whether this option has been chosen or not.
   */
  public boolean isHideParameterWhenSingleValueReturn() {
    return hideParameterWhenSingleValueReturn;
  }

  /**
   * Must be set before applyTypeInfo runs; setIsMultipleValue afterwards changes neither the type
   * code nor desc.
   */
  private boolean isMultipleValue = false;
  private Vector selectedValues;

  public void setIsMultipleValue(boolean v) {
    isMultipleValue = v;
  }

  public boolean isMultipleValue() {
    return isMultipleValue;
  }

  /**
   * Null for single parameters and ["ALL"] when every value is selected. Otherwise it returns the
   * display text of each element of the given array, which need not be the current value.
   */
  public String[] getMultiDisplayValue(fArray fa, Locale locale) {
    if(!isMultipleValue) {
      return null;
    }

    // if isMultipleValue returns "all"
    if (isAllSelected()) {
      return new String[]{"ALL"};
    }

    DbValue[] dbvals = fa.value;
    String[] retVals = new String[dbvals.length];
    for (int i = 0; i < retVals.length; i++) {
      retVals[i] = getDisplayValue(dbvals[i], locale);
    }
    return retVals;
  }

  // set multiple values.
  public String[] setValue(String[] value, Locale locale) throws InvalidParameterException {
    // Each text becomes non-expression input for the multiple-value path, then the display texts
    // of the resulting current value are returned, or ["ALL"] when all are selected.
    Locale loc = locale;
    if (loc == null) {
      loc = defaultLocale;
    }

    int len = value.length;
    UnevaluatedValueListItem[] items = new UnevaluatedValueListItem[len];
    for (int i = 0; i < len; i++) {
      items[i] = new UnevaluatedValueListItem( value[i] );
    }

    setValue(items, new Timestamp(System.currentTimeMillis()), loc);

    return getMultiDisplayValue((fArray) getValue(), loc);
  }

  /**
   * An fArray flagged as "all" only sets the flag. Otherwise the first element that breaks a limit
   * throws, and the first element missing from the list triggers the range policy. USE_DEFAULT
   * stores a one-element array of the default, null-flagged when the default is empty. WARN
   * throws. Any other policy adopts a clone and appends missing elements to the list, with
   * meanings for bound parameters. Referers are notified whenever no exception was thrown.
   */
  public String[] setValue(fArray fa, Locale locale) throws InvalidParameterException {
    Locale loc = locale;
    if (loc == null) {
      loc = defaultLocale;
    }

    if (fa.isAll()) {
      setAllSelected(true);
    }
    else {
      setAllSelected(false);

      DbValue[] dbvals = fa.value;
      boolean isExceedScope = false;
      DbValue errVal = null;
      if (dbvals != null) {
        for (int i = 0; i < dbvals.length; i++) {
          //检查是否操作允许的范围，如果有一个值不在此范围之内，就不允许选取.
          checkLimit(dbvals[i], locale);
          if (isOutOfRange(dbvals[i])) {
            isExceedScope = true;
            errVal = dbvals[i];
            break;
          }
        }
      }
      if (isExceedScope && getWhenOutOfRange() == USE_DEFAULT) {
        // set back to default value.
        String defaultValue = getDefaultValue();
        fArray newVal = fArray.getInstance(this.parameter.type, this.desc);
        DbValue value = parseInternalValue(defaultValue);
        DbValue[] valArray = new DbValue[1];
        valArray[0] = value;
        newVal.set(valArray);
        if(value.bNull) {
          newVal.bNull = true;        
        }
        paramvalue = newVal;
      }
      else if (isExceedScope && getWhenOutOfRange() == ParamDesc.WARN) {
        String userInput = null;
        if(errVal instanceof UserInput && ((UserInput)errVal).isExpression()) {
          userInput = ((UserInput)errVal).getUserInput();
        }else{
          userInput = getDisplayValue(errVal,loc);
        }
        throw new InvalidParameterException("Warning: the inputed value '"
                                            + userInput + "' is out of range");
      }
      else { // otherwise adopt the values directly.
        paramvalue = (DbValue) fa.clone();
        for (int i = 0; i < ((fArray)paramvalue).value.length; i++) {
          if (!vDbValue.contains(((fArray) paramvalue).value[i])) {
            vDbValue.addElement( ((fArray)paramvalue).value[i]);
            if(isBindColumn()) {
              DbValue dbv = ((fArray)paramvalue).value[i];
              if(dbv instanceof UserInput) {
                vShowValue.add(((UserInput)dbv).getUserInput());
              }else{
                vShowValue.add(getDisplayValue(dbv,loc));
              }
            }
            index = 0;
          }
          else {
            index = vDbValue.indexOf(((fArray) paramvalue).value[i]);
          }

        }
      }
    }

    notifyReferers();

    return getMultiDisplayValue((fArray) paramvalue, loc);
  }

  /**
   * Internal texts of the current elements: null for single parameters and ["ALL"] when all are
   * selected. A missing value is built by initParam without loading a bound list first, and an
   * empty array is returned when that fails.
   */
  public String[] getMultiStrValue() {
    if(!isMultipleValue) {
      return null;
    }
    if (isAllSelected()) {
      return new String[]{"ALL"};
    }
    if (paramvalue == null) {
      try {
        initParam(defaultLocale);
      }
      catch (InvalidParameterException e) {
        JRLog.error(2, e);
        return new String[0];
      }
    }
    DbValue[] vals = ((fArray)paramvalue).value;
    String[] retVals = new String[vals.length];
    for (int i = 0; i < vals.length; i++) {
      retVals[i] = valueToString(vals[i]);
    }
    return retVals;

  }

  public void setSelectedValues(Vector selected) {
    selectedValues = selected;
  }

  public Vector getSelectedValues() {
    return selectedValues;
  }

  protected boolean isCascading = false;
  protected String previousLevel;
  protected String nextLevel;

  public boolean isCascading() {
    return isCascading;
  }

  public void setIsCascading(boolean isCas) {
    isCascading = isCas;
  }

  protected String chainID = "";
  protected boolean isSetAsParameter;

  /**
   * Stores the cascade position as given; nothing in this class reads these values except their
   * getters.
   */
  public void setCascadingInfo( String cascadingChainID,
                                String previous,
                                String next,
                                boolean isSetAsParam ) {

      previousLevel = previous;
      nextLevel = next;
      chainID = cascadingChainID;
      isSetAsParameter = isSetAsParam;
  }

  public String getChainID() { return chainID; }

  public String getPreviousLevel() { return previousLevel; }

  public String getNextLevel() { return nextLevel; }

  public boolean isSetAsParameter() { return isSetAsParameter; }

  /**
   * Starts true, but isAllSelected() honours it only for multiple parameters that allow "all".
   */
  protected boolean isAllSelected = true;

  /**
   * Referers are notified only when the stored flag actually changes.
   */
  public void setAllSelected(boolean isAll) {
    if (isAllSelected != isAll) {
      notifyReferers();
    }
    isAllSelected = isAll;
  }

  public boolean isAllSelected() {
     if (!isMultipleValue) {
        return false;
     }

    boolean retBoolVal;
    if (!isAllowAll) {
      retBoolVal = false;
    }
    else {
      retBoolVal = isAllSelected;
    }
    return retBoolVal;
  }

  private boolean isAllowAll = false;

  public void setAllowAll(boolean all) {
    isAllowAll = all;
  }

  public boolean isAllowAll() {
    return isAllowAll;
  }

  protected boolean allowTypeIn = true;
  // when out of predefined range, reponse immediatly.
  public static final int ADOPT_DIRECTLY= 1;
  // when out of predefined rage, use the predefined value.
  public static final int USE_DEFAULT = 2;
  // throw warnning exception. Throw exception directly. It this choice is kept.
  public static final int WARN = 3;
  
  // WHEN_OUT_OF_RANGE = 1 : directly adopt.
  // WHEN_OUT_OF_RANGE = 2 : change to default.
  // WHEN_OUT_OF_RANGE = 3 : warn.
  protected int whenOutOfRange;

  private boolean allowUseExpression;

  public void setAllowTypeIn(boolean allow) {
      allowTypeIn = allow;
  }
  public boolean isAllowTypeIn() {
    return allowTypeIn;
  }
  
  /**
   * Expects ADOPT_DIRECTLY, USE_DEFAULT or WARN. The field starts at 0, which matches none of
   * them, so isOutOfRange still runs and logs while the value is adopted anyway.
   */
  public void setWhenOutOfRange(int choice) {
    whenOutOfRange = choice;
  }

  public int getWhenOutOfRange() {
    return whenOutOfRange;
  }

  public void setValueList(Vector showValue) throws InvalidParameterException {

  }

  /**
   * Replaces both lists wholesale without parsing, de-duplication or a length check between values
   * and meanings.
   */
  public void setValueList(Vector paramValue, Vector meaning) {
    vDbValue.clear();
    vDbValue.addAll(paramValue);
    vShowValue.clear();
    vShowValue.addAll(meaning);
  }

  // check the input value is in the predefined value list or not.
  // return value: the inputs that are not in the predefined value list.
  public String[] detectInvalidValues(String[] showValues,
                                      Locale locale)
                                      throws InvalidParameterException {
    // Parses each text as user input, throwing on format or limit errors, and returns those
    // missing from the list. An empty list or an all-selected state reports nothing invalid.
    if (isAllSelected()) {
      return new String[0];
    }

    Locale loc = locale;
    if (loc == null) {
      loc = defaultLocale;
    }

    Vector invaliParams = new Vector();
    for (int i = 0; i < showValues.length; i++) {
      DbValue value = parseValue(showValues[i], loc, true);
      if (vDbValue.size() > 0 && !vDbValue.contains(value)) {
        invaliParams.add(showValues[i]);
      }
    }
    String[] valsInList = new String[invaliParams.size()];
    for (int i = 0; i < invaliParams.size(); i++) {
      valsInList[i] = (String) invaliParams.elementAt(i);
    }
    return valsInList;
  }

  public void setAllowUseExpression(boolean allowExpression) {
    this.allowUseExpression = allowExpression;
  }

  public boolean allowUseExpression() {
    return allowUseExpression;
  }

  /**
   *
   * @param loc Locale
   * @return the user format of localized edition.
   */
  public String getLocalizedUserFormat(Locale loc) {
    // Rewrites the pattern with the symbols of loc; for example "#,##0.00" in a German locale
    // becomes "#.##0,00". Other types, and an empty or null format, are returned unchanged.
    if(userFormat==null || userFormat.length() == 0) {
      return  userFormat;
    }

    String localizedFormat = null;

    int dataType = parameter.type;
    if(DataTypeDef.isArray(dataType)) {
        dataType = dataType - 11;
    }

    switch (dataType) {
      case 1:
      case 2:
      case 3:
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(loc);
        DecimalFormat decimalFormat = new DecimalFormat(this.userFormat, symbols);
        localizedFormat = decimalFormat.toLocalizedPattern();
        break;
      case 6:
      case 7:
      case 8:
          DateFormatSymbols s = new DateFormatSymbols(loc);
          SimpleDateFormat simpleFormat = new SimpleDateFormat(this.userFormat, s);
          localizedFormat = simpleFormat.toLocalizedPattern();
          break;
      default:
        localizedFormat =  userFormat;
    }

    return localizedFormat;

  }
  
  /**
   * Returns copies of both vectors, which share their elements with the lists held here.
   */
  public Vector[] getValueList() {
  	return new Vector[] {(Vector)vDbValue.clone(), (Vector)vShowValue.clone()};
  }
  
  public static void main(String[] args) {
    
  }  
  
}
