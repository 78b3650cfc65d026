/*
 * Collects the rest of a user's profile (current and preferred location, designation,
 * specialization, an organization and a square photo) and sends it as one multipart request.
 * Tapping the image opens a camera-or-gallery dialog, which leads through permission checks to
 * onActivityResult; there the image is fixed for EXIF orientation, cropped square, and stored in
 * imageFile. Tapping the organization field loads a list from the server and shows it in a popup,
 * and dismissPopUp records the chosen id. The photo's location passes from step to step through
 * fileUri. checkStatus and imageFile together decide whether the submit button starts an upload.
 */
package com.jaltetor.oem.tuswapp.activity;

import android.Manifest;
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
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.soundcloud.android.crop.Crop;
import com.jaltetor.oem.tuswapp.R;
import com.jaltetor.oem.tuswapp.adapter.CustomAdapter;
import com.jaltetor.oem.tuswapp.image.ExifUtil;
import com.jaltetor.oem.tuswapp.model.OrganizationList;
import com.jaltetor.oem.tuswapp.remote.ApiInterface;
import com.jaltetor.oem.tuswapp.remote.ApiService;
import com.jaltetor.oem.tuswapp.remote.ErrorUtils;
import com.jaltetor.oem.tuswapp.shared.DataProccessor;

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
import retrofit2.Response;

public class CompleteProfileActivity extends AppCompatActivity {

