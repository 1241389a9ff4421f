/*
 * Makes value-list items, which are DbValues of a given value's kind that also carry the user's
 * input. A plain value is wrapped by creating the matching item subclass in newItem and copying
 * the value and its null flag into it. An expression is first run by the formula container against
 * the info provider, then set into a fresh value of the parameter type and wrapped the same way
 * before the input is attached. Each item holds an immutable Input that starts as the shared
 * Input.NONE and is replaced by setUserInput. Until a text is set, getUserInput returns the
 * value's own text.
 */
package jet.parameter.util;

import java.io.Serializable;
import java.util.Date;

import jet.connect.DbArray;
import jet.connect.DbBigInt;
import jet.connect.DbBinary;
import jet.connect.DbBit;
import jet.connect.DbChar;
import jet.connect.DbDate;
import jet.connect.DbDecimal;
import jet.connect.DbDouble;
import jet.connect.DbInteger;
import jet.connect.DbReal;
import jet.connect.DbSmallInt;
import jet.connect.DbTime;
import jet.connect.DbTimestamp;
import jet.connect.DbTinyInt;
import jet.connect.DbColDesc;
import jet.connect.DbValue;
import jet.exception.InvalidParameterException;
import jet.exception.ParseFormulaFailedException;
import jet.formula.DataType;
import jet.formula.formulaExecutor.ExecFormulaFailedException;
import jet.formula.formulaExecutor.FormulaContainerImpl;
import jet.parameter.UserInput;
import jet.parameter.runtime.ExternalInfoProviderImpl;
import jet.parameter.runtime.valuelist.item.EvalueatedValueListItem;

/**
 * Turns the values of a parameter into value-list items: DbValues of the same kind that keep
 * what the user gave for them (a text, or an expression that was evaluated to the value).
 */
public class ValueListItemUtil {
	/** the names of the parameter types, by their formula type code */
	private static final String[] TYPE_NAMES = {null, "Integer", "Number", "Currency", "Boolean", "String", "Date", "Time", "DateTime"};

	/**
	 * @return the value as an item, the value itself when it is one already; a new item keeps
	 *         the text of the value as its user input until setUserInput is called
	 */
	public static EvalueatedValueListItem toValueListItem(DbValue value) {
		// An item is returned unchanged, so it keeps its user input; a later setUserInput on it
		// replaces the input of that same object.
		if (value instanceof EvalueatedValueListItem)
			return (EvalueatedValueListItem) value;
		// newItem picks the item class from the runtime class of value and gives it value's column
		// description.
		DbValue item = newItem(value);
		item.set(value);
		// bNull is assigned from the source directly, so the item's null state matches it whatever
		// set does with a null value.
		item.bNull = value.bNull;
		return (EvalueatedValueListItem) item;
	}

	/**
	 * Evaluates the expression the user gave and makes the result a value of the parameter type.
	 *
	 * @param type the parameter type, as ParamDesc names it ("Integer", "Date", ...)
	 * @throws InvalidParameterException when the expression cannot be parsed or run
	 */
	public static EvalueatedValueListItem toValueListItem(UserInput input, String type, FormulaContainerImpl container,
			ExternalInfoProviderImpl infoProvider) throws InvalidParameterException {
		DbValue result;
		try {
			// The text is run as a formula, with the info provider supplying the baseline time and
			// the selected date.
			result = container.executeFormulaByExp(input.getUserInput(), infoProvider);
		} catch (ExecFormulaFailedException e) {
			// Parse failures and run failures are both reported as InvalidParameterException with
			// the formula's message, so callers handle one exception type.
			throw new InvalidParameterException(e.getMessage());
		} catch (ParseFormulaFailedException e) {
			throw new InvalidParameterException(e.getMessage());
		}
		// For example "date" gives 6 and "Parameters" gives 5, the code of "String"; a null or
		// unknown name gives 0, and the result then keeps the type the formula produced.
		int code = typeCode(type);
		DbValue value = result;
		if (code > 0) {
			// A new value is built from the column description for that type code and the result
			// is set into it, so the item has the parameter's type rather than the formula's.
			value = DbValue.makeDbValue(DataType.toDbColDesc(code, -1, -1));
			value.set(result);
			value.bNull = result.bNull;
		}
		// When code is 0 and the formula already returned an item, that same object comes back
		// here and its input is replaced on the next line.
		EvalueatedValueListItem item = toValueListItem(value);
		// The input is attached afterwards because toValueListItem(DbValue) leaves a new item
		// holding Input.NONE.
		item.setUserInput(input.getUserInput(), input.isExpression(), input.getExpressionName(), input.getSelectedDate());
		return item;
	}

