/*
 * Serializes a JetObject tree into the jetc binary layout. The layout is a fixed header of eight
 * big-endian ints, a table of 4-byte string lengths, the encoded string bytes, the object data,
 * and optional tagged chunks for the catalog name and caller-supplied system bytes. The object
 * data is built entirely in memory first, in fixed-size blocks. Every name and value string it
 * needs is interned through stringIndex, which assigns indices in first-use order and appends the
 * bytes to a separate set of string blocks. Only after the whole tree is encoded are the section
 * sizes known, so the header is computed last but written first on the stream. All buffers are
 * instance fields reset at the start of each stream write and released in its finally block, and
 * that write runs under the instance lock.
 */
package jet.jetc;

import com.mirevo.util.JRLog;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jet.JResource;
import jet.controls.BytedProperty;
import jet.controls.Integerable;
import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.controls.JetProperty;
import jet.controls.JetReference;
import jet.controls.JetRootable;

/**
 * 이 class 에서는 JetObject tree 를 받아서 jetc binary format 으로 write 한다.
 * <p>
 * property 에 사용된 string 들은 하나의 string table 에 한 번만 저장되고,
 * object data 에서는 그 string 의 index 로 참조한다.
 */
public class JetCWriter {
  /**
   * When true, every property the object itself reports is visited and values are not compared
   * with the prototype. When false, only the prototype's property names are visited, and values
   * equal to the prototype's default are omitted.
   */
  private boolean fullDump = false;
  /**
   * Initial size and growth step for the block arrays and for the traversal stacks.
   */
  private static final int     BLOCK_COUNT = 20;
  /**
   * Bytes per object-data block and per string block.
   */
  private static final int     BLOCK_SIZE = 5000;
  /**
   * Number of 9-byte property cells or 8-byte naming pairs after which free room in the block is
   * rechecked.
   */
  private static final int     GROUP_SIZE = 50;
  /**
   * Maps each interned string to its index; cleared after each write, so indices restart at 0.
   */
  private Hashtable     stringIndices = new Hashtable();
  private byte[]        scratch = new byte[32];
  private int           flushedBytes;        // not incl. currentBlock
  /**
   * Sealed object-data blocks plus the current one. blockLengths holds the used length of each
   * sealed block; the current block's length is blockPos.
   */
  private byte[][]      blocks; 
  private byte[]        currentBlock;        // blocks[blockCount-1]
  private int[]         blockLengths;
  private int           blockPos;
  private int           blockCount;
  /**
   * Every string block except the last is completely full, so the string bytes can be written back
   * to back. A block may be longer than BLOCK_SIZE when one string overflows by more than a block.
   */
  private byte[][]      stringBlocks;
  /**
   * Big-endian 4-byte lengths, with entry i at offset 4*i for string index i; starts at 80 bytes,
   * which is 20 entries.
   */
  private byte[]        stringLengths; 
  private byte[]        currentStringBlock;  
  private int           stringBlockPos;
  /**
   * Sum of the encoded string lengths; combined with stringCount it gives the header's
   * string-section length.
   */
  private int           stringBytesTotal;
  private int           stringCount;
  private int           stringBlockCount;
  /**
   * Captured from the root's CatalogName property during writeProperties instead of being written
   * as a cell; it is emitted afterwards as chunk 5.
   */
  private String        catalogName = null;
  
  public JetCWriter() {}
  public JetCWriter(boolean _fullDump) { fullDump = _fullDump; }
  
  // ----------------------------------------------------------------
  // public interfaces
  // --------------------------------------------------------------------
  /**
   * 이 메소드는 o 가 root 인 객체 tree 를 file 로 write 한다.
   * 
   * @param o
   *          JetObject to be wrote.
   * @param aFileName
   *          the name of the file to be wrote.
   * @param className
   *          name written as the class of the root object.
   * @exception WriteFailureException
   *              thrown when any error has been detected.
   */
  public void write(JetObject o, String aFileName, String className) throws WriteFailureException {
    write(o, aFileName, className, null);
  }
  public void write(JetObject o, String aFileName, String className,  byte[] sysBytes) throws WriteFailureException {
    check(" o != null && fileName != null && className != null", o != null && aFileName != null && className != null);
    // Kept in a field so the stream-level write can name the file in its error messages.
    fileName = aFileName;
    OutputStream os = null;
    try {
      // The stream variant converts its own I/O errors, so this catch only sees a failure to open
      // the file.
      write(o, os = new FileOutputStream(fileName), className, sysBytes);
    } catch(IOException e) {
      throw new WriteFailureException(200043, new String[] { JResource.getMessage("JET_6", fileName)}, null);
    } finally {
      // The stream is closed whether or not writing succeeded; a failure to close is reported
      // under its own error code.
      if(os != null) {
        try { os.close(); } catch(IOException e) {
          throw new WriteFailureException(200044, new String[] {
              JResource.getMessage("JET_2", fileName)}, null);
        }
      }
    }
  }
  
