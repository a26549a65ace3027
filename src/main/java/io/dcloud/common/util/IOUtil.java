/*
 * Reads a stream fully, and closes resources while swallowing close errors.
 */
package io.dcloud.common.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public class IOUtil {
    public static byte[] getBytes(InputStream in) throws IOException {
        // Reads to the end of the stream without closing it; the caller still closes in.
        return in.readAllBytes();
    }

    public static void close(Closeable closeable) {
        try {
            // A failing close is ignored; a null argument throws NullPointerException.
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
