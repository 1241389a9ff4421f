package jet.formula;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.SimpleTimeZone;

import jet.connect.DbChar;
import jet.connect.DbDateTime;
import jet.connect.DbNumber;
import jet.connect.DbValue;
import jet.connect.Record;

/**
 * The formula that names the group of a special group: from the key SpecFormula computed (the
 * target here) it sets the group name into its column. A number range is named "start - end", a
 * date range by its start, a string group by its key as convertGroupName says (0 as it is, 1
 * upper case, 2 lower case); a record with no key gets the name of the other group.
 */
public class SpecFormulaGroupName extends SpecFormula {
	public SpecFormulaGroupName(SpecFormulaInfo info) {
		super(info);
	}

	public void exec(JavaFormula jf) {
		Record record = jf.getRecord();
		DbValue key = cell(record, target);
		DbValue name = cell(record, colDesc);
		if (key == null || key.isNull()) {
			if (info.isKeepNullGroup())
				name.set(new DbChar(info.getOtherGroupName()));
			else
				name.setNull();
			return;
		}
		name.set(new DbChar(groupName(key)));
	}

	String groupName(DbValue key) {
		if (info instanceof SpecFormulaNum) {
			double start = ((DbNumber) key).doubleValue();
			double end = start + ((SpecFormulaNum) info).getInterval().doubleValue();
			return text(start) + " - " + text(end);
		}
		if (info instanceof SpecFormulaString) {
			String k = key.toString();
			switch (((SpecFormulaString) info).getConvertGroupName()) {
			case 1:
				return k.toUpperCase();
			case 2:
				return k.toLowerCase();
			default:
				return k;
			}
		}
		if (info instanceof SpecFormulaDateTime) {
			SpecFormulaDateTime dt = (SpecFormulaDateTime) info;
			boolean days = dt.getUnit() == 1 || dt.getUnit() == 20;
			SimpleDateFormat f = new SimpleDateFormat(days ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm:ss");
			// day and week keys start at midnight in the grouping's zone, so their date is read there
			if (days)
				f.setTimeZone(new SimpleTimeZone(dt.getZoneOffset(), "GMT"));
			return f.format(new Date(((DbDateTime) key).get()));
		}
		return key.toString();
	}

	private static String text(double d) {
		return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
	}
}
