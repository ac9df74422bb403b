/*
 * Pages through an array of image URLs with one stretched ImageView per page, loaded through
 * Universal Image Loader. An optional counter shows "current/total" as pages settle. Tapping a
 * page opens the image pager at that position when a context was given.
 */
package com.eltatix.szapp.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.eltatix.szapp.util.UIHelper;

public class ImageViewPageAdapter extends PagerAdapter {
    /**
     * Not copied; its length is the page count.
     */
    String[] imageUris;
    Context context;
    TextView numTV;

    public ImageViewPageAdapter(String[] imageUris, TextView numTV, Context context){
        this.imageUris=imageUris;
        this.context=context;
        this.numTV=numTV;
    }

    @Override
    public int getCount() {
        return imageUris.length;
    }

    /**
     * Runs as the current page settles, so position 0 of 4 shows "1/4"; a null counter is simply
     * skipped.
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        if(numTV!=null){
            numTV.setText((position+1)+"/" + getCount());
        }
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        ImageView photoView = new ImageView(container.getContext());
        // The tag holds the position so the click handler can recover the index from the view
        // alone.
        photoView.setTag(position);
        photoView.setScaleType(ImageView.ScaleType.FIT_XY);
        ImageLoader.getInstance().displayImage(imageUris[position],photoView);
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null context leaves the pages without click-through.
                if(context!=null){
                    UIHelper.showImagePager(context,Integer.parseInt(v.getTag().toString()),imageUris);
                }
            }
        });

        // The view itself is the page key, which is why isViewFromObject compares identity and
        // destroyItem removes the object directly.
        container.addView(photoView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return photoView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
