package jet.table;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.controls.JetProperty;
import jet.dataengine.api.DSException;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.datastream.DSGroup;
import jet.datastream.DSTableCell;
import jet.datastream.DSTableObject;
import jet.datastream.DSTableRow;
import jet.datastream.JRObjectResult;
import jet.exception.UserException;
import jet.report.JRObjectTemplate;
import jet.report.table.JetRptNewTable;
import jet.report.table.JetRptTableCell;
import jet.report.table.JetRptTableGroup;
import jet.report.table.JetRptTableGroupHeader;
import jet.reportLogic.objectLogic.paragraphLogic.Paragraph;
import jet.rptengine.JRObjectResultCreater;
import jet.rptengine.creator.AbstractCreator;
import jet.rptengine.creator.CreatorFactory;
import jet.rptengine.creator.ParagraphCreator;
import jet.rptengine.layoutManager.ABSCompManager;
import jet.rptengine.layoutManager.BasicFlowLayoutManager;
import jet.rptengine.layoutManager.LayoutManager;
import jet.rptengine.layoutManager.SectionObjSpaceManager;
import jet.rptservice.api.exception.JRScheduleException;
import jet.security.AncestorPrinciple;

/**
 * Builds the pieces of a table result: each call takes the rows and group markers of the table in
 * order, as many rows as the space left holds, and leaves the rest for the next piece. A piece
 * after the first starts with the repeated headers of the groups still open.
 */
public class TableCreater {
	private JetRptNewTable table;
	private TableEnv env;
	private SectionObjSpaceManager spaceManager;
	private LayoutManager layoutManager;
	private OrganizeData organizeData;
	private boolean iterateLastTime;
	/**
	 * Stays FINISHED unless a row does not fit.
	 */
	private int stateCode = AbstractCreator.FINISHED;

	// the row or group marker that did not fit in the last piece
	private Object pending;
	// header rows repeated at the top of the following pieces, while their group is open
	private List repeatRows = new ArrayList();
	// set index of the last row placed
	private int lastSetIndex = -1;
	// pieces made so far
	private int pieces;
	/**
	 * Set when a piece placed no stream row; the next piece then places one row whatever its size.
	 */
	private boolean lastPieceEmpty;
	// users allowed to see the rows of the secured group being laid out, null when none is
	private String securityUserList;
	private TableGroupInfo securityGroup;

	public TableCreater(JetRptNewTable table, TableEnv env, SectionObjSpaceManager spaceManager,
			LayoutManager layoutManager, OrganizeData organizeData) {
		this.table = table;
		this.env = env;
		this.spaceManager = spaceManager;
		this.layoutManager = layoutManager;
		this.organizeData = organizeData;
	}

	public void setIterateLastTime(boolean iterateLastTime) {
		this.iterateLastTime = iterateLastTime;
	}

	/**
	 * FINISHED when the last piece holds the end of the table, PAGE_BREAK when rows are left for
	 * the next piece.
	 */
	public int getStateCode() {
		return stateCode;
	}

	/**
	 * The users allowed to see the rows of the last piece, null when they are not restricted.
	 */
	public String getGroupInfo() {
		return securityUserList;
	}

