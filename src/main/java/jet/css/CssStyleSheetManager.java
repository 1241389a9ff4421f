package jet.css;

import com.mirevo.css.sac.impl.parser.JCSSDOMParser;
import com.mirevo.css.util.XSDStyleConvert;
import com.mirevo.dom.css.JCSSStyleSheet;
import com.mirevo.util.JRLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import jet.ReportEnv;
import jet.controls.JetObject;
import jet.css.util.GetModifiedProps;
import jet.css.util.GetUsedIdClsCondition;
import jet.report.JRObjectTemplate;
import jet.report.chart.JetRptChartLineNodePattern;
import jet.universe.JetUStyleGroup;

import org.w3c.css.sac.InputSource;
import org.w3c.dom.css.CSSStyleSheet;
import org.xml.sax.SAXException;

/**
 *This class is a manager for looking up the CSS style.
 */
public class CssStyleSheetManager
{
	/**
	 *This method is used to get the CSS map for the object
     * @param style is the CSS context style
     * @param jobj is the object which has CSS style
     * @return the property of the object which has CSS style
     *         the key of the hashtabel is CSS property name
     *         the value of the hashtable is CSS property value
     */
    public Hashtable getModifiedProperties(JCSSStyleSheet  style, JetObject jobj)
    {
        return getModifiedProperties(style,  jobj, true);
    }

	/**
	 *This method is used to get the CSS map for the object
     * @param style is the CSS context style
     * @param jobj is the object which has CSS style
     * @param usedcondition is whether used the condition to filter the style
     * @return the property of the object which has CSS style
     *         the key of the hashtabel is CSS property name
     *         the value of the hashtable is CSS property value
     */
    public Hashtable getModifiedProperties(JCSSStyleSheet style, JetObject jobj, boolean usedcondition)
    {
        Hashtable h = new Hashtable();
        // The property scan always runs, whatever the filter flag; the calling thread only waits
        // for it.
        Thread t1 = new Thread(new GetModifiedProps(h, style, jobj), "GetModifiedProps");
        t1.start();
        // The id and class conditions are collected only when filtering is requested and the
        // object is a template other than a line node pattern; every other object gets properties
        // alone.
        boolean collectConditions =  (usedcondition)? (jobj instanceof JRObjectTemplate)? !isLineNodePattern((JRObjectTemplate)jobj):false:false;
        if(collectConditions)
        {
            HashSet idset = new HashSet();
            HashSet clsset = new HashSet();
            // The condition scan runs on its own thread alongside the property scan; both write to
            // separate collections, so neither result may be read until both threads are joined.
            Thread t2 = new Thread(new GetUsedIdClsCondition(idset, clsset, style, jobj), "GetUsedIdClsCondition");
            t2.start();
            try
            {
                t1.join();
                t2.join();
            }
            catch(InterruptedException e)
            {
            }
            // These entries are keyed by the template's id and Class objects, not by property
            // names, so callers see two extra keys holding the used id and class values.
            h.put(((JRObjectTemplate)jobj).id, new Vector(idset));
            h.put(((JRObjectTemplate)jobj).Class, new Vector(clsset));
        }
        else
        {
            try
            {
                t1.join();
            }
            catch(InterruptedException e)
            {
            }
        }
        return h;
    }

    /**
     *This method fills the id and class condition lists of the template from the style sheet
     * @param style is the CSS context style
     * @param jobj is the object which has CSS style
     */
    public void fillIdClassCondition(JCSSStyleSheet style, JRObjectTemplate jobj)
    {
        if(isLineNodePattern(jobj))
            return;
        HashSet idset = new HashSet();
        HashSet clsset = new HashSet();
        // Runs on the calling thread, so the lists are complete when this method returns.
        new GetUsedIdClsCondition(idset, clsset, style, jobj).run();
        jobj.id.setList(new Vector(idset));
        jobj.Class.setList(new Vector(clsset));
    }

    private boolean  isLineNodePattern(JRObjectTemplate obj)
    {
       return obj instanceof JetRptChartLineNodePattern;
    }

    /**
	 *This method is used to get the CSS map for the object
     * @param styleinput is the file which has CSS style
     * @param jobj is the object which has CSS style
     * @return the property of the object which has CSS style
     *         the key of the hashtabel is CSS property name
     *         the value of the hashtable is CSS property value
     *
	 * @exception JCSSException if any parser error has occured. The error code
     * may be one of the follows: <BR><BR>
	 * <LI>210502: IO error occured
	 * .
     */
    public Hashtable getModifiedProperties(Reader styleinput, JetObject jobj) throws JCSSException
    {
        return getModifiedProperties(styleinput, jobj, true);
    }

