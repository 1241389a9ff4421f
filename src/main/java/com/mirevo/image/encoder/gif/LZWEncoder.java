package com.mirevo.image.encoder.gif;

import java.io.IOException;
import java.io.OutputStream;

/**
 *
 * Encoder for the LZW compression algorithm.
 */
class LZWEncoder
{
    private static final int EOF = -1;
    private int width;
    private int height;
    private byte[] pixels;
    private int initCodeSize;
    private int remaining;
    private int curPixel;

    int codeSize;
    int maxBits = 12;                   // max # bits/code
    int maxCode;                        // maximum code, given codeSize
    int maxTableSize = 4096;            // 2^maxBits
    /**
     * A hashTable value of -1 marks an empty slot. Both tables are indexed by the same slot, and
     * their length must equal hashSize.
     */
    int[] hashTable = new int[5003];
    int[] codeTable = new int[5003];
    int hashSize = 5003;
    int freeEntry = 0;                  // first unused entry

    // Set when the code table has just been cleared, so the code size
    // is reset after the CLEAR code has been written.
    boolean clearFlag = false;

    // Algorithm: use open addressing double hashing (no chaining) on the
    // prefix code / next character combination.  The first probe is an
    // exclusive-or of the two.  When the table fills up, the code table is
    // cleared and a special CLEAR code is generated for the decompressor.
    int initBits;
    int clearCode;
    int endCode;

    // Output codes are packed codeSize bits at a time into the accumulator,
    // which is emptied into the packet buffer one byte at a time.

    int accumulator = 0;
    int accumulatedBits = 0;
    int[] bitMasks =
    {
        0x0000,
        0x0001,
        0x0003,
        0x0007,
        0x000F,
        0x001F,
        0x003F,
        0x007F,
        0x00FF,
        0x01FF,
        0x03FF,
        0x07FF,
        0x0FFF,
        0x1FFF,
        0x3FFF,
        0x7FFF,
        0xFFFF
    };

    LZWEncoder(int width, int height, byte[] pixels, int colorDepth)
    {
        this.width = width;
        this.height = height;
        this.pixels = pixels;
        // A 1-bit color depth still starts at size 2, so the clear code is 4 and the first codes
        // are 3 bits wide.
        this.initCodeSize = Math.max(2, colorDepth);
    }

    // Add a character to the end of the current packet, and if it is 254
    // characters, flush the packet.
    
    int bufferCount;
    
    byte[] buffer = new byte[256];
    
    void addByte(byte c, OutputStream outs) throws IOException
    {
        buffer[bufferCount++] = c;
        
        // Packets hold at most 254 data bytes, and the length byte written ahead of them must fit
        // in one byte.
        if (bufferCount >= 254)
        {
            flushBuffer(outs);
        }
    }

    // Reset the code table
    void resetTable(OutputStream outs) throws IOException
    {
        clearHashTable(hashSize);
        freeEntry = clearCode + 2;
        // Makes the next output call return the width to initBits, after the clear code has been
        // written at the current width.
        clearFlag = true;
        
        output(clearCode, outs);
    }

    // reset code table
    void clearHashTable(int hsize)
    {
        for (int i = 0; i < hsize; ++i)
        {
            hashTable[i] = -1;
        }
    }