	/**
	 * The next piece of the table, as many rows as the space left holds. A piece holds one row at
	 * least when the piece before it was empty, so a row taller than a page still goes out. None
	 * for a table with no records whose SuppressEmpty is set.
	 */
	public DSTableObject createDSTable(boolean spacePreView) throws UserException, DSException,
			JRStopEngineException, JRScheduleException {
		// No piece and FINISHED, so nothing follows.
		if (organizeData.isSuppressEmpty()) {
			stateCode = AbstractCreator.FINISHED;
			return null;
		}
		DSTableObject tableObject = new DSTableObject();
		tableObject.setTemplate(table);
		boolean horizontal = table.horizontal.get();
		// A horizontal table has no limit, so it all goes in one piece and never breaks.
		int available = horizontal ? Integer.MAX_VALUE : spaceManager.getRemainHeight();
		int pos = 0;
		int placed = 0;
		// Counted before the rows, as fetchRecord gets this count.
		pieces++;
		stateCode = AbstractCreator.FINISHED;

		// Repeated headers take space but do not count in placed, so a piece holding only them is
		// still empty.
		if (pieces > 1) {
			for (int i = 0; i < repeatRows.size(); i++) {
				RowInfo r = (RowInfo) repeatRows.get(i);
				TableGroupInfo g = r.groupInfo;
				// the group ended before the rows still to place
				if (g.endIndex != -1 && lastSetIndex >= g.endIndex) {
					// i-- keeps the index on the row that moved into this place.
					repeatRows.remove(i--);
					continue;
				}
				int size = horizontal ? r.width : r.height;
				// A header that does not fit stops the rest, so later headers are left out too.
				if (pos + size > available)
					break;
				addRow(tableObject, r, pos, horizontal);
				pos += size;
			}
		}

		for (;;) {
			// The row that did not fit in the last piece comes first.
			Object item = pending != null ? pending : organizeData.getRowInfo();
			pending = null;
			if (item == null)
				break;
			// Markers take no space and always join this piece, even when the next row breaks it.
			if (item instanceof DSGroup) {
				DSGroup marker = (DSGroup) item;
				tableObject.add(marker);
				continue;
			}
			RowInfo info = (RowInfo) item;
			int size = horizontal ? info.width : info.height;
			// The size check is waived only when nothing is placed here and the last piece was
			// empty too. Example: a 800-high row in 500 of space breaks the first piece empty,
			// then goes into the next one.
			if (pos + size > available && (placed > 0 || !lastPieceEmpty)) {
				pending = info;
				stateCode = AbstractCreator.PAGE_BREAK;
				break;
			}
			addRow(tableObject, info, pos, horizontal);
			pos += size;
			placed++;
			// Read by the next piece to drop headers of groups that have ended.
			lastSetIndex = info.setIndex;
			// Recorded only when placed from the stream, not when repeated, so each header is
			// listed once.
			if (info.repeatSign != null) {
				info.repeatSign.index = info.setIndex;
				repeatRows.add(info);
			}
		}
		lastPieceEmpty = placed == 0;

		// The table's width, used only for a vertical table.
		int extent = table.width.getUnit();
		if (horizontal) {
			tableObject.setWidth(pos);
			tableObject.setHeight(table.height.getUnit());
		} else {
			tableObject.setWidth(extent);
			tableObject.setHeight(pos);
		}
		return tableObject;
	}

	/**
	 * Adds the result of a row at the position: a table row holding a cell result for each cell of
	 * the row, made on the row's record.
	 */
	private void addRow(DSTableObject tableObject, RowInfo info, int pos, boolean horizontal)
			throws UserException, DSException, JRStopEngineException, JRScheduleException {
		// the row's group is the current group of the table's engine, as its group name shows
		if (organizeData.getSubIdx() >= 0)
			env.engine.setCurrentGroup(info.groupInfo.group);
		// Fetched once per row and shared by all its cells and objects.
		JRecord record = rowRecord(info);
		DSTableRow row = new DSTableRow();
		row.setTemplate(info.rowObject);
		row.setRecordIndex(info.recordIndex);
		if (organizeData.getSubIdx() >= 0)
			row.setDataStream(env.engine.communicator.getDataStream(organizeData.getSubIdx()));
		if (horizontal) {
			row.setX(pos);
			row.setY(0);
			row.setWidth(info.width);
			row.setHeight(table.height.getUnit());
		} else {
			row.setX(0);
			row.setY(pos);
			row.setWidth(table.width.getUnit());
			row.setHeight(info.height);
		}

		Vector children = info.rowObject.getChildren();
		for (int i = 0; i < children.size(); i++) {
			Object child = children.elementAt(i);
			if (child instanceof JetRptTableCell) {
				JetRptTableCell cellTemplate = (JetRptTableCell) child;
				DSTableCell cell = new DSTableCell();
				cell.setTemplate(cellTemplate);
				cell.setGridX(cellTemplate.getXIndex());
				// the cell starts after the columns before it: across in a table, down in a
				// horizontal one
				int start = 0;
				// Example: column widths 100, 80 and 120 and XIndex 2 give a start of 180.
				for (int k = 0; k < cellTemplate.getXIndex(); k++)
					start += table.getColumWidth(k).getUnit();
				cell.setX(horizontal ? cellTemplate.x.getUnit() : start);
				cell.setY(horizontal ? start : cellTemplate.y.getUnit());
				cell.setWidth(cellTemplate.width.getUnit());
				cell.setHeight(cellTemplate.height.getUnit());
				// A row number of 0 or less counts as one row.
				cell.setRowSpan(Math.max(cellTemplate.getRowNum(), 1));
				Vector objects = cellTemplate.getChildren();
				for (int j = 0; j < objects.size(); j++) {
					if (objects.elementAt(j) instanceof JRObjectTemplate) {
						JRObjectTemplate template = (JRObjectTemplate) objects.elementAt(j);
						JRObjectResult r;
						// a paragraph (the cell's text and fields) is laid out by its creator within
						// the cell, on the row's record
						if (template.getObjectType() == 262178) {
							r = layoutParagraph(cellTemplate, template, record);
							// the paragraph's absolutely placed objects (a group name field) stand
							// at their own place in the cell, as a tabular cell lays them out
							ArrayList abs = new ABSCompManager().getABSPosterity((Paragraph) template);
							// These go into the cell before the paragraph's own result.
							for (int k = 0; k < abs.size(); k++) {
								JRObjectResult a = JRObjectResultCreater.createJRObjectResult(env.engine,
										(JRObjectTemplate) abs.get(k), record, cell, layoutManager);
								if (a != null)
									cell.add(a);
							}
						} else
							r = JRObjectResultCreater.createJRObjectResult(env.engine, template, record, cell,
									layoutManager);
						if (r != null)
							cell.add(r);
					}
				}
				row.add(cell);
			} else if (child instanceof JRObjectTemplate) {
				JRObjectResult r = JRObjectResultCreater.createJRObjectResult(env.engine,
						(JRObjectTemplate) child, record, row, layoutManager);
				if (r != null)
					row.add(r);
			}
		}
		// Addition to repeatRows comes after this call, so the first placement sets the page and a
		// repeat at the top of a later piece does not change it.
		if (info.tocNode != null && !repeatRows.contains(info))
			info.tocNode.setPage(env.engine.communicator.getCurPageNum());
		// A repeated header at the top of a piece goes through this again, recomputing the list
		// from its record.
		if (info.rowObject instanceof JetRptTableGroupHeader)
			updateSecurity(info, record);
		tableObject.add(row);
	}

