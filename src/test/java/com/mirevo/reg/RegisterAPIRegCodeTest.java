package com.mirevo.reg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class RegisterAPIRegCodeTest {

	/**
	 * Only a server response that starts with REGISTERCODE: and ends its code with the
	 * terminator carries a registration code; a refusal or a cut response gives none.
	 */
	@Test
	public void registrationCodeIsTakenFromResponse() {
		RegisterAPI api = new RegisterAPI();
		// The code ends where the terminator begins. Without the terminator the response counts as
		// cut and gives null, and so does null input.
		assertEquals("AB-12", api.getRegCode("REGISTERCODE: AB-12ER56T78"));
		assertNull(api.getRegCode("REGISTERCODE: AB-12"));
		assertNull(api.getRegCode("Registration refused"));
		assertNull(api.getRegCode(null));
	}
}
