/*
 * Maps a reply whose form object holds a list of organizations, each an id and a name, beside a
 * status code; callers reach the list through getForm and then getOrganizations.
 */
package com.jaltetor.oem.tuswapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OrganizationList {


    @SerializedName("form")
    @Expose
    private Form form;
    @SerializedName("status_code")
    @Expose
    private int status_code;

    public Form getForm() {
        return form;
    }

    public int getStatus_code() {
        return status_code;
    }

    public static class Form {

        /**
         * Starts null and stays null when the form object lacks the organizations key, so callers
         * must check before iterating.
         */
        @SerializedName("organizations")
        @Expose
        private List<Organizations> organizations = null;

        public List<Organizations> getOrganizations() {
            return organizations;
        }


    }
    public static  class Organizations {

        @SerializedName("name")
        @Expose
        private String name;
        @SerializedName("id")
        @Expose
        private int id;

        public String getName() {
            return name;
        }

        public int getId() {
            return id;
        }
    }
}
