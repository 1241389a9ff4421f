package jet.export.excel.imp.xls;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * The end of the compound file that wraps the workbook stream: the sector allocation table
 * (BAT), the extra BAT index sectors (XBAT) when more than 109 BAT sectors are needed, and the
 * directory with the root entry and the Workbook stream. check lays them out after the workbook
 * stream's sectors and fills in the header; writeTo writes them.
 */
public class WorkbookFooter implements DataConstants
{
	/**
	 * Each BAT or XBAT sector holds SECTORSIZE / 4 four-byte sector numbers.
	 */
	private static final int ENTRIESPERSECTOR = SECTORSIZE / 4;
	private static final int DIRENTRYSIZE = 128;

	private int streamSize;
	private int dataSectors;
	private int batSectors;
	private int xbatSectors;
	private int dirSector;

	/**
	 * Places the sheets, lays out the file and fills the header. Returns the length of the
	 * workbook stream, which the caller pads to whole sectors (and to at least 4096 bytes, so the
	 * stream never goes to the mini stream).
	 */
	int check(ArrayList sheetInfos, GlobalWorksheet global, WorkbookHeader header)
	{
		int length = global.assignSheetPositions(sheetInfos);
		int[] fields = layout(length);
		for (int i = 0; i < fields.length; i += 2)
			header.putValue(fields[i], fields[i + 1], 4);
		return length;
	}

	/**
	 * Lays out the file after a workbook stream of length bytes. Returns the header fields that
	 * place the BAT, the XBAT and the directory, as pairs of offset and value.
	 */
	public int[] layout(int length)
	{
		// A short stream is counted as MINSTREAMSIZE bytes, matching the padding the caller
		// writes.
		streamSize = Math.max(length, MINSTREAMSIZE);
		dataSectors = (streamSize + SECTORSIZE - 1) / SECTORSIZE;
		batSectors = 0;
		xbatSectors = 0;
		// the BAT must also cover its own sectors, the XBAT sectors and the directory
		while (true)
		{
			// The +1 is the directory sector.
			int total = dataSectors + batSectors + xbatSectors + 1;
			int bats = (total + ENTRIESPERSECTOR - 1) / ENTRIESPERSECTOR;
			// Each XBAT sector lists ENTRIESPERSECTOR - 1 BAT sectors, because its last slot
			// chains to the next XBAT sector. The division rounds up.
			int xbats = bats > WorkbookHeader.MAXBATSINHEADER
					? (bats - WorkbookHeader.MAXBATSINHEADER + ENTRIESPERSECTOR - 2) / (ENTRIESPERSECTOR - 1)
					: 0;
			// Stops when the counts no longer change. For example, 1000 data sectors: 1001 entries
			// need 8 BAT sectors, then 1009 entries still need 8, so 8 it is.
			if (bats == batSectors && xbats == xbatSectors)
				break;
			batSectors = bats;
			xbatSectors = xbats;
		}
		// File order after the header: data sectors, BAT, XBAT, then the one directory sector.
		dirSector = dataSectors + batSectors + xbatSectors;
		int inHeader = Math.min(batSectors, WorkbookHeader.MAXBATSINHEADER);
		int[] fields = new int[8 + inHeader * 2];
		fields[0] = WorkbookHeader.BATCOUNTOFFSET;
		fields[1] = batSectors;
		fields[2] = WorkbookHeader.PROPERTYSTARTOFFSET;
		fields[3] = dirSector;
		fields[4] = WorkbookHeader.XBATSTARTOFFSET;
		// ENDOFCHAIN in the XBAT start marks that there is no XBAT.
		fields[5] = xbatSectors == 0 ? ENDOFCHAIN : dataSectors + batSectors;
		fields[6] = WorkbookHeader.XBATCOUNTOFFSET;
		fields[7] = xbatSectors;
		// Only the first MAXBATSINHEADER BAT sector numbers go in the header; the rest are listed
		// in the XBAT.
		for (int i = 0; i < inHeader; i++)
		{
			fields[8 + i * 2] = WorkbookHeader.BATARRAYOFFSET + i * 4;
			fields[9 + i * 2] = dataSectors + i;
		}
		return fields;
	}

