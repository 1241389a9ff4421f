package jet.formula;

import java.util.Hashtable;
import java.util.Vector;

import jet.connect.DbBigInt;
import jet.connect.DbChar;
import jet.connect.DbDate;
import jet.connect.DbSecurityContext;
import jet.connect.DbTime;
import jet.connect.DbValue;
import jet.connect.Record;
import jet.dataengine.api.DSException;
import jet.dataengine.api.Group;
import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.dataengine.api.dbbuffer.JRecord;

/**
 * The run-time of compiled formulas: what they are computed against. The engine sets the current
 * record, the group whose aggregates the formulas read, the parameter values, the scopes of the
 * global variables and the system variables (user name, print date, page number, ...); then a
 * formula is computed by its name and number (see JetRptFormula.exec). The compiled classes
 * extend ExecutableJavaFormula; a JavaFormulaContainer joins several of them.
 */
public abstract class JavaFormula implements Cloneable {
	/** the current record */
	protected Record rec;
	/** the values of the parameters by upper-case name */
	protected Hashtable params = new Hashtable();
	/** the aggregates of the current group */
	protected GroupAggregates agg = new GroupAggregates(null);
	protected boolean noRecord = false;
	/** the global variable scopes by number: 0 the data source, 1 the report */
	protected IGlobalVariableScope[] scopes = new IGlobalVariableScope[2];
	/** a formula name to the name it is computed under */
	protected Hashtable nameMapping;
	protected JetRptFormula currentFormula;
	protected String instName;
	protected String instName2;
	protected String burstingSchema;
	protected boolean runningBursting = false;
	protected String localeLanguage;
	protected DbSecurityContext securityContext;
	/** the built-in functions, as compiled formulas call them: formulafunctions.Name(...) */
	protected formulafunctions formulafunctions = new formulafunctions(this);

	/**
	 * The type numbers go with the value classes: 5 DbChar, 6 DbDate, 7 DbTime, 1 DbBigInt.
	 */
	protected DbChar userName = new DbChar(DataType.toDbColDesc(5, -1, -1));
	protected DbDate printDate = new DbDate(DataType.toDbColDesc(6, -1, -1));
	protected DbTime printTime = new DbTime(DataType.toDbColDesc(7, -1, -1));
	protected DbDate fetchDate = new DbDate(DataType.toDbColDesc(6, -1, -1));
	protected DbTime fetchTime = new DbTime(DataType.toDbColDesc(7, -1, -1));
	protected DbDate modifiedDate = new DbDate(DataType.toDbColDesc(6, -1, -1));
	protected DbTime modifiedTime = new DbTime(DataType.toDbColDesc(7, -1, -1));
	protected DbBigInt pageNumber = new DbBigInt(DataType.toDbColDesc(1, -1, -1));
	protected DbBigInt globalPageNumber = new DbBigInt(DataType.toDbColDesc(1, -1, -1));
	protected DbBigInt recordNumber = new DbBigInt(DataType.toDbColDesc(1, -1, -1));
	protected DbBigInt totalRecords = new DbBigInt(DataType.toDbColDesc(1, -1, -1));
	protected DbBigInt totalFetchedRecords = new DbBigInt(DataType.toDbColDesc(1, -1, -1));

	/**
	 * @param index the number of the formula in the class (FormulaInfo.loopCount)
	 * @return the value of the formula of the name, computed for the current record and group
	 * @throws IllegalArgumentException when no class here has the formula
	 */
	public abstract DbValue execFormula(String name, int index);

	/** @return whether a formula of the name is compiled here */
	public abstract boolean hasFormula(String name);

	public Record getRecord() {
		return rec;
	}

	public void setRecord(Record record) {
		rec = record;
	}

	/** the group the aggregates of the formulas are computed in; null for none */
	public void setAggObject(Group group) {
		// A new object each time, not a change to the old one, so a clone that shares the old one
		// keeps its group.
		agg = new GroupAggregates(group);
	}

	public void setParameters(Hashtable params) {
		// null becomes an empty table, so params is never null.
		this.params = params == null ? new Hashtable() : params;
	}

