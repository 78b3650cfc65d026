/*
 * Changes the user's password. The submit button, guarded by checkStatus, shows a progress dialog
 * and calls changePassword. changePassword requires the old, new and repeated password fields to
 * be filled, then sends them with the token read in onAttach. A successful reply returns to the
 * profile screen through ContainerActivity, and a 404 error reply shows the server's message. The
 * reply, failure and empty-field paths each clear the flag and dismiss the dialog.
 */
package com.jaltetor.oem.tuswapp.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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


public class SettingsFragment extends Fragment {
    /**
     * Bundle keys; newInstance stores only ARG_PARAM1.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;

    private ImageView ivBack;
    private EditText etoldPass, etNewPass, etRepassword;
    private Button btnSubmit, btnSubmitPass;
    private ProgressDialog dialog;
    private DataProccessor dataProccessor;
    private String token, oldpass, newPass, reEnterPass;
    private ApiInterface apiInterface;
    /**
     * Set directly by newInstance and not kept in the arguments Bundle, so a fragment recreated by
     * the framework has it null.
     */
    private ContainerActivity containerActivity;
    /**
     * Set on the first submit tap and cleared on each handled outcome, so taps in between are
     * ignored.
     */
    private boolean checkStatus = false;


    public SettingsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param containerActivity The hosting activity.
     * @return A new instance of fragment SettingsFragment.
     */
    public static SettingsFragment newInstance(String param1, ContainerActivity containerActivity) {
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.containerActivity = containerActivity;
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
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        // Created once per view and reused for every submit.
        dialog = new ProgressDialog(getActivity());
        dialog.getWindow().setGravity(Gravity.CENTER);
        initViews(view);

        return view;
    }

    private void initViews(View view) {
        ivBack = view.findViewById(R.id.iv_back_settings);
        etoldPass = view.findViewById(R.id.et_oldpass);
        etNewPass = view.findViewById(R.id.et_new_pass);
        etRepassword = view.findViewById(R.id.et_re_pass);
        btnSubmit = view.findViewById(R.id.btn_submitss);

        clickEvents();
    }

    private void clickEvents() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ContainerActivity) getActivity()).onBackPressed();
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while a request is pending does nothing.
                if (!checkStatus) {
                    checkStatus = true;
                    if (isNetworkConnected()) {
                        // A touch outside does not close the dialog, so it stays until one of the
                        // reply paths dismisses it.
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                        changePassword();

                    } else {
                        // Cleared here so the user can retry once a network is available.
                        checkStatus = false;
                        Toast.makeText(getActivity(), "Check Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) this.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        return cm.getActiveNetworkInfo() != null;
    }

    private void changePassword() {
        // Any empty field takes the else branch.
        if (etoldPass.getText().length() != 0 && etRepassword.getText().length() != 0 && etNewPass.getText().length() != 0) {

            oldpass = etoldPass.getText().toString();
            newPass = etNewPass.getText().toString();
            reEnterPass = etRepassword.getText().toString();
            // Nothing here checks that the new and repeated passwords match; all three go to the
            // server as typed.
            Call<JsonObject> call = apiInterface.changePassword(token, oldpass, newPass, reEnterPass);
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    // The user may have left this screen before the reply.
                    if (getActivity() == null) return;
                    if (response.body() != null) {
                        checkStatus = false;
                        dialog.dismiss();
                        // Any successful body with a status_code key counts as success, whatever
                        // that key's value.
                        if (response.body().has("status_code")) {
                            Toast.makeText(getActivity(), "Password Changed", Toast.LENGTH_SHORT).show();
                            ((ContainerActivity) getActivity()).createProfileFragment();
                            ((ContainerActivity) getActivity()).setBootamBar(0);
                        }
                    }
                    // Checked independently of the body branch above, so an HTTP error reply takes
                    // this path.
                    if (response.errorBody() != null) {
                        checkStatus = false;
                        JsonObject error = ErrorUtils.parseError(response);
                        dialog.dismiss();

                        if (error.has("status_code")) {
                            JsonElement statusCode = error.get("status_code");
                            // String.valueOf gives the element's JSON text, so only a numeric 404
                            // matches; other error codes end silently.
                            String val = String.valueOf(statusCode);
                            if (val.contentEquals("404")) {
                                Toast.makeText(getActivity(), "" + error.get("message"), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    if (getActivity() == null) return;
                    checkStatus = false;
                    dialog.dismiss();
                    Toast.makeText(getActivity(), "error", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // An empty field ends here, so the request is never sent and the dialog shown by the
            // click handler is closed.
            checkStatus = false;
            dialog.dismiss();
            Toast.makeText(getActivity(), "Enter All The Details", Toast.LENGTH_SHORT).show();


        }


    }


    @Override
    public void onAttach(Context context) {
        dataProccessor = new DataProccessor(getActivity());
        // The API client and token are prepared at attach time, before any view exists, because
        // changePassword relies on both.
        apiInterface = ApiService.getClient().create(ApiInterface.class);
        token = dataProccessor.getToken("TOKEN");
        super.onAttach(context);
    }


    @Override
    public void onDetach() {

        super.onDetach();

    }

}
