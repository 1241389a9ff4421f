package jet.universe;

import java.util.Vector;

import jet.controls.JetObject;
import jet.controls.JetString;

/**
 * What the data source of a connection supports: its product name, the
 * character that quotes names, the characters that may appear in names
 * besides letters and digits, its keywords, and its types. It is kept as a
 * child of the connection.
 */
public class JetUSupportInfo extends JetUTreeNode {
    public JetString databaseName = new JetString(this, "DatabaseName");
    /**
     * Defaults to a double quote. An empty ExtraNameChar or ExtraKeywords means none beyond
     * letters, digits and standard keywords.
     */
    public JetString quoteChar = new JetString(this, "QuoteChar", "\"");
    public JetString extraNameChar = new JetString(this, "ExtraNameChar", "");
    public JetString extraKeywords = new JetString(this, "ExtraKeywords", "");

    public String getDatabaseName() {
        return databaseName.get();
    }

    public String getQuoteChar() {
        return quoteChar.get();
    }

    public String getExtraNameChar() {
        return extraNameChar.get();
    }

    public String getExtraKeywords() {
        return extraKeywords.get();
    }

    /**
     * The types of the source, as JetUJDBCTypeInfo children.
     */
    public Vector getTypeInfo() {
        Vector v = new Vector();
        for (int i = 0; i < children.size(); i++) {
            Object o = children.elementAt(i);
            // Other children are skipped; the vector is new on each call.
            if (o instanceof JetUJDBCTypeInfo)
                v.addElement(o);
        }
        return v;
    }
}
