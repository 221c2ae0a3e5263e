/*
 * Collects request parameters in a MultiMap and can render them as a URL-encoded query body or as
 * multipart parts. The mode is fixed at construction. In plain mode, string values are URL-encoded
 * when they are put, and toString joins key=value pairs with '&'. In multipart mode, each put also
 * records an HttpMetadata, and each file or byte-array part also stores a header string built by
 * HttpUtil. getContentLength then adds up the parameter text, the part headers, the payload sizes
 * and the delimiters. getMultipartParams caches its result on first use, so all values should be
 * put before it or getContentLength is called.
 */
package com.zalvavik.whitelabel.web.model;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.util.LogUtil;
import com.zalvavik.whitelabel.web.util.HttpUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class HttpOutputMap extends MultiMap {
    /**
     * Set once in the constructor; it decides URL encoding and whether the metadata and header
     * maps exist at all.
     */
    private final boolean multipart;
    private String multipartParams;
    private Map<String, String> fileMultipartHeaders, byteArrMultipartHeaders;
    private Map<String, HttpMetadata> metadataMap;
    /**
     * Read from app resources when the class loads, so the App context must be available before
     * this class is first used.
     */
    private static String DEFAULT_ENCODING = App.getContext().getString(R.string.setting_default_encoding);

    public HttpOutputMap() {
        this(false);
    }

    public HttpOutputMap(boolean multipart) {
        this(multipart, null);
    }

    public HttpOutputMap(boolean multipart, Map<String, String> m) {
        super();
        this.multipart = multipart;

        // Initial entries go through putString, so they are URL-encoded unless the map is
        // multipart.
        if (m != null) {
            for (Map.Entry<String, String> e : m.entrySet()) {
                putString(e.getKey(), e.getValue());
            }
        }
    }

    public static boolean isFile(Object obj) {
        // Values of type File or byte[] are file parts; all other values are text fields.
        return obj instanceof File || obj instanceof byte[];
    }

    public String getNonFile(String key) {
        Object obj = super.get(key);
        return isFile(obj) ? null : obj.toString();
    }

    public File getFile(String key) {
        Object obj = super.get(key);
        return obj instanceof File ? (File) obj : null;
    }

    public byte[] getByteArray(String key) {
        Object obj = super.get(key);
        return obj instanceof byte[] ? (byte[]) obj : null;
    }

    public HttpMetadata getMetadata(String key) {
        if (metadataMap == null) {
            return null;
        }
        return metadataMap.get(key);
    }

    @Override
    public Object putBoolean(String key, boolean value) {
        // The recorded length is the length of the decimal text, e.g. true gives 4 and 12345 gives
        // 5.
        putInMetadataMap(key, String.valueOf(value).length());
        return super.putBoolean(key, value);
    }

    @Override
    public Object putInt(String key, int value) {
        putInMetadataMap(key, String.valueOf(value).length());
        return super.putInt(key, value);
    }

    @Override
    public Object putDouble(String key, double value) {
        putInMetadataMap(key, String.valueOf(value).length());
        return super.putDouble(key, value);
    }

    @Override
    public Object putLong(String key, long value) {
        putInMetadataMap(key, String.valueOf(value).length());
        return super.putLong(key, value);
    }

    /**
     * If this is a multipart map, value will not be URL encoded.
     */
    @Override
    public Object putString(String key, String value) {
        // A null value is not stored, and null is returned.
        if (value == null) return null;
        if (!isMultipart()) {
            try {
                // URLEncoder turns "a b&c" into "a+b%26c", and that encoded text is what gets
                // stored.
                value = URLEncoder.encode(value, DEFAULT_ENCODING);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // Counts UTF-16 characters, not encoded bytes.
        putInMetadataMap(key, value.length());
        return super.putString(key, value);
    }

    public Object putFile(String key, File file, String filename, String fileContentType) {
        if (file == null) {
            return null;
        }
        HttpMetadata metadata = putInMetadataMap(key, file.length(), filename, fileContentType);
        // The part header is built from the metadata just recorded and is stored under the same
        // key as the file.
        getFileMultipartHeaders().put(key, HttpUtil.generateMultipartHeader(metadata));
        return super.put(key, file);
    }

    public Object putByteArray(String key, byte[] data, String filename, String fileContentType) {
        if (data == null) {
            return null;
        }
        HttpMetadata metadata = putInMetadataMap(key, data.length, filename, fileContentType);
        getByteArrMultipartHeaders().put(key, HttpUtil.generateMultipartHeader(metadata));
        return super.put(key, data);
    }

    public boolean isMultipart() {
        return multipart;
    }

    public Map<String, HttpMetadata> getMetadataMap() {
        // Returns null in plain mode; in multipart mode the map is created on first use, sized to
        // the current number of entries.
        return !multipart ? null : metadataMap == null ? metadataMap = new HashMap<>(size()) : metadataMap;
    }

    private void putInMetadataMap(String key, long contentLength) {
        putInMetadataMap(key, contentLength, null, null);
    }

    private HttpMetadata putInMetadataMap(String key, long contentLength, String filename, String fileContentType) {
        // In plain mode nothing is recorded and callers get null.
        if (multipart) {
            HttpMetadata metadata = new HttpMetadata(key, contentLength, filename, fileContentType);
            getMetadataMap().put(key, metadata);
            return metadata;
        }
        return null;
    }

    public String getMultipartParams() {
        if (!multipart) {
            return null;
        }
        // Built on the first call and then reused, so parameters added later are not included.
        return multipartParams != null ? multipartParams : (multipartParams = HttpUtil.generateMultipartParams(this));
    }

    public Map<String, String> getFileMultipartHeaders() {
        if (!multipart) {
            return null;
        }
        return fileMultipartHeaders != null ? fileMultipartHeaders : (fileMultipartHeaders = new HashMap<>());
    }

    public Map<String, String> getByteArrMultipartHeaders() {
        if (!multipart) {
            return null;
        }
        return byteArrMultipartHeaders != null ? byteArrMultipartHeaders : (byteArrMultipartHeaders = new HashMap<>());
    }

    public long getContentLength() {
        String charset = C.connection.setting.characterEncoding;

        try {
            long length = 0;
            if (multipart) {
                length += getMultipartParams().getBytes(charset).length;
                Map<String, String> fileHeaders = getFileMultipartHeaders();
                Map<String, String> byteArrHeaders = getByteArrMultipartHeaders();
                // With no file or byte-array parts, only the delimiter built with false is
                // counted.
                if (fileMultipartHeaders.isEmpty() && byteArrMultipartHeaders.isEmpty()) {
                    length += HttpUtil.getMultipartDelimiter(false).getBytes(charset).length;
                } else {
                    length += HttpUtil.getMultipartDelimiter(true).getBytes(charset).length;
                    Iterator<Map.Entry<String, String>> fileIterator = fileHeaders.entrySet().iterator();
                    while (fileIterator.hasNext()) {
                        Map.Entry<String, String> e = fileIterator.next();
                        // The delimiter flag is false only for the last part overall; e.g. with
                        // two files and no byte arrays, the first gets true and the second false.
                        boolean lineBreak = !byteArrHeaders.isEmpty() || fileIterator.hasNext();
                        length += e.getValue().getBytes(charset).length + getFile(e.getKey()).length() +
                                HttpUtil.getMultipartDelimiter(lineBreak).getBytes().length;
                    }
                    // Byte-array parts are counted after all file parts, and the last one takes
                    // the false delimiter.
                    Iterator<Map.Entry<String, String>> byteArrIterator = byteArrHeaders.entrySet().iterator();
                    while (byteArrIterator.hasNext()) {
                        Map.Entry<String, String> e = byteArrIterator.next();
                        length += e.getValue().getBytes(charset).length + getByteArray(e.getKey()).length +
                                HttpUtil.getMultipartDelimiter(byteArrIterator.hasNext()).getBytes().length;
                    }
                }

            } else {
                // For values "1" and "x y", the body "a=1&b=x+y" gives 9 bytes.
                length = toString().getBytes(charset).length;
            }
            return length;

        } catch (UnsupportedEncodingException e) {
            LogUtil.log("FATAL ERROR", "Character encoding not supported: " + charset);
        }
        // Reached only when the charset is not supported; a length of 0 is reported.
        return 0;
    }

    /**
     * Returns the entry for the given key as a key=value string part of a HTTP request.
     */
    public String toString(String key) {
        // Only the value was encoded when it was put; the key is used exactly as given.
        return key + '=' + getString(key);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        boolean first = true;

        for (String key : keySet()) {
            // A '&' goes before every entry except the first, in keySet order, e.g. a=1&b=2.
            if (!first) {
                sb.append('&');
            }
            sb.append(toString(key));
            first = false;
        }
        return sb.toString();
    }
}
