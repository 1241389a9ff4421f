/*
 * Writes a temporary ini file with two sections and checks that each section is registered under
 * its name. The Creator, Result and Render keys fill the matching fields of the descriptor.
 */
package jet.udo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

public class UDOManagerTest {

	@Test
	public void registersTheObjectsOfTheIniFile() throws Exception {
		File ini = File.createTempFile("udo", ".ini");
		ini.deleteOnExit();
		FileWriter w = new FileWriter(ini);
		// The lower-case creator key with spaces around '=' must still fill the creator field of
		// JHyperLink.
		w.write("; user defined objects\n[JHyperLink]\nTemplate=jet.udos.JHyperLinkTmpl\ncreator = jet.udos.JHyperLinkCrtr\n"
				+ "Result=jet.udos.JHyperLinkRslt\nRender=jet.udos.JHyperLinkRndr\n\n[Other]\nCreator=a.B\n");
		w.close();
		UDOManager.RegisterUDO(ini.getPath());

		UDODesc desc = UDOManager.getUDO("JHyperLink");
		assertEquals("jet.udos.JHyperLinkCrtr", desc.getJRObjectResultCreator());
		assertEquals("jet.udos.JHyperLinkRslt", desc.getResultObject());
		assertEquals("jet.udos.JHyperLinkRndr", desc.getRenderObject());
		assertEquals("a.B", UDOManager.getUDO("Other").getJRObjectResultCreator());
		// A section without a Render key leaves the render object null, and an unknown name gives
		// null.
		assertNull(UDOManager.getUDO("Other").getRenderObject());
		assertNull(UDOManager.getUDO("Missing"));
	}
}