  public void write(JetObject o, OutputStream os, String className) throws WriteFailureException {
    write(o, os, className, null);
  }
  
  public void write(JetObject o, OutputStream os, String className, byte[] sysBytes) throws WriteFailureException {
    check("o != null && os != null && className != null", o != null && os != null && className != null);
    // All encoding state lives in instance fields, so concurrent writes on one instance are
    // serialized by this lock.
    synchronized(this) {
      // Each write starts with one object block and one string block of BLOCK_SIZE, room for 20
      // string lengths, and all counters at zero.
      blocks = new byte[BLOCK_COUNT][];
      blocks[0] = currentBlock = new byte[BLOCK_SIZE];
      blockLengths = new int[BLOCK_COUNT];
      blockCount = 1;
      blockPos = 0;
      flushedBytes = 0;
      stringBlocks = new byte[BLOCK_COUNT][];
      stringBlocks[0] = currentStringBlock = new byte[BLOCK_SIZE];
      stringLengths = new byte[80];
      stringBlockPos = 0;
      stringBlockCount = 1;
      stringBytesTotal = 0;
      stringCount = 0;
      catalogName = null;
      String fName = fileName == null ? "" : fileName;
      try { 
        // Interning the encoding name first gives it string index 0 in every file, because the
        // index table is emptied at the end of each write.
        stringIndex(BinaryJetC.STRING_ENCODING);
        // flushedBytes is overwritten with the returned total, so from here on it holds the full
        // object-data length that writeHeader records.
        flushedBytes = writeObjectTree(o, className, sysBytes);
        writeHeader(os);
        // Example: with 7 strings this writes 28 bytes of lengths before the string bytes.
        os.write(stringLengths, 0, stringCount * 4);
        // Every string block but the last is full and is written whole, even one longer than
        // BLOCK_SIZE; the last is written only up to stringBlockPos.
        for(int i = 0; i < stringBlockCount - 1; i++) os.write(stringBlocks[i], 0, stringBlocks[i].length);
        os.write(stringBlocks[stringBlockCount - 1], 0, stringBlockPos);
        // Sealed blocks are written up to their recorded lengths, because ensureRoom can seal a
        // block before it is full.
        for(int i = 0; i < blockCount - 1; i++) os.write(blocks[i], 0, blockLengths[i]);
        os.write(blocks[blockCount - 1], 0, blockPos);
        // Chunk 5 holds the root's catalog name in the string encoding and chunk 7 holds sysBytes
        // as given; each chunk is omitted when empty.
        if (catalogName != null && catalogName.length() > 0) {
          writeChunk(os, (byte) 5, catalogName.getBytes(BinaryJetC.STRING_ENCODING));
        }
        if (sysBytes != null && sysBytes.length > 0) {
          writeChunk(os, (byte) 7, sysBytes);
        }
      } catch(UnsupportedEncodingException e) {
        throw new WriteFailureException(200045, new String[] { fName, e.getMessage()}, null);
      } catch(IOException e) {
        throw new WriteFailureException(200046, new String[] { fName, e.getMessage()}, null);
      } catch(InstantiationException e) {
        throw new WriteFailureException(200047, new String[] { fName, e.getMessage()}, null);
      } catch(IllegalAccessException e) {
        throw new WriteFailureException(200048, new String[] { fName, e.getMessage()}, null);
      } finally {
        blocks = null;
        blockLengths = null;
        stringBlocks = null;
        stringLengths = null;
        stringIndices.clear();
        classPrototypes.clear();
        fileName = null;
      }
    }
  }
  
