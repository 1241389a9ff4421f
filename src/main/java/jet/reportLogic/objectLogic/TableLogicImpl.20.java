package jet.reportLogic.objectLogic;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import jet.controls.JetColumnName;
import jet.controls.JetContainable;
import jet.controls.JetProperty;
import jet.naming.EnumerationConstant;
import jet.report.JetRptField;
import jet.report.JetRptSystemField;
import jet.report.JetRptTextField;
import jet.report.JetRptTitleTextField;
import jet.report.table.JetRptNewTable;
import jet.report.table.JetRptTableCell;
import jet.report.table.JetRptTableColGroup;
import jet.report.table.JetRptTableColumn;
import jet.report.table.JetRptTableGroup;
import jet.report.table.JetRptTableGroupColumn;
import jet.report.table.JetRptTableGroupHeader;
import jet.report.table.JetRptTableHeader;
import jet.report.table.JetRptTableRowObject;
import jet.reportLogic.objectInfo.DetailInfo;
import jet.reportLogic.objectInfo.DisplayFieldInfo;
import jet.reportLogic.objectInfo.FooterInfo;
import jet.reportLogic.objectInfo.GroupInfo;
import jet.reportLogic.objectInfo.HeaderInfo;
import jet.reportLogic.objectInfo.TableInfo;
import jet.reportLogic.objectInfo.TransferTableInfo;

class TableLogicImpl extends DataContainerLogicImpl implements TableLogic {

	@Override
	public void processGroups(JetRptNewTable table) {
		Vector groupPanels = table.getGroupPanels();
		int offset = 0;
		// Each group without inline headers adds one group column and shifts the fact columns
		// right. The running offset keeps header.getRefXIndex() pointing at the same fact column
		// for later groups.
		for (int i = 0; i < groupPanels.size(); i++) {
			offset += processGroup(table, (JetRptTableGroup) groupPanels
					.elementAt(i), offset);
		}
	}

	private int processGroup(JetRptNewTable table, JetRptTableGroup group,
			int offset) {
		Vector renderers;
		int ret = 0;

		renderers = group.getInLineHeaders();
		// Returns 1 only when a group column was added. Converting inline headers replaces fact
		// columns one for one, so the column count is unchanged.
		if (renderers.size() == 0) {

			addGroupColumn(table, group);
			ret = 1;
		} else {
			Vector columns = table.getTableColumns();

			for (int i = 0; i < renderers.size(); i++) {
				JetRptTableGroupHeader header = (JetRptTableGroupHeader) renderers
						.elementAt(i);

				convertToInlineHeader(table, table.getTableColumn(header
						.getRefXIndex()
						+ offset), (JetRptTableGroup) header.getParent(),
						header, columns);
			}
		}
		return ret;
	}

	private void addGroupColumn(JetRptNewTable table, JetRptTableGroup group) {
		JetRptTableColGroup columnGroup = table.getTableGrid().getTableColGroup();

		JetRptTableGroupColumn column = new JetRptTableGroupColumn(group);
		setBoxFlag(column, "true", false);
		column.colWidth.setUnitValue(table.getDefaultColumnWidth());

		// The new group column goes after the existing group columns.
		int index = table.getTableGroupColumns().size();
		ObjectLogicFactory.getBasicComponentLogic().add(columnGroup, column, index);
		// we really need a grid column to match the group column
		table.getTabular().insertGridColumn(index, true);
		refreshTableCells(table, null);
		Vector cells = table.getTableCells(column);
		JetRptTableHeader header = table.getTableHeader();
		if (null != header) {
			JetRptTableCell cell = getTableCell(table, table
					.getRowIndex(header), index);
			JetRptField field = simpleComponentLogic.createSimpleField("", "",
					9, 0);
			// set the group field name in table header
			String headerStr = getGroupHeaderText(getUsedDataSet(table),
					((JetColumnName) group.groupBy).getDispName(), group.blColumnName
							.get());
			((JetRptTextField) field).text.set(headerStr);
			addField(cell, field);
			cells.add(field);
		}
		setupCells(table, cells);

		refreshTable(table, true);
	}

