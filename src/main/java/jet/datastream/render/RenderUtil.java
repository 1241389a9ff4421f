package jet.datastream.render;

import guitools.toolkit.Unit;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;

import jet.datastream.JRObjectResult;
import jet.export.util.ImageTool;
import jet.log.JRLogger;

/**
* <em>RenderUtil</em> collects helpers which read property
* values easily in the rendering phase of the datastream module.
*/
public class RenderUtil {
	
	public static final JRLogger logger = JRLogger.getLogger(RenderUtil.class);
	
	/**
	 * Get property's value from Object.
	 * It compose with getPropertyByName(name).getObject();
	 * @param result
	 * @param name
	 * @return
	 */
	public static Object getPropertyByName(JRObjectResult result, String name){
		return result.getPropertyByName(name).getObject();
	}
	
	public static int getIntPropertyByName(JRObjectResult result, String name){
		// The value must be a Number, and a null value throws NullPointerException when unboxed.
		Number num = (Number)getPropertyByName(result, name);
		return num.intValue();
	}

	public static String getStringPropertyByName(JRObjectResult result, String name){
		String value = (String)getPropertyByName(result, name);
		// Leading and trailing whitespace is stripped, and a null value throws
		// NullPointerException.
		return value.trim();
	}
	
	public static boolean getBooleanPropertyByName(JRObjectResult result, String name){
		Boolean value = (Boolean)getPropertyByName(result, name);
		return value.booleanValue();
	}
	
	public static Color getColorPropertyByName(JRObjectResult result, String name){
		return (Color)getPropertyByName(result, name);
	}
	
	/**
	 * Parse original alignment(which attained by getting property "HAlignment" and "VAlignment") to
	 * valid bingding value
	 * @param horizontalAlignment
	 * @param verticalAlignment
	 * @return
	 */
	public static int parseAlignment(int horizontalAlignment, int verticalAlignment) {

		int _aligment;

		// Horizontal 0 to 3 and vertical 0 to 2 map to codes 1 to 12, so (1, 2) gives 9. Any other
		// pair falls back to 5, the same code as (2, 0).
		if (horizontalAlignment == 0 && verticalAlignment == 1)
			_aligment = 1;
		else if (horizontalAlignment == 0 && verticalAlignment == 0)
			_aligment = 4;
		else if (horizontalAlignment == 0 && verticalAlignment == 2)
			_aligment = 7;
		else if (horizontalAlignment == 1 && verticalAlignment == 1)
			_aligment = 3;
		else if (horizontalAlignment == 1 && verticalAlignment == 0)
			_aligment = 6;
		else if (horizontalAlignment == 1 && verticalAlignment == 2)
			_aligment = 9;
		else if (horizontalAlignment == 2 && verticalAlignment == 1)
			_aligment = 2;
		else if (horizontalAlignment == 2 && verticalAlignment == 0)
			_aligment = 5;
		else if (horizontalAlignment == 2 && verticalAlignment == 2)
			_aligment = 8;
		else if (horizontalAlignment == 3 && verticalAlignment == 1)
			_aligment = 10;
		else if (horizontalAlignment == 3 && verticalAlignment == 0)
			_aligment = 11;
		else if (horizontalAlignment == 3 && verticalAlignment == 2)
			_aligment = 12;
		else
			_aligment = 5; // default

		return _aligment;
	}
	
	/**
	 * Calculates the image's width and height from its scaling size,
	 * clipped to the set size and to the given width and height.
	 * <br>NOTE:WIDTH or HEIGHT value is equal to -1, indicate that isn't clip.
	 * 
	 * @param setWidth MainImage set width.
	 * @param setHeight MainImage set height.
	 * @param width
	 * @param height
	 * @param image
	 * @param ratioCutTemp
	 * @param resolutionTemp
	 * @return
	 */
	public static int[] getClipScaleRect(int setWidth, int setHeight,int width, int height,
			Image image, int ratioCutTemp, float resolutionTemp){

		// A null image yields null rather than a size, so callers must check for it.
		if ( image == null )
			return null;

		int[] rect = new int[2];
		int storeRes = Unit.getResolution();
		float ratioRes = ImageTool.getResolutionRatio(storeRes);

		int outputWidth = image.getWidth(null);
		int outputHeight = image.getHeight(null);

		// The pixel size is converted to units at the store resolution divided by the resolution
		// ratio, truncated to an int.
		Dimension d = ImageTool.getScalingSize(setWidth, setHeight, Unit
				.convertPixelToUnit(outputWidth, (int) (storeRes / ratioRes)), Unit
				.convertPixelToUnit(outputHeight, (int) (storeRes / ratioRes)),ratioCutTemp, resolutionTemp);
		
		int clipW = d.width;
		int clipH = d.height;
		
		// The set size always clips. The given width and height clip only when they are not -1.
		if ( clipW > setWidth ) {
			clipW = setWidth;
		}
		// check for height/width of image is larger than the control
		if ( clipW > width && width != -1 )
			clipW = width;

		if ( clipH > setHeight ) {
			clipH = setHeight;
		}
		if ( clipH > height && height != -1 )
			clipH = height;

		rect[0] = clipW;
		rect[1] = clipH;
		
		return rect;
	}

	private static boolean isFrameObjectType(JRObjectResult obj) {
		boolean isType = false;
		int type = obj.getObjectType();

		if (type == 65541 || type == 65540) {
			isType = true;
		}
		return isType;
	}
}
