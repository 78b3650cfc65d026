/*
 * Describes a validation-failure reply: a status code and an errors object that holds, for each of
 * email, phone number, password, re-entered password and name, the list of messages the server
 * returned.
 */
package com.jaltetor.oem.tuswapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public abstract class error {

    @SerializedName("status_code")
    @Expose
    private int status_code;
    @SerializedName("errors")
    @Expose
    private Errors errors;

    /**
     * Each list is null when its field had no messages in the reply.
     */
    public static class Errors{
        @SerializedName("email")
        @Expose
        private List<String> email;
        @SerializedName("phone_no")
        @Expose
        private List<String> phone_no;
        @SerializedName("password")
        @Expose
        private List<String> password;
        @SerializedName("re_enter_password")
        @Expose
        private List<String> re_enter_password;
        @SerializedName("name")
        @Expose
        private List<String> name;

    }
}
