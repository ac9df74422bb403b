/*
 * Binds CourseArticleModel items to a ListView where the first row can use a large featured layout
 * and the rest a compact one, both held in every row and switched by visibility. getView writes
 * the current position, item and holder into fields and then calls setFirstView or setOthersView,
 * which read those fields, so the two helpers are only valid right after getView sets them.
 * Calling setAdapterType with FAT turns off the featured first row, so every row uses the compact
 * layout.
 */
package com.eltatix.szapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltatix.szapp.R;
import com.eltatix.szapp.model.CourseArticleModel;
import com.eltatix.szapp.util.ImageUtil;
import com.eltatix.szapp.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class CourseArticleAdapter extends BaseAdapter {
	/**
	 * Adapter type that disables the featured first row; the default type 0 keeps it.
	 */
	private static final int FAT = 1;
	private List<CourseArticleModel> list = new ArrayList<CourseArticleModel>();
	private LayoutInflater mInflater;
	private Context context;
	CourseArticleModel courseArticleModel;
	/**
	 * Shared state written by getView and read by the two set methods, which take no parameters.
	 */
	int otherposition;
	ViewHolder viewHolder;
	private int adapterType;

	public CourseArticleAdapter(Context context, List<CourseArticleModel> list) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		// Replaces the empty initial list with the caller's list itself, so addAll, remove and
		// clear change the caller's list too.
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list gives an empty view instead of failing.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void remove(CourseArticleModel model) {
		list.remove(model);
		notifyDataSetChanged();
	}

	public void clear() {
		list.clear();
		notifyDataSetChanged();
	}

	public List<CourseArticleModel> getList() {
		return list;
	}

	public void addAll(List<CourseArticleModel> list) {
		this.list.addAll(list);
		notifyDataSetChanged();
	}

	public void setAdapterType(int type) {
		this.adapterType = type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 每行显示的模板
		otherposition = position;
		if (convertView == null) {
			// Each row holds both layouts, so a recycled row can switch between featured and
			// compact by visibility alone.
			convertView = mInflater.inflate(R.layout.course_article_item, null);

			viewHolder = new ViewHolder();
			// 获取控件对象
			viewHolder.iv_image_first = (ImageView) convertView.findViewById(R.id.course_article_image_first);
			viewHolder.tv_title_first = (TextView) convertView.findViewById(R.id.course_article_item_title_first);
			viewHolder.tv_effectiveDate_first = (TextView) convertView.findViewById(R.id.course_article_item_effectiveDate_first);
			viewHolder.tv_authorName_first = (TextView) convertView.findViewById(R.id.course_article_authorName_first);
			viewHolder.tv_content = (TextView) convertView.findViewById(R.id.course_article_content);
			viewHolder.rl_item_first = (RelativeLayout) convertView.findViewById(R.id.course_article_item_first);
			viewHolder.interval_first = convertView.findViewById(R.id.interval_first);
			viewHolder.interval_fat = convertView.findViewById(R.id.interval_fat);
			viewHolder.interval = convertView.findViewById(R.id.interval);

			viewHolder.course_article_item = (RelativeLayout) convertView.findViewById(R.id.course_article_item);
			viewHolder.iv_image = (ImageView) convertView.findViewById(R.id.course_article_image);
			viewHolder.tv_title = (TextView) convertView.findViewById(R.id.course_article_item_title);
			viewHolder.tv_time = (TextView) convertView.findViewById(R.id.course_article_effectiveDate);
			viewHolder.tv_readNum = (TextView) convertView.findViewById(R.id.course_article_readNum);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// 把数据绑定在对象上
		courseArticleModel = (CourseArticleModel) getItem(position);
		// The featured layout is used only for position 0, and only when the type is not FAT.
		if (position == 0 && (adapterType != FAT)) { // 第一个
			setFirstView();
		} else {
			setOthersView();
		}
		return convertView;
	}

	void setFirstView() {
		// Every visibility flag is set again because the recycled row may last have shown the
		// compact layout.
		viewHolder.rl_item_first.setVisibility(View.VISIBLE);
		viewHolder.interval_first.setVisibility(View.VISIBLE);
		viewHolder.interval.setVisibility(View.GONE);

		viewHolder.course_article_item.setVisibility(View.GONE);

		viewHolder.tv_title_first.setText(courseArticleModel.getTitle());
		// A blank cover URL falls back to the bundled face image instead of loading anything.
		if (StringUtils.isBlank(courseArticleModel.getCoverImageUrl())) {
			viewHolder.iv_image_first.setImageResource(R.drawable.contacts_default_face);
		} else {
			ImageUtil.loadImage(context, courseArticleModel.getCoverImageUrl(), viewHolder.iv_image_first);
		}
		viewHolder.tv_content.setText(courseArticleModel.getContent());
		viewHolder.tv_authorName_first.setText(courseArticleModel.getAuthorName());
		viewHolder.tv_effectiveDate_first.setText(courseArticleModel.getEffectiveDate());

	}

	void setOthersView() {
		viewHolder.rl_item_first.setVisibility(View.GONE);
		viewHolder.interval_first.setVisibility(View.GONE);
		// The separator is hidden for the first row and for the row after the featured one, which
		// shows interval_first instead: with the default type rows 0 and 1 have none and rows from
		// 2 on show it; with FAT only row 0 hides it.
		if(otherposition == 0 || (otherposition == 1 && adapterType != FAT))
			viewHolder.interval.setVisibility(View.GONE);
		else
			viewHolder.interval.setVisibility(View.VISIBLE);
		
		viewHolder.course_article_item.setVisibility(View.VISIBLE);
		viewHolder.tv_title.setText(courseArticleModel.getTitle());
		if (StringUtils.isBlank(courseArticleModel.getCoverImageUrl())) {
			viewHolder.iv_image.setImageResource(R.drawable.contacts_default_face);
		} else {
			ImageUtil.loadImage(context, courseArticleModel.getCoverImageUrl(), viewHolder.iv_image);
		}

		// Concatenating with "" makes a String, so the CharSequence overload of setText is used
		// for the read count.
		viewHolder.tv_readNum.setText(courseArticleModel.getReadNum() + "");
		viewHolder.tv_time.setText(courseArticleModel.getEffectiveDate());
	}

	static class ViewHolder {
		ImageView iv_image_first;
		TextView tv_title_first;
		TextView tv_effectiveDate_first;
		TextView tv_authorName_first;
		TextView tv_content;
		RelativeLayout rl_item_first;

		View interval_first;
		View interval_fat;
		View interval;

		RelativeLayout course_article_item;
		ImageView iv_image;
		TextView tv_title;
		TextView tv_time;
		TextView tv_readNum;
	}

}
