package com.mirevo.javascript.parser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class JSFunctionsParseTest {

	/**
	 * The function declarations of a script are listed with their parameters, in order; text in
	 * strings and comments does not count, and a second parse does not repeat the first's.
	 */
	@Test
	public void declarationsAreListed() {
		// The string literal, the line comment and the '}' inside a string in noArgs each look
		// like code; the '}' checks that the end of the body is still found.
		String js = "/** Adds two numbers. */\nfunction add(a, b) { return a + b; }\n"
				+ "var s = \"function fake(x) {}\"; // function alsoFake() {}\n"
				+ "function noArgs() {\n  if (1 < 2) { return '}'; }\n}\n";
		JSFunctionsParse parser = new JSFunctionsParse();
		FunctionDeclaration[] d = parser.getDeclarationListFromString(js);
		assertEquals(2, d.length);
		assertEquals("add", d[0].getFunName());
		assertArrayEquals(new String[] { "a", "b" }, d[0].getParaName());
		assertEquals("noArgs", d[1].getFunName());
		assertEquals(0, d[1].getParaName().length);
		// The same parser is reused, and none of the first parse's two declarations carries over.
		assertEquals(0, parser.getDeclarationListFromString("var x = 1;").length);
	}
}
