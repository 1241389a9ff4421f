package jet.parameter.runtime;

import java.sql.Timestamp;
import java.util.Date;

import jet.parameter.UserInput;

/**
 * What a parameter expression is evaluated against: the input the user gave and the baseline,
 * the current time in the user's time zone, that "current" dates are taken from.
 */
public class ExternalInfoProviderImpl {
	private UserInput input;
	private Timestamp baseline;

	/** @param baseline the baseline; null for the time the provider is made */
	public ExternalInfoProviderImpl(UserInput input, Timestamp baseline) {
		this.input = input;
		// Taken once, so every evaluation against this provider sees the same current time.
		this.baseline = baseline == null ? new Timestamp(System.currentTimeMillis()) : baseline;
	}

	public UserInput getUserInput() {
		return input;
	}

	public Timestamp getBaseline() {
		return baseline;
	}

	/** @return when the expression was picked, null when it was not */
	public Date getSelectedDate() {
		// A provider made without input gives null here.
		return input == null ? null : input.getSelectedDate();
	}
}
