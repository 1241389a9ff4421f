/*
 * Turns one report field template into a DSField result for each record, filling in position,
 * size, suppression, formatted text, NLS mapping, encoding and layout. The constructor reads every
 * template property that is fixed into cached fields; -1 or a runtime byte flag leaves the value
 * to be read from each result instead. createJRObjectResult and createMapAreaLabel each get a
 * recycled DSField of the template's object type and pass it to finishField, which suppresses,
 * formats, auto-fits and word-wraps it. The font, value format, data format and font heights are
 * cached on first use and kept on the instance across results. The static createParameterField
 * fills parameter field results from a ParamDesc and the current renderer.
 */
package jet.rptengine;

import com.mirevo.awt.JFont;
import com.mirevo.datatypes.DataTypeUtils;
import com.mirevo.util.JRLog;

import guitools.Painter;
import guitools.toolkit.PDFUnit;
import guitools.toolkit.Unit;

import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.connect.DbArray;
import jet.connect.DbColDesc;
import jet.connect.DbValue;
import jet.controls.JetBoolean;
import jet.controls.JetColumnName;
import jet.controls.JetContainable;
import jet.controls.JetEnumeration;
import jet.controls.JetObject;
import jet.controls.JetString;
import jet.controls.JetUnitNumber;
import jet.controls.JetVector;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.datastream.DSBarcode;
import jet.datastream.DSDBField;
import jet.datastream.DSField;
import jet.datastream.DSOtherField;
import jet.datastream.DSParameterField;
import jet.datastream.DSSystemField;
import jet.datastream.JRObjectResult;
import jet.datastream.TOCNode;
import jet.datastream.render.RenderUtil;
import jet.exception.NoRecordsFoundException;
import jet.formula.ParamDesc;
import jet.formula.fArray;
import jet.naming.PropertyNameConstant;
import jet.parameter.UserInput;
import jet.report.JRObjectTemplate;
import jet.report.JetRptBarcode;
import jet.report.JetRptDBField;
import jet.report.JetRptDataContainer;
import jet.report.JetRptField;
import jet.report.JetRptMultiValueContainer;
import jet.report.JetRptRefParameterField;
import jet.report.JetRptReportBody;
import jet.report.JetRptSection;
import jet.report.JetRptSystemField;
import jet.report.JetRptTextBox;
import jet.report.mode.JetRptMode;
import jet.report.mode.common.RptRenderer;
import jet.report.paragraph.build.JetRptParaReplaceElement;
import jet.report.paragraph.build.JetRptParagraph;
import jet.report.table.JetRptTableCell;
import jet.report.tabular.JetRptTabular;
import jet.report.tabular.JetRptTabularCell;
import jet.rptengine.creator.ExecuteEnv;
import jet.rptengine.creator.TOCNodeCreator;
import jet.util.Converter;
import jet.util.DbValueFormat;
import jet.util.FontSets;
import jet.util.JFieldValueNLSManager;
import jet.util.JRInterruptedException;
import jet.util.NLSBundleInfo;
import jet.util.Propertiable;
import jet.util.ReportFormat;
import jet.util.TextBreaker;
import jet.util.UpdLFString;

/**
 * Instance state is shared by every result built from one template; caches such as the font and
 * format are filled lazily and never reset, and the create methods overwrite some flags in place.
 */
public class JFieldCreater {
    /**
     * Template all results are built from; initProperties reads its properties, and later steps
     * read its geometry and parents directly.
     */
    JetRptField reportField;
    // flags: 1 = true, 0 = false, 16 = decided per result at runtime
    byte suppressed = 16;
    /**
     * Set to 0 when the template has no SuppressedIfNull property, so null values of such fields
     * are not suppressed.
     */
    byte suppressIfNull = 16;
    /**
     * Bold and italic are only fixed when auto-fit or word wrap is fixed on; otherwise getFont
     * reads them from the result.
     */
    byte bold = 16;
    byte italic = 16;
    /**
     * Fixed only when word wrap is fixed on; otherwise the inset methods read drawShadow from the
     * result.
     */
    byte shadow = 16;
    /**
     * Types 393513 and 393514 and map area labels set these two back to 16, and that change stays
     * on the instance.
     */
    byte autoFitFlag = 16;
    byte wordWrapFlag = 16;

    /**
     * Copied from the engine by finishField for each result and passed to ReportFormat when
     * formatValue first builds valueFormat.
     */
    TimeZone timeZone = null;

    /**
     * Set through setNlsManager; it records bundle mappings and also serves field binding through
     * dataMappingFile.
     */
    private JFieldValueNLSManager nlsManager = null;
    private NLSBundleInfo nlsBundle = null;
    /**
     * True when the template names a non-empty DataMappingFile; setNlsManager(null) turns it off
     * again.
     */
    private boolean useNlsBinding = false;
    /**
     * Null unless FontFace is fixed; getFont then takes the face from the result.
     */
    String fontFace = null;
    /**
     * Pixel font size, -1 until getFont computes it; wordWrap uses it to size the splitter's font
     * in PDF units.
     */
    int fontSizePx = -1;
    /**
     * Border width in pixels when fixed; at -1 getBorderPixels converts the result's property
     * instead.
     */
    int borderWidth = -1;
    /**
     * Line style per side, -1 when read per result. In the inset math 0 adds nothing, 5 adds three
     * border widths and any other style adds one.
     */
    int topLine = -1;
    int bottomLine = -1;
    int leftLine = -1;
    int rightLine = -1;
    
    /**
     * Vertical insets from borders and shadow, precomputed in pixels when every border and shadow
     * property is fixed; -1 otherwise.
     */
    int topPadding = -1;
    int bottomPadding = -1;

    /**
     * Pixel position and size when fixed; at -1 finishField copies the result's own per-record
     * property onto the result.
     */
    int x = -1;
    int y = -1;
    int fieldWidth = -1;
    int fieldHeight = -1;
    /**
     * Format string, filled lazily from the template or the result; an empty one is replaced once
     * by the SQL type's default and kept for later values.
     */
    String dataFormat = null;

    /**
     * Formatter built from the first formatted value's SQL type, locale and time zone, then reused
     * for every later value while non-null.
     */
    DbValueFormat valueFormat = null;
    /**
     * Font built by the first getFont call; later calls return it without reading Bold, Italic,
     * FontSize or FontFace again.
     */
    Font cachedFont = null;
    /**
     * Recomputed at the start of each create call; when true, formatValue stores the formatted
     * text on the result.
     */
    boolean dataInherit = false;
    private String dataMappingFile = null;
    /**
     * Switched on by getFont when PDF units keep the font size more exactly; it then stays on, and
     * autoFit, wordWrap and wrapLines convert between PDF and screen pixels.
     */
    private boolean usePdfUnits = false;

    /**
     * Set only for type 258 from checkSaveAllowed; finishField then stores a clone of the value on
     * the result.
     */
    private boolean saveDbValue = false;
    /**
     * Set from outside; like saveDbValue it makes type 258 results keep a clone of their value.
     */
    private boolean noBuffer = false;
    /**
     * Column used for the record lookup; when getCell(colDesc) throws, it is replaced by the
     * descriptor of the cell found by runtime column name, and later records use that.
     */
    private DbColDesc colDesc = null;
    /**
     * Screen resolution captured at construction, used to convert MaxWidth in autoFit.
     */
    int resolution;
    public static boolean renderCreatedInLayout = false;
    /**
     * Set by setFormatByRenderType; finishField runs auto-fit and word wrap only when it is true.
     */
    boolean formatOutput = false;

    /**
     * True only for render type 0 or a template without RenderType; word wrap runs only then.
     */
    boolean formatValueToString = false;

    /**
     * Passed to text measuring and line breaking; also a precondition for switching to PDF units
     * in getFont.
     */
    private boolean highPrecision = true;
    /**
     * Both encodings must differ from -1 for text to be re-encoded with Converter; finishField
     * also copies them onto each result.
     */
    private int fromEncoding = -1;
    private int toEncoding = -1;
    /**
     * Line height per Font, created on the first wrapLines call; the stored value includes the
     * extra spacing of the call that stored it.
     */
    private Hashtable fontHeightCache = null;

    /**
     * Captures the fixed template properties once; changes to the template afterwards do not reach
     * the cached fields.
     */
    public JFieldCreater(JetRptField reportField) {
        this.reportField = reportField;
        initProperties();
    }

