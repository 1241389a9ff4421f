package jet.dataengine.util.dbresource.types;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import jet.dataengine.api.DSException;

/**
 * DBResourceImpl is the implementation of interface JDBResource. It collect all
 * methods need by DBResource.
 */
public class DBResourceImpl implements JDBResource {
	/**
	 * save the versions of xml resource file, filepath and information about
	 * the resource file.
	 */
	private DBVersion version;

	/**
	 * the resource registry.
	 */
	private ResourceContain contain;

	/**
	 * sava/load resource files.
	 */
	private LoadAndSaveXmlResource xmlResource;

	/**
	 * path of the xml resource file.
	 */
	private String path;

	/**
	 * save the datastore in mapping and the versions of the resource file.
	 */
	private DBResourceCache cache;

	/**
	 * initial the DBVersion field version,
	 * 
	 * @param version
	 *            the version of xml resource file related the database.
	 */
	public DBResourceImpl(DBVersion version) throws DSException {
		this.version = version;
		this.version.init();
		path = version.getPath();
		xmlResource = new LoadAndSaveXmlResource();
		contain = new ResourceContain();
		contain.load();
	}

	/**
	 * initial the DBVersion field version and the DBResourceCache field cache,
	 * and save the file path.
	 * 
	 * @param version
	 *            the version of xml resource file related the database.
	 * @param cache
	 *            the cache which contains the datastore in mapping and
	 *            the versions of the resource file.
	 */
	public DBResourceImpl(DBVersion version, DBResourceCache cache)
			throws DSException {
		this.cache = cache;
		this.version = version;
		this.version.init();
		path = version.getPath();
		xmlResource = new LoadAndSaveXmlResource();
		xmlResource.setCache(cache);
		contain = new ResourceContain(version);
		contain.load();
	}

	/**
	 * save the resource information to resource file.
	 */
	@Override
	public void save() throws DSException {
		xmlResource.saveResource(path);
	}

	/**
	 * check that the given type is a standard JDBC 2.0 type.
	 */
	private void check(int jdbcType) throws DSException {
		// This list of codes is the set of type codes that set accepts; any other code is rejected
		// before it reaches the cache.
		if (!((jdbcType >= -7 && jdbcType <= 8)
				|| jdbcType == 12 || jdbcType == 16 || jdbcType == 70
				|| (jdbcType >= 91 && jdbcType <= 93)
				|| jdbcType == 1111 || (jdbcType >= 2000 && jdbcType <= 2006))) {
			throw new DSException(2606, new String[] { "" + jdbcType
					+ ":isn't standard jdbc2.0 type" });
		}
	}

	/**
	 * get the cache.
	 * 
	 * @param name
	 *            the name to be gotten.
	 * @param datatype
	 *            the name corresponds to.
	 * @return the mapped values of the name.
	 */
	@Override
	public int[] get(String name, int datatype) throws DSException {
		return cache.get(name, datatype);
	}

	/**
	 * get all mapping in the cache and the datatype, name, isnull, jdbc type,
	 * length, precision and scale for each mapping.
	 * 
	 * @return one row per mapping.
	 */
	@Override
	public Object[][] getAllMapping() throws DSException {
		Hashtable all = cache.getMapping().getTable();
		int c = 0;
		// The result has one row per stored name across all datatypes, and the last column is
		// never filled.
		Object[][] result = new Object[cache.getMapping().getCount()][8];
		// An empty mapping raises an error instead of returning an empty array.
		if (!all.isEmpty()) {
			Set set = all.keySet();
			Iterator it = set.iterator();
			while (it.hasNext()) {
				Object key = it.next();
				Vector vector = (Vector) all.get(key);
				int size = vector.size();
				for (int i = 0; i < size; i++) {
					Mapping.NamingT naming = (Mapping.NamingT) vector.get(i);
					result[c][0] = key;
					result[c][1] = naming.getName();
					// Any non-zero isnull value is reported as true.
					result[c][2] = naming.getIsNull() == 0 ? new Boolean(false)
							: new Boolean(true);
					result[c][3] = new Integer(naming.getJdbc());
					result[c][4] = new Integer(naming.getLength());
					result[c][5] = new Integer(naming.getPrecision());
					result[c][6] = new Integer(naming.getScale());
					c++;
				}
			}
		} else
			throw new DSException(2607);

		return result;
	}

	/**
	 * set the name object mapping in the cache.
	 * 
	 * @param datatype
	 *            type of the mapping.
	 * @param name
	 *            the name of the mapping object.
	 * @param jdbc
	 *            jdbc type for naming.
	 * @param precision
	 *            precision for naming.
	 * @param scale
	 *            scale for naming.
	 */
	@Override
	public void set(int datatype, String name, int jdbc, int isNull,
			int precision, int scale, int length) throws DSException {
		// The type is checked before the entry reaches the cache, so an invalid type never changes
		// the mapping.
		check(jdbc);
		cache.add(datatype, name, jdbc, isNull, precision, scale, length);
	}

	/**
	 * remove the name object with a given datatype in the cache.
	 * 
	 * @param name
	 *            the name of the mapping object.
	 * @param datatype
	 *            type of the mapping.
	 */
	@Override
	public void remove(String name, int datatype) throws DSException {
		cache.remove(name, datatype);
	}

	/**
	 * get the strings and Mapping from the cache.
	 * 
	 * @return all the strings, includes databasename ,databaseVersion,
	 *         drivername, driverVerion and the information of Mapping.
	 */
	@Override
	public String toString() {
		return cache.toString();
	}

	/**
	 * load the cache from the xml resource file.
	 * 
	 * @throws DSException
	 * @see LoadAndSaveXmlResource#loadResource(String)
	 */
	void load() throws DSException {

		// The registry is loaded again before reading the file, so the path stored at construction
		// comes from the registry as it was then.
		version.init();
		contain.load();
		xmlResource.loadResource(path);
		// The cache is replaced by the freshly parsed one, and the entries set before are dropped.
		cache = xmlResource.getCache();

	}
}
