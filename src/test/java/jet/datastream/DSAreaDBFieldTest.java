package jet.datastream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import jet.connect.DbChar;

import org.junit.Test;

public class DSAreaDBFieldTest {

	/** A copy of an area data field is a data field with the value and the children of the first. */
	@Test
	public void aCopyKeepsItsKindValueAndChildren() {
		DSAreaDBField field = new DSAreaDBField();
		field.setValue(new DbChar("Texas"));
		field.add(new DSLabel());
		Object copy = field.clone();
		assertTrue(copy instanceof DSAreaDBField);
		assertEquals("Texas", ((DbChar) ((DSAreaDBField) copy).getValue()).value);
		assertEquals(1, ((DSAreaDBField) copy).getChildren().size());
	}
}
