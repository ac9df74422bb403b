/*
 * Shows phone contacts, each with a caption whose text and colour depend on how the contact's flag
 * compares to the ContactsType values. Taps on the row body go to onItemClick, and taps on the
 * caption go to onBtnClick. The listener must be set before binding for either to fire.
 */
package com.eltatix.szapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltatix.szapp.R;
import com.eltatix.szapp.enums.ContactsType;
import com.eltatix.szapp.model.Contacts;

import java.util.ArrayList;
import java.util.List;

public class FriendPhoneAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private List<Contacts> contactsList = new ArrayList<>();
    public FriendPhoneAdapter(Context context) {
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(context);
    }
    public void clean(){
        contactsList.clear();
        notifyDataSetChanged();
    }
    public void addAll(List<Contacts> data){
        int lastIndex = contactsList.size();
        if(contactsList.addAll(data)){
            notifyItemRangeInserted(lastIndex,data.size());
        }
    }
    private OnRecyclerViewListener onRecyclerViewListener;
    public void setOnRecyclerViewListener(OnRecyclerViewListener onRecyclerViewListener) {
        this.onRecyclerViewListener = onRecyclerViewListener;
    }

    public interface OnRecyclerViewListener{
        void onItemClick(Contacts contacts);
        void onBtnClick(Contacts contacts);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mLayoutInflater.inflate(R.layout.letter_contacts_phone_item,parent,false));
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        final Contacts contacts = contactsList.get(position);
        // The extra icon is hidden first and shown again only for the ADD kind, so recycled rows
        // do not keep it.
        viewHolder.icon.setVisibility(View.GONE);
        // A null flag throws at this comparison. A flag matching none of the three types leaves
        // the caption untouched.
        if(contacts.getFlag().equals(ContactsType.ADD.getType())){
            viewHolder.caption.setText("关注");
            viewHolder.caption.setTextColor(mContext.getResources().getColor(R.color.font_orange_color));
            viewHolder.icon.setVisibility(View.VISIBLE);
        }else if(contacts.getFlag().equals(ContactsType.INVITE.getType())){
            viewHolder.caption.setText("邀请");
            viewHolder.caption.setTextColor(mContext.getResources().getColor(R.color.font_blue_color));
        }else if(contacts.getFlag().equals(ContactsType.FRIENDS.getType())){
            viewHolder.caption.setText("已关注");
            viewHolder.caption.setTextColor(mContext.getResources().getColor(R.color.font_black_color));
        }
        // The name is set for every contact, whatever the flag.
        viewHolder.name.setText(contacts.getName());
        // Handlers are bound per row so each reports the contact it currently shows.
        if (onRecyclerViewListener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRecyclerViewListener.onItemClick(contacts);
                }
            });
            // The caption acts as the row's action button, separate from the row tap.
            viewHolder.caption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRecyclerViewListener.onBtnClick(contacts);
                }
            });
        }
    }
    @Override
    public int getItemCount() {
        // Row count, 0 for an empty list.
        return (contactsList==null || contactsList.isEmpty()) ? 0 : contactsList.size();
    }
    /**
     * Holds the name, caption and icon views found once when the row layout is inflated.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView name, caption;
        ImageView icon;
        public ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.letter_contacts_phone_name);
            caption = (TextView) itemView.findViewById(R.id.letter_contacts_phone_caption);
            icon = (ImageView) itemView.findViewById(R.id.letter_contacts_phone_icon);
        }
    }
}
