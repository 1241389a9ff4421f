package chart.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import chart.data.ChartTypeInfo;

public class ChartConditionInfosTest {

	/**
	 * Builds "true"/"false" for single fill, multiple fill, number format, percent format, query
	 * and advance, in that order, so a single assert checks all six.
	 */
	private static String flags(int type) {
		ChartConditionInfos c = new ChartConditionInfos(type);
		return "" + c.isSingleFill() + c.isMultipleFill() + c.isNumberFormat() + c.isPercentFormat() + c.isUseQuery()
				+ c.isAdvance();
	}

	/**
	 * What a chart type allows follows its kind: a percent bar chart has no percent format but
	 * multiple fills, the 3D bar array is known only with its 3D effect, a 3D line chart allows
	 * nothing, and area charts take no query.
	 */
	@Test
	public void conditionsFollowTheChartType() {
		assertEquals("truefalsetruetruetruetrue", flags(0));
		assertEquals("truetruetruefalsetruetrue", flags(0 | ChartTypeInfo.SUB_512));
		// These built-in types differ only in multiple fill.
		assertEquals("truetruetruefalsetruetrue", flags(ChartTypeInfo.BUILTINTYPES[0][6]));
		assertEquals("truefalsetruefalsetruetrue", flags(ChartTypeInfo.BUILTINTYPES[0][3]));
		assertEquals("falsefalsefalsefalsefalsefalse", flags(ChartTypeInfo.BUILTINTYPES[2][3]));
		// The area types differ from each other only in percent format. Neither allows single
		// fill, query or advance.
		assertEquals("falsetruetruefalsefalsefalse", flags(3 | ChartTypeInfo.SUB_512));
		assertEquals("falsetruetruetruefalsefalse", flags(3));
	}
}