	private JetRptTableColumn convertToInlineHeader(JetRptNewTable table,
			JetRptTableColumn factColumn, JetRptTableGroup group,
			JetRptTableGroupHeader header, Vector factColumns) {
		JetRptTableGroupColumn column = new JetRptTableGroupColumn(group);
		JetContainable columnGroup = factColumn.getParent();
		// The group column takes over the fact column's settings and visibility before the fact
		// column is removed, so the column count stays the same.
		copyColumnSettings(column, factColumn);
		int index = factColumns.indexOf(factColumn);
		ObjectLogicFactory.getBasicComponentLogic().add(columnGroup, column, index);
		column.getInvisible().loadFullChangeBy(factColumn.hide.saveFullChangeBy());
		column.getInvisible().set(factColumn.hide.get());
		ObjectLogicFactory.getBasicComponentLogic().remove(factColumn);
		header.setInline(false);
		setPropertyValue(header.nameToProperty("inline"), "false", true);
		setBoxFlag(header, "true", true);

		// turn off the repeat of the system fields in the first cell
		// under the header object
		JetRptTableCell sourceCell = null;
		Vector cells = header.getTableCells();
		if (cells.size() > 0)
			sourceCell = (JetRptTableCell) cells.elementAt(0);
		if (sourceCell != null) {
			Vector sysFields = new Vector();
			ObjectLogicFactory.getBasicComponentLogic().getAllPosterityComponentByClass(sourceCell,
					JetRptSystemField.class, sysFields);
			for (int i = 0; i < sysFields.size(); i++) {
				JetRptSystemField sysField = (JetRptSystemField) sysFields
						.elementAt(i);
				JetProperty repeatProperty = sysField
						.nameToProperty("Repeat");
				if (repeatProperty != null) {
					repeatProperty.setUnitValue("false");
				}
			}
		}

		// we really need one row for converted object
		int index1 = table.getAllRows().indexOf(header);
		table.getTabular().insertGridRow(index1, true);
		refreshTableCells(table, null);
		JetRptTableCell cell = table.getTableCell(getGroupCellIndex(table,
				group, index1, column));
		Vector cells1 = table.getTableCells(header);
		// The group cell is kept out of setupCells so it is not reset with the rest of the header
		// cells.
		cells1.remove(cell);
		setupCells(table, cells1);

		if (sourceCell != null) {
			// The group cell inherits the source cell's advanced options except JoiningMerge,
			// which is then forced to true.
			Hashtable hashtable = this.getAdvOption(sourceCell);
			hashtable.remove("JoiningMerge");
			applyAdvOption(cell, hashtable);
		}
		setPropertyValue(cell.nameToProperty("JoiningMerge"), "true", false);
		// The cell gets the header's background only when it has none of its own.
		if (cell.backColor.get() == null) {
			cell.backColor.set(header.backColor.get());
			ObjectLogicFactory.getViewLogic().setProperty(cell, cell.backColor);
		}
		return column;
	}

	private class TableContents {
		Vector groupInfos = new Vector();
		Vector detailInfos = new Vector();
		Vector columnInfos = new Vector();
		Vector headerInfos = new Vector();
		Vector footerInfos = new Vector();
		Vector titleInfos = new Vector();

		int rowCount = 0;
		int columnCount = 0;
		int depth = 0;
		boolean allDetailsInvisible = false;
		boolean firstGroupIsColumn = false;
	}

	private TableContents buildTableContents(final TableInfo tableInfo) {
		// The order matters. Group display infos come before top-level ones. classifyTable sets
		// allDetailsInvisible, which adjustHeaders reads, so classifyTable must run first.
		TableContents contents = collectChildren(tableInfo);
		contents.columnInfos.addAll(collectDisplayInfos(tableInfo
				.getHeaderInfos()));
		contents.columnInfos.addAll(collectFooterDisplayInfos(tableInfo
				.getFooterInfos(), false));
		contents.depth = classifyTable(tableInfo, contents);
		adjustHeaders(contents);
		contents.titleInfos = createTitleInfos(tableInfo, contents.groupInfos);

		return contents;
	}

