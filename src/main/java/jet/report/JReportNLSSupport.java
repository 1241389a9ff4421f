/*
 * Extracts a report's translatable text into NLS resource bundles, saves, merges and loads those
 * bundles, and applies their entries to a live report object tree and to parameter prompts. There
 * are two apply paths. applyNLSBundle walks the tree with an NLSResourceBundle, looking up texts,
 * column names, formats and fonts. The NLSBundleInfo overload of doProcessNLS walks it with
 * getTextReplace and getFontStyleReplace, but only once the bundle's 0x100 usage bit is set. Both
 * record each replaced original in a caller-supplied Hashtable, which undoProcessNLS reads to
 * restore the tree, so the same table must pass from apply to undo.
 */
package jet.report;

import com.mirevo.util.JRLog;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.controls.JetString;
import jet.controls.JetUnitNumber;
import jet.formula.ParamDesc;
import jet.report.mode.JetRptModeContainer;
import jet.report.mode.actions.JetRptActionContainer;
import jet.report.mode.common.RptMode;
import jet.report.mode.common.RptRenderer;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportset.JetRptReport;
import jet.reportset.JetRptReportSet;
import jet.udos.JHyperLinkTmpl;
import jet.util.NLSBundleInfo;
import jet.util.NLSResourceBundle;
import jet.util.NLSResourceBundleManager;
import jet.util.ValueToUnit;
import jet.util.nls.NLSApplyParam;
import jet.util.nls.NLSFontMap;
import jet.util.nls.NLSFontValue;
import jet.util.nls.NLSValue;

public class JReportNLSSupport {
	public static String CATEGORY_LABEL_TEXT = "LBL_TXT";
	public static String CATEGORY_COLUMN_TEXT = "COL_TXT";
	public static String CATEGORY_PARAMETER_PROMPTTXT = "PARAM_PROMPTTXT";
	public static String CATEGORY_TOC_TEXT = "TOC_TXT";
	public static String CATEGORY_FORMAT_TEXT = "FMT_TXT";
	public static String CATEGORY_FONT_TEXT = "FONT_TXT";

	/**
	 * Slot positions within the String[4] recorded per field: applyNLSBundle and replaceFieldNLS
	 * put the pre-change text, format, font name and font size there, leaving null in every slot
	 * that was not changed, and undoProcessNLS reads the slots back by these indexes.
	 */
	private static int TEXT_INDEX = 0; // text position of Map value
	private static int FORMAT_INDEX = 1; // format position of Map value
	private static int FONT_NAME_INDEX = 2; // font name position of Map
											// value
	private static int FONT_SIZE_INDEX = 3; // font size position of Map
											// value

	/**
	 * 保存指定报表集的NLS资源
	 * <br>
	 * 
	 * @param	reportSet	报表集对象
	 * @param	path	资源所在路径
	 * @param	locale	资源的locale
	 * @exception	IOException	发生错误
	 */
	public static void saveNLSResources(JetRptReportSet reportSet, String path,
			Locale locale) throws IOException {
		// This overload keeps resources already at path, as its parameter doc describes, because
		// it passes false for cleanExistedResource.
		saveNLSResources(reportSet, path, locale, false);
	}

	/**
	 * 保存指定报表集的NLS资源
	 * <br>
	 * 
	 * @param	reportSet	报表集对象
	 * @param	path	资源所在路径
	 * @param	locale	资源的locale
	 * @param	cleanExistedResource	是否清除已有的NLS资源
	 * @exception	IOException	发生错误
	 */
	public static void saveNLSResources(JetRptReportSet reportSet, String path,
			Locale locale, boolean cleanExistedResource) throws IOException {
		// Extraction and saving are separate steps: the bundle is built in memory from the whole
		// report set for the locale first, then written to path by the manager.
		NLSResourceBundle bundle = (NLSResourceBundle) ObjectLogicFactory
				.getNLSLogic().abstractNLSBundle(reportSet, locale);
		NLSResourceBundleManager.saveReportNLSBundle(bundle, path, locale,
				cleanExistedResource, true);
	}

	/**
	 * 保存指定报表的NLS资源（与已有资源合并）
	 * <br>
	 * 
	 * @param	report	报表对象
	 * @param	path	资源所在路径
	 * @param	locale	资源的locale
	 * @exception	IOException	发生错误
	 */
	public static void saveNLSResources(JetRptReportPanel report, String path,
			Locale locale) throws IOException {
		// Passes true as cleanExistedResource, and that value reaches mergeWith below; callers of
		// this overload cannot choose it.
		mergeAndSaveNLSResources(report, path, locale, true);
	}

	// 将报表的NLS资源合并到已有资源后保存
	private static void mergeAndSaveNLSResources(JetRptReportPanel report,
			String path, Locale locale, boolean cleanExistedResource)
			throws IOException {
		// merge报表的NLS资源
		if (report instanceof JetRptReport) {
			// Only a JetRptReport is merged and saved; any other panel returns without touching
			// path. locale must be non-null here, because getLanguage is read for the trace.
			JRLog.trace(6, 6205000,
					new String[] { path, locale.getLanguage() });

			// 获取当前新建报表需要的NLS资源
			JetRptReport rpt = (JetRptReport) report;
			// The new entries are extracted before the existing bundle at path is loaded;
			// mergeWith folds the new bundle into orgBundle, and orgBundle is what gets written
			// back.
			NLSResourceBundle bundle = (NLSResourceBundle) ObjectLogicFactory
					.getNLSLogic().abstractNLSBundle(rpt, locale);
			// 获取当前指定路径已有的NLS资源
			NLSResourceBundle orgBundle = NLSResourceBundleManager
					.loadReportNLSBundle(path, locale, null);
			// 合并当前新建报表的NLS资源到以存在的NLS资源中
			orgBundle.mergeWith(bundle, cleanExistedResource);
			// 保存合并后的报表NLS资源到指定路径
			NLSResourceBundleManager.saveReportNLSBundle(orgBundle, path,
					locale, true, true);
		}
	}

