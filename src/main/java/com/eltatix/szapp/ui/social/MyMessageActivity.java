/*
 * Hosts two swipeable tabs of messages aimed at the user, replies and approvals. A fragment pager
 * adapter builds each tab's fragment and title from the TITLE array, a tab page indicator is bound
 * to the pager, and the pageNo extra selects the tab shown on open.
 */
package com.eltatix.szapp.ui.social;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.eltatix.szapp.R;
import com.eltatix.szapp.ui.base.BaseFragment;
import com.viewpagerindicator.TabPageIndicator;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.share_product_activity)
public class MyMessageActivity extends BaseFragment {
    /**
     * The order here sets both the tab titles and, through getItem, which fragment each position
     * gets.
     */
    private static final String[] TITLE = { "回复我的", "赞我的" };

    @ViewById(R.id.pager)
    ViewPager pager;
    @ViewById(R.id.indicator)
    TabPageIndicator indicator;
    @ViewById(R.id.letter_header_title)
    TextView topTitle;
    @Extra
    int pageNo;

    @AfterViews
    void afterViews() {
        topTitle.setText(R.string.social_share_message_title);
        FragmentPagerAdapter adapter = new TabPageIndicatorAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        indicator.setViewPager(pager);
        // pageNo is passed straight to the indicator, so only 0 or 1 match a tab in TITLE.
        indicator.onPageSelected(pageNo);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    @Click(R.id.iv_title_back)
    void black() {
        finish();
    }

    class TabPageIndicatorAdapter extends FragmentPagerAdapter {
        FragmentManager fragmentManager;

        public TabPageIndicatorAdapter(FragmentManager fm) {
            super(fm);
            fragmentManager = fm;
        }

        /**
         * Even positions get the replies fragment and odd positions the approvals fragment,
         * matching TITLE order; each fragment receives its tab title under the "arg" key.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            if (position % 2 == 0) {
                fragment = new RepliesToMeFragment();
            } else {
                fragment = new ApprovalsToMeFragment();
            }
            Bundle args = new Bundle();
            args.putString("arg", TITLE[position]);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index inside TITLE; with getCount equal to TITLE.length it
            // changes nothing for positions 0 and 1.
            return TITLE[position % TITLE.length];
        }

        @Override
        public int getCount() {
            // Page count follows TITLE, so adding a title adds a page, while getItem still
            // alternates between the same two fragment types.
            return TITLE.length;
        }
    }
}
