/*
 * Feeds a list view with posts (NotionModel rows): author, relative time, text, the first image,
 * an inline comment list and buttons to follow, comment, report and share. getView binds each
 * recycled row through a ViewHolder and attaches fresh listOperaClick listeners that carry the row
 * position and read the post back out of list when clicked. Comments are drawn by a per-row
 * QuickAdapter over the post's own comment list. Tapping one either confirms deletion, when the
 * current member wrote it, or arms the host activity's comment box for a reply. addComment and
 * removeComment call ShareService, change that same list in place and then redraw. Several click
 * paths cast the context to FriendShareActivity, so they work only when that activity hosts the
 * adapter.
 */
package com.eltatix.szapp.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.eltatix.szapp.service.MyNetWorkError;
import com.eltatix.szapp.service.QueryParameter;
import com.eltatix.szapp.service.ShareService;
import com.eltatix.szapp.service.ShopService;
import com.eltatix.szapp.ui.common.ShareOutPopWindow;
import com.eltatix.szapp.ui.letter.FriendShareActivity;
import com.eltatix.szapp.util.ImageUtil;
import com.eltatix.szapp.util.StringUtils;
import com.eltatix.szapp.util.UIHelper;
import com.eltatix.szapp.util.Utils;
import com.eltatix.szapp.view.MyListView;
import com.eltatix.szapp.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 心情动态
 */
public class FriendShareAdapter extends BaseAdapter {

    /**
     * Backing rows. getView and the click handlers index into it by position; only clear and
     * addAll change its size.
     */
    private List<NotionModel> list = new ArrayList<NotionModel>();
    /**
     * Used for inflating, image loading, toasts and dialogs, and cast to an activity wherever
     * navigation or the shared comment box is needed.
     */
    private Context context;
    private LayoutInflater mInflater;
    /**
     * Used only for adding and deleting comments.
     */
    private ShareService shareService;
    /**
     * Supplies the current member's id, to decide whether a comment can be deleted, and member
     * model, as the author of newly added comments.
     */
    private BaseApplication application;
    /**
     * Follow toggles go to shopService for shop links and to attentionService for product links.
     */
    private ShopService shopService;
    private AttentionService attentionService;

