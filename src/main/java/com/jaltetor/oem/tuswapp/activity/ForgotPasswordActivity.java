/*
 * Resets a password by phone in two steps on one screen. requestPassword sends the typed phone
 * number. When the reply body has status_code 200, it hides the phone section and shows the OTP
 * and new-password sections. resetPassword then joins four single-digit OTP fields into one code
 * and sends it with the phone number and both password entries. On status 200 with a token, it
 * stores the token under "TOKEN" and opens ContainerActivity as logged in. The phone field links
 * the two steps: requestPassword sets it and resetPassword reads it, so the request must come
 * first. Server errors are read from the error body with ErrorUtils and shown as toasts.
 */
package com.jaltetor.oem.tuswapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jaltetor.oem.tuswapp.R;
import com.jaltetor.oem.tuswapp.model.ResetPassModel;
import com.jaltetor.oem.tuswapp.remote.ApiInterface;
import com.jaltetor.oem.tuswapp.remote.ApiService;
import com.jaltetor.oem.tuswapp.remote.ErrorUtils;
import com.jaltetor.oem.tuswapp.shared.DataProccessor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgotPasswordActivity extends AppCompatActivity {

    private ImageView ivBack;
    private LinearLayout llPass, llPhone, llOtp;
    private EditText etFirstNum, etSecondNum, etThrirdNum, etFourthNum, etPhone;
    private EditText etPassword, etRepassword;
    private Button btnSubmit, btnSubmitPass;
    private ApiInterface apiInterface;
    private String phone;
    private String phoneWithContryCode = null;
    private DataProccessor dataProccessor;
    /**
     * stringBuilder holds the joined OTP digits sent by resetPassword.
     */
    private StringBuilder stringBuilder, stringBuilderphone;
    private String value1, value2, value3, value4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        initViews();
        // Only the phone-entry section is visible at start.
        llPass.setVisibility(View.GONE);
        llOtp.setVisibility(View.GONE);
    }

    private void initViews() {
        // Must run after setContentView so that the findViewById lookups find the layout's views.
        dataProccessor = new DataProccessor(this);
        apiInterface = ApiService.getClient().create(ApiInterface.class);
        ivBack = findViewById(R.id.iv_back_reset);
        llOtp = findViewById(R.id.ll_otp);
        llPass = findViewById(R.id.ll_password);
        llPhone = findViewById(R.id.ll_num);
        etPhone = findViewById(R.id.et_phone);
        etPassword = findViewById(R.id.et_password);
        etRepassword = findViewById(R.id.et_re_password);
        etFirstNum = findViewById(R.id.et_first_otp_value);
        etSecondNum = findViewById(R.id.et_second_otp_value);
        etThrirdNum = findViewById(R.id.et_third_otp_value);
        etFourthNum = findViewById(R.id.et_fourth_otp_value);
        btnSubmit = findViewById(R.id.btn_submits);
        btnSubmitPass = findViewById(R.id.btn_submit_password);

        clickEvents();
    }

    private void clickEvents() {

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the login screen but leaves this activity on the stack, unlike
                // onBackPressed.
                Intent intent = new Intent(ForgotPasswordActivity.this, LoginAcitivity.class);
                startActivity(intent);
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPassword();
            }
        });

        btnSubmitPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPassword();
            }
        });
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, LoginAcitivity.class);
        startActivity(intent);
        // Starts login first, then the default back handling finishes this activity.
        super.onBackPressed();
    }

    private void resetPassword() {

        if (etFirstNum.getText().toString() != null && etSecondNum.getText().toString() != null
                && etThrirdNum.getText().toString() != null && etFourthNum.getText().toString() != null) {
            value1 = etFirstNum.getText().toString();
            value2 = etSecondNum.getText().toString();
            value3 = etThrirdNum.getText().toString();
            value4 = etFourthNum.getText().toString();

            // Digits join in field order; for example "4", "0", "7", "2" becomes "4072".
            stringBuilder = new StringBuilder(100);
            stringBuilder.append(value1);
            stringBuilder.append(value2);
            stringBuilder.append(value3);
            stringBuilder.append(value4);

            // phone is the value sent by the last requestPassword. It stays null if that step
            // never ran.
            Call<ResetPassModel> call = apiInterface.resetPassword(phone, String.valueOf(stringBuilder) ,
                    etPassword.getText().toString(), etRepassword.getText().toString());
            call.enqueue(new Callback<ResetPassModel>() {
                @Override
                public void onResponse(Call<ResetPassModel> call, Response<ResetPassModel> response) {

                    if (response.body() != null) {
                        ResetPassModel resetPassModel = response.body();

                        // Both a 200 status_code and a non-null token are needed; any other
                        // success body does nothing.
                        if (resetPassModel.getStatus_code() == 200) {
                            if (resetPassModel.getToken() != null) {
                                dataProccessor.setToken("TOKEN", resetPassModel.getToken());
                                Intent intent = new Intent(ForgotPasswordActivity.this, ContainerActivity.class);
                                // ContainerActivity reads "Logged in" to open its search screen.
                                intent.putExtra("status", "Logged in");
                                intent.putExtra("1", "fragment");
                                startActivity(intent);
                                Toast.makeText(ForgotPasswordActivity.this, resetPassModel.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    // The body and the error body are checked separately; the error-body path runs
                    // whenever one is present.
                    if (response.errorBody() != null && response.errorBody().source() != null) {
                        JsonObject jsonObjectFail = ErrorUtils.parseError(response);

                        if (jsonObjectFail.has("errors")) {

                            JsonElement errors = jsonObjectFail.get("errors");

                            // Field-specific messages appear only when the errors object also
                            // carries status_code.
                            if (((JsonObject) errors).has("status_code")) {

                                if (((JsonObject) errors).has("code")) {
                                    JsonElement code = ((JsonObject) errors).get("code");
                                    // A JSON array such as ["Wrong code"] prints with brackets,
                                    // and stripping them leaves "Wrong code" with its quotes.
                                    Toast.makeText(ForgotPasswordActivity.this, code.toString().replace("[", "").replace("]", "") + "", Toast.LENGTH_LONG).show();
                                }

                                if (((JsonObject) errors).has("password")) {
                                    JsonElement password = ((JsonObject) errors).get("password");
                                    Toast.makeText(ForgotPasswordActivity.this, password.toString().replace("[", "").replace("]", "") + "", Toast.LENGTH_LONG).show();
                                }

                                if (((JsonObject) errors).has("re_enter_password")) {
                                    JsonElement reEnterPassword = ((JsonObject) errors).get("re_enter_password");
                                    Toast.makeText(ForgotPasswordActivity.this, reEnterPassword.toString().replace("[", "").replace("]", "") + "", Toast.LENGTH_LONG).show();
                                }

                                JsonElement statusCode = ((JsonObject) errors).get("status_code");
                                // String.valueOf gives the JSON text, so a numeric 404 becomes
                                // "404" and matches, but a string "404" becomes "\"404\"" and does
                                // not.
                                String status = String.valueOf(statusCode);
                                if (status.contentEquals("404")) {
                                    Toast.makeText(ForgotPasswordActivity.this, "Profile not found", Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                        // This generic toast follows every error body, after any specific ones.
                        Toast.makeText(ForgotPasswordActivity.this, "Error found", Toast.LENGTH_SHORT).show();

                    }

                }

                @Override
                public void onFailure(Call<ResetPassModel> call, Throwable t) {

                }
            });
        }
    }

    private void requestPassword() {
        stringBuilderphone = new StringBuilder(100);
        stringBuilderphone.append("91");

        if (etPhone.getText().toString() != null) {
            phone = etPhone.getText().toString();
            // Removes every plus sign; for example "+15550100" becomes "15550100".
            if (phone != null && phone.contains("+")){
                phone = phone.replace("+","");
            }

            Call<JsonObject> call = apiInterface.RequestPasswordChange(phone);
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                    if (response.body()!= null){
                        JsonObject jsonObject = response.body();
                        // A numeric 200 prints as "200". A missing field gives "null" and the
                        // sections stay as they are.
                        String stsCode = String.valueOf(jsonObject.get("status_code"));

                        if (stsCode.contentEquals("200")){
                            llPhone.setVisibility(View.GONE);
                            llPass.setVisibility(View.VISIBLE);
                            llOtp.setVisibility(View.VISIBLE);
                            // A JSON string value keeps its quotes here, so the toast shows text
                            // like "Sent" in quotes.
                            String message = String.valueOf(jsonObject.get("message"));
                            Toast.makeText(ForgotPasswordActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    }

                    if (response.errorBody() != null && response.errorBody().source() != null) {
                        JsonObject jsonObjectFail = ErrorUtils.parseError(response);

                        if (jsonObjectFail.has("errors")) {
                            // Any structured error sends the screen back to the phone-entry step.
                            llPhone.setVisibility(View.VISIBLE);
                            llPass.setVisibility(View.GONE);
                            llOtp.setVisibility(View.GONE);

                            JsonElement errors = jsonObjectFail.get("errors");

                            if (((JsonObject) errors).has("status_code")) {
                                JsonElement statusCode = ((JsonObject) errors).get("status_code");
                                String status = String.valueOf(statusCode);
                                if (status.contentEquals("403")) {
                                    // The toast shows the status_code value itself, not a message.
                                    Toast.makeText(ForgotPasswordActivity.this, ((JsonObject) errors).get("status_code") + "", Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(ForgotPasswordActivity.this, ((JsonObject) errors).get("status_code") + "", Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                        Toast.makeText(ForgotPasswordActivity.this, "Error found", Toast.LENGTH_SHORT).show();

                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // A network failure also returns the screen to the phone-entry step.
                    llPhone.setVisibility(View.VISIBLE);
                    llPass.setVisibility(View.GONE);
                    llOtp.setVisibility(View.GONE);
                }
            });
        }
    }
}
