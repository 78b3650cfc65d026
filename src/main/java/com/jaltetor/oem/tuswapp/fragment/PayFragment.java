/*
 * Payment screen: tapping the pay button checks for a network, then sends a pay request with the
 * stored token and id through Retrofit and shows the server's message. On status 200 it stores the
 * id again and asks ContainerActivity to open the work details for that id; on 403 it only shows
 * the message. Error bodies are parsed for errors.message. onAttach loads the API client, the
 * token and the id before any view exists, so payClick relies on onAttach having run first.
 */
package com.jaltetor.oem.tuswapp.fragment;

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
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jaltetor.oem.tuswapp.R;
import com.jaltetor.oem.tuswapp.activity.ContainerActivity;
import com.jaltetor.oem.tuswapp.remote.ApiInterface;
import com.jaltetor.oem.tuswapp.remote.ApiService;
import com.jaltetor.oem.tuswapp.remote.ErrorUtils;
import com.jaltetor.oem.tuswapp.shared.DataProccessor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PayFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Token and id are both read from DataProccessor in onAttach and sent unchanged with every pay
     * request.
     */
    private String token;


    private ApiInterface apiInterface;
    private int id;
    private DataProccessor dataProccessor;
    private String mParam1;
    private String mParam2;
    private ImageView ivBack;
    private Button btnPay;


    public PayFragment() {
        // Required empty public constructor
    }

    /**
     * Only param1 is written into the arguments; a Bundle set through setArguments survives
     * recreation of the fragment.
     */
    public static PayFragment newInstance(String param1) {
        PayFragment fragment = new PayFragment();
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
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View view=inflater.inflate(R.layout.fragment_pay, container, false);
        initViews(view);



        return view;
    }

    private void initViews(final View view) {
        ivBack=view.findViewById(R.id.iv_backs);
        btnPay=view.findViewById(R.id.btn_pay);

        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check only confirms that an active network exists; it cannot tell whether
                // the server is actually reachable.
                if(isNetworkConnected()){
                    payClick();
                }else{
                    Toast.makeText(getActivity(), "Please Check Internet Connection", Toast.LENGTH_SHORT).show();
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

        // getActiveNetworkInfo returns null when the device has no default network.
        return cm.getActiveNetworkInfo() != null;
    }

    public void onButtonPressed(Uri uri) {


    }


    @Override
    public void onAttach(Context context) {
        // A fresh API interface is created on every attach.
        apiInterface= ApiService.getClient().create(ApiInterface.class);
        dataProccessor =  new DataProccessor(getActivity());
        token =  DataProccessor.getToken("TOKEN");
        id = DataProccessor.getInt("ID");
        super.onAttach(context);
    }

    public void payClick(){
        final Call<JsonObject> call=apiInterface.pay(token,id);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // The user may have left this screen before the reply.
                if (getActivity() == null) return;
                if(response.body()!=null){
                    JsonObject jsonObject = response.body();
                    if(jsonObject.has("status_code")){
                        // String.valueOf calls JsonElement.toString, which gives JSON text: the
                        // number 200 becomes "200", while a JSON string value keeps its
                        // surrounding quotes.
                        String code = String.valueOf(jsonObject.get("status_code"));
                        if(code.contentEquals("200")){
                            String message = String.valueOf(jsonObject.get("message"));
                            Toast.makeText(getActivity(), ""+message, Toast.LENGTH_SHORT).show();
                            // Writes the same id back to storage before the work details screen is
                            // opened for it.
                            DataProccessor.setInt("ID",id);

                            ((ContainerActivity)getActivity()).createWorkDetails(id);


                        }else if(code.contentEquals("403")){
                            String message = String.valueOf(jsonObject.get("message"));
                            Toast.makeText(getActivity(), ""+message, Toast.LENGTH_LONG).show();

                        }

                    }
                }
                // Checked independently of the body; Retrofit fills the error body only for
                // responses that are not successful.
                if(response.errorBody()!=null){
                    JsonObject jsonObject = ErrorUtils.parseError(response);
                    if(jsonObject.has("errors")){
                        JsonElement elementError = jsonObject.get("errors");
                        // Expects "errors" to be a JSON object; its "message" element is shown as
                        // JSON text.
                        if(((JsonObject) elementError).has("message")){
                            JsonElement element = ((JsonObject) elementError).get("message");

                            Toast.makeText(getActivity(), ""+element.toString(), Toast.LENGTH_LONG).show();

                        }
                    }
                }

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Same guard as in onResponse: once the fragment has been detached there is no
                // activity left to show a toast.
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), "Failure", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
