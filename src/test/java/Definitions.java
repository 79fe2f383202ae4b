/*
 * Assembles a definitions archive field by field for ResourceLoader.load. Strings go to a text
 * buffer as zero-terminated ASCII, while bytes, shorts and ints go big-endian to a separate
 * numbers buffer. archive stores each buffer unpacked under a name taken from ResourceLoader's
 * private constants. Order matters only within each buffer: a table's strings land in text and its
 * numbers in numbers, each in the sequence the loader reads them.
 */
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

// Builds the definitions archive that ResourceLoader.load reads: its strings entry and its numbers entry.
class Definitions {

    private final ByteArrayOutputStream text = new ByteArrayOutputStream();
    private final ByteArrayOutputStream numbers = new ByteArrayOutputStream();

    Definitions strings(String... values) {
        for (String value : values) {
            text.writeBytes(value.getBytes(StandardCharsets.US_ASCII));
            // The zero byte ends each string, so a value must not contain one.
            text.write(0);
        }
        return this;
    }

    Definitions bytes(int... values) {
        Archive.write(numbers, values);
        return this;
    }

    Definitions shorts(int... values) {
        for (int value : values) {
            // The high byte goes first; Archive.write keeps only the low 8 bits of each shifted
            // value.
            Archive.write(numbers, value >> 8, value);
        }
        return this;
    }

    Definitions ints(int... values) {
        for (int value : values) {
            Archive.write(numbers, value >> 24, value >> 16, value >> 8, value);
        }
        return this;
    }

    byte[] archive() {
        // Constant 4 names the text entry and constant 1 names the numbers entry. The actual names
        // are read from ResourceLoader, so they always match what it looks up.
        return new Archive().add(Hidden.constant(4), text.toByteArray(), false)
                .add(Hidden.constant(1), numbers.toByteArray(), false).bytes();
    }

    // Two items in every table; entry 1 is restricted.
    static byte[] sample() {
        // Every table starts with a count of 2 and then gives one value per item for each column.
        // Of the entry offsets, 99999999 sits on the limit and 100000005 lies just above it. The
        // last entry byte pairs are 0, 0 and 0, 1, so only entry 1 is restricted. Each group table
        // row has 12 bytes, and the 255 ending row 0 is the only byte above 127. The fields table
        // has a total of 9 first, then two argument lists per member, each a count followed by
        // that many values: shorts 300 and 301, 302, then no bytes for item 0 and bytes 66, 67 for
        // item 1.
        return new Definitions()
                // entries
                .shorts(2).strings("Sword", "Crown").strings("A sharp sword", "A gold crown").strings("sw", "cr")
                .shorts(0, 4).ints(99999999, 100000005).bytes(1, 2).bytes(3, 4).shorts(5, 6).ints(7, 8)
                .bytes(0, 0).bytes(0, 1)
                // groups
                .shorts(2).strings("Knight", "King").strings("castle", "throne").bytes(1, 2).bytes(3, 4)
                .bytes(5, 6).bytes(7, 8).bytes(9, 10)
                .bytes(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 255).bytes(11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22)
                .ints(1, 2).ints(3, 4).ints(5, 6).ints(7, 8).shorts(9, 10).shorts(11, 12)
                .bytes(13, 14).bytes(15, 16).bytes(17, 18).strings("A knight", "A king")
                // subs
                .shorts(2).strings("north", "south").strings("cold", "warm")
                // pairs
                .shorts(2).strings("left", "right").ints(20, 21).bytes(22, 23).bytes(24, 25).bytes(26, 27).bytes(28, 29)
                // tokens, the first with the "none" model
                .shorts(2).strings("oak", "elm").strings("an oak", "an elm").strings("o", "e").strings("wood", "park")
                .strings(Hidden.constant(0), "tree").bytes(30, 31).bytes(32, 33).bytes(34, 35).bytes(36, 37)
                // token strings
                .shorts(2).strings("a0", "a1").strings("b0", "b1").strings("c0", "c1").strings("d0", "d1")
                .shorts(40, 41).ints(42, 43).ints(44, 45).bytes(46, 47).bytes(48, 49)
                // extras
                .shorts(2).bytes(50, 51).bytes(52, 53)
                // refs
                .shorts(2).ints(54, 55).bytes(56, 57).bytes(58, 59)
                // fields: the total, then the members with their argument lists
                .shorts(9).shorts(2).strings("hit", "heal").strings("does harm", "does good").bytes(60, 61)
                .bytes(62, 63).bytes(64, 65).bytes(1).shorts(300).bytes(2).shorts(301, 302).bytes(0).bytes(2).bytes(66, 67)
                // locals
                .shorts(2).strings("here", "there").strings("near", "far").bytes(68, 69).bytes(70, 71)
                .archive();
    }
}
