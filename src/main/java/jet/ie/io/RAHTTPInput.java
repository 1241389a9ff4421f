/*
 * Gives random access to a resource fetched over HTTP. Bytes are loaded in blockSize-aligned
 * chunks with Range requests and cached either in a temporary file or, if that file cannot be
 * created, in an in-memory array indexed by absolute offset. The first read calls length(), which
 * asks for one byte to learn the total size; a 200 reply carries the whole body, which is cached
 * at once. After that, fillBuffer either reloads a block recorded in ranges or fetches it and
 * records it through markCached. Separately, run() keeps a session alive by requesting a handshake
 * URL with the cookie, and the listener callbacks stop the cookie being sent once a connection is
 * reported unauthorized.
 */
package jet.ie.io;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.zip.ZipInputStream;

import jet.ReportEnv;
import jet.cs.CSUtil;
import jet.net2.ConnectionListener;
import jet.net2.URL;
import jet.net2.www.protocol.http.HttpURLConnection;
import jet.util.IntVector;
import jet.util.RandomInputable;
import jet.util.TempFile;

public class RAHTTPInput implements RandomInputable, java.lang.Runnable, ConnectionListener {

	/**
	 * A window invariant holds: buffer holds valid bytes for absolute offsets bufferStart through
	 * bufferStart+bufferLength-1. A bufferLength of -1 means nothing is loaded, so the first read
	 * always calls fillBuffer. A totalLength of -1 means length() has not succeeded yet.
	 */
	int position, // random access position
		bufferStart=0, // absolute start of buffer
		bufferLength=-1, // length loaded
		totalLength=-1, // total length
		blockSize;

	/**
	 * In cache-file mode this is one block indexed relative to bufferStart; in memory mode it is
	 * the whole resource indexed by absolute position and grown by ensureBuffer.
	 */
	byte[] buffer;
	URL url;
	File cacheFile;
	/**
	 * When this is null, every method works in memory mode.
	 */
	RandomAccessFile cacheStream;
	/**
	 * Holds flat pairs, with a start at an even index and an exclusive end at the next odd index,
	 * which is how isCached reads them.
	 */
	IntVector ranges; // cache ranges in buffer, using absolute address
	/**
	 * BUFFER_SIZE is both the default blockSize and the chunk size saveTo copies with; ONE indexes
	 * the end of the first cached range.
	 */
	private final static int BUFFER_SIZE=40960,
							 ONE=1,
							 THREE=3;
	/**
	 * request waits this long before retrying when the server answers 202.
	 */
	private int retryDelay=200; // delay value in milliseconds, wait for next check

	private final static String RANGE_HEADER="Range",
								CONTENT_RANGE_HEADER="Content-Range",
								HOST_HEADER="Host",
								ACCEPT_HEADER="Accept",
								USER_AGENT_HEADER="User-Agent",
								CONNECTION_HEADER="Connection",
								COOKIE_HEADER="Cookie", // for handshake
								METHOD_GET="GET",
								CMD_PARAM="jrs.cmd",
								HANDSHAKE_CMD="jrs.handshake";


	/**
	 * The cookie is sent on every request while unauthorizedFlag is false; when it is null, run()
	 * skips the handshake.
	 */
	private String cookie = null;
	private int handshakeInterval;
	/**
	 * Only unauthorized() sets this, and nothing here clears it, so once it is set no later
	 * request carries the cookie.
	 */
	private boolean unauthorizedFlag = false;
	private URLConnection unauthorizedConnection = null;

	private boolean running; // for handshake, whether the handshake loop continues to run
	private URL handshakeUrl; // for handshake
	/**
	 * This header is sent with the current interval, and the reply's value of the same header
	 * replaces that interval.
	 */
	private final static String HANDSHAKE_INTERVAL_HEADER = "JRS-HANDSHAKE-INTERVAL";

	public RAHTTPInput(java.net.URL url) {
		this(url, BUFFER_SIZE);
	}

