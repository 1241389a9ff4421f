package jet.util;

import java.io.File;
import java.io.InputStream;
import java.util.Locale;

import jet.controls.JetObject;
import jet.jetc.ReadFailureException;

/** Keeps loaded catalogs and reports in memory, so a file loaded again is not read again. */
public interface EnginePerformance {
	public void setCatCacheSize(int size);

	public void setRptCacheSize(int size);

	public void cacheLoadedCatalogs(boolean b);

	public void cacheLoadedReports(boolean b);

	public JetObject loadObject(File file, InputStream fin, boolean init) throws ReadFailureException;

	public JetObject loadObject(File file, InputStream fin, boolean init, Locale loc) throws ReadFailureException;

	public JetObject loadObject(File file, InputStream fin, boolean init, Locale loc, String encoding) throws ReadFailureException;

	/** drops every kept object */
	public void clearMem();
}
