package jet.util;

/**
 * What a report engine tells of itself, for the monitoring of a host: its id and view name,
 * its threads, and the state of its layout and its export.
 */
public class ReportEngineInfo {
	private int engineID;
	private String engineName;
	/**
	 * Starts empty rather than null, so the threads of an engine that never set them can be looped
	 * over.
	 */
	private Thread[] allThreads = new Thread[0];
	private StreamEngineInfo streamEngineInfo;
	private ExportEngineInfo exportEngineInfo;

	public int getEngineID() {
		return engineID;
	}

	public void setEngineID(int id) {
		engineID = id;
	}

	public String getEngineName() {
		return engineName;
	}

	public void setEngineName(String name) {
		engineName = name;
	}

	public Thread[] getAllThreads() {
		return allThreads;
	}

	/**
	 * The array is kept as given, and null is stored as null.
	 */
	public void setAllThreads(Thread[] threads) {
		allThreads = threads;
	}

	/** @return the state of the layout, null when the engine has none */
	public StreamEngineInfo getStreamEngineInfo() {
		return streamEngineInfo;
	}

	public void setStreamEngineInfo(StreamEngineInfo info) {
		streamEngineInfo = info;
	}

	/** @return the state of the export, null when the engine has no result yet */
	public ExportEngineInfo getExportEngineInfo() {
		return exportEngineInfo;
	}

	public void setExportEngineInfo(ExportEngineInfo info) {
		exportEngineInfo = info;
	}
}
