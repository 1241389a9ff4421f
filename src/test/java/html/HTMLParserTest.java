package html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class HTMLParserTest {
	@Test
	public void readsForgivingHtmlIntoATree() {
		// Unquoted and upper-case attributes, unclosed li and p tags, entities, a script and a
		// comment.
		HTMLBaseFont page = new HTMLParser(null).parse("<!DOCTYPE html><title>T &amp; U</title>"
				+ "<ul><li>one<li>two <a HREF='x.html' name=n>link</a></ul><p>a<br>b<p>c &lt;&#65;&#x42;&gt;"
				+ "<script>if (a < b) x();</script><!-- <b>not</b> -->");
		// The title goes to getTitle rather than the children, so the children are ul, p and p.
		assertEquals("T & U", page.getTitle());
		HTMLBaseFont ul = (HTMLBaseFont) page.getChildren().elementAt(0);
		assertEquals("ul", ul.getTag());
		// a list item closes the one before it
		assertEquals(2, ul.getChildren().size());
		HTMLBaseFont a = (HTMLBaseFont) ((HTMLBaseFont) ul.getChildren().elementAt(1)).getChildren().elementAt(1);
		assertEquals("x.html", a.getAttribute("href"));
		assertEquals("n", a.getAttribute("name"));
		// the second paragraph is a sibling of the first; br has no content
		assertEquals(3, page.getChildren().size());
		HTMLBaseFont p1 = (HTMLBaseFont) page.getChildren().elementAt(1);
		// a, br and b: br closes itself, so b is not its child.
		assertEquals(3, p1.getChildren().size());
		HTMLBaseFont p2 = (HTMLBaseFont) page.getChildren().elementAt(2);
		// &lt;, &#65;, &#x42; and &gt; decode to "<AB>".
		assertEquals("c <AB>", ((HTMLBaseFont) p2.getChildren().elementAt(0)).getText());
		// script content and comments are dropped
		assertEquals(1, p2.getChildren().size());
		assertNull(page.getAttribute("base"));
		// A bare & that starts no entity is kept as it is.
		assertEquals("a & b&c", HTMLParser.decode("a &amp; b&c"));
	}
}
