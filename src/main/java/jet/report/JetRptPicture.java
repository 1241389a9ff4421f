/*
 * Models a report picture whose image comes either from embedded bytes or from a named picture
 * resolved against the owning report's resource path, plus link, drill-down, HTML event and
 * accessibility properties. The constructor creates the properties in a fixed order and then gives
 * all twelve event properties one shared list of script-function choices. getImage branches on the
 * Embed flag, and the setEmbedImage methods store the decoded image and its type in pictureName
 * and turn that flag on. getIndecialMap and getPropGrpsDesc each build a static cache once by
 * extending the superclass's data. getSubLinkContainers pairs each LinkTargetComponent entry with
 * the condition list stored under its position in LinkTargetCompCondition.
 */
package jet.report;

import com.mirevo.util.JRLog;

import java.awt.Image;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import jet.JResource;
import jet.controls.JetBLColumnName;
import jet.controls.JetBLColumnVector;
import jet.controls.JetBoolean;
import jet.controls.JetBytes;
import jet.controls.JetColumnName;
import jet.controls.JetColumnVector;
import jet.controls.JetDoubleNumber;
import jet.controls.JetEnumeration;
import jet.controls.JetImgProperty;
import jet.controls.JetMappingTable;
import jet.controls.JetNumber;
import jet.controls.JetProperty;
import jet.controls.JetString;
import jet.controls.JetStringList;
import jet.controls.JetVector;
import jet.naming.EnumerationConstant;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportset.JetRptReport;
import jet.util.DbValueComparer;
import jet.util.HashVector;
import jet.util.ImageLoader;
import jet.util.JStringToolKit;
import jet.util.LinkPar;

public class JetRptPicture extends JRObjectTemplate{
	/**
	 * Fixed operator and connective text; entries are picked by position, and only the array
	 * references are final, not their contents.
	 */
	public static final String[] JOINOP = {"=", ">", ">=", "<", "<=", "<>"};
	public static final String[]LOGIC = {"AND", "OR", "END"};

	//ScalingMode
	public static final int SCALINGMODE_ACTUALSIZE = 0;
	public static final int SCALINGMODE_FITIMAGE = 1;
	public static final int SCALINGMODE_FITWIDTH = 2;
	public static final int SCALINGMODE_FITHEIGHT = 3;
	public static final int SCALINGMODE_FITCUSTOM = 4;
	public static final String SCALINGMODE_ACTUALSIZE_STRNAME =
	EnumerationConstant.SCALING_MODE_STRNAME[SCALINGMODE_ACTUALSIZE];
	public static final String SCALINGMODE_FITIMAGE_STRNAME =
		EnumerationConstant.SCALING_MODE_STRNAME[SCALINGMODE_FITIMAGE];
	public static final String SCALINGMODE_FITWIDTH_STRNAME =
		EnumerationConstant.SCALING_MODE_STRNAME[SCALINGMODE_FITWIDTH];
	public static final String SCALINGMODE_FITHEIGHT_STRNAME =
		EnumerationConstant.SCALING_MODE_STRNAME[SCALINGMODE_FITHEIGHT];
	public static final String SCALINGMODE_FITCUSTOM_STRNAME =
		EnumerationConstant.SCALING_MODE_STRNAME[SCALINGMODE_FITCUSTOM];

	/**
	 * Holds the named picture and, once an image is embedded, the decoded Image and its type;
	 * getImage, getEmbedImage and getEmbedImageBytes all read from it.
	 */
	public JetImgProperty pictureName;                       // = "PictureName"
	/**
	 * Created in the constructor between the two init methods, because initPictureProperties marks
	 * it transient and so needs it to exist already.
	 */
	public JetBoolean autosize;

	public JetString alt;								    // = "Alt"
    /**
     * Limited to the choices "1" and "2" and locked against BL, format and other changes in
     * initProperties.
     */
    private JetNumber logicColumn;

    // Script functions offered as choices for the event properties
    private Vector eventFunctions = new Vector(20);

	/**
	 * Excel cell position; other reports use the default 0.
	 */
	public JetNumber columnNumber,rowNumber;

	public JetString detailRpt,		// = "DetailReport";
			detailJoin, 	// = "DetailJoin";
			joinOp;			// = "JoinOP";

	public JetColumnName masterJoin;       // = "MasterJoin";

	public JetVector
			detailCols,     // = "DetailCols";
			ops,            // = "Operators";
			logics;        // = "Logics";

	public JetColumnVector masterCols, paraValInMaster;     // = "MasterCols" AND "ParaValueInMaster"
	public JetVector paraInDetail;  // = "ParaInDetail";

	public JetBoolean sameEnc;      // = "SameEncode";

	/**
	 * Eight byte properties named Image0 through Image7, filled in by initProperties.
	 */
	public JetBytes [] image;                   // = "Image0" ... "Image7"

