package guitools.swing.dialog;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.mirevo.designer.util.JDesgResource;

/** messages go to a plain option pane or, when long, to a scrolled text area; the chosen button comes back */
public class ShowMessageDialogTest {
	/**
	 * A user who waits for the dialog of the title, notes the texts it shows (labels, buttons and
	 * text areas) in seen and clicks the button with the text.
	 */
	private static Thread answer(final String title, final String button, final List seen) {
		// The dialog call blocks, so this thread finds the dialog by title, polling for up to 200
		// × 50 ms, then gives up.
		Thread t = new Thread() {
			public void run() {
				for (int i = 0; i < 200; i++) {
					Window[] ws = Window.getWindows();
					for (int k = 0; k < ws.length; k++)
						if (ws[k] instanceof JDialog && ws[k].isShowing() && title.equals(((JDialog) ws[k]).getTitle())) {
							final JDialog d = (JDialog) ws[k];
							try {
								// lets the dialog handle its own shown event first, which resets its value
								sleep(300);
							} catch (InterruptedException e) {
								return;
							}
							// Reading and clicking happen on the event thread; the click closes
							// the dialog and lets the dialog call return.
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									texts(d, seen);
									((AbstractButton) CheckOptionPanelTest.find(d, AbstractButton.class, button)).doClick();
								}
							});
							return;
						}
					try {
						sleep(50);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		t.start();
		return t;
	}

	private static void texts(Container c, List seen) {
		Component[] cs = c.getComponents();
		for (int i = 0; i < cs.length; i++) {
			// Labels that are null or hold a single character are not noted.
			if (cs[i] instanceof JLabel && ((JLabel) cs[i]).getText() != null && ((JLabel) cs[i]).getText().length() > 1)
				seen.add(((JLabel) cs[i]).getText());
			// Buttons without text are not noted.
			if (cs[i] instanceof AbstractButton && ((AbstractButton) cs[i]).getText().length() > 0)
				seen.add("button:" + ((AbstractButton) cs[i]).getText());
			if (cs[i] instanceof JTextArea)
				seen.add("area:" + ((JTextArea) cs[i]).getText());
			// Children are walked depth first, so seen follows the order of the component tree.
			if (cs[i] instanceof Container)
				texts((Container) cs[i], seen);
		}
	}

	@Test
	public void aShortQuestionIsAskedInAPlainPane() throws Exception {
		List seen = new ArrayList();
		Thread user = answer("Delete", JDesgResource.getMessage("BUTTON_NO"), seen);
		int r = ShowMessageDialog.showConfirmDialog(null, "Delete the report?", "Delete", ShowMessageDialog.YES_NO_OPTION);
		// join waits for the user thread to end before seen is read.
		user.join();
		assertEquals(ShowMessageDialog.NO_OPTION, r);
		assertEquals("[Delete the report?, button:Yes, button:No]", seen.toString());
	}

	/**
	 * A line over 120 characters is broken after the next ", "; a line that still has more than
	 * 400 characters goes to the scrolled text area; CHECKFORMULA joins the lines of one formula.
	 */
	@Test
	public void longTextIsWrappedOrScrolled() throws Exception {
		// 13 × "abcdefghi " is 130 characters, over 120, so the line breaks after the ", " that
		// follows. The first label keeps its trailing ", ", which gives "xx, , rest" once the list
		// is joined.
		StringBuffer words = new StringBuffer();
		for (int i = 0; i < 13; i++)
			words.append("abcdefghi ");
		String wrapped = words + "xx, rest";
		List seen = new ArrayList();
		Thread user = answer("Wrap", JDesgResource.getMessage("BUTTON_OK"), seen);
		ShowMessageDialog.showMessageDialog(null, wrapped, "Wrap");
		user.join();
		assertEquals("[" + words + "xx, , rest, button:OK]", seen.toString());

		// 4 × 130 = 520 characters is over 400, so the text goes to the scrolled area.
		String log = words.toString() + words + words + words;
		seen.clear();
		user = answer("Log", JDesgResource.getMessage("BUTTON_CANCEL"), seen);
		int r = ShowMessageDialog.showConfirmDialog(null, log, "Log", ShowMessageDialog.YES_NO_CANCEL_OPTION);
		user.join();
		assertEquals(ShowMessageDialog.CANCEL_OPTION, r);
		assertEquals("[area:" + log + ", button:Yes, button:No, button:Cancel]", seen.toString());

		seen.clear();
		user = answer("Check", JDesgResource.getMessage("BUTTON_OK"), seen);
		// Both lines belong to F1, so they are joined into one and the second line's F1) prefix is
		// dropped.
		ScrollOptionPane.showMessage(null, "F1) a is unknown\nF1) b is unknown\n", "Check", ScrollOptionPane.ERROR_MESSAGE, ScrollOptionPane.CHECKFORMULA);
		user.join();
		assertEquals("[area:F1) a is unknown b is unknown\n, button:OK]", seen.toString());
	}
}
