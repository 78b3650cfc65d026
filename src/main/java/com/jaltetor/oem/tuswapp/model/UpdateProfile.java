/*
 * Holds a profile-update reply's status code and errors object, with setters that let code fill or
 * replace either value.
 */
package com.jaltetor.oem.tuswapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UpdateProfile {

    @SerializedName("status_code")
    @Expose
    private int status_code;
    @SerializedName("errors")
    @Expose
    private Errors errors;

    public void setErrors(Errors errors) {
        this.errors = errors;
    }

    public void setStatus_code(int status_code) {
        this.status_code = status_code;
    }

    /**
     * Has no fields; only whether the object exists is kept.
     */
    public static class Errors {
    }
}
