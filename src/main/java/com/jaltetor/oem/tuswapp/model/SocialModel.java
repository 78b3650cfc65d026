package com.jaltetor.oem.tuswapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Social sign-in reply. Absent keys leave status_code 0 and the strings null.
 */
public class SocialModel {

    @SerializedName("status_code")
    @Expose
    private int status_code;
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
