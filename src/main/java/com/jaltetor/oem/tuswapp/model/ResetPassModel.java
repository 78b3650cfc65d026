/*
 * Maps the reply to a password reset: a status code, a message, an errors object and a token
 * string.
 */
package com.jaltetor.oem.tuswapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResetPassModel {

    @SerializedName("status_code")
    @Expose
    private int status_code;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("errors")
    @Expose
    private Errors errors;
    /**
     * Null unless the reply includes a token key.
     */
    @SerializedName("token")
    @Expose
    private String token;

    public String getToken() {
        return token;
    }

    public Errors getErrors() {
        return errors;
    }

    public String getMessage() {
        return message;
    }

    public int getStatus_code() {
        return status_code;
    }

    /**
     * Has no fields, so the contents of errors are dropped.
     */
    public static class Errors {
    }
}
