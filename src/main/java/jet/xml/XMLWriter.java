/*
 * Writes DOM nodes as XML text by walking the tree recursively from writeNode through write,
 * escaping text and attribute values as it goes and asking attributes() for each element's
 * attribute order. setOutput must be called before writeNode, since every write goes to the
 * PrintWriter it sets.
 */
package jet.xml;

import java.io.PrintWriter;
import java.io.Writer;
import java.util.Arrays;
import java.util.Comparator;

import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Writes DOM nodes as XML text. In canonical form the XML declaration is left out and the
 * attributes of each element are written in the order of their names; otherwise they keep the
 * order of the document.
 */
public class XMLWriter {
	private PrintWriter out;
	private boolean canonical = false;

	public void setOutput(Writer writer) {
		// A PrintWriter is used as it is, so the flush in writeNode reaches it; any other writer
		// is wrapped.
		out = writer instanceof PrintWriter ? (PrintWriter) writer : new PrintWriter(writer);
	}

	public void setCanonical(boolean canonical) {
		this.canonical = canonical;
	}

	/**
	 * writes the node and all below it, then flushes the output; as with a PrintWriter, a failure
	 * of the output shows when the caller closes it
	 */
	public void writeNode(Node node) {
		write(node);
		out.flush();
	}

	private void write(Node node) {
		if (node == null)
			return;
		switch (node.getNodeType()) {
		case Node.DOCUMENT_NODE:
			if (!canonical)
				out.print("<?xml version=\"1.0\"?>\n");
			for (Node c = node.getFirstChild(); c != null; c = c.getNextSibling())
				write(c);
			break;
		case Node.ELEMENT_NODE:
			out.print('<');
			out.print(node.getNodeName());
			Attr[] attrs = attributes(node.getAttributes());
			for (int i = 0; i < attrs.length; i++) {
				out.print(' ');
				out.print(attrs[i].getNodeName());
				out.print("=\"");
				out.print(escape(attrs[i].getNodeValue(), true));
				out.print('"');
			}
			// An element without children is written self-closing, for example <a x="1"/>.
			if (node.getFirstChild() == null) {
				out.print("/>");
			} else {
				out.print('>');
				for (Node c = node.getFirstChild(); c != null; c = c.getNextSibling())
					write(c);
				out.print("</");
				out.print(node.getNodeName());
				out.print('>');
			}
			break;
		case Node.TEXT_NODE:
			out.print(escape(node.getNodeValue(), false));
			break;
		case Node.CDATA_SECTION_NODE:
			out.print("<![CDATA[");
			// The section's text is written raw, without escaping.
			out.print(node.getNodeValue());
			out.print("]]>");
			break;
		case Node.COMMENT_NODE:
			out.print("<!--");
			out.print(node.getNodeValue());
			out.print("-->");
			break;
		case Node.PROCESSING_INSTRUCTION_NODE:
			out.print("<?");
			out.print(node.getNodeName());
			if (node.getNodeValue() != null && node.getNodeValue().length() > 0) {
				out.print(' ');
				out.print(node.getNodeValue());
			}
			out.print("?>");
			break;
		// The reference itself is not written, only its expanded children, so the output holds the
		// replacement text.
		case Node.ENTITY_REFERENCE_NODE:
			for (Node c = node.getFirstChild(); c != null; c = c.getNextSibling())
				write(c);
			break;
		// Other node types, such as document types, write nothing.
		default:
			break;
		}
	}

	private Attr[] attributes(NamedNodeMap map) {
		// A null map yields no attributes.
		int n = map == null ? 0 : map.getLength();
		Attr[] attrs = new Attr[n];
		for (int i = 0; i < n; i++)
			attrs[i] = (Attr) map.item(i);
		if (canonical) {
			// String.compareTo orders by UTF-16 code units, so "B" comes before "a".
			Arrays.sort(attrs, new Comparator() {
				public int compare(Object a, Object b) {
					return ((Attr) a).getNodeName().compareTo(((Attr) b).getNodeName());
				}
			});
		}
		return attrs;
	}

	private static String escape(String s, boolean attribute) {
		if (s == null)
			return "";
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '&':
				sb.append("&amp;");
				break;
			case '"':
				// Only attribute values need &quot;, because they are enclosed in double quotes.
				sb.append(attribute ? "&quot;" : "\"");
				break;
			// A raw carriage return would be turned into a newline by a parser's line-end
			// handling, so it is always written as a reference.
			case '\r':
				sb.append("&#13;");
				break;
			case '\n':
			case '\t':
				// In attributes a parser would turn a raw newline or tab into a space, so they
				// become &#10; and &#9;.
				if (attribute)
					sb.append("&#").append((int) c).append(';');
				else
					sb.append(c);
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