	private TableContents collectChildren(TableInfo tableInfo) {
		Vector children = tableInfo.getChildren();
		TableContents contents = new TableContents();
		DetailInfo detailInfo;
		for (int j = 0; j < children.size(); j++) {
			Object child = (Object) children.elementAt(j);
			if (child instanceof DetailInfo) {
				contents.detailInfos.add(child);
				detailInfo = (DetailInfo) child;
				// rowCount is the largest number of display infos in any single detail.
				if (detailInfo.getDisplayInfos().size() > contents.rowCount) {
					contents.rowCount = detailInfo.getDisplayInfos().size();
				}
			}
			// Nested groups are collected depth first, so groupInfos runs from outermost to
			// innermost.
			if (child instanceof GroupInfo) {
				// the header and footer and infos were collcted in recursion
				collectGroup((GroupInfo) child, contents);
			}
		}
		// now collect the top level headers and footers
		contents.headerInfos.addAll(tableInfo.getHeaderInfos());
		contents.footerInfos.addAll(tableInfo.getFooterInfos());

		return contents;
	}

	private Vector createTitleInfos(TableInfo tableInfo, Vector groupInfoList) {
		Vector titleInfos = new Vector();
		HeaderInfo hi = tableInfo.getHeaderInfo();
		// Titles are created only when the table has a header. There is one per group, and its
		// column index equals the group's position.
		if (hi != null) {
			for (int i = 0; i < groupInfoList.size(); i++) {
				GroupInfo groupInfo = (GroupInfo) groupInfoList.elementAt(i);
				DisplayFieldInfo groupField = groupInfo.getGroupFieldInfo();
				String name = groupField.getDisplayName();

				// A null or blank display name falls back to the field name.
				if (name == null || name.trim().length() == 0) {
					name = groupField.getFieldName();
				}

				DisplayFieldInfo titleInfo = new DisplayFieldInfo(null, null,
						name, null, groupField.getWidth(), groupField
								.getHeight(), 0, 0);
				titleInfo
						.setFieldType(9);
				titleInfo.setProperties(copyProperties(groupField));
				titleInfo.setRefClmIndex(i);
				titleInfo.setTitle(true);
				hi.addDisplayInfo(titleInfo);
				titleInfos.add(titleInfo);
			}
		}
		return titleInfos;
	}

	/*
	 * When there is inline headers, invisible details, repeat by group and
	 * summary, all headers need to be adjusted
	 */
	private void adjustHeaders(TableContents contents) {
		Vector groupInfos = contents.groupInfos;

		GroupInfo groupInfo;
		HeaderInfo headerInfo = null;
		// Groups are walked innermost first. When all details are invisible, headerInfo is set at
		// the innermost group and reused for every outer group. So all combined group names end up
		// in that one header.
		for (int i = groupInfos.size() - 1; i >= 0; --i) {
			groupInfo = (GroupInfo) groupInfos.elementAt(i);
			// see if we need to move group name into detail or header
			if (groupInfo.isCreateGroupColumn()
					&& groupInfo.isCombineGroupHeader()) {
				if (contents.allDetailsInvisible) {
					if (i == groupInfos.size() - 1) {
						if (groupInfo.getHeaderInfos().size() == 0) {
							groupInfo.addChild(new HeaderInfo(groupInfo
									.getGroupFilterInfos()));
						}
						headerInfo = groupInfo.getHeaderInfo(0);
						setFootersInvisible(groupInfo.getFooterInfos(), true);
					} else {
						setHeadersInvisible(groupInfo.getHeaderInfos(), true);
					}
					if (groupInfo.doseCreateWithGroupName()) {
						groupInfo.setGroupNameContainer(headerInfo);
					}

				} else {
					setHeadersInvisible(groupInfo.getHeaderInfos(), true);
					// With no details, no name container is set here.
					if (contents.detailInfos.size() > 0) {
						DetailInfo detailInfo = (DetailInfo) contents.detailInfos
								.elementAt(0);
						// if doseCreateWithGroupName, move it into the first
						// detail
						if (groupInfo.doseCreateWithGroupName()) {
							groupInfo.setGroupNameContainer(detailInfo);
						}
					}
				}
			} else {
				// if there is no group column, the first
				// header is the group name container
				Vector headerInfos = groupInfo.getHeaderInfos();
				Object groupNameContainer = null;
				HeaderInfo headerInfo0;
				// An empty header is created when the group has none, so the group name always has
				// a container.
				if (headerInfos.size() == 0) {
					headerInfo0 = new HeaderInfo(groupInfo
							.getGroupFilterInfos());
					groupInfo.addChild(headerInfo0);
				} else {
					headerInfo0 = (HeaderInfo) headerInfos.elementAt(0);
				}
				// if doseCreateWithGroupName, move it into
				// the first header
				if (groupInfo.doseCreateWithGroupName()) {
					groupInfo.setGroupNameContainer(headerInfo0);
				}
			}
		}
		return;
	}

