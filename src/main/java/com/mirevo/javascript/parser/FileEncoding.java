/*
 * Detects a text encoding from a leading byte-order mark, either in a file or in a string's first
 * chars. The file is read through ISO-8859-1, so each byte becomes one char of equal value. Both
 * methods fill a four-char header, compare it with fixed marks in order, and return the constant
 * for the first match, or ASCII_LATIN1 when none matches.
 */
package com.mirevo.javascript.parser;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

public class FileEncoding
{
    public static final int ASCII_LATIN1 = 0;
    public static final int UTF8 = 1;
    public static final int UTF16LE = 2;
    public static final int UTF16BE = 3;
    public static final int UTF16 = 4;
    public static final int UTF32LE = 5;
    public static final int UTF32BE = 6;

    public static int getFileEncoding(String fileName) throws IOException
    {
        FileInputStream fis;
        BufferedReader br;

        char[] magicHeader = new char[4];
        int ch;
        int idxHeader;

        try
        {
            fis = new FileInputStream(fileName);
            // The 8859_1 charset maps each byte 0x00 to 0xFF to the char with the same value, so
            // header chars can be compared directly with byte values such as 0xEF.
            br = new BufferedReader(new InputStreamReader(fis, "8859_1"));

            idxHeader = 0;
            ch = br.read();
            while ((idxHeader < 4) && (ch != -1))
            {
                // At most four chars are stored, and slots that are not filled keep the default
                // char value zero.
                magicHeader[idxHeader++] = (char) ch;
                ch = (char) br.read();
            }
            br.close();
        }
        catch (FileNotFoundException fnfe)
        {
            throw fnfe;
        }

        // Checks run top to bottom and the first match wins, so a header FF FE 00 00 satisfies the
        // two-byte UTF16 test before the UTF32LE test is reached.
        if ((magicHeader[0] == 0xEF) &&
                (magicHeader[1] == 0xBB) &&
                (magicHeader[2] == 0xBF))
        {
            return UTF8;
        }
        else if (((magicHeader[0] == 0xFF) &&
                (magicHeader[1] == 0xFE)) ||
                ((magicHeader[0] == 0xFE) &&
                (magicHeader[1] == 0xFF)))
        {
            return UTF16;
        }
        else if ((magicHeader[0] == 0xFF) &&
                (magicHeader[1] == 0xFE) &&
                (magicHeader[2] == (char) 0x00) &&
                (magicHeader[3] == (char) 0x00))
        {
            return UTF32LE;
        }
        else if ((magicHeader[0] == 0x00) &&
                (magicHeader[1] == 0x00) &&
                (magicHeader[2] == 0xFE) &&
                (magicHeader[3] == 0xFF))
        {
            return UTF32BE;
        }
        else
        {
            return ASCII_LATIN1;
        }
    }

    public static int getStringEncoding(String script)
    {
        char[] magicHeader = new char[4];

        // Copies up to four chars and stops early on shorter strings, leaving the remaining slots
        // at zero.
        for (int i = 0; (i < 4) && (i < script.length()); i++)
        {
            magicHeader[i] = script.charAt(i);
        }

        if ((magicHeader[0] == 0xEF) &&
                (magicHeader[1] == 0xBB) &&
                (magicHeader[2] == 0xBF))
        {
            return UTF8;
        }
        else if ((magicHeader[0] == 0xFF) &&
                (magicHeader[1] == 0xFE))
        {
            return UTF16LE;
        }
        else if ((magicHeader[0] == 0xFE) &&
                (magicHeader[1] == 0xFF))
        {
            return UTF16BE;
        }
        else if ((magicHeader[0] == 0xFF) &&
                (magicHeader[1] == 0xFE) &&
                (magicHeader[2] == (char) 0x00) &&
                (magicHeader[3] == (char) 0x00))
        {
            return UTF32LE;
        }
        else if ((magicHeader[0] == 0x00) &&
                (magicHeader[1] == 0x00) &&
                (magicHeader[2] == 0xFE) &&
                (magicHeader[3] == 0xFF))
        {
            return UTF32BE;
        }
        else
        {
            return ASCII_LATIN1;
        }
    }
	
}
