/*
 * Reads a whole file into a byte array, decodes big-endian integers and bit fields from byte
 * arrays, converts names to and from base-37 long keys, and looks up named entries in an in-memory
 * archive. The archive lookups share one layout: a two-byte entry count, a table of 10-byte
 * entries, then each entry's data back to back in table order. An entry's position is therefore
 * found by adding up the stored sizes of earlier entries while scanning for a matching name hash.
 * findEntryOffset, findEntrySize and readEntryInto each repeat that scan on their own, so they
 * need no call order.
 */
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ArchiveIndex {

    /**
     * bitMasks[n] has the low n bits set, for n from 0 to 8; readBits uses it to keep only the
     * wanted bits of a byte.
     */
    private static int[] bitMasks;

    public static boolean verbose;

    private static java.lang.String nullName;

    static {
        nullName = "";
        bitMasks = new int[] {0, 1, 3, 7, 15, 31, 63, 127, 255};
    }

    public static InputStream openStream(java.lang.String name) throws IOException {
        return new BufferedInputStream(new FileInputStream(name));
    }

    /**
     * If the file is shorter than length, the EOFException is caught and the read ends without
     * error, leaving the rest of data as it was; the stream is closed either way.
     */
    public static void readFully(java.lang.String name, byte[] data, int length) throws IOException {
        InputStream is = openStream(name);
        DataInputStream stream = new DataInputStream(is);
        try {
            stream.readFully(data, 0, length);
        } catch (EOFException eof) {
        } finally {
            stream.close();
        }
    }

    /**
     * For example, byte -1 gives 0x100 - 1 = 255.
     */
    public static int toUnsigned(byte b) { // unsigned value of b as an int
        return b<0? (0x100+b): b;
    }

    public static int readUnsignedShort(byte[] ar, int pos) {
        return ((ar[pos]&0xff)<<8)+(ar[pos+1]&0xff);
    }

    public static int readInt(byte[] ar, int pos) {
        return ((ar[pos]&0xff)<<24)+((ar[pos+1]&0xff)<<16)+((ar[pos+2]&0xff)<<8)+(ar[pos+3]&0xff);
    }

    public static long readLong(byte[] ar, int pos) {
        return (((long) readInt(ar, pos)&0xffffffffL)<<32) + ((long) readInt(ar, pos+4)&0xffffffffL);
    }

    /**
     * Bytes 0xFF 0xFE give 255*256+254 = 65534, which is above 32767, so 65534 - 65536 = -2 is
     * returned.
     */
    public static int readShort (byte[] ar, int pos) {
        int tmp = toUnsigned(ar[pos]) * 256 + toUnsigned(ar[pos + 1]);
        if (tmp > 32767) {
            tmp -= 65536;
        }
        return tmp;
    }

    // One byte if below 128, otherwise four bytes with the top bit cleared.
    public static int readVarInt (byte[] ar, int pos) {
        // The caller must use this same test to know whether one or four bytes were used; for
        // example, 0x81 0x00 0x00 0x05 gives (1<<24)+5.
        if ((ar[pos]&0xff) >= 128) {
            return (((ar[pos]&0xff)-128)<<24)
                    +((ar[pos+1]&0xff)<<16)
                    +((ar[pos+2]&0xff)<<8)
                    + (ar[pos+3]&0xff);
        } else {
            return ar[pos];
        }
    }

    // Reads length bits starting at bit offset start, most significant bit first.
    public static int readBits (byte[] ar, int start, int length) {
        int buffer = 0;
        // Bits are consumed from the low bits of the current byte, then whole bytes, then the high
        // bits of the last byte. With start=5 and length=6, the low 3 bits of byte 0 are shifted
        // left 3, then (byte1>>5)&7 is added.
        int idx = start>>3;
        int space = 8-(start&7);
        while (length > space) {
            buffer += (ar[idx++]&bitMasks[space])<<(length-space);
            length -= space;
            space = 8;
        }
        if (length == space) {
            buffer += ar[idx]&bitMasks[space];
        } else {
            // The mask removes the sign bits that the shift copies in from a negative byte.
            buffer += (ar[idx]>>(space-length))&bitMasks[length];
        }
        return buffer;
    }

    /**
     * Output is always exactly length characters: input is cut off past length, padded with spaces
     * when shorter, and any character other than an ASCII letter or digit becomes '_'; for
     * example, ("ab-c", 5) gives "ab_c ".
     */
    public static java.lang.String normalizeName (java.lang.String input, int length) {
        java.lang.String output = "";
        for (int a = 0; a < length; ++a) {
            if (a >= input.length()) {
                output += " ";
                continue;
            }
            char b = input.charAt(a);
            if (b >= 'a' && b <= 'z') {
                output += b;
                continue;
            }
            if (b >= 'A' && b <= 'Z') {
                output += b;
                continue;
            }
            if (b >= '0' && b <= '9') {
                output += b;
                continue;
            }
            output += '_';
        }
        return output;
    }

    // Encodes up to 12 letters and digits as a base-37 number.
    public static long encodeKey(java.lang.String name) {
        java.lang.String nname = "";
        for (int a = 0; a < name.length(); a++) {
            char b = name.charAt(a);
            if (b >= 'a' && b <= 'z') {
                nname += b;
                continue;
            }
            if (b >= 'A' && b <= 'Z') {
                nname += (char)(b+32);
                continue;
            }
            if (b >= '0' && b <= '9') {
                nname += b;
                continue;
            }
            // Other characters become spaces, so trim drops them at the ends, while inner ones
            // stay as base-37 digit 0.
            nname += ' ';
        }
        nname = nname.trim();
        if (nname.length() > 12) {
            nname = nname.substring(0, 12);
        }
        // Letters map to 1..26 and digits to 27..36. For example, "ab" gives (1)*37+2 = 39. Twelve
        // digits stay below 37^12, which fits in a positive long.
        long key = 0;
        for (int a = 0; a < nname.length(); ++a) {
            char c = nname.charAt(a);
            key *= 37;
            if ((c >= 'a') && (c <= 'z')) {
                key += 1+c-'a';
                continue;
            }
            if ((c >= '0') && (c <= '9')) {
                key += 27+c-'0';
                continue;
            }
        }
        return key;
    }

    public static java.lang.String decodeKey(long key) {
        java.lang.String s = "";
        if (key < 0) {
            return nullName;
        }
        // Digits are taken least significant first and prepended, so the string is built right to
        // left.
        while (key != 0) {
            int i = (int)(key%37);
            key /= 37;
            if (i == 0) {
                s = " " + s;
                continue;
            }
            if (i < 27) {
                // the leading letter is upper case
                if (key % 37L == 0) {
                    s = (char)(i + 65 - 1) + s;
                    continue;
                }
                s = (char)(i + 97 - 1) + s;
                continue;
            }
            s = (char)(i + 48 - 27) + s;
        }
        return s;
    }

    // Index entries are 10 bytes: name hash, unpacked size (3 bytes), stored size (3 bytes).
    public static int findEntryOffset (java.lang.String name, byte[] index) {
        int count = readUnsignedShort(index, 0);
        int key = 0;
        // The hash is built from the upper-cased name as key*61 + (char-32), and int overflow
        // wraps; this matches the 4-byte hash stored in each entry.
        name = name.toUpperCase();
        for (int i = 0; i < name.length(); i++) {
            key = key * 61 + (name.charAt(i) - 32);
        }
        // Data starts after the 2-byte count and the table, and each skipped entry advances offset
        // by its stored size.
        int offset = 2 + count * 10;
        for (int i = 0; i < count; i++) {
            int hash = (index[2+i*10+0]&0xff)*0x1000000+(index[2+i*10+1]&0xff)*0x10000+(index[2+i*10+2]&0xff)*0x100+(index[2+i*10+3]&0xff);
            int storedSize = (index[2+i*10+7]&0xff)*0x10000+(index[2+i*10+8]&0xff)*0x100+(index[2+i*10+9]&0xff);
            if (hash == key) {
                return offset;
            }
            offset += storedSize;
        }
        // 0 means not found; a real offset is at least 2. When hashes repeat, the first entry
        // wins.
        return 0;
    }

    /**
     * Uses the same scan as findEntryOffset, but returns the unpacked size, or 0 when no hash
     * matches.
     */
    public static int findEntrySize (java.lang.String name, byte[] index) {
        int count = readUnsignedShort(index, 0);
        int key = 0;
        name = name.toUpperCase();
        for (int i = 0; i < name.length(); i++) {
            key = key * 61 + (name.charAt(i) - 32);
        }
        int offset = 2 + count * 10;
        for (int i = 0; i < count; i++) {
            int hash = (index[2+i*10+0]&0xff)*0x1000000+(index[2+i*10+1]&0xff)*0x10000+(index[2+i*10+2]&0xff)*0x100+(index[2+i*10+3]&0xff);
            int unpackedSize = (index[2+i*10+4]&0xff)*0x10000+(index[2+i*10+5]&0xff)*0x100+(index[2+i*10+6]&0xff);
            int storedSize = (index[2+i*10+7]&0xff)*0x10000+(index[2+i*10+8]&0xff)*0x100+(index[2+i*10+9]&0xff);
            if (hash == key) {
                return unpackedSize;
            }
            offset += storedSize;
        }
        return 0;
    }

    public static byte[] readEntry (java.lang.String name, int size, byte[] index) {
        return readEntryInto (name, size, index, null);
    }

    /**
     * When buffer is null, a new array of unpackedSize + size bytes is made, so size is extra room
     * beyond the data. A caller's buffer is used as given and must hold at least unpackedSize
     * bytes. Returns null when no hash matches.
     */
    public static byte[] readEntryInto (java.lang.String name, int size, byte[] index, byte[] buffer) {
        int count = (index[0]&0xff)*0x100+(index[1]&0xff);
        int key = 0;
        name = name.toUpperCase();
        for (int i = 0; i < name.length(); i++) {
            key = key * 61 + (name.charAt(i) - 32);
        }
        int offset = 2 + count * 10;
        for (int i = 0; i < count; i++) {
            int hash = (index[2+i*10+0]&0xff)*0x1000000+(index[2+i*10+1]&0xff)*0x10000+(index[2+i*10+2]&0xff)*0x100+(index[2+i*10+3]&0xff);
            int unpackedSize = (index[2+i*10+4]&0xff)*0x10000+(index[2+i*10+5]&0xff)*0x100+(index[2+i*10+6]&0xff);
            int storedSize = (index[2+i*10+7]&0xff)*0x10000+(index[2+i*10+8]&0xff)*0x100+(index[2+i*10+9]&0xff);
            if (hash == key) {
                if (buffer == null) {
                    buffer = new byte[unpackedSize + size];
                }
                // stored uncompressed when both sizes match
                if (storedSize == unpackedSize) {
                    for (int j = 0; j < unpackedSize; j++) {
                        buffer[j] = index[offset+j];
                    }
                } else {
                    // Any other entry's stored bytes, starting at offset, are passed to
                    // ByteArrays.decompress together with both sizes.
                    ByteArrays.decompress(buffer, unpackedSize, index, storedSize, offset);
                }
                return buffer;
            }
            offset += storedSize;
        }
        return null;
    }
}
