/*
 * Writes test archives in two buffers. add appends a 10-byte record to the index buffer and the
 * entry's stored bytes to the data buffer. bytes then joins the count, all records and all data,
 * in the order the entries were added. An entry can be packed as headerless bzip2, which is the
 * form ByteArrays.decompress expects.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;

// Builds an archive as ArchiveIndex reads it: a count, 10 bytes an entry, then the entries' data.
class Archive {

    private final ByteArrayOutputStream index = new ByteArrayOutputStream();
    private final ByteArrayOutputStream data = new ByteArrayOutputStream();
    private int count;

    Archive add(String name, byte[] content, boolean packed) {
        byte[] stored = packed ? pack(content) : content;
        // The key is a base-61 hash of the upper-cased name, with each character offset by 32 and
        // int overflow wrapping; for example, "A" gives 33.
        int key = 0;
        for (char c : name.toUpperCase().toCharArray()) {
            key = key * 61 + (c - 32);
        }
        // Each record holds a 4-byte key, the 3-byte unpacked size and the 3-byte stored size, all
        // big-endian. Only the low 24 bits of each size are kept.
        write(index, key >> 24, key >> 16, key >> 8, key);
        write(index, content.length >> 16, content.length >> 8, content.length);
        write(index, stored.length >> 16, stored.length >> 8, stored.length);
        data.writeBytes(stored);
        count++;
        return this;
    }

    byte[] bytes() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The entry count takes two bytes, high byte first.
        write(out, count >> 8, count);
        out.writeBytes(index.toByteArray());
        out.writeBytes(data.toByteArray());
        return out.toByteArray();
    }

    // bzip2 without its 4-byte stream header, as the data files store it
    static byte[] pack(byte[] content) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (BZip2CompressorOutputStream bzip = new BZip2CompressorOutputStream(out)) {
            bzip.write(content);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        byte[] packed = out.toByteArray();
        // Drops the first four bytes, which are the header that ByteArrays.decompress puts back.
        return Arrays.copyOfRange(packed, 4, packed.length);
    }

    static void write(ByteArrayOutputStream out, int... bytes) {
        for (int b : bytes) {
            // ByteArrayOutputStream.write keeps only the low 8 bits, which is what turns the
            // shifted ints above into single bytes.
            out.write(b);
        }
    }
}
