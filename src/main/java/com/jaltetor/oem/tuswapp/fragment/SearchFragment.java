/*
 * Collects workmate search filters and sends them to the server. Tapping the organization field
 * fetches the organization list and shows it in a dialog. The dialog's adapter records the picked
 * ids and names, and Submit copies them into organizationListId. The search button then sends the
 * token, the ids, and the designation, specialization and location text. A non-empty result is
 * handed to ContainerActivity, which builds the results screen. checkStatus stops a second search
 * while one is pending, and the organization fetch blocks window touches until its reply arrives.
 */
package com.jaltetor.oem.tuswapp.fragment;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jaltetor.oem.tuswapp.R;
import com.jaltetor.oem.tuswapp.activity.ContainerActivity;
import com.jaltetor.oem.tuswapp.adapter.OrganizationAdapter;
import com.jaltetor.oem.tuswapp.adapter.SearchAdapter;
import com.jaltetor.oem.tuswapp.model.OrganizationList;
import com.jaltetor.oem.tuswapp.model.SearchModel;
import com.jaltetor.oem.tuswapp.remote.ApiInterface;
import com.jaltetor.oem.tuswapp.remote.ApiService;
import com.jaltetor.oem.tuswapp.remote.ErrorUtils;
import com.jaltetor.oem.tuswapp.shared.DataProccessor;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;


public class SearchFragment extends Fragment {

    /**
     * Bundle key under which newInstance stores param1; onCreate reads it back into mParam1.
     */
    private static final String ARG_PARAM1 = "param1";
    private String mParam1;

    private EditText etSearch, etWorkmateLocation, etDesignation, etSpecialization;

    private ImageView ivBack;
    private TextView tvNoData, tvOrganization;
    private Button btnSearch, btnSubmit;
    private ProgressBar progressBar;
    private ScrollView scrollView;
    /**
     * Organization ids picked in the popup. It stays null until the user submits a non-empty
     * choice, and getSearch refuses to search while it is null.
     */
    private ArrayList<Integer> organizationListId = null;

    private String mParam2;
    private DataProccessor dataProccessor;
    private SearchAdapter searchAdapter;
    private RecyclerView recyclerView;
    private String token;
    private ApiInterface apiInterface;
    private OrganizationAdapter organizationAdapter;
    private List<OrganizationList.Organizations> organizations;
    private AlertDialog alertDialog;
    /**
     * Guards against double submits. It is set on the first tap of the search button and cleared
     * on each handled reply path, so taps in between are ignored.
     */
    private boolean checkStatus = false;

    public SearchFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @return A new instance of fragment SearchFragment.
     */
    public static SearchFragment newInstance(String param1) {
        // The value goes through the arguments Bundle so that a fragment recreated by the
        // framework through the empty constructor gets it back.
        SearchFragment fragment = new SearchFragment();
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
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        initViews(view);
        // getSearch uses this instance; getOrganizationList builds its own before each fetch.
        apiInterface = ApiService.getClient().create(ApiInterface.class);

        return view;
    }

    private void initViews(View view) {

        ivBack = view.findViewById(R.id.iv_back_search);
        btnSearch = view.findViewById(R.id.btn_nexts);
        progressBar = view.findViewById(R.id.progressBar);
        tvNoData = view.findViewById(R.id.tv_nodata);
        scrollView = view.findViewById(R.id.scroll);
        etWorkmateLocation = view.findViewById(R.id.et_workmate_location);
        tvOrganization = view.findViewById(R.id.tv_workmate_organization);
        etDesignation = view.findViewById(R.id.et_workmate_designation);
        etSpecialization = view.findViewById(R.id.et_workmate_specialization);


        clickEvents();

    }

