/*
 * Hosts a two-page ViewPager holding the product and shop follow lists, with a line indicator and
 * a radio group as tabs. initTabFragment builds the pages and ties the indicator to the pager.
 * Checking a radio button moves the indicator, and so the pager, to the page index stored in that
 * button's tag.
 */
package com.eltatix.szapp.ui.my;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Window;
import android.widget.RadioButton;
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
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

@WindowFeature(Window.FEATURE_NO_TITLE)
@EActivity(R.layout.activity_attention)
public class AttentionActivity extends BaseFragment {
    @ViewById(R.id.header_title)
    TextView title;
    @ViewById(R.id.attentionViewPage)
    ViewPager attentionViewPage;
    @ViewById(R.id.attVPIndicator)
    LinePageIndicator attVPIndicator;
    @ViewById(R.id.radioGroup)
    RadioGroup radioGroup;

    @App
    BaseApplication application;

    @AfterViews
    void afterViews() {
        title.setText(R.string.my_attention);

        initTabFragment();
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // The checked button's tag must parse as an int page index, for example "1" for
                // the second page, or parseInt throws.
                RadioButton btn = (RadioButton) radioGroup.findViewById(i);
                btn.setSelected(true);
                btn.requestFocus();
                int index = Integer.parseInt(radioGroup.findViewById(i).getTag().toString());
                attVPIndicator.setCurrentItem(index);
            }
        });
    }

    @UiThread
    void initTabFragment() {
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(ProductAttFragment_.builder().build());
        fragments.add(ShopAttFragment_.builder().build());

        // Both fragments are built once up front, and the pager shows them in the order they were
        // added.
        attentionViewPage.setAdapter(new MyFragmentStatePagerAdapter(getSupportFragmentManager(), fragments));
        attVPIndicator.setViewPager(attentionViewPage, 0);
        // A limit of 2 keeps both pages alive when the user switches tabs.
        attentionViewPage.setOffscreenPageLimit(2);

        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        // The indicator line spans half the screen, one tab's width. For example, a
        // 1080-pixel-wide display gives a 540-pixel line.
        attVPIndicator.setLineWidth(mDisplayMetrics.widthPixels / 2);
    }


    @Click(R.id.ll_header_left_img_layout)
    void backClick() {
        finish();
    }

}
