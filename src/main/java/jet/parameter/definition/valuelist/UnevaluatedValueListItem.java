package jet.parameter.definition.valuelist;

import java.util.Date;

import jet.parameter.UserInput;

/** A value of a parameter's value list as it was given, before it is evaluated or parsed. */
public class UnevaluatedValueListItem implements UserInput {
	private String userInput;
	private boolean expression;
	private String expressionName;
	private Date selectedDate;

	public UnevaluatedValueListItem(String userInput, boolean expression, String expressionName, Date selectedDate) {
		this.userInput = userInput;
		this.expression = expression;
		this.expressionName = expressionName;
		this.selectedDate = selectedDate;
	}

	/** a plain value given as text */
	public UnevaluatedValueListItem(String userInput) {
		// Plain text: not an expression, with no name and no date.
		this(userInput, false, null, null);
	}

	public String getUserInput() {
		return userInput;
	}

	public boolean isExpression() {
		return expression;
	}

	public String getExpressionName() {
		return expressionName;
	}

	public Date getSelectedDate() {
		return selectedDate;
	}

	public String toString() {
		// The text alone, also for an expression; ValueListItemUtil.toString adds its name and
		// date.
		return userInput;
	}
}
