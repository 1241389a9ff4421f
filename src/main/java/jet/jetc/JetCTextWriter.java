package jet.jetc;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jet.JResource;
import jet.controls.BytedProperty;
import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.controls.JetProperty;
import jet.controls.JetReference;
import jet.controls.JetRootable;

/**
 * Writes an object tree in the text form of a template (".rpt") that JetCParser reads back. The
 * text is in the encoding BinaryJetC.STRING_ENCODING and starts with the version line.
 * <p>
 * As in the binary form, the name given to save is written as the name of the root object, and
 * values equal to the class default, null values and the root's catalog name are left out.
 */
public class JetCTextWriter {

	private Hashtable classPrototypes = new Hashtable();

	public void save(JetObject obj, String name, String path) throws WriteFailureException {
		OutputStream os = null;
		try {
			os = new FileOutputStream(path);
			save(obj, os, name);
		}
		catch (IOException e) {
			throw new WriteFailureException(200043, new String[] {JResource.getMessage("JET_6", path)}, e);
		}
		finally {
			if (os != null) {
				try {
					os.close();
				}
				catch (IOException e) {
					throw new WriteFailureException(200044, new String[] {JResource.getMessage("JET_2", path)}, e);
				}
			}
		}
	}

	public synchronized void save(JetObject obj, OutputStream os, String name) throws WriteFailureException {
		try {
			PrintWriter out = new PrintWriter(new OutputStreamWriter(os, BinaryJetC.STRING_ENCODING));
			out.println(BinaryJetC.VERSION);
			writeObject(out, obj, name == null ? obj.getInstName() : name, "", true);
			out.flush();
			if (out.checkError())
				throw new IOException("write error");
		}
		catch (IOException e) {
			throw new WriteFailureException(200046, new String[] {"", e.getMessage()}, e);
		}
		catch (InstantiationException e) {
			throw new WriteFailureException(200047, new String[] {"", e.getMessage()}, e);
		}
		catch (IllegalAccessException e) {
			throw new WriteFailureException(200048, new String[] {"", e.getMessage()}, e);
		}
		finally {
			classPrototypes.clear();
		}
	}

	private void writeObject(PrintWriter out, JetObject o, String name, String indent, boolean root)
			throws InstantiationException, IllegalAccessException {
		out.println(indent + "class " + o.getClass().getName() + " " + quote(name) + " {");
		String in = indent + "  ";
		JetObject prototype = (JetObject)classPrototypes.get(o.getClass());
		if (prototype == null)
			classPrototypes.put(o.getClass(), prototype = (JetObject)o.getClass().newInstance());
		boolean atRoot = root && o instanceof JetRootable && o.getParent() == null;
		for (Enumeration en = o.getProperties().keys(); en.hasMoreElements();) {
			String propName = (String)en.nextElement();
			JetProperty p = o.nameToProperty(propName);
			if (p == null || (atRoot && propName.equals("CatalogName")))
				continue;
			JetProperty proto = prototype.nameToProperty(propName);
			if (p instanceof BytedProperty) {
				byte[] b = ((BytedProperty)p).toByteArray();
				if (b != null && b.length > 0)
					out.println(in + propName + " # " + hex(b));
			}
			else if (p.isChangeByOther() || p.isChagneByFmtt() || p.isChangeByBL()) {
				out.println(in + propName + " := " + quote(p.saveFullChangeBy()));
			}
			else if (p instanceof JetReference) {
				String ref = p.toUnitString();
				out.println(in + propName + " -> " + (ref == null ? "null" : quote(ref)));
			}
			else {
				String s = p.toUnitString();
				if (s != null && (proto == null || !s.equals(proto.toUnitString())))
					out.println(in + propName + " = " + quote(s));
			}
		}
		if (o instanceof JetContainable) {
			Vector children = ((JetContainable)o).getChildren();
			for (int i = 0; children != null && i < children.size(); i++) {
				JetObject child = (JetObject)children.elementAt(i);
				writeObject(out, child, child.getInstName(), in, false);
			}
		}
		if (root && o instanceof JetRootable) {
			Hashtable counts = ((JetRootable)o).getNamingCount();
			if (counts != null) {
				for (Enumeration en = counts.keys(); en.hasMoreElements();) {
					String key = (String)en.nextElement();
					out.println(in + "count " + quote(key) + " " + counts.get(key));
				}
			}
		}
		out.println(indent + "}");
	}

	static String quote(String s) {
		StringBuffer sb = new StringBuffer(s.length() + 2).append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			case '"': sb.append("\\\""); break;
			case '\\': sb.append("\\\\"); break;
			default: sb.append(c);
			}
		}
		return sb.append('"').toString();
	}

	private static String hex(byte[] b) {
		StringBuffer sb = new StringBuffer(b.length * 2);
		for (int i = 0; i < b.length; i++) {
			sb.append(Character.forDigit((b[i] >> 4) & 0xf, 16)).append(Character.forDigit(b[i] & 0xf, 16));
		}
		return sb.toString();
	}
}