  /**
   * Writes 32 bytes as eight big-endian ints; the two leading constants and 501 are fixed values,
   * and the rest describe the sections that follow.
   */
  private void writeHeader(OutputStream os) throws IOException {
    DataOutputStream dos = new DataOutputStream(os);
    dos.writeInt(-87098658);
    dos.writeInt(65600);
    // Example: 3 strings totalling 25 bytes give 3*4 + 25 = 37.
    dos.writeInt(stringCount * 4 + stringBytesTotal);   // length of string data
    dos.writeInt(stringCount);    // number of strings
    dos.writeInt(flushedBytes);    // length of object data
    dos.writeInt(0);    // reserved
    dos.writeInt(501);
    dos.writeInt(0);
  }
  
  // ---------------------------------------------------------------------------------------
  private int     catalogNameHash = "CatalogName".hashCode();
  /**
   * Reused per object: alternating name and value entries for records written after the 9-byte
   * cells, byte arrays here and Long or Double values in numericProperties.
   */
  private Vector  byteProperties = new Vector(10);
  private Vector  numericProperties = new Vector(10);
  /**
   * Appends the object's properties to the current block and returns how many 9-byte cells it
   * wrote. Each cell is a 4-byte name index, a type byte and a 4-byte value. Byte-array and 8-byte
   * numeric records follow the cells with their own tags and lengths and are not counted.
   */
  private int writeProperties(JetObject o) throws UnsupportedEncodingException, InstantiationException, IllegalAccessException {
    int groupedCellCounter = 0;
    int groupedCellPos = 0;
    // Only the root of a tree, a JetRootable without a parent, has its CatalogName diverted.
    boolean atRoot = o instanceof JetRootable && o.getParent() == null;
    // One default instance per class is cached and serves both as the source of property names and
    // as the default values. newInstance needs an accessible no-argument constructor; otherwise
    // the exception propagates and write reports it.
    JetObject prototype = (JetObject)classPrototypes.get(o.getClass());
    if (prototype == null) {
      classPrototypes.put(o.getClass(), prototype = (JetObject)o.getClass().newInstance());
    }
    byteProperties.removeAllElements();
    numericProperties.removeAllElements();
    Enumeration enu;
    if(fullDump) {
    	enu = o.getProperties().keys();
    } else {
    	enu = prototype.getProperties().keys();
    }
    while(enu.hasMoreElements()) {
      String     propertyName = (String)enu.nextElement();
      JetProperty property = o.nameToProperty(propertyName);
      JetProperty protoProperty = prototype.nameToProperty(propertyName);
      // A name the object cannot resolve is logged and gets no cell.
      if(property == null) {
        if(JRLog.isError(3)) JRLog.error(3, "Cann't get property '"+propertyName+"' on '"+o.getInstNameDirectly());
        continue;
      }
      if(atRoot && propertyName.hashCode() == catalogNameHash && propertyName.equals("CatalogName")) {
        catalogName = property.toString();   // catalog name!!!!!!!!!
        continue;	// don't save catalog name at this point!!
      } else if(property instanceof BytedProperty) {
        byteProperties.addElement(propertyName);
        byteProperties.addElement(((BytedProperty)property).toByteArray());
        continue;
      }
      int    propertyType;
      int    propertyIndex = stringIndex(propertyName);
      int    propertyValueIndex = 0;
      // Type 3 takes priority over reference and plain values; its value is the index of the
      // saveFullChangeBy string.
      if(property.isChangeByOther() || property.isChagneByFmtt() || property.isChangeByBL()) { 
        propertyType = 3; 
        propertyValueIndex = stringIndex(property.saveFullChangeBy());
      } else {
        // Whether a property is a reference is decided from the prototype's property, not the
        // object's. Type 1 stores the reference string's index, and a null reference becomes type
        // 2 with value 0.
        if(protoProperty instanceof JetReference) {
          String aReference = property.toUnitString();  // it is a reference!!!
          if(aReference == null) { 
            propertyType = 2; 
            propertyValueIndex = 0;
          } else { 
            propertyType = 1; 
            propertyValueIndex = stringIndex(aReference); 
          }
        } else {
          // In full-dump mode the comparison string is empty, so only a null or empty value is
          // skipped. Otherwise a value equal to the prototype's default is skipped and takes no
          // cell.
          String protoPropertyStr = fullDump ? "" : protoProperty.toUnitString();
          String propertyStr = property.toUnitString();
          if(propertyStr == null || propertyStr.equals(protoPropertyStr)) continue;   // non defined == null
          else if(property instanceof Integerable) {
            if (property.isNull()) {
              propertyType = 2; 
              propertyValueIndex = 0;
            } else {
              Object numericPropertyValue = property.getObject();
              if (numericPropertyValue != null) {
                // 8 byte 값은 뒤에서 따로 write 한다.
                if (numericPropertyValue instanceof Double || numericPropertyValue instanceof Long) {
                  numericProperties.addElement(propertyName);
                  numericProperties.addElement(numericPropertyValue);
                  continue;
                } else if(numericPropertyValue instanceof Float) {
                  propertyType = 5;
                  propertyValueIndex = Float.floatToIntBits(((Float)numericPropertyValue).floatValue());
                } else {
                  propertyType = 4;
                  propertyValueIndex = ((Integerable)property).getInt();
                } 
              } else {
                propertyType = 4;
                propertyValueIndex = 0;
              }
            }
          } else {
            // A plain string is type 0, or type 2 when the prototype's default string is null; in
            // both cases the value is the string's index.
            if (protoPropertyStr == null) {
              propertyType = 2; 
            } else { 
              propertyType = 0; 
            }
            propertyValueIndex = stringIndex(propertyStr); 
          }
        }
      }
      // The caller reserves room for the first 50 cells. At every 50th cell, room for the next 50
      // (450 bytes) plus one is ensured, so the unchecked writes below stay inside the block.
      // Example: 120 cells trigger here at cells 50 and 100, and the remaining 20 are added after
      // the loop, giving 120.
      if(++groupedCellCounter >= GROUP_SIZE) {
        final int needed = 451;
        if(BLOCK_SIZE < needed + blockPos) ensureRoom(needed);
        groupedCellPos += GROUP_SIZE;
        groupedCellCounter = 0;
      }
      currentBlock[blockPos++] = (byte)(propertyIndex >> 24);  // property Name or index
      currentBlock[blockPos++] = (byte)(propertyIndex >> 16);  //
      currentBlock[blockPos++] = (byte)(propertyIndex >> 8);  //
      currentBlock[blockPos++] = (byte)propertyIndex;  //
      currentBlock[blockPos++] = (byte)propertyType;   // change by, reference, unit string etc
      currentBlock[blockPos++] = (byte)(propertyValueIndex >> 24);  // property value or index
      currentBlock[blockPos++] = (byte)(propertyValueIndex >> 16);  //
      currentBlock[blockPos++] = (byte)(propertyValueIndex >> 8);  //
      currentBlock[blockPos++] = (byte)propertyValueIndex;  //
    }
    if (groupedCellCounter != 0) groupedCellPos += groupedCellCounter;
    int i;
    // Byte-array record: tag 0x06, a 4-byte length counting the name index plus the data, the name
    // index, then the data.
    if((i = byteProperties.size()) > 0) {
      int j = 0;
      byteLoop:
      while(true) {
        String propertyName = (String)byteProperties.elementAt(j++);
        check("j < i", j < i);
        byte[] byteValue = (byte[])byteProperties.elementAt(j++);
        // Example: a 10-byte value needs 18 bytes, and its length field holds 14.
        int needed = byteValue.length + 8;
        if(BLOCK_SIZE < needed + 1 + blockPos) ensureRoom(needed + 1);
        int byteCount = needed - 4;
        currentBlock[blockPos++] = (byte)0x06;  // byte array
        currentBlock[blockPos++] = (byte)(byteCount >> 24);  // length
        currentBlock[blockPos++] = (byte)(byteCount >> 16);  //
        currentBlock[blockPos++] = (byte)(byteCount >> 8);  //
        currentBlock[blockPos++] = (byte)byteCount;  //
        int propertyIndex = stringIndex(propertyName);
        currentBlock[blockPos++] = (byte)(propertyIndex >> 24);  // Property Index
        currentBlock[blockPos++] = (byte)(propertyIndex >> 16);  // Property Index
        currentBlock[blockPos++] = (byte)(propertyIndex >> 8);  // Property Index
        currentBlock[blockPos++] = (byte)propertyIndex;  // Property Index
        int needToCopy = 0;
        // The data may be longer than a block, so it is copied in pieces, opening a new block
        // whenever the current one fills; the record can therefore span blocks.
        while(true) {
          int length = Math.min(currentBlock.length - blockPos, byteValue.length - needToCopy);
          System.arraycopy(byteValue, needToCopy, currentBlock, blockPos, length);
          blockPos += length;
          needToCopy += length;
          if(needToCopy >= byteValue.length) {
            // After the last pair both loops end; otherwise the next name/value pair is processed.
            if(j >= i) break byteLoop;
            else break;
          }
          ensureRoom(byteValue.length - needToCopy);
        }
      }
    }
    // Numeric record: tag 0x0A for Long or 0x0B for Double, length 12, the name index, then the
    // 8-byte big-endian value, with a Double stored as its raw bits; 17 bytes in all.
    if((i = numericProperties.size()) > 0) {
      int j = 0;
      do {
        int needed = 16;
        String propertyName = (String)numericProperties.elementAt(j++);
        check("j < i", j < i);
        Object numericValue = numericProperties.elementAt(j++);
        if(BLOCK_SIZE < needed + 1 + blockPos) ensureRoom(needed + 1);
        int count = needed - 4; // 4 bytes index + 8 bytes value = 12 bytes~~
        currentBlock[blockPos++] = (numericValue instanceof Long ? (byte)0x0A : (byte)0x0B);     // long or double
        currentBlock[blockPos++] = (byte)(count >> 24);  // length
        currentBlock[blockPos++] = (byte)(count >> 16);  //
        currentBlock[blockPos++] = (byte)(count >> 8);  //
        currentBlock[blockPos++] = (byte)count;  //
        int propertyIndex = stringIndex(propertyName);
        currentBlock[blockPos++] = (byte)(propertyIndex >> 24);  // Property Index
        currentBlock[blockPos++] = (byte)(propertyIndex >> 16);  // Property Index
        currentBlock[blockPos++] = (byte)(propertyIndex >> 8);  // Property Index
        currentBlock[blockPos++] = (byte)propertyIndex;  // Property Index
        long value = (numericValue instanceof Long ? ((Long)numericValue).longValue() : Double.doubleToLongBits(((Double)numericValue).doubleValue()));
        currentBlock[blockPos++] = (byte)(value >> 56);  // property value
        currentBlock[blockPos++] = (byte)(value >> 48);  //
        currentBlock[blockPos++] = (byte)(value >> 40);
        currentBlock[blockPos++] = (byte)(value >> 32);
        currentBlock[blockPos++] = (byte)(value >> 24);
        currentBlock[blockPos++] = (byte)(value >> 16);
        currentBlock[blockPos++] = (byte)(value >> 8);
        currentBlock[blockPos++] = (byte)value;
      } while(j < i);
    }
    return groupedCellPos;
  }
  
