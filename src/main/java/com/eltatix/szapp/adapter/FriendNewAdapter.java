/*
 * Lists SocialMember entries with avatar and nickname, and forwards three gestures to a listener:
 * a tap, a long press and the row's button. The long press and the button also pass the row's
 * current adapter position. The host can then drop a handled row through removeData or
 * removeMember, which notify a single removal so the list animates instead of fully redrawing.
 */
package com.eltatix.szapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltatix.szapp.R;
import com.eltatix.szapp.model.SocialMember;
import com.eltatix.szapp.util.ImageUtil;
import com.eltatix.szapp.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class FriendNewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private List<SocialMember> memberList = new ArrayList<>();
    public FriendNewAdapter(Context context) {
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(context);
    }
    public void clean(){
        memberList.clear();
        notifyDataSetChanged();
    }
    /**
     * Appends after the current last row and announces only the added range. Empty input sends
     * nothing.
     */
    public void addAll(List<SocialMember> data){
        int lastIndex = memberList.size();
        if(memberList.addAll(data)){
            notifyItemRangeInserted(lastIndex,data.size());
        }
    }
    /**
     * The position must be in range, or the list removal throws before any notification is sent.
     */
    public void removeData(int position){
        memberList.remove(position);
        notifyItemRemoved(position);
    }
    /**
     * Removes the row of the member whose id or mobile phone is target, if it is still shown.
     */
    public void removeMember(String target){
        for (int i = 0; i < memberList.size(); i++) {
            SocialMember member = memberList.get(i);
            // The numeric id is compared as its decimal string, so target "42" matches id 42. Only
            // the first match is removed, and a null target throws.
            if (target.equals("" + member.getId()) || target.equals(member.getMobilePhone())) {
                removeData(i);
                return;
            }
        }
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mLayoutInflater.inflate(R.layout.letter_new_contacts_item, parent, false));
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        final SocialMember member = memberList.get(position);
        // Blank avatar URLs use the bundled default face, otherwise the image is loaded into the
        // view.
        if(StringUtils.isBlank(member.getHeadImageUrl())){
            viewHolder.iv_face.setImageResource(R.drawable.contacts_default_face);
        }else{
            ImageUtil.loadImage(mContext,member.getHeadImageUrl(),viewHolder.iv_face);
        }
        viewHolder.tv_name.setText(member.getNickname());
        // All three handlers are attached only when a listener exists at bind time. A listener set
        // later affects only rows bound after that.
        if (onRecyclerViewListener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //跳转详情
                    onRecyclerViewListener.onItemClick(member);
                }
            });
            // Reads the position when the press happens, not the bound one, because earlier
            // removals shift rows after binding. It can be -1 while the row is being removed.
            viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    //选择，删除
                    onRecyclerViewListener.onItemLongClick(member,viewHolder.getAdapterPosition());
                    // Returning true consumes the long press, so the ordinary click
                    // callback does not fire when the finger lifts.
                    return true;
                }
            });
            // The button reports through onBtnClick, separately from taps on the row body.
            viewHolder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //通过
                    onRecyclerViewListener.onBtnClick(member,viewHolder.getAdapterPosition());
                }
            });
        }
    }
    @Override
    public int getItemCount() {
        // Row count, 0 for an empty list.
        return memberList==null||memberList.isEmpty() ? 0 : memberList.size();
    }
    private OnRecyclerViewListener onRecyclerViewListener;
    public void setOnRecyclerViewListener(OnRecyclerViewListener onRecyclerViewListener) {
        this.onRecyclerViewListener = onRecyclerViewListener;
    }

    public interface OnRecyclerViewListener{
        void onItemClick(SocialMember member);
        void onItemLongClick(SocialMember member,int position);
        void onBtnClick(SocialMember member,int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_face;
        private TextView tv_name, tv_remark, tv_flag;
        private Button button;
        public ViewHolder(View itemView) {
            super(itemView);
            iv_face = (ImageView) itemView.findViewById(R.id.letter_new_contacts_face);
            tv_name = (TextView) itemView.findViewById(R.id.letter_new_contacts_name);
            tv_remark = (TextView) itemView.findViewById(R.id.letter_new_contacts_remark);
            tv_flag = (TextView) itemView.findViewById(R.id.letter_new_contacts_flag);
            button = (Button) itemView.findViewById(R.id.letter_new_contacts_btn);
        }
    }

}