	public JetBoolean bEmbed;                   // = "Embed";
	public JetImgProperty picNameOut;      // = "PictureNameOut";

	public JetString id, 		// = "ID";
		name,       	// = "Name";
		value;			// = "Value";
	public JetBoolean disabled;		// = "Disabled";
	public JetString title;			// = "Title";
	public JetNumber tabindex;		// = "TabIndex";

	public JetString onfocus, 	// = "onfocus";
		onblur, 		// = "onblur";
		onclick,		// = "onclick";
		ondblclick,	// = "ondblclick";
		onmousedown,	// = "onmousedown";
		onmouseup, 	// = "onmouseup";
		onmouseover, 	// = "onmouseover";
		onmousemove, 	// = "onmousemove";
		onmouseout, 	// = "onmouseout";
		onkeypress, 	// = "onkeypress";
		onkeydown, 	 	// = "onkeydown";
		onkeyup;		// = "onkeyup";

	public JetDoubleNumber maxScalingRatio;

	public JetEnumeration scalingMode;


	public JetBLColumnName blDetailJoin, 	// = "BLDetailJoin";
           blMasterJoin;		   	// = "BLMasterJoin";

	public JetBLColumnVector blDetailCols, 	// = "BLDetailCols";
           blMasterCols;      		// = "BLMasterCols";

	protected JetVector linkTargetCompInst;        //"LinkTargetComponent";

	public JetVector detailTargetCompInst;       //"DetailTargetComponent"
	private JetEnumeration popUpNewWindow;       //"PopUpNewWindow"
	public JetBoolean gotoDetail;         //"GotoDetail";

	private JetStringList detailTargetFrame; //= "DetailTargetFrame"   //["", _self, _top, _blank, _parent]

	protected JetLink link;    // = "Link";

	public JetEnumeration linkURLTargetFrame;    // = "LinkURLTargetFrame";
	public JetString cusTargetFrame;             // = "CusTargetFrame";

	public JetString linkCatalog; 				// = "LinkCatalog";
    public JetBoolean transferStyle;			// = "TransferStyle";

	private JetMappingTable linkTargetCompCondition;
	private JetString linkDefTargetCompInst;

	public JetEnumeration HAlignment;     // = "HorizontalAlignment";
    public JetEnumeration VAlignment;     // = "VerticalAlignment"



    public JetNumber rotation;

	private JetString externalAccessKey;//            = "ExternalAccessKey";
	private JetString hrefLang;                             // = "HrefLang";
	private JetString longDesc;         //= "LongDesc";

	/**
	 * Holds -100 until one of the setEmbedImage methods stores an image type here.
	 */
	public int embedType = -100;

	/**
	 * Decodes the bytes with ImageLoader, which returns an array of the Image and an Integer type,
	 * and stores both in pictureName; arrays of 8 bytes or fewer, or null, are only logged and
	 * nothing is decoded.
	 */
	public void setEmbedImage(byte[] bytes)
	{
		// Example: a 6-byte array fails length>8 and goes straight to the error log, leaving
		// pictureName and embedType unchanged.
		if (bytes !=null && bytes.length>8)
		{
			try
			{
				Object[] returnObj = ImageLoader.loadImageFromBytes(bytes);
				pictureName.setEmbedImage((Image)returnObj[0]);
				// The assignment inside the argument updates the field and the property with the
				// same type value in one step.
				pictureName.setEmbedImageType(embedType = ((Integer)returnObj[1]).intValue());
				// A null image is still stored along with its type; the case is only logged.
				if (returnObj[0] == null)
				{
					JRLog.error(3,"Unkown exception on set embed image to Pictue");
				}
			}
			catch (IOException e)
			{
				// If loading throws, nothing is stored, so embedType keeps its previous value.
				JRLog.error(3,"Unkown exception on set embed image to Pictue, IOException",e);
			}
		}
		else
		{
			JRLog.error(3,"Exception on set embed image to Pictue, this byte array incorrect.");
		}
        // Runs after every branch, so Embed becomes true even when the bytes were rejected or
        // failed to load; later readers then take the embedded path.
        bEmbed.set(true);
	}

    /**
     * Stores an image that is already decoded, together with the caller's type, with no checks,
     * and turns Embed on.
     */
    public void setEmbedImage(Image image,int embedType)
    {
        pictureName.setEmbedImage(image);
        this.embedType = embedType;
        pictureName.setEmbedImageType(embedType);
        bEmbed.set(true);
    }



    /**
     * Returns bytes only when Embed is true and pictureName reports an embedded image, converting
     * with the stored image type; a null or empty conversion result both come back as null, so
     * callers need to test only for null.
     */
    public byte[] getEmbedImageBytes()
    {
    	if (bEmbed.booleanValue())
    	{
        	if (pictureName.isImageEmbed())
        	{
        		byte[] retVal = JetImgProperty.imageToByte((Image) pictureName.getObject(), pictureName.getImageType());
        		if (retVal != null && retVal.length != 0)
        		{
        			return retVal;
        		}
        		return null;
        	}
        	return null;
        }
    	return null;
	}