    /**
	 *This method is used to get the CSS map for the object
     * @param styleinput is the file which has CSS style
     * @param jobj is the object which has CSS style
     * @param usedcondition is whether used the condition to filter the style
     * @return the property of the object which has CSS style
     *         the key of the hashtabel is CSS property name
     *         the value of the hashtable is CSS property value
     *
	 * @exception JCSSException if any parser error has occured. The error code
     * may be one of the follows: <BR><BR>
	 * <LI>210502: IO error occured
	 * .
     */
    public Hashtable getModifiedProperties(Reader styleinput, JetObject jobj, boolean usedcondition) throws JCSSException
    {
        JCSSStyleSheet jss = getCanUsedStyleSheet(styleinput);
        return getModifiedProperties(jss, jobj, usedcondition);
    }

    /**
     * This method is used to check an xsd or css file is available or not.
     * @param file The file which need be checked. It must be an _stl.xsd file or css file.
     * @return true is this file is available otherwise it is false;
     */
    public boolean canUseThisStyle(File file)
    {
        try
        {
            JCSSStyleSheet style = getCanUsedStyleSheet(file);
            // A sheet counts as usable only if it parses, validates and holds at least one rule;
            // an empty sheet is rejected.
            return style != null && style.getCssRules() != null && style.getCssRules().getLength() > 0;
        }catch(JCSSException e)
        {
            return false;
        }
    }

    /**
     * This method is used to check a style group is available or not.
     * @param jetstyle The JetUStyleGroup
     * @return true is this style group is available otherwise it is false;
     */
    public boolean canUseThisStyle(JetUStyleGroup jetstyle)
    {
        try
        {
            JCSSStyleSheet style = convertGroup(jetstyle);
            return  style != null && style.getCssRules() != null && style.getCssRules().getLength() > 0;
        }catch(JCSSException e)
        {
            return false;
        }
    }

    
    /**
     * This method get a Styel Sheet that all nodes can be validated from an input stream
     * @param reader an input stream for the style file
     * @return JCSSStyleSheet a context independent sheet
     * @throws JCSSException if any parser error has occured. The error code
     * may be one of the follows: <BR><BR>
     * <LI>210502: IO error occured
     */
    public JCSSStyleSheet getCanUsedStyleSheet(Reader reader) throws JCSSException
    {
        CSSStyleSheet parserStyle = getCSSStyleSheet(reader);
        CSSStyleSheetValidator validator = createJCSSValidatorInstance();
        return validator.validate(parserStyle);
    }

    /**
     * This method get a Style Sheet that all nodes can be validated from a style file
     * @param file a style file with extension _stl.xsd or .css
     * @return JCSSStyleSheet a context independent sheet
     * @throws JCSSException if the style sheet can not be validated
     *
     */
    public JCSSStyleSheet getCanUsedStyleSheet(File file) throws JCSSException
    {
        // The validated sheet is cached per file and rebuilt when the file's modification time is
        // newer than the one recorded at the last parse.
        JCSSStyleSheet jcssSheet = (JCSSStyleSheet)jcssSheetCache.get(file);
        if(jcssSheet == null)
        {
            CSSStyleSheet parserStyle = getCSSStyleSheet(file);
            CSSStyleSheetValidator validator = createJCSSValidatorInstance();
            jcssSheet = validator.validate(parserStyle);
            jcssSheetCache.put(file, jcssSheet);
        }else
        {
            //Check whether file is modified
            long lastmodified = file.lastModified();
            Long lval =(Long)lastModifiedCache.get(file);
            // A missing timestamp forces a rebuild, since the cache entry cannot be checked
            // against the file.
            if(lval == null || lastmodified > lval.longValue())
            {
                CSSStyleSheet parserStyle = getCSSStyleSheet(file);
                CSSStyleSheetValidator validator = createJCSSValidatorInstance();
                jcssSheet = validator.validate(parserStyle);
                 jcssSheetCache.put(file, jcssSheet);
            }
        }
        return jcssSheet;
    }
    
    /**
     * This method is used to convert a style group to JCSSStyleSheet
     * @param group the style group
     * @return JCSSStyleSheet
     * @throws JCSSException
     * 
     */
    private JCSSStyleSheet convertGroup(JetUStyleGroup group)
        throws JCSSException
    {
        // The converter is created on first use and kept for later conversions.
        if(xsdConvert == null)
            xsdConvert = XSDStyleConvert.newInstance();
        return (JCSSStyleSheet)xsdConvert.convertToCssStyleSheet(group);
    }

        
    
	// caches keyed by the style file
	static private Hashtable styleSheetCache= new Hashtable();
    static private Hashtable lastModifiedCache = new Hashtable();
    static private Hashtable jcssSheetCache = new Hashtable();

    public static final String  STYLEGROUP_TAG= "*";
    public static final String CSSSTYLE_TAG ="<CSS>";
    public static final String NONE_STYLEUSE = "None";
    
