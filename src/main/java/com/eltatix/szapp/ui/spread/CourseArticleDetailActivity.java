/*
 * Shows one course article in a WebView and lets the user favorite it and see the next article. In
 * flag 1 mode the user can also jump to that next article by scrolling to the bottom. Each
 * finished page load fetches the next-article link when flag is 1 and the favorite status when
 * logged in, and UI-thread methods apply both answers. The favorite state lives in isAttened and
 * in the collect button's tag, and in flag 2 mode back navigation returns isAttened to the caller.
 */
package com.eltatix.szapp.ui.spread;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.eltatix.szapp.R;
import com.eltatix.szapp.app.BaseApplication;
import com.eltatix.szapp.model.CourseArticleModel;
import com.eltatix.szapp.progress.ProgressDialog;
import com.eltatix.szapp.service.AbstractCallBack;
import com.eltatix.szapp.service.CcmallClient;
import com.eltatix.szapp.service.CourseArticleService;
import com.eltatix.szapp.service.MyNetWorkError;
import com.eltatix.szapp.service.QueryParameter;
import com.eltatix.szapp.ui.base.BaseActivity;
import com.eltatix.szapp.util.UIHelper;

import java.util.Map;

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
import org.androidannotations.annotations.res.ColorRes;
import org.androidannotations.annotations.res.DrawableRes;
import org.androidannotations.annotations.res.StringRes;

