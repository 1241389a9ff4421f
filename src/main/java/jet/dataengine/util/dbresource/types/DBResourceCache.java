package jet.dataengine.util.dbresource.types;

import jet.dataengine.api.DSException;

/**
 * DBResourceCache is the cached DataStore obtained
 * from xml resource(typically in a resource file).
 */
class DBResourceCache {
	/**
	 * the data in this mapping.
	 */
	private Mapping mapping;

	/**
	 * the version of the xml resource file.
	 */
	private DBVersion version;

	/**
	 * all Strings:databasename,databaseversion,drivername,driverversion
	 */
	private String[] strings;

	/**
	 * constructor of this class.
	 * 
	 * @param version
	 *            the version of xml resource file.
	 */
	public DBResourceCache(DBVersion version) {
		// The version is kept alongside the strings so the cache can still be tied to the file it
		// came from after modify replaces the four strings.
		this.version = version;
		// The array returned by getValues is held as is, so later edits through it show up in both
		// the version and this cache.
		strings = version.getValues();
		mapping = new Mapping();
	}

	/**
	 * get all the 4 String:databasename,databaseversion,drivername,
	 * driverversion
	 * 
	 * @return all four Strings in a String[]
	 */
	String[] getStrings() {
		return this.strings;
	}

	/**
	 * modify databasename, databaseversion, drivername and driverversion.
	 * 
	 * @param strings
	 *            the new 4 Strings
	 */
	void modify(String[] strings) {
		// The array is stored as given and its length is not checked, but saveResource reads
		// indices 0 to 3, so callers must pass at least four entries.
		this.strings = strings;
	}

	/**
	 * get the underlying datastore in a Mapping.
	 * 
	 * @return the Mapping of the xml resource file.
	 */
	Mapping getMapping() {
		return mapping;
	}

	/**
	 * removes an mapping impl.
	 * 
	 * @param name
	 *            the name of the object to be removed.
	 * @param datatype
	 *            the naming was mapped to.
	 */
	void remove(String name, int datatype) throws DSException {
		// The mapping is set in the constructor and never cleared, so in practice this branch
		// always delegates to the mapping.
		if (mapping != null)
			mapping.remove(name, datatype);
		else
			throw new DSException(2601);
	}

	/**
	 * get the values of the object with the name and specified datatype.
	 * 
	 * @param name
	 *            the name of the object to be gotten.
	 * @param datatype
	 *            the naming was mapped to.
	 * @return the values of the object with the specified name and datatype.
	 */
	int[] get(String name, int datatype) throws DSException {
		if (mapping != null)
			return mapping.get(name, datatype);
		else
			throw new DSException(2602);
	}

	/**
	 * sets an name object under a datatype.
	 * 
	 * @param datatype
	 *            the datatype of the naming object
	 * @param name
	 *            the name of the object to be added.
	 * @param jdbc
	 *            jdbc type for naming.
	 * @param isnull
	 *            isnull or not for naming.
	 * @param precision
	 *            precision for naming.
	 * @param scale
	 *            scale for naming.
	 * @param length
	 *            length for naming.
	 */
	void add(int datatype, String name, int jdbc, int isnull, int precision,
			int scale, int length) {
		// Unlike remove and get, there is no null check on the mapping here.
		mapping.add(datatype, name, jdbc, isnull, precision, scale, length);
	}

	/**
	 * join all the strings in the strings[].
	 * 
	 * @param strings
	 *            String[] to be joined.
	 */
	private String getString(String[] strings) {
		// The strings are concatenated with no separator, so "a","b" and "ab","" give the same
		// text.
		String result = "";
		int length = strings.length;
		for (int i = 0; i < length; i++) {
			result += strings[i];
		}
		result = result + "\n";
		return result;
	}

	/**
	 * get all the strings in the information of this resource.
	 * 
	 * @return String of this cache.
	 */
	@Override
	public String toString() {
		if (mapping != null) {
			// The output is the joined strings, a colon, then the mapping's own text, with each
			// part ending in a newline.
			return this.getString(getStrings()) + ":" + mapping + "\n";
		}
		return "";
	}
}
