/*
 * Shows a letter-grouped friend list in a RecyclerView, where each SocialMember row takes one of
 * three looks chosen by its flag. Callers fill the adapter through addAll or updateAll.
 * onBindViewHolder then picks the look for each row and reads the pending-friend badge count from
 * shared preferences. For friend rows it asks getSectionForPosition and getPositionForSection
 * whether the row opens a letter group and whether the next row does. Row taps reach the listener
 * only if setOnRecyclerViewListener was called before the rows were bound.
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
import com.eltatix.szapp.model.SocialMember;
import com.eltatix.szapp.util.ImageUtil;
import com.eltatix.szapp.util.SharedPrefsUtil;
import com.eltatix.szapp.util.StringUtils;
import com.eltatix.szapp.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public class FriendListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context mContext;
    private LayoutInflater mLayoutInflater;

    /**
     * Rows in display order. The section lookups scan this list from the top, so its order decides
     * which row of each letter carries the header.
     */
    private List<SocialMember> socialMemberList = new ArrayList<SocialMember>();

    public FriendListAdapter(Context context) {
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(context);
    }
    /**
     * The old size is where the new rows start, so only that range is announced. For example, 3
     * rows plus 2 new ones gives notifyItemRangeInserted(3, 2). An empty list changes nothing and
     * sends no notification.
     */
    public void addAll(List<SocialMember> data){
        int lastIndex = socialMemberList.size();
        if(socialMemberList.addAll(data)){
            notifyItemRangeInserted(lastIndex,data.size());
        }
    }
    /**
     * Replaces all rows: a full data-set change after clearing, then an insertion of the new rows
     * starting at 0.
     */
    public void updateAll(List<SocialMember> data){
        clean();
        addAll(data);
    }
    public void clean(){
        socialMemberList.clear();
        notifyDataSetChanged();
    }
    /**
     * Null until set; while null, bound rows get no click handler.
     */
    private OnRecyclerViewListener onRecyclerViewListener;
    public void setOnRecyclerViewListener(OnRecyclerViewListener onRecyclerViewListener) {
        this.onRecyclerViewListener = onRecyclerViewListener;
    }

    public interface OnRecyclerViewListener{
        void onItemClick(SocialMember member);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mLayoutInflater.inflate(R.layout.letter_contacts_view_item,parent,false));
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        final SocialMember member = socialMemberList.get(position);
        // Switching on a String throws if the flag is null. Any flag other than these three skips
        // the per-kind setup, and only the badge reset, the name, the last-row lines and the click
        // handler are applied.
        viewHolder.tvCount.setVisibility(View.GONE);
        switch (member.getFlag()){
            case "new":
                viewHolder.ivFace.setImageResource(R.drawable.newfriend_icon);
                // Unread count kept under the "countNewFriend" preference, defaulting to 0 when
                // absent. The badge was hidden above, so zero or negative counts leave it hidden.
                int tmpNum = SharedPrefsUtil.getIntValue(mContext,"countNewFriend",0);
                if(tmpNum > 0){
                    viewHolder.tvCount.setVisibility(View.VISIBLE);
                    // Caps the badge text: a count of 150 shows "99", a count of 5 shows "5".
                    if (tmpNum >= 99) {
                        viewHolder.tvCount.setText("99");
                    } else {
                        viewHolder.tvCount.setText(Integer.toString(tmpNum));
                    }
                }
                // Both fixed kinds show the catalog header with blank text and hide the divider
                // and follow icon.
                viewHolder.vLetter.setVisibility(View.VISIBLE);
                viewHolder.tvLetter.setText("");
                viewHolder.vLine.setVisibility(View.GONE);
                viewHolder.ivFriendConcern.setVisibility(View.GONE);
                break;
            case "official":
                viewHolder.ivFace.setImageResource(R.drawable.official_icon);
                viewHolder.vLetter.setVisibility(View.VISIBLE);
                viewHolder.tvLetter.setText("");
                viewHolder.vLine.setVisibility(View.GONE);
                viewHolder.ivFriendConcern.setVisibility(View.GONE);
                break;
            case "friend":
                // Blank or missing avatar URLs fall back to the bundled default face.
                if(StringUtils.isBlank(member.getHeadImageUrl())){
                    viewHolder.ivFace.setImageResource(R.drawable.contacts_default_face);
                }else{
                    ImageUtil.loadImage(mContext,member.getHeadImageUrl(),viewHolder.ivFace);
                }
                // The section is the char code of the row's first letter. For rows with letters A,
                // A, B at positions 2, 3, 4, position 2 gets section 65, and since the first A is
                // at 2 it shows header "A". Position 3 finds the same first position 2, so its
                // header is hidden.
                int section = getSectionForPosition(position);
                int next = position + 1;
                boolean nextPosition = next < getItemCount() ? true : false;
                if(position == getPositionForSection(section)) {
                    viewHolder.vLetter.setVisibility(View.VISIBLE);
                    viewHolder.tvLetter.setText(member.getLetter());
                }else{
                    viewHolder.vLetter.setVisibility(View.GONE);
                }
                // Hides the divider when the next row starts a new letter group. In the A, A, B
                // example, position 3 hides its divider because B first appears at 4, while
                // position 2 keeps its divider because the first A is at 2, not 3.
                if(nextPosition && next == getPositionForSection(getSectionForPosition(next))){
                    viewHolder.vLine.setVisibility(View.GONE);
                }else{
                    viewHolder.vLine.setVisibility(View.VISIBLE);
                }
                // One icon marks a mutual follow and the other a one-way follow. Both are visible
                // for every friend row.
                if(member.getAttendedMe()) {
                    viewHolder.ivFriendConcern.setImageResource(R.drawable.concern_mutual_icon);
                }else{
                    viewHolder.ivFriendConcern.setImageResource(R.drawable.concern_done_icon);
                }
                viewHolder.ivFriendConcern.setVisibility(View.VISIBLE);
                break;
        }
        viewHolder.tvName.setText(member.getNickname());
        // Runs after the per-kind setup so the last row always loses its divider and shows the end
        // line, whatever its flag. All other rows hide the end line.
        if(position+1 == getItemCount()){
            viewHolder.vLine.setVisibility(View.GONE);
            viewHolder.vEndLine.setVisibility(View.VISIBLE);
        }else{
            viewHolder.vEndLine.setVisibility(View.GONE);
        }
        if (onRecyclerViewListener != null) {
            // Set on every bind so a recycled view reports the member it now shows.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRecyclerViewListener.onItemClick(member);
                }
            });
        }
    }
    @Override
    public int getItemCount() {
        // Row count, 0 for an empty list.
        return (socialMemberList==null || socialMemberList.isEmpty()) ? 0 : socialMemberList.size();
    }
    /**
     * Returns the raw first char of the member's letter, not upper-cased. A null or empty letter
     * throws, so rows that reach this through the friend branch need a non-empty letter.
     */
    public int getSectionForPosition(int position) {
        return socialMemberList.get(position).getLetter().charAt(0);
    }

    /**
     * Linear scan for the first row whose upper-cased initial equals section. Rows with blank
     * letters, such as the fixed kinds may have, are skipped. Returns -1 when nothing matches,
     * which no valid position equals, so the header is hidden.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getItemCount(); i++) {
            SocialMember model = socialMemberList.get(i);
            if (!StringUtils.isBlank(model.getLetter())) {
                String sortStr = model.getLetter();
                char firstChar = sortStr.toUpperCase().charAt(0);
                if (firstChar == section) {
                    return i;
                }
            }
        }
        return -1;
    }


    /**
     * Looks up the row's child views once per inflated layout so binding does no view searches.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvLetter, tvName, tvCount;
        private RoundImageView ivFace;
        private ImageView ivFriendConcern;
        private View vLetter, vLine, vEndLine;

        public ViewHolder(View itemView) {
            super(itemView);
            tvLetter = (TextView) itemView.findViewById(R.id.letter_contacts_catalog);
            tvName = (TextView) itemView.findViewById(R.id.letter_contacts_item_name);
            ivFace = (RoundImageView) itemView.findViewById(R.id.letter_contacts_item_face);
            ivFriendConcern = (ImageView) itemView.findViewById(R.id.iv_friend_concern);
            tvCount = (TextView) itemView.findViewById(R.id.letter_contacts_item_count);
            vLetter = itemView.findViewById(R.id.letter_contacts_item_catalog);
            vLine = itemView.findViewById(R.id.letter_contacts_line);
            vEndLine = itemView.findViewById(R.id.v_end_line);
        }
    }

}
