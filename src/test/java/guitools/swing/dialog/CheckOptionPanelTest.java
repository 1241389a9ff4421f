package guitools.swing.dialog;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.mirevo.designer.util.JDesgResource;

/** the message dialog with a check box gives the button chosen and the state of the box */
public class CheckOptionPanelTest {
	@Test
	public void theChosenButtonAndTheCheckBoxComeBack() throws Exception {
		// Button texts come from the resource, so the search follows the label of the current
		// locale.
		final String no = JDesgResource.getMessage("BUTTON_NO");
		// showMessage blocks until the dialog closes, so this thread plays the user. It looks for
		// the dialog for up to 200 × 50 ms, about ten seconds, then gives up.
		Thread user = new Thread() {
			public void run() {
				for (int i = 0; i < 200; i++) {
					Window[] ws = Window.getWindows();
					for (int k = 0; k < ws.length; k++)
						if (ws[k] instanceof JDialog && ws[k].isShowing() && "Save".equals(((JDialog) ws[k]).getTitle())) {
							final JDialog d = (JDialog) ws[k];
							// lets the dialog handle its own shown event first, which resets its value
							try {
								sleep(300);
							} catch (InterruptedException e) {
								return;
							}
							// Swing components are changed only on the event thread.
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									((JCheckBox) find(d, JCheckBox.class, null)).setSelected(true);
									((AbstractButton) find(d, AbstractButton.class, no)).doClick();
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
		user.start();
		// r[0] holds the button chosen and r[1] the state of the check box.
		Object[] r = CheckOptionPanel.showMessage(null, "Save", "Save the report?", "Do not ask again", CheckOptionPanel.YES_NO_OPTION);
		assertEquals(new Integer(CheckOptionPanel.NO_OPTION), r[0]);
		assertEquals(Boolean.TRUE, r[1]);
	}

	/** @return the first component of the class (with the text, when given) in the container */
	static Component find(Container c, Class cls, String text) {
		Component[] cs = c.getComponents();
		for (int i = 0; i < cs.length; i++) {
			// A given text is compared through an AbstractButton cast, so pass a text only when
			// looking for a button class.
			if (cls.isInstance(cs[i]) && !(text != null && !text.equals(((AbstractButton) cs[i]).getText())))
				return cs[i];
			if (cs[i] instanceof Container) {
				Component f = find((Container) cs[i], cls, text);
				if (f != null)
					return f;
			}
		}
		return null;
	}
}
