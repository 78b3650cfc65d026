/*
 * Maps a profile reply: a user object with contact details and a creation time, whose nested
 * profile object holds work details such as specialization, designation, organization, locations
 * and a photo value. Gson fills each field from the JSON key named in its annotation and leaves
 * missing ones null, or 0 for the status code. The class has getters only, so its values come from
 * parsing.
 */
package com.jaltetor.oem.tuswapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProfileViewModel {


    /**
     * Null when the reply has no user key, so getUser needs a check before use.
     */
    @SerializedName("user")
    @Expose
    private User user;
    @SerializedName("status_code")
    @Expose
    private int status_code;

    public User getUser() {
        return user;
    }

    public int getStatus_code() {
        return status_code;
    }


    public static class User {

        @SerializedName("name")
        @Expose
        private String name;
        @SerializedName("phone_no")
        @Expose
        private String phone_no;
        @SerializedName("email")
        @Expose
        private String email;
        /**
         * Nested work details; null if the user object lacks a profile key.
         */
        @SerializedName("profile")
        @Expose
        private Profile profile;
        /**
         * Kept as the raw JSON string; no date parsing happens here.
         */
        @SerializedName("created_at")
        @Expose
        private String created_at;

        public Profile getProfile() {
            return profile;
        }

        public String getCreated_at() {
            return created_at;
        }

        public String getPhone_no() {
            return phone_no;
        }

        public String getEmail() {
            return email;
        }

        public String getName() {
            return name;
        }

    }
    public static class Profile {
        @SerializedName("specialization")
        @Expose
        private String specialization;
        @SerializedName("designation")
        @Expose
        private String designation;
        /**
         * Read as a string here, so Gson turns a numeric JSON value into its text, for example 12
         * becomes "12".
         */
        @SerializedName("organization")
        @Expose
        private String organization;
        @SerializedName("current_location")
        @Expose
        private String current_location;
        @SerializedName("preferred_location")
        @Expose
        private String preferred_location;
        @SerializedName("photo")
        @Expose
        private String photo;
        @SerializedName("created_at")
        @Expose
        private String created_at;
        @SerializedName("updated_at")
        @Expose
        private String updated_at;

        public String getPhoto() {
            return photo;
        }

        public String getUpdated_at() {
            return updated_at;
        }

        public String getCreated_at() {
            return created_at;
        }

        public String getSpecialization() {
            return specialization;
        }

        public String getDesignation() {
            return designation;
        }

        public String getOrganization() {
            return organization;
        }

        public String getPreferred_location() {
            return preferred_location;
        }

        public String getCurrent_location() {
            return current_location;
        }
    }
}
