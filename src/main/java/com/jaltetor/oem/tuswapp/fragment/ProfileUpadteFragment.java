/*
 * Lets the user edit a profile. It loads the current profile from the server into the form, lets
 * the user pick an organization from a list the server supplies, takes or chooses a photo, and
 * submits everything as one multipart request. A photo flows from the camera or gallery intents
 * into onActivityResult, which locates or copies the image, handles its EXIF orientation, starts a
 * square crop and leaves the result in fileUri and imageFile; imageFile is what the submit button
 * uploads. The image steps share a file named temp.jpg under Pictures/tuzapp, and rotateByExif and
 * rotateImage act on whatever fileUri holds when called, so the order of fileUri assignments
 * matters. Retrofit callbacks update views and progressDialog, so onCreateView builds the client,
 * token and dialog before any request.
 */
package com.jaltetor.oem.tuswapp.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.github.angads25.filepicker.model.DialogProperties;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.soundcloud.android.crop.Crop;
import com.suke.widget.SwitchButton;
import com.jaltetor.oem.tuswapp.R;
import com.jaltetor.oem.tuswapp.activity.ContainerActivity;
import com.jaltetor.oem.tuswapp.adapter.ProfileAdapter;
import com.jaltetor.oem.tuswapp.image.ExifUtil;
import com.jaltetor.oem.tuswapp.model.OrganizationList;
import com.jaltetor.oem.tuswapp.model.ProfileViewModel;
import com.jaltetor.oem.tuswapp.remote.ApiInterface;
import com.jaltetor.oem.tuswapp.remote.ApiService;
import com.jaltetor.oem.tuswapp.remote.ErrorUtils;
import com.jaltetor.oem.tuswapp.shared.DataProccessor;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileUpadteFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Request code for the gallery pick. The camera uses the literal 1 and the crop uses
     * Crop.REQUEST_CROP, and onActivityResult tells the three results apart by these values.
     */
    private static final int GALLERY = 2;

    /**
     * The only argument newInstance stores; getProfile passes it unchanged to
     * apiInterface.getProfile.
     */
    private String mParam1;
    private String mParam2;
    private DialogProperties properties;
    /**
     * Filled by getOrganizationList from the server response and handed to ProfileAdapter in
     * createPopUp; null until the first list arrives.
     */
    private List<OrganizationList.Organizations> organizations;
    private RecyclerView recyclerView;
    private AlertDialog alertDialog;
    private ProfileAdapter profileAdapter;
    private SwitchButton switchButton;
    private TextView tvprefered,tv_specialization,tvDesignation;
    private TextView tv_current_location,aaa;
    private EditText etPreferredLocation;
    private TextView tvChangePasssword, tvEMail;
    private TextView tvPhone;
    private TextView tvOrg;
    private DataProccessor dataProccessor;
    private ProgressDialog progressDialog;
    /**
     * Request code for the camera set of permissions (read storage, write storage, camera);
     * SINGLE_REQUEST below covers the gallery's read permission alone.
     */
    public static final int PERMISSIONS_MULTIPLE_REQUEST = 123;
    private static final int SINGLE_REQUEST = 124;
    private File filePath;
    private ProgressBar progressBar;
    private TextView tvGallery, tvCamera;
    /**
     * Organization id as text, set only by dismissPopUp. It stays null until an organization is
     * chosen on this screen, and uploadImageToServer then passes a null organization body.
     */
    private String orgId=null;
    private ApiInterface apiInterface;
    /**
     * Read from DataProccessor under the key "TOKEN" and sent with the organization list and
     * profile edit requests.
     */
    private String token;
    /**
     * Current working image location, reassigned at each photo step. rotateByExif and rotateImage
     * read it at call time, so its value then decides which file they read and overwrite.
     */
    private Uri fileUri;
    private ImageView ivBack;
    private CircleImageView iv_circle_image;
    private EditText etName, etCurrentLocation,etSpecialization,etDesignation;
    private Button btnSubmit,button;
    private long fileSize;
    /**
     * File the submit button uploads; null until a photo has been taken or picked, and while null
     * no upload is sent.
     */
    private File imageFile;
    /**
     * True while an upload is pending, so repeated taps on submit send nothing more. It is reset
     * by the no-network branch, by the body and error branches of the response handler and by
     * onFailure.
     */
    private boolean checkStatus=false;
    private Dialog dialog;
    public ProfileUpadteFragment() {
        // Required empty public constructor
    }

    /**
     * Stores param1 in the arguments bundle, which Android keeps when it re-creates the fragment;
     * onCreate reads it back from there.
     */
    public static ProfileUpadteFragment newInstance(String param1) {
        ProfileUpadteFragment fragment = new ProfileUpadteFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * If the fragment was built without newInstance there are no arguments, mParam1 stays null and
     * getProfile sends null.
     */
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
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_profile_upadte, container, false);
        // These must exist before initViews and getProfile, because the click handlers and
        // Retrofit callbacks use apiInterface, token and progressDialog.
        apiInterface = ApiService.getClient().create(ApiInterface.class);
        dataProccessor = new DataProccessor(getActivity());
        token = dataProccessor.getToken("TOKEN");


        progressDialog = new ProgressDialog(getActivity());
        progressDialog.getWindow().setGravity(Gravity.CENTER);
        initViews(view);
        // Without an active network the profile is never requested and the form stays empty. The
        // progress bar appears only when a request actually starts.
        if (isNetworkConnected()) {
            progressBar.setVisibility(View.VISIBLE);
            getProfile();
        } else {
            Toast.makeText(getActivity(), "Check Internet Connection", Toast.LENGTH_SHORT).show();
        }
        return view;
    }

    /**
     * Binds the form views first and only then wires the listeners, because clickEvents
     * dereferences every bound field.
     */
    private void initViews(View view) {

        tvprefered=view.findViewById(R.id.tv_pref);
        tv_specialization=view.findViewById(R.id.tv_spec);
        tvDesignation=view.findViewById(R.id.tv_des);


        etPreferredLocation=view.findViewById(R.id.et_prefered);
        tvChangePasssword = view.findViewById(R.id.tv_change_password);
        ivBack = view.findViewById(R.id.iv_back_edit);
        tvEMail = view.findViewById(R.id.tv_email);
        tvPhone = view.findViewById(R.id.tv_phone);
        iv_circle_image = view.findViewById(R.id.iv_circle_image);
        etName = view.findViewById(R.id.et_name);
        etCurrentLocation = view.findViewById(R.id.et_current_location);
        etPreferredLocation = view.findViewById(R.id.et_prefered);
        etDesignation = view.findViewById(R.id.et_des);
        etSpecialization = view.findViewById(R.id.et_spec);

        btnSubmit = view.findViewById(R.id.btn_submit);
        tvOrg = view.findViewById(R.id.et_org);
        progressBar = view.findViewById(R.id.progressBar);
        tv_current_location = view.findViewById(R.id.tv_current_location);

        clickEvents();

    }

    /**
     * Loads the profile for mParam1 and fills the form. Name, email and phone come from the user
     * object; location, designation, organization, photo and specialization come from its nested
     * profile, which may be absent, and then those fields keep their current text.
     */
    private void getProfile() {

        Call<ProfileViewModel> call = apiInterface.getProfile(mParam1);
        call.enqueue(new Callback<ProfileViewModel>() {
            @Override
            public void onResponse(Call<ProfileViewModel> call, Response<ProfileViewModel> response) {
                // An error response only hides the progress bar; no message is shown to the user.
                if (response.errorBody() != null && response.errorBody().source() != null) {
                    progressBar.setVisibility(View.GONE);
                }
                if (response.body() != null) {
                    ProfileViewModel profileViewModel = response.body();
                    // A body whose status code is not 200 leaves the form untouched and the
                    // progress bar visible.
                    if (profileViewModel.getStatus_code() == 200) {
                        ProfileViewModel.User user = response.body().getUser();
                        etName.setText(user.getName());
                        tvEMail.setText(user.getEmail());
                        tvPhone.setText(user.getPhone_no());
                        progressBar.setVisibility(View.GONE);
                        if (user.getProfile() != null) {
                            ProfileViewModel.Profile profile = user.getProfile();
                            etCurrentLocation.setText(profile.getCurrent_location());
                            etDesignation.setText(profile.getDesignation());
                            tvOrg.setText(profile.getOrganization());
                            // Glide loads the photo URL from the profile into the circular image
                            // asynchronously, after this callback returns.
                            Glide.with(getActivity()).load(profile.getPhoto()).into(iv_circle_image);
                            etSpecialization.setText(profile.getSpecialization());
                            etPreferredLocation.setText(profile.getPreferred_location());
                            progressDialog.dismiss();
                        }
                    }
                }
            }
            @Override
            public void onFailure(Call<ProfileViewModel> call, Throwable t) {
                progressDialog.dismiss();
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getActivity(), "error", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Each touch listener shrinks the field's label to 8sp and sets the field's own text to 15sp.
     * Returning false lets the EditText still handle the touch, so focus and the cursor behave
     * normally.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void clickEvents() {
       etCurrentLocation.setOnTouchListener((v, event) -> {
           tv_current_location.setTextSize(8);
           etCurrentLocation.setTextSize(15);
            return false;
        });

        etPreferredLocation.setOnTouchListener((v, event) -> {
            tvprefered.setTextSize(8);

            etPreferredLocation.setTextSize(15);
            return false;
        });
      etSpecialization.setOnTouchListener((v, event) -> {
            tv_specialization.setTextSize(8);

            etSpecialization.setTextSize(15);
            return false;
        });
        etDesignation.setOnTouchListener((v, event) -> {
            tvDesignation.setTextSize(8);

            etDesignation.setTextSize(15);
            return false;
        });



        // The casts here and in the upload callback require the host activity to be a
        // ContainerActivity; any other host throws ClassCastException.
        tvChangePasssword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ContainerActivity) getActivity()).createSettingsFragment();
            }
        });
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ContainerActivity) getActivity()).onBackPressed();
            }
        });
        tvOrg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismissPopUp hides this progress bar once an organization is chosen from the
                // dialog.
                progressBar.setVisibility(View.VISIBLE);
                getOrganizationList();
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkStatus is set before the upload starts and cleared again when there is no
                // image, so only one upload runs at a time. Text edits alone are never sent:
                // without a chosen image the button shows a toast and stops.
                if (!checkStatus) {
                    checkStatus=true;
                    if (imageFile != null) {
                        progressDialog.show();
                        uploadImageToServer(imageFile);
                    } else {
                        checkStatus=false;
                        Toast.makeText(getActivity(), "Please select an image", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        iv_circle_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPickDialog();
            }
        });



    }
    /**
     * Camera leads to checkMultiplePermission and gallery to checkSinglePermission. Each closes
     * the dialog first, and once the picker or camera returns, the flow continues in
     * onActivityResult.
     */
    void showPickDialog()
    {



        // custom dialog
        dialog = new Dialog(getActivity());
        dialog.setTitle("Profile photo");
        dialog.setContentView(R.layout.pickdialog);



        tvCamera = dialog.findViewById(R.id.camera);
        tvGallery = dialog.findViewById(R.id.gallery);
        // if button is clicked, close the custom dialog
        tvCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                checkMultiplePermission();
            }
        });
        // if button is clicked, close the custom dialog
        tvGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                checkSinglePermission();
            }
        });

        dialog.show();
    }

    /**
     * The response body feeds createPopUp. An error body is parsed into JSON and its message is
     * shown in a toast.
     */
    private void getOrganizationList() {
        if (isNetworkConnected()) {
            apiInterface = ApiService.getClient().create(ApiInterface.class);
            Call<OrganizationList> call = apiInterface.getOrganization(token);
            call.enqueue(new Callback<OrganizationList>() {
                @Override
                public void onResponse(Call<OrganizationList> call, Response<OrganizationList> response) {
                    OrganizationList organizationList = response.body();
                    if (organizationList != null) {
                        organizations = organizationList.getForm().getOrganizations();
                        createPopUp();
                    }

                    if (response.errorBody() != null ) {
                        JsonObject jobj = ErrorUtils.parseError(response);
                        if (jobj != null) {
                            // JsonElement.toString returns JSON text, so a numeric 401 equals
                            // "401" while a quoted string would not. Both branches show the
                            // message, which keeps its JSON quotes when it is a string.
                            JsonElement status_code = jobj.get("status_code");

                            if (status_code.toString().contentEquals("401")) {
                                JsonElement msg = jobj.get("message");
                                Toast.makeText(getActivity(), "" + msg.toString(), Toast.LENGTH_SHORT).show();
                            } else {
                                JsonElement msg = jobj.get("message");
                                Toast.makeText(getActivity(), "" + msg.toString(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<OrganizationList> call, Throwable t) {
                    Toast.makeText(getActivity(), "error", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(getActivity(), "Check Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a cancelable dialog around a RecyclerView that lists the organizations, and passes
     * this fragment to the adapter along with the list. The dialog is kept in alertDialog so
     * dismissPopUp can close it.
     */
    private void createPopUp() {
        View promptsView = LayoutInflater.from(getActivity())
                .inflate(R.layout.custom_pop_up, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        recyclerView = promptsView.findViewById(R.id.recyclers);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        profileAdapter = new ProfileAdapter(organizations, this);
        recyclerView.setAdapter(profileAdapter);
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setView(promptsView);
        alertDialog = alertDialogBuilder.create();

        alertDialog.show();

    }

    /**
     * Closes the organization dialog, shows the chosen name and keeps the id as text for the
     * upload; for example, id 7 is stored as "7". It must run only after createPopUp, since
     * alertDialog is null before that.
     */
    public void dismissPopUp(int id, String organizations) {
        progressBar.setVisibility(View.GONE);
        alertDialog.dismiss();
        tvOrg.setText(organizations);
        orgId = String.valueOf(id);

    }

    //permission code
    private void checkSinglePermission() {
        // Gallery path. With read storage granted it opens the picker directly; otherwise it
        // requests the permission, behind a snackbar when Android says a rationale should be
        // shown.
        if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            //method which will check the permission and shows an alert to grant permission

            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                Snackbar.make(getActivity().findViewById(android.R.id.content),
                        "Please Grant Permissions to upload profile photo",
                        Snackbar.LENGTH_INDEFINITE).setAction("ENABLE",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The fragment's requestPermissions is guarded by API 23 (M), the
                                // level where runtime permission requests begin.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    requestPermissions(
                                            new String[]{android.Manifest.permission
                                                    .READ_EXTERNAL_STORAGE},
                                            SINGLE_REQUEST);
                                }
                            }
                        }).show();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(
                            new String[]{android.Manifest.permission
                                    .READ_EXTERNAL_STORAGE},
                            SINGLE_REQUEST);
                }
            }
        } else {

            Intent gallery_pick = new Intent(Intent.ACTION_PICK);
            gallery_pick.setType("image/*");
            startActivityForResult(gallery_pick, GALLERY);
        }
    }


    /**
     * The three checkSelfPermission results are summed. PERMISSION_GRANTED is 0 and
     * PERMISSION_DENIED is -1, so the sum equals PERMISSION_GRANTED only when all three are
     * granted; with only the camera denied the sum is -1, and permissions are requested.
     */
    private void checkMultiplePermission() {

        //first check if permissions are available
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                + ContextCompat
                .checkSelfPermission(getActivity(),
                        Manifest.permission
                                .WRITE_EXTERNAL_STORAGE)
                + ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission
                        .CAMERA)
                != PackageManager.PERMISSION_GRANTED) {

            //then check whether a rationale should be shown
            if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    &&
                    !ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    &&
                    !ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                            Manifest.permission.CAMERA)) {
                //request for permissions

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(
                            new String[]{Manifest.permission
                                    .READ_EXTERNAL_STORAGE, Manifest.permission
                                    .WRITE_EXTERNAL_STORAGE, Manifest.permission
                                    .CAMERA},
                            PERMISSIONS_MULTIPLE_REQUEST);
                }
            } else {
                //otherwise show the rationale snackbar
                Snackbar.make(getActivity().findViewById(android.R.id.content),
                        "Please Grant Permissions to upload profile photo",
                        Snackbar.LENGTH_INDEFINITE).setAction("ENABLE",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    requestPermissions(
                                            new String[]{Manifest.permission
                                                    .READ_EXTERNAL_STORAGE,
                                                    Manifest.permission
                                                            .WRITE_EXTERNAL_STORAGE,
                                                    Manifest.permission
                                                            .CAMERA},
                                            PERMISSIONS_MULTIPLE_REQUEST);
                                }
                            }
                        }).show();
            }
        } else {
            //else permissions are already available, start the camera
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From API 24, passing a file URI to another app throws FileUriExposedException.
                // This branch therefore sends no EXTRA_OUTPUT, and the camera returns only a small
                // bitmap in the result extras.
                Intent pictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // resolveActivity returns null when no app can take a picture; then nothing starts
                // and the user gets no feedback.
                if (pictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivityForResult(pictureIntent, 1);
                }
            }else {
                Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes the full photo to the shared temp.jpg. onActivityResult
                // rebuilds the same path, because getOutputMediaFile returns that path on every
                // successful call.
                File tempfile = getOutputMediaFile();
                fileUri = Uri.fromFile(tempfile);
                camera.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                startActivityForResult(camera, 1);
            }
        }
    }

    /**
     * Holds three independent branches keyed by request code: camera (1), crop (Crop.REQUEST_CROP)
     * and gallery (GALLERY). The camera and gallery branches both end by starting a square crop on
     * the activity, and both set imageFile to the file the submit button will upload.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The bitmap is found under "data" in the extras only because the API 24+ camera
                // intent was started without EXTRA_OUTPUT.
                Bitmap photo = (Bitmap) data.getExtras().get("data");
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                photo.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                // The thumbnail is saved to MediaStore so it gets a real file path. getPath then
                // turns the returned content URI into that file.
                String path = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), photo, "Title", null);
                Uri data1 =  Uri.parse(path);

                File file = new File(getPath(data1));
                // A file URI, as the crop runs in this app and the upload reads fileUri's path.
                fileUri = Uri.fromFile(file);
                Log.e("file_path", fileUri.getPath());
            } else {
                // The same temp.jpg that checkMultiplePermission told the camera to write into.
                fileUri = Uri.fromFile(getOutputMediaFile());
            }
            try {
                // The image is loaded from fileUri for the preview, and imageFile takes the same
                // path, so the upload sends whatever that file holds after rotation and cropping.
                Bitmap temp = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), fileUri);
                imageFile = new File(fileUri.getPath());
                iv_circle_image.setImageBitmap(temp);
                // When EXIF reports 90, 180 or 270, rotateImage rewrites the file at fileUri, so
                // the crop below starts from the rewritten image.
                rotateByExif(temp);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Crop input and output are the same URI, so the cropped square overwrites the source.
            // The REQUEST_CROP branch reloads the image from fileUri for that reason.
            Crop.of(fileUri, fileUri).asSquare().start(getActivity(), Crop.REQUEST_CROP);
        }
        // REQUEST_CROP is the request code passed to Crop above. Crop is started on the activity,
        // not the fragment, so this branch runs only if that result reaches this method.
        if (requestCode == Crop.REQUEST_CROP && resultCode == Activity.RESULT_OK) {
            Bitmap bitmap = null;
            try {
                // Reloads the cropped image from fileUri for the preview. In the gallery path
                // fileUri already points at the crop output; in the camera path input and output
                // are the same file.
                bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), fileUri);
                iv_circle_image.setImageBitmap(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), "No internet Connection", Toast.LENGTH_SHORT).show();
            }
        }
        // The picked image is re-encoded at JPEG quality 70 into the shared temp.jpg after
        // orientation handling.
        if (requestCode == GALLERY && resultCode == Activity.RESULT_OK) {
            try {
                // The picked content is copied byte for byte into temp.jpg, so ExifInterface can
                // read its orientation from a real file path.
                File temp = getOutputMediaFile();
                fileUri = Uri.fromFile(temp);
                BufferedSink copy = Okio.buffer(Okio.sink(temp));
                Source picked = Okio.source(getActivity().getContentResolver().openInputStream(data.getData()));
                copy.writeAll(picked);
                picked.close();
                copy.close();
                // The preview decodes the original content URI, not the copy.
                Bitmap selectedImage = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), data.getData());
                iv_circle_image.setImageBitmap(selectedImage);
                // rotateByExif reads EXIF from whatever fileUri holds at call time, which at this
                // point is the temp file set just above, holding an exact copy of the picked image.
                // Assign fileUri before calling it.
                selectedImage = rotateByExif(selectedImage);
                FileOutputStream fileOutputStream = new FileOutputStream(temp);
                selectedImage.compress(Bitmap.CompressFormat.JPEG, 70, fileOutputStream);
                fileOutputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {

                // On API 24 and up, fileUri is switched to the picked file's own path, so Crop
                // works on that file and not on temp.jpg. Either way the crop writes to temp.jpg.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri data1 = data.getData();
                    // getPath resolves the picked content URI to its file path through MediaStore.
                    File file = new File(getPath(data1));
                    fileUri = Uri.fromFile(file);
                    Log.e("file_path", fileUri.getPath());
                } else {
                    fileUri = Uri.fromFile(getOutputMediaFile());
                }
                // Crop output goes to temp.jpg, and fileUri moves there as soon as the crop
                // starts, so the crop result branch reloads the cropped file.
                Uri cropped = Uri.fromFile(getOutputMediaFile());
                Crop.of(fileUri, cropped).asSquare().start(getActivity(), Crop.REQUEST_CROP);
                fileUri = cropped;
            } catch (Exception e) {
            }
            // imageFile is set before the crop finishes. Until the crop writes its result,
            // temp.jpg holds the rotated copy from above, so submitting before then uploads the
            // uncropped image.
            imageFile = new File(fileUri.getPath());
        }
    }

    /**
     * Resolves a MediaStore content URI to a file path by reading the DATA column of the first
     * row. It returns null when the query yields no cursor.
     */
    public String getPath(Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = getActivity().getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null)
            return null;
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String s = cursor.getString(column_index);
        Log.e("file_name", s);
        cursor.close();
        return s;
    }


    /**
     * Every non-null result is the same path, temp.jpg under Pictures/tuzapp in shared external
     * storage, so each call hands back the file that earlier steps wrote. It returns null if the
     * directory cannot be created.
     */
    private static File getOutputMediaFile() {
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "tuzapp");
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("sry", "Oops! Failed create "
                        + "tuzapp" + " directory");
                return null;
            }
        }
        return new File(mediaStorageDir.getPath() + File.separator +
                "temp" + ".jpg");
    }


    /**
     * Reads the EXIF orientation of the file at fileUri, not of the bitmap passed in, and rotates
     * only for 90, 180 and 270. Any other orientation, a missing tag (ORIENTATION_UNDEFINED) or
     * any exception returns the bitmap unchanged.
     */
    Bitmap rotateByExif(Bitmap temp) {
        try {

            Log.e("file", fileUri.getPath());
            ExifInterface ei = new ExifInterface(fileUri.getPath());
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    temp = rotateImage(temp, 90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    temp = rotateImage(temp, 180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    temp = rotateImage(temp, 270);
                    break;
                default:
                    break;
            }


        } catch (Exception e) {

        }


        return temp;
    }

    /**
     * The returned bitmap comes from ExifUtil.rotateBitmap on fileUri's path and is written back
     * over that file at JPEG quality 80. Bitmap.compress writes no EXIF, so the rewritten file
     * carries no orientation tag. A write failure is only logged, and the bitmap is still
     * returned.
     */
    public Bitmap rotateImage(Bitmap source, float angle) {

        Matrix matrix = new Matrix();
        matrix.postRotate(angle);

        Bitmap temp = ExifUtil.rotateBitmap(fileUri.getPath(), source);

        try {
            FileOutputStream out = new FileOutputStream(new File(fileUri.getPath()));
            temp.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return temp;
    }


    /**
     * Sends the photo as the multipart part "photo", named after the file, plus the text fields,
     * each read from the form at call time. Success returns to the profile screen through
     * ContainerActivity and calls setBootamBar(0).
     */
    private void uploadImageToServer(File imageFile) {

        if (isNetworkConnected()) {
            RequestBody imageBody = RequestBody.create(MediaType.parse("image"), imageFile);
            RequestBody OrganizationBody = null;

            // orgId is set only through dismissPopUp, so the organization that getProfile
            // displayed is not resent unless the user picks one again.
            if (orgId != null) {
                OrganizationBody = RequestBody.create(MediaType.parse("int/*"), orgId);
            }

            RequestBody current_location = RequestBody.create(MediaType.parse("text/plain"), etCurrentLocation.getText().toString());
            RequestBody name = RequestBody.create(MediaType.parse("text/plain"), etName.getText().toString());
            RequestBody preffered_location = RequestBody.create(MediaType.parse("text/plain"), etPreferredLocation.getText().toString());
            RequestBody designation = RequestBody.create(MediaType.parse("text/plain"), etDesignation.getText().toString());
            RequestBody specialization = RequestBody.create(MediaType.parse("text/plain"), etSpecialization.getText().toString());
            MultipartBody.Part mainImagePart = MultipartBody.Part.createFormData("photo", imageFile.getName(), imageBody);

            Call<JsonObject> call = apiInterface.editProfile(token,OrganizationBody,current_location,name,preffered_location,designation,specialization,mainImagePart);
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                    if (response.body() != null) {
                        checkStatus=false;
                        JsonObject responseCheck = response.body();
                        if (responseCheck.has("status_code")) {
                            JsonElement status_code = responseCheck.get("status_code");
                            // String.valueOf on a JsonElement gives JSON text, so a numeric 200
                            // becomes "200" and succeeds, while a string "200" keeps its quotes
                            // and does not match.
                            if (String.valueOf(status_code).contentEquals("200")) {
                                progressDialog.dismiss();
                                Toast.makeText(getActivity(), "Updated Succefully", Toast.LENGTH_LONG).show();
                                ((ContainerActivity) getActivity()).createProfileFragment();
                                ((ContainerActivity) getActivity()).setBootamBar(0);

                            }

                        }
                    }
                    if (response.errorBody() != null && response.errorBody().source() != null) {
                        checkStatus=false;
                        JsonObject jobj = ErrorUtils.parseError(response);
                        // Only error bodies containing "errors" reach errorCheck and close the
                        // progress dialog.
                        if (jobj.has("errors")) {
                            errorCheck(jobj);
                            progressDialog.dismiss();
                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    checkStatus=false;
                    progressDialog.dismiss();
                    Toast.makeText(getActivity(), "error", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            checkStatus=false;
            Toast.makeText(getActivity(), "Check Internet Connection", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Returns true whenever any network is active, even one without internet access; it does not
     * test whether the server can be reached.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }

    /**
     * Shows one long toast for each of these keys found under "errors": photo, current_location,
     * preferred_location, organization, designation, specialization, in that order. Other keys
     * show nothing. Every bracket is removed from the value's JSON text, so ["Too large"] shows as
     * "Too large" with its quotes kept. The cast requires errors to be a JSON object.
     */
    private void errorCheck(JsonObject jobj) {
        JsonElement errors = jobj.get("errors");
        if (((JsonObject) errors).has("photo")) {
            JsonElement msg = ((JsonObject) errors).get("photo");
            Toast.makeText(getActivity(), "" + msg.toString().replace("[", "").replace("]", ""), Toast.LENGTH_LONG).show();
        }
        if (((JsonObject) errors).has("current_location")) {
            JsonElement msg = ((JsonObject) errors).get("current_location");
            Toast.makeText(getActivity(), "" + msg.toString().replace("[", "").replace("]", ""), Toast.LENGTH_LONG).show();
        }
        if (((JsonObject) errors).has("preferred_location")) {
            JsonElement msg = ((JsonObject) errors).get("preferred_location");
            Toast.makeText(getActivity(), "" + msg.toString().replace("[", "").replace("]", ""), Toast.LENGTH_LONG).show();
        }

        if (((JsonObject) errors).has("organization")) {
            JsonElement msg = ((JsonObject) errors).get("organization");
            Toast.makeText(getActivity(), "" + msg.toString().replace("[", "").replace("]", ""), Toast.LENGTH_LONG).show();
        }
        if (((JsonObject) errors).has("designation")) {
            JsonElement msg = ((JsonObject) errors).get("designation");
            Toast.makeText(getActivity(), "" + msg.toString().replace("[", "").replace("]", ""), Toast.LENGTH_LONG).show();
        }
        if (((JsonObject) errors).has("specialization")) {
            JsonElement msg = ((JsonObject) errors).get("specialization");
            Toast.makeText(getActivity(), "" + msg.toString().replace("[", "").replace("]", ""), Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onDetach() {
        super.onDetach();

    }



}
