package jet.formula;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Timestamp;
import java.util.Locale;

import jet.connect.DbDate;
import jet.parameter.UserInput;
import jet.parameter.definition.valuelist.UnevaluatedValueListItem;
import jet.parameter.runtime.valuelist.item.EvalueatedValueListItem;

import org.junit.Test;

public class ParamDescTest {
	@Test
	public void aDateParameterTakesADynamicDateAndKeepsWhatWasGiven() throws Exception {
		ParamDesc pd = new ParamDesc("pDay", ParamDesc.TYPE_DATE, "Day", null, null, "", 0, 0, 0, false);
		pd.setValue(new UnevaluatedValueListItem("CurrentDate() + 7", true, "Next week", null),
				Timestamp.valueOf("2024-01-31 10:00:00"), Locale.US);
		assertEquals(java.sql.Date.valueOf("2024-02-07"), ((DbDate) pd.getValue()).getDate());
		assertTrue(pd.getValue() instanceof EvalueatedValueListItem);
		UserInput given = (UserInput) pd.getValue();
		assertEquals("CurrentDate() + 7", given.getUserInput());
		assertEquals("Next week", given.getExpressionName());
	}
}