    /**
     * Makes the same two checks as getEmbedImageBytes but returns the Image object itself, without
     * converting it.
     */
    public Image getEmbedImage()
    {
    	if (bEmbed.booleanValue())
    	{
        	if (pictureName.isImageEmbed())
        	{
        		return (Image) pictureName.getObject();
        	}
        	return null;
        }
    	return null;
    }

	/**
	 * The order matters: initProperties creates the event properties before setPropertyChoice is
	 * called on them, and autosize must exist before initPictureProperties marks it transient.
	 */
	public JetRptPicture() {
        initProperties();
        autosize = new JetBoolean(this, "AutoSize", true);
        initPictureProperties();

        setObjectType(128);

        // One list fills the choice list of every one of the twelve event properties set below.
        eventFunctions.add("exit(popwin)");
        eventFunctions.add("firstPage()");
        eventFunctions.add("lastPage()");
        eventFunctions.add("nextPage()");
        eventFunctions.add("oneStepfilter(columns, operators, values, logics)");
        eventFunctions.add("oneStepSearch(value, isContent, colName, isUp, matchcase, isWordOnly)");
        eventFunctions.add("oneStepSort(columns, sorts)");
        eventFunctions.add("prevPage()");
        eventFunctions.add("redo()");
        eventFunctions.add("refresh()");
        eventFunctions.add("reset()");

        eventFunctions.add("saveRpt()");
        eventFunctions.add("saveRst()");
        eventFunctions.add("searchNext(isFindTxt)");

        eventFunctions.add("showExportExcelDlg()");
        eventFunctions.add("showExportHTMLDlg()");
        eventFunctions.add("showExportPDFDlg()");
        eventFunctions.add("showExportPSDlg()");
        eventFunctions.add("showExportRtfDlg()");
        eventFunctions.add("showExportTextDlg()");
        eventFunctions.add("showExportXmlDlg()");
        eventFunctions.add("showFilterPanel()");
        eventFunctions.add("showHelp()");
        eventFunctions.add("showNavibar()");
        eventFunctions.add("showPageSetupDlg()");
        eventFunctions.add("showPrintDialog()");
        eventFunctions.add("showSearchDlg()");
        eventFunctions.add("showSortPanel()");
        eventFunctions.add("showTOC()");
        eventFunctions.add("showUserPanel()");
        eventFunctions.add("undo()");
        eventFunctions.add("zoom(value)");

        onfocus.setPropertyChoice(eventFunctions);
        onblur.setPropertyChoice(eventFunctions);
        onclick.setPropertyChoice(eventFunctions);
        ondblclick.setPropertyChoice(eventFunctions);

        onmousedown.setPropertyChoice(eventFunctions);
        onmouseup.setPropertyChoice(eventFunctions);
        onmouseover.setPropertyChoice(eventFunctions);
        onmousemove.setPropertyChoice(eventFunctions);

        onmouseout.setPropertyChoice(eventFunctions);
        onkeypress.setPropertyChoice(eventFunctions);
        onkeydown.setPropertyChoice(eventFunctions);
        onkeyup.setPropertyChoice(eventFunctions);

    }

	/**
	 * Recomputed on each non-embedded getImage call, which is synchronized because it writes these
	 * instance fields.
	 */
	private String resourcePath;
	@Override
	public String getInstancePrefix()
	{
	    return "Image" ;
	}

	/**
	 * Set by getImage from the report's or data source's universe next to resourcePath; null when
	 * there is no universe.
	 */
	private String universeFileName = null;
	/**
	 * An embedded picture comes from getEmbedImage. Otherwise a name containing ":" skips the
	 * lookup and is resolved with an empty path. Any other name needs a resource path, taken from
	 * the owning report or, when there is none, from the data source. Example: "logo.png" with no
	 * report and no data source leaves the path as "" and returns null, while "C:/img/logo.png"
	 * goes straight to getResource("").
	 */
	public synchronized Image getImage()
	{
		if(bEmbed.get())
		{
			return getEmbedImage();
		}
		else{
			resourcePath="";
	        universeFileName = null;
	        // a name without ":" is resolved against the resource path
	        if (pictureName.get().indexOf(":")==-1)
	        {
		        JetRptReport report = JetRptReport.getReport(this);
		        // Because the declared type is already JetRptReport, this check only rules out a
		        // null report, which sends the lookup to the data source.
		        if (report instanceof JetRptReport)
		        {
		        	resourcePath = report.getResourcePath();
		        	if (report.getUniverse() != null)
		        	{
		        		universeFileName = report.getUniverse().getFullFileName();
		        	}
		        }
		        else
		        {
		            JetRptDataSource source = getRptDataSource();
		            if (source != null)
		            {
		            	resourcePath = source.getUniversePath();
		            	if (source.getUniverse() != null)
		            	{
		            		universeFileName = source.getUniverse().getFullFileName();
		            	}
		            }
		        }
		        // A name with no colon cannot be resolved without a path, so an empty or null path
		        // yields no image instead of a lookup.
		        if (resourcePath == null || resourcePath.length() == 0)
		        {
		        	return null;
		        }
	        }
			return (Image)pictureName.getResource(resourcePath);
		}
	}

