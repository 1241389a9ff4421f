package jet.formula;

/**
 * Loads the compiled formula classes of catalogs and reports from their class bytes, as the
 * reports keep them; the classes of the program itself come from the parent loader.
 */
public class FormulaClassLoader extends ClassLoader {
	public FormulaClassLoader() {
		super(FormulaClassLoader.class.getClassLoader());
	}

	/** @return the formula class of the name, defined from its bytes unless it is loaded already */
	public synchronized Class loadFormulaClass(String name, byte[] code) {
		// A loader may define a class name only once, and a second defineClass of it throws
		// LinkageError, so the class already loaded is returned.
		Class c = findLoadedClass(name);
		if (c == null)
			c = defineClass(name, code, 0, code.length);
		return c;
	}
}