	private static int typeCode(String type) {
		// Matching ignores case and starts at index 1, so the null entry at index 0 is never
		// compared.
		if (type == null)
			return 0;
		if (type.equalsIgnoreCase("Parameters"))
			return 5;
		for (int i = 1; i < TYPE_NAMES.length; i++)
			if (TYPE_NAMES[i].equalsIgnoreCase(type))
				return i;
		return 0;
	}

	/** @return the user input for a trace: its text, and for an expression its name and the date picked */
	public static String toString(UserInput input) {
		if (input == null)
			return "null";
		// String.valueOf turns a null text into "null" instead of throwing. For a plain input "10"
		// the result is just "10"; for an expression, the name and the picked date follow, each
		// after a semicolon.
		StringBuffer sb = new StringBuffer(String.valueOf(input.getUserInput()));
		if (input.isExpression())
			sb.append("; expression ").append(input.getExpressionName()).append("; selected ").append(input.getSelectedDate());
		return sb.toString();
	}

	private static DbValue newItem(DbValue value) {
		// The first matching instanceof wins, so a value whose class extends more than one of
		// these types gets the item of the earliest check.
		if (value instanceof DbBigInt)
			return new BigIntItem(value.desc);
		if (value instanceof DbBinary)
			return new BinaryItem(value.desc);
		if (value instanceof DbBit)
			return new BitItem(value.desc);
		if (value instanceof DbChar)
			return new CharItem(value.desc);
		if (value instanceof DbDate)
			return new DateItem(value.desc);
		if (value instanceof DbDecimal)
			return new DecimalItem(value.desc);
		if (value instanceof DbDouble)
			return new DoubleItem(value.desc);
		if (value instanceof DbInteger)
			return new IntegerItem(value.desc);
		if (value instanceof DbReal)
			return new RealItem(value.desc);
		if (value instanceof DbSmallInt)
			return new SmallIntItem(value.desc);
		if (value instanceof DbTime)
			return new TimeItem(value.desc);
		if (value instanceof DbTimestamp)
			return new TimestampItem(value.desc);
		if (value instanceof DbTinyInt)
			return new TinyIntItem(value.desc);
		if (value instanceof DbArray)
			return new ArrayItem(value.desc);
		// Any other DbValue class has no item type, and the value is refused.
		throw new IllegalArgumentException("no value list item for " + value.getClass().getName());
	}

	/** what the user gave for an item; items share it when they are cloned */
	static class Input implements Serializable {
		/**
		 * The shared starting input of every item, with all fields null or false, so getUserInput
		 * falls back to the value's text.
		 */
		static final Input NONE = new Input(null, false, null, null);

		/**
		 * The fields are final, so neither NONE nor an Input shared between items can be changed
		 * through one of them.
		 */
		final String userInput;
		final boolean expression;
		final String expressionName;
		final Date selectedDate;

		Input(String userInput, boolean expression, String expressionName, Date selectedDate) {
			this.userInput = userInput;
			this.expression = expression;
			this.expressionName = expressionName;
			this.selectedDate = selectedDate;
		}
	}

	/**
	 * Each item class extends one DbValue type and adds only the Input reference; the classes
	 * below repeat this one member for member.
	 */
	static class BigIntItem extends DbBigInt implements EvalueatedValueListItem {
		private Input in = Input.NONE;

		BigIntItem(DbColDesc desc) {
			super(desc);
		}

		/**
		 * Replaces the Input reference instead of changing it, so the shared NONE stays empty.
		 */
		public void setUserInput(String userInput, boolean expression, String expressionName, Date selectedDate) {
			in = new Input(userInput, expression, expressionName, selectedDate);
		}

		public String getUserInput() {
			// Only the stored text is checked for null, so an input set with a null text still
			// shows the value's text while keeping its expression flag and name.
			return in.userInput == null ? toString() : in.userInput;
		}

		public boolean isExpression() {
			return in.expression;
		}

		public String getExpressionName() {
			return in.expressionName;
		}

		public Date getSelectedDate() {
			return in.selectedDate;
		}
	}

	/**
	 * Item for DbBinary values, with the same Input handling as BigIntItem.
	 */
	static class BinaryItem extends DbBinary implements EvalueatedValueListItem {
		private Input in = Input.NONE;

		BinaryItem(DbColDesc desc) {
			super(desc);
		}

		public void setUserInput(String userInput, boolean expression, String expressionName, Date selectedDate) {
			in = new Input(userInput, expression, expressionName, selectedDate);
		}

		public String getUserInput() {
			return in.userInput == null ? toString() : in.userInput;
		}