	/**
	 * 获取指定报表对象的NLS Bundle
	 * <br>
	 * 
	 * @param	rptObj	报表对象
	 * @param	bundle	保存抽取结果的资源
	 */
	public static void abstractResources(JetRptObject rptObj,
			NLSResourceBundle bundle) {
		// Fills the caller's bundle in place rather than returning a new one; note the
		// bundle-first argument order of abstractNLSBundle here, unlike the report-set and report
		// calls above.
		ObjectLogicFactory.getNLSLogic().abstractNLSBundle(bundle, rptObj);
	}

	/**
	 * 载入指定的国际化资源文件
	 * <br>
	 * 
	 * @param	resource	指定的资源文件名称
	 * @param	locale		语言环境
	 * @return	载入的资源
	 * @exception	IOException	发生错误
	 */
	public static NLSResourceBundle loadNLSResources(String resource,
			Locale locale) throws IOException {
		// Every load in this class passes null as the third argument.
		return NLSResourceBundleManager.loadReportNLSBundle(resource, locale,
				null);
	}

	/**
	 * 检查指定的国际化资源文件是否存在，并符合指定的语言
	 *
	 * @param	resource	指定的资源文件名称
	 * @param	locale		语言环境
	 * @return	资源文件是否准备好
	 * @exception	IOException	发生错误
	 */
	public static boolean isNLSResourceBundleReady(String resource,
			Locale locale) throws IOException {
		// Ready means the loaded bundle reports itself non-empty; the bundle is loaded afresh on
		// each call and then discarded.
		return (NLSResourceBundleManager.loadReportNLSBundle(resource, locale,
				null).isEmpty() == false) ? true : false;
	}

	/**
	 * 使用指定的资源文件处理Prompt
	 * <br>
	 * 
	 * @param	resource	指定的资源文件名称
	 * @param	locale		语言环境
	 * @param	params		Prompt参数
	 * @param	outInfo		保存Prompt新值
	 * @exception	IOException	发生错误
	 */
	public static void doParameterPromptNLS(String resource, Locale locale,
			Map params, Hashtable outInfo) throws IOException {
		if (JRLog.isTrace(6)) {
			JRLog.trace(6, 6205008);
		}

		NLSResourceBundle bundle = NLSResourceBundleManager
				.loadReportNLSBundle(resource, locale, null);
		// The locale set on applyParams comes from the loaded bundle, not from the locale
		// argument, so the argument only chooses which bundle is loaded.
		NLSApplyParam applyParams = new NLSApplyParam();
		applyParams.setNLSBundle(bundle);
		applyParams.setLocale(bundle.getLocale());

		ObjectLogicFactory.getNLSLogic().doParameterPromptNLS(applyParams,
				params, outInfo);

		if (JRLog.isTrace(6)) {
			JRLog.trace(6, 6205009);
		}
	}

	/**
	 * 对报表Prompt国际化
	 * <br>
	 * 
	 * @param	bundle	资源
	 * @param	params	Prompt
	 * @param	outInfo	Prompt集合
	 */
	public static void doParameterPromptNLS(NLSResourceBundle bundle,
			Map params, Hashtable outInfo) {
		// Same as the resource-name overload, but with a bundle the caller has already loaded and
		// without the trace calls.
		NLSApplyParam applyParams = new NLSApplyParam();
		applyParams.setNLSBundle(bundle);
		applyParams.setLocale(bundle.getLocale());

		ObjectLogicFactory.getNLSLogic().doParameterPromptNLS(applyParams,
				params, outInfo);
	}

	/**
	 * ParameterPrompt国际化后，还原为初始值
	 * <br>
	 * 
	 * @param	info	需要还原的Prompt值(Hashtable)
	 */
	public static void undoParameterPromptNLS(Hashtable info) {
		// Expects the table filled by a doParameterPromptNLS call; the restoring itself is done by
		// the NLS logic.
		ObjectLogicFactory.getNLSLogic().undoParameterPromptNLS(info);
	}

	/**
	 * 使用指定的资源文件处理国际化包含的对象
	 * <br>
	 * 
	 * @param	rptObj		报表对象
	 * @param	resource	指定的资源文件名称
	 * @param	locale		语言环境
	 * @param	outInfo		保存NLS处理后的新值
	 * @exception	IOException	发生错误
	 */
	public static void doProcessNLS(JetRptObject rptObj, String resource,
			Locale locale, Hashtable outInfo) throws IOException {
		if (JRLog.isTrace(6)) {
			JRLog.trace(6, 6205017);
		}
		// Loads the bundle and hands off to the bundle overload, which applies it with no font
		// map.
		NLSResourceBundle bundle = NLSResourceBundleManager
				.loadReportNLSBundle(resource, locale, null);
		doProcessNLS(rptObj, bundle, outInfo);
	}

	/**
	 * 使用指定的属性资源处理国际化包含的对象
	 * <br>
	 * 
	 * @param	rptObj		报表对象
	 * @param	properties	属性资源
	 * @param	resource	资源名称
	 * @param	outInfo		保存NLS处理后的新值
	 */
	public static void doProcessNLS(JetRptObject rptObj,
			Properties properties, String resource, Hashtable outInfo) {
		if (JRLog.isTrace(6)) {
			JRLog.trace(6, 6205018);
		}
		// Wraps the properties in a newly built bundle and applies it without a font map.
		doProcessNLS(rptObj, NLSResourceBundleManager.newNLSResourceBundle(
				properties, null), outInfo);
	}

