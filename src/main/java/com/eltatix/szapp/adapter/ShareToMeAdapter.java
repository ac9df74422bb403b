/*
 * Shows a list of incoming notices, each a comment, relay or approval aimed at the current member,
 * as rows of avatar, nickname, day/month date and a message line. getView fills these rows from
 * the list through a ViewHolder cached on each recycled row. A tap on the avatar or name looks the
 * row up again and opens that member's contact screen through UIHelper. initNotionView,
 * initImageListView and measureTextWidth fill the article, share and image-grid parts of a notion
 * into the same holder.
 */
package com.eltatix.szapp.adapter;

import android.content.Context;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.eltatix.szapp.R;
import com.eltatix.szapp.model.ListArticleModel;
import com.eltatix.szapp.model.NotionModel;
import com.eltatix.szapp.model.ToMeNotionModel;
import com.eltatix.szapp.ui.letter.LetterToMeActivity;
import com.eltatix.szapp.util.ImageUtil;
import com.eltatix.szapp.util.StringUtils;
import com.eltatix.szapp.util.UIHelper;
import com.eltatix.szapp.util.Utils;
import com.eltatix.szapp.view.MyGridView;
import com.eltatix.szapp.view.RoundImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareToMeAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater mInflater;

	/**
	 * The constructor replaces this with the caller's list, so the adapter and the caller share
	 * one list: clear() and addAll() change the caller's list too.
	 */
	private List<ToMeNotionModel> list = new ArrayList<ToMeNotionModel>();
	/**
	 * Picks the phrase from messageMap that goes before every row's content, so one adapter shows
	 * only one kind of notice.
	 */
	private int type;
	/**
	 * Keys are the notice type constants from LetterToMeActivity. A type that is not a key gives
	 * null, and the message line then begins with the text "null".
	 */
	private Map<Integer, String> messageMap = new HashMap<Integer, String>() {
		{
			put(LetterToMeActivity.COMMENT_TYPE, "评论了我");
			put(LetterToMeActivity.RELAY_TYPE, "转发了我");
			put(LetterToMeActivity.APPROVAL_TYPE, "赞了我");
		}
	};

	public ShareToMeAdapter(Context context, int type,
			List<ToMeNotionModel> list) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.type = type;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids change whenever clear or addAll changes the list.
		return position;
	}

	public void clear() {
		list.clear();
		notifyDataSetChanged();
	}

	/**
	 * Appends to the shared list, so rows that are already shown keep their positions; this suits
	 * paging.
	 */
	public void addAll(List<ToMeNotionModel> list) {
		this.list.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A recycled row already has its holder as its tag, so the findViewById lookups are done
		// only once per inflated row.
		if (convertView == null) {
			// Inflating with a null parent means the root layout parameters from the XML are not
			// applied.
			convertView = mInflater.inflate(R.layout.letter_to_me_item, null);
			viewHolder = new ViewHolder();
			viewHolder.iv_face = (RoundImageView) convertView
					.findViewById(R.id.letter_notion_face);
			viewHolder.tv_name = (TextView) convertView
					.findViewById(R.id.letter_notion_name);
			viewHolder.tv_date = (TextView) convertView
					.findViewById(R.id.letter_notion_time);
			viewHolder.tv_replay = (TextView) convertView
					.findViewById(R.id.letter_notion_replay);
			viewHolder.tv_message = (TextView) convertView
					.findViewById(R.id.letter_notion_message);
			// 根布局
			viewHolder.tv_content = (TextView) convertView
					.findViewById(R.id.letter_notions_item_content);
			viewHolder.gv_image = (MyGridView) convertView
					.findViewById(R.id.letter_notions_item_image_gridView);
			// 文章
			viewHolder.iv_cover_image = (ImageView) convertView
					.findViewById(R.id.letter_notions_item_article_image);
			viewHolder.tv_article_title = (TextView) convertView
					.findViewById(R.id.letter_notions_item_article_title);
			viewHolder.tv_share_content = (TextView) convertView
					.findViewById(R.id.letter_notions_item_share_content);
			// 分享
			viewHolder.gv_share_image = (MyGridView) convertView
					.findViewById(R.id.letter_notions_item_share_gridView);

			viewHolder.view_article = convertView
					.findViewById(R.id.letter_notions_item_article_rl);
			viewHolder.view_share = convertView
					.findViewById(R.id.letter_notions_item_share_ll);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ToMeNotionModel model = list.get(position);
		// 只显示了一个小头像
		if (StringUtils.isBlank(model.getTargetMember().getHeadImageUrl())) {
			viewHolder.iv_face.setImageResource(R.drawable.default_face);
		} else {
			ImageUtil.loadImage(context, model.getTargetMember()
					.getHeadImageUrl(), viewHolder.iv_face);
		}
		viewHolder.tv_name.setText(model.getTargetMember().getNickname());
		// The time string goes through StringUtils twice before it is formatted as day/month.
		viewHolder.tv_date.setText(formDateMD(StringUtils.toDate(StringUtils
				.toDate(model.getCreateTime()))));
		// 给出消息
		viewHolder.tv_message.setText(messageMap.get(type)
				+ model.getContent());

		// Sets fresh listeners on every bind so a recycled row opens the member at its current
		// position, not the one it first showed.
		viewHolder.iv_face.setOnClickListener(new listOperaClick(position));
		viewHolder.tv_name.setOnClickListener(new listOperaClick(position));
		return convertView;
	}

	/**
	 * Shows each section only when its data is there and sets GONE otherwise, so nothing from an
	 * earlier row stays on a recycled holder.
	 */
	private void initNotionView(NotionModel model, ViewHolder viewHolder) {
		if (!StringUtils.isBlank(model.getContent())) {
			viewHolder.tv_content.setVisibility(View.VISIBLE);
			viewHolder.tv_content.setText(model.getContent());
		} else {
			viewHolder.tv_content.setVisibility(View.GONE);
		}
		// 显示文章
		if (model.getArticle() != null) {
			ListArticleModel article = model.getArticle();
			viewHolder.view_article.setVisibility(View.VISIBLE);
			viewHolder.tv_article_title.setText(article.getTitle());
			if (StringUtils.isBlank(article.getCoverImageUrl())) {
				viewHolder.iv_cover_image
						.setBackgroundResource(R.drawable.default_image);
			} else {
				ImageUtil.loadImage(context, article.getCoverImageUrl(),
						viewHolder.iv_cover_image);
			}
		} else {
			viewHolder.view_article.setVisibility(View.GONE);
		}
		// 显示分享
		if (model.getOrigin() != null) {
			viewHolder.view_share.setVisibility(View.VISIBLE);
			NotionModel origin = model.getOrigin();
			if (!StringUtils.isBlank(origin.getContent())) {
				// With blank origin content the share text is left alone, so a recycled holder
				// keeps its old text.
				measureTextWidth(viewHolder.tv_share_content,
						origin.getMemberName(), origin.getContent());
			}
			if (origin.getImageUrls() != null
					&& origin.getImageUrls().length > 0) {
				initImageListView(origin.getImageUrls(),
						viewHolder.gv_share_image);
			} else {
				viewHolder.gv_share_image.setVisibility(View.GONE);
			}
		} else {
			viewHolder.view_share.setVisibility(View.GONE);
		}
		// 显示图片
		if (model.getImageUrls() != null && model.getImageUrls().length > 0) {
			initImageListView(model.getImageUrls(), viewHolder.gv_image);
		} else {
			viewHolder.gv_image.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows at most the first three URLs, each in a square cell of Utils.getScreenDimens(context,
	 * 120) pixels; five URLs give three cells.
	 */
	private void initImageListView(String[] imageUrls, MyGridView gridView) {
		gridView.setVisibility(View.VISIBLE);
		List<String> list = Arrays.asList(imageUrls);
		if (list.size() > 3)
			list = list.subList(0, 3);
		final int finalDimens = Utils.getScreenDimens(context, 120);
		QuickAdapter<String> quickAdapter = new QuickAdapter<String>(context,
				R.layout.gridview_image_item, list) {
			@Override
			protected void convert(BaseAdapterHelper helper, String item) {
				ImageView imageView = (ImageView) helper.getView().findViewById(
						R.id.gridview_image_iv);
				imageView.setLayoutParams(new FrameLayout.LayoutParams(
						finalDimens, finalDimens));
				ImageUtil.loadImage(context, item, imageView);
			}
		};
		gridView.setAdapter(quickAdapter);
	}

	/**
	 * 测量文字分享内容,超过则省略号
	 * 
	 * @param textView
	 * @param name
	 * @param content
	 */
	private void measureTextWidth(TextView textView, String name,
			String content) {
		TextPaint paint = textView.getPaint();
		paint.setTextSize(textView.getTextSize());
		// Shortens the name to fit 100 pixels, ending in an ellipsis, and leaves the content at
		// full length, so a long name cannot push the content out.
		String temp = (String) TextUtils.ellipsize(name, paint,
				100.0f, TextUtils.TruncateAt.END);
		textView.setText(temp + ":" + content);
	}

	/**
	 * 格式化日期为 日/月
	 * 
	 * @param date
	 * @return
	 */
	private String formDateMD(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		int m = cal.get(Calendar.MONTH) + 1;
		int d = cal.get(Calendar.DATE);
		return d + "/" + m;
	}

	/**
	 * Holds the views found in one row layout so that a recycled row can be bound again without
	 * new lookups.
	 */
	static class ViewHolder {
		RoundImageView iv_face;
		TextView tv_name;
		TextView tv_date;
		TextView tv_replay;
		TextView tv_message;
		TextView tv_article_title;
		ImageView iv_cover_image;
		TextView tv_content;
		TextView tv_share_content;
		MyGridView gv_image;
		MyGridView gv_share_image;
		View view_share;
		View view_article;
	}

	/**
	 * Keeps the position rather than the model and reads the list only when tapped, so the click
	 * follows the list as it is then.
	 */
	class listOperaClick implements View.OnClickListener {
		int index = 0;

		private listOperaClick(int position) {
			this.index = position;
		}

		@Override
		public void onClick(View v) {
			ToMeNotionModel model = list.get(index);
			// The cast needs the adapter to have been built with a LetterToMeActivity as its
			// context; any other context throws ClassCastException on a tap.
			UIHelper.showContactsInfo((LetterToMeActivity) context,
					model.getTargetMember().getId()+"");
		}
	}
}
