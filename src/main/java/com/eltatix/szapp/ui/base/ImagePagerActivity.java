/*
 * Shows the urls extra as swipeable full-size image pages, opening at the index extra, under a
 * header with a back control and a delete icon. Each page is an ImageDetailFragment_ made by the
 * inner adapter. The delete icon removes nothing here; it only finishes with RESULT_OK, so the
 * calling activity decides what to delete.
 */
package com.eltatix.szapp.ui.base;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltatix.szapp.R;
import com.eltatix.szapp.viewpager.HackyViewPager;
import com.viewpagerindicator.CirclePageIndicator;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

/**
 * 通过这个Activity来实现大图浏览的轮播
 */
@EActivity(R.layout.image_detail_pager)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class ImagePagerActivity extends FragmentActivity {
    @ViewById(R.id.view_pager_indicator)
    CirclePageIndicator pageIndicator;
    @ViewById(R.id.letter_header_right_write)
    ImageView im_right;
    @Extra
    int index;
    /**
     * Only the value 2 makes the top bar visible; any other value leaves it as the layout defines
     * it.
     */
    @Extra
    int actionFlag;
    @ViewById(R.id.view_pager)
    HackyViewPager viewPager;
    @ViewById(R.id.letter_header_icon)
    ImageView letterHeaderIcon;
    @ViewById(R.id.letter_main_head_title)
    TextView hiIcon;
    @ViewById(R.id.letter_head_title)
    TextView title;
    @ViewById(R.id.ll_image_top)
    View topView;
    @ViewById(R.id.letter_header_left_layout)
    LinearLayout letter_header_left_layout;
    @Extra
    String[] urls;

    @AfterViews
    void afterViews() {
        letter_header_left_layout.setVisibility(View.VISIBLE);
        hiIcon.setVisibility(View.GONE);
        title.setText("查看大图");
        letterHeaderIcon.setBackground(getResources().getDrawable(R.drawable.top_back_icon));
        title.setTextColor(getResources().getColor(R.color.font_white_color));
        im_right.setVisibility(View.VISIBLE);
        im_right.setImageDrawable(getResources().getDrawable(R.drawable.bins_icon));

        if (actionFlag == 2) {
            topView.setVisibility(View.VISIBLE);
        }

        ImagePagerAdapter mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), urls);
        viewPager.setAdapter(mAdapter);

        // Binding the indicator with index also moves the pager to that page.
        pageIndicator.setViewPager(viewPager, index);
    }

    @Click(R.id.letter_header_left_layout)
    void backClickListener() {
        finish();
    }

    @Click(R.id.letter_header_right_write)
    void delPic() {
        // The intent carries no extras, so the page in view is not reported back.
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * A state-saving adapter. Pages far from the current one are destroyed, and getItem rebuilds
     * them when the user swipes back to them.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {
        private String[] imageList;

        public ImagePagerAdapter(FragmentManager fm, String[] imageList) {
            super(fm);
            this.imageList = imageList;
        }

        @Override
        public int getCount() {
            // A null url array gives zero pages instead of failing.
            return imageList == null ? 0 : imageList.length;
        }

        @Override
        public Fragment getItem(int i) {
            // Each page gets a new fragment built with only its url.
            Fragment fragment = ImageDetailFragment_.builder().url(imageList[i]).build();
            return fragment;
        }
    }
}
