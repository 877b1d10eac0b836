/*
 * Shows an event's photos as a grid of square thumbnails and lets a signed-in user who is
 * registered in the event add a photo from the camera or the gallery. performOncreate posts a web
 * request with a PhotosDB object attached, and its callback `responce` runs setView, which sizes
 * the grid and binds a PhotosDB cursor to ImageAdapter. Tapping a thumbnail, or a successful
 * camera or gallery result, opens a PhotoView detail and hides the capture button. Coming back to
 * this tab by BACK shows the button again and reloads the data. outputFileUri is shared between
 * the capture click handler and onActivityResult, so the click must come before the camera result.
 */
package com.fenvario.mobile.GameZone;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenvario.mobile.AppSharedPref;
import com.fenvario.mobile.Databases.MainDB;
import com.fenvario.mobile.Databases.PhotosDB;
import com.fenvario.mobile.InternetCall.RunnableResponce;
import com.fenvario.mobile.InternetCall.WSRequest;
import com.fenvario.mobile.InternetCall.WSResponce;
import com.fenvario.mobile.R;
import com.fenvario.mobile.TabStacker.TabStacker;
import com.fenvario.mobile.utility.BaseEventDetailFragment;
import com.fenvario.mobile.utility.CommonActivity;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.Constants;
import com.fenvario.mobile.utility.FileProvider;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public class PhotoGallery extends BaseEventDetailFragment
{
    /*****************
     * Variables
     *****************/

    private ArrayList<String> URLS = new ArrayList<String>();
    /**
     * Set by the capture click handler just before the picker opens, and read back in
     * onActivityResult to find where the camera wrote its image.
     */
    private Uri outputFileUri;
    /**
     * Looked up from the host's layout rather than this grid, so it stays null until onViewCreated
     * runs; the null checks elsewhere depend on that.
     */
    private ImageView imgCapture;

    /**
     * Image Loader
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();

    private GridView gridview;

    /**
     * Columns is recomputed by setView; Width is the side in pixels of each square cell that
     * newView applies.
     */
    private int Columns;
    private int Width;
    private int Padding;

    /**
     * Stays false until setView first runs, so a configuration change before the data has loaded
     * does not bind the grid early.
     */
    private boolean isViewSet = false;
    private ImageAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        AppSharedPref.putBoolean(AppSharedPref.showAdds, false);

        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        trackView("Photo Gallery - " + GetEventCode());

        gridview = new GridView(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        gridview.setBackgroundColor(getResources().getColor(R.color.background));

        // Converts to pixels, so 5dp becomes 10px at a density of 2.
        Padding = CommonFunctions.convertDpToPixel((isTablet) ? 10.0F : 5.0F, getContext());
        // Right padding is 0, and setView's Width formulas account for this padding themselves.
        gridview.setPadding(Padding, Padding, 0, Padding);
        gridview.setLayoutParams(lp);

        // Thumbnails are cached on disk only; an empty or failed URL shows no_img, and RGB_565
        // halves memory per pixel compared with ARGB_8888.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisc(true)
                .showImageForEmptyUri(R.drawable.no_img)
                .showImageOnFail(R.drawable.no_img)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();


        return gridview;
    }

    @Override
    public void ShowButtons()
    {

        if (imgCapture != null) {
            imgCapture.setVisibility(View.VISIBLE);
        }
        ShowBackButtonInBoth();

        super.ShowButtons();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        ShowButtons();
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id)
            {
                // The button is hidden while a detail is shown and made visible again in
                // onTabFragmentPresented on BACK.
                imgCapture.setVisibility(View.GONE);
                ShowDetailView(new PhotoView().newInstnece(URLS, position), getMessage(getContext(), "APP_Details"));
            }
        });

        // The capture button only exists in the host's layout, so it can be wired only while a
        // context is attached.
        if(getContext() != null)
        {
            imgCapture = (ImageView)getContext().findViewById(R.id.imgCapture);
            imgCapture.setVisibility(View.VISIBLE);
            imgCapture.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Order of checks: not logged in starts login; logged in but not registered in
                    // the event gets the NotRegInSession alert; only a registered user reaches the
                    // upload path.
                    if (!CommonFunctions.HasValue(GetUserID()))
                    {
                        // Show Login activity
                        startLoginActivityForResult();
                    } else if (isREGInEvent())
                    {
                        // Upload Images

                        // if permision is denied then we need to send permisstion
                        if (!CommonActivity.isStorageGranted() || !CommonActivity.isCameraGranted())
                        {
                            // Only the permissions still missing are requested, so the array holds
                            // one or two entries.
                            ArrayList<String> permisstions = new ArrayList<>();
                            if (!CommonActivity.isStorageGranted())
                            {
                                permisstions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            }
                            if (!CommonActivity.isCameraGranted())
                            {
                                permisstions.add(Manifest.permission.CAMERA);
                            }
                            String[] permissions = permisstions.toArray(new String[permisstions.size()]);
                            // The handler returns here; after a grant,
                            // PerformStoragePermissionGrant clicks the button again to resume this
                            // flow.
                            requestPermissions(permissions, 3);

                            return;
                        }
                        // Named by the current time in milliseconds, so each capture gets a new
                        // file in the app's own external files directory.
                        File file = new File(getHomeInstance().getExternalFilesDir(Environment.DIRECTORY_ALARMS), "" + new Date().getTime());
                        // Determine Uri of camera image to  save.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                        {
                            outputFileUri = FileProvider.getUriForFile(getHomeInstance(), getHomeInstance().getPackageName() + ".provider", file);
                        } else
                        {
                            outputFileUri = Uri.fromFile(file);
                        }

                        CommonFunctions.openImagePicker(getContext(), getMessage(getContext(), "APP_Upload_Image"), getMessage(getContext(), "APP_Camera"), getMessage(getContext(), "APP_Gallery"), outputFileUri, new DialogInterface.OnCancelListener()
                        {
                            @Override
                            public void onCancel(DialogInterface dialogInterface)
                            {
                                // Cancelling the picker while a PhotoView detail is open goes back
                                // out of that detail.
                                if(detail != null && detail instanceof PhotoView)
                                    onBackPressed();
                            }
                        });
                    } else
                    {
                        ShowAlert(getMessage(getContext(), "NotRegInSession"));
                    }
                }
            });
        }

        performOncreate();
    }

    @Override
    public void PerformStoragePermissionGrant()
    {
        super.PerformStoragePermissionGrant();
        if (imgCapture != null)
        {
            // Re-runs the capture click so the upload continues once permission is granted.
            imgCapture.performClick();
        }
    }

    @Override
    public void onTabFragmentPresented(TabStacker.PresentReason presentReason)
    {
        super.onTabFragmentPresented(presentReason);
        // On BACK the detail has been closed, so detail is cleared and the gallery is fetched
        // again to pick up new uploads.
        if (presentReason == TabStacker.PresentReason.BACK)
        {
            if (imgCapture != null)
            {
                imgCapture.setVisibility(View.VISIBLE);
            }

            // back pressed here
            detail = null;
            performOncreate();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Results with other request codes, or a cancelled result, are ignored.
        if ((requestCode == Constants.RESULT_LOAD_IMAGE || requestCode == Constants.CAMERA_REQUEST) && resultCode == Activity.RESULT_OK)
        {
            // open detail with path

            if (detail != null)
            {
                // Refreshes an already open detail before the new photo detail is shown.
                detail.performOncreate();
            }

            String Path = null;
            // Gallery branch: the picked image is decoded, saved again through getImageUri, and
            // its EXIF data copied from the original path to the new file's path. If decoding
            // fails, Path stays null and no detail opens.
            if (requestCode == Constants.RESULT_LOAD_IMAGE && data != null)
            {
                Uri selectedImage = data.getData();
                try
                {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), selectedImage);
                    Uri tempUri = getImageUri(getContext(), bitmap);

                    Path = CommonFunctions.getRealPathFromURI(tempUri, getContext());
                    CommonFunctions.saveExifdata(CommonFunctions.getRealPathFromURI(selectedImage, getContext()), Path);
                } catch (FileNotFoundException e)
                {
                    e.printStackTrace();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }

            } else
            {
                // Camera branch: the image was written to outputFileUri, so its file path is
                // recovered, through the FileProvider on API 24+ and directly from the file Uri
                // below that.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                {
                    Path = FileProvider.getFileForUri(getContext(), getContext().getPackageName() + ".provider", outputFileUri).getAbsolutePath();
                } else
                {
                    Path = outputFileUri.getPath();
                }
            }

            // A null or empty Path means nothing usable was obtained, so no detail is opened.
            if (CommonFunctions.HasValue(Path))
            {
                imgCapture.setVisibility(View.GONE);
                ShowDetailView(new PhotoView().newInstnece(Path), getMessage(getContext(), "APP_Details"));
            }
        }
    }

    /**
     * Inserts the bitmap into the device's MediaStore images with the title "Title" and returns
     * the content Uri string that insertImage gives back, parsed into a Uri.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage)
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    /*******************
     * Class Functions
     ********************/

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // setView is re-run on rotation so the column count and cell size follow the new
        // orientation.
        if (isViewSet)
        {
            setView();
        }

        super.onConfigurationChanged(newConfig);
    }


    /**
     * set Images Views for Normal nad Tablet Views
     */
    void setView()
    {
        // Tablets use 8 columns in landscape and 5 in portrait, but Width always comes from the
        // longer screen side split into 8. For example, (1280 - 9*10) / 8 = 148, so cells keep the
        // same size in both orientations.
        if (isTablet)
        {
            if (getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE)
                Columns = 8;
            else
                Columns = 5;

            Width = (Math.max(getScreenWidth(), getScreenHeight()) - (9 * Padding)) / 8;
        } else
        {
            Columns = 3;
            // Phones use 3 columns. With a 720px width and 10px padding, Width is (720 - 4*10) / 3
            // = 226.
            Width = (getScreenWidth() - (Columns + 1) * Padding) / (Columns);
        }

        gridview.setNumColumns(Columns);
        gridview.setVerticalSpacing(Padding);

        // The adapter is only (re)bound when the network is reachable; otherwise the grid keeps
        // what it had.
        if (CommonFunctions.checkNetworkRechability(getActivity()))
        {
            PhotosDB db = new PhotosDB(getContext());
            // This adapter is not stored in the adapter field, which only ChangeCursor assigns.
            gridview.setAdapter(new ImageAdapter(getContext(),db.Fetch()));
            db.close();
        }

        isViewSet = true;
    }

    void ChangeCursor()
    {
        PhotosDB db = new PhotosDB(getContext());

        // The first call creates and attaches the adapter; later calls swap in a new cursor from
        // PhotosDB.
        if(adapter == null)
        {
            adapter =  new ImageAdapter(getContext(), db.Fetch());
            gridview.setAdapter(adapter);
        }
        else
            adapter.changeCursor(db.Fetch());

        db.close();
    }


    /**
     * Binds PhotosDB rows to grid cells, reading each thumbnail URL from the THUMBNAIL column.
     */
    public class ImageAdapter extends CursorAdapter
    {


        public ImageAdapter(Context context, Cursor c)
        {
            // Passing false turns off automatic requery; new data arrives only through a new
            // adapter or changeCursor.
            super(context, c, false);
        }

        @Override
        public void bindView(View view, final Context context, Cursor c)
        {

            // The loading animation sits in imgLoad behind the thumbnail and is only set up while
            // the fragment still has a context.
            if(getContext() != null)
            {
                ImageView img = (ImageView)view.findViewById(R.id.imgLoad);


                // Get the loading drawable as an AnimationDrawable object.
                AnimationDrawable animationDrawable = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // You can call it on api 21+
                    animationDrawable = (AnimationDrawable) getContext().getResources().getDrawable(R.drawable.loading, null);
                } else {
                    animationDrawable = (AnimationDrawable) getContext().getResources().getDrawable(R.drawable.loading);
                }
                // You can call it on api level 1+
                // Start the animation (looped playback by default).

                img.setImageDrawable(animationDrawable);

                animationDrawable.start();

            }

            ImageView imgView = (ImageView) view.findViewById(R.id.imgItem);
            // Clearing the recycled cell first stops the previous row's thumbnail from showing
            // while the new one loads.
            imgView.setImageBitmap(null);

            imageLoader.displayImage(MainDB.getString(c, "THUMBNAIL"), (ImageView) view.findViewById(R.id.imgItem), options);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent)
        {

            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.photo_gallery_item, null);
            // Each cell is forced to a Width by Width square, so setView must run before any view
            // is created.
            v.setLayoutParams(new AbsListView.LayoutParams(Width, Width));

            return v;
        }
    }

    @Override
    public boolean performBack()
    {
        // Restores the event footer before the base class handles the back step.
        showEventFooter();
        return super.performBack();
    }

    @Override
    public void PerformLogout()
    {
        // On logout an open detail is closed first, so the base logout runs with the gallery
        // showing.
        if(inDetail() && detail != null)
        {
            onBackPressed();
        }

        super.PerformLogout();
    }

    /**
     * Callback for the web request in performOncreate; it rebuilds the grid from PhotosDB once the
     * request completes.
     */
    RunnableResponce responce = new RunnableResponce()
    {
        @Override
        public void run()
        {
            setView();
        }
    };

    @Override
    public void performOncreate()
    {
        PhotosDB db = new PhotosDB(getContext());
        // Existing rows are cleared before the response is inserted, so the table holds only the
        // latest fetch for this event.
        db.DeleteAllBeforeInsert = true;
        WSResponce WS = new WSResponce(getContext());

        WSRequest wrSession = new WSRequest(
                Constants.WSUrl + "/GetData",
                "",
                responce,
                WSResponce.METHOD_POST);
        // The request body combines the PhotoGallery string resource with an EVENT parameter
        // holding the current event code.
        String param = CommonFunctions.getPhotoGllryParam("EVENT", GetEventCode());
        String requestBody = CommonFunctions.getRequestBody(getString(R.string.PhotoGallery, this), "", param);
        wrSession.AddParameters("request body", requestBody);
        wrSession.SetUploadJsonResponce(true);
        wrSession.SetdatabaseObj(db);
        WS.AddRequest(wrSession);
        WS.SetShowNetNotavalableMessage(true);
        // If the network is unavailable, a message is shown, as set above.
        WS.Start();

    }


}
