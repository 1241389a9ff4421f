package jet.dataengine.api.query;

import jet.util.DataEngineInfo;

/**
 * The settings of a query that fetches rows from a data source.
 */
public class RawDataQueryOption extends QueryOption {
	/** The settings of a query with no limit. */
	public static final RawDataQueryOption defaultOption = new RawDataQueryOption();

	private boolean distinct = false;
	private boolean lazyRun = false;
	private boolean useFetchSupportInfo = false;
	private DataEngineInfo engineInfo;
	private String jdbcDriversConfig;
	/**
	 * The only flag that starts true, so values are cut unless it is turned off.
	 */
	private boolean cutData = true;

	public boolean isDistinct() {
		return distinct;
	}

	public void setDistinct(boolean distinct) {
		this.distinct = distinct;
	}

	/** True when the query runs only once its rows are read. */
	public boolean isLazyRun() {
		return lazyRun;
	}

	public void setLazyRun(boolean lazyRun) {
		this.lazyRun = lazyRun;
	}

	/** True when the data source's fetch settings (fetch size, row limits) are used. */
	public boolean isUseFetchSupportInfo() {
		return useFetchSupportInfo;
	}

	public void setUseFetchSupportInfo(boolean useFetchSupportInfo) {
		this.useFetchSupportInfo = useFetchSupportInfo;
	}

	public DataEngineInfo getEngineInfo() {
		return engineInfo;
	}

	public void setEngineInfo(DataEngineInfo engineInfo) {
		this.engineInfo = engineInfo;
	}

	/**
	 * Widens to the long setter of QueryOption, so an int -1 is stored as -1.
	 */
	public void setMaxPageNumber(int maxPageNumber) {
		setMaxPageNumber((long) maxPageNumber);
	}

	/**
	 * Widens to the long setter of QueryOption, so an int -1 is stored as -1.
	 */
	public void setRecordsPerPage(int recordsPerPage) {
		setRecordsPerPage((long) recordsPerPage);
	}

	/** The JDBC drivers configuration file the query's connections use; null for the default. */
	public String getjdbcDriversConfig() {
		return jdbcDriversConfig;
	}

	public void setjdbcDriversConfig(String jdbcDriversConfig) {
		this.jdbcDriversConfig = jdbcDriversConfig;
	}

	/** Whether values are cut to the length their columns declare (the default). */
	public boolean isCutData() {
		return cutData;
	}

	public void setCutData(boolean cutData) {
		this.cutData = cutData;
	}
}
