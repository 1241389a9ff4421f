package guitools.swing.dialog;

import com.mirevo.designer.util.JDesgResource;

import guitools.api.DesignerResource;

import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

public abstract class CommonContainer implements ComponentListener, ContainerBounds {

	public ParseSimpleContainer parseContainer = null;

	/**
	 * standard DPI, used during to scale in proper way screen with other higher dpi than 96
	 */
	public static final int BASE_DPI = 96;
	/**
	 * detected screen dpi
	 */
	private int screenDpi = BASE_DPI;

	//init width of container
	public int initW;
	// init height of container
	public int initH;

	//name of dialog
	private String dialogName;

	protected CommonContainer(Container owner) {
		this(owner, null, null, null, true);
	}

	protected CommonContainer(Container owner, boolean mustRememberLocation) {
		this(owner, null, null, null, mustRememberLocation);
	}

	protected CommonContainer(Container owner, String resourcePath, String resName) {
		this(owner, null, resourcePath, resName, true);
	}

	protected CommonContainer(Container owner, URL structURL) {
		this(owner, structURL, null, null, true);
	}

	private CommonContainer(Container owner, URL structURL, String resourcePath, String resName, boolean mustRememberLocation) {
		super();
		// Read before setUpContainer, which calls loadBounds and uses it.
		screenDpi = Toolkit.getDefaultToolkit().getScreenResolution();
		dialogName = this.getClass().getName();
		if (structURL == null) {
			// The simple class name picks the layout resource, and the full name keys the saved
			// bounds: a.b.FooDialog loads FooDialog.
			String sxmlFileName = dialogName.substring(dialogName.lastIndexOf('.') + 1);
			if (resourcePath != null && resName != null) {
				structURL = JDesgResource.readComponent(resourcePath, resName, sxmlFileName);
			} else {
				structURL = JDesgResource.readComponent(sxmlFileName);
			}
		}
		// Must run before the Escape binding, which needs parseContainer.
		setUpContainer(owner, structURL, mustRememberLocation);
		// if there is a dialog, associate the ESCAPE key to be the DEFAULT cancel button exit mechanism.
		if(parseContainer != null && parseContainer.getDialog() != null) {
			KeyStroke kStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);

			Action escapeAction = new AbstractAction(){
				public void actionPerformed(ActionEvent e) {
					// Hides the dialog rather than disposing it.
					parseContainer.getDialog().setVisible(false);
				}
			};
			parseContainer.getDialog().getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(kStroke, "ESCAPE");
			parseContainer.getDialog().getRootPane().getActionMap().put("ESCAPE", escapeAction);
			parseContainer.getDialog().addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					saveBounds(parseContainer.getContainer());
				}
			});
		}
	}

	protected CommonContainer() {
		this(null);
	}

	/**
	 * set up Container
	 * @param owner Container
	 * @param structURL URL
	 * @param mustRememberLocation if true dialog remember last it's position and bounds and show it rather
	 */
	private void setUpContainer(Container owner, URL structURL, boolean mustRememberLocation) {
		if (owner != null) {
			parseContainer = new ParseSimpleContainer(owner, structURL, mustRememberLocation);
		} else {
			parseContainer = new ParseSimpleContainer(structURL, mustRememberLocation);
		}
		parseContainer.setContainerBounds(this);
		Container container = parseContainer.getContainer();
		// Taken before loadBounds, so these are the layout's own size and serve as the minimum.
		initW = container.getWidth();
		initH = container.getHeight();
		if (parseContainer.isResizable()) {
			container.addComponentListener(this);
			// This runs during construction, so a subclass override runs before the subclass's
			// fields are initialized.
			loadBounds(container);
		}
	}

	@Override
	public void saveBounds(Container aContainer) {
		if (parseContainer.isMustRemembereLocaltion() && aContainer instanceof Window) {
			int x = aContainer.getX();
			int y = aContainer.getY();
			// Sizes are stored as at 96 DPI: at 144 DPI a 900 pixel width is saved as 600. The
			// position is stored unscaled.
			int width = aContainer.getWidth()* BASE_DPI / screenDpi;
			int height = aContainer.getHeight()* BASE_DPI / screenDpi;
			String bounds = x + "," + y + "," + width + "," + height;
			DesignerResource.saveDialogBounds(dialogName, bounds);
		}
	}

	@Override
	public void loadBounds(Container aContainer) {
		if (parseContainer.isMustRemembereLocaltion() && aContainer instanceof Window) {
			Rectangle boundsR;
			boundsR = DesignerResource.getDialogBounds(dialogName);
			if (boundsR != null) {
				int x = boundsR.x;
				int y = boundsR.y;
				// Reverses the save scaling: 600 at 144 DPI gives 900. Integer division can lose a
				// pixel.
				int width = boundsR.width * screenDpi / BASE_DPI;
				int height = boundsR.height * screenDpi / BASE_DPI;
				// A restored size is never smaller than the initial one.
				width = (width < initW) ? initW : width;
				height = (height < initH) ? initH : height;
				if (boundsR != null) {
					aContainer.setBounds(x, y, width, height);
				}
			}
		}
	}

	@Override
	public void componentHidden(ComponentEvent e) {
        saveBounds(parseContainer.getContainer());
	}

	@Override
	public void componentMoved(ComponentEvent e) {

	}

	/**
	 * update GUI (rescale required panel according to scale factor)
	 */
	@Override
	public void componentResized(ComponentEvent e) {
		// The panel gets only the growth over the initial size. With an initial width of 400, a
		// width of 520 gives 120, while 350 gives 0 and the window is set back to 400.
		int shiftW = e.getComponent().getWidth() - initW;
		int resizeW = shiftW >= 0 ? shiftW : 0;
		int shiftH = e.getComponent().getHeight() - initH;
		int resizeH = shiftH >= 0 ? shiftH : 0;
		parseContainer.resize(resizeW, resizeH);
		if (e.getComponent() instanceof Window && (shiftW < 0 || shiftH < 0)) {
			// a window smaller than its initial size is set back to the initial size
			e.getComponent().removeComponentListener(this);
			e.getComponent().setSize((shiftW < 0) ? initW : e.getComponent().getWidth(),
									(shiftH < 0) ? initH : e.getComponent().getHeight());
			e.getComponent().addComponentListener(this);
		}
		e.getComponent().invalidate();
		e.getComponent().validate();
	}

	@Override
	public void componentShown(ComponentEvent e) {

	}

}