    public String getPrefix() {
        return JResource.getMessage("Image");  //$NON-NLS-1$
    }

    /**
     * The base afterInit and the paragraph logic's special-property handling run only once,
     * guarded by bAfterInited. The DetailTargetFrame edit flag is recomputed on every call: 2 when
     * GotoDetail is on or was changed by others, and 0 otherwise.
     */
    public void afterInit()
    {
        if(!bAfterInited)
        {
        	super.afterInit();
        	ObjectLogicFactory.getParagraphLogic().handleSpecialProperty(this);
        	bAfterInited = true;
        }
        if (gotoDetail.isChangeByOther() || gotoDetail.booleanValue())
        {
    		detailTargetFrame.setEditFlag(2);
        }
        else
        {
        	detailTargetFrame.setEditFlag(0);
        }
    }

    /**
     * The picture counts as linkable exactly when its Link property is not empty.
     */
    public boolean isLinkable()
    {
        return !link.isEmpty();
    }

    public JetLink getLinkProperty()
    {
         return link;
    }


    /**
     * Static, so all instances share one name-to-index map, built once on first use.
     */
    private static HashMap indecialMap = null;

    /**
     * Returns the map from property name to property index.
     * @return
     */
    public HashMap getIndecialMap() {
    	// New names are numbered from the superclass map's size upward, so they follow the
    	// inherited indexes. Example: with 40 inherited entries, LinkCatalog gets 40, Disabled 41
    	// and Rotation 42. The order of the puts fixes every index, so inserting a name moves
    	// every later one.
    	if(indecialMap == null)
    	{
    		// The second null check inside the lock stops a thread that was waiting on the lock
    		// from building the map again.
    		synchronized(getClass())
    		{
    			if (indecialMap == null)
    			{
    				HashMap blTmp = new HashMap();
   		            HashMap appcmap = super.getIndecialMap();
    		        blTmp.putAll(appcmap);
    		        int i = appcmap.size();
		            blTmp.put("LinkCatalog", i++);  //$NON-NLS-1$
		            blTmp.put("Disabled", i++);		// = "Disabled";  //$NON-NLS-1$
		            blTmp.put("Rotation", i++);  //$NON-NLS-1$
		            blTmp.put("ColumnNumber", i++);  //$NON-NLS-1$
		            blTmp.put("TabIndex", i++);  //$NON-NLS-1$

		            blTmp.put("JoinOP", i++);	// = "JoinOP";
		            blTmp.put("BLMasterJoin", i++);
		            blTmp.put("TransferStyle", i++);
		            blTmp.put("onmouseover", i++); 	// = "onmouseover";

		            blTmp.put("DetailTargetComponent", i++);
		            blTmp.put("MasterJoin", i++);
		            blTmp.put("DetailReport", i++);
		            blTmp.put("Link", i++);

		            blTmp.put("onkeyup", i++);		// = "onkeyup";
		            blTmp.put("AutoSize", i++);
		            blTmp.put("onmouseout", i++); 	// = "onmouseout";

		            blTmp.put("BLDetailJoin", i++);
		            blTmp.put("DetailJoin", i++);

		            blTmp.put("LongDesc", i++);
		            blTmp.put("HrefLang", i++);    // = "HrefLang";
		            blTmp.put("Embed", i++);

		            blTmp.put("MasterCols", i++);  //$NON-NLS-1$
		            blTmp.put("onmouseup", i++); 	// = "onmouseup";


		            blTmp.put("Title", i++);		// = "Title";
		            blTmp.put("onmousemove", i++); 	// = "onmousemove";

		            blTmp.put("LinkTargetComponent", i++);        //"LinkTargetComponent";

		            blTmp.put("GotoDetail", i++);
		            blTmp.put("ExternalAccessKey", i++);

		            blTmp.put("ID", i++);
		            blTmp.put("LinkURLTargetFrame", i++);  //$NON-NLS-1$
		            blTmp.put("SameEncode", i++);		// = "SameEncode";
		            blTmp.put("PopUpNewWindow", i++);  //$NON-NLS-1$
		            blTmp.put("ScalingMode", i++);  //$NON-NLS-1$
		            blTmp.put("PictureNameOut", i++);  //$NON-NLS-1$
		            blTmp.put("MaxScalingRatio", i++);  //$NON-NLS-1$
		            blTmp.put("DetailCols", i++);
		            blTmp.put("PictureName", i++);  //$NON-NLS-1$
		            blTmp.put("onkeypress", i++); 	// = "onkeypress";

		            blTmp.put("ondblclick", i++);	// = "ondblclick";
		            blTmp.put("Name", i++);
		            blTmp.put("onblur", i++);  //$NON-NLS-1$
		            blTmp.put("RowNumber", i++);  //$NON-NLS-1$
		            blTmp.put("ParaValueInMaster", i++);
		            blTmp.put("Operators", i++); 		// = "Operators";

		            blTmp.put("onclick", i++);		// = "onclick";

		            blTmp.put("HorizontalAlignment", i++);         // = "HorizontalAlignment";
		            blTmp.put("ParaInDetail", i++);

		            blTmp.put("onkeydown", i++);	// = "onkeydown";
		            blTmp.put("onmousedown", i++); 	// = "onmousedown";

		            blTmp.put("Value", i++);		// = "Value";
		            blTmp.put("VerticalAlignment", i++);         // = "VerticalAlignment";

		            blTmp.put("BLMasterCols", i++);
		            blTmp.put("onfocus", i++);		// = "onfocus";

		            blTmp.put("Alt", i++);

		            blTmp.put("BLDetailCols", i++);
		            blTmp.put("Logics", i++);

		            // Image0 through Image7 take eight consecutive indexes, matching the eight
		            // JetBytes properties.
		            blTmp.put("Image0", i++);
		            blTmp.put("Image1", i++);
		            blTmp.put("Image2", i++);
		            blTmp.put("Image3", i++);
		            blTmp.put("Image4", i++);
		            blTmp.put("Image5", i++);
		            blTmp.put("Image6", i++);
		            blTmp.put("Image7", i++);

		            blTmp.put("CusTargetFrame", i++);
		            blTmp.put("DetailTargetFrame", i++);

		            blTmp.put("LogicColumn", i++);
		            // Integer.valueOf gives the same Integer key type that the autoboxed i++
		            // values above produce.
		            blTmp.put("LinkTargetCompCondition", Integer.valueOf(i++));
		            blTmp.put("LinkDefTargetCompInst", Integer.valueOf(i++));
		            indecialMap = blTmp;
    			}
    		}
    	}
        return indecialMap;
    }

