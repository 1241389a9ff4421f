package jet.export.excel.imp.xls;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import util.RandomAccessStream;

/**
 * MSODRAWINGGROUP: the Escher drawing group container of the workbook. It holds the drawing
 * group record with one id cluster for each sheet that has drawings, the blip store with one
 * PNG picture for each added image, the default shape options and the split menu colours.
 * Data longer than one record goes on in CONTINUE records.
 */
public class MsoDrawingGroup extends Biff implements DataConstants
{
	/** shapes of one drawing take ids from one cluster of 1024 */
	private static final int CLUSTERSIZE = 1024;

	/**
	 * images and keys are parallel lists, so the same index gives a picture and its id.
	 */
	private ArrayList images = new ArrayList();
	private ArrayList keys = new ArrayList();
	/** shape count of each sheet's drawing, by sheet index */
	private ArrayList shapeCounts = new ArrayList();
	private byte[] data;

	public MsoDrawingGroup()
	{
		// Even with no pictures or shapes, the group carries the drawing group record and the
		// default options.
		build();
	}

	/** a drawing group of the given Escher data */
	public MsoDrawingGroup(byte[] data)
	{
		setData(data);
	}

	/** head and tail are little-endian words around the picture data */
	public MsoDrawingGroup(short[] head, byte[] picture, short[] tail)
	{
		// Starts from empty data, so the head words come first and the tail words follow the
		// picture.
		this(new byte[0]);
		addDrawing(head, picture);
		addDrawing(tail, new byte[0]);
	}

	/** appends one more picture with its header words */
	public void addDrawing(short[] head, byte[] picture)
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Appends to the current data. A later addImage or addOneRef rebuilds data from scratch
		// and drops what was added here.
		bytes.write(data, 0, data.length);
		for (int i = 0; i < head.length; i++)
			putShort(bytes, head[i]);
		bytes.write(picture, 0, picture.length);
		setData(bytes.toByteArray());
	}

	/** adds a PNG picture with its 16-byte id */
	public void addImage(byte[] png, byte[] key)
	{
		images.add(png);
		keys.add(key);
		// Every change rebuilds the whole data, so length always matches.
		build();
	}

	/** counts one more shape on the drawing of sheet */
	public void addOneRef(int sheet)
	{
		// Sheets with no drawing yet get a count of 0, and build skips them.
		while (shapeCounts.size() <= sheet)
			shapeCounts.add(new Integer(0));
		int count = ((Integer)shapeCounts.get(sheet)).intValue();
		shapeCounts.set(sheet, new Integer(count + 1));
		build();
	}

	private void build()
	{
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// drawing group record: one cluster per drawing, each drawing also has its patriarch shape
		int drawings = 0;
		int shapes = 0;
		ByteArrayOutputStream clusters = new ByteArrayOutputStream();
		for (int i = 0; i < shapeCounts.size(); i++)
		{
			int count = ((Integer)shapeCounts.get(i)).intValue();
			if (count == 0)
				continue;
			drawings++;
			// Adds one more shape for each drawing's patriarch. For example, 3 shapes on sheet 0
			// count 4 and write the cluster (1, 5).
			shapes += count + 1;
			putInt(clusters, i + 1);
			putInt(clusters, count + 2);
		}
		byte[] clusterBytes = clusters.toByteArray();
		// Sixteen bytes of counts, then 8 bytes for each cluster.
		header(body, 0, 0, 0xF006, 16 + clusterBytes.length);
		// For example, 2 drawings give 3072 here and a cluster count of 3.
		putInt(body, (drawings + 1) * CLUSTERSIZE);
		putInt(body, drawings + 1);
		putInt(body, shapes);
		putInt(body, drawings);
		body.write(clusterBytes, 0, clusterBytes.length);
		// blip store
		if (images.size() > 0)
		{
			int storeLength = 0;
			for (int i = 0; i < images.size(); i++)
				storeLength += 8 + 36 + 8 + 17 + ((byte[])images.get(i)).length;
			header(body, 0xF, images.size(), 0xF001, storeLength);
			for (int i = 0; i < images.size(); i++)
			{
				byte[] png = (byte[])images.get(i);
				byte[] key = (byte[])keys.get(i);
				// The inner blip record, including its own 8-byte header.
				int blipLength = 8 + 17 + png.length;
				// PNG blip entry
				header(body, 2, 6, 0xF007, 36 + blipLength);
				body.write(6);
				body.write(6);
				// key must hold at least 16 bytes, or the write throws IndexOutOfBoundsException.
				body.write(key, 0, 16);
				putShort(body, 0xFF);
				putInt(body, blipLength);
				putInt(body, 1);
				putInt(body, 0);
				putInt(body, 0);
				header(body, 0, 0x6E0, 0xF01E, 17 + png.length);
				body.write(key, 0, 16);
				body.write(0xFF);
				body.write(png, 0, png.length);
			}
		}
		// default options: fit text to shape, fill and line colours
		header(body, 3, 3, 0xF00B, 18);
		putShort(body, 0x00BF);
		putInt(body, 0x00080008);
		putShort(body, 0x0181);
		putInt(body, 0x08000041);
		putShort(body, 0x01C0);
		putInt(body, 0x08000040);
		// Four ints give 16.
		header(body, 0, 4, 0xF11E, 16);
		putInt(body, 0x0800000D);
		putInt(body, 0x0800000C);
		putInt(body, 0x08000017);
		putInt(body, 0x100000F7);
		byte[] inner = body.toByteArray();
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		// The outer container's length covers every record built above.
		header(all, 0xF, 0, 0xF000, inner.length);
		all.write(inner, 0, inner.length);
		setData(all.toByteArray());
	}

	private void setData(byte[] data)
	{
		this.data = data;
		// length counts the body and the 4-byte header of every CONTINUE record
		int continues = data.length <= MAXRECORDDATA ? 0 : (data.length - 1) / MAXRECORDDATA;
		length = data.length + continues * 4;
	}

	private static void header(ByteArrayOutputStream out, int version, int instance, int type,
			int length)
	{
		// The version goes in the low 4 bits and the instance in the upper 12 bits.
		putShort(out, (version & 0xF) | (instance << 4));
		putShort(out, type);
		putInt(out, length);
	}

	private static void putShort(ByteArrayOutputStream out, int value)
	{
		out.write(value & 0xFF);
		out.write((value >> 8) & 0xFF);
	}

	private static void putInt(ByteArrayOutputStream out, int value)
	{
		putShort(out, value);
		putShort(out, value >> 16);
	}

	public int opcode()
	{
		return 0xEB;
	}

	public int output(RandomAccessStream out) throws IOException
	{
		// The header is written here instead of by super.output, because the first record's size
		// field is its own chunk, not length.
		int first = Math.min(data.length, MAXRECORDDATA);
		writeShort(out, (short)opcode());
		writeShort(out, (short)first);
		byte[] chunk = new byte[first];
		System.arraycopy(data, 0, chunk, 0, first);
		out.writeByteArray(chunk);
		for (int offset = first; offset < data.length; offset += MAXRECORDDATA)
		{
			int size = Math.min(data.length - offset, MAXRECORDDATA);
			writeShort(out, CONTINUE);
			writeShort(out, (short)size);
			chunk = new byte[size];
			System.arraycopy(data, offset, chunk, 0, size);
			out.writeByteArray(chunk);
		}
		// length already includes the CONTINUE headers, so this is the total number of bytes
		// written.
		return length + 4;
	}
}
