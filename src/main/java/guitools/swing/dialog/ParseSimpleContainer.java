package guitools.swing.dialog;

import com.mirevo.designer.util.JDesgResource;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Builds a dialog or a panel from its layout resource (.sxml), for example:
 *
 * <pre>
 * &lt;dialog title="Find" width="300" height="120" resizable="true" modal="true"&gt;
 *   &lt;component name="text" class="javax.swing.JTextField" bounds="10,10,270,24" grow="w"/&gt;
 *   &lt;component name="ok" class="javax.swing.JButton" text="OK" bounds="200,50,80,24" grow="xy"/&gt;
 * &lt;/dialog&gt;
 * </pre>
 *
 * The root is dialog or panel. Each component has a class with a public no-argument
 * constructor, its bounds inside the content and optionally a text (a designer label tag) and
 * how it follows a resize: x and y move it by the growth of the width and height, w and h
 * widen and heighten it.
 */
public class ParseSimpleContainer {
	private Container container;
	private JDialog dialog;
	private Container content;
	private boolean resizable;
	private boolean mustRememberLocation;
	private ContainerBounds containerBounds;
	private Hashtable components = new Hashtable();
	/** per component in the order of the layout: the component, its bounds, its grow flags */
	private Vector layout = new Vector();

	public ParseSimpleContainer(Container owner, URL structURL, boolean mustRememberLocation) {
		this.mustRememberLocation = mustRememberLocation;
		parse(owner, structURL);
	}

	public ParseSimpleContainer(URL structURL, boolean mustRememberLocation) {
		this(null, structURL, mustRememberLocation);
	}

	private void parse(Container owner, URL structURL) {
		if (structURL == null) {
			throw new IllegalArgumentException("The dialog has no layout resource.");
		}
		Element root;
		try {
			InputStream in = structURL.openStream();
			try {
				root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// Any read or parse failure ends as IllegalArgumentException carrying only the cause's
			// message.
			throw new IllegalArgumentException("The layout " + structURL + " can not be read: " + e.getMessage());
		}

		// An absent attribute reads as "", so resizable and modal default to false.
		resizable = "true".equalsIgnoreCase(root.getAttribute("resizable"));
		// An absent size is 0, and a non-number throws NumberFormatException.
		int width = toInt(root.getAttribute("width"));
		int height = toInt(root.getAttribute("height"));
		if ("dialog".equals(root.getTagName())) {
			// A parent that is not a window lends its window ancestor, whose kind picks the
			// JDialog constructor below.
			Window window = owner == null || owner instanceof Window ? (Window) owner : javax.swing.SwingUtilities.getWindowAncestor(owner);
			if (window instanceof Frame) {
				dialog = new JDialog((Frame) window);
			} else if (window instanceof Dialog) {
				dialog = new JDialog((Dialog) window);
			} else {
				dialog = new JDialog();
			}
			String title = root.getAttribute("title");
			if (title.length() > 0) {
				dialog.setTitle(JDesgResource.getLabel(title));
			}
			dialog.setModal("true".equalsIgnoreCase(root.getAttribute("modal")));
			dialog.setResizable(resizable);
			content = dialog.getContentPane();
			container = dialog;
		} else {
			content = new JPanel();
			container = content;
		}
		// With no layout manager, components keep the bounds given, and resize moves them.
		content.setLayout(null);

		// Finds component elements at any depth, in document order, and puts them all into the one
		// content.
		NodeList nodes = root.getElementsByTagName("component");
		for (int i = 0; i < nodes.getLength(); i++) {
			Element e = (Element) nodes.item(i);
			Component comp = create(e.getAttribute("class"));
			String text = e.getAttribute("text");
			if (text.length() > 0) {
				setText(comp, JDesgResource.getLabel(text));
			}
			Rectangle r = toBounds(e.getAttribute("bounds"));
			comp.setBounds(r);
			content.add(comp);
			String name = e.getAttribute("name");
			if (name.length() > 0) {
				comp.setName(name);
				// A repeated name maps to the last component, though every one is still laid out.
				components.put(name, comp);
			}
			// The original bounds are kept so resize always works from the layout size. No grow
			// attribute gives "", which grows nothing.
			layout.addElement(new Object[] {comp, r, e.getAttribute("grow")});
		}

		if (container == dialog) {
			// Set on the content pane so pack sizes the dialog to the content plus its frame.
			dialog.getContentPane().setPreferredSize(new java.awt.Dimension(width, height));
			dialog.pack();
		} else {
			content.setSize(width, height);
			((JComponent) content).setPreferredSize(new java.awt.Dimension(width, height));
		}
	}

	private static Component create(String className) {
		try {
			// An unknown class, no reachable no-argument constructor or a non-Component all end as
			// IllegalArgumentException.
			return (Component) Class.forName(className).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new IllegalArgumentException("The component class " + className + " can not be made.");
		}
	}

	private static void setText(Component comp, String text) {
		try {
			// Any component with a public setText(String) takes the text, whatever its class.
			Method m = comp.getClass().getMethod("setText", new Class[] {String.class});
			m.invoke(comp, new Object[] {text});
		} catch (Exception e) {
			// a component without text keeps none
		}
	}

	private static int toInt(String s) {
		return s.length() == 0 ? 0 : Integer.parseInt(s.trim());
	}

	private static Rectangle toBounds(String s) {
		StringTokenizer st = new StringTokenizer(s, ",");
		int[] v = new int[4];
		// Missing parts stay 0 and extra ones are ignored, so "10,10" gives 10, 10, 0, 0.
		for (int i = 0; i < 4 && st.hasMoreTokens(); i++) {
			v[i] = Integer.parseInt(st.nextToken().trim());
		}
		return new Rectangle(v[0], v[1], v[2], v[3]);
	}

	/**
	 * Lays the components out for a container grown by the given width and height over its
	 * layout size.
	 */
	public void resize(int width, int height) {
		// Growth is added to the layout bounds: at 200,50,80,24 with "xy", resize(40, 20) gives
		// 240,70,80,24.
		for (int i = 0; i < layout.size(); i++) {
			Object[] item = (Object[]) layout.elementAt(i);
			Rectangle r = (Rectangle) item[1];
			String grow = (String) item[2];
			((Component) item[0]).setBounds(r.x + (grow.indexOf('x') >= 0 ? width : 0), r.y + (grow.indexOf('y') >= 0 ? height : 0),
					r.width + (grow.indexOf('w') >= 0 ? width : 0), r.height + (grow.indexOf('h') >= 0 ? height : 0));
		}
	}

	/** @return the component of that name in the layout, null if there is none */
	public Component getComponent(String name) {
		return (Component) components.get(name);
	}

	/** @return the dialog or the panel */
	public Container getContainer() {
		return container;
	}

	/** @return the dialog, null when the layout is a panel */
	public JDialog getDialog() {
		return dialog;
	}

	public boolean isResizable() {
		return resizable;
	}

	public boolean isMustRemembereLocaltion() {
		return mustRememberLocation;
	}

	public void setContainerBounds(ContainerBounds containerBounds) {
		this.containerBounds = containerBounds;
	}

	public ContainerBounds getContainerBounds() {
		return containerBounds;
	}
}