    //Creates the properties and sets their defaults and editors
    private void initProperties() {
        // ColumnNumber and RowNumber default to 0, the cell position used outside Excel.
        columnNumber = new JetNumber(this, "ColumnNumber", 0);  //$NON-NLS-1$
        rowNumber = new JetNumber(this, "RowNumber", 0);  //$NON-NLS-1$

        detailRpt = new JetString(this,"DetailReport");// = "DetailReport";

        detailJoin = new JetString(this,"DetailJoin");// = "DetailJoin";

        joinOp = new JetString(this,"JoinOP");// = "JoinOP";

        masterJoin = new JetColumnName(this, "MasterJoin");   // = "MasterJoin";

        detailCols = new JetVector(this,"DetailCols"); // = "DetailCols";
        ops = new JetVector(this,"Operators"); // = "Operators";

        masterCols = new JetColumnVector(this, "MasterCols");// = "MasterCols";

        logics = new JetVector(this, "Logics");

        sameEnc = new JetBoolean(this, "SameEncode", true);          // = "SameEncode";
        paraInDetail = new JetVector(this, "ParaInDetail");  // = "ParaInDetail";
        paraValInMaster = new JetColumnVector(this, "ParaValueInMaster");// = "ParaValueInMaster";

        // Only the array is allocated here; the loop near the end fills it from index 7 down to 0.
        image = new JetBytes[8];
        bEmbed = new JetBoolean(this,"Embed",false);             // = "Embed";
        picNameOut = new JetImgProperty(this, "PictureNameOut");     // = "PictureNameOut";

        id = new JetString(this, "ID");    // = "ID";
        name = new JetString(this, "Name");       	// = "Name";
        value = new JetString(this,"Value");		// = "Value";
        disabled = new JetBoolean(this,"Disabled");		// = "Disabled";
        title = new JetString(this,"Title");			// = "Title";
        tabindex = new JetNumber(this, "TabIndex");       // = "TabIndex";

        onfocus = new JetString(this,"onfocus"); 	// = "onfocus";
        onblur = new JetString(this,"onblur"); 		// = "onblur";
        onclick = new JetString(this,"onclick");		// = "onclick";
        ondblclick = new JetString(this,"ondblclick");	// = "ondblclick";
        onmousedown = new JetString(this,"onmousedown");	// = "onmousedown";
        onmouseup = new JetString(this,"onmouseup"); 	// = "onmouseup";
        onmouseover = new JetString(this,"onmouseover"); 	// = "onmouseover";
        onmousemove = new JetString(this,"onmousemove"); 	// = "onmousemove";
        onmouseout = new JetString(this,"onmouseout"); 	// = "onmouseout";
        onkeypress = new JetString(this,"onkeypress"); 	// = "onkeypress";
        onkeydown = new JetString(this,"onkeydown"); 	 	// = "onkeydown";
        onkeyup = new JetString(this,"onkeyup");		// = "onkeyup";

        // MaxScalingRatio starts at -1.
        maxScalingRatio =new JetDoubleNumber(this,"MaxScalingRatio",-1);
        scalingMode = new JetEnumeration(this,"ScalingMode",86);


        blDetailJoin = new JetBLColumnName(this, "BLDetailJoin"); 	// = "BLDetailJoin";
        blMasterJoin = new JetBLColumnName(this, "BLMasterJoin");                // = "BLMasterJoin";

        blDetailCols = new JetBLColumnVector(this, "BLDetailCols"); 	// = "BLDetailCols";
        blMasterCols = new JetBLColumnVector(this, "BLMasterCols");      		// = "BLMasterCols";

        linkTargetCompInst = new JetVector(this, "LinkTargetComponent");        //"LinkTargetComponent";

        detailTargetCompInst = new JetVector(this, "DetailTargetComponent");       //"DetailTargetComponent"
        popUpNewWindow = new JetEnumeration(this, "PopUpNewWindow",79);//"PopUpNewWindow"
        // GotoDetail defaults to true, so afterInit sets DetailTargetFrame's edit flag to 2 unless
        // the value is changed.
        gotoDetail = new JetBoolean(this,"GotoDetail", true);         //"GotoDetail";

        detailTargetFrame = new JetStringList(this, "DetailTargetFrame"); //= "DetailTargetFrame"
        link = new JetLink(this, "Link"); // = "Link";

        linkURLTargetFrame = new JetEnumeration(this,"LinkURLTargetFrame",65);     // = "LinkURLTargetFrame";

        cusTargetFrame = new JetString(this,"CusTargetFrame");	// = "CusTargetFrame";

        linkCatalog = new JetString(this,"LinkCatalog");  				// = "LinkCatalog";
		transferStyle = new JetBoolean(this,"TransferStyle");			// = "TransferStyle"

		HAlignment = new JetEnumeration(this, "HorizontalAlignment",3);         // = "HorizontalAlignment";
		VAlignment = new JetEnumeration(this, "VerticalAlignment",6);         // = "VerticalAlignment";

		rotation=new JetNumber(this,"Rotation",0);               // = "Rotation";

		externalAccessKey = new JetString(this,"ExternalAccessKey");        // = "ExternalAccessKey";
		hrefLang = new JetString(this,"HrefLang");                             // = "HrefLang";
		longDesc = new JetString(this,"LongDesc");         //= "LongDesc";

        // Each slot gets its own property named "Image" plus its index, matching the Image0 to
        // Image7 entries in getIndecialMap.
        for(int i = image.length - 1; i >= 0; i--) {
            image[i] = new JetBytes(this,"Image"+ i);
        }


        // Makes IMAGE_STL the default and makes sure the style list contains it: a fresh one-item
        // list when there is none, otherwise IMAGE_STL is put at the front if missing; an entry
        // already present keeps its place.
        style.setDefault(IMAGE_STL);
		if (style.getList() == null)
		{
			Vector styles = new Vector();
			styles.add(IMAGE_STL);
			style.setList(styles);
		}
		else if (!style.getList().contains(IMAGE_STL))
		{
			style.getList().insertElementAt(IMAGE_STL, 0);
		}

        // Defaults set after all properties exist: scaling mode FITCUSTOM (4), horizontal
        // alignment 0 and vertical alignment 1.
        linkURLTargetFrame.set(new Integer(0));
        popUpNewWindow.set(EnumerationConstant.POPUP_WINDOW[0]);
        scalingMode.set(new Integer(SCALINGMODE_FITCUSTOM));
        HAlignment.set(new Integer(0));
        VAlignment.set(new Integer(1));
        // The Excel cell position cannot be changed by others.
        columnNumber.setCanChangeByOthers(false);
        rowNumber.setCanChangeByOthers(false);


        detailRpt.setEditorType(JetProperty.DETAIL_REPORT_EDITOR);

        onfocus.setEditorType(JetProperty.COMBO_EDITOR);
        onblur.setEditorType(JetProperty.COMBO_EDITOR);
        onclick.setEditorType(JetProperty.COMBO_EDITOR);
        ondblclick.setEditorType(JetProperty.COMBO_EDITOR);

        onmousedown.setEditorType(JetProperty.COMBO_EDITOR);
        onmouseup.setEditorType(JetProperty.COMBO_EDITOR);
        onmouseover.setEditorType(JetProperty.COMBO_EDITOR);
        onmousemove.setEditorType(JetProperty.COMBO_EDITOR);

        onmouseout.setEditorType(JetProperty.COMBO_EDITOR);
        onkeypress.setEditorType(JetProperty.COMBO_EDITOR);
        onkeydown.setEditorType(JetProperty.COMBO_EDITOR);
        onkeyup.setEditorType(JetProperty.COMBO_EDITOR);

        // Five frame targets, with "" first; the property defaults to "_self" and is locked
        // against changes by others, BL and format.
        Vector popwin = new Vector();
		popwin.add("");
		popwin.add("_self");
		popwin.add("_top");
		popwin.add("_blank");
		popwin.add("_parent");
		detailTargetFrame.setList(popwin);
		detailTargetFrame.setCanChangeByOthers(false);
		detailTargetFrame.setCanChangeByBL(false);
		detailTargetFrame.setCanChangeByFmtt(false);
		detailTargetFrame.set("_self");

		// "LogicColumn" offers the choices 1 and 2
		logicColumn = new JetNumber(this,"LogicColumn",1);
		// A choice editor over the values added next, so only "1" or "2" can be picked.
		logicColumn.setEditorType(JetNumber.CHOICE_EDITOR);
		Vector tmp = new Vector();
		tmp.add("1");
		tmp.add("2");
		logicColumn.setPropertyChoice(tmp);
		logicColumn.setCanChangeByBL(false);
		logicColumn.setCanChangeByFmtt(false);
		logicColumn.setCanChangeByOthers(false);

		// Its mapping hash is read by getSubLinkContainers, which looks up condition lists under
		// position strings "0", "1" and so on.
		linkTargetCompCondition=new JetMappingTable(this,"LinkTargetCompCondition");
		// Read by getDefaultTargetCompInst and reset to "" by clearLinkToReportRelative.
		linkDefTargetCompInst=new JetString(this,"LinkDefTargetCompInst");
    }