	private void applyGroupNameContainers(TableContents contents) {
		Vector groupInfos = contents.groupInfos;
		GroupInfo groupInfo;
		Object groupNameContainer = null;
		// Each name is inserted at position 0, innermost first. When several groups share one
		// container, the outermost name therefore ends up first.
		for (int i = groupInfos.size() - 1; i >= 0; --i) {
			groupInfo = (GroupInfo) groupInfos.elementAt(i);
			// move the group name field into its container
			if (groupInfo.doseCreateWithGroupName()) {

				groupInfo.getGroupFieldInfo().setFieldType(
						37);
				moveGroupFieldInto(groupInfo, groupInfo
						.getGroupNameContainer());

			}
		}
	}

	/**
	 * moves the group name field of groupInfo into containerObj
	 * if(groupinfo.doseCreateWithGroupName && containerObj != null)
	 */
	private void moveGroupFieldInto(GroupInfo groupInfo, Object containerObj) {
		if (!groupInfo.doseCreateWithGroupName() || containerObj == null) {
			// do nothing
		} else {
			// get the group name field
			DisplayFieldInfo groupName = groupInfo
					.getGroupFieldInfo();
			// set logic column--for table logic ,
			groupName.setProperty("LogicColumn", "2");

			// remove from the original position
			Object parent = groupName.getParent();
			if (parent != null) {
				if (parent instanceof HeaderInfo) {
					// remove the group name from the header
					((HeaderInfo) parent).removeDisplayInfo(groupName);
				} else if (parent instanceof FooterInfo) {
					((FooterInfo) parent).removeDisplayInfo(groupName);
				}
			}

			// move group name to containerObj
			if (containerObj instanceof HeaderInfo) {
				((HeaderInfo) containerObj).addDisplayInfo(0, groupName);
			} else if (containerObj instanceof DetailInfo) {
				((DetailInfo) containerObj).addDisplayInfo(0, groupName);
			}
		}
	}

	private Vector collectDisplayInfos(Vector headerInfo) {
		Vector displayInfos = new Vector();
		for (int i = 0; i < headerInfo.size(); i++) {
			HeaderInfo head = (HeaderInfo) headerInfo.elementAt(i);
			displayInfos.addAll(head.getDisplayInfos());
		}
		return displayInfos;
	}

	private Vector collectFooterDisplayInfos(Vector footerInfo,
			boolean checkSummaryCol) {
		Vector displayInfos = new Vector();
		for (int i = 0; i < footerInfo.size(); i++) {
			FooterInfo foot = (FooterInfo) footerInfo.elementAt(i);
			displayInfos.addAll(foot.getDisplayInfos());
			int j = 0;
			while (j < foot.getDisplayInfos().size()
					&& !foot.getDisplayInfo(j).isSummary()) {
				j++;
			}
		}
		return displayInfos;
	}

