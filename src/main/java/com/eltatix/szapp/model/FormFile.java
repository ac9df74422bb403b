package com.eltatix.szapp.model;

/**
 * One file part of a multipart upload: the file name, its bytes, the form field it goes in and
 * its content type (null for the default).
 */
public class FormFile {

    private String filename;
    private byte[] data;
    private String formName;
    private String contentType;

    public FormFile(String filename, byte[] data, String formName, String contentType) {
        this.filename = filename;
        this.data = data;
        this.formName = formName;
        this.contentType = contentType;
    }

    public String getFilename() {
        return filename;
    }

    public byte[] getData() {
        return data;
    }

    public String getFormName() {
        return formName;
    }

    public String getContentType() {
        return contentType;
    }
}
