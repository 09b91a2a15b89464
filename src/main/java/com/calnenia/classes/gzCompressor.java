package com.calnenia.classes;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.kobjects.base64.Base64;

/**
 * Gzip plus Base64 helpers. Compressed data carries a 4-byte little-endian length prefix.
 */
public class gzCompressor {
    private static final int MAX_BUFFER_SIZE = 8192; // read buffer size used when decompressing.

    // No need for this class to be publicly constructed as it is a utility class.
    private gzCompressor() { }

    public static String Compress(String input) throws IOException{
      return Base64.encode(compress(input)); //Codificar en Base64
    }

    private static byte[] compress(String string) throws IOException {
        // The prefix is string.length(), the count of UTF-16 chars, not of UTF-8 bytes. For
        // example, "héllo" gives 5, stored as bytes 05 00 00 00.
        byte[] num=ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(string.length()).array();
        // create an object to receive compressed output
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(string.length());

        //compressed data
        GZIPOutputStream output = new GZIPOutputStream(outputStream);
        output.write(string.getBytes("UTF-8"));
        // close() writes the gzip trailer. It must run before toByteArray(), or the stream is
        // truncated.
        output.close();
        outputStream.close();

        //array para devolver
        byte[] finalbyte  = new byte[outputStream.toByteArray().length+4];

        // Layout: 4 prefix bytes first, then the complete gzip stream starting at offset 4.
        System.arraycopy(num, 0, finalbyte, 0, 4);
        System.arraycopy(outputStream.toByteArray(), 0, finalbyte, 4, outputStream.toByteArray().length);
        return finalbyte;
    }

    /**
     * Base64-decodes the input and gunzips every decoded byte from offset 0. Decodes the result as
     * UTF-8.
     */
    public static String Decompress(String input) throws IOException{
        //Decodificar Base64
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(input.length()*2);
        Base64.decode(input, outputStream);
        byte[] byte_res=outputStream.toByteArray();

        // put compressed data in inputStream
        ByteArrayInputStream inputStream = new ByteArrayInputStream(byte_res);
        // descompresor
        GZIPInputStream gunzip = new GZIPInputStream(inputStream);

        // buffer temporal de 8k
        byte[] buffer = new byte[MAX_BUFFER_SIZE];

        ByteArrayOutputStream output = new ByteArrayOutputStream();

        // desempaquetando
        int size;
        // read() returns -1 only at the end of the gzip stream. The loop appends chunks of up to
        // 8192 bytes.
        while ((size = gunzip.read(buffer, 0, buffer.length)) != -1) {
            output.write(buffer, 0, size);
        }
        byte[] byteDec=output.toByteArray();
        output.close();

        //return string descomprimido
        return new String(byteDec,"UTF-8");
    }

    /**
     * Expects the byte layout written by compress. Skips the first 4 bytes and ignores their
     * value.
     */
    public static String decompress(byte data[]) throws IOException {
        // data shorter than 4 bytes gives a negative length here and throws.
        ByteArrayInputStream bais = new ByteArrayInputStream(data,4,data.length-4);
        GZIPInputStream gzin = new GZIPInputStream(bais,32);

        ByteArrayOutputStream sb = new ByteArrayOutputStream();
        byte[] value = new byte[32];
        int s;
        // Chunks of up to 32 bytes are gathered and the whole is decoded as UTF-8 once, so a
        // character split across two chunks stays whole.
        while((s = gzin.read(value))!=-1)
            sb.write(value,0,s);

        gzin.close();
        bais.close();

        return sb.toString("UTF-8");
    }
}
