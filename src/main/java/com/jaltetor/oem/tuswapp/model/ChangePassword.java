/*
 * Carries the JSON reply to a password change as Gson maps it: a status code, a message and an
 * errors object.
 */
package com.jaltetor.oem.tuswapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ChangePassword {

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
     * Has no fields, so nothing inside the errors object is kept.
     */
    public static class Errors {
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

}