    //Creates the picture and alt properties and sets the default size
    private void initPictureProperties() {

		pictureName = new JetImgProperty(this,"PictureName");
		alt = new JetString(this,"Alt");


		// A new picture starts 30 by 30, passed through convertSize before being stored as a unit
		// value.
		width.setUnitValue(convertSize(30));
        height.setUnitValue(convertSize(30));
        autosize.setTransient(true);

        // Position and size may be changed by others, unlike the Excel cell position locked in
        // initProperties.
        x.setCanChangeByOthers(true);
        y.setCanChangeByOthers(true);
        width.setCanChangeByOthers(true);
        height.setCanChangeByOthers(true);
    }

    private static HashVector propGrpsDesc = null;
    /**
     * Returns null for a non-editable picture even when the cache exists. Otherwise it builds a
     * static cache once from a duplicate of the superclass groups, adds to the Others, Excel, CSS
     * and Accessibility groups, adds PictureProperty, Event and TOC groups, and drops Color. It
     * relies on the superclass providing Others, Excel, CSS and Accessibility, since their lists
     * are used without a null check.
     */
    public HashVector getPropGrpsDesc() {
        if (!bEditable)
        	return null;
    	if (propGrpsDesc != null )
    		return propGrpsDesc;
    	// Working on a duplicate keeps the additions below out of the superclass's own
    	// description.
    	propGrpsDesc = duplicatePropGrpsDesc(super.getPropGrpsDesc());
    	if (propGrpsDesc == null)
    		propGrpsDesc = new HashVector();
    	//others
    	String key = "Others";//$NON-NLS-1$
    	List vec = (List) propGrpsDesc.get(key);
    	vec.add("GotoDetail");//$NON-NLS-1$
    	vec.add("DetailTargetFrame");//$NON-NLS-1$
    	vec.add("Link");//$NON-NLS-1$
    	vec.add("TransferStyle");//$NON-NLS-1$
    	vec.add("DetailReport");//$NON-NLS-1$

    	vec.add("VerticalAlignment");//$NON-NLS-1$
        vec.add("HorizontalAlignment");//$NON-NLS-1$
        // Removes ExportToCSV from the Others group if it is present.
        vec.remove("ExportToCSV");

        vec.add("LogicColumn");//$NON-NLS-1$
		key = "Excel";//$NON-NLS-1$
		vec = (List) propGrpsDesc.get(key);
		vec.add("ColumnNumber");//$NON-NLS-1$
		vec.add("RowNumber");//$NON-NLS-1$
		key = "CSS";
		vec = (List) propGrpsDesc.get(key);
		vec.add("ID");
		key = "PictureProperty";
		// PictureProperty, Event and TOC get new lists, so any same-named group from the
		// superclass is replaced, not extended.
		vec = new Vector();
		propGrpsDesc.put(key, vec);
		vec.add("MaxScalingRatio");//$NON-NLS-1$
		vec.add("ScalingMode");//$NON-NLS-1$
		vec.add("Rotation");//$NON-NLS-1$
		vec.add("PictureName");//$NON-NLS-1$
		vec.add("Alt");
		vec.add("Name");
		vec.add("Value");
		vec.add("Disabled");
		vec.add("Title");
		vec.add("TabIndex");

		key = "Event";//$NON-NLS-1$
		vec = new Vector(12);
		propGrpsDesc.put(key, vec);
		vec.add("onfocus");
		vec.add("onblur");
		vec.add("onclick");
		vec.add("ondblclick");

		vec.add("onmousedown");
		vec.add("onmouseup");
		vec.add("onmouseover");
		vec.add("onmousemove");

		vec.add("onmouseout");
		vec.add("onkeypress");
		vec.add("onkeydown");
		vec.add("onkeyup");

		key = "TOC";//$NON-NLS-1$
		vec = new Vector(2);
		propGrpsDesc.put(key, vec);
		vec.add("TOCAnchor");
		vec.add("AnchorDispValue");

		key = "Accessibility";//$NON-NLS-1$
		vec = (List) propGrpsDesc.get(key);
		vec.add("ExternalAccessKey");
		vec.add("HrefLang");
		vec.add("LongDesc");
		// Takes the Accessibility entry out and puts the same list back under the same key after
		// extending it.
		propGrpsDesc.remove(key);
		propGrpsDesc.put(key, vec);

		propGrpsDesc.remove("Color");
        return propGrpsDesc;

    }

