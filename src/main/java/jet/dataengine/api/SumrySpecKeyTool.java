package jet.dataengine.api;

import jet.formula.SpecFormulaDateTime;
import jet.formula.SpecFormulaInfo;
import jet.formula.SpecFormulaNum;
import jet.formula.SpecFormulaString;
import jet.formula.SpecFormulaValueChange;

/**
 * The key of a special function (group by range): a text made of its kind and every setting, so
 * two special functions that put values into the same groups have the same key. Summaries and
 * group levels are matched by it.
 */
public class SumrySpecKeyTool {
	/**
	 * The key, as KIND_setting_setting...; the name of the group of the values in no range ends
	 * it when such values are kept.
	 */
	public static String getSpecKey(SpecFormulaInfo info) {
		StringBuffer key = new StringBuffer();
		if (info instanceof SpecFormulaDateTime) {
			SpecFormulaDateTime dt = (SpecFormulaDateTime) info;
			// Every setting that changes the grouping goes into the key. For example, interval 10
			// and start point 0 give "NUMBER_10_0".
			key.append("DATETIME_").append(dt.getUnit()).append('_').append(dt.getInterval()).append('_')
					.append(dt.getBenchmarkPoint()).append('_').append(dt.getZoneOffset()).append('_')
					.append(dt.getFirstDayOfWeek());
		} else if (info instanceof SpecFormulaNum) {
			SpecFormulaNum num = (SpecFormulaNum) info;
			key.append("NUMBER_").append(num.getInterval()).append('_').append(num.getStartPoint());
		} else if (info instanceof SpecFormulaValueChange) {
			SpecFormulaValueChange vc = (SpecFormulaValueChange) info;
			// Booleans are written as 1 or 0.
			key.append("VALUECHANGE_").append(vc.isIncrease() ? 1 : 0).append('_').append(vc.getTolerance());
		} else if (info instanceof SpecFormulaString) {
			SpecFormulaString st = (SpecFormulaString) info;
			key.append("STRING_").append(st.getIntervalType()).append('_').append(st.getLength()).append('_')
					.append(st.getConvertGroupName()).append('_').append(st.isCaseSensitive() ? 1 : 0);
		} else {
			// Other kinds are keyed by their class name alone, without their settings.
			key.append(info.getClass().getName());
		}
		// With the null group kept and named "Others", the example above becomes
		// "NUMBER_10_0_Others".
		if (info.isKeepNullGroup())
			key.append('_').append(info.getOtherGroupName());
		return key.toString();
	}
}
