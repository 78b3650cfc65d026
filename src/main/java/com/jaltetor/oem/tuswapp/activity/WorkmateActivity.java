/*
 * Shows another user's profile, fetched by id, and offers a pay button while that profile is not
 * marked paid. onCreate reads the ID extra and the stored TOKEN, starts the profile request when a
 * network is active, and binds the views; the callback then fills the text fields and loads the
 * photo with Glide. Tapping pay opens PayingActivity with the same id and closes this screen.
 */
package com.jaltetor.oem.tuswapp.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jaltetor.oem.tuswapp.R;
import com.jaltetor.oem.tuswapp.model.WorkmateProfile;
import com.jaltetor.oem.tuswapp.remote.ApiInterface;
import com.jaltetor.oem.tuswapp.remote.ApiService;
import com.jaltetor.oem.tuswapp.remote.ErrorUtils;
import com.jaltetor.oem.tuswapp.shared.DataProccessor;

import de.hdodenhof.circleimageview.CircleImageView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WorkmateActivity extends AppCompatActivity {
    private Button btnPay;
    private int id;
    private ApiInterface apiInterface;
    private DataProccessor dataProccessor;
    private String token;
    private TextView tvName, tvEmail, tvPhone, tvOrganization, tvPreferredLocation, tvCurrentLocation, tvDesignation, tvSpecialization;
    private CircleImageView cvProfileImage;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workmate);
        // Defaults to 0 when the ID extra is absent; the request is still sent with that id.
        this.id = getIntent().getIntExtra("ID", 0);
        this.dataProccessor = new DataProccessor(WorkmateActivity.this);
        this.token = DataProccessor.getToken("TOKEN");
        // The request starts before initViews; this works because Retrofit delivers the callback
        // on the main thread after onCreate returns, by which time the views are bound.
        if (isNetworkConnected()) {
            getWorkmateDetails();
        } else {
            Toast.makeText(WorkmateActivity.this, "Check Internet Connection", Toast.LENGTH_SHORT).show();
        }
        initViews();

    }

    private void initViews() {
        btnPay = findViewById(R.id.btn_pay);
        cvProfileImage = findViewById(R.id.iv_circle_image);
        tvName = findViewById(R.id.tv_name);
        tvEmail = findViewById(R.id.tv_email);
        tvPhone = findViewById(R.id.tv_phone);
        tvOrganization = findViewById(R.id.tv_orgg);
        tvPreferredLocation = findViewById(R.id.tv_preferred_location);
        tvCurrentLocation = findViewById(R.id.tv_current_location);
        tvDesignation = findViewById(R.id.tv_des);
        tvSpecialization = findViewById(R.id.tv_spec);

    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        return cm.getActiveNetworkInfo() != null;
    }

    public void onPayClick(View view) {
        Intent intent = new Intent(this, PayingActivity.class);
        // The same id the profile was fetched with, so the payment screen gets this workmate.
        intent.putExtra("ID", id);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Finishes directly instead of calling the default back handling.
        finish();
    }

    private void getWorkmateDetails() {
        apiInterface = ApiService.getClient().create(ApiInterface.class);
        Call<WorkmateProfile> call = apiInterface.getWorkMateProfile(token, id);
        call.enqueue(new Callback<WorkmateProfile>() {
            @Override
            public void onResponse(Call<WorkmateProfile> call, Response<WorkmateProfile> response) {
                JsonElement statusCode;
                if (!(response.body() == null)) {
                    WorkmateProfile workmateProfile = response.body();
                    // Fields are filled only for status_code 200 with a user present; any other
                    // code leaves the screen unfilled with no message.
                    if (workmateProfile.getStatus_code() == 200) {
                        WorkmateProfile.User user = workmateProfile.getUser();
                        if (user != null) {
                            // Visibility is set both ways, so the button's state in the layout
                            // does not decide what shows.
                            if (workmateProfile.getUser().isPaid()) {
                                btnPay.setVisibility(View.GONE);
                            } else {
                                btnPay.setVisibility(View.VISIBLE);

                            }
                            tvPhone.setText(user.getPhone_no());
                            tvName.setText(user.getName());
                            tvEmail.setText(user.getEmail());
                            // Expects getProfile() to be non-null; Glide loads the photo
                            // asynchronously into the circular view.
                            Glide.with(WorkmateActivity.this).load(user.getProfile().getPhoto()).into(cvProfileImage);
                            tvCurrentLocation.setText(user.getProfile().getCurrent_location());
                            tvDesignation.setText(user.getProfile().getDesignation());
                            tvPreferredLocation.setText(user.getProfile().getPreferred_location());
                            tvOrganization.setText(user.getProfile().getOrganization());
                            tvSpecialization.setText(user.getProfile().getSpecialization());


                        }

                    }


                } else {

                    // A null body covers error responses; parseError reads the error body, and
                    // only a numeric 404 status_code toasts its message, quotes included.
                    JsonObject jsonObject = ErrorUtils.parseError(response);
                    if (jsonObject.has("status_code")) {
                        statusCode = jsonObject.get("status_code");
                        if (String.valueOf(statusCode).contentEquals("404")) {
                            Toast.makeText(WorkmateActivity.this, "" + jsonObject.get("message"), Toast.LENGTH_SHORT).show();

                        }
                    }
                }

            }


            @Override
            public void onFailure(Call<WorkmateProfile> call, Throwable t) {
                Toast.makeText(WorkmateActivity.this, "error", Toast.LENGTH_SHORT).show();

            }
        });
    }

    public void onCloseClick(View view) {
        finish();
    }
}
