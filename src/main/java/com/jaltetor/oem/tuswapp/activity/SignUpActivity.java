/*
 * Collects a name, email, phone number and two password fields and registers the user through a
 * Retrofit call, then opens the OTP screen with the phone number and the user id the server
 * returns. onCreate reads extras from the starting intent. A non-null TYPE extra switches the form
 * to social mode: the email field is filled and locked, and submit hands over to sendDataToServer,
 * which calls createUserSocial with the extras' ID and TOKEN instead of createUser. The
 * checkStatus flag is set when submit starts and cleared when a request is answered, fails or is
 * refused locally, so taps while a request is pending are ignored. Server validation errors are
 * shown as one toast per field found under errors.
 */
package com.jaltetor.oem.tuswapp.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jaltetor.oem.tuswapp.R;
import com.jaltetor.oem.tuswapp.remote.ApiInterface;
import com.jaltetor.oem.tuswapp.remote.ApiService;
import com.jaltetor.oem.tuswapp.remote.ErrorUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignUpActivity extends AppCompatActivity {

    private EditText etName, etEmail, etPassword, etConfirmPassword, etPhone;
    /**
     * submit copies password and conforimPassword from the fields before each request;
     * sendDataToServer reads these copies without reading the fields again, so it relies on submit
     * having just run.
     */
    private String name, email, password, conforimPassword, phone;
    private ProgressDialog dialog;
    /**
     * True from the first tap until the request is answered, fails or is refused locally, so a
     * second tap in between does nothing.
     */
    private boolean checkStatus = false;// prevent to send multiple click
    private ApiInterface apiInterface;
    StringBuilder stringBuilder;
    /**
     * Filled from the starting intent's extras in onCreate; type being non-null selects the social
     * path, and ID and token go to createUserSocial.
     */
    private String ID, socialname, token, socialemail, type;
    private ImageView ivBack;
    private TextView tvSignUp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        Intent intent = getIntent();
        stringBuilder = new StringBuilder(100);
        stringBuilder.append("91");
        // initViews has to run first because the branch below writes to etEmail and tvSignUp.
        initViews();
        // Requires the starting intent to carry an extras bundle; otherwise getExtras() returns
        // null and this line throws.
        ID = intent.getExtras().getString("ID");
        token = intent.getExtras().getString("TOKEN");
        socialemail = intent.getExtras().getString("EMAIL");
        socialname = intent.getExtras().getString("NAME");
        type = intent.getExtras().getString("TYPE");
        // A TYPE extra marks a social sign-up: the email shown comes from the extras and cannot be
        // edited, and submit routes to sendDataToServer.
        if (type != null) {
            etEmail.setText(socialemail);
            tvSignUp.setText(getString(R.string.fill_details));
            etEmail.setEnabled(false);
        } else {
            etEmail.setEnabled(true);
            tvSignUp.setText(getString(R.string.sign_up));
        }

    }

    /**
     * Social-path version of submit's request: reads name, email and phone from the form and calls
     * createUserSocial with them, the stored passwords, and type, ID and token from the extras.
     * The email sent is whatever etEmail holds, which onCreate set from the EMAIL extra. Every
     * path dismisses the dialog and clears checkStatus, either here or in a callback.
     */
    private void sendDataToServer(String socialemail, String socialname) {
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        apiInterface = ApiService.getClient().create(ApiInterface.class);
        final String names = etName.getText().toString();
        final String emails = etEmail.getText().toString();
        String phones = etPhone.getText().toString();
        // Every plus sign is removed, so "+15550100" is sent and passed on as "15550100".
        if (phones != null && phones.contains("+")) {
            phones = phones.replace("+", "");
        }
        {
            if (isNetworkConnected()) {
                // contentEquals compares the exact text, so a trailing space in one field makes
                // the passwords differ and no request is sent.
                if (password.contentEquals(conforimPassword)) {
                    Call<JsonObject> call = apiInterface.createUserSocial(names, emails, phones, password, conforimPassword, type, ID, token);
                    // The anonymous callback can capture only effectively final locals, and phones
                    // is reassigned above, hence this copy.
                    final String finalPhones = phones;
                    call.enqueue(new Callback<JsonObject>() {
                        @Override
                        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                            JsonElement phone, password, re_enterPassword, email;

                            // An error body means a non-2xx reply; its errors object is read as a
                            // map from field names such as email or phone_no to JSON arrays of
                            // messages.
                            if (!(response.errorBody() == null || response.errorBody().source() == null)) {
                                checkStatus = false;
                                dialog.dismiss();
                                JsonObject jsonObjectError = ErrorUtils.parseError(response);
                                if (jsonObjectError.has("errors")) {
                                    dialog.dismiss();
                                    JsonElement jsonElement = jsonObjectError.get("errors");
                                    if (((JsonObject) jsonElement).has("email")) {
                                        email = ((JsonObject) jsonElement).get("email");
                                        // Stripping brackets from the array's JSON text turns
                                        // ["taken"] into "taken" with the quotes kept; an array of
                                        // several messages stays comma-separated in one toast.
                                        Toast.makeText(SignUpActivity.this, "" + email.toString().replace("[", "").replace("]", ""), Toast.LENGTH_LONG).show();

                                    }
                                    if (((JsonObject) jsonElement).has("phone_no")) {
                                        phone = ((JsonObject) jsonElement).get("phone_no");
                                        Toast.makeText(SignUpActivity.this, "" + phone.toString().replace("[", "").replace("]", ""), Toast.LENGTH_LONG).show();
                                    }
                                    if (((JsonObject) jsonElement).has("password")) {
                                        password = ((JsonObject) jsonElement).get("password");
                                        Toast.makeText(SignUpActivity.this, "" + password.toString().replace("[", "").replace("]", ""), Toast.LENGTH_LONG).show();
                                    }
                                    if (((JsonObject) jsonElement).has("re_enter_password")) {
                                        re_enterPassword = ((JsonObject) jsonElement).get("re_enter_password");
                                        Toast.makeText(SignUpActivity.this, "" + re_enterPassword.toString().replace("[", "").replace("]", ""), Toast.LENGTH_LONG).show();
                                    }
                                }
                            } else if (response.body() != null || response != null) {
                                checkStatus = false;
                                dialog.dismiss();
                                JsonObject jsonObject = response.body();
                                // String.valueOf gives the element's JSON text, so only a numeric
                                // 200 matches; a string "200" renders with quotes and does not,
                                // and a missing key gives "null".
                                if (String.valueOf(jsonObject.get("status_code")).contentEquals("200")) {
                                    Intent intent = new Intent(SignUpActivity.this, OtpSendActivity.class);
                                    // OtpSendActivity gets the plus-stripped number under PHONE,
                                    // and the new user's id, for resending the code, under USER_ID.
                                    // finish() keeps back from returning to this form.
                                    intent.putExtra("PHONE", finalPhones);
                                    // Expects the success body to hold a data object with an
                                    // integer user_id; if it does not, this line throws inside the
                                    // callback.
                                    intent.putExtra("USER_ID", jsonObject.getAsJsonObject("data").get("user_id").getAsInt());

                                    startActivity(intent);
                                    finish();

                                }
                            }

                        }


                        @Override
                        public void onFailure(Call<JsonObject> call, Throwable t) {
                            // Network and parsing failures land here; clearing the flag lets the
                            // user tap submit again.
                            dialog.dismiss();
                            checkStatus = false;
                            Toast.makeText(getApplicationContext(), "error", Toast.LENGTH_LONG).show();

                        }
                    });
                } else {
                    checkStatus = false;
                    dialog.dismiss();
                    Toast.makeText(SignUpActivity.this, "Password should match", Toast.LENGTH_SHORT).show();

                }

            } else {
                checkStatus = false;
                dialog.dismiss();
                Toast.makeText(SignUpActivity.this, "Check The Internet Connection", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Binds the views and creates the progress dialog that both request paths show and dismiss.
     * The text copied here comes from the freshly inflated layout; submit and sendDataToServer
     * read the fields again at request time.
     */
    private void initViews() {
        tvSignUp = findViewById(R.id.tv_sign);
        ivBack = findViewById(R.id.iv_back_signUp);
        dialog = new ProgressDialog(this);
        etName = findViewById(R.id.et_name);
        etEmail = findViewById(R.id.et_email);
        etPassword = findViewById(R.id.et_pass);
        etConfirmPassword = findViewById(R.id.et_conforimpass);
        etPhone = findViewById(R.id.et_phone);
        name = etName.getText().toString();
        email = etEmail.getText().toString();
        phone = etPhone.getText().toString();
        password = etPassword.getText().toString();
        conforimPassword = etConfirmPassword.getText().toString();
        // The back arrow starts the login screen without finishing this one, so this form stays
        // beneath it in the task.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SignUpActivity.this, LoginAcitivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Starts the login screen, then lets the default back handling finish this activity, so
        // back lands on login.
        Intent intent = new Intent(this, LoginAcitivity.class);
        startActivity(intent);
        super.onBackPressed();
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // Any active network counts as connected; whether the server can be reached is not
        // checked.
        return cm.getActiveNetworkInfo() != null;
    }

    public boolean isValidEmail(CharSequence target) {
        // Empty or null input returns false before the platform email pattern is tried.
        return !TextUtils.isEmpty(target) && android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    public boolean isValidPhone(CharSequence target) {
        // Same shape as isValidEmail, using the platform phone pattern.
        return !TextUtils.isEmpty(target) && Patterns.PHONE.matcher(target).matches();
    }

    /**
     * Takes a View, as a click handler does. Reads the form, removes plus signs from the phone,
     * and on the plain path checks connectivity and matching passwords before calling createUser;
     * with a TYPE extra it hands over to sendDataToServer. A success opens OtpSendActivity with
     * the same PHONE and USER_ID extras as the social path and finishes this form.
     */
    public void submit(View view) {
        if (!checkStatus) {
            checkStatus = true;
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            final String names = etName.getText().toString();
            final String emails = etEmail.getText().toString();
            String phones = etPhone.getText().toString();
            // Refreshes the stored passwords so both this path and sendDataToServer use what the
            // user typed.
            password = etPassword.getText().toString();
            conforimPassword = etConfirmPassword.getText().toString();
            apiInterface = ApiService.getClient().create(ApiInterface.class);
            if (phones != null && phones.contains("+")) {
                phones = phones.replace("+", "");
            }
            // No TYPE extra means a plain email sign-up.
            if (type == null) {
                if (isNetworkConnected()) {
                    if (password.contentEquals(conforimPassword)) {
                        // Both password fields are sent, so the server can run its own
                        // re_enter_password check, whose messages are toasted below.
                        Call<JsonObject> call = apiInterface.createUser(names, emails, phones, password, conforimPassword);
                        final String finalPhones1 = phones;
                        call.enqueue(new Callback<JsonObject>() {
                            @Override
                            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                                JsonElement phone, password, re_enterPassword, email;

                                // Same handling as in sendDataToServer: one long toast per field
                                // listed under errors.
                                if (!(response.errorBody() == null || response.errorBody().source() == null)) {
                                    checkStatus = false;
                                    dialog.dismiss();
                                    JsonObject jsonObjectError = ErrorUtils.parseError(response);
                                    if (jsonObjectError.has("errors")) {
                                        dialog.dismiss();
                                        JsonElement jsonElement = jsonObjectError.get("errors");
                                        if (((JsonObject) jsonElement).has("email")) {
                                            email = ((JsonObject) jsonElement).get("email");
                                            Toast.makeText(SignUpActivity.this, "" + email.toString().replace("[", "").replace("]", ""), Toast.LENGTH_LONG).show();

                                        }
                                        if (((JsonObject) jsonElement).has("phone_no")) {
                                            phone = ((JsonObject) jsonElement).get("phone_no");
                                            Toast.makeText(SignUpActivity.this, "" + phone.toString().replace("[", "").replace("]", ""), Toast.LENGTH_LONG).show();
                                        }
                                        if (((JsonObject) jsonElement).has("password")) {
                                            password = ((JsonObject) jsonElement).get("password");
                                            Toast.makeText(SignUpActivity.this, "" + password.toString().replace("[", "").replace("]", ""), Toast.LENGTH_LONG).show();
                                        }
                                        if (((JsonObject) jsonElement).has("re_enter_password")) {
                                            re_enterPassword = ((JsonObject) jsonElement).get("re_enter_password");
                                            Toast.makeText(SignUpActivity.this, "" + re_enterPassword.toString().replace("[", "").replace("]", ""), Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } else if (response.body() != null || response != null) {
                                    checkStatus = false;
                                    dialog.dismiss();
                                    JsonObject jsonObject = response.body();
                                    if (String.valueOf(jsonObject.get("status_code")).contentEquals("200")) {
                                        Intent intent = new Intent(SignUpActivity.this, OtpSendActivity.class);
                                        intent.putExtra("PHONE", finalPhones1);
                                        intent.putExtra("USER_ID", jsonObject.getAsJsonObject("data").get("user_id").getAsInt());

                                        startActivity(intent);
                                        finish();

                                    }
                                }

                            }


                            @Override
                            public void onFailure(Call<JsonObject> call, Throwable t) {
                                dialog.dismiss();
                                checkStatus = false;
                                Toast.makeText(getApplicationContext(), "error", Toast.LENGTH_LONG).show();

                            }
                        });
                    } else {
                        checkStatus = false;
                        dialog.dismiss();
                        Toast.makeText(SignUpActivity.this, "Password should match", Toast.LENGTH_SHORT).show();

                    }

                } else {
                    checkStatus = false;
                    dialog.dismiss();
                    Toast.makeText(SignUpActivity.this, "Check The Internet Connection", Toast.LENGTH_SHORT).show();
                }
            } else {
                // The dialog is already showing and checkStatus is already true here.
                // sendDataToServer shows the dialog again and resets the flag on every path.
                sendDataToServer(socialemail, socialname);
            }
        }
    }

    /**
     * Uses the apiInterface field, which is assigned only in submit or sendDataToServer, so one of
     * them must have run first.
     */
    private void sendOtp() {
        // Passes the literal arguments 26 and 1, not values taken from the form.
        final Call<JsonObject> call = apiInterface.CreateOtp(26, 1);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                if (!(response.body() == null)) {
                    JsonObject jsonObject = response.body();

                    // Only status_code 200 opens the OTP screen and 403 toasts the server message;
                    // other codes and an empty body do nothing.
                    if (jsonObject.has("status_code")) {
                        String responsecode = String.valueOf(jsonObject.get("status_code"));
                        if (responsecode.contentEquals("200")) {
                            Intent intent = new Intent(SignUpActivity.this, OtpSendActivity.class);
                            intent.putExtra(phone, "PHONE");
                            startActivity(intent);

                        } else if (responsecode.contentEquals("403")) {
                            // String.valueOf keeps the JSON quotes, so the toast shows the message
                            // wrapped in quotes.
                            String message = String.valueOf(jsonObject.get("message"));

                            Toast.makeText(SignUpActivity.this, "" + message, Toast.LENGTH_LONG).show();


                        }


                    }


                }


            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Toast.makeText(SignUpActivity.this, "Failure", Toast.LENGTH_SHORT).show();

            }
        });

    }

    /**
     * Closes the form without opening the login screen, unlike back and the back arrow.
     */
    public void onCloseClick(View view) {
        finish();
    }
}
