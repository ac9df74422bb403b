/*
 * Help screen with two collapsible sections, each opened and closed by tapping its header frame.
 * Each section keeps its own flag recording whether it is expanded. A tap flips that flag, shows
 * or hides the section body and swaps its arrow icon. The back arrow and the system back key both
 * close the screen.
 */
package com.eltatix.szapp.ui.letter;

import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltatix.szapp.R;
import com.eltatix.szapp.ui.base.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

@EActivity(R.layout.my_help_activity)
@WindowFeature({ Window.FEATURE_NO_TITLE })
public class LetterMyHelpActivity extends BaseActivity {
    // Both flags start false, so the first tap on a header treats its section as closed and shows
    // it. The flags do not read the layout's initial visibility.
    private boolean control1 = false;
    private boolean control2 = false;
    @ViewById(R.id.letter_header_title)
    TextView title;
    @ViewById(R.id.context1)
    LinearLayout context1;
    @ViewById(R.id.context2)
    LinearLayout context2;
    @ViewById(R.id.iv1)
    ImageView iv1;
    @ViewById(R.id.iv2)
    ImageView iv2;

    @AfterViews
    void afterViews() {
        title.setText("帮助");
    }

    @Click(R.id.frameBox1)
    void setContext1() {
        if (!control1) {
            context1.setVisibility(View.VISIBLE);
            // bottom_icon marks an open section and right_icon a closed one; the second section
            // uses the same pairing.
            iv1.setImageResource(R.drawable.bottom_icon);
            control1 = true;
        } else {
            context1.setVisibility(View.GONE);
            iv1.setImageResource(R.drawable.right_icon);
            control1 = false;
        }
    }

    @Click(R.id.frameBox2)
    void setContext2() {
        if (!control2) {
            context2.setVisibility(View.VISIBLE);
            iv2.setImageResource(R.drawable.bottom_icon);
            control2 = true;
        } else {
            context2.setVisibility(View.GONE);
            iv2.setImageResource(R.drawable.right_icon);
            control2 = false;
        }
    }

    @Click(R.id.header_back_iv)
    void backClick() {
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        backClick();
    }
}
