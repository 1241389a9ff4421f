package com.mirevo.util.loader;

import java.util.Hashtable;

/**
 * Loads the classes that the engine makes at run time (compiled formulas, user objects) from
 * their bytes, and finds classes by name through one class loader whose parent is the loader
 * of the engine.
 */
public class DynamicClassManager {
	private static DynamicClassManager instance;

	private final Loader loader;

	private static class Loader extends ClassLoader {
		private Hashtable defined = new Hashtable();

		Loader(ClassLoader parent) {
			super(parent);
		}

		synchronized Class define(String name, byte[] bytes) {
			Class c = (Class) defined.get(name);
			if (c == null) {
				c = defineClass(name, bytes, 0, bytes.length);
				defined.put(name, c);
			}
			return c;
		}

		protected Class findClass(String name) throws ClassNotFoundException {
			Class c = (Class) defined.get(name);
			if (c == null)
				throw new ClassNotFoundException(name);
			return c;
		}
	}

	private DynamicClassManager() {
		loader = new Loader(DynamicClassManager.class.getClassLoader());
	}

	public static synchronized DynamicClassManager getInstance() {
		if (instance == null)
			instance = new DynamicClassManager();
		return instance;
	}

	/** defines the class from its bytes, or returns the one already defined under the name */
	public Class bytesToClass(String className, byte[] bytes) {
		return loader.define(className, bytes);
	}

	public Class getClass(String className) throws ClassNotFoundException {
		return Class.forName(className, true, loader);
	}

	public ClassLoader getRootClassLoader() {
		return loader;
	}
}
