/*
 * Profile screen that loads the user's details from the server and lets the user switch a swap
 * setting on or off. onAttach reads the token, builds the API client and, if a network is
 * available, starts getProfile; the reply fills the text views and photo found in initViews and
 * hides the progress bar. Flipping the switch calls onSwapClick with 1 or 0, which posts
 * swapFunction and shows the server's message. Logout and back are passed on to ContainerActivity.
 * The network callbacks write to views that initViews assigns, so they depend on onCreateView
 * having run before a reply arrives.
 */
package com.jaltetor.oem.tuswapp.fragment;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.suke.widget.SwitchButton;
import com.jaltetor.oem.tuswapp.R;
import com.jaltetor.oem.tuswapp.activity.ContainerActivity;
import com.jaltetor.oem.tuswapp.model.ProfileViewModel;
import com.jaltetor.oem.tuswapp.remote.ApiInterface;
import com.jaltetor.oem.tuswapp.remote.ApiService;
import com.jaltetor.oem.tuswapp.shared.DataProccessor;

import de.hdodenhof.circleimageview.CircleImageView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String token;


    private ApiInterface apiInterface;
    /**
     * Activity captured in onAttach; getProfile passes it to Glide to load the photo.
     */
    private Activity mActivity;

    private String mParam1;
    private String mParam2;
    private TextView tvCurrentLocation,tvOrg,tv_logout;
    private TextView tvpreferredLocation;
    private TextView tvName,tvPhone,tvEMail;
    private TextView tvspecilization;
    private TextView tvDesignation,tvSwap;
    private ImageView ivBack;
    private DataProccessor dataProccessor;
    private SwitchButton switchButton;
    private CircleImageView circleImageView;
    private ProgressBar progressBar;
    private FrameLayout frameLayout;


    public ProfileFragment() {
        // Required empty public constructor
    }

    public static ProfileFragment newInstance(String param1) {
        ProfileFragment fragment = new ProfileFragment();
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

        final View view=inflater.inflate(R.layout.fragment_profile, container, false);
        initViews(view);
        tvSwap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


        return view;
    }

    private void initViews(final View view) {
        ivBack=view.findViewById(R.id.iv_back_profile);
        tv_logout=view.findViewById(R.id.tv_log_out);
        frameLayout = view.findViewById(R.id.frame);
        // Disables every direct child of the frame; setEnabled does not reach grandchildren, so
        // only the first level stops responding to input.
        for (int i = 0; i < frameLayout.getChildCount(); i++) {
            View child = frameLayout.getChildAt(i);
            child.setEnabled(false);
        }


        circleImageView=view.findViewById(R.id.iv_circle_images);
        progressBar=view.findViewById(R.id.progressBar);
        // The bar stays visible from view creation until a profile reply or a failure hides it.
        progressBar.setVisibility(View.VISIBLE);
        tvSwap=view.findViewById(R.id.tv_swap);
        tvDesignation=view.findViewById(R.id.tv_des);
        tvCurrentLocation=view.findViewById(R.id.tv_current_location);
        tvpreferredLocation=view.findViewById(R.id.tv_preferred_location);
        tvOrg=view.findViewById(R.id.tv_org);
        tvspecilization=view.findViewById(R.id.tv_spec);
        tvName=view.findViewById(R.id.tv_name);
        tvEMail=view.findViewById(R.id.tv_email);
        tvPhone=view.findViewById(R.id.tv_phone);
        switchButton = view.findViewById(R.id.switch_button);

        tv_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((ContainerActivity) getActivity()).clearAll();
            }
        });
        // toggle runs before the listener is registered, so this first flip sends no swap request
        // and the switch starts in the opposite state from its layout default.
        switchButton.toggle();

        switchButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // Checked sends 1 and unchecked sends 0 to the server.
                if(isChecked){
                    onSwapClick(1);
                }else{
                    onSwapClick(0);
                }

            }
        });

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((ContainerActivity) getActivity()).onBackPressed();
            }
        });

    }
    private boolean isNetworkConnected() {
        ConnectivityManager cm =
                (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        return cm.getActiveNetworkInfo() != null;
    }
    private void onSwapClick(int enable) {

        // When offline, only a toast is shown and no request is sent; the switch keeps its new
        // position.
        if(isNetworkConnected()){
            progressBar.setVisibility(View.VISIBLE);
            Call<JsonObject> call = apiInterface.swapFunction(token,enable);
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    if(response.body()!=null){
                        JsonObject jsonObject = response.body();
                        // status_code is turned into JSON text, so the number 200 becomes the
                        // string "200" used in the comparison below.
                        String code = String.valueOf(jsonObject.get("status_code"));

                        // The bar is hidden on this path only when the body reports 200.
                        if(code.contentEquals("200")){

                            progressBar.setVisibility(View.GONE);
                            String message = String.valueOf(jsonObject.get("message"));
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                        }
                    }

                    // A non-success reply hides the bar and shows a generic toast, without the
                    // server's own message.
                    if(response.errorBody()!=null) {
                        if (response.errorBody().source() != null){
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(getActivity(), "Error found", Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // A network failure only hides the bar; no toast is shown.
                    progressBar.setVisibility(View.GONE);
                }
            });


        }else {
            Toast.makeText(getActivity(), "Check Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onAttach(Context context) {
        dataProccessor = new DataProccessor(getActivity());
        mActivity=getActivity();
        token = DataProccessor.getToken("TOKEN");
        apiInterface= ApiService.getClient().create(ApiInterface.class);
        // The profile request starts at attach time, before onCreateView has built the views it
        // fills.
        if(isNetworkConnected()){
            getProfile();
        }else{
            Toast.makeText(getActivity(), "Check Internet Connection", Toast.LENGTH_SHORT).show();
        }


        // super.onAttach is called only after the setup and the request above.
        super.onAttach(context);
    }



    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void getProfile() {
        final Call<ProfileViewModel> call=apiInterface.getProfile(token);

        call.enqueue(new Callback<ProfileViewModel>() {
            @Override
            public void onResponse(Call<ProfileViewModel> call, Response<ProfileViewModel> response) {

                // An error reply only hides the bar; nothing is shown to the user.
                if(response.errorBody()!=null) {
                    if (response.errorBody().source() != null){
                        progressBar.setVisibility(View.GONE);


                    }
                }
                if(response.body()!=null){
                    ProfileViewModel profileViewModel=response.body();

                    // The code tested here is the status_code field of the JSON body, not the HTTP
                    // status.
                    if(profileViewModel.getStatus_code()==200){
                        ProfileViewModel.User user=response.body().getUser();
                        tvName.setText(user.getName());
                        tvEMail.setText(user.getEmail());
                        tvPhone.setText(user.getPhone_no());
                        progressBar.setVisibility(View.GONE);

                        // The profile section is optional; when it is null, only the name, email
                        // and phone are filled in.
                        if(user.getProfile()!=null){
                            ProfileViewModel.Profile profile = user.getProfile();

                            tvpreferredLocation.setText(profile.getPreferred_location());

                            tvCurrentLocation.setText(profile.getCurrent_location());
                            tvDesignation.setText(profile.getDesignation());
                            tvOrg.setText(profile.getOrganization());
                            // Glide is tied to the activity captured in onAttach rather than to
                            // this fragment.
                            Glide.with(mActivity).load(profile.getPhoto()).into(circleImageView);
                            tvspecilization.setText(profile.getSpecialization());


                        }
                    }



                }

            }

            @Override
            public void onFailure(Call<ProfileViewModel> call, Throwable t) {
                // A network failure hides the bar and shows a short error toast.
                progressBar.setVisibility(View.GONE);

                Toast.makeText(getActivity(), "error", Toast.LENGTH_SHORT).show();

            }
        });


    }
}
