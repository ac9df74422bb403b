/*
 * Shows one shared post (the notion passed in as model) with its author, text, first image, follow
 * toggle and comment thread, and lets the user comment, reply, delete their own comments or the
 * whole post, report it and share it out. AndroidAnnotations injects the views and the model and
 * notionId extras. afterInject builds the Retrofit service clients and reads the current member,
 * then afterViews fills the header from the passed-in model and starts the notion and comment
 * requests. Comments are bound through a QuickAdapter, and later additions and deletions change
 * that adapter directly instead of fetching the list again. One listOperaClick class handles the
 * header and action taps by switching on the tapped view's id.
 */
package com.eltatix.szapp.ui.letter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.eltatix.szapp.R;
import com.eltatix.szapp.app.BaseApplication;
import com.eltatix.szapp.enums.ImpeachmentType;
import com.eltatix.szapp.enums.InternalLinkType;
import com.eltatix.szapp.model.MemberModel;
import com.eltatix.szapp.model.NotionCommentModel;
import com.eltatix.szapp.model.NotionModel;
import com.eltatix.szapp.service.AbstractCallBack;
import com.eltatix.szapp.service.AttentionService;
import com.eltatix.szapp.service.CcmallClient;
import com.eltatix.szapp.service.MyNetWorkError;
import com.eltatix.szapp.service.QueryParameter;
import com.eltatix.szapp.service.ShareService;
import com.eltatix.szapp.service.ShopService;
import com.eltatix.szapp.ui.base.BaseActivity;
import com.eltatix.szapp.ui.common.ShareOutPopWindow;
import com.eltatix.szapp.util.ImageUtil;
import com.eltatix.szapp.util.StringUtils;
import com.eltatix.szapp.util.UIHelper;
import com.eltatix.szapp.util.Utils;
import com.eltatix.szapp.view.ClearEditText;
import com.eltatix.szapp.view.MyListView;
import com.eltatix.szapp.view.RoundImageView;

import java.util.List;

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

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EActivity(R.layout.share_details)
@WindowFeature({Window.FEATURE_NO_TITLE})
public class ShareDetailsActivity extends BaseActivity {
    @App
    BaseApplication application;

    @ViewById(R.id.letter_header_title)
    TextView tv_title;
    @ViewById(R.id.letter_notion_name)
    TextView tv_name;
    @ViewById(R.id.letter_notion_time)
    TextView tv_time;
    @ViewById(R.id.letter_notion_face)
    RoundImageView iv_face;
    @ViewById(R.id.letter_header_right_del)
    ImageView del;

    @ViewById(R.id.letter_share_comment_content)
    ClearEditText et_content;
    @ViewById(R.id.letter_notion_comment_btn)
    TextView letter_notion_comment_btn;
    @ViewById(R.id.letter_share_comment_btn)
    TextView letter_share_comment_btn;
    @ViewById(R.id.letter_report_btn)
    TextView letter_report_btn;

    @ViewById(R.id.letter_notion_praise_btn)
    CheckBox letter_notion_praise_btn;
    @ViewById(R.id.letter_share_notion_comment_listView)
    MyListView lv_comment;
    // Filled by loadComments and handed to the adapter as its backing list; the reply path passes
    // this list on to addComment, while top-level comments pass model.getComments() instead.
    List<NotionCommentModel> commentModels;
    @ViewById(R.id.letter_share_comment)
    RelativeLayout letter_share_comment;
    @ViewById(R.id.letter_share_content)
    TextView letter_share_content;
    @ViewById(R.id.letter_share_image)
    ImageView letter_share_image;

    // Supplies everything the header shows; initView reads it directly, so the starting intent
    // must carry it.
    @Extra
    NotionModel model;
    // Key for the findNotion request; loadNotionModel replaces model with the server copy fetched
    // by this id.
    @Extra
    Long notionId;

    private InputMethodManager imm;
    private ShareService shareService;
    private ShopService shopService;
    private AttentionService attentionService;
    private MemberModel memberModel;

    // Created only in initCommentListView; addComment, delComment and the row tap handler all go
    // through it, so they depend on the comment list having loaded first.
    private QuickAdapter<NotionCommentModel> NotionCommentModelQuickAdapter;

    // Runs after @App injection and before the views exist, so it sets up only the service clients
    // and the logged-in member, whom afterViews compares with the post's author.
    @AfterInject
    void afterInject() {
        shareService = CcmallClient.createService(ShareService.class);
        shopService = CcmallClient.createService(ShopService.class);
        attentionService = CcmallClient.createService(AttentionService.class);
        memberModel = application.getMemberModel();
    }


