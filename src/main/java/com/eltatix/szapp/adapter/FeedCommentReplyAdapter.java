/*
 * Renders the replies under a feed comment in a RecyclerView, one TextView per reply reading the
 * author's nickname, optionally " 回复 " and the target member's nickname, then the reply content.
 * The list is changed only through addAll, addItem, remove and clear, and each of these sends the
 * matching RecyclerView notification. Tapping a nickname span opens the friend profile screen for
 * that member's id. Tapping the content span or the TextView itself goes to the ReplyClick set
 * through setReplyClick, so it must be set before any such tap. The holder stores its reply as the
 * TextView's tag so that its click listener can find the reply being shown.
 */
package com.eltatix.szapp.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.eltatix.szapp.R;
import com.eltatix.szapp.model.FeedCommentReplyModel;
import com.eltatix.szapp.ui.social.FriendInfoActivity_;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态回复
 */
public class FeedCommentReplyAdapter extends RecyclerView.Adapter {
  /**
   * Backing list for all positions; it is created here and is never reassigned.
   */
  private List<FeedCommentReplyModel> mDataList = new ArrayList<FeedCommentReplyModel>();
  private Context mContext;
  private LayoutInflater mLayoutInflater;
  private ReplyClick mReplyClick;

  public FeedCommentReplyAdapter(Context context) {
    this.mContext = context;
    this.mLayoutInflater = LayoutInflater.from(context);
  }

  /**
   * Appends in one batch and notifies only the new range: with 5 rows and 3 new replies, rows 5 to
   * 7 are reported as inserted. A null list is ignored.
   */
  public void addAll(List<FeedCommentReplyModel> list) {
    if (list != null) {
      int lastIndex = mDataList.size();
      if (mDataList.addAll(list)) {
        notifyItemRangeInserted(lastIndex, list.size());
      }
    }
  }

  public void remove(int position) {
    mDataList.remove(position);
    notifyItemRemoved(position);
  }

  /**
   * notifyDataSetChanged runs even when the list was already empty, so the view is redrawn either
   * way.
   */
  public void clear() {
    if (mDataList != null && !mDataList.isEmpty()) {
      mDataList.clear();
    }
    notifyDataSetChanged();
  }

  /**
   * The new row's position is the new size minus one: the first reply added to an empty list is
   * reported at 0.
   */
  public void addItem(FeedCommentReplyModel item) {
    if (item != null) {
      if (mDataList.add(item)) {
        notifyItemInserted(getItemCount() - 1);
      }
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Each holder gets a listener that forwards whole-row clicks to mReplyClick with the reply
    // stored in the tag.
    return new FeedCommentReplyAdapter.ViewHolder(
        mLayoutInflater.inflate(R.layout.feed_comments_reply_item,parent,false),
        new ViewHolderClicksListener() {
          @Override
          public void onItemClick(View view, FeedCommentReplyModel item) {
             mReplyClick.onReplyClick(view, item);
          }
        });
  }

  @SuppressLint("ResourceAsColor")
  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
    final FeedCommentReplyModel item = mDataList.get(position);

    ViewHolder holders = (ViewHolder) holder;
    // The tag must be set on every bind so that a recycled holder reports the reply now shown and
    // not an earlier one.
    holders.bind(item);

    if (null != item.getMember()) {
      // The span covers the whole nickname, from 0 to its length, so any tap on the name opens
      // that member's profile.
      SpannableString spStr = new SpannableString(item.getMember().getNickname());

      // 动态评论回复 用户昵称可点击
      spStr.setSpan(new ClickableSpan() {
        @Override
        public void updateDrawState(TextPaint ds) {
          super.updateDrawState(ds);
          ds.setColor(mContext.getResources().getColor(R.color.font_link_color));
          ds.setUnderlineText(false); //去掉下划线
        }

        @Override
        public void onClick(View widget) {
          FriendInfoActivity_.intent(mContext).memberIdOrMobilePhone(String.valueOf(item.getMember().getId())).start();
        }
      }, 0, item.getMember().getNickname().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

      // setText replaces text left over from an earlier binding of this recycled holder before the
      // appends below add to it.
      holders.commentReply.setText(spStr);

      if (null != item.getTargetMember()) {
        holders.commentReply.append(" 回复 ");
        // 被评论人 用户昵称可点击
        SpannableString spStr1 = new SpannableString(item.getTargetMember().getNickname());
        spStr1.setSpan(new ClickableSpan() {
          @Override
          public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(mContext.getResources().getColor(R.color.font_link_color));
            ds.setUnderlineText(false); //去掉下划线
          }

          @Override
          public void onClick(View widget) {
            FriendInfoActivity_.intent(mContext).memberIdOrMobilePhone(String.valueOf(item.getTargetMember().getId())).start();
          }

        }, 0, item.getTargetMember().getNickname().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holders.commentReply.append(spStr1);
      }
    }

    // 回复内容可点击
    SpannableString spStr1 = new SpannableString(item.getContent());
    spStr1.setSpan(new ClickableSpan() {
      @Override
      public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(mContext.getResources().getColor(R.color.font_black_color));
        ds.setUnderlineText(false); //去掉下划线
      }
      @Override
      public void onClick(View widget) {
        // 回复某人
        Toast.makeText(mContext,item.getContent(),Toast.LENGTH_SHORT).show();
        mReplyClick.onReplyClick(widget, item);
      }
    }, 0, item.getContent().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    holders.commentReply.append("："+spStr1);
    // ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
    holders.commentReply.setMovementMethod(LinkMovementMethod.getInstance());
  }

  @Override
  public int getItemCount() {
    return mDataList == null ? 0 : mDataList.size();
  }

  /**
   * Clicks are routed through the tag set in bind, not through the adapter position.
   */
  private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    ViewHolderClicksListener mListener;
    TextView commentReply;

    public ViewHolder(View itemView, ViewHolderClicksListener viewHolderClicksListener) {
      super(itemView);
      commentReply = (TextView) itemView.findViewById(R.id.commentreply);
      this.mListener = viewHolderClicksListener;
      commentReply.setOnClickListener(this);
    }

    public void bind(FeedCommentReplyModel item) {
      commentReply.setTag(item);
    }

    @Override
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.commentreply: {
          mListener.onItemClick(v,(FeedCommentReplyModel) commentReply.getTag());
          break;
        }
      }

    }
  }

  private interface ViewHolderClicksListener {
    void onItemClick(View view, FeedCommentReplyModel item);
  }

  public void setReplyClick(ReplyClick mReplyClick) {
    this.mReplyClick = mReplyClick;
  }

  public interface ReplyClick {

    void onReplyClick(View view, FeedCommentReplyModel item);

  }
}