    private EditText etLoaction, etPrefredLocation, etDesignation, etSpecilization;
    private TextView tvOrganization, tvCamera, tvGallery;
    private Button btnSubmit;
    /**
     * Request code for the camera flow's three-permission request, matched again in
     * onRequestPermissionsResult.
     */
    public static final int PERMISSIONS_MULTIPLE_REQUEST = 123;
    /**
     * Set by the crop and gallery result paths; while it is null the submit button does nothing.
     */
    private File imageFile;
    private ImageView ivUpload;
    /**
     * Request code for the gallery pick. The camera uses the literal 1 and the crop uses
     * Crop.REQUEST_CROP, so all three codes differ.
     */
    private static final int GALLERY = 2;
    private ApiInterface apiInterface;
    /**
     * token is read once in onCreate and sent with both server calls; orgId stays null until a
     * popup row is chosen.
     */
    private String token, location, prefredLocation, des, speclization, orgId;
    private CustomAdapter customAdapter;
    private List<OrganizationList.Organizations> organizations;
    private ProgressDialog progressDialog;
    private RecyclerView recyclerView;
    private AlertDialog alertDialog;
    private Dialog dialog;
    /**
     * Working location of the photo, shared by capture, rotation, crop and upload: each step reads
     * whatever location the previous step left here.
     */
    private Uri fileUri;
    /**
     * Request code for the gallery flow, which asks only for read access to storage.
     */
    private final static int SINGLE_REQUEST = 124;
    /**
     * True while an upload is in flight, so further taps on submit are ignored; every callback
     * path of the upload sets it back to false.
     */
    private boolean checkStatus = false;
    private DataProccessor dataProccessor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_profile);
        initViews();
        dataProccessor  = new DataProccessor(this);
        token = dataProccessor.getToken("TOKEN");
        progressDialog = new ProgressDialog(this);
        // One progress dialog serves both the organization fetch and the upload; each shows it
        // before its request and dismisses it in the callbacks.
        progressDialog.getWindow().setGravity(Gravity.CENTER);

    }

    private void initViews() {
        etLoaction = findViewById(R.id.et_location);
        etPrefredLocation = findViewById(R.id.et_prefered_location);
        tvOrganization = findViewById(R.id.et_organization);
        etSpecilization = findViewById(R.id.et_specialization);
        etDesignation = findViewById(R.id.et_designation);
        btnSubmit = findViewById(R.id.btn_next);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before the request starts, so a second tap during the request is
                // dropped, and no upload happens until a photo has produced imageFile.
                if (!checkStatus) {
                    if (imageFile != null) {
                        if (isNetworkConnected()){
                            checkStatus = true;
                            uploadImageToServer(imageFile);
                        } else {
                            Toast.makeText(CompleteProfileActivity.this, "Check Internet Connection", Toast.LENGTH_SHORT).show();
                        }
                    }
                }

            }
        });
        ivUpload = findViewById(R.id.iv_upload_image);
        ivUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPickDialog();
            }
        });
        tvOrganization.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress dialog is shown here, and getOrganizationList's callbacks dismiss
                // it on both success and failure.
                if (isNetworkConnected()){
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                    getOrganizationList();
                } else {
                    Toast.makeText(CompleteProfileActivity.this, "Check Internet Connection", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Builds the list dialog from the organizations field, which getOrganizationList fills just
     * before calling this; the adapter receives the list and this activity.
     */
    private void createPopUp() {

        LayoutInflater li = LayoutInflater.from(this);
        View promptsView = li.inflate(R.layout.custom_pop_up, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        recyclerView = promptsView.findViewById(R.id.recyclers);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        customAdapter = new CustomAdapter(organizations, this);
        recyclerView.setAdapter(customAdapter);


        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setView(promptsView);

        // create alert dialog
        alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();

    }

    /**
     * Stores the chosen organization's id as text for the multipart part and shows its label in
     * the field. It dismisses alertDialog, so it needs createPopUp to have run first.
     */
    public void dismissPopUp(int id, String organizations) {
        orgId = String.valueOf(id);
        alertDialog.dismiss();
        tvOrganization.setText(organizations);
    }

    /**
     * Creates the client on each call, sends the token, and on a body replaces organizations and
     * opens the popup; an error body or a failed call only shows a toast.
     */
    private void getOrganizationList() {
        apiInterface = ApiService.getClient().create(ApiInterface.class);
        Call<OrganizationList> call = apiInterface.getOrganization(token);
        call.enqueue(new retrofit2.Callback<OrganizationList>() {
            @Override
            public void onResponse(Call<OrganizationList> call, Response<OrganizationList> response) {
                if (response.body() != null) {
                    progressDialog.dismiss();
                    OrganizationList organizationList = response.body();
                    // The list is replaced on every fetch, so the popup always shows the latest
                    // response rather than a cached one.
                    organizations = organizationList.getForm().getOrganizations();
                    createPopUp();
                }
                if (response.errorBody() != null) {
                    progressDialog.dismiss();
                    // If the error cannot be parsed into an object, no message is shown, but the
                    // progress dialog has already been dismissed above.
                    JsonObject jsonObject = ErrorUtils.parseError(response);
                    if (jsonObject != null) {
                        JsonElement errorCode = jsonObject.get("status_code");
                        // valueOf gives JSON text, so a numeric 401 matches "401", and a missing
                        // code gives "null". Both branches show the message the same way. A string
                        // message keeps its quotes, for example "\"Invalid token\"".
                        if (String.valueOf(errorCode).contentEquals("401")) {
                            JsonElement message = jsonObject.get("message");
                            Toast.makeText(CompleteProfileActivity.this, "" + message.toString(), Toast.LENGTH_SHORT).show();
                        } else {
                            JsonElement message = jsonObject.get("message");
                            Toast.makeText(CompleteProfileActivity.this, "" + message.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

            }

            @Override
            public void onFailure(Call<OrganizationList> call, Throwable t) {
                progressDialog.dismiss();
                Toast.makeText(CompleteProfileActivity.this, "error", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Both options close this dialog before the permission check, so it is not left open over the
     * system prompt or the picker that follows.
     */
    void showPickDialog() {
        dialog = new Dialog(this);
        dialog.setTitle("Profile photo");
        dialog.setContentView(R.layout.pickdialog);
        tvCamera = dialog.findViewById(R.id.camera);
        tvGallery = dialog.findViewById(R.id.gallery);
        tvCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                checkMultiplePermission();

            }
        });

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
     * When read access is already granted, the picker opens at once with request code GALLERY.
     * Otherwise access is requested, after a snackbar if the system asks for a rationale, and the
     * SINGLE_REQUEST branch of onRequestPermissionsResult continues the flow.
     */
    private void checkSinglePermission() {
        if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            // Do something, when permissions not granted
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                Snackbar.make(findViewById(android.R.id.content), "Please Grant Permissions to upload profile photo", Snackbar.LENGTH_INDEFINITE).setAction("ENABLE", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // requestPermissions exists on Activity only from M, and below M
                        // permissions are granted at install, so older devices skip the request.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE
                            }, SINGLE_REQUEST);
                        }
                    }
                }).show();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE
                    }, SINGLE_REQUEST);
                }
            }
        } else {
            // Do something, when permissions are already granted
            Intent gallery_pick = new Intent(Intent.ACTION_PICK);
            gallery_pick.setType("image/*");
            startActivityForResult(gallery_pick, GALLERY);
        }

    }

    private void checkMultiplePermission() {
        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum equals 0 only when all
        // three are granted; one denial gives -1, and the test sends the code into the request
        // branch.
        if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                + ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) +
                ContextCompat.checkSelfPermission(this,
                        Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {
            // Do something, when permissions not granted
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                // If we should give explanation of requested permissions

                Snackbar.make(findViewById(android.R.id.content), "Please Grant Permissions to upload profile photo", Snackbar.LENGTH_INDEFINITE).setAction("ENABLE", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            requestPermissions(new String[]{
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.CAMERA
                            }, PERMISSIONS_MULTIPLE_REQUEST);
                        }
                    }
                }).show();

            } else {
                // Directly request for required permissions, without explanation
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA
                    }, PERMISSIONS_MULTIPLE_REQUEST);
                }
            }
        } else {
            // Do something, when permissions are already granted
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Intent pictureIntent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                // If no app can handle the capture intent, nothing starts and the user gets no
                // message.
                if (pictureIntent.resolveActivity(getPackageManager()) != null) {
                    startActivityForResult(pictureIntent, 1);
                }
            } else {
                Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File tempfile = getOutputMediaFile();
                // fileUri is set before the camera starts so that onActivityResult can read the
                // file the camera wrote.
                fileUri = Uri.fromFile(tempfile);
                camera.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                startActivityForResult(camera, 1);
            }
        }
    }

    /**
     * Continues whichever flow asked for permissions, repeating the same launch code that runs
     * when the grants are already in place; a denial shows a snackbar whose action asks again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_MULTIPLE_REQUEST:
                Log.e("calling", "calling..");
                // An empty result array means the request was cancelled, and then nothing happens.
                if (grantResults.length > 0) {

                    // The entries follow the order of the requested array. All three must be true
                    // below, so the launch runs only when every requested entry is granted.
                    boolean cameraPermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    boolean readExternalFile = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean writeExternalFile = grantResults[2] == PackageManager.PERMISSION_GRANTED;

                    if (cameraPermission && readExternalFile && writeExternalFile) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            Intent pictureIntent = new Intent(
                                    MediaStore.ACTION_IMAGE_CAPTURE);
                            if (pictureIntent.resolveActivity(getPackageManager()) != null) {
                                startActivityForResult(pictureIntent, 1);
                            }
                        } else {
                            Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            File tempfile = getOutputMediaFile();
                            fileUri = Uri.fromFile(tempfile);
                            camera.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                            startActivityForResult(camera, 1);
                        }
                    } else {
                        Snackbar.make(findViewById(android.R.id.content), "Please Grant Permissions to upload profile photo", Snackbar.LENGTH_INDEFINITE).setAction("ENABLE", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    requestPermissions(new String[]{
                                            Manifest.permission.READ_EXTERNAL_STORAGE,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                            Manifest.permission.CAMERA
                                    }, PERMISSIONS_MULTIPLE_REQUEST);
                                }
                            }
                        }).show();
                    }
                }
                break;
            case SINGLE_REQUEST:
                // As above, an empty array from a cancelled request skips both the picker and the
                // snackbar.
                if (grantResults.length > 0) {
                    boolean readExternalFile = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    if (readExternalFile) {
                        Intent gallery_pick = new Intent(Intent.ACTION_PICK);
                        gallery_pick.setType("image/*");
                        startActivityForResult(gallery_pick, GALLERY);
                    } else {
                        Snackbar.make(findViewById(android.R.id.content), "Please Grant Permissions to upload profile photo", Snackbar.LENGTH_INDEFINITE).setAction("ENABLE", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE
                                    }, SINGLE_REQUEST);
                                }
                            }
                        }).show();
                    }
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // The thumbnail is inserted into the MediaStore and its row resolved through
                    // getPath, so a real file exists for the EXIF read and for the crop.
                    Bitmap photo = (Bitmap) data.getExtras().get("data");
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    photo.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                    String path = MediaStore.Images.Media.insertImage(getContentResolver(), photo, "Title", null);
                    Uri data1 = Uri.parse(path);
                    File file = new File(getPath(data1));
                    // A file URI, as the crop runs in this app and the upload reads fileUri's path.
                    fileUri = Uri.fromFile(file);
                    Log.e("file_path", fileUri.getPath());

                } else {
                    // Below N, the camera has already written to this same temp path, passed as
                    // EXTRA_OUTPUT before capture.
                    fileUri = Uri.fromFile(getOutputMediaFile());

                }

                try {
                    // The returned bitmap is not kept; for a rotated photo, rotateImage writes the
                    // result back to fileUri, so the change reaches the crop through the file. If
                    // an error is thrown, the crop runs on the file as it is.
                    Bitmap photo = MediaStore.Images.Media.getBitmap(this.getContentResolver(), fileUri);
                    rotateByExif(photo);
                } catch (Exception i) {
                    i.printStackTrace();
                }

                // Source and destination are the same URI, so the square crop overwrites the file
                // in place.
                Crop.of(fileUri, fileUri).asSquare().start(this, Crop.REQUEST_CROP);
            }
        }
        if (requestCode == Crop.REQUEST_CROP) {
            if (resultCode == RESULT_OK) {
                try {
                    // The crop wrote its output to fileUri, so the cropped image is read back from
                    // there for the preview and the upload.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), fileUri);
                    ivUpload.setImageBitmap(bitmap);
                    imageFile = new File(fileUri.getPath());
                } catch (Exception i) {
                    i.printStackTrace();
                    Toast.makeText(this, "No internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        }
        if (requestCode == GALLERY) {

            if (resultCode == RESULT_OK) {
                try {

                    // The temp path is the same temp.jpg every time, so each pick overwrites the
                    // previous capture or pick.
                    File temp1 = getOutputMediaFile();
                    fileUri = Uri.fromFile(temp1);
                    // The orientation step reads the EXIF at fileUri, so the temp file first holds
                    // an exact copy of the picked image.
                    BufferedSink copy = Okio.buffer(Okio.sink(temp1));
                    Source picked = Okio.source(getContentResolver().openInputStream(data.getData()));
                    copy.writeAll(picked);
                    picked.close();
                    copy.close();
                    // The bitmap is decoded from the picked URI and rotated using the EXIF in the
                    // temp copy, then written back over the temp copy as JPEG at quality 70.
                    Bitmap selectedImage = MediaStore.Images.Media.getBitmap(this.getContentResolver(), data.getData());
                    selectedImage = rotateByExif(selectedImage);
                    FileOutputStream outputStream = new FileOutputStream(temp1);
                    selectedImage.compress(Bitmap.CompressFormat.JPEG, 70, outputStream);
                    outputStream.close();
                } catch (Exception e) {
                    // Errors are only logged, and the crop step below still runs.
                    e.printStackTrace();
                }

                Uri data1 = null;

                try {
                    // On N and above, the crop runs on the picked file itself. Below N, it runs on
                    // the temp copy written above. Either way it writes to the temp file.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // getPath returns null when the resolver gives no cursor, and new
                        // File(null) throws; the empty catch then skips the crop and leaves
                        // fileUri at the temp copy.
                        data1 = data.getData();
                        File file = new File(getPath(data1));
                        fileUri = Uri.fromFile(file);
                        Log.e("file_path", fileUri.getPath());

                    } else {
                        fileUri = Uri.fromFile(getOutputMediaFile());
                    }
                    // The crop output is always the temp.jpg path, so below N the source and
                    // destination are the same file.
                    Uri cropped = Uri.fromFile(getOutputMediaFile());
                    Crop.of(fileUri, cropped).asSquare().start(this, Crop.REQUEST_CROP);
                    // fileUri points at the crop output before the crop has finished, so the
                    // REQUEST_CROP branch later reads the cropped result from here.
                    fileUri = cropped;

                } catch (Exception e) {

                }

                // imageFile is set as soon as the crop starts; it names the temp path, and the
                // upload reads whatever that file holds at submit time.
                imageFile = new File(fileUri.getPath());
            }
        }


    }

    /**
     * Looks up the file path in the DATA column of the first row returned for the URI, and returns
     * null when the query gives no cursor.
     */
    public String getPath(Uri uri) {
        String result = null;

        String[] projection = {MediaStore.MediaColumns.DATA};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            result = cursor.getString(column_index);
            Log.e("file_name", result);
            cursor.close();
        }

        return result;


    }

    /**
     * Always returns Pictures/tuzapp/temp.jpg in public external storage, creating the folder if
     * needed. It returns null only when the folder is missing and cannot be created.
     */
    private static File getOutputMediaFile() {
        File mediaStorageDir = new File(
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "tuzapp");
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("sry", "Oops! Failed create "
                        + "tuzapp" + " directory");
                return null;
            }

        }
        return new File(mediaStorageDir.getPath() + File.separator
                + "temp.jpg");
    }


    /**
     * The orientation comes from the file at fileUri, not from the bitmap passed in, so fileUri
     * must already point at the image's file. Only 90, 180 and 270 cause a rotation; any other
     * value, or any exception, returns the input bitmap unchanged.
     */
    Bitmap rotateByExif(Bitmap bitmap) {
        Bitmap temp = bitmap;
        try {
            Log.e("file", fileUri.getPath());
            ExifInterface exif = new ExifInterface(fileUri.getPath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            switch (orientation) {

                case ExifInterface.ORIENTATION_ROTATE_90:
                    temp = rotateImage(bitmap, 90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    temp = rotateImage(bitmap, 180);
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    temp = rotateImage(bitmap, 270);
                    break;
            }
        } catch (Exception r) {

        }
        return temp;
    }

    public Bitmap rotateImage(Bitmap source, float angle) {

        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // The returned bitmap comes from ExifUtil.rotateBitmap, given fileUri's path and the
        // source bitmap.
        Bitmap temp = ExifUtil.rotateBitmap(fileUri.getPath(), source);

        FileOutputStream out = null;
        try {
            // The result overwrites the file at fileUri as JPEG at quality 80, so any later read
            // of that path sees this version.
            out = new FileOutputStream(fileUri.getPath());
            temp.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return temp;

    }

    //Method to upload image to server using retrofit
    private void uploadImageToServer(File imageFile) {
        // This checks the network again even though the click handler did; if there is none, the
        // else branch clears checkStatus so the next tap can retry.
        if (isNetworkConnected()) {

            progressDialog.show();
            progressDialog.setCanceledOnTouchOutside(false);
            // The text fields are read only at submit time, and an empty field is sent as an empty
            // text part.
            location = etLoaction.getText().toString();
            prefredLocation = etPrefredLocation.getText().toString();
            des = etDesignation.getText().toString();
            speclization = etSpecilization.getText().toString();

            RequestBody requestFile = RequestBody.create(
                    MediaType.parse("image"), imageFile);
            // With no organization chosen, this part stays null and is passed to the call as null.
            RequestBody organizationId = null;
            if (orgId != null) {
                organizationId = RequestBody.create(MediaType.parse("int/*"), orgId);
            }
            RequestBody current_location = RequestBody.create(
                    MediaType.parse("text/plain"), location);

            RequestBody preffered_location = RequestBody.create(
                    MediaType.parse("text/plain"), prefredLocation);

            RequestBody designation = RequestBody.create(
                    MediaType.parse("text/plain"), des);

            RequestBody specialization = RequestBody.create(
                    MediaType.parse("text/plain"), speclization);

            // MultipartBody.Part is used to send also the actual file name
            MultipartBody.Part body =
                    MultipartBody.Part.createFormData("photo", imageFile.getName(), requestFile);

            // the client is otherwise only created when the organization list is loaded
            if (apiInterface == null) {
                apiInterface = ApiService.getClient().create(ApiInterface.class);
            }
            // The token goes first, then the text parts and the photo part named "photo" with the
            // file's own name.
            Call<JsonObject> call = apiInterface.completeProfile(token, organizationId,
                    current_location, preffered_location, designation, specialization, body);
            call.enqueue(new retrofit2.Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    // Success needs both a body and a status_code of 200 in it. A body without
                    // that code, or with another code, only dismisses the dialog and leaves the
                    // form open.
                    if (response.body() != null) {
                        checkStatus = false;
                        progressDialog.dismiss();

                        JsonObject object = response.body();
                        if (object.has("status_code")) {
                            JsonElement status_code = object.get("status_code");
                            if (String.valueOf(status_code).contentEquals("200")) {
                                checkStatus = false;
                                Toast.makeText(CompleteProfileActivity.this, "Updated Successfully", Toast.LENGTH_LONG).show();
                                Intent intent = new Intent(CompleteProfileActivity.this, ContainerActivity.class);
                                intent.putExtra("Profile", "profile");
                                startActivity(intent);
                                // Finishing removes this screen, so going back from the container
                                // screen does not return to the form.
                                finish();
                            }
                        }
                    }
                    // With an error body, errorCheck shows one toast for each field listed under
                    // "errors", and then the "Unauthorised" toast is shown for any error body.
                    if (response.errorBody() != null) {
                        if (response.errorBody().source() != null) {
                            progressDialog.dismiss();
                            checkStatus = false;
                            JsonObject jsonObject = ErrorUtils.parseError(response);
                            if (jsonObject.has("errors")) {
                                errorCheck(jsonObject);
                                checkStatus = false;
                            }
                            checkStatus = false;

                            Toast.makeText(CompleteProfileActivity.this, "Unauthorised", Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // A transport failure also clears the flag, so the user can tap submit again.
                    checkStatus = false;
                    progressDialog.dismiss();
                    Toast.makeText(CompleteProfileActivity.this, "error", Toast.LENGTH_SHORT).show();
                }
            });

        } else {
            checkStatus = false;
            Toast.makeText(this, "Check Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Checks only that an active network exists, not that the server can be reached.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        return cm.getActiveNetworkInfo() != null;
    }

    /**
     * Goes through a fixed list of fields (photo, current_location, preferred_location,
     * organization, designation, specialization) and queues one long toast for each field that is
     * present, in that order. Each toast is the field's JSON text with the square brackets
     * removed, so ["Required"] shows as "Required" with its quotes kept.
     */
    private void errorCheck(JsonObject jsonObject) {
        JsonElement jsonElement = jsonObject.get("errors");
        if (jsonElement.getAsJsonObject().has("photo")) {
            JsonElement photo = jsonElement.getAsJsonObject().get("photo");
            Toast.makeText(this, "" + photo.toString().replace("[", "").replace("]", ""), Toast.LENGTH_LONG).show();
        }
        if (jsonElement.getAsJsonObject().has("current_location")) {
            JsonElement location = jsonElement.getAsJsonObject().get("current_location");
            Toast.makeText(this, "" + location.toString().replace("[", "").replace("]", ""), Toast.LENGTH_LONG).show();
        }
        if (jsonElement.getAsJsonObject().has("preferred_location")) {
            JsonElement prefered_location = jsonElement.getAsJsonObject().get("preferred_location");
            Toast.makeText(this, "" + prefered_location.toString().replace("[", "").replace("]", ""), Toast.LENGTH_LONG).show();
        }
        if (jsonElement.getAsJsonObject().has("organization")) {
            JsonElement organization = jsonElement.getAsJsonObject().get("organization");
            Toast.makeText(this, "" + organization.toString().replace("[", "").replace("]", ""), Toast.LENGTH_LONG).show();
        }
        if (jsonElement.getAsJsonObject().has("designation")) {
            JsonElement designation = jsonElement.getAsJsonObject().get("designation");
            Toast.makeText(this, "" + designation.toString().replace("[", "").replace("]", ""), Toast.LENGTH_LONG).show();
        }
        if (jsonElement.getAsJsonObject().has("specialization")) {
            JsonElement specialization = jsonElement.getAsJsonObject().get("specialization");
            Toast.makeText(this, "" + specialization.toString().replace("[", "").replace("]", ""), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Takes a View so it can act as a click handler, and ends the screen without saving or
     * uploading anything.
     */
    public void onCloseClick(View view) {
        finish();
    }
}
