package guitools.toolkit;

import java.awt.Desktop;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URI;

import javax.swing.JComponent;

/**
 * A field that shows a text or an image and follows a hyperlink when it is clicked: its
 * HyperLinkExecutable runs when it has one, otherwise the URL opens in the browser of the
 * desktop. It also tells whether exports to PDF, Excel and HTML keep the link.
 */
public class HyperLinkField extends JComponent {
	private String url;
	private String displayValue;
	private Image displayImage;
	private HyperLinkExecutable executable;
	/**
	 * Exports keep the link unless it is turned off.
	 */
	private boolean linkOnPDF = true;
	private boolean linkOnExcel = true;
	private boolean linkOnHTML = true;

	public HyperLinkField() {
		addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// Clicks on a disabled field are ignored.
				if (isEnabled())
					follow();
			}
		});
	}

	/** follows the link */
	public void follow() {
		if (url == null || url.length() == 0)
			return;
		// An executable takes the place of the browser; the URL is then never opened here.
		if (executable != null) {
			executable.execute(url);
			return;
		}
		try {
			// Where the desktop cannot browse, a click does nothing; a URL that is not a valid URI
			// is caught below.
			if (Desktop.isDesktopSupported())
				Desktop.getDesktop().browse(new URI(url));
		} catch (Exception e) {
			// a link that can not be opened is left
		}
	}

	public String getURL() {
		return url;
	}

	public void setURL(String url) {
		this.url = url;
	}

	public String getDisplayValue() {
		return displayValue;
	}

	public void setDisplayValue(String value) {
		displayValue = value;
	}

	/** @return the image shown instead of the text, null for none */
	public Image getDisplayImage() {
		return displayImage;
	}

	public void setDisplayImage(Image image) {
		displayImage = image;
	}

	public HyperLinkExecutable getHyperLinkExecutable() {
		return executable;
	}

	public void setHyperLinkExecutable(HyperLinkExecutable executable) {
		this.executable = executable;
	}

	public boolean isEnableHyperlinkOnPDF() {
		return linkOnPDF;
	}

	public void setEnableHyperlinkOnPDF(boolean b) {
		linkOnPDF = b;
	}

	public boolean isEnableHyperlinkOnExcel() {
		return linkOnExcel;
	}

	public void setEnableHyperlinkOnExcel(boolean b) {
		linkOnExcel = b;
	}

	public boolean isEnableHyperlinkOnHTML() {
		return linkOnHTML;
	}

	public void setEnableHyperlinkOnHTML(boolean b) {
		linkOnHTML = b;
	}
}
