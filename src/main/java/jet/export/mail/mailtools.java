package jet.export.mail;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Reading mail addresses as the user types them.
 */
class mailtools {

	/** the addresses of a list separated by commas, semicolons or blanks */
	static Vector parseAddress(String addresses) {
		Vector list = new Vector();
		// Runs of separators give no empty entries, so "a, b;;c" gives a, b and c.
		StringTokenizer tokens = new StringTokenizer(addresses, ",; \t\r\n");
		while (tokens.hasMoreTokens())
			list.addElement(tokens.nextToken());
		return list;
	}
}
