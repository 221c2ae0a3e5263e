package com.zalvavik.whitelabel.web.util;

import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.web.model.HttpMetadata;
import com.zalvavik.whitelabel.web.model.HttpOutputMap;

import java.util.Iterator;

/**
 * Class that provides useful functions for building HTTP request parts.
 */

public class HttpUtil {

    /**
     * Generates a line for the Content-Disposition header used in POST requests
     * @param contentDisposition The metadata specifying the content to be disposed
     * @return The header for a POST request file
     */
    public static String generateContentDispositionString(HttpMetadata.ContentDisposition contentDisposition) {
        StringBuilder sb = new StringBuilder("Content-Disposition");

        sb.append(": ").append(contentDisposition.getType()).append("; ").append("name")
                .append("=\"").append(contentDisposition.getName()).append('"');

        String filename = contentDisposition.getFileName();
        // The filename parameter is only added when present, so plain form fields come out as a
        // bare name, e.g. form-data; name="title".
        if(null != filename) {
            sb.append("; ").append("filename").append("=\"").append(filename).append('"');
        }

        return sb.toString();
    }

    /**
     * Generates a line for the Content-Type header used in POST requests
     * @param contentType the content type metadata
     * @return A string for a header for a post request file
     */
    public static String generateContentTypeString(HttpMetadata.ContentType contentType) {
        StringBuilder sb = new StringBuilder("Content-Type");

        sb.append(": ").append(contentType.getType());

        return sb.toString();
    }

    public static String generateContentLengthString(long length) {
        return "Content-Length: " + length;
    }

    /**
     * Generate a part of a multi part header
     * @param metadata the metadata pertaining to the current <code>String</code>
     * @return a header that is used for multi part requests
     */
    public static String generateMultipartHeader(HttpMetadata metadata) {
        StringBuilder sb = new StringBuilder(generateContentDispositionString(metadata.getContentDisposition()))
            .append("\r\n");
        sb.append(generateContentTypeString(metadata.getContentType())).append("\r\n");
        // The extra CRLF leaves a blank line that ends the part headers; without it the body would
        // be read as a header.
        sb.append(generateContentLengthString(metadata.getContentLength())).append("\r\n")
                .append("\r\n");

        return sb.toString();
    }

    /**
     * Creates the parameters for a multipart request
     * @param outputMap The map of data we are sending
     * @return The parameters needed for a multipart header
     */
    public static String generateMultipartParams(HttpOutputMap outputMap) {
        // The result always opens with the multipart delimiter, so an empty map or one holding
        // only files still yields that delimiter alone.
        StringBuilder params = new StringBuilder(C.connection.delimiter.multipart);
        Iterator<String> iterator = outputMap.keySet().iterator();
        String str;

        while(iterator.hasNext()) {
            str = iterator.next();

            String postString = outputMap.getNonFile(str);
            // Keys with no non-file value are skipped; they are written elsewhere as file parts.
            // Each field after the first is set off from the one before by the multipart
            // delimiter, and the last one gets "" whatever keys follow it.
            if(null != postString) {
                params.append(getMultipartDelimiter(params.length() > C.connection.delimiter.multipart.length(), true))
                        .append(generateMultipartHeader(outputMap.getMetadata(str)))
                        .append(postString);
            }
        }

        return params.toString();
    }

    public static String getMultipartDelimiter(boolean hasNext) {
        return getMultipartDelimiter(hasNext, false);
    }

    /**
     * Shared by file parts and form fields: a following part gets the multipart delimiter; the
     * last file part gets the end-of-request delimiter, and the last form field gets "" so a file
     * section can follow.
     */
    public static String getMultipartDelimiter(boolean hasNext, boolean isParams) {
        String delimiter;
        if(hasNext) {
            delimiter = C.connection.delimiter.multipart;
        } else if(isParams) {
            delimiter = "";
        } else {
            delimiter = C.connection.delimiter.endRequest;
        }

        return delimiter;
    }

    public static String getHttpErrorMessage(int responseCode) {
        return "Http Response Code: " + responseCode;
    }
}