    //* functions ***********************************************************
    /**This method is used get parser CSS style.
     * @param styleinput indicate the file which contains css style
     * @return the css style sheet which includes the parsed style property
     * @throws JCSSException if there is some errors when parser style
     *
     */
    public CSSStyleSheet getCSSStyleSheet(Reader styleinput) throws JCSSException
    {
        CSSStyleSheet parserStyle = null;
        try 
        {
            parserStyle = cssParser.parseStyleSheet(new InputSource(styleinput));
        } catch (IOException e) 
        {
            JRLog.error(2, 2205003,e.getMessage());
            throw new JCSSException(210502);
        }
        return parserStyle;
    }

	/**
	 * Get a style sheet from a file.
	 * @param file the css or _stl.xsd style file
	 * @return the style sheet, or null if it can not be loaded
	 * @exception JCSSException
	 */
    public CSSStyleSheet getCSSStyleSheet(File file)
    	throws JCSSException
	{
        String filename = file.getName();
        if(isCssFile(filename))
        {
            JRLog.trace(6, 6205200,
                new String[] { filename });
            CSSStyleSheet style = (CSSStyleSheet)styleSheetCache.get(file);
            long lastmodified = file.lastModified();
            Long lval =(Long)lastModifiedCache.get(file);
            // When a sheet is cached its timestamp was stored with it, so the timestamp lookup is
            // only unboxed when the sheet lookup found a sheet.
            if(style == null || lastmodified > lval.longValue())
            {
                Reader css = null;
        		try
        		{
                    css = new FileReader(file);
        			style =  cssParser.parseStyleSheet(new InputSource(css));
                }catch(FileNotFoundException e)
                {
                    JRLog.error(2, 2205006,filename);
                }catch(IOException e)
                {
                    JRLog.error(2, 2205003);
                }finally
                {
                    if(css!= null)
                    {
                        try
                        {
                            css.close();
                        }catch(IOException e)
                        {

                        }
                    }
                }
                // A failed parse leaves the old cache entries untouched, so the previous sheet is
                // still returned if there was one.
                if(style!= null)
                {
                    JRLog.trace(6, 6205201);
                    styleSheetCache.put(file, style);
                    lastModifiedCache.put(file, new Long(lastmodified));
                    // The validated sheet built from the old parse is dropped so the next
                    // validated lookup rebuilds it from this one.
                    jcssSheetCache.remove(file);
                    
                }
            }
            
            JRLog.trace(6, 6205203,
                new String[] { filename });
            return style;
        }else
        if(isXsdStyleFile(filename))
        {
            JRLog.trace(6, 6205204,
               new String[] { filename });
            CSSStyleSheet style = (CSSStyleSheet)styleSheetCache.get(file);
            long lastmodified = file.lastModified();
            Long lval =(Long)lastModifiedCache.get(file);
            // Same reload rule as for css files: parse when nothing is cached or the file is newer
            // than the stored time.
            if(style == null || lastmodified >lval.longValue())
            {
                if(xsdConvert == null)
                    xsdConvert = XSDStyleConvert.newInstance();
                try
                {
                    JRLog.trace(6, 6205205);
                    style = xsdConvert.convertToCssStyleSheet(file.getAbsolutePath());
                }catch(SAXException e)
                {
                    JRLog.error(2, 2205005,e.getMessage());
                }catch(IOException e)
                {
                    JRLog.error(2, 2205004,e.getMessage());
                }
                if(style!= null)
                {
                    styleSheetCache.put(file, style);
                    lastModifiedCache.put(file, new Long(lastmodified));
                    jcssSheetCache.remove(file);
                    
                }
            }
            
            JRLog.trace(6, 6205206,
                new String[] { filename });
            return style;
        }else
        {
            JRLog.error(2, 2205006,filename);
            return null;
        }
	}

    private static  boolean isCssFile(String fileName)
    {
            return fileName.toLowerCase().endsWith(".css");
    }

    private static boolean isXsdStyleFile(String filename)
    {
        return filename.toLowerCase().endsWith("_stl.xsd");
    }

