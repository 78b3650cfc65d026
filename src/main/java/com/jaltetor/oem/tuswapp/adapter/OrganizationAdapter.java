/*
 * Shows organizations as rows with a name and a checkbox, and records the rows the user ticks in
 * three public lists: organization ids, names and adapter positions. onBindViewHolder first
 * restores each row's checkmark from the stored positions. It then attaches a listener that
 * appends to all three lists on check and removes the matching entries on uncheck. The lists are
 * public fields, so whatever holds the adapter can read the current selection directly.
 */
package com.jaltetor.oem.tuswapp.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.jaltetor.oem.tuswapp.R;
import com.jaltetor.oem.tuswapp.fragment.SearchFragment;
import com.jaltetor.oem.tuswapp.model.OrganizationList;

import java.util.ArrayList;
import java.util.List;

public class OrganizationAdapter extends RecyclerView.Adapter<OrganizationAdapter.MyViewHolderOrg> {

    private List<OrganizationList.Organizations> organizationsList;
    private SearchFragment fragment;
    /**
     * Ids of checked organizations, appended in the order the user ticks them.
     */
    public ArrayList<Integer> arrayList=new ArrayList<>();
    /**
     * Adapter positions of checked rows; onBindViewHolder reads this list to re-tick rows when
     * their holders are recycled.
     */
    public ArrayList<Integer> arrayListPosition=new ArrayList<>();
    /**
     * Names of checked organizations, appended alongside the ids.
     */
    public ArrayList<String> nameList=new ArrayList<>();


    public OrganizationAdapter(List<OrganizationList.Organizations> organizationsList, SearchFragment fragment) {
        this.organizationsList = organizationsList;
        this.fragment = fragment;
    }

    @Override
    public OrganizationAdapter.MyViewHolderOrg onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.organization_item, parent, false);
        return new MyViewHolderOrg(v);
    }


    @Override
    public void onBindViewHolder( @NonNull final MyViewHolderOrg myViewHolderOrg,final int i) {


        myViewHolderOrg.textView.setText(String.valueOf(organizationsList.get(i).getName()));
        // A recycled holder still has the previous row's listener and checkmark.
        myViewHolderOrg.checkBox.setOnCheckedChangeListener(null);
        // Clearing first means a row is ticked only when one of the two checks below finds its
        // position.
        myViewHolderOrg.checkBox.setChecked(false);


        // Handles lists of two or more positions; the single-entry case is handled just below, so
        // together they cover every non-empty list. Example: positions [0, 3] tick rows 0 and 3
        // and leave every other row unticked.
        if (arrayListPosition != null && arrayListPosition.size() != 0 && !(arrayListPosition.size() == 1)) {
            for (int k = 0; k <= arrayListPosition.size() - 1; k++) {
                if (arrayListPosition.get(k) == myViewHolderOrg.getAdapterPosition()) {
                    myViewHolderOrg.checkBox.setChecked(true);
                    break;
                }
            }
        }
        if (arrayListPosition.size() == 1 && arrayListPosition.get(0) == myViewHolderOrg.getAdapterPosition()) {
            myViewHolderOrg.checkBox.setChecked(true);
        }

        // The listener is attached only after the checkmark has been restored, so the setChecked
        // calls above fire no callback and add no entries again.
        myViewHolderOrg.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // The id and name come from the index i captured at bind time, while the
                    // stored position is read live from the holder.
                    arrayList.add(organizationsList.get(i).getId());
                    nameList.add(organizationsList.get(i).getName());
                    arrayListPosition.add(myViewHolderOrg.getAdapterPosition());
                }

                else {
                    // With two or more ids, only the first matching id is removed here; the name
                    // and position are removed by the blocks further down.
                    if (arrayList.size() != 0 && (arrayList.size() != 1)) {
                        for (int j = 0; j < arrayList.size(); j++) {
                            if (arrayList.get(j) == organizationsList.get(i).getId()) {
                                try {
                                    Log.e("aaaa", "" + i);
                                    // Passing the Integer element selects List.remove(Object),
                                    // which removes the first equal value rather than the element
                                    // at index j.
                                    arrayList.remove(arrayList.get(j));
                                    break;
                                } catch (ArrayIndexOutOfBoundsException e) {

                                }
                            }
                        }

                    }

                    else if (arrayList != null && (arrayList.size() == 1)) {
                        // When exactly one id is left, unchecking empties all three lists at once,
                        // so the removal loops below find nothing to remove.
                        arrayListPosition.clear();
                        arrayList.clear();
                        nameList.clear();

                    }

                    if (nameList.size() != 0) {

                        for (int h = 0; h < nameList.size(); h++) {
                            if ( nameList.get(h)== organizationsList.get(i).getName()) {

                                nameList.remove(nameList.get(h));
                                break;
                            }

                        }

                    }


                    if (arrayListPosition != null && arrayListPosition.size() != 0) {
                        for (int k = 0; k <= arrayListPosition.size() - 1; k++) {
                            if (arrayListPosition.get(k) == myViewHolderOrg.getAdapterPosition()) {
                                // As with the ids, the Integer argument makes this remove by
                                // value, not by index k.
                                arrayListPosition.remove(arrayListPosition.get(k));
                                break;
                            }

                        }

                    }

                }


            }
        });


    }
    @Override
    public int getItemCount() {
        // The row count always follows the list passed to the constructor; no filtering is applied
        // here.
        return organizationsList.size();
    }

    public class MyViewHolderOrg extends RecyclerView.ViewHolder {
        private TextView textView;
        private CheckBox checkBox;

        public MyViewHolderOrg(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.tv_organization);
            checkBox=itemView.findViewById(R.id.cb_check);
        }
    }
}
