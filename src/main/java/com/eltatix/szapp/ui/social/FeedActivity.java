/*
 * Shows one feed post with its paged comments and lets the user comment, reply, approve, report,
 * share or delete it. After injection the service is created; after the views are bound,
 * initFeedModel loads the post by mFeedId, then initUI builds the list with a header view, wires
 * the input and item listeners, fills the header through initFeed and asks for the first comment
 * page. Comments are paged in tens, keyed by the create time of the last comment received, and the
 * scroll listener asks for more only after a full page. ADD_COMMENT, the tags on commentContent
 * and submit, and mReplyAdapter are set by the click handlers and read by submitComment to choose
 * between a new comment and a reply.
 */
package com.eltatix.szapp.ui.social;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.annotation.UiThread;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltatix.szapp.R;
import com.eltatix.szapp.adapter.FeedAdapter;
import com.eltatix.szapp.adapter.FeedCommentReplyAdapter;
import com.eltatix.szapp.app.BaseApplication;
import com.eltatix.szapp.enums.ImpeachmentType;
import com.eltatix.szapp.enums.InternalLinkType;
import com.eltatix.szapp.model.FeedCommentModel;
import com.eltatix.szapp.model.FeedCommentReplyModel;
import com.eltatix.szapp.model.FeedModel;
import com.eltatix.szapp.model.SocialMember;
import com.eltatix.szapp.recyclerview.EndlessRecyclerOnScrollListener;
import com.eltatix.szapp.recyclerview.HeaderAndFooterRecyclerViewAdapter;
import com.eltatix.szapp.recyclerview.RecyclerViewUtils;
import com.eltatix.szapp.service.AbstractCallBack;
import com.eltatix.szapp.service.CcmallClient;
import com.eltatix.szapp.service.FeedService;
import com.eltatix.szapp.service.MyNetWorkError;
import com.eltatix.szapp.service.QueryParameter;
import com.eltatix.szapp.ui.base.BaseActivity;
import com.eltatix.szapp.ui.common.ShareOutPopWindow;
import com.eltatix.szapp.util.ImageUtil;
import com.eltatix.szapp.util.LoadingFooter;
import com.eltatix.szapp.util.RecyclerViewStateUtils;
import com.eltatix.szapp.util.StringUtils;
import com.eltatix.szapp.util.UIHelper;
import com.eltatix.szapp.util.Utils;
import com.eltatix.szapp.view.CustomEditText;
import com.eltatix.szapp.view.RoundImageView;

import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

import retrofit.client.Response;

