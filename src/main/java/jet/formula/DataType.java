package jet.formula;

import jet.connect.DbColDesc;

/** Column descriptions of formula values. */
public class DataType {
	/**
	 * @param type a basic formula type (see DataTypeDef)
	 * @param precision the precision, -1 for the type's own
	 * @param scale the scale, -1 for the type's own
	 * @return the description of a column of values of that type; a Currency column is marked
	 *         as currency
	 */
	public static DbColDesc toDbColDesc(int type, int precision, int scale) {
		int sqlType = DataTypeDef.FmlToSql(type);
		// A precision or scale of -1 takes the type's own: toDbColDesc(3, -1, -1) gives DECIMAL,
		// precision 38, scale 2, marked currency. String and unknown types get precision 255,
		// scale 0.
		DbColDesc desc = new DbColDesc(null, sqlType, precision == -1 ? defaultPrecision(type) : precision, scale == -1 ? defaultScale(type) : scale, 1);
		desc.setCurrency(type == 3);
		return desc;
	}

	private static int defaultPrecision(int type) {
		switch (type) {
		case 1:
			return 19;
		case 2:
			return 15;
		case 3:
			return 38;
		case 4:
			return 1;
		case 6:
			return 10;
		case 7:
			return 8;
		case 8:
			return 23;
		default:
			return 255;
		}
	}

	private static int defaultScale(int type) {
		switch (type) {
		case 2:
			return 6;
		case 3:
			return 2;
		default:
			return 0;
		}
	}
}
