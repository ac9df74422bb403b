/*
 * Shows the agreement page in a WebView from the URL given by UIHelper.getAgreementUrl. afterViews
 * sets the title and configures the WebView, then init loads the page on the UI thread. A loading
 * overlay is shown while each page loads.
 */
package com.eltatix.szapp.ui.my;

import android.graphics.Bitmap;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltatix.szapp.R;
import com.eltatix.szapp.ui.base.BaseActivity;
import com.eltatix.szapp.util.UIHelper;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

@EActivity(R.layout.agreement_view)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class AgreementActivity extends BaseActivity {

    @ViewById(R.id.header_title)
    TextView tv_title;
    @ViewById(R.id.agreement_article)
    WebView agreement_article;
    @ViewById(R.id.ll_loading)
    LinearLayout ll_loading;

    @AfterViews
    void afterViews() {
        tv_title.setText("注册");
        // Pages are read as UTF-8, fitted to the screen width in overview mode, and laid out in a
        // single column.
        WebSettings webSettings = agreement_article.getSettings();
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setUseWideViewPort(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadsImagesAutomatically(true);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView's child views are removed and the WebView is destroyed after the activity is
        // torn down.
        agreement_article.removeAllViews();
        agreement_article.destroy();
    }

    @UiThread
    void init() {
        agreement_article.loadUrl(UIHelper.getAgreementUrl(this));
        // Links open inside the same WebView rather than leaving the app. Every page start shows
        // ll_loading and every page finish hides it again.
        agreement_article.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                ll_loading.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                ll_loading.setVisibility(View.GONE);
            }
        });
    }

    @Click(R.id.ll_header_left_img_layout)
    void back() {
        finish();
    }
}
