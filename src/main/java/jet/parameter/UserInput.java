package jet.parameter;

import java.util.Date;

/**
 * A value of a parameter as the user gave it: a plain text, or an expression (such as a date
 * relative to today) with the name it is known by and the date it was picked on.
 */
public interface UserInput {
	/** @return the text the user gave, or the text of the expression */
	public String getUserInput();

	/**
	 * True when the text is an expression; its name and picked date may then be given too.
	 */
	public boolean isExpression();

	/** @return the name of the expression, null or "" for a plain value */
	public String getExpressionName();

	/** @return when the expression was picked, null for a plain value */
	public Date getSelectedDate();
}
