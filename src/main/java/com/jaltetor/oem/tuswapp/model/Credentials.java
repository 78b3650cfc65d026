/*
 * Wraps a reply whose data object carries a user id, next to a status code; Gson fills it, and the
 * setters let code build or alter one directly.
 */
package com.jaltetor.oem.tuswapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Credentials {

    @SerializedName("status_code")
    @Expose
    private int status_code;
    @SerializedName("data")
    @Expose
    private Data data;

    public Data getData() {
        return data;
    }

    public int getStatus_code(){
        return  status_code;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public void setStatus_code(int status_code) {
        this.status_code = status_code;
    }

    public static class Data {

        /**
         * Stays 0 when the JSON data object has no user_id key.
         */
        @SerializedName("user_id")
        @Expose
        private int user_id;

        public int getUser_id() {
            return user_id;
        }
    }

}
