package jet.textobj;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import jet.util.CharBuf;

/**
 * A keyword in the text, as a tab or the mark ending a paragraph; img holds the keyword.
 */
public class KwdObj extends Obj {
	/** Ids of the keywords a text holds. */
	public static final int PAR = 630, TAB = 895;

	/**
	 * Maps a keyword to its id; only par and tab have one.
	 */
	private static Hashtable kwdIds = new Hashtable();
	static {
		kwdIds.put("par", new Integer(PAR));
		kwdIds.put("tab", new Integer(TAB));
	}

	KwdObj() {
	}

	/** The keyword, "" when none is set. */
	public String getKwd() {
		return hasValue("img") ? getCharsValue("img").toString() : "";
	}

	/** The id of the keyword, -1 for a keyword without id. */
	public int getKwdId() {
		Integer id = (Integer) kwdIds.get(getKwd());
		return id == null ? -1 : id.intValue();
	}

	public boolean isKwd(int id) {
		return getKwdId() == id;
	}

	/** A tab reads as a tab character, any other keyword as a line end. */
	public CharBuf getText() {
		// Every keyword other than tab reads as "\n", including one without an id.
		return new CharBuf(isKwd(TAB) ? "\t" : "\n");
	}

	public int getTextSize() {
		// Every keyword counts as one character, matching getText.
		return 1;
	}

	/** Written as a group of the character format and the keyword. */
	public void toRTF(DataOutputStream out) throws IOException {
		out.write('{');
		Prop chrfmt = getProp("chrfmt");
		// Only the chrfmt prop is written, and only when present. The keyword follows as a
		// backslash and its name.
		if (chrfmt != null)
			writeProp(chrfmt, out);
		out.writeBytes("\\" + getKwd());
		out.write('}');
	}
}
