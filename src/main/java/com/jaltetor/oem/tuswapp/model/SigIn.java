/*
 * Maps a sign-in reply: a status code, a message and an api_token string.
 */
package com.jaltetor.oem.tuswapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SigIn {

    @SerializedName("status_code")
    @Expose
    private int status_code;
    /**
     * Null when the reply carries no api_token key, so check it before use.
     */
    @SerializedName("api_token")
    @Expose
    private String api_token;
    @SerializedName("message")
    @Expose
    private String message;

    public String getApi_token() {
        return api_token;
    }

    public String getMessage() {
        return message;
    }

    public int getStatus_code() {
        return status_code;
    }

}
