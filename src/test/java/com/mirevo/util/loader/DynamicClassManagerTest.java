/*
 * Checks that class names are mapped to the jar or class folder that each one was loaded from.
 */
package com.mirevo.util.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class DynamicClassManagerTest {
	@Test
	public void classesAreFoundInTheArchiveOrFolderTheyComeFrom() {
		String[] names = DynamicClassManager.getInstance().getResourceName(
				new String[] {"org.junit.Test", "org.junit.Assert", "no.such.Clazz", DynamicClassManager.class.getName()});
		// Both junit classes come from one jar, which is listed once, and the unknown class is
		// left out, so four names give two paths in the order first met.
		assertEquals(2, names.length);
		assertTrue(names[0].endsWith(".jar"));
		assertTrue(new File(names[0]).isFile());
		assertTrue(new File(names[1], "com/mirevo/util/loader/DynamicClassManager.class").isFile());
	}
}
