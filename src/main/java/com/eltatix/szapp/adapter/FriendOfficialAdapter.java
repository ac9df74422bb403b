/*
 * Renders FeedModel posts as rows showing text, an approval count, an optional picture and the
 * approved state. addAll and clean manage the list, and onBindViewHolder fills each row and wires
 * its handlers. Three click targets go to the listener: the row body, the share icon and the
 * approve checkbox. Each passes the model itself, not a position.
 */
package com.eltatix.szapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltatix.szapp.R;
import com.eltatix.szapp.model.FeedModel;
import com.eltatix.szapp.util.ImageUtil;
import com.eltatix.szapp.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class FriendOfficialAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private List<FeedModel> feedModelList = new ArrayList<>();
    public FriendOfficialAdapter(Context context) {
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(context);
    }
    public void clean(){
        feedModelList.clear();
        notifyDataSetChanged();
    }
    /**
     * Appends and announces only the newly added range. Empty input causes no notification.
     */
    public void addAll(List<FeedModel> data){
        int lastIndex = feedModelList.size();
        if(feedModelList.addAll(data)){
            notifyItemRangeInserted(lastIndex,data.size());
        }
    }

    private OnRecyclerViewListener onRecyclerViewListener;
    public void setOnRecyclerViewListener(OnRecyclerViewListener onRecyclerViewListener) {
        this.onRecyclerViewListener = onRecyclerViewListener;
    }

    public interface OnRecyclerViewListener{
        void onItemClick(FeedModel feedModel);
        void onShareClick(FeedModel feedModel);
        void onApproveClick(FeedModel feedModel);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mLayoutInflater.inflate(R.layout.friend_official_item_view,parent,false));
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        final FeedModel model = feedModelList.get(position);
        viewHolder.tvContent.setText(model.getContent());
        // The approval count is written as the checkbox label text, e.g. 12 becomes "12".
        viewHolder.cbApprove.setText(""+model.getApprovals());
        // Visibility is set on both branches because recycled views may carry a picture from an
        // earlier post.
        if(model.getImageUrls() != null && model.getImageUrls().length > 0 ){
            viewHolder.ivShareImage.setVisibility(View.VISIBLE);
            initImageListView(model.getImageUrls(),viewHolder.ivShareImage);
        }else{
            viewHolder.ivShareImage.setVisibility(View.GONE);
        }
        // The checked state follows the model on every bind, so a recycled box never keeps another
        // post's state.
        if(model.isApproved()) {
            viewHolder.cbApprove.setChecked(true);
        }else{
            viewHolder.cbApprove.setChecked(false);
        }

        if (onRecyclerViewListener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRecyclerViewListener.onItemClick(model);
                }
            });
            viewHolder.ivShareOpera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRecyclerViewListener.onShareClick(model);
                }
            });
            // A click also toggles the checkbox on its own. Nothing here updates the model, so
            // after a rebind the box shows model.isApproved() again.
            viewHolder.cbApprove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRecyclerViewListener.onApproveClick(model);
                }
            });
        }

    }
    @Override
    public int getItemCount() {
        // Unlike the other lists, this has no empty-list guard; size() already returns 0 for an
        // empty list.
        return feedModelList.size();
    }

    /**
     * Sizes the picture to its content within a screen-width bound, then loads it.
     */
    private void initImageListView(String[] imageUrls,ImageView imageView) {
        // The cast requires the image's parent to be a RelativeLayout. Any other parent type
        // throws here.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        imageView.setAdjustViewBounds(true);
        // Width and height are both capped at the screen width. With adjustViewBounds on, a tall
        // picture is scaled down until its height fits that cap, keeping its aspect ratio.
        imageView.setMaxHeight(Utils.getScreenWidth(mContext));
        imageView.setMaxWidth(Utils.getScreenWidth(mContext));
        imageView.setLayoutParams(params);

        // Only the first URL is shown, even when the post lists several.
        ImageUtil.loadImage(mContext,imageUrls[0],imageView);
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvContent;
        private ImageView ivShareImage,ivShareOpera;
        private CheckBox cbApprove;
        public ViewHolder(View itemView) {
            super(itemView);
            tvContent = (TextView) itemView.findViewById(R.id.tv_share_content);
            ivShareImage = (ImageView) itemView.findViewById(R.id.iv_share_image);
            ivShareOpera = (ImageView) itemView.findViewById(R.id.iv_share_opera);
            cbApprove = (CheckBox) itemView.findViewById(R.id.cb_approve);
        }
    }
}
