/*
 * Holds one run of paragraph text as a JetString property, plus a start/end index pair into that
 * text that starts at -1 (unset). The substring and length helpers read the text, appendString
 * inserts at the start index, and correctSEIndex narrows the index pair past surrounding
 * whitespace or tab characters. Styles are resolved by walking up the parent ParaNodes. The
 * ancestor with node type 4098 (cast to ParaRootNode and Paragraph) supplies segment defaults, and
 * each ancestor below it, cast to ParaStyleNode, writes its style value into the matching
 * property. Because getProperties and nameToProperty go through this resolution, their results
 * depend on where the segment currently sits in the tree.
 */
package jet.report.paragraph.build;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import jet.controls.JetProperty;
import jet.controls.JetString;
import jet.controls.JetUnitNumber;
import jet.log.JRLogger;
import jet.naming.EnumerationConstant;
import jet.naming.PropertyNameConstant;
import jet.report.JRObjectTemplate;
import jet.report.paragraph.com.ParaNode;
import jet.report.paragraph.com.ParaRootNode;
import jet.report.paragraph.com.ParaStyleNode;
import jet.report.paragraph.com.ParaTextNode;
import jet.reportLogic.objectLogic.paragraphLogic.Paragraph;
import jet.reportLogic.objectLogic.paragraphLogic.TextSegment;
import jet.util.HashVector;

/**
 * JetRptParaTextSegment.java
 *
 * JetReport中TextSegment对象定义
 *
 */
public class JetRptParaTextSegment extends JRObjectTemplate implements  ParaTextNode, TextSegment {

    /**
     * Segment text, registered as a property of this object and initially empty.
     */
    private JetString text = new JetString(this, PropertyNameConstant.getNameByID(1643), "");
    /**
     * Range into the text; -1 means unset, and resetSEIndex returns both ends to -1.
     */
    private int startIndex = -1;
    private int endIndex = -1;
    public static JRLogger logger = JRLogger.getLogger(JetRptParaTextSegment.class.getName());

    /**
     * Sets the object type code and takes the flow display, position and float defaults from fixed
     * enumeration slots.
     */
    public JetRptParaTextSegment() {
        setObjectType(524291);
        display.set(EnumerationConstant.FLOW_DISPLAY[1]);
        position.set(EnumerationConstant.FLOW_POSITION[0]);
        Float.set(EnumerationConstant.FLOW_FLOAT[2]);
    } //JetRptParaTextSegment

    /**
     * JetRptParaTextSegment
     *
     * 像 EL按钮 等生成的TextSegement
     *
     * @param sData String
     */
    public JetRptParaTextSegment(String sData) {
        this();
        text.set(sData);
    } //JetRptParaTextSegment

    /**
     * like String.substring(int , int), but returns null
     * for an invalid range
     *
     * @param startIndex int
     * @param endIndex int
     * @return String
     */
    public String substring(int startIndex, int endIndex) {
        // A negative start is clamped to 0, so substring(-3, 2) on "hello" gives "he".
        if (startIndex < 0) {
            startIndex = 0;
        }
        // A negative end means "to the end of the text", so substring(1, -1) on "hello" gives
        // "ello".
        if (endIndex < 0) {
            return this.substring(startIndex);
        }
        String s = text.get();
        // Requires 0 <= start <= end <= length and returns null instead of throwing; on "hello",
        // (2, 9) and (3, 1) both give null.
        if (startIndex <= endIndex && endIndex <= s.length()) {
            return s.substring(startIndex, endIndex);
        }
        return (String) null;
    } //substring

    /**
     * like String.substring(int), but returns null
     * for an invalid index
     *
     * @param startIndex int
     * @return String
     */
    public String substring(int startIndex) {
        if (startIndex < 0) {
            startIndex = 0;
        }
        String s = text.get();
        // A start equal to the length yields "" and a larger one yields null; on "hello", 5 gives
        // "" and 6 gives null.
        if (startIndex <= s.length()) {
            return s.substring(startIndex);
        }
        return (String) null;
    } //substring

