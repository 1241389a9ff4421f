package jet.dataengine.util.dbresource.types;

import java.io.File;
import java.util.Hashtable;

import jet.dataengine.api.DSException;

/**DBResourceFactory Class is a DBVersion object join.
 * This class also delivers resource information to others.
 * @see Mapping
 */
public class DBResourceFactory {
	/** get a DBVersion Object.
	 * @param database the database information name
	 * @param databaseVersion the database information version
	 * @param driver the driver information name
	 * @param driverVersion the driver information version
	 * @return a DBVersion Object
	 * @see DBVersion
	 */
	public static DBVersion getDBVersion(String database, String databaseVersion, String driver, String driverVersion) throws DSException {
		return new DBVersion(database, databaseVersion, driver, driverVersion);
	}

	/**get a DBResource.
	 *@param version the DBVersion to get DBResource.
	 *@return a DBResource or null.
	 * @see DBVersion
	 * @see JDBResource
	 */
	public static JDBResource getDBResource(DBVersion version)  throws DSException{
	
		DBResourceImpl resource = new DBResourceImpl(version);
		// The path comes from the registry that version.init fills in the DBResourceImpl
		// constructor, so it has to be read after the resource is built.
		String path=version.getPath();
		// If no resource file exists yet, null is returned instead of an empty resource; use
		// createDBResource to start a new one.
		if(!(new File(path)).exists())
			return null;
		resource.load();
		return resource;
	}
	/**create a CacheDBResource.
	 * @param version the DBVersion to create DBResource.
	 */
	public static JDBResource createDBResource(DBVersion version)  throws DSException{
		// The return value is discarded; the call only looks the path up in the registry loaded so
		// far.
		version.getPath();
		DBResourceCache cache=new DBResourceCache(version);
		return new DBResourceImpl(version,cache);
	}
	/** modify a DBResource, change the old DBVersion to the new one.
	 * @param oldversion the old version to be modified.
	 * @param newversion the new version to replace the old one.
	 */
	public static void modifyDBResource(DBVersion oldversion, DBVersion newversion)  throws DSException{
		// Only the database name must stay the same; the database version, driver and driver
		// version may change.
		if(!CompareTool.isEqual(oldversion.getDatabaseName(),newversion.getDatabaseName()))
			throw new DSException(2603,new String[]{""+oldversion.getDatabaseName()+" and "+newversion.getDatabaseName()+" not equal"});
		LoadAndSaveXmlResource lsr=new LoadAndSaveXmlResource();
		// The registry must be loaded before register or getPath can find the old entry.
		oldversion.init();
		ResourceContain rc=new ResourceContain(oldversion);
		rc.load();
		String path=oldversion.getPath();
		if((new File(path)).exists()){
			// The resource is reloaded from disk so the saved file keeps its mappings and only the
			// four strings change.
			DBResourceCache resource=lsr.loadResource(path);
			resource.modify(newversion.getValues());
			// The new version takes over the old registry entry and its file path, so the resource
			// file is not renamed.
			oldversion.register(newversion);
			rc.modify(newversion);
			lsr.saveResource(path);
		}else
			throw new DSException(2604);
	}
	/**
	 * remove a DBVersion and its resource file.
	 * @param version to be removed.
	 */
	public static void remove(DBVersion version) throws DSException{
		ResourceContain rc=new ResourceContain(version);
		// init loads the registry so that getPath and remove can find this version's entry.
		version.init();
		rc.load();
		
		String path=version.getPath();
		File file=new File(path);
		if(file.exists()){
			// The file is deleted before the registry entry is dropped, and the delete result is
			// not checked.
			file.delete();
			version.remove();
			rc.remove();
		}else
			throw new DSException(2605);
	}
	/**
	 *returns the DBVersion [] for the given database.
	 *@param database the name of the database
	 *@return DBVersion [] 
	 *@see DBVersion
	 */	
	public static DBVersion[] getDatabaseResource(String database)  throws DSException{
		ResourceContain rm=new ResourceContain();
		return rm.getVersions(database);
	}
	/** return a Hashtable which contains all DBVersions
	 *@return a Hashtable which holds all DBVersions.
	 *@see DBVersion
	 *@see ResourceContain
	 */
	public static Hashtable getAllDatabaseResource()throws DSException{
		return new ResourceContain().getAllVersions();
	}
	
}