    private final void initProperties() {
        resolution = Unit.getResolution();
        // Stays 1 only while every property read in the current group is fixed; one runtime-driven
        // property clears it.
        int mask = 1;
        Propertiable prop = null;

        JetRptField field = reportField;
        Propertiable propTmp = null;
        // The property may be absent; only a non-empty file name turns on field binding.
        propTmp = field.getPropertyByName("DataMappingFile");
        if (propTmp != null) {
            dataMappingFile = (String) ((JetString) propTmp).getObject();
            if (dataMappingFile != null && dataMappingFile.length() != 0) {
                useNlsBinding = true;
            }
        }
        // init suppressed
        prop = field.getPropertyByName("Suppressed");
        // A property driven by something else keeps its flag at the runtime marker; only a plain
        // property is frozen here.
        if (!prop.isChangeByOther()) {
            suppressed = (((JetBoolean) prop).get() ? (byte) 1 : (byte) 0);
        }

        // init suppressIfNull
        prop = field.getPropertyByName("SuppressedIfNull");
        // Some field templates have no SuppressedIfNull property, so a missing one counts as off
        // rather than runtime.
        if (prop == null) {
            suppressIfNull = 0;
        } else if (!prop.isChangeByOther()) {
            suppressIfNull = (((JetBoolean) prop).get() ? (byte) 1 : (byte) 0);
        }

        // init autoFit
        prop = field.getPropertyByName("AutoFit");
        // Auto-fit and word wrap are read first because they decide below whether the font and
        // geometry are worth caching.
        if (!prop.isChangeByOther()) {
            autoFitFlag = (((JetBoolean) prop).get() ? (byte) 1 : (byte) 0);

        }

        // init word wrap
        prop = field.getPropertyByName("WordWrap");
        if (!prop.isChangeByOther()) {
            wordWrapFlag = (((JetBoolean) prop).get() ? (byte) 1 : (byte) 0);
        }

        // Font, position and size only matter for layout, so they are cached only when auto-fit or
        // word wrap is fixed on; otherwise they stay unset and are read from each result.
        if (autoFitFlag == 1 || wordWrapFlag == 1) {
            // init bold
            prop = field.getPropertyByName("Bold");
            mask &= (prop.isChangeByOther() ? 0 : 1);
            if (!prop.isChangeByOther()) {
                bold = (((JetBoolean) prop).get() ? (byte) 1 : (byte) 0);
            }

            // init italic
            prop = field.getPropertyByName("Italic");
            mask &= (prop.isChangeByOther() ? 0 : 1);
            if (!prop.isChangeByOther()) {
                italic = (((JetBoolean) prop).get() ? (byte) 1 : (byte) 0);
            }

            // init fontface
            prop = field.getPropertyByName("FontFace");
            mask &= (prop.isChangeByOther() ? 0 : 1);
            if (!prop.isChangeByOther()) {
                fontFace = (String) prop.getObject();
            }

            // init x
            prop = field.getPropertyByName("X");
            mask &= (prop.isChangeByOther() ? 0 : 1);
            if (!prop.isChangeByOther()) {
                // The template holds units; the cached value is pixels, which finishField compares
                // with -1 only.
                x = Unit.convertUnitToPixel(((JetUnitNumber) prop).getUnit());
            }
            // init y
            prop = field.getPropertyByName("Y");
            mask &= (prop.isChangeByOther() ? 0 : 1);
            if (!prop.isChangeByOther()) {
                y = Unit.convertUnitToPixel(((JetUnitNumber) prop).getUnit());
            }
            // init width
            prop = field.getPropertyByName("Width");
            mask &= (prop.isChangeByOther() ? 0 : 1);
            if (!prop.isChangeByOther()) {
                fieldWidth = Unit.convertUnitToPixel(((JetUnitNumber) prop).getUnit());
            }
            // init height
            prop = field.getPropertyByName("Height");
            mask &= (prop.isChangeByOther() ? 0 : 1);
            if (!prop.isChangeByOther()) {
                fieldHeight = Unit.convertUnitToPixel(((JetUnitNumber) prop).getUnit());
            }

            // init fontsize
            prop = field.getPropertyByName("FontSize");
            mask &= (prop.isChangeByOther() ? 0 : 1);
            int fontSize = -1;
            if (prop.isChangeByOther() == false) {
                fontSize = ((JetUnitNumber) prop).getUnit();
            }

            if (mask != 0) {
                int style = Font.PLAIN;
                if (bold == 1) {
                    style |= Font.BOLD;
                }
                if (italic == 1) {
                    style |= Font.ITALIC;
                }
            }

            // The mask restarts for the border group, so runtime-driven font properties do not
            // stop the paddings from being precomputed.
            mask = 1;
            // Borders, shadow and Format only feed word wrapping, so they are cached only when it
            // is fixed on.
            if (wordWrapFlag == 1) {
                // init borderWidth
                prop = field.borderWidth;
                mask &= (prop.isChangeByOther() ? 0 : 1);
                if (!prop.isChangeByOther()) {
                    // The property holds units; the cached width is pixels, as getBorderPixels
                    // returns it.
                    borderWidth = ((Integer) prop.getObject()).intValue();
                    borderWidth = Unit.convertUnitToPixel(borderWidth);
                }

                // init topline
                prop = field.top;
                mask &= (prop.isChangeByOther() ? 0 : 1);
                if (!prop.isChangeByOther()) {
                    topLine = ((Integer) prop.getObject()).intValue();
                }

                // init bottomline
                prop = field.bottom;
                mask &= (prop.isChangeByOther() ? 0 : 1);
                if (!prop.isChangeByOther()) {
                    bottomLine = ((Integer) prop.getObject()).intValue();
                }

                // init leftline
                prop = field.left;
                mask &= (prop.isChangeByOther() ? 0 : 1);
                if (!prop.isChangeByOther()) {
                    leftLine = ((Integer) prop.getObject()).intValue();
                }
                // init rightline
                prop = field.right;
                mask &= (prop.isChangeByOther() ? 0 : 1);
                if (!prop.isChangeByOther()) {
                    rightLine = ((Integer) prop.getObject()).intValue();
                }

                // init shadow
                prop = field.drawShadow;
                mask &= (prop.isChangeByOther() ? 0 : 1);
                if (!prop.isChangeByOther()) {
                    shadow = (((JetBoolean) prop).get() ? (byte) 1 : (byte) 0);
                }

                // init format
                prop = field.getPropertyByName("Format");
                // Format is read regardless of the mask; it does not take part in the padding
                // decision.
                if (!prop.isChangeByOther()) {
                    dataFormat = (String) ((JetString) prop).getObject();
                }

                // init vertical paddings from borders and shadow
                if (mask != 0) {
                    int shadowOffset = 3;
                    int leftPadding = 0;
                    int topPadding = 0;
                    int bottomPadding = 0;

                    if (leftLine != 0) {
                        leftPadding += (leftLine == 5) ? 3 * borderWidth : borderWidth;
                    }
                    if (rightLine != 0) {
                        leftPadding += (rightLine == 5) ? 3 * borderWidth : borderWidth;
                    }
                    if (topLine != 0) {
                        topPadding += (topLine == 5) ? 3 * borderWidth : borderWidth;
                    }
                    if (bottomLine != 0) {
                        bottomPadding += (bottomLine == 5) ? 3 * borderWidth : borderWidth;
                    }

                    if (shadow == 1) {
                        leftPadding += shadowOffset;
                        bottomPadding += shadowOffset;
                    }
                    // Assigning both fields marks the pair as precomputed for getVerticalInsets.
                    this.topPadding = topPadding;
                    this.bottomPadding = bottomPadding;
                }
            }
        }

        // Only type 258 fields can keep their database value; for every other type saveDbValue
        // stays false.
        if (reportField.getObjectType() == 258) {
            if (checkSaveAllowed()) {
                saveDbValue = true;
            } else {
                saveDbValue = false;
            }
        }

        // Decides from the template's RenderType whether layout and wrapping may run for later
        // results.
        setFormatByRenderType();
    }

