package jet.reportLogic.objectLogic;

import com.mirevo.util.JRLog;

import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import jet.controls.JetProperty;
import jet.dataengine.api.expression.ExpressionToolKit;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.variable.IFormula;
import jet.dataengine.api.expression.variable.IReference;
import jet.report.JRObjectTemplate;
import jet.report.JetRptCTAggField;
import jet.report.JetRptCTCrossTab;
import jet.report.JetRptCTHdDBField;
import jet.report.JetRptCTHdDBTitleField;
import jet.report.JetRptCTHdLabelField;
import jet.report.JetRptCTHdTextField;
import jet.report.JetRptDataContainer;
import jet.report.JetRptObject;
import jet.report.mode.common.RptRenderer;
import jet.reportLogic.objectInfo.AggFieldKey;
import jet.reportLogic.objectInfo.CTHdFldInfo;
import jet.reportLogic.objectInfo.CTSumFldInfo;
import jet.reportset.DataSet;
import jet.util.StringToolKit;

public class CrosstabLogicImpl extends DataContainerLogicImpl implements
		CrosstabLogic {

	
	private IExpression addAll(IExpression exp, List columnName) {
		try {
			// The expression is cloned first, so renames never touch the caller's expression.
			exp = ExpressionToolKit.cloneExpression(exp);
			boolean rename = false;
			Vector availableChildren = ExpressionToolKit.getFormulaChildren(exp);
			Vector refChildren = ExpressionToolKit.getRefChildren(exp);
			Vector allChildren = new Vector();
			
			// Reference children are visited before formula children.
			if (refChildren != null)
				allChildren.addAll(refChildren);
			if (availableChildren != null)
				allChildren.addAll(availableChildren);

			for (int i = 0; i < allChildren.size(); ++i) {
				Object object = allChildren.get(i);
				if (object instanceof IReference) {
					IReference referenceName = (IReference)allChildren.get(i);
					String strRefName = referenceName.getName().trim();
					for (int j = 0; j < columnName.size()
							&& !((String)columnName.get(j)).trim().equalsIgnoreCase(strRefName); ++j) {
						// rename the reference to the name resolved by dataSet
						rename = true;
						ExpressionToolKit.rename(referenceName, dataSet(strRefName, columnName));
					}
				} else if (object instanceof IFormula) {
					IFormula referenceName = (IFormula) allChildren.get(i);
					String strRefName = referenceName.getName().trim();
					for (int j = 0; j < columnName.size()
							&& !((String)columnName.get(j)).trim().equalsIgnoreCase(strRefName); ++j) {
						// rename the formula to the name resolved by dataSet
						rename = true;
						ExpressionToolKit.rename(referenceName, dataSet(strRefName, columnName));
					}

				}
			}
			// Null means no child was renamed, or an exception was logged. The caller keeps its
			// original expression in both cases.
			if (!rename) {
				return null;
			}
			return exp;
		} catch (Exception ex) {
			JRLog.error(2, ex);
		}
		return null;
	}

	public static String[] splitCrosstabCFQualifyName(String qualifyName) {
		String Category = "";
		String Dimension = "";
		String Targetname = "";
		int index = 0;
		// Only the first three bracketed groups count, in the order category, dimension, target
		// name. Groups beyond three are ignored and missing ones stay "". The non-greedy match
		// stops at the first ']', so "[a.b][c]" gives {"a.b", "c", ""}.
		for (Matcher m = (Pattern.compile("\\[(.*?)\\]")).matcher(qualifyName); m.find() ; ) {
			if (index == 0)
				Category = m.group(1);
			else if (index == 1)
				Dimension = m.group(1);
			else if (index == 2)
				Targetname = m.group(1);
			index++;
		}
		
		Category = Category.trim();
		Dimension = Dimension.trim();
		Targetname = Targetname.trim();
		
		return new String[] {Category, Dimension, Targetname};			
	}

	
	private String addResourceAttrsBack(String qualifyName, List qualifyNameVector, boolean returnPossiblest) {
		String[] os = splitCrosstabCFQualifyName(qualifyName);
		String ori_category = os[0];
		String ori_dimension = os[1];
		String ori_targetname = os[2];
		
		// If the original name has a target name, the first candidate that also has any target
		// name is returned, and its other parts are not compared.
		if (ori_targetname.length() > 0) {
			for (int i = 0; i < qualifyNameVector.size(); i++) {
				String qualifyName_temp = (String)qualifyNameVector.get(i);
				String[] os_temp = splitCrosstabCFQualifyName(qualifyName_temp);
				String targetname_temp = os_temp[2];
				if (targetname_temp.length() > 0)
					return qualifyName_temp;
			}
		}
		else {
			// Without a category, the dimension stands in. Only the last dot-separated segment is
			// compared, case-insensitively, so "[Orders.Region]" matches any candidate whose
			// category or dimension ends in "Region".
			if (ori_category.length() == 0)
				ori_category = ori_dimension;
			
			//tags[ length -1] means the current targetElement
			String[] tags = StringToolKit.splitString(ori_category, ".");
			String ori_tag = tags[tags.length - 1];
			
			for (int i = 0; i < qualifyNameVector.size(); i++) {
				String qualifyName_temp = (String) qualifyNameVector.get(i);
				String[] os_temp = splitCrosstabCFQualifyName(qualifyName_temp);
				String category_temp = os_temp[0];
				String targetname_temp = os_temp[2];
				// Candidates that carry a target name are never matches for an original without
				// one.
				if (targetname_temp.length() > 0)
					continue;
				
				if (category_temp.length() == 0)
					category_temp = os_temp[1];
				
				String[] tags_temp = StringToolKit.splitString(category_temp, ".");
				String tag_temp = tags_temp[tags_temp.length - 1];
				if (ori_tag.trim().equalsIgnoreCase(tag_temp.trim()))
					return qualifyName_temp;
			}
		}
		
		// When nothing matches, returnPossiblest makes this fatal: the message is logged and an
		// Error is thrown. Otherwise the caller gets null.
		if(returnPossiblest)
		{
			StringBuffer error = new StringBuffer("[ConditionalFormatting] Can't find available qualifyname in ");
			error.append(qualifyNameVector);
			error.append(" which can replace the original qualifyname which is: ");
			error.append(qualifyName);
			JRLog.error(2, error.toString());
	        throw new Error(error.toString());	
		}
		
		return null;
	}

	private void aggFunc(CTSumFldInfo _info, JetRptCTAggField aggField, AggFieldKey key) {
		// The saved list is left untouched when the info has no conditional formats for this key.
		Vector guis = _info.getConditionalFormatInfoVector(key);
		if (guis.size() > 0) {
			aggField.tempSaveConditionalFormatInfoVectorForCrosstab(guis);
		}
	}

	private void append(CTHdFldInfo _hdinfo, JetRptCTHdDBField ctHdDBField) {
		Vector guis = _hdinfo.getConditionalFormatInfoVector();
		if (guis.size() > 0) {
			ctHdDBField.tempSaveConditionalFormatInfoVectorForCrosstab(guis);
		}
	}

	/**
	 * This fixed list is the set of keys applyStyle will copy from the table. A key missing here
	 * is never applied.
	 */
	private Vector appendAllActionInMtoAItemToActionContainer() {
		Vector actionMToAContainer = new Vector();
		actionMToAContainer.add("SQLType");
		actionMToAContainer.add("padding-right");
		actionMToAContainer.add("RightLine");
		actionMToAContainer.add("HorizontalAlignment");
		actionMToAContainer.add("PatternStyle");
		actionMToAContainer.add("Format");
		actionMToAContainer.add("Precision");
		actionMToAContainer.add("Bold");
		actionMToAContainer.add("AutoFit");
		actionMToAContainer.add("GUIField");
		actionMToAContainer.add("padding-bottom");
		actionMToAContainer.add("Array");
		actionMToAContainer.add("Name");
		actionMToAContainer.add("ShadowColor");
		actionMToAContainer.add("BottomLine");
		actionMToAContainer.add("padding-top");
		actionMToAContainer.add("Description");
		actionMToAContainer.add("BorderWidth");
		actionMToAContainer.add("Background");
		actionMToAContainer.add("Scale");
		actionMToAContainer.add("DisplayWidth");
		actionMToAContainer.add("VerticalAlignment");
		actionMToAContainer.add("PatternColor");
		actionMToAContainer.add("TopLine");
		actionMToAContainer.add("FontSize");
		actionMToAContainer.add("Underline");
		actionMToAContainer.add("LeftLine");
		actionMToAContainer.add("Nullable");
		actionMToAContainer.add("FontFace");
		actionMToAContainer.add("Alignment");
		actionMToAContainer.add("padding-left");
		actionMToAContainer.add("WordWrap");
		actionMToAContainer.add("Italic");
		actionMToAContainer.add("StrikeOut");
		actionMToAContainer.add("BorderColor");
		actionMToAContainer.add("Currency");
		actionMToAContainer.add("Foreground");
		actionMToAContainer.add("Shadow");
		return actionMToAContainer;
	}

	private void applyStyle(JetRptCTHdDBField ctHdField, Hashtable mtoiInfoVector) {
		Vector actionNameToProperty = appendAllActionInMtoAItemToActionContainer();
		for (int i = 0; i < actionNameToProperty.size(); ++i) {
			String actionname = (String) actionNameToProperty.get(i);
			if (!mtoiInfoVector.containsKey(actionname)) {
				continue;
			}
			JetProperty property = ctHdField.nameToProperty(actionname);
			Object item = mtoiInfoVector.get(actionname);
			// Only non-blank String values are applied. Keys outside the fixed list, and
			// properties the field does not have, are ignored.
			if (property != null && item != null && item instanceof String) {
				String strUnitValue = (String) item;
				if (strUnitValue.trim().length() > 0) {
					property.setUnitValue(strUnitValue);
				}
			}
		}
	}

	private JetRptCTAggField[][] basicComponentLogic(JetRptCTCrossTab ct,
			int xMaxDepth, int yMaxDepth, int dataMaxBoundary) {
		// A zero data count yields an empty grid. Callers must check the length before reading
		// element 0.
		if (dataMaxBoundary == 0)
			return new JetRptCTAggField[0][0];
		boolean reapatAgg = ct.repeatAgg.get();
		boolean verticalLayout = ct.verticalLayout.get();
		int maxCountPerSheet = ct.boundaryValue.get();
		Vector aggFieldVector = ct.getChildren();

		int width = 0;
		int height = 0;
		JetRptCTAggField[][] ctAggFields = null;
		// The cells are split into sheets only when a positive per-sheet limit is smaller than the
		// data count and aggregates are not repeated. Otherwise every index goes in one run.
		if (maxCountPerSheet > 0 && maxCountPerSheet < dataMaxBoundary
				&& !reapatAgg) {
			// Ceiling division: dataMaxBoundary 5 with maxCountPerSheet 2 gives 2 + 1 = 3 chunks,
			// so no cell index falls outside the grid.
			int chunkSize = (dataMaxBoundary / maxCountPerSheet)
					+ ((dataMaxBoundary % maxCountPerSheet == 0) ? 0 : 1);
			if (verticalLayout) {
				// In vertical layout each depth level gets chunkSize columns and maxCountPerSheet
				// rows. With xMaxDepth 1 and chunkSize 3, the grid is 6 wide.
				width = (xMaxDepth + 1) * chunkSize;
				height = maxCountPerSheet * (yMaxDepth + 1);
				ctAggFields = new JetRptCTAggField[width][height];
				for (int i = 0; i < aggFieldVector.size(); ++i) {
					Object object = aggFieldVector.get(i);
					if (object instanceof JetRptCTAggField) {
						JetRptCTAggField ctAggField = (JetRptCTAggField) object;
						int index = ctAggField.index.get();
						int xdepth = ctAggField.xdepth.get();
						int ydepth = ctAggField.ydepth.get();
						// The deepest level (xdepth == xMaxDepth) lands at block 0. Index 4 with 2
						// per sheet goes to chunk column 4 / 2 = 2 and row 4 % 2 = 0 within its
						// block.
						int destXDepth = (xMaxDepth - xdepth) * chunkSize
								+ (index / maxCountPerSheet);
						int destYDepth = (yMaxDepth - ydepth)
								* maxCountPerSheet + (index % maxCountPerSheet);
						ctAggFields[destXDepth][destYDepth] = ctAggField;
					}
				}
			} else {
				width = maxCountPerSheet * (xMaxDepth + 1);
				height = chunkSize * (yMaxDepth + 1);
				ctAggFields = new JetRptCTAggField[width][height];
				for (int i = 0; i < aggFieldVector.size(); ++i) {
					Object object = aggFieldVector.get(i);
					if (object instanceof JetRptCTAggField) {
						JetRptCTAggField ctAggField = (JetRptCTAggField) object;
						int index = ctAggField.index.get();
						int xdepth = ctAggField.xdepth.get();
						int ydepth = ctAggField.ydepth.get();
						// Horizontal layout swaps the roles: the index modulo the per-sheet count
						// picks the column inside the depth block, and the quotient picks the row
						// chunk.
						int destXDepth = (xMaxDepth - xdepth)
								* maxCountPerSheet + (index % maxCountPerSheet);
						int destYDepth = (yMaxDepth - ydepth) * chunkSize
								+ (index / maxCountPerSheet);
						ctAggFields[destXDepth][destYDepth] = ctAggField;
					}
				}
			}
		} else {
			if (verticalLayout) {
				width = (xMaxDepth + 1);
				height = dataMaxBoundary * (yMaxDepth + 1);
				ctAggFields = new JetRptCTAggField[width][height];
				// With repeated aggregates, each index owns a band of yMaxDepth + 1 rows and the
				// depth selects the row inside it. With yMaxDepth 1, index 2 and ydepth 0, the row
				// is 2 * 2 + 1 = 5. The largest row is height - 1.
				int step = (reapatAgg) ? (yMaxDepth + 1) : 1;
				for (int i = 0; i < aggFieldVector.size(); ++i) {
					Object object = aggFieldVector.get(i);
					if (object instanceof JetRptCTAggField) {
						JetRptCTAggField ctAggField = (JetRptCTAggField) object;
						int index = ctAggField.index.get();
						int xdepth = ctAggField.xdepth.get();
						int ydepth = ctAggField.ydepth.get();
						int destXDepth = (xMaxDepth - xdepth);
						int destYDepth = dataMaxBoundary * (yMaxDepth - ydepth)
								+ index;
						if (reapatAgg) {
							destYDepth = step * index + (yMaxDepth - ydepth);
						}
						ctAggFields[destXDepth][destYDepth] = ctAggField;
					}
				}
			} else {
				width = (xMaxDepth + 1) * dataMaxBoundary;
				height = (yMaxDepth + 1);
				ctAggFields = new JetRptCTAggField[width][height];
				int step = (reapatAgg) ? (xMaxDepth + 1) : 1;
				for (int i = 0; i < aggFieldVector.size(); ++i) {
					Object object = aggFieldVector.get(i);
					if (object instanceof JetRptCTAggField) {
						JetRptCTAggField ctAggField = (JetRptCTAggField) object;
						int index = ctAggField.index.get();
						int xdepth = ctAggField.xdepth.get();
						int ydepth = ctAggField.ydepth.get();
						int destXDepth = dataMaxBoundary * (xMaxDepth - xdepth)
								+ index;
						int destYDepth = (yMaxDepth - ydepth);
						if (reapatAgg) {
							destXDepth = step * index + (xMaxDepth - xdepth);
						}
						ctAggFields[destXDepth][destYDepth] = ctAggField;
					}
				}
			}
		}
		return ctAggFields;
	}

	private void bgColor(JetRptCTCrossTab ct, int xMaxDepth, int yMaxDepth,
			int dataMaxBoundary) {
		JetRptCTAggField[][] aggfields = basicComponentLogic(ct, xMaxDepth,
				yMaxDepth, dataMaxBoundary);
		int xLength = aggfields.length;
		if (xLength > 0) {
			// The row count is taken from column 0, which holds because basicComponentLogic always
			// allocates a rectangular array.
			int yLength = aggfields[0].length;
			// Every non-null cell in a grid column gets that column's widest width. The next loop
			// then gives every cell in a row its tallest height. Empty slots are skipped and stay
			// null.
			for (int i = 0; i < xLength; ++i) {
				int aggfieldwidth = 0;
				for (int j = 0; j < yLength; ++j) {
					if (aggfields[i][j] != null) {
						aggfieldwidth = Math.max(aggfieldwidth,
								aggfields[i][j].width.get());
					}
				}
				for (int j = 0; j < yLength; ++j) {
					if (aggfields[i][j] != null) {
						aggfields[i][j].width.set(aggfieldwidth);
					}
				}
			}
			for (int j = 0; j < yLength; ++j) {
				int aggfieldHeight = 0;
				for (int i = 0; i < xLength; ++i) {
					if (aggfields[i][j] != null) {
						aggfieldHeight = Math.max(aggfieldHeight,
								aggfields[i][j].height.get());
					}
				}
				for (int i = 0; i < xLength; ++i) {
					if (aggfields[i][j] != null) {
						aggfields[i][j].height.set(aggfieldHeight);
					}
				}
			}
		}
		Vector children = ct.getChildren();
		int labelFieldHeight = 0;
		int labelFieldWidth = 0;
		for (int i = 0; i < children.size(); ++i) {
			Object item = children.get(i);
			if (item instanceof JetRptCTHdLabelField) {
				JetRptCTHdLabelField labelField = (JetRptCTHdLabelField) item;
				// Labels are equalised in only one dimension: width in vertical layout, height
				// otherwise.
				if (ct.verticalLayout.get()) {
					labelFieldWidth = Math.max(labelFieldWidth,
							labelField.width.get());
				} else {
					labelFieldHeight = Math.max(labelFieldHeight,
							labelField.height.get());
				}
			}
		}
		for (int i = 0; i < children.size(); ++i) {
			Object item = children.get(i);
			if (item instanceof JetRptCTHdLabelField) {
				JetRptCTHdLabelField labelField = (JetRptCTHdLabelField) item;
				if (ct.verticalLayout.get()) {
					labelField.width.set(labelFieldWidth);
				} else {
					labelField.height.set(labelFieldHeight);
				}
			}
		}
		ct.hGap.get();
		ct.vGap.get();
	}

	@Override
	public DataSet getUsedDataSet(JetRptDataContainer container) {
		DataSet dataset = null;
		// first find the real dataset in the container array.
		JetRptDataContainer dc = container;
		// The walk moves up through parent containers until one does not inherit its data set. If
		// the chain ends first, the result is null.
		while (dc != null) {
			if (!this.isInheritDataSet(dc)) {
				dataset = (DataSet) dc.dataSet.getObject();
				break;
			}
			dc = this.getDataContainer(dc, true);
		}
		return dataset;
	}

	private Vector blColumnName(JetRptObject field) {
		Vector blColumnName = new Vector();
		blColumnName.add("Width");
		blColumnName.add("Height");
		blColumnName.add("Background");
		blColumnName.add("Foreground");
		blColumnName.add("Style");
		blColumnName.add("id");
		blColumnName.add("class");
		blColumnName.add("padding-top");
		blColumnName.add("padding-bottom");
		blColumnName.add("padding-left");
		blColumnName.add("padding-right");
		blColumnName.add("BorderWidth");
		blColumnName.add("TopLine");
		blColumnName.add("BottomLine");
		blColumnName.add("LeftLine");
		blColumnName.add("RightLine");
		blColumnName.add("Shadow");
		blColumnName.add("BorderColor");
		blColumnName.add("ShadowColor");
		blColumnName.add("PatternColor");
		blColumnName.add("PatternStyle");
		blColumnName.add("FontFace");
		blColumnName.add("FontSize");
		blColumnName.add("Bold");
		blColumnName.add("Italic");
		blColumnName.add("StrikeOut");
		blColumnName.add("Underline");
		blColumnName.add("Format");

		blColumnName.add("MaxWidth");
		blColumnName.add("WordWrap");
		blColumnName.add("TransWhileToHtml");

		blColumnName.add("VerticalAlignment");
		blColumnName.add("HorizontalAlignment");
		blColumnName.add("ExportToDHTML");
		blColumnName.add("Suppressed");
		blColumnName.add("SuppressedIfNoRecords");
		blColumnName.add("RecordLocation");
		blColumnName.add("ExportToCSV");
		blColumnName.add("ExportToXLS");
		blColumnName.add("Link");
		blColumnName.add("EnableHyperlinkOnPDF");
		blColumnName.add("EnableHyperlinkOnExcel");
		blColumnName.add("EnableHyperlinkOnHTML");
		blColumnName.add("TransferStyle");
		blColumnName.add("GotoDetail");
		blColumnName.add("FilterOptions");
		blColumnName.add("DataMappingFile");
		blColumnName.add("SuppressedIfNull");
		blColumnName.add("DisplayNull");
		blColumnName.add("ValueDelimiter");
		blColumnName.add("CacheValue");
		blColumnName.add("ExportToPDF");
		blColumnName.add("ExternalCSSClassValue");
		blColumnName.add("ExternalID");
		blColumnName.add("ExternalStyle");
		blColumnName.add("ExternalAccessKey");
		blColumnName.add("ExternalDir");
		blColumnName.add("ExternalTabIndex");
		blColumnName.add("ExternalTitle");
		blColumnName.add("LongDesc");
		blColumnName.add("Lang");
		blColumnName.add("HrefLang");
		blColumnName.add("Abbr");
		blColumnName.add("Axis");
		blColumnName.add("Headers");
		blColumnName.add("Scope");

		blColumnName.add("isExpandData");
		blColumnName.add("ExpandData");

		blColumnName
				.add("LinkTargetCompCondition");
		blColumnName.add("LinkDefTargetCompInst");
		blColumnName.add("LinkTargetComponent");
		blColumnName.add("LinkURLTargetFrame");

		blColumnName.add("DetailFields");

		blColumnName.add("AutoFit");

		return blColumnName;
	}

	private boolean booleanValue(Hashtable mtoiInfo, JetRptCTHdTextField field) {
		Vector blColumnName;
		if (mtoiInfo.size() <= 0) {
			return false;
		}

		// An empty table returns false before anything on the field is changed.
		blColumnName = this.blColumnName(field);
		// models change,component and formatStyle change.
		this.changeRenderer(mtoiInfo, field, blColumnName);
		// When the table holds a renderer, the field's renderer is switched to the same type and
		// each of its render properties is copied onto it.
		RptRenderer masRenderer = (RptRenderer) mtoiInfo
				.get("RENDERER_PROPERTY_NAME");
		if (masRenderer != null) {
			RptRenderer curRenderer = ObjectLogicFactory.getModeRendererLogic()
					.changeRenderer(field, masRenderer.getRenderType());
			for (JetProperty masPro : (Collection<JetProperty>) masRenderer.getRenderProperties().values()) {
				curRenderer.setRenderValueByProperty(masPro);
			}
		}
		// The reference mode is always overwritten from the table, even when the table has no
		// entry for it.
		field.refMode.setObject(mtoiInfo
				.get("RENDERER_REFMODE_NAME"));
		return true;
	}

	private boolean boundaryValue(CTHdFldInfo hdFldInfo, JetRptObject field) {
		Vector blColumnName = this.blColumnName(field);
		Hashtable mtoiInfo = null;

		// The property table is chosen by field type: data field, title field or total text field
		// each read a different table.
		if (field instanceof JetRptCTHdDBField) {
			mtoiInfo = hdFldInfo.getProperties();
		} else if (field instanceof JetRptCTHdDBTitleField) {
			mtoiInfo = hdFldInfo.getTitleFieldProperties();
		} else if (field instanceof JetRptCTHdTextField) {
			mtoiInfo = hdFldInfo.getTotalFieldProperties();
		}

		if (mtoiInfo.size() == 0) {
			return false;
		}
		// models change,component and formatStyle change.
		this.changeRenderer(mtoiInfo, field, blColumnName);
		RptRenderer masRenderer = (RptRenderer) mtoiInfo
				.get("RENDERER_PROPERTY_NAME");
		if (masRenderer != null) {
			RptRenderer curRenderer = ObjectLogicFactory.getModeRendererLogic()
					.changeRenderer(field, masRenderer.getRenderType());
			for (JetProperty masPro : (Collection<JetProperty>) masRenderer.getRenderProperties().values()) {
				curRenderer.setRenderValueByProperty(masPro);
			}
		}
		((JRObjectTemplate) field).refMode.setObject(mtoiInfo
				.get("RENDERER_REFMODE_NAME"));
		return true;
	}

	private boolean boundedSpecialDataset(CTSumFldInfo _info, JetRptCTAggField field,
			AggFieldKey key) {
		Vector columnName = null;
		Hashtable mtoiInfo;
		columnName = this.blColumnName(field);
		mtoiInfo = _info.getAggFieldProperties(key);
		if (mtoiInfo.size() == 0) {
			return false;
		}
		RptRenderer masRenderer = (RptRenderer) mtoiInfo
				.get("RENDERER_PROPERTY_NAME");
		if (masRenderer != null) {
			RptRenderer curRenderer = ObjectLogicFactory.getModeRendererLogic()
					.changeRenderer(field, masRenderer.getRenderType());
			for (JetProperty masPro : (Collection<JetProperty>) masRenderer.getRenderProperties().values()) {
				curRenderer.setRenderValueByProperty(masPro);
			}
		}
		field.refMode.setObject(mtoiInfo
				.get("RENDERER_REFMODE_NAME"));
		// Unlike the header methods, the listed properties are copied here after the renderer
		// switch, so these copies are the last write to them.
		this.changeRenderer(mtoiInfo, field, columnName);
		return true;
	}

	private boolean breakBy(CTSumFldInfo info, JetRptCTHdLabelField field,
			Object key) {
		Vector columnName = null;
		Hashtable mtoiInfo;
		columnName = this.blColumnName(field);
		mtoiInfo = info.getTitleFieldProperties(key);
		if (mtoiInfo.size() == 0) {
			return false;
		}
		this.changeRenderer(mtoiInfo, field, columnName);
		return true;
	}

	private void changeRenderer(Hashtable mtoiInfo, JetRptObject field,
			Vector columnName) {
		for (int i = 0; i < columnName.size(); i++) {
			String proName = (String) columnName.get(i);
			// Only names in the given list are copied. Names absent from the table, and names for
			// which either side has no property, are skipped silently.
			if (!mtoiInfo.containsKey(proName)) {
				continue;
			}
			JetProperty aimPro = field.nameToProperty(proName);
			JetProperty masPro = (JetProperty) mtoiInfo.get(proName);
			if (masPro == null || aimPro == null) {
				continue;
			}
			// The change-by link is cleared before the value is copied. It is set again only when
			// the source property is itself driven by another object, so a stale link from an
			// earlier copy never survives.
			aimPro.setChangeByObject(null);
			aimPro.setUnitValue(masPro.toUnitString());
			if (masPro.isChangeByOther()) {
				aimPro.setChangeByObject(masPro.getChangeByObject());
			}
		}
	}

	private JetRptCTHdDBField clear(int depth, CTHdFldInfo headerInfo) {
		JetRptCTHdDBField field = (JetRptCTHdDBField) ObjectLogicFactory
				.getSimpleComponentLogic().createField(JetRptCTHdDBField.class,
						0);
		field.setEditable();
		// The header's column name, sort order, axis, depth, colour, column name list and
		// dimension are all copied from the header info into a new editable field.
		field.nameToProperty("ColumnName").set(headerInfo.get_fldname());
		
		field.sortOrder.set(headerInfo.get_sortOrder());
		field.isXheader.set(headerInfo.get_isXheader());
		field.depth.set(depth);
		field.bgColor.set(headerInfo.get_bgColor());
		field.blColumnName.set(headerInfo.get_blColumnName());
		field.dimensionName.set(headerInfo.get_dimensionName());
		return field;
	}

	private JetRptCTHdTextField clearBrowserIExpression(int depth,
			boolean xHeader) {
		JetRptCTHdTextField field = (JetRptCTHdTextField) ObjectLogicFactory
				.getSimpleComponentLogic().createField(
						JetRptCTHdTextField.class, "", 0);
		field.setEditable();
		field.isXheader.set(xHeader);
		field.depth.set(depth);
		// Column headers are scoped "Column" and row headers "Row", matching the axis given by
		// xHeader.
		if (xHeader) {
			field.scope.set("Column");
		} else {
			field.scope.set("Row");
		}
		return field;
	}

	private JetRptCTHdDBTitleField clearBrowserJetFilterExpression(int depth,
			boolean xHeader, String text) {
		JetRptCTHdDBTitleField field = (JetRptCTHdDBTitleField) ObjectLogicFactory
				.getSimpleComponentLogic().createField(
						JetRptCTHdDBTitleField.class, "", 0);
		field.setEditable();
		field.depth.set(depth);
		field.isXheader.set(xHeader);
		field.text.set(text);
		field.width.setUnitValue(4800);
		field.height.setUnitValue(1037);
		return field;
	}

}