    /**
     * 是否包含位置(1 为起始位置, n为最后位置)
     *
     * @param bstart boolean
     * @param iPosition int
     * @return boolean
     */
    public boolean isIncludePosition(boolean bstart, int iPosition) {
        // With bstart the position must be in 1..length, otherwise in 0..length-1; for length 3
        // these are 1,2,3 and 0,1,2. Null text gives length -1, so both checks fail.
        int textLength = this.length();
        if (bstart) {
            if ((textLength >= iPosition) && (iPosition > 0)) {
                return true;
            }
        } else {
            if ((textLength > iPosition) && (iPosition >= 0)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 设置新的文本

     * @param sNewText String
     */
    public void setNewText(String sNewText) {
        text.set(sNewText);
    } //setNewText

    /**
     * length
     *
     * @return int
     */
    public int length() {
        // Returns -1 for null text; isInfiniteRight and isIncludePosition compare against this
        // value.
        String s = text.get();
        if (s == null) {
            return -1;
        }
        return s.length();
    } //length

    /**
     * getNodeType
     *
     * @return int
     */
    public int getNodeType() {
        // Fixed type code for text segments, distinct from the 4098 code the upward walks stop at.
        return 257;
    } //getNodeType

    /**
     * 返回TextSegment的起始标记
     *
     * @return int
     */
    public int getStartIndex() {
        return startIndex;
    } //getStartIndex

    /**
     * 返回TextSegment的结束标记

     * @return int
     */
    public int getEndIndex() {
        return endIndex;
    } //getEndIndex


    /**
     * Pre-increment; the first call from the unset value -1 returns 0.
     */
    public int increaseStartIndex() {
        startIndex++;
        return startIndex;
    } //increaseStartIndex

    public int increaseEndIndex() {
        endIndex++;
        return endIndex;
    } //increaseEndIndex

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    } //setStartIndex

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    } //setEndIndex

    /**
     * resetSEIndex
     */
    public void resetSEIndex() {
        endIndex = -1;
        startIndex = -1;

    } //resetSEIndex

    /**
     * Only a start of exactly 0 counts; an unset start of -1 does not.
     */
    public boolean isInfiniteLeft() {
        if (startIndex == 0) {
            return true;
        }
        return false;
    } //isInfiniteLeft

    /**
     * With null text, length() is -1, so an unset end of -1 also returns true.
     */
    public boolean isInfiniteRight() {
        if (endIndex == length()) {
            return true;
        }
        return false;
    }

    /**
     * Returns false for every node, including this one; equals is the comparison that checks
     * indices and text.
     */
    public boolean equal(ParaNode node) {
        return false;
    } //equal

    /**
     * Two text nodes are equal when both indices and the node text match; anything that is not a
     * ParaTextNode is unequal.
     */
    public boolean equals(Object obj) {
        if (obj instanceof ParaTextNode) {
            ParaTextNode textnode = (ParaTextNode) obj;

            if (textnode.getStartIndex() != startIndex) {
                return false;
            }
            if (textnode.getEndIndex() != endIndex) {
                return false;
            }
            if (textnode.getNodeText().compareTo(this.getNodeText()) != 0) {
                return false;
            }
            return true;

        } //if
        return false;
    }

    /**
     * Despite the name, text is inserted at the start index when that lies inside the text. For
     * "abc" plus "X": start 1 gives "aXbc", start -1 gives "abcX", and start 3 or more replaces
     * the text with "X". Null or empty input leaves the text unchanged.
     */
    public void appendString(String sValue) {
        if ((sValue == null) || (sValue.length() == 0)) {
            return;
        }
        StringBuffer sbuf = new StringBuffer(text.get());
        int iMaxLength = sbuf.length();
        if ((startIndex >= 0) && (startIndex < iMaxLength)) {
            sbuf.insert(startIndex, sValue);
        } else if (startIndex < iMaxLength) {
            sbuf.append(sValue);
        } else {
            sbuf = new StringBuffer(sValue);
        }
        text.set(sbuf.toString());
    } //appendString

    /**
     * Returns null when the container is not a ParaNode, which ends the upward walks in
     * findRootNode and addParentStyles.
     */
    public ParaNode parent() {
        if (getParent() instanceof ParaNode) {
            return (ParaNode) getParent();
        }
        return null;
    } //parent

    /**
     * Returns the nearest ancestor whose type is 4098, or null if the walk runs out of ParaNode
     * parents.
     */
    private ParaRootNode findRootNode() {
        ParaNode node = parent();
        while (node != null) {
            if (node.getNodeType() == 4098) {
                return (ParaRootNode) node;
            }
            node = node.parent();
        }
        return null;
    } //findRootNode

    public String getNodeText() {
        return text.get();
    }

    /**
     * Builds a fresh table with the root defaults only. addParentStyles changes entries that are
     * already present, so ancestor styles only affect names that the root defaults contain.
     */
    public Hashtable getNodeStyles() {
        Hashtable hashRet = new Hashtable();
        addSegmentDefaultStyles(hashRet);
        addParentStyles(hashRet);
        return hashRet;
    } //getNodeStyles

    ///////  textSegment校正
    public boolean correctSEIndex() {
        // Trims the range, so tabs and other characters up to space count as whitespace. For "ab
        // cd  ef" with range 2..8, the substring "  cd  " moves the start to 4, and the recursive
        // call cuts the end to 6, leaving "cd". A whitespace-only range returns false with the
        // indices unchanged.
        String strtext = text.get();
        if (endIndex > startIndex && startIndex >= 0) {
            String str = strtext.substring(startIndex, endIndex);
            String trimStr = str.trim();

            if (trimStr.length() == 0) {
                return false;
            }
            int i = str.indexOf(trimStr);
            // trailing whitespace was trimmed: correct the end index

            if (i == 0) {

                int slen = str.length();
                int nlen = trimStr.length();
                if (slen == nlen) {
                    return true;
                } else {
                    endIndex = startIndex + nlen;
                    return true;
                } //if

            } else {
                startIndex += i;
                return correctSEIndex();
            } //if
        } // if

        // With no start, the end steps back over trailing tabs; for "ab\t\t" with end 4 it stops
        // at 2 and returns true. Reaching 0, or starting at -1, returns false.
        if (startIndex == -1) {
            while (endIndex > 0) {
                if (strtext.charAt(endIndex - 1) != '\t') {
                    return true;
                } else {
                    endIndex--;
                }
            }
            return false;
        }

        // For any other start, for example when the range is empty, the start steps forward over
        // tabs. For "\t\tab" with start 0 it stops at 2; running off the end returns false.
        while (startIndex < length()) {
            if (strtext.charAt(startIndex) != '\t') {
                return true;
            } else {
                startIndex++;
            }
        }


        return false;

    } //correctSEIndex

    public boolean canBeBrowse() {
        return false;
    }

    public String getInstancePrefix() {
        return "TextSegment";
    }

    public String getText() {
        return text.get();
    }

    /**
     * Splits on tabs, with null standing for a tab that has no text before it since the previous
     * tab or the start. "a\tb" gives [a, b], "\ta" gives [null, a], "a\t" gives [a, null] through
     * the trailing check, and "a\t\tb" gives [a, null, b]. The loop update also runs on continue,
     * which drops the leading tab.
     */
    public Vector getTextVector() {
        String s = text.get();
        Vector vector = new Vector();
        for (int k; ; s = s.substring(k + 1)) {
            if ((k = s.indexOf('\t')) < 0) {
                if (s.length() != 0) {
                    vector.add(s);
                }
                if (text.get().endsWith("\t")) {
                    vector.add(null);
                }
                return vector;
            }
            if (k == 0) {
                vector.add(null);
                continue;
            }
            vector.add(s.substring(0, k));
        }
    }

    /**
     * The casts to Paragraph and ParaStyleNode during resolution can throw ClassCastException. On
     * that or a NullPointerException the error is logged and only the segment's own properties are
     * returned.
     */
    public Hashtable getStyles(boolean filterInherited) {
        if (filterInherited) {
            try {
                return fillAllStyles();
            } catch (NullPointerException ne) {
                logger.error("Error on get textsegment styles", ne);
            } catch (ClassCastException ce) {
                logger.error("Error on get textsegment styles", ce);
            }
        }
        return getStyles();
    }

    /**
     * Unresolved table from the superclass, without root defaults or ancestor styles.
     */
    public Hashtable getStyles() {
        Hashtable hashtable = super.getProperties();
        return hashtable;
    }

    /**
     * Overridden so that generic property lookups see the resolved styles.
     */
    public Hashtable getProperties() {
        return getStyles(true);
    }

    public JetProperty nameToProperty(String name) {
        Hashtable hashtable = getStyles(true);
        JetProperty jetproperty = (JetProperty) hashtable.get(name);
        return jetproperty;
    }

    /**
     * Works in place on the inherited properties field and returns that same table. Root defaults
     * are applied before ancestor styles, because putAll replaces same-named entries; run the
     * other way round, it would discard the values the ancestors had just written.
     */
    public Hashtable fillAllStyles() {
        if (properties == null) {
            properties = super.getProperties();
        } else {
            properties.putAll(super.getProperties());
        }
        addSegmentDefaultStyles(properties);
        addParentStyles(properties);
        return properties;
    }

    public String toString() {
        return text.get();
    }

    /**
     * Leaves the table untouched when there is no root ancestor.
     */
    private Hashtable addSegmentDefaultStyles(Hashtable hashRet) {
        Paragraph root = (Paragraph) findRootNode();
        if (root != null) {
            hashRet.putAll(root.getSegmentDefaultStyles());
        }
        return hashRet;
    }

    /**
     * addParentStyles
     * 加上父对象的style属性,从这个对象(textsegment)往上追朔,一直到Root.
     *
     * @param hashRet Hashtable
     * @return Hashtable
     */
    private Hashtable addParentStyles(Hashtable hashRet) {
        // Walks nearest ancestor first, so when the parent sets a style to 10 and the grandparent
        // sets the same style to 12, the table ends with 12. Style names missing from the table
        // are skipped, and unit numbers are set through setUnitValue.
        ParaNode cur = parent();
        while (cur != null) {
            if (cur.getNodeType() == 4098) {
                return hashRet;
            }
            ParaStyleNode style = (ParaStyleNode) cur;
            String key = style.getStyleName();
            String value = style.getStyleStringValue();
            JetProperty property = (JetProperty) hashRet.get(key);
            if (property != null) {
                if (property instanceof JetUnitNumber) {
                    property.setUnitValue(value);
                } else {
                    property.set(value);
                }
            }
            cur = cur.parent();
        }
        return hashRet;
    } //addparentStyles


    /**
     * Static, so one map serves every instance once built.
     */
    private static HashMap indecialMapCache = null;

    /**
     * 获得属性与索引对照表
     *
     * @return HashMap
     */
    public HashMap getIndecialMap() {
        // Double-checked lazy build under the class lock. "Text" takes the next free index after
        // the superclass entries; with 40 inherited entries it gets 40.
        if (indecialMapCache == null) {
            synchronized (this.getClass()) {
                if (indecialMapCache == null) {
                    HashMap hmRet = new HashMap();
                    HashMap hmstyle = super.getIndecialMap();
                    hmRet.putAll(hmstyle);
                    int index = hmstyle.size();
                    hmRet.put("Text", new Integer(index++));
                    indecialMapCache = hmRet;
                } //if
            } //synchronized

        } //if

        return indecialMapCache;
    } //getIndecialMap

    /**
     * getPropGrpsDesc
     *
     * @return HashVector
     */
    public HashVector getPropGrpsDesc() {
        // Text segments expose no property group description.
        return null;
    }

}//class