	/** whether the query returned no record, as IsNoRecord() tells */
	public void setNoRecord(boolean noRecord) {
		this.noRecord = noRecord;
	}

	public void setScope(int index, IGlobalVariableScope scope) {
		// The array grows to hold the index; the slots in between stay null, as getScope gives for
		// a scope never set. A negative index throws.
		if (index >= scopes.length) {
			IGlobalVariableScope[] s = new IGlobalVariableScope[index + 1];
			System.arraycopy(scopes, 0, s, 0, scopes.length);
			scopes = s;
		}
		scopes[index] = scope;
	}

	public IGlobalVariableScope getScope(int index) {
		// An index past the end gives null, as a scope never set does.
		return index < scopes.length ? scopes[index] : null;
	}

	public void setNameMapping(Hashtable mapping) {
		nameMapping = mapping;
	}

	/** @return the name the formula is computed under */
	protected String mappedName(String name) {
		// A name with no entry, or no table at all, is computed under itself.
		if (nameMapping != null && nameMapping.get(name) != null)
			return (String) nameMapping.get(name);
		return name;
	}

	public void setCurrentExecutingFormula(JetRptFormula formula) {
		currentFormula = formula;
	}

	public void setInstName(String name) {
		instName = name;
	}

	public void setInstName2(String name) {
		instName2 = name;
	}

	public void setCurrentBurstingSchema(String schema) {
		burstingSchema = schema;
	}

	public void setIsRunningBursting(boolean running) {
		runningBursting = running;
	}

	public void setLocaleLanguage(String language) {
		localeLanguage = language;
	}

	public void setSecurityContext(DbSecurityContext context) {
		securityContext = context;
	}

	public void setUserName(DbChar name) {
		// Goes through the system variable setter, so a container's override hands the value on to
		// every class it holds.
		__sys__USERNAME(name);
	}

	public void setModifyDate(DbDate date) {
		__sys__MODIFIEDDATE(date);
	}

	public void setModifyTime(DbTime time) {
		__sys__MODIFIEDTIME(time);
	}

	// ---------------------------------------------------------------- system variables
	// Each getter gives the variable itself, to be set in place; the setter of the same name
	// takes the value over (a container hands it on to the classes it holds).

	public DbChar __sys__USERNAME() {
		return userName;
	}

	public void __sys__USERNAME(DbChar v) {
		copy(v, userName);
	}

	public DbDate __sys__PRINTDATE() {
		return printDate;
	}

	public void __sys__PRINTDATE(DbDate v) {
		copy(v, printDate);
	}

	public DbTime __sys__PRINTTIME() {
		return printTime;
	}

	public void __sys__PRINTTIME(DbTime v) {
		copy(v, printTime);
	}

	public DbDate __sys__FETCHDATE() {
		return fetchDate;
	}

	public void __sys__FETCHDATE(DbDate v) {
		copy(v, fetchDate);
	}

	public DbTime __sys__FETCHTIME() {
		return fetchTime;
	}

	public void __sys__FETCHTIME(DbTime v) {
		copy(v, fetchTime);
	}

	public DbDate __sys__MODIFIEDDATE() {
		return modifiedDate;
	}

	public void __sys__MODIFIEDDATE(DbDate v) {
		copy(v, modifiedDate);
	}

	public DbTime __sys__MODIFIEDTIME() {
		return modifiedTime;
	}

	public void __sys__MODIFIEDTIME(DbTime v) {
		copy(v, modifiedTime);
	}

	public DbBigInt __sys__PAGENUMBER() {
		return pageNumber;
	}

	public void __sys__PAGENUMBER(DbBigInt v) {
		copy(v, pageNumber);
	}

	public DbBigInt __sys__GLOBALPAGENUMBER() {
		return globalPageNumber;
	}

	public void __sys__GLOBALPAGENUMBER(DbBigInt v) {
		copy(v, globalPageNumber);
	}

	public DbBigInt __sys__RECORDNUMBER() {
		return recordNumber;
	}

	public void __sys__RECORDNUMBER(DbBigInt v) {
		copy(v, recordNumber);
	}

	public DbBigInt __sys__TOTALRECORDS() {
		return totalRecords;
	}