    /**
     * Builds one result for a record. A positive cellWidth is written as X; virtualWidth caps the
     * auto-fit width in units, with -1 leaving the cap to the containers. Returns null when the
     * field is suppressed or a system field has no records.
     */
    public final JRObjectResult createJRObjectResult(JReportEngine engine, ExecuteEnv env,
            JRecord record, int cellWidth, int virtualWidth) throws JRStopEngineException {

        // Non-summary type 258 fields inherit data when their template can be saved; the flag may
        // still be cleared below for BLOB or CLOB columns.
        if (reportField.getObjectType() == 258
                && !((JetRptDBField) reportField).checkIsSummary()) {
            dataInherit = ((JetRptDBField) reportField).canSaved();
        } else {
            dataInherit = false;
        }

        DSField result = null;
        DbValue dbValue = null;
        DbValue previousValue = null;
        int fieldType = reportField.getObjectType();
        // Each branch fetches a recycled result of the template's own object type and, where the
        // type has one, reads its value.
        switch (fieldType) {
        // No value is read, so dbValue stays null; if SuppressedIfNull is fixed on for such a
        // template, finishField suppresses it.
        case 257:
        case 265:
        case 393473:
            result = (DSField) engine.getRecycler().recycleADSObject(fieldType);
            break;
        case 258:
        case 266:

            // Without a record the value stays null and the null suppression step in finishField
            // applies.
            if (record != null) {
                try {
                    dbValue = record.getCell(colDesc);
                } catch (JRInterruptedException ex) {
                    // Interruption is caught ahead of the general handler, logged and rethrown, so
                    // it never triggers the fallback lookup by name.
                    if (JRLog.isError(2)) {
                        JRLog.error(2, "get JRInterruptedException ", ex);
                    }
                    throw ex;
                    
                } catch (Exception e) {
                    // fall back to the runtime column name
                    dbValue = record.getCell(((JetRptDBField) reportField).runtimeColumnName.get());
                    // The descriptor of the cell found by name is kept, so later records look up
                    // by descriptor again.
                    colDesc = dbValue.getColDesc();
                }
            }
            // BLOB and CLOB columns never store their formatted text on the result.
            if (colDesc != null && ((colDesc.getSqlType() == java.sql.Types.BLOB) || (colDesc.getSqlType() == java.sql.Types.CLOB))) {
                dataInherit = false;
            }

            result = (DSField) engine.getRecycler().recycleADSObject(fieldType);
            // Inside a paragraph replace element, and when the value is not saved, the value read
            // is recorded as the result's previous value.
            if (!saveDbValue && reportField.getParent() instanceof JetRptParaReplaceElement) {
                ((DSDBField) result).setPreviousValue(dbValue);
            }
            break;

        case 260:
            try {
                // The value comes from a snapshot; NoRecordsFoundException from either call below
                // returns null with no result at all.
                dbValue = JSysFieldCreater.getSnapShotValue(engine, env, (JetRptSystemField) this.reportField, record);
                result = (DSField) engine.getRecycler().recycleADSObject(fieldType);
                ((JDSSystemField) result).setValue(dbValue);

                // The current query ID is handed to this result and then cleared to -1, so a later
                // system field only gets one if it is set again.
                if (env.getCurrentQueryID() != -1) {
                    ((JDSSystemField) result).setQueryID(env.getCurrentQueryID());
                    env.setCurrentQueryID(-1);
                }
                // The previous value is later used by formatValue for certain system field types
                // whose current value is null.
                previousValue = JSysFieldCreater.getPreviousValue(engine, (JetRptSystemField) this.reportField, record);
                ((JDSSystemField) result).setPreviousValue(previousValue);

            } catch (NoRecordsFoundException ex) {
                JRLog.trace(3, "SystemField: " + reportField.getInstName() + " get NoRecordsFoundException");
                // Returning here skips finishField, so no suppression, encoding or layout happens.
                return null;
            }
            break;

        case 261: {
            result = (DSField) engine.getRecycler().recycleADSObject(fieldType);
            // An unknown parameter name gives a null value, which finishField may then suppress.
            String name = ((JetColumnName) reportField.getPropertyByName("Parameter")).get();
            if (engine.getParameter(name) == null) {
                dbValue = null;
            } else {
                // Only a non-array value, or an array inside a multi-value container, is cloned
                // onto the result below.
                dbValue = engine.getParameter(name).getValue();
            }
            // copy value
            if (dbValue != null && (!(dbValue instanceof fArray) || reportField.getParent() instanceof JetRptMultiValueContainer)) {
                ((DSParameterField) result).setValue((DbValue) dbValue.clone());
            }
        }
            break;
        case 264:
            // Parameter-bound barcodes take the parameter's value and skip the record lookup; the
            // break leaves the branch early.
            if (((JetRptBarcode) reportField).isParamDataSource()) {
                dbValue = engine.getParameter((String) reportField.getPropertyByName("Parameter").getObject()).getValue();
                result = (DSField) engine.getRecycler().recycleADSObject(fieldType);
                ((DSBarcode) result).setValue(dbValue);
                break;
            }
            // Otherwise the barcode reads its cell with the same lookup and fallback as the branch
            // above.
            if (record != null) {
                try {
                    dbValue = record.getCell(colDesc);
                } catch (JRInterruptedException ex) {
                    if (JRLog.isError(2)) {
                        JRLog.error(2, "get JRInterruptedException ", ex);
                    }
                    throw ex;
                    
                } catch (Exception e) {
                    // fall back to the runtime column name
                    dbValue = record.getCell(((JetRptDBField) reportField).runtimeColumnName.get());
                    colDesc = dbValue.getColDesc();
                }
            }
            if (colDesc != null && ((colDesc.getSqlType() == java.sql.Types.BLOB) || (colDesc.getSqlType() == java.sql.Types.CLOB))) {
                dataInherit = false;
            }

            result = (DSField) engine.getRecycler().recycleADSObject(fieldType);
            break;
        // Auto-fit and word wrap become runtime decisions for this type, and the reset stays on
        // this instance for later calls.
        case 393513:
            result = (DSField) engine.getRecycler().recycleADSObject(fieldType);
            wordWrapFlag = 16;
            autoFitFlag = 16;
            break;
        // Reads its cell like type 258 and, like type 393513, resets auto-fit and word wrap to
        // runtime decisions.
        case 393514:

            if (record != null) {
                try {
                    dbValue = record.getCell(colDesc);
                } catch (JRInterruptedException ex) {
                    if (JRLog.isError(2)) {
                        JRLog.error(2, "get JRInterruptedException ", ex);
                    }
                    throw ex;
                    
                } catch (Exception e) {
                    // fall back to the runtime column name
                    dbValue = record.getCell(((JetRptDBField) reportField).runtimeColumnName.get());
                    colDesc = dbValue.getColDesc();
                }
            }
            if (colDesc != null && ((colDesc.getSqlType() == java.sql.Types.BLOB) || (colDesc.getSqlType() == java.sql.Types.CLOB))) {
                dataInherit = false;
            }

            result = (DSField) engine.getRecycler().recycleADSObject(fieldType);
            wordWrapFlag = 16;
            autoFitFlag = 16;
            if (!saveDbValue && reportField.getParent() instanceof JetRptParaReplaceElement) {
                ((DSDBField) result).setPreviousValue(dbValue);
            }

            break;
        default:
            break;
        }
        // A null contents argument selects layout from the value rather than from a given text.
        return finishField(engine, env, record, cellWidth, virtualWidth, result, dbValue, fieldType, null);
    }

    /**
     * Applies shared settings to a fresh result, then suppression, formatting, layout and
     * encoding; returns null when suppressed. contents, when non-null, is the text to lay out
     * instead of the value.
     */
    private DSField finishField(JReportEngine engine, ExecuteEnv env, JRecord record, int cellWidth, int virtualWidth,
            DSField result, DbValue dbValue, int fieldType, String contents) {
        
        
        // Bundle and manager are attached in whatever combination is present.
        if (nlsBundle != null) {
            result.setNlsBundle(nlsBundle);
            if (nlsManager != null) {
                result.setNLSManager(nlsManager);
            }
        } else if (nlsManager != null) {
            result.setNLSManager(nlsManager);
        }

        result.setLocale(engine.getCommunicator().getLocale());
        result.setTimeZone(engine.getCommunicator().getTimeZone());
        // The engine's zone, not the communicator's, is kept for building the value format.
        timeZone = engine.getTimeZone();

        result.setTemplate(reportField);
        // add templateIndex
        result.setTemplateIndex((short) reportField.getTemplateIndex());

        // A positive cellWidth is written as X in place of the template position.
        if (cellWidth > 0) {
            result.setX(cellWidth);
        } else {
            if (x == -1) {
                // With X not fixed, the result's per-record X is applied; a fixed X leaves the
                // recycled result's value as it is.
                Propertiable tempProp = result.getPropertyByName("X", record);
                result.setX(((Integer) tempProp.getObject()).intValue());
            }
        }
        if (y == -1) {
            Propertiable tempProp = result.getPropertyByName("Y", record);
            result.setY(((Integer) tempProp.getObject()).intValue());
        }
        if (fieldWidth == -1) {
            Propertiable tempProp = result.getPropertyByName("Width", record);
            result.setWidth(((Integer) tempProp.getObject()).intValue());
        }
        if (fieldHeight == -1) {
            Propertiable tempProp = result.getPropertyByName("Height", record);
            result.setHeight(((Integer) tempProp.getObject()).intValue());
        }
        Propertiable prop = null;
        boolean suppress = false;
        // Suppressed wins first, fixed on or read for this record when runtime-driven; a
        // suppressed field returns null without layout or encoding.
        if ((suppressed == 1)
                || ((suppressed == 16) && (((JetBoolean) result.getPropertyByName("Suppressed", record)).get()))) {
            suppress = true;
            result = null;

        } else {
            // A null or missing value is dropped when SuppressIfNull is fixed on, or when it is
            // runtime-driven and the result's property is true; a flag fixed at 0 keeps the field.
            if (((dbValue == null) || (dbValue.isNull()))
                    && ((suppressIfNull == 1) || (suppressIfNull == 16))) {
                if (suppressIfNull == 1) {
                    suppress = true;
                    result = null;
                } else {
                    prop = result.getPropertyByName("SuppressedIfNull", record);
                    if (prop != null) {
                        if ((Boolean) prop.getObject() == true) {
                            suppress = true;
                            result = null;
                        }
                    }
                }
            }
        }

        if (suppress == false) {

            // With a bundle and manager but no data inheritance, the value is formatted here so
            // its bundle mapping is recorded in the manager; the text itself is discarded.
            if ((nlsBundle != null) && (dataInherit == false) && (result != null) && (nlsManager != null)) {
                formatValue(result, record, dbValue);
            }
            
            
            // Layout only applies when the result has no renderType or renderType 0.
            if ((result != null) && (result.getPropertyByName("renderType") == null || ((Integer)result.getPropertyByName("renderType").getObject()).equals(0))) {
                  // Each layout flag is either fixed or read from the result for this record.
                  boolean doWordWrap = (wordWrapFlag == 1)
                        || ((wordWrapFlag == 16) && ((Boolean) result.getPropertyByName("WordWrap",
                        record).getObject()));
                boolean doAutoFit = (autoFitFlag == 1)
                        || ((autoFitFlag == 16) && ((Boolean) result.getPropertyByName("AutoFit",
                        record).getObject()));
                if (doWordWrap || doAutoFit) {
                    // Layout also needs formatOutput from the template's RenderType; map area
                    // labels lay out their own contents text.
                    if (formatOutput) {
                        if (contents == null) {
                            layoutFieldWithValue(result, record, dbValue, doAutoFit, doWordWrap, virtualWidth);
                        } else {
                            layoutFieldWithText(result, record, dbValue, doAutoFit, doWordWrap, virtualWidth, contents);
                        }
                    }
                } else {
                    // Without layout, a data-inheriting field still gets its formatted text stored
                    // by formatValue.
                    if (dataInherit){
                        formatValue(result, record, dbValue);
                    }
                }
            }

            if (result != null) {

                if (fieldType == 258) {
                    // A clone of the value is stored when saving is allowed, the communicator runs
                    // a fast pass, or buffering is off.
                    if (saveDbValue || engine.getCommunicator().isFastPass() || noBuffer) {
                        ((DSDBField) result).setCanBeSaveDbValue(true);
                        ((DSDBField) result).setValue(dbValue == null ? null : (DbValue) dbValue.clone());
                    }
                } else if (fieldType == 261) {
                    // Parameter fields inside a tabular cell are not filled here.
                    if (!isInsideTabularCell()) {
                        ParamDesc[] params = null;
                        // An empty descriptor list means createParameterField finds no match,
                        // marks the result invalid and leaves the cleared value unset.
                        if (this.reportField instanceof JetRptRefParameterField) {
                            params = new ParamDesc[0];
                            // the shared field must not keep the value of a previous result
                            ((DSParameterField) result).setValue(null);
                        }
                        // For other parameter fields params is null, so createParameterField uses
                        // the engine's own descriptor.
                        createParameterField(engine, reportField, record, result, params);
                    }
                }

                Propertiable prop2 = result.getPropertyByName("renderType");
                if (prop2 != null) {
                    int renderType = ((Integer) prop2.getObject()).intValue();
                    // Picture render types 3 and 10 with a URL source that is runtime-driven
                    // register their picture name with the environment.
                    if (renderType == 3 || renderType == 10) {
                        Object isURL = result.getPropertyByName("FromURL").getObject();
                        if (((Boolean)isURL).booleanValue() && result.getTemplate().getPropertyByName("Src").isChangeByOther()) {
                            // The Src text is upper-cased before it is used as a formula or column
                            // name.
                            String picName = result.getTemplate().getPropertyByName("Src").getObject().toString().toUpperCase();
                            // A parent that is not a template gives type 0, which matches none of
                            // the masks below, so the column path is taken.
                            int templateType = reportField.getParent() instanceof JRObjectTemplate
                                    ? ((JRObjectTemplate) reportField.getParent()).getObjectType() : 0;
                            // Each test checks that every bit of its mask is set: 0x207 is 519,
                            // 0x203 is 515, 0x206 is 518, 0xa01 is 2561, 0xa02 is 2562 and 0xa04
                            // is 2564. In these section types Src names a formula. Otherwise the
                            // upper-cased Src names a record column, so record must be non-null
                            // here.
                            if ((templateType & 0x207) == 519 || 
                                (templateType & 0x203) == 515 ||
                                (templateType & 0x206) == 518 ||
                                (templateType & 0xa01) == 2561 ||
                                (templateType & 0xa02) == 2562 ||
                                (templateType & 0xa04) == 2564
                               )
                                env.addFormulaName(picName);
                            else
                                env.addPicName(record.getCell(picName).toString());
                        }
                    }
                } else {
                    // A result without renderType is only traced.
                    JRLog.trace(2, 2300013, result.getTemplate().getInstName());
                }
            }
        }

        // Every surviving result gets runtime conversion and the encodings, whether or not it was
        // laid out.
        if (result != null) {
            result.setRuntimeComvert(true);
            result.setFromEncoding(fromEncoding);
            result.setToEncoding(toEncoding);
        }
        return result;
    }

