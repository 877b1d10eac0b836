/*
 * A fragment that shows photos in a ViewPager in one of two modes, picked by which argument is
 * set. With "URLS" it shows one local image plus a caption box, and Submit uploads it. With "Pos"
 * it pages through every row of the PhotosDB cursor, starting at that position, and keeps an "n of
 * total" counter and the caption text in step with the selected page. An upload posts the base64
 * image to UploadPhoto. runPhoto then swaps URL for the server image name and calls savePhoto,
 * which posts the record to InsertUpdateRecord, and runSave reports the result. URL,
 * THUMBNAIL_PATH and the cursor are fields shared between these callbacks and the pager adapters.
 */
package com.fenvario.mobile.GameZone;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvario.mobile.AppSharedPref;
import com.fenvario.mobile.Databases.MainDB;
import com.fenvario.mobile.Databases.PhotosDB;
import com.fenvario.mobile.HomeScreen;
import com.fenvario.mobile.InternetCall.RunnableResponce;
import com.fenvario.mobile.InternetCall.WSRequest;
import com.fenvario.mobile.InternetCall.WSResponce;
import com.fenvario.mobile.R;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.Constants;
import com.fenvario.mobile.utility.MainFragment;

import java.io.File;
import java.util.ArrayList;

public class PhotoView extends MainFragment {
    private ViewPager LLphoto;
    private EditText etCaption;

    /**
     * Set only in "Pos" mode. The pager adapter and the page listener both move this one cursor
     * before reading it, so its current row is wherever the last of them left it.
     */
    private Cursor c;

    /**
     * In "URLS" mode this first holds the local file path. After a successful upload it holds the
     * server image name, and savePhoto sends whichever value it holds at that moment.
     */
    private String URL = "";
    /**
     * Filled only by runPhoto, so it stays empty when the record is saved without an upload.
     */
    private String THUMBNAIL_PATH = "";
    /**
     * The RESPONSE field of the save reply. It is used as the success test, as the value passed to
     * the points animation and, on failure, as a message key.
     */
    private String Points = "";
    TextView txtCurrentPhoto;

