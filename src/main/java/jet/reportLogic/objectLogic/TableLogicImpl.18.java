package jet.reportLogic.objectLogic;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import jet.reportLogic.objectInfo.DetailInfo;
import jet.reportLogic.objectInfo.DisplayFieldInfo;
import jet.reportLogic.objectInfo.FooterInfo;
import jet.reportLogic.objectInfo.GroupInfo;
import jet.reportLogic.objectInfo.HeaderInfo;
import jet.reportLogic.objectInfo.TableInfo;
import jet.reportset.DataSet;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUSummary;
import jet.universe.businesslogic.BLNode;
import jet.universe.businesslogic.MeasureInfo;

class TableLogicImpl extends DataContainerLogicImpl implements TableLogic {

	/**
	 * 为组头或组尾中的统计控件生成标题控件，并重新排列位置
	 * @param table
	 * @param currentObject
	 *            当前头或尾对象
	 * @param columnObject
	 *            已有的列集合
	 */
	private void insertGroup(TableInfo table, Object currentObject, Vector columnObject) {

		HeaderInfo headerInfo = null;
		FooterInfo footerInfo = null;
		boolean bIsHeader = true;
		Vector v = new Vector(0);

		if (currentObject instanceof HeaderInfo) {
			headerInfo = (HeaderInfo) currentObject;
			v = headerInfo.getDisplayInfos();
			v = this.insertElementAt(v);
			bIsHeader = true;
		} else if (currentObject instanceof FooterInfo) {
			footerInfo = (FooterInfo) currentObject;
			v = footerInfo.getDisplayInfos();
			v = this.insertElementAt(v);
			bIsHeader = false;
		} else {
			return;
		}

		// Old titles are removed from the summary's parent before new ones are added, so repeated
		// layout does not pile up titles.
		Vector replaceElements = insertReplaceElement(v);
		int totalHeight = 0;
		int totalWidth = 0;

		// New columns are numbered after the existing ones.
		int refColumnIndex = columnObject.size();
		for (int i = 0; i < v.size(); i++) {
			DisplayFieldInfo df = (DisplayFieldInfo) v.get(i);
			if (replaceElements.contains(df)) {
				int x = 0;
				int ow = df.getWidth();
				int oh = df.getHeight();
				DisplayFieldInfo newField = new DisplayFieldInfo(null, null, df.getDisplayName(), null, ow, oh, x, totalHeight);
				newField.setFieldType(9);
				Hashtable props = isInline(df);
				newField.setProperties(props);
				newField.setProperty("LogicColumn", "2");

				if (bIsHeader) {
					headerInfo.addDisplayInfo(newField);
				} else {
					footerInfo.addDisplayInfo(newField);
				}

				df.setTitle(newField);

				// The title sits at x = 0 and the field just after it. With ow = 1200 and oh = 300
				// the title is at (0, 0), the field at (1200, 0), the next pair at y = 300, and
				// totalWidth = 2400.
				x = x + ow;
				df.setX(x);
				df.setY(totalHeight);

				totalHeight = totalHeight + oh;
				totalWidth = x + ow;

				// In a horizontal table each title and field pair shares one column and the index
				// advances per pair. Otherwise the title takes refColumnIndex and the field the
				// next one, so every pair reuses the same two columns.
				if (table.isHorizontal()) {
					newField.setRefClmIndex(refColumnIndex);
					df.setRefClmIndex(refColumnIndex);
				} else {
					newField.setRefClmIndex(refColumnIndex);
					df.setRefClmIndex(refColumnIndex + 1);
				}
				if (table.isHorizontal())
					refColumnIndex = refColumnIndex + 1;
			}
		}
		// Horizontal tables take the header or footer height from totalWidth, which is the width
		// of the last pair. Other tables take it from the stacked height. A zero result leaves the
		// height unchanged.
		if (table.isHorizontal()) {
			if (totalWidth != 0) {
				if (bIsHeader)
					headerInfo.setHeight(totalWidth);
				else
					footerInfo.setHeight(totalWidth);
			}
		} else {
			if (totalHeight != 0) {
				if (bIsHeader)
					headerInfo.setHeight(totalHeight);
				else
					footerInfo.setHeight(totalHeight);
			}
		}

		// Indentation runs after the titles are added so it includes them.
		if (bIsHeader)
			this.isIndentGroupName(headerInfo.getDisplayInfos());
		else
			this.isIndentGroupName(footerInfo.getDisplayInfos());
	}

