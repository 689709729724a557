package com.evsavel.toolkit.lib.network;

/**
 * The response envelope: a code ("0" on success), the data and a message.
 */
public class CodeDataMsg<T> {

    private String code;
    private T data;
    private String msg;

    public String getCode() {
        return code;
    }

    public T getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }
}