	public void __sys__TOTALRECORDS(DbBigInt v) {
		copy(v, totalRecords);
	}

	public DbBigInt __sys__TOTALFETCHEDRECORDS() {
		return totalFetchedRecords;
	}

	public void __sys__TOTALFETCHEDRECORDS(DbBigInt v) {
		copy(v, totalFetchedRecords);
	}

	private static void copy(DbValue from, DbValue to) {
		// Passing a getter's own variable back to its setter is a no-op; a null value leaves the
		// variable as it was. The value is copied, so the caller's object is not kept.
		if (from != to && from != null)
			to.set(from);
	}

	public Object clone() {
		try {
			// Shallow copy first. rec, params, agg and nameMapping stay shared; their setters
			// replace them, not change them, so setting them on the copy leaves this one alone.
			JavaFormula copy = (JavaFormula) super.clone();
			// Made anew so the functions of the copy refer to the copy.
			copy.formulafunctions = new formulafunctions(copy);
			// A new array, so setScope on the copy leaves this one's array alone; the scope
			// objects stay shared.
			copy.scopes = scopes.clone();
			// The system variables are set in place, so each is cloned; sharing them would carry a
			// page number set on one copy to the other.
			copy.userName = (DbChar) userName.clone();
			copy.printDate = (DbDate) printDate.clone();
			copy.printTime = (DbTime) printTime.clone();
			copy.fetchDate = (DbDate) fetchDate.clone();
			copy.fetchTime = (DbTime) fetchTime.clone();
			copy.modifiedDate = (DbDate) modifiedDate.clone();
			copy.modifiedTime = (DbTime) modifiedTime.clone();
			copy.pageNumber = (DbBigInt) pageNumber.clone();
			copy.globalPageNumber = (DbBigInt) globalPageNumber.clone();
			copy.recordNumber = (DbBigInt) recordNumber.clone();
			copy.totalRecords = (DbBigInt) totalRecords.clone();
			copy.totalFetchedRecords = (DbBigInt) totalFetchedRecords.clone();
			return copy;
		} catch (CloneNotSupportedException e) {
			// Cannot happen: the class implements Cloneable.
			throw new InternalError(e.toString());
		}
	}

	/** the aggregates of a group, as the compiled formulas read them (agg.getAggValue) */
	public static class GroupAggregates {
		private Group group;

		public GroupAggregates(Group group) {
			this.group = group;
		}

		/**
		 * @return the aggregate of the description over the records of its group: the group, or
		 *         the group above it whose level the description names (the report for no name); a
		 *         null value of the aggregate's kind when there is no group
		 */
		public DbValue getAggValue(AggDesc desc) {
			Vector values = new Vector();
			Group group = this.group;
			// Walks up to the group whose group-by name the description's group name is, or ends
			// with after AggDesc.delim. A group without a group-by name (the report) matches an
			// empty name. With no match, the starting group is used.
			for (Group g = group; g != null; g = g.getParent()) {
				String own = g.getGroupByName() == null ? "" : g.getGroupByName().toUpperCase();
				// desc.groupname must not be null.
				String name = desc.groupname.toUpperCase();
				if (name.equals(own) || name.endsWith(AggDesc.delim + own)) {
					group = g;
					break;
				}
			}
			// With no group or no buffer, values stays empty, and compute gives the null value of
			// the aggregate's kind.
			if (group != null && group.getDbBuffer() != null) {
				JDbBufferCursor cursor = group.getDbBuffer();
				JRecord record;
				try {
					// One record is reused for every row; setPosition moves it and refresh rereads
					// it.
					record = cursor.createRecord();
				} catch (DSException e) {
					throw new IllegalStateException("can not read the records of the group: " + e.getMessage());
				}
				int[] rows = group.allRecords();
				for (int i = 0; i < rows.length; i++) {
					record.setPosition(rows[i]);
					record.refresh(true);
					DbValue v = record.getCell(desc.fieldname);
					// Cloned so each kept value stays as it was when the record moves on to the
					// next row.
					values.addElement(v == null ? null : v.clone());
				}
			}
			return new Aggregation(desc).compute(values);
		}
	}
}
