package net.minecraft;

import java.io.BufferedInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Stand-in for the game's NBT I/O: binary NBT (big-endian, modified UTF-8 names) in a gzip stream, the
 * root being a compound with an empty name.
 */
public class class_2507 {
    private static final int MAX_DEPTH = 512;
    private static final int MAX_LENGTH = 1 << 26;

    private class_2507() {
    }

    /** Writes the compound as gzip-compressed NBT; the stream is finished but left open. */
    public static void method_10634(class_2487 root, OutputStream out) throws IOException {
        // The caller's stream stays open after the gzip trailer is written, whereas the game's
        // writer closes it.
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        DataOutputStream data = new DataOutputStream(gzip);
        data.writeByte(10);
        data.writeUTF("");
        write(root, data);
        data.flush();
        gzip.finish();
    }

    /** Reads gzip-compressed NBT whose root is a compound; throws IOException when it isn't readable. */
    public static class_2487 read(InputStream gzip) throws IOException {
        // Leaves the caller's stream open, takes no size tracker, and caps depth at 512 and each
        // array or list at 1 << 26 entries; the game's reader closes the stream and counts bytes
        // against a tracker the caller passes in.
        DataInputStream data = new DataInputStream(new BufferedInputStream(new GZIPInputStream(gzip)));
        if (data.readByte() != 10) {
            throw new IOException("NBT root is not a compound");
        }
        data.readUTF();
        return (class_2487) read((byte) 10, data, 0);
    }

    private static void write(class_2520 tag, DataOutput out) throws IOException {
        switch (tag) {
            case class_2497 i -> out.writeInt(i.value());
            case class_2501 a -> {
                long[] values = a.values();
                out.writeInt(values.length);
                for (long v : values) out.writeLong(v);
            }
            case class_2499 list -> {
                out.writeByte(list.elementType());
                out.writeInt(list.size());
                for (class_2520 e : list) write(e, out);
            }
            case class_2487 c -> {
                for (String key : c.keys()) {
                    class_2520 value = c.get(key);
                    out.writeByte(value.type());
                    out.writeUTF(key);
                    write(value, out);
                }
                out.writeByte(0);
            }
            case class_2520.Value v -> {
                switch (v.type()) {
                    case 1 -> out.writeByte((Byte) v.value());
                    case 2 -> out.writeShort((Short) v.value());
                    case 4 -> out.writeLong((Long) v.value());
                    case 5 -> out.writeFloat((Float) v.value());
                    case 6 -> out.writeDouble((Double) v.value());
                    case 7 -> {
                        byte[] b = (byte[]) v.value();
                        out.writeInt(b.length);
                        out.write(b);
                    }
                    case 8 -> out.writeUTF((String) v.value());
                    case 11 -> {
                        int[] a = (int[]) v.value();
                        out.writeInt(a.length);
                        for (int i : a) out.writeInt(i);
                    }
                    default -> throw new IOException("bad NBT value type " + v.type());
                }
            }
            default -> throw new IOException("unknown NBT tag " + tag.getClass().getName());
        }
    }

    private static class_2520 read(byte type, DataInput in, int depth) throws IOException {
        if (depth > MAX_DEPTH) {
            throw new IOException("NBT nested deeper than " + MAX_DEPTH);
        }
        switch (type) {
            case 1: return new class_2520.Value(type, in.readByte());
            case 2: return new class_2520.Value(type, in.readShort());
            case 3: return class_2497.method_23247(in.readInt());
            case 4: return new class_2520.Value(type, in.readLong());
            case 5: return new class_2520.Value(type, in.readFloat());
            case 6: return new class_2520.Value(type, in.readDouble());
            case 7: {
                byte[] b = new byte[length(in)];
                in.readFully(b);
                return new class_2520.Value(type, b);
            }
            case 8: return class_2520.Value.of(in.readUTF());
            case 9: {
                byte element = in.readByte();
                int n = length(in);
                class_2499 list = new class_2499();
                for (int i = 0; i < n; i++) list.add(read(element, in, depth + 1));
                return list;
            }
            case 10: {
                class_2487 c = new class_2487();
                for (byte t = in.readByte(); t != 0; t = in.readByte()) {
                    String key = in.readUTF();
                    c.method_10566(key, read(t, in, depth + 1));
                }
                return c;
            }
            case 11: {
                int[] a = new int[length(in)];
                for (int i = 0; i < a.length; i++) a[i] = in.readInt();
                return new class_2520.Value(type, a);
            }
            case 12: {
                long[] a = new long[length(in)];
                for (int i = 0; i < a.length; i++) a[i] = in.readLong();
                return new class_2501(a);
            }
            default: throw new IOException("unknown NBT tag type " + type);
        }
    }

    private static int length(DataInput in) throws IOException {
        int n = in.readInt();
        if (n < 0 || n > MAX_LENGTH) {
            throw new IOException("bad NBT length " + n);
        }
        return n;
    }
}