    void compress(int initBits, OutputStream outs) throws IOException
    {
        int fcode;
        int i, c, ent, disp, hsize_reg;
        int hshift;

        // Set up the initial number of bits
        this.initBits = initBits;

        // Set up the necessary values
        clearFlag = false;
        codeSize = initBits;
        maxCode = maxCodeFor(codeSize);

        // For initBits 9 (8-bit pixels), clear is 256, end is 257, and new codes start at 258.
        clearCode = 1 << (initBits - 1);
        endCode = clearCode + 1;
        freeEntry = clearCode + 2;
        bufferCount = 0;
        ent = readPixel();

        hshift = 0;

        // Counts how often 5003 doubles while below 65536, which is four times, so hshift ends up
        // as 4.
        for (fcode = hashSize; fcode < 65536; fcode *= 2)
        {
            ++hshift;
        }

        hshift = 8 - hshift;                // set hash code range
        hsize_reg = hashSize;
        clearHashTable(hsize_reg);          // clear hash table
        output(clearCode, outs);

        outer_loop:
        
        while ((c = readPixel()) != EOF)
        {
            // ent is always below 4096, so shifting c left by 12 bits gives a distinct key for
            // each prefix and pixel pair.
            fcode = (c << maxBits) + ent;
            // With c up to 255 and ent up to 4095, the index stays below 4096 and inside the 5003
            // slots.
            i = (c << hshift) ^ ent;        // xor hashing

            if (hashTable[i] == fcode)
            {
                ent = codeTable[i];
                continue;
            }
            else if (hashTable[i] >= 0)      // non-empty slot
            {
                // Probes step backward by hsize - i and wrap around. At i of 0 that step would
                // return to the same slot forever, so 1 is used instead.
                disp = hsize_reg - i;        // secondary hash

                if (i == 0)
                {
                    disp = 1;
                }

                do
                {
                    if ((i -= disp) < 0)
                    {
                        i += hsize_reg;
                    }

                    if (hashTable[i] == fcode)
                    {
                        ent = codeTable[i];
                        continue outer_loop;
                    }
                }
                while (hashTable[i] >= 0);
            }
            
            output(ent, outs);
            ent = c;
            
            // Codes stop at 4095. Once all are used, the table is cleared instead of storing the
            // new pair.
            if (freeEntry < maxTableSize)
            {
                codeTable[i] = freeEntry++; // code -> hashtable
                hashTable[i] = fcode;
            }
            else
            {
                resetTable(outs);
            }
        }

        // Put out the final code.
        output(ent, outs);
        output(endCode, outs);
    }

    /**
     * Writes the minimum code size byte, then the packed sub-blocks, then a zero-length block as
     * the terminator.
     */
    void encodeData(OutputStream os) throws IOException
    {
        int initCodeSize = this.initCodeSize;
        
        // Write "initial code size" byte
        os.write(initCodeSize);

        // Encode LZW data

        remaining = (width * height);
        curPixel = 0;
        // Codes start one bit wider than the size byte so there is room for the clear and end
        // codes.
        compress(initCodeSize + 1, os);

        // Write terminator
        os.write(0);
    }

    // Flush the packet and reset the buffer count
    void flushBuffer(OutputStream outs) throws IOException
    {
        // An empty packet is never written, since a zero length byte marks the end of the data.
        if (bufferCount > 0)
        {
            outs.write(bufferCount);
            outs.write(buffer, 0, bufferCount);
            bufferCount = 0;
        }
    }
    
    // Largest code that fits in n_bits bits
    final int maxCodeFor(final int n_bits)
    {
        return (1 << n_bits) - 1;
    }

    private int readPixel()
    {
        if (remaining == 0)
        {
            return EOF;
        }
        else
        {
            --remaining;
            
            // Masks off the sign so that pixel bytes read as 0 to 255.
            return pixels[curPixel++] & 0xff;
        }
    }

    void output(int code, OutputStream outs) throws IOException
    {
        // Keeps only the bits still pending from earlier codes. Codes are packed low bit first.
        accumulator &= bitMasks[accumulatedBits];

        if (accumulatedBits > 0)
        {
            accumulator |= (code << accumulatedBits);
        }
        else
        {
            accumulator = code;
        }

        accumulatedBits += codeSize;

        while (accumulatedBits >= 8)
        {
            addByte((byte) (accumulator & 0xff), outs);
            accumulator >>= 8;
            accumulatedBits -= 8;
        }

        // If the next entry is going to be too big for the code size,
        // then increase it, if possible.

        if ((freeEntry > maxCode) || clearFlag)
        {
            // The code just written used the old width, and any new width applies from the next
            // code.
            if (clearFlag)
            {
                maxCode = maxCodeFor(codeSize = initBits);
                clearFlag = false;
            }
            else
            {
                ++codeSize;

                if (codeSize == maxBits)
                {
                    // At 12 bits maxCode becomes 4096, which freeEntry never exceeds, so the width
                    // never grows past 12.
                    maxCode = maxTableSize;
                }
                else
                {
                    maxCode = maxCodeFor(codeSize);
                }
            }
        }

        if (code == endCode)
        {
            // At EOF, write the rest of the buffer.
            while (accumulatedBits > 0)
            {
                // Emits the final partial byte. accumulatedBits may drop below zero here, which
                // just ends the loop.
                addByte((byte) (accumulator & 0xff), outs);
                accumulator >>= 8;
                accumulatedBits -= 8;
            }

            flushBuffer(outs);
        }
    }
}