	/**
	 * Returns the layout type of the table: 0 no group columns and no
	 * summary columns, 1 group columns, 2 group columns with in-line group
	 * headers, 3 all details invisible, 4 any other layout.
	 */
	private int classifyTable(TableInfo tableInfo, TableContents contents) {
		int depth = 0;
		DetailInfo dt;
		Vector detailInfos = contents.detailInfos;
		int invisible = 0;
		for (int i = 0; detailInfos != null && i < detailInfos.size(); i++) {
			dt = (DetailInfo) detailInfos.elementAt(i);
			String invisbility = (String) dt.getProperty("Invisible");
			if (invisbility != null && invisbility.equals("true")) {
				invisible++;
			}
		}
		// all details are invisible
		if (invisible == detailInfos.size()) {
			contents.allDetailsInvisible = true;
		}
		boolean noCascadeColumn = true;

		GroupInfo grp;
		Vector groupInfos = contents.groupInfos;
		int g1Count = 0;
		int g2Count = 0;
		boolean noGroupSummary = true;
		for (int i = 0; groupInfos != null && i < groupInfos.size(); i++) {
			grp = (GroupInfo) groupInfos.get(i);
			// see if it is a group column
			if (grp.isCreateGroupColumn()) {
				if (i == 0) {
					contents.firstGroupIsColumn = true;
				}
				g1Count++;
			}
			// see if it is a in-line header footer
			if (grp.isCombineGroupHeader()) {
				g2Count++;
			}
			// set the column index of the group name
			grp.getGroupFieldInfo().setRefClmIndex(i);
			// as long as no group summary is found, look for one in the
			// headers and footers of the group
			if (noGroupSummary) {
				Vector displayInfos = collectDisplayInfos(grp.getHeaderInfos());
				displayInfos.addAll(collectFooterDisplayInfos(grp
						.getFooterInfos(), true));
				displayInfos = filterSummaries(displayInfos);
				int j = 0;
				while (j < displayInfos.size()) {
					DisplayFieldInfo di = (DisplayFieldInfo) displayInfos
							.elementAt(j);
					Object parent = di.getParent();
					if (di.isSummary()) {
						// The innermost group counts only summaries in its footers, and outer
						// groups count only summaries in their headers. After the first match,
						// later groups are not searched.
						if (i == groupInfos.size() - 1) {
							if (parent instanceof FooterInfo) {
								break;
							}
						} else {
							if (parent instanceof HeaderInfo) {
								break;
							}
						}
					}
					j++;
				}
				if (j != displayInfos.size()) {
					noGroupSummary = false;
					noCascadeColumn = false;
				}
			}
		}

		Vector columnInfos = contents.columnInfos;
		int dynamicSummaryCount = 0;
		int newColIdx = 0;
		int nextColSumIndex = 0;
		int realSumCount = 0;
		int summaryCount = 0;
		Vector addSumInfo = new Vector();
		// Summary columns are numbered after one column per group plus the widest detail row. With
		// 2 groups and a 3-field detail, the first summary column gets index 5.
		nextColSumIndex = contents.groupInfos.size() + contents.rowCount;
		Hashtable sumId = new Hashtable();
		HeaderInfo hi = tableInfo.getHeaderInfo();
		Vector addTitleInfos = new Vector();
		for (int j = 0; columnInfos != null && j < columnInfos.size(); j++) {
			DisplayFieldInfo fi = (DisplayFieldInfo) columnInfos.elementAt(j);
			if (fi.isSummary()) {
				summaryCount++;
				if (fi.getParent() instanceof HeaderInfo) {
					dynamicSummaryCount++;
				}
				if (fi.getShowSummaryColumn() == 0) {

					realSumCount++;
					addSumInfo.add(fi);
					// Summaries with the same aggregate function and summed field share one
					// column, compared case-insensitively. So "sum"/"amount" and "SUM"/"Amount"
					// both give the key SUMAMOUNT and the same index. Only the first of each key
					// gets a new header title.
					String temkey = fi.getAggFunc().toUpperCase()
							+ fi.getSumOnFieldName().toUpperCase();
					Integer oldId = (Integer) sumId.get(temkey);
					if (oldId != null) { // has defined
						fi.setRefClmIndex(oldId);

						// clear title displayinfo
						DisplayFieldInfo di = fi.getTitle();
						if (di != null) {
							detachInfo(di.getParent(), di);
							fi.setTitle(null);
						}

					} else {
						newColIdx = nextColSumIndex++;
						fi.setRefClmIndex(newColIdx);
						sumId.put(temkey, new Integer(newColIdx));

						DisplayFieldInfo di = fi.getTitle();
						if (di != null) {
							detachInfo(di.getParent(), di);
							fi.setTitle(null);
						}

						DisplayFieldInfo titleInfo = new DisplayFieldInfo(null,
								null, fi.getDisplayName(), null, fi.getWidth(),
								fi.getHeight(), fi.getX(), fi.getY());
						titleInfo
								.setFieldType(9);
						titleInfo.setProperties(copyProperties(fi));
						titleInfo.setRefClmIndex(newColIdx);
						titleInfo.setTitle(true);
						titleInfo.setShowSummaryColumn(0);
						titleInfo.setProperty("LogicColumn", "2");
						hi.addDisplayInfo(titleInfo);
						addTitleInfos.add(titleInfo);
					}
				}
			}
		}

		contents.titleInfos.addAll(addTitleInfos);

		// for change the index of title
		if ((summaryCount != realSumCount) && contents.rowCount == 0) {
			contents.columnCount = 1;
			addSumInfo.addAll(addTitleInfos);

			for (int i = 0; i < addSumInfo.size(); i++) {
				DisplayFieldInfo di = (DisplayFieldInfo) addSumInfo
						.elementAt(i);
				di.setRefClmIndex(di.getRefClmIndex() + 1);
			}
		}

		if (invisible == contents.detailInfos.size()) {
			if (g1Count == contents.groupInfos.size()
					&& g2Count == contents.groupInfos.size()
					&& summaryCount == realSumCount) {
				if (noCascadeColumn) {
					depth = 3;
				} else {
					depth = 4;
				}
			} else {
				depth = 4;
			}
		} else if (invisible == 0) {
			if (g1Count == contents.groupInfos.size()) {
				if (g2Count == 0) {
					if (summaryCount == realSumCount
							&& dynamicSummaryCount == 0) {
						depth = 1;
					} else {
						depth = 4;
					}
				} else if (g2Count == contents.groupInfos.size()) {
					if (realSumCount == 0) {
						depth = 2;
					} else {
						depth = 4;
					}
				} else {
					depth = 4;
				}
			} else if (g1Count == 0) {
				if (g2Count == 0 && realSumCount == 0
						&& dynamicSummaryCount == 0) {
					depth = 0;
				} else {
					depth = 4;
				}
			} else {
				depth = 4;
			}
		} else {
			depth = 4;
		}
		// Layout 3 hides the footers of the innermost group.
		if (depth == 3 && groupInfos.size() > 0) {
			setFootersInvisible(((GroupInfo) groupInfos
					.elementAt(groupInfos.size() - 1)).getFooterInfos(), true);

		}
		return depth;
	}