	/**
	 * Every summary field in v is returned, whether or not it had a title.
	 */
	private Vector insertReplaceElement(Vector v) {
		Vector replaceField = new Vector(0);
		for (int j = 0; j < v.size(); j++) {
			DisplayFieldInfo tmpDF = (DisplayFieldInfo) v.get(j);
			if (tmpDF.isSummary()) {
				if (tmpDF.getTitle() != null) {
					Object parent = tmpDF.getParent();
					if (parent instanceof HeaderInfo) {
						((HeaderInfo) parent).removeDisplayInfo(tmpDF.getTitle());
					} else if (parent instanceof FooterInfo) {
						((FooterInfo) parent).removeDisplayInfo(tmpDF.getTitle());
					} else if (parent instanceof DetailInfo) {
						((DetailInfo) parent).removeDisplayInfo(tmpDF.getTitle());
					}
				}
				replaceField.add(tmpDF);
			}
		}
		return replaceField;
	}

	/**
	 * 布局组尾中的控件，按表格方向分别处理
	 */
	private void insertRow(TableInfo table, FooterInfo currentFoot, Vector comparedFooters, Vector columnObject, Vector headerArray) {

		Vector v = currentFoot.getDisplayInfos();
		// Nothing is laid out for a footer without display infos.
		if (v == null || v.size() == 0)
			return;

		isCompareAble(table, v);
		this.isIndentGroupName(v);

		// The display infos are read again because isCompareAble may have added titles to the
		// footer.
		v = this.insertElementAt(currentFoot.getDisplayInfos());

		if (table.isHorizontal()) {
			this.intValue(table, currentFoot, v, columnObject, headerArray);
		} else {
			// bForward is false only when the table was created with way 1.
			this.invisible(table, currentFoot, v, comparedFooters, columnObject, headerArray, table.getCreateTableWay() != 1);
			this.insertColumn(currentFoot, v);
		}
	}

	/**
	 * 横向表格中头或尾控件的布局
	 * 
	 * @param table
	 * @param currentObject
	 *            当前头或尾对象
	 * @param columnArray
	 *            当前头或尾的控件集合
	 * @param columnObject
	 *            不参与布局的控件集合
	 */
	private void intValue(TableInfo table, Object currentObject, Vector columnArray, Vector columnObject, Vector headerArray) {
		HeaderInfo headerInfo = null;
		FooterInfo footerInfo = null;
		Vector rowArray = new Vector();

		if (currentObject instanceof HeaderInfo) {
			headerInfo = (HeaderInfo) currentObject;
		} else if (currentObject instanceof FooterInfo) {
			footerInfo = (FooterInfo) currentObject;
		} else {
			return;
		}
		for (int i = 0; i < columnArray.size(); i++) {
			DisplayFieldInfo df = (DisplayFieldInfo) columnArray.elementAt(i);
			if (!columnObject.contains(df)) {
				rowArray.add(df);
			}
		}

		Object[] os = isCreateGroupColumn(table, rowArray);
		Hashtable newGroupHeader = (Hashtable) os[0];
		Hashtable createColumnHeader = (Hashtable) os[1];
		Vector summaryArray = (Vector) os[2];
		// Display-mode-2 groups are merged in, so they are laid out like mode-1 groups.
		newGroupHeader.putAll((Hashtable) os[3]);
		
		Vector groupFieldNameColumn = new Vector(0);
		// Grouped rows follow Hashtable key enumeration, not the order the functions appeared in.
		Enumeration key = newGroupHeader.keys();

		int deltaHeight = 0;
		int refCount = headerArray.size();
		// Ungrouped summaries come first, one per row. Then each aggregate function gets a row
		// holding its title, if any, and its fields. Each row is packed from x = 0 and shifted
		// down by the heights of the earlier rows.
		while (summaryArray.size() > 0 || key.hasMoreElements()) {
			groupFieldNameColumn.clear();
			if (summaryArray.size() > 0) {
				DisplayFieldInfo currentField = (DisplayFieldInfo) summaryArray.get(0);
				groupFieldNameColumn.add(currentField);
				summaryArray.remove(0);
			} else {
				String fieldName = (String) key.nextElement();
				Object groupHeader = createColumnHeader.get(fieldName);
				if (groupHeader != null)
					groupFieldNameColumn.add(groupHeader);
				groupFieldNameColumn.addAll((Vector) newGroupHeader.get(fieldName));
			}

			for (int i = 0; i < groupFieldNameColumn.size(); i++) {

				DisplayFieldInfo df = (DisplayFieldInfo) groupFieldNameColumn.get(i);
				df.setY(df.getY() + deltaHeight);
			}
			int[] wh = null;
			if (footerInfo != null)
				wh = isCombineGroupHeader(footerInfo, groupFieldNameColumn, false);
			else if (headerInfo != null)
				wh = isCombineGroupHeader(headerInfo, groupFieldNameColumn, false);
			else
				return;

			int x = 0;
			for (int i = 0; i < groupFieldNameColumn.size(); i++) {
				DisplayFieldInfo df = (DisplayFieldInfo) groupFieldNameColumn.get(i);
				int tmpwidth = df.getWidth();
				df.setX(x);
				x = x + tmpwidth;
				// Only fields without a column get the row's column; refCount advances once per
				// row.
				if (df.getRefClmIndex() < 0)
					df.setRefClmIndex(refCount);
			}
			deltaHeight = deltaHeight + wh[1];
			refCount++;
		}
	}