	/**
	 * The paragraph of a cell laid out in the cell's width and height, null when it makes nothing.
	 */
	private JRObjectResult layoutParagraph(JetRptTableCell cellTemplate, JRObjectTemplate paragraph, JRecord record)
			throws UserException, DSException, JRStopEngineException, JRScheduleException {
		BasicFlowLayoutManager cellLayout = new BasicFlowLayoutManager();
		cellLayout.init(cellTemplate, env);
		cellLayout.setAvailableSpace(0, 0, cellTemplate.width.getUnit(), cellTemplate.height.getUnit());
		cellLayout.setCurrentRecord(record);
		ParagraphCreator creator = (ParagraphCreator) CreatorFactory.getCreator(paragraph, env);
		creator.init(cellLayout);
		return creator.doLayout(false);
	}

	/**
	 * The record of the row, with the row's formulas run on it; none for a table without data.
	 */
	private JRecord rowRecord(RowInfo info) throws JRStopEngineException {
		// Objects are then made with a null record and no formulas run.
		if (organizeData.isEmptyTable() || organizeData.getDataOperator() == null)
			return null;
		return organizeData.getDataOperator().fetchRecord(info.recordIndex, pieces, false, info.rowRecords);
	}

	/**
	 * At the header of a secured group, the rows that follow are restricted to the users the group
	 * grants, its groups and its roles (each from the record column when the property is bound to
	 * one); at the header of another group the restriction of an ended secured group is lifted.
	 */
	private void updateSecurity(RowInfo info, JRecord record) {
		// The restriction is lifted only at a later group header after the secured group has
		// ended; endIndex -1 means it is still open.
		if (securityGroup != null && securityGroup.endIndex != -1 && info.setIndex > securityGroup.endIndex) {
			securityGroup = null;
			securityUserList = null;
		}
		if (!(info.groupInfo.template instanceof JetRptTableGroup))
			return;
		JetRptTableGroup group = (JetRptTableGroup) info.groupInfo.template;
		if (!group.isSecurity())
			return;
		// Example: grant "ann", Groups "sales| hr", Roles empty give "ann|$GROUP$sales|$GROUP$hr".
		StringBuffer users = new StringBuffer(valueOf(group.grant, record));
		appendNames(users, valueOf(group.getPropertyByName("Groups"), record), AncestorPrinciple.groupPrefix);
		appendNames(users, valueOf(group.getPropertyByName("Roles"), record), AncestorPrinciple.rolePrefix);
		// A secured group met inside another replaces the outer one's list.
		securityGroup = info.groupInfo;
		securityUserList = users.toString();
	}

	private static String valueOf(Object property, JRecord record) {
		JetProperty p = (JetProperty) property;
		// A bound property reads the column named by its value in upper case, and a missing cell
		// counts as empty; without a record its own text is used.
		if (p.isChangeByOther() && record != null) {
			Object cell = record.getCell(p.getObject().toString().toUpperCase());
			return cell == null ? "" : cell.toString();
		}
		return p.toString();
	}

	private static void appendNames(StringBuffer users, String names, String prefix) {
		// Names are split on "|", trimmed, and empty ones dropped, so "a||b " adds two names.
		StringTokenizer st = new StringTokenizer(names, "|");
		while (st.hasMoreTokens()) {
			String name = st.nextToken().trim();
			if (name.length() > 0)
				users.append('|').append(prefix).append(name);
		}
	}
}