    @AfterViews
    void afterViews() {
        tv_title.setText("分享详情");

        // Only the post's author gets the delete icon; for anyone else it keeps the visibility set
        // in the layout.
        if (model.getMemberId() == memberModel.getId()) {
            del.setVisibility(View.VISIBLE);
        }
        initView();

        // Both requests go out here; the header has already been drawn from the extra by then, and
        // the notion response only swaps the model that later taps read.
        loadNotionModel();
        loadComments();

        // The input method manager is fetched last; the comment button and contentSubmit use it,
        // and neither can fire before afterViews returns.
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    }

    @UiThread
    void initView() {
        tv_name.setText(model.getMemberName());
        // The raw create timestamp is parsed to a Date first, then turned into relative text for
        // display.
        tv_time.setText(StringUtils.friendly_time(StringUtils.toDate(model.getCreateTimestamp())));
        // Without a head image URL the bundled default avatar is shown and no image load is
        // started.
        if (StringUtils.isBlank(model.getHeadImageUrl())) {
            iv_face.setImageResource(R.drawable.vip_user_photos);
        } else {
            ImageUtil.loadImage(this, model.getHeadImageUrl(), iv_face);
        }
        if (!StringUtils.isBlank(model.getContent())) {
            letter_share_content.setVisibility(View.VISIBLE);
            letter_share_content.setText(model.getContent());
        } else {
            letter_share_content.setVisibility(View.GONE);
        }
        // Only the first entry of the URL array decides whether the image area shows, and only
        // that entry is loaded.
        if (StringUtils.isBlank(model.getImageUrls()[0])) {
            letter_share_image.setVisibility(View.GONE);
        } else {
            letter_share_image.setVisibility(View.VISIBLE);
            initImageListView(model.getImageUrls());
        }
        // The praise checkbox doubles as a counter, its label being the attention count; it is
        // shown only for posts with a link target, because the follow request is keyed by that
        // target.
        letter_notion_praise_btn.setText(String.valueOf(model.getAttentions()));

        if (model.getLinkTarget() == null) {
            letter_notion_praise_btn.setVisibility(View.GONE);
        } else {
            letter_notion_praise_btn.setChecked(model.isAttentive());
            letter_notion_praise_btn.setVisibility(View.VISIBLE);
        }

        // One listener class serves all seven views; listOperaClick picks the action from the
        // tapped view's id.
        letter_notion_comment_btn.setOnClickListener(new listOperaClick());
        letter_share_comment_btn.setOnClickListener(new listOperaClick());
        letter_notion_praise_btn.setOnClickListener(new listOperaClick());
        letter_share_image.setOnClickListener(new listOperaClick());
        iv_face.setOnClickListener(new listOperaClick());
        tv_name.setOnClickListener(new listOperaClick());
        letter_report_btn.setOnClickListener(new listOperaClick());
    }

    @Background
    void loadComments() {
        Log.e("shareActivity", model.toString());
        // The comments are requested by the notion's id; the result both becomes the backing list
        // and builds the adapter, so no list exists until this succeeds.
        shareService.comments(new QueryParameter(model.getId()), new AbstractCallBack<List<NotionCommentModel>>() {
            @Override
            public void error(MyNetWorkError error) {
                UIHelper.ToastMessage(ShareDetailsActivity.this, error.errorStr);
            }

            @Override
            public void successful(List<NotionCommentModel> result, Response response) {
                // Stored before initCommentListView runs because the adapter is built over this
                // exact list.
                commentModels = result;
                initCommentListView();
            }
        });
    }

    void loadNotionModel() {
        // The response replaces the model field that later taps read (share, report, praise,
        // delete); the fields initView already set are not redrawn here.
        shareService.findNotion(new QueryParameter(notionId), new AbstractCallBack<NotionModel>() {
            @Override
            public void successful(NotionModel notionModel, Response response) {
                model = notionModel;
            }

            @Override
            public void error(MyNetWorkError error) {
                UIHelper.ToastMessage(ShareDetailsActivity.this, error.errorStr.toString());
            }
        });
    }