	private void invisible(TableInfo table, Object currentObject, Vector columnArray, Vector columnObject, Vector comparedFooters, Vector headerArray, boolean bForward) {
		HeaderInfo headerInfo = null;
		FooterInfo footerInfo = null;
		// Forward layout puts summaries after all group header columns. Backward layout puts them
		// in the parent group's position in headerArray, which is -1 when the group is absent.
		int groupDF = headerArray.size();
		if (!bForward)
			groupDF = 0;

		if (currentObject instanceof HeaderInfo) {
			headerInfo = (HeaderInfo) currentObject;
			Object groupInfo = headerInfo.getParent();
			if (groupInfo instanceof GroupInfo) {
				((GroupInfo) groupInfo).getGroupFieldInfo();
				if (!bForward) {
					groupDF = headerArray.indexOf(groupInfo);
				}
			}
		} else if (currentObject instanceof FooterInfo) {
			footerInfo = (FooterInfo) currentObject;
			if (footerInfo.getParent() instanceof GroupInfo) {
				((GroupInfo) footerInfo.getParent()).getGroupFieldInfo();
				if (!bForward) {
					groupDF = headerArray.indexOf(footerInfo.getParent());
				}
			}
		} else {
			return;
		}

		Object[] os = isCreateGroupColumn(table, columnArray);
		Hashtable newGroupHeader = (Hashtable) os[0];
		Hashtable createColumnHeader = (Hashtable) os[1];

		Vector summaryArray = (Vector) os[2];
		int newColumn = 1;
		if (!bForward && headerArray.size() > 0)
			newColumn = 0;
		Hashtable replacedField = isHorizontal(columnArray, newGroupHeader, columnObject, headerArray.size(), newColumn);
		// When isHorizontal reports replaced fields, the grouping is recomputed, so os[0], os[3]
		// and os[4] are taken from the second pass. createColumnHeader and summaryArray keep their
		// first-pass values.
		if (replacedField.size() > 0) {
			os = isCreateGroupColumn(table, columnArray);
		}
		newGroupHeader = (Hashtable) os[0];
		Hashtable dfInfos2NewColumns = (Hashtable) os[3];

		// Each key in groupIndex is consumed once; the loop ends when all lists and groupIndex are
		// empty.
		Vector replaceInfo = new Vector(0);
		Vector groupFieldNameColumn = new Vector(0);
		Vector dataFieldColumnIndex = new Vector(0);
		Vector groupIndex = (Vector) os[4];

		Vector afterLayout = new Vector(0);
		Vector afterLayoutNewColumn = new Vector(0);

		int deltaHeight = 0;

		// This walks backwards so removing by object does not skip the next entry, and add(0, ...)
		// keeps the original order in afterLayout and afterLayoutNewColumn.
		for (int i = summaryArray.size() - 1; i >= 0; i--) {
			DisplayFieldInfo oo = (DisplayFieldInfo) summaryArray.get(i);
			if (comparedFooters.contains(oo) || oo.isTitle()) {
				afterLayout.add(0, oo);
				summaryArray.remove(oo);
			} else if (oo.isSpecialLayout()) {
				afterLayoutNewColumn.add(0, oo);
				summaryArray.remove(oo);
			}
		}

		DisplayFieldInfo otmp = null;
		// 每轮处理一组控件，逐层向下排列
		while (afterLayoutNewColumn.size() > 0 || afterLayout.size() > 0 || summaryArray.size() > 0 || groupIndex.size() > 0) {

			otmp = null;
			groupFieldNameColumn.clear();
			dataFieldColumnIndex.clear();
			int columnIndex = headerArray.size();
			boolean newLayout = false;

			if (afterLayout.size() > 0) {
				groupFieldNameColumn.addAll(afterLayout);
				afterLayout.clear();

				newLayout = true;
			} else if (summaryArray.size() > 0) {
				groupFieldNameColumn.add((DisplayFieldInfo) summaryArray.get(0));
				summaryArray.remove(0);
				columnIndex = groupDF;
			} else if (afterLayoutNewColumn.size() > 0) {
				groupFieldNameColumn.addAll(afterLayoutNewColumn);
				afterLayoutNewColumn.clear();
			} else {
				// 判断对应关系
				String fieldName = (String) groupIndex.get(0);
				if (newGroupHeader.containsKey(fieldName)) {
					Object title = createColumnHeader.get(fieldName);
					if (title != null && !replaceInfo.contains(title)) {
						// A title is placed only once, tracked by replaceInfo. When laying out
						// backwards with group headers present, it goes into otmp at x = 0 in
						// column groupDF instead of into the row.
						if (headerArray.size() > 0 && !bForward)
							otmp = (DisplayFieldInfo) title;
						else
							groupFieldNameColumn.add(title);
						replaceInfo.add(title);
					} else if (replaceInfo.contains(title) && (headerArray.size() <= 0 || bForward)) {
						// A later row whose title was already placed starts one column further
						// right, in forward mode or when there are no group headers.
						columnIndex++;
					}
					groupFieldNameColumn.addAll((Vector) newGroupHeader.get(fieldName));
					Vector column = (Vector) dfInfos2NewColumns.get(fieldName);
					if (column != null)
						dataFieldColumnIndex.addAll(column);
				} else {
					Object title = createColumnHeader.get(fieldName);

					if (title != null && !replaceInfo.contains(title)) {
						if (headerArray.size() > 0 && !bForward)
							otmp = (DisplayFieldInfo) title;
						else
							groupFieldNameColumn.add(title);
						replaceInfo.add(title);
					} else if (replaceInfo.contains(title) && (headerArray.size() <= 0 || bForward)) {
						columnIndex++;
					}
					dataFieldColumnIndex.addAll((Vector) dfInfos2NewColumns.get(fieldName));
				}
				groupIndex.remove(0);
			}
			for (int i = 0; i < groupFieldNameColumn.size(); i++) {
				DisplayFieldInfo df = (DisplayFieldInfo) groupFieldNameColumn.get(i);
				df.setY(df.getY() + deltaHeight);
			}

			if (otmp != null) {
				otmp.setY(otmp.getY() + deltaHeight);
			}
			for (int i = 0; dataFieldColumnIndex != null && i < dataFieldColumnIndex.size(); i++) {
				DisplayFieldInfo df = (DisplayFieldInfo) dataFieldColumnIndex.get(i);
				df.setY(df.getY() + deltaHeight);
			}

			// Data fields count toward the row height as well.
			Vector combined = new Vector(groupFieldNameColumn);
			combined.addAll(dataFieldColumnIndex);
			int[] wh = null;
			if (footerInfo != null)
				wh = isCombineGroupHeader(footerInfo, combined, false);
			else if (headerInfo != null)
				wh = isCombineGroupHeader(headerInfo, combined, false);
			else
				return;

			deltaHeight = deltaHeight + wh[1];

			int x = 0;
			int rf = columnIndex;
			if (otmp != null) {
				otmp.setX(x);
				otmp.setRefClmIndex(groupDF);
				x = otmp.getX() + otmp.getWidth();
			}
			for (int i = 0; i < groupFieldNameColumn.size(); i++) {
				DisplayFieldInfo df = (DisplayFieldInfo) groupFieldNameColumn.get(i);
				// Fields reported by isHorizontal never move left of their current X; packing
				// resumes from that X.
				if (replacedField.containsKey(df)) {
					if (x < df.getX())
						x = df.getX();
				}
				int tmpwidth = df.getWidth();
				if (!newLayout)
					df.setX(x);

				x = x + tmpwidth;
				// A field that already has a column keeps it, and the next unassigned field takes
				// the column after it.
				if (df.getRefClmIndex() < 0) {
					df.setRefClmIndex(rf);
					rf = rf + 1;
				} else {
					rf = df.getRefClmIndex() + 1;
					
				}
			}

			// Display-mode-2 fields take their column from the detail layout, not from their row.
			// For example, 2 group headers and detail column index 3 give column 5.
			for (int i = 0; dataFieldColumnIndex != null && i < dataFieldColumnIndex.size(); i++) {
				DisplayFieldInfo df = (DisplayFieldInfo) dataFieldColumnIndex.get(i);
				df.setRefClmIndex(headerArray.size() + df.getDetailColumnIndex());
			}
		}

	}

