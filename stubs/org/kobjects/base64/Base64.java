// Stand-in for kobjects' Base64: hands on to java.util.Base64 ("\r\n" after every 60 output chars; decode skips whitespace).
package org.kobjects.base64;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class Base64 {
    private static final java.util.Base64.Encoder ENCODER =
            java.util.Base64.getMimeEncoder(60, "\r\n".getBytes(StandardCharsets.US_ASCII));

    public static String encode(byte[] data) {
        return ENCODER.encodeToString(data);
    }

    public static void decode(String s, OutputStream os) throws IOException {
        os.write(java.util.Base64.getDecoder().decode(s.replaceAll("\\s", "")));
    }
}
