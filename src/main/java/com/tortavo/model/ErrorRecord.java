/*
 * A pair of error code and message strings, with setters but no getters.
 */
package com.tortavo.model;

/**
 * 网络请求的错误记录
 */
public class ErrorRecord {
    private String code;
    private String message;

    public void setCode(String code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
