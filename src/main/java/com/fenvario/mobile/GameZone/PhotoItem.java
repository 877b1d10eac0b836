/*
 * Shows one photo in full size. newInstnece stores the address in the arguments under "URLS",
 * which must happen before the view is created, because onViewCreated reads it back. After a 1.5
 * second delay, a valid URL is loaded through the shared image loader behind a looping loading
 * animation. Otherwise, if the value names an existing local file, that file is decoded at screen
 * size. performOncreate clears the image, and performBack always returns false.
 */
package com.fenvario.mobile.GameZone;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenvario.mobile.AppSharedPref;
import com.fenvario.mobile.R;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.MainFragment;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * Fragment For Dsiplaying Photos
 */
public class PhotoItem extends MainFragment
{
    /****************
     * Variables
     ****************/
    private ImageView imgImage;

    /**
     * Image Loader
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private String url;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        AppSharedPref.putBoolean(AppSharedPref.showAdds,false);

        // Turns off the base fragment's font resizing and is set before super.onCreate.
        ChangeFontSize = false;
        super.onCreate(savedInstanceState);
    }

    /*********************************
     * instancitated Fragment with data
     ********************************/
    PhotoItem newInstnece(String url)
    {
        // Returns this same instance with its arguments set, so a caller can create and configure
        // it in one expression.
        Bundle bundle = new Bundle();
        bundle.putString("URLS", url);


        setArguments(bundle);

        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.photo_item, null);

        v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        setHeader = false;

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        url = getArguments().getString("URLS");
        imgImage = (ImageView) view.findViewById(R.id.imgImage);
        // The load is posted on the image view with a 1500 ms delay, so it runs on the main thread
        // after the layout is attached.
        imgImage.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if(isValidURL(url))
                {
                    // The fragment may have detached during the delay, so the loading animation is
                    // only set up while a context and view exist.
                    if(getContext() != null && getView() != null)
                    {
                        ImageView img = (ImageView)getView().findViewById(R.id.imgLoad);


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

                    // URL images go through the image loader with its default display options.
                    imageLoader.displayImage(url, imgImage);
                }
                else if (new File(url).exists())
                {
                    // A non-URL value is treated as a local file path. If the file does not exist,
                    // nothing is shown.
                    File file = new File(url);

                    // Decoded with the screen width and height as target bounds, so a large camera
                    // photo is not loaded at full resolution.
                    Bitmap bitmap = CommonFunctions.decodeFile(file, getScreenWidth(), getScreenHeight());
                    imgImage.setImageBitmap(bitmap);
                }
            }
        }, 1500);
    }

    @Override
    public boolean performBack()
    {
        // Always returns false.
        return false;
    }

    @Override
    public void performOncreate()
    {
        // Clears the displayed bitmap; the delayed load in onViewCreated is not re-run here.
        imgImage.setImageBitmap(null);
    }
}
