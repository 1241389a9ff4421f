/*
 * Holds one condition together with the format values that apply while it holds: text style flags,
 * two colors, four border styles, and font face and size. The condition is a JetFilterExpression
 * kept among this object's own children. getIExpression converts it, using the data set of the
 * parent JetRptConditionalFormatList when there is one, and setIExpression swaps it.
 * getConditionExpression renders it as formula text, and the other getters render the format
 * values as text or plain values.
 */
package jet.report.conditionalFormatting;

import java.awt.Color;
import java.util.Vector;

import jet.controls.JetBoolean;
import jet.controls.JetColor;
import jet.controls.JetContainable;
import jet.controls.JetFont;
import jet.controls.JetObject;
import jet.controls.JetProperty;
import jet.controls.JetUnitNumber;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.ExpressionToolKit;
import jet.dataengine.api.expression.IExpression;
import jet.report.JetRptBorderStyle;
import jet.report.JetRptObject;
import jet.report.filter.JetFilterExpression;
import jet.reportLogic.objectLogic.JetFilterExpressionFactory;
import jet.reportLogic.objectLogic.JetFilterExpressionToolKit;

/**
 * One condition of a conditional format list and the property values that apply while it
 * holds. The condition is kept as a filter child; the values have the names of the
 * properties of the formatted object.
 */
public class JetRptConditionalFormat extends JetRptObject implements JetContainable {

    /**
     * Own children, which hold the condition; add and remove keep each child's parent link in step
     * with this vector.
     */
    Vector children = new Vector(1);

    public JetBoolean underline;
    public JetBoolean italic;
    public JetBoolean bold;
    public JetColor background;
    public JetColor foreground;
    public JetRptBorderStyle topLine;
    public JetRptBorderStyle bottomLine;
    public JetRptBorderStyle leftLine;
    public JetRptBorderStyle rightLine;
    public JetFont fontFace;
    public JetUnitNumber fontSize;

    public JetRptConditionalFormat() {
        underline = new JetBoolean(this, "Underline", false);
        italic = new JetBoolean(this, "Italic", false);
        bold = new JetBoolean(this, "Bold", false);
        // Background has no default color (null, with the extra true argument), while foreground
        // defaults to black; borders, font face and size take their property defaults.
        background = new JetColor(this, "Background", null, true);
        foreground = new JetColor(this, "Foreground", Color.black);
        topLine = new JetRptBorderStyle(this, "TopLine");
        bottomLine = new JetRptBorderStyle(this, "BottomLine");
        leftLine = new JetRptBorderStyle(this, "LeftLine");
        rightLine = new JetRptBorderStyle(this, "RightLine");
        fontFace = new JetFont(this, "FontFace");
        fontSize = new JetUnitNumber(this, "FontSize");
    }

    public String getInstancePrefix() {
        return "ConditionalFormat";
    }

    /** The format's property of the name, null when it has none. */
    public JetProperty getPropertyByName(String name) {
        return nameToProperty(name);
    }

    /**
     * Returns the first JetFilterExpression child, so if more than one is present only the first
     * counts as the condition.
     */
    private JetFilterExpression getCondition() {
        for (int i = 0; i < children.size(); i++) {
            if (children.elementAt(i) instanceof JetFilterExpression)
                return (JetFilterExpression) children.elementAt(i);
        }
        return null;
    }

    /**
     * The condition.
     * @param withDataSet resolve its names against the data set of the formatted object
     */
    public IExpression getIExpression(boolean withDataSet) throws ConditionException {
        JetFilterExpression jfe = getCondition();
        if (jfe == null)
            return null;
        // With withDataSet, the parent is cast to JetRptConditionalFormatList. With no parent, or
        // a list without a data set, it falls back to the plain conversion below.
        if (withDataSet) {
            JetRptConditionalFormatList list = (JetRptConditionalFormatList) getParent();
            if (list != null && list.getDataSet() != null)
                return JetFilterExpressionToolKit.convertToIExpression(list.getDataSet(), jfe);
        }
        return JetFilterExpressionToolKit.convertToIExpression(jfe);
    }

    /** Replaces the condition. */
    public void setIExpression(IExpression ie) throws ConditionException {
        // The current condition is removed before the new one is added; a null expression only
        // removes it.
        JetFilterExpression old = getCondition();
        if (old != null)
            remove(old);
        if (ie != null)
            add(JetFilterExpressionFactory.createFromIExression(ie));
    }

    /** The condition in the formula language, as the formula built for the object tests it. */
    public String getConditionExpression(ConditionalFormatable object) {
        // No condition gives "true", so the format always applies. A condition that fails to
        // convert gives "false", so the format never applies instead of the exception escaping.
        try {
            IExpression ie = getIExpression(true);
            return ie == null ? "true" : ExpressionToolKit.Expression2String(ie);
        } catch (ConditionException e) {
            return "false";
        }
    }

    public String getTopBorder() {
        return topLine.toString();
    }

    public String getBottomBorder() {
        return bottomLine.toString();
    }

    public String getLeftBorder() {
        return leftLine.toString();
    }

    public String getRightBorder() {
        return rightLine.toString();
    }

    public String getFontFace() {
        return fontFace.toString();
    }

    public int getFontSize() {
        return fontSize.getUnit();
    }

    public boolean isBold() {
        return bold.get();
    }

    public boolean isItalic() {
        return italic.get();
    }

    public boolean isUnderline() {
        return underline.get();
    }

    /**
     * Colors are rendered with toUnitString, unlike the borders and font face, which use toString.
     */
    public String getFontColor() {
        return foreground.toUnitString();
    }

    public String getBgColor() {
        return background.toUnitString();
    }

    /**
     * A child held by another container is first detached from it. A child already here is left in
     * place and returned, so adding it twice keeps a single entry.
     */
    public JetObject add(JetObject child) {
        if (!children.contains(child)) {
            JetContainable parent = child.getParent();
            if (parent != null)
                parent.remove(child);
            children.addElement(child);
            child.setParent(this);
        }
        return child;
    }

    /**
     * beforeRemoved runs while the child still has this object as its parent; a child not held
     * here gives null and changes nothing.
     */
    public JetObject remove(JetObject child) {
        if (children.contains(child)) {
            child.beforeRemoved();
            child.setParent(null);
            children.removeElement(child);
            return child;
        }
        return null;
    }

    /**
     * Does nothing, so broadcasts are not passed on to the children.
     */
    public void broadcast(JetObject root, int type) {
    }

    public Vector getChildren() {
        return children;
    }
}
