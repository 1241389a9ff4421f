/*
 * Reads the constant pool of this test's own compiled class through cp_info, then follows the
 * this_class entry to the class's internal name.
 */
package jet.universe;

import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.InputStream;

import org.junit.Test;

public class cp_infoTest {

	/** Reads the constant pool of a class file the way the catalog finds its formula class. */
	@Test
	public void theConstantPoolOfAClassFileGivesItsName() throws Exception {
		InputStream in = cp_infoTest.class.getResourceAsStream("cp_infoTest.class");
		DataInputStream data = new DataInputStream(in);
		assertEquals(0xCAFEBABE, data.readInt());
		// The minor and major version numbers are skipped.
		data.readUnsignedShort();
		data.readUnsignedShort();
		int count = data.readUnsignedShort();
		cp_info[] infos = new cp_info[count];
		// Pool indices start at 1, so slot 0 stays empty.
		for (int i = 1; i < count; i++) {
			infos[i] = new cp_info();
			infos[i].load(data);
			// Tags 5 and 6 are long and double entries, which take two pool slots, so the
			// following index is skipped.
			if (infos[i].getTag() == 5 || infos[i].getTag() == 6)
				i++;
		}
		// The access flags are skipped, and the next short is the this_class index.
		data.readUnsignedShort();
		int thisClass = data.readUnsignedShort();
		data.close();
		assertEquals(7, infos[thisClass].getTag());
		// A class entry's first index points at the UTF-8 entry with its slash-separated name.
		assertEquals("jet/universe/cp_infoTest", infos[infos[thisClass].getIndex0()].getUTF());
	}
}
