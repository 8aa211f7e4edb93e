package com.dalnetor.Beans;

/**
 * The authenticate reply, filled by Gson.
 */
public class AuthenticateBean {
    private String status;
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