    /**
     * Returns the Link property's parameter link list directly, so changes to it act on the link
     * itself.
     */
    public List getParameterLinks()
    {
    	return link.getLink().links;
    }

    /**
     * Builds one container per LinkTargetComponent entry, giving it that entry's ";"-separated
     * target names and the conditions stored under its position. Example: entries ["A;B", "C"]
     * with conditions {"0": [c1], "1": none} give two containers, the first with targets A and B
     * and one sub link, the second with target C and no sub links.
     */
    public List getSubLinkContainers()
    {
    	List nameList = linkTargetCompInst.get();
		Map conditionMap = linkTargetCompCondition.getMappingHash();
		List subLinkContainerList = new Vector();
		for (int i = 0; i < nameList.size(); i ++)
		{
			JetRptSubLinkContainer container = new JetRptSubLinkContainer();
			container.setEditable();
			addTargetComponentNames(container, (String)nameList.get(i));
			// The key is the position as a string, so the mapping table and the target list must
			// stay in the same order.
			addSubLinks(container, (List)conditionMap.get(String.valueOf(i)));
			subLinkContainerList.add(container);
		}
		return subLinkContainerList;
    }

    // Adds each ";"-separated target component instance name to the container
    private void addTargetComponentNames(JetRptSubLinkContainer container, String nameList)
    {
    	String[] names = JStringToolKit.splitString(nameList, String.valueOf(";"));
		for (int i = 0; i < names.length; i ++)
		{
			container.addTargetComponetInstName(names[i]);
		}
    }

