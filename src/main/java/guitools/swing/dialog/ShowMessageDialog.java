/*
 * Shows localized Swing message, confirm, exception and input dialogs, and picks either a plain
 * JOptionPane or one of ScrollOptionPane's text-area dialogs by message size. Message and confirm
 * text first goes through wrapText, which breaks it into lines of roughly 120 characters.
 * needsScrollPane then looks for any line over LineMax characters, and a pixel-width test against
 * MAX*2 in the parent's font picks the scroll variant that takes the parent's background colour.
 * Button labels come from getOptions, so a confirm result is an index into that array or
 * CLOSED_OPTION. Messages are cast to String, so callers must pass a String or null.
 */
package guitools.swing.dialog;

import com.mirevo.designer.util.JDesgResource;

import java.awt.Container;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class ShowMessageDialog {

    /**
     * Used only doubled, as an 800-pixel width limit for the whole wrapped message measured as one
     * line in the parent's font.
     */
    public static final int MAX = 400;
    /**
     * <p>Número máximo de caracteres por linha antes de exibir a mensagem com barra de rolagem.</p>
     */
    public static final int LineMax = 400;

    /** <code>int</code> command em job message dialog*/
    public static final int DEFAULT_OPTION = JOptionPane.DEFAULT_OPTION;

    /** <code>int</code> command em job message dialog*/
    public static final int YES_NO_OPTION = JOptionPane.YES_NO_OPTION;

    /** <code>int</code> command em job message dialog*/
    public static final int YES_NO_CANCEL_OPTION = JOptionPane.YES_NO_CANCEL_OPTION;

    /** <code>int</code> command em job message dialog*/
    public static final int OK_CANCEL_OPTION = JOptionPane.OK_CANCEL_OPTION;

    /** <code>int</code> command em job message dialog*/
    public static final int YES_OPTION = JOptionPane.YES_OPTION;

    /** <code>int</code> command em job message dialog*/
    public static final int NO_OPTION = JOptionPane.NO_OPTION;

    /** <code>int</code> command em job message dialog*/
    public static final int CANCEL_OPTION = JOptionPane.CANCEL_OPTION;

    /** <code>int</code> command em job message dialog*/
    public static final int OK_OPTION = JOptionPane.OK_OPTION;

    /** <code>int</code> command em job message dialog*/
    public static final int CLOSED_OPTION = JOptionPane.CLOSED_OPTION;

    /** <code>int</code> command em job message dialog*/
    public static final int ERROR_MESSAGE = JOptionPane.ERROR_MESSAGE;

    /** <code>int</code> command em job message dialog*/
    public static final int INFORMATION_MESSAGE = JOptionPane.INFORMATION_MESSAGE;

    /** <code>int</code> command em job message dialog*/
    public static final int WARNING_MESSAGE = JOptionPane.WARNING_MESSAGE;

    /** <code>int</code> command em job message dialog*/
    public static final int QUESTION_MESSAGE = JOptionPane.QUESTION_MESSAGE;

    /** <code>int</code> plain message type em job message dialog*/
    public static final int PLAIN_MESSAGE = JOptionPane.PLAIN_MESSAGE;

    /**
     * Compared by reference with the pane's input value in showInputDialog; a match there makes
     * the method return null.
     */
    public static final Object UNINITIALIZED_VALUE = "uninitializedValue";

    public static void showMessageDialog(Container parent, Object message) {
        showMessageDialog(parent, message, JDesgResource.getMessage("MESSAGE"), JOptionPane.INFORMATION_MESSAGE);
    }

    public static void showMessageDialog(Container parent,Object message, String title) {
        showMessageDialog(parent,message,title, JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * The String cast in the next line means a non-String message throws ClassCastException; a
     * null message becomes an empty buffer.
     */
    public synchronized static void showMessageDialog(Container parent, Object message, String title, int messageType) {
        StringBuffer msg = wrapText(new StringBuffer(),(String) message) ;
        if (message!= null && ((String)message).equals("") && ((String) message).startsWith(JDesgResource.getMessage("ENG"))) {
            ScrollOptionPane.showMessage(parent,msg,title,messageType);
        } else if (needsScrollPane(msg)) {
                // A line longer than LineMax characters gets the fixed 500x200 scroll pane with a
                // bevel border.
                ScrollOptionPane.showMessage(parent,msg,title,messageType);
        } else {
            // The width check runs only when the parent and its font are non-null; a null parent
            // always falls through to the plain dialog.
            if (parent!=null && parent.getFont()!=null && parent.getFontMetrics(parent.getFont()).stringWidth(msg.toString()) > MAX*2) {
                ScrollOptionPane.showMessage(parent,msg,title,messageType,parent.getBackground());
            } else {
                // The options array holds a single localized OK label.
                JOptionPane.showOptionDialog(parent, msg,title,JOptionPane.DEFAULT_OPTION, messageType, null, getOptions(JOptionPane.DEFAULT_OPTION), null);
            }
        }

    }

    /**
     * The text is wrapped before it is handed on, and the details vector is passed unchanged.
     */
    public synchronized static void showExceptionMessageDialog(Container parent,  Object message, Vector details) {
        StringBuffer msg = wrapText(new StringBuffer(), (String) message);
        new ExceptionDialog(parent, msg.toString(), details);
    }

     public synchronized static void showExceptionMessageDialog(Container parent, String title, Object message, Vector details) {
        StringBuffer msg = wrapText(new StringBuffer(), (String) message);
        new ExceptionDialog(parent, title, msg.toString(), details);
    }

    /**
     * Supplies QUESTION_MESSAGE and passes the caller's optionType last, because the five-argument
     * overload takes messageType before optionType.
     */
    public static int showConfirmDialog(Container parent,Object message,String title,int optionType) {
        return showConfirmDialog(parent,message,title,JOptionPane.QUESTION_MESSAGE,optionType);
    }

    /**
     * Returns true when text with no newline is longer than LineMax, or when some
     * newline-terminated line is longer than LineMax. Example: 450 characters with no newline
     * gives true.
     */
    private static boolean needsScrollPane(StringBuffer wrappedText) {
        String msg = new String(wrappedText);
        // se não contiver quebra de linha e for grande
        if (msg.indexOf("\n")<0 && msg.length() >LineMax) {
            return true;
        }

        while (msg.length()>0 && (msg.indexOf("\n") >= 0)) {
            int quebra = msg.indexOf("\n");
            // quebra is the length of the current line, excluding its newline.
            if(quebra > LineMax) {
                return true;
            }
            msg = msg.substring(quebra+1);
        }
        return false;

    }


    /**
     * Returns the index of the pressed button in getOptions(optionType), or CLOSED_OPTION when the
     * dialog is closed without a choice.
     */
    public static int showConfirmDialog(Container parent,Object message,String title,int messageType,int optionType) {
        int result = 0;
        StringBuffer msg = wrapText(new StringBuffer(),(String) message);

        // The same three-way choice as showMessageDialog, except that there is no empty-message
        // branch.
        if (needsScrollPane(msg)) {
            result = ScrollOptionPane.showConfirm(parent,msg,title,optionType,messageType);
        } else {
            if (parent!=null && parent.getFont()!=null && parent.getFontMetrics(parent.getFont()).stringWidth(msg.toString()) > MAX*2) {
                result = ScrollOptionPane.showConfirm(parent,msg,title,optionType,messageType,parent.getBackground());
            } else {
                result = JOptionPane.showOptionDialog(parent, msg,title,optionType, messageType, null, getOptions(optionType), null);
            }
        }
        return result;
    }

    /**
     * Asks for input with localized OK and Cancel buttons. With null selectionValues the pane
     * shows a free-text field; otherwise the user picks from the given values.
     */
    public static Object showInputDialog(Container parent,Object message,
                                         String title, int messageType,
                                         Icon icon, Object[] selectionValues,
                                         Object initialSelectionValue) {
    	
        JOptionPane pane = new JOptionPane(message, messageType,
                                               JOptionPane.OK_CANCEL_OPTION,
                                               icon, getOptions(JOptionPane.OK_CANCEL_OPTION),
                                               null);

        pane.setWantsInput(true);

        pane.setSelectionValues(selectionValues);

        pane.setInitialSelectionValue(initialSelectionValue);

        // The dialog is created first so that selectInitialValue can act on the pane inside it
        // before it is shown.
        JDialog dialog = pane.createDialog(parent, title);

        pane.selectInitialValue();
        // The dialog from createDialog is modal, so this call blocks until the user closes it.
        dialog.setVisible(true);
        Object returnValue = pane.getInputValue();
        return  (returnValue == UNINITIALIZED_VALUE) ? null : returnValue;
    }

    /**
     * Maps each JOptionPane option type to localized button labels, in the order JOptionPane uses;
     * any unknown type falls back to a single OK button.
     */
    public static Object[] getOptions(int optionType) {
        switch (optionType) {
            case DEFAULT_OPTION :
                Object [] ok= new Object[1];
                ok[0] = JDesgResource.getMessage("BUTTON_OK");
                return ok;
            case YES_NO_OPTION :
                Object [] yesno= new Object[2];
                yesno[0] = JDesgResource.getMessage("BUTTON_YES");
                yesno[1] = JDesgResource.getMessage("BUTTON_NO");
                
                return yesno;
            case YES_NO_CANCEL_OPTION :
                Object [] yesnocancel= new Object[3];
                yesnocancel[0] = JDesgResource.getMessage("BUTTON_YES");
                yesnocancel[1] = JDesgResource.getMessage("BUTTON_NO");
                yesnocancel[2] = JDesgResource.getMessage("BUTTON_CANCEL");
                return yesnocancel;
            case OK_CANCEL_OPTION :
                Object [] okcancel= new Object[2];
                okcancel[0] = JDesgResource.getMessage("BUTTON_OK");
                okcancel[1] = JDesgResource.getMessage("BUTTON_CANCEL");
                return okcancel;
        	default: 
        		Object [] defaul= new Object[1];
        		defaul[0] = JDesgResource.getMessage("BUTTON_OK");
        		return defaul;
        }
    }


    /**
     * Appends txt to buffer, breaking each segment longer than 120 characters and returning that
     * same buffer. A null txt returns a new empty buffer instead.
     */
    private static StringBuffer wrapText(StringBuffer buffer, String txt) {
        if (txt == null) {
            return new StringBuffer("");
        }
        String text = txt;
        int breakIndex = 0;
        String nextSet = null;
        // Text of 120 characters or fewer is never split and is appended whole after the loop.
        while (text.length() > 120) {
            int end = 0;
            end = text.indexOf("\n");
            // A newline within the first 121 characters already ends the line, so everything up to
            // and including it is copied unchanged.
            if (end != -1 && end <= 120) {
                nextSet = text.substring(0, end + 1);
                text = text.substring(end + 1);
                buffer.append(nextSet);
                continue;
            }
            nextSet = text.substring(0, 120);
            String remain = text.substring(120);
            // breakIndex is the earliest ", " or ". " in the text after the first 120 characters,
            // or -1 when the remainder has neither.
            if (remain.indexOf(". ") == -1) {
                breakIndex = remain.indexOf(", ");
            } else if (remain.indexOf(", ") != -1) {
                breakIndex = Math.min(remain.indexOf(", "), remain.indexOf(". "));
            } else {
                breakIndex = remain.indexOf(". ");
            }
            if (breakIndex != -1) {
                // The +2 keeps the separator and its space on the current line. Example: with 130
                // characters and ", " at remainder index 5, the line gets 127 characters plus
                // "\n", and 3 characters carry over.
                String nextLine = remain.substring(0, breakIndex + 2);
                text = remain.substring(breakIndex + 2);
                nextSet += nextLine;
                buffer.append(nextSet);
                // A newline is added only if the extended line does not already contain one.
                if (nextSet.indexOf("\n") == -1) {
                    buffer.append("\n");
                }
            } else {
                nextSet += remain;
                buffer.append(nextSet);
                // With no separator left, the whole rest becomes one line and text becomes empty,
                // which ends the loop.
                text = remain.substring(remain.length());
            }
        }
        buffer.append(text);
        return buffer;
    }
}
