/*
 * Builds a report data container from an LCConfiguration and decides whether its content counts as
 * empty. The configuration constructor copies a show flag, the data set, background, size and
 * four-sided border, margin, padding and color values into inherited properties. isEmpty walks the
 * children and calls paragraphInfo on each paragraph to count the button and check-box renderers
 * inside it. It returns true only when the paragraphs together hold exactly the three expected
 * controls and paragraphInfo flags nothing.
 */
package jet.report.lc;

import java.awt.Color;
import java.util.Iterator;
import java.util.List;

import jet.controls.JetBoolean;
import jet.lc.LCConfiguration;
import jet.report.JRObjectTemplate;
import jet.report.JetRptDataContainer;
import jet.report.mode.common.RptRenderer;
import jet.report.mode.renderer.JetRptButtonRender;
import jet.report.mode.renderer.JetRptChkBoxRender;
import jet.report.paragraph.build.JetRptParaReplaceElement;
import jet.report.paragraph.build.JetRptParagraph;

public class JetRptConfig extends JetRptDataContainer {
    /**
     * Property named "DefaultShow", false by default; the no-argument constructor disables all its
     * change-bys.
     */
    private JetBoolean defaultShowFlag = new JetBoolean(this, "DefaultShow", false);

    public JetRptConfig() {
        this.defaultShowFlag.enableAllChangeBys(false);
    }

    /**
     * this() runs first, so the flag's change-bys are already disabled before setEditable runs and
     * the values are copied; width comes from the unit argument, while height comes from the
     * configuration.
     */
    public JetRptConfig(LCConfiguration configuration, int unit) {
        this();
        setEditable();
        this.defaultShowFlag.set(configuration.isDefaultShowed());
        this.dataInherit.set(false);
        this.dataSet.setObject(configuration.getUsedDataSet());
        this.backColor.set(configuration.getBackground());
        this.height.setUnitValue(configuration.getHeightInUnit());
        this.width.setUnitValue(unit);
        this.Class.set(configuration.getEleClass());
        // Each array from the configuration is read by index in top, right, bottom, left order.
        int[] styles = configuration.getBorderStyles();
        // Each array needs at least four entries; a shorter one throws
        // ArrayIndexOutOfBoundsException, and fields later in the constructor keep their defaults.
        this.top.set(new Integer(styles[0]));
        this.right.set(new Integer(styles[1]));
        this.bottom.set(new Integer(styles[2]));
        this.left.set(new Integer(styles[3]));
        int[] widths = configuration.getBorderWidthsInUnit();
        this.topBorderWidth.setUnitValue(widths[0]);
        this.rightBorderWidth.setUnitValue(widths[1]);
        this.bottomBorderWidth.setUnitValue(widths[2]);
        this.leftBorderWidth.setUnitValue(widths[3]);
        int[] margins = configuration.getMarginsInUnit();
        this.topMargin.setUnitValue(margins[0]);
        this.rightMargin.setUnitValue(margins[1]);
        this.bottomMargin.setUnitValue(margins[2]);
        this.leftMargin.setUnitValue(margins[3]);
        int[] paddings = configuration.getPaddingsInUnit();
        this.topPadding.setUnitValue(paddings[0]);
        this.rightPadding.setUnitValue(paddings[1]);
        this.bottomPadding.setUnitValue(paddings[2]);
        this.leftPadding.setUnitValue(paddings[3]);
        Color[] colors = configuration.getBorderColors();
        this.topBorderColor.set(colors[0]);
        this.rightBorderColor.set(colors[1]);
        this.bottomBorderColor.set(colors[2]);
        this.leftBorderColor.set(colors[3]);
    }

    public int getObjectType() {
        return 2565;
    }