    /**
     * True when the parent has type 262178 and the grandparent type 262184; both must be
     * JRObjectTemplate for the casts.
     */
    private boolean isInsideTabularCell() {
        if (((JRObjectTemplate) reportField.getParent()).getObjectType() == 262178 && ((JRObjectTemplate) ((JRObjectTemplate) reportField.getParent()).getParent()).getObjectType() == 262184) {
            return true;
        }
        return false;
    }

    /**
     * Parameter values bypass the Format string and are only mapped and re-encoded. A null
     * parameter value, like empty text, leaves the result at its template size.
     */
    private void layoutFieldWithValue(DSField result, JRecord record, DbValue dbValue, boolean autofit, boolean wordwrap, int virtualWidth) {
        // Ends up as the text that auto-fit and word wrap measure.
        String value = null;

        if (result instanceof DSParameterField) {
            if (dbValue == null) {
                return;
            }
            value = dbValue.toString();
            
            String value1 = null;
            // The bundle mapping wins; field binding is tried only when there is no bundle.
            if (nlsBundle != null) {
                value1 = nlsBundle.getDataMapped(value);
                if (value1 != null && nlsManager != null) {
                    nlsManager.putSelfDefinedMapping(value, value1);
                }
            } else if (useNlsBinding) {
                value1 = nlsManager.getFieldBindNLSValue(dataMappingFile, value);
            }
            if (value1 != null) {
                value = value1;
            }
            
            // Re-encoding comes after mapping, so mapped text is converted as well.
            if ((fromEncoding != -1) && (toEncoding != -1)) {
                value = Converter.convertString(value, fromEncoding, toEncoding);
            }
        } else {
            // Other fields go through formatValue, which also maps, re-encodes and may store the
            // text.
            value = formatValue(result, record, dbValue);
        }

        if ((value == null) || (value.length() <= 0)) {
            return;
        }
        // -1 tells wordWrap that auto-fit did not choose a width.
        int width = -1;

        Font font = getFont(result, record);
        int borderWidth = getBorderPixels(result);
        int[] hInsets = getHorizontalInsets(result, borderWidth);
        // Left plus right inset, taken off the width available to the text.
        int inset = hInsets[0] + hInsets[1];

        if (autofit) {
            // Auto-fit returns its chosen pixel width, which word wrap then uses instead of the
            // template width.
            width = autoFit(result, font, value, inset, virtualWidth, width);
        }

        // Wrapping also needs formatValueToString, so render types 4, 5 and 11 can auto-fit but
        // are never wrapped here.
        if (wordwrap && formatValueToString) {
            wordWrap(result, borderWidth, width, value, inset, font, record);
        }
    }

    /**
     * Widens the result to fit the text, bounded by MaxWidth and by the space left in the
     * container or virtualWidth, and raises the height to one font line; returns the pixel width.
     */
    private int autoFit(DSField result, Font font, String value, int inset, int virtualWidth, int width) {

        int w1, w2;
        // A MaxWidth of 0 means no upper limit below.
        int maxWidth = Unit.convertUnitToPixel(((Integer) result.getPropertyByName("MaxWidth").getObject()).intValue(), resolution);

        FontMetrics fo = null;
        // A JFont supplies its own metrics; other fonts use the TextBreaker toolkit.
        if (font instanceof JFont) {
            fo = ((JFont) font).getFontMetrics();
        } else {
            fo = TextBreaker.getDefaultToolkit().getFontMetrics(font);
        }

        // When getFont chose PDF units, the measured width is converted from PDF pixels to screen
        // pixels through inches.
        if (usePdfUnits) {
            w1 = Unit.convertInchToPixel(PDFUnit.convertPixelToInch(TextBreaker.charsWidth(value, font, highPrecision)));

        } else {
            w1 = TextBreaker.charsWidth(value, font, highPrecision);

        }

        int templateWidth = Unit.convertUnitToPixel(reportField.width.getUnit());
        // Never narrower than the template. Example: template 100 px, text 80 px and inset 6 give
        // 100; text 120 px gives 126, cut to 110 when MaxWidth is 110.
        w2 = Math.max(templateWidth, w1 + inset);
        if (maxWidth != 0) {
            w2 = Math.min(maxWidth, w2);
        }

        // Without a virtual width, the cap comes from the nearest container that does not grow
        // with its content.
        if (virtualWidth == -1) {
            JetContainable parent = reportField.getParent();
            boolean autoFit = false;
            // Only a text box parent with AutoFit on lets the climb start.
            if (parent instanceof JetRptTextBox) {
                JetRptTextBox ctrlNeedAutoFit = (JetRptTextBox) parent;
                autoFit = ((JetBoolean) ctrlNeedAutoFit.getPropertyByName("AutoFit")).booleanValue();
            }

            // climb up while the containers grow with their content
            while (!(parent instanceof JetRptSection) && autoFit) {
                // Moves up one level; a tabular parent continues the climb only if it sizes
                // horizontally, other containers keep the previous answer.
                parent = ((JetObject) parent).getParent();

                if (parent instanceof JetRptTabular) {
                    autoFit = ((JetBoolean) ((JetRptTabular) parent).getPropertyByName("HorizonalAutoSize")).booleanValue();
                }

            }

            // Inside a paragraph replace element, the limit is the paragraph's parent width less
            // the field's X.
            if (parent instanceof JetRptParaReplaceElement) {
                JetRptParaReplaceElement replaceElement = (JetRptParaReplaceElement) parent;
                if (replaceElement.getParent() instanceof JetRptParagraph) {
                    w2 = Math.min(w2, Unit.convertUnitToPixel(((JRObjectTemplate) ((JRObjectTemplate) replaceElement.getParent()).getParent()).width
                            .getUnit())
                            - Unit.convertUnitToPixel(reportField.x.getUnit()));
                }
            } else {
                // Example: a container 300 px wide and a field X of 220 px cap the width at 80 px.
                w2 = Math.min(w2, Unit.convertUnitToPixel(((JRObjectTemplate) parent).width.getUnit()) - Unit.convertUnitToPixel(reportField.x.getUnit()));
            }
        } else {
            // virtualWidth is in units and is converted to pixels before capping.
            w2 = Math.min(w2, Unit.convertUnitToPixel(virtualWidth));
        }
        // The result width is changed only when the fitted width differs from the template width;
        // the unit value is capped at virtualWidth again.
        if (w2 != templateWidth) {
            if (virtualWidth != -1) {
                result.setWidth(Math.min(Unit.convertPixelToUnit(w2), virtualWidth));
            } else {
                result.setWidth(Unit.convertPixelToUnit(w2));
            }
        }

        // One font line must fit; a taller font grows the result height, a shorter one never
        // shrinks it.
        int h1 = fo.getHeight();
        if (usePdfUnits) {
            h1 = Unit.convertInchToPixel(PDFUnit.convertPixelToInch(h1));
        }
        if (Unit.convertUnitToPixel(reportField.height.getUnit()) < h1) {
            result.setHeight(Unit.convertPixelToUnit(h1));
        }
        return w2;
    }

