/*
 * Puts a looping loading animation into an ImageView and then hands the request to Universal Image
 * Loader, which later sets the loaded image. Callers use the single shared instance from
 * getInstance. Because it is a separate object from ImageLoader.getInstance(), init with a
 * configuration must be called on it before any displayImage call.
 */
package com.fenvario.mobile.utility;

import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.widget.ImageView;

import com.fenvario.mobile.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

public class ImgLoader extends ImageLoader {
    
    private static volatile ImgLoader instance = null;

    /**
     * Uses double-checked locking. The volatile field lets the unlocked first check see a fully
     * built object, and the second check inside the lock stops two threads from each creating one.
     */
    public static ImgLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImgLoader();
                }
            }
        }
        return instance;
    }

    void addAnimation(ImageView img) {
        Resources res = img.getContext().getResources();
        AnimationDrawable d;
        // API 21 and later use the theme-aware overload. The cast throws ClassCastException unless
        // the loading resource is an animation drawable.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            d = (AnimationDrawable) res.getDrawable( R.drawable.loading,null);

        }
        else {
            d = (AnimationDrawable) res.getDrawable(R.drawable.loading);
        }
        img.setImageDrawable(d);
        d.start();
    }

    @Override
    public void displayImage(String uri, ImageView imageView) {
        addAnimation(imageView);
        super.displayImage(uri, imageView);
    }

    @Override
    public void displayImage(String uri, ImageView imageView, ImageLoadingListener listener) {
        addAnimation(imageView);
        super.displayImage(uri, imageView, listener);
    }

    @Override
    public void displayImage(String uri, ImageView imageView, DisplayImageOptions options) {
        addAnimation(imageView);
        super.displayImage(uri, imageView, options);
    }

    @Override
    public void displayImage(String uri, ImageView imageView, DisplayImageOptions options, ImageLoadingListener listener, ImageLoadingProgressListener progressListener) {
        addAnimation(imageView);
        super.displayImage(uri, imageView, options, listener, progressListener);
    }

    @Override
    public void displayImage(String uri, ImageView imageView, DisplayImageOptions options, ImageLoadingListener listener) {
        super.displayImage(uri, imageView, options, listener);
    }

}