    /**
     * Only reloads files already cached; a file that was never loaded is left for getCSSStyleSheet
     * to parse on first use.
     */
    synchronized public void refreshCSSStyleSheet(File file)
	{
        String filename = file.getName();
		if (styleSheetCache.containsKey(file))
		{
            long lastmodified = file.lastModified();
			CSSStyleSheet style = null;
            if(filename.toLowerCase().endsWith(".css"))
            {
                Reader css = null;
                try
                {
                    css = new FileReader(file);
                    style = cssParser.parseStyleSheet(new InputSource(css));
                }
                catch (FileNotFoundException e)
                {
                    JRLog.error(
                        2,
                        2205006,
                        filename);
                }
                catch (IOException e)
                {
                    JRLog.error(
                        2,
                        2205003);
                }
                finally
                {
                    if(css != null)
                    {
                        try
                        {
                            css.close();
                        }catch(IOException e)
                        {
                        }
                    }
                }
                if(style != null)
                {
                    styleSheetCache.put(file, style);
                    lastModifiedCache.put(file, new Long(lastmodified));
                    jcssSheetCache.remove(file);
                }
            }else if(filename.toLowerCase().endsWith("_stl.xsd"))
            {
               if(xsdConvert == null)
                    xsdConvert = XSDStyleConvert.newInstance();
                try
                {
                    style = xsdConvert.convertToCssStyleSheet(file.getAbsolutePath());
                }
                catch (SAXException e)
                {
                     JRLog.error(2, 2205005,
                        e.getMessage());
                }
                catch (IOException e)
                {
                     JRLog.error(2, 2205004,
                        e.getMessage());
                }
                if(style != null)
                {
                    styleSheetCache.put(file, style);
                    lastModifiedCache.put(file, new Long(lastmodified));
                    jcssSheetCache.remove(file);
                }
            }else
            { 
				JRLog.error(
				    2,
				    2205006,
				    filename);
			}
		}
	}

    /**
     * This method create CSSStyleSheetValidator instance
     * @return CSSStyleSheetValidator instance
     */
    public static CSSStyleSheetValidator createJCSSValidatorInstance()
    {
        return new CSSStyleSheetValidator();
    }
    
    /**
     * This method create a String List that is all supported Style
     * @return String List of all supported Style Name on server
     */
    public static List getSupportStyleNameList()
    {
        // Falls back to the style folder under the reporthome system property when no style path
        // is configured.
        String stylespath = ReportEnv.stylePath != null?ReportEnv.stylePath:System.getProperty("reporthome")+File.separator+"style";
        File styleDir = new File(stylespath);
        File[] subFiles = styleDir.listFiles();
        List styleNames = new Vector();
        // None is always first, so the list is never empty even when the folder is missing.
        styleNames.add(NONE_STYLEUSE);
        if(subFiles != null && subFiles.length > 0)
        {
            Vector xsdStyleNames = new Vector();
            Vector cssStyleNames = new Vector();
            for(int i=0;i<subFiles.length; i++ )
            {
                String name = subFiles[i].getName();
                if(isCssFile(name))
                {
                    // For example red.css becomes "red<CSS>".
                    cssStyleNames.add(name.substring(0, name.length() - ".css".length()).concat(CSSSTYLE_TAG));
                }else if(isXsdStyleFile(name))
                {
                    // For example blue_stl.xsd becomes "blue*".
                    xsdStyleNames.add(name.substring(0, name.length() - "_stl.xsd".length()).concat(STYLEGROUP_TAG));
                }
            }
            // The xsd style names come first, then the css style names.
            styleNames.addAll(xsdStyleNames);
            styleNames.addAll(cssStyleNames);
        }else
            JRLog.error(2,
                2205024, styleDir);
        return styleNames;
    }

    /**
     * This method getS the style file fullpath with the style title
     *
     */
    public static String getSuportStyleFullPath(String title)
    {
        if(title.compareTo(NONE_STYLEUSE) == 0)
            return null;
        String filename = "";
        // Reverses the name tags: "blue*" maps to blue_stl.xsd and anything else is taken to end
        // in <CSS>, so "red<CSS>" maps to red.css.
        if(title.endsWith(STYLEGROUP_TAG))
        {
             filename = title.substring(0, title.length() - STYLEGROUP_TAG.length()).concat("_stl.xsd");
        }else
        {
            filename = title.substring(0, title.length() - CSSSTYLE_TAG.length()).concat(".css");
        }
        String stylespath = ReportEnv.stylePath != null?ReportEnv.stylePath:System.getProperty("reporthome")+File.separator+"style";
        if(!stylespath.endsWith(File.separator))  stylespath = stylespath.concat(File.separator);
        // Returns null when the file does not exist, as for None.
        if(new File(stylespath+filename).exists())
            return stylespath+filename;
        return null;
    }
    
    //* members ****************************************************************

    // instance to parse the stylesheets
    static JCSSDOMParser cssParser = null;

    private XSDStyleConvert xsdConvert = null;

    //*
    //* package-private constructor, use getCSSStyleSheetManager()
    //*
    CssStyleSheetManager()
    {
        // Each construction replaces the static parser shared by every instance.
        cssParser = JCSSDOMParser.newInstance();
    }
    
    static CssStyleSheetManager instance = null;
    
    /**
     * Lazy creation without locking; concurrent first calls can create more than one instance.
     */
    public static  CssStyleSheetManager getCSSStyleSheetManager()
    {
        if(instance == null)
        {
            instance = new CssStyleSheetManager();
        }
        return instance;
    }
}
