/*
 * Shows one workmate's profile. onAttach reads the token and the id stored under "ID".
 * onCreateView binds the views and, when a network is active, requests the profile for that id. A
 * reply with status 200 and a user fills the text fields and loads the photo with Glide. That
 * reply also shows the pay button only when the user is not paid. A reply without a body shows the
 * server's message when its status code is 404. The pay button and back arrow hand control to
 * ContainerActivity.
 */
package com.jaltetor.oem.tuswapp.fragment;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jaltetor.oem.tuswapp.R;
import com.jaltetor.oem.tuswapp.activity.ContainerActivity;
import com.jaltetor.oem.tuswapp.model.WorkmateProfile;
import com.jaltetor.oem.tuswapp.remote.ApiInterface;
import com.jaltetor.oem.tuswapp.remote.ApiService;
import com.jaltetor.oem.tuswapp.remote.ErrorUtils;
import com.jaltetor.oem.tuswapp.shared.DataProccessor;

import de.hdodenhof.circleimageview.CircleImageView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;


public class WorkmateFragment extends Fragment {

    /**
     * Bundle keys; newInstance stores only an int under ARG_PARAM1.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Read from the arguments in onCreate; the profile request below sends id, not this value.
     */
    private int mParam1;
    private String mParam2;


    private ImageView ivBack;
    private Button btnPay;
    private CircleImageView cvProfileImage;
    private TextView tvName, tvEmail, tvPhone, tvOrganization, tvPreferredLocation, tvCurrentLocation, tvSpecialization, tvDesignation;
    private DataProccessor dataProccessor;
    private String token;
    /**
     * Captured at attach time and used for the offline Toast and for Glide.
     */
    private Activity mActivity;
    /**
     * Read from DataProccessor under "ID" at attach time; this is the id sent to
     * getWorkMateProfile.
     */
    private int id;
    private ApiInterface apiInterface;

    public static WorkmateFragment newInstance(int param1) {
        WorkmateFragment fragment = new WorkmateFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, param1);

        fragment.setArguments(args);
        return fragment;
    }

    public WorkmateFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getInt(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_workmate, container, false);
        apiInterface = ApiService.getClient().create(ApiInterface.class);
        initViews(view);
        // The request runs on each view creation, so coming back to this screen fetches the
        // profile again.
        if (isNetworkConnected()) {
            getWorkmateDetails();
        } else {
            // mActivity is usable here because onAttach runs before onCreateView.
            Toast.makeText(mActivity, "Check Internet Connection", Toast.LENGTH_SHORT).show();
        }

        return view;

    }

    public void onButtonPressed(Uri uri) {

    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) this.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        return cm.getActiveNetworkInfo() != null;
    }


    @Override
    public void onAttach(Context context) {
        dataProccessor = new DataProccessor(getActivity());
        mActivity = getActivity();
        // Token and id are read before the view exists, so getWorkmateDetails has both when
        // onCreateView calls it.
        token = dataProccessor.getToken("TOKEN");
        id = dataProccessor.getInt("ID");
        super.onAttach(context);
    }


    private void initViews(View view) {

        ivBack = view.findViewById(R.id.iv_backk);
        btnPay = view.findViewById(R.id.btn_pay);
        cvProfileImage = view.findViewById(R.id.iv_circle_image);
        tvName = view.findViewById(R.id.tv_name);
        tvEmail = view.findViewById(R.id.tv_email);
        tvPhone = view.findViewById(R.id.tv_phone);
        tvOrganization = view.findViewById(R.id.tv_orgg);
        tvPreferredLocation = view.findViewById(R.id.tv_preferred_location);
        tvCurrentLocation = view.findViewById(R.id.tv_current_location);
        tvDesignation = view.findViewById(R.id.tv_des);
        tvSpecialization = view.findViewById(R.id.tv_spec);
        // Only shown for unpaid users once the profile loads; its tap asks ContainerActivity to
        // open the pay fragment.
        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ContainerActivity) getActivity()).createPayFragment();
            }
        });
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ContainerActivity) getActivity()).onBackPressed();
            }
        });

    }

    @Override
    public void onDetach() {

        super.onDetach();

    }

    private void getWorkmateDetails() {
        apiInterface = ApiService.getClient().create(ApiInterface.class);
        // Each call builds a fresh client and sends the stored token and id.
        Call<WorkmateProfile> call = apiInterface.getWorkMateProfile(token, id);
        call.enqueue(new Callback<WorkmateProfile>() {
            @Override
            public void onResponse(Call<WorkmateProfile> call, Response<WorkmateProfile> response) {
                // The user may have left this screen, and its activity, before the reply.
                if (getActivity() == null) return;
                if (response.body() != null) {
                    WorkmateProfile workmateProfile = response.body();
                    // The status_code inside the body, not the HTTP status, decides whether the
                    // views are filled.
                    if (workmateProfile.getStatus_code() == 200) {
                        WorkmateProfile.User user = workmateProfile.getUser();
                        if (user != null) {
                            // Paid users have the pay button hidden; unpaid users see it.
                            if (workmateProfile.getUser().isPaid()) {
                                btnPay.setVisibility(View.GONE);

                            } else {
                                btnPay.setVisibility(View.VISIBLE);

                            }
                            tvPhone.setText(user.getPhone_no());
                            tvName.setText(user.getName());
                            tvEmail.setText(user.getEmail());
                            // Glide loads the photo URL into the circular image and ties the load
                            // to mActivity's lifecycle.
                            Glide.with(mActivity).load(user.getProfile().getPhoto()).into(cvProfileImage);
                            tvCurrentLocation.setText(user.getProfile().getCurrent_location());
                            tvDesignation.setText(user.getProfile().getDesignation());
                            tvPreferredLocation.setText(user.getProfile().getPreferred_location());
                            tvOrganization.setText(user.getProfile().getOrganization());
                            tvSpecialization.setText(user.getProfile().getSpecialization());
                        }
                    }
                } else {
                    // A reply without a body is treated as an error and its error body is parsed.
                    JsonObject error = ErrorUtils.parseError(response);
                    if (error.has("status_code")) {
                        JsonElement statusCode = error.get("status_code");
                        String val = String.valueOf(statusCode);
                        // String.valueOf gives JSON text, so only a numeric 404 shows the message;
                        // any other code ends silently.
                        if (val.contentEquals("404")) {
                            Toast.makeText(getActivity(), "" + error.get("message"), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<WorkmateProfile> call, Throwable t) {
                // Same detached-fragment guard as in onResponse; otherwise it shows a fixed
                // "error" Toast.
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), "error", Toast.LENGTH_SHORT).show();

            }
        });
    }
}
