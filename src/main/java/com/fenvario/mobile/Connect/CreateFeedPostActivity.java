/*
 * Runs a screen for writing a feed post from text and an optional photo taken with the camera or
 * picked from the gallery, and sends it to the web service. savePost checks the input and the
 * network. With a photo, uploadPhoto sends the image first, and runPhoto passes the returned
 * ImageName and Thumbnail on to saveFeedPost; without one, saveFeedPost runs directly. Its
 * handler, run, closes the screen with RESULT_OK when the server reports success. onActivityResult
 * sets imagePath, which both savePost and onBackPressed read. outputFileUri is kept across
 * recreation so that the camera result can still be found.
 */
package com.fenvario.mobile.Connect;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fenvario.mobile.InternetCall.RunnableResponce;
import com.fenvario.mobile.InternetCall.WSRequest;
import com.fenvario.mobile.InternetCall.WSResponce;
import com.fenvario.mobile.R;
import com.fenvario.mobile.bean.UserInfo;
import com.fenvario.mobile.parser.UserInfoParser;
import com.fenvario.mobile.utility.AndroidLog;
import com.fenvario.mobile.utility.BaseActivity;
import com.fenvario.mobile.utility.CommonActivity;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.Constants;
import com.fenvario.mobile.utility.FileProvider;
import com.fenvario.mobile.utility.TextViewPlus;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CreateFeedPostActivity extends BaseActivity {
    private static final String TAG = CreateFeedPostActivity.class.getSimpleName();

    /**
     * Filled from the upload response; stays null when no photo is posted, which makes
     * saveFeedPost send an empty attachment type.
     */
    private String imageName;
    private String imgThumbnail;
    /**
     * Read from the launching intent only when it has extras; otherwise it is passed to the post
     * request as null.
     */
    private String PAGE_ID;
    private String eventCode;
    private UserInfo User = null;
    private RelativeLayout rlOptions;
    private EditText edtPost, edtDesc;
    private TextViewPlus txtDone, btnPost;
    private ImageView imgMap, imgTag, imgCamera, imgGallery, imgContent;
    /**
     * Becomes true only when there is no event code and isHigherLogicLicenced says so; it switches
     * the form to a title field plus a separate description field.
     */
    private boolean isHigherLogic = false;

    /**
     * Local file path of the chosen photo; a non-empty value lets a post go out without text and
     * makes savePost upload the image first.
     */
    private String imagePath;
    /**
     * Target URI for the camera capture; it is written to the saved state so onActivityResult can
     * still resolve it if the activity is recreated while the camera app is open.
     */
    private Uri outputFileUri;
    /**
     * Size string returned with the base64 photo, sent along with the post.
     */
    private String imgAttachmentSize;
    private ImageLoader imageLoader;
    private DisplayImageOptions optionsPro;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera target saved in onSaveInstanceState.
        if (savedInstanceState != null)
            outputFileUri = savedInstanceState.getParcelable("outputFileUri");

        eventCode = GetEventCode();
        // The licence check applies only outside event mode, so isHigherLogic stays false whenever
        // an event code exists.
        if (!CommonFunctions.HasValue(eventCode))
            isHigherLogic = isHigherLogicLicenced();

        setContentView(R.layout.create_feed_post_activity_hl);

        imageLoader = ImageLoader.getInstance();
        // Profile picture options: disc caching only, icon_profile for empty or failed loads, and
        // RGB_565 to use two bytes per pixel.
        optionsPro = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisc(true)
                .showImageForEmptyUri(GetDrawable(R.drawable.icon_profile))
                .showImageOnFail(GetDrawable(R.drawable.icon_profile))
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        changeFontSize(this);
        setHeader(getMessage(this, "App_PostArticle"));

        if (getIntent().getExtras() != null) {
            PAGE_ID = getIntent().getStringExtra("PAGE_ID");
        }
        findViewById(R.id.llBackButton).setVisibility(View.VISIBLE);
        findViewById(R.id.llBackButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        edtPost = (EditText) findViewById(R.id.edtPost);
        edtDesc = (EditText) findViewById(R.id.edtDesc);
        rlOptions = (RelativeLayout) findViewById(R.id.rlOptions);
        // Only the main field drives the post button: trimmed text of length above 0 enables it,
        // so "  " trims to "" and disables it. The description field is checked later in savePost.
        edtPost.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.toString().trim().length() > 0) {
                    SetBackground(true, btnPost);
                } else {
                    SetBackground(false,btnPost);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // In two-field mode edtPost holds the title and edtDesc the details; otherwise edtPost
        // alone holds the details and edtDesc is hidden.
        if (isHigherLogic) {
            edtDesc.setHint(getMessage(this, "APP_Post_Detail_hint"));
            edtPost.setHint(getMessage(this, "APP_Post_Feed_hint"));
        } else {
            edtPost.setHint(getMessage(this, "APP_Post_Detail_hint"));
            edtDesc.setVisibility(View.GONE);
        }
        // The photo and other options row is shown only in event mode.
        if (CommonFunctions.HasValue(eventCode)) {
            rlOptions.setVisibility(View.VISIBLE);
        } else {
            rlOptions.setVisibility(View.GONE);
        }
        imgCamera = (ImageView) findViewById(R.id.imgCamera);
        imgCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The capture file is named by the current time in milliseconds, with no
                // extension, inside the app's external files directory.
                if(CommonActivity.isStorageGranted() && CommonActivity.isCameraGranted()) {
                    final File file = new File(getExternalFilesDir(Environment.DIRECTORY_ALARMS), (new Date().getTime()) + "");
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    if (Build.VERSION.SDK_INT >= 24) {
                        outputFileUri = FileProvider.getUriForFile(CreateFeedPostActivity.this, getPackageName() + ".provider", file);
                        cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else {
                        outputFileUri = Uri.fromFile(file);
                    }
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                    startActivityForResult(cameraIntent, Constants.CAMERA_REQUEST);
                }else{
                    // Asks only for the missing permissions under code 2;
                    // onRequestPermissionsResult clicks the camera icon again once access is
                    // granted.
                    List<String> permisstions = new ArrayList<>();
                    if(!CommonActivity.isStorageGranted()){
                        permisstions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                    if(!CommonActivity.isCameraGranted()){
                        permisstions.add(Manifest.permission.CAMERA);
                    }
                    String[] permission = permisstions.toArray(new String[permisstions.size()]);
                    ActivityCompat.requestPermissions(CreateFeedPostActivity.this, permission, 2);
                }
            }
        });
        imgGallery = (ImageView) findViewById(R.id.imgGallery);
        imgGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Picking from the gallery needs storage access; it is requested under code 3, and
                // the click is replayed on grant.
                if(!CommonActivity.isStorageGranted()) {
                    List<String> permisstions = new ArrayList<>();
                    permisstions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

                    String[] permission = permisstions.toArray(new String[permisstions.size()]);
                    ActivityCompat.requestPermissions(CreateFeedPostActivity.this, permission, 3);
                    return;
                }
                Intent pickIntent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(pickIntent, Constants.RESULT_LOAD_IMAGE);
            }
        });
        imgMap = (ImageView) findViewById(R.id.imgMap);
        imgTag = (ImageView) findViewById(R.id.imgTag);
        imgContent = (ImageView) findViewById(R.id.imgContent);

        // Each icon is tinted with the event brand color in event mode and the general brand color
        // otherwise.
        Drawable drawableCamera = GetDrawable(R.drawable.ic_camera, CommonFunctions.HasValue(eventCode) ? Constants.Eventbrandcolor : Constants.brandcolor);
        imgCamera.setImageDrawable(drawableCamera);
        Drawable drawableGallery = GetDrawable(R.drawable.ic_gallery, CommonFunctions.HasValue(eventCode) ? Constants.Eventbrandcolor : Constants.brandcolor);
        imgGallery.setImageDrawable(drawableGallery);
        Drawable drawableMap = GetDrawable(R.drawable.ic_map_pin, CommonFunctions.HasValue(eventCode) ? Constants.Eventbrandcolor : Constants.brandcolor);
        imgMap.setImageDrawable(drawableMap);
        Drawable drawableTag = GetDrawable(R.drawable.ic_at_symbol, CommonFunctions.HasValue(eventCode) ? Constants.Eventbrandcolor : Constants.brandcolor);
        imgTag.setImageDrawable(drawableTag);

        btnPost=(TextViewPlus)findViewById(R.id.btnPost);
        btnPost.setText(getMessage(this, "APP_Post"));
        btnPost.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize +2);
        btnPost.setTag("donotchangefont");
        // The button starts disabled until there is text or a photo.
        SetBackground(false, btnPost);
        btnPost.setOnClickListener(clickListener);

        // Done exists only outside event mode and shares clickListener, so it posts exactly like
        // btnPost.
        if (!CommonFunctions.HasValue(eventCode)) {
            txtDone = (TextViewPlus) findViewById(R.id.imgSave);
            txtDone.setVisibility(View.VISIBLE);
            txtDone.setText(getMessage(this, "APP_Done"));
            txtDone.setOnClickListener(clickListener);
        }
        UserInfoParser userInfoParser = new UserInfoParser(this);
        // The current user is read once for the avatar, and the parser is closed right after.
        User = userInfoParser.getUserFromID(GetUserID());
        userInfoParser.close();

        if (CommonFunctions.HasValue(User.cPICTURE)) {
            // Pictures ending in no-image-person.png are shown without overrideColorImage; all
            // others use it.
            if (!User.cPICTURE.endsWith("/no-image-person.png"))
                imageLoader.displayImage(User.cPICTURE, (ImageView) findViewById(R.id.imgUser), optionsPro, overrideColorImage);
            else
                imageLoader.displayImage(User.cPICTURE, (ImageView) findViewById(R.id.imgUser), optionsPro);
        } else {
            ((ImageView) findViewById(R.id.imgUser)).setImageDrawable(GetDrawable(R.drawable.icon_profile));
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == btnPost || v == txtDone) {
                savePost();
            }
        }
    };

    private void savePost() {
        // A post is allowed when a photo is chosen, or when edtPost has text and, in two-field
        // mode, edtDesc has text too. For example, in two-field mode with title "Hi", an empty
        // description and no photo, APP_Feed_Title_Mand is shown.
        if ((edtPost.getText().toString().trim().length() > 0 && (!isHigherLogic || (isHigherLogic && edtDesc.getText().toString().trim().length() > 0))) || CommonFunctions.HasValue(imagePath)) {
            if (checkNetworkRechability()) {
                // The photo goes first because the post request needs the ImageName returned by
                // the upload.
                if(CommonFunctions.HasValue(imagePath))
                    uploadPhoto();
                else
                    saveFeedPost();
            } else {
                RetryDialog(getMessage(CreateFeedPostActivity.this, "internetUnavailable"));
            }
        } else {
            ShowAlert(getMessage(CreateFeedPostActivity.this, "APP_Feed_Title_Mand"));
        }
    }
    private void RetryDialog(String sMsg) {
        AlertDialog.Builder alertbox = new AlertDialog.Builder(CreateFeedPostActivity.this);
        alertbox.setTitle(getMessage(CreateFeedPostActivity.this, "APP_Warning_dots"));
        alertbox.setMessage(sMsg);
        // Retry runs savePost again, which checks input and network afresh; Cancel only dismisses
        // the dialog.
        alertbox.setPositiveButton(getMessage(CreateFeedPostActivity.this, "APP_Retry"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                savePost();
            }
        });
        alertbox.setNegativeButton(getMessage(CreateFeedPostActivity.this, "APP_Cancel"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertbox.show();

    }
    @Override
    public void onBackPressed() {
        // Asks before leaving only when edtPost has text or a photo is chosen; text in the
        // description field alone closes the screen at once.
        if (edtPost.getText().toString().trim().length() > 0 || CommonFunctions.HasValue(imagePath)) {
            showAlert();
        } else {
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult( int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        String alertMessage = "";
        // Codes 2 and 3 are the ones used by the camera and gallery click listeners.
        if((requestCode == 2) || (requestCode == 3)) {
            if (grantResults.length != 0) {
                switch (requestCode) {
                    case 2:  // CAMERA and Storage permission
                        // Only the first entry of grantResults decides. On a grant, the original
                        // click is replayed so the user does not have to tap again.
                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            if (imgCamera != null) {
                                imgCamera.performClick();
                            }
                            return;
                        } else {
                            alertMessage = "APP_Cam_Perm_Denied";
                        }
                        break;
                    case 3:     // Storage permission
                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            if (imgGallery != null)
                                imgGallery.performClick();
                            return;
                        } else {
                            alertMessage = "APP_StoragePermDenny";
                        }
                        break;
                }
            }
            ShowAlert(getMessage(getApplicationContext(), alertMessage));
        } else{
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    private void uploadPhoto(){
        WSResponce WS = new WSResponce(CreateFeedPostActivity.this);
        // runPhoto receives the upload response.
        WSRequest wrSession = new WSRequest(Constants.WSUrl + "/UploadPhoto", "",runPhoto, WSResponce.METHOD_POST);

        File fileImage = new File((imagePath));

        // Logic for dynamic photo size
        CommonFunctions.getImageSize(imagePath);
        // The upload width comes from the APP_IMAGE_SIZE message, or 1024 when it is empty.
        // Integer.parseInt throws if the message is not a number. FileWidth is static, so it is
        // shared by every request.
        String strImageSize = getMessage(CreateFeedPostActivity.this, "APP_IMAGE_SIZE");
        if (CommonFunctions.HasValue(strImageSize))
            WSRequest.FileWidth = Integer.parseInt(strImageSize);
        else
            WSRequest.FileWidth = 1024;

        // Index 0 holds the base64 image sent now, and index 1 the size string kept for
        // saveFeedPost.
        String[] base64Photo = CommonFunctions.GetFileBase64With_W_H(fileImage, WSRequest.FileWidth);
        imgAttachmentSize = base64Photo[1];
        String param = CommonFunctions.getUploadPhotoParam("Feed", base64Photo[0]);
        wrSession.AddParameters("request body", param);
        wrSession.SetUploadJsonResponce(true);

        WS.AddRequest(wrSession);
        WS.Start();
    }
   RunnableResponce runPhoto = new RunnableResponce() {
        @Override
        public void run() {
            // Continues only when performRun returns anything other than "21".
            if (!super.performRun(CreateFeedPostActivity.this).equals("21")) {
                if (CommonFunctions.HasValue(Response)) {

                   // The post is sent only when ImageName comes back non-empty; otherwise nothing
                   // further happens and no alert is shown.
                   imageName = CommonFunctions.GetFieldFromXML(Response,"ImageName");
                    imgThumbnail = CommonFunctions.GetFieldFromXML(Response, "Thumbnail");
                    if(CommonFunctions.HasValue(imageName)) {
                        saveFeedPost();
                    }
                }
            }
        }
    };

    private void saveFeedPost() {
        WSResponce Ws = new WSResponce(this);
        // Event mode writes through InsertUpdateRecord, and other posts go through
        // InsertUpdateForum.
        WSRequest wrSession = new WSRequest(Constants.WSUrl + (CommonFunctions.HasValue(eventCode) ? "/InsertUpdateRecord" : "/InsertUpdateForum"), "", run, WSResponce.METHOD_POST);

        // In two-field mode edtPost is sent as the title and edtDesc as the body; otherwise the
        // title is "" and edtPost is the body. The type is "IMAGE" only when an uploaded imageName
        // exists.
        String param = CommonFunctions.getNewFeedPostParam(PAGE_ID, (isHigherLogic ? edtPost.getText().toString():""), (isHigherLogic ? edtDesc:edtPost).getText().toString(), imageName, (CommonFunctions.HasValue(imageName) ?"IMAGE":""), imgThumbnail, GetUserID(), imgAttachmentSize);
        // The post parameters are wrapped together with the GetFeedPosts string resource.
        String requestBody = CommonFunctions.getRequestBody(getString(R.string.GetFeedPosts),"","",param);

        wrSession.AddParameters("request body", requestBody);
        wrSession.SetUploadJsonResponce(true);
        Ws.AddRequest(wrSession);
        Ws.Start();
    }
    RunnableResponce run = new RunnableResponce() {
        @Override
        public void run() {
            if (!super.performRun(CreateFeedPostActivity.this).equals("21"))
            {
                if(CommonFunctions.HasValue(Response)) {
                    String sResult = CommonFunctions.GetFieldFromXML(Response, "ERROR_MESSAGE");

                    // ERROR_MESSAGE is compared with "success" ignoring case. A match shows a
                    // toast and returns RESULT_OK to the caller; any other value shows
                    // APP_Post_Fail. An empty response does nothing.
                    if (sResult.equalsIgnoreCase("success")) {
                        Toast.makeText(CreateFeedPostActivity.this, CommonActivity.getMessage(CreateFeedPostActivity.this, "APP_Post_Success"), Toast.LENGTH_SHORT).show();
                        setResult(Activity.RESULT_OK);
                        finish();
                    } else {
                        ShowAlert(CommonActivity.getMessage(CreateFeedPostActivity.this, "APP_Post_Fail"));
                    }
                }
            }
        }
    };

    @Override
    public Drawable GetDrawable(int Recource, int brandcolor) {
        Drawable mDrawable;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mDrawable = getResources().getDrawable(Recource, this.getTheme());
        } else {
            mDrawable = getResources().getDrawable(Recource);
        }
        mDrawable.setColorFilter(brandcolor, PorterDuff.Mode.SRC_IN);
        return mDrawable;
    }
    private void SetBackground(boolean isEnabled, View v) {
        GradientDrawable gdDefault = new GradientDrawable();
        // Enabled buttons get the event or general brand color, and disabled ones get btn_disable.
        // The corners are rounded to 5 dp converted to pixels.
        gdDefault.setColor(isEnabled ? (CommonFunctions.HasValue(eventCode)) ? Constants.Eventbrandcolor : Constants.brandcolor : getResources().getColor(R.color.btn_disable)); // Changes this drawbale to use a single color instead of a gradient
        gdDefault.setCornerRadius(CommonFunctions.convertDpToPixel(5.0F,CreateFeedPostActivity.this));

        // View.setBackground exists only from API 16, so older devices use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16)
            v.setBackground(gdDefault);
        else
            v.setBackgroundDrawable(gdDefault);
        // Disabling also stops clicks, so an empty post cannot be sent from the button.
        v.setEnabled(isEnabled);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("outputFileUri", outputFileUri);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == Constants.RESULT_LOAD_IMAGE || requestCode==Constants.CAMERA_REQUEST) && resultCode == Activity.RESULT_OK) {
            if(requestCode == Constants.RESULT_LOAD_IMAGE && data != null) {
                // A gallery image is decoded and stored again through getImageUri; imagePath
                // points to that new copy, and the EXIF data of the original is copied onto it. On
                // an I/O error the trace is only printed and imagePath keeps its earlier value.
                Uri selectedImage = data.getData();
                try {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(
                            getContentResolver(), selectedImage);
                    Uri tempUri = getImageUri(CreateFeedPostActivity.this, bitmap);
                    AndroidLog.d(TAG, CommonFunctions.getRealPathFromURI(tempUri, CreateFeedPostActivity.this));
                    imagePath = CommonFunctions.getRealPathFromURI(tempUri, CreateFeedPostActivity.this);
                    CommonFunctions.saveExifdata(CommonFunctions.getRealPathFromURI(selectedImage, CreateFeedPostActivity.this), imagePath);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }else{
                // A camera result is read from outputFileUri. On API 24 and later the content URI
                // is mapped back to its file through the same provider authority used when the
                // capture started.
                imagePath = outputFileUri.getPath();

                if (Build.VERSION.SDK_INT >= 24)
                    imagePath = FileProvider.getFileForUri(getApplicationContext(), getPackageName() + ".provider", outputFileUri).getAbsolutePath();
                else
                    imagePath = outputFileUri.getPath();
            }
            if(CommonFunctions.HasValue(imagePath)) {
                // The preview is decoded within the screen width, then scaled to full width and
                // shown. Because a photo alone is enough to post, the post button is enabled.
                Bitmap loadedImage = CommonFunctions.decodeFile(new File(imagePath), getScreenWidth(), getScreenWidth());
                int screenWidth = getScreenWidth();
                loadedImage.getWidth();
                loadedImage = CommonFunctions.fullWidthImage(loadedImage, screenWidth);

                loadedImage.getHeight();
                imgContent.setImageBitmap(loadedImage);
                imgContent.setVisibility(View.VISIBLE);

                SetBackground(true, btnPost);
            }
        }
    }
    /**
     * Compresses the bitmap to JPEG at quality 100, then inserts it into MediaStore as a new image
     * titled "Images" and parses the returned location string into a Uri.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Images", null);
        return Uri.parse(path);
    }

    /**
     * Stay only closes the dialog, and Leave finishes the activity and discards the draft.
     */
    public void showAlert() {
        android.app.AlertDialog.Builder alertbox = new android.app.AlertDialog.Builder(this);
        alertbox.setMessage(getMessage(this, "APP_Post_Alert"));
        alertbox.setNegativeButton(getMessage(this, "APP_Stay"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertbox.setPositiveButton(getMessage(this, "APP_Leave_Post"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        alertbox.show();
    }
}
