package guitools.toolkit;

/**
 * What a hyperlink field does when it is clicked, in place of opening its URL: a class of the
 * user, with a public constructor without arguments.
 */
public interface HyperLinkExecutable {
	/** @param url the URL of the field that was clicked */
	public void execute(String url);
}