import retrofit.client.Response;

    /***
     * 详情
     */
    @EActivity(R.layout.course_article_detail_view)
    @WindowFeature(Window.FEATURE_NO_TITLE)
    public class CourseArticleDetailActivity extends BaseActivity {

        @ViewById(R.id.header_title)
        TextView tv_title;

        @ViewById(R.id.btn_title_right)
        Button btn_right;

        @ViewById(R.id.wv_course_article)
        WebView wv_detail;

        /**
         * Article that every service call refers to. The scroll listener replaces it with the next
         * article's id, so later requests follow the article on screen.
         */
        @Extra
        long id;

        @ViewById(R.id.ll_loading)
        LinearLayout ll_loading;

        @Extra
        String url;

        @Extra
        int flag;  //1表示可以上拉浏览下一篇文章，2表示不可以上拉浏览下一篇文章，返回时带回收藏状态

        /**
         * Format string; initNext inserts the next article's title into it through String.format.
         */
        @StringRes(R.string.next_article)
        String next;

        @ViewById(R.id.ll_course_article_opera)
        View v_opera;

        @ViewById(R.id.tv_next_article)
        TextView tv_next;

        @App
        BaseApplication application;

        @ViewById(R.id.btn_collect_article)
        Button btn_collect;

        @ViewById(R.id.sv_article)
        ScrollView sv_article;

        private CourseArticleService courseArticleService;
        private ProgressDialog progressDialog;

        @DrawableRes(R.drawable.book_collect_icon)
        Drawable collectIcon;

        @DrawableRes(R.drawable.book_collect_icon_selected)
        Drawable collectSelectedIcon;

        @DrawableRes(R.drawable.btn_black_border)
        Drawable blackBorder;

        @DrawableRes(R.drawable.btn_pink_border)
        Drawable pinkBorder;

        @ColorRes(R.color.font_black_color)
        int blackColor;

        @ColorRes(R.color.font_pink_color)
        int pinkColor;

        /**
         * Starts true and changes only in initCollected. Leaving in flag 2 mode before any status
         * has loaded, for example when logged out, therefore reports the article as collected.
         */
        private boolean isAttened = true;

        @AfterInject
        void afterInject(){
            courseArticleService = CcmallClient.createService(CourseArticleService.class);
        }

        @AfterViews
        void afterViews(){
            // Any flag other than 1 gets the favorites title and no bottom-scroll listener, so
            // next-article jumps happen only in flag 1 mode.
            if (flag == 1){
                tv_title.setText(R.string.course_article);
                btn_right.setText(R.string.favorites);
                sv_article.setOnTouchListener(new TouchListenerImpl());
            }else {
                tv_title.setText(R.string.favorites);
            }
            progressDialog = new ProgressDialog(this);

            // The page is laid out to the screen width in a single column rather than at a wide
            // desktop viewport.
            WebSettings settings = wv_detail.getSettings();
            settings.setDefaultTextEncodingName("utf-8");
            settings.setUseWideViewPort(false);
            settings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            settings.setLoadsImagesAutomatically(true);
            init();
        }

        /**
         * Also called by the scroll listener after id and url change, so each call reloads the
         * WebView with the current url and installs a fresh client.
         */
        @UiThread
        void init(){
            wv_detail.loadUrl(url);
            wv_detail.setWebViewClient(new WebViewClient(){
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
                public void onPageFinished(WebView view, String url) {
                    // Runs after every finished page, including links followed inside the WebView,
                    // so the next-article and favorite lookups are repeated with the current id
                    // each time.
                    if (flag == 1)
                        loadNext();
                    if (application.getIsLogin())
                        isCollected();
                    ll_loading.setVisibility(View.GONE);
                }
            });
        }

        @Background
        void loadNext(){
            courseArticleService.getNext(new QueryParameter(id), new AbstractCallBack<Map<String, CourseArticleModel>>() {
                @Override
                public void successful(Map<String, CourseArticleModel> stringCourseArticleModelMap, Response response) {
                    // A response without the nextArticle key hides the next-article line, and a
                    // hidden line stops the scroll listener from jumping. A failed request leaves
                    // the line as it was.
                    if (stringCourseArticleModelMap.containsKey("nextArticle"))
                        initNext(stringCourseArticleModelMap.get("nextArticle"));
                    else
                        initNext(null);
                }

                @Override
                public void error(MyNetWorkError myNetWorkError) {
                }
            });
        }

        @Background
        void isCollected(){
            // Asks the server whether the current id is among the user's favorites; it is only
            // started when logged in.
            courseArticleService.isAttened(new QueryParameter(id), new AbstractCallBack<Boolean>() {
                @Override
                public void successful(Boolean aBoolean, Response response) {
                    initCollected(aBoolean);
                }

                @Override
                public void error(MyNetWorkError myNetWorkError) {
                    // Only flag 1 mode falls back to showing not collected on error; in flag 2
                    // mode the button keeps its current state.
                    if (flag == 1)
                        initCollected(false);
                }
            });
        }

        @Background
        void addCollect(){
            // The progress dialog was shown by collectClickListener and is hidden here on both
            // outcomes. On success the button flips to collected; on failure the server's error
            // text is shown.
            courseArticleService.add(new QueryParameter(id), new AbstractCallBack() {
                @Override
                public void successful(Object o, Response response) {
                    progressDialog.hide();
                    initCollected(true);
                }

                @Override
                public void error(MyNetWorkError myNetWorkError) {
                    progressDialog.hide();
                    UIHelper.ToastMessage(CourseArticleDetailActivity.this, myNetWorkError.errorStr);
                }
            });
        }

        @Background
        void removeCollect(){
            // Mirror of addCollect: success flips the button to not collected, failure shows the
            // error text.
            courseArticleService.delete(new QueryParameter(id), new AbstractCallBack() {
                @Override
                public void successful(Object o, Response response) {
                    progressDialog.hide();
                    initCollected(false);
                }

                @Override
                public void error(MyNetWorkError myNetWorkError) {
                    progressDialog.hide();
                    UIHelper.ToastMessage(CourseArticleDetailActivity.this, myNetWorkError.errorStr);
                }
            });
        }

        @UiThread
        void initNext(CourseArticleModel courseArticleModel){
            if (courseArticleModel == null){
                tv_next.setVisibility(View.GONE);
            }else {
                tv_next.setVisibility(View.VISIBLE);
                tv_next.setText(String.format(next, courseArticleModel.getTitle()));
                // The model is kept in the view's tag so the touch listener can read the next id
                // and url without another request.
                tv_next.setTag(courseArticleModel);
            }

        }

        @UiThread
        void initCollected(boolean isAttend){
            // setCompoundDrawables draws with each drawable's own bounds, so both icons are given
            // collectIcon's minimum size before either is used.
            collectIcon.setBounds(0, 0, collectIcon.getMinimumWidth(), collectIcon.getMinimumHeight());
            collectSelectedIcon.setBounds(0, 0, collectIcon.getMinimumWidth(), collectIcon.getMinimumHeight());
            if (isAttend){
                isAttened = true;
                btn_collect.setText("已收藏");
                btn_collect.setTextColor(pinkColor);
                btn_collect.setBackground(pinkBorder);
                btn_collect.setCompoundDrawables(collectSelectedIcon, null, null, null);
            }else {
                isAttened = false;
                btn_collect.setText("收藏");
                btn_collect.setTextColor(blackColor);
                btn_collect.setBackground(blackBorder);
                btn_collect.setCompoundDrawables(collectIcon, null, null, null);
            }
            // The Boolean tag is what collectClickListener reads to choose remove or add, and
            // isAttened holds the same value for the flag 2 result.
            btn_collect.setTag(isAttend);
        }


        @Click(R.id.btn_collect_article)
        void collectClickListener(){
            if (application.getIsLogin()) {
                // Hidden again by the add or remove callback on both success and failure.
                progressDialog.show();
                // 收藏状态尚未加载时按未收藏处理
                if (btn_collect.getTag() != null && Boolean.parseBoolean( btn_collect.getTag().toString())) {
                    removeCollect();
                }else
                    addCollect();
            }
            else
                UIHelper.showLogin(this);
        }

        @Click(R.id.btn_share_article)
        void shareClickListener(){
            UIHelper.ToastMessage(this, "功能开发中...");
        }

        @Click(R.id.btn_title_right)
        void toCollect(){
            if (application.getIsLogin())
                UIHelper.showFavoritesArticleActivity(this);
            else
                UIHelper.showLogin(this);
        }

        @Click(R.id.header_letter)
        void backClick(){
            // Only flag 2 callers get a result: RESULT_OK with the current isAttened, so the
            // caller can reflect a favorite that was removed or added here.
            if (flag == 2){
                Intent intent = new Intent();
                intent.putExtra("isAttened", isAttened);
                setResult(RESULT_OK, intent);
            }
            finish();
        }


        private class TouchListenerImpl implements View.OnTouchListener {
            /**
             * Counts move events since the last finger-up, so a plain tap with no move never
             * triggers the bottom check.
             */
            private int index = 0;
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()){
                    case MotionEvent.ACTION_MOVE:
                        index ++;
                        break;
                }

                if (motionEvent.getAction() == MotionEvent.ACTION_UP && index>0) {
                    index = 0;
                    ScrollView scrollView = (ScrollView) view;
                    View contentView = scrollView.getChildAt(0);
                    // At the bottom when the content height fits within the scroll offset plus the
                    // visible height. For example, content 2000, view 800 and scrollY 1200 give
                    // 2000 <= 2000.
                    if (contentView.getMeasuredHeight() <= scrollView.getScrollY() + scrollView.getHeight()) {
                        /* 滚动到底部 */
                        if (tv_next.getVisibility() == View.VISIBLE){
                            CourseArticleModel courseArticleModel = (CourseArticleModel) tv_next.getTag();
                            // Switching id and url before init means the reload and the following
                            // next-article lookup both use the new article.
                            id = courseArticleModel.getId();
                            url = courseArticleModel.getUrl();
                            init();
                        }
                    }
                }
                // Returning false leaves the event to the ScrollView, so scrolling works as usual.
                return false;
            }
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            // The first back press goes through backClick so a flag 2 caller still gets its
            // result; repeated key events fall through to the default handling.
            if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
                backClick();
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }
    }
