/*
 * Shows one image full size: url arrives as a fragment argument and, once the annotated views are
 * bound, ImageUtil loads it into the layout's image view.
 */
package com.eltatix.szapp.ui.base;

import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.eltatix.szapp.R;
import com.eltatix.szapp.util.ImageUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

/**
 * One picture of ImagePagerActivity, shown whole.
 */
@EFragment(R.layout.image_detail_fragment)
public class ImageDetailFragment extends Fragment {

    @FragmentArg
    String url;

    @ViewById(R.id.image_detail)
    ImageView image;

    /**
     * Runs after view injection, so image is already set.
     */
    @AfterViews
    void afterViews() {
        ImageUtil.loadImage(getActivity(), url, image);
    }
}