	public void writeTo(OutputStream out) throws IOException
	{
		byte[] sector = new byte[SECTORSIZE];
		int entry = 0;
		// Every slot of every BAT sector is filled, so slots past the directory are marked
		// FREESECT.
		int total = batSectors * ENTRIESPERSECTOR;
		for (int i = 0; i < total; i++)
		{
			int value;
			// Data sectors form one chain in order. BAT sectors are marked FATSECT and XBAT
			// sectors DIFSECT, and the directory is a one-sector chain.
			if (i < dataSectors)
				value = i == dataSectors - 1 ? ENDOFCHAIN : i + 1;
			else if (i < dataSectors + batSectors)
				value = FATSECT;
			else if (i < dirSector)
				value = DIFSECT;
			else if (i == dirSector)
				value = ENDOFCHAIN;
			else
				value = FREESECT;
			putInt(sector, entry * 4, value);
			// A sector is written as soon as its last slot is filled. total is a whole number of
			// sectors, so nothing is left over.
			if (++entry == ENTRIESPERSECTOR)
			{
				out.write(sector);
				entry = 0;
			}
		}
		// XBAT: the numbers of the BAT sectors past the 109 in the header, 127 to a sector, each
		// sector ending with the number of the next one
		int bat = WorkbookHeader.MAXBATSINHEADER;
		for (int x = 0; x < xbatSectors; x++)
		{
			// The BAT buffer is reused, but every slot is overwritten, so nothing from the BAT
			// carries over.
			for (int i = 0; i < ENTRIESPERSECTOR - 1; i++)
			{
				putInt(sector, i * 4, bat < batSectors ? dataSectors + bat : FREESECT);
				bat++;
			}
			putInt(sector, SECTORSIZE - 4, x == xbatSectors - 1 ? ENDOFCHAIN
					: dataSectors + batSectors + x + 1);
			out.write(sector);
		}
		// directory: root entry, Workbook stream, two empty entries
		byte[] dir = new byte[SECTORSIZE];
		// The root holds no stream itself. Its child, entry 1, is the Workbook stream, which
		// starts at sector 0 with streamSize bytes.
		writeEntry(dir, 0, "Root Entry", 5, 1, ENDOFCHAIN, 0);
		writeEntry(dir, DIRENTRYSIZE, "Workbook", 2, FREESECT, 0, streamSize);
		// Four 128-byte entries fill the directory sector; the unnamed ones stay empty.
		writeEntry(dir, DIRENTRYSIZE * 2, null, 0, FREESECT, 0, 0);
		writeEntry(dir, DIRENTRYSIZE * 3, null, 0, FREESECT, 0, 0);
		out.write(dir);
	}

	private void writeEntry(byte[] dir, int offset, String name, int type, int child, int start,
			int size)
	{
		if (name != null)
		{
			for (int i = 0; i < name.length(); i++)
			{
				// UTF-16 little-endian in the first 64 bytes, so at most 31 characters fit before
				// the length field.
				dir[offset + i * 2] = (byte)name.charAt(i);
				dir[offset + i * 2 + 1] = (byte)(name.charAt(i) >> 8);
			}
			// Length in bytes including the closing zero: "Workbook" gives 18.
			putShort(dir, offset + 64, (name.length() + 1) * 2);
			dir[offset + 66] = (byte)type;
			// black node of the red-black tree
			dir[offset + 67] = 1;
		}
		// Neither sibling field links anywhere; both take FREESECT.
		putInt(dir, offset + 68, FREESECT);
		putInt(dir, offset + 72, FREESECT);
		putInt(dir, offset + 76, child);
		// An unnamed entry keeps start 0.
		putInt(dir, offset + 116, name == null ? 0 : start);
		putInt(dir, offset + 120, size);
	}

	/**
	 * Little-endian, low byte first.
	 */
	private static void putShort(byte[] b, int offset, int value)
	{
		b[offset] = (byte)value;
		b[offset + 1] = (byte)(value >> 8);
	}

	private static void putInt(byte[] b, int offset, int value)
	{
		for (int i = 0; i < 4; i++)
			b[offset + i] = (byte)(value >> (i * 8));
	}
}
