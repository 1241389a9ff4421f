package jet.report.xls;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Vector;

import jet.export.excel.imp.xls.*;

import util.RandomAccessStream;

/**
 * Holds a string in the BIFF Unicode layout: a one- or two-byte length, an option flag byte, then
 * the characters at one or two bytes each. planSplit and output spread long strings over CONTINUE
 * records.
 */
public class BUnicode implements DataConstants 
{
        //various flags
	boolean singleByteLength;
	
	//option flags
	byte optionFlags;
	//double byte characters
	char[] chars;  
	
	/**
	 * Planning state that planSplit sets and output reads. recordSizes[0] is the first chunk, [1]
	 * the last chunk and [2] each middle chunk. Every size counts the flag byte.
	 */
	boolean fitsInRecord;
	int[]   recordSizes;
	int     recordCount;
	int     continueOffset;
	
	/**
	 * output flushes to outputStream when it is set and to randomAccessFile otherwise. input reads
	 * CONTINUE records from randomAccessFile.
	 */
	OutputStream outputStream;
	RandomAccessFile  randomAccessFile;    
	
	public BUnicode(boolean singleByteLength)
	{  			
		this.singleByteLength = singleByteLength;	
	}
	
	public BUnicode(String bUnicodeString)
	{
		chars = new char[bUnicodeString.length()];
		bUnicodeString.getChars(0, chars.length, chars, 0);						    	
	}
	
	public BUnicode(String bUnicodeString,boolean singleByteLength)
	{
		this(bUnicodeString);
		this.singleByteLength = singleByteLength;	
	}
	
	public BUnicode(char[] chars){
		this.chars = chars;
	}
	
	public BUnicode(char[] chars, boolean sb)
	{
		this.chars = chars;
		this.singleByteLength = sb;
	}
	
	public void setHighByte(boolean hb)
	{
		// Bit 0x01 makes every read and write below use two bytes per character. Each setter
		// changes only its own bit.
		optionFlags = hb ? (byte)(optionFlags | 0x01) : (byte)(0xfe & optionFlags);
	}
	
	public boolean hasHighByte()
	{
		return (optionFlags & 0x01) == 0x01 ? true : false;
	}
	
	public void setExtSt(boolean hb)
	{
		optionFlags = hb ? (byte)(optionFlags | 0x04) : (byte)(optionFlags & 0xfb);
	}
	
	
	public boolean hasExtSt()
	{
		return (optionFlags & 0x04) == 0x04 ? true : false;
	}
	
	public void setRichSt(boolean richSt)
	{
		optionFlags = richSt ? (byte)(optionFlags | 0x08) : (byte)(optionFlags & 0xf7);
	}
	
	
	public boolean hasRichSt()
	{
		return (optionFlags & 0x08) == 0x08 ? true : false;
	}

        public int getLength()
        {
                // Adds the length field and the flag byte. Example: 5 chars, high byte set,
                // two-byte length gives 10 + 2 + 1 = 13.
                return singleByteLength ?
                	           ((optionFlags & 0x01) == 0x01 ? chars.length * 2 : chars.length) + 2 :
			                   ((optionFlags & 0x01) == 0x01 ? chars.length * 2 : chars.length) + 3;
        }
	