@EActivity(R.layout.feed_activity)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class FeedActivity extends BaseActivity {


    /**
     * Paging cursor: the create time of the last comment received, sent with every comments
     * request; it stays 0 until the first non-empty page arrives.
     */
    private Long latestPublishTimestamp = 0L;
    /**
     * Submit mode read by submitComment: 0 comments on the post, 1 replies to a tapped comment, 2
     * replies to a tapped reply. As an int field it starts at 0, so a submit with no prior tap
     * posts a top-level comment.
     */
    int ADD_COMMENT;
    @App
    BaseApplication application;
    @ViewById(R.id.listlayout)
    RecyclerView mRecyclerView;
    /**
     * Delete button in the title bar; initUI makes it visible only when the signed-in member wrote
     * the post.
     */
    @ViewById(R.id.letter_header_right_del)
    ImageView bins;
    private FeedService feedService;
    private FeedAdapter feedAdapter;
    @ViewById(R.id.comment_content)
    CustomEditText commentContent;
    @ViewById(R.id.submit)
    Button submit;
    /**
     * Inflated in initUI and installed as the list header, so it sits ahead of every comment in
     * the wrapping adapter.
     */
    View headerView;
    InputMethodManager imm;
    @ViewById(R.id.letter_header_title)
    TextView topTitle;
    FeedModel mFeedModel;
    /**
     * Id of the post to show, read from the launching intent and used only by initFeedModel.
     */
    @Extra
    Long mFeedId;
    ImageView image;
    RoundImageView memberFace;
    TextView memberName;
    TextView memberAgentno;
    TextView date;
    TextView content;
    LinearLayout commentCountLayout;
    LinearLayout approveLayout;
    TextView reportBtn;
    ImageView shareBtn;
    TextView commentBtn;
    ImageView praiseBtn;
    TextView praiseCount;
    TextView commentCount;
    ImageView linkDisplay;
    /**
     * Reply list of the comment whose reply link or row was tapped last; addCommentReply appends
     * the new reply to it.
     */
    FeedCommentReplyAdapter mReplyAdapter;
    /**
     * Size of the last page received, or 0 after an empty page. The scroll listener loads more
     * only while it equals the page size of 10, and it is passed as the count to the footer state
     * calls.
     */
    private int REQUEST_COUNT = 0;

    /**
     * Retry handler set on the footer after a network error. The cursor moves only on success, so
     * this asks again for the same page.
     */
    private View.OnClickListener mFooterClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RecyclerViewStateUtils.setFooterViewState(FeedActivity.this, mRecyclerView, 10, LoadingFooter.State.Loading, null);
            requestData();
        }
    };

    /**
     * Loads the next page when the list is scrolled to its end. The Loading check stops a second
     * request for the same cursor while one is still running.
     */
    private EndlessRecyclerOnScrollListener mOnScrollListener = new EndlessRecyclerOnScrollListener() {

        @Override
        public void onLoadNextPage(View view) {
            super.onLoadNextPage(view);
            LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(mRecyclerView);
            if (state == LoadingFooter.State.Loading) {
                return;
            }
            // only a full page means more comments may follow
            if (REQUEST_COUNT == 10) {
                RecyclerViewStateUtils.setFooterViewState(FeedActivity.this, mRecyclerView, REQUEST_COUNT, LoadingFooter.State.Loading, null);
                requestData();
            }
        }
    };

    /**
     * Runs before the views are bound, so feedService exists by the time afterViews starts
     * loading.
     */
    @AfterInject
    void afterInject() {
        feedService = CcmallClient.createService(FeedService.class);
    }

    @AfterViews
    void afterViews() {
        initFeedModel();
    }

    /**
     * Runs on a background thread. Success stores the post and builds the screen; failure shows
     * only a toast, so nothing below the title bar is set up.
     */
    @Background
    void initFeedModel() {
        feedService.feed(new QueryParameter(mFeedId), new AbstractCallBack<FeedModel>() {
            @Override
            public void successful(FeedModel feedModel, Response response) {
                mFeedModel = feedModel;
                initUI();
            }
            @Override
            public void error(MyNetWorkError error) {
                Toast.makeText(FeedActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Order matters here: the adapter and headerView must exist before initFeed looks up views
     * inside the header and before requestData adds comments to feedAdapter.
     */
    @UiThread
    void initUI() {
        // Only the author of the post gets the delete button.
        if (mFeedModel.getMemberId() == application.getMemberId()) {
            bins.setVisibility(View.VISIBLE);
        }
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        topTitle.setText(R.string.hi_share_feed_title);
        feedAdapter = new FeedAdapter(this);
        HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(feedAdapter);
        mRecyclerView.setAdapter(mHeaderAndFooterRecyclerViewAdapter);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(manager);
        headerView = LayoutInflater.from(this).inflate(R.layout.feed_header_view, null);
        headerView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        RecyclerViewUtils.setHeaderView(mRecyclerView, headerView);
        mRecyclerView.addOnScrollListener(mOnScrollListener);
        // Submit is styled and clickable only while the input holds text, and is greyed out and
        // unclickable when it is empty.
        commentContent.setTextChangeListener(new CustomEditText.TextChangeListener() {
            @Override
            public void textChange(CharSequence s) {
                if (!TextUtils.isEmpty(s)) {
                    submit.setBackgroundResource(R.drawable.letter_confirm_btn);
                    submit.setTextColor(getResources().getColor(R.color.font_white_color));
                    submit.setClickable(true);
                } else {
                    submit.setBackgroundResource(R.drawable.btn_disable_background);
                    submit.setTextColor(getResources().getColor(R.color.font_hint_color));
                    submit.setClickable(false);
                }
            }
        });
        // The item position counts the header, so position - 1 is the feedAdapter index; for
        // example, the first comment tapped at position 1 is stored as index 0. That index is kept
        // in the input's tag for submitComment.
        feedAdapter.setOnItemClickLitener(new FeedAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position, FeedCommentReplyAdapter replyAdapter) {
                mReplyAdapter = replyAdapter;
                ADD_COMMENT = 1;
                commentContent.setTag(position-1);
                commentContent.requestFocus();
                commentContent.setHint("回复 " + feedAdapter.getItem(position-1).getMember().getNickname());
                imm.showSoftInput(commentContent, InputMethodManager.SHOW_FORCED);
            }

            // Here commentPosition is stored as the index unchanged, and the tapped reply rides on
            // submit's tag so submitComment can target its author.
            @Override
            public void onReplyClick(View view, FeedCommentReplyModel item, int commentPosition, FeedCommentReplyAdapter replyAdapter) {
                mReplyAdapter = replyAdapter;
                ADD_COMMENT = 2;
                commentContent.setTag(commentPosition);
                submit.setTag(item);
                commentContent.requestFocus();
                commentContent.setHint("回复 " + item.getMember().getNickname());
                imm.showSoftInput(commentContent, InputMethodManager.SHOW_FORCED);
            }
        });
        // The header is filled first, then the first comment page is requested with the cursor
        // still at 0.
        initFeed();
        requestData();

    }

    /**
     * Finds every header child in headerView, so it needs initUI to have inflated that view first.
     * It then fills them from mFeedModel and routes their clicks to mHeaderViewClickListener.
     */
    @UiThread
    void initFeed() {
        memberFace = (RoundImageView) headerView.findViewById(R.id.member_face);
        memberName = (TextView) headerView.findViewById(R.id.member_name);
        date = (TextView) headerView.findViewById(R.id.time);
        content = (TextView) headerView.findViewById(R.id.content);
        image = (ImageView) headerView.findViewById(R.id.image);
        memberAgentno = (TextView) headerView.findViewById(R.id.member_agentno);
        reportBtn = (TextView) headerView.findViewById(R.id.report_btn);
        shareBtn = (ImageView) headerView.findViewById(R.id.share_btn);
        commentBtn = (TextView) headerView.findViewById(R.id.comment_btn);
        praiseBtn = (ImageView) headerView.findViewById(R.id.praise_btn);
        linkDisplay = (ImageView) headerView.findViewById(R.id.link_display);
        praiseCount = (TextView) headerView.findViewById(R.id.tv_praise_count);
        approveLayout = (LinearLayout) headerView.findViewById(R.id.approve_layout);
        commentCount = (TextView) headerView.findViewById(R.id.comment_count);
        commentCountLayout = (LinearLayout) headerView.findViewById(R.id.comment_count_layout);
        bindPraiseBtn();
        if (!TextUtils.isEmpty(mFeedModel.getHeadImageUrl()))
            ImageUtil.loadImage(this, mFeedModel.getHeadImageUrl(), memberFace);
        else
            memberFace.setImageResource(R.drawable.contacts_default_face);
        memberName.setText(mFeedModel.getMemberName());
        // The agent number appears in full-width brackets after the name, or nothing when it is
        // null.
        memberAgentno.setText(mFeedModel.getAgentNo() == null ? "" : "（" + mFeedModel.getAgentNo() + "）");
        date.setText(StringUtils.friendly_time(StringUtils.toDate(mFeedModel.getPublishTime())));
        if (TextUtils.isEmpty(mFeedModel.getContent())) {
            content.setVisibility(View.GONE);
        } else {
            content.setVisibility(View.VISIBLE);
            content.setText(mFeedModel.getContent());
        }
        // The link icon and the share button appear only for posts that carry a link target.
        linkDisplay.setVisibility(TextUtils.isEmpty(mFeedModel.getLinkTarget()) ? View.GONE : View.VISIBLE);
        shareBtn.setVisibility(TextUtils.isEmpty(mFeedModel.getLinkTarget()) ? View.GONE : View.VISIBLE);
        commentBtn.setVisibility(mFeedModel.isOfficial() == true ? View.GONE : View.VISIBLE);
        // Only the first image URL is displayed, sized by initImageListView.
        if (mFeedModel.getImageUrls() != null && !TextUtils.isEmpty(mFeedModel.getImageUrls()[0])) {
            image.setVisibility(View.VISIBLE);
            initImageListView(mFeedModel.getImageUrls()[0], image);
        } else {
            image.setVisibility(View.GONE);
        }
        // When the input loses focus the hint goes back to the default comment prompt, so a reply
        // hint does not linger.
        commentContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    commentContent.setHint("评论TA的分享...");
                }
            }
        });
        approveLayout.setOnClickListener(mHeaderViewClickListener);
        memberFace.setOnClickListener(mHeaderViewClickListener);
        memberName.setOnClickListener(mHeaderViewClickListener);
        image.setOnClickListener(mHeaderViewClickListener);
        reportBtn.setOnClickListener(mHeaderViewClickListener);
        shareBtn.setOnClickListener(mHeaderViewClickListener);
        commentBtn.setOnClickListener(mHeaderViewClickListener);
    }


    /**
     * Appends a page of comments to the adapter; a null or empty page changes nothing.
     */
    void initData(List<FeedCommentModel> list) {
        if (list != null && list.size() != 0) {
            feedAdapter.addAll(list);
        }
    }


    /**
     * Asks for up to 10 comments after latestPublishTimestamp. For example, a page of 10 sets
     * REQUEST_COUNT to 10 and scrolling later fetches the next page, while a page of 4 sets it to
     * 4 and further scrolling loads nothing. The footer is reset to Normal after every successful
     * reply, empty or not.
     */
    @UiThread
    void requestData() {
        feedService.comments(new QueryParameter(mFeedModel.getId(), latestPublishTimestamp, 10), new AbstractCallBack<List<FeedCommentModel>>() {
            @Override
            public void successful(List<FeedCommentModel> feedCommentModels, Response response) {
                if (feedCommentModels != null && feedCommentModels.size() != 0) {
                    // The last comment's create time becomes the cursor sent with the next
                    // request.
                    latestPublishTimestamp = feedCommentModels.get(feedCommentModels.size() - 1).getCreateTime();
                    REQUEST_COUNT = feedCommentModels.size();

                    commentCountLayout.setVisibility(View.VISIBLE);
                    bindCommentsCount();

                } else {
                    REQUEST_COUNT = 0;
                }
                initData(feedCommentModels);
                RecyclerViewStateUtils.setFooterViewState(mRecyclerView, LoadingFooter.State.Normal);
            }

            @Override
            public void error(MyNetWorkError error) {
                // The footer switches to the error state with mFooterClick as its retry action.
                RecyclerViewStateUtils.setFooterViewState(FeedActivity.this, mRecyclerView, REQUEST_COUNT, LoadingFooter.State.NetWorkError, mFooterClick);
            }
        });
    }

    /**
     * Dispatches taps on the header's children by view id.
     */
    private View.OnClickListener mHeaderViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.image:
                    // The link target is parsed as an int id and opens a product page or a shop
                    // page according to the link type; other link types do nothing.
                    if (mFeedModel.getLinkTarget() != null && mFeedModel.getLinkType().equals(InternalLinkType.PRODUCT)) {
                        int productId = Integer.parseInt(mFeedModel.getLinkTarget());
                        UIHelper.showProductDetail(FeedActivity.this, productId);
                    } else if (mFeedModel.getLinkTarget() != null && mFeedModel.getLinkType().equals(InternalLinkType.SHOP)) {
                        int shopId = Integer.parseInt(mFeedModel.getLinkTarget());
                        UIHelper.showShop(FeedActivity.this, shopId);
                    }
                    break;
                // Tapping the avatar or the name opens the author's profile, passing the member id
                // as a string.
                case R.id.member_face:
                    FriendInfoActivity_.intent(FeedActivity.this)
                            .memberIdOrMobilePhone(String.valueOf(mFeedModel.getMemberId()))
                            .start();
                    break;
                case R.id.member_name:
                    FriendInfoActivity_.intent(FeedActivity.this)
                            .memberIdOrMobilePhone(String.valueOf(mFeedModel.getMemberId()))
                            .start();
                    break;
                // Reporting requires login; guests are sent to the login screen.
                case R.id.report_btn:
                    if (application.getIsLogin()) {
                        UIHelper.showImpeachment(FeedActivity.this, ImpeachmentType.FEED, mFeedModel.getId());
                    } else {
                        UIHelper.showLogin(FeedActivity.this);
                    }
                    break;
                // The shared URL is the product or shop base URL followed by the link target, with
                // any link type other than PRODUCT taking the shop URL. The first image, if any,
                // and the content, or an empty string, go into the share popup.
                case R.id.share_btn:
                    if(application.getIsLogin()){
                        String shareInternalUrl = "";
                        if(mFeedModel.getLinkType().equals(InternalLinkType.PRODUCT)){
                            shareInternalUrl = UIHelper.getProductDetailUrl(FeedActivity.this);
                        }else{
                            shareInternalUrl = UIHelper.getShopUrl(FeedActivity.this);
                        }

                        ShareOutPopWindow menuWindow = new ShareOutPopWindow(FeedActivity.this, mFeedModel.getLinkTarget(),
                                shareInternalUrl + mFeedModel.getLinkTarget(),
                                mFeedModel.getContent() == null ? "" : mFeedModel.getContent(),
                                "众里寻它千百度，好店在此推荐处",
                                mFeedModel.getImageUrls() == null || mFeedModel.getImageUrls().length == 0 ? "" : mFeedModel.getImageUrls()[0], mFeedModel.getLinkType());
                        // The popup's login check simply returns the current login state.
                        menuWindow.setOnTopbarClickListener(new ShareOutPopWindow.LoginListen() {
                            @Override
                            public boolean gotoLogin() {
                                if (application.getIsLogin()) {
                                    return true;
                                } else {
                                    return false;
                                }
                            }
                        });
                        menuWindow.showAtLocation((View) FeedActivity.this.findViewById(R.id.feed_details),
                                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                        // A dimming view behind the popup is shown while it is open.
                        findViewById(R.id.shareOutPopWindow_blackground_View).setVisibility(View.VISIBLE);
                    }else{
                        UIHelper.showLogin(FeedActivity.this);
                    }
                    break;
                case R.id.comment_btn:
                    // Mode 0 makes the next submit a top-level comment on the post.
                    ADD_COMMENT = 0;
                    commentContent.requestFocus();
                    commentContent.setHint("评论TA的分享");
                    imm.showSoftInput(commentContent, InputMethodManager.SHOW_FORCED);
                    break;
                case R.id.approve_layout:
                    // Blocks repeat taps until the response arrives.
                    approveLayout.setClickable(false);
                    // Sends the current approved flag, and the server answers with the new one.
                    // For example, 5 approvals with approved false and an answer of true become 6
                    // approvals, and an answer of false would give 4. bindPraiseBtn makes the
                    // layout clickable again after success.
                    feedService.approve(new QueryParameter(mFeedModel.getId(), mFeedModel.isApproved()), new AbstractCallBack<Boolean>() {
                        @Override
                        public void successful(Boolean approved, Response response) {
                            mFeedModel.setApproved(approved);
                            mFeedModel.setApprovals(approved ? mFeedModel.getApprovals() + 1 : mFeedModel.getApprovals() - 1);
                            bindPraiseBtn();
                        }

                        @Override
                        public void error(MyNetWorkError error) {
                            approveLayout.setClickable(true);
                            Toast.makeText(FeedActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The count is shown only while the post is approved; otherwise the text is cleared.
     * Re-enabling approveLayout here is what unlocks it after an approve request succeeds.
     */
    public void bindPraiseBtn() {
        if (mFeedModel.isApproved()) {
            praiseBtn.setImageResource(R.drawable.praise_btn_selected);
            praiseCount.setText(String.valueOf(mFeedModel.getApprovals()));
        } else {
            praiseBtn.setImageResource(R.drawable.praise_btn);
            praiseCount.setText("");
        }
        approveLayout.setClickable(true);
    }

    /**
     * Shows the comment count row with the total taken from mFeedModel.
     */
    public void bindCommentsCount() {
        commentCountLayout.setVisibility(View.VISIBLE);
        commentCount.setText("评论(" + mFeedModel.getCommentTotal() + ")");
    }

    /**
     * Wrap-content size with adjustViewBounds and both maximums set to the screen width keeps the
     * image's aspect ratio within a square one screen wide. The cast expects the image to sit
     * inside a LinearLayout.
     */
    private void initImageListView(String imageUrls, ImageView image) {
        LinearLayout.LayoutParams img_param = (LinearLayout.LayoutParams) image.getLayoutParams();
        img_param.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        img_param.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        image.setAdjustViewBounds(true);
        image.setMaxHeight(Utils.getScreenWidth(FeedActivity.this));
        image.setMaxWidth(Utils.getScreenWidth(FeedActivity.this));
        image.setLayoutParams(img_param);
        ImageUtil.loadImage(this, imageUrls, image);
    }


    /**
     * The delete button stays disabled while the confirm dialog is open. Confirming deletes the
     * post and finishes with RESULT_OK. A failed delete or the cancel button closes the dialog and
     * enables the button again.
     */
    @Click(R.id.letter_header_right_del)
    void doBins() {
        bins.setClickable(false);
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.sharedetail_del_dialog_view);
        Button btn_true = (Button) window.findViewById(R.id.btn_true);
        btn_true.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                feedService.deleteFeed(new QueryParameter(mFeedModel.getId()), new AbstractCallBack() {
                    @Override
                    public void successful(Object o, Response response) {
                        Intent intent = new Intent();
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void error(MyNetWorkError error) {
                        alertDialog.dismiss();
                        bins.setClickable(true);
                        Toast.makeText(application, "删除失败", Toast.LENGTH_SHORT).show();

                    }
                });

            }
        });
        Button btn_false = (Button) window.findViewById(R.id.btn_false);
        btn_false.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                bins.setClickable(true);

            }
        });
    }

    /**
     * Submit is disabled first so repeat taps do nothing until a request callback enables it
     * again. With empty text only a toast appears, and the text listener enables the button once
     * text is typed.
     */
    @Click(R.id.submit)
    void submitComment() {
        submit.setClickable(false);
        if (TextUtils.isEmpty(commentContent.getText())) {
            Toast.makeText(this, "请输入文字", Toast.LENGTH_SHORT).show();
        } else {
            switch (ADD_COMMENT) {
                case 0://发表评论
                    addCommentService(mFeedModel.getId(), String.valueOf(commentContent.getText()));
                    break;
                case 1://回复评论
                    // In mode 1 the tag already holds the feedAdapter index, and the reply targets
                    // the author of that comment.
                    int position = (int) commentContent.getTag();
                    FeedCommentModel feedCommentModel =  feedAdapter.getItem(position);
                    addCommentReply(feedCommentModel.getId(), String.valueOf(commentContent.getText()), feedCommentModel.getMember());
                    break;
                case 2:
                    // In mode 2 the parent is the comment at the tagged index, but the target is
                    // the author of the reply held in submit's tag.
                    int position_ = (int) commentContent.getTag();
                    FeedCommentModel feedCommentModel_ =  feedAdapter.getItem(position_);
                    FeedCommentReplyModel feedCommentReplyModel = (FeedCommentReplyModel) submit.getTag();
                    addCommentReply(feedCommentModel_.getId(), String.valueOf(commentContent.getText()), feedCommentReplyModel.getMember());
                    break;
            }
        }
    }

    /**
     * Runs on a background thread. On success the keyboard is hidden and the input cleared, and a
     * local comment is built from the returned id, the text, the current member and the current
     * time. It is then appended and scrolled into view, and the post's comment total is raised by
     * one without reloading.
     */
    @Background
    void addCommentService(final Long itemId, final String content) {

        feedService.addComment(new QueryParameter(itemId, content), new AbstractCallBack<Long>() {
            @Override
            public void successful(Long commentId, Response response) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(commentContent.getWindowToken(), 0);
                commentContent.setText("");
                commentContent.clearFocus();
                FeedCommentModel feedCommentModel = new FeedCommentModel();
                feedCommentModel.setContent(content);
                feedCommentModel.setId(commentId);
                feedCommentModel.setCreateTime(new Date().getTime());
                feedCommentModel.setMember(SocialMember.getSocialMember(application.getMemberModel()));
                feedAdapter.addItem(feedCommentModel);
                // Scrolls to the last position of the wrapping adapter, which includes the header.
                mRecyclerView.smoothScrollToPosition(mRecyclerView.getAdapter().getItemCount() - 1);
                mFeedModel.setCommentTotal(mFeedModel.getCommentTotal() + 1);
                bindCommentsCount();
                submit.setClickable(true);
            }

            @Override
            public void error(MyNetWorkError error) {
                submit.setClickable(true);
                Toast.makeText(FeedActivity.this, "发布评论失败", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Sends the parent comment id, the text and the target member's id. On success a local reply
     * with the current member as author is appended to mReplyAdapter, the reply list captured when
     * the user tapped.
     */
    @Background
    void addCommentReply(final Long commentId, final String content, final SocialMember targetMember) {

        feedService.addCommentReply(new QueryParameter(commentId, content, targetMember.getId()), new AbstractCallBack<Long>() {
            @Override
            public void successful(Long id, Response response) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(commentContent.getWindowToken(), 0);
                commentContent.setText("");
                commentContent.clearFocus();
                FeedCommentReplyModel feedCommentReplyModel = new FeedCommentReplyModel();
                feedCommentReplyModel.setMember(SocialMember.getSocialMember(application.getMemberModel()));
                feedCommentReplyModel.setTargetMember(targetMember);
                feedCommentReplyModel.setContent(content);
                feedCommentReplyModel.setId(id);
                feedCommentReplyModel.setCreateTime(new Date().getTime());
                mReplyAdapter.addItem(feedCommentReplyModel);
                submit.setClickable(true);
            }

            @Override
            public void error(MyNetWorkError error) {
                submit.setClickable(true);
                Toast.makeText(FeedActivity.this, "发布评论失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The back arrow in the title bar closes the screen without setting a result.
     */
    @Click(R.id.letter_header_left)
    void backClick() {
        finish();
    }


}
