package guitools.swing.dialog;

import com.mirevo.designer.util.JDesgResource;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Shows a message in a read-only, word-wrapping text area inside a scroll pane, through
 * JOptionPane with localized buttons. Every method calls toString on the message, so a null
 * message throws.
 */
public class ScrollOptionPane {
    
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
    
    /** <code>int</code> command class type em message dialog*/
    public static final int CHECKFORMULA = 0;

    /**
     * Fixed 500x200 scroll area with a lowered bevel and a single OK button. Synchronized on the
     * class, so only one thread at a time can open a dialog through either synchronized overload.
     */
    public synchronized static void showMessage(Container parent, Object message, String title, int messageType) {
        JTextArea textArea = new JTextArea();
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        textArea.setText(message.toString());
        textArea.setMargin(new Insets(2,2,2,2));
        textArea.setEditable(false);
                
        JScrollPane jpsScroll = new JScrollPane(textArea);
        jpsScroll.setPreferredSize(new Dimension(500,200));
        jpsScroll.setBorder(BorderFactory.createLoweredBevelBorder());

        
        JOptionPane.showOptionDialog(parent, jpsScroll,title,JOptionPane.DEFAULT_OPTION, messageType, null, getOptions(JOptionPane.DEFAULT_OPTION), null);        
    }
    
    public synchronized static void showMessage(Container parent, Object message, String title, int messageType, Color bcg) {
        JTextArea textArea = new JTextArea();
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        textArea.setText(message.toString());
        textArea.setMargin(new Insets(2,2,2,2));
        textArea.setEditable(false);
        textArea.setBackground(bcg);
        // The pixel width of the whole message drawn on one line, in the text area's own
        // font.
        int textWidth = textArea.getFontMetrics(textArea.getFont()).stringWidth(message.toString());
        // Estimated wrapped rows at 400 pixels per row, plus two spare rows. Example: textWidth
        // 1000 gives rows = 1000/400 + 2 = 4.
        int rows = (textWidth/400) + 2;
        
        // Height fits the estimated rows plus 25 pixels. Example: line height 16 and 4 rows give
        // height 16*4 + 25 = 89.
        int height = textArea.getFontMetrics(textArea.getFont()).getHeight() * rows + 25;
        JScrollPane jpsScroll = new JScrollPane(textArea);
        // The width must stay equal to the divisor above, or the row estimate no longer matches
        // the visible width.
        jpsScroll.setPreferredSize(new Dimension(400,height));
        jpsScroll.setBorder(null);

        
        JOptionPane.showOptionDialog(parent, jpsScroll,title,JOptionPane.DEFAULT_OPTION, messageType, null, getOptions(JOptionPane.DEFAULT_OPTION), null);        
    }
    
    /**
     * Only CHECKFORMULA merges lines that share a prefix. Any other commandClass shows the text
     * unchanged.
     */
    public static void showMessage(Container parent, Object message, String title, int messageType, int commandClass) {
        String returnMessage = message.toString();
        if (commandClass == CHECKFORMULA) {
            returnMessage = mergeDuplicateLines(message.toString());
        }
        
        showMessage(parent, returnMessage, title, messageType);
    }
    
    /**
     * Returns the index of the chosen button in getOptions(optionType), or CLOSED_OPTION if the
     * dialog is closed. For YES_NO_CANCEL_OPTION the indexes 0, 1, 2 line up with YES_OPTION,
     * NO_OPTION and CANCEL_OPTION.
     */
    public static int showConfirm(Container parent, Object message, String title, int optionType, int messageType) {
    	
        JTextArea textArea = new JTextArea();
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        textArea.setText(message.toString());
        textArea.setMargin(new Insets(2,2,2,2));
        textArea.setEditable(false);
                
        JScrollPane jpsScroll = new JScrollPane(textArea);
        jpsScroll.setPreferredSize(new Dimension(500,200));
        jpsScroll.setBorder(BorderFactory.createLoweredBevelBorder());

        return JOptionPane.showOptionDialog(parent, jpsScroll,title,optionType, messageType, null, getOptions(optionType), null);
    }
    
    /**
     * Compact variant: fixed 400x150, no border, and the text area takes the given background so
     * it blends into the caller.
     */
    public static int showConfirm(Container parent, Object message, String title, int optionType, int messageType, Color bcg) {
    	
        JTextArea textArea = new JTextArea();
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        textArea.setText(message.toString());
        textArea.setMargin(new Insets(2,2,2,2));
        textArea.setEditable(false);
        textArea.setBackground(bcg);
        JScrollPane jpsScroll = new JScrollPane(textArea);
        jpsScroll.setPreferredSize(new Dimension(400,150));
        jpsScroll.setBorder(null);

        return JOptionPane.showOptionDialog(parent, jpsScroll,title,optionType, messageType, null, getOptions(optionType), null);
    }
    
    /**
     * The array order sets the index returned by showOptionDialog. An unknown option type falls
     * back to a single OK button.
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
     * Splits the message at each newline. The key is the text up to and including the first ")",
     * and a line without ")" gets the empty key. Lines with the same key are joined onto one line.
     * Example: "A) x\nA) y\nB) z\n" gives "A) x y\n" and "B) z\n". Hashtable enumeration order is
     * unspecified, so output lines may not follow input order. Text after the last newline is
     * treated as a final line ending in a newline.
     */
    private static String mergeDuplicateLines(String message) {
        Hashtable msgTable = new Hashtable();
        String txtMessage = "";
        // Without any newline there is nothing to merge.
        if (message.indexOf("\n") < 0)
            return message;
        if (!message.endsWith("\n"))
            message += "\n";
        while (message.indexOf("\n") > -1) {
            int index = message.indexOf("\n");
            String str = message.substring(0,index+1);
            message = message.substring(index+1);
            
            index = str.indexOf(")");
            String key = str.substring(0,index+1);
            String value = str.substring(index+1);
            
            if (msgTable.containsKey(key)) {
                String oldValue = msgTable.get(key).toString();
                // Drops the stored value's trailing newline so the next value continues the same
                // line.
                oldValue = oldValue.substring(0,(oldValue.length()-1));
                msgTable.put(key,oldValue+value);
            } else {
                msgTable.put(key,value);
            }
        }
        
        Enumeration keys = msgTable.keys();
        while (keys.hasMoreElements()) {
            String key = keys.nextElement().toString();
            txtMessage += key+msgTable.get(key).toString();
        }        
        return txtMessage;
    }
}
