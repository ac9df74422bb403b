/*
 * Feeds comments to a RecyclerView, each row showing the author, a relative time, the text and a
 * nested RecyclerView of replies driven by its own FeedCommentReplyAdapter. Row and reply clicks
 * go out through OnItemClickLitener together with that row's reply adapter, so the listener can
 * update the replies shown in place. Tapping the avatar or name opens the author's profile through
 * a listener fixed in onCreateViewHolder. The comment list is private and changes only through
 * addAll, addItem, delItem, clear and addItemReplies, each but the last sending the matching
 * change notice.
 */
package com.eltatix.szapp.adapter;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltatix.szapp.R;
import com.eltatix.szapp.model.FeedCommentModel;
import com.eltatix.szapp.model.FeedCommentReplyModel;
import com.eltatix.szapp.service.CcmallClient;
import com.eltatix.szapp.service.FeedService;
import com.eltatix.szapp.ui.social.FriendInfoActivity_;
import com.eltatix.szapp.ui.social.FullyLinearLayoutManager;
import com.eltatix.szapp.util.ImageUtil;
import com.eltatix.szapp.util.StringUtils;
import com.eltatix.szapp.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public class FeedAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private List<FeedCommentModel> mDataList = new ArrayList<>();
    private FeedService feedService;

    private OnItemClickLitener mOnItemClickLitener;

    public interface OnItemClickLitener {

        /**
         * Receives the row position read at click time and that row's reply adapter.
         */
        void onItemClick(View view, int position, FeedCommentReplyAdapter feedCommentReplyAdapter);

        /**
         * Receives the tapped reply, the position captured when the row was bound, and the row's
         * reply adapter.
         */
        void onReplyClick(View view, FeedCommentReplyModel feedCommentReplyModel, int position, FeedCommentReplyAdapter feedCommentReplyAdapter);

    }

    public FeedAdapter(Context context) {
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(context);
        feedService = CcmallClient.createService(FeedService.class);
    }

    public void addAll(List<FeedCommentModel> list) {
        if (list != null) {
            // The start index is taken before adding, so with 3 items and 2 new ones the notice
            // covers positions 3 and 4.
            int lastIndex = this.mDataList.size();
            // Elements are copied into this adapter's own list; an empty list makes addAll return
            // false, so no notice is sent.
            if (this.mDataList.addAll(list)) {
                notifyItemRangeInserted(lastIndex, list.size());
            }
        }
    }

    public void addItem(FeedCommentModel item) {
        if (item != null) {
            // The new item goes to the end, so its position is the new size minus one.
            if (this.mDataList.add(item)) {
                notifyItemInserted(mDataList.size() - 1);
            }
        }
    }

    public FeedCommentModel getItem(int position) {
        return mDataList !=null ? mDataList.get(position):null;
    }

    /**
     * Announces only this row's removal, so later rows shift up without a full rebind.
     */
    public void delItem(int position){
        if (this.mDataList!=null && !this.mDataList.isEmpty()){
            this.mDataList.remove(position);
        }
        notifyItemRemoved(position);
    }

    public void addItemReplies(int position,FeedCommentReplyModel feedCommentReplyModel){
        if (this.mDataList.get(position)!=null){
            Log.e("addItemReplies","添加回复");
            // Only the model's reply list grows and no notice is sent, so the row shows the new
            // reply only once its reply adapter is updated or the row is bound again.
            this.mDataList.get(position).getReplies().add(feedCommentReplyModel);
        }
    }

    /**
     * 清空数据
     */
    public void clear() {
        if (this.mDataList != null && !this.mDataList.isEmpty()) {
            this.mDataList.clear();
        }
        // Full refresh because every row goes away at once.
        this.notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent and attachToRoot false gives the row the RecyclerView's layout
        // params while leaving the attaching to the RecyclerView.
        return new ViewHolder(mLayoutInflater.inflate(R.layout.feed_commen_item,
                parent, false), new ViewHolderClicksListener() {
            @Override
            public void onMemberClick(FeedCommentModel item) {
                // 点击头像或昵称，进入好友资料页面
                FriendInfoActivity_.intent(mContext).memberIdOrMobilePhone(String.valueOf(item.getMember().getId())).start();
            }
        });
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final FeedCommentModel item = this.mDataList.get(position);
        final ViewHolder viewHolder = ((ViewHolder) holder);
        // Stores the item as the avatar's tag so the holder's click handler knows which comment it
        // shows after recycling.
        viewHolder.binItem(item);
        // A new reply adapter is made on every bind, so reply rows never carry over from the
        // comment this holder showed before.
        final FeedCommentReplyAdapter feedCommentReplyAdapter = new FeedCommentReplyAdapter(this.mContext);
        viewHolder.commentreplyLayout.setAdapter(feedCommentReplyAdapter);
        viewHolder.commentreplyLayout.setLayoutManager(new FullyLinearLayoutManager(this.mContext));
        viewHolder.commentreplyLayout.setItemAnimator(new DefaultItemAnimator());
        feedCommentReplyAdapter.addAll(item.getReplies());
        feedCommentReplyAdapter.setReplyClick(new FeedCommentReplyAdapter.ReplyClick() {
            @Override
            public void onReplyClick(View view, FeedCommentReplyModel feedCommentReplyModel) {
                // Uses the position captured at bind time, unlike the row click below.
                mOnItemClickLitener.onReplyClick(view,feedCommentReplyModel,position,feedCommentReplyAdapter);
            }
        });
        // Only a null URL falls back to the default face; any other value is handed to ImageUtil.
        if (item.getMember().getHeadImageUrl() == null) {
            viewHolder.memberFace.setImageResource(R.drawable.contacts_default_face);
        } else {
            ImageUtil.loadImage(this.mContext, item.getMember().getHeadImageUrl(), viewHolder.memberFace);
        }
        viewHolder.memberName.setText(item.getMember().getNickname());
        viewHolder.date.setText(StringUtils.friendly_time(StringUtils.toDate(item.getCreateTime())));
        viewHolder.content.setText(item.getContent());
        // The row click is wired only if a listener was set before this row was bound.
        if (mOnItemClickLitener != null) {
            viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at click time, so it stays current when rows above were inserted or
                    // removed without rebinding this one.
                    int pos = holder.getLayoutPosition();
                    mOnItemClickLitener.onItemClick(viewHolder.rootView, pos, feedCommentReplyAdapter);
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return this.mDataList == null ? 0 : this.mDataList.size();
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

  private interface ViewHolderClicksListener {
      void onMemberClick(FeedCommentModel item);
  }

      public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ViewHolderClicksListener mListener;
        RoundImageView memberFace;
        TextView memberName;
        TextView date;
        TextView content;
        RecyclerView commentreplyLayout;
        LinearLayout rootView;

        public ViewHolder(View itemView, ViewHolderClicksListener viewHolderClicksListener) {
            super(itemView);
            this.mListener = viewHolderClicksListener;
            memberFace = (RoundImageView) itemView.findViewById(R.id.member_face);
            memberName = (TextView) itemView.findViewById(R.id.member_name);
            date = (TextView) itemView.findViewById(R.id.time);
            content = (TextView) itemView.findViewById(R.id.content);
            commentreplyLayout = (RecyclerView) itemView.findViewById(R.id.commentreply_layout);
            rootView = (LinearLayout)itemView.findViewById(R.id.root_view);
            this.memberFace.setOnClickListener(this);
            this.memberName.setOnClickListener(this);
        }

        void binItem(FeedCommentModel item) {
            this.memberFace.setTag(item);
        }

        @Override public void onClick(View v) {
            // The face and the name share this handler, and both take the comment from the face's
            // tag set in binItem.
            this.mListener.onMemberClick((FeedCommentModel) this.memberFace.getTag());

        }
    }

}