	/**
	 * Writes the string out, split over CONTINUE records as planned,
	 * and returns the number of bytes written
	 */
	public int output(RandomAccessStream inputFile, Biff biff) throws IOException
	{
		int written = 0;
		int overallOffset = 0;		
		
		//Be mindful of various things, particularly the presence or absence
		//of any high-order byte info.
		overallOffset = 0;
		
		// When planSplit has not run, the bytes stay in inputFile and nothing is flushed.
		if(recordSizes == null)
		{
			written += writeLength(inputFile,biff,chars.length);
			
			overallOffset += writeChars(inputFile,
					                   0,
					                   (optionFlags & 0x01) == 0x01 ? chars.length * 2 : chars.length);
		}
		else
		{						
			// Number of character bytes in the first chunk, which is recordSizes[0] without the
			// flag byte.
			int maxCharsEncountered = recordSizes[0] - 1;
		    if(fitsInRecord)
		    {
		    	written += writeLength(inputFile,biff,chars.length);
				
				overallOffset += writeChars(inputFile,
						                   0,
						                   maxCharsEncountered);
				
				
			    // Each chunk is flushed from the buffer start up to the pointer. The buffer is
			    // then rewound so the next chunk starts at 0.
			    if(outputStream != null)
			    {
			      //write it out
			      inputFile.write(inputFile.getPointer(),outputStream);
			    }   
			    else
			    {
			    	inputFile.write(inputFile.getPointer(), randomAccessFile);	
			    }
			    
		        inputFile.seek(0);
			
				
		    }
		    else
		    {
		    	// The string starts in a fresh CONTINUE record, which gets its own 4-byte header
		    	// first.
		    	written += writeContinueHeader(inputFile,
		    			            biff,
		    			            continueOffset == 0 || recordCount != 1 ? 
		    			            	recordSizes[0] + (singleByteLength ? 1 : 2) :
		    			            	continueOffset);
		    			        
		    	written += writeLength(inputFile,biff,chars.length);			
						
				overallOffset += writeChars(inputFile,
			                               0,
			                               maxCharsEncountered);
				

			    if(outputStream != null)
			    {
			      //write it out
			      inputFile.write(inputFile.getPointer(),outputStream);
			    }   
			    else
			    {
			    	inputFile.write(inputFile.getPointer(), randomAccessFile);	
			    }
				
			    inputFile.seek(0);

		    }	   
		    
		    //get the right number of continue records that we need		                			    		    		    		    		    		    		    		    		    
		    if(recordCount > 1)
		    {		    				
				//immediately followed by a CONTINUE record with the right number of
				//characters
				for(int i=1; i < (recordCount - 1); i++)
				{							
					//get the chars that follow this continue record
					written += writeContinueHeader(inputFile,
										biff,
										recordSizes[2]);
					
					//now get the length that follows that
					overallOffset += writeChars(inputFile,									  						   
											     maxCharsEncountered,
											     maxCharsEncountered + recordSizes[2] - 1);
					
					//write it out
				    if(outputStream != null)
				    {
				      //write it out
				      inputFile.write(inputFile.getPointer(),outputStream);
				    }
				    else
				    {
				    	inputFile.write(inputFile.getPointer(), randomAccessFile);	
				    }
					
				    inputFile.seek(0);
					
					//update the number of characters encountered thus far
					maxCharsEncountered += recordSizes[2] - 1;
				}
				
				//now we have the last bit
				//write the continue record
				written += writeContinueHeader(inputFile,
						            biff,
						            continueOffset == 0 ? recordSizes[1] : continueOffset);
				
				//now get the length that follows that
				overallOffset += writeChars(inputFile,									  						   
						                   maxCharsEncountered,
						                   maxCharsEncountered + recordSizes[1] - 1);
				
	
				//write it out
			    if(outputStream != null)
			    {
			      //write it out
			      inputFile.write(inputFile.getPointer(),outputStream);
			    }
			    else
			    {
			    	inputFile.write(inputFile.getPointer(), randomAccessFile);	
			    }
				
			    inputFile.seek(0);
				
				
		    }					       									
		}		
		
		// The counts from writeChars include the flag byte it writes.
		return written + overallOffset;
	}
	
	int writeLength(RandomAccessStream inputFile,Biff biff,int num) throws IOException
	{
		if(singleByteLength)
		{
			// Only the low 8 bits of num are kept.
			inputFile.writeByte((byte)num);
            return 1;	
		}
		else
		{
			biff.writeShort(inputFile,(short)num);
			return 2;
		}
	}
	
	// writes a CONTINUE record header (type 60) with the given length
	int writeContinueHeader(RandomAccessStream inputFile,Biff biff,int length) throws IOException
	{
		// 60 is the CONTINUE record type. The header is always 4 bytes: type, then length.
		biff.writeShort(inputFile,(short)60);
		biff.writeShort(inputFile,(short)length);
		return 4;
	}
	
	/**
	 * from and to are byte offsets into the encoded text. The flag byte is always written first.
	 */
	int writeChars(RandomAccessStream inputFile,int from,int to) throws IOException
	{
		int index = 0;
		
        inputFile.writeByte(optionFlags);
        byte[] text = new byte[to - from];                    		        		        		        
        
        if((optionFlags & 0x01) == 0x01)
        {                    	                    	
        	// The character index is half the byte offset, and the low byte is written first.
        	// Going from 0 to 6 writes chars 0 to 2 as 6 bytes.
        	for(int i= from/2; i<to/2; i++)
			{
				text[index++] = (byte)chars[i];
				text[index++] = (byte)(chars[i]>>8);
			}                    	
        }
        else
        {                    	                    	
        	for(int i= from; i<to; i++)
			{
				text[index++] = (byte)(chars[i] & 0xff);				
			}
        }
        
	    inputFile.writeByteArray(text);			
						            		
        // The +1 counts the flag byte.
        return to - from + 1;		                    				
	}
	
