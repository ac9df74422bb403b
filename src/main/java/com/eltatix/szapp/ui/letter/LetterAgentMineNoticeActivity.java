/*
 * Hosts two pages of site-message notices in a ViewPager. Pages change either by swiping or
 * through a RadioGroup of tabs, and a LinePageIndicator under the tabs follows the current page.
 * The first page is built with all set to false and the second with all set to true. The header's
 * left button closes the screen.
 */
package com.eltatix.szapp.ui.letter;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.eltatix.szapp.R;
import com.eltatix.szapp.adapter.MyFragmentStatePagerAdapter;
import com.eltatix.szapp.app.BaseApplication;
import com.eltatix.szapp.ui.base.BaseFragment;
import com.viewpagerindicator.LinePageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

@EActivity(R.layout.letter_mine_notice)
@WindowFeature(
        { Window.FEATURE_NO_TITLE })
public class LetterAgentMineNoticeActivity extends BaseFragment {

    @App
    BaseApplication application;

    @ViewById(R.id.letter_header_title)
    TextView tv_title;
    @ViewById(R.id.letter_mine_notice_tab_line)
    LinePageIndicator linePageIndicator;
    @ViewById(R.id.letter_mine_notice_tab)
    RadioGroup radioGroup;
    @ViewById(R.id.letter_mine_notice_item_pager)
    ViewPager mPager;

    @AfterViews
    void afterViews() {
        tv_title.setText("动态通知");
        initTabFragment();
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each radio button's tag must parse as an integer page index (0 or 1 here), and a
                // missing or non-numeric tag throws. The indicator passes the index on to the
                // pager, so this moves the page.
                int index = Integer.parseInt(group.findViewById(checkedId).getTag().toString());
                linePageIndicator.setCurrentItem(index);
            }
        });
    }

    private void initTabFragment() {
        List<Fragment> fragmentList = new ArrayList<>();
        // Page order matters here, because the tag indices from the RadioGroup map to these
        // positions: 0 for all=false and 1 for all=true.
        fragmentList.add(LetterAgentMineNoticeFragment_.builder().all(false).build());
        fragmentList.add(LetterAgentMineNoticeFragment_.builder().all(true).build());

        mPager.setAdapter(new MyFragmentStatePagerAdapter(getSupportFragmentManager(), fragmentList));
        linePageIndicator.setViewPager(mPager, 0);

        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        // With two pages the line spans half the screen width, for example 540 px on a display
        // 1080 px wide.
        linePageIndicator.setLineWidth(mDisplayMetrics.widthPixels / 2);
    }

    @Click(R.id.letter_header_moreBtn)
    void backClick() {
        finish();
    }
}
