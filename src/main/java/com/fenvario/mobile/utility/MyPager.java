/*
 * Shows a swipeable set of full-size image resources with a row of dot indicators centered along
 * the bottom edge. Nothing appears until AddPages is called. Each call removes the previous pager
 * and dots, builds new ones through Create, and adds one dot per image. The pager's page-change
 * listener moves the selected state to the dot whose index matches the new page. The adapter reads
 * mResources directly, so the page count and the images follow the array most recently passed in.
 */
package com.fenvario.mobile.utility;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fenvario.mobile.R;

public class MyPager extends RelativeLayout {

    private Context c;
    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;
    /**
     * Starts empty so getCount returns 0 and the dot loop does nothing before any pages are added.
     */
    private int[] mResources = {};
    private LinearLayout LLDots;

    public MyPager(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        c = context;
    }

    public MyPager(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        c = context;
    }

    public MyPager(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        c = context;
    }

    public MyPager(final Context context) {
        super(context);
        c = context;
    }

    /**
     * Adds the pager first and the dot row second, so the dots draw on top of the images.
     */
    private void Create() {
        mPager = new ViewPager(c);
        mPager.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mPagerAdapter = new ScreenSlidePagerAdapter();
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(final int Pos) {
                // Relies on AddPages creating exactly one dot per resource. The indices from 0 to
                // mResources.length minus 1 then match dot children.
                for (int i = 0; i < mResources.length; i++) {
                    LLDots.getChildAt(i).setSelected(false);
                }
                LLDots.getChildAt(Pos).setSelected(true);
            }

            @Override
            public void onPageScrollStateChanged(final int state) {
            }
        });
        addView(mPager);
        LLDots = new LinearLayout(c);
        LLDots.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Lifts the dot row 10 dp off the bottom edge.
        lp.setMargins(0, 0, 0, CommonFunctions.convertDpToPixel(10.0F, c));
        lp.addRule(CENTER_HORIZONTAL);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        LLDots.setLayoutParams(lp);
        addView(LLDots);
    }

    public void AddPages(final int[] Resources) {
        // On calls after the first, the old pager and dot row are removed so views don't pile up.
        // Create then builds fresh ones.
        if (mPager != null) {
            removeView(mPager);
            removeView(LLDots);
        }
        Create();
        LLDots.removeAllViews();
        // With null input the new pager gets no adapter and no dots, and mResources keeps its
        // previous array.
        if (Resources != null) {
            mResources = Resources;
            final int Margin = CommonFunctions.convertDpToPixel(10.0F, c);
            mPager.setAdapter(mPagerAdapter);
            for (int i = 0; i < mResources.length; i++) {
                final ImageView dot = new ImageView(c);
                LinearLayout.LayoutParams vp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                // Half the margin on each side puts 10 dp between neighboring dots, with 10 dp
                // above and below each one.
                vp.setMargins(Margin / 2, Margin, Margin / 2, Margin);
                vp.gravity = Gravity.CENTER_VERTICAL;
                dot.setLayoutParams(vp);
                // Only the first dot starts selected, matching the pager's initial page 0.
                dot.setSelected(i == 0);
                dot.setImageResource(R.drawable.page_indicator);
                LLDots.addView(dot);
            }
        }
    }

    private class ScreenSlidePagerAdapter extends PagerAdapter {
        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            ImageView imageView = new ImageView(c);
            imageView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            imageView.setImageResource(mResources[position]);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(final ViewGroup container, final int position, final Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(final View view, final Object object) {
            return view == (View) object;
        }

        @Override
        public int getCount() {
            return mResources.length;
        }
    }
}