  /**
   * If fewer than diff+1 bytes remain, seals the current block by recording its used length and
   * adding it to flushedBytes, then starts an empty block. The block array grows by BLOCK_COUNT
   * when full. Nothing already written moves, so offsets saved in an earlier block stay valid. The
   * check expresses that requests are expected to stay below a tenth of BLOCK_SIZE.
   */
  private void ensureRoom(int diff) {
    if(BLOCK_SIZE <= blockPos + diff + 1)   {
      check(" size + 1) < (BufferStep / 10) : "+(diff+1)+" : "+((BLOCK_SIZE) / 10) , diff + 1 < ((BLOCK_SIZE) / 10));
      blockLengths[blockCount - 1] = blockPos;
      flushedBytes += blockPos;
      if(blockCount >= blocks.length) {
        byte[][] newBlocks = new byte[blocks.length + BLOCK_COUNT][];
        int[] newLengths = new int[blocks.length + BLOCK_COUNT];
        System.arraycopy(blocks, 0, newBlocks, 0, blocks.length);
        System.arraycopy(blockLengths, 0, newLengths, 0, blocks.length);
        blocks = newBlocks;
        blockLengths = newLengths;
      }
      byte[] b = new byte[BLOCK_SIZE];
      blocks[blockCount++] = b;
      currentBlock = b;
      blockPos = 0;
    }
  }
  
