/*
 * Status code and message shared by the reply models that extend this class; LoginActivity treats
 * status 200 as success.
 */
package com.calberix.yrp.model;

/**
 * 接口返回的基础数据
 */
public class Base {
    private int status;
    private String msg;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }
}
