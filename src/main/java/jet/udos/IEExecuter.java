package jet.udos;

import com.mirevo.util.JRLog;

import java.awt.Desktop;
import java.net.URI;

/**
 * Opens a URL in the system's web browser.
 */
public class IEExecuter {

	/**
	 * Opens the URL; the other arguments are not used. A failure is logged.
	 */
	public void execute(Object owner, Object target, String url) {
		try {
			// Does nothing without a URL or desktop support. A malformed URI or a failed browse is
			// logged.
			if (url != null && Desktop.isDesktopSupported()) {
				Desktop.getDesktop().browse(new URI(url));
			}
		} catch (Exception e) {
			JRLog.error(2, e);
		}
	}
}
