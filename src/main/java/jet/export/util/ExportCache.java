package jet.export.util;

import java.util.Hashtable;
import java.util.List;

import jet.datastream.DSField;
import jet.datastream.DSParagraph;
import jet.datastream.JRObjectResult;
import jet.datastream.render.Render;

/**
 * The renders and answers an exporter asks for more than once, kept for one export in one
 * format (such as "pdf" or "txt"), with the folder its temporary files go to.
 */
public class ExportCache implements Cache {
	private String temporaryPath;
	protected String format;
	private Hashtable renders = new Hashtable();
	private Hashtable containers = new Hashtable();

	public ExportCache(String temporaryPath, String format) {
		this.temporaryPath = temporaryPath;
		this.format = format;
	}

	public String getTemporaryPath() {
		return temporaryPath;
	}

	public Render getRender(DSField field) {
		Render render = (Render) renders.get(field);
		if (render == null) {
			render = field.getRender();
			renders.put(field, render);
		}
		return render;
	}

	/** render type 0 is plain text */
	public boolean isTextField(DSField field) {
		return field.getRenderType() == 0;
	}

	/**
	 * Whether the paragraph holds a container (object type bit 0x20) among its children, so its
	 * children are exported one by one rather than merged into lines.
	 */
	public boolean hasContainer(DSParagraph paragraph) {
		// Kept per paragraph until clear, so children added after the first call are not seen.
		Boolean known = (Boolean) containers.get(paragraph);
		if (known == null) {
			boolean found = false;
			List children = ExportUtil.getContainerChildren(paragraph);
			for (int i = 0; !found && i < children.size(); i++) {
				// References are followed first, so a reference to a container counts as a
				// container.
				JRObjectResult child = ExportUtil.getRealObject((JRObjectResult) children.get(i));
				found = child != null && (child.getObjectType() & 0x20) == 0x20;
			}
			known = Boolean.valueOf(found);
			containers.put(paragraph, known);
		}
		return known.booleanValue();
	}

	private java.util.Vector temporaryFiles = new java.util.Vector();

	/**
	 * A new empty temporary file in the temporary path (the system's temporary folder when the
	 * path is not set), named after the format; clear deletes it.
	 */
	public java.io.File getNextTemporaryFile() throws java.io.IOException {
		// A path that is not an existing folder falls back to the system temporary folder rather
		// than failing.
		java.io.File dir = temporaryPath == null ? null : new java.io.File(temporaryPath);
		if (dir != null && !dir.isDirectory())
			dir = null;
		java.io.File f = java.io.File.createTempFile("exp", "." + (format == null ? "tmp" : format), dir);
		// Covers the files still there when the program ends without clear being called.
		f.deleteOnExit();
		temporaryFiles.addElement(f);
		return f;
	}

	/** forgets what was kept, for the next report, and deletes its temporary files */
	public void clear() {
		renders.clear();
		containers.clear();
		// A failed delete is not reported; the file is still forgotten here, and deleteOnExit
		// tries again at exit.
		for (int i = 0; i < temporaryFiles.size(); i++)
			((java.io.File) temporaryFiles.elementAt(i)).delete();
		temporaryFiles.clear();
	}
}
