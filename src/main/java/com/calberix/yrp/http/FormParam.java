/*
 * Key/value pair for one text part of a multipart form; postMultipart sends a null value as an
 * empty string.
 */
package com.calberix.yrp.http;

/**
 * 表单参数
 */
public class FormParam {

    private String key;
    private String value;

    public FormParam(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