    // Makes the comment list visible and builds a fresh adapter over commentModels; each row's
    // single TextView is rebuilt from spans on every bind.
    private void initCommentListView() {
        lv_comment.setVisibility(View.VISIBLE);
        NotionCommentModelQuickAdapter = new QuickAdapter<NotionCommentModel>(this, R.layout.letter_share_comment_item, commentModels) {
            @Override
            protected void convert(BaseAdapterHelper helper, final NotionCommentModel item) {
                TextView textView = ((TextView) helper.getView().findViewById(R.id.letter_share_comment_item_tv));
                // Rows read "source回复target：content" for replies and "source：content" for
                // top-level comments, and only "：content" when there is no source member. For
                // example, source X, target Y and content hi give "X回复Y：hi", with X and Y both
                // tappable.
                if (item.getSourceMember() != null) {
                    SpannableString spStr = new SpannableString(item.getSourceMember().getNickname());
                    // The span covers the whole nickname, from 0 to its length, and
                    // SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended afterwards out of the link.
                    spStr.setSpan(new ClickableSpan() {
                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            // Draws the name in the link colour without an underline, so it reads
                            // as a link but looks like plain text weight.
                            ds.setColor(context.getResources().getColor(
                                            R.color.font_link_color)
                            );
                            ds.setUnderlineText(false);
                        }

                        @Override
                        public void onClick(View widget) {
                            // Tapping a name opens that member's contact page, passing the id as a
                            // string.
                            UIHelper.showContactsInfo(ShareDetailsActivity.this, "" + item.getSourceMember().getId());
                        }
                    }, 0, item.getSourceMember().getNickname().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    textView.setText(spStr);
                    if (item.getTargetMember() != null) {
                        textView.append("回复");
                        SpannableString spStr1 = new SpannableString(item.getTargetMember().getNickname());
                        spStr1.setSpan(new ClickableSpan() {
                            @Override
                            public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setColor(context.getResources().getColor(
                                                R.color.font_link_color)
                                );
                                ds.setUnderlineText(false);
                            }

                            @Override
                            public void onClick(View widget) {
                                UIHelper.showContactsInfo(ShareDetailsActivity.this, "" + item.getTargetMember().getId());
                            }
                        }, 0, item.getTargetMember().getNickname().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        textView.append(spStr1);
                    }
                }
                // The content is appended after any name spans, so it keeps the row's normal
                // colour and is not clickable.
                textView.append("：" + item.getContent());

                // Without LinkMovementMethod the TextView would not pass touches to its
                // ClickableSpans, and the name taps would do nothing.
                textView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        };
        lv_comment.setAdapter(NotionCommentModelQuickAdapter);
        lv_comment.setTag(1);
        // The listener receives the backing list and the list view so that the reply path can hand
        // the list on to addComment.
        lv_comment.setOnItemClickListener(commentItemClick(commentModels, lv_comment));
    }

    // Returns the row tap handler: a tap on your own comment asks to delete it, and a tap on
    // anyone else's opens the input bar as a reply to that commenter.
    private AdapterView.OnItemClickListener commentItemClick(final List<NotionCommentModel> commentModels, final MyListView listView) {
        return new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {
                // This local model is the tapped comment, not the notion field. It is read from the
                // adapter, which holds the comments added or deleted on this screen as well.
                final NotionCommentModel model = NotionCommentModelQuickAdapter.getItem(position);
                // Rows without a source member react to no tap, since both branches need that
                // member's id.
                if (model.getSourceMember() == null) {
                    return;
                }
                // Ownership is judged against the application's current member id, not the
                // memberModel cached in afterInject.
                if (model.getSourceMember().getId() == application.getMemberId()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ShareDetailsActivity.this);
                    builder.setMessage("确定删除评论?");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // delComment is asynchronous, so the dialog closes at once and the row
                            // disappears only after the server confirms the delete.
                            delComment(model);
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                    return;
                } else {
                    // The reply path installs its own click listener on the submit button; a view
                    // keeps a single OnClickListener, so from here on submit sends replies to this
                    // commenter instead of calling contentSubmit.
                    letter_share_comment.setVisibility(View.VISIBLE);
                    // This is the same input view as the et_content field, found again by the same
                    // id.
                    final EditText et_content = (EditText) findViewById(R.id.letter_share_comment_content);
                    et_content.setHint("回复" + model.getSourceMember().getNickname() + ":");
                    findViewById(R.id.letter_share_comment_submit).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!StringUtils.isBlank(et_content.getText().toString().trim())) {
                                // The reply is posted to the tapped comment's notion and targets
                                // its author; the nickname travels along so the new local row can
                                // show "回复" and the name without refetching.
                                addComment(commentModels, model.getNotionId(),
                                        et_content.getText().toString().trim(), model.getSourceMember().getId(), model.getSourceMember().getNickname());
                                letter_share_comment.setVisibility(View.GONE);
                            }
                        }
                    });


                }
            }
        };
    }

    // Sets the image's height to the screen width in pixels and then loads only the first URL into
    // it.
    @UiThread
    void initImageListView(String[] imageUrls) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) letter_share_image.getLayoutParams();
        params.height = Utils.getScreenWidth(this);
        params.weight = Utils.getScreenWidth(this);
        letter_share_image.setLayoutParams(params);
        ImageUtil.loadImage(this, imageUrls[0], letter_share_image);
    }

    // Posts a top-level comment: the input is trimmed, so empty or whitespace-only text sends
    // nothing, and a null target means the new row has no reply part.
    @Click(R.id.letter_share_comment_submit)
    void contentSubmit() {
        String content = et_content.getText().toString().trim();
        if (!StringUtils.isBlank(content)) {
            addComment(model.getComments(), model.getId(), et_content.getText().toString().trim(), null, "");
            letter_share_comment.setVisibility(View.GONE);
            // The keyboard is hidden using the input bar's window token, which is valid because
            // the bar is still attached to the window even after being set to GONE.
            imm.hideSoftInputFromWindow(letter_share_comment.getWindowToken(), 0);
        }
    }

    // On success it builds the row locally: the returned Long becomes the comment id, the current
    // member becomes the source, and a target member is attached only when targetId is non-null.
    // The row is then appended through the adapter and the input is cleared.
    @Background
    void addComment(final List<NotionCommentModel> commentModels, long notionId, final String content, final Integer targetId, final String targetName) {
        shareService.addComment(new QueryParameter(notionId, content, targetId), new AbstractCallBack<Long>() {
            @Override
            public void error(MyNetWorkError error) {
            }

            @Override
            public void successful(Long result, Response response) {
                NotionCommentModel model = new NotionCommentModel();
                // Keeping the server id lets delComment remove this new row later without
                // reloading the list.
                model.setId(result);
                model.setContent(content);
                model.setSourceMember(application.getMemberModel());
                // Only the id and nickname are filled in for the target, which is all the row
                // renderer and the name-tap handler read.
                if (targetId != null) {
                    MemberModel targetMember = new MemberModel();
                    targetMember.setId(targetId);
                    targetMember.setNickname(targetName);
                    model.setTargetMember(targetMember);
                }
                NotionCommentModelQuickAdapter.add(model);
                et_content.setText("");
            }
        });
    }

    private void delComment(final NotionCommentModel commentModel) {
        // The comment is deleted by its id; the adapter row is removed only in the success branch,
        // and on failure the row stays and the error text is shown as a toast.
        shareService.deleteComment(new QueryParameter(commentModel.getId()), new AbstractCallBack<Object>() {
            @Override
            public void error(MyNetWorkError error) {
                UIHelper.ToastMessage(ShareDetailsActivity.this, error.errorStr);
            }

            @Override
            public void successful(Object o, Response response) {
                NotionCommentModelQuickAdapter.remove(commentModel);
                NotionCommentModelQuickAdapter.notifyDataSetChanged();
                UIHelper.ToastMessage(ShareDetailsActivity.this, "删除成功");
            }
        });
    }


    @Click(R.id.letter_header_back)
    void backClick() {
        // Both this handler and the overridden onBackPressed call finish after the default back
        // handling.
        onBackPressed();
        finish();
    }

    @Click(R.id.letter_header_right_del)
    void del() {
        // The custom layout is set after show(), because the alert dialog installs its own content
        // when first shown and would otherwise replace it.
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.sharedetail_del_dialog_view);
        Button btnTrue = (Button) window.findViewById(R.id.btn_true);
        CheckBox box = (CheckBox) window.findViewById(R.id.checkbook);
        btnTrue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes the whole post by the current model's id; only success closes the dialog
                // and the screen, while an error leaves the dialog open and shows a toast.
                shareService.deleteNotion(new QueryParameter(model.getId()), new AbstractCallBack<Object>() {
                    @Override
                    public void successful(Object o, Response response) {
                        alertDialog.dismiss();
                        finish();
                    }

                    @Override
                    public void error(MyNetWorkError error) {
                        UIHelper.ToastMessage(ShareDetailsActivity.this, error.errorStr);
                    }
                });
            }
        });
        // The cancel button only dismisses the dialog and sends nothing.
        final Button btnFalse = (Button) window.findViewById(R.id.btn_false);
        btnFalse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    // Dispatches taps by view id: comment, share, report, author avatar or name, linked image and
    // the follow toggle each get a case.
    class listOperaClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.letter_notion_comment_btn:

                    // Opens the input bar for a top-level comment, clears any earlier reply text
                    // and forces the keyboard up; the focus listener keeps the soft input visible
                    // while the field has focus.
                    letter_share_comment.setVisibility(View.VISIBLE);
                    et_content.setText("");
                    et_content.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (hasFocus) {
                                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                            }
                        }
                    });
                    et_content.requestFocus();
                    imm.showSoftInput(et_content, InputMethodManager.SHOW_FORCED);
                    break;
                case R.id.letter_share_comment_btn:
                    String url;
                    // Only PRODUCT picks the product detail prefix, and every other link type gets
                    // the shop prefix. The link target is appended directly, so a target of 42
                    // yields the prefix followed by 42.
                    if (model.getLinkType().equals(InternalLinkType.PRODUCT)) {
                        url = UIHelper.getProductDetailUrl(ShareDetailsActivity.this);


                    } else {
                        url = UIHelper.getShopUrl(ShareDetailsActivity.this);
                    }
                    ShareOutPopWindow menuWindow = new
                            ShareOutPopWindow(ShareDetailsActivity.this,
                            model.getLinkTarget(),
                            url + model.getLinkTarget(),
                            model.getContent(),
                            "众里寻它千百度，好店在此推荐处",
                            model.getImageUrls()[0],
                            model.getLinkType()
                    );

                    // The pop window is anchored at the bottom centre of the root share_details
                    // view, and the dim background view is made visible alongside it.
                    menuWindow.showAtLocation((View) findViewById(R.id.share_details),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    findViewById(R.id.shareOutPopWindow_blackground_View).setVisibility(View.VISIBLE);
                    break;
                case R.id.letter_report_btn:
                    UIHelper.showImpeachment(ShareDetailsActivity.this, ImpeachmentType.NOTION, model.getId());
                    break;
                case R.id.letter_notion_face:
                    UIHelper.showContactsInfo(ShareDetailsActivity.this, "" + model.getMemberId());
                    break;
                case R.id.letter_notion_name:
                    UIHelper.showContactsInfo(ShareDetailsActivity.this, "" + model.getMemberId());
                    break;
                case R.id.letter_share_image:
                    // Nothing happens for posts without a link target. The target is parsed with
                    // Integer.parseInt, so it must be a decimal number, and link types other than
                    // PRODUCT or SHOP are ignored.
                    if (model.getLinkTarget() != null) {
                        if (model.getLinkType().equals(InternalLinkType.PRODUCT)) {
                            UIHelper.showProductDetail(ShareDetailsActivity.this, Integer.parseInt(model.getLinkTarget()));
                        } else if (model.getLinkType().equals(InternalLinkType.SHOP)) {
                            UIHelper.showShop(ShareDetailsActivity.this, Integer.parseInt(model.getLinkTarget()));
                        }
                    }
                    break;
                case R.id.letter_notion_praise_btn:
                    // Sends the current follow state to the server, which reverses it. The
                    // returned flag is the new state: it picks the toast and is stored in the
                    // model, so the next tap sends the updated value. Products use the attention
                    // service with AbstractCallBack, while shops use the shop service with a plain
                    // Retrofit Callback.
                    if (model.getLinkType().equals(InternalLinkType.PRODUCT)) {
                        attentionService.reverse(new QueryParameter(model.getLinkTarget(), model.isAttentive()),
                                new AbstractCallBack<Boolean>() {
                                    @Override
                                    public void error(MyNetWorkError error) {
                                        UIHelper.ToastMessage(ShareDetailsActivity.this, error.toString());
                                    }

                                    @Override
                                    public void successful(Boolean flag, Response response) {

                                        if (flag) {
                                            UIHelper.ToastMessage(ShareDetailsActivity.this, "关注成功");
                                        } else {
                                            UIHelper.ToastMessage(ShareDetailsActivity.this, "取消关注成功");
                                        }
                                        model.setAttentive(flag);
                                    }
                                });
                    } else if (model.getLinkType().equals(InternalLinkType.SHOP)) {
                        shopService.reverse(new QueryParameter(model.getLinkTarget(), model.isAttentive()), new Callback<Boolean>() {
                            @Override
                            public void success(Boolean aBoolean, Response response) {

                                if (aBoolean) {
                                    UIHelper.ToastMessage(ShareDetailsActivity.this, "关注成功");
                                } else {
                                    UIHelper.ToastMessage(ShareDetailsActivity.this, "取消关注成功");
                                }
                                model.setAttentive(aBoolean);
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                UIHelper.ToastMessage(ShareDetailsActivity.this, error.toString());
                            }
                        });
                    }
                    break;
            }
        }
    }
}
