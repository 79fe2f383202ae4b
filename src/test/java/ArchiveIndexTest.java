/*
 * Checks ArchiveIndex's entry lookup and its helpers for numbers, bit fields, keys and names
 * against data built in the tests. The archives come from Archive, so their offsets can be worked
 * out: the first entry's data starts after the 2-byte count and ten index bytes for each entry.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

public class ArchiveIndexTest {

    /**
     * Narrows each int to a byte so that values above 127 can be written as literals; for example,
     * 0xff becomes -1.
     */
    private static byte[] bytes(int... values) {
        byte[] result = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = (byte) values[i];
        }
        return result;
    }

    @Test
    public void readsStoredAndPackedEntriesByName() {
        byte[] first = "first entry, stored".getBytes(StandardCharsets.US_ASCII);
        byte[] second = "second entry, packed with bzip2 ".repeat(20).getBytes(StandardCharsets.US_ASCII);
        byte[] archive = new Archive().add("first.dat", first, false).add("second.dat", second, true).bytes();

        // With two entries, the first entry's data starts at 2 + 20 = 22 and the second follows it
        // after first.length bytes. Asking for SECOND.DAT in capitals shows that names match
        // regardless of case.
        assertEquals(2 + 2 * 10, ArchiveIndex.findEntryOffset("first.dat", archive));
        assertEquals(2 + 2 * 10 + first.length, ArchiveIndex.findEntryOffset("SECOND.DAT", archive));
        // The size returned is the unpacked length, not the length of the stored bzip2 data.
        assertEquals(second.length, ArchiveIndex.findEntrySize("second.dat", archive));
        assertArrayEquals(first, ArchiveIndex.readEntry("first.dat", 0, archive));
        assertArrayEquals(second, ArchiveIndex.readEntry("second.dat", 0, archive));

        byte[] buffer = new byte[second.length];
        // readEntryInto fills the given buffer in place and returns that same array.
        assertEquals(buffer, ArchiveIndex.readEntryInto("second.dat", 0, archive, buffer));
        assertArrayEquals(second, buffer);
    }

    @Test
    public void missingNameGivesZeroAndNull() {
        byte[] archive = new Archive().add("first.dat", new byte[] {1}, false).bytes();
        // An absent name gives 0 as both offset and size, and null as the entry.
        assertEquals(0, ArchiveIndex.findEntryOffset("other.dat", archive));
        assertEquals(0, ArchiveIndex.findEntrySize("other.dat", archive));
        assertNull(ArchiveIndex.readEntry("other.dat", 0, archive));
    }

    @Test
    public void decodesNumbers() {
        assertEquals(255, ArchiveIndex.toUnsigned((byte) -1));
        assertEquals(65534, ArchiveIndex.readUnsignedShort(bytes(0xff, 0xfe), 0));
        // readShort sign-extends, so 0xfffe reads as -2, while readUnsignedShort gives 65534.
        assertEquals(-2, ArchiveIndex.readShort(bytes(0xff, 0xfe), 0));
        assertEquals(32767, ArchiveIndex.readShort(bytes(0x7f, 0xff), 0));
        assertEquals(0x01020304, ArchiveIndex.readInt(bytes(9, 1, 2, 3, 4), 1));
        assertEquals(-1L, ArchiveIndex.readLong(bytes(0xff, 0xff, 0xff, 0xff, 0xff, 0xff, 0xff, 0xff), 0));
        // The low word 0x80000000 is added without sign extension, which gives 2^32 + 2^31.
        assertEquals((1L << 32) + 0x80000000L, ArchiveIndex.readLong(bytes(0, 0, 0, 1, 0x80, 0, 0, 0), 0));
        assertEquals(127, ArchiveIndex.readVarInt(bytes(0x7f), 0));
        // A first byte with its top bit set marks a four-byte value, and that bit is dropped, so
        // 0x81 02 03 04 reads as 0x01020304. 0x7f on its own reads as a single byte.
        assertEquals(0x01020304, ArchiveIndex.readVarInt(bytes(0x81, 2, 3, 4), 0));
    }

    @Test
    public void readsBitFieldsMostSignificantFirst() {
        byte[] data = bytes(0b10110011, 0b01011100);
        assertEquals(0b101, ArchiveIndex.readBits(data, 0, 3));
        assertEquals(0b0011, ArchiveIndex.readBits(data, 4, 4));
        // Seven bits from bit 3 cross the byte boundary: 10011 from the first byte and 01 from the
        // second give 1001101.
        assertEquals(0b1001101, ArchiveIndex.readBits(data, 3, 7));
        assertEquals(0b01011100, ArchiveIndex.readBits(data, 8, 8));
        assertEquals(0b1011001101011100, ArchiveIndex.readBits(data, 0, 16));
    }

    @Test
    public void encodesAndDecodesBase37Keys() {
        // Letters a to z map to 1 to 26, and the key is the base-37 number formed by the
        // characters, so abc is 1*1369 + 2*37 + 3.
        assertEquals(1 * 37 * 37 + 2 * 37 + 3, ArchiveIndex.encodeKey("abc"));
        assertEquals("Abc", ArchiveIndex.decodeKey(ArchiveIndex.encodeKey("aBc")));
        // Decoding capitalises the first letter of each word, turns dashes and underscores into
        // spaces and trims the result. Encoding keeps at most 12 characters, so the 16-letter name
        // decodes to its first 12.
        assertEquals("Mr T 1", ArchiveIndex.decodeKey(ArchiveIndex.encodeKey(" mr-t_1 ")));
        assertEquals("Abcdefghijkl", ArchiveIndex.decodeKey(ArchiveIndex.encodeKey("abcdefghijklmnop")));
        assertEquals("", ArchiveIndex.decodeKey(-1L));
    }

    @Test
    public void normalizesNames() {
        // A dash becomes an underscore, while letters, digits and case are kept. The name is
        // padded with spaces or cut to the given length.
        assertEquals("a_B9c  ", ArchiveIndex.normalizeName("a-B9c", 7));
        assertEquals("ab", ArchiveIndex.normalizeName("abc", 2));
    }

    @Test
    public void readFullyAcceptsAShortFile() throws Exception {
        File file = File.createTempFile("short", ".dat");
        file.deleteOnExit();
        Files.write(file.toPath(), bytes(1, 2, 3));
        byte[] data = new byte[10];
        // The file holds only 3 bytes. readFully copies them and leaves the rest of the array
        // untouched instead of failing.
        ArchiveIndex.readFully(file.getPath(), data, data.length);
        assertArrayEquals(bytes(1, 2, 3, 0, 0, 0, 0, 0, 0, 0), data);
    }
}
