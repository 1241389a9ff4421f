package jet.table;

import java.util.ArrayList;
import java.util.List;

import jet.dataengine.api.Group;
import jet.report.JetRptObject;

/**
 * A group of a table as it is laid out: the data group, the group template (or the table for the
 * root), its sub groups, its repeated headers and the set indexes bounding its rows in the stream.
 */
public class TableGroupInfo {
	Group group;
	JetRptObject template;
	TableGroupInfo parent;
	List children = new ArrayList();
	List repeatSigns = new ArrayList();
	// set when the group is on the path whose groups stay open (see OrganizeData.markActive)
	boolean active;
	int depth;
	// set indexes: the begin marker, the end of the headers, the start of the footers, the end
	int beginIndex = -1;
	int headerEndIndex = -1;
	int footerBeginIndex = -1;
	int endIndex = -1;
	/**
	 * On by default; only setUseKeepTogether turns it off.
	 */
	private boolean useKeepTogether = true;
	// true between begin() and end()
	private boolean open;
	private boolean finished;

	public TableGroupInfo(Group group, JetRptObject template) {
		this.group = group;
		this.template = template;
	}

	/** Adds a sub group. */
	public void add(TableGroupInfo child) {
		// Only the parent link is set here.
		child.parent = this;
		children.add(child);
	}

	/** Called when the rows of the group start to be collected. */
	public void begin() {
		open = true;
		// begin clears finished, so a group that was ended can be collected again.
		finished = false;
	}

	/** Called when the footer rows and end marker of the group were collected. */
	public void end() {
		open = false;
		finished = true;
	}

	/**
	 * Whether the rows of the group are to be kept on one page; off for a group with security, whose
	 * rows may be left out.
	 */
	public void setUseKeepTogether(boolean useKeepTogether) {
		this.useKeepTogether = useKeepTogether;
	}

	public boolean isUseKeepTogether() {
		return useKeepTogether;
	}
}
