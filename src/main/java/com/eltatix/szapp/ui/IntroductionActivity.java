/*
 * Shows a two-page introduction in a ViewPager, built from two inflated layouts handed to
 * IntroductionAdapter. The button on the second page opens the main screen and finishes this one.
 */
package com.eltatix.szapp.ui;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.eltatix.szapp.R;
import com.eltatix.szapp.adapter.IntroductionAdapter;
import com.eltatix.szapp.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Fullscreen;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

@EActivity(R.layout.activity_introduction)
@Fullscreen
@WindowFeature(Window.FEATURE_NO_TITLE)
public class IntroductionActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    @ViewById(R.id.pager_introduction)
    ViewPager viewPager;

    @AfterViews
    void afterViews() {
        LayoutInflater layoutInflater = getLayoutInflater();
        final Activity activity = this;
        List<View> pageViews = new ArrayList<>();
        // Inflated with a null parent, so the pages are only attached to a parent when the adapter
        // adds them to the pager.
        pageViews.add(layoutInflater.inflate(R.layout.introduction_first, null));
        pageViews.add(layoutInflater.inflate(R.layout.introduction_last, null));
        // Index 1 is the last of the two pages, the only one with the button to the main screen.
        Button button = (Button) pageViews.get(1).findViewById(R.id.btn_to_main);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity_.intent(activity).start();
                // Finishing after the start means back from the main screen does not return to the
                // introduction.
                activity.finish();
            }
        });
        viewPager.setAdapter(new IntroductionAdapter(pageViews));
        viewPager.setOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
