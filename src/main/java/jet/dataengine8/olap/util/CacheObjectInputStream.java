package jet.dataengine8.olap.util;

import com.mirevo.api.datatypes.Date;
import com.mirevo.api.datatypes.Time;
import com.mirevo.api.datatypes.Timestamp;
import com.mirevo.dataservice.util.Bits;
import com.mirevo.datatypes.MirevoDate;
import com.mirevo.datatypes.MirevoTime;
import com.mirevo.datatypes.MirevoTimeStamp;

import java.math.BigDecimal;
import java.math.BigInteger;

import jet.dataengine.api.DSException;
import jet.dataengine8.util.dataswap.IDataCache;

/**
 * Object input stream reads java type object from data cache. Object stream consists of a 4 byte stream length header,
 * and series of tag-object for each object.
 */
public class CacheObjectInputStream
{
	private static final int HEADER_SIZE = 4;
	
	/** data buffer holding the stream */
	private byte[] buffer;
	
	/** current read position of the buffer */
	private int position = HEADER_SIZE;

	/** end offset of the buffer */	
	private int limit;

	
	/** Char buffer is used for string object */
	private char[] charBuffer = new char[100];
	
	/**
	 * Create object input stream with the specified buffer size
	 * 
	 * @param bufferSize buffer size
	 */
	public CacheObjectInputStream( int bufferSize )
	{
		if ( bufferSize < 10 )
		{
			// stream buffer must at least large enough to hold stream header
			bufferSize = 10;
		}
		
		buffer = new byte[bufferSize];
	}

	/**
	 * Read stream at specified position from the specified data cache
	 * 
	 * @param cache data cache
	 * @param pos stream offset
	 * 
	 * @throws DSException stream invalid
	 */
	public void readFromDataCache( IDataCache cache, int pos )
		throws DSException
	{
		int count = cache.getBytes( pos, 0, buffer );
		
		// retrieve stream length
		limit = Bits.getInt( buffer, 0 ) + HEADER_SIZE;
		
		// The first read fills at most the current buffer. A shorter count means the stream did
		// not fit, so the rest is fetched after the buffer grows.
		if ( count < limit )
		{
			// buffer is not large enough for the stream, grow the buffer to fit.
			
			byte[] newBuffer = buffer;
			
			// The buffer grows to exactly the stream length, and later reads reuse it. It never
			// shrinks, so a long stream keeps its larger buffer for later, shorter streams.
			buffer = new byte[limit];
			// copy original data
			System.arraycopy( newBuffer, 0, buffer, 0, count );

			// fill remaining data in the stream
			count += cache.getBytes( pos, count, buffer, count, limit - count );
		}
		
		// make sure all stream data is loaded into buffer
		if ( count != limit )
		{
			// The check runs whether or not the buffer grew, so a cache returning fewer bytes than
			// the header promises is always rejected here.
			throw new DSException( 3001 );
		}
		
		// reset read position for new stream
		position = HEADER_SIZE;
	}
	
	/**
	 * Reuse the buffer and read from the beginning of the current buffer. User must follow the same sequence to read
	 * object from input stream. 
	 */
	public void refresh()
	{
		// Only the read position resets, and the buffer contents and limit stay as loaded. Values
		// must be read again with the same typed calls in the same order, or the tag check fails.
		position = HEADER_SIZE;
	}
	
	/**
	 * Read integer from input stream.
	 * 
	 * @return integer object
	 * @throws DSException illegal format, illegal data, stream exceeds end.
	 */
	public int readInt()
		throws DSException
	{
		// Each typed read first consumes a one-byte tag and checks it against the type's fixed
		// tag. A mismatch throws before any value bytes are consumed.
		expectTag( 4, readByte() );
		
		if ( position + 4 > limit )
		{
			throw new DSException( 3002 );
		}
		
		int i = Bits.getInt( buffer, position );
		position += 4;
		
		return i;
	}
	
	/**
	 * Read long from input stream.
	 * 
	 * @return long object
	 * @throws DSException illegal format, illegal data, stream exceeds end.
	 */
	public long readLong()
		throws DSException
	{
		expectTag( -5, readByte() );
		
		if ( position + 8 > limit )
		{
			throw new DSException( 3003 );
		}
		
		long l = Bits.getLong( buffer, position );
		position += 8;
		
		return l;
	}

	/**
	 * Read double from input stream.
	 * 
	 * @return double object
	 * @throws DSException illegal format, illegal data, stream exceeds end.
	 */
	public double readDouble()
		throws DSException
	{
		expectTag( 8, readByte() );
		
		if ( position + 8 > limit )
		{
			throw new DSException( 3004 );
		}
		
		double d = Bits.getDouble( buffer, position );
		position += 8;
		
		return d;
	}
	
