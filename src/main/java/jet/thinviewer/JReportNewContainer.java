/*
 * Copies the frame settings of a result object into the fields that describe the frame, after the
 * container has taken the object's own properties. Each setting is read by its property name, such
 * as "FrameColor" or "FrameShadowWidth".
 */
package jet.thinviewer;

import java.awt.Color;

import jet.datastream.JRObjectResult;
import jet.export.util.CCUtil;
import jet.util.PropertySetable;

/**
 * A container component with a frame ("DrawFrame" and the frame
 * properties), drawn over its children.
 */
public class JReportNewContainer extends JReportContainer {

    protected boolean drawFrame;
    protected Color frameColor = Color.black;
    protected int frameThickness = 1;
    protected int frameMode;
    protected int frameStyle;
    protected boolean frameShadow;
    protected int frameShadowWidth;

    public void setProperty(PropertySetable ps) {
        super.setProperty(ps);
        // Only a JRObjectResult carries the named frame properties; any other object leaves every
        // frame field as it was before.
        if (!(ps instanceof JRObjectResult))
            return;
        JRObjectResult r = (JRObjectResult) ps;
        drawFrame = CCUtil.getBooleanPropertyByName(r, "DrawFrame");
        Color c = CCUtil.getColorPropertyByName(r, "FrameColor");
        // A missing colour keeps the colour already held, black unless an earlier call set
        // another.
        if (c != null)
            frameColor = c;
        // The thickness is at least 1: a stored 0 or -2 becomes 1.
        frameThickness = Math.max(1, CCUtil.getIntPropertyByName(r, "FrameThickness"));
        frameMode = CCUtil.getIntPropertyByName(r, "FrameMode");
        frameStyle = CCUtil.getIntPropertyByName(r, "FrameStyle");
        frameShadow = CCUtil.getBooleanPropertyByName(r, "FrameShadow");
        frameShadowWidth = CCUtil.getIntPropertyByName(r, "FrameShadowWidth");
    }
}
