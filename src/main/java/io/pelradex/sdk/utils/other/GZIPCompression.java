/*
 * Compresses a string's UTF-8 bytes into one in-memory gzip stream; the try block closes the gzip
 * stream, which writes its trailer before the bytes are read out.
 */
package io.pelradex.sdk.utils.other;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

public class GZIPCompression {

    public static byte[] compress(String string) throws IOException {
        // The string length is only an initial capacity; the buffer grows as needed.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(string.length());

        try (GZIPOutputStream gzipOutputStream = new GZIPOutputStream(outputStream)) {
            gzipOutputStream.write(string.getBytes(StandardCharsets.UTF_8));
        }

        return outputStream.toByteArray();
    }
}