    /**
     * Breaks the text into lines within the available width, grows the height to fit them, and
     * stores line positions and, for splittable results, a splitter.
     */
    private void wordWrap(DSField result, int borderWidth, int width, String value, int inset, Font font, JRecord record) {

        Vector lineBreakText = new Vector();
        int textHeight = 0;
        // Without an auto-fit width, a runtime-changed Width is read from the result, otherwise
        // the template width; an auto-fit width is written back as the result width.
        if (width == -1) {
            if (((JRObjectTemplate) result.getTemplate()).getPropertyByName("Width").isSetRuntimeChgBy()) {
                width = ((JetUnitNumber) result.getPropertyByName("Width", record)).get();
            } else {
                width = Unit.convertUnitToPixel(reportField.width.getUnit());
            }

        } else {
            result.setWidth(Unit.convertPixelToUnit(width));
        }
        // The adjusted string is both what gets wrapped and what line offsets are searched in.
        String sTmp = Painter.adjustString(value);

        // scale the available width when the font size in units rounds down
        int fontSize = 0;

        if (usePdfUnits) {
            fontSize = PDFUnit.convertPixelToUnit(font.getSize());
        } else {
            fontSize = Unit.convertPixelToUnit(font.getSize());
        }

        int fontUnit = ((JetUnitNumber) result.getPropertyByName("FontSize")).getUnit();
        int fwitdh = width;
        if (fontSize < fontUnit) {
            // Example: a font size of 9 units against a FontSize of 10 scales a 200 px width to
            // 180 px, with integer division.
            fwitdh = width * fontSize / fontUnit;
        }

        // convert
        if (usePdfUnits) {
            // Width and inset move into PDF pixels to match how the PDF-sized font is measured.
            fwitdh = PDFUnit.convertInchToPixel(Unit.convertPixelToInch(fwitdh));
            inset = PDFUnit.convertInchToPixel(Unit.convertPixelToInch(inset));
        }

        int h = 0;
        // A system field with FieldType 14 splits on commas with one pixel of extra spacing; other
        // fields split on the standard wrap character with none.
        if ((reportField.getObjectType() == 260 && ((Integer)reportField.getPropertyByName("FieldType").getObject()).intValue() == 14)){
            h = wrapLines(lineBreakText, sTmp, 1, fwitdh - inset, font, ',', highPrecision);
        } else {
            h = wrapLines(lineBreakText, sTmp, 0, fwitdh - inset, font, Painter.WRAPCHAR, highPrecision);
        }
        
        if (usePdfUnits) {
            // The wrapped height is converted back to screen pixels before insets are added.
            textHeight = Unit.convertInchToPixel(PDFUnit.convertPixelToInch(h));
        } else {
            textHeight = h;
        }
        int[] vInsets = getVerticalInsets(result, borderWidth);
        textHeight += vInsets[0] + vInsets[1];

        // start offset and length of each line in the text
        int[][] char_pos = new int[lineBreakText.size()][2];
        // Each line is searched from the end of the previous one, so repeated text maps to its own
        // place; lines "ab " and "ab" in "ab ab" give [0,3] and [3,2].
        int offset = 0;
        for (int i = 0; i < lineBreakText.size(); i++) {
            String temp = (String) lineBreakText.elementAt(i);
            char_pos[i][0] = sTmp.indexOf(temp, offset);
            char_pos[i][1] = temp.length();
            offset = char_pos[i][0] + char_pos[i][1];
        }
        result.setLineBreakPos(char_pos);
        result.setStartLine(0);
        // With no lines the end line is -1.
        result.setEndLine(lineBreakText.size() - 1);

        int height = Unit.convertUnitToPixel(reportField.height.getUnit());
        // The height only grows, and the stretched height is recorded along with it.
        if (textHeight > height) {
            result.setHeight(Unit.convertPixelToUnit(textHeight));
            result.setStretchHeight(result.getHeight());
        }

        if (usePdfUnits) {
            // The splitter gets a font sized in PDF pixels so it matches the wrapped measurements.
            font = font.deriveFont((float) Unit.convertInchToPixel(PDFUnit.convertPixelToInch(fontSizePx)));
        }

        int halign = ((JetEnumeration) result.getPropertyByName(reportField.HAlignment.getName(), record)).intValue();

        int valign = ((JetEnumeration) result.getPropertyByName(reportField.VAlignment.getName(), record)).intValue();

        // Horizontal and vertical alignment are combined into one value for the splitter.
        int align = RenderUtil.parseAlignment(halign, valign);

        // The splitter keeps the wrapped lines, font, alignment and vertical insets for later
        // splitting.
        if (result instanceof SplittableDSField) {
            JDSFieldSplitter splitter = new JDSFieldSplitter(result, lineBreakText, font, align, vInsets[0], vInsets[1]);
            splitter.setHighPrecision(highPrecision);
            ((SplittableDSField) result).setSplitter(splitter);
        }
    }

    /**
     * Builds the font on the first call from fixed or per-record style, size and face, then
     * returns the cached font.
     */
    private Font getFont(DSField result, JRecord record) {

        Font font = cachedFont;
        if (font == null) {
            int style = Font.PLAIN;
            int fontSize = -1;
            if (bold == 1 || ((bold == 16) && (((JetBoolean) result.getPropertyByName("Bold", record)).get()))) {
                style |= Font.BOLD;
            }
            if (italic == 1
                    || ((italic == 16) && (((JetBoolean) result.getPropertyByName("Italic", record)).get()))) {
                style |= Font.ITALIC;
            }

            // FontSize is read only while no pixel size is known; otherwise fontSize stays -1 and
            // the stored pixel size is used.
            if (fontSizePx == -1) {
                fontSize = ((Integer) result.getPropertyByName("FontSize", record).getObject()).intValue();
            }
            if (fontSize > 0) {
                // use PDF units when they keep the font size more exactly
                int convertedUnit = PDFUnit.convertPixelToUnit(PDFUnit.convertUnitToPixel(fontSize));
                // Each unit system's round trip shows how much of the size survives; PDF wins only
                // when its round trip keeps more and high precision is on.
                if (Unit.convertPixelToUnit(Unit.convertUnitToPixel(fontSize)) < convertedUnit && highPrecision) {
                    usePdfUnits = true;
                    fontSizePx = PDFUnit.convertUnitToPixel(fontSize);
                } else {
                    fontSizePx = Unit.convertUnitToPixel(fontSize);
                }
            }
            // A fixed face takes precedence over the result's FontFace.
            font = FontSets.getFont((fontFace != null ? fontFace : (String) result.getPropertyByName("FontFace", record).getObject())
                    , style, fontSizePx);
            cachedFont = font;
        }
        return font;
    }

    /**
     * Left and right insets of the text in pixels.
     *
     * @param result
     * @return
     */
    private int[] getHorizontalInsets(DSField result, int borderWidth) {
        // The 3 px shadow offset goes to the right inset only.
        int padding1 = 0; // left
        int padding2 = 0; // right
        int shadowOffset = 3;
        // Line styles come from the cached values or, at -1, from the result.
        int leftLine1 = (leftLine != -1 ? leftLine : ((JetEnumeration) result.getPropertyByName(reportField.left.getName())).intValue());
        int rightLine1 = (rightLine != -1 ? rightLine : ((JetEnumeration) result.getPropertyByName(reportField.right.getName())).intValue());
        if (leftLine1 != 0) {
            padding1 += (leftLine1 == 5) ? 3 * borderWidth : borderWidth;
        }
        if (rightLine1 != 0) {
            padding2 += (rightLine1 == 5) ? 3 * borderWidth : borderWidth;
        }
        if ((shadow == 1) || ((shadow == 16) && (((JetBoolean) result.getPropertyByName(reportField.drawShadow.getName())).get()))) {
            padding2 += shadowOffset;
        }

        int pad1 = ((Number) result.getPropertyByName(PropertyNameConstant.getNameByID(1961)).getObject()).intValue();

        int pad2 = ((Number) result.getPropertyByName(PropertyNameConstant.getNameByID(1962)).getObject()).intValue();

        padding1 += Unit.convertUnitToPixel(pad1);
        padding2 += Unit.convertUnitToPixel(pad2);

        return new int[] { padding1, padding2 };
    }

    /**
     * Top and bottom insets in pixels: the precomputed border and shadow paddings when present,
     * otherwise worked out from the result, plus the two vertical padding properties.
     */
    private int[] getVerticalInsets(DSField result, int borderWidth) {
        int tPadding = 0;
        int bPadding = 0;
        int shadowOffset = 3;

        // Both precomputed fields are set together in initProperties, so one set means the pair is
        // valid.
        if (topPadding != -1 || bottomPadding != -1) {
            tPadding = topPadding;
            bPadding = bottomPadding;
        } else {
            int topLine1 = (topLine != -1 ? topLine : ((JetEnumeration) result.getPropertyByName(reportField.top.getName())).intValue());
            int bottomLine1 = (bottomLine != -1 ? bottomLine : ((JetEnumeration) result.getPropertyByName(reportField.bottom.getName())).intValue());
            if (topLine1 != 0) {
                tPadding += (topLine1 == 5) ? 3 * borderWidth : borderWidth;
            }
            if (bottomLine1 != 0) {
                bPadding += (bottomLine1 == 5) ? 3 * borderWidth : borderWidth;
            }
            if ((shadow == 1) || ((shadow == 16) && (((JetBoolean) result.getPropertyByName(reportField.drawShadow.getName())).get()))) {
                // The shadow offset goes to the bottom inset only.
                bPadding += shadowOffset;
            }
        }

        int pad1 = 0;
        int pad2 = 0;
        try {
            pad1 = ((Number) result.getPropertyByName(PropertyNameConstant.getNameByID(1963)).getObject()).intValue();

            pad2 = ((Number) result.getPropertyByName(PropertyNameConstant.getNameByID(1960)).getObject()).intValue();
        } catch (JRInterruptedException ex) {
            if (JRLog.isError(2)) {
                JRLog.error(2, "get JRInterruptedException ", ex);
            }
            throw ex;
            
        } catch (Exception ex) {
            // the field may have no vertical padding properties
            if (JRLog.isTrace(6)) {
                JRLog.trace(6, "No such property : toppadding, bottompadding");
            }
        }
        // Pads left at 0 after a failed lookup add nothing.
        tPadding += Unit.convertUnitToPixel(pad1);
        bPadding += Unit.convertUnitToPixel(pad2);

        return new int[] { tPadding, bPadding };
    }

