/*
 * Collects a code typed one digit per field into four fields, moving focus forward as each field
 * is filled. A tap on the send handler joins the digits and posts them with the phone number from
 * the launching intent. A 200 status_code stores the returned token under "TOKEN" and opens
 * VerifyActivity, while a 403 shows the server's message. The resend handler asks the server to
 * create a new code for the USER_ID extra and empties the fields on success. Both handlers share
 * the checkStatus flag, so one request runs at a time until a callback clears it, and a progress
 * dialog covers the screen while a request is pending.
 */
package com.jaltetor.oem.tuswapp.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.jaltetor.oem.tuswapp.R;
import com.jaltetor.oem.tuswapp.remote.ApiInterface;
import com.jaltetor.oem.tuswapp.remote.ApiService;
import com.jaltetor.oem.tuswapp.shared.DataProccessor;

import retrofit2.Call;
import retrofit2.Response;

public class OtpSendActivity extends AppCompatActivity {
    private EditText etOtpValueOne, etOtpValueTwo, etOtpValueThree, etOtpValueFour;
    /**
     * phone comes from the "PHONE" extra and is sent unchanged as the first argument of the verify
     * request.
     */
    private String phone, value1, value2, value3, value4, otpValue;
    private DataProccessor dataProccessor;
    /**
     * stringBuilder holds the joined code; sendotp must fill it before sendOtpToserver reads it.
     */
    private StringBuilder stringBuilder,stringBuilder2;
    private ApiInterface apiInterface;
    private ProgressDialog progressDialog;
    /**
     * Guard shared by sendotp and resendCode: true while a request is in flight, so a second tap
     * on either handler is ignored.
     */
    private boolean checkStatus = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_send);
        phone = getIntent().getStringExtra("PHONE");
         stringBuilder2 = new StringBuilder(100);
        stringBuilder2.append("91");
        stringBuilder2.append(phone);
        dataProccessor = new DataProccessor(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.getWindow().setGravity(Gravity.CENTER);
        initViews();
    }

    private void initViews() {
        etOtpValueOne = findViewById(R.id.et_first_otp_value);
        etOtpValueTwo = findViewById(R.id.et_second_otp_value);
        etOtpValueThree = findViewById(R.id.et_third_otp_value);
        etOtpValueFour = findViewById(R.id.et_fourth_otp_value);
        // first otp value
        etOtpValueOne.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The field's own text is read rather than s. Focus advances only when the length
                // is exactly one, so clearing a field never moves focus back.
                if (etOtpValueOne.getText().toString().length() == 1) {
                    etOtpValueTwo.requestFocus();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // second otp value
        etOtpValueTwo.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (etOtpValueTwo.getText().toString().length() == 1) {
                    etOtpValueThree.requestFocus();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // third otp value
        etOtpValueThree.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The fourth field has no watcher, so focus stays there after the last digit.
                if (etOtpValueThree.getText().toString().length() == 1) {
                    etOtpValueFour.requestFocus();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * The View parameter matches the click-handler signature.
     */
    public void sendotp(View view) {
        value1 = etOtpValueOne.getText().toString();
        value2 = etOtpValueTwo.getText().toString();
        value3 = etOtpValueThree.getText().toString();
        value4 = etOtpValueFour.getText().toString();
        // Fields are joined as typed with no length check, so a blank one shortens the code: 4, 7,
        // blank, 2 gives "472".
        stringBuilder = new StringBuilder(100);
        stringBuilder.append(value1);
        stringBuilder.append(value2);
        stringBuilder.append(value3);
        stringBuilder.append(value4);
        Toast.makeText(this, "" + stringBuilder, Toast.LENGTH_SHORT).show();
        // The flag is set before the connectivity check, so while it is set further taps do
        // nothing until a callback clears it, or at once when there is no network.
        if (!checkStatus) {
            checkStatus=true;
            if (isNetworkConnected()) {
                sendOtpToserver();
            } else {
                checkStatus=false;
                Toast.makeText(OtpSendActivity.this, "Check The Internet Connection", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * True when the system reports an active network. It does not test whether the server can be
     * reached.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }

    private void sendOtpToserver() {
        // The dialog cannot be dismissed by a touch outside it, so it stays up until a callback
        // dismisses it.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        apiInterface = ApiService.getClient().create(ApiInterface.class);
        // Sends the phone, the constant 1 and the joined code as built in sendotp.
        Call<JsonObject> call = apiInterface.SendOtpToServer(phone, 1, String.valueOf(stringBuilder));
        call.enqueue(new retrofit2.Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.body() != null || response != null) {
                    checkStatus=false;
                    // Retrofit fills errorBody for a non-2xx reply, so any such reply is reported
                    // as an invalid code without reading its content.
                    if (response.errorBody() != null && response.errorBody().source() != null) {
                        checkStatus=false;
                        progressDialog.dismiss();
                        Toast.makeText(OtpSendActivity.this, "Invalid OTP ", Toast.LENGTH_LONG).show();
                    } else {
                        checkStatus=false;
                        JsonObject jsonObject = response.body();
                        progressDialog.dismiss();
                        if (jsonObject.has("status_code")) {
                            // String.valueOf gives the element's JSON text, so a numeric 200
                            // becomes "200" and matches, while a JSON string "200" becomes
                            // "\"200\"" and does not.
                            String code = String.valueOf(jsonObject.get("status_code"));
                            if (code.contentEquals("200")) {
                                String message = String.valueOf(jsonObject.get("message"));
                                Toast.makeText(OtpSendActivity.this, "" + message, Toast.LENGTH_LONG).show();
                                // A JSON string's text includes its quotes, so they are stripped
                                // before saving: "\"abc\"" is stored as abc.
                                String token = String.valueOf(jsonObject.get("token")).replace("\"", "");
                                dataProccessor.setToken("TOKEN", token);

                                Intent intent = new Intent(OtpSendActivity.this, VerifyActivity.class);
                                startActivity(intent);
                                // Finishing removes this screen, so back from VerifyActivity does
                                // not return here.
                                finish();

                            }
                            else if(code.contentEquals("403")){
                                checkStatus=false;
                                String message = String.valueOf(jsonObject.get("message"));
                                Toast.makeText(OtpSendActivity.this,""+message,Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                checkStatus=false;
                progressDialog.dismiss();
                Toast.makeText(OtpSendActivity.this, "erroir", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Asks the server to issue a new code rather than checking one. The client is created only if
     * sendOtpToserver has not already built it.
     */
    private void sendOtp() {
        progressDialog.show();
        progressDialog.setCanceledOnTouchOutside(false);
        if (apiInterface == null) {
            apiInterface = ApiService.getClient().create(ApiInterface.class);
        }
        // USER_ID defaults to 0 when the launching intent lacks it.
        Call<JsonObject> call = apiInterface.CreateOtp(getIntent().getIntExtra("USER_ID", 0), 1);
        call.enqueue(new retrofit2.Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.body() != null) {
                    checkStatus=false;
                    progressDialog.dismiss();
                    JsonObject jsonObject = response.body();
                    if (jsonObject.has("status_code")) {
                        String code = String.valueOf(jsonObject.get("status_code"));
                        if (code.contentEquals("200")) {
                            // clear the entered digits after a new code was sent
                            etOtpValueOne.setText("");
                            etOtpValueTwo.setText("");
                            etOtpValueThree.setText("");
                            etOtpValueFour.setText("");

                            Toast.makeText(OtpSendActivity.this,"“OTP Sent",Toast.LENGTH_LONG).show();
                        }
                        else if(code.contentEquals("403")){
                            checkStatus=false;
                            String message = String.valueOf(jsonObject.get("message"));
                            Toast.makeText(OtpSendActivity.this,""+message,Toast.LENGTH_LONG).show();
                        }
                    }
                }
                // Checked separately from the body, so an error reply only clears the guard and
                // dismisses the dialog, with no message shown.
                if (response.errorBody() != null && response.errorBody().source() != null) {
                    checkStatus=false;
                    progressDialog.dismiss();

                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                checkStatus=false;
                progressDialog.dismiss();
                Toast.makeText(OtpSendActivity.this, "Failure", Toast.LENGTH_SHORT).show();

            }
        });

    }


    /**
     * Uses the same guard pattern as sendotp: the flag is set first and reset at once when there
     * is no network.
     */
    public void resendCode(View view) {
        if (!checkStatus) {
            checkStatus=true;
            if (isNetworkConnected()) {
                sendOtp();
            } else {
                checkStatus=false;
                Toast.makeText(OtpSendActivity.this, "Check The Internet Connection", Toast.LENGTH_SHORT).show();
            }
        }
        }
    }
