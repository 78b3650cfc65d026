/*
 * Reuses CustomAdapter's rows but sends the picked organization's id and name to a
 * ProfileUpadteFragment instead of an activity.
 */
package com.jaltetor.oem.tuswapp.adapter;

import com.jaltetor.oem.tuswapp.fragment.ProfileUpadteFragment;
import com.jaltetor.oem.tuswapp.model.OrganizationList;

import java.util.List;

/**
 * The organization list of CustomAdapter, for the profile edit screen.
 */
public class ProfileAdapter extends CustomAdapter {

    private ProfileUpadteFragment fragment;

    public ProfileAdapter(List<OrganizationList.Organizations> organizationsList, ProfileUpadteFragment fragment) {
        // No activity is passed: onPick, the only place CustomAdapter uses it, is overridden
        // below, so the null is never dereferenced.
        super(organizationsList, null);
        this.fragment = fragment;
    }

    @Override
    void onPick(OrganizationList.Organizations organization) {
        fragment.dismissPopUp(organization.getId(), organization.getName());
    }
}
