/*
 * Shows one article page in a WebView and offers a header popup for adding or removing a favorite
 * and for reporting the article. The articleModel extra holds the favorite flag. setFavorite
 * mirrors that flag onto the popup label, and toggleFavorite sends it to the server and flips it
 * only when the call succeeds. init loads the url extra into the WebView. MyWebViewClient keeps
 * followed links inside the same view and shows the progress dialog while each page loads.
 */
package com.eltatix.szapp.ui.letter;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eltatix.szapp.R;
import com.eltatix.szapp.app.BaseApplication;
import com.eltatix.szapp.enums.ImpeachmentType;
import com.eltatix.szapp.model.ListArticleModel;
import com.eltatix.szapp.progress.ProgressDialog;
import com.eltatix.szapp.service.AbstractCallBack;
import com.eltatix.szapp.service.CcmallClient;
import com.eltatix.szapp.service.MyNetWorkError;
import com.eltatix.szapp.service.QueryParameter;
import com.eltatix.szapp.service.ShareService;
import com.eltatix.szapp.ui.base.BaseActivity;
import com.eltatix.szapp.util.UIHelper;
import com.eltatix.szapp.util.Utils;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

import retrofit.client.Response;

@EActivity(R.layout.letter_webview)
@WindowFeature({Window.FEATURE_NO_TITLE})
public class LetterArticleActivity extends BaseActivity {

    @ViewById(R.id.myWebView)
    WebView myWebView;
    @ViewById(R.id.letter_header_title)
    TextView tv_title;
    @ViewById(R.id.letter_header_right_more)
    ImageView iv_more;
    @Extra
    String url;
    @Extra
    ListArticleModel articleModel;
    @App
    BaseApplication application;

    // Created in afterViews before init runs, so MyWebViewClient can show and hide it for the
    // first page load.
    private ProgressDialog progressDialog;

    // Built once in afterViews and reused. popClick shows or hides it, and setFavorite rewrites
    // tv_favorite inside it.
    private PopupWindow pop;
    private TextView tv_favorite;

    private ShareService shareService;

    @AfterInject
    void afterInject() {
        shareService = CcmallClient.createService(ShareService.class);
    }

    @AfterViews
    void afterViews() {
        tv_title.setText("分享");
        iv_more.setVisibility(View.VISIBLE);

        progressDialog = new ProgressDialog(this);

        // Wide viewport is off, and overview mode with single-column layout fits the page content
        // to the screen width.
        WebSettings settings = myWebView.getSettings();
        settings.setDefaultTextEncodingName("utf-8");
        settings.setUseWideViewPort(false);
        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadsImagesAutomatically(true);

        init();

        // 右上角显示更多
        View popView = LayoutInflater.from(this).inflate(R.layout.popup_share_bottom, null);
        // tv_favorite must be assigned before setFavorite runs, because setFavorite writes to it.
        // The label starts from the favorite flag carried in by the extra.
        tv_favorite = (TextView) popView.findViewById(R.id.popup_favorites);
        setFavorite(articleModel.isFavorite());
        // The width is fixed at 100dp, converted to pixels for this screen, and the height wraps
        // the popup's contents.
        pop = new PopupWindow(popView, Utils.dip2px(this, 100), ViewGroup.LayoutParams.WRAP_CONTENT);
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        // A non-null background, together with focusable and outside-touchable, lets a touch
        // outside the popup or the back key dismiss it.
        pop.setBackgroundDrawable(new BitmapDrawable());

        // 收藏，举报
        popView.findViewById(R.id.popup_favorites).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFavorite();
            }
        });
        popView.findViewById(R.id.popup_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the report screen for this article, keyed by the article id.
                UIHelper.showImpeachment(LetterArticleActivity.this, ImpeachmentType.ARTICLE, articleModel.getId());
            }
        });

    }

    // Runs off the UI thread. The request carries the article id and the favorite flag as it
    // stands before the change. On error, the model and the label stay as they were.
    @Background
    void toggleFavorite() {
        shareService.reverseArticleFavorite(new QueryParameter(articleModel.getId(), articleModel.isFavorite()), new AbstractCallBack<Object>() {
            @Override
            public void error(MyNetWorkError error) {
                UIHelper.ToastMessage(LetterArticleActivity.this, error.errorStr);
            }

            @Override
            public void successful(Object o, Response response) {
                // The flag is flipped first, so the label and the message both reflect the new
                // state. Example: true becomes false, and the label reverts to the favorite text
                // with its icon.
                articleModel.setFavorite(!articleModel.isFavorite());
                setFavorite(articleModel.isFavorite());
                UIHelper.ToastMessage(LetterArticleActivity.this, articleModel.isFavorite() ? "收藏成功" : "取消收藏成功");
            }
        });
    }


    // Loads the url extra, then installs the client so later navigations and page events go
    // through MyWebViewClient.
    @UiThread
    void init() {
        myWebView.loadUrl(url);

        myWebView.setWebViewClient(new MyWebViewClient()
        );
    }

    // Runs on the UI thread. When the article is a favorite, the icon is cleared and the cancel
    // text is shown. Otherwise the icon gets bounds from its minimum size, because
    // setCompoundDrawables draws nothing for a drawable without bounds.
    @UiThread
    void setFavorite(boolean isFavorite) {
        if (isFavorite) {
            tv_favorite.setCompoundDrawables(null, null, null, null);
            tv_favorite.setText("取消收藏");
        } else {
            Drawable icon_left = getResources().getDrawable(R.drawable.share_icon_favorites);
            icon_left.setBounds(0, 0, icon_left.getMinimumWidth(), icon_left.getMinimumHeight());
            tv_favorite.setCompoundDrawables(icon_left, null, null, null);
            tv_favorite.setText(" 收藏");
        }
    }

    @Click(R.id.letter_header_back)
    void backClick() {
        finish();
    }

    @Click(R.id.letter_header_right)
    void popClick() {
        if (pop.isShowing()) {
            pop.dismiss();
        } else {
            // Drops the popup below the more icon, shifted 50 pixels to the right.
            pop.showAsDropDown(iv_more, 50, 0);
        }
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressDialog.show();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progressDialog.hide();
        }
    }
}
