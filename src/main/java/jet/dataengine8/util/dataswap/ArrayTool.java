/*
 * Writes an array value into a DataOutputStream over an in-memory buffer and reads it back with a
 * DataInputStream in the same order, choosing how each element is stored by the base type code.
 * Codes for primitive element arrays write each element with the matching fixed-size call. Every
 * other code takes the object path, where each element is a null flag followed, when not null, by
 * its value. The reader depends on the writer's exact layout, so any change to one side must be
 * made to the other.
 */
package jet.dataengine8.util.dataswap;

import com.mirevo.api.datatypes.Array;
import com.mirevo.api.datatypes.Blob;
import com.mirevo.datatypes.MirevoArrayBaseObject;
import com.mirevo.datatypes.MirevoBlobBaseBytes;
import com.mirevo.datatypes.MirevoDate;
import com.mirevo.datatypes.MirevoTime;
import com.mirevo.datatypes.MirevoTimeStamp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigDecimal;

import jet.dataengine.api.DSException;

/**
 * Turns an array value into bytes and back, so that it can be kept in a record: the element type,
 * the element count, then the elements. Elements of object types are each preceded by a flag
 * telling whether they are null. Element types are those of com.mirevo.api.datatypes.Types.
 */
public class ArrayTool {

	public static byte[] array2Bytes(Array array) throws DSException {
		int type = array.getBaseType();
		Object values = array.getArray();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			out.writeInt(type);
			// Reflection gives the length whether values is a primitive or an object array, so one
			// count serves every case.
			int n = java.lang.reflect.Array.getLength(values);
			out.writeInt(n);
			for (int i = 0; i < n; i++) {
				switch (type) {
				case -7:
					out.writeBoolean(((boolean[]) values)[i]);
					break;
				case -6:
					out.writeByte(((byte[]) values)[i]);
					break;
				case 5:
					out.writeShort(((short[]) values)[i]);
					break;
				case 4:
					out.writeInt(((int[]) values)[i]);
					break;
				case -5:
					out.writeLong(((long[]) values)[i]);
					break;
				case 6:
					out.writeFloat(((float[]) values)[i]);
					break;
				case 8:
					out.writeDouble(((double[]) values)[i]);
					break;
				// On the object path, a true flag alone marks a null element. For example, a
				// String array of null then "ab" writes true, then false, the length 2 and the two
				// bytes.
				default:
					Object v = ((Object[]) values)[i];
					out.writeBoolean(v == null);
					if (v != null)
						writeObject(out, type, v);
				}
			}
			out.flush();
		} catch (IOException e) {
			throw new DSException(e.getMessage(), e);
		}
		return bytes.toByteArray();
	}

	private static void writeObject(DataOutputStream out, int type, Object v) throws IOException, DSException {
		switch (type) {
		case 3:
			out.writeUTF(((BigDecimal) v).toString());
			break;
		case 12:
			// Strings are written as length-prefixed UTF-8 bytes rather than with writeUTF, whose
			// encoded length is capped at 65535 bytes.
			writeBytes(out, ((String) v).getBytes("UTF-8"));
			break;
		case 91:
		case 92:
			out.writeLong(((java.util.Date) v).getTime());
			break;
		case 93:
			out.writeLong(((java.util.Date) v).getTime());
			// Nanoseconds are kept only for a java.sql.Timestamp; any other Date writes 0, so the
			// reader always finds the int.
			out.writeInt(v instanceof java.sql.Timestamp ? ((java.sql.Timestamp) v).getNanos() : 0);
			break;
		case 2004:
			Blob blob = (Blob) v;
			// Reads the whole blob from position 1 for its length cast to int, then stores it like
			// plain bytes.
			writeBytes(out, blob.getBytes(1, (int) blob.length()));
			break;
		case -2:
			writeBytes(out, (byte[]) v);
			break;
		default:
			throw new DSException("arrays of type " + type + " are not supported");
		}
	}

	private static void writeBytes(DataOutputStream out, byte[] b) throws IOException {
		out.writeInt(b.length);
		out.write(b);
	}

	public static Array bytes2Array(byte[] bytes) {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
		try {
			int type = in.readInt();
			// For example, the int case with elements 7 and 9 takes 16 bytes: the type and count
			// ints, then one int per element.
			int n = in.readInt();
			Object values;
			switch (type) {
			case -7: {
				boolean[] a = new boolean[n];
				for (int i = 0; i < n; i++)
					a[i] = in.readBoolean();
				values = a;
				break;
			}
			case -6: {
				byte[] a = new byte[n];
				in.readFully(a);
				values = a;
				break;
			}
			case 5: {
				short[] a = new short[n];
				for (int i = 0; i < n; i++)
					a[i] = in.readShort();
				values = a;
				break;
			}
			case 4: {
				int[] a = new int[n];
				for (int i = 0; i < n; i++)
					a[i] = in.readInt();
				values = a;
				break;
			}
			case -5: {
				long[] a = new long[n];
				for (int i = 0; i < n; i++)
					a[i] = in.readLong();
				values = a;
				break;
			}
			case 6: {
				float[] a = new float[n];
				for (int i = 0; i < n; i++)
					a[i] = in.readFloat();
				values = a;
				break;
			}
			case 8: {
				double[] a = new double[n];
				for (int i = 0; i < n; i++)
					a[i] = in.readDouble();
				values = a;
				break;
			}
			default: {
				// Makes an array of the element class this type is read back into. It throws
				// before reading any element if the type has no object path.
				Object[] a = newObjectArray(type, n);
				for (int i = 0; i < n; i++)
					a[i] = in.readBoolean() ? null : readObject(in, type);
				values = a;
			}
			}
			return new MirevoArrayBaseObject(type, values);
		} catch (IOException e) {
			// A short or damaged buffer ends in an EOFException or another IOException, which is
			// turned into an unchecked IllegalArgumentException.
			throw new IllegalArgumentException("not an array: " + e.getMessage());
		}
	}

	private static Object[] newObjectArray(int type, int n) {
		switch (type) {
		case 3:
			return new BigDecimal[n];
		case 12:
			return new String[n];
		case 91:
			return new MirevoDate[n];
		case 92:
			return new MirevoTime[n];
		case 93:
			return new MirevoTimeStamp[n];
		case 2004:
			return new MirevoBlobBaseBytes[n];
		case -2:
			return new byte[n][];
		default:
			throw new IllegalArgumentException("array of type " + type);
		}
	}

	private static Object readObject(DataInputStream in, int type) throws IOException {
		switch (type) {
		case 3:
			return new BigDecimal(in.readUTF());
		case 12:
			return new String(readBytes(in), "UTF-8");
		case 91:
			return new MirevoDate(in.readLong());
		case 92:
			return new MirevoTime(in.readLong());
		case 93: {
			MirevoTimeStamp t = new MirevoTimeStamp(in.readLong());
			t.setNanos(in.readInt());
			return t;
		}
		case 2004:
			return new MirevoBlobBaseBytes(readBytes(in));
		default:
			// Only the byte-array type reaches this branch, because newObjectArray has already
			// thrown for every type it does not list.
			return readBytes(in);
		}
	}

	private static byte[] readBytes(DataInputStream in) throws IOException {
		byte[] b = new byte[in.readInt()];
		in.readFully(b);
		return b;
	}
}
