/*
 * Keeps the buffer use of one data set in a run, as a DataBufferRunInfo. The constructor fixes the
 * data set's name and display name, and each paging and buffer figure is set afterwards through
 * its own setter. A getter returns exactly what its setter last stored.
 */
package jet.rptservice.util;

/**
 * The buffer use of the data set of a container in a run.
 */
public class DataBufferRunInfoImpl implements DataBufferRunInfo
{
	private String dataSetName;
	private String dataSetDisplayName;
	/**
	 * Each paging and buffer figure stays 0 until its setter is called, because the constructor
	 * sets only the two names.
	 */
	private int maxPageNumber;
	private int recordsPerPage;
	private long maxGroupBufferSize;
	private int maxGroupBufferNum;
	private long maxRawBufferSize;
	private int maxRawBufferNum;

	public DataBufferRunInfoImpl(String dataSetName, String dataSetDisplayName)
	{
		this.dataSetName = dataSetName;
		this.dataSetDisplayName = dataSetDisplayName;
	}

	public String getDataSetName()
	{
		return dataSetName;
	}

	public String getDataSetDisplayName()
	{
		return dataSetDisplayName;
	}

	public int getMaxPageNumber()
	{
		return maxPageNumber;
	}

	public void setMaxPageNumber(int maxPageNumber)
	{
		this.maxPageNumber = maxPageNumber;
	}

	public int getRecordsPerPage()
	{
		return recordsPerPage;
	}

	public void setRecordsPerPage(int recordsPerPage)
	{
		this.recordsPerPage = recordsPerPage;
	}

	public long getMaxGroupBufferSize()
	{
		return maxGroupBufferSize;
	}

	public void setMaxGroupBufferSize(long size)
	{
		this.maxGroupBufferSize = size;
	}

	public int getMaxGroupBufferNum()
	{
		return maxGroupBufferNum;
	}

	public void setMaxGroupBufferNum(int num)
	{
		this.maxGroupBufferNum = num;
	}

	public long getMaxRawBufferSize()
	{
		return maxRawBufferSize;
	}

	public void setMaxRawBufferSize(long size)
	{
		this.maxRawBufferSize = size;
	}

	public int getMaxRawBufferNum()
	{
		return maxRawBufferNum;
	}

	public void setMaxRawBufferNum(int num)
	{
		this.maxRawBufferNum = num;
	}

	@Override
	public String toString()
	{
		// Leaves out the display name and the paging figures. For example, "orders" with 2 group
		// buffers of 4096 and 1 raw buffer of 1024 gives "orders: group buffers 2 (4096), raw
		// buffers 1 (1024)".
		return dataSetName + ": group buffers " + maxGroupBufferNum + " (" + maxGroupBufferSize
				+ "), raw buffers " + maxRawBufferNum + " (" + maxRawBufferSize + ")";
	}
}
