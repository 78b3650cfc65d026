/*
 * Maps the reply for one workmate's profile: a user object with id, contact details, creation time
 * and a paid flag, plus a nested profile of work details and a swap_enabled value. Gson fills
 * fields from the annotated JSON keys; absent strings and objects stay null, absent numbers 0 and
 * the paid flag false. Callers read the user through getUser, then the work details through
 * getProfile.
 */
package com.jaltetor.oem.tuswapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WorkmateProfile {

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
        /**
         * Reads 0 when the user object has no id key.
         */
        @SerializedName("id")
        @Expose
        private int id;
        @SerializedName("phone_no")
        @Expose
        private String phone_no;
        @SerializedName("email")
        @Expose
        private String email;
        @SerializedName("profile")
        @Expose
        private Profile profile;
        @SerializedName("created_at")
        @Expose
        private String created_at;
        /**
         * The JSON key is_paid feeds this field through the annotation, so renaming the field does
         * not change parsing; an absent key leaves it false.
         */
        @SerializedName("is_paid")
        @Expose
        private boolean isPaid;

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

        public int getId() {
            return id;

        }

        /**
         * Returns false both when the reply says false and when is_paid is missing, so the two
         * cases cannot be told apart here.
         */
        public boolean isPaid() {
            return isPaid;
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
         * A string here, while SearchModel reads the same key as an int.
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
        /**
         * Integer as read from JSON; 0 when the key is absent, the same value as an explicit 0.
         */
        @SerializedName("swap_enabled")
        @Expose
        private int swap_enabled;

        public String getPhoto() {
            return photo;
        }

        public String getUpdated_at() {
            return updated_at;
        }

        public String getCreated_at() {
            return created_at;
        }

        public int getSwap_enabled() {
            return swap_enabled;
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
