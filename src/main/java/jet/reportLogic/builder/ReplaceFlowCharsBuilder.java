/*
 * Replaces every occurrence of a search string in a set of report paragraphs by adding atomic
 * paragraph edits to the inherited action. The constructor picks the paragraphs out of the object
 * it is given: a data container, the run that follows a page start or page breaker, or an LC body
 * or configuration. build() first collects the match positions of each paragraph, then handles
 * them from last to first. For each match it adds a delete, an insert and one style action per
 * captured style property.
 */
package jet.reportLogic.builder;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jet.controls.JetProperty;
import jet.ireport.IReport;
import jet.lc.LCBody;
import jet.lc.LCConfiguration;
import jet.report.JetRptDataContainer;
import jet.report.JetRptObject;
import jet.report.JetRptPageBreaker;
import jet.report.JetRptPageEnd;
import jet.report.JetRptPageStart;
import jet.report.paragraph.build.JetRptParagraph;
import jet.reportLogic.action.Action;
import jet.reportLogic.action.ParagraphAction;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportLogic.objectLogic.ParagraphLogic;
import jet.util.IntVector;

public class ReplaceFlowCharsBuilder extends EditingActionBuilder
{
    private IReport report;
    private Vector items;
    private String findText;
    private String replaceText;
    private boolean matchCase;
    private boolean wholeWord;


    public ReplaceFlowCharsBuilder(Object report , Object items , String findText , String replaceText , boolean matchCase, boolean wholeWord)
    {
        this.report = report == null ? null : (IReport)report ;
        this.findText = findText;
        this.replaceText = replaceText ;
        this.matchCase = matchCase ;
        this.wholeWord = wholeWord ;

        this.items = null ;

        // Children are cloned so that filtering out non-paragraphs below does not change the
        // container's own child list.
        if ( items instanceof JetRptDataContainer )
           this.items = (Vector) ((JetRptDataContainer) items).getChildren().clone() ;
        else  if (items instanceof JetRptPageStart || items instanceof JetRptPageBreaker)
        {
            // collect the siblings up to the next page breaker or page end
            this.items = new Vector () ;
            // The run starts just after the marker and stops before the next page breaker or page
            // end, so a following one must exist among the parent's children.
            Vector childrenItems = ((JetRptObject) items).getParent().getChildren();
            int index = ((JetRptObject) items).getIndexInChildren() + 1 ;
            while  (!(childrenItems.get(index) instanceof JetRptPageBreaker || childrenItems.get(index) instanceof JetRptPageEnd))
                this.items.add(childrenItems.get(index ++));
        }
        else if (items instanceof LCBody)
            this.items = (Vector) ((LCBody) items).getChildren().clone() ;
        else if (items instanceof LCConfiguration)
            this.items = (Vector) ((LCConfiguration) items).getChildren().clone();

        // Walking backwards keeps the indices of unvisited entries unchanged when an entry is
        // removed.
        for (int i = this.items.size() - 1 ; i >= 0 ; i--)
             if (!(this.items.get(i) instanceof JetRptParagraph)) {
                this.items.remove (i) ;
             }

    }



    public Action build()
    {
        ParagraphLogic logic = ObjectLogicFactory.getParagraphLogic() ;
        int paraCount = items.size();
        int findTextLength = findText.length();
        for (int i = 0; i < paraCount; i++)
             {
                 IntVector startPositions = new IntVector();
                 JetRptParagraph para = (JetRptParagraph) items.get(i);
                 int count = logic.getParagraphSize(para);
                 // Each search begins at the caret just past the end of the previous match, so
                 // matches never overlap; for example, "aa" in "aaa" is recorded only at 0, and
                 // the next search starts at 2.
                 int startPosition = logic.getCaretOfStringInParagraph(para, 0, findText, matchCase, wholeWord);
                 while ((startPosition>=0) && (startPosition < count))
                 {
                     startPositions.addElement(startPosition);
                     startPosition = logic.getCaretOfStringInParagraph(para, startPosition + findTextLength, findText, matchCase, wholeWord);
                     if (startPosition < 0){
                        break;
                     }
                 }
                 // replace from the end so earlier positions stay valid
                 for (int j = startPositions.size() - 1; j >= 0; j--) {
                     int startPos = startPositions.elementAt(j);
                     int endPos = startPos + findTextLength;
                     // Styles are read before the delete, because afterwards this position holds
                     // different text.
                     Hashtable theStyleHash = logic.getStylesByPosition(para, startPos);
                     ParagraphAction paraAction = new ParagraphAction();
                     // The insert goes at the same start position as the delete, so the
                     // replacement takes the place of the removed text.
                     paraAction.prepareToDeleteParagraphElements(para, startPos, endPos);
                     getAction().addAtomicAction(paraAction);
                     paraAction = new ParagraphAction();
                     paraAction.prepareToInsertText(para, startPos, replaceText);
                     getAction().addAtomicAction(paraAction);
                     for (Enumeration e = theStyleHash.keys(); e.hasMoreElements(); ) {
                         String stylePropName = (String) e.nextElement();
                         paraAction = new ParagraphAction();
                         // Each captured style covers exactly the inserted text; for a match at 10
                         // and the replacement "abc", that is 10 to 13.
                         paraAction.prepareToApplyTextStyle(para, startPos, (startPos + replaceText.length()), stylePropName, ((JetProperty) theStyleHash.get(stylePropName)).toUnitString());
                         getAction().addAtomicAction(paraAction);
                     }
                 }
             }
        return (getAction()) ;
    }


}
