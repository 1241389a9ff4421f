/*
 * Builds NLS bundles from report objects and applies translations back onto reports, report sets
 * and LCObject containers. Extraction walks each object tree and records its text, format and font
 * values as both key and value in an NLSBundle, grouped by kind. Applying walks the same trees and
 * looks each value up in one of several sources. A present NLSBundleInfo always wins; otherwise
 * the bundle, the font map and the locale dictionary are merged by priority. Parameter prompts are
 * handled separately: doParameterPromptNLS records the original prompts in a table, and
 * undoParameterPromptNLS restores them from that same table.
 */
package jet.reportLogic.objectLogic;

import com.mirevo.util.JRLog;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.controls.JetString;
import jet.formula.ParamDesc;
import jet.ireport.IReport;
import jet.lc.LCObject;
import jet.report.JRObjectTemplate;
import jet.report.JetRptAreaDBText;
import jet.report.JetRptColAttr;
import jet.report.JetRptDBField;
import jet.report.JetRptField;
import jet.report.JetRptMapDBComp;
import jet.report.JetRptMapTextComp;
import jet.report.JetRptObject;
import jet.report.JetRptParameterField;
import jet.report.JetRptPicture;
import jet.report.JetRptSystemField;
import jet.report.JetRptTOC;
import jet.report.JetRptTextField;
import jet.report.chart.JetRptChartLabel;
import jet.report.lc.JetRptTitleBar;
import jet.report.mode.common.RptMode;
import jet.report.mode.common.RptRenderer;
import jet.reportset.JetRptReport;
import jet.reportset.JetRptReportSet;
import jet.udos.JHyperLinkTmpl;
import jet.util.NLSBundleInfo;
import jet.util.NLSResourceBundle;
import jet.util.NLSResourceBundleManager;
import jet.util.ValueToUnit;
import jet.util.nls.NLSApplyParam;
import jet.util.nls.NLSBundle;
import jet.util.nls.NLSDictionary;
import jet.util.nls.NLSFontMap;
import jet.util.nls.NLSFontValue;
import jet.util.nls.NLSToolKit;
import jet.util.nls.NLSValue;

/**
 * Keeps no state between calls except the report logic helper, so each call works only on the
 * objects and NLSApplyParam it is given.
 */
class NLSLogicImpl implements NLSLogic {
    /**
     * Fetched once when the instance is created; it is used only to list the data sets a report
     * uses, so their objects are extracted and translated together with the report's own tree.
     */
    private ReportLogic reportLogic = ObjectLogicFactory.getReportLogic();

    @Override
    public NLSBundle abstractNLSBundle(JetRptReportSet reportSet, Locale locale) {
        // Parameter prompts go in first, keyed by parameter name in group 5; doParameterPromptNLS
        // later looks prompts up under that same group and key.
        NLSBundle newBundle = NLSResourceBundleManager.newNLSBundleInstance(locale);
        Map usedParams = ObjectLogicFactory.getReportSetLogic().getUsedParameters(reportSet);
        Iterator it = usedParams.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            ParamDesc param = (ParamDesc) entry.getValue();
            // The prompt text is stored as the value, so an extracted bundle starts out mapping
            // each parameter name to its current prompt.
            newBundle.setText(5, (String) entry.getKey(),
                param.promptText);
        }

