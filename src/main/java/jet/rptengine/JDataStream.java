package jet.rptengine;

import com.mirevo.util.JRLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import jet.JRStopEngineException;
import jet.datastream.DSPage;
import jet.datastream.DataStream;
import jet.datastream.VersionedDataInput;
import jet.ie.io.PJFDataOutput;

/**
 * The pages of the main report of a communicator. The last pages added are kept in memory, as
 * many as the report's result buffer size (0: all); older ones are written to a cache file,
 * compressed when asked, and read back when they are asked for. Pages of a fast pass (a quick
 * first look) are only kept in memory.
 */
public class JDataStream extends DataStream
{
	private int id;
	private int bufferSize;
	private boolean cacheZip = false;
	private boolean finished = false;
	/** Pages in memory by page number, and their numbers in the order they came. */
	private Hashtable memoryPages = new Hashtable();
	private Vector memoryOrder = new Vector();
	/** {offset, length} in the cache file of each page written there, by page number. */
	private Hashtable cachedPages = new Hashtable();
	private File cacheFile;
	private RandomAccessFile cache;
	private Hashtable fastPassPages = new Hashtable();
	private DSObjectRecycler recycler = new DSObjectRecycler();

	public JDataStream(JCommunicator communicator, int id, int bufferSize)
	{
		super(communicator, 0);
		this.id = id;
		this.bufferSize = bufferSize;
	}

	public void setID(int id)
	{
		this.id = id;
	}

	public int getID()
	{
		return id;
	}

	public void setCacheZip(boolean cacheZip)
	{
		// Set this before any page is written out: getPage inflates by the current setting, not by
		// how the page was written.
		this.cacheZip = cacheZip;
	}

	public DSObjectRecycler getRecycler()
	{
		return recycler;
	}

	public synchronized void addPage(DSPage page)
	{
		Integer key = new Integer(page.getPageNum());
		// A page added again replaces the kept one and keeps its place in the order.
		if (memoryPages.put(key, page) == null)
			memoryOrder.addElement(key);
		// Oldest pages go to the cache file until at most bufferSize stay: with 3 and pages 1 to 4
		// kept, page 1 goes out.
		while (bufferSize > 0 && memoryOrder.size() > bufferSize)
		{
			Integer oldest = (Integer) memoryOrder.elementAt(0);
			DSPage old = (DSPage) memoryPages.get(oldest);
			try
			{
				writeToCache(old);
			}
			catch (IOException e)
			{
				// A page that cannot be written out stays in memory.
				if (JRLog.isError(2))
					JRLog.error(2, e);
				// Trimming stops for this add, so memory may hold more than bufferSize until a
				// later add writes the oldest again.
				return;
			}
			// Dropped from memory only after the write succeeded, so the page is in one of the two
			// places.
			memoryOrder.removeElementAt(0);
			memoryPages.remove(oldest);
			recycler.recycleSections(old);
		}
	}

	public synchronized void addFastPassPage(DSPage page)
	{
		fastPassPages.put(new Integer(page.getPageNum()), page);
	}

	public synchronized DSPage getFastPassPage(int pageNum)
	{
		return (DSPage) fastPassPages.get(new Integer(pageNum));
	}

	/**
	 * The page of the number, read back from the cache file if it was written there; null when
	 * there is no such page yet.
	 */
	@Override
	public synchronized DSPage getPage(int pageNum) throws IOException
	{
		Integer key = new Integer(pageNum);
		DSPage page = (DSPage) memoryPages.get(key);
		if (page != null)
			return page;
		long[] place = (long[]) cachedPages.get(key);
		if (place == null)
			return null;
		byte[] bytes = new byte[(int) place[1]];
		cache.seek(place[0]);
		cache.readFully(bytes);
		InputStream in = new ByteArrayInputStream(bytes);
		if (cacheZip)
			in = new InflaterInputStream(in);
		page = new DSPage(this, pageNum);
		try
		{
			page.read(new VersionedDataInput(in, 0), this);
		}
		catch (JRStopEngineException e)
		{
			IOException io = new IOException("reading page " + pageNum + " stopped");
			io.initCause(e);
			throw io;
		}
		return page;
	}

	public synchronized boolean isInMemory(int pageNum)
	{
		return memoryPages.containsKey(new Integer(pageNum));
	}

	/**
	 * Takes a changed page (a later page filled in its totals) in place of the one kept.
	 */
	public synchronized void update(DSPage page) throws IOException
	{
		Integer key = new Integer(page.getPageNum());
		if (memoryPages.containsKey(key))
			memoryPages.put(key, page);
		else if (cachedPages.containsKey(key))
			writeToCache(page);
		else
			addPage(page);
	}

	/**
	 * No page comes after this.
	 */
	public synchronized void finish()
	{
		finished = true;
	}

	public boolean isFinished()
	{
		return finished;
	}

	private void writeToCache(DSPage page) throws IOException
	{
		if (cache == null)
		{
			// Made when the first page leaves memory; removed at exit if clearMem never deletes
			// it.
			cacheFile = File.createTempFile("pages", ".cache");
			cacheFile.deleteOnExit();
			cache = new RandomAccessFile(cacheFile, "rw");
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		OutputStream out = cacheZip ? new DeflaterOutputStream(bytes) : (OutputStream) bytes;
		DataOutputStream data = new PJFDataOutput(out, PJFDataOutput.LAYOUTSWAP);
		page.write(data);
		// Closing finishes the deflater, so the array holds all compressed bytes.
		data.close();
		byte[] b = bytes.toByteArray();
		long offset = cache.length();
		cache.seek(offset);
		cache.write(b);
		cachedPages.put(new Integer(page.getPageNum()), new long[] { offset, b.length });
	}

	/**
	 * Lets go of all pages and deletes the cache file.
	 */
	@Override
	public synchronized void clearMem()
	{
		memoryPages.clear();
		memoryOrder.removeAllElements();
		cachedPages.clear();
		fastPassPages.clear();
		if (cache != null)
		{
			try
			{
				cache.close();
			}
			catch (IOException e)
			{
				if (JRLog.isError(2))
					JRLog.error(2, e);
			}
			// Dropped even when close failed, so a later write starts a new file.
			cache = null;
			cacheFile.delete();
			cacheFile = null;
		}
	}
}