	/**
	 * 累计各组缩进所需的宽度
	 * 
	 * @param levelArray
	 *            组集合
	 * @return 总宽度
	 */
	private int isAlignSummaryVertically(Vector levelArray) {
		int totalWidth = 0;
		for (int i = 0; i < levelArray.size(); i++) {
			GroupInfo groupInfo = (GroupInfo) levelArray.elementAt(i);
			totalWidth = totalWidth + isChagneByFmtt(groupInfo);
		}
		return totalWidth;
	}

	/**
	 * @param groupInfo
	 * @return 外界计算缩进时候，要增加多少
	 */
	private int isChagneByFmtt(GroupInfo groupInfo) {
		// A group not created with its group name adds a fixed 6000; otherwise it adds the width
		// of its group field.
		if (!groupInfo.doseCreateWithGroupName()) {
			return 6000;
		} else {
			return groupInfo.getGroupFieldInfo().getWidth();
		}

	}

	/**
	 * @param detailInfo
	 * @return Detail中所有控件的集合
	 */
	private Vector isChangeByBL(DetailInfo detailInfo) {

		// A null detail gives an empty vector. The result is a new vector, so adding to it does
		// not change the detail.
		Vector v = new Vector(0);

		if (detailInfo != null) {
			Vector dfs = detailInfo.getDisplayInfos();
			for (int i = 0; i < dfs.size(); i++) {
				DisplayFieldInfo dff = (DisplayFieldInfo) dfs.get(i);
				v.add(dff);
			}
		}
		return v;
	}

