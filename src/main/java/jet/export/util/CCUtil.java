/*
 * Reads named properties from report result objects and casts them to typed values, with defaults
 * when a property is missing. getPropertyByName is the shared lookup that most typed getters go
 * through: it gives "default" for a missing FontFace and 4 for a missing ScalingMode, and each
 * typed getter then casts the raw object, returning 0, "", false or null when nothing comes back.
 * formatValue turns a field's DbValue into display text using a display format and a locale. The
 * dynamic-change checks read the property from the object's template rather than from the result
 * object itself.
 */
package jet.export.util;

import com.mirevo.util.JRLog;

import java.awt.Color;
import java.awt.Image;
import java.util.Locale;

import jet.connect.DbArray;
import jet.connect.DbBinary;
import jet.connect.DbValue;
import jet.datastream.DSBody;
import jet.datastream.DSDBField;
import jet.datastream.DSFilterControl;
import jet.datastream.DSMultiValueContainer;
import jet.datastream.DSNavigateButton;
import jet.datastream.DSNavigateControl;
import jet.datastream.DSParagraph;
import jet.datastream.DSParagraphText;
import jet.datastream.DSParameterForm;
import jet.datastream.DSPicture;
import jet.datastream.DSSubReport;
import jet.datastream.DSTOC;
import jet.datastream.DSTableCell;
import jet.datastream.DSTableObject;
import jet.datastream.DSTabular;
import jet.datastream.DSTabularCell;
import jet.datastream.DSTextBox;
import jet.datastream.JRObjectResult;
import jet.util.DbValueFormat;
import jet.util.Propertiable;
import jet.util.ReportFormat;
import jet.util.UpdLFString;

public class CCUtil {
    /**
     * @param report JRObjectResult
     * @return boolean
     */
    private static boolean isTextContainer(JRObjectResult report) {
        boolean temp = false;

        // True when the object is one of the listed types or its object type is 4096; the checks
        // are joined with a plain OR, so the first match decides.
        temp =
              (
                    report instanceof DSBody
                    || report instanceof DSParagraphText
                    || report instanceof DSParagraph
                    || report instanceof DSTabular
                    || report instanceof DSTabularCell
                    || report instanceof DSTableObject
                    || report instanceof DSTableCell
                    || report instanceof DSTextBox
                    || report instanceof DSMultiValueContainer
                    || report instanceof DSTOC
                    || report instanceof DSParameterForm
                    || report.getObjectType() == 4096
                    || report instanceof DSNavigateButton
                    || report instanceof DSFilterControl
                    || report instanceof DSNavigateControl
              );

        return temp;
    }

    /**
     * @param report JRObjectResult
     * @param propName String
     * @return Object
     */
    public static Object getPropertyByName(JRObjectResult report, String propName) {
        Propertiable property = report.getPropertyByName(propName);
        Object object = null;

        // FontFace is matched case-sensitively and ScalingMode case-insensitively; any other
        // missing name returns null, which the typed getters turn into their own defaults.
        if (property == null) {
            if (propName.equals("FontFace"))
              object = "default";
            else if (propName.equalsIgnoreCase("ScalingMode"))
              object = new Integer(4);
        } else {
            object = property.getObject();
        }

        return object;
    }

    public static Object getPropertiablePropertyByName(JRObjectResult report, String propName) {
        Propertiable property = report.getPropertyByName(propName);
        // Returns the Propertiable wrapper itself, not its value, so the result is never null, but
        // callers must check whether they got a Propertiable or the empty string.
        if (null != property)
            return property;
        else
            return "";
    }

    /**
     * @param report JRObjectResult
     * @param propName String
     * @return int
     */
    public static int getIntPropertyByName(JRObjectResult report, String propName) {
        int intValue = 0;
        // A missing property gives 0; a value that is not a Number throws ClassCastException
        // instead of falling back.
        Object obj = getPropertyByName(report, propName);
        if (obj != null)
          intValue = ((Number) obj).intValue();

        return intValue;
    }

    /**
     * @param report JRObjectResult
     * @param propName String
     * @return String
     */
    public static String getStringPropertyByName(JRObjectResult report, String propName) {
        String stringValue = "";
        // The value is trimmed, so a property holding only spaces reads as ""; a non-String value
        // throws ClassCastException.
        Object obj = getPropertyByName(report, propName);
        if (obj != null)
          stringValue = ((String) obj).trim(); ;

        return stringValue;
    }

    /**
     * @param report JRObjectResult
     * @param propName String
     * @return boolean
     */
    public static boolean getBooleanPropertyByName(JRObjectResult report, String propName) {
        boolean boolValue = false;
        Object obj = null;
        // Invisible skips the shared lookup: a missing property makes a DSSubReport invisible and
        // any other object visible.
        if (propName.equals("Invisible"))
        {
            Propertiable prop = report.getPropertyByName(propName);
            if (prop == null)
                if (report instanceof DSSubReport)
                    boolValue = true;
                else
                    boolValue = false;
            else
                boolValue = ((Boolean)prop.getObject()).booleanValue();
            return boolValue;
        }
        if(propName.equals("Embedded"))
        {
            // For a missing Embedded property the lookup returns null and unboxing it throws
            // NullPointerException, which is caught so the object counts as embedded by default.
            try
            {
                boolValue = ((Boolean) getPropertyByName(report, propName)).booleanValue();
                return boolValue;
            }
            catch(NullPointerException ne)
            {
                return true;
            }
        }
        // Every other boolean property reads as false when it is missing.
        obj = getPropertyByName(report, propName);
        if (obj != null)
           boolValue = ((Boolean) obj).booleanValue();
        return boolValue;
    }

