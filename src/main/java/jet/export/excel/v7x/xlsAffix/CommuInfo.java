package jet.export.excel.v7x.xlsAffix;

import jet.datastream.Communicator;

/**
 * A report of the export with the count of pages written before it, so its page numbers can be
 * turned into page numbers of the whole export.
 */
public class CommuInfo {
	private Communicator commu;
	private int offset;

	/**
	 * offset is the number of pages written before this report, so page 3 of the report with an
	 * offset of 10 is page 13 of the export.
	 */
	public CommuInfo(Communicator commu, int offset) {
		this.commu = commu;
		this.offset = offset;
	}

	public Communicator getCommu() {
		return commu;
	}

	public int getOffset() {
		return offset;
	}
}
