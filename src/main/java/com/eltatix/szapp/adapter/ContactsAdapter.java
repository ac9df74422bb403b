/*
 * Binds a list of Friend entries to contact rows for a ListView, caching a ViewHolder in each
 * row's tag so recycled rows skip view lookups. The friend's flag picks one of three drawing
 * branches: a "new" entry with a pending-count badge, "channel" entries, and ordinary contacts
 * grouped under letter headers. Header and divider visibility come from getSectionForPosition and
 * getPositionForSection, which scan the current list, so entries with the same letter must sit
 * next to each other. A search string stored with setSearchTxt highlights each case-insensitive
 * match in the nickname the next time rows are drawn.
 */
package com.eltatix.szapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eltatix.szapp.R;
import com.eltatix.szapp.model.Friend;
import com.eltatix.szapp.util.ImageUtil;
import com.eltatix.szapp.util.SharedPrefsUtil;
import com.eltatix.szapp.view.RoundImageView;

import java.util.List;

public class ContactsAdapter extends BaseAdapter {

	private Context mContext;
	private List<Friend> list = null;
	/**
	 * Position of the channel row whose divider getView hides.
	 */
	private int officalFriendCount = 0;
	private String searchTxt = "";

	public ContactsAdapter(Context mContext, List<Friend> list,
			int officalFriendCount) {
		this.mContext = mContext;
		// The adapter keeps the caller's list itself, not a copy, so clear and remove also change
		// that list.
		this.list = list;
		this.officalFriendCount = officalFriendCount;
	}

	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 */
	public void updateListView(List<Friend> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void clear() {
		list.clear();
		notifyDataSetChanged();
	}

	public void remove(Friend model) {
		list.remove(model);
		notifyDataSetChanged();
	}

	public int getIndex(Friend model) {
		return list.indexOf(model);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.letter_contacts_view_item, null);
			viewHolder.vLetter = convertView
					.findViewById(R.id.letter_contacts_item_catalog);
			viewHolder.vLine = convertView
					.findViewById(R.id.letter_contacts_line);
			viewHolder.tvLetter = (TextView) convertView
					.findViewById(R.id.letter_contacts_catalog);
			viewHolder.tvName = (TextView) convertView
					.findViewById(R.id.letter_contacts_item_name);
			viewHolder.ivFace = (RoundImageView) convertView
					.findViewById(R.id.letter_contacts_item_face);
			viewHolder.tvCount = (TextView) convertView
					.findViewById(R.id.letter_contacts_item_count);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Friend friend = this.list.get(position);

		// Reset before the branches because a recycled row may still show the badge from an
		// earlier "new" row.
		viewHolder.tvCount.setVisibility(View.GONE);
		if (friend.getFlag().equals("new")) {

			viewHolder.ivFace.setImageResource(R.drawable.newfriend_icon);

			// The count comes from shared preferences, not from the Friend; 99 or more is capped,
			// so 150 shows "99" while 5 shows "5".
			int tmpNum = SharedPrefsUtil.getIntValue(mContext,
					"countNewFriend", 0);
			if (tmpNum > 0) {
				viewHolder.tvCount.setVisibility(View.VISIBLE);
				if (tmpNum >= 99) {
					viewHolder.tvCount.setText("99");
				} else {
					viewHolder.tvCount.setText(Integer.toString(tmpNum));
				}
			}
			viewHolder.vLetter.setVisibility(View.GONE);
		} else if (friend.getFlag().equals("channel")) {
			if (TextUtils.isEmpty(friend.getHeadImageUrl())) {
				viewHolder.ivFace.setImageResource(R.drawable.contacts_channel);
			} else {
				ImageUtil.loadImage(mContext, friend.getHeadImageUrl(),
						viewHolder.ivFace);
			}

			// Only the channel row at index officalFriendCount loses its divider; the other
			// channel rows show one.
			if (position == officalFriendCount) {
				viewHolder.vLine.setVisibility(View.GONE);
			} else {
				viewHolder.vLine.setVisibility(View.VISIBLE);
			}

			viewHolder.vLetter.setVisibility(View.GONE);
		} else {

			if (TextUtils.isEmpty(friend.getHeadImageUrl())) {
				viewHolder.ivFace.setImageResource(R.drawable.contacts_default_face);
			} else {
				ImageUtil.loadImage(mContext, friend.getHeadImageUrl(),
						viewHolder.ivFace);
			}
			// A header letter is shown only on the first row of its section: for letters
			// "A","A","B", position 0 finds the first 'A' at 0 and shows the header, while
			// position 1 also finds 0 and hides it.
			int section = getSectionForPosition(position);
			boolean hasNextItem = (position + 1) < getCount();
			if (position == getPositionForSection(section)) {
				viewHolder.vLetter.setVisibility(View.VISIBLE);
				viewHolder.tvLetter.setText(friend.getLetter());
			} else {
				viewHolder.vLetter.setVisibility(View.GONE);
			}

			// The divider is hidden when the next row starts a new section, so in the same example
			// position 1 loses its line because position 2 is the first 'B'.
			viewHolder.vLine.setVisibility(View.VISIBLE);
			if (hasNextItem) {
				int nextSection = position + 1;
				if (nextSection == getPositionForSection(getSectionForPosition(nextSection))) {
					viewHolder.vLine.setVisibility(View.GONE);
				}
			}

		}

		SpannableString ss = new SpannableString(friend.getNickname());
		if (!TextUtils.isEmpty(searchTxt)) {
			int sEnd;
			// Matching ignores case and resumes after each match: for nickname "AnnaAnn" and
			// search "an", spans cover 0–2 and 4–6, then indexOf returns -1 and the loop stops.
			for (int index = 0; index < friend.getNickname().length(); index = sEnd) {
				int sStart = friend.getNickname().toLowerCase()
						.indexOf(searchTxt.toLowerCase(), index);
				if (sStart == -1)
					break;
				sEnd = sStart + searchTxt.length();
				ss.setSpan(new BackgroundColorSpan(Color.rgb(255, 180, 4)),
						sStart, sEnd,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			viewHolder.tvName.setText(ss);
		} else {
			viewHolder.tvName.setText(friend.getNickname());
		}

		// 如果是最后一位，分割线隐藏
		if (position + 1 == getCount()) {
			viewHolder.vLine.setVisibility(View.GONE);
		}

		return convertView;
	}

	static final class ViewHolder {
		View vLetter;
		View vLine;
		TextView tvLetter;
		TextView tvName;
		TextView tvCount;
		RoundImageView ivFace;
	}

	/**
	 * 根据ListView的当前位置获取分类的首字母的Char ascii值
	 */
	public int getSectionForPosition(int position) {
		// Returns the char code of the first letter exactly as stored; getPositionForSection
		// compares against upper-cased letters, so headers line up only when stored letters are
		// upper case.
		return list.get(position).getLetter().charAt(0);
	}

	/**
	 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
	 */
	public int getPositionForSection(int section) {
		// Linear scan from the top, so each header check walks the list; entries with an empty
		// letter are skipped and -1 means no entry starts with that letter.
		for (int i = 0; i < getCount(); i++) {
			Friend model = list.get(i);
			if (!TextUtils.isEmpty(model.getLetter())) {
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
	 * 提取英文的首字母，非英文字母用#代替。
	 */
	private String getAlpha(String str) {
		String sortStr = str.trim().substring(0, 1).toUpperCase();
		// 正则表达式，判断首字母是否是英文字母
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else {
			return "#";
		}

	}

	public String getSearchTxt() {
		return searchTxt;
	}

	/**
	 * Only stores the text; the highlighting appears once the list is redrawn, for example after
	 * notifyDataSetChanged.
	 */
	public void setSearchTxt(String searchTxt) {
		this.searchTxt = searchTxt;
	}

}