		public boolean isExpression() {
			return in.expression;
		}

		public String getExpressionName() {
			return in.expressionName;
		}

		public Date getSelectedDate() {
			return in.selectedDate;
		}
	}

	/**
	 * Item for DbBit values; until setUserInput is called, its expression flag is false and its
	 * name and date are null.
	 */
	static class BitItem extends DbBit implements EvalueatedValueListItem {
		private Input in = Input.NONE;

		BitItem(DbColDesc desc) {
			super(desc);
		}

		public void setUserInput(String userInput, boolean expression, String expressionName, Date selectedDate) {
			in = new Input(userInput, expression, expressionName, selectedDate);
		}

		public String getUserInput() {
			return in.userInput == null ? toString() : in.userInput;
		}

		public boolean isExpression() {
			return in.expression;
		}

		public String getExpressionName() {
			return in.expressionName;
		}

		public Date getSelectedDate() {
			return in.selectedDate;
		}
	}

	/**
	 * Item for DbChar values; it shares the default NONE with every other item until its own input
	 * is set.
	 */
	static class CharItem extends DbChar implements EvalueatedValueListItem {
		private Input in = Input.NONE;

		CharItem(DbColDesc desc) {
			super(desc);
		}

		public void setUserInput(String userInput, boolean expression, String expressionName, Date selectedDate) {
			in = new Input(userInput, expression, expressionName, selectedDate);
		}

		public String getUserInput() {
			return in.userInput == null ? toString() : in.userInput;
		}

		public boolean isExpression() {
			return in.expression;
		}

		public String getExpressionName() {
			return in.expressionName;
		}

		public Date getSelectedDate() {
			return in.selectedDate;
		}
	}

	/**
	 * Item for DbDate values; the selected date it reports comes only from setUserInput, never
	 * from the value.
	 */
	static class DateItem extends DbDate implements EvalueatedValueListItem {
		private Input in = Input.NONE;

		DateItem(DbColDesc desc) {
			super(desc);
		}

		public void setUserInput(String userInput, boolean expression, String expressionName, Date selectedDate) {
			in = new Input(userInput, expression, expressionName, selectedDate);
		}

		public String getUserInput() {
			return in.userInput == null ? toString() : in.userInput;
		}

		public boolean isExpression() {
			return in.expression;
		}

		public String getExpressionName() {
			return in.expressionName;
		}

		public Date getSelectedDate() {
			return in.selectedDate;
		}
	}

	/**
	 * Item for DbDecimal values, made by newItem with the decimal value's own column description.
	 */
	static class DecimalItem extends DbDecimal implements EvalueatedValueListItem {
		private Input in = Input.NONE;

		DecimalItem(DbColDesc desc) {
			super(desc);
		}

		public void setUserInput(String userInput, boolean expression, String expressionName, Date selectedDate) {
			in = new Input(userInput, expression, expressionName, selectedDate);
		}

		public String getUserInput() {
			return in.userInput == null ? toString() : in.userInput;
		}

		public boolean isExpression() {
			return in.expression;
		}

		public String getExpressionName() {
			return in.expressionName;
		}

		public Date getSelectedDate() {
			return in.selectedDate;
		}
	}

	/**
	 * Item for DbDouble values, with the same Input handling as BigIntItem.
	 */
	static class DoubleItem extends DbDouble implements EvalueatedValueListItem {
		private Input in = Input.NONE;

		DoubleItem(DbColDesc desc) {
			super(desc);
		}

		public void setUserInput(String userInput, boolean expression, String expressionName, Date selectedDate) {
			in = new Input(userInput, expression, expressionName, selectedDate);
		}

		public String getUserInput() {
			return in.userInput == null ? toString() : in.userInput;
		}

		public boolean isExpression() {
			return in.expression;
		}

		public String getExpressionName() {
			return in.expressionName;
		}

		public Date getSelectedDate() {
			return in.selectedDate;
		}
	}

	/**
	 * Item for DbInteger values; getUserInput returns the stored text as given, even when it
	 * differs from the value's own text.
	 */
	static class IntegerItem extends DbInteger implements EvalueatedValueListItem {
		private Input in = Input.NONE;

		IntegerItem(DbColDesc desc) {
			super(desc);
		}

		public void setUserInput(String userInput, boolean expression, String expressionName, Date selectedDate) {
			in = new Input(userInput, expression, expressionName, selectedDate);
		}

		public String getUserInput() {
			return in.userInput == null ? toString() : in.userInput;
		}

		public boolean isExpression() {
			return in.expression;
		}

