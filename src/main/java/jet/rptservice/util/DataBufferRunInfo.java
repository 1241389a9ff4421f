package jet.rptservice.util;

/**
 * How much of the data buffers the data set of a container took in a run: the memory and the
 * number of its group buffers and of its raw (query result) buffers, and its paging settings.
 */
public interface DataBufferRunInfo
{
	/**
	 * The data set names have no setters; the other values are filled in after the entry is made.
	 */
	String getDataSetName();

	String getDataSetDisplayName();

	int getMaxPageNumber();

	void setMaxPageNumber(int maxPageNumber);

	int getRecordsPerPage();

	void setRecordsPerPage(int recordsPerPage);

	long getMaxGroupBufferSize();

	void setMaxGroupBufferSize(long size);

	int getMaxGroupBufferNum();

	void setMaxGroupBufferNum(int num);

	long getMaxRawBufferSize();

	void setMaxRawBufferSize(long size);

	int getMaxRawBufferNum();

	void setMaxRawBufferNum(int num);
}
