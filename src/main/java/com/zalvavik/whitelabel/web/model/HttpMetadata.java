/*
 * Holds the metadata for one multipart form part: a content disposition (disposition type, field
 * name, optional filename), a content type (MIME type and charset) and a content length. The
 * constructor without a filename or type passes nulls, which gives a form-data part with no
 * filename and the default text/plain type.
 */
package com.zalvavik.whitelabel.web.model;

import android.text.TextUtils;

import com.zalvavik.whitelabel.constant.C;

public class HttpMetadata {

    private ContentDisposition contentDisposition;
    private ContentType contentType;
    private long contentLength;

    public HttpMetadata(String name, long contentLength) {
        this(name, contentLength, null, null);
    }

    public HttpMetadata(String name, long contentLength, String filename, String fileContentType) {
        this.contentDisposition = new ContentDisposition(name, filename);
        // A null or empty type keeps text/plain with the charset from
        // C.connection.setting.characterEncoding; a given type goes through ContentType(String),
        // which sets the charset to null.
        if (!TextUtils.isEmpty(fileContentType)) {
            this.contentType = new ContentType(fileContentType);
        } else {
            this.contentType = new ContentType();
        }
        this.contentLength = contentLength;
    }

    public ContentDisposition getContentDisposition() {
        return contentDisposition;
    }

    public ContentType getContentType() {
        return contentType;
    }

    public long getContentLength() {
        return contentLength;
    }

    public static class ContentDisposition {
        private String type = "form-data";
        private String name = "";
        /**
         * Stays null for fields that are not files, so a null filename marks a plain text part.
         */
        private String filename = null;

        public ContentDisposition(String name) {
            this.name = name;
        }

        public ContentDisposition(String name, String filename) {
            this(name);
            this.filename = filename;
        }

        public ContentDisposition(String name, String filename, String type) {
            this(name, filename);
            this.type = type;
        }

        public String getType() {
            return type;
        }

        public String getName() {
            return name;
        }

        public String getFileName() {
            return filename;
        }
    }

    public static class ContentType {
        private String type = "text/plain";
        /**
         * Only the no-argument constructor keeps this default; both other constructors overwrite
         * it, with null when no charset is given.
         */
        private String charset = C.connection.setting.characterEncoding;

        public ContentType() {
        }

        public ContentType(String type, String charset) {
            this.type = type;
            this.charset = charset;
        }

        public ContentType(String type) {
            // Passes an explicit null charset, so a part with a given type carries no charset.
            this(type, null);
        }

        public String getType() {
            return type;
        }

        public String getCharset() {
            return charset;
        }
    }

}
