package jet.textobj.rtf;

/**
 * An RTF control word read by the parser: the keyword (img), its parameter if any, and the name of
 * the prop it sets (the keyword itself, or the flag prop it is one of, as paraalign for qc).
 */
public class KwdToken {
	/** The control word as read, with its backslash and parameter. */
	public String image;
	public boolean hasParam;
	public int param;
	private String img;
	private String name;

	public KwdToken(String img, boolean hasParam, int param) {
		this.img = img;
		this.hasParam = hasParam;
		this.param = param;
		// The name starts as the keyword. The parser renames it to the flag prop when the keyword
		// is one value of a flag.
		this.name = img;
		// Img "fs" with param 24 gives \fs24; without a param it gives \fs.
		this.image = "\\" + img + (hasParam ? String.valueOf(param) : "");
	}

	/** The keyword without parameter. */
	public String getImg() {
		return img;
	}

	/** The name of the prop the keyword sets. */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String toString() {
		return image;
	}
}
