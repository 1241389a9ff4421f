/*
 * Tests that a global variable scope creates a variable on its first registration with a null
 * value. Registering it again keeps that same DbValue, and the variable's initiated flag can be
 * set and cleared.
 */
package jet.rptservice.engine.accessor.group;

import static org.junit.Assert.*;

import jet.connect.DbValue;

import org.junit.Test;

public class IGlobalVariableScopeImplTest {

	@Test
	public void aVariableIsMadeOnceAndKeepsItsValue() {
		IGlobalVariableScopeImpl scope = new IGlobalVariableScopeImpl();
		assertNull(scope.getGlobalVariable("total"));
		scope.registerGlobalVariable("total", 2);
		DbValue v = scope.getGlobalVariable("total");
		assertNotNull(v);
		assertTrue(v.isNull());
		// A second registration of the same name does not replace the first DbValue.
		scope.registerGlobalVariable("total", 2);
		assertSame(v, scope.getGlobalVariable("total"));

		assertFalse(scope.isGlobalVarInitiated("total"));
		scope.setGlobalVarInitiated("total", true);
		assertTrue(scope.isGlobalVarInitiated("total"));
		scope.setGlobalVarInitiated("total", false);
		assertFalse(scope.isGlobalVarInitiated("total"));
	}
}