    /**
     * Fixed border width in pixels, or the result's borderWidth property converted from units.
     */
    private int getBorderPixels(DSField result) {
        if (borderWidth != -1) {
            return borderWidth;
        } else {
            return Unit.convertUnitToPixel(((JetUnitNumber) result.getPropertyByName(reportField.borderWidth.getName())).getUnit());
        }
    }

    /**
     * Produces the display text: the formatted value, the previous value for some system fields,
     * the null text, or static text; then maps and re-encodes it and may store it on the result.
     */
    private final String formatValue(DSField result, JRecord record, DbValue dbValue) {
        String value = null;
        final int resultType = result.getObjectType();
        // Types 257 and 393473 take the static text branch at the end.
        if ((resultType != 257) && (resultType != 393473)) {
            if (dbValue != null && !dbValue.isNull()) {
                if (this.dataFormat == null) {
                    this.dataFormat = (String) result.getPropertyByName("Format", record).getObject();
                }
                // An empty format is replaced once by the SQL type's default; the replacement is
                // kept for later values.
                if (this.dataFormat.equals("")) {
                    this.dataFormat = DataTypeUtils.getDefaultFormat(dbValue.getSqlType());
                }
                // A missing format or the literal text null prints the value as it is.
                if (this.dataFormat == null || this.dataFormat.equals("") || this.dataFormat.equalsIgnoreCase("null")) {
                    value = dbValue.toString();
                } else {
                    // A failed build is logged and leaves valueFormat null, so the value falls
                    // back to toString and the build is tried again next time.
                    if (valueFormat == null) {
                        try {
                            this.valueFormat = ReportFormat.getOneFormat(dbValue.getSqlType(), this.dataFormat
                                    , result.getLocale()
                                    , this.timeZone);
                        } catch (JRInterruptedException ex) {
                            if (JRLog.isError(2)) {
                                JRLog.error(2, "get JRInterruptedException ", ex);
                            }
                            throw ex;
                            
                        } catch (Exception e) {
                            if (JRLog.isError(3)) {
                                JRLog.error(3, e);
                            }
                        }
                    }

                    if (dbValue instanceof DbArray) {
                        // Array values are joined with the ValueDelimiter after UpdLFString
                        // processing.
                        String delimiter = UpdLFString.getUpdString((String) result.getPropertyByName("ValueDelimiter").getObject());
                        value = (this.valueFormat != null) ? this.valueFormat.format(dbValue, delimiter) : dbValue.toString();
                    } else {
                        value = (this.valueFormat != null) ? this.valueFormat.format(dbValue) : dbValue.toString();
                    }
                }
            } else if (resultType == 260 && isSystemTextField(result)) {
                DbValue preDbValue = ((DSSystemField) result).getPreviousValue();
                value = formatSystemValue((DSSystemField) result, record, preDbValue);
            } else {
                // or it may be default text
                try {
                    // DisplayNull text, or the literal NULL when the property lookup fails.
                    value = result.getPropertyByName("DisplayNull", record).toString();
                } catch (JRInterruptedException ex) {
                    if (JRLog.isError(2)) {
                        JRLog.error(2, "get JRInterruptedException ", ex);
                    }
                    throw ex;
                } catch (Exception e) {
                    value = "NULL";
                }
            }

            // map the value through the NLS bundle or the data mapping file
            String newValue = null;
            String oldValue = null;
            // Pairs found in the bundle are recorded in the manager; binding through
            // dataMappingFile is used only without a bundle.
            if (nlsBundle != null) {
                oldValue = value;
                newValue = nlsBundle.getDataMapped(oldValue);
                if (newValue != null && nlsBundle != null && nlsManager != null) {
                    nlsManager.putSelfDefinedMapping(oldValue, newValue);
                }
            } else if (useNlsBinding) {
                newValue = nlsManager.getFieldBindNLSValue(dataMappingFile, value);
            }
            if (newValue != null) {
                value = newValue;
            }
            // Re-encoding comes after mapping, so mapped text is converted as well.
            if ((fromEncoding != -1) && (toEncoding != -1)) {
                value = Converter.convertString(value, fromEncoding, toEncoding);
            }

            if (this.dataInherit) {
                // Text of 65535 characters or more is not stored on the result.
                if (value.length() < 65535)
                {
                    result.setStringValue(value);
                }
            }
        } else { // static text
            Propertiable dispTextInfo = result.getPropertyByName("DispTextInfo");
            // A non-empty DispTextInfo overrides Text; static text is neither mapped nor
            // re-encoded.
            if ((dispTextInfo != null) && (!dispTextInfo.getObject().equals(""))) {
                value = (String) dispTextInfo.getObject();
            } else {
                value = (String) result.getPropertyByName("Text", record).getObject();
            }
        }

        return value;
    }

    /**
     * Walks up the parents: a section or table cell forbids saving, the report body allows it, and
     * the listed data containers allow it unless they inherit data themselves, in which case the
     * walk goes on upward.
     */
    private boolean checkSaveAllowed() {
        JetRptDataContainer parent = (JetRptDataContainer) reportField.getParent();
        while (true) {
            if (parent instanceof JetRptSection) {
                return false;
            }
            if ((parent instanceof JetRptParagraph) || (parent instanceof JetRptTextBox) || (parent instanceof JetRptTabular)
                    || (parent instanceof JetRptTabularCell) || (parent instanceof JetRptMultiValueContainer)) {
                // A container that does not inherit data, or any multi-value container, ends the
                // walk with true.
                if (!parent.dataInherit.get() || (parent instanceof JetRptMultiValueContainer)) {
                    return true;
                }
                parent = (JetRptDataContainer) parent.getParent();
                continue;
            }
            if (parent instanceof JetRptReportBody) {
                return true;
            }
            if (parent instanceof JetRptTableCell) {
                return false;
            }
            parent = (JetRptDataContainer) parent.getParent();
        }
    }

    /**
     * Type 264 leaves both flags false, so barcode results are never laid out.
     */
    private void setFormatByRenderType() {

        Propertiable prop = this.reportField.getPropertyByName("RenderType");
        final int fieldType = this.reportField.getObjectType();
        if (fieldType == 264) {
            return;
        }
        // No RenderType property is treated like render type 0: both flags on.
        if (prop == null) {
            this.formatOutput = true;
            this.formatValueToString = true;
            return;
        }
        switch (((Integer) prop.getObject()).intValue()) {
        case 0:
            this.formatOutput = true;
            this.formatValueToString = true;
            break;
        // These render types lay out but are never wrapped.
        case 4:
        case 5:
        case 11:
            this.formatOutput = true;
            break;
        // Other render types leave both flags false.
        default:
            break;
        }
    }

    /**
     * Formats when the result's previous value is non-null, else returns the literal NULL;
     * formatValue passes that same previous value in.
     */
    private String formatSystemValue(DSSystemField result, JRecord record, DbValue dbValue) {
        DbValue tDbValue = result.getPreviousValue();
        String val = null;
        if (tDbValue != null && !tDbValue.isNull()) {
            val = formatDbValue(result, record, dbValue);
        } else {
            val = "NULL";
        }
        return val;
    }

    /**
     * Same format handling as formatValue but without NLS mapping, encoding or storing; it shares
     * the dataFormat and valueFormat caches.
     */
    private String formatDbValue(DSField result, JRecord record, DbValue dbValue) {
        String value = null;
        String format = null;
        String delimiter = null;
        if (this.dataFormat == null) {
            this.dataFormat = (String) result.getPropertyByName("Format", record).getObject();
        }
        if (this.dataFormat.equals("")) {
            this.dataFormat = DataTypeUtils.getDefaultFormat(dbValue.getSqlType());
        }
        format = this.dataFormat;

        if (format == null || format.equals("") || format.equalsIgnoreCase("null")) {
            value = dbValue.toString();
        } else {
            if (valueFormat == null) {
                // Built without the time zone, and exceptions from building the format are not
                // caught here.
                this.valueFormat = ReportFormat.getOneFormat(dbValue.getSqlType(), format, result.getLocale());
            }
            
            if (dbValue instanceof DbArray) {
                delimiter = UpdLFString.getUpdString((String) result.getPropertyByName("ValueDelimiter").getObject());
                value = (this.valueFormat != null) ? this.valueFormat.format(dbValue, delimiter) : dbValue.toString();
            } else {
                value = (this.valueFormat != null) ? this.valueFormat.format(dbValue) : dbValue.toString();
            }
        }
        return value;
    }

    /**
     * True only for DSSystemField results whose FieldType is 2, 3, 8, 12, 13 or 16.
     */
    private boolean isSystemTextField(DSField result) {
        boolean canShowNil = false;
        if (result instanceof DSSystemField) {
            int fieldType = ((Integer) result.getPropertyByName("FieldType").getObject()).intValue();

            // system field types that are formatted from their previous value
            if ((fieldType == 8)
                    || (fieldType == 2)
                    || (fieldType == 3)
                    || (fieldType == 12)
                    || (fieldType == 16)
                    || (fieldType == 13)) {
                canShowNil = true;
            }
        }
        return canShowNil;
    }

    /**
     * Lets type 258 results keep a value clone even when checkSaveAllowed said no.
     */
    public void setNoBuffer(boolean value) {
        this.noBuffer = value;
    }

    public boolean getNoBuffer() {
        return this.noBuffer;
    }

    /**
     * A null manager also turns off field binding.
     */
    public void setNlsManager(JFieldValueNLSManager manager) {
        nlsManager = manager;
        if (manager == null) {
            useNlsBinding = false;
        }
    }

    /**
     * Each create call recomputes dataInherit, so a value set here only lasts until the next call.
     */
    public void setBeSave(boolean saved) {
        this.dataInherit = saved;
    }

    /**
     * Reflects the last create call or setBeSave, including the clear for BLOB and CLOB columns.
     */
    public boolean canBeSaved() {
        return this.dataInherit;
    }

