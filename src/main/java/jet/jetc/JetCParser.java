package jet.jetc;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Hashtable;
import java.util.Vector;

import jet.controls.BytedProperty;
import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.controls.JetProperty;
import jet.controls.JetReference;
import jet.controls.JetRootable;

/**
 * Reads the text form of a template (".rpt") that JetCTextWriter writes back into an object tree.
 * <p>
 * The text is read line by line, one item a line, leading blanks ignored:
 * <pre>
 * 65600                          optional version line
 * class jet.x.Report "name" {     an object: its class and instance name
 *   Width = "100"                a property in its unit text form
 *   Value := "..."               the full change-by text of a property
 *   Source -> "obj1"             a reference, or  Source -> null
 *   Image # 0a1bff               a byte array property in hex
 *   count "Label" 3              an entry of the root's naming-count table
 *   class jet.x.Label "Label1" { a child object
 *   }
 * }
 * </pre>
 * Strings are quoted with \\, \", \n, \r and \t escaped. The root's name is set only when the root
 * is rootable, as the binary reader does.
 */
public class JetCParser {

	private BufferedReader in;
	private int lineNo = 0;

	public JetCParser(InputStream is) {
		try {
			in = new BufferedReader(new InputStreamReader(is, BinaryJetC.STRING_ENCODING));
		}
		catch (java.io.UnsupportedEncodingException e) {
			in = new BufferedReader(new InputStreamReader(is));
		}
	}

	public JetCParser(Reader r) {
		in = r instanceof BufferedReader ? (BufferedReader)r : new BufferedReader(r);
	}

	/**
	 * @param version the version of the text, from its first line
	 * @return the root object of the tree
	 */
	public JetObject parse(int version) throws ParseException, IOException,
			ClassNotFoundException, InstantiationException, IllegalAccessException {
		Vector stack = new Vector();
		JetObject root = null;
		Hashtable counts = null;
		String line;
		while ((line = in.readLine()) != null) {
			lineNo++;
			line = line.trim();
			if (line.length() == 0)
				continue;
			if (root == null && !line.startsWith("class")) {
				// the version line, when the caller did not skip it
				try {
					Integer.parseInt(line);
					continue;
				}
				catch (NumberFormatException e) {
					throw error("class expected", line);
				}
			}
			if (line.startsWith("class ")) {
				if (root != null && stack.isEmpty())
					throw error("a second root object", line);
				int[] pos = {6};
				String className = word(line, pos);
				String instName = string(line, pos);
				skipBlanks(line, pos);
				if (pos[0] >= line.length() || line.charAt(pos[0]) != '{')
					throw error("{ expected", line);
				JetObject obj = (JetObject)Class.forName(className).newInstance();
				if (root == null) {
					root = obj;
					if (obj instanceof JetRootable)
						obj.setInstName(instName);
				}
				else {
					JetObject parent = (JetObject)stack.lastElement();
					if (!(parent instanceof JetContainable))
						throw error("the parent can not hold objects", line);
					obj.setInstName(instName);
					((JetContainable)parent).add(obj);
				}
				stack.addElement(obj);
			}
			else if (line.equals("}")) {
				if (stack.isEmpty())
					throw error("unmatched }", line);
				stack.removeElementAt(stack.size() - 1);
			}
			else if (stack.isEmpty()) {
				throw error("text after the root object", line);
			}
			else if (line.startsWith("count ")) {
				int[] pos = {6};
				String name = string(line, pos);
				String n = word(line, pos);
				if (counts == null)
					counts = new Hashtable();
				try {
					counts.put(name, Integer.valueOf(n));
				}
				catch (NumberFormatException e) {
					throw error("count expected", line);
				}
			}
			else {
				readProperty((JetObject)stack.lastElement(), line);
			}
		}
		if (root == null)
			throw error("no object", "");
		if (!stack.isEmpty())
			throw error("} expected at the end", "");
		if (counts != null && root instanceof JetRootable)
			((JetRootable)root).setNamingCount(counts);
		return root;
	}

	private void readProperty(JetObject obj, String line) throws ParseException {
		int[] pos = {0};
		String name = word(line, pos);
		String op = word(line, pos);
		JetProperty prop = obj.nameToProperty(name);
		if (op.equals("#")) {
			byte[] data = hex(word(line, pos), line);
			if (prop instanceof BytedProperty)
				((BytedProperty)prop).setByteArray(data);
			return;
		}
		skipBlanks(line, pos);
		String value = line.startsWith("null", pos[0]) ? null : string(line, pos);
		// properties the class no longer has are skipped, as the binary reader does
		if (prop == null)
			return;
		if (op.equals("=")) {
			if (value != null)
				prop.setUnitValue(value);
		}
		else if (op.equals(":=")) {
			prop.loadFullChangeBy(value);
		}
		else if (op.equals("->")) {
			if (!(prop instanceof JetReference))
				throw error("not a reference", line);
			if (value == null)
				((JetReference)prop).setReference(null);
			else
				((JetReference)prop).set(value);
		}
		else {
			throw error("=, :=, -> or # expected", line);
		}
	}

	private ParseException error(String what, String line) {
		return new ParseException("line " + lineNo + ": " + what + ": " + line);
	}

	private static void skipBlanks(String line, int[] pos) {
		while (pos[0] < line.length() && Character.isWhitespace(line.charAt(pos[0])))
			pos[0]++;
	}

	private String word(String line, int[] pos) throws ParseException {
		skipBlanks(line, pos);
		int start = pos[0];
		while (pos[0] < line.length() && !Character.isWhitespace(line.charAt(pos[0])))
			pos[0]++;
		if (start == pos[0])
			throw error("word expected", line);
		return line.substring(start, pos[0]);
	}

	private String string(String line, int[] pos) throws ParseException {
		skipBlanks(line, pos);
		int i = pos[0];
		if (i >= line.length() || line.charAt(i) != '"')
			throw error("\" expected", line);
		StringBuffer sb = new StringBuffer();
		for (i++; i < line.length(); i++) {
			char c = line.charAt(i);
			if (c == '"') {
				pos[0] = i + 1;
				return sb.toString();
			}
			if (c == '\\') {
				if (++i >= line.length())
					break;
				c = line.charAt(i);
				switch (c) {
				case 'n': c = '\n'; break;
				case 'r': c = '\r'; break;
				case 't': c = '\t'; break;
				case '"':
				case '\\': break;
				default: throw error("bad escape \\" + c, line);
				}
			}
			sb.append(c);
		}
		throw error("unclosed string", line);
	}

	private byte[] hex(String s, String line) throws ParseException {
		if (s.length() % 2 != 0)
			throw error("odd hex length", line);
		byte[] data = new byte[s.length() / 2];
		for (int i = 0; i < data.length; i++) {
			int hi = Character.digit(s.charAt(2 * i), 16), lo = Character.digit(s.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0)
				throw error("hex expected", line);
			data[i] = (byte)(hi << 4 | lo);
		}
		return data;
	}
}