	/**
	 * 使用指定的资源文件处理国际化包含的对象
	 * <br>
	 * 
	 * @param	rptObj				报表对象
	 * @param	properties			自定义资源(WebSite.properties)
	 * @param	localProperties		特定的资源文件(WebSite_zh_cn.properties)
	 * @param	localPath			资源文件所在路径
	 * @param	locale				语言环境
	 * @param	outInfo				保存NLS处理后的新值
	 * @exception	IOException	发生错误
	 */
	public static void doProcessNLS(JetRptObject rptObj,
			Properties properties, String localProperties, String localPath,
			Locale locale, Hashtable outInfo) throws IOException {
		// With no custom properties, the bundle at localPath is applied alone. Otherwise the same
		// bundle is applied together with a font map built from properties, which applyNLSBundle
		// consults only when the bundle itself has no font for a field.
		if (properties == null) {
			if (JRLog.isTrace(6)) {
				JRLog.trace(6, 6205014,
						new String[] { localPath, String.valueOf(locale) });
			}
			doProcessNLS(rptObj, localPath, locale, outInfo);
		} else {
			if (JRLog.isTrace(6)) {
				JRLog.trace(6, 6205015,
						new String[] { localPath, String.valueOf(locale) });
			}
			applyNLSBundle(rptObj, NLSResourceBundleManager
					.loadReportNLSBundle(localPath, locale, null),
					NLSResourceBundleManager.buildFontMap(properties),
					outInfo);
		}

		if (JRLog.isTrace(6)) {
			JRLog.trace(6, 6205016,
					new String[] { localPath, String.valueOf(locale) });
		}
	}

	/**
	 * 使用指定的资源文件处理国际化包含的对象
	 * <br>
	 * 
	 * @param	rptObj		报表对象
	 * @param	bundle		指定的国际化资源文件
	 * @param	outInfo		保存NLS处理后的新值
	 */
	public static void doProcessNLS(JetRptObject rptObj,
			NLSResourceBundle bundle, Hashtable outInfo) {
		// Every NLSResourceBundle application goes through here with a null font map; only the
		// custom-properties overload above passes a real one.
		applyNLSBundle(rptObj, bundle, null, outInfo);
	}

	/**
	 * 将处理的对象还原为初始值
	 * <br>
	 * 
	 * @param	orgInfo	处理之前保存的原值
	 */
	public static void undoProcessNLS(Hashtable orgInfo) {
		if (JRLog.isTrace(6)) {
			JRLog.trace(6, 6205019);
		}
		// A null table produces only the two traces. Each key must be a JetString or a
		// JetRptObject, since any other key fails the cast below.
		if (orgInfo != null) {
			Set set = orgInfo.entrySet();
			Iterator it = set.iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				// an anchor display value is recorded under its property
				if (entry.getKey() instanceof JetString) {
					((JetString) entry.getKey()).set((String) entry.getValue());
					continue;
				}
				JetRptObject o = (JetRptObject) entry.getKey();

				// Every type here stores a single original String, except JetRptField, which
				// stores the String[4] laid out by the index fields.
				if (o instanceof JetRptReportPanel) {
					String orgVal = (String) entry.getValue();
					((JetRptReportPanel) o).rootLabel.set(orgVal);
				} else if (o instanceof JetRptPicture) {
					String orgVal = (String) entry.getValue();
					((JetRptPicture) o).alt.set(orgVal);
				} else if (o instanceof JHyperLinkTmpl) {
					String orgVal = (String) entry.getValue();
					// The same displayImage test used at apply time picks alt or displayValue.
					// displayImage must therefore be unchanged between apply and undo, or the
					// original lands on the other property.
					if (!((JHyperLinkTmpl) o).displayImage.get()
							.equalsIgnoreCase(""))
						((JHyperLinkTmpl) o).alt.set(orgVal);
					else
						((JHyperLinkTmpl) o).displayValue.set(orgVal);
				} else if (o instanceof JetRptChartLabel) {
					String orgVal = (String) entry.getValue();
					((JetRptChartLabel) o).text.set(orgVal);
				} else if (o instanceof jet.report.chart.JetRptChartLabel) {
					String orgVal = (String) entry.getValue();
					((jet.report.chart.JetRptChartLabel) o).text.set(orgVal);
				} else if (o instanceof JetRptColAttr) {
					String orgVal = (String) entry.getValue();
					((JetRptColAttr) o).displayName.set(orgVal);
				} else if (o instanceof JetRptTOC) {
					String orgVal = (String) entry.getValue();
					((JetRptTOC) o).rootLabel.set(orgVal);
				} else if (o instanceof JetRptField) {
					// Font name and size are restored only when their slot holds a non-empty
					// string; a null slot means that part was never replaced.
					String orgVal[] = (String[]) entry.getValue();
					if (orgVal[FONT_NAME_INDEX] != null
							&& orgVal[FONT_NAME_INDEX].length() > 0) {
						((JetRptField) o).fontName.set(orgVal[FONT_NAME_INDEX]);
					}
					if (orgVal[FONT_SIZE_INDEX] != null
							&& orgVal[FONT_SIZE_INDEX].length() > 0) {
						((JetRptField) o).fontSize
								.setUnitValue(orgVal[FONT_SIZE_INDEX]);
					}

					if (o instanceof JetRptTextField) {
						if (orgVal[TEXT_INDEX] != null) {
							((JetRptTextField) o).text.set(orgVal[TEXT_INDEX]);
						}
					} else if (o instanceof JetRptDBField) {
						if (orgVal[FORMAT_INDEX] != null) {
							((JetRptDBField) o).format
									.set(orgVal[FORMAT_INDEX]);
						}
						// For a database field the text slot may hold a media field's alt or an
						// image renderer's Alt; both are set from it here, the renderer only when
						// its render type is 3.
						if (orgVal[TEXT_INDEX] != null) {
							if (o instanceof JetRptMediaField) {
								((JetRptMediaField) o).alt
										.set(orgVal[TEXT_INDEX]);
							}
							// The current renderer is fetched afresh at undo time rather than kept
							// from the time of apply.
							RptMode _rptMode = ((JetRptDBField) o)
									.getJetRptMode();
							if (_rptMode != null) {
								RptRenderer _render = _rptMode
										.getCurrentRender();
								if (_render != null) {
									// 3: 图片渲染
									if (_render.getRenderType() == 3) {
										_render.setRenderValueByProperty("Alt",
												orgVal[TEXT_INDEX], false);
									}
								}
							}
						}
					} else if (o instanceof JetRptParameterField) {
						if (orgVal[FORMAT_INDEX] != null) {
							((JetRptParameterField) o).format
									.set(orgVal[FORMAT_INDEX]);
						}
					} else if (o instanceof JetRptSystemField) {
						if (orgVal[FORMAT_INDEX] != null) {
							((JetRptSystemField) o).format
									.set(orgVal[FORMAT_INDEX]);
						}
					}
				}
			}
		}

