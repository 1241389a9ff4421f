/*
 * Setting the property registered as AutoFit makes a browser template take its preferred size from
 * the renderer, which is off by default.
 */
package jet.udos;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class JBrowserTmplTest {

	@Test
	public void aBrowserTakesItsSizeFromTheRendererOnlyWhenAutoFitIsSetByItsRegisteredName() {
		JBrowserTmpl browser = new JBrowserTmpl();
		assertFalse(browser.isGetPreferredSizeFromRender());
		browser.nameToProperty("AutoFit").set("true");
		assertTrue(browser.isGetPreferredSizeFromRender());
	}
}
