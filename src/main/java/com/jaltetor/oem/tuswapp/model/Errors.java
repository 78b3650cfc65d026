/*
 * Models an error reply in which the errors object lists the server's messages, per rejected
 * field, for email and phone number.
 */
package com.jaltetor.oem.tuswapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Errors {

    @SerializedName("status_code")
    @Expose
    private int status_code;
    /**
     * Read from the JSON key errors; null when the reply has no such key, and each list inside is
     * null when its field had no messages.
     */
    @SerializedName("errors")
    @Expose
    private Error error;

    public int getStatus_code() {
        return status_code;
    }

    public Error getError() {
        return error;
    }

    public static class Error {

        @SerializedName("email")
        @Expose
        private List<String> email;
        @SerializedName("phone_no")
        @Expose
        private List<String> phone_no;

        public List<String> getPhone_no() {
            return phone_no;
        }

        public List<String> getEmail() {
            return email;
        }
    }
}