		if (JRLog.isTrace(6)) {
			JRLog.trace(6, 6205020);
		}
	}

	/**
	 * Applies the bundle to this object and, recursively, to its children. Every value replaced is
	 * first recorded in the map, keyed by the object (an anchor display value by its property), so
	 * undoProcessNLS can restore it. A property that isChangeByOther reports as set elsewhere is
	 * never overwritten. fontMap may be null, and then fonts come only from the bundle.
	 */
	private static void applyNLSBundle(JetRptObject rptObj,
			NLSResourceBundle bundle, NLSFontMap fontMap, Hashtable map) {
		// Runs before the type branches, so a template that is also a field, picture or container
		// gets both its anchor value and its own properties translated.
		if (rptObj.nameToProperty("AnchorDispValue") != null
				&& (rptObj instanceof JRObjectTemplate)) {
			boolean isChanged = rptObj.anchorDispValue.isChangeByOther();
			String text = rptObj.anchorDispValue.get();
			if (!isChanged) {
				// The first argument of getText is a category number: 0 is used for texts, alt
				// texts and labels, 1 for column display names and 2 for formats.
				NLSValue value = bundle.getText(0, text);
				if (!value.isEmptyValue()) {
					if (map != null) {
						map.put(rptObj.anchorDispValue, text);
					}
					rptObj.anchorDispValue.set(value.getStringValue());
					if (JRLog.isTrace(6)) {
						JRLog.trace(
								6,
								6205027,
								new String[] {
										"JRObjectTemplate.AnchorDispValue",
										text, value.getStringValue() });
					}
				}
			}
		}

		// if Field,nls its format,desc...
		if (rptObj instanceof JetRptField) {
			// The four isChangedIndex flags track which parts of this field were replaced; they
			// decide both whether an entry is recorded and which of its four slots are non-null.
			boolean isChanged = false;

			int isChangedIndex_text = 0;
			int isChangedIndex_format = 0;
			int isChangedIndex_fontName = 0;
			int isChangedIndex_fontSize = 0;

			String txtName = "";
			String fmtName = "";
			String fnttName = "";
			String fntsName = "";

			int fontsize = 0;

			// text and format are read before any lookup, so the values recorded at the end are
			// the originals, whatever is set in between.
			String text = "";
			String format = "";
			if (rptObj instanceof JetRptTextField) {
				isChanged = ((JetRptTextField) rptObj).text.isChangeByOther();
				text = ((JetRptTextField) rptObj).text.get();
				if (!isChanged) {
					NLSValue value = bundle.getText(0, text);
					if (!value.isEmptyValue()) {
						isChangedIndex_text = 1;
						txtName = "TextField.Text";
						((JetRptTextField) rptObj).text.set(value
								.getStringValue());
						if (JRLog.isTrace(6)) {
							JRLog.trace(
									6,
									6205027,
									new String[] { txtName, text,
											value.getStringValue() });
						}
					}
				}
			} else if (rptObj instanceof JetRptDBField) {
				isChanged = ((JetRptDBField) rptObj).format.isChangeByOther();
				format = ((JetRptDBField) rptObj).format.get();
				if (!isChanged) {
					NLSValue value = bundle.getText(2, format);
					if (!value.isEmptyValue()) {
						isChangedIndex_format = 1;
						fmtName = "DBField.Format";
						((JetRptDBField) rptObj).format.set(value
								.getStringValue());
						if (JRLog.isTrace(6)) {
							JRLog.trace(
									6,
									6205027,
									new String[] { fmtName, format,
											value.getStringValue() });
						}
					}
				}

				// A media field is also a database field, so both its format and its alt get
				// translated; isChanged and text are reused for the alt.
				if (rptObj instanceof JetRptMediaField) {
					isChanged = ((JetRptMediaField) rptObj).alt
							.isChangeByOther();
					text = ((JetRptMediaField) rptObj).alt.get();
					if (!isChanged) {
						NLSValue value = bundle.getText(0, text);
						if (!value.isEmptyValue()) {
							isChangedIndex_text = 1;
							txtName = "MediaField.Alt";
							((JetRptMediaField) rptObj).alt.set(value
									.getStringValue());
							if (JRLog.isTrace(6)) {
								JRLog.trace(
										6,
										6205027,
										new String[] { txtName, text,
												value.getStringValue() });
							}
						}
					}
				}

				RptMode _rptMode = ((JetRptDBField) rptObj).getJetRptMode();
				if (_rptMode != null) {
					RptRenderer _render = _rptMode.getCurrentRender();
					if (_render != null) {
						// 3: 图片渲染
						if (_render.getRenderType() == 3) {
							// The renderer's Alt is fetched by name and cast to JetString. It is
							// set through the renderer, which receives the NLSValue itself rather
							// than its string.
							JetString alt = (JetString) _render
									.getRenderPropertyByName("Alt");
							isChanged = alt.isChangeByOther();
							text = alt.get();
							if (!isChanged) {
								NLSValue value = bundle.getText(0, text);
								if (!value.isEmptyValue()) {
									isChangedIndex_text = 1;
									txtName = "ImageRender.Alt";
									_render.setRenderValueByProperty("Alt",
											value, false);
									if (JRLog.isTrace(6)) {
										JRLog.trace(
												6,
												6205027,
												new String[] {
														txtName,
														text,
														value.getStringValue() });
									}
								}
							}
						}
					}
				}
			} else if (rptObj instanceof JetRptParameterField) {
				isChanged = ((JetRptParameterField) rptObj).format
						.isChangeByOther();
				format = ((JetRptParameterField) rptObj).format.get();
				if (!isChanged) {
					NLSValue value = bundle.getText(2, format);
					if (!value.isEmptyValue()) {
						isChangedIndex_format = 1;
						fmtName = "Parameter.Format";
						((JetRptParameterField) rptObj).format.set(value
								.getStringValue());
						if (JRLog.isTrace(6)) {
							JRLog.trace(
									6,
									6205027,
									new String[] { fmtName, format,
											value.getStringValue() });
						}
					}
				}
			} else if (rptObj instanceof JetRptSystemField) {
				isChanged = ((JetRptSystemField) rptObj).format.isChangeByOther();
				format = ((JetRptSystemField) rptObj).format.get();
				if (!isChanged) {
					NLSValue value = bundle.getText(2, format);
					if (!value.isEmptyValue()) {
						isChangedIndex_format = 1;
						fmtName = "SystemField.Format";
						((JetRptSystemField) rptObj).format.set(value
								.getStringValue());
						if (JRLog.isTrace(6)) {
							JRLog.trace(
									6,
									6205027,
									new String[] { fmtName, format,
											value.getStringValue() });
						}
					}
				}
			}

			// Font handling applies to every field type. Only fontName's isChangeByOther is
			// checked; fontSize is replaced together with the name whenever a font is found.
			String fontName = ((JetRptField) rptObj).fontName.get();
			fontsize = ((JetRptField) rptObj).fontSize.getUnit();
			isChanged = ((JetRptField) rptObj).fontName.isChangeByOther();
			if (!isChanged) {
				// The size is passed in points: the stored unit value is converted to inches and
				// multiplied by 72, so a size that converts to 0.125 inch is looked up as 9
				// points.
				NLSFontValue font = bundle.getFont(fontName, ValueToUnit
						.convertUnitToInch(fontsize) * 72);
				// The bundle is consulted first; the font map is only a fallback.
				if (font.isEmptyValue() && fontMap != null) {
					font = fontMap.getFont(fontName, ValueToUnit
							.convertUnitToInch(fontsize) * 72);
				}
				if (!font.isEmptyValue()) {
					isChangedIndex_fontName = 1;
					fnttName = "Field.FontFace";

					((JetRptField) rptObj).fontName.set(font.getFontName());
					if (JRLog.isTrace(6)) {
						JRLog.trace(
								6,
								6205027,
								new String[] { fnttName, fontName,
										font.getFontName() });
					}

					// The new size comes back in points and is converted to the field's unit. The
					// trace shows the old size in units and the new one in points.
					isChangedIndex_fontSize = 1;
					fntsName = "Field.FontSize";

					((JetRptField) rptObj).fontSize
							.setUnitValue(ValueToUnit
									.convertPointToUnit(font.getFontSize()));
					if (JRLog.isTrace(6)) {
						JRLog.trace(
								6,
								6205027,
								new String[] { fntsName,
										String.valueOf(fontsize),
										font.getFontSize() + "pt" });
					}
				}
			}

			// fontsize was read before the change, so slot 3 holds the original unit value as a
			// string, which undoProcessNLS passes back to setUnitValue.
			if (map != null) {
				if (isChangedIndex_text != 0 || isChangedIndex_format != 0
						|| isChangedIndex_fontName != 0
						|| isChangedIndex_fontSize != 0) {
					map.put(rptObj, new String[] {
							(isChangedIndex_text != 0) ? text : null,
							(isChangedIndex_format != 0) ? format : null,
							(isChangedIndex_fontName != 0) ? fontName : null,
							(isChangedIndex_fontSize != 0) ? String
									.valueOf(fontsize) : null });
				}
			}
		} else if (rptObj instanceof JetRptPicture) {
			// Pictures record a single String, the original alt, keyed by the picture.
			boolean isChanged = ((JetRptPicture) rptObj).alt.isChangeByOther();
			String text = ((JetRptPicture) rptObj).alt.get();
			if (!isChanged) {
				NLSValue value = bundle.getText(0, text);
				if (!value.isEmptyValue()) {
					if (map != null) {
						map.put(rptObj, text);
					}
					((JetRptPicture) rptObj).alt.set(value.getStringValue());
					if (JRLog.isTrace(6)) {
						JRLog.trace(
								6,
								6205027,
								new String[] { "Picture.Alt", text,
										value.getStringValue() });
					}
				}
			}
		} else if (rptObj instanceof JHyperLinkTmpl) {
			boolean isChanged = false;
			String text = "";
			// A non-empty displayImage means the link shows an image, so its alt is translated;
			// otherwise the displayed text is. The test is repeated before setting to pick the
			// same property that was read.
			if (!((JHyperLinkTmpl) rptObj).displayImage.get().equalsIgnoreCase(
					"")) {
				isChanged = ((JHyperLinkTmpl) rptObj).alt.isChangeByOther();
				text = ((JHyperLinkTmpl) rptObj).alt.get();
			} else {
				isChanged = ((JHyperLinkTmpl) rptObj).displayValue
						.isChangeByOther();
				text = ((JHyperLinkTmpl) rptObj).displayValue.get();
			}
			if (!isChanged) {
				NLSValue value = bundle.getText(0, text);
				if (!value.isEmptyValue()) {
					if (map != null) {
						map.put(rptObj, text);
					}
					if (!((JHyperLinkTmpl) rptObj).displayImage.get()
							.equalsIgnoreCase("")) {
						((JHyperLinkTmpl) rptObj).alt.set(value
								.getStringValue());
						if (JRLog.isTrace(6)) {
							JRLog.trace(
									6,
									6205027,
									new String[] { "HyperLink.Alt", text,
											value.getStringValue() });
						}
					} else {
						((JHyperLinkTmpl) rptObj).displayValue.set(value
								.getStringValue());
						if (JRLog.isTrace(6)) {
							JRLog.trace(
									6,
									6205027,
									new String[] { "HyperLink.DisplayValue",
											text, value.getStringValue() });
						}
					}
				}
			}
		} else if (rptObj instanceof JetRptColAttr) {
			// Column display names use category 1, and isChangeByOther is tested before the text
			// is even read.
			boolean isChanged = ((JetRptColAttr) rptObj).displayName
					.isChangeByOther();
			if (!isChanged) {
				String text = ((JetRptColAttr) rptObj).displayName.get();
				NLSValue value = bundle.getText(1, text);
				if (!value.isEmptyValue()) {
					if (map != null) {
						map.put(rptObj, text);
					}
					((JetRptColAttr) rptObj).displayName.set(value
							.getStringValue());
					if (JRLog.isTrace(6)) {
						JRLog.trace(
								6,
								6205027,
								new String[] { "ColAttr.DisplayName", text,
										value.getStringValue() });
					}
				}
			}
		} else if (rptObj instanceof JetRptChartLabel) {
			boolean isChanged = ((JetRptChartLabel) rptObj).text
					.isChangeByOther();
			String text = ((JetRptChartLabel) rptObj).text.get();
			// 使用ID作为Key User在NLS resource中编辑
			String id = ((JetRptChartLabel) rptObj).getInstName();
			if (!isChanged) {
				// The lookup key is the instance name, not the current text, so each label is
				// translated by its own key. The original text is still what gets recorded, and
				// the trace shows * in its place.
				NLSValue value = bundle.getText(0, id);
				if (!value.isEmptyValue()) {
					if (map != null) {
						map.put(rptObj, text);
					}
					((JetRptChartLabel) rptObj).text.set(value.getStringValue());
					if (JRLog.isTrace(6)) {
						JRLog.trace(
								6,
								6205027,
								new String[] { "ChartLabel.Text", "*",
										value.getStringValue() });
					}
				}
			}
		} else if (rptObj instanceof JetRptTOC) {
			// The TOC root label has no isChangeByOther test, so it is replaced whenever the
			// bundle has a value for it.
			String text = ((JetRptTOC) rptObj).rootLabel.get();
			NLSValue value = bundle.getText(0, text);
			if (!value.isEmptyValue()) {
				if (map != null) {
					map.put(rptObj, text);
				}

				((JetRptTOC) rptObj).rootLabel.set(value.getStringValue());
				if (JRLog.isTrace(6)) {
					JRLog.trace(
							6,
							6205027,
							new String[] { "TOC.RootLabel", text,
									value.getStringValue() });
				}
			}
		} else if (rptObj instanceof jet.report.chart.JetRptChartLabel) {
			boolean isChanged = ((jet.report.chart.JetRptChartLabel) rptObj).text
					.isChangeByOther();
			String text = ((jet.report.chart.JetRptChartLabel) rptObj).text
					.get();
			// 使用ID作为Key User在NLS resource中编辑
			String id = ((jet.report.chart.JetRptChartLabel) rptObj).getInstName();
			if (!isChanged) {
				NLSValue value = bundle.getText(0, id);
				if (!value.isEmptyValue()) {
					if (map != null) {
						map.put(rptObj, text);
					}

					((jet.report.chart.JetRptChartLabel) rptObj).text.set(value
							.getStringValue());
					if (JRLog.isTrace(6)) {
						JRLog.trace(
								6,
								6205027,
								new String[] { "ChartLabel.Text", "*",
										value.getStringValue() });
					}
				}
			}
		} else if (rptObj instanceof JetContainable) {
			if (rptObj instanceof JetRptReport) {

				// A report first has each used dataset processed through doProcessNLS, which calls
				// back here with a null font map. Custom fonts therefore reach only the panel tree
				// below, not the datasets.
				List list = ObjectLogicFactory.getReportLogic()
						.getUsedDataSet((JetRptReport) rptObj);
				int size = list.size();
				for (int i = 0; i < size; i++) {
					JetRptObject obj = (JetRptObject) list.get(i);
					doProcessNLS(obj, bundle, map);
				}
			}

			if (rptObj instanceof JetRptReportPanel) {
				String text = ((JetRptReportPanel) rptObj).rootLabel.get();
				// As with the TOC, the panel's root label is replaced without an isChangeByOther
				// test.
				NLSValue value = bundle.getText(0, text);
				if (!value.isEmptyValue()) {
					if (map != null) {
						map.put(rptObj, text);
					}
					((JetRptReportPanel) rptObj).rootLabel.set(value
							.getStringValue());
					if (JRLog.isTrace(6)) {
						JRLog.trace(
								6,
								6205027,
								new String[] { "Report.RootLabel", text,
										value.getStringValue() });
					}
				}
			}

			// Only children that are JetRptObject are visited. The recursion keeps the same
			// bundle, font map and table, so one table collects the originals of the whole tree.
			Vector children = ((JetContainable) rptObj).getChildren();
			for (int i = 0; i < children.size(); i++) {
				JetObject obj = (JetObject) children.elementAt(i);
				if (obj instanceof JetRptObject) {
					JetRptObject rpt = (JetRptObject) obj;
					applyNLSBundle(rpt, bundle, fontMap, map);
				} // else ignore
			}
		} // else return
	}

	/**
	 * Returns the original string when a replacement was made, and null otherwise: the property
	 * was set elsewhere, or the bundles have no replacement for this type. Callers use null or
	 * non-null to decide whether to record.
	 */
	private static String replaceFormatText(int replaceType, JetString text,
			NLSBundleInfo bundles) {
		String orgVal;
		String newVal;
		boolean isChanged = text.isChangeByOther();
		if (isChanged) {
			return null;
		}
		orgVal = text.get();
		newVal = bundles.getTextReplace(replaceType, orgVal);
		if (newVal == null) {
			return null;
		}
		text.set(newVal);
		if (JRLog.isTrace(6)) {
			JRLog.trace(6, 6205027,
					new String[] { text.getName(), orgVal,
							newVal });
		}
		return orgVal;
	}

	/**
	 * Both font and size must be free of isChangeByOther. getFontStyleReplace receives the size in
	 * inches and answers with a name and a size, and that size is parsed as inches: "0.125" is
	 * stored as convertInchToUnit(0.125).
	 */
	private static String[] replaceFontStyle(JetString font,
			JetUnitNumber fontSize, NLSBundleInfo bundles) {
		if (font.isChangeByOther() || fontSize.isChangeByOther())
			return null;
		String orgTxt = font.get();
		String orgSize = Integer.toString(fontSize.getUnit());
		String newStyle[] = bundles.getFontStyleReplace(orgTxt, ValueToUnit
				.convertUnitToInch(fontSize.getUnit()));
		if (newStyle == null)
			return null;
		font.set(newStyle[0]);
		if (JRLog.isTrace(6)) {
			JRLog.trace(6, 6205027,
					new String[] { "FontFace", orgTxt, newStyle[0] });
		}
		// With no size in the reply only the name changes, yet both originals are returned, so
		// replaceFieldNLS records the old size too; restoring it later sets the same value back.
		if (newStyle[1] == null || newStyle[1].length() == 0) {
			return new String[] { orgTxt, orgSize };
		}
		// A size that does not parse leaves the unit size as it was; the name change and the
		// returned originals stand.
		try {
			double inchFsz = Double.parseDouble(newStyle[1]);
			fontSize.setUnitValue(ValueToUnit.convertInchToUnit(inchFsz));
			if (JRLog.isTrace(6)) {
				JRLog.trace(6, 6205027,
						new String[] { "FontSize", newStyle[1] });
			}
		} catch (java.lang.NumberFormatException e) {
		}
		return new String[] { orgTxt, orgSize };
	}

	private static void replaceFieldNLS(JetRptField field,
			NLSBundleInfo bundles, Hashtable map) {

		int isChangedIndex_text = 0;
		int isChangedIndex_format = 0;
		int isChangedIndex_fontName = 0;
		int isChangedIndex_fontSize = 0;

		String orgTxt = "";
		String orgFmt = "";
		String orgFontName = "";
		String orgFontSize = "";

		// A non-null reply marks both font flags at once, because replaceFontStyle returns the
		// originals as a pair.
		String orgs[] = replaceFontStyle(field.fontName, field.fontSize,
				bundles);
		if (orgs == null) {
			isChangedIndex_fontName = 0;
			isChangedIndex_fontSize = 0;
		} else {
			isChangedIndex_fontName = 1;
			isChangedIndex_fontSize = 1;
			orgFontName = orgs[0];
			orgFontSize = orgs[1];
		}

		// 257: 文本字段; 258: 数据库字段; 260/261: 参数及系统变量字段
		if (field.getObjectType() == 257) {
			orgTxt = replaceFormatText(257,
					((JetRptTextField) field).text, bundles);
			isChangedIndex_text = (orgTxt != null) ? 1 : 0;
		} else if (field.getObjectType() == 258
				|| field.getObjectType() == 261
				|| field.getObjectType() == 260) {
			// All three format-bearing field types share replace type 260, whatever their own
			// object type; text fields use 257.
			orgFmt = replaceFormatText(260,
					field.format, bundles);
			isChangedIndex_format = (orgFmt != null) ? 1 : 0;
			// Only a database field can carry an image renderer here; its Alt uses the text
			// replace type 257 and fills the text slot.
			if (field.getObjectType() == 258) {
				RptMode _rptMode = ((JetRptDBField) field).getJetRptMode();
				if (_rptMode != null) {
					RptRenderer _render = _rptMode.getCurrentRender();
					if (_render != null) {
						// 3: 图片渲染
						if (_render.getRenderType() == 3) {
							orgTxt = replaceFormatText(
									257,
									(JetString) _render
											.getRenderPropertyByName("Alt"),
									bundles);
							isChangedIndex_text = (orgTxt != null) ? 1 : 0;
						}
					}
				}
			}
		}

		// The entry has the same shape as in applyNLSBundle, so undoProcessNLS restores the
		// results of either path.
		if (map != null) {
			if (isChangedIndex_text != 0 || isChangedIndex_format != 0
					|| isChangedIndex_fontName != 0
					|| isChangedIndex_fontSize != 0) {
				map.put(field, new String[] {
						(isChangedIndex_text != 0) ? orgTxt : null,
						(isChangedIndex_format != 0) ? orgFmt : null,
						(isChangedIndex_fontName != 0) ? orgFontName : null,
						(isChangedIndex_fontSize != 0) ? orgFontSize : null });
			}
		}
	}

	/**
	 * Works on NLSBundleInfo rather than a single NLSResourceBundle and has no font-map fallback.
	 */
	public static void doProcessNLS(JetRptObject rptObj, NLSBundleInfo bundles,
			Hashtable map) {
		if (JRLog.isTrace(6)) {
			JRLog.trace(6, 6205021,
					new String[] { rptObj.getClass().getName() });
		}
		// Bit 0x100 of the usage must be set, or nothing on this object or below it is touched.
		// For example, usage 0x101 gives 0x101 & 0x100 = 256 and goes on, while 0xFF gives 0 and
		// returns.
		if ((bundles.getBundleUsage() & 0x100) != 256) {
			if (JRLog.isTrace(6)) {
				JRLog.trace(6, 6205022,
						new String[] { rptObj.getClass().getName() });
			}
			return;
		}

		// The anchor display value is tried on every object before the type-specific branches.
		// It is recorded under its property, apart from what a later branch records.
		String orgTxt;
		orgTxt = replaceFormatText(258,
				rptObj.anchorDispValue, bundles);
		if (orgTxt != null && map != null) {
			map.put(rptObj.anchorDispValue, orgTxt);
		}

		if (rptObj instanceof JetRptField) {
			replaceFieldNLS((JetRptField) rptObj, bundles, map);
		} else if (rptObj instanceof JetRptPicture) {
			orgTxt = replaceFormatText(257,
					((JetRptPicture) rptObj).alt, bundles);
			if (orgTxt != null && map != null) {
				map.put(rptObj, orgTxt);
			}
		} else if (rptObj instanceof JHyperLinkTmpl) {
			JetString jstr = null;
			if (!((JHyperLinkTmpl) rptObj).displayImage.get()
					.equalsIgnoreCase("")) {
				jstr = ((JHyperLinkTmpl) rptObj).alt;
			} else {
				jstr = ((JHyperLinkTmpl) rptObj).displayValue;
			}
			orgTxt = replaceFormatText(257, jstr, bundles);
			if (orgTxt != null && map != null) {
				map.put(rptObj, orgTxt);
			}
		} else if (rptObj instanceof JetRptColAttr) {
			orgTxt = replaceFormatText(261,
					((JetRptColAttr) rptObj).displayName, bundles);
			if (orgTxt != null && map != null) {
				map.put(rptObj, orgTxt);
			}
		} else if (rptObj instanceof JetRptTOC) {
			orgTxt = replaceFormatText(257,
					((JetRptTOC) rptObj).rootLabel, bundles);
			if (orgTxt != null && map != null) {
				map.put(rptObj, orgTxt);
			}
		} else if (rptObj instanceof jet.report.chart.JetRptChartLabel) {
			// Same instance-name lookup as in applyNLSBundle, but only the jet.report.chart label
			// type has a branch on this path.
			boolean isChanged = ((jet.report.chart.JetRptChartLabel) rptObj).text
					.isChangeByOther();
			String text = ((jet.report.chart.JetRptChartLabel) rptObj).text.get();
			// 使用ID作为Key User在NLS resource中编辑
			String id = ((jet.report.chart.JetRptChartLabel) rptObj).getInstName();
			if (!isChanged) {
				String newVal = bundles.getTextReplace(257,
						id);
				if (newVal != null) {
					if (map != null) {
						map.put(rptObj, text);
					}
					((jet.report.chart.JetRptChartLabel) rptObj).text.set(newVal);
				}
			}
		} else if (rptObj instanceof JetContainable) {
			// The order is datasets first through this same overload, then the panel's root label,
			// then the children.
			if (rptObj instanceof JetRptReport) {
				List list = ObjectLogicFactory.getReportLogic()
						.getUsedDataSet((JetRptReport) rptObj);
				int size = list.size();
				for (int i = 0; i < size; i++) {
					JetRptObject obj = (JetRptObject) list.get(i);
					doProcessNLS(obj, bundles, map);
				}
			}
			if (rptObj instanceof JetRptReportPanel) {
				orgTxt = replaceFormatText(257,
						((JetRptReportPanel) rptObj).rootLabel, bundles);
				if (orgTxt != null && map != null) {
					map.put(rptObj, orgTxt);
				}
			}

			Vector children = ((JetContainable) rptObj).getChildren();
			for (int i = 0; i < children.size(); i++) {
				JetObject obj = (JetObject) children.elementAt(i);
				// View, mode and action containers are skipped, so nothing inside them is
				// translated on this path, whereas applyNLSBundle visits every JetRptObject child.
				if (obj instanceof JetRptViews) {
					continue;
				} else if (obj instanceof JetRptModeContainer) {
					continue;
				} else if (obj instanceof JetRptActionContainer) {
					continue;
				} else if (obj instanceof JetRptObject) {
					JetRptObject rpt = (JetRptObject) obj;
					doProcessNLS(rpt, bundles, map);
				}
			}
		}

		if (JRLog.isTrace(6)) {
			JRLog.trace(6, 6205023,
					new String[] { rptObj.getClass().getName() });
		}
	}

	public static void doParameterPromptNLS(NLSBundleInfo bundles, Map params,
			Hashtable info) {
		if (JRLog.isTrace(6)) {
			JRLog.trace(6, 6205024);
		}
		// Same 0x100 usage gate as the tree walk above.
		if ((bundles.getBundleUsage() & 0x100) != 256) {
			if (JRLog.isTrace(6)) {
				JRLog.trace(6, 6205025);
			}
			return;
		}

		Set set = params.entrySet();
		Iterator i = set.iterator();
		while (i.hasNext()) {
			Map.Entry me = (Map.Entry) i.next();
			// Each map key must be a String and is looked up with replace type 259. The value must
			// be a ParamDesc, whose promptText is swapped in place.
			String txt = bundles.getTextReplace(259,
					(String) me.getKey());
			if (txt != null) {
				ParamDesc p = (ParamDesc) me.getValue();
				String org = p.promptText;
				p.promptText = txt;
				// The old prompt is kept under the ParamDesc itself; with a null info nothing is
				// recorded.
				if (info != null) {
					info.put(p, org);
				}
			}
		}

		if (JRLog.isTrace(6)) {
			JRLog.trace(6, 6205026);
		}
	}
}