    /**
     * @param report JRObjectResult
     * @param propName String
     * @return java.awt.Color
     */
    public static Color getColorPropertyByName(JRObjectResult report, String propName) {
        Color colorValue = null;
        Object obj = getPropertyByName(report, propName);
        if (obj != null)
          colorValue = (Color) obj;

        return colorValue;
    }

    /**
     * @param report JRObjectResult
     * @param propName String
     * @return java.awt.Image
     */
    public static Image getImagePropertyByName(JRObjectResult report, String propName) {
        Image imageValue = null;
        Object obj = getPropertyByName(report, propName);
        if (obj != null)
          imageValue = (Image) obj;

        return imageValue;
    }

    public static boolean getExportToXLS(JRObjectResult jrObjResult)
    {
    	// A missing ExportToXLS property means the object is exported.
    	Propertiable prop = jrObjResult.getPropertyByName("ExportToXLS");
    	if(prop != null)
    		return ((Boolean)prop.getObject()).booleanValue();
    	else
    		return true;
    }
    
    /**
     * @param image DSPicture
     * @param propName String
     * @return jet.connect.DbBinary
     */
    public static DbBinary getDbBinaryPropertyByName(DSPicture image, String propName) {
        // The picture's ColumnName property names the cell in its current record, and that cell is
        // cast to DbBinary; a missing ColumnName property makes getObject fail with
        // NullPointerException.
        return (DbBinary) image.getRecord().getCell((String) image.getPropertyByName("ColumnName").getObject());
    }

    public static boolean getSubReportInvisible(DSSubReport subReport, String propName) {

        boolean boolValue = false;
        Object obj = null;
        // A missing Invisible property counts as invisible, the same rule getBooleanPropertyByName
        // applies to subreports.
        Propertiable prop = subReport.getPropertyByName("Invisible");
        if (prop == null)
            boolValue = true;
        else
            boolValue = ((Boolean)prop.getObject()).booleanValue();
        return boolValue;
    }

    public static float getFloatPropertyByName(JRObjectResult report, String propName) {
        float floatValue = 0;
        // Any Number is narrowed to float; a missing property gives 0.
        Object obj = getPropertyByName(report, propName);
        if (obj != null)
          floatValue = ((Number) obj).floatValue();

        return floatValue;
    }

    public static String formatValue(DSDBField field, DbValue value, String displayFormat, Locale locale) {
        String ret = "";

        // A Java null and an SQL null are handled the same way: the field's DisplayNull text is
        // used, and "NULL" is used when that property is missing or the lookup throws (the
        // exception is logged only when error level 2 is on).
        if (value == null || value.isNull())
        {
            ret = null;
            try
            {
                ret = (String) getPropertyByName(field, "DisplayNull");
            }
            catch (Exception e)
            {
                if (JRLog.isError(2))
                    JRLog.error(2, e);
            }
            if (ret == null) ret = "NULL";
        }
        else
        {
            // Binary values are never formatted; the literal "DbBinary" stands in for their
            // content.
            if (value instanceof DbBinary) return "DbBinary";

            // The format applies only when it is non-empty and is not the word "null" in any
            // letter case; otherwise the value's own toString is used.
            if (displayFormat != null 
                && !displayFormat.equals("") 
                && !displayFormat.equalsIgnoreCase("null"))
            {
                // The formatter is chosen by the value's SQL type; when none is found, both
                // branches below fall back to toString.
                DbValueFormat dvf = ReportFormat.getOneFormat(value.getSqlType(), displayFormat, locale);
                if (value instanceof DbArray)
                {
                    // Array elements are joined with the field's ValueDelimiter property after it
                    // passes through UpdLFString.getUpdString.
                    String value_delimiter = UpdLFString.getUpdString((String) getPropertyByName(field, "ValueDelimiter"));
                    ret = dvf != null ? dvf.format(value, value_delimiter) : value.toString();
                }
                else
                    ret = dvf != null ? dvf.format(value) : value.toString();
            }
            else
            {
                ret = value.toString();
            }
        }
        return ret;

    }
    
		private static short defaultLevel = 1;
	
		/**
		* use this function when want to get boolean value of **FormularProperty
		* for example AutoHeight, this function don't handle the static value
		*/
		public static  boolean isChangeByFormularProperty(JRObjectResult jroTemp, String propertyName)
		{
			return  isChangedDynamically(jroTemp, propertyName);
		}
	
		private static boolean isChangedDynamically(JRObjectResult jroTemp, String propertyName)
		{
			// The flags come from the template's definition of the property. A property the
			// template does not define counts as unchanged.
			Propertiable p = jroTemp.getTemplate().getPropertyByName(propertyName);
			if(p != null && (p.isChangeByOther() || p.isChagneByFmtt() || p.isChangeByBL()))
				return true;
			else
				return false;
		}
    
    public static boolean canCacheToXls(JRObjectResult jo)
    {
        // An object can be cached for XLS only when its template's ExportToXLS has none of the
        // isChangeByOther, isChagneByFmtt or isChangeByBL flags set, or the template has no such
        // property.
        return ! isChangedDynamically(jo,"ExportToXLS");
    }
}
