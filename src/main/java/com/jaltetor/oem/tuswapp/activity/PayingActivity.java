/*
 * Sends a payment request for the record whose ID came from the launching intent, authorised by
 * the token saved under "TOKEN". A 200 status_code shows the server's message and opens
 * WorkmateActivity with the same ID, closing this screen. A 403 shows the message, and an error
 * reply is parsed for an errors.message field to show. Unlike the code screen, taps are not
 * guarded, so each tap while online starts a new request.
 */
package com.jaltetor.oem.tuswapp.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jaltetor.oem.tuswapp.R;
import com.jaltetor.oem.tuswapp.remote.ApiInterface;
import com.jaltetor.oem.tuswapp.remote.ApiService;
import com.jaltetor.oem.tuswapp.remote.ErrorUtils;
import com.jaltetor.oem.tuswapp.shared.DataProccessor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PayingActivity extends AppCompatActivity {
    private DataProccessor dataProccessor;
    private ApiInterface apiInterface;
    private String token;
    private int id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paying);
        // ID defaults to 0 when the extra is missing, and that value is sent as is.
        id = getIntent().getIntExtra("ID", 0);
        dataProccessor = new DataProccessor(this);
        // The token is read once here, so a token saved after this screen opened is not used until
        // it is recreated.
        token = dataProccessor.getToken("TOKEN");
        apiInterface = ApiService.getClient().create(ApiInterface.class);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    public void onPayClick(View view) {
        if (isNetworkConnected()) {
            // The client is built once in onCreate and reused for every tap.
            Call<JsonObject> call = apiInterface.pay(token, id);

            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    if (response.body() != null) {
                        JsonObject jsonObject = response.body();
                        if (jsonObject.has("status_code")) {
                            String code = String.valueOf(jsonObject.get("status_code"));
                            // The code is compared as JSON text, so only a numeric 200 or 403
                            // matches.
                            if (code.contentEquals("200")) {
                                String message = String.valueOf(jsonObject.get("message"));
                                Toast.makeText(PayingActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(PayingActivity.this, WorkmateActivity.class);
                                intent.putExtra("ID", id);
                                startActivity(intent);
                                finish();
                            } else if (code.contentEquals("403")) {
                                String message = String.valueOf(jsonObject.get("message"));
                                Toast.makeText(PayingActivity.this, "" + message, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    // Runs independently of the body check. Retrofit sets errorBody only for
                    // non-2xx replies.
                    if (response.errorBody() != null && response.errorBody().source() != null) {
                        JsonObject error = ErrorUtils.parseError(response);
                        if (error.has("errors")) {
                            JsonElement errors = error.get("errors");
                            // The cast expects errors to be a JSON object; any other shape throws
                            // ClassCastException here.
                            if (((JsonObject) errors).has("message")) {
                                JsonElement message = ((JsonObject) errors).get("message");
                                // toString gives JSON text, so a string message is shown with its
                                // quotes.
                                Toast.makeText(PayingActivity.this, "" + message.toString(), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // Called for network or conversion failures, not for HTTP error statuses.
                    Toast.makeText(PayingActivity.this, "Failure", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(this, "Check Internet connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same check as on the code screen: only whether an active network exists.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }
}
