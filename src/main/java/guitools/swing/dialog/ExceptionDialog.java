/*
 * Builds and shows a modal error dialog entirely in its constructor: the escaped message as an
 * HTML label, the details joined into a hidden scrolling text area, a button that shows or hides
 * them and an OK button that disposes the dialog. Because the dialog is modal, the constructor
 * returns only after the dialog closes.
 */
package guitools.swing.dialog;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import com.mirevo.designer.util.JDesgResource;

/**
 * Shows an error message; the details (one text a line) are shown under it when the user asks
 * for them.
 */
public class ExceptionDialog extends JDialog {
	public ExceptionDialog(Container parent, String message, Vector details) {
		this(parent, JDesgResource.getMessage("ERROR"), message, details);
	}

	public ExceptionDialog(Container parent, String title, String message, Vector details) {
		super(owner(parent), title, ModalityType.APPLICATION_MODAL);
		JPanel main = new JPanel(new BorderLayout(8, 8));
		// Escaping comes first so that '<' or '&' in the message show as text; then line ends
		// become <br>, so "a<b\nc" gives <html>a&lt;b<br>c</html>.
		main.add(new JLabel("<html>" + escape(message).replace("\n", "<br>") + "</html>"), BorderLayout.NORTH);
		final JScrollPane detailPane = new JScrollPane(new JTextArea(join(details), 10, 50));
		detailPane.setVisible(false);
		main.add(detailPane, BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton more = new JButton(JDesgResource.getMessage("BUTTON_DETAILS"));
		// Disabled when details is null or empty.
		more.setEnabled(details != null && details.size() > 0);
		more.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				detailPane.setVisible(!detailPane.isVisible());
				// Re-sizes the dialog to fit, with the pane either shown or hidden.
				pack();
			}
		});
		JButton ok = new JButton(JDesgResource.getMessage("BUTTON_OK"));
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		buttons.add(more);
		buttons.add(ok);
		main.add(buttons, BorderLayout.SOUTH);
		setContentPane(main);
		pack();
		setLocationRelativeTo(parent);
		setVisible(true);
	}

	private static Window owner(Container parent) {
		if (parent == null)
			return null;
		// A component inside a window uses its window ancestor, which is null while the component
		// is in no window.
		return parent instanceof Window ? (Window) parent : SwingUtilities.getWindowAncestor(parent);
	}

	private static String join(Vector details) {
		StringBuffer sb = new StringBuffer();
		if (details != null)
			for (int i = 0; i < details.size(); i++)
				sb.append(details.elementAt(i)).append('\n');
		return sb.toString();
	}

	private static String escape(String s) {
		if (s == null)
			return "";
		// '&' is replaced first so that the '&' of the entities added after it is not escaped a
		// second time.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