    // Adds a sub link to the container for each non-blank condition
    private void addSubLinks(JetRptSubLinkContainer container, List conditionList)
    {
    	// A position with no condition list gets a container with no sub links.
    	if (conditionList == null)
    	{
    		return;
    	}
    	Iterator iter = (conditionList).listIterator();
		while (iter.hasNext())
		{
			String condition = (String)iter.next();
			// Null or whitespace-only conditions are skipped, so no empty sub links are added.
			if (condition == null || (condition.trim().length() == 0))
			{
				continue;
			}
			// LinkPar parses the condition into BL and plain column names on each side and an
			// operator index, which picks the operator text from DbValueComparer.strOper.
			LinkPar tmpLinkPar = new LinkPar(condition);
			JetRptSubLink subLink = new JetRptSubLink();
			subLink.blMainColumn.set(tmpLinkPar.blLeft);
			subLink.blSubColumn.set(tmpLinkPar.blRight);
			subLink.mainColumn.set(tmpLinkPar.left);
			subLink.subColumn.set(tmpLinkPar.right);
			subLink.operator.set(DbValueComparer.strOper[tmpLinkPar.oper]);
			container.add(subLink);
		}
    }

    public String getDefaultTargetCompInst()
    {
		return linkDefTargetCompInst.get();
    }

    /**
     * The Link value is cleared only when its link type is 0; the target conditions, target list
     * and default target are cleared on every call.
     */
    public void clearLinkToReportRelative()
    {
    	if (link.getLinkType() == 0)
        {
    		link.set("");
        }
    	linkTargetCompCondition.clearMapping();
    	linkTargetCompInst.clear();
    	linkDefTargetCompInst.set("");
    }
}