    /**
     * Only stores the collaborators; no data is loaded here.
     */
    public FriendShareAdapter(Context context, ShareService shareService, BaseApplication application, ShopService shopService, AttentionService attentionService) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.shareService = shareService;
        this.application=application;
        this.shopService=shopService;
        this.attentionService=attentionService;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public NotionModel getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids are not stable across clear or addAll.
        return position;
    }

    /**
     * Empties the rows and redraws at once.
     */
    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends after the existing rows, so repeated calls accumulate; the caller's list object
     * itself is not kept.
     */
    public void addAll(List<NotionModel> list) {
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Passed as the last argument to showShareDetails from both the content and the image click.
     */
    private static final int SHARE_DETAIL = 3;

    /**
     * Every visibility below is set in both branches because a recycled row still shows the state
     * of the post it displayed before.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FriendShareAdapter.ViewHolder viewHolder;
        // First use of a row: look up all child views once and keep them in the tag, so later
        // recycles skip findViewById.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.friend_share_item, null);
            viewHolder = new FriendShareAdapter.ViewHolder();
            viewHolder.iv_face = (RoundImageView) convertView.findViewById(R.id.letter_notion_face);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.letter_notion_name);
            viewHolder.tv_date = (TextView) convertView.findViewById(R.id.letter_notion_time);
            viewHolder.tv_content = (TextView) convertView.findViewById(R.id.letter_share_content);
            viewHolder.gv_image = (ImageView) convertView.findViewById(R.id.letter_share_image);
            viewHolder.lv_comment = (MyListView) convertView.findViewById(R.id.letter_share_notion_comment_listView);
            viewHolder.letter_agentno= (TextView) convertView.findViewById(R.id.letter_agentno);
            viewHolder.btn_praise = (CheckBox) convertView.findViewById(R.id.letter_notion_praise_btn);
            viewHolder.btn_comment = (TextView) convertView.findViewById(R.id.letter_notion_comment_btn);
            viewHolder.btn_report = (TextView) convertView.findViewById(R.id.letter_report_btn);
            viewHolder.btn_share = (TextView) convertView.findViewById(R.id.letter_share_comment_btn);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (FriendShareAdapter.ViewHolder) convertView.getTag();
        }
        final NotionModel model = getItem(position);
        viewHolder.tv_name.setText(model.getMemberName());
        // A non-null agent number is shown in parentheses, e.g. 123 becomes "(123)"; an empty
        // string would still show "()".
        if(model.getAgentNo()==null){
            viewHolder.letter_agentno.setVisibility(View.GONE);
        }else{
            viewHolder.letter_agentno.setVisibility(View.VISIBLE);
            viewHolder.letter_agentno.setText("("+model.getAgentNo()+")");
        }

        // The timestamp is parsed by StringUtils.toDate and then shown relative to now by
        // friendly_time.
        viewHolder.tv_date.setText(StringUtils.friendly_time(StringUtils.toDate(model.getCreateTimestamp())));
        // Setting the default face explicitly also replaces an image left over from a recycled
        // row.
        if (StringUtils.isBlank(model.getHeadImageUrl())) {
            viewHolder.iv_face.setImageResource(R.drawable.contacts_default_face);
        } else {
            ImageUtil.loadImage(context, model.getHeadImageUrl(), viewHolder.iv_face);
        }
        // New listeners are created on every bind so each one holds the position currently shown,
        // replacing the one a recycled row carried.
        viewHolder.tv_name.setOnClickListener(new listOperaClick(position));
        viewHolder.iv_face.setOnClickListener(new listOperaClick(position));

        if (!StringUtils.isBlank(model.getContent())) {
            viewHolder.tv_content.setVisibility(View.VISIBLE);
            viewHolder.tv_content.setText(model.getContent());
        } else {
            viewHolder.tv_content.setVisibility(View.GONE);
        }
        // Only the first URL is displayed, sized by initImageListView.
        if (model.getImageUrls() != null && model.getImageUrls().length > 0) {
            viewHolder.gv_image.setVisibility(View.VISIBLE);
            initImageListView(model.getImageUrls(), viewHolder.gv_image);
        } else {
            viewHolder.gv_image.setVisibility(View.GONE);
        }
        // The list is made visible inside initCommentListView; an empty or null comment list hides
        // it.
        if (model.getComments() != null && model.getComments().size() > 0) {
            initCommentListView(model.getComments(), viewHolder.lv_comment);
        } else {
            viewHolder.lv_comment.setVisibility(View.GONE);
        }

        // A post without a link target has nothing to follow or share, so both buttons are hidden;
        // otherwise the check state mirrors isAttentive.
        if(model.getLinkTarget()==null){
            viewHolder.btn_praise.setVisibility(View.GONE);
            viewHolder.btn_share.setVisibility(View.GONE);
        }else{
            viewHolder.btn_praise.setChecked(model.isAttentive());
            viewHolder.btn_praise.setVisibility(View.VISIBLE);
            viewHolder.btn_share.setVisibility(View.VISIBLE);
        }

        viewHolder.btn_praise.setOnClickListener(new listOperaClick(position));
        viewHolder.btn_comment.setOnClickListener(new listOperaClick(position));
        viewHolder.btn_report.setOnClickListener(new listOperaClick(position));
        viewHolder.btn_share.setOnClickListener(new listOperaClick(position));
        viewHolder.gv_image.setOnClickListener(new listOperaClick(position));
        viewHolder.tv_content.setOnClickListener(new listOperaClick(position));
        return convertView;
    }

    /**
     * Makes the image as tall as the screen is wide and loads imageUrls[0], so the caller must
     * pass a non-empty array. The cast requires the image's parent to be a LinearLayout.
     */
    private void initImageListView(final String[] imageUrls, ImageView imageView) {
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        linearParams.height = Utils.getScreenWidth(context);
        linearParams.weight = Utils.getScreenWidth(context);
        imageView.setLayoutParams(linearParams);
        ImageUtil.loadImage(context, imageUrls[0], imageView);
    }

    /**
     * Builds a new QuickAdapter on every bind over the post's own comment list, so addComment and
     * removeComment, which change that list, change what this row draws.
     */
    private void initCommentListView(final List<NotionCommentModel> commentModels, final MyListView listView) {
        listView.setVisibility(View.VISIBLE);
        NotionCommentModelQuickAdapter = new QuickAdapter<NotionCommentModel>(context, R.layout.letter_share_comment_item, commentModels) {

            @Override
            protected void convert(BaseAdapterHelper helper, final NotionCommentModel item) {
                // Builds one line from linked nicknames and content, e.g. source A, target B,
                // content "hi" gives "A回复B：hi", and without a target "A：hi".
                TextView textView = (TextView) helper.getView().findViewById(R.id.letter_share_comment_item_tv);
                if (item.getSourceMember() != null) {
                    SpannableString spStr = new SpannableString(item.getSourceMember().getNickname());
                    // The span covers the whole nickname; updateDrawState gives it the link colour
                    // and removes the underline.
                    spStr.setSpan(new ClickableSpan() {
                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setColor(context.getResources().getColor(R.color.font_link_color));
                            ds.setUnderlineText(false);
                        }

                        @Override
                        public void onClick(View widget) {
                            // The member id is turned into a string for the contact page.
                            UIHelper.showContactsInfo((Activity) context, "" + item.getSourceMember().getId());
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
                                ds.setColor(context.getResources().getColor(R.color.font_link_color));
                                ds.setUnderlineText(false);
                            }

                            @Override
                            public void onClick(View widget) {
                                UIHelper.showContactsInfo((FriendShareActivity) context, "" + item.getTargetMember().getId());
                            }
                        }, 0, item.getTargetMember().getNickname().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        textView.append(spStr1);
                    }
                }
                textView.append("：" + item.getContent());
                // Without LinkMovementMethod the ClickableSpans would not receive taps.
                textView.setMovementMethod(LinkMovementMethod.getInstance());//开始响应点击事件
            }
        };
        listView.setAdapter(NotionCommentModelQuickAdapter);
        listView.setTag(1);
        // Each comment row click is handled against this post's comment list.
        listView.setOnItemClickListener(commentItemClick(commentModels, listView));
    }

    /**
     * Chooses by author. The current member's own comment gets a confirm dialog that leads to
     * removeComment. Anyone else's comment hides the activity's tab, sets the shared box hint to
     * "回复<nickname>:" and rebinds the submit button to reply to that author.
     */
    private AdapterView.OnItemClickListener commentItemClick(final List<NotionCommentModel> commentModels, final MyListView listView) {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final NotionCommentModel model = commentModels.get(position);
                if (model.getSourceMember().getId() == application.getMemberId()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage("确定删除评论?");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            removeComment(commentModels, model);
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                } else {
                    ((FriendShareActivity)context).hideTab();
                    // The comment box and submit button belong to the activity and are shared by
                    // all rows; each tap replaces the submit listener, so only the last armed
                    // target receives the text.
                    final EditText et_content = (EditText) ((FriendShareActivity) context).findViewById(R.id.letter_share_comment_content);
                    et_content.setHint("回复" + model.getSourceMember().getNickname() + ":");
                    ((FriendShareActivity) context).findViewById(R.id.letter_share_comment_submit).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Input that is blank after trimming is ignored; otherwise the trimmed
                            // text is sent.
                            if (!StringUtils.isBlank(et_content.getText().toString().trim())) {
                                addComment(commentModels, model.getNotionId(), et_content.getText().toString().trim(), model.getSourceMember().getId(), model.getSourceMember().getNickname());
                            }
                        }
                    });
                }
            }
        };
    }

    /**
     * Sends the post id, the text and the target member id, which is null for a top-level comment.
     * On success a local comment is built from the returned id, with the current member as its
     * author and a target rebuilt from id and name. On error only a toast is shown.
     */
    private void addComment(final List<NotionCommentModel> commentModels, long notionId, final String content, final Integer targetId, final String targetName) {
        shareService.addComment(new QueryParameter(notionId, content, targetId), new AbstractCallBack<Long>() {
            @Override
            public void error(MyNetWorkError error) {
                UIHelper.ToastMessage(context, error.errorStr);
            }

            @Override
            public void successful(Long result, Response response) {
                NotionCommentModel notionCommentModel = new NotionCommentModel();
                notionCommentModel.setId(result);
                notionCommentModel.setContent(content);
                notionCommentModel.setSourceMember(application.getMemberModel());
                if (targetId != null) {
                    MemberModel targetMember = new MemberModel();
                    targetMember.setId(targetId);
                    targetMember.setNickname(targetName);
                    notionCommentModel.setTargetMember(targetMember);
                }
                // The new comment joins the same list the row's QuickAdapter wraps, so it appears
                // once notifyDataSetChanged rebinds the row.
                commentModels.add(notionCommentModel);
                // The tab hidden when the box was armed comes back only after a successful add.
                notifyDataSetChanged();
                ((FriendShareActivity)context).showTab();
            }
        });
    }

    /**
     * Deletes by comment id. On success the same object is removed from the post's list and the
     * rows redraw; on error nothing changes and nothing is shown.
     */
    private void removeComment(final List<NotionCommentModel> commentModels, final NotionCommentModel model) {
        shareService.deleteComment(new QueryParameter(model.getId()), new AbstractCallBack<Object>() {
            @Override
            public void successful(Object o, Response response) {
                commentModels.remove(model);
                notifyDataSetChanged();
                UIHelper.ToastMessage(context, "删除成功");
            }

            @Override
            public void error(MyNetWorkError error) {
            }
        });
    }

    /**
     * Holds the most recently built comment adapter; each bind of a row with comments overwrites
     * it.
     */
    QuickAdapter<NotionCommentModel> NotionCommentModelQuickAdapter;

    /**
     * Captures the row position at bind time and reads the post from list at click time, then
     * dispatches on the clicked view's id.
     */
    class listOperaClick implements View.OnClickListener {
        int index = 0;

        private listOperaClick(int position) {
            this.index = position;
        }

        @Override
        public void onClick(View v) {
            final NotionModel model = list.get(index);
            switch (v.getId()) {
                case R.id.letter_notion_face:
                case R.id.letter_notion_name://进入用户信息界面
                    // The face and the name both open the author's contact page.
                    UIHelper.showContactsInfo((FriendShareActivity) context, "" + model.getMemberId());
                    break;
                case R.id.letter_share_content:
                    UIHelper.showShareDetails((FriendShareActivity) context, model.getId(), model, SHARE_DETAIL);
                    break;
                case R.id.letter_share_image:
                    UIHelper.showShareDetails((FriendShareActivity) context, model.getId(), model, SHARE_DETAIL);
                    break;
                case R.id.letter_report_btn://举报
                    UIHelper.showImpeachment((Activity) context, ImpeachmentType.NOTION, model.getId());
                    break;
                case R.id.letter_share_comment_btn://分享
                    String url;
                    // Product links use the product detail base URL and everything else uses the
                    // shop base; the link target is appended to form the shared URL.
                    if (model.getLinkType().equals(InternalLinkType.PRODUCT)) {
                        url = UIHelper.getProductDetailUrl(context);
                    }else {
                        url = UIHelper.getShopUrl(context);
                    }
                    // The first image is shared if there is one, otherwise null.
                    String imageUrl = (model.getImageUrls() != null && model.getImageUrls().length > 0) ? model.getImageUrls()[0] : null;
                    ShareOutPopWindow menuWindow = new ShareOutPopWindow((FriendShareActivity)context, model.getLinkTarget(), url + model.getLinkTarget(), model.getContent(), "众里寻它千百度，好店在此推荐处", imageUrl,model.getLinkType());
                    // The popup sits at the bottom centre of the activity root, and the background
                    // view is shown behind it.
                    menuWindow.showAtLocation((View) ((FriendShareActivity)context).findViewById(R.id.letter_share_activity), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    ((FriendShareActivity)context).findViewById(R.id.shareOutPopWindow_blackground_View).setVisibility(View.VISIBLE);
                    break;
                case R.id.letter_notion_praise_btn://关注
                    // The request carries the link target and the current follow state. The
                    // returned flag is the new state: true adds one to attentions, e.g. 5 becomes
                    // 6, and false subtracts one. Link types other than PRODUCT and SHOP do
                    // nothing.
                    if(model.getLinkType().equals(InternalLinkType.PRODUCT)){
                        attentionService.reverse(new QueryParameter(model.getLinkTarget(), model.isAttentive()), new AbstractCallBack<Boolean>() {
                            @Override
                            public void error(MyNetWorkError error) {
                                UIHelper.ToastMessage(context,error.toString());
                            }

                            @Override
                            public void successful(Boolean flag, Response response) {
                                if (flag) {
                                    model.setAttentions(model.getAttentions() + 1);
                                    UIHelper.ToastMessage(context, "关注成功");
                                } else {
                                    model.setAttentions(model.getAttentions() - 1);
                                    UIHelper.ToastMessage(context, "取消关注成功");
                                }
                                // The same model object is updated and written back at its index,
                                // so a later bind shows the new check state.
                                model.setAttentive(flag);
                                list.set(index, model);
                            }
                        });
                    }else if(model.getLinkType().equals(InternalLinkType.SHOP)){
                        // Same toggle as above, but through a plain Retrofit Callback, so the
                        // error arrives as a RetrofitError.
                        shopService.reverse(new QueryParameter(model.getLinkTarget(),model.isAttentive()), new Callback<Boolean>() {
                            @Override
                            public void success(Boolean aBoolean, Response response) {
                                if (aBoolean) {
                                    model.setAttentions(model.getAttentions() + 1);
                                    UIHelper.ToastMessage(context, "关注成功");
                                } else {
                                    model.setAttentions(model.getAttentions() - 1);
                                    UIHelper.ToastMessage(context, "取消关注成功");
                                }
                                model.setAttentive(aBoolean);
                                list.set(index, model);
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                UIHelper.ToastMessage(context,error.toString());
                            }
                        });
                    }
                    break;
                case R.id.letter_notion_comment_btn:
                    ((FriendShareActivity)context).hideTab();
                    final EditText et_content = (EditText) ((FriendShareActivity) context).findViewById(R.id.letter_share_comment_content);
                    et_content.setHint("评论");
                    ((FriendShareActivity) context).findViewById(R.id.letter_share_comment_submit).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!StringUtils.isBlank(et_content.getText().toString().trim())) {
                                // A notion without comments gets its list here, so the first comment has one to join.
                                if (model.getComments() == null) {
                                    model.setComments(new ArrayList<NotionCommentModel>());
                                }
                                addComment(model.getComments(), model.getId(), et_content.getText().toString().trim(), null, null);
                            }
                        }
                    });
                    break;
            }
        }
    }

    /**
     * Child views of one row, cached in the row view's tag.
     */
    static class ViewHolder {
        RoundImageView iv_face;
        TextView tv_name;
        TextView tv_date;
        TextView tv_content;
        ImageView gv_image;
        MyListView lv_comment;
        TextView letter_agentno;
        CheckBox btn_praise;
        TextView btn_comment;
        TextView btn_report;
        TextView btn_share;
    }
}