	/**
	 * 在集合中查找与控件对应的统计控件
	 * 
	 * @param v
	 *            控件集合
	 * @param df
	 *            要匹配的控件
	 * @param newClmKey
	 *            统计函数
	 * @return 对应控件的索引，没有则为-1
	 */
	private int isChangeByOther(Vector v, DisplayFieldInfo df, String newClmKey) {
		// Only field type 10 is matched. A named field matches on both aggregate function and
		// summed field; otherwise the business-logic name must be equal. The first match wins.
		if (df.getFieldType() != 10) {
			return -1;
		}

		Vector dataFieldFrom = v;
		String dF = df.getFieldName();
		// 引用的是一个字段
		if (dF != null && dF.trim().length() != 0) {
			for (int i = 0; i < dataFieldFrom.size(); i++) {
				DisplayFieldInfo deltaf = (DisplayFieldInfo) dataFieldFrom.get(i);
				if (deltaf.getAggFunc().equals(newClmKey) && deltaf.getSumOnFieldName().equals(dF)) {
					return dataFieldFrom.indexOf(deltaf);
				}
			}
		} else {

			// 引用的是一个业务逻辑
			for (int i = 0; i < dataFieldFrom.size(); i++) {
				DisplayFieldInfo deltaf = (DisplayFieldInfo) dataFieldFrom.get(i);
				if (deltaf.getBLName().equals(df.getBLName())) {
					return dataFieldFrom.indexOf(deltaf);
				}
			}
		}
		return -1;

	}