  // --------------------------------------------------------------------
  // private methods 
  // --------------------------------------------------------------------
  private int writeObjectTree(JetObject top, String className, byte[] sysBytes) throws UnsupportedEncodingException, InstantiationException, IllegalAccessException {
    // Encodes the tree depth-first without recursion, using three parallel stacks: the parent, its
    // child list and the index of the next child to visit. Each record is a marker byte (0 for the
    // root, 2 afterwards), a class-name index, an instance-name index, flag 0x01, a 4-byte byte
    // count of its cells, its properties, its children, and an 0xFF end byte.
    Object[]  stack = new Object[BLOCK_COUNT];
    Vector[]  stackOfVector = new Vector[BLOCK_COUNT];
    int[]     stackOfInt = new int[BLOCK_COUNT];
    int       stackPos = 0;
    int       stackSize = BLOCK_COUNT;
    JetObject o = top;
    // root 는 주어진 className 과 실제 class 이름을 write 한다.
    String    objClassName = className;
    // For children, the class name comes from getClass and the instance name from getInstName
    // instead.
    String    objInstName = o.getClass().getName();
    int       cellMark = 0;
    
    // write objects~~ in accordance with tree structure
    do {
      int needed = 466;
      // 466 bytes cover the 14-byte record header plus the first 50 property cells, which
      // writeProperties writes without checking room.
      if(BLOCK_SIZE <= needed + blockPos) ensureRoom(needed);
      currentBlock[blockPos++] = (byte)cellMark;
      int objClassNameIndex = stringIndex(objClassName);
      currentBlock[blockPos++] = (byte)(objClassNameIndex >> 24);
      currentBlock[blockPos++] = (byte)(objClassNameIndex >> 16);
      currentBlock[blockPos++] = (byte)(objClassNameIndex >> 8);
      currentBlock[blockPos++] = (byte)objClassNameIndex;
      int objInstNameIndex = stringIndex(objInstName);
      currentBlock[blockPos++] = (byte)(objInstNameIndex >> 24);
      currentBlock[blockPos++] = (byte)(objInstNameIndex >> 16);
      currentBlock[blockPos++] = (byte)(objInstNameIndex >> 8);
      currentBlock[blockPos++] = (byte)objInstNameIndex;
      currentBlock[blockPos++] = (byte)0x01;  // flag
      // The block and offset of the count field are saved before writeProperties, which may switch
      // currentBlock; the count is then patched into the original block.
      byte[] cblock =  currentBlock;
      int posForCountProperties = blockPos;
      blockPos += 4;
      // Example: 12 cells give 108.
      int propertyBytes = 9*writeProperties(o);   // byte 단위 count
      cblock[posForCountProperties++] = (byte)(propertyBytes >> 24);  // property Cnt
      cblock[posForCountProperties++] = (byte)(propertyBytes >> 16);  //
      cblock[posForCountProperties++] = (byte)(propertyBytes >> 8);  //
      cblock[posForCountProperties++] = (byte)propertyBytes;  //
      Vector children;
      // A container with children pushes itself and descends to child 0 with the next-child index
      // set to 1; from then on every record's marker is 2.
      if(o instanceof JetContainable && (children = ((JetContainable)o).getChildren()).size() != 0) {
        // The stacks grow by BLOCK_COUNT levels, so depth is not limited to 20.
        if(stackPos >= stackSize) {
          Object[]  newStack = new Object[stackSize+BLOCK_COUNT];
          Vector[]  newStackOfVector = new Vector[stackSize+BLOCK_COUNT];
          int[]     newStackOfInt = new int[stackSize+BLOCK_COUNT];
          System.arraycopy(stack, 0, newStack, 0, stackSize);
          System.arraycopy(stackOfVector, 0, newStackOfVector, 0, stackSize);
          System.arraycopy(stackOfInt, 0, newStackOfInt, 0, stackSize);
          stack = newStack;
          stackOfVector = newStackOfVector;
          stackOfInt = newStackOfInt;
          stackSize += BLOCK_COUNT;
        }
        stack[stackPos] = o;
        stackOfVector[stackPos] = children;
        stackOfInt[stackPos++] = 1;
        o = (JetObject)children.elementAt(0);
        objClassName = ((Object)o).getClass().getName();
        objInstName = o.getInstName();
        cellMark = 2; // down
      } else {
        // A leaf or an empty container ends its record with 0xFF. Each parent whose children are
        // all written is then popped with its own 0xFF, until a parent with a remaining child is
        // found.
        if(BLOCK_SIZE <= blockPos + 1) ensureRoom(1);
        currentBlock[blockPos++] = -1;
        // Room for one end byte per stack level is reserved up front, because the pop loop writes
        // without checking.
        if(BLOCK_SIZE <= stackPos + blockPos + 1) ensureRoom(stackPos + 1);
        while(stackPos > 0) {
          Vector v = stackOfVector[stackPos-1];
          check("v != null", v != null);
          int listPos = stackOfInt[stackPos-1];
          if(v.size() <= listPos) {
            --stackPos;
            currentBlock[blockPos++] = -1;
          } else {
            stackOfInt[stackPos-1]++;
            o = (JetObject)v.elementAt(listPos);
            objClassName = ((Object)o).getClass().getName();
            objInstName = o.getInstName();
            break;
          }
        }
      }
    } while(stackPos > 0);
    // root 객체에서 사용된 named object 들의 count 를 저장한다.
    if(top instanceof JetRootable) {
	    // If present, the root's naming counts follow the object data: the final end byte becomes
	    // 3, followed by a 4-byte byte count, 8-byte pairs of name index and count, and a closing
	    // 0xFF.
	    Hashtable namedObjectCount = ((JetRootable)top).getNamingCount();
	    if (namedObjectCount != null && !namedObjectCount.isEmpty()) {
	      // If the last block was just sealed, the final end byte is the last used byte of the
	      // previous block.
	      if (blockPos == 0) { // 그 이전 block 에서 작업해 주어야 한다.
		      check("classBodyBufferPointer >= 2 && classBody[classBodyBufferPointer-1] == currentBodyBuffer", blockCount >= 2 && blocks[blockCount-1].equals(currentBlock));
		      blocks[blockCount-2][blockLengths[blockCount-2]-1] = 3; // naming counts follow
	      } else {
		      currentBlock[blockPos-1] = 3; // naming counts follow
	      } 
        int nameCount = 0; 
        int needed = 409;
        // 409 bytes hold the count field, the first 50 pairs and the end byte; after every 50th
        // pair, room for the next 50 is ensured again.
        if(BLOCK_SIZE <= needed + blockPos)  ensureRoom(needed);
        byte[] cblock = currentBlock;
        int posForCountProperties = blockPos;
        blockPos += 4;
        String name;
        for(Enumeration en = namedObjectCount.keys(); en.hasMoreElements();) {
          int nameIndex = stringIndex((name = (String)en.nextElement()));
          int count = ((Integer)namedObjectCount.get(name)).intValue();
          currentBlock[blockPos++] = (byte)(nameIndex >> 24);
          currentBlock[blockPos++] = (byte)(nameIndex >> 16);
          currentBlock[blockPos++] = (byte)(nameIndex >> 8);
          currentBlock[blockPos++] = (byte)nameIndex;
          currentBlock[blockPos++] = (byte)(count >> 24);
          currentBlock[blockPos++] = (byte)(count >> 16);
          currentBlock[blockPos++] = (byte)(count >> 8);
          currentBlock[blockPos++] = (byte)count;
          ++nameCount;
          if ((nameCount%GROUP_SIZE) == 0) {
          needed = 405;
          if(BLOCK_SIZE <= needed + blockPos)  ensureRoom(needed);
          }
        }
        // Example: 3 names give 24. The count is patched into the block saved above, which may
        // differ from the current one.
        int byteCount = 8*nameCount;
        cblock[posForCountProperties++] = (byte)(byteCount >> 24);  // 
        cblock[posForCountProperties++] = (byte)(byteCount >> 16);  //
        cblock[posForCountProperties++] = (byte)(byteCount >> 8);  //
        cblock[posForCountProperties] = (byte)byteCount;  //
        currentBlock[blockPos++] = -1;  // end mark
	    }
    }
    // Bytes in sealed blocks plus those in the current block give the full object-data length.
    return flushedBytes + blockPos;
  }
  
