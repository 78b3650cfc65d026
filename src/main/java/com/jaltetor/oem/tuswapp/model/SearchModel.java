/*
 * Maps a search reply listing workmates, each with an id, contact details, a creation time and a
 * nested profile of work details. Gson builds the list from the workmates array and each entry
 * from its object; callers get the list from getWork_mates and reach each entry's details through
 * getProfile. Unlike the other profile models, the nested profile here reads organization as an
 * int and also carries swap_enabled.
 */
package com.jaltetor.oem.tuswapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SearchModel {

    /**
     * Explicitly null; it stays null, not empty, when the reply has no workmates key.
     */
    @SerializedName("workmates")
    @Expose
    private List<workmates> workmates = null;
    @SerializedName("status_code")
    @Expose
    private int status_code;


    /**
     * Returns the parsed list itself, so changes made through it show in this object.
     */
    public List<SearchModel.workmates> getWork_mates() {
        return workmates;
    }


    public int getStatus_code() {
        return status_code;
    }

    /**
     * One entry of the workmates array; id reads 0 when its key is absent.
     */
    public static class workmates {

        @SerializedName("name")
        @Expose
        private String name;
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
        @SerializedName("id")
        @Expose
        private int id;

        public int getId() {
            return id;
        }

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
         * An int here, so a quoted number such as "7" still parses to 7, but a non-numeric string
         * makes Gson's parse fail with an exception instead of giving 0.
         */
        @SerializedName("organization")
        @Expose
        private int organization;
        @SerializedName("current_location")
        @Expose
        private String current_location;
        @SerializedName("preferred_location")
        @Expose
        private String preferred_location;
        @SerializedName("photo")
        @Expose
        private String photo;
        /**
         * Integer value as read from JSON; 0 when the key is absent.
         */
        @SerializedName("swap_enabled")
        @Expose
        private int swap_enabled;
        @SerializedName("created_at")
        @Expose
        private String created_at;
        @SerializedName("updated_at")
        @Expose
        private String updated_at;

        public String getUpdated_at() {
            return updated_at;
        }

        public String getCreated_at() {
            return created_at;
        }

        public int getSwap_enabled() {
            return swap_enabled;
        }

        public String getPhoto() {
            return photo;
        }

        public String getSpecialization() {
            return specialization;
        }

        public String getDesignation() {
            return designation;
        }

        public int getOrganization() {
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