    TextView txtCaption;
    ImageView imgCapture;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Ads are switched off in shared preferences before the base fragment is created.
        AppSharedPref.putBoolean(AppSharedPref.showAdds, false);
        ChangeFontSize = false;
        super.onCreate(savedInstanceState);
    }

    /**
     * Only the start position is stored. The pages themselves are read from PhotosDB in
     * onViewCreated. Returns this so it can be chained after the constructor.
     */
    PhotoView newInstnece(ArrayList<String> urls, int Pos) {
        Bundle bundle = new Bundle();
        bundle.putInt("Pos", Pos);
        setArguments(bundle);
        return this;
    }

    /**
     * Storing the path under "URLS" selects upload mode, in which onViewCreated builds the
     * single-page adapter.
     */
    PhotoView newInstnece(String urls) {
        Bundle bundle = new Bundle();
        bundle.putString("URLS", urls);
        setArguments(bundle);
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.photo_detail, null);
        v.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        setHeader = false;
        // The footer hidden here is shown again in performBack.
        hideEventFooter();
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LLphoto = view.findViewById(R.id.LLPhoto);
        // Upload mode: one page for the given path, the caption input area, and the capture button
        // on the home screen.
        if (getArguments().containsKey("URLS")) {
            URL = getArguments().getString("URLS");
            PhotoView.CustomPager adapter = new PhotoView.CustomPager(
                    getChildFragmentManager(), getContext());
            LLphoto.setAdapter(adapter);
            view.findViewById(R.id.LlCaption).setVisibility(View.VISIBLE);
            etCaption = view.findViewById(R.id.etCaption);
            // imgCapture stays null when there is no context or home instance. The Yes button in
            // runSave checks for that before clicking it.
            if (getContext() != null && getHomeInstance() != null) {
                imgCapture = getHomeInstance().findViewById(R.id.imgCapture);
                imgCapture.setVisibility(View.VISIBLE);
            }

        }
        // In "Pos" mode the block above did not run, so the caption field is looked up here so
        // that setHint below works in both modes.
        if (etCaption == null) {
            etCaption = view.findViewById(R.id.etCaption);
        }
        etCaption.setHint(getMessage(getContext(), "APP_Enter_Caption"));
        if (getArguments().containsKey("Pos")) {
            PhotosDB db = new PhotosDB(getContext());
            // The cursor is kept after the database is closed, because the adapter and the page
            // listener read from it for the life of the view.
            c = db.Fetch();
            db.close();
            int pos = getArguments().getInt("Pos");
            PhotoView.CustomPagerAdapter adapter = new PhotoView.CustomPagerAdapter(
                    getChildFragmentManager(), getContext());
            LLphoto.setAdapter(adapter);
            // The adapter must be set before this call, or the pager has no page to move to.
            LLphoto.setCurrentItem(pos);
            View LLCaption = view.findViewById(R.id.LLCaption);
            LLCaption.setVisibility(View.VISIBLE);
            txtCurrentPhoto = getView().findViewById(R.id.txtCurrentPhoto);
            int fontSize = isTablet ? Constants.NormalTabletFontSize - 6
                    : Constants.NormalFontSize - 3;
            txtCurrentPhoto.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
            // Example: pos 2 with 5 rows in the cursor shows "3 of 5".
            txtCurrentPhoto.setText((pos + 1) + " of " + c.getCount());

            // The caption TextView lives in a static HomeScreen container. LLTabDetail is checked
            // first and LLTabList is the fallback.
            txtCaption = HomeScreen.LLTabDetail.findViewById(R.id.txtCaption);
            if (txtCaption == null) {
                txtCaption = HomeScreen.LLTabList.findViewById(R.id.txtCaption);
            }
            fontSize = isTablet ? Constants.NormalTabletFontSize
                    : Constants.NormalFontSize;
            txtCaption.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
            // The cursor is moved back to pos before CAPTION is read, since adapter page creation
            // may have moved it to another row.
            c.moveToPosition(pos);
            txtCaption.setText(MainDB.getString(c, "CAPTION"));
            LLphoto.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {

                }

                @Override
                public void onPageScrolled(int position, float positionOffset,
                                           int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    txtCurrentPhoto.setText((position + 1) + " of "
                            + c.getCount());
                    c.moveToPosition(position);
                    txtCaption.setText(MainDB.getString(c, "CAPTION"));
                }
            });
        }
        TextView txtSubmit = view.findViewById(R.id.txtSubmit);
        txtSubmit.setText(getMessage(getContext(), "APP_Submit"));
        txtSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A value that is already a valid URL skips the upload, and the record is saved
                // straight away with an empty thumbnail.
                if (isValidURL(URL)) {
                    savePhoto();
                    return;
                }
                WSResponce WS = new WSResponce(getContext());
                WSRequest wrSession = new WSRequest(Constants.WSUrl + "/UploadPhoto", "",
                        runPhoto, WSResponce.METHOD_POST);
                String strImageSize = getMessage(
                        getContext(), "APP_IMAGE_SIZE");
                if (CommonFunctions.HasValue(strImageSize)) {
                    // FileWidth is a static field on WSRequest, so the value set here stays for
                    // later requests. A non-numeric message value makes parseInt throw.
                    WSRequest.FileWidth = Integer.parseInt(strImageSize);
                } else {
                    WSRequest.FileWidth = 1024;
                }
                // The local file is encoded to base64 at the chosen width before it is wrapped as
                // a "GALLARY" upload parameter.
                String base64Photo = CommonFunctions.GetFileBase64(new File(URL),
                        WSRequest.FileWidth);
                String param = CommonFunctions.getUploadPhotoParam("GALLARY", base64Photo);
                wrSession.AddParameters("request body", param);
                wrSession.SetUploadJsonResponce(true);
                WS.AddRequest(wrSession);
                WS.SetLoadingMessage(replaceAll(getMessage(
                        getContext(), "APP_Upload_photo")));
                WS.Start();
            }
        });
    }

    /**
     * Callback for UploadPhoto. It replaces URL with ImageName and stores Thumbnail, then saves
     * the record only when ImageName is non-empty; otherwise nothing further happens and no
     * message is shown.
     */
    RunnableResponce runPhoto = new RunnableResponce() {
        @Override
        public void run() {
            if (CommonFunctions.HasValue(Response)) {
                URL = CommonFunctions.GetFieldFromXML(Response, "ImageName");
                THUMBNAIL_PATH = CommonFunctions.GetFieldFromXML(Response, "Thumbnail");
                if (CommonFunctions.HasValue(URL)) {
                    savePhoto();
                }
            }
        }
    };

    /**
     * Sends the current user, "EVENT", the event code, URL, the caption text and the thumbnail as
     * one record. The reply goes to runSave.
     */
    private void savePhoto() {
        WSResponce WS = new WSResponce(getContext());
        WSRequest wrSession = new WSRequest(Constants.WSUrl + "/InsertUpdateRecord", "",
                runSave, WSResponce.METHOD_POST);
        String param = CommonFunctions.getInsertPhotoGallParam(GetUserID(), "EVENT", GetEventCode(),
                URL, etCaption.getText().toString(), CommonFunctions.HasValue(THUMBNAIL_PATH) ? THUMBNAIL_PATH : "");
        String requestBody = CommonFunctions.getRequestBody(getResourceString(R.string.InsertPhoto, this), "", "", param);
        wrSession.AddParameters("request body", requestBody);
        wrSession.SetUploadJsonResponce(true);
        WS.AddRequest(wrSession);
        WS.SetLoadingMessage(replaceAll(getMessage(
                getContext(), "APP_Upload_photo")));
        WS.Start();
    }

    /**
     * Success means the RESPONSE text, lowercased, contains "success". In that case points are
     * animated and a dialog asks what to do next: Yes clicks the capture button to take another
     * photo, and No goes back. The caption is cleared once the dialog is shown.
     */
    RunnableResponce runSave = new RunnableResponce() {
        @Override
        public void run() {
            boolean succ = false;
            if (CommonFunctions.HasValue(Response)) {
                Points = CommonFunctions.GetFieldFromXML(Response, "RESPONSE");
                succ = CommonFunctions.convertStringToLowerCase(Points).contains(
                        "success");
            }
            if (succ) {
                getHomeInstance().AddPointForAnimation(Points);
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        getContext());
                String title = getMessage(getContext(), "alertTitle");
                if (CommonFunctions.HasValue(title)) {
                    builder.setTitle(title);
                }
                builder.setMessage(getMessage(getContext(), "UploadSuccess"));
                builder.setPositiveButton(
                        getMessage(getContext(), "APP_Yes"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                if (imgCapture != null) {
                                    imgCapture.performClick();
                                }

                            }
                        });
                builder.setNegativeButton(
                        getMessage(getContext(), "APP_No"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                onBackPressed();
                            }
                        });
                builder.show();
                etCaption.setText("");
            } else {
                if (CommonFunctions.HasValue(Points)) {
                    // The response text without its '|' separators is used as the message key
                    ShowAlert(getMessage(
                            getContext(), Points.replace("|", "")));
                } else {
                    // Used when the reply has no RESPONSE text.
                    ShowAlert(getMessage(
                            getContext(), "UploadFail"));
                }

            }

        }
    };

    @Override
    public boolean performBack() {
        showEventFooter();
        return super.performBack();
    }

    @Override
    public void performOncreate() {
        if (detail != null) {
            detail.performOncreate();
        }
    }

    /**
     * "Pos" mode adapter: one page per cursor row, each built from that row's PHOTO_PATH.
     */
    public class CustomPagerAdapter extends FragmentStatePagerAdapter {

        public CustomPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // This moves the cursor shared with the page listener. The listener moves it again
            // before it reads a caption.
            c.moveToPosition(position);
            return new PhotoItem().newInstnece(MainDB.getString(c,
                    "PHOTO_PATH"));
        }

        @Override
        public int getCount() {
            return c.getCount();
        }
    }

    /**
     * Upload mode adapter with exactly one page. It reads URL when the page is built, so a page
     * rebuilt after an upload receives the server image name.
     */
    public class CustomPager extends FragmentStatePagerAdapter {

        public CustomPager(FragmentManager fm, Context context) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return new PhotoItem().newInstnece(URL);
        }

        @Override
        public int getCount() {
            return 1;
        }
    }

}
