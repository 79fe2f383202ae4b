/*
 * Inflates bzip2 data that is stored without its stream header. decompress puts a fixed header in
 * front of the packed bytes and reads the result through Commons Compress into the caller's
 * buffer.
 */
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;

public class ByteArrays {

    // Packed data is a bzip2 stream without its 4-byte header ("BZh" and the block size digit).
    private static final byte[] streamHeader = {'B', 'Z', 'h', '9'};

    public static void decompress(byte[] buffer, int unpackedSize, byte[] data, int packedSize, int offset) {
        byte[] stream = new byte[streamHeader.length + packedSize];
        System.arraycopy(streamHeader, 0, stream, 0, streamHeader.length);
        // Takes packedSize bytes starting at offset in data; the buffer must hold at least
        // unpackedSize bytes.
        System.arraycopy(data, offset, stream, streamHeader.length, packedSize);
        try (InputStream in = new BZip2CompressorInputStream(new ByteArrayInputStream(stream))) {
            in.readNBytes(buffer, 0, unpackedSize);
        } catch (IOException e) {
            // Read errors leave as an unchecked exception, so callers need no throws clause.
            throw new UncheckedIOException(e);
        }
    }
}
