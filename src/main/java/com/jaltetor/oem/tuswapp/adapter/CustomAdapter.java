/*
 * Shows one row per organization with its name, and a tap passes that row's organization to
 * onPick, which by default calls the owning CompleteProfileActivity's dismissPopUp with the id and
 * name. The constructor keeps the caller's list by reference, so the row count and the names
 * follow that same list.
 */
package com.jaltetor.oem.tuswapp.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltetor.oem.tuswapp.R;
import com.jaltetor.oem.tuswapp.activity.CompleteProfileActivity;
import com.jaltetor.oem.tuswapp.model.OrganizationList;

import java.util.List;

/**
 * Lists organizations to pick one from. A tap hands the row's id and name to the owner's
 * dismissPopUp.
 */
public class CustomAdapter extends RecyclerView.Adapter<CustomAdapter.MyViewHolder> {

    private List<OrganizationList.Organizations> organizationsList;
    private CompleteProfileActivity mContext;

    public CustomAdapter(List<OrganizationList.Organizations> organizationsList, CompleteProfileActivity context) {
        this.organizationsList = organizationsList;
        mContext = context;
    }

    /**
     * Tells the owner which organization was picked.
     */
    void onPick(OrganizationList.Organizations organization) {
        // Subclasses override onPick to send the pick elsewhere; this default needs a non-null
        // owner.
        mContext.dismissPopUp(organization.getId(), organization.getName());
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_item, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, int i) {
        // The organization is captured per bind, so a recycled holder's listener reports the item
        // it was last bound to.
        final OrganizationList.Organizations organization = organizationsList.get(i);
        myViewHolder.textView.setText(organization.getName());
        myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPick(organization);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list passed to the constructor fails here with a NullPointerException.
        return organizationsList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;

        public MyViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.tv_organization);
        }
    }
}
