package guitools.swing.dialog;

import com.mirevo.designer.util.JDesgResource;

import java.awt.BorderLayout;
import java.awt.Container;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * A simple dialog to display messages with yes,no, cancel options and a check box option.
 */
public class CheckOptionPanel {
	//Dialog option types; the button texts are taken from the JDesgResource
	public static final int OK_OPTION = 0;
	public static final int YES_NO_OPTION = 1;
	public static final int OK_CANEL_OPTION = 2;
	public static final int YES_NO_CANEL_OPTION = 3;
	/**
	 * Same value as YES_NO_OPTION. As a result it is the index of the second button, which is No
	 * in the yes/no layouts.
	 */
	public static final int NO_OPTION = 1;

	/**
	 * Show dialog with a message and an checkBox.
	 * @param owner component to serve as a parent of the dialog
	 * @param title dialog title
	 * @param message massage to show (can have question in it)
	 * @param optionType dialog options
	 * @return Object array with the first element -
	 * selected option and the second - the state of the check box
	 */
	public static Object[] showMessage (Container owner, String title,
	                                   String message, int optionType) {
		// No check box is shown, so the second element is always false.
		return showMessage (owner, title, message, null, optionType);
	}

	/**
	 * Shows dialog with a message, checkBox with a title and options yes, no, cancel
	 * @param owner component to serve as a parent of the dialog
	 * @param title dialog title
	 * @param message massage to show (can have question in it)
	 * @param checkMessage text for the check box (if null there is not check box)
	 * @param optionType dialog options
	 */
	public static Object[] showMessage (Container owner, String title,
	                                   String message, String checkMessage,
	                                   int optionType) {

		JPanel messagePanel = new JPanel();
		// Created even without checkMessage, so the returned state is then always false.
		JCheckBox checkBox = new JCheckBox(checkMessage);
		checkBox.setHorizontalAlignment(JCheckBox.LEFT);
		messagePanel.setLayout(new BorderLayout());

		// get the message as the JOptionPane's message and set background
		// to the background of the panel
		JTextArea messageLabel = new JTextArea(message);
		messageLabel.setBackground(UIManager.getColor("Panel.background"));
		messageLabel.setEditable(false);

		messagePanel.add(messageLabel, BorderLayout.NORTH);
        // The blank label spaces the message from the check box.
        messagePanel.add(new JLabel(" "), BorderLayout.CENTER);
        if (checkMessage != null) {
            messagePanel.add(checkBox, BorderLayout.SOUTH);
		}

		int result = NO_OPTION;
		Object [] options;
		switch (optionType) {
			case OK_OPTION:
				options = new Object[]{JDesgResource.getMessage("BUTTON_OK")};
            break;
			case YES_NO_OPTION:
				options = new Object[]{JDesgResource.getMessage("BUTTON_YES"),
										JDesgResource.getMessage("BUTTON_NO")};
				break;
			case OK_CANEL_OPTION:
				options = new Object[]{JDesgResource.getMessage("BUTTON_OK"),
										JDesgResource.getMessage("BUTTON_CANCEL")};
				break;
			case YES_NO_CANEL_OPTION:
				options = new Object[]{JDesgResource.getMessage("BUTTON_YES"),
										JDesgResource.getMessage("BUTTON_NO"),
										JDesgResource.getMessage("BUTTON_CANCEL")};
				break;
			// Unknown option types get a single OK button.
			default:
				options = new Object[]{JDesgResource.getMessage("BUTTON_OK")};
		}
		// Returns the index of the clicked button in options, or CLOSED_OPTION (-1) when the
		// dialog is closed; Cancel in YES_NO_CANEL_OPTION gives 2. The OK label is the initial
		// value, which matches a button only in the OK layouts.
		result = JOptionPane.showOptionDialog(owner,messagePanel,title,
											JOptionPane.DEFAULT_OPTION,
											JOptionPane.PLAIN_MESSAGE,null,
											options,
											JDesgResource.getMessage("BUTTON_OK"));

		return new Object[]{new Integer(result), new Boolean(checkBox.isSelected())};
	}
}
