package com.zalvavik.whitelabel.util;

import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.exception.GTException;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Byte stream helpers that copy in 64 KiB chunks.
 */
public class StreamUtil {
    /**
     * Writes the content of a file into a stream
     *
     * @param file The file to stream
     * @param output The stream to write the file to
     * @throws IOException
     */
    public static void writeFileToStream(File file, OutputStream output) throws IOException {
        // The input stream opened here is closed even if the copy fails; the output stays open for
        // the caller.
        InputStream input = new BufferedInputStream(new FileInputStream(file));
        try {
            pipeStreamToStream(input, output);
        } finally {
            input.close();
        }
    }

    /**
     * Writes the contents of one stream into another
     *
     * @param input The stream to read from
     * @param output The stream to write to
     * @throws IOException
     */
    public static void pipeStreamToStream(InputStream input, OutputStream output) throws IOException {
        // Copies until read returns -1; a short read only writes the bytes actually read.
        byte[] buffer = new byte[65536];
        int count;
        try {
            while ((count = input.read(buffer, 0, buffer.length)) != -1) {
                output.write(buffer, 0, count);
            }
            output.flush();
        } catch (EOFException eofe) {
            App.resolveException(GTException.wrapException(eofe, "Method pipeStreamToStream"));
        }
    }

    /**
     * Reads the contents of a stream and returns them as a string
     *
     * @param input The stream to read from
     * @return A string representation of the stream contents
     * @throws IOException
     */
    public static String readInputStreamToString(InputStream input) throws IOException {
        return readInputStreamToString(input, null);
    }

    /**
     * Reads the stream and converts to string with the specified charset name
     * @param characterEncoding Character encoding to use in string conversion
     * @return String
     * @throws IOException
     */
    public static String readInputStreamToString(InputStream input, String characterEncoding) throws IOException {
        return convertByteArrayToString(readInputStream(input), characterEncoding);
    }

    /**
     * Converts the byte array to a string with the specified character encoding
     * @param byteArray Byte array from stream
     * @return String
     */
    public static String convertByteArrayToString(byte[] byteArray, String characterEncoding) throws IOException {
        // With no encoding given, the platform default charset is used, so results may differ
        // between devices with different defaults.
        if(characterEncoding != null) {
            return new String(byteArray, characterEncoding);
        } else {
            return new String(byteArray, Charset.defaultCharset().name());
        }
    }

    /**
     * Reads the contents of an input stream to bytes. The InputStream is closed
     * at the end of the method.
     *
     * @param input The InputStream object
     * @return The stream's bytes
     * @throws IOException
     */
    public static byte[] readInputStream(InputStream input) throws IOException {
        // Both streams are closed here, including the caller's input, even when the copy throws.
        ByteArrayOutputStream output = null;
        try {
            output = newByteArrayOutputStream();
            StreamUtil.pipeStreamToStream(input, output);
            return output.toByteArray();
        } finally {
            if (input != null) {
                input.close();
            }
            if (output != null) {
                output.close();
            }
        }
    }

    /**
     * Creates a new ByteArrayOutputStream with a buffer size set to the global
     * max buffer size.
     *
     * @return An instantiated ByteArrayOutputStream
     */
    public static ByteArrayOutputStream newByteArrayOutputStream() {
        return newByteArrayOutputStream(65536);
    }

    /**
     * Creates a new ByteArrayOutputStream with a buffer optimized for the size
     * given. A size of 0 falls back to the global max size.
     *
     * @param size A rough estimate of the final size required for the stream
     * @return An instantiated ByteArrayOutputStream
     */
    public static ByteArrayOutputStream newByteArrayOutputStream(int size) {
        // Zero means "size unknown" and falls back to 64 KiB.
        return newByteArrayOutputStream(size == 0 ? 65536 : size, true);
    }

    /**
     * Same as newByteArrayOutputStream(size). The buffer is always rounded up
     * to a power of 2, avoiding odd sized buffers.
     *
     * @param size A rough estimate of the final size required for the stream
     * @param trustSize Currently unused
     * @return An instantiated ByteArrayOutputStream
     */
    public static ByteArrayOutputStream newByteArrayOutputStream(int size, boolean trustSize) {
        // The trustSize flag has no effect; capacity is only rounded up to a power of two.
        return new ByteArrayOutputStream(MathUtil.getSmallestPowerOf2LargerThan(size));
    }
}
