package com.jaltetor.oem.tuswapp.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.jaltetor.oem.tuswapp.R;
import com.jaltetor.oem.tuswapp.model.SigIn;
import com.jaltetor.oem.tuswapp.model.SocialModel;
import com.jaltetor.oem.tuswapp.remote.ApiInterface;
import com.jaltetor.oem.tuswapp.remote.ApiService;
import com.jaltetor.oem.tuswapp.remote.ErrorUtils;
import com.jaltetor.oem.tuswapp.shared.DataProccessor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import signinstandin.SignInStandIn;

/**
 * The launcher: signs in with a user name (email or phone) and password, or with a social
 * account, and leads to sign-up and to the password reset.
 */
public class LoginAcitivity extends AppCompatActivity {

    private EditText etUsername, etPassword;
    private ApiInterface apiInterface;
    private DataProccessor dataProccessor;
    private ProgressDialog dialog;
    /**
     * Set while a sign-in request is in flight, so repeated taps send one request.
     */
    private boolean checkStatus = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        dataProccessor = new DataProccessor(this);
        dialog = new ProgressDialog(this);
        etUsername = findViewById(R.id.et_username);
        etPassword = findViewById(R.id.et_password);
    }

    public void onSignInClick(View view) {
        if (startRequest()) {
            apiInterface.Sigin(etUsername.getText().toString(), etPassword.getText().toString(), 0).enqueue(new Reply<SigIn>() {
                @Override
                void onReply(Response<SigIn> response) {
                    if (response.body() != null && response.body().getStatus_code() == 200) {
                        signedIn(response.body().getApi_token());
                    } else if (response.errorBody() != null) {
                        showError(response);
                    }
                }
            });
        }
    }

    public void onSocialSignInClick(View view) {
        SignInStandIn.signIn(this, new SignInStandIn.Callback() {
            @Override
            public void onSignedIn(SignInStandIn.Account account) {
                socialLogin(account);
            }
        });
    }

    /**
     * A registered account signs in; one that is not opens the social sign-up with its details.
     */
    private void socialLogin(final SignInStandIn.Account account) {
        if (startRequest()) {
            apiInterface.socialLogin(account.type, account.email, account.id, account.token).enqueue(new Reply<SocialModel>() {
                @Override
                void onReply(Response<SocialModel> response) {
                    if (response.body() != null && response.body().getStatus_code() == 200) {
                        signedIn(response.body().getApi_token());
                    } else if (response.code() == 404) {
                        Intent intent = new Intent(LoginAcitivity.this, SignUpActivity.class);
                        intent.putExtra("TYPE", account.type);
                        intent.putExtra("ID", account.id);
                        intent.putExtra("TOKEN", account.token);
                        intent.putExtra("EMAIL", account.email);
                        intent.putExtra("NAME", account.name);
                        startActivity(intent);
                        finish();
                    } else if (response.errorBody() != null) {
                        showError(response);
                    }
                }
            });
        }
    }

    /**
     * Gets a sign-in request ready, with the progress dialog up, unless one is in flight or there
     * is no network.
     */
    private boolean startRequest() {
        if (checkStatus) {
            return false;
        }
        if (!isNetworkConnected()) {
            Toast.makeText(this, "Check The Internet Connection", Toast.LENGTH_SHORT).show();
            return false;
        }
        checkStatus = true;
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        apiInterface = ApiService.getClient().create(ApiInterface.class);
        return true;
    }

    /**
     * Ends the request in flight, then hands on its reply; a failure only says so.
     */
    private abstract class Reply<T> implements Callback<T> {

        abstract void onReply(Response<T> response);

        @Override
        public void onResponse(Call<T> call, Response<T> response) {
            checkStatus = false;
            dialog.dismiss();
            onReply(response);
        }

        @Override
        public void onFailure(Call<T> call, Throwable t) {
            checkStatus = false;
            dialog.dismiss();
            Toast.makeText(LoginAcitivity.this, "error", Toast.LENGTH_SHORT).show();
        }
    }

    private void showError(Response<?> response) {
        JsonObject error = ErrorUtils.parseError(response);
        if (error.has("message")) {
            Toast.makeText(this, error.get("message").getAsString(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Stores the api token under "TOKEN" and opens the signed-in screens on search.
     */
    private void signedIn(String token) {
        dataProccessor.setToken("TOKEN", token);
        Intent intent = new Intent(this, ContainerActivity.class);
        intent.putExtra("status", "Logged in");
        startActivity(intent);
        finish();
    }

    /**
     * Sign-up reads its extras in onCreate, so it gets an empty set: no TYPE means plain sign-up.
     */
    public void onSignUpClick(View view) {
        Intent intent = new Intent(this, SignUpActivity.class);
        intent.putExtras(new Bundle());
        startActivity(intent);
        finish();
    }

    public void onForgotPasswordClick(View view) {
        startActivity(new Intent(this, ForgotPasswordActivity.class));
        finish();
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }
}