	public void input(RandomAccessStream inputFile,Biff biff) throws IOException
	{
		short length = 0;
		
		if(singleByteLength)
		{
			length = (short)(inputFile.readByte() & 0xff);
		}
		else
		{
		   length = biff.readShort(inputFile);
		}

        optionFlags = inputFile.readByte();
        
        //read in the length
        chars = new char[length];                               														  		
		int bytesToGo = ((optionFlags & 0x01) == 0x01 ? length * 2 : length);
		// Space left in the current record, where the pointer is the position within the buffered
		// record.
		int bytesAvailable = 8224 - inputFile.getPointer() - (singleByteLength ? 0 : 1);
                
        //if the string does not fit in the current record,
        //read the rest from the following continue records
        if(bytesToGo > bytesAvailable)
        {
			int bytesRead = 0;
			bytesRead += readChars(inputFile,
					 	           0,
					 	           bytesAvailable);
			
			while(bytesToGo > bytesRead)
			{
				//get the next record				
				inputFile.seek(0);
				//read the continue
				inputFile.read(5,randomAccessFile);					
				//go through the silly record type stuff 	        	        				
				biff.readShort(inputFile);
				bytesAvailable = biff.readShort(inputFile) - 1;  
				//skip the option flags
				inputFile.readByte();
					
				//read the continue record
				inputFile.seek(0);
				inputFile.read(bytesAvailable,randomAccessFile);			
											
				bytesRead += readChars(inputFile,
                                       ((optionFlags & 0x01) == 0x01 ? bytesRead / 2 : bytesRead),					 	           
					 	               Math.min(bytesAvailable, bytesToGo - bytesRead));
			}
        }  		
		else
		{
			readChars(inputFile,
	                0,
	                ((optionFlags & 0x01) == 0x01 ? length * 2 : length));			
		}		
	}
	
	/**
	 * offset is the first character slot to fill and length is in bytes. The return value is the
	 * number of bytes consumed.
	 */
	int readChars(RandomAccessStream inputFile, int offset, int length) throws IOException
	{
		byte[] text = new byte[length];
		text = inputFile.readByteArray(length);
		int cellOffset = offset;
		
		if((optionFlags & 0x01) == 0x01)
		{
			//unicode 16-bit per character scenario
			for(int i=0; i<length / 2; i++)
			{
				// Little-endian: the low byte comes first and the high byte is shifted in after
				// it.
				chars[cellOffset] = (char)(text[i*2] & 0xff);    							
	                    //shift the high-order byte over
			            chars[cellOffset++] += (char)((((int)text[i*2+1]) & 0xff) << 8);
			}  	            
		}
		else
		{
			for(int i=0; i<length; i++)
			{
				chars[cellOffset++] = (char)(text[i] & 0xff);
			}
		}						
				
		return length;		
	}
	
