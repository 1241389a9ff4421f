/*
 * Checks how JDataStream keeps its pages. Only the last bufferSize pages added stay in memory, and
 * the rest go to a cache, compressed if asked. A buffer size of 0 keeps every page. clearMem drops
 * the pages, and the @After method calls it after each test.
 */
package jet.rptengine;

import static org.junit.Assert.*;

import jet.datastream.DSPage;

import org.junit.After;
import org.junit.Test;

public class JDataStreamTest {

	private JDataStream stream;

	private JDataStream stream(int bufferSize, boolean zip) {
		stream = new JDataStream(null, 1, bufferSize);
		stream.setCacheZip(zip);
		for (int i = 1; i <= 5; i++)
			stream.addPage(new DSPage(stream, i));
		return stream;
	}

	@After
	public void clear() {
		if (stream != null)
			stream.clearMem();
	}

	@Test
	public void pagesBeyondTheBufferAreReadBackFromTheCache() throws Exception {
		JDataStream s = stream(2, false);
		// With a buffer of 2 and pages 1 to 5 added, only 4 and 5 stay in memory. Pages 1 to 3 are
		// read back from the cache, still empty and still linked to their stream.
		assertFalse(s.isInMemory(1));
		assertFalse(s.isInMemory(3));
		assertTrue(s.isInMemory(4));
		assertTrue(s.isInMemory(5));
		DSPage first = s.getPage(1);
		assertEquals(1, first.getPageNum());
		assertSame(s, first.getDataStream());
		assertEquals(0, first.size());
		assertNull("a page not laid out yet", s.getPage(6));
	}

	@Test
	public void compressedCacheAndUpdateOfACachedPage() throws Exception {
		JDataStream s = stream(1, true);
		assertEquals(2, s.getPage(2).getPageNum());
		// Replacing a page that has been written out keeps it out of memory.
		s.update(new DSPage(s, 2));
		assertEquals(2, s.getPage(2).getPageNum());
		assertFalse("an updated cached page stays cached", s.isInMemory(2));
	}

	@Test
	public void bufferSizeZeroKeepsAllPagesAndClearMemDropsThem() throws Exception {
		// A buffer size of 0 means no limit: all five pages stay in memory.
		JDataStream s = stream(0, false);
		for (int i = 1; i <= 5; i++)
			assertTrue(s.isInMemory(i));
		s.clearMem();
		assertNull(s.getPage(3));
	}
}
