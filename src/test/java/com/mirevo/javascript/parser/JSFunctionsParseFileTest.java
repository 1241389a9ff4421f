/*
 * Writes a small script into a temporary folder, parses its declarations from the file path, and
 * expects a missing file to raise JSFileNotFoundException.
 */
package com.mirevo.javascript.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;

import jet.exception.JSFileNotFoundException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JSFunctionsParseFileTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The declarations of a script file are listed; a missing file is reported as not found. */
	@Test
	public void declarationsOfAFileAreListed() throws Exception {
		File file = new File(folder.getRoot(), "lib.js");
		FileWriter writer = new FileWriter(file);
		// The declaration inside the block comment is not listed, which leaves one function,
		// total, with three parameters.
		writer.write("function total(a, b, c) {\n  return a + b + c;\n}\n/* function gone() {} */\n");
		writer.close();
		JSFunctionsParse parser = new JSFunctionsParse();
		FunctionDeclaration[] d = parser.getDeclarationListFromFile(file.getPath());
		assertEquals(1, d.length);
		assertEquals("total", d[0].getFunName());
		assertEquals(3, d[0].getParaName().length);
		try {
			parser.getDeclarationListFromFile(new File(folder.getRoot(), "none.js").getPath());
			// Reached only if the missing file did not throw.
			fail();
		} catch (JSFileNotFoundException e) {
		}
	}
}
