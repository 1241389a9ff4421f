package com.mirevo.util.loader;

import java.io.File;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Loads the classes that the engine makes at run time (compiled formulas, user objects) from
 * their bytes, and finds classes by name through one class loader whose parent is the loader
 * of the engine.
 */
public class DynamicClassManager {
	private static DynamicClassManager instance;

	private final Loader loader;

	private static class Loader extends ClassLoader {
		/**
		 * Kept in step: the newest class under each name, and the bytes it came from.
		 */
		private Hashtable defined = new Hashtable();
		private Hashtable definedBytes = new Hashtable();

		Loader(ClassLoader parent) {
			super(parent);
		}

		synchronized Class define(String name, byte[] bytes) {
			Class c = (Class) defined.get(name);
			// other bytes under a defined name (a formula class generated again, another catalog's
			// class of the same name) are defined by a loader of their own: a loader defines a name once
			if (c == null || !Arrays.equals(bytes, (byte[]) definedBytes.get(name))) {
				// Each definition gets a child loader with this one as parent, so a new class
				// still reaches classes defined before it through findClass.
				c = new Loader(this).defineClass(name, bytes, 0, bytes.length);
				// The maps point to the newest definition. Classes from older bytes stay in their
				// own loaders for whoever holds them.
				defined.put(name, c);
				definedBytes.put(name, bytes);
			}
			return c;
		}

		protected Class findClass(String name) throws ClassNotFoundException {
			// Reached only after the parent misses, so a defined class never shadows a class of
			// the engine's loader.
			Class c = (Class) defined.get(name);
			if (c == null)
				throw new ClassNotFoundException(name);
			return c;
		}
	}

	private DynamicClassManager() {
		loader = new Loader(DynamicClassManager.class.getClassLoader());
	}

	/**
	 * Synchronized, so concurrent first calls create a single instance.
	 */
	public static synchronized DynamicClassManager getInstance() {
		if (instance == null)
			instance = new DynamicClassManager();
		return instance;
	}

	/** defines the class from its bytes, or returns the one already defined under the name from the same bytes */
	public Class bytesToClass(String className, byte[] bytes) {
		return loader.define(className, bytes);
	}

	public Class getClass(String className) throws ClassNotFoundException {
		// The class is initialized on lookup.
		return Class.forName(className, true, loader);
	}

	/**
	 * @return the class path entries (archive or folder) the classes are loaded from, each once;
	 *         a class that is not found, or was defined from bytes, has none
	 */
	public String[] getResourceName(String[] classNames) {
		Vector names = new Vector();
		for (int i = 0; i < classNames.length; i++) {
			// "a.b.C" becomes "a/b/C.class"; nested classes need their "$" names.
			String file = classNames[i].replace('.', '/') + ".class";
			URL url = loader.getResource(file);
			// Classes defined from bytes have no resource, so they are skipped here.
			if (url == null)
				continue;
			String path;
			try {
				// Decoded so that escapes such as %20 in folder names become plain characters.
				path = URLDecoder.decode(url.getPath(), "UTF-8");
			} catch (java.io.UnsupportedEncodingException e) {
				throw new InternalError(e.toString());
			}
			String entry;
			// An archive URL path looks like "file:/x/a.jar!/a/b/C.class", and the part before '!'
			// gives "/x/a.jar". A folder path has the class's own path cut off, so
			// "/x/classes/a/b/C.class" gives "/x/classes". Other protocols are skipped.
			if (path.startsWith("file:") && path.indexOf('!') > 0)
				entry = new File(path.substring("file:".length(), path.indexOf('!'))).getPath();
			else if (url.getProtocol().equals("file") && path.endsWith(file))
				entry = new File(path.substring(0, path.length() - file.length())).getPath();
			else
				continue;
			// Each entry is kept once, in first-seen order.
			if (!names.contains(entry))
				names.addElement(entry);
		}
		return (String[]) names.toArray(new String[names.size()]);
	}

	public ClassLoader getRootClassLoader() {
		return loader;
	}
}
