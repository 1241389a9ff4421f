package jet.upgrade.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import jet.JException;

import org.junit.Test;

public class UpgradeToolTest {
	@Test
	public void catalogOfAFolderIsItsCatFile() throws Exception {
		File dir = Files.createTempDirectory("upgrade").toFile();
		new File(dir, "a.cls").createNewFile();
		new File(dir, "sub.cat").mkdir();
		UpgradeTool tool = new UpgradeTool();
		try {
			tool.getCatalogFile(dir);
			fail("a folder named .cat is no catalog");
		} catch (JException e) {
		}
		new File(dir, "shop.cat").createNewFile();
		assertEquals("shop.cat", tool.getCatalogFile(dir));
	}
}
