/*
 * Error code and message, mapped by Gson from the JSON keys code and message and readable and
 * settable through accessors.
 */
package com.fentelin.base.server;

import com.google.gson.annotations.SerializedName;

public class ServerError {
    @SerializedName("code")
    private int code;
    @SerializedName("message")
    private String message;

    public ServerError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Same 501–503 set that doLogin answers with a toast and no logout.
     */
    public boolean isAuthFailure() {
        return code == 501
                || code == 502
                || code == 503;
    }

    @Override
    public String toString() {
        return "XLTError [code=" + code + ", message=" + message + "]";
    }
}