	/**
	 * 计算一组控件所占的宽度和高度
	 * 
	 * @param currentObject
	 *            当前头尾对象
	 * @param columnArray
	 *            统计控件集合
	 * @param isv
	 *            为true时纵向叠加高度，否则横向叠加宽度
	 * @return {宽度, 高度}
	 */
	private int[] isCombineGroupHeader(Object currentObject, Vector columnArray, boolean isv) {
		int width = 0;
		int height = 0;
		// Horizontally, widths add up and the height is the tallest field. A field whose title
		// attaches to currentObject counts its width twice to leave room for the title. For
		// example, widths 1000 and 1500, heights 300 and 400, with the second titled here, give
		// {4000, 400}.
		int size = columnArray.size();
		for (int k = 0; k < size; k++) {
			DisplayFieldInfo df = (DisplayFieldInfo) columnArray.get(k);
			if (isv) {
				width = df.getWidth() > width ? df.getWidth() : width;
				height = height + df.getHeight();
				if (df.getTitleAttachingPlace() == currentObject) {
					height = height + df.getHeight();
				}
			} else {
				width = width + df.getWidth();
				height = df.getHeight() > height ? df.getHeight() : height;
				if (df.getTitleAttachingPlace() == currentObject) {
					width = width + df.getWidth();
				}
			}
		}
		return new int[] { width, height };
	}

	/**
	 * 为没有标题的统计控件创建标题控件
	 * 
	 * @param table
	 *            选中的表
	 * @param currentFooter
	 *            当前控件集合
	 */
	private void isCompareAble(TableInfo table, Vector currentFooter) {

		// Titles are created only for resource type 1, for display mode 1, for non-title summaries
		// without a title, and only when isDataMatch holds.
		if (table.getDataSet().getDataResourceType() != 1)
			return;

		for (int i = 0; i < currentFooter.size(); i++) {
			DisplayFieldInfo df = (DisplayFieldInfo) currentFooter.get(i);
			if (df.getFieldType() == 9)
				continue;
			if (!df.isSummary())
				continue;
			if (df.getShowSummaryColumn() != 1)
				continue;
			if (df.getTitle() != null)
				continue;
			DisplayFieldInfo newField = null;
			if (isDataMatch(table)) {
				newField = new DisplayFieldInfo(null, null, df.getDisplayName(), null);
				newField.setFieldType(9);
			}
			if (newField != null) {
				// The title is added to the summary's own parent; with a null parent it is
				// attached nowhere.
				isDynamicSummary(df.getParent(), newField);
				newField.setProperty("LogicColumn", "2");
				df.setTitle(newField);
			}
		}
	}

	/**
	 * 按统计函数对统计控件分组
	 * 
	 * @param table
	 * @param detail
	 *            控件集合
	 * @return [0]按统计函数分组的控件, [1]各组的标题, [2]其余控件, [3]另一种显示方式的分组控件, [4]统计函数顺序
	 */
	private Object[] isCreateGroupColumn(TableInfo table, Vector detail) {

		// A null input returns null instead of the five-element array.
		if (detail == null)
			return null;

		Object[] o = new Object[5];
		Hashtable newGroupHeader = new Hashtable(0);
		Hashtable createColumnHeader = new Hashtable(0);
		Vector f1 = new Vector(0);

		Hashtable columnIndex2NewColumns = new Hashtable(0);
		Vector groupIndex = new Vector();

		for (int i = 0; i < detail.size(); i++) {
			DisplayFieldInfo df = (DisplayFieldInfo) detail.get(i);
			if (df.getFieldType() == 9)
				continue;
			if (!df.isSummary())
				continue;
			String newClmKey = df.getAggFunc();
			if (newClmKey == null) {
				this.isDataRelative(table.getDataSet(), df);
				newClmKey = df.getAggFunc();
			}
			// With isDataMatch, mode-1 summaries are only flagged for special layout. They get no
			// group, title entry or groupIndex key, and they end up in [2].
			if (df.getShowSummaryColumn() == 1) {
				// 不用分列，只改变布局位置
				if (isDataMatch(table)) {
					df.setSpecialLayout(true);
					if (df.getTitle() != null)
						df.getTitle().setSpecialLayout(true);
					continue;
				} else {
					f1 = (Vector) newGroupHeader.get(newClmKey);
					if (f1 == null) {
						f1 = new Vector(0);
						newGroupHeader.put(newClmKey, f1);
					}
					f1.add(df);
				}

			} else if (df.getShowSummaryColumn() == 2) {
				f1 = (Vector) columnIndex2NewColumns.get(newClmKey);
				if (f1 == null) {
					f1 = new Vector(0);
					columnIndex2NewColumns.put(newClmKey, f1);
				}
				f1.add(df);
			}
			DisplayFieldInfo title = df.getTitle();
			if (title != null) {
				// A title is recorded only when it belongs to the same set of controls.
				if (detail.contains(title)) {
					title.setProperty("LogicColumn", "2");
					createColumnHeader.put(newClmKey, title);
				}
			}
			// groupIndex keeps each function once, in first-seen order.
			if (!groupIndex.contains(newClmKey))
				groupIndex.add(newClmKey);
		}

		f1 = new Vector(0);

		// [2] holds every control not recorded as a title and not grouped, including non-summaries
		// and special-layout fields.
		for (int i = 0; i < detail.size(); i++) {
			DisplayFieldInfo df = (DisplayFieldInfo) detail.get(i);
			if (!createColumnHeader.containsValue(df)) {
				if (!this.isInheritDataSet(newGroupHeader, df)) {
					if (!this.isInheritDataSet(columnIndex2NewColumns, df))
						f1.add(df);
				}
			}
		}

		o[0] = newGroupHeader;
		o[1] = createColumnHeader;
		o[2] = f1;
		o[3] = columnIndex2NewColumns;
		o[4] = groupIndex;

		return o;
	}