    /**
     * Example: one paragraph holding a specialId 1 button, a specialId 2 button and a specialId 1
     * check box totals 1, 1 and 1, so the result is true; a container with no children totals
     * zeros and returns false.
     */
    public boolean isEmpty() {
        boolean result = true;
        int buttonNum1 = 0;
        int buttonNum2 = 0;
        int chkBoxNum = 0;
        for (Object child : (List) getChildren()) {
            if (child instanceof JetRptParagraph) {
                Object[] info = paragraphInfo((JetRptParagraph) child);
                // info[0] is the paragraph's incorrect flag, so the first flagged paragraph ends
                // the check with false.
                result &= !((Boolean) info[0]).booleanValue();
                if (!result) {
                    return false;
                }
                buttonNum1 += ((Integer) info[1]).intValue();
                buttonNum2 += ((Integer) info[2]).intValue();
                chkBoxNum += ((Integer) info[3]).intValue();
                // Totals run across paragraphs, so two paragraphs that each hold a specialId 1
                // button raise buttonNum1 to 2 and return false here.
                if (buttonNum1 > 1 || buttonNum2 > 1 || chkBoxNum > 1) {
                    return false;
                }
            } else {
                // Any child that is not a paragraph makes the container non-empty.
                return false;
            }
        }
        // Every control must appear exactly once overall; for example, with no specialId 2 button
        // buttonNum2 stays 0 and the result is false.
        if (buttonNum1 != 1 || buttonNum2 != 1 || chkBoxNum != 1) {
            result = false;
        }
        return result;
    }

    /**
     * Returns four slots: [0] a Boolean set when the paragraph holds anything unexpected, then the
     * counts of specialId 1 buttons, specialId 2 buttons and specialId 1 check boxes.
     */
    private Object[] paragraphInfo(JetRptParagraph para) {
        Object[] result = new Object[4];
        List list = para.getChildren();
        // An empty paragraph is not flagged and adds nothing to the counts.
        if (list.size() == 0) {
            result[0] = Boolean.valueOf(false);
            result[1] = new Integer(0);
            result[2] = new Integer(0);
            result[3] = new Integer(0);
            return result;
        }
        int[] temp = new int[3];
        boolean incorrect = false;
        Iterator it = list.iterator() ;
        // The loop stops at the first flagged child, so counts reflect only the children read up
        // to that point; the caller returns false in that case anyway.
        while (it.hasNext()  && !incorrect) {
            Object child = it.next();
            if (child instanceof JetRptParaReplaceElement) {
                JRObjectTemplate obj = (JRObjectTemplate) ((JetRptParaReplaceElement) child).getObject();
                // A replace element whose object is null is skipped; it is neither counted nor
                // flagged.
                if (obj != null) {
                        if (obj.getJetRptMode() == null) {
                            incorrect |= true;
                        } else {
                            RptRenderer render = obj.getJetRptMode().getCurrentRender();
                            if (render == null) {
                                incorrect |= true;
                            } else {
                                int type = obj.getJetRptMode().getCurrentRender().getRenderType();
                                // Render type 11 is cast to a button renderer and type 6 to a
                                // check-box renderer; any other type, or an unlisted specialId,
                                // flags the paragraph.
                                if (type == 11) {
                                    if (((JetRptButtonRender) render).specialId.intValue() == 1) {
                                        // A second button with the same specialId flags the
                                        // paragraph, but the count is still incremented.
                                        if (temp[0] > 0) {
                                            incorrect |= true;
                                        }
                                        temp[0] = temp[0] + 1;
                                    } else if (((JetRptButtonRender) render).specialId.intValue() == 2) {
                                        if (temp[1] > 0) {
                                            incorrect |= true;
                                        }
                                        temp[1] = temp[1] + 1;
                                    } else {
                                        incorrect |= true;
                                    }
                                } else if (type == 6) {
                                    if (((JetRptChkBoxRender) render).specialId.intValue() == 1) {
                                        if (temp[2] > 0) {
                                            incorrect |= true;
                                        }
                                        temp[2] = temp[2] + 1;
                                    } else {
                                        incorrect |= true;
                                    }
                                } else {
                                    incorrect |= true;
                                }
                            }
                        }
                }
            } else {
                // Children other than replace elements flag the paragraph.
                incorrect |= true;
            }
        }
        result[0] = Boolean.valueOf(incorrect);
        result[1] = new Integer(temp[0]);
        result[2] = new Integer(temp[1]);
        result[3] = new Integer(temp[2]);
        return result;
    }
}
