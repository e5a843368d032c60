package com.zendatix.sichuan.models;

/**
 * A message shown in the message list.
 */
public class MessageBean {

    private String message;

    public String getMessage() {
        return message;
    }
}