    /**
     * The TOC node is built from the template, not from any result.
     */
    public TOCNode getTOCNode() {
        return TOCNodeCreator.creatorTocNode(reportField);
    }

    /**
     * Fixed at construction for type 258 templates; false for all other types.
     */
    public boolean canBeSavedDbValue() {
        return this.saveDbValue;
    }

    /**
     * Fills the parameter field result with the values, display texts and
     * selected values of its parameter.
     *
     * @param engine
     * @param field2
     * @param record
     * @param result
     * @return
     */
    public static JRObjectResult createParameterField(JReportEngine engine, JetRptField field2, JRecord record, JRObjectResult result,
            ParamDesc[] params) {
        // Collects the selected display texts, set on the result at the end.
        Vector dispTexts = new Vector();
        DbValue objValue = null;
        String name = ((JetColumnName) field2.getPropertyByName("Parameter")).get();
        ParamDesc desc = null;
        // With a given list, the parameter is matched by name ignoring case and validity recorded;
        // without one, the engine's descriptor is used and validity is not touched.
        if (params != null) {
            for (int i = 0; i < params.length; i++) {
                if (name.equalsIgnoreCase(params[i].getName())) {
                    desc = params[i];
                    break;
                }
            }
            if (desc == null) {
                ((DSParameterField) result).setValid(false);
            } else {
                ((DSParameterField) result).setValid(true);
            }
        } else {
            desc = engine.getParameter(name);
        }

        ((DSField) result).setLocale(engine.getLocale());
        ((DSField) result).setRuntimeComvert(true);
        ((DSField) result).setFromEncoding(engine.getCommunicator().getFromEncoding());
        ((DSField) result).setToEncoding(engine.getCommunicator().getToEncoding());
        // Renderer types 15, 9 and 8 fill value and text lists; any other type, or no renderer,
        // shows one text.
        JetRptMode mode = field2.getJetRptMode();
        RptRenderer renderer = null;
        int renderType = -1;
        if (mode != null) {
            renderer = mode.getCurrentRender();
            if (renderer != null) {
                renderType = renderer.getRenderType();
            }
        }
        if (desc != null) {
            if (renderType != 15 && renderType != 9 && renderType != 8) {
                objValue = desc.getValue();
                boolean isExpression = false;
                if (objValue instanceof UserInput) {
                    isExpression = ((UserInput) objValue).isExpression();
                }
                // Show-all is on only when the parameter allows all and all are selected.
                if (desc.isAllowAll() && desc.isAllSelected()) {
                    ((DSParameterField) result).setShowAll(true);
                } else {
                    ((DSParameterField) result).setShowAll(false);
                }
                String text;
                // An expression input shows its raw text; other values are formatted by the
                // result.
                if (isExpression) {
                    text = ((UserInput) objValue).getUserInput();
                } else {
                    text = ((DSParameterField) result).getText(objValue, record);
                }
                dispTexts.add(0, text);
            } else {
                Vector vt = null;
                Vector vs = null;
                objValue = desc.getValue();

                desc.getDefaultIndex();
                // Array values are cloned onto the result, with show-all decided as above.
                if (objValue instanceof fArray) {
                    ((DSParameterField) result).setValue((DbValue) objValue.clone());
                    if (desc.isAllowAll() && desc.isAllSelected()) {
                        ((DSParameterField) result).setShowAll(true);
                    } else {
                        ((DSParameterField) result).setShowAll(false);
                    }
                }

                boolean isBindColumn = false;
                // When getBeColumn returns 4, show values become texts if the parameter has
                // columns; display values become values, with texts from the first value list only
                // when there are no columns.
                if (desc.getBeColumn() == 4) {
                    if (vs == null) {
                        vs = desc.getShowValues();
                    }

                    boolean hasNoColumns = hasNoColumns(desc);

                    if (!hasNoColumns && vs != null && vs.size() > 0) {

                        for (int j = 0; j < vs.size(); j++) {
                            String str = (String) vs.get(j);
                            ((DSParameterField) result).addText(str);

                        }
                    }

                    if (vt == null) {
                        vt = desc.getDisplayValues(engine.getLocale());
                    }

                    if (vt != null && vt.size() > 0) {
                        int ccountV = 0;
                        Vector[] valueList = desc.getValueList();
                        Vector valueFrom = null;

                        if (valueList != null) {
                            // Only the first value list supplies texts; ccountV limits them to its
                            // size.
                            valueFrom = valueList[ccountV];
                        }
                        ccountV = (valueFrom == null) ? 0 : valueFrom.size();
                        for (int j = 0; j < vt.size(); j++) {
                            String str = (String) vt.get(j);
                            ((DSParameterField) result).addValue(str);
                            // Texts are added position by position alongside values while the
                            // value list has entries.
                            if (ccountV > j && hasNoColumns) {
                                DbValue valueObj = (DbValue) valueFrom.get(j);
                                ((DSParameterField) result).addText(DSOtherField.formatValueToString(((DSParameterField) result), valueObj));
                            }
                        }
                    }
                    isBindColumn = true;
                } else {
                    if (vt == null) {
                        vt = desc.getDisplayValues(engine.getLocale());
                    }

                    if (vt != null && vt.size() > 0) {
                        int ccountV = 0;
                        Vector[] valueList = desc.getValueList();
                        Vector valueFrom = null;

                        if (valueList != null) {
                            valueFrom = valueList[ccountV];
                        }
                        ccountV = (valueFrom == null) ? 0 : valueFrom.size();

                        // user inputs given as expressions, by index
                        Hashtable hexps = new Hashtable();
                        // Positions holding expression inputs map to their raw text, which
                        // replaces both the value and the text at that position.
                        Vector exps = desc.getValues(engine.getLocale());
                        if (exps != null) {
                            int countExp = exps.size();
                            for (int b = 0; b < countExp; b++) {
                                UserInput ui = (UserInput) exps.elementAt(b);
                                if (ui.isExpression()) {
                                    hexps.put(new Integer(b), ui.getUserInput());
                                }
                            }
                        }

                        for (int j = 0; j < vt.size(); j++) {
                            String str = (String) vt.get(j);
                            // containsKey boxes j to an Integer, matching the keys put above.
                            if (hexps.containsKey(j)) {
                                ((DSParameterField) result).addValue((String) hexps.get(j));
                            } else {
                                ((DSParameterField) result).addValue(str);
                            }
                            if (ccountV > j) {
                                if (hexps.containsKey(j)) {
                                    ((DSParameterField) result).addText((String) hexps.get(j));
                                } else {
                                    DbValue valueObj = (DbValue) valueFrom.get(j);
                                    ((DSParameterField) result).addText(DSOtherField.formatValueToString(((DSParameterField) result), valueObj));
                                }
                            }
                        }
                    }
                }
                // loading the selected values or selected value from template
                if (!((JetBoolean) field2.getPropertyByName("UseRuntimeSelected")).get()) {
                    // Types 15 and 9 show one selected value: the per-record one when
                    // SelectedValue is runtime-driven and a record exists, else the template's.
                    int prenderType = field2.getJetRptMode().getCurrentRender().getRenderType();
                    if (prenderType == 15 || prenderType == 9) {
                        String sv = "";
                        if (field2.getPropertyByName("SelectedValue").isChangeByOther() && record != null) {
                            sv = ((JetString) result.getPropertyByName("SelectedValue", record)).get();
                        } else {
                            sv = ((JetString) field2.getPropertyByName("SelectedValue")).get();
                        }
                        dispTexts.add(0, sv);
                    } else {
                        boolean multiple = ((JetBoolean) field2.getJetRptMode().getCurrentRender().getRenderPropertyByName(
                                "Multiple")).get();
                        // Other types use SelectedValues as the list; for single selection its
                        // first entry is also added at index 0.
                        Vector values = ((JetVector) field2.getPropertyByName("SelectedValues")).get();
                        dispTexts = values;
                        if (!multiple && values.size() > 0) {
                            String selectedValue = (String) values.get(0);
                            dispTexts.add(0, selectedValue);
                        }
                    }
                } else {
                    ((JetString) field2.getPropertyByName("Format")).get();
                    // With runtime selection, the selected texts come from the current value
                    // matched against the result's values.
                    Vector vsv = ((DSParameterField) result).getValues();

                    int groupCount = 0;
                    Vector vvs = new Vector();
                    if (objValue instanceof fArray) {
                        // For an array value the group count is the size of the result's
                        // multi-texts.
                        vvs = ((DSParameterField) result).getMutiTexts();
                        groupCount = (vvs == null) ? 0 : vvs.size();

                        // Selections are derived only when none exist yet and show-all is off.
                        if (dispTexts.size() == 0 && !(((DSParameterField) result).isShowAll())) {
                            DbValue[] dbvalues = ((fArray) objValue).value;

                            if (dbvalues != null) {
                                for (int i = 0; i < groupCount; i++) {
                                    int type = dbvalues[i].getSqlType();
                                    String sv = dbvalues[i].toString();
                                    // A value whose text is already among the result's values is
                                    // taken as it is.
                                    if (vsv.contains(sv)) {
                                        dispTexts.add(sv);
                                    }
                                    // date and time values are matched by their display text
                                    else if (type == java.sql.Types.DATE || type == java.sql.Types.TIME || type == java.sql.Types.TIMESTAMP) {
                                        String s = "";
                                        if (dbvalues[i] instanceof UserInput) {
                                            if (((UserInput) dbvalues[i]).isExpression()) {
                                                s = ((UserInput) dbvalues[i]).getUserInput();
                                            } else {
                                                s = desc.getDisplayValue(dbvalues[i], engine.getLocale());
                                            }
                                        } else {
                                            s = desc.getDisplayValue(dbvalues[i], engine.getLocale());
                                        }
                                        // A date or time value is added only if its display text
                                        // matches one of the result's values.
                                        for (int j = 0; j < vsv.size(); j++) {
                                            if (((String) vsv.get(j)).equals(s)) {
                                                dispTexts.add(vsv.get(j));
                                                break;
                                            }
                                        }
                                    } else {
                                        // Other unmatched values are added as their raw text.
                                        dispTexts.add(sv);
                                    }
                                }
                            }
                        }
                    } else {
                        // A single value counts as one group, with its expression or toString
                        // text.
                        groupCount = 1;
                        boolean isObject = false;
                        if (objValue instanceof UserInput) {
                            isObject = ((UserInput) objValue).isExpression();
                        }
                        if (isObject) {
                            vvs.add(((UserInput) objValue).getUserInput());
                        } else {
                            vvs.add(objValue.toString());
                        }
                    }
                    // For each group, when the result has values and no selection yet, the display
                    // text of the whole value is added.
                    for (int k = 0; k < groupCount; k++) {
                        String sv = (String) vvs.get(k);

                        if (vsv.size() > 0) {
                            if (dispTexts.size() == 0 && !(((DSParameterField) result).isShowAll())) {
                                String s = "";
                                if (objValue instanceof UserInput) {
                                    if (((UserInput) objValue).isExpression()) {
                                        s = ((UserInput) objValue).getUserInput();
                                    } else {
                                        s = desc.getDisplayValue(objValue, engine.getLocale());
                                    }
                                } else {
                                    s = desc.getDisplayValue(objValue, engine.getLocale());
                                }
                                dispTexts.add(s);
                            }
                        } else {
                            // no values to choose from: show the null display text
                            Propertiable prop = ((DSParameterField) result).getPropertyByName("DisplayNull");
                            // A non-empty DisplayNull becomes a text with the value null and is
                            // put first among the selections.
                            if (prop != null) {
                                String nldspv = ((JetString) prop).get();
                                if (nldspv.length() > 0) {
                                    ((DSParameterField) result).addText(nldspv);
                                    ((DSParameterField) result).addValue("null");

                                    dispTexts.add(0, nldspv);
                                }
                            }
                        }
                    }
                }
                // Renderer type 15 also copies the descriptor's input options; any default values
                // turn on bind-column mode.
                if (renderType == 15) {
                    ((DSParameterField) result).setAllowMultipleValues(desc.isMultipleValue());

                    ((DSParameterField) result).setAllowTypeIn(desc.isAllowTypeIn());

                    ((DSParameterField) result).setReferedBy(desc.isReferedBy());

                    ((DSParameterField) result).setBindColumn(isBindColumn);

                    ((DSParameterField) result).setNextLevel(desc.getNextLevel());

                    ((DSParameterField) result).setPType(desc.type);

                    ((DSParameterField) result).setUserFormat(desc.stringFormat);

                    Vector defaultValues = desc.getDefaultValues();
                    if (defaultValues != null && defaultValues.size() > 0) {
                        ((DSParameterField) result).setBindColumn(true);
                    }
                }

            }
        }

        ((DSParameterField) result).setSelectedValues(dispTexts);

        // With an explicit list, the matched parameter's value is cloned onto the result.
        if (params != null && objValue != null) {
            ((DSParameterField) result).setValue((DbValue) objValue.clone());

        }
        return result;
    }