		public String getExpressionName() {
			return in.expressionName;
		}

		public Date getSelectedDate() {
			return in.selectedDate;
		}
	}

	/**
	 * Item for DbReal values, with the same Input handling as BigIntItem.
	 */
	static class RealItem extends DbReal implements EvalueatedValueListItem {
		private Input in = Input.NONE;

		RealItem(DbColDesc desc) {
			super(desc);
		}

		public void setUserInput(String userInput, boolean expression, String expressionName, Date selectedDate) {
			in = new Input(userInput, expression, expressionName, selectedDate);
		}

		public String getUserInput() {
			return in.userInput == null ? toString() : in.userInput;
		}

		public boolean isExpression() {
			return in.expression;
		}

		public String getExpressionName() {
			return in.expressionName;
		}

		public Date getSelectedDate() {
			return in.selectedDate;
		}
	}

	/**
	 * Item for DbSmallInt values, with the same Input handling as BigIntItem.
	 */
	static class SmallIntItem extends DbSmallInt implements EvalueatedValueListItem {
		private Input in = Input.NONE;

		SmallIntItem(DbColDesc desc) {
			super(desc);
		}

		public void setUserInput(String userInput, boolean expression, String expressionName, Date selectedDate) {
			in = new Input(userInput, expression, expressionName, selectedDate);
		}

		public String getUserInput() {
			return in.userInput == null ? toString() : in.userInput;
		}

		public boolean isExpression() {
			return in.expression;
		}

		public String getExpressionName() {
			return in.expressionName;
		}

		public Date getSelectedDate() {
			return in.selectedDate;
		}
	}

	/**
	 * Item for DbTime values, with the same Input handling as BigIntItem.
	 */
	static class TimeItem extends DbTime implements EvalueatedValueListItem {
		private Input in = Input.NONE;

		TimeItem(DbColDesc desc) {
			super(desc);
		}

		public void setUserInput(String userInput, boolean expression, String expressionName, Date selectedDate) {
			in = new Input(userInput, expression, expressionName, selectedDate);
		}

		public String getUserInput() {
			return in.userInput == null ? toString() : in.userInput;
		}

		public boolean isExpression() {
			return in.expression;
		}

		public String getExpressionName() {
			return in.expressionName;
		}

		public Date getSelectedDate() {
			return in.selectedDate;
		}
	}

	/**
	 * Item for DbTimestamp values, with the same Input handling as BigIntItem.
	 */
	static class TimestampItem extends DbTimestamp implements EvalueatedValueListItem {
		private Input in = Input.NONE;

		TimestampItem(DbColDesc desc) {
			super(desc);
		}

		public void setUserInput(String userInput, boolean expression, String expressionName, Date selectedDate) {
			in = new Input(userInput, expression, expressionName, selectedDate);
		}

		public String getUserInput() {
			return in.userInput == null ? toString() : in.userInput;
		}

		public boolean isExpression() {
			return in.expression;
		}

		public String getExpressionName() {
			return in.expressionName;
		}

		public Date getSelectedDate() {
			return in.selectedDate;
		}
	}

	/**
	 * Item for DbTinyInt values, with the same Input handling as BigIntItem.
	 */
	static class TinyIntItem extends DbTinyInt implements EvalueatedValueListItem {
		private Input in = Input.NONE;

		TinyIntItem(DbColDesc desc) {
			super(desc);
		}

		public void setUserInput(String userInput, boolean expression, String expressionName, Date selectedDate) {
			in = new Input(userInput, expression, expressionName, selectedDate);
		}

		public String getUserInput() {
			return in.userInput == null ? toString() : in.userInput;
		}

		public boolean isExpression() {
			return in.expression;
		}

		public String getExpressionName() {
			return in.expressionName;
		}

		public Date getSelectedDate() {
			return in.selectedDate;
		}
	}

	/**
	 * Item for DbArray values, the last type newItem tests before it refuses a value.
	 */
	static class ArrayItem extends DbArray implements EvalueatedValueListItem {
		private Input in = Input.NONE;

		ArrayItem(DbColDesc desc) {
			super(desc);
		}

		public void setUserInput(String userInput, boolean expression, String expressionName, Date selectedDate) {
			in = new Input(userInput, expression, expressionName, selectedDate);
		}

		/**
		 * Falls back to the array value's own text when no input text was set.
		 */
		public String getUserInput() {
			return in.userInput == null ? toString() : in.userInput;
		}

		public boolean isExpression() {
			return in.expression;
		}

		public String getExpressionName() {
			return in.expressionName;
		}

		public Date getSelectedDate() {
			return in.selectedDate;
		}
	}
}