	//# call this method multiple times, so for convenience sake,
	// necessary things are stored and restored, etc.
	int planSplit(BUnicode previous,int offset,int availableBytes)
	{
		// Plans how this string fits into the availableBytes left in the current record. It
		// returns the total bytes needed, including 4-byte headers, and records on previous where
		// its record length ends.
		continueOffset = 0;
		int overallLength = getLength();
		
		new Vector();
		
		recordSizes = new int[3];
		
		//may be zero
		int numberOfExtraCharactersRemaining;			
		// Character bytes in one middle CONTINUE record, after its flag byte.
		int availableBytesPerContinue = 8224 - ((optionFlags & 0x01) == 0x01 ? 2 : 1);
		
		//if we're going to fit in one record, we have to carefully ascertain whether
		//or not the whole thing will fit in the record.
		
		//or if it will stretch over to another record
		
		if(availableBytes < (singleByteLength ? 1 : 2) + 1)
		{
			//we are going to have to have at least one continue record
			//before this string is complete.
			fitsInRecord = false;
			
			//is the overall length less than the largest size allowed
			//for a continue block
			if(overallLength <= 8224)
			{
				//in this case, how many bytes will we need
				recordSizes[0] = overallLength - (singleByteLength ? 1 : 2);
                // The whole string fits in one CONTINUE record, so there is no last chunk.
                recordSizes[1] = 0;
                recordCount = 1;
			}
			else
			{                				                				                			
				// When the high byte is set, one more byte is held back from the first chunk.
				recordSizes[0] = 8224 - (singleByteLength ? 1 : 2) - ((optionFlags & 0x01) == 0x01 ? 1 : 0);
				//remaining number of items
				numberOfExtraCharactersRemaining = overallLength - (recordSizes[0] + (singleByteLength ? 1 : 2));
				//how many continue records
				recordCount = numberOfExtraCharactersRemaining / availableBytesPerContinue + (numberOfExtraCharactersRemaining % availableBytesPerContinue == 0 ? 0 : 1) + 1;
				
				//record sizes						
				recordSizes[2] = 8224 - ((optionFlags & 0x01) == 0x01 ? 1 : 0);
				// The last chunk is the remainder after the middle chunks, plus its flag byte.
				// Example, single-byte text with 10000 bytes remaining: recordCount = 1 + 1 + 1 =
				// 3, and recordSizes[1] = 10000 - 8223 + 1 = 1778.
				recordSizes[1] = numberOfExtraCharactersRemaining - ((recordSizes[2] - 1) * (recordCount - 2)) + 1;
			}
			
            if(previous != null)
           	{
           	  // offset minus the 4 header bytes.
           	  previous.continueOffset = offset - 4;            	 
           	}
	    }
	    else
	    {
            // fitsInRecord only means the start of the string fits in the current record, not the
            // whole string.
            fitsInRecord = true;                			
	        //in this case, how many bytes will we need
	        //we will have at least one record
	        
	        if(optionFlags == 0x00)
	        {
	        	// Any nonzero flag byte takes the even-alignment path. Example for that path:
	        	// availableBytes 10 with a two-byte length leaves 8, and the odd check takes 1
	        	// more, giving 7 = flag plus 6 data bytes.
	        	recordSizes[0] = availableBytes - (singleByteLength ? 1 : 2);
	        }
            else
            {
            	//availableBytes goes even, we have to make sure this is the case
            	//given the high order byte nasties
        	    recordSizes[0] = availableBytes - (singleByteLength ? 1 : 2) -                     	
        	    	              ((((availableBytes - (singleByteLength ? 1 : 2)) + 1) % 2 == 0) ? 0 : 1);
            }
	        
			//remaining number of items
			numberOfExtraCharactersRemaining = overallLength - recordSizes[0] - (singleByteLength ? 1 : 2);
			//how many continue records
			recordCount = numberOfExtraCharactersRemaining / availableBytesPerContinue + (numberOfExtraCharactersRemaining % availableBytesPerContinue == 0 ? 0 : 1) + 1;
			
			//record sizes						
			recordSizes[2] = 8224 - ((optionFlags & 0x01) == 0x01 ? 1 : 0);
			recordSizes[1] = numberOfExtraCharactersRemaining - ((recordSizes[2] - 1) * (recordCount - 2)) + 1; 	

            // previous.continueOffset also covers this string's first chunk and its length field.
            if(previous != null)
            {
            	//our old length (from this point - 4 + the length of the bytes in this record + length of our length specification)
            	previous.continueOffset = offset - 4 + recordSizes[0] + (singleByteLength ? 1 : 2);
            }
	    }
		
        // Sums the first chunk with its length field (plus a 4-byte header when it starts a new
        // record), the last chunk with its header if present, and each middle chunk with its
        // header.
        return (recordSizes[0] +
        		(fitsInRecord == true ? (singleByteLength ? 1 : 2) : ((singleByteLength ? 1 : 2) + 4)) +
                recordSizes[1] +
                (recordSizes[1] == 0 ? 0 : 4) +                
                (recordSizes[2] + 4) * (recordCount > 1 ? recordCount - 2 : 0));				
		
	}
	
	public String toString()
	{
		return new String(chars);
	}
	
	BUnicode copy()
	{
        // The chars array is shared, not copied. The planning state is not carried over.
        BUnicode b = new BUnicode(singleByteLength);
        b.optionFlags = optionFlags;
        b.chars = chars;
        return b;
	}
	
}
