/*
 * Feeds a Gallery with one image per carousel item, loading each item's URL through the Universal
 * Image Loader singleton. With two or more items, the reported count is huge and every position is
 * folded back into the list by modulo, so the gallery appears to scroll without end. With zero or
 * one item, the real size is used and no wrapping happens.
 */
package com.fenvario.mobile.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.fenvario.mobile.Home.CaruselItem;
import com.fenvario.mobile.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class CarouselViewAdapter extends BaseAdapter {
  int mGalleryItemBackground;
  private Context mContext;
  private List<CaruselItem> mDocus;
  private DisplayImageOptions options;
  ImageLoader imageLoader = ImageLoader.getInstance();
  int m_w, m_h;

  public CarouselViewAdapter(Context c, List<CaruselItem> docuList,
      int image_max_w, int image_max_h) {
    m_w = image_max_w;
    m_h = image_max_h;

    mDocus = docuList;
    mContext = c;

    // Images are cached in memory and on disk and fade in over 500 ms. An empty URL or a failed
    // load shows no_img instead. RGB_565 halves the memory per pixel compared with ARGB_8888.
    options = new DisplayImageOptions.Builder().cacheInMemory(true)
        .displayer(new FadeInBitmapDisplayer(500)).cacheOnDisc(true)
        .showImageForEmptyUri(R.drawable.no_img).showImageOnFail(R.drawable.no_img)
        .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
  }

  public int getCount() {
    if (mDocus.size() < 2) {
      return mDocus.size();
    } else {
      // The huge count makes the Gallery think there are endless items; getItem, getItemId and
      // getView map each position back with modulo.
      return Integer.MAX_VALUE;
    }
  }

  public Object getItem(int position) {
    // This guard also avoids a division by zero in the modulo below.
    if (mDocus.size() == 0)
      return null;
    int newPosition =
        position >= mDocus.size() ? (position % mDocus.size()) : position;
    return mDocus.get(newPosition);
  }

  public long getItemId(int position) {
    if (mDocus.size() == 0)
      return 0;
    int newPosition =
        position >= mDocus.size() ? (position % mDocus.size()) : position;
    return newPosition;
  }

  public View getView(int position, View convertView, ViewGroup parent) {
    if (mDocus.size() == 0)
      return null;

    // A new ImageView is built on every call and convertView is never reused. Its height is capped
    // at the given maximum, and its width follows the image.
    ImageView imageView = new ImageView(mContext);
    imageView.setAdjustViewBounds(true);
    imageView.setTag(position);
    imageView.setImageBitmap(null);
    imageView.setLayoutParams(new Gallery.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT, m_h));
    int checkPosition = checkPosition(position);
    imageLoader.displayImage(mDocus.get(checkPosition).URL, imageView, options);
    return imageView;
  }

  /**
   * This method will return correct position even if we scroll for ever
   */
  public int checkPosition(int position) {
    // With 3 items, position 7 becomes 7 % 3 = 1. Positions below the size pass through unchanged.
    int newPosition =
        position >= mDocus.size() ? (position % mDocus.size()) : position;
    return newPosition;
  }
}
