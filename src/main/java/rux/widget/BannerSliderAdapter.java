/*
 * Supplies a list of bitmaps to a ViewPager as banner pages. Each page is inflated from the
 * banner_slider layout, shows one bitmap, and is added to and later removed from the pager's
 * container. Tapping any page passes the pager with 0 and the pull view with its
 * banner_pull_view_height dimension, both with 1000, to Util.heightAnimation, then sets
 * Global.bannerClosed.
 */
package rux.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import rux.app.R;
import rux.misc.Global;
import rux.misc.Util;

public class BannerSliderAdapter extends PagerAdapter {
    /**
     * The list is held by reference, so getCount follows its current size; PagerAdapter expects
     * notifyDataSetChanged after callers change it.
     */
    private ArrayList<Bitmap> images;
    private LayoutInflater inflater;
    Context context;
    private ViewPager bannerViewPager;
    private View bannerPullView;

    public BannerSliderAdapter(Context context, ArrayList<Bitmap> images, ViewPager bannerViewPager, View bannerPullView) {
        this.context = context;
        this.images = images;
        this.bannerViewPager = bannerViewPager;
        this.bannerPullView = bannerPullView;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Matches because instantiateItem returns the inflated root view itself as the page key;
        // the cast relies on that root being a ConstraintLayout.
        return view == ((ConstraintLayout)object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = inflater.inflate(R.layout.banner_slider, container, false);
        ImageView contentImageView = itemView.findViewById(R.id.bannerContentImageView);
        contentImageView.setImageBitmap(images.get(position));
        // The view has to be attached here, because PagerAdapter leaves adding pages to the
        // adapter.
        container.addView(itemView);
        contentImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.heightAnimation(bannerViewPager, 0, 1000);
                Util.heightAnimation(bannerPullView, bannerPullView.getResources().getDimensionPixelSize(R.dimen.banner_pull_view_height), 1000);
                Global.bannerClosed = true;
            }
        });
        return itemView;

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }
}
