/*
 * Shows the workmates list that the hosting ContainerActivity holds in a RecyclerView, and narrows
 * it by running the adapter's filter each time the search box changes. A row tap comes back
 * through CalBackFromAdapter, which records the id and asks the container to show that workmate.
 * The fragment must be hosted by ContainerActivity, because both the adapter setup and the
 * callback cast getActivity() to it.
 */
package com.jaltetor.oem.tuswapp.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.jaltetor.oem.tuswapp.R;
import com.jaltetor.oem.tuswapp.activity.ContainerActivity;
import com.jaltetor.oem.tuswapp.adapter.SearchAdapter;
import com.jaltetor.oem.tuswapp.shared.DataProccessor;

/**
 * Lists the search results that ContainerActivity keeps, filtered by the name typed in the box. A
 * tap opens that workmate.
 */
public class ListFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private String mParam1;
    private SearchAdapter searchAdapter;

    public ListFragment() {
        // Required empty public constructor
    }

    public static ListFragment newInstance(String param1) {
        ListFragment fragment = new ListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter is given the container's own workmateList, and this fragment so that it can
        // call back on a tap.
        searchAdapter = new SearchAdapter(((ContainerActivity) getActivity()).workmateList, getActivity(), this);
        recyclerView.setAdapter(searchAdapter);
        EditText etSearch = view.findViewById(R.id.et_search);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Refilters on every keystroke with the whole current text; Android's Filter runs
                // the filtering asynchronously, so results appear after this call returns.
                searchAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        return view;
    }

    /**
     * Called by SearchAdapter with the tapped workmate's id.
     */
    public void CalBackFromAdapter(int id) {
        // Uses the static store, so a DataProccessor must have been constructed earlier in the
        // process; the id is saved under "ID" before the details screen is created.
        DataProccessor.setInt("ID", id);
        ((ContainerActivity) getActivity()).createWorkDetails(id);
    }
}
