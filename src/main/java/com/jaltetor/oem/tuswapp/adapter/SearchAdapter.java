/*
 * Shows workmates with their name, current location and photo (loaded with Glide), and narrows the
 * list by name through Android's Filter. It keeps the full list and a filtered view of it: binding
 * and the item count read the filtered view, while filtering always starts from the full list.
 * Tapping a row passes that workmate's id to ListFragment.CalBackFromAdapter.
 */
package com.jaltetor.oem.tuswapp.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jaltetor.oem.tuswapp.R;
import com.jaltetor.oem.tuswapp.fragment.ListFragment;
import com.jaltetor.oem.tuswapp.model.SearchModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.MyViewHolder> implements Filterable {

    private List<SearchModel.workmates> workmatesList;
    /**
     * Starts as the very same list as workmatesList and is replaced each time publishResults runs.
     */
    private List<SearchModel.workmates> workmatesListFiltered;
    private ListFragment listFragment;
    private Context mContext;
    /**
     * Holds the id of the most recently tapped workmate.
     */
    private int id=0;



    public SearchAdapter(List<SearchModel.workmates> workmatesList, Context context, ListFragment listFragment) {
        this.workmatesList = workmatesList;
        this.workmatesListFiltered = workmatesList;
        mContext = context;

        this.listFragment = listFragment;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_item, parent, false);
        return new MyViewHolder(v);
    }


    @Override
    public void onBindViewHolder( @NonNull MyViewHolder myViewHolder,final int i) {
        myViewHolder.tvName
                .setText(workmatesListFiltered.get(i).getName());


        myViewHolder.tvPlace
                .setText(workmatesListFiltered.get(i).getProfile().getCurrent_location());

        Glide.with(mContext).load(workmatesListFiltered.get(i).getProfile().getPhoto()).into(myViewHolder.cvProfileImage);
        myViewHolder.llSearchItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the filtered list at the index bound to this row, so the id matches the
                // entry the row showed when it was bound; a filter change rebinds all rows.
                id=workmatesListFiltered.get(i).getId();
                listFragment.CalBackFromAdapter(id);
            }
        });

    }


    @Override
    public int getItemCount() {
        return workmatesListFiltered.size();
    }


    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                List<SearchModel.workmates> filtered;
                // An empty query hands back the full list object itself instead of a copy.
                if (charString.isEmpty()) {
                    filtered = workmatesList;
                } else {
                    List<SearchModel.workmates> filteredList = new ArrayList<>();
                    // Example: the query "an" keeps "Anna" and "Ivan" and drops "Bob", because
                    // both the name and the query are lower-cased before contains is checked.
                    for (SearchModel.workmates row : workmatesList) {

                        // case-insensitive match on the name
                        if (row.getName().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
                        }
                    }

                    filtered = filteredList;
                }

                // performFiltering runs on a worker thread; the Filter class then delivers these
                // results to publishResults on the UI thread.
                FilterResults filterResults = new FilterResults();
                filterResults.values = filtered;
                return filterResults;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Swaps in the result and redraws every row; from now on getItemCount reports the
                // filtered size.
                workmatesListFiltered = (ArrayList<SearchModel.workmates>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName;

        private CircleImageView cvProfileImage;
        private ImageView ivNext;
        private LinearLayout llSearchItem;
        private TextView tvPlace;

        public MyViewHolder(View itemView) {
            super(itemView);

            tvName=itemView.findViewById(R.id.tv_name);
            tvPlace=itemView.findViewById(R.id.tv_location);
            cvProfileImage=itemView.findViewById(R.id.ci_profile);
            ivNext=itemView.findViewById(R.id.iv_next);
            llSearchItem=itemView.findViewById(R.id.ll_search_item);

        }
    }
}