	/**
	 * Read big decimal from input stream.
	 * 
	 * @return big decimal object
	 * @throws DSException illegal format, illegal data, stream exceeds end.
	 */
	public BigDecimal readBigDecimal()
		throws DSException
	{
		// Tag 0 stands for null, and no value bytes follow it. The read position moves past only
		// the tag byte.
		int tag = readByte( );
		
		// tag 0 marks a null object
		if ( tag == 0 )
		{
			return null;
		}
		
		expectTag( 3, tag );
		
		// The length comes before the scale. Both are raw ints with no tag, and the unscaled
		// value's bytes follow them.
		int len = readRawInt( );
		int scale = readRawInt( );
		
		if ( position + len > limit )
		{
			throw new DSException( 3005 );
		}
		
		byte[] intVal = new byte[len];
		System.arraycopy( buffer, position, intVal, 0, len );
		
		// The bytes form the unscaled value, so bytes for 12345 with a scale of 2 give 123.45.
		BigDecimal value = new BigDecimal( new BigInteger( intVal ), scale );
		
		position += len;
		
		return value;
	}
	
	/**
	 * Read string from input stream.
	 * 
	 * @return string object
	 * @throws DSException illegal format, illegal data, stream exceeds end.
	 */
	public String readString()
		throws DSException
	{
		int tag = readByte( );
		
		if ( tag == 0 )
		{
			return null;
		}
		
		expectTag( 12, tag );
		
		// The stored length counts bytes, at two per char, so 10 bytes yield 5 chars.
		int len = readRawInt( );
		
		if ( ( len % 2 ) != 0 || position + len > limit )
		{
			throw new DSException( 3006 );
		}
	
		len /= 2;
		// The shared char buffer is only copied into the new String, so later reads can overwrite
		// it.
		return new String( readChars( len ), 0, len ); 
	}

	/**
	 * Read characters from input stream into the char buffer.
	 * 
	 * @param len number of characters to read
	 * @return char buffer holding the characters
	 */
	private char[] readChars( int len )
	{
		if ( charBuffer.length < len )
		{
			// The char buffer only grows, and it is reused across strings to avoid an allocation
			// per read.
			charBuffer = new char[len];
		}
		
		for ( int i = 0; i < len; i++, position += 2 )
		{
			charBuffer[i] = Bits.getChar( buffer, position );
		}
		
		return charBuffer;
	}
	
	/**
	 * Read date object from data cache
	 * @return date object
	 * @throws DSException
	 */
	public Date readDate( )
	throws DSException
   {
      int tag = readByte( );
      
	   if ( tag == 0 )
	   {
		   return null;
	   }
      
      expectTag( 91, tag );
      
      // Dates, times and timestamps are stored as a raw long that directly follows the tag.
      return new MirevoDate(readRawLong( ) );
   }
   
    /**
    * Read time object from data cache
    * @return Time object
    * @throws DSException
    */
    public Time readTime( )
		throws DSException
	{
		int tag = readByte( );
		
	 	if ( tag == 0 )
		{
			return null;
		}
		
	 	expectTag( 92, tag );
		
		return new MirevoTime(readRawLong( ) );
	}	
	/**
	 * Read timestamp object from data cache
	 * 
	 * @return Timestamp object
	 * @throws DSException
	 */
	public Timestamp readTimestamp( )
		throws DSException
	{
		int tag = readByte( );
		
	 	if ( tag == 0 )
		{
			return null;
		}
		
	 	expectTag( 93, tag );
		
		return new MirevoTimeStamp( readRawLong( ) );
	}
	/**
	 * Check the specific tag matches the desired tag
	 * 
	 * @param expectedTag
	 * @param actualTag
	 * @return true if tag matched
	 */
	private boolean expectTag( int expectedTag, int actualTag )
		throws DSException
	{
		if ( expectedTag != actualTag )
		{
			throw new DSException( 3007, new String[]{ String.valueOf( expectedTag ), String.valueOf( actualTag ) } );
		}
		
		return true;
	}

	/**
	 * Read a byte from buffer 
	 * @return byte
	 */
	private int readByte( )
		throws DSException
	{
		if ( position + 1 > limit )
		{
			throw new DSException( 3008 );
		}
		
		// The signed byte is widened to int, so a tag byte such as -5 compares equal to the int
		// -5.
		return buffer[position++];
	}
	
	/**
	 * Read integer value without type tag
	 * 
	 * @return integer value
	 */
	private int readRawInt( )
		throws DSException
	{
		if ( position + 4 > limit )
		{
			throw new DSException( 3009 );
		}
	
		int i = Bits.getInt( buffer, position );
		position += 4;
	
		return i;
	}

	/**
	 * Read long value without type tag
	 * 
	 * @return long value
	 */
	private long readRawLong( )
		throws DSException
	{
		if ( position + 8 > limit )
		{
			throw new DSException( 3010 );
		}
		
		long l = Bits.getLong( buffer, position );
		position += 8;
		
		return l;
	}
}