	private boolean isDataMatch(TableInfo table) {
		// True when the data resource type or table environment is 1, and the table was not
		// created with way 1.
		return (table.getDataSet().getDataResourceType() == 1 || table.getTableEnv() == 1) && table.getCreateTableWay() != 1;
	}

	/**
	 * 根据引用的字段或业务逻辑补全控件的统计信息
	 * 
	 * @param dataset
	 * @param df
	 *            统计控件
	 */
	private void isDataRelative(DataSet dataset, DisplayFieldInfo df) {
		String num = df.getFieldName();
		String num2 = null;

		if (num != null) {
			JetUResourceEntity obj = dataset.getCurrentUniverse().getResourceByName(num);
			if (obj instanceof JetUSummary) {
				num2 = ((JetUSummary) obj).getFieldName();
				df.setSummaryInfo(true, ((JetUSummary) obj).getFunction(), "");
				
				Object o = dataset.getResourceByName(num2);
				// A summary built on another summary is followed down to the base field it sums.
				while (o instanceof JetUSummary) {
					num2 = ((JetUSummary) o).getFieldName();
					o = dataset.getResourceByName(num2);
				}
				df.setSumOnFieldName(num2);
			} else {
				// A name that is not a summary resource keeps the summary flag, with an empty
				// function and the break field name.
				df.setSummaryInfo(df.isSummary(), "", df.getBreakFieldName());
			}
		} else {
			num = df.getBLName();
			if (num != null) {
				BLNode o = ObjectLogicFactory.getDataSetLogic().getRefDataElement(dataset, num);
				if (o == null) {
					df.setSummaryInfo(df.isSummary(), "", df.getBreakFieldName());
				} else {
					// Only element type 5 supplies a function and a summed field; other found
					// elements leave the field unchanged.
					if (o.getElementType() == 5) {
						df.setSummaryInfo(true, ((MeasureInfo) o).getAggFunction(), null);
						df.setSumOnFieldName(((MeasureInfo) o).getRefMappingName());
					}
				}
			}
		}
	}

	/**
	 * 把新的控件加入到所属的头、尾或Detail中
	 * 
	 * @param o
	 *            所属对象
	 * @param newGroupHeader
	 *            新控件
	 */
	private void isDynamicSummary(Object o, DisplayFieldInfo newGroupHeader) {

		if (o == null)
			return;

		if (o instanceof HeaderInfo) {
			((HeaderInfo) o).addDisplayInfo(newGroupHeader);
		} else if (o instanceof FooterInfo) {
			((FooterInfo) o).addDisplayInfo(newGroupHeader);
		} else if (o instanceof DetailInfo) {
			((DetailInfo) o).addDisplayInfo(newGroupHeader);
		}
	}

	private void isFromBl(Object o, DisplayFieldInfo newGroupHeader) {
		if (o == null)
			return;

		if (o instanceof HeaderInfo) {
			((HeaderInfo) o).removeDisplayInfo(newGroupHeader);
		} else if (o instanceof FooterInfo) {
			((FooterInfo) o).removeDisplayInfo(newGroupHeader);
		} else if (o instanceof DetailInfo) {
			((DetailInfo) o).removeDisplayInfo(newGroupHeader);
		}
	}
}