    private void clickEvents() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ContainerActivity) getActivity()).onBackPressed();
            }
        });
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while a search is pending does nothing at all.
                if (!checkStatus) {
                    checkStatus = true;
                    if (isNetworkConnected()) {
                        getSearch();



                    } else {
                        // Cleared here so the user can tap again once a network is available.
                        checkStatus = false;
                        Toast.makeText(getActivity(), "Check Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        tvOrganization.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This path has no flag like the search button. Repeat taps are stopped by the
                // touch block set below until the reply arrives.
                if (isNetworkConnected()) {
                    progressBar.setVisibility(View.VISIBLE);
                    // Blocks touches on the whole window while the list loads. It is cleared when
                    // any body arrives, when the body is null, and on failure.
                    getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    getOrganizationList();

                } else {
                    Toast.makeText(getActivity(), "Check Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void getOrganizationList() {
        apiInterface = ApiService.getClient().create(ApiInterface.class);
        Call<OrganizationList> call = apiInterface.getOrganization(token);
        call.enqueue(new Callback<OrganizationList>() {
            @Override
            public void onResponse(Call<OrganizationList> call, Response<OrganizationList> response) {
                if (response.body() != null) {
                    // The status_code inside the body, not the HTTP status, decides whether the
                    // list is used.
                    if (response.body().getStatus_code() == 200) {
                        OrganizationList organizationList = response.body();
                        // Only the first fetch reaches the adapter, because createPopUp builds
                        // organizationAdapter once.
                        organizations = organizationList.getForm().getOrganizations();
                        progressBar.setVisibility(View.GONE);
                        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        // Each successful fetch inflates and shows a new dialog.
                        createPopUp();

                        if (response.errorBody() != null) {
                            progressBar.setVisibility(View.GONE);
                            JsonObject error = ErrorUtils.parseError(response);
                            if (error != null) {
                                JsonElement statusCode = error.get("status_code");
                                // JsonElement.toString returns JSON text, so a numeric 401 gives
                                // "401", while a string "401" keeps its quotes and does not match.
                                String val = statusCode.toString();
                                if (val.contentEquals("401")) {
                                    JsonElement msg = error.get("message");

                                    Toast.makeText(getActivity(), "" + msg.toString(), Toast.LENGTH_SHORT).show();
                                } else {
                                    JsonElement msg = error.get("message");
                                    Toast.makeText(getActivity(), "" + msg.toString(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    } else {
                        // A body status other than 200 releases the spinner and the touch block
                        // without any message.
                        progressBar.setVisibility(View.GONE);
                        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    }

                } else {
                    progressBar.setVisibility(View.GONE);
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                }
            }

            @Override
            public void onFailure(Call<OrganizationList> call, Throwable t) {
                // A network or parsing failure also releases the touch block; otherwise the window
                // would stay untouchable.
                progressBar.setVisibility(View.GONE);
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                Toast.makeText(getActivity(), "error", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void getSearch() {
        progressBar.setVisibility(View.VISIBLE);
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        // Hides any earlier "no data" notice before the new search.
        tvNoData.setVisibility(View.GONE);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        // A search needs at least one organization submitted through the popup.
        if (organizationListId != null) {
            // ArrayList.toString sends the ids as one string, so ids 3 and 7 become "[3, 7]". The
            // three text fields are sent as typed and may be empty.
            Call<SearchModel> call = apiInterface.getSearchDetails(token, organizationListId.toString(), etDesignation.getText().toString(), etSpecialization.getText().toString(), etWorkmateLocation.getText().toString());
            call.enqueue(new Callback<SearchModel>() {


                @Override
                public void onResponse(Call<SearchModel> call, Response<SearchModel> response) {
                    // The user may have left this screen before the reply.
                    if (getActivity() == null) return;
                    if (response.body() != null) {
                        // The flag is cleared as soon as a body arrives, whatever its status.
                        checkStatus = false;
                        progressBar.setVisibility(View.GONE);
                        SearchModel searchModel = response.body();
                        if (searchModel.getStatus_code() == 200) {
                            List<SearchModel.workmates> workmateList = searchModel.getWork_mates();
                            // For a non-empty list, the list is handed to ContainerActivity with
                            // createSearch before createSearchFrag is called.
                            if (workmateList.size() != 0) {
                                ((ContainerActivity) getActivity()).createSearch(workmateList);
                                ((ContainerActivity) getActivity()).createSearchFrag();


                            } else {
                                checkStatus = false;
                                // An empty result stays on this screen and shows the "no data"
                                // text.
                                tvNoData.setVisibility(View.VISIBLE);
                                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            }
                        }


                    }
                    // This is checked separately from the body, so an HTTP error reply clears the
                    // flag and shows the fixed text "Unauthorised" whatever the error says.
                    if (response.errorBody() != null) {
                        checkStatus = false;
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(getActivity(), "Unauthorised", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<SearchModel> call, Throwable t) {
                    // Same detached-fragment guard as in onResponse.
                    if (getActivity() == null) return;
                    checkStatus = false;
                    progressBar.setVisibility(View.GONE);
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    Toast.makeText(getActivity(), "Failure", Toast.LENGTH_LONG).show();
                }
            });
        } else {
            // With no organization chosen, this undoes the spinner and the flag so the user can
            // pick one and try again.
            checkStatus = false;
            progressBar.setVisibility(View.GONE);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            Toast.makeText(getActivity(), "organization cannot be blank", Toast.LENGTH_SHORT).show();
        }
    }


    private void createPopUp() {
        // A fresh dialog view is inflated on every call. The null root leaves its layout params to
        // the dialog.
        View promptsView = LayoutInflater.from(getActivity()).inflate(R.layout.custom_pop_up, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        btnSubmit = promptsView.findViewById(R.id.btn_submit);
        recyclerView = promptsView.findViewById(R.id.recyclers);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is built only once, so later popups reuse its list and selections, and
        // organizations from later fetches never reach it.
        if (organizationAdapter == null) {
            organizationAdapter = new OrganizationAdapter(organizations, this);

        }

        recyclerView.setAdapter(organizationAdapter);


        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setView(promptsView);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty selection leaves the previous organizationListId and label unchanged.
                if (organizationAdapter.arrayList.size() != 0) {
                    // This stores a reference to the adapter's list, not a copy.
                    organizationListId = organizationAdapter.arrayList;
                    tvOrganization.setText(organizationAdapter.nameList.toString());

                }
                // alertDialog holds the dialog created below in this same call, which is assigned
                // before any click can happen.
                alertDialog.dismiss();


            }
        });
        alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }


    /**
     * Returns true whenever the system reports an active network; it does not check that the
     * server can be reached.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) this.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        return cm.getActiveNetworkInfo() != null;
    }

    @Override
    public void onAttach(Context context) {
        // The token is read here, before onCreateView, so both requests have it when they are
        // sent.
        dataProccessor = new DataProccessor(getActivity());
        token = dataProccessor.getToken("TOKEN");
        super.onAttach(context);
    }


    @Override
    public void onDetach() {

        super.onDetach();

    }

}