        // Only children that are JetRptReport are walked; any other child of the report list adds
        // nothing to the bundle.
        List vReports = reportSet.getReports().getChildren();
        for (int i = 0; i < vReports.size(); i++) {
            Object obj = vReports.get(i);
            if (obj instanceof JetRptReport) {
                abstractNLSBundle(newBundle, (JetRptReport) obj);
            }
        }
        return newBundle;
    }

    @Override
    public NLSBundle abstractNLSBundle(IReport report, Locale locale) {
        NLSResourceBundle newBundle = NLSResourceBundleManager.newNLSBundleInstance(locale);
        // A JetRptReport is handled by the public per-object overload, which also covers its used
        // data sets; an LCObject uses the private overload below. Any other IReport throws.
        if (report instanceof JetRptReport) {
            abstractNLSBundle(newBundle, (JetRptReport) report);
        } else if (report instanceof LCObject) {
            abstractNLSBundle(newBundle, (LCObject) report);
        } else {
            throw new IllegalAccessError("Not Support the Object does NOT report.");
        }
        return newBundle;
    }

    private void abstractNLSBundle(NLSBundle nlsBundle, LCObject lcObject) {
        // Title and description are keyed by their own text, in groups 7 and 8, the same groups
        // applyNLSToLCObject reads them back from.
        String value = lcObject.getTitle();
        nlsBundle.setText(7, value, value);

        value = lcObject.getDescription();
        nlsBundle.setText(8, value, value);

        // Both the configuration children and the body children are walked, in that order; only
        // JetRptObject children are recorded, and each one is recursed into through the per-object
        // overload.
        Vector vObject = lcObject.getConfigration().getChildren();
        JetObject object;
        for (int i = 0; i < vObject.size(); i++) {
            object = (JetObject) vObject.elementAt(i);
            if (object instanceof JetRptObject) {
                abstractNLSBundle(nlsBundle, (JetRptObject) object);
            }
        }

        vObject = lcObject.getContent().getBody().getChildren();
        for (int i = 0; i < vObject.size(); i++) {
            object = (JetObject) vObject.elementAt(i);
            if (object instanceof JetRptObject) {
                abstractNLSBundle(nlsBundle, (JetRptObject) object);
            }
        }
    }

    @Override
    public boolean doProcessNLS(IReport report, NLSApplyParam param) {
        // The emptiness check runs first, so a report with nothing to apply returns false without
        // being walked or changed.
        if (isReportNLSEmpty(report, param)) {
            return false;
        } else if (report instanceof JetRptReport) {
            return applyNLSToReport((JetRptReport) report, param);
        } else if (report instanceof LCObject) {
            return applyNLSToLCObject((LCObject) report, param);
        } else {
            throw new IllegalAccessError("Not Support the Object does NOT report.");
        }
    }

    /**
     * Unlike the LCObject path, this path first decides whether the locale dictionary should take
     * part before it walks the report tree.
     */
    private boolean applyNLSToReport(JetRptReport report, NLSApplyParam param) {
        NLSBundleInfo bundInfo = param.getBundInfo();
        NLSBundle nlsBundle = param.getNLSBundle();
        NLSFontMap fontmap = param.getFontmap();
        NLSDictionary dictionary = param.getDictionary();
        Locale locale = param.getLocale();
        // An absent dictionary, or one with no entries for the locale, is traced: with the locale
        // when no bundle info is set, or with another code when bundle info is set.
        if (dictionary == null || dictionary.isEmpty(locale)) {
            if (bundInfo == null) {
                JRLog.trace(6, 6205028, new String[]{
                    String.valueOf(locale)});
            } else {
                JRLog.trace(6, 6205029);
            }
            // Setting the dictionary to null makes every later lookup skip it, so an empty
            // dictionary never has to be queried per value.
            dictionary = null;
        } else if (bundInfo != null) {
            JRLog.trace(6, 6205029);
        }
        // The result is true only if at least one object in the tree was actually changed.
        return applyNLSToObject(report, bundInfo, nlsBundle, fontmap, dictionary, locale);
    }

    private boolean applyNLSToLCObject(LCObject object, NLSApplyParam param) {
        NLSBundleInfo bundInfo = param.getBundInfo();
        NLSBundle nlsBundle = param.getNLSBundle();
        NLSFontMap fontmap = param.getFontmap();
        NLSDictionary dictionary = param.getDictionary();
        Locale locale = param.getLocale();

        // Title and description are replaced only when the lookup returns a non-null value that
        // differs from the current one, so untranslated text is left untouched.
        String value = object.getTitle();
        String result = getNLSText(bundInfo, nlsBundle, fontmap, dictionary, locale,
            7, value, value);
        if (result != null && !result.equals(value)) {
            object.setTitle(result);
        }
        value = object.getDescription();
        result = getNLSText(bundInfo, nlsBundle, fontmap, dictionary, locale,
            8, value, value);
        if (result != null && !result.equals(value)) {
            object.setDescription(result);
        }
        // Translates configuration children first and then body children, mirroring the order the
        // LCObject extraction uses.
        Vector vObject = object.getConfigration().getChildren();
        JetObject oSubObject;
        for (int i = 0; i < vObject.size(); i++) {
            oSubObject = (JetObject) vObject.elementAt(i);
            if (oSubObject instanceof JetRptObject) {
                applyNLSToObject((JetRptObject) oSubObject, bundInfo, nlsBundle, fontmap, dictionary,
                    locale);
            }
        }

        vObject = object.getContent().getBody().getChildren();
        for (int i = 0; i < vObject.size(); i++) {
            oSubObject = (JetObject) vObject.elementAt(i);
            if (oSubObject instanceof JetRptObject) {
                applyNLSToObject((JetRptObject) oSubObject, bundInfo, nlsBundle, fontmap, dictionary,
                    locale);
            }
        }
        // Returns true whether or not anything changed, so callers learn only that the LCObject
        // was processed.
        return true;
    }

    @Override
    public boolean isReportNLSEmpty(IReport report, NLSApplyParam param) {
        // Returns true when applying NLS would do nothing, either because the NLS model turns it
        // off or because every source is empty.
        boolean isEmptyNLS = false;
        /* 判断是否全都为空 */
        if (report instanceof JetRptReport) {
            // 如果Report当前不支持国际化，则置isEmptyNLS为true。
            isEmptyNLS = (param.getNLSModel() == 2)
                    || ((param.getNLSModel() == 3) && (!((JetRptReport) report).nationalLanguageSupport
                            .booleanValue()));
        } else {
            // Non-report objects have no per-report NLS flag, so only model 2 counts as switched
            // off for them.
            isEmptyNLS = (param.getNLSModel() == 2);
        }
        // Once the model has not switched NLS off, bundle info decides alone; otherwise all three
        // other sources must be null or empty. For example, an empty bundle, a null font map and a
        // dictionary with entries for the locale is not empty.
        if (!isEmptyNLS) {
            NLSBundleInfo bundInfo = param.getBundInfo();
            if (bundInfo == null) {
                NLSBundle nlsBundle = param.getNLSBundle();
                NLSFontMap fontmap = param.getFontmap();
                NLSDictionary dictionary = param.getDictionary();
                Locale locale = param.getLocale();
                isEmptyNLS = (nlsBundle == null || nlsBundle.isEmpty())
                        && (fontmap == null || fontmap.isEmpty())
                        && (dictionary == null || dictionary.isEmpty(locale));
            } else {
                // With bundle info present, its own empty flag is used, and the bundle, font map
                // and dictionary are not consulted here.
                isEmptyNLS = bundInfo.getIsEmptyBundle();
            }
        }
        return isEmptyNLS;
    }

    /**
     * 处理每个对象
     */
    private boolean applyNLSToObject(JetRptObject object, NLSBundleInfo bundInfo, NLSBundle nlsBundle,
        NLSFontMap fontmap, NLSDictionary dictionary, Locale locale) {
        // Walks one object and its subtree, replacing translatable values in place and returning
        // whether anything below or at this object changed. The anchor is handled first, then the
        // branch for the object's type, then its children if it is a container.
        String oldVal, newVal;
        boolean changed = false;

        if (object instanceof JRObjectTemplate) // 对AnchorValue进行处理
        {
            // Values flagged as changed by others (user-set) are left as they are here and in
            // every branch below.
            if (!(object.anchorDispValue.isChangeByOther())) { // 不是用户自定义的
                oldVal = object.anchorDispValue.get();
                newVal = getNLSText(bundInfo, nlsBundle, fontmap, dictionary, locale,
                    6, oldVal, oldVal);
                if (newVal != null && !newVal.equals(oldVal)) {
                    object.anchorDispValue.set(newVal);
                    changed = true;
                }
            }
        }
        // The field's own result is ORed in, so a changed anchor value is not lost when the field
        // itself is unchanged.
        if (object instanceof JetRptField) { // 对JetRptField中的值进行处理
            // A change of the anchor value above is kept along with the field's own.
            changed |= applyNLSToField((JetRptField) object, bundInfo, nlsBundle, fontmap, dictionary, locale);
        } else if (object instanceof JetRptPicture) {
            if (!(((JetRptPicture) object).alt.isChangeByOther())) { // 不是用户自定义的
                oldVal = ((JetRptPicture) object).alt.get();
                newVal = getNLSText(bundInfo, nlsBundle, fontmap, dictionary, locale,
                    0, oldVal, oldVal);

                if (newVal != null && !newVal.equals(oldVal)) {
                    ((JetRptPicture) object).alt.set(newVal);
                    ((JetRptPicture) object).alt.set(newVal);
                    changed = true;
                    if (JRLog.isTrace(6)) {
                        JRLog.trace(6, 6205027, new String[]{
                            "Picture.Alt", oldVal, newVal});
                    }
                }
            }
        }else if (object instanceof JHyperLinkTmpl) {   
            // A hyperlink with a non-empty display image has its alt text translated; otherwise
            // its display value is. Only one of the two is looked up per object.
            boolean isDisplayImage=false;
             if(!(((JHyperLinkTmpl) object).displayImage.get().equalsIgnoreCase(""))){
                 isDisplayImage=true;
            }
            if (isDisplayImage)
            {
             if (!(((JHyperLinkTmpl) object).alt.isChangeByOther())) { // 不是用户自定义的
                 oldVal = ((JHyperLinkTmpl) object).alt.get();
                  newVal = getNLSText(bundInfo, nlsBundle, fontmap, dictionary, locale,
                      0, oldVal, oldVal);
                  if (newVal != null && !newVal.equals(oldVal)) {
                      ((JHyperLinkTmpl) object).alt.set(newVal);
                      changed = true;
                      if (JRLog.isTrace(6)) {
                          JRLog.trace(6, 6205027, new String[]{
                              "HyperLink.Alt", oldVal, newVal});
                      }
                  }
                }
            } else {
               if (!(((JHyperLinkTmpl) object).displayValue.isChangeByOther())) { // 不是用户自定义的
                   oldVal = ((JHyperLinkTmpl) object).displayValue.get();
                    newVal = getNLSText(bundInfo, nlsBundle, fontmap, dictionary, locale,
                        0, oldVal, oldVal);
                    if (newVal != null && !newVal.equals(oldVal)) {
                        ((JHyperLinkTmpl) object).displayValue.set(newVal);
                        changed = true;
                        if (JRLog.isTrace(6)) {
                            JRLog.trace(6, 6205027, new String[]{
                                "HyperLink.DisplayValue", oldVal, newVal});
                        }
                    }
                }
            }
        } else if (object instanceof JetRptChartLabel) {
            if (!(((JetRptChartLabel) object).text.isChangeByOther())) { // 不是用户自定义的
                oldVal = ((JetRptChartLabel) object).text.get();
                // Chart label text is looked up by the label's instance name rather than by its
                // current text, matching how extraction keys it; the trace therefore shows the old
                // value as "*".
                newVal = this.getNLSText(bundInfo, nlsBundle, fontmap, dictionary, locale,
                    0, ((JetRptChartLabel) object).getInstNameDirectly(), oldVal);
                if (newVal != null && !newVal.equals(oldVal)) {
                    changed = true;
                    ((JetRptChartLabel) object).text.set(newVal);
                    if (JRLog.isTrace(6)) {
                        JRLog.trace(6, 6205027, new String[]{
                            "ChartLabel.Text", "*", newVal});
                    }
                }
            }
        } else if (object instanceof JetRptTOC) {
            // The TOC root label uses group 6, the anchor group, and is set whenever the lookup
            // returns non-null, even if the text is the same.
            oldVal = ((JetRptTOC) object).rootLabel.get();
            newVal = getNLSText(bundInfo, nlsBundle, fontmap, dictionary, locale,
                6, oldVal, oldVal);
            if (newVal != null) {
                changed = true;
                ((JetRptTOC) object).rootLabel.set(newVal);
                if (JRLog.isTrace(6)) {
                    JRLog.trace(6, 6205027, new String[]{
                        "TOC.RootLabel", oldVal, newVal});
                }
            }
        } else if (object instanceof JetRptReport) {
            // Used data sets are translated before the report's root label, and each one's change
            // flag is ORed into the result.
            List childList = reportLogic.getUsedDataSet((JetRptReport) object);
            boolean isSubChanged;
            for (int i = 0, size = childList.size(); i < size; i++) {
                isSubChanged = applyNLSToObject((JetRptObject) childList.get(i), bundInfo, nlsBundle,
                    fontmap, dictionary, locale);
                changed = changed || isSubChanged;
            }

            // The report's root label is looked up in group 0, while the TOC's root label uses
            // group 6.
            oldVal = ((JetRptReport) object).rootLabel.get();
            newVal = getNLSText(bundInfo, nlsBundle, fontmap, dictionary, locale,
                0, oldVal, oldVal);
            if (newVal != null && !newVal.equals(oldVal)) {
                changed = true;
                ((JetRptReport) object).rootLabel.set(newVal);
                if (JRLog.isTrace(6)) {
                    JRLog.trace(6, 6205027, new String[]{
                        "Report.RootLabel", oldVal, newVal});
                }
            }
        } else if (object instanceof JetRptColAttr) {
            // Column display names use group 1 and are skipped when set by the user.
            if (!((JetRptColAttr) object).displayName.isChangeByOther()) {
                oldVal = ((JetRptColAttr) object).displayName.get();
                newVal = getNLSText(bundInfo, nlsBundle, fontmap, dictionary, locale,
                    1, oldVal, oldVal);
                if (newVal != null && !newVal.equals(oldVal)) {
                    ((JetRptColAttr) object).displayName.set(newVal);
                    changed = true;
                    if (JRLog.isTrace(6)) {
                        JRLog.trace(6, 6205027, new String[]{
                            "ColAttr.DisplayName", oldVal, newVal});
                    }
                }
            }
        } else if (object instanceof JetRptTitleBar) {
            // Title bar text is looked up in group 7, the same group as an LCObject title, and is
            // replaced only when a different non-null value comes back.
            oldVal = ((JetRptTitleBar) object).getTitleText();
            newVal = getNLSText(bundInfo, nlsBundle, fontmap, dictionary, locale,
                7, oldVal, oldVal);
            if (newVal != null && !newVal.equals(oldVal)) {
                ((JetRptTitleBar) object).setTitleText(newVal);
            }
        }
        // Every JetRptObject child is recursed into, whatever branch handled the parent;
        // non-report children count as unchanged.
        if (object instanceof JetContainable) {
            Vector childList = ((JetContainable) object).getChildren();
            for (int i = 0; i < childList.size(); i++) { // process all child objects
                JetObject child = (JetObject) childList.elementAt(i);
                JetRptObject childObj;
                boolean isSubChanged = false;
                if (child instanceof JetRptObject) {
                    childObj = (JetRptObject) child;
                    isSubChanged = applyNLSToObject(childObj, bundInfo, nlsBundle, fontmap,
                        dictionary, locale);
                }
                changed = changed || isSubChanged;
            }
        }
        return changed;
    }

    /**
     * 处理JetRptField[包括JetRptTextFiled,JetRptDBField,JetRptParameterField,JetRptSystemField]
     */
    private boolean applyNLSToField(JetRptField object, NLSBundleInfo bundInfo, NLSBundle nlsBundle,
        NLSFontMap fontmap, NLSDictionary dictionary, Locale locale) {
        // Translates a field's text or format, plus the image renderer's alt text for DB fields,
        // and then its font; returns true if any of these was set.
        String oldVal, newVal;
        String fontFace;
        int fontSize, oldFontSize;
        boolean textChanged = false, formatChanged = false, fontFaceChanged = false, fontSizeChanged = false;
        // Excluded map and area components return before any lookup, so neither their text nor
        // their font is changed.
        if (isExcludedFromNLS(object)) // 如果是MapText、AreaDBText或MapDBComp，不进行处理
            return false;
        // These starting values matter only for trace output; each branch sets what it reads
        // before using it.
        oldVal = newVal = "";
        fontFace = "";
        oldFontSize = 0;

        // Text fields translate their text; DB, parameter and system fields translate their format
        // through getNLSFormat instead.
        if (object instanceof JetRptTextField) {
            if (!((JetRptTextField) object).text.isChangeByOther()) {
                oldVal = ((JetRptTextField) object).text.get();
                newVal = getNLSText(bundInfo, nlsBundle, fontmap, dictionary, locale,
                    0, oldVal, oldVal);
                if (newVal != null && !newVal.equals(oldVal)) {
                    ((JetRptTextField) object).text.set(newVal);
                    textChanged = true;
                    if (JRLog.isTrace(6)) {
                        JRLog.trace(6, 6205027, new String[]{
                            "TextField.Text", oldVal, newVal});
                    }
                }
            }
        } else if (object instanceof JetRptDBField) {
            // Format strings are keyed by the format itself, and lookups are skipped when the user
            // has set the format.
            if (!((JetRptDBField) object).format.isChangeByOther()) {
                oldVal = ((JetRptDBField) object).format.get();
                newVal = getNLSFormat(bundInfo, nlsBundle, fontmap, dictionary, locale,
                    oldVal, oldVal);
                if (newVal != null && !newVal.equals(oldVal)) {
                    ((JetRptDBField) object).format.set(newVal);
                    formatChanged = true;
                    if (JRLog.isTrace(6)) {
                        JRLog.trace(6, 6205027, new String[]{
                            "DBField.Format", oldVal, newVal});
                    }
                }
            }

            // ImageRender Alt
            RptMode m = ((JetRptDBField) object).getJetRptMode();
            if (m != null) {
                RptRenderer renderer = m.getCurrentRender();
                // Only a current renderer of type 3 has its "Alt" property translated; the change
                // is counted with the text changes.
                if (renderer != null && renderer.getRenderType() == 3) {
                    JetString dataStr = (JetString) renderer.getRenderPropertyByName("Alt");
                    if (!dataStr.isChangeByOther()) {
                        oldVal = dataStr.get();
                        newVal = getNLSText(bundInfo, nlsBundle, fontmap, dictionary, locale,
                            0, oldVal, oldVal);
                        if (newVal != null && !newVal.equals(oldVal)) {
                            renderer.setRenderValueByProperty("Alt", newVal, false,
                                0);
                            textChanged = true;
                            if (JRLog.isTrace(6)) {
                                JRLog.trace(6, 6205027,
                                    new String[]{"ImageRender.Alt", oldVal, newVal});
                            }
                        }
                    }
                }
            }
        } else if (object instanceof JetRptParameterField) {
            if (!((JetRptParameterField) object).format.isChangeByOther()) {
                oldVal = ((JetRptParameterField) object).format.get();
                newVal = getNLSFormat(bundInfo, nlsBundle, fontmap, dictionary, locale,
                    oldVal, oldVal);
                if (newVal != null && !newVal.equals(oldVal)) {
                    ((JetRptParameterField) object).format.set(newVal);
                    formatChanged = true;
                    if (JRLog.isTrace(6)) {
                        JRLog.trace(6, 6205027, new String[]{
                            "Parameter.Format", oldVal, newVal});
                    }
                }
            }
        } else if (object instanceof JetRptSystemField) {
            if (!((JetRptSystemField) object).format.isChangeByOther()) {
                oldVal = ((JetRptSystemField) object).format.get();
                newVal = getNLSFormat(bundInfo, nlsBundle, fontmap, dictionary, locale,
                    oldVal, oldVal);
                if (newVal != null && !newVal.equals(oldVal)) {
                    ((JetRptSystemField) object).format.set(newVal);
                    formatChanged = true;
                    if (JRLog.isTrace(6)) {
                        JRLog.trace(6, 6205027, new String[]{
                            "SystemField.Format", oldVal, newVal});
                    }
                }
            }
        }
        // The font is applied only when the user has not picked the font name; that one flag
        // guards both the font face and the font size.
        if (!object.fontName.isChangeByOther()) { // 如果未使用自定义字体
            fontFace = object.fontName.get();
            fontSize = object.fontSize.getUnit();
            // The size is passed in inches and comes back in inches as a string; it is then turned
            // back into the field's own unit so it can be compared with the old size.
            String[] fontArray = getNLSFont(bundInfo, nlsBundle, fontmap, dictionary, locale,
                fontFace, ValueToUnit.convertUnitToInch(fontSize));
            if (fontArray != null) {
                oldVal = fontFace;
                oldFontSize = fontSize;
                fontFace = fontArray[0];
                fontSize = ValueToUnit.convertInchToUnit(Double.valueOf(fontArray[1]));
                // An empty or null face from the lookup keeps the current face, so a lookup that
                // only changes the size does not blank the name.
                if (fontFace != null && fontFace.length() > 0 && !fontFace.equals(oldVal)) {
                    object.fontName.set(fontArray[0]);
                    fontFaceChanged = true;
                    if (JRLog.isTrace(6)) {
                        JRLog.trace(6, 6205027, new String[]{
                            "Field.FontFace", oldVal, fontArray[0]});
                    }
                }
                // A size of zero or less is ignored; the size is set only when it differs in units
                // from the current one.
                if (fontSize > 0 && fontSize != oldFontSize) {
                    object.fontSize.setUnitValue(fontSize);
                    fontSizeChanged = true;
                    if (JRLog.isTrace(6)) {
                        JRLog.trace(6, 6205027, new String[]{
                            "Field.FontSize", String.valueOf(oldFontSize), String.valueOf(fontSize)});
                    }
                }
            }
        }
        return textChanged || formatChanged || fontFaceChanged || fontSizeChanged;
    }

    private String getNLSText(NLSBundleInfo bundInfo, NLSBundle nlsBundle, NLSFontMap fontmap,
        NLSDictionary dictionary, Locale locale, int group, String key, String defVal) {
        // Looks up one text value from the first source present: bundle info, then the bundle
        // (merged with the dictionary), then the dictionary alone. Otherwise it returns the
        // default.
        if (bundInfo != null) {
            // When bit 0x100 of the bundle usage is clear, bundle info is not referenced and the
            // default comes back unchanged.
            if ((bundInfo.getBundleUsage() & 0x100) != 256) {
                return defVal; // 不引用
            }
            // Groups 0, 1, 6 and 5 map to bundle info replacement kinds 257, 261, 258 and 259; any
            // other group, such as 7 or 8, returns the default.
            switch (group) {
            case 0:
                key = bundInfo.getTextReplace(257, key);
                break;
            case 1:
                key = bundInfo.getTextReplace(261, key);
                break;
            case 6:
                key = bundInfo.getTextReplace(258, key);
                break;
            case 5:
                key = bundInfo.getTextReplace(259, key);
                break;
            default:
                key = defVal;
            }
        } else if (nlsBundle != null) {
            // The bundle value is compared with the dictionary's by priority; when the
            // dictionary's value wins, the key is traced.
            NLSValue value = nlsBundle.getText(group, key);
            if (dictionary != null) {
                NLSValue dicValue = dictionary.getText(locale, group, key);
                NLSValue temp = choosePriorValue(value, dicValue, locale);
                if (value != temp) {
                    JRLog.trace(6, 6205030,
                        new String[]{key});
                    value = temp;
                }
            }
            // An empty winning value falls back to the default, so an entry with no translation
            // leaves the caller's value as it is.
            if (value.isEmptyValue()) {
                key = defVal;
            } else {
                key = value.getStringValue();
            }
        } else if (dictionary != null) {
            // With only a dictionary, each lookup is traced, whether or not a translation was
            // found.
            NLSValue value = dictionary.getText(locale, group, key);
            JRLog.trace(6, 6205030, new String[]{key});
            if (value.isEmptyValue()) {
                key = defVal;
            } else {
                key = value.getStringValue();
            }
        } else {
            key = defVal;
        }
        return key;
    }

    private String getNLSFormat(NLSBundleInfo bundInfo, NLSBundle nlsBundle,
        NLSFontMap fontmap, NLSDictionary dictionary, Locale locale, String key,
        String defVal) {
        // Formats come only from bundle info (replacement kind 260) or from the bundle's format
        // table; the font map and dictionary take no part in format lookups.
        if (bundInfo != null) {
            if ((bundInfo.getBundleUsage() & 0x100) != 256) {
                return defVal; // 不引用
            }
            return bundInfo.getTextReplace(260, key);
        } else if (nlsBundle != null) {
            // An empty bundle entry returns the default, so the caller sees no change for formats
            // that are not in the bundle.
            NLSValue value = nlsBundle.getFormat(key);
            return value.isEmptyValue() ? defVal : value.getStringValue();
        }
        return defVal;
    }

    private String[] getNLSFont(NLSBundleInfo bundInfo, NLSBundle nlsBundle,
        NLSFontMap fontmap, NLSDictionary dictionary, Locale locale, String key,
        double defVal) {
        // Returns a two-element array: font name and size in inches as a string. Bundle info wins
        // outright; otherwise the bundle, font map and dictionary are merged, with sizes looked up
        // in points.
        NLSValue value = null, mapValue, dicValue;
        if (bundInfo != null) {
            if ((bundInfo.getBundleUsage() & 0x100) != 256) {
                return new String[]{key, String.valueOf(defVal)}; // 不引用
            }
            return bundInfo.getFontStyleReplace(key, defVal);
        }
        // 字号以磅为单位查找
        double ptSize = defVal * 72.0;
        // The size in inches is multiplied by 72 to give points, so 0.125 inch is looked up as
        // 9.0pt.
        if (nlsBundle != null) {
            value = nlsBundle.getFont(key, ptSize);
            mapValue = value;
            // The font map is weighed against the bundle value first, and the dictionary is then
            // weighed against whichever of those two won.
            if (fontmap != null) {
                mapValue = choosePriorValue(value, fontmap.getFont(key, ptSize), locale);
            }
            dicValue = mapValue;
            if (dictionary != null) {
                dicValue = choosePriorValue(mapValue, dictionary.getFont(locale, key,
                    ptSize), locale);
            }
            // One trace code is logged when the dictionary's value won, and another when the font
            // map's value won but the dictionary's did not.
            if (dicValue != mapValue) {
                JRLog.trace(6, 6205030, new String[]{key
                        + "," + ptSize + "pt"});
                value = dicValue;
            } else if (dicValue != value) {
                JRLog.trace(6, 6205031, new String[]{key
                        + "," + ptSize + "pt"});
                value = dicValue;
            }
        } else if (fontmap != null) {
            // Without a bundle the font map is the base value; with no dictionary, this lookup is
            // traced with the font map's code every time.
            value = fontmap.getFont(key, ptSize);
            if (dictionary != null) {
                mapValue = choosePriorValue(value, dictionary.getFont(locale, key,
                    ptSize), locale);
                if (mapValue != value) {
                    JRLog.trace(6, 6205030, new String[]{key
                            + "," + ptSize + "pt"});
                    value = mapValue;
                }
            } else {
                JRLog.trace(6, 6205031, new String[]{key
                        + "," + ptSize + "pt"});
            }
        } else if (dictionary != null) {
            // With only a dictionary, its value is used directly and the lookup is always traced.
            value = dictionary.getFont(locale, key, ptSize);
            JRLog.trace(6, 6205030, new String[]{key + ","
                    + ptSize + "pt"});
        }
        String[] fontArray;
        // An empty result falls back to the original name and inch size, so the caller finds
        // nothing to change.
        if (value == null || value.isEmptyValue()) {
            fontArray = new String[]{key, String.valueOf(defVal)};
        } else {
            // The winning font size, in points, is divided by 72 to go back to inches; 9pt gives
            // 0.125.
            fontArray = new String[]{((NLSFontValue) value).getFontName(),
                String.valueOf(((NLSFontValue) value).getFontSize() / 72.0)};
        }
        return fontArray;
    }

    private NLSValue choosePriorValue(NLSValue nlsValueA, NLSValue nlsValueB, Locale locale) {
        // Picks between two values. An empty value always loses to the other; when both are
        // filled, A is kept unless its priority differs from the locale's and is greater than B's.
        if (nlsValueA.isEmptyValue()) {
            return nlsValueB;
        } else if (nlsValueB.isEmptyValue()) {
            return nlsValueA;
        }
        // For example, A priority 3, B priority 1 and locale priority 2 gives B; if A's priority
        // is 2, A is kept whatever B's is.
        if (nlsValueA.getValuePrority() != NLSToolKit.parsePrority(locale)
                && (nlsValueA.getValuePrority() > nlsValueB.getValuePrority())) {
            return nlsValueB;
        }
        return nlsValueA;
    }

    @Override
    public void doParameterPromptNLS(NLSApplyParam param, Map params, Hashtable paramTable) {
        if (JRLog.isTrace(6)) {
            JRLog.trace(6, 6205010);
        }
        NLSBundleInfo bundInfo = param.getBundInfo();
        NLSBundle bundNLS = param.getNLSBundle();
        NLSDictionary dictionary = param.getDictionary();
        Locale locale = param.getLocale();
        Iterator it = params.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            ParamDesc paramDesc = (ParamDesc) entry.getValue();
            // Each parameter's current prompt is the default, and its name is the group 5 key, the
            // same key the report set extraction writes.
            String usePrompt = paramDesc.getPrompt();
            // No font map is passed, since a prompt is plain text and getNLSText never reads the
            // font map.
            String prompt = getNLSText(bundInfo, bundNLS, null, dictionary, locale,
                5, (String) entry.getKey(), usePrompt);
            // Only prompts that actually change are recorded. The table maps each ParamDesc to the
            // prompt it had before, so undoParameterPromptNLS can put it back.
            if (prompt != null && !prompt.equals(usePrompt)) {
                paramDesc.setPrompt(prompt);
                // A null table still lets prompts be translated, but then they cannot be restored
                // later.
                if (paramTable != null) {
                    paramTable.put(paramDesc, usePrompt);
                }
            }
        }
        if (JRLog.isTrace(6)) {
            JRLog.trace(6, 6205011);
        }
    }

    @Override
    public void undoParameterPromptNLS(Hashtable paramTable) {
        if (JRLog.isTrace(6)) {
            JRLog.trace(6, 6205012);
        }
        // Puts back each recorded prompt. The table must be the one filled by
        // doParameterPromptNLS, and parameters not in it keep whatever prompt they have.
        Iterator it = paramTable.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            ParamDesc paramDesc = (ParamDesc) entry.getKey();
            String usePrompt = (String) entry.getValue();
            paramDesc.setPrompt(usePrompt);
        }
        if (JRLog.isTrace(6)) {
            JRLog.trace(6, 6205013);
        }
    }

    @Override
    public void abstractNLSBundle(NLSBundle nlsBundle, JetRptObject object) {
        // Records each translatable value of the object tree into the bundle with the value as its
        // own key, in the same groups that applyNLSToObject reads back.
        String value;
        boolean changeByOther;
        String fontFace = "";
        int fontSize;
        String format;

        // A user-set anchor value is recorded as an empty string rather than skipped; text fields,
        // pictures and hyperlinks below do the same.
        if (object instanceof JRObjectTemplate) { // 对AnchorValue进行处理
            value = object.anchorDispValue.isChangeByOther() ? ""
                    : object.anchorDispValue.get();
            nlsBundle.setText(6, value, value);
        }
        if (object instanceof JetRptField) { // 对JetRptField中的值进行处理
            // Excluded components stop the whole call, children included, as they are never
            // translated.
            if (isExcludedFromNLS(object)) {
                return;
            }
            // Format and font are read for all fields; a user-set format becomes an empty string,
            // and a user-set font becomes an empty name with size zero.
            format = ((JetRptField) object).format.isChangeByOther() ? "" : ((JetRptField) object).format
                .get();
            changeByOther = (((JetRptField) object).fontName.isChangeByOther());
            fontFace = changeByOther ? "" : ((JetRptField) object).fontName.get();
            fontSize = changeByOther ? 0 : ((JetRptField) object).fontSize.getUnit();

            if (object instanceof JetRptTextField) {
                value = ((JetRptTextField) object).text.isChangeByOther() ? ""
                        : ((JetRptTextField) object).text.get();
                nlsBundle.setText(0, value, value);
            } else if (object instanceof JetRptDBField) {
                // ImageRender Alt
                RptMode m = ((JetRptDBField) object).getJetRptMode();
                if (m != null) {
                    RptRenderer renderer = m.getCurrentRender();
                    if (renderer != null && renderer.getRenderType() == 3) {
                        JetString dataStr = (JetString) renderer.getRenderPropertyByName("Alt");
                        // The alt text of a current type 3 renderer is recorded without checking
                        // whether the user set it, unlike the apply path.
                        nlsBundle.setText(0, dataStr.get(), dataStr.get());
                    }
                }
                nlsBundle.setFormat(format, format);
            } else if (object instanceof JetRptParameterField) {
                nlsBundle.setFormat(format, format);
            } else if (object instanceof JetRptSystemField) {
                nlsBundle.setFormat(format, format);
            }
            // The font size is stored in points, inches times 72, which matches the point sizes
            // getNLSFont uses for its lookups.
            nlsBundle.setFont(fontFace, ValueToUnit.convertUnitToInch(fontSize) * 72.0, fontFace,
                ValueToUnit.convertUnitToInch(fontSize) * 72.0);
        } else if (object instanceof JetRptPicture) {
            value = ((JetRptPicture) object).alt.isChangeByOther() ? "" : ((JetRptPicture) object).alt
                .get();
            nlsBundle.setText(0, value, value);
        } else if (object instanceof JHyperLinkTmpl) {
            boolean isDisplayImage=false;
            if (!(((JHyperLinkTmpl) object).displayImage.get().equalsIgnoreCase(""))) {
                isDisplayImage=true;
            }
            if (isDisplayImage)
            {
                value = ((JHyperLinkTmpl) object).alt.isChangeByOther() ? "" : ((JHyperLinkTmpl) object).alt
                    .get();
            } else {
                value = ((JHyperLinkTmpl) object).displayValue.isChangeByOther() ? "" : ((JHyperLinkTmpl) object).displayValue
                    .get();
            }
            nlsBundle.setText(0, value, value);
        } else if (object instanceof JetRptChartLabel) {
            // Chart labels are keyed by instance name with their text as the value, and are
            // skipped entirely when the user has set the text.
            if (!((JetRptChartLabel) object).text.isChangeByOther()) {
                value = ((JetRptChartLabel) object).text.get();
                nlsBundle.setText(0, ((JetRptChartLabel) object).getInstNameDirectly(), value);
            }
        } else if (object instanceof JetRptTOC) {
            value = ((JetRptTOC) object).rootLabel.get();
            nlsBundle.setText(6, value, value);
        } else if (object instanceof JetRptColAttr) {
            if (!((JetRptColAttr)object).displayName.isChangeByOther()) {
                value = ((JetRptColAttr)object).displayName.get();
                nlsBundle.setText(1, value, value);
            }
        } else if (object instanceof JetRptReport) {
            // The report's used data sets are recorded before its root label, which uses group 0
            // as in applyNLSToObject.
            List childList = reportLogic.getUsedDataSet((JetRptReport) object);
            for (int i = 0, size = childList.size(); i < size; i++) {
                this.abstractNLSBundle(nlsBundle, (JetRptObject) childList.get(i));
            }
            value = ((JetRptReport) object).rootLabel.get();
            nlsBundle.setText(0, value, value);
        }
        // Recursion covers all JetRptObject children of any container, so a single call on a
        // report extracts its whole tree.
        if (object instanceof JetContainable) {
            Vector childList = ((JetContainable) object).getChildren();
            for (int i = 0; i < childList.size(); i++) { // process all child objects
                JetObject child = (JetObject) childList.elementAt(i);
                JetRptObject childObj;
                if (child instanceof JetRptObject) {
                    childObj = (JetRptObject) child;
                    this.abstractNLSBundle(nlsBundle, childObj);
                }
            }
        }
    }

    private boolean isExcludedFromNLS(JetRptObject object) {
        // Map text, area DB text and map DB components are left out of both extraction and
        // translation.
        return object instanceof JetRptMapTextComp
            || object instanceof JetRptAreaDBText
            || object instanceof JetRptMapDBComp
            || object instanceof JetRptAreaDBText;
    }

}