  /**
   * Writes an id byte, a big-endian length equal to the value length plus 4, and then the value;
   * for example, a 10-byte catalog name gets length 14.
   */
  private void writeChunk(OutputStream os, byte id, byte[] value) throws IOException {
    check("content != null", value != null);
    byte[] chunkIDs = new byte[5]; // id + length
    int valueLength = value.length + 4;
    chunkIDs[0] = id;
    chunkIDs[1] = (byte)(valueLength >> 24);
    chunkIDs[2] = (byte)(valueLength >> 16);
    chunkIDs[3] = (byte)(valueLength >> 8);
    chunkIDs[4] = (byte)valueLength;
    os.write(chunkIDs);
    os.write(value);
  }
  
  // --------------------------------------------------------------------------------
  // s 의 string index 를 돌려준다. 처음 사용되는 string 이면 string table 에 추가한다.
  private int stringIndex(String s) throws UnsupportedEncodingException {
    check("s != null", s != null);
    // A new string gets the next index in first-use order; a repeated string returns its stored
    // index and adds nothing, so each distinct string is stored once.
    Integer result = (Integer)stringIndices.get(s);
    if(result == null) {
      stringIndices.put(s, new Integer(stringCount));
      byte[] stringInBytes = s.getBytes(BinaryJetC.STRING_ENCODING);
      int length = stringInBytes.length;
      stringBytesTotal += length;
      // A string that does not fit is split: the free tail of the current block is filled, and the
      // rest starts a new block, enlarged when the remainder exceeds BLOCK_SIZE. Example: at
      // position 4990, a 30-byte string puts 10 bytes here and 20 at the start of a new block,
      // leaving stringBlockPos at 20.
      int spaceLeft = (BLOCK_SIZE) - stringBlockPos;
      if(length <= spaceLeft) {
        System.arraycopy(stringInBytes, 0, currentStringBlock, stringBlockPos, length);
        stringBlockPos += length;
      } else {
        if (spaceLeft > 0) System.arraycopy(stringInBytes, 0, currentStringBlock, stringBlockPos, spaceLeft);
        int lengthLeft = length - spaceLeft;
        byte[] newEntry = new byte[lengthLeft >= BLOCK_SIZE ? lengthLeft : BLOCK_SIZE];
        System.arraycopy(stringInBytes, spaceLeft, newEntry, 0, lengthLeft);
        // The array is replaced before up to two blocks are added.
        if(stringBlockCount + 1 >= BLOCK_COUNT) {
          int size = (BLOCK_COUNT) + stringBlockCount + (lengthLeft >= BLOCK_SIZE ? 1 : 0);
          byte[][] newList = new byte[size][];
          System.arraycopy(stringBlocks, 0, newList, 0, stringBlockCount);
          stringBlocks = newList;
        }
        stringBlocks[stringBlockCount++] = newEntry;
        // An oversized remainder fills its block exactly, so an empty block is added after it for
        // further strings.
        if(lengthLeft >= BLOCK_SIZE) {
          newEntry = new byte[BLOCK_SIZE];
          stringBlocks[stringBlockCount++] = newEntry;
          stringBlockPos = 0;
        } else stringBlockPos = lengthLeft;
        currentStringBlock = newEntry;
      }
      // The length table holds 4 bytes per string and grows by 80 bytes (20 entries). Example: at
      // 20 strings, 20 >= 80>>2, so it grows to 160 bytes.
      if(stringCount >= stringLengths.length >> 2) {
        byte[] newStringLengths = new byte[stringLengths.length+80];
        System.arraycopy(stringLengths, 0, newStringLengths, 0, stringLengths.length);
        stringLengths = newStringLengths;
      }
      int pos = stringCount << 2;
      stringLengths[pos] = (byte)(length >> 24);
      stringLengths[pos+1] = (byte)(length >> 16);
      stringLengths[pos+2] = (byte)(length >> 8);
      stringLengths[pos+3] = (byte)length;
      return stringCount++;
    }
    return result.intValue();
  }
  
  /**
   * Per-class default instances keyed by Class; cleared after each write.
   */
  Hashtable classPrototypes = new Hashtable(30);
  
  /**
   * Set only by the file variant. The stream variant uses it, or an empty string, in error
   * messages and clears it when done.
   */
  private String    fileName = null;
  // --------------------------------------------------------------------
  private final void check(String procedureName, boolean value) {
  }
}