	private Vector filterSummaries(Vector displayInfos) {
		Vector summaries = new Vector();
		DisplayFieldInfo di;
		for (int i = 0; i < displayInfos.size(); i++) {
			di = (DisplayFieldInfo) displayInfos.get(i);
			if (di.isSummary()) {
				summaries.add(di);
			}
		}
		return summaries;
	}

	private void setHeadersInvisible(Vector headerInfos, boolean isInvisible) {
		HeaderInfo hi;
		for (int i = 0; i < headerInfos.size(); i++) {
			hi = (HeaderInfo) headerInfos.elementAt(i);
			// Invisible and Suppressed are always set together to the same value.
			if (isInvisible) {
				hi.setProperty("Invisible", "true");
				hi.setProperty("Suppressed", "true");

			} else {
				hi.setProperty("Invisible", "false");
				hi.setProperty("Suppressed", "false");
			}
		}
	}

	private void setFootersInvisible(Vector footerInfos, boolean isInvisible) {
		FooterInfo fi;
		for (int i = 0; i < footerInfos.size(); i++) {
			fi = (FooterInfo) footerInfos.elementAt(i);
			if (isInvisible) {
				fi.setProperty("Invisible", "true");
				fi.setProperty("Suppressed", "true");
			} else {
				fi.setProperty("Invisible", "false");
				fi.setProperty("Suppressed", "false");
			}
		}
	}

	private void collectGroup(GroupInfo groupInfo, TableContents contents) {
		if (!groupInfo.isCreateGroupColumn()) {
			// For a group without a group column, action status 1 sets the group field's
			// evaluation setting to the second enumerated name.
			if (groupInfo.getActionStatus() == 1) {
				groupInfo
						.getGroupFieldInfo()
						.setProperty(
								"DataEvaluationSetting",
								EnumerationConstant.DATA_EVALUATION_SETTING_NAMES[1]);

			}

		}

		contents.groupInfos.add(groupInfo);
		contents.headerInfos.addAll(groupInfo.getHeaderInfos());
		contents.footerInfos.addAll(groupInfo.getFooterInfos());
		contents.columnInfos.addAll(collectDisplayInfos(groupInfo
				.getHeaderInfos()));
		contents.columnInfos.addAll(collectFooterDisplayInfos(groupInfo
				.getFooterInfos(), true));
		Vector children = groupInfo.getChildren();
		for (int k = 0; k < children.size(); k++) {
			Object child = (Object) children.elementAt(k);
			if (child instanceof DetailInfo) {
				contents.detailInfos.add(child);
				DetailInfo detailInfo = (DetailInfo) child;

				if (detailInfo.getDisplayInfos().size() > contents.rowCount) {
					contents.rowCount = detailInfo.getDisplayInfos().size();
				}
			}
			if (child instanceof GroupInfo) {
				collectGroup((GroupInfo) child, contents);
			}
		}
	}

