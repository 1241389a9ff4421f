package jet.parameter.runtime.valuelist.item;

import java.util.Date;

import jet.parameter.UserInput;

/**
 * A value of a parameter's value list after it was parsed or evaluated. It is a DbValue of the
 * parameter's type (see ValueListItemUtil) that also keeps what the user gave for it.
 */
public interface EvalueatedValueListItem extends UserInput {
	/** keeps what the user gave: the text, whether it is an expression, its name and when it was picked */
	public void setUserInput(String userInput, boolean expression, String expressionName, Date selectedDate);
}