    /**
     * True when the descriptor's column list is null or empty.
     */
    private static boolean hasNoColumns(ParamDesc desc) {
        boolean hasNoColumns = false;
        Vector allColumns = desc.getColumns();
        if (allColumns == null || allColumns.size() <= 0) {
            hasNoColumns = true;
        }
        return hasNoColumns;
    }

    /**
     * Whether use high precision to calculate the results of font sizes
     *
     * @param high
     */
    public void setHighPrecision(boolean high) {
        // Affects measuring and the PDF unit choice in getFont; that choice is made once, since
        // the font is cached.
        this.highPrecision = high;
    }

    /**
     * NLS bundle used to map the field values.
     *
     * @param bundle
     */
    public void setNlsBundle(NLSBundleInfo bundle) {
        // With a bundle set, field binding through dataMappingFile is skipped.
        this.nlsBundle = bundle;
    }

    public boolean isHighPrecision() {
        return highPrecision;
    }

    /**
     * Re-encoding needs both encodings set to something other than -1.
     */
    public void setFromEncoding(int fromEncoding) {
        this.fromEncoding = fromEncoding;
    }

    public void setToEncoding(int toEncoding) {
        this.toEncoding = toEncoding;
    }

    /**
     * Breaks the text into lines that fit the given width and adds them to
     * lines.
     *
     * @lines: receives the text lines
     * @height: extra spacing added to the height of one line
     * @width: width of one line
     * @return total height of the lines in pixels
     *
     */
    private int wrapLines(Vector lines, String value, int height, int width,
                                 Font font, char c, boolean highPrecision)
    {
        // Null text gives height 0 and adds no lines.
        int h = 0;
        // A printable separator stays at the end of its segment and a control separator is
        // dropped; with a comma, "a,b" splits into "a," and "b".
        boolean bsw = !Character.isISOControl(c);
        if (value == null) return h;
        String str = Painter.adjustString(value);
        Vector str_arr = new Vector();
        if (lines == null) lines = new Vector();
        int i = -1;
        do {
            int kk = i + 1;
            if ((i = str.indexOf(c, kk)) >= 0) {
                if (bsw) str_arr.addElement(str.substring(kk, i + 1));
                else
                    str_arr.addElement(str.substring(kk, i));
            } else {
                // A trailing separator adds no empty segment, since kk then equals the length.
                if (kk != str.length()) str_arr.addElement(str.substring(kk));
            }
        } while (i >= 0);
        FontMetrics fontMetrics = null;
        float fHeight = 0;
        boolean fontSaved = false;
        // Line height per font is reused across calls on this instance.
        if (fontHeightCache != null) {
            Object obj = fontHeightCache.get(font);
            if (obj != null) {
                fontSaved = true;
                fHeight = ((Float) obj).floatValue();
            } else {
                fontSaved = false;
            }
        }

        if (!fontSaved) {
            if (highPrecision == false) {
                if (font instanceof JFont) {
                    fontMetrics = ((JFont) font).getFontMetrics();
                } else {
                    fontMetrics = TextBreaker.getDefaultToolkit().getFontMetrics(font);
                }

                // Low precision uses the metrics height plus any positive extra spacing.
                fHeight = (float) (fontMetrics.getHeight() + (((height) > 0) ? (height) : 0));


            } else {
                // High precision measures the height of "j" and ignores the extra spacing.
                fHeight = TextBreaker.charsHeight("j", font, highPrecision);
            }


            if (fontHeightCache == null) {
                fontHeightCache = new Hashtable();
                fontHeightCache.put(font, new Float(fHeight));
            } else {
                fontHeightCache.put(font, new Float(fHeight));
            }
        }


        int count = str_arr.size();
        for (int j = 0; j < count; j++) {
            value = (String) str_arr.elementAt(j);
            // Each segment is broken to the width on its own, so a separator always ends a line.
            Vector l = Painter.lineBreaker(value, width, font, highPrecision);
            for (int k = 0; k < l.size(); k++) {
                lines.addElement((String) l.elementAt(k));
            }
        }

        count = lines.size();

        if (highPrecision) {
            // Example: a line height of 14.2 rounds 14.7 to 15, so three lines give 45.
            h = Math.round(fHeight + 0.5F) * count;
        } else {
            if (fontMetrics == null) {
                fontMetrics = TextBreaker.getDefaultToolkit().getFontMetrics(font);
            }
            int fleading = fontMetrics.getLeading();
            // Example: height 14, spacing 0, leading 2 and three lines give 42 - 0 - 2 = 40, plus
            // twice the leading, 4, for more than one line: 44. A leading below 1 adds 4 instead.
            h = (int) (fHeight) * count - height - fleading;
            h += (count > 1) ? ((fleading < 1) ? 4 : fleading << 1) : 0;
        }

        return h;
    }

    /**
     * Builds a result that lays out mapLabel instead of a record value; dbValue stays null, so
     * null suppression still applies.
     */
    public JRObjectResult createMapAreaLabel(JReportEngine engine, ExecuteEnv env, JRecord record, int cellWidth, int virtualWidth, String mapLabel) {


        if (reportField.getObjectType() == 258
                && !((JetRptDBField) reportField).checkIsSummary()) {
            dataInherit = ((JetRptDBField) reportField).canSaved();
        } else {
            dataInherit = false;
        }

        DSField result = null;
        DbValue dbValue = null;
        int fieldType = reportField.getObjectType();

        result = (DSField) engine.getRecycler().recycleADSObject(fieldType);

        // As for types 393513 and 393514, auto-fit and word wrap become runtime decisions, and the
        // change remains for later calls.
        wordWrapFlag = 16;
        autoFitFlag = 16;

        return finishField(engine, env, record, cellWidth, virtualWidth, result, dbValue, fieldType, mapLabel);
    }

    /**
     * Same steps as layoutFieldWithValue but measures the given text as it is; null or empty text
     * leaves the size unchanged.
     */
    private void layoutFieldWithText(DSField result, JRecord record, DbValue dbValue, boolean autofit, boolean wordwrap, int virtualWidth
            , String contents) {
        if (contents != null && contents.length() > 0) {
            int width = -1;

            Font font = getFont(result, record);
            int borderWidth = getBorderPixels(result);
            int[] hInsets = getHorizontalInsets(result, borderWidth);
            int inset = hInsets[0] + hInsets[1];

            if (autofit) {
                width = autoFit(result,
                                font,
                                contents,
                                inset,
                                virtualWidth,
                                width);
            }
            if (wordwrap && formatValueToString) {
                wordWrap(result,
                         borderWidth,
                         width,
                         contents,
                         inset,
                         font,
                         record);
            }
        }
    }
}