	private HeaderInfo moveSummaries(TableInfo tableInfo, HeaderInfo header) {
		DisplayFieldInfo di;
		Vector headerFields = header.getDisplayInfos();
		HeaderInfo summaryInfo = null;
		// Walking backwards keeps removals from skipping entries. As a result, summaryInfo holds
		// the summaries in reverse order, each followed by its title. A header [a, S1, S2] gives
		// [S2, S1] plus titles.
		for (int i = headerFields.size() - 1; i >= 0; --i) {
			di = (DisplayFieldInfo) headerFields.elementAt(i);
			if (di.isSummary()) {
				// The summary header is created lazily. If the header has no summaries, nothing is
				// added and null is returned.
				if (summaryInfo == null) {
					summaryInfo = new HeaderInfo(new Vector());
					tableInfo.addHeaderInfo(summaryInfo);
				}
				header.removeDisplayInfo(di);
				summaryInfo.addDisplayInfo(di);
				DisplayFieldInfo title = di.getTitle();
				if (title != null) {
					detachInfo(title.getParent(), title);
					summaryInfo.addDisplayInfo(title);
				}
			}
		}
		return summaryInfo;
	}

	@Override
	public int[] getTableWidthHeight(final JetRptNewTable table,
			boolean isCalculate) {
		int widthHeight[] = new int[2];
		int colWidth, rowHeight;
		colWidth = rowHeight = 0;
		if (!isCalculate) {
			Vector rows = table.getAllRows();
			Vector cols = table.getTableColumns();
			for (Iterator it = rows.iterator(); it.hasNext();) {
				JetRptTableRowObject row = (JetRptTableRowObject) it.next();
				// Hidden rows and invisible columns do not count toward the size.
				if (isHidden(row)) {
					continue;
				}
				rowHeight += row.height.getUnit();

			}
			for (Iterator it = cols.iterator(); it.hasNext();) {
				JetRptTableColumn col = (JetRptTableColumn) it.next();
				if (col.isInvisible()) {
					continue;
				}
				colWidth += col.getWidth().getUnit();
			}
			// For a horizontal table, rows run across, so the sums are swapped.
			if (table.horizontal.booleanValue()) {
				widthHeight[0] = rowHeight;
				widthHeight[1] = colWidth;
			} else {
				widthHeight[0] = colWidth;
				widthHeight[1] = rowHeight;

			}
			// Borders 2 and 3 are added to the first entry, and borders 0 and 1 to the second.
			widthHeight[0] = widthHeight[0]
					+ getTableBorderWidth(table, 2)
					+ getTableBorderWidth(table, 3);
			widthHeight[1] = widthHeight[1]
					+ getTableBorderWidth(table, 0)
					+ getTableBorderWidth(table, 1);
		} else {
			// In calculate mode the table's stored width and height are used without adding
			// borders.
			if (table.horizontal.booleanValue()) {
				widthHeight[0] = table.height.getUnit();
				widthHeight[1] = table.width.getUnit();
			} else {
				widthHeight[0] = table.width.getUnit();
				widthHeight[1] = table.height.getUnit();
			}

		}
		return widthHeight;
	}

	/**
	 * get the table title display infos;
	 */
	@Override
	public DisplayFieldInfo getComponentTitleInfo(JetRptNewTable table) {
		DisplayFieldInfo titleInfo = null;
		JetRptTitleTextField titleObj = table.getTitleObject();

		// Returns null when the table has no title object.
		if (titleObj != null) {
			titleInfo = ObjectLogicFactory.getSimpleComponentLogic()
					.createFieldInfo(titleObj, null);
		}
		return titleInfo;
	}

	@Override
	public TransferTableInfo getTranferedTableInfo(final JetRptNewTable table) {
		TransferTableInfo tableInfo = new TransferTableInfo(this
				.getTableInfo(table));
		tableInfo.setTitleObjInfo(getComponentTitleInfo(table));

		return tableInfo;
	}

}
