/*
 * Loads a packed table of strings from a stream and returns entry i as a substring of one shared
 * text, cached after its first use. load must succeed before get, and after clears load must run
 * again.
 */
package files.application.app;

import b.Static;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class StringTable {
    static Class classRef;
    private static int[] offsets;
    private static String stringData;
    private static String[] cache;

    public static boolean load(InputStream stream) {
        if (stream == null) {
            return false;
        }
        DataInputStream dis = new DataInputStream(stream);
        try {
            int count = dis.readInt();
            if (count <= 0) {
                return false;
            }
            // A flag byte of 0 means the text is one readUTF string; otherwise an int count
            // follows, then that many chars.
            boolean legacy = dis.readByte() == 0;
            if (legacy) {
                stringData = dis.readUTF();
            } else {
                char[] chars = new char[dis.readInt()];
                for (int i = 0; i < chars.length; i++) {
                    chars[i] = dis.readChar();
                }
                stringData = new String(chars);
            }
            offsets = new int[count + 1];
            int i = 0;
            int pos = 0;
            //各字符串长度以增量存储，累加得到结束位置
            while (i < count) {
                // E.g. lengths 3 and 5 give offsets {0, 3, 8}, so get(1) is chars 3 up to 8.
                pos += dis.readShort();
                offsets[++i] = pos;
            }
            cache = new String[count];
            return true;
        } catch (IOException e) {
            // Any read failure returns false, and both streams are closed in every case.
            return false;
        } finally {
            try {
                dis.close();
                stream.close();
            } catch (IOException e) {
            }
        }
    }

    public static String get(int index) {
        return cache[index] == null ? (cache[index] = stringData.substring(offsets[index], offsets[index + 1])) : cache[index];
    }

    /**
     * Rethrows a missing class as NoClassDefFoundError with the same message.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    public static void cinitclone() {
    }

    public static void clears() {
        offsets = null;
        stringData = null;
        cache = null;
        classRef = null;
    }

    static {
        Static.regClass(14);
        cinitclone();
    }
}