	public RAHTTPInput(java.net.URL url, String cookie, int defaultHandshakeInterval) {
		this(url);
		this.cookie = cookie;
		this.handshakeInterval = defaultHandshakeInterval;
		HttpURLConnection.addConnectionListener(this);
		try {
			this.handshakeUrl = new URL(url.getProtocol() +"://" + url.getHost() +":" + (url.getPort() == -1 ? url.getDefaultPort() : url.getPort()) + "/?" + CMD_PARAM + "="+ HANDSHAKE_CMD);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		// With running true, run() keeps looping until logout() is called.
		this.running = true;
	}

	/**
	 *	constructor, current we should supply blockSize such as
	 *	RAHTTPInput(url, 4096*10)
	 */
	public RAHTTPInput(java.net.URL url, int blockSize) {
		this.url=new URL(url);
		this.blockSize=blockSize;

		// create temporary file to hold cache file
		try {
			// Any failure here leaves buffer null as well, so memory mode starts with no array and
			// ensureBuffer allocates one later.
			this.cacheFile=new TempFile(ReportEnv.temporaryPath, "raf").createTempFile();
			this.cacheStream=new RandomAccessFile(cacheFile, "rw");
			this.buffer=new byte[blockSize];
		} catch (Throwable t) {
			this.cacheFile=null;
			this.cacheStream=null;
		}
		this.ranges=new IntVector(2);
		this.bufferStart=0;
		// A bufferLength of -1 fails the window test in read, so the first read fetches data and
		// learns the length.
		this.bufferLength=-1;
		this.position=0;
		this.totalLength=-1;
	}

	// close the RandomInputing data
	public synchronized void close() throws IOException {
		if (this.cacheStream!=null) {
			this.cacheStream.close();
			this.cacheFile.delete();
		}
	}

	public void finalize() {
		try {
			close();
		} catch (IOException ioe) {
		}
		HttpURLConnection.removeConnectionListener(this);
	}

	// read next byte from current position
	public synchronized int read() throws IOException {
		int result;
		// check whether we need to populate buffer
		if (position<bufferStart || position>=bufferStart+bufferLength) {
			fillBuffer(position);
		}
		// fillBuffer calls length() when needed, so totalLength is known by this point; at or past
		// the end, fillBuffer leaves an empty window.
		if (position>=totalLength) {
			return -1;
		}
		if (cacheStream!=null) {
			result=buffer[position-bufferStart]&0xff;
		} else {
			result=buffer[position]&0xff;
		}
		position++;
		return result;
	}

	/**
	 *	@param b buffer to store data into
	 *	@param off the start offset
	 *	@param len the data length
	 */
	public synchronized int read(byte[] b, int off, int len) throws IOException {
		int transferred=0, // transfer count
			fragment=0, // fragment length
			bufferOffset=0;

		// check whether we need to populate buffer
		if (position<bufferStart || position>=bufferStart+bufferLength) {
			fillBuffer(position);
		}
		if (position>=totalLength) {
			return -1;
		}
		while (true) {
			bufferOffset=position-bufferStart;
			fragment=Math.min(len-transferred, bufferLength-bufferOffset);
			if (fragment<=0) {
				break;
			}
			if (cacheStream!=null) {
				System.arraycopy(buffer, bufferOffset, b, off+transferred, fragment);
			} else {
				System.arraycopy(buffer, position, b, off+transferred, fragment);
			}
			transferred+=fragment;

			position+=fragment;
			// While position stays in the same block this returns at once; crossing a block
			// boundary fetches or reloads the next block.
			fillBuffer(position);
		}
		return transferred;
	}

	public synchronized int read(byte[] b) throws IOException {
		return read(b, 0, b.length);
	}

	/**
	 * Fetches every block first, so the output is the complete resource whichever mode is active.
	 */
	public synchronized void saveTo(String file) throws IOException {
		RandomAccessFile out=new RandomAccessFile(file, "rw");

		// trigger prefetch all data if required
		prefetchAll();

		// save to file now
		if (cacheStream==null) {
			out.write(buffer, 0, buffer.length);
		} else {
			byte[] b=new byte[BUFFER_SIZE];
			int n;

			// The temp file holds each block at its absolute offset, so copying it from the start
			// reproduces the resource.
			cacheStream.seek(0);
			n=0;
			while ((n=cacheStream.read(b, 0, BUFFER_SIZE))>0) {
				out.write(b, 0, n);
			}
		}
		out.close();
	}

	/**
	 * The window is not touched here; the next read refills it if needed, and positions at or past
	 * totalLength make read return -1.
	 */
	public synchronized void seek(long pos) throws IOException {
		this.position=(int) pos;
	}

	public synchronized long getPosition() throws IOException {
		return this.position;
	}

	/**
	 * The result is remembered after the first success. A request for byte 0 alone answers 206
	 * with the total after the slash in Content-Range, as in "bytes 0-0/12345" giving 12345. A 200
	 * reply means the Range header was ignored, so the whole body is cached here.
	 */
	public synchronized long length() throws IOException {
		URLConnection conn;
		int code;
		String length;
		DataInputStream in;
		int len, m;

		if (totalLength>=0) {
			return totalLength;
		}
		// access empty file to get length
		conn=request(url, RANGE_HEADER, "bytes=0-0");
		len=conn.getContentLength();
		in=new DataInputStream(conn.getInputStream());
		code=getResponseCode(conn);

		switch (code) {
		case 200: {
			this.totalLength=len;
			int realWants;
			// code to populate cache
			if (cacheStream!=null) {
				this.cacheStream.seek(0);
				// Example: with len 10000 and blockSize 4096 there are two full blocks, then a
				// 1808-byte remainder.
				m=len/blockSize;
				for (int i=0; i<m; i++) {
					in.readFully(buffer, 0, blockSize);
					cacheStream.write(buffer, 0, blockSize);
				}
				realWants=len%blockSize;
				if (realWants>0) {
					in.readFully(buffer, 0, realWants);
					cacheStream.write(buffer, 0, realWants);
				}
			} else {
				// Memory mode must size its array, so an unknown content length cannot be
				// accepted.
				if (totalLength<0) {
					disconnect(conn);
					throw new ProtocolException("Unknown content length:"+len);
				}
				buffer=new byte[0];
				for (int off=0; off<totalLength; ) {
					int k=Math.min(blockSize, totalLength-off);
					ensureBuffer(off+k);
					in.readFully(buffer, off, k);
					off+=k;
				}
			}
			// Marking the whole resource as cached makes every later fillBuffer read from the
			// cache instead of the network.
			markCached(0, totalLength);
			disconnect(conn);
		} break;
		case 206: {
			// get total length
			length=conn.getHeaderField(CONTENT_RANGE_HEADER);
			try {
				totalLength=Integer.parseInt(length.substring(length.indexOf('/')+1));
			} catch (Throwable t) {
				throw new ProtocolException("Unknown Range field:"+length);
			}
			if (totalLength<0) {
				totalLength=-1;
				disconnect(conn);
				throw new ProtocolException("Unknown Range field:"+length);
			}
			// for cache not used, buffer grows as data arrives
			if (cacheStream==null) {
				buffer=new byte[0];
			}
			disconnect(conn);
		} break;
		default:
			disconnect(conn);
			throw new ProtocolException(errorMessage(conn));
		}
		return this.totalLength;
	}

	// prefetch all data into cache
	private void prefetchAll() throws IOException {
		if (totalLength<0) {
			length();
		}
		if (totalLength==0) {
			return;
		}
		fillBuffer(0);
		while (ranges.elementAt(ONE)<this.totalLength-1) {
			fillBuffer(ranges.elementAt(ONE)+1);
		}
	}

	/**
	 * Rounds middle down to its block. For example, 5000 with blockSize 4096 gives 4096.
	 */
	private void fillBuffer(int middle) throws IOException {
		if (totalLength<0) {
			length();
		}
		int offset;
		URLConnection conn;
		String length;
		int code;
		int len, m, n;

		offset=(middle/blockSize)*blockSize;
		// so that we don't need to do repeated buffering loading
		if (bufferStart==offset && bufferLength>=0) {
			return;
		}
		bufferStart=offset;
		// An empty window here makes read return -1 and ends the copy loop in read(b, off, len).
		if (bufferStart>=totalLength) {
			bufferLength=0;
			return;
		}
		// In memory mode the bytes already sit at their absolute offsets, so only the window
		// length is set.
		if (isCached(bufferStart)) {
			bufferLength=Math.min(blockSize, totalLength-bufferStart);
			if (bufferLength<0) {
				bufferLength=0;
			}
			// read from the correct cache
			if (cacheStream!=null) {
				cacheStream.seek(bufferStart);
				n=cacheStream.read(buffer, 0, bufferLength);
				if (bufferLength>n) {
					throw new IOException("Bad cache file");
				}
			}
			return;
		}
		// The last block may be short: with totalLength 10000 and start 8192, len is 1808 and the
		// request asks for bytes 8192-9999.
		len=Math.min(blockSize, totalLength-bufferStart);
		conn=request(url, RANGE_HEADER, "bytes="+(bufferStart)+"-"+
				(bufferStart+len-1));
		code=getResponseCode(conn);

		switch (code) {
		case 206: {
			// get total length
			length=conn.getHeaderField(CONTENT_RANGE_HEADER);
			try {
				m=Integer.parseInt(length.substring(length.indexOf('/')+1));
			} catch (Throwable t) {
				disconnect(conn);
				throw new ProtocolException("Unknown Range field:"+length);
			}
			// A different total means the resource changed, and blocks already cached would no
			// longer match it.
			if (m!=this.totalLength) {
				disconnect(conn);
				throw new ProtocolException("File length changed, old "+totalLength+" new "+m);
			}
			// get correct data
			m=conn.getContentLength();
			if (m!=len) {
				disconnect(conn);
				throw new ProtocolException("Unmatching length for data, wants "+len+", server returns "+m);
			}
			DataInputStream in=new DataInputStream(conn.getInputStream());
			// The block is written at its absolute offset in the temp file, which is where the
			// cached read and saveTo expect it.
			if (cacheStream!=null) {
				in.readFully(buffer, 0, m);
				cacheStream.seek(bufferStart);
				cacheStream.write(buffer, 0, m);
			} else {
				ensureBuffer(bufferStart+m);
				in.readFully(buffer, bufferStart, m);
			}

			this.bufferLength=m;
			// add to buffer range now
			markCached(bufferStart, m);

			// disconnect
			disconnect(conn);
		} break;
		default:
			disconnect(conn);
			throw new ProtocolException(errorMessage(conn));
		}
	}

	// grow the in-memory buffer so that it holds at least size bytes
	private void ensureBuffer(int size) {
		int n=(buffer==null) ? 0 : buffer.length;
		if (buffer==null || n<size) {
			int newSize=Math.max(size, (int) Math.min((long) totalLength, 2L*n));
			byte[] b=new byte[newSize];
			if (buffer!=null) {
				System.arraycopy(buffer, 0, b, 0, n);
			}
			buffer=b;
		}
	}

	// mark cached ranges, use absolute position; ranges are stored as [start, end) pairs
	private void markCached(int from, int len) throws IOException {
		int start=from, end=from+len-1;
		int size=ranges.size();

		// positioning
		int s=start, e=-1;
		int inserted=ONE;
		int i;
		for (i=0; i<size; i+=2) {
			if (ranges.elementAt(i)<=start && ranges.elementAt(i+1)>=start) {
				inserted=0;
				s=ranges.elementAt(i);
				e=ranges.elementAt(i+1);
				break;
			}
			if (end<ranges.elementAt(i)) {
				// insert before this
				break;
			}
		}
		if (inserted!=0) {
			ranges.insertElementAt(start, i);
			ranges.insertElementAt(end+1, i+1);
			size+=2;
		}
		// merge following ranges that touch this one
		for (int j=i+2; j<size && end+1>=ranges.elementAt(i+2); j+=4) {
			e=ranges.elementAt(i+3);
			ranges.removeElementAt(i+3);
			ranges.removeElementAt(i+2);
		}
		ranges.setElementAt(Math.min(start, s), i);
		ranges.setElementAt(Math.max(end+1, e), i+1);
	}

	/**
	 * Scans linearly using the half-open test start <= address < end.
	 */
	private boolean isCached(int address) throws IOException {
		for (int i=0; i<ranges.size(); i+=2) {
			if (ranges.elementAt(i)<=address && address<ranges.elementAt(i+1)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * GET is set only for java.net HTTP connections. The cookie is attached only until a
	 * connection is reported unauthorized.
	 */
	protected URLConnection openConnection(URL url) throws IOException {
		URLConnection		conn = url.openConnection();

		if (conn instanceof java.net.HttpURLConnection) {
			((java.net.HttpURLConnection) conn).setRequestMethod(METHOD_GET);
		}

		String host = null;
		host = url.getHost();

		if (url.getPort() != 80) {
			host = host + ":" + url.getPort();
		}

		// request headers
		conn.setRequestProperty( ACCEPT_HEADER, "application/x_jreport" );
		conn.setRequestProperty( USER_AGENT_HEADER, "JRptClient/1.3" );
		if(!unauthorizedFlag) {
			if (this.cookie != null) {
				conn.setRequestProperty(COOKIE_HEADER, this.cookie);
			}
		}

		return conn;
	}

	/**
	 * Failures are printed rather than thrown, so callers still reach their own exception or
	 * return.
	 */
	protected void disconnect(URLConnection conn) {
		try {
			conn.getInputStream().close();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Adds the JRS-MESSAGE header, with its escapes converted, and the response body when the
	 * content length is positive.
	 */
	private String errorMessage(URLConnection conn) {
		// the status line stays in the message when the body of an error can't be read
		String error = "No detailed information since cannot parse error information";
		try {
		error = "Error from server: "+getResponseCode(conn)+":"+getResponseMessage(conn);

			String message = conn.getHeaderField("JRS-MESSAGE");

			if (message != null) {
				error = error + ", extra information: " + CSUtil.convertEscapes(message);
			}

			DataInputStream in;
			int len;
			byte b[];

			len = conn.getContentLength();
			if (len <= 0) {
				return error;
			}
			b = new byte[len];
			in = new DataInputStream(conn.getInputStream());
			in.readFully(b, 0, len);

			return error+"\n"+new String(b);
		} catch (IOException ioe) {
			return error;
		}
	}

	/**
	 * Opens a fresh full GET without a Range header, bypassing the block cache.
	 */
	public java.io.InputStream getInputStream() throws IOException {
		return request(url, null).getInputStream();
	}

	/**
	 * Reading the first bytes triggers length() and a block fetch. For zipped content, a new
	 * stream is opened and positioned at the first entry, and close() then deletes this object's
	 * cache. Otherwise the position is rewound to 0.
	 */
	public RandomInputable getRandomInputable() throws IOException {
		// "PK" signature means zipped content
		if (read()==80 && read()==75) {
			InputStream in=getInputStream();
			ZipInputStream zip=new ZipInputStream(new BufferedInputStream(in));
			long len=zip.getNextEntry().getSize();
			close();
			return new RAStreamInput(zip, len);
		} else {
			seek(0);
			return this;
		}
	}

	protected URLConnection request(URL url, String key, String value) throws IOException {
		Hashtable requestHeaders = new Hashtable();
		requestHeaders.put(key, value);
		return request(url, requestHeaders);
	}

	/**
	 * Retries for as long as the server answers 202, waiting retryDelay on this monitor between
	 * attempts. If that wait is interrupted, the status is still 202, which falls to default and
	 * throws. Only 200 and 206 are returned.
	 */
	protected URLConnection request(URL url, Hashtable requestHeaders) throws IOException {

		URLConnection conn;
		int s;

		while (true) {
			// create connection
			conn = openConnection(url);

			// get response
			if(requestHeaders != null) {
				Enumeration iter = requestHeaders.keys();
				while(iter.hasMoreElements()) {
					String key = (String)iter.nextElement();
					// Header values are turned into strings before being set.
					conn.setRequestProperty(key, ""+requestHeaders.get(key) );
				}
			}
			s = getResponseCode(conn);

			if (s==202) {
				disconnect(conn);
				try {
					synchronized (this) {
						wait(retryDelay); // retry every a period of time
					}
					continue;
				} catch (InterruptedException ie) {
				}
			}

			switch (s) {
			case 200:
			case 206:
				return conn;
			default:
				throw new ProtocolException(errorMessage(conn));
			}
		}
	}

	// get the response code of connection
	public static int getResponseCode(URLConnection conn) throws IOException {
		if (conn instanceof java.net.HttpURLConnection) {
			return ((java.net.HttpURLConnection) conn).getResponseCode();
		} else {
			try {
				// extract from status line
				String object=conn.getHeaderField(0);
				if (object==null) {
					return -1;
				}
				int n=object.indexOf(' ');
				while (object.charAt(n)==' ') n++;
				return Integer.parseInt(object.substring(n, n+3));
			} catch (Throwable t) {
				t.printStackTrace();
				return -1;
			}
		}
	}

	/**
	 * Skips the three-digit code and the space after it, so "HTTP/1.1 206 Partial Content" gives
	 * "Partial Content".
	 */
	public static String getResponseMessage(URLConnection conn) throws IOException {
		if (conn instanceof java.net.HttpURLConnection) {
			return ((java.net.HttpURLConnection) conn).getResponseMessage();
		}

		try {
			String object=conn.getHeaderField(0);
			if (object==null) {
				return "Null, no message";
			}
			int n=object.indexOf(' ');
			while (object.charAt(n)==' ') n++;
			return object.substring(n+4).trim();
		} catch (Throwable t) {
			t.printStackTrace();
			return null;
		}
	}


//////////////////////////////////////////////////////////////////////////////////////other method for handshake
	public void logout() {
		running = false;
	}

	/**
	 * A listener callback; once it is called, openConnection stops adding the cookie.
	 */
	public void unauthorized(URLConnection conn) {
		unauthorizedFlag = true;
		unauthorizedConnection = conn;
	}

	public boolean isUnauthorized(URLConnection conn) {
		return (unauthorizedConnection == conn && unauthorizedConnection != null);
	}

	public void authorized(URLConnection conn) {
	}


	/**
	 * Waits handshakeInterval milliseconds, then sends a handshake carrying the current interval
	 * and adopts the interval the server returns. I/O failures are ignored, so the loop tries
	 * again next round. An interval of 0 makes Object.wait block until notified.
	 */
	public void run() {
		while(this.running) {
			try {
				synchronized(this) {
					this.wait(handshakeInterval);
				}
			} catch(java.lang.InterruptedException e) {

			}

			if(cookie==null) {
				continue;
			}
			try {
				URLConnection conn = request(handshakeUrl, HANDSHAKE_INTERVAL_HEADER, ""+handshakeInterval);
				handshakeInterval = conn.getHeaderFieldInt(HANDSHAKE_INTERVAL_HEADER,handshakeInterval);
				disconnect(conn);
			} catch(IOException e) {

			}
		}
	}

/////////////////////////////////////////////////////////////////////////////////other method for handshake


	// DataInputStream method
  public final void readFully(byte b[]) throws IOException {
   readFully(b, 0, b.length);
  }

  /**
   * read(b, off, len) returns -1 only when a call starts at or past the end, which is what
   * triggers EOFException.
   */
  public final void readFully(byte b[], int off, int len)
		throws IOException
  {
   int n = 0;
   while (n < len) {
    int count = read(b, off + n, len - n);
    if (count < 0)
     throw new EOFException();
    n += count;
   }
  }

  /**
   * Moves the position without a bounds check and always reports n as skipped.
   */
  public final synchronized int skipBytes(int n) throws IOException {
	  this.position+=n;
   return n;
  }

  public final boolean readBoolean() throws IOException {
   int ch = read();
   if (ch < 0)
    throw new EOFException();
   return (ch != 0);
  }

  public final byte readByte() throws IOException {
   int ch = read();
   if (ch < 0)
    throw new EOFException();
   return (byte)(ch);
  }

  public final int readUnsignedByte() throws IOException {
   int ch = read();
   if (ch < 0)
    throw new EOFException();
   return ch;
  }

  /**
   * The byte order is big-endian: bytes 0x12 and 0x34 give 0x1234. OR-ing the values is negative
   * exactly when either read returned -1.
   */
  public final short readShort() throws IOException {
   int ch1 = read();
   int ch2 = read();
   if ((ch1 | ch2) < 0)
    throw new EOFException();
   return (short)((ch1 << 8) + (ch2 << 0));
  }

  public final int readUnsignedShort() throws IOException {
   int ch1 = read();
   int ch2 = read();
   if ((ch1 | ch2) < 0)
    throw new EOFException();
   return (ch1 << 8) + (ch2 << 0);
  }

  public final char readChar() throws IOException {
   int ch1 = read();
   int ch2 = read();
   if ((ch1 | ch2) < 0)
    throw new EOFException();
   return (char)((ch1 << 8) + (ch2 << 0));
  }

  /**
   * Example: bytes 0x00, 0x00, 0x01, 0x02 give 258.
   */
  public final int readInt() throws IOException {
   int ch1 = read();
   int ch2 = read();
   int ch3 = read();
   int ch4 = read();
   if ((ch1 | ch2 | ch3 | ch4) < 0)
    throw new EOFException();
   return ((ch1 << 24) + (ch2 << 16) + (ch3 << 8) + (ch4 << 0));
  }

  public final long readLong() throws IOException {
   // The high int is read first because Java evaluates left to right. The low int is masked so
   // that its sign does not spread into the upper 32 bits.
   return ((long)(readInt()) << 32) + (readInt() & 0xFFFFFFFFL);
  }

  public final float readFloat() throws IOException {
   return Float.intBitsToFloat(readInt());
  }

  public final double readDouble() throws IOException {
   return Double.longBitsToDouble(readLong());
  }

  public final String readLine() throws IOException {
   throw new RuntimeException("Unsupported mehtod");
  }

  /**
   * Reads a two-byte length followed by modified UTF-8 bytes, using this object's own readers.
   */
  public final String readUTF() throws IOException {
   return DataInputStream.readUTF(this);
  }
 }
